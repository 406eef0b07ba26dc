package com.daltetec.com.xichuangzhu;

import stubs.leancloud.LeanCloudServer;

/**
 * The app as the tests and RunApp start it (robolectric.properties): the backend stand-in is
 * started before the app's own init, which points the SDK at it through "xcz.server".
 */
public class TestXczApplication extends XczApplication {
    @Override
    public void onCreate() {
        LeanCloudServer.start();
        super.onCreate();
    }
}
