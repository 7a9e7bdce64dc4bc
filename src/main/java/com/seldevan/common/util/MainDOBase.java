/*
 * In-memory signed-in state. DBAccountBase fills the base fields through initBase, lets the
 * subclass read its own columns in init, then calls the registered LoginWatchers. loginOut
 * restores the logged-out values and has the subclass clear its fields.
 */
package com.seldevan.common.util;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in main object: id and name from the main row, uid, job and perm from the user row.
 * Not logged in: id 0, job -1.
 */
public abstract class MainDOBase {

    public interface LoginWatcher {
        void login();
    }

    private long id;
    private String name;
    private long uid;
    private int job = -1;
    private int perm;
    /**
     * Watchers are never removed and duplicates are kept, so one added twice is called twice per
     * login.
     */
    private final List<LoginWatcher> _watchers = new ArrayList<>();

    /**
     * Both cursors stand on the signed-in rows; the app's columns come first (see DBAccountBase).
     */
    public abstract void init(Cursor curUser, Cursor curDpm);

    /**
     * On logout: the subclass resets its own fields.
     */
    protected abstract void clear();

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getUid() {
        return uid;
    }

    public int getJob() {
        return job;
    }

    public boolean hasPerm(int perm) {
        // True when any bit of the mask is set: perm 5 (binary 101) gives true for mask 4 and
        // false for mask 2.
        return MyUtils.and(this.perm, perm);
    }

    public void addLoginWatcher(LoginWatcher w) {
        _watchers.add(w);
    }

    final void initBase(long id, String name, long uid, int job, int perm) {
        this.id = id;
        this.name = name;
        this.uid = uid;
        this.job = job;
        this.perm = perm;
    }

    final void notifyLogin() {
        for (LoginWatcher w : _watchers) {
            w.login();
        }
    }

    final void loginOut() {
        initBase(0, null, 0, -1, 0);
        clear();
    }
}
