// Stand-in for mediarouter-v7's MediaRouteActionProvider: the menu item's media route button.
package android.support.v7.app;

import android.content.Context;
import android.content.ContextWrapper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ActionProvider;
import android.view.View;
import android.widget.Button;

/**
 * Named in the menu XML as the item's action provider. Its button, or selecting the item from the
 * overflow, opens the chooser made by the dialog factory.
 */
public class MediaRouteActionProvider extends ActionProvider {

    private static final String CHOOSER_FRAGMENT_TAG = "MediaRouteChooserDialogFragment";

    private MediaRouteDialogFactory mDialogFactory = new MediaRouteDialogFactory();

    public MediaRouteActionProvider(Context context) {
        super(context);
    }

    public void setDialogFactory(MediaRouteDialogFactory factory) {
        mDialogFactory = factory;
    }

    @Override
    public View onCreateActionView() {
        // A plain button labelled Cast, unlike mediarouter's MediaRouteButton, which shows the
        // cast icon.
        Button button = new Button(getContext(), null, android.R.attr.borderlessButtonStyle);
        button.setText("Cast");
        button.setOnClickListener(v -> showDialog());
        return button;
    }

    @Override
    public boolean onPerformDefaultAction() {
        return showDialog();
    }

    /**
     * Shows the chooser unless one is showing already.
     */
    public boolean showDialog() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        if (fm.findFragmentByTag(CHOOSER_FRAGMENT_TAG) != null) {
            return false;
        }
        mDialogFactory.onCreateChooserDialogFragment().show(fm, CHOOSER_FRAGMENT_TAG);
        return true;
    }

    private FragmentActivity getActivity() {
        Context context = getContext();
        while (!(context instanceof FragmentActivity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (FragmentActivity) context;
    }
}
