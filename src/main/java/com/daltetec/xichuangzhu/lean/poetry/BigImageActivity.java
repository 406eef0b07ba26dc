/*
 * Shows a swipeable, zoomable gallery of the "urls" extra, starting at the "position" extra, with
 * one indicator dot per image. Each page loads its image through loadImg, which caches the bitmap
 * in bmap by URL. The save button opens a menu whose save and share actions use the cached bitmap
 * of the current page. The loading dialog is shown on create and dismissed when an image finishes
 * loading or fails, or when the activity is destroyed.
 */
package com.daltetec.xichuangzhu.lean.poetry;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.avos.avoscloud.AVUser;
import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.lean.login.LoginActivity;
import com.daltetec.xichuangzhu.lean.photoview.HackyViewPager;
import com.daltetec.xichuangzhu.lean.photoview.PhotoView;
import com.daltetec.xichuangzhu.lean.photoview.PhotoViewAttacher;
import com.daltetec.xichuangzhu.lean.utils.ImageUtils;
import com.daltetec.xichuangzhu.lean.utils.L;
import com.daltetec.xichuangzhu.lean.utils.LoadingDialog;
import com.daltetec.xichuangzhu.lean.utils.ToastUtils;
import com.daltetec.xichuangzhu.lean.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 图片放大 还可以保存图片哦
 */
public class BigImageActivity extends XCZBaseFragmentActivity {

