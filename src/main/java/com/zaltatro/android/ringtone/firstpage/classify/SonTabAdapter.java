/*
 * Fills a grid of child categories in one of two looks, fixed per adapter: text-only cells, or
 * icon cells whose image loads with a default placeholder. Each cell can show a badge chosen from
 * the child's numeric mark. A tap logs a statistics event with the child's name, then either
 * switches the tab inside the current ClassifySongTabActivity or opens that screen for the child.
 * The context must be an Activity, since the click handler casts it.
 */
package com.zaltatro.android.ringtone.firstpage.classify;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.model.ClassiflyTabList;
import com.zaltatro.android.ringtone.ringcommon.helper.ImageLoader;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.util.PageNavigator;

import java.util.List;

public class SonTabAdapter extends RecyclerView.Adapter<SonTabAdapter.SonTabHolder> {
    private static final String TAG = SonTabAdapter.class.getSimpleName();
    private final List<ClassiflyTabList.SonInfot> sonList;

    private Context context;
    /**
     * true makes every item view type 2 (icon cells), false makes every item type 1 (text cells).
     */
    private boolean iconMode;

    @Override
    public void onBindViewHolder(SonTabHolder holder, int position) {
        bindSonViewHolder(holder, position);
    }

    @Override
    public SonTabHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSonViewHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(SonTabHolder holder) {
        releaseSonViewHolder(holder);
    }


    public SonTabAdapter(List<ClassiflyTabList.SonInfot> itemList, Context context,boolean iconMode) {
        this.sonList = itemList;
        this.context = context;
        this.iconMode=iconMode;
    }

    /**
     * The type depends only on iconMode, so one adapter never mixes the two layouts.
     */
    @Override
    public int getItemViewType(int position) {
        if(iconMode){
            return 2;
        }else{
            return 1;
        }


    }

    public SonTabHolder createSonViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Type 1 inflates the text cell; any other type inflates the icon cell.
        if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_list_rv_tab_son, parent, false);

        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_list_rv_tab_son_icon, parent, false);
        }
        return new SonTabHolder(view, viewType);
    }


    public void bindSonViewHolder(final SonTabHolder holder, int position) {
        int type = getItemViewType(position);
        holder.sonInfo = sonList.get(position);
        // A null name is shown as the text null through the concatenation.
        holder.nameText.setText("" + holder.sonInfo.getName());
        // Only icon cells have an iconImage; for type 1 it is null, so image loading is skipped.
        if(type!=1){
            ImageLoader.loadImage(holder.sonInfo.getIcon(),holder.iconImage,R.drawable.defalut_tab_son);
        }
        // A mark of 1 shows the hot badge and 2 shows the new badge. Any other number leaves
        // markImage empty.
        holder.markImage.setImageDrawable(null);
        // The badge was cleared just before this so a recycled cell never keeps the badge of the
        // child it showed earlier; a null or empty mark stops here with no badge. A non-empty mark
        // must be a decimal integer, since Integer.parseInt throws NumberFormatException on
        // anything else.
        if (!TextUtils.isEmpty(holder.sonInfo.mark)) {
            int mark=Integer.parseInt(holder.sonInfo.mark);
            if (mark==1) {
                holder.markImage.setImageResource(R.drawable.first_tag_hot);

            } else if (mark==2) {
                holder.markImage.setImageResource(R.drawable.first_tag_new);
            }

        }
        // The listener reads holder.sonInfo when tapped, so it acts on whichever child the holder
        // is bound to at that moment.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatisticsUtil.onEventWithValue(context,"V370_hometab_classifysong_click"
                                            ,holder.sonInfo.getName());

                Activity activity=(Activity)context;
                // Inside ClassifySongTabActivity the tap only changes the selected tab there; from
                // any other activity it opens that screen with this child, passing false as the
                // last argument.
                if(activity instanceof ClassifySongTabActivity){
                    ((ClassifySongTabActivity)activity).selectTab(holder.sonInfo);
                }else{
                    PageNavigator.openClassifySongTabWithInfo((Activity) context, holder.sonInfo,false);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return sonList.size();
    }

    public void releaseSonViewHolder(SonTabHolder holder) {
        // Calls the base onViewRecycled directly; the overridden onViewRecycled delegates here, so
        // calling it would recurse.
        super.onViewRecycled(holder);
        Logger.logDebugTagged(TAG, "into onViewRecycled");
    }


    public class SonTabHolder extends RecyclerView.ViewHolder {

        public View rootView;
        public TextView nameText;
        public ImageView markImage;
        public ImageView iconImage;
        public int viewType;
        public ClassiflyTabList.SonInfot sonInfo;


        /**
         * The view ids differ per layout. Type 1 finds only the name text, other types also find
         * the icon, and markImage is looked up in both layouts.
         */
        public SonTabHolder(View convertView, int viewType) {
            super(convertView);
            this.rootView = convertView;
            this.viewType = viewType;

            if (viewType == 1) {
                nameText = (TextView) convertView.findViewById(R.id.classify_tab_son_item_content);
            } else {
                nameText = (TextView) convertView.findViewById(R.id.classify_tab_son_icon_content);
                iconImage=(ImageView)convertView.findViewById(R.id.classify_tab_son_icon);
            }
            markImage = (ImageView) convertView.findViewById(R.id.classify_tab_mark);


        }


        @Override
        public String toString() {
            return super.toString() + " '" + nameText.getText() + "'";
        }
    }
}
