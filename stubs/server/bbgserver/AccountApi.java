package bbgserver;

import static bbgserver.BbgServer.fail;
import static bbgserver.BbgServer.o;
import static bbgserver.BbgServer.ok;
import static bbgserver.BbgServer.pick;
import static bbgserver.BbgServer.put;
import static bbgserver.BbgServer.reply;

import org.json.JSONObject;

/**
 * Part of the stand-in for the mall app's backend: login, marketer look-up and the registration
 * of a user and of a mall.
 */
final class AccountApi {

    static void register(BbgServer s) {
        s.on("mall/mallLogin", AccountApi::login);
        s.on("get_marketter_id", rq -> {
            JSONObject m = rq.st.first("marketers", "no", rq.s("username"));
            return m == null ? fail("推广员编号不存在") : ok(m.optLong("id"));
        });
        // 1: a new user; 728: the account exists with this password (a user without a mall), data = uid
        s.on("user_regist", rq -> {
            JSONObject u = rq.st.first("users", "account", rq.s("username"));
            if (u != null) {
                return u.optString("passwd").equals(rq.s("passwd")) ? reply(728, "注册成功", u.optLong("id"))
                        : reply(7, "用户已存在", null);
            }
            u = rq.st.add("users", o("account", rq.s("username"), "passwd", rq.s("passwd"),
                    "name", rq.s("username"), "tel", rq.s("username"), "income", 0));
            return reply(1, "注册成功", u.optLong("id"));
        });
        s.on("mall_regist", rq -> {
            long uid = rq.l("uid");
            if (rq.st.get("users", uid) == null) {
                return reply(0, "用户不存在", null);
            }
            JSONObject m = rq.st.add("malls", o("name", rq.s("name"), "tel", rq.s("tel"), "tag", 0, "status", 1,
                    "hostId", 1, "payMethod", 1, "bbgTax", 0.006, "tagPost", -1, "addr", "",
                    "marketterId", rq.l("marketterId"), "lng", rq.num("lng"), "lat", rq.num("lat")));
            put(m, "fid", m.optLong("id"));
            put(m, "wxid", m.optLong("id"));
            rq.st.add("workers", o("uid", uid, "fk", m.optLong("id"), "job", 0, "perm", 15, "mark", 0,
                    "status", 1));
            return reply(945, "申请已提交", m.optLong("id"));
        });
    }

    /**
     * Request: account and passwd. Reply data: the mall's main fields with the user's fields in
     * data.user; 942 when the account is unknown or (data = uid) works in no mall.
     */
    private static JSONObject login(Req rq) {
        String account = rq.has("account") ? rq.s("account") : rq.s("username");
        String passwd = rq.has("passwd") ? rq.s("passwd") : rq.s("password");
        JSONObject u = rq.st.first("users", "account", account);
        if (u == null) {
            return reply(942, "账号未注册", null);
        }
        if (!u.optString("passwd").equals(passwd)) {
            return fail("密码错误");
        }
        rq.st.lastUid = u.optLong("id");
        JSONObject w = null;
        for (JSONObject x : rq.st.where("workers", "uid", u.optLong("id"))) {
            if (x.optInt("status") != 5 && rq.st.get("malls", x.optLong("fk")) != null) {
                w = x;
                break;
            }
        }
        if (w == null) {
            return reply(942, "该账号还没有商城", u.optLong("id"));
        }
        JSONObject data = pick(rq.st.get("malls", w.optLong("fk")), "id", "name", "fid", "wxid", "tag", "status",
                "hostId");
        JSONObject user = pick(u, "account", "passwd", "name", "tel", "udid");
        put(user, "uid", u.optLong("id"));
        put(user, "job", w.optInt("job"));
        put(user, "perm", w.optInt("perm"));
        put(user, "cids", w.opt("cids"));
        put(user, "wid", w.optLong("id"));
        put(user, "fk", w.optLong("fk"));
        put(user, "sn", w.optInt("sn"));
        put(data, "user", user);
        return ok(data);
    }
}
