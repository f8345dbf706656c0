/*
 * Builds the share dialogs and sends ringtone, web page, music or image shares through the
 * ShareSDK platforms for QQ, WeChat, WeChat Moments, QZone and Sina Weibo, or copies a link to the
 * clipboard. Each dialog method first initialises MobSDK, then inflates a grid of platform icons
 * and maps each tapped position to one of the shareTo methods. Those methods return straight away
 * with a toast when there is no network; otherwise they fill a Platform.ShareParams and attach a
 * new ShareListener. ShareListener records statistics, posts result codes to the shared
 * ShareHandler to show toasts, and forwards results to the optional ShareCallback. The singleton's
 * fields carry ringtone data and the callback from a dialog call to its later click and result
 * handlers.
 */
package com.zaltatro.android.ringtone.util;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.zaltatro.android.ringtone.PrefKeys;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.ActionConstants;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.model.VideoShow;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.util.PathStack;
import com.zaltatro.android.util.StringUtils;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;
import com.zaltatro.android.ringtone.dialog.MenuDialog;
import com.zaltatro.android.ringtone.dialog.VideoShareDialog;
import com.mob.MobSDK;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Singleton whose fields are shared by every dialog it opens. A new call overwrites the ringtone
 * fields and the callback left by earlier calls.
 */
public class ShareHelper {
    private static final String TAG = ShareHelper.class.getSimpleName();
    /**
     * Created lazily by getInstance; the constructor is private.
     */
    private static ShareHelper instance = null;
    /**
     * Five-entry label list used with shareIconIds. Index i here must match index i there and the
     * switch case numbers in the item listeners, where 4 is copy link.
     */
    private int[] shareTextIds = new int[]{R.string.share_qq, R.string.share_weixin, R.string.share_friends, R.string.share_qzone, R.string.copy_url};
    private int[] shareIconIds = new int[]{R.drawable.share_qq_btn, R.drawable.share_wechat_btn, R.drawable.share_wechat_friends_btn, R.drawable.share_qq_space_btn, R.drawable.copy_url};
    /**
     * Four-entry lists chosen when an image path is supplied. With only four cells, position 4
     * (copy link) can never be tapped.
     */
    private int[] shortTextIds = new int[]{R.string.share_qq, R.string.share_weixin, R.string.share_friends, R.string.share_qzone};
    private int[] shortIconIds = new int[]{R.drawable.share_qq_btn, R.drawable.share_wechat_btn, R.drawable.share_sina_btn, R.drawable.share_qq_space_btn};
    /**
     * The next four fields are filled by showRingtoneShareDialog and read by its item listener
     * when an item is tapped, so they hold the values of the most recent call.
     */
    private String shareUrl;
    private String headUrl;
    private String songUrl;
    private String singerName;
    /**
     * Created once, from the context of the first dialog call that needs it, and then reused by
     * every ShareListener for result toasts.
     */
    private ShareHandler messageHandler = null;
    public static final String GAUSS_IMAGE_PATH = StoragePaths.shareImageDir + "gauss_image.tmp";
    /**
     * Local image file read by shareToSinaWeibo and shareToQZone. When the file exists it is used
     * in place of the network image URL.
     */
    public static final String SHARE_IMAGE_PATH = StoragePaths.shareImageDir + "share_image.tmp";
    /**
     * Set only by showShareDialogWithCallback and never cleared, so later shares from any dialog
     * also report to it.
     */
    ShareCallback callback;

    /**
     * Turns result codes posted by ShareListener into toasts. It is bound to the looper of the
     * thread that created it, so the toasts run there.
     */
    private static class ShareHandler extends Handler {
        /**
         * A weak reference, so the handler does not keep the first caller's context alive.
         */
        private WeakReference<Context> contextRef;

