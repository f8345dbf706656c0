/*
 * Binds a fragment's template_list recycler and template_prompt view to the fragment's model.
 * refreshListener starts refreshAsync from startPage or loadAsync from the current pageIndex, and
 * the model's results come back to onPageLoaded or onRefreshed. Both handlers first run
 * parseResult to choose a prompt or toast, then set load-more state against pageSize and advance
 * pageIndex. Clicking the prompt retries the request, and LoadListener hears each request start
 * and, 250 ms after each result, whether the data loaded.
 */
package com.lanbetec.ktv.basics;

import android.view.View;

import com.lanbetec.ktv.R;
import com.lanbetec.ktv.adapter.ApiCallback;
import com.lanbetec.ktv.http.ApiResponse;
import com.lanbetec.ktv.recyclerview.IRecycler.IRecyclerView;
import com.lanbetec.ktv.recyclerview.IRecycler.ItemBindCallback;
import com.lanbetec.ktv.recyclerview.IRecycler.RecyclerRefreshListener;
import com.lanbetec.ktv.utils.CommonUtils;
import com.lanbetec.ktv.utils.ToastUtils;
import com.lanbetec.ktv.view.prompt.IPromptLayout;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Pages a list through the fragment's model; onPageLoaded appends a page, onRefreshed replaces the
 * list.
 */
public abstract class ListPresenter<T, D extends ListPresenter> implements View.OnClickListener, ApiCallback {

    private final BaseModel model;
    /**
     * When setData was never called, onRefreshed points this at the adapter's private source list
     * by reflection.
     */
    protected List<T> data;
    protected final IRecyclerView recyclerView;
    private int requestType;
    private int startPage;
    private Object requestTag;
    /**
     * Not assigned in this class; parseResult and both handlers use it without a null check, so it
     * must be set before the first result arrives.
     */
    protected com.marshalchen.ultimaterecyclerview.quickAdapter.easyRegularAdapter adapter;
    /**
     * Next page to request; onRefresh resets it to startPage.
     */
    private int pageIndex;
    protected ItemBindCallback<T> dataSource;
    protected int itemLayout;
    private IPromptLayout promptLayout;
    private LoadListener listener;
    /**
     * A page shorter than this is treated as the last page.
     */
    private int pageSize = 15;

    /**
     * The fragment must already have its view and model, because findView returns null without a
     * view.
     */
    public ListPresenter(BaseFragment fragment) {
        recyclerView = (IRecyclerView) fragment.findView(R.id.template_list);
        model = fragment.getModel();

        promptLayout = (IPromptLayout) fragment.findView(R.id.template_prompt);
        if (promptLayout == null) {
            // The fallback layout is not added to any view here, but prompt calls still have a
            // target.
            promptLayout = new IPromptLayout(fragment.getContext());
        }

        promptLayout.setOnPromptClickListener(this);
    }

