/*
 * Shows every download the downloader bridge knows about in a list, and lets the user start,
 * pause, delete or open downloads one at a time or in bulk. initData loads the models into
 * listModels, which the adapter draws. The title bar's right button toggles a selection mode that
 * shows checkboxes and the bulk bar, and the picks are collected in listSelected. Each bulk action
 * or row button calls the bridge, then refreshes the adapter and changeStatus so the bar's enabled
 * state and select-all label follow the selection. Progress callbacks from the bridge are posted
 * through UIHandler so the list redraws on the activity's thread.
 */
package com.common.korenpine.activity;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.activity.course.NoSlideCourseActivity;
import com.common.korenpine.activity.mine.NetworkActivity;
import com.common.korenpine.common.BaseActivity;
import com.common.korenpine.downloader.Model;
import com.common.korenpine.downloader.db.DBDownloadModelManager;
import com.common.korenpine.manager.SharedPreferencesForSetting;
import com.common.korenpine.model.Course3;
import com.common.korenpine.model.DownloaderBridgeModel;
import com.common.korenpine.util.ByteUtil;
import com.common.korenpine.util.DownloaderBridgeUtil;
import com.common.korenpine.util.NetworkUtil;
import com.common.korenpine.util.storage.FileUtil;
import com.common.korenpine.view.CircleProgressBar;
import com.common.korenpine.view.CustomDialog;
import com.common.korenpine.view.CustomDialog.OnCustomDialgClickListener;
import com.common.korenpine.view.NavBar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** 批量下载管理页; */
public class MultipleDownloadActivity extends BaseActivity {
	/**
	 * Message code the progress listener posts to UIHandler to make the list redraw.
	 */
	public static final int UPDATE_PROGRESS = 1;
	public static final int FAILURE = 2;

	private final String TAG = MultipleDownloadActivity.class.getSimpleName();

	private NavBar titleBar;
	private LinearLayout llayoutTop;
	private TextView tvStart;
	private TextView tvStop;
	private TextView tvDelete;
	private TextView tvAll;

	private ListView lvDownload;
	/**
	 * Rows the adapter draws; initData replaces the whole list and makes sure it is not null.
	 */
	private List<Model> listModels = null;
	/** 下载列表适配器; */
	private DownloadAdapter mAdapter = null;

	/** 是否显示复选框; */
	private boolean showCBox = false;
	/**
	 * Models picked in selection mode; it is created only the first time the right title button
	 * toggles that mode.
	 */
	private List<Model> listSelected = null;

