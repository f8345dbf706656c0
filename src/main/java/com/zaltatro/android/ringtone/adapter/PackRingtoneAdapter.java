/*
 * Shows a list of ringtone packs, each row holding a pack header and three sub-rows for its call,
 * SMS and alarm ringtones, with preview playback, per-slot set buttons and a "more" menu. getView
 * inflates and caches each row's views in a ViewHolder, tags every clickable view with the
 * Ringtone or PackRingtone it acts on, and routes most clicks through this adapter's own onClick
 * into handleClick, which dispatches on the view id. Preview state lives in each Ringtone's
 * loading value: click handlers reset all of them, set the clicked one and call
 * notifyDataSetChanged so bindViewHolder and setPlayerState redraw every row. One-key set adds the
 * pack to pendingRingtones and applies it at once when all three ringtones are already downloaded.
 * Otherwise it pushes the missing ones onto the shared RingtoneStack and downloads them one at a
 * time, retrying the pending packs after each success and dropping a pack when one of its
 * downloads fails.
 */
package com.zaltatro.android.ringtone.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.database.RingtoneDao;
import com.zaltatro.android.ringtone.dialog.RingtoneMoreDialog;
import com.zaltatro.android.ringtone.down.DownloadCallback;
import com.zaltatro.android.ringtone.history.RingtoneDownloadTask;
import com.zaltatro.android.ringtone.history.RingtoneStack;
import com.zaltatro.android.ringtone.http.api.RequestFactory;
import com.zaltatro.android.ringtone.http.api.UserRequests;
import com.zaltatro.android.ringtone.http.framework.HttpError;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.kgplayback.PlaybackServiceUtil;
import com.zaltatro.android.ringtone.model.PackRingtone;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.model.User;
import com.zaltatro.android.ringtone.ringcommon.adapter.ItemClickCallback;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.util.ImsiUtils;
import com.zaltatro.android.ringtone.util.NumberUtil;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.util.RingtonePrefs;
import com.zaltatro.android.ringtone.util.RingtoneSettingHelper;
import com.zaltatro.android.ringtone.util.RingtoneSetter;
import com.zaltatro.android.ringtone.util.StorageUtils;
import com.zaltatro.android.ringtone.util.ToolUtils;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One instance serves as the click listener for the row controls of every row and as the response
 * listener for the requests built from requestHelper.
 */
