/*
 * Lock-screen page that shows a random quote, with its work and author, over a random background.
 * onCreate builds the base swipe view, binds the title and quote views and requests a quote. Each
 * onPause requests a new quote, and also a new background if at least five seconds have passed
 * since the last one. Tapping the title opens MainActivity.
 */
package com.daltetec.com.xichuangzhu.screen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.leancloud.AVException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.MainActivity;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.L;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.Map;

public class ScreenOffActivity extends ScreenBaseActivity implements View.OnTouchListener {

    private boolean isFirst = true;
    private TextView shareTitle, shareQuote;
    /**
     * Time in ms of the last background load started from onPause; the starting value of 0 lets
     * the first pause always load.
     */
    private long lastLoad = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_off);
        initBaseView();
        initPlanInfo();
        getRandomWork();
    }

    private void getRandomWork() {
        // The result must be a map with a "quote" string and a "work" map holding "title" and
        // "author". A result of any other shape throws a cast or null error that the catch
        // swallows, leaving the old text. A work T by author A shows as "A · 《T》".
        AVCloudApiUtils.callFunctionInBackground("getRandomQuoteForVivoCard", null, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                if (o instanceof Map) {
                    try{
                        Map map = (Map) o;
                        String quote = (String) map.get("quote");
                        Map workMap = (Map) map.get("work");
                        String workTitle = (String) workMap.get("title");
                        String workAuthor = (String) workMap.get("author");
                        L.i("ss===" + quote + workTitle + workAuthor);
                        shareTitle.setText(workAuthor + " · " + "《" + workTitle + "》");
                        shareQuote.setText(quote);
                    }catch (Exception ex){
                        // malformed result is ignored
                    }

                }
            }
        });
    }

    private void initPlanInfo() {
        shareTitle = findViewById(R.id.share_title);
        shareQuote = findViewById(R.id.share_quote);
        shareTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ScreenOffActivity.this, MainActivity.class));
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        L.i("res off------------" + isFirst);
        if (isFirst) {
            isFirst = false;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        L.i("res off pause------------" + isFirst);
        // The quote is fetched again on every pause, but the background only when at least 5000 ms
        // have passed since the last load here; pauses at t and t + 3000 load one picture. The
        // load started by initBaseView does not set lastLoad.
        getRandomWork();
        long p = System.currentTimeMillis();
        if (p - lastLoad < 5000) return;
        getRandomPic();
        lastLoad = p;

    }
}
