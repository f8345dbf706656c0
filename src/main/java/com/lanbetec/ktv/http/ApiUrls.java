/*
 * Holds endpoint addresses as mutable public static strings.
 */
package com.lanbetec.ktv.http;

public class ApiUrls {

    public static String imageBaseUrl = "http://cdn.music.example/i/";
    public static String imageV2BaseUrl = "http://cdn.music.example/i/v2/";

    public static String obbligatoAudioUrl = "http://service.music.example/v1/obbligato/audio";
    public static String accSongSearchUrl = "http://accsearch.music.example/accsong_search_v2";
    public static String lyricsSearchUrl = "http://lyrics.music.example/search";
    public static String lyricsDownloadUrl = "http://lyrics.music.example/download";
    public static String songSearchUrl = "http://songsearch.music.example/song_search_v2";
    public static String helpUrl = "http://help.music.example/help.html";

    public static String recommendAppListUrl = "http://api.radio.example/v3/playback/get_recommend_app_list";

    /*
     * Social endpoints of the KTV module (messages, chat, user search, follow, contacts, invite).
     * The addresses are built by init(), which KTVApplication runs at start-up.
     */
    public static String baseUrl = "http://api.ring.example";

    /**
     * Each of these stays null until init has run.
     */
    public static String MESSAGE_LIST_URL;
    public static String CHAT_HISTORY_URL;
    public static String SEND_MESSAGE_URL;
    public static String MARK_NOTICES_READ_URL;
    public static String SEARCH_USER_URL;
    public static String USER_INFO;
    public static String FANS_LIST;
    public static String FOLLOW_URL;
    public static String UNFOLLOW_URL;
    public static String UPLOAD_CONTACTS_URL;
    public static String CONTACT_FRIENDS_URL;
    public static String INVITE_CONTACT_URL;
    public static String ROOM_AUDIENCE_URL;

    /**
     * Builds all thirteen social endpoints from the current baseUrl plus "/ktv/v1" and a path; for
     * example FOLLOW_URL becomes baseUrl followed by "/ktv/v1/user/follow". Because the values are
     * copied at call time, baseUrl has to be changed before init, and a later change has no effect
     * until init runs again.
     */
    public static void init() {
        String ktv = baseUrl + "/ktv/v1";
        MESSAGE_LIST_URL = ktv + "/message/list";
        CHAT_HISTORY_URL = ktv + "/message/chat/history";
        SEND_MESSAGE_URL = ktv + "/message/send";
        MARK_NOTICES_READ_URL = ktv + "/message/notice/read";
        SEARCH_USER_URL = ktv + "/user/search";
        USER_INFO = ktv + "/user/info";
        FANS_LIST = ktv + "/user/fans/list";
        FOLLOW_URL = ktv + "/user/follow";
        UNFOLLOW_URL = ktv + "/user/unfollow";
        UPLOAD_CONTACTS_URL = ktv + "/contacts/upload";
        CONTACT_FRIENDS_URL = ktv + "/contacts/friends";
        INVITE_CONTACT_URL = ktv + "/contacts/invite";
        ROOM_AUDIENCE_URL = ktv + "/ktv_room/room/audience";
    }
}
