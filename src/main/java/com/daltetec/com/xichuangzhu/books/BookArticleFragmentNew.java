/*
 * Shows one book article: it fetches the article by id from the getBookArticleById cloud function,
 * then fills the header with the book's title, cover and press and the body with the article's
 * HTML. The bought flag from the reply decides the body's form. When the book is not bought, the
 * body is cut to 20 lines with an ellipsis and a buy button is shown. When it is bought, the body
 * is shown in full and can be selected. The loading dialog is borrowed from the host activity, and
 * text size mixes the font group's content size with the stored poetry size.
 */
package com.daltetec.com.xichuangzhu.books;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cn.leancloud.AVException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.model.Book;
import com.daltetec.com.xichuangzhu.model.BookArticle;
import com.daltetec.com.xichuangzhu.model.FontGroup;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.Constant;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.TextFontDownloader;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.FontTextView;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.HashMap;
import java.util.Map;

public class BookArticleFragmentNew extends Fragment {
    private BookArticle bookArticle;
    private String articleId;
    private FontTextView bookHtml;
    private Book book;

    private TextView bookPress;
    private TextView bookTag;
    private ImageView bookIv;
    private TextView bookTitle;
    private TextView buyTv;
    private LinearLayout bookLine;
    private LoadingDialog loadingDialog;
    private ScrollView book_scroll;
    /**
     * Starts false and is set by the server reply or by setBought; only initArticle reads it, so a
     * change shows only after initArticle runs again.
     */
    private boolean bought = false;

    private Works workItem; //诗（若果有）

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments articleId stays null and is sent as such in the request.
            articleId = getArguments().getString("articleId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.artical_book_fragment_new, container, false);
        initView(view);
        return view;
    }

    private void initView(View v) {
        // The host must be a BookArticleActivity or this cast throws; the dialog is shared, and
        // getArticle dismisses it when the reply comes.
        loadingDialog = ((BookArticleActivity) getActivity()).loadingDialog;
        book_scroll = (ScrollView) v.findViewById(R.id.book_scroll);
        bookTag = (TextView) v.findViewById(R.id.book_tag);
        bookTitle = (TextView) v.findViewById(R.id.b_title);
        bookPress = (TextView) v.findViewById(R.id.b_press);
        bookLine = (LinearLayout) v.findViewById(R.id.bookLine);
        bookIv = (ImageView) v.findViewById(R.id.b_cover);
        buyTv = (TextView) v.findViewById(R.id.book_pay);
        bookHtml = (FontTextView) v.findViewById(R.id.book_html);

        // bookArticle is assigned only in getArticle's callback, so a fresh fragment always
        // fetches. A retained instance whose view is rebuilt reuses the cached article unless
        // Constant.hasBuyBook is set, in which case it refetches to get the new bought state.
        if (bookArticle == null || Constant.hasBuyBook) {
            getArticle();
        } else {
            initData();
        }

    }

    private void getArticle() {
        Map<String, Object> params = new HashMap<>();
        params.put("id", articleId);
        AVCloudApiUtils.rpcFunctionInBackground("getBookArticleById", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                // Dismissed before the error check so the dialog closes on both success and
                // failure.
                if (loadingDialog != null) loadingDialog.dismiss();
                if (null == e) {
                    try {
                        // The reply must be a map holding "article" and "bought"; a missing
                        // "bought" unboxes null and throws, the catch below swallows it, and
                        // initData is skipped, leaving the page empty.
                        Map<String, Object> data = (Map<String, Object>) o;
                        bookArticle = (BookArticle) data.get("article");
                        bought = (Boolean) data.get("bought");
                        initData();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                } else if (getContext() != null) {
                    Toast.makeText(getContext(), "加载失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void initData() {
        if (bookArticle == null) {
            return;
        }
        workItem = bookArticle.getWorks();

        book = bookArticle.getBook();
        // -1 makes updateText fall back to the stored poetry text size.
        initArticle(-1);
        initBook();
    }

    /**
     * Only stores the flag; the caller must call initArticle to redraw the buy button and the line
     * limit.
     */
    public void setBought(boolean bought) {
        this.bought = bought;
    }

    /**
     * Public so the host can re-render with an explicit text size; size -1 means use the stored
     * preference.
     */
    public void initArticle(int size) {
        if (bookArticle == null) return;
        buyTv.setVisibility(bought ? View.GONE : View.VISIBLE);
        buyTv.setOnClickListener(v -> {
            // Opening the book page needs a login; otherwise the click does nothing here.
            if (Utils.hasLogin(getActivity())) {
                startActivity(new Intent(getActivity(), BookIntroActivity.class)
                        .putExtra("book", book.toString()));
            }
        });
        if (bought) {
            bookHtml.setMaxLines(Integer.MAX_VALUE);
            bookHtml.setTextIsSelectable(true);
        } else {
            bookHtml.setMaxLines(20);
            bookHtml.setEllipsize(TextUtils.TruncateAt.END);
            bookHtml.setTextIsSelectable(false);
        }
        String contentText = bookArticle.getHtml();
        // Empty or null HTML leaves whatever text the view already had.
        if (!TextUtils.isEmpty(contentText)) {
            // 链接 添加 <a/>的 会变蓝色， 替换为为<span/>
            contentText = contentText.replaceAll("<a", "<span").replaceAll("a>", "span>");
            bookHtml.setText(Html.fromHtml(contentText));
        }

        updateText(size);
    }

    private void initBook() {
        bookTag.setVisibility(View.VISIBLE);
        bookLine.setVisibility(View.VISIBLE);
        bookTitle.setText(book.getTitle());
        ImageUtils.loadImage(book.getCover(), bookIv);
        bookPress.setText(book.getPressName());

        bookLine.setOnClickListener(v -> startActivity(new Intent(getActivity(), BookIntroActivity.class)
                .putExtra("book", book.toString())));
    }
    private void updateText(int size) {
        // Example: size -1, stored size 2 and a font group content size of 18 give 18 + 2 - 3 =
        // 17, which setTextSize treats as sp.
        int poetrysize = size == -1
                ? SharedParametersService.getIntValue(getActivity(), SharedParametersService.POETRY_TEXT_SIZE)
                : size;
        FontGroup fontGroup = TextFontDownloader.getFontGroup();
        // 18 is used when no font group has been loaded.
        int contentsize = (fontGroup != null) ? fontGroup.getContentSize() : 18;
        bookHtml.setTextSize(contentsize +poetrysize - 3);
        bookHtml.setPoetryTypeface();
    }
}
