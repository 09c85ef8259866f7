/*
 * Shows a badge image that the user can drag away with a stretchy red drop. A press must land on
 * the badge; then each touch event records the finger position and the midpoint between finger and
 * start point, and onDraw joins a circle at the start point to one under the finger with two
 * curves through that midpoint. The circles shrink as the finger moves away. Once their radius
 * falls below 3 the badge is hidden and a frame animation plays in its place, while an earlier
 * release shakes the badge back. setXY sets the start point and resets this state.
 */
package com.common.korenpine.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.common.korenpine.R;
import com.common.korenpine.util.LogUtils;

/**
 * 拖拽删除效果View 泪滴
 */
public class CircleRedView extends FrameLayout {
  /**
   * Radius of both drop circles when the finger is on the start point; calculate subtracts one
   * pixel for every 25 pixels of drag.
   */
  private static final float DEFAULT_redius = 20;
  private float mRedius1;
  private float mX, mY;// 手指移动到的位置
  private float mAnchorX;// 控制点坐标：这里是用起始点与结束点的中间点
  private float mAnchorY;// 控制点坐标：这里是用起始点与结束点的中间点
  private float mRedius2;// 随着手指的拖动，变化的半径
  private int mStartX, mStartY;// 气泡在控件中的位置
  private Path mPath;// 画不规则图形的path
  private Context mContext;
  private Paint mPaint;
  private View mComingVew;
  private boolean isTouch;
  private ImageView mView;
  private ImageView mAnimationView;
  private boolean isAnimStart;
  boolean isCancleAnima;

