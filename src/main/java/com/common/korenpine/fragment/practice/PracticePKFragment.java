/*
 * Shows the user's weekly practice score, weekly rank and the organisation's top entries for the
 * week. A wave gauge fills with the user's score as a share of the first entry's rightNum.
 * refreshData sends three requests whose replies return to onResponseOK by tag: 3 sets the score,
 * 4 the rank, and 5 the list and maxScore. After every reply handled there, setProgress redraws
 * the gauge from mySocre and maxScore, so the gauge catches up as each reply lands.
 */
package com.common.korenpine.fragment.practice;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.activity.practice.PracticeRankingActivity;
import com.common.korenpine.adapter.PracticeRankingAdapter;
import com.common.korenpine.business.PracticeController;
import com.common.korenpine.common.BaseActivity;
import com.common.korenpine.fragment.BaseFragment;
import com.common.korenpine.http.HSRequest;
import com.common.korenpine.http.HSResponse;
import com.common.korenpine.model.PKUser;
import com.common.korenpine.view.WaveView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PracticePKFragment extends BaseFragment implements HSRequest.OnResponseListener, AdapterView.OnItemClickListener{

    private ListView listView;
    private WaveView waveView;

    PracticeController practiceController;

    PracticeRankingAdapter adapter;
    private List<PKUser> userList;
    private TextView score;
    private TextView index;

    /**
     * Both start at 0 and keep their last value when a reply carries no usable data, so the gauge
     * can show older numbers until new ones arrive.
     */
    private int maxScore;
    private int mySocre;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view =inflater.inflate(R.layout.fragment_practice_pk, null);
        initView(view);
        initData();
        initListener();
        return view;
    }

    private void initView(View view) {
        listView=(ListView) view.findViewById(R.id.lv_practice5_pk);
        score= (TextView) view.findViewById(R.id.score);
        index= (TextView) view.findViewById(R.id.index);
        waveView= (WaveView) view.findViewById(R.id.wave_view);

        float palstance = 0.6f;
        int amplitude =15 ; //振幅

        int refreshTime = 3;    //每帧间隔

        int waveColor = Color.parseColor("#8800CCFF");   //波浪颜色

        waveView.setWaveColor(waveColor)
                .setAmplitude(amplitude).setPalstance(palstance).setRefreshTime(refreshTime);
        waveView.setOnFinishedListener(new WaveView.OnFinishedListener() {
            @Override
            public void onFinished() {
            }
        });

    }

    private void initData() {
        practiceController=new PracticeController(application,this);
        userList=new ArrayList<PKUser>();
        adapter = new PracticeRankingAdapter(getActivity(), userList);
        listView.setAdapter(adapter);

        refreshData();
    }

    private void initListener() {
        listView.setOnItemClickListener(this);
    }
    /**
     * Requests the score (tag 3), the user's rank (tag 4) and the top entries ordered by rightNum
     * (tag 5); each reply is handled on its own.
     */
    private void refreshData(){
        practiceController.getUserThisWeekIntegral(3);
        practiceController.getUserThisWeekRanking(4);
        practiceController.getOrgThisWeekRankingList("rightNum",1,3,5);
    }

    /**
     * Updates the gauge only when max is above 0, which also avoids dividing by zero. The ratio is
     * my / max; for example, 30 of 120 gives 0.25. The update is posted 100 ms later through a
     * Handler bound to the calling thread's Looper.
     */
    private void setProgress(int my,int max){

        if(max > 0){
            final float progress = (float)my/max;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    waveView.updateProgress(progress);
                }
            }, 100);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the last known ratio at once, then fetches fresh values that redraw it.
        setProgress(mySocre,maxScore);
        refreshData();
    }
    /**
     * 刷新进度显示
     */
    public void reload(){
        setProgress(mySocre,maxScore);
    }

    @Override
    public boolean isNeedRemove() {
        return false;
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
    public void onResponseOK(HSResponse response, int Tag) {
        switch (Tag){
            case 3:
                JSONObject json=(JSONObject) response.getData();
                try {
                    // A negative value means no score yet: the label says so and mySocre keeps its
                    // previous value.
                    int res=json.optInt("res",0);
                    if(res==1){
                        int value=json.getJSONObject("data").getInt("value");
                        if(value<0){
                            score.setText("暂无积分");
                        }else {
                            score.setText(value+"分");
                            mySocre=value;
                        }
                    }else {
                        shortMessage(R.string.msg_load_failed);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    shortMessage(R.string.msg_load_failed);
                }
                break;
            case 4:
                JSONObject json2=(JSONObject) response.getData();
                try {
                    int res=json2.optInt("res",0);
                    if(res==1){
                        int value=json2.getJSONObject("data").getInt("value");
                        // A rank of zero or below shows the no-ranking text.
                        if(value<=0){
                            index.setText("暂无排名");
                        }else {
                            index.setText("第"+value+"名");
                        }
                    }else {
                        shortMessage(R.string.msg_load_failed);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    shortMessage(R.string.msg_load_failed);
                }
                break;
            case 5:
                JSONObject json5=(JSONObject) response.getData();
                try {
                    int res=json5.optInt("res",0);
                    if(res==1){
                        String items=json5.getJSONObject("data").getString("list");
                        Type type = new TypeToken<List<PKUser>>() {
                        }.getType();
                        List<PKUser> list = new Gson().fromJson(items, type);
                        userList.clear();
                        if(list!=null&&list.size()>0){
                            userList.addAll(list);
                            // The gauge measures the user against the first row; an empty list
                            // leaves maxScore unchanged.
                            maxScore = list.get(0).getRightNum();
                        }
                        adapter.notifyDataSetChanged();
                    }else {
                        shortMessage(R.string.msg_load_failed);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    shortMessage(R.string.msg_load_failed);
                }
                break;

        }
        // Runs after every successful reply, including ones whose res is not 1, so the gauge
        // always reflects the current pair of values.
        setProgress(mySocre,maxScore);
    }

    @Override
    public void onResponseError(HSResponse response, int Tag) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Any row opens the full ranking screen; the clicked position is not passed on.
        Intent intent = new Intent();
        intent.setClass(getActivity(), PracticeRankingActivity.class);
        startActivity(intent);
    }
}
