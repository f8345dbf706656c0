package com.zaltatro.common.player.kugouplayer.score;

public class SongScoreEntity {

    /**
     * 歌的段得分
     */
    public float score;
    /**
     * Index of the lyric row this score belongs to.
     */
    public int rowIndex;
}
