package com.common.korenpine.util.vibrator;

import android.content.Context;
import android.os.Vibrator;

/**
 * Short vibrations for feedback.
 */
public class VibratorUtil {

    /** Vibrates for the given milliseconds. */
    public static void Vibrate(Context context, long milliseconds) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(milliseconds);
        }
    }
}
