/*
 * Part of the stand-in for the app's servers (see RingServer): the video ringtones ("/ring/show/v1/video/*"):
 * lists by hot, new, category, user and collection, search, detail, likes, collections, shares and uploads,
 * each answer computed from the request and from what earlier requests stored. Also the upload hosts (a file
 * in one piece, or in parts) and the outgoing-call video settings: those a user made ("my outgoing-call
 * videos") and those others made for them (the "received" relations the call show plays); and the phone-location
 * host the call show asks for a caller's place (by the number's prefix).
 */
package localserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.zaltatro.android.ringtone.util.AccountCodec;

import static localserver.RingData.map;
import static localserver.RingRoutes.firstParam;
import static localserver.RingRoutes.user;
import static localserver.RingServer.route;

public final class VideoRoutes {

    /** number prefix, the place it belongs to (for the phone-location lookup) */
    static final String[][] LOCATIONS = {{"1380000", "北京 移动"}, {"1391234", "上海 移动"}, {"1860755", "广东深圳 联通"}};

    /** category id, name */
    static final String[][] CATEGORIES = {{"1", "Funny"}, {"2", "Scenery"}, {"3", "Cute pets"}};

    /**
     * videoId -> fields: title, owner, category, ringtone whose audio it carries, ms (length in milliseconds,
     * 0 when unknown), created, hash (of the file served), kind ("wallpaper"; none: a call video), and for an
     * upload: file, cover, gif, remarks
     */
    static final Map<String, Map<String, Object>> VIDEOS = new ConcurrentHashMap<>();
    static final Map<String, Set<String>> LIKES = new ConcurrentHashMap<>();
    static final Map<String, Set<String>> COLLECTS = new ConcurrentHashMap<>();
    static final Map<String, Integer> PLAYS = new ConcurrentHashMap<>();
    static final Map<String, Integer> SETS = new ConcurrentHashMap<>();
    static final Map<String, Integer> SHARED = new ConcurrentHashMap<>();

    private VideoRoutes() {}

