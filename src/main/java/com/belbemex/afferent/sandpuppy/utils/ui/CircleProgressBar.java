/*
 * Draws a square ring gauge: a faint full circle, an arc that grows clockwise from twelve o'clock
 * in proportion to progress over max, and the rounded percentage centered inside. Styled
 * attributes give the starting thickness, progress, color and bounds, and onMeasure picks the
 * square size and the drawing rectangle that onDraw reuses. setProgress colors the arc by level,
 * and setProgressWithAnimation drives setProgress through an ObjectAnimator.
 */
package com.belbemex.afferent.sandpuppy.utils.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.belbemex.afferent.sandpuppy.R;

/**
 * <p>
 *  Progress View
 */

public class CircleProgressBar extends View {

    private Paint backgroundPaint;
    private Paint foregroundPaint;
    /**
     * Stroke width in pixels; it also sets how far the drawing rectangle is inset from the view
     * edges.
     */
    private float strokeWidth = 4;
    private float progress = 0;
    private int min = 0;
    private int max = 100;
    /**
     * Degrees where the arc begins; -90 is the top of the circle.
     */
    private int startAngle = -90;
    private int color = Color.DKGRAY;
    private RectF rectF;
    private TextPaint mTextPaint;
    private String mTitleText;

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;

        backgroundPaint.setStrokeWidth(strokeWidth);
        foregroundPaint.setStrokeWidth(strokeWidth);

        this.invalidate();
        // requestLayout makes onMeasure run again, so the rectangle inset follows the new width.
        this.requestLayout();
    }

    public float getProgress() {
        return progress;
    }

    public void setProgressWithoutColor(float progress) {
        this.progress = progress;

        mTitleText = String.valueOf(Math.round(progress)) + "%";
        // Forces a white arc whatever the level; the redraw comes through setColor.
        setColor(ContextCompat.getColor(getContext(), R.color.white));
    }

    public void setProgress(float progress) {
        this.progress = progress;


        mTitleText = String.valueOf(Math.round(progress)) + "%";

        // Level colors: 5 gives colorHeatSeekBarEnd, 15 gives orange and anything above 20 stays
        // green; setColor then redraws.
        int color = ContextCompat.getColor(getContext(), R.color.colorGreen);

        if (progress <= 10)
            color = ContextCompat.getColor(getContext(), R.color.colorHeatSeekBarEnd);
        else if (progress > 10 && progress <= 20)
            color = ContextCompat.getColor(getContext(), R.color.colorOrange);

        setColor(color);
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;

        this.invalidate();
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;

        this.invalidate();
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;

        // The track is always the white resource at 30% of its alpha, whatever color is passed in.
        backgroundPaint.setColor(adjustAlpha(ContextCompat.getColor(getContext(), R.color.white), 0.3f));
        foregroundPaint.setColor(color);

        this.invalidate();
        this.requestLayout();
    }

    private void init(Context context, AttributeSet attrs) {
        // Initialize the View
        rectF = new RectF();

        // Extract properties from attributes
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.CircleProgressBar,
                0, 0);

        try {
            // Each attribute falls back to the field's current value when it is absent.
            strokeWidth = a.getDimension(R.styleable.CircleProgressBar_progressBarThickness, strokeWidth);
            progress = a.getFloat(R.styleable.CircleProgressBar_progress, progress);
            color = a.getInt(R.styleable.CircleProgressBar_progressbarColor, color);
            min = a.getInt(R.styleable.CircleProgressBar_min, min);
            max = a.getInt(R.styleable.CircleProgressBar_max, max);

        } finally {
            // Recycled in finally so the TypedArray is released even if a read throws.
            a.recycle();
        }
        // The label shows the starting progress until setProgress or setProgressWithoutColor.
        mTitleText = String.valueOf(Math.round(progress)) + "%";

        // Set up the paints we'll use to draw things
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Until the first setColor call, the track is the progress color at 30% alpha.
        backgroundPaint.setColor(adjustAlpha(color, 0.3f));
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(strokeWidth);

        foregroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        foregroundPaint.setColor(color);
        foregroundPaint.setStyle(Paint.Style.STROKE);
        foregroundPaint.setStrokeWidth(strokeWidth);

        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.thumb_text_size));
        mTextPaint.setTypeface(FontUtils.getMyriadRegular(context.getAssets()));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawOval(rectF, backgroundPaint);

        // Example: progress 25 with max 100 sweeps 25 * 360 / 100 = 90 degrees, a quarter ring;
        // max must not be zero.
        float angle = progress * 360 / max;
        canvas.drawArc(rectF, startAngle, angle, false, foregroundPaint);

        int xPos = (canvas.getWidth() / 2);

        // Center text vertically
        int yPos = (int) ((canvas.getHeight() / 2) - ((mTextPaint.descent() + mTextPaint.ascent()) / 2)) ;

        // Ascent is negative, so subtracting half of descent + ascent lowers the baseline until
        // the glyphs sit centered on the middle line.
        canvas.drawText(mTitleText, xPos, yPos, mTextPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int minh = getSuggestedMinimumHeight();
        int h = getDefaultSize(minh, heightMeasureSpec);

        int minw = getSuggestedMinimumWidth();
        int w = getDefaultSize(minw, widthMeasureSpec);

        // The smaller side keeps the view square; with size 200 and stroke 4 the rectangle then
        // runs from 2 to 198, so the whole stroke stays inside.
        int size = Math.min(h, w);
        setMeasuredDimension(size, size);

        // Set the rectangle we use for drawing the outer rectangle of the
        // pie view. It should leave enough room for the view to draw the
        // complete outer line.
        rectF.set(0 + strokeWidth / 2, 0 + strokeWidth / 2, size - strokeWidth / 2, size - strokeWidth / 2);
    }

    /**
     * Make a color lighter
     */
    public int lightenColor(int color, float fraction) {
        // Each channel is scaled by fraction and capped at 255 while alpha is kept; 100 with 1.5
        // gives 150, and fractions below 1 darken.
        float red = Color.red(color) * fraction;
        float green = Color.green(color) * fraction;
        float blue = Color.blue(color) * fraction;
        int red8 = Math.min(255, (int) red);
        int green8 = Math.min(255, (int) green);
        int blue8 = Math.min(255, (int) blue);
        return Color.argb((Color.alpha(color)), red8, green8, blue8);
    }

    public int adjustAlpha(int color, float factor) {
        // Only alpha changes: 255 * 0.3 = 76.5 rounds to 77.
        int alpha = Math.round(Color.alpha(color) * factor);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

    public void setProgressWithAnimation(float progress) {
        // Only the end value is given, so the animator reads the start from getProgress and calls
        // setProgress on each frame over 1.5 s, slowing toward the end.
        ObjectAnimator animation = ObjectAnimator.ofFloat(this, "progress", progress);
        animation.setDuration(1500);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.start();
    }
}
