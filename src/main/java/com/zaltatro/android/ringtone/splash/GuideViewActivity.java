/*
 * Shows a first-run guide as a ViewPager of one page, or two when an app promotion arrives as the
 * "guide_AppEntity" parcelable extra. Dot indicators follow the current page. Leaving the guide,
 * through a button or by swiping past the last page, stores the haveLoginKey flag and opens the
 * main activity. When the promoted app has a URL, leaving can also start its download, which posts
 * worker message 0x12 so that handleWorkerMessage fetches the app info. onCreate must create the
 * adapter, the format string and scrollPositions before initPages, because addPages and later
 * callbacks use all three.
 */
package com.zaltatro.android.ringtone.splash;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.ringtone.PrefKeys;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.activity.BaseUmengActivity;
import com.zaltatro.android.ringtone.activity.KGMainActivity;
import com.zaltatro.android.ringtone.colorring.AppCodeRequester;
import com.zaltatro.android.ringtone.download.AdDownloadTask;
import com.zaltatro.android.ringtone.download.AppInstallChecker;
import com.zaltatro.android.ringtone.model.AppEntity;
import com.zaltatro.android.ringtone.ringcommon.helper.ImageLoader;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.util.CommonPrefs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;

/**
 * Hosts the pager, its adapter, the page-change listener and one shared click listener for the
 * guide buttons.
 */
public class GuideViewActivity extends BaseUmengActivity {

    /**
     * addPages yields two pages only when the ad page is added, so comparing the page count with
     * this value tests whether a promotion is shown.
     */
    private static int PAGE_COUNT_THRESHOLD=2;
    private static int AD_PAGE_FLAG=1;
	private ViewPager guidePager;
	private ArrayList<View> pageViews;
    private ImageView[] indicators;
	private ViewGroup indicatorGroup;
	/**
	 * Index of the selected indicator; only setupIndicators and selectIndicator change it.
	 */
	private int currentPage;
    private TextView backToAppButton;
    private TextView closeButton;
    String descFormat;
    /**
     * Null when the intent carries no promotion; then the ad page is never added.
     */
    AppEntity appEntity;
    AppCodeRequester appCodeRequester;
    TextView comeToAppButton;
    /**
     * Pager positions reported by onPageScrolled during the current drag, cleared when scrolling
     * goes idle.
     */
    List<Integer> scrollPositions;
    GuidePagerAdapter pagerAdapter;


    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Read before initPages because it decides whether the ad page is built.
        appEntity=getIntent().getParcelableExtra("guide_AppEntity");
        pageViews=new ArrayList<>();
        setContentView(R.layout.guide);
        guidePager = (ViewPager) this.findViewById(R.id.guidePages);
        indicatorGroup = (ViewGroup) this.findViewById(R.id.viewGroup);
        comeToAppButton= (TextView) findViewById(R.id.guide_come_to_app);

        appCodeRequester=AppCodeRequester.getInstance();
        pagerAdapter=new GuidePagerAdapter();
        // Must be set before initPages, because addPages calls notifyDataSetChanged on this
        // adapter.
        guidePager.setAdapter(pagerAdapter);

