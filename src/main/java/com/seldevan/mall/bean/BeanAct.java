/*
 * Holds one promotion: an id, a type code that may carry a first-order bit, two amounts and a
 * validity window. It is built either empty, covering today, or from a JSON object whose amounts
 * sit in a nested 'tip' object. getContent turns the type and amounts into localized text from
 * string resources. isLegal only checks that the window end lies after its start.
 */
package com.seldevan.mall.bean;

import android.content.res.Resources;

import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.mall.app.AppContext;
import com.seldevan.mall.app.MyUtils;
import com.seldevan.mall.constants.ActType;
import com.bianbiangou.mall.R;

import org.json.JSONObject;

public class BeanAct implements ActType {
    private Long id;
    /**
     * A base type such as ACT_TYPE_DISCOUNT, optionally combined with BIT_FIRST_ORDER.
     */
    private int type;
    /**
     * In getContent, point follows the 'full' text and num follows the discount or subtract text;
     * both are passed through MyUtils.getRealValue.
     */
    private int point;
    private int num;
    private long timeBegin;
    private long timeEnd;

    public BeanAct() {
        super();
        // Only point is set explicitly. type and num keep Java's default of 0, and id stays null.
        point = 0;
        timeBegin = MyUtils.getTodayBegin();
        // Subtracting 1 makes timeEnd the last millisecond of today, so a new activity passes
        // isLegal().
        timeEnd = timeBegin + AppContext.DAY_LENGTH - 1;
    }

    public BeanAct(JSONObject jo) {
        super();
        this.id = BbgJSONUtil.getLong(jo, "id");
        // point and num come from the nested 'tip' object, while id, type and the two times come
        // from the top-level object.
        JSONObject joTip = BbgJSONUtil.getJSONObject(jo, "tip");
        point = BbgJSONUtil.getInt(joTip, "point", 0);
        type = BbgJSONUtil.getInt(jo, "type", 0);
        num = BbgJSONUtil.getInt(joTip, "num", 0);
        timeBegin = BbgJSONUtil.getLong(jo, "timeBegin");
        timeEnd = BbgJSONUtil.getLong(jo, "timeEnd");
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getPoint() {
        return point;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getNum() {
        return num;
    }

    /**
     * Sets both amounts together; set(BeanAct) reuses it.
     */
    public void set(int num, int point) {
        this.num = num;
        this.point = point;
    }

    /** Takes every field of the other promotion. */
    public void set(BeanAct o) {
        id = o.id;
        type = o.type;
        set(o.num, o.point);
        // Copies the window as given, without checking it with isLegal.
        setTime(o.timeBegin, o.timeEnd);
    }

    public void setTime(long timeBegin, long timeEnd) {
        this.timeBegin = timeBegin;
        this.timeEnd = timeEnd;
    }

    public long getTimeBegin() {
        return timeBegin;
    }

    public long getTimeEnd() {
        return timeEnd;
    }

    public String getContent(Resources resources) {
        return getContent(resources, type, point, num);
    }

    /**
     * Static, so callers can format raw values without a BeanAct. Example: type ACT_TYPE_SUB |
     * BIT_FIRST_ORDER loses the bit, becomes ACT_TYPE_SUB and yields the 'full' text, money sign,
     * point, subtract text, money sign and num.
     */
    public static String getContent(Resources resources, int type, Integer point, Integer num) {
        StringBuilder result;
        int baseType;
        // bit 0x100 marks a "new" activity; strip it to get the base type
        if (MyUtils.and(type, BIT_FIRST_ORDER)) {
            // AND with the complement clears only that bit and keeps every other bit of type.
            baseType = type & ~BIT_FIRST_ORDER;
        } else {
            baseType = type;
        }

        result = new StringBuilder();
        switch (baseType) {
            case ACT_TYPE_DISCOUNT:
                result.append(resources.getString(R.string.full))
                        .append(resources.getString(R.string.money)).append(MyUtils.getRealValue(point))
                        .append(resources.getString(R.string.make))
                        .append(MyUtils.getRealValue(num)).append(resources.getString(R.string.discount));
                break;
            case ACT_TYPE_SUB:
                result.append(resources.getString(R.string.full))
                        .append(resources.getString(R.string.money)).append(MyUtils.getRealValue(point))
                        .append(resources.getString(R.string.substrict))
                        .append(resources.getString(R.string.money)).append(MyUtils.getRealValue(num));
                break;
            case ACT_TYPE_SUB_PER:
                result.append(resources.getString(R.string.full_per))
                        .append(resources.getString(R.string.money)).append(MyUtils.getRealValue(point))
                        .append(resources.getString(R.string.substrict))
                        .append(resources.getString(R.string.money)).append(MyUtils.getRealValue(num));
                break;
            default:
                // Any base type other than the three handled gives an empty string instead of
                // partial text.
                return "";
        }
        return result.toString();
    }

    public boolean isNew() {
        return MyUtils.and(type, BIT_FIRST_ORDER);
    }

    public boolean isLegal() {
        // A zero-length window, for example begin 1000 and end 1000, returns false. The current
        // time is not compared here.
        return timeEnd > timeBegin;
    }
}
