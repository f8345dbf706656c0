/*
 * Hosts the bank withdrawal flow and picks its first fragment from the launching intent, passing
 * the recharge parcelable on to it. When savedInstanceState is non-null the method returns before
 * adding anything, because the fragment manager restores the fragments it already held. Results of
 * activities started from here are forwarded to the account form.
 */
package com.zaltatro.android.ringtone.withdraw;

import android.content.Intent;
import android.os.Bundle;

import com.lanbetec.ktv.utils.bundle.FragmentArgsBuilder;
import com.zaltatro.android.ringtone.model.WithDraw;
import com.zaltatro.framework.component.base.BaseFragmentActivity;

/**
 * 提现到银行卡：有过提现记录(history 为1)时先列出历史账户，否则直接填写账户资料
 */
public class WithdrawBankActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        WithDraw recharge = getIntent().getParcelableExtra("recharge");
        // A missing history extra counts as 0, so the form opens directly in mode 0.
        if (getIntent().getIntExtra("history", 0) == 1) {
            HistoricalAccountFragment historicalAccountFragment = new HistoricalAccountFragment();
            FragmentArgsBuilder.of(historicalAccountFragment)
                    .putParcelable("recharge", recharge)
                    .build();
            addFragment(historicalAccountFragment, false);
        } else {
            WithdrawBankFragment withdrawBankFragment = new WithdrawBankFragment();
            FragmentArgsBuilder.of(withdrawBankFragment)
                    .putInt("show_detail", 0)
                    .putParcelable("recharge", recharge)
                    .build();
            addFragment(withdrawBankFragment, false);
        }
    }

    /**
     * The bank form picks and crops its ID photos through this activity, so their results are
     * handed on to it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        WithdrawBankFragment fragment = findFragment(WithdrawBankFragment.class);
        // Without a form fragment the result reaches only the superclass.
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
