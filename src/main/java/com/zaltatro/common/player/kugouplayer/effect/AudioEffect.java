/*
 * Java side of a native audio effect. The constructor asks the native layer to create an effect of
 * the given type, and the other calls forward enable, reset, release and parameter writes to it,
 * returning the native status codes unchanged. Parameter ids and values are first packed into byte
 * arrays in the platform's native byte order. Subclasses choose the effect type and wrap
 * setParameter in typed setters.
 */
package com.zaltatro.common.player.kugouplayer.effect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AudioEffect {
    protected static final int EFFECT_IIREQUALIZER = 0;
    protected static final int EFFECT_BASSEFFECT = 1;
    protected static final int EFFECT_SURROUNDANDVOLUME = 2;
    protected static final int EFFECT_ENVIRONMENTALREVERB = 3;
    protected static final int EFFECT_EQUALIZER = 4;
    protected static final int EFFECT_TRANSPOSER = 5;
    protected static final int EFFECT_BASSBOOSTEFFECT = 6;
    protected static final int EFFECT_SURROUNDEFFECT = 7;
    protected static final int EFFECT_VOLUMEBOOSTEFFECT = 8;
    protected static final int EFFECT_VIPERIR = 9;
    protected static final int EFFECT_ACAPPELLA = 10;
    protected static final int EFFECT_SHIFT = 11;//变声器
    protected static final int EFFECT_STAGE = 12;//舞台
    protected static final int EFFECT_ELECTRIC = 13;//电音
    long mNativeContext = 0;//用于原声层保存上下文指针的变量
    private int mEffectType = -1;//用于原声层存放此效果的类型

    protected AudioEffect(int type) {
        // This runs during construction, so native setup happens before any subclass constructor
        // body sets parameters.
        native_setup(type);
    }

    protected native void native_setup(int type);

    public int setEnabled(boolean enable) {
        return native_setEnabled(enable);
    }

    public int reset() {
        return native_reset();
    }

    public void release() {
        native_release();
    }

    private native int native_setEnabled(boolean enable);

    private native int native_reset();

    private final native void native_release();

    private final native int native_setParameter(int param1Length, byte[] param1,
                                                 int param2Length, byte[] param2);

    private final native int native_getParameter(int param1Length, byte[] param1,
                                                 int param2Length, byte[] param2);

    /**
     * 设置参数
     *
     * @param param 参数 Id
     * @param value 参数 值
     * @return 设置结果
     */
    protected int setParameter(byte[] param, byte[] value) {
        // Each array's length is passed along with it. A null array throws NullPointerException
        // here before the native call, and an empty one is passed with length 0.
        return native_setParameter(param.length, param, value.length, value);
    }

    /**
     * 设置参数
     *
     * @param param 参数 Id
     * @param value 参数 值
     * @return 设置结果
     */
    protected int setParameter(int param, int value) {
        return setParameter(intToByteArray(param), intToByteArray(value));
    }

    protected int setParameter(int param, byte[] value) {
        return setParameter(intToByteArray(param), value);
    }

    protected int setParameter(int param, int[] value) {
        // For example, {1, 2} becomes an 8-byte value, while the id stays 4 bytes.
        return setParameter(intToByteArray(param), intArrayToByteArray(value));
    }

    protected int setParameter(int param, double[] value) {
        return setParameter(intToByteArray(param), doubleArrayToByteArray(value));
    }


    /**
     * @param params 参数 Id
     * @param value  参数 值
     * @return 设置结果
     */
    protected int setParameter(int[] params, int[] value) {
        return setParameter(intArrayToByteArray(params), intArrayToByteArray(value));
    }


    private byte[] intToByteArray(int value) {
        ByteBuffer bb = ByteBuffer.allocate(4);
        // ByteBuffer defaults to big-endian. Switching to native order makes the bytes match an
        // int in this device's memory, so 1 becomes 01 00 00 00 on little-endian hardware.
        bb.order(ByteOrder.nativeOrder());
        bb.putInt(value);
        return bb.array();
    }

    private byte[] doubleArrayToByteArray(double[] src) {
        // Eight bytes per double, so three values give a 24-byte array; an empty input gives an
        // empty array.
        ByteBuffer bb = ByteBuffer.allocate(src.length * 8);
        bb.order(ByteOrder.nativeOrder());
        for (double x : src) {
            bb.putDouble(x);
        }
        return bb.array();
    }

    private byte[] intArrayToByteArray(int[] src) {
        ByteBuffer bb = ByteBuffer.allocate(src.length * 4);
        bb.order(ByteOrder.nativeOrder());
        for (int x : src) {
            bb.putInt(x);
        }
        return bb.array();
    }


}
