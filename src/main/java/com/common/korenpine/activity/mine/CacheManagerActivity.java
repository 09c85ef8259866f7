/*
 * Shows the download caches as one row per category and owner pair, built from the download
 * bridge's task records and status models, along with a storage-usage bar. cacheList and
 * selectStatusList are kept parallel by index and handed to the adapter. Every UPDATE_PROGRESS
 * message rebuilds both lists from the bridge, unless edit mode is on. Edit mode swaps the
 * start-all and pause-all bar for a select-all and delete toolbar, and each row's status then
 * records whether its checkbox is shown or selected. Starting downloads over a mobile network is
 * blocked by a dialog when the user's setting forbids it.
 */
package com.common.korenpine.activity.mine;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.common.korenpine.R;
import com.common.korenpine.adapter.CacheManagerListAdapter;
import com.common.korenpine.common.BaseActivity;
import com.common.korenpine.downloader.Model;
import com.common.korenpine.manager.SharedPreferencesForSetting;
import com.common.korenpine.model.DownloaderBridgeModel;
import com.common.korenpine.model.HSCache;
import com.common.korenpine.util.DownloaderBridgeUtil;
import com.common.korenpine.util.LogUtils;
import com.common.korenpine.util.NetworkUtil;
import com.common.korenpine.util.StringUtil;
import com.common.korenpine.util.statistics.StatisticsUtil;
import com.common.korenpine.util.storage.StorageUtil;
import com.common.korenpine.view.CustomDialog;
import com.common.korenpine.view.NavBar;
import com.common.korenpine.view.swipe.SwipeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CacheManagerActivity extends BaseActivity  {
	private NavBar navBar;
	private ListView cacheListView;
	private TextView dataInfo;
	private RoundCornerProgressBar processBar;
	
	private LinearLayout bottomContainer;
	private Button btnStartAll;
	private Button btnPauseAll;
	
	private LinearLayout toolContainer;
	private Button btnSelectAll;
	private Button btnDelete;
	
	/**
	 * The only message code UIHandler acts on. Each one sent rebuilds the whole list from the
	 * bridge, so it is sent after any action that may change download state.
	 */
	public final static int UPDATE_PROGRESS = 1;
	public final static int FAILURE = 2;
	
	private DownloaderBridgeUtil.DownloaderBridgeProgressListener progressListener = null;
	private DownloaderBridgeUtil downloaderBridge = null;
	private CacheManagerListAdapter adapter;
	private StorageUtil storageUtil;
	private List<HSCache> cacheList;
	/**
	 * Parallel to cacheList by index. Each map holds categoryId, ownerId and a status: 0 means no
	 * checkbox, 1 means checkbox shown but not selected, 2 means selected.
	 */
	private List<HashMap<String, Object>> selectStatusList;
	
	/**
	 * Both fields are static, so their values are shared by every instance and outlive this one.
	 * globalContext is set in onCreate and cleared in finish.
	 */
	public static CacheManagerActivity globalContext = null;
	public static boolean isInEditMode = false;
	
	private SwipeLayout swipeLayout;

	/**
	 * Created with the activity, so messages are handled on the looper of the thread that built
	 * it. This lets progress callbacks funnel their list rebuilds through here.
	 */
	private Handler handler = new UIHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cache_manager);
		globalContext = this;
		// The order matters. initData sets the adapter on a view that initView finds, and
		// initListener attaches a listener to the adapter that initData creates.
		initView();
		initData();
		refreshStorageInfo();
		initListener();
	}
	
	private void initView() {
		navBar = (NavBar)findViewById(R.id.title_cache);
		navBar.setLeftImage(android.R.drawable.ic_menu_revert);
		navBar.setTitle(R.string.setting_download);
		navBar.setRightText(getString(R.string.multiple_download_operate));
		navBar.hideRight(false);
		cacheListView = (ListView)findViewById(R.id.cache_manager_list);
		dataInfo = (TextView)findViewById(R.id.dataInfo);
		processBar = (RoundCornerProgressBar)findViewById(R.id.progressBar);
		
		bottomContainer = (LinearLayout)findViewById(R.id.cache_manager_bottom_container);
		toolContainer = (LinearLayout)findViewById(R.id.cache_manager_tool_container);
		
		btnStartAll = (Button)findViewById(R.id.cache_manager_startall);
		btnPauseAll = (Button)findViewById(R.id.cache_manager_pauseall);
		btnDelete = (Button)findViewById(R.id.cache_manager_delete);
		btnSelectAll = (Button)findViewById(R.id.cache_manager_selectall);
		
		swipeLayout = (SwipeLayout) findViewById(R.id.swipe_container);
	}
	
	private void initData(){
		storageUtil = StorageUtil.getInstance();
		cacheList = new ArrayList<HSCache>();
		selectStatusList = new ArrayList<HashMap<String,Object>>();
	    
		adapter = new CacheManagerListAdapter(this, cacheList, selectStatusList);
		cacheListView.setAdapter(adapter);
		
		// 根据categoryId+ownerId==hsCache的主键,得到HSCache的各个属性
		downloaderBridge = DownloaderBridgeUtil.newInstance(application);
		// Groups every bridge task into HSCache rows by calling getCacheList with a single
		// snapshot of all status models.
		cacheList.addAll(getCacheList(downloaderBridge.getAllBridges(), downloaderBridge.getAllModels()));
		
		// Must run after cacheList is filled so that each status map sits at the same index as its
		// cache.
		addStatusList();
		
		adapter.notifyDataSetChanged();
		
		// 跳转到指定缓存的详情页
		Intent intent = getIntent();
		// Both extras are needed. If no cache matches the pair, getCacheById returns null and that
		// null is what goes into the "cache" extra.
		if (intent.hasExtra("categoryId") && intent.hasExtra("ownerId")) {
			String categoryId = intent.getStringExtra("categoryId");
			String ownerId = intent.getStringExtra("ownerId");
			HSCache intentCache = getCacheById(cacheList, categoryId, ownerId);
			
			Intent intent2 = new Intent();
			intent2.putExtra("cache", intentCache);
			intent2.putExtra("isTemp", true);
			intent2.setClass(CacheManagerActivity.this, CacheManagerDetailActivity.class);
			startActivity(intent2);
		}
	}

	// 为了管理list的选中状态
	private void addStatusList() {
		// 根据缓存列表(cacheList)的内容,添加状态列表(selectStatusList)
		selectStatusList.clear();
		for (HSCache cache : cacheList) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("categoryId", cache.getCategoryId());	// 卡片(card)的categoryId
			map.put("ownerId", cache.getOwnerId());			// 卡片(card)的ownerId
			if (isInEditMode)	// 0-不显示CheckBox
				map.put("status", 1);	//1-显示CheckBox且不选中
			else
				map.put("status", 0);
			selectStatusList.add(map);
		}
	}
	
	/**
	 * Relies on selectStatusList and cacheList sharing indices. For every row with status 2, it
	 * deletes each of its tasks by download id. It then leaves edit mode before posting
	 * UPDATE_PROGRESS, because UIHandler ignores that message while isInEditMode is true. The
	 * return value is always true.
	 */
	private boolean deleteSelectedItem() {
		for (int i = 0; i < selectStatusList.size(); i++) {
			// Statuses are stored as Object, so the value is turned back into text and parsed as
			// an int.
			int status = Integer.valueOf(selectStatusList.get(i).get("status").toString());
			
			if (status == 2) {	//2-选中状态; 将选中的卡片(和cacheList[i]存入的一致)删除
				HSCache cache = cacheList.get(i);				// 得到具体的选中项对象
				for (DownloaderBridgeModel task : cache.getTaskList()) {
					// The task's download id is its status model's database "_id", so a task with
					// no status model is deleted too.
					downloaderBridge.delete(task.getDownloadId());	//使用数据库的"_id"删除
				}
			}
		}
		
		hideToolBarAndshowMainScene();
		
		handler.sendMessage(handler.obtainMessage(UPDATE_PROGRESS));
		
		return true;
	}
	
	// 统计<缓存列表>中选中的个数
	private int getSelectedCount() {
		int count = 0;
		for (int i = 0; i < selectStatusList.size(); i++) {
			int status = Integer.valueOf(selectStatusList.get(i).get("status").toString());
			if (status == 2) {
				count += 1;
			}
		}
		return count;
	}
	
	/**
	 * For example, three rows with status 2 give the label "删除(3)", while zero rows give plain
	 * "删除".
	 */
	private void showSelectedCount() {
		int selectedNum = getSelectedCount();	//选中个数
		if (selectedNum == 0) {
			btnDelete.setText("删除");
		}
		else {
			btnDelete.setText("删除(" + selectedNum + ")");
		}
	}
	
	/**
	 * Marks every row as selected without checking the mode. The button that calls it lives in the
	 * toolbar, which is only visible in edit mode.
	 */
	private void selectAllCache() {
		for (HashMap<String, Object> map : selectStatusList) {
			map.put("status", 2);
		}
		
		adapter.notifyDataSetChanged();
		showSelectedCount();
	}

	private void refreshStorageInfo() {
		if (storageUtil.externalMemoryAvailable()) {
			long tSize = storageUtil.getTotalExternalMemorySize();
			// Total size and available size are both read from external storage.
			long aSize = storageUtil.getAvailableExternalMemorySize();
			
			dataInfo.setText("当前手机容量" + StringUtil.formatDataSize(this, tSize) 
					+ "    " + "可用" + StringUtil.formatDataSize(this, aSize));
			
			// Computes the percentage in use. Multiplying by 1.0 forces floating-point division.
			// For example, a total of 64 GB with 16 GB free gives (1 - 0.25) * 100 = 75.
			double p = (1-aSize/(tSize*1.0))*100;
			processBar.setProgress((float)p);
		}
		else {
			LogUtils.e("sdcard 不存在！");
			dataInfo.setText("当前手机容量未知");
			processBar.setProgress(0);
		}
	}

	private void initListener(){
		// 导航
		navBar.OnLeftClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		// The spinner is stopped at once, and the actual reload happens later when the handler
		// processes the posted message.
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				StatisticsUtil.addSettingEventCount(application, "缓存管理-下拉刷新");
				swipeLayout.setRefreshing(false);
				handler.sendMessage(handler.obtainMessage(UPDATE_PROGRESS));
			}
		});
		
		adapter.setCacheManagerListListener(new CacheManagerListAdapter.CacheManagerListListener(){
			@Override
			public void onProgressbarClick(int index, boolean isStop) {
				// 只有在开启的时候才会检查网络
				if (!isStop
						&& NetworkUtil.isMobile(CacheManagerActivity.this)
						&& !SharedPreferencesForSetting.getInstance(CacheManagerActivity.this).getNetworkDownloadWithoutWifi()) {	// 非Wifi联网，且设置不允许非Wifi下载
					alertMobileNetwork();	// 提示当前网络
				} else {
					resumeOrPauseCacheList(cacheList.get(index).getTaskList(), isStop);	// 开始or暂停一个一个卡片
				}
			}
			
			//设置状态列表
			@Override
			public void onCheck(boolean isChecked) {
				if (isChecked) 
					StatisticsUtil.addSettingEventCount(application, "缓存管理-缓存列表CheckBox点击选中");
				else
					StatisticsUtil.addSettingEventCount(application, "缓存管理-缓存列表CheckBox点击取消选中");
				
				showSelectedCount();
			}
			
		});
		
		navBar.OnRightClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isInEditMode) {
					StatisticsUtil.addSettingEventCount(application, "缓存管理-管理按钮点击");
					showToolBarAndHideMainScene();
				} else {
					StatisticsUtil.addSettingEventCount(application, "缓存管理-管理取消按钮点击");
					hideToolBarAndshowMainScene();
				}
			}
		});
		
		cacheListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In edit mode a tap only flips the CheckBox in the row view. No status map is
				// written here.
				if (isInEditMode) {	// 选中的话,点击切换选中状态
					CheckBox tempCheck = (CheckBox)view.findViewById(R.id.cache_select_check);
					
					if (tempCheck.isChecked()) {
						StatisticsUtil.addSettingEventCount(application, "缓存管理-编辑状态下点击缓存列表取消选中");
					} else {
						StatisticsUtil.addSettingEventCount(application, "缓存管理-编辑状态下点击缓存列表选中");
					}
					
					tempCheck.setChecked(!tempCheck.isChecked());
				} 
				
				else {	// 非选中的话,进入下一页
					StatisticsUtil.addSettingEventCount(application, "缓存管理-缓存列表点击跳转缓存管理详情页");
					Intent intent = new Intent();
					intent.putExtra("cache", cacheList.get(position));
					intent.setClass(CacheManagerActivity.this, CacheManagerDetailActivity.class);
					startActivity(intent);

				}
			}
		});
	
		// Every progress update from the bridge becomes a rebuild request on the handler. The
		// listener is registered in onResume, not here.
		progressListener = new DownloaderBridgeUtil.DownloaderBridgeProgressListener() {
			@Override
			public void onProgressUpdate(DownloaderBridgeModel bridge,Model model) {
				handler.sendMessage(handler.obtainMessage(UPDATE_PROGRESS));
			}
		};
		
		btnStartAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				StatisticsUtil.addSettingEventCount(application, "缓存管理-全部开始按钮点击");
				//非Wifi联网，且设置不允许非Wifi下载
				if (NetworkUtil.isMobile(CacheManagerActivity.this) && !SharedPreferencesForSetting.getInstance(CacheManagerActivity.this).getNetworkDownloadWithoutWifi()) {	
					alertMobileNetwork();	// 提示当前网络
				} else {
					// Each resumeOrPauseCacheList call re-reads all models and posts its own
					// UPDATE_PROGRESS, so n caches cause n rebuild messages.
					if(cacheList != null && cacheList.size() > 0) {
						for(HSCache cache : cacheList) {
							resumeOrPauseCacheList(cache.getTaskList(),false);
						}
					}
				}
			}
		});
		
		btnPauseAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				StatisticsUtil.addSettingEventCount(application, "缓存管理-全部暂停按钮点击");
				
				if(cacheList != null && cacheList.size() > 0) {
					for(HSCache cache : cacheList) {
						resumeOrPauseCacheList(cache.getTaskList(),true);
					}
				}
			}
		});
		
		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				StatisticsUtil.addSettingEventCount(application, "缓存管理-删除按钮点击");
				deleteSelectedItem();
			}
		});
		
		btnSelectAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				StatisticsUtil.addSettingEventCount(application, "缓存管理-全选按钮点击");
				selectAllCache();
			}
		});
	}
	
	/**
	 * Confirm opens NetworkActivity to change the setting. Cancel only closes the dialog, so no
	 * download is started in either case.
	 */
	private void alertMobileNetwork() {
		final CustomDialog dialog = new CustomDialog(this);
		dialog.setMessage(R.string.multiple_download_alert_mobile_network);
		dialog.setConfirmBtnText(R.string.label_go_to_set);
		dialog.setCancelBtnText(R.string.label_download_only_wifi);
		dialog.setOnCustomDialogClickListener(new CustomDialog.OnCustomDialgClickListener() {
			@Override
			public void onConfirm() {
				Intent it = new Intent();
				it.setClass(CacheManagerActivity.this, NetworkActivity.class);
				startActivity(it);
				dialog.dismiss();
			}

			@Override
			public void onCancel() {
				//只用wifi下载
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * In edit mode, back only leaves edit mode and the activity stays open.
	 */
	public void onBackPressed() {
		if (isInEditMode) {
			hideToolBarAndshowMainScene();		// 取消编辑状态
		}
		else
			super.onBackPressed();
	}
	
	/**
	 * Resets every row to status 0 and refreshes the adapter. The flag is cleared both before and
	 * after the statuses are reset.
	 */
	private void hideToolBarAndshowMainScene() {	// 展示主页(隐藏缓存编辑状态)
		toolContainer.setVisibility(View.GONE);
		isInEditMode = false;
		
		bottomContainer.setVisibility(View.VISIBLE);
		navBar.setRightText(getString(R.string.multiple_download_operate));

		for (HashMap<String, Object> map : selectStatusList) {
			map.put("status", 0);
		}
		
		adapter.notifyDataSetChanged();
		
		isInEditMode = false;		
	}
	
	/**
	 * Sets every row to status 1, so showSelectedCount finds zero selections and shows the plain
	 * "删除" label. The flag is set last.
	 */
	private void showToolBarAndHideMainScene() {	// 展示主页(显示缓存编辑状态)
		toolContainer.setVisibility(View.VISIBLE);
		bottomContainer.setVisibility(View.GONE);
		navBar.setRightText(getString(R.string.multiple_download_cancel));
		
		for (HashMap<String, Object> map : selectStatusList) {
			map.put("status", 1);
		}
		
		adapter.notifyDataSetChanged();
		showSelectedCount();
		
		isInEditMode = true;
	}
	
	/*
	 * 根据DownloaderBridgeModel列表生成HSCache列表 
	 * 即 将cacheList的内容进行导入
	 */
	private List<HSCache> getCacheList(List<DownloaderBridgeModel> baseList, List<Model> statusList){
		List<HSCache> cacheCategoryList = new ArrayList<HSCache>();
		
		for(DownloaderBridgeModel task : baseList) 
		{
			Boolean isNew = true;
			if (cacheCategoryList.size() > 0) {
				// 根据categoryId+ownerId得到HSCache中存在
				for (HSCache cacheCategory : cacheCategoryList) {
					if (cacheCategory.getCategoryId().equals(task.getParent1Id()) 
							&& cacheCategory.getOwnerId().equals(task.getParent2Id())) {
						cacheCategory.addToTaskList(task, statusList);
						isNew = false;
					}
				}
			}
			if (isNew) {
				HSCache hsCache = new HSCache();
				hsCache.setCategoryId(task.getParent1Id());
				hsCache.setCategoryName(task.getParent1Name());
				hsCache.setOwnerId(task.getParent2Id());
				hsCache.setImageUrl(task.getImageUrl());
				hsCache.addToTaskList(task, statusList);
				cacheCategoryList.add(hsCache);
			}
		}
		return cacheCategoryList;
	}
	
	/**
	 * A linear search that returns the first cache whose ids both equal the given ones, or null.
	 * It calls equals on the arguments, so they must not be null.
	 */
	private HSCache getCacheById(List<HSCache> cacheList, String categoryId, String ownerId) {
		for (HSCache cache : cacheList) {
			if (categoryId.equals(cache.getCategoryId()) && ownerId.equals(cache.getOwnerId()))
				return cache;
		}
		return null;
	}
	
	/*
	 * 开始or暂停taskList(即一个一个卡片)
	 */
	private void resumeOrPauseCacheList(List<DownloaderBridgeModel> taskList, boolean isStop) {
		List<Model> statusList = downloaderBridge.getAllModels();
		for (DownloaderBridgeModel task : taskList) {
			Model model = HSCache.getStatusModel(task, statusList);
			if (model == null) continue;
			if(model.getStatus() == 1) {	// 现在状态是开始,则暂停
				StatisticsUtil.addSettingEventCount(application, "缓存管理-缓存列表暂停按钮点击");
				
				if (isStop)
					downloaderBridge.stop(model);
			} else if(model.getStatus() != 2){		// 显示成功的状态不做处理 -- (过滤)
				StatisticsUtil.addSettingEventCount(application, "缓存管理-缓存列表下载按钮点击");
				
				if (!isStop) {
					downloaderBridge.start(model);
				}
			}
		}
		
		handler.sendMessage(handler.obtainMessage(UPDATE_PROGRESS));
	}
	
	
	/**
	 * Rebuilds the list from the bridge on every resume, which picks up changes made while the
	 * screen was hidden. It also registers progressListener.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		handler.sendMessage(handler.obtainMessage(UPDATE_PROGRESS));
		downloaderBridge.setListener(progressListener);		//设置监听
	}
	
	
	/**
	 * Clears the static reference so that globalContext is null once the screen has been finished.
	 */
	public void finish() {
		super.finish();
		globalContext = null;
	}
	
	@SuppressLint("HandlerLeak")
	private final class UIHandler extends Handler {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_PROGRESS:
				// Skipped in edit mode, so row order and selections stay stable while the user is
				// picking rows. cacheList is cleared and refilled in place, keeping the same list
				// object that was passed to the adapter in initData.
				if(!isInEditMode) {
					cacheList.clear();
					cacheList.addAll(getCacheList(downloaderBridge.getAllBridges(), downloaderBridge.getAllModels()));
					adapter.notifyDataSetChanged();
					addStatusList();
				}
				
				break;
			}
		}
	}
}