    static void install() {
        video("Laughing cat", "10001", "3", "1006", 12000, null);
        video("Sunset over the sea", "10001", "2", "1005", 15000, null).put("kind", "wallpaper");
        video("Dancing dog", "10002", "3", "1007", 10000, null);
        video("Silly faces", "10002", "1", "1003", 8000, null);
        video("Mountain rain", "10001", "2", "1002", 20000, null).put("kind", "wallpaper");

        route("/ring/show/v1/video/hot_page", r -> list(r, all(r, "hot")));
        route("/ring/show/v1/video/hot_top3", r -> map("video_list", RingData.page(all(r, "hot"), 1, 3)));
        route("/ring/show/v1/video/new_page", r -> list(r, all(r, "new")));
        // type 1 asks for the live-wallpaper recommendations, else the call videos
        route("/ring/show/v1/video/recommend_page", r -> list(r, kind(all(r, "hot"), "1".equals(r.param("type")) ? "wallpaper" : "call")));
        route("/ring/show/v1/video/video_incomingcall", r -> list(r, kind(all(r, "hot"), "call")));
        route("/ring/show/v1/video/dynamic_wallpaper", r -> list(r, kind(all(r, "new"), "wallpaper")));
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
            String ct = firstParam(r, "", "category_id", "cid", "id");
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> v : all(r, "new")) if (ct.equals(VIDEOS.get(v.get("video_id")).get("category"))) l.add(v);
            Map<String, Object> env = list(r, l);
            for (String[] c : CATEGORIES) if (c[0].equals(ct)) ((Map<String, Object>) env.get("response")).put("cinfo", category(c));
            return env;
        });
        route("/ring/show/v1/video/get_user_list", r -> {
            String owner = firstParam(r, "user_id", "userId");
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
            String q = r.param("q", "").trim().toLowerCase();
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
        route("/ring/show/v1/video/add_setting_times", r -> VIDEOS.containsKey(videoId(r))
                ? map("set_cnt", SETS.merge(videoId(r), 1, Integer::sum)) : RingServer.fail("100016", "no such video"));
        route("/ring/show/v1/video/video_see", r -> RingRoutes.count("video_see"));
        // the play address of an uploaded clip (an outgoing-call cut, by its file name) or of a video
        route("/ring/show/v1/video/tracker", r -> {
            String name = r.param("filename", ""), url;
            if (FILES.containsKey(name)) {
                url = fileUrl(name);
            } else if (VIDEOS.containsKey(videoId(r))) {
                url = url(VIDEOS.get(videoId(r)));
            } else {
                return RingServer.fail("100016", "no such video");
            }
            RingRoutes.count("video_tracker");
            return map("url", url, "video_url", url, "url_valid_duration", 3600, "tracker_url", url);
        });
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
            String name = md5(r.raw) + "." + r.param("extendname", "bin");
            FILES.put(name, r.raw);
            return bss(map("x-bss-bucket", r.param("bucket", ""), "x-bss-filename", name, "x-bss-hash", md5(r.raw)));
        });
        // the parts' parameters are read from the address only: a part's bytes are no form
        route("/multipart/initiate", r -> {
            String id = "mp" + RingRoutes.IDS.incrementAndGet();
            PARTS.put(id, new java.io.ByteArrayOutputStream());
            // the file's name (and hash) only when the host holds that file already: the uploader then skips the parts
            String name = r.query.getOrDefault("filename", "");
            byte[] held = FILES.get(name);
            return bss(map("internal_host", "bigfile-upload.example", "external_host", "bigfile-upload.example", "upload_id", id,
                    "x-bss-filename", held == null ? "" : name, "x-bss-hash", held == null ? "" : md5(held)));
        });
        route("/multipart/upload", r -> {
            java.io.ByteArrayOutputStream b = PARTS.get(r.query.getOrDefault("upload_id", ""));
            if (b == null) return RingServer.Reply.json(map("status", 0, "error_code", 404));
            synchronized (b) {
                b.write(r.raw);
                return bss(map("partnumber", r.intParam("partnumber", 1), "total_length", b.size()));
            }
        });
        route("/multipart/complete", r -> {
            java.io.ByteArrayOutputStream b = PARTS.remove(r.query.getOrDefault("upload_id", ""));
            String name = r.query.getOrDefault("filename", "");
            if (b == null || name.isEmpty()) return RingServer.Reply.json(map("status", 0, "error_code", 404));
            FILES.put(name, b.toByteArray());
            return bss(map("x-bss-hash", md5(b.toByteArray()), "x-bss-filename", name));
        });
        route("/stub/file", r -> {
            byte[] f = FILES.get(r.param("name", ""));
            return f == null ? new RingServer.Reply(404, "text/plain", new byte[0]) : f;
        });
        route("/stub/video", r -> RingData.wav(r.intParam("id", 1001)));
        // outgoing-call videos: the settings a user made (add, modify, list, query) and those others made for them (sync)
        route("/ring/show/v1/video/call_setting_add", r -> saveCallSetting(r, false));
        route("/ring/show/v1/video/call_setting_modify", r -> saveCallSetting(r, true));
        route("/ring/show/v1/video/call_setting_sync", VideoRoutes::syncCallSettings);
        route("/ring/show/v1/video/call_setting_list", VideoRoutes::listCallSettings);
        route("/ring/show/v1/video/call_setting_query", VideoRoutes::listCallSettings);
        for (String p : new String[]{"/ring/show/v1/video/call_setting_query_by_id", "/ring/show/v1/video/get_call_setting_info"}) {
            route(p, r -> {
                Map<String, Object> s = callSettings(r).get(firstParam(r, "id", "setting_id", "record_id"));
                return s == null ? RingServer.fail("100017", "no such setting") : settingItem(s, user(r));
            });
        }
        route("/ring/show/v1/video/call_setting_send_sms", r -> RingRoutes.count("call_setting_sms"));
        // the phone-location host the call show asks: {number: {location}} when a prefix below holds the number
        route("/dianhua_api/open/location", r -> {
            String tel = r.param("tel", "");
            for (String[] l : LOCATIONS) if (tel.startsWith(l[0])) return map(tel, map("location", l[1]));
            return map();
        });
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

    /** by the user who made them: setting id -> id, owner, set_type, receiver, receiver_name, video_id, is_video_fragment, video_fragment_filename, created */
    static final Map<String, Map<String, Map<String, Object>>> CALL_SETTINGS = new ConcurrentHashMap<>();

    static Map<String, Map<String, Object>> callSettings(RingServer.Req r) {
        return CALL_SETTINGS.computeIfAbsent(String.valueOf(user(r)), k -> new ConcurrentHashMap<>());
    }

    /**
     * A setting the signed-in user makes (VideoSetFragment.submitSetRequest): set_type 1 for everyone they call,
     * 2 for a phone number (receiver: the number, encoded), 3 for a user (receiver: the user id); the video by id,
     * or a cut of it uploaded as video_fragment_filename. A new setting for the same receiver takes the old one's
     * place. Answered with the setting's record_id (OutCallAddRet).
     */
    static Object saveCallSetting(RingServer.Req r, boolean modify) {
        String u = user(r);
        if (u == null) return RingData.notSignedIn();
        Map<String, Map<String, Object>> mine = callSettings(r);
        Map<String, Object> old = modify ? mine.get(firstParam(r, "id", "setting_id", "record_id")) : null;
        if (modify && old == null) return RingServer.fail("100017", "no such setting");
        int type = r.intParam("set_type", old == null ? 0 : (Integer) old.get("set_type"));
        String receiver = type == 1 ? "" : r.param("receiver", old == null ? "" : (String) old.get("receiver"));
        if (type < 1 || type > 3) return RingServer.fail("100020", "set_type must be 1, 2 or 3");
        if (receiver.isEmpty() && type != 1) return RingServer.fail("100020", "no receiver");
        if (type == 3 && !RingRoutes.USERS_BY_ID.containsKey(receiver)) return RingServer.fail("100007", "no such user");
        String video = r.param("video_id", old == null ? "" : (String) old.get("video_id"));
        if (!VIDEOS.containsKey(video)) return RingServer.fail("100016", "no such video");
        int fragment = r.intParam("is_video_fragment", 0);
        String clip = fragment == 1 ? r.param("video_fragment_filename", "") : "";
        if (fragment == 1 && !FILES.containsKey(clip)) return RingServer.fail("100019", "the cut video was not uploaded");
        String id = old != null ? (String) old.get("id") : "" + RingRoutes.IDS.incrementAndGet();
        for (Map.Entry<String, Map<String, Object>> e : mine.entrySet()) {
            Map<String, Object> s = e.getValue();
            if (!e.getKey().equals(id) && type == (Integer) s.get("set_type") && receiver.equals(s.get("receiver"))) mine.remove(e.getKey());
        }
        mine.put(id, new ConcurrentHashMap<>(map("id", id, "owner", u, "set_type", type, "receiver", receiver,
                "receiver_name", r.param("receiver_name", old == null ? "" : (String) old.get("receiver_name")), "video_id", video,
                "is_video_fragment", fragment, "video_fragment_filename", clip, "created", RingRoutes.IDS.incrementAndGet())));
        return map("record_id", Integer.parseInt(id), "id", id);
    }

    /** the settings of a list, newest first */
    static List<Map<String, Object>> newestFirst(java.util.Collection<Map<String, Object>> settings) {
        List<Map<String, Object>> l = new ArrayList<>(settings);
        l.sort((a, b) -> Integer.compare((Integer) b.get("created"), (Integer) a.get("created")));
        return l;
    }

    /** "my outgoing-call videos": a page (page_index from 0) of the signed-in user's settings, as OutCallSettingListRet */
    static Object listCallSettings(RingServer.Req r) {
        String u = user(r);
        if (u == null) return RingData.notSignedIn();
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> s : newestFirst(callSettings(r).values())) items.add(settingItem(s, u));
        int[] pg = RingRoutes.pageAndSize(r);
        List<Map<String, Object>> shown = RingData.page(items, pg[0], pg[1]);
        return map("setting_list", shown, "list", shown, "has_next_page", pg[0] * pg[1] < items.size() ? 1 : 0);
    }

    /** a setting in the fields OutCallSettingListItemRet reads: the receiver (a number or an account) and the video */
    static Map<String, Object> settingItem(Map<String, Object> s, String viewer) {
        int type = (Integer) s.get("set_type");
        String receiver = (String) s.get("receiver");
        Map<String, Object> v = VIDEOS.get(s.get("video_id"));
        return map("id", Integer.parseInt((String) s.get("id")), "set_type", type,
                "phone", type == 2 ? AccountCodec.decode(receiver) : "", "receiver_name", s.get("receiver_name"),
                "account", type == 3 ? RingRoutes.userInfo(receiver, viewer) : null,
                "video", v == null ? null : show(v, viewer), "video_id", s.get("video_id"),
                "is_video_fragment", s.get("is_video_fragment"), "video_fragment_filename", s.get("video_fragment_filename"));
    }

    /**
     * The outgoing-call videos others set for the asking user (the "received" relations, OutCallSyncListRet): those
     * set for their user id, for their phone number (user_phone, the md5 of the device's number, or the signed-in
     * account's number), and those set for everyone they may get calls from: by a user whose number's md5 is among
     * all_phones (the md5s of their contacts' numbers). Nothing is stored.
     */
    static Object syncCallSettings(RingServer.Req r) {
        String u = user(r);
        Set<String> myPhones = new java.util.HashSet<>();
        if (!r.param("user_phone", "").isEmpty()) myPhones.add(r.param("user_phone").toLowerCase());
        String myPhone = u == null ? "" : phoneOf(u);
        if (!myPhone.isEmpty()) myPhones.add(RingServer.md5(myPhone));
        if (u == null && myPhones.isEmpty()) return RingData.notSignedIn();
        Set<String> allPhones = new java.util.HashSet<>();
        for (String x : r.param("all_phones", "").split("[,\\[\\]\" ]+")) if (!x.isEmpty()) allPhones.add(x.toLowerCase());
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Map<String, Object>> l : CALL_SETTINGS.values()) all.addAll(l.values());
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> s : newestFirst(all)) {
            String setter = (String) s.get("owner"), receiver = (String) s.get("receiver"), setterPhone = phoneMd5(setter);
            if (setter.equals(u) || myPhones.contains(setterPhone)) continue;
            boolean forMe;
            switch ((Integer) s.get("set_type")) {
                case 3: forMe = receiver.equals(u); break;
                case 2: forMe = myPhones.contains(RingServer.md5(plainPhone(AccountCodec.decode(receiver)))); break;
                default: forMe = allPhones.contains(setterPhone);
            }
            if (forMe) out.add(relation(s, u));
        }
        return map("setting_list", out);
    }

    /** a setting as the receiver's call show keeps it (OutCallSettingRet): the setter, their number's md5 and what to play */
    static Map<String, Object> relation(Map<String, Object> s, String viewer) {
        String setter = (String) s.get("owner");
        Map<String, Object> who = RingRoutes.USERS_BY_ID.getOrDefault(setter, Collections.emptyMap());
        Map<String, Object> v = VIDEOS.get(s.get("video_id"));
        boolean clip = Integer.valueOf(1).equals(s.get("is_video_fragment"));
        String url = clip ? fileUrl((String) s.get("video_fragment_filename")) : v == null ? "" : url(v);
        return map("user_id", setter, "nickname", who.get("nickname"), "image_url", who.get("image_url"),
                "phone_md5", phoneMd5(setter), "set_type", s.get("set_type"), "video_id", s.get("video_id"),
                "video_url", url, "url_valid_duration", 3600, "video_hash", v == null ? "" : v.get("hash"),
                "cover_url", v == null ? "" : cover(v), "video_gif", v == null ? "" : gif(v),
                "is_video_fragment", clip ? 1 : 0, "video_fragment_filename", s.get("video_fragment_filename"),
                "is_noticed", viewer != null && RingRoutes.FOLLOWS.getOrDefault(viewer, Collections.emptySet()).contains(setter) ? 1 : 0);
    }

    /** a user's phone number in plain digits, as the app hashes it ("" when not known) */
    static String phoneOf(String userId) {
        Object p = RingRoutes.USERS_BY_ID.getOrDefault(userId, Collections.emptyMap()).get("phone");
        return p == null ? "" : plainPhone(AccountCodec.decode(String.valueOf(p)));
    }

    /** the md5 of a user's number, as the app keys its outgoing-call relations by ("" when not known) */
    static String phoneMd5(String userId) {
        String p = phoneOf(userId);
        return p.isEmpty() ? "" : RingServer.md5(p);
    }

    static String plainPhone(String p) {
        return p == null ? "" : p.replace("+86", "").replaceAll("[\\s-]", "");
    }

    /** for a job's test: the bytes the upload hosts keep under this name, or null */
    public static byte[] uploaded(String name) { return FILES.get(name); }

    /** for a job's test: how often the video was reported set */
    public static int setCount(String videoId) { return SETS.getOrDefault(videoId, 0); }

    /** the id of the shipped or uploaded video with this title, as a user finds it in the lists */
    public static String idOf(String title) {
        for (Map<String, Object> v : VIDEOS.values()) if (title.equals(v.get("title"))) return (String) v.get("video_id");
        return null;
    }

    /** a shipped video (its file the tone of its ringtone), or with file the name of an uploaded one; ms 0: length unknown */
    static Map<String, Object> video(String title, String owner, String category, String ring, long ms, String file) {
        String id = "" + RingRoutes.IDS.incrementAndGet();
        Map<String, Object> v = new ConcurrentHashMap<>(map("video_id", id, "title", title, "owner", owner, "category", category,
                "ring", ring, "ms", ms, "created", System.currentTimeMillis() / 1000 + RingRoutes.IDS.get(),
                "hash", md5(file == null ? RingData.wav(Integer.parseInt(ring)) : FILES.get(file))));
        if (file != null) v.put("file", file);
        VIDEOS.put(id, v);
        return v;
    }

    static String fileUrl(String name) {
        return "http://api.ring.example/stub/file?name=" + RingData.enc(name);
    }

    /** the uploaded file of the video, or for the videos the stand-in ships, the tone of its ringtone */
    static String url(Map<String, Object> v) {
        return v.containsKey("file") ? fileUrl((String) v.get("file")) : "http://api.ring.example/stub/video?id=" + v.get("ring");
    }

    /** the uploaded cover picture and animated preview, "" without one */
    static String cover(Map<String, Object> v) { return v.containsKey("cover") ? fileUrl((String) v.get("cover")) : ""; }

    static String gif(Map<String, Object> v) { return v.containsKey("gif") ? fileUrl((String) v.get("gif")) : ""; }

    /** a video in the fields VideoShow reads, counts computed, seen by viewer */
    static Map<String, Object> show(Map<String, Object> v, String viewer) {
        String id = (String) v.get("video_id"), owner = (String) v.get("owner");
        Set<String> likes = LIKES.getOrDefault(id, Collections.emptySet());
        int collects = 0;
        for (Set<String> s : COLLECTS.values()) if (s.contains(id)) collects++;
        return map("video_id", id, "content", v.get("title"), "label", v.get("category"), "publisher_id", owner,
                "share_num", SHARED.getOrDefault(id, 0), "like_cnt", likes.size(), "set_cnt", SETS.getOrDefault(id, 0),
                "play_cnt", PLAYS.getOrDefault(id, 0), "is_like", viewer != null && likes.contains(viewer) ? 1 : 0,
                "duration", v.get("ms"), "video_url", url(v), "url", url(v), "video_hash", v.get("hash"),
                "cover_url", cover(v), "video_gif", gif(v), "remarks", v.getOrDefault("remarks", ""),
                "url_valid_duration", 3600, "status", 1, "ring_id", v.get("ring"),
                "comment_count", RingRoutes.COMMENTS.getOrDefault(id, Collections.emptyList()).size(),
                "account", RingRoutes.userInfo(owner, viewer), "published_at", v.get("created"), "collect_cnt", collects,
                "collect_status", viewer != null && COLLECTS.getOrDefault(viewer, Collections.emptySet()).contains(id) ? 1 : 0,
                "is_noticed", viewer != null && RingRoutes.FOLLOWS.getOrDefault(viewer, Collections.emptySet()).contains(owner) ? 1 : 0);
    }

    static List<Map<String, Object>> all(RingServer.Req r, String order) {
        String u = user(r);
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> v : VIDEOS.values()) l.add(show(v, u));
        if ("hot".equals(order)) {
            l.sort((a, b) -> ((Integer) b.get("like_cnt") * 5 + (Integer) b.get("play_cnt")) - ((Integer) a.get("like_cnt") * 5 + (Integer) a.get("play_cnt")));
        } else {
            l.sort((a, b) -> Long.compare((Long) b.get("published_at"), (Long) a.get("published_at")));
        }
        return l;
    }

    /** the videos of one kind: "wallpaper" (live wallpapers), or "call" (the others, uploads among them) */
    static List<Map<String, Object>> kind(List<Map<String, Object>> videos, String kind) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> v : videos) if (kind.equals(VIDEOS.get(v.get("video_id")).getOrDefault("kind", "call"))) l.add(v);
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
        int page = Math.max(1, r.intParam(key, 1)), size = Math.max(1, r.intParam("page_size", r.intParam("pn", 30)));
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

    /** the video a request names: video_id, or item_id (likes and set counts sent by RingApi), videoId, id */
    static String videoId(RingServer.Req r) { return firstParam(r, "video_id", "item_id", "videoId", "id"); }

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

    /**
     * Publishes an uploaded video (UploadManager.publishVideo / publishSignedVideo): filename is the name the
     * upload host keeps it under, duration its length in milliseconds (as MediaMetadataRetriever gives it; 0 or
     * none: unknown), cover_uri and video_gif the names of the uploaded cover picture and animated preview,
     * tag_list the tag ids (the first is the category). A video whose file the host does not hold is refused.
     */
    static Object add(RingServer.Req r) {
        String u = user(r);
        if (u == null) return RingData.notSignedIn();
        String title = r.param("content", r.param("title", r.param("name", "")));
        if (title.isEmpty()) return RingServer.fail("100013", "the video needs a title");
        String file = r.param("filename", "");
        if (!FILES.containsKey(file)) return RingServer.fail("100019", "no uploaded video under this name");
        String category = firstParam(r, "category", "tag_list", "tag_id", "label").split(",")[0].trim();
        long ms;
        try {
            ms = Math.max(0, Math.round(Double.parseDouble(r.param("duration", "0").trim())));
        } catch (NumberFormatException e) {
            ms = 0;
        }
        Map<String, Object> v = video(title, u, category.isEmpty() ? CATEGORIES[0][0] : category,
                firstParam(r, "ring_id").isEmpty() ? "1001" : firstParam(r, "ring_id"), ms, file);
        if (FILES.containsKey(r.param("cover_uri", ""))) v.put("cover", r.param("cover_uri"));
        if (FILES.containsKey(r.param("video_gif", ""))) v.put("gif", r.param("video_gif"));
        if (!r.param("remarks", "").isEmpty()) v.put("remarks", r.param("remarks"));
        return show(v, u);
    }
}
