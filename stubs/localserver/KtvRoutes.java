/*
 * Part of the stand-in for the app's servers (see RingServer): the KTV module's private messages. Sent
 * messages are kept in memory; the message list gives the signed-in user what was sent to them after the
 * max_timestamp they name, one conversation per sender (a friend when they follow the sender, else a
 * stranger), and the chat history pages the messages between them and another account. These answers
 * are read as they are, without the usual envelope. A sent message (a chat line, or a room invite of type 3)
 * is answered with "result": "success" and the message as kept.
 * Contacts: the uploaded phone book is kept and matched against the registered users' phone numbers.
 */
package localserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.zaltatro.android.ringtone.util.AccountCodec;

import static localserver.RingData.map;
import static localserver.RingRoutes.user;
import static localserver.RingServer.route;

final class KtvRoutes {

    /** every message sent, oldest first: from, to, type, message, created_at (seconds), message_id */
    static final List<Map<String, Object>> CHATS = Collections.synchronizedList(new ArrayList<>());

    /** by user id: the phone book last uploaded (number -> name), the matched users already reported, the numbers invited */
    static final Map<String, Map<String, String>> CONTACTS = new ConcurrentHashMap<>();
    static final Map<String, Set<String>> CONTACTS_SEEN = new ConcurrentHashMap<>();
    static final Map<String, Set<String>> INVITED = new ConcurrentHashMap<>();

    private KtvRoutes() {}

