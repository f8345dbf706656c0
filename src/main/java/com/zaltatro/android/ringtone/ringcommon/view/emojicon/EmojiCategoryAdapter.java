/*
 * Feeds the horizontal strip of category icons, one square icon per EmojiCategory. Each bind sets
 * the icon source, mirrors the category's selected flag onto the item container and applies the
 * shared itemHeight. setItemHeight clamps a new size into a fixed range and rebinds every item. A
 * click on an icon is reported through CategoryListener with the bound position.
 */
package com.zaltatro.android.ringtone.ringcommon.view.emojicon;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaltatro.android.ringtone.ringcommon.R;
import com.zaltatro.android.ringtone.ringcommon.view.emojicon.category.EmojiCategory;

import java.util.List;

public class EmojiCategoryAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<EmojiCategory> categories;
    private CategoryListener categoryListener;
    /**
     * Starts as WRAP_CONTENT. After setItemHeight it always lies between minHeight and maxHeight.
     */
    private int itemHeight;
    private final int maxHeight;
    private int minHeight;

    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public LinearLayout container;

        public CategoryViewHolder(View view) {
            super(view);
            this.icon = (ImageView)view.findViewById(R.id.emoji_category_iv);
            this.container = (LinearLayout)view.findViewById(R.id.emoji_category_ll);
        }
    }

    public EmojiCategoryAdapter(Context context, List<EmojiCategory> categories, CategoryListener categoryListener) {
        this.itemHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        this.context = context;
        this.categories = categories;
        this.categoryListener = categoryListener;
        // The icon may fill the control bar minus its padding on both sides, e.g. a 48 px bar with
        // 6 px padding gives 48 - 12 = 36 px.
        this.maxHeight = context.getResources().getDimensionPixelSize(R.dimen.emoji_input_control_height) - context.getResources().getDimensionPixelSize(R.dimen.emoji_category_padding) * 2;
        this.minHeight = context.getResources().getDimensionPixelSize(R.dimen.normal_emoji_iv_min_height);
    }

    @Override
    public int getItemCount() {
        return this.categories.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        this.bindCategory((CategoryViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createCategoryHolder(parent, viewType);
    }

    public void bindCategory(CategoryViewHolder holder, final int position) {
        EmojiCategory category = this.categories.get(position);
        final ImageView icon = holder.icon;
        LinearLayout container = holder.container;
        // There are three cases: a resource id other than -1 wins, then an icon URL, and only when
        // neither exists does the description become the content description.
        if(category.getIconRes() != -1) {
            icon.setContentDescription("");
            icon.setImageResource(category.getIconRes());
        } else if(!TextUtils.isEmpty(category.getIconUrl())) {
            icon.setContentDescription("");
            icon.setImageDrawable(null);
        } else {
            icon.setContentDescription(category.getDescription());
            icon.setImageDrawable(null);
        }

        // The container's state changes only when it differs from the category flag, which avoids
        // redundant state updates during rebinding.
        if(category.isSelected()) {
            if(!container.isSelected()) {
                container.setSelected(true);
            }
        } else if(container.isSelected()) {
            container.setSelected(false);
        }
        android.view.ViewGroup.LayoutParams layoutParam = icon.getLayoutParams();
        // The icon is kept square at itemHeight. The params object is changed in place only when
        // its height differs from itemHeight.
        if(layoutParam.height != this.itemHeight) {
            layoutParam.height = this.itemHeight;
            layoutParam.width = this.itemHeight;
        }

        // Each bind installs a new listener that captures this bind's position, so a click reports
        // the position the holder was last bound to.
        icon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                icon.setSelected(true);
                if(categoryListener != null) {
                    categoryListener.onCategorySelected(position);
                }

            }
        });
    }

    /**
     * Clamps the size before storing it, e.g. with max 36 and min 20 a value of 50 becomes 36 and
     * 10 becomes 20. Items are rebound only when the clamped value actually changes.
     */
    public void setItemHeight(int itemHeight) {
        if(itemHeight > this.maxHeight) {
            itemHeight = this.maxHeight;
        } else if(itemHeight < this.minHeight) {
            itemHeight = this.minHeight;
        }

        if(this.itemHeight != itemHeight) {
            this.itemHeight = itemHeight;
            this.notifyDataSetChanged();
        }

    }

    public CategoryViewHolder createCategoryHolder(ViewGroup parent, int viewType) {
        View newView = LayoutInflater.from(this.context).inflate(R.layout.item_list_emoji_gategory, parent, false);
        return new CategoryViewHolder(newView);
    }

    public interface CategoryListener {
        void onCategorySelected(int position);
    }
}
