/*
 * Lets the user crop an image taken from a local path (the "file" extra) or from a remote URL (the
 * "url" extra), and writes the crop as a JPEG to outputFile. decodeBitmap hands the image to
 * cropView and makes the overlay frame visible. On confirm, cropping and encoding run on
 * CameraThreadPool. Then, back on the UI thread, the result code is set and the screen finishes.
 * Callers read the image from outputFile, because the result carries no data.
 */
package com.daltetec.com.xichuangzhu.me;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.bdsdk.crop.CameraThreadPool;
import com.daltetec.com.xichuangzhu.bdsdk.crop.CropView;
import com.daltetec.com.xichuangzhu.bdsdk.crop.FrameOverlayView;
import com.daltetec.com.xichuangzhu.utils.FileUtils;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.FileOutputStream;

public class CropActivity extends AppCompatActivity implements View.OnClickListener {
    private CropView cropView;
    private FrameOverlayView overlayView;
    private ImageView cancelBtn;
    private ImageView confirmBtn;
    private String filePath, ivUrl;
    /**
     * One fixed path in the temp directory, overwritten on every confirm. It is public and static
     * so the caller can open it after RESULT_OK.
     */
    public static String outputFile = FileUtils.getTempFileDir() + "crop.jpg";
    private LoadingDialog loadingDialog;
    /**
     * Callers should start this screen with this code. The result is RESULT_OK once the file is
     * written, RESULT_CANCELED otherwise, and carries no data.
     */
    public static final int requestCode_crop = 202;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_crop_view);
        filePath = getIntent().getStringExtra("file");
        ivUrl = getIntent().getStringExtra("url");
        loadingDialog = new LoadingDialog(this);
        initView();
    }

    private void initView() {
        cropView = (CropView) findViewById(R.id.crop_view);
        overlayView = (FrameOverlayView) findViewById(R.id.overlay_view);
        overlayView.setTypeWide(2);
        // The frame stays hidden until an image has been set
        overlayView.setAlpha(0);
        cancelBtn = (ImageView) findViewById(R.id.cancel_button);
        confirmBtn = (ImageView) findViewById(R.id.confirm_button);
        cancelBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);

        decodeBitmap();

    }

    private void decodeBitmap() {
        // A file path takes precedence over a URL. With neither, nothing is loaded and the frame
        // stays hidden.
        if (!TextUtils.isEmpty(filePath)) {
            overlayView.setAlpha(1);
            cropView.setFilePath(filePath);
        } else if (!TextUtils.isEmpty(ivUrl)) {
            // The loading dialog is dismissed in both the failure and the completion callbacks.
            loadingDialog.show();

            ImageLoader.getInstance().loadImage(Utils.getImgUrl(ivUrl, 1080), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    loadingDialog.dismiss();
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    loadingDialog.dismiss();
                    // A null bitmap leaves the frame hidden and gives cropView no image.
                    if (cropView != null && bitmap != null) {
                        overlayView.setAlpha(1);
                        cropView.setBitmap(bitmap);
                    }
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_button:
                // Finishing without setResult returns RESULT_CANCELED to the caller.
                cropView.setFilePath(null);
                finish();
                break;
            case R.id.confirm_button:
                doConfirmResult();
                break;
        }
    }

    /**
     * Cropping and JPEG encoding run off the UI thread. The loading dialog stays up until the
     * result is posted back.
     */
    private void doConfirmResult() {
        loadingDialog.show();
        CameraThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                boolean written = false;
                // Opening the stream truncates outputFile before cropping starts.
                // try-with-resources closes the stream even if the crop or compress throws. Any
                // exception leaves written false, which gives RESULT_CANCELED.
                try (FileOutputStream fos = new FileOutputStream(outputFile)) {
                    Rect rect = overlayView.getFrameRect();
                    Bitmap bitmap = cropView.crop(rect);
                    written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Copied into a final local so that the UI-thread Runnable can capture it.
                final boolean ok = written;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Dismissing the dialog and finishing the activity happen back on the UI
                        // thread.
                        loadingDialog.dismiss();
                        setResult(ok ? RESULT_OK : RESULT_CANCELED);
                        finish();
                    }
                });
            }
        });
    }
}
