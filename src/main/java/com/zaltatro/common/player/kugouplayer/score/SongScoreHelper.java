/*
 * Static scoring helpers: unpack a packed pitch int, map an average to a letter grade through
 * descending thresholds, format scores, and average a total over rows to two decimals.
 */
package com.zaltatro.common.player.kugouplayer.score;

import android.util.Log;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * 歌曲得分工具类
 */

public class SongScoreHelper {

    private final static String TAG = "SongScoreHelper";

    public static final String LEVEL_SSS = "SSS";
    public static final String LEVEL_SS = "SS";
    public static final String LEVEL_S = "S";
    public static final String LEVEL_A = "A";
    public static final String LEVEL_B = "B";
    public static final String LEVEL_C = "C";
    public static final String LEVEL_UNKNOWN = "";

    public static final float lowScoreSSS = 95f;
    public static final float lowScoreSS = 90f;
    public static final float lowScoreS = 80f;
    public static final float lowScoreA = 70f;
    public static final float lowScoreB = 50f;

    public enum ScoreLevelEnum {
        SSS(LEVEL_SSS) /*0级*/,
        SS(LEVEL_SS)/*1级*/,
        S(LEVEL_S)/*2级*/,
        A(LEVEL_A)/*3级*/,
        B(LEVEL_B)/*4级*/,
        C(LEVEL_C)/*5级*/,
        ;

        private String value;

        ScoreLevelEnum(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Takes bits 8-14 as step and bits 16-22 as value, so 0x3C4500 returns {69, 60}; all other
     * bits are ignored.
     */
    public static int[] getNewPitch(int pitch) {
        int step = (pitch & 0x007f00) >> 8;
        int value = (pitch & 0x7F0000) >> 16;
        int[] result = new int[2];
        result[0] = step;
        result[1] = value;
        return result;
    }

    /**
     * Maps the enum back to its matching letter constant, falling back to C.
     */
    public static String getLevel(float averageScore) {
        ScoreLevelEnum level;
        level = getScoreLevelEnum(averageScore);
        String result = LEVEL_C;
        if (level == ScoreLevelEnum.SSS) {
            result = LEVEL_SSS;
        } else if (level == ScoreLevelEnum.SS) {
            result = LEVEL_SS;
        } else if (level == ScoreLevelEnum.S) {
            result = LEVEL_S;
        } else if (level == ScoreLevelEnum.A) {
            result = LEVEL_A;
        } else if (level == ScoreLevelEnum.B) {
            result = LEVEL_B;
        }
        return result;
    }
    /**
     * Thresholds are checked from the highest down and each bound is inclusive. So 95 gives SSS,
     * 92.5 gives SS and 49.99 falls to C. NaN fails every comparison and also lands on C.
     */
    public static ScoreLevelEnum getScoreLevelEnum(float averageScore) {
        ScoreLevelEnum levelEnum;
        levelEnum = ScoreLevelEnum.C;

        if (averageScore >= lowScoreSSS) {
            levelEnum = ScoreLevelEnum.SSS;
        } else if (averageScore >= lowScoreSS) {
            levelEnum = ScoreLevelEnum.SS;
        } else if (averageScore >= lowScoreS) {
            levelEnum = ScoreLevelEnum.S;
        } else if (averageScore >= lowScoreA) {
            levelEnum = ScoreLevelEnum.A;
        } else if (averageScore >= lowScoreB) {
            levelEnum = ScoreLevelEnum.B;
        }

        return levelEnum;
    }

    public static String getSimility(float score){
        // Rounds score to a whole number and appends a percent sign, so 87.6 gives "88%".
        int progress = (int) (Math.round(score / 100 * 100)/ 100f * 100);
        return progress +"%";
    }
    
    public static float getAverageScore(float toalSocr,int playRows) {
    	
		// The result is rounded half-up to two places, so 250.5 over 3 rows gives 83.5. Zero rows
		// yields an infinite or NaN quotient, which the BigDecimal constructor rejects with
		// NumberFormatException.
		float averageScore = toalSocr / playRows;

		// 保留两位小数，四舍五入
		BigDecimal newRealAverageScore = new BigDecimal(averageScore).setScale(2, BigDecimal.ROUND_HALF_UP);
		float scoreIntent = newRealAverageScore.floatValue();

		Log.e(TAG,"toalSocr:"+toalSocr+" playRows:"+playRows+" averageScore:"+averageScore+" newRealAverageScore:"+scoreIntent);
		return scoreIntent;
	}
    
    public static String getScoreString(float score){
    	
    	// Always shows two decimals, so 83.5 becomes "83.50", using the default locale's
    	// separator.
    	DecimalFormat df=new DecimalFormat("0.00");
    	return df.format(score);
    }
}
