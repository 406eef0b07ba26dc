/*
 * Renders views into bitmaps, optionally adding a logo footer or a QR code with a caption, and
 * writes them as JPEGs to the image folder. saveBitmapView captures a view (for a ScrollView, its
 * whole content), adds the decoration chosen by its flag and hands the result to saveBitmap.
 * Saving asks for the storage permission through checkPermissions; once it is granted, doSave
 * writes the file on a background thread and reports the outcome with a toast. viewToBitmap and
 * mergeBitmap return their bitmaps to the caller instead of saving.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;
import android.widget.Toast;

import com.daltetec.com.xichuangzhu.R;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 截图
 */

public class ScreenshotUtil {

    /**
     * 将View绘制成Bitmap，scOrleFlag为1时在底部加上logo
     */
    public static Bitmap viewToBitmap(Context context, View scOrle, int scOrleFlag) {
        scOrle.setDrawingCacheEnabled(true);
        scOrle.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        scOrle.setDrawingCacheBackgroundColor(Color.WHITE);
        // Captures only the view's current laid-out size, and RGB_565 stores no alpha channel.
        final Bitmap bitmap = Bitmap.createBitmap(scOrle.getWidth(),
                scOrle.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        scOrle.draw(canvas);

        // Flag 1 adds an 80 px white strip below the capture and puts the logo in its bottom-right
        // corner, 40 px in from each edge; e.g. a 720x1280 view gives a 720x1360 bitmap, and a
        // 100x50 logo lands at (580, 1270). Any other flag returns the plain capture.
        if (scOrleFlag == 1) {
            Bitmap bmpW = Bitmap.createBitmap(scOrle.getWidth(), scOrle.getHeight() + 80, Bitmap.Config.ARGB_8888);
            Canvas canvasW = new Canvas(bmpW);
            Paint paintW = new Paint();
            paintW.setColor(Color.WHITE);
            canvasW.drawRect(0, 0, bmpW.getWidth(), bmpW.getHeight() + 80, paintW);
            canvasW.drawBitmap(bitmap, 0, 0, null);
            Bitmap compressBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.xcz_lg);
            canvasW.drawBitmap(compressBmp, bmpW.getWidth() - compressBmp.getWidth() - 40, bmpW.getHeight() - compressBmp.getHeight() - 40, null);
            return bmpW;
        }
        return bitmap;
    }

