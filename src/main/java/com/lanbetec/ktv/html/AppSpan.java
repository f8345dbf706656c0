/*
 * A URL span for app_a links that draws its text in a fixed dark blue with an underline;
 * HtmlParser attaches it to the text found between app_a tags.
 */
package com.lanbetec.ktv.html;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

/**
 * <app_a> 标签样式
 */
@SuppressLint("ParcelCreator")
public class AppSpan extends URLSpan {

    /**
     * 类型key
     */
    public final String typeKey;

    /**
     * 房间id key
     */
    public final String roomIdKey;

    public AppSpan(String url) {
        super(url);
        typeKey = "type";
        roomIdKey = "room_id";
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // super.updateDrawState runs first, so this color replaces the link color it chose.
        ds.setColor(Color.parseColor("#004598"));
        ds.setUnderlineText(true);
    }

    @Override
    public void onClick(View widget) {
        widget.getContext();
    }

}
