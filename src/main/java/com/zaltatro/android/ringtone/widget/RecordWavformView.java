/*
 * Draws a live audio waveform on a SurfaceView while recording. appendAudioData takes one 16-bit
 * sample from each sampleStep bytes into the shared samples list under its lock, then queues a
 * task on executor. That task, at most once per refreshInterval, trims the list to what fits the
 * width, copies it and passes the copy to drawWaveform. drawWaveform locks the surface canvas,
 * fills the background, draws one line per sample ending at the horizontal center and lays the
 * center marker bitmap over it. surfaceCreated paints only the background, so the surface is
 * filled before any audio arrives.
 */
package com.zaltatro.android.ringtone.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zaltatro.android.ringtone.R;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RecordWavformView extends SurfaceView implements SurfaceHolder.Callback{

    private Paint wavePaint;
    private Paint bgPaint;
    private GradientDrawable background;
    //当前采样跨度，字节为单位
    private int sampleStep = 88 * 4;
    //振幅缩放系数
    private int amplitudeScale = 0;
    //滚动偏移
    private int scrollOffset = 0;
    /**
     * Time in milliseconds of the last finished draw. Executor tasks compare against it to skip
     * draws that come sooner than refreshInterval, and it is set only after drawWaveform returns.
     */
    private long lastDrawTime;
    //刷新间隔，毫秒为单位
    private int refreshInterval = 66;
    //每个绘制单元的宽度
    private float barWidth = 1;
    //数据源列表
    private ArrayList<Short> samples = new ArrayList<Short>();
    private ExecutorService executor;

    public RecordWavformView(Context context){
        super(context);
        initView();
    }

    public RecordWavformView(Context context, AttributeSet attrs){
        super(context, attrs);
        initView();
    }

    public RecordWavformView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        initView();
    }

    //初始化View
    private void initView(){
        getHolder().addCallback(this);
        wavePaint = new Paint();
        wavePaint.setAntiAlias(true);
        wavePaint.setColor(getResources().getColor(R.color.ring_waveform_selected));
        wavePaint.setStrokeWidth(2);
        wavePaint.setStrokeCap(Paint.Cap.ROUND);
        wavePaint.setStyle(Paint.Style.STROKE);
        bgPaint = new Paint();
        bgPaint.setAntiAlias(false);
        // Both gradient colors are the same, so the drawable is a flat fill of that color.
        background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xff2E2E2E, 0xff2E2E2E});
        background.setShape(GradientDrawable.RECTANGLE);
        // Ten core threads with an unbounded queue. Every append queues a task, and these tasks
        // can draw on the surface at the same time. Idle threads end after a second.
        executor = new ThreadPoolExecutor(10, Integer.MAX_VALUE, 1L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        ((ThreadPoolExecutor) executor).allowCoreThreadTimeOut(true);

    }

    //追加音频数据，使曲线向左滚动
    public void appendAudioData(byte[] data, int offset){
        // samples is shared with the executor tasks, which trim and clone it under this same lock.
        // The loop treats offset as the count of valid bytes. With offset 4096 and a step of 352
        // bytes, i takes 0, 352, ..., 3872 and adds 12 samples. Stopping at offset - 1 keeps
        // data[i + 1] inside those bytes.
        synchronized(samples){
            //每隔sampleStep字节取一个16位采样
            for(int i = 0, size = offset - 1; i < size; i += sampleStep){
                // Each sample is two consecutive bytes read little-endian, data[i] low and
                // data[i+1] high. The low byte is masked to eight bits before the OR, so it
                // cannot change the high bits.
                samples.add((short) ((data[i + 1] | 0) << 8 | (data[i] & 0xff)));
            }
        }
        // After the executor is shut down, samples are still appended but nothing is drawn.
        if(!executor.isShutdown()){
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Tasks that run within refreshInterval of the last draw do nothing, so faster
                    // appends only grow the list. With appends every 20 ms, roughly every fourth
                    // one draws.
                    if(System.currentTimeMillis() - lastDrawTime >= refreshInterval){
                        //当前屏幕可显示的数据
                        ArrayList<Short> displaySamples = new ArrayList<Short>();
                        synchronized (samples) {
                            // Returning here leaves lastDrawTime unchanged, so the next task tries
                            // again.
                            if (samples.size() == 0) {
                                return;
                            }
                            //去掉屏幕外的数据
                            while (samples.size() > getWidth() / barWidth) {
                                // Drops the oldest samples until the count is at most getWidth() /
                                // barWidth. With width 720 and barWidth 1, 720 samples are kept.
                                // While the width is still 0, the list is emptied.
                                samples.remove(0);
                            }
                            //获取待绘制数据
                            displaySamples = (ArrayList<Short>) samples.clone();
                        }
                        // Drawing happens on the copy outside the lock, so appends can go on while
                        // the canvas is busy.
                        drawWaveform(displaySamples, scrollOffset);
                        lastDrawTime = System.currentTimeMillis();
                    }
                }
            });
        }
    }

    //滚动波形图绘制
    private void drawWaveform(ArrayList<Short> samples, int offset){
        int height = getHeight();
        // amplitudeScale is computed once, from the first nonzero height. A height of 400 gives
        // 20000 / 400 = 50, so a sample of 10000 becomes a half-length of 200 pixels. Later height
        // changes do not update it.
        if(amplitudeScale == 0 && height > 0){
            //高度固定，取一个大致的振幅最大值
            amplitudeScale = 20000 / height;
        }
        if(height > 0){
            int heightMid = height /2;
            // lockCanvas gives null while the surface is not available; then nothing is drawn or
            // posted.
            Canvas canvas = getHolder().lockCanvas(new Rect(0, 0, getWidth(), height));
            if(canvas != null){
                //填充背景
                canvas.save();
                Rect bounds = new Rect();
                bounds.left = 0;
                bounds.top = 0;
                bounds.right = getMeasuredWidth();
                bounds.bottom = getMeasuredHeight() + 0;
                background.setBounds(bounds);
                background.setGradientType(GradientDrawable.LINEAR_GRADIENT);
                background.draw(canvas);
                canvas.restore();
                //从左向右绘制，最新数据位于中点
                float startX = getWidth() / 2 - samples.size() * barWidth;
                if(samples.size() > 0){
                    int bottomPointy = samples.get(0) / amplitudeScale;
                }
                for(int i = 0; i < samples.size(); i++){
                    short sample = samples.get(i);
                    int y = sample / amplitudeScale;
                    // Each sample becomes a line from (x, mid - y) to (x + barWidth, mid + y),
                    // centered on the middle. A negative sample reverses the line's direction but
                    // spans the same height.
                    canvas.drawLine(barWidth * i + startX, heightMid - y, barWidth * (i + 1) + startX, heightMid + y, wavePaint);
                }
                //画中间的线
                Rect centerSrc = new Rect();
                Bitmap centerMap = BitmapFactory.decodeResource(getResources(), R.drawable.ring_music_make_player_line);
                centerSrc.left = getWidth() / 2 - centerMap.getWidth() / 2 + 1;
                centerSrc.top = 0;
                centerSrc.right = getWidth() / 2 + centerMap.getWidth() / 2 + 1;
                centerSrc.bottom = getMeasuredHeight() + 0;
                Rect centerDraw = new Rect();
                centerDraw.left = 0;
                centerDraw.top = 0;
                centerDraw.right = centerMap.getWidth();
                centerDraw.bottom = centerMap.getHeight();
                // centerDraw is the source rect covering the whole bitmap, and centerSrc is the
                // destination. The marker is therefore stretched to the view's full height around
                // the center, one pixel to the right.
                canvas.drawBitmap(centerMap, centerDraw, centerSrc, null);
            }
            if(canvas != null){
                try{
                    getHolder().unlockCanvasAndPost(canvas);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Canvas canvas = getHolder().lockCanvas(new Rect(0, 0, getWidth(), getHeight()));
        if(canvas != null){
            canvas.save();
            Rect bounds = new Rect();
            bounds.left = 0;
            bounds.top = 0;
            bounds.right = getMeasuredWidth();
            bounds.bottom = getMeasuredHeight() + 0;
            background.setBounds(bounds);
            background.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            background.draw(canvas);
            canvas.restore();
            Rect centerSrc = new Rect();
            Bitmap centerMap = BitmapFactory.decodeResource(getResources(), R.drawable.ring_music_make_player_line);
            centerSrc.left = getMeasuredWidth() / 2 - centerMap.getWidth() / 2;
            centerSrc.top = 0;
            centerSrc.right = getMeasuredWidth() / 2 +  centerMap.getWidth() / 2;
            centerSrc.bottom = getMeasuredHeight() + 0;
            Rect centerDraw = new Rect();
            centerDraw.left = 0;
            centerDraw.top = 0;
            centerDraw.right = centerMap.getWidth();
            centerDraw.bottom = centerMap.getHeight();
        }
        if(canvas != null){
            try{
                getHolder().unlockCanvasAndPost(canvas);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }
}
