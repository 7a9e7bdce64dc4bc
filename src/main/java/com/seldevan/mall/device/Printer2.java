/*
 * Base class for printers known by address, with process-wide static maps of printer instances and
 * of jobs that failed to print. A subclass sets mOutputStream once connected and then sends any
 * message to mHandler. The handler marks the printer ready and replays the jobs queued for its
 * address. print() is the subclass's contract for sending one order's bytes.
 */
package com.seldevan.mall.device;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 打印类--父类
 */


public abstract class Printer2 {
    protected String addr;

    /**
     * Shared across all instances, with one printer per address.
     */
    protected static Map<String,Printer2> mapPrinter = new HashMap<>();
    // 未打印的数据map 防止最后一次订单的相关数据丢失
    protected static Map<String,Set<PrintData>> mapUnprint = new HashMap<>();

    protected OutputStream mOutputStream;
    protected InputStream mInputStream;

    /**
     * Set by the handler, and by the subclass once its connection succeeds.
     */
    protected boolean isReady = false;

    public Printer2(String addr) {
        this.addr = addr;
    }
    /**
     * Created without a Looper, so it is bound to the looper of the thread that builds the
     * printer, and handleMessage runs there.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            isReady = true;
            // 将异常的订单信息打印
            if( mapUnprint.containsKey(addr)) {
                Set<PrintData>  datas = mapUnprint.get(addr);
                Log.i("Printer2","进入了异常订单信息打印--数量 = "+datas.size());
                Iterator<PrintData> interator = datas.iterator();
                PrintData[] printDatas = new PrintData[datas.size()];

                int i = 0;
                // 将map中的打印机印单全部复制出来，并清空map
                synchronized (addr){
                    // The lock on addr guards the move out of the shared set. With 3 queued jobs,
                    // the array gets all 3, the set is left empty, and then each job is written in
                    // order with one flush at the end.
                    while (interator.hasNext()) {
                        printDatas[i ++] = interator.next();
                        interator.remove();
                    }
                }
                // 将打印的订单id保存
                List<Long> idList = new ArrayList<>();
                try {
                    // 将打印信息取出打印
                    for( PrintData printData : printDatas) {
                        mOutputStream.write(printData.data);
                        // Only jobs flagged with needSetStatus add their order id.
                        if(printData.needSetStatus)
                            idList.add(printData.orderId);
                    }

                    mOutputStream.flush();

                } catch (IOException e) {
                    Log.i("Printer2", "进入了Handler的打印异常");
                    e.printStackTrace();
                    // On a write failure, every copied job is put back into the same set for this
                    // address.
                    Set<PrintData> printDataSet = mapUnprint.get(addr);
                    synchronized (addr) {
                        // 出现异常. 将printDatas存回去
                        for( PrintData printData : printDatas) {
                            if(printData != null)
                                printDataSet.add(printData);
                        }
                    }
                }
                // The collected ids are only used for this log line.
                if(idList.size() > 0) {
                    Log.i("Printer2", "批量接单");
                }
            }
        }
    };


    /**
     * Writes one order's bytes and returns whether they were sent. Jobs that fail can be queued in
     * mapUnprint.
     */
    public abstract boolean print(Context mContext,byte[] data,long orderId,boolean needSetStatus);

    public boolean isReady() {
        return isReady;
    }

    /**
     * 内部类--打印的数据
     */
    protected class PrintData {
        long orderId;
        byte[] data;
        boolean needSetStatus;

        public PrintData(long orderId, byte[] data, boolean needSetStatus) {
            this.orderId = orderId;
            this.data = data;
            this.needSetStatus = needSetStatus;
        }
    }




}
