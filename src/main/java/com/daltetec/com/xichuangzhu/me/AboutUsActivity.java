/*
 * Shows the About screen: a title in the app typeface, the installed version name, and rows that
 * each start another screen or an outside app when tapped. All wiring happens once in initView,
 * called from onCreate right after the layout is set, because every lookup and listener needs the
 * inflated views. Most rows open BaiKeAct with a "url" extra, and the policy rows also pass a
 * "title" extra. The featured-work row picks between two poem-detail screens from a stored layout
 * setting. Feedback opens only after a login check, and the rate row opens the share popup.
 */
package com.daltetec.com.xichuangzhu.me;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.channel.NormalWriteActivity;
import com.daltetec.com.xichuangzhu.poetry.BaiKeAct;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetSecActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;
import com.daltetec.com.xichuangzhu.utils.Constant;
import com.daltetec.com.xichuangzhu.utils.Utils;

public class AboutUsActivity extends XCZBaseFragmentActivity {
    private TextView tvTitleContent;
    private RelativeLayout topWorks;
    private TextView verName;
    private TextView qqTxt;
    private TextView emailTxt;
    private TextView urlTxt;
    private TextView webTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        initView();
    }


    /**
     * Public and taking a View, which is the signature a layout android:onClick handler must have;
     * it just closes this screen.
     */
    public void onComeBackForFinish(View view){
        finish();
    }

    private void initView(){
        ((TextView)findViewById(R.id.back_text)).setText("我");
        topWorks = (RelativeLayout) findViewById(R.id.top_works);
        tvTitleContent = (TextView) findViewById(R.id.tvTitleContent);
        // The title uses the typeface held by the application singleton, so it matches other
        // screens that use that typeface.
        tvTitleContent.setTypeface(XichuangzhuApplication.getInstance().getTypeface());

        topWorks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                // Only a stored value of exactly 2 selects PoetryDetSecActivity; any other value,
                // including whatever getIntValue returns when nothing is stored, falls through to
                // PoetryDetailAct.
                if (SharedParametersService.getIntValue(AboutUsActivity.this,"TRANS_LAYOUT") == 2){
                    intent= new Intent(AboutUsActivity.this, PoetryDetSecActivity.class);
                }else {
                    intent= new Intent(AboutUsActivity.this, PoetryDetailAct.class);
                }

                // Both detail screens get the same extras: "from" carries this class's simple name
                // and "workId" is a fixed int, so the row always opens the same work.
                intent.putExtra("from", AboutUsActivity.class.getSimpleName());
                intent.putExtra("workId",10024);
                startActivity(intent);
            }
        });
        verName = (TextView) findViewById(R.id.tv_ver_name);
        // Builds the version label by prefixing "v" to the package's versionName, e.g. versionName
        // "3.2.1" shows as "v3.2.1".
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionName = packageInfo.versionName;
            String versionText = "v"+versionName;
            verName.setText(versionText);

        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the stack trace is printed and the version view keeps
            // whatever text the layout gave it.
            e.printStackTrace();
        }

        qqTxt = findViewById(R.id.qq_txt);
        emailTxt = findViewById(R.id.email_txt);
        urlTxt = findViewById(R.id.url_txt);
        webTxt = (TextView) findViewById(R.id.web_txt);
        // Html.fromHtml turns the <u> markup into an underline span, so the label looks like a
        // link.
        webTxt.setText(Html.fromHtml("<u>示例工作室</u>"));


        // Opens the same in-app page as the "more" row below, with no "title" extra.
        webTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AboutUsActivity.this, BaiKeAct.class);
                intent.putExtra("url","http://www.vendor.example/app.html");
                startActivity(intent);
            }
        });

        emailTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A plain-text ACTION_SEND with only the recipient filled in; createChooser makes
                // the user pick an email app each time instead of using a saved default.
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                String to = "hi@vendor.example";
                sendIntent.setType("text/plain");
                // EXTRA_EMAIL expects an array of addresses
                sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
                startActivity(Intent.createChooser(sendIntent, "Choose Email Client"));
            }
        });

        qqTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_VIEW with an http URI lets the platform choose which installed app opens
                // the group link.
                Intent qqIntent = new Intent(Intent.ACTION_VIEW);
                String saveUrl="http://qm.qq.com/cgi-bin/qm/qr?k=YOUR_GROUP_KEY";
                qqIntent.setData(Uri.parse(saveUrl));
                startActivity(qqIntent);
            }
        });

        findViewById(R.id.my_more_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AboutUsActivity.this, BaiKeAct.class);
                intent.putExtra("url","http://www.vendor.example/app.html");
                startActivity(intent);
            }
        });
        findViewById(R.id.my_score_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // drawable and shType are assigned before showSharePopupWindow is called, so they
                // already hold these values when the popup is built.
                drawable =  R.drawable.app_share;
                shType = 3;
                showSharePopupWindow();
            }
        });
        findViewById(R.id.my_feedback_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // When hasLogin is false, nothing else happens in this listener. When it is true,
                // the write screen opens on a fixed channel id, with showWork set to false.
                if (Utils.hasLogin(AboutUsActivity.this)){
                    startActivity(new Intent(AboutUsActivity.this, NormalWriteActivity.class)
                            .putExtra("channelId", "5c415bed7565716f2487e621")
                            .putExtra("showWork", false));
                }
            }
        });
        // Each policy row follows one pattern: BaiKeAct gets a "url" and a "title" extra. Here and
        // for terms and the license the URL is a literal, while the permission, collection, SDK
        // and children's-info rows read theirs from Constant.
        findViewById(R.id.my_private_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AboutUsActivity.this, BaiKeAct.class);
                intent.putExtra("url","http://www.vendor.example/privacy/privacy-shici.html");
                intent.putExtra("title","隐私政策");
                startActivity(intent);
            }
        });
        findViewById(R.id.my_items_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AboutUsActivity.this, BaiKeAct.class);
                intent.putExtra("url","http://www.vendor.example/privacy/terms-shici.html");
                intent.putExtra("title","服务协议");
                startActivity(intent);
            }
        });

        findViewById(R.id.my_permission_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AboutUsActivity.this, BaiKeAct.class);
                intent.putExtra("url", Constant.appPermissionUrl);
                intent.putExtra("title","应用权限说明");
                startActivity(intent);
            }
        });

        findViewById(R.id.my_collection_list_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AboutUsActivity.this, BaiKeAct.class);
                intent.putExtra("url",Constant.userInfoUrl);
                intent.putExtra("title","个人信息收集清单");
                startActivity(intent);
            }
        });

        findViewById(R.id.my_third_sdk_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AboutUsActivity.this, BaiKeAct.class);
                intent.putExtra("url",Constant.thirdSDKUrl);
                intent.putExtra("title","第三方SDK清单");
                startActivity(intent);
            }
        });

        findViewById(R.id.my_kid_info_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AboutUsActivity.this, BaiKeAct.class);
                intent.putExtra("url",Constant.kidUrl);
                intent.putExtra("title","儿童信息保护政策");
                startActivity(intent);
            }
        });
        // Last of the policy rows, opening the business licence page with its own title.
        findViewById(R.id.my_license_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AboutUsActivity.this, BaiKeAct.class);
                intent.putExtra("url","http://www.vendor.example/company.html");
                intent.putExtra("title","营业执照和资质");
                startActivity(intent);
            }
        });


    }
}
