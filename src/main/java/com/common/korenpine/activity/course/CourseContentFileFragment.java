/*
 * Shows a PDF lesson's download button and drives it through three states: not downloaded (label
 * with file size), downloading, and downloaded. A tap opens the cache manager, opens the local
 * file and reports study progress, or starts a download, first asking the server for the file URL
 * when none is cached. A download is requested by a broadcast carrying a DownloaderBridgeModel;
 * progress returns through a DownloaderBridgeUtil listener that posts message 5 to uiHandler,
 * which refreshes the label. The host must be a NoSlideCourseActivity, which supplies the course
 * in onAttach, and refreshData must deliver a lesson before the hidden views appear.
 */
package com.common.korenpine.activity.course;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.activity.mine.CacheManagerActivity;
import com.common.korenpine.business.CourseController3;
import com.common.korenpine.common.BaseActivity;
import com.common.korenpine.common.KorenpineApplication;
import com.common.korenpine.downloader.Model;
import com.common.korenpine.fragment.BaseFragment;
import com.common.korenpine.http.HSRequest;
import com.common.korenpine.http.HSResponse;
import com.common.korenpine.model.Course3;
import com.common.korenpine.model.DownloaderBridgeModel;
import com.common.korenpine.model.LessonAndHomework3;
import com.common.korenpine.util.AppHelper;
import com.common.korenpine.util.ByteUtil;
import com.common.korenpine.util.DownloaderBridgeUtil;
import com.common.korenpine.util.LogUtils;
import com.common.korenpine.util.NetworkUtil;
import com.common.korenpine.util.statistics.StatisticsUtil;
import com.common.korenpine.util.storage.FileUtil;
import com.common.korenpine.view.CustomDialog;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseContentFileFragment extends BaseFragment implements HSRequest.OnResponseListener{
	private final String TAG = CourseContentFileFragment.class.getSimpleName();
	private final String AdobeDownloadUrl = "http://mobile.baidu.com/#/item?docid=7946613";
	private CourseController3 courseController;

	private ImageView ivFile;
	private TextView tvDownload;

	private CustomDialog alertDialog = null;

	private LessonAndHomework3 lesson = null;
	/**
	 * Server-resolved file URL for the current lesson; cleared when a different lesson arrives so
	 * it never feeds the next lesson's download.
	 */
	private String realUrl = null;
	private Course3 course = null;
	// 下载
	private DownloaderBridgeUtil downloaderBridge = null;
	private DownloaderBridgeUtil.DownloaderBridgeProgressListener progressListener = null;

	/**
	 * Bound to the looper of the thread that constructs the fragment; message 5 is the only one
	 * handled and refreshes the label without a toast.
	 */
	private Handler uiHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			switch (msg.what) {

			case 5:
				refreshDownloadStatus(false);
				break;
			}
		}
	};

	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		// This cast makes NoSlideCourseActivity a precondition; any other host throws
		// ClassCastException here.
		course = ((NoSlideCourseActivity) activity).getCourse();
		courseController = new CourseController3((KorenpineApplication) activity.getApplicationContext(), this);
		// 下载
		downloaderBridge = DownloaderBridgeUtil.newInstance((KorenpineApplication) activity
				.getApplicationContext());
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.fragment_course_content_file, null);
		initView(view);
		initListener();
		return view;
	}

	private void initView(View view){
		ivFile = (ImageView) view.findViewById(R.id.iv_course_content_file);
		// Both views stay invisible until refreshData receives a lesson.
		ivFile.setVisibility(View.INVISIBLE);
		tvDownload = (TextView) view.findViewById(R.id.tv_course_content_file_download);
		tvDownload.setVisibility(View.INVISIBLE);
	}

	private void initListener(){
		progressListener = new DownloaderBridgeUtil.DownloaderBridgeProgressListener(){
			@Override
			public void onProgressUpdate(DownloaderBridgeModel bridge, Model model){
				// Only events for the lesson shown here count: business id and type must match the
				// lesson and the model status must be 2; the label is then refreshed by posting to
				// uiHandler, not by touching the view here.
				if(lesson != null && model != null && bridge != null){
					if(lesson.getId().equals(bridge.getBusinessId())
							&& lesson.getResType() == bridge.getType()
							&& model.getStatus() == 2){
						uiHandler.sendMessage(uiHandler.obtainMessage(5));
					}
				}
			}
		};
		downloaderBridge.setListener(progressListener);
		tvDownload.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				if(lesson != null){
					// The label text doubles as the state, so the strings set in
					// refreshDownloadStatus and goToDownload must match the ones compared here.
					if(tvDownload.getText().toString()
							.equals(getString(R.string.course_file_downloading))){
						StatisticsUtil.addUserEventCount(application, "课程详情-Pdf下载中按钮点击");

						Intent it = new Intent();
						it.putExtra("categoryId", course.getId());
						it.putExtra("ownerId", course.getUuid());
						it.setClass(getActivity(), CacheManagerActivity.class);
						startActivity(it);
					}else if(tvDownload.getText().toString()
							.equals(getString(R.string.course_file_downloaded))){
						StatisticsUtil.addUserEventCount(application, "课程详情-Pdf打开按钮点击");
						// Progress is recorded before the file lookup, so it is sent even when the
						// file turns out to be missing.
						updateStudyProgress();
						// Keyed by course uuid, course id and lesson id, the same triple
						// refreshDownloadStatus uses.
						Model model = downloaderBridge.getModel(course.getUuid(), course.getId(), lesson.getId());
						if(model != null){
							FileUtil.openPdfFile(getActivity(), model.getPath());
						}else{
							shortMessage(R.string.msg_file_lost);
						}
					}else{
						StatisticsUtil.addUserEventCount(application, "课程详情-Pdf下载按钮点击");
						// A cached URL skips the server round trip; otherwise requestUrl fetches
						// it and onResponseOK then calls goToDownload.
						if(!TextUtils.isEmpty(realUrl)){
							goToDownload();
						}else{
							requestUrl();
						}
					}
				}else{
					shortMessage(R.string.msg_no_useful_data);
				}
			}
		});
	}

	/**
	 * Needs getView to be non-null, so it must come after onCreateView; a null lesson hides the
	 * whole view.
	 */
	public void refreshData(LessonAndHomework3 lesson){
		if(lesson == null){
			getView().setVisibility(View.GONE);
		}else{
			getView().setVisibility(View.VISIBLE);
			// The same lesson by equals keeps realUrl and only refreshes labels; a different
			// lesson reveals the views and drops realUrl.
			if(this.lesson != null && this.lesson.equals(lesson)){
				// refreshViewData sets the size label first, and refreshDownloadStatus replaces it
				// when the bridge already holds a model.
				refreshViewData();
				refreshDownloadStatus(false);
			}else{
				ivFile.setVisibility(View.VISIBLE);
				tvDownload.setVisibility(View.VISIBLE);
				this.lesson = lesson;
				realUrl = null;
				refreshViewData();
				refreshDownloadStatus(false);
			}
		}
	}

	private void goToDownload(){
		DownloaderBridgeModel model = new DownloaderBridgeModel();
		model.setParent2Id(course.getUuid());
		model.setParent1Id(course.getId());
		model.setParent1Name(course.getCourseName());
		// The serial number is the lesson's position within the stages, asked of the host
		// activity.
		model.setSerialNum(((NoSlideCourseActivity) getActivity())
				.getSerialNumInStages(lesson));
		model.setImageUrl(course.getCourseImg());

		model.setBusinessId(lesson.getId());
		model.setType(lesson.getResType());
		model.setName(lesson.getName());
		model.setRelativeUrl(lesson.getUrl());
		model.setRealUrl(realUrl);
		// The whole course is stored as JSON in the model's extra.
		model.setExtra(new Gson().toJson(course));
		// One timestamp serves both fields so creation and last URL update times are equal.
		long time = new Date().getTime();
		model.setLastUpdateUrlTime(time);
		model.setCreateTime(time);

		// The action name is built from the application by AppHelper; a receiver must register the
		// same name to get the model.
		Intent intent = new Intent(AppHelper.getBroadCastAction(application, "action.DOWNLOAD"));
		intent.putExtra("model", model);
		getActivity().sendBroadcast(intent);
		shortMessage(R.string.course_file_add_to_download);
		// Switching the label at once makes a second tap open the cache manager instead of queuing
		// the file again.
		tvDownload.setText(R.string.course_file_downloading);

		// The mobile data warning comes after the broadcast, so the download is already requested
		// when it shows.
		if(NetworkUtil.isMobile(getActivity())
                && !((NoSlideCourseActivity)getActivity()).spSetting.getNetworkDownloadWithoutWifi()){
            ((NoSlideCourseActivity) getActivity()).alertMobileNetwork();
        }
    }


	@Override
	public int getRightRes(){
		return 0;
	}

	@Override
	public int getLeftRes(){
		return 0;
	}

	@Override
	public void rightClick(View v, BaseActivity context){}

	@Override
	public void leftClick(View v, BaseActivity context){}

	@Override
	public boolean hideLeft(){
		return false;
	}

	@Override
	public boolean hideRight(){
		return false;
	}

	@Override
	public boolean isHide(){
		return false;
	}

	@Override
	public int getFragmentTitleResourceId(){
		return 0;
	}

	@Override
	public boolean isNeedRemove() {
		return false;
	}

	@Override
	public void onResponseOK(HSResponse response, int tag){
		// Replies arriving after the fragment has left its activity are dropped.
		if(getActivity() == null){
			LogUtils.e(TAG + "-- onResponseOK-->fragment已关闭，不再执行");
			return;
		}
		if(lesson != null){
			// URL requests are tagged with the negated lesson id, e.g. lesson "42" uses tag -42,
			// so a reply for an earlier lesson stops matching once the lesson changes; a
			// non-numeric id throws NumberFormatException.
			if(tag == -Integer.parseInt(lesson.getId())){
				JSONObject json = (JSONObject) response.getData();
				LogUtils.d(TAG + json);
				try{
					// A missing res counts as failure through the default 0; only 1 is success.
					int res = json.optInt("res", 0);
					if(res == 1){
						// getString throws JSONException when data is absent, which the catch
						// below reports as a load failure.
						String url = json.getString("data");
						if(!TextUtils.isEmpty(url)){
							realUrl = url;
							goToDownload();
						}else{
							shortMessage(R.string.msg_no_useful_data);
						}
					}else{
						shortMessage(R.string.msg_load_failed);
					}
				}catch(JSONException e){
					e.printStackTrace();
					shortMessage(R.string.msg_load_failed);
				}
			}else if(tag == 7){
				// 进度记录
				JSONObject json = (JSONObject) response.getData();
				LogUtils.d(TAG + json);
				int res = json.optInt("res", 0);
				if(res == 1){
					LogUtils.d(TAG + "--PDF课件学习进度记录成功");
				}else{
					LogUtils.e(TAG + "--PDF课件学习进度记录失败");
				}
			}
		}
	}

	@Override
	public void onResponseError(HSResponse response, int tag){

	}

	private void requestUrl(){
		// With no lesson or an empty lesson URL no request is sent.
		if(lesson != null && !TextUtils.isEmpty(lesson.getUrl())){
			courseController.getVedioUrl(lesson.getUrl(), -Integer.parseInt(lesson.getId()));
		}
	}

	private void refreshViewData(){
		if(lesson != null){
			// The label shows the formatted PDF size; a size of zero or less disables the button.
			tvDownload.setText(String.format(getString(R.string.course_file_download),
					ByteUtil.FormatByte(lesson.getPdfFileSize())));
			if(lesson.getPdfFileSize() <= 0){
				tvDownload.setEnabled(false);
			}else{
				tvDownload.setEnabled(true);
			}
		}else{
			tvDownload.setText(String.format(getString(R.string.course_file_download),
					ByteUtil.FormatByte(0L)));
			tvDownload.setEnabled(false);
		}
	}

	/**
	 * Each caller in this class passes false, so the success toast is not shown from here.
	 */
	private void refreshDownloadStatus(boolean shouldToast){
		if(lesson != null){
			Model model = downloaderBridge.getModel(course.getUuid(), course.getId(), lesson.getId());
			if(model != null){
				// Finished means a positive length, progress equal to it, and a path: length 1000
				// with progress 1000 and a path reads as downloaded, progress 600 as downloading;
				// both branches leave the enabled state as it was.
				if(model.getLength() > 0
						&& model.getLength() == model.getProgress()
						&& !TextUtils.isEmpty(model.getPath())){
					tvDownload.setText(R.string.course_file_downloaded);
					if(shouldToast){
						shortMessage(R.string.course_file_download_success);
					}
				}else{
					tvDownload.setText(R.string.course_file_downloading);
				}
			}else{
				tvDownload.setText(String.format(getString(R.string.course_file_download),
						ByteUtil.FormatByte(lesson.getPdfFileSize())));
				if(lesson.getPdfFileSize() <= 0){
					tvDownload.setEnabled(false);
				}else{
					tvDownload.setEnabled(true);
				}
			}
		}
	}

	private void updateStudyProgress(){
		if(course != null && lesson != null){
			// Tag 7 matches the progress branch in onResponseOK; the host activity's mastery value
			// for the lesson is set to 100.
			courseController.updateStudyProgressForPDF(course.getId(), lesson.getId(), 7);
			if(getActivity() != null){
				((NoSlideCourseActivity) getActivity()).updateMasterVal(lesson.getId(), 100);
			}
		}
	}

	public void onPause(){
		super.onPause();
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
	}

	public void onResume(){
		super.onResume();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());

		// Reregistering the listener and rereading the status picks up downloads that finished
		// while the page was not visible.
		if(!isHidden()){
			downloaderBridge.setListener(progressListener);
			refreshDownloadStatus(false);
		}
	}

	@Override
	public void onDestroy(){
		LogUtils.e(TAG + "onDestroy");
		super.onDestroy();
	}

	@Override
	public void onHiddenChanged(boolean hidden){
		if(!hidden){
			downloaderBridge.setListener(progressListener);
			refreshDownloadStatus(false);
			Configuration configuration = getResources().getConfiguration();
			// Shown again in landscape, the activity is set to sensor portrait and the fullscreen
			// and no-limits window flags are cleared.
			if(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE){
			    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			    WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
			    attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			    getActivity().getWindow().setAttributes(attrs);
			    getActivity().getWindow().clearFlags(
			            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			}
		}
		super.onHiddenChanged(hidden);
	}

}
