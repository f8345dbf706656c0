package com.lanbetec.ktv.adapter;

import com.lanbetec.ktv.basics.BaseFragment;
import com.lanbetec.ktv.basics.ListPresenter;
import com.lanbetec.ktv.recyclerview.IRecycler.Adapters.SimpleAdapter;
import com.lanbetec.ktv.recyclerview.IRecycler.builder.RecyclerBuilder;
import com.lanbetec.ktv.recyclerview.IRecycler.ItemBindCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Fluent builder over ListPresenter; the parent's setters and the with* methods call each other
 * through the overrides below.
 */
public class AdapterBuilder<T> extends ListPresenter {

    @Override
    public AdapterBuilder setStartPage(int layoutId) {
        // Each override redirects to a with* method, which calls super's setter directly, so the
        // two never recurse.
        return withLayoutId(layoutId);
    }

    @Override
    public AdapterBuilder setListener(LoadListener listener) {
        return withItemClickListener(listener);
    }

    @Override
    public AdapterBuilder setDataSource(ItemBindCallback itemBindCallback) {
        return withViewHolderFactory(itemBindCallback);
    }

    @Override
    public AdapterBuilder setRequestTag(Object tag) {
        return withData(tag);
    }

    @Override
    public AdapterBuilder setData(List data) {
        return withList(data);
    }

    @Override
    public AdapterBuilder setErrorRes(int errorLayout) {
        // The header layout is stored as errorRes, and build() uses that value as the
        // SimpleAdapter item layout.
        return withHeaderLayout(errorLayout);
    }

    @Override
    public AdapterBuilder setRequestType(int footerLayout) {
        return withFooterLayout(footerLayout);
    }

    public AdapterBuilder(BaseFragment owner) {
        super(owner);
    }

    public AdapterBuilder setAdapter(com.marshalchen.ultimaterecyclerview.quickAdapter.easyRegularAdapter adapter) {
        this.adapter = adapter;
        return this;
    }

    public RecyclerBuilder build() {
        // When an adapter was supplied by setAdapter, data, layout and bind callback are ignored.
        if (adapter == null) {
            if (data == null) {
                data = new ArrayList();
            }
            // A SimpleAdapter needs both a layout id and a bind callback; a null list alone is
            // replaced by an empty one.
            if (errorRes == 0 || dataSource == null) {
                throw new IllegalArgumentException("SimpleAdapter 缺少参数！");
            }
            adapter = new SimpleAdapter<>(data, errorRes, dataSource);
        }
        return new RecyclerBuilder(recyclerView)
                .setAdapter(adapter)
                .setRefreshListener(refreshListener);
    }

    public AdapterBuilder withLayoutId(int layoutId) {
        return (AdapterBuilder) super.setStartPage(layoutId);
    }

    public AdapterBuilder withList(List data) {
        return (AdapterBuilder) super.setData(data);
    }

    public AdapterBuilder withHeaderLayout(int headerLayout) {
        return (AdapterBuilder) super.setErrorRes(headerLayout);
    }

    public AdapterBuilder withViewHolderFactory(ItemBindCallback viewHolderFactory) {
        return (AdapterBuilder) super.setDataSource(viewHolderFactory);
    }

    public AdapterBuilder withFooterLayout(int footerLayout) {
        return (AdapterBuilder) super.setRequestType(footerLayout);
    }

    public AdapterBuilder withData(Object data) {
        return (AdapterBuilder) super.setRequestTag(data);
    }

    public AdapterBuilder withItemClickListener(LoadListener listener) {
        return (AdapterBuilder) super.setListener(listener);
    }

}
