/*
 * Groups one community feed entry as public fields: a ringtone, an info string, rank details and a
 * video item, all null until assigned.
 */
package com.zaltatro.android.ringtone.model;

import java.io.Serializable;

public class CommunityList implements Serializable {
    public Ringtone ringTone;//发布的铃声资源
    public String info;
    public RankInfo rankInfo;
    public VideoShow videoShow;
    public int ring_type;//audio video
}
