/*
 * A TextView whose typeface is picked from a font name set in XML through the SpTextView
 * styleable. Each constructor stores the context, then initFontType reads the name, and applyFonts
 * maps it to one of five FontUtils faces.
 */
package com.belbemex.afferent.sandpuppy.utils.ui;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belbemex.afferent.sandpuppy.R;

public class SpTextView extends TextView {
    Context mContext;

    public SpTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Must be assigned before initFontType, because applyFonts reads string resources through
        // it.
        mContext = context;
        initFontType(attrs);
    }

    public SpTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        initFontType(attrs);
    }

    public SpTextView(Context context) {
        super(context);

        mContext = context;
        // There are no attributes here, so the default typeface stays until applyFonts is called.
        initFontType(null);
    }

    private void setTextFont(Typeface typeface) {
        setTypeface(typeface);
    }

    private void initFontType(AttributeSet attrs) {
        if(attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SpTextView);
            // first attribute of the SpTextView styleable holds the font name
            String fontValue = a.getString(0);

            if (fontValue != null)
                applyFonts(fontValue);

            a.recycle();
        }
    }

    public void applyFonts(String fontItem)
    {
        AssetManager assetManager = getContext().getAssets();

        // proxima_bold matches ignoring case, and every other name must match exactly; an unknown
        // name leaves the typeface as it was, and null throws NullPointerException.
        if(fontItem.equalsIgnoreCase(mContext.getString(R.string.proxima_bold)) )
        {
            setTextFont(FontUtils.getProximaBold(assetManager));
        }
        else if(fontItem.equals(mContext.getString(R.string.proxima_light)) )
        {
            setTextFont(FontUtils.getProximaLight(assetManager));
        }
        else if(fontItem.equals(mContext.getString(R.string.proxima_semi_bold)) )
        {
            setTextFont(FontUtils.getProximaSemiBold(assetManager));
        }
        else if(fontItem.equals(mContext.getString(R.string.cocon_pro_regular)) )
        {
            setTextFont(FontUtils.getCoconProRegular(assetManager));
        }
        else if(fontItem.equals(getContext().getString(R.string.myriad_regular)) )
        {
            setTextFont(FontUtils.getMyriadRegular(assetManager));
        }
    }
}
