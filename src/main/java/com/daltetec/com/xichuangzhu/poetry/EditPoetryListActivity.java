/*
 * Lets the user edit one poetry list, rebuilt from a JSON string extra, and send the result back
 * to the caller. The screen shows the list's cover, name, description and secret flag. Tapping the
 * cover lets the user take or pick a photo. The photo goes through rxMatisseUtil,
 * onImageSelectListener, the crop screen and onActivityResult, and then to upload, which stores
 * the file and replaces the cover. Tapping finish calls the "updateList" cloud function with the
 * edited fields and the current cover id. On success it returns the updated list as a string.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.leancloud.AVException;
import cn.leancloud.AVFile;
import cn.leancloud.callback.FunctionCallback;
import cn.leancloud.callback.SaveCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.me.CropActivity;
import com.daltetec.com.xichuangzhu.model.PoetryList;
import com.daltetec.com.xichuangzhu.picturer.RxMatisseUtil;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.widget.MenuDialog;
import com.daltetec.com.xichuangzhu.widget.XCRoundRectImageView;
import com.valdafen.commonlib.api.AVCloudApiUtils;
import com.valdafen.commonlib.oss.OssManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditPoetryListActivity extends XCZBaseFragmentActivity implements View.OnClickListener {
    private TextView finish;
    private EditText name;
    private EditText des;
    private ToggleButton toggleButton;
    /**
     * The list being edited. After a successful cover upload its "cover" file is replaced in
     * place, so the result sent back to the caller carries the new cover.
     */
    private PoetryList poetryList;
    private XCRoundRectImageView poCover;
    private RxMatisseUtil rxMatisseUtil;
    /**
     * Object id of the cover file, sent as coverId when saving. It starts as the id of the
     * existing cover, stays null if the list has none, and is overwritten after each successful
     * upload.
     */
    private String coverId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_poetry_list);
        Intent intent = getIntent();
        String ob = intent.getStringExtra("poetryList");
        poetryList = (PoetryList) AVCloudApiUtils.convertAVObject(ob);
        // If the extra cannot be turned into a list, the method stops before any view is filled or
        // any listener is set.
        if (poetryList == null)
            return;
        if (null != poetryList.getAVFile("cover"))
            coverId = poetryList.getAVFile("cover").getObjectId();
        rxMatisseUtil = new RxMatisseUtil(this);
        // The listener is registered before any pick can start, so every selected image is routed
        // to the crop screen.
        rxMatisseUtil.setOnImageSelectListener(onImageSelectListener);
        finish = findViewById(R.id.action_text);
        poCover = findViewById(R.id.po_cover);
        ImageUtils.loadImage(poetryList.getCoverimg(), poCover, 200, 200);
        name = findViewById(R.id.et_poe);
        name.setText(poetryList.getName());
        des = findViewById(R.id.et_des);
        des.setText(poetryList.getDesc());
        toggleButton = findViewById(R.id.po_togg);
        toggleButton.setChecked(poetryList.getSecret());

        finish.setOnClickListener(this);
        poCover.setOnClickListener(this);
    }


    public void onComeBackForFinish(View view) {
        finish();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_text:
                String poName = name.getText().toString().trim();
                String poDesc = des.getText().toString().trim();
                // Only the name is required; a blank description is sent as an empty string.
                if (TextUtils.isEmpty(poName)) {
                    ToastUtils.shortShowToast("请填写诗单名");
                    return;
                }
                Map<String, Object> map = new HashMap<>();
                map.put("id", poetryList.getObjectId());
                map.put("name", poName);
                map.put("desc", poDesc);
                map.put("secret", toggleButton.isChecked());
                // coverId is left out of the request unless there is one, so the update is not
                // given an empty cover id.
                if (!TextUtils.isEmpty(coverId)) {
                    map.put("coverId", coverId);
                }
                AVCloudApiUtils.rpcFunctionInBackground("updateList", map, new FunctionCallback<PoetryList>() {
                    @Override
                    public void done(PoetryList object, AVException e) {
                        if (null == e) {
                            ToastUtils.shortShowToast("编辑成功");
                            Intent intent = new Intent();
                            // Copies the locally held cover file onto the returned list before
                            // serializing it, so a cover uploaded in this session travels back to
                            // the caller.
                            object.put("cover", poetryList.getAVFile("cover"));
                            intent.putExtra("poetryList", object.toString());
                            // The caller receives result code 12 together with the serialized
                            // list.
                            setResult(12, intent);
                            finish();
                        } else {
                            ToastUtils.shortShowToast("编辑失败");
                        }
                    }
                });
                break;
            case R.id.po_cover:
                final List<String> items = new ArrayList<>();
                items.add("拍照");
                items.add(getString(R.string.pernalinfomation_album));
                final MenuDialog.Builder builder = new MenuDialog.Builder(this);
                builder.showItem(items, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Positions follow the order the items were added: 0 opens the camera, 1
                        // opens the album with a limit of one image.
                        switch (position) {
                            case 0:
                                rxMatisseUtil.takePhoto();
                                break;
                            case 1:
                                rxMatisseUtil.pickPhoto(1);
                                break;

                            default:
                                break;
                        }
                        builder.dismiss();
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Uploads the cropped file through OssManager, then saves an AVFile built from the uploaded
     * file reference. Only after that save succeeds are coverId, the list's cover and the preview
     * updated, so a failure at either step leaves the previous cover in place.
     */
    private void upload(String filePath) {
        OssManager ossManager = OssManager.getInstance();
        ossManager.init();
        ossManager.setOssListener(new OssManager.OssUpListener() {
            @Override
            public void upSucess(String ossFile) {
                final AVFile avFile = new AVFile("avatar.jpg", ossFile, null);
                AVCloudApiUtils.saveInBackground(avFile, new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        if (null == e) {
                            coverId = avFile.getObjectId();
                            poetryList.put("cover", avFile);
                            ImageUtils.loadImage(avFile.getUrl(), poCover, 200, 200);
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
        ossManager.upload(filePath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Crop results are handled here; every other request code goes to rxMatisseUtil, which
        // reports picked images to onImageSelectListener.
        if (requestCode == CropActivity.requestCode_crop) {
            if (resultCode == RESULT_OK) {
                upload(CropActivity.outputFile);
            }
        } else {
            rxMatisseUtil.onActivityResult(requestCode, resultCode, data);
        }
    }

    private RxMatisseUtil.OnImageSelectListener onImageSelectListener = new RxMatisseUtil.OnImageSelectListener() {
        @Override
        public void onImageLoaded(List<String> path) {
            // Only the first path is cropped; a null or empty selection starts nothing.
            if (path != null && path.size() > 0) {
                Intent intent = new Intent(EditPoetryListActivity.this, CropActivity.class)
                        .putExtra("file", path.get(0));
                startActivityForResult(intent, CropActivity.requestCode_crop);
            }
        }
    };
}
