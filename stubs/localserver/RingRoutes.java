/*
 * Part of the stand-in for the app's servers (see RingServer): the endpoints of the ringtone lists, ringtone
 * detail, comments and likes, DIY uploads, users, follows and messages. Each answer is computed
 * from the request, from the data in RingData and from what earlier requests stored.
 */
package localserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import static localserver.RingData.map;
import static localserver.RingData.rankInfo;
import static localserver.RingServer.route;

final class RingRoutes {

    /** song sheets: id, name, ringtone ids */
    static final Object[][] SHEETS = {
            {"201", "Wake up gently", new String[]{"1001", "1002", "1005", "1012"}},
            {"202", "Party calls", new String[]{"1007", "1009", "1003"}},
            {"203", "For the little ones", new String[]{"1006", "1010"}},
    };
    /** tags of the classify page: tag id, group, name, category its ringtones come from */
    static final String[][] TAGS = {{"301", "Style", "Pop", "pop"}, {"302", "Style", "DJ", "dj"}, {"303", "Mood", "Calm", "pure"},
            {"304", "Mood", "Nostalgic", "classic"}, {"305", "Mood", "Playful", "kids"}};

    /** uploaded ringtones (DIY): ringId -> fields; "committed" once the upload is confirmed */
    static final Map<String, Map<String, Object>> DIY = new ConcurrentHashMap<>();
    static final Map<String, Map<String, Object>> USERS_BY_ID = new ConcurrentHashMap<>();
    /** passwords by phone number, apart from the user records that go out in answers */
    static final Map<String, String> PASSWORDS = new ConcurrentHashMap<>();
    static final Map<String, List<Map<String, Object>>> COMMENTS = new ConcurrentHashMap<>();
    static final Map<String, Set<String>> THUMBS = new ConcurrentHashMap<>();
    static final Map<String, Set<String>> FOLLOWS = new ConcurrentHashMap<>();
    static final Map<String, Set<String>> SHEETS_COLLECTED = new ConcurrentHashMap<>();
    static final Map<String, List<Map<String, Object>>> MESSAGES = new ConcurrentHashMap<>();
    static final Map<String, Map<String, Object>> SETTINGS = new ConcurrentHashMap<>();
    static final Map<String, Integer> SHARES = new ConcurrentHashMap<>();
    static final Map<String, AtomicInteger> STATS = new ConcurrentHashMap<>();
    static final AtomicInteger IDS = new AtomicInteger(5000);

    private RingRoutes() {}

    static void install() {
        USERS_BY_ID.put("10001", map("user_id", "10001", "key", "10001", "nickname", "Lin Yue", "image_url", "", "status", 1, "signature", "I make ringtones"));
        USERS_BY_ID.put("10002", map("user_id", "10002", "key", "10002", "nickname", "Beat Lab", "image_url", "", "status", 1, "signature", "Drums all day"));
        diy("1001", "10001", "Morning Bell (remix)", 18, 0, true);
        diy("1007", "10002", "Drum Line cut", 15, 0, true);
        diy("1008", "10002", "Golden Hour (full)", 19, 300, true);

        // the home sections, categories, tags, song sheets, singers, banners
        route("/ring/v3/index_rank", RingRoutes::chart);
        route("/ring/v3/index_ring", RingRoutes::ringCategories);
        route("/ring/v3/index_crbt", RingRoutes::crbtIndex);
        route("/ring/v3/next_page", RingRoutes::nextPage);
        route("/ring/ctgdetails", RingRoutes::ctgDetails);
        route("/ring/ctgdetails/random_list", r -> {
            List<Map<String, Object>> l = new ArrayList<>();
            for (Object[] x : all()) if ((Integer) x[5] == 0) l.add(map("mId", x[0], "ringId", x[0], "mSong", x[1], "mSinger", x[2],
                    "mDuration", x[4], "mExtName", "wav", "mUrl", RingData.audioUrl(x), "head", "", "price", "0", "is_np", 0));  // background music: free tracks
            Collections.shuffle(l);
            l = RingData.page(l, 1, r.intParam("pn", r.intParam("page_size", 10)));
            return l; // VideoApi.fetchRingBackMusic reads the response as the list of Ringtone itself (its own field names)
        });
        route("/ring/tag_list", r -> tagList());
        route("/ring/tag", RingRoutes::tagRings);
        route("/ring/tag_list_by_tagid", RingRoutes::tagRings);
        route("/ring/v3/singer_home", RingRoutes::singer);
        route("/ring/v3/search", RingRoutes::search);
        route("/ring/getBanner", r -> map("bannerGroupInfo", Collections.singletonList(map("bgInfo", banners()))));
        route("/ring/song_list/list", r -> {
            List<Map<String, Object>> all = sheets(user(r));
            int[] pg = pageAndSize(r);
            return listEnv(r, map("list", RingData.page(all, pg[0], pg[1])), all.size(), pg);
        });
        route("/ring/song_list/collect", r -> toggle(r, SHEETS_COLLECTED, firstParam(r, "song_list_id", "id"), true));
        route("/ring/song_list/cancel_collect", r -> toggle(r, SHEETS_COLLECTED, firstParam(r, "song_list_id", "id"), false));
        route("/ring/song_list/favorite", r -> {
            String u = user(r);
            if (u == null) return RingData.notSignedIn();
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> s : sheets(u)) if (Integer.valueOf(1).equals(s.get("is_favorite"))) l.add(s);
            return map("list", l);
        });
        route("/ring/song_list/share", r -> {
            SHARES.merge(firstParam(r, "song_list_id", "id"), 1, Integer::sum);
            return map("share_times", SHARES.get(firstParam(r, "song_list_id", "id")));
        });
        route("/ring/search_recommend", r -> map("hotword", java.util.Arrays.asList(RingData.HOT_WORDS)));
        route("/ring/keyword_filter", r -> map("is_filter", 0));
        route("/ring/tab_bubble", r -> map("list", new ArrayList<>()));
        route("/ring/activity_info", r -> map("list", new ArrayList<>()));

        // one ringtone: detail, owner, play address, likes, comments
        route("/user/ring/detail", RingRoutes::detail);
        route("/user/diy/detail", RingRoutes::detail);
        route("/ring/get_ring_owner", r -> {
            Map<String, Object> d = DIY.get(ringId(r));
            return map("user_info", d == null ? null : userInfo((String) d.get("owner"), user(r)));
        });
        route("/ring/get_ring_owninfo", r -> ringOrFail(ringId(r)));
        route("/ring/get_ring_extinfo", r -> ringOrFail(ringId(r)));
        route("/ring/get_ring_extinfo/refresh", r -> ringOrFail(ringId(r)));
        route("/ring/get_ring_extdesc", r -> map("desc", ring(ringId(r)) == null ? "" : ring(ringId(r)).get("ringName")));
        route("/ring/get_play_url", r -> playUrl(ringId(r)));
        route("/user/thumb/add", r -> toggle(r, THUMBS, ringId(r), true));
        route("/user/thumb/cancel", r -> toggle(r, THUMBS, ringId(r), false));
        route("/user/thumb/total", r -> {
            Set<String> t = THUMBS.getOrDefault(ringId(r), Collections.emptySet());
            return map("total", t.size(), "thumb", t.size(), "is_thumb", t.contains(String.valueOf(user(r))) ? 1 : 0);
        });
        route("/user/thumb/user_list", r -> {
            List<Map<String, Object>> l = new ArrayList<>();
            for (String u : THUMBS.getOrDefault(ringId(r), Collections.emptySet())) l.add(userInfo(u, user(r)));
            return map("list", l, "user_list", l, "count", l.size());
        });
        for (String p : new String[]{"/user/diy/get_comment_list", "/user/comment/get_comment_list", "/ring/show/v1/video/diy/comment_list"}) {
            route(p, RingRoutes::comments);
        }
        for (String p : new String[]{"/user/diy/add_comment", "/user/comment/add_comment", "/ring/show/v1/video/diy/add_comment"}) {
            route(p, RingRoutes::addComment);
        }
        for (String p : new String[]{"/user/diy/delete_comment", "/user/comment/delete_comment", "/ring/show/v1/video/diy/delete_comment"}) {
            route(p, RingRoutes::deleteComment);
        }
        route("/user/report/add_report", r -> count("report " + firstParam(r, "userId", "ringId")));
        route("/ring/comment/report", r -> count("comment_report"));

