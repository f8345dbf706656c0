/*
 * Adds per-row scores into a running total and holds an average that callers set separately. The
 * total never feeds the average here, and reset zeroes both.
 */
package com.zaltatro.common.player.kugouplayer.score;

/**
 * 歌曲的分数
 */

public class SongScore {

    // 总分数
    private float mAllScore = 0f;
    // 平均分
    private float mAverageScore = 0f;

    public void addRealScore(float fScore){
        mAllScore += fScore;
    }

    public float getRealScore(){
        return mAllScore;
    }

    public float getAverageScore(){
        return mAverageScore;
    }

    public void setAverageScore(float score){
        mAverageScore = score;
    }

    public void reset(){
        mAllScore = 0f;
        mAverageScore = 0f;
    }
}
