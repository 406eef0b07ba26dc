/*
 * Lets a signed-in user compose a post for a channel, with a title, body text, an optional linked
 * work, one topic tag, @-mentioned users and up to nine images, and then publish it through the
 * createPost cloud function. onCreate reads the channel and option flags from the intent and
 * builds the screen, but first fetches the full work when only its id was passed. Picker screens
 * report back through onActivityResult by request code, and their results fill shared lists that
 * upPost later reads. On submit, images are uploaded one at a time to object storage and saved as
 * file records, and the post call is made only after the last one succeeds. Title and body drafts
 * are kept in shared preferences between visits.
 */
package com.daltetec.com.xichuangzhu.channel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.AVException;
import cn.leancloud.AVFile;
import cn.leancloud.AVObject;
import cn.leancloud.AVUser;
import cn.leancloud.callback.FunctionCallback;
import cn.leancloud.callback.SaveCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.adapter.GridImageAdapter;
import com.daltetec.com.xichuangzhu.brush.BrushActivity;
import com.daltetec.com.xichuangzhu.controls.UserPhoneController;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.me.SearchUserActivity;
import com.daltetec.com.xichuangzhu.picturer.RxMatisseUtil;
import com.daltetec.com.xichuangzhu.poetry.SearchActivity;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.topic.PostTag;
import com.daltetec.com.xichuangzhu.topic.TagSquareActivity;
import com.daltetec.com.xichuangzhu.topic.TagView;
import com.daltetec.com.xichuangzhu.utils.CloudUtils;
import com.daltetec.com.xichuangzhu.utils.Constant;
import com.daltetec.com.xichuangzhu.utils.DialogFactory;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.SoftKeyBoardListener;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.UploadingDialog;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.FlowLayout;
import com.daltetec.com.xichuangzhu.widget.MenuDialog;
import com.valdafen.commonlib.api.AVCloudApiUtils;
import com.valdafen.commonlib.oss.OssManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NormalWriteActivity extends XCZBaseFragmentActivity {
    private TextView postText, title_text;
    private Works work;
    /**
     * Request code for the tag square screen; onActivityResult uses it to tell a chosen tag apart
     * from the other results.
     */
    private final int tag_code = 113;
    private PostTag postTag;
    private FlowLayout tagFlow;
    private RelativeLayout atLine;
    private EditText quoteTitle, commentContent;
    private String channelId, noteContent;
    private RxMatisseUtil rxMatisseUtil;
    /**
     * showWork and showImg hide the work row and the image grid; needWork and needImg make a work
     * or at least one image required on submit. When the intent omits them, both parts are shown
     * and optional.
     */
    private boolean showWork = true, showImg = true, needWork = false, needImg = false;
    private UploadingDialog dialog;
    private RecyclerView gridview;
    private ItemTouchHelper itemTouchHelper;
    private TextView tvRules;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resize mode lets the window shrink above the soft keyboard instead of being covered by
        // it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_normal_write);
        rxMatisseUtil = new RxMatisseUtil(this);
        rxMatisseUtil.setOnImageSelectListener(onImageSelectListener);
        dialog = new UploadingDialog(this, "正在上传...");
        work = (Works) Works.parseAVObject(getIntent().getStringExtra("work"));
        postTag = (PostTag) AVCloudApiUtils.convertAVObject(getIntent().getStringExtra("postTag"));
        channelId = getIntent().getStringExtra("channelId");
        // When this text is present, initCanvasView uses it as the body in place of any saved body
        // draft.
        noteContent = getIntent().getStringExtra("content");
        showWork = getIntent().getBooleanExtra("showWork", true);
        showImg = getIntent().getBooleanExtra("showImg", true);
        needWork = getIntent().getBooleanExtra("needWork", false);
        needImg = getIntent().getBooleanExtra("needImg", false);
        // A work with no title is treated as a bare reference holding only an id. The full work is
        // fetched first, and the screen is built once the reply arrives.
        if (work != null && TextUtils.isEmpty(work.getTitle())) {
            getRemoteWork(work.getObjectId(), () -> {
                initData();
            });
        } else {
            initData();
        }
    }

    /**
     * Runs the runnable once the cloud function replies. A returned work replaces the current one;
     * on a null result the current work is kept.
     */
    private void getRemoteWork(String workId, Runnable runnable) {
        Map<String, Object> params = new HashMap<>();
        params.put("workId", workId);
        AVCloudApiUtils.rpcFunctionInBackground("getWorkById", params, new FunctionCallback<Works>() {
            @Override
            public void done(Works works, AVException avException) {
                if (works != null) {
                    work = works;
                }
                runnable.run();
            }
        });
    }

    /**
     * initCanvasView must run before initAtLine, because initAtLine attaches its key listener to
     * commentContent, which initCanvasView looks up.
     */
    private void initData() {
        initCanvasView();
        initTag();
        initGrid();
        initAtLine();
    }

    private void initCanvasView() {
        quoteTitle = (EditText) findViewById(R.id.tv_quote_title);
        commentContent = (EditText) findViewById(R.id.tv_quote_content);
        // A saved title draft is restored only when it is non-empty; the body comes from the
        // intent text first and falls back to the body draft.
        if (!SharedParametersService.getStringValue(NormalWriteActivity.this, SharedParametersService.POST_TITLE_DRAFT).isEmpty())
            quoteTitle.setText(SharedParametersService.getStringValue(NormalWriteActivity.this, SharedParametersService.POST_TITLE_DRAFT));
        if (!TextUtils.isEmpty(noteContent)) {
            commentContent.setText(noteContent);
        } else if (!SharedParametersService.getStringValue(NormalWriteActivity.this, SharedParametersService.POST_CREATE_DRAFT).isEmpty())
            commentContent.setText(SharedParametersService.getStringValue(NormalWriteActivity.this, SharedParametersService.POST_CREATE_DRAFT));
        // Puts the cursor after any restored text so typing continues at the end.
        commentContent.setSelection(commentContent.getText().length());
        title_text = (TextView) findViewById(R.id.title_text);
        String title = LikePost.getWriteTitleById(channelId);
        title_text.setText(title);
        postText = (TextView) findViewById(R.id.post_text);
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.poetry_detail_layout);
        // With showWork false the whole work row is gone; otherwise tapping it opens the work
        // search, whose choice comes back under request code 11.
        layout.setVisibility(showWork ? View.VISIBLE : View.GONE);
        initPoetry();
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NormalWriteActivity.this, SearchActivity.class);
                intent.putExtra("type", "writework");
                startActivityForResult(intent, 11);
            }
        });
        tvRules = findViewById(R.id.create_rules);
        tvRules.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    /**
     * With a work, shows the author followed by the title in 《》, left aligned with a 20dp margin;
     * without one, shows the choose-work prompt centred with a 50dp margin.
     */
    private void initPoetry() {
        if(work != null) {
            postText.setText(work.getAuthor() + "《" + work.getTitle() + "》");
            ((RelativeLayout.LayoutParams) postText.getLayoutParams()).leftMargin = Utils.dip2px(this, 20);
            postText.setGravity(Gravity.LEFT);
        } else {
            postText.setText(getString(R.string.cr_choosework));
            ((RelativeLayout.LayoutParams) postText.getLayoutParams()).leftMargin = Utils.dip2px(this, 50);
            postText.setGravity(Gravity.CENTER);
        }
    }

    /**
     * tagIds holds the object ids of tags attached to the post and is checked for duplicates; both
     * lists are sent by upPost only when non-empty, and deleting a tag removes its id from both.
     */
    private List<String> tagIds = new ArrayList<>(), pendingTagIds = new ArrayList<>();
    private TagView addTagView;
    private void initTag() {
        tagFlow = (FlowLayout) findViewById(R.id.tag_line);
        if (postTag != null) {
            tagIds.add(postTag.getObjectId());
        }
        // The TagView built with empty text acts as the add button and stays the last child of the
        // flow; tapping it opens the tag square with tag_code.
        addTagView = new TagView(this, "", 1);
        addTagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NormalWriteActivity.this, TagSquareActivity.class);
                intent.putExtra("from", "create");
                startActivityForResult(intent, tag_code);
            }
        });
        tagFlow.addView(addTagView);
        // A null initial tag is skipped by addTag, leaving only the add button.
        addTag(postTag);
    }

    /**
     * Shows one tag at a time: adding hides the add button and inserts the tag at childCount - 1,
     * just before that button. Deleting removes the view, shows the button again and drops the id
     * from both lists, so the same tag can then be chosen again without the duplicate toast.
     */
    private void addTag(final AVObject tagObject) {
        if (tagObject != null) {
            addTagView.setVisibility(View.GONE);
            final TagView tagView = new TagView(NormalWriteActivity.this, tagObject.getString("name"), 0);
            tagFlow.addView(tagView, tagFlow.getChildCount() - 1);
            tagView.setTagListener(new TagView.DeleteTagListener() {
                @Override
                public void delete() {
                    tagFlow.removeView(tagView);
                    addTagView.setVisibility(View.VISIBLE);
                    String tagId = tagObject.getObjectId();
                    tagIds.remove(tagId);
                    pendingTagIds.remove(tagId);
                }
            });
        }
    }

    /**
     * list holds the local image paths shown in the grid plus one trailing "" that draws the add
     * cell; urlList holds the same paths without that placeholder, so a real image has the same
     * index in both and upload reads urlList.
     */
    private GridImageAdapter adapter;
    private List<String> list = new ArrayList<>(), urlList = new ArrayList<>();

    private void initGrid() {
        gridview = (RecyclerView) findViewById(R.id.gridview);
        // With images turned off, the grid is hidden and no adapter or drag helper is set up.
        if (!showImg) {
            gridview.setVisibility(View.GONE);
            return;
        }
        gridview.setLayoutManager(new GridLayoutManager(this, 3));
        // The grid starts with the add-cell placeholder only.
        list.add("");
        adapter = new GridImageAdapter(list, this);
        gridview.setAdapter(adapter);
        adapter.setListener(new GridImageAdapter.GridAdapterListener() {
            @Override
            public void add() {
                if (list.size() == 10)
                    ToastUtils.shortShowToast("最多可上传9张图片");
                else
                    selectWritingImage();
            }

            @Override
            public void delete(int position) {
                // Example: with nine images and no placeholder, deleting one leaves eight, which
                // is under nine, so "" is appended again and the add cell returns.
                list.remove(position);
                if (list.size() < 9) {
                    if (!list.contains(""))
                        list.add("");
                }
                adapter.notifyItemRemoved(position);
                // Rebinds every cell from the removed position onward, since their positions
                // shifted by one.
                adapter.notifyItemRangeChanged(position, list.size());
                urlList.remove(position);
            }
        });
        // Items can be dragged in all four directions; swipe directions are 0, so swiping does
        // nothing.
        ItemTouchHelper.Callback mCallback = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0) {

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                int fromPosition = viewHolder.getAdapterPosition();//得到拖动ViewHolder的position
                int toPosition = target.getAdapterPosition();//得到目标ViewHolder的position
                // A drag involving the placeholder is refused, so the add cell cannot move and
                // stays last.
                if (list.get(fromPosition).equals("") || list.get(toPosition).equals("")) {
                    return false;
                }
                // Moves the item by adjacent swaps in both lists to keep them aligned; for
                // example, moving from 0 to 2 swaps (0,1) then (1,2), so the dragged item ends at
                // index 2 and the two after it shift up one place.
                if (fromPosition < toPosition) {
                    for (int i = fromPosition; i < toPosition; i++) {
                        Collections.swap(list, i, i + 1);
                        Collections.swap(urlList, i, i + 1);
                    }
                } else {
                    for (int i = fromPosition; i > toPosition; i--) {
                        Collections.swap(list, i, i - 1);
                        Collections.swap(urlList, i, i - 1);
                    }
                }
                adapter.notifyItemMoved(fromPosition, toPosition);
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

            }
        };
        itemTouchHelper = new ItemTouchHelper(mCallback);
        itemTouchHelper.attachToRecyclerView(gridview);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each request code has its own branch: 11 for a chosen work, 12 for a hand-drawn image,
        // req_cod for a mentioned user and tag_code for a topic; any other code goes to the image
        // picker helper.
        if (requestCode == 11) {
            if (data == null) return;
            L.i("work==" + data.getStringExtra("work"));
            work = (Works) AVCloudApiUtils.convertAVObject(data.getStringExtra("work"));
            if (work != null) {
                Runnable runnable = () -> {
                    initPoetry();
                    postText.requestLayout();
                };
                // A returned work with no title holds only an id, so it is fetched in full before
                // the label is refreshed.
                if (TextUtils.isEmpty(work.getTitle())) {
                    getRemoteWork(work.getObjectId(), runnable);
                } else {
                    runnable.run();
                }
            }
        } else if (requestCode == 12) {
            if (data == null) return;
            String brushUrl = data.getStringExtra("brushUrl");
            // Inserts before the placeholder; for example, eight images plus "" give size 9, the
            // insert makes 10, and index 9 (the placeholder) is removed, leaving nine images and
            // no add cell.
            list.add(list.size() - 1, brushUrl);
            if (list.size() == 10) {
                list.remove(9);
            }
            adapter.notifyDataSetChanged();
            urlList.add(brushUrl);
        } else if (requestCode == req_cod) {
            if (data != null) {
                AVUser user = (AVUser) AVCloudApiUtils.convertAVObject(data.getStringExtra("user"));
                L.i("av==" + user);
                if (user != null) {
                    // The mention is appended at the end of the text, not at the cursor, and its
                    // id and display text go into usIds and mList at the same index, which the
                    // delete-key handler relies on.
                    commentContent.append("@" + user.getUsername());
                    int index = commentContent.getText().length();
                    commentContent.setSelection(index);
                    usIds.add(user.getObjectId());
                    mList.add("@" + user.getUsername());
                }
            }
        } else if (requestCode == tag_code) {
            if (data != null) {
                PostTag postTagAdd = (PostTag) AVCloudApiUtils.convertAVObject(data.getStringExtra("postTag"));
                if (postTagAdd != null) {
                    // A tag already in tagIds is refused with a toast instead of being shown
                    // twice.
                    if (tagIds.contains(postTagAdd.getObjectId())) {
                        showToastInfo("话题已添加");
                        return;
                    }
                    addTag(postTagAdd);
                    tagIds.add(postTagAdd.getObjectId());
                }
            }
        } else rxMatisseUtil.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Receives images from the camera or album helper and adds them before the placeholder, with
     * the same nine-image cap as the brush result.
     */
    private RxMatisseUtil.OnImageSelectListener onImageSelectListener = new RxMatisseUtil.OnImageSelectListener() {
        @Override
        public void onImageLoaded(List<String> urls) {
            if (urls != null && urls.size() > 0) {
                list.addAll(list.size() - 1, urls);
                if (list.size() == 10) {
                    list.remove(9);
                }
                adapter.notifyDataSetChanged();
                urlList.addAll(urls);
            }
        }
    };

    /**
     * The cancel action goes through the same draft prompt as the back key.
     */
    public void cancelWriteNote(View view) {
        showSaveAlert();
    }

    /**
     * Checks run in order (login, non-empty body, required work, required image, phone check, no
     * upload in progress), and each failure stops submission before the confirm dialog appears.
     */
    public void onSubmitWritingToServer(View v) {
        if (AVUser.getCurrentUser() == null) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        if (TextUtils.isEmpty(commentContent.getText().toString().trim())) {
            DialogFactory.hintDialog(this, "文字不能为空");
            return;
        }
        if (needWork && work == null) {
            showToastInfo("请选择作品");
            return;
        }
        if (needImg && urlList.size() < 1) {
            showToastInfo("请选择图片");
            return;
        }
        if (!UserPhoneController.checkUserPhone(this))
            return;
        // count is non-zero while an upload chain is partway through its images.
        if (count != 0) {
            showToastInfo("正在上传，请勿重复操作");
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确认上传吗？")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // Drafts are erased as soon as the user confirms, before the upload result
                        // is known.
                        clearDraft();
                        commitPost();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * count is both the number of images saved so far and the urlList index of the one being
     * processed; it goes back to 0 after the post call or after a failure. avFileList collects the
     * saved file ids in urlList order.
     */
    private int count = 0;
    private List<String> avFileList = new ArrayList<>();

    /**
     * Clears ids left from an earlier attempt, then either starts the upload chain at the first
     * image or, with no images, posts straight away with null.
     */
    private void commitPost() {
        dialog.show();
        avFileList.clear();
        if (urlList != null && urlList.size() > 0) {
            upLoadImg(urlList.get(0));
        } else {
            upPost(null);
        }
    }

    /**
     * Installs one listener on the storage manager and uploads the first image; each successful
     * save then starts the next upload through the same listener, so the images go up one after
     * another in grid order.
     */
    private void upLoadImg(final String uri) {
        final OssManager ossManager = OssManager.getInstance();
        ossManager.init();
        ossManager.setOssListener(new OssManager.OssUpListener() {
            @Override
            public void upSucess(String url) {
                // The file extension follows the path suffix: a path ending in gif gives ".gif",
                // and any other path gives ".png".
                String path = (urlList.get(count).endsWith("gif") ? ".gif" : ".png");
                L.i("succ==" + url);
                // The file record points at the uploaded URL; its object id can only be read after
                // the save completes.
                final AVFile avFile = new AVFile("android_writing" + path, url, null);
                AVCloudApiUtils.saveInBackground(avFile, new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        L.i("save==" + e + "," + count + "," + urlList.size());
                        if (e == null) {
                            avFileList.add(avFile.getObjectId());
                            count++;
                            // Example: with three images, count becomes 1, 2 and then 3; at 3 it
                            // equals the size, so upPost receives three ids and count is reset.
                            if (count == urlList.size()) {
                                upPost(avFileList);
                                count = 0;
                            } else {
                                ossManager.upload(urlList.get(count));
                            }
                        } else {
                            ToastUtils.shortShowToast("上传失败，请重新上传");
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            // Resets the chain so a later submit starts again from the first
                            // image.
                            count = 0;
                            avFileList.clear();
                        }
                    }
                });

            }

            @Override
            public void upFail() {
                ToastUtils.shortShowToast("上传失败，请重新上传");
                if (dialog != null) {
                    dialog.dismiss();
                }
                // A failed storage upload resets the same state as a failed save.
                count = 0;
                avFileList.clear();
            }
        });
        ossManager.upload(uri);
    }

    /**
     * Builds the createPost parameters; the work, image, mention and tag keys are added only when
     * there is something to send.
     */
    private void upPost(List<String> fileList) {
        Map<String, Object> params = new HashMap<>();
        params.put("channelId", channelId);
        if (work != null) {
            params.put("workId", work.getObjectId());
        }
        params.put("title", quoteTitle.getText().toString().trim());
        // The title is sent trimmed, but the body is sent exactly as typed; trimming is used only
        // for the empty check.
        params.put("text", commentContent.getText().toString());
        if (fileList != null && fileList.size() > 0) {
            params.put("imageIds", fileList);
            Bitmap bitmap = null;
            try {
                // The size sent comes from the first grid cell, which is the first image after any
                // dragging; if decoding fails or returns null, 100 by 100 is sent instead.
                bitmap = BitmapFactory.decodeFile(list.get(0));
            } catch (Exception e) {

            }
            params.put("imageWidth", bitmap == null ? 100 : bitmap.getWidth());
            params.put("imageHeight", bitmap == null ? 100 : bitmap.getHeight());
        }
        if (usIds != null && usIds.size() > 0) {
            params.put("includeUserIds", usIds);
        }
        if (tagIds != null && tagIds.size() > 0) {
            params.put("tagIds", tagIds);
        }
        if (pendingTagIds != null && pendingTagIds.size() > 0) {
            params.put("pendingTagIds", pendingTagIds);
        }
        AVCloudApiUtils.rpcFunctionInBackground("createPost", params, new FunctionCallback<AVObject>() {
            @Override
            public void done(AVObject avObject, AVException e) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // On success, shows the post tip, stores the new post id in the shared static
                // field and closes the screen.
                if (e == null && avObject != null) {
                    showToastInfo(CloudUtils.getPostTip(0));
                    Constant.staticPostID = avObject.getObjectId();
                    NormalWriteActivity.this.finish();
                } else if (e != null) {
                    showToastInfo(e.getMessage());
                }
            }
        });
    }

    public void selectWritingImage() {
        List<String> items = new ArrayList<>();
        items.add("拍照");
        items.add(getString(R.string.pernalinfomation_album));
        // The hand-drawing item is added only on tablets and only for the two channels marked
        // below, so menu position 2 exists only in that case.
        if (ScreenUtils.isTabletDevice(this)) {
            if (channelId.equals("56ebd9b4816dfa0052dc3618")) {//Calligraphy touchScreen
                items.add(getString(R.string.shouxie));
            } else if (channelId.equals("56ebdd3f731956005d0d557f")) {//painting touchScreen
                items.add(getString(R.string.shouhui));
            }
        }
        final MenuDialog.Builder builder = new MenuDialog.Builder(this);
        builder.showItem(items, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                switch (position) {
                    case 0:
                        rxMatisseUtil.takePhoto();
                        break;
                    case 1:
                        // The placeholder is counted in list.size(), so the pick limit is the
                        // number of free slots; for example, three images give size 4 and 10 - 4 =
                        // 6.
                        rxMatisseUtil.pickPhoto(10 - list.size());
                        break;
                    case 2:
                        Intent intent = new Intent(NormalWriteActivity.this, BrushActivity.class);
                        // The drawing comes back under request code 12.
                        startActivityForResult(intent, 12);
                        break;
                    default:
                        break;
                }
                builder.dismiss();
            }
        });
    }

    private List<String> mList = new ArrayList<>();
    private final int req_cod = 101;
    private List<String> usIds = new ArrayList<>();

    private void initAtLine() {
        atLine = (RelativeLayout) findViewById(R.id.at_line);
        // Tapping the mention bar opens the user search, whose choice returns under req_cod.
        atLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NormalWriteActivity.this, SearchUserActivity.class);
                intent.putExtra("type", "at");
                startActivityForResult(intent, req_cod);
            }
        });
        SoftKeyBoardListener softKeyBoardListener = new SoftKeyBoardListener(this);
        softKeyBoardListener.setOnSoftKeyBoardChangeListener(new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                L.i("soh==show" + height);
                // The mention bar is visible only while the soft keyboard is showing.
                atLine.setVisibility(View.VISIBLE);
            }

            @Override
            public void keyBoardHide(int height) {
                L.i("soh==hide" + height);
                atLine.setVisibility(View.GONE);
            }
        });
        // Makes the delete key remove a whole mention when the cursor sits inside or at the end of
        // it.
        commentContent.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        int lenghIndex = 0;
                        int cursorIndex = commentContent.getSelectionStart();
                        try {
                            for (int i = 0; i < mList.size(); i++) {
                                // Each search starts just past the previous mention found, so
                                // duplicate mention texts are matched in the order they appear.
                                lenghIndex = commentContent.getText().toString().indexOf(mList.get(i), lenghIndex);
                                if (lenghIndex != -1) {
                                    // Example: the text "hi @Ann" with "@Ann" found at 3 and
                                    // length 4 matches a cursor from 4 to 7, so the whole "@Ann"
                                    // is cut, leaving "hi " with the cursor at 3.
                                    if (cursorIndex <= mList.get(i).length() + lenghIndex && cursorIndex > lenghIndex) {
                                        String content = commentContent.getText().toString();
                                        String str1 = content.substring(0, lenghIndex);
                                        String str2 = content.substring(mList.get(i).length() + lenghIndex);
                                        commentContent.setText(str1 + str2);
                                        // Removing the same index from both lists keeps names and
                                        // ids paired.
                                        mList.remove(i);
                                        usIds.remove(i);
                                        commentContent.setSelection(lenghIndex);
                                        // Returning true consumes the key so no extra character is
                                        // deleted.
                                        return true;
                                    }
                                    lenghIndex += mList.get(i).length();
                                } else {
                                    lenghIndex += mList.get(i).length();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Returning false lets the normal single-character delete happen.
                return false;
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the draft prompt, and returning true stops the default close.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showSaveAlert();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A blank body closes the screen without asking and erases both drafts, even if a title was
     * typed. Otherwise the user either saves both fields as drafts or discards them, and both
     * choices close the screen.
     */
    private void showSaveAlert() {
        if (TextUtils.isEmpty(commentContent.getText().toString().trim())) {
            clearDraft();
            finish();
        } else {
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setMessage("需要保存草稿吗？")
                    .setPositiveButton("保存", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SharedParametersService.saveStringValue(NormalWriteActivity.this, SharedParametersService.POST_TITLE_DRAFT, quoteTitle.getText().toString());
                            SharedParametersService.saveStringValue(NormalWriteActivity.this, SharedParametersService.POST_CREATE_DRAFT, commentContent.getText().toString());
                            showToastInfo("保存成功");
                            NormalWriteActivity.this.finish();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            clearDraft();
                            NormalWriteActivity.this.finish();
                        }
                    })
                    .show();
            // On tablets the dialog is widened to 90% of the screen width.
            if (ScreenUtils.isTabletDevice(this) && dialog.getWindow() != null) {
                dialog.getWindow().setLayout((int) (ScreenUtils.getScreenWidth(this) * 0.90), ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    /**
     * Empty strings act as "no draft", because initCanvasView restores only non-empty values.
     */
    private void clearDraft() {
        SharedParametersService.saveStringValue(this, SharedParametersService.POST_TITLE_DRAFT, "");
        SharedParametersService.saveStringValue(this, SharedParametersService.POST_CREATE_DRAFT, "");
    }
}
