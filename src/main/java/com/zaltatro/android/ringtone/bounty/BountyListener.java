/*
 * Callback that receives the nonzero amount a user confirms in the bounty entry dialog.
 */
package com.zaltatro.android.ringtone.bounty;

public interface BountyListener {
    void onAmountConfirmed(double amount);
}
