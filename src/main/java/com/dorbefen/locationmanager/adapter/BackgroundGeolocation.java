/*
 * Keeps one shared instance, created on the first call around the application context. The method
 * is synchronized so that concurrent first calls create only one instance. The intent argument is
 * never read.
 */
package com.dorbefen.locationmanager.adapter;

import android.content.Context;
import android.content.Intent;

public class BackgroundGeolocation {
    private static BackgroundGeolocation instance;

    private final Context context;

    private BackgroundGeolocation(Context context) {
        this.context = context;
    }

    public static synchronized BackgroundGeolocation getInstance(Context context, Intent intent) {
        if (instance == null) {
            instance = new BackgroundGeolocation(context.getApplicationContext());
        }
        return instance;
    }
}
