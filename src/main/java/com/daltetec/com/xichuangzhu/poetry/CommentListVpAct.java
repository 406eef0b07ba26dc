/*
 * Shows a swipeable pager of posts, one CommentFragment per post, with a toolbar that acts on the
 * post in view. The starting post and page index come from the launching intent. The full list is
 * parsed on a background thread from a string list in shared preferences while a loading dialog
 * that cannot be dismissed is shown. currPost and frposition are the shared state: each page
 * change updates both and re-runs initToolbar, and every toolbar action (quote card, notes,
 * collect or report menu, share) reads currPost. Activity results and pay-status refreshes go to
 * the fragment at frposition through the adapter's position map.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.leancloud.AVException;
import cn.leancloud.AVObject;
import cn.leancloud.AVUser;
import cn.leancloud.callback.FunctionCallback;
import cn.leancloud.callback.SaveCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.fragment.CommentFragment;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.me.AddQuoteActivity;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.CloudUtils;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.SharedPreferenceUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.MenuDialog;
import com.daltetec.com.xichuangzhu.widget.ShareContentView;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentListVpAct extends CommentListActBase {
    private TextView noteCount;
    private LoadingDialog loadingDialog;
    private ViewPager comment_vp;
    /**
     * Backing list for the pager, filled by getPosts on the background thread before the adapter
     * is created; getCount and getItem read it directly.
     */
    private List<LikePost> postlist = new ArrayList<>();
    private LinearLayout notrWrite;
    private CommVPAdapter adapter;
    /**
     * Index of the page in view, first taken from the "position" extra and then replaced in
     * onPageSelected; it is also the key used to look up the live fragment in the adapter.
     */
    private int frposition;
    private ImageView create_quote;
    /**
     * Post the toolbar acts on: the intent's post until the first page change, then
     * postlist.get(index) for the selected page.
     */
    private LikePost currPost;
    private ImageView menu, share;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comm_list_vp);
        // The index must match the same post's position in the stored list, because
        // setCurrentItem(frposition) opens that page while currPost still holds the intent's post.
        frposition = getIntent().getIntExtra("position", 0);
        String postJson = getIntent().getStringExtra("post");
        currPost = (LikePost) AVCloudApiUtils.convertAVObject(postJson);
        loadingDialog = new LoadingDialog(this);
        // initTitle must run before initView, since initView calls initToolbar, which changes the
        // visibility of share, create_quote and notrWrite, and those fields are only bound in
        // initTitle.
        initTitle();
        initView();
        getPosts();
    }

    private void getPosts() {
        loadingDialog.show();
        // Neither an outside touch nor back closes the dialog, so it stays up until onPostExecute
        // dismisses it.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
        new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... strings) {
                // Entries that fail to parse are skipped in the loop below, so postlist can be
                // shorter than the stored list and later posts then shift down one index each.
                List<String> plist = (List<String>) SharedPreferenceUtils.get(CommentListVpAct.this, "POST_LIST");
                if (plist != null) {
                    for (String stPost : plist) {
                        try {
                            LikePost post = (LikePost) AVObject.parseAVObject(stPost);
                            postlist.add(post);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                loadingDialog.dismiss();
                // With an empty or missing stored list the pager is never built and adapter stays
                // null; the toolbar still works from the intent's post.
                if (postlist != null && postlist.size() > 0) {
                    initVp();
                }
            }
        }.execute();
    }

    private void initView() {
        initToolbar();
    }

    private void initVp() {
        comment_vp = (ViewPager) findViewById(R.id.comment_vp);
        adapter = new CommVPAdapter(getSupportFragmentManager());
        comment_vp.setAdapter(adapter);
        // The initial page is set before the listener is registered, so this jump does not fire
        // onPageSelected and currPost is not replaced from postlist for the first page.
        comment_vp.setCurrentItem(frposition);
        comment_vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                frposition = i;
                // Swiping changes the post every toolbar button acts on; initToolbar then updates
                // button visibility for that post.
                currPost = postlist.get(i);
                initToolbar();
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    private void initToolbar() {
        // Daily reward posts hide the share button; for every other post type the share button is
        // visible again, because the same views are reused across page changes.
        if (currPost.isDayRewarPost()) {
            share.setVisibility(View.GONE);
        } else {
            share.setVisibility(View.VISIBLE);
        }

        if (currPost.isOriginalPost()) {
            create_quote.setVisibility(View.VISIBLE);
        } else {
            create_quote.setVisibility(View.GONE);
        }
        // The notes entry appears only when the post has a linked work with a non-zero post count,
        // which is shown as text; for example, a count of 5 displays "5".
        if (currPost.getWorks() != null && currPost.getWorks().getPostCount()!=0) {
            notrWrite.setVisibility(View.VISIBLE);
            noteCount.setText(currPost.getWorks().getPostCount() + "");
        } else {
            notrWrite.setVisibility(View.GONE);
        }
    }


    private void initTitle() {
        ((TextView) findViewById(R.id.back_text)).setText("返回");
        create_quote = findViewById(R.id.create_quote);
        create_quote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Building a quote card needs a signed-in user, since the new record stores the
                // current user.
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(CommentListVpAct.this, LoginActivity.class));
                    return;
                }

                if (currPost == null) {
                    return;
                }
                // Saves a new "OriginalWork" record from the post, then opens QuotesAct with a
                // Review holding the same title, content and author; nothing opens until the save
                // callback reports success.
                final AVObject avObject = new AVObject("OriginalWork");
                avObject.put("user", AVUser.getCurrentUser());
                // Empty or null title, quote and author are stored as "" so the saved record
                // always has all three keys as strings.
                avObject.put("title", TextUtils.isEmpty(currPost.getTitle()) ? "" : currPost.getTitle());
                avObject.put("content", TextUtils.isEmpty(currPost.getQuote()) ? "" : currPost.getQuote());
                avObject.put("author", TextUtils.isEmpty(currPost.getAuthorName()) ? "" : currPost.getAuthorName());
                AVCloudApiUtils.saveInBackground(avObject, new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        if (e == null) {
                            Review review = new Review();
                            // The Review is filled from the saved object rather than from
                            // currPost, so it carries the already-defaulted values.
                            review.setTitle(avObject.getString("title"));
                            review.setQuote(avObject.getString("content"));
                            review.setAuthor(avObject.getString("author"));
                            Intent intent = new Intent(CommentListVpAct.this, QuotesAct.class);
                            intent.putExtra(QuotesAct.class.getSimpleName(), review);
                            intent.putExtra("from", AddQuoteActivity.class.getSimpleName());
                            startActivity(intent);
                        } else {
                            ToastUtils.shortShowToast("生成卡片失败");
                        }
                    }
                });
            }
        });
        noteCount = findViewById(R.id.note_count);
        notrWrite = findViewById(R.id.note_writing);
        notrWrite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currPost == null) {
                    return;
                }
                Intent intent = new Intent(CommentListVpAct.this, CommentKindsActivity.class);
                // The work goes out as its string form under the Works class's simple name, and
                // the post's channel goes under "channelId".
                intent.putExtra(Works.class.getSimpleName(), currPost.getWorks().toString());
                intent.putExtra("channelId", currPost.getChannel());
                startActivity(intent);
            }
        });
        menu = findViewById(R.id.img_more);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currPost == null) {
                    return;
                }
                final List<String> menus = new ArrayList<>();
                // The label depends on the local collected flag and a signed-in user; a signed-out
                // user always sees "收藏" (collect). The list always has two entries: the collect or
                // uncollect label, then "举报" (report).
                if (currPost.getCollected() && AVUser.getCurrentUser() != null) {
                    menus.add("取消收藏");
                } else {
                    menus.add("收藏");
                }
                menus.add("举报");
                final MenuDialog.Builder builder = new MenuDialog.Builder(CommentListVpAct.this);
                builder.showItem(menus, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // Every menu item requires sign-in; without it the login screen opens and
                        // the method returns before the dismiss below, so the menu stays open.
                        if (AVUser.getCurrentUser() == null) {
                            startActivity(new Intent(CommentListVpAct.this, LoginActivity.class));
                            return;
                        }
                        // Dispatch is by label text, so each case string must match exactly the
                        // label added to menus above.
                        switch (menus.get(i)) {
                            case "取消收藏":
                                // map is declared in this first case but is in scope for the whole
                                // switch block, which is why the "收藏" case below assigns it
                                // without declaring it.
                                Map<String, String> map = new HashMap<>();
                                map.put("postId", currPost.getObjectId());
                                AVCloudApiUtils.callFunctionInBackground("uncollectPost", map, new FunctionCallback<Object>() {
                                    @Override
                                    public void done(Object o, AVException e) {
                                        Map<String, Object> map = (Map) o;
                                        // Success needs all three: no exception, a non-null result
                                        // map and a "succeeded" value equal to Boolean.TRUE; a
                                        // string "true" or a missing key counts as failure.
                                        if (e == null && map != null && Boolean.TRUE.equals(map.get("succeeded"))) {
                                            // Updating the local flag makes the next menu open
                                            // show "收藏" again without reloading the post.
                                            currPost.setCollected(false);
                                            showToastInfo("取消收藏成功！");
                                        } else {
                                            showToastInfo("操作失败，请重试！");
                                        }
                                    }
                                });
                                break;
                            case "收藏":
                                map = new HashMap<>();
                                map.put("postId", currPost.getObjectId());
                                AVCloudApiUtils.callFunctionInBackground("collectPost", map, new FunctionCallback<Object>() {
                                    @Override
                                    public void done(Object o, AVException e) {
                                        Map<String, Object> map = (Map) o;
                                        if (e == null && map != null && Boolean.TRUE.equals(map.get("succeeded"))) {
                                            currPost.setCollected(true);
                                            showToastInfo("收藏成功！");
                                        } else {
                                            showToastInfo("收藏失败，请重试！");
                                        }
                                    }
                                });
                                break;
                            case "举报":
                                CloudUtils.reportPost(CommentListVpAct.this, currPost.getObjectId());
                                break;
                        }
                        builder.dismiss();
                    }
                });
            }
        });
        share = findViewById(R.id.img_share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every share path needs a signed-in user, and it must pass before the post type
                // is checked.
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(CommentListVpAct.this, LoginActivity.class));
                    return;
                }

                if (currPost == null) {
                    return;
                }
                // Branches are checked in order and the first match wins, so a post with a
                // non-empty video URL is shared as a video even if isAudioPost or isMusicPost
                // would also be true.
                if (!TextUtils.isEmpty(currPost.getVideoUrl())) {//分享视频
                    targetUrl = Utils.getShareUrl(currPost.getObjectId());
                    userImg = currPost.getAvatarUrl(200);
                    shType = 1;
                    if (!TextUtils.isEmpty(currPost.getTitle())) {
                        title = currPost.getTitle();
                    } else if (currPost.getWorks() != null) {
                        // With no title, an author A and a work titled T give "A的视频《T》·诗词之美";
                        // without a work it is just "A的视频".
                        title = currPost.getAuthorName() + "的视频《" + currPost.getWorks().getTitle() + "》·诗词之美";
                    } else {
                        title = currPost.getAuthorName() + "的视频";
                    }
                    content = currPost.getQuote();
                    showSharePopupWindow();
                } else if (currPost.isAudioPost()) {//分享语音
                    targetUrl = Utils.getShareUrl(currPost.getObjectId());
                    userImg = currPost.getAvatarUrl(200);
                    shType = 1;
                    if (!TextUtils.isEmpty(currPost.getTitle())) {
                        title = currPost.getTitle();
                    } else if (currPost.getWorks() != null) {
                        title = currPost.getAuthorName() + "的语音《" + currPost.getWorks().getTitle() + "》·诗词之美";
                    } else {
                        title = currPost.getAuthorName() + "的语音";
                    }
                    content = currPost.getQuote();
                    showSharePopupWindow();
                } else if (currPost.isMusicPost()) {//分享音乐
                    targetUrl = Utils.getShareUrl(currPost.getObjectId());
                    userImg = currPost.getAvatarUrl(200);
                    shType = 1;
                    if (!TextUtils.isEmpty(currPost.getTitle())) {
                        title = currPost.getTitle();
                    } else if (currPost.getWorks() != null) {
                        title = currPost.getAuthorName() + "的音乐《" + currPost.getWorks().getTitle() + "》·诗词之美";
                    } else {
                        title = currPost.getAuthorName() + "的音乐";
                    }
                    content = currPost.getQuote();
                    showSharePopupWindow();
                } else if (currPost.isMarketPost()) {//分享市集
                    targetUrl = currPost.getMarketUrl();
                    userImg = currPost.getAvatarUrl(200);
                    shType = 1;
                    title = "西窗市集·诗词之美";
                    content = currPost.getQuote();
                    showSharePopupWindow();
                } else {
                    // Every other post type lets the user choose: index 0 shares a web page, index
                    // 1 shares a picture rendered from the current fragment.
                    List<String> list = new ArrayList<>();
                    list.add(getString(R.string.shareweb));
                    list.add(getString(R.string.sharepic));
                    final MenuDialog.Builder builder = new MenuDialog.Builder(CommentListVpAct.this);
                    builder.showItem(list, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            // The index follows the order the two labels were added to list, so
                            // the web-page label must stay first and the picture label second.
                            if (i == 1) {//分享图片
                                // The fragment for the current page is looked up in the adapter
                                // map; the cast assumes every page is a CommentFragment, which
                                // getItem guarantees.
                                final CommentFragment currFragment = adapter == null ? null : (CommentFragment) adapter.getCurrentFragmennt(frposition);
                                // shareContent is null when the adapter has no live fragment for
                                // frposition or the fragment has no share view, and then nothing
                                // is shared.
                                final ShareContentView shareContent = currFragment == null ? null : currFragment.shareContent;
                                if (shareContent == null) {
                                    return;
                                }
                                shareContent.setVisibility(View.VISIBLE);
                                final LoadingDialog dialog = new LoadingDialog(CommentListVpAct.this);
                                dialog.show();
                                // The completion listener is registered before setData below
                                // starts loading, so a load that finishes right away still
                                // dismisses the dialog and opens the share window.
                                shareContent.setOnComplete(new ShareContentView.LoadCompleteListener() {
                                    @Override
                                    public void loadComplete() {
                                        dialog.dismiss();
                                        screenShotView = shareContent.getShareView();
                                        shType = 4;
                                        // The popup is queued on the view's handler instead of
                                        // called directly, so it runs after loadComplete has
                                        // returned.
                                        shareContent.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                showSharePopupWindow();
                                            }
                                        });
                                    }
                                });
                                shareContent.setData(currPost);
                            } else {//分享网页
                                targetUrl = Utils.getShareUrl(currPost.getObjectId());
                                userImg = currPost.getAvatarUrl(200);
                                shType = 1;
                                if (!TextUtils.isEmpty(currPost.getTitle())) {
                                    title = currPost.getTitle();
                                } else if (currPost.getWorks() != null) {
                                    // Same title scheme as the video branch, but the post's
                                    // channel name replaces the fixed media word; with no title,
                                    // author A, channel C and work T give "A的C《T》·诗词之美".
                                    title = currPost.getAuthorName() + "的" + currPost.getChannelName() + "《" + currPost.getWorks().getTitle() + "》·诗词之美";
                                } else {
                                    title = currPost.getAuthorName() + "的" + currPost.getChannelName();
                                }
                                content = currPost.getQuote();
                                showSharePopupWindow();
                            }
                            builder.dismiss();
                        }
                    });
                }
            }
        });

    }

    public void onComeBackForFinish(View view) {
        finish();
    }

    /**
     * Pages come from FragmentPagerAdapter, which keeps fragments attached in the FragmentManager,
     * so getItem is not called for a fragment it already holds; the map below records whatever
     * instantiateItem returns so the activity can reach the live fragment for a page.
     */
    private class CommVPAdapter extends FragmentPagerAdapter {
        /**
         * Position-to-fragment map holding only pages currently instantiated; a lookup for any
         * other position returns null, so every caller checks for null.
         */
        private Map<Integer, Fragment> fragments = new HashMap<>();

        public Fragment getCurrentFragmennt(int position) {
            return fragments.get(position);
        }

        public CommVPAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            CommentFragment commentFragment = new CommentFragment();
            Bundle bundle = new Bundle();
            // Each fragment gets its post as a string under "post" in its arguments.
            bundle.putString("post", postlist.get(i).toString());
            commentFragment.setArguments(bundle);
            return commentFragment;
        }

        @Override
        public int getCount() {
            return postlist.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super returns either a fragment it already holds or a new one from getItem;
            // recording it here covers both cases, which getItem alone would not.
            Fragment f = (Fragment) super.instantiateItem(container, position);
            fragments.put(position, f);
            return f;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The entry is dropped before the fragment is torn down so later lookups for this
            // position return null instead of a detached fragment.
            fragments.remove(position);
            super.destroyItem(container, position, object);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // && binds tighter than ||, so request 27 is handled for any result code, while 211 and
        // 212 are handled only with RESULT_OK; for example, 211 with RESULT_CANCELED is ignored.
        if (requestCode == 27 || (requestCode == 211||requestCode==212) && resultCode == RESULT_OK) {
            if (data != null) {
                // An updated post in the result is passed to the fragment on screen before it
                // refreshes; the refresh below runs whether or not a post came back.
                LikePost post = (LikePost) AVCloudApiUtils.convertAVObject(data.getStringExtra("post"));
                if (post != null && adapter.getCurrentFragmennt(frposition) != null) {
                    ((CommentFragment) adapter.getCurrentFragmennt(frposition)).updata(post);
                }
            }
            if (adapter.getCurrentFragmennt(frposition) != null) {
                ((CommentFragment) adapter.getCurrentFragmennt(frposition)).onRefresh();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void refreshPayStatus() {
        super.refreshPayStatus();
        try {
            // After the base class refreshes, the fragment on screen reloads its reward users;
            // adapter is null when the pager was never built, and any exception here is caught and
            // printed rather than passed on.
            if (adapter != null && adapter.getCurrentFragmennt(frposition) != null) {
                ((CommentFragment) adapter.getCurrentFragmennt(frposition)).getRewardUsers();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
