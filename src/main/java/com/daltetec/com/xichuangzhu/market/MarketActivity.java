/*
 * Shows a shop page in a WebView. It loads externalUrl from the intent when one is given,
 * otherwise url, and adds back, close and share buttons. The inner client sends payment-scheme
 * links to external apps through ACTION_VIEW, lets http and https pages load in the view, and
 * blocks every other scheme. After two page starts on one payment host it loads a fixed
 * user-center page and clears the history once that load is recorded. onPageFinished updates the
 * title when no external URL was given, shows the close button only while there is history to go
 * back to, and clears isSubscribing, which blocks the hardware back key until then.
 */
package com.daltetec.com.xichuangzhu.market;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.leancloud.AVUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.poetry.BaiKeAct;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.Utils;

public class MarketActivity extends XCZBaseFragmentActivity implements View.OnClickListener{
    /**
     * Starts true and becomes false in onPageFinished. While it is true onKeyDown consumes the
     * back key, so back does nothing before the first page finishes.
     */
    private boolean isSubscribing = true;
    private WebView webView;
    /**
     * Counts page starts whose URL begins with the payment host prefix. It goes back to 0 when it
     * reaches 2.
     */
    private int wPage = 0;
    /**
     * Set when the redirect away from the payment pages is issued. doUpdateVisitedHistory uses it
     * once and resets it.
     */
    private boolean needClearHistory = false;
    private String url;
    private String externalUrl;
    private TextView title;
    private ImageView share;
    private ImageView back;
    private ImageView close;
    private String fromTitle;
    private boolean showBuy;
    private String fromContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market);
        title = findViewById(R.id.title_text);
        share = (ImageView) findViewById(R.id.img_share);
        back = (ImageView) findViewById(R.id.come_back);
        close = (ImageView) findViewById(R.id.come_close);
        share.setOnClickListener(this);
        back.setOnClickListener(this);
        close.setOnClickListener(this);
        externalUrl = getIntent().getStringExtra("externalUrl");
        url = getIntent().getStringExtra("url");
        showBuy = getIntent().getBooleanExtra("showBuy", true);
            fromTitle = getIntent().getStringExtra("title");
        fromContent = getIntent().getStringExtra("content");
        // An empty or missing externalUrl falls back to url. externalUrl also decides the share
        // title and whether onPageFinished replaces the title text.
        if (TextUtils.isEmpty(externalUrl)) {
            InitWebView(url);
        } else {
            InitWebView(externalUrl);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first walks the WebView history. With no history, or for any other key, it
        // falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isSubscribing) {
                return true;
            }
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void InitWebView(String url1) {
        webView = (WebView) findViewById(R.id.web_view);
        WebSettings webSettings = webView.getSettings();
        // JavaScript and DOM storage are enabled for the shop pages. Caching is off both through
        // the app cache and through LOAD_NO_CACHE, so every load goes to the network.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setAllowContentAccess(true);
        webSettings.setAppCacheEnabled(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        // setSafeBrowsingEnabled exists only from API 26, which is why it sits behind the version
        // check.
        if (Build.VERSION.SDK_INT>= 26){
            webSettings.setSafeBrowsingEnabled(false);
        }
        webView.loadUrl(url1);
        webView.setWebViewClient(new webViewClient());

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_share:
                // Shares the page shown now, not the one first loaded. The title comes from the
                // intent title if there is one, and that case also replaces the content text.
                // Otherwise it is the fixed market title when no external URL was given, and the
                // page title when one was.
                targetUrl = webView.getUrl();
                userImg= "http://static.app.example/App@300.png";
                content = "诗词之美";
                shType = 1;
                if (TextUtils.isEmpty(fromTitle)) {
                    if (TextUtils.isEmpty(externalUrl)) {
                        super.title = "西窗市集";
                    } else {
                        super.title = webView.getTitle();
                    }
                } else {
                    super.title = fromTitle;
                    content = fromContent;
                }
                showSharePopupWindow();
                break;
            case R.id.come_back:
                // Unlike the back key, this button ignores isSubscribing and finishes the activity
                // when there is no history.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
            case R.id.come_close:
                finish();
                break;
            case R.id.market_buy:
                    Utils.gotoMarket(this, url);
                break;

        }
    }

    private void getTokenfromServer() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101&&AVUser.getCurrentUser()!=null) {
            getTokenfromServer();
        }


    }

    private class webViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            L.i("tt===="+url);
            // The first start on the payment host makes wPage 1 and the second makes it 2. The
            // second start then loads the fixed user-center page, resets the counter to 0 and
            // flags the history for clearing.
            if (url.startsWith("https://wx.tenpay.com")) {
                wPage++;
            }
            if (wPage == 2) {
                webView.loadUrl("https://h5.youzan.com/v2/usercenter/YOUR_STORE_ID");
                wPage = 0;
                needClearHistory = true;

            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            // 跳转后清除支付页面的历史记录
            if (needClearHistory) {
                needClearHistory = false;
                // clearHistory keeps the current entry. The page just recorded becomes the only
                // entry, and canGoBack stays false until the user navigates further.
                webView.clearHistory();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            L.i("tt===ss="+url);

            if ("http://web.app.example/spdb-card".endsWith(url)) {
                Intent webIntent = new Intent(MarketActivity.this, BaiKeAct.class);
                webIntent.putExtra("url", url);
                startActivity(webIntent);
                return true;
            }
            // Payment app schemes are handed to the system through ACTION_VIEW. If no app can
            // handle one, the exception is ignored. True is returned either way, so the WebView
            // never tries to load the scheme itself.
            if (url.startsWith("weixin://wap/pay?")) {
                try {
                    Intent wIntent = new Intent();
                    wIntent.setAction(Intent.ACTION_VIEW);
                    wIntent.setData(Uri.parse(url));
                    startActivity(wIntent);
                } catch (Exception e) {
                }
                return true;
            } else if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                }
                return true;
            } else if (url.startsWith("http") || url.startsWith("https")) {
                return super.shouldOverrideUrlLoading(view, url);
            } else {
                return true;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (TextUtils.isEmpty(externalUrl)) {
                title.setText(view.getTitle());
            }
            // Checked after each page load, so the close button appears only once there is history
            // to go back to.
            if (webView.canGoBack()) {
                close.setVisibility(View.VISIBLE);
            } else {
                close.setVisibility(View.GONE);
            }
            isSubscribing = false;
        }
    }


}
