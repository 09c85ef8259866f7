/*
 * Turns drags over this layout's children into seek, volume or brightness changes and shows an
 * indicator panel while they run. onInterceptTouchEvent watches each touch from DOWN. Once
 * movement passes the touch slop, it fixes the gesture type and starts intercepting: mostly
 * horizontal means seek, vertical in the right half means music-stream volume, and vertical in the
 * left half means the Activity window's brightness. After that, onTouchEvent routes MOVE and UP to
 * the matching drag method, which measures distance from the DOWN point and scales it by per-pixel
 * ratios derived from the view's size. The end of a touch that never became a drag is reported
 * through OnGestureDragListener.onTouchWithNoDrag, as is the end of any touch while touchable is
 * false.
 */
package com.common.korenpine.view;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.util.LogUtils;
import com.common.korenpine.util.statistics.StatisticsUtil;

public class GestureView extends LinearLayout {

    private static final String TAG = GestureView.class.getSimpleName();

    //root布局
    private RelativeLayout rlayoutBV;    //亮度和音量布局
    private ImageView ivBV;              //亮度和音量值图标
    private TextView tvBV;               //亮度值或音量值的百分比

    //进度根布局
    private RelativeLayout rlayoutP;    //进度布局
    private ImageView ivP;              //进度值图标
    private TextView tvP;               //进度百分比

    private Context mContext;

    /**
     * Gesture kinds. gestureType keeps the last recognised kind and is reassigned only when a new
     * drag passes the slop.
     */
    private final int GESTURE_TYPE_PROGRESS = 0;
    private final int GESTURE_TYPE_BRIGHTNESS = 1;
    private final int GESTURE_TYPE_VOLUME = 2;
    private int gestureType = GESTURE_TYPE_PROGRESS;

    private float mLastX;
    private float mLastY;
    /**
     * Cached half width. A DOWN to its right makes a vertical drag control volume, and a change in
     * it triggers recomputation of the ratios.
     */
    private int centerX = 0;

    /**
     * True from the MOVE that passes the touch slop until UP or CANCEL; while true the layout
     * intercepts and onTouchEvent handles the events.
     */
    private boolean isDragging;

    private AudioManager mAudioManager = null;
    private int maxVolume = 0;
    private int currentVolume = 0;
    /**
     * Volume steps per pixel of vertical drag, maxVolume / height. With 15 steps and a height of
     * 600 it is 0.025, so a full-height drag spans the whole range.
     */
    private float proportionVolume = 0;

    private WindowManager.LayoutParams lp = null;
    private float maxBrightness = 1.0f;
    private float currentBrightness = 0;
    /**
     * Brightness per pixel, 1.0 / height, so a full-height drag covers 0 to 1.
     */
    private float proportionBrightness = 0;

    /**
     * Seek units for a drag across the full width. proportionProgress = maxProgress / width, so
     * 150 / 1080 gives about 0.139 units per pixel.
     */
    private int maxProgress = 150;
    private float proportionProgress = 0;

    /**
     * Minimum movement in pixels before a drag is recognised.
     */
    private int mTouchSlop;

    /**
     * When false, events get default LinearLayout handling and only the end of each touch is
     * reported, as onTouchWithNoDrag.
     */
    private boolean touchable = true;

    private OnGestureDragListener onGestureDragListener;

    //进度更改完毕以后的进度监听
    public interface OnGestureDragListener {
        /**
         * diff is the horizontal distance from the DOWN point scaled to seek units, negative for
         * leftward; for example, 540 px on a 1080 px view with maxProgress 150 gives 75. over is
         * true only on release. The returned text is shown in the seek panel unless it is empty.
         */
        String onDragProgress(int diff, boolean over);
        void onTouchWithNoDrag();
    }

    public GestureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public GestureView(Context context) {
        this(context, null);
    }

