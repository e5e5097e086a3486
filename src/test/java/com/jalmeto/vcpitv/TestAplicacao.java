/*
 * Puts SoLoader in test mode and registers MediaStoreProvider under the "media" authority before
 * Aplicacao's own onCreate runs, so both are ready for that startup.
 */
package com.jalmeto.vcpitv;

import com.facebook.soloader.SoLoader;

import org.robolectric.Robolectric;

import media.MediaStoreProvider;

/**
 * Robolectric's stand-in for Aplicacao (found by its "Test" prefix): SoLoader has no native libraries to load here,
 * and the device's media store is MediaStoreProvider.
 */
public class TestAplicacao extends Aplicacao {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        super.onCreate();
    }
}
