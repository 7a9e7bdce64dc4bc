package bbgserver;

import static bbgserver.BbgServer.arr;
import static bbgserver.BbgServer.o;
import static bbgserver.BbgServer.pick;
import static bbgserver.BbgServer.put;
import static bbgserver.BbgServer.reply;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Part of the stand-in for the mall app's backend: the mall's promotions ("acts": type,
 * timeBegin, timeEnd, tip {point, num}); only current and future ones are listed.
 */
final class ActApi {

    static void set(JSONObject a, Req rq) {
        put(a, "type", rq.i("type"));
        put(a, "timeBegin", rq.l("timeBegin"));
        put(a, "timeEnd", rq.l("timeEnd"));
        put(a, "tip", pick(rq.obj("tip"), "point", "num"));
    }

    static void register(BbgServer s) {
        s.on("get_act", rq -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject a : rq.st.where("acts", "fk", rq.l("id"))) {
                if (a.optLong("timeEnd") >= System.currentTimeMillis()) {
                    l.add(pick(a, "id", "type", "timeBegin", "timeEnd", "tip"));
                }
            }
            return reply(196, "", arr(l));
        });
        s.on("add_act", rq -> {
            JSONObject a = rq.st.add("acts", o("fk", rq.l("fk")));
            set(a, rq);
            return reply(197, "添加成功", a.optLong("id"));
        });
        s.on("set_act", rq -> {
            JSONObject a = rq.st.get("acts", rq.l("id"));
            if (a == null) {
                return reply(0, "活动不存在", null);
            }
            set(a, rq);
            return reply(198, "保存成功", null);
        });
        s.on("del_act", rq -> {
            JSONObject a = rq.st.get("acts", rq.l("id"));
            if (a == null) {
                return reply(0, "活动不存在", null);
            }
            rq.st.t("acts").remove(a);
            return reply(199, "删除成功", null);
        });
    }
}
