/*
 * Wraps Matisse image picking and camera capture behind runtime permission requests made with
 * RxPermissions. Each public entry asks for storage access, and also camera access for capture. If
 * granted it configures Matisse; otherwise it shows a toast. Matisse reports picked images to this
 * object, which forwards them to the listener given to setOnImageSelectListener. The host activity
 * must pass its onActivityResult calls through to this class so Matisse can deliver results.
 */
package com.daltetec.xichuangzhu.lean.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.daltetec.xichuangzhu.lean.R;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zhihu.matisse.GifSizeFilter;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.OnImageSelectListener;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class RxMatisseUtil implements OnImageSelectListener {
    private Activity activity;
    private Matisse matisse;
    private OnImageSelectListener onImageSelectListener;

    /**
     * Registers this object as the Matisse listener once, so results can be forwarded to whatever
     * listener is set later.
     */
    public RxMatisseUtil(Activity act) {
        activity = act;
        matisse = Matisse.from(activity);
        matisse.setOnImageSelectListener(this);
    }

    /**
     * 选图
     *
     * @param maxSize
     */
    public void pickPhonto(final int maxSize) {
        // Same as calling the two-argument version with needLimit true.
        final RxPermissions rxPermissions = new RxPermissions(activity);
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Observer<Boolean>() {

                    // Permission errors are swallowed, so no toast and no picker appear.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        chooseImg(aBoolean, maxSize, true);
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * Same flow as the one-argument version, with the caller's needLimit forwarded to chooseImg.
     */
    public void pickPhonto(final int maxSize, final boolean needLimit) {
        final RxPermissions rxPermissions = new RxPermissions(activity);
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Observer<Boolean>() {

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        chooseImg(aBoolean, maxSize, needLimit);
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * 拍照
     */
    public void takePhoto() {
        final RxPermissions rxPermissions = new RxPermissions(activity);
        // RxPermissions' request emits a single Boolean that is true only if every listed
        // permission is granted.
        rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        takePho(aBoolean);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    private void chooseImg(boolean aBoolean, int maxSize, boolean needLimit) {
        // Does nothing for a maxSize below 1, such as 0.
        if (activity == null || maxSize < 1)
            return;

        if (aBoolean) {
            // Opens the counted image picker for up to maxSize images, in portrait, with
            // 0.85-scale Glide thumbnails. GIFs are filtered by 320 by 320 and 5 * 1024 * 1024 =
            // 5,242,880 byte limits, and the result comes back under REQUEST_CODE_CHOOSE.
            matisse.choose(MimeType.ofImage())
                    .countable(true)
                    .maxSelectable(maxSize)
                    .addFilter(new GifSizeFilter(320, 320, 5 * 1024 * 1024))
                    .gridExpectedSize(activity.getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    .thumbnailScale(0.85f)
                    .imageEngine(new GlideEngine())
                    .theme(R.style.Matisse_Dracula)
                    .forResult(Matisse.REQUEST_CODE_CHOOSE);
        } else {
            ToastUtils.shortShowToast("请开启手机存储权限");
        }
    }

    /**
     * 拍照
     */

    private void takePho(boolean isGranted) {
        if (activity == null) {
            return;
        }

        if (isGranted) {
            // Sets up capture with a FileProvider authority that must match a provider declared in
            // the app manifest, then starts the camera.
            matisse.choose(MimeType.ofImage())
                    .countable(true)
                    .capture(true)
                    .captureStrategy(new CaptureStrategy(true, "com.daltetec.xichuangzhu.lean.fileprovider"));
            matisse.capture(activity);
        } else {
            ToastUtils.shortShowToast("请开启拍照权限");
        }
    }

    /**
     * matisse callback
     *
     * @param intent
     */
    @Override
    public void onImageLoaded(List<String> intent) {
        // With no listener set, the picked paths are dropped.
        if (onImageSelectListener != null)
            onImageSelectListener.onImageLoaded(intent);
    }

    public void setOnImageSelectListener(OnImageSelectListener onImageSelectListener) {
        this.onImageSelectListener = onImageSelectListener;
    }

    /**
     * matisse host activity onActivityResult
     * call it
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (matisse != null)
            matisse.onActivityResult(requestCode, resultCode, data);
    }
}
