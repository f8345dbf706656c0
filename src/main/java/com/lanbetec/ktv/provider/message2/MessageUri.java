/*
 * Holds the content URI for the message path of the pref_provider authority.
 */
package com.lanbetec.ktv.provider.message2;

import android.net.Uri;

import java.io.File;

public class MessageUri {

	public static final Uri uri = Uri.parse("content://com.movecall.ktv.pref_provider"+ File.separator+"message");
}