    @Override
    public void onPageLoaded(ApiResponse response) {
        final List<T> data = parseResult(response);

        // With pageSize 15: a failed response or 15 items resets load more, so the next scroll can
        // request again; a loaded response with 7 items, an empty list or null data disables load
        // more.
        if (!response.loaded || (data != null && data.size() >= pageSize)) {
            recyclerView.resetLoadMoreState();
        } else if (data == null || data.size() < pageSize) {
            recyclerView.setLoadMoreEnabled(false);
        }

        if (data != null) {
            // Runs for any loaded response whose data is non-null, an empty list included; insert
            // appends after the existing items.
            pageIndex++;
            adapter.insert(data);
        }

        if (listener != null) {
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.onDataLoaded(response.loaded);
                }
            }, 250);
        }
    }

    /**
     * Here loaded being true marks usable data; otherwise an empty adapter shows an error or
     * no-network prompt, while a non-empty one shows a toast.
     */
    private List<T> parseResult(ApiResponse response) {
        List<T> data = null;
        if (response.loaded) {
            data = (List<T>) response.data;
            if (data == null || data.isEmpty()) {
                // The empty prompt shows only when the list has nothing yet; an empty later page
                // leaves the shown items alone.
                if (adapter.isEmpty()) {
                    promptLayout.showEmptyPrompt();
                }
            } else {
                hidePrompt();
            }
        } else {
            if (adapter.isEmpty()) {
                if (CommonUtils.isNetworkAvailable()) {
                    promptLayout.showServicePrompt();
                    if(response.errorCode == 10101){
                        promptLayout.setShowErrorText("登录信息过期，请重新登录");
                    }
                } else {
                    promptLayout.showNetworkPrompt();
                }
            } else {
                ToastUtils.showToast(response.getErrorMessage()).show();
            }
        }
        promptLayout.resetEmptyClicked();
        return data;
    }


    @Override
    public void onRefreshed(ApiResponse response) {
        List<T> data = parseResult(response);

        recyclerView.refreshComplete();
        if (recyclerView.hasLoadMoreView()) {
            // The ternary amounts to data != null && data.size() >= pageSize.
            recyclerView.setLoadMoreEnabled(data == null || data.size() < pageSize ? false : true);
        }

        if (data != null) {
            // Taking the adapter's own source list means clearing and refilling this.data changes
            // what the adapter shows.
            if(this.data == null){
                try {
                    Field field = com.marshalchen.ultimaterecyclerview.quickAdapter.easyRegularAdapter.class.getDeclaredField("source");
                    field.setAccessible(true);
                    this.data = (List<T>) field.get(adapter);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }

            // The old items are cleared even when the refresh returns an empty list, and the empty
            // prompt is then shown.
            this.data.clear();
            if (data.isEmpty()) {
                promptLayout.showEmptyPrompt();
            } else {
                // Example: with startPage 1, the refresh asks for page 1 and pageIndex becomes 2,
                // so the next load more asks for page 2.
                pageIndex++;
                this.data.addAll(data);
            }
            adapter.notifyDataSetChanged();
        }

        if (listener != null) {
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.onDataLoaded(response.loaded);
                }
            }, 250);
        }
    }


    public D setStartPage(int startPage) {
        // Sets both values, so it should be called before the first request.
        this.startPage = startPage;
        this.pageIndex = startPage;
        return (D) this;
    }

    public D setData(List<T> data) {
        this.data = data;
        return (D) this;
    }

    public D setItemLayout(int itemLayout) {
        this.itemLayout = itemLayout;
        return (D) this;
    }

    public D setDataSource(ItemBindCallback<T> dataSource) {
        this.dataSource = dataSource;
        return (D) this;
    }

    public D setRequestType(int requestType) {
        this.requestType = requestType;
        return (D) this;
    }

    public D setRequestTag(Object tag) {
        this.requestTag = tag;
        return (D) this;
    }


    public void hidePrompt() {
        promptLayout.setVisibility(View.GONE);
    }


    protected final RecyclerRefreshListener refreshListener = new RecyclerRefreshListener() {

        @Override
        protected void onLoadMore() {
            if (listener != null) {
                listener.onRequestStart();
            }
            // Requests the current pageIndex without changing it; the index advances only when
            // onPageLoaded receives data.
            model.loadAsync(ListPresenter.this, requestType, pageIndex, pageSize, requestTag);
        }

        @Override
        protected void onRefresh() {
            if (listener != null) {
                listener.onRequestStart();
            }
            pageIndex = startPage;
            model.refreshAsync(ListPresenter.this, requestType, pageIndex, pageSize, requestTag);
        }
    };

    @Override
    public void onClick(View v) {
        // Retries with a refresh when the recycler has a refresh header, and with load more
        // otherwise.
        if (recyclerView.hasRefreshHeader()) {
            recyclerView.notifyRefresh();
        } else {
            recyclerView.notifyLoadMore();
        }
    }

    public D setListener(LoadListener listener) {
        this.listener = listener;
        return (D) this;
    }

    /**
     * Both methods are empty defaults; subclasses override only the ones they need.
     */
    public static class LoadListener {
        public void onRequestStart() {

        }

        public void onDataLoaded(boolean loaded) {
        }
    }
}
