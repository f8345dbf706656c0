/*
 * Dialog that lets the user pick a video filter from a list grouped by category. The constructor
 * reads filter_list.json from the assets into FilterInfo objects and builds one category tab per
 * run of equal mPid values. onCreate wires two horizontal lists: tapping a tab scrolls the filter
 * list to that category's first filter, and tapping a filter highlights its category tab through
 * the shared CategoryAdapter. The filter listener is handed to the filter adapter inside onCreate,
 * so it has to be set before the dialog is first shown.
 */
package com.zaltatro.android.ringtone.video.merge.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.sourcemix.entity.FilterInfo;
import com.zaltatro.sourcemix.utils.GsonUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 滤镜弹窗
 */
public class FilterDialog extends BaseDialog {

    private RecyclerView categoryList;
    private RecyclerView filterList;
    private OnFilterSelectListener filterListener;
    /**
     * Replaced by the parsed list in loadData; that list object is then shared with
     * FilterListAdapter, which flips its mCheck flags.
     */
    private List<FilterInfo> filters = new ArrayList<>();
    /**
     * Shared with CategoryAdapter, which toggles the selected flags on these same items.
     */
    private ArrayList<CategoryItem> categories = new ArrayList<>();

    public FilterDialog(Activity activity) {
        super(activity);
        loadData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_select_filter);
        super.onCreate(savedInstanceState);

        categoryList = (RecyclerView) findViewById(R.id.category_list);
        CategoryAdapter categoryAdapter = new CategoryAdapter(categories, new CategoryAdapter.OnCategoryScrollListener() {
            @Override
            public void onCategoryScroll(int pos) {
                ((LinearLayoutManager) filterList.getLayoutManager()).scrollToPositionWithOffset(pos, 0);
            }
        });
        categoryList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        categoryList.setAdapter(categoryAdapter);

        filterList = (RecyclerView) findViewById(R.id.filter_list);
        // Giving the filter adapter the category adapter lets a filter tap move the tab highlight.
        FilterListAdapter filterListAdapter = new FilterListAdapter(filters, categoryAdapter);
        // Reads filterListener once; a listener set after onCreate has run does not reach this
        // adapter.
        filterListAdapter.setOnFilterSelectListener(filterListener);
        filterList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        filterList.setAdapter(filterListAdapter);

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void loadData() {
        // Each part loads only while its list is empty, so a repeated call does not duplicate
        // data.
        if (filters.size() <= 0) {
            //加载滤镜数据
            String json = "";
            try {
                InputStream is = getContext().getAssets().open("filter_list.json");
                int length = is.available();
                byte[] buffer = new byte[length];
                // The buffer is sized from available() and filled with a single read; if opening
                // or reading fails, json stays empty and the exception is only printed.
                is.read(buffer);
                json = new String(buffer);
            } catch (IOException e) {
                e.printStackTrace();
            }
            filters = (List<FilterInfo>) GsonUtil.fromJson(json, new TypeToken<List<FilterInfo>>() {
            }.getType());
            // The first filter starts checked, so the list opens with a highlighted entry.
            filters.get(0).mCheck = true;
        }
        if (categories.size() <= 0) {
            // A fixed tab with id 0 at filter index 0 always comes first.
            CategoryItem categoryAll = new CategoryItem();
            categoryAll.text = FilterNames.getFilterName(0);
            categoryAll.position = 0;
            categoryAll.categoryId = 0;
            categoryAll.selected = true;
            categories.add(categoryAll);
            int pid = 0;
            // Tabs come from runs of equal mPid in file order. With pids [0, 0, 1, 1, 2] the tabs
            // are id 0 at index 0 (the fixed tab), id 1 at index 2 and id 2 at index 4. Leading
            // pid 0 filters add nothing, because pid starts at 0. A pid that shows up again after
            // another pid gets a second tab.
            for (FilterInfo filter : filters) {
                if (filter.mPid != pid) {//新的分类
                    CategoryItem item = new CategoryItem();
                    item.text = FilterNames.getFilterName(filter.mPid);
                    item.categoryId = filter.mPid;
                    item.position = filters.indexOf(filter);
                    categories.add(item);
                    pid = filter.mPid;
                }
            }
        }
    }

    public void setOnFilterSelectListener(OnFilterSelectListener listener) {
        this.filterListener = listener;
    }

    public interface OnFilterSelectListener {
        void onFilterSelected(FilterInfo info);
    }
}
