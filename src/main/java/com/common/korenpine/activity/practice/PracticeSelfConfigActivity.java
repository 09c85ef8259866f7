/*
 * Lets the user choose how many questions each self-practice round has and which question bank it
 * draws from, then saves both to practice preferences. On start the activity restores the saved
 * choices, checks the saved bank's status if there is one, and loads the first page of banks into
 * the main list, which pages further through the swipe layout's pull callbacks. Tapping the search
 * bar animates the top settings panel down to zero height and reveals a search overlay whose
 * picked result moves to the head of the main list. Every request passes an integer tag (3
 * refresh, 4 load more, 5 status check, 6 search), and onResponseOK branches on that tag.
 */
package com.common.korenpine.activity.practice;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.adapter.PracticeSelfConfigAdapter;
import com.common.korenpine.business.PracticeController;
import com.common.korenpine.common.BaseActivity;
import com.common.korenpine.http.HSRequest;
import com.common.korenpine.http.HSResponse;
import com.common.korenpine.manager.SharedPreferencesForPractice;
import com.common.korenpine.model.QuestionBank;
import com.common.korenpine.util.LogUtils;
import com.common.korenpine.util.SoftKeyBoardUtil;
import com.common.korenpine.util.statistics.StatisticsUtil;
import com.common.korenpine.view.LoadingView;
import com.common.korenpine.view.NavBar;
import com.common.korenpine.view.swipe.SwipeLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// 个人练习的设置页面，点击搜索后会移动设置界面，出现搜索输入框
public class PracticeSelfConfigActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener, HSRequest.OnResponseListener {

	// DATA
	private final String TAG = PracticeSelfConfigActivity.class.getSimpleName();
	/**
	 * Created with this activity, which implements the response listener, so replies to its
	 * requests are handled in onResponseOK.
	 */
	private PracticeController controller;
	/**
	 * Next page to ask for in the main list: reset to 1 by a refresh and advanced only after a
	 * page parses with res 1, so a failed load asks for the same page again.
	 */
	private Integer pageNum = 1;
	private Integer pageSize = 20;
	/**
	 * Rows of the main list; listBanks1 holds the rows of the search overlay. Both lists are
	 * replaced wholesale by some replies and handed to their adapters through refreshData.
	 */
	private List<QuestionBank> listBanks;
	private List<QuestionBank> listBanks1;
	private QuestionBank selectedBank;
	/**
	 * Question count per round, one of 5, 10, 20 or 50 once a radio button is checked; 0 means
	 * nothing chosen and the start button refuses it.
	 */
	private int selectedCount;
	private PracticeSelfConfigAdapter mAdapter = null;
	private PracticeSelfConfigAdapter mAdapter1 = null;
	/**
	 * Both heights stay 0 until the first search tap measures them in checkAnimation, and a 0 is
	 * what triggers that measurement.
	 */
	private int lvSearchMaxHeight = 0;
	private int maxOffsetTop = 0;
	/**
	 * True from animation start to animation end; back and search taps do nothing while it is set.
	 */
	private boolean isMoving;
	/**
	 * Read from the launching intent; when true the start button only saves the settings instead
	 * of opening a practice session.
	 */
	private boolean isFormSetting;
	private SharedPreferencesForPractice spManager = null;

