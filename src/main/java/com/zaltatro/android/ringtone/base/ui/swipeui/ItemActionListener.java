/*
 * Receives a list item's click and long press with its view, data and position.
 */
package com.zaltatro.android.ringtone.base.ui.swipeui;

import android.view.View;

/**
 * 列表项点击与长按回调
 */
public interface ItemActionListener {
    void onItemClick(View view, Object data, int position);

    void onItemLongClick(View view, Object data, int position);
}
