/*
 * Binds one post's data into an already inflated item layout and wires its buttons to backend
 * calls through the AVOSCloud SDK. A caller first runs initView once with the root view to look up
 * the child views and set up the image grid. It then runs fillListViewItem to show a post, and
 * setLikeCountOnClickListener and setAudioPlarImageOnClickListener to attach that post's actions.
 * State passes between these steps through the views themselves: the likes TextView holds the
 * count as text and the like record's id as its tag, and poetryLayout's tag carries the Works
 * given to OnPostClickListener. The post's collected flag, filled by a background count, decides
 * which collect entry the menu offers.
 */
package com.daltetec.xichuangzhu.lean.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.CountCallback;
import com.avos.avoscloud.DeleteCallback;
import com.avos.avoscloud.SaveCallback;
import com.daltetec.xichuangzhu.lean.MainActivity;
import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.lean.login.LoginActivity;
import com.daltetec.xichuangzhu.lean.me.MyHomePageActivity;
import com.daltetec.xichuangzhu.lean.me.OriginalActivity;
import com.daltetec.xichuangzhu.lean.poetry.AddCommentActivity;
import com.daltetec.xichuangzhu.lean.poetry.CommentListAct;
import com.daltetec.xichuangzhu.lean.poetry.WriteNoteActivity;
import com.daltetec.xichuangzhu.lean.poetry.model.LikePost;
import com.daltetec.xichuangzhu.lean.poetry.model.Works;
import com.daltetec.xichuangzhu.lean.utils.DateTimeFormat;
import com.daltetec.xichuangzhu.lean.utils.ImageUtils;
import com.daltetec.xichuangzhu.lean.utils.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * condition：展示Post
 */

public class PostItemView {
    private Context context;
    /**
     * May be null: the poetry click handler checks before calling it.
     */
    private OnPostClickListener listener;
    /**
     * Told cancle after a successful uncollect and delete after a successful post delete. It is
     * checked for null before each call.
     */
    CollectListener collectListener;
    /**
     * Set in initView to the screen width minus 30, so a 1080-pixel-wide display gives 1050.
     */
    private int writingImageWidth = 0;//图片布局的宽度
    /**
     * The selected label is shown only when this is true and the post is marked selected.
     */
    private boolean showJing;
    /**
     * When this equals "comment", the quote's line limit is lifted in fillListViewItem. The
     * two-argument constructor leaves it null.
     */
    private String from;
    private RecyleGridImgAdapter adapter;

    private View rootView;
    private ImageButton imgMenu;
    private ImageView imgAvator;
    private TextView authorName;
    private RelativeLayout postItemLayout;
    private TextView quote;
    private TextView title;
    private LinearLayout poetryLayout;
    private TextView poetryTitle;
    private TextView poetryContent;
    private TextView dateTime;
    private LinearLayout myChatLayout;
    private TextView chatsCount;
    private LinearLayout myLikeLayout;
    private ImageView myLikeButton;
    private TextView likesCount;
    private ImageView imgShare;
    private TextView jing;
    private RelativeLayout audioCtrlLayout;
    private ProgressBar audioPlayProgress;
    private ImageView audioPlayImage;
    private TextView audioTimeText;
    private TextView channelName;
    private LinearLayout commentLayout;
    private RecyclerView recyImgs;
    /**
     * Captured from the layout before any setPadding call, so a plain post can get back the
     * original bottom padding after the same view has shown an audio or writing post.
     */
    private int quotePaddingBottom;



