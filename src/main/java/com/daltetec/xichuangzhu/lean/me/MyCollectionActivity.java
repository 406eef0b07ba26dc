/*
 * Shows the logged-in user's collection screen. Three rows open CollectReviewActivity with a type
 * code, and a PoetryListFragment below lists the user's poetry lists. The more button opens a
 * two-item popup. One item asks for a name and saves a new PoetryList through createPoeList; the
 * other puts the fragment into management mode, which the finish label leaves again before calling
 * order. Each switch flips the visibility of img_more and plFinsh and calls upadataAdapter on the
 * fragment with true or false. initViews dereferences AVUser.getCurrentUser() directly, so a
 * logged-in user is required.
 */
package com.daltetec.xichuangzhu.lean.me;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.lean.fragment.PoetryListFragment;
import com.daltetec.xichuangzhu.lean.model.PoetryList;
import com.daltetec.xichuangzhu.lean.poetry.CollectReviewActivity;
import com.daltetec.xichuangzhu.lean.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles clicks for all five clickable views itself, dispatching on the view id in onClick.
 */
public class MyCollectionActivity extends XCZBaseFragmentActivity implements View.OnClickListener {
    private ImageView img_more;


    private RelativeLayout collect_ex;//古诗收藏
    private RelativeLayout collect_aut;//作者收藏
    private RelativeLayout collect_work;//作品收藏
    private PoetryListFragment poetryListFragment;
    private TextView listCount;
    /**
     * Finish label for management mode; it is visible only in that mode, in place of img_more.
     */
    private TextView plFinsh;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collection);

        initViews();


    }


    /**
     * Public, returning void and taking one View, which is the signature an android:onClick layout
     * attribute requires.
     */
    public void onComeBackForFinish(View view){
        this.finish();
    }

    private void initViews() {

        TextView tv_back_tw=(TextView)findViewById(R.id.back_text);
        tv_back_tw.setText("我");
        listCount = (TextView) findViewById(R.id.list_count);
        // Read from the cached current user's listsCount field and set only here, so it shows the
        // value from when the screen was created.
        listCount.setText("诗单/"+AVUser.getCurrentUser().getInt("listsCount"));
        plFinsh = (TextView) findViewById(R.id.pl_finish);
        collect_ex=(RelativeLayout)findViewById(R.id.collect_ex);
        collect_aut=(RelativeLayout)findViewById(R.id.collect_aut);
        collect_work=(RelativeLayout)findViewById(R.id.collect_work);

        img_more=(ImageView)findViewById(R.id.img_more);
        img_more.setOnClickListener(this);
        plFinsh.setOnClickListener(this);
        collect_ex.setOnClickListener(this);
        collect_aut.setOnClickListener(this);
        collect_work.setOnClickListener(this);
        // Reuses a fragment already in the container, such as one the FragmentManager restored
        // after recreation, so no second copy is added. Only a newly created fragment gets the
        // current user as its "user" argument.
        poetryListFragment = (PoetryListFragment) getSupportFragmentManager().findFragmentById(R.id.po_list_fragment);
        if (poetryListFragment == null) {
            poetryListFragment = new PoetryListFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("user", AVUser.getCurrentUser());
            poetryListFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().add(R.id.po_list_fragment, poetryListFragment, "").commit();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Each row sends its own type code: 0 for poems, 2 for works and 3 for authors,
            // matching the field comments; 1 is never sent from here.
            case R.id.collect_ex:
               startActivity(new Intent(this,CollectReviewActivity.class).putExtra("type",0));
               break;
            case R.id.collect_work:
               startActivity(new Intent(this,CollectReviewActivity.class).putExtra("type",2));
               break;
            case R.id.collect_aut:
                startActivity(new Intent(this,CollectReviewActivity.class).putExtra("type",3));
                break;
            case  R.id.img_more:
                List<String> list=new ArrayList<>();
                list.add("新建诗单");
                list.add("管理诗单");
                initSharePopupWindow();
                showSharePopupWindow(list, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        // Positions follow the list built above: 0 is 新建诗单 and 1 is 管理诗单.
                        switch (position){
                            case 0:
                                View dialogView = View.inflate(MyCollectionActivity.this, R.layout.ability, null);
                                final EditText editText = (EditText) dialogView.findViewById(R.id.et_poe);
                                new AlertDialog.Builder(MyCollectionActivity.this).setTitle("新建诗单").setView(dialogView).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The name is trimmed first, so a blank or whitespace-only
                                        // name shows a toast and nothing is saved.
                                        if (!TextUtils.isEmpty(editText.getText().toString().trim())) {
                                            createPoeList(editText.getText().toString().trim());
                                            dialog.dismiss();
                                        } else {
                                            ToastUtils.shortShowToast("请输入诗单名");
                                        }
                                    }
                                }).show();
                                break;
                            case 1:
                                // Enters management mode, the reverse of the pl_finish case below.
                                poetryListFragment.upadataAdapter(true);
                                plFinsh.setVisibility(View.VISIBLE);
                                img_more.setVisibility(View.GONE);
                                break;
                        }
                        hideAlert();
                    }
                });
                break;
            case R.id.pl_finish:
                // Leaves management mode; order runs after the fragment has been switched back
                // with false.
                plFinsh.setVisibility(View.GONE);
                img_more.setVisibility(View.VISIBLE);
                poetryListFragment.upadataAdapter(false);
                order();
                break;
        }

    }
    /**
     * Saves a new PoetryList owned by the current user; only on success is it handed to the
     * fragment, and failures show a toast.
     */
    private void createPoeList(String str) {

        // Declared final so the save callback can pass this same instance to the fragment.
        final PoetryList poetryList = new PoetryList();
        poetryList.put("name", str);
        poetryList.put("user",AVUser.getCurrentUser());
        poetryList.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    ToastUtils.shortShowToast("创建成功");
                    poetryListFragment.updata(poetryList);
                } else {
                    ToastUtils.shortShowToast("创建失败");
                }
            }
        });
    }

    private void order(){
        poetryListFragment.order();
    }
}
