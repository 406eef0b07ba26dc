/*
 * Shows an author's profile for the Works passed in the intent. It looks up the author through
 * LibraryDao, fills a header view with name, dynasty, years and intro, and loads the author's
 * works on a background thread into a sticky-header list. Tapping a work opens PoetryVpActivity
 * with every work id and the chosen index. The collect icon reflects, and toggles, the user's like
 * of the author through the cloud functions checkLikeAuthor, likeAuthor and unlikeAuthor, and each
 * toggle re-runs loadCollect to refresh the icon. Any click on collect or the quote row first
 * requires a logged-in user.
 */
package com.daltetec.xichuangzhu.lean.poetry;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.lean.dao.LibraryDao;
import com.daltetec.xichuangzhu.lean.login.LoginActivity;
import com.daltetec.xichuangzhu.lean.model.Authors;
import com.daltetec.xichuangzhu.lean.poetry.adapter.PoetryAuthorAdapter;
import com.daltetec.xichuangzhu.lean.poetry.model.Works;
import com.daltetec.xichuangzhu.lean.utils.LoadingDialog;
import com.daltetec.xichuangzhu.lean.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * @brief 诗人资料
 */
public class PoetryAuthorAct extends XCZBaseFragmentActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener {
    private StickyListHeadersListView stickyList;

    private PoetryAuthorAdapter mAdapter;

    private LoadingDialog dialog;

    private LibraryDao dao;

    private ImageButton img_menu;
    private ImageView collect;
    /**
     * Set from the DAO in onCreate. When it is null, setup stops before any list adapter is
     * attached.
     */
    private Authors authors;

    private Works works;
    /**
     * Mirrors the like state last reported by checkLikeAuthor. It stays false until that callback
     * runs, and onClick uses it to choose between like and unlike.
     */
    private boolean liked;

    private TextView tv_works_num;
    private RelativeLayout au_quote;//作者语录

