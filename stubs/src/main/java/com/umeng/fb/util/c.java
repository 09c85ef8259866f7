// Stand-in for a helper class of Umeng's feedback SDK (no registry serves it), named as the app
// calls it: b(context, replyId) gives the file that holds the picture of an image reply,
// in the feedback folder that the app clears on logout.
package com.umeng.fb.util;

import android.content.Context;

import java.io.File;

public class c {
    public static String b(Context context, String replyId) {
        return new File(new File(context.getFilesDir(), "feedback"), replyId + ".jpg").getPath();
    }
}
