/*
 * Wraps a printer service reached through AIDL. onPrinterStart builds the callback object, then
 * starts and binds the service. When the binding completes, the connection stores the service
 * interface and notifies the listener. Each print or query method then forwards to that interface,
 * most of them with the shared callback. The callback writes progress into the public length
 * fields, which callers can read while a job runs. Calls belong after onServiceConnected, since
 * mPrinterService is null until then. onPrinterStop only unbinds.
 */
package com.sunmi.printerhelper.activity.cb.L3print;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.xcheng.printerservice.IPrinterCallback;
import com.xcheng.printerservice.IPrinterService;

import java.util.List;
import java.util.Map;

public class PrinterManager {

    private static final String TAG = "positivo tag";
    public static final String KEY_ALIGN = "key_attributes_align";
    public static final String KEY_TYPEFACE = "key_attributes_typeface";
    public static final String KEY_TEXTSIZE = "key_attributes_textsize";
    public static final String KEY_LINESPACE = "key_attributes_linespace";
    public static final String KEY_MARGINLEFT = "key_attributes_marginleft";
    public static final String KEY_MARGINRIGHT = "key_attributes_marginright";
    public static final String KEY_MARGINTOP = "key_attributes_margintop";
    public static final String KEY_MARGINBOTTOM = "key_attributes_marginbottom";
    public static final String KEY_WEIGHT = "key_attributes_weight";

    /**
     * 打印服务。
     */
    private IPrinterService mPrinterService;

    /**
     * 打印进度。
     */
    public long totalLen=0;
    /**
     * Together with totalLen, this holds the last cur and total reported by onLength, and the real
     * pair holds the last onRealLength values. All four start at 0 and are written only from the
     * callback, never by this class's own methods.
     */
    public long currentLen=0;
    public double realTotalLen=0;
    public double realCurrentLen=0;
    /**
     * Null until onPrinterStart runs. Every service call except upgradePrinter and the two version
     * getters passes it, so calls made earlier hand the service a null callback.
     */
    private IPrinterCallback mCallback = null;
    private Context mContext;
    /**
     * Told only when the binding completes, which is the point from which the print methods can
     * reach the service.
     */
    private PrinterManagerListener mListener;

    public PrinterManager(Context context, PrinterManagerListener listener) {
        mContext = context;
        mListener = listener;
    }

    /**
     * 启动打印。
     */
    public void onPrinterStart() {
        // A new stub per start replaces any earlier callback. The service invokes these methods,
        // and calls from another process arrive on a binder thread rather than the main thread.
        mCallback = new IPrinterCallback.Stub() {
            @Override
            public void onException(int code, String msg) throws RemoteException {
                Log.w(TAG, "onException(" + code + "," + msg + ")");
            }

            @Override
            public void onLength(long cur, long total) throws RemoteException {
                currentLen=cur;
                totalLen=total;
            }

            @Override
            public void onComplete() {
                Log.i(TAG, "onComplete()");
            }

            @Override
            public void onRealLength(double realCur, double realTotal) throws RemoteException {
                realCurrentLen = realCur;
                realTotalLen = realTotal;

                Log.i(TAG,"realCurrent="+realCur+", realTotal="+realTotal);
            }
        };
        // The package plus the action make the intent explicit, so the same intent can both start
        // and bind the service. startService keeps the service running on its own. bindService
        // with BIND_AUTO_CREATE creates it if needed and later reports through mConnectionService.
        Intent intent = new Intent();
        intent.setPackage("com.xcheng.printerservice");
        intent.setAction("com.xcheng.printerservice.IPrinterService");
        mContext.startService(intent);
        mContext.bindService(intent, mConnectionService, Context.BIND_AUTO_CREATE);
        Log.d("PrinterSample", "onPrinterStarted");
    }

