/*
 * Shows a consent dialog that cannot be cancelled and sits centred on screen, with tappable policy
 * titles in its body text, and saves the user's choice as a boolean in shared parameters.
 * showPrivacy creates the dialog, attaches the listener and shows it; the constructor builds the
 * views before onCreate sizes the window. Each button dismisses the dialog, saves its own flag,
 * then notifies the listener, and needShowPrivacy stays true only while neither flag is saved. The
 * back key's behaviour depends on Constant.dbError: when it is set, two presses within 1500 ms
 * release the database and finish the host activity; otherwise the host task is moved to the back.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.app.Activity;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.poetry.BaiKeAct;
import com.daltetec.com.xichuangzhu.utils.ActivityRouterUtils;
import com.daltetec.com.xichuangzhu.utils.Constant;
import com.daltetec.com.xichuangzhu.utils.DBHelper;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;

public class PrivacyDialog extends Dialog {
    private Context context;
    private ImageView pClose;
    private TextView scan;
    private TextView sure;
    private PrivacyListener privacyListener;
    private TextView cText1;

    /**
     * Time of the previous back press while dbError is set; starting at 0 makes the first press
     * always show the toast, because the current time minus 0 is far above 1500.
     */
    private long lastTime = 0;

    public PrivacyDialog(Context context) {
        super(context);
        this.context=context;
        this.setCancelable(false);
        // Runs in the constructor, so the views and spans exist before showPrivacy attaches the
        // listener or calls show; textOne is already assigned here because field initializers run
        // before the constructor body.
        initView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        p.gravity = Gravity.CENTER;
        // Uses the shorter screen side so the dialog fits in landscape too, e.g. 1080 by 2340 px
        // with 20dp as 60 px gives a width of 1080 - 120 = 960 px.
        int with = Math.min(ScreenUtils.getScreenWidth(context), ScreenUtils.getScreenHeight(context));
        p.width = with- ScreenUtils.dip2px(context,20)*2;
        p.height = ScreenUtils.dip2px(context,460);
        dialogWindow.setAttributes(p);
    }

    private void initView() {
        setContentView(R.layout.privacy_dialog);
        pClose= findViewById(R.id.p_close);
        scan= findViewById(R.id.p_scan);
        sure= findViewById(R.id.p_sure);
        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Saving this flag also makes needShowPrivacy return false, so the dialog is not
                // offered again after this button either.
                SharedParametersService.saveBooleanValue(context,"PRIVACY_NOT_SURE",true);
                if (privacyListener!=null){
                    privacyListener.clickScan();
                }
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                SharedParametersService.saveBooleanValue(context,"PRIVACY_SHOW",true);
                if (privacyListener!=null){
                    privacyListener.clickSure();
                }
            }
        });
        cText1= findViewById(R.id.textOne);
        SpannableStringBuilder ssb = new SpannableStringBuilder(textOne);
        // These first four calls link the first occurrence of each title, which falls in the
        // opening sentence or in items 8 and 9; the next six link the last occurrence, which is
        // always in item 10.
        setLink(ssb,"《隐私政策》", "http://www.policy-site.example/privacy/privacy-shici.html","隐私政策",true);
        setLink(ssb,"《服务协议》", "http://www.policy-site.example/privacy/terms-shici.html","服务协议",true);
        setLink(ssb,"《第三方SDK清单》", Constant.thirdSDKUrl,"第三方SDK清单",true);
        setLink(ssb,"《儿童信息保护政策》", Constant.kidUrl,"儿童信息保护政策",true);
        setLink(ssb,"《隐私政策》", "http://www.policy-site.example/privacy/privacy-shici.html","隐私政策",false);
        setLink(ssb,"《服务协议》", "http://www.policy-site.example/privacy/terms-shici.html","服务协议",false);
        setLink(ssb,"《儿童信息保护政策》", Constant.kidUrl,"儿童信息保护政策",false);
        setLink(ssb,"《应用权限说明》", Constant.appPermissionUrl,"应用权限说明",false);
        setLink(ssb,"《个人信息收集清单》", Constant.userInfoUrl,"个人信息收集清单",false);
        setLink(ssb,"《第三方SDK清单》", Constant.thirdSDKUrl,"第三方SDK清单",false);
        // ClickableSpan only receives taps when the TextView uses a movement method such as this
        // one.
        cText1.setMovementMethod(LinkMovementMethod.getInstance());
        cText1.setText(ssb);
    }

    // has: link the first occurrence of lin in the text, otherwise the last one
    private void setLink(SpannableStringBuilder ssb,String lin, final String urlString,final String title,boolean has){
        // Every lin passed in must appear in textOne: indexOf returning -1 would give a negative
        // span start, which setSpan rejects with an exception.
        int s1 = 0;
        if (has)
            s1 = textOne.indexOf(lin);
        else
            s1 = textOne.lastIndexOf(lin);

        // The end is exclusive, so for the six-character 《隐私政策》 the span covers the title together
        // with both book-title marks.
        int e1 = lin.length() + s1;

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The context is the one passed to the constructor, which showPrivacy always
                // supplies as an Activity, so no new-task flag is added.
                Intent intent=new Intent(context, BaiKeAct.class);
                intent.putExtra("url",urlString);
                intent.putExtra("title",title);
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(context.getResources().getColor(R.color.nav_blue));
                // Links are drawn in nav_blue without the default underline.
                ds.setUnderlineText(false);
            }
        };
        ssb.setSpan(clickableSpan, s1, e1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    public void onBackPressed() {
        // The dialog is not cancellable, so the base handler does not close it; the code below
        // decides what the key does.
        super.onBackPressed();
        L.i("onBackPressed");
        // Exceptions are printed and swallowed, so a failure here leaves the dialog showing.
        try {
            if (Constant.dbError){
                long tempTime = System.currentTimeMillis();
                // Example: a press at 10000 ms sets lastTime and shows the toast; a second press
                // at 11000 ms is 1000 ms later and exits, while one at 12000 ms (2000 ms later)
                // only shows the toast again.
                if (tempTime-lastTime>1500) {
                    ToastUtils.longShowToast("再按一次退出");
                }else{
                    Constant.dbError=false;
                    DBHelper.destroy();
                    dismiss();
                    // Closes the activity that ActivityRouterUtils resolves from the dialog's
                    // context, after the database has been released.
                    ActivityRouterUtils.scanForActivity(getContext()).finish();
                }
                lastTime = tempTime;
            }else{
                ActivityRouterUtils.scanForActivity(getContext()).moveTaskToBack(false);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setPrivacyListener(PrivacyListener privacyListener) {
        this.privacyListener = privacyListener;
    }

    /**
     * Reads both flags through the application context, so it can be checked before any dialog or
     * activity exists.
     */
    public static boolean needShowPrivacy(){
        return !SharedParametersService.getBooleanValue(XichuangzhuApplication.mContext,"PRIVACY_SHOW")
                && !SharedParametersService.getBooleanValue(XichuangzhuApplication.mContext, "PRIVACY_NOT_SURE");
    }

    public static void showPrivacy(Activity context,PrivacyListener privacyListener){
        PrivacyDialog privacyDialog=new PrivacyDialog(context);
        privacyDialog.setPrivacyListener(privacyListener);
        privacyDialog.show();
    }

    /**
     * Each callback runs after the dialog is dismissed and its flag is saved: clickScan for the
     * scan button, clickSure for the sure button.
     */
    public interface PrivacyListener{
        void clickScan();
        void clickSure();
    }

    /**
     * Each title used with setLink must match this text exactly, marks included, or the span
     * offsets fail.
     */
    private final String textOne="感谢使用诗词之美！请您在使用前务必阅读《隐私政策》和《服务协议》，点击同意按钮代表您已知悉并同意前述政策及以下约定：\n" +
            "\n" +
            "1. 为了向您提供基本服务，我们会遵守正当、合法、必要的原则收集和使用必要的信息。\n" +
            "\n" +
            "2. 为了向您提供注册、收藏和诗单等服务，基于您的授权，我们会使用您的相册、摄像头。\n" +
            "\n" +
            "3. 为了访问、上传设备中的图片，或保存图片到设备，以及节省流量提升流畅度，我们可能会申请您的存储权限。\n" +
            "\n" +
            "4. 为了保障您的账号安全、数据统计（友盟）服务，我们可能会申请位置权限，收集和使用您的设备信息。\n" +
            "\n" +
            "5. 上述权限及相册、摄像头等敏感权限均不会默认或强制开启收集信息，您也可以在手机系统里设置关闭上述权限。关闭权限不会影响App提供基本功能服务。\n" +
            "\n" +
            "6. 我们会在前端和后台运行时收集与设备相关设备型号、操作系统版本、网络信息、IMEI、IMSI、Mac地址、AndroidID、存储及用户的上网使用日志信息。这些信息是保障诗词之美正常运行和提供服务所必须收集的基本信息。\n" +
            "\n" +
            "7. 为了确保诗词之美产品、服务运行与用户提供服务的安全，我们可能收集您的手机信息、记录网络日志信息，以及使用软件及相关服务的频率、奔溃数据、总体安装、安装应用数量、使用情况、性能数据等信息。\n" +
            "\n" +
            "8. 未经您的授权同意，我们不会主动向任何第三方共享您的个人信息。您可以通过《第三方SDK清单》了解诗词之美接入第三方SDK服务商的具体信息以及其他我们与第三方共享信息的情况。\n" +
            "\n" +
            "9. 如果你是14周岁以下的未成年人，你需要和你的监护人一起仔细阅读《儿童信息保护政策》，并在征得你的监护人同意后，使用我们的产品、服务或向我们提供信息。\n" +
            "\n" +
            "10. 我们已使用符合业界标准的安全防护措施保护您的个人隐私信息。你可阅读《服务协议》《隐私政策》《儿童信息保护政策》《应用权限说明》《个人信息收集清单》《第三方SDK清单》了解详细信息。";

}