        public ShareHandler(Context context) {
            contextRef = new WeakReference<Context>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the context has been collected, the message is dropped and no toast is shown.
            Context context = contextRef.get();
            if (context != null) {
                // 101 means the WeChat client is missing, 102 a share error, 103 success and 104
                // cancel. These match the codes sent from ShareListener.
                switch (msg.what) {
                    case 101:
                        Toast.makeText(context, R.string.weixin_client_not_exist, Toast.LENGTH_SHORT).show();
                        break;
                    case 102:
                        Toast.makeText(context, R.string.share_error, Toast.LENGTH_SHORT).show();
                        break;
                    case 103:
                        Toast.makeText(context, R.string.share_success, Toast.LENGTH_SHORT).show();
                        break;
                    case 104:
                        Toast.makeText(context, R.string.share_cancel, Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }
    }

    private ShareHelper() {

    }

    /**
     * Lazily creates the one instance on its first call and returns that same instance after that.
     */
    public static ShareHelper getInstance() {
        if (instance == null) {
            instance = new ShareHelper();
        }
        return instance;
    }

    /**
     * Opens the five-item share dialog for a ringtone. It first derives shareUrl, headUrl,
     * singerName and songUrl from the ringtone, then each tapped cell sends these values to the
     * matching shareTo method and reports a click event.
     */
    public void showRingtoneShareDialog(final Context context, final Ringtone ringtone) {
        // Only the first call creates the handler. Later calls keep the handler that holds the
        // earlier context.
        if (messageHandler == null) {
            messageHandler = new ShareHandler(context);
        }
        // With a null ringtone nothing is shown, though the handler above may already have been
        // created.
        if (ringtone != null) {
            //初始化shareUrl
            shareUrl = "https://app.example/share/" + ringtone.getId() + "?platform=9";

            if (ringtone.getSubtype() > 0) {
                //代表是个性铃声
                headUrl = ringtone.getDiy_user_headurl();
                // An empty head URL or the literal "0" both count as missing and fall back to the
                // default URL stored in preferences.
                if (TextUtils.isEmpty(headUrl) || headUrl.equals("0")) {
                    headUrl = CommonPrefs.getString(context, PrefKeys.defaultUrlKey);
                }
                Logger.logDebugTagged("mytest", "mRingtone.getDiy_user_headurl()-->" + ringtone.getDiy_user_headurl());
            } else {
                //代表是官方铃声
                if (TextUtils.isEmpty(ringtone.getHead())) {
                    headUrl = CommonPrefs.getString(context, PrefKeys.defaultUrlKey);
                    Logger.logDebugTagged("mytest", "headUrl-->" + headUrl);
                } else {
                    headUrl = ringtone.getHead();
                }
            }
            // Personal ringtones show the uploader's nickname in place of a singer name.
            if (ringtone.getSubtype() > 0) {//代表是个性铃声
                singerName = ringtone.getDiy_user_nickname();
            } else {
                singerName = ringtone.getSinger();
            }
            // Passed as the music URL to QQ, WeChat and Moments, so those share as music whenever
            // it is non-empty. QZone receives no music URL.
            songUrl = ringtone.getUrl();

            // Must run before any ShareSDK.getPlatform call. Within this class, the shareTo
            // methods are reached only after one of the dialog methods has made this call.
            MobSDK.init(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), ActionConstants.secretKeyA, ActionConstants.secretKeyB);
            View dialogView = LayoutInflater.from(context).inflate(R.layout.share_dialog_layout, null);
            final MenuDialog dialog = MenuDialog.createDialog(context, dialogView);
            GridView gridView = (GridView) dialogView.findViewById(R.id.share_gridview);
            TextView cancelBtn = (TextView) dialogView.findViewById(R.id.share_dialog_cancel);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // Full list, so all five positions 0 to 4 can be tapped.
            gridView.setAdapter(new ShareGridAdapter(context, shareTextIds, shareIconIds));
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // Label sent with the click report. It stays empty for a position outside 0 to
                    // 4.
                    String platform = "";
                    switch (position) {
                        case 0:
                            StatisticsUtil.onEventWithValue(context, "V370_sharetype_click", "qq好友");
                            //分享appTitle,appContent,shareUrl给好友
                            shareToQQ(context, ringtone.getSong(), singerName, shareUrl + "&source=qq", headUrl, songUrl,null);
                            platform = "QQ";
                            break;
                        case 1:
                            StatisticsUtil.onEventWithValue(context, "V370_sharetype_click", "微信好友");
                            shareToWechat(context, ringtone.getSong(), singerName, shareUrl + "&source=weixin", headUrl, songUrl,null);
                            platform = "微信";
                            break;
                        case 2:
                            StatisticsUtil.onEventWithValue(context, "V370_sharetype_click", "朋友圈");
                            // The title gets a trailing newline. When songUrl is empty, Moments
                            // builds its web page title as title + "\n" + content, so "Song" and
                            // "Singer" become "Song\n\nSinger".
                            shareToWechatMoments(context, ringtone.getSong() + "\n", singerName, shareUrl + "&source=weixin", headUrl, songUrl,null);
                            platform = "朋友圈";
                            break;
                        case 3:
                            StatisticsUtil.onEventWithValue(context, "V370_sharetype_click", "qq空间");
                            // QZone takes a single content string and no music. The null image
                            // path selects the local image or headUrl.
                            shareToQZone(context, ringtone.getSong() + "\n" + singerName, shareUrl + "&source=qqzore", headUrl,null);
                            platform = "QQ空间";
                            break;
                        case 4:
                            StatisticsUtil.onEventWithValue(context, "V370_sharetype_click", "复制链接");
                            //复制分享url内容到粘贴板
                            ClipboardManager clipboard = (ClipboardManager) context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                            clipboard.setText(shareUrl);
                            Toast.makeText(context, "已复制文本", Toast.LENGTH_SHORT).show();
                            platform = "复制链接";
                            break;
                    }
                    //统计分享在各个平台的点击数
                    EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.RINGTONE_SHARE_CLICK)
                            .setSongHash(ringtone.kg_hash)
                            .setMixId(ringtone.mixId).setSongName(ringtone.getName())
                            .setIntVar1(ringtone.getId()).setStringVar2(ringtone.getDiy_user_id())
                            .setStringVar1(platform).setFromSource(PathStack.getInstance().getPath())
                            .setEventSource(Ringtone.getRingSource(ringtone)).setStyle("音频"));

                    // The click report above is sent for every position, including copy link,
                    // before the dialog closes.
                    dialog.cancel();
                }
            });
            // The guard avoids calling show on a dialog that is already showing.
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
    }

    /**
     * 新浪微博
     *
     * @param context
     * @param title
     * @param content
     * @param url             网络图片url
     * @param useLocalImage   是否使用本地的图片
     * @param recordFileUrl   本地图片路径
     */
    public void shareToSinaWeibo(Context context, String title, String content, String url, boolean useLocalImage, String recordFileUrl) {
        // Offline calls end here with a toast and never reach the SDK or ShareListener.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
        } else {
            // ShareListener receives the result, records it in statistics and, for some codes,
            // posts a toast.
            Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
            sina.setPlatformActionListener(new ShareListener());
            Platform.ShareParams params = new Platform.ShareParams();
            // The title is fixed; the caller's title and content are joined with a space into the
            // text.
            params.setTitle("来自动来电的分享");
            params.setText(title + " " + content);
            // Image precedence: recordFileUrl, used as a local image path, comes first. Next comes
            // the local share image when useLocalImage is true, or the url when that file is
            // missing. With useLocalImage false and no recordFileUrl, no image is sent.
            if (!TextUtils.isEmpty(recordFileUrl)) {
                params.setImagePath(recordFileUrl);
            } else if (useLocalImage) {
                File file = new File(SHARE_IMAGE_PATH);
                if (file == null || !file.exists()) {
                    params.setImageUrl(url);
                } else {
                    params.setImagePath(SHARE_IMAGE_PATH);
                }
            }
            // Passing false to SSOSetting before share.
            sina.SSOSetting(false);
            sina.share(params);
        }
    }

    /**
     * 朋友圈
     * @param context
     * @param title
     * @param content
     * @param url
     * @param imageUrl
     * @param recordFileUrl
     */
    public void shareToWechatMoments(Context context, String title, String content, String url, String imageUrl, String recordFileUrl,String shortUrl) {
        // Picks one share type for Moments: music when recordFileUrl is set, an image when
        // shortUrl holds a local image path, otherwise a web page.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
        } else {
            // isWechatClientValid shows its own toast when the client is missing, so this method
            // then does nothing more.
            if (isWechatClientValid()) {
                Platform wechatMoments = ShareSDK.getPlatform(WechatMoments.NAME);
                wechatMoments.setPlatformActionListener(new ShareListener());
                // title标题，在印象笔记、邮箱、信息、微信、人人网、QQ空间、微信收藏和Dropbox和facebook中使用，QQ空间使用，否则可以不提供
                // text是分享文本，所有平台都需要这个字段
                Platform.ShareParams WechatMomentsParams = new Platform.ShareParams();
                // The URL and image URL are set before the type is chosen, so they are present in
                // every branch.
                if (!TextUtils.isEmpty(url)) {
                    WechatMomentsParams.setUrl(url);
                }

                if (!TextUtils.isEmpty(imageUrl)) {
                    WechatMomentsParams.setImageUrl(imageUrl);
                }
                //对应音乐的地址
                if(!StringUtils.isEmptyOrNull(recordFileUrl)){
                    // Music share: title and text are kept as separate fields.
                    WechatMomentsParams.setMusicUrl(recordFileUrl);
                    WechatMomentsParams.setShareType(Platform.SHARE_MUSIC);
                    WechatMomentsParams.setTitle(title);
                    WechatMomentsParams.setText(content);
                }else if (!StringUtils.isEmptyOrNull(shortUrl)) {
                    // Despite its name, shortUrl is passed as a local image path here.
                    WechatMomentsParams.setImagePath(shortUrl);
                    WechatMomentsParams.setShareType(Platform.SHARE_IMAGE);
                } else {
                    // Web page share: title and content are merged into the title, and no text is
                    // set.
                    WechatMomentsParams.setShareType(Platform.SHARE_WEBPAGE);
                    WechatMomentsParams.setTitle(title + "\n" + content);
                }
                wechatMoments.share(WechatMomentsParams);
            }
        }
    }

    /**
     * QQ空间
     *
     * @param context
     * @param content
     * @param titleUrl
     * @param imageUrl
     */
    public void shareToQZone(Context context, String content, String titleUrl, String imageUrl, String shortUrl) {
        // Offline calls toast and stop; otherwise a QZone share is built and sent.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
        } else {
            Platform qzone = ShareSDK.getPlatform(QZone.NAME);
            qzone.setPlatformActionListener(new ShareListener());
            Platform.ShareParams qzoneParams = new Platform.ShareParams();
            // Default title, text and site fields. The image-only branch below clears them all.
            qzoneParams.setTitle("来自动来电的分享");
            if (!TextUtils.isEmpty(titleUrl)) {
                //这是settting跳转的页面地址
                qzoneParams.setTitleUrl(titleUrl);
                // The same link is used both as the title link and as the share URL.
                qzoneParams.setUrl(titleUrl);
            }
            qzoneParams.setText(content);
            qzoneParams.setSite("动来电");
            qzoneParams.setSiteUrl("https://app.example/");
            // With no image path, the local share image wins if it exists; otherwise imageUrl is
            // sent.
            if (TextUtils.isEmpty(shortUrl)) {
                File file = new File(SHARE_IMAGE_PATH);
                if (file == null || !file.exists()) {
                    qzoneParams.setImageUrl(imageUrl);
                } else {
                    qzoneParams.setImagePath(SHARE_IMAGE_PATH);
                }
            } else {
                // Image-only mode: the text fields and site fields are nulled, and the title link
                // is reset to the site's root page.
                qzoneParams.setTitle(null);
                qzoneParams.setText(null);
                //这是settting跳转的页面地址
                qzoneParams.setTitleUrl("https://app.example/");
                qzoneParams.setSite(null);
                qzoneParams.setSiteUrl(null);
                qzoneParams.setImagePath(shortUrl);
            }
            qzone.share(qzoneParams);
        }
    }

    /**
     * Same branching as shareToWechatMoments, but for the WeChat friend share. In the web page
     * branch title and content stay separate fields, and in the music branch title and text are
     * set before the music URL.
     */
    public void shareToWechat(Context context, String title, String content, String url, String imageUrl, String recordFileUrl,String shortUrl) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
        } else {
            if (isWechatClientValid()) {
                Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                wechat.setPlatformActionListener(new ShareListener());
                // title标题，在印象笔记、邮箱、信息、微信、人人网、QQ空间、微信收藏和Dropbox和facebook中使用，QQ空间使用，否则可以不提供
                // text是分享文本，所有平台都需要这个字段
                Platform.ShareParams wechatParams = new Platform.ShareParams();
                if (!TextUtils.isEmpty(url)) {
                    wechatParams.setUrl(url);
                }

                if (!TextUtils.isEmpty(imageUrl)) {
                    wechatParams.setImageUrl(imageUrl);
                }

                Logger.logDebugTagged(TAG,"分享到微信好友 recordFileUrl--->"+recordFileUrl);
                // recordFileUrl takes precedence over shortUrl, and both take precedence over the
                // web page type.
                if(!StringUtils.isEmptyOrNull(recordFileUrl)){//分享录音到微信好友
                    wechatParams.setTitle(title);
                    wechatParams.setText(content);
                    wechatParams.setMusicUrl(recordFileUrl);
                    wechatParams.setShareType(Platform.SHARE_MUSIC);
                }else if (!StringUtils.isEmptyOrNull(shortUrl)) {
                    wechatParams.setImagePath(shortUrl);
                    wechatParams.setShareType(Platform.SHARE_IMAGE);
                } else {
                    wechatParams.setShareType(Platform.SHARE_WEBPAGE);
                    wechatParams.setTitle(title);
                    wechatParams.setText(content);
                }
                wechat.share(wechatParams);
            }
        }
    }


    /**
     * QQ分享到好友接口
     *
     * @param context
     * @param title
     * @param content
     * @param url
     * @param imageUrl
     * @param recordFileUrl
     */
    public void shareToQQ(Context context, String title, String content, String url, String imageUrl, String recordFileUrl,String shortFileUrl) {
        // Unlike the WeChat methods, QQ is shared without checking that its client is installed.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
        } else {
            Platform qq = ShareSDK.getPlatform(QQ.NAME);
            qq.setPlatformActionListener(new ShareListener());
            Platform.ShareParams qqParams = new Platform.ShareParams();
            // Title, text, site and image are set first. The image-path branch below can null them
            // again.
            qqParams.setTitle(title);
            qqParams.setText(content);
            if (!TextUtils.isEmpty(imageUrl)) {//歌手头像
                qqParams.setImageUrl(imageUrl);
            }
            qqParams.setSite("动来电");
            qqParams.setSiteUrl("https://app.example/");
            //点击跳转链接，也就是强调要跳转的连接
            if (!TextUtils.isEmpty(url)) {
                qqParams.setUrl(url);
                qqParams.setTitleUrl(url);
            }
            // Music share when a record file URL is given; with neither it nor an image path, no
            // share type is set here.
            if (!TextUtils.isEmpty(recordFileUrl)) {//将录音文件显示给对方，可以直接播放
                qqParams.setMusicUrl(recordFileUrl);
                qqParams.setShareType(Platform.SHARE_MUSIC);
            }
            // Checked last, so an image path overrides a music share: the share type becomes
            // SHARE_IMAGE and the text and site fields are cleared.
            if(!TextUtils.isEmpty(shortFileUrl)){
                qqParams.setSite(null);
                qqParams.setSiteUrl(null);
                qqParams.setTitle(null);
                qqParams.setText(null);
                qqParams.setImagePath(shortFileUrl);
                qqParams.setShareType(Platform.SHARE_IMAGE);
            }
            qq.share(qqParams);
        }
    }

    /**
     * Grid adapter showing one label and icon per platform cell from two parallel resource id
     * arrays.
     */
    private class ShareGridAdapter extends BaseAdapter {
        private Context context;
        private int[] textIds;
        private int[] iconIds;

        public ShareGridAdapter(Context context, int[] textIds, int[] iconIds) {
            this.context = context;
            this.textIds = textIds;
            this.iconIds = iconIds;
        }

        @Override
        public int getCount() {
            // The count comes from textIds, so iconIds must be at least as long or getView fails
            // on the last cell.
            return textIds.length;
        }

        @Override
        public Object getItem(int i) {
            // getItem returns null and getItemId returns 0. The click listeners only use the
            // position.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new cell is inflated on every call; the recycled view argument is ignored.
            View convertView = LayoutInflater.from(context).inflate(R.layout.share_dialog_gridview_item, null);
            TextView textView = (TextView) convertView.findViewById(R.id.share_dialog_item_text);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.share_dialog_item_img);
            textView.setText(textIds[i]);
            imageView.setImageResource(iconIds[i]);
            return convertView;
        }
    }

    /**
     * Result listener attached to every share. A new instance is created per share, but all of
     * them use the singleton's messageHandler and callback.
     */
    class ShareListener implements PlatformActionListener {

        @Override
        public void onError(Platform platform, int code, Throwable throwable) {
            // Every error prints its stack trace, but only code 9 leads to a toast, and errors are
            // not passed to the callback.
            throwable.printStackTrace();
            if (code == 9) {
                if (messageHandler != null) {
                    // An error on WeChat or Moments is shown as a missing client; an error on any
                    // other platform is shown as a generic error.
                    if (platform.getName().equals(Wechat.NAME) || platform.getName().equals(WechatMoments.NAME)) {
                        messageHandler.sendEmptyMessage(101);
                    } else {
                        messageHandler.sendEmptyMessage(102);
                    }
                }
            }
        }

        @Override
        public void onComplete(Platform platform, int code, HashMap<String, Object> stringObjectHashMap) {
            // A success statistic is recorded for every completion, labelled by platform name. Any
            // name not listed is labelled as copy link.
            if (platform.getName().equals(QQ.NAME)) {
                StatisticsUtil.onEventWithValue(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V370_sharetype_success", "qq好友");
            } else if (platform.getName().equals(Wechat.NAME)) {
                StatisticsUtil.onEventWithValue(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V370_sharetype_success", "微信好友");
            } else if (platform.getName().equals(WechatMoments.NAME)) {
                StatisticsUtil.onEventWithValue(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V370_sharetype_success", "微信朋友圈");
            } else if (platform.getName().equals(SinaWeibo.NAME)) {
                StatisticsUtil.onEventWithValue(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V370_sharetype_success", "新浪微博");
            } else if (platform.getName().equals(QZone.NAME)) {
                StatisticsUtil.onEventWithValue(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V370_sharetype_success", "qq空间");
            } else {//其他情况是复制链接的
                StatisticsUtil.onEventWithValue(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V370_sharetype_success", "复制链接");
            }
            // A success toast is posted only for Sina Weibo and QZone, and only with code 9.
            if (code == 9) {
                if (SinaWeibo.NAME.equals(platform.getName())||QZone.NAME.equals(platform.getName())) {
                    if (messageHandler != null)
                        messageHandler.sendEmptyMessage(103);
                }
            }
            // The callback, if any, hears of every completion, whatever the code or platform.
            if (callback != null) {
                callback.onShareComplete(platform, code, stringObjectHashMap);
            }
        }

        @Override
        public void onCancel(Platform platform, int code) {
            // A cancel toast is shown only for Sina Weibo with code 9; the callback hears of every
            // cancel.
            if (code == 9) {
                if (SinaWeibo.NAME.equals(platform.getName())) {
                    if (messageHandler != null)
                        messageHandler.sendEmptyMessage(104);
                }
            }
            if (callback != null) {
                callback.onShareCancelled(platform, code);
            }
        }
    }

    /**
     * Returns false and shows a toast with the application context when the WeChat client is not
     * valid. Callers therefore do not need to show their own message.
     */
    public static boolean isWechatClientValid() {
        boolean isWechatValid = true;
        Platform weChat = ShareSDK.getPlatform(Wechat.NAME);
        if (!weChat.isClientValid()) {
            isWechatValid = false;
            Toast.makeText(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), R.string.weixin_client_not_exist, Toast.LENGTH_SHORT).show();
        }
        return isWechatValid;
    }

    /**
     * Same check and toast pattern as isWechatClientValid, for the QQ client.
     */
    public static boolean isQQClientValid() {
        boolean isQQValid = true;
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        if (!qq.isClientValid()) {
            isQQValid = false;
            Toast.makeText(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), R.string.qq_client_not_exist, Toast.LENGTH_SHORT).show();
        }
        return isQQValid;
    }

    /**
     * Generic share dialog for any title, content, url and image. A non-empty shortUrl switches to
     * the four-cell grid and makes every platform share the image at that path.
     */
    public void showShareDialog(final Context context, final String title, final String content, final String url, final String imageUrl, final String shortUrl, final String eventSource) {
        MobSDK.init(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), ActionConstants.secretKeyA, ActionConstants.secretKeyB);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.share_dialog_layout, null);
        final MenuDialog dialog = MenuDialog.createDialog(context, dialogView);
        GridView gridView = (GridView) dialogView.findViewById(R.id.share_gridview);
        TextView cancelBtn = (TextView) dialogView.findViewById(R.id.share_dialog_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // A local image path removes the copy-link cell.
        if (TextUtils.isEmpty(shortUrl)) {
            gridView.setAdapter(new ShareGridAdapter(context, shareTextIds, shareIconIds));
        } else {
            gridView.setAdapter(new ShareGridAdapter(context, shortTextIds, shortIconIds));
        }
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                switch (position) {
                    case 0:
                        // eventSource is optional: when it is empty, no tap statistic is recorded.
                        if (!TextUtils.isEmpty(eventSource)) {
                            StatisticsUtil.onEventWithValue(context, eventSource, "qq好友");
                        }
                        // An empty record URL means no music share here. shortUrl alone decides
                        // between an image share and a web page share.
                        shareToQQ(context, title, content, url, imageUrl, "", shortUrl);
                        break;
                    case 1:
                        if (!TextUtils.isEmpty(eventSource)) {
                            StatisticsUtil.onEventWithValue(context, eventSource, "微信好友");
                        }
                        shareToWechat(context, title, content, url, imageUrl, "", shortUrl);
                        break;
                    case 2:
                        if (!TextUtils.isEmpty(eventSource)) {
                            StatisticsUtil.onEventWithValue(context, eventSource, "朋友圈");
                        }
                        shareToWechatMoments(context, title, content, url, imageUrl, "", shortUrl);
                        break;
                    case 3:
                        if (!TextUtils.isEmpty(eventSource)) {
                            StatisticsUtil.onEventWithValue(context, eventSource, "qq空间");
                        }
                        shareToQZone(context, title + "\n" + content, url, imageUrl, shortUrl);
                        break;
                    case 4:
                        if (!TextUtils.isEmpty(eventSource)) {
                            StatisticsUtil.onEventWithValue(context, eventSource, "复制链接");
                        }
                        ClipboardManager clipboard = (ClipboardManager) context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        // Copies url when present, otherwise shortUrl. The toast is shown either
                        // way.
                        if (!TextUtils.isEmpty(url)) {
                            clipboard.setText(url);
                        } else {
                            clipboard.setText(shortUrl);
                        }
                        Toast.makeText(context, "已复制文本", Toast.LENGTH_SHORT).show();
                        break;
                }
                dialog.cancel();
            }
        });
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }
    /**
     * 显示视频分享弹窗，并上报弹窗曝光事件
     *
     * @param context
     * @param mSource
     * @param eventData
     */
    public void showVideoShareDialog(final Context context,  final int mSource,final EventData eventData) {
        // Shows the video share dialog for the VideoShow carried in eventData.payload, then
        // reports an exposure event. Nothing happens when the payload is null.
        final VideoShow video = (VideoShow) eventData.payload;
        // context must be an Activity, or this cast throws before anything is shown.
        final Activity activity = (Activity) context;
        // Sharing is offered only when the video has a non-empty video_hash.
        boolean supportsShare = video == null ? false : !TextUtils.isEmpty(video.video_hash);

        if (video != null) {
            // The dialog is skipped for a finishing Activity, but the exposure event below is
            // still reported.
            if (activity != null && !activity.isFinishing()) {
                new VideoShareDialog(activity, video, mSource, supportsShare, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (video != null) {
                            // Uses a different ShareHelper class from the share package, not this
                            // singleton.
                            new com.zaltatro.android.ringtone.share.ShareHelper().share(activity, null, mSource, video, eventData.what, "设置成功后分享", null);
                        }
                    }
                }).show();
            }

            // Any exception while building or sending the report is only printed, so reporting
            // never breaks the dialog.
            try {
                String userId = "";
                String kugouId = "";
                // The user string is userId:kugouId, for example "42:" with no kugou_id and ":"
                // with no account. A non-empty kugou_id is passed through AccountCodec.encode
                // first.
                if (video != null && video.account != null) {
                    userId = video.account.getUser_id();
                    kugouId = video.account.kugou_id;
                    if (!StringUtils.isEmptyOrNull(kugouId)) {
                        kugouId = AccountCodec.encode(kugouId);
                    }
                }
                EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.CALL_SETTING_SHOW_ONCE_DIALOG_EXPOSURE)
                .setFromSource("通讯录")
                        .setIntVar1(video.video_id)
                        .setStringVar1(userId + ":" + kugouId)
                        .setStringVar2(video.callType)
                        .setFileSize(video.isCutted)
                        .setIntVar2(video.isFriendOfApp)
                        .setStringVar4(video.friendPhone));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Like showShareDialog, but musicUrl passes through to the music branches. listener becomes
     * the shared callback for results, and itemClickListener is told of every tap after the share
     * starts.
     */
    public void showShareDialogWithCallback(final Context context, final String title, final String content, final String url, final String imageUrl, final String musicUrl,
                                            final String imagePath, final AdapterView.OnItemClickListener itemClickListener, ShareCallback listener) {
        if (messageHandler == null) {
            messageHandler = new ShareHandler(context);
        }
        // Stored in the singleton, so it also receives results of shares started later from other
        // dialogs.
        this.callback = listener;
        MobSDK.init(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), ActionConstants.secretKeyA, ActionConstants.secretKeyB);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.share_dialog_layout, null);
        final MenuDialog dialog = MenuDialog.createDialog(context, dialogView);
        GridView gridView = (GridView) dialogView.findViewById(R.id.share_gridview);
        TextView cancelBtn = (TextView) dialogView.findViewById(R.id.share_dialog_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // An image path selects the four-cell grid, just as shortUrl does in showShareDialog.
        if (TextUtils.isEmpty(imagePath)) {
            gridView.setAdapter(new ShareGridAdapter(context, shareTextIds, shareIconIds));
        } else {
            gridView.setAdapter(new ShareGridAdapter(context, shortTextIds, shortIconIds));
        }
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                switch (position) {
                    case 0:
                        StatisticsUtil.onEventWithValue(context, "V390_songdetails_share", "qq好友");
                        // musicUrl is the record URL, so a non-empty value makes QQ, WeChat and
                        // Moments share music unless imagePath overrides it.
                        shareToQQ(context, title, content, url, imageUrl, musicUrl, imagePath);
                        break;
                    case 1:
                        StatisticsUtil.onEventWithValue(context, "V390_songdetails_share", "微信好友");
                        shareToWechat(context, title, content, url, imageUrl, musicUrl, imagePath);
                        break;
                    case 2:
                        StatisticsUtil.onEventWithValue(context, "V390_songdetails_share", "朋友圈");
                        shareToWechatMoments(context, title, content, url, imageUrl, musicUrl, imagePath);
                        break;
                    case 3:
                        StatisticsUtil.onEventWithValue(context, "V390_songdetails_share", "qq空间");
                        shareToQZone(context, title + "\n" + content, url, imageUrl, imagePath);
                        break;
                    case 4:
                        StatisticsUtil.onEventWithValue(context, "V390_songdetails_share", "复制链接");
                        ClipboardManager clipboard = (ClipboardManager) context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        if (!TextUtils.isEmpty(url)) {
                            clipboard.setText(url);
                        } else {
                            clipboard.setText(imagePath);
                        }
                        Toast.makeText(context, "已复制文本", Toast.LENGTH_SHORT).show();
                        break;
                }
                // The caller's listener runs after the built-in share call and before the dialog
                // closes.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(adapterView, view, position, id);
                }
                dialog.cancel();
            }
        });
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Initialises MobSDK and starts authorisation for the platform with the given name, with SSO
     * off. The outcome goes only to the given listener; an unknown name does nothing.
     */
    public void authorizePlatform(String name, PlatformActionListener listener) {
        MobSDK.init(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), ActionConstants.secretKeyA, ActionConstants.secretKeyB);
        Platform plat = ShareSDK.getPlatform(name);
        if (plat != null) {
            plat.setPlatformActionListener(listener);
            plat.SSOSetting(false);
            plat.authorize();
        }
    }

    /**
     * Receives completion and cancel results from ShareListener once set through
     * showShareDialogWithCallback. Errors are not passed to it.
     */
    public interface ShareCallback {
        /**
         * 分享取消
         */
        void onShareCancelled(Platform platform, int code);

        /**
         * 分享完成
         */
        void onShareComplete(Platform platform, int code, HashMap<String, Object> stringObjectHashMap);
    }
}
