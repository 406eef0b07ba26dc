/*
 * Non-cancelable dialog with two buttons; each button dismisses the dialog and then tells the
 * optional VipConfirmListener which one was pressed.
 */
package com.daltetec.com.xichuangzhu.vip;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;

/**
 * 会员确认对话框，带关闭和确认两个按钮
 */
public class VipAutoConfirmDialog extends Dialog {
    private VipConfirmListener listener;
    public VipAutoConfirmDialog(@NonNull Context context) {
        super(context);
        // Back presses and outside taps cannot dismiss it, so from the UI only the two buttons
        // close it.
        setCancelable(false);
        // Content is set in the constructor, before onCreate sizes the window.
        initView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        // Uses the shorter screen side so the width is the same in landscape; e.g. 1080x1920 at
        // density 3 gives 1080 - 2*60 = 960px.
        int wid = Math.min(ScreenUtils.getScreenWidth(getContext()),ScreenUtils.getScreenHeight(getContext()));
        lp.width = wid - ScreenUtils.dip2px(getContext(),20)*2;
        dialogWindow.setAttributes(lp);
    }

    private void initView() {
        setContentView(R.layout.auto_dialog_layout);
        TextView close = findViewById(R.id.vip_close);
        TextView confirm = findViewById(R.id.vip_finish);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismiss runs before the callback; with no listener set, the button only closes
                // the dialog.
                dismiss();
                if (listener != null)
                    listener.close();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (listener != null)
                    listener.confirm();
            }
        });
    }

    public void setConfirmListener(VipConfirmListener listener){
        this.listener = listener;
    }

    public interface VipConfirmListener{
        public void close();
        public void confirm();
    }
}
