/*
 * Declares the invite and follow result hooks: each method is an empty default, so a subclass
 * overrides only the events it needs.
 */
package com.lanbetec.ktv.invite.model;

import com.lanbetec.ktv.basics.Callback;
import com.lanbetec.ktv.http.ApiResponse;

public class InviteCallback extends Callback {

    public void onInvited(ApiResponse response) {}

    public void onContactInvited(ApiResponse response) {}

    public void onFollowed(ApiResponse response, int isfollow) {}

    public void onContactsLoaded(ApiResponse response, String nextPage) {}
}
