/*
 * Places children left to right and wraps to a new row when the next child plus its margins would
 * pass the available width. onMeasure adds up row widths and heights but stops after maxLine rows.
 * It also shows or hides the optional spreadView based on how many rows were started. onLayout
 * rebuilds the rows into lines and lineHeights and positions each visible child. It does not apply
 * maxLine, so every visible child is placed. Children must use MarginLayoutParams, because both
 * passes cast to that type.
 */
package com.zaltatro.android.ringtone.ringcommon.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FlowLayout extends ViewGroup {

    /**
     * Both lists are cleared and refilled at the start of each onLayout, so they only describe the
     * latest layout.
     */
    private List<List<View>> lines = new ArrayList<List<View>>();//每一个元素就是一行，每行又由List<View>的元素构成
    private List<Integer> lineHeights = new ArrayList<Integer>();//行高集合
    /**
     * Row cap used only by onMeasure. The default is 3 rows.
     */
    private int maxLine = 3;
    /**
     * Optional view whose visibility onMeasure sets on every pass. It stays untouched while null.
     */
    private View spreadView;

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {

        // Converting all params to MarginLayoutParams keeps the casts in onMeasure and onLayout
        // valid.
        return new MarginLayoutParams(p);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {

        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {

        // Children added without params get MATCH_PARENT on both axes and zero margins.
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
    }

    public void setMaxLine(int maxLine){
        this.maxLine = maxLine;
        // Requesting layout makes onMeasure run again, so the row cap and spreadView update.
        requestLayout();
    }

    public int getMaxLine(){
        return this.maxLine;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size set by super is provisional and is replaced by setMeasuredDimension at the end.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        Log.e("FlowLayout", sizeWidth+","+sizeHeight);

        int width = 0;//自己测量后生成的宽度
        int height = 0;//自己测量后生成的高度
        // Counts row breaks, so currentLine + 1 rows have been started.
        int currentLine = 0;//记录换行的次数
        //每一行的宽度,高度
        int lineWidth = 0;
        int lineHeight = 0;

        int cCount = getChildCount();
        for (int i = 0; i < cCount; i++) {
            View childView = getChildAt(i);
            if (childView.getVisibility() == View.GONE) {
                // A GONE last child still has to close out the pending row, because the
                // end-of-loop step below is skipped.
                if (i == cCount - 1) {//如果是最后一个
                    width = Math.max(width, lineWidth);
                    height += lineHeight;
                }
                continue;
            }
            //此时child的測量尺寸受包含当前view的父view的限制
            measureChild(childView, widthMeasureSpec, heightMeasureSpec);
            //得到LayoutParams
            MarginLayoutParams lp = (MarginLayoutParams) childView
                    .getLayoutParams();

            int childWidth = childView.getMeasuredWidth() + lp.leftMargin
                    + lp.rightMargin;
            int childHeight = childView.getMeasuredHeight() + lp.topMargin
                    + lp.bottomMargin;

                //如果加入当前child,则超出最大宽度,则的到目前最大宽度给width,类加height给height
            if (lineWidth + childWidth > sizeWidth) {
                currentLine ++;
                // With maxLine 3, the third break makes currentLine equal 3. The third row's
                // height is added and measuring stops, so height covers exactly 3 rows.
                if(currentLine == maxLine){
                    //说明已经到达最后一行了，那么就停止加载
                    width = Math.max(width, lineWidth);
                    height += lineHeight;
                    break;
                }
                // The finished row's width is folded into the running maximum width.
                width = Math.max(width, lineWidth);// 取最大的
                height += lineHeight;
                //重新开启新行，开始记录
                lineWidth = childWidth;
                lineHeight = childHeight;

            }
            else{//否则累加到行宽,行高取最大值
                lineWidth += childWidth;
                // A row is as tall as its tallest child, counting vertical margins.
                lineHeight = Math.max(lineHeight, childHeight);
            }
                //如果是最后一个，则将当前记录的最大宽度和当前lineWidth的宽度累加
            //如果是最后一个，则将当前记录的最大高度和当前lineHeight的高度累加
            if(i == cCount-1){
                width = Math.max(width ,lineWidth);
                height += lineHeight;
            }

        }

        //如果行数小于2，那么隐藏
        if(spreadView != null){
            // Visible once at least 3 rows were started (currentLine >= 2), or when the row cap
            // was hit. With the default maxLine of 3, two rows hide it.
            if(currentLine == maxLine || currentLine >= 2){
                spreadView.setVisibility(View.VISIBLE);
            }else{
                spreadView.setVisibility(View.GONE);
            }
        }
        // EXACTLY keeps the parent's size. AT_MOST and UNSPECIFIED use the summed content size,
        // even if that exceeds an AT_MOST limit.
        setMeasuredDimension((modeWidth == MeasureSpec.EXACTLY) ? sizeWidth
                :  width , (modeHeight == MeasureSpec.EXACTLY) ? sizeHeight
                : height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        lines.clear();
        lineHeights.clear();
        // Padding is not subtracted here, and it is not added when children are placed.
        int parentWidth = getWidth();

        int clineWidth = 0;
        // lineHeight is reset when a new row starts, so each row's height is that of its own
        // tallest child.
        int lineHeight = 0;


        //存储view在当前行
        List<View> lineViews = new ArrayList<View>();
        int cCount = getChildCount();
        for (int i = 0; i < cCount; i++) {
            View child = getChildAt(i);

            if (child.getVisibility() == View.GONE)
                continue;

            MarginLayoutParams lp = (MarginLayoutParams) child
                    .getLayoutParams();
            int cl = child.getMeasuredWidth();
            int cHeight = child.getMeasuredHeight();
            //如果需要换行
            if (clineWidth + cl + lp.leftMargin + lp.rightMargin > parentWidth) {
                lineHeights.add(lineHeight);
                lines.add(lineViews);

                clineWidth = 0;//重置lineWidth
                lineHeight = 0;
                lineViews = new ArrayList<View>();
            }

            //增加view
            clineWidth += cl + lp.leftMargin + lp.rightMargin;
            lineHeight = Math.max(lineHeight, cHeight + lp.topMargin
                    + lp.bottomMargin);
            lineViews.add(child);
        }

        //记录最后一行
        lineHeights.add(lineHeight);
        lines.add(lineViews);


        // Rows start at the top-left corner. left resets each row and top moves down by the
        // recorded row height.
        int left = 0;
        int top = 0;
        //获得行数
        int lineNums = lines.size();
        for (int i = 0; i < lineNums; i++) {
            //每一行的view
            lineViews = lines.get(i);
            //每一条的高度
            lineHeight = lineHeights.get(i);
            Log.e("FlowLayout", "第"+i+"行 ："+lineViews.size()+" , "+lineViews);
            // 设置每一行的子view的位置
            Log.e("FlowLayout", "第"+i+"行， ："+lineHeight);

            for (int j = 0; j < lineViews.size(); j++) {
                View child = lineViews.get(j);
                if (child.getVisibility() == View.GONE)
                    continue;


                MarginLayoutParams lp = (MarginLayoutParams) child
                        .getLayoutParams();
                // Each child sits inside its margins. The next child starts after this child's
                // full width plus both margins.
                int lc = left + lp.leftMargin;
                int tc = top + lp.topMargin;
                int rc = lc + child.getMeasuredWidth();
                int bc = tc + child.getMeasuredHeight();
                Log.e("FlowLayout", child+" , "+"l = "+lc+" , t = "+t+" , r ="+rc+" , b = "+bc);

                //为子view布局
                child.layout(lc, tc, rc, bc);

                left += child.getMeasuredWidth() + lp.rightMargin
                        + lp.leftMargin;
            }
            left = 0;
            top += lineHeight;
        }

    }

    public void setSpreadView(View spreadView){
        this.spreadView = spreadView;
    }



}
