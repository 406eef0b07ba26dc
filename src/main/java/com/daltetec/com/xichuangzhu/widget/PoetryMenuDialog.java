/*
 * A bottom-anchored menu for a poem page. Construction builds the views and fills each row's label
 * from stored settings: background index, saved font group, simplified or traditional script, and
 * translation layout. It then asks the `checkLikeWork` cloud function whether the current user has
 * liked the work, and updates the collect icon when the reply arrives. Most row taps forward to a
 * `PoetryDialogListener` and close the menu. The translation-layout row instead opens
 * `SwitchFontTypeActivity` and copies routing data into static fields of `PoetryRouterUtils`.
 * Callers should call `setPoetryListener` and the `setRouterData` overload that matches their page
 * type before the user taps a row.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.leancloud.AVException;
import cn.leancloud.AVObject;
import cn.leancloud.AVUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.me.SwitchFontTypeActivity;
import com.daltetec.com.xichuangzhu.model.FontGroup;
import com.daltetec.com.xichuangzhu.plan.PlanListDialog;
import com.daltetec.com.xichuangzhu.poetry.PoetryBgActivity;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.PoetryRouterUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.SharedPreferenceUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PoetryMenuDialog extends Dialog implements View.OnClickListener {
    private LinearLayout topLine;
    private LinearLayout fontLine;
    private LinearLayout bgLine;
    private View pbgDiv;
    private LinearLayout simLine;
    private LinearLayout transLine;
    private LinearLayout addPlan;
    private LinearLayout allPlist;
    private LinearLayout addPlist;
    private LinearLayout commerr;
    private TextView fontName;
    private TextView bgName;
    private TextView simName;
    private TextView transName;
    private Context context;
    /**
     * `localWorkId` through `fromAuthor` are filled by the two `setRouterData` overloads. They are
     * only copied out when the translation row is tapped, and `pageType` decides which group is
     * copied.
     */
    private int localWorkId;
    private int pageType;
    private String reviewCon;
    private ArrayList<String> idList;
    private int position;
    private Boolean fromCollect;
    private boolean fromAuthor;
    /**
     * This may stay null. Every call through it is guarded, so with no listener a tap only
     * dismisses the menu.
     */
    private PoetryDialogListener listener;
    private LinearLayout handName;
    /**
     * Created on the first plan tap and reused for later plan taps on this same menu instance.
     */
    private PlanListDialog planListDialog;
    private String workId;
    private ImageView collIV;
    /**
     * Starts as the constructor's flag and is overwritten by the `liked` value from
     * `checkLikeWork` if that call succeeds.
     */
    private boolean isCollected;
    private final int localId;
    private LinearLayout p_collection;
    private SetTextSizeView setTextSizeView;
    /**
     * Callbacks the host page implements. Each menu row maps to one method, and `changesize`
     * receives the value reported by `SetTextSizeView`.
     */
    public interface PoetryDialogListener{
        void changeFont();
        void changeBg();
        void changeSimple();
        void handPractice();
        void allList();
        void addList();
        void commitErr();
        void changesize(int size);
        void doCollection();
    }


    /**
     * `works` must be non-null. Its object id is the cloud id used for the plan dialog and the
     * like check. `initView` sets the icon from the passed flag at once, and `loadCollection` may
     * replace it later.
     */
    public PoetryMenuDialog(Context context, Works works, boolean isCollected) {
        super(context,R.style.AlertChooser);
        this.context = context;
        this.workId = works.getObjectId();
        this.localId = works.getLocalWorkId();
        this.isCollected = isCollected;
        initView();
        loadCollection();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The padding is 0dp, so the width equals the screen width: for a 1080px screen, `1080 - 2
        // * 0 = 1080`. Bottom gravity with `y` of 0 pins the menu to the bottom edge.
        int padding = Utils.dip2px(context, 0);
        lp.width = Utils.getScreenWidth(context) - 2 * padding;
        lp.gravity = Gravity.BOTTOM;
        lp.y = 0;
        window.setAttributes(lp);
    }

    private void initView() {
        this.setContentView(R.layout.poetry_dialog_layout);
        topLine = findViewById(R.id.top_line);
        // On tablets the top row is 80% of the screen width, for example `1600 * 8 / 10 = 1280`
        // px. On phones it is at least the full screen width.
        if(ScreenUtils.isTabletDevice(context)){
            topLine.getLayoutParams().width = ScreenUtils.getScreenWidth(context)* 8 / 10;
        }else {
            topLine.setMinimumWidth(ScreenUtils.getScreenWidth(context));
        }
        fontLine = (LinearLayout) findViewById(R.id.pfont_line);
        bgLine = (LinearLayout) findViewById(R.id.pbg_line);
        pbgDiv = findViewById(R.id.pbg_div);
        simLine = (LinearLayout) findViewById(R.id.psim_line);
        transLine = (LinearLayout) findViewById(R.id.trans_line);
        addPlan = findViewById(R.id.p_plan);
        allPlist = (LinearLayout) findViewById(R.id.p_allList);
        addPlist = (LinearLayout) findViewById(R.id.p_addList);
        commerr = (LinearLayout) findViewById(R.id.p_commerr);

        fontName = (TextView) findViewById(R.id.pfont_name);
        bgName = (TextView) findViewById(R.id.pbg_name);
        simName = (TextView) findViewById(R.id.psim_name);
        transName = (TextView) findViewById(R.id.trans_name);
        handName = findViewById(R.id.p_hand);
        p_collection = findViewById(R.id.p_collection);
        collIV = findViewById(R.id.collect_iv);
        // This is the provisional icon; `loadCollection` can change it once the server answers.
        if(isCollected){
            collIV.setImageResource(R.drawable.poetry_coll);
        }else {
            collIV.setImageResource(R.drawable.poetry_uncoll);
        }
        setTextSizeView = findViewById(R.id.size_view);
        fontLine.setOnClickListener(this);
        bgLine.setOnClickListener(this);
        addPlan.setOnClickListener(this);
        allPlist.setOnClickListener(this);
        addPlist.setOnClickListener(this);
        commerr.setOnClickListener(this);
        simLine.setOnClickListener(this);
        transLine.setOnClickListener(this);
        handName.setOnClickListener(this);
        p_collection.setOnClickListener(this);

        // The stored background index is used only while it is below the length of `bgName`. A
        // larger index leaves the label text set by the layout.
        int selectedPosi  = SharedParametersService.getIntValue(context, "POETRYBG");
        if(selectedPosi < PoetryBgActivity.bgName.length){
            bgName.setText(PoetryBgActivity.bgName[selectedPosi]);
        }
        // The font group is stored as a serialized `AVObject` string. Any exception while parsing
        // it or reading its name makes the label fall back to the `font_siyuan` string.
        String fontObjectId = (String) SharedPreferenceUtils.get(XichuangzhuApplication.mContext,
                "FONT_GROUP_MODEL_POETRY");
        try {
            FontGroup fontGroup = (FontGroup) AVObject.parseAVObject(fontObjectId);
            fontName.setText(fontGroup.getName());
        }catch (Exception e){
            e.printStackTrace();
            fontName.setText(R.string.font_siyuan);
        }
        // Only the value `"1"` shows the `chines` label. Any other value, including null, shows
        // `tw`.
        if("1".equals(XichuangzhuApplication.getInstance().getFanjian())){
            simName.setText(context.getString(R.string.chines));
        }else {
            simName.setText(context.getString(R.string.tw));
        }
        // Layouts 0 and 1 hide the background row and its divider. Any other stored value shows
        // the `jianyue` label and leaves the background row as the layout sets it. The all-lists
        // row is visible in all three cases.
        int transPosi = SharedParametersService.getIntValue(context, "TRANS_LAYOUT");
        if(transPosi == 0){
            transName.setText(context.getString(R.string.top));
            allPlist.setVisibility(View.VISIBLE);
            bgLine.setVisibility(View.GONE);
            pbgDiv.setVisibility(View.GONE);
        }else if(transPosi == 1){
            transName.setText(context.getString(R.string.bot));
            allPlist.setVisibility(View.VISIBLE);
            bgLine.setVisibility(View.GONE);
            pbgDiv.setVisibility(View.GONE);
        }else {
            transName.setText(context.getString(R.string.jianyue));
            allPlist.setVisibility(View.VISIBLE);
        }
        // The field `listener` is read when each size change arrives, so a listener set after
        // construction still receives sizes.
        setTextSizeView.setOnPointResultListener(new SetTextSizeView.OnPointResultListener(){
            @Override
            public void onPointResult(int size) {
                L.i("size--"+size);
                if (listener != null) {
                    listener.changesize(size);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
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
            case R.id.psim_line:
                if(listener != null){
                    listener.changeSimple();
                }
                dismiss();
                break;
            case R.id.trans_line:
                // Sends `type` 1, origin `"poetry"` and the page type to the font-type screen. The
                // static fields are filled inside this same click handler, after `startActivity`
                // is called. For page types 1 and 2, `context` must be an `Activity` because of
                // the cast. Any other page type copies nothing.
                context.startActivity(new Intent(context, SwitchFontTypeActivity.class)
                        .putExtra("type", 1).putExtra("from", "poetry").putExtra("poetryType", pageType));
                if (pageType == 1) {
                    PoetryRouterUtils.tempWorkId = localWorkId;
                    PoetryRouterUtils.tempQuote = reviewCon;
                    PoetryRouterUtils.activity = (Activity) context;
                } else if (pageType == 2) {
                    PoetryRouterUtils.tempIdList = idList;
                    PoetryRouterUtils.tempPosition = position;
                    PoetryRouterUtils.fromCollect = fromCollect;
                    PoetryRouterUtils.fromAuthor = fromAuthor;
                    PoetryRouterUtils.activity = (Activity) context;
                }
                dismiss();
                break;
            case R.id.p_plan:
                // Once the plan dialog is shown, this menu is dismissed; the plan dialog itself
                // stays open.
                if(planListDialog == null){
                    planListDialog = new PlanListDialog(context, workId);
                }
                planListDialog.show();
                dismiss();
                break;
            case R.id.p_allList:
                if (listener != null) {
                    listener.allList();
                }
                dismiss();
                break;
            case R.id.p_addList:
                if (listener != null) {
                    listener.addList();
                }
                dismiss();
                break;
            case R.id.p_commerr:
                // Without a login nothing opens, but the menu is still dismissed. The listener
                // opens the work's errata list, whose 添加 opens the add screen.
                if (Utils.hasLogin(getContext()) && listener != null) {
                    listener.commitErr();
                }
                dismiss();
                break;
            case R.id.p_hand:
                // This row dismisses before checking login, so the menu closes even when the login
                // screen opens.
                dismiss();
                AVUser currentUser = AVUser.getCurrentUser();
                if (currentUser == null) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                    return;
                }
                if (listener != null) {
                    listener.handPractice();
                }
                break;
            case R.id.p_collection:
                // Unlike the hand-practice row, this path returns before `dismiss()`, so the menu
                // stays open behind the login screen.
                if (AVUser.getCurrentUser() == null) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                    return;
                }
                if (listener != null) {
                    listener.doCollection();
                }
                dismiss();
                break;
        }
    }

    public void setPoetryListener(PoetryDialogListener listener){
        this.listener = listener;
    }

    /**
     * Overload for page type 1. It stores the local numeric work id and a quote text, which are
     * copied to `PoetryRouterUtils` on a translation-row tap.
     */
    public void setRouterData(int workId, String reviewCon, int poetryType) {
        this.localWorkId = workId;
        this.reviewCon = reviewCon;
        this.pageType = poetryType;
    }

    /**
     * Overload for page type 2. It stores an id list and a position within it, plus the two origin
     * flags. `fromCollect` is boxed, so a null passed here is copied through as null.
     */
    public void setRouterData(ArrayList<String> idList, int position, int poetryType, Boolean fromCollect, boolean fromAuthor) {
        this.idList = idList;
        this.position = position;
        this.pageType = poetryType;
        this.fromCollect = fromCollect;
        this.fromAuthor = fromAuthor;
    }

    /**
     * With no signed-in user, no request is made and the icon keeps the constructor's flag. A
     * failed call or a null result also leaves the icon unchanged.
     */
    private void loadCollection(){
        AVUser avUser = AVUser.getCurrentUser();
        if(avUser==null){
            return;
        }
        Map<String, Object> params = new HashMap();
        params.put("userId", AVUser.getCurrentUser().getObjectId());
        params.put("workId", workId);
        AVCloudApiUtils.callFunctionInBackground("checkLikeWork", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object result, AVException e) {
                if (e == null && result != null) {
                    // The reply is read as a map whose `liked` entry is unboxed into
                    // `isCollected`.
                    Map<String, Object> resultMap = (Map<String, Object>)result;
                    isCollected = (Boolean) resultMap.get("liked");
                    if(isCollected){
                        collIV.setImageResource(R.drawable.poetry_coll);
                    }else {
                        collIV.setImageResource(R.drawable.poetry_uncoll);
                    }
                }
            }
        });
    }
}
