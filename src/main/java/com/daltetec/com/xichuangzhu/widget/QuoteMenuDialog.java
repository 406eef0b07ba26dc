/*
 * Shows a bottom-anchored action menu for a quote, with rows for font choice, collecting,
 * handwriting practice, liulan, error report and a gallery, plus a text-size slider. The
 * constructor inflates and wires the views at once, and onCreate later stretches the window across
 * the bottom of the screen. Each row forwards its click to an optional PoetryDialogListener and
 * closes the dialog. Handwriting practice first requires a signed-in AVUser, and the gallery row
 * first requires a network connection.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.leancloud.AVObject;
import cn.leancloud.AVUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.model.FontGroup;
import com.daltetec.com.xichuangzhu.poetry.ExpertGalleryActivity;
import com.daltetec.com.xichuangzhu.utils.SharedPreferenceUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;

public class QuoteMenuDialog extends Dialog implements View.OnClickListener {

    private LinearLayout fontLine, collecLine, handLine, errLine, liulanLine, picLine;
    private TextView fontName, collectText;
    private SetTextSizeView setTextSizeView;
    private Context context;
    private PoetryDialogListener listener;
    /**
     * Collect state given at construction; it only picks the initial collect label.
     */
    private boolean isCollected;

    public QuoteMenuDialog(Context context, boolean isCollected) {
        super(context, R.style.AlertChooser);
        this.context = context;
        this.isCollected = isCollected;
        // setContentView runs in the constructor, so every view field is ready before a caller
        // sets a listener or calls setCollect.
        initView();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // With a 0 dp margin disBlank is 0, so the width is the full screen width, and the window
        // sits flush at the bottom.
        int disBlank = Utils.dip2px(context, 0);
        lp.width = Utils.getScreenWidth(context) - disBlank * 2;
        lp.gravity = Gravity.BOTTOM;
        lp.y = 0;
        dialogWindow.setAttributes(lp);
    }

    private void initView() {
        setContentView(R.layout.quote_dialog_layout);
        fontLine = (LinearLayout) findViewById(R.id.q_font);
        collecLine = (LinearLayout) findViewById(R.id.q_collect);
        handLine = (LinearLayout) findViewById(R.id.q_write);
        liulanLine = (LinearLayout) findViewById(R.id.q_liulan);
        errLine = (LinearLayout) findViewById(R.id.q_error);
        picLine = (LinearLayout) findViewById(R.id.q_pic);
        fontName = (TextView) findViewById(R.id.pfont_name);
        collectText = (TextView) findViewById(R.id.collect_text);
        setTextSizeView = (SetTextSizeView) findViewById(R.id.size_view);
        fontLine.setOnClickListener(this);
        collecLine.setOnClickListener(this);
        handLine.setOnClickListener(this);
        liulanLine.setOnClickListener(this);
        errLine.setOnClickListener(this);
        picLine.setOnClickListener(this);
        // The saved font is a serialized AVObject string; if it is absent, malformed or not a
        // FontGroup, the exception is printed and fontName keeps its layout text.
        String fontStr = (String) SharedPreferenceUtils.get(XichuangzhuApplication.mContext, "FONT_GROUP_MODEL");
        try {
            FontGroup font = (FontGroup) AVObject.parseAVObject(fontStr);
            fontName.setText(font.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        setCollect(isCollected);
        // The listener field is read when the slider reports, so a listener set after construction
        // still receives size changes.
        setTextSizeView.setOnPointResultListener(new SetTextSizeView.OnPointResultListener() {
            @Override
            public void onPointResult(int result) {
                if (listener != null)
                    listener.changeTextSize(result);

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.q_font:
                if (listener != null)
                    listener.changeFont();
                this.dismiss();
                break;
            case R.id.q_collect:
                if (listener != null)
                    listener.collect();
                this.dismiss();
                break;
            case R.id.q_write:
                // Dismisses before the login check, so the menu closes either way; a guest is sent
                // to LoginActivity and the listener is not called.
                this.dismiss();
                if (AVUser.getCurrentUser() == null) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                    return;
                }
                if (listener != null)
                    listener.handPractice();

                break;
            case R.id.q_liulan:
                if (listener != null)
                    listener.liulan();
                this.dismiss();
                break;
            case R.id.q_error:
                if (listener != null)
                    listener.commitErr();
                this.dismiss();
                break;
            case R.id.q_pic:
                // When offline a toast is shown and the method returns without dismissing, so the
                // menu stays open.
                if (!Utils.isNetworkConnected(context)) {
                    ToastUtils.shortShowToast("请检查网络");
                    return;
                }
                // Scene transitions need API 21, and the cast means context must be an Activity on
                // those versions.
                if (Build.VERSION.SDK_INT >= 21) {
                    context.startActivity(new Intent(context, ExpertGalleryActivity.class),
                            ActivityOptions.makeSceneTransitionAnimation((Activity) context).toBundle());
                } else {
                    context.startActivity(new Intent(context, ExpertGalleryActivity.class));
                }
                this.dismiss();
                break;
        }
    }

    public void setPoetryListener(PoetryDialogListener listener) {
        this.listener = listener;
    }

    /**
     * The cancel label appears only when a user is signed in and isCollected is true; the
     * non-short-circuit | always evaluates getCurrentUser, with the same result as ||.
     */
    public void setCollect(boolean isCollected) {
        if (!isCollected | (AVUser.getCurrentUser() == null))
            collectText.setText(R.string.collect_card);
        else
            collectText.setText(R.string.cancelcollect);
    }


    /**
     * Callbacks for the menu rows; changeTextSize receives the value reported by SetTextSizeView.
     */
    public interface PoetryDialogListener {
        void changeFont();

        void collect();

        void handPractice();

        void liulan();

        void commitErr();

        void changeTextSize(int result);
    }

}
