// Stand-in for mediarouter-v7's MediaRouteChooserDialogFragment: hosts the route chooser dialog.
package android.support.v7.app;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class MediaRouteChooserDialogFragment extends DialogFragment {

    public MediaRouteChooserDialogFragment() {
    }

    public MediaRouteChooserDialog onCreateChooserDialog(Context context, Bundle savedInstanceState) {
        return new MediaRouteChooserDialog(context);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Sets no route selector, unlike mediarouter's fragment, which hands its own selector to
        // the dialog.
        return onCreateChooserDialog(getContext(), savedInstanceState);
    }
}
