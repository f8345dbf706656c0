/*
 * Serializable wrapper for a list of OrderedColorRingtoneBean; the getter returns the stored list
 * itself, which stays null until setRingInfo runs.
 */
package com.zaltatro.android.ringtone.model;

import java.io.Serializable;
import java.util.List;

public class ListRingtone implements Serializable {
	
	 private static final long serialVersionUID = 1L;
	
	private List<OrderedColorRingtoneBean>  ringInfo;

	public List<OrderedColorRingtoneBean> getRingInfo() {
		return ringInfo;
	}

	public void setRingInfo(List<OrderedColorRingtoneBean> ringInfo) {
		this.ringInfo = ringInfo;
	}
	
}
