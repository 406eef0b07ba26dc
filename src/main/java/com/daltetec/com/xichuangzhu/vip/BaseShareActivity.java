/*
 * Runs a picture picked for a share image through an upload-and-review chain before passing it to
 * subclasses. checkImg shows a progress dialog, uploads the file through the OssManager instance,
 * wraps the returned URL in an AVFile, saves it, then calls the cloud function scanUserShareImage
 * with the saved file's id. Only a true result reaches updateImg, which subclasses override. The
 * destroyed flag, set in onDestroy, is checked at the start of every callback, so nothing touches
 * the dialog or shows a toast after the activity is gone.
 */
package com.daltetec.com.xichuangzhu.vip;

import android.os.Bundle;

import cn.leancloud.AVException;
import cn.leancloud.AVFile;
import cn.leancloud.callback.FunctionCallback;
import cn.leancloud.callback.SaveCallback;

import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.UploadingDialog;
import com.valdafen.commonlib.api.AVCloudApiUtils;
import com.valdafen.commonlib.oss.OssManager;

import java.util.HashMap;
import java.util.Map;

public class BaseShareActivity extends XCZBaseFragmentActivity {
    private UploadingDialog uploadingDialog;
    private boolean destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so that checkImg and onDestroy can use it; subclasses must call
        // super.onCreate before either runs.
        uploadingDialog = new UploadingDialog(this, "图片审核中");

    }

    @Override
    protected void onDestroy() {
        // Set before the dialog is dismissed, so any upload, save or cloud callback that arrives
        // later returns at its first check.
        destroyed = true;
        uploadingDialog.dismiss();
        super.onDestroy();
    }

    protected void checkImg(final String path) {
        uploadingDialog.show();
        OssManager ossManager = OssManager.getInstance();
        ossManager.init();
        // The listener is attached before upload is called, so this upload's outcome is handled by
        // the callbacks below.
        ossManager.setOssListener(new OssManager.OssUpListener() {
            @Override
            public void upSucess(String url) {
                if (destroyed) {
                    return;
                }
                // Saved so the cloud check can refer to the image by object id instead of by URL.
                final AVFile shareImg = new AVFile("share.jpg", url, null);
                AVCloudApiUtils.saveInBackground(shareImg, new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        if (destroyed) {
                            return;
                        }
                        if (e == null) {
                            Map<String, Object> params = new HashMap<>();
                            params.put("fileId", shareImg.getObjectId());
                            // The review kind is chosen by runtime type: an ExcerptShareActivity
                            // sends "quote", and any other subclass sends "work".
                            params.put("kind", (BaseShareActivity.this instanceof ExcerptShareActivity) ? "quote" : "work");
                            AVCloudApiUtils.callFunctionInBackground("scanUserShareImage", params, new FunctionCallback<Object>() {
                                @Override
                                public void done(Object o, AVException e) {
                                    if (destroyed) {
                                        return;
                                    }
                                    if (e == null) {
                                        // The function result is cast to Boolean; true applies the
                                        // picture through updateImg, while false or a cloud error
                                        // shows the same failure toast.
                                        if ((Boolean) o) {
                                            updateImg(path);
                                        } else {
                                            ToastUtils.shortShowToast("图片审核不通过");
                                        }
                                    } else {
                                        ToastUtils.shortShowToast("图片审核不通过");
                                    }
                                    // Dismissed on every outcome of the cloud call; the
                                    // save-failure and upload-failure paths dismiss it in their
                                    // own branches.
                                    uploadingDialog.dismiss();
                                }
                            });

                        } else {
                            uploadingDialog.dismiss();
                            ToastUtils.shortShowToast("图片审核不通过");
                        }
                    }
                });
            }

            @Override
            public void upFail() {
                if (destroyed) {
                    return;
                }
                uploadingDialog.dismiss();
                ToastUtils.shortShowToast("图片审核不通过");
            }
        });
        ossManager.upload(path);
    }

    /**
     * Hook called with the local path only after the image passes review; it does nothing here, so
     * subclasses override it to use the picture.
     */
    protected void updateImg(String path) {

    }
}
