/*
 * Shows the organisation's practice leaderboards in two lists: one ranked by correct rate and one
 * ranked by number of questions answered. Above them sits a swipeable header of two cards that
 * hold the user's own rank in each. refreshData sends up to three requests through
 * PracticeController, each tagged with a number, and onResponseOK routes the reply by that tag: 3
 * fills the header cards, 4 fills userListRate and 5 fills userListNum. The fields index (shown
 * list) and rankType (period) are read by every refresh and every reply, so listeners set them
 * before calling refreshData. A draggable start button opens self practice, and its dropped
 * position is saved and restored.
 */
package com.common.korenpine.fragment.practice;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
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
import com.common.korenpine.manager.SharedPreferencesForPractice;
import com.common.korenpine.model.PKUser;
import com.common.korenpine.model.PracticeRankingInfoModel;
import com.common.korenpine.util.statistics.StatisticsUtil;
import com.common.korenpine.view.FloatButton;
import com.common.korenpine.view.PopTabView;
import com.common.korenpine.view.swipe.SwipeLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the response listener of its PracticeController, so every ranking request it sends
 * returns through onResponseOK with the tag it was sent with.
 */
public class PracticePK3Fragment extends BaseFragment implements HSRequest.OnResponseListener, AdapterView.OnItemClickListener {
    private final String TAG = PracticePK3Fragment.class.getSimpleName();
    private SwipeLayout mSwipeLayout;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private View mHeaderView;

    private FloatButton btnStart;
    private ImageView ivSetting;
    private TextView tvNum;

    private RadioGroup mRadioGroup;

    private ListView listView;
    private PopTabView ptvHeader;
    PracticeController practiceController;
    PracticeRankInfoAdapter rankInfoAdapter;
    List<PracticeRankingInfoModel> rankingInfoModelList;//排行榜信息头部
    PracticePKAdapter adapter;
    /**
     * Cached rows for the correct-rate list (filled by tag 4) and, below, the answer-count list
     * (tag 5); a tab switch shows a non-empty cache instead of fetching again.
     */
    private List<PKUser> userListRate;
    private List<PKUser> userListNum;

