/*
 * Shows a stream of quotes inside a FlyBackground view and lets the user filter it, collect the
 * top quote, share it, report an error in it, or open related screens. onCreateView reads the
 * saved filter mode, builds the views, and then calls initExData, which turns that mode into a
 * loadData call on the FlyBackground. The FlyBackground calls back loadCollection with a Review;
 * the fragment asks the checkLikeQuote cloud function about it and stores the answer in
 * isCollected. The header collect icon and the menu dialog's collect action both read that flag to
 * choose between likeQuote and unlikeQuote. Returning from the category screen re-reads the filter
 * mode and reloads the stream.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.leancloud.AVException;
import cn.leancloud.AVUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.me.AddQuoteActivity;
import com.daltetec.com.xichuangzhu.model.ChannelModel;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetry.ExcerptCategoryActivity;
import com.daltetec.com.xichuangzhu.poetry.ExcerptHistoryActivity;
import com.daltetec.com.xichuangzhu.poetry.SearchAllActivity;
import com.daltetec.com.xichuangzhu.utils.ActivityRouterUtils;
import com.daltetec.com.xichuangzhu.utils.CacheUtils;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.SharedPreferenceUtils;
import com.daltetec.com.xichuangzhu.utils.TextFontDownloader;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.vip.ExcerptShareActivity;
import com.daltetec.com.xichuangzhu.widget.FlyBackground;
import com.daltetec.com.xichuangzhu.widget.QuoteMenuDialog;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click handler for the header buttons and as the FlyBackground load listener, so
 * clicks and load events arrive at the same object and share its fields.
 */
public class FragmentExcerpt extends Fragment implements View.OnClickListener, FlyBackground.OnLoadColection {
    private RelativeLayout excep_authorRel;
    private TextView excep_author;
    private ImageView imgshareQuote;
    private FlyBackground flybg_layout;
    private ImageView imgadd = null;//添加经典

    private ImageView collect;
    /**
     * Whether the user has collected the top quote. loadCollection resets it to false before each
     * check, but the icon only changes when updateCollectState runs.
     */
    private boolean isCollected = false;
    private LinearLayout flyLine;
    private ImageView search;
    private ImageView imageMore;
    /**
     * Filter mode read from the "Key_All_Selected" preference. 0 shows all quotes, 1 shows
     * subscribed authors, and any other value shows subscribed themes.
     */
    private int checkType;

