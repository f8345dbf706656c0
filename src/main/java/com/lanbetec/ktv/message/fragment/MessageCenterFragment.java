package com.lanbetec.ktv.message.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbetec.ktv.R;
import com.lanbetec.ktv.adapter.AdapterBuilder;
import com.lanbetec.ktv.basics.AppInfo;
import com.lanbetec.ktv.basics.BaseFragment;
import com.lanbetec.ktv.message.entity.MessageInfo;
import com.lanbetec.ktv.message.model.MessageCenterModel;
import com.lanbetec.ktv.provider.message.MessageProviderUtils;
import com.lanbetec.ktv.recyclerview.IRecycler.IRecyclerView;
import com.lanbetec.ktv.recyclerview.IRecycler.ItemBindCallback;
import com.lanbetec.ktv.text.SpanUtils;
import com.lanbetec.ktv.utils.CommonUtils;
import com.lanbetec.ktv.utils.DateFormatter;
import com.lanbetec.ktv.view.TitleBarView;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.helper.ImageLoader;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Lists message categories, or the nested private-conversation list when opened with fragment_tag
 * -4097; the list shown is the messages field, which setMessages replaces.
 */
public class MessageCenterFragment extends BaseFragment<MessageCenterModel> {

    private final String TAG = "MessageCenterFragment";
	private IRecyclerView recyclerView;
	MessageInfo pendingMessage;
	List<MessageInfo> messages;

