/*
 * A centered dialog asks the user to accept the privacy policy and service agreement, and makes
 * both titles in the notice clickable to open their pages in an in-app web screen. Declining
 * closes the dialog, notifies the listener's clickScan, finishes the activity found from the
 * context and kills the app's process. Accepting only closes the dialog. onCreate sets the width
 * to the shorter screen side minus a 20dp margin on each side.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.poetry.BaiKeAct;
import com.daltetec.com.xichuangzhu.utils.ActivityRouterUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;

public class PrivacyConfirmDialog extends Dialog {
    private TextView scan, sure, cText1;
    /**
     * Optional; when set, its clickScan is called before the process is killed.
     */
    private PrivacyListener privacyListener;
    private final String textOne = "您需要同意《隐私政策》和《服务协议》后我们才能继续为您提供服务。如您不同意向诗词之美提供必要授权，很遗憾，您将无法继续使用。";
    private Context context;

    public PrivacyConfirmDialog(@NonNull Context context) {
        super(context);
        this.context = context;
        initView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        // For example, on a 1080 by 2340 pixel screen at density 3, dip2px gives 60, so the width
        // is 1080 - 60 * 2 = 960 pixels.
        lp.width =  Math.min(ScreenUtils.getScreenWidth(context),ScreenUtils.getScreenHeight(context)) - ScreenUtils.dip2px(context, 20) * 2;
        window.setAttributes(lp);
    }

    private void initView() {
        setContentView(R.layout.privacy_confirm_dialog);
        scan = findViewById(R.id.p_scan);
        sure = findViewById(R.id.p_sure);
        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (privacyListener != null) privacyListener.clickScan();

                // Finishing the activity and then killing the process ends the app entirely when
                // the user declines.
                ActivityRouterUtils.scanForActivity(getContext()).finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });

        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

            }
        });

        cText1 = findViewById(R.id.textOne);


        SpannableStringBuilder builder = new SpannableStringBuilder(textOne);
        setLink(builder, "《隐私政策》", "http://www.poetry-app.example/privacy/privacy-shici.html", "隐私政策", true);
        setLink(builder, "《服务协议》", "http://www.poetry-app.example/privacy/terms-shici.html", "服务协议", true);
        cText1.setMovementMethod(LinkMovementMethod.getInstance());//不设置 没法点击
        cText1.setText(builder);

    }

    private void setLink(SpannableStringBuilder builder, String contentSpan, final String url, final String title, boolean hasUnderLine) {
        // The flag picks the first or last occurrence of the title. Both calls pass true, and each
        // title occurs once, so either way the result is the same. A title missing from textOne
        // would give -1 and make setSpan throw.
        int start = hasUnderLine ? textOne.indexOf(contentSpan) : textOne.lastIndexOf(contentSpan);
        int end = start + contentSpan.length();

        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // 协议
                Intent intent = new Intent(context, BaiKeAct.class);
                // BaiKeAct receives the page address and the screen title as extras.
                intent.putExtra("url", url);
                intent.putExtra("title", title);
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // Links are drawn in nav_blue with no underline, whatever hasUnderLine was.
                ds.setColor(context.getResources().getColor(R.color.nav_blue));
                ds.setUnderlineText(false);
            }
        },start,end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    }





    public void setPrivacyListener(PrivacyListener privacyListener) {
        this.privacyListener = privacyListener;
    }

    public interface PrivacyListener {
        void clickScan();

        void clickSure();
    }
}
