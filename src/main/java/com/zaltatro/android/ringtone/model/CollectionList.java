/*
 * Holds one page of collected ringtones as a list of RankInfo entries; the list stays null until
 * set.
 */
package com.zaltatro.android.ringtone.model;

import java.util.List;

/**
 * A page of the user's collected ringtones.
 */
public class CollectionList {

    private List<RankInfo> collection_list;

    public List<RankInfo> getCollection_list() {
        return collection_list;
    }

    public void setCollection_list(List<RankInfo> collection_list) {
        this.collection_list = collection_list;
    }
}
