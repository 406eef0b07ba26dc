/*
 * Edits the name and cover of an existing PoetryList, passed in as the "poetryList" parcelable
 * extra. Tapping the cover offers the camera or the album through RxMatisseUtil. The chosen image
 * goes to CropActivity under request 202, and the cropped file is uploaded through OssManager and
 * then saved as an AVFile whose object id becomes coverId. Tapping the action text sends the list
 * id, the trimmed name and, if a new cover was saved, coverId to the updateList cloud function. On
 * success the updated list goes back to the caller with result code 12.
 */
package com.daltetec.xichuangzhu.lean.poetry;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.SaveCallback;
import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.lean.me.CropActivity;
import com.daltetec.xichuangzhu.lean.model.PoetryList;
import com.daltetec.xichuangzhu.lean.utils.ImageUtils;
import com.daltetec.xichuangzhu.lean.utils.OssManager;
import com.daltetec.xichuangzhu.lean.utils.RxMatisseUtil;
import com.daltetec.xichuangzhu.lean.utils.ToastUtils;
import com.daltetec.xichuangzhu.lean.widget.XCRoundRectImageView;
import com.zhihu.matisse.OnImageSelectListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditPoetryListActivity extends XCZBaseFragmentActivity implements View.OnClickListener {

    private TextView finish;
    private XCRoundRectImageView poCover;
    private EditText name;
    private PoetryList poetryList;
    /**
     * Stays null until a cover has been uploaded and its AVFile saved. onClick adds it to the
     * update only when it is non-empty, so an update with the cover unchanged carries no coverId.
     */
    private String coverId;
    private RxMatisseUtil rxMatisseUtil;
    private ToggleButton toggleButton;
    /**
     * Only the first selected path is used, and a null or empty selection does nothing. The crop
     * result comes back to onActivityResult under request code 202.
     */
    private OnImageSelectListener onImageSelectListener = new OnImageSelectListener() {
        @Override
        public void onImageLoaded(List<String> photos) {
            if (photos != null && photos.size() > 0) {
                startActivityForResult(new Intent(EditPoetryListActivity.this, CropActivity.class).putExtra("file", photos.get(0)), 202);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_poetry_list);
        poetryList = getIntent().getParcelableExtra("poetryList");
        // Without the extra, onCreate stops after setting the layout, so no views are bound and no
        // listeners are attached.
        if (poetryList == null)
            return;
        rxMatisseUtil = new RxMatisseUtil(this);
        rxMatisseUtil.setOnImageSelectListener(onImageSelectListener);
        finish = findViewById(R.id.action_text);
        poCover = findViewById(R.id.po_cover);
        ImageUtils.loadImage(poetryList.getCoverimg(), poCover);

        name = findViewById(R.id.et_poe);
        name.setText(poetryList.getName());

        toggleButton = findViewById(R.id.po_togg);
        toggleButton.setChecked(poetryList.getSecret());

        finish.setOnClickListener(this);
        poCover.setOnClickListener(this);
    }

    public void onComeBackForFinish(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_text:
                // The name is trimmed, so a name made only of spaces counts as empty and is
                // rejected before any request is sent.
                String nam = name.getText().toString().trim();
                if (TextUtils.isEmpty(nam)) {
                    ToastUtils.shortShowToast("请填写诗单名");
                    return;
                }

                Map<String, String> params = new HashMap<>();
                params.put("id", poetryList.getObjectId());
                params.put("name", nam);

                if (!TextUtils.isEmpty(coverId))
                    params.put("coverId", coverId);

                AVCloud.rpcFunctionInBackground("updateList", params, new FunctionCallback<PoetryList>() {
                    @Override
                    public void done(PoetryList list, AVException avException) {
                        if (avException == null) {
                            ToastUtils.shortShowToast("编辑成功");
                            Intent intent = new Intent();
                            // The cover is copied from the local poetryList, which upload()
                            // updates after a successful save. The result therefore carries the
                            // new cover if one was uploaded and the original cover otherwise.
                            list.put("cover", poetryList.getAVFile("cover"));
                            intent.putExtra("poetryList", list);
                            // The caller receives the updated list through the custom result code
                            // 12 and the "poetryList" extra.
                            setResult(12, intent);
                            finish();
                        } else {
                            ToastUtils.shortShowToast("编辑失败");
                        }
                    }
                });
                break;

            case R.id.po_cover:
                List<String> list = new ArrayList<>();
                list.add("拍照");
                list.add(getString(R.string.pernalinfomation_album));
                initSharePopupWindow();

                // Position 0 is the camera and position 1 the album, in the order the items were
                // added to list. The album is limited to one image, and the popup is hidden after
                // either choice.
                showSharePopupWindow("上传封面", list, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        switch (position) {
                            case 0:
                                rxMatisseUtil.takePhoto();
                                break;

                            case 1:
                                rxMatisseUtil.pickPhonto(1);
                                break;
                        }
                        hideAlert();
                    }
                });
                break;
        }
    }


    private void upload(final String path) {
        // init and setOssListener run on every call before upload(path), so the listener is in
        // place before the upload starts.
        final OssManager manager = OssManager.getInstance();
        manager.init();
        manager.setOssListener(new OssManager.OssUpListener() {
            @Override
            public void upSucess(String objectKey) {
                // The OSS object key is passed as the AVFile's second argument. coverId, the
                // list's cover field and the preview change only if saving that AVFile succeeds.
                final AVFile avatar = new AVFile("avatar.jpg", objectKey, null);
                avatar.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        if (e == null) {
                            coverId = avatar.getObjectId();
                            poetryList.put("cover", avatar);
                            // The preview is reloaded from the saved file's URL at 200 by 200.
                            ImageUtils.loadImage(avatar.getUrl(), poCover, 200, 200);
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

        manager.upload(path);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Code 202 is the crop request. It uploads CropActivity.outputFile only when the crop
        // returns RESULT_OK. Every other result goes to RxMatisseUtil.
        if (requestCode == 202) {
            if (resultCode == RESULT_OK)
                upload(CropActivity.outputFile);
        } else {
            rxMatisseUtil.onActivityResult(requestCode, resultCode, data);
        }


    }


}
