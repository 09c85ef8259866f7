/*
 * Draws a circular progress ring with a label in its centre. The XML attributes feed initStyle,
 * which sets colours, sizes and limits before initView builds the paints and derives perRadian,
 * the sweep in degrees for one unit of progress. onLayout fits a square drawing box inside the
 * padding, and onDraw paints three arcs from twelve o'clock plus either custom text, a circular
 * bitmap or a percentage. The progress setters change current and target values together and
 * repaint at once, while a worker thread started in the constructor can step the current values
 * toward their targets every 15 ms.
 */
package com.common.korenpine.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.common.korenpine.R;

/**
 * 圆形进度条custom圆形进度条效果
 */
public class CircleProgressBar extends View {
    
    /** 画笔宽度 */
    private final float DEFAULT_STROKE_WIDTH = 10; 
    
    /** 文字大小 */
    private final float DEFAULT_TEXT_SIZE = 60;
    
    /** 背景颜色 */
    private final int DEFAULT_BACKGROUND_COLOR = Color.TRANSPARENT;
    
    /** 画笔颜色1 */
    private final int DEFAULT_PRIMARY_COLOR = 0xff008000;
    
    /** 画笔颜色2 */
    private final int DEFAULT_SECONDARY_COLOR = 0xff87ceec;
    
    /** 画笔颜色3 */
    private final int DEFAULT_THIRD_COLOR = 0xffe8e8e8; 
    
    /** 文字颜色 */
    private final int DEFAULT_TEXT_COLOR = 0xff008000;
    
    /** 最大进度 */
    private final int DEFAULT_MAX_PROGRESS = 100;
    
    /** 最大角度 (扇形角度) */
    private final int DEFAULT_MAX_RADIAN = 360;

    /**
     * Width of all three ring strokes; onDraw and setUpShader also shrink the central image circle
     * by this much so it sits inside the ring.
     */
    private float strokeWidth = DEFAULT_STROKE_WIDTH;
    
    /** 最大进度所对应的绘图角度 */
    private float maxRadian = DEFAULT_MAX_RADIAN;
    
    /** 单位进度所对应的绘图角度 */
    private float perRadian;
    
    /** 当前绘图角度  */
    private float currentRadian;
    /**
     * Sweep in degrees of the secondary arc, kept equal to currentSecondaryProgress times
     * perRadian by the setters and the worker thread.
     */
    private float currentSecondaryRadian;
    /** 当前进度 */
    private int currentProgress;
    /**
     * Secondary progress as currently drawn, in units of maxProgress.
     */
    private int currentSecondaryProgress;

    /**
     * Progress value MyRunnable steps currentProgress toward; setTargetProgress also copies it
     * straight into currentProgress.
     */
    private int targetProgress;
    /**
     * Secondary counterpart of targetProgress, used the same way by MyRunnable and
     * setTargetSecondaryProgress.
     */
    private int targetSecondaryProgress;
    
    /** 最大进度 */
    private int maxProgress = DEFAULT_MAX_PROGRESS;

    /** 第一颜色 */
    private int colorPrimary = DEFAULT_PRIMARY_COLOR;
    
    /** 第二颜色 */
    private int colorSecondary = DEFAULT_SECONDARY_COLOR;
    /** 第三颜色 */
    private int colorThird = DEFAULT_THIRD_COLOR;
    
    /** 文字颜色 */
    private int colorText = DEFAULT_TEXT_COLOR;
    
    /** 背影颜色 */
    private int colorBackground;
    
    /** 字体大小 */
    private float textSize = DEFAULT_STROKE_WIDTH + 18;
    
    /** 画布范围 */
    private RectF rectf;
    
    /** View范围 */
    private int rectWidth, rectHeight;
    
    /** padding 尺寸 */
    private int paddingLeft, paddingTop, paddingRight,paddingBottom;
    
    /** 是否显示自定义说明 文字 */
    private String text = null;
    
    /** 刷新进度条线程 */
    private Thread mThread = null;
    /**
     * Runnable run by mThread, which is created and started once in the three-argument
     * constructor.
     */
    private MyRunnable myRunnable = null;
    
