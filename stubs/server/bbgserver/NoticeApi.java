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
 * Part of the stand-in for the mall app's backend: the mall's notices ("notices", ascending sn,
 * new ones last).
 */
final class NoticeApi {

    static List<JSONObject> notices(Store st, long fk) {
        return Store.bySn(st.where("notices", "fk", fk), false);
    }

    static void register(BbgServer s) {
        s.on("mer/get_notice_list", rq -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject n : notices(rq.st, rq.l("sid"))) {
                l.add(pick(n, "id", "name", "type", "normal", "params"));
            }
            return ok(arr(l));
        });
        s.on("mer/add_notice", rq -> {
            JSONObject n = rq.st.add("notices", o("fk", rq.l("fk"), "stype", rq.i("stype"),
                    "sn", Store.maxSn(notices(rq.st, rq.l("fk"))) + 1, "name", rq.s("name"), "type", rq.i("type"),
                    "normal", true, "params", rq.s("params")));
            return reply(BbgServer.SUC, "添加成功", n.optLong("id"));
        });
        s.on("mer/set_notice", rq -> {
            JSONObject n = rq.st.get("notices", rq.l("id"));
            if (n == null) {
                return fail("公告不存在");
            }
            put(n, "name", rq.s("name"));
            put(n, "type", rq.i("type"));
            put(n, "params", rq.s("params"));
            return ok(null);
        });
        s.on("mer/set_status_notice", rq -> {
            JSONObject n = rq.st.get("notices", rq.l("id"));
            if (n == null) {
                return fail("公告不存在");
            }
            put(n, "normal", rq.b("normal"));
            return ok(null);
        });
        s.on("mer/del_notice", rq -> {
            JSONObject n = rq.st.get("notices", rq.l("id"));
            if (n == null) {
                return fail("公告不存在");
            }
            rq.st.t("notices").remove(n);
            return ok(null);
        });
        s.on("mer/set_sn_notice", rq -> {
            Store.move(notices(rq.st, rq.l("fk")), rq.i("from"), rq.i("to"), false);
            return ok(null);
        });
    }
}
