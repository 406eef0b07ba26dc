// Stand-in for Umeng's social SDK (no registry serves it): share options, accepted for the calls' sake.
package com.umeng.socialize;

public class UMShareConfig {
    public UMShareConfig isNeedAuthOnGetUserInfo(boolean need) {
        return this;
    }
}
