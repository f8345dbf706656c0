/*
 * Describes one live room, with its anchor in a nested class. DataBean nests the rooms: a list of
 * AppListBean, each with its own list of ChatRoomListBean. Each level keeps its own next_page_uri,
 * so the app list and each app's room list page separately. Mutable beans with no checks; fields
 * stay null or 0 until set.
 */
package com.zaltatro.android.ringtone.model;

import java.util.List;

/**
 * A live room of a partner app.
 */
public class ChatRoomListBean {

    private int room_id;
    private String title;
    private String img_url;
    /**
     * Kept as a String, not a number or flag.
     */
    private String status;
    /**
     * Listener count as an int, 0 until set.
     */
    private int listener_cnt;
    /**
     * Null when no anchor was set, so readers of getAnchor() must check before calling
     * getNick_name().
     */
    private Anchor anchor;

    public int getRoom_id() {
        return room_id;
    }

    public void setRoom_id(int room_id) {
        this.room_id = room_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getListener_cnt() {
        return listener_cnt;
    }

    public void setListener_cnt(int listener_cnt) {
        this.listener_cnt = listener_cnt;
    }

    public Anchor getAnchor() {
        return anchor;
    }

    public void setAnchor(Anchor anchor) {
        this.anchor = anchor;
    }

    public static class Anchor {

        private String nick_name;

        public String getNick_name() {
            return nick_name;
        }

        public void setNick_name(String nick_name) {
            this.nick_name = nick_name;
        }
    }

    /**
     * Static nested root of the room tree.
     */
    public static class DataBean {

        private List<AppListBean> app_list;
        /**
         * Next page of the app list itself.
         */
        private String next_page_uri;

        public List<AppListBean> getApp_list() {
            return app_list;
        }

        public void setApp_list(List<AppListBean> app_list) {
            this.app_list = app_list;
        }

        public String getNext_page_uri() {
            return next_page_uri;
        }

        public void setNext_page_uri(String next_page_uri) {
            this.next_page_uri = next_page_uri;
        }

        /**
         * Nested inside DataBean, one entry per app.
         */
        public static class AppListBean {

            private String app_name;
            private List<ChatRoomListBean> chat_room_list;
            /**
             * Next page of this app's rooms, separate from DataBean's.
             */
            private String next_page_uri;

            public String getApp_name() {
                return app_name;
            }

            public void setApp_name(String app_name) {
                this.app_name = app_name;
            }

            public List<ChatRoomListBean> getChat_room_list() {
                return chat_room_list;
            }

            public void setChat_room_list(List<ChatRoomListBean> chat_room_list) {
                this.chat_room_list = chat_room_list;
            }

            public String getNext_page_uri() {
                return next_page_uri;
            }

            public void setNext_page_uri(String next_page_uri) {
                this.next_page_uri = next_page_uri;
            }
        }
    }

}
