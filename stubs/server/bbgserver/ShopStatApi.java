package bbgserver;

import static bbgserver.BbgServer.arr;
import static bbgserver.BbgServer.o;
import static bbgserver.BbgServer.ok;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Part of the stand-in for the mall app's backend: one shop's order statistics, split into paid
 * online, offline (payMethod 1), card (64) and cancelled (91), and the orders behind each figure.
 */
final class ShopStatApi {

    static final String[] KIND = {"paid", "offline", "card", "cancel"};

    static int kind(JSONObject od) {
        int pm = od.optInt("payMethod", 4);
        return od.optInt("status") == 91 ? 3 : pm == 1 ? 1 : pm == 64 ? 2 : 0;
    }

    static void register(BbgServer s) {
        s.on("order/stat", rq -> {
            long end = rq.l("timeEnd") > 0 ? rq.l("timeEnd") : System.currentTimeMillis();
            boolean noCour = rq.i("typeTotal") == 1;
            long[][] sum = new long[4][4];
            for (long[] x : sum) {
                x[2] = Long.MAX_VALUE;
            }
            for (JSONObject od : rq.st.where("orders", "sid", rq.l("fk"))) {
                long t = od.optLong("orderTime");
                if (t >= rq.l("timeBegin") && t <= end) {
                    long[] x = sum[kind(od)];
                    x[0]++;
                    x[1] += OrderApi.money(od, noCour);
                    x[2] = Math.min(x[2], od.optLong("id"));
                    x[3] = Math.max(x[3], od.optLong("id"));
                }
            }
            JSONObject data = new JSONObject();
            for (int k = 0; k < 4; k++) {
                long[] x = sum[k];
                BbgServer.put(data, KIND[k], o("num", x[0], "total", x[1], "idMin", x[0] > 0 ? x[2] : 0, "idMax", x[3]));
            }
            return ok(data);
        });
        s.on("order/get_order_list_stat", rq -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject od : rq.st.where("orders", "sid", rq.l("fk"))) {
                long id = od.optLong("id");
                if (kind(od) == rq.i("type") && id >= rq.l("idBegin") && id <= rq.l("idEnd")) {
                    l.add(OrderApi.item(od));
                }
            }
            return ok(arr(l));
        });
    }
}
