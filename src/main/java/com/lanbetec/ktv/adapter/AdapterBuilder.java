/*
 * Configures a list screen fluently and turns the settings into a RecyclerBuilder. Each inherited
 * setter is overridden to forward to a matching with* method. That method calls the ListPresenter
 * setter and casts the result back, so chains keep the AdapterBuilder type. build() is the final
 * call: it takes an adapter given through setAdapter as is, or else creates a SimpleAdapter from
 * the list, item layout and bind callback, then hands it with the recycler view and refresh
 * listener to a new RecyclerBuilder.
 */
package com.lanbetec.ktv.adapter;

import com.lanbetec.ktv.basics.BaseFragment;
import com.lanbetec.ktv.basics.ListPresenter;
import com.lanbetec.ktv.recyclerview.IRecycler.Adapters.SimpleAdapter;
import com.lanbetec.ktv.recyclerview.IRecycler.builder.RecyclerBuilder;
import com.lanbetec.ktv.recyclerview.IRecycler.ItemBindCallback;

import java.util.ArrayList;
import java.util.List;

public class AdapterBuilder<T> extends ListPresenter {

    @Override
    public AdapterBuilder setStartPage(int startPage) {
        return withStartPage(startPage);
    }

    @Override
    public AdapterBuilder setListener(LoadListener listener) {
        return withLoadListener(listener);
    }

    @Override
    public AdapterBuilder setDataSource(ItemBindCallback itemBindCallback) {
        return withItemBindCallback(itemBindCallback);
    }

    @Override
    public AdapterBuilder setRequestTag(Object tag) {
        return withRequestTag(tag);
    }

    @Override
    public AdapterBuilder setData(List data) {
        return withList(data);
    }

    @Override
    public AdapterBuilder setItemLayout(int itemLayout) {
        // build() passes itemLayout to the SimpleAdapter as its item layout.
        return withItemLayout(itemLayout);
    }

    @Override
    public AdapterBuilder setRequestType(int requestType) {
        return withRequestType(requestType);
    }

    public AdapterBuilder(BaseFragment owner) {
        super(owner);
    }

    /**
     * An adapter set here makes build() skip its SimpleAdapter path, so the list, item layout and
     * bind callback are then not checked.
     */
    public AdapterBuilder setAdapter(com.marshalchen.ultimaterecyclerview.quickAdapter.easyRegularAdapter adapter) {
        this.adapter = adapter;
        return this;
    }

    /**
     * Without an adapter, an itemLayout of 0 or a missing bind callback throws
     * IllegalArgumentException, while a null list becomes an empty ArrayList. The created adapter
     * is stored in the field, so a second build() reuses it.
     */
    public RecyclerBuilder build() {
        if (adapter == null) {
            if (data == null) {
                data = new ArrayList();
            }
            if (itemLayout == 0 || dataSource == null) {
                throw new IllegalArgumentException("SimpleAdapter 缺少参数！");
            }
            adapter = new SimpleAdapter<>(data, itemLayout, dataSource);
        }
        return new RecyclerBuilder(recyclerView)
                .setAdapter(adapter)
                .setRefreshListener(refreshListener);
    }

    public AdapterBuilder withStartPage(int startPage) {
        // The cast holds only while ListPresenter's setters return this object, and every with*
        // method below depends on the same.
        return (AdapterBuilder) super.setStartPage(startPage);
    }

    public AdapterBuilder withList(List data) {
        return (AdapterBuilder) super.setData(data);
    }

    public AdapterBuilder withItemLayout(int itemLayout) {
        return (AdapterBuilder) super.setItemLayout(itemLayout);
    }

    public AdapterBuilder withItemBindCallback(ItemBindCallback itemBindCallback) {
        return (AdapterBuilder) super.setDataSource(itemBindCallback);
    }

    public AdapterBuilder withRequestType(int requestType) {
        return (AdapterBuilder) super.setRequestType(requestType);
    }

    public AdapterBuilder withRequestTag(Object tag) {
        return (AdapterBuilder) super.setRequestTag(tag);
    }

    public AdapterBuilder withLoadListener(LoadListener listener) {
        return (AdapterBuilder) super.setListener(listener);
    }

}
