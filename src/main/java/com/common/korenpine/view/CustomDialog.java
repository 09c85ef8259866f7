/*
 * Builds a dialog whose window spans the full screen width on a transparent background and shows
 * one of three things: a title, message and cancel/confirm panel; a progress panel; or a view the
 * caller supplies. Both built-in panels come from one inflated layout, and init picks the visible
 * one from isProgressDialog. That is why the boolean constructor sets the flag and then runs init
 * again. The button handlers only forward taps to the registered OnCustomDialgClickListener and
 * never dismiss the dialog themselves. A tap on the optional container view does dismiss it.
 */
package com.common.korenpine.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.util.LogUtils;

/**
 * 自定义Dialog
 */
public class CustomDialog extends Dialog {

    private final String TAG = "CustomDialog-";

    private Context context;

    //root内容控件
    private View view = null;
    //自定义布局
    private View contentView = null;

    //顶级ViewGroup
    private ViewGroup container;

    //标题
    private TextView tvTitle;
    //内容
    private TextView tvContent;
    //取消按钮
    private Button btnCancel;
    //确认按钮
    private Button btnConfirm;
    //点击事件监听器对象
    private OnCustomDialgClickListener onCustomDialogClickListener;

    //dialog布局
    private LinearLayout llayoutDialog = null;
    //进度条布局
    private LinearLayout llayoutProgressBar = null;
    //进度条
    private ProgressBar mProgressBar;
    //显示进度控件
    private TextView tvProgressBar;

    //设置是否显示进度条
    private boolean isProgressDialog = false;

    //设置点击外部是否Dismiss
    private boolean canTouchOutside = true;
    //设置返回键能否关闭
    private boolean canBack = true;

    /**
     * Receives the cancel and confirm button taps; the dialog stays open unless the implementation
     * dismisses it.
     */
    public interface OnCustomDialgClickListener {
        void onCancel();

        void onConfirm();
    }

    /**
     * Applies the given theme. A non-null view becomes the whole content, and the inflated layout
     * is then not shown, although the title, message and button setters still act on its widgets.
     */
    public CustomDialog(Context context, View view, int style) {
        super(context, style);

        this.context = context;
        this.view = view;

        init();
        initListener();
    }

    public CustomDialog(Context context, View view) {
        // Same as above, but with the library's custom_dialog_style theme.
        super(context, R.style.custom_dialog_style);

        this.context = context;
        this.view = view;

        init();
        initListener();
    }

    /**
     * The chained constructor has already run init with isProgressDialog still false. The flag is
     * set afterwards and init and initListener run again, so panel visibility, widget fields,
     * content view and container listener all reflect it. Without the second pass a progress
     * dialog would show the button panel.
     */
    public CustomDialog(Context context, boolean isProgressDialog) {
        this(context, null);

        this.isProgressDialog = isProgressDialog;

        init();
        initListener();
    }

