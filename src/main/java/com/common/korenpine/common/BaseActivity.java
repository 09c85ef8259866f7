/*
 * Sets up every screen in the same way. onCreate applies the saved theme overlay before
 * super.onCreate, so that it is in place before any view is inflated, and then registers the
 * activity with the application; onDestroy removes it again. The other helpers stand alone: toasts
 * use the application context, the loading helpers look for a LoadingView with id loadingView1,
 * messages sent to the base handler are forwarded to handleMsg, and once swipe-back is enabled
 * dispatchTouchEvent passes every touch to a gesture detector first.
 */
package com.common.korenpine.common;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.common.korenpine.R;
import com.common.korenpine.activity.LoginEnterpriseActivity;
import com.common.korenpine.http.BaseHandler;
import com.common.korenpine.manager.SharedPreferencesForSetting;
import com.common.korenpine.view.LoadingView;
import com.common.korenpine.view.dialog.LoginSelectDialog;
import com.common.korenpine.view.dialog.LoginSuccessListener;

/**
 * Base of the app's screens: applies the chosen colour theme, keeps the screen in the
 * application's activity list, and offers toasts, the loading view, a message handler, login
 * requests, swipe-right-to-close and a Messenger link to a bound service.
 */
public class BaseActivity extends FragmentActivity {

    /** Theme overlays, by SharedPreferencesForSetting's theme index. */
    private static final int[] THEMES = {R.style.HsThemeBlue, R.style.HsThemeGreen};

    /**
     * Assigned in onCreate after super.onCreate, so it is still null in code that runs earlier.
     */
    protected KorenpineApplication application;

    /**
     * Whether the content stays below the status bar. A screen that clears it before
     * super.onCreate draws under a translucent status bar (full-screen pictures).
     */
    protected boolean statusBarPaddingEnable = true;

    /** Messenger of the service bound with mConnection, null while not bound. */
    protected Messenger mService = null;
    /**
     * Changed only by mConnection together with mService; sendMsgToService checks both.
     */
    protected boolean mBound = false;

    /**
     * Only records the service's Messenger; binding and unbinding with this connection are up to
     * the subclasses.
     */
    protected ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = new Messenger(service);
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
            mBound = false;
        }
    };

    /**
     * Off by default. The detector is created on the first enable and kept; disabling only clears
     * this flag.
     */
    private boolean swipeBackEnable = false;
    private GestureDetector swipeDetector;

    /**
     * Each message is handled by BaseHandler first and then passed to handleMsg.
     */
    private Handler mHandler = new BaseHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BaseActivity.this.handleMsg(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int index = SharedPreferencesForSetting.getInstance(this).getThemeIndex();
        // A stored index outside the array, for example 5 with two themes, falls back to
        // THEMES[0]; force=true lets the overlay replace attributes the base theme already sets.
        getTheme().applyStyle(THEMES[index >= 0 && index < THEMES.length ? index : 0], true);
        super.onCreate(savedInstanceState);
        application = (KorenpineApplication) getApplication();
        // Registration lets the application's closeOtherActivity reach this screen; onDestroy
        // removes it so finished screens are not kept in the list.
        application.addActivity(this);
        // The flag is read here, after super.onCreate, so a subclass must clear it before calling
        // super.onCreate.
        if (!statusBarPaddingEnable) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    protected void onDestroy() {
        application.removeActivity(this);
        super.onDestroy();
    }

    protected void shortMessage(String msg) {
        // Uses the application context, so the toast does not depend on this screen staying open.
        Toast.makeText(application, msg, Toast.LENGTH_SHORT).show();
    }

    protected void shortMessage(int msgId) {
        Toast.makeText(application, getString(msgId), Toast.LENGTH_SHORT).show();
    }

    public Handler getBaseHandler() {
        return mHandler;
    }

    /** Messages sent to getBaseHandler() arrive here on the main thread. */
    public void handleMsg(Message msg) {
    }

    protected void showLoading() {
        // Only layouts that contain a LoadingView with this id show it; any other layout gets a
        // short toast instead.
        LoadingView loadingView = (LoadingView) findViewById(R.id.loadingView1);
        if (loadingView != null) {
            loadingView.show();
        } else {
            shortMessage("正在加载");
        }
    }

    protected void hideLoading() {
        LoadingView loadingView = (LoadingView) findViewById(R.id.loadingView1);
        if (loadingView != null) {
            loadingView.hide();
        }
    }

    /**
     * Opens the login; listener runs after a successful login. Flags 0 and 2 open the choice of
     * login, 1 the enterprise login; a LOGIN_MODE other than 0 overrides the flag.
     */
    public void requestLogin(LoginSuccessListener listener, int flag) {
        // The global mode wins: with LOGIN_MODE 1, a call with flag 0 still opens the enterprise
        // login. A flag outside 0, 1 and 2 stores the listener but opens no screen.
        if (LoginSelectDialog.LOGIN_MODE != 0) {
            flag = LoginSelectDialog.LOGIN_MODE;
        }
        // Stored on the application before the login screen starts, so that screen can read it
        // from there.
        application.setLoginSuccessListener(listener);
        if (flag == 0 || flag == 2) {
            startActivity(new Intent(this, LoginSelectDialog.class));
        } else if (flag == 1) {
            startActivity(new Intent(this, LoginEnterpriseActivity.class));
        }
    }

    /** Sends msg to the bound service (its getActivityMessage); does nothing while unbound. */
    public void sendMsgToService(String msg) {
        if (!mBound || mService == null) {
            return;
        }
        // Message.obtain takes a pooled message; the text travels in a Bundle under the key "msg".
        Message message = Message.obtain();
        Bundle data = new Bundle();
        data.putString("msg", msg);
        message.setData(data);
        try {
            mService.send(message);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /** With swipe back on, a quick swipe to the right closes the screen. */
    public void setSwipeBackEnable(boolean enable) {
        swipeBackEnable = enable;
        // Created only once; later calls just toggle swipeBackEnable, which dispatchTouchEvent
        // checks.
        if (enable && swipeDetector == null) {
            swipeDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    // Example: on a 1080px-wide screen the finger must move more than 360px to the
                    // right, and horizontally more than twice as fast as vertically. Leftward or
                    // steep flings do not close the screen, and e1 may be null when the down event
                    // was not seen.
                    if (e1 != null && e2.getX() - e1.getX() > getResources().getDisplayMetrics().widthPixels / 3
                            && Math.abs(velocityX) > 2 * Math.abs(velocityY)) {
                        finish();
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees each touch before the views do; when it reports the event as handled
        // (a closing fling), the event is consumed and the children never receive it.
        if (swipeBackEnable && swipeDetector != null && swipeDetector.onTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
