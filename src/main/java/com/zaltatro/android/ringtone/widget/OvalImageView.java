/*
 * Draws its image clipped to the view's bounds, with the top-left and bottom-left corners rounded
 * by 10dp and the right corners square. The clip path is rebuilt from the current width and height
 * on every draw, so a resize needs no extra handling.
 */
package com.zaltatro.android.ringtone.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.lanbetec.ktv.utils.CommonUtils;

public class OvalImageView extends AppCompatImageView {
	
	 /**
	  * 圆角图片实现类
	  */
	    //自定义矩形图片的左上和左下为圆角
    private float cornerRadii[];

    public OvalImageView(Context context){
        this(context, null);
    }
    public OvalImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OvalImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float radiu = CommonUtils.dpToPx(getContext(), 10.0F);
        // Indices 0-1 and 6-7 hold the x and y radii of the two left corners, and the zeros keep
        // the right corners square.
        cornerRadii = new float[]{radiu,radiu,0,0,0,0,radiu,radiu};
    }
    
 
    @Override
    protected void onDraw(Canvas canvas) {
        Path path = new Path();
        int w = getWidth();
        int h = getHeight();

        RectF rect = new RectF(0, 0, w, h);
        //自定义图片四个角分别为圆角，此处从左上角开始顺时针数值顺序
        path.addRoundRect(rect, cornerRadii, Path.Direction.CW);
        // If clipping throws, the stack trace is printed and the image is drawn without rounding.
        try {
            canvas.clipPath(path);
        }catch(Exception e){
            e.printStackTrace();
        }
        super.onDraw(canvas);
    }
	  
	 
	 
	 
}
