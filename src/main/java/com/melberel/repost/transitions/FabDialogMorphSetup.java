/*
 * Installs matching enter and return shared-element transitions on an activity's window.
 * setupSharedElementTransitions reads the start colour from the intent and builds two Morph
 * transitions with the colours swapped. It gives both the same arc path, interpolator and optional
 * target, then sets them on the window, so it must run before the shared-element transition
 * starts. Each Morph animates bounds as ChangeBounds does and, at the same time, moves a new
 * rounded GradientDrawable background from its first colour to its second.
 */
package com.melberel.repost.transitions;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.transition.ArcMotion;
import android.transition.ChangeBounds;
import android.transition.Transition;
import android.transition.TransitionValues;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import com.melberel.repost.R;
import com.melberel.repost.util.Utils;

/**
 * The shared-element transition of a container opened from a floating action button: the
 * container's bounds follow an arc from the button's, and its background turns from the button's
 * colour (the intent extra EXTRA_SHARED_ELEMENT_START_COLOR) to white, and back on return.
 */
public class FabDialogMorphSetup {

    /**
     * Also the intent key of the colour int; its presence alone decides whether any morph is set
     * up.
     */
    public static final String EXTRA_SHARED_ELEMENT_START_COLOR = "EXTRA_SHARED_ELEMENT_START_COLOR";

    private FabDialogMorphSetup() {
    }

    /**
     * Does nothing before Lollipop or when the activity was not started from the button.
     */
    public static void setupSharedElementTransitions(Activity activity, View target,
                                                      int dialogCornerRadius) {
        // Window shared-element transitions are Lollipop APIs, so the version check comes first.
        if (!Utils.getInstance().hasLollipop()
                || !activity.getIntent().hasExtra(EXTRA_SHARED_ELEMENT_START_COLOR)) return;

        // The 0 default is never used, since the extra was checked present above.
        int startColor = activity.getIntent().getIntExtra(EXTRA_SHARED_ELEMENT_START_COLOR, 0);
        int endColor = ContextCompat.getColor(activity, R.color.solid_white);

        ArcMotion arcMotion = new ArcMotion();
        // Minimum angles of 50 degrees keep nearly horizontal or vertical moves on a visible
        // curve.
        arcMotion.setMinimumHorizontalAngle(50f);
        arcMotion.setMinimumVerticalAngle(50f);

        Transition enter = new Morph(startColor, endColor, dialogCornerRadius);
        // Return runs from white back to the button's colour, the mirror of enter.
        Transition ret = new Morph(endColor, startColor, dialogCornerRadius);
        for (Transition t : new Transition[] { enter, ret }) {
            t.setPathMotion(arcMotion);
            t.setInterpolator(AnimationUtils.loadInterpolator(activity,
                    android.R.interpolator.fast_out_slow_in));
            // With no target added, the transitions apply to every shared element.
            if (target != null) t.addTarget(target);
        }
        activity.getWindow().setSharedElementEnterTransition(enter);
        activity.getWindow().setSharedElementReturnTransition(ret);
    }

    /**
     * ChangeBounds plus a background colour change from one colour to the other.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static class Morph extends ChangeBounds {
        /**
         * The corner radius is in whatever unit the caller passed, used as pixels by
         * GradientDrawable.
         */
        private final int fromColor, toColor, cornerRadius;

        Morph(int fromColor, int toColor, int cornerRadius) {
            this.fromColor = fromColor;
            this.toColor = toColor;
            this.cornerRadius = cornerRadius;
        }

        @Override
        public Animator createAnimator(ViewGroup sceneRoot, TransitionValues startValues,
                                       TransitionValues endValues) {
            Animator bounds = super.createAnimator(sceneRoot, startValues, endValues);
            // With no end values there is no view to give a background to, so only the bounds
            // animation, possibly null, is returned.
            if (endValues == null) return bounds;
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(cornerRadius);
            background.setColor(fromColor);
            // Replaces the view's background for good; after the animation it stays rounded and in
            // the final colour.
            endValues.view.setBackground(background);
            // ofArgb blends each colour channel, and "color" drives GradientDrawable.setColor on
            // every frame.
            Animator color = ObjectAnimator.ofArgb(background, "color", fromColor, toColor);
            // ChangeBounds gives null when the bounds do not change; then only the colour
            // animates.
            if (bounds == null) return color;
            AnimatorSet set = new AnimatorSet();
            set.playTogether(bounds, color);
            return set;
        }
    }
}
