package com.valdafen.commonlib.api;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.leancloud.AVCloud;
import cn.leancloud.AVException;
import cn.leancloud.AVObject;
import cn.leancloud.AVQuery;
import cn.leancloud.AVUser;
import cn.leancloud.callback.CountCallback;
import cn.leancloud.callback.DeleteCallback;
import cn.leancloud.callback.FindCallback;
import cn.leancloud.callback.FunctionCallback;
import cn.leancloud.callback.GetCallback;
import cn.leancloud.callback.RefreshCallback;
import cn.leancloud.callback.SaveCallback;
import cn.leancloud.convertor.ObserverBuilder;

/**
 * Callback-style calls over the LeanCloud SDK's Rx API: cloud functions, RPC and the object and
 * query operations. The SDK delivers each result to the callback on the main thread.
 */
public class AVCloudApiUtils {

    /**
     * Calls a cloud function; params may be null. The callback gets the function's result.
     */
    public static <T> void callFunctionInBackground(String name, Map<String, ?> params, FunctionCallback<T> callback) {
        AVCloud.<T>callFunctionInBackground(name, toParams(params))
                .subscribe(ObserverBuilder.buildSingleObserver(callback));
    }

    /**
     * Calls a cloud function by RPC, so objects in the result come back as their AVObject
     * subclasses; params may be null.
     */
    public static <T> void rpcFunctionInBackground(String name, Map<String, ?> params, FunctionCallback<T> callback) {
        AVCloud.<T>callRPCInBackground(name, toParams(params))
                .subscribe(ObserverBuilder.buildSingleObserver(callback));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> toParams(Map<String, ?> params) {
        return params == null ? new HashMap<String, Object>() : (Map<String, Object>) params;
    }

    /**
     * Reads back an object written by its toString() (as passed between screens); null for an
     * empty string.
     */
    public static AVObject convertAVObject(String serialized) {
        return AVObject.parseAVObject(serialized);
    }

    public static ArrayList<String> convertAvObjList(List<? extends AVObject> list) {
        ArrayList<String> result = new ArrayList<>();
        for (AVObject object : list) {
            result.add(object.toString());
        }
        return result;
    }

    public static List deConvertAvObjList(ArrayList<String> list) {
        List<AVObject> result = new ArrayList<>();
        if (list != null) {
            for (String s : list) {
                result.add(convertAVObject(s));
            }
        }
        return result;
    }

    /**
     * The text of a server error: the message without the exception's class name (which the
     * callbacks' wrapping adds), and its "error" field when it is the server's JSON reply.
     */
    public static String getAVExceptionMsg(String message) {
        String prefix = AVException.class.getName() + ": ";
        if (message != null && message.startsWith(prefix)) {
            message = message.substring(prefix.length());
        }
        try {
            JSONObject json = new JSONObject(message);
            if (json.has("error")) {
                return json.getString("error");
            }
        } catch (Exception e) {
            // a plain-text message
        }
        return message;
    }

    @SuppressWarnings("unchecked")
    public static void saveInBackground(AVObject object, SaveCallback callback) {
        if (callback == null) {
            callback = new SaveCallback() {
                @Override
                public void done(AVException e) {
                }
            };
        }
        object.saveInBackground().subscribe(ObserverBuilder.buildSingleObserver(callback));
    }

    public static <T extends AVObject> void findInBackground(AVQuery<T> query, FindCallback<T> callback) {
        query.findInBackground().subscribe(ObserverBuilder.buildCollectionObserver(callback));
    }

    public static <T extends AVObject> void getInBackground(AVQuery<T> query, String objectId, GetCallback<T> callback) {
        query.getInBackground(objectId).subscribe(ObserverBuilder.buildSingleObserver(callback));
    }

    public static <T extends AVObject> void getFirstInBackground(AVQuery<T> query, GetCallback<T> callback) {
        query.getFirstInBackground().subscribe(ObserverBuilder.buildSingleObserver(callback));
    }

    public static void countInBackground(AVQuery query, CountCallback callback) {
        query.countInBackground().subscribe(ObserverBuilder.buildSingleObserver(callback));
    }

    public static void deleteInBackground(AVObject object, DeleteCallback callback) {
        object.deleteInBackground().subscribe(ObserverBuilder.buildSingleObserver(callback));
    }

    public static void deleteAllInBackground(AVQuery query, DeleteCallback callback) {
        query.deleteAllInBackground().subscribe(ObserverBuilder.buildSingleObserver(callback));
    }

    /**
     * Reloads the object from the server; callback may be null.
     */
    public static void refreshInBackground(AVObject object, RefreshCallback<AVObject> callback) {
        if (callback == null) {
            callback = new RefreshCallback<AVObject>() {
                @Override
                public void done(AVObject avObject, AVException e) {
                }
            };
        }
        object.refreshInBackground().subscribe(ObserverBuilder.buildSingleObserver(callback));
    }

    public static void fetchInBackground(AVObject object, GetCallback<AVObject> callback) {
        object.fetchInBackground().subscribe(ObserverBuilder.buildSingleObserver(callback));
    }

    /**
     * Fetches the object with the pointers named in includeKeys (comma separated) filled in.
     */
    public static void fetchInBackground(AVObject object, String includeKeys, GetCallback<AVObject> callback) {
        object.fetchInBackground(includeKeys).subscribe(ObserverBuilder.buildSingleObserver(callback));
    }

    /**
     * The current user follows the user with this id.
     */
    public static void followInBackground(String userId, FunctionCallback callback) {
        AVUser.getCurrentUser().followInBackground(userId)
                .subscribe(ObserverBuilder.buildSingleObserver(callback));
    }

    public static void unfollowInBackground(String userId, FunctionCallback callback) {
        AVUser.getCurrentUser().unfollowInBackground(userId)
                .subscribe(ObserverBuilder.buildSingleObserver(callback));
    }
}
