/*
 * Creates a new quote card or edits an existing one through LeanCloud cloud functions. A "review"
 * extra switches the screen to edit mode and pre-fills the fields. A separate "quoteId" extra
 * chooses updateCard instead of createCard. After a successful save it sets Constant.hasEditQuote.
 * In edit mode it returns the new text to the caller with result code 102; otherwise it opens
 * QuotesAct on the new card. Because the mode and the cloud function come from separate extras, a
 * caller must send both extras to edit a card.
 */
package com.daltetec.xichuangzhu.lean.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.login.LoginActivity;
import com.daltetec.xichuangzhu.lean.model.Review;
import com.daltetec.xichuangzhu.lean.poetry.QuotesAct;
import com.daltetec.xichuangzhu.lean.utils.Constant;
import com.daltetec.xichuangzhu.lean.utils.DialogFactory;

import java.util.HashMap;
import java.util.Map;

public class AddQuoteActivity extends MyBaseActivity {
    private EditText quoteContent,quoteAuthor,quoteTitle;
    private TextView addQuoteBtn;
    /**
     * When non-null, saving calls updateCard and sends this value as "id".
     */
    private String quoteid;
    private Review quoteObj;
    /**
     * Stays 0 unless a review extra arrived; it decides only what happens after a successful save.
     */
    private  int type; //0 新建 1 编辑

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_quote);
        quoteObj=(Review) getIntent().getSerializableExtra("review");
        quoteid =getIntent().getStringExtra("quoteId");
        initViews();
    }

    public void onComeBackForFinish(View view) {
        finish();
    }

    private void initViews(){
        quoteTitle=(EditText)findViewById(R.id.tv_quote_title);
        quoteContent=(EditText)findViewById(R.id.tv_quote_content);
        quoteAuthor=(EditText)findViewById(R.id.tv_quote_author);
        if (quoteObj != null) {
            type = 1;
            quoteTitle.setText(quoteObj.getTitle());
            quoteContent.setText(quoteObj.getQuote());
            quoteAuthor.setText(quoteObj.getAuthor());
        }

        addQuoteBtn=(TextView)findViewById(R.id.add_quote_btn);
        addQuoteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the trimmed content is required; title and author may be empty strings.
                if(TextUtils.isEmpty(quoteContent.getText().toString().trim())){
                    DialogFactory.hintDialog(AddQuoteActivity.this,"文字不能为空");
                    return;
                }
                // Without a logged-in user the form opens login and saves nothing; the user must
                // tap again after logging in.
                if(AVUser.getCurrentUser()==null){
                    startActivity(new Intent(AddQuoteActivity.this, LoginActivity.class));
                    return;
                }
                final String title = quoteTitle.getText().toString().trim();
                final String content = quoteContent.getText().toString().trim();
                final String author = quoteAuthor.getText().toString().trim();
                Map<String,Object> map=new HashMap<>();
                map.put("title", title);
                map.put("content", content);
                map.put("author", author);
                // For example, with quoteId "abc" the call is updateCard with id "abc"; with no
                // quoteId it is createCard and has no id.
                String tag = "createCard";
                if (quoteid != null) {
                    tag = "updateCard";
                    map.put("id", quoteid);
                }
                    AVCloud.rpcFunctionInBackground(tag, map, new FunctionCallback<AVObject>() {
                        @Override
                        public void done(AVObject avObject, AVException avException) {
                        if (avException == null ) {
                            // A shared flag that other screens can check to learn that quotes
                            // changed.
                            Constant.hasEditQuote = true;
                            // Edit mode sends back a fresh Review built from the trimmed fields
                            // with code 102. It carries no id, so the caller must keep its own.
                            if (type == 1) {
                                Review review = new Review();
                                review.setTitle(title);
                                review.setQuote(content);
                                review.setAuthor(author);
                                Intent intent = new Intent();
                                intent.putExtra("review", review);
                                setResult(102, intent);
                                finish();
                            } else {
                                Review review = new Review();
                                review.setTitle(title);
                                review.setQuote(content);
                                review.setAuthor(author);
                                Intent intent = new Intent(AddQuoteActivity.this, QuotesAct.class);
                                intent.putExtra(QuotesAct.class.getSimpleName(), review);
                                intent.putExtra("from", AddQuoteActivity.class.getSimpleName());
                                // The create path forwards the objectId of the object returned by
                                // the cloud function, so QuotesAct can refer to the saved card.
                                intent.putExtra("quoteId", avObject.getObjectId());
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            // On failure the form stays open with the user's text intact so they
                            // can retry.
                            DialogFactory.hintDialog(AddQuoteActivity.this, "自由创作保存失败，请重试");
                        }

                    }
                    });
            }
        });
    }

}
