/*
 * Combines a category icon strip with a ViewPager of emoji fragments. Height changes go both to
 * the fragments and to the strip's icon size. setupEmojiInput must be called first: it stores the
 * edit callback and builds the category list and both adapters. selectCategory keeps the selected
 * flag, the strip and the pager in sync. calculateEmojiSpacing is the shared sizing rule, also
 * used by NomalEmojiFragment, for fitting three icon rows into a given height.
 */
package com.zaltatro.android.ringtone.ringcommon.view.emojicon;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zaltatro.android.ringtone.ringcommon.R;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.view.RecyclerViewNoBugLinearLayoutManager;
import com.zaltatro.android.ringtone.ringcommon.view.emojicon.category.EmojiCategory;
import com.zaltatro.android.ringtone.ringcommon.view.emojicon.util.EmojiLayoutHelper;

import java.util.ArrayList;
import java.util.List;

public class EmojiInputLayout extends LinearLayout implements EmojiCategoryAdapter.CategoryListener {
    private static final String TAG = EmojiInputLayout.class.getSimpleName();
    private Context context;
    private View rootView;
    private ViewPager emojiViewPager;
    private RecyclerView categoryRecycler;
    private List<EmojiCategory> categories;
    private EmojiCategory selectedCategory;
    private EmojiCategoryAdapter categoryAdapter;
    private EmojiFragmentAdapter fragmentAdapter;
    private EmojiEditCallback emojiEditCallback;
    private LinearLayout inputContainer;
    private boolean justBasicEmoji;
    /**
     * Holds the default height until setEmojiInputLayoutHeight supplies a positive value.
     * Fragments read it when they are created.
     */
    private int emojiLayoutHeight;

    public EmojiInputLayout(Context context) {
        super(context);
        this.emojiLayoutHeight = EmojiLayoutHelper.getDefaultHeight(this.getContext());
        this.initViews(context);
    }

