/*
 * Runs the launch splash: the container fades in over one second, and when the fade ends the
 * stored user account decides the next step. Without a saved token the app goes straight to
 * MainActivity; with one, UserController checks the token under tag 3 and onResponseOK handles the
 * answer. A valid reply stores the parsed User on the application, opens MainActivity, forwards
 * any pending push message from the host LogoActivity and counts a login; a rejected or unreadable
 * reply shows a message and opens MainActivity anyway. In each of these branches the host activity
 * is finished, so the splash leaves the back stack.
 */
package com.common.korenpine.fragment;

import android.app.Activity;
import android.content.Intent;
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
import com.common.korenpine.util.SystemUtil;
import com.common.korenpine.util.statistics.StatisticsUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoPublicFragment extends BaseFragment implements HSRequest.OnResponseListener
{
	public final static String TAG = LogoPublicFragment.class.getSimpleName();
	private UserController userController;
	private SharedPreferencesManager shareManager;
	private RelativeLayout rlayoutContainer;
	private ImageView startImage;
	private ImageView startImageText;
	private TextView tvVersion;
	private TextView tvCopyRight;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
	}

	@Override
	public void rightClick(View v, BaseActivity context)
	{

	}

	@Override
	public void leftClick(View v, BaseActivity context)
	{

	}

	@Override
	public int getRightRes()
	{
		return 0;
	}

	@Override
	public int getLeftRes()
	{
		return 0;
	}

	@Override
	public boolean hideLeft()
	{
		return false;
	}

	@Override
	public boolean hideRight()
	{
		return false;
	}

	@Override
	public boolean isHide()
	{
		return false;
	}

	@Override
	public int getFragmentTitleResourceId()
	{
		return 0;
	}

	@Override
	public boolean isNeedRemove()
	{
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The preferences manager and the controller are created before the animation starts
		// because its end callback uses both.
		shareManager = SharedPreferencesManager.getInstance(getActivity());
		userController = new UserController(application, this);
		View view = inflater.inflate(R.layout.fragment_logo_public, null);
		initView(view);
		startAnimation();
		return view;
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
	}

	private void initView(View view)
	{
		rlayoutContainer = (RelativeLayout) view.findViewById(R.id.rlayout_logo_public);
		tvVersion = (TextView) rlayoutContainer.findViewById(R.id.tv_logo_public_version);
		tvCopyRight = (TextView) rlayoutContainer.findViewById(R.id.tv_logo_public_copyright);
		startImage = (ImageView) view.findViewById(R.id.iv_logo_public_start);
		startImageText = (ImageView) view.findViewById(R.id.iv_logo_public_start_text);
		// Shows the app version with a V in front.
		tvVersion.setText("V" + AppHelper.getVersion(getActivity()));
	}

	private void startAnimation()
	{

		// Fades the whole container from 10% to full opacity over 1000 ms; the next screen is
		// chosen only when the fade ends.
		AlphaAnimation anim = new AlphaAnimation(0.1f, 1.0f);
		anim.setDuration(1000);// 设置动画显示时间
		rlayoutContainer.startAnimation(anim);
		anim.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animation arg0)
			{
			}

			@Override
			public void onAnimationEnd(Animation arg0)
			{
				SystemUtil.setMIUIStatusBar(getActivity(), true);

				UserAccount ua = shareManager.getUserAccount();
				// A missing account or an empty token skips the server check.
				if (ua != null && !TextUtils.isEmpty(ua.getToken()))
				{
					checkToken(ua.getToken());
				}
				else
				{
					startActivity(new Intent(getActivity(), MainActivity.class));
					getActivity().finish();
				}

			}
		});
	}

	private void checkToken(String token)
	{
		// Tag 3 routes the reply to the case 3 branch of onResponseOK.
		userController.checkToken(3);
	}

	@Override
	public void onResponseOK(HSResponse response, int Tag)
	{
		switch (Tag)
		{
		case 3:
			JSONObject json = (JSONObject) response.getData();
			LogUtils.d(TAG + json);
			try
			{
				// res 1 means the server accepted the token; any other value, or a missing res
				// read as -1, takes the failure path.
				if (json.optInt("res", -1) == 1)//token验证成功
				{
					String data = json.getString("data");
					java.lang.reflect.Type type = new TypeToken<User>()
					{
					}.getType();
					User user = new Gson().fromJson(data, type);

					application.setUser(user);

					startActivity(new Intent(getActivity(), MainActivity.class));// 进入主选项卡界面

					// The host must be a LogoActivity for this cast; a push message it carries is
					// opened after MainActivity is started.
					if (((LogoActivity) getActivity()).getModel() != null)
					{
						NotificationHandleActivity.startActivityWithPushMsgModel(getActivity(), ((LogoActivity) getActivity()).getModel());
					}
					getActivity().finish();
					StatisticsUtil.countUserLogin(application);
				}
				else
				{
					shortMessage(R.string.logo_check_token_failed);
					startActivity(new Intent(getActivity(), MainActivity.class));// 进入主选项卡界面
					LogUtils.e(LogoPublicFragment.TAG + "--验证Token失败启动MainActivity");
					getActivity().finish();
				}

			} 
			catch (JSONException e)
			{
				// Unreadable JSON is handled like a rejected token: message, MainActivity, finish.
				shortMessage(R.string.logo_check_token_failed);
				startActivity(new Intent(getActivity(), MainActivity.class));// 进入主选项卡界面
				LogUtils.e(LogoPublicFragment.TAG + "--EXception中启动MainActivity");
				getActivity().finish();
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	public void onResponseError(HSResponse response, int Tag)
	{

	}

}
