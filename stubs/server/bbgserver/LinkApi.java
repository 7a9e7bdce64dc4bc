package bbgserver;

import static bbgserver.BbgServer.arr;
import static bbgserver.BbgServer.o;
import static bbgserver.BbgServer.ok;
import static bbgserver.BbgServer.pick;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Part of the stand-in for the mall app's backend: the mall's links ("links": type 80 mall,
 * 88 order, 89 post).
 */
final class LinkApi {

    static void register(BbgServer s) {
        s.on("business/get_link", rq -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject k : rq.st.where("links", "mid", rq.l("id"))) {
                l.add(pick(k, "id", "type"));
            }
            return ok(arr(l));
        });
        s.on("business/create_link", rq -> ok(rq.st.add("links", o("mid", rq.l("a"), "type", rq.i("c"))).optLong("id")));
    }
}
