/*
 * Binds one post object into a recycler row and wires every interaction on that row. The adapter
 * constructs the holder, must call initView once so the child views are looked up, and then on
 * each bind calls fillListViewItem to fill them and setLikeCountOnClickListener, and optionally
 * setAudioPlarImageOnClickListener, to attach handlers. Filling sets the visibility and content of
 * tags, images, video, badges, poem card, counters, audio bar and action button from the post's
 * fields. It also posts Runnables to the quote view so that truncation and the link span run after
 * layout. Clicks route by the post's jumpKind and adKind, call cloud functions for like, collect
 * and sticking, and write share data into fields of the host activity. Like and collect state is
 * changed in place on the post object.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.audios.AudioPlayer;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.me.MyHomePageActivity;
import com.daltetec.com.xichuangzhu.model.PostCollection;
import com.daltetec.com.xichuangzhu.model.TopicModel;
import com.daltetec.com.xichuangzhu.photoview.BigImageBrowser;
import com.daltetec.com.xichuangzhu.poetry.CommentListAct;
import com.daltetec.com.xichuangzhu.poetry.CommentListVpAct;
import com.daltetec.com.xichuangzhu.poetry.EditPostActivity;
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
 * Every view field below stays null until initView runs, so no fill or listener method may be
 * called before it.
 */
public class PostRecycleItemView extends RecyclerView.ViewHolder {
    /**
     * Used to start activities and also cast to XCZBaseFragmentActivity (share, edit) and
     * MyHomePageActivity (stick refresh), so those paths need a context of that type.
     */
    private Context context;
    /**
     * The row view handed to the RecyclerView superclass; initPostItemView searches it for every
     * child view.
     */
    private View rootView;

    private ImageView imgMenu;
    private LinearLayout  rewardlayout;
    private TextView rewardCount;
    private ImageView  imgAvator;
    private TextView authorName;
    private LinearLayout postItemLayout;
    private TextView quote;
    private TextView title;
    private TextView poetryTitle;
    private TextView poetryContent;
    private TextView dateTime;
    private LinearLayout myChatLayout;
    private TextView chatsCount;
    private LinearLayout myLikeLayout;
    private TextView likesCount;
    private ImageView imgShare;
    private TextView jing;
    private TextView ding;
    private TextView review;
    private TextView privacy;
    private ImageView myLikeButton;
    private LinearLayout poetryLayout;
    private RelativeLayout audioCtrlLayout;
    private ProgressBar audioPlayProgress;
    private ImageView audioPlayImage;
    private TextView audioTimeText;
    private TextView expand;
    private TextView channelName;
    private LinearLayout channelLine;
    private LinearLayout commentLayout;
    private View underLine;
    private ShareContentView shareContent;

    /**
     * Shown when the post has zero or one image entries; recyImgs is used instead for two or more.
     */
    private PostImageView oneImg;
    /**
     * Hidden unless the post has a video URL; its height is recomputed from the video's aspect
     * ratio on each bind.
     */
    private JZVideoPlayerStandard myVideoView;
    private RecyclerView recyImgs;
    /**
     * Replaced with a new instance on every multi-image bind, so it only ever holds the current
     * post's URLs.
     */
    private RecyleGridImgAdapter adapter;
    /**
     * Created once per holder so repeated initialisation does not stack spacing on the grid.
     */
    private SpaceItemDecoration decoration;
    /**
     * Shared by market, topic and collection targets; initGoBuy sets its text and click target per
     * post.
     */
    private TextView goBuy;

    /**
     * Receives the Works stored as the poem card's tag; may be null, in which case card clicks do
     * nothing.
     */
    private OnPostClickListener listener;
    /**
     * Notified only after a like or unlike call reports success, after the row and the post are
     * already updated.
     */
    DoLikeListener doLikeListener;
    /**
     * This class calls only delete() on it, after a successful delete.
     */
    CollectListener collectListener;
 private FlowLayout tagFlow;
    /**
     * Defaults to false, so the badge stays hidden unless setJing(true) is called before
     * fillListViewItem.
     */
    private boolean showJing;
    /**
     * The adapter's own list, which may also hold items that are not posts; null makes gotoVp open
     * a single-post comment screen instead of the pager.
     */
    private List<Object> likePosts;
    /**
     * Set by initView; the value "comment" lifts the title's line limit during filling.
     */
    private String from;

    /**
     * Read only inside fillListViewItem, so it affects the next bind, not the one already shown.
     */
    public void setJing(boolean showJing) {
        this.showJing = showJing;
    }

    /**
     * Only stores references; no view lookup happens here, so initView must be called before any
     * other method.
     */
    public PostRecycleItemView(Context context, View rootView, OnPostClickListener listener,
                               List<Object> likePosts) {
        super(rootView);
        this.listener = listener;
        this.context = context;
        this.rootView = rootView;
        this.likePosts = likePosts;
    }

