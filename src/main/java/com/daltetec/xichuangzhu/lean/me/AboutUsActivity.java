/*
 * Builds the About screen. initView shows the installed version name and attaches a click action
 * to each row. A featured work opens a poem detail screen in one of two layouts chosen by a saved
 * preference. The email row opens an app chooser for sending mail, and the QQ row opens a group
 * link in whatever app handles it. Several rows open BaiKeAct with a page URL and, for most, a
 * title. The score row opens the share popup, and the feedback row opens the feedback thread. The
 * class keeps no state beyond its views.
 */
package com.daltetec.xichuangzhu.lean.me;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.feedback.FeedbackAgent;
import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.SharedParametersService;
import com.daltetec.xichuangzhu.lean.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.lean.XichuangzhuApplication;
import com.daltetec.xichuangzhu.lean.poetry.BaiKeAct;
import com.daltetec.xichuangzhu.lean.poetry.PoetryDetSecActivity;
import com.daltetec.xichuangzhu.lean.poetry.PoetryDetailAct;
import com.daltetec.xichuangzhu.lean.poetry.model.Works;
import com.daltetec.xichuangzhu.lean.utils.Constant;

public class AboutUsActivity extends XCZBaseFragmentActivity{
    private TextView verName,qqTxt,emailTxt,urlTxt,tvTitleContent;
    private RelativeLayout topWorks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        initView();
    }

    public void onComeBackForFinish(View view){
        finish();
    }

    private void initView(){
        ((TextView)findViewById(R.id.back_text)).setText("我");
        topWorks = (RelativeLayout)findViewById(R.id.top_works);
        tvTitleContent = (TextView)findViewById(R.id.tvTitleContent);
        // Applies the app-wide custom typeface held by the application instance.
        tvTitleContent.setTypeface(XichuangzhuApplication.getInstance().getTypeface());
        topWorks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // A stored TRANS_LAYOUT of 2 selects PoetryDetSecActivity; any other value selects
                // PoetryDetailAct.
                if (SharedParametersService.getIntValue(AboutUsActivity.this, "TRANS_LAYOUT") == 2) {
                    intent = new Intent(AboutUsActivity.this, PoetryDetSecActivity.class);

                } else {
                    intent = new Intent(AboutUsActivity.this, PoetryDetailAct.class);
                }
                // "from" tells the detail screen where it was opened from. The work id is sent as
                // the string "10024", keyed by Works' simple class name.
                intent.putExtra("from", AboutUsActivity.class.getSimpleName());
                intent.putExtra(Works.class.getSimpleName(), "10024");
                startActivity(intent);

            }
        });

        verName =(TextView)findViewById(R.id.tv_ver_name);
        try {
            // Flags of 0 are enough because only versionName is read; it is shown with a "v"
            // prefix.
            PackageInfo info =  getPackageManager().getPackageInfo(this.getPackageName(),0);
            verName.setText("v"+info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        qqTxt=(TextView)findViewById(R.id.qq_txt);
        emailTxt=(TextView)findViewById(R.id.email_txt);
        urlTxt=(TextView)findViewById(R.id.url_txt);
        emailTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An ACTION_SEND with type text/plain and the recipient in EXTRA_EMAIL, wrapped in
                // a chooser so the user picks the mail app each time.
                Intent intent=new Intent(Intent.ACTION_SEND);
                String[] tos={"contact@poetry-app.example"};
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_EMAIL, tos);

                startActivity(Intent.createChooser(intent, "Choose Email Client"));
            }
        });
        qqTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW hands the URI to whichever installed app handles it.
                Intent intent=new Intent(Intent.ACTION_VIEW);
                Uri uri=Uri.parse("http://qm.qq.com/cgi-bin/qm/qr?k=GROUP_KEY_PLACEHOLDER");
                intent.setData(uri);
                startActivity(intent);
            }
        });
        findViewById(R.id.my_web_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // BaiKeAct reads "url" and, in the rows below, an optional "title"; this row
                // passes no title.
                Intent intent = new Intent(AboutUsActivity.this, BaiKeAct.class);
                intent.putExtra("url", "http://www.poetry-app.example/app.html");
                startActivity(intent);
            }
        });
        findViewById(R.id.my_score_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // drawable is not declared in this class, so it comes from the base class. It is
                // set first so it is in place when the share popup is built and shown.
                drawable = R.drawable.app_share;
                initSharePopupWindow();
                showSharePopWindow();
            }
        });
        findViewById(R.id.my_feedback_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new feedback agent is made on each click; startDefaultThreadActivity opens the
                // library's feedback conversation screen.
                FeedbackAgent agent = new FeedbackAgent(AboutUsActivity.this);
                agent.startDefaultThreadActivity();
            }
        });

        findViewById(R.id.my_private_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AboutUsActivity.this, BaiKeAct.class);
                intent.putExtra("url", "http://www.poetry-app.example/privacy/privacy-shici.html");
                intent.putExtra("title", "隐私政策");
                startActivity(intent);
            }
        });

        findViewById(R.id.my_items_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AboutUsActivity.this, BaiKeAct.class);
                intent.putExtra("url", "http://www.poetry-app.example/privacy/terms-shici.html");
                intent.putExtra("title", "服务协议");
                startActivity(intent);
            }
        });
        findViewById(R.id.my_permission_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AboutUsActivity.this, BaiKeAct.class);
                // The remaining policy pages take their URLs from Constant instead of literals.
                intent.putExtra("url", Constant.appPermissionUrl);
                intent.putExtra("title", "应用权限说明");
                startActivity(intent);
            }
        });
        findViewById(R.id.my_collection_list_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AboutUsActivity.this, BaiKeAct.class);
                intent.putExtra("url", Constant.userInfoUrl);
                intent.putExtra("title", "个人信息收集清单");
                startActivity(intent);
            }
        });
        findViewById(R.id.my_third_sdk_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AboutUsActivity.this, BaiKeAct.class);
                intent.putExtra("url", Constant.thirdSDKUrl);
                intent.putExtra("title", "第三方SDK清单");
                startActivity(intent);
            }
        });

    }

}
