/*
 * Shows this week's user ranking as a paged list fetched through PracticeController. The intent's
 * rankType picks the sort key: "totalNum" for 1 and "rightRate" otherwise. Pull-to-refresh and
 * load-more send the same request with tags 3 and 4. onResponseOK branches on that tag: 3 replaces
 * the list and 4 appends to it. pageNum starts at 1 and advances only after a successful response,
 * so a failed page is requested again next time.
 */
package com.common.korenpine.activity.practice;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.common.korenpine.R;
import com.common.korenpine.adapter.PracticePKAdapter;
import com.common.korenpine.business.PracticeController;
import com.common.korenpine.common.BaseActivity;
import com.common.korenpine.http.HSRequest;
import com.common.korenpine.http.HSResponse;
import com.common.korenpine.model.PKUser;
import com.common.korenpine.util.LogUtils;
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

/**
 小课程排名
 */
public class PracticeRankingActivity extends BaseActivity implements HSRequest.OnResponseListener {
    private NavBar mNavBar = null;
    private SwipeLayout mSwipeLayout = null;
    private ListView mListView = null;
    private LoadingView mLoadingView = null;


    private PracticePKAdapter mAdapter;
    /**
     * The next page to request. refresh resets it to 1, and each successful response adds one.
     */
    private Integer           pageNum = 1;
    private Integer           pageSize = 20;
    private final String       TAG = PracticeRankingActivity.class.getSimpleName();
    /**
     * 1 ranks by "totalNum" and any other value by "rightRate". The adapter also receives it to
     * choose how rows are shown.
     */
    private int    rankType    = 0; //0开始
    private List<PKUser> listUsers = null;
    private PracticeController controller;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practice_ranking);
        // Receives the activity itself, which implements HSRequest.OnResponseListener and whose
        // onResponseOK handles the tagged replies.
        controller = new PracticeController(application,this);
        initView();
        initListener();
        initViewData();
        // The first request runs after initViewData, so rankType has already been read from the
        // intent when the sort key is chosen.
        refresh();
    }

    private void initView() {
        mNavBar = (NavBar) findViewById(R.id.nb_practice_ranking);
        mNavBar.setLeftImage(android.R.drawable.ic_menu_revert);
        mNavBar.setTitle(R.string.title_activity_practice_ranking);
        mNavBar.hideRight(true);

        mSwipeLayout = (SwipeLayout) findViewById(R.id.slayout_practice_ranking);
        mListView = (ListView) findViewById(R.id.lv_practice_ranking);
        mListView.setHeaderDividersEnabled(false);
        mListView.setFooterDividersEnabled(false);
        mLoadingView = (LoadingView) findViewById(R.id.loadingview_practice_ranking);
        // Stays visible until the first refresh reply is handled, whether that reply succeeded or
        // failed.
        mLoadingView.setVisibility(View.VISIBLE);
    }

    private void initListener() {
        mNavBar.OnLeftClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mSwipeLayout.setOnPullListener(new SwipeLayout.OnPullListener() {

            @Override
            public void onRefresh() {
                refresh();
            }

            @Override
            public void onLoadMore() {
                loadMore();
            }

        });
    }

    private void initViewData() {

        rankType = getIntent().getIntExtra("rankType", 0);
        listUsers = new ArrayList<PKUser>();
        mAdapter = new PracticePKAdapter(this, listUsers);
        mListView.setAdapter(mAdapter);
    }

    private void refresh() {
        pageNum = 1;
        // tag 3: refresh response
        controller.getOrgThisWeekRankingList(rankType == 1 ? "totalNum" : "rightRate", pageNum, pageSize, 3);
    }

    private void loadMore() {
        // tag 4: load-more response
        controller.getOrgThisWeekRankingList(rankType == 1 ? "totalNum" : "rightRate", pageNum, pageSize, 4);
    }

    @Override
    public void onResponseOK(HSResponse response, int Tag) {
        switch (Tag) {
            case 3:
                // The reply is expected to be a JSONObject with res equal to 1 and a "list" string
                // under "data", which Gson parses into PKUser objects. A refresh replaces
                // listUsers with a new list and hands it to the adapter.
                JSONObject json1 = (JSONObject) response.getData();
                LogUtils.d(TAG + json1);
                try {
                    int res = json1.optInt("res", 0);
                    if (res == 1) {
                        String items = json1.getJSONObject("data").getString("list");
                        Type type = new TypeToken<List<PKUser>>() {
                        }.getType();
                        listUsers = new Gson().fromJson(items, type);
                        if (listUsers == null) {
                            listUsers = new ArrayList<PKUser>();
                        }
                        mAdapter.setRankType(rankType);
                        mAdapter.refreshData(null, listUsers);
                        // After a refresh, pageNum becomes 2, so the next load-more asks for page
                        // 2.
                        pageNum++;
                    } else {
                        shortMessage(R.string.msg_load_failed);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    shortMessage(R.string.msg_load_failed);
                }
                // Runs after the try block in every refresh case, so the loading view and the
                // refresh spinner end even when the reply fails.
                mLoadingView.setVisibility(View.GONE);
                mSwipeLayout.setRefreshing(false);
                break;
            case 4:
                JSONObject json2 = (JSONObject) response.getData();
                LogUtils.d(TAG + json2);
                try {
                    int res = json2.optInt("res", 0);
                    if (res == 1) {
                        String items = json2.getJSONObject("data").getString("list");
                        Type type = new TypeToken<List<PKUser>>() {
                        }.getType();
                        // Appends to the current list. An empty page adds nothing but still
                        // advances pageNum. For example, a refresh leaves pageNum at 2, a
                        // successful load-more appends page 2 and sets 3, and a failed one keeps 2
                        // so page 2 is asked again.
                        List<PKUser> practices = new Gson().fromJson(items, type);
                        if (listUsers == null) {
                            listUsers = new ArrayList<PKUser>();
                        }
                        if (practices != null && practices.size() > 0) {
                            listUsers.addAll(practices);
                        }
                        mAdapter.setRankType(rankType);
                        mAdapter.refreshData(null, listUsers);
                        pageNum++;
                    } else {
                        shortMessage(R.string.msg_load_failed);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    shortMessage(R.string.msg_load_failed);
                }
                // Only the load-more branch stops the loading indicator; the refresh branch stops
                // the refreshing one instead.
                mSwipeLayout.setLoading(false);
                break;
        }
    }

    @Override
    public void onResponseError(HSResponse response, int Tag) {

    }

}