    private int index = 0;//排行方式,0正确率排行，1答题量排行
    public static final int RANK_WEEK = 0;//周排行
    public static final int RANK_MONTH = 1;//月排行
    public static final int RANK_YEAR = 2;//年排行
    private int rankType = RANK_MONTH;//排行类型，周,月，年
    /**
     * 自己的正确率排名
     */
    private int rightRateRanking;
    /**
     * 自己的做题量排名
     */
    private int totalCountRanking;
    /**
     * 总的做题量
     */
    private int totalNum;
    /**
     * 做对的题的数量
     */
    private int rightNum;
    /**
     * 计算答题量比例时的基数
     */
    private int firstTotalCount;
    private boolean isNeedToScroll = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view =inflater.inflate(R.layout.fragment_practice_pk3, null);
        // initView must run before initData, which uses listView and ptvHeader, and initData
        // already sends the first refresh.
        initView(view);
        initData();
        initListener();
        return view;
    }

    private void initView(View view) {
        mSwipeLayout = (SwipeLayout) view.findViewById(R.id.slayout_practice_pk3);
        mSwipeLayout
                .setColorSchemeResources(R.color.nav_bg, R.color.green, R.color.yellow, R.color.red);
        listView = (ListView) view.findViewById(R.id.lv_practice_pk3);
        btnStart= (FloatButton) view.findViewById(R.id.fbtn_practice_pk3_start);
        //初始化头部
        initHeaderView(view);
    }

    /**
     * 初始化头部
     */
    private void initHeaderView(View view) {
        // The header is looked up in the fragment's own layout, not added to the ListView, and has
        // its own SwipeRefreshLayout, so a pull on either region triggers the same refresh.
        mHeaderView = view.findViewById(R.id.layout_practice_pk3_list_header);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srlayout_practice_pk3_list_header);
        mSwipeRefreshLayout
                .setColorSchemeResources(R.color.nav_bg, R.color.green, R.color.yellow, R.color.red);
        ivSetting= (ImageView) mHeaderView.findViewById(R.id.iv_practice_pk3_list_header_setting);
        ptvHeader= (PopTabView) mHeaderView.findViewById(R.id.ptv_practice_pk3_list_header);
        mRadioGroup = (RadioGroup) mHeaderView.findViewById(R.id.rg_practice_pk3_list_header_label);
        tvNum= (TextView) mHeaderView.findViewById(R.id.tv_practice_pk3_list_header_label_num);
    }

    private void initData() {
        practiceController=new PracticeController(application,this);
        userListRate = new ArrayList<PKUser>();
        userListNum = new ArrayList<PKUser>();
        adapter = new PracticePKAdapter(getActivity(), userListRate);
        listView.setAdapter(adapter);
        rankingInfoModelList = new ArrayList<PracticeRankingInfoModel>();
        //添加排行榜头部的默认信息
        PracticeRankingInfoModel blankInfo = new PracticeRankingInfoModel();
        blankInfo.setRanking(0);
        blankInfo.setType(2);
        blankInfo.setRightRate(0);
        rankingInfoModelList.add(blankInfo);

        //已做题目
        blankInfo = new PracticeRankingInfoModel();
        blankInfo.setRanking(0);
        blankInfo.setType(1);
        blankInfo.setTotalNumber(0);
        rankingInfoModelList.add(blankInfo);

        // Reads the two theme colour attributes used by the header cards; the TypedArray is
        // recycled right after use, as the API requires.
        TypedArray array = getActivity().getTheme()
                .obtainStyledAttributes(
                        new int[]{R.attr.hsThemeColor, R.attr.hsThemeColor2});
        int hsThemeColor = array.getColor(0, R.color.nav_bg);
        int colorAccent = array.getColor(1, R.color.nav_bg);
        array.recycle();
        rankInfoAdapter = new PracticeRankInfoAdapter(application, colorAccent, hsThemeColor, rankingInfoModelList);
        ptvHeader.setmAdapter(rankInfoAdapter);
        ptvHeader.notifyDataSetChanged();

        // First load keeps the default period and list with isSwitch false, so all three requests
        // are sent.
        refreshData(rankType, index, false);
    }

    /**
     * Called after each successful reply. Makes the start button visible and moves it to the point
     * stored by the last drag; a stored point with a negative coordinate leaves the button where
     * the layout put it.
     */
    private void resetStartPosition() {
        btnStart.setVisibility(View.VISIBLE);
        Point startPoint = SharedPreferencesForPractice.getInstance(application).
                getPracticePKStartPoint();
        if (startPoint.x >= 0 && startPoint.y >= 0) {
            btnStart.setXY(startPoint.x, startPoint.y);
        }
    }

    private void initListener() {
        listView.setOnItemClickListener(this);

        //下拉刷新
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                StatisticsUtil.addExamAndPracticeEventCount(getActivity(), "练习PK-下拉刷新");
                // A pull keeps the current period and list and re-sends all three requests; both
                // spinners are stopped in onResponseOK.
                refreshData(rankType, index, false);
            }
        });
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                StatisticsUtil.addExamAndPracticeEventCount(getActivity(), "练习PK-下拉刷新");
                refreshData(rankType, index, false);
            }
        });
        ptvHeader.setOnPopSwitchListener(new PopTabView.OnPopSwitchListener() {
            @Override
            public void onPopSwitch(int position) {
                // index must be set before refreshData, because the tag 4 and 5 handlers read this
                // field to decide which list to show.
                index = position;
                if(index==0){
                    StatisticsUtil.addExamAndPracticeEventCount(getActivity(), "练习PK-切换到正确率排行");
                }else {
                    StatisticsUtil.addExamAndPracticeEventCount(getActivity(), "练习PK-切换到答题量排行");
                }

                // isSwitch true lets refreshData show an already loaded list without a request,
                // and it skips the header request, since the user's own ranks do not depend on the
                // shown tab.
                refreshData(rankType, index, true);
            }

            @Override
            public void onPopSelectedAgain(int position) {

            }

            @Override
            public void onAnimationUpdate(View narrowView, View enlargeView, float franch) {

            }
        });
        btnStart.setFloatButtonListener(new FloatButton.FloatButtonListener() {
            // End of a drag: the long press had turned off the parent ViewPager's paging so the
            // drag was not taken as a page swipe. This turns paging back on and stores the drop
            // point for resetStartPosition. The casts require the parent fragment to be a
            // Practice5Fragment.
            @Override
            public void onMoveOver(float x, float y) {
                //自定义按钮 结束拖动
                ((Practice5Fragment) getParentFragment()).mViewPager.setCanScroll(true);
                SharedPreferencesForPractice.getInstance(application).
                        setPracticePKStartPoint((int)x, (int)y);
            }

            @Override
            public void onLongClickListener(View v) {
                //自定义按钮 长按
                ((Practice5Fragment) getParentFragment()).mViewPager.setCanScroll(false);
                // Limits dragging to the bottom edge of this fragment's view.
                btnStart.setMaxY(getView().getBottom());
            }

            @Override
            public void onClickListener(View v) {
                StatisticsUtil.addExamAndPracticeEventCount(getActivity(), "练习PK-点击开练按钮");
                Intent it = new Intent();
                it.setClass(getActivity(), PracticeSelfActivity.class);
                startActivity(it);
            }
        });
        ivSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent();
                it.setClass(getActivity(), PracticeSelfConfigActivity.class);
                startActivity(it);
                StatisticsUtil.addExamAndPracticeEventCount(getActivity(), "练习PK-点击设置按钮");
            }
        });
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the month and year buttons are handled. Each sets the period and re-sends
                // all three requests, so both lists and the header cards follow the new period.
                switch (checkedId){
                    case R.id.rbtn_practice_pk3_list_header_label_month:
                        rankType = RANK_MONTH;
                        isNeedToScroll = true;
                        refreshData(rankType, index, false);
                        StatisticsUtil.addExamAndPracticeEventCount(getActivity(), "练习PK-选择月排行按钮");
                        break;
                    case R.id.rbtn_practice_pk3_list_header_label_year:
                        rankType = RANK_YEAR;
                        isNeedToScroll = true;
                        refreshData(rankType, index, false);
                        StatisticsUtil.addExamAndPracticeEventCount(getActivity(), "练习PK-选择年排行按钮");
                        break;
                    
                }
            }
        });
    }

    /**
     * Does nothing unless the user is logged in. For each list, a tab switch with that list
     * already cached shows it at once, but only if it is the newly selected list; an empty cache,
     * or any call with isSwitch false, requests that list for the period. Answer count uses tag 5
     * and correct rate uses tag 4. The tag 3 request for the user's own ranks is sent only when
     * not switching. Example: switching to index 1 with both caches filled shows userListNum and
     * sends no request at all.
     */
    private void refreshData(int rankType,int index,boolean isSwitch) {
        if(application.isLoged()){
            if (isSwitch && userListNum.size() != 0){
                if(index==1){
                    adapter.setRankType(index);
                    adapter.refreshData(listView,userListNum);
                }
            } else {
                if(rankType == RANK_WEEK){
                    practiceController.getOrgThisWeekRankingList("totalNum",1,10,5);
                }else if(rankType == RANK_MONTH){
                    practiceController.getOrgThisMonthRankingList("totalNum",1, 10,5);
                }else if(rankType == RANK_YEAR){
                    practiceController.getOrgThisYearRankingList("totalNum",1,10,5);
                }
            }
            if (isSwitch && userListRate.size() != 0){
                if(index==0){
                    adapter.setRankType(index);
                    adapter.refreshData(listView,userListRate);
                }
            } else {
                if(rankType == RANK_WEEK){
                    practiceController.getOrgThisWeekRankingList("rightRate",1,10,4);
                }else if(rankType == RANK_MONTH){
                    practiceController.getOrgThisMonthRankingList("rightRate",1,10,4);
                }else if(rankType == RANK_YEAR){
                    practiceController.getOrgThisYearRankingList("rightRate",1,10,4);
                }
            }
            if (!isSwitch) {
                if (rankType == RANK_WEEK) {
                    practiceController.getUserWeekRankingInfo(3);
                } else if (rankType == RANK_MONTH) {
                    practiceController.getUserMonthRankingInfo(3);
                } else if (rankType == RANK_YEAR) {
                    practiceController.getUserYearRankingInfo(3);
                }
            }
        }
    }

    /**
     * Either list reply sets the participant count, so whichever of tags 4 and 5 arrives last
     * wins. isAdded skips the update once the fragment is detached, since getString needs an
     * attached fragment; an empty value or the text "null" clears the label.
     */
    private void refreshPeopleCount(String totalCount){
        if (isAdded()){
            if(!TextUtils.isEmpty(totalCount)&&!"null".equalsIgnoreCase(totalCount)){
                tvNum.setText(String.format(getString(R.string.fragment_practice_pk3_num),totalCount));
            }else {
                tvNum.setText("");
            }
        }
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
        // Title resource this fragment hands to BaseFragment.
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
        // Refreshes on every return to the screen, for example after a practice run started from
        // the button; on first show this follows the load already sent from initData.
        refreshData(rankType, index, false);
    }

    @Override
    public void onResponseOK(HSResponse response, int Tag) {
        // Any successful reply, whatever its tag, stops both pull-to-refresh spinners and restores
        // the start button.
        mSwipeLayout.setRefreshing(false);
        mSwipeRefreshLayout.setRefreshing(false);
        resetStartPosition();
        switch (Tag) {
            case 3:
                JSONObject json = (JSONObject) response.getData();
                try {
                    // The header is rebuilt only when res is 1; any other res shows the
                    // load-failed message and keeps the old cards.
                    if (json.optInt("res", 0) == 1) {
                        // A missing key makes getJSONObject or getInt throw JSONException, which
                        // reaches the catch below and shows the same message.
                        totalCountRanking = json.getJSONObject("data").getInt("ranking4TotalNum");
                        rightRateRanking = json.getJSONObject("data").getInt("ranking4RightRate");
                        firstTotalCount = json.getJSONObject("data").getInt("firstTotalCount");
                        rightNum = json.getJSONObject("data").getInt("rightCount");
                        totalNum = json.getJSONObject("data").getInt("totalCount");
                        //刷新排行榜头部信息
                        rankingInfoModelList.clear();
                        //正确率排行信息
                        PracticeRankingInfoModel blankInfo = new PracticeRankingInfoModel();

                        // Cards are refilled in the order the placeholders were added in initData,
                        // correct-rate card first, so PopTabView positions keep matching index.
                        blankInfo.setRanking(rightRateRanking);
                        blankInfo.setType(2);
                        if (totalNum == 0) {
                            blankInfo.setRightRate(0);
                        } else {
                            // Rounded percentage: rightNum 7 and totalNum 9 give 700 / 9 = 77.8,
                            // plus 0.5 is 78.3, and the int cast truncates to 78. The zero check
                            // avoids dividing by zero.
                            blankInfo.setRightRate((int) ((rightNum * 100f) / totalNum + 0.5f));
                        }

                        //设置答题数量
                        blankInfo.setTotalNumber(totalNum);
                        rankingInfoModelList.add(blankInfo);
                        //答题量排行信息
                        blankInfo = new PracticeRankingInfoModel();
                        blankInfo.setRanking(totalCountRanking);
                        if (totalNum == 0) {
                            blankInfo.setRightRate(0);
                        } else {
                             // Share of firstTotalCount, rounded the same way: totalNum 30 against
                             // firstTotalCount 120 gives 25.0 + 0.5, truncated to 25.
                             blankInfo.setNumberRate((int) ((totalNum * 100f) / firstTotalCount+0.5f));
                        }
                        blankInfo.setType(1);
                        blankInfo.setTotalNumber(totalNum);
                        rankingInfoModelList.add(blankInfo);
                        // Redraws both cards from the rebuilt list.
                        ptvHeader.notifyDataSetChanged();
                    } else {
                        shortMessage(R.string.msg_load_failed);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    shortMessage(R.string.msg_load_failed);
                }
                break;
            case 4:
                JSONObject json2 = (JSONObject) response.getData();
                try {
                    if (json2.optInt("res", 0) == 1) {
                        // The list arrives as a JSON string and is parsed with Gson into PKUser
                        // objects. userListRate is cleared and refilled in place because the
                        // adapter was created with this same list object.
                        String items = json2.getJSONObject("data").getString("list");
                        String totalCount=json2.getJSONObject("data").getString("totalCount");
                        refreshPeopleCount(totalCount);
                        Type type = new TypeToken<List<PKUser>>() {
                        }.getType();
                        List<PKUser> list = new Gson().fromJson(items, type);
                        userListRate.clear();
                        if (list != null && list.size() > 0) {
                            userListRate.addAll(list);
                        }
                        // The adapter's rank type always follows the shown tab, but rows are
                        // swapped in only when the correct-rate tab is shown; otherwise the data
                        // waits in the cache for the next switch. A res other than 1 leaves the
                        // cache unchanged with no message.
                        adapter.setRankType(index);
                        if(index==0){
                            adapter.refreshData(listView,userListRate);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 5:
                JSONObject json5 = (JSONObject) response.getData();
                try {
                    if (json5.optInt("res", 0) == 1) {
                        // Same handling as tag 4 for the answer-count list, which is shown only
                        // when index is 1.
                        String items = json5.getJSONObject("data").getString("list");
                        String totalCount=json5.getJSONObject("data").getString("totalCount");
                        refreshPeopleCount(totalCount);
                        Type type = new TypeToken<List<PKUser>>() {
                        }.getType();
                        List<PKUser> list = new Gson().fromJson(items, type);
                        userListNum.clear();
                        if (list != null && list.size() > 0) {
                            userListNum.addAll(list);
                        }
                        adapter.setRankType(index);
                        if(index==1){
                            adapter.refreshData(listView,userListNum);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private void sortRanking(List<PKUser> serverTemp,List<PKUser> userList) {
    }

    @Override
    public void onResponseError(HSResponse response, int Tag) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
