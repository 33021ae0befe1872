/*
 * A SeekBar whose raw positions stand for stepped values, optionally offset by a minimum, and
 * which works out where its thumb sits horizontally. setActualProgress and getActualProgress
 * convert between the two scales using the step interval, minimum and mode. onDraw and getTextX
 * derive a thumb x position from progress, max, padding and thumb size.
 */
package com.belbemex.afferent.sandpuppy.utils.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.belbemex.afferent.sandpuppy.R;

/**
 * <p>
 * Custom SeekBar
 */

public class SpSeekBar extends SeekBar
{
    public enum Mode
    {
        HEAT, VIBRATION
    }

    /**
     * Must be set to a non-zero value before setActualProgress, which divides by it.
     */
    private int mStepsInterval;
    private int mMin;
    private TextPaint mTextPaint;

    private float mThumbX;

    /**
     * HEAT applies mMin in both conversions; VIBRATION ignores it.
     */
    private Mode mSeekBarMode = Mode.HEAT;

    public void setStepsInterval(int step)
    {
        mStepsInterval = step;
    }

    public void setSeekBarMin(int min)
    {
        mMin = min;
    }

    public void setMode(Mode mode)
    {
        mSeekBarMode = mode;
    }

    public int getSeekBarMin()
    {
        return this.mMin;
    }

    public Mode getMode()
    {
        return this.mSeekBarMode;
    }

    /**
     * Set a new progress depending on the seekbar
     * @param progress int actual progress
     */
    public void setActualProgress(int progress) {

        if(mSeekBarMode == Mode.HEAT) {
            // Example with step 5 and min 30: 45 maps to (45 - 30) / 5 = 3, and integer division
            // sends 47 to 3 as well, which reads back as 45.
            int seekBarProgress = (progress - this.getSeekBarMin()) / mStepsInterval;
            super.setProgress(seekBarProgress);
        }
        else
            super.setProgress(progress / mStepsInterval);
    }

    /**
     * Get actual progress depending on the seekbar
     * @return int
     */
    public int getActualProgress(){
        int progress = getProgress();
        if(mSeekBarMode == Mode.HEAT) {
            int minVal = this.getSeekBarMin();
            // Inverse of setActualProgress: raw 3 with step 5 and min 30 gives 3 * 5 + 30 = 45.
            progress = progress * mStepsInterval + minVal;
        }
        else if(mSeekBarMode == Mode.VIBRATION){
            progress = progress * mStepsInterval;
        }
        return progress;
    }


    public SpSeekBar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        mTextPaint = new TextPaint();
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.thumb_text_size));
        mTextPaint.setTypeface(FontUtils.getProximaLight(context.getAssets()));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public SpSeekBar(Context context)
    {
        this(context, null);
    }

    public SpSeekBar(Context context, AttributeSet attrs)
    {
        this(context, attrs, android.R.attr.seekBarStyle);

    }

    private int mThumbSize = getResources().getDimensionPixelSize(R.dimen.thumb_size);

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int w = (getPaddingLeft() - getThumbOffset()) + (getPaddingRight() - getThumbOffset());
        int actualDrawWidth = getWidth() - w;

        float ratio = (float) getProgress() / (float) getMax();

        mThumbX = ratio * actualDrawWidth + (getPaddingLeft() - getThumbOffset());

        // Shifts half a thumb right at progress 0 and half a thumb left at max, so the position
        // follows the thumb's center along the track.
        float thumbSpaceX = (0.5f - ratio) * mThumbSize;

        mThumbX +=  thumbSpaceX;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    public float getTextX() {
        int w= getWidth();
        if(w==0){
            // Before layout the width is 0, so the screen width less 8 px stands in.
            w = getContext().getResources().getDisplayMetrics().widthPixels - 8 ;
        }
        w -= (getPaddingLeft() - getThumbOffset()) + (getPaddingRight() - getThumbOffset());
        // Same formula as onDraw without the left padding offset: with 960 px left after padding
        // and progress 50 of 100, this gives 480.
        float thumbX = ((float) getProgress() / (float)getMax()) * (w) + (mThumbSize * (0.5f - ((float) getProgress() / (float)getMax())));
        return thumbX ;
    }
}
