/*
 * Holds one ordered goods line for display and serialization: name, amount, price, unit, a type
 * and optional component items. It is filled either from a JSON object, whose 'ogcs' array
 * supplies the components, or from a database cursor row plus a component array the caller has
 * already built. toString and getContForItem produce the same text. That text is the name followed
 * by either one price-and-amount part or, when components exist, one indented line per component.
 */
package com.seldevan.mall.bean;

import android.database.Cursor;

import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.mall.app.MyUtils;

import java.io.Serializable;

import net.duohuo.dhroid.net.JSONUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public final class OrderGoodsBean implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * One component of a goods line, with its own text, amount and price. type is 2 unless the
     * four-argument constructor sets it.
     */
    public static class ItemComp implements Serializable {
        private static final long serialVersionUID = 1L;
        private int type = 2;
        private String comp;
        private int amount;
        private int price;

        public ItemComp(String comp, int amount, int type, int price) {
            super();
            this.amount = amount;
            this.price = price;
            this.type = type;
            this.comp = comp;
        }

        public ItemComp(JSONObject jsonComp) {
            super();
            // type is not read from JSON, so it keeps its default of 2.
            amount = JSONUtil.getInt(jsonComp, "num");
            price = JSONUtil.getInt(jsonComp, "price", 0);
            comp = BbgJSONUtil.getString(jsonComp, "cont");
        }

        public int getAmount() {
            return amount;
        }

        public int getPrice() {
            return price;
        }

        public int getType() {
            return type;
        }

        public String getComp() {
            return comp;
        }

        public boolean isEmpty() {
            // Requires comp to be non-null. Only an exactly empty text counts as empty; text
            // holding only spaces does not.
            return comp.equals("");
        }
    }

    private Integer amount;
    /**
     * Neither constructor sets gid, so it stays 0.
     */
    private long gid;
    private String name;
    private Integer price;
    private String unit;
    /**
     * Set only by the cursor constructor; the JSON constructor leaves it 0.
     */
    private int type;
    private ItemComp[] compList;

    public OrderGoodsBean(JSONObject jsonGoods) {
        super();
        name = JSONUtil.getString(jsonGoods, "name");
        amount = JSONUtil.getInt(jsonGoods, "num");
        price = JSONUtil.getInt(jsonGoods, "price");
        unit = JSONUtil.getString(jsonGoods, "unit");
        JSONArray jaComp = JSONUtil.getJSONArray(jsonGoods, "ogcs");
        // With an empty 'ogcs' array compList stays null. toString relies on that null to choose
        // the single price-and-amount form.
        if (jaComp.length() > 0) {
            compList = new ItemComp[jaComp.length()];
            for (int i = 0; i < compList.length; i++) {
                JSONObject jsonComp = JSONUtil.getJSONObjectAt(jaComp, i);
                compList[i] = new ItemComp(jsonComp);
            }
        }
    }

    /**
     * Reads the columns by fixed index: 1 name, 2 amount, 3 type, 4 price, 5 unit. Column 0 is
     * skipped, so the query must return its columns in this order. compList is stored as given and
     * may be null.
     */
    public OrderGoodsBean(Cursor mCursor, ItemComp[] compList) {
        super();
        name = mCursor.getString(1);
        amount = mCursor.getInt(2);
        type = mCursor.getInt(3);
        price = mCursor.getInt(4);
        unit = mCursor.getString(5);
        this.compList = compList;
    }

    @Override
    public String toString() {
        // new StringBuilder(name) throws NullPointerException when name is null.
        StringBuilder rs = new StringBuilder(name);
        if (compList == null) {
            // price and amount are unboxed into int parameters here, so both must be non-null.
            appendPriceAndAmount(rs, price, amount);
        } else {
            // Example: 'Tea' with components 'Hot' and 'Iced' gives 'Tea' followed by two lines,
            // each a tab, the component text, its price, the unit and its amount. The goods' own
            // price and amount are not shown.
            for (int i = 0; i < compList.length; i++) {
                rs.append("\n");
                ItemComp comp = compList[i];
                rs.append("\t").append(comp.comp);
                appendPriceAndAmount(rs, comp.price, comp.amount);
            }
        }
        return rs.toString();
    }

    /**
     * Builds the same text as toString but returns the builder itself, so the caller can keep
     * appending.
     */
    public StringBuilder getContForItem(boolean showDetail) {
        StringBuilder rs = new StringBuilder(name);
        if (compList == null) {
            appendPriceAndAmount(rs, price, amount);
        } else {
            for (int i = 0; i < compList.length; i++) {
                rs.append("\n");
                ItemComp comp = compList[i];
                rs.append("\t").append(comp.comp);
                appendPriceAndAmount(rs, comp.price, comp.amount);
            }
        }
        return rs;
    }

    /**
     * Example: price p, unit 'kg' and amount 3 give the money label for p, then '/kg', then 'X3'.
     * Without a unit, a space takes the place of '/unit'. The unit always comes from the goods
     * line, even on component lines.
     */
    private void appendPriceAndAmount(StringBuilder sb, int price, int amount) {
        sb.append(MyUtils.getMoneyWithLabel(price));
        if (unit != null) {
            sb.append("/").append(unit);
        } else {
            sb.append(" ");
        }
        sb.append("X").append(amount);
    }

    public String getName() {
        return name;
    }

    public Integer getAmount() {
        return amount;
    }

    public Integer getPrice() {
        return price;
    }

    public String getUnit() {
        return unit;
    }

    public int getType() {
        return type;
    }

    public ItemComp[] getCompList() {
        return compList;
    }

    public long getGid() {
        return gid;
    }

    public int getOrderType() {
        // Returns the constant 1 for every instance, whatever the type field holds.
        return 1;
    }

}
