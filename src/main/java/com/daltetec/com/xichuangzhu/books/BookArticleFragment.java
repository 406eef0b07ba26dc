/*
 * Shows one book article: its original text, the book's commentary, an optional annotation
 * section, and a card for the source book. When the view is created, it either fetches the article
 * with the cloud function getBookArticleById using the articleId argument, or renders an article
 * it already holds. The fetch result supplies the article and a bought flag, and initData then
 * fills the article views and the book card. The bought flag decides whether the buy button or the
 * annotations show. The host activity can change the flag through setBought and re-render with
 * initArticle, and updateText(size) resizes every text view from the current font group plus a
 * size offset.
 */
package com.daltetec.com.xichuangzhu.books;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.LeadingMarginSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.leancloud.AVException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.model.Book;
import com.daltetec.com.xichuangzhu.model.BookArticle;
import com.daltetec.com.xichuangzhu.model.FontGroup;
import com.daltetec.com.xichuangzhu.utils.Constant;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.TextFontDownloader;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.FontTextView;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.HashMap;
import java.util.Map;

public class BookArticleFragment extends Fragment {

    /**
     * Read from the fragment arguments in onCreate; it stays null without arguments, and the
     * request is then sent with a null id.
     */
    private String articleId;
    private ScrollView book_scroll;
    private TextView buyTv;
    private FontTextView bookApp;
    private LinearLayout bookLine;
    private LinearLayout zhushiLine;
    private TextView bookTitle;
    private TextView bookPress;
    private ImageView bookIv;
    private FontTextView bookZhushi;
    private LoadingDialog loadingDialog;
    private FontTextView workContent;
    private TextView zhushiTag;
    private TextView shangxiTag;
    private FontTextView aAuthor;
    private FontTextView aTitle;
    private BookArticle bookArticle;
    private Book book;
    /**
     * Starts false, so the buy button is visible and annotations are hidden until the server
     * result or setBought says otherwise.
     */
    private boolean bought = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            articleId = getArguments().getString("articleId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = LayoutInflater.from(getContext()).inflate(R.layout.artical_book_fragment, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // The host must be BookArticleActivity or this cast throws; the activity's dialog is
        // shared and is dismissed here once the fetch returns.
        loadingDialog = ((BookArticleActivity) getActivity()).loadingDialog;
        book_scroll = (ScrollView) view.findViewById(R.id.book_scroll);
        aTitle = (FontTextView) view.findViewById(R.id.a_title);
        aAuthor = (FontTextView) view.findViewById(R.id.a_author);
        workContent = (FontTextView) view.findViewById(R.id.a_content);
        bookApp = (FontTextView) view.findViewById(R.id.book_app);
        bookTitle = (TextView) view.findViewById(R.id.b_title);
        bookPress = (TextView) view.findViewById(R.id.b_press);
        bookLine = (LinearLayout) view.findViewById(R.id.bookLine);
        bookIv = (ImageView) view.findViewById(R.id.b_cover);
        buyTv = (TextView) view.findViewById(R.id.book_pay);
        bookZhushi = (FontTextView) view.findViewById(R.id.book_zhushi);
        zhushiLine = (LinearLayout) view.findViewById(R.id.zhushi_line);
        zhushiTag = (TextView) view.findViewById(R.id.zhushi_tag);
        shangxiTag = (TextView) view.findViewById(R.id.shangxi_tag);

        // bookArticle survives view recreation, so a held article is re-rendered without a request
        // unless Constant.hasBuyBook is set, which forces a refetch to pick up the new bought
        // state.
        if (bookArticle == null || Constant.hasBuyBook) {
            getArticle();
        } else {
            initData();
        }
    }

