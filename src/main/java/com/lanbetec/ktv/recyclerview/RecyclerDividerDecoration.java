/*
 * Item decoration that reserves a strip of dividerSize pixels beside each child and paints a
 * divider into it. getItemOffsets makes the room and onDraw fills it, and both pick the side from
 * the orientation fixed at construction. With VERTICAL the strip sits to the right of each child;
 * with HORIZONTAL it sits below. The strip is drawn with the theme's listDivider drawable when one
 * exists, and also with a solid paint when the five-argument constructor supplied a color.
 */
package com.lanbetec.ktv.recyclerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 *分割线装饰类
 */
public class RecyclerDividerDecoration extends RecyclerView.ItemDecoration {
	/**
	 * Reading this attribute from the theme yields the platform's list divider drawable.
	 */
	private static final int[] ATTRS = new int[]{android.R.attr.listDivider};
	private int orientation;//方向
	/**
	 * Strip thickness in pixels: 2 unless the five-argument constructor sets another value.
	 */
	private int dividerSize = 2;//分割线尺寸
	private Drawable divider;// 需要画的Drawable分割线
	/**
	 * Only left and right are read, and only by drawHorizontal, to shorten the strip at each end.
	 */
	private Rect insets = new Rect();
	private Paint paint;

	public RecyclerDividerDecoration(Context context, int orientation) {
		// Other orientation values throw here, so the later two-way checks see only VERTICAL or
		// HORIZONTAL.
		if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
			throw new IllegalArgumentException("请输入正确的参数！");
		}
		this.orientation = orientation;
		final TypedArray array = context.obtainStyledAttributes(ATTRS);
		// Null when the theme defines no listDivider; in that case only the paint, if any, draws.
		divider = array.getDrawable(0);
		array.recycle();
	}

	/**
	 * Keeps the theme drawable from the other constructor and adds a filled, anti-aliased paint of
	 * the given color, so both draw in the same strip with the paint on top. The insets are
	 * copied, so later changes to the caller's Rect have no effect.
	 */
	public RecyclerDividerDecoration(Context context, int orientation, int size, int color, Rect insets) {
		this(context, orientation);
		this.insets.set(insets);
		this.dividerSize = size;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		super.getItemOffsets(outRect, view, parent, state);
		// A vertical setup reserves space on the right for its strip; otherwise below each item.
		if (orientation == LinearLayoutManager.VERTICAL) {
			outRect.set(0, 0, dividerSize, 0);
		} else {
			outRect.set(0, 0, 0, dividerSize);
		}
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		super.onDraw(c, parent, state);
		if (orientation == LinearLayoutManager.VERTICAL) {
			drawVertical(c, parent);
		} else {
			drawHorizontal(c, parent);
		}
	}

	//绘制横向 item 分隔线
	private void drawHorizontal(Canvas canvas, RecyclerView parent) {
		// The strip spans the list's width inside its padding, narrowed by the insets. Example:
		// width 1080, padding 16 on each side and insets of 20 on each side give x from 36 to
		// 1044.
		final int left = parent.getPaddingLeft();
		final int right = parent.getMeasuredWidth() - parent.getPaddingRight();
		final int childCount = parent.getChildCount();

		for (int i = 0; i < childCount; i++) {
			final View child = parent.getChildAt(i);

			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();//获取item的布局参数

			// Example: a child ending at y=300 with bottomMargin 8 and size 2 gets a strip from
			// y=308 to y=310. It starts past the margin, where the offset from getItemOffsets
			// begins.
			final int top = child.getBottom() + params.bottomMargin;//item的底部坐标
			final int bottom = top + dividerSize;

			if (divider != null) {
				divider.setBounds(left + insets.left, top, right - insets.right, bottom);
				divider.draw(canvas);
			}

			if (paint != null) {
				canvas.drawRect(left + insets.left, top, right - insets.right, bottom, paint);
			}

		}
	}

	//绘制纵向 item 分隔线
	private void drawVertical(Canvas canvas, RecyclerView parent) {
		// The strip runs the full height inside the list's padding; no insets are applied in this
		// direction.
		final int top = parent.getPaddingTop();
		final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();

		final int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = parent.getChildAt(i);

			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();//获取item的布局参数

			// Example: a child whose right edge is at 500, with rightMargin 0 and size 2, gets its
			// strip from x=500 to x=502, the space reserved on its right.
			final int left = child.getRight() + params.rightMargin;//item的右侧坐标
			final int right = left + dividerSize;

			if (divider != null) {
				divider.setBounds(left, top, right, bottom);
				divider.draw(canvas);
			}

			if (paint != null) {
				canvas.drawRect(left, top, right, bottom, paint);
			}

		}


	}
}
