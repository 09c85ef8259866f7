/*
 * Holds state that all screens share, and publishes itself through the static
 * mKorenpineApplication when created. onCreate chooses the request UUID once, taking a build
 * resource first, then the saved enterprise choice, then hs_uuid; getAccountType later tells from
 * that value which kind of account is in use. Activities add and remove themselves here through
 * BaseActivity, which lets closeOtherActivity and closeProgressForRestart finish them. Dialogs go
 * through addToDialogList and removeFromDialogList, so only the head of the queue is on screen at
 * a time.
 */
package com.common.korenpine.common;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.text.TextUtils;

import com.common.korenpine.R;
import com.common.korenpine.manager.SharedPreferencesManager;
import com.common.korenpine.model.EduExamResultDetail;
import com.common.korenpine.model.User;
import com.common.korenpine.receiver.NetworkChangeReceiver;
import com.common.korenpine.view.dialog.LoginSuccessListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's process-wide state: the signed-in user, the company UUID that requests carry, the open
 * activities and the queue of dialogs shown one after another.
 */
public class KorenpineApplication extends Application {

    /**
     * Set at the start of onCreate; null before the application object has been created.
     */
    public static KorenpineApplication mKorenpineApplication;

    private User user;
    /** Company UUID sent with every request; the hs_uuid resource for personal users and visitors. */
    private String uuid;
    /** Answers of the exam result last opened, handed from the list screens to the detail screen. */
    private ArrayList<EduExamResultDetail> listQuestions;
    private NetworkChangeReceiver netWorkReceiver;
    /** Dialogs waiting to be shown; the first one is on screen. */
    private final List<Dialog> dialogList = new ArrayList<Dialog>();
    private final List<Activity> activityList = new ArrayList<Activity>();
    /** Set to "normal" by the entry screens once the app has started the usual way. */
    private String destroyedFlag;
    /** True while the server has answered that this client version is too old. */
    private boolean versionTooOld = false;
    /** True when the background sync has brought a new exam list. */
    private boolean needToUpdateExam = false;
    /** Run by the login screens after a successful login. */
    private LoginSuccessListener loginSuccessListener;

    @Override
    public void onCreate() {
        super.onCreate();
        mKorenpineApplication = this;
        // The receiver is only created and handed out by getNetWorkReceiver; it is not registered
        // here.
        netWorkReceiver = new NetworkChangeReceiver();
        // A build for one company carries its UUID; otherwise the company chosen at the last
        // enterprise login is used, and personal users and visitors use hs_uuid.
        SharedPreferencesManager sp = SharedPreferencesManager.getInstance(this);
        String configUuid = getString(R.string.uuid);
        // Example: with an empty uuid resource and a saved UUID, an enterprise login uses the
        // saved UUID, while a personal login falls through to hs_uuid.
        if (!TextUtils.isEmpty(configUuid)) {
            uuid = configUuid;
        } else if (!TextUtils.isEmpty(sp.getUuid()) && !sp.isPersonalLogin()) {
            uuid = sp.getUuid();
        } else {
            uuid = getString(R.string.hs_uuid);
        }
    }

    public String getUUID() {
        return uuid;
    }

    public void setUUID(String uuid) {
        this.uuid = uuid;
    }

    /** The signed-in user; an empty User (no id) when nobody is signed in. */
    public User getUser_2() {
        // Creates an empty placeholder so callers never get null; isLoged checks the id, so the
        // placeholder does not count as a signed-in user.
        if (user == null) {
            user = new User();
        }
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public boolean isLoged() {
        // Reads the field directly, so checking does not create the placeholder that getUser_2
        // would.
        return user != null && !TextUtils.isEmpty(user.getId());
    }

    /** 2 for an enterprise account (a company UUID), 1 for a personal account or visitor. */
    public int getAccountType() {
        // The comparison ignores case; a uuid set to null through setUUID does not match and so
        // counts as enterprise (2).
        return getString(R.string.hs_uuid).equalsIgnoreCase(uuid) ? 1 : 2;
    }

    public ArrayList<EduExamResultDetail> getListQuestions() {
        return listQuestions;
    }

    public void setListQuestions(ArrayList<EduExamResultDetail> listQuestions) {
        this.listQuestions = listQuestions;
    }

    /** Folder (ending in a separator) for avatar and answer pictures; created when missing. */
    public String getProfilePath() {
        return dir("profile");
    }

    /** Folder (ending in a separator) for downloaded course files; created when missing. */
    public String getDowloadPath() {
        return dir("download");
    }

    private String dir(String name) {
        // getExternalFilesDir returns null when shared storage is unavailable, and the internal
        // files folder is used instead.
        File base = getExternalFilesDir(null);
        File dir = new File(base != null ? base : getFilesDir(), name);
        dir.mkdirs();
        // The trailing separator lets callers append a file name directly.
        return dir.getAbsolutePath() + File.separator;
    }

    public NetworkChangeReceiver getNetWorkReceiver() {
        return netWorkReceiver;
    }

    /** Queues the dialog and shows it at once when no other queued dialog is showing. */
    public void addToDialogList(Dialog dialog) {
        // Null dialogs and dialogs already queued are ignored, so a dialog is never queued twice.
        if (dialog == null || dialogList.contains(dialog)) {
            return;
        }
        dialogList.add(dialog);
        // Only the dialog at the head of the queue is shown; later ones wait for
        // removeFromDialogList.
        if (dialogList.size() == 1) {
            dialog.show();
        }
    }

    /** Takes a closed dialog off the queue and shows the next one. */
    public void removeFromDialogList(Dialog dialog) {
        // Checked before the removal, since removing the head shifts the next dialog to index 0.
        // Example: with queue [A, B], removing A shows B; removing B while A is up leaves A as it
        // is.
        boolean wasFirst = !dialogList.isEmpty() && dialogList.get(0) == dialog;
        dialogList.remove(dialog);
        // The isShowing check keeps show from being called again on a dialog that is already
        // visible.
        if (wasFirst && !dialogList.isEmpty() && !dialogList.get(0).isShowing()) {
            dialogList.get(0).show();
        }
    }

    public void setDestroyedFlag(String destroyedFlag) {
        this.destroyedFlag = destroyedFlag;
    }

    public boolean isVersionTooOld() {
        return versionTooOld;
    }

    public void setVersionTooOld(boolean versionTooOld) {
        this.versionTooOld = versionTooOld;
    }

    public boolean isNeedToUpdateExam() {
        return needToUpdateExam;
    }

    public void setNeedToUpdateExam(boolean needToUpdateExam) {
        this.needToUpdateExam = needToUpdateExam;
    }

    public LoginSuccessListener getLoginSuccessListener() {
        return loginSuccessListener;
    }

    public void setLoginSuccessListener(LoginSuccessListener loginSuccessListener) {
        this.loginSuccessListener = loginSuccessListener;
    }

    void addActivity(Activity activity) {
        activityList.add(activity);
    }

    void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    /** Finishes every open activity except the given one. */
    public void closeOtherActivity(Activity keep) {
        // Loops over a copy, so changes to activityList during the loop cannot break the
        // iteration.
        for (Activity activity : new ArrayList<Activity>(activityList)) {
            // Activities already finishing are skipped rather than finished a second time.
            if (activity != keep && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /** Finishes every open activity, so the app can start again from its first screen. */
    public void closeProgressForRestart() {
        // No activity equals null, so every registered activity is finished; queued dialogs are
        // removed from the queue without being dismissed.
        closeOtherActivity(null);
        dialogList.clear();
    }
}
