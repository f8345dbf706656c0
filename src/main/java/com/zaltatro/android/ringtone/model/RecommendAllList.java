/*
 * Holds one recommendation group in public fields: scalars describe the group, and separate lists
 * carry fee, rank, song-sheet, banner and video items. The two nested beans each wrap one list.
 */
package com.zaltatro.android.ringtone.model;

import java.io.Serializable;
import java.util.List;

public class RecommendAllList implements Serializable {

    public int amount;
    public String app_version;
    public String image;
    public String item_id;
    public String list;
    public String note;
    public int type;
    /**
     * Only name starts as "" rather than null, so reading it before any assignment never yields
     * null.
     */
    public String name = "";
    public List<RankInfo> feeList;
    public List<RankInfo> rankList;
    public List<SongSheet> songSheetList;
    public List<BannerListItem> bannerList;
    public List<VideoShow> mVideoList;
    public int more;

    public static class RecommendNextListBean implements Serializable {
        public List<RankInfo> list;
    }

    public static class RecommendALLListBean implements Serializable {
        public List<RecommendAllList> list;
    }
}