    /**
     * The adapter's backing list, filled once by initData's background load.
     */
    private List<Works> worksList = new ArrayList<Works>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_author);
        img_menu = (ImageButton) findViewById(R.id.img_menu);
        collect = (ImageView) findViewById(R.id.collect);
        collect.setOnClickListener(this);
        au_quote = (RelativeLayout) findViewById(R.id.au_quote);
        au_quote.setOnClickListener(this);
        stickyList = (StickyListHeadersListView) findViewById(R.id.list);
        stickyList.setOnItemClickListener(this);
        View headView = getLayoutInflater().inflate(
                R.layout.activity_author_header, null);

        works = (Works) getIntent().getSerializableExtra(
                Works.class.getSimpleName());
        // Returning here leaves stickyList without an adapter and authors null, and onClick then
        // ignores the collect icon.
        if (works == null) {
            return;
        }
        dao = new LibraryDao(this);
        authors = dao.getAuthors(works);
        if (authors == null) {
            return;
        }
        // Needs authors for its remote id, so it runs only after the null check. Its result
        // arrives asynchronously.
        loadCollect();
        showData(headView);
        // The header is added before the adapter is set, so list position 0 is the header.
        // onItemClick offsets positions for this.
        stickyList.addHeaderView(headView);
        mAdapter = new PoetryAuthorAdapter(this, worksList);
        stickyList.setDrawingListUnderStickyHeader(true);
        stickyList.setAreHeadersSticky(true);
        stickyList.setAdapter(mAdapter);
        initData();
    }

    private void initData() {
        dialog = new LoadingDialog(this);
        dialog.show();
        // getWorksOrderby runs off the UI thread, and onPostExecute applies the result on the UI
        // thread.
        new AsyncTask<Object, Integer, List<Works>>() {

            @Override
            protected List<Works> doInBackground(Object... params) {
                return dao.getWorksOrderby(works);
            }

            @Override
            protected void onPostExecute(List<Works> worksList) {
                dialog.dismiss();
                // A null result leaves the list empty and the works count text unset.
                if (worksList == null) {
                    return;
                }
                PoetryAuthorAct.this.worksList.addAll(worksList);
                // tv_works_num was bound by showData, which onCreate runs before initData. For
                // example, 12 works shows 作品 / 12.
                tv_works_num.setText("作品 / "+ PoetryAuthorAct.this.worksList.size());
                mAdapter.notifyDataSetChanged();
            }
        }.execute();

    }

    private void showData(View view) {
        TextView title = (TextView) view.findViewById(R.id.author_and_title);
        TextView tv_dynasty = (TextView) view.findViewById(R.id.tv_dynasty);
        TextView tv_intro = (TextView) view.findViewById(R.id.tv_intro);
        tv_works_num = (TextView) view.findViewById(R.id.tv_works_num);
        title.setText(authors.getName());
        // For example, dynasty 唐 with years 701 and 762 shows [唐] 701~762.
        tv_dynasty.setText("[" + authors.getDynasty() + "] "
                + authors.getBirth_year() + "~" + authors.getDeath_year());

        tv_intro.setText(authors.getIntro());

        // openMenu reads the author back from the clicked view's tag, so it only works when called
        // from this button.
        img_menu.setTag(authors);

    }

    public void openMenu(View v) {
        final Authors authors = (Authors) v.getTag();
        List<String> buons = new ArrayList<String>();
        buons.add("百科");
        initSharePopupWindow();
        showSharePopupWindow(buons,
                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // The menu has a single entry, so position 0 is the only one acted on. It
                        // opens BaiKeAct with the author's wiki url.
                        if (position == 0) {
                            hideAlert();
                            Intent intent = new Intent(PoetryAuthorAct.this,
                                    BaiKeAct.class);
                            intent.putExtra("url", authors.getBaidu_wiki());
                            startActivity(intent);
                        }
                    }
                });
    }

    public void onComeBackForFinish(View v) {
        this.finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Position 0 is the header, so a work's index is position - 1. For example, tapping
        // position 3 opens the third work, at index 2.
        if (position < 1) {
            return;
        }
        // Sends the ids of all works, not just the tapped one, so the pager can move between them
        // starting at the given index.
        ArrayList workList = new ArrayList();
        for (Works w : worksList) {
            workList.add(w.getId());
        }
        Intent intent = new Intent(PoetryAuthorAct.this, PoetryVpActivity.class);
        intent.putExtra("workList", workList);
        // 列表首项为头部视图
        intent.putExtra("position", position - 1);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Both the collect icon and the quote row send a logged-out user to LoginActivity instead
        // of acting.
        if (AVUser.getCurrentUser() == null) {
            Intent intent = new Intent(PoetryAuthorAct.this, LoginActivity.class);
            startActivity(intent);
            return;
        }
        int id = v.getId();
        switch (id) {
            case R.id.collect:
                if (authors == null)
                    break;
                if (liked)
                    unCollect();
                else
                    collect();
                break;
            case R.id.au_quote:
                if (works != null)
                    startActivity(new Intent(this, AuthorQuoteActivity.class)
                            .putExtra("authorId", works.getAuthor_id()));
                break;
            default:
                break;
        }

    }

    private void loadCollect() {
        if (AVUser.getCurrentUser() == null)
            return;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", AVUser.getCurrentUser().getObjectId());
        params.put("authorId", authors.getRemoteId());
        AVCloud.callFunctionInBackground("checkLikeAuthor", params,
                new FunctionCallback<Object>() {

                    @Override
                    public void done(Object object, AVException arg1) {
                        // The result is read as a map whose "liked" entry is a Boolean. Any error
                        // or null result resets liked to false and shows the off icon.
                        if (arg1 == null && object != null) {
                            Map<String, Object> map = (Map<String, Object>) object;
                            liked = (Boolean) map.get("liked");
                            if (liked)
                                collect.setImageDrawable(getResources()
                                        .getDrawable(R.drawable.collection_on));
                            else
                                collect.setImageDrawable(getResources()
                                        .getDrawable(R.drawable.collection_off));
                        } else {
                            liked = false;
                            collect.setImageDrawable(getResources()
                                    .getDrawable(R.drawable.collection_off));
                        }
                    }
                });
    }

    /**
     * 收藏
     */
    private void collect() {
        // Reached only from onClick after its login check, so the current user is present here.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", AVUser.getCurrentUser().getObjectId());
        params.put("authorId", authors.getRemoteId());

        AVCloud.callFunctionInBackground("likeAuthor", params,
                new FunctionCallback<Object>() {

                    @Override
                    public void done(Object object, AVException arg1) {
                        if (arg1 == null && object != null) {
                            Map<String, Object> mapResult = (Map<String, Object>) object;
                            boolean succeeded = (Boolean) mapResult
                                    .get("succeeded");
                            if (succeeded) {
                                ToastUtils.shortShowToast("收藏成功");
                                // Every outcome re-runs loadCollect, so the icon follows the
                                // server's state rather than assuming the like succeeded.
                                loadCollect();

                            } else {
                                ToastUtils.shortShowToast("收藏失败");
                                loadCollect();
                            }
                        } else {
                            ToastUtils.shortShowToast("收藏失败");
                            loadCollect();
                        }

                    }

                });
    }

    /**
     * 取消收藏
     */
    private void unCollect() {
        // Mirrors collect, calling unlikeAuthor with the same user and author ids.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", AVUser.getCurrentUser().getObjectId());
        params.put("authorId", authors.getRemoteId());

        AVCloud.callFunctionInBackground("unlikeAuthor", params,
                new FunctionCallback<Object>() {

                    @Override
                    public void done(Object object, AVException arg1) {
                        if (arg1 == null && object != null) {
                            Map<String, Object> mapResult = (Map<String, Object>) object;
                            boolean succeeded = (Boolean) mapResult
                                    .get("succeeded");
                            if (succeeded) {
                                ToastUtils.shortShowToast("取消收藏成功");
                                // As in collect, each outcome re-queries the like state so that
                                // liked and the icon stay in step with the server.
                                loadCollect();
                            } else {
                                ToastUtils.shortShowToast("取消收藏失败");
                                loadCollect();
                            }
                        } else {
                            ToastUtils.shortShowToast("取消收藏失败");
                            loadCollect();
                        }

                    }

                });
    }

}
