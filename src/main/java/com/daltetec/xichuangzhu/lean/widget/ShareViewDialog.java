/*
 * Shows a bottom-anchored share sheet with five share targets. Callers construct it with an
 * Activity, call doShare to store what to share and build the rows, then show it, while onCreate
 * only sizes and positions the window. Clicking a target's icon requests storage write permission
 * through RxPermissions. Once permission is granted, the stored content goes to the
 * ShareUtil.share overload that matches what was supplied, and a refusal shows a toast instead.
 */
package com.daltetec.xichuangzhu.lean.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.poetry.model.MyModel;
import com.daltetec.xichuangzhu.lean.utils.ScreenUtils;
import com.daltetec.xichuangzhu.lean.utils.ShareUtil;
import com.daltetec.xichuangzhu.lean.utils.Utils;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.socialize.bean.SHARE_MEDIA;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享弹窗
 */
public class ShareViewDialog extends Dialog {

    /**
     * Filled in initView with one entry per target. Each entry carries the label, the icon
     * resource and the SHARE_MEDIA value used on click.
     */
    private List<MyModel> modelList = new ArrayList<>();
    private Activity context;
    private LinearLayout shareMain;
    private TextView cancel;
    /**
     * An empty or null value means no link, so the click handler falls through to the image cases.
     */
    private String targetUrl = "";
    private String title;
    private String content;
    private View screenShotView;
    /**
     * A drawable resource id, where zero means no drawable was supplied.
     */
    private int drawable;
    private Bitmap bitmap;
    /**
     * Passed unchanged to ShareUtil, and only in the screenshot case.
     */
    private int isAdd = 0;


    public ShareViewDialog(@NonNull Context context) {
        super(context, R.style.AlertChooser);
        // The cast throws ClassCastException unless the context is an Activity, and the field is
        // then passed to RxPermissions and ShareUtil.
        this.context = (Activity) context;
    }

    /**
     * Must run before show(), because this is what sets the content view. The stored fields are
     * read later, inside the click handlers, when a click happens.
     */
    public void doShare(String targetUrl, String title, String content, Bitmap bitmap, int drawable, View screenShotView, int isAdd) {
        this.targetUrl = targetUrl;
        this.title = title;
        this.content = content;
        this.screenShotView = screenShotView;
        this.drawable = drawable;
        this.bitmap = bitmap;
        this.isAdd = isAdd;
        initView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Full screen width, bottom gravity and a zero y offset pin the sheet to the bottom edge.
        params.width = Utils.getScreenWidth(context);
        params.gravity = Gravity.BOTTOM;
        params.y = 0;
        window.setAttributes(params);
        setCanceledOnTouchOutside(true);
    }

    private void initView() {
        setContentView(R.layout.share_dialog_layout);
        shareMain = (LinearLayout) findViewById(R.id.share_main);
        cancel = findViewById(R.id.share_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        modelList.add(new MyModel("分享到微博", R.drawable.umeng_socialize_sina, SHARE_MEDIA.SINA));
        modelList.add(new MyModel("分享到微信", R.drawable.umeng_socialize_wechat, SHARE_MEDIA.WEIXIN));
        modelList.add(new MyModel("分享到朋友圈", R.drawable.umeng_socialize_wxcircle, SHARE_MEDIA.WEIXIN_CIRCLE));
        modelList.add(new MyModel("分享到QQ", R.drawable.umeng_socialize_qq, SHARE_MEDIA.QQ));
        modelList.add(new MyModel("分享到QQ空间", R.drawable.umeng_socialize_qzone, SHARE_MEDIA.QZONE));

        // The loop variable is final so each anonymous click handler captures its own model.
        for (final MyModel myModel : modelList) {
            View view = View.inflate(context, R.layout.share_item, null);
            ImageView imageView = view.findViewById(R.id.share_iv);
            TextView textView = view.findViewById(R.id.share_txt);
            imageView.setImageResource(myModel.getRes());
            textView.setText(myModel.getName());
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RxPermissions rxPermission = new RxPermissions(context);
                    // The permission result comes through the Consumer, and the dismiss() below
                    // runs after subscribing whatever that result turns out to be.
                    rxPermission.request(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean aBoolean) throws Exception {
                                    // Precedence runs as follows: a non-empty targetUrl wins, then
                                    // a non-null bitmap, then a non-zero drawable. Only when all
                                    // three are absent is the screenshot view shared. For example,
                                    // targetUrl "", bitmap null and drawable 0 share
                                    // screenShotView with isAdd.
                                    if (aBoolean) {
                                        if (!TextUtils.isEmpty(targetUrl)) {
                                            ShareUtil.share(context, myModel.getShare_media(), targetUrl, title, content);
                                        } else if (bitmap != null) {
                                            ShareUtil.share(context, myModel.getShare_media(), bitmap);
                                        } else if (drawable != 0) {
                                            ShareUtil.share(context, myModel.getShare_media(), drawable);
                                        } else {
                                            ShareUtil.share(context, myModel.getShare_media(), screenShotView, isAdd);
                                        }
                                    } else {
                                        Toast.makeText(context, "请开启手机存储权限", Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                    dismiss();
                }
            });

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Margins of 20 above and below and 12 on each side, converted by ScreenUtils.dip2px,
            // space each item inside shareMain.
            params.bottomMargin = ScreenUtils.dip2px(context, 20);
            params.topMargin = ScreenUtils.dip2px(context, 20);
            params.leftMargin = ScreenUtils.dip2px(context, 12);
            params.rightMargin = ScreenUtils.dip2px(context, 12);
            shareMain.addView(view, params);

        }
    }
}
