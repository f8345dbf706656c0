package com.zaltatro.android.ringtone.ringcommon.helper;

/**
 * 应用内 FileProvider 的 authority，与 AndroidManifest 中声明的 provider 一致
 */
public class FileProviderConfig {
    public static final String AUTHORITY = "com.zaltatro.android.movecall.fileprovider";
}
