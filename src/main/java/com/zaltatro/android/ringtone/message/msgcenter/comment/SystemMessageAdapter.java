/*
 * Renders a list of system messages in a RecyclerView, inflating one row layout for every item and
 * filling it according to each message's numeric type. onBindViewHolder does the work: it first
 * restores the visibility of the root and time views, then picks a branch per type that sets the
 * title, the icon or image block, the content text and any click targets. Clicks go either to
 * PageNavigator (web pages, videos, user spaces, call-video previews) or to the ItemActionListener
 * registered through setListener. Type 1000 rows build clickable spans whose wording depends on
 * whether out-call permissions are missing, and granting those permissions triggers a full rebind.
 */
package com.zaltatro.android.ringtone.message.msgcenter.comment;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.zaltatro.android.ringtone.OutCall.OutCallDbManager;
import com.zaltatro.android.ringtone.OutCall.OutCallPermissions;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.base.ui.swipeui.ItemActionListener;
import com.zaltatro.android.ringtone.model.MessageRespone;
import com.zaltatro.android.ringtone.model.OutCallHistoryBean;
import com.zaltatro.android.ringtone.model.OutCallRelationCacheBean;
import com.zaltatro.android.ringtone.model.VideoShow;
import com.zaltatro.android.ringtone.ringcommon.helper.ImageLoader;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.helper.ToastUtil;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.util.ToolUtils;
import com.zaltatro.android.ringtone.util.SignUtils;
import com.zaltatro.android.ringtone.util.AccountCodec;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;
import com.zaltatro.apmlib.event.EventReporter;

import java.util.List;

/**
 * Binds system-message rows. Each row's layout depends on message.getType(), and row view types
 * come from getMore_type() (see getItemViewType). Child views are looked up for view types 1 and 2,
 * which share one layout.
 */
public class SystemMessageAdapter extends RecyclerView.Adapter<SystemMessageAdapter.MessageViewHolder>{
    /**
     * Tag for the debug log written in onViewRecycled.
     */
    private static final String TAG = SystemMessageAdapter.class.getSimpleName();
    /**
     * May be null or set at any time; every click handler checks it at click time, so a listener
     * registered after binding still receives clicks from rows already on screen.
     */
    com.zaltatro.android.ringtone.base.ui.swipeui.ItemActionListener listener;

    /**
     * Held by reference from the constructor; getItemCount and onBindViewHolder read it directly,
     * so the caller must notify the adapter after changing it.
     */
    private List<MessageRespone.MessageInfoBean> messages;
    /**
     * Used for Glide loads and navigation; several click handlers cast it to Activity, so those
     * rows can only open pages when the adapter is built with an Activity.
     */
    private Context context;

    public SystemMessageAdapter(List<MessageRespone.MessageInfoBean> messages, Context context) {
        this.messages = messages;
        this.context = context;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All view types inflate the same layout; viewType is handed to the holder, which uses it
        // to decide whether to look up the child views.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_system_message, parent, false);
        return new MessageViewHolder(view,viewType);
    }

