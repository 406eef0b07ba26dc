/*
 * Compound LinearLayout that inflates controls_tip_view into itself and opens
 * ControlSplashActivity when its "go" text is tapped. Both constructors route through initView, so
 * the view behaves the same whether it is built in code or from XML.
 */
package com.daltetec.com.xichuangzhu.controls;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;

public class ControlsTipView extends LinearLayout{

    private TextView goBtn;

    public ControlsTipView(Context context) {
        super(context);
        initView();
    }

    public ControlsTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }
    /**
     * Inflates with this view as the root, so the layout's children are attached here and
     * findViewById can find controls_go.
     */
    private void initView(){
        inflate(getContext(), R.layout.controls_tip_view, this);
        goBtn = (TextView) findViewById(R.id.controls_go);
        goBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Starts the splash screen through the view's own context.
               getContext().startActivity(new Intent(getContext(), ControlSplashActivity.class));
            }
        });

    }
}