    /** 画笔 */
    private Paint paintPrimary, paintSecondary, paintText, paintThird;
    
    
    /** 图形着色器 */
    private BitmapShader mBitmapShader;
    
    /** 图像矩阵 */
    private Matrix mMatrix;
    
    /** 画笔 */
    private Paint mBitmapPaint;
    
    /** 半径 */
    private int mRadius;
    
    /** 图片资源 */
    private Bitmap bmp = null;
    
    /** 上次的资源ID */
    private int lastBmpResId = -1;
    
    /** 当前的资源ID */
    private int bmpResId = -1;
    
    /**
     * The drawing order gives the layering: full 360-degree track first, then the secondary sweep,
     * then the primary sweep on top. Every arc starts at -90 degrees, which is twelve o'clock, and
     * runs clockwise.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        /**  画背景 */
        canvas.drawColor(colorBackground);
        
        /** 画最底层圆    */
        canvas.drawArc(rectf, -90, 360, false, paintThird);
        
        /** 画第二条缓冲 圆 */
        canvas.drawArc(rectf, -90, currentSecondaryRadian, false, paintSecondary);
        
        /**  画主进度扇 */
        canvas.drawArc(rectf, -90, currentRadian, false, paintPrimary);
        
        /** 画文字 */
        Paint.FontMetricsInt fmi = paintText.getFontMetricsInt();
        // Puts the text's vertical centre on the box centre. Example: a box from 0 to 200 with
        // fmi.top -50 and fmi.bottom 14 gives 100 + 50 - 32 = 118; the last half is integer
        // division.
        float baseLine = rectf.top + (rectf.bottom - rectf.top)
                / 2 + (-fmi.top) - (fmi.bottom - fmi.top) / 2;

