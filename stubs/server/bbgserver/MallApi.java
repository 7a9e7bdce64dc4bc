package bbgserver;

import static bbgserver.BbgServer.fail;
import static bbgserver.BbgServer.ok;
import static bbgserver.BbgServer.pick;
import static bbgserver.BbgServer.put;
import static bbgserver.BbgServer.reply;

import org.json.JSONObject;

/**
 * Part of the stand-in for the mall app's backend: the mall's own information, its open/rest
 * status and its function switches.
 */
final class MallApi {

    static void register(BbgServer s) {
        s.on("mall/getMallInfo", rq -> {
            JSONObject m = rq.st.get("malls", rq.l("mid"));
            return m == null ? fail("商城不存在") : ok(pick(m, "name", "tel", "tag", "status", "alertRest", "payMethod",
                    "dadaSourceId", "dadaShopNo", "taxBase", "taxRadio", "bbgTax", "tagPost", "addr", "lat", "lng"));
        });
        s.on("set_mall_info", rq -> {
            JSONObject m = rq.st.get("malls", rq.l("id"));
            if (m == null) {
                return reply(0, "商城不存在", null);
            }
            put(m, "name", rq.s("name"));
            put(m, "tel", rq.s("tel"));
            put(m, "payMethod", rq.i("payMethod"));
            put(m, "taxRadio", rq.num("taxRadio"));
            put(m, "taxBase", rq.num("taxBase"));
            put(m, "lat", rq.num("lat"));
            put(m, "lng", rq.num("lng"));
            return reply(944, "修改成功", null);
        });
        s.on("set_status_mer", rq -> {
            JSONObject m = rq.st.get("malls", rq.l("id"));
            if (m == null) {
                return reply(0, "商城不存在", null);
            }
            put(m, "status", rq.i("status"));
            if (rq.i("status") == 2) {
                put(m, "alertRest", rq.s("alert"));
            }
            return reply(169, "设置成功", null);
        });
        // optType 1: a pay-method bit (the reply carries the new payMethod); 6: post; 0: a tag bit.
        s.on("mer/opt_function", rq -> {
            JSONObject m = rq.st.get("malls", rq.l("fk"));
            if (m == null) {
                return fail("商城不存在");
            }
            int tag = rq.i("tag");
            boolean open = rq.b("open");
            switch (rq.i("optType")) {
                case 1:
                    int pm = open ? m.optInt("payMethod") | tag : m.optInt("payMethod") & ~tag;
                    put(m, "payMethod", pm);
                    return ok(pm);
                case 6:
                    put(m, "tagPost", open ? 1 : -1);
                    return ok(null);
                default:
                    put(m, "tag", open ? m.optInt("tag") | tag : m.optInt("tag") & ~tag);
                    return ok(null);
            }
        });
    }
}
