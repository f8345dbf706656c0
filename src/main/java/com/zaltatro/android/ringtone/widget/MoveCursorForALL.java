/*
 * Draws a filled bar, the cursor, inside a view split into partCount equal parts, plus an optional
 * baseline along the bottom edge. The cursor spans the first part, inset on each side by half of
 * startLengthRange of a part's width. Sizes depend on the view's width, so they are computed again
 * when the width is known and whenever setPartCount is called. The width becomes known in a
 * one-time global layout listener. Attributes from the MoveCursorForALL styleable supply the part
 * count, ranges, line and colours.
 */
package com.zaltatro.android.ringtone.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.zaltatro.android.ringtone.R;

import java.util.ArrayList;

/**
 * 自定义的指针移动的可视化控件
 */
public class MoveCursorForALL extends View {
    private Context context;
    private int partCount = 1;//分成多少份
    /**
     * Part count from the attribute, or -1 when absent. It is copied into partCount only if
     * positive, on the first layout.
     */
    private int getPart;//布局完成后使用的份数
    private float changeRange = 0.5f; //改变歌曲长度的时候，手指原评方向移动距离大于他认为是要改变歌曲长度的改变
    private float startLengthRange = 0.5f; //初始的歌曲长度
    private ArrayList<Integer> changerList = new ArrayList<Integer>(); //变化幅度的数组
    private Paint paint = new Paint();

    private int cursorLeft;//标准线左
    private int cursorRight;//标准线右
    private int cursorHalfWidth;//标准线宽度的一半
    private int partWidth;//每份的宽度
    /**
     * Recomputed by setCursorWidth as cursorRight minus the half width, for example 150 − 50 =
     * 100.
     */
    private int moveRange = 10;//标准线可以运动的范围
    /**
     * Right edge of the cursor: one part's width minus the half width.
     */
    private int rightLimit;

    private boolean haveLine = true;//是否显示一下line
    private int lineHeight = 1;
    private int cursorColor = Color.BLACK;
    private int lineColor =Color.BLACK;

    public MoveCursorForALL(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
        init(context);
    }

    public MoveCursorForALL(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        init(context);
    }

    private void readAttributes(Context context, AttributeSet attrs){
        // MoveCursorForALL属性按下标读取
        TypedArray a= context.obtainStyledAttributes(attrs, R.styleable.MoveCursorForALL);
        getPart=a.getInt(0, -1);
        changeRange = a.getFloat(1, changeRange);
        startLengthRange=a.getFloat(2, startLengthRange);
        // Values outside 0 to 1 fall back to 0.5, so the two insets together never exceed a part's
        // width.
        if(startLengthRange<0||startLengthRange>1){
            startLengthRange=0.5f;
        }
        haveLine=a.getBoolean(3, haveLine);
        // When the attribute is missing the thickness defaults to 4 px, not the field's initial 1.
        lineHeight=a.getDimensionPixelSize(4, 4);
        cursorColor=a.getColor(5, Color.BLACK);
        lineColor=a.getColor(6, Color.BLACK);
        a.recycle();
    }
    private void updateCursorSize(){
        // Integer division comes first. Width 600 with 3 parts and range 0.5 gives 600/3 = 200,
        // then 200 × 0.5 / 2 = 50.
        cursorHalfWidth = (int) (getWidth() / partCount * startLengthRange / 2);
        setCursorWidth(cursorHalfWidth);
        initChangerList();
        partWidth = getWidth() / partCount;
    }
    private void init(Context context) {
        this.context = context;
        // In the constructor the view has not been laid out, so getWidth returns 0 and every size
        // computed here is 0.
        cursorHalfWidth = (int) (getWidth() / partCount * startLengthRange / 2);
        setCursorWidth(cursorHalfWidth);
        setBackgroundColor(getResources().getColor(R.color.transparent));
        initChangerList();
        //有的版本示例化空间的时候 可能没有再布局，所以width的值没有准备好，所以先监听布局
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                // getPart is read only here, on the first layout, so setGetPart affects partCount
                // only if called before that.
                if(getPart>0){
                    partCount=getPart;
                }
                updateCursorSize();
                // removeOnGlobalLayoutListener exists from API 16, and older versions use the
                // deprecated name. Removing the listener makes the sizing run once.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                else
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }
    private void initChangerList(){
        for(int i=0;i<partCount;i++){
            changerList.add(1);
        }
    }

    /**
     * Derives the cursor edges from the half width: left is the half width, right is the part
     * width minus it, and moveRange is right minus the half width. With a 200 px part and half
     * width 50, left is 50, right 150 and moveRange 100.
     */
    private void setCursorWidth(int halfCursor){
        cursorHalfWidth = halfCursor;
        this.cursorLeft = halfCursor;
        this.rightLimit = getWidth() / partCount - halfCursor;
        this.cursorRight = rightLimit;
        moveRange = this.cursorRight - cursorHalfWidth;
    }

    /**
     * Replaces the list. Each value must be at least 1, and the check runs per element, so a bad
     * value throws after the earlier values are already added.
     */
    public void setChangerList(Integer[] changers) {
        changerList.clear();
        for (int i = 0; i < changers.length; i++) {
                if (changers[i] <= 0) {
                    throw new IllegalArgumentException("changerList 传入的整形数组元素必须大于0");
                }
            changerList.add(changers[i]);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The baseline fills the bottom lineHeight pixels across the full width.
        if(haveLine){
            paint.setColor(lineColor);
            canvas.drawRect(0, this.getHeight()-lineHeight, this.getWidth(), this.getHeight(), paint);
        }
        paint.setColor(cursorColor);
        // The cursor covers the full height between its left and right edges.
        canvas.drawRect(cursorLeft, 0, cursorRight, this.getHeight(), paint);
        super.onDraw(canvas);
    }

    public int getPartCount() {
        return partCount;
    }

    /**
     * 设置指针的宽度是总长度的几分之一
     * @param partCount
     */
    public void setPartCount(int partCount) {
        // Sizes are recomputed at once from the current width. partCount must be positive because
        // it divides the width.
        this.partCount = partCount;
        updateCursorSize();
    }

    public float getStartLengthRange() {
        return startLengthRange;
    }



    /**
     * Takes effect only at the next size update, on first layout or setPartCount. Unlike the
     * attribute, no 0 to 1 range check is applied here.
     */
    public void setStartLengthRange(float startLengthRange) {
        this.startLengthRange = startLengthRange;
    }



    public void setGetPart(int getPart) {
        this.getPart = getPart;
    }

    public float getChangeRange() {
        return changeRange;
    }

    public void setChangeRange(float changeRange) {
        this.changeRange = changeRange;
    }

    public void setHaveline(boolean haveLine) {
        this.haveLine = haveLine;
    }

    public int getLineHeight() {
        return lineHeight;
    }

    public void setLineHeight(int lineHeight) {
        this.lineHeight = lineHeight;
    }

    public int getCursorColor() {
        return cursorColor;
    }

    public void setCursorColor(int cursorColor) {
        this.cursorColor = cursorColor;
    }

    public int getLineColor() {
        return lineColor;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }
}
