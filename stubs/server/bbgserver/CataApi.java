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

import org.json.JSONObject;

/**
 * Part of the stand-in for the mall app's backend: the mall's shop categories ("cats", ascending
 * sn) and the upload of their icons.
 */
final class CataApi {

    static List<JSONObject> cats(Store st, long mid) {
        return Store.bySn(st.where("cats", "fk", mid), false);
    }

    static void register(BbgServer s) {
        s.on("mall/get_shop_c", rq -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject c : cats(rq.st, rq.l("mid"))) {
                l.add(pick(c, "id", "sn", "name", "status", "icon", "type", "cont"));
            }
            return ok(arr(l));
        });
        s.on("upload_img_mall_classify", rq -> {
            if (rq.file == null) {
                return reply(0, "没有图片", null);
            }
            String ext = rq.fileName.contains(".") ? rq.fileName.substring(rq.fileName.lastIndexOf('.')) : "";
            String name = "c" + (rq.st.files.size() + 1) + ext;
            rq.st.files.put(name, rq.file);
            return reply(40, "上传成功", name);
        });
        s.on("add_shop_c", rq -> {
            long mid = rq.l("fk");
            if (rq.st.get("malls", mid) == null) {
                return reply(0, "商城不存在", null);
            }
            JSONObject c = rq.st.add("cats", o("fk", mid, "sn", Store.maxSn(cats(rq.st, mid)) + 1, "name", rq.s("name"),
                    "status", 0, "icon", rq.s("icon"), "type", rq.i("type"), "cont", rq.s("cont")));
            return reply(965, "添加成功", pick(c, "id", "sn"));
        });
        s.on("mall/set_shop_c", rq -> {
            JSONObject c = rq.st.get("cats", rq.l("id"));
            if (c == null) {
                return fail("分类不存在");
            }
            put(c, "name", rq.s("name"));
            put(c, "icon", rq.s("icon"));
            put(c, "cont", rq.s("cont"));
            return ok(null);
        });
        s.on("mall/set_shop_c_status", rq -> {
            JSONObject c = rq.st.get("cats", rq.l("id"));
            if (c == null) {
                return fail("分类不存在");
            }
            put(c, "status", rq.i("status"));
            return ok(null);
        });
        // 删除分类，其下店铺的关联一并移除
        s.on("mall/del_shop_c", rq -> {
            JSONObject c = rq.st.get("cats", rq.l("id"));
            if (c == null) {
                return fail("分类不存在");
            }
            rq.st.t("cats").remove(c);
            rq.st.t("mshops").removeAll(rq.st.where("mshops", "mcid", rq.l("id")));
            return ok(null);
        });
        s.on("mall/set_shop_c_sn", rq -> {
            Store.move(cats(rq.st, rq.l("fk")), rq.i("from"), rq.i("to"), false);
            return ok(null);
        });
    }
}
