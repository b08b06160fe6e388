/*
 * Groups animation helpers in a class that cannot be instantiated.
 */
package com.melberel.repost.util;

import android.annotation.TargetApi;
import android.os.Build;
import android.transition.Transition;

/**
 * Animation helpers.
 */
public class AnimUtils {

    private AnimUtils() {
    }

    /**
     * A TransitionListener that does nothing, so a listener overrides only the calls it needs.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static class TransitionListenerAdapter implements Transition.TransitionListener {

        /**
         * Every one of the five callbacks is empty, so a subclass overrides only, say,
         * onTransitionEnd and the rest do nothing.
         */
        @Override
        public void onTransitionStart(Transition transition) {
        }

        @Override
        public void onTransitionEnd(Transition transition) {
        }

        @Override
        public void onTransitionCancel(Transition transition) {
        }

        @Override
        public void onTransitionPause(Transition transition) {
        }

        @Override
        public void onTransitionResume(Transition transition) {
        }
    }
}
