package com.zaltatro.common.player.kugouplayer.score;

import com.zaltatro.framework.lyric.LyricData;

public class LyricDataUtil {
	 /**
     * 
    * @param lyricData
     * @param msecond [输入参数]  播放时长
     * @param rowEndBegin [输出参数]  rowEndBegin[0] 当前行的结束时间  rowEndBegin[1] 当前行的开始时间
     * @param nextRowStart [输出参数]  nextRowStart[0] 下一行的开始时间  nextRowStart[1] 下一行的持续时间
     * @param offsetTime [输入参数]  未使用
     * @return int    返回当前歌词的行数
	 */
	public static int getLyricRowIndex(LyricData lyricData,long msecond,long[] rowEndBegin,long[] nextRowStart,long offsetTime){
		// getRowStartTimes() holds the row start times and getRowDurations() the row durations; the second may be shorter.
		final long[] lrcs = lyricData.getRowStartTimes();
		final long[] ds = lyricData.getRowDurations();
		final int lrcCount = lrcs.length;
		final int dCount = ds.length;

		for (int i = 0; i < lrcs.length; i++) {
			// 得到歌词的时间
			long time = lrcs[i];
			// 得到歌词时长
			long d = dCount > i ? ds[i] : 0;
			
			long timeEnd = lrcs[i] + d;
			
			// 下一行歌词开始时间
			long timeStart = 0;
			// 下一行歌词持续时间
			long timeNextD = 0;
			if(i + 1 < lrcCount){
				timeStart = lrcs[i + 1];
				if(i+1 >=ds.length){
				    // Past the end of d(), the last known duration is reused. If d() is empty this
				    // throws.
				    timeNextD = ds[ds.length-1];
				}else{
				    timeNextD = ds[i + 1];
				}
			}
			
			// Rewritten on every iteration, so after the return it describes the row that follows
			// the returned index.
			if(nextRowStart != null){
				nextRowStart[0] = timeStart; // 下一行的开始时间
				if(nextRowStart.length > 1){
					nextRowStart[1] = timeNextD;  // 下一行的持续时间
				}
			}
		
			// A time in the gap before the next row's start still maps to the current row.
			// Example: rows at 1000 and 5000 with d=2000; msecond 3500 returns 0.
			if ((msecond >= time && msecond <= timeEnd)||(timeStart > 0 && msecond < timeStart)||(i + 1 == lrcCount && msecond >= time)) {
				if(rowEndBegin != null){
					if(rowEndBegin.length > 0){
						rowEndBegin[0] = timeEnd; // 当前行的结束时间 
					}
					if(rowEndBegin.length > 1){
						rowEndBegin[1] = time; // 当前行的开始时间
					}
				}
				return i;
			}
			
			// A zero-length row that has already started is taken as current.
			if(msecond > time && d == 0){
				return i;
			}
		}
		// Also returned when no row matches, such as before a single row or for empty lyrics.
		return 0;
	}

}
