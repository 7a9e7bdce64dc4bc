/*
 * Stores a login reply and restores the signed-in state from it. loginSuc upserts the main row by
 * server id and host, then the user row by uid, main id and host. It records both local row ids in
 * the preferences and calls initMain, which reads them back and fills MainDOBase. It then hands
 * the rows to the subclass and notifies the login watchers. loginOut clears the stored password
 * and the recorded ids, while its caller resets MainDO.
 */
package com.seldevan.common.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import org.json.JSONObject;

/**
 * Local account store: the "main" and "user" rows of each login, and the current login (its row
 * ids in SharedPrefBase). The constructor only opens the database; initMain loads the login.
 */
public abstract class DBAccountBase extends DBBase {

    protected DBAccountBase(Context mContext) {
        super(mContext);
    }

    /**
     * After initMain loaded the rows; MainDOBase is already set.
     */
    public abstract void initMainSuc(Cursor curUser, long uidloc, Cursor curDpm, long didloc);

    /**
     * App columns of user, comma-terminated; curUser column 1 onwards.
     */
    public abstract String getInitUserParams();

    /**
     * App columns of main, comma-terminated; curDpm column 0 onwards.
     */
    public abstract String getInitDpmParams();

    protected abstract void fillUserOfLoginSuc(ContentValues cvUser, JSONObject jo);

    protected abstract void fillDpmOfLoginSuc(ContentValues values, JSONObject jo);

    protected abstract void addMainFinish(long didLoc, JSONObject jo);

    protected abstract void updateMainFinish(long pid, JSONObject jo);

    protected abstract void addUserFinish(long uid, JSONObject jo);

    protected abstract void updateUserFinish(long uid, JSONObject jo);

    /**
     * Stores a login reply's data, {id, name, ...main fields, user: {uid, name, tel, job, perm,
     * ...}}, with the account and password typed, makes it the current login and loads it.
     */
    public final void loginSuc(JSONObject data, String account, String passwd) {
        short hostId = BbgApplication.getConfig().getHostId();
        String sHost = Short.toString(hostId);
        // A reply without an id stores 0; MainDO's id is then 0 after initMain, which the login
        // screen treats as not signed in.
        long id = BbgJSONUtil.getLong(data, "id", 0);
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("host_id", hostId);
        cv.put("name", BbgJSONUtil.getString(data, "name"));
        // Runs after the base fields are put, so the subclass may overwrite any of them.
        fillDpmOfLoginSuc(cv, data);
        // getIdloc returns 0 when no local row has this server id on this host, which selects the
        // insert branch.
        long didloc = getIdloc("select idloc from main where id=? and host_id=?",
                Long.toString(id), sHost);
        if (didloc < 1) {
            // insert returns the new row id, or -1 on failure; -1 would be recorded, and initMain
            // then returns false since it needs both ids above 0.
            didloc = dbm.insert("main", null, cv);
            addMainFinish(didloc, data);
        } else {
            dbm.update("main", cv, "idloc=?", new String[]{Long.toString(didloc)});
            // The update callback receives the server id, while addMainFinish receives the local
            // row id.
            updateMainFinish(id, data);
        }

        JSONObject joUser = BbgJSONUtil.getJSONObject(data, "user");
        // A missing user object gives a null joUser; the getters then fill uid 0, job -1, perm 0
        // and null texts.
        long uid = BbgJSONUtil.getLong(joUser, "uid", 0);
        cv = new ContentValues();
        cv.put("fk", id);
        cv.put("host_id", hostId);
        cv.put("uid", uid);
        cv.put("name", BbgJSONUtil.getString(joUser, "name"));
        cv.put("tel", BbgJSONUtil.getString(joUser, "tel"));
        cv.put("account", account);
        cv.put("passwd", passwd);
        cv.put("job", BbgJSONUtil.getInt(joUser, "job", -1));
        cv.put("perm", BbgJSONUtil.getInt(joUser, "perm", 0));
        fillUserOfLoginSuc(cv, joUser);
        // Keyed by uid, the main's server id and host, so the same uid under another main gets its
        // own row.
        long uidloc = getIdloc("select idloc from user where uid=? and fk=? and host_id=?",
                Long.toString(uid), Long.toString(id), sHost);
        if (uidloc < 1) {
            uidloc = dbm.insert("user", null, cv);
            addUserFinish(uid, joUser);
        } else {
            dbm.update("user", cv, "idloc=?", new String[]{Long.toString(uidloc)});
            updateUserFinish(uid, joUser);
        }
        // Must precede initMain, which reads these ids back from the preferences.
        BbgApplication.getSharedPref().setLogin(uidloc, didloc);
        initMain();
    }

    /**
     * Loads the current login into MainDOBase and tells the app and the login watchers.
     * False when there is none.
     */
    public final boolean initMain() {
        SharedPrefBase sp = BbgApplication.getSharedPref();
        long uidloc = sp.getUidloc();
        long didloc = sp.getDidloc();
        // With no recorded login it returns before any query, leaving MainDO untouched.
        if (uidloc < 1 || didloc < 1) {
            return false;
        }
        // One base column before the app's user columns, the app's main columns first.
        Cursor curUser = dbm.rawQuery("select idloc," + getInitUserParams()
                + "uid,job,perm from user where idloc=?", new String[]{Long.toString(uidloc)});
        Cursor curDpm = dbm.rawQuery("select " + getInitDpmParams()
                + "id,name from main where idloc=?", new String[]{Long.toString(didloc)});
        // Both rows must exist; if either is gone, MainDO keeps its previous values and false is
        // returned.
        boolean found = curUser.moveToFirst() && curDpm.moveToFirst();
        if (found) {
            MainDOBase main = BbgApplication.getConfig().getMainDO();
            // Base columns are found by name, so any number of app columns may come before them.
            main.initBase(curDpm.getLong(curDpm.getColumnIndex("id")),
                    curDpm.getString(curDpm.getColumnIndex("name")),
                    curUser.getLong(curUser.getColumnIndex("uid")),
                    curUser.getInt(curUser.getColumnIndex("job")),
                    curUser.getInt(curUser.getColumnIndex("perm")));
            main.init(curUser, curDpm);
            initMainSuc(curUser, uidloc, curDpm, didloc);
            // Watchers run last, once MainDO and the subclass are both filled; this happens on
            // every initMain, including the one at app start.
            main.notifyLogin();
        }
        // Closed on both paths, after the subclass callbacks, so those cannot keep using the
        // cursors.
        curUser.close();
        curDpm.close();
        return found;
    }

    /**
     * Ends the current login: forgets it and the stored password.
     */
    final void loginOut() {
        SharedPrefBase sp = BbgApplication.getSharedPref();
        ContentValues cv = new ContentValues();
        // The row and its account stay; only the password becomes NULL.
        cv.putNull("passwd");
        dbm.update("user", cv, "idloc=?", new String[]{Long.toString(sp.getUidloc())});
        // Cleared after the update, because the update still needs the current uidloc.
        sp.clearLogin();
    }

    private long getIdloc(String sql, String... args) {
        Cursor cur = dbm.rawQuery(sql, args);
        // 0 means no row; callers check for ids below 1.
        long idloc = cur.moveToFirst() ? cur.getLong(0) : 0;
        cur.close();
        return idloc;
    }
}
