/*
 * Scores a sung performance one lyric row at a time. getPitchDataSuccess flattens the pitch list,
 * records its first start and last end, and hands the data to the RecordController. refreshScore
 * takes each play position and finds the row through LyricDataUtil. Once per row, near its end, it
 * scales the controller's audio score by the elapsed share of the row and adds it to SongScore.
 * setAverageScore turns the total into a progress-weighted average, which getLevel and
 * getScoreString read.
 */
package com.zaltatro.common.player.kugouplayer.score;

import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.common.player.kugouplayer.RecordController;
import com.zaltatro.framework.lyric.LyricData;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 歌曲得分：按歌词行计算得分，
 * 平均分再乘以已唱行数占歌词总行数的比例
 */

public class SongScoreDelegate {
    private String TAG = "SongScoreDelegate";

    /**
     * Window in milliseconds after a row's end time during which a refresh scores that row.
     */
    private static final int ROW_OFFSET_TIME = 120;
    // 歌曲分数
    private SongScore songScore = new SongScore();
    private RecordController mLiveRecordController;
    private LyricData mLrcData;
    private List<SongPitch> pitchList;
    // 音高开始时间
    private long startPitchTime = -1;
    // 音高结束时间
    private long endPitchTime = -1;

    /**
     * LyricDataUtil fills this as [row end, row begin] for the row found on each refresh.
     */
    private long[] currentRowEndBeginTime = new long[2];
    private long[] nextRowStartTime = new long[1];
    
    /**
     * Read as [start, end] of a play window. A zero end turns off both the clamping and the window
     * checks in isAutoScore.
     */
    private long[] fragmentStartEndTime = new long[2];

    /**
     * Maps a row index to its recorded score. A present key means the row is scored, so each row
     * scores at most once until reset. The map's size is the divisor in setAverageScore.
     */
    private Map<Integer,SongScoreEntity> scoreMap = new HashMap<>();

    /**
     * Holds the row index from the latest refresh, not a count of rows sung.
     */
    private int playSongRows;

    private boolean isEnd;
    
    public SongScoreDelegate(RecordController controller,LyricData lyricData){

        playSongRows = 0;
        
        this.mLiveRecordController = controller;

        this.mLrcData = lyricData;
        isEnd = false;
    }

    /**
     * Flattens the entries into [start, duration, pitch2] triples, so two entries fill six ints,
     * and passes the array to the controller. A null inner list skips everything. An empty list
     * leaves the start and end times at -1.
     */
    public void getPitchDataSuccess(SongPitchList pitchList){
        this.pitchList = pitchList.getPitchList();
        if(this.pitchList != null){
            int[] pitchArr = new int[this.pitchList.size()*3];
            int size = this.pitchList.size();
            if(size > 0){
                SongPitch songPitch = this.pitchList.get(0);
                SongPitch songPitch2 = this.pitchList.get(size - 1);
                this.startPitchTime = songPitch.getStartTime();
                this.endPitchTime = songPitch2.getStartTime() + songPitch2.getDuration();
            }
            int index = 0;
            for(SongPitch songPitch : this.pitchList){
                pitchArr[index * 3 ] = songPitch.getStartTime();
                pitchArr[index * 3 + 1 ] = songPitch.getDuration();
                pitchArr[index * 3 + 2] = songPitch.getPitch2();
                index++;
            }
            initPitchLine(pitchArr);
        }
    }

    private void initPitchLine(int[] pitchlineArr) {
        if (pitchlineArr != null) {
            initGetScore(pitchlineArr);
        }
    }
    
