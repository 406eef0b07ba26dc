/*
 * Shows the ranking list for one quiz, loaded from cloud functions one page at a time, and lets
 * the user share the quiz or start it. onCreate reads the quiz and an optional result for the
 * current user from the intent. If no result was passed, it fetches one first, and when the reply
 * holds no result it also prefetches the questions; initView runs afterwards in every case.
 * initView wires the buttons and calls autoRefresh, which goes through onRefresh to getResults.
 * quizResults and pageIndex are shared by the paging callbacks, and the adapter reads the same
 * list. Starting needs quizQuestions to be filled and a startQuiz reply saying the quiz has not
 * been started.
 */
package com.daltetec.com.xichuangzhu.question;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.AVException;
import cn.leancloud.AVObject;
import cn.leancloud.AVUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.controls.UserPhoneController;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.utils.DividerDecoration;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RankListActivity extends XCZBaseFragmentActivity implements OnLoadMoreListener, OnRefreshListener{

    private Quiz quiz;
    private RecyclerView recyclerView;
    private QuizResultAdapter adapter;
    private QuizResult myResult;
    private List<QuizResult> quizResults = new ArrayList<>();
    private SmartRefreshLayout smartRefreshLayout;
    private int pageIndex = 1;
    private int pageCount = 25;
    private TextView quGo;
    private ImageView share;
    private LoadingDialog dialog;
    private List<QuizQuestion> quizQuestions;
    private boolean isShow = false;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank_list);
        // Both the quiz and the result arrive as serialized strings and are parsed back here. A
        // missing or unparsable quiz returns early, so the views are never wired.
        quiz = (Quiz) AVObject.parseAVObject(getIntent().getStringExtra("quiz"));
        // When set, onResume opens the share dialog once, as long as a result is known.
        isShow = getIntent().getBooleanExtra("show",false);
        String j = getIntent().getStringExtra("quizResult");
        myResult = (QuizResult) AVObject.parseAVObject(j);
        dialog = new LoadingDialog(this);
        if(quiz==null)return;
        if(myResult==null){
            // The loading dialog covers only the fetch of the user's own result and is dismissed
            // in its callback.
            dialog.show();
            getMyQuestionRes();
        }else {
            initView();
        }
    }

    private void getMyQuestionRes() {
        Map map = new HashMap();
        map.put("quizId",quiz.getObjectId());
        AVCloudApiUtils.rpcFunctionInBackground("getMyQuizResult", map, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                if(dialog!=null){
                    dialog.dismiss();
                }
                // A Map or null reply is treated as having no stored result, so myResult stays
                // null. The questions are then prefetched for the start button.
                if(o instanceof Map||o==null){
                    getQuestions();
                }else {
                    myResult = (QuizResult) o;
                }
                // Runs on both branches, so the ranking loads whether or not a result came back.
                initView();
            }
        });
    }

    public void onComeBackForFinish(View v) {
        finish();
    }

    private void initView() {
        share = findViewById(R.id.rank_share);
        share.setVisibility(View.VISIBLE);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(AVUser.getCurrentUser()==null){
                    startActivity(new Intent(RankListActivity.this,LoginActivity.class));
                }else {
                    // These fields are not declared in this class; showSharePopupWindow reads
                    // them.
                    targetUrl = "http://share.quizapp.example/quiz/" + quiz.getObjectId();
                    userImg = quiz.getCover();
                    shType = 1;
                    title = quiz.getTitle() + "·诗词之美";
                    content = quiz.getDesc();
                    showSharePopupWindow();
                }
            }
        });
        quGo = findViewById(R.id.qu_go);
        // The start button shows only while the user's result is unknown.
        if(myResult==null){
            quGo.setVisibility(View.VISIBLE);
        }else {
            quGo.setVisibility(View.GONE);
        }
        quGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone check runs before the login check, so it can stop the tap before the
                // login screen opens.
                if(!UserPhoneController.checkUserPhone(RankListActivity.this))return;
                if(AVUser.getCurrentUser()==null){
                    startActivity(new Intent(RankListActivity.this,LoginActivity.class));
                }else {
                    // If the questions are not fetched yet, this tap only starts the fetch. The
                    // user has to tap again once it finishes.
                    if(quizQuestions!=null){
                        startQuestion();
                    }else {
                        ToastUtils.shortShowToast("正在获取题目...");
                        getQuestions();
                    }
                }
            }
        });

        smartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.swip);
        smartRefreshLayout.setOnLoadMoreListener(this);
        smartRefreshLayout.setOnRefreshListener(this);

        recyclerView = findViewById(R.id.rank_rec);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerDecoration(this, 0, 1));
        // The adapter gets this same list, so getResults changes it in place and only has to
        // notify.
        adapter = new QuizResultAdapter(RankListActivity.this,quizResults,myResult,quiz);
        recyclerView.setAdapter(adapter);
        // autoRefresh fires onRefresh, which resets to page 1 and loads it.
        smartRefreshLayout.autoRefresh();
    }

    private void getResults() {
        Map map=new HashMap();
        // Pages are 1-based and hold 25 rows each.
        map.put("page",pageIndex);
        map.put("perPage",pageCount);
        map.put("quizId",quiz.getObjectId());
        AVCloudApiUtils.rpcFunctionInBackground("getQuizResults", map, new FunctionCallback<List<QuizResult>>() {
            @Override
            public void done(List<QuizResult> o, AVException e) {
                // The list is capped at 50 entries, which is two pages of 25. Once the cap is
                // reached, a further page is dropped and only the load-more spinner is stopped;
                // a refresh (page 1) still reloads the list.
                if(pageIndex>1&&quizResults.size()>=50){
                    smartRefreshLayout.finishLoadMore();
                    return;
                }
                if(o!=null&&o.size()!=0){
                    if(pageIndex==1){
                        // Page 1 replaces the rows and later pages append. For example, a refresh
                        // gives 25 rows, page 2 brings the total to 50, and page 3 is dropped by
                        // the cap above.
                        quizResults.clear();
                        smartRefreshLayout.finishRefresh();
                    }else {
                        smartRefreshLayout.finishLoadMore();
                    }
                    quizResults.addAll(o);
                    adapter.notifyDataSetChanged();
                }else {
                    // An empty page 1 leaves the old rows in place. An empty later page marks the
                    // end so load-more stops firing. A failed later page stops the spinner and
                    // steps the page back, so the next load-more asks for it again.
                    if (pageIndex==1){
                        smartRefreshLayout.finishRefresh();
                    }else if(e!=null){
                        pageIndex--;
                        smartRefreshLayout.finishLoadMore(false);
                    }else {
                        smartRefreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A result fetched in the background after this resume does not open the dialog until the
        // next resume.
        if(isShow&&myResult!=null)
        {
            QuestionShareActivity shareActivity=new QuestionShareActivity(RankListActivity.this,myResult,quiz);
            shareActivity.show();
            isShow = false;
        }
    }

    private void getQuestions() {
        // Does nothing when no user is logged in, so quizQuestions stays null.
        if(!Utils.isLogin())return;
        Map map = new HashMap();
        map.put("quizId",quiz.getObjectId());
        AVCloudApiUtils.rpcFunctionInBackground("getQuizQuestions2", map, new FunctionCallback<List<QuizQuestion>>() {

            @Override
            public void done(List<QuizQuestion> o, AVException e) {
                if(o!=null&&o.size()>0){
                    // Each non-empty reply replaces the list and keeps only questions of kind
                    // below 4. An empty or failed reply leaves the previous value, possibly null,
                    // in place.
                    quizQuestions = new ArrayList<>();
                    for (QuizQuestion q:o){
                        if(q.getKind()<4){
                            quizQuestions.add(q);
                        }
                    }
                }
            }
        });
    }

    private void startQuestion() {
        Map map = new HashMap();
        map.put("quizId",quiz.getObjectId());
        AVCloudApiUtils.callFunctionInBackground("startQuiz", map, new FunctionCallback<Map>() {
            @Override
            public void done(Map o, AVException e) {
                // A failed call shows an error toast. A null reply without an error is treated the
                // same as already started.
                if(e!=null){
                    ToastUtils.shortShowToast("网络错误，请稍后重试");
                }else if(o==null||((Boolean) o.get("started"))){
                    ToastUtils.shortShowToast("你已经参与过");
                }else {
                    // The quiz goes through as its string form and the questions as a string list.
                    // This screen then finishes, so going back skips the ranking.
                    startActivity(new Intent(RankListActivity.this, QuestionGameActivity.class)
                    .putExtra("quiz",quiz.toString())
                    .putStringArrayListExtra("questions", AVCloudApiUtils.convertAvObjList(quizQuestions))
                    );
                    finish();
                }
            }
        });
    }


    @Override
    public void onLoadMore(RefreshLayout refreshlayout) {
        // The page number goes up before the request is sent. If the load fails, it is stepped
        // back, so the next load-more retries that page.
        pageIndex=pageIndex+1;
        getResults();
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // Resets paging, so a refresh after several load-mores asks for page 1 again.
        pageIndex = 1;
        getResults();
    }
}
