/*
 * Stand-in for com.android.pc.util.Logger, an outside library class that no registry serves.
 * db.DataBaseManager only calls getLogger and d; this logs at debug level through android.util.Log
 * under the logger's name.
 */
package com.android.pc.util;

import android.util.Log;

public class Logger {
    private final String name;

    private Logger(String name) {
        this.name = name;
    }

    public static Logger getLogger(String name) {
        return new Logger(name);
    }

    public void d(String msg) {
        Log.d(name, msg);
    }
}
