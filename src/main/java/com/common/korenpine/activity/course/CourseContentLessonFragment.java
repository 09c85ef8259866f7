/*
 * Plays one video lesson at a time inside NoSlideCourseActivity, choosing between a fully
 * downloaded local file and a streaming URL fetched from the server, and lets the user queue the
 * lesson for download. refreshData sets the lesson and then calls refreshViewData, refreshVideoUrl
 * and requestUrl in that order; the server reply arrives in onResponseOK, which stores videoUrl
 * and reruns refreshVideoUrl. Download progress, the near-end timer and player preparation are
 * turned into messages 7, 8, 9 and 10 on uiHandler, which handles them in that Handler. Pausing,
 * hiding, going back or switching lessons first report study progress to the server and save the
 * resume position locally, then stop the player.
 */
package com.common.korenpine.activity.course;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.common.korenpine.manager.SharedPreferencesForCourse;
import com.common.korenpine.model.Course3;
import com.common.korenpine.model.DownloaderBridgeModel;
import com.common.korenpine.model.LessonAndHomework3;
import com.common.korenpine.receiver.NetworkChangeReceiver;
import com.common.korenpine.util.AppHelper;
import com.common.korenpine.util.ByteUtil;
import com.common.korenpine.util.DownloaderBridgeUtil;
import com.common.korenpine.util.LogUtils;
import com.common.korenpine.util.NetworkUtil;
import com.common.korenpine.util.statistics.StatisticsUtil;
import com.common.korenpine.view.BaiduPlayer;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the response listener of courseController, so every server reply reaches onResponseOK
 * with the tag that was passed with the request.
 */
public class CourseContentLessonFragment extends BaseFragment implements HSRequest.OnResponseListener {
    private final String TAG = CourseContentLessonFragment.class.getSimpleName();

    private CourseController3 courseController;

    private BaiduPlayer mPlayer;
    private TextView tvDownload, tvLecturer;

    private LessonAndHomework3 lesson = null;
    /**
     * Streaming URL for the current lesson, set only from a successful server reply and cleared to
     * null on every lesson change.
     */
    private String videoUrl = null;
    private Course3 course = null;
    private DownloaderBridgeUtil downloaderBridge = null;

