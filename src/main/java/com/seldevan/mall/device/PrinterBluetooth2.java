/*
 * Bluetooth printer. Its constructor registers the instance in mapPrinter right away and starts
 * ConnectThread. That thread connects, sets isReady and the output stream, and messages mHandler
 * so queued jobs are replayed. getInstance reuses a ready instance for the address, or builds a
 * new one. print() waits briefly for the stream, then writes. If that fails, it queues the job in
 * mapUnprint, closes the socket and builds a new instance to reconnect.
 */
package com.seldevan.mall.device;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.ParcelUuid;
import android.util.Log;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * 打印类--蓝牙
 */


public class PrinterBluetooth2 extends Printer2 {

    private BluetoothSocket mmSocket;

    private PrinterBluetooth2(String addr) {
        super(addr);
        Log.i("PrinterBluetooth2","新建打印机");
        // The constructor returns before the connection finishes, so the instance is registered
        // while isReady is still false.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(addr); // 获取printer 的DeviceBluetooth
        new ConnectThread(device).start(); // 启动连接线程
        Thread.currentThread().yield();
        // Replaces any earlier instance stored for this address.
        mapPrinter.put(addr,this);
    }

    /**
     * 获取打印机实例方法
     */
    public static PrinterBluetooth2 getInstance(String addr){
        PrinterBluetooth2 bluetooth;
        if( mapPrinter.containsKey(addr)) {
            Log.i("PrinterBluetooth2","获取打印机实例----已包含");
            bluetooth = (PrinterBluetooth2)mapPrinter.get(addr);
            // 打印机是否准备就绪 --如果没有准备就绪，就代表了还在连接蓝牙中
            if(!bluetooth.isReady) {
                bluetooth = new PrinterBluetooth2(addr);
            }
        } else {
            Log.i("PrinterBluetooth2","获取打印机实例----新建");
            bluetooth = new PrinterBluetooth2(addr);
        }
        return bluetooth;
    }

    @Override
    public boolean print(Context mContext, byte[] data,long orderId,boolean needSetStatus){
        try {
            // 延时等待 打印机初始化，
            if(mOutputStream == null) {
                for (int i = 0; i < 20; i++) {
                    Thread.currentThread().sleep(20);
                    if (mOutputStream != null) {
                        Log.i("PrinterBluetooth2", "线程睡眠次数: " + i);
                        break;
                    }
                }
            }
            // 进行打印
            mOutputStream.write(data);
            mOutputStream.flush();
            return  true;
        } catch (Exception e ) {
            e.printStackTrace();
            /* 连不上打印机
           *1.如果Set tmp为null，表示本次是第一个异常订单 需要新建Set存入下
           *2.否则将异常订单的 相关信息存入
           */
           Set<PrintData> tmp = mapUnprint.get(addr);
            // If a set already exists for this address, the job is added to it under the same lock
            // the handler uses.
            if(tmp != null) {
                synchronized (addr){
                    tmp.add(new PrintData(orderId,data,needSetStatus));
                }
            }
            else {
                tmp = new HashSet<>();
                tmp.add(new PrintData(orderId,data,needSetStatus));
            }

            // The put stores the new set on the first failure and rewrites the same set after
            // that.
            mapUnprint.put(addr,tmp); // 这里是处理是第一次存入异常订单和以后的存入
            // 本次重连
            cancel();
            // The new instance replaces this one in mapPrinter and starts reconnecting. This call
            // still returns false.
            new PrinterBluetooth2(addr);  // 本次打印打印不出了
        }
        return false;
    }

    /**
     * Close errors are ignored.
     */
    public void cancel() {
        try {
            if (mmSocket != null) {
                mmSocket.close();
            }
        } catch(IOException e) { }
    }


    @SuppressLint("NewApi")
    private class ConnectThread extends Thread {
        public ConnectThread(BluetoothDevice device) {
            Log.i("PrinterBluetooth2","新建打印机构造方法");
            BluetoothSocket tmp = null;
            ParcelUuid[] uuids = device.getUuids();
            UUID uuid;
            // Uses the first UUID the device advertises, or the Serial Port Profile UUID when none
            // are cached.
            if(uuids!=null&&uuids.length>0){
                uuid = uuids[0].getUuid();
            }else {
                uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
            }
            try {
                tmp = device.createRfcommSocketToServiceRecord(uuid);
            } catch (IOException e) {
            }
            // Sets the socket of the enclosing printer instance.
            mmSocket = tmp;
        }

        public void run() {
            try {
                Log.i("PrinterBluetooth2", "新建打印机构造方法----启动线程");
                // No socket could be made (Bluetooth off): the instance stays unready, as on a failed
                // connect.
                if (mmSocket == null) {
                    return;
                }
                mmSocket.connect();
                // isReady is set before mOutputStream is assigned. print() therefore polls the
                // stream itself.
                isReady = true;
                mOutputStream = mmSocket.getOutputStream();
                mapPrinter.put(addr,PrinterBluetooth2.this);
                Log.i("PrinterBluetooth2","新建打印机构造方法----else ---mOutputStream = "+mOutputStream);

                // The message runs on the handler's thread and replays any jobs queued for this
                // address.
                mHandler.sendEmptyMessage(0);
            } catch (IOException connectException) {
                connectException.printStackTrace();
                try {
                    Log.i("PrinterBluetooth2", "106--关闭Socket");
                    // After a failed connect, isReady stays false, so the next getInstance call
                    // builds a new instance.
                    mmSocket.close();
                } catch (IOException closeException) {
                    closeException.printStackTrace();
                }
            }
        }
    }
}
