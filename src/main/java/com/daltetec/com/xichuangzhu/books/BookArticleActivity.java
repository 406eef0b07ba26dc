package com.daltetec.com.xichuangzhu.books;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.Book;

import java.util.ArrayList;

/**
 * 书籍文章: pages through the articles given as "articleIds", starting at "position". Each page
 * loads its article and dismisses the loading dialog shown here; unbought articles stay previews.
 */
public class BookArticleActivity extends BookBuyBaseAct {

    private ArrayList<String> articleIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_article);
        articleIds = getIntent().getStringArrayListExtra("articleIds");
        if (articleIds == null) {
            articleIds = new ArrayList<>();
        }
        int position = getIntent().getIntExtra("position", 0);
        ViewPager viewPager = findViewById(R.id.article_vp);
        viewPager.setAdapter(new ArticleAdapter());
        viewPager.setCurrentItem(position);
        if (!articleIds.isEmpty()) {
            loadingDialog.show();
        }
    }

    /**
     * Opens the pay dialog for the article's book; type 0 is the single book, the one kind a page
     * asks for.
     */
    public void doBuy(Book book, int type) {
        doBuy(book);
    }

    private class ArticleAdapter extends FragmentStatePagerAdapter {

        ArticleAdapter() {
            super(getSupportFragmentManager(), BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            BookArticleFragmentNew fragment = new BookArticleFragmentNew();
            Bundle bundle = new Bundle();
            bundle.putString("articleId", articleIds.get(position));
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            return articleIds.size();
        }
    }
}
