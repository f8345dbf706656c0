package com.zaltatro.android.ringtone.ringcommon.util.permission.accessibilitysuper;

import java.util.ArrayList;
import java.util.List;

/**
 * One step of an automatic permission run: the permission's priority and the texts to click on
 * its settings page, in order.
 */
public class PermissionAction {
    public int priority;
    public List<String> clickTexts = new ArrayList<>();
}
