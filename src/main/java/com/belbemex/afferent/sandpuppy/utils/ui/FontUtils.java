/*
 * Loads the app's custom typefaces from files under the assets Fonts folder, with one static
 * getter per face.
 */
package com.belbemex.afferent.sandpuppy.utils.ui;

import android.content.res.AssetManager;
import android.graphics.Typeface;

/**
 * This is for all custom fonts for this application.
 */
public class FontUtils
{
    /**
     * Paths are relative to the assets root and must match the file names exactly, including the
     * case of the .OTF or .otf extension.
     */
    private static final String PROXIMA_LIGHT = "Fonts/PROXIMALIGHT.OTF";
    private static final String PROXIMA_BOLD = "Fonts/PROXIMABOLD.OTF";
    private static final String PROXIMA_SEMI_BOLD = "Fonts/PROXIMASEMIBOLD.OTF";
    private static final String COCON_PRO_REGULAR = "Fonts/COCONPROREGULAR.otf";
    private static final String MYRIAD_PRO_REGULAR = "Fonts/MYRIADPROREGULAR.OTF";

    public static Typeface getProximaBold(AssetManager assetManager)
    {
        // Each call creates a new Typeface from the asset; a missing file makes createFromAsset
        // throw.
        return Typeface.createFromAsset(assetManager, PROXIMA_BOLD);
    }

    public static Typeface getProximaLight(AssetManager assetManager)
    {
        return Typeface.createFromAsset(assetManager, PROXIMA_LIGHT);
    }

    public static Typeface getProximaSemiBold(AssetManager assetManager)
    {
        return Typeface.createFromAsset(assetManager, PROXIMA_SEMI_BOLD);
    }

    public static Typeface getCoconProRegular(AssetManager assetManager)
    {
        return Typeface.createFromAsset(assetManager, COCON_PRO_REGULAR);
    }

    public static Typeface getMyriadRegular(AssetManager assetManager)
    {
        return Typeface.createFromAsset(assetManager, MYRIAD_PRO_REGULAR);
    }
}
