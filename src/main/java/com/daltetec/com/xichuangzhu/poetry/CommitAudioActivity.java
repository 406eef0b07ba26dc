/*
 * Lets a signed-in user publish a recorded reading of a work as a post, with optional topic tags
 * and @-mentioned users. onCreate reads the work, the local recording path and its duration in
 * milliseconds from the intent, then wires up playback preview, the tag row and the mention row.
 * Tag and user pickers return through onActivityResult, which fills the id lists sent with the
 * post. Mentions are kept as parallel lists, mList for the inserted "@name" text and usIds for the
 * user ids, and backspace handling removes from both at the same index. Commit runs in a fixed
 * chain: upload the file with OssManager, save an AVFile for the returned path, then call the
 * cloud function "createPost" with the new file's id.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.leancloud.AVException;
import cn.leancloud.AVFile;
import cn.leancloud.AVObject;
import cn.leancloud.AVUser;
import cn.leancloud.callback.FunctionCallback;
import cn.leancloud.callback.SaveCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.audios.AudioPlayer;
import com.daltetec.com.xichuangzhu.controls.UserPhoneController;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.me.SearchUserActivity;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.topic.PostTag;
import com.daltetec.com.xichuangzhu.topic.TagSquareActivity;
import com.daltetec.com.xichuangzhu.topic.TagView;
import com.daltetec.com.xichuangzhu.utils.CloudUtils;
import com.daltetec.com.xichuangzhu.utils.Constant;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.SoftKeyBoardListener;
import com.daltetec.com.xichuangzhu.utils.UploadingDialog;
import com.daltetec.com.xichuangzhu.vip.AudioModel;
import com.daltetec.com.xichuangzhu.widget.FlowLayout;
import com.valdafen.commonlib.api.AVCloudApiUtils;
import com.valdafen.commonlib.oss.OssManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommitAudioActivity extends XCZBaseFragmentActivity {
    private UploadingDialog dialog;
    /**
     * Falls back to a fixed channel id when the intent gives none or an empty one.
     */
    private String channelId;

    //voice
    private String filename;
    /**
     * Recording length in milliseconds, as divided by 1000 wherever seconds are needed; defaults
     * to 0 when the extra is missing.
     */
    private long duration;
    private RelativeLayout audioCtrlLayout;
    private ProgressBar audioPlayProgress;
    private ImageView audioPlayImage;
    private TextView audioTimeText;
    private TextView tvRules;
    private EditText commentContent;

    /**
     * Deserialized from the "work" extra; when it is null onCreate stops before any view lookup or
     * listener setup.
     */
    private Works works;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_audio_commit);
        dialog = new UploadingDialog(CommitAudioActivity.this, "正在上传...");

        channelId = getIntent().getStringExtra("channelId");
        if (TextUtils.isEmpty(channelId)) {
            channelId = "56ebd9e57db2a20052ff4c96";
        }
        // The work arrives as a serialized string and is rebuilt into an object here.
        works = (Works) AVCloudApiUtils.convertAVObject(getIntent().getStringExtra("work"));
        if (works == null) {
            return;
        }
        duration = getIntent().getLongExtra("duration", 0);
        filename = getIntent().getStringExtra("audio");
        initCanvasView();
        setAudioPlarImageOnClickListener();
        initTag();
        initAtLine();

    }

    private void initCanvasView() {
        audioCtrlLayout = findViewById(R.id.audio_ctrl_layout);
        audioCtrlLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playAudio();
            }
        });
        audioPlayProgress = findViewById(R.id.play_progress);
        audioPlayImage = findViewById(R.id.sound_image);
        audioTimeText = findViewById(R.id.time_text);
        commentContent = findViewById(R.id.comment_content);
        audioCtrlLayout.setPadding(0, 20, 0, 0);
        audioCtrlLayout.setVisibility(View.VISIBLE);
        audioCtrlLayout.setPadding(0, 13, 0, 0);
        // Splits milliseconds into minutes and seconds, e.g. 75000 gives min 1 and sed 15, shown
        // as 1'15"; 45000 gives 0 minutes, so only 45" is shown.
        int min = (int) (duration / 1000 / 60);
        int sed = (int) (duration / 1000 % 60);
        String timestr = String.valueOf(sed) + "\"";
        if (min != 0) {
            timestr = String.valueOf(min) + "'" + timestr;
        }
        audioTimeText.setText(timestr);
        tvRules = findViewById(R.id.create_rules);
        tvRules.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


    }

    private TagView addTagView;
    private FlowLayout tagFlow;
    /**
     * Request code for the tag picker, kept distinct from req_cod (101) so onActivityResult can
     * tell the two pickers apart.
     */
    private final int tag_code = 113;
    /**
     * Ids from the "postTag" result; pendingTagIds holds ids from the "pendingTag" result. Each
     * list is sent to createPost only when it is non-empty.
     */
    private List<String> tagIds = new ArrayList<>();
    private List<String> pendingTagIds = new ArrayList<>();

    private void initTag() {
        tagFlow = findViewById(R.id.tag_line);
        addTagView = new TagView(this, "", 1);
        addTagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult((new Intent(CommitAudioActivity.this, TagSquareActivity.class))
                        .putExtra("from", "create"), tag_code);
            }
        });
        // The add button is the first child, and later tags are inserted before it, so it stays
        // last in the flow.
        tagFlow.addView(addTagView);

    }

    /**
     * Adding a tag hides the add button, and deleting any tag shows it again. The delete handler
     * removes the id from both lists because it does not track which list the tag came from.
     */
    private void addTag(AVObject post_tag) {
        if (post_tag != null) {
            addTagView.setVisibility(View.GONE);
            final TagView tagView = new TagView(this, post_tag.getString("name"), 0);
            // Index getChildCount() - 1 places the new tag just before the add button.
            tagFlow.addView(tagView, tagFlow.getChildCount() - 1);
            tagView.setTagListener(new TagView.DeleteTagListener() {
                @Override
                public void delete() {
                    tagFlow.removeView(tagView);
                    addTagView.setVisibility(View.VISIBLE);
                    String tag_id = post_tag.getObjectId();
                    tagIds.remove(tag_id);
                    pendingTagIds.remove(tag_id);

                }
            });

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Mention result: appends "@username", moves the cursor to the end, and records the id and
        // text at matching indexes in usIds and mList.
        if (requestCode == req_cod && data != null) {
            AVUser av = (AVUser) AVCloudApiUtils.convertAVObject(data.getStringExtra("user"));
            L.i("av==" + av);
            if (av != null) {
                commentContent.append("@" + av.getUsername());
                int length = commentContent.getText().length();
                commentContent.setSelection(length);
                usIds.add(av.getObjectId());
                mList.add("@" + av.getUsername());

            }
        } else if (requestCode == tag_code && data != null) {
            PostTag post_tag = (PostTag) AVCloudApiUtils.convertAVObject(data.getStringExtra("postTag"));
            AVObject pending_tag = AVCloudApiUtils.convertAVObject(data.getStringExtra("pendingTag"));
            if (post_tag != null) {
                // A post tag already in tagIds is refused with a toast rather than shown twice.
                if (tagIds.contains(post_tag.getObjectId())) {
                    showToastInfo("话题已添加");
                } else {
                    addTag(post_tag);
                    tagIds.add(post_tag.getObjectId());
                }
            }
            if (pending_tag != null) {
                addTag(pending_tag);
                pendingTagIds.add(pending_tag.getObjectId());
            }

        }
    }

    public void cancelCommitRecordAudio(View view) {
        finish();
    }

    /**
     * The phone check and the login check run first; only after both pass is the dialog shown and
     * the upload started.
     */
    public void onCommitAudioAndCommentInfo(View view) throws IOException {
        if (!UserPhoneController.checkUserPhone(this))
            return;
        if (AVUser.getCurrentUser() == null) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        dialog.show();
        OssManager ossManager = OssManager.getInstance();
        ossManager.init();
        // The listener must be set before uploadAudio is called so that its result is delivered
        // here.
        ossManager.setOssListener(new OssManager.OssUpListener() {
            @Override
            public void upSucess(String path) {
                // Wraps the uploaded path in an AVFile record; createPost needs that record's
                // objectId, so it must be saved first.
                final AVFile avFile = new AVFile("android.mp3", path, null);
                AVCloudApiUtils.saveInBackground(avFile, new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        // A failed save ends the chain here: the dialog is closed and createPost
                        // is never called.
                        if (e != null) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            showToastInfo(e.getMessage());
                            return;
                        }

                        Map<String, Object> dataMap = new HashMap<String, Object>();
                        dataMap.put("channelId", channelId); // 频道ID
                        dataMap.put("workId", works.getObjectId()); // 作品ID
                        dataMap.put("text", commentContent.getText().toString());
                        dataMap.put("audioId", avFile.getObjectId()); // 音频文件ID
                        // Duration is sent in seconds as a fraction, e.g. 75500 ms becomes 75.5.
                        dataMap.put("duration", ((float) duration / 1000.0)); // 音频时长

                        if (usIds != null && usIds.size() > 0) {
                            dataMap.put("includeUserIds", usIds);
                        }
                        if (tagIds != null && tagIds.size() > 0) {
                            dataMap.put("tagIds", tagIds);
                        }
                        if (pendingTagIds != null && pendingTagIds.size() > 0) {
                            dataMap.put("pendingTagIds", pendingTagIds);

                        }

                        AVCloudApiUtils.rpcFunctionInBackground("createPost", dataMap, new FunctionCallback<AVObject>() {
                            @Override
                            public void done(AVObject object, AVException avException) {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                if (avException == null) {
                                    // The new post's id is stored in a static field so other
                                    // screens can read it after this one finishes.
                                    Constant.staticPostID = object.getObjectId();
                                    showToastInfo(CloudUtils.getPostTip(0));
                                    finish();
                                } else {
                                    if (avException != null) {
                                        showToastInfo(avException.getMessage());
                                    }

                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void upFail() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                Toast.makeText(CommitAudioActivity.this, "上传语音失败", Toast.LENGTH_SHORT).show();
            }
        });
        // Starts the upload; success or failure arrives only through the listener set above.
        ossManager.uploadAudio(filename);
    }

    public void setAudioPlarImageOnClickListener() {
        audioPlayProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playAudio();
            }
        });
    }


    /**
     * Previews the local recording through the shared AudioPlayer, using the work's metadata and
     * the current user's name and avatar, then shows the floating player.
     */
    private void playAudio() {
        AudioModel audioModel = new AudioModel();

        audioModel.setWorkLayout(this.works.getLayout());
        audioModel.setWorkContent(this.works.getContent());
        audioModel.setWorkTitle(this.works.getTitle());
        audioModel.setWorkDynasty(this.works.getDynasty());
        audioModel.setWorkAuthor(this.works.getAuthor());
        audioModel.setTag("我的录音");
        // Whole seconds, truncated, e.g. 75900 ms gives 75.
        audioModel.setAudioDuration((int) (this.duration / 1000));
        audioModel.setAudioUrl(this.filename);
        if (AVUser.getCurrentUser() != null) {
            audioModel.setUserName(AVUser.getCurrentUser().getUsername());
        }
        // A missing current user or avatar throws inside this block and is caught, leaving the
        // avatar unset.
        try {
            AVFile avFile = AVUser.getCurrentUser().getAVFile("avatar");
            audioModel.setUserAvatar(avFile.getUrl());
        } catch (Exception e) {

        }
        AudioPlayer.getInstance().initPlayer(audioModel);
        showFloatPlayer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses any playing preview when the screen leaves the foreground; playAndPause toggles,
        // so it is only called while playing.
        if (AudioPlayer.getInstance().isPlaying()) {
            AudioPlayer.getInstance().playAndPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * @-at
     */
    private RelativeLayout atLine;
    private List<String> mList = new ArrayList<>();
    private List<String> usIds = new ArrayList<>();//@的用户ids

    private void initAtLine() {
        atLine = findViewById(R.id.at_line);
        atLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult((new Intent(CommitAudioActivity.this, SearchUserActivity.class)).putExtra("type", "at"), req_cod);
            }
        });
        // The mention row is visible only while the soft keyboard is shown.
        new SoftKeyBoardListener(this).setOnSoftKeyBoardChangeListener(new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                L.i("soh==show" + height);
                atLine.setVisibility(View.VISIBLE);
            }

            @Override
            public void keyBoardHide(int height) {
                L.i("soh==hide" + height);
                atLine.setVisibility(View.GONE);
            }


        });


        // Backspace inside a mention deletes the whole mention in one keystroke. Example: the text
        // "hi @ann @bob" with the cursor at 12. "@ann" is found at 3, but 12 is not in 4..7, so p
        // moves to 7. "@bob" is found at 8, and 12 is in 9..12, so the text becomes "hi @ann "
        // with the cursor at 8.
        commentContent.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                if (i == KeyEvent.KEYCODE_DEL && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    // 获得光标位置
                    int selectionStart = commentContent.getSelectionStart();
                    int p = 0;

                    try {
                        for (int j = 0; j < mList.size(); j++) {

                            // Mentions are searched in insertion order, each search starting after
                            // the previous match. This way repeated names map to successive
                            // occurrences in the text.
                            p = commentContent.getText().toString().indexOf(mList.get(j), p);

                            if (p != -1) {
                                if (selectionStart > p && selectionStart <= p + mList.get(j).length()) {
                                    String text = commentContent.getText().toString();
                                    commentContent.setText(text.substring(0, p) + text.substring(p + mList.get(j).length()));
                                    // Removing index j from both lists keeps mention text and user
                                    // ids aligned.
                                    mList.remove(j);
                                    usIds.remove(j);
                                    commentContent.setSelection(p);
                                    // Returning true consumes the key, so the default
                                    // single-character delete does not also run.
                                    return true;
                                }
                                p += mList.get(j).length();
                            } else {
                                p += mList.get(j).length();
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
                // False lets the key act as normal when the cursor is not inside a mention.
                return false;
            }
        });
    }

    /**
     * Request code for the user picker, matched in onActivityResult.
     */
    private final int req_cod = 101;
}
