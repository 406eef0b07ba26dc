/*
 * Static helpers that read and write an AVUser's avatar, name and description review states,
 * privacy fields and closed flag. When a review state is 1, the display getters show the value
 * under review instead of the live one. The privacy helpers map the stored levels 0, 1 and other
 * values to visibility results and labels. Every method tolerates a null user, which reads as
 * state 0, an empty or default value, or "not allowed".
 */
package com.daltetec.com.xichuangzhu.model;

import android.text.TextUtils;

import cn.leancloud.AVFile;
import cn.leancloud.AVUser;

import com.daltetec.com.xichuangzhu.utils.Utils;

public class XczUser {
    // 用户隐私设置
    public static String KEY_ATTENTIONS_PRIVACY = "followeePrivacy";
    public static String KEY_FANS_PRIVACY = "followersPrivacy";
    public static String KEY_STUDY_PRIVACY = "studyPlansPrivacy";
    public static String KEY_POETRY_LIST_PRIVACY = "listsPrivacy";
    public static String KEY_POSTS_PRIVACY = "postsPrivacy";
    public static String KEY_POST_LIKERS_PRIVACY = "postLikersPrivacy";
    public static String KEY_POST_COMMENTS_PRIVACY = "postCommentsPrivacy";
    /**
     * Same key that getChatPrivacy reads, so both helpers see one field.
     */
    public static String KEY_CHAT_PRIVACY = "chatPrivacy";

    //用户资料更改审核
    public static int getAvatarState(AVUser user) {
        if (user == null) {
            return 0;
        }
        // State 1 makes getShowAvUrl show avatarForReviewing.
        return user.getInt("avatarReviewState");
    }

    public static void setAvatarState(AVUser user) {
        if (user == null) {
            return;
        }
        // Sets the avatar review state to 1 through put only, which switches getShowAvUrl to the
        // avatar under review.
        user.put("avatarReviewState",1);
    }

    public static void setReviewAvatar(AVUser user,AVUser srcUser){
        if(user ==null || srcUser == null){
            return;
        }
        // Copies srcUser's avatarForReviewing file onto user; nothing happens when either user is
        // null.
        user.put("avatarForReviewing",srcUser.getAVFile("avatarForReviewing"));
    }

    public static void setAvatar(AVUser user, AVFile file) {
        if (user == null) {
            return;
        }
        user.put("avatar",file);
    }
    public static String getAvatarForReviewing(AVUser user) {
        if (user == null) {
            return "";
        }
        if (user.getAVFile("avatarForReviewing") != null) {
            return user.getAVFile("avatarForReviewing").getUrl();
        }
        return "";
    }
    public static String getAvatarUrl(AVUser user) {
        if (user == null) {
            return "";
        }
        if (user.getAVFile("avatar") != null) {
            return user.getAVFile("avatar").getUrl();
        }
        return "";
    }

    /**
     * 根据审批状态，返回要显示的头像url
     * @param user
     * @return
     */
    public static String getShowAvUrl(AVUser user){
        String url ;
        // Example: with state 1 and an avatarForReviewing file, that file's URL is shown; with
        // state 0, the avatar URL is shown. If the chosen URL is empty, a fixed default image URL
        // is returned.
        if(getAvatarState(user) == 1){
            url  = getAvatarForReviewing(user);
        }else {
            url  = getAvatarUrl(user);
        }
        if (TextUtils.isEmpty(url)) {
            return "http://files.app.example/c3b740afe0edc90abe7e.png";
        }
        return url;
    }

    /**
     * 用户名审核状态
     * @param user
     * @return
     */
    public static int getNameState(AVUser user) {
        if (user == null) {
            return 0;
        }
        return user.getInt("usernameReviewState");
    }

    /**
     * 根据审批状态，返回要显示的用户名
     * @param user
     * @return
     */
    public static String getShowUserName(AVUser user){
        String name ;
        // The state-1 branch can dereference user directly because getNameState returns 0 for a
        // null user.
        if(getNameState(user) == 1){
            name  = user.getString("usernameForReviewing");
        }else {
            name  = user == null ? null : user.getUsername();
        }
        // A null or empty name becomes "".
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        return name;
    }

    /**
     * 获取描述审核状态
     * @param user
     * @return
     */
    public static int getDescState(AVUser user) {
        if (user == null) {
            return 0;
        }
        return user.getInt("descReviewState");
    }

    /**
     * 根据审批状态，返回要显示的描述
     * @param user
     * @return
     */
    public static String getShowDesc(AVUser user){
        String desc ;
        // Same null reasoning as getShowUserName: state 1 implies a non-null user.
        if(getDescState(user) == 1){
            desc  = user.getString("descForReviewing");
        }else {
            desc  = user == null ? null : user.getString("desc");
        }
        if (TextUtils.isEmpty(desc)) {
            // A missing description shows the fixed placeholder "无" rather than "".
            return "无";
        }
        return desc;
    }
    /**
     * 根据key获取隐私设置
     * @param user
     * @return
     */
    public static int getPrivacyByKey(AVUser user,String key) {
        if (user == null) {
            return 0;
        }
        // key is one of the KEY_*_PRIVACY field names.
        return user.getInt(key);
    }

    /**
     * 获取用户对话隐私
     * @param user
     * @return
     */
    public static int getChatPrivacy(AVUser user) {
        if (user == null) {
            return 0;
        }
        return user.getInt("chatPrivacy");
    }



    /**
     * 是否可以查看用户的相关信息
     * @param user
     * @param key KEY_ATTENTIONS_PRIVACY  KEY_FANS_PRIVACY...
     * @param isMyFriend 查看者是否是此人好友
     * @return
     *   0 allowed
     *   1 friends only
     *   2 not allowed
     */
    public static int checkCanShow(AVUser user,String key,boolean isMyFriend){
        if(user  ==null){
            return 2;
        }
        // The viewer's own profile is always visible, whatever its privacy setting.
        if(Utils.isMySelf(user)){
            return 0;
        }
        int state = getPrivacyByKey(user,key);
        // Example: level 0 gives 0. Level 1 gives 0 for a friend and 1 otherwise. Any other level,
        // such as 2, gives 2.
        if(state == 0){
            return 0;
        }else if(state == 1){
            if(!isMyFriend){
                return 1;
            }
            return 0;
        }
        return 2;
    }

    /**
     * 用户是否已注销
     * @param user
     * @return
     */
    public static boolean isUserClosed(AVUser user){
        // Null or a false isClosed both give false.
        if(user !=null && user.getBoolean("isClosed")){
            return true;
        }
        return false;
    }

    public static String getHintTxt(int state){
        // Level 1 gives the friends-only hint, and every other level gives the self-only hint.
        if(state == 1){
            return "仅用户好友可见";
        }
        return "仅用户自己可见";
    }

    public static String getStringStates(int state){
        // Maps 0 to the public label and 1 to the friends label; any other value gets the private
        // label.
        if(state == 0){
            return "公开";
        }
        if(state == 1){
            return "朋友";
        }
        return "私密";
    }
}
