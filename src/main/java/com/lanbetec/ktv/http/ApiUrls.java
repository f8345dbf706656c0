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
}
