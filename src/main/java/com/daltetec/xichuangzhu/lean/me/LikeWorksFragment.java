/*
 * Shows a paged, pull-to-refresh list of one user's liked poems or, when the type argument is
 * non-zero, liked authors, and lets each row delete its like record. Like records come from the
 * LikeWork or LikeAuthor tables through AVQuery, and the poem or author details are then read from
 * the local DAOs. Both load paths fill the one works list the adapter shows, and store each like
 * record in worksObjs under its work or author id so a row's delete button can find it. The
 * pageIndex field is shared by onRefresh, onLoad and both query callbacks, which read it to decide
 * whether to replace the rows or append to them.
 */
package com.daltetec.xichuangzhu.lean.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.DeleteCallback;
import com.avos.avoscloud.FindCallback;
import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.SharedParametersService;
import com.daltetec.xichuangzhu.lean.dao.LibraryDao;
import com.daltetec.xichuangzhu.lean.dao.WorksDao;
import com.daltetec.xichuangzhu.lean.fragment.FragmentLibrary;
import com.daltetec.xichuangzhu.lean.model.Authors;
import com.daltetec.xichuangzhu.lean.model.Review;
import com.daltetec.xichuangzhu.lean.poetry.CollectReviewActivity;
import com.daltetec.xichuangzhu.lean.poetry.PoetryAuthorAct;
import com.daltetec.xichuangzhu.lean.poetry.PoetryDetSecActivity;
import com.daltetec.xichuangzhu.lean.poetry.PoetryDetailAct;
import com.daltetec.xichuangzhu.lean.poetry.PoetryVpActivity;
import com.daltetec.xichuangzhu.lean.poetry.PoetryVpSecActivity;
import com.daltetec.xichuangzhu.lean.poetry.model.Works;
import com.daltetec.xichuangzhu.lean.utils.LoadingDialog;
import com.daltetec.xichuangzhu.lean.utils.SwipeRefreshLayout;
import com.daltetec.xichuangzhu.lean.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LikeWorksFragment extends Fragment implements SwipeRefreshLayout.OnLoadListener,
        android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener {


    /**
     * Inflated once and reused on later onCreateView calls, so initViews and the first load run
     * only once per fragment instance.
     */
    private View rootView = null;
    private ListView worksListView;//显示列表
    private WorksAdapter worksAdapter;//数据适配器
    private SwipeRefreshLayout swipeRefreshLayout;//上拉下拉Layout
    private List<Works> works = new ArrayList<>();
    private TextView empty;
    /**
     * 1-based page of the latest request; the callbacks compare it with 1 to choose between
     * replacing and appending rows.
     */
    private int pageIndex = 1;//从第一页开始
    private int pageSize = 20;
    private LoadingDialog dialog;
    /**
     * 0 lists liked works; any other value lists liked authors, each wrapped in a Works row.
     */
    private int type = 0;
    /**
     * Whose likes are queried: the user argument, or the signed-in user when none is passed.
     */
    private AVUser avUser;
    /**
     * Maps a workId (type 0) or an authorId (other types) to the like record that holds it, so the
     * delete button can remove that record; a repeated id keeps the last record seen.
     */
    private Map<Integer, AVObject> worksObjs = new HashMap<>();
    /**
     * A tag of 1 on this button makes every row show its delete icon.
     */
    private TextView deleteButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getInt("type");
            avUser = getArguments().getParcelable("user");
        }
        // Covers both a missing bundle and a bundle without a "user" entry.
        if (avUser == null) {
            avUser = AVUser.getCurrentUser();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_like_works, container, false);
            initViews();
        }
        return rootView;
    }

    private void initViews() {
        dialog = new LoadingDialog(getActivity());
        // Read from a static field on CollectReviewActivity, so that activity must have set it
        // before this fragment builds its views; getView reads its tag for every row.
        deleteButton = CollectReviewActivity.deleteButton;
        empty = (TextView) rootView.findViewById(R.id.empty);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe);
        //设置触发事件
        swipeRefreshLayout.setOnLoadListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        //设置色彩
        swipeRefreshLayout.setColors();
        worksListView = (ListView) rootView.findViewById(R.id.list_view_work);
        worksListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A liked work opens a pager over every loaded work id, starting at the clicked
                // position; a TRANS_LAYOUT setting of 2 picks the alternate pager activity.
                if (type == 0) {
                    ArrayList<String> list = new ArrayList<>();
                    for (Works works : LikeWorksFragment.this.works) {
                        list.add(works.getId());
                    }
                    try {
                        Intent intent;
                        if (SharedParametersService.getIntValue(LikeWorksFragment.this.getActivity(), "TRANS_LAYOUT") == 2) {
                            intent = new Intent(LikeWorksFragment.this.getActivity(), PoetryVpSecActivity.class);
                        } else {
                            intent = new Intent(LikeWorksFragment.this.getActivity(), PoetryVpActivity.class);
                        }
                        intent.putExtra("workList", list);
                        intent.putExtra("position", position);
                        intent.putExtra("fromCollect", true);
                        startActivity(intent);
                    } catch (Exception e) {
                        Works works = (Works) parent.getItemAtPosition(position);
                        Intent intent;
                        if (SharedParametersService.getIntValue(getActivity(), "TRANS_LAYOUT") == 2) {
                            intent = new Intent(getActivity(), PoetryDetSecActivity.class);
                        } else {
                            intent = new Intent(getActivity(), PoetryDetailAct.class);
                        }
                        intent.putExtra("from", FragmentLibrary.class.getSimpleName());
                        intent.putExtra(Works.class.getSimpleName(), works.getId());
                        startActivity(intent);
                    }
                } else {
                    // Author rows carry the author's fields in a Works object, which is passed
                    // whole to the author screen.
                    Works works = (Works) parent.getItemAtPosition(position);
                    Intent intent = new Intent(getActivity(), PoetryAuthorAct.class);
                    intent.putExtra(Works.class.getSimpleName(), works);
                    startActivity(intent);
                }
            }
        });
        worksAdapter = new WorksAdapter(works);
        worksListView.setAdapter(worksAdapter);
        // The first page loads as soon as the views exist.
        if (type == 0)
            loadWorks(pageIndex, pageSize);
        else loadAuthors(pageIndex, pageSize);
    }

    private void loadWorks(int page, final int size) {

        // Page 1 shows the pull-to-refresh spinner; later pages show the loading dialog instead.
        if (page == 1) {
            swipeRefreshLayout.setRefreshing(true);
        } else {
            dialog.show();
        }
        AVQuery<AVObject> query = AVQuery.getQuery("LikeWork");
        // Fetches from the network and falls back to cached results when that fails.
        query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.limit(size);
        // Zero-based offset: page 3 with size 20 skips 40 records and returns records 41 to 60.
        query.skip((page - 1) * size);
        query.whereEqualTo("user", avUser);
        query.orderByDescending("createdAt");
        // Fills the work pointer in each like record, whose workId is read below.
        query.include("work");
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException avException) {
                // Dismisses the dialog on every outcome, including page-1 loads that never showed
                // it.
                dialog.dismiss();
                if (list != null && !list.isEmpty()) {
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    empty.setVisibility(View.GONE);
                    // Uses the pageIndex field, not the page argument, so a refresh clears the old
                    // rows and worksObjs before the new page is added.
                    if (pageIndex == 1) {
                        swipeRefreshLayout.setRefreshing(false);
                        works.clear();
                        worksObjs.clear();
                    } else {
                        swipeRefreshLayout.setLoading(false, false);
                    }
                    // ids keeps the server order, newest like first, for the sort below.
                    List<Integer> ids = new ArrayList<Integer>();
                    for (AVObject ob : list) {
                        ids.add(ob.getAVObject("work").getInt("workId"));
                        worksObjs.put(ob.getAVObject("work").getInt("workId"), ob);
                    }
                    // The like records only give ids; titles, text and authors come from the local
                    // works table.
                    List<Works> results = new WorksDao(getContext()).getLikeWorks(ids);
                    // keep the server's order (newest like first)
                    Collections.sort(results, new SortByIdIndex(ids));
                    if (results != null) {
                        works.addAll(results);
                        worksAdapter.notifyDataSetChanged();
                    }
                } else {
                    // No rows on page 1 means the user has no likes, so the empty view replaces
                    // the list.
                    if (pageIndex == 1) {
                        swipeRefreshLayout.setRefreshing(false);
                        empty.setVisibility(View.VISIBLE);
                        swipeRefreshLayout.setVisibility(View.GONE);
                    } else {
                        // A failed later page rolls pageIndex back so the next load-more asks for
                        // the same page again; an empty but successful page keeps the advanced
                        // index.
                        if (avException != null)
                            pageIndex--;
                        // Ends load-more with the second flag true, unlike the false passed when
                        // rows arrived.
                        swipeRefreshLayout.setLoading(false, true);
                    }
                }
            }
        });
    }

    private void loadAuthors(int page, final int size) {
        final LibraryDao dao = new LibraryDao(getActivity());
        if (page == 1) {
            swipeRefreshLayout.setRefreshing(true);
        } else {
            dialog.show();
        }
        AVQuery<AVObject> query = AVQuery.getQuery("LikeAuthor");
        query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.limit(size);
        query.skip((page - 1) * size);
        // Like loadWorks, this queries the "user" argument, or the signed-in user without one.
        query.whereEqualTo("user", avUser);
        // Orders by the showOrder field, highest first, rather than by the time of the like.
        query.orderByDescending("showOrder");
        query.include("author");
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException avException) {
                dialog.dismiss();
                if (list != null && !list.isEmpty()) {
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    empty.setVisibility(View.GONE);
                    if (pageIndex == 1) {
                        swipeRefreshLayout.setRefreshing(false);
                        works.clear();
                        worksObjs.clear();
                    } else {
                        swipeRefreshLayout.setLoading(false, false);
                    }
                    for (AVObject ob : list) {
                        AVObject author = ob.getAVObject("author");
                        // Like records whose author pointer is empty are skipped.
                        if (author == null)
                            continue;
                        // Stored for deletion even when the local lookup below finds no author,
                        // though such a like gets no row.
                        worksObjs.put(author.getInt("authorId"), ob);
                        Authors au = dao.getAuthorsByid(author.getInt("authorId"));
                        Review guo = dao.getQuotesByAuthor(au);
                        if (au != null) {
                            // Wraps the author as a Works row: the title is the author's name, the
                            // content a quote, and the author id is what the delete button parses;
                            // the empty author makes the row read "[dynasty] ".
                            Works wor = new Works();
                            wor.setAuthor_id(au.getId());
                            wor.setTitle(au.getName());
                            wor.setDynasty(au.getDynasty());
                            if (guo != null)
                                wor.setContent(guo.getQuote());
                            wor.setAuthor("");
                            works.add(wor);
                        }
                    }
                    // The adapter is refreshed once, after the whole page is added.
                    worksAdapter.notifyDataSetChanged();
                } else {
                    if (pageIndex == 1) {
                        swipeRefreshLayout.setRefreshing(false);
                        empty.setVisibility(View.VISIBLE);
                        swipeRefreshLayout.setVisibility(View.GONE);
                    } else {
                        if (avException != null)
                            pageIndex--;
                        swipeRefreshLayout.setLoading(false, true);
                    }
                }
            }
        });
    }

    @Override
    public void onLoad() {
        // The page number is bumped before the request and rolled back only when that page's
        // request fails.
        pageIndex++;
        if (type == 0)
            loadWorks(pageIndex, pageSize);
        else
            loadAuthors(pageIndex, pageSize);
    }

    @Override
    public void onRefresh() {
        // Resetting to 1 makes the callback clear the current rows before it shows the reloaded
        // first page.
        pageIndex = 1;
        if (type == 0)
            loadWorks(pageIndex, pageSize);
        else
            loadAuthors(pageIndex, pageSize);
    }

    /**
     * Keeps the fragment's own works list, not a copy, so the loaders' clear and addAll calls show
     * up after notifyDataSetChanged.
     */
    class WorksAdapter extends BaseAdapter {
        private List<Works> data;

        public WorksAdapter(List<Works> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so they shift when a row is deleted.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final WorksViewHolder holder;
            // A holder is inflated and cached only for new rows; recycled rows take their holder
            // back from the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_like_work_item, parent, false);
                holder = new WorksViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (WorksViewHolder) convertView.getTag();
            }
            final Works works = data.get(position);
            holder.worksTitle.setText(works.getTitle());
            // Empty or null content clears the description, so a recycled row does not keep its
            // old text.
            if (TextUtils.isEmpty(works.getContent())) {
                holder.worksDesc.setText("");
            } else {
                holder.worksDesc.setText(works.getContent());
            }
            holder.worksAuthor.setText("[" + works.getDynasty() + "] " + works.getAuthor());
            // Compares references: it matches when the tag was boxed from 1, since Integer.valueOf
            // returns a cached object for small values; the tag is read each time a row is bound.
            holder.delBtn.setVisibility(deleteButton.getTag() == Integer.valueOf(1) ? View.VISIBLE : View.GONE);
            holder.delBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Rebuilds the worksObjs key from the row: the work id for works and the
                    // author id for authors, both parsed as ints to match the map's keys.
                    int index = type == 0 ? Integer.parseInt(works.getId()) : Integer.parseInt(works.getAuthor_id());
                    AVObject obj = worksObjs.get(index);
                    // Deletes the like record on the server; the row is removed only after the
                    // server confirms.
                    obj.deleteInBackground(new DeleteCallback() {
                        @Override
                        public void done(AVException e) {
                            if (e == null) {
                                try {
                                    // Removes the item the row was bound to, so a list changed in
                                    // between still loses the right row.
                                    data.remove(works);
                                    notifyDataSetChanged();
                                } catch (Exception ee) {

                                }
                                ToastUtils.shortShowToast("删除成功");
                            } else
                                ToastUtils.shortShowToast("删除失败，请重试");
                        }
                    });
                }
            });
            return convertView;
        }

        /**
         * Caches the four child views of a row so getView does not look them up again.
         */
        class WorksViewHolder {
            TextView worksTitle;
            TextView worksDesc;
            TextView worksAuthor;
            ImageView delBtn;

            public WorksViewHolder(View convertView) {
                worksTitle = (TextView) convertView.findViewById(R.id.tv_title);
                worksDesc = (TextView) convertView.findViewById(R.id.tv_desc);
                worksAuthor = (TextView) convertView.findViewById(R.id.author_and_title);
                delBtn = (ImageView) convertView.findViewById(R.id.del_btn);
            }
        }
    }

    /**
     * Orders works by the position of their id in the server's id list; with ids [7, 3, 9], works
     * 9, 7, 3 sort to 7, 3, 9, and an id missing from the list gets index -1 and sorts first.
     */
    class SortByIdIndex implements Comparator {
        private List idList;

        public SortByIdIndex(List idList) {
            this.idList = idList;
        }

        @Override
        public int compare(Object obj1, Object obj2) {
            Works test1 = (Works) obj1;
            Works test2 = (Works) obj2;
            int key1 = Integer.parseInt(test1.getId());
            int key2 = Integer.parseInt(test2.getId());
            // indexOf gets a boxed int, which equals the Integer entries in ids; a work id that is
            // not an integer makes parseInt throw NumberFormatException.
            return Integer.valueOf(idList.indexOf(key1)).compareTo(idList.indexOf(key2));
        }
    }


    /**
     * Redraws every row and re-reads the delete button's tag, so all delete icons show or hide
     * together.
     */
    public void updata() {
        worksAdapter.notifyDataSetChanged();
    }
}
