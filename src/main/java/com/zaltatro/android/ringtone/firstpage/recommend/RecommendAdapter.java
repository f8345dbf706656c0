/*
 * Feeds a vertical RecyclerView with home-page sections whose layout is chosen by each
 * RecommendAllList's type. Type 2 is an entrance row of category buttons, 3 a three-column
 * song-sheet grid, 4 a rank block backed by a RingtoneRankAdapter, and 9 a horizontal audio strip
 * under a blurred header image; any other type gets an empty View. onCreateViewHolder builds a
 * RecommendHolder whose constructor finds the views and wires nested adapters for its type, and
 * onBindViewHolder fills them from the item at that position. Type-4 and type-9 holders are kept
 * in weak-reference lists, so the host can refresh, clear or close panels across every rank and
 * audio section at once. Clicks go to the ItemActionListener from setClickListener, and host and
 * handler are read when type-4 holders are created.
 */
package com.zaltatro.android.ringtone.firstpage.recommend;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.lanbetec.ktv.provider.ProviderPrefs;
import com.lanbetec.ktv.provider.pref.PrefKeys;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.base.ui.swipeui.ItemActionListener;
import com.zaltatro.android.ringtone.firstpage.RingtoneClickListener;
import com.zaltatro.android.ringtone.firstpage.RingtoneRankAdapter;
import com.zaltatro.android.ringtone.model.BannerListItem;
import com.zaltatro.android.ringtone.model.RankInfo;
import com.zaltatro.android.ringtone.model.RecommendAllList;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.model.SongSheet;
import com.zaltatro.android.ringtone.model.User;
import com.zaltatro.android.ringtone.model.VideoShow;
import com.zaltatro.android.ringtone.ringcommon.adapter.ItemClickCallback;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.ringcommon.view.RecyclerViewNoBugLinearLayoutManager;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.util.ScreenUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as a RingtoneClickListener, so a ringtone click can be routed into whichever tracked
 * rank sections contain that ringtone.
 */
public class RecommendAdapter extends RecyclerView.Adapter implements RingtoneClickListener  {
    private Context context;
    /**
     * Held by reference, not copied; positions index straight into it, so a caller that changes
     * the list must notify the adapter before the next bind.
     */
    private final List<RecommendAllList> items;
    /**
     * Weak references to type-4 holders, except one created for the last position. Entries are
     * never removed in this class, so every loop over it checks get() for null.
     */
    public List<WeakReference<RecommendHolder>> commonHolders = new ArrayList<>();
    /**
     * Weak references to type-9 audio holders; read by startCarousels and clearRankLists with the
     * same null checks.
     */
    public List<WeakReference<RecommendHolder>> audioHolders = new ArrayList<>();
    private static final String TAG = RecommendAdapter.class.getSimpleName();
    /**
     * Overwritten by every type 3, 4 or 9 creation, so it only ever names the most recently
     * created one.
     */
    RecommendHolder lastHolder;
    RecommendHolder spareHolder;
    /**
     * Replaced each time a type-2 holder is created.
     */
    public RecommendHolder entranceHolder;
    /**
     * One list shared by the SongSheetAdapter of every type-3 holder; each bindSongSheetList call
     * refills it, so all grids show the sheets of the last bound item.
     */
    private ArrayList<SongSheet> songSheets = new ArrayList<>();
    /** 最近一次 getItemViewType 的 position*/
    public int currentPosition;
    /**
     * Handed to each rank adapter as its fragment when a type-4 holder is built, so it must be set
     * before the first such holder is created.
     */
    Object host;
    /**
     * Passed to each rank adapter at type-4 holder creation, with the same ordering rule as host.
     */
    private Handler handler;
    /**
     * Starts empty; resumeBanner only starts turning when this holds more than one entry.
     */
    private List<BannerListItem> banners;
    /**
     * pauseBanner and resumeBanner act on this holder's banner only when both it and its banner
     * are non-null.
     */
    RecommendHolder bannerHolder;
    /**
     * Read from the application at construction; refreshUserData fetches it again only while it is
     * still null.
     */
    private User.UserInfo userInfo;

