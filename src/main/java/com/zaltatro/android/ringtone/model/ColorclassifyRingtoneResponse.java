/*
 * Same shape as the ringtone response, but for category entries: a list of
 * ColorClassifyRingtoneBean plus the RingtoneBeanCode fields, null until set.
 */
package com.zaltatro.android.ringtone.model;

import java.io.Serializable;
import java.util.List;

public class ColorclassifyRingtoneResponse extends RingtoneBeanCode implements Serializable {
	private static final long serialVersionUID = 923611607833702452L;
	private List<ColorClassifyRingtoneBean> list ;

	public List<ColorClassifyRingtoneBean> getList() {
		return list;
	}

	public void setList(List<ColorClassifyRingtoneBean> list) {
		this.list = list;
	}
	
	
}