    /**
     * Positions past a positive window end are clamped to that end.
     */
    public float refreshScore(long millisecond){
    
        long mFragmentEndTime = fragmentStartEndTime[1];
    	if(mFragmentEndTime > 0 && millisecond > mFragmentEndTime){
    	    millisecond = mFragmentEndTime;
    	}
    	
        // 计算上下行的开始和结束
        currentRowEndBeginTime[0] = 0;
        currentRowEndBeginTime[1] = 0;
        nextRowStartTime[0] = 0;

        // 当前行索引
        int rowIndex = getRow(millisecond,currentRowEndBeginTime,nextRowStartTime);
        playSongRows = rowIndex;
        
        immediatelyDisplay();
        // 当前行结束时间
        long currentRowTime = currentRowEndBeginTime[0];
        long diffTime = millisecond - currentRowTime;
        // 播放行开始时间
        long rowBeginTime = currentRowEndBeginTime[1];

        // Until pitch data arrives endPitchTime is -1, so any non-negative position sets the end
        // flag. Once set, only reset clears it.
        if (millisecond >= endPitchTime) {
            isEnd = true;
        }
        
        // Stays -1 unless a row is scored on this call. A row ending at 10000 ms is scored by a
        // tick between 10000 and 10120 ms. A first tick at 10150 ms misses it unless the pitch end
        // or the window end has been reached.
        float bScore2 = -1;
        // 需要评分且该行尚未评分
        if ((isAutoScore(millisecond, currentRowTime, diffTime) || isManualScore(millisecond, currentRowTime, false))
                && !isAlreadyScore(rowIndex)) {
            Logger.logInfoTagged(TAG, "###begin row diffTime=" + diffTime + " currentTime:" + millisecond
                    + " rowEndTime:" + currentRowTime + " rowIndex:" + rowIndex
                    + " rowBeginTime:" + rowBeginTime);
            
            float audioScore = getAudioScore();
            // A -1 audio score still marks the row as scored with -1 stored. It counts in the
            // divisor but adds nothing to the total.
            if (audioScore==-1) {
                setSongScoreEntity(rowIndex, -1);
            }else{
                bScore2 = handComputeScore(millisecond, rowIndex, (int)audioScore);
                // Only a score of exactly 100 escapes the added random fraction in [0, 1).
                if(bScore2 != 100){
                    // 非满分时加上一个随机小数
                    bScore2 = (float) (bScore2 + Math.random());
                }
                setSongScoreEntity(rowIndex, bScore2);

                songScore.addRealScore(bScore2);
                Logger.logErrorTagged("back","单句得分:" + bScore2+";总分:"+songScore.getRealScore());
            }
        }
        return bScore2;
    }
    
    public  boolean isEnd(){
    	return isEnd;
    }
    
    public SongScore getSongScore(){
    	return songScore;
    }
    
    public void reset(){
    	songScore.reset();
    	playSongRows = 0;
    	scoreMap.clear();
    	isEnd = false;
	}

