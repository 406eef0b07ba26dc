/*
 * Shows a paged grid of shared background images fetched from a cloud function and returns the one
 * the user taps to the caller; it also lets the user contribute a photo of their own. Pages of 30
 * are loaded on start and on each load-more. A tapped cell finishes the screen with RESULT_OK and
 * the full image URL under "url". A contribution goes from the photo picker to an OSS upload, then
 * to a saved AVFile, then to a cloud function call that recommends it, and each step runs only if
 * the one before it succeeded.
 */
package com.daltetec.com.xichuangzhu.vip.shareviews;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.AVException;
import cn.leancloud.AVFile;
import cn.leancloud.AVObject;
import cn.leancloud.callback.FunctionCallback;
import cn.leancloud.callback.SaveCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.picturer.RxMatisseUtil;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.SpaceItemDecoration;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.MenuDialog;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.valdafen.commonlib.api.AVCloudApiUtils;
import com.valdafen.commonlib.oss.OssManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExcerptPictureActivity extends XCZBaseFragmentActivity implements View.OnClickListener, OnLoadMoreListener {
    private ImageView close;
    private TextView contri;
    private SmartRefreshLayout swipeRefreshLayout;
    /**
     * Grows page by page in arrival order and backs the adapter; it is never cleared, since
     * refresh is turned off.
     */
    private List<AVObject> imgs = new ArrayList<>();
    /**
     * One-based number of the next page to fetch; the first load sends 1.
     */
    private int page = 1;
    private RecyclerView recyclerView;
    private ExAdapter adapter;
    private RxMatisseUtil rxMatisseUtil;
    private RxMatisseUtil.OnImageSelectListener onImageSelectListener = new RxMatisseUtil.OnImageSelectListener() {
        @Override
        public void onImageLoaded(List<String> list) {
            // Only the first selected path is uploaded; a null or empty selection does nothing.
            if (null != list && list.size() > 0)
                upLoadImg(list.get(0));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_excerpt_picture);
        rxMatisseUtil = new RxMatisseUtil(this);
        rxMatisseUtil.setOnImageSelectListener(onImageSelectListener);
        //注册事件
        close = (ImageView) findViewById(R.id.ep_close);
        close.setOnClickListener(this);
        contri = (TextView) findViewById(R.id.ep_contri);
        contri.setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.ep_recycle);
        swipeRefreshLayout = (SmartRefreshLayout) findViewById(R.id.ep_swipe);
        swipeRefreshLayout.setOnLoadMoreListener(this);
        // With pull-to-refresh off, load-more is the only way new pages arrive.
        swipeRefreshLayout.setEnableRefresh(false);
        recyclerView = (RecyclerView) findViewById(R.id.ep_recycle);
        // Three columns with 3-unit spacing; ExHolder sizes each cell to a third of the screen
        // width to match.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.addItemDecoration(new SpaceItemDecoration(3, 3));
        adapter = new ExAdapter();
        recyclerView.setAdapter(adapter);
        getImags();
    }

    /**
     * 获取图片
     */
    private void getImags() {
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("perPage", 30);
        AVCloudApiUtils.rpcFunctionInBackground("getShareImages", params, new FunctionCallback<List<AVObject>>() {
            @Override
            public void done(List<AVObject> objects, AVException e) {
                // A failed call rolls the page back so it can be retried; an empty page ends
                // paging for good.
                if (e != null) {
                    page--;
                    swipeRefreshLayout.finishLoadMore(false);
                    return;
                }
                // An empty result stops further load-more. A non-empty page reveals the list and
                // is appended, and finishLoadMore is called only for page 2 onward.
                if (objects == null || objects.size() == 0) {
                    swipeRefreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    if (page > 1) {
                        swipeRefreshLayout.finishLoadMore();
                    }
                    imgs.addAll(objects);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ep_close:
                // Closes without setting a result, so the caller gets RESULT_CANCELED.
                finish();
                break;
            case R.id.ep_contri:
                final List<String> strings = new ArrayList<>();
                strings.add("拍照");
                strings.add("相册");
                final MenuDialog.Builder builder = new MenuDialog.Builder(this);
                builder.showItem(strings, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Both choices report back through onImageSelectListener once
                        // onActivityResult forwards the result.
                        switch (position) {
                            case 0://拍照
                                rxMatisseUtil.takePhoto();
                                break;
                            case 1://相册
                                rxMatisseUtil.pickPhoto(1);
                                break;
                            default:
                                break;
                        }
                        builder.dismiss();
                    }
                });
                break;
        }
    }

    class ExHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;

        public ExHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView;
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The height is a third of the screen width, so in the three-column grid each cell is
            // roughly square.
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getScreenWidth(ExcerptPictureActivity.this) / 3));
        }

        public void initData(int position) {
            final AVObject avObject = imgs.get(position);
            // The grid loads a sized variant through Utils.getImgUrl, while the result set below
            // carries the unmodified file URL.
            ImageUtils.loadImage(Utils.getImgUrl(avObject.getAVFile("image").getUrl(), 500), imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("url", avObject.getAVFile("image").getUrl());
                    // The caller reads the URL from the "url" extra; BaseTemplate starts this
                    // screen with request code 103 or 104.
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }
    }

    class ExAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each cell is a bare ImageView; ExHolder sets its scale type and size.
            return new ExHolder(new ImageView(ExcerptPictureActivity.this));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((ExHolder) holder).initData(position);
        }

        @Override
        public int getItemCount() {
            return imgs.size();
        }
    }

    /**
     * 上传图片
     */
    private void upLoadImg(final String path) {
        OssManager manager = OssManager.getInstance();
        manager.init();
        // The listener is registered before the upload starts, so the success and failure
        // callbacks are in place when the upload reports.
        manager.setOssListener(new OssManager.OssUpListener() {
            @Override
            public void upSucess(final String url) {
                // Wraps the uploaded URL as a file record and saves it, so that its object id can
                // be sent on.
                final AVFile avatar = new AVFile("avatar.jpg", url, null);
                AVCloudApiUtils.saveInBackground(avatar, new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        if (null == e) {
                            Map<String, Object> param = new HashMap<>();
                            param.put("id", avatar.getObjectId());
                            try {
                                // The local file is decoded only to read its size; if it cannot be
                                // decoded, 100 by 100 is sent instead.
                                Bitmap bitmap = BitmapFactory.decodeFile(path);
                                param.put("width",bitmap == null ? 100 : bitmap.getWidth());
                                param.put("height", bitmap == null ? 100 : bitmap.getHeight());
                                AVCloudApiUtils.rpcFunctionInBackground("recommendQuoteShareImage", param, new FunctionCallback<Object>() {
                                    @Override
                                    public void done(Object o, AVException e) {
                                        if (null == e) {
                                            ToastUtils.longShowToast("投稿成功");
                                        } else {
                                            ToastUtils.longShowToast("投稿失败");
                                        }
                                    }
                                });
                            }catch (Exception e1){

                            }
                        } else {
                            // Saving the file record failed, so the recommend call is never made.
                            ToastUtils.longShowToast("投稿失败");

                        }
                    }
                });
            }

            @Override
            public void upFail() {
                // The OSS upload failed, so nothing is saved and no cloud call is made.
                ToastUtils.shortShowToast("上传失败");
            }
        });
        manager.upload(path);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Advances the page before fetching; a failed fetch rolls it back.
        page++;
        getImags();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so that RxMatisseUtil can turn camera or gallery results into onImageLoaded
        // calls.
        rxMatisseUtil.onActivityResult(requestCode, resultCode, data);
    }
}
