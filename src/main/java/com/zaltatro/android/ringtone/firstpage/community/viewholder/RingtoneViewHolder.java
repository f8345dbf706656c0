/*
 * Binds a community ringtone to a list row and handles its buttons: author avatar, follow, like,
 * comment, set-as-ringtone and share. Binding fills the follow state, the like counter, the texts
 * and the images. One debounced click listener dispatches by view id. Follow and unfollow go
 * through UserRequests with an HttpError tag, code 12 or 13, which the shared requestCallback
 * reads to pick its branch. Likes change the local ringtone at once and are undone when the server
 * refuses or the request fails. The bound ringtone, the listener, the host, pageType and tabIndex
 * are fields inherited from PlayerViewHolder.
 */
package com.zaltatro.android.ringtone.firstpage.community.viewholder;

import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbetec.ktv.utils.DateFormatter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.buyRingtone.PayChecker;
import com.zaltatro.android.ringtone.dialog.RingtoneSetDialog;
import com.zaltatro.android.ringtone.firstpage.community.RingtoneDetailFragment;
import com.zaltatro.android.ringtone.http.api.RingApi;
import com.zaltatro.android.ringtone.http.api.UserRequests;
import com.zaltatro.android.ringtone.http.framework.HttpError;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.model.RingBackMusicRespone;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.ringcommon.helper.ImageLoader;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.ringcommon.helper.ToastUtil;
import com.zaltatro.android.ringtone.util.AppUtil;
import com.zaltatro.android.ringtone.util.ErrorHandler;
import com.zaltatro.android.ringtone.util.LikeSuccessNotifier;
import com.zaltatro.android.ringtone.util.NetworkUtils;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.util.ShareManager;
import com.zaltatro.android.ringtone.util.ToolUtils;
import com.zaltatro.android.util.PathStack;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;

import java.util.Date;

/**
 * Adds social actions on top of the inherited player behaviour. Subclasses change presentation by
 * hiding views after calling bindRingtone.
 */
public class RingtoneViewHolder extends PlayerViewHolder {
    /**
     * The view fields are looked up once in the constructor and stay public, so subclasses can
     * hide them, as OwnRingtoneViewHolder does with noticeLayout.
     */
    public ImageView userIcon;
    public ImageView photo;
    public TextView likeView;
    public TextView messageView;
    public TextView setRingView;
    public TextView shareView;
    public TextView noticeView;
    public TextView titleView;
    public TextView timeView;
    public TextView userNameView;
    public TextView describeView;

    /**
     * This is the tappable follow button container; noticeView and noticeIcon inside it are
     * redrawn by updateNoticeButton.
     */
    public RelativeLayout noticeLayout;
    public ImageView noticeIcon;
    /**
     * It is used only for follow and unfollow; likes go through the RingApi singleton instead.
     */
    private UserRequests api;
    /**
     * This holds the time in milliseconds of the last click accepted by clickListener, and it is
     * shared by every button in this row.
     */
    private long lastClickTime;
    /**
     * It is optional. When set, like clicks also notify it, and comment clicks go to it instead of
     * opening the detail page.
     */
    private ActionListener actionListener;
    /**
     * It is optional. The set-ring click creates one on demand and hands it to the share dialog.
     */
    private Handler handler;

    /**
     * The layout must contain every id looked up here except ringtone_share and ringtone_photo,
     * since only shareView and photo are null-checked before listeners are attached.
     */
    public RingtoneViewHolder(View rootView, final UserRequests api, PlayStateListener listener) {
        super(rootView, listener);
        userIcon = (ImageView) rootView.findViewById(R.id.ringtone_user_icon);
        photo = (ImageView) rootView.findViewById(R.id.ringtone_photo);
        likeView = (TextView) rootView.findViewById(R.id.ringtone_like);
        messageView = (TextView) rootView.findViewById(R.id.ringtone_message);
        setRingView = (TextView) rootView.findViewById(R.id.ringtone_set_ring);
        shareView = (TextView) rootView.findViewById(R.id.ringtone_share);
        noticeView = (TextView) rootView.findViewById(R.id.ringtone_notice);
        userNameView = (TextView) rootView.findViewById(R.id.ringtone_user_name);
        timeView = (TextView) rootView.findViewById(R.id.ringtone_time);
        titleView = (TextView) rootView.findViewById(R.id.ringtone_title);
        describeView = (TextView) rootView.findViewById(R.id.ringtone_describe);

        noticeLayout = (RelativeLayout) rootView.findViewById(R.id.notice_rl);
        noticeIcon = (ImageView) rootView.findViewById(R.id.community_notice);
        // The avatar, follow, like, comment, set-ring and share views share clickListener, which
        // tells them apart by id and applies one debounce.
        userIcon.setOnClickListener(clickListener);

        noticeLayout.setOnClickListener(clickListener);
        likeView.setOnClickListener(clickListener);
        messageView.setOnClickListener(clickListener);
        setRingView.setOnClickListener(clickListener);
        if (shareView != null)
            shareView.setOnClickListener(clickListener);
        if (photo != null)
            photo.setOnClickListener(new PlayClickListener());
        this.api = api;
    }

