/*
 * Draws a ring whose full circle is the background, with an arc from twelve o'clock sweeping
 * progress/maxProgress of the circle. Progress can be set on the UI thread (invalidate) or from
 * any thread (postInvalidate). startProgressNotInUiThread starts a worker thread that fills the
 * ring in steps over a given time and then resets it. mRunning lets only one such thread run at a
 * time.
 */
package com.youdao.cet.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.concurrent.atomic.AtomicBoolean;

public class CircleProgressBar extends View{

    private int     maxProgress = 100;
    private float   progress    = 0;
    private int      progressStrokeWidth = 16;

    /**
     * Set by compareAndSet when a fill starts and cleared when that worker thread finishes.
     */
    private final AtomicBoolean mRunning = new AtomicBoolean(false);

    private int mProgressBgColor = Color.WHITE;

    private int mProgressColor = Color.WHITE;

    RectF oval = new RectF();
    Paint paint = new Paint();

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Field initializers run before the constructor body whatever their place in the source,
        // so mPinkPaint is already non-null here.
        mPinkPaint.setColor(0xffedd0d0);
        mPinkPaint.setStyle(Paint.Style.STROKE);
        mPinkPaint.setStrokeWidth(progressStrokeWidth);
        mPinkPaint.setAntiAlias(true);
    }

    private Paint mPinkPaint = new Paint();

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = this.getWidth();
        int height = this.getHeight();
        // Uses the smaller side, so the ring stays circular inside the top-left square.
        if (width != height) {
            int min = Math.min(width, height);
            width = min;
            height = min;
        }
        canvas.drawColor(0);

        // 设置画笔相关属性
        paint.setAntiAlias(true);
        paint.setColor(mProgressBgColor);
        paint.setStrokeWidth(progressStrokeWidth);

        paint.setStyle(Paint.Style.STROKE);
        // Insets by half the stroke width so the stroke is not clipped: a 16 px stroke on a 200 px
        // view gives an oval from 8 to 192.
        oval.left = progressStrokeWidth / 2; // 左上角x
        oval.top = progressStrokeWidth / 2; // 左上角y
        oval.right = width - progressStrokeWidth / 2; // 右下角x
        oval.bottom = height - progressStrokeWidth / 2; // 右下角y
        canvas.drawArc(oval, -90, 360, false, paint); // 绘制圆圈，即进度条背景

        paint.setColor(mProgressColor);

        // A start angle of -90 is twelve o'clock; progress 25 of 100 sweeps 90 degrees clockwise.
        canvas.drawArc(oval, -90, 360 * (progress / maxProgress), false, paint); // 根据进度画圆弧

    }

    /**
     * getMaxProgress: 获取最大进度值
     * 
     * @return int 进度值
     */
    public int getMaxProgress() {
        return maxProgress;
    }

    /**
     * setMaxProgress: 设置最大进度值
     * @param maxProgress 最大进度值
     */
    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    /**
     * setProgress: 设置当前进度
     * @param progress 要设置的进度值
     */
    public void setProgress(int progress) {
        this.progress = progress;
        this.invalidate();
    }

    /**
     * @param progress 当前进度值
     */
    public void setProgressNotInUiThread(float progress) {
        // postInvalidate may be called from a non-UI thread and schedules the redraw on the UI
        // thread.
        this.progress = progress;
        this.postInvalidate();
    }

    /**
     * @param progress 当前进度值
     * @param progressBgColor 进度条背景色
     * @param progressColor 进度颜色
     */
    public void setProgressNotInUiThread(float progress, int progressBgColor, int progressColor) {
        this.progress = progress;
        this.mProgressBgColor = progressBgColor;
        this.mProgressColor = progressColor;
        this.postInvalidate();
    }

    public void startProgress(int milliSec) {
    }

    public void setmProgressColor(int mProgressColor) {
        this.mProgressColor = mProgressColor;
    }

    public void setmProgressBgColor(int mProgressBgColor) {
        this.mProgressBgColor = mProgressBgColor;
    }

    /**
     * 启动进度条, 进度大于0时不重复启动
     * @param milliSec 进度条增长的整个过程耗时 
     */
    public void startProgressNotInUiThread(final int milliSec) {

        // Exits when progress is above zero or another fill holds the flag; compareAndSet claims
        // the flag atomically, so two callers cannot both start.
        if (progress > 0 || !mRunning.compareAndSet(false, true)) {
            return;
        }

        new Thread() {
            @Override
            public void run() {

                float curProgress;

                setProgressNotInUiThread(0, 0xffedd0d0, 0xffce8580);
                // Nine steps per second at 100 ms each: 2000 ms gives 18 steps of about 5.56,
                // filling to 100 in about 1.8 s, whatever maxProgress is. Below 112 ms unitNum is
                // 0, so the loop is skipped and the ring resets at once.
                int unitNum = milliSec * 9 / 1000;
                double unitDelta = 100.0 / unitNum;
                curProgress = 0;
                while (unitNum > 0) {
                    unitNum--;
                    curProgress += unitDelta;
                    setProgressNotInUiThread(curProgress);
                    try {
                        sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                curProgress = 0;
                // Resets progress to 0 so a later start passes the check above; -1 is 0xFFFFFFFF,
                // which is white for both colours.
                setProgressNotInUiThread(curProgress, -1, -1);
                mRunning.set(false);
            }
        }.start();
    }
}
