package bbgserver;

import static bbgserver.BbgServer.arr;
import static bbgserver.BbgServer.fail;
import static bbgserver.BbgServer.o;
import static bbgserver.BbgServer.ok;
import static bbgserver.BbgServer.pick;
import static bbgserver.BbgServer.put;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the stand-in for the mall app's backend: the mall's coupon rules ("couponRules"); a rule
 * is also a coupon (cid = rule id), its issued links ("couponIssued": cid, num each) and the buyers
 * who received or used it ("couponBuyers": cid, uid, num received, used, time).
 */
final class CouponApi {

    static final String[] FIELDS = {"full", "money", "compensation", "validity", "num", "deadline"};

    static void register(BbgServer s) {
        s.on("mall/getCouponsRules", rq -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject r : rq.st.where("couponRules", "fk", rq.l("fk"))) {
                l.add(pick(r, "id", "money", "full", "validity", "used", "compensation", "num", "remain", "deadline"));
            }
            return ok(arr(l));
        });
        s.on("mall/addCouponsRule", rq -> {
            JSONObject r = o("fk", rq.l("fk"), "used", 0, "remain", rq.l("num"));
            for (String k : FIELDS) {
                put(r, k, rq.num(k));
            }
            return ok(rq.st.add("couponRules", r).optLong("id"));
        });
        // 已有人领取时只改张数（已领走的张数不变，remain 随 num 变），回 {remain, num}；否则全改，不回 remain
        s.on("mall/setCouponsRule", rq -> {
            JSONObject r = rq.st.get("couponRules", rq.l("id"));
            if (r == null) {
                return fail("规则不存在");
            }
            long taken = r.optLong("num") - r.optLong("remain");
            if (taken > 0) {
                put(r, "num", rq.num("num"));
                put(r, "remain", Math.max(0, r.optLong("num") - taken));
                return ok(pick(r, "remain", "num"));
            }
            for (String k : FIELDS) {
                put(r, k, rq.num(k));
            }
            put(r, "remain", rq.num("num"));
            return ok(new JSONObject());
        });
        // 商城的优惠券，与 getCouponsRules 同序（列表位置一一对应）
        s.on("mer/getCouponsList", rq -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject r : rq.st.where("couponRules", "fk", rq.l("fk"))) {
                String money = yuan(r.optLong("money"));
                l.add(o("id", r.optLong("id"), "name",
                        r.optLong("full") > 0 ? "满" + yuan(r.optLong("full")) + "减" + money : money + "元红包"));
            }
            return ok(arr(l));
        });
        // [已发放的链接 id, 领取人, 使用人]
        s.on("mer/getCouponsDetail", rq -> {
            if (rq.st.get("couponRules", rq.l("fk")) == null) {
                return fail("优惠券不存在");
            }
            JSONArray issued = new JSONArray();
            for (JSONObject r : rq.st.where("couponIssued", "cid", rq.l("fk"))) {
                issued.put(r.optLong("id"));
            }
            JSONArray got = new JSONArray();
            JSONArray used = new JSONArray();
            for (JSONObject b : rq.st.where("couponBuyers", "cid", rq.l("fk"))) {
                got.put(buyer(rq.st, b, b.optInt("num")));
                if (b.optInt("used") > 0) {
                    used.put(buyer(rq.st, b, b.optInt("used")));
                }
            }
            return ok(new JSONArray().put(issued).put(got).put(used));
        });
        // numBuyer 个链接，每个 numCoupons 张
        s.on("mer/issue_coupons", rq -> {
            JSONObject r = rq.st.get("couponRules", rq.l("cid"));
            if (r == null || r.optLong("fk") != rq.l("oid")) {
                return fail("优惠券不存在");
            }
            if (rq.i("numCoupons") < 1 || rq.i("numBuyer") < 1) {
                return fail("数量须大于0");
            }
            JSONArray ids = new JSONArray();
            for (int i = 0; i < rq.i("numBuyer"); i++) {
                ids.put(rq.st.add("couponIssued", o("cid", r.optLong("id"), "wxid", rq.l("wxid"),
                        "num", rq.i("numCoupons"), "time", System.currentTimeMillis())).optLong("id"));
            }
            return ok(ids);
        });
    }

    /** {id, uid, name, tel, num, time} */
    static JSONObject buyer(Store st, JSONObject b, int num) {
        JSONObject r = pick(b, "id", "uid", "time");
        JSONObject u = st.get("users", b.optLong("uid"));
        if (u != null) {
            put(r, "name", u.optString("name"));
            put(r, "tel", u.optString("tel"));
        }
        put(r, "num", num);
        return r;
    }

    static String yuan(long money) {
        return BigDecimal.valueOf(money, 2).stripTrailingZeros().toPlainString();
    }
}