        // Custom text wins over both the image and the percentage, so any non-empty text hides
        // them.
        if(!TextUtils.isEmpty(text)){
            canvas.drawText(text, rectWidth / 2 + paddingLeft, baseLine, paintText);
        }else{
            // An image id other than -1 draws the bitmap clipped to a circle in place of the
            // percentage.
            if(bmpResId != -1){ 
                canvas.save();
                // Moves the origin inside padding and stroke, so the circle below is centred at
                // (mRadius - strokeWidth) and fills the area inside the ring.
                canvas.translate(paddingLeft+strokeWidth, paddingTop+strokeWidth);
                // Rebuilds the shader on every draw so its scale follows the current rectWidth;
                // the bitmap itself is decoded again only when the id changes.
                setUpShader();
                canvas.drawCircle(mRadius-strokeWidth, mRadius-strokeWidth, mRadius-strokeWidth, mBitmapPaint);
                canvas.restore();
            }else{
                // Integer percentage of maxProgress. Example: 37 of 200 gives 3700 / 200 = 18.
                canvas.drawText(""+currentProgress *100 / maxProgress, rectWidth / 2 + paddingLeft, baseLine, paintText);
            }
        }
    
    } 
    
    /**
     * A BitmapDrawable hands back its own bitmap. Any other drawable is rendered into a new
     * ARGB_8888 bitmap of its intrinsic size, with its bounds shifted by the padding.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {  
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {  
            bitmap = ((BitmapDrawable) drawable).getBitmap();  
        }else {  
            int w = drawable.getIntrinsicWidth();  
            int h = drawable.getIntrinsicHeight();  
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);  
            Canvas canvas = new Canvas(bitmap);  
            drawable.setBounds(paddingLeft, paddingTop, paddingLeft+w, paddingTop+h);  
            drawable.draw(canvas);  
        }
        return bitmap;  
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        // Recomputes the drawing box from the current size and padding on each layout pass.
        super.onLayout(changed, left, top, right, bottom);
        
        paddingLeft = getPaddingLeft();
        paddingTop = getPaddingTop();
        paddingRight = getPaddingRight();
        paddingBottom = getPaddingBottom();
        
        rectWidth = getWidth()-paddingLeft-paddingRight;
        rectHeight = getHeight()-paddingTop-paddingBottom;
        
        // Keeps the ring circular by using the smaller content side. Example: 300x200 with 10 px
        // padding on every side gives 280x180, so the side becomes 180 and mRadius is 90.
        rectHeight = rectWidth = Math.min(rectWidth, rectHeight);
        
        /** 设置画布范围 */
        rectf = new RectF();
        // Anchored at the top-left padding corner, so any extra width or height is left to the
        // right or below.
        rectf.set(paddingLeft, paddingTop, rectWidth+paddingLeft, rectHeight+paddingTop);
        
        mRadius = rectWidth/2;
    }
    
    /**
     * Once every 15 ms, moves each current value one unit toward its target and shifts its sweep
     * by perRadian, then asks the UI thread to repaint. If interrupted, it snaps both values to
     * their targets and stops. It also stops as soon as both current values are at or above their
     * targets.
     */
    class MyRunnable implements Runnable{
        @Override
        public void run() {
            while (true) {
                try {
                    Thread.sleep(15);
                    
                    // The secondary and primary values are stepped separately, so each can move up
                    // or down at one unit per tick.
                    if(targetSecondaryProgress != currentSecondaryProgress ){
                        if(targetSecondaryProgress > currentSecondaryProgress){
                            currentSecondaryRadian = currentSecondaryRadian + perRadian;
                            ++currentSecondaryProgress ;
                        }else{
                            currentSecondaryRadian = currentSecondaryRadian - perRadian;
                            --currentSecondaryProgress ;
                        }
                    }
                    
                    if(targetProgress != currentProgress ){
                        if(targetProgress > currentProgress){
                            currentRadian = currentRadian + perRadian;
                            ++currentProgress ;
                        }else{
                            currentRadian = currentRadian - perRadian;
                            --currentProgress ;
                        }
                    }
                    
                    /**  通知UI线程刷新  */
                    postInvalidate(); 
                    
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    
                    // On interrupt, the sweep is rebuilt from the target rather than accumulated,
                    // so no drift from repeated additions remains.
                    currentSecondaryProgress = targetSecondaryProgress ;
                    currentSecondaryRadian = targetSecondaryProgress * perRadian;
                    
                    currentProgress = targetProgress;
                    currentRadian = targetProgress * perRadian;
                    
                    /**  通知UI线程刷新  */
                    postInvalidate(); 
                    break;
                } 
                
                // With both targets at 0 when the constructor starts the thread, the loop ends
                // after its first tick.
                if( currentSecondaryProgress  >= targetSecondaryProgress && currentProgress >= targetProgress){
                    break;
                }
            }
        }
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    public CircleProgressBar(Context context) {
        this(context, null);
    }
    
    public CircleProgressBar(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    /**
     * Attributes are read before initView because the paints and perRadian are built from the
     * values initStyle leaves.
     */
    public CircleProgressBar(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.CircleProgressBarAttr, defStyle, 0);
        initStyle(ta);
        ta.recycle();
        
        /** 实时刷新View */
        myRunnable = new MyRunnable();
        // The thread starts before initView sets perRadian and the targets; its first 15 ms sleep
        // comes before it reads them.
        mThread = new Thread(myRunnable);
        mThread.start();
    
        initView();
    }

    /**
     * Walks only the attributes actually present. An android:style entry is handled by reading the
     * same attribute set from the referenced style resource, recursing with
     * circle_progress_bar_style as the fallback id. Later entries override earlier ones.
     */
    private void initStyle(TypedArray ta) {
        int indexCount = ta.getIndexCount(); 
        for(int i=0; i<indexCount; i++){
            int index = ta.getIndex(i);
            switch (index) {
                case R.styleable.CircleProgressBarAttr_android_style:
                    initStyle(getContext().obtainStyledAttributes(
                            ta.getResourceId(index, R.style.circle_progress_bar_style), 
                            R.styleable.CircleProgressBarAttr));
                    break;
                case R.styleable.CircleProgressBarAttr_strokeWidth:
                    // The default passed here applies only if the attribute cannot be resolved;
                    // absent attributes keep the field's initial value.
                    strokeWidth = ta.getDimension(index, DEFAULT_STROKE_WIDTH);
                    break;
                case R.styleable.CircleProgressBarAttr_textSize:
                    // textSize otherwise starts at DEFAULT_STROKE_WIDTH + 18 = 28, so
                    // DEFAULT_TEXT_SIZE is only this fallback.
                    textSize = ta.getDimension(index, DEFAULT_TEXT_SIZE);
                    break;
                case R.styleable.CircleProgressBarAttr_maxProgress:
                    maxProgress = ta.getInt(index, DEFAULT_MAX_PROGRESS);
                    break;
                case R.styleable.CircleProgressBarAttr_maxDegress:
                    // Read as an int, so the degrees for full progress are a whole number.
                    maxRadian = ta.getInt(index, DEFAULT_MAX_RADIAN);
                    break;
                case R.styleable.CircleProgressBarAttr_colorBackground:
                    colorBackground = ta.getColor(index, DEFAULT_BACKGROUND_COLOR);
                    break;
                case R.styleable.CircleProgressBarAttr_colorPrimary:
                    colorPrimary = ta.getColor(index, DEFAULT_PRIMARY_COLOR);
                    break;
                case R.styleable.CircleProgressBarAttr_colorSecondary:
                    colorSecondary = ta.getColor(index, DEFAULT_SECONDARY_COLOR);
                    break;
                case R.styleable.CircleProgressBarAttr_colorThird:
                    colorThird = ta.getColor(index, DEFAULT_THIRD_COLOR);
                    break;
                case R.styleable.CircleProgressBarAttr_colorText:
                    colorText = ta.getColor(index, DEFAULT_TEXT_COLOR);
                    break;
            }
        }
    }

    /** 初始化基本画笔，赋予初始值  */
    private void initView() {
        paintPrimary = new Paint();
        paintPrimary.setAntiAlias(true);
        paintPrimary.setColor(colorPrimary);
        paintPrimary.setStyle(Paint.Style.STROKE);
        paintPrimary.setStrokeWidth(strokeWidth);
    
        paintSecondary = new Paint();
        paintSecondary.setAntiAlias(true);
        paintSecondary.setColor(colorSecondary);
        paintSecondary.setStyle(Paint.Style.STROKE);
        paintSecondary.setStrokeWidth(strokeWidth);
        
        paintThird = new Paint();
        paintThird.setAntiAlias(true);
        paintThird.setColor(colorThird);
        paintThird.setStyle(Paint.Style.STROKE);
        paintThird.setStrokeWidth(strokeWidth);
        
        paintText = new Paint();
        paintText.setAntiAlias(true);
        paintText.setColor(colorText);
        paintText.setTextSize(textSize);
        // Centre alignment lets onDraw pass the box's horizontal centre as the x position.
        paintText.setTextAlign(Paint.Align.CENTER);
        
        /** 图形处理 */
        mBitmapPaint = new Paint();
        mBitmapPaint.setAntiAlias(true); 
        mMatrix = new Matrix();

        currentProgress = 0;
        currentRadian = 0;
        
        currentSecondaryProgress = 0;
        currentSecondaryRadian = 0;

        targetProgress = 0;
        targetSecondaryProgress = 0;
        
        // maxRadian and maxProgress are used here as initStyle left them, keeping their field
        // defaults when the attributes are unset. For 360 and 100, each unit of progress draws
        // as 3.6 degrees.
        perRadian = maxRadian/maxProgress;
    }

    /**
     * The setters below update both the field and its paint, then post a repaint, so they may be
     * called from any thread.
     */
    public int getColorPrimary() {
        return colorPrimary;
    }

    public void setColorPrimary(int colorPrimary) {
        this.colorPrimary = colorPrimary;
        paintPrimary.setColor(this.colorPrimary);
        this.postInvalidate();
    }

    public int getColorSecondary() {
        return colorSecondary;
    }

    public void setColorSecondary(int colorSecondary) {
        this.colorSecondary = colorSecondary;
        paintSecondary.setColor(this.colorSecondary);
        this.postInvalidate();
    }

    public int getColorThird() {
        return colorThird;
    }

    public void setColorThird(int colorThird) {
        this.colorThird = colorThird;
        paintThird.setColor(this.colorThird);
        this.postInvalidate();
    }

    public int getColorText() {
        return colorText;
    }

    public void setColorText(int colorText) {
        this.colorText = colorText;
        paintText.setColor(this.colorText);
        this.postInvalidate();
    }

    public int getColorBackground() {
        return colorBackground;
    }

    public void setColorBackground(int colorBackground) {
        this.colorBackground = colorBackground;
        this.postInvalidate();
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    /**
     * Values of zero or less fall back to 100, which also keeps the perRadian division from using
     * zero. Both drawn values restart at 0 while the targets are left unchanged.
     */
    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        if (this.maxProgress <= 0) {
            this.maxProgress = DEFAULT_MAX_PROGRESS;
        }
        
        currentSecondaryProgress = 0;
        currentSecondaryRadian = 0;
        
        currentProgress = 0;
        currentRadian = 0;
        
        perRadian = maxRadian/maxProgress;
        
        this.postInvalidate();
    }

    public int getTargetProgress() {
        return targetProgress;
    }

    /**
     * Negative values become 0. The drawn value jumps straight to the target, so the ring moves
     * without stepping.
     */
    public void setTargetProgress(int targetProgress) {
        this.targetProgress = targetProgress;
        if (this.targetProgress < 0) {
            this.targetProgress = 0;
        }
    
        currentProgress = this.targetProgress;
        currentRadian = currentProgress * perRadian;

        /**  直接刷新 */
        this.postInvalidate();
    }
    
    public int getTargetSecondaryProgress() {
        return targetSecondaryProgress;
    }

    /**
     * Same clamping and immediate jump as setTargetProgress, applied to the secondary arc.
     */
    public void setTargetSecondaryProgress(int targetSecondaryProgress) {
        this.targetSecondaryProgress = targetSecondaryProgress;
        if (this.targetSecondaryProgress < 0) {
            this.targetSecondaryProgress = 0;
        }
    
        currentSecondaryProgress = this.targetSecondaryProgress;
        currentSecondaryRadian = currentSecondaryProgress * perRadian;

        /**  直接刷新 */
        this.postInvalidate(); 
    }

    public String getText() {
        return text;
    }
    
    public void setText(String text) {
        this.text = text;
        this.postInvalidate();
    }
    
    /**
     * Loads the label from a string resource id.
     */
    public void setText(int id) {
        text = getResources().getString(id);
        this.postInvalidate();
    }
    
    public int getBmpResId() {
        return bmpResId;
    }

    /**
     * Passing -1 clears the image and brings the percentage back.
     */
    public void setBmpResId( int bmpResId) {
        this.bmpResId = bmpResId;
        setUpShader();
        this.postInvalidate();
    }
    
    /**
     * 准备着色器
     */
    private void setUpShader() {   
        // Resetting to a fresh Paint drops the old shader, and clearing lastBmpResId forces a
        // decode if an image is set again.
        if(bmpResId == -1){
            mBitmapPaint = new Paint();
            lastBmpResId = -1;
        }else{
            try{
                // Decodes only when the id changed, so repeated calls from onDraw reuse the cached
                // bitmap.
                if (bmpResId != lastBmpResId) {
                    bmp = BitmapFactory.decodeResource(getResources(), bmpResId);
                    lastBmpResId = bmpResId;
                }
                
                mBitmapShader = new BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);  
                int length = Math.max(bmp.getWidth(), bmp.getHeight());
                // Scales the bitmap so its longer side fits the inner diameter. Example: rectWidth
                // 200, stroke 10 and a 360x240 bitmap give 180 / 360 = 0.5.
                float newSize = (rectWidth-2*strokeWidth)/length;
                mMatrix.setScale(newSize, newSize);
                mBitmapShader.setLocalMatrix(mMatrix);
                mBitmapPaint.setShader(mBitmapShader);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    private OnCircleProgressBarClickListener onCircleProgressBarClickListener;
    
    public OnCircleProgressBarClickListener getOnCircleProgressBarClickListener() {
        return onCircleProgressBarClickListener;
    }

    public void setOnCircleProgressBarClickListener(
            OnCircleProgressBarClickListener onCircleProgressBarClickListener) {
        this.onCircleProgressBarClickListener = onCircleProgressBarClickListener;
    }

    /**
     * Callback type held by the listener field; this class only stores it and hands it back.
     */
    public interface OnCircleProgressBarClickListener{
        public void onClick(View view);
    }
}
