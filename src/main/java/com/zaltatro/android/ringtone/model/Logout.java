/*
 * Plain serializable holder for a session string and two floats.
 */
package com.zaltatro.android.ringtone.model;

import java.io.Serializable;

public class Logout implements Serializable {
	public String destroy_session;
	public float jb;
	public float ld;
}