    @Override
    public void onBindViewHolder(final MessageViewHolder holder, final int position) {
        // Reassigned on every bind; the click handlers read holder.message when tapped, so they
        // act on the message currently bound to this holder.
        holder.message = messages.get(position);
        // Type 13 hides systemRoot and timeText, so both are made visible again here before any
        // branch runs; otherwise a recycled holder would stay hidden when bound to another type.
        holder.systemRoot.setVisibility(View.VISIBLE);
        holder.timeText.setVisibility(View.VISIBLE);


        if (holder.message.getType() == 1) {
            holder.titleText.setText("系统提醒");
            holder.showImgView.setVisibility(View.GONE);
            holder.iconView.setVisibility(View.VISIBLE);
            holder.joinRoomView.setVisibility(View.GONE);
            holder.imageView.setImageResource(R.drawable.system_pic);
            //设置注意颜色字体
            String note = holder.message.getNote();
            // Captured once per bind. The click handler checks and opens this copy.
            final String url = holder.message.getUrl();

            // Content is set only when both note and title are non-empty; otherwise contentText
            // keeps whatever text the holder last showed.
            if (!TextUtils.isEmpty(note) && !TextUtils.isEmpty(holder.message.getTitle())) {
                holder.contentText.setText(ToolUtils.formatText(holder.message.getTitle(), note));
            }
            holder.contentText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The literal "无" is handled like an empty url, so such messages open no page.
                    if (!TextUtils.isEmpty(url) && !("无".equals(url))) {
                        PageNavigator.openWebPage((Activity) context, url, false);
                    }
                }
            });
        } else if (holder.message.getType() == 3) {
            holder.titleText.setText("系统提醒");
            holder.showImgView.setVisibility(View.GONE);
            holder.iconView.setVisibility(View.VISIBLE);
            holder.joinRoomView.setVisibility(View.GONE);
            holder.imageView.setImageResource(R.drawable.system_pic);
            holder.contentText.setText("新版本K房已关闭");
        }else if(holder.message.getType() == 5){
            // Type 5 renders exactly like type 3, with any exception from the view calls printed
            // rather than thrown.
            try{
                holder.titleText.setText("系统提醒");
                holder.showImgView.setVisibility(View.GONE);
                holder.iconView.setVisibility(View.VISIBLE);
                holder.joinRoomView.setVisibility(View.GONE);
                holder.imageView.setImageResource(R.drawable.system_pic);
                holder.contentText.setText("新版本K房已关闭");
            }catch (Exception e){
                e.printStackTrace();
            }
        }else if (holder.message.getType() == 6) {
            holder.titleText.setText("系统提醒");
            holder.showImgView.setVisibility(View.GONE);
            holder.iconView.setVisibility(View.VISIBLE);
            holder.joinRoomView.setVisibility(View.GONE);
            holder.contentText.setText(holder.message.getTitle());
            // The sender's image is loaded only when from_info and its image_url are present, with
            // system_pic as the drawable argument; otherwise imageView keeps its earlier image.
            if (holder.message.getFrom_info() != null && !TextUtils.isEmpty(holder.message.getFrom_info().getImage_url())) {
                ImageLoader.loadImage(holder.message.getFrom_info().getImage_url(), holder.imageView, R.drawable.system_pic);
            }
        } else if (holder.message.getType() == 9) {
            // Type 9 swaps the icon for the image block, loads img_url with a 1000 ms crossfade,
            // and forwards taps on the image block to the listener.
            holder.showImgView.setVisibility(View.VISIBLE);
            holder.joinRoomView.setVisibility(View.GONE);
            holder.iconView.setVisibility(View.GONE);
            holder.imageView.setImageResource(R.drawable.system_pic);
            Glide.with(context).load(holder.message.img_url).transition(DrawableTransitionOptions.withCrossFade(1000)).into(holder.msgImage);
            holder.showImgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // position is the value captured when this row was bound, not looked up
                        // again at click time.
                        listener.onItemClick(v, holder.message, position);
                    }
                }
            });
        } else if (holder.message.getType() == 2) {
            holder.titleText.setText("系统提醒");
            holder.showImgView.setVisibility(View.GONE);
            holder.iconView.setVisibility(View.VISIBLE);
            holder.joinRoomView.setVisibility(View.GONE);
            // Types 2, 10 and 11 build their content the same way, from the title and the ring
            // name, and only when both are non-empty.
            if (!TextUtils.isEmpty(holder.message.getTitle()) && !TextUtils.isEmpty(holder.message.getRing_name())) {
                holder.contentText.setText(ToolUtils.formatText(holder.message.getTitle(), holder.message.getRing_name()));
            }
            holder.imageView.setImageResource(R.drawable.system_pic);
        } else if (holder.message.getType() == 11 || holder.message.getType() == 10) {
            holder.titleText.setText("系统提醒");
            holder.showImgView.setVisibility(View.GONE);
            holder.iconView.setVisibility(View.VISIBLE);
            holder.joinRoomView.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(holder.message.getTitle()) && !TextUtils.isEmpty(holder.message.getRing_name())) {
                holder.contentText.setText(ToolUtils.formatText(holder.message.getTitle(), holder.message.getRing_name()));
            }
            holder.imageView.setImageResource(R.drawable.system_pic);
        } else if (holder.message.getType() == 12) {
            holder.titleText.setText("系统提醒");
            holder.showImgView.setVisibility(View.GONE);
            holder.iconView.setVisibility(View.VISIBLE);
            holder.joinRoomView.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(holder.message.getTitle()) && !TextUtils.isEmpty(holder.message.video_name)) {
                holder.contentText.setText(ToolUtils.formatText(holder.message.getTitle(), holder.message.video_name));
            }
            holder.imageView.setImageResource(R.drawable.system_pic);
            // The handler is attached only when video_status is 1 at bind time, and onClick checks
            // the status again so navigation stops if it has since changed; "消息中心-点赞" is passed as
            // the source label.
            if (holder.message.video_status == 1) {
                holder.systemRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (holder.message.video_status == 1) {
                            PageNavigator.openVideoDetailById((Activity) context, holder.message.video_id, 0, "消息中心-点赞");
                        }
                    }
                });
            }
        } else if (holder.message.getType() == 13) {
            // Type 13 rows hide every block except rootView itself.
            holder.systemRoot.setVisibility(View.GONE);
            holder.timeText.setVisibility(View.GONE);
            holder.showImgView.setVisibility(View.GONE);
            holder.iconView.setVisibility(View.GONE);
            holder.joinRoomView.setVisibility(View.GONE);
        }else if(holder.message.getType() == 1000){
            holder.titleText.setText("去电接收提醒");
            holder.showImgView.setVisibility(View.GONE);
            holder.iconView.setVisibility(View.VISIBLE);
            holder.joinRoomView.setVisibility(View.GONE);
            holder.imageView.setImageResource(R.drawable.system_pic);
            // Stays empty if decoding throws; if decoding succeeds but substring throws, it keeps
            // the whole decoded value.
            String phone = "";
            try {
                phone = AccountCodec.decodePhone(holder.message.getFrom_info().phone);
                // Keeps the characters from index 7 on; for an 11-character decoded number this
                // leaves the last four.
                phone = phone.substring(7);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Without LinkMovementMethod the ClickableSpans set below would not receive taps.
            holder.contentText.setMovementMethod(LinkMovementMethod.getInstance());
            SpannableStringBuilder builder = new SpannableStringBuilder();
            // The nickname is wrapped in brackets and the whole resulting string becomes one span
            // that opens the sender's space page by user id.
            String userName = "["+holder.message.getFrom_info().getNickname()+"]";
            SpannableString nameBuilder = new SpannableString(ToolUtils.formatText(userName,holder.message.getFrom_info().getNickname()));
            nameBuilder.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    // Only the underline is turned off; the rest of the draw state is left as the
                    // TextView set it.
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                    PageNavigator.openSpacePage(context, holder.message.getFrom_info().getUser_id(), false);
                }
            }, 0, nameBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(nameBuilder);
            // Chosen at bind time; the prompt text and its click target differ depending on
            // whether the out-call permissions are still missing.
            if (OutCallPermissions.isMissingOutCallPermissions((Activity) context)) {
                String temText = "(尾号" + phone + "）刚刚给你打了一个有去电视频的电话，想知道视频内容？马上开启视频铃声权限，收到TA的来电时就能看到哦！马上去开启 >";
                SpannableString userSource = new SpannableString(ToolUtils.formatText(temText, "马上去开启 >"));
                userSource.setSpan(new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setUnderlineText(false);
                    }

                    @Override
                    public void onClick(View widget) {
                        //跳转到权限页
                        EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.CALL_VIDEO_PERMISSION_FROM_MESSAGE_CLICK));
                        // The click is reported first, then permissions are requested; onGranted
                        // posts notifyDataSetChanged onto contentText's queue so the list rebinds
                        // and this row takes the other branch.
                        OutCallPermissions.requestOutCallPermissions((Activity) context, new OutCallPermissions.PermissionCallback() {
                            @Override
                            public void onGranted() {
                                holder.contentText.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        notifyDataSetChanged();
                                    }
                                });
                            }
                        });
                    }
                }, userSource.length() - 8, userSource.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(userSource);
                holder.contentText.setText(builder);
            } else {
                String waitTime = "(尾号" + phone + ") 刚刚给你打了一个有去电视频的电话，去看看 >";
                SpannableString userSource = new SpannableString(ToolUtils.formatText(waitTime, "去看看 >"));
                userSource.setSpan(new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setUnderlineText(false);
                    }

                    @Override
                    public void onClick(View widget) {
                        try {
                            // The lookup key is the lowercase MD5 hex of the decoded phone; a
                            // missing relation does nothing, and any exception on the way shows a
                            // toast instead of navigating.
                            String md5 = SignUtils.md5Hex(AccountCodec.decodePhone(holder.message.getFrom_info().phone)).toLowerCase();
                            OutCallRelationCacheBean bean = OutCallDbManager.getInstance().getRelationByTelNum(md5);
                            if (bean != null) {
                                OutCallHistoryBean historyBean = OutCallRelationCacheBean.outCallRelation2History(bean);
                                VideoShow videoShow = OutCallHistoryBean.outCallHistory2VideoShow(historyBean);
                                // The cached relation is converted to a history record and then to
                                // a VideoShow, and both are passed to the preview page.
                                PageNavigator.openVideoPreviewForCallBack((Activity) context, videoShow, historyBean, "系统消息");
                            }
                        } catch (Exception e) {
                            ToastUtil.showToast(context, "消息存在错误,不能跳转");
                        }
                    }
                }, userSource.length() - 5, userSource.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(userSource);
                holder.contentText.setText(builder);
            }
        } else {
            // Any other type shows the generic string resource with the system icon.
            holder.titleText.setText("系统提醒");
            holder.showImgView.setVisibility(View.GONE);
            holder.iconView.setVisibility(View.VISIBLE);
            holder.joinRoomView.setVisibility(View.GONE);
            holder.imageView.setImageResource(R.drawable.system_pic);
            holder.contentText.setText(KGRingApplication.getContext().getResources().getString(R.string.msg_system_no_type));
        }

        // The time is set only when created_at is non-empty; otherwise the holder keeps its
        // previous time text.
        if (!TextUtils.isEmpty(holder.message.getCreated_at())) {
            holder.timeText.setText("" + holder.message.getCreated_at());
        }

        // Every row, whatever its type, forwards root taps to the listener with the bind-time
        // position.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, holder.message, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // One row per entry in the list.
        return messages.size();
    }

    @Override
    public void onViewRecycled(MessageViewHolder holder) {
        super.onViewRecycled(holder);
        // Only logs; no per-holder state is released here.
        Logger.logDebugTagged(TAG, "into onViewRecycled");
    }

    // "more" entries use view type 2, all others view type 1
    @Override
    public int getItemViewType(int position) {
        // Entries with more_type 1 get view type 2 and all others view type 1, so only these two
        // values ever reach onCreateViewHolder.
        return messages.get(position).getMore_type() == 1 ? 2 : 1;
    }

    /**
     * Replaces any earlier listener; null is accepted because every use checks for it.
     */
    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * Caches the row's child views and the message currently bound to it.
     */
    public class MessageViewHolder extends RecyclerView.ViewHolder {

        public View rootView;
        public ImageView imageView;
        public ImageView msgImage;
        public TextView contentText;
        public TextView timeText;
        public View joinRoomView;
        public TextView titleText;
        public View showImgView;
        public View iconView;
        public TextView toColorText;
        RelativeLayout systemRoot;
        public MessageRespone.MessageInfoBean message;
        public int position;

        /**
         * The second argument is the view type from onCreateViewHolder, stored in the position
         * field.
         */
        public MessageViewHolder(View view, int position) {
            super(view);
            rootView = view;
            this.position = position;
            // view types 1 and 2 both bind their child views
            if (position == 1 || position == 2) {
                // Since getItemViewType yields only 1 or 2, these lookups run for every holder and
                // the fields used in onBindViewHolder are filled.
                imageView = (ImageView) view.findViewById(R.id.system_meanage_login_imag);
                contentText = (TextView) view.findViewById(R.id.content);
                timeText = (TextView) view.findViewById(R.id.time);
                joinRoomView = view.findViewById(R.id.rl_join_room);//进入房间
                titleText = (TextView) view.findViewById(R.id.title);
                showImgView = view.findViewById(R.id.rl_show_img);//图片
                iconView = view.findViewById(R.id.rl_iv_icon);
                toColorText = (TextView) view.findViewById(R.id.system_to_color);
                msgImage = (ImageView) view.findViewById(R.id.system_msg_img);//系统图片
                systemRoot = (RelativeLayout) view.findViewById(R.id.system_rl);
            }
        }
    }
}
