/*
 * Shows two organization practice rankings, one by correct-answer rate and one by answer count,
 * for a week, month or year period, together with the current user's own place in each. `index`
 * picks the visible ranking (0 = rate, 1 = count) and `rankType` picks the period. `refreshData`
 * sends requests through `PracticeController`, and `onResponseOK` sorts the replies by tag: 3 for
 * the user's own figures, 4 for the rate list and 5 for the count list. Replies fill the cached
 * user lists and `rankingInfoModelList`, which both the pop-tab header and the collapsed "suspend"
 * bar display. `onCreateView` must run `initView` before `initData` and `initListener`, because
 * both use the views it looks up.
 */
package com.common.korenpine.fragment.practice;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.activity.practice.PracticeSelfActivity;
import com.common.korenpine.activity.practice.PracticeSelfConfigActivity;
import com.common.korenpine.adapter.PracticePKAdapter;
import com.common.korenpine.adapter.PracticeRankInfoAdapter;
import com.common.korenpine.business.PracticeController;
import com.common.korenpine.common.BaseActivity;
import com.common.korenpine.fragment.BaseFragment;
import com.common.korenpine.http.HSRequest;
import com.common.korenpine.http.HSResponse;
import com.common.korenpine.model.PKUser;
import com.common.korenpine.model.PracticeRankingInfoModel;
import com.common.korenpine.util.DensityUtil;
import com.common.korenpine.util.statistics.StatisticsUtil;
import com.common.korenpine.view.PopTabView;
import com.common.korenpine.view.pulltozoom.PullToZoomView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the response listener of its own `PracticeController`, so every ranking reply
 * comes back through `onResponseOK`.
 */
