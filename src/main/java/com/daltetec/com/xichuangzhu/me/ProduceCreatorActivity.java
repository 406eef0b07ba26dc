/*
 * Lets a logged-in user create a post collection, or edit one when the starting Intent carries a
 * serialized postCollection. In edit mode the fields are prefilled, the title changes, and saving
 * calls the update cloud function with the collection's id instead of the create function. A new
 * cover goes through several steps: the menu on the cover opens the camera or album through
 * rxMatisseUtil, and the first picked path goes to CropActivity. The crop result is then previewed
 * and uploaded, and its saved file id ends up in upCoverId, which createPc sends. The upload is
 * asynchronous, so pressing confirm sends whatever upCoverId holds at that moment.
 */
package com.daltetec.com.xichuangzhu.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.leancloud.AVException;
import cn.leancloud.AVFile;
import cn.leancloud.AVUser;
import cn.leancloud.callback.FunctionCallback;
import cn.leancloud.callback.SaveCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.controls.UserPhoneController;
import com.daltetec.com.xichuangzhu.model.PostCollection;
import com.daltetec.com.xichuangzhu.picturer.RxMatisseUtil;
import com.daltetec.com.xichuangzhu.utils.Constant;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.MenuDialog;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.valdafen.commonlib.api.AVCloudApiUtils;
import com.valdafen.commonlib.oss.OssManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Function：专辑制作-开创专辑
 */
public class ProduceCreatorActivity extends XCZBaseFragmentActivity {

    /**
     * Non-null only in edit mode; initView and createPc branch on it to pick titles, prefilled
     * values, toasts and the cloud function.
     */
    private PostCollection postCollection;//存在更新
    private ImageView pcCover;
    private TextView tvAction;
    private EditText tvName, tvDesc;
    /**
     * Object id of the last cover file saved successfully; stays null until an upload and its save
     * both succeed.
     */
    private String upCoverId;
    private RxMatisseUtil rxMatisseUtil;

    /**
     * Leaves the screen without saving anything.
     */
    public void onComeBackForFinish(View view) {
        finish();
    }

