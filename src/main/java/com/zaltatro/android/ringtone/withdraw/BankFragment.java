/*
 * Lists the banks fetched from the server and, when one is tapped, gives it to the withdrawal
 * account form in the same activity and goes back. onViewCreated builds the title bar and list,
 * shows the loading state and starts the request with this fragment as listener. onSuccess or
 * onError then hides the loading state. The bank list and the adapter rows are kept in the same
 * order, so a tapped position picks the matching BankInfo.
 */
package com.zaltatro.android.ringtone.withdraw;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.lanbetec.ktv.basics.BaseFragment;
import com.lanbetec.ktv.view.TitleBarHolder;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.http.api.RingApi;
import com.zaltatro.android.ringtone.http.framework.HttpError;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.model.BankInfo;
import com.zaltatro.android.ringtone.model.RingBackMusicRespone;
import com.zaltatro.android.ringtone.util.ErrorHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择开户银行，选中后交给提现账户页面
 */
public class BankFragment extends BaseFragment implements HttpRequestHelper.ResponseListener<String> {
    /**
     * Parallel to the adapter rows: row i shows banks.get(i).name.
     */
    private final List<BankInfo> banks = new ArrayList<>();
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
                .setTitle("选择银行");
        ListView listView = (ListView) view.findViewById(R.id.withdraw_list);
        // Starts with an empty list of its own, and rows appear only once onSuccess fills it.
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The host must be a WithdrawBankActivity. If no form fragment is found, the
                // choice is not passed on, but the page still goes back.
                WithdrawBankFragment withdrawBankFragment = ((WithdrawBankActivity) getActivity()).findFragment(WithdrawBankFragment.class);
                if (withdrawBankFragment != null) {
                    withdrawBankFragment.showSelectedBank(banks.get(position));
                }
                goBack();
            }
        });
        showLoading("");
        RingApi.getInstance().requestBankList(null, this, new HttpError(1));
    }

    @Override
    public void onSuccess(String response, HttpError httpError) {
        hideLoading();
        RingBackMusicRespone<List<BankInfo>> result = HttpRequestHelper.fromJsonType(response,
                new TypeToken<RingBackMusicRespone<List<BankInfo>>>() {
                }.getType());
        // An unparsable body or a missing payload leaves the current rows unchanged.
        if (result == null || result.getResponse() == null) {
            return;
        }
        // Both lists are cleared before refilling, so a repeated response replaces the rows
        // instead of appending duplicates.
        banks.clear();
        banks.addAll(result.getResponse());
        adapter.clear();
        for (BankInfo bank : banks) {
            adapter.add(bank.name);
        }
    }

    @Override
    public void onError(int code, String msg, HttpError httpError) {
        hideLoading();
        // On failure the list stays as it was, and only the shared handler reacts to the code.
        ErrorHandler.handleError(code);
    }
}
