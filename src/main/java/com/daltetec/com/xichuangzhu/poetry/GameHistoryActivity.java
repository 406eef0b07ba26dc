/*
 * Shows one player's reply history for a single topic game: a header row built from the ranking
 * entry passed in, followed by paged replies loaded from a cloud function. The topic and the
 * ranking entry arrive as string extras and are converted back into objects. The datas list is
 * shared by the adapter and the loader: index 0 holds the ranking entry and later indexes hold
 * fetched replies. Pull-to-refresh resets pageIndex to 1 and rebuilds the list, while load-more
 * advances pageIndex and appends. Each reply row links to its work, its comments, a like toggle
 * and a report menu, with the last three behind a login check.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.AVException;
import cn.leancloud.AVObject;
import cn.leancloud.AVUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.model.TopicModel;
import com.daltetec.com.xichuangzhu.model.TopicReply;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.CloudUtils;
import com.daltetec.com.xichuangzhu.utils.DateTimeFormat;
import com.daltetec.com.xichuangzhu.utils.DividerDecoration;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.MenuDialog;
import com.daltetec.com.xichuangzhu.widget.XCRoundRectImageView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameHistoryActivity extends XCZBaseFragmentActivity implements OnLoadMoreListener, OnRefreshListener {
    private RecyclerView recycleView;
    private SmartRefreshLayout smartRefreshLayout;
    private HistoryAdapter adapter;
    /**
     * pageIndex is the 1-based page last requested; onRefresh sets it to 1 and onLoadMore advances
     * it before each fetch.
     */
    private int pageIndex=1,pageCount=20;
    /**
     * Ranking entry shown as the header; its "user" object supplies the name, the avatar and the
     * userId sent with every history request, and its repliesCount fills the count label.
     */
    private AVObject rankObject;
    /**
     * Backing list for the adapter; index 0 is the ranking entry and every later element comes
     * from a fetched page, so its size is one more than the number of replies loaded.
     */
    private List<AVObject> datas = new ArrayList<>();
    private TopicModel topicModel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_history);
        // The topic decides which labels and which cloud function are used, and it supplies the
        // topicId for each request.
        topicModel = (TopicModel)AVCloudApiUtils.convertAVObject(getIntent().getStringExtra("topicModel"));
        rankObject = AVCloudApiUtils.convertAVObject( getIntent().getStringExtra("rankObject"));
        // If either object comes back null, the views, adapter and listeners are never set up and
        // no history is requested.
        if(topicModel!=null&&rankObject!=null)
            initView();
    }
    public void onComeBackForFinish(View view){
        finish();
    }
    private void initView(){
        smartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.swipe);
        smartRefreshLayout.setOnLoadMoreListener(this);
        smartRefreshLayout.setOnRefreshListener(this);

        recycleView =  findViewById(R.id.rec_view);
        recycleView.setLayoutManager(new LinearLayoutManager(this));
        recycleView.addItemDecoration(new DividerDecoration(this, 0, 1).setFirstNoDIV(true));
        adapter = new HistoryAdapter();
        recycleView.setAdapter(adapter);

        // The header entry is added before the first fetch so it sits at position 0 while loading;
        // autoRefresh then fires onRefresh, which loads page 1.
        datas.add(rankObject);
        smartRefreshLayout.autoRefresh();

    }

    /**
     * Adapter reading straight from datas, binding position 0 as the header and every other
     * position as a reply row.
     */
    class HistoryAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Layouts are chosen by view type; since getItemViewType returns the position itself,
            // each row after the header has its own type and holder.
            if(viewType==0){
                View view = LayoutInflater.from(GameHistoryActivity.this).inflate(R.layout.history_head, parent, false);
                return new HistoryHeadwHolder(view);
            }else{
                View view = LayoutInflater.from(GameHistoryActivity.this).inflate(R.layout.topic_game_item, parent, false);
                return new HistoryITEMwHolder(view);
            }

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The casts hold because position 0 is the only position that yields view type 0, and
            // so the only one given a header holder.
            if(position==0)
                ((HistoryHeadwHolder)holder).initData(position);
            else
                ((HistoryITEMwHolder)holder).bindData(position);
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }

        // The header is the only item with view type 0
        @Override
        public int getItemViewType(int position) {
            // Returning the position gives every row a distinct view type, so a holder created for
            // one position is only reused for that same position.
            return position;
        }


        class HistoryHeadwHolder extends RecyclerView.ViewHolder {
            private View convertView;
            XCRoundRectImageView avatar;
            TextView name, num;
            ImageView vip;

            public HistoryHeadwHolder(View itemView) {
                super(itemView);
                avatar = (XCRoundRectImageView) itemView.findViewById(R.id.rank_avatar);
                name = (TextView) itemView.findViewById(R.id.rank_name);
                num = (TextView) itemView.findViewById(R.id.rank_num);
                vip = (ImageView) itemView.findViewById(R.id.rank_vip);
                convertView = itemView;
            }

            public void initData(int position) {
                // Reads the ranking entry at position 0 and expects its "user" field to be an
                // AVUser.
                AVObject object = datas.get(position);
                AVUser user = (AVUser) object.getAVObject("user");
                // Any exception while building the avatar URL at size 200 or loading it is
                // swallowed, leaving the avatar view as inflated.
                try {
                    ImageUtils.loadImage(Utils.getImgUrl(
                            user.getAVFile("avatar").getUrl(), 200),
                            avatar);
                } catch (Exception e) {

                }
                name.setText(user.getUsername());
                // Kind 2 labels the count with 接龙 and any other kind with 飞花; a repliesCount of 12
                // with kind 2 shows "12 接龙".
                if (topicModel.getKind() == 2)
                    num.setText(object.getInt("repliesCount") + " 接龙");
                else
                    num.setText(object.getInt("repliesCount") + " 飞花");

                if(Utils.isVip(user))
                    vip.setVisibility(View.VISIBLE);
                else
                    vip.setVisibility(View.GONE);
                convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                }
                });

            }
        }




        private class HistoryITEMwHolder extends RecyclerView.ViewHolder {
            private XCRoundRectImageView head;
            private TextView title,content, time, name;
            private LinearLayout root,likeLine,commLine;
            private TextView work;
            private TextView likeCounts, commCounts;
            private ImageView menu,likeView;

            public HistoryITEMwHolder(View itemView) {
                super(itemView);
                root = (LinearLayout) itemView.findViewById(R.id.game_root);
                head = (XCRoundRectImageView)itemView.findViewById(R.id.img_avatar);
                menu = (ImageView)itemView.findViewById(R.id.img_menu);
                name = (TextView) itemView.findViewById(R.id.author_name);
                title = (TextView) itemView.findViewById(R.id.title);
                content = (TextView) itemView.findViewById(R.id.content);
                time = (TextView) itemView.findViewById(R.id.date_time);
                commCounts = (TextView) itemView.findViewById(R.id.comments_count);
                likeCounts = (TextView) itemView.findViewById(R.id.likes_count);
                likeView = (ImageView)itemView.findViewById(R.id.like_view);
                commLine = (LinearLayout)itemView.findViewById(R.id.comm_line);
                likeLine = (LinearLayout)itemView.findViewById(R.id.like_line);
                work = (TextView)itemView.findViewById(R.id.work);
            }

            public void bindData(int position) {
                // Rows that are not TopicReply objects are left unbound; the rows added by
                // getHistory come from a list typed TopicReply.
                if(!(datas.get(position) instanceof TopicReply))
                    return;
                final TopicReply topicReply = (TopicReply)datas.get(position);
                ImageUtils.loadImage(topicReply.getAvatarUrl(150), head);
                name.setText(topicReply.getUser().getUsername());
                content.setText(topicReply.getContent());
                time.setText(DateTimeFormat.convertDataTime(topicReply.getCreatedAt()));
                commCounts.setText(topicReply.getCommCount() + "");
                likeCounts.setText(topicReply.getLikeCount() +"");
                // The heart icon mirrors the reply's liked flag, and the like handler below
                // updates both together.
                likeView.setImageResource(topicReply.isLiked()?R.drawable.heart_on:R.drawable.heart_off);

                final Works works = topicReply.getWors();
                // The work line is hidden when the reply cites no work, so its click handler can
                // only be reached when works is non-null.
                if(works!=null){
                    work.setVisibility(View.VISIBLE);
                    work.setText(works.getAuthor()+" 《"+works.getTitle()+"》");
                }else{
                    work.setVisibility(View.GONE);
                }

                work.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent;
                        // A stored TRANS_LAYOUT value of 2 opens PoetryDetSecActivity; any other
                        // value opens PoetryDetailAct.
                        if (SharedParametersService.getIntValue(GameHistoryActivity.this, "TRANS_LAYOUT") == 2) {
                            intent = new Intent(GameHistoryActivity.this, PoetryDetSecActivity.class);
                        } else {
                            intent = new Intent(GameHistoryActivity.this, PoetryDetailAct.class);
                        }
                        // The work is passed in its string form under the key
                        // Works.class.getSimpleName(), the same way the reply is passed below
                        // under "topicReply".
                        intent.putExtra(Works.class.getSimpleName(), works.toString());
                        startActivity(intent);
                    }
                });

                // Tapping elsewhere on the row opens the reply's comment list, with no login
                // check.
                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(GameHistoryActivity.this,TopicCommListActivity.class)
                        .putExtra("topicReply", topicReply.toString()));
                    }
                });

                head.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(topicReply.getUser()==null){
                        }
                    }
                });

                menu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The menu has a single entry, so index 0 is the report action.
                        final List<String> menuList = new ArrayList<>();
                        menuList.add("举报");
                        final MenuDialog.Builder builder = new MenuDialog.Builder(GameHistoryActivity.this);
                        builder.showItem(menuList, new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                // Without a signed-in user the login screen opens and the dialog
                                // stays open, because the return skips dismiss.
                                if (AVUser.getCurrentUser()==null){
                                    startActivity(new Intent(GameHistoryActivity.this,LoginActivity.class));
                                    return;
                                }
                                switch (i){
                                    case 0:report(topicReply.getObjectId());
                                        break;
                                }
                                builder.dismiss();
                            }
                        });
                    }


                });

                commLine.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Writing a comment needs a signed-in user; the comment screen receives
                        // the reply in string form.
                        if(AVUser.getCurrentUser()==null){
                            startActivity(new Intent(GameHistoryActivity.this,LoginActivity.class));
                            return;
                        }
                        Intent intent = new Intent(GameHistoryActivity.this, TopicCommentActivity.class);
                        intent.putExtra("topicReply",topicReply.toString());
                        startActivity(intent);

                    }
                });

                likeLine.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(AVUser.getCurrentUser()==null){
                            startActivity(new Intent(GameHistoryActivity.this,LoginActivity.class));
                            return;
                        }
                        // Both cloud functions take only the reply id; whether to like or unlike
                        // is chosen from the local liked flag.
                        Map<String, Object> map = new HashMap<>();
                        map.put("topicReplyId", topicReply.getObjectId());
                        if(!topicReply.isLiked())
                            AVCloudApiUtils.callFunctionInBackground("likeTopicReply", map, new FunctionCallback<HashMap<String, Boolean>>() {
                                @Override
                                public void done(HashMap<String, Boolean> object, AVException e) {

                                    // Local state changes only after the server reports success,
                                    // so a failed call leaves the count and icon as they were; for
                                    // example, a count of 5 with liked false becomes 6 with
                                    // heart_on.
                                    if(e==null&&object!=null&&object.get("succeeded")){
                                        topicReply.setlikeCount(topicReply.getLikeCount()+1);
                                        topicReply.setLiked(true);
                                        likeView.setImageResource(R.drawable.heart_on);
                                        likeCounts.setText(topicReply.getLikeCount() +"");
                                    }
                                }
                            });
                        else
                            AVCloudApiUtils.callFunctionInBackground("unlikeTopicReply", map, new FunctionCallback<HashMap<String, Boolean>>() {
                                @Override
                                public void done(HashMap<String, Boolean> object, AVException e) {

                                    // Unliking mirrors the like path: after a successful call, a
                                    // count of 6 with liked true becomes 5 with heart_off.
                                    if(e==null&&object!=null&&object.get("succeeded")){
                                        topicReply.setlikeCount(topicReply.getLikeCount()-1);
                                        topicReply.setLiked(false);
                                        likeView.setImageResource(R.drawable.heart_off);
                                        likeCounts.setText(topicReply.getLikeCount() +"");
                                    }
                                }
                            });


                    }
                });

            }

        }


    }


    /**
     * Fetches one page of this player's replies for the topic, merges it into datas, and finishes
     * the refresh or load-more state so the layout stops its spinner.
     */
    private void getHistory(){
        Map <String, Object> params = new HashMap<>();
        params.put("page", pageIndex);
        params.put("topicId", topicModel.getObjectId());
        // The user id comes from the header entry, so the history belongs to the ranked player
        // rather than the signed-in user.
        params.put("userId", rankObject.getAVObject("user").getObjectId());
        params.put("perPage", "20");
        // Kind 2 queries getUserJielongs and any other kind queries getUserFeihuas, matching the
        // header's label choice.
        AVCloudApiUtils.rpcFunctionInBackground(topicModel.getKind()==2?"getUserJielongs":"getUserFeihuas", params, new FunctionCallback<List<TopicReply>>() {
            @Override
            public void done(List<TopicReply> resultList, AVException e) {

                // An error, a null list and an empty list are all treated as "no data" on page 1,
                // where the current list is left as is. On later pages an error fails the load
                // so it can be retried, and a null or empty list sets the footer to no more data.
                if (e == null  && resultList!=null && resultList.size() > 0) {
                    if(pageIndex == 1){
                        smartRefreshLayout.finishRefresh();
                        // A successful first page replaces the list but re-adds the ranking entry
                        // first, keeping the header at position 0.
                        datas.clear();
                        datas.add(rankObject);
                    }else{
                        smartRefreshLayout.finishLoadMore();
                    }
                    // Later pages append after the existing rows; for example, page 2 with 20
                    // replies after a full page 1 brings datas to 41 items.
                    datas.addAll(resultList);
                } else {
                    // pageIndex is rolled back after a failed later page so the next load-more
                    // asks for it again; it is not rolled back after an empty later page.
                    if(pageIndex == 1){
                        smartRefreshLayout.finishRefresh();
                    }else if(e != null){
                        pageIndex--;
                        smartRefreshLayout.finishLoadMore(false);
                    }else{
                        smartRefreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
                // The adapter is refreshed on every outcome, including failures where datas is
                // unchanged.
                adapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    public void onLoadMore(RefreshLayout refreshlayout) {
        // The page index is advanced before the request, and getHistory steps it back if that page
        // fails.
        pageIndex++;
        getHistory();
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // A refresh always restarts at page 1, and a successful result replaces everything after
        // the header.
        pageIndex = 1;
        getHistory();
    }

    private void report(String topicReplyID) {
        // Reporting is handed to CloudUtils with this activity as the context.
        CloudUtils.reportTopicReply(this, topicReplyID);
    }
}