    @Override
    public void bindRingtone(Ringtone ringtone) {
        // The order is parent binding, then follow state, then like counter, then the text and
        // image fields.
        super.bindRingtone(ringtone);
        updateNoticeButton(ringtone.is_noticed);
        updateLikeView(ringtone);
        // Despite its name, startPlayback only fills texts and images; nothing here starts audio.
        startPlayback();
    }

    private void startPlayback() {
        // String.valueOf shows a null nickname or title as the text "null" instead of throwing.
        userNameView.setText(String.valueOf(ringtone.getDiy_user_nickname()));
        titleView.setText(String.valueOf(ringtone.getName()));
        messageView.setText(AppUtil.formatCount(ringtone.comment));
        setRingView.setText(AppUtil.formatCount(ringtone.settingtimes));
        // created_at is in seconds and Date wants milliseconds, so a value of 90 becomes 90000.
        // The long literal keeps the product in long arithmetic.
        timeView.setText(DateFormatter.formatSmartTime(new Date(ringtone.created_at * 1000L)));
        // An empty or null description collapses describeView with GONE, so it takes no space in
        // the row.
        if (!TextUtils.isEmpty(ringtone.remarks)) {
            describeView.setText(ringtone.remarks);
            describeView.setVisibility(View.VISIBLE);
        } else {
            describeView.setVisibility(View.GONE);
        }

        // Without an avatar URL a local drawable is shown. Otherwise the URL is loaded with
        // R.drawable.user_unregister passed alongside it.
        if (TextUtils.isEmpty(ringtone.getDiy_user_headurl())) {
            ImageLoader.loadRoundedImage(R.drawable.other_picture, userIcon);
        } else {
            ImageLoader.loadRoundedImage(ringtone.getDiy_user_headurl(), userIcon, R.drawable.user_unregister);
        }
        if (photo != null) {
            // When the cover URL is empty, the photo falls back to the author avatar URL.
            String url = ringtone.coverurl;
            url = TextUtils.isEmpty(url) ? ringtone.getDiy_user_headurl() : url;
            ((RequestBuilder) Glide.with(KGRingApplication.getContext())
                    .load(url).placeholder(R.drawable.defalut_picture)).into(photo);
        }
    }

    /**
     * This is optional. If it is never called, the first set-ring click creates a Handler on the
     * thread that delivers the click.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * It may be left unset; the click handler null-checks actionListener before each use.
     */
    public void setListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * These are callbacks the host can supply to take over comment clicks and to hear about like
     * clicks.
     */
    public interface ActionListener {
        void onCommentClick();

        void onLikeClick();
    }

