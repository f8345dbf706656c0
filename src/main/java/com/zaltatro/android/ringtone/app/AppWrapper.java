/*
 * Per-process wrapper contract: each implementation supplies the IPreference its process uses.
 */
package com.zaltatro.android.ringtone.app;

import com.zaltatro.framework.component.api.IPreference;

/**
 * 功能描述:对各个跨进程进行一些安装
 */
public interface AppWrapper {

    IPreference getPreference();
}
