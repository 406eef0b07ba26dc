/*
 * Lets the user choose which quote categories to follow: all of them, a set of authors, or a set
 * of themes. Ticking an item in one list clears the other. Two fixed tables of ids and names fill
 * auList and thList unless an earlier choice was cached, in which case the cached lists are shown.
 * checkType (0 all, 1 authors, 2 themes) and the two lists are shared by setChecked and the row
 * holders. onPause writes all three under the keys that onCreate and initData read back. A "√" in
 * txtAll or in a row marks what is selected.
 */
package com.daltetec.xichuangzhu.lean.poetry;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.SharedParametersService;
import com.daltetec.xichuangzhu.lean.me.MyBaseActivity;
import com.daltetec.xichuangzhu.lean.model.ChannelModel;
import com.daltetec.xichuangzhu.lean.utils.CacheUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ExcerptCategoryActivity extends MyBaseActivity implements View.OnClickListener {
    private RelativeLayout relAll, close;
    private TextView txtAll;
    private TextView finish;
    private RecyclerView auRecycle, themeRecycle;
    /**
     * auIds and auNames are parallel arrays read by the same index, so they must keep the same
     * length and order.
     */
    private String[] auIds = {"10001", "10041", "10035", "10003", "10075", "10005", "10009", "10020"};
    private String[] auNames = {"苏轼", "李白", "杜甫", "辛弃疾", "王维", "白居易", "李商隐", "纳兰性德"};

    /**
     * Parallel to thNames, read by index in the same way as the author arrays, so the lengths and
     * order must match.
     */
    private String[] thIds = {"6", "14", "23", "38", "39", "43", "15", "44", "1", "2", "3", "81"};
    private String[] thNames = {"爱情", "禅", "战争", "离别", "孤独", "壮志", "思乡", "田园", "唐诗三百首", "宋词三百首", "给孩子的诗", "道德经"};

    private ArrayList<ChannelModel> auList = new ArrayList<>();
    private ArrayList<ChannelModel> thList = new ArrayList<>();

    private ExAdapter auAdapter, thAdapter;
    //0是全部 1是作者 2是主题
    private int checkType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_excerpt_category);
        // Restores the mode saved by onPause before initData decides whether to show the default
        // tables or the cached lists.
        checkType = SharedParametersService.getIntValue(this, "Key_All_Selected");
        initView();
    }

    //界面初始化
    private void initView() {
        relAll = (RelativeLayout) findViewById(R.id.ca_all);
        txtAll = (TextView) findViewById(R.id.ca_all_check);
        close = (RelativeLayout) findViewById(R.id.close_rel);

        finish = (TextView) findViewById(R.id.finish);

        relAll.setOnClickListener(this);
        close.setOnClickListener(this);
        finish.setOnClickListener(this);

        auRecycle = (RecyclerView) findViewById(R.id.ca_authorRecycle);
        themeRecycle = (RecyclerView) findViewById(R.id.ca_themeRecycle);


        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setSmoothScrollbarEnabled(true);
        mLayoutManager.setAutoMeasureEnabled(true);
        auRecycle.setLayoutManager(mLayoutManager);
        auRecycle.setHasFixedSize(true);
        auRecycle.setNestedScrollingEnabled(false);

        LinearLayoutManager thm = new LinearLayoutManager(this);
        thm.setSmoothScrollbarEnabled(true);
        thm.setAutoMeasureEnabled(true);
        themeRecycle.setLayoutManager(thm);
        themeRecycle.setHasFixedSize(true);
        themeRecycle.setNestedScrollingEnabled(false);
        auAdapter = new ExAdapter(auList);
        auRecycle.setAdapter(auAdapter);
        thAdapter = new ExAdapter(thList);
        themeRecycle.setAdapter(thAdapter);
        initData();
    }

    //数据选择逻辑
    private void initData() {
        // In "all" mode both lists are rebuilt from the fixed tables with nothing ticked, and only
        // the "all" row shows a tick.
        if (checkType == 0) {
            txtAll.setText("√");
            for (int i = 0; i < auIds.length; i++) {
                auList.add(new ChannelModel(auIds[i], auNames[i], false));
            }
            for (int i = 0; i < thIds.length; i++) {
                thList.add(new ChannelModel(thIds[i], thNames[i], false));
            }
        } else {
            List<ChannelModel> aList = (List<ChannelModel>) CacheUtils.readObject(this, "QUOTE_AUTHOR_SUBSC");
            List<ChannelModel> tList = (List<ChannelModel>) CacheUtils.readObject(this, "QUOTE_THEME_SUBSC");
            // If either cached list is missing or empty, both lists fall back to the default
            // tables and checkType is reset to 0, even if the other list was cached. This branch
            // notifies the adapters itself before returning.
            if ((aList == null || aList.size() == 0) || (tList == null || tList.size() == 0)) {
                checkType = 0;
                txtAll.setText("√");
                for (int i = 0; i < auIds.length; i++) {
                    auList.add(new ChannelModel(auIds[i], auNames[i], false));
                }
                for (int i = 0; i < thIds.length; i++) {
                    thList.add(new ChannelModel(thIds[i], thNames[i], false));
                }
                auAdapter.notifyDataSetChanged();
                thAdapter.notifyDataSetChanged();
                return;
            }
            // Cached lists keep their subscribed flags, so rows come back with their saved ticks,
            // and the blank txtAll shows the mode is not "all".
            txtAll.setText("");
            auList.addAll(aList);
            thList.addAll(tList);
        }
        auAdapter.notifyDataSetChanged();
        thAdapter.notifyDataSetChanged();

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ca_all) {
            // The "all" row acts only when it is not already ticked. It then unticks every row
            // through setChecked(0), and tapping it again does nothing.
            if (TextUtils.isEmpty(txtAll.getText())) {
                setChecked(0);
            }
        } else if (id == R.id.close_rel) {
            finish();
        } else if (id == R.id.finish) {
            // Both close and finish only end the activity. The choice is written in onPause, so it
            // is kept either way.
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        SharedParametersService.saveIntValue(this, "Key_All_Selected", checkType);
        // Each list is saved whole, unticked rows included, so the next initData restores both the
        // items and their ticks.
        CacheUtils.saveObject(this, "QUOTE_AUTHOR_SUBSC", auList);
        CacheUtils.saveObject(this, "QUOTE_THEME_SUBSC", thList);
    }

    /**
     * Type 1 unticks themes and type 2 unticks authors, and neither touches its own list, so the
     * row just ticked stays ticked. Type 0 unticks both lists and ticks "all".
     */
    private void setChecked(int type) {
        checkType = type;
        switch (checkType) {
            case 0:
                txtAll.setText("√");
                for (ChannelModel c : auList) {
                    c.setSubscribed(false);
                }
                auAdapter.notifyDataSetChanged();
                for (ChannelModel c : thList) {
                    c.setSubscribed(false);
                }
                thAdapter.notifyDataSetChanged();
                break;
            case 1:
                for (ChannelModel c : thList) {
                    c.setSubscribed(false);
                }
                thAdapter.notifyDataSetChanged();
                txtAll.setText("");
                break;
            case 2:
                for (ChannelModel c : auList) {
                    c.setSubscribed(false);
                }
                auAdapter.notifyDataSetChanged();
                txtAll.setText("");
                break;
        }
    }

    private class ExAdapter extends RecyclerView.Adapter {
        private List<ChannelModel> list;

        public ExAdapter(List<ChannelModel> list) {
            this.list = list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CViewHolder(LayoutInflater.from(ExcerptCategoryActivity.this).inflate(R.layout.ec_item, null));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((CViewHolder) holder).bindData(position);
        }

        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }

        class CViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private TextView name;
            private TextView check;
            /**
             * The model last bound to this row. It is the same object held in the list, so
             * toggling it here changes the data that onPause saves.
             */
            private ChannelModel exModel;

            public CViewHolder(View itemView) {
                super(itemView);
                name = (TextView) itemView.findViewById(R.id.ec_name);
                check = (TextView) itemView.findViewById(R.id.ec_check);
                itemView.setOnClickListener(this);
            }

            public void bindData(int position) {
                exModel = list.get(position);
                name.setText(exModel.getName());
                if (exModel.isSubscribed()) {
                    check.setText("√");
                } else {
                    check.setText("");
                }
            }

            @Override
            public void onClick(View v) {
                // Unticking succeeds only if another item in the same list is still ticked. For
                // example, tapping the only ticked author leaves it ticked and checkType
                // unchanged.
                if (exModel.isSubscribed()) {
                    for (ChannelModel c : list) {
                        if (c.isSubscribed() && c != exModel) {
                            check.setText("");
                            exModel.setSubscribed(!exModel.isSubscribed());
                            return;
                        }
                    }
                } else {
                    check.setText("√");
                    exModel.setSubscribed(!exModel.isSubscribed());
                    // The list reference tells the two adapters apart. From mode 0, ticking an
                    // author switches to mode 1, which unticks every theme and blanks txtAll,
                    // leaving that author as the only tick.
                    if (list == auList && checkType != 1) {
                        setChecked(1);
                    }
                    if (list == thList && checkType != 2) {
                        setChecked(2);
                    }
                }

            }
        }
    }

}
