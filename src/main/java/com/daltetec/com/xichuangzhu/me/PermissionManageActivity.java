/*
 * Shows a fixed list of four device permissions (location, microphone, camera and photo album),
 * each with an icon and a line on what it is used for, plus a button that opens the system
 * app-details settings page for this app. onCreate sets the layout, then the toolbar, then the
 * list. initList fills modelList once and only then attaches the adapter. PerAdapter and PerVh
 * read modelList by position, so the list order is the display order.
 */
package com.daltetec.com.xichuangzhu.me;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.model.MyModel;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.SpaceItemDecoration;

import java.util.ArrayList;

public class PermissionManageActivity extends XCZBaseFragmentActivity {
    private String backFrom;
    private RecyclerView recyclerView;
    private ArrayList<MyModel> modelList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_manage);
        backFrom = getIntent().getStringExtra("from");
        initToolbar();
        initList();
    }

    public void onComeBackForFinish(View view) {
        finish();
    }

    private void initToolbar() {
        TextView back = (TextView) findViewById(R.id.back_text);
        // The back label is always the privacy settings title, which is the screen that opens this
        // one, rather than the "from" extra.
        back.setText(getString(R.string.yinsishezhi));
        TextView title = (TextView) findViewById(R.id.title_text);
        title.setText(getString(R.string.system_permission_manage));
        findViewById(R.id.permission_go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the settings page cannot be started, for example because no activity handles
                // the action, the exception is caught and the tap does nothing.
                try {
                    Intent intent = new Intent();
                    // The settings page is started in its own task rather than stacked in this
                    // activity's task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    // A "package" URI built from this app's own package name tells the system
                    // which app's details page to show.
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                } catch (Exception e) {

                }
            }
        });
    }

    private void initList() {
        // The items are added in a fixed order, and that order is the display order.
        modelList = new ArrayList<>();

        MyModel weizhi = new MyModel("位置",R.drawable.permission_location);
        weizhi.setTag("提供与地理位置相关的诗词推荐、文库地理分类等。");
        modelList.add(weizhi);

        MyModel jiangfeng = new MyModel("麦克风",R.drawable.permission_mic);
        jiangfeng.setTag("发布诗词朗诵创作等。");
        modelList.add(jiangfeng);

        MyModel shexiangtou = new MyModel("摄像头",R.drawable.permission_camera);
        shexiangtou.setTag("拍摄照片进行图文创作发布，扫描二维码登录手表功能等。");
        modelList.add(shexiangtou);

        MyModel xiangce = new MyModel("相册",R.drawable.permission_photo);
        xiangce.setTag("图文创作发布，设置头像等。");
        modelList.add(xiangce);

        recyclerView = (RecyclerView) findViewById(R.id.permission_list);
        // The spacing value is 20 dp converted to pixels for the current screen density.
        recyclerView.addItemDecoration(new SpaceItemDecoration(0, ScreenUtils.dip2px(PermissionManageActivity.this, 20)));
        recyclerView.setLayoutManager(new LinearLayoutManager(PermissionManageActivity.this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(new PerAdapter());
    }

    /**
     * The adapter has a single view type, and every row uses permission_item.
     */
    class PerAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PerVh(LayoutInflater.from(parent.getContext()).inflate(R.layout.permission_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((PerVh) holder).bindData(position);
        }

        @Override
        public int getItemCount() {
            // modelList is filled before the adapter is set, so it is never null when the
            // RecyclerView asks for the count.
            return modelList.size();
        }
    }

    class PerVh extends RecyclerView.ViewHolder {
        ImageView iv;
        TextView name;
        TextView desc;
        public PerVh(View view) {
            super(view);
            iv = view.findViewById(R.id.per_iv);
            name = view.findViewById(R.id.per_name);
            desc = view.findViewById(R.id.per_desc);
        }

        /**
         * The position indexes straight into modelList; getRes supplies the icon, getName the
         * title and getTag the description line.
         */
        public void bindData(int position) {
            MyModel model = modelList.get(position);
            iv.setImageResource(model.getRes());
            name.setText(model.getName());
            desc.setText(model.getTag());
        }
    }
}
