/*
 * Shows a horizontally paged gallery of quote cards, each pairing a background image from a cloud
 * function with a quote from the local ReViewDao. getPic appends batches of cards to models and
 * refreshes PicAdapter. The scroll listener stores the snapped page in currrent, which the heart
 * icon and doCollect read, and for premium users it loads another batch near the end. Non-premium
 * users get one batch of five, with a membership overlay on the fifth card and a toast when they
 * reach it. Tapping a card opens its work, the heart toggles collection through cloud functions,
 * and share renders the snapped card.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.transition.Fade;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.AVException;
import cn.leancloud.AVObject;
import cn.leancloud.AVUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.dao.ReViewDao;
import com.daltetec.com.xichuangzhu.fragment.FragmentExcerpt;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.model.QuotePicModel;
import com.daltetec.com.xichuangzhu.poetry.model.CollectionQuotes;
import com.daltetec.com.xichuangzhu.utils.ActivityRouterUtils;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.StatusBarUtil;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.ShareViewDialog;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExpertGalleryActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView close,like,share;
    private RecyclerView recyclerView;
    private PicAdapter picAdapter;
    /**
     * Backing list for PicAdapter. Only getPic changes it, and only by appending, so adapter
     * positions stay stable across loads.
     */
    private List<QuotePicModel> models=new ArrayList<>();
    private ReViewDao reViewDao;
    private PagerSnapHelper snapHelper;

    /**
     * currrent is the snapped page index; it starts at 0 and is updated on every scroll state
     * change. oldPosition starts at -1 so the first idle state always refreshes the heart icon.
     */
    private int currrent,oldPosition=-1;

    /**
     * Card last targeted by doCollect. It is a field so the async callbacks update that card even
     * if the user swipes meanwhile; if currrent is out of range it keeps the previous card.
     */
    QuotePicModel quotePicModel=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.transparencyBar(this);
        setContentView(R.layout.activity_expert_gallery);
        // Window transitions exist only from Lollipop on, so older devices open without the fade.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setEnterTransition(new Fade().setDuration(500));
            getWindow().setExitTransition(new Fade().setDuration(200));
        }
        // Must be created before initView, because the callback of the first getPic call reads
        // quotes through it.
        reViewDao=new ReViewDao(this);
        initView();
    }

    private void initView() {
        close=findViewById(R.id.share_close);
        like=findViewById(R.id.ae_collect);
        share=findViewById(R.id.ae_share);
        close.setOnClickListener(this);
        like.setOnClickListener(this);
        share.setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.pic_recycle);
        picAdapter = new PicAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(picAdapter);
        // Makes each swipe settle on exactly one card; findSnapView on this helper is how the
        // listener, share and collect learn which card is showing.
        snapHelper=new PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
        // Loads the first batch of five immediately; any later batch comes only from the scroll
        // listener.
        getPic();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                // findSnapView can return null when nothing is laid out, and currrent then keeps
                // its last value.
                View view = snapHelper.findSnapView(layoutManager);
                if (view != null){
                    currrent = layoutManager.getPosition(view);
                }
                // State 0 is the idle state, so the heart is refreshed only after the card settles
                // and only when the page changed; idling on page 2 twice in a row does nothing the
                // second time.
                if (newState == 0 && oldPosition != currrent) {
                    oldPosition = currrent;
                    if (currrent >= 0 && currrent < models.size()) {
                        like.setImageResource(models.get(currrent).isCollected ?
                                R.drawable.heart_red : R.drawable.heart_gray);
                    }
                }
                L.i("onScrollStateChanged==" + newState+"=="+currrent);
                // With a single batch of five, a non-premium user who settles on index 4 gets the
                // premium prompt, matching the overlay bindData shows on that card.
                if (newState == 0 && currrent == models.size() - 1 && !Utils.isPremiumVip(AVUser.getCurrentUser())) {
                    ToastUtils.longShowToast("开通高级会员后，可无限制浏览");
                }
                // Prefetch for premium users when the second-to-last card snaps: with 5 cards this
                // fires at index 3 and grows the list to 10, so the next trigger is index 8. This
                // check does not wait for the idle state.
                if (currrent==models.size()-2&& Utils.isPremiumVip(AVUser.getCurrentUser())){
                    getPic();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Asks the cloud function for five random images and turns them into cards appended to models.
     * The image list is shuffled, while quotes come from ReViewDao.getListQuts(5) in their own
     * order and are paired by index. If fewer quotes than images come back, the extra cards keep
     * only an image, with no title, quote or ids. A null or empty result adds nothing.
     */
    private void getPic() {
        Map<String, Object> map = new HashMap<>();
        map.put("limit",5);
        AVCloudApiUtils.rpcFunctionInBackground("getRandomNarrowShareImages", map,
                new FunctionCallback<List<AVObject>>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if(list!=null&&list.size()>0){
                    List<CollectionQuotes> listQuts=reViewDao.getListQuts(5);
                    Collections.shuffle(list);
                    for (int i=0;i<list.size();i++){
                        QuotePicModel pic=new QuotePicModel();
                        pic.pic=list.get(i).getAVFile("image").getUrl();
                        if(i<listQuts.size()){
                            CollectionQuotes collectionQuotes=listQuts.get(i);
                            pic.quoteId=Integer.parseInt(collectionQuotes.getQuote_id());
                            // Title has the form author · 《work》; for author A and work W it reads
                            // "A · 《W》".
                            pic.title=collectionQuotes.getQuote_author()+" · 《"+collectionQuotes.getQuote_work()+"》";
                            pic.quote=collectionQuotes.getQuote();
                            pic.workId=Integer.parseInt(collectionQuotes.getQuote_work_id());
                        }
                        models.add(pic);
                    }
                    // One full refresh after the whole batch is appended.
                    picAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.share_close://关闭
                finish();
                break;
            case R.id.ae_collect://点赞
                doCollect();
                break;
            case R.id.ae_share://分享
                // Sharing needs a logged-in user; otherwise the click stops here.
                if(!Utils.hasLogin(ExpertGalleryActivity.this)){
                    return;
                }
                // The view of the card now on screen goes to the share dialog, so the user shares
                // what they see.
                View view2 = snapHelper.findSnapView(recyclerView.getLayoutManager());
                if(view2==null){
                    return;
                }
                ShareViewDialog dialog=new ShareViewDialog(this);
                dialog.doShare(4,"","","","",null,0,view2,0);
                dialog.show();
                break;
        }
    }

    /**
     * Toggles the collected state of the snapped card through the likeQuote or unlikeQuote cloud
     * function, keyed by the card's quoteId. The heart icon changes only after the server answers.
     * A guest is sent to LoginActivity instead.
     */
    private void doCollect(){
        if(AVUser.getCurrentUser()==null){
            startActivity(new Intent(ExpertGalleryActivity.this,LoginActivity.class));
            return;
        }
        L.i("current==="+currrent);
        if(currrent>=0&&currrent<models.size()){
            quotePicModel=models.get(currrent);
        }
        if(quotePicModel==null){
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("quoteLocalId", quotePicModel.quoteId);
        // The local isCollected flag chooses the direction. Every card built by getPic starts with
        // it false, so the first tap on a card always tries to like.
        if (!quotePicModel.isCollected) {
            AVCloudApiUtils.callFunctionInBackground("likeQuote", map, new FunctionCallback<Object>() {
                @Override
                public void done(Object o, AVException e) {
                    if (e == null && o != null) {
                        Map<String, Object> map = (Map<String, Object>) o;
                        Boolean succeeded = (Boolean) map.get("succeeded");
                        // existed means the server already held the quote as collected. Both that
                        // case and a fresh success turn the heart red, and any error-free reply
                        // sets the flag true so the next tap unlikes.
                        boolean existed = (boolean) map.get("existed");
                        if (existed) {
                            ToastUtils.shortShowToast("已收藏");
                            like.setImageResource(R.drawable.heart_red);
                        } else if (succeeded) {
                            ToastUtils.shortShowToast("收藏成功");
                            like.setImageResource(R.drawable.heart_red);
                        }
                        quotePicModel.isCollected=true;
                    }
                }
            });
        } else {
            AVCloudApiUtils.callFunctionInBackground("unlikeQuote", map, new FunctionCallback<Object>() {
                @Override
                public void done(Object o, AVException e) {
                    // Any error-free reply counts as removed; on an error the icon and flag stay
                    // unchanged.
                    if (e == null) {
                        quotePicModel.isCollected=false;
                        like.setImageResource(R.drawable.heart_gray);
                    }
                }
            });
        }


    }


    /**
     * Adapter over models; its item count follows the list, so appended batches appear after
     * notifyDataSetChanged.
     */
    private class PicAdapter extends RecyclerView.Adapter<PicHolder>{

        @Override
        public PicHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PicHolder(LayoutInflater.from(ExpertGalleryActivity.this).inflate(R.layout.quote_pic_item, parent, false));
        }

        @Override
        public void onBindViewHolder(PicHolder holder, int position) {
            holder.bindData(position);
        }

        @Override
        public int getItemCount() {
            return models.size();
        }
    }

    private class PicHolder extends RecyclerView.ViewHolder{
        private TextView shareTitle;
        private TextView shareQuote,goVip;
        private ImageView shareBg;
        private FrameLayout aeFrame;
        public PicHolder(View itemView) {
            super(itemView);
            shareTitle = (TextView) itemView.findViewById(R.id.share_title);
            shareQuote = (TextView) itemView.findViewById(R.id.share_quote);
            shareBg = (ImageView) itemView.findViewById(R.id.share_bg);
            goVip=(TextView)itemView.findViewById(R.id.ae_vip);
            aeFrame=itemView.findViewById(R.id.ae_frame);
            // Opens the work of the tapped card. The position is rechecked because
            // getAdapterPosition can be -1 during layout changes.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(getAdapterPosition()>=0&&getAdapterPosition()<models.size()){
                        Intent intent;
                        // TRANS_LAYOUT equal to 2 selects PoetryDetSecActivity; any other stored
                        // value uses PoetryDetailAct.
                        if (SharedParametersService.getIntValue(ExpertGalleryActivity.this,"TRANS_LAYOUT")==2){
                            intent = new Intent(ExpertGalleryActivity.this,PoetryDetSecActivity.class);
                        }else{
                            intent = new Intent(ExpertGalleryActivity.this, PoetryDetailAct.class);
                        }
                        QuotePicModel pModel=models.get(getAdapterPosition());
                        // The detail screen gets FragmentExcerpt's simple class name as from, plus
                        // workId and the quote text as review.
                        intent.putExtra("from", FragmentExcerpt.class.getSimpleName());
                        intent.putExtra("workId", pModel.workId);
                        intent.putExtra("review", pModel.quote);
                        startActivity(intent);
                    }
                }
            });
            goVip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityRouterUtils.goVipActivity(itemView.getContext(),false,1);
                }
            });
        }
        public void bindData(int position){
            if(models.size()==0){
                return;
            }
            QuotePicModel pModel=models.get(position);
            shareTitle.setText(pModel.title);
            shareQuote.setText(pModel.quote);
            ImageUtils.loadImage(Utils.getImgUrl(pModel.pic, 1080), shareBg);
            // Index 4 is the last card of the first five-card batch, so non-premium users see the
            // membership overlay there. The else branch is needed because recycled holders would
            // otherwise keep an earlier VISIBLE state.
            if(position==4&&!Utils.isPremiumVip(AVUser.getCurrentUser())) {
                aeFrame.setVisibility(View.VISIBLE);
            }else{
                aeFrame.setVisibility(View.GONE);
            }
        }

    }
}
