/*
 * Part of the stand-in for the app's servers (see RingServer): binding a phone number with a password to
 * the signed-in account, and deleting an account (the SMS check hands out a one-time destroy session;
 * /user/destroy removes the user that session was given for).
 */
package localserver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static localserver.RingData.map;
import static localserver.RingRoutes.code;
import static localserver.RingRoutes.user;
import static localserver.RingServer.route;

final class AccountRoutes {

    /** destroy session -> user id */
    static final Map<String, String> DESTROY = new ConcurrentHashMap<>();

    private AccountRoutes() {}

    static void install() {
        route("/user/set_passwd", r -> {
            Map<String, Object> u = RingRoutes.me(r);
            if (u == null) return RingData.notSignedIn();
            if (!code(r)) return RingServer.fail("100010", "wrong verification code");
            String phone = RingRoutes.phone(r);
            RingData.SMS_CODES.remove(phone);
            u.put("phone", phone);
            u.put("phoneNumber", phone);
            RingRoutes.PASSWORDS.put(phone, r.p("password", ""));
            return map("user_info", u);
        });
        route("/user/phone/verify_destroy", r -> {
            String u = user(r);
            if (u == null) return RingData.notSignedIn();
            if (!code(r)) return RingServer.fail("100010", "wrong verification code");
            RingData.SMS_CODES.remove(RingRoutes.phone(r));
            String session = RingServer.md5(u + System.nanoTime());
            DESTROY.put(session, u);
            return map("destroy_session", session, "jb", 0, "ld", 0);
        });
        route("/user/destroy", r -> {
            String u = DESTROY.remove(r.p("destroy_session", ""));
            if (u == null) return RingServer.fail("100010", "the account check has expired");
            RingData.USERS.forEach((phone, x) -> { if (u.equals(x.get("user_id"))) RingRoutes.PASSWORDS.remove(phone); });
            RingData.USERS.values().removeIf(x -> u.equals(x.get("user_id")));
            RingRoutes.USERS_BY_ID.remove(u);
            RingData.SESSIONS.values().removeIf(u::equals);
            return map();
        });
    }
}
