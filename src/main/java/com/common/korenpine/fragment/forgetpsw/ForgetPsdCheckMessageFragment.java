/*
 * Checks the SMS code in the forgot-password flow for the phone number held by
 * ForgetPasswordActivity. sendMessage asks the server to send a code (tag 3); success disables the
 * resend button and starts a 60-second countdown driven by mHandler. The confirm button sends the
 * typed code for checking (tag 4), and the activity moves on to its next step only when the
 * reply's isRight is 1. Each time the fragment is shown again, it masks the number again, resets
 * the countdown and sends a new code.
 */
package com.common.korenpine.fragment.forgetpsw;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.activity.account.ForgetPasswordActivity;
import com.common.korenpine.business.ForgetPsdController;
import com.common.korenpine.common.BaseActivity;
import com.common.korenpine.common.KorenpineApplication;
import com.common.korenpine.fragment.BaseFragment;
import com.common.korenpine.http.HSRequest;
import com.common.korenpine.http.HSResponse;
import com.common.korenpine.util.statistics.StatisticsUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码：短信验证码校验
 */
public class ForgetPsdCheckMessageFragment extends BaseFragment implements HSRequest.OnResponseListener {

    private TextView mMsgTextView;
    private Button mSendBtn;
    private EditText mCheckCodeEditText;
    private Button mGoToSetPsdBtn;

    private ForgetPsdController mforgetPsdController;

    /**
     * Seconds left before a resend is allowed; a successful send sets it to 60 and each handler
     * tick decrements it.
     */
    private int count = 60;
    /**
     * Each tick with count above zero shows the count followed by "S", decrements it and posts the
     * next tick one second later, so from 60 the button shows 60S down to 1S, then the resend text
     * and becomes enabled again. Every tick uses what 0, so removeMessages(0) cancels the whole
     * chain.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (count == 0) {
                mSendBtn.setText(R.string.replay_send_message_check_code);
                mSendBtn.setEnabled(true);
            } else {
                mSendBtn.setText(count + "S");
                count--;
                mHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_forget_check_message, container, false);

        initView(view);
        initData();
        initListener();
        return view;
    }

    @Override
    public int getFragmentTitleResourceId() {
        return R.string.title_check_idenity;
    }

    @Override
    public void rightClick(View v, BaseActivity context) {
    }

    @Override
    public void leftClick(View v, BaseActivity context) {
    }

    @Override
    public int getRightRes() {
        return 0;
    }

    @Override
    public int getLeftRes() {
        return 0;
    }

    @Override
    public boolean hideRight() {
        return false;
    }

    @Override
    public boolean hideLeft() {
        return false;
    }

    @Override
    public boolean isHide() {
        return false;
    }

    @Override
    public boolean isNeedRemove() {
        return false;
    }

    private void initView(View view) {
        mMsgTextView = (TextView) view.findViewById(R.id.tv_msg_message);
        mSendBtn = (Button) view.findViewById(R.id.btn_send);
        mCheckCodeEditText = (EditText) view.findViewById(R.id.et_check_code);
        mGoToSetPsdBtn = (Button) view.findViewById(R.id.btn_go_to_set_psd);
    }

    private void initListener() {
        mSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsUtil.addLoginAndRegisterCount(getActivity(), "忘记密码-重新发送方验证码");
                sendMessage();
            }
        });

        mGoToSetPsdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsUtil.addLoginAndRegisterCount(getActivity(),"忘记密码-点击设置密码");
                // An empty code is rejected here before any request is sent.
                String checkCode = mCheckCodeEditText.getText().toString();
                if (TextUtils.isEmpty(checkCode)) {
                    showwarnning(R.string.title_check_code_faile);
                    return;
                }
                mforgetPsdController.checkMessageCheckCode(4, ((ForgetPasswordActivity) getActivity()).mCurrentPhoneNum, checkCode);
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Setting count to 0, dropping queued ticks and sending one tick immediately restores the
        // enabled resend button before a new code is requested.
        if (!hidden) {
            setTipMessage();
            count = 0;
            mHandler.removeMessages(0);
            mHandler.sendEmptyMessage(0);
            sendMessage();
        }
    }

    private void initData() {
        mforgetPsdController = new ForgetPsdController((KorenpineApplication) getActivity().getApplication(), this);
        setTipMessage();
        mCheckCodeEditText.setInputType(InputType.TYPE_CLASS_NUMBER);

        // A code is sent as soon as the view is built, with no click needed.
        sendMessage();
    }

    private void sendMessage() {
        mforgetPsdController.sendMessageCheckCode(3, ((ForgetPasswordActivity) getActivity()).mCurrentPhoneNum);
    }

    /**
     * Replaces characters 3 to 6 with four asterisks, e.g. "12345678901" becomes "123****8901"; a
     * number shorter than three characters makes replace throw.
     */
    public void setTipMessage() {
        StringBuffer sb = new StringBuffer(((ForgetPasswordActivity) getActivity()).mCurrentPhoneNum);
        sb.replace(3, 7, "****");
        mMsgTextView.setText(getString(R.string.title_check_message_msg, sb.toString()));
    }

    @Override
    public void onResponseOK(HSResponse response, int Tag) {
        switch (Tag) {
            case 3:
                // Only code 1 starts the countdown; other codes leave the button as it is and show
                // the send-failed warning.
                if (response.getCode() == 1) {
                    count = 60;
                    mSendBtn.setEnabled(false);
                    mHandler.sendEmptyMessage(0);
                } else {
                    showwarnning(R.string.title_send_message_faile);
                }
                break;
            case 4://校验验证码
                if (response.getCode() == 1) {

                    JSONObject data = (JSONObject) response.getData();
                    try {
                        // The check result is read from data.data.isRight; a missing field throws
                        // JSONException, which shows the generic error message.
                        JSONObject data2 = (JSONObject) data.get("data");
                        int status = data2.getInt("isRight");
                        if (status == 1) {
                            ((ForgetPasswordActivity) getActivity()).next();
                        } else {
                            showwarnning(R.string.title_check_code_faile);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        showwarnning(R.string.error_sender_message);
                    }
                } else {
                    showwarnning(R.string.error_sender_message);
                }
                break;
        }
    }

    @Override
    public void onResponseError(HSResponse response, int Tag) {

    }

    /**
     * Resolves the string resource and shows it through ForgetPasswordActivity, so the fragment
     * must be attached to that activity.
     */
    public void showwarnning(int id) {
        ((ForgetPasswordActivity) getActivity()).showMessage(getResources().getString(id));
    }
}