    static void install() {
        route("/ktv/v1/message/send", r -> {
            String u = user(r);
            if (u == null) return error(401, "please sign in");
            // the sender is the signed-in user; a from_id of another account is refused
            if (!u.equals(r.param("from_id", u))) return error(403, "not your account");
            String to = r.param("to_id", "");
            if (!RingRoutes.USERS_BY_ID.containsKey(to)) return error(404, "no such user");
            Map<String, Object> m = map("from", u, "to", to, "type", r.intParam("type", 0), "message", r.param("message", ""),
                    "created_at", System.currentTimeMillis() / 1000, "message_id", UUID.randomUUID().toString());
            CHATS.add(m);
            // a room invite (type 3, InviteFriendModel.sendInvite) counts as sent only on "result": "success"
            return RingServer.Reply.json(map("result", "success", "message_info", info(m)));
        });
        route("/ktv/v1/message/list", r -> {
            String u = user(r);
            if (u == null) return error(401, "please sign in");
            long max = r.intParam("max_timestamp", 0), newest = max;
            // one conversation per sender, the newest message first
            Map<String, List<Map<String, Object>>> bySender = new LinkedHashMap<>();
            for (Map<String, Object> m : snapshot()) {
                long at = (Long) m.get("created_at");
                if (!u.equals(m.get("to")) || at <= max) continue;
                bySender.computeIfAbsent((String) m.get("from"), k -> new ArrayList<>()).add(0, info(m));
                newest = Math.max(newest, at);
            }
            List<Map<String, Object>> friends = new ArrayList<>(), strangers = new ArrayList<>();
            for (Map.Entry<String, List<Map<String, Object>>> e : bySender.entrySet()) {
                Map<String, Object> c = peer(e.getKey());
                c.put("message_list", e.getValue());
                boolean follows = RingRoutes.FOLLOWS.getOrDefault(u, Collections.emptySet()).contains(e.getKey());
                (follows ? friends : strangers).add(c);
            }
            // no cash notices: no withdrawal is ever paid out here, so put_forward_dict is left out
            return RingServer.Reply.json(map("max_timestamp", newest,
                    "private_message_friends_dict", map("count", friends.size(), "max_timestamp", newest, "message", friends),
                    "private_message_stranger_dict", map("count", strangers.size(), "max_timestamp", newest, "message", strangers)));
        });
        route("/ktv/v1/message/chat/history", r -> {
            String u = user(r);
            if (u == null) return error(401, "please sign in");
            String other = r.param("account_id", "");
            if (!RingRoutes.USERS_BY_ID.containsKey(other)) return error(404, "no such user");
            long min = r.intParam("min_timestamp", 0);
            int size = Math.max(1, r.intParam("page_size", 20));
            // the messages between the two before min_timestamp (0: the newest), newest first
            List<Map<String, Object>> l = new ArrayList<>();
            List<Map<String, Object>> all = snapshot();
            for (int i = all.size() - 1; i >= 0 && l.size() < size; i--) {
                Map<String, Object> m = all.get(i);
                boolean between = u.equals(m.get("from")) && other.equals(m.get("to")) || other.equals(m.get("from")) && u.equals(m.get("to"));
                if (between && (min <= 0 || (Long) m.get("created_at") < min)) l.add(info(m));
            }
            Map<String, Object> c = peer(other);
            c.put("to_user_info", peer(other));
            c.put("message_list", l);
            return RingServer.Reply.json(c);
        });
        route("/ktv/v1/contacts/upload", r -> {
            String u = user(r);
            if (u == null) return error(401, "please sign in");
            Map<String, String> book = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) RingServer.GSON.fromJson(r.param("ids", "{}"), Map.class)).entrySet())
                book.put(String.valueOf(e.getKey()), e.getValue() == null ? "" : String.valueOf(e.getValue()));
            CONTACTS.put(u, book);
            return contactLists(u, r.intParam("is_read", 0) == 1);
        });
        route("/ktv/v1/contacts/friends", r -> {
            String u = user(r);
            if (u == null) return error(401, "please sign in");
            return contactLists(u, r.intParam("is_read", 0) == 1);
        });
        route("/ktv/v1/contacts/invite", r -> {
            String u = user(r);
            if (u == null) return error(401, "please sign in");
            String contact = r.param("contact", "");
            if (contact.isEmpty()) return error(400, "no phone number");
            INVITED.computeIfAbsent(u, k -> ConcurrentHashMap.newKeySet()).add(contact);
            return RingServer.ok(null);
        });
        route("/ktv/v1/message/notice/read", r -> {
            String u = user(r);
            if (u == null) return error(401, "please sign in");
            RingRoutes.settings(r).put("read_at", System.currentTimeMillis());
            return RingServer.ok(null);
        });
    }

    /**
     * The user's kept phone book in the three lists InviteFriendModel reads: contacts that are registered users
     * (local_list, with whether the user follows them), the rest (sub_list, with whether they were invited), and,
     * when the app reads it, the registered contacts not reported before (new_list; they count as reported then).
     * The first answer reports every registered contact as already there.
     */
    static RingServer.Reply contactLists(String u, boolean read) {
        List<Map<String, Object>> fresh = new ArrayList<>(), local = new ArrayList<>(), sub = new ArrayList<>();
        Set<String> seen = CONTACTS_SEEN.get(u), matched = new HashSet<>();
        Set<String> follows = RingRoutes.FOLLOWS.getOrDefault(u, Collections.emptySet());
        Set<String> invited = INVITED.getOrDefault(u, Collections.emptySet());
        for (Map.Entry<String, String> c : CONTACTS.getOrDefault(u, Collections.emptyMap()).entrySet()) {
            // users are kept under their phone numbers in the form the app sends them at sign-in
            Map<String, Object> x = RingData.USERS.get(AccountCodec.encode(c.getKey()));
            if (x == null) {
                sub.add(map("account_id", 0, "other_id", c.getKey(), "other_name", c.getValue(), "nickname", c.getValue(),
                        "is_invited", invited.contains(c.getKey()) ? "1" : "0"));
                continue;
            }
            String id = (String) x.get("user_id");
            if (id.equals(u)) continue;
            matched.add(id);
            boolean isNew = read && seen != null && !seen.contains(id);
            (isNew ? fresh : local).add(map("account_id", Long.parseLong(id), "user_id", id, "nickname", x.get("nickname"),
                    "image_url", x.get("image_url"), "other_id", c.getKey(), "other_name", c.getValue(),
                    "is_noticed", follows.contains(id) ? 1 : 0, "is_new", isNew ? 1 : 0));
        }
        if (seen == null || read) CONTACTS_SEEN.computeIfAbsent(u, k -> ConcurrentHashMap.newKeySet()).addAll(matched);
        return RingServer.Reply.json(map("new_list", fresh, "local_list", local, "sub_list", sub));
    }

    static List<Map<String, Object>> snapshot() {
        synchronized (CHATS) {
            return new ArrayList<>(CHATS);
        }
    }

    /** a message in the fields MessageChatListInfo reads */
    static Map<String, Object> info(Map<String, Object> m) {
        return map("from_account_id", Integer.parseInt((String) m.get("from")), "to_account_id", Integer.parseInt((String) m.get("to")),
                "created_at", m.get("created_at"), "type", m.get("type"), "message_id", m.get("message_id"),
                "body", map("message", m.get("message")), "from_account_info", peer((String) m.get("from")));
    }

    /** a user in the fields MessageChatInfo and UserSimpleInfo read */
    static Map<String, Object> peer(String id) {
        Map<String, Object> x = RingRoutes.USERS_BY_ID.getOrDefault(id, Collections.emptyMap());
        return map("uid", Integer.parseInt(id), "nickname", x.get("nickname"), "avatar_url", x.get("image_url"));
    }

    /** a refusal in the form HttpHelper.getErrorCode / getErrorMessage read */
    static RingServer.Reply error(int code, String message) {
        return new RingServer.Reply(code, "application/json; charset=utf-8",
                RingServer.GSON.toJson(map("error", map("code", code, "message", message))).getBytes(RingServer.UTF8));
    }
}