        // uploads (DIY): add, commit, lists, delete
        route("/user/v2/diy/add_diy_ring", RingRoutes::addDiy);
        route("/user/diy/add_diy_ring", RingRoutes::addDiy);
        route("/user/ktv/diy/add_ktv_diy", RingRoutes::addDiy);
        route("/user/diy/commit_diy_ring", RingRoutes::commitDiy);
        route("/user/ktv/diy/commit_ktv_diy", RingRoutes::commitDiy);
        route("/user/diy/delete_diy_ring", RingRoutes::deleteDiy);
        route("/user/ktv/diy/delete_ktv_diy", RingRoutes::deleteDiy);
        route("/user/diy/get_my_diy_ring_list", r -> user(r) == null ? RingData.notSignedIn() : diyList(r, user(r), false));
        route("/user/ktv/diy/get_my_ktv_diy_list", r -> user(r) == null ? RingData.notSignedIn() : diyList(r, user(r), false));
        route("/user/diy/get_user_diy_ring_list", r -> diyList(r, firstParam(r, "user_id", "userId", "diy_user_id", "id"), false));
        route("/user/diy/get_diy_ring_list", r -> diyList(r, null, false));
        route("/user/diy/get_diy_ring_list/v2", r -> diyList(r, null, false));
        route("/user/diy/new_list", r -> diyList(r, null, false));
        // the DIY square's hottest and newest tabs both ask here, by order
        route("/user/diy/get_hot_diy_ring_list/v2", r -> diyList(r, null, !"new".equals(r.param("order", "hot"))));
        route("/user/diy/notice_diy_video_list", r -> VideoRoutes.followedVideos(r));
        route("/user/diy/is_hash_exist", r -> {
            for (Map<String, Object> d : DIY.values()) if (r.param("hash", "-").equals(d.get("hash"))) return map("is_exist", 1, "ringId", d.get("ringId"));
            return map("is_exist", 0);
        });
        route("/user/diy/is_uploaded_user", r -> {
            String u = user(r);
            int n = 0;
            for (Map<String, Object> d : DIY.values()) if (d.get("owner").equals(u)) n++;
            return map("is_uploaded", n > 0 ? 1 : 0, "count", n);
        });
        // a paid ringtone stays unpaid: nothing here ever records a payment
        route("/user/diy/is_paid", r -> {
            Map<String, Object> x = ring(ringId(r));
            return map("is_paid", x != null && "0".equals(x.get("price")) ? 1 : 0, "price", x == null ? "0" : x.get("price"));
        });
        route("/user/diy/get_my_own_ring_list", r -> user(r) == null ? RingData.notSignedIn()
                : listEnv(r, map("list", new ArrayList<>(), "diy_ring_list", new ArrayList<>()), 0, pageAndSize(r)));
        route("/user/ring/gift", r -> map("list", new ArrayList<>()));
        route("/user/ring/recommend", r -> map("list", RingData.page(rings(all()), 1, 6)));

        // users: sign-in by password and registration with an SMS code, profile, follows
        route("/user/register/send_code", r -> sendCode(r));
        route("/user/modify_passwd/send_code", r -> sendCode(r));
        route("/user/bind_phone/send_code", r -> sendCode(r));
        route("/user/modify/send_code", r -> sendCode(r));
        route("/ring/send_code", r -> sendCode(r));
        route("/user/register/verification", r -> {
            String phone = phone(r), code = RingData.SMS_CODES.get(phone);
            if (code == null || !code.equals(r.param("code", r.param("checkCode", "")))) return RingServer.fail("100003", "wrong verification code");
            if (RingData.USERS.containsKey(phone))
                return RingServer.fail("100018", "this phone number is registered already");
            RingData.SMS_CODES.remove(phone);
            @SuppressWarnings("unchecked") Map<String, Object> o = (Map<String, Object>) RingData.login(phone);
            Map<String, Object> u = userOfPhone(phone);
            if (!r.param("password", r.param("passwd", "")).isEmpty()) PASSWORDS.put(phone, r.param("password", r.param("passwd", "")));
            if (!r.param("nickname", "").isEmpty()) u.put("nickname", r.param("nickname"));
            u.put("sex", r.intParam("sex", 0));
            // the avatar: the picture uploaded under this name
            if (VideoRoutes.FILES.containsKey(r.param("imageName", "")))
                u.put("image_url", "http://api.ring.example/stub/file?name=" + RingData.enc(r.param("imageName")));
            // the register page reads the new user at the top of the answer
            for (String k : new String[]{"user_id", "key", "image_url", "phone", "nickname"}) o.put(k, u.get(k));
            return o;
        });
        route("/user/login", r -> {
            if (!r.param("password", r.param("passwd", "")).equals(PASSWORDS.get(phone(r))))
                return RingServer.fail("100004", "wrong phone number or password");
            return RingData.login(phone(r));
        });
        route("/user/modify_passwd/verification", r -> {
            String phone = phone(r), code = RingData.SMS_CODES.get(phone);
            Map<String, Object> u = RingData.USERS.get(phone);
            if (u == null || code == null || !code.equals(r.param("code", r.param("checkCode", "")))) return RingServer.fail("100003", "wrong verification code");
            PASSWORDS.put(phone, r.param("password", r.param("passwd", "")));
            return map();
        });
        // the sign-in services of other apps are plain stand-ins: they know no account
        for (String p : new String[]{"/user/oauth/login", "/user/oauth/check_account", "/user/authorize", "/user/get_access_token",
                "/user/get_openid", "/user/login_by_cmcc", "/user/register_by_cmcc", "/user/oauth/register", "/user/oauth/bind"}) {
            route(p, r -> RingServer.fail("100006", "this sign-in service is not available"));
        }
        route("/user/oauth/check_nickname", r -> {
            for (Map<String, Object> u : USERS_BY_ID.values()) if (r.param("nickname", "").equals(u.get("nickname"))) return map("is_exist", 1);
            return map("is_exist", 0);
        });
        route("/user/oauth/send_code", r -> sendCode(r));
        route("/user/oauth/check_code", r -> smsCodeMatches(r) ? map() : RingServer.fail("100003", "wrong verification code"));
        route("/ring/check_code", r -> smsCodeMatches(r) ? map() : RingServer.fail("100003", "wrong verification code"));
        route("/user/oauth/unbind", r -> map());
        route("/user/bind_phone", r -> {
            Map<String, Object> u = signedInRecord(r);
            if (u == null) return RingData.notSignedIn();
            if (!smsCodeMatches(r)) return RingServer.fail("100003", "wrong verification code");
            u.put("phone", phone(r));
            u.put("phoneNumber", phone(r));
            return map("user_info", u);
        });
        route("/user/phone/bind_check", r -> map("is_bind", RingData.USERS.containsKey(phone(r)) ? 1 : 0));
        route("/user/main_page", r -> {
            String id = firstParam(r, "user_id", "userId", "targetId", "id");
            if (id.isEmpty()) id = String.valueOf(user(r));
            Map<String, Object> info = userInfo(id, user(r));
            if (info == null) return RingServer.fail("100007", "no such user");
            List<Map<String, Object>> works = diyOf(id, user(r));
            // comment_total: what the user's message board holds, replies included
            return map("user_info", info, "diy_ring_list", RingData.page(works, 1, 20), "list", RingData.page(works, 1, 20), "is_next_page", works.size() > 20 ? 1 : 0,
                    "comment_total", "" + COMMENTS.getOrDefault("board:" + id, Collections.emptyList()).size());
        });
        route("/user/main/count", r -> {
            String id = firstParam(r, "user_id", "userId", "targetId");
            if (id.isEmpty()) id = String.valueOf(user(r));
            Map<String, Object> info = userInfo(id, user(r));
            return info == null ? RingServer.fail("100007", "no such user") : info;
        });
        route("/user/register/modify_user", r -> {
            Map<String, Object> u = signedInRecord(r);
            if (u == null) return RingData.notSignedIn();
            // the background page sends the chosen background by its place in the list (from 1)
            if (r.param("background_url", "").matches("\\d+")) {
                int n = Integer.parseInt(r.param("background_url"));
                if (n < 1 || n > BACKGROUNDS.length) return RingServer.fail("100019", "no such background");
                r.params.put("background_url", backgroundUrl(n));
            }
            for (String k : new String[]{"nickname", "sex", "birthday", "signature", "image_url", "background_url", "head"}) {
                if (r.params.containsKey(k)) u.put("head".equals(k) ? "image_url" : k, r.param(k));
            }
            // a new picture: the file uploaded under this name
            if (VideoRoutes.FILES.containsKey(r.param("imageName", "")))
                u.put("image_url", "http://api.ring.example/stub/file?name=" + RingData.enc(r.param("imageName")));
            return map("user_info", userInfo((String) u.get("user_id"), (String) u.get("user_id")));
        });
        // a picture in one piece (Content-MD5 and extName headers); the app reads the stored file's hash and name at the top
        route("/user/upload/img", r -> {
            String name = VideoRoutes.md5(r.raw) + "." + (r.header("extName") == null ? "jpg" : r.header("extName"));
            VideoRoutes.FILES.put(name, r.raw);
            return RingServer.Reply.json(map("content_MD5", VideoRoutes.md5(r.raw), "uri", name, "url", "http://api.ring.example/stub/file?name=" + RingData.enc(name)));
        });
        route("/user/upload/kgidc/img", r -> map("url", "http://api.ring.example/stub/img?id=" + IDS.incrementAndGet()));
        // the DIY square (bgid 12) and the search page (bgid 14) ask their banners here, as /ring/getBanner answers them
        route("/user/background_list", r -> {
            if (r.param("bgid") != null) return map("bannerGroupInfo", Collections.singletonList(map("bgInfo", banners())));
            List<Map<String, Object>> l = new ArrayList<>();
            for (int i = 0; i < BACKGROUNDS.length; i++) l.add(map("name", BACKGROUNDS[i][0], "url", backgroundUrl(i + 1)));
            return map("background_list", l);
        });
        // a background: a picture of its colour
        route("/stub/background", r -> {
            int n = r.intParam("id", 0);
            if (n < 1 || n > BACKGROUNDS.length) return new RingServer.Reply(404, "text/plain", new byte[0]);
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(64, 36, java.awt.image.BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 64; x++) for (int y = 0; y < 36; y++) img.setRGB(x, y, Integer.parseInt(BACKGROUNDS[n - 1][1], 16));
            java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(img, "png", png);
            return new RingServer.Reply(200, "image/png", png.toByteArray());
        });
        route("/user/heartbeat", r -> map("online", user(r) == null ? 0 : 1));
        route("/user/auth/verify_destroy", r -> map());
        route("/user/notice/add_notice", r -> follow(r, true));
        route("/user/notice/delete_notice", r -> follow(r, false));
        route("/user/notice/get_friend_list", r -> people(r, true));
        route("/user/notice/get_notice_fans_list", r -> people(r, false));
        route("/user/notice/get_all_notice_fans_list", r -> people(r, false));
        route("/user/notice/get_fans_new_count", r -> {
            // the fans who came since the fans list was last opened
            int n = user(r) == null ? 0 : newFans(user(r)).size();
            return map("count", n, "new_count", n);
        });
        route("/user/otheraccount/get_new_count", r -> map("count", 0));
        route("/user/notice/recommend", r -> {
            List<Map<String, Object>> l = new ArrayList<>();
            String me = user(r);
            for (String id : USERS_BY_ID.keySet()) {
                if (!id.equals(me) && !FOLLOWS.getOrDefault(String.valueOf(me), Collections.emptySet()).contains(id)) l.add(userInfo(id, me));
            }
            return map("list", l, "user_list", l);
        });
        route("/user/kid_mode/open", r -> kid(r, 1));
        route("/user/kid_mode/close", r -> kid(r, 0));
        route("/user/kid_mode/check", r -> map("is_kid", settings(r).getOrDefault("is_kid", 0), "status", settings(r).getOrDefault("is_kid", 0)));
        route("/user/push/setting", r -> settings(r));
        route("/user/push/modify_setting", r -> {
            Map<String, Object> s = settings(r);
            for (Map.Entry<String, String> e : r.params.entrySet()) {
                if (!e.getKey().equals("token") && !e.getKey().equals("dateline")) s.put(e.getKey(), e.getValue());
            }
            return s;
        });
        route("/ring/collect_push_id", r -> count("push_id"));
        route("/ring/delete_push_id", r -> count("push_id_delete"));

