/*
 * Checks runtime permissions and reports each answer to a callback registered per permission. A
 * caller registers a watcher with addWatcherPermission and then calls hasPerm. When the permission
 * is missing, the system dialog opens, and the activity passes the answer to
 * onRequestPermissionsResult. That method looks up the watcher and either calls granted or toasts
 * its refused text. Watchers sit in a static map shared by all activities, so they outlive the
 * screen that registered them.
 */
package com.seldevan.common.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

/**
 * Runtime permissions. hasPerm asks for a missing permission; the activity hands the answer to
 * onRequestPermissionsResult, which tells the permission's watcher.
 */
public final class PermissionsBbg {

    public interface WatcherPermission {
        /**
         * Text shown when the permission is refused, a string resource.
         */
        int refused();

        void granted();
    }

    /**
     * Every request from hasPerm carries this code, so results of requests made elsewhere with
     * another code are ignored.
     */
    private static final int REQUEST_CODE = 96;
    /**
     * One watcher per permission; a new one replaces the old.
     */
    private static final Map<String, WatcherPermission> _watchers = new HashMap<>();

    public static void addWatcherPermission(String permission, WatcherPermission w) {
        _watchers.put(permission, w);
    }

    /**
     * True when granted; otherwise asks for it and gives false.
     */
    public static boolean hasPerm(Activity a, String permission) {
        if (ContextCompat.checkSelfPermission(a, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(a, new String[]{permission}, REQUEST_CODE);
        return false;
    }

    /**
     * To be called from Activity.onRequestPermissionsResult with its arguments.
     */
    public static void onRequestPermissionsResult(Activity a, int requestCode,
            String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        // Both lengths bound the loop, so the empty arrays the system passes for a cancelled
        // request simply end it.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            WatcherPermission w = _watchers.get(permissions[i]);
            if (w == null) {
                continue;
            }
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                w.granted();
            } else {
                // refused() is a string resource id, so the int overload of makeText resolves it
                // to text.
                Toast.makeText(a, w.refused(), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