    /**
     * Needs the application object to be ready, since user data is read here.
     */
    public RecommendAdapter(List<RecommendAllList> items,Context context) {
        this.items = items;
        this.context = context;
        banners = new ArrayList<>();
        userInfo = KGRingApplication.getMyApplication().getUserData();
    }

    /**
     * Besides returning the type, records the position in currentPosition; onCreateViewHolder
     * reads it to decide whether to track the new holder. That relies on RecyclerView asking the
     * type for a position just before creating its holder. onBindViewHolder also calls this, which
     * overwrites the field.
     */
    @Override public int getItemViewType(int position) {
        currentPosition = position;
        return items.get(position).type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

        //定义RecyclerView的ViewHolder
        RecommendHolder holder = null;
        View itemview = null;
        switch (viewType) {
            case 2:
                itemview = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_recommed_entrance, parent, false);
                entranceHolder = new RecommendHolder(itemview,viewType);
                holder = entranceHolder;
                break;
            case 3:
                itemview = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_recommed_common_rv, parent, false);
                lastHolder = new RecommendHolder(itemview,viewType);
                holder = lastHolder;
                break;
            case 4:
                itemview = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_recommed_common_rv, parent, false);
                lastHolder = new RecommendHolder(itemview,viewType);

                // A type-4 holder created for the last position is left out of tracking, matching
                // onBindViewHolder, which does not bind rank data there. Example: with 6 items, a
                // rank section at position 5 is not added to commonHolders.
                if(currentPosition!=items.size()-1){
                    WeakReference<RecommendHolder> reference = new WeakReference<RecommendHolder>(lastHolder);
                    commonHolders.add(reference);
                }
                holder = lastHolder;
                break;
            case 9:
                itemview = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_recommed_common_audio_move_rv, parent, false);
                lastHolder = new RecommendHolder(itemview,viewType);

                if(currentPosition!=audioHolders.size()-1){
                    WeakReference<RecommendHolder> reference = new WeakReference<RecommendHolder>(lastHolder);
                    audioHolders.add(reference);
                }
                holder = lastHolder;
                break;
            // Unknown types get a blank View so RecyclerView still receives a holder;
            // RecommendHolder's switch finds no views for it, and onBindViewHolder has no case for
            // it either.
            default:
                if (itemview == null) {
                    itemview = new View(context);
                }
                holder = new RecommendHolder(itemview, viewType);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // The type is taken again from items rather than from the holder's own viewType, so items
        // must not change between create and bind without a notify.
        int viewType = getItemViewType(position);
        switch (viewType){
            case 2:
                if(viewHolder instanceof RecommendHolder){
                    RecommendHolder holder = (RecommendHolder) viewHolder;
                    // All four entrance views report the same item and position; the listener
                    // tells them apart by the clicked view.
                    holder.classifyLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(clickListener!=null){
                                clickListener.onItemClick(v,items.get(position),position);
                            }
                        }
                    });
                    holder.diyLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(clickListener!=null){
                                clickListener.onItemClick(v,items.get(position),position);
                            }
                        }
                    });
                    holder.musicView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(clickListener!=null){
                                clickListener.onItemClick(v,items.get(position),position);
                            }
                        }
                    });
                    holder.colorView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(clickListener!=null){
                                clickListener.onItemClick(v,items.get(position),position);
                            }
                        }
                    });
                }
                break;
            case 3:
                if(viewHolder instanceof RecommendHolder){
                    RecommendHolder holder = (RecommendHolder) viewHolder;
                    holder.titleView.setText(items.get(position).name);
                    bindSongSheetList(holder,items.get(position));

                    // The More link passes -1 as position, which lets the listener separate a
                    // header click from a click on an entry.
                    holder.moreView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(clickListener!=null){
                                clickListener.onItemClick(v,items.get(position),-1);
                            }
                        }
                    });
                }
                break;
            case 4:
                if (viewHolder instanceof RecommendHolder) {
                    RecommendHolder holder = (RecommendHolder) viewHolder;
                    final String name = items.get(position).name;
                    // The section name becomes the rank adapter's statistics tag, so events from
                    // its entries carry the section they came from.
                    holder.rankAdapter.statisticTag = items.get(position).name;
                    holder.titleView.setText(name);
                    // The item's item_id is handed to the rank adapter as its position tag.
                    holder.updateRankTitle(items.get(position).item_id);
                    if(position==items.size()-1){
                        // 最后一项不绑定榜单数据
                        if(commonHolders.contains(viewHolder)){
                        }
                    }else {
                        // Rank entries are replaced on every bind, so a recycled holder shows this
                        // row's entries rather than its previous row's.
                        holder.bindRankList(items.get(position).rankList);
                    }
                    holder.moreView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Logs a statistics event with the section name, captured as final so
                            // the click handler can use it.
                            StatisticsUtil.onEventWithValue(KGRingApplication
                                    .getMyApplication().getApplication()
                                    .getApplicationContext(), "V401_songlist_more_click" ,name);
                            if(clickListener!=null){
                                clickListener.onItemClick(v,items.get(position),-1);
                            }
                        }
                    });
                }
                break;
            case 9:
                if (viewHolder instanceof RecommendHolder) {
                    RecommendHolder holder = (RecommendHolder) viewHolder;
                    holder.titleView.setText(items.get(position).name);
                    // Loads the blurred header and audio entries, or collapses the row when the
                    // item has no fee list.
                    bindBanner(holder,items.get(position));

                    holder.moreView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(clickListener!=null){
                                clickListener.onItemClick(v,items.get(position),-1);
                            }
                        }
                    });
                }
                break;
        }
    }

    @Override public int getItemCount() {
        return items.size();
    }

    /**
     * Only logs; no per-holder state is reset when a view is recycled.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        Logger.logDebugTagged(TAG,"into onViewRecycled");
    }

    /**
     * Inner, non-static class, so it reads the adapter's context, songSheets, host, handler,
     * commonHolders and clickListener. Only the views for its viewType are looked up; fields for
     * other types stay null.
     */
    public class RecommendHolder extends RecyclerView.ViewHolder{
        private TextView titleView;
        private View titleLayout;
        private TextView moreView;
        private RecyclerView listView;
        private RecyclerView sheetListView;
        private ImageView titleBgView;
        public ConvenientBanner banner;
        public RingtoneRankAdapter selectedAdapter;
        public RingtoneRankAdapter rankAdapter;
        public AudioAdapter audioAdapter;
        public View rootView;
        public  List<RankInfo> rankInfos;
        public  List<RankInfo> audioItems;
        public int viewType;
        public int boundPosition;
        private LinearLayout classifyLayout;
        private LinearLayout diyLayout;
        private TextView musicView;
        public TextView colorView;
        private TextView classifyContent;
        public List<VideoShow> videoShows;
        public ParentHolder parentHolder;

        public RecommendHolder(View itemView, int viewType) {
            super(itemView);
            this.rootView = itemView;
            this.viewType = viewType;
            this.boundPosition = boundPosition;
            // Created for every type, so bindRankList's null check passes unless something outside
            // sets it to null.
            rankInfos = new ArrayList<>();

            switch (viewType){
                case 2:
                    classifyLayout = (LinearLayout) rootView.findViewById(R.id.layout_classify1);
                    diyLayout = (LinearLayout) rootView.findViewById(R.id.layout_classify_diy);
                    classifyContent = (TextView) rootView.findViewById(R.id.recommend_classify_item_content2);
                    musicView = (TextView) rootView.findViewById(R.id.recommend_classify_music);
                    colorView = (TextView) rootView.findViewById(R.id.recommend_color);
                    // Applies a stored display name to the classify label; with no stored value,
                    // the layout's text stays.
                    loadClassifyContent();
                    break;
                case 3:
                    titleView = (TextView) rootView.findViewById(R.id.title);
                    titleLayout = rootView.findViewById(R.id.title_layout);
                    moreView = (TextView) rootView.findViewById(R.id.more);
                    moreView.setVisibility(View.VISIBLE);
                    sheetListView = (RecyclerView) rootView.findViewById(R.id.recommend_listview);
                    sheetListView.setNestedScrollingEnabled(false);
                    RelativeLayout.LayoutParams parentLayoutParams = (RelativeLayout.LayoutParams) titleLayout
                            .getLayoutParams();
                    // Margins are converted from dp so the spacing looks the same on any screen
                    // density.
                    parentLayoutParams.topMargin = ScreenUtils.dp2px(context, 10.0f);
                    parentLayoutParams.bottomMargin = ScreenUtils.dp2px(context, 5.0f);
                    titleLayout.setLayoutParams(parentLayoutParams);
                    // Three columns; bindSongSheetList normally caps the shared list to fill one
                    // row.
                    sheetListView.setLayoutManager(new GridLayoutManager(context,3));
                    // Wraps the adapter-wide songSheets list, so refilling that list and notifying
                    // this adapter updates the grid.
                    final SongSheetAdapter adapter = new SongSheetAdapter(songSheets);
                    adapter.setItemClickCallback(new ItemClickCallback() {
                        @Override
                        public void onItemClick(View v, Object item) {
                            SongSheet tag = (SongSheet) item;
                            if (tag != null) {
                                // Assumes context is an Activity and tag.id is a decimal integer;
                                // otherwise the cast or Integer.parseInt throws.
                                PageNavigator.openKGTopicRingtonePage((Activity) context, Integer.parseInt(tag.id),
                                        tag.name, tag.image, "V360_hometab_recommendsong_playlist", false, "");
                            }
                            StatisticsUtil.onEventWithValue(context, "V390_songdetails_click"
                                    ,tag.name);
                        }
                    });
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sheetListView
                            .getLayoutParams();
                    params.leftMargin = ScreenUtils.dp2px(context,10.0f);
                    sheetListView.setLayoutParams(params);
                    sheetListView.setAdapter(adapter);
                    sheetListView.setHasFixedSize(true);
                    break;
                case 4:
                    titleView = (TextView) rootView.findViewById(R.id.title);
                    titleLayout = rootView.findViewById(R.id.title_layout);
                    moreView = (TextView) rootView.findViewById(R.id.more);
                    moreView.setVisibility(View.VISIBLE);
                    listView = (RecyclerView) rootView.findViewById(R.id.recommend_listview);
                    // Vertical scrolling is disabled so the nested list lays out all its rows
                    // inside the outer list instead of scrolling on its own.
                    listView.setLayoutManager(new RecyclerViewNoBugLinearLayoutManager(context,
                            GridLayoutManager.VERTICAL,false) {
                        @Override public boolean canScrollVertically() {
                            return false;
                        }
                    });
                    listView.setHasFixedSize(true);
                    // The rank adapter holds rankInfos itself, so bindRankList updates it by
                    // changing that list in place.
                    rankAdapter = new RingtoneRankAdapter(rankInfos,context);
                    listView.setAdapter(rankAdapter);
                    rankAdapter.setFragment(host);
                    rankAdapter.setHandler(handler);

                    rankAdapter.setSwipeListener(new ItemActionListener() {
                        @Override
                        public void onItemClick(View v, Object item, int position) {
                            // A tap on the more button or the first-line layout makes this
                            // section's adapter selectedAdapter. It then closes the panels of
                            // every other live tracked rank section, so only one section keeps an
                            // open panel.
                            if(v.getId()==R.id.more_btn||v.getId()==R.id.line_first_ll){
                                if(selectedAdapter==null){
                                    selectedAdapter = rankAdapter;
                                }else {
                                    if(selectedAdapter!=rankAdapter){
                                        selectedAdapter = rankAdapter;
                                    }
                                }

                                /** 收起其他榜单的面板 */
                                for (int i = 0; i < commonHolders.size(); i++) {
                                    WeakReference<RecommendHolder> ref = commonHolders.get(i);
                                    if(ref.get()!=null&&ref.get().rankAdapter!=selectedAdapter){
                                        if(ref.get().rankAdapter!=null)
                                            ref.get().rankAdapter.closeAllPanels();
                                    }
                                }
                            }
                            // Every rank click is forwarded to the outer clickListener without a
                            // null check, so setClickListener must be called before any rank entry
                            // is tapped.
                            clickListener.onItemClick(v,item,position);
                        }

                        @Override
                        public void onItemLongClick(View view, Object item, int position) {
                            clickListener.onItemLongClick(view,item,position);
                        }
                    });
                    listView.setNestedScrollingEnabled(false);
                    break;
                case 9:
                    titleBgView = (ImageView) rootView.findViewById(R.id.title_bg);
                    titleView = (TextView) rootView.findViewById(R.id.title);
                    titleLayout = rootView.findViewById(R.id.title_layout);
                    moreView = (TextView) rootView.findViewById(R.id.more);
                    moreView.setVisibility(View.VISIBLE);
                    listView = (RecyclerView) rootView.findViewById(R.id.recommend_listview);
                    listView.setVisibility(View.VISIBLE);
                    listView.setNestedScrollingEnabled(false);
                    RelativeLayout.LayoutParams singleParams = (RelativeLayout.LayoutParams) titleLayout
                            .getLayoutParams();
                    singleParams.topMargin = ScreenUtils.dp2px(context, 5.0f);
                    singleParams.bottomMargin = ScreenUtils.dp2px(context, 5.0f);
                    titleLayout.setLayoutParams(singleParams);
                    // Filled by bindBanner and shown through AudioAdapter, which holds this same
                    // list.
                    audioItems = new ArrayList<>();
                    audioAdapter = new AudioAdapter(context, audioItems);
                    LinearLayoutManager manager = new LinearLayoutManager(context);
                    // Horizontal, so the audio entries scroll sideways within the row.
                    manager.setOrientation(LinearLayoutManager.HORIZONTAL);
                    listView.setLayoutManager(manager);
                    listView.setHasFixedSize(true);
                    listView.setAdapter(audioAdapter);
                    listView.setNestedScrollingEnabled(false);
                    break;
            }
        }

        private void loadClassifyContent(){
            String showDiyName = ProviderPrefs.of(PrefKeys.commonUri).getString(PrefKeys.showDiyNameKey, "");
            if(!TextUtils.isEmpty(showDiyName)){
                classifyContent.setText(showDiyName);
            }
        }

        /**
         * Rank data replaces the holder's entries on every bind, so a recycled holder rebound to
         * another rank row shows that row's entries.
         */
        public void bindRankList(List<RankInfo> items){
            // The list is emptied even when the new items are null or empty, so such a section
            // shows no entries. The player refresh runs only after the list is refilled.
            if (rankInfos != null) {
                rankInfos.clear();
                if (items != null && items.size() > 0) {
                    rankInfos.addAll(items);
                }
                rankAdapter.refreshFromPlayer();
            }
        }

        public void updateRankTitle(String itemId){
            // Only forwards the id; what the rank adapter does with it is up to that adapter.
            rankAdapter.setPositionTag(itemId);
        }
    }

    /**
     * Receives entrance, More, song-sheet-section and rank clicks and long clicks from every
     * section.
     */
    ItemActionListener clickListener;
    public void setClickListener(ItemActionListener listener) {
        clickListener = listener;
    }

    @Override
    public void onRingtoneItemClick(View v, Ringtone ringtone, int itemType, int position) {
        // Looks through every live tracked rank section and forwards the click to that section's
        // adapter, with its list view, for each entry whose ring id equals the ringtone's id. A
        // section holding the same ringtone twice gets two calls.
        for (int i=0;i<commonHolders.size();i++){
            WeakReference<RecommendHolder> reference = commonHolders.get(i);
            if(reference.get()!=null){
                List<RankInfo> item = reference.get().rankInfos;
                if(item!=null&&item.size()>0){
                    for (int j=0;j<item.size();j++){
                        RankInfo song = item.get(j);
                        if(song.getRingId().equals(ringtone.getId())){
                            reference.get().rankAdapter.onRingtoneItemClick(reference.get().listView,ringtone,itemType,position);
                        }
                    }
                }
            }
        }
    }

    /**
     * Takes effect only for type-4 holders created after this call.
     */
    public void setHost(Object host){
        this.host = host;
    }

    /**
     * Like setHost, read only when a type-4 holder is created.
     */
    public void setHandler(Handler handler){
        this.handler = handler;
    }

    /** 刷新用户信息*/
    public void refreshUserData(){
        // Does nothing once user data has been loaded; it only retries while it is still missing.
        if(userInfo==null){
            userInfo = KGRingApplication.getMyApplication().getUserData();
        }
    }

    /**
     * Records whether the host last asked the banner to run; it is set even when no banner exists.
     */
    boolean bannerStarted;

    public void pauseBanner() {
        if(bannerHolder!=null&&bannerHolder.banner!=null){
            // Stops turning only if it is turning, so a repeated pause is harmless.
            if(bannerHolder.banner.isTurning())
                bannerHolder.banner.stopTurning();
        }
        bannerStarted = false;
    }

    /**
     * Auto-turning every 5000 ms starts only when there is more than one banner and the banner
     * view exists; the flag is set to true either way.
     */
    public void resumeBanner() {
        if(banners!=null&&banners.size()>1){
            if(bannerHolder!=null&&bannerHolder.banner!=null){
                if(!bannerHolder.banner.isTurning())
                    bannerHolder.banner.startTurning(5000L);
            }
        }
        bannerStarted = true;
    }

    /**
     * Asks each live tracked rank adapter to dismiss its dialog for the hosting Activity; it is a
     * no-op when context is null or not an Activity.
     */
    public void bindActivity() {
        if(context==null)return;
        if (!(context instanceof Activity))
            return;
        Activity activity = (Activity) context;
        for (int i = 0; i < commonHolders.size(); i++) {
            WeakReference<RecommendHolder> ref = commonHolders.get(i);
            if(ref.get()!=null&&ref.get().rankAdapter!=null){
                ref.get().rankAdapter.dismissDialog(activity);
            }
        }
    }

    /**
     * Copies the item's sheets into the shared list. More than three keeps the first item.amount
     * entries, for example 5 sheets with amount 3 keeps 3, and amount must not exceed the list
     * size. Three or fewer are copied whole.
     */
    public void bindSongSheetList(RecommendHolder rankInfoHolder, RecommendAllList item){
        List<SongSheet> items = item.songSheetList;
        if (items != null && items.size() > 0) {
                songSheets.clear();
                if(items.size()>3){
                    songSheets.addAll(items.subList(0,item.amount));
                }else
                    songSheets.addAll(items);
                rankInfoHolder.titleLayout.setVisibility(View.VISIBLE);
                rankInfoHolder.sheetListView.setVisibility(View.VISIBLE);
                // The grid's adapter shares songSheets, so notifying it is enough to redraw with
                // the new sheets.
                RecyclerView.Adapter mAdapter = rankInfoHolder.sheetListView.getAdapter();
                if(mAdapter!=null){
                    Log.e("z","ref loadHotSheet");
                    mAdapter.notifyDataSetChanged();
                }
        }else {
            // With no sheets, the title and grid are hidden instead of showing an empty grid.
            if(rankInfoHolder.titleLayout!=null)
                rankInfoHolder.titleLayout.setVisibility(View.GONE);
            if(rankInfoHolder.sheetListView!=null)
                rankInfoHolder.sheetListView.setVisibility(View.GONE);
        }
    }

    /**
     * The header image comes from the first fee entry. A DIY entry with a positive subtype uses
     * its cover url, or falls back to the DIY user's head url when the cover is empty or "0".
     * Otherwise the image head is used, and the url stays empty if there is no image.
     */
    private void bindBanner(RecommendHolder rankInfoHolder, RecommendAllList item) {
        List<RankInfo> feeList = item.feeList;
        if (feeList != null && feeList.size() > 0) {
            RankInfo rankInfo = feeList.get(0);
            String url = "";
            if (rankInfo.getDiy() != null && rankInfo.getSubtype() > 0) {
                url = rankInfo.coverurl;
                if (TextUtils.isEmpty(url)||url.equals("0"))
                    url =  rankInfo.getDiy().getDiy_user_headurl();
            } else {
                if (rankInfo.getImage() != null)
                    url = rankInfo.getImage().getHead();
            }
            // Glide center-crops and blurs with radius 100, showing the placeholder until the
            // image loads.
            Glide.with(context).load(url)
                    .transform(new CenterCrop(), new jp.wasabeef.glide.transformations.BlurTransformation(100)).placeholder(R.drawable.blur_bg).into(rankInfoHolder.titleBgView);

            // The audio list is cleared and refilled in place, because AudioAdapter holds this
            // same list.
            rankInfoHolder.audioItems.clear();
            rankInfoHolder.audioItems.addAll(feeList);
            rankInfoHolder.titleLayout.setVisibility(View.VISIBLE);
            rankInfoHolder.listView.setVisibility(View.VISIBLE);
            rankInfoHolder.audioAdapter.refreshItems();
            // A row of height 0, such as one collapsed by the empty branch below, gets back a
            // fixed 220 dp height so it shows again.
            if(rankInfoHolder.itemView.getHeight()==0)
                rankInfoHolder.itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.dp2px(
                        KGRingApplication.getMyApplication().getApplication(), 220.0f)));
        } else {
            if(rankInfoHolder.titleLayout!=null)
                rankInfoHolder.titleLayout.setVisibility(View.GONE);
            if(rankInfoHolder.listView!=null)
                rankInfoHolder.listView.setVisibility(View.GONE);
            // An empty section is collapsed to zero height, so it stays in the list but takes no
            // space.
            if(rankInfoHolder.itemView!=null)
                rankInfoHolder.itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        }
    }

    /**
     * Refreshes every live tracked rank and audio section that has entries. Any exception is
     * printed and swallowed, so one failing holder ends the loop for the holders after it.
     */
    public void startCarousels() {
        try {
            for (int i = 0; i < commonHolders.size(); i++) {
                WeakReference<RecommendHolder> ref = commonHolders.get(i);
                if(ref!=null&&ref.get()!=null&&ref.get().rankAdapter!=null){
                    if(ref.get().rankInfos.size()>0){
                        ref.get().rankAdapter.refreshFromPlayer();
                    }
                }
            }
            for (int i = 0; i < audioHolders.size(); i++) {
                WeakReference<RecommendHolder> ref = audioHolders.get(i);
                if(ref!=null&&ref.get()!=null&&ref.get().audioAdapter!=null){
                    if(ref.get().audioItems.size()>0){
                        ref.get().audioAdapter.refreshItems();
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Empties the tracked rank and audio lists before the feed is reloaded; the next bind fills
     * them again.
     */
    public void clearRankLists(){
        for (int i = 0; i < commonHolders.size(); i++) {
            WeakReference<RecommendHolder> ref = commonHolders.get(i);
            if(ref.get()!=null&&ref.get().rankInfos!=null){
                ref.get().rankInfos.clear();
            }
        }
        for (int i = 0; i < audioHolders.size(); i++) {
            WeakReference<RecommendHolder> ref = audioHolders.get(i);
            if(ref.get()!=null&&ref.get().audioItems!=null){
                ref.get().audioItems.clear();
            }
        }
    }

    /**
     * Closes the open panels in every live tracked rank section, for example when the page is
     * left.
     */
    public void releaseRankAdapters(){
        for (int i = 0; i < commonHolders.size(); i++) {
            WeakReference<RecommendHolder> ref = commonHolders.get(i);
            if(ref.get()!=null&&ref.get().rankAdapter!=null){
                ref.get().rankAdapter.closeAllPanels();
            }
        }
    }

}
