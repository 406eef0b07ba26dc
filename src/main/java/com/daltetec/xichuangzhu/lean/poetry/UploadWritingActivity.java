/*
 * Posts an image work, tied to a chosen literary work, to the channel passed in the intent, using
 * the AVOS Cloud SDK. The work comes from the intent or from a search screen's result. The image
 * paths live in list, which the grid adapter shows. Submitting checks login, work and images, then
 * uploads each image as an AVFile in the background. onUploadDone counts the callbacks, and only
 * when every upload has reported without failure does upPost save the Post. The channel id also
 * picks the title and which of three isWork flags the Post gets.
 */
package com.daltetec.xichuangzhu.lean.poetry;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.SharedParametersService;
import com.daltetec.xichuangzhu.lean.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.lean.XichuangzhuApplication;
import com.daltetec.xichuangzhu.lean.adapter.GridImageAdapter;
import com.daltetec.xichuangzhu.lean.fragment.FragmentDayRewar;
import com.daltetec.xichuangzhu.lean.login.LoginActivity;
import com.daltetec.xichuangzhu.lean.poetry.model.Works;
import com.daltetec.xichuangzhu.lean.utils.GridViewForScrollView;
import com.daltetec.xichuangzhu.lean.utils.LoadingDialog;
import com.daltetec.xichuangzhu.lean.utils.ToastUtils;
import com.daltetec.xichuangzhu.lean.utils.Utils;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/*
上传创作作品界面
 */

public class UploadWritingActivity extends XCZBaseFragmentActivity {


    private GridViewForScrollView gridview;
    private GridImageAdapter adapter;
    private LoadingDialog dialog;
    private ImageView imageView;
    private EditText commentContent;
    private TextView postText;
    private TextView title_text;

    private Works work;
    private Bitmap image;
    private String channelId;

