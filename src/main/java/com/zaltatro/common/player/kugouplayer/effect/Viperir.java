package com.zaltatro.common.player.kugouplayer.effect;

public class Viperir extends AudioEffect {
    protected static final int VIPERIR_LOADKERNEL_ID = 0;



    public Viperir() {
        super(AudioEffect.EFFECT_VIPERIR);
    }

    /**
     * 通过文件路径加载 kernel.
     *
     * @param filePath 文件绝对路径
     * @return true when the native layer reports success (0)
     */
    public boolean loadKernelFromeFile(String filePath) {
        // A null path sends nothing; otherwise the path bytes in the default charset are passed.
        if (filePath!=null)
            return setParameter(VIPERIR_LOADKERNEL_ID, filePath.getBytes()) == 0;
        return false;
    }

}