    /**
     * Only the first selected path is used; it goes to cropping, and the crop result comes back
     * through onActivityResult under CropActivity.requestCode_crop.
     */
    private RxMatisseUtil.OnImageSelectListener onImageSelectListener = new RxMatisseUtil.OnImageSelectListener() {
        @Override
        public void onImageLoaded(List<String> list) {
            L.i("matis--" + list);
            if (list != null && list.size() > 0) {
                startActivityForResult(new Intent(ProduceCreatorActivity.this, CropActivity.class)
                        .putExtra("file", list.get(0)), CropActivity.requestCode_crop);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_produce_creater);
        // The login check runs before any listener or data setup, and the return stops onCreate
        // from continuing after finish.
        if (AVUser.getCurrentUser() == null) {//未登录
            finish();
            return;
        }
        rxMatisseUtil = new RxMatisseUtil(this);
        rxMatisseUtil.setOnImageSelectListener(onImageSelectListener);
        String jsonP = getIntent().getStringExtra("postCollection");
        // A missing or empty extra leaves the screen in create mode, as described for
        // postCollection.
        postCollection = (PostCollection) AVCloudApiUtils.convertAVObject(jsonP);
        initView();
    }

    private void initView() {
        tvAction = (TextView) findViewById(R.id.pc_confirm);
        tvAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createPc();
            }
        });
        if (postCollection != null) {
            TextView title = (TextView) findViewById(R.id.title_text);
            title.setText("编辑专辑");
        }
        pcCover = (ImageView) findViewById(R.id.pc_cover);
        tvName = (EditText) findViewById(R.id.pc_title);
        tvDesc = (EditText) findViewById(R.id.pc_desc);
        if (postCollection != null) {//更新编辑
            // Edit mode shows the existing cover, requested through Utils.getImgUrl at size 100.
            ImageUtils.loadImage(Utils.getImgUrl(postCollection.getCover(), 100), pcCover);
            tvName.setText(postCollection.getName());
            tvDesc.setText(postCollection.getDesc());
        } else {
            ImageUtils.loadImage(Utils.getImgUrl("http://lcfile.example/c3b740afe0edc90abe7e.png", 100), pcCover);
        }
        pcCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order of these entries must match the switch below: position 0 takes a
                // photo, position 1 picks from the album.
                final List<String> me_alert_menuitem = new ArrayList<String>();
                me_alert_menuitem.add("拍照");
                me_alert_menuitem.add(getString(R.string.pernalinfomation_album));
                final MenuDialog.Builder builder = new MenuDialog.Builder(ProduceCreatorActivity.this);
                builder.showItem(me_alert_menuitem, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        switch (position) {
                            case 0://相机
                                rxMatisseUtil.takePhoto();
                                break;
                            case 1:
                                rxMatisseUtil.pickPhoto(1);
                                break;
                        }
                        // The dialog is dismissed after either choice.
                        builder.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Uploads in two steps: the file goes to OSS through OssManager, then the returned URL is
     * saved as an AVFile so that its object id can be sent as coverId. The manager is initialised
     * and given a fresh listener on every call. If either step fails, a toast is shown and
     * upCoverId keeps its previous value.
     */
    private void upload(String path) {
        OssManager od = OssManager.getInstance();
        od.init();
        od.setOssListener(new OssManager.OssUpListener() {
            @Override
            public void upSucess(String url) {
                final AVFile avFile = new AVFile("avatar.jpg", url, null);
                AVCloudApiUtils.saveInBackground(avFile, new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        if (e == null) {
                            L.i("up url:" + avFile.getUrl());
                            upCoverId = avFile.getObjectId();
                        } else {
                            ToastUtils.shortShowToast("上传封面失败");
                        }
                    }
                });
            }

            @Override
            public void upFail() {
                ToastUtils.shortShowToast("上传失败");
            }
        });
        // The listener is set before the upload starts, so the callbacks are in place when the
        // upload reports back.
        od.upload(path);
    }

    /**
     * Saves the form through a cloud function. The phone check and a non-empty trimmed name are
     * both required. For example, "  Tang  " is sent as "Tang", and a name of only spaces stops
     * here with a toast. desc and coverId are added only when non-empty, so an edit without a new
     * cover sends no coverId.
     */
    private void createPc() {
        if (!UserPhoneController.checkUserPhone(this)) {
            return;
        }
        String name = tvName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showToastInfo("请填写专辑名");
            return;
        }
        String desc = tvDesc.getText().toString().trim();
        Map<String, Object> record = new HashMap<>();
        record.put("name", name);
        if (!TextUtils.isEmpty(desc)) {
            record.put("desc", desc);
        }
        if (!TextUtils.isEmpty(upCoverId)) {
            record.put("coverId", upCoverId);
        }
        // Create mode calls createPostCollection2; edit mode switches to updatePostCollection2 and
        // adds the collection's id.
        String creatPc = "createPostCollection2";
        if (postCollection != null) {
            record.put("id", postCollection.getObjectId());
            creatPc = "updatePostCollection2";
        }
        AVCloudApiUtils.callFunctionInBackground(creatPc, record, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, AVException e) {
                if (e == null) {
                    if (postCollection != null) {
                        ToastUtils.shortShowToast("更新成功");
                    } else {
                        ToastUtils.shortShowToast("创建成功");
                    }
                    // Sets a static flag in Constant; it is not cleared here.
                    Constant.hasPostCollectionCreatedOrDelete = true;
                    // The screen closes only on success; on failure it stays open with the input
                    // intact, so the user can try again.
                    finish();
                } else {
                    if (postCollection != null) {
                        ToastUtils.shortShowToast("更新失败");
                    } else {
                        ToastUtils.shortShowToast("创建失败");
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request 202 is the crop result, read from the static CropActivity.outputFile; a
        // cancelled crop leaves the cover as it is. All other codes go to the picker.
        if (requestCode == CropActivity.requestCode_crop) {
            if (resultCode != RESULT_OK) return;
            String path = CropActivity.outputFile;
            // The image loader needs the path wrapped in its file scheme. The preview shows at
            // once, before the upload below finishes.
            String pathString = ImageDownloader.Scheme.FILE.wrap(path);
            ImageUtils.loadImage(pathString, pcCover, 300, 300);
            // The upload takes the plain file path, not the wrapped one.
            upload(path);
        } else {
            rxMatisseUtil.onActivityResult(requestCode, resultCode, intent);
        }
    }

}
