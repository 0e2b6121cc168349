/*
 * Logs the two progress values carried by a received broadcast, onRealCurrentLength and
 * onRealTotalLength. Each is read as a double, and 0 is logged when the extra is absent.
 */
package com.sunmi.printerhelper.activity.cb.L3print;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PrinterBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("PrinterBroadcast", "onRealCurrentLength: " + intent.getDoubleExtra("onRealCurrentLength", 0));
        Log.d("PrinterBroadcast", "onRealTotalLength: " + intent.getDoubleExtra("onRealTotalLength", 0));
    }
}
