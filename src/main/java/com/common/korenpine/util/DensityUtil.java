/*
 * Multiplies by the display density, or by the font-scaled density for sp, and adds 0.5 before the
 * int cast to round. For example, 3 dp at density 1.5 gives 4.5 + 0.5, which becomes 5.
 */
package com.common.korenpine.util;

import android.content.Context;

/**
 * dp/sp to pixel conversion, rounded to the nearest pixel.
 */
public class DensityUtil {

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int sp2px(Context context, float spValue) {
        float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scale + 0.5f);
    }
}
