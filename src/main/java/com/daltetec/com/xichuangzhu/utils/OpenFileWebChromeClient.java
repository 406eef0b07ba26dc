package com.daltetec.com.xichuangzhu.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Lets a web page pick a file: the chooser opens with request code 1, and the activity hands the
 * result to the pending callback in onActivityResult.
 */
public class OpenFileWebChromeClient extends WebChromeClient {
    public static final int REQUEST_FILE_PICKER = 1;
    /** Pending pick of the old single-file chooser. */
    public ValueCallback<Uri> mFilePathCallback;
    /** Pending pick of the chooser since Android 5. */
    public ValueCallback<Uri[]> mFilePathCallbacks;
    private final Activity mActivity;

    public OpenFileWebChromeClient(Activity activity) {
        mActivity = activity;
    }

    /** Called by older web views (not part of the public API). */
    public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture) {
        mFilePathCallback = filePathCallback;
        openChooser(acceptType);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        mFilePathCallbacks = filePathCallback;
        String[] types = fileChooserParams == null ? null : fileChooserParams.getAcceptTypes();
        openChooser(types != null && types.length > 0 ? types[0] : null);
        return true;
    }

    private void openChooser(String acceptType) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(acceptType == null || acceptType.isEmpty() ? "*/*" : acceptType);
        mActivity.startActivityForResult(Intent.createChooser(intent, "选择文件"), REQUEST_FILE_PICKER);
    }
}
