/*
 * Holds the list of background pictures on offer, each a SystemBackground with a name and a
 * picture url. Both levels are plain getter and setter holders.
 */
package com.zaltatro.android.ringtone.model;

import java.util.List;

/**
 * The background pictures the user can choose.
 */
public class UserBackground {

    private List<SystemBackground> background_list;

    public List<SystemBackground> getBackground_list() {
        return background_list;
    }

    public void setBackground_list(List<SystemBackground> background_list) {
        this.background_list = background_list;
    }

    /**
     * One choosable background; its name and url are kept exactly as given, with no checks.
     */
    public static class SystemBackground {

        private String name;
        private String url;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
