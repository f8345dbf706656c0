/*
 * Lyric view that acts like NewLyricView except that its onTouchEvent reports every touch as
 * handled without calling the superclass method, so NewLyricView's own touch handling never runs.
 */
package com.lanbetec.ktv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zaltatro.framework.lyric2.NewLyricView;

public class CustomizeLyricView extends NewLyricView {
  public CustomizeLyricView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  public CustomizeLyricView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  private void init() {

  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    return true;
  }
}
