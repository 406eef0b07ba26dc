/*
 * Shows quote cards in a FlyBackground view, filtered to all quotes, subscribed authors or
 * subscribed themes, and lets a signed-in user favorite or unfavorite the top card through a cloud
 * "LikeQuote" table. onCreateView inflates the layout, and initExData then picks the filter from
 * checkType and hands the ids to the background's loadData. The fragment registers itself as the
 * background's OnLoadColection listener, and loadCollection keeps collAvo set to the user's like
 * record for a card. The "more" menu reads collAvo to choose between saving a like and deleting
 * it. Coming back from the category screen rereads the filter and reloads.
 */
package com.daltetec.xichuangzhu.lean.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.DeleteCallback;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.SharedParametersService;
import com.daltetec.xichuangzhu.lean.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.lean.XichuangzhuApplication;
import com.daltetec.xichuangzhu.lean.handpractice.HandWritingActivity;
import com.daltetec.xichuangzhu.lean.login.LoginActivity;
import com.daltetec.xichuangzhu.lean.me.AddQuoteActivity;
import com.daltetec.xichuangzhu.lean.model.ChannelModel;
import com.daltetec.xichuangzhu.lean.model.Review;
import com.daltetec.xichuangzhu.lean.poetry.ExcerptCategoryActivity;
import com.daltetec.xichuangzhu.lean.poetry.ExcerptHistoryActivity;
import com.daltetec.xichuangzhu.lean.utils.CacheUtils;
import com.daltetec.xichuangzhu.lean.utils.TextFontDownloader;
import com.daltetec.xichuangzhu.lean.utils.ToastUtils;
import com.daltetec.xichuangzhu.lean.vip.ExcerptShareActivity;
import com.daltetec.xichuangzhu.lean.widget.FlyBackground;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click handler for the header views and as the collection listener for the card
 * view.
 */