        // messages: what others did to the signed-in user's works
        route("/user/message/overview", RingRoutes::overview);
        route("/user/message/new", r -> messages(r, true));
        route("/user/message/old", r -> messages(r, false));
        // the messages of the type (of every type when none is named) are read now
        route("/user/message/update_time", r -> {
            String u = user(r);
            if (u != null) settings(r).put(r.param("type", "").isEmpty() ? "read_at" : "read_at:" + r.param("type"), System.currentTimeMillis());
            return map("update_time", System.currentTimeMillis() / 1000);
        });
        route("/ktv/v1/message/new/count", r -> map("count", unread(user(r))));
        route("/ktv/v1/switch/info", r -> map("ktv_switch", 0));
        route("/ktv/v1/ktv_room/room/get_recommend_room", r -> map("list", new ArrayList<>()));

        VideoRoutes.install();
    }

    static final Map<String, Map<String, Object>> ORDERS = new ConcurrentHashMap<>();

    /** the profile backgrounds to choose from: name, colour (RGB) */
    static final String[][] BACKGROUNDS = {{"Plain", "EDEDED"}, {"Sky", "7EC8F0"}, {"Meadow", "8FD18B"}, {"Dusk", "F2A65A"}};

    static String backgroundUrl(int n) { return "http://api.ring.example/stub/background?id=" + n; }

    // ---------------------------------------------------------------- lists

    static List<Object[]> all() {
        List<Object[]> l = new ArrayList<>();
        Collections.addAll(l, RingData.RINGS);
        return l;
    }

    static List<Map<String, Object>> rings(List<Object[]> xs) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Object[] x : xs) l.add(rankInfo(x));
        return l;
    }

    /** category ids are numbers: 101.. in the order of RingData.CATEGORIES */
    static int ctId(String ctg) {
        for (int i = 0; i < RingData.CATEGORIES.length; i++) if (RingData.CATEGORIES[i][0].equals(ctg)) return 101 + i;
        return 0;
    }

    /** the category index: location 4 the CRBT page's tabs, the ring-back categories of the carrier ctype names (the
     * SIM slot, 0 for none: no carrier, no ring-back tones; the catalogue's tones go to any carrier, as /crbt/v2/ring_list
     * lists them); 9 and 10 the song center's categories (for cutting, for a medley or a video), the last one the list it
     * opens with, which ctype narrows nothing; another location is refused */
    static Object crbtIndex(RingServer.Req r) {
        int location = r.intParam("location", 0);
        if (location != 4 && location != 9 && location != 10) return RingServer.fail("100008", "no such list");
        List<Map<String, Object>> cats = new ArrayList<>();
        if (location != 4 || r.intParam("ctype", 0) != 0) {
            for (String[] c : RingData.CATEGORIES) cats.add(rankList(ctId(c[0]), c[1], RingData.byCategory(c[0])));
        }
        return map("categoryList", cats);
    }

    /** the chart tab's list (location 2): the ringtones of the types the phone takes, most played first. ctype
     * names those types: "0" ordinary ringtones, "0 N" with them carrier N's ring-back tones (N the SIM slot);
     * the catalogue's ringtones are ordinary ones */
    static Object chart(RingServer.Req r) {
        if (r.intParam("location", 0) != 2) return RingServer.fail("100008", "no such list");
        List<Object[]> xs = new ArrayList<>();
        if (java.util.Arrays.asList(r.param("ctype", "0").trim().split("\\s+")).contains("0")) xs = all();
        xs.sort((a, b) -> (Integer) b[6] - (Integer) a[6]);
        return map("list", rings(xs));
    }

    /** the ringtone tab's categories (location 3), in the fields its reader takes; ctype (the SIM slot, 0 for
     * none) narrows nothing, as ordinary ringtones suit any carrier */
    static Object ringCategories(RingServer.Req r) {
        if (r.intParam("location", 0) != 3) return RingServer.fail("100008", "no such list");
        List<Map<String, Object>> cats = new ArrayList<>();
        for (String[] c : RingData.CATEGORIES) cats.add(map("ctId", ctId(c[0]), "ctName", c[1], "ctgType", 1, "picUrl", ""));
        return map("categoryList", cats);
    }

    static Map<String, Object> rankList(int ctId, String name, List<Object[]> xs) {
        return map("ctId", ctId, "ctName", name, "ctgType", 1, "ctype", 1, "picUrl", "", "iconUrl", "", "remarks", "", "details", rings(xs));
    }

    static List<Object[]> ofCt(String ctId) {
        if ("100".equals(ctId) || "99".equals(ctId)) {
            List<Object[]> l = all();
            if ("100".equals(ctId)) l.sort((a, b) -> (Integer) b[6] - (Integer) a[6]);
            else Collections.reverse(l);
            return l;
        }
        for (String[] c : RingData.CATEGORIES) if (String.valueOf(ctId(c[0])).equals(ctId) || c[0].equals(ctId)) return RingData.byCategory(c[0]);
        for (Object[] s : SHEETS) {
            if (s[0].equals(ctId)) {
                List<Object[]> l = new ArrayList<>();
                for (String id : (String[]) s[2]) l.add(RingData.ring(id));
                return l;
            }
        }
        return null;
    }

    static String nameOfCt(String ctId) {
        for (String[] c : RingData.CATEGORIES) if (String.valueOf(ctId(c[0])).equals(ctId)) return c[1];
        for (Object[] s : SHEETS) if (s[0].equals(ctId)) return (String) s[1];
        return "100".equals(ctId) ? "Hot" : "99".equals(ctId) ? "New" : "";
    }

    /** the next page of a home section: an array of ringtones */
    static Object nextPage(RingServer.Req r) {
        List<Object[]> xs = ofCt(firstParam(r, "ctId", "ctid", "id"));
        if (xs == null) return RingServer.fail("100008", "no such category");
        int[] pg = pageAndSize(r);
        Map<String, Object> env = RingServer.ok(rings(RingData.page(xs, pg[0], pg[1])));
        env.put("resCounter", xs.size());
        return env;
    }

    static Object ctgDetails(RingServer.Req r) {
        String ct = firstParam(r, "ctid", "ctId", "id");
        // the DIY square's recommended tab (351; 346 when the app logs verbosely): the most liked uploads
        if ("351".equals(ct) || "346".equals(ct)) {
            List<Map<String, Object>> works = publicWorks(user(r), true);
            int[] pg = pageAndSize(r);
            return listEnv(r, map("name", "DIY", "musicInfo", RingData.page(works, pg[0], pg[1])), works.size(), pg);
        }
        List<Object[]> xs = ofCt(ct);
        if (xs == null) return RingServer.fail("100008", "no such category");
        int[] pg = pageAndSize(r);
        String u = user(r);
        Map<String, Object> resp = map("name", nameOfCt(ct), "intro", nameOfCt(ct) + " ringtones", "image", "",
                "collect_times", collectors(ct), "share_times", SHARES.getOrDefault(ct, 0),
                "is_favorite", u != null && SHEETS_COLLECTED.getOrDefault(u, Collections.emptySet()).contains(ct) ? 1 : 0,
                "musicInfo", rings(RingData.page(xs, pg[0], pg[1])));
        // the category as ringtone sets (pack page): one set a ringtone, for call, SMS and alarm
        List<Map<String, Object>> suites = new ArrayList<>();
        for (Map<String, Object> ring : rings(RingData.page(xs, pg[0], pg[1]))) {
            suites.add(map("suiteId", ring.get("ringId"), "suiteName", ring.get("ringName"), "remarks", nameOfCt(ct), "type", 0,
                    "playtimes", ring.get("playtimes"), "phonering", ring, "smsring", ring, "alarmring", ring));
        }
        resp.put("suiteInfo", suites);
        return listEnv(r, resp, xs.size(), pg);
    }

    static int collectors(String sheet) {
        int n = 0;
        for (Set<String> s : SHEETS_COLLECTED.values()) if (s.contains(sheet)) n++;
        return n;
    }

    /** the search tabs: st=3 (the DIY tab) searches the committed uploads by name or maker, the others the catalogue */
    static Object search(RingServer.Req r) {
        String q = r.param("q", ""), base = "http://api.ring.example/ring/v3/search?q=" + RingData.enc(q) + "&pn=" + r.intParam("pn", 20) + "&st=" + r.param("st", "") + "&p=";
        if (!"3".equals(r.param("st", ""))) return RingData.search(q, r.intParam("p", 1), r.intParam("pn", 20), "musicInfo", "nextPage", base);
        List<Map<String, Object>> hits = new ArrayList<>();
        String k = q.trim().toLowerCase();
        for (Map<String, Object> w : publicWorks(user(r), false)) {
            if (String.valueOf(w.get("ringName")).toLowerCase().contains(k) || String.valueOf(w.get("singerName")).toLowerCase().contains(k)) hits.add(w);
        }
        Map<String, Object> env = RingServer.ok(map("musicInfo", RingData.page(hits, r.intParam("p", 1), r.intParam("pn", 20))));
        env.put("nextPage", r.intParam("p", 1) * r.intParam("pn", 20) < hits.size() ? base + (r.intParam("p", 1) + 1) : "");
        return env;
    }

    static Object tagList() {
        Map<String, List<Map<String, Object>>> groups = new LinkedHashMap<>();
        for (String[] t : TAGS) groups.computeIfAbsent(t[1], k -> new ArrayList<>()).add(map("tag_id", t[0], "name", t[2], "icon", "", "isCheck", 0));
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map.Entry<String, List<Map<String, Object>>> e : groups.entrySet()) l.add(map("name", e.getKey(), "son", e.getValue()));
        return map("tag_list", l);
    }

    static Object tagRings(RingServer.Req r) {
        String tag = firstParam(r, "id", "tag_id", "tagId");
        for (String[] t : TAGS) {
            if (t[0].equals(tag)) {
                List<Object[]> xs = RingData.byCategory(t[3]);
                int[] pg = pageAndSize(r);
                return listEnv(r, map("ring_list", rings(RingData.page(xs, pg[0], pg[1]))), xs.size(), pg);
            }
        }
        return RingServer.fail("100008", "no such tag");
    }

    static Object singer(RingServer.Req r) {
        String name = r.param("q", r.param("singerName", ""));
        List<Object[]> xs = new ArrayList<>();
        for (Object[] x : RingData.RINGS) if (x[2].equals(name)) xs.add(x);
        int[] pg = pageAndSize(r);
        return listEnv(r, map("singer", map("id", name, "name", name, "small", "", "big", "", "hd", ""),
                "musicInfo", rings(RingData.page(xs, pg[0], pg[1]))), xs.size(), pg);
    }

    static List<Map<String, Object>> sheets(String u) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Object[] s : SHEETS) {
            l.add(map("id", s[0], "name", s[1], "intro", s[1], "image", "", "total", "" + ((String[]) s[2]).length,
                    "play_times", collectors((String) s[0]) * 10 + SHARES.getOrDefault((String) s[0], 0),
                    "is_favorite", u != null && SHEETS_COLLECTED.getOrDefault(u, Collections.emptySet()).contains(s[0]) ? 1 : 0));
        }
        return l;
    }

    static List<Map<String, Object>> banners() {
        List<Map<String, Object>> l = new ArrayList<>();
        int i = 0;
        for (Object[] s : SHEETS) {
            l.add(map("id", ++i, "bannerId", i, "title", s[1], "imgUrl", "", "gotoType", 3, "gotoId", s[0], "gotoUrl", "", "behName", s[1]));
        }
        return l;
    }

    // ---------------------------------------------------------------- one ringtone

    /** a catalogue ringtone or an uploaded one, in the list fields; null when there is none */
    static Map<String, Object> ring(String id) {
        Object[] x = RingData.ring(id);
        if (x != null) return rankInfo(x);
        Map<String, Object> d = DIY.get(id);
        return d == null ? null : diyRing(d, null);
    }

    static Object ringOrFail(String id) {
        Map<String, Object> x = ring(id);
        return x == null ? RingServer.fail("100009", "no such ringtone") : x;
    }

    static Object playUrl(String id) {
        Map<String, Object> x = ring(id);
        if (x == null) return RingServer.fail("100009", "no such ringtone");
        return map("url", x.get("url"), "url_valid_duration", 3600, "tracker_url", x.get("url"));
    }

    static Object detail(RingServer.Req r) {
        String id = ringId(r), u = user(r);
        Map<String, Object> x = ring(id);
        if (x == null) return RingServer.fail("100009", "no such ringtone");
        Map<String, Object> d = DIY.get(id);
        if (d != null) x = diyRing(d, u);
        List<Map<String, Object>> more = d == null ? new ArrayList<>() : diyOf((String) d.get("owner"), u);
        more.removeIf(m -> id.equals(m.get("ringId")));
        return map("ring_info", x, "diy_ring_list", more, "list_type", d == null ? 0 : 1);
    }

    // ---------------------------------------------------------------- comments
    // Every comment on one thing (a ringtone's page, a video, a user's message board) is kept, oldest first, in
    // COMMENTS under that thing: the ringtone's or the video's id, or "board:" + the board owner's id. A reply
    // (type 2) hangs under a top-level comment ("parent"); its target_id is that comment's id, as the app sets it.

    /** what a top-level comment of this request hangs on: a video, a user's message board, or a ringtone */
    static String commentRoot(RingServer.Req r) {
        if (r.path.contains("/video/")) return firstParam(r, "video_id", "videoId", "target_id", "targetId");
        if (r.path.startsWith("/user/comment/")) {
            String board = firstParam(r, "targetId", "target_id", "user_id", "userId");
            return board.isEmpty() ? "" : "board:" + board;
        }
        return firstParam(r, "ringId", "ring_id", "targetId", "target_id", "id");
    }

    /** the comment with this id, wherever it hangs, or null */
    static Map<String, Object> comment(String id) {
        if (id == null || id.isEmpty()) return null;
        for (List<Map<String, Object>> l : COMMENTS.values()) for (Map<String, Object> c : l) if (id.equals(c.get("comment_id"))) return c;
        return null;
    }

    /** the replies under a top-level comment, oldest first */
    static List<Map<String, Object>> replies(Map<String, Object> top) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> c : COMMENTS.getOrDefault((String) top.get("root"), Collections.emptyList())) {
            if (top.get("comment_id").equals(c.get("parent"))) l.add(c);
        }
        return l;
    }

    /** who owns what a comment hangs on: the board's owner, the video's or the uploaded ringtone's; null for a catalogue ringtone */
    static String ownerOf(String root) {
        if (root.startsWith("board:")) return root.substring("board:".length());
        Map<String, Object> v = VideoRoutes.VIDEOS.get(root);
        if (v != null) return (String) v.get("owner");
        Map<String, Object> d = DIY.get(root);
        return d == null ? null : (String) d.get("owner");
    }

    /** a comment as the lists send it, seen by viewer; a top-level one carries the first page (of size) of its replies */
    static Map<String, Object> commentView(Map<String, Object> c, String viewer, int size) {
        Map<String, Object> m = new LinkedHashMap<>(c);
        m.remove("root");
        m.remove("parent");
        m.put("from_info", userInfo((String) c.get("from_id"), viewer));
        m.put("to_info", userInfo((String) c.get("to_id"), viewer));
        // a reply names whom it answers: "回复 x_name：" before its text
        boolean reply = !"".equals(c.get("parent")) && m.get("to_info") != null;
        m.put("x_type", reply ? "1" : "0");
        m.put("x_name", reply ? ((Map<?, ?>) m.get("to_info")).get("nickname") : "");
        List<Map<String, Object>> subs = new ArrayList<>();
        int more = 0;
        if ("".equals(c.get("parent"))) {
            List<Map<String, Object>> all = replies(c);
            for (Map<String, Object> x : RingData.page(all, 1, size)) subs.add(commentView(x, viewer, size));
            more = all.size() > size ? 1 : 0;
        }
        m.put("sub_comment_list", subs);
        m.put("is_next_page", more);
        return m;
    }

    /** type 2: a page of the replies under the comment target_id (pages from 0; page 0 came inside the outer list);
     * otherwise a page of the top-level comments on the ringtone, video or board, the newest first */
    static Object comments(RingServer.Req r) {
        String viewer = user(r);
        int[] pg = pageAndSize(r);
        List<Map<String, Object>> all = new ArrayList<>();
        int count;
        if ("2".equals(r.param("type"))) {
            Map<String, Object> top = comment(firstParam(r, "target_id", "targetId", "comment_id", "id"));
            if (top != null) all = replies(top);
            count = all.size();
        } else {
            String root = commentRoot(r);
            List<Map<String, Object>> every = COMMENTS.getOrDefault(root, Collections.emptyList());
            for (Map<String, Object> c : every) if ("".equals(c.get("parent"))) all.add(c);
            Collections.reverse(all);
            count = every.size();
        }
        List<Map<String, Object>> shown = new ArrayList<>();
        for (Map<String, Object> c : RingData.page(all, pg[0], pg[1])) shown.add(commentView(c, viewer, pg[1]));
        return listEnv(r, map("comment_list", shown, "comment_count", count, "comment_total", "" + count,
                "is_next_page", pg[0] * pg[1] < all.size() ? 1 : 0), all.size(), pg);
    }

    /** type 2 answers the comment target_id (a reply to a reply joins its thread); otherwise a new top-level comment.
     * Whom it answers (to_id, else the author of the comment answered, else the owner of what is commented) gets a
     * message: type 2 on a board, 9 on a ringtone's page, 12 on a video */
    static Object addComment(RingServer.Req r) {
        String u = user(r);
        if (u == null) return RingData.notSignedIn();
        String content = r.param("content", "").trim();
        String to = firstParam(r, "to_id", "toId");
        if ("null".equals(to) || !USERS_BY_ID.containsKey(to)) to = "";
        String root, parent = "", target;
        if ("2".equals(r.param("type"))) {
            Map<String, Object> answered = comment(firstParam(r, "target_id", "targetId", "comment_id"));
            if (answered == null) return RingServer.fail("100012", "no such comment");
            Map<String, Object> top = "".equals(answered.get("parent")) ? answered : comment((String) answered.get("parent"));
            if (top == null) return RingServer.fail("100012", "no such comment");
            root = (String) top.get("root");
            parent = target = (String) top.get("comment_id");
            if (to.isEmpty()) to = (String) answered.get("from_id");
        } else {
            root = commentRoot(r);
            target = root.startsWith("board:") ? root.substring("board:".length()) : root;
            if (to.isEmpty() && ownerOf(root) != null) to = ownerOf(root);
        }
        if (root.isEmpty() || content.isEmpty()) return RingServer.fail("100010", "nothing to post");
        boolean board = root.startsWith("board:"), video = VideoRoutes.VIDEOS.containsKey(root) && !board;
        String id = "" + IDS.incrementAndGet();
        String now = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
        Map<String, Object> c = map("comment_id", id, "from_id", u, "to_id", to, "target_id", target, "root", root, "parent", parent,
                "type", parent.isEmpty() ? 1 : 2, "content", content, "created_at", now, "create_time", now, "thumbs", 0);
        if (!board) c.put(video ? "video_id" : "ring_id", root);
        COMMENTS.computeIfAbsent(root, k -> new CopyOnWriteArrayList<>()).add(c);
        String what = board ? "your message board" : video ? "your video" : "your ringtone";
        notify(to.isEmpty() ? null : to, u, board ? 2 : video ? 12 : 9, parent.isEmpty() ? "commented on " + what : "replied to you",
                content, root, id);
        return commentView(c, u, 10);
    }

    /** the author, or the owner of what is commented, deletes a comment; a top-level one takes its replies along */
    static Object deleteComment(RingServer.Req r) {
        String u = user(r), id = firstParam(r, "comment_id", "commentId", "key", "id");
        if (u == null) return RingData.notSignedIn();
        Map<String, Object> c = comment(id);
        if (c == null) return RingServer.fail("100012", "no such comment");
        if (!u.equals(c.get("from_id")) && !u.equals(ownerOf((String) c.get("root")))) return RingServer.fail("100011", "not your comment");
        List<Map<String, Object>> l = COMMENTS.getOrDefault((String) c.get("root"), Collections.emptyList());
        l.removeIf(x -> x == c || id.equals(x.get("parent")));
        return map();
    }

    // ---------------------------------------------------------------- uploads

    static Map<String, Object> diy(String audioOf, String owner, String name, int seconds, int price, boolean committed) {
        String id = "" + IDS.incrementAndGet();
        Map<String, Object> d = new ConcurrentHashMap<>(map("ringId", id, "owner", owner, "ringName", name, "duration", "" + seconds,
                "price", "" + price, "audio", audioOf, "committed", committed, "created_at", System.currentTimeMillis() / 1000, "hash", ""));
        DIY.put(id, d);
        return d;
    }

    static Map<String, Object> diyRing(Map<String, Object> d, String viewer) {
        String id = (String) d.get("ringId"), owner = (String) d.get("owner");
        Map<String, Object> u = USERS_BY_ID.getOrDefault(owner, Collections.emptyMap());
        Set<String> thumbs = THUMBS.getOrDefault(id, Collections.emptySet());
        int collects = 0;
        for (Set<String> s : RingData.COLLECTED.values()) if (s.contains(id)) collects++;
        String audio = String.valueOf(d.get("audio"));
        String url = VideoRoutes.FILES.containsKey(audio) ? "http://api.ring.example/stub/file?name=" + RingData.enc(audio)
                : "http://api.ring.example/stub/audio?id=" + audio;
        int price = Integer.parseInt(String.valueOf(d.get("price")));
        String ext = VideoRoutes.FILES.containsKey(audio) ? audio.substring(audio.lastIndexOf('.') + 1) : "wav";
        return map("ringId", id, "ringName", d.get("ringName"), "singerName", u.get("nickname"), "duration", d.get("duration"), "ext", ext,
                "url", url, "tracker_url", url, "playtimes", thumbs.size() * 3, "price", "" + price, "is_np", price > 0 ? 1 : 0, "type", 1, "subtype", 1,
                "diy", map("diy_user_id", owner, "diy_user_nickname", u.get("nickname"), "diy_user_headurl", u.get("image_url"),
                        "is_paid", 0, "thumb", thumbs.size(), "collect", collects,
                        "comment", COMMENTS.getOrDefault(id, Collections.emptyList()).size(), "created_at", d.get("created_at"),
                        "is_thumb", viewer != null && thumbs.contains(viewer) ? 1 : 0,
                        "is_noticed", viewer != null && FOLLOWS.getOrDefault(viewer, Collections.emptySet()).contains(owner) ? 1 : 0,
                        "is_original", "1", "diy_flag", "1"));
    }

    static List<Map<String, Object>> diyOf(String owner, String viewer) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> d : DIY.values()) {
            if (d.get("owner").equals(owner) && (Boolean.TRUE.equals(d.get("committed")) || owner.equals(viewer))) l.add(diyRing(d, viewer));
        }
        l.sort((a, b) -> Integer.parseInt((String) b.get("ringId")) - Integer.parseInt((String) a.get("ringId")));
        return l;
    }

    static Object diyList(RingServer.Req r, String owner, boolean hot) {
        String viewer = user(r);
        List<Map<String, Object>> l = owner != null ? diyOf(owner, viewer) : publicWorks(viewer, hot);
        int[] pg = pageAndSize(r);
        List<Map<String, Object>> shown = RingData.page(l, pg[0], pg[1]);
        return listEnv(r, map("list", shown, "diy_ring_list", shown, "musicInfo", shown, "is_next_page", pg[0] * pg[1] < l.size() ? 1 : 0), l.size(), pg);
    }

    /** every committed upload, as viewer sees it: the most liked first (hot), else the newest first */
    static List<Map<String, Object>> publicWorks(String viewer, boolean hot) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> d : DIY.values()) if (Boolean.TRUE.equals(d.get("committed"))) l.add(diyRing(d, viewer));
        if (hot) l.sort((a, b) -> (Integer) ((Map<?, ?>) b.get("diy")).get("thumb") - (Integer) ((Map<?, ?>) a.get("diy")).get("thumb"));
        else l.sort((a, b) -> Integer.parseInt((String) b.get("ringId")) - Integer.parseInt((String) a.get("ringId")));
        return l;
    }

    static Object addDiy(RingServer.Req r) {
        String u = user(r);
        if (u == null) return RingData.notSignedIn();
        String name = r.param("ringName", r.param("name", r.param("filename", "")));
        if (name.isEmpty()) return RingServer.fail("100013", "the ringtone needs a name");
        int price = r.intParam("price", 0);
        // the audio is the file the user uploaded under this name; a ringtone whose file the host does not hold is refused
        String file = r.param("filename", "");
        if (!VideoRoutes.FILES.containsKey(file)) return RingServer.fail("100019", "no uploaded ringtone under this name");
        Map<String, Object> d = diy(file, u, name, r.intParam("duration", 20), price, true);
        d.put("hash", r.param("hash", ""));
        String session = "up" + d.get("ringId");
        d.put("uploadSession", session);
        // the DIY upload page reads the added ringtone back (ring_info)
        return map("ringId", d.get("ringId"), "ring_id", d.get("ringId"), "uploadSession", session, "upload_session", session,
                "ring_info", diyRing(d, u));
    }

    static Object commitDiy(RingServer.Req r) {
        String u = user(r);
        if (u == null) return RingData.notSignedIn();
        String session = r.param("uploadSession", ""), id = ringId(r);
        for (Map<String, Object> d : DIY.values()) {
            if (d.get("owner").equals(u) && (session.equals(d.get("uploadSession")) || id.equals(d.get("ringId")))) {
                d.put("committed", true);
                return diyRing(d, u);
            }
        }
        return RingServer.fail("100014", "no such upload");
    }

    static Object deleteDiy(RingServer.Req r) {
        String u = user(r);
        if (u == null) return RingData.notSignedIn();
        Map<String, Object> d = DIY.get(ringId(r));
        if (d == null || !d.get("owner").equals(u)) return RingServer.fail("100011", "not your ringtone");
        DIY.remove(ringId(r));
        return map();
    }

    // ---------------------------------------------------------------- users

    static Map<String, Object> userOfPhone(String phone) {
        Map<String, Object> u = RingData.USERS.get(phone);
        if (u != null) USERS_BY_ID.put((String) u.get("user_id"), u);
        return u;
    }

    /** the signed-in user's own record */
    static Map<String, Object> signedInRecord(RingServer.Req r) {
        String id = user(r);
        return id == null ? null : USERS_BY_ID.get(id);
    }

    static String user(RingServer.Req r) {
        String id = RingData.user(r);
        if (id != null && !USERS_BY_ID.containsKey(id)) {
            for (Map<String, Object> u : RingData.USERS.values()) if (id.equals(u.get("user_id"))) USERS_BY_ID.put(id, u);
        }
        return id;
    }

    static Set<String> fansOf(String id) {
        Set<String> l = new LinkedHashSet<>();
        for (Map.Entry<String, Set<String>> e : FOLLOWS.entrySet()) if (e.getValue().contains(id)) l.add(e.getKey());
        return l;
    }

    /** a user in the fields User.UserInfo reads, the counts computed, seen by viewer */
    static Map<String, Object> userInfo(String id, String viewer) {
        Map<String, Object> u = USERS_BY_ID.get(id);
        if (u == null) return null;
        Map<String, Object> m = new LinkedHashMap<>(u);
        int works = diyOf(id, null).size();
        int fans = fansOf(id).size(), follows = FOLLOWS.getOrDefault(id, Collections.emptySet()).size();
        m.put("notice_count", follows);
        m.put("friend_count", follows);
        m.put("fans_count", fans);
        m.put("fans_num", fans);
        m.put("diy_ring_num", works);
        m.put("diy_count", works);
        m.put("collect_count", RingData.COLLECTED.getOrDefault(id, Collections.emptySet()).size());
        m.put("ring_buy_count", 0);
        m.put("ring_coin", 0);
        m.put("ring_bean", 0);
        boolean f = viewer != null && FOLLOWS.getOrDefault(viewer, Collections.emptySet()).contains(id);
        m.put("is_noticed", f ? 1 : 0);
        // is_fans: the user follows the viewer back (with is_noticed, the two follow each other)
        m.put("is_fans", viewer != null && FOLLOWS.getOrDefault(id, Collections.emptySet()).contains(viewer) ? 1 : 0);
        m.put("is_kid", SETTINGS.getOrDefault(id, Collections.emptyMap()).getOrDefault("is_kid", 0));
        return m;
    }

    static Object follow(RingServer.Req r, boolean on) {
        String u = user(r), other = firstParam(r, "user_id", "userId", "targetId", "to_id", "toId", "noticeId", "id");
        if (u == null) return RingData.notSignedIn();
        if (!USERS_BY_ID.containsKey(other) || other.equals(u)) return RingServer.fail("100007", "no such user");
        Set<String> s = FOLLOWS.computeIfAbsent(u, k -> Collections.synchronizedSet(new LinkedHashSet<>()));
        if (on && s.add(other)) notify(other, u, 1, "followed you", u);
        if (!on) s.remove(other);
        return map("is_noticed", on ? 1 : 0);
    }

    static Object people(RingServer.Req r, boolean follows) {
        String id = firstParam(r, "user_id", "userId", "targetId");
        if (id.isEmpty()) id = user(r);
        if (id == null) return RingData.notSignedIn();
        List<Map<String, Object>> l = new ArrayList<>();
        if (r.params.containsKey("type")) follows = !"fans".equals(r.param("type"));
        for (String x : follows ? FOLLOWS.getOrDefault(id, Collections.emptySet()) : fansOf(id)) l.add(userInfo(x, user(r)));
        if (!follows && id.equals(user(r))) fansSeen(id);
        int[] pg = pageAndSize(r);
        List<Map<String, Object>> shown = RingData.page(l, pg[0], pg[1]);
        return listEnv(r, map("list", shown, "user_list", shown, "count", l.size(), "is_next_page", pg[0] * pg[1] < l.size() ? 1 : 0), l.size(), pg);
    }

    static Object sendCode(RingServer.Req r) {
        String phone = phone(r);
        if (phone.isEmpty()) return RingServer.fail("100002", "phone number missing");
        RingData.SMS_CODES.put(phone, String.format("%06d", new java.security.SecureRandom().nextInt(1000000)));
        Map<String, Object> sent = RingServer.ok(null);
        sent.put("resMsg", "verification code sent");
        return sent;
    }

    static boolean smsCodeMatches(RingServer.Req r) {
        String c = RingData.SMS_CODES.get(phone(r));
        return c != null && c.equals(r.param("code", r.param("checkCode", "")));
    }

    static String phone(RingServer.Req r) { return r.param("phoneNumber", r.param("phone", r.param("phno", ""))); }

    static Map<String, Object> settings(RingServer.Req r) {
        return settingsOf(String.valueOf(user(r)));
    }

    static Map<String, Object> settingsOf(String u) {
        return SETTINGS.computeIfAbsent(u, k -> new ConcurrentHashMap<>(map("fans", 1, "like", 1, "comment", 1, "system", 1)));
    }

    static Object kid(RingServer.Req r, int on) {
        if (user(r) == null) return RingData.notSignedIn();
        Map<String, Object> s = settings(r);
        String key = "kid:" + user(r);
        if (on == 0 && PASSWORDS.containsKey(key) && !PASSWORDS.get(key).equals(r.param("password", r.param("passwd", ""))))
            return RingServer.fail("100015", "wrong password");
        if (on == 1) PASSWORDS.put(key, r.param("password", r.param("passwd", "")));
        s.put("is_kid", on);
        return map("is_kid", on);
    }

    // ---------------------------------------------------------------- messages

    /** type, as the app's MessageTypes: 1 follow, 5 ringtone like, 11 video like; comments come through the other notify */
    static void notify(String to, String from, int type, String content, String target) {
        notify(to, from, type, content, content, target, null);
    }

    /**
     * A message to user to about what from did: type 1 follow, 2 a comment on their message board, 5 a like of their
     * ringtone, 9 a comment on a ringtone's page, 11 a like of their video, 12 a comment on a video. target is the
     * ringtone, video or board, commentId the comment (which the message follows: gone with it).
     */
    static void notify(String to, String from, int type, String title, String content, String target, String commentId) {
        if (to == null || to.equals(from)) return;
        Map<String, Object> m = map("id", "" + IDS.incrementAndGet(), "type", type, "title", title, "content", content, "obj_id", target,
                "created_at", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()),
                "from", from, "to", to, "at", System.currentTimeMillis());
        if (commentId != null) m.put("comment_id", commentId);
        if (type == 5 || type == 9) {
            Map<String, Object> ring = ring(target);
            m.put("ring_id", target);
            m.put("ring_name", ring == null ? "" : ring.get("ringName"));
        } else if (type == 11 || type == 12) {
            Map<String, Object> v = VideoRoutes.VIDEOS.get(target);
            m.put("video_id", target);
            m.put("video_name", v == null ? "" : v.get("title"));
        }
        MESSAGES.computeIfAbsent(to, k -> new CopyOnWriteArrayList<>()).add(m);
    }

    /** u's messages of this type ("" for every type), oldest first; a comment's message is gone with the comment */
    static List<Map<String, Object>> inbox(String u, String type) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> m : MESSAGES.getOrDefault(u, Collections.emptyList())) {
            if (!type.isEmpty() && !type.equals(String.valueOf(m.get("type")))) continue;
            if (m.containsKey("comment_id") && comment((String) m.get("comment_id")) == null) continue;
            l.add(m);
        }
        return l;
    }

    /** when u last marked messages of this type read (/user/message/update_time with that type, or with none) */
    static long readAt(String u, Object type) {
        Map<String, Object> s = SETTINGS.getOrDefault(u, Collections.emptyMap());
        return Math.max(((Number) s.getOrDefault("read_at", 0L)).longValue(), ((Number) s.getOrDefault("read_at:" + type, 0L)).longValue());
    }

    static boolean unread(String u, Map<String, Object> m) {
        return (Long) m.get("at") > readAt(u, m.get("type"));
    }

    static int unread(String u) {
        if (u == null) return 0;
        int n = 0;
        for (Map<String, Object> m : inbox(u, "")) if (unread(u, m)) n++;
        return n;
    }

    /** a message in the fields the app reads: MessageInfoBean, and for type 2 the comment itself (UserSpace.CommentList) */
    static Map<String, Object> messageView(Map<String, Object> m, String viewer, int size) {
        Map<String, Object> v = new LinkedHashMap<>(m);
        v.remove("from");
        v.remove("to");
        v.put("from_info", userInfo((String) m.get("from"), viewer));
        v.put("to_info", userInfo((String) m.get("to"), viewer));
        if (Integer.valueOf(2).equals(m.get("type"))) {
            Map<String, Object> c = commentView(comment((String) m.get("comment_id")), viewer, size);
            c.remove("type");
            v.putAll(c);
            v.put("created_at", m.get("created_at"));
            // the board it was written on: its owner may delete it there, and a tap opens that board
            String owner = ownerOf((String) m.get("obj_id"));
            v.put("target_id", owner);
            v.put("target_info", userInfo(owner, viewer));
        }
        return v;
    }

    /** each kind of message the signed-in app lists: its key in the overview and its type */
    static final String[][] KINDS = {{"notice", "1"}, {"comment", "2"}, {"thumb", "5"}, {"diy_comment", "9"}, {"video_like", "11"}, {"video_comment", "12"}};

    /** per kind: total, the unread ones; first, the newest. A guest (user "0", as the app keeps a guest's entry) gets the system kind. */
    static Object overview(RingServer.Req r) {
        String u = user(r);
        String[][] kinds = u == null ? new String[][]{{"system", "6"}} : KINDS;
        if (u == null) u = "0";
        Map<String, Object> o = new LinkedHashMap<>();
        for (String[] kind : kinds) {
            List<Map<String, Object>> l = inbox(u, kind[1]);
            int n = 0;
            for (Map<String, Object> m : l) if (unread(u, m)) n++;
            o.put(kind[0], map("total", "" + n, "first", l.isEmpty() ? null : messageView(l.get(l.size() - 1), u, 10), "type", kind[1], "user_id", u));
        }
        o.put("total", "" + unread(u));
        o.put("all_total", "" + unread(u));
        return o;
    }

    /** /user/message/new: the unread messages of the type, and with them the first page of the read ones; /user/message/old: the read ones */
    static Object messages(RingServer.Req r, boolean fresh) {
        String u = user(r);
        if (u == null) return RingData.notSignedIn();
        int[] pg = pageAndSize(r);
        // the lists ask for the next page of the read messages with the last next_page in place of the page size
        int size = pg[1];
        java.util.regex.Matcher given = java.util.regex.Pattern.compile("(?:pageSize|page_size|pn)=(\\d+)").matcher(r.param("pageSize", r.param("page_size", "")));
        if (!r.param("pageSize", r.param("page_size", "")).matches("\\d+") && given.find()) size = Math.max(1, Integer.parseInt(given.group(1)));
        Map<String, Object> page = messagePage(r, u, fresh, pg[0], size);
        if (!fresh) return map("old_message", page, "list", page.get("list"));
        Map<String, Object> old = messagePage(r, u, false, 1, size);
        return map("new_message", page, "old_message", old, "list", page.get("list"));
    }

    static Map<String, Object> messagePage(RingServer.Req r, String u, boolean fresh, int page, int size) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> m : inbox(u, r.param("type", ""))) if (fresh == unread(u, m)) l.add(m);
        Collections.reverse(l);
        List<Map<String, Object>> shown = new ArrayList<>();
        for (Map<String, Object> m : RingData.page(l, page, size)) shown.add(messageView(m, u, size));
        return map("list", shown, "next_page", page * size < l.size() ? messageNext(r, fresh, page + 1, size) : "");
    }

    /** the address of page (from 1) of the new or the read messages, in the request's own paging parameters */
    static String messageNext(RingServer.Req r, boolean fresh, int page, int size) {
        String key = r.params.containsKey("page_index") ? "page_index" : r.params.containsKey("page_id") ? "page_id"
                : r.params.containsKey("pageIndex") ? "pageIndex" : "page";
        Map<String, String> set = new HashMap<>();
        set.put(key, String.valueOf(key.equals("page") ? page : page - 1));
        for (String k : new String[]{"pageSize", "page_size", "pn"}) if (r.query.containsKey(k)) set.put(k, String.valueOf(size));
        return next(r, fresh ? "/user/message/new" : "/user/message/old", set);
    }

    /** the fans who followed u since u last opened the fans list */
    static Set<String> newFans(String u) {
        long seen = ((Number) SETTINGS.getOrDefault(u, Collections.emptyMap()).getOrDefault("fans_seen_at", 0L)).longValue();
        Set<String> fans = fansOf(u), l = new LinkedHashSet<>();
        for (Map<String, Object> m : MESSAGES.getOrDefault(u, Collections.emptyList())) {
            if (Integer.valueOf(1).equals(m.get("type")) && (Long) m.get("at") > seen && fans.contains(m.get("from"))) l.add((String) m.get("from"));
        }
        return l;
    }

    static void fansSeen(String u) {
        settingsOf(u).put("fans_seen_at", System.currentTimeMillis());
    }

    // ---------------------------------------------------------------- helpers

    static Object toggle(RingServer.Req r, Map<String, Set<String>> store, String id, boolean on) {
        String u = user(r);
        if (u == null) return RingData.notSignedIn();
        if (id.isEmpty()) return RingServer.fail("100001", "id missing");
        Set<String> s = store.computeIfAbsent(store == THUMBS ? id : u, k -> Collections.synchronizedSet(new LinkedHashSet<>()));
        String v = store == THUMBS ? u : id;
        boolean changed = on ? s.add(v) : s.remove(v);
        if (store == THUMBS && on && changed && DIY.containsKey(id)) notify((String) DIY.get(id).get("owner"), u, 5, "liked your ringtone", id);
        return map("total", store == THUMBS ? s.size() : collectors(id), "status", on ? 1 : 0);
    }

    static Object count(String what) {
        return map("count", STATS.computeIfAbsent(what, k -> new AtomicInteger()).incrementAndGet());
    }

    static String ringId(RingServer.Req r) { return firstParam(r, "ringId", "ring_id", "ringid", "rid", "id"); }

    /** the first of these parameters that the request holds, or "" */
    static String firstParam(RingServer.Req r, String... keys) {
        for (String k : keys) {
            String v = r.param(k);
            if (v != null && !v.isEmpty()) return v;
        }
        return "";
    }

    /** page (from 1) and size, from whichever paging parameters the caller sends (page_index, page_id and pageIndex count from 0) */
    static int[] pageAndSize(RingServer.Req r) {
        int size = r.intParam("pn", r.intParam("n", r.intParam("page_size", r.intParam("pageSize", r.intParam("size", 20)))));
        int page;
        if (r.params.containsKey("page_index")) page = r.intParam("page_index", 0) + 1;
        else if (r.params.containsKey("page_id")) page = r.intParam("page_id", 0) + 1;
        else if (r.params.containsKey("pageIndex")) page = r.intParam("pageIndex", 0) + 1;
        else page = r.intParam("p", r.intParam("page", 1));
        return new int[]{Math.max(1, page), Math.max(1, size)};
    }

    /** the request's own address with one parameter changed, the signature left off */
    static String next(RingServer.Req r, String key, int value) {
        return next(r, r.path, Collections.singletonMap(key, String.valueOf(value)));
    }

    /** the request's own parameters on path, those in set changed (or added at the end), the signature left off */
    static String next(RingServer.Req r, String path, Map<String, String> set) {
        Map<String, String> q = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : r.query.entrySet()) {
            if (!e.getKey().equals("token") && !e.getKey().equals("dateline")) q.put(e.getKey(), e.getValue());
        }
        q.putAll(set);
        StringBuilder b = new StringBuilder("http://").append(r.host == null ? "api.ring.example" : r.host).append(path).append('?');
        for (Map.Entry<String, String> e : q.entrySet()) b.append(RingData.enc(e.getKey())).append('=').append(RingData.enc(e.getValue())).append('&');
        return b.substring(0, b.length() - 1);
    }

    /** the envelope of a page: nextPage (empty on the last page) and the whole count */
    static Map<String, Object> listEnv(RingServer.Req r, Object response, int total, int[] pg) {
        Map<String, Object> env = RingServer.ok(response);
        env.put("resCounter", total);
        String key = r.params.containsKey("page_index") ? "page_index" : r.params.containsKey("page_id") ? "page_id"
                : r.params.containsKey("pageIndex") ? "pageIndex" : r.params.containsKey("page") ? "page" : "p";
        int value = key.equals("p") || key.equals("page") ? pg[0] + 1 : pg[0];
        env.put("nextPage", pg[0] * pg[1] < total ? next(r, key, value) : "");
        return env;
    }
}
