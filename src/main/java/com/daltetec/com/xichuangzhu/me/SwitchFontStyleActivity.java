/*
 * Lets the user pick the font for body text or for poems, depending on the intent. onCreate sets
 * isPoetry first, wires the back and font rows, and shows the current font's name. A tap registers
 * a completion listener on the shared TextFontDownloader and hands it the choice. Either callback
 * reapplies the font through the application and refreshes the name. isPoetry decides which stored
 * setting is read and which init method runs, so every later method depends on it.
 */
package com.daltetec.com.xichuangzhu.me;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.utils.TextFontDownloader;

/**
 * Font of the text (no extra) or of poems ("type" 1): shows the font in use, and a tap opens the
 * font menu, which downloads, pays for or picks a font as its rules say. A chosen font is loaded at
 * once.
 */
public class SwitchFontStyleActivity extends XCZBaseFragmentActivity {
    private boolean isPoetry;
    private TextView fontName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_font_style);
        // Any value but 1 means body text, including a missing extra, which reads as 0.
        isPoetry = getIntent().getIntExtra("type", 0) == 1;
        ((TextView) findViewById(R.id.title_text)).setText(isPoetry ? "诗词字体" : "正文字体");
        findViewById(R.id.back_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        fontName = findViewById(R.id.font_name);
        findViewById(R.id.font_line).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeFont();
            }
        });
        showFontName();
    }

    private void showFontName() {
        // groupId is the stored font key for the current mode and indexes the downloader's static
        // fontMap.
        String groupId = isPoetry ? XichuangzhuApplication.getInstance().getFontPoetryStyle()
                : XichuangzhuApplication.getInstance().getFontStyle();
        // fontMap may not be loaded yet or may lack the key; the label then keeps the text it
        // already had.
        if (TextFontDownloader.fontMap != null && TextFontDownloader.fontMap.get(groupId) != null) {
            fontName.setText(TextFontDownloader.fontMap.get(groupId).getName());
        }
    }

    private void changeFont() {
        // The listener goes on the shared singleton before changeFont is called, so the
        // downloader's callbacks reach this screen.
        TextFontDownloader.getInstance().setComplete(new TextFontDownloader.DownLoadCompleteLisention() {
            @Override
            public void loadComplete() {
                applyFont();
            }

            @Override
            public void checkComplete() {
                // A finished download and a completed check end the same way: the font is
                // reloaded.
                applyFont();
            }
        });
        TextFontDownloader.getInstance().changeFont(this, isPoetry);
    }

    private void applyFont() {
        if (isPoetry) {
            XichuangzhuApplication.getInstance().initTextPoetryType();
        } else {
            XichuangzhuApplication.getInstance().initTextType();
            // Only the body-text path sends the change notification; the poem path just
            // reinitialises the poem typeface.
            XichuangzhuApplication.getInstance().textTypefaceChangeNotify();
        }
        // Runs after the init call so the label shows the name for the setting now in use.
        showFontName();
    }
}
