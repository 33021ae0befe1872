/*
 * A Button that keeps its own checked flag, flips it on each click and exposes it to drawables as
 * state_checked, so a state-list background can show on and off looks. Each real change refreshes
 * the drawable state, which onCreateDrawableState extends with the checked state. It also sets a
 * light Proxima typeface and can recolor a GradientDrawable background.
 */
package com.belbemex.afferent.sandpuppy.utils.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.Checkable;

/**
 * <p>
 * Custom toggle button
 */

public class CheckableButton extends Button implements Checkable {

    private Context mContext;
    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };

    private boolean mChecked = false;

    public CheckableButton(Context context) {
        super(context);
        // Stored before setFonts, which loads the typeface through this context's assets.
        this.mContext = context;
        setFonts();
    }

    public CheckableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        setFonts();
    }

    public CheckableButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        setFonts();
    }

    @Override
    public boolean performClick() {
        // Toggling first means any click listener already sees the new state.
        toggle();
        return super.performClick();
    }

    @Override
    public void setChecked(boolean checked) {
        if (mChecked != checked) {
            mChecked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so mergeDrawableStates has room to append state_checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    public void setBgColor(int color)
    {
        // Takes a color resource id, not a color value; a background that is not a
        // GradientDrawable throws ClassCastException on this cast.
        GradientDrawable shape = (GradientDrawable) getBackground();

        if(shape != null)
        {
            // set the background color
            shape.setColor(ContextCompat.getColor(mContext, color));
        }
    }

    private void setFonts()
    {
        this.setTypeface(FontUtils.getProximaLight(mContext.getAssets()));
    }
}
