/*
 * Application subclass whose start-up asks AidlUtil to connect the built-in printer service once
 * per process, before any screen opens.
 */
package com.sunmi.printerhelper;

import android.app.Application;

import com.sunmi.printerhelper.utils.AidlUtil;

/**
 * The app's Application: connects the Sunmi built-in printer at start.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AidlUtil.getInstance().connectPrinterService(this);
    }
}
