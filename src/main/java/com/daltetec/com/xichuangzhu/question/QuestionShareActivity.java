/*
 * Shows a centred dialog card with the current user's quiz result (quiz title, earned title,
 * username, avatar and score line) above a row of four share buttons. The constructor builds the
 * whole view tree at once through initView. initView first wires the card and the share row and
 * calls initShare, then fills the texts from the Quiz and QuizResult it was given. onCreate only
 * sizes the window. Tapping a share icon hands the card view to ShareUtil with the chosen
 * platform, and the close icon dismisses the dialog.
 */
package com.daltetec.com.xichuangzhu.question;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import cn.leancloud.AVUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.MyModel;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ShareUtil;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.FontTextView;
import com.daltetec.com.xichuangzhu.widget.XCRoundRectImageView;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

public class QuestionShareActivity extends Dialog {
    private CardView shareView;
    private LinearLayout shareLine;
    private ImageView quClose;
    private TextView quTilt;
    private TextView name;
    private TextView info;
    private FontTextView qtitle;
    private XCRoundRectImageView iv;
    /**
     * Filled by initShare with the four platforms in display order; each entry becomes one button
     * in shareLine.
     */
    private List<MyModel> modelList = new ArrayList<>();
    private QuizResult quizResult;
    private Quiz quiz;
    /**
     * Must be an Activity, because a share click casts it to one for ShareUtil.
     */
    private Context context;

    public QuestionShareActivity(Context context, QuizResult quizResult, Quiz quiz) {
        super(context);
        this.context = context;
        this.quizResult = quizResult;
        this.quiz = quiz;
        // Without a result nothing is built: no content view is set and the dialog has no card to
        // show.
        if (quizResult == null) {
            return;
        }
        initView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        int margin = Utils.dip2px(context, 30);
        // Leaves 30 dp on each side; e.g. if 30 dp comes to 90 px on a 1080 px wide screen, the
        // dialog is 900 px wide.
        lp.width = Utils.getScreenWidth(context) - margin * 2;
        lp.gravity = Gravity.CENTER;

        dialogWindow.setAttributes(lp);
    }

    private void initView() {
        setContentView(R.layout.activity_question_share);
        shareView = findViewById(R.id.qu_sharecard);
        shareLine = findViewById(R.id.qu_share);
        // Runs after shareView and shareLine are found, since the buttons are added into shareLine
        // and their clicks share shareView.
        initShare();
        quClose = findViewById(R.id.qu_close);
        quClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

            }
        });
        quTilt = findViewById(R.id.qs_quTit);
        qtitle = findViewById(R.id.qs_title);
        name = findViewById(R.id.qs_name);
        iv = findViewById(R.id.qs_iv);
        info = findViewById(R.id.qs_info);
        if (quiz != null) {
            quTilt.setText(quiz.getTitle());
        }
        // An empty or missing earned title falls back to the fixed default label.
        if (TextUtils.isEmpty(quizResult.getTitle())) {
            qtitle.setText("考生");
        } else {
            qtitle.setText(quizResult.getTitle());
        }
        qtitle.setTypeface();
        name.setText(AVUser.getCurrentUser().getUsername());
        // The view is not laid out yet, so the avatar is asked for at 200 px, as elsewhere.
        String imgTag = "?imageView2/2/w/200";
        try {
            ImageUtils.loadImage(AVUser.getCurrentUser()
                            .getAVFile("avatar")
                            .getUrl() + imgTag
                    , iv);

        } catch (Exception e) {
        }
        // The score line joins the correct-answer count with the duration as formatted by
        // Utils.getDuration.
        info.setText("答对 " + quizResult.getCorrectCount() + " 道 · 用时 " + Utils.getDuration(quizResult.getDuration()));

    }

    private void initShare() {
        modelList.add(new MyModel("微信", R.drawable.umeng_socialize_wechat, SHARE_MEDIA.WEIXIN));
        modelList.add(new MyModel("QQ", R.drawable.umeng_socialize_qq, SHARE_MEDIA.QQ));
        modelList.add(new MyModel("朋友圈", R.drawable.umeng_socialize_wxcircle, SHARE_MEDIA.WEIXIN_CIRCLE));
        modelList.add(new MyModel("微博", R.drawable.umeng_socialize_sina, SHARE_MEDIA.SINA));
        // Each platform becomes an inflated share_item holding a 30 dp square icon with a 12 sp
        // label 5 dp below it.
        for (final MyModel myModel : modelList) {
            View view = View.inflate(context, R.layout.share_item, null);
            ImageView imageView = view.findViewById(R.id.share_iv);
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearParams.height = ScreenUtils.dip2px(context, 30);// 控件的高强制设成30

            linearParams.width = ScreenUtils.dip2px(context, 30);// 控件的宽强制设成30
            imageView.setLayoutParams(linearParams);
            TextView textView = view.findViewById(R.id.share_txt);
            LinearLayout.LayoutParams linearParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearParams2.topMargin = ScreenUtils.dip2px(context, 5);
            textView.setLayoutParams(linearParams2);
            textView.setTextSize(12);
            textView.setTextColor(context.getResources().getColor(R.color.color_8b));
            imageView.setImageResource(myModel.getRes());
            textView.setText(myModel.getName());
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The card view alone, not the whole dialog window, is what gets passed to
                    // ShareUtil for sharing.
                    ShareUtil.share(myModel.getShare_media(), (Activity) context, shareView, 0);
                }
            });
            LinearLayout.LayoutParams linearParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Weight 1 on every item splits shareLine's width evenly among the four buttons.
            linearParams1.weight = 1;
            shareLine.addView(view, linearParams1);
        }
    }
}
