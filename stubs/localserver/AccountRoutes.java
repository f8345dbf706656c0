/*
 * Part of the stand-in for the app's servers (see RingServer): binding a phone number with a password to
 * the signed-in account, and deleting an account (the SMS check hands out a one-time destroy session;
 * /user/destroy removes the user that session was given for).
 */
package localserver;

import com.zaltatro.android.ringtone.util.AccountCodec;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static localserver.RingData.map;
import static localserver.RingRoutes.smsCodeMatches;
import static localserver.RingRoutes.user;
import static localserver.RingServer.route;

final class AccountRoutes {

    /** destroy session -> user id */
    static final Map<String, String> DESTROY = new ConcurrentHashMap<>();

    private AccountRoutes() {}

    /**
     * The bound-number mark of a user record ("phone_show"): the number with its middle four digits masked
     * (13812345678 -> 138****5678), encoded as the app encodes numbers. The app reads it to tell whether the
     * account has a phone and shows it decoded; its own register and bind pages build the same value.
     */
    static String phoneShow(String encodedPhone) {
        String plain = AccountCodec.decode(encodedPhone);
        if (plain == null || plain.isEmpty()) return "";
        return AccountCodec.encode(plain.length() < 7 ? plain : plain.substring(0, 3) + "****" + plain.substring(7));
    }

    static void install() {
        // binds the number to the signed-in account with a password: the account is found by that number
        // from now on (sign-in by password or SMS code, the bind check), and its old number no longer leads
        // to it. A number another account holds is refused.
        route("/user/set_passwd", r -> {
            Map<String, Object> u = RingRoutes.signedInRecord(r);
            if (u == null) return RingData.notSignedIn();
            if (!smsCodeMatches(r)) return RingServer.fail("100010", "wrong verification code");
            String phone = RingRoutes.phone(r), id = (String) u.get("user_id");
            Map<String, Object> holder = RingData.USERS.putIfAbsent(phone, u);
            if (holder != null && !id.equals(holder.get("user_id")))
                return RingServer.fail("100018", "this phone number is bound to another account");
            RingData.SMS_CODES.remove(phone);
            // the account's old number: it no longer signs in (nor, by its password, makes a new account)
            RingData.USERS.entrySet().removeIf(e -> {
                boolean old = !phone.equals(e.getKey()) && id.equals(e.getValue().get("user_id"));
                if (old) RingRoutes.PASSWORDS.remove(e.getKey());
                return old;
            });
            u.put("phone", phone);
            u.put("phoneNumber", phone);
            u.put("phone_show", phoneShow(phone));
            RingRoutes.PASSWORDS.put(phone, r.param("password", ""));
            return map("user_info", u);
        });
        route("/user/phone/verify_destroy", r -> {
            String u = user(r);
            if (u == null) return RingData.notSignedIn();
            if (!smsCodeMatches(r)) return RingServer.fail("100010", "wrong verification code");
            RingData.SMS_CODES.remove(RingRoutes.phone(r));
            String session = RingServer.md5(u + System.nanoTime());
            DESTROY.put(session, u);
            return map("destroy_session", session, "jb", 0, "ld", 0);
        });
        route("/user/destroy", r -> {
            String u = DESTROY.remove(r.param("destroy_session", ""));
            if (u == null) return RingServer.fail("100010", "the account check has expired");
            RingData.USERS.forEach((phone, x) -> { if (u.equals(x.get("user_id"))) RingRoutes.PASSWORDS.remove(phone); });
            RingData.USERS.values().removeIf(x -> u.equals(x.get("user_id")));
            RingRoutes.USERS_BY_ID.remove(u);
            RingData.SESSIONS.values().removeIf(u::equals);
            // its follows, both ways: it is nobody's fan and follows nobody any more
            RingRoutes.FOLLOWS.remove(u);
            for (java.util.Set<String> followed : RingRoutes.FOLLOWS.values()) followed.remove(u);
            return map();
        });
    }
}