    /**
     * This callback serves both follow and unfollow. The HttpError handed to the request comes
     * back as error, and its code (12 for follow, 13 for unfollow) selects the branch.
     */
    private HttpRequestHelper.ResponseListener<String> requestCallback = new HttpRequestHelper.ResponseListener<String>() {
        @Override
        public void onSuccess(String string, HttpError error) {
            // This pairs with the listener.onStart() call made in clickListener before the request
            // was sent.
            if (listener != null) {
                listener.onStop();
            }
            // The server message is toasted whatever the result. A result code other than "000000"
            // returns before any local change. A null parse result or a parse exception falls
            // through, so the follow state is still updated.
            try {
                RingBackMusicRespone respone = (RingBackMusicRespone) HttpRequestHelper.fromJsonType(string,
                        new TypeToken<RingBackMusicRespone<Object>>() {
                        }.getType());
                if (respone != null) {
                    ToastUtil.showToast(KGRingApplication.getMyApplication().getApplication(), respone.getResMsg());
                    if (!respone.getResCode().equals("000000")) {
                        return;
                    }
                }
            } catch (IllegalStateException | JsonSyntaxException e) {
                e.printStackTrace();
            }

            // Here error is the tag passed with the request, not a failure report.
            switch (error.code) {
                //关注
                case 12:
                    // The follow flag is set locally and the button redrawn without fetching the
                    // ringtone again.
                    ringtone.is_noticed = 1;
                    updateNoticeButton(ringtone.is_noticed);
                    EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(),
                            TrackEvent.RINGTONE_FOLLOW_CLICK).setSongHash(ringtone.kg_hash)
                            .setMixId(ringtone.mixId).setSongName(ringtone.getName()).setEventSource(Ringtone.getRingSource(ringtone))
                            .setFromSource(PathStack.getInstance().getPath()).setFileSize("关注成功"));

                    // Follow-success statistics are sent only for pageType 0 with tabIndex 1 or 2,
                    // and for pageType 1; for example, pageType 0 with tabIndex 0 sends none.
                    switch (pageType) {
                        case 0:
                            switch (tabIndex) {
                                case 1:
                                    StatisticsUtil.onEventWithValue(KGRingApplication.getContext(), "V420_community_follow_success", "热门");
                                    break;
                                case 2:
                                    StatisticsUtil.onEventWithValue(KGRingApplication.getContext(), "V420_community_follow_success", "最新");
                                    break;
                            }
                            break;
                        case 1:
                            StatisticsUtil.onEventWithValue(KGRingApplication.getContext(), "V420_community_follow_success", "铃声详情");
                            break;
                    }
                    break;
                //取消关注
                case 13:
                    // Unfollowing clears the flag and sends only the tracking event, with no
                    // StatisticsUtil event.
                    ringtone.is_noticed = 0;
                    updateNoticeButton(ringtone.is_noticed);
                    EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(),
                            TrackEvent.RINGTONE_FOLLOW_CLICK).setSongHash(ringtone.kg_hash)
                            .setMixId(ringtone.mixId).setSongName(ringtone.getName()).setEventSource(Ringtone.getRingSource(ringtone))
                            .setFromSource(PathStack.getInstance().getPath()).setFileSize("取消关注"));
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onError(int what, String msg, HttpError error) {
            // Only tagged follow and unfollow requests stop the listener and pass what to
            // ErrorHandler. The local follow state is left unchanged because it was never altered
            // before the request.
            switch (error.code) {
                case 12:
                case 13:
                    if (listener != null) {
                        listener.onStop();
                    }
                    ErrorHandler.handleError(what);
                    break;
            }
        }
    };


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Clicks less than 300 ms after the last accepted one are dropped. With clicks at 0,
            // 200 and 400 ms, 200 is dropped and 400 is accepted, because the time is stored only
            // on accepted clicks.
            if (System.currentTimeMillis() - lastClickTime < 300) {
                return;
            }
            lastClickTime = System.currentTimeMillis();
            switch (v.getId()) {
                case R.id.ringtone_user_icon:
                    // The author page always opens, but the author-visit event is reported only
                    // when the host is a RingtoneDetailFragment.
                    PageNavigator.openSpacePage(v.getContext(), ringtone.getDiy_user_id(), false);
                    if (host != null && host instanceof RingtoneDetailFragment) {
                        EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(),
                                TrackEvent.AUDIO_DETAIL_VISIT_AUTHOR_CLICK).setSongHash(ringtone.kg_hash).setMixId(ringtone.mixId).
                                setSongName(ringtone.getName()).setIntVar1(ringtone.getDiy_user_id()).setFromSource(PathStack.getInstance().getPath())
                                .setEventSource(Ringtone.getRingSource(ringtone)).setStyle("音频"));
                    }
                    break;
                case R.id.notice_rl:
                    // The click statistics use the same pageType and tabIndex mapping as the
                    // follow-success statistics in requestCallback.
                    switch (pageType) {
                        case 0:
                            switch (tabIndex) {
                                case 1:
                                    StatisticsUtil.onEventWithValue(KGRingApplication.getContext(), "V420_community_follow_click", "热门");
                                    break;
                                case 2:
                                    StatisticsUtil.onEventWithValue(KGRingApplication.getContext(), "V420_community_follow_click", "最新");
                                    break;
                            }
                            break;
                        case 1:
                            StatisticsUtil.onEventWithValue(KGRingApplication.getContext(), "V420_community_follow_click", "铃声详情");
                            break;
                    }
                    // Guests are sent to the check page, and no request or listener.onStart()
                    // happens.
                    if (KGRingApplication.getMyApplication().isGuest()) {
                        PageNavigator.openCheckPage(itemView.getContext(), 0, false, false);
                    } else {
                        if (listener != null) {
                            listener.onStart();
                        }
                        // The current flag picks the call. Followed means unfollow tagged 13,
                        // otherwise follow tagged 12, and requestCallback relies on these codes.
                        if (ringtone.is_noticed == 1) {
                            api.cancelFollowUser(ringtone.getDiy_user_id(), requestCallback, new HttpError(13));
                        } else {
                            HttpError httpError = new HttpError(12);
                            api.followUser(ringtone.getDiy_user_id(), requestCallback, httpError);
                        }
                    }
                    break;
                case R.id.ringtone_set_ring:
                    reportPlay("V420_community_setring_click");
                    // The handler is created on demand so that setHandler stays optional.
                    if (handler == null)
                        handler = new Handler();
                    // The isSongBuy flag is not read; whenever the pay check calls back, the set
                    // dialog is shown.
                    PayChecker.checkAndPay(ringtone, v.getContext(), new PayChecker.PayCallback() {
                        @Override
                        public void onResult(boolean isSongBuy) {
                            ShareManager.getInstance(v.getContext(), ringtone).showShareDialog(handler, new RingtoneSetDialog.OnSetSuccessListener() {
                                @Override
                                public void onSetSuccess(View v, Object obj) {
                                    // Success events map tabIndex 0, 1 and 2 to the follow, hot
                                    // and new tabs. The generic success event below is sent for
                                    // every tab.
                                    switch (tabIndex) {
                                        case 0:
                                            reportPlay("V420_community_followtab_setring_success");
                                            break;
                                        case 1:
                                            reportPlay("V420_community_hottab_setring_success");
                                            break;
                                        case 2:
                                            reportPlay("V420_community_newtab_setring_success");
                                            break;
                                    }
                                    reportPlay("V420_community_setring_success");
                                }
                            });
                        }
                    });
                    break;

                case R.id.ringtone_like:
                    // Both like-click statistics are sent before the guest and network checks, so
                    // they are counted even when no like is sent.
                    reportPlay("V420_community_good_click");
                    StatisticsUtil.onEventWithValue(KGRingApplication.getContext(), "V445_detail_page_like_click", Ringtone.getRingSourceTv(ringtone));
                    if (KGRingApplication.getMyApplication().isGuest()) {
                        PageNavigator.openCheckPage(itemView.getContext(), 0, false, false);
                    } else if (!NetworkUtils.isNetworkAvailable(v.getContext())) {
                        ToastUtil.showToast(v.getContext(), v.getResources().getString(R.string.no_net));
                    } else {
                        // actionListener hears about the like right after the local toggle, before
                        // the server answers.
                        toggleLike(ringtone);
                        if (actionListener != null)
                            actionListener.onLikeClick();
                    }
                    break;
                case R.id.ringtone_message:

                    reportPlay("V420_community_comment_click");
                    if (actionListener != null) {
                        actionListener.onCommentClick();
                    } else {
                        // tabIndex 0, 1 and 2 become fromType 1, 2 and 3; for example, tabIndex 2
                        // gives 3. Any other index keeps 0.
                        int fromType = 0;
                        switch (tabIndex) {
                            case 0:
                                fromType = 1;
                                break;
                            case 1:
                                fromType = 2;
                                break;
                            case 2:
                                fromType = 3;
                                break;
                        }
                        PageNavigator.openRingtoneDetailWithTag(v.getContext(), ringtone, 0, true, fromType);
                    }
                    break;
                case R.id.ringtone_share:
                    StatisticsUtil.onEventWithValue(KGRingApplication.getContext(), "V370_share_click", "动态分享");
                    // The share call goes through ShareManager after disableStat() on the same
                    // instance.
                    ShareManager.getInstance(v.getContext(), ringtone).disableStat().share();
                    break;
            }
        }
    };

    /**
     * The like state changes optimistically: is_thumb and thumb flip at once, for example 41
     * becomes 42 on like. A server state other than 1, or onError, flips them back. A null parse
     * result keeps the local change. It is called only with this.ringtone, so the parameter and
     * the field are the same object.
     */
    private void toggleLike(final Ringtone ringtone) {
        if (ringtone.getIs_thumb() == 0) {
            this.ringtone.setIs_thumb(1);
            this.ringtone.setThumb(this.ringtone.getThumb() + 1);
            updateLikeView(this.ringtone);
            // requestFollow is the call that sends the like here, and the unlike branch uses
            // requestSendRing.
            RingApi.getInstance().requestFollow(ringtone.getId(), ringtone.getDiy_user_id(), new HttpRequestHelper.ResponseListener<String>() {
                @Override
                public void onSuccess(String string, HttpError error) {
                    RingBackMusicRespone respone = (RingBackMusicRespone) HttpRequestHelper.fromJsonType(string, new TypeToken<RingBackMusicRespone<Object>>() {
                    }.getType());
                    if (respone != null) {
                        if (respone.getState() == 1) {
                            switch (tabIndex) {
                                case 0:
                                    reportPlay("V420_community_followtab_good_success");
                                    break;
                                case 1:
                                    reportPlay("V420_community_hottab_good_success");
                                    break;
                                case 2:
                                    reportPlay("V420_community_newtab_good_success");
                                    break;
                            }
                            reportPlay("V420_community_good_success");
                            EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.RINGTONE_LIKE_CLICK).
                                    setSongHash(RingtoneViewHolder.this.ringtone.kg_hash).setMixId(RingtoneViewHolder.this.ringtone.mixId).setSongName(RingtoneViewHolder.this.ringtone.getName())
                                    .setFromSource(PathStack.getInstance().getPath())
                                    .setFileSize("点赞成功").setEventSource(Ringtone.getRingSource(RingtoneViewHolder.this.ringtone))
                                    .setIntVar1(RingtoneViewHolder.this.ringtone.getRingId()).setStringVar1(RingtoneViewHolder.this.ringtone.getDiy_user_id() + ":").setStyle("音频"));
                            // Success is reported to the tracking events first, then to
                            // LikeSuccessNotifier.
                            LikeSuccessNotifier.notifyLikeSuccess();
                        } else {
                            // On refusal the like is undone, so 42 returns to 41, and the server
                            // message is toasted.
                            RingtoneViewHolder.this.ringtone.setIs_thumb(0);
                            RingtoneViewHolder.this.ringtone.setThumb(RingtoneViewHolder.this.ringtone.getThumb() - 1);
                            updateLikeView(RingtoneViewHolder.this.ringtone);
                            ToolUtils.showToast(KGRingApplication.getContext(), respone.getMessage());
                        }
                    }
                }

                @Override
                public void onError(int what, String msg, HttpError error) {
                    ErrorHandler.handleError(what);
                    RingtoneViewHolder.this.ringtone.setIs_thumb(0);
                    RingtoneViewHolder.this.ringtone.setThumb(RingtoneViewHolder.this.ringtone.getThumb() - 1);
                    updateLikeView(RingtoneViewHolder.this.ringtone);
                }
            }, new HttpError());
        } else {
            // Unliking mirrors the like path: the count drops at once, for example 42 to 41, and
            // is restored on refusal or error.
            this.ringtone.setIs_thumb(0);
            this.ringtone.setThumb(this.ringtone.getThumb() - 1);
            updateLikeView(this.ringtone);
            RingApi.getInstance().requestSendRing(ringtone.getId(), ringtone.getDiy_user_id(), new HttpRequestHelper.ResponseListener<String>() {
                @Override
                public void onSuccess(String string, HttpError error) {
                    RingBackMusicRespone respone = (RingBackMusicRespone) HttpRequestHelper.fromJsonType(string, new TypeToken<RingBackMusicRespone<Object>>() {
                    }.getType());
                    if (respone != null) {
                        if (respone.getState() == 1) {
                            EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.RINGTONE_LIKE_CLICK).setSongHash(RingtoneViewHolder.this.ringtone.kg_hash).setMixId(RingtoneViewHolder.this.ringtone.mixId).setSongName(RingtoneViewHolder.this.ringtone.getName())
                                    .setFromSource(PathStack.getInstance().getPath())
                                    .setFileSize("取消点赞").setEventSource(Ringtone.getRingSource(RingtoneViewHolder.this.ringtone))
                                    .setIntVar1(RingtoneViewHolder.this.ringtone.getRingId()).setStringVar1(RingtoneViewHolder.this.ringtone.getDiy_user_id() + ":").setStyle("音频"));
                        } else {
                            RingtoneViewHolder.this.ringtone.setIs_thumb(1);
                            RingtoneViewHolder.this.ringtone.setThumb(RingtoneViewHolder.this.ringtone.getThumb() + 1);
                            updateLikeView(RingtoneViewHolder.this.ringtone);
                            ToolUtils.showToast(KGRingApplication.getContext(), respone.getMessage());
                        }
                    }
                }

                @Override
                public void onError(int what, String msg, HttpError error) {
                    ErrorHandler.handleError(what);
                    // A failed unlike puts the like back and adds one to the count, so 41 returns
                    // to 42.
                    RingtoneViewHolder.this.ringtone.setIs_thumb(1);
                    RingtoneViewHolder.this.ringtone.setThumb(RingtoneViewHolder.this.ringtone.getThumb() + 1);
                    updateLikeView(RingtoneViewHolder.this.ringtone);
                }
            }, new HttpError());
        }
    }

    /**
     * The button has three looks. Followed and a fan shows "互关" with the mutual icon. Followed
     * only shows "已关注", selected, with no icon. Not followed shows "关注" with the add icon on the
     * green background. Only the followed-only case selects noticeView.
     */
    private void updateNoticeButton(int noticed) {
        if (noticed == 1) {
            if (ringtone.is_fans == 1) {
                if (noticeLayout != null) {
                    noticeLayout.setBackgroundResource(R.drawable.shape_notice_all_bg);
                }
                noticeView.setSelected(false);
                noticeView.setText("互关");
                noticeView.setTextColor(KGRingApplication.getMyApplication().getApplication().getResources().getColor(R.color.white));
                if (noticeIcon != null) {
                    noticeIcon.setImageResource(R.drawable.button_attention_each);
                    noticeIcon.setVisibility(View.VISIBLE);
                }
            } else {
                noticeView.setText("已关注");
                noticeView.setSelected(true);
                noticeView.setTextColor(Color.WHITE);
                if (noticeIcon != null) {
                    // Resource id 0 clears the image before the icon is hidden.
                    noticeIcon.setImageResource(0);
                    noticeIcon.setVisibility(View.GONE);
                }

                if (noticeLayout != null) {
                    noticeLayout.setBackgroundResource(R.drawable.shape_notice_all_bg);
                }
            }
        } else {
            noticeView.setSelected(false);
            noticeView.setText("关注");
            noticeView.setTextColor(KGRingApplication.getMyApplication().getApplication().getResources().getColor(R.color.white));

            if (noticeIcon != null) {
                noticeIcon.setImageResource(R.drawable.button_attention_add);
                noticeIcon.setVisibility(View.VISIBLE);
            }

            if (noticeLayout != null) {
                noticeLayout.setBackgroundResource(R.drawable.shape_green_all_bg);
            }
        }
    }

    /**
     * The text and selected state always follow the thumb fields, so every local like change must
     * end with this call.
     */
    private void updateLikeView(Ringtone ringtone) {
        likeView.setText(AppUtil.formatCount(ringtone.getThumb()));
        likeView.setSelected(ringtone.getIs_thumb() == 1);
    }

    /**
     * Only the set-ring counter is refreshed, from the ringtone passed in, which need not be the
     * bound instance.
     */
    public void updateSetRingCount(Ringtone ringtone) {
        setRingView.setText(AppUtil.formatCount(ringtone.settingtimes));
    }
}
