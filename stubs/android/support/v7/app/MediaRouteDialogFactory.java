// Stand-in for mediarouter-v7's MediaRouteDialogFactory: makes the chooser a route button opens.
package android.support.v7.app;

public class MediaRouteDialogFactory {

    public MediaRouteDialogFactory() {
    }

    public MediaRouteChooserDialogFragment onCreateChooserDialogFragment() {
        return new MediaRouteChooserDialogFragment();
    }
}