	// UI
	private RelativeLayout rlayoutSearch;
	private RelativeLayout rlayoutSearch1;
	private EditText etSearch1;
	private EditText etSearch;
	private TextView tvSearch;
	private TextView tvSearch1;
	private TextView tvStart;
	private NavBar mNavBar;
	private SwipeLayout sLayoutSearch;
	private LoadingView mLoadingView;
	private ListView lvSearch;
	private ListView lvSearch1;
	private RadioGroup rgNum;
	private RadioButton rbtnFive;
	private RadioButton rbtnTen;
	private RadioButton rbtnTwenty;
	private RadioButton rbtnFifty;
	private ValueAnimator mValueAnimator;
	private LinearLayout llayoutTop;
	private LinearLayout llayoutSearch1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_practice_self_config);
		initData();
		initView();
		initListener();
		initViewData();
		// The order above matters: listeners are attached before initViewData checks a radio
		// button, so that check runs onCheckedChanged and sets selectedCount. For example a saved
		// count of 0 falls to the five button and selectedCount becomes 5. With a saved bank its
		// status is checked first, and every branch of the tag 5 reply calls refreshBanks, so the
		// list loads either way.
		if (selectedBank != null) {
			checkBankEnable(String.valueOf(selectedBank.getId()));
		} else {
			refreshBanks();
		}
	}

	@Override
	public void onBackPressed() {
		back();
	}

	private void initData() {
		controller = new PracticeController(application, this);
		spManager = SharedPreferencesForPractice.getInstance(application);
		// Either value may be absent from preferences, giving a null bank or an unmatched count
		// that initViewData handles.
		selectedBank = spManager.getPracticeSelfConfigBank();
		selectedCount = spManager.getPracticeSelfConfigCount();
	}

	private void initView() {
		mNavBar = (NavBar) findViewById(R.id.nb_practice_self_config);
		mNavBar.setLeftImage(android.R.drawable.ic_menu_revert);
		mNavBar.setTitle(R.string.title_activity_practice_self_config);
		mNavBar.hideRight(true);
		tvStart = (TextView) findViewById(R.id.tv_practice_self_config_start);
		llayoutTop = (LinearLayout) findViewById(R.id.llayout_practice_self_config_top);
		rgNum = (RadioGroup) findViewById(R.id.rg_practice_self_config_num);
		rbtnFive = (RadioButton) findViewById(R.id.rbtn_practice_self_config_num_five);
		rbtnTen = (RadioButton) findViewById(R.id.rbtn_practice_self_config_num_ten);
		rbtnTwenty = (RadioButton) findViewById(R.id.rbtn_practice_self_config_num_twenty);
		rbtnFifty = (RadioButton) findViewById(R.id.rbtn_practice_self_config_num_fifty);
		rlayoutSearch = (RelativeLayout) this
				.findViewById(R.id.rlayout_practice_self_config_search);
		etSearch = (EditText) findViewById(R.id.et_practice_self_config_search);
		tvSearch = (TextView) findViewById(R.id.tv_practice_self_config_search);
		sLayoutSearch = (SwipeLayout) findViewById(R.id.slayout_practice_self_config_search);
		lvSearch = (ListView) findViewById(R.id.lv_practice_self_config_search);
		llayoutSearch1 = (LinearLayout) findViewById(R.id.llayout_practice_self_config_search1);
		rlayoutSearch1 = (RelativeLayout) findViewById(R.id.rlayout_practice_self_config_search1);
		etSearch1 = (EditText) findViewById(R.id.et_practice_self_config_search1);
		tvSearch1 = (TextView) findViewById(R.id.tv_practice_self_config_search1);
		lvSearch1 = (ListView) findViewById(R.id.lv_practice_self_config_search1);
		mLoadingView = (LoadingView) findViewById(R.id.loadingview_practice_self_config);
		// Stays visible until the first page reply (tag 3) or a search reply hides it.
		mLoadingView.setVisibility(View.VISIBLE);
	}

	private void initListener() {
		mNavBar.OnLeftClick(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				back();
			}
		});
		rbtnFive.setOnCheckedChangeListener(this);
		rbtnTen.setOnCheckedChangeListener(this);
		rbtnTwenty.setOnCheckedChangeListener(this);
		rbtnFifty.setOnCheckedChangeListener(this);
		tvStart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StatisticsUtil.addExamAndPracticeEventCount(
						PracticeSelfConfigActivity.this, "练习设置-点击开始练习");
				// The count is checked before the bank, so with neither chosen only the count
				// message shows. Both values are saved before leaving, whichever way the activity
				// was opened.
				if (selectedCount == 0) {
					shortMessage("请选择每次练习题目数");
				} else if (selectedBank == null) {
					shortMessage("请选择题库");
				} else {
					spManager.setPracticeSelfConfigCount(selectedCount);
					spManager.setPracticeSelfConfigBank(selectedBank);
					if (!isFormSetting) {
						Intent intent = new Intent(
								PracticeSelfConfigActivity.this,
								PracticeSelfActivity.class);
						startActivity(intent);
					} else {
						shortMessage("保存成功");
					}
					finish();
				}
			}
		});
		etSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StatisticsUtil.addExamAndPracticeEventCount(
						PracticeSelfConfigActivity.this, "练习设置-点击搜索题库");
				// Opens the search overlay only when no animation runs and the overlay is not
				// already shown, animating the top panel from its full height down to 0.
				if (!isMoving && llayoutSearch1.getVisibility() != View.VISIBLE) {
					checkAnimation();
					mValueAnimator.setIntValues(maxOffsetTop, 0);
					mValueAnimator.start();
					// Highlights the current choice in the search results as well.
					mAdapter1.setSelectedBank(selectedBank);
				}
			}
		});
		rlayoutSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isMoving && llayoutSearch1.getVisibility() != View.VISIBLE) {
					checkAnimation();
					mValueAnimator.setIntValues(maxOffsetTop, 0);
					mValueAnimator.start();
					mAdapter1.setSelectedBank(selectedBank);
				}
			}
		});
		sLayoutSearch
				.setOnPullListener(new SwipeLayout.OnPullListener() {

					@Override
					public void onRefresh() {
						StatisticsUtil.addExamAndPracticeEventCount(
								PracticeSelfConfigActivity.this, "练习设置-上拉刷新题库");
						refreshBanks();
					}

					@Override
					public void onLoadMore() {
						StatisticsUtil.addExamAndPracticeEventCount(
								PracticeSelfConfigActivity.this, "练习设置-下拉加载更多题库");
						loadMoreBanks();
					}
				});

		// A tap in the main list selects the bank directly; the position indexes listBanks, the
		// list the adapter was last given.
		lvSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectedBank = listBanks.get(position);
				mAdapter.setSelectedBank(selectedBank);
			}
		});
		etSearch1.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Fires on the keyboard's search action or an Enter key event; returning false
				// leaves the event to default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					SoftKeyBoardUtil.closeKeyboard(
							PracticeSelfConfigActivity.this, etSearch1);
					checkToSearch();
				}
				return false;
			}
		});
		tvSearch1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SoftKeyBoardUtil.closeKeyboard(
						PracticeSelfConfigActivity.this, etSearch1);
				checkToSearch();
			}
		});
		lvSearch1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				StatisticsUtil.addExamAndPracticeEventCount(
						PracticeSelfConfigActivity.this, "练习设置-选中题库");
				selectedBank = listBanks1.get(position);
				// The picked result goes to the head of the main list and any later copy with the
				// same id is dropped, then the list scrolls to the top and back() collapses the
				// overlay.
				listBanks.add(0, selectedBank);
				listBanks = removeSelectedBank(listBanks);
				mAdapter.setSelectedBank(selectedBank);
				lvSearch.smoothScrollToPosition(0);
				back();
			}
		});
	}

	private void checkToSearch() {
		// An empty keyword shows a hint and sends no request.
		if (TextUtils.isEmpty(etSearch1.getText())) {
			shortMessage(R.string.hint_input_key_word);
		} else {
			searchBanks(etSearch1.getText().toString());
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only a button turning checked is handled: it sets selectedCount and unchecks each of the
		// other three. Those unchecks call back here with isChecked false and are ignored. Tapping
		// ten, for example, gives selectedCount 10 and unchecks five, twenty and fifty.
		if (isChecked) {
			if (buttonView.getId() != R.id.rbtn_practice_self_config_num_five) {
				rbtnFive.setChecked(false);
			}else {
				selectedCount = 5;
				StatisticsUtil.addExamAndPracticeEventCount(
						PracticeSelfConfigActivity.this, "练习设置-点击5题按钮");
			}
			if (buttonView.getId() != R.id.rbtn_practice_self_config_num_ten) {
				rbtnTen.setChecked(false);
			}else {
				selectedCount = 10;
				StatisticsUtil.addExamAndPracticeEventCount(
						PracticeSelfConfigActivity.this, "练习设置-点击10题按钮");
			}
			if (buttonView.getId() != R.id.rbtn_practice_self_config_num_twenty) {
				rbtnTwenty.setChecked(false);
			}else {
				selectedCount = 20;
				StatisticsUtil.addExamAndPracticeEventCount(
						PracticeSelfConfigActivity.this, "练习设置-点击20题按钮");
			}
			if (buttonView.getId() != R.id.rbtn_practice_self_config_num_fifty) {
				rbtnFifty.setChecked(false);
			}else {
				selectedCount = 50;
				StatisticsUtil.addExamAndPracticeEventCount(
						PracticeSelfConfigActivity.this, "练习设置-点击50题按钮");
			}
		}
	}

	private void initViewData() {
		isFormSetting = getIntent().getBooleanExtra("isFormSetting", false);
		if (isFormSetting) {
			tvStart.setText("保存设置");
		}
		// Any saved count other than the four offered values, 0 included, falls back to five.
		if (selectedCount == 5) {
			rbtnFive.setChecked(true);
		} else if (selectedCount == 10) {
			rbtnTen.setChecked(true);
		} else if (selectedCount == 20) {
			rbtnTwenty.setChecked(true);
		} else if (selectedCount == 50) {
			rbtnFifty.setChecked(true);
		} else {
			rbtnFive.setChecked(true);
		}
		// Both adapters start empty; the tag 3, 4 and 6 replies fill them.
		listBanks = new ArrayList<QuestionBank>();
		mAdapter = new PracticeSelfConfigAdapter(this, listBanks);
		lvSearch.setAdapter(mAdapter);
		listBanks1 = new ArrayList<QuestionBank>();
		mAdapter1 = new PracticeSelfConfigAdapter(this, listBanks1);
		lvSearch1.setAdapter(mAdapter1);
	}

	private void checkAnimation() {
		// Heights are read on the first search tap, after layout, and kept. The list gets the top
		// panel's height added so it fills the space as the panel shrinks: with a 300 high panel
		// and a 900 high list the list is set to 1200 before the panel animates from 300 to 0.
		if (maxOffsetTop == 0) {
			maxOffsetTop = llayoutTop.getHeight();
		}
		if (lvSearchMaxHeight == 0) {
			lvSearchMaxHeight = sLayoutSearch.getHeight() + maxOffsetTop;
		}
		ViewGroup.LayoutParams lp = sLayoutSearch.getLayoutParams();
		lp.height = lvSearchMaxHeight;
		sLayoutSearch.setLayoutParams(lp);
		if (mValueAnimator == null) {
			// Created once and reused; callers set the start and end values before each start, and
			// each run lasts 500 ms.
			mValueAnimator = ValueAnimator.ofInt(0, 0);
			mValueAnimator.setDuration(500);
			mValueAnimator
					.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							// Each frame writes the animated value into the top panel's height,
							// which pushes the list up or down.
							LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) llayoutTop
									.getLayoutParams();
							params.height = (Integer) animation
									.getAnimatedValue();
							llayoutTop.setLayoutParams(params);

						}
					});
			mValueAnimator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					// An end height of 0 means the panel collapsed, so the search overlay and
					// keyboard appear. Otherwise the panel is expanded again and the list returns
					// to its own height, 1200 minus 300 gives 900 in the example above.
					if (((LinearLayout.LayoutParams) llayoutTop.getLayoutParams()).height == 0) {
						llayoutSearch1.setVisibility(View.VISIBLE);
						SoftKeyBoardUtil.openKeyboard(
								PracticeSelfConfigActivity.this, etSearch1);
					} else {
						ViewGroup.LayoutParams lp = sLayoutSearch.getLayoutParams();
						lp.height = lvSearchMaxHeight - maxOffsetTop;
						sLayoutSearch.setLayoutParams(lp);
					}
					isMoving = false;
				}

				@Override
				public void onAnimationStart(Animator animation) {
					super.onAnimationStart(animation);
					isMoving = true;
				}
			});
		}
	}

	/**
	 * During an animation back is ignored. With the overlay shown it is hidden and the panel
	 * animates from 0 back to full height; otherwise normal back handling runs.
	 */
	private void back() {
		if (!isMoving) {
			if (llayoutSearch1.getVisibility() == View.VISIBLE) {
				SoftKeyBoardUtil.closeKeyboard(this, etSearch1);
				llayoutSearch1.setVisibility(View.GONE);
				checkAnimation();
				mValueAnimator.setIntValues(0, maxOffsetTop);
				mValueAnimator.start();
			} else {
				super.onBackPressed();
			}
		}
	}

	private void refreshBanks() {
		// Restarts paging at page 1; the tag 3 reply replaces the whole list.
		pageNum = 1;
		controller.getQuestionBackList(null, pageNum.toString(),
				pageSize.toString(), 3);
	}

	/**
	 * Asks for the current pageNum, which the last successful reply already advanced.
	 */
	private void loadMoreBanks() {
		controller.getQuestionBackList(null, pageNum.toString(),
				pageSize.toString(), 4);
	}

	private void checkBankEnable(String qbId) {
		controller.checkQuestionBackStatus(qbId, 5);
	}

	/**
	 * Asks for page 1 with a page size of Integer.MAX_VALUE so one reply holds every match for the
	 * keyword.
	 */
	private void searchBanks(String key) {
		mLoadingView.setVisibility(View.VISIBLE);
		controller.getQuestionBackList(key, "1",
				String.valueOf(Integer.MAX_VALUE), 6);
	}

	/**
	 * Callers put the selected bank at index 0, so the scan starts at 1 and removes only the first
	 * later bank with the same id. For example ids [5, 7, 5] with bank 5 selected become [5, 7].
	 * The list is changed in place and returned.
	 */
	private List<QuestionBank> removeSelectedBank(List<QuestionBank> banks) {
		if (selectedBank != null && banks != null && banks.size() > 0) {
			int i = 1;
			boolean exist = false;
			for (; i < banks.size(); i++) {
				if (banks.get(i).getId() == selectedBank.getId()) {
					exist = true;
					break;
				}
			}
			if (exist) {
				banks.remove(i);
			}
			return banks;
		} else {
			return banks;
		}
	}

	@Override
	public void onResponseOK(HSResponse response, int Tag) {
		JSONObject json;
		int res;
		switch (Tag) {
		case 3:
			json = (JSONObject) response.getData();
			LogUtils.d(TAG + json);
			try {
				res = json.optInt("res", 0);
				if (res == 1) {
					String items = json.getJSONObject("data")
							.getString("list");
					Type type = new TypeToken<List<QuestionBank>>() {
					}.getType();
					listBanks = new Gson().fromJson(items, type);
					if (listBanks == null) {
						listBanks = new ArrayList<QuestionBank>();
					}
					// The saved bank is put back at the head only when its public flag is 1, which
					// the tag 5 reply sets when the status check passes.
					if (selectedBank != null && selectedBank.getPublicFlag() == 1) {
						listBanks.add(0, selectedBank);
					}
					listBanks = removeSelectedBank(listBanks);
					mAdapter.refreshData(listBanks);
					pageNum++;
				} else {
					shortMessage(R.string.msg_load_failed);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				shortMessage(R.string.msg_load_failed);
			}
			mLoadingView.setVisibility(View.GONE);
			sLayoutSearch.setRefreshing(false);
			break;
		case 4:
			json = (JSONObject) response.getData();
			LogUtils.d(TAG + json);
			try {
				res = json.optInt("res", 0);
				if (res == 1) {
					String items = json.getJSONObject("data")
							.getString("list");
					Type type = new TypeToken<List<QuestionBank>>() {
					}.getType();
					// A load-more page is appended to the current list, then any copy of the
					// selected bank after the head is removed.
					List<QuestionBank> banks = new Gson().fromJson(items, type);
					if (listBanks == null) {
						listBanks = new ArrayList<QuestionBank>();
					}

					if (banks != null && banks.size() > 0) {

						listBanks.addAll(banks);
					}
					listBanks = removeSelectedBank(listBanks);
					mAdapter.refreshData(listBanks);
					pageNum++;
				} else {
					shortMessage(R.string.msg_load_failed);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				shortMessage(R.string.msg_load_failed);
			}
			sLayoutSearch.setLoading(false);
			break;
		case 5:
			json = (JSONObject) response.getData();
			LogUtils.d(TAG + json);
			try {
				res = json.optInt("res", 0);
				if (res == 1) {
					// Status 1 keeps the saved bank and marks it public; any other status drops it
					// with a message. The main list then refreshes in every branch.
					int status = json.getJSONObject("data").getInt(
							"status");
					if (status != 1) {
						shortMessage("/(ㄒoㄒ)/~~没有找到之前选择的题库，请联系管理员~");
						selectedBank = null;
					} else {
						selectedBank.setPublicFlag(status);
					}
					mAdapter.setSelectedBank(selectedBank);
					refreshBanks();
				} else {
					shortMessage(R.string.msg_load_failed);
					refreshBanks();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				shortMessage(R.string.msg_load_failed);
				refreshBanks();
			}
			break;
		case 6:
			json = (JSONObject) response.getData();
			LogUtils.d(TAG + json);
			try {
				res = json.optInt("res", 0);
				if (res == 1) {
					String items = json.getJSONObject("data")
							.getString("list");
					Type type = new TypeToken<List<QuestionBank>>() {
					}.getType();
					// Search results replace the overlay list entirely; an empty result shows a
					// no-result message and clears the overlay.
					listBanks1 = new Gson().fromJson(items, type);
					if (listBanks1 == null) {
						listBanks1 = new ArrayList<QuestionBank>();
					}
					if (listBanks1.size() == 0) {
						shortMessage(R.string.msg_search_no_result);
					}
					mAdapter1.refreshData(listBanks1);
				} else {
					shortMessage(R.string.msg_load_failed);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				shortMessage(R.string.msg_load_failed);
			}
			mLoadingView.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResponseError(HSResponse response, int Tag) {
	}
}
