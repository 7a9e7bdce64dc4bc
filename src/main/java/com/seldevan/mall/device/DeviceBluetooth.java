/*
 * Connects over a Bluetooth RFCOMM socket with a fixed service UUID. conn() looks the device up by
 * address, makes the socket and takes the device name. It then connects on a worker thread while
 * the caller waits on a latch. If the connect succeeds, connSuc() takes both socket streams before
 * raising the flag. close() clears the flag and closes the socket.
 */
package com.seldevan.mall.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

/*
 * 蓝牙-设备类
 */

public class DeviceBluetooth extends DeviceBase {
    private BluetoothSocket _socket;
    private UUID _uuid;
    
    
    DeviceBluetooth(String addr) {
        super(addr);
        // Every instance uses this one service UUID.
        _uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    }

    @Override
    	boolean conn() {
    	// 蓝牙适配器
        BluetoothAdapter adpter = BluetoothAdapter.getDefaultAdapter();
        // The remote device is looked up by its address. Making the socket is what can throw here,
        // and if it does, conn() returns false before any connect is tried.
        BluetoothDevice device = adpter.getRemoteDevice(_addr);

        try {
            _socket = device.createRfcommSocketToServiceRecord(_uuid);
            _name = device.getName();
        } catch (IOException e) {
            Log.i("DeviceBluetooth", "28-建立通道异常");
            e.printStackTrace();
            return false;
        }

        // The worker counts the latch down after both success and failure, so the await below
        // always returns once the connect attempt ends.
        final CountDownLatch endGate = new CountDownLatch(1);
        Thread.yield(); // 线程退让资源

        Thread t = new Thread() {
            @Override
            public void run() {
                // Discovery is cancelled before the blocking connect.
                adpter.cancelDiscovery();

                try {
                    // Blocks until the link is up or the attempt fails. On failure the socket is
                    // closed and the flag stays false.
                    _socket.connect();
                    connSuc();
                } catch (IOException e) {
                    Log.i("DeviceBluetooth", "39-连接异常");
                    e.printStackTrace();
                    try {
                        _socket.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
                endGate.countDown();
            }
        };
        t.start();

        try {
            // The caller blocks here. If interrupted, it returns whatever the flag holds at that
            // moment.
            endGate.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return _isConn;
    }

    @Override
    void connSuc() {
        try {
            // Both streams are taken before super.connSuc(), so the flag is only true once both
            // exist.
            _output = _socket.getOutputStream();
            _input = _socket.getInputStream();
            super.connSuc();
        } catch (IOException e) {
            Log.i("DeviceBluetooth", "57-获取输入输出流异常");
            close();
            e.printStackTrace();
        }
    }

    @Override
    void close() {
        // The flag is cleared first, so isConn() reports false even if the socket close then
        // throws, which is only logged.
        super.close();
        try {
            _socket.close();
        } catch (IOException e) {
            Log.i("DeviceBluetooth", "67-socket.close异常");
            e.printStackTrace();
        }
    }
}
