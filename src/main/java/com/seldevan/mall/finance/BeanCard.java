/*
 * Holds one receiving account (card number, type, status, holder name, ID number and company) and
 * builds its display text. The three constructors chain from the fullest to the shortest, so every
 * path sets id, no, type and company, while name, idNo and status stay at their defaults unless a
 * longer constructor is used. getCardItem joins the number and a type-dependent second line for
 * display.
 */
package com.seldevan.mall.finance;

import android.content.res.Resources;

import com.bianbiangou.mall.R;

/**
 * <p>
 * 银行卡、微信支付、支付宝 信息
 */
class BeanCard {

    private long id;
    private String no; //卡号
    private int status;//状态：0-新增；1-新增已处理；2-默认；3-无效
    private int type;  //支付方式：0银行卡；1支付宝；2微信；3公共账号
    private String name; //户名
    private String idNo; //证件号
    //app fields
    private String company; //所属公司|账号

    /**
     * The parameter order differs from the field order: name and idNo come before company, and
     * status comes last.
     */
    BeanCard(long id, String no, int type, String name, String idNo,
             String company, int status) {
        this(id, no, type, company, status);
        this.name = name;
        this.idNo = idNo;
    }

    BeanCard(long id, String no, int type, String company, int status) {
        // With the four-argument constructor, status stays 0, which is CARD_STATUS_NEW.
        this(id, no, type, company);
        this.status = status;
    }

    BeanCard(long id, String no, int type, String company) {
        this.id = id;
        this.no = no;
        this.type = type;
        this.company = company;
    }

    long getId() {
        return id;
    }

    void setId(long id) {
        this.id = id;
    }

    String getNo() {
        return no;
    }

    void setNo(String no) {
        this.no = no;
    }

    int getType() {
        return type;
    }

    void setType(int type) {
        this.type = type;
    }

    String getName() {
        return name;
    }

    void setName(String name) {
        this.name = name;
    }

    String getIdNo() {
        return idNo;
    }

    void setIdNo(String idNo) {
        this.idNo = idNo;
    }

    String getCompany() {
        return company;
    }

    void setCompany(String company) {
        this.company = company;
    }

    int getStatus() {
        return status;
    }

    void setStatus(int status) {
        this.status = status;
    }

    /**
     * 获取账号展示文本：账号 + 换行 + 所属公司或支付方式
     *
     * @return String
     */
    String getCardItem(Resources mResources) {
        // no must not be null, since StringBuilder(String) throws on null; the second line is
        // always started, even when nothing follows it.
        StringBuilder sb = new StringBuilder(no);
        sb.append("\n");
        // Only bank cards append the company (a null company shows as the text null), and only
        // Alipay appends the pay_method_ali string. WeChat, the three CO types, CARD_TYPE_BBG and
        // any other code append nothing, so "123" of type 2 gives "123\n".
        switch (type) {
            case CardType.CARD_TYPE_BANK:
                sb.append(company);
                break;
            case CardType.CARD_TYPE_ALIPAY:
                sb.append(mResources.getString(R.string.pay_method_ali));
                break;
            case CardType.CARD_TYPE_WECHAT:
                break;
            case CardType.CARD_TYPE_BANK_CO:
                break;
            case CardType.CARD_TYPE_ALIPAY_CO:
                break;
            case CardType.CARD_TYPE_WECHAT_CO:
                break;
            default:
                break;
        }
        return sb.toString();
    }
}