    /**
     * Kept in a field so onResume and onHiddenChanged can hand the same listener to the download
     * bridge again.
     */
    private DownloaderBridgeUtil.DownloaderBridgeProgressListener progressListener = null;
    private boolean autoPlay = false;// 控制是否自动播放视频
    /**
     * Cached duration from getDurationInSec, filled in onPrepared or lazily in
     * updateStudyProgress; 0 means it is not known yet.
     */
    private int videoDuration;
    /**
     * Makes the switch to local playback in message 7 happen once per lesson; refreshData resets
     * it when a new lesson arrives.
     */
    private boolean isReceivedDownloadFinish = false;
    /**
     * Set when near-end handling has fired; the delayed auto-advance thread checks it is still
     * true, so clearing it anywhere cancels the pending jump to the next item.
     */
    private boolean isEndEffected = false;
    /**
     * Tracks player pause state so the near-end logic does not fire or advance while the user has
     * paused.
     */
    private boolean isPaused = false;
    private boolean showAutoSeekTo = true;// 是否显示视频自动跳转的toast
    private NetworkChangeReceiver.OnNetworkChangeListener networkListener = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The screen stays on for as long as the host window keeps this flag.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The host activity must be a NoSlideCourseActivity, otherwise this cast throws a
        // ClassCastException.
        course = ((NoSlideCourseActivity) activity).getCourse();
        courseController = new CourseController3((KorenpineApplication) activity.getApplicationContext(), this);
        downloaderBridge = DownloaderBridgeUtil.newInstance((KorenpineApplication) activity.getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course_content_lesson, null);
        initView(view);
        initListener();
        // If the view is created while already in landscape, the player gets the same orientation
        // notice it would get from onConfigurationChanged.
        Configuration newConfig = getResources().getConfiguration();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {// 当前屏幕为横屏
            mPlayer.onScreenOrientationChanged();
        }
        return view;
    }

    private void initView(View view) {
        mPlayer = (BaiduPlayer) view.findViewById(R.id.bplayer_course_content_lesson);
        // The player stays invisible until refreshData receives a non-null lesson, which also lets
        // playVideo skip a fragment with no lesson.
        mPlayer.setVisibility(View.INVISIBLE);

        tvDownload = (TextView) view.findViewById(R.id.tv_course_content_lesson_download);
        tvLecturer = (TextView) view.findViewById(R.id.tv_course_content_lesson_lecturer);
    }

    private void initListener() {

        progressListener = new DownloaderBridgeUtil.DownloaderBridgeProgressListener() {
            @Override
            public void onProgressUpdate(DownloaderBridgeModel bridge, Model model) {
                // Only updates whose business id and resource type match the current lesson count;
                // a finished download is passed to uiHandler as message 7 rather than handled
                // here.
                if (lesson != null && model != null && bridge != null
                        && lesson.getId().equals(bridge.getBusinessId()) && lesson.getResType() == bridge.getType()) {
                    // 状态2表示下载完成
                    if (model.getStatus() == 2)
                        uiHandler.sendMessage(uiHandler.obtainMessage(7));
                }
            }
        };
        downloaderBridge.setListener(progressListener);

        /**
         * 网络变化的观察者
         */
        networkListener = new NetworkChangeReceiver.OnNetworkChangeListener() {

            @Override
            public void onNetworkChange(boolean mobileState, boolean wifiState) {
                // Ignored while the fragment is hidden. No connection at all or mobile data with
                // the setting off both save the position, stop the player and show an alert; any
                // usable connection dismisses both kinds of dialog and resumes only when autoPlay
                // is set.
                try {
                    if (!isHidden()) {
                        if (!NetworkUtil.isMobile(application) && !NetworkUtil.isWifi(application)) {
                            saveVideoProgress();
                            mPlayer.stop(true);
                            ((NoSlideCourseActivity) getActivity()).videoAlertNoNetwork();
                        } else if (!NetworkUtil.isWifi(application) && !((NoSlideCourseActivity) getActivity()).spSetting.getNetworkVideoWithoutWifi()) {
                            saveVideoProgress();
                            mPlayer.stop(true);
                            ((NoSlideCourseActivity) getActivity()).videoAlertMobileNetwork();
                        } else {
                            ((NoSlideCourseActivity) getActivity()).dismissDialogVideoMobileNetwork();
                            ((NoSlideCourseActivity) getActivity()).dismissDialogVideoNoNetwork();
                            mPlayer.dismissDialogMobileNetwork();
                            mPlayer.dismissDialogNoNetwork();
                            if (autoPlay) {
                                mPlayer.resumeStop(true);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Removed again in onDestroyView and in the portrait branch of isBackPressed.
        application.getNetWorkReceiver().addOnNetworkChangeListener(networkListener);

        tvDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Queueing needs both a lesson and a streaming URL, so the button does nothing
                // useful before the server reply has arrived.
                if (lesson == null || TextUtils.isEmpty(videoUrl)) {
                    shortMessage(R.string.msg_no_useful_data);
                } else {
                    // The button label doubles as state: while it reads downloading or downloaded,
                    // a click opens the cache manager for this course instead of queueing again.
                    if (tvDownload.getText().toString().equals(getString(R.string.course_lesson_downloading))
                            || tvDownload.getText().toString().equals(getString(R.string.course_lesson_downloaded))) {
                        StatisticsUtil.addUserEventCount(application, "课程详情-视频下载中按钮点击");
                        Intent it = new Intent();
                        it.putExtra("categoryId", course.getId());
                        it.putExtra("ownerId", course.getUuid());
                        it.setClass(getActivity(), CacheManagerActivity.class);
                        startActivity(it);
                    } else {
                        StatisticsUtil.addUserEventCount(application, "课程详情-视频下载按钮点击");
                        // The record uses course uuid, course id and lesson id as its keys, the
                        // same ones refreshVideoUrl passes to getModel and progressListener
                        // matches on; the whole course is stored as JSON in extra.
                        DownloaderBridgeModel bridge = new DownloaderBridgeModel();
                        bridge.setParent2Id(course.getUuid());
                        bridge.setParent1Id(course.getId());
                        bridge.setParent1Name(course.getCourseName());
                        bridge.setSerialNum(((NoSlideCourseActivity) getActivity()).getSerialNumInStages(lesson));
                        bridge.setImageUrl(course.getCourseImg());
                        bridge.setBusinessId(lesson.getId());
                        bridge.setType(lesson.getResType());
                        bridge.setName(lesson.getName());
                        bridge.setRelativeUrl(lesson.getUrl());
                        bridge.setRealUrl(videoUrl);
                        bridge.setExtra(new Gson().toJson(course));
                        final long time = new Date().getTime();
                        bridge.setLastUpdateUrlTime(time);
                        bridge.setCreateTime(time);

                        // The download is requested by broadcasting the record under the
                        // app-specific action name rather than by a direct call.
                        Intent intent = new Intent(AppHelper.getBroadCastAction(application, "action.DOWNLOAD"));
                        intent.putExtra("model", bridge);
                        getActivity().sendBroadcast(intent);

                        shortMessage(R.string.course_lesson_add_to_download);
                        // Changing the label at once makes a second click open the cache manager
                        // instead of sending another request.
                        tvDownload.setText(R.string.course_lesson_downloading);

                        // The warning about mobile data is shown after the request has already
                        // been sent; it does not cancel it.
                        if (NetworkUtil.isMobile(getActivity()) && !((NoSlideCourseActivity) getActivity()).spSetting.getNetworkDownloadWithoutWifi())
                            ((NoSlideCourseActivity) getActivity()).alertMobileNetwork();
                    }
                }
            }
        });

        mPlayer.setOnVideoPlayerListener(new BaiduPlayer.OnVideoPlayerListener() {
            @Override
            public void onStart() {
                isPaused = false;
            }

            // Clearing isEndEffected here cancels any pending auto-advance, and the position at
            // the pause is reported to the server.
            @Override
            public void onPause() {
                isPaused = true;
                isEndEffected = false;
                updateStudyProgress(false);
            }

            @Override
            public void onFullScreen(boolean isFullScreen) {
                // Any exception from the host activity or preferences is swallowed, so a failed
                // view change does not crash playback.
                try {
                    if (isFullScreen) {
                        // 如果是全屏，则隐藏其他的view
                        ((NoSlideCourseActivity) getActivity()).hideView();
                        // 如果引导页还未显示过，则显示
                        if (!SharedPreferencesForCourse.getInstance(getActivity()).isVideoGuideShowed())
                            mPlayer.setGestureGuideVisible(View.VISIBLE);
                    } else {
                        // 如果是非全屏，则显示其他的view
                        ((NoSlideCourseActivity) getActivity()).showView();
                        // 如果引导页在显示中，则隐藏
                        if (mPlayer.isGestureGuideVisible() == View.VISIBLE)
                            mPlayer.setGestureGuideVisible(View.GONE);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onSupportCilck(boolean isSupport) {
                ((NoSlideCourseActivity) getActivity()).requestSupport(isSupport);
            }

            @Override
            public void onCollectClick(boolean isCollect) {
                ((NoSlideCourseActivity) getActivity()).requestCollect(isCollect);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onError(int what, int extra) {

            }

            // Builds the same download record as the tvDownload button, but when the lesson is
            // already queued it only shows a toast instead of opening the cache manager.
            @Override
            public void onDownloadClick() {
                if (lesson == null || TextUtils.isEmpty(videoUrl)) {
                    shortMessage(R.string.msg_no_useful_data);
                } else {
                    StatisticsUtil.addUserEventCount(application, "课程详情-播放器下载中按钮点击");
                    if (tvDownload.getText().toString().equals(getString(R.string.course_lesson_downloading))
                            || tvDownload.getText().toString().equals(getString(R.string.course_lesson_downloaded))) {
                        shortMessage("已经加入下载列表，无需重复添加");
                    } else {
                        StatisticsUtil.addUserEventCount(application, "课程详情-播放器下载按钮点击");
                        DownloaderBridgeModel bridge = new DownloaderBridgeModel();
                        bridge.setParent2Id(course.getUuid());
                        bridge.setParent1Id(course.getId());
                        bridge.setParent1Name(course.getCourseName());
                        bridge.setSerialNum(((NoSlideCourseActivity) getActivity()).getSerialNumInStages(lesson));
                        bridge.setImageUrl(course.getCourseImg());
                        bridge.setBusinessId(lesson.getId());
                        bridge.setType(lesson.getResType());
                        bridge.setName(lesson.getName());
                        bridge.setRelativeUrl(lesson.getUrl());
                        bridge.setRealUrl(videoUrl);
                        bridge.setExtra(new Gson().toJson(course));
                        final long time = new Date().getTime();
                        bridge.setLastUpdateUrlTime(time);
                        bridge.setCreateTime(time);

                        Intent intent = new Intent(AppHelper.getBroadCastAction(application, "action.DOWNLOAD"));
                        intent.putExtra("model", bridge);
                        getActivity().sendBroadcast(intent);

                        shortMessage(R.string.course_lesson_add_to_download);
                        tvDownload.setText(R.string.course_lesson_downloading);

                        if (NetworkUtil.isMobile(getActivity()) && !((NoSlideCourseActivity) getActivity()).spSetting.getNetworkDownloadWithoutWifi())
                            ((NoSlideCourseActivity) getActivity()).alertMobileNetwork();
                    }
                }
            }

            @Override
            public void onProgressUpdate(int position, int duration) {
                // Fires once when fewer than 3 units remain, e.g. duration 600 and position 598
                // gives 2. Progress is reported as complete, and a thread waits 3 seconds before
                // posting message 8.
                if (!isPaused && !isEndEffected && duration - position < 3) {// 即将播放完成时触发
                    isEndEffected = true;
                    updateStudyProgress(true);
                    if (getActivity() != null) {
                        shortMessage(R.string.course_auto_open_next);

                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    sleep(3 * 1000);

                                    // Pausing, hiding or leaving during the wait clears
                                    // isEndEffected or sets isPaused, which drops the jump to the
                                    // next item.
                                    if (!isPaused && isEndEffected) {
                                        isEndEffected = false;
                                        uiHandler.sendMessage(uiHandler.obtainMessage(8));
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                    }
                }
            }

            @Override
            public void onResume() {
                isPaused = false;
            }

            // Message 9 restores the saved position once the player is ready; the duration is
            // cached for later progress reports.
            @Override
            public void onPrepared() {
                uiHandler.sendMessage(uiHandler.obtainMessage(9));

                isPaused = false;
                videoDuration = mPlayer.getDurationInSec();
            }

            @Override
            public void onGestureGuideHide() {
                // Recorded so the gesture guide is not shown again the next time the player goes
                // fullscreen.
                SharedPreferencesForCourse.getInstance(getActivity()).setVideoGuideShowed(true);
            }
        });
    }

    /**
     * Created with the no-argument Handler constructor, so messages run on the looper of the
     * thread that constructs the fragment. Codes used here: 7 download finished, 8 open next item,
     * 9 player prepared, 10 re-evaluate the video source.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10:
                    // 重新刷新视频地址
                    refreshVideoUrl(false, false);
                    break;
                case 7:
                    // 下载完成，切换到本地视频播放
                    if (!isReceivedDownloadFinish) {
                        isReceivedDownloadFinish = true;

                        // Progress and position are saved before the stop so local playback can
                        // resume from the same point through message 9.
                        updateStudyProgress(false);
                        saveVideoProgress();

                        mPlayer.stop();
                        shortMessage(R.string.course_auto_switch_to_local);

                        // Waits one second after stopping the player before posting message 10.
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    sleep(1000);
                                    uiHandler.sendMessage(uiHandler.obtainMessage(10));
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                    } else
                        LogUtils.e("handle调用-->已更新过下载状态为完成，不再更新");
                    break;
                case 8:
                    // 播放结束，打开下一项
                    StatisticsUtil.addUserEventCount(application, "课程详情-播放结束自动跳转下一项");
                    if (getActivity() != null)
                        ((NoSlideCourseActivity) getActivity()).openNext(true, true);
                    break;
                // A saved position above 0 is seeked to; the toast appears only on the first
                // prepare per lesson because showAutoSeekTo is set back to true only in
                // refreshData.
                case 9:
                    if (course != null && lesson != null) {
                        int lastStudyProgress = SharedPreferencesForCourse.getInstance(application).getVideoProgress(course.getUuid(), course.getId(), lesson.getId());
                        if (lastStudyProgress > 0) {
                            mPlayer.seekTo(lastStudyProgress);
                            if (showAutoSeekTo)
                                shortMessage(R.string.course_auto_seek_to_last_position);
                        }
                        showAutoSeekTo = false;

                        // 视频已正常开始播放，清除之前缓存的进度，保证下次从头开始播放
                        SharedPreferencesForCourse.getInstance(application).saveVideoProgress(course.getUuid(), course.getId(), lesson.getId(), 0);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Null-guarded because the activity may call this before onCreateView has created the player.
     */
    public void setSupport(boolean isSupported) {
        if (mPlayer != null)
            mPlayer.setIsSupported(isSupported);
    }

    public void setCollect(boolean isCollected) {
        if (mPlayer != null)
            mPlayer.setIsCollected(isCollected);
    }

    /**
     * getView() must already exist. A null lesson hides the whole fragment; the same lesson (by
     * equals) only refreshes labels and source without resetting state; a new lesson resets all
     * per-lesson flags and fetches a fresh URL.
     */
    public void refreshData(LessonAndHomework3 lesson, boolean autoPlay) {
        if (lesson == null) {
            getView().setVisibility(View.GONE);
        } else {
            getView().setVisibility(View.VISIBLE);
            if (this.lesson != null && this.lesson.equals(lesson)) {// 判断更新的viewpager中是否是同一个内容
                refreshViewData();
                refreshVideoUrl(false, false);
            } else {
                showAutoSeekTo = true;
                isEndEffected = false;
                // These two run before this.lesson is replaced, so the old lesson's progress and
                // position are the ones saved.
                updateStudyProgress(false);
                saveVideoProgress();
                isReceivedDownloadFinish = false;
                this.autoPlay = autoPlay;
                mPlayer.setVisibility(View.VISIBLE);
                this.lesson = lesson;
                // Cleared so refreshVideoUrl cannot start the previous lesson's URL under the new
                // lesson.
                videoUrl = null;
                refreshViewData();
                refreshVideoUrl(false, false);
                // refreshVideoUrl has already started a finished local file; this request only
                // fetches the streaming URL, which arrives later in onResponseOK.
                requestUrl();
            }
        }
    }

    // 当视频切换时，重新播放视频
    public void playVideo() {
        // Resumes only when both the fragment view and the player are visible, which is true once
        // refreshData has received a non-null lesson.
        isEndEffected = false;
        if (getView().getVisibility() == View.VISIBLE && mPlayer.getVisibility() == View.VISIBLE)
            mPlayer.resumeStop(true);
    }

    public void stopVideo() {
        isEndEffected = false;
        updateStudyProgress(false);
        saveVideoProgress();
        mPlayer.stop(true);
    }

    /**
     * Stops the player and clears its path first so nothing from the previous lesson keeps
     * playing. A file size of 0 or less disables the download button.
     */
    private void refreshViewData() {
        mPlayer.stop();
        mPlayer.setVideoPath(null);

        if (lesson != null) {
            if (!TextUtils.isEmpty(lesson.getLecturerName())) {
                tvLecturer.setText(String.format(getString(R.string.course_lecturer), lesson.getLecturerName()));
            } else {
                tvLecturer.setText(String.format(getString(R.string.course_lecturer), getString(R.string.label_anonymous)));
            }
            mPlayer.setVideoDescription(lesson.getName());
            tvDownload.setText(String.format(getString(R.string.course_lesson_download), ByteUtil.FormatByte(lesson.getFileSize())));
            if (lesson.getFileSize() <= 0) {
                tvDownload.setEnabled(false);
            } else {
                tvDownload.setEnabled(true);
            }
        } else {
            tvLecturer.setText(String.format(getString(R.string.course_lecturer), getString(R.string.label_anonymous)));
            mPlayer.setVideoDescription("");
            tvDownload.setText(String.format(getString(R.string.course_lesson_download), ByteUtil.FormatByte(0L)));
            tvDownload.setEnabled(false);
        }
    }

    /**
     * Three cases for the download record: complete (length above 0, progress equal to length,
     * non-empty path) plays the local file; partial shows downloading and streams videoUrl if
     * known; no record shows the download size and streams videoUrl if known. All calls in this
     * class pass shouldToast false.
     */
    private void refreshVideoUrl(boolean shouldToast, boolean isFromRequestUrl) {
        if (lesson != null) {
            Model model = downloaderBridge.getModel(course.getUuid(), course.getId(), lesson.getId());
            if (model != null) {
                if (model.getLength() > 0 && model.getLength() == model.getProgress() && !TextUtils.isEmpty(model.getPath())) {
                    // A reply from requestUrl does not restart a local file that refreshData
                    // already started.
                    if (!isFromRequestUrl) {
                        tvDownload.setText(R.string.course_lesson_downloaded);
                        // Local playback starts whatever autoPlay says, while the streaming
                        // branches start only when autoPlay is set.
                        mPlayer.setVideoPath(model.getPath());
                        mPlayer.start();
                        shortMessage(R.string.course_lesson_play_offline);
                    }
                } else {
                    tvDownload.setText(R.string.course_lesson_downloading);
                    if (!TextUtils.isEmpty(videoUrl)) {
                        mPlayer.setVideoPath(videoUrl);
                        if (autoPlay)
                            mPlayer.start();
                    } else {
                        if (shouldToast)
                            shortMessage(R.string.course_lesson_no_video_path);
                    }
                }
            } else {
                tvDownload.setText(String.format(getString(R.string.course_lesson_download), ByteUtil.FormatByte(lesson.getFileSize())));
                if (lesson.getFileSize() <= 0) {
                    tvDownload.setEnabled(false);
                } else {
                    tvDownload.setEnabled(true);
                }
                if (!TextUtils.isEmpty(videoUrl)) {
                    mPlayer.setVideoPath(videoUrl);
                    if (autoPlay)
                        mPlayer.start();
                } else {
                    if (shouldToast)
                        shortMessage(R.string.course_lesson_no_video_path);
                }
            }
        }
    }

    /**
     * Same three-way check as refreshVideoUrl but only sets the player path, never starts playback
     * or shows a toast; onResume decides separately whether to start.
     */
    private void refreshDownloadStatus() {
        if (lesson != null) {
            Model model = downloaderBridge.getModel(course.getUuid(), course.getId(), lesson.getId());
            if (model != null) {
                if (model.getLength() > 0 && model.getLength() == model.getProgress() && !TextUtils.isEmpty(model.getPath())) {
                    tvDownload.setText(R.string.course_lesson_downloaded);
                    mPlayer.setVideoPath(model.getPath());
                } else {
                    tvDownload.setText(R.string.course_lesson_downloading);
                    if (!TextUtils.isEmpty(videoUrl)) {
                        mPlayer.setVideoPath(videoUrl);
                    }
                }
            } else {
                tvDownload.setText(String.format(getString(R.string.course_lesson_download), ByteUtil.FormatByte(lesson.getFileSize())));
                if (lesson.getFileSize() <= 0) {
                    tvDownload.setEnabled(false);
                } else {
                    tvDownload.setEnabled(true);
                }
                if (!TextUtils.isEmpty(videoUrl)) {
                    mPlayer.setVideoPath(videoUrl);
                }
            }
        }
    }

    /**
     * The request tag is the negated lesson id, e.g. id "42" gives tag -42, so onResponseOK can
     * tell this reply from tags 5, 6 and 7 and ignore replies for an earlier lesson. A non-numeric
     * id makes parseInt throw NumberFormatException.
     */
    private void requestUrl() {
        if (lesson != null && !TextUtils.isEmpty(lesson.getUrl()))
            courseController.getVedioUrl(lesson.getUrl(), -Integer.parseInt(lesson.getId()));
    }

    /**
     * With finish true the position is set equal to the duration; otherwise the player's current
     * position is used. Nothing is sent while the duration is still 0. The percentage uses integer
     * division, e.g. 90 of 600 seconds gives 9000 / 600 = 15.
     */
    private void updateStudyProgress(boolean finish) {
        if (course != null && lesson != null) {
            int currentPositionInSec;
            int durationInSec;

            if (finish) {// 该模块已学习完成，那么进度 = 总时长
                currentPositionInSec = durationInSec = videoDuration;
            } else {
                currentPositionInSec = mPlayer.getCurrentPositionInSec();

                if (videoDuration == 0)
                    videoDuration = mPlayer.getDurationInSec();
                durationInSec = videoDuration;
            }

            if (durationInSec > 0) {
                // Sent with tag 7, whose reply onResponseOK only logs.
                courseController.updateStudyProgressForVideo(course.getId(), lesson.getId(), String.valueOf(currentPositionInSec), String.valueOf(durationInSec), 7);
                if (getActivity() != null) {
                    int percent = currentPositionInSec * 100 / durationInSec;
                    ((NoSlideCourseActivity) getActivity()).updateMasterVal(lesson.getId(), percent);
                }
            }
        }
    }

    /**
     * Stores the resume position keyed by course uuid, course id and lesson id; a position of 0 is
     * not written, so it cannot overwrite an earlier saved value.
     */
    private void saveVideoProgress() {
        if (course != null && lesson != null) {
            int currentPositionInSec = mPlayer.getCurrentPositionInSec();

            if (currentPositionInSec > 0)
                SharedPreferencesForCourse.getInstance(application).saveVideoProgress(course.getUuid(), course.getId(), lesson.getId(), currentPositionInSec);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The player is told about the rotation before the fragment's own configuration handling
        // runs.
        mPlayer.onScreenOrientationChanged();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Only a visible fragment is stopped here; a hidden one was already saved and stopped in
     * onHiddenChanged.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        //友盟统计
        isEndEffected = false;
        if (!isHidden()) {
            isEndEffected = false;
            updateStudyProgress(false);
            saveVideoProgress();
            mPlayer.stop(true);
        }
    }

    /**
     * For a visible fragment, the progress listener is set again and the download state refreshed;
     * playback starts only when autoPlay is set. In landscape the window is made fullscreen with
     * no layout limits to match the player.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
        isEndEffected = false;
        if (!isHidden()) {
            downloaderBridge.setListener(progressListener);
            LogUtils.e("onResume调用-->refreshVideoUrl");
            refreshDownloadStatus();
            if (autoPlay) {
                mPlayer.start();
            }
            Configuration newConfig = getResources().getConfiguration();
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {// 当前屏幕为横屏
                WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getActivity().getWindow().setAttributes(params);
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in initListener so the receiver no longer calls into a
        // fragment without a view.
        application.getNetWorkReceiver().removeOnNetworkChangeListener(networkListener);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        LogUtils.e(TAG + "onDestroy");
        isEndEffected = false;
        super.onDestroy();
    }

    /**
     * Any pending auto-advance is cancelled. Hiding saves progress and stops the player; showing
     * only sets the progress listener again and does not restart playback, which playVideo does.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        isEndEffected = false;
        if (hidden) {
            updateStudyProgress(false);
            saveVideoProgress();
            mPlayer.stop(true);
        } else {
            downloaderBridge.setListener(progressListener);
        }
        super.onHiddenChanged(hidden);
    }

    /**
     * 判断是否处理了BackPressed事件
     */
    public boolean isBackPressed() {
        LogUtils.e(TAG + "onBackPressed");
        boolean result = false;
        Configuration newConfig = getResources().getConfiguration();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mPlayer.changeScreenStatus();
        } else {
            LogUtils.e(TAG + "onBackPressed--destroy");
            isEndEffected = false;
            updateStudyProgress(false);
            saveVideoProgress();
            mPlayer.stop();
            // The network listener is removed on this exit path and also when the view is
            // destroyed. It was added in initListener.
            application.getNetWorkReceiver().removeOnNetworkChangeListener(networkListener);
            result = true;
        }

        return result;
    }

    /**
     * Replies that arrive after detach, or while no lesson is set, are ignored.
     */
    @Override
    public void onResponseOK(HSResponse response, int Tag) {
        if (getActivity() == null) {
            LogUtils.e(TAG + "-- onResponseOK-->fragment已关闭，不再执行");
        } else {
            if (lesson != null) {
                // Matches only the URL request made for the current lesson, since requestUrl used
                // the negated id as the tag.
                if (Tag == -Integer.parseInt(lesson.getId())) {
                    JSONObject json = (JSONObject) response.getData();
                    LogUtils.d(TAG + json);
                    try {
                        // A missing res counts as 0 and gives a load-failed toast; a missing data
                        // field makes getString throw, which also ends in that toast.
                        int res = json.optInt("res", 0);
                        if (res == 1) {
                            String url = json.getString("data");
                            if (!TextUtils.isEmpty(url)) {
                                videoUrl = url;
                                LogUtils.e("onResponseOK调用-->refreshVideoUrl");
                                // The true flag keeps a finished local file from being restarted,
                                // while a partial or absent download starts streaming from the new
                                // URL.
                                refreshVideoUrl(false, true);
                            } else {
                                shortMessage(R.string.msg_no_useful_data);
                            }
                        } else {
                            shortMessage(R.string.msg_load_failed);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        shortMessage(R.string.msg_load_failed);
                    }
                } else if (Tag == 5) {
                    JSONObject json = (JSONObject) response.getData();
                    LogUtils.d(TAG + json);
                    // Replies for tags 5 and 6 are only logged; the res value is read and
                    // discarded.
                    json.optInt("res", 0);
                } else if (Tag == 6) {
                    JSONObject json = (JSONObject) response.getData();
                    LogUtils.d(TAG + json);
                    json.optInt("res", 0);
                } else if (Tag == 7) {
                    JSONObject json = (JSONObject) response.getData();
                    LogUtils.d(TAG + json);
                    int res = json.optInt("res", 0);
                    if (res == 1) {
                        LogUtils.d(TAG + "--视频课件学习进度记录成功");
                    } else {
                        LogUtils.e(TAG + "--视频课件学习进度记录失败");
                    }
                }
            }
        }
    }

    /**
     * Failed requests get no handling, so a URL request that fails leaves videoUrl null and the
     * player without a streaming source.
     */
    @Override
    public void onResponseError(HSResponse response, int Tag) {

    }

    /**
     * The remaining BaseFragment overrides return 0 or false, and the click handlers do nothing.
     */
    @Override
    public int getFragmentTitleResourceId() {
        return 0;
    }

    @Override
    public void leftClick(View v, BaseActivity context) {

    }

    @Override
    public void rightClick(View v, BaseActivity context) {

    }

    @Override
    public boolean isNeedRemove() {
        return false;
    }

    @Override
    public int getLeftRes() {
        return 0;
    }

    @Override
    public int getRightRes() {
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
}
