/*
 * Shows the time-out layout as a dialog in the dialogSodino style; canTouchOutside stays false, so
 * tapping outside does not dismiss it.
 */
package com.common.korenpine.game.widget;

import android.app.Dialog;
import android.content.Context;

import com.common.korenpine.R;

public class TimeOutDialog extends Dialog {
    private boolean canTouchOutside = false;

    public TimeOutDialog(Context context) {
        super(context, R.style.dialogSodino);
        setContentView(R.layout.widget_time_out_dialog);
        initView();
    }

    private void initView() {
        this.setCanceledOnTouchOutside(canTouchOutside);
    }
}
