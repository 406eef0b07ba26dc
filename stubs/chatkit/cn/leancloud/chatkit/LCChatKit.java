// Stand-in for LeanCloud ChatKit (no registry serves it): the chat service is not available here, so opening a chat client answers with an error.
package cn.leancloud.chatkit;

import cn.leancloud.AVException;
import cn.leancloud.im.SignatureFactory;
import cn.leancloud.im.v2.AVIMException;
import cn.leancloud.im.v2.callback.AVIMClientCallback;

public class LCChatKit {
    public static final String UNAVAILABLE = "聊天服务不可用";

    private static LCChatKit instance;

    public static synchronized LCChatKit getInstance() {
        if (instance == null) {
            instance = new LCChatKit();
        }
        return instance;
    }

    public void setSignatureFactory(SignatureFactory signatureFactory) {
    }

    public void open(String userId, AVIMClientCallback callback) {
        callback.done(null, new AVIMException(AVException.OTHER_CAUSE, UNAVAILABLE));
    }
}
