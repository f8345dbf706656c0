/*
 * Adapts a list of keyword strings into fixed-height list rows, highlighting the current keyword
 * inside each entry once setKeyword has given a non-empty value.
 */
package com.zaltatro.android.ringtone.search;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanbetec.ktv.utils.display.DensityUtils;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.util.ToolUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class KeywordAdapter extends BaseAdapter {
    /**
     * Held weakly so the adapter does not keep the Context alive; getView inflates with whatever
     * the reference still yields.
     */
    private WeakReference<Context> contextRef;
    private ArrayList<String> keywords;
    private String keyword;

    public KeywordAdapter(Context context, ArrayList<String> history) {
        contextRef = new WeakReference<Context>(context);
        // The caller's list is stored directly, not copied, so getCount and getItem follow later
        // changes the caller makes to it.
        keywords = history;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public int getCount() {
        return keywords.size();
    }

    @Override
    public Object getItem(int position) {
        return keywords.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated for every call, with its height fixed at 50dp converted to pixels
        // through the application context.
        convertView = LayoutInflater.from(contextRef.get()).inflate(R.layout.layout_keyword_item, null);
        convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                DensityUtils.dip2px(KGRingApplication.getMyApplication().getApplication(), 50.0f)));
        TextView keywordText = (TextView) convertView.findViewById(R.id.keyword_text);
        // A null or empty keyword shows the plain entry; otherwise ToolUtils.highlightKeyword
        // styles the matches.
        if (!TextUtils.isEmpty(keyword)) {
            keywordText.setText(ToolUtils.highlightKeyword(keywords.get(position), keyword));
        } else {
            keywordText.setText(keywords.get(position));
        }
        return convertView;
    }
}
