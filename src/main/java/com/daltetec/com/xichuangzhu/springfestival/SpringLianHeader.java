/*
 * Header view for the couplet list, inflated from spring_header into this LinearLayout. Its two
 * tab labels toggle their selected state and report 0 ("all") or 1 ("my") to a single
 * SpringClickListener. The add button opens LoginActivity when there is no current AVUser, and
 * AddCoupletActivity otherwise. The owning fragment shows or hides the empty message through
 * setEmpty.
 */
package com.daltetec.com.xichuangzhu.springfestival;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.leancloud.AVUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.widget.FontTextView;

public class SpringLianHeader extends LinearLayout implements View.OnClickListener {
    private FontTextView lian,all,my;
    private TextView add,empty;
    private Context context;
    private SpringClickListener listener;

    public SpringLianHeader(Context context) {
        super(context);
        this.context=context;
        initView();
    }

    private void initView() {
        inflate(context, R.layout.spring_header,this);
        empty = findViewById(R.id.lian_empty);
        add=findViewById(R.id.lian_add);
        lian=findViewById(R.id.spring_lian);
        all=findViewById(R.id.lian_all);
        my=findViewById(R.id.lian_my);
        // Both tab labels get the same text size, and "all" starts selected to match the
        // fragment's initial type of 0.
        all.setTextSize(25);
        my.setTextSize(25);
        lian.setTypeface();
        all.setTypeface();
        my.setTypeface();
        all.setSelected(true);
        all.setOnClickListener(this);
        my.setOnClickListener(this);
        add.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.lian_all:
                all.setSelected(true);
                my.setSelected(false);
                // The listener is optional; without one the click only changes which label is
                // selected.
                if(listener!=null){
                    listener.click(0);
                }
                break;
            case R.id.lian_my:
                all.setSelected(false);
                my.setSelected(true);
                if(listener!=null){
                    listener.click(1);
                }
                break;
            case R.id.lian_add:
                // Without a logged-in user the add button sends the user to login instead of the
                // add screen.
                if(AVUser.getCurrentUser()==null){
                    context.startActivity(new Intent(context,LoginActivity.class));
                }else {
                    context.startActivity(new Intent(context, AddCoupletActivity.class));
                }
                break;
        }
    }
    public interface SpringClickListener{
        void click(int type);
    }

    public void setEmpty(boolean empty) {
        // GONE rather than INVISIBLE, so the hidden message takes no space in the header.
        this.empty.setVisibility(empty? VISIBLE:GONE);
    }

    public void setListener(SpringClickListener listener) {
        this.listener = listener;
    }
}
