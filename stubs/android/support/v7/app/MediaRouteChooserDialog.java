// Stand-in for mediarouter-v7's MediaRouteChooserDialog: lists the stand-in Cast device as the one route.
package android.support.v7.app;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.CastContext;

/**
 * Offers the available devices; choosing one closes the dialog and starts a session on it.
 */
public class MediaRouteChooserDialog extends Dialog {

    public MediaRouteChooserDialog(Context context) {
        this(context, 0);
    }

    public MediaRouteChooserDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Cast to");
        final CastDevice[] devices = {CastDevice.STAND_IN};
        ListView list = new ListView(getContext());
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, devices));
        list.setOnItemClickListener((parent, view, position, id) -> {
            dismiss();
            CastContext.getSharedInstance(getContext()).getSessionManager()
                    .startSession(devices[position]);
        });
        setContentView(list);
    }
}