	@Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_message_center, null);
	}

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		initViews();
    }

    private void initViews() {
        TitleBarView titleBarView = (TitleBarView) findView(R.id.titlebar);
        titleBarView.setLeftClickListener(titleClickListener);

        recyclerView = (IRecyclerView) findView(R.id.template_list);

		Bundle args = getArguments();
		// Without arguments or a fragment_tag, -4098 is used, giving the top-level title; the same
		// tag is passed to withRequestType below.
		int tag = -4098;
		if (args != null) {
			tag = args.getInt("fragment_tag", -4098);
		}
		if (tag == -4098) {
			titleBarView.setTitle("私聊消息");
		} else if (tag == -4097) {
			titleBarView.setTitle(R.string.message_private_title);
		}

		messages = new ArrayList<>();
		new AdapterBuilder<>(this)
                .withList(messages)
                .withItemLayout(R.layout.message_center_item)
                .withItemBindCallback(new ItemBindCallback<MessageInfo>() {

					@Override
					public void onBindItem(UltimateRecyclerviewViewHolder holder, MessageInfo item, int position) {

						ImageView iconView = (ImageView) holder.itemView.findViewById(R.id.iv_message_icon);
						TextView titleView = (TextView) holder.itemView.findViewById(R.id.tv_message_title);
						TextView timeView = (TextView) holder.itemView.findViewById(R.id.tv_message_time);
						TextView subTitleView = (TextView) holder.itemView.findViewById(R.id.tv_message_subtitle);
						TextView countView = (TextView) holder.itemView.findViewById(R.id.tv_message_count);

						// Types 1 and 2 are conversations with an avatar, 3 is the private-message
						// group entry, 4 cashing and 5 system messages; any other type leaves the
						// row's icon and texts from its previous binding.
						switch (item.type) {
							case 1:
								ImageLoader.loadRoundedImage(item.iconUrl, iconView, R.drawable.me_pic_default_photo);
								titleView.setText(item.title);
								subTitleView.setText(SpanUtils.toSpannable(AppInfo.application, item.subTitle, CommonUtils.dpToPx(20)));
								break;

							case 2:
								ImageLoader.loadRoundedImage(item.iconUrl, iconView, R.drawable.me_pic_default_photo);
								titleView.setText(item.title);
								subTitleView.setText(SpanUtils.toSpannable(AppInfo.application, item.subTitle, CommonUtils.dpToPx(20)));
								break;

							case 3:
								iconView.setImageResource(R.drawable.massage_icon_msn);
								titleView.setText(R.string.message_private_title);
								if (TextUtils.isEmpty(item.title)) {
									subTitleView.setText(null);
								} else {
									subTitleView.setText(item.title + getString(R.string.message_private_subtitle));
								}
								break;

							case 4:
								iconView.setImageResource(R.drawable.massage_icon_cash);
								titleView.setText(item.title);
								subTitleView.setText(item.subTitle);
								break;

							case 5:
								iconView.setImageResource(R.drawable.massage_icon_sys);
								titleView.setText(R.string.message_sys_title);
								if (TextUtils.isEmpty(item.subTitle)) {
									subTitleView.setText(R.string.message_sys_subtitle);
								} else {
									subTitleView.setText(item.subTitle);
								}
								break;
						}

						// A zero or negative count hides the badge while keeping its space in the
						// layout.
						if (item.count > 0) {
							countView.setVisibility(View.VISIBLE);
							countView.setText(Integer.toString(item.count));
						} else {
							countView.setVisibility(View.INVISIBLE);
						}

						// time is in seconds
						if (item.time <= 0L) {
							timeView.setText(null);
						} else {
							timeView.setText(DateFormatter.formatRelativeTime(new Date(item.time * 1000L)));
						}
					}

					@Override
					public void onBindFooter(View footerView, UltimateRecyclerviewViewHolder holder) {
						// Despite its name this handles the tap on a row; the item comes from the
						// holder and a null item does nothing.
						final MessageInfo msInfo = (MessageInfo) holder.getObject();

						if(msInfo!=null){

							// Every entry except the type-3 group is marked read and removed from
							// the model at once; the group keeps its count until
							// refreshPendingMessage recomputes it after returning.
							if(msInfo.type!=3){
								msInfo.count = 0;
								getModel().deleteMessage(msInfo);
								pendingMessage = null;
							}

							switch (msInfo.type) {
								case 1: {
									// Type 1 is remembered as pending after the reset above, so
									// only types 1 and 3 leave pendingMessage set.
									pendingMessage = msInfo;
									Bundle args = new Bundle();
									args.putInt("to_user_id", msInfo.uid);
									args.putString("_nickname", msInfo.title);
									args.putBoolean("_friend", false);
									MessageChatFragment messageChatFragment = new MessageChatFragment();
									messageChatFragment.setArguments(args);
									addFragment(messageChatFragment, true);
									break;
								}
								case 2: {
									Bundle args = new Bundle();
									args.putInt("to_user_id", msInfo.uid);
									args.putString("_nickname", msInfo.title);
									args.putBoolean("_friend", true);
									MessageChatFragment messageChatFragment = new MessageChatFragment();
									messageChatFragment.setArguments(args);
									addFragment(messageChatFragment, true);
									break;
								}
								case 3: {
									// opens a nested list of the private conversations
									pendingMessage = msInfo;
									Bundle args = new Bundle();
									// The nested screen gets tag -4097, so it shows the
									// private-message title instead of the default one.
									args.putInt("fragment_tag", -4097);
									MessageCenterFragment messageCenterFragment = new MessageCenterFragment();
									messageCenterFragment.setArguments(args);
									addFragment(messageCenterFragment, true);
									break;
								}
								case 4:
									MessageCashingFragment messageCashingFragment = new MessageCashingFragment();
									addFragment(messageCashingFragment, true);
									break;

								case 5:
									MessageSyFragment messageSyFragment = new MessageSyFragment();
									addFragment(messageSyFragment, true);
									break;
							}
							// Redraws the list so the cleared count or removed entry shows at
							// once.
							recyclerView.mRecyclerView.getAdapter().notifyDataSetChanged();
						}



					}
				})
                .withRequestType(tag)
                .build()
                .setStartPage(1)
                .setAutoLoad(true)
                .setLoadMoreEnabled(true)
                .setRefreshEnabled(false)
                .start();
    }

	public void setMessages(List<MessageInfo> messages) {
		// A null or empty list is ignored, so the rows already shown stay rather than being
		// cleared.
		if (messages != null && messages.size() > 0) {
			this.messages.clear();
			this.messages.addAll(messages);
			recyclerView.getAdapter().notifyDataSetChanged();
		}
	}

    private View.OnClickListener titleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.titlebar_left) {
				// If the total cannot be read the event carries 0, and the screen still closes.
				int msgCount = 0;
				try {
					msgCount = MessageProviderUtils.getTotalMessageCount();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Posts the total message count under event id 48 before leaving so other screens
				// can update their badge.
				EventData eventData = new EventData(48);
				eventData.payload = msgCount;
				EventBus.getDefault().post(eventData);

                goBack();
            }
        }
    };

	public void refreshPendingMessage() {
		try {
			// Only acts after returning from the type-3 group: its count becomes the unread system
			// message count and its title the latest message's title, when that title is not
			// empty.
			if (pendingMessage != null && pendingMessage.type == 3) {
				int unreadSysMessageCount = MessageProviderUtils.getSystemMessageCount();
				MessageInfo latestSystemMessage = MessageProviderUtils.getLatestMessage();
				pendingMessage.count = unreadSysMessageCount;
				if (latestSystemMessage != null && !TextUtils.isEmpty(latestSystemMessage.title)) {
					pendingMessage.title = latestSystemMessage.title;
				}
				getModel().deleteMessage(pendingMessage);
				recyclerView.mRecyclerView.getAdapter().notifyDataSetChanged();
				// Cleared so a later call does nothing until another entry is opened.
				pendingMessage = null;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
