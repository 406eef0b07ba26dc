/*
 * Builds a shareable card for one Works entry. It inflates poetry_div_layout and fills in the
 * title, the bracketed dynasty and the author. It sizes them from the downloaded FontGroup and
 * passes the Works to a NormalDividerView for the body. A share starts with canShare, which sends
 * non-VIP users to the VIP screen, and then uses shareLayout from getShareView as the image.
 * changeFont reapplies the poetry typeface and passes the Works to the divider view again, so the
 * card need not be rebuilt.
 */
package com.daltetec.com.xichuangzhu.vip.shareviews;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import cn.leancloud.AVUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.FontGroup;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.ActivityRouterUtils;
import com.daltetec.com.xichuangzhu.utils.TextFontDownloader;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.FontTextView;

public class PoetryDividerTemplateH extends BaseTemplate {
    private Context context;
    private NormalDividerView dividerView;
    private LinearLayout shareLayout;
    private FontTextView title, author, dynasty;
    private Works works;
    private LinearLayout open;

    public PoetryDividerTemplateH(Context context, Works works) {
        super(context);
        this.context = context;
        this.works = works;
        init();
    }

    private void init() {
        inflate(context, R.layout.poetry_div_layout, this);
        dividerView = (NormalDividerView) findViewById(R.id.div_view);
        title = (FontTextView) findViewById(R.id.work_title);
        author = (FontTextView)findViewById(R.id.author);
        dynasty = (FontTextView)findViewById(R.id.dynasty);
        shareLayout = (LinearLayout) findViewById(R.id.share_layout);
        open = (LinearLayout)findViewById(R.id.share_open);
        // Visibility of the open button comes from the inherited showOpen; tapping the button
        // opens the VIP screen.
        open.setVisibility(showOpen());
        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityRouterUtils.goVipActivity(context);
            }
        });
        dividerView.setParent(this);
        dividerView.setText(works);
        title.setText(works.getTitle());
        dynasty.setText("["+works.getDynasty()+"]");
        author.setText(works.getAuthor());
        FontGroup group =TextFontDownloader.getFontGroup();
        // Without a FontGroup the sizes are 24 and 18. With one, the author size is one below the
        // group's: a group author size of 18 gives 17, and dynasty uses the same value.
        int titleSize = 24, authorSize = 18;
        if (group!=null){
            titleSize = group.getTitleSize();
            authorSize = group.getAuthorSize() -1;
        }
        title.setTextSize(titleSize);
        author.setTextSize(authorSize);
        dynasty.setTextSize(authorSize);
        title.setPoetryTypeface();
        author.setPoetryTypeface();
        dynasty.setPoetryTypeface();
        dividerView.setText(works);
    }

    @Override
    public void changeFont() {
        title.setPoetryTypeface();
        author.setPoetryTypeface();
        dynasty.setPoetryTypeface();
        dividerView.setText(works);
    }

    @Override
    public View getShareView() {
        return shareLayout;
    }

    @Override
    public boolean canShare() {
        // A non-VIP user is sent to the VIP screen and sharing stops here. A VIP user goes on to
        // the base class's checks.
        if (!Utils.isVip(AVUser.getCurrentUser())){
            ActivityRouterUtils.goVipActivity(context);
            return false;
        }

        return super.canShare();
    }

    /**
     * Sets author and dynasty to the same size, replacing the size that init took from the
     * FontGroup.
     */
    public void setAuthorSize(int size){
        author.setTextSize(size);
        dynasty.setTextSize(size);
    }

    @Override
    public boolean checkCanShareByPhone() {
        return true;
    }
}
