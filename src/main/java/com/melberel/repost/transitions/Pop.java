/*
 * A Visibility transition driving alpha and both scales with one animator. An appearing view is
 * first forced to 0 on all three, then animated to 1. A disappearing view is animated from its
 * current values to 0. The (Context, AttributeSet) constructor lets it be inflated from transition
 * XML.
 */
package com.melberel.repost.transitions;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.transition.TransitionValues;
import android.transition.Visibility;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pops a view in (it grows from nothing and fades in) when it appears and out again when it
 * disappears; used for the album button.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class Pop extends Visibility {

    public Pop(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Animator onAppear(ViewGroup sceneRoot, View view, TransitionValues startValues,
                             TransitionValues endValues) {
        // Set before the animator starts, so the first frame is invisible instead of flashing at
        // full size.
        view.setAlpha(0f);
        view.setScaleX(0f);
        view.setScaleY(0f);
        return scaleTo(view, 1f);
    }

    @Override
    public Animator onDisappear(ViewGroup sceneRoot, View view, TransitionValues startValues,
                                TransitionValues endValues) {
        return scaleTo(view, 0f);
    }

    private static Animator scaleTo(View view, float value) {
        // One animator for all three properties, so they share duration and interpolator and
        // finish together.
        return ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.ALPHA, value),
                PropertyValuesHolder.ofFloat(View.SCALE_X, value),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, value));
    }
}
