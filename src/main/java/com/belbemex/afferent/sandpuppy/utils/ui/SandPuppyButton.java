/*
 * A Button whose typeface is chosen by a font name given in XML through the SpTextView font
 * attribute. The constructors pass any attributes to initFontType, which reads the name and hands
 * it to applyFonts, which loads the matching face from FontUtils.
 */
package com.belbemex.afferent.sandpuppy.utils.ui;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.belbemex.afferent.sandpuppy.R;

/**
 * <p>
 *  Button class
 */

public class SandPuppyButton extends Button
{
    public SandPuppyButton(Context context)
    {
        super(context);
        // There are no attributes here, so the default typeface stays until applyFonts is called.
        initFontType(null, context);
    }

    public SandPuppyButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initFontType(attrs, context);
    }

    public SandPuppyButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initFontType(attrs, context);
    }

    private void setTextFont(Typeface typeface)
    {
        setTypeface(typeface);
    }

    private void initFontType(AttributeSet attrs, final Context context)
    {
        if(attrs != null)
        {
            // Uses the SpTextView styleable, so buttons and text views share one font attribute.
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SpTextView);
            // first attribute of the SpTextView styleable holds the font name
            String fontValue = a.getString(0);

            if (fontValue != null)
                applyFonts(fontValue, context);

            a.recycle();
        }
    }

    public void applyFonts(String fontItem, final Context context)
    {
        AssetManager assetManager = getContext().getAssets();

         // Names are compared with string resources: proxima_bold ignores case, the others must
         // match exactly, and any other name leaves the typeface unchanged; a null name throws
         // NullPointerException.
         if(fontItem.equalsIgnoreCase(context.getString(R.string.proxima_bold)) )
        {
            setTextFont(FontUtils.getProximaBold(assetManager));
        }
        else if(fontItem.equals(context.getString(R.string.proxima_light)) )
        {
            setTextFont(FontUtils.getProximaLight(assetManager));
        }
        else if(fontItem.equals(context.getString(R.string.proxima_semi_bold)) )
        {
            setTextFont(FontUtils.getProximaSemiBold(assetManager));
        }
        else if(fontItem.equals(context.getString(R.string.myriad_regular)) )
        {
            setTextFont(FontUtils.getMyriadRegular(assetManager));
        }
    }
}