    public GestureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context, AttributeSet attrs) {
        mContext = context;

        ViewConfiguration vc = ViewConfiguration.get(mContext);
        mTouchSlop = vc.getScaledTouchSlop();

        // Inflates into this view, so the indicator panels become its children.
        LayoutInflater.from(mContext).inflate(R.layout.layout_gesture_view, this);

        //root初始化
        rlayoutBV = (RelativeLayout) findViewById(R.id.rlayout_gesture_view);
        ivBV = (ImageView) findViewById(R.id.iv_gesture_view);
        tvBV = (TextView) findViewById(R.id.tv_gesture_view);

        //进度初始化
        rlayoutP = (RelativeLayout) findViewById(R.id.rlayout_gesture_view_progress);
        ivP = (ImageView) findViewById(R.id.iv_gesture_view_progress);
        tvP = (TextView) findViewById(R.id.tv_gesture_view_progress);

        //音量控制初始化
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // The volume range is read once; the current volume is read again on each intercepted
        // event.
        maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The Context must be an Activity. lp is that window's attribute object, which is changed
        // and written back to set brightness.
        lp = ((Activity)mContext).getWindow().getAttributes();
        maxBrightness = 1;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        LogUtils.e(TAG + "--Intercept");

        boolean result = false;

        int action = ev.getAction();

        if (!touchable) {
            if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                if (onGestureDragListener != null) {
                    onGestureDragListener.onTouchWithNoDrag();
                }
            }

            result = super.onInterceptTouchEvent(ev);

        } else {
            //初始化中心点
            if (centerX != getWidth()/2) {
                // Runs on the first touch and whenever the width changes, recomputing the centre
                // and all three per-pixel ratios from the current size.
                centerX = getWidth()/2;

                proportionVolume = (float)maxVolume/getHeight();
                proportionBrightness = maxBrightness/getHeight();

                proportionProgress = (float)maxProgress/getWidth();
            }

            //初始化当前音量
            currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

            //初始化当前亮度
            if (lp.screenBrightness == WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE) {
                // When the window follows the system brightness (BRIGHTNESS_OVERRIDE_NONE), starts
                // from the system setting scaled from 0–255 to 0–1, so 128 gives about 0.502. If
                // the setting cannot be read, screenBrightness stays -1, and a brightness drag
                // then adds to -1 and is clamped at 0.
                try {
                    int value = Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
                    lp.screenBrightness = value / 255.0f;
                } catch (Settings.SettingNotFoundException e) {
                    LogUtils.e(TAG + "获取系统亮度值出错");
                    e.printStackTrace();
                }
            }

            // Snapshot that dragBrightness adds the drag amount to.
            currentBrightness = lp.screenBrightness;

            LogUtils.e(TAG + "--Intercept--centerX--" + centerX);
            LogUtils.e(TAG + "--Intercept--isDragging--" + isDragging);

            // Once a drag is under way every event is intercepted; otherwise each event goes
            // through the detection below.
            if ((action == MotionEvent.ACTION_DOWN) || !isDragging) {

                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        LogUtils.e(TAG+"--Intercept--DOWN");
                        // Start point of the gesture; the drag methods measure from it.
                        mLastX = ev.getX();
                        mLastY = ev.getY();
                        isDragging = false;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        LogUtils.e(TAG+"--Intercept--MOVE");
                        float diffX = Math.abs(ev.getX() - mLastX);
                        float diffY = Math.abs(ev.getY() - mLastY);

                        // Horizontal wins only when strictly larger, so equal distances count as
                        // vertical. The side is chosen by where the touch began, not where it is
                        // now. One usage event is logged per recognised drag.
                        if (diffX > mTouchSlop || diffY > mTouchSlop) {
                            if (diffX > diffY) {
                                gestureType = GESTURE_TYPE_PROGRESS;
                                StatisticsUtil.addUserEventCount(mContext, "课程详情-播放器快进快退手势");
                            } else if (mLastX > centerX) {
                                gestureType = GESTURE_TYPE_VOLUME;
                                StatisticsUtil.addUserEventCount(mContext, "课程详情-播放器音量调整手势");
                            } else {
                                gestureType = GESTURE_TYPE_BRIGHTNESS;
                                StatisticsUtil.addUserEventCount(mContext, "课程详情-播放器亮度调整手势");
                            }
                            isDragging = true;
                        }
                        break;

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        LogUtils.e(TAG+"--Intercept--UP");
                        // An UP that ends a drag only clears the flag; an UP with no drag counts
                        // as a tap.
                        if (isDragging) {
                            isDragging = false;
                        } else {
                            if (onGestureDragListener!=null) {
                                onGestureDragListener.onTouchWithNoDrag();
                            }
                        }
                        break;
                }

                //满足滑动进度、音量、亮度的条件时拦截，交由onTouchEvent处理
                result = isDragging;

                LogUtils.e(TAG + "--Intercept--return " + result);
            } else {
                result = true;
            }
        }

        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        LogUtils.e(TAG + "--Touch--");

        boolean result = false;

        if (!touchable) {
            result = super.onTouchEvent(event);

        } else {
            LogUtils.e(TAG + "--Touch--isDragging--" + isDragging);

            if (isDragging) {
                int action = event.getAction();

                // A DOWN carrying edge flags is only logged and reported as unhandled.
                if (action == MotionEvent.ACTION_DOWN && event.getEdgeFlags() != 0) {
                    LogUtils.e(TAG + "--Touch--dfsdsdfsdf");
                } else {
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:

                            LogUtils.e(TAG + "--Touch--DOWN");
                            mLastX = event.getX();
                            mLastY = event.getY();

                            break;

                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:

                            LogUtils.e(TAG + "--Touch--UP");
                            if (rlayoutBV.getVisibility() == View.VISIBLE) {
                                rlayoutBV.setVisibility(View.GONE);
                            }

                            if (rlayoutP.getVisibility() == View.VISIBLE) {
                                rlayoutP.setVisibility(View.GONE);
                            }

                            // For seeks, the release sends the final offset with over set to true.
                            // Volume and brightness were already applied during MOVE.
                            if (isDragging) {
                                if (gestureType == GESTURE_TYPE_PROGRESS) {
                                    dragProgress(event, true);
                                }
                                isDragging = false;
                            }

                            break;
                        case MotionEvent.ACTION_MOVE:
                            LogUtils.e(TAG + "--Touch--MOVE");
                            if (gestureType == GESTURE_TYPE_PROGRESS) {
                                dragProgress(event, false);

                            } else if (gestureType == GESTURE_TYPE_BRIGHTNESS) {
                                dragBrightness(event);

                            } else if (gestureType == GESTURE_TYPE_VOLUME) {
                                dragVolume(event);
                            }
                            break;

                    }

                    // True on MOVE so the gesture keeps arriving here; false after UP.
                    result = isDragging;
                }
            } else {
                result = false;
            }
        }

        return result;
    }

    //手势拖动进度条
    private void dragProgress(MotionEvent event, boolean drapOver) {
        if (rlayoutP.getVisibility() != View.VISIBLE) {
            //显示布局
            rlayoutP.setVisibility(View.VISIBLE);
        }

        //滑动的距离
        float diffX = event.getX() - mLastX;

        // Truncated to whole units.
        int temp = (int)(proportionProgress * diffX);

        if (onGestureDragListener != null) {
            String showText = onGestureDragListener.onDragProgress(temp, drapOver);
            if (!TextUtils.isEmpty(showText)) {
                tvP.setText(showText);
            }

            // The icon follows the sign of the total offset from the start point, not the latest
            // movement.
            if (diffX >= 0) {
                ivP.setImageResource(R.drawable.ic_fast_forward_white_36dp);
            } else {
                ivP.setImageResource(R.drawable.ic_fast_rewind_white_36dp);
            }
        }

        if (drapOver) {
            if (rlayoutP.getVisibility() == View.VISIBLE) {
                //隐藏布局
                rlayoutP.setVisibility(View.GONE);
            }
        }
    }

    //手势拖动亮度条
    private void dragBrightness(MotionEvent event) {
        if (rlayoutBV.getVisibility() != View.VISIBLE) {
            //显示布局
            rlayoutBV.setVisibility(View.VISIBLE);
        }

        //滑动的距离
        float diffY = event.getY() - mLastY;

        // Upward movement has a negative diffY, which is negated to brighten. With height 500, 100
        // px up from 0.5 gives 0.5 + 0.2 = 0.7, shown as 70%.
        float temp = (-diffY) * proportionBrightness;

        //当前亮度+滑动的亮度
        temp += currentBrightness;
        //BRIGHTNESS_OVERRIDE_NONE: -1   BRIGHTNESS_OVERRIDE_FULL & BRIGHTNESS_OVERRIDE_OFF: 1 / 0

        if (temp < 0) {
            temp = 0;
        }

        // Clamped to 0..1.
        if (temp > maxBrightness) {
            temp = maxBrightness;
        }

        lp.screenBrightness = temp;

        ///修改亮度
        ((Activity)mContext).getWindow().setAttributes(lp);
        ivBV.setImageResource(R.drawable.ic_brightness_medium_white_36dp);

        //显示亮度百分比
        tvBV.setText((int)(lp.screenBrightness*100) + "%");

    }

    //手势拖动音量条
    private void dragVolume(MotionEvent event) {
        if (rlayoutBV.getVisibility() != View.VISIBLE) {
            //显示布局
            rlayoutBV.setVisibility(View.VISIBLE);
        }

        //滑动的距离
        float diffY = event.getY() - mLastY;

        float temp = (-diffY) * proportionVolume;

        //当前音量+滑动的音量
        int volume = (int)(currentVolume + temp);

        // The sum is truncated toward zero before clamping to 0..maxVolume. Starting at 7 with
        // 0.025 per pixel, 200 px up gives 12.
        if (volume < 0) {
            volume = 0;
        }

        if (volume > maxVolume) {
            volume = maxVolume;
        }
        //调节音量大小
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        // The icon shows muted at 0. The percentage uses integer division, so 12 of 15 gives 80%.
        if (volume == 0) {
            ivBV.setImageResource(R.drawable.ic_volume_off_white_36dp);
        } else {
            ivBV.setImageResource(R.drawable.ic_volume_up_white_36dp);
        }

        //显示音量百分比
        tvBV.setText(volume*100/maxVolume + "%");
    }

    /**
     * 函数功能：显示快进或快退
     * @param text
     * @param fastForward
     */
    public void showProgress(String text,boolean fastForward,boolean gone) {
        // Drives the seek panel outside a gesture. With gone set to true, the panel is shown,
        // updated and hidden again within the same call.
        if (rlayoutP.getVisibility() != View.VISIBLE) {
            //显示布局
            rlayoutP.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(text)) {
            tvP.setText(text);
        }

        if (fastForward) {
            ivP.setImageResource(R.drawable.ic_fast_forward_white_36dp);
        } else {
            ivP.setImageResource(R.drawable.ic_fast_rewind_white_36dp);
        }

        if (gone) {
            if (rlayoutP.getVisibility() == View.VISIBLE) {
                //隐藏布局
                rlayoutP.setVisibility(View.GONE);
            }
        }
    }

    //重置亮度
    public void resetBrightness() {
        //BRIGHTNESS_OVERRIDE_NONE: -1   BRIGHTNESS_OVERRIDE_FULL & BRIGHTNESS_OVERRIDE_OFF: 1 / 0
        lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        //修改亮度
        ((Activity)mContext).getWindow().setAttributes(lp);
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        // Recomputes the ratio from the current width at once, since onInterceptTouchEvent
        // recomputes it only when the width changes.
        proportionProgress = (float)maxProgress/getWidth();
    }

    public OnGestureDragListener getOnGestureDragListener() {
        return onGestureDragListener;
    }

    public void setOnGestureDragListener(OnGestureDragListener onGestureDragListener) {
        this.onGestureDragListener = onGestureDragListener;
    }

    public boolean isTouchable() {
        return touchable;
    }

    public void setTouchable(boolean touchable) {
        // Takes effect from the next touch event.
        this.touchable = touchable;
    }
}
