/*
 * Binds recharge bill entries into rows of the item_list_buy layout through the shared
 * ItemAdapter. Every item reports that layout as its type, and bindView fills three text views on
 * the row it is given.
 */
package com.zaltatro.android.ringtone.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.model.Rechargephonebill;
import com.zaltatro.android.ringtone.ringcommon.adapter.ItemAdapter;

import java.util.List;

public class RechargeBillAdapter extends ItemAdapter<Rechargephonebill> {
	private static int[] icons = new int[]{
		     R.drawable.kugou_app_icon,
		     R.drawable.kugou_app_icon,
		     R.drawable.kugou_app_icon,
		     R.drawable.kugou_app_icon,
		     R.drawable.kugou_app_icon,
		     R.drawable.kugou_app_icon
		     };
	
	/**
	 * Looked up by row position in bindView, so each row reads the colour at its own index; all
	 * seven entries hold the same value.
	 */
	private static String[] colors = new String[]{
			"#ffae00",
			"#ffae00",
			"#ffae00",
			"#ffae00",
			"#ffae00",
			"#ffae00",
			"#ffae00"
	};
	public RechargeBillAdapter(Context mContext, List<Rechargephonebill> mList) {
		super(mContext, mList);
	}

	@Override
	public int getItemType(Rechargephonebill t, int position) {
		return R.layout.item_list_buy;
	}

	 @Override
	public View bindView(int position, View convertView, Rechargephonebill item, int flag) {
		 TextView sendCount = (TextView) findChild(convertView, R.id.time_text_num);
		 TextView sendPrice = (TextView) findChild(convertView, R.id.time_image_num);
		 TextView sendPlus = (TextView) findChild(convertView, R.id.time_text_plus);
		 // Html.fromHtml renders the number inside a font tag with that row's colour and two
		 // nested big tags, which enlarges it twice within the surrounding text.
		 sendCount.setText(Html.fromHtml("购买<font color=\"" + colors[position] + "\"><big><big>"+item.price+"</big></big></font>个"));
		 sendPrice.setText("￥" + String.valueOf(item.price));
		 // Both branches set visibility because convertView may be a reused row that still shows
		 // the previous bonus.
		 if (item.plus > 0) {
			 sendPlus.setVisibility(View.VISIBLE);
			 sendPlus.setText("限时送" + item.plus);
		 } else {
			 sendPlus.setVisibility(View.GONE);
		 }
		 return convertView;
		}
}