public class PracticePKFragment2 extends BaseFragment implements HSRequest.OnResponseListener,
        AdapterView.OnItemClickListener {
	private final String TAG = PracticePKFragment2.class.getSimpleName();

	private SwipeRefreshLayout swipeRefreshLayout;

	private View mSuspendView;
	private ListView listView;
	private PullToZoomView mPTZView;
	private View mHeaderView;
	private RelativeLayout rlayoutHeaderContent;
	private TextView tvSuspendRateRanking;
	private TextView tvSuspendNumRanking;
	private TextView tvSuspendRate;
	private TextView tvSuspendRateUnit;
	private TextView tvSuspendNum;
	private TextView tvSuspendNumUnit;
	private TextView tvHeaderLabel;
	private LinearLayout llayoutHeaderPractice;
	private TextView practiceWeekTextView;
	private TextView practiceMonthTextView;
	private TextView practiceYearTextView;
	private TextView practiceDate;
	private LinearLayout practiceDateContainer;

	private PopTabView ptvHeader;
	private RelativeLayout rlayoutSuspendRate;
	private RelativeLayout rlayoutSuspendNum;
	private TextView tvSuspendStart;
	private TextView tvHeaderStart;
	private LinearLayout llayoutHeaderSetting;

	/**
	 * `refreshData` compares `rankType` with the literals 0, 1 and 2, which match these constants;
	 * any other value sends no request.
	 */
	public static final int RANK_WEEK = 0;
	public static final int RANK_MONTH = 1;
	public static final int RANK_YEAR = 2;
	private int rankType = RANK_MONTH;

	/**
	 * The next five fields are set only from a successful tag 3 reply and are used to build the
	 * two header models.
	 */
	private int totalCountRanking;
	private int rightRateRanking;
	private int firstTotalCount;
	private int totalNum;
	private int rightNum;

	List<PracticeRankingInfoModel> rankingInfoModelList;
	PracticeRankInfoAdapter rankInfoAdapter;
	PracticePKAdapter adapter;

	PracticeController practiceController;

	/**
	 * `userListRate` feeds tab 0 and `userListNum` feeds tab 1. Each list is filled in place and
	 * never replaced, so the adapter can hold either instance.
	 */
	private List<PKUser> userListRate;
	private List<PKUser> userListNum;

	/**
	 * Shared selection between the suspend bar, the `PopTabView` header and the list adapter: 0
	 * means the rate ranking and 1 means the count ranking.
	 */
	private int index = 0;

	private boolean isNeedToScroll = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated without a parent; the views found below are then wired in a fixed
		// order: look up views, seed data, attach listeners.
		View view = inflater.inflate(R.layout.fragment_practice_pk2, null);
		initView(view);
		initData();
		initListener();
		return view;
	}

	private void initView(View view) {
		mPTZView = (PullToZoomView) view.findViewById(R.id.ptzv_practice_pk2);
		listView = (ListView) view.findViewById(R.id.lv_practice_pk2);

		initHeaderView(view);
		initSuspedView(view);

		// `onPullZoomEnd` compares the final header height with this 100dp minimum to decide
		// whether the header counts as collapsed.
		mPTZView.setMinHeight(DensityUtil.dip2px(getActivity(), 100));

		swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
		swipeRefreshLayout
				.setColorSchemeResources(R.color.nav_bg,
						R.color.green,
						R.color.yellow,
						R.color.red);
	}

	/**
	 * Finds the compact bar that stands in for the header while it is collapsed. The bar starts
	 * hidden, and the pull-zoom callbacks show or hide it.
	 */
	private void initSuspedView(View view) {
		mSuspendView = view
				.findViewById(R.id.layout_practice_pk2_suspend_header);
		rlayoutSuspendRate = (RelativeLayout) view
				.findViewById(R.id.rlayout_practice_pk2_suspend_header_rate);
		tvSuspendRate = (TextView) view
				.findViewById(R.id.tv_practice_pk2_suspend_header_rate);
		tvSuspendRateUnit = (TextView) view
				.findViewById(R.id.tv_practice_pk2_suspend_header_rate_unit);
		tvSuspendRateRanking = (TextView) view
				.findViewById(R.id.tv_practice_pk2_suspend_header_rate_ranking);
		rlayoutSuspendNum = (RelativeLayout) view
				.findViewById(R.id.rlayout_practice_pk2_suspend_header_num);
		tvSuspendNum = (TextView) view
				.findViewById(R.id.tv_practice_pk2_suspend_header_num);
		tvSuspendNumUnit = (TextView) view
				.findViewById(R.id.tv_practice_pk2_suspend_header_num_unit);
		tvSuspendNumRanking = (TextView) view
				.findViewById(R.id.tv_practice_pk2_suspend_header_num_ranking);
		tvSuspendStart = (TextView) view
				.findViewById(R.id.tv_practice_pk2_suspend_header_practice_start);
		mSuspendView.setVisibility(View.GONE);
	}

	private void initHeaderView(View view) {
		mHeaderView = view.findViewById(R.id.layout_practice_pk2_list_header);
		rlayoutHeaderContent = (RelativeLayout) mHeaderView
				.findViewById(R.id.rlayout_practice_pk2_list_header_content);
		ptvHeader = (PopTabView) mHeaderView
				.findViewById(R.id.ptv_practice_pk2_list_header);

		practiceDate = (TextView) mHeaderView.findViewById(R.id.practiceDate);

		llayoutHeaderPractice = (LinearLayout) mHeaderView
				.findViewById(R.id.llayout_practice_pk2_list_header_practice);
		tvHeaderStart = (TextView) mHeaderView
				.findViewById(R.id.tv_practice_pk2_list_header_practice_start);
		llayoutHeaderSetting = (LinearLayout) mHeaderView
				.findViewById(R.id.llayout_practice_pk2_list_header_practice_setting);
		tvHeaderLabel = (TextView) mHeaderView
				.findViewById(R.id.tv_practice_pk2_list_header_label);
		practiceWeekTextView = (TextView) mHeaderView
				.findViewById(R.id.textWeek);
		practiceMonthTextView = (TextView) mHeaderView
				.findViewById(R.id.textMonth);
		practiceYearTextView = (TextView) mHeaderView
				.findViewById(R.id.textYear);
		practiceDateContainer = (LinearLayout) mHeaderView
				.findViewById(R.id.dateContainer);
	}

	private void initData() {

		// The controller gets this fragment as its listener, which routes every reply to
		// `onResponseOK`.
		practiceController = new PracticeController(application, this);

		userListRate = new ArrayList<PKUser>();
		userListNum = new ArrayList<PKUser>();

		// The adapter starts bound to `userListRate`, matching the default `index` of 0.
		adapter = new PracticePKAdapter(getActivity(), userListRate);

		listView.setAdapter(adapter);

		// Seeds one rate model (type 2) and one count model (type 1), both ranked 0, so the header
		// and suspend bar have entries before the tag 3 reply arrives. The count model's total is
		// 0, so the bar shows "---" for it.
		rankingInfoModelList = new ArrayList<PracticeRankingInfoModel>();
		PracticeRankingInfoModel model = new PracticeRankingInfoModel();
		model.setRanking(0);
		model.setType(2);
		model.setRightRate(0);
		rankingInfoModelList.add(model);
		PracticeRankingInfoModel model1 = new PracticeRankingInfoModel();
		model1.setRanking(0);
		model1.setType(1);
		model1.setTotalNumber(0);
		rankingInfoModelList.add(model1);

		// 主题颜色属性
		int[] textSizeAttr = new int[] { R.attr.hsThemeColor,
				R.attr.hsThemeColor2 };
		// Reads two colors from the theme's custom attributes for the header adapter, then
		// recycles the `TypedArray` because it must not be used again.
		TypedArray a = getActivity().getTheme().obtainStyledAttributes(
				textSizeAttr);
		int hsThemeColor = a.getColor(0, R.color.nav_bg);
		int hsThemeColor2 = a.getColor(1, R.color.nav_bg);
		a.recycle();

		rankInfoAdapter = new PracticeRankInfoAdapter(application,
				hsThemeColor2, hsThemeColor, rankingInfoModelList);

		ptvHeader.setmAdapter(rankInfoAdapter);
		ptvHeader.notifyDataSetChanged();

		// Fills the suspend bar from the placeholders and highlights the default tab, then
		// requests the monthly data with the cache off.
		refreshSuspendViewDatas(rankingInfoModelList);
		refreshSuspendViewStatus(index);

		refreshData(rankType, index, false);
	}

	private void initListener() {
		listView.setOnItemClickListener(this);

		swipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Every user action also logs a named count event with `StatisticsUtil`.
						// The Chinese strings are those event labels.
						StatisticsUtil.addExamAndPracticeEventCount(
								getActivity(),
								"练习PK-下拉刷新");
						refreshSuspendViewStatus(index);
						refreshData(rankType, index, false);
					}
				});

		// `setOnClickListener` marks the view clickable even with a null listener, so taps on the
		// bar are consumed instead of reaching the list beneath it.
		mSuspendView.setOnClickListener(null);

		rlayoutSuspendRate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatisticsUtil.addExamAndPracticeEventCount(
						getActivity(),
						"练习PK-切换到折叠的正确率排行");
				// Switching from the bar also moves the header tab. `refreshData` is called with
				// the cache on, so a non-empty cached list is shown without a new request.
				index = 0;
				refreshSuspendViewStatus(index);
				ptvHeader.setSelectedIndex(index);
				refreshData(rankType, index, true);
			}
		});

		rlayoutSuspendNum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatisticsUtil.addExamAndPracticeEventCount(
						getActivity(),
						"练习PK-切换到折叠的答题量排行");
				index = 1;
				refreshSuspendViewStatus(index);
				ptvHeader.setSelectedIndex(index);
				refreshData(rankType, index, true);
			}
		});

		tvSuspendStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatisticsUtil.addExamAndPracticeEventCount(
						getActivity(),
						"练习PK-点击折叠的开练按钮");
				Intent it = new Intent();
				it.setClass(getActivity(), PracticeSelfActivity.class);
				startActivity(it);
			}
		});

		mPTZView.setOnPullZoomListener(new PullToZoomView.OnPullZoomListener() {
			@Override
			public void onPullZooming(int currenHeaderHeight) {
				if (practiceDateContainer.getVisibility() == View.VISIBLE) {
					hideDateSelector();
				}
				mSuspendView.setVisibility(View.VISIBLE);
				// `franch` is the header's position between its anchor and maximum heights. With
				// anchor 200, max 600 and height 400 it is 0.5. Below the anchor it turns
				// negative, for example -0.25 at height 100.
				float franch = (float) (currenHeaderHeight - mPTZView
						.getAnchorHeight())
						/ (mPTZView.getMaxHeight() - mPTZView
								.getAnchorHeight());
				ptvHeader.setAlpha(franch);
				llayoutHeaderPractice.setAlpha(franch);

				franch = (float) (currenHeaderHeight - mPTZView
						.getAnchorHeight())
						/ (mPTZView.getMaxHeight() - mPTZView
								.getAnchorHeight());
				// The negated value fades the suspend bar in as the header shrinks below its
				// anchor. At height 100 in the example above, the bar's alpha is 0.25 while the
				// header's is negative.
				mSuspendView.setAlpha(-franch);
			}

			@Override
			public void onPullZoomEnd(int currenHeaderHeight) {
				// A header at or below its minimum height counts as collapsed, and the suspend bar
				// stays visible. Any larger height hides the bar again.
				if (currenHeaderHeight <= mPTZView.getMinHeight()) {
					StatisticsUtil.addExamAndPracticeEventCount(
							getActivity(),
							"练习PK-上推折叠排名列表");
					mSuspendView.setVisibility(View.VISIBLE);
				} else {
					StatisticsUtil.addExamAndPracticeEventCount(
							getActivity(),
							"练习PK-下拉展开排名列表");
					mSuspendView.setVisibility(View.GONE);
				}
			}
		});

		ptvHeader.setOnPopSwitchListener(new PopTabView.OnPopSwitchListener() {
			@Override
			public void onPopSwitch(int position) {
				// The header tab position becomes the new `index`. Any non-zero position is logged
				// as the count ranking.
				index = position;
				if (index == 0) {
					StatisticsUtil.addExamAndPracticeEventCount(
							getActivity(),
							"练习PK-切换到正确率排行");
				} else {
					StatisticsUtil.addExamAndPracticeEventCount(
							getActivity(),
							"练习PK-切换到答题量排行");
				}
				refreshSuspendViewStatus(index);
				// Uses the cache, like the suspend-bar switches, then closes the date selector if
				// it is open.
				refreshData(rankType, index, true);

				if (practiceDateContainer.getVisibility() == View.VISIBLE) {
					hideDateSelector();
				}
			}

			@Override
			public void onPopSelectedAgain(int position) {
				if (practiceDateContainer.getVisibility() == View.VISIBLE) {
					hideDateSelector();
				}
			}

			@Override
			public void onAnimationUpdate(View narrowView, View enlargeView,
					float franch) {

			}
		});

		// Opens the same practice screen as the suspend bar's start button.
		tvHeaderStart.setOnClickListener(new View.OnClickListener() {
														@Override
														public void onClick(View v) {
															Intent it = new Intent();
															it.setClass(getActivity(),
																		PracticeSelfActivity.class);
															startActivity(it);
															StatisticsUtil
																	.addExamAndPracticeEventCount(
																			getActivity(),
																			"练习PK-点击开练按钮");
														}
													}
		);

		llayoutHeaderSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it2 = new Intent();
				it2.setClass(getActivity(), PracticeSelfConfigActivity.class);
				startActivity(it2);
				StatisticsUtil.addExamAndPracticeEventCount(
						getActivity(),
						"练习PK-点击设置按钮");
			}
		});

		// The selector's visibility is the only toggle state: visible closes it, and invisible (or
		// gone) opens it.
		practiceDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (practiceDateContainer.getVisibility() == View.VISIBLE) {
					hideDateSelector();
				} else {
					showDateSelector();
				}
			}

		});

		practiceWeekTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each period button sets the header text, changes `rankType` and reloads with the
				// cache off, because the cached lists belong to the previous period. It then
				// closes the selector.
				practiceDate.setText("周");
				tvHeaderLabel.setText("本周排行榜");
				rankType = RANK_WEEK;
				isNeedToScroll = true;
				refreshData(rankType, index, false);
				hideDateSelector();
				StatisticsUtil.addExamAndPracticeEventCount(
						getActivity(),
						"练习PK-选择周排行按钮");
			}
		});

		practiceMonthTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				practiceDate.setText("月");
				tvHeaderLabel.setText("本月排行榜");
				rankType = RANK_MONTH;
				isNeedToScroll = true;
				refreshData(rankType, index, false);
				hideDateSelector();
				StatisticsUtil.addExamAndPracticeEventCount(
						getActivity(),
						"练习PK-选择月排行按钮");
			}

		});

		practiceYearTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				practiceDate.setText("年");
				tvHeaderLabel.setText("年度排行榜");
				rankType = RANK_YEAR;
				isNeedToScroll = true;
				refreshData(rankType, index, false);
				hideDateSelector();
				StatisticsUtil.addExamAndPracticeEventCount(
						getActivity(),
						"练习PK-选择年排行按钮");
			}

		});

	}

	/**
	 * Visibility is set before the slide animation starts, so the visibility checks in the other
	 * handlers see the new state at once.
	 */
	private void showDateSelector() {
		Animation slideInAnimation = AnimationUtils.loadAnimation(
				getActivity(), R.anim.show_date_from_top);
		practiceDateContainer.setVisibility(View.VISIBLE);
		practiceDateContainer.clearAnimation();
		practiceDateContainer.startAnimation(slideInAnimation);
	}

	/**
	 * Hiding uses `INVISIBLE`, not `GONE`, so the selector keeps its layout space while the hide
	 * animation plays.
	 */
	private void hideDateSelector() {
		Animation slideInAnimation = AnimationUtils.loadAnimation(
				getActivity(), R.anim.hide_date_from_top);
		practiceDateContainer.setVisibility(View.INVISIBLE);
		practiceDateContainer.clearAnimation();
		practiceDateContainer.startAnimation(slideInAnimation);
	}

	/**
	 * 刷新数据
	 */
	private void refreshData(int rankType, int index, boolean userCache) {
		// For each list, a request is sent when the cache is off or that list is empty. Otherwise
		// the cached list is rebound, but only if it belongs to the visible tab. The count list
		// goes out as tag 5 sorted by "totalNum"; the rate list goes out as tag 4 sorted by
		// "rightRate".
		if (!userCache || userListNum.size() == 0) {
			if (rankType == 0) {
				practiceController.getOrgThisWeekRankingList(
						"totalNum",
						1,
						10,
						5);
			} else if (rankType == 1) {
				practiceController.getOrgThisMonthRankingList("totalNum", 1,
															  10, 5
				);
			} else if (rankType == 2) {
				practiceController.getOrgThisYearRankingList("totalNum", 1, 10,
															 5
				);
			}
		} else {
			// Example: with the cache on, `index` 1, ten cached count entries and an empty rate
			// list, the count list is shown from the cache. The rate list is refetched, and its
			// tag 4 reply fills `userListRate` without touching the visible list.
			if (index == 1) {
				adapter.setRankType(index);
				adapter.refreshData(listView, userListNum);
			}
		}

		if (!userCache || userListRate.size() == 0) {
			if (rankType == 0) {
				practiceController.getOrgThisWeekRankingList("rightRate", 1, 10,
															 4
				);
			} else if (rankType == 1) {
				practiceController.getOrgThisMonthRankingList("rightRate", 1,
															  10, 4
				);
			} else if (rankType == 2) {
				practiceController.getOrgThisYearRankingList("rightRate", 1, 10,
															 4
				);
			}
		} else {
			if (index == 0) {
				adapter.setRankType(index);
				adapter.refreshData(listView, userListRate);
			}
		}

		// The user's own figures (tag 3) are fetched only when the cache is off, so tab switches
		// keep the header numbers already shown.
		if (!userCache) {
			if (rankType == 0) {
				practiceController.getUserWeekRankingInfo(3);
			} else if (rankType == 1) {
				practiceController.getUserMonthRankingInfo(3);
			} else if (rankType == 2) {
				practiceController.getUserYearRankingInfo(3);
			}
		}
	}

	/**
	 * The selected metric is drawn white and the other `whiteT`. A `pos` other than 0 or 1 leaves
	 * the colors unchanged.
	 */
	private void refreshSuspendViewStatus(int pos) {
		if (pos == 0) {
			tvSuspendRate.setTextColor(getResources().getColor(R.color.white));
			tvSuspendRateUnit.setTextColor(getResources().getColor(
					R.color.white));
			tvSuspendNum
					.setTextColor(getResources().getColor(R.color.whiteT));
			tvSuspendNumUnit.setTextColor(getResources().getColor(
					R.color.whiteT));
		} else if (pos == 1) {
			tvSuspendRate.setTextColor(getResources().getColor(R.color.whiteT));
			tvSuspendRateUnit.setTextColor(getResources().getColor(
					R.color.whiteT));
			tvSuspendNum.setTextColor(getResources().getColor(R.color.white));
			tvSuspendNumUnit.setTextColor(getResources().getColor(R.color.white));
		}
	}

	/**
	 * A type 1 model fills the count fields; every other type fills the rate fields. A total of 0
	 * or less shows "---" and an empty rank. Otherwise the rank is wrapped as "第N名", so ranking 3
	 * gives "第3名".
	 */
	private void refreshSuspendViewDatas(List<PracticeRankingInfoModel> datas) {
		for (PracticeRankingInfoModel model : datas) {
			if (model.getType() == 1) {
				if (model.getTotalNumber() > 0) {
					tvSuspendNum
							.setText(String.valueOf(model.getTotalNumber()));
					tvSuspendNumRanking.setText("第" + model.getRanking() + "名");
				} else {
					tvSuspendNum.setText("---");
					tvSuspendNumRanking.setText("");
				}
			} else {
				if (model.getTotalNumber() > 0) {
					tvSuspendRate.setText(String.valueOf(model.getRightRate()));
					tvSuspendRateRanking.setText("第" + model.getRanking()
							+ "名");
				} else {
					tvSuspendRate.setText("---");
					tvSuspendRateRanking.setText("");
				}
			}
		}
	}

	/**
	 * Host title-bar hooks from `BaseFragment`: no button handling, no button resources, nothing
	 * hidden, and the title is taken from `practice5_pk`.
	 */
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
		return R.string.practice5_pk;
	}

	@Override
	public boolean isNeedRemove() {
		return false;
	}

	public void onSelected() {

	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume reloads all three requests with the cache off and re-applies the tab
		// highlight.
		refreshSuspendViewStatus(index);
		refreshData(rankType, index, false);
	}

	@Override
	public void onResponseOK(HSResponse response, int Tag) {
		// The pull-to-refresh spinner is stopped for every successful reply, whatever its tag.
		swipeRefreshLayout.setRefreshing(false);
		switch (Tag) {
			// Tag 3 carries the user's own rank and counts for the selected period. A `res` other
			// than 1, or a missing field, shows the load-failed message.
			case 3:
				JSONObject json = (JSONObject) response.getData();
				try {
					int res = json.optInt("res", 0);
					if (res == 1) {
						totalCountRanking = json.getJSONObject("data").getInt(
								"ranking4TotalNum");
						rightRateRanking = json.getJSONObject("data").getInt(
								"ranking4RightRate");
						firstTotalCount = json.getJSONObject("data").getInt(
								"firstTotalCount");
						rightNum = json.getJSONObject("data").getInt(
								"rightCount");
						totalNum = json.getJSONObject("data").getInt(
								"totalCount");

						// The same list instance held by the header adapter is cleared and
						// rebuilt, which is why `notifyDataSetChanged` below is enough to redraw
						// it. The rate model goes first and the count model second, as in
						// `initData`.
						rankingInfoModelList.clear();
						PracticeRankingInfoModel model = new PracticeRankingInfoModel();
						model.setRanking(rightRateRanking);
						model.setType(2);
						if (totalNum == 0) {
							model.setRightRate(0);
						} else {
							// The rate is a rounded percentage: 7 correct out of 9 gives 77.78 +
							// 0.5, which truncates to 78. A zero total skips the division and uses
							// 0.
							model.setRightRate((int) (rightNum * 100.0f / totalNum + 0.5f));
						}
						model.setTotalNumber(totalNum);
						rankingInfoModelList.add(model);
						model = new PracticeRankingInfoModel();
						model.setRanking(totalCountRanking);
						if (totalNum == 0) {
							model.setRightRate(0);
						} else {
							// The count model stores the user's total as a rounded percentage of
							// `firstTotalCount`: 45 of 60 gives 75 + 0.5, which truncates to 75.
							model.setNumberRate((int) (totalNum * 100.0f / firstTotalCount + 0.5f));
						}
						model.setType(1);
						model.setTotalNumber(totalNum);

						rankingInfoModelList.add(model);

						ptvHeader.notifyDataSetChanged();

						refreshSuspendViewDatas(rankingInfoModelList);
					} else {
						shortMessage(R.string.msg_load_failed);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					shortMessage(R.string.msg_load_failed);
				}
				break;
			// Tag 4 is the rate ranking. The JSON "list" string is parsed with Gson into `PKUser`
			// objects.
			case 4:
				json = (JSONObject) response.getData();
				try {
					int res = json.optInt("res", 0);
					if (res == 1) {
						String items = json.getJSONObject("data").getString(
								"list");

						// The anonymous `TypeToken` subclass keeps the generic `List<PKUser>`
						// type, which Gson needs to build typed elements.
						Type type = new TypeToken<List<PKUser>>() {
						}.getType();
						List<PKUser> list = new Gson().fromJson(items, type);

						// The list is cleared and refilled in place, so an adapter already bound
						// to it stays valid. A null or empty result leaves the cache empty, which
						// makes the next cached refresh request it again.
						userListRate.clear();
						if (list != null && list.size() > 0) {
							userListRate.addAll(list);
						}
						// The rank type is updated for every reply, but the list is rebound only
						// when the rate tab is visible.
						adapter.setRankType(index);
						if (index == 0) {
							adapter.refreshData(listView, userListRate);
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Tag 5 works like tag 4 but fills `userListNum` and rebinds only while the count tab
			// (`index` 1) is visible.
			case 5:
				json = (JSONObject) response.getData();
				try {
					int res = json.optInt("res", 0);
					if (res == 1) {
						String items = json.getJSONObject("data").getString(
								"list");

						Type type = new TypeToken<List<PKUser>>() {
						}.getType();
						List<PKUser> list = new Gson().fromJson(items, type);

						userListNum.clear();
						if (list != null && list.size() > 0) {
							userListNum.addAll(list);
						}
						adapter.setRankType(index);
						if (index == 1) {
							adapter.refreshData(listView, userListNum);
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
		}
	}

	private void sortRanking(List<PKUser> list, List<PKUser> tempList) {
	}

	@Override
	public void onResponseError(HSResponse response, int Tag) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

}
