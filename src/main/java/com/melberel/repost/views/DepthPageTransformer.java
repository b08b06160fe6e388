package com.melberel.repost.views;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * The custom swipe: the page leaving to the left slides away as usual, while the page coming from
 * the right rises out of the depth (it stays in place, fades in and grows from 75% to full size).
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View page, float position) {
        if (position <= -1f || position >= 1f) {
            // Off screen.
            page.setAlpha(0f);
        } else if (position <= 0f) {
            // The page on screen or leaving to the left: the default slide.
            page.setAlpha(1f);
            page.setTranslationX(0f);
            page.setScaleX(1f);
            page.setScaleY(1f);
        } else {
            // The page coming in from the right: held in place against the slide, fading and
            // growing as position goes from 1 to 0.
            page.setAlpha(1f - position);
            // Cancels the pager's own slide so the page stays put: at position 0.5 on a 1080 px
            // page the offset is -540 px.
            page.setTranslationX(page.getWidth() * -position);
            // Grows from 0.75 at position 1 to 1 at position 0; position 0.5 gives 0.75 + 0.25 ×
            // 0.5 = 0.875.
            float scale = MIN_SCALE + (1f - MIN_SCALE) * (1f - position);
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }
}
