/*
 * Makes a button draggable after a long press. The long-press handler enables moving, marks the
 * next click to be swallowed, and fills in any unset bounds from screen metrics. onTouchEvent then
 * keeps the button's centre under the finger within those bounds, and on each release or cancel
 * reports the button's position through FloatButtonListener. Plain taps reach the same listener's
 * click callback.
 */
package com.common.korenpine.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.common.korenpine.util.SystemUtil;

public class FloatButton extends Button {
    public static final String TAG = FloatButton.class.getSimpleName();

    private Context mContext;

    /**
     * Set by a long press and cleared on release; MOVE events reposition the button only while it
     * is true.
     */
    private boolean canMove = false;

    /**
     * Cleared by a long press so that the click following it is swallowed once; the click handler
     * then sets it back.
     */
    private boolean clickable = true;

    /**
     * Status bar plus action bar height, computed on the first long press and subtracted from the
     * raw Y when moving.
     */
    private int systemBarHeight = 0;

    /**
     * Bounds for the button's top-left corner. A max of 0 means unset and is filled from the
     * display on a long press. The minimums are reset to 0 on every long press, so setMinX and
     * setMinY only hold until then.
     */
    private int minY = 0;
    private int maxY = 0;

    private int minX = 0;
    private int maxX = 0;

    public interface FloatButtonListener {
        void onMoveOver(float posX, float posY);

        void onClickListener(View v);

        void onLongClickListener(View v);
    }

    private FloatButtonListener floatButtonListener;

    public FloatButton (Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public FloatButton(Context context) {
        this(context, null);
    }

    public FloatButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context, AttributeSet attrs) {
        this.mContext = context;

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!clickable) {
                    clickable = true;
                } else {
                    if (floatButtonListener != null) {
                        floatButtonListener.onClickListener(v);
                    }
                }
            }
        });

        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                canMove = true;
                clickable = false;

                if (systemBarHeight == 0) {
                    systemBarHeight = SystemUtil.getStatusBarHeight(mContext) + SystemUtil.getActionBarHeight(mContext);
                }

                // A nonzero maxY from setMaxY is kept; otherwise it becomes display height minus
                // navigation bar height.
                if (maxY == 0) {
                    maxY = SystemUtil.getDisplayHeight(mContext) - SystemUtil.getNavigationBarHeight(mContext);
                }

                minY = 0;

                if (maxX == 0) {
                    maxX = SystemUtil.getDisplayWidth(mContext);
                }

                minX = 0;


                if (floatButtonListener != null) {
                    floatButtonListener.onLongClickListener(v);
                }

                // Returning false leaves the long press unconsumed, so a click can still be
                // delivered on release; the clickable flag absorbs it.
                return false;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                // Centres the button under the finger. For example, rawX 300 with width 100 gives
                // x 250, which is accepted only if 250 > minX and 350 < maxX. Y also subtracts
                // systemBarHeight. Each axis is checked separately and strictly, so at one edge
                // the button still slides along the other axis.
                if (canMove) {
                    //getRawX()是触摸位置相对于屏幕的坐标，getX()是相对于按钮的坐标
                    float moveX = event.getRawX() - getWidth() / 2;
                    float moveY = event.getRawY() - systemBarHeight - getHeight() / 2;

                    if ((moveX > minX) && ((moveX + getWidth()) < maxX)) {
                        setX(moveX);
                    }

                    if ((moveY > minY) && ((moveY  + getHeight()) < maxY)) {
                        setY(moveY);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Fires on every release, taps included, with the current x and y.
                if (floatButtonListener != null) {
                    floatButtonListener.onMoveOver(this.getX(), this.getY());
                }
                canMove = false;
                break;
        }

        // Always passes the event on to Button so click and long-press detection keep working.
        return super.onTouchEvent(event);
    }

    public void setXY(float x, float y) {
        this.setX(x);
        this.setY(y);
    }

    public int getMinY() {
        return minY;
    }

    public void setMinY(int minY) {
        this.minY = minY;
    }

    public int getMaxY() {
        return maxY;
    }

    public void setMaxY(int maxY) {
        this.maxY = maxY;
    }

    public int getMinX() {
        return minX;
    }

    public void setMinX(int minX) {
        this.minX = minX;
    }

    public int getMaxX() {
        return maxX;
    }

    public void setMaxX(int maxX) {
        this.maxX = maxX;
    }

    public FloatButtonListener getFloatButtonListener() {
        return floatButtonListener;
    }

    public void setFloatButtonListener(FloatButtonListener floatButtonListener) {
        this.floatButtonListener = floatButtonListener;
    }
}
