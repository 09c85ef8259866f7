/*
 * Edits the user's name. The field is prefilled from the cached user, and the right navigation
 * button saves. An unchanged name just closes the screen; otherwise a change request goes out with
 * tag 1. On success the cached user is updated and stored back, and the new name is returned as
 * the "name" extra with RESULT_OK.
 */
package com.common.korenpine.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.common.korenpine.R;
import com.common.korenpine.business.UserController;
import com.common.korenpine.common.BaseActivity;
import com.common.korenpine.common.KorenpineApplication;
import com.common.korenpine.http.HSRequest;
import com.common.korenpine.http.HSResponse;
import com.common.korenpine.model.User;
import com.common.korenpine.view.NavBar;

/**
 * 修改姓名。成功后写回当前用户，SettingFragment 在 onResume 中读取新名字。
 */
public class EditNameActivity extends BaseActivity implements HSRequest.OnResponseListener {

    private NavBar navBar;
    private EditText etName;
    private UserController userController;
    private String mName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_name);
        userController = new UserController((KorenpineApplication) getApplication(), this);

        navBar = (NavBar) findViewById(R.id.nb_edit_name);
        navBar.setLeftImage(R.drawable.nav_left_arraw);
        navBar.setTitle(R.string.title_activity_edit_name);
        navBar.setRightText(getString(R.string.edit_name_save));
        etName = (EditText) findViewById(R.id.et_edit_name);

        String name = application.getUser_2().getUsername();
        if (!TextUtils.isEmpty(name)) {
            etName.setText(name);
            // The cursor goes to the end of the prefilled name so typing appends to it.
            etName.setSelection(etName.getText().length());
        }

        navBar.OnLeftClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        navBar.OnRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        mName = etName.getText().toString().trim();
        if (mName.length() == 0) {
            shortMessage(R.string.edit_name_empty);
        } else if (mName.equals(application.getUser_2().getUsername())) {
            finish();
        } else {
            // mName was set above and is read again in onResponseOK, so it must not change while
            // the request is pending.
            userController.requestChangeName(mName, 1);
        }
    }

    @Override
    public void onResponseOK(HSResponse response, int Tag) {
        // Only tag 1 is issued here; any other tag is ignored.
        if (Tag != 1) {
            return;
        }
        if (response.getCode() == 1) {
            User user = application.getUser_2();
            user.setUsername(mName);
            // The modified user object is passed back to setUser so later reads of the application
            // user see the new name.
            application.setUser(user);
            shortMessage(R.string.edit_name_success);
            setResult(RESULT_OK, new Intent().putExtra("name", mName));
            finish();
        } else if (response.getCode() == -1) {
            shortMessage(R.string.login_error_network);
        } else {
            shortMessage(R.string.edit_name_failed);
        }
    }

    @Override
    public void onResponseError(HSResponse response, int Tag) {
    }
}
