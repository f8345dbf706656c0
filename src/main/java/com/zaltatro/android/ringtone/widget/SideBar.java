/*
 * Draws 27 index letters in fixed-height rows and maps a touch's y to one of them. Row height
 * comes from layoutLetters once it has been called, and otherwise from the view height divided by
 * 27. Drawing, measuring and touch handling all use that same height, so a touch hits the letter
 * drawn under it. Down and move events show the letter in the attached TextView and jump the
 * attached ListView through its adapter's section indexer; other actions hide the TextView.
 */
package com.zaltatro.android.ringtone.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * Letter index (# and A-Z) beside a list: touching a letter scrolls the list to the first item
 * of that section (from the list adapter's SectionIndexer) and shows the letter in a bubble.
 */
public class SideBar extends View {
    private static final char[] LETTERS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    private ListView listView;
    private TextView textView;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Row height in pixels. It stays 0 until layoutLetters runs, and from then on onMeasure and
     * onDraw use this fixed value.
     */
    private int letterHeight;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#666666"));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public int getScreenHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    /** Spreads the letters over the given height. */
    public void layoutLetters(int height) {
        // Integer division floors the row so 27 rows never overrun the height: 780 / 27 gives 28
        // px rows and 19.6 px text. The floor of 1 keeps the touch division from dividing by zero.
        letterHeight = Math.max(1, height / LETTERS.length);
        paint.setTextSize(letterHeight * 0.7f);
        requestLayout();
        invalidate();
    }

    private int getLetterHeight() {
        // Fallback for when layoutLetters was never called. It is at least 1, so onTouchEvent
        // never divides by zero on a view that has not been laid out.
        return letterHeight > 0 ? letterHeight : Math.max(1, getHeight() / LETTERS.length);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (letterHeight > 0) {
            // Shrinks the view to exactly 27 rows, but never beyond what the parent allows: 28 px
            // rows give 756 px.
            setMeasuredDimension(getMeasuredWidth(), Math.min(
                    letterHeight * LETTERS.length, MeasureSpec.getSize(heightMeasureSpec)));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getLetterHeight();
        if (letterHeight <= 0) {
            paint.setTextSize(height * 0.7f);
        }
        for (int i = 0; i < LETTERS.length; i++) {
            // The baseline sits a fifth of a row above the row's bottom, so with 28 px rows the
            // first letter's baseline is at 22.4 px.
            canvas.drawText(String.valueOf(LETTERS[i]), getWidth() / 2f, height * (i + 1) - height * 0.2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Truncation toward zero maps y 85 with 40 px rows to index 2, 'B'. A y slightly above the
        // top still gives 0, and the clamps catch drags past either end.
        int index = (int) (event.getY() / getLetterHeight());
        if (index < 0) {
            index = 0;
        } else if (index >= LETTERS.length) {
            index = LETTERS.length - 1;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                char letter = LETTERS[index];
                if (textView != null) {
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(String.valueOf(letter));
                }
                scrollToLetter(letter);
                break;
            default:
                if (textView != null) {
                    textView.setVisibility(View.INVISIBLE);
                }
                break;
        }
        // Consuming every action keeps the move and up events of the gesture coming here.
        return true;
    }

    private void scrollToLetter(char letter) {
        if (listView == null) {
            return;
        }
        Adapter adapter = listView.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        if (adapter instanceof SectionIndexer) {
            // The letter char itself is passed as the section argument. A negative result leaves
            // the list where it is.
            int position = ((SectionIndexer) adapter).getPositionForSection(letter);
            if (position >= 0) {
                listView.setSelection(position);
            }
        }
    }
}
