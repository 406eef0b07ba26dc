/*
 * Captures a laid-out view as a bitmap, optionally adds a white strip at the bottom with a logo or
 * a QR code, and returns or saves the result. viewToBitmap returns the image directly.
 * saveBitmapView first requests the storage permission through RxPermissions. Only on a grant does
 * doSave draw the image and write it to a timestamped file. It then adds that file to MediaStore
 * and broadcasts a media scan for it. The view's width and height size every bitmap, and the
 * context given to saveBitmapView must be an Activity.
 */
package com.daltetec.xichuangzhu.lean.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ScrollView;
import android.widget.Toast;

import com.daltetec.xichuangzhu.lean.R;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenshotUtil {


    /**
     * Draws view onto a new RGB_565 bitmap of its current size. With isAdd 1 the result is a
     * taller ARGB_8888 copy with an 80 px white strip below and the xcz_lg logo in the corner; any
     * other value returns the plain capture. A view of zero width or height makes
     * Bitmap.createBitmap throw IllegalArgumentException.
     */
    public static Bitmap viewToBitmap(Context mContext, View view, int isAdd) {
        Bitmap margenb;
        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        view.setDrawingCacheBackgroundColor(Color.WHITE);
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        Bitmap resultBitmap;
        if (isAdd == 1) {
            resultBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight() + 80, Bitmap.Config.ARGB_8888);
            Canvas canvas2 = new Canvas(resultBitmap);
            Paint paint1 = new Paint();
            paint1.setColor(Color.WHITE);
            // The rectangle reaches past the bottom edge; the canvas clips it, so the whole bitmap
            // is painted white before the capture is drawn over its top.
            canvas2.drawRect(0, 0, resultBitmap.getWidth(), resultBitmap.getHeight() + 80, paint1);
            canvas2.drawBitmap(bitmap, 0, 0, null);

            margenb = BitmapFactory.decodeResource(mContext.getResources(),
                    R.drawable.xcz_lg);

            // The logo sits 40 px in from the right and bottom edges. For example, on a 1080 x
            // 2000 result with a 200 x 100 logo, it is drawn at (840, 1860).
            canvas2.drawBitmap(margenb, resultBitmap.getWidth() - margenb.getWidth() - 40, resultBitmap.getHeight() - margenb.getHeight() - 40, null);
        } else {
            L.i("bit:" + bitmap);
            resultBitmap = bitmap;
        }

        return resultBitmap;

    }


    /**
     * @param isAdd 1：底部加标志  2：底部加二维码  其他：不加
     */
    public static void saveBitmapView(Context mContext, View view, int isAdd, boolean isshare) {
        // The save runs later, from the permission callback. This call returns before anything is
        // written, and nothing is saved if access is denied.
        checkPermissions(mContext, view, isAdd, isshare);
    }


    /**
     * Draws view at full content height, adds the footer chosen by isAdd, and writes the result
     * under FileUtils.getXczDbPath(). isshare only suppresses the success toast; failure toasts
     * still appear. A null view returns without any toast.
     */
    private static void doSave(Context mContext, View view, int isAdd, boolean isshare) {
        if (view == null) {
            return;
        }
        int height;
        // For a ScrollView the height is the sum of its children's heights, so content scrolled
        // out of sight is captured too. A single child 3200 px tall gives a 3200 px bitmap even if
        // the ScrollView is 1800 px. Each child's background is set to white on the live view, and
        // it stays white.
        if (view instanceof ScrollView) {
            height = 0;
            for (int i = 0; i < ((ScrollView) view).getChildCount(); i++) {
                View child = ((ScrollView) view).getChildAt(i);
                height += child.getHeight();
                child.setBackgroundColor(Color.parseColor("#ffffff"));
            }
        } else {
            height = view.getHeight();
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        // 将bitmap添加到Bitmap上（不然图片会疯掉）
        Bitmap resultBitmap;
        if (isAdd == 1) {
            // Same 80 px footer as in viewToBitmap, but here the logo comes from
            // ImageUtils.compressImage with the arguments 40, 40 rather than from a direct decode.
            resultBitmap = Bitmap.createBitmap(view.getWidth(), height + 80, Bitmap.Config.ARGB_8888);
            Canvas canvas2 = new Canvas(resultBitmap);
            Paint paint1 = new Paint();
            paint1.setColor(Color.WHITE);
            canvas2.drawRect(0, 0, resultBitmap.getWidth(), resultBitmap.getHeight() + 80, paint1);
            canvas2.drawBitmap(bitmap, 0, 0, null);
            Bitmap margenb = ImageUtils.compressImage(mContext, R.drawable.xcz_lg, 40, 40);
            canvas2.drawBitmap(margenb, resultBitmap.getWidth() - margenb.getWidth() - 40, resultBitmap.getHeight() - margenb.getHeight() - 40, null);
            canvas2.save();
            canvas2.restore();
        } else if (isAdd == 2) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inSampleSize 2 decodes the QR drawable at half its width and half its height.
            options.inSampleSize = 2;
            Bitmap codeBmp = BitmapFactory.decodeResource(mContext.getResources(),
                    R.drawable.qr_code, options);
            // The footer is the QR height plus 200 px, and the code is drawn starting 150 px below
            // the capture, which leaves 50 px beneath it. For example, with height 2000 and a 300
            // px code, the bitmap is 2500 px tall and the code spans y 2150 to 2450.
            resultBitmap = Bitmap.createBitmap(view.getWidth(), height + codeBmp.getHeight() + 200, Bitmap.Config.ARGB_8888);
            Canvas canvas2 = new Canvas(resultBitmap);
            Paint paint1 = new Paint();
            paint1.setColor(Color.WHITE);
            canvas2.drawRect(0, 0, view.getWidth(), height + codeBmp.getHeight() + 200, paint1);
            canvas2.drawBitmap(bitmap, 0, 0, null);

            // The subtraction and halving happen in int arithmetic before the conversion to float.
            // With width 1081 and a 300 px code, l is 390.
            float l = (resultBitmap.getWidth() - codeBmp.getWidth()) / 2;
            canvas2.drawBitmap(codeBmp, l, height + 150, null);
            canvas2.save();
            canvas2.restore();
        } else {
            resultBitmap = bitmap;
        }
        // The name comes from the current time in milliseconds, so two saves within the same
        // millisecond write to the same path.
        String filename = "xcz_" + System.currentTimeMillis() + ".jpg";
        String path = FileUtils.getXczDbPath() + filename;
        FileOutputStream fos = null;
        try {
            // If opening the file fails, a failure toast is shown and nothing further is done.
            fos = new FileOutputStream(path);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(mContext, "保存失败", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            if (null != fos) {
                resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);// 把位图的压缩信息写入到一个指定的输出流中
                fos.flush();
                fos.close();
            }
            // When sharing, a successful write stays silent; the caller is expected to go on and
            // use the file.
            if (!isshare) {
                Toast.makeText(mContext, "保存成功", Toast.LENGTH_SHORT).show();
            }
        } catch (IOException e) {
            try {
                fos.close();
            } catch (IOException ignored) {
            }
            Toast.makeText(mContext, "保存失败", Toast.LENGTH_SHORT).show();
        }
        try {
            // Adds the written file to the system gallery with filename as its title. Any
            // exception or OutOfMemoryError is ignored, so the scan broadcast below still runs.
            MediaStore.Images.Media.insertImage(mContext.getContentResolver(), path, filename, null);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError error) {
        }

        mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
    }


    /**
     * The context is cast to Activity because RxPermissions needs one; any other Context type
     * throws ClassCastException. The request emits one Boolean, and only onNext acts on it.
     */
    private static void checkPermissions(final Context mContext, final View view, final int isAdd, final boolean isshare) {
        final Activity activity = (Activity) mContext;
        RxPermissions rxPermission = new RxPermissions(activity);
        rxPermission
                .request("android.permission.WRITE_EXTERNAL_STORAGE")
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        // true only when the permission was granted. On a denial a toast asks the
                        // user to enable storage access, and nothing is saved.
                        if (aBoolean) {
                            doSave(mContext, view, isAdd, isshare);
                        } else {
                            ToastUtils.shortShowToast("请开启手机存储权限，否则无法保存图片");
                        }
                    }
                });
    }

}
