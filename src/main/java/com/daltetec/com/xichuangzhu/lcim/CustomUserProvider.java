/*
 * Supplies chat profile data to the LeanCloud ChatKit UI through a lazily created singleton. For a
 * list of client ids, it looks up each user by object id through AVCloudApiUtils. It builds an
 * LCChatKitUser from the username and the optional avatar file URL, stores it in the shared
 * LCIMProfileCache, and hands the collected list to the callback after the last lookup returns.
 */
package com.daltetec.com.xichuangzhu.lcim;

import cn.leancloud.AVException;
import cn.leancloud.AVQuery;
import cn.leancloud.AVUser;
import cn.leancloud.callback.GetCallback;
import cn.leancloud.chatkit.LCChatKitUser;
import cn.leancloud.chatkit.LCChatProfileProvider;
import cn.leancloud.chatkit.LCChatProfilesCallBack;
import cn.leancloud.chatkit.cache.LCIMProfileCache;

import com.daltetec.com.xichuangzhu.utils.L;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.ArrayList;
import java.util.List;

public class CustomUserProvider implements LCChatProfileProvider {

  private static CustomUserProvider customUserProvider;

  public synchronized static CustomUserProvider getInstance() {
    if (null == customUserProvider) {
      customUserProvider = new CustomUserProvider();
    }
    return customUserProvider;
  }

  private CustomUserProvider() {

  }

  @Override
  public void fetchProfiles(List<String> userIdList, LCChatProfilesCallBack callBack) {
    if (null == userIdList || userIdList.size() == 0) {
      return ;
    }
    final List<LCChatKitUser> userList = new ArrayList<>();

     L.i("fetchuser-----"+userIdList);
    // Only the first five ids are looked up; with eight ids, those at indexes 5 to 7 get no
    // profile.
    int  size = userIdList.size();
     if(size>5)
       size = 5;
    // A one-element array lets the anonymous callbacks decrement the shared count of pending
    // lookups.
    final int[] remaining = {size};
    for (int i = 0; i < size; i++) {
      String userId = userIdList.get(i);
      AVQuery<AVUser>  query = AVQuery.getQuery(AVUser.class);
      AVCloudApiUtils.getInBackground(query, userId, new GetCallback<AVUser>() {
        @Override
        public void done(AVUser avUser, AVException e) {
          // A lookup that finds no user adds nothing but still counts toward completion.
          if(avUser!=null){
            LCChatKitUser user = new LCChatKitUser(avUser.getObjectId(),
                    avUser.getUsername()  ,
                    avUser.getAVFile("avatar") == null ? null : avUser.getAVFile("avatar").getUrl());
            userList.add(user);
            LCIMProfileCache.getInstance().cacheUser(user);
          }
          // The callback gets the list once every lookup has answered.
          if (--remaining[0] == 0) {
            callBack.done(userList, null);
          }

        }
      });

    }
  }

  @Override
  public List<LCChatKitUser> getAllUsers() {
    return null;
  }
}
