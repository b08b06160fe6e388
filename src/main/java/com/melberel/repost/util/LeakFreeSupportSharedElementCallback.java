package com.melberel.repost.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.SharedElementCallback;
import android.view.View;
import android.widget.ImageView;

/**
 * The shared-element callback of the gallery screens. Its snapshots are copies of what the shared
 * view draws, so the snapshot handed to the other activity holds no drawable, bitmap or view of
 * this one; a view of another activity is built only from that copy.
 */
public class LeakFreeSupportSharedElementCallback extends SharedElementCallback {

    private static final String BUNDLE_SNAPSHOT_BITMAP = "BUNDLE_SNAPSHOT_BITMAP";

    @Override
    public Parcelable onCaptureSharedElementSnapshot(View sharedElement, Matrix viewToGlobalMatrix,
                                                     RectF screenBounds) {
        // Rounded to whole pixels, e.g. 99.6 by 50.2 gives a 100 by 50 bitmap.
        int width = Math.round(screenBounds.width());
        int height = Math.round(screenBounds.height());
        // A view of no size gives no snapshot, since createBitmap throws for a zero width or
        // height.
        if (width <= 0 || height <= 0) return null;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Matrix matrix = new Matrix(viewToGlobalMatrix);
        // Shifts global coordinates so the view's top left on screen lands at the bitmap's origin.
        matrix.postTranslate(-screenBounds.left, -screenBounds.top);
        canvas.concat(matrix);
        sharedElement.draw(canvas);
        Bundle bundle = new Bundle();
        bundle.putParcelable(BUNDLE_SNAPSHOT_BITMAP, bitmap);
        // Only the bitmap goes into the bundle, with no view or drawable of this activity.
        return bundle;
    }

    @Override
    public View onCreateSnapshotView(Context context, Parcelable snapshot) {
        // Anything but a bundle with a bitmap gives no view.
        if (!(snapshot instanceof Bundle)) return null;
        Bitmap bitmap = ((Bundle) snapshot).getParcelable(BUNDLE_SNAPSHOT_BITMAP);
        if (bitmap == null) return null;
        ImageView view = new ImageView(context);
        view.setImageBitmap(bitmap);
        return view;
    }
}
