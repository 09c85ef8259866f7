/*
 * Runs the launch screen: it shows the app version, fades the logo container in over one second,
 * and decides where to go when the fade ends. With a saved account token it asks UserController to
 * check it (request tag 3); with none it requests login and closes the host activity. onResponseOK
 * handles the tag-3 reply. A result of 1 stores the parsed User, opens MainActivity and any
 * pending push message, then finishes the host. Any other result, or a JSON error, shows a failure
 * message, requests login and finishes.
 */
package com.common.korenpine.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.activity.LogoActivity;
import com.common.korenpine.activity.MainActivity;
import com.common.korenpine.activity.NotificationHandleActivity;
import com.common.korenpine.business.UserController;
import com.common.korenpine.common.BaseActivity;
import com.common.korenpine.http.HSRequest;
import com.common.korenpine.http.HSResponse;
import com.common.korenpine.manager.SharedPreferencesManager;
import com.common.korenpine.model.User;
import com.common.korenpine.model.UserAccount;
import com.common.korenpine.util.AppHelper;
import com.common.korenpine.util.LogUtils;
import com.common.korenpine.util.statistics.StatisticsUtil;
import com.common.korenpine.view.dialog.LoginSuccessListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动页面
 */
public class LogoSelfFragment extends BaseFragment implements
		HSRequest.OnResponseListener {
	private ImageView startImage;

	private RelativeLayout rlayoutContainer;
	private TextView tvVersion;
	private TextView tvCopyRight;

	private SharedPreferencesManager shareManager;
	private UserController userController;

	public static final String TAG = LogoSelfFragment.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Both helpers are created before startAnimation because the animation-end callback reads
		// the saved account and, through checkToken, uses the controller.
		shareManager = SharedPreferencesManager.getInstance(getActivity());
		userController = new UserController(application, this);
		View view = inflater.inflate(R.layout.fragment_logo_self, null);
		initView(view);
		startAnimation();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	/**
	 * 初始化视图控件
	 * 
	 * @param view
	 */
	private void initView(View view) {
		rlayoutContainer = (RelativeLayout) view
				.findViewById(R.id.rlayout_logo_self);
		tvVersion = (TextView) rlayoutContainer
				.findViewById(R.id.tv_logo_self_version);
		tvCopyRight = (TextView) rlayoutContainer
				.findViewById(R.id.tv_logo_self_copyright);
		startImage = (ImageView) view.findViewById(R.id.iv_logo_self_start);
		// Prefixes the app version with "V", so version 2.3 shows as "V2.3".
		tvVersion.setText("V" + AppHelper.getVersion(getActivity()));
		startImage.setVisibility(View.VISIBLE);

		tvVersion.setTextColor(Color.WHITE);
		tvCopyRight.setTextColor(Color.WHITE);
	}

	private void startAnimation() {
		// Fades from 10% to full opacity over 1000 ms; navigation waits for onAnimationEnd, so the
		// screen always stays up for at least that second.
		AlphaAnimation anim = new AlphaAnimation(0.1f, 1.0f);
		anim.setDuration(1000);
		this.rlayoutContainer.startAnimation(anim);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				UserAccount ua = shareManager.getUserAccount();
				// A missing account or an empty token counts as "no saved token" and goes straight
				// to login.
				if (null != ua && !TextUtils.isEmpty(ua.getToken())) {
					// For a personal login the application UUID is set from a string resource
					// before the token check.
					if (shareManager.isPersonalLogin())
						application.setUUID(getString(R.string.hs_uuid));

					checkToken(ua.getToken());

				} else {// 没有保存的token，启动登录

					// Login is requested with an empty success callback and mode 0, and the host
					// activity is finished right after, so this screen never comes back.
					requestLogin(new LoginSuccessListener() {

						@Override
						public void onSuccess() {

						}
					}, 0);

					getActivity().finish();

				}
			}
		});
	}

	/**
	 * 验证token
	 * 
	 * @param token
	 */
	private void checkToken(String token) {
		// Only the tag is passed here; tag 3 routes the reply to the matching case in
		// onResponseOK.
		userController.checkToken(3);
	}

	@Override
	public void onResponseOK(HSResponse response, int Tag) {
		switch (Tag) {

		case 3:
			JSONObject json = (JSONObject) response.getData();

			LogUtils.d(TAG + json);
			try {
				// The default of -1 sends a reply with no "res" field into the failure branch.
				int res = json.optInt("res", -1);
				if (res == 1) {

					// getString throws JSONException when "data" is absent, and the catch below
					// treats that like a rejected token.
					String data = json.getString("data");
					Type type = new TypeToken<User>() {
					}.getType();
					User user = new Gson().fromJson(data, type);
					application.setUser(user);

					Intent it = new Intent(getActivity(), MainActivity.class);
					startActivity(it);
					// 页面中有推送通知
					if (((LogoActivity) getActivity()).getModel() != null) {
						NotificationHandleActivity.startActivityWithPushMsgModel(
										getActivity(),
										((LogoActivity) getActivity())
												.getModel());
					}
					// Finishing after both starts keeps the launch screen out of the back stack.
					getActivity().finish();
					// A login is only counted for statistics when the token check succeeds.
					StatisticsUtil.countUserLogin(application);
				} else {// 启动LoginActivity
					shortMessage(R.string.login_msg_login_failed2);
					requestLogin(new LoginSuccessListener() {
						@Override
						public void onSuccess() {

						}
					}, 0);
					LogUtils.e(TAG + "--验证Token失败启动LoginActivity");
					getActivity().finish();
				}
			} catch (JSONException e) {
				shortMessage(R.string.login_msg_login_failed2);

				requestLogin(new LoginSuccessListener() {

					@Override
					public void onSuccess() {

					}
				}, 0);

				LogUtils.e(TAG + "--EXception中启动LoginActivity");
				getActivity().finish();
				e.printStackTrace();
			}

			break;
		}
	}

	@Override
	public void onResponseError(HSResponse response, int Tag) {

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
	public boolean hideLeft() {
		return false;
	}

	@Override
	public boolean hideRight() {
		return false;
	}

	@Override
	public boolean isHide() {

		return false;
	}

	@Override
	public int getFragmentTitleResourceId() {
		return 0;
	}

	@Override
	public boolean isNeedRemove() {
		return false;
	}
}
