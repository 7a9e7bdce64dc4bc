package bbgserver;

import static bbgserver.BbgServer.arr;
import static bbgserver.BbgServer.fail;
import static bbgserver.BbgServer.ok;
import static bbgserver.BbgServer.pick;
import static bbgserver.BbgServer.put;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the stand-in for the mall app's backend: the buyers' orders ("orders", written by other
 * programs and seeded in data.json; the app never changes them), their details and the mall's
 * order statistics.
 */
final class OrderApi {

    static final String[] ITEM = {"id", "sn", "name", "tel", "addr", "orderTime", "timeExpe", "total", "status", "type",
            "sid", "score", "payMethod"};
    static final String[] DETAIL = {"courMethod", "uid", "feeSub", "feePack", "feeCompensation", "status", "time",
            "point", "payMethod", "title", "scene", "timeExpe", "orgBuy", "remark", "freight", "courId", "courFee",
            "courWorkerId", "courWorkerName", "courWorkerTel", "scoreCour"};

    /** A list item; tel is never missing. */
    static JSONObject item(JSONObject od) {
        JSONObject r = pick(od, ITEM);
        if (!r.has("tel")) {
            put(r, "tel", "");
        }
        return r;
    }

    /** The ids of the shops linked to mall mid, or to one of the categories mcids ("3,7"). */
    static Set<Long> sids(Store st, long mid, String mcids) {
        Set<Long> sids = new HashSet<>();
        for (JSONObject ms : st.t("mshops")) {
            boolean in = mcids == null ? ms.optLong("mid") == mid
                    : ("," + mcids + ",").contains("," + ms.optLong("mcid") + ",");
            if (in && ms.optInt("coopStatus") != 16) {
                sids.add(ms.optLong("sid"));
            }
        }
        return sids;
    }

    /** status 4 new (below 9), 9 in progress (9..84), 85 finished, 91 cancelled (85/91 on one day). */
    static boolean inStatus(int want, int status) {
        switch (want) {
            case 4:
                return status < 9;
            case 9:
                return status >= 9 && status < 85;
            default:
                return status == want;
        }
    }

    static void register(BbgServer s) {
        s.on("order/getOrdersMall", rq -> {
            Set<Long> sids = sids(rq.st, rq.l("id"), rq.s("mcids"));
            long begin = 0;
            long end = Long.MAX_VALUE;
            if (rq.has("month")) {
                // month = year * 100 + month0 - 200000 (month0 counted from 0)
                int m = rq.i("month");
                Calendar c = Calendar.getInstance();
                c.clear();
                c.set(2000 + m / 100, m % 100, rq.i("day"));
                begin = c.getTimeInMillis();
                c.add(Calendar.DAY_OF_MONTH, 1);
                end = c.getTimeInMillis();
            }
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject od : rq.st.t("orders")) {
                long t = od.optLong("orderTime");
                if (sids.contains(od.optLong("sid")) && inStatus(rq.i("status"), od.optInt("status")) && t >= begin
                        && t < end) {
                    l.add(item(od));
                }
            }
            l.sort((a, b) -> Long.compare(b.optLong("orderTime"), a.optLong("orderTime")));
            return ok(arr(l));
        });
        s.on("ct/getOrderDetailShop", rq -> {
            JSONObject od = rq.st.get("orders", rq.l("id"));
            if (od == null) {
                return fail("订单不存在");
            }
            JSONObject r = pick(od, DETAIL);
            if (od.optInt("courMethod") > 0 && !r.has("freight")) {
                put(r, "freight", 0);
            }
            put(r, "ogs", od.has("ogs") ? od.opt("ogs") : new JSONArray());
            put(r, "subs", od.has("subs") ? od.opt("subs") : new JSONArray());
            return ok(r);
        });
        s.on("order/get_order_item_mall", rq -> {
            JSONObject od = rq.st.get("orders", rq.l("id"));
            return od == null ? fail("订单不存在") : ok(item(od));
        });
        s.on("order/statMall", OrderApi::statMall);
    }

    /** Order types counted under each statistics type (online and offline forms). */
    static boolean ofType(int statType, int type) {
        switch (statType) {
            case 60:
                return type == 60 || type == 61;
            case 62:
                return type == 62 || type == 63;
            case 64:
                return type >= 64 && type <= 66;
            case 67:
                return type >= 67 && type <= 69;
            default:
                return type == statType;
        }
    }

    /** Counted: not cancelled nor refunding; with typeTotal 1 the freight is left out. */
    static boolean counted(JSONObject od, long begin, long end) {
        long t = od.optLong("orderTime");
        int st = od.optInt("status");
        return t >= begin && t <= end && st != 90 && st != 91;
    }

    static long money(JSONObject od, boolean noCour) {
        return od.optLong("total") - (noCour ? od.optLong("freight") : 0);
    }

    /**
     * types = "60b1,2a67b3": per type its shop ids. The reply holds one array per type, in that
     * order, of [sid, count, money] rows for the shops with orders in the range.
     */
    private static JSONObject statMall(Req rq) {
        long begin = rq.l("timeBegin");
        long end = rq.l("timeEnd") > 0 ? rq.l("timeEnd") : System.currentTimeMillis();
        boolean noCour = rq.i("typeTotal") == 1;
        JSONArray data = new JSONArray();
        String types = rq.s("types");
        for (String part : types == null ? new String[0] : types.split("a")) {
            String[] tb = part.split("b");
            JSONArray rows = new JSONArray();
            for (String sid : tb.length > 1 ? tb[1].split(",") : new String[0]) {
                int n = 0;
                long sum = 0;
                for (JSONObject od : rq.st.where("orders", "sid", Long.parseLong(sid))) {
                    if (ofType(Integer.parseInt(tb[0]), od.optInt("type")) && counted(od, begin, end)) {
                        n++;
                        sum += money(od, noCour);
                    }
                }
                if (n > 0) {
                    rows.put(new JSONArray().put(Long.parseLong(sid)).put(n).put(sum));
                }
            }
            data.put(rows);
        }
        return ok(data);
    }
}
