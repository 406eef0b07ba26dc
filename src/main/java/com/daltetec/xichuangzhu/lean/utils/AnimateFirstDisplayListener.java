/*
 * Image-loader listener shared through one static instance. It sets each target view to
 * centre-crop while loading and after a failure, then switches it to FIT_XY once a bitmap arrives.
 * A fade-in of 500 ms plays only the first time a given URI is shown. To decide that, it remembers
 * every displayed URI in a synchronized list that lives as long as the process.
 */
package com.daltetec.xichuangzhu.lean.utils;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 用于图片切入式显示
 *
 */
public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
	
    public static AnimateFirstDisplayListener instance = new AnimateFirstDisplayListener();
    /**
     * Shared by every view that uses the singleton and never cleared here, so it grows by one
     * entry per distinct URI displayed.
     */
    List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
    private AnimateFirstDisplayListener() {}

    @Override
  public void onLoadingStarted(String imageUri, View view) {
    // Reset previous state
    ImageView iv = (ImageView) view;
    iv.setScaleType(ScaleType.CENTER_CROP);
  }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    	// Reset previous state when load failed
      ImageView iv = (ImageView) view;
      if (iv != null) {
      	iv.setScaleType(ScaleType.CENTER_CROP);
      }
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
  	// A null bitmap or view skips both the scale change and the animation.
  	if (loadedImage != null && view != null) {
      ImageView imageView = (ImageView) view;
      imageView.setScaleType(ScaleType.FIT_XY);
      boolean firstDisplay = !displayedImages.contains(imageUri);
      if (firstDisplay) {
        // Later displays of the same URI show the bitmap at once with no fade.
        FadeInBitmapDisplayer.animate(imageView, 500);
        displayedImages.add(imageUri);
      }
  	}
  }

}
