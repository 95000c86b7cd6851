/*
 * Stand-in for the Baidu ApiStore SDK, an outside library that no registry serves. The launcher
 * only calls init; this keeps the key and does no network work.
 */
package com.baidu.apistore.sdk;

import android.content.Context;

public class ApiStoreSDK {
    private static String apiKey;

    public static void init(Context context, String key) {
        apiKey = key;
    }
}
