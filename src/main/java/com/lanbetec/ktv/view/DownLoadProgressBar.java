/*
 * Download button built on TextView whose label and painted background follow a five-value State.
 * draw() lays down the stored background, then a green bar as wide as progress while downloading,
 * the selector drawable in either prepare state, or a full green rounded rectangle otherwise, and
 * finally lets TextView draw the label on top. The background is held by this class rather than by
 * View, and onLayout sizes every layer to the view.
 */
package com.lanbetec.ktv.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.lanbetec.ktv.R;
import com.lanbetec.ktv.basics.KTVApplication;
import com.lanbetec.ktv.utils.display.DensityUtils;

public class DownLoadProgressBar extends TextView {

  private final RectF bounds = new RectF();

  private final RectF progressBounds = new RectF();

  private Drawable background;

  private Drawable progressDrawable;

  private int measuredWidth, measuredHeight;

  private State currState;

  /**
   * Labels indexed by State ordinal, so their order must match the enum: index 0 for _PREPARE_
   * through 4 for _RE_PREPARE_.
   */
  private final String[] hints;

  private final Paint paint;

  private int cornerRadius;

  /**
   * 进度值0~100
   */
  private float progress;

  public void setHints(String[] hints) {
    // Copies at most five labels; a shorter array keeps the remaining defaults and a longer one is
    // cut. The shown text changes only on the next setCurrState.
    System.arraycopy(hints, 0, this.hints, 0, hints.length > this.hints.length ? this.hints.length : hints.length);
  }

  public enum State {
    /** 准备 */
    _PREPARE_,

    /** 下载中 */
    _DOWNING_,

    /** 下载完成 */
    _DONE_,

    _USED_,

    _RE_PREPARE_,
  }
  public DownLoadProgressBar(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }


  public DownLoadProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    currState = State._PREPARE_;

    hints = new String[]{"下载", "取消", "点歌", "已点", "重连"};
    setText(hints[currState.ordinal()]);

    progressDrawable = getResources().getDrawable(R.drawable.selector_download_progress);
    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setColor(0xff06cb79);
    cornerRadius = DensityUtils.dip2px(KTVApplication.getAppContext(), 360.0f);
  }

  /**
   * Expects 0 to 100; only the downloading state draws it.
   */
  public void setProgress(float progress) {
    this.progress = progress;
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);


    bounds.set(0, 0, getWidth(), getHeight());
    progressBounds.set(0, 0, getWidth(), getHeight());

    if(background != null) {
      background.setBounds(0, 0, getWidth(), getHeight());
    }
    progressDrawable.setBounds(0, 0, getWidth(), getHeight());
  }

  @SuppressWarnings("deprecation")
  @Override
  public void setBackgroundDrawable(Drawable background) {
    // Keeps the drawable away from View, which would otherwise paint it in super.draw();
    // View.setBackground also ends up here, so backgrounds set from XML are held here too.
    this.background = background;
  }


  @Override
  public void draw(Canvas canvas) {
    if(background != null) {
      background.draw(canvas);
    }

    if(currState == State._DOWNING_) {
      // 当前处于下载中状态,绘制进度
      progressBounds.right = getWidth() * progress / 100f;
      canvas.drawRoundRect(progressBounds, cornerRadius, cornerRadius, paint);
    }else {
      if(currState == State._PREPARE_ || currState == State._RE_PREPARE_) {
        // 绘制下载(相应还原)图标
        progressDrawable.draw(canvas);
      }else {

        // 绘制绿色背景
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
      }

    }

    // Called last so the label sits above the drawn layers.
    super.draw(canvas);
  }

  public void setCurrState(State state) {
    this.currState = state;
    // The label is the hint whose index is the state's ordinal, so _DONE_ shows hints[2].
    setText(hints[state.ordinal()]);
  }

  public State getCurrState() {
    return currState;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int msw = View.MeasureSpec.getMode(widthMeasureSpec);
    int msh = View.MeasureSpec.getMode(heightMeasureSpec);

    int sw = View.MeasureSpec.getSize(widthMeasureSpec);
    int sh = View.MeasureSpec.getSize(heightMeasureSpec);

    /****************        set measure width        ****************/
    if(msw == View.MeasureSpec.EXACTLY || msw == View.MeasureSpec.AT_MOST) {
      measuredWidth = sw;
    }else {
      measuredWidth = 0;
    }
    /****************        set measure height        ****************/
    if(msh == View.MeasureSpec.AT_MOST || msh == View.MeasureSpec.UNSPECIFIED) {
      measuredHeight = DensityUtils.dip2px(KTVApplication.getAppContext(), 40.0f);
    }else {
      measuredHeight = sh;
    }

    setMeasuredDimension(measuredWidth, measuredHeight);
  }
}