public class PackRingtoneAdapter extends BaseContextAdapter
		implements OnClickListener, HttpRequestHelper.ResponseListener<String> {

	/**
	 * Backing list for the rows, created empty so getCount and getItem never see null; rows are
	 * appended by addRingtones and the list is also walked by resetLoadingStates.
	 */
	private List<PackRingtone> ringtones = new ArrayList<PackRingtone>();
	private Context context4;
	
	private ItemClickCallback actionListener;
	
	private Date createDate;
	/**
	 * Together with fromBanner, chooses which extra statistics events the one-key set and preview
	 * clicks record; fromPush is also copied onto each ringtone before it is applied.
	 */
	private boolean fromPush = false;
	private boolean fromBanner = false;
	/**
	 * Title passed to the constructor; used as the value of statistics events and, when non-null,
	 * copied onto ringtones through setBannerFromTitle.
	 */
	private String bannerTitle;
	
	/**
	 * Created on the first "more" click and reused after that, so all rows share one dialog whose
	 * ringtone is swapped through updateRingtone.
	 */
	private RingtoneMoreDialog moreDialog;
	private View vi;
	
	private LayoutInflater inflater;
	
	/**
	 * When true, the index numbers of the first three rows are drawn in the chart colour and in
	 * bold.
	 */
	private boolean highlightTop;
	
	/**
	 * Used to post toast messages, including from the download callbacks, rather than showing them
	 * directly.
	 */
	private Handler handler;
	
	/**
	 * Stores the context, title and handler, prepares the inflater, sets the shared static
	 * operatorType and builds the request helper with this adapter as its response listener.
	 */
	public PackRingtoneAdapter(Context context, String title, Handler handler) {
		super(context);
		this.createDate = new Date();
		this.context4 = context;
		this.bannerTitle = title;
		this.handler = handler;
		inflater = LayoutInflater.from(context);
		highlightTop = true;
		
		
		// The static operatorType is shared by every instance, so the most recently built adapter
		// decides its value; it falls back to "none" when no setting is stored.
		if(ImsiUtils.getSettingImsiType(this.context4)!=null) {
		    operatorType = ImsiUtils.getSettingImsiType(this.context4);
		} else {
        	operatorType = "none";
        }
		
		requestHelper = new RequestFactory(this);
		dataSource = ((UserRequests) requestHelper.createRequest(1));
		userInfo = KGRingApplication.getMyApplication().getUserData();
	}
	/**
	 * Only fills userInfo when it is still null; a non-null value loaded earlier is kept, not
	 * refreshed.
	 */
	public void refreshUserInfo(){
		if(userInfo == null){
			userInfo = KGRingApplication.getMyApplication().getUserData();
		}
	}

	/**
	 * Appends in the given order and keeps duplicates; a null list is ignored. The caller must
	 * call notifyDataSetChanged for the new rows to appear.
	 */
	public void addRingtones(List<PackRingtone> ringtones) {
		if (ringtones != null) {
			for (PackRingtone ringtone : ringtones) {
				this.ringtones.add(ringtone);
			}
		}
	}
	
	/**
	 * Returns the backing list itself, so changes made through it change the rows directly.
	 */
	public List<PackRingtone> getRingtones() {
		return ringtones;
	}
	
	public void clearRingtones() {
		ringtones.clear();
	}

	@Override
	public int getCount() {
		return ringtones.size();
	}

	/**
	 * Positions at or past the end return null instead of throwing.
	 */
	@Override
	public Object getItem(int position) {
		if (ringtones != null && ringtones.size() > position) {
			return ringtones.get(position);
		} else {
			return null;
		}
	}

	/**
	 * The position doubles as the id, so ids are not stable if the list is cleared or refilled.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A recycled convertView keeps its ViewHolder in its tag; a new one is built by inflating the
	 * base item layout and adding the call, SMS and alarm sub-layouts to its main LinearLayout in
	 * that order.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			this.vi = parent;
			convertView = inflater.inflate(R.layout.ringtone_adapter_item_one_key_set, null);
			LinearLayout mainLayout = (LinearLayout)convertView.findViewById(R.id.LayoutMain);
			
			// Each sub-row is taken from its own inflated layout and added to mainLayout before
			// the findViewById lookups below, because those lookups search convertView and need
			// the sub-rows to be attached already.
			LinearLayout tempLayout = (LinearLayout)inflater.inflate(R.layout.ringtone_adapter_item_call, null).findViewById(R.id.ringtone_item_call_ll);//设置铃声的那一行布局
			mainLayout.addView(tempLayout);
			tempLayout = (LinearLayout)inflater.inflate(R.layout.ringtone_adapter_item_sms, null).findViewById(R.id.ringtone_item_sms_ll);//设置短信的那一行布局
			mainLayout.addView(tempLayout);
			tempLayout = (LinearLayout)inflater.inflate(R.layout.ringtone_adapter_item_alarm, null).findViewById(R.id.ringtone_item_alarm_ll);//设置闹钟的那一行布局
			mainLayout.addView(tempLayout);
			
			holder = new ViewHolder();
			holder.position = position;
			
			holder.titleText= (TextView) convertView.findViewById(R.id.pack_ringtone_title);
			holder.orderTimesText = (TextView) convertView.findViewById(R.id.pack_ringtone_time);
			holder.memoText = (TextView) convertView.findViewById(R.id.pack_ringtone_memo);
			holder.stateTagImage = (ImageView) convertView.findViewById(R.id.img_song_state_tag); 
			holder.oneKeySetButton = (Button) convertView.findViewById(R.id.btn_one_key_set);
			// The one-key button and the set/more layouts use this adapter as listener and are
			// told apart by id in handleClick; the play buttons get a separate PlayClickListener
			// each.
			holder.oneKeySetButton.setOnClickListener(this);
			holder.crbtTagImage = (ImageView) convertView.findViewById(R.id.img_song_state_crbt_tag);
			holder.indexText = (TextView) convertView.findViewById(R.id.rbt_number_index_text);
			
			
			holder.callFirstLine = (LinearLayout) convertView.findViewById(R.id.ringtone_call_line_first_ll);//铃声名称、同步类型图标所在Layout
			holder.callFirstLine.setOnClickListener(this);
			holder.callPlayButton = (ImageView) convertView.findViewById(R.id.ringtone_call_img_player_normal);//播放按钮
			holder.callPlayButton.setOnClickListener(new PlayClickListener() );
			holder.callLoading = (ImageView)convertView.findViewById(R.id.ringtone_call_img_player_loading);//Loading图标
			holder.callTag = (ImageView)convertView.findViewById(R.id.ringtone_call_img_call_tag);//同步类型图标
			holder.callTitle = (TextView) convertView.findViewById(R.id.ringtone_call_title);//来电铃声名称
			holder.callTime = (TextView) convertView.findViewById(R.id.ringtone_call_time);//来电铃声时长
			holder.callSecondLine = (LinearLayout) convertView.findViewById(R.id.ringtone_call_line_second_ll);//设置按钮布局
			
			holder.colorRingtoneImage = (ImageView) convertView.findViewById(R.id.color_rington_img);//彩铃标签
			holder.colorText = (TextView) convertView.findViewById(R.id.color_tv);//彩铃文本
		
			holder.callSetCallLayout = (LinearLayout) convertView.findViewById(R.id.rb_call_ll);
			holder.callSetCallLayout.setOnClickListener(this);
			holder.callSetSmsLayout = (LinearLayout) convertView.findViewById(R.id.rb_sms_ll);
			holder.callSetSmsLayout.setOnClickListener(this);
			holder.callSetAlarmLayout = (LinearLayout) convertView.findViewById(R.id.rb_alarm_ll);
			holder.callSetAlarmLayout.setOnClickListener(this);
			holder.callMoreLayout = (LinearLayout) convertView.findViewById(R.id.rb_more_ll);
			holder.callMoreLayout.setOnClickListener(this);
			
			holder.callRingbackLayout = (LinearLayout) convertView.findViewById(R.id.rb_ringback_music_ll);
			
			holder.smsFirstLine = (LinearLayout) convertView.findViewById(R.id.ringtone_sms_line_first_ll);
			holder.smsFirstLine.setOnClickListener(this);
			holder.smsPlayButton = (ImageView) convertView.findViewById(R.id.ringtone_sms_img_player_normal);//播放按钮
			holder.smsPlayButton.setOnClickListener(new PlayClickListener() );
			holder.smsLoading = (ImageView)convertView.findViewById(R.id.ringtone_sms_img_player_loading);//Loading图标
			holder.smsTag = (ImageView)convertView.findViewById(R.id.ringtone_sms_img_sms_tag);//同步类型图标
			holder.smsTitle = (TextView) convertView.findViewById(R.id.ringtone_sms_title);//短信铃声名称
			holder.smsTime = (TextView) convertView.findViewById(R.id.ringtone_sms_time);//短信铃声时长
			holder.smsSecondLine = (LinearLayout) convertView.findViewById(R.id.ringtone_sms_line_second_ll);//设置按钮布局
			holder.smsSetCallLayout = (LinearLayout) convertView.findViewById(R.id.ringtone_sms_rb_call_ll);
			holder.smsSetCallLayout.setOnClickListener(this);
			holder.smsSetSmsLayout = (LinearLayout) convertView.findViewById(R.id.ringtone_sms_rb_sms_ll);
			holder.smsSetSmsLayout.setOnClickListener(this);
			holder.smsSetAlarmLayout = (LinearLayout) convertView.findViewById(R.id.ringtone_sms_rb_alarm_ll);
			holder.smsSetAlarmLayout.setOnClickListener(this);
			holder.smsMoreLayout = (LinearLayout) convertView.findViewById(R.id.ringtone_sms_rb_more_ll);
			holder.smsMoreLayout.setOnClickListener(this);
			holder.smsRingbackLayout = (LinearLayout) convertView.findViewById(R.id.ringtone_sms_rb_ringback_music_ll);
			
			
			holder.alarmFirstLine = (LinearLayout) convertView.findViewById(R.id.ringtone_alarm_line_first_ll);
			holder.alarmFirstLine.setOnClickListener(this);
			holder.alarmPlayButton = (ImageView) convertView.findViewById(R.id.ringtone_alarm_img_player_normal);//播放按钮
			holder.alarmPlayButton.setOnClickListener(new PlayClickListener() );
			holder.alarmLoading = (ImageView)convertView.findViewById(R.id.ringtone_alarm_img_player_loading);//Loading图标
			holder.alarmTag = (ImageView)convertView.findViewById(R.id.ringtone_alarm_img_alarm_tag);//同步类型图标
			holder.alarmTitle = (TextView) convertView.findViewById(R.id.ringtone_alarm_title);//闹钟铃声名称
			holder.alarmTime = (TextView) convertView.findViewById(R.id.ringtone_alarm_time);//闹钟铃声时长
			holder.alarmSecondLine = (LinearLayout) convertView.findViewById(R.id.ringtone_alarm_line_second_ll);//设置按钮布局
			holder.alarmSetCallLayout = (LinearLayout) convertView.findViewById(R.id.ringtone_alarm_rb_call_ll);
			holder.alarmSetCallLayout.setOnClickListener(this);
			holder.alarmSetSmsLayout = (LinearLayout) convertView.findViewById(R.id.ringtone_alarm_rb_sms_ll);
			holder.alarmSetSmsLayout.setOnClickListener(this);
			holder.alarmSetAlarmLayout = (LinearLayout) convertView.findViewById(R.id.ringtone_alarm_rb_alarm_ll);
			holder.alarmSetAlarmLayout.setOnClickListener(this);
			holder.alarmMoreLayout = (LinearLayout) convertView.findViewById(R.id.ringtone_alarm_rb_more_ll);
			holder.alarmMoreLayout.setOnClickListener(this);
			holder.alarmRingbackLayout = (LinearLayout) convertView.findViewById(R.id.ringtone_alarm_rb_ringback_music_ll);
			
			// Storing the holder in the tag lets later calls with this recycled view skip
			// inflation and the lookups.
			convertView.setTag(holder);

		} else {
			// A recycled row still carries the previous item's tags and states, so everything
			// below is re-bound on every call.
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Reads the pack at this position directly; the three ringtones are final so the anonymous
		// ringback listeners below can capture them.
		PackRingtone ringtone = ringtones.get(position);
		final Ringtone call = ringtone.getPhoneRingtone();
		final Ringtone sms = ringtone.getSMSRingtone();
		final Ringtone alarm = ringtone.getAlarmRingtone();
		// Tags are set on every bind because the click handlers read the Ringtone or PackRingtone
		// from the clicked view's tag; a stale tag on a recycled row would act on another row's
		// item.
		holder.oneKeySetButton.setTag(ringtone);
		holder.callFirstLine.setTag(call);
		holder.callSetCallLayout.setTag(call);
		holder.callSetSmsLayout.setTag(call);
		holder.callSetAlarmLayout.setTag(call);
		holder.callMoreLayout.setTag(call);
		holder.callPlayButton.setTag(call);
		holder.smsFirstLine.setTag(sms);
		holder.smsSetCallLayout.setTag(sms);
		holder.smsSetSmsLayout.setTag(sms);
		holder.smsSetAlarmLayout.setTag(sms);
		holder.smsMoreLayout.setTag(sms);
		holder.smsPlayButton.setTag(sms);
		holder.alarmFirstLine.setTag(alarm);
		holder.alarmSetCallLayout.setTag(alarm);
		holder.alarmSetSmsLayout.setTag(alarm);
		holder.alarmSetAlarmLayout.setTag(alarm);
		holder.alarmMoreLayout.setTag(alarm);
		holder.alarmPlayButton.setTag(alarm);
		// The holder's position is refreshed as well, since a recycled holder keeps the position
		// of the row it was built for.
		holder.position = position;
		bindViewHolder(holder, ringtone, position);
		
		// Ringback options are shown only for imsi types 1, 2 and 3, and are hidden even then when
		// the configured operator is "unc". A null setting is treated as not "unc", like the null
		// check in the constructor.
		if(ringtone.getImsiType() == 1 || ringtone.getImsiType() == 2 || ringtone.getImsiType() == 3)
		{ 
		    // New listeners are made on each bind so they close over this row's call ringtone and
		    // forward the click to actionListener, if one is set.
		    holder.callRingbackLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onItemClick(v, call);
                    }
                }
            });
		    holder.callRingbackLayout.setEnabled(true);
		    holder.colorRingtoneImage.setAlpha(255);
		    if("unc".equalsIgnoreCase(ImsiUtils.getSettingImsiType(context4))){
		        holder.smsRingbackLayout.setVisibility(ImageView.GONE); 
                holder.alarmRingbackLayout.setVisibility(ImageView.GONE); 
                holder.callRingbackLayout.setVisibility(ImageView.GONE); 
           }else{
               holder.smsRingbackLayout.setVisibility(ImageView.VISIBLE); 
               holder.alarmRingbackLayout.setVisibility(ImageView.VISIBLE); 
               holder.callRingbackLayout.setVisibility(ImageView.VISIBLE); 
           }
		}else
		{
		   holder.smsRingbackLayout.setVisibility(ImageView.GONE); 
           holder.alarmRingbackLayout.setVisibility(ImageView.GONE); 
           holder.callRingbackLayout.setVisibility(ImageView.GONE); 
           holder.callRingbackLayout.setEnabled(false);
           // When ringback is not offered, the colour-ringtone icon is dimmed from alpha 255 to
           // 150 and the call ringback layout is disabled as well as hidden.
           holder.colorRingtoneImage.setAlpha(150);
		}
		
		// The price is parsed as an integer; the price tag shows only for subtype 1 with a price
		// above zero, so a price of "0" or subtype 2 hides it.
		if(ringtone.getSubtype() == 1 && Integer.parseInt(ringtone.getPrice()) > 0){
			holder.crbtTagImage.setVisibility(ImageView.VISIBLE);
			holder.crbtTagImage.setImageResource(R.drawable.ringtone_diy_price);
		}else{
			holder.crbtTagImage.setVisibility(ImageView.GONE);
		}
		// The SMS and alarm ringback listeners are set on every bind whatever the imsi type, each
		// forwarding its own ringtone to actionListener.
		holder.smsRingbackLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (actionListener != null) {
					actionListener.onItemClick(v, sms);
				}
			}
		});
		holder.alarmRingbackLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (actionListener != null) {
					actionListener.onItemClick(v, alarm);
				}
			}
		});
		return convertView;
	}

	/**
	 * Fills the texts, the index number, the state tag and the three player sub-rows from the
	 * pack; it reads the three ringtones again straight from the pack.
	 */
	public void bindViewHolder(ViewHolder holder, PackRingtone ringtone, int position) {
		
		// Titles of up to nine characters are shown whole; longer ones show their first ten
		// characters plus "...", so a 12-character title becomes 10 characters and "...".
		if(ringtone.getTitle().length()<=9){
			holder.titleText.setText(ringtone.getTitle());
		}else{
			holder.titleText.setText(ringtone.getTitle().substring(0,10)+"...");
		}
		holder.orderTimesText.setText(NumberUtil.formatCount(ringtone.getOrderTimes()));
		holder.memoText.setText(ringtone.getMemo());
		holder.callTitle.setText(ringtone.getPhoneRingtone().getSong());
		holder.callTime.setText(ringtone.getPhoneRingtone().getDuration() + "秒");
		holder.smsTitle.setText(ringtone.getSMSRingtone().getSong());
		holder.smsTime.setText(ringtone.getSMSRingtone().getDuration() + "秒");
		holder.alarmTitle.setText(ringtone.getAlarmRingtone().getSong());
		holder.alarmTime.setText(ringtone.getAlarmRingtone().getDuration() + "秒");
		holder.indexText.setText(String.valueOf(position + 1));
		// The displayed index is position + 1, so with highlightTop set, rows 0 to 2 show "1" to
		// "3" in bold and the chart colour, and every other row goes back to the normal colour and
		// weight.
		if(this.highlightTop && position<3){
			holder.indexText.setTextColor(KGRingApplication.getMyApplication().getApplication().getResources().getColor(R.color.commond_chart_num));
			holder.indexText.setTypeface(null, Typeface.BOLD);
		}else{
			holder.indexText.setTextColor(KGRingApplication.getMyApplication().getApplication().getResources().getColor(R.color.comon_ringtong_num_text));
			holder.indexText.setTypeface(null, Typeface.NORMAL);
		}
		
		// The state tag and the three player rows are rebuilt from the current data on every bind,
		// which is how notifyDataSetChanged makes the loading-state changes visible.
		setHotOrNewTag(this.context4,ringtone, holder.stateTagImage);
		setPlayerState(context4, ringtone.getPhoneRingtone(), holder.callLoading, holder.callPlayButton, holder.callSecondLine, holder.callTag);
		setPlayerState(context4, ringtone.getSMSRingtone(), holder.smsLoading, holder.smsPlayButton, holder.smsSecondLine, holder.smsTag);
		setPlayerState(context4, ringtone.getAlarmRingtone(), holder.alarmLoading, holder.alarmPlayButton, holder.alarmSecondLine, holder.alarmTag);
	}
	
//-------------------运营商
	
	public static String operatorType ;
	/**
	 * Imsi types 1, 2 and 3 always get the colour-ringtone sign; otherwise hot/new value 0 hides
	 * the view, 1 and 2 pick their drawables, and any other value leaves the view as it was.
	 */
	public void setHotOrNewTag(final Context context, PackRingtone ringtone, ImageView imageView){
		if(ringtone.getImsiType() == 1 || ringtone.getImsiType() == 2 || ringtone.getImsiType() == 3){
			imageView.setVisibility(ImageView.VISIBLE);
			imageView.setImageResource(R.drawable.color_sign);// 彩铃标签
		}else{
		    // INVISIBLE rather than GONE keeps the tag's space in the layout, so titles stay
		    // aligned whether or not a tag is shown.
		    if(ringtone.getHotOrNew() == 0){
                imageView.setVisibility(ImageView.INVISIBLE);
            }else{
                if(ringtone.getHotOrNew() == 1){
                    imageView.setVisibility(ImageView.VISIBLE);
                    imageView.setImageResource(R.drawable.ringtone_adapter_item_hottest);
                }else if(ringtone.getHotOrNew() == 2){
                    imageView.setVisibility(ImageView.VISIBLE);
                    imageView.setImageResource(R.drawable.ringtone_adapter_item_latest);
                }
            }
		}
	}
	
	/**
	 * Maps the ringtone's loading value to the play button, the spinner, the second line of set
	 * buttons and the sync tag. Values 0 and any unlisted value hide the controls and show the
	 * tag; 1, 2, 4, 5 and 6 show the controls and hide the tag.
	 */
	public void setPlayerState(Context context, Ringtone params, ImageView pbProcess, ImageView imageView, LinearLayout ll, ImageView mTag) {
		// Value 0 is what resetLoadingStates writes, so every sub-row other than the clicked one
		// ends up in this collapsed form after a click.
		if (params.getLoading() == 0) {
			imageView.setImageResource(R.drawable.ringtone_player_normal_green);
			imageView.setVisibility(ImageView.GONE);
			setLoadingAnimation(pbProcess, false);
			ll.setVisibility(LinearLayout.GONE);
			mTag.setVisibility(ImageView.VISIBLE);
		} else if (params.getLoading() == 2) {
			imageView.setImageResource(R.drawable.ringtone_player_loading_green);
			pbProcess.setImageResource(R.drawable.ringtone_player_loading_green);
			imageView.setVisibility(ImageView.VISIBLE);
			pbProcess.setImageResource(R.drawable.ringtone_player_loading_green);
			setLoadingAnimation(pbProcess, true);
			ll.setVisibility(LinearLayout.VISIBLE);
			mTag.setVisibility(ImageView.GONE);
		} else if (params.getLoading() == 1) {
			imageView.setImageResource(R.drawable.ringtone_player_playing_green);
			imageView.setVisibility(ImageView.VISIBLE);
			setLoadingAnimation(pbProcess, false);
			ll.setVisibility(LinearLayout.VISIBLE);
			mTag.setVisibility(ImageView.GONE);
		} else if (params.getLoading() == 6) {
			imageView.setImageResource(R.drawable.ringtone_player_normal_green);
			imageView.setVisibility(ImageView.VISIBLE);
			setLoadingAnimation(pbProcess, false);
			ll.setVisibility(LinearLayout.VISIBLE);
			mTag.setVisibility(ImageView.GONE);
		} else if (params.getLoading() == 4) {
			imageView.setImageResource(R.drawable.ringtone_player_normal_green);
			imageView.setVisibility(ImageView.VISIBLE);
			setLoadingAnimation(pbProcess, false);
			ll.setVisibility(LinearLayout.VISIBLE);
			mTag.setVisibility(ImageView.GONE);
		} else if (params.getLoading() == 5) {
			imageView.setImageResource(R.drawable.ringtone_player_normal_green);
			imageView.setVisibility(ImageView.VISIBLE);
			setLoadingAnimation(pbProcess, false);
			ll.setVisibility(LinearLayout.VISIBLE);
			mTag.setVisibility(ImageView.GONE);
		} else {
			imageView.setImageResource(R.drawable.ringtone_player_normal_green);
			imageView.setVisibility(ImageView.GONE);
			setLoadingAnimation(pbProcess, false);
			ll.setVisibility(LinearLayout.GONE);
			mTag.setVisibility(ImageView.VISIBLE);
		}
		
	}
	
	/**
	 * Sets every ringtone of every pack to loading value 0; the click handlers call this first so
	 * only the ringtone they then update shows an active state.
	 */
	public void resetLoadingStates() {
		for (PackRingtone ringtone : ringtones) {
			ringtone.getPhoneRingtone().setLoading(0);
			ringtone.getSMSRingtone().setLoading(0);
			ringtone.getAlarmRingtone().setLoading(0);
		}
	}
	
	/**
	 * Starts the rotation only while the view is not yet visible, so binding the same loading row
	 * again does not restart the animation. Stopping clears the animation and hides the view.
	 */
	public void setLoadingAnimation(ImageView imageView, boolean loading) {
		if (loading) {
			// The visibility check must come before setVisibility below; making the view visible
			// first would stop the animation from ever starting.
			if (imageView.getVisibility() != ImageView.VISIBLE) {
				Animation animation = AnimationUtils.loadAnimation(context4, R.anim.ringtone_loading);
				animation.setFillAfter(true);
				animation.setFillEnabled(true);
				animation.setInterpolator(new LinearInterpolator());
				imageView.startAnimation(animation);
				imageView.setVisibility(ImageView.VISIBLE);
			}
		} else {
			// clearAnimation is needed before hiding, since the animation uses fill-after and
			// would otherwise keep its transform on a recycled view.
			imageView.clearAnimation();
			imageView.setVisibility(ImageView.GONE);
		}
	}
	
	/**
	 * Caches one row's views so a recycled row is re-bound without findViewById lookups. Each
	 * sub-row has matching fields for its first line, second line, title, duration, tag, play
	 * button, spinner and set/more/ringback layouts.
	 */
	public final static class ViewHolder {
		TextView titleText;
		TextView orderTimesText;
		TextView memoText;
		Button oneKeySetButton;
		ImageView stateTagImage;
		TextView indexText;
		LinearLayout callFirstLine;
		LinearLayout callSecondLine;
		TextView callTitle;
		TextView callTime;
		ImageView callTag;
		ImageView callPlayButton;
		ImageView callLoading;
		LinearLayout callRingbackLayout;
		LinearLayout callSetCallLayout;
		LinearLayout callSetSmsLayout;
		LinearLayout callSetAlarmLayout;
		LinearLayout callMoreLayout;
		
		LinearLayout smsFirstLine;
		LinearLayout smsSecondLine;
		TextView smsTitle;
		TextView smsTime;
		ImageView smsTag;
		ImageView smsPlayButton;
		ImageView smsLoading;
		LinearLayout smsRingbackLayout;
		LinearLayout smsSetCallLayout;
		LinearLayout smsSetSmsLayout;
		LinearLayout smsSetAlarmLayout;
		LinearLayout smsMoreLayout;
		LinearLayout alarmRingbackLayout;

		LinearLayout alarmFirstLine;
		LinearLayout alarmSecondLine;
		TextView alarmTitle;
		TextView alarmTime;
		ImageView crbtTagImage;
		ImageView alarmTag;
		ImageView alarmPlayButton;
		ImageView alarmLoading;
		LinearLayout alarmSetCallLayout;
		LinearLayout alarmSetSmsLayout;
		LinearLayout alarmSetAlarmLayout;
		LinearLayout alarmMoreLayout;
		
		ImageView colorRingtoneImage;//彩铃标签
		TextView colorText;//彩铃文本
		
		/**
		 * Overwritten on every bind, so it is the position of the row the view currently shows.
		 */
		public int position;
	}
	
	/**
	 * Toggles the preview of the Ringtone in the clicked play button's tag.
	 */
	class PlayClickListener implements OnClickListener{
	    
        @Override
        public void onClick(View view) {
            Ringtone item = (Ringtone) view.getTag();
            // All states are cleared first, so any other ringtone that was loading or playing
            // falls back to the collapsed form on the next redraw.
            resetLoadingStates();
            // When the clicked ringtone is the one PlaybackServiceUtil names, play index 1 or 2
            // pauses and sets state 6, while index 6 or any other value hands it back to
            // addRingtoneStats with state 2. A different ringtone always takes the state-2 path.
            if (item.getId().equals(PlaybackServiceUtil.getPlayName())) {
                if (PlaybackServiceUtil.getPlayIndex() == 1) {
                    PlaybackServiceUtil.pausePlayback();
                    item.setLoading(6);
                } else if (PlaybackServiceUtil.getPlayIndex() == 6) {
                    PlaybackServiceUtil.addRingtoneStats(item, "", "");
                    item.setLoading(2);
                } else if (PlaybackServiceUtil.getPlayIndex() == 2) {
                    PlaybackServiceUtil.pausePlayback();
                    item.setLoading(6);
                } else {
                    PlaybackServiceUtil.addRingtoneStats(item, "", "");
                    item.setLoading(2);
                }
            } else {
                PlaybackServiceUtil.addRingtoneStats(item, "", "");
                item.setLoading(2);
            }
            // Redraws all rows so the state changes made above appear.
            notifyDataSetChanged();
	    }
	} 
	
	/**
	 * Any exception from handleClick is caught and printed, so a failing click handler does not
	 * escape into the view's event dispatch.
	 */
	@Override
	public void onClick(View v) {
		try {
			handleClick(v);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private final int firstCode = 300;
	private final int secondCode = 301;
	/**
	 * Dispatches on the clicked view's id; each branch reads its Ringtone or PackRingtone from
	 * that view's tag set in getView.
	 */
	public void handleClick(View v) {
		switch (v.getId()) {
		case R.id.btn_one_key_set: // 一键 设置
			// Network, external storage readiness and free space are checked in that order, and
			// each failure shows a toast and returns before any ringtone is changed.
			if (!ToolUtils.isNetworkAvailable(this.context4)) {
                ToolUtils.showToast(this.context4, this.context4.getResources().getString(R.string.no_intent));
                return;
            } 
            if(!StorageUtils.isExternalStorageReady()) {
            	ToolUtils.showToastWithDuration(this.context4, this.context4.getString(R.string.no_sdcard), 1);
                return;
            } else if (StorageUtils.hasEnoughStorage()==false)
	        {   
            	ToolUtils.showToast(this.context4, this.context4.getResources().getString(R.string.no_size));
            	
           	    return;
            }
			// Each of the three ringtones gets exactly one role flag for its slot before
			// saveLastRingtone is called, then is marked as coming from a pack.
			final PackRingtone packRingtone = (PackRingtone) v.getTag();
			
			Ringtone sms = packRingtone.getSMSRingtone();
			sms.setMessage(true);
			sms.setCall(false);
			sms.setAlarm(false);
			RingtonePrefs.saveLastRingtone(this.context4, sms);
			sms.setFromPush(this.fromPush);
			sms.setPack(true);
			Ringtone call = packRingtone.getPhoneRingtone();
			call.setCall(true);
			call.setAlarm(false);
			call.setMessage(false);
			RingtonePrefs.saveLastRingtone(this.context4, call);
			call.setFromPush(this.fromPush);
			call.setPack(true);
			Ringtone alarm = packRingtone.getAlarmRingtone();
			alarm.setAlarm(true);
			alarm.setCall(false);
			alarm.setMessage(false);
			RingtonePrefs.saveLastRingtone(this.context4, alarm);
			alarm.setFromPush(this.fromPush);
			alarm.setPack(true);
			
			// The banner title is copied only when present, leaving any earlier value on the
			// ringtones otherwise.
			if (bannerTitle != null) {
				alarm.setBannerFromTitle(bannerTitle);
				call.setBannerFromTitle(bannerTitle);
				sms.setBannerFromTitle(bannerTitle);
			}
			
			// Any packs still waiting from an earlier one-key set, and their queued downloads, are
			// dropped before this pack is started, so only one pack is in progress at a time.
			cancelPendingDownloads();
			
			// The push event takes precedence over the banner event; the "SuitSet" event is
			// recorded in every case.
			if(this.fromPush) {
	    		StatisticsUtil.onEvent(context4, "pack_set_count_form_push");
	    	} else if (this.fromBanner) {
            	StatisticsUtil.onEventWithValue(context4, "banner_set_count", this.bannerTitle);
            }
	    	StatisticsUtil.onEvent(context4, "SuitSet");
			
			// The checks above have already passed; startOneKeySet checks the network once more
			// before queueing downloads.
			startOneKeySet(packRingtone);

			break;
		case R.id.ringtone_call_line_first_ll:
		case R.id.ringtone_sms_line_first_ll:
		case R.id.ringtone_alarm_line_first_ll:
			// Tapping a sub-row's first line pauses the ringtone only when it is the one
			// PlaybackServiceUtil names and its state is 2 or 1; every other case starts a new
			// preview through the else branch.
			selectedRingtone = (Ringtone) v.getTag();
			// The outer and inner conditions both reduce to "is the named ringtone and in state 2
			// or 1"; a named ringtone in state 6 therefore restarts instead of pausing.
			if (selectedRingtone.getId().equals(PlaybackServiceUtil.getPlayName()) 
					&& (!selectedRingtone.getId().equals(PlaybackServiceUtil.getPlayName()) 
					|| selectedRingtone.getLoading() == 2 
					|| selectedRingtone.getLoading() == 1)) {
					if ( selectedRingtone.getId().equals(PlaybackServiceUtil.getPlayName()) 
							&& (selectedRingtone.getLoading() == 2 
							|| selectedRingtone.getLoading() == 1) ) {
						resetLoadingStates();
						PlaybackServiceUtil.pausePlayback();
						selectedRingtone.setLoading(6);
						notifyDataSetChanged();
					}
					break;
				
			} else {
				// Starting a preview clears every other state, hands the ringtone to
				// addRingtoneStats, marks it loading, records the statistics, redraws, and then
				// starts a RingtoneDownloadTask for its id and type.
				resetLoadingStates();
				PlaybackServiceUtil.addRingtoneStats(selectedRingtone, "", "");
				selectedRingtone.setLoading(2);
				
				if(this.fromPush) {
                    StatisticsUtil.onEvent(context4, "pack_audition_count_from_push");
                } else if (this.fromBanner) {
                    StatisticsUtil.onEventWithValue(context4, "banner_audition_count", this.bannerTitle);
                }
                StatisticsUtil.onEventWithValue(context4, "page_player_count", this.bannerTitle);
                notifyDataSetChanged();
                new RingtoneDownloadTask(selectedRingtone.getId(), context4, selectedRingtone.getType()).start();
			}
			
			break;
		case R.id.rb_call_ll:
		case R.id.ringtone_alarm_rb_call_ll:
		case R.id.ringtone_sms_rb_call_ll:
		    // The three role flags are fields read by applyRingtoneSettings, so exactly one is set
		    // to true just before each call; the same holds for the SMS and alarm cases below.
		    this.isCall=true;
            this.isMessage=false;
            this.isAlarm=false;
            selectedRingtone = (Ringtone) v.getTag();
            applyRingtoneSettings(selectedRingtone);
            break;
		case R.id.rb_sms_ll:
		case R.id.ringtone_alarm_rb_sms_ll:
		case R.id.ringtone_sms_rb_sms_ll:
            this.isCall=false;
            this.isMessage=true;
            this.isAlarm=false;
            selectedRingtone = (Ringtone) v.getTag();
            applyRingtoneSettings(selectedRingtone);
            break;
		case R.id.rb_alarm_ll:
		case R.id.ringtone_alarm_rb_alarm_ll:
		case R.id.ringtone_sms_rb_alarm_ll:
            this.isCall=false;
            this.isMessage=false;
            this.isAlarm=true;
            selectedRingtone = (Ringtone) v.getTag();
            applyRingtoneSettings(selectedRingtone);
            break;
		case R.id.rb_more_ll:
		case R.id.ringtone_alarm_rb_more_ll:
		case R.id.ringtone_sms_rb_more_ll:
			// selectedRingtone keeps the last ringtone used from a "more", play-line or set click,
			// and the reward case below reads it later.
			selectedRingtone = (Ringtone) v.getTag();
            
			if (moreDialog == null) {
				moreDialog = new RingtoneMoreDialog(this.context4, selectedRingtone);
			} else {
				moreDialog.updateRingtone(selectedRingtone);
			}

			// The dialog is told it is not visible before show is called, whether it was just
			// created or reused.
			moreDialog.onVisibilityChanged(false);
			
			StatisticsUtil.onEvent(context4, "more_onClick");
			
	        EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication()
	                .getApplication(), TrackEvent.SONG_MORE_MENU_CLICK).setFromType("更多"));
			
			moreDialog.show();
			
			break;
			
		// Opens the detail page for the ringtone stored by an earlier click; nothing happens when
		// none has been selected yet.
		case R.id.reward_ll:
		   if(selectedRingtone!=null){
		       PageNavigator.openRingtoneDetailPage(context4, selectedRingtone, true);
		   }
		   break;
		   
		}
	}
	
	/**
	 * Shared across clicks: written by the play-line, set and "more" branches and read by the
	 * reward branch.
	 */
	private Ringtone selectedRingtone = null;
	
	private boolean isCall;
	private boolean isMessage;
	private boolean isAlarm;
	
	/**
	 * Applies the ringtone to the slot chosen by isCall, isMessage and isAlarm, after recording
	 * statistics and marking it as a pack ringtone with the push flag and banner title.
	 */
	public void applyRingtoneSettings(Ringtone ringtone) {
		String message = "";
		// For pushed content, the detail event is sent only when one of the role flags is set and
		// so message is non-empty.
		if(this.fromPush) {
			if (isCall) {
				message = "来电";
			}
			if (isMessage) {
				message = "短信";
			}
			if (isAlarm) {
				message = "闹铃";
			}
			if (!TextUtils.isEmpty(message)) {
				String title = "来电";
				StatisticsUtil.onEventWithValue(context4, "pack_set_detail_count_from_push", title);
			}
		}
		
		// The event value is the banner title joined to a fixed suffix by "_".
		StatisticsUtil.onEventWithValue(context4, "page_setting_count", this.bannerTitle + "_" +"来电");
		
		ringtone.setFromPush(this.fromPush);
		
		if (bannerTitle != null) {
			ringtone.setBannerFromTitle(bannerTitle);
		}
		
		ringtone.setPack(true);
		
		// Mode 1 with no callback, passing the three role flags; in the one-key path
		// startNextDownload uses mode 2 with a callback instead.
		RingtoneSetter.applyRingtone(this.context4, ringtone, bannerTitle, 1, null, isCall, isMessage, isAlarm, false);
	}
	
	@Override
	public void onError(int flag, String msg, HttpError httpError) {
	}

	@Override
	public void onSuccess(String msg, HttpError httpError) {
	}
	
	// ------------------ 一键设置 ---------------------------
	
	private ArrayList<PackRingtone> pendingRingtones = new ArrayList<PackRingtone>();
	private RequestFactory requestHelper;
	/**
	 * A field because the posted Runnable reads it when it runs, after applyDownloadedRingtones
	 * has already moved on.
	 */
	String tipMessage;
	private User.UserInfo userInfo;
	private UserRequests dataSource;
	
	/**
	 * Clears the shared RingtoneStack together with the pending packs, but only when there is a
	 * pending pack; with none pending, the stack is left alone.
	 */
	private void cancelPendingDownloads() {
		if (pendingRingtones.size() > 0) {
			RingtoneStack.getInstance().clear();
			pendingRingtones.clear();
		}
	}
	
	/**
	 * Adds the pack to the pending list and tries to apply it at once. If that fails, every
	 * ringtone not already stored as downloaded is queued and the first download is started.
	 */
	private void startOneKeySet(final PackRingtone packRingtone) {
		pendingRingtones.add(packRingtone);
		// After cancelPendingDownloads emptied the list, this pack is the only one pending, so
		// success here means all three of its ringtones were already downloaded.
		boolean applySuccess = applyDownloadedRingtones();
		if (applySuccess == false) {
			Ringtone call = RingtoneDao.getRingtoneById(this.context4, packRingtone.getPhoneRingtone().getId());
			Ringtone sms = RingtoneDao.getRingtoneById(this.context4, packRingtone.getSMSRingtone().getId());
			Ringtone alarm = RingtoneDao.getRingtoneById(this.context4, packRingtone.getAlarmRingtone().getId());
			
			// With no network the pack is taken off the pending list again, so a later retry will
			// not apply it.
			if (!ToolUtils.isNetworkAvailable(this.context4)) {
                pendingRingtones.remove(packRingtone);
                ToolUtils.showToast(this.context4, this.context4.getResources().getString(R.string.no_intent));
			} else {
				// The toast is posted through the handler, so it runs later on that handler's
				// thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						 ToolUtils.showToast(context4, context4.getString(R.string.download_onekeyset_put_into_list));
					}
				});
				// A stored record with status 1 is skipped; a stored record with another status is
				// queued as stored; a ringtone with no record is queued as the pack's own object,
				// which carries the role flag set in handleClick. The SMS and alarm cases below
				// follow the same rule.
				if (call != null) {
					if (call.getStatus() != 1){
						RingtoneStack.getInstance().push(call);
					}
				} else {
					RingtoneStack.getInstance().push(packRingtone.getPhoneRingtone());
				}
				
				if (sms != null) {
					if (sms.getStatus() != 1) {
						RingtoneStack.getInstance().push(sms);
					}
				} else {
					RingtoneStack.getInstance().push(packRingtone.getSMSRingtone());
				}
				
				if (alarm != null) {
					if (alarm.getStatus() != 1){
						RingtoneStack.getInstance().push(alarm);
					}
				} else {
					RingtoneStack.getInstance().push(packRingtone.getAlarmRingtone());
				}
				// Starts one download; the later ones are started one at a time from the download
				// callbacks.
				startNextDownload();
			}
		}
	}
	
	/**
	 * Applies the first pending pack whose three ringtones are all stored with status 1 and
	 * returns true; returns false when no pending pack is complete, including when the list is
	 * empty.
	 */
	private boolean applyDownloadedRingtones() {
		for (PackRingtone packRingtone : pendingRingtones) {
			Ringtone call = RingtoneDao.getRingtoneById(this.context4, packRingtone.getPhoneRingtone().getId());
			Ringtone sms = RingtoneDao.getRingtoneById(this.context4, packRingtone.getSMSRingtone().getId());
			Ringtone alarm = RingtoneDao.getRingtoneById(this.context4, packRingtone.getAlarmRingtone().getId());
			
			// All three stored records must be present and complete, so a pack with one ringtone
			// still downloading is left pending for the next retry.
			if (call != null && call.getStatus() == 1 && sms != null && sms.getStatus() == 1 && alarm != null && alarm.getStatus() == 1) {
				boolean dialogShown = false;
				try {
					StringBuilder messageBuilder = new StringBuilder();
					messageBuilder.append("成功设置");
					
					call.setCall(true);
					// Each ringtone gets its role flag and is passed to unsetRingtoneIfMatch; only
					// those for which it returns true add their label and record their statistics
					// event.
					if (RingtoneSettingHelper.unsetRingtoneIfMatch(this.context4, call)) {
						messageBuilder.append("来电、");
						dialogShown = true;
						StatisticsUtil.onEvent(this.context4, "V350_setcall_click");
					}
					
					sms.setMessage(true);
					if (RingtoneSettingHelper.unsetRingtoneIfMatch(this.context4, sms)) {
						messageBuilder.append("短信、");
						dialogShown = true;
						StatisticsUtil.onEvent(this.context4, "V350_setmessage_click");
					}
					alarm.setAlarm(true);
					if (RingtoneSettingHelper.unsetRingtoneIfMatch(this.context4, alarm)) {
						messageBuilder.append("闹钟、");
						dialogShown = true;
						StatisticsUtil.onEvent(this.context4, "V350_setalarm_click");
					}
					
					if (dialogShown == true) {
						// The last character, the trailing "、", is dropped before the suffix, so
						// call and SMS matching give "成功设置来电、短信铃声".
						tipMessage = messageBuilder.substring(0, messageBuilder.length()-1) + "铃声";
						
						// The toast is only posted when at least one slot matched.
						handler.post(new Runnable() {
							@Override
							public void run() {
								ToolUtils.showToast(context4, tipMessage);
							}
						});
					}
				} catch (Exception e) {
					// On an exception the loop moves on to the next pack without returning true;
					// the finally block still removes this pack.
					continue;
				} finally {
					// The pack leaves the pending list whether applying succeeded or failed, so it
					// is never applied twice.
					pendingRingtones.remove(packRingtone);
				}
				
				// Only one pack is applied per call; any others stay pending for the next retry.
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Pops one queued ringtone and applies it in mode 2, passing its own role flags. The callback
	 * chains the next download, so downloads run one after another until the stack is empty.
	 */
	public void startNextDownload() {
		if (!RingtoneStack.getInstance().isEmpty()) {
			Ringtone ringtone = RingtoneStack.getInstance().pop();
			if (ringtone != null) {
				// Success retries the pending packs before moving on; failure drops the pack that
				// owns the ringtone and moves on. The other callbacks do nothing.
				RingtoneSetter.applyRingtone(this.context4, ringtone, "", 2, new DownloadCallback() {
					@Override
					public boolean onSuccess(Ringtone ringtone, int type) {
						retryPending();
						return true;
					}

					@Override
					public void onDownloading(Ringtone ringtone, int progress, int total) {

					}

					@Override
					public void onPause(Ringtone ringtone, int progress, int total) {

					}

					@Override
					public void onFailure(Ringtone ringtone, int error, Exception e) {
						onDownloadError(ringtone);
					}

					@Override
					public void onStart(Ringtone ringtone) {

					}
					
					@Override
					public void onProgress(Ringtone ringtone, int progress) {
						
					}
				}, ringtone.getCall(), ringtone.getMessage(), ringtone.getAlarm(), ringtone.getNotification());
			}
		}
	}
	
	/**
	 * Runs after each successful download: a pack whose last ringtone just finished gets applied,
	 * then the next queued download starts.
	 */
	private void retryPending() {
		applyDownloadedRingtones();
		startNextDownload();
	}
	
	/**
	 * Finds the first pending pack holding a ringtone with the failed id in any of its three
	 * slots, removes it, posts an error toast and stops searching.
	 */
	private void onDownloadError (Ringtone ringtone) {
		String id = ringtone.getId();
		for (PackRingtone packRingtone: pendingRingtones) {
			// Ids are compared with equals on the failed ringtone's id, so that id must be
			// non-null.
			if (id.equals(packRingtone.getPhoneRingtone().getId()) || id.equals(packRingtone.getSMSRingtone().getId()) || id.equals(packRingtone.getAlarmRingtone().getId())) {
				pendingRingtones.remove(packRingtone);
				handler.post(new Runnable() {
					@Override
					public void run() {
						 ToolUtils.showToast(context4, context4.getString(R.string.download_onekeyset_err));
					}
				});
				break;
			}
		}
		
		// The queue continues even after a failure; the failed pack's other ringtones may still
		// download, but with the pack off the pending list it is not applied as a set.
		startNextDownload();
	}
	
}
