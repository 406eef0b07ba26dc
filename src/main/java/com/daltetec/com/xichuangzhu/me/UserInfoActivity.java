/*
 * Shows and edits the signed-in user's profile: avatar, user name, signature, gender, birthday and
 * region. onCreate stops early when there is no current user. Otherwise each onResume refreshes
 * the user from the server and then initData fills the views and calls checkNameTip, which fetches
 * the remaining yearly edit counts that gate the avatar, name and signature actions. Gender,
 * birthday and region are picked through the presenter, which calls back checkSex, checkDate or
 * checkRegion; each of these updates the view and the local user, then saves in the background. An
 * avatar change goes from picker or library to CropActivity, then to upload, and the review state
 * returned by the server decides what is shown.
 */
package com.daltetec.com.xichuangzhu.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.leancloud.AVException;
import cn.leancloud.AVFile;
import cn.leancloud.AVObject;
import cn.leancloud.AVUser;
import cn.leancloud.callback.FunctionCallback;
import cn.leancloud.callback.RefreshCallback;
import cn.leancloud.callback.SaveCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.controls.UserPhoneController;
import com.daltetec.com.xichuangzhu.model.XczUser;
import com.daltetec.com.xichuangzhu.picturer.RxMatisseUtil;
import com.daltetec.com.xichuangzhu.presenter.UserInfoListener;
import com.daltetec.com.xichuangzhu.presenter.UserInfoPresenter;
import com.daltetec.com.xichuangzhu.utils.Constant;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.UploadingDialog;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.vip.shareviews.ExcerptPictureActivity;
import com.daltetec.com.xichuangzhu.widget.MenuDialog;
import com.daltetec.com.xichuangzhu.widget.XCRoundRectImageView;
import com.valdafen.commonlib.api.AVCloudApiUtils;
import com.valdafen.commonlib.oss.OssManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserInfoActivity extends XCZBaseFragmentActivity implements UserInfoListener {

    /**
     * Cached current user, replaced after every refresh in onResume; when nobody is signed in it
     * stays null and both onCreate and onResume return early.
     */
    private AVUser curUser;
    private TextView userName, userDesc, gender, birth, zone, nameTip, descTip, avatarTip,
            avatarState, descState, nameState;
    private XCRoundRectImageView userAvatar;
    private String backFrom;
    private RxMatisseUtil rxMatisseUtil;
    private UserInfoPresenter presenter;
    /**
     * Request code for the library picture screen; it must differ from
     * CropActivity.requestCode_crop so onActivityResult can tell the two results apart.
     */
    private final int requestCode_pic =201;
    /**
     * Set by the avatar menu choice and later sent to the cloud function as fromLibrary; only the
     * third menu item (position 2) makes it true.
     */
    private boolean isFromLibrary = false;
    /**
     * Receives paths from the camera or album picker; only the first path is sent on to cropping,
     * and a null or empty list does nothing.
     */
    private RxMatisseUtil.OnImageSelectListener onImageSelectListener = new RxMatisseUtil.OnImageSelectListener() {
        @Override
        public void onImageLoaded(List<String> imgList) {
            L.i("matis--" + imgList);
            if (imgList!=null&&imgList.size()>0) {
                startActivityForResult(new Intent(UserInfoActivity.this, CropActivity.class)
                        .putExtra("file", imgList.get(0)), CropActivity.requestCode_crop);
            }
        }
    };
    /**
     * Remaining edit counts. They start at 0, so name, signature and avatar edits are refused with
     * a toast until the reply to checkNameTip arrives; avatarTimes is also decremented locally
     * after an accepted avatar.
     */
    private int nameTimes=0,descTimes=0,avatarTimes=0;
    private UploadingDialog uploadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        // Optional label for the back button, read by initToolbar.
        backFrom = getIntent().getStringExtra("from");
        rxMatisseUtil = new RxMatisseUtil(this);
        rxMatisseUtil.setOnImageSelectListener(onImageSelectListener);
        presenter = new UserInfoPresenter(this, this);
        // The assignment happens inside the condition, so curUser is set before the null check;
        // with no user the dialog, toolbar and views are never set up.
        if ((curUser = AVUser.getCurrentUser()) == null) {
            return;
        }
        uploadingDialog = new UploadingDialog(this,"头像上传中");
        initToolbar();
        initViews();
    }

    public void onComeBackForFinish(View view) {
        this.finish();
    }

    private void initToolbar() {
        TextView back = findViewById(R.id.back_text);
        if (!TextUtils.isEmpty(backFrom)) {
            back.setText(backFrom);
        } else {
            back.setText("返回");
        }
        TextView titleText = findViewById(R.id.title_text);
        titleText.setText(getString(R.string.pernalinfomation));

    }

    private void initViews() {
        userAvatar = findViewById(R.id.user_avatar);
        avatarTip = findViewById(R.id.avatar_tip);
        userName = findViewById(R.id.tv_user_name);
        nameTip = findViewById(R.id.name_tip);
        userDesc = findViewById(R.id.tv_user_desc);
        descTip = findViewById(R.id.desc_tip);
        gender = findViewById(R.id.tv_user_gender);
        birth = findViewById(R.id.tv_user_birth);
        zone = findViewById(R.id.tv_user_zone);
        avatarState=findViewById(R.id.avatar_state);
        nameState=findViewById(R.id.name_review);
        descState=findViewById(R.id.desc_review);
    }

    /**
     * Runs after each refresh in onResume, so the avatar click listener is registered again each
     * time and replaces the previous one.
     */
    private void initData() {
        checkNameTip();
        userAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: phone bound, avatar not under review (state 1), then at
                // least one edit left; the first that fails stops the click.
                if(!UserPhoneController.checkUserPhone(UserInfoActivity.this)){
                    return;
                }
                if (XczUser.getAvatarState(curUser)==1){
                    ToastUtils.shortShowToast("请耐心等待头像审核");
                    return;
                }
                if (avatarTimes <=0){
                    ToastUtils.shortShowToast("修改次数不足");
                    return;
                }
                List<String> items = new ArrayList<>();
                items.add("拍照");
                items.add(getString(R.string.pernalinfomation_album));
                items.add(getString(R.string.pic_gallary));
                MenuDialog.Builder builder = new MenuDialog.Builder(UserInfoActivity.this);
                builder.showItem(items, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Positions follow the order of items: 0 takes a photo, 1 picks one photo
                        // from the album, 2 opens the library screen for a result.
                        switch (position) {
                            case 0:
                                isFromLibrary=false;
                                rxMatisseUtil.takePhoto();
                                break;
                            case 1:
                                isFromLibrary=false;
                                rxMatisseUtil.pickPhoto(1);
                                break;
                            case 2:
                                isFromLibrary=true;
                                startActivityForResult(new Intent(UserInfoActivity.this, ExcerptPictureActivity.class), requestCode_pic);
                                break;
                        }
                        builder.dismiss();
                    }
                });
            }
        });
        //加载头像
        String avatarStr = XczUser.getAvatarUrl(curUser);
        // State 1 is treated as pending review, matching the review toasts used for each field.
        if (XczUser.getAvatarState(curUser)==1){
            avatarState.setVisibility(View.VISIBLE);
        }else {
            avatarState.setVisibility(View.GONE);
        }
        // Any failure while loading the image is only printed, so the remaining fields still get
        // filled.
        try {
            ImageUtils.loadImage(Utils.getImgUrl(avatarStr, 200), userAvatar);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (XczUser.getNameState(curUser)==1){
            nameState.setVisibility(View.VISIBLE);
            nameState.setText("用户名正在审核中");
        }else {
            nameState.setVisibility(View.GONE);
        }
        userName.setText(curUser.getUsername());
        if (XczUser.getDescState(curUser)==1){
            descState.setVisibility(View.VISIBLE);
            descState.setText("签名正在审核中");
        }else {
            descState.setVisibility(View.GONE);
        }
        String  descStr = curUser.getString("desc");
        // A missing or empty signature is shown as 无.
        descStr = TextUtils.isEmpty(descStr) ? "无" : descStr;
        userDesc.setText(descStr);
        // Only codes 1 and 2 map to a gender; any other value, including an absent field, is shown
        // as 保密, the same coding checkSex writes.
        if (curUser.getInt("gender") == 1) { //性别
            gender.setText("男");
        } else if (curUser.getInt("gender") == 2) {
            gender.setText("女");
        } else {
            gender.setText("保密");
        }
        // A missing birthday shows 未知; otherwise it is formatted as yyyy/MM/dd, for example
        // 1990/05/03.
        if(curUser.get("birthday") == null) {
            birth.setText("未知");
        } else {
            Date birtthday = curUser.getDate("birthday");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
            birth.setText(sdf.format(birtthday));
        }
        // A null part becomes an empty string and a present province or city gets a trailing
        // space, so getRegionTxt never receives null from here.
        String province = curUser.getString("province") == null ? "" : curUser.getString("province") + " ";
        String city = curUser.getString("city") == null ? "" : curUser.getString("city") + " ";
        String region = curUser.getString("region") == null ? "" : curUser.getString("region");
        getRegionTxt(province, city, region);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (curUser == null) {
            return;
        }
        // The callback ignores the error, so initData runs even when the refresh fails, using
        // whatever the cached current user holds.
        AVCloudApiUtils.refreshInBackground(AVUser.getCurrentUser(), new RefreshCallback<AVObject>() {
            @Override
            public void done(AVObject avObject, AVException e) {
                curUser=AVUser.getCurrentUser();
                initData();
            }
        });
    }

    /**
     * Dispatches by the clicked view's id. The name and signature entries go through the same
     * phone, review-state and remaining-count checks as the avatar.
     */
    public void clickView(View view) {
        switch (view.getId()) {
            case R.id.my_nickname_btn:
                Intent intent;
                if(!UserPhoneController.checkUserPhone(this)){
                    return;
                }
                if (XczUser.getNameState(curUser)==1){
                    ToastUtils.shortShowToast("请耐心等待用户名审核");
                    return;
                }
                if (nameTimes<=0){
                    ToastUtils.shortShowToast("修改次数不足");
                    return;
                }
                intent = new Intent(UserInfoActivity.this, EditUserInfoActivity.class);
                intent.putExtra("appTitle", getString(R.string.pernalinfomation_editor_name));
                // editFlag 1 marks a user name edit; the signature branch below sends 2.
                intent.putExtra("editFlag", 1);
                intent.putExtra("userInfo", userName.getText().toString());
                startActivity(intent);
                break;
            case R.id.my_profile_btn:
                if(!UserPhoneController.checkUserPhone(this)){
                    return;
                }
                if (XczUser.getDescState(curUser)==1){
                    ToastUtils.shortShowToast("请耐心等待签名审核");
                    return;
                }
                if (descTimes<=0){
                    ToastUtils.shortShowToast("修改次数不足");
                    return;
                }
                intent = new Intent(UserInfoActivity.this, EditUserInfoActivity.class);
                intent.putExtra("appTitle", getString(R.string.pernalinfomation_edit_sigined));
                intent.putExtra("editFlag", 2);
                String userDesc = curUser.getString("desc");
                userDesc = TextUtils.isEmpty(userDesc) ? "" : curUser.getString("desc");
                intent.putExtra("userInfo", userDesc);
                startActivity(intent);
                break;
            case R.id.my_gender:
                // Values other than 1 or 2 are passed to the picker as 0.
                int userGender = curUser.getInt("gender");
                if (userGender == 1 || userGender == 2) {
                    presenter.showSexPicker(userGender);
                } else {
                    presenter.showSexPicker(0);
                }
                break;
            case R.id.my_birth:
                presenter.showDatePicker(curUser.getDate("birthday"));
                break;
            case R.id.my_zone:
                presenter.showRegionPicker(curUser.getString("province"),
                        curUser.getString("city"), curUser.getString("region"));
                break;
            default:
                break;
        }

    }

    /**
     * Uploads the cropped file, wraps the returned URL in an AVFile, saves it for an objectId,
     * then calls updateUserAvatar2. The dialog is dismissed on every failure path and after the
     * cloud call.
     */
    private void upload(final String  filePath) {
        uploadingDialog.show();
        OssManager ossManager=OssManager.getInstance();
        // The listener is set on the shared instance before upload starts, because upload reports
        // its result only through that listener.
        ossManager.init();
        ossManager.setOssListener(new OssManager.OssUpListener() {
            @Override
            public void upSucess(String ossUrl) {
                // The AVFile is built from the remote URL rather than from bytes; saving it gives
                // the objectId that the cloud function takes as avatarId.
                final AVFile avatar = new AVFile("avatar.jpg", ossUrl, null);
                AVCloudApiUtils.saveInBackground(avatar, new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        if (e == null) {
                            Map params = new HashMap();
                            params.put("avatarId", avatar.getObjectId());
                            params.put("fromLibrary",isFromLibrary);
                            AVCloudApiUtils.rpcFunctionInBackground("updateUserAvatar2", params, new FunctionCallback<AVUser>() {
                                @Override
                                public void done(AVUser avUser, AVException cloudException) {
                                    if (cloudException == null) {
                                        // State -1 means rejected and 1 means pending; any other
                                        // state counts as accepted. Only then is the avatar stored
                                        // on curUser and the count lowered, for example from 3 to
                                        // 2.
                                        int state =XczUser.getAvatarState(avUser);
                                        if (state==-1){
                                            ToastUtils.shortShowToast("头像审核不通过");
                                            avatarState.setText("审核不通过");
                                            avatarState.setVisibility(View.VISIBLE);
                                        } else if (state==1){
                                            ToastUtils.shortShowToast("头像正在审核中");
                                            XczUser.setAvatarState(curUser);
                                            avatarState.setText("正在审核");
                                            avatarState.setVisibility(View.VISIBLE);
                                        }else {
                                            avatarState.setVisibility(View.GONE);
                                            XczUser.setAvatar(curUser,avatar);
                                            ToastUtils.shortShowToast("审核通过");
                                            avatarTimes--;
                                            avatarTip.setText("本年度还可修改头像 "+avatarTimes+" 次");

                                        }
                                        //设置头像
                                        ImageUtils.loadImage(Utils.getImgUrl(XczUser.getAvatarUrl(curUser), 200), userAvatar);
                                        // Shared static flag marking the user data as changed.
                                        Constant.needRefreshUser = true;
                                    } else {
                                        ToastUtils.shortShowToast("上传头像失败");
                                    }
                                    uploadingDialog.dismiss();
                                }
                            });
                        } else {
                            uploadingDialog.dismiss();
                            ToastUtils.shortShowToast("上传头像失败");
                        }
                    }
                });
            }

            @Override
            public void upFail() {
                uploadingDialog.dismiss();
                ToastUtils.shortShowToast("上传失败");
            }
        });
        ossManager.upload(filePath);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored.
        if (resultCode == Activity.RESULT_OK) {
            // The library screen returns a url extra, which is handed to CropActivity for
            // cropping.
            if (requestCode == requestCode_pic && data != null) {
                String url = data.getStringExtra("url");
                L.i("url:"+url);
                startActivityForResult(new Intent(this,CropActivity.class).putExtra("url",url),CropActivity.requestCode_crop);
            }
            // A crop result uploads the file at the static CropActivity.outputFile path; any other
            // request code, including requestCode_pic, is passed on to rxMatisseUtil.
            if (requestCode==CropActivity.requestCode_crop){
                upload(CropActivity.outputFile);
            }else {
                rxMatisseUtil.onActivityResult(requestCode,resultCode,data);
            }
        }
    }

    @Override
    public void checkSex(String sex) {
        // 男 maps to 1 and 女 to 2; any other text is stored as 0, which initData shows as 保密.
        int gen = 0;
        if ("男".equals(sex)) {
            gen = 1;
        } else if ("女".equals(sex)) {
            gen = 2;
        }
        gender.setText(sex);
        // The view and the local user change right away; a failed save is reported with a toast.
        AVUser.getCurrentUser().put("gender", gen);
        AVCloudApiUtils.saveInBackground(AVUser.getCurrentUser(), new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e != null) {
                    ToastUtils.shortShowToast("保存失败");
                }
            }
        });
    }

    @Override
    public void checkDate(Date data, boolean reviewPass) {
        // Same yyyy/MM/dd format that initData uses, so the shown date looks the same before and
        // after a refresh.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        birth.setText(sdf.format(data));
        AVUser.getCurrentUser().put("birthday", data);
        AVCloudApiUtils.saveInBackground(AVUser.getCurrentUser(), new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e != null) {
                    ToastUtils.shortShowToast("保存失败");
                }
            }
        });
    }

    @Override
    public void checkRegion(String province, String city, String region) {
        // The label is built from the raw picker values, while the three fields are saved in one
        // background save of the current user.
        getRegionTxt(province, city, region);

        AVUser.getCurrentUser().put("province", province);
        AVUser.getCurrentUser().put("city", city);
        AVUser.getCurrentUser().put("region", region);
        AVCloudApiUtils.saveInBackground(AVUser.getCurrentUser(), new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e != null) {
                    ToastUtils.shortShowToast("保存失败");
                }
            }
        });
    }

    /**
     * If the province is 未知 the label is just 未知. Otherwise the three parts are joined, with the
     * province dropped when it equals the city, every 未知 is removed, and a blank result falls back
     * to 未知. For example 浙江, 未知, 未知 gives "浙江 未知 未知", which becomes 浙江 followed by spaces.
     */
    private void getRegionTxt(String provice, String city, String region) {
        String address;
        if (provice.equals("未知")) {
            address = "未知";
            zone.setText(address);
        } else {
            address = provice + " " + city + " " + region;
            if (provice.equals(city)) { //省市相同时只显示一次
                address = city + " " + region;
            }
            address = address.replaceAll("未知", "");
            if (TextUtils.isEmpty(address.trim())) {
                address = "未知";
            }
            zone.setText(address);
        }
    }

    /**
     * Asks getUserConfig2 for the remaining counts and writes them into the fields and tip labels.
     * The error is ignored, and a reply that is not a HashMap leaves the counts unchanged.
     */
    private void checkNameTip() {
        if (AVUser.getCurrentUser() == null) {
            return;
        }
            AVCloudApiUtils.callFunctionInBackground("getUserConfig2", null, new FunctionCallback<Object>() {
                @Override
                public void done(Object object, AVException e) {
                    if (object instanceof HashMap) {
                        // Each value is unboxed with an int cast, so these keys must hold integers
                        // in the returned map.
                        nameTimes= (int) ((HashMap) object).get("updateUsernameRemainingTimes");
                        descTimes= (int) ((HashMap) object).get("updateDescRemainingTimes");
                        avatarTimes= (int) ((HashMap) object).get("updateAvatarRemainingTimes");
                        L.i("times=="+nameTimes+"="+descTimes+"="+avatarTimes);
                        nameTip.setText("本年度还可修改用户名 "+nameTimes+" 次");
                        descTip.setText("本年度还可修改用户签名 "+descTimes+" 次");
                        avatarTip.setText("本年度还可修改头像 "+avatarTimes+" 次");
                    }
                }
            });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the listener from the presenter when the activity is destroyed.
        presenter.detachListener();
    }
}
