/*
 * Walks the app's launch path: the guide pager with its dots, the enter button on the last page,
 * the logo screen and the screen it opens after its delay. The first test runs the whole path once
 * and checks that the guide is skipped on the next launch. The second starts the logo with a kept
 * token, first one the server accepts and then one it refuses. Each started Intent is read back
 * with getNextStartedActivity and fed to start, so every step begins from what the previous screen
 * sent.
 */
package com.common.korenpine.activity.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.common.korenpine.R;
import com.common.korenpine.activity.LoginEnterpriseActivity;
import com.common.korenpine.activity.LogoActivity;
import com.common.korenpine.activity.MainActivity;
import com.common.korenpine.activity.SplashActivity;
import com.common.korenpine.fragment.LogoSelfFragment;
import com.common.korenpine.manager.SharedPreferencesManager;
import com.common.korenpine.model.UserAccount;
import com.common.korenpine.view.dialog.LoginSelectDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class LaunchTest extends AccountTestCase {

    /** First launch: guide pages with dots, enter on the last page opens the logo, which asks for a login. */
    @Test
    public void firstLaunchGuideThenLogoThenLoginChoice() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ViewPager pager = (ViewPager) splash.findViewById(R.id.vp_splash_image);
        LinearLayout dots = (LinearLayout) splash.findViewById(R.id.ll_choose_point);
        int pages = pager.getAdapter().getCount();
        // One dot per guide page, and the first dot starts selected.
        assertEquals(3, pages);
        assertEquals(pages, dots.getChildCount());
        assertTrue(dots.getChildAt(0).isSelected());

        // Moving the pager moves the selection: dot 1 turns on and dot 0 turns off.
        pager.setCurrentItem(1);
        assertTrue(dots.getChildAt(1).isSelected());
        assertFalse(dots.getChildAt(0).isSelected());
        // Clicking a dot jumps to its page, here the last of the three (index 2).
        dots.getChildAt(pages - 1).performClick();
        assertEquals(pages - 1, pager.getCurrentItem());
        assertTrue(dots.getChildAt(pages - 1).isSelected());
        // Polled because the enter button shows only once the last page is current.
        waitUntil(() -> enterButton(pager) != null);
        enterButton(pager).performClick();
        // getNextStartedActivity takes the Intent off the shadow's queue, so it is kept in toLogo
        // for the start further down.
        Intent toLogo = shadowOf(splash).getNextStartedActivity();
        assertEquals(LogoActivity.class.getName(), toLogo.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // the next launch goes straight on
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The guide was already seen in this test, so this second splash goes to the logo at once
        // and also finishes.
        assertEquals(LogoActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());

        LogoActivity logo = start(toLogo);
        assertTrue(logo.getSupportFragmentManager().findFragmentById(R.id.content_logo) instanceof LogoSelfFragment);
        // With no kept token, the logo opens the login choice dialog after its delay.
        Intent choice = waitForStartedAfterFade(logo);
        assertEquals(LoginSelectDialog.class.getName(), choice.getComponent().getClassName());
        LoginSelectDialog dialog = start(choice);
        clickText(dialog, dialog.getString(R.string.login_select_enterprise));
        assertEquals(LoginEnterpriseActivity.class.getName(), shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());
    }

    /** A kept token is checked by the server: a live one opens the main screen, a stale one the login choice. */
    @Test
    public void logoChecksKeptToken() throws Exception {
        // Set before the logo starts; loginAs then keeps a token the server still accepts.
        SharedPreferencesManager.getInstance(app).setIsLookSplash(true);
        loginAs("13800000001", "123456");
        LogoActivity logo = start(new Intent(app, LogoActivity.class));
        assertEquals(MainActivity.class.getName(), waitForStartedAfterFade(logo).getComponent().getClassName());
        assertNotNull(app.getUser_2());

        UserAccount ua = SharedPreferencesManager.getInstance(app).getUserAccount();
        // Overwrites the kept token so the server's check fails. The logo then shows the
        // failed-login toast and opens the login choice instead of the main screen.
        ua.setToken("stale");
        SharedPreferencesManager.getInstance(app).saveUserAccount(ua);
        logo = start(new Intent(app, LogoActivity.class));
        assertEquals(LoginSelectDialog.class.getName(), waitForStartedAfterFade(logo).getComponent().getClassName());
        assertEquals(logo.getString(R.string.login_msg_login_failed2), ShadowToast.getTextOfLatestToast());
    }

    private static Intent waitForStartedAfterFade(LogoActivity logo) throws Exception {
        // Advances the paused main looper by 1100 ms of virtual time, which runs the logo's
        // delayed start before the started Intent is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        return waitForStarted(logo);
    }

    private static Button enterButton(ViewPager pager) {
        // Scans only the pager's child views, which are the pages it has built, not every adapter
        // page. Each page holds the enter button at child index 1; the first visible one is
        // returned, or null while none shows.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View b = ((ViewGroup) pager.getChildAt(i)).getChildAt(1);
            if (b.getVisibility() == View.VISIBLE) return (Button) b;
        }
        return null;
    }

}
