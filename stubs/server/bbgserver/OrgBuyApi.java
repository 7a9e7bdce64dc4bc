package bbgserver;

import static bbgserver.BbgServer.arr;
import static bbgserver.BbgServer.fail;
import static bbgserver.BbgServer.o;
import static bbgserver.BbgServer.ok;
import static bbgserver.BbgServer.pick;
import static bbgserver.BbgServer.put;
import static bbgserver.BbgServer.reply;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Part of the stand-in for the mall app's backend: org buy (area agents). "orgbuys" are the
 * partnerships (id = sobid, obid, capUid, status, total in hundredths: < 0 the agent owes),
 * "orgbills" their bills (oldest first, as the app appends a charge) and "orgorders" the agents'
 * orders, written by the buyers' side.
 */
final class OrgBuyApi {

    static void register(BbgServer s) {
        s.on("mer/get_org_buy_list", rq -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject b : rq.st.where("orgbuys", "sid", rq.l("sid"))) {
                JSONObject r = pick(b, "obid", "name", "status", "total");
                put(r, "sobid", b.optLong("id"));
                l.add(r);
            }
            return ok(arr(l));
        });
        s.on("mer/set_status_org_buy_coop", rq -> {
            JSONObject b = rq.st.get("orgbuys", rq.l("id"));
            if (b == null) {
                return fail("不存在");
            }
            put(b, "status", rq.i("status"));
            return ok(null);
        });
        s.on("mer/charge", rq -> {
            JSONObject b = rq.st.get("orgbuys", rq.l("fk"));
            if (b == null) {
                return fail("不存在");
            }
            put(b, "total", b.optLong("total") + rq.l("total"));
            rq.st.add("orgbills", o("sobid", b.optLong("id"), "total", rq.l("total"), "time", System.currentTimeMillis(),
                    "payMethod", rq.i("payMethod")));
            return ok(null);
        });
        s.on("mer/get_org_buy_cap", rq -> {
            JSONObject b = rq.st.first("orgbuys", "obid", rq.l("id"));
            JSONObject u = b == null ? null : rq.st.get("users", b.optLong("capUid"));
            return u == null ? fail("不存在") : ok(o("id", b.optLong("obid"), "uid", u.optLong("id"), "name",
                    u.optString("name"), "tel", u.optString("tel"), "job", 0, "mark", 0));
        });
        s.on("mer/get_org_buy_bill", rq -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject x : rq.st.where("orgbills", "sobid", rq.l("sobid"))) {
                l.add(pick(x, "id", "total", "time", "payMethod", "title", "name", "tel", "addr", "status"));
            }
            return ok(arr(l));
        });
        s.on("mer/set_status_title", rq -> {
            JSONObject x = rq.st.get("orgbills", rq.l("id"));
            if (x == null) {
                return fail("不存在");
            }
            put(x, "status", rq.i("status"));
            return ok(null);
        });
        // status 0 正常 / 7 已取消（订单状态 91）；按 offset、pageSize 分页，新的在前
        s.on("get_list_org_buy", rq -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject x : rq.st.where("orgorders", "sobid", rq.l("sobid"))) {
                if ((x.optInt("status") == 91) == (rq.i("status") == 7)
                        && (!rq.has("uid") || x.optLong("uid") == rq.l("uid"))) {
                    l.add(0, x);
                }
            }
            int from = Math.min(rq.i("offset"), l.size());
            int to = Math.min(from + (rq.has("pageSize") ? rq.i("pageSize") : 10), l.size());
            return reply(181, "", arr(l.subList(from, to)));
        });
    }
}
