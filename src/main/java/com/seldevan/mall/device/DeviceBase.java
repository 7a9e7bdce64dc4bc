/*
 * Wraps a connection to one device known by its address string, with output and input streams, a
 * connected flag and a display name. A subclass's conn() must set both streams and then call
 * connSuc() to raise the flag. write() and isConn() read that flag, and close() clears it.
 * initTinput() starts a thread that reads the input stream and hands each chunk to a HandlerInput
 * callback until the stream ends or fails. Two devices are equal when their addresses are equal.
 */
package com.seldevan.mall.device;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * 设备基类
 */
public abstract class DeviceBase {
    /**
     * The subclass sets both streams before connSuc(). write() and the reader thread use them
     * without checking for null.
     */
    protected OutputStream _output; // 流--输出
    protected InputStream _input;
    private HandlerInput _handlerInput; // 回调句柄
    /**
     * Only connSuc() sets this flag and only close() clears it.
     */
    protected boolean _isConn; // 是否连接成功
    protected String _addr;
    protected String _name;

    private Thread _tInput;

    DeviceBase(String addr) {
        _addr = addr;
    }

    /**
     * 连接
     */
    abstract boolean conn();

    /**
     * 写出数据
     */
    public boolean write(byte[] data) {
        // Bytes are written only while connected. If the write throws, the device is closed, so
        // the returned flag is then false.
        if (_isConn) {
            try {
                _output.write(data);
            } catch (IOException e) {
                e.printStackTrace();
                Log.i("DeviceBase", "27-write-异常");
                close();
            }
        }
        return _isConn;
    }

    /**
     * 是否连接
     */
    public boolean isConn() {
        return _isConn;
    }

    /**
     * 设备命名
     */
    public void setName(String name){
        _name = name;
    }

    public String getName() {
        return  _name;
    }

    public String getAddr() {
        return _addr;
    }

    /**
     * 初始化接收线程
     */
    void initTinput(HandlerInput handlerInput) {
        // The handler is stored before the thread starts and is checked for null on every chunk,
        // so it may be null.
        _handlerInput = handlerInput;
         _tInput = new Thread() {
            @Override
            public void run() {
                while (true) {
                    // A fresh 1024-byte buffer is used for every read. The handler gets only the
                    // bytes read.
                    byte[] bytes = new byte[1024];
                    try {
                        // Blocks until data arrives. The loop ends at the end of the stream or when
                        // read throws.
                        int len = _input.read(bytes);
                        // read returns -1 at end of stream, which closes the device and ends the
                        // thread.
                        if (len < 0) {
                            close();
                            return;
                        }
                        if (_handlerInput != null) {
                            // If a read returns 10 bytes, the handler gets a 10-byte copy and not
                            // the full 1024-byte buffer.
                            _handlerInput.handlerInputData(Arrays.copyOf(bytes, len));
                        }
                    } catch (IOException e) {
                        Log.i("DeviceBase", "48-read-异常");
                        e.printStackTrace();
                        close();
                        _tInput.interrupt();
                        return;
                    }
                }
            }
        };
        _tInput.start();
    }

    /**
     * 连接成功
     */
    void connSuc() {
        _isConn = true;
    }

    /**
     * 关闭连接
     */
    void close() {
        _isConn = false;
    }

    @Override
    public int hashCode() {
        // The hash uses only the address, which matches equals.
        return  _addr.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        // Compares only addresses. o must be a DeviceBase, because the cast is unchecked.
        return _addr.equals(((DeviceBase)o)._addr);
    }

    /**
     * 接受数据句柄
     */
    interface HandlerInput {
        /**
         * Called on the reader thread once per read, with between 1 and 1024 bytes.
         */
        void handlerInputData(byte[] data);
    }




}
