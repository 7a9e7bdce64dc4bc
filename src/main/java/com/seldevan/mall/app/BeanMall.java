/*
 * Process-wide singleton that holds the logged-in merchant's state, filled in stages. init reads
 * the stored account rows from database cursors. initInfo then loads the shop map through DBShop,
 * and setInfo overwrites the profile with server JSON. The category, org-buy and coupon lists stay
 * null until a caller sets them, and the isXxxInited methods test for that. clear resets the
 * session fields on logout, and getQridPay caches the payment QR code id once it has been fetched.
 */
package com.seldevan.mall.app;

import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.CallbackBbg;
import com.seldevan.common.util.MainDOBase;
import com.seldevan.common.util.NetBbg;
import com.seldevan.mall.bean.BeanCour;
import com.seldevan.mall.constants.PayMethod;
import com.seldevan.mall.coupons.BeanCoupons;
import com.seldevan.mall.hr.BeanWorker;
import com.seldevan.mall.orgBuy.BeanOrgBuy;
import com.seldevan.mall.shop.BeanShopCata;
import com.seldevan.mall.shop.DBShop;
import com.seldevan.mall.shop.ShopBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class BeanMall extends MainDOBase {

    private static BeanMall ins;

    private long fid;
    private long wxid;
    private int tag;
    /**
     * -1 marks a status that has not been loaded yet. clear restores it to -1, while setInfo
     * stores 0 when the key is missing.
     */
    private int status = -1;
    private String tel, mcids;

    //收款
    private long qridPay;

    //店铺详情信息
    private String dadaShopNo;
    private String dadaSourceId;
    private int tagPost;
    private String addr;
    private Double lat, lng;


    private int payMethod;
    private String alertRest;

    private BeanCour cour;

    //配送费设置
    private Integer feeBase;
    private Float feeRadio;
    private float taxBBG;

    /**
     * null means the categories have not been loaded yet. addClassify and removeClassify need the
     * list to be set first.
     */
    private List<BeanShopCata> listShopCata = null;

    private Map<Long, ShopBean> mapShop;
    private List<BeanWorker> listWorker;
    private List<BeanOrgBuy> listOrgBuy;

    private List<BeanCoupons> listCoupons;

    @Override
    public void init(Cursor curUser, Cursor curDpm) {
        // The curDpm columns 0 to 3 follow the order fid, wxid, tag, status from
        // DBAccount.getInitDpmParams. Column 1 of curUser is read as the cids value.
        mcids = curUser.getString(1);
        fid = curDpm.getLong(0);
        wxid = curDpm.getLong(1);
        tag = curDpm.getInt(2);
        status = curDpm.getInt(3);
    }

    /**
     * Called from DBAccount.initMainSuc. getShop and addShop use mapShop, so this must run before
     * either of them.
     */
    void initInfo(DBShop db) {
        mapShop = db.getMapShop(this.getId());
    }

    /**
     * Several server keys differ from the field names: taxBase goes into feeBase, taxRadio into
     * feeRadio and bbgTax into taxBBG. Missing tag, status, payMethod and tagPost become 0.
     * feeBase, feeRadio, lat and lng are read without a default.
     */
    public void setInfo(JSONObject jo) {
        setName(BbgJSONUtil.getString(jo, "name"));
        tel = BbgJSONUtil.getString(jo, "tel");
        tag = BbgJSONUtil.getInt(jo, "tag", 0);
        status = BbgJSONUtil.getInt(jo, "status", 0);
        alertRest = BbgJSONUtil.getString(jo, "alertRest");
        payMethod = BbgJSONUtil.getInt(jo, "payMethod", 0);

        dadaSourceId = BbgJSONUtil.getString(jo, "dadaSourceId");
        dadaShopNo = BbgJSONUtil.getString(jo, "dadaShopNo");

        feeBase = BbgJSONUtil.getInt(jo, "taxBase");
        feeRadio = BbgJSONUtil.getFloat(jo, "taxRadio");
        taxBBG = BbgJSONUtil.getFloat(jo, "bbgTax", 0f);
        tagPost = BbgJSONUtil.getInt(jo, "tagPost", 0);
        addr = BbgJSONUtil.getString(jo, "addr");
        lat = BbgJSONUtil.getDouble(jo, "lat");
        lng = BbgJSONUtil.getDouble(jo, "lng");
    }

    public boolean hasTag(int tagNew) {
        return MyUtils.and(tag, tagNew);
    }

    /**
     * Job values 0 and 1 both count; getJob comes from MainDOBase.
     */
    public boolean isCap() {
        return getJob() == 1 || getJob() == 0;
    }

    public long getFid() {
        return fid;
    }

    public final long getWxid() {
        return wxid;
    }

    public String getMcids() {
        return mcids;
    }

    public Integer getFeeBase() {
        return feeBase;
    }

    public void setFeeBase(Integer feeBase) {
        this.feeBase = feeBase;
    }

    /**
     * feeRadio is kept as a fraction and shown as a percentage. For example, 0.05 becomes 5.0
     * before MyUtils.round1 formats it. An unset ratio shows as an empty string.
     */
    public String getFeeRadioForShow() {
        return feeRadio != null ? MyUtils.round1(feeRadio * 100) : "";
    }

    public void setFeeRadio(Float feeRadio) {
        this.feeRadio = feeRadio;
    }

    public float getTaxBBG() {
        return taxBBG;
    }

    public void setTaxBBG(float taxBBG) {
        this.taxBBG = taxBBG;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public final Double getLat() {
        return lat;
    }

    public final String getAddr() {
        return addr;
    }

    public final Double getLng() {
        return lng;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public void setPayMethod(int payMethod) {
        this.payMethod = payMethod;
    }

    public String getAlertRest() {
        return alertRest;
    }

    public void setAlertRest(String alertRest) {
        this.alertRest = alertRest;
    }

    public int getPayMethod() {
        return payMethod;
    }

    public String getDadaSourceId() {
        return dadaSourceId;
    }

    public String getDadaShopNo() {
        return dadaShopNo;
    }

    public int getTagPost() {
        return tagPost;
    }

    public void setTagPost(int tagPost) {
        this.tagPost = tagPost;
    }

    public BeanCour getCour() {
        return cour;
    }

    public void setCour(BeanCour cour) {
        this.cour = cour;
    }

    /**
     * A positive qridPay is a cached id and is returned at once. Otherwise the id is fetched from
     * qrcode/getQrcode with the wxid, and data.id (0 if absent) is cached and passed on. If the
     * request fails, the callback is never called. new Handler() binds to the calling thread's
     * Looper, so this must run on a thread that has one, such as the main thread.
     */
    public final void getQridPay(final CallbackBbg callback) {
        if (qridPay > 0) {
            callback.suc(qridPay);
        } else {
            NetBbg.getBbgUi(new StringBuilder("qrcode/getQrcode").append("?type=a&fk=").append(getWxid()), false, new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    if (NetBbg.isSuc(msg)) {
                        JSONObject jo = (JSONObject) msg.obj;
                        jo = BbgJSONUtil.getJSONObject(jo, "data");
                        qridPay = BbgJSONUtil.getLong(jo, "id", 0);
                        callback.suc(qridPay);
                    }
                }
            });
        }
    }

    public final void setQridPay(long qridPay) {
        this.qridPay = qridPay;
    }

    public List<BeanWorker> getListWorker() {
        // Created on first access, so unlike the other lists this one is never null.
        if (listWorker == null) {
            listWorker = new ArrayList<>();
        }
        return listWorker;
    }

    public List<BeanShopCata> getListShopCata() {
        return listShopCata;
    }

    public void setListShopCata(List<BeanShopCata> listShopCata) {
        this.listShopCata = listShopCata;
    }

    /**
     * Needs listShopCata to be set first, which isShopCataInited reports.
     */
    public void addClassify(BeanShopCata shopClassifyBean) {
        listShopCata.add(shopClassifyBean);
    }

    public void removeClassify(int index) {
        listShopCata.remove(index);
    }

    public boolean isShopCataInited() {
        return listShopCata != null;
    }


    public List<BeanOrgBuy> getListOrgBuy() {
        return listOrgBuy;
    }

    public void setListOrgBuy(List<BeanOrgBuy> listOrgBuy) {
        this.listOrgBuy = listOrgBuy;
    }

    /**
     * payMethod is tested against the PAYMETHOD_ORG_BUY value through MyUtils.and, the same check
     * hasTag uses for tag.
     */
    public boolean hasFunctionOrgBuy() {
        return MyUtils.and(payMethod, PayMethod.PAYMETHOD_ORG_BUY);
    }

    public boolean isOrgBuyInited() {
        return listOrgBuy != null;
    }

    public ShopBean getShop(Long id) {
        return mapShop.get(id);
    }

    public void addShop(ShopBean bean) {
        mapShop.put(bean.getId(), bean);
    }

    public List<BeanCoupons> getListCoupons() {
        return listCoupons;
    }

    public void setListCoupons(List<BeanCoupons> listCoupons) {
        this.listCoupons = listCoupons;
    }

    /**
     * tel changes only through setInfo, setTel and clear. So a freshly cleared object always
     * reports false here until profile data is set again.
     */
    public boolean isInited() {
        return tel != null;
    }

    @Override
    protected void clear() {
        // Setting qridPay back to 0 makes the next getQridPay fetch the code again. Setting status
        // to -1 returns it to the "not loaded" value it starts with.
        mcids = null;
        tel = null;
        status = -1;
        listShopCata = null;
        listWorker = null;
        cour = null;
        payMethod = 0;
        listOrgBuy = null;
        listCoupons = null;
        qridPay = 0;
    }

    public static BeanMall getIns() {
        // Created on first use; afterwards every caller shares this one instance.
        if (ins == null) {
            ins = new BeanMall();
        }
        return ins;
    }

}
