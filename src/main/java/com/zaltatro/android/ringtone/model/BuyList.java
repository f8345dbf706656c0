package com.zaltatro.android.ringtone.model;

import java.util.List;

/**
 * The ringtones the user bought.
 */
public class BuyList {

    public List<RankInfo> own_ring_list;
}
