// Stand-in for vector-compat's MorphButton: swaps two drawables instead of morphing between them.
package com.wnafee.vector;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.melberel.repost.R;

/**
 * A two-state button: START shows morphStartDrawable, END morphEndDrawable (layout attributes).
 * A click flips the state as a compound button does, before the click listener runs.
 */
public class MorphButton extends CompoundButton {

    public enum MorphState {
        START, END
    }

    public MorphButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MorphButton);
        // END is the checked state, so the compound button's own toggle switches the drawable.
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_checked},
                a.getDrawable(R.styleable.MorphButton_morphEndDrawable));
        drawable.addState(new int[0], a.getDrawable(R.styleable.MorphButton_morphStartDrawable));
        a.recycle();
        setButtonDrawable(drawable);
    }

    /**
     * The stand-in switches at once, with or without animate.
     */
    public void setState(MorphState state, boolean animate) {
        setChecked(state == MorphState.END);
    }
}
