package com.jalmeto.vcpitv;

import com.facebook.soloader.SoLoader;

/**
 * Robolectric's stand-in for Aplicacao (found by its "Test" prefix): SoLoader has no native libraries to load here.
 */
public class TestAplicacao extends Aplicacao {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
