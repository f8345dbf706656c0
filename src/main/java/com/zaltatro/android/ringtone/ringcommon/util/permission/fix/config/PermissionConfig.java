/*
 * Holds the overlay-permission settings parsed from a JSON string: the two tip texts, plus the
 * action, package and class used to build an explicit settings intent.
 */
package com.zaltatro.android.ringtone.ringcommon.util.permission.fix.config;

import android.text.TextUtils;

import org.json.JSONObject;

public class PermissionConfig {
  public int actType;
  public String pathToast;
  public String actToast;
  public String action;
  public String targetPackage;
  public String targetClass;

  /**
   * Returns null for null or empty input and for text that does not parse as a JSON object. Absent
   * keys become 0 or an empty string through optInt and optString; for example, {"action":"a"}
   * gives action "a" and an empty targetPackage.
   */
  public static PermissionConfig parse(String jsonStr) {
    PermissionConfig config = null;
    if (!TextUtils.isEmpty(jsonStr)) {
      try {
        JSONObject json = new JSONObject(jsonStr);
        config = new PermissionConfig();
        config.actType = json.optInt("act_type");
        config.pathToast = json.optString("path_toast");
        config.actToast = json.optString("act_toast");
        config.action = json.optString("action");
        config.targetPackage = json.optString("package");
        config.targetClass = json.optString("class");
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    return config;
  }
}
