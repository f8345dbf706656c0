/*
 * Empty abstract BroadcastReceiver base; subclasses still implement onReceive.
 */
package com.zaltatro.framework.component.base;

import android.content.BroadcastReceiver;

public abstract class BaseBroadcastReceiver extends BroadcastReceiver {

}
