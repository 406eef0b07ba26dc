/*
 * Uploads local files to Alibaba Cloud OSS through one shared instance. init creates a single
 * OSSClient on first use, and its requests are signed by a LeanCloud cloud function. It needs the
 * static mContext to be set first. upload and uploadAudio each store a file under a random UUID
 * key in the "xcz-static" bucket, with a server callback and device and user metadata. The URL in
 * the callback's JSON reply is then reported to the one shared OssUpListener. init must run before
 * either upload, since oss stays null until then.
 */
package com.valdafen.commonlib.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCustomSignerCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import cn.leancloud.AVCloud;
import cn.leancloud.AVUser;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ali OSS manager
 */
public class OssManager {
    private OSS oss;

    /**
     * Holder class loaded on the first getInstance call; JVM class initialization creates the
     * single instance exactly once.
     */
    private static class OssInstance {
        private final static OssManager instance = new OssManager();
    }

    public static OssManager getInstance() {
        return OssInstance.instance;
    }

    private OssManager() {
    }

    /**
     * Creates the client only while oss is null, so later calls keep the first endpoint and
     * signer, and returns the instance for chaining.
     */
    public OssManager init() {
        if (oss == null) {
            OSSCustomSignerCredentialProvider credentialProvider = new OSSCustomSignerCredentialProvider() {
                @Override
                public String signContent(String content) {
                    // Sends the string to sign to the "getAliOSSSignature" cloud function and
                    // blocks until its first result. If the call throws, the stack trace is
                    // printed and the initial value of sign is returned.
                    Map<String, Object> params = new HashMap<>();
                    params.put("content", content);
                    String sign = "";
                    try {
                        sign = AVCloud.<String>callFunctionInBackground("getAliOSSSignature", params).blockingFirst();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return sign;
                }
            };
            // The endpoint is a setting (system property "xcz.oss"); its default is the given host.
            String endpoint = System.getProperty("xcz.oss", "https://oss-accelerate.aliyuncs.com");
            // Reads the static mContext, which must be set before init.
            oss = new OSSClient(mContext, endpoint, credentialProvider);
        }
        return OssInstance.instance;
    }
    /**
     * Holds only the most recent upload task; each upload replaces it.
     */
    OSSAsyncTask task;

    public void upload(String filePath) {
        // Example key: a random UUID plus ".jpg", so separate uploads of the same file get
        // different object names.
        String objectKey = UUID.randomUUID() + ".jpg";//图片名称
        PutObjectRequest put = new PutObjectRequest("xcz-static", objectKey, filePath);
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {

            }
        });
        put.setCallbackParam(new HashMap<String, String>() {{
            put("callbackUrl", "http://app-backend.example/alioss/putCallback");
            // OSS fills these placeholders after storing the object and posts the body to
            // callbackUrl. The callback server's response becomes getServerCallbackReturnBody.
            put("callbackBody", "bucket=${bucket}&object=${object}&etag=${etag}&size=${size}&mimeType=${mimeType}&imageInfo.height=${imageInfo.height}&imageInfo.width=${imageInfo.width}&imageInfo.format=${imageInfo.format}");
        }});
        ObjectMetadata metadata = new ObjectMetadata();
        Map<String, String> userMetadata = new HashMap<>();
        // Custom user metadata stored with the object; the user id is added only when someone is
        // signed in.
        userMetadata.put("x-oss-meta-device", "android");
        if (AVUser.getCurrentUser() != null) {
            userMetadata.put("x-oss-meta-user-id", AVUser.getCurrentUser().getObjectId());
        }
        metadata.setUserMetadata(userMetadata);
        put.setMetadata(metadata);
        task = oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                String str = result.getServerCallbackReturnBody();
                String url = "";
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    // The reply has to be JSON with a "url" field; otherwise the listener gets
                    // upFail().
                    url = jsonObject.getString("url");
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.upFail();
                    }
                    return;
                }
                if (listener != null) {
                    listener.upSucess(url);
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // Both client and service failures end in upFail; only the client exception is
                // printed.
                if (clientExcepion != null) {
                    // 本地异常，如网络异常等。
                    clientExcepion.printStackTrace();
                }
                if (listener != null) {
                    listener.upFail();
                }
            }
        });
    }

    /**
     * Same flow as upload, except the key ends in ".mp3"; the callback body still asks for the
     * image fields.
     */
    public void uploadAudio(String filePath) {
        String objectKey = UUID.randomUUID() + ".mp3";
        PutObjectRequest put = new PutObjectRequest("xcz-static", objectKey, filePath);
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {

            }
        });
        put.setCallbackParam(new HashMap<String, String>() {{
            put("callbackUrl", "http://app-backend.example/alioss/putCallback");
            put("callbackBody", "bucket=${bucket}&object=${object}&etag=${etag}&size=${size}&mimeType=${mimeType}&imageInfo.height=${imageInfo.height}&imageInfo.width=${imageInfo.width}&imageInfo.format=${imageInfo.format}");
        }});
        ObjectMetadata metadata = new ObjectMetadata();
        Map<String, String> userMetadata = new HashMap<>();
        userMetadata.put("x-oss-meta-device", "android");
        if (AVUser.getCurrentUser() != null) {
            userMetadata.put("x-oss-meta-user-id", AVUser.getCurrentUser().getObjectId());
        }
        metadata.setUserMetadata(userMetadata);
        put.setMetadata(metadata);
        task = oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                String str = result.getServerCallbackReturnBody();
                String url = "";
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    // As in upload, a reply without a "url" string causes upFail instead of
                    // upSucess.
                    url = jsonObject.getString("url");
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.upFail();
                    }
                    return;
                }
                if (listener != null) {
                    listener.upSucess(url);
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                if (clientExcepion != null) {
                    // 本地异常，如网络异常等。
                    clientExcepion.printStackTrace();
                }
                if (listener != null) {
                    listener.upFail();
                }
            }
        });
    }

    /**
     * One listener shared by both upload kinds. It is read when each upload finishes, so replacing
     * it redirects results of uploads still in progress.
     */
    private OssUpListener listener;

    public void setOssListener(OssUpListener listener) {
        this.listener = listener;
    }

    public interface OssUpListener {
        void upSucess(String url);

        void upFail();
    }

    /**
     * Static context that init passes to OSSClient; it must be set before the first init.
     */
    public static Context mContext;

}
