/*
 * Static entry points into social screens. Login and user pages go through UserFacade, while chat
 * and invite screens start from explicit Intents with string-keyed extras. Each Intent-based
 * method adds FLAG_ACTIVITY_NEW_TASK when the context is not an Activity, as Android requires when
 * starting an activity from such a context.
 */
package com.lanbetec.ktv.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanbetec.ktv.invite.InviteFriendActivity;
import com.lanbetec.ktv.invite.fragment.KTVContactFriendFragment;
import com.lanbetec.ktv.invite.fragment.KTVFansFriendFragment;
import com.lanbetec.ktv.message.MessageCenterActivity;
import com.lanbetec.ktv.message.fragment.MessageChatFragment;
import com.lanbetec.ktv.provider.user.UserFacade;

public class SocialNavigator {


    /**
     * Sends a guest to the host's login page. The context argument is unused.
     */
    public static void setChatPaused(Context context) {
        UserFacade.openLogin(false);
    }

    public static void setCurrentUserId(Context context, String userId) {
        // Opens the page for userId and ignores context. String.valueOf returns the same string,
        // or the text "null" for a null id.
        UserFacade.openUserPage(String.valueOf(userId));
    }

    public static void openChat(Context context, int toUserId, String nickname, boolean isFocus) {
        // The chat screen starts only when LoginGuard.ensureLoggedIn returns true; otherwise
        // nothing is launched here.
        if (LoginGuard.ensureLoggedIn(context)) {
            Intent i = new Intent(context, MessageCenterActivity.class);
            i.putExtra("_message_fragment", MessageChatFragment.class.getSimpleName());
            i.putExtra("to_user_id", toUserId);
            i.putExtra("_nickname", nickname);
            i.putExtra("_friend", isFocus);
            if (!(context instanceof Activity)) {
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(i);
        }
    }

    public static void openContactInvite(Context context) {
        Intent intent = new Intent(context, InviteFriendActivity.class);
        // The fragment is identified by its Class hashCode, an identity value that can differ
        // between process runs, so the receiver must compare it within the same process.
        // bundle_is_read is set only on this path.
        intent.putExtra("bundle_contact_friend", KTVContactFriendFragment.class.hashCode());
        intent.putExtra("bundle_is_read", 1);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openFansInvite(Context context) {
        Intent intent = new Intent(context, InviteFriendActivity.class);
        intent.putExtra("bundle_contact_friend", KTVFansFriendFragment.class.hashCode());
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

}
