/*
 * Builds a full-screen dialog with a black vertical column holding one row per requested
 * permission: an icon, a title and a description. Each is chosen by matching the permission string
 * against write external storage, camera and record audio. Rows are built in the constructor, and
 * onCreate stretches the window on first show.
 */
package com.valdafen.commonlib.widgets;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdafen.commonlib.R;

public class PermissionIntroView extends Dialog {
    private String[] permissions;
    private LinearLayout mContentView;

    public PermissionIntroView(Context context, String... permissions) {
        super(context, R.style.PermissionStyle);

        this.permissions = permissions;
        // Must follow the field assignment, because initView reads permissions to build the rows
        // before the dialog is ever shown.
        initView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Overrides any size the dialog style sets, so the black content fills the whole screen.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        getWindow().setAttributes(layoutParams);

    }

    private void initView(){
        mContentView = new LinearLayout(getContext());
        mContentView.setBackgroundColor(0xFF000000);
        mContentView.setOrientation(LinearLayout.VERTICAL);

        addTipByPermission(permissions);

        setContentView(mContentView);
    }

    private void addTipByPermission(String... permissions){
        LinearLayout.LayoutParams params;
        // Rows follow the argument order, and a repeated permission gives a repeated row. An empty
        // array leaves only the black background, and a null array throws here.
        for(String p : permissions){
            // A fresh params object for each row, since addView keeps the one it is given with the
            // child.
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            View view = getViewByPer(p);

            mContentView.addView(view, params);
        }
    }

    private View getViewByPer(String per){
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflating with a null root drops the item root's own layout attributes, so the width and
        // height come from the params in addTipByPermission instead.
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.permission_intro_item, null);
        view.setOrientation(LinearLayout.VERTICAL);

        // The item layout must contain views with ids icon, title and desc, or the setter calls
        // below throw.
        ImageView icon = view.findViewById(R.id.icon);
        TextView title = view.findViewById(R.id.title);
        TextView desc = view.findViewById(R.id.desc);

        icon.setImageResource(getIconByPer(per));
        title.setText(getTitleByPer(per));
        desc.setText(getDescByPer(per));

        return view;
    }

    /**
     * Matching uses equals on the Manifest constants, so any other permission, for example
     * READ_EXTERNAL_STORAGE, falls through to resource id 0.
     */
    private int getIconByPer(String per){
        if(Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(per)){
            return R.drawable.icon_file;
        }else if(Manifest.permission.CAMERA.equals(per)){
            return R.drawable.icon_camera;
        }else if(Manifest.permission.RECORD_AUDIO.equals(per)){
            return R.drawable.icon_audio;
        }
        return 0;
    }

    /**
     * Uses the same three-way mapping as getIconByPer and getDescByPer, so supporting a new
     * permission means adding it to all three.
     */
    private String getTitleByPer(String per){
        if(Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(per)){
            return "诗词之美申请获取存储权限";
        }else if(Manifest.permission.CAMERA.equals(per)){
            return "诗词之美申请获取相机权限";
        }else if(Manifest.permission.RECORD_AUDIO.equals(per)){
            return "诗词之美申请获取麦克风权限";
        }
        // An unmatched permission still gets a row, with empty title and description.
        return "";
    }

    private String getDescByPer(String per){
        if(Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(per)){
            return "在下方弹窗中选择允许后，你可以查看和选择相册里的图片，用于创作发布、头像上传及修改、意见反馈、扫一扫，分享及下载图片、下载字体、下载音频、下载电子书，选择设备里的文件私信给朋友。你还可以在其他场景访问设备里的照片和文件，以及保存内容到设备。";
        }else if(Manifest.permission.CAMERA.equals(per)){
            return "在下方弹窗中选择允许后，你可以拍摄照片，用于创作发布、头像上传及修改、意见反馈、扫一扫等功能。你还可以在其他场景中访问摄像头进行拍摄照片。";
        }else if(Manifest.permission.RECORD_AUDIO.equals(per)){
            return "在下方弹窗中选择允许后，你可以录音，用于录制音频创作。你还可以在其他场景中访问麦克风进行录音。";
        }
        return "";
    }


}
