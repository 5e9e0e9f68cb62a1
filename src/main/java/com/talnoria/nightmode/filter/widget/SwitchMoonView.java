/*
 * Shows an eye icon that turns green from the bottom up and a yellow ring that sweeps clockwise
 * from the top, both driven by one progress value in 0–1. playAnimation runs an ObjectAnimator on
 * the "progress" property, upward in mode 0 or downward in mode 1. The animator reaches the value
 * through setProgress, which redraws. When the animation finishes, the registered
 * AnimateEndListener is notified. In mode 1 at progress 0, a transparent eye and a gray ring are
 * drawn over everything.
 */
package com.talnoria.nightmode.filter.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.common.base.util.DensityUtil;
import common.base.util.helper.Logger2;

import com.talnoria.nightmode.filter.fish.tip.top.rich.R;

public class SwitchMoonView extends View {
    private Paint bitmapPaint;
    private Bitmap grayBitmap;
    private Bitmap greenBitmap;
    private Bitmap transBitmap;
    private int bitmapWidth;
    private int bitmapHeight;
    private int strokeWidth;
    private RectF arcRect;
    private Paint strokePaint;
    private int centerX;
    private int centerY;
    private int radius;
    private int pauseGrayColor;
    private int moonYellowColor;
    private int gray9aColor;

    //更新进度的动画
    private ObjectAnimator animator;

    //当前进度
    private float progress = 0.5f;

    //切换模式 0：进度从0到1  1：进度从1到0
    private int mode = 0;

    //每次切换动画的时间 0.8s
    private long duration = 800;

    private AnimateEndListener endListener;

    public interface AnimateEndListener {
        void onAnimateEnd();
    }

    public void setAnimateEndListener(AnimateEndListener listener) {
        this.endListener = listener;
    }

    /**
     * Only stores the direction, without changing the current progress; it takes effect at the
     * next playAnimation and in the mode-1 checks during drawing.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public SwitchMoonView(Context context, AttributeSet attrs) {
        super(context, attrs,0);
        initView(attrs);
    }
    private void drawProgressRing(Canvas canvas) {
        strokePaint.setColor(pauseGrayColor);
        canvas.drawCircle(centerX,centerY,radius,strokePaint);
        strokePaint.setColor(moonYellowColor);
        // The sweep is 360*progress degrees starting at -90, which is 12 o'clock; for example,
        // progress 0.25 draws a quarter arc ending at 3 o'clock.
        canvas.drawArc(arcRect,-90f,360f*progress,false,strokePaint);
        // The exact comparison is met because the 1→0 animation finishes by setting exactly 0.
        if (mode==1&&progress==0){
            strokePaint.setColor(gray9aColor);
            canvas.drawCircle(centerX,centerY,radius,strokePaint);
        }
    }

    private void drawEyes(Canvas canvas) {
        //画灰色眼睛
        canvas.drawBitmap(grayBitmap,0,0,bitmapPaint);

        //从底部截取裁切进度部分的绿色，绿色亮起
        canvas.save();
        // Only the bottom fraction equal to progress is green: with height 200 and progress 0.25
        // the clip starts at 150, leaving 50 px.
        canvas.clipRect(0, getHeight() * (1-progress),getWidth(),getHeight());
        canvas.drawBitmap(greenBitmap,0,0,bitmapPaint);
        canvas.restore();

        //模式1且进度为0时画透明眼睛
        if (mode==1&&progress==0){
            Logger2.log("progress == 0");
            canvas.drawBitmap(transBitmap,0,0,bitmapPaint);
        }

    }

    private void initView(AttributeSet attrs) {
        strokeWidth = DensityUtil.dpToPx(2.0f);
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(Color.BLUE);
        grayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.eye_gray);
        transBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.eye_trans);
        greenBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.eye_freen);
        pauseGrayColor = getResources().getColor(R.color.pause_gray);
        moonYellowColor = getResources().getColor(R.color.moon_yellow);
        gray9aColor = getResources().getColor(R.color.gray9a);
        // Sizes and ring geometry are computed only when the gray bitmap decodes; otherwise they
        // stay 0.
        if (grayBitmap != null) {
            bitmapWidth = grayBitmap.getWidth();
            bitmapHeight = grayBitmap.getHeight();

            centerX = bitmapWidth / 2;
            centerY = bitmapHeight / 2;
            // Example: a 200×180 bitmap with a 6 px stroke gives center (100, 90) and radius 90 -
            // 6 = 84, inset so the stroke stays inside the bitmap.
            radius = Math.min(bitmapWidth, bitmapHeight) / 2 - strokeWidth;
            arcRect = new RectF(strokeWidth, strokeWidth, bitmapWidth - strokeWidth, bitmapHeight - strokeWidth);
        }
        // The name "progress" is resolved to setProgress and getProgress at runtime, so renaming
        // those methods would stop the animation from updating the view.
        animator = ObjectAnimator.ofFloat(this,"progress",0, 1f);
        animator.setDuration(duration);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (endListener!=null){
                    endListener.onAnimateEnd();
                }
            }
        });
    }

    public void playAnimation(){
        // Modes other than 0 and 1 start nothing. setFloatValues replaces the range before each
        // start, so one animator serves both directions.
        if (mode==0){
            animator.setFloatValues(0,1f);
            animator.start();
        }else if (mode==1){
            animator.setFloatValues(1f,0);
            animator.start();
        }
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A running animation jumps to its final value and stops updating the detached view; its
        // listener is notified as at a normal finish.
        animator.end();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Eyes are drawn first so the ring lies on top of them.
        drawEyes(canvas);
        drawProgressRing(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measure specs are ignored, so the view always takes exactly the gray bitmap's size.
        setMeasuredDimension(bitmapWidth,bitmapHeight);
    }
}
