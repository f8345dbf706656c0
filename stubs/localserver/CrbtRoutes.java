/*
 * Part of the stand-in for the app's servers (see RingServer): the colour ring-back (CRBT) endpoints of the
 * carriers. The carriers' services are not rebuilt: every phone number is "not open, not a member", no
 * ring-back tone is ordered and opening or ordering is refused; the catalogue can be browsed and searched.
 */
package localserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static localserver.RingData.map;
import static localserver.RingServer.route;

final class CrbtRoutes {

    private CrbtRoutes() {}

    static void install() {
        for (String p : new String[]{"/crbt/crbt_isopen", "/crbt/v2/crbt_isopen", "/crbt/ctm/status"}) {
            route(p, r -> map("userStatus", 1, "isOpen", 0, "status", 0));
        }
        // member queries nest their own result code in "response"
        route("/crbt/mem_query", r -> RingServer.ok(map("resCode", "000000", "resMsg", "not a member", "userInfo", map("memLevel", "0"), "memInfo", map("memLevel", "0"))));
        route("/crbt/mem_open", r -> RingServer.ok(map("resCode", "300001", "resMsg", "the carrier service is not available")));
        route("/crbt/mem_cancel", r -> RingServer.ok(map("resCode", "300001", "resMsg", "not a member")));
        route("/crbt/isMonthlyAvailable", r -> map("isMonthlyAvailable", 0, "monthly_id", ""));
        route("/crbt/v2/isMonthlyOpen", r -> map("isMonthlyOpen", 0));
        route("/crbt/isOpenFree", r -> map("isOpenFree", 0));
        route("/crbt/qryMonthlyBox", r -> map("ringInfo", new ArrayList<>(), "list", new ArrayList<>()));
        route("/crbt/ctel/is-month-package-user", r -> map("is_month_package_user", 0, "status", 0));
        route("/crbt/sdk_info", r -> map("monthly_id", "", "app_id", ""));
        route("/crbt/ring_check", r -> {
            Map<String, Object> x = RingRoutes.ring(RingRoutes.ringId(r));
            return x == null ? RingServer.fail("100009", "no such ringtone") : map("crbtValidity", "", "is_valid", 0);
        });
        for (String p : new String[]{"/crbt/box_query", "/crbt/v2/box_query", "/crbt/unc/box_query",
                "/crbt/default_ring_query", "/crbt/v2/default_ring_query", "/crbt/unc/default_ring_query"}) {
            route(p, r -> map("ringInfo", new ArrayList<>()));
        }
        for (String p : new String[]{"/crbt/open", "/crbt/v2/open", "/crbt/ctm/open", "/crbt/monthlyOpen", "/crbt/order_ring",
                "/crbt/v2/order_ring", "/crbt/ctm/order_ring", "/crbt/set_default_ring", "/crbt/v2/set_default_ring",
                "/crbt/setDefaultRingFree", "/crbt/delete_ring", "/crbt/v2/delete_ring", "/crbt/unc/delete_ring",
                "/crbt/ctel/open-month-package", "/crbt/ctel/cancel-month-package", "/crbt/ctel/order-month-crbt",
                "/crbt/secondConfirmOrder", "/crbt/callback/cmcc_order", "/crbt/callback/cmcc_open", "/crbt/callback/cmcc_open_month", "/crbt/gettoken"}) {
            route(p, r -> RingServer.fail("300001", "the carrier service is not available"));
        }
        route("/crbt/sendcode", RingRoutes::sendCode);
        route("/crbt/ctm/send_code", RingRoutes::sendCode);
        // the catalogue as ring-back tones: by category (t = carrier, p = category type, pn = category id)
        route("/crbt/v2/ring_list", r -> {
            List<Object[]> xs = RingRoutes.ofCt(r.p("pn", ""));
            if (xs == null) xs = RingRoutes.all();
            List<Map<String, Object>> l = new ArrayList<>();
            for (Object[] x : xs) l.add(crbt(x));
            Map<String, Object> env = RingServer.ok(map("crbtInfo", l));
            env.put("resCounter", l.size());
            return env;
        });
        // search by tag: the last path segment is the tag, e.g. /crbt/v2/search/rain?page=1&pagesize=20
        route("/crbt/v2/search", CrbtRoutes::search);
    }

    static Map<String, Object> crbt(Object[] x) {
        Map<String, Object> m = RingData.rankInfo(x);
        m.put("crbtValidity", "");
        m.put("filename", x[1]);
        m.put("type", 1);
        m.put("ringDesc", x[1] + " - " + x[2]);
        return m;
    }

    static Object search(RingServer.Req r) {
        String tag = r.p("tag", r.p("q", "")).toLowerCase();
        int page = Math.max(1, r.i("page", 1)), size = Math.max(1, r.i("pagesize", 20));
        List<Object[]> hits = new ArrayList<>();
        for (Object[] x : RingData.RINGS) {
            if (((String) x[1]).toLowerCase().contains(tag) || ((String) x[2]).toLowerCase().contains(tag) || ((String) x[3]).contains(tag)) hits.add(x);
        }
        List<Map<String, Object>> l = new ArrayList<>();
        for (Object[] x : RingData.page(hits, page, size)) {
            l.add(map("musicId", x[0], "crbtValidity", "", "price", "" + x[5], "songName", x[1], "singerName", x[2],
                    "crbtListenDir", RingData.audioUrl(x)));
        }
        Map<String, Object> inner = map("resCode", "000000", "resMsg", "success", "resCounter", "" + hits.size(), "MusicInfo", l);
        return RingServer.ok(inner);
    }
}
