/*
 * Shows the download tasks of one cached category passed in the intent, pairing each bridge task
 * with its downloader status record and letting the user open, start, pause, select and delete
 * them. initData builds the first list from the intent's HSCache; later refreshes go through
 * UIHandler on UPDATE_PROGRESS, which rebuilds cacheDetailList from all bridges filtered by
 * category and owner id. selectStatusList runs parallel to cacheDetailList by index and must be
 * rebuilt whenever that list changes. Tasks whose serial number is below 1 trigger a stage
 * request, and the tag 3 response assigns serial numbers or deletes tasks that no stage contains.
 */
package com.common.korenpine.activity.mine;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.adapter.CacheManagerDetailListAdapter;
import com.common.korenpine.business.CourseController3;
import com.common.korenpine.common.BaseActivity;
import com.common.korenpine.downloader.Model;
import com.common.korenpine.http.HSRequest;
import com.common.korenpine.http.HSResponse;
import com.common.korenpine.manager.SharedPreferencesForSetting;
import com.common.korenpine.model.CourseStage3;
import com.common.korenpine.model.DownloaderBridgeModel;
import com.common.korenpine.model.HSCache;
import com.common.korenpine.model.HSCacheDetail;
import com.common.korenpine.util.DownloaderBridgeUtil;
import com.common.korenpine.util.LogUtils;
import com.common.korenpine.util.NetworkUtil;
import com.common.korenpine.util.statistics.StatisticsUtil;
import com.common.korenpine.util.storage.FileUtil;
import com.common.korenpine.view.CustomDialog;
import com.common.korenpine.view.NavBar;
import com.common.korenpine.view.swipe.SwipeLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理中心的二级界面
 */
public class CacheManagerDetailActivity extends BaseActivity implements HSRequest.OnResponseListener {

