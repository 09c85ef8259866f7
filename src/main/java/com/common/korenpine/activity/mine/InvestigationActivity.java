/*
 * Opens the survey page in an embedded WebView with JavaScript on, and clears the stored survey
 * notice flag as soon as the screen opens. Back, from either the system or the navigation bar,
 * first walks back through the page history and closes the screen only when no history is left.
 */
package com.common.korenpine.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.common.korenpine.R;
import com.common.korenpine.common.BaseActivity;
import com.common.korenpine.http.url.UserUrl;
import com.common.korenpine.manager.SharedPreferencesForNotice;
import com.common.korenpine.view.NavBar;

/**
 * 满意度调查：在页面内打开问卷地址，打开后“我的”中的提示不再显示
 */
public class InvestigationActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_investigation);
        NavBar navBar = (NavBar) findViewById(R.id.nb_investigation);
        navBar.setLeftImage(R.drawable.nav_left_arraw);
        navBar.setTitle(R.string.title_activity_investigation);
        navBar.hideRight(true);
        navBar.OnLeftClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routed through onBackPressed so the navigation button also steps back through
                // the page history.
                onBackPressed();
            }
        });

        webView = (WebView) findViewById(R.id.wv_investigation);
        webView.getSettings().setJavaScriptEnabled(true);
        // 问卷内的跳转留在本页面
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(UserUrl.INVESTIGATION_URL);

        // The flag is cleared on opening, even if the page never finishes loading.
        SharedPreferencesForNotice.getInstance(application).setExistInvestigation(false);
    }

    @Override
    public void onBackPressed() {
        // Steps back inside the survey pages while they have history; only then does the activity
        // handle back itself.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
