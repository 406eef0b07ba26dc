/*
 * Opens the picture selector's gallery or camera after asking for runtime permissions, and hands
 * the chosen images back as a list of path strings. Each public entry point requests permissions
 * through RxPermissions and shows a toast when they are refused. Otherwise it builds a selector
 * request whose results become paths passed to the listener set with setOnImageSelectListener.
 * Both flows register a sandbox engine that copies each file with SandboxTransformUtils. The
 * gallery reuses the style built once in the constructor, while the camera flow sets neither a
 * style nor an image engine.
 */
package com.daltetec.com.xichuangzhu.picturer;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.luck.picture.lib.basic.PictureSelectionCameraModel;
import com.luck.picture.lib.basic.PictureSelectionModel;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.engine.UriToFileTransformEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.style.PictureSelectorStyle;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class RxMatisseUtil {

    /**
     * Receives the selected image paths; it is called only with a non-empty list.
     */
    public interface OnImageSelectListener {
        void onImageLoaded(List<String> images);
    }

    private final Activity activity;
    /**
     * Read when a result arrives, not when a flow starts, so it can be set or replaced any time
     * before the selection finishes; while it is null, results are dropped.
     */
    private OnImageSelectListener onImageSelectListener;
    private static final String TAG = "RxMatisseUtil";
    private final PictureSelectorStyle mSelectorStyle;

    /**
     * Builds the selector style once: the stock PictureSelectorStyle with this package's bottom
     * bar and main select styles plugged in.
     */
    public RxMatisseUtil(Activity activity) {
        this.activity = activity;
        mSelectorStyle = new PictureSelectorStyle();
        mSelectorStyle.setBottomBarStyle(new BottomSelectorStyle());
        mSelectorStyle.setSelectMainStyle(new SelectMainStyle());

    }

    public void pickPhoto(int maxSize) {
        new RxPermissions(activity)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        // A single requested permission yields one Boolean; false means storage
                        // access was denied, so the gallery is never opened.
                        if (!aBoolean) {
                            ToastUtils.shortShowToast("请开启手机存储权限");
                            return;
                        }
                        PictureSelectionModel model=PictureSelector.create(activity)
                                .openGallery(SelectMimeType.ofImage())
                                .setSelectorUIStyle(mSelectorStyle)
                                .setMaxSelectNum(maxSize)
                                .setFilterMaxFileSize(20000)
                                .setSandboxFileEngine(new UriToFileTransformEngine() {
                                    @Override
                                    public void onUriToFileAsyncTransform(Context context,
                                            String srcPath, String mineType, OnKeyValueResultCallbackListener call) {
                                        if (call != null) {
                                            call.onCallback(srcPath,
                                                    SandboxTransformUtils.copyPathToSandbox(context, srcPath, mineType));
                                        }
                                    }
                                })
                                .setImageEngine(GlideEngine.createGlideEngine());
                        setEngine(model);
                        model.forResult(new OnResultCallbackListener<LocalMedia>() {
                            @Override
                            public void onResult(ArrayList<LocalMedia> list) {
                                // Only non-empty results reach the listener. Each LocalMedia
                                // contributes its available path, so three picked images give a
                                // list of three strings in the selector's order.
                                if (list != null && list.size() > 0) {
                                    List<String> paths = new ArrayList<>();
                                    for (LocalMedia media : list) {
                                        paths.add(media.getAvailablePath());
                                    }
                                    if (onImageSelectListener != null) {
                                        onImageSelectListener.onImageLoaded(paths);
                                    }
                                }
                            }

                            // Cancelling the selector produces no callback to the listener.
                            @Override
                            public void onCancel() {

                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Mirrors pickPhoto for a single camera shot, but needs both the camera and the storage
     * permission.
     */
    public void takePhoto() {
        new RxPermissions(activity)
                .request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        // RxPermissions combines the two requested permissions into one Boolean
                        // that is true only when both are granted.
                        if (!aBoolean) {
                            ToastUtils.shortShowToast("请开启手机拍照权限");
                            return;
                        }
                        PictureSelectionCameraModel model=PictureSelector.create(activity)
                                .openCamera(SelectMimeType.ofImage())
                                .setSandboxFileEngine(new UriToFileTransformEngine() {
                                    @Override
                                    public void onUriToFileAsyncTransform(Context context, String srcPath, String mineType, OnKeyValueResultCallbackListener call) {
                                        if (call != null) {
                                            call.onCallback(srcPath, SandboxTransformUtils.copyPathToSandbox(context, srcPath, mineType));
                                        }
                                    }
                                });
                        // Uses the same path conversion as the gallery flow and delivers to the
                        // same listener, so the callback alone does not tell the two flows apart.
                        model.forResult(new OnResultCallbackListener<LocalMedia>() {
                            @Override
                            public void onResult(ArrayList<LocalMedia> list) {
                                if (list != null && list.size() > 0) {
                                    List<String> paths = new ArrayList<>();
                                    for (LocalMedia media : list) {
                                        paths.add(media.getAvailablePath());
                                    }
                                    if (onImageSelectListener != null) {
                                        onImageSelectListener.onImageLoaded(paths);
                                    }
                                }
                            }
                            @Override
                            public void onCancel() {

                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    public void setOnImageSelectListener(OnImageSelectListener onImageSelectListener) {
        this.onImageSelectListener = onImageSelectListener;
    }

    private void setEngine(PictureSelectionModel model) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
