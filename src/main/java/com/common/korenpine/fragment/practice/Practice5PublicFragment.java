/*
 * Shows the locally stored public practice records as a paged list grouped by day, with a list
 * header that holds two entry buttons and a time label. Records are read from PracticePublicDBUtil
 * one page at a time, copied into Practice3ListModel through a Gson round trip, and passed to
 * groupPractices, which inserts day-header rows (modelType 1) and a reminder row (modelType 2). A
 * pinned copy of the header lies over the list and appears once the real header scrolls above its
 * starting line. On each scroll, the row under that copy decides which day its time label shows.
 * Pull-to-refresh reloads from page one; loading more appends the next page and regroups all rows.
 */
package com.common.korenpine.fragment.practice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.activity.practice.PracticePublicActivity;
import com.common.korenpine.activity.practice.PracticePublicResultActivity;
import com.common.korenpine.adapter.Practice5PublicAdapter;
import com.common.korenpine.common.BaseActivity;
import com.common.korenpine.db.practice.PracticePublicDBUtil;
import com.common.korenpine.fragment.BaseFragment;
import com.common.korenpine.game.GameBoardActivity;
import com.common.korenpine.http.HSRequest;
import com.common.korenpine.http.HSResponse;
import com.common.korenpine.model.Practice3;
import com.common.korenpine.model.Practice3ListModel;
import com.common.korenpine.util.DateUtil;
import com.common.korenpine.util.LogUtils;
import com.common.korenpine.view.LoadingView;
import com.common.korenpine.view.swipe.SwipeLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Practice5PublicFragment extends BaseFragment implements View.OnClickListener, HSRequest.OnResponseListener {

    private final String TAG = Practice5PublicFragment.class.getSimpleName();

    private SwipeLayout mSwipeLayout;
    private ListView mListView;

    /**
     * Buttons and time label inside the list header view; the pinned overlay has a twin of each
     * with the same ids.
     */
    private TextView ibtnHeaderOrdinary,ibtnHeaderChallenge;
    private TextView tvHeaderTime;

    private LoadingView mLoadingView;

    /**
     * Rows the adapter shows, in display order: practice records mixed with the day headers and
     * the reminder row added by groupPractices. List position p maps to index p - 1 because the
     * header view takes position 0.
     */
    private List<Practice3ListModel> listPractice;
    private Practice5PublicAdapter mAdapter = null;
    /**
     * Next page to read from the database: reset to 1 on refresh and incremented after each load.
     */
    private Integer pageNum = 1;
    private Integer pageSize = 20;

    private View viewHeader;
    private ViewGroup viewSuspend;

    private TextView ibtnSuspendOrdinary, ibtnSuspendChallenge;
    private TextView tvSuspendTime;

    /**
     * Reused buffer for getLocationOnScreen; index 1 holds the screen Y.
     */
    private int[] location = new int[2];
    /**
     * Screen Y of the header at its first measurement, the line the header must pass before the
     * overlay shows; -1 until measured.
     */
    private int offsetTop = -1;

    /**
     * Bottom edge of the overlay (top plus height), measured once while it is visible; 0 means not
     * measured yet.
     */
    private int suspendTop = 0;
    /**
     * Last list position whose time the overlay shows, so the label is only recomputed when the
     * row changes.
     */
    private int suspendPosition = -1;
    private int suspendTimeHeight = 0;

    /**
     * Pixels the overlay's time label is pushed up by an incoming day header.
     */
    private int tempY = 0;
    /**
     * Last formatted time; it is kept when a row's modelType matches none of the branches in
     * refreshSuspendTime.
     */
    private String tempTime = "";
    
    /**
     * Cached layout params of tvSuspendTime, whose topMargin is changed while scrolling.
     */
    private ViewGroup.MarginLayoutParams layoutParams = null;

    private PracticePublicDBUtil practiceDB = null;
    private Gson gson = new Gson();
    /**
     * Runtime list type, so Gson can turn the JSON of Practice3 records into a list of
     * Practice3ListModel.
     */
    private Type type = new TypeToken<List<Practice3ListModel>>() {
    }.getType();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Must exist before refreshPractice below reads from it.
        practiceDB = PracticePublicDBUtil.newInstance(application);

        View view = inflater.inflate(R.layout.fragment_practice5_public, null);
        initView(view);
        initHeaderView();
        initListener();
        initViewData();

        refreshPractice();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads from page one each time the screen returns, so records changed elsewhere show
        // up.
        refreshPractice();
    }

    private void initView(View view) {
        mSwipeLayout = (SwipeLayout) view.findViewById(R.id.srlayout_practice5_public);
        mListView = (ListView) view.findViewById(R.id.lv_practice5_public);
        mListView.setHeaderDividersEnabled(false);
        mListView.setFooterDividersEnabled(false);

        mLoadingView = (LoadingView) view.findViewById(R.id.loadingview_practice5_public);
        // Stays visible until the first refreshPractice hides it.
        mLoadingView.setVisibility(View.VISIBLE);

        viewSuspend = (ViewGroup) view.findViewById(R.id.layout_practice5_public_header);
        ibtnSuspendOrdinary = (TextView) view
                .findViewById(R.id.ibtn_practice5_public_list_item_header_ordinary);
        ibtnSuspendChallenge = (TextView) view
                .findViewById(R.id.ibtn_practice5_public_list_item_header_challenge);
        tvSuspendTime = (TextView) view.findViewById(R.id.tv_practice5_public_list_item_header_time);

        ibtnSuspendOrdinary.setOnClickListener(this);
        ibtnSuspendChallenge.setOnClickListener(this);

        // Hidden until scroll finds the header above offsetTop.
        viewSuspend.setVisibility(View.GONE);
    }

    private void initHeaderView() {
        viewHeader = LayoutInflater.from(getActivity()).inflate(
                R.layout.layout_practice5_public_list_item_header, null);

        ibtnHeaderOrdinary = (TextView) viewHeader
                .findViewById(R.id.ibtn_practice5_public_list_item_header_ordinary);
        ibtnHeaderChallenge = (TextView) viewHeader
                .findViewById(R.id.ibtn_practice5_public_list_item_header_challenge);
        
        tvHeaderTime = (TextView) viewHeader.findViewById(R.id.tv_practice5_public_list_item_header_time);

        ibtnHeaderOrdinary.setOnClickListener(this);
        ibtnHeaderChallenge.setOnClickListener(this);

        // Added before initViewData sets the adapter; older platform versions reject addHeaderView
        // after setAdapter.
        mListView.addHeaderView(viewHeader);
    }

    /**
     * Formats the time of the row at a list position (index position - 1) and writes it to both
     * the overlay label and the header label. Positions of 0 or below, the header itself, are
     * ignored, and so are positions not below the list size. Reminder and day-header rows use
     * modelTime; practice rows use createTime.
     */
    private void refreshSuspendTime(int position) {

        if (position <= 0) {
            return;
        }
        if (listPractice == null || position >= listPractice.size()) {
            return;
        }

        if (listPractice.get(position-1).getModelType() == 2) {
            tempTime = DateUtil.converTime2(getActivity(), listPractice.get(position - 1)
                    .getModelTime());
        } else if (listPractice.get(position - 1).getModelType() == 1) {
            tempTime = DateUtil.converTime2(getActivity(), listPractice.get(position - 1)
                    .getModelTime());
        } else if (listPractice.get(position - 1).getModelType() == 0) {
            tempTime = DateUtil.converTime2(getActivity(), listPractice.get(position - 1)
                    .getCreateTime());
        }

        // Both labels are written only when the overlay text would change, so repeated scroll
        // events over the same row do no work.
        if (tvSuspendTime.getText() != null && !tvSuspendTime.getText().toString().equals(tempTime)) {
            tvSuspendTime.setText(tempTime);
            tvHeaderTime.setText(tempTime);
        }
    }

    private void initListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                LogUtils.e(TAG + "-->position-->" + position);

                // Position 0 is the header view. Only practice rows (modelType 0) open a screen:
                // status 0 resumes the practice by id, 1 opens the result screen, 2 opens it in
                // attacker mode.
                if (position <= 0) {
                    return;
                }
                if (listPractice.get(position - 1).getModelType() == 0) {
                    if (listPractice.get(position - 1).getStatus() == 0) {
                        // 跳转到练习界面
                        Intent it = new Intent();
                        it.setClass(getActivity(), PracticePublicActivity.class);
                        it.putExtra("isGoOnPractice", true);
                        it.putExtra("practiceId", listPractice.get(position - 1).get_id());
                        startActivity(it);
                    } else if (listPractice.get(position - 1).getStatus() == 1) {
                        // 防守方
                        Intent it = new Intent();
                        it.setClass(getActivity(), PracticePublicResultActivity.class);
                        it.putExtra("pricateId", listPractice.get(position - 1).get_id());
                        startActivity(it);
                    } else if (listPractice.get(position - 1).getStatus() == 2) {
                        // 攻击方
                        Intent it = new Intent();
                        it.setClass(getActivity(), PracticePublicResultActivity.class);
                        it.putExtra("attack", true);
                        it.putExtra("pricateId", listPractice.get(position - 1).get_id());
                        startActivity(it);
                    }
                }
            }
        });
        mSwipeLayout.setOnPullListener(new SwipeLayout.OnPullListener() {

            @Override
            public void onRefresh() {
                refreshPractice();
            }

            @Override
            public void onLoadMore() {
                loadMorePractice();
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                scroll(view);
            }
        });
    }

    private void scroll(AbsListView view) {
        // Skipped while SwipeLayout bounces back, so the pull offset does not distort the measured
        // positions.
        if (mSwipeLayout.isBacking()) { // 判断下拉刷新或者加载更多是否在回弹过程
            return;
        }

        LogUtils.e(TAG + "--offsetTop-->" + offsetTop);
        if (offsetTop <= 0) {
            // 真实的悬浮起始位置
            viewHeader.getLocationOnScreen(location);
            offsetTop = location[1];
        }

        ibtnHeaderOrdinary.getLocationOnScreen(location);

        LogUtils.e(TAG + "--ibtnHeaderSet-top-->" + location[1]);

        // 设置header控件的显隐
        if (location[1] < offsetTop) {
            viewSuspend.setVisibility(View.VISIBLE);

            // A view that has just been made visible may not be laid out yet and can report height
            // 0; the <= 0 checks retry on later scroll events.
            if (suspendTop <= 0) {
                suspendTop = viewSuspend.getHeight() + viewSuspend.getTop();
            }
            if (suspendTimeHeight <= 0) {
                suspendTimeHeight = tvSuspendTime.getHeight();
            }
            
            LogUtils.w(TAG + "--suspendTop-->" + suspendTop);
            LogUtils.w(TAG + "--suspendTimeHeight-->" + suspendTimeHeight);
        } else {
            viewSuspend.setVisibility(View.GONE);
        }
        LogUtils.e(TAG + "--suspendTop-->" + suspendTop);
        LogUtils.e(TAG + "--suspendTimeHeight-->" + suspendTimeHeight);

        // Row under the top of the overlay's time label. This is the row whose time the label
        // shows.
        int position = view.pointToPosition(0, suspendTop - suspendTimeHeight);

        LogUtils.w(TAG + "--position-->" + position);
        if (position == AdapterView.INVALID_POSITION) {
            LogUtils.w(TAG + "--position-->" + "无效");
        } else {
            if (position == 0) {
                LogUtils.w(TAG + "--position-->" + 0);
                // Position 0 is the header view itself, so the label shows the first row's time.
                refreshSuspendTime(1);
            } else {
                LogUtils.w(TAG + "--position-->" + "有效");
                LogUtils.w(TAG + "--suspendPosition-->" + suspendPosition);

                if (position != suspendPosition) {
                    refreshSuspendTime(position); // 头标显示的内容
                    suspendPosition = position;
                }
            }

            if (layoutParams == null) {
                layoutParams = (ViewGroup.MarginLayoutParams) tvSuspendTime
                        .getLayoutParams();
            }
            int topOffset = suspendTimeHeight;

            // Row under the overlay's bottom edge; when it is a day header, it pushes the label
            // upward.
            int secondPos = view.pointToPosition(0, suspendTop);

            LogUtils.w(TAG + "--secondPos-->" + secondPos);

            if (secondPos != AdapterView.INVALID_POSITION && secondPos>0 && listPractice.get(secondPos - 1).getModelType() == 1) {
                LogUtils.w(TAG + "--secondPos-->" + secondPos);
                LogUtils.w(TAG + "--suspendPosition-->" + suspendPosition);

                if (secondPos != suspendPosition) {
                    LogUtils.w(TAG + "--position-->" + position);
                    View child = view.getChildAt(secondPos
                            - view.getFirstVisiblePosition());
                    // Distance from the label's top line down to the incoming header's top.
                    // Example: suspendTop 200, suspendTimeHeight 40, child top 180 gives topOffset
                    // 180 - 160 = 20, tempY 40 - 20 = 20 and topMargin -20, so the label slides up
                    // 20 px.
                    topOffset = child.getTop() - (suspendTop - suspendTimeHeight);
                }
                LogUtils.w(TAG + "--topOffset-->" + topOffset);

                // When secondPos is already the shown row, topOffset stays suspendTimeHeight and
                // tempY becomes 0. A header farther away than one label height would give a
                // negative value, which is clamped to 0.
                tempY = suspendTimeHeight - topOffset;

                if (tempY < 0) {
                    tempY = 0;
                }

                LogUtils.w(TAG + "--tempY-->" + tempY);
                layoutParams.topMargin = -tempY;
                tvSuspendTime.setLayoutParams(layoutParams);
            } else {
                LogUtils.w(TAG + "--secondPos-->" + "无效");
                // No day header touches the overlay's bottom edge, so the margin is reset; it is
                // only applied when not already 0.
                if (layoutParams.topMargin != 0) {
                    layoutParams.topMargin = 0;
                    tvSuspendTime.setLayoutParams(layoutParams);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The header and the overlay buttons share ids, so one switch serves both copies.
        switch (v.getId()) {
            case R.id.ibtn_practice5_public_list_item_header_ordinary: {
                Intent it = new Intent();
                it.setClass(getActivity(), PracticePublicActivity.class);
                startActivity(it);
            }
                break;
            case R.id.ibtn_practice5_public_list_item_header_challenge:
                startActivity(new Intent(getActivity(),GameBoardActivity.class));
                // Opens the game board without a transition animation.
                getActivity().overridePendingTransition(0, 0);
                break;
        }
    }

    private void initViewData() {
        listPractice = new ArrayList<Practice3ListModel>();

        mAdapter = new Practice5PublicAdapter(getActivity(), listPractice);
        mListView.setAdapter(mAdapter);
    }

    /**
     * Replaces all rows with page one. If the database returns null, the cleared list is grouped,
     * which yields only the never-practiced reminder row.
     */
    private void refreshPractice() {
        pageNum = 1;

        if (listPractice != null) {
            listPractice.clear();
        }

        List<Practice3> list = practiceDB.selectPractices(pageNum, pageSize);
        if (list != null) {
            // The Gson round trip copies fields with matching names from Practice3 into
            // Practice3ListModel.
            listPractice = gson.fromJson(gson.toJson(list), type);
        }
        listPractice = groupPractices(listPractice);

        if (listPractice == null) {
            listPractice = new ArrayList<Practice3ListModel>();
        }
        mAdapter.refreshData(listPractice);
        // After page 1 is shown this becomes 2, so the next load-more reads page 2.
        pageNum++;

        mLoadingView.setVisibility(View.GONE);

        mSwipeLayout.setRefreshing(false);
    }

    /**
     * Appends the next page to the rows already shown. Those rows still hold the old headers and
     * reminder, which groupPractices skips, so the whole list is regrouped from its practice rows.
     */
    private void loadMorePractice() {
        List<Practice3ListModel> moreList = null;
        List<Practice3> list = practiceDB.selectPractices(pageNum, pageSize);
        if (list != null) {
            moreList = gson.fromJson(gson.toJson(list), type);
        }
        if (listPractice == null) {
            listPractice = new ArrayList<Practice3ListModel>();
        }
        if (moreList != null && moreList.size() > 0) {
            listPractice.addAll(moreList);
        }
        listPractice = groupPractices(listPractice);
        mAdapter.refreshData(listPractice);

        pageNum++;

        mSwipeLayout.setLoading(false);
    }

    /**
     * 分组：按日期插入时间分组，并在列表开头添加未练习提醒
     * 
     * @param list
     */
    private List<Practice3ListModel> groupPractices(List<Practice3ListModel> list) {
        // Rows of any modelType other than 1 or 2 count as practice rows. Each row is compared
        // only with the latest day header, so rows of the same day share a header only when they
        // are adjacent: days A, A, B, A give headers A, B, A.
        if (list == null) {
            list = new ArrayList<Practice3ListModel>();
        }

        final String FORMAT = "yyyyMMdd";

        List<Practice3ListModel> tempList = null;
        for (int i = 0; i < list.size(); i++) {
            // 忽略时间分组和提醒条目，只处理练习数据
            if (list.get(i).getModelType() == 1 || list.get(i).getModelType() == 2) {
                continue;
            }
            // Formatting createTime as yyyyMMdd in the default time zone and parsing it gives one
            // number per calendar day, so equal numbers mean the same day.
            int Time = Integer.parseInt(new SimpleDateFormat(FORMAT)
                    .format(list.get(i).getCreateTime()));
            LogUtils.e(TAG + "--Time-->" + Time);

            if (null == tempList) {
                tempList = new ArrayList<Practice3ListModel>();
                
                Practice3ListModel mTime = new Practice3ListModel();
                mTime.setModelType(1);
                mTime.setModelTime(list.get(i).getCreateTime());
                tempList.add(mTime);
                tempList.add(list.get(i));
                
                continue;
            }

            // Scans back to the latest day header, which exists because the first practice row
            // added one, and stops after placing the row.
            for (int j = tempList.size() - 1; j >= 0; j--) {
                if (tempList.get(j).getModelType() != 1) {
                    continue;
                }
                if (Integer.parseInt(new SimpleDateFormat(FORMAT).format(tempList.get(j)
                        .getModelTime())) != Time) {
                    Practice3ListModel mTime = new Practice3ListModel();
                    mTime.setModelType(1);
                    mTime.setModelTime(list.get(i).getCreateTime());
                    tempList.add(mTime);
                    tempList.add(list.get(i));
                    break;
                } else {
                    tempList.add(list.get(i));
                    break;
                }
            }

        }

        // 说明没有提醒时间分组和没有练习数据
        if (tempList == null) {
            LogUtils.d(TAG + "--groupPractices-->" + "分组结束，但是没有数据，list == null");
            tempList = new ArrayList<Practice3ListModel>();
        }

        // 说明没有数据，时间添加当前的时间
        if (tempList.size() == 0) {
            Practice3ListModel mTime = new Practice3ListModel();
            mTime.setModelType(2);
            mTime.setModelTime(new Date().getTime());
            mTime.setModelAlert(getString(R.string.practice5_public_never_do_practice));
            tempList.add(mTime);
        } else {
            // 有数据则根据最近一次练习距今的天数添加提醒
            if (tempList.get(0).getModelType() == 1) {
                // The first row is the first day's header. When DateUtil reports a positive day
                // difference from now, a reminder with that count goes in front. Otherwise the
                // header is removed, so that day's rows show without one.
                long days = DateUtil.caculateDifferDays(new Date().getTime(), tempList.get(0)
                        .getModelTime());
                if (days > 0) {
                    Practice3ListModel mTime = new Practice3ListModel();
                    mTime.setModelType(2);
                    mTime.setModelTime(new Date().getTime());
                    mTime.setModelAlert(String.format(
                            getString(R.string.practice5_public_some_day_not_do_practice),
                            days));
                    tempList.add(0, mTime);
                } else {
                    tempList.remove(0);
                }
            } else {
                LogUtils.e(TAG
                        + "--groupPractices-->list的第一条数据类型不对，无法添加提醒实例-modelType = "
                        + tempList.get(0).getModelType());
            }
        }

        return tempList;
    }

    /**
     * Left empty: the rows come from the local database, not from responses.
     */
    @Override
    public void onResponseOK(HSResponse response, int Tag) {
    }

    @Override
    public void onResponseError(HSResponse response, int Tag) {
    }

    /**
     * Title-bar clicks do nothing here; the getters below show only a right search icon and the
     * practice5_public title.
     */
    @Override
    public void rightClick(View v, BaseActivity context) {
    }

    @Override
    public void leftClick(View v, BaseActivity context) {
    }

    @Override
    public int getRightRes() {
        return android.R.drawable.ic_menu_search;
    }

    @Override
    public int getLeftRes() {
        return 0;
    }

    @Override
    public boolean hideLeft() {
        return true;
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
    public boolean isNeedRemove() {
        return false;
    }

    @Override
    public int getFragmentTitleResourceId() {
        return R.string.practice5_public;
    }

}
