package bbgserver;

import static bbgserver.BbgServer.arr;
import static bbgserver.BbgServer.fail;
import static bbgserver.BbgServer.o;
import static bbgserver.BbgServer.ok;
import static bbgserver.BbgServer.pick;
import static bbgserver.BbgServer.put;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the stand-in for the mall app's backend: the shops ("shops", with their owner users),
 * their links into the mall's categories ("mshops": msid, coopStatus, msTag, sn descending), the
 * links' fee entries ("taxes") and the shops' teams (areas).
 */
final class ShopApi {

    static final String[] INFO = {"id", "name", "tel", "addr", "pic", "status", "type", "mode", "orderType", "score",
            "courMode"};

    /** The live links of a category, highest sn first. */
    static List<JSONObject> links(Store st, long mcid) {
        List<JSONObject> l = st.where("mshops", "mcid", mcid);
        l.removeIf(x -> x.optInt("coopStatus") == 16);
        return Store.bySn(l, true);
    }

    /** Links the shop into category mcid at the front (sn = max + 1), with one fee entry. */
    static JSONObject link(Store st, long mid, long mcid, long sid, Number taxBase, Number taxRadio) {
        JSONObject ms = st.add("mshops", o("mid", mid, "mcid", mcid, "sid", sid, "sn", Store.maxSn(links(st, mcid)) + 1,
                "coopStatus", 1, "msTag", 0, "time", System.currentTimeMillis()));
        st.add("taxes", o("msid", ms.optLong("id"), "taxBase", taxBase, "taxRadio", taxRadio, "taxMin", 0, "taxMax", 0));
        return ms;
    }

