/*
 * Shows a course's stages as an expandable list whose children are lessons, homework and file
 * packages, with a floating copy of the top group row that is pushed up as the next group scrolls
 * in. The host must be a NoSlideCourseActivity implementing OnLessonAndHomeworkSelectedListener.
 * onAttach reads the course, target id and type from it, onCreateView builds the views and calls
 * requestStages, and CourseController3 answers through onResponseOK with tag 3. That callback
 * parses the stages with Gson, locates the target item, computes per-stage averages and calls
 * select, which reports the choice to the listener. mGroupPosition/mChildPosition hold the current
 * selection, shared by the adapter's highlighting and by getPreModel/getNextModel navigation.
 */
package com.common.korenpine.activity.course;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.business.CourseController3;
import com.common.korenpine.common.BaseActivity;
import com.common.korenpine.common.KorenpineApplication;
import com.common.korenpine.fragment.BaseFragment;
import com.common.korenpine.http.HSRequest;
import com.common.korenpine.http.HSResponse;
import com.common.korenpine.model.Course3;
import com.common.korenpine.model.CourseStage3;
import com.common.korenpine.model.LessonAndHomework3;
import com.common.korenpine.util.LogUtils;
import com.common.korenpine.util.statistics.StatisticsUtil;
import com.common.korenpine.view.LoadingView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseStageFragment extends BaseFragment implements HSRequest.OnResponseListener {
	/** tag号 */
	private static final String TAG = CourseStageFragment.class.getSimpleName();
	/** 展示课程阶段的列表 */
	private ExpandableListView mListView;
	/** 阶段列表的适配器 */
	private CourseStageAdapter mAdapter;
	/** 想要处理事件的接口对象 */
	private OnLessonAndHomeworkSelectedListener mListener;
	
	/**
	 * Floating copy of a group row laid over the top of the list; refreshHeaderViewData fills it
	 * and onScroll shifts it through its top margin.
	 */
	private FrameLayout headerView;
	
	/**
	 * Measured only when the first visible row is a group; it stays 0 until then, and onScroll
	 * skips all header positioning while it is 0.
	 */
	private int headerViewHeight = 0; // 顶部浮动组件的高度
	
	/**
	 * Starts at -1 so the first valid top group always triggers a header rebind; the header click
	 * handler expands or collapses this group.
	 */
	private int headerViewPos = -1; // 当前顶部组件所表示的group的position
	
	/**
	 * Close button; its click here only records a statistics event.
	 */
	private ImageView ivClose;
	
    /**
     * Views inside the floating header, found by the same ids the adapter's GroupHolder uses.
     */
    private ImageView ivStage;
    
    private TextView tvTitle;

    private ImageView ivStatus;
    
    private ImageView ivProgress;
    
	/** 存储所有阶段的列表 */
	private List<CourseStage3> listStages = null;
	
	private int tempCourseId = -1;
	
	/**
	 * Clamped to 0 or more; its negation becomes the header's top margin.
	 */
	private int tempY = 0; // 记录headerview平移的距离
	
	/**
	 * Current selection: the adapter highlights the child at this pair, and navigation steps from
	 * it. Written by select, setPosition, getPreModel, getNextModel and the response handler.
	 */
	private int mGroupPosition = 0; // 点击的group
	
	private int mChildPosition = 0; // 点击的child
	
	/**
	 * Last pair accepted by select, which ignores a repeat of the same pair. refreshData resets
	 * both to -1 so the reload's select always goes through, and the navigation methods keep them
	 * in step with the current selection.
	 */
	private int lastGroupPosition = -1; // 上一个点击的group
	
	private int lastChildPosition = -1; // 上一个点击的child
	
	/**
	 * Its uuid compared with application.getUUID() decides whether this is the user's own course,
	 * which picks the request type and whether progress icons are shown.
	 */
	private Course3 course = null; // 要查看阶段的课程
	
	private CourseController3 courseController;
	
	/**
	 * Id and resType of the item to locate in the loaded stages; jumpFrom == 1 enables a message
	 * when it is not found.
	 */
	private String id = null;
	
	private int resType = -1;

	private int jumpFrom = 0;
	
    private LoadingView mLoadingView = null;
    
    /**
     * Background resource for the selected child, resolved from the theme attribute hsThemeColor3
     * in initView, with R.color.nav_bg as fallback.
     */
    private int selectColorId = 0;

	/** 当fragment与activity关联时调用 */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails with a clearer message when the host does not implement the callback
            // interface.
            mListener = (OnLessonAndHomeworkSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + "must implement OnLessonAndHomeworkSelectedListener");
        }
        // The host is also cast to NoSlideCourseActivity without a check, so any other host throws
        // ClassCastException here.
        course = ((NoSlideCourseActivity) activity).getCourse();
        id = ((NoSlideCourseActivity) activity).getLessonOrHomeworkId();
        resType = ((NoSlideCourseActivity) activity).getType();
        jumpFrom = ((NoSlideCourseActivity) activity).getJumpFrom();
        // The fragment passes itself as the response listener, so replies arrive in onResponseOK.
        courseController = new CourseController3((KorenpineApplication)activity.getApplicationContext(), this);
    }
	
	/** 创建视图: 绑定数据，设置监听事件 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    // Order matters: initView finds the views that initViewData, initListener and
	    // requestStages use. With a null parent, layout params from the root of the XML are not
	    // applied.
	    View view = inflater.inflate(R.layout.fragment_course_stage, null);
		initView(view);
		initViewData();
		initListener();
		requestStages();
		return view;
	}

    /**
     * Returns the field itself; onResponseOK may replace it with a new list later.
     */
    public List<CourseStage3> getCourseStageList() {
        return listStages;
    }

	/** 每次显示fragment时调用 **/
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Re-reads the course, id and type from the host and reloads. Without a course it hides the
	 * list, header and loading view; otherwise it empties the list, redraws, resets the last
	 * selection so select will accept the reloaded position, and requests again. mAdapter is used
	 * unchecked, so this needs onCreateView to have run.
	 */
	public void refreshData(){
        course = ((NoSlideCourseActivity) getActivity()).getCourse();
        id = ((NoSlideCourseActivity) getActivity()).getLessonOrHomeworkId();
        resType = ((NoSlideCourseActivity) getActivity()).getType();
        if (course == null) {
        	if(mListView != null)
        		mListView.setVisibility(View.GONE);
        	if(headerView != null)
        		headerView.setVisibility(View.GONE);
        	if(mLoadingView != null)
        		mLoadingView.setVisibility(View.GONE);
        } else {
        	if(mListView != null)
        		mListView.setVisibility(View.VISIBLE);
        	if(headerView != null)
        		headerView.setVisibility(View.VISIBLE);
        	if(mLoadingView != null)
        		mLoadingView.setVisibility(View.VISIBLE);
            if (listStages == null) {
                listStages = new ArrayList<CourseStage3>();
            } else {
                listStages.clear();
            }
            mAdapter.notifyDataSetChanged();
            lastGroupPosition = -1;
            lastChildPosition = -1;
            requestStages();
        }
	}

	/** 初始化界面 */
	private void initView(View view) {
		mListView = (ExpandableListView) view.findViewById(R.id.elv_course_stage);
		mListView.setHeaderDividersEnabled(false);
		mListView.setFooterDividersEnabled(false);
		// The group layout draws its own open/closed icon (label_open/label_close), so the
		// built-in indicator is removed.
		mListView.setGroupIndicator(null);
		ivClose = (ImageView)view.findViewById(R.id.iv_course_close);
        mLoadingView = (LoadingView) view.findViewById(R.id.loadingview_course_stage);
        // Resolves the theme attribute to a resource id; a TypedArray must be recycled after
        // reading.
        TypedArray array = getActivity().getTheme().obtainStyledAttributes(new int[] { R.attr.hsThemeColor3 });
        selectColorId = array.getResourceId(0, R.color.nav_bg);
        array.recycle();
		initHeaderView(view);
	}
	
	private void initHeaderView(View view) {
        headerView = (FrameLayout) view.findViewById(R.id.flayout_course_stage_header);
        // Inflates the adapter's own group row layout into the header, attached to it, so the
        // floating header looks the same as a real group row.
        LayoutInflater.from(getActivity()).inflate(R.layout.layout_course_stage_group_item, headerView, true);
        ivStage = (ImageView) headerView.findViewById(R.id.iv_course_stage_group_item);
        tvTitle = (TextView) headerView.findViewById(R.id.tv_course_stage_group_item_name);
        ivStatus = (ImageView) headerView.findViewById(R.id.iv_course_stage_group_item_status);
        ivProgress = (ImageView) headerView.findViewById(R.id.iv_course_stage_group_item_progress);
	}

	/** 初始化界面的数据 */
	private void initViewData() {
		// Starts empty so the adapter never counts a null list before the response arrives.
		listStages = new ArrayList<CourseStage3>();
		mAdapter = new CourseStageAdapter(getActivity());
		mListView.setAdapter(mAdapter);
	}
	
	/**
	 * Repeats getGroupView's binding for one group in the floating header: title, open/closed
	 * icon, and for the user's own course a progress icon shown only while collapsed. avgMaster
	 * picks the icon by exact comparison: 0 not started, 100 done, anything else such as 37.5 in
	 * progress. groupPosition must be inside listStages and course must be set.
	 */
	private void refreshHeaderViewData(int groupPosition) {
        final CourseStage3 stage = listStages.get(groupPosition);
        tvTitle.setText(TextUtils.isEmpty(stage.getStageName()) ? "" : stage.getStageName());
        ivStatus.setVisibility(View.GONE);
        if (mListView.isGroupExpanded(groupPosition)) {
            ivStage.setImageResource(R.drawable.label_open);
        } else {
            ivStage.setImageResource(R.drawable.label_close);
        }
        if (course.getUuid() != null && course.getUuid().equals(application.getUUID()) && !mListView.isGroupExpanded(groupPosition)) {
            ivProgress.setVisibility(View.VISIBLE);
            if(stage.getAvgMaster() == 0f){
                ivProgress.setImageResource(R.drawable.label_do_not_n);
            } else if(stage.getAvgMaster() == 100f){
                ivProgress.setImageResource(R.drawable.label_do_done_n);
            } else{
                ivProgress.setImageResource(R.drawable.label_do_doing_n);
            }
        } else {
            ivProgress.setVisibility(View.INVISIBLE);
        }
	}

	/** 添加监听事件 */
	private void initListener() {
		// Only a statistics event is counted here.
		ivClose.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
			    StatisticsUtil.addUserEventCount(application, "课程详情-侧滑目录关闭按钮点击");
			}
			
		});
		
		// Toggles the group the floating header shows; the list then calls the expand or collapse
		// listener below.
		headerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {   
                if (mListView.isGroupExpanded(headerViewPos)) { // 展开的状态则需要收缩
                    mListView.collapseGroup(headerViewPos);
                } else { // 收缩的状态需要展开
                    mListView.expandGroup(headerViewPos, true);
                }
			}
		});
		
		mListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int groupPosition) {
                StatisticsUtil.addUserEventCount(application, "课程详情-阶段收起");
			}
		});
		
		// On expand, notifyDataSetChanged redraws rows and also rebinds the floating header so its
		// icon matches; with no stages loaded an error message is shown instead.
		mListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				StatisticsUtil.addUserEventCount(application, "课程详情-阶段展开");
				if (listStages == null || listStages.size() == 0 || listStages.get(groupPosition) == null) {
					shortMessage(R.string.msg_error_init_data);
				} else {
					// 点击后改变控件状态需要通知适配器
					mAdapter.notifyDataSetChanged();
				}
			}
		});
		
		/** 选中某课程事件 */
		mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			// Counts the event and delegates to select with closeDrawers true; returning true
			// marks the click as handled.
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			    StatisticsUtil.addUserEventCount(application, "课程详情-阶段下课件被点击");
				return select(groupPosition, childPosition, true);
			}
		});
		
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				/**
				 * 1. 判断当前第一个item对应的是组还是孩子。 
				 * 		① 若为孩子则取孩子的父组。 
				 * 		否则取自身组。 更新头布局显示的信息。 
				 * 2. 当ExpandableListView进行滚动的时候，会不断的回调该函数。 
				 *    记录第二组视图的顶部位置的y轴坐标。 即distance。 
				 */

				// 获得当前第一组的索引
				int firstPos = view.pointToPosition(0, 0);
				// INVALID_POSITION means no row sits at the top-left corner, for example with an
				// empty list; the header is left as it is.
				if (firstPos == AdapterView.INVALID_POSITION) {
					return;
				}
				// 获得展开的包装类 (00000000 00000000 00000000 00000000)(int类型32位二进制)
				long exPos = mListView.getExpandableListPosition(firstPos);
				// 获得孩子索引，-1表示该条目为组
				int groupPos = ExpandableListView.getPackedPositionChild(exPos);
				// 获得组索引
				int flatPos = ExpandableListView.getPackedPositionGroup(exPos);
				
				// 如果为组，判断是否已经展开
				if ((flatPos != -1 && mListView.isGroupExpanded(flatPos))
						|| groupPos != -1) {
					// 判断是组还是孩子 -1表示该条目为组
					if (groupPos == -1) { 
						// By the names, groupPos holds the packed child index and flatPos the
						// group index. The header shows when the top row is a child or an expanded
						// group; when it is a group, that row's height becomes the header height.
						headerViewHeight = mListView.getChildAt(0).getHeight();
						headerView.setVisibility(View.VISIBLE);
					} else {
						headerView.setVisibility(View.VISIBLE);
					}
					//如果组件高度有值
					if(headerViewHeight != 0){
						// Rebinds the header only when the top group changes, not on every scroll
						// callback.
						if (flatPos != -1 && flatPos != headerViewPos) {
							refreshHeaderViewData(flatPos);
							headerViewPos = flatPos;
						}
						// Probes the row just below the header's bottom edge; if it belongs to a
						// different group, that row's top is how far down the header may stay.
						// Example: header height 80 and next group top at 50 give tempY 30 and top
						// margin -30; with the next group at or below 80, tempY clamps to 0.
						int distance = headerViewHeight;
						// 计算第二个分组视图出现的位置--设置头组件平移的算法
						int nextPos = mListView.pointToPosition(0, headerViewHeight
								+ mListView.getDividerHeight());
						if (nextPos != -1) {
							// 第二个分组视图包装类
							long packNextPostion = mListView.getExpandableListPosition(nextPos);
							// 获得第二分组的索引
							int nextFlatPos = ExpandableListView.getPackedPositionGroup(packNextPostion);
							// 判断为分组并且索引不为-1
							if (nextFlatPos != -1 && nextFlatPos != headerViewPos) {
								// The adapter position is turned into a ListView child index by
								// subtracting the first visible position.
								distance = mListView.getChildAt(nextPos - mListView.getFirstVisiblePosition()).getTop();
							}
							// 这时计算的distance为第二分组距离分组高度那个位置的y轴高度。
							tempY = headerViewHeight - distance;
							if (tempY < 0) {
								tempY = 0;
							}
							// The header's layout params must be MarginLayoutParams for this cast;
							// a negative top margin slides it up.
							ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) headerView.getLayoutParams();
							layoutParams.topMargin = -tempY;
							headerView.setLayoutParams(layoutParams);

						}
					}
				} else {
					// The top row is a collapsed group, which already looks like the header, so
					// the floating copy is hidden.
					headerView.setVisibility(View.GONE);
				}
			}
		});
	}
	
	/**
	 * Without a course or uuid it reports -1 through onStageLoadFinish and sends nothing.
	 * Otherwise it shows the loading view and uses the full stage query for the user's own course
	 * or the video-only query for another's; both pass tag 3, matched in onResponseOK.
	 */
	private void requestStages(){
		if(course == null || TextUtils.isEmpty(course.getUuid())){
			shortMessage(R.string.msg_no_useful_data);
			if(mListener != null)
				mListener.onStageLoadFinish(-1);
		}else{
			mLoadingView.setVisibility(View.VISIBLE);
			if(course.getUuid().equals(application.getUUID())){ // 查询课程阶段列表
				courseController.selectCourseStage(course.getUuid(), course.getId(), 3);
			}else{
				courseController.selectCourseStageOnlyVideo(course.getUuid(), course.getId(), 3);
			}
		}
	}

	/**
	 * 点击选择课程后:
	 * 获取容器对应的索引
	 * 调用Fragment传过来的接口
	 */
	private boolean select(int groupPosition, int childPosition, boolean closeDrawers) {
		// A repeat of the last accepted pair does nothing but still returns true, so the click is
		// consumed without notifying the listener again.
		if(lastGroupPosition != groupPosition || lastChildPosition != childPosition){
			this.lastGroupPosition = groupPosition;
			this.lastChildPosition = childPosition;
			mGroupPosition = groupPosition;
			mChildPosition = childPosition;
			
			// 点击后改变控件状态需要通知适配器
			mAdapter.notifyDataSetChanged();
			// 获取相应对象成员变量
			LessonAndHomework3 lah = (LessonAndHomework3) mAdapter.getChild(groupPosition, childPosition);
			// 特殊情况，如果选中的lesson为空,则从头寻找下一个
			if (lah == null) {
				// No item at this pair, for example an empty stage: the search restarts from 0/0
				// and getNextModel moves forward to the next existing item, which may still be
				// null.
				mGroupPosition = 0;
				mChildPosition = 0;
				lah = getNextModel();
			} 
			// The listener gets the item, possibly null, and then the resolved positions, which
			// differ from the clicked ones after the fallback.
			if (mListener != null) {
				// 调用并传参通知监听者
				mListener.onLessonAndHomeworkSelected(lah, closeDrawers, true);
				mListener.getPosition(this,mGroupPosition, mChildPosition);
			}
		}
		return true;
	}
	
	public void setPosition(int groupPosition,int childPosition){
	    // Moves the highlight for the host; unlike select it neither updates the last-selection
	    // pair nor calls the listener.
	    mGroupPosition = groupPosition;
	    mChildPosition = childPosition;
        // 点击后改变控件状态需要通知适配器
        mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 选择当前位置的上一个
	 */
	public LessonAndHomework3 getPreModel() {
		// Steps the selection one item back and returns it, keeping the last-selection pair in
		// step. Within a stage it decrements the child; at a stage start it moves to the previous
		// stage's last item, recursing past stages without items; at 0/0 it stays there and
		// returns null. Example: at 2/0 with stage 1 holding 3 items, it returns item 1/2.
		LessonAndHomework3 lah = null;
		if (listStages == null || listStages.size() == 0) {
			shortMessage(R.string.course_no_stage);
			return null;
		}
		if (mChildPosition > 0) {
			mChildPosition--;
			lastChildPosition = mChildPosition;
			// With a null item list the call recurses from the decremented child until the child
			// reaches 0, and then the previous stage is tried.
			if (listStages.get(mGroupPosition).getResList()!= null) {
				lah = listStages.get(mGroupPosition).getResList().get(mChildPosition);
			} else {
				// 当前阶段没有课件列表,则继续向前寻找
				lah = getPreModel();
			}
		} else {
			if (mGroupPosition > 0) {
				mGroupPosition--;
				lastGroupPosition = mGroupPosition;
				if(listStages.get(mGroupPosition).getResList() != null && listStages.get(mGroupPosition).getResList().size() > 0){
					mChildPosition = listStages.get(mGroupPosition).getResList().size() - 1;
					lastChildPosition = mChildPosition;
					lah = listStages.get(mGroupPosition).getResList().get(mChildPosition);
				}else{
                    // An empty or missing item list leaves the child at 0, so the recursion falls
                    // through to the stage before.
                    mChildPosition = 0;
                    lastChildPosition = mChildPosition;
                    lah = getPreModel();
				}
			} else {
				// Nothing lies before 0/0; the position is pinned there and null is returned.
				mChildPosition = 0;
				mGroupPosition = 0;
				lastChildPosition = mChildPosition;
				lastGroupPosition = mGroupPosition;
			}
		}
		return lah;
	}

	/**
	 * 选择当前位置的下一个
	 */
	public LessonAndHomework3 getNextModel(){
		// Steps forward: next child in the stage, else the first item of the next stage, recursing
		// past stages whose list is null or empty; at the last item of the last stage the position
		// is pinned and null is returned. Example: at 0/2 in a 3-item stage 0, with stage 1 empty
		// and stage 2 filled, one recursion returns 2/0.
		LessonAndHomework3 lah = null;
        if (listStages == null || listStages.size() == 0) {
            shortMessage(R.string.course_no_stage);
        } else{
            if (listStages.get(mGroupPosition).getResList() != null) {
                if(mChildPosition < listStages.get(mGroupPosition).getResList().size() - 1) {
                    mChildPosition++;
                    lastChildPosition = mChildPosition;
                    lah = listStages.get(mGroupPosition).getResList().get(mChildPosition);
                } else {
                    if (mGroupPosition < listStages.size() - 1) {
                        mGroupPosition++;
                        mChildPosition = 0;
                        lastChildPosition = mChildPosition;
                        lastGroupPosition = mGroupPosition;
                        if(listStages.get(mGroupPosition) != null &&
                        		listStages.get(mGroupPosition).getResList() != null && 
                        		listStages.get(mGroupPosition).getResList().size() != 0){
                            lah = listStages.get(mGroupPosition).getResList().get(mChildPosition);
                        }else{
                        	lah = getNextModel();
                        }
                    } else {
                        // Already in the last stage: the position is clamped to its last child and
                        // nothing is returned.
                        mChildPosition = listStages.get(mGroupPosition).getResList().size() - 1;
                        mGroupPosition = listStages.size() - 1;
                        lastChildPosition = mChildPosition;
                        lastGroupPosition = mGroupPosition;
                    }
                }
            } else {
                // A stage with a null list goes straight to the next stage's first item.
                mChildPosition = 0;
                if (mGroupPosition < listStages.size() - 1) {
                    mGroupPosition++;
                    lastGroupPosition = mGroupPosition;
                    if(listStages.get(mGroupPosition) != null && listStages.get(mGroupPosition).getResList() != null && listStages.get(mGroupPosition).getResList().size() != 0){
                        lah = listStages.get(mGroupPosition).getResList().get(mChildPosition);
                    }else{
                    	lah = getNextModel();
                    }
                } else {
                    mGroupPosition = listStages.size() - 1;
                    lastGroupPosition = mGroupPosition;
                }
            }
        }
		return lah;
	}
	
	/** 更新完成的子进度值 */
	public void updateMasterVal(String lessonId, int masterVal){
		// Raises the mastery of every item whose id matches; a lower value never replaces a higher
		// one, so stored 60 stays 60 on an update of 40 but becomes 80 on 80. Then the stage
		// averages are recomputed and the rows and header redrawn. Matching items must have a
		// non-null id.
		if(!TextUtils.isEmpty(lessonId) && listStages != null){
	 		for(int i = 0; i < listStages.size(); i++){
	 			if(listStages.get(i) != null && listStages.get(i).getResList() != null && listStages.get(i).getResList().size() > 0){
	 				for(int j = 0; j < listStages.get(i).getResList().size(); j++){
	 					if(listStages.get(i).getResList().get(j) != null && listStages.get(i).getResList().get(j).getId().equals(lessonId) && listStages.get(i).getResList().get(j).getMasterVal() < masterVal){
	 						listStages.get(i).getResList().get(j).setMasterVal(masterVal);
	 					}
	 				}
	 			}
	 		}
	 		caculateStageAVGMaster();
	 		mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Sets each stage's avgMaster to the mean mastery of its non-null items, or 0 for a stage
	 * without items; null items count in neither sum nor count. Example: 100, 50 and a null item
	 * give 150 / 2 = 75. Icons compare against exactly 0 and 100, so only an all-zero or all-100
	 * stage shows not started or done. listStages must not be null.
	 */
	public void caculateStageAVGMaster(){
	 	for(int i = 0; i < listStages.size(); i++){
	 		float sumMaster = 0f;
	 		float masterLength = 0f;
			if(listStages.get(i) != null && listStages.get(i).getResList() != null && listStages.get(i).getResList().size() > 0){
				for(int j = 0; j < listStages.get(i).getResList().size(); j++){
					if(listStages.get(i).getResList().get(j) != null){
						// 累加当前阶段课件进度
						sumMaster += listStages.get(i).getResList().get(j).getMasterVal();
						// 记录当前阶段的课件数
						masterLength += 1f;
					}
				}
			}
			if(masterLength == 0f){
				listStages.get(i).setAvgMaster(0f);
			}else{
				listStages.get(i).setAvgMaster(sumMaster/masterLength);
			}
		}
	}

	/** 更新列表展示 */
	public void refreshList() {
	 	// 若想重新刷新列表的话需要通知适配器
		mAdapter.notifyDataSetChanged();
		// The selected stage is expanded before scrolling to it.
		if (!mListView.isGroupExpanded(mGroupPosition)) {
			mListView.expandGroup(mGroupPosition);
		}
		// Child 0 selects the group row; otherwise the child one before the current one is
		// selected, for example child 3 selects child 2. Passing true also expands the group.
		if (mChildPosition == 0) {
			mListView.setSelectedGroup(mGroupPosition);
		} else {
			mListView.setSelectedChild(mGroupPosition, mChildPosition - 1, true);
		}
	}
	
	/** 适配数据的内部类 */
	class CourseStageAdapter extends BaseExpandableListAdapter {

		private Context mContext;

		public CourseStageAdapter(Context con) {
			mContext = con;
		}

		@Override
		public int getGroupCount() {
			// Reads the fragment's field at call time, so a list replaced in onResponseOK shows up
			// after notifyDataSetChanged.
			return listStages.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Returns 0 for a missing stage or item list; any exception, such as an out-of-range
			// index, is printed and also gives 0.
			int count = 0;
			try {
				if(listStages.size() != 0 && listStages.get(groupPosition) != null){
					if(listStages.get(groupPosition).getResList() != null && listStages.get(groupPosition).getResList().size() != 0){
						count = listStages.get(groupPosition).getResList().size();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return count;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return listStages.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Returns null instead of throwing for missing stages, lists or out-of-range indices;
			// select uses this null to start its forward search.
			Object result = null;
			try {
				if(listStages.size() != 0 && listStages.get(groupPosition) != null){
					if(listStages.get(groupPosition).getResList() != null && listStages.get(groupPosition).getResList().size() != 0){
						result = listStages.get(groupPosition).getResList().get(childPosition);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are the positions themselves, so child ids repeat across groups.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		/** 获取父分组控件 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		    // Inflates and caches the row's views once per new row, then rebinds on every call.
		    // The binding matches refreshHeaderViewData so the floating header and real group rows
		    // look the same.
		    GroupHolder holder = null;
            if (convertView == null) {
                holder = new GroupHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_course_stage_group_item, parent, false);
                holder.ivStage = (ImageView) convertView.findViewById(R.id.iv_course_stage_group_item);
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_course_stage_group_item_name);
                holder.ivStatus = (ImageView) convertView.findViewById(R.id.iv_course_stage_group_item_status);
                holder.ivProgress = (ImageView) convertView.findViewById(R.id.iv_course_stage_group_item_progress);
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }
            
            CourseStage3 stage = listStages.get(groupPosition);
            // 初始化阶段标题
            holder.tvTitle.setText(TextUtils.isEmpty(stage.getStageName()) ? "" : stage.getStageName());
            // 初始化group图标
            if (mListView.isGroupExpanded(groupPosition)) {
                holder.ivStage.setImageResource(R.drawable.label_open);
            } else {
                holder.ivStage.setImageResource(R.drawable.label_close);
            }
            // 初始化每个课程阶段的进度条标识
            // 本人购买的课程
            if(course.getUuid() != null && course.getUuid().equals(application.getUUID())){
                // 若非点开状态则可见
                if(!mListView.isGroupExpanded(groupPosition)){
                	holder.ivProgress.setVisibility(View.VISIBLE);
                	if(stage.getAvgMaster() == 0f){
                		holder.ivProgress.setImageResource(R.drawable.label_do_not_n);
                    }else if(stage.getAvgMaster() == 100f){
                    	holder.ivProgress.setImageResource(R.drawable.label_do_done_n);
                    }else{
                    	holder.ivProgress.setImageResource(R.drawable.label_do_doing_n);
                    }
                } else{
                	holder.ivProgress.setVisibility(View.INVISIBLE);
                }
                
            } // 他人的课程不可见
            else{
            	holder.ivProgress.setVisibility(View.INVISIBLE);
            }
            
            holder.ivStatus.setVisibility(View.GONE);
			return convertView;
		}

		/** 获取子标题 */
		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			// The selected child, the one at mGroupPosition/mChildPosition, gets the theme
			// background, white text and the icon variants ending in _f; the others get gray_bg,
			// light text and _n variants. Rows are recycled, so background, colors and icons are
			// set again on each call.
			ChildHolder holder = null;
			if (convertView == null) {
			    holder = new ChildHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_course_stage_child_item, parent, false);
				holder.ivType = (ImageView) convertView.findViewById(R.id.iv_course_stage_child_item_type);
				holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_course_stage_child_item_name);
				holder.tvDescription = (TextView) convertView.findViewById(R.id.tv_course_stage_child_item_description);
				holder.ivStatus = (ImageView) convertView.findViewById(R.id.iv_course_stage_child_item_status);
				holder.ivProgress = (ImageView) convertView.findViewById(R.id.iv_course_stage_child_item_progress);
				convertView.setTag(holder);
			} else {
				holder = (ChildHolder) convertView.getTag();
			}
			/** 控件状态控制 */
			if (mGroupPosition == groupPosition && mChildPosition == childPosition) {// 选中的状态
			    convertView.setBackgroundResource(selectColorId);
				holder.tvTitle.setTextColor(getResources().getColor(R.color.white));
				holder.tvDescription.setTextColor(getResources().getColor(R.color.white));
				// A missing stage list or a null item falls through to the placeholder branch.
				if (listStages != null && listStages.get(groupPosition) != null && listStages.get(groupPosition).getResList() != null && listStages.get(groupPosition).getResList().size() != 0 && listStages.get(groupPosition).getResList().get(childPosition) != null) {
					LessonAndHomework3 lh = listStages.get(groupPosition).getResList().get(childPosition);
					/** resType: 0.课件 1.作业 2.课件包 */
					if(lh.getResType() == 0) { // 课件
						holder.ivType.setImageResource(R.drawable.label_lesson_f);
						holder.tvDescription.setVisibility(View.GONE);
					} else if(lh.getResType() == 1) { // 作业
						holder.ivType.setImageResource(R.drawable.label_homework_f);
						holder.tvDescription.setVisibility(View.VISIBLE);
						// Homework rows show a description built from the
						// course_total_question_num format with the item's total.
						holder.tvDescription.setText(String.format(getString(R.string.course_total_question_num), lh.getTotal()));
					} else if (lh.getResType() == 2) { // 课件包
						holder.ivType.setImageResource(R.drawable.label_file_f);
						holder.tvDescription.setVisibility(View.GONE);
					} else {
						LogUtils.e(TAG + "-->getChildView-->错误的类型ResType-->" + lh.getResType());
					}
                    // 本人购买的课程
                    if(course.getUuid() != null && course.getUuid().equals(application.getUUID())){
                    	holder.ivProgress.setVisibility(View.VISIBLE);
                    	if(lh.getMasterVal() == 0){
                    		holder.ivProgress.setImageResource(R.drawable.label_do_not_f);
                        }else if(lh.getMasterVal() == 100){
                        	holder.ivProgress.setImageResource(R.drawable.label_do_done_f);
                        }else{
                        	holder.ivProgress.setImageResource(R.drawable.label_do_doing_f);
                        }
                    } // 他人的课程不可见
                    else{
                    	holder.ivProgress.setVisibility(View.GONE);
                    }
					holder.tvTitle.setText(lh.getName());
					// 根据状态值来设置右侧状态提示图标,(1:新)
					if (lh.getIsNew() == 1) { // 新
						holder.ivStatus.setVisibility(View.VISIBLE);
					} else {
						holder.ivStatus.setVisibility(View.GONE);
					}
				} else { // 异常处理
					// Placeholder text with every icon and the description hidden when there is no
					// item to show.
					holder.tvTitle.setText("暂时没有内容");
					holder.ivType.setVisibility(View.GONE);
					holder.ivProgress.setVisibility(View.GONE);
					holder.tvDescription.setVisibility(View.GONE);
					holder.ivStatus.setVisibility(View.GONE);
				}
			} else { // 非选中的状态
			    convertView.setBackgroundResource(R.color.gray_bg);
				holder.tvTitle.setTextColor(getResources().getColor(R.color.common_text_light));
				holder.tvDescription.setTextColor(getResources().getColor(R.color.common_text_light));
				if (listStages != null && listStages.get(groupPosition) != null && listStages.get(groupPosition).getResList() != null && listStages.get(groupPosition).getResList().size() != 0 && listStages.get(groupPosition).getResList().get(childPosition) != null) {

					LessonAndHomework3 lh = listStages.get(groupPosition).getResList().get(childPosition);

					/** resType: 0.课件 1.作业 2.课件包 */
					if(lh.getResType() == 0) { // 课件
						holder.ivType.setImageResource(R.drawable.label_lesson_n);
						holder.tvDescription.setVisibility(View.GONE);
						
					} else if(lh.getResType() == 1) { // 作业
						holder.ivType.setImageResource(R.drawable.label_homework_n);
						holder.tvDescription.setVisibility(View.VISIBLE);
						holder.tvDescription.setText(String.format(getString(R.string.course_total_question_num), lh.getTotal()));
					} else if (lh.getResType() == 2) { // 课件包
						holder.ivType.setImageResource(R.drawable.label_file_n);
						holder.tvDescription.setVisibility(View.GONE);
					} else {
						LogUtils.e(TAG + "-->getChildView-->错误的类型ResType-->" + lh.getResType());
					}
                    
                    // 本人购买的课程
                    if(course.getUuid() != null && course.getUuid().equals(application.getUUID())){
                        holder.ivProgress.setVisibility(View.VISIBLE);
                        if(lh.getMasterVal() == 0)
                            holder.ivProgress.setImageResource(R.drawable.label_do_not_n);
                        else if(lh.getMasterVal() == 100)
                            holder.ivProgress.setImageResource(R.drawable.label_do_done_n);
                        else
                            holder.ivProgress.setImageResource(R.drawable.label_do_doing_n);
                    }else{ // 他人的课程不可见
                        holder.ivProgress.setVisibility(View.GONE);
                    }
					holder.tvTitle.setText(lh.getName());
					// 根据状态值来设置右侧状态提示图标,(1:新)
					if (lh.getIsNew() == 1) {
						holder.ivStatus.setVisibility(View.VISIBLE);
					} else {
						holder.ivStatus.setVisibility(View.GONE);
					}
				} else {
					holder.tvTitle.setText("暂时没有内容");
					holder.ivType.setVisibility(View.GONE);
					holder.ivProgress.setVisibility(View.GONE);
					holder.tvDescription.setVisibility(View.GONE);
					holder.ivStatus.setVisibility(View.GONE);
				}
			}
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		
		/** 刷新列表前需要做空判断，并更新顶部组件 */
        @Override
        public void notifyDataSetChanged() {
            // Replaces a null list, such as when Gson returns null, before the base notification
            // so the count methods never see null. It then rebinds the floating header to the
            // group at the top, keeping its icons right after expands, selections and data
            // changes; the size check skips a top position left over from a longer list.
            if(listStages == null)
                listStages = new ArrayList<CourseStage3>();
            super.notifyDataSetChanged();
            LogUtils.e("notifyDataSetChanged");
            int firstPos = mListView.pointToPosition(0, 0);
            if (firstPos != -1) {
                // 获得展开的包装类 (00000000 00000000 00000000 00000000)(int类型32位二进制)
                long exPos = mListView.getExpandableListPosition(firstPos);
                int flatPos = ExpandableListView.getPackedPositionGroup(exPos);
                if (flatPos != -1 && flatPos < listStages.size()) {
                    refreshHeaderViewData(flatPos);
                    headerViewPos = flatPos;
                }
            }
        }

		/** 子标题view的holder类 */
		class ChildHolder{
			ImageView ivType;
			TextView tvTitle;
			TextView tvDescription;
            ImageView ivStatus;
		    ImageView ivProgress;
		}

		/** 组标题view的holder类 */
		class GroupHolder{
		    ImageView ivStage;
	        TextView tvTitle;
	        ImageView ivStatus;
	        ImageView ivProgress;
		}
	}

	/** 定义实现列表与activity沟通的接口 */
	public interface OnLessonAndHomeworkSelectedListener {
	    /**
	     * Called only from select, with an item that may be null; every call from this class
	     * passes fromList as true.
	     */
	    public void onLessonAndHomeworkSelected(LessonAndHomework3 lah, boolean closeDrawers, boolean fromList);
	    /**
	     * Receives this fragment and the resolved selection after each accepted select.
	     */
	    public void getPosition(Object obj,int groupPosition, int childPosition);
	    /**
	     * Receives 1 when at least one stage has items, 0 when the load succeeded without items,
	     * and -1 when there is no course, res is not 1 or parsing fails.
	     */
	    public void onStageLoadFinish(int isHaveData);
	}
	
    /**
     * Hooks required by BaseFragment, all left empty or returning 0 or false here.
     */
    @Override
	public void rightClick(View v, BaseActivity context) {}

	@Override
	public void leftClick(View v, BaseActivity context) {}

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
	public boolean isNeedRemove() {
		return false;
	}

	@Override
	public void onResponseOK(HSResponse response, int Tag) {
		// Responses are ignored once the activity is gone or finishing, since the views and the
		// listener belong to it.
		if(getActivity() != null && (!getActivity().isFinishing())){
			switch (Tag) {
				case 3:{ // 查询课程阶段列表的回调函数
					mLoadingView.setVisibility(View.GONE);
                    boolean isHaveData = false;
                    String stages = "";
                    int classCount = 0;
                    int homeworkCount = 0;
                    int isCollect = 0;
                    int collectId = 0;
                    int isSupport = 0;
                    int supportId = 0;
                    // res must be 1 for success; a missing res defaults to 0 and counts as
                    // failure.
                    JSONObject json1 = (JSONObject) response.getData();
                    LogUtils.d(TAG + json1);
					try {
					    int res = json1.optInt("res", 0);
					    if(res == 1){
	                        boolean isFinded = false;
                            // Layout differs by request: the own-course reply has the stage list
                            // string in data and the counters at the top level, while the
                            // video-only reply nests stageList and the counters inside a data
                            // object. A missing key makes getInt/getString throw JSONException
                            // into the catch; collectId and supportId use optInt and default to 0.
                            if (course.getUuid() != null && course.getUuid().equals(application.getUUID())) {
                                stages = json1.getString("data");
                                
                                classCount = json1.getInt("classhourCount");
                                homeworkCount = json1.getInt("homeworkCount");
                                isCollect = json1.getInt("isCollect");
                                collectId = json1.optInt("collectId");
                                isSupport = json1.getInt("isSupport");
                                supportId = json1.optInt("supportId");
                            }else {
                                JSONObject obj = json1.getJSONObject("data");
                                if (obj != null) {
                                    stages = obj.getString("stageList");
                                    
                                    classCount = obj.getInt("classhourCount");
                                    homeworkCount = obj.getInt("homeworkCount");
                                    isCollect = obj.getInt("isCollect");
                                    collectId = obj.optInt("collectId");
                                    isSupport = obj.getInt("isSupport");
                                    supportId = obj.optInt("supportId");
                                }
                            }
                            // Copies the counters into the course object read from the host.
                            if (course != null) {
                                course.setClasscount(classCount);
                                course.setHomeworkCount(homeworkCount);
                                course.setIsCollect(isCollect);
                                course.setCollectId(collectId);
                                course.setIsSupport(isSupport);
                                course.setSupportId(supportId);
                            }
                            
                            // The TypeToken carries the generic List<CourseStage3> type that Gson
                            // needs to build typed elements.
                            Gson gson = new Gson();
							Type type = new TypeToken<List<CourseStage3>>() {
							}.getType();
							listStages = gson.fromJson(stages, type);
							// Redraws with the new stages before searching them.
							mAdapter.notifyDataSetChanged();
							if (listStages != null && listStages.size() > 0) { // 如果返回值不为空，判断定位lesson的位置
							    // Checks every item against resType and id; the loop does not
							    // stop, so with duplicates the last match wins. isHaveData becomes
							    // true once any stage has items. With no match the selection stays
							    // where it was.
							    for (int i = 0; i < listStages.size(); i++) {
	                                if(listStages.get(i) != null && listStages.get(i).getResList()!= null && listStages.get(i).getResList().size() > 0){
	    							    isHaveData = true;
		                                for(int j = 0; j < listStages.get(i).getResList().size(); j++){
		                                    if(listStages.get(i).getResList().get(j) != null && listStages.get(i).getResList().get(j).getResType() == resType && listStages.get(i).getResList().get(j).getId().equals(id)){
	                                            mGroupPosition = i;
		                                        mChildPosition = j;
		                                        isFinded = true;
		                                    }
		                                }
	                                }
	                            }
	                            caculateStageAVGMaster();
	                            mAdapter.notifyDataSetChanged();
	                            // Passes closeDrawers false; the listener is only called when this
	                            // pair differs from the last accepted one, which the -1 start
	                            // values and refreshData's reset ensure on loads.
	                            select(mGroupPosition, mChildPosition, false);
							}
							// Warns only when arriving with jumpFrom 1, stages have items, and the
							// target was not found.
							if(isHaveData && (!isFinded) && jumpFrom == 1){
							    shortMessage(R.string.course_your_downloaded_lesson_was_deleted);
							}
							if(mListener != null){
							    if(isHaveData){
							        mListener.onStageLoadFinish(1);
							    }else{
							        mListener.onStageLoadFinish(0);
							    }
							}
					    }else{
					        shortMessage(R.string.msg_load_failed);
					        if (mListener != null)
                                mListener.onStageLoadFinish(-1);
					    }
					} catch (JSONException e) {
						e.printStackTrace();
						shortMessage(R.string.msg_load_failed);
						if (mListener != null)
                            mListener.onStageLoadFinish(-1);
					}
					break;
				}
			}
		}else{
			LogUtils.e(TAG + "-- onResponseOK-->fragment已关闭，不再执行");
		}
	}

	/**
	 * Left empty: on request errors neither the loading view nor the listener is updated.
	 */
	@Override
	public void onResponseError(HSResponse response, int Tag) {}
}