    /**
     * 停止打印服务。
     */
    public void onPrinterStop() {
        try {
            Log.d(TAG, "OnPrinterStop");
            // mPrinterService is not cleared here, because onServiceDisconnected does not fire on
            // a normal unbind. unbindService throws when nothing is bound, for example on a second
            // stop, and that exception is caught and printed.
            mContext.unbindService(mConnectionService);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送原始数据给打印机
     * @param data  字节指令数组
     */
    public void sendRAWData(byte[] data) {
        try {
            // Like the other forwarding methods, this catches and prints any exception, including
            // the NullPointerException raised before the service connects, so the caller gets no
            // sign of failure.
            mPrinterService.sendRAWData(data, mCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 使用默认属性打印文字
     * @param msg 要打印的文字
     */
    public void printText(String msg) {
        try {
            mPrinterService.printText(msg, mCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 使用属性打印文字
     * @param msg       打印的文字
     * @param extras    属性值
     */
    public void printTextWithAttributes(String msg, Map extras) {
        try {
            mPrinterService.printTextWithAttributes(msg, extras, mCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 使用属性打印多列文字
     * @param columnsText   文本列数组
     * @param extras        属性值
     */
    public void printColumnsTextWithAttributes(String[] columnsText, List extras) {
        try {
            mPrinterService.printColumnsTextWithAttributes(columnsText, extras, mCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打印条形码
     * @param data 条码的字符串
     */
    public void  printBarCode(String data) {
        try {
            // Prints the same data twice with a line break between them. The two barcode calls
            // differ only in their third argument, 300 and then 320.
            mPrinterService.printBarCode(data, 1, 300, 100, true, mCallback);
            mPrinterService.printText("\n", mCallback);
            mPrinterService.printBarCode(data, 1, 320, 100, true, mCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打印二维码
     * @param data 二维码的字符串
     */
    public void printQRCode(String data) {
        try {
            // printerInit is sent to the service ahead of every QR code, and its own exceptions
            // are caught inside it, so the QR call still follows.
            printerInit();
            mPrinterService.printQRCode(data, 1, 200, mCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打印图像
     * @param bitmap    要打印的位图
     */
    public void printBitmap(Bitmap bitmap) {
        try {
            mPrinterService.printBitmap(bitmap, mCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打印图像与属性
     * @param bitmap   要打印的位图
     */
    public void printBitmap(Bitmap bitmap, Map extras) {
        try {
            mPrinterService.printBitmapWithAttributes(bitmap, extras, mCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 直接走纸n行
     * @param paperLine     行
     */
    public void printWrapPaper(int paperLine) {
        try {
            mPrinterService.printWrapPaper(paperLine, mCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 按步走纸
     * @param paperLine     行
     */
    public void printStepWrapPaper(int paperLine) {
        try {
            mPrinterService.printStepWrapPaper(paperLine, mCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 调整打印机速度。
     * @param index 打印机速度指标。
     */
    public void setPrinterSpeed(int index) {
        try {
            mPrinterService.setPrinterSpeed(index, mCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 升级
     */
    public void upgradePrinter() {
        try {
            mPrinterService.upgradePrinter();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取打印机固件版本号
     * @return 记录固件版本的字符串
     */
    public String getFirmwareVersion() {
        try {
            // Only RemoteException is caught here, so a call before the service connects throws to
            // the caller. After a RemoteException, "" is returned.
            return mPrinterService.getFirmwareVersion();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取打印机引导程序版本
     * @return  记录引导版本的字符串
     */
    public String getBootloaderVersion() {
        try {
            return mPrinterService.getBootloaderVersion();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 初始化打印机。
     */
    public void printerInit() {
        try {
            Log.d(TAG, "printerInit do PrintManager");
            mPrinterService.printerInit(mCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 重启打印机
     */
    public void printerReset() {
        try {
            mPrinterService.printerReset(mCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取打印机温度
     * @return  打印机当前温度，出错时为-1
     */
    public int printerTemperature(Activity activity) {
        int temperature = -1;
        try {
            // A RemoteException leaves temperature at -1. The activity argument plays no part in
            // the result.
            temperature = mPrinterService.printerTemperature(mCallback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return temperature;
    }

    /**
     * 获取打印机纸张状态
     * @return 纸张状态，出错时为false
     */
    public boolean printerPaper() {
        boolean paperExists = false;
        try {
            // A RemoteException leaves paperExists at false, so false cannot tell an error apart
            // from an empty paper report.
            paperExists = mPrinterService.printerPaper(mCallback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return paperExists;
    }

    /**
     * 同时检测纸和温度
     */
    public void hasPaperAndTemperatureTest() {
        // Polls 99 times (i from 1 to 99) with no pause, logging both readings each round, and
        // stops at the first RemoteException.
        for (int i = 1; i < 100; i++) {
            try {
                Log.d(TAG, "HasPaper: " + mPrinterService.printerPaper(mCallback));
                Log.d(TAG, "Temperature: " + mPrinterService.printerTemperature(mCallback));
            } catch (RemoteException e) {
                e.printStackTrace();
                break;
            }
        }
    }

    /**
     * 打印机服务连接。
     */
    private ServiceConnection mConnectionService = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "Service Disconnected");
            // Cleared when the service's process goes away. Print calls then fall into their catch
            // blocks until onServiceConnected runs again.
            mPrinterService = null;
        }
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The interface is stored before the listener is told, so the listener can start
            // printing at once.
            mPrinterService = IPrinterService.Stub.asInterface(service);
            mListener.onServiceConnected();
            Log.d(TAG, "Service Connected");
        }
    };

    /**
     * Implemented by the owner to learn when the print methods start to reach the service.
     */
    public interface PrinterManagerListener {
        void onServiceConnected();
    }
}
