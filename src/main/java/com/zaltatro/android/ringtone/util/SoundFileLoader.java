/*
 * Loads an audio file as a CheapSoundFile. It first parses the file with CheapSoundFile using the
 * type from ToolUtils. It falls back to CutAndWaveUtil when that yields no object, no frames, or
 * an MP3 or AAC result whose maximum gain is not positive. The returned value may be null.
 */
package com.zaltatro.android.ringtone.util;

import com.zaltatro.android.ringtone.soundfile.CheapAAC;
import com.zaltatro.android.ringtone.soundfile.CheapMP3;
import com.zaltatro.android.ringtone.soundfile.CheapSoundFile;

import java.io.File;

/**
 * 音频文件加载
 */
public class SoundFileLoader {
    
    /**
     * @param file      音频文件路径
     * @return          加载好的音频文件
     */
    public static CheapSoundFile loadSoundFile(String file) {

        CheapSoundFile soundFile = null;
        File localFile = new File(file);
        try {
            String fileType = ToolUtils.getFileType(file);
            soundFile = CheapSoundFile.create(localFile.getAbsolutePath(), null,fileType);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 没有有效帧或最大增益不大于0时需要重新读取
        boolean needCrop = false;
        try {
            // Files of other subclasses are accepted whenever they have frames; gain is checked
            // only for MP3 and AAC.
            if (soundFile != null && soundFile.getNumFrames() > 0) {
                if (soundFile instanceof CheapMP3) {
                    if (((CheapMP3) soundFile).getMaxGain() <= 0) {
                        needCrop = true;
                    }
                } else if (soundFile instanceof CheapAAC) {
                    if (((CheapAAC) soundFile).getMaxGain() <= 0) {
                        needCrop = true;
                    }
                }
            } else {
                needCrop = true;
            }

            // 不满足条件时改用CutAndWaveUtil重新读取
            if (needCrop) {
                CutAndWaveUtil helper = new CutAndWaveUtil();
                // If the fallback throws, the first parse result stays in place and is returned.
                soundFile = helper.getSoundFile(localFile.getAbsolutePath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return soundFile;
    }
}
