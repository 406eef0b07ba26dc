/*
 * Submits a work recommendation: the toolbar's action text becomes a commit button that checks
 * login, requires a title and an author, and saves a new "RecommendWork" object in the background.
 * A successful save finishes with RESULT_OK for the caller, and a failure shows a retry hint and
 * keeps the form. A separate search row opens SearchActivity on its own, and nothing from it flows
 * back into these fields.
 */
package com.daltetec.com.xichuangzhu.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.leancloud.AVException;
import cn.leancloud.AVObject;
import cn.leancloud.callback.SaveCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.poetry.SearchActivity;
import com.daltetec.com.xichuangzhu.utils.DialogFactory;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.valdafen.commonlib.api.AVCloudApiUtils;

public class AddRecmdActivity extends MyBaseActivity {
    private EditText recmdTitle;
    private EditText recmdAuthor;
    private TextView recmdBtn;
    private EditText recmdContent;
    private LinearLayout searchLine;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_recmd);
        initToolbar();
        initViews();
    }

    private void initToolbar(){
        ((TextView)findViewById(R.id.back_text)).setText("返回");
        ((TextView)findViewById(R.id.title_text)).setText("推荐作品");
    }

    private void initViews(){
        recmdTitle = (EditText) findViewById(R.id.tv_recmd_title);
        recmdAuthor = (EditText) findViewById(R.id.tv_recmd_author);
        recmdContent = (EditText) findViewById(R.id.recom_content);
        searchLine = (LinearLayout) findViewById(R.id.searchLine);
        recmdBtn = (TextView) findViewById(R.id.action_text);
        // The shared toolbar's action view is hidden by default in other screens, so it is made
        // visible and relabelled as the submit button here.
        recmdBtn.setVisibility(View.VISIBLE);
        recmdBtn.setText(R.string.commit);
        recmdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Login is checked before the fields, so a logged-out user gets no validation
                // messages; any prompt comes from hasLogin itself.
                if(!Utils.hasLogin(AddRecmdActivity.this)){
                    return;
                }
                if(TextUtils.isEmpty(recmdTitle.getText().toString().trim())){
                    DialogFactory.hintDialog(AddRecmdActivity.this, "作品标题不可为空");
                    return;
                }
                if(TextUtils.isEmpty(recmdAuthor.getText().toString().trim())){
                    DialogFactory.hintDialog(AddRecmdActivity.this, "作者不可为空");
                    return;
                }

                // A new object is created on each tap, so tapping twice before the first save
                // returns can store two recommendations.
                AVObject recommendObj = new AVObject("RecommendWork");
                recommendObj.put("title", recmdTitle.getText().toString().trim());
                recommendObj.put("author", recmdAuthor.getText().toString().trim());
                String content = recmdContent.getText().toString().trim();
                // Blank content leaves the "content" key out of the saved object entirely, rather
                // than storing an empty string.
                if(!TextUtils.isEmpty(content)){
                    recommendObj.put("content", recmdContent.getText().toString().trim());
                }
                AVCloudApiUtils.saveInBackground(recommendObj, new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        if(e == null){
                            // RESULT_OK lets a caller that started this screen for a result know a
                            // recommendation was saved.
                            setResult(RESULT_OK);
                            finish();
                        }else {
                            DialogFactory.hintDialog(AddRecmdActivity.this, "推荐保存失败，请重试");
                        }
                    }
                });
            }
        });

        // Opens search with startActivity rather than for a result, so picking something there
        // does not fill this form.
        searchLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AddRecmdActivity.this, SearchActivity.class);
                startActivity(intent);
            }
        });

    }

    public void onComeBackForFinish(View view){
        finish();
    }
}