    public FragmentExcerpt() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_review, container, false);
        // Read before initViews and initExData because initExData branches on this value.
        checkType = SharedPreferenceUtils.getIntValue(getActivity(), "Key_All_Selected");
        initViews(view);
        initExData();
        return view;
    }

    private void initViews(View view) {
        excep_author = view.findViewById(R.id.excep_author);
        excep_authorRel = view.findViewById(R.id.excep_authorRel);
        excep_authorRel.setOnClickListener(this);
        // Inflated with no parent, so it gets no layout params here. It is attached to flyLine
        // further down with explicit match-parent params.
        flybg_layout = (FlyBackground) LayoutInflater.from(getActivity()).inflate(R.layout.frag_review_body, null);

        imgadd = (ImageView) view.findViewById(R.id.imag_add);
        imgadd.setOnClickListener(this);
        imgshareQuote = (ImageView) view.findViewById(R.id.img_share_quote);
        imgshareQuote.setOnClickListener(this);
        imageMore = (ImageView) view.findViewById(R.id.img_more);
        imageMore.setOnClickListener(this);
        imgshareQuote.setVisibility(View.VISIBLE);
        search = view.findViewById(R.id.imag_search);
        search.setOnClickListener(new View.OnClickListener() {//搜索名句
            @Override
            public void onClick(View arg0) {
                // Search is gated by Utils.hasLogin, while the add and menu actions below check
                // AVUser.getCurrentUser directly.
                if (Utils.hasLogin(getContext()))
                    startActivity(new Intent(getActivity(), SearchAllActivity.class));
            }
        });
        collect = view.findViewById(R.id.img_collect);
        collect.setOnClickListener(this);

        flyLine = view.findViewById(R.id.fr_flyLine);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Adds the quote view to the header layout so it fills the container.
        flyLine.addView(flybg_layout, layoutParams);
        // Registered inside initViews, which onCreateView calls before initExData, so the fragment
        // is already the listener when the first loadData call is made.
        flybg_layout.setOnLoadColection(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.excep_authorRel:
                // The request code 13 is the value onActivityResult checks before it reloads the
                // filter.
                startActivityForResult(new Intent(getActivity(), ExcerptCategoryActivity.class), 13);
                break;
            case R.id.imag_add://添加经典
                // A missing current AVUser sends the user to the login screen, and nothing else
                // happens.
                if (AVUser.getCurrentUser() == null) {//未登录
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                } else {
                    Intent intent = new Intent(getActivity(), AddQuoteActivity.class);
                    // Tells AddQuoteActivity which screen opened it by passing this class's simple
                    // name as the "from" extra.
                    intent.putExtra("from", FragmentExcerpt.class.getSimpleName());
                    startActivity(intent);
                }
                break;

            case R.id.img_collect:

                doCollect();
                break;
            case R.id.img_more:
                // The dialog receives the collected state when it is built. The collect callbacks
                // push later changes to it through setCollect.
                QuoteMenuDialog quoteMenuDialog = new QuoteMenuDialog(getActivity(), isCollected);
                quoteMenuDialog.setPoetryListener(new QuoteMenuDialog.PoetryDialogListener() {
                    @Override
                    public void changeFont() {//换字体
                        // The completion listener is set before changeFont starts. Both completion
                        // paths run the same two steps: rebuild the app typeface, then notify
                        // views of the change.
                        TextFontDownloader.getInstance().setComplete(new TextFontDownloader.DownLoadCompleteLisention() {
                            @Override
                            public void checkComplete() {
                                XichuangzhuApplication.getInstance().initTextType();
                                XichuangzhuApplication.getInstance().textTypefaceChangeNotify();
                            }

                            @Override
                            public void loadComplete() {
                                XichuangzhuApplication.getInstance().initTextType();
                                XichuangzhuApplication.getInstance().textTypefaceChangeNotify();
                            }
                        });
                        TextFontDownloader.getInstance().changeFont(getActivity(), false);
                    }

                    @Override
                    public void collect() {
                        if (AVUser.getCurrentUser() == null) {//未登录
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                            return;
                        }
                        Map<String, Object> params = new HashMap<>();
                        // quoteMenuDialog is captured by the callbacks below. quoteLocalId is
                        // added only when a top quote exists.
                        if (flybg_layout.getTopReview() != null) {
                            params.put("quoteLocalId", flybg_layout.getTopReview().getId());
                        }
                        // Same like/unlike flow as doCollect, but started from the menu dialog.
                        // The header icon and the dialog are refreshed once the server answers.
                        if (!isCollected) {
                            AVCloudApiUtils.callFunctionInBackground("likeQuote", params, new FunctionCallback<Object>() {
                                @Override
                                public void done(Object o, AVException e) {
                                    if (e == null && o != null) {
                                        Map responce = (Map) o;
                                        Boolean succeeded = (Boolean) responce.get("succeeded");
                                        Boolean existed = (Boolean) responce.get("existed");
                                        // If the server reports the quote as already existing, it
                                        // is treated the same as a new like, and the header and
                                        // dialog both switch to collected.
                                        if (existed) {
                                            ToastUtils.shortShowToast("已收藏");
                                        } else {
                                            if (succeeded) {
                                                ToastUtils.shortShowToast("收藏成功");
                                            } else {
                                                ToastUtils.shortShowToast("收藏失败");
                                                return;
                                            }
                                        }

                                        isCollected = true;
                                        updateCollectState();
                                        quoteMenuDialog.setCollect(isCollected);
                                    }
                                }
                            });
                        } else {
                            AVCloudApiUtils.callFunctionInBackground("unlikeQuote", params, new FunctionCallback<Object>() {
                                @Override
                                public void done(Object o, AVException e) {
                                    if (e == null) {
                                        ToastUtils.shortShowToast("取消成功");
                                        isCollected = false;
                                        updateCollectState();
                                        quoteMenuDialog.setCollect(isCollected);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void liulan() {
                        // Passes the browsing history ids kept by the FlyBackground as an integer
                        // list under "ids".
                        startActivity(new Intent(getActivity(), ExcerptHistoryActivity.class)
                                .putIntegerArrayListExtra("ids", flybg_layout.getHistory()));
                    }

                    @Override
                    public void commitErr() {//提交勘误
                        if (AVUser.getCurrentUser() == null) {//未登录
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                            return;
                        }
                        // addQuoteErrata does nothing if no quote is on top.
                        addQuoteErrata();
                    }

                    @Override
                    public void handPractice() {
                        if (AVUser.getCurrentUser() == null) {//未登录
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                            return;
                        }
                        // Handwriting practice opens only when there is a top quote, and it
                        // receives that quote's text.
                        if (flybg_layout.getTopReview() != null) {
                            String quote = flybg_layout.getTopReview().getQuote();
                            ActivityRouterUtils.goHandWritingAct(getActivity(), quote, false);
                        }
                    }

                    @Override
                    public void changeTextSize(int progress) {
                        // The resize is done by flybg_layout.changeSize.
                        flybg_layout.changeSize();
                    }
                });

                quoteMenuDialog.show();
                break;
            case R.id.img_share_quote:
                // Sharing requires login through Utils.hasLogin. The current top Review is passed
                // as the "review" extra.
                if (!Utils.hasLogin(getActivity())) return;
                startActivity(new Intent(getActivity(), ExcerptShareActivity.class)
                        .putExtra("review",flybg_layout.getTopReview()));
                break;
        }
    }

    /**
     * Sends a correction for the top quote. The payload holds its work id, its text and the font
     * id stored under "FONT_ID". A long toast is shown on success and a short one on failure.
     */
    private void addQuoteErrata() {
        if (flybg_layout.getTopReview() == null)
            return;
        Map<String, Object> params = new HashMap<>();
        params.put("workId", flybg_layout.getTopReview().getWork_id());
        params.put("quote", flybg_layout.getTopReview().getQuote());
        params.put("font", SharedParametersService.getStringValue(getActivity(), "FONT_ID"));
        AVCloudApiUtils.callFunctionInBackground("addQuoteErrata", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                // The success toast is shown only when e is not set.
                if (e == null) {
                    ToastUtils.longShowToast("提交勘误成功，工作人员正在处理");
                } else {
                    ToastUtils.shortShowToast("提交勘误失败");
                }
            }
        });
    }

    /**
     * The header icon's collect toggle. It repeats the dialog flow above but refreshes only the
     * header icon. When there is no logged-in user, it opens the login screen and makes no call.
     */
    private void doCollect() {
        if (AVUser.getCurrentUser() == null) {//未登录
            startActivity(new Intent(getActivity(), LoginActivity.class));
            return;
        }
        Map<String, Object> params = new HashMap<>();
        if (flybg_layout.getTopReview() != null) {
            params.put("quoteLocalId", flybg_layout.getTopReview().getId());
        }
        // The local isCollected flag decides the direction. For example, if the last
        // checkLikeQuote answer was true, a tap calls unlikeQuote.
        if (!isCollected) {
            AVCloudApiUtils.callFunctionInBackground("likeQuote", params, new FunctionCallback<Object>() {
                @Override
                public void done(Object o, AVException e) {
                    if (e == null && o != null) {
                        Map responce = (Map) o;
                        Boolean succeeded = (Boolean) responce.get("succeeded");
                        Boolean existed = (Boolean) responce.get("existed");
                        // existed and succeeded are unboxed directly, so the response must carry
                        // both keys as Booleans. A reply that is neither existed nor succeeded
                        // leaves the quote not collected.
                        if (existed) {
                            ToastUtils.shortShowToast("已收藏");
                        } else {
                            if (succeeded) {
                                ToastUtils.shortShowToast("收藏成功");
                            } else {
                                ToastUtils.shortShowToast("收藏失败");
                                return;
                            }
                        }
                        isCollected = true;
                        updateCollectState();
                    }
                }
            });
        } else {
            // The icon turns off only when the unlike call succeeds.
            AVCloudApiUtils.callFunctionInBackground("unlikeQuote", params, new FunctionCallback<Object>() {
                @Override
                public void done(Object o, AVException e) {
                    if (e == null) {
                        ToastUtils.shortShowToast("取消成功");
                        isCollected = false;
                        updateCollectState();
                    }
                }
            });
        }
    }

    /**
     * Maps the flag to one of two drawables. It must be called after every change to isCollected
     * for the icon to match.
     */
    private void updateCollectState() {
        if (isCollected) {
            collect.setImageResource(R.drawable.collection_on);
        } else {
            collect.setImageResource(R.drawable.collection_off);
        }
    }

    @Override
    public void loadCollection(final Review review) {
        isCollected = false;
        if (AVUser.getCurrentUser() == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        // The check is keyed by the review's local id, the same key that likeQuote and unlikeQuote
        // send.
        params.put("quoteLocalId", review.getId());
        AVCloudApiUtils.callFunctionInBackground("checkLikeQuote", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                L.i("coll--" + o);
                // An answer for a quote that is no longer on top is dropped.
                if (review != flybg_layout.getTopReview()) {
                    return;
                }
                // The error argument is not read. Any non-Boolean result, such as a null result,
                // counts as not collected.
                if (o instanceof Boolean) {
                    boolean b = (boolean) o;
                    isCollected = b;
                } else {
                    isCollected = false;
                }
                updateCollectState();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode and data are not read. Any return with request code 13 re-reads the
        // preference and rebuilds the filter.
        if (requestCode == 13) {
            checkType = SharedPreferenceUtils.getIntValue(getActivity(), "Key_All_Selected");
            initExData();
        }
    }

    /**
     * Turns checkType and the cached subscription lists into a label and a loadData call. Example:
     * with authors A and B subscribed, the label becomes "A等" and loadData receives their two ids
     * with mode 1. A missing or empty cache, or a list with no subscribed entries, returns early
     * and leaves both the label and the current data unchanged.
     */
    private void initExData() {
        if (checkType == 0) {//全部
            excep_author.setText("全部");
            // Mode 0 is loaded with null in place of an id list.
            flybg_layout.loadData(null, 0);
        } else if (checkType == 1) {//作者
            // The cached object is cast unchecked to a list of ChannelModel.
            List<ChannelModel> authorModels = (List<ChannelModel>) CacheUtils.readObject(getActivity(), "QUOTE_AUTHOR_SUBSC");
            if (authorModels != null && authorModels.size() > 0) {
                List<String> alist = new ArrayList<>();
                List<String> alistid = new ArrayList<>();
                // Names and ids are collected in parallel. Only the first name is shown; the ids
                // of all subscribed authors are sent.
                for (ChannelModel channelModel : authorModels) {
                    if (channelModel.isSubscribed()) {
                        alist.add(channelModel.getName());
                        alistid.add(channelModel.getId());
                    }
                }
                if (alist.size() == 0)
                    return;
                if (alist.size() == 1) {
                    excep_author.setText(alist.get(0));
                } else {
                    excep_author.setText(alist.get(0) + "等");
                }
                flybg_layout.loadData(alistid, 1);
            }
        } else {//主题
            // Subscribed themes whose names appear in this list go to the sub-theme id list, and
            // all others go to the main theme id list.
            List<String> themes = Arrays.asList("写景", "节日", "节气", "词牌", "课本", "用典");
            List<ChannelModel> themeModels = (List<ChannelModel>) CacheUtils.readObject(getActivity(), "QUOTE_THEME_SUBSC");
            if (themeModels != null && themeModels.size() > 0) {
                List<String> alist = new ArrayList<>();
                List<String> listtheme = new ArrayList<>();
                List<String> listsub = new ArrayList<>();
                // Each subscribed model adds its name to alist and its id to exactly one of the
                // two id lists.
                for (ChannelModel channelModel : themeModels) {
                    if (channelModel.isSubscribed()) {
                        if (themes.contains(channelModel.getName())) {//副主题
                            listsub.add(channelModel.getId());
                        } else {//主题
                            listtheme.add(channelModel.getId());
                        }
                        alist.add(channelModel.getName());
                    }
                }
                if (alist.size() == 0)
                    return;
                if (alist.size() == 1) {
                    excep_author.setText(alist.get(0));
                } else {
                    excep_author.setText(alist.get(0) + "等");
                }
                if (listtheme.size() <= 0 && listsub.size() <= 0) {
                    excep_author.setText("全部");
                    flybg_layout.loadData(null, 0);
                } else {
                    // The two-list overload carries main theme ids and sub-theme ids separately,
                    // with mode 2.
                    flybg_layout.loadData(listtheme, listsub, 2);
                }
            }
        }
    }

    /**
     * A public hook that the host can call at any time. The null check covers calls made before
     * onCreateView has created the FlyBackground.
     */
    public void refreshData() {
        if (flybg_layout == null) return;
        flybg_layout.showData();
    }

    /**
     * Like refreshData, this does nothing until the views exist, and it otherwise passes the call
     * to the FlyBackground's relayout.
     */
    public void relyout() {
        if (flybg_layout == null) return;
        flybg_layout.relayout();
    }
}