	private final String TAG = CacheManagerDetailActivity.class.getSimpleName();
	public static final int UPDATE_PROGRESS = 1; // 更新cache数据 progress值
	public static CacheManagerDetailActivity globalContext=null;
	private ListView cacheDetailListView;
	private List<HSCacheDetail> cacheDetailList;
	private CacheManagerDetailListAdapter adapter;
	private NavBar navBar;
	private Button btnStartAll;
	private Button btnPauseAll;
	private Button btnDelete;
	private Button btnSelectAll;
	private LinearLayout bottomContainer;
	private LinearLayout toolContainer;
	private HSCache cache;
	/**
	 * Static, so one value is shared by every instance of this activity and kept between them;
	 * addStatusList, UIHandler, onBackPressed and the row click all branch on it.
	 */
	public static boolean isInEditMode = false; // true 编辑模式，false 正常模式
	/**
	 * Built in initListener and attached to the bridge in onResume, so progress events reach this
	 * screen only while it is resumed.
	 */
	private DownloaderBridgeUtil.DownloaderBridgeProgressListener progressListener = null; 
	private DownloaderBridgeUtil downloaderBridge = null; // Downloader桥梁类实体
	/**
	 * A no-argument Handler binds to the looper of the thread that creates the activity, so
	 * UPDATE_PROGRESS rebuilds run there in queue order.
	 */
	private Handler handler = new UIHandler();
	/**
	 * One map per row, in the same order as cacheDetailList; "status" is 0 outside edit mode, 1 in
	 * edit mode and 2 when the row counts as selected.
	 */
	private List<HashMap<String, Object>> selectStatusList; // 选中状态
	private TextView tvTitle;
	private CourseController3 courseController; // 数据控制器
	/**
	 * Taken from parent2Id of the first non-null task; requestStages compares it with
	 * application.getUUID() to choose between the two stage requests.
	 */
	private String uuid; // 用户的id，判断用户是否登录
	private boolean isTemp = false; // 是否是临时用户
	private SwipeLayout swipeLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cache_manager_detail);
		initView();
		initData();
		// initData calls finish() without returning, so this guard stops initListener from running
		// against the null adapter and bridge.
		if (cache == null) {
			return;
		}
		initListener();
		// This must run after initData, because it reads cacheDetailList. When initData finished
		// early because the cache was null, onCreate returns before reaching it.
		checkSerialNum();
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		navBar = (NavBar) findViewById(R.id.title_cache);
		navBar.setLeftImage(android.R.drawable.ic_menu_revert);
		navBar.setTitle(R.string.setting_download);
		navBar.setRightText(getString(R.string.multiple_download_operate));
		navBar.hideRight(false);

		cacheDetailListView = (ListView) findViewById(R.id.cache_manager_list);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		bottomContainer = (LinearLayout) findViewById(R.id.cache_manager_bottom_container);
		toolContainer = (LinearLayout) findViewById(R.id.cache_manager_tool_container);
		btnStartAll = (Button) findViewById(R.id.cache_manager_detail_startall);
		btnPauseAll = (Button) findViewById(R.id.cache_manager_detail_pauseall);
		btnDelete = (Button) findViewById(R.id.cache_manager_detail_delete);
		btnSelectAll = (Button) findViewById(R.id.cache_manage_detailr_selectall);
		swipeLayout = (SwipeLayout) findViewById(R.id.swipe_container);
	}

	private void initData() {
		courseController = new CourseController3(application, this);
		cache = (HSCache) getIntent().getSerializableExtra("cache");
		isTemp  = getIntent().getBooleanExtra("isTemp", false);
		if (cache == null) {
			shortMessage("初始化数据错误");
			finish();
		}  else {
			// Only the first non-null task supplies uuid; if the task list is null or empty, uuid
			// stays null and requestStages later logs and returns.
			if(cache.getTaskList()!=null&&cache.getTaskList().size()>0){
				for(int i=0;i<cache.getTaskList().size();i++){
					if(cache.getTaskList().get(i)!=null){
						uuid = cache.getTaskList().get(i).getParent2Id();
						break;
					}
				}
			}
			tvTitle.setText(cache.getCategoryName());
			cacheDetailList = new ArrayList<HSCacheDetail>();
			selectStatusList = new ArrayList<HashMap<String, Object>>();
			adapter = new CacheManagerDetailListAdapter(this, cacheDetailList, selectStatusList);
			cacheDetailListView.setAdapter(adapter);
			downloaderBridge = DownloaderBridgeUtil.newInstance(application);
			
			// 排序
			List<Model> allModels = downloaderBridge.getAllModels();
			List<DownloaderBridgeModel> taskList = cache.getTaskList();
			// The first build uses the intent's own task list, while refreshes rebuild from every
			// bridge the downloader holds, so tasks added after launch appear only after a
			// refresh.
			List<HSCacheDetail> list = getHSCacheDetailList(taskList,allModels);
			cacheDetailList.addAll(list);
			sortTasksByStage(cacheDetailList);
			
			// Built after sorting so that each status map sits at the same index as its row.
			addStatusList();
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 把状态表加入到状态队列中
	 */
	private void addStatusList() {
		selectStatusList.clear();
		for (HSCacheDetail temp : cacheDetailList) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("downloadId", temp.getTask().getDownloadId());
			if (isInEditMode) {
				map.put("status", 1);
			} else {
				map.put("status", 0);
			}
			selectStatusList.add(map);
		}
	}

	/**
	 * 删除被选中的项
	 */
	private boolean deleteSelectedItem() {
		// Works by index, so it relies on selectStatusList and cacheDetailList having the same
		// order; status models are read once before the loop.
		List<Model> statusList = downloaderBridge.getAllModels();
		for (int i = 0; i < selectStatusList.size(); i++) {
			@SuppressWarnings("rawtypes")
			HashMap map = selectStatusList.get(i);
			int selectStatus = Integer.valueOf(map.get("status").toString()).intValue();
			if (selectStatus == 2) {
				HSCacheDetail detail = cacheDetailList.get(i);
				Model taskModel = HSCache.getStatusModel(detail.getTask(), statusList);
				downloaderBridge.delete(taskModel.get_id());
			}
		}
		// Leaving edit mode sets isInEditMode to false, without which UIHandler would skip the
		// refresh queued next and the deleted rows would stay visible.
		hideToolBarAndshowMainScene();
		handler.sendMessage(handler.obtainMessage(UPDATE_PROGRESS));
		return true;
	}

	/**
	 * 获取选中的项数
	 */
	private int getSelectedCount() {
		// Only status 2 counts; rows at 0 or 1 are not selected.
		int selectedCount = 0;
		for (int i = 0; i < selectStatusList.size(); i++) {
			@SuppressWarnings("rawtypes")
			HashMap map = selectStatusList.get(i);
			int selectStatus = Integer.valueOf(map.get("status").toString()).intValue();
			if (selectStatus == 2) {
				selectedCount += 1;
			}
		}
		return selectedCount;
	}

	/**
	 * Shows the bare label at zero and, for example, "删除(3)" when three rows have status 2.
	 */
	private void showSelectedCount() {
		int count = getSelectedCount();
		if(count==0){
			btnDelete.setText("删除");
		}else{
			btnDelete.setText("删除("+count+")");
		}
	}

	/**
	 * 选择全部 设置到选中状态
	 */
	private void selectAllCache() {
		// Marks every row as selected and then refreshes the delete label with the new count.
		for (HashMap<String, Object> temp : selectStatusList) {
			temp.put("status", 2);
		}
		adapter.notifyDataSetChanged();
		showSelectedCount();
	}

	/**
	 * 初始化监听
	 */
	private void initListener() {
		// 返回键
		navBar.OnLeftClick(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// 编辑键
		navBar.OnRightClick(new View.OnClickListener() {
			public void onClick(View v) {
				// The right nav button toggles edit mode; the tool bar and the selection values
				// change together in the two helper methods.
				if (!isInEditMode) {					
					StatisticsUtil.addSettingEventCount(application,"缓存管理详情-管理按钮点击");
					showToolBarAndHideMainScene();
				} else {
					StatisticsUtil.addSettingEventCount(application,"缓存管理详情-取消管理按钮点击");
					hideToolBarAndshowMainScene();
				}
			}
		});
		
		// 下拉刷新
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {		
				StatisticsUtil.addSettingEventCount(application,"缓存管理详情-下拉刷新");
				// The spinner stops at once because the refresh rebuilds from the local downloader
				// records rather than waiting for the network.
				swipeLayout.setRefreshing(false);
				handler.sendMessage(handler.obtainMessage(UPDATE_PROGRESS)); //通知ListAdapter更新
			}
		});
		
		// listView项目点击事件
		cacheDetailListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In edit mode a tap only flips the row's check box and never opens the file.
				if (isInEditMode) {
					CheckBox cb = (CheckBox) view.findViewById(R.id.cache_select_check);
					if (cb.isChecked()) {
						StatisticsUtil.addSettingEventCount(application,"缓存管理详情-编辑状态下点击缓存列表取消选中");
					} else {
						StatisticsUtil.addSettingEventCount(application,"缓存管理详情-编辑状态下点击缓存列表选中");
					}
					cb.setChecked(!cb.isChecked());
				} else {
					StatisticsUtil.addSettingEventCount(application,"缓存管理详情-缓存列表点击打开");
					HSCacheDetail detail = cacheDetailList.get(position);
					DownloaderBridgeModel task = detail.getTask();
					Model statusModel = detail.getStatus();
					// 判断是否下载完成
					if (statusModel.getStatus() == 2) {
						if(task.getType() == 0){ // 1. 视频
							FileUtil.openVideoFile(CacheManagerDetailActivity.this, statusModel.getPath());
						}					
						else if(task.getType() == 2){ // 2. pdf
							FileUtil.openPdfFile(CacheManagerDetailActivity.this, statusModel.getPath());
							updatePDFStudyProgress(task.getParent1Id(), task.getBusinessId());
						} 
						else{	// 3. 未知类型
							shortMessage(R.string.msg_unknown_file_type);
						}
					} 
				}
			}
		});

		// 设置缓存的暂停和启动监听
		adapter.setCacheManagerDetailListListener(new CacheManagerDetailListAdapter.CacheManagerDetailListListener() {
			@Override
			public void onProgressbarClick(int position, boolean isPause) {
				// 点击下载的时候，判断是否有网络
				if (!isPause && NetworkUtil.isMobile(CacheManagerDetailActivity.this) && !SharedPreferencesForSetting.getInstance(CacheManagerDetailActivity.this).getNetworkDownloadWithoutWifi()) {
					alertMobileNetwork();
				} else {
					HSCacheDetail detail = cacheDetailList.get(position);
					// 点击开始暂停
					resumeOrPauseTask(detail.getTask(), isPause);
				}
			}

			@Override
			public void onCheck(boolean isChecked) {
				if(isChecked){
					StatisticsUtil.addSettingEventCount(application,"缓存管理详情-缓存列表CheckBox点击选中");
				}else{
					StatisticsUtil.addSettingEventCount(application,"缓存管理详情-缓存列表CheckBox点击取消选中");
				}
				showSelectedCount();
			}
		});

		progressListener = new DownloaderBridgeUtil.DownloaderBridgeProgressListener() {
			@Override
			public void onProgressUpdate(DownloaderBridgeModel taskModel,
					Model statusModel) {
				// The listener only queues UPDATE_PROGRESS, so every progress event becomes a full
				// rebuild on the handler's thread.
				handler.sendMessage(handler.obtainMessage(UPDATE_PROGRESS));
			}
		};

		// 全部启动按钮监听
		btnStartAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatisticsUtil.addSettingEventCount(application,"缓存管理详情-全部开始按钮点击");
				// One network check covers the whole batch, so at most one dialog appears instead
				// of one per task.
				if (NetworkUtil.isMobile(CacheManagerDetailActivity.this) && !SharedPreferencesForSetting.getInstance(CacheManagerDetailActivity.this).getNetworkDownloadWithoutWifi()) {
					alertMobileNetwork();
				} else {
					if (cacheDetailList != null && cacheDetailList.size() > 0) {
						// Each call queues its own refresh, so starting n tasks queues n
						// UPDATE_PROGRESS messages.
						for (HSCacheDetail detail : cacheDetailList) {
							resumeOrPauseTask(detail.getTask(), false);
						}
					}
				}
			}
		});

		// 全部暂停
		btnPauseAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatisticsUtil.addSettingEventCount(application,"缓存管理详情-全部暂停按钮点击");
				if (cacheDetailList != null && cacheDetailList.size() > 0) {
					for (HSCacheDetail detail : cacheDetailList) {
						resumeOrPauseTask(detail.getTask(), true);
					}
				}
			}
		});

		// 删除选中项
		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatisticsUtil.addSettingEventCount(application,"缓存管理详情-删除按钮点击");
				deleteSelectedItem();
			}
		});

		// 全选
		btnSelectAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatisticsUtil.addSettingEventCount(application,"缓存管理详情-全选按钮点击");
				selectAllCache();
			}
		});
	}

	/**
	 * 更新服务器阅读进度
	 * @param courseId 课程id
	 * @param lessonId 课件id
	 */
	private void updatePDFStudyProgress(String courseId,String lessonId) {
		if(!TextUtils.isEmpty(courseId)&&!TextUtils.isEmpty(lessonId)){
			// The last argument 4 is the tag that onResponseOK matches to log the result of this
			// request.
			courseController.updateStudyProgressForPDF(courseId, lessonId, 4);
		}
	}

	/**
	 * 通知刷新下载列表
	 */
	public void sendTaskInfoMsg() {
		// Public so that other code holding this activity can ask for a rebuild through the same
		// handler path.
		handler.sendMessage(handler.obtainMessage(UPDATE_PROGRESS));
	}

	/**
	 * 获取对应节目下的所有的下载项
	 */
	private List<DownloaderBridgeModel> getTaskListByCache(
			List<DownloaderBridgeModel> bridgeList ,HSCache cache) {
		List<DownloaderBridgeModel> tempTaskList = new ArrayList<DownloaderBridgeModel>();
		for (DownloaderBridgeModel taskModel : bridgeList) {
			// A task belongs to this screen only when both parent ids match, category against
			// parent1Id and owner against parent2Id.
			if(cache.getCategoryId().equals(taskModel.getParent1Id()) && cache.getOwnerId().equals(taskModel.getParent2Id())){
				tempTaskList.add(taskModel);
			}
		}
		return tempTaskList;
	}
	
	
	/**
	 * 封装下载项的信息
	 */
	private List<HSCacheDetail> getHSCacheDetailList( List<DownloaderBridgeModel> taskList,
			List<Model> statusList) {
		// Output order follows taskList; sortTasksByStage reorders it afterwards.
		List<HSCacheDetail> hsCacheDetailList = new ArrayList<HSCacheDetail>();
		for (DownloaderBridgeModel task : taskList) {
			HSCacheDetail cacheDetail = new HSCacheDetail();
			cacheDetail.setTask(task);
			for (Model status : statusList) {
				// Ids are compared as primitives with ==. A task with no matching downloader
				// record gets no status and is left out of the list.
				if (status.get_id() == task.getDownloadId()) {
					cacheDetail.setStatus(status);
					break;
				}
			}
			if (cacheDetail.getStatus() != null) {
				hsCacheDetailList.add(cacheDetail);
			}
		}
		return hsCacheDetailList;
	}

	@Override
	 public void onBackPressed()
	 {
		// In edit mode Back only leaves edit mode and keeps the activity open.
		if (isInEditMode) {
			hideToolBarAndshowMainScene();
		} else {
			// For a temporary user Back also finishes the parent screen, if its static reference
			// is set.
			if(isTemp&&CacheManagerActivity.globalContext!=null){//临时用户,关闭上级界面
				CacheManagerActivity.globalContext.finish();
			}
			super.onBackPressed();
		}
	 }

	/**
	 * 显示主界面（显示无编辑状态）
	 */
	private void hideToolBarAndshowMainScene() {
		// Selection values are reset to 0 and the adapter notified before isInEditMode turns
		// false.
		toolContainer.setVisibility(View.GONE);
		bottomContainer.setVisibility(View.VISIBLE);
		navBar.setRightText(getString(R.string.multiple_download_operate));
		for (int i = 0; i < selectStatusList.size(); i++) {
			selectStatusList.get(i).put("status", 0);
		}
		adapter.notifyDataSetChanged();
		isInEditMode = false;
	}

	/**
	 * 显示编辑view（显示编辑状态）
	 */
	private void showToolBarAndHideMainScene() {
		// Every row gets status 1, so entering edit mode always starts with nothing selected and
		// the delete label shows no count.
		toolContainer.setVisibility(View.VISIBLE);
		bottomContainer.setVisibility(View.GONE);
		navBar.setRightText(getString(R.string.multiple_download_cancel));
		for (int i = 0; i < selectStatusList.size(); i++) {
			selectStatusList.get(i).put("status", 1);
		}
		adapter.notifyDataSetChanged();
		showSelectedCount();
		isInEditMode = true;
	}

	/**
	 * 设置taskModel对应的数据项，暂停或启动
	 * 
	 * @param taskModel 下载项
	 * @param isPause true 暂停，false 启动
	 */
	private void resumeOrPauseTask(DownloaderBridgeModel taskModel, boolean isPause) {	
		// Status is read fresh for each call, so batch calls see changes made by earlier calls in
		// the same loop.
		List<Model> statusList = downloaderBridge.getAllModels();
		Model statusModel = HSCache.getStatusModel(taskModel, statusList);
		// Status 1 can only be paused and any status other than 1 or 2 can only be started; status
		// 2 is left alone. For example, Start All with rows at statuses 1, 0 and 2 starts only the
		// second row.
		if (statusModel.getStatus() == 1) {
			StatisticsUtil.addSettingEventCount(application,"缓存管理详情-缓存列表暂停按钮点击");
			if (isPause) {
				// 正在下载时, 执行暂停
				downloaderBridge.stop(statusModel);
			}
		} else if (statusModel.getStatus() != 2) {
			StatisticsUtil.addSettingEventCount(application,"缓存管理详情-缓存列表下载按钮点击");
			if (!isPause) {
				downloaderBridge.start(statusModel);
			}
		}
		handler.sendMessage(handler.obtainMessage(UPDATE_PROGRESS));
	}

	/**
	 * 弹出手机网络提示框
	 */
	private void alertMobileNetwork() {
		// Confirm opens NetworkActivity so the user can allow downloads on mobile data; cancel
		// only closes the dialog and starts nothing.
		final CustomDialog dialog = new CustomDialog(this);
		dialog.setMessage(R.string.multiple_download_alert_mobile_network);
		dialog.setConfirmBtnText(R.string.label_go_to_set);
		dialog.setCancelBtnText(R.string.label_download_only_wifi);
		dialog.setOnCustomDialogClickListener(new CustomDialog.OnCustomDialgClickListener() {
			@Override
			public void onConfirm() {
				// 跳转到设置界面
				Intent it = new Intent();
				it.setClass(CacheManagerDetailActivity.this, NetworkActivity.class);
				startActivity(it);
				dialog.dismiss();
			}

			@Override
			public void onCancel() {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		downloaderBridge.setListener(progressListener);
	}

	@SuppressLint("HandlerLeak")
	private final class UIHandler extends Handler {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case UPDATE_PROGRESS:
				// Skipped in edit mode so that a rebuild does not discard the current selection or
				// reorder rows under it.
				if (!isInEditMode) {
					// 重新获取当前节目的下载项并排序
					cacheDetailList.clear();
					List<DownloaderBridgeModel> allBridges = downloaderBridge.getAllBridges();
					List<DownloaderBridgeModel> taskListByCache = getTaskListByCache(allBridges, cache);
					List<HSCacheDetail> list = getHSCacheDetailList(taskListByCache,downloaderBridge.getAllModels());
					cacheDetailList.addAll(list);
					sortTasksByStage(cacheDetailList);
					adapter.notifyDataSetChanged();
					// Rebuilt after every refresh; since isInEditMode is false here, every row
					// goes back to status 0.
					addStatusList();
				}
				break;
			}
		}
	}

	/**
	 * 序号未设置的下载项，请求阶段列表以补全序号
	 */
	private void checkSerialNum () {
		// Sends one stage request for each task whose serial number is below 1, so several such
		// tasks in the same course send several requests.
		if (cacheDetailList == null || cacheDetailList.size() <= 0) {
			return;
		}
		float serialNumFloat;
		for (HSCacheDetail detail : cacheDetailList) {
			if (detail == null || detail.getTask() == null) {
				continue;
			} else {
				serialNumFloat = detail.getTask().getSerialNum();
			}
			if (serialNumFloat < 1) {				
				requestStages(detail.getTask().getParent1Id());
			}
		}
	}

	/**
	 * 获取阶段列表信息
	 * @param courseId 课程id
	 */
	public void requestStages(String courseId) {
		// Without both ids no request is sent; the tag 3 passed below is the one onResponseOK
		// handles to parse stages.
		if (TextUtils.isEmpty(uuid) || TextUtils.isEmpty(courseId)) {
			LogUtils.e(TAG + "-requestStages-无法获取阶段列表" + "-courseId->" + courseId + "--uuid->"
					+ uuid);
			return;
		}

		// 已登陆用户与分享码用户使用不同的接口
		if (uuid.equals(application.getUUID())) {
			courseController.selectCourseStage(uuid, courseId, 3);
		} else {
			courseController.selectCourseStageOnlyVideo(uuid, courseId, 3);
		}
	}

	/**
	 * 按阶段列表更新下载项序号，找不到对应课件的下载项被删除
	 */
	private void updateWithStageList (List<CourseStage3> listStages, List<HSCacheDetail> cacheDetailList) {
		// Edits the given list in place, removing a row only when the downloader reports its
		// deletion succeeded.
		if (cacheDetailList == null || cacheDetailList.size() == 0) {
			return;
		}
		// An empty or null stage list deletes every task in the list, including tasks that already
		// have serial numbers.
		if (listStages == null || listStages.size() == 0) {
			//移除
			for (Iterator iterator = cacheDetailList.iterator(); iterator.hasNext();) {
				HSCacheDetail detail = (HSCacheDetail) iterator.next();
				if (DownloaderBridgeUtil.newInstance(application).delete(detail.getTask().getDownloadId())) {
					// 移除成功则从列表中移除
					iterator.remove();
				}
			}

		} else {
			// Set when any resource in any stage matches the task's business id, and reset after
			// each task.
			boolean isExist = false;
			try {
				Iterator iterator = cacheDetailList.iterator();
				while (iterator.hasNext()) {
					HSCacheDetail detail = (HSCacheDetail) iterator.next();
					if (detail == null || detail.getTask() == null) {
						continue;
					} else {
						if (detail.getTask().getSerialNum() >= 1) {
							continue;
						}
					}
					for (int i = 0; i < listStages.size(); i++) {
						// Runs only for tasks whose serial number is below 1. A match at stage
						// index i and resource index j yields "i+1.j+1" with the item in three
						// digits, e.g. stage 2, item 3 gives 2.003. This float is the sort key
						// used by sortTasksByStage.
						if (listStages.get(i) == null
								|| listStages.get(i).getResList() == null
								|| listStages.get(i).getResList().size() <= 0) {
							continue ;
						}
						for (int j = 0; j < listStages.get(i).getResList().size(); j++) {
							if (listStages.get(i).getResList().get(j) != null
									&&  listStages.get(i).getResList().get(j).getId().equals(detail.getTask().getBusinessId())) {
								// Locale.US keeps the dot as decimal separator so Float.valueOf
								// can parse the text; stage 1, item 12 gives "1.012", which parses
								// to 1.012f.
								float serialNum = Float.valueOf(String.format(Locale.US, "%d.%03d", i + 1, j + 1));
								detail.getTask().setSerialNum(serialNum);
								// Stores the new serial number in the bridge record so later
								// rebuilds from getAllBridges sort with it.
								DownloaderBridgeUtil.newInstance(application).updateBridge(detail.getTask());
								isExist = true;
							}
						}
					}
					// Only tasks that still have no serial number reach this point, so an
					// unmatched task is deleted from the downloader.
					if (!isExist) {
						if (DownloaderBridgeUtil.newInstance(application).delete(detail.getTask().getDownloadId())) {
							// 移除成功则从列表中移除
							iterator.remove();
						}
					}
					isExist = false;
				}
			} catch (Exception e) {
				// Any exception ends the pass, keeping updates and deletions already made for
				// earlier rows.
				e.printStackTrace();
			}
		}
	}

	/**
	 * 按课程阶段顺序排序
	 */
	private void sortTasksByStage(List<HSCacheDetail> cacheDetailList) {
		// Sorts ascending by serial number, so tasks below 1 come first and 1.002 comes before
		// 2.001; Collections.sort is stable, so equal numbers keep their order.
		if(!cacheDetailList.isEmpty())
			Collections.sort(cacheDetailList, new Comparator<HSCacheDetail>() {

				@Override
				public int compare(HSCacheDetail lhs, HSCacheDetail rhs) {
					return Float.compare(lhs.getTask().getSerialNum(), rhs.getTask()
							.getSerialNum());
				}
			});
	}

	@Override
	public void onResponseError(HSResponse response, int Tag) {
	}

	@Override
	public void onResponseOK(HSResponse response, int Tag) {
		// Tag 3 comes from the stage requests and tag 4 from the PDF progress update.
		switch (Tag) {
		case 3:
			JSONObject json = (JSONObject) response.getData();
			LogUtils.d(TAG + json);
			int res;
			try {
				res = json.optInt("res", 0);
				if (res == 1) {
					String items = "";
					// 1. 已登陆用户
					if(uuid!=null&&uuid.equals(application.getUUID())){
						 items = json.getString("data");

					} 
					// 2. 临时用户通过分享码
					else{							
						JSONObject obj = json.getJSONObject("data");
						if(obj != null){
							items = obj.getString("stageList");

						}
					}

					Type type = new TypeToken<List<CourseStage3>>() {
					}.getType();
					// Gson parses the JSON text into stage objects, and updateWithStageList then
					// matches their resource ids against the tasks' business ids.
					List<CourseStage3> listStages = new Gson().fromJson(items,
							type); // 阶段实体类
					updateWithStageList (listStages, cacheDetailList);
					LogUtils.e(TAG + "-requestStages-onResponseOK--更新序号完成");
					// The refresh reloads bridges from the downloader, so the stored serial
					// numbers take effect and deleted tasks drop out.
					handler.sendMessage(handler.obtainMessage(UPDATE_PROGRESS));
				} else {
					LogUtils.e(TAG + "-requestStages-onResponseOK--获取阶段列表失败");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				LogUtils.e(TAG + "-requestStages-onResponseOK--获取阶段列表失败");
			}

			break;

		case 4:
			JSONObject json2 = (JSONObject) response.getData();
			LogUtils.d(TAG + json2);
			// Only logs the outcome; a failed progress update is not retried.
			int res2 = json2.optInt("res", 0);
			if(res2 == 1){
				LogUtils.d(TAG+"--PDF课件学习进度记录成功");
			} else {
				LogUtils.e(TAG+"--PDF课件学习进度记录失败");
			}
			
			break;
		}
	}

}