    /**
     * Returns score unchanged unless the position lies inside the row's span, where it is scaled
     * by the elapsed fraction. For example, score 80, begin 5000, lrcD 4000 and position 7000 give
     * 0.5 and a result of 40.
     */
    private int handComputeScore(long millisecond, int rowIndex, int score) {
        // 各行歌词的开始时间
        final long[] lrcs = mLrcData.c();
        final long[] ds = mLrcData.d();
        final int dCount = ds.length;
        int max_score = score;
        if (lrcs.length > rowIndex) {
            long lrcBegin = lrcs[rowIndex];
            long lrcD = dCount > rowIndex ? ds[rowIndex] : 0;

            try{
                long lrcEnd = lrcs[rowIndex] + lrcD;

                long[][] xs = mLrcData.f();
                // When the row's f() entry has two or more values, the end is capped at begin plus
                // its second-to-last value plus 3000 ms. lrcD keeps its full length.
                if(rowIndex < xs.length && xs[rowIndex] != null ){
                    if(xs[rowIndex].length - 2 >= 0){
                        long time = xs[rowIndex][xs[rowIndex].length - 2];
                        long end = lrcs[rowIndex] + time;
                        end = end + 3000;
                        if(lrcEnd > end){
                            lrcEnd = end;
                        }
                    }
                }

                if (pitchList != null && pitchList.size() > 0) {
                    SongPitch pitch = pitchList.get(pitchList.size() - 1);
                    if (pitch != null) {
                        int pitchStart = pitch.getStartTime();
                        long pitchEnd = pitchStart + pitch.getDuration();
                        // A position past the last pitch's end is moved to lrcEnd, which fails the
                        // span test below and keeps the full score. A row ending past that pitch
                        // end is cut to it, and lrcD is recomputed.
                        if (pitchEnd > 0 && millisecond > pitchEnd) {
                            Logger.logInfoTagged(TAG, "音高已经结束了");
                            millisecond = lrcEnd;
                        }
                        if (pitchEnd > 0 && lrcEnd > pitchEnd) {
                            Logger.logInfoTagged(TAG, "行歌词结束时间>音高结束时间");
                            lrcEnd = pitchEnd;
                            lrcD = lrcEnd - lrcBegin;
                        }
                    }
                }

                if (millisecond >= lrcBegin && millisecond < lrcEnd) {
                    double identity = (millisecond - lrcBegin) * 1.0d
                            / (double) lrcD;
                    max_score = (int) (score * identity);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return max_score;
    }

    private boolean isManualScore(long currentTime, long rowEndTime, boolean pitchEnd01) {
        return currentTime > 0 && rowEndTime > 0 && pitchEnd01
                && currentTime > this.fragmentStartEndTime[0];
    }

    /**
     * Requires a positive position past the window start and a positive row end. It then needs any
     * one of: being within ROW_OFFSET_TIME after the row end, being at or past the pitch end, or
     * being at or past a positive window end.
     */
    private boolean isAutoScore(long currentTime, long rowEndTime, long diffTime) {
        return currentTime > 0 && rowEndTime > 0 && currentTime > this.fragmentStartEndTime[0]
                && ((rowEndTime > 0 && diffTime >= 0 && diffTime <= ROW_OFFSET_TIME) || currentTime >= this.endPitchTime
                        ||(this.fragmentStartEndTime[1] > 0 && currentTime >= this.fragmentStartEndTime[1]));
    }

    private int getRow(long msecond, long[] rowEndBegin, long[] nextRowStart) {
        return LyricDataUtil.getLyricRowIndex(mLrcData, msecond, rowEndBegin, nextRowStart, 0);
    }

    private boolean isAlreadyScore(int rowindex) {
        if(scoreMap != null && scoreMap != null){
            if(scoreMap.get(rowindex) != null){
                return true;
            }
        }
        return false;
    }

    private void setSongScoreEntity(int rowindex,float score) {
        SongScoreEntity entity = new SongScoreEntity();
        entity.score = score;
        entity.rowIndex = rowindex;
        scoreMap.put(rowindex,entity);
    }

    private int getAudioScore() {
        int score = 0;
        score = mLiveRecordController.getAudioScore();
        Logger.logDebugTagged(TAG,"###audioScore:"+score);
        return score;
    }

    private int immediatelyDisplay() {
        return mLiveRecordController.immediatelyDisplay();
    }

    /**
     * 设置平均分
     */
    public void setAverageScore() {
        // Divides the total by the number of scored rows, or by 1 when there are none, and rounds
        // to two places. The result is multiplied by the row index reached over the length of e(),
        // capped at 1. A total of 255 over 3 rows gives 85.00, and at index 6 of 10 it becomes
        // 51.00.
        float averageScore ;

        int playAndComputeRows = 0;
        if(scoreMap.size() > 0){
            playAndComputeRows = scoreMap.size();
        }else{
            playAndComputeRows = 1;
        }
        
        float playSongRowsDouble ;
        playSongRowsDouble = Float.parseFloat(String.valueOf(this.playSongRows));

        float playPercent = playSongRowsDouble / (mLrcData.e().length);
        int compare = Float.compare(playPercent, 1.0F);
        playPercent = compare > 0 ? 1.0F :  playPercent;
        
        Logger.logDebugTagged(TAG,"playAndComputeRows:"+playAndComputeRows+";playSongRows:"+this.playSongRows+";mLrcData.getWords().length:"
        +mLrcData.e().length+";playPercent:"+playPercent);
        
        averageScore = SongScoreHelper.getAverageScore(songScore.getRealScore(), playAndComputeRows);

        averageScore = averageScore * playPercent;

        String score = new DecimalFormat("0.00").format(averageScore);
        songScore.setAverageScore(Float.parseFloat(score));

    }

    /**
     * 根据平均分获取对应评级
     * @return 评级
     */
    public String getLevel() {
        return SongScoreHelper.getLevel(songScore.getAverageScore());
    }

    public String getScoreString() {
        return SongScoreHelper.getScoreString(songScore.getAverageScore());
    }

    public void initGetScore(int[] pitchArr) {
        mLiveRecordController.initGetScore(pitchArr,pitchArr.length);
    }
}