  /**
   * onDraw is needed for the drop shape, and a FrameLayout skips it unless setWillNotDraw(false)
   * is set.
   */
  public CircleRedView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    mContext = context;
    setWillNotDraw(false);
    init();
  }

  public CircleRedView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CircleRedView(Context context) {
    this(context, null);
  }

  private void init() {
    mPath = new Path();
    mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);// 要画成不规则图形，这里重点就是画笔了！
    mPaint.setColor(Color.RED);
    mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    mPaint.setStrokeWidth(2);

    // Both images share the same wrap-content params. The animation view is added first so the
    // badge draws above it.
    LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    mAnimationView = new ImageView(getContext());
    mAnimationView.setImageResource(R.drawable.tip_anim);
    mAnimationView.setLayoutParams(params);
    mAnimationView.setVisibility(View.INVISIBLE);

    mView = new ImageView(getContext());
    mView.setLayoutParams(params);
    mView.setImageResource(R.drawable.ic_notification_overlay);

    addView(mAnimationView);
    addView(mView);
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    // 摆放气泡的
    mView.setX(mStartX - mView.getWidth() / 2);
    // Centres both images on the start point using their measured size. Example: a 40 px wide
    // badge with mStartX 100 sits at x 80.
    mView.setY(mStartY - mView.getHeight() / 2);
    mAnimationView.setX(mStartX - mAnimationView.getWidth() / 2);
    mAnimationView.setY(mStartY - mAnimationView.getHeight() / 2);
    super.onLayout(changed, left, top, right, bottom);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // The drop is drawn only while a press that began on the badge is active and the burst has not
    // started.
    if (!isAnimStart && isTouch) {
      calculate();
      canvas.drawColor(0, PorterDuff.Mode.OVERLAY);
      canvas.drawPath(mPath, mPaint);// 画贝塞尔曲线
      canvas.drawCircle(mStartX, mStartY, mRedius1, mPaint);// 初始位置的圆形
      canvas.drawCircle(mX, mY, mRedius1, mPaint);// 跟随着手指移动的圆形
    } else {
      canvas.drawColor(0, PorterDuff.Mode.OVERLAY);
    }
    super.onDraw(canvas);
  }

  // 根据手指位置算出 贝塞尔曲线两个点的坐标
  private void calculate() {
    // mRedius2 is the drag distance divided by 25. Example: a 425 px drag gives 17, so mRedius1 is
    // 3 and still draws; any longer drag drops it below 3 and starts the burst.
    mRedius2 = (float) (Math.sqrt(
        Math.pow(mY - mStartY, 2) + Math.pow(mX - mStartX, 2)) / 25);
    mRedius1 = DEFAULT_redius - mRedius2;
    if (mRedius1 < Float.valueOf(3)) {
      isAnimStart = true;
      mAnimationView.setVisibility(View.VISIBLE);
      // Resetting the image and calling stop before start makes the frame animation replay from
      // its first frame on each burst.
      mAnimationView.setImageResource(R.drawable.tip_anim);
      ((AnimationDrawable) mAnimationView.getDrawable()).stop();
      ((AnimationDrawable) mAnimationView.getDrawable()).start();
      mView.setVisibility(View.GONE);
    }
    // Uses the angle of the drag line to offset points at right angles to it, so the shape's two
    // edges run along both sides of the line between the circles.
    float offsetX = (float) (mRedius1 * Math.sin(Math.atan((mY - mStartY) / (mX - mStartX))));
    float offsetY = (float) (mRedius1 * Math.cos(Math.atan((mY - mStartY) / (mX - mStartX))));
    float x1 = mStartX - offsetX;
    float y1 = mStartY + offsetY;
    float x2 = mX - offsetX;
    float y2 = mY + offsetY;
    float x3 = mX + offsetX;
    float y3 = mY - offsetY;
    float x4 = mStartX + offsetX;
    float y4 = mStartY - offsetY;

    // The outline runs from the start circle along one curve to the finger circle, crosses it, and
    // comes back along the other curve, both bent through the midpoint anchor.
    mPath.reset();// 重置
    mPath.moveTo(x1, y1);
    mPath.quadTo(mAnchorX, mAnchorY, x2, y2);
    mPath.lineTo(x3, y3);
    mPath.quadTo(mAnchorX, mAnchorY, x4, y4);
    mPath.lineTo(x1, y1);

    // The badge follows the finger while dragging; requestLayout on release moves it back to the
    // start point.
    mView.setX(mX - mView.getWidth() / 2);
    mView.setY(mY - mView.getHeight() / 2);

  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {

    // The badge's drawing rect is moved to its screen position so it can be compared with the
    // event's raw screen coordinates.
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      Rect rect = new Rect();
      int[] location = new int[2];
      mView.getLocationOnScreen(location);
      mView.getDrawingRect(rect);
      rect.left = location[0];
      rect.top = location[1];
      rect.right = rect.right + location[0];
      rect.bottom = rect.bottom + location[1];
      if (rect.contains((int) event.getRawX(), (int) event.getRawY())) {
        isTouch = true;
        isCancleAnima = true;
      }

    } else if (event.getAction() == MotionEvent.ACTION_UP) {
      LogUtils.e("抬起");
      isTouch = false;
      if (!isAnimStart) {
        if (isCancleAnima) {
          LogUtils.e("动画");
          // The shake travels from +r to -r along the drag direction over three cycles in 200 ms.
          // Example: an 80 px drag gives r = 10.
          CycleInterpolator interpolator = new CycleInterpolator(3);
          float r = (float) (Math.sqrt(Math.pow(mY - mStartY, 2) + Math.pow(mX - mStartX, 2)) / 8);
          double angle = Math.atan((mY - mStartY) / (mX - mStartX));
          float fx = (float) (r * Math.cos(angle));
          float tx = -fx;
          float fy = (float) (r * Math.sin(angle));
          float ty = -fy;
          TranslateAnimation animation = new TranslateAnimation(fx, tx, fy, ty);
          animation.setInterpolator(interpolator);
          animation.setDuration(200);
          mView.startAnimation(animation);
        }
      }
      isCancleAnima = false;
      requestLayout();
    }
    // Every event, including the down and up, updates the finger point and midpoint anchor until
    // the burst starts.
    if (!isAnimStart) {
      mAnchorX = (event.getX() + mStartX) / 2;
      mAnchorY = (event.getY() + mStartY) / 2;
      mX = event.getX();
      mY = event.getY();
      invalidate();// 重绘
      LogUtils.e("移动");
    }

    // Returning true for every event keeps the move and up events of the gesture coming here.
    return true;
  }

  public void setXY(int x, int y) {
    int[] location = new int[2];
    this.getLocationOnScreen(location);
    // Converts the screen point into this view's coordinates. Example: screen x 300 with the view
    // at screen x 100 gives mStartX 200.
    mStartX = x - location[0];
    mStartY = y - location[1];
    requestInit();
  }

  private void requestInit() {
    isTouch = false;
    isAnimStart = false;
    mAnimationView.setVisibility(View.INVISIBLE);
    mView.setVisibility(View.VISIBLE);
    requestLayout();
  }

  public void setComingView(View view) {
    mComingVew = view;
  }
}
