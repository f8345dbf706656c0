/*
 * Lists the user's earlier withdrawal accounts and opens the account form with one of them in mode
 * 1, or with none in mode 0 for a new account. The bundle_add_count argument picks between two
 * paths. Opened from the form, the choice is pushed back into the existing form through
 * applyBankMode and this page closes. Otherwise a new form fragment is added, carrying the mode,
 * the account and the recharge parcelable taken from this page's arguments. Accounts come from
 * requestBoundBankCard and are shown one per row.
 */
package com.zaltatro.android.ringtone.withdraw;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lanbetec.ktv.basics.BaseFragment;
import com.lanbetec.ktv.utils.bundle.FragmentArgsBuilder;
import com.lanbetec.ktv.view.TitleBarHolder;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.http.api.RingApi;
import com.zaltatro.android.ringtone.http.framework.HttpError;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.model.RingBackMusicRespone;
import com.zaltatro.android.ringtone.model.UserBankInfo;
import com.zaltatro.android.ringtone.util.ErrorHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史提现账户：选中一个账户后按详情模式填入提现账户页面，或新填一个账户。
 * 从提现账户页面打开时(bundle_add_count)选中后返回该页面。
 */
public class HistoricalAccountFragment extends BaseFragment implements HttpRequestHelper.ResponseListener<String> {
    /**
     * Parallel to the adapter rows, so a tapped position indexes the matching account.
     */
    private final List<UserBankInfo> accounts = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_withdraw_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TitleBarHolder.of(this)
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goBack();
                    }
                })
                .getTitleBar()
                .setTitle("历史账户");
        ListView listView = (ListView) view.findViewById(R.id.withdraw_list);
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openAccount(1, accounts.get(position));
            }
        });
        TextView addView = (TextView) view.findViewById(R.id.withdraw_list_add);
        // The add row is shown only when this page was not opened from the form.
        addView.setVisibility(isFromBankPage() ? View.GONE : View.VISIBLE);
        addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAccount(0, null);
            }
        });
        showLoading("");
        RingApi.getInstance().requestBoundBankCard(this, new HttpError(1));
    }

    private boolean isFromBankPage() {
        // True only when the value is exactly 1. With no arguments or no such key it is false,
        // because getInt defaults to 0.
        return getArguments() != null && getArguments().getInt("bundle_add_count") == 1;
    }

    private void openAccount(int mode, UserBankInfo account) {
        if (isFromBankPage()) {
            // If the form is not found, the choice is lost, but the page still goes back.
            WithdrawBankFragment withdrawBankFragment = ((WithdrawBankActivity) getActivity()).findFragment(WithdrawBankFragment.class);
            if (withdrawBankFragment != null) {
                withdrawBankFragment.applyBankMode(mode, account);
            }
            goBack();
            return;
        }
        WithdrawBankFragment withdrawBankFragment = new WithdrawBankFragment();
        // The new form reads show_detail for its mode and detail_data for the account, which is
        // null for a new one. The recharge parcelable is forwarded unchanged from this page's
        // arguments.
        FragmentArgsBuilder.of(withdrawBankFragment)
                .putInt("show_detail", mode)
                .putSerializable("detail_data", account)
                .putParcelable("recharge", getArguments().getParcelable("recharge"))
                .build();
        addFragment(withdrawBankFragment, true);
    }

    @Override
    public void onSuccess(String response, HttpError httpError) {
        hideLoading();
        RingBackMusicRespone<UserBankInfo.UserBankInfoList> result = HttpRequestHelper.fromJsonType(response,
                new TypeToken<RingBackMusicRespone<UserBankInfo.UserBankInfoList>>() {
                }.getType());
        // Any missing layer of the response leaves the current rows as they are.
        if (result == null || result.getResponse() == null || result.getResponse().list == null) {
            return;
        }
        // The list is replaced, not appended to, so the accounts stay aligned with the adapter
        // rows.
        accounts.clear();
        accounts.addAll(result.getResponse().list);
        adapter.clear();
        for (UserBankInfo account : accounts) {
            // Each row is bank name, holder name and card number, separated by two spaces.
            adapter.add(account.bank_name + "  " + account.user_name + "  " + account.bank_card_no);
        }
    }

    @Override
    public void onError(int code, String msg, HttpError httpError) {
        hideLoading();
        ErrorHandler.handleError(code);
    }
}
