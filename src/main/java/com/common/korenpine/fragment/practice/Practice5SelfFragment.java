/*
 * Shows the user's self-practice history as a ListView grouped by calendar day, with a floating
 * bar that copies the list header once the header scrolls away. onCreateView builds the views and
 * adapter and requests page one through PracticeController. Responses return to onResponseOK,
 * keyed by tag 3 for a refresh or tag 4 for load more. There the JSON is parsed with Gson, passed
 * through groupPractices to insert day headers and a reminder row, and handed to the adapter. The
 * scroll listener keeps the floating bar's visibility, date text and offset in step with the day
 * header beneath it. Because of the header view, it reads listPractice at one less than the
 * ListView position.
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.activity.practice.PracticeSelfActivity;
import com.common.korenpine.activity.practice.PracticeSelfResultActivity;
import com.common.korenpine.activity.practice.PracticeSettingActivity;
import com.common.korenpine.adapter.Practice5SelfAdapter;
import com.common.korenpine.business.PracticeController;
import com.common.korenpine.common.BaseActivity;
import com.common.korenpine.fragment.BaseFragment;
import com.common.korenpine.http.HSRequest;
import com.common.korenpine.http.HSResponse;
import com.common.korenpine.manager.SharedPreferencesManager;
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

import org.json.JSONException;
import org.json.JSONObject;

public class Practice5SelfFragment extends BaseFragment implements View.OnClickListener, HSRequest.OnResponseListener
{
    private final String TAG = Practice5SelfFragment.class.getSimpleName();
    
    /** 正常列表 */
    private ListView mListView;
    /** 下拉刷新控件 */
    private SwipeLayout mSwipeLayout;
    /** 数据正在被加载 */
    private LoadingView mLoadingView;
    
    /** 跟随悬浮导航条，显示在列表顶端，也是ListView的headerView */
    private View viewHeader;
    /** 悬浮导航条，显示在TitleBar下面 */
    private ViewGroup viewSuspend;
    
    /** 跟随悬浮导航条，悬浮导航条，练了什么、设置往日方案、往日方案名称 */
    private TextView tvHeaderStart, tvSuspendStart;
    /** 跟随悬浮导航条，悬浮导航条，设置按钮 */
    private ImageButton ibtnHeaderSet, ibtnSuspendSet;
    /** 跟随悬浮导航条，悬浮导航条，往日方案、往日方案名称 */
    private LinearLayout llayoutHeaderRange, llayoutSuspendRange;
    /** 跟随悬浮导航条，悬浮导航条，往日方案、往日方案名称 */
    private TextView tvHeaderRange, tvSuspendRange;
    /** 跟随悬浮导航条，悬浮导航条，分组条目，时间 */
    private TextView tvHeaderTime, tvSuspendTime;
    
    /** 分组条目，适配器 */
    private Practice5SelfAdapter mAdapter = null;
    /**
     * Built with this fragment as its response listener, so every history request it issues
     * answers in onResponseOK.
     */
    private PracticeController controller;
    /** 分組條目 */
    private List<Practice3ListModel> listPractice;
    /**
     * Next page to request: reset to 1 on refresh, set to 2 after a successful refresh, and
     * incremented after each successful load more.
     */
    private Integer pageNum = 1;
    private Integer pageSize = 20;
    /** 取屏幕位置用的缓存 */
    private int location[] = new int[2];
    /** 列表头部距顶 */
    private int offsetTop = -1;
    /** 悬浮导航条底部距顶 */
    private int suspendTop = 0;
    /** 悬浮导航条上次刷新时间的条目位置 */
    private int suspendPosition = -1;
    /** 悬浮导航条上分组时间的高度 */
    private int suspendTimeHeight = 0;
    /** 标记分组对于悬浮导航条的上滚距离 */
    private int tempY = 0;
    
    /** 共享偏好管理器 */
    private SharedPreferencesManager spManager = null;
    
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        controller = new PracticeController(application, this);
        
        spManager = SharedPreferencesManager.getInstance(application);
        
        // Initialise in this order: initView finds mListView, which initHeaderView then needs. The
        // header is added before initViewData sets the adapter, which older ListView versions
        // require.
        View view = inflater.inflate(R.layout.fragment_practice5_self, null);
        
        initView(view);
        initHeaderView();
        initListener();
        initViewData();
        // Starts the tag 3 request for page one; the loading view stays up until that response
        // arrives.
        refreshPractice();
        
        return view;
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        
        // Re-reads the stored range name, since the settings screen may have changed it. It also
        // reloads page one every time the fragment resumes, including right after creation.
        refreshSetRange();
        refreshPractice();
    }
    
    private void initView(View view)
    {
        mSwipeLayout = (SwipeLayout) view.findViewById(R.id.srlayout_practice5_self);
        mListView = (ListView) view.findViewById(R.id.lv_practice5_self);
        mListView.setHeaderDividersEnabled(false);
        mListView.setFooterDividersEnabled(false);
        mLoadingView = (LoadingView) view.findViewById(R.id.loadingview_practice5_self);
        // Only the tag 3 response hides this, whether the load succeeded or failed.
        mLoadingView.setVisibility(View.VISIBLE);
        
        /** 悬浮导航条 */
        viewSuspend = (ViewGroup) view.findViewById(R.id.layout_practice5_self_header);
        // The floating bar uses the same view ids as the list header, so one onClick switch serves
        // clicks from either copy.
        tvSuspendStart = (TextView) view.findViewById(R.id.tv_practice5_self_list_item_header_start);
        ibtnSuspendSet = (ImageButton) view.findViewById(R.id.ibtn_practice5_self_list_item_header_set);
        llayoutSuspendRange = (LinearLayout) view.findViewById(R.id.llayout_practice5_self_list_item_header_range);
        tvSuspendRange = (TextView) view.findViewById(R.id.tv_practice5_self_list_item_header_range);
        tvSuspendTime = (TextView) view.findViewById(R.id.tv_practice5_self_list_item_header_time);
        
        tvSuspendStart.setOnClickListener(this);
        llayoutSuspendRange.setOnClickListener(this);
        ibtnSuspendSet.setOnClickListener(this);
        // Hidden until scroll() finds that the list header has moved above its starting line.
        viewSuspend.setVisibility(View.GONE);
    }
    
    /**
     * 初始化列表头布局. <br/>
     * 
     */
    private void initHeaderView()
    {
        /** 初始化 列表 头部 */
        viewHeader = LayoutInflater.from(getActivity()).inflate(R.layout.layout_practice5_self_list_item_header, null);
        tvHeaderStart = (TextView) viewHeader.findViewById(R.id.tv_practice5_self_list_item_header_start);
        ibtnHeaderSet = (ImageButton) viewHeader.findViewById(R.id.ibtn_practice5_self_list_item_header_set);
        llayoutHeaderRange = (LinearLayout) viewHeader.findViewById(R.id.llayout_practice5_self_list_item_header_range);
        tvHeaderRange = (TextView) viewHeader.findViewById(R.id.tv_practice5_self_list_item_header_range);
        tvHeaderTime = (TextView) viewHeader.findViewById(R.id.tv_practice5_self_list_item_header_time);
        
        tvHeaderStart.setOnClickListener(this);
        llayoutHeaderRange.setOnClickListener(this);
        ibtnHeaderSet.setOnClickListener(this);
        
        // The header takes ListView position 0, so every list position maps to listPractice index
        // position - 1.
        mListView.addHeaderView(viewHeader);
    }
    
    private void refreshSetRange()
    {
        // Both copies show the same stored value, so they stay identical.
        tvHeaderRange.setText(spManager.getValue("practice_knowledge_set_key"));
        tvSuspendRange.setText(spManager.getValue("practice_knowledge_set_key"));
    }
    
    /**
     * 根据当前条目刷新日期. <br/>
     * 
     * @param position
     *            当前条目位置
     */
    private void refreshSuspendTime(int position)
    {
        // Only real entries count: position 0 (the header), positions past the list, and a null
        // list are all ignored.
        if (position > 0 && listPractice != null && position < listPractice.size())
        {
            // Day headers (type 1) and the reminder row (type 2) keep their date in modelTime,
            // while ordinary records (type 0) use createTime. Both bars are set together so the
            // header copy and the floating copy match.
            if (listPractice.get(position - 1).getModelType() == 2)
            {
                // The text is rewritten only when the displayed text differs from the entry's raw
                // time value.
                if (tvSuspendTime.getText() != null
                        && !tvSuspendTime.getText().toString().equals(listPractice.get(position - 1).getModelTime()))
                {
                    tvSuspendTime.setText(DateUtil.converTime2(getActivity(), listPractice.get(position - 1).getModelTime()));
                    tvHeaderTime.setText(DateUtil.converTime2(getActivity(), listPractice.get(position - 1).getModelTime()));
                }
            }
            else if (listPractice.get(position - 1).getModelType() == 1)
            {
                if (tvSuspendTime.getText() != null
                        && !tvSuspendTime.getText().toString().equals(listPractice.get(position - 1).getModelTime()))
                {
                    tvSuspendTime.setText(DateUtil.converTime2(getActivity(), listPractice.get(position - 1).getModelTime()));
                    tvHeaderTime.setText(DateUtil.converTime2(getActivity(), listPractice.get(position - 1).getModelTime()));
                }
            }
            else if (listPractice.get(position - 1).getModelType() == 0)
            {
                if (tvSuspendTime.getText() != null
                        && !tvSuspendTime.getText().toString().equals(listPractice.get(position - 1).getCreateTime()))
                {
                    tvSuspendTime.setText(DateUtil.converTime2(getActivity(), listPractice.get(position - 1).getCreateTime()));
                    tvHeaderTime.setText(DateUtil.converTime2(getActivity(), listPractice.get(position - 1).getCreateTime()));
                }
            }
        }
    }
    
    private void initListener()
    {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                LogUtils.e(TAG + "-->position-->" + position);
                // Only ordinary records (type 0) open a screen; the header, day headers and the
                // reminder row ignore taps. Status 0 resumes the practice, status 1 opens its
                // result, and any other status does nothing.
                if (position > 0 && listPractice.get(position - 1).getModelType() == 0)
                {
                    if (listPractice.get(position - 1).getStatus() == 0)
                    {
                        // 练一练未完成，继续练
                        Intent it = new Intent();
                        it.setClass(getActivity(), PracticeSelfActivity.class);
                        it.putExtra("isGoOnPractice", true);
                        it.putExtra("practiceId", listPractice.get(position - 1).getId());
                        startActivity(it);
                    }
                    else if (listPractice.get(position - 1).getStatus() == 1)
                    {
                        // 练一练已完成，进入结果页
                        Intent it = new Intent();
                        it.setClass(getActivity(), PracticeSelfResultActivity.class);
                        it.putExtra("pricateId", listPractice.get(position - 1).getId());
                        startActivity(it);
                    }
                }
            }
        });
        
        // Pulling down reloads from page one; pulling up fetches the page held in pageNum.
        mSwipeLayout.setOnPullListener(new SwipeLayout.OnPullListener()
        {
            @Override
            public void onRefresh()
            {
                refreshPractice();
            }
            
            @Override
            public void onLoadMore()
            {
                loadMorePractice();
            }
        });
        
        mListView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // Every scroll callback recomputes the floating bar's visibility, date and offset.
                scroll(view);
            }
        });
    }
    
    private void scroll(AbsListView view)
    {
        // The whole layout pass is skipped while the swipe layout reports isBacking.
        if (!mSwipeLayout.isBacking())
        {
            /** 狀態反饋結束，則滚动计算布局，以防下拉不准确 */
            LogUtils.e(TAG + "--offsetTop-->" + offsetTop);
            // offsetTop is captured once, from the header's screen y, and then stays fixed as the
            // reference line. It is read again only while it is still zero or negative.
            if (offsetTop <= 0)
            {
                viewHeader.getLocationOnScreen(location);
                offsetTop = location[1];
            }
            
            // The shared location buffer is overwritten here. For example, with offsetTop 200 and
            // the set button now at screen y 180, the header has scrolled 20px up, so the floating
            // bar is shown.
            ibtnHeaderSet.getLocationOnScreen(location);
            LogUtils.e(TAG + "--ibtnHeaderSet-top-->" + location[1]);
            if (location[1] < offsetTop)
            {
                viewSuspend.setVisibility(View.VISIBLE);
                // Both sizes are measured lazily on the first pass where the bar is visible,
                // because a GONE view has no height. Each is measured again while it is still 0.
                if (suspendTop <= 0)
                {
                    suspendTop = viewSuspend.getHeight() + viewSuspend.getTop();
                }
                if (suspendTimeHeight <= 0)
                {
                    suspendTimeHeight = tvSuspendTime.getHeight();
                }
                LogUtils.w(TAG + "--suspendTop-->" + suspendTop);
                LogUtils.w(TAG + "--suspendTimeHeight-->" + suspendTimeHeight);
            }
            else
            {
                viewSuspend.setVisibility(View.GONE);
            }
            
            LogUtils.e(TAG + "--suspendTop-->" + suspendTop);
            LogUtils.e(TAG + "--suspendTimeHeight-->" + suspendTimeHeight);
            /**
             * 计算悬浮条下第二个分组位置，即悬浮条上滚的距离
             */
            /** 悬浮导航条位置减去分组高度 */
            int position = view.pointToPosition(0, suspendTop - suspendTimeHeight);
            LogUtils.w(TAG + "--position-->" + position);
            if (position == -1)
            {
                LogUtils.w(TAG + "--position-->\u65e0\u6548");
                // 无效，保持上次的显示
            }
            else
            {
                /*
                 * mListView.pointToPosition(x, y) 只能取屏幕内的index， 所在屏幕外的 需要过滤掉，
                 * 说明出界了， 0代表第一个 超出了
                 */
                if (position == 0)
                {
                    /**
                     * 第一个分组数据，修改成第一条
                     */
                    LogUtils.w(TAG + "--position-->0");
                    
                    // Position 0 is the list header, so the date shown is that of the first data
                    // entry (index 0).
                    refreshSuspendTime(1);
                }
                else
                {
                    // 有效,数据分组到第position条
                    LogUtils.w(TAG + "--position-->\u6709\u6548");
                    
                    LogUtils.w(TAG + "--suspendPosition-->" + suspendPosition);
                    // suspendPosition stops the text from being redone on every scroll event while
                    // the same item stays under the probe.
                    if (position != suspendPosition)
                    {
                        // 数据分组到的position与上次position不同
                        refreshSuspendTime(position);
                        suspendPosition = position;
                    }
                }
                
                // A second probe at the bar's bottom edge finds the item just below the floating
                // bar.
                int secondPos = view.pointToPosition(0, suspendTop);// 悬浮条下第二个条目的位置
                LogUtils.w(TAG + "--secondPos-->" + secondPos);
                int topOffset = suspendTimeHeight;
                // Only a day header (type 1) just below the bar pushes the date row up. If the
                // probe misses (-1) or finds the list header (0), the else branch resets the
                // margin.
                if (secondPos != -1 && secondPos > 0
                        && listPractice.get(secondPos - 1).getModelType() == 1)
                {
                    LogUtils.w(TAG + "--secondPos-->" + secondPos);
                    LogUtils.w(TAG + "--suspendPosition-->" + suspendPosition);
                    if (secondPos != suspendPosition)
                    {
                        LogUtils.w(TAG + "--position-->" + position);
                        // getChildAt takes an index among visible children, hence the subtraction
                        // of getFirstVisiblePosition. The result is the distance from the floating
                        // date row's top to the incoming day header's top.
                        topOffset =
                                view.getChildAt(secondPos - view.getFirstVisiblePosition()).getTop()
                                        - (suspendTop - suspendTimeHeight);
                    }
                    LogUtils.w(TAG + "--topOffset-->" + topOffset);
                    
                    // Worked example: suspendTimeHeight 40 with the next header 10px below the
                    // row's top gives topOffset 10, tempY 30 and a top margin of -30. When
                    // secondPos equals suspendPosition, topOffset stays 40, so tempY is 0 and
                    // nothing moves.
                    tempY = suspendTimeHeight - topOffset;
                    if (tempY < 0)
                    {
                        tempY = 0;
                    }
                    LogUtils.w(TAG + "--tempY-->" + tempY);
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) tvSuspendTime.getLayoutParams();
                    // A negative top margin slides the date row up, so the incoming day header
                    // appears to push it out of the bar.
                    layoutParams.topMargin = -tempY;
                    tvSuspendTime.setLayoutParams(layoutParams);
                }
                else
                {
                    LogUtils.w(TAG + "--secondPos-->\u65e0\u6548");
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) tvSuspendTime.getLayoutParams();
                    // The margin is reset only when it is non-zero, so an unchanged layout is not
                    // pushed again on every scroll.
                    if (layoutParams.topMargin != 0)
                    {
                        layoutParams.topMargin = 0;
                        tvSuspendTime.setLayoutParams(layoutParams);
                    }
                }
                
            }
        }
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // Both the range row and the settings icon open the settings screen with is_setting
            // true.
            case R.id.llayout_practice5_self_list_item_header_range:
            case R.id.ibtn_practice5_self_list_item_header_set:
                Intent it2 = new Intent();
                it2.setClass(getActivity(), PracticeSettingActivity.class);
                it2.putExtra("is_setting", true);
                startActivity(it2);
                break;
                
            // The start text opens the same settings screen, but with is_setting false.
            case R.id.tv_practice5_self_list_item_header_start:
                Intent it = new Intent();
                it.setClass(getActivity(), PracticeSettingActivity.class);
                it.putExtra("is_setting", false);
                startActivity(it);
                break;
        }
    }
    
    private void initViewData()
    {
        // The adapter receives this list first; each later response builds a new list and passes
        // it to refreshData.
        listPractice = new ArrayList<Practice3ListModel>();
        
        controller = new PracticeController(application, this);
        mAdapter = new Practice5SelfAdapter(getActivity(), listPractice);
        mListView.setAdapter(mAdapter);
    }
    
    private void refreshPractice()
    {
        pageNum = 1;
        // Tag 3 tells onResponseOK to replace the list rather than append to it.
        controller.getPracticeHistoryList(null,
                                          pageNum.toString(),
                                          pageSize.toString(),
                                          3);
    }
    
    private void loadMorePractice()
    {
        // Unlike refresh, pageNum is not reset here; tag 4 makes the response append to the
        // current list.
        controller.getPracticeHistoryList(null,
                                          pageNum.toString(),
                                          pageSize.toString(),
                                          4);
    }
    
    /**
     * 按照时间分组. <br/>
     * 
     * @param practices
     *            需要分组的数据
     */
    private List<Practice3ListModel> groupPractices(List<Practice3ListModel> practices)
    {
        // With null or empty input, the result is the single never-practiced reminder row.
        if (practices == null)
        {
            practices = new ArrayList<Practice3ListModel>();
        }
        
        // Each createTime is formatted as yyyyMMdd and parsed to an int, so two times on the same
        // calendar day compare equal.
        String FORMAT = "yyyyMMdd";
        List<Practice3ListModel> list = null;
        for (int i = 0; i < practices.size(); i++)
        {
            // Existing day headers and reminder rows are skipped, so an already grouped list can
            // be passed back in, as tag 4 does. Old headers and the old reminder are dropped and
            // rebuilt.
            if (practices.get(i).getModelType() == 1 || practices.get(i).getModelType() == 2)
            {
                continue;
            }
            int time = Integer.parseInt(new SimpleDateFormat(FORMAT).format(practices.get(i).getCreateTime()));
            LogUtils.e(TAG + "--Time-->" + time);
            if (list != null)
            {
                // Walks back to the latest day header, which belongs to the current group, and
                // compares days with it. Only neighbouring records are compared, so a same-day
                // record that arrives after another day gets a second header. For example, input
                // A(day X), B(day X), C(day Y) yields header X, A, B, header Y, C.
                for (int j = list.size() - 1; j >= 0; j--)
                {
                    if (list.get(j).getModelType() == 1)
                    {
                        // 上一个条目为时间，比较时间
                        if (Integer.parseInt(new SimpleDateFormat(FORMAT).format(list.get(j).getModelTime())) != time)
                        {
                            Practice3ListModel model = new Practice3ListModel();
                            model.setModelType(1);
                            model.setModelTime(practices.get(i).getCreateTime());
                            list.add(model);
                            list.add(practices.get(i));
                        }
                        else
                        {
                            list.add(practices.get(i));
                        }
                        break;
                    }
                }
            }
            else
            {
                // The first ordinary record opens the list with its own day header.
                list = new ArrayList<Practice3ListModel>();
                Practice3ListModel model = new Practice3ListModel();
                model.setModelType(1);
                model.setModelTime(practices.get(i).getCreateTime());
                list.add(model);
                list.add(practices.get(i));
            }
        }
        
        if (list == null)
        {
            LogUtils.d(TAG + "--groupPractices-->\u5206\u7ec4\u7ed3\u675f\uff0c\u4f46\u662f\u6ca1\u6709\u6570\u636e\uff0clist == null");
            list = new ArrayList<Practice3ListModel>();
        }
        
        // No ordinary records: the list becomes one type 2 reminder stamped with the current time.
        if (list.size() == 0)
        {
            Practice3ListModel model = new Practice3ListModel();
            model.setModelType(2);
            model.setModelTime(new java.util.Date().getTime());
            model.setModelAlert(getString(R.string.practice5_self_never_do_practice));
            list.add(model);
        }
        else if (list.get(0).getModelType() == 1)
        {
            // Days between now and the newest group's date.
            long differDays = DateUtil.caculateDifferDays(new java.util.Date().getTime(), list.get(0).getModelTime());
            // If the newest group is older than today, a reminder carrying the day count is put in
            // front; for example, 3 days gives reminder, header, records. If the newest group is
            // today, its header is removed, so today's records start the list with no date row.
            if (differDays > 0)
            {
                Practice3ListModel model = new Practice3ListModel();
                model.setModelType(2);
                model.setModelTime(new java.util.Date().getTime());
                model.setModelAlert(String.format(getString(R.string.practice5_self_some_day_not_do_practice), differDays));
                list.add(0, model);
            }
            else
            {
                list.remove(0);
            }
        }
        else
        {
            LogUtils.e(TAG + "--groupPractices-->list\u7684\u7b2c\u4e00\u6761\u6570\u636e\u7c7b\u578b\u4e0d\u5bf9\uff0c\u65e0\u6cd5\u6dfb\u52a0\u63d0\u9192\u5b9e\u4f8b-modelType = " + list.get(0).getModelType());
        }
        
        return list;
    }
    
    @Override
    public boolean isHide()
    {
        return false;
    }
    
    @Override
    public boolean isNeedRemove()
    {
        return false;
    }
    
    /**
     * The right title-bar slot shows the platform search icon, while getLeftRes returns 0 and
     * hideLeft returns true, so no left button appears.
     */
    @Override
    public int getRightRes()
    {
        return android.R.drawable.ic_menu_search;
    }
    
    @Override
    public int getLeftRes()
    {
        return 0;
    }
    
    @Override
    public int getFragmentTitleResourceId()
    {
        return R.string.practice5_self;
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
    public boolean hideLeft()
    {
        // 右边是search按钮
        return true;
    }
    
    @Override
    public boolean hideRight()
    {
        return false;
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public void onResponseOK(HSResponse response, int Tag)
    {
        // Tag 3 replaces the list with page one; tag 4 appends the next page.
        switch (Tag)
        {
            case 3:
                JSONObject json1 = (JSONObject) response.getData();
                LogUtils.d(TAG + json1);
                try
                {
                    // A missing res field reads as 0 and is treated as a failed load.
                    int res = json1.optInt("res", 0);
                    if (res == 1)
                    {
                        String items = json1.getString("data");
                        Type type = new TypeToken<List<Practice3ListModel>>()
                        {
                        }.getType();
                        // The freshly parsed page replaces the whole list before it is grouped.
                        listPractice = new Gson().fromJson(items, type);
                        listPractice = groupPractices(listPractice);
                        if (listPractice == null)
                        {
                            listPractice = new ArrayList<Practice3ListModel>();
                        }
                        mAdapter.refreshData(listPractice);
                        
                        // The next load more will request page 2.
                        pageNum = 2;
                    }
                    else
                    {
                        shortMessage(R.string.msg_load_failed);
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    shortMessage(R.string.msg_load_failed);
                }
                // Runs after success or failure, so the spinner and the pull-down indicator always
                // stop.
                mLoadingView.setVisibility(View.GONE);
                mSwipeLayout.setRefreshing(false);
                break;
            
            case 4:
                JSONObject json2 = (JSONObject) response.getData();
                LogUtils.d(TAG + json2);
                try
                {
                    int res = json2.optInt("res", 0);
                    if (res == 1)
                    {
                        String items = json2.getString("data");
                        Type type = new TypeToken<List<Practice3ListModel>>()
                        {
                        }.getType();
                        List<Practice3ListModel> practices = new Gson().fromJson(items, type);
                        if (listPractice == null)
                        {
                            listPractice = new ArrayList<Practice3ListModel>();
                        }
                        if (practices != null && practices.size() > 0)
                        {
                            // New raw records are appended to the already grouped list;
                            // groupPractices then rebuilds all headers and the reminder row.
                            listPractice.addAll(practices);
                        }
                        
                        listPractice = groupPractices(listPractice);
                        
                        mAdapter.refreshData(listPractice);
                        
                        // The page number advances only when res is 1, so a failed page is
                        // requested again next time.
                        pageNum++;
                    }
                    else
                    {
                        shortMessage(R.string.msg_load_failed);
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    shortMessage(R.string.msg_load_failed);
                }
                // The load-more indicator stops whether or not the page loaded.
                mSwipeLayout.setLoading(false);
                break;
        }
    }
    
    @Override
    public void onResponseError(HSResponse response, int Tag)
    {
        
    }
}