public class FragmentExcerpt extends Fragment implements View.OnClickListener,FlyBackground.OnLoadColection {
    private TextView excep_author;
    private RelativeLayout excep_authorRel;
    private ImageView imgadd = null,imgshareQuote,imageMore;
    private FlyBackground flybg_layout = null;
    private LinearLayout flyLine;
    /**
     * Filter mode: 0 shows all quotes and 1 shows subscribed authors. Any other value shows
     * subscribed themes. It starts at 0, so the first display is "all".
     */
    private int checkType;
    /**
     * The like record for the card last looked up, or null when none was found or the lookup was
     * cleared. The first menu label and the action of position 0 depend on it.
     */
    private AVObject collAvo;
    /** Counts loadCollection calls so that only the latest lookup updates collAvo. */
    private int collSeq;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_review, container, false);
        initViews(view);
        initExData();
        return view;
    }

    private void initViews(View view) {
        excep_author = (TextView) view.findViewById(R.id.excep_author);
        excep_authorRel = (RelativeLayout) view.findViewById(R.id.excep_authorRel);
        excep_authorRel.setOnClickListener(this);
        flybg_layout = (FlyBackground) LayoutInflater.from(getActivity()).inflate(R.layout.frag_review_body, null);
        imgadd = (ImageView) view.findViewById(R.id.imag_add);
        imgadd.setOnClickListener(this);
        imgshareQuote = (ImageView) view.findViewById(R.id.img_share_quote);
        imgshareQuote.setOnClickListener(this);
        imageMore = (ImageView) view.findViewById(R.id.img_more);
        imageMore.setOnClickListener(this);
        imgshareQuote.setVisibility(View.VISIBLE);
        flyLine = (LinearLayout) view.findViewById(R.id.fr_flyLine);
        LinearLayout.LayoutParams flyLP=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        flyLine.addView(flybg_layout,flyLP);
        // From here on the card view can call loadCollection on this fragment.
        flybg_layout.setOnLoadColection(this);
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed. That
     * exception is the only thing that yields false.
     */
    private boolean isAppInstalled(String uri) {
        PackageManager pm = getActivity().getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }


    @Override
    public void onClick(View v) {
        // Every click casts the host, so this fragment must sit in an XCZBaseFragmentActivity or
        // any click throws ClassCastException.
        final XCZBaseFragmentActivity mainAct=(XCZBaseFragmentActivity) getActivity();
        switch (v.getId()) {
            case R.id.excep_authorRel:
                Intent online = new Intent(getActivity(), ExcerptCategoryActivity.class);
                // Request code 13 is the one onActivityResult checks before reloading the filter.
                startActivityForResult(online, 13);
                break;
            case R.id.img_more:
                List<String> lst=new ArrayList<String>();
                // The order of these four labels must match switch positions 0–3 in the item
                // listener. Only the label of the first entry changes with collAvo.
                if(collAvo==null) lst.add("收藏卡片");
                else lst.add("取消收藏");
                lst.add("切换字体");
                lst.add("练字模式");
                lst.add("浏览记录");
                mainAct.initSharePopupWindow();
                mainAct.showSharePopupWindow(lst, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Every item requires a user. Without one, the listener opens login and
                        // returns before hideAlert, so the popup is not hidden by this path.
                        if(AVUser.getCurrentUser()==null){
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                            return;
                        }
                        switch(position){
                            case 0:
                                if(collAvo==null){
                                    // Links the current user to the top card's id. With no top
                                    // card, quoteId is left unset and the record is still saved.
                                    AVObject likeObj=new AVObject("LikeQuote");
                                    likeObj.put("user", AVUser.getCurrentUser());
                                    if (flybg_layout.getTopReview() != null)
                                        likeObj.put("quoteId", flybg_layout.getTopReview().getId());
                                    likeObj.saveInBackground(new SaveCallback() {
                                        @Override
                                        public void done(AVException e) {
                                            if (e == null) {
                                                ToastUtils.shortShowToast("收藏成功");
                                                Review rv = new Review();
                                                if (flybg_layout.getTopReview() != null)
                                                    rv.setId(flybg_layout.getTopReview().getId());
                                                // Rather than storing likeObj, it queries again
                                                // through loadCollection with an id-only Review.
                                                // collAvo is then filled from the server, and any
                                                // older pending lookup is discarded by the sequence
                                                // check.
                                                loadCollection(rv);
                                            }
                                        }
                                    });
                                }
                                else {
                                    // collAvo is cleared only when the delete succeeds. On failure
                                    // it keeps the record, so the menu still offers to unfavorite.
                                    collAvo.deleteInBackground(new DeleteCallback() {
                                        @Override
                                        public void done(AVException e) {
                                            if(e==null){
                                                ToastUtils.shortShowToast("取消收藏成功");
                                                collAvo = null;
                                            }
                                        }
                                    });
                                }
                                break;
                            case 1:
                                // The listener is set before changeFont so that either completion
                                // path reinitializes the typeface and notifies views of the
                                // change.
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
                                break;
                            case 2:
                                // Handwriting mode needs a top card. Its quote text is passed as
                                // the "text" extra.
                                if(flybg_layout.getTopReview()!=null)
                                {
                                    String text=flybg_layout.getTopReview().getQuote();
                                    startActivity(new Intent(getActivity(),
                                            HandWritingActivity.class).putExtra("text", text));
                                }
                                break;
                            case 3:
                                // The history screen receives the ids that the card view reports
                                // as its history, as an Integer list.
                                startActivity(new Intent(getActivity(), ExcerptHistoryActivity.class)
                                        .putIntegerArrayListExtra("ids",flybg_layout.getHistory()));
                                break;
                        }
                        // Reached after any position, even one no case handles.
                        mainAct.hideAlert();
                    }
                });

                break;
            case R.id.imag_add:

                // Adding a quote requires login. The "from" extra tells AddQuoteActivity that it
                // was opened from this fragment.
                if (AVUser.getCurrentUser() != null) {
                    Intent intent = new Intent(getActivity(), AddQuoteActivity.class);
                    intent.putExtra("from", FragmentExcerpt.class.getSimpleName());
                    startActivity(intent);
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }

                break;
            case R.id.img_share_quote:
                // Passes whatever the card view reports as its top card, which may be null.
                startActivity(new Intent(getActivity(), ExcerptShareActivity.class).putExtra("review",flybg_layout.getTopReview()));
                break;
        }
    }




    @Override
    public void loadCollection(Review review) {
        // With no user or no card there is nothing to query; with no card collAvo is cleared.
        collSeq++;
        // Each call takes a number. For example, if a lookup for card A gets 1 and one for card B
        // gets 2, a late reply for A sees collSeq == 2 and is ignored. Calls that return early
        // still advance collSeq, which cancels any pending lookup.
        final int seq = collSeq;
        // Only a missing card clears collAvo at once. With no user the old value is kept.
        if(review==null) collAvo=null;
        if(AVUser.getCurrentUser()==null||review==null) return;
        AVQuery<AVObject> query=new AVQuery<>("LikeQuote");
        query.whereEqualTo("user", AVUser.getCurrentUser());
        try{query.whereEqualTo("quoteId",review.getId());}
        catch (Exception e){}
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                // Drops replies from superseded lookups so a slow response cannot set collAvo for
                // a card that is no longer current.
                if(seq!=collSeq) return;
                // An error or an empty result leaves collAvo null. If several like records match,
                // only the first is kept.
                if(list!=null&&!list.isEmpty()) collAvo=list.get(0);
                else collAvo=null;
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is not checked, so any return from the category screen rereads the
        // setting and reloads.
        if(requestCode==13)
        {
            // Reads the filter mode that the category screen is expected to have stored under this
            // key.
            checkType = SharedParametersService.getIntValue(getActivity(), "Key_All_Selected");
            initExData();
        }
    }
    /**
     * Sets the header label and reloads the card view according to checkType. A null or empty
     * cache, or a cache with no subscribed entries, leaves both the label and the cards unchanged.
     */
    private void initExData() {
        //全部，作者，标签
        if(checkType==0) {
            excep_author.setText("全部");
            flybg_layout.loadData(null,0);
        }
        else if(checkType==1){
            // Reads the cached author channel list. The cast is unchecked, so anything else stored
            // under this key fails when its elements are used.
            List<ChannelModel> models = (List<ChannelModel>)
                    CacheUtils.readObject(getActivity(), "QUOTE_AUTHOR_SUBSC");
            if (models != null && models.size() > 0) {
                List<String> lst=new ArrayList<>();
                List<String> idLst=new ArrayList<>();
                // Collects the names and ids of subscribed entries in the same order, so
                // lst.get(0) names the first id sent to the card view.
                for (ChannelModel model : models) {
                    if (model.isSubscribed()) {
                        lst.add(model.getName());
                        idLst.add(model.getId());
                    }
                }
                if(lst.size()==0) return;
                // One subscription shows its name. For example, three subscribed authors A, B and
                // C show "A" followed by the suffix, and all three ids are loaded.
                if(lst.size()==1) excep_author.setText(lst.get(0));
                else excep_author.setText(lst.get(0)+"等");
                flybg_layout.loadData(idLst, 1);
            }
        }
        else{
            // The same steps as the author branch, applied to the cached theme list with mode 2.
            List<ChannelModel> models = (List<ChannelModel>)
                    CacheUtils.readObject(getActivity(), "QUOTE_THEME_SUBSC");
            if (models != null && models.size() > 0) {
                List<String> lst=new ArrayList<>();
                List<String> idLst=new ArrayList<>();
                for (ChannelModel model : models) {
                    if (model.isSubscribed()) {
                        lst.add(model.getName());
                        idLst.add(model.getId());
                    }
                }
                if(lst.size()==0) return;
                if(lst.size()==1) excep_author.setText(lst.get(0));
                else excep_author.setText(lst.get(0)+"等");
                flybg_layout.loadData(idLst, 2);
            }
        }
    }
    public void refreshData(){
        // The guard covers calls made before onCreateView has created the card view.
        if(flybg_layout==null) return;
        flybg_layout.showData();
    }

    public void relyout(){
        if(flybg_layout==null) return;
        // Has the same guard as refreshData and passes the relayout request straight to the card
        // view.
        flybg_layout.relayout();
    }
}
