/*
 * Shows a splash screen under a transparent status bar with text in the custom font, then after
 * 1000 ms opens SpringFestivalActivity and finishes itself. finish is overridden so that closing
 * the activity plays the spring_in and spring_out animations.
 */
package com.daltetec.com.xichuangzhu.springfestival;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.StatusBarUtil;
import com.daltetec.com.xichuangzhu.widget.FontTextView;

public class SpringSplashActivity extends AppCompatActivity {
    private FontTextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.transparencyBar(this);
        setContentView(R.layout.activity_spring_splash);
        textView = findViewById(R.id.spring_txt);
        textView.setTypeface();
        Handler handler=new Handler();
        // The Handler is created on the main thread, so the delayed Runnable starts the next
        // activity on the UI thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent=new Intent(SpringSplashActivity.this,SpringFestivalActivity.class);
                startActivity(intent);
                // Finishing removes the splash from the back stack, so pressing back in
                // SpringFestivalActivity does not return here.
                finish();
            }
        }, 1000);

    }

    @Override
    public void finish() {
        super.finish();
        // The transition is set right after super.finish, as overridePendingTransition requires,
        // so every path that finishes this activity uses the spring animations.
        overridePendingTransition(R.anim.spring_in,R.anim.spring_out);
    }
}