    public void getArticle() {
        Map<String, Object> map = new HashMap<>();
        map.put("id", articleId);

        AVCloudApiUtils.rpcFunctionInBackground("getBookArticleById", map, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, AVException e) {
                // The dialog is dismissed whether or not the call failed; on an error nothing is
                // rendered and the views stay empty.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                if (e == null) {
                    try {
                        // A non-map result or a missing bought value throws inside the try, so
                        // initData is skipped and the exception is only printed.
                        Map<String, Object> result = (Map<String, Object>) object;
                        bookArticle = (BookArticle) result.get("article");
                        bought = (Boolean) result.get("bought");
                        initData();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                }
            }
        });
    }

    private void initData() {
        if (bookArticle == null) {
            return;
        }
        book = bookArticle.getBook();
        // -1 makes updateText use the text size saved in preferences instead of an explicit one.
        initArticle(-1);
        initBook();
    }

    /**
     * Only stores the flag; initArticle must be called afterwards for the views to reflect it.
     */
    public void setBought(boolean bought) {
        this.bought = bought;
    }

    public void initArticle(int size) {
        if (bookArticle == null) {
            return;
        }
        buyTv.setVisibility(bought ? View.GONE : View.VISIBLE);
        aTitle.setText(bookArticle.getTitle());
        aAuthor.setText(bookArticle.getOriginAuthor());
        setContentBold();
        L.i("con====" + bookArticle.getContent());
        bookApp.setText(cvContent(bookArticle.getContent()));
        bookApp.setTextIsSelectable(true);
        // Visibility is only touched when an annotation exists; otherwise the section keeps
        // whatever visibility it already had.
        if (!TextUtils.isEmpty(bookArticle.getAnnotation())) {
            zhushiLine.setVisibility(bought ? View.VISIBLE : View.GONE);
            bookZhushi.setText(bookArticle.getAnnotation());
        }
        // Setting the listener again replaces the previous one, so repeated initArticle calls do
        // not stack handlers; doBuy runs only when Utils.hasLogin returns true.
        buyTv.setOnClickListener(v -> {
            if (Utils.hasLogin(getActivity())) {
                ((BookArticleActivity) getActivity()).doBuy(book,0);
            }
        });
        zhushiTag.setText(R.string.p_zhushi);
        shangxiTag.setText(R.string.p_shangxi);
        updateText(size);
    }

    private void setContentBold() {
        // With no original content, workContent keeps its previous text.
        if (bookArticle.getOriginContent() == null) return;
        // Carriage returns are stripped so CRLF text splits into paragraphs on \n alone.
        String content = bookArticle.getOriginContent().replaceAll("\r","");
        workContent.setText(content);
        // For any kind other than shi, the first line of each paragraph is indented 90 px and the
        // other lines are not; shi text is centered instead.
        if (!"shi".equals(bookArticle.getWorkKind())) {
            SpannableStringBuilder ss = new SpannableStringBuilder(content);
            LeadingMarginSpan.Standard standard = new LeadingMarginSpan.Standard(90, 0);
            ss.setSpan(standard, 0, ss.length(),Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            workContent.setText(ss);
        } else {
            workContent.setGravity(Gravity.CENTER);
        }
    }

    private CharSequence cvContent(String content) {
        if (content == null ) return "";
        // Each line gets its own span with a 100 px first-line indent, so "a\nb" becomes two
        // indented paragraphs joined by one newline; split drops trailing empty lines, and below
        // API 21 lines are appended without an indent.
        String[] contents = content.split("\n");
        SpannableStringBuilder ss = new SpannableStringBuilder();
        for (int i = 0; i < contents.length; i++) {
            String s = contents[i];
            //使用 SpannableStringBuilder 设置内容缩进
            if (Build.VERSION.SDK_INT >= 21) {
                LeadingMarginSpan.Standard standard = new LeadingMarginSpan.Standard(100, 0);
                ss.append(s, standard, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                ss.append(s);
            }
            if (i != contents.length - 1) {
                ss.append("\n");
            }
        }
        return ss;
    }
    private void initBook() {
        bookTitle.setText(book.getTitle());
        ImageUtils.loadImage(book.getCover(), bookIv);
        bookPress.setText(book.getPressName());
        // The book is passed to BookIntroActivity as its toString form.
        bookLine.setOnClickListener(v -> startActivity(new Intent(getActivity(), BookIntroActivity.class)
                .putExtra("book",book.toString())));
    }

    public void updateText(int size) {
        // The sizes below use fontSize minus 2 as an offset: with a saved size of 2 and no font
        // group, the title is 24+2-2 = 24 and the content 18; with a size of 4, the title is 26
        // and the content 20.
        int fontSize = size == -1 ? SharedParametersService
                .getIntValue(getActivity(), SharedParametersService.POETRY_TEXT_SIZE) : size;
        int titleSize=24,addSize=18,authorSize=18,namePadding=11, authorTop = 47, contentTop = 47;
        FontGroup curFont = TextFontDownloader.getFontGroup();
        if (curFont != null) {
            titleSize = curFont.getTitleSize();
            authorSize = curFont.getAuthorSize();
            addSize = curFont.getContentSize();
            authorTop = curFont.getAuthorTop(getActivity());
            contentTop = curFont.getContentTop(getActivity());
            namePadding = curFont.getIndentLineSpacing();
        }
        // namePadding is added to the line spacing and 1.2 is the multiplier.
        workContent.setLineSpacing(namePadding, 1.2f);
        // The author margins are changed on the existing layout params in place, setting the gaps
        // above the author and above the content.
        LinearLayout.LayoutParams params = ((LinearLayout.LayoutParams) aAuthor.getLayoutParams());
        params.topMargin = authorTop;
        params.bottomMargin = contentTop;
        aTitle.setTextSize(titleSize + fontSize - 2);
        workContent.setTextSize(addSize + fontSize - 2);
        aAuthor.setTextSize(authorSize + fontSize - 2);
        bookApp.setTextSize(addSize + fontSize - 2);
        bookZhushi.setTextSize(addSize + fontSize - 2);

        aTitle.setPoetryTypeface();
        workContent.setPoetryTypeface();
        aAuthor.setPoetryTypeface();
        bookApp.setPoetryTypeface();
        bookZhushi.setPoetryTypeface();
    }
}