    static void register(BbgServer s) {
        s.on("mall/get_shop_list_m", rq -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject ms : links(rq.st, rq.l("mcid"))) {
                JSONObject r = pick(rq.st.get("shops", ms.optLong("sid")), INFO);
                put(r, "msid", ms.optLong("id"));
                for (String k : new String[] {"msTag", "coopStatus", "sn"}) {
                    put(r, k, ms.opt(k));
                }
                l.add(r);
            }
            return ok(arr(l));
        });
        s.on("shop/search_shop_by_account", rq -> {
            JSONObject u = rq.st.first("users", "account", rq.s("account"));
            JSONObject sh = u == null ? null : rq.st.first("shops", "uid", u.optLong("id"));
            return sh == null ? fail("没有找到该账号的店铺") : ok(pick(sh, INFO));
        });
        s.on("mall/add_shop", rq -> {
            JSONObject c = rq.st.get("cats", rq.l("mcid"));
            if (c == null || rq.st.get("shops", rq.l("fk")) == null) {
                return fail("分类或店铺不存在");
            }
            for (JSONObject ms : rq.st.where("mshops", "sid", rq.l("fk"))) {
                if (ms.optLong("mid") == rq.l("mid") && ms.optInt("coopStatus") != 16) {
                    return fail("该店铺已在商城中");
                }
            }
            JSONObject ms = link(rq.st, rq.l("mid"), rq.l("mcid"), rq.l("fk"), rq.num("taxBase"), rq.num("taxRadio"));
            return ok(pick(ms, "id", "sn"));
        });
        // 开店：建店主账号（初始密码 123456）与店铺，并挂到分类下；templ 为模板店铺的 msid
        s.on("org/addOrg", rq -> {
            JSONObject sp = rq.obj("shop");
            if (rq.st.get("cats", sp.optLong("mcid")) == null) {
                return fail("分类不存在");
            }
            if (rq.st.first("users", "account", rq.s("account")) != null) {
                return fail("账号已存在");
            }
            JSONObject u = rq.st.add("users", o("account", rq.s("account"), "passwd", "123456", "name", rq.s("name"),
                    "tel", rq.s("tel"), "income", 0));
            JSONObject sh = o("name", rq.s("orgName"), "tel", rq.s("tel"), "addr", sp.optString("addr"), "pic", "",
                    "status", 1, "type", sp.optInt("type"), "mode", sp.optInt("mode"),
                    "orderType", sp.optInt("orderType"), "score", 0, "courMode", 8, "uid", u.optLong("id"),
                    "lng", sp.opt("lng"), "lat", sp.opt("lat"), "scoreNum", 0, "scoreAll", 0);
            JSONObject tm = rq.has("templ") ? rq.st.get("mshops", rq.l("templ")) : null;
            if (tm != null) {
                JSONObject t = rq.st.get("shops", tm.optLong("sid"));
                for (String k : new String[] {"mode", "orderType", "courMode"}) {
                    put(sh, k, t.opt(k));
                }
            }
            rq.st.add("shops", sh);
            JSONObject ms = link(rq.st, rq.l("fid"), sp.optLong("mcid"), sh.optLong("id"), null, null);
            return ok(o("id", sh.optLong("id"), "msid", ms.optLong("id"), "tag", 0, "sn", ms.optLong("sn")));
        });
        s.on("mall/set_shop_status", rq -> {
            JSONObject ms = rq.st.get("mshops", rq.l("msid"));
            if (ms == null) {
                return fail("店铺不存在");
            }
            if (rq.i("status") == 16) {
                rq.st.t("mshops").remove(ms);
            } else {
                put(ms, "coopStatus", rq.i("status"));
            }
            return ok(null);
        });
        s.on("mall/set_shop_tag", rq -> {
            JSONObject ms = rq.st.get("mshops", rq.l("id"));
            if (ms == null) {
                return fail("店铺不存在");
            }
            put(ms, "msTag", rq.i("tag"));
            return ok(null);
        });
        s.on("mall/set_shop_sn", rq -> {
            Store.move(links(rq.st, rq.l("fk")), rq.i("from"), rq.i("to"), true);
            return ok(null);
        });
        s.on("shop/get_stall_info", rq -> {
            JSONObject ms = rq.st.get("mshops", rq.l("id"));
            if (ms == null) {
                return fail("店铺不存在");
            }
            JSONObject sh = rq.st.get("shops", ms.optLong("sid"));
            JSONObject u = rq.st.get("users", sh.optLong("uid"));
            List<JSONObject> taxes = new ArrayList<>();
            for (JSONObject t : rq.st.where("taxes", "msid", ms.optLong("id"))) {
                taxes.add(pick(t, "id", "taxBase", "taxRadio", "taxMin", "taxMax"));
            }
            List<JSONObject> teams = new ArrayList<>();
            for (JSONObject t : rq.st.where("teams", "sid", sh.optLong("id"))) {
                teams.add(pick(t, "id", "name"));
            }
            return ok(o("uid", sh.optLong("uid"), "account", u == null ? null : u.optString("account"),
                    "cap", u == null ? null : u.optString("name"), "time", ms.optLong("time"),
                    "scoreNum", sh.optInt("scoreNum"), "scoreAll", sh.optInt("scoreAll"),
                    "listTax", arr(taxes), "teams", arr(teams)));
        });
        s.on("mall/set_shop_info", rq -> {
            JSONObject ms = rq.st.get("mshops", rq.l("msid"));
            if (ms == null || rq.st.get("cats", rq.l("mcid")) == null) {
                return fail("店铺或分类不存在");
            }
            put(ms, "mcid", rq.l("mcid"));
            put(ms, "msTag", rq.i("tag"));
            JSONArray lt = rq.a("listTax");
            for (int i = 0; i < lt.length(); i++) {
                JSONObject x = lt.optJSONObject(i);
                JSONObject t = x.has("id") ? rq.st.get("taxes", x.optLong("id")) : null;
                if (t == null) {
                    t = rq.st.add("taxes", o("msid", ms.optLong("id"), "taxMin", 0, "taxMax", 0));
                }
                // as the app shows it: no base keeps the old one, no ratio is 0
                if (!x.isNull("taxBase")) {
                    put(t, "taxBase", x.opt("taxBase"));
                }
                put(t, "taxRadio", x.isNull("taxRadio") ? 0 : x.opt("taxRadio"));
            }
            return ok(null);
        });
        s.on("shop/getBaseInfo", rq -> {
            JSONObject sh = rq.st.get("shops", rq.l("sid"));
            return sh == null ? fail("店铺不存在") : ok(pick(sh, "name", "tel", "addr", "courMode"));
        });
        s.on("mer/getTeam", rq -> {
            JSONObject t = rq.st.get("teams", rq.l("id"));
            return t == null ? fail("商圈不存在") : ok(pick(t, "name"));
        });
    }
}
