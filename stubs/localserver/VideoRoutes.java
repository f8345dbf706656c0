/*
 * Part of the stand-in for the app's servers (see RingServer): the video ringtones ("/ring/show/v1/video/*"):
 * lists by hot, new, category, user and collection, search, detail, likes, collections, shares and uploads,
 * each answer computed from the request and from what earlier requests stored.
 */
package localserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import static localserver.RingData.map;
import static localserver.RingRoutes.id;
import static localserver.RingRoutes.user;
import static localserver.RingServer.route;

public final class VideoRoutes {

    /** category id, name */
    static final String[][] CATEGORIES = {{"1", "Funny"}, {"2", "Scenery"}, {"3", "Cute pets"}};

    /** videoId -> fields: title, owner, category, ringtone whose audio it carries, seconds, created */
    static final Map<String, Map<String, Object>> VIDEOS = new ConcurrentHashMap<>();
    static final Map<String, Set<String>> LIKES = new ConcurrentHashMap<>();
    static final Map<String, Set<String>> COLLECTS = new ConcurrentHashMap<>();
    static final Map<String, Integer> PLAYS = new ConcurrentHashMap<>();
    static final Map<String, Integer> SETS = new ConcurrentHashMap<>();
    static final Map<String, Integer> SHARED = new ConcurrentHashMap<>();

    private VideoRoutes() {}

