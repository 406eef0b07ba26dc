/*
 * Shows the web page named by the "url" extra in a WebView, with the optional "title" extra as the
 * header text. Links open inside the same view, and the back key walks its history before the
 * screen closes. Downloads go out to an external ACTION_VIEW handler. A long press on an image
 * offers to decode its Base64 data into a JPEG file under FileUtils.getXczDbPath(). File-chooser
 * results that return with request code 1 are passed back to the OpenFileWebChromeClient that
 * initWebView installs.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.me.MyBaseActivity;
import com.daltetec.com.xichuangzhu.utils.FileUtils;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.MediaUtility;
import com.daltetec.com.xichuangzhu.utils.OpenFileWebChromeClient;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.MenuDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class BaiKeAct extends MyBaseActivity {

    private WebView webView;
    /**
     * Created in initWebView. onActivityResult reads and clears its two pending chooser callbacks,
     * so initWebView has to run before any chooser result comes back.
     */
    public OpenFileWebChromeClient mOpenFileWebChromeClient;
    /**
     * Holds the intent's URL and is used by the menu's open-in-browser item. It is not updated
     * when the user follows links inside the view, because the WebViewClient's url parameter
     * shadows it.
     */
    private String url;
    /**
     * Set to the WebView's page title each time a page finishes loading.
     */
    private String title;
    private ImageView menu;
    private LoadingDialog loadingDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baike);
        url = getIntent().getStringExtra("url");
        // This local copy only sets the header text. When the extra is absent, the layout's own
        // header text stays.
        String title = getIntent().getStringExtra("title");
        L.i("url--" + url);
        loadingDialog = new LoadingDialog(this);
        if (title != null) {
            TextView t = (TextView) findViewById(R.id.title_text);
            t.setText(title);
        }
        menu = (ImageView) findViewById(R.id.img_menu);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu();
            }
        });
        // initWebView runs before loadUrl so that the settings and clients apply to the first
        // page. With no "url" extra, the view is configured but stays blank.
        webView = findViewById(R.id.webview);
        initWebView(webView);
        if(url == null) return;
        webView.loadUrl(url);
    }
    /**
     * The menu has a single entry, so the click ignores position and opens the url field in an
     * external browser.
     */
    private void showMenu(){
        final List<String> menuList = new ArrayList<>();
        menuList.add("在浏览器打开");
        final MenuDialog.Builder mb = new MenuDialog.Builder(this);
        mb.showItem(menuList, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Utils.goExplorerView(BaiKeAct.this,url);
                mb.dismiss();
            }
        });
    }

    private void initWebView(WebView wv){
        WebSettings webSettings = wv.getSettings();
        // settings 的设计
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setAllowContentAccess(true); // 是否可访问Content Provider的资源
        webSettings.setAllowFileAccess(true);    // 是否可访问本地文件
        // 是否允许通过file url加载的Javascript读取本地文件
        webSettings.setAllowFileAccessFromFileURLs(false);
        // 是否允许通过file url加载的Javascript读取全部资源(包括文件,http,https)
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        //开启JavaScript支持
        webSettings.setJavaScriptEnabled(true);
        // 支持缩放
        webSettings.setSupportZoom(true);
        // Set through the webView field, which is the same view passed in as wv from onCreate. The
        // instance is kept so that onActivityResult can reach its chooser callbacks.
        webView.setWebChromeClient(mOpenFileWebChromeClient = new OpenFileWebChromeClient(BaiKeAct.this));
        wv.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                title = view.getTitle();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

            }
        });
        // Nothing is downloaded here. The URL is handed to any activity that handles a browsable
        // ACTION_VIEW; if none exists, startActivity throws ActivityNotFoundException.
        wv.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                L.i("load--" + url);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        });
        wv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false lets the default long-press handling run. Returning true
                // consumes the press.
                final WebView.HitTestResult result = ((WebView)v).getHitTestResult();
                if (null == result)
                    return false;
                int type = result.getType();
                if ( type == WebView.HitTestResult.UNKNOWN_TYPE) {
                    return false;
                }
                 else if(type == WebView.HitTestResult.EDIT_TEXT_TYPE){
                    // 长按输入框时不处理
                    return true;
                } else {
                    L.i("type--" + type);
                    // Only plain images and images inside links get the save dialog. Other hit
                    // types, such as plain links, are consumed and nothing is shown.
                    if (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE){
                        L.i("图片--" + result.getExtra());
                        AlertDialog alertDialog = new AlertDialog.Builder(BaiKeAct.this)
                                .setItems(new String[]{"保存图片"}, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        loadingDialog.show();
                                        // The timestamp keeps each saved file name distinct. The
                                        // name is appended directly to FileUtils.getXczDbPath(),
                                        // which acts as the directory prefix.
                                        final String bitFile = FileUtils.getXczDbPath() + "card" + System.currentTimeMillis() + ".jpg";
                                        new AsyncTask<String,Integer,String>(){

                                            @Override
                                            protected String doInBackground(String... strings) {
                                                // 图片地址为 data URL，取逗号后的 Base64 数据写入文件
                                                try {

                                                    String url = result.getExtra();
                                                    // The data is read as the part after the first
                                                    // comma. For "data:image/png;base64,AAAA", split
                                                    // gives ["data:image/png;base64", "AAAA"], and
                                                    // "AAAA" is decoded. An http URL has no comma, so
                                                    // [1] throws ArrayIndexOutOfBoundsException; a null
                                                    // extra or invalid Base64 also throws. Each of these
                                                    // ends in the catch and returns 保存失败.
                                                    byte[] pic = Base64.decode(url.split(",")[1],
                                                            Base64.DEFAULT);
                                                    FileOutputStream fout = new FileOutputStream(bitFile);
                                                    fout.write(pic);
                                                    fout.close();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    return "保存失败";
                                                }
                                                return "保存成功";
                                            }

                                            @Override
                                            protected void onPostExecute(String s) {
                                                // Runs on the main thread after the background
                                                // write. The scan broadcast asks the media scanner
                                                // to index bitFile, and the toast shows the 保存成功 or
                                                // 保存失败 text returned by doInBackground.
                                                loadingDialog.dismiss();
                                                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                                        Uri.fromFile(new File(bitFile))));
                                                showToastInfo(s);
                                            }
                                        }.execute();
                                    }
                                }).create();
                        alertDialog.show();
                    }
                }
                return true;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 1 is treated as the file chooser. Either callback style may be pending: a
        // single Uri or a Uri array. Each pending callback gets null when the pick is cancelled or
        // the content Uri cannot be resolved to a file path, so the page is never left waiting.
        if (requestCode == 1) {
            if (mOpenFileWebChromeClient.mFilePathCallback != null) {
                Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
                if (result != null) {
                    String path = MediaUtility.getPath(getApplicationContext(), result);
                    Uri uri = path == null ? null : Uri.fromFile(new File(path));
                    mOpenFileWebChromeClient.mFilePathCallback.onReceiveValue(uri);
                } else {
                    mOpenFileWebChromeClient.mFilePathCallback.onReceiveValue(null);
                }
            }
            if (mOpenFileWebChromeClient.mFilePathCallbacks != null) {
                Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
                if (result != null) {
                    String path = MediaUtility.getPath(getApplicationContext(), result);
                    Uri uri = path == null ? null : Uri.fromFile(new File(path));
                    mOpenFileWebChromeClient.mFilePathCallbacks.onReceiveValue(uri == null ? null : new Uri[]{uri});
                } else {
                    mOpenFileWebChromeClient.mFilePathCallbacks.onReceiveValue(null);
                }
            }
            // Both callbacks are cleared after every result, so a stale callback is never answered
            // twice and the next chooser starts fresh.
            mOpenFileWebChromeClient.mFilePathCallback = null;
            mOpenFileWebChromeClient.mFilePathCallbacks = null;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the previous page while the WebView has history. Only when the history is
        // exhausted does it fall through and close the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Public with a View parameter, which is the signature an XML onClick handler needs.
     */
    public void onComeBackForFinish(View view) {
        finish();
    }

    @Override
    protected boolean needCheckPrivacy() {
        return false;
    }
}
