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
 * Part of the stand-in for the mall app's backend: a user's income (users.income, hundredths),
 * bank cards ("cards"), withdrawals, the bill list ("bills") and the user's own phone.
 */
final class FinanceApi {

    static void register(BbgServer s) {
        s.on("org/get_income", rq -> {
            JSONObject u = rq.st.get("users", rq.l("id") > 0 ? rq.l("id") : rq.st.lastUid);
            return ok(new JSONArray().put(u == null ? o("num", 0) : o("id", u.optLong("id"), "num", u.optLong("income"))));
        });
        // 收款账号列表：account 即 get_income 给出的 id（用户 id）
        s.on("org/get_card_list", rq -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject c : rq.st.where("cards", "uid", rq.l("account"))) {
                l.add(pick(c, "id", "no", "type", "company", "status", "name", "idNo"));
            }
            return ok(arr(l));
        });
        s.on("get_card_def", rq -> {
            JSONObject c = rq.st.first("cards", "uid", rq.l("account"));
            return reply(794, "", c == null ? null : pick(c, "id", "no", "company"));
        });
        // 提现：params4 卡号 id，params 密码，params1 金额，params2 uid；余额当即扣除，记一条账单
        s.on("draw_apply", rq -> {
            JSONObject u = rq.st.get("users", rq.l("params2") > 0 ? rq.l("params2") : rq.st.lastUid);
            long num = rq.l("params1");
            if (u == null || !u.optString("passwd").equals(rq.s("params"))) {
                return reply(0, "密码错误", null);
            }
            if (rq.st.get("cards", rq.l("params4")) == null) {
                return reply(0, "请先选择银行卡", null);
            }
            if (num <= 0 || num > u.optLong("income")) {
                return reply(0, "余额不足", null);
            }
            put(u, "income", u.optLong("income") - num);
            rq.st.add("bills", o("pid", u.optLong("id"), "oid", 0, "type", 2, "descr", "提现申请",
                    "optTime", System.currentTimeMillis(), "optType", 1, "num", -num, "total", u.optLong("income"),
                    "cardId", rq.l("params4"), "listDetail", new JSONArray()));
            return reply(786, "提现申请已提交", 0);
        });
        s.on("get_bill_list", rq -> {
            long end = rq.l("timeEnd") > 0 ? rq.l("timeEnd") : Long.MAX_VALUE;
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject b : rq.st.where("bills", "pid", rq.l("pid") > 0 ? rq.l("pid") : rq.st.lastUid)) {
                if (b.optLong("optTime") >= rq.l("timeBegin") && b.optLong("optTime") <= end) {
                    l.add(b);
                }
            }
            return ok(arr(l));
        });
        s.on("user/set_tel", rq -> {
            JSONObject u = rq.st.get("users", rq.l("uid"));
            if (u == null) {
                return fail("用户不存在");
            }
            put(u, "tel", rq.s("tel"));
            return ok(null);
        });
    }
}
