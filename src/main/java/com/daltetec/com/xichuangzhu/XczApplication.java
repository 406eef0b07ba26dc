/*
 * Supplies the Umeng share settings in the initThirdConfig override: app credentials for WeChat,
 * Sina Weibo and QQ, plus one FileProvider authority that all three platforms use for file
 * sharing.
 */
package com.daltetec.com.xichuangzhu;

import com.umeng.socialize.PlatformConfig;

public class XczApplication extends XichuangzhuApplication {
    @Override
    protected void initThirdConfig() {
        //微信 appid appsecret
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        //新浪微博 appkey appsecret
        PlatformConfig.setSinaWeibo("YOUR_SINA_APP_KEY", "YOUR_SINA_APP_SECRET","http://sns.whalecloud.com/sina2/callback");
        //qq
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");

        PlatformConfig.setWXFileProvider("com.daltetec.xichuangzhu.lean.fileprovider");
        PlatformConfig.setQQFileProvider("com.daltetec.xichuangzhu.lean.fileprovider");
        PlatformConfig.setSinaFileProvider("com.daltetec.xichuangzhu.lean.fileprovider");
    }


}
