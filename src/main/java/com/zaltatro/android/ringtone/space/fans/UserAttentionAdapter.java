/*
 * Binds each User.UserInfo to one row of the item_list_fans layout, with an avatar, a nickname
 * with a sex icon and a follow button. The button's look comes from the is_noticed and is_fans
 * flags. Taps on the avatar or the row body open that user's space page, and the follow button is
 * handed to the base adapter together with the row's item.
 */
package com.zaltatro.android.ringtone.space.fans;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbetec.ktv.provider.ProviderPrefs;
import com.lanbetec.ktv.provider.pref.PrefKeys;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.base.ui.BaseListAdapter;
import com.zaltatro.android.ringtone.model.User;
import com.zaltatro.android.ringtone.ringcommon.helper.ImageLoader;
import com.zaltatro.android.ringtone.ringcommon.view.roundimageview.RoundedImageView;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.util.RingtoneIconHelper;

import java.util.List;

/**
 * Desc:关注列表
 */
public class UserAttentionAdapter extends BaseListAdapter<User.UserInfo> {
	private static final String TAG = UserAttentionAdapter.class.getSimpleName();
	/**
	 * Both flags are read once, when the adapter is constructed, from the common provider prefs,
	 * and default to false when the key is absent.
	 */
	boolean isPkPlayer = ProviderPrefs.of(PrefKeys.commonUri).getBoolean("is_pk_player", false);
	boolean isEnterRoom = ProviderPrefs.of(PrefKeys.commonUri).getBoolean("is_enter_room", false);

	public UserAttentionAdapter(Context context, List<User.UserInfo> data) {
		super(context, data);

	}

	@Override
	public View bindView(int position, View v, final User.UserInfo info, int type) {

		final RoundedImageView icon = (RoundedImageView) findView(v, R.id.fans_item_imag);
		TextView nickName = (TextView) findView(v, R.id.fans_item_nickname);
		RelativeLayout rlContent = (RelativeLayout) findView(v, R.id.fans_rl_content);
		TextView attention = (TextView) findView(v, R.id.fans_item_attention);
		// The row has three button states: followed with is_fans 1 shows the mutual-follow icon
		// and text; followed with any other is_fans value shows the plain followed string in
		// white; not followed (any is_noticed other than 1) shows the green add-follow button.
		if (info.getIs_noticed() == 1) {
			if (info.is_fans == 1) {
				attention.setBackgroundResource(R.drawable.shape_notice_all_bg);
				// The img src carries the drawable's resource id as a number inside the HTML
				// string that setHtmlWithImages receives.
				RingtoneIconHelper.setHtmlWithImages(attention, "<img src='" + R.drawable.button_attention_each + "'>" + "    互关");
			} else {
				attention.setBackgroundResource(R.drawable.shape_notice_all_bg);
				attention.setText(R.string.homepage_user_followFocus1);
				attention.setTextColor(attention.getResources().getColorStateList(R.color.white));
			}

		} else {
			attention.setBackgroundResource(R.drawable.shape_green_all_bg);
			RingtoneIconHelper.setHtmlWithImages(attention, "<img src='" + R.drawable.button_attention_add + "'>" + "    关注");
			attention.setBackgroundResource(R.drawable.shape_green_all_bg);
		}

		// An avatar URL counts as missing when it is empty or is the literal string "null" or "0";
		// those rows fall back to the user_novip image.
		if (!TextUtils.isEmpty(info.getImage_url()) && !info.getImage_url().equals("null") && !info.getImage_url().equals("0")) {
			ImageLoader.loadUserAvatar(info.getImage_url(), icon);
		} else {
			icon.setImageResource(R.drawable.user_novip);
		}
		// Passes the follow button and this row's item to the base adapter's registerClickable.
		registerClickable(attention, info);

		nickName.setText(info.getNickname());
		// The icon goes in the right-hand drawable slot: sex 1 gets the boy icon, sex 2 the girl
		// icon, and any other value clears it.
		nickName.setCompoundDrawablesWithIntrinsicBounds(null, null,
				info.getSex() == 1 ? nickName.getResources().getDrawable(R.drawable.person_page_boy_icon) :
						(info.getSex() == 2 ? nickName.getResources().getDrawable(R.drawable.person_page_girl_icon) : null), null);

		icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The adapter's context is cast to Activity, so the adapter must be built with an
				// Activity or this tap throws ClassCastException.
				PageNavigator.openSpacePage((Activity) context, info.getUser_id(), false);
			}
		});

		rlContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PageNavigator.openSpacePage((Activity) context, info.getUser_id(), false);
			}
		});

		return v;
	}

	@Override
	public int getLayoutId(User.UserInfo t, int position) {
		// The same layout is used for every item and position.
		return R.layout.item_list_fans;
	}
}
