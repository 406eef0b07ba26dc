/*
 * A form for recommending a work to be added. It requires a non-empty trimmed title and author,
 * then saves a new RecommendWork object with those two fields. On success it returns RESULT_OK to
 * the caller and closes; on failure it shows a hint and keeps the form filled.
 */
package com.daltetec.xichuangzhu.lean.me;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.SaveCallback;
import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.utils.DialogFactory;

public class AddRecmdActivity extends MyBaseActivity {
    private EditText recmdTitle,recmdAuthor;
    private Button recmdBtn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_recmd);
        initToolbar();
        initViews();
    }
    /**
     * Fills the shared toolbar's back label and title text.
     */
    private void initToolbar(){
        TextView backTxt = (TextView)findViewById(R.id.back_text);
        backTxt.setText("推荐收录");
        TextView titleTxt = (TextView) findViewById(R.id.title_text);
        titleTxt.setText("推荐");
    }
    private void initViews(){
        recmdTitle=(EditText)findViewById(R.id.tv_recmd_title);
        recmdAuthor=(EditText)findViewById(R.id.tv_recmd_author);
        recmdBtn=(Button)findViewById(R.id.recmd_btn);
        recmdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title is checked before the author, so when both are empty only the title
                // message appears.
                if(TextUtils.isEmpty(recmdTitle.getText().toString().trim())){
                    DialogFactory.hintDialog(AddRecmdActivity.this, "作品标题不可为空");
                    return;
                }
                if(TextUtils.isEmpty(recmdAuthor.getText().toString().trim())){
                    DialogFactory.hintDialog(AddRecmdActivity.this,"作者不可为空");
                    return;
                }
                // Each tap that passes validation builds and saves a new RecommendWork object.
                AVObject recommendWork = new AVObject("RecommendWork");
                recommendWork.put("title",recmdTitle.getText().toString().trim());
                recommendWork.put("author",recmdAuthor.getText().toString().trim());
                recommendWork.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        if(e==null){
                            // RESULT_OK tells a caller that started this screen for a result that
                            // the recommendation was stored.
                            setResult(RESULT_OK);
                            finish();
                        }else{
                            DialogFactory.hintDialog(AddRecmdActivity.this, "推荐保存失败，请重试");
                        }
                    }
                });
            }
        });

    }
    /**
     * Takes a View so it can be bound as a layout click handler; it only shows a toast through the
     * inherited showToastInfo and saves nothing.
     */
    public void recommend(View view) {
        showToastInfo("推荐");
    }

    /**
     * Layout-bound back handler that closes the form without saving.
     */
    public void onComeBackForFinish(View view) {
        finish();
    }

}