    private List<String> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_writing_comment);

        dialog = new LoadingDialog(this);
        // work may be null here, but channelId is later compared without a null check, so the
        // launching intent must carry a channel extra.
        work = (Works) getIntent().getSerializableExtra("work");
        channelId = getIntent().getStringExtra("channel");
        initCanvasView();
    }

    private void initCanvasView() {

        initGrid();
        commentContent = (EditText) findViewById(R.id.comment_content);
        imageView = (ImageView) findViewById(R.id.writing_image);
        title_text = (TextView) findViewById(R.id.title_text);
        // Only the two ids checked here change the title; any other channel keeps the layout's
        // title text.
        if (channelId.equals("56ebdd3f731956005d0d557f"))
            title_text.setText("上传绘画");
        else if (channelId.equals("56ebd7ebda2f60004c8218d2"))
            title_text.setText("上传配图");

        // 40 dp of vertical padding, converted to pixels for the screen density.
        int paddingsize = Utils.dip2px(this, 40);
        imageView.setPadding(0, paddingsize, 0, paddingsize);

        // A draft held by the application object prefills the text box.
        if (!XichuangzhuApplication.getInstance().getCommentDraft().isEmpty()) {
            commentContent.setText(XichuangzhuApplication.getInstance().getCommentDraft());
        }
        //choose work
        postText = (TextView) findViewById(R.id.post_text);
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.poetry_detail_layout);
        // A preset work shows as author and title in book-title marks; without one the row becomes
        // a centered prompt to pick a work.
        if (work != null) {
            postText.setText(work.getAuthor() + "《" + work.getTitle() + "》");
            postText.setGravity(Gravity.LEFT);
        } else {
            postText.setText("+ 请选择文学作品");
            postText.setGravity(Gravity.CENTER);
        }
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a work chosen, a tap opens its detail page, using the second detail screen
                // when the stored TRANS_LAYOUT value is 2; otherwise it opens search, whose result
                // returns to onActivityResult under request code 11.
                if (work != null) {
                    Intent intent;
                    int layout = SharedParametersService.getIntValue(UploadWritingActivity.this, "TRANS_LAYOUT");
                    if (layout == 2) {
                        intent = new Intent(UploadWritingActivity.this, PoetryDetSecActivity.class);
                    } else {
                        intent = new Intent(UploadWritingActivity.this, PoetryDetailAct.class);
                    }
                    intent.putExtra("from", FragmentDayRewar.class.getSimpleName());
                    intent.putExtra(Works.class.getSimpleName(), work.getId());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(UploadWritingActivity.this, SearchActivity.class);
                    intent.putExtra("type", "writework");
                    startActivityForResult(intent, 11);

                }
            }
        });

    }

    private void initGrid() {

        gridview = (GridViewForScrollView) findViewById(R.id.gridview);
        // list starts with one empty entry, which the grid keeps as its add slot; the real image
        // paths are the non-empty entries, so a size of 10 means nine images.
        list.add("");
        adapter = new GridImageAdapter(list, this);
        gridview.setAdapter(adapter);
        adapter.setListener(new GridImageAdapter.GridAdapterListener() {
            @Override
            public void add() {
                if (list.size() == 10) {
                    ToastUtils.shortShowToast("最多可上传9张图片");
                } else
                    selectWritingImage();
            }

            @Override
            public void delete(int position) {
                // Removes the entry at the adapter's position from the shared list and redraws the
                // grid.
                list.remove(position);
                adapter.notifyDataSetChanged();
            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A search that returns no data leaves the current work as it is.
        if (data == null) {
            return;
        }

        if (requestCode == 11) {
            // The returned work replaces any earlier one; a null extra keeps the old one and its
            // label.
            work = (Works) data.getSerializableExtra("work");
            if (work != null) {
                postText.setText(work.getAuthor() + "<<" + work.getTitle() + ">>");
                postText.setGravity(Gravity.LEFT);
            }
            return;
        }

    }


    public void onAddWritingImage(View view) {

        selectWritingImage();
    }

    public void cancelWriteNote(View view) {
        finish();
    }

    public void onSubmitWritingToServer(View view) {

        // The checks run in this order: login, then work, then at least one image path besides the
        // empty first entry.
        if (AVUser.getCurrentUser() == null) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            return;
        }

        if (work == null) {
            Toast.makeText(UploadWritingActivity.this, "请选择文学作品~", Toast.LENGTH_SHORT).show();
            return;
        }

        if (list.size() < 2) {
            showToastInfo("请上传图片");
            return;
        }

        // Both are reset on each submit, so a retry starts from zero callbacks and no failure.
        count = 0;
        uploadFailed = false;
        dialog.show();

        // files is filled in list order and shared by every callback; upPost receives it only
        // after all uploads have reported.
        final List<AVFile> files = new ArrayList<>();

        for (String imagePath : list) {
            try {
                // Skips the empty add-slot entry, so one AVFile is made per real path.
                if (TextUtils.isEmpty(imagePath)) {
                    continue;
                }
                // Every file gets the same remote name; each one is still a separate upload.
                AVFile mfile = AVFile.withAbsoluteLocalPath("android_writing.png", imagePath);
                files.add(mfile);
                mfile.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        // The Post is saved only after every upload callback has fired, and only
                        // when none of them failed.
                        if (e != null) {
                            uploadFailed = true;
                        }
                        onUploadDone(files);
                    }
                });
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // A missing local file counts as a finished, failed upload, so the callback total
                // can still reach its target.
                uploadFailed = true;
                onUploadDone(files);
            }
        }
    }

    private void onUploadDone(List<AVFile> files) {
        // The target is list.size() - 1, the number of real paths when exactly one empty entry
        // exists; for example, three images give a list of four, so the third call makes the
        // decision.
        count++;
        if (count == list.size() - 1) {
            if (uploadFailed) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                Toast.makeText(UploadWritingActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
            } else {
                upPost(files);
            }
        }
    }


    /**
     * The counter is reset at each submit.
     */
    private int count = 0;//回调数量

    private boolean uploadFailed = false;


    private void upPost(List<AVFile> files) {

        // The Post points to the channel by id only, without fetching it.
        AVObject post = new AVObject("Post");
        AVObject channel = AVObject.createWithoutData("Channel", channelId);

        post.put("text", commentContent.getText().toString());
        post.put("user", AVUser.getCurrentUser());

        post.put("workId", work.getId());
        post.put("isWorkAccessory", true);
        // Exactly one of the three isWork flags is set, chosen by channel id; any id other than
        // the two checked counts as writing.
        if (channelId.equals("56ebdd3f731956005d0d557f"))
            post.put("isWorkPainting", true);
        else if (channelId.equals("56ebd7ebda2f60004c8218d2"))
            post.put("isWorkPicture", true);
        else
            post.put("isWorkWriting", true);

        post.put("channel", channel);
        // image is the first uploaded file in list order, and images holds all of them.
        post.put("image", files.get(0));
        post.put("images",files);

        try {
            // Only list entry 1 is decoded for the size; a failed decode falls back to 100 by 100.
            image = BitmapFactory.decodeFile(list.get(1));
        } catch (Exception e) {
        }
        post.put("imageWidth", image == null ? 100 : image.getWidth());
        post.put("imageHeight", image == null ? 100 : image.getHeight());

        // The dialog is closed in either outcome; the screen finishes only on success.
        post.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (e == null) {
                    finish();
                    Toast.makeText(UploadWritingActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(UploadWritingActivity.this, "上传失败", Toast.LENGTH_SHORT).show();

                }
            }
        });
    }


    public void selectWritingImage() {
        List<String> imgList = new ArrayList<String>();
        // The popup offers a single album entry; tapping any item only hides it.
        imgList.add(getString(R.string.pernalinfomation_album));

        initSharePopupWindow();
        showSharePopupWindow(null, imgList, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hideAlert();
            }
        });

    }

}
