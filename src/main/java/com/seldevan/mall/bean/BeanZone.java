/*
 * Models one node of an address tree, with an aid, an optional id, a name, coordinates, a parent
 * link and a list of children. The JSON constructor builds a whole subtree recursively from nested
 * 'addrList' arrays and passes itself as each child's parent. The other constructors make single
 * nodes. getNameContainsFatherName walks the parent links to the root and joins the names from the
 * root downward. The opened flag is only stored and read, never changed by the class itself.
 */
package com.seldevan.mall.bean;

import java.util.ArrayList;
import java.util.List;

import net.duohuo.dhroid.net.JSONUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 地址列表
 */
public final class BeanZone {
    /**
     * Zero stands for unset coordinates. The constructor taking an id and a child list leaves lat
     * and lng at this value.
     */
    public static final double LATLNG_NO_DEF = 0d;
    private double lat = LATLNG_NO_DEF;
    private double lng = LATLNG_NO_DEF;

    private long aid;
    private String name;
    /**
     * 是否打开列表
     */
    private boolean isOpened = false;

    private Long id;
    /**
     * 该节点的父节点
     */
    private BeanZone fAddr;
    private List<BeanZone> listChild;

    private BeanZone(long aid, double lat, double lng) {
        super();
        this.aid = aid;
        this.lat = lat;
        this.lng = lng;
    }

    /**
     * Leaves name, parent and coordinates unset. It stores the given list itself, not a copy, so
     * the list may be null.
     */
    public BeanZone(Long id, long aid, List<BeanZone> listChild) {
        super();
        this.id = id;
        this.aid = aid;
        this.listChild = listChild;
    }

    /**
     * 将数组中获取到的地址信息封装为BeanZone对象
     *
     * @param fAddr 父节点的BeanZone对象, 如果该节点为一级节点，则传入空
     */
    public BeanZone(JSONObject jo, BeanZone fAddr) {
        super();
        JSONArray ja = JSONUtil.getJSONArray(jo, "addrList");
        this.id = JSONUtil.getLong(jo, "id", null);
        this.aid = JSONUtil.getLong(jo, "aid");
        lat = JSONUtil.getDouble(jo, "lat");
        lng = JSONUtil.getDouble(jo, "lng");
        this.fAddr = fAddr;
        name = JSONUtil.getString(jo, "addr");
        if (ja.length() > 0) {
            listChild = new ArrayList<>(ja.length());
            for (int i = 0; i < ja.length(); i++) {
                // Every field of this node is set before the loop, so each child receives a parent
                // whose name and parent link are already in place.
                listChild.add(new BeanZone(JSONUtil.getJSONObjectAt(ja, i), this));
            }
        } else {
            // On this path the child list is empty rather than null, so callers can iterate it
            // directly.
            listChild = new ArrayList<>();
        }
    }

    public BeanZone(long aid, BeanZone fAddr, String name, double lat, double lng) {
        this(aid, name, lat, lng);
        // Set after delegating, because the delegated constructors leave the parent null.
        this.fAddr = fAddr;
    }

    public BeanZone(long aid, String name, double lat, double lng) {
        this(aid, lat, lng);
        this.name = name;
        listChild = new ArrayList<>();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getAid() {
        return aid;
    }

    public void setAid(long aid) {
        this.aid = aid;
    }

    public String getName() {
        return name;
    }

    /**
     * Example: node 'B' whose parent 'A' has no parent returns 'AB'. The names are joined without
     * any separator.
     */
    public String getNameContainsFatherName() {
        if (fAddr == null) {
            return getName();
        }
        StringBuilder rs = new StringBuilder();
        getFatherName(rs);
        return rs.toString();
    }

    /**
     * Recurses up to the root first and appends on the way back, so the root's name comes first
     * and this node's name comes last.
     */
    private void getFatherName(StringBuilder sb) {
        if (fAddr == null) {
            sb.append(getName());
        } else {
            fAddr.getFatherName(sb);
            sb.append(name);
        }
    }

    /**
     * Updates the name and both coordinates together; id, aid and the parent stay unchanged.
     */
    public void setName(String name, double lat, double lng) {
        this.name = name;
        this.lng = lng;
        this.lat = lat;
    }

    public BeanZone getfAddr() {
        return fAddr;
    }

    public List<BeanZone> getListChild() {
        return listChild;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public boolean isOpened() {
        return isOpened;
    }

    public void setOpened(boolean isOpened) {
        this.isOpened = isOpened;
    }
}
