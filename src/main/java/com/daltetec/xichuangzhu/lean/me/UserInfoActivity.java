/*
 * Shows the logged-in user's profile (avatar, username, signature, gender, birthday and region)
 * and lets them change it. onCreate sets up the image picker and presenter and binds the views;
 * each onResume refreshes the user from the server and then initData fills the views and fetches
 * how many changes remain. An avatar goes from camera, album or library through CropActivity
 * (request 202), is uploaded to object storage, saved as an AVFile and passed to the
 * updateUserAvatar2 cloud function, which returns its review state. Gender, birthday and region
 * come back from the presenter's pickers through the UserInfoListener callbacks, while username
 * and signature edits are handed to EditUserInfoActivity.
 */
package com.daltetec.xichuangzhu.lean.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.RefreshCallback;
import com.avos.avoscloud.SaveCallback;
import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.lean.controls.UserPhoneController;
import com.daltetec.xichuangzhu.lean.model.XczUser;
import com.daltetec.xichuangzhu.lean.presenter.UserInfoListener;
import com.daltetec.xichuangzhu.lean.presenter.UserInfoPresenter;
import com.daltetec.xichuangzhu.lean.utils.Constant;
import com.daltetec.xichuangzhu.lean.utils.ImageUtils;
import com.daltetec.xichuangzhu.lean.utils.L;
import com.daltetec.xichuangzhu.lean.utils.OssManager;
import com.daltetec.xichuangzhu.lean.utils.RxMatisseUtil;
import com.daltetec.xichuangzhu.lean.utils.ToastUtils;
import com.daltetec.xichuangzhu.lean.utils.UploadingDialog;
import com.daltetec.xichuangzhu.lean.utils.Utils;
import com.daltetec.xichuangzhu.lean.vip.ExcerptPictureActivity;
import com.daltetec.xichuangzhu.lean.widget.XCRoundRectImageView;
import com.zhihu.matisse.OnImageSelectListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * 个人信息
 *
 */
public class UserInfoActivity extends XCZBaseFragmentActivity implements UserInfoListener{

    /**
     * Label for the back button, taken from the "from" extra; initToolbar shows "返回" when it is
     * null or empty.
     */
    private String backFrom;
    private RxMatisseUtil rxMatisseUtil;
    private UserInfoPresenter presenter;

    /**
     * Request code for the library picker (ExcerptPictureActivity); the crop step uses the literal
     * 202 instead.
     */
    private final int requestCode_pic = 201;
    /**
     * Set by the avatar menu choice and read later in upload as the fromLibrary parameter, so it
     * must survive the picker and crop round trip.
     */
    private boolean isFromLibrary = false;
    private UploadingDialog uploadingDialog;

    private XCRoundRectImageView userAvatar;
    private TextView avatarTip, userName, nameTip, userDesc, descTip, gender, birth, zone;
    private TextView avatarState, nameState, descState;


    /**
     * Cached current user, replaced after every refresh in onResume; when null, onCreate stops
     * before the views are bound and onResume does nothing.
     */
    private AVUser curUser;

