// Stand-in for LeanCloud ChatKit (no registry serves it): the in-memory cache of chat users' profiles, by user id.
package cn.leancloud.chatkit.cache;

import cn.leancloud.chatkit.LCChatKitUser;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LCIMProfileCache {
    private static LCIMProfileCache instance;

    private final Map<String, LCChatKitUser> users = new ConcurrentHashMap<>();

    public static synchronized LCIMProfileCache getInstance() {
        if (instance == null) {
            instance = new LCIMProfileCache();
        }
        return instance;
    }

    public void cacheUser(LCChatKitUser user) {
        if (user != null && user.getUserId() != null) {
            users.put(user.getUserId(), user);
        }
    }
}
