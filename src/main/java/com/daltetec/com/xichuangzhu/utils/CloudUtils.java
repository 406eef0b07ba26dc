/*
 * Wraps calls made through AVCloudApiUtils. Cloud functions create lists, send reports and remove
 * posts from collections. Saves and deletes act on objects built from an id alone with
 * createWithoutData. Results arrive in callbacks. Failures are shown as a toast or a dialog, and
 * only createPoetryList passes its result to the caller.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.content.Context;

import com.daltetec.com.xichuangzhu.model.PoetryList;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.HashMap;
import java.util.Map;

import cn.leancloud.AVException;
import cn.leancloud.AVObject;
import cn.leancloud.callback.DeleteCallback;
import cn.leancloud.callback.FunctionCallback;
import cn.leancloud.callback.SaveCallback;

/**
 * Server calls that several screens share: creating a poetry list, reporting content, post
 * privacy, and the tips shown after a post is sent.
 */
public class CloudUtils {

    /**
     * onFail can receive a null error when the call reports neither an error nor a list.
     */
    public interface CloudCallback<T> {
        void onSuccess(T t);

        void onFail(AVException e);
    }

    /**
     * Creates a poetry list from params ("name", "secret", and "workId" to put a work in it at
     * once), with a progress dialog over context while it runs.
     */
    public static void createPoetryList(Map<String, Object> params, final CloudCallback<PoetryList> callback, Context context) {
        // The dialog opens before the call and is dismissed first in done, whatever the outcome
        // and even with no callback.
        final LoadingDialog dialog = new LoadingDialog(context);
        dialog.show();
        AVCloudApiUtils.rpcFunctionInBackground("createList", params, new FunctionCallback<PoetryList>() {
            @Override
            public void done(PoetryList poetryList, AVException e) {
                dialog.dismiss();
                // A null callback is allowed; the list is then created with no report back.
                if (callback == null) {
                    return;
                }
                if (e == null && poetryList != null) {
                    callback.onSuccess(poetryList);
                } else {
                    callback.onFail(e);
                }
            }
        });
    }

    /**
     * The tip after sending: 0 a new post, 1 an edited post, 2 a comment, 3 a new user name, 4 a
     * new self-description.
     */
    public static String getPostTip(int code) {
        // Any other code falls back to the generic "提交成功".
        switch (code) {
            case 0:
                return "发布成功";
            case 1:
                return "修改成功";
            case 2:
                return "评论成功";
            case 3:
                return "昵称已提交，审核后予以展示";
            case 4:
                return "简介已提交，审核后予以展示";
            default:
                return "提交成功";
        }
    }

    public static void reportPost(Context context, String postId) {
        report(context, "reportPost", "postId", postId);
    }

    public static void reportUser(Context context, String userId) {
        report(context, "reportUser", "userId", userId);
    }

    public static void reportPostComment(Context context, String commentId) {
        report(context, "reportPostComment", "commentId", commentId);
    }

    public static void reportTopicReply(Context context, String replyId) {
        report(context, "reportTopicReply", "topicReplyId", replyId);
    }

    /**
     * Sends a single-entry map whose key depends on the function. For example, reportTopicReply
     * sends {"topicReplyId": id} to "reportTopicReply". Success shows a toast; failure shows a
     * dialog built on context.
     */
    private static void report(final Context context, String function, String key, String id) {
        Map<String, Object> params = new HashMap<>();
        params.put(key, id);
        AVCloudApiUtils.callFunctionInBackground(function, params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                if (e == null) {
                    ToastUtils.shortShowToast("举报成功，我们会尽快处理");
                } else {
                    DialogFactory.hintDialog(context, "举报失败，请重试");
                }
            }
        });
    }

    /**
     * Stores the post's privacy: 0 public, 3 only the author.
     */
    public static void setPostPrivacy(String postId, int privacy) {
        // The post is referenced by id without being fetched first.
        AVObject post = AVObject.createWithoutData("Post", postId);
        post.put("privacy", privacy);
        AVCloudApiUtils.saveInBackground(post, new SaveCallback() {
            @Override
            public void done(AVException e) {
                // Success is silent; only a failure shows a toast with the error message.
                if (e != null) {
                    ToastUtils.shortShowToast("设置失败：" + e.getMessage());
                }
            }
        });
    }

    public static void deletePostComment(String commentId) {
        // The comment is referenced by id and deleted without being fetched; only a failure is
        // reported.
        AVCloudApiUtils.deleteInBackground(AVObject.createWithoutData("PostComment", commentId), new DeleteCallback() {
            @Override
            public void done(AVException e) {
                if (e != null) {
                    ToastUtils.shortShowToast("删除失败：" + e.getMessage());
                }
            }
        });
    }

    public static void removeFromCollection(String postId, String postCollectionId) {
        // Both ids are required by the cloud function; success is silent.
        Map<String, Object> params = new HashMap<>();
        params.put("postId", postId);
        params.put("postCollectionId", postCollectionId);
        AVCloudApiUtils.callFunctionInBackground("removePostFromPostCollection", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                if (e != null) {
                    ToastUtils.shortShowToast("移除失败：" + e.getMessage());
                }
            }
        });
    }
}
