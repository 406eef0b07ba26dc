/*
 * A bottom-aligned reading-settings dialog with rows for font and simplified/traditional script,
 * plus a text-size control. The constructor builds the content. The font label comes from a
 * FontGroup parsed from the saved FONT_GROUP_MODEL_POETRY preference, and the script label from
 * the application's fanjian value. Tapping the font or script row calls the matching
 * BookDialogListener method and closes the dialog. A size change calls changesize and leaves the
 * dialog open. onCreate widens the window to the screen width and pins it to the bottom.
 */
package com.daltetec.com.xichuangzhu.books;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.leancloud.AVObject;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.model.FontGroup;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.SharedPreferenceUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.SetTextSizeView;

public class BookyMenuDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private LinearLayout simLine, fontLine;
    private TextView simName, fontName;
    private SetTextSizeView setTextSizeView;
    private BookDialogListener listener;

    public BookyMenuDialog(Context context) {
        super(context, R.style.AlertChooser);
        this.context = context;
        initView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The margin is dip2px of 0, so the width works out to the full screen width.
        int marginWidth = Utils.dip2px(context, 0f);
        lp.width = Utils.getScreenWidth(context) - 2 * marginWidth;

        // BOTTOM gravity with a y offset of 0 puts the dialog flush against the bottom edge.
        lp.gravity = Gravity.BOTTOM;
        lp.y = 0;
        window.setAttributes(lp);
    }

    private void initView() {
        // The content is set in the constructor, before onCreate, so the views can be looked up
        // right away.
        setContentView(R.layout.book_dialog_layout);
        //点击改变字体
        fontLine = findViewById(R.id.pfont_line);
        fontName = findViewById(R.id.pfont_name);
        //点击改变繁体
        simLine = findViewById(R.id.psim_line);
        simName = findViewById(R.id.psim_name);
        setTextSizeView = findViewById(R.id.size_view);

        fontLine.setOnClickListener(this);
        simLine.setOnClickListener(this);

        // The preference holds a serialized AVObject string, which is parsed back and cast to
        // FontGroup.
        String fontName1 = (String) SharedPreferenceUtils.get(XichuangzhuApplication.mContext, "FONT_GROUP_MODEL_POETRY");
        // Any failure is caught, including a missing value, a parse error or a different object
        // type, and the font label then keeps its layout text.
        try {
            FontGroup fontGroup = (FontGroup) AVObject.parseAVObject(fontName1);
            fontName.setText(fontGroup.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String fanjian = XichuangzhuApplication.getInstance().getFanjian();
        // "1" shows the R.string.chines label. Any other value, including null, shows the tw
        // label, and "1".equals avoids a null check.
        if ("1".equals(fanjian)) {
            simName.setText(context.getString(R.string.chines));
        } else {
            simName.setText(context.getString(R.string.tw));
        }

        setTextSizeView.setOnPointResultListener(new SetTextSizeView.OnPointResultListener() {
            @Override
            public void onPointResult(int level) {
                L.i("size--" + level);
                // The level from SetTextSizeView is passed on unchanged. With no listener, the
                // change is only logged.
                if (listener != null) {
                    listener.changesize(level);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pfont_line:
                if (listener != null) {
                    listener.changeFont();
                }
                // The dialog closes even when no listener is set.
                dismiss();
                break;
            case R.id.psim_line:
                if (listener != null) {
                    listener.changeSimple();
                }
                dismiss();
                break;
        }
    }

    /**
     * The listener should be set before the user can tap, or the taps only dismiss the dialog.
     */
    public void setBookListener(BookDialogListener listener) {
        this.listener = listener;
    }

    public interface BookDialogListener {
        public void changeFont();

        public void changeSimple();

        public void changesize(int level);

    }
}
