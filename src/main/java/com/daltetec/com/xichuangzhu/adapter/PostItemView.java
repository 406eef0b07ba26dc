/*
 * Binds one post (a LikePost) to the views of a list row and wires the row's taps to navigation,
 * sharing, liking, following and a per-post menu. The caller passes the inflated row to initView,
 * which looks up the child views once and keeps them in fields. fillListViewItem then fills text,
 * images, video, tags, the audio bar and the jump button for a post, and
 * setLikeCountOnClickListener and setAudioPlarImageOnClickListener attach the handlers. Settings
 * such as setJing, setPostCollectionId and the listener setters are read later, during binding or
 * when a menu item runs, so they must be set before those paths. Cloud calls answer through
 * callbacks that update the row's views and the post object together.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.JZVideoPlayerStandard;
import cn.leancloud.AVException;
import cn.leancloud.AVFile;
import cn.leancloud.AVUser;
import cn.leancloud.callback.DeleteCallback;
import cn.leancloud.callback.FunctionCallback;

import com.bumptech.glide.Glide;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.audios.AudioPlayer;
import com.daltetec.com.xichuangzhu.channel.ChannelDetailActivity;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.me.MyHomePageActivity;
import com.daltetec.com.xichuangzhu.model.PostCollection;
import com.daltetec.com.xichuangzhu.model.TopicModel;
import com.daltetec.com.xichuangzhu.photoview.BigImageBrowser;
import com.daltetec.com.xichuangzhu.poetry.CommentListAct;
import com.daltetec.com.xichuangzhu.poetry.CommentListVpAct;
import com.daltetec.com.xichuangzhu.poetry.EditPostActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetSecActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;
import com.daltetec.com.xichuangzhu.poetry.PostSubjectActivity;
import com.daltetec.com.xichuangzhu.poetry.TopicDetailActivity;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.topic.PostTag;
import com.daltetec.com.xichuangzhu.topic.TagPostsActivity;
import com.daltetec.com.xichuangzhu.utils.ActivityRouterUtils;
import com.daltetec.com.xichuangzhu.utils.CloudUtils;
import com.daltetec.com.xichuangzhu.utils.DateTimeFormat;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.SharedPreferenceUtils;
import com.daltetec.com.xichuangzhu.utils.SpaceItemDecoration;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.vip.AudioLoadUtil;
import com.daltetec.com.xichuangzhu.vip.AudioModel;
import com.daltetec.com.xichuangzhu.widget.CenterImageSpan;
import com.daltetec.com.xichuangzhu.widget.FlowLayout;
import com.daltetec.com.xichuangzhu.widget.MenuDialog;
import com.daltetec.com.xichuangzhu.widget.PostCollectionDialog;
import com.daltetec.com.xichuangzhu.widget.PostImageView;
import com.daltetec.com.xichuangzhu.widget.ShareContentView;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Not a View itself: it holds references to a row's child views plus the Context that starts
 * activities and that some paths cast to XCZBaseFragmentActivity for sharing and the menu.
 */
public class PostItemView {
    /**
     * These are set by initPostItemView and are null until initView runs, so every fill and
     * listener method depends on that call happening first.
     */
    private TextView myTit, chatsCount, dateTime, title, authorName, jing, rewardCount, likesCount, quote, goBuy, audioTimeText, poetryTitle, poetryContent, channelName, expand, followBtn, review;
    private ImageView imgAvator, imgShare, audioPlayImage, imgMenu, myLikeButton;
    private JZVideoPlayerStandard myVideoView;
    private LinearLayout myChatLayout, myLikeLayout, commentLayout, poetryLayout, channelLine, postItemLayout, rewardlayout;
    private FlowLayout tagFlow;
    private PostImageView oneImg;
    private RecyclerView recyImgs;
    private RecyleGridImgAdapter adapter;
    private ProgressBar audioPlayProgress;
    private ShareContentView shareContent;
    private RelativeLayout audioCtrlLayout, timeLayout;
    private SpaceItemDecoration decoration;
    private Context context;
    private View underLine, rootView;
    /**
     * Set only by the two-argument constructor; the value "comment" lifts the title's line cap in
     * fillListViewItem.
     */
    private String from;
    /**
     * The list the row sits in; when non-null, gotoVp hands its LikePost entries to the paged
     * comment screen, and when null it opens the single-post comment screen.
     */
    private List<Object> likePosts;
    /**
     * showJing is set through setJing and gates the selected label; isFollowed is written by
     * showFollowBtn and read by the follow click to choose between follow and unfollow.
     */
    private boolean showJing, isAttention, isFollowed = false;
    /**
     * Null or empty means the row is not shown inside a post collection, and the menu then offers
     * adding to one instead of removing from it.
     */
    private String postCollectionId;
    /**
     * List constructor: the list feeds gotoVp, and from stays null, so the title's line cap is
     * left as it is.
     */
    public PostItemView(Context context, List<Object> likePosts) {
        this.context = context;
        this.likePosts = likePosts;
    }

    /**
     * Without a list, likePosts stays null and comment taps open the single-post comment screen
     * instead of the pager.
     */
    public PostItemView(Context context, String from) {
        this.context = context;
        this.from = from;
    }

    /**
     * Also takes a follow listener; the follow exit animation, and the listener call at its end,
     * run only when this listener is non-null.
     */
    public PostItemView(Context context, OnFollowListener followListener, List<Object> likePosts) {
        this.context = context;
        this.followListener = followListener;
        this.likePosts = likePosts;
    }