    public EmojiInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.emojiLayoutHeight = EmojiLayoutHelper.getDefaultHeight(this.getContext());
        this.initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        this.rootView = inflater.inflate(R.layout.emoji_input_layout, this, true);
        this.inputContainer = (LinearLayout)this.rootView.findViewById(R.id.emoji_input_ll);
        this.emojiViewPager = (ViewPager)this.rootView.findViewById(R.id.emoji_input_vp);
        this.categoryRecycler = (RecyclerView)this.rootView.findViewById(R.id.emoji_category_rv);
    }

    /**
     * Builds a list with a single category (id 1, preselected) whose factory creates a
     * NomalEmojiFragment. The list is shared by the strip adapter and the pager adapter, so their
     * positions match.
     */
    private void initEmojiFragments(FragmentManager fragmentManager) {
        this.categories = new ArrayList();
        this.categories.add(new EmojiCategory(1, "", true, R.drawable.emoji_category_logo, new EmojiCategory.FragmentFactory() {
            @Override
            public BaseEmojiFragment createFragment() {
                // Reads emojiLayoutHeight when the pager asks for the fragment, not when the
                // category is built, so the fragment gets the height current at that time.
                return NomalEmojiFragment.newInstance(emojiLayoutHeight);
            }
        }));
        this.categoryAdapter = new EmojiCategoryAdapter(this.context, this.categories, this);

        // Orientation 0 is horizontal, not reversed.
        this.categoryRecycler.setLayoutManager(new RecyclerViewNoBugLinearLayoutManager(this.context, 0, false));

        this.categoryRecycler.setAdapter(this.categoryAdapter);
        this.fragmentAdapter = new EmojiFragmentAdapter(fragmentManager, this.context, this.categories, this.emojiEditCallback);
        Logger.logDebugTagged(TAG, "new EmojiFragmentAdapter mEmojiEditCallBack=" + this.emojiEditCallback);
        this.emojiViewPager.setAdapter(this.fragmentAdapter);
        // Runs before the page listener is added. Because the category is already preselected with
        // id 1, the id check in selectCategory makes this call do nothing.
        this.selectCategory(0);
        this.emojiViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageSelected(int position) {
                EmojiInputLayout.this.selectCategory(position);
            }

            public void onPageScrollStateChanged(int state) {
            }
        });
    }


    /**
     * Returns {spacing, iconHeight}, where an iconHeight of -1 means the icons fit at their own
     * size. Needed height = rows × icon + control bar + padding on both sides + pointer height.
     * With icon 30, 3 rows, bar 48, padding 2×4, pointer 10, that is 90 + 48 + 8 + 10 = 156. A
     * layout of 216 gives spacing (216 - 156) / 4 = 15, well under the 60 cap, and -1. A layout of
     * 126 gives spacing 0 and icons of (126 - 66) / 3 = 20. An exact fit gives {0, -1}.
     */
    public static int[] calculateEmojiSpacing(Context context, int iconSize, int rowCount, int vppHeight, int emojiLayoutHeight) {
        int spacingSize = 0;
        int emojiIconHeight = 0;
        // A zero height, such as a fragment built before any height was set, falls back to the
        // default height.
        if(emojiLayoutHeight == 0) {
            emojiLayoutHeight = EmojiLayoutHelper.getDefaultHeight(context);
        }

        int maxSpacingSize = iconSize * 2;
        int controlHeight = context.getResources().getDimensionPixelSize(R.dimen.emoji_input_control_height);
        int paddingHeight = context.getResources().getDimensionPixelSize(R.dimen.emoji_input_vp_padding_size) * 2;
        emojiIconHeight = iconSize * rowCount + controlHeight + paddingHeight + vppHeight;
        int iconHeight = -1;
        if(emojiLayoutHeight > emojiIconHeight) {
            spacingSize = (emojiLayoutHeight - emojiIconHeight) / (rowCount + 1);
        } else if(emojiLayoutHeight < emojiIconHeight) {
            iconHeight = (emojiLayoutHeight - (controlHeight + paddingHeight + vppHeight)) / rowCount;
        }

        // The gaps never grow beyond twice the icon size, so very tall layouts leave extra space
        // unused rather than spreading the rows apart.
        if(spacingSize > maxSpacingSize) {
            spacingSize = maxSpacingSize;
        }

        Logger.logDebugTagged(TAG, "emojiLayoutHeight=" + emojiLayoutHeight + ",emojiIconHeight=" + emojiIconHeight + ",spacingSize=" + spacingSize + ",paddingHeight=" + paddingHeight);
        return new int[]{spacingSize, iconHeight};
    }


    @Override
    public void onCategorySelected(int position) {
    }

    public EmojiEditCallback getEmojiEditCallBack(){
        return this.emojiEditCallback;
    }

    /**
     * Heights of zero or less are ignored. A positive height is stored even before views exist,
     * but fragments and strip icons are updated only when it differs from the current params
     * height.
     */
    public void setEmojiInputLayoutHeight(int emojiLayoutHeight) {
        if(emojiLayoutHeight > 0) {
            this.emojiLayoutHeight = emojiLayoutHeight;
            if(this.rootView != null) {
                ViewGroup.LayoutParams params = this.rootView.getLayoutParams();
                if(params.height != emojiLayoutHeight) {
                    params.height = emojiLayoutHeight;
                    this.rootView.setLayoutParams(params);
                    if(this.fragmentAdapter != null) {
                        this.fragmentAdapter.updateFragmentsHeight(emojiLayoutHeight);
                    }

                    if(this.categoryAdapter != null) {
                        int iconSize = this.context.getResources().getDimensionPixelSize(R.dimen.normal_emoji_iv_height);
                        // Uses the same inputs as NomalEmojiFragment.updateEmojiHeight, so when
                        // the emoji rows must shrink, the category icons shrink to the same size.
                        int[] result = calculateEmojiSpacing(this.getContext(), iconSize, 3, this.context.getResources().getDimensionPixelSize(R.dimen.emojiicon_vpp_height), emojiLayoutHeight);
                        if(result[1] != -1) {
                            this.categoryAdapter.setItemHeight(result[1]);
                        }
                    }
                }
            }

        }
    }

    /**
     * The callback must be stored before initEmojiFragments, because the fragment adapter is
     * handed the callback at construction. justBasicEmoji is only stored and logged.
     */
    public void setupEmojiInput(EmojiEditCallback callBack, FragmentManager fragmentManager, boolean justBasicEmoji) {
        this.emojiEditCallback = callBack;
        this.justBasicEmoji = justBasicEmoji;
        this.initEmojiFragments(fragmentManager);
        this.inputContainer.setVisibility(VISIBLE);
        Logger.logDebugTagged(TAG, "setEmojiEditCallBack mEmojiEditCallBack=" + this.emojiEditCallback + ",mJustBasicEmoji=" + this.justBasicEmoji);
    }

    private void selectCategory(int position) {
        EmojiCategory category = this.categories.get(position);
        // Compares by category id, so selecting the current category again does nothing. This also
        // keeps the setCurrentItem call below from looping back through onPageSelected.
        if(this.selectedCategory == null || category.getId() != this.selectedCategory.getId()) {
            if(this.selectedCategory != null) {
                this.selectedCategory.setSelected(false);
            }

            this.selectedCategory = category;
            this.selectedCategory.setSelected(true);
            // Scrolls the strip to the icon, rebinds it so the highlight moves, and turns the
            // pager to the matching page.
            this.categoryRecycler.scrollToPosition(position);
            this.categoryAdapter.notifyDataSetChanged();
            this.emojiViewPager.setCurrentItem(position);
        }
    }
}
