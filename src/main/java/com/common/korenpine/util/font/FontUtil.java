package com.common.korenpine.util.font;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import com.common.korenpine.util.LogUtils;

/**
 * The app's light text face for list rows, loaded once from assets/fonts/light.ttf.
 */
public class FontUtil {
    private static final String FONT_PATH = "fonts/light.ttf";
    private static FontUtil instance;
    private Typeface typeface;

    private FontUtil(Context context) {
        try {
            typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), FONT_PATH);
        } catch (RuntimeException e) {
            LogUtils.e("FontUtil--can't load " + FONT_PATH, e);
        }
    }

    public static synchronized FontUtil getInstance(Context context) {
        if (instance == null) {
            instance = new FontUtil(context);
        }
        return instance;
    }

    /** Sets the face on the view; the view keeps its own face when the font could not be loaded. */
    public void setTextTypeFace(TextView textView) {
        if (textView != null && typeface != null) {
            textView.setTypeface(typeface);
        }
    }
}
