/*
 * Renders one audio item's work: its title, a dynasty-and-author line and the body text, inside an
 * EdgeScrollView linked to the given AppBarLayout. The body is formatted from the model's layout
 * value as HTML, as indented text or as centered text. Tapping the title or the author reads the
 * current post from the hosting AudioPlayActivity at click time and opens the work's detail page
 * or the author's page.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.LeadingMarginSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.appbar.AppBarLayout;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.audios.AudioPlayActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryAuthorAct;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetSecActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.vip.AudioModel;

public class AudioContentView extends LinearLayout{

    private Context context;
    private TextView title;
    private TextView author;
    private TextView content;
    private EdgeScrollView scrollView;
    private AudioModel currModel;
    private AppBarLayout appBarLayout;

    /**
     * The fields are assigned before initView because it reads both the model and the
     * AppBarLayout.
     */
    public AudioContentView(Context context, AudioModel currModel,AppBarLayout appBarLayout) {
        super(context);
        this.context = context;
        this.currModel = currModel;
        this.appBarLayout = appBarLayout;
        initView();
    }

    private void initView() {
        inflate(context, R.layout.audio_content_layout,this);
        scrollView = findViewById(R.id.ap_scroll);
        scrollView.setParent(appBarLayout);
        title = findViewById(R.id.ap_title);
        author = findViewById(R.id.ap_author);
        content = findViewById(R.id.ap_content);
        title.setText(currModel.getWorkTitle());
        // Without a dynasty the whole author line is hidden, even when an author name exists. With
        // a dynasty the line reads "[dynasty] author".
        if(!TextUtils.isEmpty(currModel.getWorkDynasty())){
            author.setText("[" + currModel.getWorkDynasty() + "] " + currModel.getWorkAuthor());
        }else{
            author.setVisibility(GONE);
        }
        String temp = currModel.getWorkContent();
        // Without content the text is left empty; the title and author click listeners are
        // still attached below.
        if(temp != null){
        temp = Utils.replaceLineBlanks(temp);
        if("html".equals(currModel.getWorkLayout())){
            // CRLF pairs become <br /> because HTML rendering folds raw line breaks into spaces.
            temp = temp.replace("\r\n","<br />");
            content.setText(Html.fromHtml(temp));
        }else {
            // Plain layouts drop carriage returns so that each CRLF ends a line with a single
            // newline.
            temp = temp.replaceAll("\r","");
            content.setText(temp);
            if("indent".equals(currModel.getWorkLayout())){
                SpannableStringBuilder ss = new SpannableStringBuilder(temp);
                // Indents the first line of each paragraph by 60 pixels and later lines by 0, and
                // the span covers the whole text.
                ss.setSpan(new LeadingMarginSpan.Standard(60, 0), 0, ss.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                content.setText(ss);
                content.setGravity(Gravity.LEFT);
            }else if("center".equals(currModel.getWorkLayout())){
                content.setGravity(Gravity.CENTER);
            }else {
                content.setGravity(Gravity.CENTER);
            }
        }
        }
        title.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Casting the context means the view only works inside an AudioPlayActivity. The
                // post is read when the title is clicked, not when the view is built.
                LikePost likePost = ((AudioPlayActivity)context).getCurPost();
                if(likePost != null && likePost.getWorks() != null){
                    // A TRANS_LAYOUT value of 2 opens PoetryDetSecActivity and any other value
                    // opens PoetryDetailAct. The work is passed as its toString form under the key
                    // "Works".
                    int layout = SharedParametersService.getIntValue(context, "TRANS_LAYOUT");
                    Intent intent;
                    if(layout == 2){
                        intent = new Intent(context, PoetryDetSecActivity.class);
                    }else {
                        intent = new Intent(context, PoetryDetailAct.class);
                    }
                    intent.putExtra(Works.class.getSimpleName(), likePost.getWorks().toString());
                    context.startActivity(intent);
                }
            }
        });
        author.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LikePost likePost = ((AudioPlayActivity)context).getCurPost();
                // Every link of the chain is checked, so a post without works or without an author
                // does nothing.
                if(likePost != null && likePost.getWorks() !=null && likePost.getWorks().getObjectAuthor() !=null){
                    Intent intent = new Intent(context,PoetryAuthorAct.class);
                    intent.putExtra("authorId", likePost.getWorks().getObjectAuthor().getObjectId());
                    context.startActivity(intent);
                }
            }
        });
    }


}
