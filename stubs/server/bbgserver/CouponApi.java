package bbgserver;

import static bbgserver.BbgServer.arr;
import static bbgserver.BbgServer.fail;
import static bbgserver.BbgServer.o;
import static bbgserver.BbgServer.ok;
import static bbgserver.BbgServer.pick;
import static bbgserver.BbgServer.put;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Part of the stand-in for the mall app's backend: the mall's coupon rules ("couponRules").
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
        // 已领走的张数不变，remain 随 num 变
        s.on("mall/setCouponsRule", rq -> {
            JSONObject r = rq.st.get("couponRules", rq.l("id"));
            if (r == null) {
                return fail("规则不存在");
            }
            long taken = r.optLong("num") - r.optLong("remain");
            for (String k : FIELDS) {
                put(r, k, rq.num(k));
            }
            put(r, "remain", Math.max(0, r.optLong("num") - taken));
            return ok(pick(r, "remain", "num"));
        });
    }
}
