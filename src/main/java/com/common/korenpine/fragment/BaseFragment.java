/*
 * Base for fragments that share a navigation bar. Subclasses supply the title, the left and right
 * resources, the click handlers and the visibility flags, and the base applies the hide flag to
 * the bar when the fragment resumes or is shown again. It also tracks the selected tab index,
 * forwards handler messages to handleMsg, shows toasts and a loading view, and reports page start
 * and end to analytics. Login requests are routed to a BaseActivity host or straight to a login
 * screen.
 */
package com.common.korenpine.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.common.korenpine.R;
import com.common.korenpine.activity.LoginEnterpriseActivity;
import com.common.korenpine.common.BaseActivity;
import com.common.korenpine.common.KorenpineApplication;
import com.common.korenpine.http.BaseHandler;
import com.common.korenpine.view.LoadingView;
import com.common.korenpine.view.NavBar;
import com.common.korenpine.view.dialog.LoginSelectDialog;
import com.common.korenpine.view.dialog.LoginSuccessListener;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public abstract class BaseFragment extends Fragment implements NavBar.OnTabClickListener {

	/**
	 * Applied to navBar on resume and when the fragment becomes visible again; setHide alone does
	 * not touch the bar.
	 */
	protected boolean isHide = false;
    public abstract boolean hideRight();
    public abstract boolean hideLeft();
    public abstract boolean isHide();

    protected NavBar navBar;
    private int tabIndex = 0;
    public void setHide(boolean isHidden) {
        isHide = isHidden;
    }

    public boolean isTabNavBar() {
        return false;
    }
    public void setNavBar(NavBar navBar) {
        this.navBar = navBar;
    }

    private List<String> tabStrList;
    public void setTabStrList(List<String> tabStrList) {
        this.tabStrList = tabStrList;
    }

    public List<String> getTabStrList() {
        return this.tabStrList;
    }

    public abstract int getFragmentTitleResourceId();

    public abstract boolean isNeedRemove();

	public abstract int getLeftRes();

	public abstract int getRightRes();

	public abstract void leftClick(View v, BaseActivity activity);

	public abstract void rightClick(View v, BaseActivity activity);

	protected KorenpineApplication application;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cached here because all four toast helpers build their toasts with the application
		// context.
		application = (KorenpineApplication) getActivity().getApplication();
	}

        @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			if (navBar != null) {
				navBar.setHide(isHide);
			}
		}
	}

	public Handler getBaseHandler() {
		return mHandler;
	}

	/**
	 * Each message gets BaseHandler's own handling first and is then passed to handleMsg, which
	 * does nothing unless a subclass overrides it.
	 */
	private Handler mHandler = new BaseHandler(getActivity()) {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			BaseFragment.this.handleMsg(msg);
		}
	};
	
	public void handleMsg(Message message){
		
	}
	
	protected void shortMessage(String msg) {
		// In each toast helper, a detached fragment shows nothing, and exceptions from building
		// the toast are printed instead of thrown.
		if (isDetached()) {
			return;
		}
		try {
			Toast.makeText(application, msg, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	protected void shortMessage(int msgId) {
		if (isDetached()) {
			return;
		}
		try {
			Toast.makeText(application, getString(msgId), Toast.LENGTH_SHORT)
					.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	protected void longMessage(String msg) {
		if (isDetached()) {
			return;
		}
		try {
			Toast.makeText(application, msg, Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	protected void longMessage(int msgId) {
		if (isDetached()) {
			return;
		}
		try {
			Toast.makeText(application, getString(msgId), Toast.LENGTH_LONG)
					.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		if (!isHidden() && null != navBar) {
			navBar.setHide(isHide);
		}
		// Paired with onPageEnd in onPause under the same concrete class name, so timing is kept
		// per subclass.
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
	}

	protected void showLoading() {
		showLoading(R.id.loadingView1);
	}
	
	protected void hideLoading() {
		hideLoading(R.id.loadingView1);
	}

	protected void showLoading(int id) {
		// If there is no activity, no view or no LoadingView with that id, a short toast is shown
		// instead.
		if (getActivity() != null && getView() != null) {
			LoadingView loadingView = (LoadingView) getView().findViewById(id);
			if (loadingView != null) {
				loadingView.show();
			} else {
				shortMessage("正在加载");
			}
		} else {
			shortMessage("正在加载");
		}
	}

	protected void hideLoading(int id) {
		if (getActivity() != null) {
			// Searches the activity's view tree rather than the fragment's view, and does nothing
			// if no such view is found.
			LoadingView loadingView = (LoadingView) getActivity().findViewById(id);
			if (loadingView != null) {
				loadingView.hide();
			}
		}
	}

	public boolean onBackPress() {
		return false;
	}
	
	public int getTabIndex() {
		return tabIndex;
	}
	
	public void setTabIndex(int tabIndex) {
		this.tabIndex = tabIndex;
	}
	
	/**
	 * Records the index only. setTab, by contrast, also selects the tab on the bar and does
	 * nothing when navBar is null.
	 */
	@Override
	public void onTabClick(int index) {
		tabIndex = index;
	}
	
	protected void setTab(int index){
		if (null != navBar) {
			tabIndex = index;
			navBar.selectTab(index);
		}
	}
	
	/**
	 * 登录
	 * @param listener 登录后执行的操作
	 * @param flag 标志 
	 */
	public void requestLogin(LoginSuccessListener listener, int flag) {

		// A BaseActivity host handles the request itself; any other host falls through to the
		// branch below.
		if (getActivity() instanceof BaseActivity) {
			((BaseActivity) getActivity()).requestLogin(listener,flag);
		}else {
			// A non-zero LOGIN_MODE overrides the flag. For example, flag 0 with LOGIN_MODE 1
			// opens LoginEnterpriseActivity.
			if(LoginSelectDialog.LOGIN_MODE != 0){
				flag = LoginSelectDialog.LOGIN_MODE;
			}
			// The listener is stored on the application before a screen starts. Flags 0 and 2 open
			// LoginSelectDialog and flag 1 opens LoginEnterpriseActivity; any other value stores
			// the listener but starts nothing.
			application.setLoginSuccessListener(listener);
			if(flag == 0){
				startActivity(new Intent(getActivity(),LoginSelectDialog.class));
			}else if (flag == 1) {
				startActivity(new Intent(getActivity(),LoginEnterpriseActivity.class));
			}else if (flag == 2) {
				startActivity(new Intent(getActivity(),LoginSelectDialog.class));
			}
		}
	}
}
