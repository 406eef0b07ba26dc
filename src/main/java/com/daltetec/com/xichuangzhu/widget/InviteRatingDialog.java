/*
 * A dialog offering three choices: open this app's store listing, open the feedback writing
 * screen, or close. showRatingDialog is the entry point. It checks a saved boolean, then makes a
 * random draw, and stores the flag before showing, so later calls return early. The constructor
 * inflates the layout and wires the buttons, and onCreate later sizes the window when the dialog
 * is first shown.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.channel.NormalWriteActivity;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.Utils;

import java.util.Random;

public class InviteRatingDialog extends Dialog {
    private Context context;

    public InviteRatingDialog(Context context) {
        super(context);
        this.context=context;
        // initView runs in the constructor, so the content view and listeners exist before show()
        // triggers onCreate.
        initView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The margin is 15dp on each side. For example, a 1080 px screen at density 3 gives 45 px
        // of padding and a window width of 1080 - 90 = 990 px.
        int wh_padding = Utils.dip2px(context, 15);
        //设置窗口宽度为屏幕宽度减去两侧边距
        lp.width = Utils.getScreenWidth(context) - wh_padding*2;

        //将设置好的属性set回去
        window.setAttributes(lp);
    }

    private void initView() {
        // Back presses and outside taps cannot close the dialog; only the three buttons dismiss
        // it.
        setCancelable(false);
        setContentView(R.layout.rate_star_layout);
        TextView goRate = (TextView) findViewById(R.id.goRate);
        TextView goFeed = (TextView) findViewById(R.id.goFeed);
        TextView goCancel = (TextView) findViewById(R.id.goCancel);
        goRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              goToMarket(context,context.getPackageName());
                dismiss();
            }
        });
        goFeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a login the tap only closes the dialog. With a login it first opens the
                // writing screen, passing a fixed channelId and showWork=false.
                if (Utils.hasLogin(context)) {
                    context.startActivity(new Intent(context, NormalWriteActivity.class).putExtra("channelId", "5c415bed7565716f2487e621").putExtra("showWork",false));
                }
                dismiss();
            }
        });
        goCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             dismiss();
            }
        });
    }


    /**
     * 跳转到应用市场
     * @param context
     * @param targetPackage 项目包名
     */
    public static void goToMarket(Context context, String targetPackage){
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context. If no app handles
        // the market: URI, the ActivityNotFoundException is caught and a toast says no app market
        // is installed.
        try {
            Uri uri = Uri.parse("market://details?id="+targetPackage);
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(context, "您的手机没有安装Android应用市场", Toast.LENGTH_SHORT).show();
        }
    }



    public static void showRatingDialog(Context context) {
        // Once the rate flag is true, every call returns here without drawing a number.
        boolean rate = SharedParametersService.getBooleanValue(context, "rate");
        if(rate){
            return;
        }
        Random random = new Random();
        // nextInt(8) yields 0 to 7, and only a draw of 5 continues, so roughly one eligible call
        // in eight shows the dialog.
        int next = random.nextInt(8);
        L.i("next=="+next);
        if(next !=5){ return;}
        // The flag is saved before show(), so even a dismissal by Cancel counts and the dialog is
        // not offered again.
        SharedParametersService.saveBooleanValue(context,"rate",true);
        new InviteRatingDialog(context).show();
    }
}
