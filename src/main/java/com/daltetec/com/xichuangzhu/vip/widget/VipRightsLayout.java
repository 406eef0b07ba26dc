/*
 * Builds a grid of membership perks as icon-and-label items in rows of four, and links to the
 * privacy, service and membership agreements. updateRights picks one of two pairs of parallel icon
 * and label arrays by level, so icons[i] always goes with tags[i]. Level 0 fills two rows from
 * eight entries, and level 1 fills three rows from twelve. Each link tap opens BaiKeAct with the
 * address and the page title as extras.
 */
package com.daltetec.com.xichuangzhu.vip.widget;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.leancloud.AVUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.poetry.BaiKeAct;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;

public class VipRightsLayout extends LinearLayout implements View.OnClickListener{
    /**
     * Eight entries, matched by index with normalTags; updateRights reads indices 0 to 7.
     */
    private final int[] normalIcons={
            R.drawable.membership_fonts,
            R.drawable.membership_quotetemplates,
            R.drawable.membership_studyplan,
            R.drawable.membership_noad,
            R.drawable.membership_copybook,
            R.drawable.membership_search,
            R.drawable.membership_flag,
            R.drawable.membership_photo
    };

    private final String[] normalTags={
            "专属字体",
            "分享模板",
            "学习计划",
            "免广告",
            "练字模式",
            "高级搜索",
            "会员徽章",
            "高清图库"
    };

    /**
     * Twelve entries, matched by index with preTags; entries 8 to 11 fill the third row.
     */
    private final int[] preIcons={
            R.drawable.membership_book,
            R.drawable.membership_fonts,
            R.drawable.membership_quotetemplates,
            R.drawable.membership_studyplan,
            R.drawable.membership_noad,
            R.drawable.membership_copybook,
            R.drawable.membership_search,
            R.drawable.membership_flag,
            R.drawable.membership_photo,
            R.drawable.membership_screen,
            R.drawable.membership_reader,
            R.drawable.membership_downimage
    };

    private final String[] preTags={
        "电子书籍",
            "专属字体",
            "分享模板",
            "学习计划",
            "免广告",
            "练字模式",
            "高级搜索",
            "会员徽章",
            "高清图库",
            "锁屏模式",
            "免费阅读",
            "原图下载"

    };

    private TextView linkPrivacy;
    private TextView linkTerms;
    private TextView linkVips;
    private LinearLayout linkLine;

    public VipRightsLayout(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.color_white));
        initView();
    }



    private void initView() {
        inflate(getContext(), R.layout.vip_rights_layout, this);
        linkPrivacy = findViewById(R.id.link_privacy);
        linkTerms = findViewById(R.id.link_terms);
        linkVips = findViewById(R.id.link_vips);
        linkLine = findViewById(R.id.link_line);
        // The agreement links row is shown only for VIP users, the reverse of the notice line in
        // the price list.
        if(Utils.isVip(AVUser.getCurrentUser())){
            linkLine.setVisibility(VISIBLE);
        } else {
            linkLine.setVisibility(GONE);
        }
        linkPrivacy.setOnClickListener(this);
        linkTerms.setOnClickListener(this);
        linkVips.setOnClickListener(this);
    }

    /**
     *
     * @param level 0,1 // 0 普通 1 高级
     */
    public void updateRights(int level){
        // Each icon is a square a quarter as wide as the screen width left after 160 dp; on a 1080
        // px screen where 160 dp is 480 px, that gives (1080 - 480) / 4 = 150 px.
        int width = (ScreenUtils.getScreenWidth(getContext())- ScreenUtils.dip2px(getContext(), 160)) / 4;
        // Any level other than 0 uses the twelve-entry arrays, but only level 1 shows and fills
        // the third row, so level 2 shows just two rows of those perks.
        int[] icons = level == 0 ? normalIcons:preIcons;
        String[] tags = level == 0 ? normalTags:preTags;
        LinearLayout firstLine = findViewById(R.id.tag_firstLine);
        // Rows are cleared first, so repeated calls replace the items rather than adding more.
        firstLine.removeAllViews();
        LinearLayout secLine = findViewById(R.id.tag_secLine);
        secLine.removeAllViews();
        LinearLayout thirdLine = findViewById(R.id.tag_thirdLine);
        thirdLine.removeAllViews();
        thirdLine.setVisibility(level == 1 ? VISIBLE : View.GONE);
        for(int i = 0; i < 4; i++){
            // Inflated without a parent, so the item is sized by the params created below, where
            // weight 1 gives each of the four items an equal share of the row's spare space.
            View item = LayoutInflater.from(getContext()).inflate(R.layout.viptag_layout, null);
            ImageView imageView = item.findViewById(R.id.tag_iv);
            TextView textView = item.findViewById(R.id.tag_tv);
            imageView.setImageResource(icons[i]);
            textView.setText(tags[i]);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.weight = 1;
            firstLine.addView(item, params);
            // Changes the image's own params in place after adding the item, which takes effect at
            // the next layout pass.
            imageView.getLayoutParams().width = width;
            imageView.getLayoutParams().height = width;
        }

        for(int i = 4; i < 8; i++){
            View item = LayoutInflater.from(getContext()).inflate(R.layout.viptag_layout, null);
            ImageView imageView = item.findViewById(R.id.tag_iv);
            TextView textView = item.findViewById(R.id.tag_tv);
            imageView.setImageResource(icons[i]);
            // Second-row and third-row icons are set to full opacity; first-row icons keep
            // whatever alpha the item layout gives them.
            imageView.setAlpha(1f);
            textView.setText(tags[i]);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.weight = 1;
            secLine.addView(item, params);
            imageView.getLayoutParams().width = width;
            imageView.getLayoutParams().height = width;
        }

        if(level == 1){
            // Indices 8 to 11 exist only in the twelve-entry arrays, so this row is filled only
            // for level 1.
            for(int i = 8; i < 12; i++){
                View item = LayoutInflater.from(getContext()).inflate(R.layout.viptag_layout, null);
                ImageView imageView = item.findViewById(R.id.tag_iv);
                TextView textView = item.findViewById(R.id.tag_tv);
                imageView.setImageResource(icons[i]);
                imageView.setAlpha(1f);
                textView.setText(tags[i]);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.weight = 1;
                thirdLine.addView(item, params);
                imageView.getLayoutParams().width = width;
                imageView.getLayoutParams().height = width;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.link_privacy){
            goLink("http://www.app.example/privacy/privacy-shici.html", "隐私政策");
        } else if(id == R.id.link_terms){
            goLink("http://www.app.example/privacy/terms-shici.html", "服务协议");
        } else if(id == R.id.link_vips){
            goLink("http://www.app.example/privacy/members.html", "会员协议");
        }
    }

    private void goLink(String url, String title){
        // Unlike the price layout, links open BaiKeAct directly, passing the address under "url"
        // and the title under "title".
        Intent intent = new Intent(getContext(), BaiKeAct.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        getContext().startActivity(intent);
    }
}
