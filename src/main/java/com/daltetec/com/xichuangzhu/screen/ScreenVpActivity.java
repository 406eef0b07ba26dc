/*
 * Shows a horizontally paged carousel of images paired with locally stored quotes, with a date
 * header and a like button, and the window flags let it appear over the lock screen. onCreate
 * finishes the oldest activity registered in the static ScreenService.activities list, then
 * registers itself, and onDestroy removes it again. getPic asks a cloud function for random
 * images, pairs them with quotes from ReViewDao and appends them to models, which the adapter
 * reads. The scroll listener keeps currrent on the snapped page, repaints the heart icon and loads
 * more for premium users. doCollect then likes or unlikes the model at currrent, and refreshLike
 * repaints the icon.
 */
package com.daltetec.com.xichuangzhu.screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.daltetec.com.xichuangzhu.dao.ReViewDao;
import com.daltetec.com.xichuangzhu.model.QuotePicModel;
import com.daltetec.com.xichuangzhu.poetry.model.CollectionQuotes;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.StatusBarUtil;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScreenVpActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView appDate;
    private RecyclerView recyclerView;
    private PagerSnapHelper snapHelper;
    private ImageView like;
    private PicAdapter picAdapter;
    /**
     * Backs the adapter and grows as each getPic reply arrives; currrent and the adapter position
     * both index into it.
     */
    private List<QuotePicModel> models = new ArrayList<>();
    /**
     * Index of the page the snap helper last reported. It starts at 0, so the first page is the
     * one used before any scroll.
     */
    private int currrent;
    /**
     * Starts at -1 so that the first idle state, even on page 0, counts as a page change and
     * repaints the icon.
     */
    private int oldPosition = -1;
    private ReViewDao reViewDao;
    /**
     * Holds the model picked by the last doCollect call and keeps it between calls.
     */
    QuotePicModel quotePicModel = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.i("ScreenVpActivity==onCreate");
        // These flags let the window open over the keyguard and ask for the keyguard to be
        // dismissed.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD //解锁
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED); //锁屏状态下显示

        StatusBarUtil.transparencyBar(this);
        //finish前置activity
        if (ScreenService.activities != null && ScreenService.activities.size() > 0) {
            ScreenService.activities.get(0).finish();
            ScreenService.activities.remove(0);
        }
        ScreenService.activities.add(this);
        setContentView(R.layout.activity_screen_vp);
        reViewDao = new ReViewDao(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        // Unregisters this instance so the static list does not keep a reference to a destroyed
        // activity.
        if (ScreenService.activities != null) {
            ScreenService.activities.remove(this);
        }
        super.onDestroy();
    }

    protected void initView() {
        appDate = findViewById(R.id.app_date);
        like = findViewById(R.id.ae_collect);
        // The like button is hidden for signed-out users, and doCollect checks for a user again on
        // its own.
        if (AVUser.getCurrentUser() == null) {
            like.setVisibility(View.GONE);
        } else {
            like.setVisibility(View.VISIBLE);
        }
        like.setOnClickListener(this);
        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH counts from zero, hence the +1. For example, 5 March on a Tuesday gives
        // MONTH 2, and the text becomes "3月5日  星期二".
        appDate.setText(cal.get(Calendar.MONTH) + 1 + "月" + cal.get(Calendar.DATE) + "日  " + getWeekDay(cal.get(Calendar.DAY_OF_WEEK)));
        recyclerView = findViewById(R.id.pic_recycle);
        picAdapter = new PicAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(picAdapter);
        // The snap helper makes each swipe settle on exactly one item, and the listener later asks
        // it which view is snapped.
        snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
        // The first batch is requested asynchronously and is appended whenever the reply arrives.
        getPic();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                // findSnapView returns null when there is no child to snap to. In that case
                // currrent keeps its previous value.
                View view = snapHelper.findSnapView(lm);
                if (view != null) {
                    currrent = lm.getPosition(view);
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // The icon is repainted only when scrolling settles on a page different from
                    // the last settled one.
                    if (oldPosition != currrent) {
                        oldPosition = currrent;
                        if (currrent >= 0 && currrent < models.size()) {
                            like.setImageResource(models.get(currrent).isCollected ? R.drawable.heart_red : R.drawable.heart_gray);
                        }
                    }
                }
                L.i("onScrollStateChanged==" + newState + "==" + currrent);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // For example, with 5 models, settling on index 4 shows this toast to a user
                    // who is not premium.
                    if (currrent == models.size() - 1 && !Utils.isPremiumVip(AVUser.getCurrentUser())) {
                        ToastUtils.shortShowToast("开通高级会员后，可无限制浏览");
                    }
                }
                // For premium users, reaching index 3 of 5 fetches another batch, which is
                // appended. Other users never load more than the first batch.
                if (currrent == models.size() - 2) {
                    if (Utils.isPremiumVip(AVUser.getCurrentUser())) {
                        getPic();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Requests 5 random images. On a non-empty reply it reads up to 5 local quotes, shuffles the
     * images and pairs the i-th image with the i-th quote. An empty or failed reply adds nothing.
     */
    private void getPic() {
        Map<String, Object> params = new HashMap<>();
        params.put("limit", 5);
        AVCloudApiUtils.rpcFunctionInBackground("getRandomNarrowShareImages", params, new FunctionCallback<List<AVObject>>() {
            @Override
            public void done(List<AVObject> avObjects, AVException avException) {
                if (avObjects != null && avObjects.size() > 0) {
                    // This list can be shorter than the image list. Images past its end become
                    // models with a picture but no quote text.
                    List<CollectionQuotes> listQuts = reViewDao.getListQuts(5);
                    Collections.shuffle(avObjects);
                    for (int i = 0; i < avObjects.size(); i++) {
                        QuotePicModel quotePicModel = new QuotePicModel();
                        quotePicModel.pic = avObjects.get(i).getAVFile("image").getUrl();
                        if (i < listQuts.size()) {
                            CollectionQuotes collectionQuotes = listQuts.get(i);
                            // Quote and work ids are stored as strings. parseInt throws
                            // NumberFormatException if one is not numeric.
                            quotePicModel.quoteId = Integer.parseInt(collectionQuotes.getQuote_id());
                            quotePicModel.title = collectionQuotes.getQuote_author() + " · 《" + collectionQuotes.getQuote_work() + "》";
                            quotePicModel.quote = collectionQuotes.getQuote();
                            quotePicModel.workId = Integer.parseInt(collectionQuotes.getQuote_work_id());
                        }
                        models.add(quotePicModel);
                    }
                    // The whole list is refreshed after the append, not just the new range.
                    picAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Provides one full-width page per entry in models.
     */
    private class PicAdapter extends RecyclerView.Adapter<PicHolder> {
        @Override
        public PicHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PicHolder(LayoutInflater.from(ScreenVpActivity.this).inflate(R.layout.quote_pic_item, parent, false));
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

    private class PicHolder extends RecyclerView.ViewHolder {
        private TextView shareTitle;
        private TextView shareQuote;
        private ImageView shareBg;

        public PicHolder(View itemView) {
            super(itemView);
            shareTitle = itemView.findViewById(R.id.share_title);
            shareQuote = itemView.findViewById(R.id.share_quote);
            shareBg = itemView.findViewById(R.id.share_bg);
        }

        public void bindData(int position) {
            if (models.size() == 0) {
                return;
            }
            QuotePicModel pic = models.get(position);
            shareTitle.setText(pic.title);
            shareQuote.setText(pic.quote);
            // Passes the stored image URL and 1080 to Utils.getImgUrl, and loads the result into
            // the background view.
            ImageUtils.loadImage(Utils.getImgUrl(pic.pic, 1080), shareBg);
        }
    }

    /**
     * Sends quoteLocalId to likeQuote when the current model is not collected, and to unlikeQuote
     * when it is. The reply then updates the model's flag and the icon.
     */
    private void doCollect() {
        if (AVUser.getCurrentUser() == null) {
            return;
        }
        L.i("current===" + currrent);
        // When currrent is out of range, the field keeps what an earlier call stored, and it is
        // null before the first pick.
        if (currrent >= 0 && currrent < models.size()) {
            quotePicModel = models.get(currrent);
        }
        if (quotePicModel == null) {
            return;
        }
        // The callbacks capture this final copy, so the reply updates the model that was tapped
        // even if the field changes before the reply arrives.
        final QuotePicModel model = quotePicModel;
        Map<String, Object> params = new HashMap<>();
        params.put("quoteLocalId", quotePicModel.quoteId);
        if (!quotePicModel.isCollected) {
            AVCloudApiUtils.callFunctionInBackground("likeQuote", params, new FunctionCallback<Object>() {
                @Override
                public void done(Object o, AVException e) {
                    if (e == null) {
                        if (o != null) {
                            // The reply is a map with Boolean "succeeded" and "existed". Only a
                            // reply with either set marks the model as collected.
                            Map map = (Map) o;
                            Boolean succeeded = (Boolean) map.get("succeeded");
                            Boolean existed = (Boolean) map.get("existed");
                            if (existed) {
                                ToastUtils.shortShowToast("已收藏");
                                model.isCollected = true;
                            } else if (succeeded) {
                                ToastUtils.shortShowToast("收藏成功");
                                model.isCollected = true;
                            }
                            // refreshLike paints the icon for the page at currrent, which may
                            // differ from the model just updated if the user has swiped since the
                            // tap.
                            refreshLike();
                        }
                    }
                }
            });
        } else {
            AVCloudApiUtils.callFunctionInBackground("unlikeQuote", params, new FunctionCallback<Object>() {
                @Override
                public void done(Object o, AVException e) {
                    if (e == null) {
                        // Any reply without an exception clears the flag, and the reply content is
                        // not read.
                        model.isCollected = false;
                        refreshLike();
                    }
                }
            });
        }
    }

    /**
     * Sets the heart icon from the collected flag of the model at currrent. Nothing happens when
     * currrent is out of range.
     */
    private void refreshLike() {
        if (currrent >= 0 && currrent < models.size()) {
            like.setImageResource(models.get(currrent).isCollected ? R.drawable.heart_red : R.drawable.heart_gray);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ae_collect: {
                doCollect();
            }
            break;
            case R.id.share_close: {
                finish();
            }
            break;
            default:
                break;
        }
    }

    /**
     * 返回int对应的星期
     */
    protected String getWeekDay(int day) {
        // A value outside SUNDAY..SATURDAY (1..7) matches no case and returns the empty string.
        String s = "";
        switch (day) {
            case Calendar.MONDAY:
                s = "星期一";
                break;
            case Calendar.TUESDAY:
                s = "星期二";
                break;
            case Calendar.WEDNESDAY:
                s = "星期三";
                break;
            case Calendar.THURSDAY:
                s = "星期四";
                break;
            case Calendar.FRIDAY:
                s = "星期五";
                break;
            case Calendar.SATURDAY:
                s = "星期六";
                break;
            case Calendar.SUNDAY:
                s = "星期日";
                break;
        }
        return s;
    }
}
