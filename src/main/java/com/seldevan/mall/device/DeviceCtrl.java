/*
 * Caches one DeviceBluetooth per address in a singleton, connecting or reconnecting it on demand.
 */
package com.seldevan.mall.device;

import java.util.HashMap;
import java.util.Map;

/**
 * 通道控制管理
 */

public class DeviceCtrl {
    private static DeviceCtrl ctrl;
    private Map<String, DeviceBluetooth> _map = new HashMap<>();

    private DeviceCtrl() {
    }

    public static DeviceCtrl getInstance() {
        if (ctrl == null) {
            // Created on the first call.
            ctrl = new DeviceCtrl();
        }
        return ctrl;
    }

    public DeviceBluetooth get(String addr) {
        DeviceBluetooth rsDevice = _map.get(addr);
        if (rsDevice != null) {
            // A cached device that is connected is returned as is. A cached device that is
            // disconnected is reconnected, and it stays in the map even if that fails.
            if (rsDevice._isConn) {
                return rsDevice;
            } else {
                // 重连--连接不成功返回null
                if (rsDevice.conn()) {
                    return rsDevice;
                } else {
                    rsDevice = null;
                }
            }
        } else {
            rsDevice = new DeviceBluetooth(addr);
            // A new device is cached only after it connects, but it is returned either way, so
            // callers must check isConn().
            if (rsDevice.conn()) {
                _map.put(addr, rsDevice);
            }
        }
        return rsDevice;
    }

    void del(String addr) {
        // After removal, the next get() builds and connects a fresh instance.
        _map.remove(addr);
    }
}
