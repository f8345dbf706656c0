/*
 * Footer row for PullRefreshListView that shows a normal, ready or empty hint or a loading view.
 * The bottom margin of its content view serves as the pull-up distance. setState picks what is
 * shown, and an empty flag set by setEmpty overrides it with the empty text. setBottomMargin and
 * getBottomMargin carry the drag distance, while hide and show collapse and restore the content
 * height.
 */
package com.zaltatro.android.ringtone.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;

public class PullRefreshListViewFooter extends LinearLayout {

	public Context context;

	public View contentView;

	public View progressBar;

	public TextView hintView;

	private boolean empty = false;
	
	public View loadingView = null;

	private String hintEmptyText = "已经全部加载完毕";
	private String hintReadyText = "松开载入更多";
	private String hintNormalText = "查看更多";

	public PullRefreshListViewFooter(Context context) {
		super(context);
		init(context);
	}
	
	public PullRefreshListViewFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	/**
	 * 设置Footer说明文字
	 * 
	 * @param state
	 */
	public void setState(int state) {
		// When empty, only the text changes to the empty hint, and the visibility of the hint and
		// the loading view stays as setEmpty arranged it.
		if(empty){
			hintView.setText(hintEmptyText);
		}else{
			hintView.setVisibility(View.INVISIBLE);
			loadingView.setVisibility(View.INVISIBLE);
			hintView.setVisibility(View.INVISIBLE);
			// State 1 shows the ready hint, 2 shows the loading view, and any other value shows
			// the normal hint.
			if (state == 1) {
				hintView.setVisibility(View.VISIBLE);
				hintView.setText(hintReadyText);
			} else if (state == 2) {
				loadingView.setVisibility(View.VISIBLE);
			} else {
				hintView.setVisibility(View.VISIBLE);
				hintView.setText(hintNormalText);
			}
		}

	}

	public void setBottomMargin(int height) {
		// Negative heights are ignored, leaving the current margin unchanged.
		if (height < 0)
			return;
		LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
		lp.bottomMargin = height;
		contentView.setLayoutParams(lp);
	}

	public int getBottomMargin() {
		LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
		return lp.bottomMargin;
	}

	/**
	 * normal status
	 */
	 public void showNormalHint(){
		 if(!empty){
			 hintView.setVisibility(View.VISIBLE);
			 loadingView.setVisibility(View.GONE);
			 hintView.setText(hintNormalText);
		 }
	 }
	 
	 public void setEmpty(boolean val){
		 empty = val;
		 if(val){
			 hintView.setVisibility(View.VISIBLE);
			 loadingView.setVisibility(View.GONE);
			 hintView.setText(hintEmptyText);
			 // Only the hint TextView's clickability changes here, and the footer's own clickable
			 // flag stays as it was.
			 hintView.setClickable(false);
		 }else{
			 showNormalHint();
			 // Clearing the empty flag makes the footer itself clickable again.
			 setClickable(true);
		 }
	 }
	 
	 public boolean isEmpty(){
		 return empty;
	 }
	 /**
	  * hide footer when disable pull load more
	  */
	 public void hide(){
		 // Collapses the content to zero height and clears every margin, including the pull
		 // margin.
		 LayoutParams lp = (LayoutParams)contentView.getLayoutParams();
		 lp.height = 0;
		 lp.leftMargin = 0;
		 lp.rightMargin = 0;
		 lp.topMargin = 0;
		 lp.bottomMargin = 0;
	     contentView.setLayoutParams(lp);
	  }

	/**
	 * show footer
	 */
	public void show() {
		LayoutParams lp = (LayoutParams)contentView.getLayoutParams();
	    // Restores only the height, so margins cleared by hide stay at 0.
	    lp.height = LayoutParams.WRAP_CONTENT;
	    contentView.setLayoutParams(lp);
	}

	private void init(Context context) {
		this.context = context;
		
		LinearLayout moreView = (LinearLayout)LayoutInflater.from(this.context)
				.inflate(R.layout.pull_refresh_listview_footer, null);
		addView(moreView);
		// These layout params are set after addView and replace the ones addView assigned.
		moreView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		contentView = moreView.findViewById(R.id.xlistview_footer_content);
		progressBar = moreView.findViewById(R.id.xlistview_footer_progressbar);
		loadingView = moreView.findViewById(R.id.loading_root);
		hintView = (TextView)moreView.findViewById(R.id.xlistview_footer_hint_textview);
	}

	public String getHintEmpty() {
		return hintEmptyText;
	}

	public void setHintEmpty(String hintEmptyText) {
		this.hintEmptyText = hintEmptyText;
	}

	public String getHintReady() {
		return hintReadyText;
	}

	public void setHintReady(String hintReadyText) {
		this.hintReadyText = hintReadyText;
	}

	public String getHintNormal() {
		return hintNormalText;
	}

	public void setHintNormal(String hintNormalText) {
		this.hintNormalText = hintNormalText;
	}
}
