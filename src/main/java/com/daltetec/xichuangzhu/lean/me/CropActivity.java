/*
 * Full-screen crop screen for one image, given either as a local file path ("file" extra) or as a
 * remote URL ("url" extra) loaded through Universal Image Loader. The frame overlay stays
 * invisible until an image is in the CropView. On confirm, a worker thread cuts out the overlay's
 * frame, writes it as a JPEG to the shared outputFile and returns RESULT_OK, or RESULT_CANCELED if
 * writing fails. The caller starts it with requestCode_crop and reads the cropped image from
 * outputFile.
 */
package com.daltetec.xichuangzhu.lean.me;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.crop.CropView;
import com.daltetec.xichuangzhu.lean.crop.FrameOverlayView;
import com.daltetec.xichuangzhu.lean.utils.FileUtils;
import com.daltetec.xichuangzhu.lean.utils.LoadingDialog;
import com.daltetec.xichuangzhu.lean.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.FileOutputStream;
import java.io.IOException;

public class CropActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code for callers that start this screen for a result; this class itself never reads
     * it.
     */
    public static final int requestCode_crop = 202;
    /**
     * A single static path shared by every crop, so each confirm overwrites the previous file;
     * callers should read it right after RESULT_OK.
     */
    public static String outputFile = FileUtils.getTempFileDir()+"crop.jpg";

    private String filePath;
    private String ivUrl;
    private CropView cropView;
    private FrameOverlayView overlayView;
    private ImageView cancelBtn;
    private ImageView confirmBtn;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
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
        // The overlay stays invisible until an image is set, so no crop frame is drawn over an
        // empty view.
        overlayView.setAlpha(0);
        cancelBtn = (ImageView) findViewById(R.id.cancel_button);
        confirmBtn = (ImageView) findViewById(R.id.confirm_button);
        cancelBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        decodeBitmap();
    }

    private void decodeBitmap() {
        // A file path takes priority over a URL; if both are empty nothing loads and the overlay
        // stays hidden.
        if (!TextUtils.isEmpty(filePath)) {
            overlayView.setAlpha(1);
            cropView.setFilePath(filePath);
        } else if (!TextUtils.isEmpty(ivUrl)) {
            loadingDialog.show();
            // The URL goes through Utils.getImgUrl with 1080 before loading; the loading dialog is
            // dismissed in both the failed and the completed callbacks.
            ImageLoader.getInstance().loadImage(Utils.getImgUrl(ivUrl, 1080),
                    new ImageLoadingListener() {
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
                            // A null bitmap leaves the overlay hidden and the crop view empty.
                            if (cropView != null && null != bitmap) {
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
                // Cancel clears the crop view and finishes without calling setResult, so the
                // caller gets the default RESULT_CANCELED.
                cropView.setFilePath(null);
                finish();
                break;
            case R.id.confirm_button:
                doConfirmResult();
                break;
            default:
                break;
        }
    }

    private void doConfirmResult() {
        // The dialog is shown here on the UI thread; it is dismissed in the runOnUiThread block
        // once the file is written or has failed.
        loadingDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only an IOException, for example when the output file cannot be opened, sets
                // saved to false and so returns RESULT_CANCELED.
                boolean saved = true;
                try {
                    FileOutputStream f = new FileOutputStream(outputFile);
                    // The crop region is whatever frame the overlay shows at the moment of
                    // confirming.
                    Rect frame = overlayView.getFrameRect();
                    Bitmap bitmap = cropView.crop(frame);
                    // Quality 100 is the highest JPEG quality setting.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, f);
                    f.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    saved = false;
                }
                final int resultCode = saved ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
                // Dismissing the dialog, setting the result and finishing touch the activity, so
                // they go back to the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        setResult(resultCode);
                        finish();
                    }
                });
            }
        }).start();
    }
}
