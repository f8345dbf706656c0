/*
 * Holds one emoji-panel tab: its id, description, icon resource and selection flag, plus a factory
 * that builds the tab's fragment when asked.
 */
package com.zaltatro.android.ringtone.ringcommon.view.emojicon.category;

import com.zaltatro.android.ringtone.ringcommon.view.emojicon.BaseEmojiFragment;

/**
 * A tab of the emoji panel: its icon and the fragment that shows its emojis.
 */
public class EmojiCategory {

    /**
     * Holding a factory rather than a fragment means the fragment is only built when
     * createFragment is called.
     */
    public interface FragmentFactory {
        BaseEmojiFragment createFragment();
    }

    private final int id;
    private final String description;
    /**
     * The only mutable field; every other field is fixed at construction.
     */
    private boolean selected;
    private final int iconRes;
    private final FragmentFactory fragmentFactory;

    public EmojiCategory(int id, String description, boolean selected, int iconRes, FragmentFactory fragmentFactory) {
        this.id = id;
        this.description = description;
        this.selected = selected;
        this.iconRes = iconRes;
        this.fragmentFactory = fragmentFactory;
    }

    public int getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Only this tab's flag changes. Keeping a single tab selected is up to the caller.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * -1 when the icon comes from a url.
     */
    public int getIconRes() {
        return iconRes;
    }

    public String getIconUrl() {
        return null;
    }

    public FragmentFactory getFragmentFactory() {
        return fragmentFactory;
    }
}
