package com.zaltatro.android.ringtone.ringcommon.util.permission.accessibilitysuper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads a guide config: {"permissions":[{"priority":0,"click":["text", ...]}, ...]}.
 */
public class ConfigParser {
    /**
     * Null for text that is not such a config.
     */
    public PermissionConfig parseConfig(String json) {
        try {
            JSONObject root = new JSONObject(json);
            JSONArray list = root.optJSONArray("permissions");
            PermissionConfig config = new PermissionConfig();
            if (list != null) {
                for (int i = 0; i < list.length(); i++) {
                    JSONObject item = list.getJSONObject(i);
                    PermissionAction action = new PermissionAction();
                    action.priority = item.optInt("priority");
                    JSONArray texts = item.optJSONArray("click");
                    if (texts != null) {
                        for (int j = 0; j < texts.length(); j++) {
                            action.clickTexts.add(texts.getString(j));
                        }
                    }
                    config.getPermissions().add(action);
                }
            }
            return config;
        } catch (Exception e) {
            return null;
        }
    }
}
