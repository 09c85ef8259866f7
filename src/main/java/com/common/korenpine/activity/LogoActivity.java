/*
 * Shows the launch screen by placing a LogoSelfFragment in its container, after resetting
 * LoginSelectDialog.LOGIN_MODE to 0 and the application's destroyed flag to "normal". A
 * PushMsgModel passed in the msgModel extra is kept and can be read or replaced through getModel
 * and setModel.
 */
package com.common.korenpine.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.common.korenpine.R;
import com.common.korenpine.common.BaseActivity;
import com.common.korenpine.fragment.LogoSelfFragment;
import com.common.korenpine.http.HSRequest;
import com.common.korenpine.http.HSResponse;
import com.common.korenpine.model.PushMsgModel;
import com.common.korenpine.view.dialog.LoginSelectDialog;
import com.umeng.analytics.MobclickAgent;

public class LogoActivity extends BaseActivity implements HSRequest.OnResponseListener{
    public static final String TAG = LogoActivity.class.getSimpleName();

    private PushMsgModel model = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        statusBarPaddingEnable = false;
        super.onCreate(savedInstanceState);
        LoginSelectDialog.LOGIN_MODE=0;
        application.setDestroyedFlag("normal");
        setContentView(R.layout.activity_logo);
        if (getIntent().hasExtra("msgModel")) {
            setModel((PushMsgModel) getIntent()
                    .getSerializableExtra("msgModel"));
        }

        // The fragment is added only on a fresh start; after recreation the fragment manager
        // restores it, and adding another would stack a duplicate.
        if (savedInstanceState == null) {
            FragmentTransaction trasaction = getSupportFragmentManager().beginTransaction();
            trasaction.add(R.id.content_logo,new LogoSelfFragment()).commit();
        }
        // Turns off Umeng's automatic activity duration tracking.
        MobclickAgent.openActivityDurationTrack(false);
    }

    @Override
    public void onResponseOK(HSResponse response, int Tag) {

    }

    public PushMsgModel getModel() {
        return model;
    }

    @Override
    public void onResponseError(HSResponse response, int Tag) {

    }

    public void setModel(PushMsgModel model) {
        this.model = model;
    }
}