    private List<String> urlList;
    /**
     * Index of the page to open first. It must lie within urlList, because it also indexes dots.
     */
    private int position;
    private HackyViewPager vp;
    private ImageView save;
    private LinearLayout dotLine;
    private LoadingDialog dialog;
    /**
     * URL to bitmap, written only by loadImg. It may hold null for a local file that failed to
     * decode, which showPop checks before saving or sharing.
     */
    private Map<String, Bitmap> bmap = new HashMap<>();
    /**
     * One dot per URL, in the same order as the pages.
     */
    private List<View> dots = new ArrayList<>();
    /**
     * Index of the dot currently marked selected, so the next page change can unmark it.
     */
    private int oldPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_image);
        urlList = getIntent().getStringArrayListExtra("urls");
        position = getIntent().getIntExtra("position", 0);
        save = (ImageView) findViewById(R.id.save_img);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPop();
            }
        });
        initVp();
        dialog = new LoadingDialog(this);
        // Stays up until a page's load callback dismisses it, or until onDestroy.
        dialog.show();
    }


    private void initVp() {
        // Logs 0 when the extra is missing.
        L.i("urls--" + (urlList == null ? 0 : urlList.size()));
        // Without URLs, no pager or dots are set up.
        if (urlList == null || urlList.size() == 0) {
            return;
        }
        vp = (HackyViewPager) findViewById(R.id.bigimg_vp);
        dotLine = (LinearLayout) findViewById(R.id.bigimg_dol);
        for (int i = 0; i < urlList.size(); i++) {
            View dot = new View(this);
            // 6dp converted to pixels sets both the dot size and its left gap.
            int dwh = Utils.dip2px(this, 6);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dwh, dwh);
            dot.setLayoutParams(params);
            dot.setBackgroundResource(R.drawable.dot_round);
            // The margin is set after setLayoutParams but on the same params object, so it still
            // applies at layout.
            params.leftMargin = Utils.dip2px(this, 6);
            dots.add(dot);
            dotLine.addView(dot);
        }
        // A single image needs no page indicator.
        if (dots.size() < 2) dotLine.setVisibility(View.GONE);
        dots.get(position).setSelected(true);
        oldPosition = position;
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Moves the highlight, e.g. swiping from page 0 to 2 unmarks dot 0, marks dot 2
                // and stores 2.
                dots.get(oldPosition).setSelected(false);
                dots.get(i).setSelected(true);
                oldPosition = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        vp.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urlList.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A new PhotoView is created each time a page is built, so a page the pager
                // re-creates runs loadImg again.
                PhotoView zoomiv = new PhotoView(container.getContext());
                loadImg(zoomiv, urlList.get(position));
                // A tap on the photo or outside it closes the viewer.
                zoomiv.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                    @Override
                    public void onPhotoTap(View view, float x, float y) {
                        finish();
                    }

                    @Override
                    public void onOutsidePhotoTap() {
                        finish();
                    }
                });
                container.addView(zoomiv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                return zoomiv;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }


        });
        // dots and oldPosition already point at position, so any onPageSelected this triggers
        // leaves the highlight unchanged.
        vp.setCurrentItem(position);

    }

    /**
     * Writes the bitmap as a quality-100 JPEG under the "xichuangzhu" folder of external storage,
     * registers it with MediaStore, then asks the media scanner to index the file.
     */
    private void saveImageToGallery(Bitmap bmp) {
        if (bmp == null) return;
        if (dialog != null) dialog.show();
        File appDir = new File(Environment.getExternalStorageDirectory(), "xichuangzhu");
        if (!appDir.exists()) {
            // mkdir creates one level, which is enough because the parent is the external storage
            // root.
            appDir.mkdir();
        }
        // The current time in milliseconds keeps names distinct between saves.
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            // The finally block closes again in case compress or flush threw; a second close on a
            // FileOutputStream has no effect.
            fos.close();
        } catch (FileNotFoundException e) {
            ToastUtils.shortShowToast("保存失败");
            e.printStackTrace();
            if (dialog != null) dialog.dismiss();
            // Returning here skips the MediaStore step when the file could not be written.
            return;
        } catch (IOException e) {
            ToastUtils.shortShowToast("保存失败");
            e.printStackTrace();
            if (dialog != null) dialog.dismiss();
            return;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
        // This insert runs only after the file was written.
        try {
            // Registers the written file with the system image store, using the file name as its
            // title and no description.
            MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), fileName, null);
            if (dialog != null) dialog.dismiss();
            ToastUtils.shortShowToast("保存成功");
        } catch (FileNotFoundException e) {
            ToastUtils.shortShowToast("保存失败");
            if (dialog != null) dialog.dismiss();
            e.printStackTrace();
        }
        // 最后通知图库更新
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    @Override
    protected void onDestroy() {
        // Dismisses a still-visible dialog before the window goes away.
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        super.onDestroy();
    }

    /**
     * URLs beginning with "http" (which also covers https) load asynchronously through
     * ImageLoader. Anything else is treated as a local path and decoded synchronously.
     */
    private void loadImg(final PhotoView zoomiv, final String url) {
        if (url.startsWith("http")) {
            ImageLoader.getInstance().loadImage(url, ImageUtils.getLocalOptions(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                    L.i("img--" + bitmap.getHeight() + "--" + bitmap.getWidth());
                    // Cached so the save and share actions can reuse the bitmap without reloading
                    // it.
                    bmap.put(url, bitmap);
                    zoomiv.setImageBitmap(bitmap);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });

        } else {
            // decodeFile returns null for an unreadable file. The null is cached and later makes
            // save and share do nothing.
            Bitmap bmp = BitmapFactory.decodeFile(url);
            bmap.put(url, bmp);
            zoomiv.setImageBitmap(bmp);
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
        }
    }

    private void showPop() {
        final List<String> buttons = new ArrayList<>();
        buttons.add("保存到相册");
        buttons.add("分享");

        initSharePopupWindow();
        showSharePopupWindow(buttons, new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Both actions require a signed-in user; otherwise the login screen opens and the
                // tap does nothing else.
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(BigImageActivity.this, LoginActivity.class));
                    return;
                }
                if (vp.getCurrentItem() >= urlList.size()) return;
                String url = urlList.get(vp.getCurrentItem());
                // position indexes the buttons list: 0 saves, 1 shares.
                switch (position) {
                    case 0:
                        // Saves only once the current page's bitmap has loaded. The menu is hidden
                        // either way.
                        if (bmap.get(url) != null)
                            saveImageToGallery(bmap.get(url));
                        hideAlert();
                        break;
                    case 1:
                        // Sharing also needs the page's bitmap. If it has not loaded yet, the tap
                        // is ignored.
                        if (bmap.get(url) != null) {
                            bitmap = bmap.get(url);
                            showSharePopupWindow();
                        }
                        break;
                }

            }
        });
    }

}
