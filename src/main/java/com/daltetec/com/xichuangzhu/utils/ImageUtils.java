package com.daltetec.com.xichuangzhu.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads images (URLs or file paths) into image views with Glide.
 */
public class ImageUtils {

    public static void loadImage(String url, ImageView imageView) {
        try {
            Glide.with(imageView).load(url).into(imageView);
        } catch (IllegalArgumentException e) {
            // The view's activity is already destroyed: nothing to show it in.
            L.e("loadImage: " + e.getMessage());
        }
    }

    /**
     * Loads the image scaled to width x height px.
     */
    public static void loadImage(String url, ImageView imageView, int width, int height) {
        try {
            Glide.with(imageView).load(url).override(width, height).into(imageView);
        } catch (IllegalArgumentException e) {
            L.e("loadImage: " + e.getMessage());
        }
    }

    /**
     * The drawable resource decoded and scaled to width x height px.
     */
    public static Bitmap compressImage(Context context, int resId, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
        if (bitmap == null) {
            return null;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
