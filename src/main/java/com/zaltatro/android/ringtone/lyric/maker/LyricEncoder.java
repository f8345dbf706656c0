package com.zaltatro.android.ringtone.lyric.maker;

import android.util.Base64;

import com.jcraft.jzlib.d;
import com.zaltatro.framework.lyric.IStateListener;

public class LyricEncoder {

    public String encodeToBase64(String input) {
        return Base64.encodeToString(toKrcBytes(input), Base64.DEFAULT);
    }

    // 压缩后的数据逐字节异或，前面加上 "krc1" 文件头
    public byte[] toKrcBytes(final String input) {
        final byte[] deflate = d.a(input.getBytes(), -1);
        final byte[] ret = new byte[deflate.length + 4];
        ret[0] = 'k';
        ret[1] = 'r';
        ret[2] = 'c';
        ret[3] = '1';
        for (int i = 0; i < deflate.length; i++) {
            ret[i + 4] = (byte) (deflate[i] ^ IStateListener.XOR_KEY[i % 16]);
        }

        return ret;
    }

}
