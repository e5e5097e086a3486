/*
 * Its onCreate runs once per process, before any activity or view, so Fresco is ready for every
 * image view inflated later.
 */
package com.jalmeto.vcpitv;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * The app's start: Fresco must be initialized before any SimpleDraweeView inflates.
 */
public class Aplicacao extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
    }
}
