/*
 * Shows the signed-in user's liked works or liked authors as a paged list inside a
 * SmartRefreshLayout. The "type" argument picks which, once: 0 for works, anything else for
 * authors. A pull-to-refresh resets pageIndex to 1 and a load-more raises it. Both call the cloud
 * function for the chosen kind, whose callback replaces listDatas on page 1 or appends to it on
 * later pages, then redraws the shared WorksAdapter. Tapping a row opens the work pager or the
 * author page, and a long press offers to drop the like through another cloud function, removing
 * the row only when the server reports success.
 */
package com.daltetec.com.xichuangzhu.me;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.leancloud.AVException;
import cn.leancloud.AVObject;
import cn.leancloud.AVUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.fragment.FragmentLibrary;
import com.daltetec.com.xichuangzhu.model.Authors;
import com.daltetec.com.xichuangzhu.poetry.PoetryAuthorAct;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetSecActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;
import com.daltetec.com.xichuangzhu.poetry.PoetryVpActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryVpSecActivity;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LikeWorksFragment extends Fragment implements OnLoadMoreListener, OnRefreshListener {

    /**
     * Kept across onCreateView calls, so a recreated view hierarchy reuses the already inflated
     * layout and its loaded list instead of inflating and refreshing again.
     */
    private View rootView = null;
    private ListView worksListView;
    private TextView empty;
    private WorksAdapter worksAdapter;
    private SmartRefreshLayout swipeRefreshLayout;
    /**
     * Backing list handed by reference to WorksAdapter. It holds Works objects when type is 0 and
     * author objects otherwise, and the click handlers cast rows by that same rule.
     */
    private List<AVObject> listDatas = new ArrayList<>();
    /**
     * pageIndex is the last page requested, starting at 1; pageSize is sent as perPage on every
     * request.
     */
    private int pageIndex = 1, pageSize = 20;
    /**
     * 0 selects works and any other value selects authors; it is set only from the arguments in
     * onCreate.
     */
    private int type = 0;
    /**
     * Optional filter sent only with author requests; set through setDynasty.
     */
    private String dynasty;

    public LikeWorksFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments type stays 0, so the fragment lists works.
        if (getArguments() != null) {
            type = getArguments().getInt("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_like_works, container, false);
            initViews();
        }
        return rootView;
    }

    private void initViews() {
        empty = rootView.findViewById(R.id.empty);
        // The empty-state text matches the list kind; it becomes visible only when page 1 comes
        // back empty.
        if (type == 0)
            empty.setText("你还没有收藏作品");
        else {
            empty.setText("你还没有收藏作者");
        }
        swipeRefreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.swipe);
        swipeRefreshLayout.setOnLoadMoreListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        worksListView = rootView.findViewById(R.id.list_view_work);
        worksListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Works mode passes the ids of every loaded work plus the tapped position, so the
                // pager can swipe through the whole liked list starting at the tapped one.
                if (type == 0) {
                    ArrayList mWorksList = new ArrayList();
                    for (AVObject worksObject : listDatas) {
                        // Concatenating with an empty string turns the local id into a String, so
                        // the extra is a list of strings.
                        mWorksList.add(((Works) worksObject).getLocalWorkId() + "");
                    }
                    try {
                        Intent intent = null;
                        // A stored TRANS_LAYOUT of 2 picks the alternative layout activities, both
                        // here and in the fallback below.
                        if (SharedParametersService.getIntValue(getActivity(), "TRANS_LAYOUT") == 2) {
                            intent = new Intent(getActivity(), PoetryVpSecActivity.class);
                        } else {
                            intent = new Intent(getActivity(), PoetryVpActivity.class);
                        }
                        intent.putExtra("workList", mWorksList);
                        intent.putExtra("position", i);
                        intent.putExtra("fromCollect", true);
                        startActivity(intent);
                    } catch (Exception ex) {
                        Works works = (Works) adapterView.getItemAtPosition(i);
                        Intent intent = null;
                        if (SharedParametersService.getIntValue(getActivity(), "TRANS_LAYOUT") == 2) {
                            intent = new Intent(getActivity(), PoetryDetSecActivity.class);
                        } else {
                            intent = new Intent(getActivity(), PoetryDetailAct.class);
                        }
                        intent.putExtra("from", FragmentLibrary.class.getSimpleName());
                        intent.putExtra(Works.class.getSimpleName(), works.toString());
                        startActivity(intent);
                    }
                } else {
                    // In authors mode the row is cast to Authors, and its objectId is what the
                    // author page receives.
                    Authors authors = (Authors) adapterView.getItemAtPosition(i);
                    Intent intent1 = new Intent(getActivity(), PoetryAuthorAct.class);
                    intent1.putExtra("authorId", authors.getObjectId());
                    startActivity(intent1);
                }

            }
        });

        worksListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The same position indexes the adapter, because getItem reads from this same
                // list.
                final AVObject item = listDatas.get(position);
                new AlertDialog.Builder(getActivity())
                        .setItems(new String[]{"取消收藏"},new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The row's item is captured at long-press time, so a list
                                // changed before the reply still loses the right row.
                                if (type == 0)
                                    cancleCollectWor(item.getObjectId(), item);
                                else {
                                    unCollectAu(item.getObjectId(), item);
                                }
                            }
                        })
                        .show();

                // Returning true consumes the long press, so the normal item click does not also
                // fire.
                return true;
            }
        });

        // The adapter keeps a reference to listDatas rather than a copy, so whatever is cleared,
        // added or removed in listDatas is what the list shows after notifyDataSetChanged.
        worksAdapter = new WorksAdapter(listDatas);
        worksListView.setAdapter(worksAdapter);

        // Starts the refresh through the layout, which calls onRefresh and loads page 1 once the
        // view is built.
        swipeRefreshLayout.autoRefresh();




    }

    /**
     * Calls the unlikeAuthor cloud function with the current user's id and the author's id. A true
     * succeeded flag removes the captured row; an error, a null reply or a false flag shows a
     * failure toast instead.
     */
    private void unCollectAu(String authorId, final AVObject item) {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", AVUser.getCurrentUser().getObjectId());
        map.put("authorId", authorId);
        AVCloudApiUtils.callFunctionInBackground("unlikeAuthor", map, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                if (e == null && o != null) {
                    Map<String, Object> resultMap = (Map<String, Object>) o;
                    if ((boolean) resultMap.get("succeeded")) {
                        ToastUtils.shortShowToast("取消收藏成功");
                        listDatas.remove(item);
                        worksAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.shortShowToast("取消收藏失败");
                    }
                } else {
                    ToastUtils.shortShowToast("取消收藏失败");
                }
            }
        });
    }

    /**
     * The row is removed only when the server reports success; a failed call shows nothing.
     */
    private void cancleCollectWor(String workId, final AVObject item) {
        // Only the work id is sent; unlike the author call, no user id is passed.
        Map<String, Object> map = new HashMap<>();
        map.put("workId", workId);

        AVCloudApiUtils.callFunctionInBackground("unlikeWork", map, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException avException) {
                if (avException == null && o != null) {
                    Map<String, Object> obj = (Map<String, Object>) o;
                    Boolean isSuccess = (Boolean) obj.get("succeeded");
                    // Boolean.TRUE.equals treats a missing succeeded key the same as false.
                    if (!Boolean.TRUE.equals(isSuccess)) return;
                    ToastUtils.shortShowToast("取消成功");
                    listDatas.remove(item);
                    worksAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Binds one row layout for both kinds of item, choosing which fields to fill by the item's
     * runtime class.
     */
    class WorksAdapter extends BaseAdapter {
        private List<AVObject> data;


        public WorksAdapter(List<AVObject> data) {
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
            // Positions double as ids, so an id shifts whenever an earlier row is removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            WorksViewHolder worksViewHolder;
            // Rows are recycled: a new layout and holder are made only when the ListView offers no
            // view to reuse; otherwise the holder stored in the view's tag is used.
            if (null == convertView) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_like_work_item, parent, false);
                worksViewHolder = new WorksViewHolder(convertView);
                convertView.setTag(worksViewHolder);
            } else {
                worksViewHolder = (WorksViewHolder) convertView.getTag();
            }

            AVObject object = data.get(position);
            if (object instanceof Works) {
                Works works = (Works) object;
                worksViewHolder.worksTitle.setText(works.getTitle());
                // The description line is blank when the work has no content, and otherwise shows
                // the subtitle rather than the content itself.
                if (TextUtils.isEmpty(works.getContent())) {
                    worksViewHolder.worksDesc.setText("");
                } else {
                    worksViewHolder.worksDesc.setText(works.getSubTitle());
                }

                // For example, dynasty "A" and author "B" give "[A] B".
                worksViewHolder.worksAuthor.setText("[" + works.getDynasty() + "] " + works.getAuthor());
            } else if (object instanceof Authors) {
                Authors authors = (Authors) object;
                worksViewHolder.worksTitle.setText(authors.getName());
                if (TextUtils.isEmpty(authors.getIntro())) {
                    worksViewHolder.worksDesc.setText("");
                } else {
                    worksViewHolder.worksDesc.setText(authors.getIntro());
                }

                // Authors show only the bracketed dynasty and a trailing space on this line, since
                // the name already fills the title.
                worksViewHolder.worksAuthor.setText("[" + authors.getDynasty() + "] ");
            }


            return convertView;
        }

        /**
         * Caches the row's views, so getView avoids repeated findViewById calls on recycled rows.
         */
        class WorksViewHolder {
            TextView worksTitle;
            TextView worksDesc;
            TextView worksAuthor;
            ImageView delBtn;

            public WorksViewHolder(View view) {
                worksTitle = (TextView) view.findViewById(R.id.tv_title);
                worksDesc = (TextView) view.findViewById(R.id.tv_desc);
                worksAuthor = (TextView) view.findViewById(R.id.author_and_title);
                delBtn = view.findViewById(R.id.del_btn);
            }

        }

    }

    /**
     * Requests one page of liked works from getLikedWorks2, adding tr=true when the application's
     * getFanjian value is "2". The reply arrives as a typed list of Works.
     */
    private void loadWorks(int pageNum, int pageSize) {
        Map<String, Object> map = new HashMap<>();
        map.put("page", pageNum);
        map.put("perPage", pageSize);
        if ("2".equals(XichuangzhuApplication.getInstance()
                .getFanjian())) {//繁体
            map.put("tr",true);
        }
        AVCloudApiUtils.rpcFunctionInBackground("getLikedWorks2", map, new FunctionCallback<List<Works>>() {
            @Override
            public void done(List<Works> works, AVException avException) {
                // A non-empty page makes the list visible; page 1 replaces the list, and later
                // pages append to it.
                if (works != null && !works.isEmpty()) {
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    empty.setVisibility(View.GONE);
                    // The branches test the field pageIndex at reply time, not the pageNum that
                    // was sent.
                    if(pageIndex == 1) {
                        swipeRefreshLayout.finishRefresh();
                        listDatas.clear();
                    } else {
                        swipeRefreshLayout.finishLoadMore();
                    }
                    listDatas.addAll(works);
                    worksAdapter.notifyDataSetChanged();
                } else {
                    // An empty or failed first page hides the list and shows the empty text. On a
                    // later page, an error steps pageIndex back and marks the load as failed,
                    // while an empty reply with no error marks the end, so no further load-more is
                    // offered.
                    if(pageIndex == 1) {
                        swipeRefreshLayout.finishRefresh();
                        empty.setVisibility(View.VISIBLE);
                        swipeRefreshLayout.setVisibility(View.GONE);
                    } else if (avException != null) {
                        pageIndex--;
                        swipeRefreshLayout.finishLoadMore(false);
                    } else {
                        swipeRefreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            }
        });

    }

    /**
     * Same flow as loadWorks, but against getLikedAuthors and with the dynasty filter when one is
     * set. Each reply entry is a like record, and its nested "author" object is what gets listed.
     */
    private void loadAuthors(int pageNum, int pageSize) {
        Map<String, Object> map = new HashMap<>();
        map.put("page", pageNum);
        map.put("perPage", pageSize);
        if (!TextUtils.isEmpty(dynasty))
            map.put("dynasty", dynasty);
        AVCloudApiUtils.rpcFunctionInBackground("getLikedAuthors", map, new FunctionCallback<List<AVObject>>() {
            @Override
            public void done(List<AVObject> object, AVException avException) {
                if (object != null && !object.isEmpty()) {
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    empty.setVisibility(View.GONE);
                    if(pageIndex == 1) {
                        swipeRefreshLayout.finishRefresh();
                        listDatas.clear();
                    } else {
                        swipeRefreshLayout.finishLoadMore();
                    }
                    for (AVObject avObject : object) {
                        // Only the nested author object is stored, so row clicks and unlike calls
                        // use the author's objectId rather than the like record's.
                        listDatas.add(avObject.getAVObject("author"));
                    }
                    worksAdapter.notifyDataSetChanged();
                } else {
                    if(pageIndex == 1) {
                        swipeRefreshLayout.finishRefresh();
                        empty.setVisibility(View.VISIBLE);
                        swipeRefreshLayout.setVisibility(View.GONE);
                    } else if (avException != null) {
                        pageIndex--;
                        swipeRefreshLayout.finishLoadMore(false);
                    } else {
                        swipeRefreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            }
        });
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Incremented before the request; a failed later page steps it back, so the next pull
        // asks for that page again.
        pageIndex++;
        if (type == 0)
            loadWorks(pageIndex, pageSize);
        else {
            loadAuthors(pageIndex, pageSize);
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Resetting before the load makes the reply handlers treat the result as page 1 and
        // replace the list.
        pageIndex = 1;
        if (type == 0)
            loadWorks(pageIndex, pageSize);
        else {
            loadAuthors(pageIndex, pageSize);
        }
    }

    /**
     * Redraws the rows from listDatas without reloading. Call it only after onCreateView, because
     * worksAdapter is set in initViews.
     */
    public void updata(){
        worksAdapter.notifyDataSetChanged();
    }

    /**
     * Stores the author filter and starts a refresh, so the layout must already exist. The filter
     * only takes effect when type is not 0, since loadWorks never reads it.
     */
    public void setDynasty(String dynasty) {
        this.dynasty = dynasty;
        this.swipeRefreshLayout.autoRefresh();
    }
}
