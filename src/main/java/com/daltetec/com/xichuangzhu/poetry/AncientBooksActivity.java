/*
 * onCreate sets up the title, the link and a BookAdapter over datas. getBooks then makes one cloud
 * call for page 1 at 20 per page. The callback replaces datas only on success and afterwards shows
 * the empty view whenever datas is empty.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.AVException;
import cn.leancloud.AVObject;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.books.BookAdapter;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 古书: the books on offer (getRecommendBooks), each opening its intro page, and a link to the
 * page given as "url" in the browser.
 */
public class AncientBooksActivity extends XCZBaseFragmentActivity {

    /**
     * Shared with the BookAdapter, which reads it in place.
     */
    private List<Object> datas = new ArrayList<>();
    private BookAdapter adapter;
    private TextView empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ancient_books);
        final String url = getIntent().getStringExtra("url");
        TextView title = findViewById(R.id.title_text);
        title.setText(R.string.ancient_books_title);
        TextView more = findViewById(R.id.ancient_more);
        // With no url extra the link is hidden, so it cannot be tapped with an empty address.
        more.setVisibility(TextUtils.isEmpty(url) ? View.GONE : View.VISIBLE);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.goExplorerView(AncientBooksActivity.this, url);
            }
        });
        empty = findViewById(R.id.empty);
        RecyclerView recyclerView = findViewById(R.id.ancient_recycle);
        adapter = new BookAdapter(this, datas);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        getBooks();
    }

    private void getBooks() {
        Map<String, Object> params = new HashMap<>();
        // Only this first page is fetched; nothing here loads more.
        params.put("page", 1);
        params.put("perPage", 20);
        AVCloudApiUtils.rpcFunctionInBackground("getRecommendBooks", params, new FunctionCallback<List<AVObject>>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                // A failed call leaves datas as it was; on this first load it is still empty, so
                // the empty view shows.
                if (e == null && list != null) {
                    datas.clear();
                    datas.addAll(list);
                    adapter.notifyDataSetChanged();
                }
                // Runs after a failure too, so the empty view matches whatever datas holds once
                // the call ends.
                empty.setVisibility(datas.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }
}
