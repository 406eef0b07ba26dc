/*
 * Lets the user choose which quote categories to follow: all, some authors, or some themes. The
 * choices are kept in checkType, and selecting in one group clears the other. Both lists start
 * either from fixed id/name arrays or from cached lists saved on the last pause. Each row's tap
 * handler updates its ChannelModel directly and calls setChecked to switch modes. setChecked
 * clears the opposite list and updates the "all" row. onPause saves the mode and both lists for
 * the next visit.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.me.MyBaseActivity;
import com.daltetec.com.xichuangzhu.model.ChannelModel;
import com.daltetec.com.xichuangzhu.utils.CacheUtils;
import com.daltetec.com.xichuangzhu.utils.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class ExcerptCategoryActivity extends MyBaseActivity implements View.OnClickListener {
    private RecyclerView auRecycle;
    private RecyclerView themeRecycle;
    private RelativeLayout relAll;
    private TextView txtAll;
    private RelativeLayout close;
    private TextView finish;
    private ExAdapter auAdapter;
    private ExAdapter thAdapter;

    /**
     * Ids and names are parallel arrays matched by index, and the same holds for thIds and
     * thNames, so each pair must keep equal lengths.
     */
    private String[] auIds = {"10001", "10041", "10035", "10003", "10075", "10005", "10009", "10020"};
    private String[] auNames = {"苏轼", "李白", "杜甫", "辛弃疾", "王维", "白居易", "李商隐", "纳兰性德"};

    private String[] thIds = {"6", "14", "23", "38", "39", "43", "15", "44", "3", "4", "5", "7", "6", "9", "1", "2", "3", "81"};
    private String[] thNames = {"爱情", "禅", "战争", "离别", "孤独", "壮志", "思乡", "田园",
            "写景", "节日", "节气", "词牌", "课本", "用典", "唐诗三百首", "宋词三百首", "给孩子的诗", "道德经"};

    /**
     * These lists are shared with the adapters by reference, changed in place, and persisted on
     * pause.
     */
    private ArrayList<ChannelModel> auList = new ArrayList<>();
    private ArrayList<ChannelModel> thList = new ArrayList<>();
    /**
     * Mode 0 means all, 1 means chosen authors, 2 means chosen themes.
     */
    private int checkType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_excerpt_category);
        // Read before initView, because initData branches on it.
        checkType = SharedPreferenceUtils.getIntValue(this, "Key_All_Selected");
        initView();
    }

    private void initView() {
        relAll = findViewById(R.id.ca_all);
        txtAll = findViewById(R.id.ca_all_check);
        close = findViewById(R.id.close_rel);
        finish = findViewById(R.id.finish);
        relAll.setOnClickListener(this);
        close.setOnClickListener(this);
        finish.setOnClickListener(this);

        auRecycle = findViewById(R.id.ca_authorRecycle);
        themeRecycle = findViewById(R.id.ca_themeRecycle);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setSmoothScrollbarEnabled(true);
        linearLayoutManager.setAutoMeasureEnabled(true);
        auRecycle.setLayoutManager(linearLayoutManager);
        auRecycle.setHasFixedSize(true);
        auRecycle.setNestedScrollingEnabled(false);

        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(this);
        linearLayoutManager1.setSmoothScrollbarEnabled(true);
        linearLayoutManager1.setAutoMeasureEnabled(true);
        themeRecycle.setLayoutManager(linearLayoutManager1);
        themeRecycle.setHasFixedSize(true);
        themeRecycle.setNestedScrollingEnabled(false);

        auAdapter = new ExAdapter(auList);
        auRecycle.setAdapter(auAdapter);

        thAdapter = new ExAdapter(thList);
        themeRecycle.setAdapter(thAdapter);

        initData();

    }

    private void initData() {
        // Mode 0 rebuilds both lists from the arrays with nothing subscribed and does not read the
        // cache.
        if (checkType == 0) {
            txtAll.setText("√");
            for (int i = 0; i < auIds.length; i++) {
                auList.add(new ChannelModel(auIds[i], auNames[i], false));
            }
            for (int i = 0; i < thIds.length; i++) {
                thList.add(new ChannelModel(thIds[i], thNames[i], false));
            }
        } else {
            List<ChannelModel> list1 = (List<ChannelModel>) CacheUtils.readObject(this, "QUOTE_AUTHOR_SUBSC");
            List<ChannelModel> list2 = (List<ChannelModel>) CacheUtils.readObject(this, "QUOTE_THEME_SUBSC");
            // Cached lists are used only when both exist, are non-empty and have exactly as many
            // entries as their arrays. For example, a cache with 8 authors but 17 themes fails the
            // 18-theme check and falls back to mode 0.
            if (list1 == null || list1.size() == 0 || list2 == null || list2.size() == 0
                    || list1.size() != auIds.length || list2.size() != thIds.length) {
                txtAll.setText("√");
                checkType = 0;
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
            txtAll.setText("");
            auList.addAll(list1);
            thList.addAll(list2);
        }
        auAdapter.notifyDataSetChanged();
        thAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_rel:
            case R.id.finish:
                finish();
                break;
            case R.id.ca_all:
                // Acts only when the "all" row is not already marked, that is in mode 1 or 2;
                // setChecked(0) then clears every subscription.
                if (TextUtils.isEmpty(txtAll.getText())) {
                    setChecked(0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Saves the mode and both lists on every pause, so the choices are kept however the screen is
     * left, including through the close and finish buttons.
     */
    @Override
    protected void onPause() {
        super.onPause();
        SharedPreferenceUtils.saveIntValue(this, "Key_All_Selected", checkType);
        CacheUtils.saveObject(this, "QUOTE_AUTHOR_SUBSC", auList);
        CacheUtils.saveObject(this, "QUOTE_THEME_SUBSC", thList);
    }

    private class ExAdapter extends RecyclerView.Adapter {
        private List<ChannelModel> list;

        public ExAdapter(List<ChannelModel> list) {
            this.list = list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new CViewHolder(LayoutInflater.from(ExcerptCategoryActivity.this)
                    .inflate(R.layout.ec_item, null));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            ((CViewHolder) viewHolder).bindData(i);
        }

        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }

        class CViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private TextView name;
            private TextView check;
            private ChannelModel exModel;

            public CViewHolder(View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.ec_name);
                check = itemView.findViewById(R.id.ec_check);
                itemView.setOnClickListener(this);
            }

            public void bindData(int i) {
                // Keeps the bound model so the click handler toggles the item shown in this row.
                exModel = list.get(i);
                name.setText(exModel.getName());
                if (exModel.isSubscribed()) {
                    check.setText("√");
                } else {
                    check.setText("");
                }
            }

            @Override
            public void onClick(View v) {
                // For example, with only 李白 subscribed, tapping 李白 changes nothing; with 李白 and 杜甫
                // subscribed, it clears 李白.
                if (exModel.isSubscribed()) {
                    // keep at least one item of the list selected
                    boolean isEmpty = true;
                    for (ChannelModel model : list) {
                        if (model.isSubscribed() && model != exModel) {
                            isEmpty = false;
                            break;
                        }
                    }
                    if (!isEmpty) {
                        check.setText("");
                        exModel.setSubscribed(!exModel.isSubscribed());
                    }
                } else {
                    check.setText("√");
                    exModel.setSubscribed(!exModel.isSubscribed());

                    // Selecting an author switches to mode 1, which clears all themes; selecting a
                    // theme does the reverse. For example, in mode 2 with 禅 chosen, tapping 苏轼
                    // marks it and unmarks 禅.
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

    /**
     * Mode 0 clears both lists and marks the "all" row. Mode 1 clears themes and mode 2 clears
     * authors, and both unmark the "all" row. The tapped list is not refreshed here, because its
     * row already set its own check mark.
     */
    private void setChecked(int i) {
        checkType = i;
        switch (checkType) {
            case 0:
                txtAll.setText("√");
                for (ChannelModel model : auList) {
                    model.setSubscribed(false);
                }
                auAdapter.notifyDataSetChanged();
                for (ChannelModel model : thList) {
                    model.setSubscribed(false);
                }
                thAdapter.notifyDataSetChanged();
                break;
            case 1:
                for (ChannelModel model : thList) {
                    model.setSubscribed(false);
                }
                thAdapter.notifyDataSetChanged();
                txtAll.setText("");
                break;
            case 2:
                for (ChannelModel model : auList) {
                    model.setSubscribed(false);
                }
                auAdapter.notifyDataSetChanged();
                txtAll.setText("");
                break;
            default:
                break;
        }
    }
}
