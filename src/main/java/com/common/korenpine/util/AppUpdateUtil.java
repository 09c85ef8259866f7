/*
 * Wraps the static UmengUpdateAgent. checkUpdate configures the agent to check on any network and
 * not to pop up its own dialog, installs the update, dialog and download listeners, and then
 * starts the check. The result reaches the caller's UmengUpdateListener, which can build a
 * confirmation dialog with getUpdateDialog from the same UpdateResponse. Confirming starts the
 * download through the agent. The dialog deregisters itself from the application's dialog list
 * however it closes. Because the agent's settings are global, setConfig and setListener must run
 * before update for them to apply to that check.
 */
package com.common.korenpine.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.common.korenpine.R;
import com.common.korenpine.common.KorenpineApplication;
import com.common.korenpine.util.statistics.StatisticsUtil;
import com.common.korenpine.view.CustomDialog;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/**
 * @description: 软件升级工具类
 */

public class AppUpdateUtil {
    private static final String TAG = AppUpdateUtil.class.getSimpleName();

    /**
     * 检查升级
     */
    public static void checkUpdate(final Context context, UmengUpdateListener updateListener, final UmengDownloadListener downloadListener) {
        LogUtils.e(TAG+"-checkUpdate-context-->"+context);
        // A null context skips configuration and the check entirely.
        if(context == null){
            return;
        }

        setConfig();
        setListener(context,updateListener, downloadListener);
        UmengUpdateAgent.update(context);
    }

    public static void setConfig(){
        UmengUpdateAgent.setDefault();
        UmengUpdateAgent.setUpdateOnlyWifi(false); //非Wi-Fi环境下也检查更新
        UmengUpdateAgent.setUpdateAutoPopup(false); //自定义更新结果提示
    }

    /**
     * Replaces the agent's global listeners; the dialog button listener only logs which button was
     * chosen.
     */
    public static void setListener(final Context context,UmengUpdateListener updateListener, final UmengDownloadListener downloadListener){
        UmengUpdateAgent.setUpdateListener(updateListener);
        UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {
            @Override
            public void onClick(int i) {
                switch (i){
                    case 5:
                        LogUtils.d(TAG+"-->选择更新");
                        break;
                    case 7:
                        LogUtils.d(TAG+"-->选择忽略");
                        break;
                    case 6:
                        LogUtils.d(TAG+"-->选择取消");
                        break;
                }
            }
        });

        // A null downloadListener installs a logging-only listener, so any previously set download
        // listener is always replaced.
        if(downloadListener == null){
            UmengUpdateAgent.setDownloadListener(new UmengDownloadListener() {
                @Override
                public void OnDownloadStart() {
                    LogUtils.d(TAG+"-->下载开始");
                }

                @Override
                public void OnDownloadUpdate(int progress) {
                    LogUtils.d(TAG+"-->下载进度："+progress);
                }

                @Override
                public void OnDownloadEnd(int result, String file) {
                    LogUtils.d(TAG+"-->下载结束-result->"+result+"file path-->"+file);
                }
            });
        }else{
            UmengUpdateAgent.setDownloadListener(downloadListener);
        }
    }

    /**
     * Builds but does not show the dialog. It returns null for a null context or when building
     * fails; for example, a non-numeric target_size throws NumberFormatException, which is caught
     * here.
     */
    public static CustomDialog getUpdateDialog(final Context context, final UpdateResponse updateInfo){
        LogUtils.e(TAG+"-showUpdateDialog-context-->"+context);
        if(context == null){
            return null;
        }
        try {
            final CustomDialog alertDialog = new CustomDialog(context);
            alertDialog.setTitle(R.string.app_update_find_update);
            StringBuilder sb=new StringBuilder();
            //最新版本
            sb.append(String.format(context.getString(R.string.app_update_latest_version),updateInfo.version));
            //新版本安装包安装大小
            sb.append(String.format(context.getString(R.string.app_update_full_package_size), ByteUtil.FormatByte(Long.parseLong(updateInfo.target_size))));
            //如果有差分包，显示差分包大小
            if(updateInfo.delta){
                // The delta size line is added only when a delta package exists, and it uses size
                // rather than target_size.
                sb.append(String.format(context.getString(R.string.app_update_delta_package_size), ByteUtil.FormatByte(Long.parseLong(updateInfo.size))));
            }
            //更新内容
            sb.append(String.format(context.getString(R.string.app_update_update_content),updateInfo.updateLog));
            alertDialog.setMessage(sb.toString());
            alertDialog.setCancelBtnText(R.string.app_update_cancel);
            alertDialog.setConfirmBtnText(R.string.app_update_update);
            alertDialog.setOnCustomDialogClickListener(new CustomDialog.OnCustomDialgClickListener() {
                @Override
                public void onConfirm() {
                    StatisticsUtil.addSettingEventCount(context, "设置-系统升级Dialog点击立即更新");
                    alertDialog.dismiss();
                    // 进行立即升级
                    UmengUpdateAgent.startDownload(context, updateInfo);
                }

                @Override
                public void onCancel() {
                    StatisticsUtil.addSettingEventCount(context, "设置-系统升级Dialog点击取消");
                    alertDialog.dismiss();
                }
            });
            // Both the dismiss and cancel listeners remove the dialog from the application's list,
            // so it is removed however it closes.
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    ((KorenpineApplication)context.getApplicationContext()).removeFromDialogList((Dialog) dialog);
                }
            });

            alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    ((KorenpineApplication)context.getApplicationContext()).removeFromDialogList((Dialog) dialog);
                }
            });

            return alertDialog;
        } catch (Exception e) {
            LogUtils.e(TAG + "--弹出软件升级Dialog失败");
            e.printStackTrace();
        }
        return null;
    }
}