    public PostItemView(Context context, OnPostClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public PostItemView(Context context, OnPostClickListener listener,String from) {
        this.context = context;
        this.listener = listener;
        this.from=from;
    }

    public void setJing(boolean showJing){
        this.showJing=showJing;
    }

    /**
     * Must run before fillListViewItem and the listener setters, because they use the view fields
     * that initPostItemView assigns here.
     */
    public void initView(View rootView) {

        this.rootView = rootView;

        initPostItemView(rootView);

        Point point = new Point();
        WindowManager winManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        winManager.getDefaultDisplay().getSize(point);
        writingImageWidth = point.x - 30;

        poetryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnPostClickListener(v);
            }
        });
    }

    /**
     * The tag is the Works that fillListViewItem stored on poetryLayout. A layout whose tag was
     * never set hands the listener null.
     */
    private void OnPostClickListener(View view){
        if (listener != null) {
            Works works = (Works) view.getTag();
            listener.onClick(works);
        }
    }


    private void initPostItemView(View view) {
        imgMenu = (ImageButton) view.findViewById(R.id.img_menu);
        imgAvator = (ImageView) view.findViewById(R.id.img_avatar);
        authorName = (TextView) view.findViewById(R.id.author_name);
        postItemLayout = (RelativeLayout) view.findViewById(R.id.post_item_layout);
        quote = (TextView) view.findViewById(R.id.quote);
        quotePaddingBottom = quote.getPaddingBottom();
        title= (TextView) view.findViewById(R.id.title);
        poetryLayout = (LinearLayout) view.findViewById(R.id.layout_poetry);
        poetryTitle = (TextView) view.findViewById(R.id.poetry_title);
        poetryContent = (TextView) view.findViewById(R.id.poetry_content);
        dateTime = (TextView) view.findViewById(R.id.date_time);
        myChatLayout = (LinearLayout) view.findViewById(R.id.my_chat);
        chatsCount = (TextView) view.findViewById(R.id.comments_count);
        myLikeLayout = (LinearLayout) view.findViewById(R.id.my_like);
        myLikeButton = (ImageView) view.findViewById(R.id.heart_outline);
        likesCount = (TextView) view.findViewById(R.id.likes_count);
        imgShare= (ImageView) view.findViewById(R.id.pt_share);
        jing= (TextView) view.findViewById(R.id.post_jing);
        audioCtrlLayout= (RelativeLayout) view.findViewById(R.id.audio_ctrl_layout);
        audioPlayProgress= (ProgressBar) view.findViewById(R.id.play_progress);
        audioPlayImage= (ImageView) view.findViewById(R.id.sound_image);
        audioTimeText= (TextView) view.findViewById(R.id.time_text);
        channelName= (TextView) view.findViewById(R.id.channel_name);
        commentLayout= (LinearLayout) view.findViewById(R.id.layout_quote);
        recyImgs= (RecyclerView) view.findViewById(R.id.post_imgs);
        // Three columns with 20-pixel spacing. Nested scrolling is turned off so the outer list,
        // not this grid, handles scroll gestures.
        GridLayoutManager lm =new GridLayoutManager(context,3);
        lm.setSmoothScrollbarEnabled(true);
        lm.setAutoMeasureEnabled(true);
        recyImgs.setLayoutManager(lm);
        recyImgs.setHasFixedSize(true);
        recyImgs.setNestedScrollingEnabled(false);
        recyImgs.addItemDecoration(new SpaceItemDecoration(20,20));
    }

    /**
     * Every visibility is set both ways because the same views are reused for different posts.
     * isAllArticle controls the poetry block and showChannelName controls the channel label.
     */
    public void fillListViewItem(final LikePost post, boolean isAllArticle,boolean showChannelName) {
        initImgs(post);
        dateTime.setText(DateTimeFormat.convertDataTime(post.getCreatedAt()));
        // The width is whatever the avatar view has at bind time, which is 0 if it has not been
        // laid out yet.
        ImageUtils.loadImage(post.getAvatarUrl(imgAvator.getWidth()), imgAvator);
        authorName.setText(post.getAuthorName());

        imgAvator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                openUserHomePage(post);
            }
        });

        authorName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                openUserHomePage(post);
            }
        });

        if (TextUtils.isEmpty(post.getTitle())){
            this.title.setVisibility(View.GONE);
        }else {
            this.title.setVisibility(View.VISIBLE);
            this.title.setText(post.getTitle());
        }

        if (from!=null&&from.equals("comment")){
            quote.setMaxLines(Integer.MAX_VALUE);
        }

        quote.setText(post.getQuote());
        if (TextUtils.isEmpty(post.getQuote())){
            quote.setVisibility(View.GONE);
        }else {
            quote.setVisibility(View.VISIBLE);
            // The bottom padding goes back to the layout's value for plain posts; commentLayout
            // below and the unlimited line count set for comments are only ever set, never reset.
            if (post.isAudioPost()||post.isWritingPost()){
                // This also sets left and top padding to 0, while the else branch keeps whatever
                // left and top the view currently has.
                quote.setPadding(0,0,0,20);	// 若是录音或摘抄，把下方padding加大
            }else {
                quote.setPadding(quote.getPaddingLeft(),quote.getPaddingTop(),quote.getPaddingRight(),quotePaddingBottom);
            }
        }

        // A post with no selected field counts as not selected.
        if (post.getBoolean("selected")&&showJing) {
            jing.setVisibility(View.VISIBLE);
        } else {
            jing.setVisibility(View.GONE);
        }

        // Day-reward posts hide both the overflow menu and share, so their listeners set later
        // can't be reached.
        imgMenu.setVisibility(post.isDayRewarPost()?View.GONE:View.VISIBLE);
        imgShare.setVisibility(post.isDayRewarPost()?View.GONE:View.VISIBLE);

        Works works = post.getWorks();
        // The poetry block shows only when isAllArticle is true and the post has a Works. The tag
        // is set only in that case.
        if (!isAllArticle) {
            poetryLayout.setVisibility(View.GONE);
        } else {
            if (works != null) {
                poetryLayout.setVisibility(View.VISIBLE);
                poetryTitle.setText(works.getTitle());
                poetryContent.setText(works.getContent());
                poetryLayout.setTag(works);
            } else {
                poetryLayout.setVisibility(View.GONE);
            }
        }

        chatsCount.setText(String.valueOf(post.getCommentsCount()));
        likesCount.setText(String.valueOf(post.getLikesCount()));

        // The likes TextView's tag doubles as the liked state that the like click reads: a
        // non-null tag holds the like record's id and means liked.
        if (post.isLiked()) {
            myLikeButton.setImageResource(R.drawable.heart_on);
            likesCount.setTag(post.getLikeRecord().getObjectId());
        } else {
            myLikeButton.setImageResource(R.drawable.heart_off);
            likesCount.setTag(null);
        }

        if (!post.isAudioPost()) {
            audioCtrlLayout.setVisibility(View.GONE);
        }else {
            commentLayout.setPadding(0,0,0,10);	// 若是录音，把下方padding加大
            audioCtrlLayout.setVisibility(View.VISIBLE);
            // The cast truncates the duration before dividing, so 125 seconds gives 2'5" and 45
            // seconds gives 45" with no minutes part.
            int minute = (int) post.getDuration() / 60;
            int second = (int) post.getDuration() % 60;
            String str = String.valueOf(second) + "\"";
            if (minute != 0) {
                str = String.valueOf(minute) + "'" + str;
            }
            audioTimeText.setText(str);
        }
        if (!showChannelName){
            channelName.setVisibility(View.GONE);
        }else {
            channelName.setVisibility(View.VISIBLE);
            channelName.setText("- "+post.getChannelName()+" -");
        }
        // 查询是否收藏
        AVQuery<AVObject> avQuery=AVQuery.getQuery("CollectPost");
        avQuery.whereEqualTo("user", AVUser.getCurrentUser());
        avQuery.whereEqualTo("post",post);
        // The collected flag is filled asynchronously, so a menu opened before this count returns
        // sees whatever getCollected held before. On error the flag is left as it was.
        avQuery.countInBackground(new CountCallback() {
            @Override
            public void done(int i, AVException e) {
                if (e != null) {
                    return;
                }
                // Any count above zero, duplicates included, marks the post collected.
                if (i>0){
                    post.setCollected(true);
                }else {
                    post.setCollected(false);
                }
            }
        });
    }

    /**
     * Attaches menu, share, like, comment and, optionally, whole-item actions for this post. When
     * isLoadComment is false the method returns before touching postItemLayout, so whole-item taps
     * keep any listener set earlier on this view.
     */
    public void setLikeCountOnClickListener(final LikePost post,boolean isLoadComment) {
        imgMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow(post);
            }
        });

        imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The context must be an XCZBaseFragmentActivity, or the cast throws
                // ClassCastException.
                XCZBaseFragmentActivity baseActivity= (XCZBaseFragmentActivity) context;
                // Audio posts share a link built from the post's object id, with title and content
                // taken from its Works when there is one. Other posts share a screenshot of
                // rootView instead.
                if (post.isAudioPost()) {
                    baseActivity.targetUrl="http://www.share.example/h5/work_audio/"+post.getObjectId();
                    if (post.getWorks()!=null){
                        baseActivity.title=post.getAuthorName()+"刚给《"+post.getWorks().getTitle()+"》录了音，快来听啊";
                        baseActivity.content=post.getWorks().getContent();
                    }
                }else {
                    baseActivity.screenShotView=rootView;
                    baseActivity.isAdd=2;
                }
                baseActivity.initSharePopupWindow();
                baseActivity.showSharePopWindow();
            }
        });


        myLikeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count is parsed from the text fillListViewItem wrote and captured at tap
                // time, so a label of 7 becomes 8 after a like or 6 after an unlike.
                final int count = Integer.valueOf(likesCount.getText().toString());
                if (AVUser.getCurrentUser() == null) {
                    context.startActivity(new Intent(context,LoginActivity.class));
                }else {
                    // A null tag means not yet liked, so a new LikePost record is created.
                    // Otherwise every LikePost row for this user and post is deleted.
                    if (likesCount.getTag() == null) {
                        final AVObject avObj = new AVObject("LikePost");
                        avObj.put("user", AVUser.getCurrentUser());
                        avObj.put("post", post);
                        avObj.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(AVException e) {
                                if (e == null) {
                                    likesCount.setText(String.valueOf(count + 1));
                                    // Keeps the in-memory post's likesCount and liked flag
                                    // matching the label, so a rebind of the same post shows the
                                    // new state.
                                    post.increment("likesCount");
                                    post.setLiked(true);
                                    myLikeButton.setImageResource(R.drawable.heart_on);
                                    // Storing the new record's id makes the next tap take the
                                    // unlike branch.
                                    likesCount.setTag(avObj.getObjectId());
                                }
                            }
                        });

                    } else {
                        AVQuery<LikePost> query = AVQuery.getQuery("LikePost");
                        query.whereEqualTo("post", post);
                        query.whereEqualTo("user", AVUser.getCurrentUser());
                        query.deleteAllInBackground(new DeleteCallback() {
                            @Override
                            public void done(AVException e) {
                                if (e == null) {
                                    likesCount.setText(String.valueOf(count - 1));
                                    myLikeButton.setImageResource(R.drawable.heart_off);
                                    post.setLiked(false);
                                    post.increment("likesCount", -1);
                                    likesCount.setTag(null);
                                }
                            }
                        });
                    }
                }
            }
        });


        myChatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Commenting requires a logged-in user. The post is passed under its class's
                // simple name as the extra key.
                if (AVUser.getCurrentUser() == null) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                } else {
                    Intent intent = new Intent(context, AddCommentActivity.class);
                    intent.putExtra(LikePost.class.getSimpleName(), post);
                    context.startActivity(intent);
                }
            }
        });
        if (!isLoadComment){
            return;
        }
        // Opens the comment list for this post.
        postItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CommentListAct.class);
                intent.putExtra(LikePost.class.getSimpleName(), post);
                intent.putExtra("title", "返回");
                context.startActivity(intent);
            }
        });


    }

    /**
     * condition：打开个人主页
     */
    private void openUserHomePage(LikePost post){
        AVUser user=AVUser.getCurrentUser();
        String currentUserId="";
        if (user!=null){
            currentUserId = user.getObjectId();
        }
        String userId=post.getAVUser("user").getObjectId();
        Intent intent = new Intent(context, MyHomePageActivity.class);
        intent.putExtra("back", "返回");
        intent.putExtra("user", post.getAVUser("user"));
        intent.putExtra("flag",currentUserId.equals(userId));
        context.startActivity(intent);
    }


    /**
     * The listener goes on the progress bar. MainActivity is tested first, so it gets showAudio
     * even if it is also an XCZBaseFragmentActivity. Any other context does nothing.
     */
    public void setAudioPlarImageOnClickListener(final LikePost likePost){
        audioPlayProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (likePost==null){
                    return;
                }
                if (context instanceof MainActivity){
                    ((MainActivity)context).showAudio(likePost);
                }else if (context instanceof XCZBaseFragmentActivity){
                    ((XCZBaseFragmentActivity)context).showFloatAudio(likePost);
                }
            }
        });
    }

    /**
     * condition：文章弹出
     */

    private void popupWindow(final LikePost post){
        final XCZBaseFragmentActivity mainAct= (XCZBaseFragmentActivity) context;

        List<String> arrList=new ArrayList<>();
        // getCollected may still hold its earlier value if the background count from
        // fillListViewItem has not returned yet.
        if (post.getCollected()&&AVUser.getCurrentUser()!=null){
            arrList.add("取消收藏");
        }else {
            arrList.add("收藏");
        }
        String currentUserId="";
        AVUser user=AVUser.getCurrentUser();
        if (user!=null){
            currentUserId = user.getObjectId();
        }
        String userId=post.getAVUser("user").getObjectId();
        final boolean isme=currentUserId.equals(userId);
        if(isme){
            arrList.add("删除");
            if(post.isNotePost()||post.isOriginalPost()){
                arrList.add("编辑");
            }
        }else {
            arrList.add("举报");
        }
        mainAct.initSharePopupWindow();
        mainAct.showSharePopupWindow(arrList, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        if (AVUser.getCurrentUser()==null){
                            context.startActivity(new Intent(context,LoginActivity.class));
                        }else {
                            // The branch is chosen from getCollected at tap time, not from the
                            // label shown when the menu opened.
                            if (post.getCollected()){
                                AVQuery<AVObject> avQuery=AVQuery.getQuery("CollectPost");
                                avQuery.whereEqualTo("user", AVUser.getCurrentUser());
                                avQuery.whereEqualTo("post",post);
                                avQuery.deleteAllInBackground(new DeleteCallback() {
                                    @Override
                                    public void done(AVException e) {

                                        if (e != null) {
                                            mainAct.showToastInfo("取消收藏失败，请重试！");
                                        }else {
                                            post.setCollected(false);
                                            mainAct.showToastInfo("取消收藏成功！");
                                            if (collectListener!=null)
                                                collectListener.cancle();

                                        }
                                    }
                                });

                            }else {
                                AVObject collectPost=new AVObject("CollectPost");
                                collectPost.put("user",AVUser.getCurrentUser());
                                collectPost.put("post",post);
                                // The record also stores the post's kind flags alongside the user
                                // and the post.
                                collectPost.put("isWorkNote",post.isNotePost());
                                collectPost.put("isWorkAudio",post.isAudioPost());
                                collectPost.put("isWorkWriting",post.isWritingPost());
                                collectPost.saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(AVException e) {
                                        // 收藏
                                        if (e != null) {
                                            mainAct.showToastInfo("收藏失败，请重试！");
                                        }else {
                                            post.setCollected(true);
                                            mainAct.showToastInfo("收藏成功！");
                                        }
                                    }
                                });
                            }

                            // The menu closes as soon as the request starts, and the toast reports
                            // the outcome later. When a login is needed instead, the menu stays
                            // open.
                            mainAct.hideAlert();
                        }

                        break;
                    case 1:
                        if (isme) {
                            // Deletes the post object itself. collectListener.delete lets the
                            // owner react to the removal.
                            post.deleteInBackground(new DeleteCallback() {
                                @Override
                                public void done(AVException e) {
                                    if (e == null) {
                                        mainAct.showToastInfo("删除成功！");
                                        if (collectListener!=null)
                                            collectListener.delete();
                                    }else
                                        mainAct.showToastInfo("删除失败！");
                                }
                            });
                        }else {
                            // A report is saved even with no logged-in user, just without the user
                            // field.
                            AVObject reportPost=new AVObject("ReportPost");
                            if (AVUser.getCurrentUser()!=null){
                                reportPost.put("user",AVUser.getCurrentUser());
                            }
                            reportPost.put("post",post);
                            reportPost.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(AVException e) {
                                    if (e == null) {
                                        mainAct.showToastInfo("举报成功！");
                                    }else {
                                        mainAct.showToastInfo("举报失败，请重试！");
                                    }
                                }
                            });
                        }
                        mainAct.hideAlert();
                        break;
                    case 2:
                        // Both editors are started with request code 27, so the activity's result
                        // handling receives that code from either one.
                        if(post.isNotePost()){
                            Intent intent0=new Intent(context,WriteNoteActivity.class);
                            intent0.putExtra("Works",post.getWorks());
                            intent0.putExtra("post",post);
                            ((XCZBaseFragmentActivity)context).startActivityForResult(intent0,27);
                        }
                        if(post.isOriginalPost()){
                            Intent intent0=new Intent(context,OriginalActivity.class);
                            intent0.putExtra("post",post);
                            ((XCZBaseFragmentActivity)context).startActivityForResult(intent0,27);
                        }
                        mainAct.hideAlert();
                        break;
                }
            }
        });

    }

    /**
     * Set this before the menu is used, because popupWindow reads the field inside its callbacks.
     */
    public void setCollectListener(CollectListener collectListener){
        this.collectListener=collectListener;
    }


    /**
     * Receives the Works stored on poetryLayout's tag, or null when none was stored.
     */
    public interface OnPostClickListener {
        void onClick(Works works);
    }

    /**
     * cancle follows a successful uncollect and delete follows a successful post delete.
     */
    public interface CollectListener{
        void cancle();
        void delete();
        void update();
    }

    /**
     * condition：判断图片数据源并加载
     */
    private void initImgs(LikePost post) {
        List<String> list=new ArrayList<>();
        List<Object> source= (List<Object>) post.get("images");
        if (source==null||source.size()==0){
            String url=post.getImageUrl();
            if (!TextUtils.isEmpty(url)){
                list.add(url);
            }
        }else {
            for (Object object:source){
                if (object instanceof AVFile){
                    String url=((AVFile) object).getUrl();
                    if (!TextUtils.isEmpty(url)){
                        list.add(url);
                    }
                }
            }
        }

        // With no usable URL the grid is hidden. Otherwise a new adapter is built on every bind so
        // the grid shows only this post's images.
        if (list.size()==0){
            recyImgs.setVisibility(View.GONE);
        }else {
            recyImgs.setVisibility(View.VISIBLE);
            adapter=new RecyleGridImgAdapter(list,context);
            recyImgs.setAdapter(adapter);
        }
    }

}
