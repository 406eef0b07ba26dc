/*
 * Shows a swipeable series of poetry works, one PoetryDetailFragment per id in the "workList"
 * extra, opening at the "position" extra. VAdapter keeps a position-to-fragment map of live pages.
 * The page listener and the click handler read that map to find the current fragment and its
 * Works, which drive the collect, share and menu actions. Collecting, uncollecting and creating a
 * list call cloud functions and update the icon or the list in their callbacks. A slide-in panel
 * hosting a PoetryListFragment lets a signed-in user add the current work to a list, and back
 * closes that panel before it closes the activity.
 */
package com.daltetec.xichuangzhu.lean.poetry;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.SharedParametersService;
import com.daltetec.xichuangzhu.lean.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.lean.XichuangzhuApplication;
import com.daltetec.xichuangzhu.lean.fragment.PoetryDetailFragment;
import com.daltetec.xichuangzhu.lean.fragment.PoetryListFragment;
import com.daltetec.xichuangzhu.lean.handpractice.HandWritingActivity;
import com.daltetec.xichuangzhu.lean.login.LoginActivity;
import com.daltetec.xichuangzhu.lean.poetry.model.Works;
import com.daltetec.xichuangzhu.lean.utils.TextFontDownloader;
import com.daltetec.xichuangzhu.lean.utils.ToastUtils;
import com.daltetec.xichuangzhu.lean.vip.PoetryShareActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PoetryVpActivity extends XCZBaseFragmentActivity implements View.OnClickListener{
    private ViewPager vp;
    private VAdapter adapter;
    private PoetryDetailFragment currentFr;
    private TextView backTitle;
    private ArrayList<String> workIdList;//每个id加载详细
    /**
     * Set to true on the first page selection after opening and never reset in this class, so it
     * stays false while the user remains on the starting page.
     */
    public Boolean isScrolled=false;
    /**
     * Starting page index from the intent, kept unchanged while frposition follows later swipes.
     */
    public int originalPosition=0;
    /**
     * Index of the selected page, also the fallback key into the adapter's fragment map when
     * currentFr or works is null.
     */
    private int frposition;
    private ImageView imgMenu;
    /**
     * Works of the selected page, copied from its fragment's workItem; null until a page is
     * selected or a click resolves it.
     */
    private Works works;
    private ImageView collect,share;
    private PoetryListFragment poFragment;
    private RelativeLayout plrel;
    private LinearLayout plline;
    /**
     * Copied from the "fromCollect" extra, default false; this class only stores it.
     */
    public Boolean fromCollect=false;
    /**
     * Layout setting read from the TRANS_LAYOUT preference and handed to every page fragment in
     * its arguments.
     */
    private int transLayout=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poetry_vp);
        fromCollect=getIntent().getBooleanExtra("fromCollect",false);
        workIdList= (ArrayList<String>) getIntent().getSerializableExtra("workList");
        frposition=getIntent().getIntExtra("position",0);
        originalPosition=frposition;
        transLayout=SharedParametersService.getIntValue(this,"TRANS_LAYOUT");
        // Without an id list the method stops before wiring the views, so collect, vp and the list
        // panel stay null; loadCollection and onKeyDown tolerate that.
        if(workIdList==null){
            return;
        }
        initTitleView();
        initVp();
        initPoetryList();
    }
    public void onComeBackForFinish(View v){
        finish();
    }

    private void initTitleView(){
        backTitle= (TextView) findViewById(R.id.back_text);
        imgMenu= (ImageView) findViewById(R.id.img_menu);
        collect= (ImageView) findViewById(R.id.collect);
        share= (ImageView) findViewById(R.id.share);
        share.setOnClickListener(this);
        imgMenu.setOnClickListener(this);
        collect.setOnClickListener(this);
    }
    private void initVp(){
        vp= (ViewPager) findViewById(R.id.poetry_vp);
        adapter=new VAdapter(getSupportFragmentManager());
        vp.setAdapter(adapter);
        // The listener is attached after setCurrentItem, so the initial page never passes through
        // onPageSelected; onClick makes up for that by looking up the fragment at frposition.
        vp.setCurrentItem(frposition);
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                isScrolled=true;
                frposition=position;
                // Null when the selected page's fragment is not yet in the adapter's map;
                // currentFr then becomes null while works and the icon keep their earlier values.
                currentFr=(PoetryDetailFragment)adapter.getCurrentFragmennt(position);
                if(currentFr!=null){
                    works=currentFr.workItem;
                    if(currentFr.isLiked){
                        collect.setImageDrawable(getResources().getDrawable(R.drawable.collection_on));

                    }else {
                        collect.setImageDrawable(getResources().getDrawable(R.drawable.collection_off));
                    }

                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Every action behind this handler needs a signed-in user, so a guest is sent to the login
        // screen and nothing else happens.
        if(AVUser.getCurrentUser()==null){
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        // Resolves the current page lazily, which covers the starting page and a page whose
        // fragment was missing when it was selected; if the fragment still has no workItem the tap
        // is dropped.
        if(currentFr==null||works==null){
            currentFr=(PoetryDetailFragment)adapter.getCurrentFragmennt(frposition);
            if(currentFr!=null) {
                works = currentFr.workItem;
            }
        }
        if(works==null||currentFr==null){
            return;
        }
        switch (v.getId()){
            case R.id.img_menu:
                showMenu();
                break;
            case R.id.collect:
                if(AVUser.getCurrentUser()==null){
                    startActivity(new Intent(this, LoginActivity.class));
                    return;
                }
                // The action follows the liked flag on the fragment rather than the drawable, so
                // repeated taps alternate between the like and unlike calls.
                if(currentFr.isLiked){
                    cancleCollect();
                }else {
                    collect();
                }
                break;
            case R.id.share:
                if(AVUser.getCurrentUser()==null){
                    startActivity(new Intent(this, LoginActivity.class));
                    return;
                }
                startActivity(new Intent(this, PoetryShareActivity.class).putExtra("works",works));
                break;
        }

    }

    /**
     * Sets the icon from an outside liked state; the null check covers the case where onCreate
     * returned before initTitleView.
     */
    public void loadCollection(Boolean isliked){
        if(collect==null){
            return;
        }
        if(isliked){
            collect.setImageDrawable(getResources().getDrawable(R.drawable.collection_on));

        }else {
            collect.setImageDrawable(getResources().getDrawable(R.drawable.collection_off));
        }
    }
    /**
     * On success the icon and the liked flag of the fragment shown at tap time are updated. The
     * next tap branches on that flag.
     */
    private void collect(){
        // Capturing the fragment in a final local keeps the callback bound to it even if a swipe
        // reassigns currentFr before the reply arrives.
        final PoetryDetailFragment fr=currentFr;
        Map map=new HashMap();
        // likeWork receives the work's remote id, while the errata screen in showMenu uses getId
        // instead.
        map.put("workId",works.getRemoteId());
        AVCloud.callFunctionInBackground("likeWork", map, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                // On an error, a null result or a "succeeded" flag that is not true nothing is
                // shown and the icon stays as it was. The "existed" field is read but does not
                // affect the outcome.
                if(e==null&&o!=null){
                    Map result = (Map) o;
                    Boolean succeed = (Boolean) result.get("succeeded");
                    Boolean existed = (Boolean) result.get("existed");
                    if(Boolean.TRUE.equals(succeed)){
                        ToastUtils.shortShowToast("收藏成功");
                        collect.setImageDrawable(getResources().getDrawable(R.drawable.collection_on));
                        fr.isLiked=true;
                    }
                }

            }
        });
    }
    private void cancleCollect(){
        // Same capture as in collect(), so the reply clears isLiked on the page that was tapped.
        final PoetryDetailFragment fr=currentFr;
        Map map=new HashMap();
        map.put("workId",works.getRemoteId());
        AVCloud.callFunctionInBackground("unlikeWork", map, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                if(e==null&&o!=null){
                    Map result = (Map) o;
                    Boolean succeed = (Boolean) result.get("succeeded");
                    ToastUtils.shortShowToast("取消成功");
                    collect.setImageDrawable(getResources().getDrawable(R.drawable.collection_off));
                    fr.isLiked=false;
                }

            }
        });
    }

    private void showMenu(){
        // Entry order is the contract with the switch below: the tapped row's position picks the
        // case, e.g. the third row (changesize) arrives as position 2 and opens the text-size
        // dialog.
        final List<String> mList = new ArrayList<String>();
        mList.add(getString(R.string.addtolist));
        mList.add(getString(R.string.changefont));
        mList.add(getString(R.string.changesize));
        mList.add(getString(R.string.hand_practice));
        mList.add(getString(R.string.tijiaokanwu));
        initSharePopupWindow();
        showSharePopupWindow(mList, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hideAlert();
                switch (position){
                    case 0:
                        if(AVUser.getCurrentUser()==null){
                            startActivity(new Intent(PoetryVpActivity.this,LoginActivity.class));
                            return;
                        }
                        // poFragment and plrel are built in onCreate if the user was signed in
                        // then; otherwise they are built here on first use.
                        if (poFragment == null) {
                            initPoetryList();
                            // Runs the replace transaction now, so poFragment is added to the
                            // manager before setData is called on it.
                            getSupportFragmentManager().executePendingTransactions();
                        }
                        // initPoetryList can return without building anything, so both references
                        // are checked before use.
                        if (poFragment != null) {
                            poFragment.setData(works.getRemoteId());
                        }
                        if (plrel != null) {
                            plrel.setVisibility(View.VISIBLE);
                            Animation am = AnimationUtils.loadAnimation(PoetryVpActivity.this, R.anim.window_in);
                            // The slide-in animation runs on the inner LinearLayout, while the
                            // outer RelativeLayout is the backdrop that closes the panel when
                            // tapped.
                            plline.startAnimation(am);
                        }
                        break;
                    case 1:

                        //加载字库
                        TextFontDownloader.getInstance().setComplete(new TextFontDownloader.DownLoadCompleteLisention() {
                            @Override
                            public void checkComplete() {
                                XichuangzhuApplication.getInstance().initTextPoetryType();
                                for (Fragment fragment : adapter.getFragments()) {
                                    ((PoetryDetailFragment) fragment).setWorkFont();
                                }
                            }

                            @Override
                            public void loadComplete() {
                                XichuangzhuApplication.getInstance().initTextPoetryType();
                                for (Fragment fragment : adapter.getFragments()) {
                                    ((PoetryDetailFragment) fragment).setWorkFont();
                                }
                            }
                        });
                        TextFontDownloader.getInstance().changeFont(PoetryVpActivity.this,true);
                        break;
                    case 2:
                        //update text size
                        int szie=SharedParametersService.getIntValue(PoetryVpActivity.this, SharedParametersService.POETRY_TEXT_SIZE);
                        new AlertDialog.Builder(PoetryVpActivity.this)
                                .setSingleChoiceItems(new String[]{"小", "中", "大"}, szie,
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog,  int which) {
                                                // Only pages currently held in the adapter's map are
                                                // told; which is 0, 1 or 2 for the chosen size.
                                                for(Fragment fragment:adapter.getFragments()){
                                                    ((PoetryDetailFragment) fragment).changeTxtSize(which);
                                                }
                                                dialog.dismiss();
                                            }
                                        }
                                ).show();
                        break;
                    case 3:
                        if(AVUser.getCurrentUser()==null){
                            startActivity(new Intent(PoetryVpActivity.this, LoginActivity.class));
                            return;
                        }
                        if(works==null){
                            return;
                        }
                        startActivity(new Intent(PoetryVpActivity.this,HandWritingActivity.class)
                                .putExtra("text",works.getContent())
                                .putExtra("isPoetry",true));
                        break;
                    case 4:
                        if(works==null){
                            return;
                        }
                        startActivity(new Intent(PoetryVpActivity.this,
                                WorkErrataListActivity.class).putExtra("workId", Integer.parseInt(works.getId())));
                        break;
                }
            }
        });
    }
    private void initPoetryList(){
        // A guest leaves poFragment, plrel and plline null; showMenu and onKeyDown check for that.
        if(AVUser.getCurrentUser()==null){
            return;
        }
        plrel= (RelativeLayout) findViewById(R.id.po_list_Rel);
        plline= (LinearLayout) findViewById(R.id.po_list_Line);
        TextView tv= (TextView) findViewById(R.id.po_create);
        poFragment=new PoetryListFragment();
        Bundle bd=new Bundle();
        bd.putParcelable("user", AVUser.getCurrentUser());
        bd.putBoolean("hideColl",true);
        poFragment.setArguments(bd);
        // commitAllowingStateLoss lets the transaction run even after the activity's state has
        // been saved, at the cost that the change may not be restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.po_list_fragment, poFragment,"").commitAllowingStateLoss();
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel is hidden before the naming dialog opens; a valid name goes to
                // createList, while a blank or whitespace-only name only shows a toast.
                plrel.setVisibility(View.GONE);
                View view= View.inflate(PoetryVpActivity.this, R.layout.ability, null);
                final EditText editText= (EditText) view.findViewById(R.id.et_poe);
                new android.support.v7.app.AlertDialog.Builder(PoetryVpActivity.this)
                        .setTitle("新建诗单")
                        .setView(view)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                if(!TextUtils.isEmpty(editText.getText().toString().trim())){
                                    createList(editText.getText().toString().trim());
                                    dialog.dismiss();
                                }else {
                                    ToastUtils.shortShowToast("请输入诗单名");
                                }
                            }
                        })
                        .show();
            }
        });
        // Tapping the backdrop around the list closes the panel with the slide-out animation.
        plrel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePlist();
            }
        });
    }
    public void hidePlist(){
        Animation am = AnimationUtils.loadAnimation(PoetryVpActivity.this, R.anim.window_out);
        am.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding waits for the animation end, otherwise the panel would vanish before the
                // slide-out could be seen.
                plrel.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

        });
        plline.startAnimation(am);
    }
    /**
     * Creates a list and adds the current work to it in one cloud call with the user's object id,
     * the work's remote id and the trimmed name; on success the list fragment reloads so the new
     * list appears.
     */
    private void createList(String s){
        if(works==null){
            return;
        }
        Map map=new HashMap();
        map.put("userId",AVUser.getCurrentUser().getObjectId());
        map.put("workId",works .getRemoteId());
        map.put("name",s);
        AVCloud.callFunctionInBackground("createListWithWork", map, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                if(e==null&&o!=null){
                    Map result = (Map) o;
                    Boolean succeed = (Boolean) result.get("succeeded");
                    if(succeed){
                        ToastUtils.shortShowToast("加入新诗单成功");
                        poFragment.getPoeList();
                    }else {
                        ToastUtils.shortShowToast("加入新诗单失败");
                    }
                }else {
                    ToastUtils.shortShowToast("加入新诗单失败");
                }
            }
        });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 4 is KeyEvent.KEYCODE_BACK: back first closes an open list panel and otherwise finishes,
        // and returning true keeps the default handling from running.
        if(keyCode==4){
            if(plrel!=null&&plrel.getVisibility()==View.VISIBLE){
                hidePlist();
            }else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private class VAdapter extends FragmentPagerAdapter {
        /**
         * Position-to-fragment map of the pages the pager currently has instantiated; entries are
         * added in instantiateItem and removed in destroyItem, so lookups for pages without a live
         * fragment return null.
         */
        private Map<Integer, Fragment> fragments = new HashMap<>();
        public VAdapter(FragmentManager fm) {
            super(fm);
        }
        public List<Fragment> getFragments(){
            // Returns a copy, so callers iterate over a snapshot while the map can change.
            return new ArrayList<>(fragments.values());
        }
        public Fragment getCurrentFragmennt(int pos){
            return fragments.get(pos);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter only calls this when the manager holds no fragment for the
            // position; the page receives its work id, its index and the layout setting.
            PoetryDetailFragment fragment= new PoetryDetailFragment();
            Bundle bundle=new Bundle();
            bundle.putString("workId", workIdList.get(position));
            bundle.putInt("position",position);
            bundle.putInt("transLayout", transLayout);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            return workIdList==null?0: workIdList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super returns either the fragment already in the manager or one made by getItem;
            // recording it here lets getCurrentFragmennt find restored fragments too.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The base class detaches rather than removes the fragment, but it is dropped from the
            // map so the activity no longer updates it.
            fragments.remove(position);
            super.destroyItem(container, position, object);
        }

    }

}
