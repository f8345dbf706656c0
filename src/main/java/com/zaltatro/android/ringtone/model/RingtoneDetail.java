/*
 * Groups one ring's RankInfo with a list of related RankInfo entries and an integer list type.
 */
package com.zaltatro.android.ringtone.model;

import java.util.List;

public class RingtoneDetail {
	public RankInfo ring_info;
	public List<RankInfo> diy_ring_list;
	public int list_type;
}
