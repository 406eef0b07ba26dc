/*
 * Shows one quote as separate text fragments with its author, and lets the user collect it, edit a
 * quote they added themselves, share it, change the font, switch between simplified and
 * traditional script, or open handwriting practice. onCreate reads a Review from the intent and
 * builds the display string quot from the title and the quote. When type is not "1" it converts
 * quot with toTraditional. It then calls initData to lay the text out, reLayout to size the
 * container and gointoPoetryDet to link the text to the full poem. The same rebuild steps run
 * again after an edit result and on the script toggle, each time starting from the Review. Every
 * button handled in onClick first requires a logged-in user.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.leancloud.AVException;
import cn.leancloud.AVUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.me.AddQuoteActivity;
import com.daltetec.com.xichuangzhu.model.FontGroup;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.utils.ActivityRouterUtils;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.TextFontDownloader;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.vip.ExcerptShareActivity;
import com.daltetec.com.xichuangzhu.widget.FontTextView;
import com.daltetec.com.xichuangzhu.widget.MenuDialog;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import taobe.tec.jcc.JChineseConvertor;

public class QuotesAct extends XCZBaseFragmentActivity implements View.OnClickListener {
    /**
     * The Review that every rebuild starts from; it is replaced by the one the editor returns.
     */
    private Review review;
    private String quoteId;
    private LinearLayout linearLayout;
    private HorizontalScrollView quot_scrl;
    private LinearLayout quot_line_in;
    private LinearLayout quot_line;
    private LinearLayout quote_lineTop;
    private ImageButton edit;
    /**
     * Package-private so CollectionStatusCallback can set its tag and icon.
     */
    ImageButton collect;
    private ImageButton q_share;
    private ImageView imageMore;
    /**
     * Decides whether a collect tap calls likeQuote or unlikeQuote. It starts false and changes
     * only when one of those calls reports back.
     */
    private boolean isCollected;
    /**
     * Zero when the intent carries no workId, which leaves the text without a link to the poem
     * detail.
     */
    private int workId;
    private FontTextView tvTopAuthor;
    /**
     * Display text made from the converted title, a full-width comma and the quote, so initData
     * splits the title off as its own fragment.
     */
    private String quot;
    private String title, author;
    /**
     * Script mode: "1" keeps the text simplified, and any other value makes rebuilds call
     * toTraditional. The menu toggle flips it between "1" and "2".
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quotes);
        type = XichuangzhuApplication.getInstance().getFanjian();

        quoteId = getIntent().getStringExtra("quoteId");
        workId = getIntent().getIntExtra("workId", 0);
        // The Review travels under a key made from this class's simple name, "QuotesAct".
        review = (Review) getIntent().getSerializableExtra(QuotesAct.class.getSimpleName());
        linearLayout = (LinearLayout) findViewById(R.id.ll_middleLayout);
        quote_lineTop = (LinearLayout) findViewById(R.id.quote_lineTop);
        quot_line_in = (LinearLayout) findViewById(R.id.quot_line_in);
        quot_line = (LinearLayout) findViewById(R.id.quot_line);
        quot_scrl = (HorizontalScrollView) findViewById(R.id.quot_scrl);
        imageMore = (ImageView) findViewById(R.id.img_more);
        tvTopAuthor = (com.daltetec.com.xichuangzhu.widget.FontTextView) findViewById(R.id.tv_top_author);
        edit = (ImageButton) findViewById(R.id.button_edit);
        collect = (ImageButton) findViewById(R.id.button_collect);
        q_share = (ImageButton) findViewById(R.id.q_share);
        collect.setOnClickListener(this);
        edit.setOnClickListener(this);
        imageMore.setOnClickListener(this);
        q_share.setOnClickListener(this);
        // Without a Review the activity stops here and the text area stays empty.
        if (review == null) return;

        // 非手动添加，才有收藏
        if (review.getId() == null) {
            edit.setVisibility(View.VISIBLE);
            collect.setVisibility(View.GONE);
        } else {
            edit.setVisibility(View.GONE);
            collect.setVisibility(View.VISIBLE);
            loadCollection(review.getId());
        }
        title = review.getTitle();
        if (TextUtils.isEmpty(title)) {
            quot = review.getQuote();
        } else {
            // Only the title's brackets are swapped; the quote is joined unchanged after it.
            title = toVerticalBrackets(title);

            quot = title + "，" + review.getQuote();
        }
        author = review.getAuthor();

        // Conversion runs on the assembled string, so the title and the quote are converted
        // together, along with the author.
        if (!"1".equals(type)) {
            toTraditional();
        }
        // initData fills the fragment container, reLayout sizes it, and gointoPoetryDet relies on
        // the workId and review read above.
        initData();
        reLayout();
        gointoPoetryDet();
    }

    public void onComeBackForFinish(View v) {
        finish();
    }

    /**
     * Rebuilds the display from quot and author. It clears the container first, so it can run
     * again after a font change, an edit or a script toggle.
     */
    private void initData() {
        tvTopAuthor.setText(author);
        tvTopAuthor.setTypeface();
        if (quot == null) {
            return;
        }
        // These defaults apply when no quote font group is set, and a group overrides all four.
        // gap becomes the author's text size and quoteProtectLine becomes each fragment's left
        // margin.
        int textSize = 18;
        int gap = 15;
        int quoteProtectLine = 15;
        int authorTop = 20;
        FontGroup fontGroup = TextFontDownloader.getQuoteFontGroup();
        if (fontGroup != null) {
            textSize = fontGroup.getQuoteSize();
            gap = fontGroup.getQuoteAuthorSize();
            quoteProtectLine = fontGroup.getQuoteLineSpacing();
            authorTop = fontGroup.getQuoteAuthorTop();
            L.i("quoteSize==" + fontGroup.getName() + textSize + "=" + gap);
        }
        linearLayout.removeAllViews();
        // Splits on full-width and half-width punctuation and on newlines. For "床前明月光，疑是地上霜。" this
        // gives two fragments: String.split drops the trailing empty string, and the check below
        // skips empty pieces left by adjacent marks.
        String[] quoteBodyParts = quot.split("[，。：；？！、,;:\n]");
        // Fragments are added from last to first, so the final fragment becomes the container's
        // first child.
        for (int i = quoteBodyParts.length - 1; i >= 0; i--) {
            if (!TextUtils.isEmpty(quoteBodyParts[i])) {
                String line = quoteBodyParts[i];
                // Removing every space also drops the space that toVerticalBrackets appends after
                // some closing forms.
                line = line.replaceAll(" ", "");
                line = line.trim();
                View view = LayoutInflater.from(this).inflate(R.layout.frag_review_body_item, null);
                FontTextView fontTextView = (FontTextView) view.findViewById(R.id.tv_content);
                fontTextView.setTypeface();
                fontTextView.setText(Utils.markTrans(line));
                fontTextView.setTextSize(textSize);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.leftMargin = quoteProtectLine;
                linearLayout.addView(view, lp);
            }
        }
        tvTopAuthor.setTextSize(gap);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The new params replace the author view's existing ones and set only authorTop as the
        // bottom margin.
        lp.bottomMargin = authorTop;
        tvTopAuthor.setLayoutParams(lp);
    }

    /**
     * Fixes the container's height to the screen height minus the pixel sizes of 180 dp and 50 dp.
     * It also keeps the inner line at least the screen width minus 60 dp wide.
     */
    private void reLayout() {
        ViewGroup.LayoutParams layoutParams = linearLayout.getLayoutParams();
        layoutParams.height = ScreenUtils.getScreenHeight(this)
                - ScreenUtils.dip2px(this, 180) - ScreenUtils.dip2px(this, 50);
        linearLayout.setLayoutParams(layoutParams);
        quot_line_in.setMinimumWidth(ScreenUtils.getScreenWidth(this)
                - ScreenUtils.dip2px(this, 60));
    }


    /**
     * Links the quote text to the full poem only when workId is set. A stored TRANS_LAYOUT of 2
     * opens PoetryDetSecActivity and any other value opens PoetryDetailAct; the quote goes along
     * under "review".
     */
    private void gointoPoetryDet() {
        if (workId != 0) {
            quot_line_in.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    if (SharedParametersService.getIntValue(QuotesAct.this, "TRANS_LAYOUT") == 2) {
                        intent = new Intent(QuotesAct.this, PoetryDetSecActivity.class);
                    } else {
                        intent = new Intent(QuotesAct.this, PoetryDetailAct.class);
                    }
                    intent.putExtra("workId", workId);
                    intent.putExtra("review", review.getQuote());
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Without a logged-in user the login screen opens and the tap is dropped, whichever button
        // was pressed.
        AVUser u = AVUser.getCurrentUser();
        if (u == null) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        switch (v.getId()) {
            case R.id.button_edit:
                // This uses request code 101, but onActivityResult checks only for result code
                // 102, not for this code.
                startActivityForResult(new Intent(this, AddQuoteActivity.class)
                                .putExtra("review", review).putExtra("quoteId", quoteId),
                        101);
                break;
            case R.id.button_collect:
                FunctionCallback<Object> callback;
                Map<String, Object> params = new HashMap<>();
                // The cloud functions identify the quote by the Review's local id, which is
                // non-null here because onCreate shows the collect button only in that case.
                params.put("quoteLocalId", review.getId());

                // The direction comes from isCollected, not from the button's tag or icon.
                if (!isCollected) {
                    callback = new FunctionCallback<Object>() {

                        @Override
                        public void done(Object o, AVException e) {
                            // An error or a null reply leaves isCollected and the icon unchanged.
                            if (e != null || o == null) {
                                return;
                            }
                            Map m = (Map) o;
                            Boolean succeeded = (Boolean) m.get("succeeded");
                            Boolean isExisted = (Boolean) m.get("existed");
                            // "existed" shows one toast and "succeeded" another. Any reply that
                            // reaches this point then marks the quote collected.
                            if (isExisted) {
                                ToastUtils.shortShowToast("已收藏");
                            } else if (succeeded) {
                                ToastUtils.shortShowToast("收藏成功");
                            }

                            isCollected = true;
                            collect.setImageResource(R.drawable.collection_on);
                        }


                    };
                    AVCloudApiUtils.callFunctionInBackground("likeQuote", params, callback);
                } else {

                    callback = new FunctionCallback<Object>() {

                        @Override
                        public void done(Object o, AVException e) {
                            // Any reply without an error counts as removed, whatever the result
                            // object holds.
                            if (e != null) {
                                return;
                            }

                            ToastUtils.shortShowToast("取消成功");
                            isCollected = false;
                            collect.setImageResource(R.drawable.collection_off);
                        }


                    };
                    AVCloudApiUtils.callFunctionInBackground("unlikeQuote", params, callback);
                }
                break;
            case R.id.q_share:
                startActivity(new Intent(QuotesAct.this, ExcerptShareActivity.class).putExtra("review", review));
                break;
            case R.id.img_more:
                // The order of this list fixes the indexes the listener switches on: 0 is font, 1
                // is the script toggle and 2 is handwriting.
                List<String> ways = new ArrayList<>();
                ways.add(getString(R.string.changefont));
                if ("1".equals(type)) {
                    // The label names the script that the toggle will switch to.
                    ways.add("繁体切换");
                } else {
                    ways.add("简体切换");
                }
                ways.add(getString(R.string.hand_practice));
                final MenuDialog.Builder builder = new MenuDialog.Builder(QuotesAct.this);
                builder.showItem(ways, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        switch (i) {
                            case 0:
                                // The listener is set on the shared downloader before changeFont
                                // starts, so both completion paths refresh the app-wide typeface
                                // and redraw this quote.
                                TextFontDownloader.getInstance().setComplete(new TextFontDownloader.DownLoadCompleteLisention() {
                                    @Override
                                    public void checkComplete() {
                                        XichuangzhuApplication.getInstance().initTextType();
                                        XichuangzhuApplication.getInstance().textTypefaceChangeNotify();
                                        initData();
                                    }

                                    @Override
                                    public void loadComplete() {
                                        XichuangzhuApplication.getInstance().initTextType();
                                        XichuangzhuApplication.getInstance().textTypefaceChangeNotify();
                                        initData();
                                    }

                                });
                                TextFontDownloader.getInstance().changeFont(QuotesAct.this, false);
                                break;

                            // Rebuilding from the Review discards the earlier conversion. This
                            // path swaps the title's brackets for vertical forms, as onCreate
                            // does.
                            case 1:

                                // From simplified ("1") the rebuilt text is converted and type
                                // becomes "2"; otherwise it is rebuilt unconverted and type
                                // becomes "1". Only this activity's type field changes.
                                if ("1".equals(type)) {
                                    if (review == null) return;
                                    title = review.getTitle();
                                    if (TextUtils.isEmpty(title)) {
                                        quot = review.getQuote();
                                    } else {
                                        quot = toVerticalBrackets(title) + "，" + review.getQuote();
                                    }
                                    author = review.getAuthor();
                                    toTraditional();
                                    initData();
                                    type = "2";
                                } else {
                                    if (review == null) return;
                                    title = review.getTitle();
                                    if (TextUtils.isEmpty(title)) {
                                        quot = review.getQuote();
                                    } else {

                                        quot = toVerticalBrackets(title) + "，" + review.getQuote();
                                    }
                                    author = review.getAuthor();
                                    initData();
                                    type = "1";
                                }
                                break;
                            case 2:
                                AVUser currentUser = AVUser.getCurrentUser();
                                if (currentUser == null) {
                                    startActivity(new Intent(QuotesAct.this, LoginActivity.class));
                                    return;
                                }
                                if (review != null) {
                                    // Handwriting practice gets the plain quote, without the title
                                    // and without any script conversion.
                                    String quotesWithoutSymbol = review.getQuote();
                                    ActivityRouterUtils.goHandWritingAct(QuotesAct.this, quotesWithoutSymbol, false);

                                }
                                break;
                        }

                        builder.dismiss();
                    }
                });
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked. The display is rebuilt from the returned Review under
        // the current script mode, while the button visibility and the poem link keep the state
        // set in onCreate.
        if (resultCode == 102) {
            if (data == null) return;
            review = (Review) data.getSerializableExtra("review");
            if (review == null) return;
            title = review.getTitle();
            if (TextUtils.isEmpty(title)) {
                quot = review.getQuote();
            } else {
                quot = toVerticalBrackets(title) + "，" + review.getQuote();
            }
            author = review.getAuthor();
            if (!"1".equals(type)) {
                toTraditional();
            }
            initData();
        }
    }

    /**
     * Converts quot and author in place from simplified to traditional. On an IOException the
     * trace is printed, and any field not yet converted stays as it was.
     */
    private void toTraditional() {
        try {
            if (!TextUtils.isEmpty(quot)) {
                quot = JChineseConvertor.getInstance().s2t(quot);
            }
            if (!TextUtils.isEmpty(author)) {
                author = JChineseConvertor.getInstance().s2t(author);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces ASCII and full-width parentheses, 【】, 《》 and square brackets with vertical
     * presentation forms, and the closing 《》 and ] forms also get a trailing space. replaceAll
     * treats its first argument as a regex, which is why each bracket is escaped.
     */
    private String toVerticalBrackets(String t) {
        t = t.replaceAll("\\(", "\ufe35");
        t = t.replaceAll("\\（", "\ufe35");
        t = t.replaceAll("\\）", "\ufe36");
        t = t.replaceAll("\\)", "\ufe36");
        t = t.replaceAll("\\【", "\ufe3b");
        t = t.replaceAll("\\】", "\ufe3c");
        t = t.replaceAll("\\《", "\ufe3d");
        t = t.replaceAll("\\》", "\ufe3e ");
        t = t.replaceAll("\\[", "\ufe3b");
        t = t.replaceAll("\\]", "\ufe3c ");
        return t;
    }

    private void loadCollection(int localId) {
    }

}
