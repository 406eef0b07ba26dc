/*
 * Shows a three-column grid of shared images that are fetched page by page from the cloud function
 * "getQuoteShareImages", and returns the full URL of the tapped image to the caller as the
 * activity result. onCreate requests page 1, and each onLoad from the swipe layout advances `page`
 * and calls getImags, which appends the results to `imgs` and refreshes the adapter. The adapter
 * and holder read `imgs` directly, so that list is the state the loader and the grid share. The
 * contribute button starts a second path: a single image is picked, uploaded as a file, and then
 * registered through "recommendQuoteShareImage" with its file id and pixel size.
 */
package com.daltetec.xichuangzhu.lean.vip;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.SaveCallback;
import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.lean.utils.ImageUtils;
import com.daltetec.xichuangzhu.lean.utils.LoadingDialog;
import com.daltetec.xichuangzhu.lean.utils.RxMatisseUtil;
import com.daltetec.xichuangzhu.lean.utils.SpaceItemDecoration;
import com.daltetec.xichuangzhu.lean.utils.SwipeRefreshLayout;
import com.daltetec.xichuangzhu.lean.utils.ToastUtils;
import com.daltetec.xichuangzhu.lean.utils.Utils;
import com.zhihu.matisse.OnImageSelectListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExcerptPictureActivity extends XCZBaseFragmentActivity implements
        SwipeRefreshLayout.OnLoadListener, View.OnClickListener {

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private ExAdapter adapter;
    /**
     * Holds every loaded page in request order; the shown code only appends to it, so positions
     * already on screen keep their index.
     */
    private List<AVObject> imgs = new ArrayList<>();
    /**
     * One-based number of the last page asked for; getImags sends it to the server and the error
     * path winds it back.
     */
    private int page = 1;
    private ImageView close;
    private TextView contri;

    private RxMatisseUtil rxMatisseUtil;

    private LoadingDialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_excerpt_picture);

        rxMatisseUtil = new RxMatisseUtil(this);
        // The listener is set here, before any click can open the picker, because the picked paths
        // come back through it.
        rxMatisseUtil.setOnImageSelectListener(onImageSelectListener);

        dialog = new LoadingDialog(this);
        close = findViewById(R.id.ep_close);
        close.setOnClickListener(this);

        contri = findViewById(R.id.ep_contri);
        contri.setOnClickListener(this);

        recyclerView = findViewById(R.id.ep_recycle);

        swipeRefreshLayout = findViewById(R.id.ep_swipe);
        swipeRefreshLayout.setOnLoadListener(this);
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setColors();

        recyclerView = findViewById(R.id.ep_recycle);
        // Three columns; ExHolder sets each cell's height to a third of the screen width, so cells
        // come out close to square.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.addItemDecoration(new SpaceItemDecoration(3, 3));
        adapter = new ExAdapter();
        recyclerView.setAdapter(adapter);


        // The first page is requested straight away. It does not go through onLoad, so page stays
        // at 1.
        getImags();

    }

    @Override
    public void onLoad() {
        // The page is incremented before fetching, so an empty response still moves the counter
        // forward. A failed request moves it back.
        page++;
        getImags();
    }

    /**
     * Shows the loading dialog and asks the cloud function for the current page; the callback
     * appends the results or winds the page counter back.
     */
    private void getImags() {
        dialog.show();
        Map<String, Object> map = new HashMap<>();
        // The page number is sent as a string, so page 2 goes out as "2".
        map.put("page", page + "");
        AVCloud.rpcFunctionInBackground("getQuoteShareImages", map, new FunctionCallback<List<AVObject>>() {
            @Override
            public void done(List<AVObject> avObjects, AVException e) {
                // Dismissed before any branch, so the dialog closes on error, on empty results and
                // on data.
                dialog.dismiss();
                if (null != e) {
                    // The page is moved back so the next load asks for the same page again.
                    if (page > 1) {
                        page--;
                        swipeRefreshLayout.setLoading(false, false);
                    }
                    ToastUtils.longShowToast("加载失败");
                    return;
                }
                // A null list or an empty list takes the else branch, which is treated as
                // having no more data.
                if (null != avObjects && avObjects.size() != 0) {
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    // Only pages after the first come from onLoad, so only those have a loading
                    // state to clear.
                    if (page > 1) {
                        swipeRefreshLayout.setLoading(false, false);
                    }
                    imgs.addAll(avObjects);
                    // A full refresh is used even though only new rows were added at the end.
                    adapter.notifyDataSetChanged();
                } else {
                    swipeRefreshLayout.setLoading(false, true);
                }
            }
        });

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ep_close:
                finish();
                break;
            case R.id.ep_contri:
                // Asks for one image. The result comes back through onActivityResult to
                // rxMatisseUtil and then to onImageSelectListener.
                rxMatisseUtil.pickPhonto(1);
                break;
        }
    }

    private OnImageSelectListener onImageSelectListener  = new OnImageSelectListener() {
        @Override
        public void onImageLoaded(List<String> imagePathList) {
            if (imagePathList !=  null && imagePathList.size() > 0) {
                // Only the first path is used; a null or empty list does nothing.
                upLoadImg(imagePathList.get(0));
            }
        }
    };

    /**
     * Two steps: upload the local file, then register it by object id. An empty path is ignored
     * without any message.
     */
    private void upLoadImg(final String uri) {
        if (!TextUtils.isEmpty(uri)) {
            try {
                // Every upload gets the same file name; the content is read from the local path.
                final AVFile avFile = AVFile.withAbsoluteLocalPath("android_writing" + ".png", uri);
                avFile.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        if (null == e) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("id", avFile.getObjectId());
                            // The file is decoded only to read its pixel size. If decoding returns
                            // null, both sides fall back to 100, so an unreadable image is
                            // reported as 100x100.
                            Bitmap bitmap = BitmapFactory.decodeFile(uri);

                            map.put("width", null == bitmap ? 100 :  bitmap.getWidth());
                            map.put("height", null == bitmap ? 100 :  bitmap.getHeight());

                            // Runs only inside the successful save callback, so the id put in the
                            // map comes from a stored file.
                            AVCloud.rpcFunctionInBackground("recommendQuoteShareImage", map, new FunctionCallback<Object>() {
                                @Override
                                public void done(Object object, AVException e) {
                                    if (null == e) {
                                        ToastUtils.longShowToast("投稿成功");
                                    } else {
                                        ToastUtils.longShowToast("投稿失败");
                                    }
                                }
                            });


                        } else {
                            // Upload failure shows the same message as a failed registration.
                            ToastUtils.longShowToast("投稿失败");
                        }


                    }
                });
            } catch (Exception e) {
                // Errors thrown while creating or starting the upload, such as an unreadable path,
                // are reported the same way.
                ToastUtils.longShowToast("投稿失败");
            }

        }


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results with no data intent return before the picker helper sees them.
        if (null == data){
            return;
        }

        rxMatisseUtil.onActivityResult(requestCode, resultCode, data);

    }

    class ExHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;

        public ExHolder(View itemView) {
            super(itemView);
            // The cell view is the ImageView itself; onCreateViewHolder creates a bare ImageView
            // for each holder.
            imageView = (ImageView) itemView;
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Height is a third of the screen width; on a 1080 px wide screen each cell is 360 px
            // tall.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getScreenWidth(ExcerptPictureActivity.this) / 3);
            imageView.setLayoutParams(layoutParams);
        }

        public void initData(int position) {
            final AVObject avObject = imgs.get(position);

            // The grid loads the image URL with a resize query added, while the click handler
            // returns the plain URL.
            ImageUtils.loadImage(avObject.getAVFile("image").getUrl() + "?imageView2/2/w/300", imageView);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // The "url" extra matches the key ExcerptShareActivity reads when it gets a
                    // RESULT_OK result for request code 103.
                    intent.putExtra("url", avObject.getAVFile("image").getUrl());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }

    }

    class ExAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ExHolder(new ImageView(ExcerptPictureActivity.this));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ExHolder exHolder = (ExHolder) holder;
            exHolder.initData(position);
        }

        @Override
        public int getItemCount() {
            // The count is read live from imgs, so notifyDataSetChanged after an append picks up
            // the new rows.
            return imgs.size();
        }
    }
}
