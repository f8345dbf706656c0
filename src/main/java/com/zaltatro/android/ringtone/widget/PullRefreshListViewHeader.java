/*
 * Header row for PullRefreshListView whose inflated container starts at zero height and is grown
 * by setVisiableHeight as the user pulls. setState switches between the arrow (state 0) and the
 * animated progress image (state 1). getVisiableHeight reports the container's laid-out height
 * back to the list.
 */
package com.zaltatro.android.ringtone.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;

public class PullRefreshListViewHeader extends LinearLayout {

  private LinearLayout container;
  private ImageView arrowView;
  private ImageView progressView;
  private AnimationDrawable progressAnimation;

  private int state = 0;

  private final int maxHeight = 180;

  private TextView hintView;

  private String hintNormalText = "下拉刷新";

  private String hintReadyText = "松开刷新数据";

  private String hintLoadingText = "正在加载...";

  public PullRefreshListViewHeader(Context context) {
    super(context);
    init(context);
  }

  public PullRefreshListViewHeader(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  private void init(Context context) {
    // Initial set header view height 0
    LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);//默认高度为0
    
    container = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.pull_refresh_listview_header, null);
    addView(container, lp);
    setGravity(Gravity.BOTTOM);

    arrowView = (ImageView) findViewById(R.id.xlistview_header_arrow);
    hintView = (TextView) findViewById(R.id.xlistview_header_hint_textview);
    progressView = (ImageView) findViewById(R.id.xlistview_header_progressbar);
    // The progress image's background must be an AnimationDrawable, or this cast throws during
    // construction.
    progressAnimation = (AnimationDrawable)progressView.getBackground();
  }

  /**
   * 设置头部状态：0显示箭头，1显示加载动画
   * @param state
   */
  public void setState(int state) {
    // Repeating the current state does nothing, so calling this on every pull step does not
    // restart the animation.
    if (state == this.state) return;

    switch (state) {
      case 0:
    	  System.out.println("STATE_NORMAL");
    	  progressAnimation.stop();
    	  progressView.setVisibility(View.GONE);
          arrowView.setVisibility(View.VISIBLE);
          
        break;
      case 1:
    	  if(this.state != 1){
    		  arrowView.setVisibility(View.GONE);
        	  progressView.setVisibility(View.VISIBLE);
        	  progressAnimation.start();
    	  }
        break;
      
      // Other values, such as the 2 the list sets on release, change no views but are still
      // recorded, so a following 0 or 1 is not skipped.
      default:
    }

    this.state = state;
  }

  public void setVisiableHeight(int height) {
    // Negative heights are clamped to 0, so an upward push fully hides the container.
    if (height < 0) height = 0;
    LayoutParams lp = (LayoutParams) container.getLayoutParams();
    lp.height = height;
    container.setLayoutParams(lp);
  }

  public int getVisiableHeight() {
    // Returns the height from the last layout pass, so right after setVisiableHeight it still
    // reports the previous height until the view is laid out again.
    return container.getHeight();
  }

  public String getHintNormal() {
    return hintNormalText;
  }

  public void setHintNormal(String hintNormalText) {
    this.hintNormalText = hintNormalText;
  }

  public String getHintReady() {
    return hintReadyText;
  }

  public void setHintReady(String hintReadyText) {
    this.hintReadyText = hintReadyText;
  }

  public String getHintLoading() {
    return hintLoadingText;
  }

  public void setHintLoading(String hintLoadingText) {
    this.hintLoadingText = hintLoadingText;
  }
}