    /**
     * 截取View（ScrollView取全部内容）并保存到相册
     */
    public static void saveBitmapView(Context context, View myScrollView, int saveFlag) {
        if (myScrollView == null) {
            return;
        }
        int h = 0;
        Bitmap bitmap = null;
        // 获取内容实际高度（scrollview的子项的高度之和）
        if (myScrollView instanceof ScrollView) {
            // A ScrollView's own height is only its visible window, so the children's heights are
            // summed to size the bitmap for the full scrolled content; each child is painted white
            // so the capture has a white background.
            ScrollView scrollView = ((ScrollView) myScrollView);
            for (int i = 0; i < scrollView.getChildCount(); i++) {
                h += scrollView.getChildAt(i).getHeight();
                ((ScrollView) myScrollView).getChildAt(i).setBackgroundColor(Color.parseColor("#ffffff"));
            }
        } else {
            h = myScrollView.getHeight();
        }

        myScrollView.setDrawingCacheEnabled(true);
        myScrollView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        myScrollView.setDrawingCacheBackgroundColor(Color.WHITE);

        // Bitmap.createBitmap throws if the width or the summed height is zero, for example when
        // the view has not been laid out yet.
        bitmap = Bitmap.createBitmap(myScrollView.getWidth(), h, Bitmap.Config.RGB_565);

        final Canvas canvas = new Canvas(bitmap);
        myScrollView.draw(canvas);
        // Flag 1 adds the same 80 px logo footer as viewToBitmap.
        if (saveFlag == 1) {
            Bitmap bmpW = Bitmap.createBitmap(myScrollView.getWidth(), h + 80, Bitmap.Config.ARGB_8888);
            Canvas canvasW = new Canvas(bmpW);
            Paint paintW = new Paint();
            paintW.setColor(Color.WHITE);
            canvasW.drawRect(0, 0, bmpW.getWidth(), bmpW.getHeight() + 80, paintW);
            canvasW.drawBitmap(bitmap, 0, 0, null);
            Bitmap compressBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.xcz_lg);
            canvasW.drawBitmap(compressBmp, bmpW.getWidth() - compressBmp.getWidth() - 40, bmpW.getHeight() - compressBmp.getHeight() - 40, null);
            canvasW.save();
            canvasW.restore();
            bitmap = bmpW;
        } else if (saveFlag == 2) {
            // Flag 2 appends a centered QR image and a caption below the capture. With h = 1000
            // and a 100 px tall QR image, the bitmap is 1000 + 100 + 200 = 1300 tall, the image
            // spans 1100 to 1200 and the caption baseline sits at 1250. Any other flag saves the
            // bare capture.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 2;
            Bitmap compressBmp = ImageUtils.compressImage(context, R.drawable.xczqr_code, 100, 100);
            Bitmap bmpW = Bitmap.createBitmap(myScrollView.getWidth(), compressBmp.getHeight() + h + 200, Bitmap.Config.ARGB_8888);
            Canvas canvasW = new Canvas(bmpW);
            Paint paintW = new Paint();
            paintW.setColor(Color.WHITE);
            canvasW.drawRect(0, 0, myScrollView.getWidth(), compressBmp.getHeight() + h + 200, paintW);
            canvasW.drawBitmap(bitmap, 0, 0, null);
            canvasW.drawBitmap(compressBmp, (bmpW.getWidth() - compressBmp.getWidth()) / 2, h + 100, null);
            Paint textPaint = new Paint();
            textPaint.setColor(Color.BLACK);
            textPaint.setTextSize(30);
            Rect textBounds = new Rect();
            String str = "诗词之美";
            // Measures the caption so that it can be centered horizontally.
            textPaint.getTextBounds(str, 0, str.length(), textBounds);
            canvasW.drawText(str, (bmpW.getWidth() - textBounds.width()) / 2, h + compressBmp.getHeight() + 150, textPaint);
            canvasW.save();
            canvasW.restore();
            bitmap = bmpW;
        }
        // Saving happens only if the context is an Activity and the permission is granted; see
        // checkPermissions.
        saveBitmap(context, bitmap);

    }


    /**
     * 执行保存图片
     */
    public static void doSave(final Context mContext, final Bitmap nbm) {
        // The dialog is shown in onPreExecute and dismissed in onPostExecute, both on the main
        // thread, so it stays up for the whole background write.
        final UploadingDialog dialog = new UploadingDialog(mContext, "正在保存...");

        new AsyncTask<String, Integer, String>() {
            @Override
            protected void onPreExecute() {
                dialog.show();
            }

            @Override
            protected String doInBackground(String... params) {
                // The millisecond timestamp keeps file names distinct between saves.
                String saveTime = System.currentTimeMillis() + "";
                String fileName = "xcz_" + saveTime + ".jpg";
                String savePath = FileUtils.getImagePath() + fileName;
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(savePath);
                } catch (FileNotFoundException e1) {
                    e1.printStackTrace();
                    // An empty string is the failure signal that onPostExecute turns into the
                    // failure toast.
                    return "";
                }
                try {
                    nbm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                    fos.close();
                } catch (IOException ignored) {
                    FileUtils.closeStream(fos);
                    return "";
                }
                //保存图片后发送广播通知更新数据库
                Uri uri = Uri.parse("file://" + savePath);
                // Asks the media scanner to index the new file so that it appears in the gallery.
                mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                return savePath;
            }

            @Override
            protected void onPostExecute(String s) {
                dialog.dismiss();
                if (TextUtils.isEmpty(s)) {
                    Toast.makeText(mContext, "保存失败", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, "保存成功", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }



    public static void saveBitmap(Context context, Bitmap bitmap) {
        checkPermissions(context, bitmap);
    }
    /**
     * 将两个bitmap文件合并成一个bitmap
     */
    public static Bitmap mergeBitmap(Bitmap bitmap, Bitmap back) {
        // Returns null instead of drawing when either bitmap is missing or recycled.
        if (bitmap == null || bitmap.isRecycled() || back == null || back.isRecycled()) {
            return null;
        }
        int bmpWidth = bitmap.getWidth();
        int bmpHeight = bitmap.getHeight();

        int bkWidth = back.getWidth();
        int bkHeight = back.getHeight();

        L.i("ww--" + bmpWidth + "==" + bmpHeight + "==" + bkWidth + "==" + bkHeight);
        // The output takes the first bitmap's size, and the second is drawn centered on top; e.g.
        // 200x200 on 600x800 lands at (200, 300). A second bitmap larger than the first gets
        // negative offsets and is cropped.
        Bitmap tempBitmap = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tempBitmap);
        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.drawBitmap(back, (bmpWidth - bkWidth) / 2, (bmpHeight - bkHeight) / 2, null);
        canvas.save();
        canvas.restore();
        return tempBitmap;

    }

    /**
     * 请求存储权限，成功之后保存图片
     */
    private static void checkPermissions(final Context context, final Bitmap bitmap) {
        // Without an Activity no permission can be requested, so the call returns and nothing is
        // saved or shown.
        if (!(context instanceof Activity)) return;

        RxPermissions rxPermissions = new RxPermissions((Activity) context);
        rxPermissions
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Observer<Boolean>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean granted) {
                        // RxPermissions emits one result for the single requested permission; a
                        // grant starts doSave, and a denial only shows a toast.
                        if (granted) {
                            ScreenshotUtil.doSave(context, bitmap);
                        } else {
                            ToastUtils.shortShowToast("请开启手机存储权限，否则无法保存图片");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

}
