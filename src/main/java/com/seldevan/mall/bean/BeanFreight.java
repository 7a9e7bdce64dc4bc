/*
 * Holds freight settings read from a JSON object by the constructor: an id, a freight amount, a
 * free-freight value, a minimum and a delay time. Each field has a getter and a setter.
 */
package com.seldevan.mall.bean;

import net.duohuo.dhroid.net.JSONUtil;

import org.json.JSONObject;

public class BeanFreight {
    private Long id;
    /**
     * The fields are boxed Integer values, and the setters accept null. Any caller that unboxes
     * them to int must check for null first.
     */
    private Integer freight;
    private Integer freeFreight;
    private Integer minFreight;
    private Integer delayTime;

    public BeanFreight(JSONObject jo) {
        super();
        id = JSONUtil.getLong(jo, "id");
        freight = JSONUtil.getInt(jo, "freight");
        freeFreight = JSONUtil.getInt(jo, "freeFreight");
        minFreight = JSONUtil.getInt(jo, "minFreight");
        delayTime = JSONUtil.getInt(jo, "delayTime");
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getFreight() {
        return freight;
    }

    public void setFreight(Integer freight) {
        this.freight = freight;
    }

    public Integer getFreeFreight() {
        return freeFreight;
    }

    public void setFreeFreight(Integer freeFreight) {
        this.freeFreight = freeFreight;
    }

    public Integer getMinFreight() {
        return minFreight;
    }

    public void setMinFreight(Integer minFreight) {
        this.minFreight = minFreight;
    }

    public Integer getDelayTime() {
        return delayTime;
    }

    public void setDelayTime(Integer delayTime) {
        this.delayTime = delayTime;
    }
}
