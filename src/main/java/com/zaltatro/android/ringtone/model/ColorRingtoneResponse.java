/*
 * Wraps a list of ColorRingtoneBean records with whatever fields RingtoneBeanCode supplies; the
 * list stays null until setList is called.
 */
package com.zaltatro.android.ringtone.model;

import java.io.Serializable;
import java.util.List;

/**
 * response
 */
public class ColorRingtoneResponse extends RingtoneBeanCode implements Serializable {
	
	private static final long serialVersionUID = 923611607833702452L;
	private List<ColorRingtoneBean> list;

	public List<ColorRingtoneBean> getList() {
		return list;
	}

	public void setList(List<ColorRingtoneBean> list) {
		this.list = list;
	}

	
}
