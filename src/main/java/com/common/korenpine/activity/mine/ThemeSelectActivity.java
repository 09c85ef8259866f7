/*
 * Theme picker that lists two color choices in a grid; a tap stores the chosen theme index and
 * launches SplashActivity. onCreate must run initView before initData, because initData attaches
 * the adapter to the grid found in initView, and initListener needs both the grid and the nav bar.
 * Each grid item is a map whose "resId" and "name" values the SimpleAdapter binds to the
 * colorImage and colorText views.
 */
package com.common.korenpine.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.common.korenpine.R;
import com.common.korenpine.activity.SplashActivity;
import com.common.korenpine.common.BaseActivity;
import com.common.korenpine.manager.SharedPreferencesForSetting;
import com.common.korenpine.view.NavBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ThemeSelectActivity extends BaseActivity {
    private NavBar navBar;
    private GridView themeColorGridView;
    private SimpleAdapter adapter;
    private List<HashMap<String, Object>> colorsMapList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_select);

        initView();
        initData();
        initListener();
    }

    private void initView() {
        navBar = (NavBar) findViewById(R.id.navBar);
        navBar.hideRight(true);
        navBar.hideLeft(false);
        navBar.setLeftImage(android.R.drawable.ic_menu_revert);
        navBar.setTitle(R.string.setting_theme);

        themeColorGridView = (GridView) findViewById(R.id.themeColorGridView);
    }

    private void initData() {
        colorsMapList = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("resId", R.color.hs_blue1);
        map.put("name", "天空蓝");
        colorsMapList.add(map);

        map = new HashMap<String, Object>();
        map.put("resId", R.color.hs_green1);
        map.put("name", "薄荷绿");
        colorsMapList.add(map);

        // Keys bind by array order, so "resId" goes to R.id.colorImage and "name" to
        // R.id.colorText. The list order fixes grid positions, making position 0 the blue map and
        // 1 the green one.
        adapter = new SimpleAdapter(this, colorsMapList, R.layout.list_item_theme, new String[]{"resId", "name"}, new int[]{R.id.colorImage, R.id.colorText});
        themeColorGridView.setAdapter(adapter);
    }

    private void initListener() {
        themeColorGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 stores index 0, and any other position stores 1.
                if (position == 0) {
                    SharedPreferencesForSetting.getInstance(ThemeSelectActivity.this).setThemeIndex(0);
                } else {
                    SharedPreferencesForSetting.getInstance(ThemeSelectActivity.this).setThemeIndex(1);
                }

                // Called after the index is saved and before SplashActivity is started with a
                // plain intent that carries no extras or flags.
                application.closeProgressForRestart();
                //重新启动
                Intent intent = new Intent(ThemeSelectActivity.this, SplashActivity.class);
                startActivity(intent);
            }
        });

        navBar.OnLeftClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes the screen without saving; the theme index is written only on an
                // item tap.
                finish();
            }
        });
    }
}
