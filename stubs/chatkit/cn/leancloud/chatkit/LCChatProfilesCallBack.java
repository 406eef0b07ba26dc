// Stand-in for LeanCloud ChatKit (no registry serves it): answer to a profile request.
package cn.leancloud.chatkit;

import java.util.List;

public interface LCChatProfilesCallBack {
    void done(List<LCChatKitUser> userList, Exception exception);
}