    private OnImageSelectListener onImageSelectListener = new OnImageSelectListener() {
        @Override
        public void onImageLoaded(List<String> imagePathList) {
            // 当成功选择图片时会回调这
            L.i("matis--" + imagePathList);
            if (imagePathList !=null && imagePathList.size() > 0) {
                // Only the first selected path is used; it goes to CropActivity, whose result
                // arrives in onActivityResult under code 202.
                startActivityForResult(new Intent(UserInfoActivity.this,CropActivity.class).putExtra("file",
                        imagePathList.get(0)),202);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        backFrom = getIntent().getStringExtra("from");
        rxMatisseUtil = new RxMatisseUtil(this);
        rxMatisseUtil.setOnImageSelectListener(onImageSelectListener);
        presenter = new UserInfoPresenter(this,this);
        curUser = AVUser.getCurrentUser();
        // Without a logged-in user the dialog, toolbar and views are never set up.
        if (curUser==null)return;
        uploadingDialog = new UploadingDialog(this, "头像上传中");
        initToolbar();
        initViews();
    }

    public void onComeBackForFinish(View view) {
        finish();
    }

    private void initToolbar() {
        TextView backTxet = findViewById(R.id.back_text);
        if (!TextUtils.isEmpty(backFrom)) {
            backTxet.setText(backFrom);
        } else {
            backTxet.setText("返回");
        }
        ((TextView) findViewById(R.id.title_text)).setText(getString(R.string.pernalinfomation));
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

        avatarState = findViewById(R.id.avatar_state);
        nameState = findViewById(R.id.name_review);
        descState = findViewById(R.id.desc_review);
    }

    /**
     * Runs after every refresh, so the click listener and all labels are rebuilt on each resume.
     * checkNameTip is asynchronous and the counts stay 0 until it answers, so an early tap gets
     * "修改次数不足".
     */
    private void initData() {
        checkNameTip();
        userAvatar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Gates are checked in order: phone check, then pending review, then remaining
                // count.
                if (!UserPhoneController.checkUserPhone(UserInfoActivity.this)) {
                    return;
                }
                // State 1 means the avatar is still under review, matching how upload reads the
                // state.
                if (XczUser.getAvatarState(curUser)==1){
                    ToastUtils.shortShowToast("请耐心等待头像审核");
                    return;
                }else  if (avatarTimes<=0){
                    ToastUtils.shortShowToast("修改次数不足");
                    return;
                }
                List<String> list = new ArrayList<>();
                list.add("拍照");
                list.add(getString(R.string.pernalinfomation_album));
                list.add(getString(R.string.pic_gallary));
                initSharePopupWindow();
                showSharePopupWindow("上传头像", list, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // Cases follow the list order built above: 0 camera, 1 album, 2 library;
                        // only the library path sets isFromLibrary to true, so reordering the list
                        // means changing these cases.
                        switch (i) {
                            case 0: // Take a photo
                                isFromLibrary = false;
                                rxMatisseUtil.takePhoto();

                                break;
                            case 1:  // Select from album
                                isFromLibrary = false;
                                rxMatisseUtil.pickPhonto(1);
                                break;
                            case 2: //select from lib
                                isFromLibrary = true;
                                startActivityForResult(new Intent(UserInfoActivity.this, ExcerptPictureActivity.class), requestCode_pic);
                                break;
                        }
                        hideAlert();
                    }
                });
            }
        });
        String avatarUrl = XczUser.getAvatarUrl(curUser);
        if (XczUser.getAvatarState(curUser)==1){
            avatarState.setVisibility(View.VISIBLE);
        }else {
            avatarState.setVisibility(View.GONE);
        }
        // A failure while building the URL or loading the image is only logged and leaves the
        // current avatar shown.
        try {
            ImageUtils.loadImage(
                    Utils.getImgUrl(avatarUrl,200),
                    userAvatar);
        }catch (Exception e){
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
        String desc = curUser.getString("desc");
        if (TextUtils.isEmpty(desc)) {
            desc = "无";
        }

        userDesc.setText(desc);
        // Gender codes are 1 for male, 2 for female; any other value shows "保密".
        if (curUser.getInt("gender") == 1) {
            gender.setText("男");
        } else if (curUser.getInt("gender") == 2) {
            gender.setText("女");
        } else {
            gender.setText("保密");
        }

        // A missing birthday shows "未知"; otherwise it uses the same yyyy/MM/dd pattern as
        // checkDate.
        if (curUser.get("birthday") == null) {
            birth.setText("未知");
        } else {
            Date date = curUser.getDate("birthday");
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
            birth.setText(format.format(date));
        }
        // Null parts become "" so getRegionTxt never gets null here. If all three are null,
        // getRegionTxt receives "", "" and ""; the equal province and city turn "  " into " ",
        // which trims to empty and shows "未知".
        String province = (curUser.getString("province") == null?"":curUser.getString("province")+" ");
        String city = (curUser.getString("city") == null?"":curUser.getString("city")+" ");
        String region = (curUser.getString("region") == null?"":curUser.getString("region"));
        getRegionTxt(province,city,region);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // views are only set up when a user was logged in at creation
        if (curUser == null) return;
        // The error from the refresh is ignored; initData still runs with whatever getCurrentUser
        // holds, so a failed refresh shows the cached data.
        AVUser.getCurrentUser().refreshInBackground(new RefreshCallback<AVObject>() {
            @Override
            public void done(AVObject avObject, AVException e) {
                curUser = AVUser.getCurrentUser();
                initData();
            }
        });

    }

    /**
     * Click handler for the profile rows, dispatched by view id.
     */
    public void clickView(View v) {
        switch (v.getId()) {
            case R.id.my_nickname_btn:
                if (!UserPhoneController.checkUserPhone(UserInfoActivity.this)) {
                    return;
                }
                if (XczUser.getNameState(curUser)==1){
                    ToastUtils.shortShowToast("请耐心等待用户名审核");
                    return;
                }else  if (nameTimes<=0){
                    ToastUtils.shortShowToast("修改次数不足");
                    return;
                }
                Intent intent = new Intent(UserInfoActivity.this, EditUserInfoActivity.class);
                intent.putExtra("appTitle", getString(R.string.pernalinfomation_editor_name));
                intent.putExtra("editFlag", 1);
                // The current name label is passed so the editor starts from it.
                intent.putExtra("userInfo", userName.getText().toString());
                startActivity(intent);
                break;
            case R.id.my_profile_btn:
                if (!UserPhoneController.checkUserPhone(UserInfoActivity.this)) {
                    return;
                }
                if (XczUser.getDescState(curUser)==1){
                    ToastUtils.shortShowToast("请耐心等待签名审核");
                    return;
                }else  if (descTimes<=0){
                    ToastUtils.shortShowToast("修改次数不足");
                    return;
                }
                Intent intent2 = new Intent(UserInfoActivity.this, EditUserInfoActivity.class);
                intent2.putExtra("appTitle", getString(R.string.pernalinfomation_edit_sigined));
                intent2.putExtra("editFlag", 2);
                // An empty signature is passed as "" rather than the "无" placeholder shown on
                // screen.
                intent2.putExtra("userInfo",
                        TextUtils.isEmpty(curUser.getString("desc")) ? "" : curUser.getString("desc"));
                startActivity(intent2);
                break;
            case R.id.my_gender:
                int sex = curUser.getInt("gender");
                // Any gender other than 1 or 2 opens the picker with 0.
                if (sex == 1 || sex == 2) {
                    presenter.showSexPicker(sex);
                } else {
                    presenter.showSexPicker(0);
                }
                break;
            case R.id.my_birth:
                // The birthday may be null here; the presenter receives it as is.
                presenter.showDatePicker(curUser.getDate("birthday"));
                break;
            case R.id.my_zone:
                presenter.showRegionPicker(curUser.getString("province"), curUser.getString("city"), curUser.getString("region"));
                break;
            default:
                break;
        }
    }
    /**
     * The dialog shown here is dismissed on each end: upload failure, AVFile save failure, and
     * both outcomes of the cloud call.
     */
    private void upload(String file){
        uploadingDialog.show();
        OssManager ossManager = OssManager.getInstance();
        ossManager.init();
        ossManager.setOssListener(new OssManager.OssUpListener() {
            @Override
            public void upSucess(String url) {
                // Registers the uploaded URL as a file record; its objectId, not the URL, is what
                // the cloud function receives.
                AVFile avFile = new AVFile("avatar.jpg", url, null);
                avFile.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        if (e==null){
                            Map<String,Object> params = new HashMap<>();
                            params.put("avatarId",avFile.getObjectId());
                            params.put("fromLibrary",isFromLibrary);
                            AVCloud.rpcFunctionInBackground("updateUserAvatar2",params,new FunctionCallback<AVUser>(){
                                @Override
                                public void done(AVUser user, AVException e) {
                                    if (e == null){
                                        // State -1 means rejected and 1 means pending; any other
                                        // value is treated as accepted.
                                        int avaterState = XczUser.getAvatarState(user);
                                        if (avaterState == -1) {//审核没通过
                                            ToastUtils.shortShowToast("头像审核不通过");
                                            avatarState.setText("审核不通过");
                                            avatarState.setVisibility(View.VISIBLE);
                                        }else if (avaterState==1){//正在审核中
                                            ToastUtils.shortShowToast("头像正在审核中");
                                            // Marks the cached user as pending so the avatar click
                                            // handler blocks further changes until the next
                                            // refresh.
                                            XczUser.setAvatarState(curUser);
                                            avatarState.setText("正在审核");
                                            avatarState.setVisibility(View.VISIBLE);
                                        }else {
                                            avatarState.setVisibility(View.GONE);
                                            XczUser.setAvatar(curUser,avFile);
                                            ToastUtils.shortShowToast("审核通过");
                                            // Only an accepted avatar uses up a change locally,
                                            // e.g. 3 remaining becomes 2 and the tip shows
                                            // "本年度还可修改头像 2 次".
                                            avatarTimes--;
                                            avatarTip.setText("本年度还可修改头像 "+avatarTimes+" 次");
                                        }
                                        // The image is reloaded from curUser, so a rejected or
                                        // pending upload still shows the avatar stored before it.
                                        ImageUtils.loadImage(
                                                Utils.getImgUrl(XczUser.getAvatarUrl(curUser),200),
                                                userAvatar);
                                        // Set after every successful cloud call, whatever the
                                        // review state.
                                        Constant.hasUpdateAvatar = true;
                                    }else {
                                        ToastUtils.shortShowToast("上传头像失败");
                                    }
                                    uploadingDialog.dismiss();

                                }
                            });
                        }else {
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
        ossManager.upload(file);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancelled pick or crop, are ignored.
        if (resultCode == RESULT_OK){
            // A library pick is sent to CropActivity with a "url" extra, whereas the camera and
            // album paths pass "file".
            if (requestCode==requestCode_pic&&data!=null){
                String url = data.getStringExtra("url");
                L.i("url:"+url);
                startActivityForResult(new Intent(UserInfoActivity.this,CropActivity.class).putExtra("url",url),
                        202);
            }
            // The crop result is read from CropActivity's static outputFile, not from data. Every
            // other code, including 201, is forwarded to rxMatisseUtil.
            if (requestCode==202){
                upload(CropActivity.outputFile);
            }else {
                rxMatisseUtil.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void checkSex(String sex) {
        // Reverse of the display mapping: "男" becomes 1, "女" becomes 2, any other label becomes 0.
        int genderId = 0;
        if ("男".equals(sex)) {
            genderId = 1;
        } else if ("女".equals(sex)) {
            genderId = 2;
        }
        final String oldGender = gender.getText().toString();
        gender.setText(sex);
        // The label is shown before the save completes; if the save fails, the previous label is
        // shown again and the user is told. checkDate and checkRegion work the same way.
        AVUser.getCurrentUser().put("gender", genderId);
        AVUser.getCurrentUser().saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e != null) {
                    gender.setText(oldGender);
                    ToastUtils.shortShowToast("保存失败");
                }
            }
        });
    }

    @Override
    public void checkDate(Date date, boolean succ) {
        // Same display pattern as initData, so the label a failed save restores has the same
        // format.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        final String oldBirth = birth.getText().toString();
        birth.setText(format.format(date));
        AVUser.getCurrentUser().put("birthday", date);
        AVUser.getCurrentUser().saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e != null) {
                    birth.setText(oldBirth);
                    ToastUtils.shortShowToast("保存失败");
                }
            }
        });
    }

    @Override
    public void checkRegion(String province, String city, String region) {
        final String oldZone = zone.getText().toString();
        // The label is updated before the values are put and saved; oldZone is what a failed save
        // restores.
        getRegionTxt(province,city,region);
        AVUser.getCurrentUser().put("province", province);
        AVUser.getCurrentUser().put("city", city);
        AVUser.getCurrentUser().put("region", region);
        AVUser.getCurrentUser().saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e != null) {
                    zone.setText(oldZone);
                    ToastUtils.shortShowToast("保存失败");
                }
            }
        });
    }

    /**
     * province must not be null. Example: province "甲", city "甲", region "乙" gives "甲 乙"; province
     * "甲", city "未知", region "未知" becomes "甲 未知 未知", then "甲  " after the removal, which is not
     * blank and is shown.
     */
    private void getRegionTxt(String province, String city, String region) {
        if (province.equals("未知")) {
            zone.setText("未知");
        } else {
            String area = province + " " + city + " " + region;
            // A province equal to the city is written only once.
            if (province.equals(city)) {
                area = city + " "+region;
            }
            // Any "未知" parts are removed; if only spaces remain, the label falls back to "未知".
            area = area.replaceAll("未知", "");
            if (TextUtils.isEmpty(area.trim())) {
                area = "未知";
            }
            zone.setText(area);
        }
    }

    /**
     * Remaining change counts from getUserConfig2; they are 0 until the reply arrives, and
     * avatarTimes is also decremented locally after an accepted upload.
     */
    private int nameTimes=0,descTimes=0,avatarTimes=0;
    private void checkNameTip() {
        if (AVUser.getCurrentUser() == null) return;
        // Only a HashMap result updates the counts and tips; on an error or any other result type
        // the previous values stay. Each of the three entries must be an Integer, or the cast
        // throws.
        AVCloud.callFunctionInBackground("getUserConfig2", null, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                if (o instanceof HashMap){
                    nameTimes = (Integer) ((HashMap)o).get("updateUsernameRemainingTimes");
                    descTimes = (Integer) ((HashMap)o).get("updateDescRemainingTimes");
                    avatarTimes = (Integer) ((HashMap)o).get("updateAvatarRemainingTimes");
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
        // Detaches this activity from the presenter so its picker callbacks no longer reach a
        // destroyed screen.
        presenter.detachListener();
    }
}
