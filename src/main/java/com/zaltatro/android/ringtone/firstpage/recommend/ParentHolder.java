package com.zaltatro.android.ringtone.firstpage.recommend;

import android.support.v7.widget.RecyclerView;

/**
 * 推荐页中嵌套列表的adapter基类，数据变化时由推荐页通知刷新
 */
public abstract class ParentHolder extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
}
