package com.common.korenpine.util.feedback;

import android.content.Context;

import java.io.File;

/**
 * Files kept for the user's feedback (attached pictures). They belong to one account and are
 * removed when the account changes or logs out.
 */
public class FeedBackFileUtil {
    private static final String FEEDBACK_DIR = "feedback";

    /** Deletes the feedback folder under the app's files directory and everything in it. */
    public static void removeFeedback(Context context) {
        delete(new File(context.getFilesDir(), FEEDBACK_DIR));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