    /**
     * Defaults to the title, message and buttons form.
     */
    public CustomDialog(Context context) {
        this(context, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d(TAG + "onCreate");
    }

    /**
     * 函数功能：初始化对话框界面及数据
     */
    public void init() {
        //初始化dialog的布局及控件
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_custom_dialog, null);

        // The layout is inflated with a null parent and is attached only by setContentView below;
        // every widget field is looked up inside it.
        llayoutDialog = (LinearLayout) contentView.findViewById(R.id.llayout_custom_dialog);

        tvTitle = (TextView) llayoutDialog.findViewById(R.id.tv_custom_dialog_title);
        tvContent = (TextView) llayoutDialog.findViewById(R.id.tv_custom_dialog_content);

        btnCancel = (Button) llayoutDialog.findViewById(R.id.btn_custom_dialog_cancel);
        btnConfirm = (Button) llayoutDialog.findViewById(R.id.btn_custom_dialog_confirm);

        // Both handlers read the listener at tap time, so setOnCustomDialogClickListener may be
        // called before or after construction, and a null listener makes taps do nothing.
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onCustomDialogClickListener != null) {
                    onCustomDialogClickListener.onCancel();
                }
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onCustomDialogClickListener != null) {
                    onCustomDialogClickListener.onConfirm();
                }
            }
        });

        llayoutProgressBar = (LinearLayout) contentView.findViewById(R.id.llayout_custom_dialog_progress);
        mProgressBar = (ProgressBar) llayoutProgressBar.findViewById(R.id.pb_custom_dialog_progress);
        tvProgressBar = (TextView) llayoutProgressBar.findViewById(R.id.tv_custom_dialog_progress);

        // Exactly one of the two panels is visible: the progress form hides the button panel, and
        // the default form hides the progress panel.
        if (isProgressDialog) {
            llayoutDialog.setVisibility(View.GONE);
            llayoutProgressBar.setVisibility(View.VISIBLE);
        } else {
            llayoutDialog.setVisibility(View.VISIBLE);
            llayoutProgressBar.setVisibility(View.GONE);
        }

        if (view != null) {
            this.setContentView(view);
        } else {
            this.setContentView(contentView);
        }

        // Searched in whichever content was set. It is null when that content has no view with
        // this id, a case initListener checks.
        container = (ViewGroup) this.findViewById(R.id.container);

        //初始化Dialog布局参数
        Window dialogWindow = this.getWindow();
        dialogWindow.setWindowAnimations(R.style.custom_dialog_anim);
        dialogWindow.setBackgroundDrawableResource(R.color.transparent);
        // Clears the decor view's padding so the MATCH_PARENT width below can reach the window
        // edges.
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Full width, with height sized to the content.
        lp.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);

        //事件
        setCanceledOnTouchOutside(canTouchOutside);
    }

    /**
     * 函数功能：初始化Dialog事件
     */
    private void initListener() {
        // Without a container in the content, no tap inside the dialog dismisses it; only the
        // outside-touch setting applies.
        if (container != null) {
            container.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    CustomDialog.this.dismiss();
                }
            });
        }
    }

    /**
     * 函数功能：设置对话框标题
     *
     * @param title
     */
    public void setTitle(String title) {
        // Null becomes an empty string, which clears the title.
        tvTitle.setText(title == null ? "" : title);
    }

    /**
     * Overrides Dialog.setTitle(int) so resource titles go to the custom title view instead of the
     * window title.
     */
    @Override
    public void setTitle(int res) {
        tvTitle.setText(res);
    }

    /**
     * 函数功能：设置对话框内容
     *
     * @param msg
     */
    public void setMessage(String msg) {
        tvContent.setText(msg == null ? "" : msg);
    }

    public void setMessage(int res) {
        tvContent.setText(res);
    }

    /**
     * 函数功能：设置progressdialog提示文字
     *
     * @param msg
     */
    public void setProgressMessage(String msg) {
        // Null clears the progress text, as in setMessage.
        tvProgressBar.setText(msg == null ? "" : msg);
    }

    public void setProgressMessage(int res) {
        tvProgressBar.setText(res);
    }

    /**
     * 函数功能：设置取消按钮是否显示
     *
     * @param visibility
     */
    public void setCancelBtnVisibility(int visibility) {
        // Takes View.VISIBLE, INVISIBLE or GONE; the same holds for setConfirmBtnVisibility.
        this.btnCancel.setVisibility(visibility);
    }

    /**
     * 函数功能：设置确定按钮是否显示
     *
     * @param visibility
     */
    public void setConfirmBtnVisibility(int visibility) {
        this.btnConfirm.setVisibility(visibility);
    }

    /**
     * 函数功能设置取消按钮显示内容
     *
     * @param text
     */
    public void setCancelBtnText(String text) {
        this.btnCancel.setText(text);
    }

    public void setCancelBtnText(int res) {
        this.btnCancel.setText(res);
    }

    /**
     * 函数功能：设置确定按钮显示内容
     *
     * @param text
     */
    public void setConfirmBtnText(String text) {
        this.btnConfirm.setText(text);
    }

    public void setConfirmBtnText(int res) {
        this.btnConfirm.setText(res);
    }

    /**
     * 函数功能：设置dialog点击事件监听
     *
     * @param onCustomDialogClickListener
     */
    public void setOnCustomDialogClickListener(OnCustomDialgClickListener onCustomDialogClickListener) {
        // Replaces any previous listener; null makes both buttons inert.
        this.onCustomDialogClickListener = onCustomDialogClickListener;
    }

    public boolean isCanTouchOutside() {
        return canTouchOutside;
    }

    /**
     * Stores the flag and applies it to the dialog at once; the getter only reports the stored
     * value.
     */
    public void setCanTouchOutside(boolean canTouchOutside) {
        this.canTouchOutside = canTouchOutside;
        setCanceledOnTouchOutside(canTouchOutside);
    }

    public boolean isCanBack() {
        return canBack;
    }

    /**
     * Read only by keylistener below.
     */
    public void setCanBack(boolean canBack) {
        this.canBack = canBack;
    }

    /**
     * Consumes the first back press (repeat count 0) by returning true when canBack is false.
     * Otherwise it returns false so default back handling proceeds. Other keys and repeated back
     * events are never consumed.
     */
    DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                if (canBack) {
                    return false;
                } else {
                    return true;
                }
            }

            return false;
        }
    };
}
