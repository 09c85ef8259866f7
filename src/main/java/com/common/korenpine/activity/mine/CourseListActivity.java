/*
 * Hosts the list of studied courses in one fragment container under a navigation bar whose left
 * button closes the screen. The fragment is added only on a fresh start.
 */
package com.common.korenpine.activity.mine;

import android.os.Bundle;
import android.view.View;

import com.common.korenpine.R;
import com.common.korenpine.common.BaseActivity;
import com.common.korenpine.fragment.course.CourseStudyedFragment;
import com.common.korenpine.view.NavBar;

/**
 * 我的课程：学习过的课程列表（CourseStudyedFragment）
 */
public class CourseListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_list);
        NavBar navBar = (NavBar) findViewById(R.id.nb_course_list);
        navBar.setLeftImage(R.drawable.nav_left_arraw);
        navBar.setTitle(R.string.title_activity_course_list);
        navBar.hideRight(true);
        navBar.OnLeftClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // On recreation the fragment manager restores the existing fragment, and adding it again
        // would stack a second copy in fl_course_list.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_course_list, new CourseStudyedFragment()).commit();
        }
    }
}
