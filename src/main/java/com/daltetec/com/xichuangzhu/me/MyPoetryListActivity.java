package com.daltetec.com.xichuangzhu.me;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;

import cn.leancloud.AVException;
import cn.leancloud.AVUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.fragment.PoetryListFragment;
import com.daltetec.com.xichuangzhu.fragment.PoetryListOtherFragment;
import com.daltetec.com.xichuangzhu.model.PoetryList;
import com.daltetec.com.xichuangzhu.utils.CloudUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.widget.MenuDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen listing the user's own poetry lists, with the lists they subscribe to shown in a second
 * section below.
 */
public class MyPoetryListActivity extends XCZBaseFragmentActivity implements View.OnClickListener {
    private ImageView img_more;

    private PoetryListFragment poetryListFragment;
    private PoetryListOtherFragment poetryListOtherFragment;
    private RelativeLayout create;
    private TextView listCount;
    private int myCount;
    private LinearLayout otherLine;
    private TextView collectCount;

    private TextView plFinsh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_poetry_list);
        initView();
    }

    /**
     * Wires up the header views and adds both list fragments. The header count is read from the
     * current user's cached "listsCount" field, so a logged-in user is required.
     */
    private void initView() {
        listCount = (TextView) findViewById(R.id.list_count);
        setMyCount(AVUser.getCurrentUser().getInt("listsCount"));
        collectCount = (TextView) findViewById(R.id.other_list_count);
        otherLine = (LinearLayout) findViewById(R.id.other_line);
        plFinsh = (TextView) findViewById(R.id.pl_finish);
        img_more = findViewById(R.id.img_more);

        create = findViewById(R.id.create_line);

        img_more.setOnClickListener(this);
        plFinsh.setOnClickListener(this);
        create.setOnClickListener(this);

        poetryListFragment = (PoetryListFragment) getSupportFragmentManager().findFragmentById(R.id.po_list_fragment);
        if (poetryListFragment == null) {
            poetryListFragment = new PoetryListFragment();
            Bundle bundle = new Bundle();
            // The child fragment gets the user as its string form, not as an object.
            bundle.putString("user", AVUser.getCurrentUser().toString());
            poetryListFragment.setArguments(bundle);
            // The two fragments go into separate containers, so the order of these two transactions
            // does not affect the layout.
            getSupportFragmentManager().beginTransaction().add(R.id.po_list_fragment, poetryListFragment, "").commit();
        }

        //我订阅的
        poetryListOtherFragment = (PoetryListOtherFragment) getSupportFragmentManager().findFragmentById(R.id.po_list_other_fragment);
        if (poetryListOtherFragment == null) {
            poetryListOtherFragment = new PoetryListOtherFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.po_list_other_fragment, poetryListOtherFragment, "").commit();
        }

    }

    public void onComeBackForFinish(View v) {
        finish();
    }

    /**
     * Lets the list fragment refresh the header count, for example after it deletes or loads
     * lists.
     */
    public void setMyCount(int listcount) {
        myCount = listcount;
        listCount.setText(getString(R.string.mypoetrylist) + " /" + listcount);

    }

    /**
     * Shows the subscribed-lists section only when the count is positive. A zero or negative count
     * hides the whole section, not just the number.
     */
    public void setCount(int count) {
        if (count > 0) {
            otherLine.setVisibility(View.VISIBLE);
            collectCount.setText(getString(R.string.collpoetrylist) + " /" + count);
        } else {
            otherLine.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_more:
                List<String> arrString = new ArrayList<>();
                arrString.add(getString(R.string.createplist));
                arrString.add(getString(R.string.manplist));
                final MenuDialog.Builder builder = new MenuDialog.Builder(this);
                builder.showItem(arrString, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        switch (position) {
                            case 0:
                                createPList();
                                break;
                            case 1:
                                // Puts the fragment into edit mode and swaps the overflow icon for
                                // the finish button. The two buttons stay mutually exclusive until
                                // finish is tapped.
                                poetryListFragment.upadataAdapter(true);
                                plFinsh.setVisibility(View.VISIBLE);
                                img_more.setVisibility(View.GONE);
                                break;
                        }
                        builder.dismiss();
                    }
                });
                break;
            case R.id.pl_finish:
                // Leaving edit mode restores the icons first, then asks the fragment to apply the
                // new order.
                plFinsh.setVisibility(View.GONE);
                img_more.setVisibility(View.VISIBLE);
                poetryListFragment.upadataAdapter(false);
                order();
                break;
            case R.id.create_line:
                createPList();
                break;
        }
    }



    /**
     * Asks for a name and a secret flag. A name that is empty after trimming only shows a toast,
     * so nothing is sent to the server.
     */
    private void createPList() {
        View view = View.inflate(this, R.layout.ability, null);

        final EditText editText = (EditText) view.findViewById(R.id.et_poe);
        final ToggleButton toggle = (ToggleButton) view.findViewById(R.id.po_togg);
        //对话框
        AlertDialog dialog = new AlertDialog.Builder(this).
                setTitle(getString(R.string.createplist)).
                setView(view)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (!TextUtils.isEmpty(editText.getText().toString().trim())) {
                            boolean checked = toggle.isChecked();
                            createPoeList(editText.getText().toString().trim(), checked);
                            dialogInterface.dismiss();
                        } else {
                            ToastUtils.shortShowToast("请输入诗单名");
                        }
                    }
                })
                .show();
        // On tablets the dialog is widened to 90% of the screen width, for example 1200 px gives
        // 1080 px. The window is null-checked because the layout can only be set on a shown dialog
        // that has one.
        if (ScreenUtils.isTabletDevice(this) && dialog.getWindow() != null) {
            dialog.getWindow().setLayout((int) (ScreenUtils.getScreenWidth(this) * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Creates a list on the server with "name" and "secret". On success the new list is pushed
     * straight into the fragment instead of reloading everything.
     */
    private void createPoeList(String name, boolean isSecret) {

        Map<String, Object> map = new HashMap<>();
        map.put("name", name);
        map.put("secret", isSecret);


        CloudUtils.createPoetryList(map, new CloudUtils.CloudCallback<PoetryList>() {
            @Override
            public void onSuccess(PoetryList poetryList) {
                ToastUtils.shortShowToast("创建成功");
                poetryListFragment.updata(poetryList);
                // The shown count goes up by one for the list just created.
                setMyCount(myCount + 1);
            }


            @Override
            public void onFail(AVException e) {
                // A failure with no exception shows nothing.
                if (e != null) {
                    ToastUtils.shortShowToast(e.getMessage());
                }
            }
        }, MyPoetryListActivity.this);
    }


    private void order() {
        poetryListFragment.order();
    }

}
