/*
 * Shows the registration agreement as static text from a string resource, under a navigation bar
 * that has only its left button. Pressing that button closes the screen. Nothing is loaded from
 * the network, and the text is set once in onCreate.
 */
package com.common.korenpine.activity.account;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.common.BaseActivity;
import com.common.korenpine.view.NavBar;

/**
 * 用户注册协议（从注册界面和关于界面打开）
 */
public class RegistProtocolActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist_protocol);
        NavBar navBar = (NavBar) findViewById(R.id.nb_regist_protocol);
        navBar.setLeftImage(R.drawable.nav_left_arraw);
        navBar.setTitle(R.string.title_activity_regist_protocol);
        navBar.hideRight(true);
        navBar.OnLeftClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_regist_protocol)).setText(R.string.regist_protocol_text);
    }
}
