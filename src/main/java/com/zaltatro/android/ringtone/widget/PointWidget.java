/*
 * Shows a horizontal row of dot indicators built from ImageViews whose selector backgrounds follow
 * each view's enabled flag, with one dot enabled to mark the current item. setPointCount or
 * setDownloadPoints must run first to fill pointViews. After that, setPoint moves the highlight
 * and getPointLenth reports how many dots exist. hasSetPoint only becomes true through
 * setDownloadPoints or setHasSetPoint, and isPointsSet reads it back.
 */
package com.zaltatro.android.ringtone.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.util.DensityUtil;

import java.util.ArrayList;

public class PointWidget extends LinearLayout {

    Context context;
    ArrayList<View> pointViews = new ArrayList<View>();

    public PointWidget(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public PointWidget(Context context, AttributeSet attrs){
        super(context, attrs);
        this.context = context;
        init();
    }

    private boolean hasSetPoint = false;

    int pointMargin = 4;
    int pointGap = 2;
    int pointMinSize = 2;;
    private void init() {

        setOrientation(LinearLayout.HORIZONTAL);
        // Replaces the field default of 4 with 5dp converted to pixels, and this becomes each
        // dot's right margin.
        pointMargin = DensityUtil.dpToPx(getContext(), 5);

    }
    

    /**
     * Holds the most recently created dot, which after either build is the last one in the row.
     */
    ImageView lastPoint;
    /**
     * Builds count dots, and a count of zero or less leaves the row empty. Dot spacing is
     * whatever pointMargin holds: 5dp from init, or 9dp after setDownloadPoints.
     */
    public void setPointCount(int count) {

        removeAllViews();
        pointViews.clear();
        for (int k = 0; k < count; k++) {
            lastPoint = new ImageView(context);
            // getDimension returns pixels as a float, and the cast drops any fraction, so a 7.5px
            // dimension gives 7px square dots.
            int size = (int) context.getResources().getDimension(R.dimen.banner_point_size);
            LayoutParams lp = new LayoutParams(size, size);
            lp.rightMargin = pointMargin;
            lastPoint.setLayoutParams(lp);

            lastPoint.setBackgroundResource(R.drawable.point_selector);
            lastPoint.setEnabled(false);
            // Only the first dot added to pointViews in this pass starts enabled. Each later
            // iteration re-enables that same dot.
            if(pointViews.size()==0){
                lastPoint.setEnabled(true);
            }else{
                pointViews.get(0).setEnabled(true);

            }
            pointViews.add(lastPoint);
            addView(lastPoint);

        }

    }

    /**
     * Always builds exactly four dots with the download-state selector and the first one enabled.
     * It then records that points are set, so isPointsSet returns true.
     */
    public void setDownloadPoints() {

        pointMargin = DensityUtil.dpToPx(getContext(), 9);
        removeAllViews();
        pointViews.clear();
        for (int k = 0; k < 4; k++) {
            lastPoint = new ImageView(context);
            int size = (int) context.getResources().getDimension(R.dimen.banner_point_size);
            LayoutParams lp = new LayoutParams(size, size);
            lp.rightMargin = pointMargin;
            lastPoint.setLayoutParams(lp);

            lastPoint.setBackgroundResource(R.drawable.download_state_point_selector);
            lastPoint.setEnabled(false);
            if(pointViews.size()==0){
                lastPoint.setEnabled(true);
            }else{
                pointViews.get(0).setEnabled(true);

            }
            pointViews.add(lastPoint);
            addView(lastPoint);

        }
        hasSetPoint = true;

    }


    public boolean isPointsSet(){
        return hasSetPoint;
    }
    public void  setHasSetPoint(boolean val){
        hasSetPoint = val;
    }

    /**
     * Enables just the dot at index. An out-of-range index disables every dot instead of
     * throwing.
     */
    public void setPoint(int index) {
        for (int i = 0; i < pointViews.size(); i++){
            if (i == index){
                pointViews.get(index).setEnabled(true);
            }else{
                pointViews.get(i).setEnabled(false);
            }
        }
    }

    /**
     * Reports the number of dots from the most recent build, which is 0 before any build or after
     * setPointCount(0).
     */
    public int getPointLenth(){
        if(pointViews == null){
            return 0;
        }else{
            return pointViews.size();
        }
    }
}
