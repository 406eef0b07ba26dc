/*
 * Builds a full-screen Dialog whose content is a black FrameLayout. The layout holds a ViewPager
 * of images, with a white page label laid over the bottom centre. The pager's adapter makes one
 * ImageView per page, loads its URL with Glide and lets a tap on any image dismiss the dialog. A
 * page-change listener and the label helper keep the label in step with the page on screen.
 */
package com.daltetec.com.xichuangzhu.photoview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Full-screen browser over a list of image URLs on a black background: swipe between images, the
 * bottom line shows "author  n/total", a tap closes it.
 */
public class BigImageBrowser {
    /**
     * Used for the dialog, every view and each Glide load.
     */
    private final Context context;

    public BigImageBrowser(Context context) {
        this.context = context;
    }

    /**
     * Opens at position; from is the view that was tapped.
     */
    public void show(final List<String> urls, int position, View from, final String author) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.BLACK);
        ViewPager pager = new ViewPager(context);
        final TextView index = new TextView(context);
        index.setTextColor(Color.WHITE);
        index.setPadding(0, 0, 0, 40);
        // Each page object is the ImageView itself, so instantiateItem returns the view,
        // isViewFromObject compares by identity, and destroyItem can cast the object back to a
        // View to remove it.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView iv = new ImageView(context);
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                Glide.with(context).load(urls.get(position)).into(iv);
                container.addView(iv);
                return iv;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                index.setText(label(author, i, urls.size()));
            }
        });
        // Set after the adapter so the position falls within its count. The label is also set
        // directly, because opening on the page that is already current, such as 0, reports no
        // page change.
        pager.setCurrentItem(position);
        index.setText(label(author, position, urls.size()));
        // The label is added second, so it is drawn over the pager.
        root.addView(pager);
        root.addView(index, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        // Must come before setContentView, since a window feature cannot be requested once content
        // is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.show();
    }

    /**
     * Gives a one-based count after an optional author and two spaces: author A at position 0 of 5
     * gives "A  1/5", and a null author gives just "1/5".
     */
    private static String label(String author, int position, int total) {
        return (author == null ? "" : author + "  ") + (position + 1) + "/" + total;
    }
}
