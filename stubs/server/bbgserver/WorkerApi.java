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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the stand-in for the mall app's backend: the mall's staff ("workers": the link of a
 * user to a mall with job, perm, mark, status (5 = left) and cids, the categories the worker is
 * limited to, absent = all).
 */
final class WorkerApi {

    /** A worker as the list shows it: {id, uid, name, tel, job, mark}. */
    static JSONObject worker(Store st, JSONObject w) {
        JSONObject r = pick(w, "id", "uid", "job", "mark");
        JSONObject u = st.get("users", w.optLong("uid"));
        if (u != null) {
            put(r, "name", u.optString("name"));
            put(r, "tel", u.optString("tel"));
        }
        return r;
    }

    static JSONObject active(Store st, long uid) {
        for (JSONObject w : st.where("workers", "uid", uid)) {
            if (w.optInt("status") != 5) {
                return w;
            }
        }
        return null;
    }

    static void register(BbgServer s) {
        s.on("mer/getWorkerList", rq -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject w : rq.st.where("workers", "fk", rq.l("fk"))) {
                if (w.optInt("status") != 5) {
                    l.add(worker(rq.st, w));
                }
            }
            l.sort((a, b) -> Integer.compare(a.optInt("job"), b.optInt("job")));
            return ok(arr(l));
        });
        s.on("check_username", rq -> {
            JSONObject u = rq.st.first("users", "account", rq.s("username"));
            if (u == null) {
                return reply(680, "用户不存在", null);
            }
            JSONObject w = active(rq.st, u.optLong("id"));
            if (w != null && w.optLong("fk") == rq.l("fk")) {
                return reply(664, "已是本商城员工", o("name", u.optString("name"), "mark", w.optInt("mark")));
            }
            if (w != null) {
                return reply(665, "该用户已在其他商城任职", null);
            }
            return reply(125, "", o("id", u.optLong("id"), "name", u.optString("name"), "tel", u.optString("tel")));
        });
        // 新用户（account/name/tel，初始密码 123456）或已有用户（uid）加入商城
        s.on("mer/add_worker", rq -> {
            long uid = rq.l("uid");
            if (!rq.has("uid")) {
                if (rq.st.first("users", "account", rq.s("account")) != null) {
                    return fail("账号已存在");
                }
                uid = rq.st.add("users", o("account", rq.s("account"), "passwd", "123456", "name", rq.s("name"),
                        "tel", rq.s("tel"), "income", 0)).optLong("id");
            } else if (rq.st.get("users", uid) == null || active(rq.st, uid) != null) {
                return fail("该用户不能添加");
            }
            JSONObject w = rq.st.add("workers", o("uid", uid, "fk", rq.l("fk"), "job", rq.i("job"), "perm", rq.i("perm"),
                    "mark", 0, "status", 1));
            return ok(pick(w, "id", "uid", "mark", "perm"));
        });
        s.on("mer/getWorker", rq -> {
            JSONObject w = rq.st.get("workers", rq.l("id"));
            if (w == null) {
                return fail("员工不存在");
            }
            List<JSONObject> catas = new ArrayList<>();
            String cids = "," + w.optString("cids") + ",";
            for (JSONObject c : CataApi.cats(rq.st, w.optLong("fk"))) {
                if (w.has("cids") && cids.contains("," + c.optLong("id") + ",")) {
                    catas.add(pick(c, "id", "sn", "name", "status", "icon", "type", "cont"));
                }
            }
            JSONObject u = rq.st.get("users", w.optLong("uid"));
            return ok(o("account", u.optString("account"), "perm", w.optInt("perm"), "catas", arr(catas)));
        });
        s.on("mer/set_worker", rq -> {
            JSONObject w = rq.st.get("workers", rq.l("id"));
            if (w == null) {
                return fail("员工不存在");
            }
            put(w, "job", rq.i("job"));
            put(w, "perm", rq.i("perm"));
            return ok(null);
        });
        s.on("mer/set_worker_status", rq -> {
            JSONObject w = rq.st.get("workers", rq.l("id"));
            if (w == null) {
                return fail("员工不存在");
            }
            put(w, "status", rq.i("status"));
            return ok(null);
        });
        s.on("mer/reset_passwd", rq -> {
            JSONObject w = rq.st.get("workers", rq.l("id"));
            if (w == null) {
                return fail("员工不存在");
            }
            put(rq.st.get("users", w.optLong("uid")), "passwd", "123456");
            return reply(BbgServer.SUC, "密码已重置为 123456", null);
        });
        // bids 为空表示不限分类；-1 是列表里的“添加”格，不算
        s.on("mer/bind_worker", rq -> {
            JSONObject w = rq.st.get("workers", rq.l("wid"));
            if (w == null) {
                return fail("员工不存在");
            }
            JSONArray bids = rq.a("bids");
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < bids.length(); i++) {
                if (bids.optLong(i) > 0) {
                    sb.append(sb.length() > 0 ? "," : "").append(bids.optLong(i));
                }
            }
            put(w, "cids", sb.length() > 0 ? sb.toString() : null);
            return ok(null);
        });
        s.on("user/get_wx_receiver", rq -> {
            JSONObject u = rq.st.get("users", rq.l("uid"));
            return u == null || !u.has("nickname") ? fail("未绑定微信") : ok(pick(u, "nickname"));
        });
    }
}
