package com.daltetec.xichuangzhu.lean.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.poetry.BaiKeAct;
import com.daltetec.xichuangzhu.lean.utils.ScreenUtils;
import com.daltetec.xichuangzhu.lean.utils.Utils;

/**
 * @describe 隐私协议弹窗
 */
public class PrivacyConfirmDialog extends Dialog {

    /**
     * Kept as the caller's context because the link spans start activities from it, not from the
     * dialog's own context.
     */
    private Context context;

    private PrivacyListener privacyListener;
    private TextView scan, sure, cText1;

    private final String textOne = "您需要同意《隐私政策》和《服务协议》后我们才能继续为您提供服务。" +
            "如您不同意向诗词之美提供必要授权，很遗憾，您将无法继续使用。";

    public PrivacyConfirmDialog(@NonNull Context context) {
        super(context);
        this.context = context;
        initView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        // Uses the shorter screen side so the dialog fits in landscape too; e.g. 1080 wide, 20dp
        // at density 3 is 60px, width 1080 - 120 = 960.
        int number = Math.min(ScreenUtils.getScreenWidth(context), ScreenUtils.getScreenHeight(context)) - 2 * ScreenUtils.dip2px(context, 20);
        params.width = number;
        window.setAttributes(params);
    }

    private void initView() {
        // Built in the constructor, so the views exist before show() and before onCreate sets the
        // window size.
        setContentView(R.layout.privacy_confirm_dialog);
        scan = findViewById(R.id.p_scan);
        sure = findViewById(R.id.p_sure);
        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Declining dismisses, tells the listener, finishes the host activity and then
                // kills the whole process, so nothing after killProcess runs.
                dismiss();
                if (privacyListener != null) {
                    privacyListener.clickScan();
                }
                // Resolves the activity behind the dialog's context; the process kill follows it
                // so the app cannot continue without consent.
                Utils.scanForActivity(getContext()).finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Accepting only dismisses; clickSure on the listener is never called from here.
                dismiss();
            }
        });
        cText1 = findViewById(R.id.textOne);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(textOne);
        // Each link name must appear verbatim in textOne, or indexOf returns -1 and the span range
        // is invalid.
        setLink(spannableStringBuilder, "《隐私政策》", "http://www.policy-site.example/privacy/privacy-shici.html", "隐私政策", true);
        setLink(spannableStringBuilder, "《服务协议》", "http://www.policy-site.example/privacy/terms-shici.html", "服务协议", true);

        // Without LinkMovementMethod the ClickableSpans draw but never receive taps.
        cText1.setMovementMethod(LinkMovementMethod.getInstance());
        cText1.setText(spannableStringBuilder);
    }

    private void setLink(SpannableStringBuilder spannableStringBuilder, String privacyName, String privacyUrl, String privacyTitle, boolean first) {
        // first picks the first occurrence, otherwise the last; this matters only if a name
        // appears twice in textOne.
        int start = first ? textOne.indexOf(privacyName) : textOne.lastIndexOf(privacyName);
        int end = start + privacyName.length();
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                Intent intent = new Intent(context, BaiKeAct.class);
                intent.putExtra("url", privacyUrl);
                intent.putExtra("title", privacyTitle);
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(context.getResources().getColor(R.color.nav_blue));
                // Links show in the nav colour without the default underline.
                ds.setUnderlineText(false);
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public void setPrivacyListener(PrivacyListener privacyListener) {
        this.privacyListener = privacyListener;
    }

    public interface PrivacyListener {
        void clickSure();

        void clickScan();
    }
}
