// Stand-in for LeanCloud ChatKit (no registry serves it): what an app implements to supply chat users' profiles.
package cn.leancloud.chatkit;

import java.util.List;

public interface LCChatProfileProvider {
    void fetchProfiles(List<String> userIdList, LCChatProfilesCallBack callBack);

    List<LCChatKitUser> getAllUsers();
}
