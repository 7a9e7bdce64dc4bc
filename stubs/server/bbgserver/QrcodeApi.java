package bbgserver;

import static bbgserver.BbgServer.arr;
import static bbgserver.BbgServer.fail;
import static bbgserver.BbgServer.o;
import static bbgserver.BbgServer.ok;
import static bbgserver.BbgServer.pick;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the stand-in for the mall app's backend: the mall's QR code ("qrcodes", by type and
 * wxid) and the shops' pay codes ("paycodes", ascending sn).
 */
final class QrcodeApi {

    static void register(BbgServer s) {
        s.on("qrcode/getQrcode", rq -> {
            for (JSONObject q : rq.st.where("qrcodes", "fk", rq.l("fk"))) {
                if (q.optString("type").equals(rq.s("type"))) {
                    return ok(pick(q, "id", "code", "fileWx"));
                }
            }
            return fail("没有二维码");
        });
        s.on("qrcode/getQrcodesPay", rq -> ok(arr(Store.bySn(rq.st.where("paycodes", "sid", rq.l("sid")), false))));
        s.on("qrcode/addPayCode", rq -> {
            List<JSONObject> have = rq.st.where("paycodes", "sid", rq.l("fk"));
            long sn = Store.maxSn(have);
            JSONArray ids = new JSONArray();
            for (int i = 0; i < rq.i("num"); i++) {
                ids.put(rq.st.add("paycodes", o("qrid", rq.l("qrid"), "sid", rq.l("fk"), "sn", ++sn, "status", 0,
                        "clientId", 0, "clientIdBak", 0, "editor", rq.l("uid"), "time", System.currentTimeMillis()))
                        .optLong("id"));
            }
            return ok(ids);
        });
    }
}
