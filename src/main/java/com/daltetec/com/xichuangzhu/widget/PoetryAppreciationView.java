/*
 * Shows a vertical list of appreciation entries for a work, each row holding a short excerpt, its
 * book title and press, and a bought marker. setData asks BookBoughtManager for the user's book
 * ids and, when a list comes back, marks the entries from those books and moves them to the front
 * before setAppData rebuilds the rows. Tapping the excerpt or its append view opens the article
 * screen on that one article, and tapping the book line opens the book intro screen. The excerpt
 * views are kept in textViewList so later text size and typeface changes reach every row already
 * built.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.books.BookArticleActivity;
import com.daltetec.com.xichuangzhu.books.BookBoughtManager;
import com.daltetec.com.xichuangzhu.books.BookIntroActivity;
import com.daltetec.com.xichuangzhu.model.Appreciation;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class PoetryAppreciationView extends PoetryAppView {
    private int color;
    /**
     * Holds the excerpt views of the current rows only; setAppData clears it along with the child
     * views, so it never points at removed rows.
     */
    private List<FontTextView>textViewList=new ArrayList<>();
    public PoetryAppreciationView(Context context) {
        super(context);
        initView();
    }

    public PoetryAppreciationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }
    private void initView() {
        setOrientation(VERTICAL);
        color = getResources().getColor(R.color.color_black);
        // Clears the bought-book record when no user is logged in, before any setData call asks
        // for the user's books.
        if (!Utils.isLogin()) {
            BookBoughtManager.getInst().clearBooks();
        }
    }

    @Override
    public void setData(Works works, Object content, final String tab) {
        final List<Appreciation> appreciationList = works.getAppreciation();
        // A null list leaves the current rows as they are; the content and tab arguments are not
        // read here, since the list comes from works itself.
        if (appreciationList==null)return;
        BookBoughtManager.getInst().getUserBooks(new BookBoughtManager.BookBoughtListener() {
            @Override
            public void onResult(List<String> books) {
                // If the manager hands back null, the entries keep their given order and no bought
                // flag is set here.
                List<Appreciation> sortedApp=appreciationList;
                if (books!=null){
                    sortedApp=sort(appreciationList, books);
                }
                setAppData(sortedApp);
            }
        });
    }

    @Override
    public void setTextSize(int size) {
        super.setTextSize(size);
        for (FontTextView item:textViewList){
            item.setTextSize(size);
        }
    }

    public void setAppData(List<Appreciation> appreciationList){
        removeAllViews();
        textViewList.clear();
        // Counts rows so that only rows after the first get top padding.
        int i=0;
        for (final Appreciation appreciation:appreciationList){
            View layout = inflate(getContext(), R.layout.poetry_appreciation_layout, null);
            layout.findViewById(R.id.app_append).setVisibility(VISIBLE);
            FontTextView textView=layout.findViewById(R.id.app_content);
            textView.setTextColor(color);
            // A positive mTextSize is applied to each new row; otherwise the row keeps the size
            // from the layout.
            if (mTextSize>0){
                textView.setTextSize(mTextSize);
            }
            textViewList.add(textView);
            textView.setText(appreciation.shortContent);

            TextView book=layout.findViewById(R.id.app_book);
            String author="";
            if (appreciation.authors != null && !appreciation.authors.isEmpty()) {
                author=appreciation.authors.get(0);
            }
            book.setText("《"+appreciation.bookTitle+"》 • "
                    +appreciation.pressName);
            //已购
            if (appreciation.bought){
                layout.findViewById(R.id.app_bought).setVisibility(VISIBLE);
            }else {
                layout.findViewById(R.id.app_bought).setVisibility(GONE);
            }
            //文章id
            layout.findViewById(R.id.app_append).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    goArticle(appreciation.articleId);
                }
            });
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    goArticle(appreciation.articleId);
                }
            });
            //书id
            book.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getContext().startActivity(new Intent(getContext(), BookIntroActivity.class)
                            .putExtra("bookId", appreciation.bookId));
                }
            });

            // Spaces rows 10 dp apart, for example 30 px on a screen with density 3.0.
            if (i>0){
                layout.setPadding(0, ScreenUtils.dip2px(getContext(), 10),0,0);
            }
            addView(layout);
            i++;
        }
    }

    /**
     * Passes a one-element id list with position 0, so the article screen opens on that single
     * article.
     */
    private void goArticle(String appid){
        //文章id
        ArrayList<String> ids=new ArrayList<>();
        ids.add(appid);
        getContext().startActivity(new Intent(getContext(), BookArticleActivity.class)
                .putStringArrayListExtra("articleIds", ids).putExtra("position", 0));
    }

    public void setPoetryTypeface() {
        for (FontTextView fontTextView:textViewList){
            fontTextView.setPoetryTypeface();
        }
    }

    /**
     * Only stores the color; it is applied the next time setAppData builds rows, and existing rows
     * keep their old color.
     */
    public void setTextColor(int color) {
        this.color=color;
    }

    // Marks appreciations from bought books and moves them to the front
    private List<Appreciation> sort(List<Appreciation> appreciationList, List<String> bookIds) {
        // Each bought entry is inserted at index 0, so bought entries end up in reverse of their
        // input order: input A, B, C with A and C bought gives C, A, B. The bought flag is set on
        // the passed-in Appreciation objects and never reset to false here.
        List<Appreciation> sortApp = new ArrayList<Appreciation>();
        for (Appreciation appreciation : appreciationList) {
            if (bookIds.contains(appreciation.bookId)) {
                appreciation.bought = true;
                sortApp.add(0, appreciation);
            } else {
                sortApp.add(appreciation);
            }
        }
        return sortApp;
    }
}