    /**
     * Stores the context tag and looks up the views. The poem card's click listener is attached
     * once here and reads its Works from the view tag that fillListViewItem sets on every bind.
     */
    public void initView(String from) {
        this.from = from;
        initPostItemView(rootView);
        poetryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnPostClickListener(v);
            }
        });
    }

    /**
     * Casts the card's tag to Works; if no bind ever set a tag, the listener receives null.
     */
    private void OnPostClickListener(View v) {
        if (listener != null) {
            listener.onClick((Works) v.getTag());
        }
    }


    /**
     * Each id must exist in the row layout; a missing id leaves a null field that the first fill
     * call will dereference.
     */
    private void initPostItemView(View rootView) {
        imgMenu = rootView.findViewById(R.id.img_menu);
        imgAvator = rootView.findViewById(R.id.img_avatar);
        authorName = rootView.findViewById(R.id.author_name);
        postItemLayout = rootView.findViewById(R.id.post_item_layout);
        quote = rootView.findViewById(R.id.quote);
        title = rootView.findViewById(R.id.title);
        poetryLayout = rootView.findViewById(R.id.layout_poetry);
        poetryTitle = rootView.findViewById(R.id.poetry_title);
        poetryContent = rootView.findViewById(R.id.poetry_content);
        dateTime = rootView.findViewById(R.id.date_time);

        myChatLayout = rootView.findViewById(R.id.my_chat);
        chatsCount = rootView.findViewById(R.id.comments_count);

        myLikeLayout = rootView.findViewById(R.id.my_like);
        myLikeButton = rootView.findViewById(R.id.heart_outline);

        rewardlayout = rootView.findViewById(R.id.my_reward);

        likesCount = rootView.findViewById(R.id.likes_count);
        rewardCount = rootView.findViewById(R.id.reward_count);

        imgShare = rootView.findViewById(R.id.pt_share);
        jing = rootView.findViewById(R.id.post_jing);
        ding = rootView.findViewById(R.id.post_ding);
        review = rootView.findViewById(R.id.post_review);
        privacy = rootView.findViewById(R.id.post_privacy);

        goBuy = rootView.findViewById(R.id.go_buy);

        //音频控件
        audioCtrlLayout = rootView.findViewById(R.id.audio_ctrl_layout);
        audioPlayProgress = rootView.findViewById(R.id.play_progress);
        audioPlayImage = rootView.findViewById(R.id.sound_image);
        audioTimeText = rootView.findViewById(R.id.time_text);
        expand = rootView.findViewById(R.id.expand);
        channelName = rootView.findViewById(R.id.channel_name);
        channelLine = rootView.findViewById(R.id.channel_line);
        commentLayout = rootView.findViewById(R.id.layout_quote);

        underLine = rootView.findViewById(R.id.post_item_line);

        shareContent = rootView.findViewById(R.id.share_content);
        //图片
        oneImg = rootView.findViewById(R.id.one_img);
        recyImgs = rootView.findViewById(R.id.post_imgs);

        // Three columns; auto-measure lets the grid wrap its rows inside the outer list item
        // instead of taking a fixed height.
        final GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);
        recyImgs.setLayoutManager(layoutManager);
        // Fixed size and disabled nested scrolling make the outer list handle all scrolling, with
        // the grid only laying out its cells.
        recyImgs.setHasFixedSize(true);
        recyImgs.setNestedScrollingEnabled(false);
        // The null guard stops a second call on the same holder from adding another decoration.
        if (decoration == null) {
            decoration = new SpaceItemDecoration(20, 20);
            recyImgs.addItemDecoration(decoration);
        }
        // 视频
        myVideoView = rootView.findViewById(R.id.my_video);
        tagFlow=rootView.findViewById(R.id.flowTag);
    }




    /**
     * Only turns the divider on; nothing in this class hides it again, so a recycled holder keeps
     * it visible.
     */
    public void showLine() {
        underLine.setVisibility(View.VISIBLE);
    }


    /**
     * Because holders are recycled, most branches below set a view both visible and hidden so that
     * state from a previous post does not remain. The three helper calls at the end run last on
     * purpose: doReviewState overrides the share icon's visibility set above, and addLinkSpan's
     * posted Runnable is queued after the market-truncation Runnable, so its text wins.
     */
    public void fillListViewItem(final LikePost post, boolean isPoetryVisible, boolean isChannelVisibled) {
        //处理话题

          initTags(post);

        // 处理图片列表
        initImgs(post);
        //初始化视频
        initVideo(post);
        // Formats the creation time relative to today.
        dateTime.setText(DateTimeFormat.fromTodayString(post.getCreatedAt()));

        // The width is read at bind time; before the first layout pass it is 0.
        ImageUtils.loadImage(post.getAvatarUrl(imgAvator.getWidth()), imgAvator);
        // Avatar and author name both open the author's home page.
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
            title.setVisibility(View.VISIBLE);
            title.setText(post.getTitle());
        }

        // Only the comment context removes the title's cap; elsewhere the limit from the layout or
        // an earlier bind stays in force.
        if (from != null && from.equals("comment")) {
            title.setMaxLines(Integer.MAX_VALUE);
        }
        // Text is set before the emptiness check, so an empty quote is also cleared from a
        // recycled view.
        quote.setText(post.getQuote());

        if (TextUtils.isEmpty(post.getQuote())) {
            quote.setVisibility(View.GONE);
        } else {
            quote.setVisibility(View.VISIBLE);
            // Audio, writing and music posts get 20 px of bottom padding under the quote; the else
            // branch resets it to 0 for recycled holders.
            if (post.isAudioPost() || post.isWritingPost() || post.isMusicPost()) {
                quote.setPadding(0, 0, 0, 20);
            } else {
                quote.setPadding(0, 0, 0, 0);
            }
        }
        if (showJing) {

                // A post with no "selected" field counts as not selected.
                if (post.getBoolean("selected")) {
                    jing.setVisibility(View.VISIBLE);
                    jing.setText("精");
                } else {
                    jing.setVisibility(View.GONE);
                }
            } else{
            jing.setVisibility(View.GONE);

        }

        // Any non-zero review state shows its label; a negative state also hides sharing
        // (doReviewState) and blocks row clicks (clickPostNew).
        if (post.getReviewState() != 0) {
            review.setVisibility(View.VISIBLE);
            review.setText(post.getReviewText());
        } else {
            review.setVisibility(View.GONE);
        }

        updatePrivacy(post);

        // The pinned badge shows only on the user home page and only for posts the user has pinned
        // there.
        if (post.isUserSticked() && context instanceof MyHomePageActivity) {
            ding.setVisibility(View.VISIBLE);
        } else {
            ding.setVisibility(View.GONE);
        }

        // Day-reward posts hide both the menu and the share icon; doReviewState may hide the share
        // icon again afterwards.
        imgMenu.setVisibility(post.isDayRewarPost()?View.GONE:View.VISIBLE);
        imgShare.setVisibility(post.isDayRewarPost()?View.GONE:View.VISIBLE);

        Works works = post.getWorks();

        // The card needs both the caller's flag and a non-null Works; its tag is what the card
        // click hands to the listener.
        if (isPoetryVisible) {
            if (works != null) {
                poetryLayout.setVisibility(View.VISIBLE);
                poetryTitle.setText(works.getTitle());
                poetryContent.setText(works.getContent());
                poetryLayout.setTag(works);
            } else {
                poetryLayout.setVisibility(View.GONE);
            }
        } else {
            poetryLayout.setVisibility(View.GONE);
        }

        // A zero count is shown as empty text rather than "0".
        chatsCount.setText(post.getCommentsCount() == 0 ? "" : String.valueOf(post.getCommentsCount()));

        likesCount.setText(post.getLikesCount() == 0 ? "" : String.valueOf(post.getLikesCount()));
        // The reward area is hidden at zero, but its count text is still set so it is correct when
        // shown.
        if (post.getRewardsCount()==0){
            rewardlayout.setVisibility(View.GONE);
        }else{
            rewardlayout.setVisibility(View.VISIBLE);
        }
        rewardCount.setText(String.valueOf(post.getRewardsCount()));

        if (post.isLiked()) {
            myLikeButton.setImageResource(R.drawable.heart_on);
        } else {
            myLikeButton.setImageResource(R.drawable.heart_off);
        }


        //音频播放控件
        if (TextUtils.isEmpty(post.getAudioUrl())) {
            audioCtrlLayout.setVisibility(View.GONE);
        } else {
            // This padding is applied only when an audio URL is present.
            commentLayout.setPadding(0, 0, 0, 10);
            audioCtrlLayout.setVisibility(View.VISIBLE);
            int minutes = (int) post.getDuration() / 60;
            int sec = (int) post.getDuration() % 60;
            String time = sec + "\"";
            if (minutes != 0) {
                time = minutes + "'" + time;
            }
            audioTimeText.setText(time);
        }

        // The expanded flag lives on the post object, so an expanded quote stays expanded when its
        // row is re-bound.
        quote.setMaxLines(post.isExpanded() ? Integer.MAX_VALUE : 4);
        if (post.isMarketPost()) {
            // Posting defers the check until after layout, when getLayout returns the measured
            // lines.
            quote.post(new Runnable() {
                @Override
                public void run() {
                    Layout quoteLayout = quote.getLayout();
                    // With no layout yet there is nothing to measure, so the expand link stays
                    // hidden.
                    if (null == quote || null == quoteLayout) {
                        expand.setVisibility(View.GONE);
                        return;
                    }
                    int lines = quoteLayout.getLineCount();
                    // The expand check only applies when the layout has exactly four lines, which
                    // matches maxLines 4. If the last line is ellipsized, the text is cut at the
                    // start of line four plus 13 characters and "..." is added. For example, if
                    // line four starts at character 80, the first 93 characters are kept. The
                    // cut never goes past the end of the text.
                    if (lines == 4) {
                        // A non-zero ellipsis count on the fourth line means the full quote did
                        // not fit in four lines.
                        int ellipsisCount = quoteLayout.getEllipsisCount(lines - 1);
                        if (ellipsisCount == 0) {
                            expand.setVisibility(View.GONE);
                        } else {
                            int end = quoteLayout.getLineStart(lines - 1); //得到这一行的起始字符position
                            String text = quote.getText().toString();
                            String note = text.substring(0, Math.min(end + 13, text.length()));
                            note = note.concat("...");
                            quote.setText(note);
                            expand.setVisibility(View.VISIBLE);
                        }
                    } else {
                        expand.setVisibility(View.GONE);
                    }
                }
            });
            // Expanding stores the flag on the post, restores the untruncated quote and removes
            // the line cap.
            expand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    post.setExpanded(true);
                    quote.setText(post.getQuote());
                    quote.setMaxLines(Integer.MAX_VALUE);
                    expand.setVisibility(View.GONE);
                }
            });
            // Both branches show the comment area; only the expand link differs.
            myChatLayout.setVisibility(View.VISIBLE);
        } else {
            myChatLayout.setVisibility(View.VISIBLE);
            expand.setVisibility(View.GONE);
        }


        authorName.setText(post.getAuthorName());

        // The channel row is shown only when the caller asks for it.
        if (isChannelVisibled) {
            channelLine.setVisibility(View.VISIBLE);
            channelName.setText(post.getChannelName());
        } else {
            channelLine.setVisibility(View.GONE);

        }
        // Runs after the quote text and line cap are set above, since its posted Runnable replaces
        // both.
        addLinkSpan(post);
        doReviewState(post);
        initGoBuy(post);
    }

    /**
     * Market posts always show the buy button. Other posts follow jumpKind: 3 goes to a topic, 4
     * goes to a collection, and 0 or unknown values hide the button. Kind 2, or a kind 3 or 4 post
     * with a missing target, also hides the button.
     */
    private void initGoBuy(final LikePost post) {
        // Read before the market check even though market posts ignore it.
        int jumpKind = post.getJumpKind();
        if (post.isMarketPost() ) {
            goBuy.setVisibility(View.VISIBLE);
            goBuy.setText("前往购买 >");
            goBuy .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the market page with the post's ad URL, title and quote.
                    Utils.gotoMarket(context, post.getAdUrl(), post.getTitle(), post.getQuote());
                }
            });
        } else {
                // Hidden first, so every branch that does not explicitly show it leaves it hidden.
                goBuy.setVisibility(View.GONE);
                if (jumpKind == 0) {
                    goBuy.setVisibility(View.GONE);
                } else if (jumpKind == 2) {

                }  else if (jumpKind == 3) {
                    // The button appears only when the topic object is present; otherwise it stays
                    // hidden.
                    final TopicModel topicModel = post.getTopic();
                    if (topicModel != null) {
                        goBuy.setVisibility(View.VISIBLE);
                        goBuy.setText("前往活动 >");
                        goBuy .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                context.startActivity(new Intent(context, TopicDetailActivity.class)
                                        .putExtra("topicId", topicModel.getObjectId()));
                            }
                        });
                    }
                } else if (jumpKind == 4) {
                    // The collection target is handled the same way: no collection object, no
                    // button.
                    final PostCollection collection = post.getCollection();
                    if (collection != null) {
                        goBuy.setVisibility(View.VISIBLE);
                        goBuy.setText("前往专辑 >");
                        goBuy .setOnClickListener(new View.OnClickListener() {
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
    }

    /**
     * Runs after the visibility set from isDayRewarPost, so a negative review state always wins
     * and hides sharing.
     */
    private void doReviewState(LikePost post) {
        if (post.getReviewState() < 0) {
            imgShare.setVisibility(View.GONE);

        }
    }

    /**
     * Also called from the privacy dialog, so the label updates right away without a full rebind.
     */
    private void updatePrivacy(LikePost post) {
        L.i("getPrivacyState:" + post.getPrivacyState());
        if (post.getPrivacyState() != 0) {
            privacy.setVisibility(View.VISIBLE);
            privacy.setText("仅自己可见");
        } else {
            privacy.setText("");
            privacy.setVisibility(View.GONE);
        }
    }

    /**
     * Applies only when the external URL, the title and the quote are all non-empty. It appends
     * the title after the quote as a coloured, clickable link with an icon in front of it.
     */
    private void addLinkSpan(final LikePost post) {
        try {
            if (!TextUtils.isEmpty(post.getExternalUrl()) && !TextUtils.isEmpty(post.getTitle()) && !TextUtils.isEmpty(post.getQuote())) {
                quote.post(new Runnable() {
                    @Override
                    public void run() {
                        // The trailing space is the single character the icon span later replaces.
                        String quoteStr = post.getQuote() + " ";
                        if (quote.getLayout() != null) {
                            // Right edge of the quote's last line. For a 1080 px screen the
                            // threshold is 864 px; a last line ending at 900 px gets a newline, so
                            // the icon and title start on their own line.
                            float position = quote.getLayout().getLineRight(quote.getLineCount() - 1);
                            L.i("right==" + position);
                            if (position > Utils.getScreenWidth(context) * 8.0f / 10) {
                                quoteStr = post.getQuote() + "\n ";
                                L.i("right==>>>>");
                            }
                        }
                        // The colour is given as an ARGB literal with a fully opaque alpha byte.
                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xff8b8b8b);

                        // Below API 21 the quote is left as plain text with no link.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            SpannableString spannableString = new SpannableString(quoteStr + post.getTitle());
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // A sample size of 3 decodes the icon at one third of its width and
                            // height.
                            options.inSampleSize = 3;
                            Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.post_link, options);
                            CenterImageSpan span = new CenterImageSpan(context, bmp);
                            L.i("span==" + span);
                            ClickableSpan clickSpan = new ClickableSpan() {
                                @Override
                                public void onClick(View widget) {
                                    doSpanClickPost(post);
                                }

                                @Override
                                public void updateDrawState(TextPaint ds) {
                                    super.updateDrawState(ds);
                                    ds.setUnderlineText(false);
                                }
                            };
                            // Click and colour cover only the title part. For quote "abc",
                            // quoteStr is "abc " (length 4): the icon covers index 3 to 4, and the
                            // title runs from 4 to the end.
                            spannableString.setSpan(clickSpan, quoteStr.length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spannableString.setSpan(colorSpan, quoteStr.length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spannableString.setSpan(span, quoteStr.length() - 1, quoteStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                            // LinkMovementMethod is what lets a ClickableSpan receive taps inside
                            // a TextView.
                            quote.setMovementMethod(LinkMovementMethod.getInstance());
                            quote.setText(spannableString);
                            // A transparent highlight stops the link from flashing a colour when
                            // pressed.
                            quote.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
                            // Consumes long presses and does nothing. Since this runs in a posted
                            // Runnable, it replaces any long-click listener on the quote that was
                            // set before it ran, such as the copy popup.
                            quote.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    return true;
                                }
                            });
                            // Uncapped so the appended link is never cut off by the four-line
                            // limit.
                            quote.setMaxLines(Integer.MAX_VALUE);

                        }
                    }
                });

            }
        } catch (Exception e) {

        }
    }

    /**
     * Ad kinds 0 and 1 open the market page, and every other kind opens the URL in a web view; an
     * empty URL does nothing.
     */
    private void doSpanClickPost(LikePost post) {
        String adUrl = post.getAdUrl();
        int adKind = post.getAdKind();
        if (!TextUtils.isEmpty(adUrl)) {
            if (adKind == 0 || adKind == 1) {
                Utils.gotoMarket(context, adUrl, post.getTitle(), post.getQuote());
            } else {
                Utils.goExplorerView(context, adUrl);
            }
        }
    }

    /**
     * The holder is reused, so old tag views are removed before the new ones are added. A null or
     * empty tag list hides the flow entirely.
     */
    private void initTags(final LikePost post) {
         List<PostTag> postTags=post.getTags();
         if (postTags!=null&&postTags.size()>0){
             tagFlow.setVisibility(View.VISIBLE);
             if (tagFlow.getChildCount()>0){
                 tagFlow.removeAllViews();
             }

                for (final PostTag  postTag: postTags) {
                    // Inflating with a null parent means the tag layout's own root layout params
                    // are ignored, and FlowLayout applies its defaults.
                    TextView textView=(TextView)(LayoutInflater.from(context).inflate(R.layout.post_tag_view,null));
                    textView.setText("# "+postTag.getName());
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The tag is passed to the next screen as its string form, not as an
                            // object.
                            context.startActivity(new Intent(context, TagPostsActivity.class)
                            .putExtra("postTag",postTag.toString()));
                        }
                    });
                    tagFlow.addView(textView);
                }

         }else {
             tagFlow.setVisibility(View.GONE);
         }
    }
    /**
     * Once enabled, nothing in this class disables selection again on that holder.
     */
    public  void setSelected(){
        quote.setTextIsSelectable(true);//长按可选
        quote.setClickable(true);
        quote.setFocusable(true);
    }
    /**
     * Available width is the screen width minus 30 dp, and height is scaled by the video's aspect
     * ratio. For a 1080 px screen at density 3, the width is 990; a 1920x1080 video gives
     * 1080*990/1920 = 556 after integer division. Multiplying before dividing keeps that
     * precision, and the zero-width guard avoids dividing by zero.
     */
    private void initVideo(LikePost post) {
        if (!TextUtils.isEmpty(post.getVideoUrl())) {
            myVideoView.setVisibility(View.VISIBLE);
            if (post.getVideoWidth()!=0) {
                myVideoView.getLayoutParams().height = post.getVideoHeight() * (Utils.getScreenWidth(context) - Utils.dip2px(context, 30)) / post.getVideoWidth();
            }
            myVideoView.setUp(post.getVideoUrl(), 0, "");
            // The cover image is loaded into the player's thumbnail view, which shows until
            // playback starts.
            ImageUtils.loadImage(post.getVideoCover(), myVideoView.thumbImageView);
        } else {
            myVideoView.setVisibility(View.GONE);
        }
    }

    /**
     * Attaches all click handlers for the bound post. When clickable is false, the method returns
     * before the quote and row click handlers, but the menu, share, like, long-press, comment and
     * reward handlers are already set. position is the adapter position later used to open the
     * comment pager.
     */
    public void setLikeCountOnClickListener(final LikePost post, boolean clickable, final int position) {
        imgMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow(post);
            }
        });
        imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing requires a logged-in user; otherwise the login screen opens and nothing
                // is shared.
                if (AVUser.getCurrentUser() == null) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                    return;
                }
                //全局变量，分享操作调用
                final XCZBaseFragmentActivity mainAct = (XCZBaseFragmentActivity) context;
                // Video posts share the post URL with the video cover. A missing title falls back
                // to the author plus a video label, with the work's title added when there is a
                // work.
                if (!TextUtils.isEmpty(post.getVideoUrl())) {
                    mainAct.targetUrl = Utils.getShareUrl(post.getObjectId());
                    mainAct.userImg = post.getVideoCover();
                    mainAct.shType = 1;
                    if (!TextUtils.isEmpty(post.getTitle())) {
                        mainAct.title = post.getTitle();
                    } else {
                        if (post.getWorks() != null) {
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
                }

                else if (post.isMarketPost()) {
                    // Market posts share the market URL with a fixed title instead of the post
                    // link.
                    mainAct.targetUrl = post.getMarketUrl();
                    mainAct.userImg = post.getAvatarUrl(200);
                    mainAct.shType = 1;
                    mainAct.title = "西窗市集·诗词之美";
                    mainAct.content = post.getQuote();
                    mainAct.showSharePopupWindow();
                }
                else {
                    // All other posts offer a choice: index 0 shares the web link and index 1
                    // shares a rendered picture.
                    List<String> menus = new ArrayList<String>();
                    menus.add(context.getString(R.string.shareweb));
                    menus.add(context.getString(R.string.sharepic));
                    final MenuDialog.Builder builder = new MenuDialog.Builder(context);
                    builder.showItem(menus, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (position == 1) {
                                // The loading dialog stays up until the share view reports that
                                // its content has loaded.
                                final LoadingDialog progressDialog = new LoadingDialog(context);
                                progressDialog.show();
                                // The completion callback is installed before setData, so it is in
                                // place before the loading starts.
                                shareContent.setOnComplete(new ShareContentView.LoadCompleteListener() {
                                    @Override
                                    public void loadComplete() {
                                        progressDialog.dismiss();
                                        // Type 4 tells the popup to share the captured view rather
                                        // than a link.
                                        mainAct.screenShotView = shareContent.getShareView();
                                        mainAct.shType = 4;
                                        // Posting the popup onto shareContent defers it until the
                                        // view's pending layout work has run.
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
                                // The link option builds the title from the author and channel
                                // name, adding the work title when a work is present.
                                mainAct.targetUrl = Utils.getShareUrl(post.getObjectId());
                                mainAct.userImg = post.getAvatarUrl(200);
                                mainAct.shType = 1;
                                if (!TextUtils.isEmpty(post.getTitle())) {
                                    mainAct.title = post.getTitle();
                                } else {
                                    if (post.getWorks() != null) {
                                        mainAct.title = post.getAuthorName() + "的" + post.getChannelName() + "《" + post.getWorks().getTitle() + "》·诗词之美";
                                    } else {
                                        mainAct.title = post.getAuthorName() + "的" + post.getChannelName();
                                    }
                                }
                                mainAct.content = post.getQuote();
                                mainAct.showSharePopupWindow();
                            }
                            // The chooser closes after either option.
                            builder.dismiss();
                        }
                    });

                }

            }
        });

        myLikeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Liking requires login as well.
                if (AVUser.getCurrentUser() == null) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                    return;
                }
                if (post == null) return;
                // The count is captured at click time, so a post showing 7 likes shows 8 after a
                // successful like and 6 after a successful unlike.
                final int count = post.getLikesCount();
                if (!post.isLiked()) {
                    //执行likePost云函数
                    Map<String, String> params = new HashMap<>();
                    params.put("userId", AVUser.getCurrentUser().getObjectId());
                    params.put("postId", post.getObjectId());
                    //点赞
                    AVCloudApiUtils.callFunctionInBackground("likePost", params, new FunctionCallback<Object>() {

                        @Override
                        public void done(Object object, AVException e) {
                            if (null == e && object != null) {
                                // The result is cast to a map whose succeeded entry must be a
                                // Boolean; the row changes only when it is true.
                                if ((boolean) ((Map<String, Object>) object).get("succeeded")) {
                                    likesCount.setText(String.valueOf(count + 1));
                                    // Incrementing the post keeps later binds of this same object
                                    // consistent with the number shown now.
                                    post.increment("likesCount");
                                    myLikeButton.setImageResource(R.drawable.heart_on);
                                    likedAnim(myLikeButton);


                                    post.setLiked(true);
                                    if (doLikeListener != null) doLikeListener.doLike();

                                }
                            }
                        }
                    });
                } else {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("userId", AVUser.getCurrentUser().getObjectId());
                    params.put("postId", post.getObjectId());
                    //取消点赞
                    AVCloudApiUtils.callFunctionInBackground("unlikePost", params, new FunctionCallback<Object>() {
                        @Override
                        public void done(Object object, AVException e) {
                            if (null == e && object != null) {
                                if ((Boolean) ((Map<String, Object>) object).get("succeeded")) {
                                    likesCount.setText(String.valueOf(count - 1));
                                    myLikeButton.setImageResource(R.drawable.heart_off);
                                    post.setLiked(false);

                                    // The unlike path mirrors the like path, but with no
                                    // animation.
                                    post.increment("likesCount", -1);
                                    if (doLikeListener != null) doLikeListener.doLike();
                                }
                            }
                        }
                    });
                }
            }
        });
        // Long-pressing the quote or the whole row shows the copy popup for the quote text.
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
        // The comment area always opens the pager, even when clickable is false.
        myChatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //跳转前，先移除review为负数的Object
                gotoVp(post, position);

            }
        });
        //打赏帖子
        rewardlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doClickPost(post, position);
            }
        });
        // Non-clickable rows stop here, so tapping their text or body does nothing.
        if (!clickable) return;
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
     * Delegates to clickPostNew.
     */
    private void doClickPost(LikePost post, int position) {
        clickPostNew(post, position);
    }

    //跳转逻辑

    public void clickPostNew(final LikePost post, final int position) {
        if (post.getReviewState() < 0) return;
        int jumpKind = post.getJumpKind();
        int adKind = 0;
        String url = "";
        if (jumpKind == 1) {
            adKind = post.getAdKind();
            url = post.getAdUrl();
            if (adKind == 0 || adKind == 1) {
                Utils.gotoMarket(context, url, post.getTitle(), post.getQuote());
            } else {
                Utils.goExplorerView(context, url);
            }

        }  else if (jumpKind == 2) {

        }  else if (jumpKind == 3) {
            TopicModel topicModel = post.getTopic();
            if (topicModel != null) {
                context.startActivity(new Intent(context, TopicDetailActivity.class)
                        .putExtra("topicId", topicModel.getObjectId()));
            }
        } else if (jumpKind == 4) {
            PostCollection collection = post.getCollection();
            if (collection != null) {
                context.startActivity(new Intent(context, PostSubjectActivity.class)
                        .putExtra("postCollectionId", collection.getObjectId()));
            }
        } else {
            if (post.getAlbum()==null){
                url = post.getAdUrl();
                adKind = post.getAdKind();
                if (!TextUtils.isEmpty(url)) {
                    if (adKind == 0 || adKind == 1) {
                        Utils.gotoMarket(context, url, post.getTitle(), post.getQuote());
                    } else {
                        Utils.goExplorerView(context, url);
                    }
                } else {
                    gotoVp(post, position);
                }
            }

        }
    }

    /**
     * With no shared list, only this post is passed to a single comment screen. Otherwise the
     * visible posts are serialized to shared preferences under POST_LIST, and the pager opens at
     * the adjusted position.
     */
    private void gotoVp(LikePost post, int position) {
        if (likePosts == null) {
            Intent intent = new Intent(context, CommentListAct.class);
            intent.putExtra(LikePost.class.getSimpleName(), post.toString());
            intent.putExtra("title", "返回");
            context.startActivity(intent);
        } else {
            boolean showDing = false;
            List<String> list = new ArrayList<>();
            // The pager receives only posts whose review state is not negative. Position is
            // reduced once for each hidden post that comes before the clicked one.
            final int clicked = position;
            int index = -1;
            // Example: for [A, B with negative review state, C], clicking C at position 2 gives
            // position 1 and the list [A, C], so index 1 is C.
            for (Object likePost : likePosts) {
                index++;
                if (likePost instanceof LikePost) {
                    LikePost item = (LikePost) likePost;
                    if (item.getReviewState() < 0) {
                        if (index < clicked) position--;
                        continue;
                    } else {
                        list.add(item.toString());
                    }
                } else {
                    // An entry that is not a post is left out of the list and only sets the flag.
                    showDing = true;
                }
            }
            // When such an entry exists, the position is lowered by one only if it is above 1. For
            // [X, A, B], clicking B at position 2 gives 1, which is B in the list [A, B].
            if (showDing && position > 1) {
                position--;
            }


            // The list goes through shared preferences rather than the intent, and the pager reads
            // it back under the same key.
            SharedPreferenceUtils.save(context, list, "POST_LIST");
            Intent intent = new Intent(context, CommentListVpAct.class);
            intent.putExtra("post", post.toString());
            intent.putExtra("position", position);
            context.startActivity(intent);
        }
    }

    /**
     * Tapping the progress control converts the post to an audio model, hands it to the player
     * singleton, and shows the floating player when the host activity supports it.
     */
    public void setAudioPlarImageOnClickListener(final LikePost post) {

        audioPlayProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    AudioModel audio = AudioModel.toAudioModel(post);
                    AudioPlayer.getInstance().initPlayer(audio);
                    if (context instanceof XCZBaseFragmentActivity) {
                        ((XCZBaseFragmentActivity) context).showFloatPlayer();
                    }
                }



        });
    }

    public interface OnPostClickListener {
        void onClick(Works works);
    }


    /**
     * Builds the menu labels from ownership, page and post state. The click handler switches on
     * the same label strings, so any label changed here must also be changed in the switch.
     */
    private void popupWindow(final LikePost post) {
        final List<String> menus = new ArrayList<>();
        AVUser user = AVUser. getCurrentUser();
        String userId=user!=null?user.getObjectId():"";
        // Compares the current user's id with the id of the post's user object, so that object
        // must be present on the post.
        boolean isMine = userId.equals(post.getAVObject("user").getObjectId());
        if (isMine) {
            menus.add("编辑");
            menus.add("添加到专辑");
        } else{
            menus.add("举报");
        }
        // Pin and unpin appear only for the user's own posts on the home page, which is also what
        // makes the later cast to MyHomePageActivity in the stick callback hold.
        if (context instanceof MyHomePageActivity && isMine) {
            if (!post.isUserSticked()) {
                menus.add("置顶");
            } else {
                menus.add("取消置顶");
            }
        }

        // The remove-from-collection label is offered only when the post is collected and someone
        // is logged in.
        if (post.getCollected() && AVUser.getCurrentUser() != null) {
            menus.add("取消收藏");
        } else {
            menus.add("收藏");
        }
        if (isMine) {
            menus.add("设置隐私保护");
            menus.add("删除");
        }

        // Download and add-to-playlist appear only for posts with audio.
        if (!TextUtils.isEmpty(post.getAudioUrl())) {
            menus.add("下载");
            menus.add("添加到播放列表");
        }
        MenuDialog.Builder builder = new MenuDialog.Builder(context);
        builder.showItem(menus, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Every action requires login; a logged-out user is sent to the login screen and
                // the menu stays open.
                if (AVUser.getCurrentUser() == null) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                    return;
                }

                switch (menus.get(position)) {
                    case "编辑":
                        Intent intent = new Intent(context, EditPostActivity.class);
                        intent.putExtra("post", post.toString());
                        ((XCZBaseFragmentActivity) context).startActivityForResult(intent, 27);
                        break;
                    case "收藏":
                        Map<String, String> params = new HashMap<>();
                        params.put("postId", post.getObjectId());
                        AVCloudApiUtils.callFunctionInBackground("collectPost", params, new FunctionCallback<Object>() {
                            @Override
                            public void done(Object o, AVException e) {
                                // An error or a missing result is reported as a failure.
                                Map<String, Object> data = (Map<String, Object>) o;
                                if (e != null || data == null || !(Boolean) data.get("succeeded")) {
                                    ToastUtils.shortShowToast("收藏失败，请重试！");
                                } else {
                                    // Only the local flag changes, which decides the next menu's
                                    // collect or remove label.
                                    post.setCollected(true);
                                    ToastUtils.shortShowToast("收藏成功！");
                                }
                            }
                        });
                        break;
                    case "取消收藏":
                        Map<String, String> params2 = new HashMap<>();
                        params2.put("postId", post.getObjectId());
                        AVCloudApiUtils.callFunctionInBackground("uncollectPost", params2, new FunctionCallback<Object>() {
                            @Override
                            public void done(Object o, AVException e) {
                                Map<String, Object> data = (Map<String, Object>) o;
                                if (e != null || data == null || !(Boolean) data.get("succeeded")) {
                                    ToastUtils.shortShowToast("操作失败，请重试！");
                                } else {
                                    post.setCollected(false);
                                    ToastUtils.shortShowToast("取消收藏成功！");
                                }
                            }
                        });
                        break;
                    case "举报":
                        CloudUtils.reportPost(context, post.getObjectId());
                        break;
                    case "删除":
                        // A successful delete notifies collectListener so the owner can remove the
                        // row; a failure only shows a toast.
                        AVCloudApiUtils.deleteInBackground(post, new DeleteCallback() {
                            @Override
                            public void done(AVException e) {
                                if (null == e) {
                                    ToastUtils.shortShowToast("删除成功！");
                                    if (collectListener != null)
                                        collectListener.delete();
                                } else {
                                    ToastUtils.shortShowToast("删除失败！");
                                }
                            }
                        });
                        break;
                    case "置顶":
                    case "取消置顶":
                        final LoadingDialog progressDialog = new LoadingDialog(context);
                        progressDialog.show();
                        // The cloud function is chosen by the current pin state.
                        String url = "stickPostInUserPage";
                        if (post.isUserSticked()) {
                            url = "unstickPostInUserPage";
                        }
                        Map<String, String> params3 = new HashMap<>();
                        params3.put("postId", post.getObjectId());
                        AVCloudApiUtils.callFunctionInBackground(url, params3, new FunctionCallback<Object>() {
                            @Override
                            public void done(Object o, AVException e) {
                                progressDialog.dismiss();
                                if (e == null) {
                                    // The post's pin flag is not updated here, so it still holds
                                    // the state from before the call: true means the post was just
                                    // unpinned.
                                    if (post.isUserSticked()) {
                                        ToastUtils.shortShowToast("取消成功");
                                    } else {
                                        showStick();
                                    }

                                    ((MyHomePageActivity) context).stickRefresh();
                                } else {
                                    ToastUtils.shortShowToast("操作失败");
                                }
                            }
                        });
                        break;
                    case "下载":
                        // Downloading is allowed for the user's own posts or for VIP users;
                        // everyone else is sent to the VIP page.
                        if (Utils.isMySelf(post.getUser()) || Utils.isVip(AVUser.getCurrentUser())) {
                            AudioLoadUtil.getInstance().load(context, post);
                        } else {
                            ActivityRouterUtils.goVipActivity(context);
                        }
                        break;

                    case "添加到播放列表":
                        AudioModel audio = AudioModel.toAudioModel(post);
                        // A false return means the audio is already in the playlist.
                        if (AudioPlayer.getInstance().addToList(audio)) {
                            ToastUtils.shortShowToast("添加成功");
                        } else {
                            ToastUtils.shortShowToast("已存在");
                        }
                        break;
                    case "添加到专辑":
                        new PostCollectionDialog(context,post.getObjectId()).show();
                        break;
                    case "设置隐私保护":
                        // Choice 0 stores privacy 0 (public) and choice 1 stores 3 (private). The
                        // local put comes first so that updatePrivacy shows the new label
                        // immediately.
                        String[] privacy = new String[]{"公开", "私密"};
                        new android.app.AlertDialog.Builder(context).setItems(privacy, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        post.put("privacy", 0);
                                        CloudUtils.setPostPrivacy(post.getObjectId(), 0);
                                        ToastUtils.shortShowToast("已设为公开");
                                        break;
                                    case 1:
                                        post.put("privacy", 3);
                                        CloudUtils.setPostPrivacy(post.getObjectId(), 3);
                                        ToastUtils.shortShowToast("已设为私密");
                                        break;
                                }
                                updatePrivacy(post);
                            }
                        }).show();

                        break;
                }
                // Reached after every handled label; the login redirect above returns before it,
                // so the menu is not dismissed in that case.
                builder.dismiss();
            }
        });

    }

    public void setCollectListener(CollectListener collectListener) {
        this.collectListener = collectListener;
    }

    public interface CollectListener {
        void delete();

        void cancle();

        void update();
    }

    public interface DoLikeListener {
        void doLike();
    }

    public void setDoLikeListener(DoLikeListener doLikeListener) {
        this.doLikeListener = doLikeListener;
    }

    /**
     * Reads the raw "images" list from the post. Zero or one entries use the single-image view
     * with the post's image URL; two or more fill the three-column grid.
     */
    private void initImgs(LikePost post) {
        final ArrayList<String> imgsList = new ArrayList<>();
        List<AVFile> imgs = (List) post.get("images");
        // With no image list and no image URL, the method hides recyImgs and oneImg and returns
        // early.
        if (imgs == null && TextUtils.isEmpty(post.getImageUrl())) {
            recyImgs.setVisibility(View.GONE);
            oneImg.setVisibility(View.GONE);
            return;
        }

        // Even with one list entry, the single view shows getImageUrl rather than that entry's
        // file URL.
        if (imgs == null || imgs.size() == 1 || imgs.size() == 0) {
            final String url = post.getImageUrl();
            if (TextUtils.isEmpty(url)) {
                recyImgs.setVisibility(View.GONE);
                oneImg.setVisibility(View.GONE);
                return;
            }
            // A URL ending in "gif" turns on the view's GIF display mode.
            if (url.endsWith("gif")) {
                oneImg.setGifShow(true);
            } else {
                oneImg.setGifShow(false);
            }
            recyImgs.setVisibility(View.GONE);
            oneImg.setVisibility(View.VISIBLE);
            oneImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // When the post has a market URL, tapping the image opens the market, with the
                    // external URL variant used when one exists. Otherwise the image opens
                    // full-screen in the browser.
                    String contentUrl = post.getMarketUrl();
                    if (!TextUtils.isEmpty(contentUrl)) {
                        String url = post.getExternalUrl();
                        if (TextUtils.isEmpty(url)) {
                            Utils.gotoMarket(context, contentUrl, post.getTitle(), post.getQuote());
                        } else {
                            Utils.gotoMarket(context, url, contentUrl, true, post.getTitle(), post.getQuote());
                        }
                    } else {
                        // Cleared first so repeated taps do not pile up copies of the URL.
                        imgsList.clear();
                        imgsList.add(url);
                        new BigImageBrowser(context).show(imgsList, 0, oneImg, post.getAuthorName());
                    }
                }
            });
            // Tablets get 60% of the screen width; on phones the height comes from
            // Utils.getImgHeight, and 0 keeps the layout's height.
            if (ScreenUtils.isTabletDevice(context)) {
                oneImg.getLayoutParams().width = (int) (ScreenUtils.getScreenWidth(context) * 0.6f);
            } else {
                int wh = Utils.getImgHeight(post, context);
                L.i("wh=============" + wh);
                if (wh != 0) {
                    oneImg.getLayoutParams().height = wh;
                }
            }

            // Clearing the old drawable stops a recycled view from briefly showing the previous
            // post's image while Glide loads.
            oneImg.setImageDrawable(null);
            Glide.with(context).load(Utils.getImgUrl(url, Utils.getScreenWidth(context))).into(oneImg);
        } else {

            if (imgs != null) {
                // At most nine images are used: with 12 files only the first 9 are read. Entries
                // that are not AVFile objects, or that have empty URLs, are skipped.
                int size = imgs.size() > 9 ? 9 : imgs.size();
                for(Object file :imgs.subList(0,size)) {
                    if (file instanceof AVFile) {
                        String url = ((AVFile) file).getUrl();
                        if (!TextUtils.isEmpty(url)) {
                            imgsList.add(url);
                        }
                    }
                }
            }
            recyImgs.setVisibility(View.VISIBLE);
            oneImg.setVisibility(View.GONE);

            // With exactly four images, an empty entry at index 2 turns [a, b, c, d] into [a, b,
            // "", c, d], so the three-column grid shows a, b on the first row and c, d on the
            // second.
            if (imgsList.size() == 4) {
                imgsList.add(2, "");
            }
            adapter = new RecyleGridImgAdapter(imgsList, context,post.getAuthorName());
            recyImgs.setAdapter(adapter);
        }

    }

    /**
     * Opens the home page of the post's user.
     */
    private void openUserHomePage(LikePost post) {
        MyHomePageActivity.open(context, post.getUser());
    }

    /**
     * Scales the view vertically from 1.2 down to 1.0 over 200 ms, so the heart pops after a like.
     */
    private void likedAnim(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "scaleY", 1.2f, 1.0f);
        animator.setDuration(200);
        animator.start();

    }

    /**
     * VIP users get no dialog. Others see a dialog whose message says a non-member pin expires
     * after 24 hours, with a button that opens the VIP page.
     */
    private void showStick() {
        if (Utils.isVip(AVUser.getCurrentUser())) {
            return;
        }
        final androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(context)
                .setTitle("置顶成功")
                .setMessage("非会员24小时失效，会员永久有效，立即开通会员？")
                .setCancelable(false)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton("开通会员", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityRouterUtils.goVipActivity(context);
                    }
                }).show();
        // On tablets the dialog is widened to 90% of the screen width once it is showing.
        if (ScreenUtils.isTabletDevice(context)) {
            if (dialog.getWindow() != null) {
                dialog.getWindow().setLayout((int) (ScreenUtils.getScreenWidth(context) * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }

    }


}
