/*
 * Creates a new quote card or edits an existing one through a cloud function, then moves on from
 * this screen. A Review passed in as "review" prefills the three fields and marks edit mode, while
 * a "quoteId" extra switches the call from "createCard" to "updateCard". The save button checks,
 * in order, that the content is not blank, that UserPhoneController accepts the phone, and that a
 * user is logged in. Only then does it send title, content and author. On success, edit mode
 * returns the new values to the caller and create mode opens QuotesAct for the saved card.
 */
package com.daltetec.com.xichuangzhu.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.leancloud.AVException;
import cn.leancloud.AVObject;
import cn.leancloud.AVUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.controls.UserPhoneController;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetry.QuotesAct;
import com.daltetec.com.xichuangzhu.utils.Constant;
import com.daltetec.com.xichuangzhu.utils.DialogFactory;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.HashMap;
import java.util.Map;

public class AddQuoteActivity extends MyBaseActivity {
    private EditText quoteTitle;
    private EditText quoteContent;
    private EditText quoteAuthor;
    private TextView addQuoteBtn;
    /**
     * Prefill source and edit-mode marker. When it is null the screen starts empty and type stays
     * 0.
     */
    private Review quoteObj;
    /**
     * 0 (the default) means create and 1 means edit. It decides only what happens after a
     * successful save, not which cloud function is called.
     */
    private int type;
    /**
     * The id sent with "updateCard". It is read from its own extra, separately from the "review"
     * extra.
     */
    private String quoteid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_quote);
        quoteObj = (Review ) getIntent().getSerializableExtra("review");
        quoteid = getIntent().getStringExtra("quoteId");
        initViews();
    }

    public void onComeBackForFinish(View view){
        finish();
    }

    private void initViews(){
        quoteTitle = (EditText) findViewById(R.id.tv_quote_title);
        quoteContent = (EditText) findViewById(R.id.tv_quote_content);
        quoteAuthor = (EditText) findViewById(R.id.tv_quote_author);

        if(quoteObj!=null){
            type = 1;//edit
            quoteTitle.setText(quoteObj.getTitle());
            quoteContent.setText(quoteObj.getQuote());
            quoteAuthor.setText(quoteObj.getAuthor());
        }

        addQuoteBtn = (TextView) findViewById(R.id.add_quote_btn);
        addQuoteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the content is required, and whitespace-only input counts as empty. Title
                // and author may be blank and are sent as empty strings.
                if(TextUtils.isEmpty(quoteContent.getText().toString().trim())){
                    DialogFactory.hintDialog(AddQuoteActivity.this, "文字不能为空");
                    return;
                }


                // The phone check runs before the login check, so a false result stops the save
                // here before the login screen can be opened.
                if(!UserPhoneController.checkUserPhone(AddQuoteActivity.this)){
                    return;
                }
                if (AVUser.getCurrentUser() == null) {
                    Intent newIn = new Intent(AddQuoteActivity.this, LoginActivity.class);
                    startActivity(newIn);
                    return;
                }

                final String title = quoteTitle.getText().toString().trim();
                final String content = quoteContent.getText().toString().trim();
                final String author = quoteAuthor.getText().toString().trim();
                Map map = new HashMap();
                map.put("title",title);
                map.put("content",content);
                map.put("author",author);
                String function = "createCard";

                // The function is chosen by quoteid alone: with an id present the map gains "id"
                // and the server updates that card; otherwise a new card is created.
                if(quoteid != null){
                    function = "updateCard";
                    map.put("id",quoteid);
                }
                AVCloudApiUtils.rpcFunctionInBackground(function, map,new FunctionCallback<AVObject>(){
                    public void done(AVObject object,AVException e){
                        if(e == null){
                            // Set on every successful save, in both branches, as a static flag
                            // other code can read.
                            Constant.hasEditQuote = true;
                            // Edit mode sends back a fresh Review built from the trimmed inputs
                            // with result code 102, so the caller can refresh without refetching.
                            if (type == 1){
                                Review quote = new Review();
                                quote.setTitle(title);
                                quote.setQuote(content);
                                quote.setAuthor(author);
                                Intent intent = new Intent();
                                intent.putExtra("review", quote);
                                setResult(102, intent);
                                finish();
                            }else {
                                // Create mode hands the new Review to QuotesAct and passes the id
                                // of the object the function returned. Finishing this screen means
                                // Back from QuotesAct skips the form.
                                Review quote = new Review();
                                quote.setTitle(title);
                                quote.setQuote(content);
                                quote.setAuthor(author);
                                Intent newInt = new Intent(AddQuoteActivity.this, QuotesAct.class);
                                newInt.putExtra(QuotesAct.class.getSimpleName(), quote);
                                newInt.putExtra("from", AddQuoteActivity.class.getSimpleName());
                                newInt.putExtra("quoteId",object.getObjectId());
                                startActivity(newInt);
                                finish();
                            }

                        }else {
                            // On failure the form stays open with its text intact, so tapping save
                            // again retries the same call.
                            DialogFactory.hintDialog(AddQuoteActivity.this, "自由创作保存失败，请重试");
                        }

                    }
                });
            }
        });

    }
}