    /**
     * Must be called with the row view before any fill or listener method. The poetry click
     * listener is set once here and reads its data from the view tag, so it serves every post
     * bound later.
     */
    public void initView(View view) {
        rootView = view;
        //自定义postItem部分
        initPostItemView(view);
        //poetry
        poetryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the Works object stored by fillListViewItem; a null tag means no
                // poetry block was bound.
                Works workId = (Works) v.getTag();
                if (workId == null)
                    return;
                Intent intent;
                // A stored layout preference of 2 opens the second poetry detail screen; any other
                // value opens the default one.
                if (SharedParametersService.getIntValue(context, "TRANS_LAYOUT") == 2) {
                    intent = new Intent(context, PoetryDetSecActivity.class);
                } else {
                    intent = new Intent(context, PoetryDetailAct.class);
                }
                intent.putExtra("workId", workId.getLocalWorkId());
                context.startActivity(intent);
            }
        });

    }

    private void initPostItemView(View view) {
        imgMenu = view.findViewById(R.id.img_menu);
        imgAvator = view.findViewById(R.id.img_avatar);
        authorName = view.findViewById(R.id.author_name);
        postItemLayout = view.findViewById(R.id.post_item_layout);
        quote = view.findViewById(R.id.quote);
        title = view.findViewById(R.id.title);
        poetryLayout = view.findViewById(R.id.layout_poetry);
        poetryTitle = view.findViewById(R.id.poetry_title);
        poetryContent = view.findViewById(R.id.poetry_content);
        dateTime = view.findViewById(R.id.date_time);
        myChatLayout = view.findViewById(R.id.my_chat);
        chatsCount = view.findViewById(R.id.comments_count);
        myLikeLayout = view.findViewById(R.id.my_like);
        myLikeButton = view.findViewById(R.id.heart_outline);
        rewardlayout = view.findViewById(R.id.my_reward);
        likesCount = view.findViewById(R.id.likes_count);
        rewardCount = view.findViewById(R.id.reward_count);

        imgShare = view.findViewById(R.id.pt_share);
        jing = view.findViewById(R.id.post_jing);
        followBtn = view.findViewById(R.id.post_follow);
        review = view.findViewById(R.id.post_review);
        goBuy = view.findViewById(R.id.go_buy);
        audioCtrlLayout = view.findViewById(R.id.audio_ctrl_layout);
        audioPlayProgress = view.findViewById(R.id.play_progress);
        audioPlayImage = view.findViewById(R.id.sound_image);
        audioTimeText = view.findViewById(R.id.time_text);
        expand = view.findViewById(R.id.expand);
        channelName = view.findViewById(R.id.channel_name);
        channelLine = view.findViewById(R.id.channel_line);
        commentLayout = view.findViewById(R.id.layout_quote);
        underLine = view.findViewById(R.id.post_item_line);
        myTit = view.findViewById(R.id.my_tit);
        timeLayout = view.findViewById(R.id.time_layout);
        shareContent = view.findViewById(R.id.share_content);
        oneImg = view.findViewById(R.id.one_img);
        recyImgs = view.findViewById(R.id.post_imgs);
        // Three columns; multi-image posts put at most nine cells here, which gives at most three
        // rows.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);
        recyImgs.setLayoutManager(layoutManager);
        recyImgs.setHasFixedSize(true);
        recyImgs.setNestedScrollingEnabled(false);
        // The decoration is created only once per PostItemView, so calling this again does not add
        // a second set of 20-pixel gaps to the same grid.
        if (decoration == null) {
            decoration = new SpaceItemDecoration(20, 20);
            recyImgs.addItemDecoration(decoration);
        }
        myVideoView = view.findViewById(R.id.my_video);
        tagFlow = view.findViewById(R.id.flowTag);
    }

    public void showLine(boolean isShow) {
        int visible = isShow ? View.VISIBLE : View.GONE;
        underLine.setVisibility(visible);
    }

    /**
     * Fills the row from a post. shouldShowPoetry allows the linked Works block and suppresses the
     * "mine" caption; isExplore shows the channel line that opens the channel screen. The market
     * truncation and addLinkSpan post work to the quote's message queue, so the quote text can
     * still change after this method returns.
     */
    public void fillListViewItem(final LikePost post, boolean shouldShowPoetry, boolean isExplore) {
        // The caption naming the channel appears only when the post asks for it and poetry is off;
        // the bottom line is hidden then, and showLine can show it again.
        if (post.getShowMyTit() && !shouldShowPoetry) {
            myTit.setText("以上是我的" + post.getChannelName());
            myTit.setVisibility(View.VISIBLE);
            underLine.setVisibility(View.GONE);
        } else {
            myTit.setVisibility(View.GONE);
        }
        initTags(post);
        initImgs(post);
        initVideo(post);
        dateTime.setText(DateTimeFormat.fromTodayString(post.getCreatedAt()));
        ImageUtils.loadImage(post.getAvatarUrl(200), imgAvator);
        imgAvator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserHomePage(post);
            }
        });
        authorName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserHomePage(post);
            }
        });
        if (TextUtils.isEmpty(post.getTitle())) {
            title.setVisibility(View.GONE);
        } else {
            //显示标题
            title.setVisibility(View.VISIBLE);
            title.setText(post.getTitle());
        }
        // In the comment context the title is shown in full, with no line cap.
        if (from != null && from.equals("comment")) {
            title.setMaxLines(Integer.MAX_VALUE);
        }
        // 设置quote
        quote.setText(post.getQuote());
        // The text is set before the empty check, so an empty quote also replaces the text of an
        // earlier post bound to these views.
        if (TextUtils.isEmpty(post.getQuote())) {
            quote.setVisibility(View.GONE);
        } else {
            quote.setVisibility(View.VISIBLE);
            // Audio, writing and music posts get 20 pixels of bottom padding under the quote;
            // other posts get zero, so padding from an earlier post does not stay.
            if (post.isAudioPost() || post.isWritingPost() || post.isMusicPost()) {
                quote.setPadding(0, 0, 0, 20);
            } else {
                quote.setPadding(0, 0, 0, 0);
            }
        }
        // The selected label needs both setJing(true) and the post's own selected flag; either one
        // missing hides it.
        if (showJing) {
            // A post with no "selected" field counts as not selected.
            if (post.getBoolean("selected")) {
                jing.setVisibility(View.VISIBLE);
                jing.setText("精");
            } else {
                jing.setVisibility(View.GONE);
            }
        } else {
            jing.setVisibility(View.GONE);
        }
        //drafr or pending
        if (post.getReviewState() != 0) {
            // Any non-zero review state shows a label with the post's review text; negative states
            // also hide the share icon later in doReviewState.
            review.setVisibility(View.VISIBLE);
            review.setText(post.getReviewText());
        } else {
            review.setVisibility(View.GONE);
        }
        //check show icon or not(day reward post)
        if (post.isDayRewarPost()) {
            // Day reward posts hide both menu and share icons. Share, shown in the other branch,
            // can still be hidden at the end by doReviewState, which runs after this.
            imgMenu.setVisibility(View.GONE);
            imgShare.setVisibility(View.GONE);
        } else {
            imgShare.setVisibility(View.VISIBLE);
            imgMenu.setVisibility(View.VISIBLE);
        }
        // 设置作品,条件满足才设置可见
        Works works = post.getWorks();
        // The poetry block needs both the flag and a Works object; the object is stored as the tag
        // read by the click listener from initView.
        if (!shouldShowPoetry) {
            poetryLayout.setVisibility(View.GONE);
        } else if (works != null) {
            poetryLayout.setVisibility(View.VISIBLE);
            poetryTitle.setText(works.getTitle());
            poetryContent.setText(works.getContent());
            poetryLayout.setTag(works);
        } else {
            poetryLayout.setVisibility(View.GONE);
        }
        //chatscount
        chatsCount.setText(post.getCommentsCount() == 0 ? "" : String.valueOf(post.getCommentsCount()));
        // A zero count shows as blank text instead of 0, for comments and likes alike.
        likesCount.setText(post.getLikesCount() == 0 ? "" : String.valueOf(post.getLikesCount()));
        // The reward block is visible only for a non-zero reward count; its count text is written
        // in both cases.
        if (post.getRewardsCount() == 0) {
            rewardlayout.setVisibility(View.GONE);
        } else {
            rewardlayout.setVisibility(View.VISIBLE);
        }
        rewardCount.setText(String.valueOf(post.getRewardsCount()));
        //是否被喜欢
        if (post.isLiked()) {
            myLikeButton.setImageResource(R.drawable.heart_on);
        } else {
            myLikeButton.setImageResource(R.drawable.heart_off);
        }
        //audio
        if (TextUtils.isEmpty(post.getAudioUrl())) {
            audioCtrlLayout.setVisibility(View.GONE);
        } else {
            // Audio posts show the control bar and a duration label built from the post's duration
            // cast to int.
            commentLayout.setPadding(0, 0, 0, 10);
            audioCtrlLayout.setVisibility(View.VISIBLE);
            audioTimeText.setText(Utils.getDurationString((int) post.getDuration()));
        }
        // Collapsed posts cap the quote at four lines; a post already expanded with the expand
        // button stays fully shown when it is bound again.
        quote.setMaxLines(!post.isExpanded() ? 4 : Integer.MAX_VALUE);
        // Market posts are checked after the quote has been laid out, because the Layout needed
        // for line counts is null until then; a null layout just hides the expand button.
        if (post.isMarketPost()) {
            quote.post(new Runnable() {
                @Override
                public void run() {
                    Layout l = quote.getLayout();
                    if (quote == null || l == null) {
                        expand.setVisibility(View.GONE);
                        return;
                    }
                    int lines = l.getLineCount();
                    // Four lines means the four-line cap may have cut the text; a non-zero
                    // ellipsis count on the last line shows that it did.
                    if (lines == 4) {
                        if (l.getEllipsisCount(lines - 1) == 0) {
                            expand.setVisibility(View.GONE);
                        } else {
                            String text = quote.getText().toString();
                            // The text is cut to the start of the 4th line plus 13 characters,
                            // then "..." is added. For example, if line 4 starts at offset 60, the
                            // first 73 characters are kept. The cut never goes past the end.
                            text = text.substring(0, Math.min(l.getLineStart(lines - 1) + 13, text.length()));
                            text += "...";
                            quote.setText(text);
                            expand.setVisibility(View.VISIBLE);
                        }
                    } else {
                        expand.setVisibility(View.GONE);
                    }

                }
            });
            // Expanding is stored on the post itself, so rebinding the same post keeps it open
            // through the max lines check above.
            expand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    post.setExpanded(true);
                    quote.setText(post.getQuote());
                    quote.setMaxLines(Integer.MAX_VALUE);
                    expand.setVisibility(View.GONE);
                }
            });
            // The comment entry is shown for market and other posts alike; only the expand button
            // differs between the branches.
            myChatLayout.setVisibility(View.VISIBLE);
        } else {
            myChatLayout.setVisibility(View.VISIBLE);
            expand.setVisibility(View.GONE);
        }
        authorName.setText(post.getAuthorName());
        // Only explore lists show the channel line, and tapping it opens the channel detail screen
        // with position 1.
        if (isExplore) {
            channelLine.setVisibility(View.VISIBLE);
            channelName.setText(post.getChannelName());
            channelLine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, ChannelDetailActivity.class)
                            .putExtra("channelId", post.getChannel())
                            .putExtra("position", 1));
                }
            });
        } else {
            channelLine.setVisibility(View.GONE);
        }
        // These run last on purpose: addLinkSpan may replace the quote text set above,
        // doReviewState may hide the share icon shown earlier, and initGoBuy resets the jump
        // button.
        addLinkSpan(post);
        doReviewState(post);
        initGoBuy(post);
    }

    /**
     * Decides the jump button's label and target. It starts hidden so a button from an earlier
     * post does not stay. Market posts are checked before the jump kind, so a market post with
     * kind 3 still gets the buy button. Kind 1 and unknown kinds leave it hidden; taps for kind 1
     * are handled by clickPostNew on the row.
     */
    private void initGoBuy(final LikePost post) {
        int jumpKind = post.getJumpKind();
        goBuy.setVisibility(View.GONE);
        if (post.isMarketPost()) {
            goBuy.setVisibility(View.VISIBLE);
            goBuy.setText("前往购买 >");
            goBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.gotoMarket(context, post.getAdUrl(), post.getTitle(),
                            post.getQuote());
                }
            });
        } else if (jumpKind == 2) {
            // Kinds 2, 3 and 4 only show the button when the linked object exists. When it is
            // missing, the button stays hidden.
            if (post.getAlbum() != null) {
                goBuy.setVisibility(View.VISIBLE);
                goBuy.setText("前往专辑 >");
                goBuy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }
        } else if (jumpKind == 3) {
            final TopicModel topic = post.getTopic();
            if (topic != null) {
                goBuy.setVisibility(View.VISIBLE);
                goBuy.setText("前往活动 >");
                goBuy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.startActivity(new Intent(context, TopicDetailActivity.class)
                                .putExtra("topicId", topic.getObjectId()));
                    }
                });
            }
        } else if (jumpKind == 4) {
            final PostCollection collection = post.getCollection();
            if (collection != null) {
                goBuy.setVisibility(View.VISIBLE);
                goBuy.setText("前往专辑 >");
                goBuy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.startActivity(new Intent(context, PostSubjectActivity.class)
                                .putExtra("postCollectionId", collection.getObjectId()));
                    }
                });
            }
        } else {
            goBuy.setVisibility(View.GONE);
        }
    }

    /**
     * Negative review states hide the share icon; zero and positive states leave it as
     * fillListViewItem set it.
     */
    private void doReviewState(LikePost post) {
        if (post.getReviewState() < 0) { //未通过审核的帖子
            imgShare.setVisibility(View.GONE);
        }
    }

    /**
     * When a post has an external URL, a title and a quote, rewrites the quote as its text, a link
     * icon, then the title in grey, with the icon and title tappable to follow the ad URL. The
     * work is posted so the quote's layout exists when the last line's width is measured. An
     * exception thrown while checking or posting is dropped silently.
     */
    private void addLinkSpan(final LikePost post) {
        try {
            if (!TextUtils.isEmpty(post.getExternalUrl())
                    && !TextUtils.isEmpty(post.getTitle())
                    && !TextUtils.isEmpty(post.getQuote())) {
                quote.post(new Runnable() {
                    @Override
                    public void run() {
                        // The trailing space is the character the icon span later covers.
                        String span = post.getQuote() + " ";
                        if (null != quote.getLayout()) {
                            // If the quote's last line already ends past 80% of the screen width,
                            // a line break is added so icon and title start a new line. Example:
                            // on a 1080-pixel screen the limit is 864, so a last line ending at
                            // 900 gets the break and one ending at 600 does not.
                            float right = quote.getLayout().getLineRight(quote.getLineCount() - 1);
                            L.i("right==" + right);
                            if (right > Utils.getScreenWidth(context) * 8f / 10f) {
                                span = post.getQuote() + "\n ";
                                L.i("right==>>>>");
                            }
                        }
                        ForegroundColorSpan span1 = new ForegroundColorSpan(0xff8b8b8b);
                        // Below Lollipop the method leaves the quote as plain text, with no icon
                        // or link.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            return;
                        }
                        SpannableString result = new SpannableString(span + post.getTitle());
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // Sample size 3 asks the decoder for a smaller bitmap than the full icon
                        // resource.
                        options.inSampleSize = 3;
                        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                                R.drawable.post_link, options);
                        CenterImageSpan span2 = new CenterImageSpan(context, bitmap);
                        L.i("span==" + span2);
                        // The click span covers the whole title after the prefix; underlining is
                        // switched off in its draw state.
                        result.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(@NonNull View widget) {
                                doSpanClickPost(post);
                            }

                            @Override
                            public void updateDrawState(@NonNull TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setUnderlineText(false);
                            }
                        }, span.length(), result.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        result.setSpan(span1, span.length(), result.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // The icon covers the last character of the prefix, the trailing space.
                        // Example: quote "abc" gives prefix "abc " of length 4; the icon spans
                        // offset 3 to 4 and the title spans start at 4.
                        result.setSpan(span2, span.length() - 1, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // LinkMovementMethod is what lets the ClickableSpan receive taps; the
                        // transparent highlight hides the tap background.
                        quote.setMovementMethod(LinkMovementMethod.getInstance());
                        quote.setText(result);
                        quote.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
                        // Consuming long clicks here replaces any earlier long-click listener on
                        // the quote, including the copy popup from setLikeCountOnClickListener,
                        // when this Runnable runs after it.
                        quote.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                return true;
                            }
                        });
                        // A linked quote shows all lines, overriding the four-line cap set during
                        // binding.
                        quote.setMaxLines(Integer.MAX_VALUE);
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    /**
     * Follows the ad URL of a tapped title link. Ad kinds 0 and 1 go through Utils.gotoMarket with
     * the title and quote; any other kind goes through Utils.goExplorerView.
     */
    private void doSpanClickPost(LikePost post) {
        String url = post.getAdUrl();
        int adKind = post.getAdKind();
        // An empty ad URL makes the link tap do nothing.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (adKind == 0 || adKind == 1) {
            Utils.gotoMarket(context, url, post.getTitle(),
                    post.getQuote());
        } else {
            Utils.goExplorerView(context, url);
        }
    }

    /**
     * Rebuilds the tag row: old tag views are removed, then one inflated TextView per tag is added
     * with a "# " prefix. Tapping a tag opens the tag post list, passing the tag's toString form.
     */
    private void initTags(LikePost post) {
        final List<PostTag> tags = post.getTags();
        if (tags != null && tags.size() > 0) {
            tagFlow.setVisibility(View.VISIBLE);
            if (tagFlow.getChildCount() > 0) {
                tagFlow.removeAllViews();
            }
            for (final PostTag postTag : tags) {
                // Inflated with no parent, so the root layout parameters in the tag layout file
                // are not applied.
                TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.post_tag_view, null);
                textView.setText("# " + postTag.getName());
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.startActivity(new Intent(context,
                                TagPostsActivity.class).putExtra("postTag", postTag.toString()));
                    }
                });
                tagFlow.addView(textView);
            }
        } else {
            tagFlow.setVisibility(View.GONE);
        }
    }

    /**
     * Turns on text selection on the quote so parts of it can be copied; focus and click flags are
     * set alongside it.
     */
    public void setSelected() { //设置粘贴复制
        quote.setTextIsSelectable(true);
        quote.setClickable(true);
        quote.setFocusable(true);
    }

    /**
     * Shows the player only for posts with a video URL. In portrait the height follows the video's
     * aspect ratio across the screen width minus 30 dp; landscape keeps the existing height.
     */
    private void initVideo(LikePost post) {
        if (!TextUtils.isEmpty(post.getVideoUrl())) {
            myVideoView.setVisibility(View.VISIBLE);
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                //调设备尺寸
                if (post.getVideoWidth() != 0) {
                    // Example: a 1080-pixel screen at density 3 loses 90 pixels, and a 1920x1080
                    // video gives 990 * 1080 / 1920 = 556 after integer division. A zero width is
                    // skipped so there is no division by zero.
                    myVideoView.getLayoutParams().height = (Utils.getScreenWidth(context) - Utils.dip2px(context, 30))
                            * post.getVideoHeight() / post.getVideoWidth();
                }
            }
            myVideoView.setUp(post.getVideoUrl(), 1, "");
            ImageUtils.loadImage(post.getVideoCover(), myVideoView.thumbImageView);
        } else {
            myVideoView.setVisibility(View.GONE);
        }
    }

    /**
     * Receives the followed user's id once the follow animation has finished.
     */
    public interface OnFollowListener {
        void onFollow(String userId);
    }

    //设置喜欢、分享的点击事件
    public void setLikeCountOnClickListener(final LikePost post, boolean isAllowClick, final int position) {
        // Attaches the row's handlers for menu, follow, share, like, copy, comments and reward to
        // the given post. position is the row's index in the list and is passed on to gotoVp. When
        // isAllowClick is false, the quote and the whole row get no tap handler, while the other
        // handlers are still set.
        imgMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow(post);
            }
        });

        // Follow or unfollow is chosen from isFollowed, which showFollowBtn sets; the button
        // changes only after the cloud call returns without an error.
        followBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-out users are sent to the login screen before any follow call is made.
                if (AVUser.getCurrentUser() == null) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                    return;
                }
                if (isFollowed) {
                    AVCloudApiUtils.unfollowInBackground(post.getUser().getObjectId(), new FunctionCallback() {
                        @Override
                        public void done(Object object, AVException e) {
                            if (e == null) {
                                showFollowBtn(false);
                            }
                        }
                    });
                } else {
                    AVCloudApiUtils.followInBackground(post.getUser().getObjectId(), new FunctionCallback() {
                        @Override
                        public void done(Object object, AVException e) {
                            if (e == null) {
                                showFollowBtn(true);
                                if (followListener != null) {
                                    // The exit animation runs only when a follow listener was
                                    // given; without one, the button just switches to its followed
                                    // label.
                                    followAnim(post);
                                }
                            }
                        }
                    });
                }
            }
        });
        // Video, audio, music and market posts fill the activity's share fields and open its share
        // popup directly; other posts first offer a menu choosing between a web link and a
        // picture.
        imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AVUser.getCurrentUser() == null) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                    return;
                }
                // The Context must be an XCZBaseFragmentActivity; any other class makes this cast
                // throw ClassCastException. The share fields are written on it before its popup
                // reads them.
                final XCZBaseFragmentActivity mainAct = (XCZBaseFragmentActivity) context;
                // Checked in order, so a post with a video URL is shared as video even when it is
                // also flagged as audio, music or market.
                if (!TextUtils.isEmpty(post.getVideoUrl())) {
                    mainAct.targetUrl = Utils.getShareUrl(post.getObjectId());
                    mainAct.userImg = post.getVideoCover();
                    mainAct.shType = 1;
                    if (!TextUtils.isEmpty(post.getTitle())) {
                        mainAct.title = post.getTitle();
                    } else {
                        if (post.getWorks() != null) {
                            // Without a title, the share title is built from the author name and,
                            // when a work is linked, the work's title in book-title marks.
                            mainAct.title = post.getAuthorName() + "的视频《" + post.getWorks().getTitle() + "》·诗词之美";
                        } else {
                            mainAct.title = post.getAuthorName() + "的视频";
                        }
                    }
                    mainAct.content = post.getQuote();
                    mainAct.showSharePopupWindow();
                } else if (post.isAudioPost()) {
                    mainAct.targetUrl = Utils.getShareUrl(post.getObjectId());
                    mainAct.userImg = post.getAvatarUrl(200);
                    mainAct.shType = 1;
                    if (!TextUtils.isEmpty(post.getTitle())) {
                        mainAct.title = post.getTitle();
                    } else {
                        if (post.getWorks() != null) {
                            mainAct.title = post.getAuthorName() + "的语音《" + post.getWorks().getTitle() + "》·诗词之美";
                        } else {
                            mainAct.title = post.getAuthorName() + "的语音";
                        }
                    }
                    mainAct.content = post.getQuote();
                    mainAct.showSharePopupWindow();
                } else if (post.isMusicPost()) {
                    mainAct.targetUrl = Utils.getShareUrl(post.getObjectId());
                    mainAct.userImg = post.getAvatarUrl(200);
                    mainAct.shType = 1;
                    if (!TextUtils.isEmpty(post.getTitle())) {
                        mainAct.title = post.getTitle();
                    } else {
                        if (post.getWorks() != null) {
                            mainAct.title = post.getAuthorName() + "的音乐《" + post.getWorks().getTitle() + "》·诗词之美";
                        } else {
                            mainAct.title = post.getAuthorName() + "的音乐";
                        }
                    }
                    mainAct.content = post.getQuote();
                    mainAct.showSharePopupWindow();
                } else if (post.isMarketPost()) {
                    // Market posts share the market URL instead of the post's share URL, with a
                    // fixed title.
                    mainAct.targetUrl = post.getMarketUrl();
                    mainAct.userImg = post.getAvatarUrl(200);
                    mainAct.shType = 1;
                    mainAct.title = "西窗市集·诗词之美";
                    mainAct.content = post.getQuote();
                    mainAct.showSharePopupWindow();
                } else {
                    // The order of the entries matters: index 1 is the picture choice, and any
                    // other index shares the web link.
                    final List<String> list = new ArrayList<>();
                    list.add(context.getString(R.string.shareweb));
                    list.add(context.getString(R.string.sharepic));
                    final MenuDialog.Builder builder = new MenuDialog.Builder(context);
                    builder.showItem(list, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                            if (index == 1) {
                                final LoadingDialog loadingDialog = new LoadingDialog(context);
                                loadingDialog.show();
                                // The listener is set before setData so it is in place when the
                                // share card finishes loading; the popup is then posted instead of
                                // opened inside the callback.
                                shareContent.setOnComplete(new ShareContentView.LoadCompleteListener() {
                                    @Override
                                    public void loadComplete() {
                                        loadingDialog.dismiss();
                                        mainAct.screenShotView = shareContent.getShareView();
                                        mainAct.shType = 4;
                                        shareContent.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                mainAct.showSharePopupWindow();
                                            }
                                        });
                                    }
                                });
                                shareContent.setData(post);
                            } else {
                                mainAct.targetUrl = Utils.getShareUrl(post.getObjectId());
                                mainAct.userImg = post.getAvatarUrl(200);
                                mainAct.shType = 1;
                                if (!TextUtils.isEmpty(post.getTitle())) {
                                    mainAct.title = post.getTitle();
                                } else {
                                    if (post.getWorks() != null) {
                                        // Ordinary posts put the channel name into the fallback
                                        // title, for example the author name, the channel name,
                                        // then the work title.
                                        mainAct.title = post.getAuthorName() + "的"
                                                + post.getChannelName() + "《" + post.getWorks().getTitle() + "》·诗词之美";
                                    } else {
                                        mainAct.title = post.getAuthorName() + "的" + post.getChannelName();
                                    }
                                }
                                mainAct.content = post.getQuote();
                                mainAct.showSharePopupWindow();
                            }
                            builder.dismiss();
                        }
                    });
                }
            }
        });
        myLikeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AVUser.getCurrentUser() == null) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                    return;
                }
                if (post == null) {
                    return;
                }
                // The count is read before the call, so after success the label shows this
                // snapshot plus or minus one rather than a fresh server count.
                final int count = post.getLikesCount();
                /* 未赞，上传赞 */
                if (!post.isLiked()) {
                    // Not liked yet: calls the likePost cloud function with the user and post ids;
                    // a change needs no error, a result map, and a succeeded entry of true.
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("userId", AVUser.getCurrentUser().getObjectId());
                    params.put("postId", post.getObjectId());
                    AVCloudApiUtils.callFunctionInBackground("likePost", params, new FunctionCallback<Object>() {
                        @Override
                        public void done(Object object, AVException e) {
                            if (null == e && null != object) {
                                Map<String, Object> result = (Map<String, Object>) object;
                                if ((boolean) result.get("succeeded")) {
                                    // On success the label, the post's counter and liked flag and
                                    // the heart icon change together, so binding the same post
                                    // again shows the new state.
                                    likesCount.setText(String.valueOf(count + 1));
                                    post.increment("likesCount");
                                    myLikeButton.setImageResource(R.drawable.heart_on);
                                    likedAnim(myLikeButton);
                                    post.setLiked(true);
                                    // The like listener runs after a successful like and after a
                                    // successful unlike.
                                    if (doLikeListener != null) {
                                        doLikeListener.doLike();
                                    }
                                }
                            }
                        }
                    });
                } else {
                    /* 已赞,请求删除 */
                    Map<String, Object> params = new HashMap<String, Object>();
                    // Already liked: unlikePost takes the same parameters and success rule, and
                    // reverses the label, icon, flag and counter.
                    params.put("userId", AVUser.getCurrentUser().getObjectId());
                    params.put("postId", post.getObjectId());
                    AVCloudApiUtils.callFunctionInBackground("unlikePost", params, new FunctionCallback<Object>() {
                        @Override
                        public void done(Object object, AVException e) {
                            if (null == e && null != object) {
                                Map<String, Object> result = (Map<String, Object>) object;
                                if ((boolean) result.get("succeeded")) {
                                    likesCount.setText(String.valueOf(count - 1));
                                    myLikeButton.setImageResource(R.drawable.heart_off);
                                    post.setLiked(false);
                                    post.increment("likesCount", -1);
                                    if (doLikeListener != null) {
                                        doLikeListener.doLike();
                                    }
                                }
                            }
                        }
                    });
                }
            }
        });
        // A long press on the quote or on the whole row opens the copy popup for the quote;
        // returning true keeps the press from also counting as a tap.
        quote.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Utils.showCopyPopup(context, quote);
                return true;
            }
        });
        postItemLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Utils.showCopyPopup(context, quote);
                return true;
            }
        });
        // The comment entry always goes to the comment screens through gotoVp, and the reward
        // block routes like a tap on the post.
        myChatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //评论
                gotoVp(post, position);
            }
        });
        rewardlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doClickPost(post, position);
            }
        });
        // Rows that disallow clicks stop here, so taps on the quote and the row do nothing, while
        // the reward block set above still routes the post.
        if (!isAllowClick)
            return;
        /* 点击热点部分 */
        quote.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doClickPost(post, position);
            }
        });
        postItemLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doClickPost(post, position);
            }
        });
    }

    /**
     * Logs the post's external and market URLs, then hands the tap to clickPostNew.
     */
    private void doClickPost(final LikePost post, int position) { //点击某个post
        L.i("clickpost===" + post.getExternalUrl() + "==" + post.getMarketUrl());
        clickPostNew(post, position);
    }

    /**
     * Routes a tap by jump kind: 1 opens the ad URL, 2 the album track screen, 3 the topic screen,
     * 4 the post collection screen. Kinds 2 to 4 do nothing when the linked object is missing. Any
     * other kind falls back to album, then ad URL, then the comment screen.
     */
    public void clickPostNew(final LikePost post, int position) { //点击某个post 新的
        int kind = post.getJumpKind(); //1:自定义广告链接，2:专辑跳转,3:活动跳转 4:专辑
        if (kind == 1) {
            // Ad kinds 0 and 1 go through gotoMarket and others through goExplorerView, the same
            // split as doSpanClickPost.
            int adKind = post.getAdKind();
            String url = post.getAdUrl();
            if (adKind == 0 || adKind == 1) {
                Utils.gotoMarket(context, url, post.getTitle(),
                        post.getQuote());
            } else {
                Utils.goExplorerView(context, url);
            }
        } else if (kind == 2) { //去专辑
            if (post.getAlbum() != null) {
                ActivityRouterUtils.goTrackAct(context, post.getAlbum());
            }
        } else if (kind == 3) { //去活动
            final TopicModel topic = post.getTopic();
            if (topic != null) {
                context.startActivity(new Intent(context, TopicDetailActivity.class)
                        .putExtra("topicId", topic.getObjectId()));
            }
        } else if (kind == 4) { //去专题
            PostCollection collection = post.getCollection();
            if (collection != null) {
                context.startActivity(new Intent(context, PostSubjectActivity.class)
                        .putExtra("postCollectionId", collection.getObjectId()));
            }
        } else { //老逻辑
            // Fallback order: an album wins, then a non-empty ad URL, then comments. Example: kind
            // 0 with no album and an empty ad URL ends in gotoVp.
            String url = post.getAdUrl();
            int adKind = post.getAdKind();
            if (post.getAlbum() != null) {
                ActivityRouterUtils.goTrackAct(context, post.getAlbum());
            } else if (!TextUtils.isEmpty(url)) {
                if (adKind == 0 || adKind == 1) {
                    Utils.gotoMarket(context, url, post.getTitle(),
                            post.getQuote());
                } else {
                    Utils.goExplorerView(context, url);
                }
            } else {
                gotoVp(post, position);
            }
        }
    }

    /**
     * Opens comments for the post. Without a list it opens the single-post screen with the post as
     * its toString form; with a list it stores the list's posts and opens the pager at a position.
     */
    private void gotoVp(LikePost post, int position) {
        if (likePosts == null) {
            Intent intent = new Intent(context, CommentListAct.class);
            intent.putExtra(LikePost.class.getSimpleName(), post.toString());
            intent.putExtra("title", "返回");
            context.startActivity(intent);
        } else {
            // Items that are not LikePost are left out of the stored list and only set haveKind,
            // so the stored list can be shorter than the row list.
            boolean haveKind = false;
            List<String> posts = new ArrayList<>();
            for (Object o : likePosts) {
                if (o instanceof LikePost) {
                    posts.add(((LikePost) o).toString());
                } else {
                    haveKind = true;
                }
            }
            // When such items exist, the row position is shifted to index the stored list:
            // positions 4 to 7 drop by one, positions above 7 by two. Example: 9 becomes 7, 5
            // becomes 4, and 2 stays 2.
            if (haveKind) {
                if (position > 7) {
                    position -= 2;
                } else if (position > 3) {
                    position -= 1;
                }
            }
            // Stored under POST_LIST before the pager starts, so the list is in preferences by the
            // time CommentListVpAct opens.
            SharedPreferenceUtils.save(context, posts, "POST_LIST");
            Intent intent = new Intent(context, CommentListVpAct.class);
            intent.putExtra("post", post.toString());
            intent.putExtra("position", position);
            context.startActivity(intent);
        }
    }

    /**
     * Tapping the progress bar builds an AudioModel from the post and hands it to the shared
     * AudioPlayer; inside a PostSubjectActivity the model also carries that collection's name and
     * id.
     */
    public void setAudioPlarImageOnClickListener(final LikePost post) {
        audioPlayProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioModel model = AudioModel.toAudioModel(post);
                if (context instanceof PostSubjectActivity) {
                    PostCollection collection = ((PostSubjectActivity) context).getPostSubName();
                    model.setPostCName(collection.getName());
                    model.setPostCId(collection.getObjectId());
                }
                AudioPlayer.getInstance().initPlayer(model);
                // The floating player is shown only when the host is the base activity; other
                // hosts just start playback.
                if (context instanceof XCZBaseFragmentActivity) {
                    ((XCZBaseFragmentActivity) context).showFloatPlayer();
                }
            }
        });
    }

    /**
     * Builds the menu from who owns the post and its state, then acts on the chosen entry's text
     * rather than its index, since the list length varies from post to post.
     */
    private void popupWindow(final LikePost post) {
        final XCZBaseFragmentActivity mainAct = (XCZBaseFragmentActivity) context;
        final List<String> menus = new ArrayList<>();
        AVUser user = AVUser.getCurrentUser();
        String myId = (null != user ? user.getObjectId() : "");
        // Ownership compares the current user's id with the id of the post's user object; a
        // logged-out viewer is compared using an empty id.
        final boolean isMe = myId.equals(post.getAVObject("user").getObjectId());
        if (isMe) {
            menus.add("编辑");
            // Owners get add or remove depending on whether setPostCollectionId gave a non-empty
            // id.
            if (TextUtils.isEmpty(postCollectionId)) {
                menus.add("添加到专辑");
            } else {
                menus.add("从专辑移除");
            }
        } else {
            menus.add("举报");
        }
        // Cancel-collect is offered only when the post is collected and someone is logged in;
        // otherwise collect is offered.
        if (post.getCollected() && AVUser.getCurrentUser() != null)
            menus.add("取消收藏");
        else
            menus.add("收藏");
        if (isMe) {
            menus.add("删除");
        }
        // Download and add-to-playlist appear only for posts with an audio URL.
        if (!TextUtils.isEmpty(post.getAudioUrl())) {
            menus.add("下载");
            menus.add("添加到播放列表");
        }
        final MenuDialog.Builder builder = new MenuDialog.Builder(mainAct);
        builder.showItem(menus, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // Every menu action needs a logged-in user; otherwise the login screen opens and
                // the menu is left open, because dismiss is skipped.
                if (AVUser.getCurrentUser() == null) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                    return;
                }
                switch (menus.get(index)) {
                    case "添加到专辑":
                        new PostCollectionDialog(context, post.getObjectId()).show();
                        break;
                    case "从专辑移除":
                        // The collection listener is called right after removeFromCollection
                        // returns, so the caller can drop the row.
                        CloudUtils.removeFromCollection(post.getObjectId(), postCollectionId);
                        if (postCollectionListener != null)
                            postCollectionListener.remove();
                        break;
                    case "删除":
                        // Deletion reports success or failure with a toast; only success calls the
                        // collect listener's delete.
                        AVCloudApiUtils.deleteInBackground(post, new DeleteCallback() {
                            @Override
                            public void done(AVException e) {
                                if (e == null) {
                                    mainAct.showToastInfo("删除成功！");
                                    if (collectListener != null)
                                        collectListener.delete();
                                } else {
                                    mainAct.showToastInfo("删除失败！");
                                }
                            }
                        });
                        break;
                    case "编辑":
                        // Request code 27 lets the host activity recognise the result of the edit
                        // screen.
                        Intent intent = new Intent(context, EditPostActivity.class);
                        intent.putExtra("post", post.toString());
                        ((XCZBaseFragmentActivity) context).startActivityForResult(intent, 27);
                        break;
                    case "举报":
                        CloudUtils.reportPost(context, post.getObjectId());
                        break;
                    case "收藏": {
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("postId", post.getObjectId());
                        AVCloudApiUtils.callFunctionInBackground("collectPost", params, new FunctionCallback<Object>() {
                            @Override
                            public void done(Object object, AVException e) {
                                // Failure is shown on an error, a missing result or a false
                                // succeeded entry; the collected flag is set only on success and
                                // decides the next menu's label.
                                Map<String, Object> result = (Map<String, Object>) object;
                                if (e != null || result == null || !(boolean) result.get("succeeded")) {
                                    mainAct.showToastInfo("收藏失败，请重试！");
                                } else {
                                    post.setCollected(true);
                                    mainAct.showToastInfo("收藏成功！");
                                }
                            }
                        });
                    }
                    break;
                    case "取消收藏":
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("postId", post.getObjectId());
                        AVCloudApiUtils.callFunctionInBackground("uncollectPost", params, new FunctionCallback<Object>() {
                            @Override
                            public void done(Object object, AVException e) {
                                Map<String, Object> result = (Map<String, Object>) object;
                                if (e != null || result == null || !(boolean) result.get("succeeded")) {
                                    mainAct.showToastInfo("操作失败，请重试！");
                                } else {
                                    post.setCollected(false);
                                    mainAct.showToastInfo("取消收藏成功！");
                                }
                            }
                        });
                        break;
                    case "下载":
                        // Authors of the post and VIP users can download its audio; everyone else
                        // is sent to the VIP screen.
                        if (Utils.isMySelf(post.getUser()) || Utils.isVip(AVUser.getCurrentUser())) {
                            AudioLoadUtil.getInstance().load(context, post);
                        } else {
                            ActivityRouterUtils.goVipActivity(context);
                        }
                        break;
                    case "添加到播放列表":
                        AudioModel model = AudioModel.toAudioModel(post);
                        // A false result from addToList shows the already-exists toast.
                        boolean success = AudioPlayer.getInstance().addToList(model);
                        if (success) {
                            ToastUtils.shortShowToast("添加成功");
                        } else {
                            ToastUtils.shortShowToast("已存在");
                        }
                        break;
                }
                builder.dismiss();
            }
        });
    }

    /**
     * Its delete callback runs after a successful delete from the menu.
     */
    CollectListener collectListener;

    public interface CollectListener {
        void update();

        void delete();

        void cancle();
    }

    /**
     * Called after each successful like or unlike.
     */
    DoLikeListener doLikeListener;

    public interface DoLikeListener {
        void doLike();
    }

    public void setCollectListener(CollectListener listener) {
        collectListener = listener;
    }

    public void setDoLikeListener(DoLikeListener listener) {
        doLikeListener = listener;
    }
    /**
     * Called after the menu removes the post from its collection.
     */
    PostCollectionListener postCollectionListener;

    public interface PostCollectionListener {
        void remove();
    }

    public void setCollectionListener(PostCollectionListener listener) {
        postCollectionListener = listener;
    }
    /**
     * A non-empty id switches the owner's menu entry to removal from that collection.
     */
    public void setPostCollectionId(String postCollectionId) {
        this.postCollectionId = postCollectionId;
    }

    /**
     * Enables the selected label for posts whose selected flag is set; read during
     * fillListViewItem.
     */
    public void setJing(boolean jing) {
        this.showJing = jing;
    }

    public void setAttention(boolean isAttention) {
        this.isAttention = isAttention;
    }

    /**
     * Set only by the three-argument constructor; it gates the follow animation and receives the
     * followed user's id.
     */
    private OnFollowListener followListener;

    /**
     * Chooses between one large image and a grid. A post with neither an images list nor a single
     * image URL hides both. A missing, empty or one-item list uses the single image URL; two or
     * more entries use the grid, capped at nine.
     */
    private void initImgs(LikePost post) {
        String imgUrl;
        List<Object> ims;
        ims = (List<Object>) post.get("images"); //images
        ArrayList<String> imgsArr = new ArrayList<>();
        // Returns early after hiding both image views, so a recycled row shows no old images.
        if (ims == null && TextUtils.isEmpty(post.getImageUrl())) { //无图片
            recyImgs.setVisibility(View.GONE);
            oneImg.setVisibility(View.GONE);
            return;
        }
        // A one-item list is still shown from the post's image URL, not from the list entry.
        if (ims == null || ims.size() == 0 || (ims.size() == 1)) { //兼容一张图
            imgUrl = post.getImageUrl();
            if (TextUtils.isEmpty(imgUrl)) {
                recyImgs.setVisibility(View.GONE);
                oneImg.setVisibility(View.GONE);
                return;
            }

            // URLs ending in "gif" switch the image view into its GIF mode; others switch it off,
            // so a view reused after a GIF resets.
            if (imgUrl.endsWith("gif")) {
                oneImg.setGifShow(true);
            } else {
                oneImg.setGifShow(false);
            }
            recyImgs.setVisibility(View.GONE);
            oneImg.setVisibility(View.VISIBLE);
            final String finalImgUrl = imgUrl;
            oneImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A market URL turns the tap into a jump through gotoMarket, with the external
                    // URL passed first when one is set; otherwise the image opens in the big image
                    // browser.
                    if (!TextUtils.isEmpty(post.getMarketUrl())) {
                        //跳转到某个链接
                        if (TextUtils.isEmpty(post.getExternalUrl())) {
                            Utils.gotoMarket(context, post.getMarketUrl(), post.getTitle(),
                                    post.getQuote());
                        } else {
                            Utils.gotoMarket(context, post.getExternalUrl(), post.getMarketUrl(),
                                    true, post.getTitle(),
                                    post.getQuote());
                        }
                    } else {
                        //查看大图
                        imgsArr.clear();
                        // The shared list is cleared before adding, so repeated taps still pass
                        // one image to the browser.
                        imgsArr.add(finalImgUrl);
                        new BigImageBrowser(context).show(imgsArr, 0, oneImg, post.getAuthorName());
                    }
                }
            });
            // Tablets set the width to 60% of the screen; phones set the height from getImgHeight,
            // capped at 5000 pixels, and a zero height leaves the layout value unchanged.
            if (ScreenUtils.isTabletDevice(context)) {
                oneImg.getLayoutParams().width = (int) (ScreenUtils.getScreenWidth(context) * 0.6f);
            } else {
                int wh = Utils.getImgHeight(post, context); //平板另外处理
                L.i("wh=============" + wh);
                if (wh != 0)
                    oneImg.getLayoutParams().height = Math.min(wh, 5000);
            }
            // Clearing the drawable first keeps the previous post's picture from showing while
            // Glide loads the new one.
            oneImg.setImageDrawable(null);
            // The URL is requested sized to the screen width through getImgUrl.
            Glide.with(context).load(Utils.getImgUrl(imgUrl, Utils.getScreenWidth(context))).into(oneImg);
        } else { //多张图
            // Only the first nine entries are read; entries that are not AVFile, and files with
            // empty URLs, are skipped, so the grid can hold fewer than nine images.
            for (Object acl : (ims.size() > 9 ? ims.subList(0, 9) : ims)) {
                if (acl instanceof AVFile) {
                    String url = ((AVFile) acl).getUrl();
                    if (!TextUtils.isEmpty(url)) {
                        imgsArr.add(url);
                    }
                }
            }
            recyImgs.setVisibility(View.VISIBLE);
            oneImg.setVisibility(View.GONE);
            // With exactly four images an empty entry is inserted at index 2, so the three-column
            // grid shows two rows of two. Example: [a, b, c, d] becomes [a, b, "", c, d], giving
            // a, b and a blank, then c, d.
            if (imgsArr.size() == 4) {
                imgsArr.add(2, "");
            }
            // A new adapter is created on each bind and given the author name along with the URLs.
            adapter = new RecyleGridImgAdapter(imgsArr, context, post.getAuthorName());
            recyImgs.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Shrinks the heart vertically from 1.2 back to normal scale over 200 ms after a like.
     */
    private void likedAnim(View view) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "scaleY", 1.2f, 1f);
        anim.setDuration(200);
        anim.start();
    }

    /**
     * Spins the follow button half a turn in 800 ms, then fades it in 500 ms. When the fade ends
     * the button is hidden, the menu icon shown, alpha restored to 1 for the next time the button
     * appears, and the listener gets the followed user's id.
     */
    private void followAnim(final LikePost post) {
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(followBtn, "rotation", 0f, 180f);
        anim1.setDuration(800);
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(followBtn, "alpha", 1f, 0f);
        anim2.setDuration(500);
        anim2.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                imgMenu.setVisibility(View.VISIBLE);
                followBtn.setVisibility(View.GONE);
                followBtn.setAlpha(1f);
                if (followListener != null) {
                    followListener.onFollow(post.getUser().getObjectId());
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        anim1.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        // after makes the fade start once the rotation ends, so the whole sequence takes about
        // 1300 ms.
        animatorSet.play(anim2).after(anim1);
        animatorSet.start();
    }

    /**
     * 展示关注按钮
     *
     * @param followed
     */
    public void showFollowBtn(boolean followed) {
        // Stores the state the follow click reads, shows the button in both cases and sets its
        // label and selected state to match.
        isFollowed = followed;
        followBtn.setVisibility(View.VISIBLE);
        if (followed) {
            followBtn.setText("已关注");
            followBtn.setSelected(true);
        } else {
            followBtn.setText("关注");
            followBtn.setSelected(false);
        }
    }

    public void hideChatLike() {
        // Hides the time layout of the row.
        timeLayout.setVisibility(View.GONE);
    }

    private void openUserHomePage(LikePost post) {
        // Shared by taps on the avatar and on the author name.
        MyHomePageActivity.open(context, post.getUser());
    }
}