    static void install() {
        video("Laughing cat", "10001", "3", "1006", 12, true);
        video("Sunset over the sea", "10001", "2", "1005", 15, true);
        video("Dancing dog", "10002", "3", "1007", 10, true);
        video("Silly faces", "10002", "1", "1003", 8, true);
        video("Mountain rain", "10001", "2", "1002", 20, true);

        route("/ring/show/v1/video/hot_page", r -> list(r, all(r, "hot")));
        route("/ring/show/v1/video/hot_top3", r -> map("video_list", RingData.page(all(r, "hot"), 1, 3)));
        route("/ring/show/v1/video/new_page", r -> list(r, all(r, "new")));
        route("/ring/show/v1/video/recommend_page", r -> list(r, all(r, "hot")));
        route("/ring/show/v1/video/video_incomingcall", r -> list(r, all(r, "hot")));
        route("/ring/show/v1/video/dynamic_wallpaper", r -> list(r, all(r, "new")));
        route("/ring/show/v1/video/category_list", r -> {
            List<Map<String, Object>> l = new ArrayList<>();
            for (String[] c : CATEGORIES) l.add(category(c));
            return map("category_list", l);
        });
        route("/ring/show/v1/video/tag/list", r -> {
            List<Map<String, Object>> l = new ArrayList<>();
            for (String[] c : CATEGORIES) l.add(map("id", c[0], "tag_id", c[0], "name", c[1]));
            // the upload page reads the tags in groups: tag[{tag_name, tag_list}]
            return map("list", l, "tag_list", l, "tag", java.util.Collections.singletonList(map("tag_name", "Category", "tag_list", l)));
        });
        route("/ring/show/v1/video/category_video_list", r -> {
            String ct = id(r, "", "category_id", "cid", "id");
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> v : all(r, "new")) if (ct.equals(VIDEOS.get(v.get("video_id")).get("category"))) l.add(v);
            Map<String, Object> env = list(r, l);
            for (String[] c : CATEGORIES) if (c[0].equals(ct)) ((Map<String, Object>) env.get("response")).put("cinfo", category(c));
            return env;
        });
        route("/ring/show/v1/video/get_user_list", r -> {
            String owner = id(r, "user_id", "userId");
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> v : all(r, "new")) if (owner.equals(VIDEOS.get(v.get("video_id")).get("owner"))) l.add(v);
            return list(r, l);
        });
        route("/ring/show/v1/video/collect_list", r -> {
            String u = user(r);
            if (u == null) return RingData.notSignedIn();
            List<Map<String, Object>> l = new ArrayList<>();
            for (String id : COLLECTS.getOrDefault(u, Collections.emptySet())) if (VIDEOS.containsKey(id)) l.add(show(VIDEOS.get(id), u));
            Collections.reverse(l);
            return list(r, l);
        });
        route("/ring/show/v1/video/search", r -> {
            String q = r.p("q", "").trim().toLowerCase();
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> v : all(r, "hot")) if (((String) v.get("content")).toLowerCase().contains(q)) l.add(v);
            return list(r, l);
        });
        route("/ring/show/v1/video/ring_detail", r -> {
            Map<String, Object> v = VIDEOS.get(videoId(r));
            return v == null ? RingServer.fail("100016", "no such video") : show(v, user(r));
        });
        route("/ring/show/v1/video/ring_play_url", r -> {
            Map<String, Object> v = VIDEOS.get(videoId(r));
            if (v == null) return RingServer.fail("100016", "no such video");
            String url = url(v);
            return map("url", url, "video_url", url, "url_valid_duration", 3600, "tracker_url", url);
        });
        route("/ring/show/v1/video/like", r -> mark(r, LIKES, true));
        route("/ring/show/v1/video/dislike", r -> mark(r, LIKES, false));
        route("/ring/show/v1/video/collect", r -> mark(r, COLLECTS, true));
        route("/ring/show/v1/video/del_collect", r -> mark(r, COLLECTS, false));
        route("/ring/show/v1/video/get_collect_and_notice_status", r -> {
            Map<String, Object> v = VIDEOS.get(videoId(r));
            if (v == null) return RingServer.fail("100016", "no such video");
            String u = String.valueOf(user(r));
            return map("collect_status", COLLECTS.getOrDefault(u, Collections.emptySet()).contains(videoId(r)) ? 1 : 0,
                    "is_noticed", RingRoutes.FOLLOWS.getOrDefault(u, Collections.emptySet()).contains(v.get("owner")) ? 1 : 0);
        });
        route("/ring/show/v1/video/share", r -> map("share_num", SHARED.merge(videoId(r), 1, Integer::sum)));
        route("/ring/show/v1/video/add_play_times", r -> map("play_cnt", PLAYS.merge(videoId(r), 1, Integer::sum)));
        route("/ring/show/v1/video/add_setting_times", r -> map("set_cnt", SETS.merge(videoId(r), 1, Integer::sum)));
        route("/ring/show/v1/video/video_see", r -> RingRoutes.count("video_see"));
        route("/ring/show/v1/video/tracker", r -> RingRoutes.count("video_tracker"));
        // uploads: the upload host answers with a session; the video is added and then seen in the lists
        route("/ring/show/v1/video/bss/info", r -> user(r) == null ? RingData.notSignedIn()
                : map("uploadSession", "vs" + RingRoutes.IDS.incrementAndGet(), "bucket", "ring", "sign", "sign-" + user(r)));
        route("/ring/show/v1/video/diy/add", VideoRoutes::add);
        route("/ring/show/v1/video/diy/add_from_kg", VideoRoutes::add);
        route("/ring/show/v1/video/diy/delete", r -> {
            String u = user(r);
            if (u == null) return RingData.notSignedIn();
            Map<String, Object> v = VIDEOS.get(videoId(r));
            if (v == null || !u.equals(v.get("owner"))) return RingServer.fail("100011", "not your video");
            VIDEOS.remove(videoId(r));
            return map();
        });
        // the upload hosts: a file in one piece, or in parts (initiate, upload, complete); stored by its name
        route("/upload", r -> {
            String name = md5(r.raw) + "." + r.p("extendname", "bin");
            FILES.put(name, r.raw);
            return bss(map("x-bss-bucket", r.p("bucket", ""), "x-bss-filename", name, "x-bss-hash", md5(r.raw)));
        });
        route("/multipart/initiate", r -> {
            String id = "mp" + RingRoutes.IDS.incrementAndGet();
            PARTS.put(id, new java.io.ByteArrayOutputStream());
            return bss(map("internal_host", "bigfile-upload.example", "external_host", "bigfile-upload.example", "upload_id", id,
                    "x-bss-filename", r.p("filename", ""), "x-bss-hash", ""));
        });
        route("/multipart/upload", r -> {
            java.io.ByteArrayOutputStream b = PARTS.get(r.p("upload_id", ""));
            if (b == null) return RingServer.Reply.json(map("status", 0, "error_code", 404));
            b.write(r.raw);
            return bss(map("partnumber", r.i("partnumber", 1), "total_length", b.size()));
        });
        route("/multipart/complete", r -> {
            java.io.ByteArrayOutputStream b = PARTS.remove(r.p("upload_id", ""));
            if (b == null) return RingServer.Reply.json(map("status", 0, "error_code", 404));
            FILES.put(r.p("filename", ""), b.toByteArray());
            return bss(map("x-bss-hash", md5(b.toByteArray()), "x-bss-filename", r.p("filename", "")));
        });
        route("/stub/file", r -> {
            byte[] f = FILES.get(r.p("name", ""));
            return f == null ? new RingServer.Reply(404, "text/plain", new byte[0]) : f;
        });
        route("/stub/video", r -> RingData.wav(r.i("id", 1001)));
        // video ringtones shown on calls: the settings the user saved
        route("/ring/show/v1/video/call_setting_add", VideoRoutes::saveCallSetting);
        route("/ring/show/v1/video/call_setting_modify", VideoRoutes::saveCallSetting);
        route("/ring/show/v1/video/call_setting_sync", VideoRoutes::saveCallSetting);
        route("/ring/show/v1/video/call_setting_list", r -> map("list", new ArrayList<>(callSettings(r).values())));
        route("/ring/show/v1/video/call_setting_query", r -> map("list", new ArrayList<>(callSettings(r).values())));
        route("/ring/show/v1/video/call_setting_query_by_id", r -> {
            Object s = callSettings(r).get(id(r, "id", "setting_id"));
            return s == null ? RingServer.fail("100017", "no such setting") : s;
        });
        route("/ring/show/v1/video/get_call_setting_info", r -> map("video_id", id(r, "video_id"), "list", new ArrayList<>(callSettings(r).values())));
        route("/ring/show/v1/video/call_setting_send_sms", r -> RingRoutes.count("call_setting_sms"));
    }

    /** uploaded files by name, and multipart uploads in progress */
    static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();
    static final Map<String, java.io.ByteArrayOutputStream> PARTS = new ConcurrentHashMap<>();

    static RingServer.Reply bss(Map<String, Object> data) {
        return RingServer.Reply.json(map("status", 1, "error_code", 0, "data", data));
    }

    static String md5(byte[] b) {
        try {
            StringBuilder s = new StringBuilder();
            for (byte x : java.security.MessageDigest.getInstance("MD5").digest(b)) s.append(String.format("%02x", x & 0xff));
            return s.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static final Map<String, Map<String, Map<String, Object>>> CALL_SETTINGS = new ConcurrentHashMap<>();

    static Map<String, Map<String, Object>> callSettings(RingServer.Req r) {
        return CALL_SETTINGS.computeIfAbsent(String.valueOf(user(r)), k -> new ConcurrentHashMap<>());
    }

    static Object saveCallSetting(RingServer.Req r) {
        if (user(r) == null) return RingData.notSignedIn();
        String id = id(r, "id", "setting_id");
        if (id.isEmpty()) id = "" + RingRoutes.IDS.incrementAndGet();
        Map<String, Object> s = new ConcurrentHashMap<>();
        for (Map.Entry<String, String> e : r.params.entrySet()) {
            if (!e.getKey().equals("token") && !e.getKey().equals("dateline")) s.put(e.getKey(), e.getValue());
        }
        s.put("id", id);
        callSettings(r).put(id, s);
        return s;
    }

    /** the id of the shipped or uploaded video with this title, as a user finds it in the lists */
    public static String idOf(String title) {
        for (Map<String, Object> v : VIDEOS.values()) if (title.equals(v.get("title"))) return (String) v.get("video_id");
        return null;
    }

    static Map<String, Object> video(String title, String owner, String category, String ring, int seconds, boolean live) {
        String id = "" + RingRoutes.IDS.incrementAndGet();
        Map<String, Object> v = new ConcurrentHashMap<>(map("video_id", id, "title", title, "owner", owner, "category", category,
                "ring", ring, "seconds", seconds, "created", System.currentTimeMillis() / 1000 + RingRoutes.IDS.get(), "live", live));
        VIDEOS.put(id, v);
        return v;
    }

    /** the uploaded file of the video, or for the videos the stand-in ships, the tone of its ringtone */
    static String url(Map<String, Object> v) {
        return v.containsKey("file") ? "http://api.ring.example/stub/file?name=" + RingData.enc((String) v.get("file"))
                : "http://api.ring.example/stub/video?id=" + v.get("ring");
    }

    /** a video in the fields VideoShow reads, counts computed, seen by viewer */
    static Map<String, Object> show(Map<String, Object> v, String viewer) {
        String id = (String) v.get("video_id"), owner = (String) v.get("owner");
        Set<String> likes = LIKES.getOrDefault(id, Collections.emptySet());
        int collects = 0;
        for (Set<String> s : COLLECTS.values()) if (s.contains(id)) collects++;
        return map("video_id", id, "content", v.get("title"), "label", v.get("category"), "publisher_id", owner,
                "share_num", SHARED.getOrDefault(id, 0), "like_cnt", likes.size(), "set_cnt", SETS.getOrDefault(id, 0),
                "play_cnt", PLAYS.getOrDefault(id, 0), "is_like", viewer != null && likes.contains(viewer) ? 1 : 0,
                "duration", ((Integer) v.get("seconds")) * 1000L, "video_url", url(v), "url", url(v), "cover_url", "", "video_gif", "",
                "url_valid_duration", 3600, "status", 1, "ring_id", v.get("ring"),
                "comment_count", RingRoutes.COMMENTS.getOrDefault(id, Collections.emptyList()).size(),
                "account", RingRoutes.userInfo(owner, viewer), "published_at", v.get("created"), "collect_cnt", collects,
                "collect_status", viewer != null && COLLECTS.getOrDefault(viewer, Collections.emptySet()).contains(id) ? 1 : 0,
                "is_noticed", viewer != null && RingRoutes.FOLLOWS.getOrDefault(viewer, Collections.emptySet()).contains(owner) ? 1 : 0);
    }

    static List<Map<String, Object>> all(RingServer.Req r, String order) {
        String u = user(r);
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> v : VIDEOS.values()) if (Boolean.TRUE.equals(v.get("live")) || String.valueOf(v.get("owner")).equals(u)) l.add(show(v, u));
        if ("hot".equals(order)) {
            l.sort((a, b) -> ((Integer) b.get("like_cnt") * 5 + (Integer) b.get("play_cnt")) - ((Integer) a.get("like_cnt") * 5 + (Integer) a.get("play_cnt")));
        } else {
            l.sort((a, b) -> Long.compare((Long) b.get("published_at"), (Long) a.get("published_at")));
        }
        return l;
    }

    /** the videos of the users the signed-in user follows */
    static Object followedVideos(RingServer.Req r) {
        String u = user(r);
        if (u == null) return RingData.notSignedIn();
        Set<String> f = RingRoutes.FOLLOWS.getOrDefault(u, Collections.emptySet());
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> v : all(r, "new")) if (f.contains(v.get("publisher_id"))) l.add(v);
        return list(r, l);
    }

    /** a page of videos: page_num (0 and 1 are the first page) or p, next_page the address of the next one */
    static Map<String, Object> list(RingServer.Req r, List<Map<String, Object>> all) {
        String key = r.params.containsKey("page_num") ? "page_num" : "p";
        int page = Math.max(1, r.i(key, 1)), size = Math.max(1, r.i("page_size", r.i("pn", 30)));
        boolean more = page * size < all.size();
        Map<String, Object> env = RingServer.ok(map("video_list", RingData.page(all, page, size),
                "next_page", more ? RingRoutes.next(r, key, page + 1) : ""));
        env.put("resCounter", all.size());
        env.put("nextPage", more ? RingRoutes.next(r, key, page + 1) : "");
        return env;
    }

    static Map<String, Object> category(String[] c) {
        return map("id", c[0], "cname", c[1], "cimg", "", "sort", c[0], "is_del", 0, "tag_ids", c[0], "list_type", 0);
    }

    static String videoId(RingServer.Req r) { return id(r, "video_id", "videoId", "id"); }

    static Object mark(RingServer.Req r, Map<String, Set<String>> store, boolean on) {
        String u = user(r), id = videoId(r);
        if (u == null) return RingData.notSignedIn();
        Map<String, Object> v = VIDEOS.get(id);
        if (v == null) return RingServer.fail("100016", "no such video");
        Set<String> s = store.computeIfAbsent(store == LIKES ? id : u, k -> Collections.synchronizedSet(new LinkedHashSet<>()));
        String x = store == LIKES ? u : id;
        if (on && s.add(x) && store == LIKES) RingRoutes.notify((String) v.get("owner"), u, 11, "liked your video", id);
        if (!on) s.remove(x);
        Map<String, Object> shown = show(v, u);
        return map("like_cnt", shown.get("like_cnt"), "collect_cnt", shown.get("collect_cnt"), "status", on ? 1 : 0);
    }

    static Object add(RingServer.Req r) {
        String u = user(r);
        if (u == null) return RingData.notSignedIn();
        String title = r.p("content", r.p("title", r.p("name", "")));
        if (title.isEmpty()) return RingServer.fail("100013", "the video needs a title");
        String category = id(r, "category", "tag_list", "tag_id", "label");
        Map<String, Object> v = video(title, u, category.isEmpty() ? CATEGORIES[0][0] : category, id(r, "ring_id").isEmpty() ? "1001" : id(r, "ring_id"),
                r.i("duration", 10), true);
        if (FILES.containsKey(r.p("filename", ""))) v.put("file", r.p("filename"));
        return show(v, u);
    }
}