        guidePager.setOnPageChangeListener(new GuidePageChangeListener());
        descFormat=getResources().getString(R.string.guide_add_desc);
        scrollPositions=new ArrayList<>();
        initPages();
	}

    /**
     * Builds four content pages and the ad page, but adds only the first content page and, when
     * hasAd is true, the ad page. The pager therefore has one or two pages.
     */
    private void addPages(boolean hasAd,AppEntity appEntity){

        View adContentPage1=LayoutInflater.from(this).inflate(R.layout.guide_comnon, null);
        ImageView title1=(ImageView) adContentPage1.findViewById(R.id.guide_ad_title_tv);
        ImageView img1=(ImageView)adContentPage1.findViewById(R.id.guide_ad_app_content);
        title1.setImageResource(R.drawable.guide_page_1_title);
        img1.setImageResource(R.drawable.guide_page_1_content);

        View adContentPage2=LayoutInflater.from(this).inflate(R.layout.guide_comnon, null);
        ImageView title2=(ImageView) adContentPage2.findViewById(R.id.guide_ad_title_tv);
        ImageView img2=(ImageView)adContentPage2.findViewById(R.id.guide_ad_app_content);
        title2.setImageResource(R.drawable.guide_page_2_title);
        img2.setImageResource(R.drawable.guide_page_2_content);

        View adContentPage3=LayoutInflater.from(this).inflate(R.layout.guide_comnon, null);
        ImageView title3=(ImageView) adContentPage3.findViewById(R.id.guide_ad_title_tv);
        ImageView img3=(ImageView)adContentPage3.findViewById(R.id.guide_ad_app_content);
        title3.setImageResource(R.drawable.guide_page_3_title);
        img3.setImageResource(R.drawable.guide_page_3_content);

        View adContentPage4=LayoutInflater.from(this).inflate(R.layout.guide_comnon, null);
        ImageView title4=(ImageView) adContentPage4.findViewById(R.id.guide_ad_title_tv);
        ImageView img4=(ImageView)adContentPage4.findViewById(R.id.guide_ad_app_content);
        title4.setImageResource(R.drawable.guide_page_4_title);
        img4.setImageResource(R.drawable.guide_page_4_content);
        // The come-to-app button sits in the activity layout, not on a page, so it gets its
        // listener here and is hidden once an ad page is shown.
        comeToAppButton.setOnClickListener(clickListener);

        View adPage= LayoutInflater.from(this).inflate(R.layout.guide_ad, null);
        ImageView appIcon= (ImageView) adPage.findViewById(R.id.ad_app_icon);
        TextView tvTitle= (TextView) adPage.findViewById(R.id.ad_app_title);
        TextView tvDesc= (TextView) adPage.findViewById(R.id.ad_app_desc);
        backToAppButton= (TextView) adPage.findViewById(R.id.back_to_app);
        closeButton= (TextView) adPage.findViewById(R.id.back_to_closeed);
        backToAppButton.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);

        pageViews.add(adContentPage1);

        // The ad page, and with it the back_to_app button, becomes reachable only here, where
        // appEntity is known to be non-null.
        if(hasAd){
            pageViews.add(adPage);
            ImageLoader.loadImage(appEntity.icon,appIcon);
            tvTitle.setText(appEntity.name);
            // descFormat must be loaded before this call; it takes the app's describe text as its
            // argument.
            tvDesc.setText(String.format(descFormat,appEntity.describe));
            comeToAppButton.setVisibility(View.GONE);
        }


        pagerAdapter.notifyDataSetChanged();
    }

    private void setupIndicators(){

        // Takes the first pageViews.size() children of the indicator group, so the layout must
        // hold at least that many dots. Dots are made visible only in the two-page case. A
        // disabled dot marks the selected page, starting with page 0.
        indicators=new ImageView[pageViews.size()];
        // 循环取得小点图片
        for (int i = 0; i < pageViews.size(); i++) {
            indicators[i] = (ImageView) indicatorGroup.getChildAt(i);
            indicators[i].setEnabled(true);
            indicators[i].setTag(i);

            if(pageViews.size()==PAGE_COUNT_THRESHOLD){
                indicators[i].setVisibility(View.VISIBLE);
            }
        }

        // 设置默认为0
        currentPage = 0;
        indicators[currentPage].setEnabled(false);
    }
    
    /** 
     * 当滑动状态改变时调用 
     * 
     */
    class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

            // On idle at the last page, a drag whose last recorded position is greater than its
            // first means the user just arrived there, so the guide stays. Example with two pages:
            // swiping from page 0 records 0…1, 1 > 0, stay. Swiping again on page 1 records only
            // 1s, or nothing, so the guide is left.
            if(arg0==ViewPager.SCROLL_STATE_IDLE){

               if(pageViews.size()-1==currentPage){

                   if(scrollPositions.size()>0&&(scrollPositions.get(scrollPositions.size()-1)>scrollPositions.get(0))){
                       scrollPositions.clear();
                   }else{

                       // In the two-page case, leaving also starts the promoted download when a
                       // URL exists.
                       if(pageViews.size()==PAGE_COUNT_THRESHOLD) {
                           if(appEntity!=null&&!TextUtils.isEmpty(appEntity.url)) {
                               downloadApp(appEntity);
                           }

                           enterMainActivity();
                       }else{
                           enterMainActivity();
                       }
                   }
               }

                scrollPositions.clear();
            }
		}

		@Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            // Records each reported position so the idle check above can tell a forward swipe from
            // an overscroll at the end.
            scrollPositions.add(arg0);

		}

		@Override 
		public void onPageSelected(int arg0) {
             selectIndicator(arg0);

            // Non-last pages show the dots. On the last page, only a shown promotion hides both
            // the dots and the come-to-app button.
            if(arg0<(pageViews.size()-1)){
                indicatorGroup.setVisibility(View.VISIBLE);

            }else{
                if(pageViews.size()==PAGE_COUNT_THRESHOLD&&appEntity!=null) {
                    indicatorGroup.setVisibility(View.GONE);
                    comeToAppButton.setVisibility(View.GONE);
                }
            }
		}

	}
    
    
    /** 
     * 填充ViewPager页面的适配器 
     *  
     */
    class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page view is its own key, so the object returned from instantiateItem is the
			// view itself.
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(pageViews.get(arg1));
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(pageViews.get(arg1));
			return pageViews.get(arg1);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public void finishUpdate(View arg0) {
		}

	}

    /**
     * 设置选中的tip的背景
     */
    private void selectIndicator(int index) {

        // Out-of-range indices and the current page are ignored; otherwise the enabled states of
        // the old and new dots are swapped.
        if (index < 0 || index > pageViews.size() - 1 || currentPage == index) {

            return;
        }

        indicators[index].setEnabled(false);
        indicators[currentPage].setEnabled(true);

        currentPage = index;
    }
    
    private View.OnClickListener clickListener = new View.OnClickListener() {    
        public void onClick(View v) {    
           switch (v.getId()) {    
                case R.id.guide_come_to_app:
                    // appEntity may be null here, since this button also exists without a
                    // promotion.
                    if(appEntity!=null&&!TextUtils.isEmpty(appEntity.url)) {
                        downloadApp(appEntity);
                    }

                    enterMainActivity();
                    break;
                // This button lives only on the ad page, so appEntity is non-null. Here the main
                // activity opens before the download starts.
                case R.id.back_to_app:
                    enterMainActivity();
                    if(!TextUtils.isEmpty(appEntity.url)) {
                        downloadApp(appEntity);
                    }

                    break;

                case R.id.back_to_closeed:
                    enterMainActivity();
                    break;

           }
        }    
    };

    /**
     * 初始化控件，添加页面
     */
    private void initPages() {
        if (appEntity!=null) {
            addPages(true,appEntity);
        }else {
            addPages(false,null);
        }
        setupIndicators();
    }

    private void enterMainActivity(){
        
        // Setting the flag before starting the main activity records that the guide has been
        // passed; finish removes the guide from the back stack.
        CommonPrefs.saveBoolean(this, PrefKeys.haveLoginKey,true);
        startActivity(new Intent(GuideViewActivity.this, KGMainActivity.class));
        finish();
    }

    /**
     * Posts message 0x12 for handleWorkerMessage, then starts the download only if the package
     * named by package_full_name is not installed.
     */
    private void downloadApp(AppEntity appEntity){

        StatisticsUtil.onEvent(this,"V336_startpage_bindingapp_download");
        postEmptyToWorker(0x12);
        AdDownloadTask adDownloadTask=new AdDownloadTask(this,appEntity.name,appEntity.icon);

        if(!AppInstallChecker.isInstalled(this, appEntity.package_full_name)){
            adDownloadTask.startDownload(appEntity.icon,appEntity.url,appEntity.version,appEntity.name,appEntity.id);
        }
    }

    @Override
    protected void handleWorkerMessage(Message msg) {
        super.handleWorkerMessage(msg);

        // For message 0x12, fetches app info for the promoted app's id and logs the result.
        // Timeout, I/O and JSON errors are printed and swallowed.
        switch (msg.what) {
            case 0x12:

                try {
                    Logger.logDebugTagged("debug", "code-===>" + appCodeRequester.fetchAppInfo(this, appEntity.id));
                } catch (ConnectTimeoutException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            break;

        }

    }

}
