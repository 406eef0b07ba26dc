/*
 * Shows the membership page as one vertical list whose rows come from two parallel arrays: titles
 * names each row and imgs gives the icon at the same index. The sentinel titles "rights" and
 * "terms" make position 0 a VipRightsLayout row and the last position a terms row, and every other
 * position is an icon-and-title feature row. The tip texts and the selected tab are kept on this
 * view and read by the holders when a row binds. The setters therefore take effect only when the
 * row is next bound, and updateRights forces that rebind for the rights row.
 */
package com.daltetec.com.xichuangzhu.vip.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.L;

/**
 * 会员页recycleview
 */
public class VipIntroRecycleView extends RecyclerView {
    private static final String TAG = "VipIntroRecycleView";
    /**
     * Array index equals adapter position, and getItemViewType matches the sentinel entries by
     * exact string, so their spelling and order matter.
     */
    private final String[] titles = {
            "rights",
            "文库电子书(高级会员)",
            "领取电子书籍(高级会员)",
            "图画锁屏模式(高级会员)",
            "更多学习计划",
            "学习计划打卡",
            "更多搜索结果",
            "更多分享模版",
            "学习计划分享",
            "图库功能",
            "专属古风字体",
            "会员标识：窗格",
            "下载原尺寸图片",
            "练字模式",
            "terms"
    };
    /**
     * Must stay the same length as titles, since IntroHolder reads both at the same position; the
     * zero entries sit at the sentinel positions, which never bind an IntroHolder.
     */
    private final int[] imgs = {
            0,
            R.drawable.member_book_read,
            R.drawable.member_book_receive,
            R.drawable.member_pic_mode,
            R.drawable.member_plan,
            R.drawable.member_plan_doka,
            R.drawable.member_search,
            R.drawable.member_template,
            R.drawable.member_study_share,
            R.drawable.member_gallery,
            R.drawable.member_font,
            R.drawable.member_flag,
            R.drawable.member_image,
            R.drawable.member_practice,
            0
    };
    private IntroAdapter introAdapter;
    private String tipText;
    private String autoTipTxt;
    /**
     * Tab index handed to VipRightsLayout whenever the rights row binds.
     */
    private int tab;


    public VipIntroRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }


    private void initView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        setLayoutManager(layoutManager);
        introAdapter = new IntroAdapter();
        setAdapter(introAdapter);
    }

    /**
     * Only stores the text; TermsHolder reads it when the terms row is bound.
     */
    public void setTipText(String tipText) {
        this.tipText = tipText;
    }

    public void setAutoTipText(String autoTipTxt) {
        this.autoTipTxt = autoTipTxt;
    }

    public void updateRights(int tab) {
        this.tab = tab;
        // The rights row is always at position 0, so rebinding just that item pushes the new tab
        // into VipRightsLayout without rebinding the feature rows.
        introAdapter.notifyItemChanged(0);
    }


    class IntroAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemViewType(int position) {
            // Returns type 1 for the rights row, 2 for the terms row and 0 for feature rows; for
            // example position 3 gives 0 and the last position gives 2.
            String title = titles[position];
            if (title.equals("rights"))
                return 1;
            if (title.equals("terms"))
                return 2;
            return 0;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == 0) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.vip_intro_item, parent, false);
                return new IntroHolder(view);
            } else if (viewType == 1) {
                // The rights row is built in code rather than inflated, and RightsHolder casts its
                // itemView back to VipRightsLayout.
                VipRightsLayout rightsLayout = new VipRightsLayout(getContext());
                return new RightsHolder(rightsLayout);
            } else if (viewType == 2) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.vip_terms_item, parent, false);
                return new TermsHolder(view);
            } else {
                // Any other view type falls back to a feature row.
                View view = LayoutInflater.from(getContext()).inflate(R.layout.vip_intro_item, parent, false);
                return new IntroHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            L.i(TAG, "position==" + position);
            // The holder class, fixed by view type in onCreateViewHolder, decides which bind runs.
            if (holder instanceof IntroHolder) {
                ((IntroHolder) holder).bindData(position);
            } else if (holder instanceof TermsHolder) {
                ((TermsHolder) holder).bindData(position);
            } else if (holder instanceof RightsHolder) {
                ((RightsHolder) holder).bindData(position);
            }
        }

        @Override
        public int getItemCount() {
            // The count comes from titles, so adding a row means extending both arrays.
            return titles.length;
        }
    }


    class IntroHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView iv;

        public IntroHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.intro_title);
            iv = itemView.findViewById(R.id.intro_iv);
        }

        public void bindData(int position) {
            title.setText(titles[position]);
            int img = imgs[position];
            iv.setImageResource(img);
        }

    }

    class RightsHolder extends RecyclerView.ViewHolder {

        VipRightsLayout vipRightsLayout;

        public RightsHolder(@NonNull View itemView) {
            super(itemView);
            vipRightsLayout = (VipRightsLayout) itemView;
        }

        public void bindData(int position) {
            // The position is ignored; the row always shows the current tab.
            vipRightsLayout.updateRights(tab);
        }

    }

    class TermsHolder extends RecyclerView.ViewHolder {

        private TextView vipTipTv;
        private TextView autoTipTv;
        private TextView autoTip;

        public TermsHolder(@NonNull View itemView) {
            super(itemView);
            vipTipTv = itemView.findViewById(R.id.vip_tip_tv);
            autoTip = itemView.findViewById(R.id.vip_tip_auto);
            autoTipTv = itemView.findViewById(R.id.vip_tip_auto_tv);
        }

        public void bindData(int position) {
            vipTipTv.setText(tipText);
            // An empty or null auto-renewal text hides both its label and its text view, leaving
            // only the general tip in the terms row.
            if (!TextUtils.isEmpty(autoTipTxt)) {
                autoTip.setVisibility(View.VISIBLE);
                autoTipTv.setVisibility(View.VISIBLE);
                autoTipTv.setText(autoTipTxt);
            } else {
                autoTip.setVisibility(View.GONE);
                autoTipTv.setVisibility(View.GONE);
            }
        }

    }


}
