/*
 * Part of the stand-in for the app's servers (see RingServer): the community feed of works (the works
 * tab of a user's space), in the shape CommunityContentFragment reads: "diy_ring_list" items with
 * "ring_type" (1 a ringtone, 2 a video) and "info" (that item as a JSON string). With user_id it is
 * that user's works, without it the works of the users the signed-in user follows.
 */
package localserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static localserver.RingData.map;
import static localserver.RingRoutes.*;
import static localserver.RingServer.route;

final class DetailRoutes {

    private DetailRoutes() {}

    static void install() {
        route("/user/diy/get_notice_diy_ring_list/v2", DetailRoutes::feed);
    }

    static Object feed(RingServer.Req r) {
        String viewer = user(r), owner = firstParam(r, "user_id", "userId");
        if (owner.isEmpty() && viewer == null) return RingData.notSignedIn();
        Set<String> owners = owner.isEmpty() ? FOLLOWS.getOrDefault(viewer, Collections.emptySet()) : Collections.singleton(owner);
        List<Map<String, Object>> l = new ArrayList<>();
        for (String o : owners) {
            for (Map<String, Object> d : diyOf(o, viewer)) l.add(map("ring_type", 1, "info", RingServer.GSON.toJson(d)));
        }
        for (Map<String, Object> v : VideoRoutes.all(r, "new")) {
            if (owners.contains(v.get("publisher_id"))) l.add(map("ring_type", 2, "info", RingServer.GSON.toJson(v)));
        }
        int[] pg = pageAndSize(r);
        return listEnv(r, map("diy_ring_list", RingData.page(l, pg[0], pg[1])), l.size(), pg);
    }
}
