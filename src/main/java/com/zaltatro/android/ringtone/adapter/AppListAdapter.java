/*
 * Binds each row of an app list: it tags the icon and download button with the row's AppEntity and
 * sets the button's label, colour and background from the entity's numeric state. It also loads
 * the icon from a URL and shows the app name. ItemAdapter supplies the row view and calls
 * bindView, and getItemType gives every row the same layout. Only the context passed to the
 * constructor is used while binding, to look up drawables and colours.
 */
package com.zaltatro.android.ringtone.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.colorring.AppCodeRequester;
import com.zaltatro.android.ringtone.model.AppEntity;
import com.zaltatro.android.ringtone.model.AppInfo;
import com.zaltatro.android.ringtone.ringcommon.adapter.ItemAdapter;
import com.zaltatro.android.ringtone.ringcommon.helper.ImageLoader;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;

import java.util.List;

public class AppListAdapter extends ItemAdapter<AppEntity> {

	private int appKey;
	private Handler handler;
	private List<AppInfo> appInfos;
	private AppCodeRequester downloadManager;
	private int downloadState;
	private Context context9;
	private Activity activity;

	/**
	 * The context is kept as context9 because bindView needs it for every drawable and colour
	 * lookup. AppCodeRequester is fetched as a shared instance rather than created per adapter.
	 */
	public AppListAdapter(Context context, List<AppEntity> appEntities, List<AppInfo> appInfos, Handler handler,Activity activity) {
		super(context, appEntities);
		this.context9 = context;
		this.handler = handler;
		this.appInfos = appInfos;
		this.activity = activity;
		downloadManager = AppCodeRequester.getInstance();
	}

	/**
	 * NewApi is suppressed because View.setBackground exists only from API 16, and each branch
	 * below calls it only when SDK_INT is 16 or higher; older devices take the
	 * setBackgroundDrawable branch.
	 */
	@SuppressLint("NewApi")
	@Override
	public View bindView(int position, View convertView, AppEntity entity,
			int type) {
		ImageView iv_icon = (ImageView) findChild(convertView, R.id.iv__item_newnoteworthy_appicon);
		// The icon and the button both carry the entity as a click tag, so a click on either can
		// be traced back to this row's item.
		setClickTag(iv_icon, entity);
		TextView tv_name = (TextView) findChild(convertView, R.id.tv_item_newnoteworthy_appname);
		TextView btn_downLoad = (TextView) findChild(convertView, R.id.btn_item_newnoteworthy_appdownload);
		setClickTag(btn_downLoad, entity);
		// The spoken description is "click to download" followed by the app name, so screen
		// readers can tell the rows' buttons apart.
		btn_downLoad.setContentDescription("点击下载"+ entity.name);
		Logger.logDebugTagged("mytest", "appKey-->"+appKey);
		
		Logger.logDebugTagged("mytest", "state-->"+downloadState);
		// The state picks one of four looks: 3 shows "downloading" in green, 5 shows "downloaded",
		// -1 shows "download failed", and any other value, 0 included, shows the plain "download"
		// button.
		if(entity.state == 3){
        	btn_downLoad.setText("下载中");
        	btn_downLoad.setTextColor(Color.parseColor("#2fdb92"));
        	if(Build.VERSION.SDK_INT <16){
				btn_downLoad.setBackgroundDrawable(context9
	        					.getResources().getDrawable(
	        							R.drawable.btn_downloading));
			}else{
				btn_downLoad.setBackground(context9
						.getResources().getDrawable(
								R.drawable.btn_downloading));
			}
        }else if(entity.state == 5){
        	btn_downLoad.setText("已下载");
        	btn_downLoad.setTextColor(context9
					.getResources().getColor(
							R.color.button_color));
        	if(Build.VERSION.SDK_INT <16){
				btn_downLoad.setBackgroundDrawable(context9
	        					.getResources().getDrawable(
	        							R.drawable.btn_downloaded));
			}else{
				btn_downLoad.setBackground(context9
						.getResources().getDrawable(
								R.drawable.btn_downloaded));
			}
        }else if(entity.state == -1){
        	btn_downLoad.setText("下载失败");
        	btn_downLoad.setTextColor(context9
					.getResources().getColor(
							R.color.Recommend_ringtone_fail));
        	if(Build.VERSION.SDK_INT <16){
				btn_downLoad.setBackgroundDrawable(context9
	        					.getResources().getDrawable(R.drawable.download_fail));
			}else{
				btn_downLoad.setBackground(context9
						.getResources().getDrawable(R.drawable.download_fail));
			}
        }else{
        	btn_downLoad.setText("下载");
        	btn_downLoad.setTextColor(Color.parseColor("#2fdb92"));
        	if(Build.VERSION.SDK_INT <16){
				btn_downLoad.setBackgroundDrawable(context9
	        					.getResources().getDrawable(R.drawable.btn_download));
			}else{
				btn_downLoad.setBackground(context9
						.getResources().getDrawable(R.drawable.btn_download));
			}
        }
		
		// With an empty icon URL no load is started, so a recycled row keeps the image it showed
		// before.
		if (!TextUtils.isEmpty(entity.icon)) {
			ImageLoader.loadImage(entity.icon, iv_icon,R.drawable.kugou_app_icon);
		}
		if (!TextUtils.isEmpty(entity.name)) {
			tv_name.setText(entity.name);
		}else{
			// A single space overwrites the name left on a recycled row when this entity has none.
			tv_name.setText(" ");
		}
		return convertView;
	}

	/**
	 * Every entity maps to the same layout, so all rows share one view type.
	 */
	@Override
	public int getItemType(AppEntity appEntity, int position) {
		return R.layout.item_newnoteworthy_listview;
	}

}