	private DownloaderBridgeUtil bridgeUtil = null;
	private DownloaderBridgeUtil.DownloaderBridgeProgressListener progressListener = null;
	/**
	 * Built while the activity is constructed, so its messages are handled on that thread's
	 * looper; progress callbacks reach the list only through it.
	 */
	private Handler handler = new UIHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_multiple_download);
		initData();
		initView();
		initListener();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// Reloads the models when the activity is brought back with a new intent, so downloads
		// added since then appear.
		initData();
		mAdapter.notifyDataSetChanged();
	}

	private void initData() {
		// The bridge is created once and reused by the reloads in onResume and onNewIntent.
		if(bridgeUtil==null){
			bridgeUtil = DownloaderBridgeUtil.newInstance(application);
		}
		// getAllModels may give null; an empty list in its place keeps getCount and the bulk loops
		// working.
		listModels = bridgeUtil.getAllModels();
		if (listModels == null) {
			listModels = new ArrayList<Model>();
		}
	}

	private void initView() {
		titleBar = (NavBar) this.findViewById(R.id.title_multiple_download);
		titleBar.setLeftImage(android.R.drawable.ic_menu_revert);
		titleBar.setTitle(R.string.title_activity_multiple_download);
		titleBar.setRightText(getString(R.string.multiple_download_operate));
		titleBar.hideRight(false);

		llayoutTop = (LinearLayout) findViewById(R.id.llayout_multiple_download);
		tvStart = (TextView) llayoutTop.findViewById(R.id.tv_multiple_download_start);
		tvStop = (TextView) llayoutTop.findViewById(R.id.tv_multiple_download_stop);
		tvDelete = (TextView) llayoutTop.findViewById(R.id.tv_multiple_download_delete);
		tvAll = (TextView) llayoutTop.findViewById(R.id.tv_multiple_download_all);
		// The tag holds whether everything is selected; it starts false, and changeStatus and the
		// select-all handler keep it in step with the label.
		tvAll.setTag(false);

		lvDownload = (ListView) findViewById(R.id.lv_multiple_download);
		mAdapter = new DownloadAdapter();
		lvDownload.setAdapter(mAdapter);
	}

	private void initListener() {
		titleBar.OnLeftClick(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}

		});

		titleBar.OnRightClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (showCBox) {
					titleBar.setRightText(getString(R.string.multiple_download_operate));
					llayoutTop.setVisibility(View.GONE);
				} else {
					titleBar.setRightText(getString(R.string.multiple_download_cancel));
					llayoutTop.setVisibility(View.VISIBLE);
				}
				// Flips selection mode after the label and bar have been switched, and creates the
				// selection list the first time.
				showCBox = !showCBox ? true : false;
				if (listSelected == null) {
					listSelected = new ArrayList<Model>();
				}
				mAdapter.notifyDataSetChanged();
				changeStatus();
			}
		});

		tvStart.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//如果是移动网络且没有设置下载除WIFI没网络以外的网络，提示用户去设置；
				if (NetworkUtil.isMobile(MultipleDownloadActivity.this) && !SharedPreferencesForSetting.getInstance(MultipleDownloadActivity.this).getNetworkDownloadWithoutWifi()) {
					alertMobileNetwork();
				} else {
					// Starts only the picks that can start, then redraws and updates the bar.
					startSelected();
					mAdapter.notifyDataSetChanged();
					changeStatus();
				}
			}
		});

		tvStop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				stopSelected();
				mAdapter.notifyDataSetChanged();
				changeStatus();
			}

		});

		tvDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				deleteSelected();
				mAdapter.notifyDataSetChanged();
				changeStatus();
			}

		});

		tvAll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A true tag means all rows are picked, so a press clears the picks; otherwise
				// every loaded model is picked. For example, with 3 rows and 1 picked the tag is
				// false, so all 3 become picked and the label turns to cancel.
				if ((Boolean) tvAll.getTag()) {
					tvAll.setText(R.string.multiple_download_select_all);
					listSelected.clear();
				} else {
					tvAll.setText(R.string.multiple_download_cancel_all);
					listSelected.clear();
					listSelected.addAll(listModels);
				}
				tvAll.setTag(!(Boolean) tvAll.getTag());
				mAdapter.notifyDataSetChanged();
				changeStatus();
			}
		});

		lvDownload.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
				if (showCBox) {
					// In selection mode a row tap toggles that row's membership; outside it, only
					// a finished download reacts.
					if (listSelected.contains(listModels.get(position))) {
						listSelected.remove(listModels.get(position));
					} else {
						listSelected.add(listModels.get(position));
					}
					mAdapter.notifyDataSetChanged();
				} else {
					// A download counts as complete when its length is positive and its progress
					// equals it: with length 1024, progress 1024 opens the course and progress 512
					// does nothing.
					if (listModels.get(position) != null && listModels.get(position).getLength() > 0 && listModels.get(position).getProgress() == listModels.get(position).getLength()) {
						DownloaderBridgeModel downloaderBridgeModel = DownloaderBridgeUtil.newInstance(application).getBridge(listModels.get(position));

						Intent intent = new Intent();
						intent.setClass(MultipleDownloadActivity.this, NoSlideCourseActivity.class);
						// The bridge's extra holds the course as JSON; it is turned into a Course3
						// and sent with the business id as lessonId.
						Course3 course = new Gson().fromJson(downloaderBridgeModel.getExtra(), new TypeToken<Course3>(){}.getType());
						intent.putExtra("course", (Serializable)course);
						intent.putExtra("lessonId", String.valueOf(downloaderBridgeModel.getBusinessId()));
						intent.putExtra("type", downloaderBridgeModel.getType());
						intent.putExtra("jumpFrom", 1);
						startActivity(intent);
					}
				}
			}
		});

		progressListener = new DownloaderBridgeUtil.DownloaderBridgeProgressListener() {
			@Override
			public void onProgressUpdate(DownloaderBridgeModel model, Model md) {
				// The callback may come from a download thread, so it only posts a message and the
				// list is redrawn from UIHandler.
				handler.sendMessage(handler.obtainMessage(UPDATE_PROGRESS));
			}
		};
		// Registered again in onResume, so the activity keeps receiving updates after it returns
		// to the front.
		bridgeUtil.setListener(progressListener);
	}

	/** 选中项开始下载; */
	private void startSelected() {
		for (int i = 0; i < listSelected.size(); i++) {
			// Only stopped (-2) and failed (-1) downloads are started; waiting, running and
			// finished ones are skipped.
			if (listSelected.get(i).getStatus() == -2 || listSelected.get(i).getStatus() == -1) {
				bridgeUtil.start(listSelected.get(i));
			}
		}
	}

	/** 选中项停止下载; */
	private void stopSelected() {
		for (int i = 0; i < listSelected.size(); i++) {
			// Only waiting (0) and downloading (1) entries are stopped.
			if (listSelected.get(i).getStatus() == 0 || listSelected.get(i).getStatus() == 1) {
				bridgeUtil.stop(listSelected.get(i));
			}
		}
	}

	/** 删除选中项; */
	private void deleteSelected() {
		for (int i = 0; i < listSelected.size(); i++) {
			// Deletes by id through the bridge and drops the row from the shown list; the
			// selection is cleared only after the loop, so the loop's indexes stay valid.
			bridgeUtil.delete(listSelected.get(i).get_id());
			listModels.remove(listSelected.get(i));
		}
		listSelected.clear();
	}

	/** 改变按钮的状态; */
	private void changeStatus() {
		// With at least one pick, the three actions are enabled and the select-all label and tag
		// show whether the number of picks equals the number of rows; with none, only the actions
		// are disabled.
		if (listModels != null && listSelected != null && listSelected.size() > 0) {
			tvStart.setEnabled(true);
			tvStop.setEnabled(true);
			tvDelete.setEnabled(true);

			if (listModels.size() == listSelected.size()) {
				tvAll.setText(R.string.multiple_download_cancel_all);
				tvAll.setTag(true);
			} else {
				tvAll.setText(R.string.multiple_download_select_all);
				tvAll.setTag(false);
			}
		} else {
			tvStart.setEnabled(false);
			tvStop.setEnabled(false);
			tvDelete.setEnabled(false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName());
		// Reloads on each return so changes made elsewhere appear, then re-registers the progress
		// listener.
		initData();
		mAdapter.notifyDataSetChanged();
		bridgeUtil.setListener(progressListener);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}

	/**
	 * Draws the rows of listModels, and also serves as the click listener for each row's circular
	 * button and the checked listener for its checkbox; both handlers find the row through the
	 * position tag set in getView.
	 */
	class DownloadAdapter extends BaseAdapter implements OnClickListener, OnCheckedChangeListener {
		/**下载完成后,播放 OR 查看 图标Id*/
		private int downloadPlayResId = R.drawable.ic_download_play;
		
		class Holder {
			ImageView ivType;
			TextView tvName;
			TextView tvStatus;
			TextView tvProgress;
			/** 多选框; */
			CheckBox cbSelect;
			CircleProgressBar cpbar;
		}

		/**
		 * Replaces the default play icon with the resource named by the theme's hsDownloadPlay
		 * attribute; the TypedArray is recycled once that id has been read.
		 */
		public DownloadAdapter() {
			TypedArray ta = getTheme().obtainStyledAttributes(new int[]{
					R.attr.hsDownloadPlay
			});
			
			downloadPlayResId = ta.getResourceId(0, 0);
			ta.recycle();
		}
		
		@Override
		public int getCount() {
			return listModels.size();
		}

		@Override
		public Object getItem(int position) {
			return listModels.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(MultipleDownloadActivity.this).inflate(R.layout.layout_multiple_download_item, parent, false);

				holder.ivType = (ImageView) convertView.findViewById(R.id.iv_multiple_download_item_type);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_multiple_download_item_name);
				holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_multiple_download_item_status);
				holder.tvProgress = (TextView) convertView.findViewById(R.id.tv_multiple_download_item_progress);

				holder.cbSelect = (CheckBox) convertView.findViewById(R.id.cb_multiple_download_item);
				holder.cpbar = (CircleProgressBar) convertView.findViewById(R.id.cpb_multiple_download_item);

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			Model model = listModels.get(position);

			/** 图片显示只在课程和文件(课件)类型下显示,否则不显示; */
			if (model.getType() == 0) {
				holder.ivType.setVisibility(View.VISIBLE);
				holder.ivType.setImageResource(R.drawable.label_lesson_selector);
			} else if (model.getType() == 2) {
				holder.ivType.setVisibility(View.VISIBLE);
				holder.ivType.setImageResource(R.drawable.label_file_selector);
			} else {
				holder.ivType.setVisibility(View.GONE);
			}

			holder.tvName.setText(model.getName());

			// Recycled views are rebound here, so the tag always holds the row this view now
			// shows.
			holder.cpbar.setTag(position);
			holder.cpbar.setOnClickListener(this);

			// A zero length gives 0 and avoids dividing by zero; otherwise progress over length is
			// scaled by 100 and cut to an int.
			final int progress = model.getLength() == 0 ? 0 : (int)(model.getProgress() / model.getLength() * 100);

			holder.cpbar.setText(null);
			holder.cpbar.setTargetProgress(progress);

			if (model.getStatus() == -2) {// 已停止;
				holder.tvStatus.setText(String.format(getString(R.string.multiple_download_status_stop), progress + "%"));
				holder.cpbar.setBmpResId(R.drawable.ic_download_start);
			} else if (model.getStatus() == -1) {// 下载出错;
				holder.tvStatus.setText(String.format(getString(R.string.multiple_download_status_error), progress + "%"));
				holder.cpbar.setBmpResId(R.drawable.ic_download_start);
			} else if (model.getStatus() == 0) {// 正在等待;
				holder.tvStatus.setText(String.format(getString(R.string.multiple_download_status_wait), progress + "%"));
				holder.cpbar.setBmpResId(R.drawable.ic_download_pause);
			} else if (model.getStatus() == 1) {// 正在下载;
				holder.tvStatus.setText(String.format(getString(R.string.multiple_download_status_downloading), progress + "%"));
				holder.cpbar.setBmpResId(R.drawable.ic_download_pause);
			} else if (model.getStatus() == 2) {// 已完成;
				holder.tvStatus.setText(String.format(getString(R.string.multiple_download_status_finish), progress + "%"));
				holder.cpbar.setBmpResId(downloadPlayResId);
			} else {// 其它状态未知;
				holder.tvStatus.setText(R.string.multiple_download_status_unknown);
				holder.cpbar.setBmpResId(R.drawable.ic_download_start);
			}

			// Shows downloaded and total size as formatted byte counts.
			holder.tvProgress.setText(String.format(getString(R.string.multiple_download_progress), ByteUtil.FormatByte((long) model.getProgress()), ByteUtil.FormatByte((long) model.getLength())));

			holder.cbSelect.setTag(position);
			// The listener is attached before setChecked below, so setChecked fires
			// onCheckedChanged with the current tag; the checked state mirrors membership, so that
			// call leaves listSelected as it was.
			holder.cbSelect.setOnCheckedChangeListener(this);

			if (showCBox) {
				holder.cbSelect.setVisibility(View.VISIBLE);
				if (listSelected.contains(model)) {
					holder.cbSelect.setChecked(true);
				} else {
					holder.cbSelect.setChecked(false);
				}
			} else {
				holder.cbSelect.setVisibility(View.GONE);
			}

			return convertView;
		}

		@Override
		public void onClick(View v) {
			// The position comes from the tag getView put on the progress button.
			Model model = listModels.get((Integer) v.getTag());
			if (model.getStatus() == -2) {// 已停止;
				// A restart on mobile data without the user's permission shows the network prompt
				// instead, just as the bulk start does.
				if (NetworkUtil.isMobile(MultipleDownloadActivity.this) && !SharedPreferencesForSetting.getInstance(MultipleDownloadActivity.this).getNetworkDownloadWithoutWifi()) {
					alertMobileNetwork();
					return;
				}
				bridgeUtil.start(model);
				// Saves the changed model through the database manager after each start or stop.
				DBDownloadModelManager.getInstance(application).updateOpt(model);
			} else if (model.getStatus() == -1) {// 下载出错;
				if (NetworkUtil.isMobile(MultipleDownloadActivity.this) && !SharedPreferencesForSetting.getInstance(MultipleDownloadActivity.this).getNetworkDownloadWithoutWifi()) {
					alertMobileNetwork();
					return;
				}
				bridgeUtil.start(model);
				DBDownloadModelManager.getInstance(application).updateOpt(model);
			} else if (model.getStatus() == 0) {// 正在等待;
				bridgeUtil.stop(model);
				DBDownloadModelManager.getInstance(application).updateOpt(model);
			} else if (model.getStatus() == 1) {// 正在下载;
				bridgeUtil.stop(model);
				DBDownloadModelManager.getInstance(application).updateOpt(model);
			} else if (model.getStatus() == 2) {// 已完成;
				// A finished download with no path is reported as lost; type 0 opens as video,
				// type 2 as PDF, and any other type gets a message.
				if (!TextUtils.isEmpty(model.getPath())) {
					//视频文件，Pdf文件；
					if (model.getType() == 0) {
						FileUtil.openVideoFile(MultipleDownloadActivity.this, model.getPath());
					} else if (model.getType() == 2) {
						FileUtil.openPdfFile(MultipleDownloadActivity.this, model.getPath());
					} else {
						shortMessage(R.string.msg_unknown_file_type);
					}
				} else {
					shortMessage(R.string.msg_file_lost);
				}
			} else {// 其它状态未知;
				shortMessage(R.string.multiple_download_status_unknown);
			}
			// Redraws the rows and refreshes the bar so the new status shows at once.
			notifyDataSetChanged();
			changeStatus();
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			Model model = listModels.get((Integer) buttonView.getTag());
			if (isChecked) {
				// The guarded add and remove keep listSelected free of duplicates when rebinding
				// repeats the same checked state.
				if (!listSelected.contains(model)) {
					listSelected.add(model);
				}
			} else {
				if (listSelected.contains(model)) {
					listSelected.remove(model);
				}
			}
			changeStatus();
		}
	}

	/**
	 * Only UPDATE_PROGRESS has an effect: it redraws the list on this handler's thread.
	 */
	private final class UIHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_PROGRESS:
				mAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Confirm opens the network settings page; cancel only dismisses, so no download is started
	 * from here.
	 */
	private void alertMobileNetwork() {
		final CustomDialog dialog = new CustomDialog(this);
		dialog.setMessage(R.string.multiple_download_alert_mobile_network);
		dialog.setConfirmBtnText(R.string.label_go_to_set);
		dialog.setCancelBtnText(R.string.label_download_only_wifi);
		dialog.setOnCustomDialogClickListener(new OnCustomDialgClickListener() {
			@Override
			public void onConfirm() {
				Intent it = new Intent();
				it.setClass(MultipleDownloadActivity.this, NetworkActivity.class);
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
}
