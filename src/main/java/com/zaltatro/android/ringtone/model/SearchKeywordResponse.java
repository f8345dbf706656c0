/*
 * Holds a list of keyword hints, each with a match count, a popularity number and the hint text.
 */
package com.zaltatro.android.ringtone.model;

import java.io.Serializable;
import java.util.List;

public class SearchKeywordResponse implements Serializable {

    public List<KeyWordItem> list;

    public class KeyWordItem {

        //      "MatchCount": 10,
        //      "Hot": 0,
        //      "HintInfo": "数字枷锁"

        public int MatchCount;
        public long Hot;
        public String HintInfo;
    }
}
