/*
 * Bottom-anchored menu dialog for the poem reader that shows the saved background, text size and
 * font, and turns each tap into a call on a listener set by the host. The layout and saved choices
 * are loaded in the constructor, and the window is sized and moved to the bottom in onCreate. Most
 * rows call the listener and then dismiss, the size radio group reports level 0, 1 or 2 without
 * dismissing, and the handwriting row first sends users who are not logged in to the login screen.
 */
package com.daltetec.xichuangzhu.lean.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.SharedParametersService;
import com.daltetec.xichuangzhu.lean.XichuangzhuApplication;
import com.daltetec.xichuangzhu.lean.login.LoginActivity;
import com.daltetec.xichuangzhu.lean.model.FontGroup;
import com.daltetec.xichuangzhu.lean.poetry.PoetryBgActivity;
import com.daltetec.xichuangzhu.lean.utils.SharedPreferenceUtils;
import com.daltetec.xichuangzhu.lean.utils.Utils;

public class PoetryMenuDialog extends Dialog implements View.OnClickListener {
    /**
     * May be null; every call site checks it, so rows still dismiss when no listener is set.
     */
    private PoetryDialogListener listener;
    private Context context;
    private TextView addPlist;
    private LinearLayout fontLine;
    private RadioGroup sizeGroup;
    private LinearLayout bgLine;
    private TextView commerr;
    private TextView fontName;
    private TextView handName;
    private TextView bgName;
    public PoetryMenuDialog(@NonNull Context context) {
        super(context, R.style.AlertChooser);
        this.context = context;
        initView();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Width is the screen width minus twice this margin in pixels; with a 0 dp margin the
        // dialog spans the full screen width.
        int dp20 = Utils.dip2px(context, 0);
        layoutParams.width = Utils.getScreenWidth(context) - dp20 * 2;
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.y = 0;
        window.setAttributes(layoutParams);

    }
    private void initView(){
        setContentView(R.layout.poetry_dialog_layout);
        fontLine = findViewById(R.id.pfont_line);
        sizeGroup = findViewById(R.id.psize_group);
        bgLine = findViewById(R.id.pbg_line);
        addPlist = findViewById(R.id.p_addList);
        commerr = findViewById(R.id.p_commerr);
        fontName = findViewById(R.id.pfont_name);
        bgName = findViewById(R.id.pbg_name);
        handName = findViewById(R.id.p_hand);

        fontLine.setOnClickListener(this);
        bgLine.setOnClickListener(this);
        addPlist.setOnClickListener(this);
        commerr.setOnClickListener(this);
        handName.setOnClickListener(this);

        // The saved background index is shown only if it falls inside the name table; otherwise
        // the label keeps its layout text.
        int index = SharedParametersService.getIntValue(context, "POETRYBG");
        if(index < PoetryBgActivity.bgName.length){
            bgName.setText(PoetryBgActivity.bgName[index]);
        }
        // The saved level is used as a child index, so levels 0, 1 and 2 check the group's first,
        // second and third child.
        int idx = SharedParametersService.getIntValue(context, SharedParametersService.POETRY_TEXT_SIZE);
        if(idx > -1){
            RadioButton child = (RadioButton) sizeGroup.getChildAt(idx);
            child.setChecked(true);
        }
        // The font model is stored as a serialized AVObject string; if it is missing or cannot be
        // parsed, the exception is printed and the font label keeps its layout text.
        String fm = (String) SharedPreferenceUtils.get(XichuangzhuApplication.mContext,"FONT_GROUP_MODEL_POETRY");
        try {
            FontGroup model = (FontGroup) AVObject.parseAVObject(fm);
            fontName.setText(model.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Attached after the saved button is checked, so restoring the saved size does not report
        // a change back to the listener.
        sizeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.psize_small:
                        if(listener != null)
                            listener.changesize(0);
                        break;
                    case R.id.psize_mid:
                        if(listener != null)
                            listener.changesize(1);

                        break;
                    case R.id.psize_lar:
                        if(listener != null)
                            listener.changesize(2);

                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.pfont_line:
                if(listener != null){
                    listener.changeFont();
                }
                dismiss();

                break;
            case R.id.pbg_line:
                if(listener != null){
                    listener.changeBg();
                }
                dismiss();

                break;
            case R.id.p_addList:
                if(listener != null){
                    listener.addList();
                }
                dismiss();

                break;
            case R.id.p_commerr:
                if(listener != null){
                    listener.commitErr();
                }
                dismiss();

                break;
            // Dismisses before the login check; without a current AVUser it opens login and
            // returns, so the listener is called only for a logged-in user.
            case R.id.p_hand:
                dismiss();
                if(AVUser.getCurrentUser() == null){
                    context.startActivity(new Intent(context, LoginActivity.class));
                    return;
                }
                if(listener != null){
                    listener.handPractice();
                }
                break;

        }
    }
    /**
     * Callbacks from the menu; changesize receives level 0, 1 or 2, the same levels changeTxtSize
     * in PoetryContentView maps to text sizes.
     */
    public interface PoetryDialogListener{
        void handPractice();
        void addList();
        void commitErr();
        void changesize(int size);
        void changeFont();
        void changeBg();
    }
    /**
     * The listener is read at click time, so it can be set before or after the dialog is shown.
     */
    public void setPoetryListener(PoetryDialogListener listener){
        this.listener = listener;
    }
}
