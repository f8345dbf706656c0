/*
 * Activity that hosts one of two friend lists and routes InviteFriendModel results to whichever is
 * attached. onCreate picks the fan list when the extra "bundle_contact_friend" equals the fan
 * fragment class's hash code, otherwise the contact list. The model receives the callback through
 * createModel, and each callback method looks up its fragment with findFragment, dropping the
 * result when that fragment is absent.
 */
package com.lanbetec.ktv.invite;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.lanbetec.ktv.basics.BaseActivity;
import com.lanbetec.ktv.http.ApiResponse;
import com.lanbetec.ktv.invite.fragment.KTVContactFriendFragment;
import com.lanbetec.ktv.invite.fragment.KTVFansFriendFragment;
import com.lanbetec.ktv.invite.model.InviteCallback;
import com.lanbetec.ktv.invite.model.InviteFriendModel;

/**
 * Shows the contact-friend list or the fan list, chosen by the fragment class hash in
 * "bundle_contact_friend"; the model's results go to the fragment shown.
 */
public class InviteFriendActivity extends BaseActivity<InviteFriendModel> {

    /**
     * Inner invites and SMS invites reach only the contact fragment, and loaded fan pages reach
     * only the fan fragment. Follow results go to both, because either list can show a follow
     * button.
     */
    private final InviteCallback callback = new InviteCallback() {
        @Override
        public void onInvited(ApiResponse response) {
            KTVContactFriendFragment fragment = findFragment(KTVContactFriendFragment.class);
            if (fragment != null) {
                fragment.onInnerInviteResult(response);
            }
        }

        @Override
        public void onContactInvited(ApiResponse response) {
            KTVContactFriendFragment fragment = findFragment(KTVContactFriendFragment.class);
            if (fragment != null) {
                fragment.onInviteResult(response);
            }
        }

        // isfollow is passed unchanged; only the fragment that is attached receives it.
        @Override
        public void onFollowed(ApiResponse response, int isfollow) {
            KTVContactFriendFragment contactFragment = findFragment(KTVContactFriendFragment.class);
            if (contactFragment != null) {
                contactFragment.onNoticeResult(response, isfollow);
            }
            KTVFansFriendFragment fansFragment = findFragment(KTVFansFriendFragment.class);
            if (fansFragment != null) {
                fansFragment.onNoticeResult(response, isfollow);
            }
        }

        @Override
        public void onContactsLoaded(ApiResponse response, String nextPage) {
            KTVFansFriendFragment fansFragment = findFragment(KTVFansFriendFragment.class);
            if (fansFragment != null) {
                fansFragment.onFansLoaded(response, nextPage);
            }
        }
    };

    @Override
    public InviteFriendModel createModel() {
        return new InviteFriendModel(callback);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a restore the fragment manager brings back the fragment added before, so adding
        // here again would stack a second copy.
        if (savedInstanceState != null) {
            return;
        }
        // A missing extras bundle becomes an empty one, so getInt below gives 0.
        Bundle args = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        // The sender must put KTVFansFriendFragment.class.hashCode() under this key; any other
        // int, an absent one included, opens the contact list. The same bundle becomes the chosen
        // fragment's arguments.
        if (args.getInt("bundle_contact_friend") == KTVFansFriendFragment.class.hashCode()) {
            KTVFansFriendFragment fansFragment = new KTVFansFriendFragment();
            fansFragment.setArguments(args);
            addFragment(fansFragment, false);
        } else {
            KTVContactFriendFragment contactFragment = new KTVContactFriendFragment();
            contactFragment.setArguments(args);
            addFragment(contactFragment, false);
        }
    }
}
