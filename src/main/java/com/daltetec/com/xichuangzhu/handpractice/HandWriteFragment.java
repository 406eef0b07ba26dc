/*
 * Runs a handwriting practice screen that shows one character at a time and lets the user trace it
 * on a drawing canvas layered over a guide grid. CharacterPresenter fills the words and tagWords
 * lists from the "text" argument, and a horizontal list shows them. The selected index picks which
 * character fieldView shows. When the selection changes, the current strokes are saved into
 * drawHashs under the old index, and any strokes saved for the new index are replayed. Pen width,
 * grid type and the hand-writing switch are stored through SharedParametersService, and onResume
 * hides the tracing tools for non-VIP users. onCreateView and initView depend on
 * characterPresenter and menus, which onCreate only creates when arguments are present.
 */
package com.daltetec.com.xichuangzhu.handpractice;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.AVUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.adapter.HandWritingAdapter;
import com.daltetec.com.xichuangzhu.brush.brushutil.ControllerPoint;
import com.daltetec.com.xichuangzhu.brush.brushutil.NewDrawPenView;
import com.daltetec.com.xichuangzhu.utils.ActivityRouterUtils;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.TextFontDownloader;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.FieldView;
import com.daltetec.com.xichuangzhu.widget.FlowLayout;
import com.daltetec.com.xichuangzhu.widget.MenuDialog;
import com.daltetec.com.xichuangzhu.widget.ShareViewDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own click handler, as the list adapter's selection listener, and as the presenter's
 * callback target for colour picks and paging.
 */
public class HandWriteFragment extends Fragment implements View.OnClickListener , HandWritingAdapter.HandSelectListener, CharacterListener {

    private TextView tobeVip,singleBtn,fullBtn;
    private ToggleButton handToggle,fontToggle,pinyinToggle;
    private LinearLayout fontTogLine,pinyinLine;

    private RecyclerView recyclerView;
    /**
     * isHandCheck mirrors the stored "HAND_CHECK" flag and decides whether the drawing canvas and
     * its tools are shown.
     */
    private boolean isHandCheck,isPoetry = false;

    private HandWritingAdapter adapter;
    /**
     * Index into words of the character currently shown; it starts at 0, the first loaded word.
     */
    private int currentPosition;

    private List<String> words = new ArrayList<>();
    private List<String> tagWords = new ArrayList<>();
    /**
     * Strokes saved per list position: each entry is a list of strokes, and each stroke is a list
     * of ControllerPoint.
     */
    private HashMap<Integer,ArrayList<ArrayList<ControllerPoint>>> drawHashs = new HashMap<>();

    private LinearLayout fontLine,gridLine,shareLine,penLine,seekLine;
    private TextView gridName,penColor;
    private View canvasColor;
    private ImageView unDo,reDo,trash,close;
    private FlowLayout penFlowLayout,canvaFlowLayout;
    private FieldView fieldView;
    private RelativeLayout controlLine,shareFrame;
    private ArrayList<String> menus;
    private int type;
    private NewDrawPenView drawPenView;
    private TextView penSize,penSizeT,penSure;
    private SeekBar seekBar;
    /**
     * PEN_WIDTH is in canvas units and is shown to the user divided by 6, so the default 60
     * appears as 10.
     */
    private int PEN_CORLOUR = Color.BLACK, PEN_WIDTH = 60;
    /**
     * Passed unchanged to every initParams call, so pen resets keep the same value.
     */
    private float DIS_VEL_CAL_FACTOR = 0.01f;
    private View view;
    private CharacterPresenter characterPresenter;

    /**
     * White is the default, and the colour-swatch code handles it as a special case.
     */
    private int CANVAS_COLOR = Color.WHITE;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        if(data != null){
            isPoetry = data.getBoolean("isPoetry");
            String text = data.getString("text");
            characterPresenter = new CharacterPresenter(this,text);
            // Fills the same list objects that the adapter later receives, so the adapter sees
            // words added by later paging.
            characterPresenter.loadWord(words,tagWords);
            isHandCheck = SharedParametersService.getBooleanValue(getActivity(),"HAND_CHECK");
            // type is used as an index into menus and as the grid type for fieldView, so it must
            // be 0 to 3.
            type = SharedParametersService.getIntValue(getActivity(),"HAND_GRID");
            // The order matters: index i is stored as "HAND_GRID", passed to fieldView.setType and
            // shown through menus.get(i).
            menus = new ArrayList<>();
            menus.add("田字格");
            menus.add("米字格");
            menus.add("九宫格");
            menus.add("空白格");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field so the private findViewById helper can look up children of this layout.
        view = inflater.inflate(R.layout.fragment_hand_write, container, false);
        initView();
        // Runs after initView because the two flow layouts must already be found.
        characterPresenter.initColorMenu(getActivity(),penFlowLayout,canvaFlowLayout);
        return view;
    }

    /**
     * The generic return lets each field assignment infer its own view type without a cast.
     */
    private <T extends View> T findViewById(int id) {
        return  view.findViewById(id);
    }

    @Override
    public void onResume() {
        super.onResume();
        L.i("hand--onresum");
        // Checked on every resume, so a user who becomes VIP on the VIP page gets the tools when
        // returning.
        if(Utils.isVip(AVUser.getCurrentUser())){
            handToggle.setEnabled(true);
            tobeVip.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            controlLine.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) shareFrame.getLayoutParams();
            // VIP users get no bottom margin on the share frame, while non-VIP users get 45dp.
            layoutParams.bottomMargin = ScreenUtils.dip2px(getActivity(),0);
        } else {
            handToggle.setEnabled(false);
            // The checked-change listener from initView is already attached, so switching off here
            // also stores false, hides the tools and redraws the text.
            handToggle.setChecked(false);
            tobeVip.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            controlLine.setVisibility(View.GONE);
            fontTogLine.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) shareFrame.getLayoutParams();
            layoutParams.bottomMargin = ScreenUtils.dip2px(getActivity(),45);
        }
    }

    private void initView() {
        singleBtn = findViewById(R.id.hand_single_btn);
        fullBtn = findViewById(R.id.hand_full_btn);
        // This fragment is the single-character mode; the full button asks the host activity, cast
        // to TabletWriteActivity, to switch to fragment 0.
        singleBtn.setSelected(true);
        fullBtn.setSelected(false);

        fullBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TabletWriteActivity)getActivity()).changeFragment(0);
            }
        });

        close = findViewById(R.id.hand_close);
        close.setOnClickListener(this);

        tobeVip = findViewById(R.id.hand_vip);
        tobeVip.setOnClickListener(this);

        handToggle = findViewById(R.id.hand_togg);
        // Set before its listener is attached, so restoring the stored state neither saves it
        // again nor redraws.
        handToggle.setChecked(isHandCheck);

        fontToggle = findViewById(R.id.font_togg);
        fontTogLine = findViewById(R.id.font_toggLine);
        pinyinToggle = findViewById(R.id.pinyin_togg);
        pinyinLine = findViewById(R.id.pinyin_toggLine);
        shareFrame = findViewById(R.id.share_frame);
        fieldView = findViewById(R.id.fieldView);
        fieldView.setType(type);

        controlLine = findViewById(R.id.control_line);
        drawPenView = findViewById(R.id.hand_draw_view);
        penFlowLayout = findViewById(R.id.pen_flow_layout);
        canvaFlowLayout = findViewById(R.id.canvas_flow_layout);

        penColor = findViewById(R.id.pen_color);
        penColor.setOnClickListener(this);
        canvasColor = findViewById(R.id.canvas_color);
        canvasColor.setOnClickListener(this);

        penSize = findViewById(R.id.pen_size);
        penSizeT = findViewById(R.id.pen_sizet);
        penSure = findViewById(R.id.pen_sure);
        penSure.setOnClickListener(this);
        seekLine = findViewById(R.id.seekLine);
        penLine = findViewById(R.id.pen_line);
        penLine.setOnClickListener(this);
        seekBar = findViewById(R.id.pen_seek);

        trash = findViewById(R.id.hand_trash);
        unDo = findViewById(R.id.hand_undo);
        reDo = findViewById(R.id.hand_redo);
        trash.setOnClickListener(this);
        unDo.setOnClickListener(this);
        reDo.setOnClickListener(this);

        fontLine = findViewById(R.id.hand_font);
        gridLine = findViewById(R.id.hand_grid);
        shareLine = findViewById(R.id.hand_share);
        gridName = findViewById(R.id.grid_name);
        // Needs type in 0..3, otherwise menus.get throws.
        gridName.setText(menus.get(type));
        fontLine.setOnClickListener(this);
        gridLine.setOnClickListener(this);
        shareLine.setOnClickListener(this);

        recyclerView = findViewById(R.id.hand_recycle);
        adapter = new HandWritingAdapter(getActivity(),words,tagWords,isPoetry);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL,false));
        recyclerView.setAdapter(adapter);
        adapter.seHandListener(this);
        // Pages in more characters when a scroll settles and the list cannot move further right.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // reached the right end of the list
                if(!recyclerView.canScrollHorizontally(1)){
                    characterPresenter.loadMore(words,tagWords);
                }

            }
        });

        handToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The new state is stored first, then the tools are shown or hidden, then
                // changeTxt(false) clears the canvas and redraws the current character.
                isHandCheck = isChecked;
                SharedParametersService.saveBooleanValue(getActivity(), "HAND_CHECK",isChecked);
                doHandCheck();
                changeTxt(false);
            }
        });

        fontToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                showBgFont(isChecked);
            }
        });

        pinyinToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                adapter.showPnyin(isChecked);
            }
        });

        // Applies the starting visibility, because the listener above only reacts to later
        // changes.
        doHandCheck();
        initDrawView();
        // Posted to the current thread's looper, so the first text draw runs after onCreateView
        // has returned.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                changeTxt(true);
            }
        });


    }

    /**
     * Shows or hides the canvas, the undo, redo and clear buttons, the pen-size row and the
     * guide-font toggle row together.
     */
    private void doHandCheck(){
        if(isHandCheck){
            trash.setVisibility(View.VISIBLE);
            unDo.setVisibility(View.VISIBLE);
            reDo.setVisibility(View.VISIBLE);
            penLine.setVisibility(View.VISIBLE);
            fontTogLine.setVisibility(View.VISIBLE);
            drawPenView.setVisibility(View.VISIBLE);
        } else {
            trash.setVisibility(View.GONE);
            unDo.setVisibility(View.GONE);
            reDo.setVisibility(View.GONE);
            penLine.setVisibility(View.GONE);
            fontTogLine.setVisibility(View.GONE);
            drawPenView.setVisibility(View.GONE);
        }
    }

    private void initDrawView() {
        // The canvas is sized to the full screen, not to the view.
        drawPenView.initCanvas(ScreenUtils.getScreenWidth(getActivity()), ScreenUtils.getScreenHeight(getActivity()));
        int pen =SharedParametersService.getIntValue(getActivity(),"HAND_PEN_SIZE");
        // A stored size of 0 or less, or none at all, keeps the default width of 60.
        if(pen > 0)
            PEN_WIDTH = pen;
        drawPenView.setPenconfig(2);
        drawPenView.initParams(PEN_CORLOUR, PEN_WIDTH, DIS_VEL_CAL_FACTOR);
        GradientDrawable myGrad = (GradientDrawable)penColor.getBackground();
        myGrad.setColor(PEN_CORLOUR);
        // the displayed size and seek bar progress are the pen width divided by 6
        penSize.setText(""+(PEN_WIDTH/6));
        penSizeT.setText(""+(PEN_WIDTH/6));
        // Integer division drops the remainder: 60 gives progress 10, and 64 would also give 10.
        seekBar.setProgress(PEN_WIDTH/6);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 10 sets width 60. The width takes effect at once but is only stored
                // when pen_sure is tapped.
                PEN_WIDTH = progress*6;
                penSize.setText(""+progress);
                penSizeT.setText(""+progress);
                drawPenView.setStrokeWidth(PEN_WIDTH);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.canvas_color:
                characterPresenter.showAlphaAnimation(canvaFlowLayout);
                break;
            case R.id.hand_close:
                getActivity().finish();
                break;
            case R.id.hand_font:
                changeFont();

                break;
            case R.id.hand_grid:
                showGrid();
                break;
            case R.id.hand_redo:
                drawPenView.reStep();
                break;
            case R.id.hand_share:
                // Sharing needs a login; if there is none, the click does nothing.
                if(!Utils.hasLogin(getActivity())) return;
                ShareViewDialog dialog = new ShareViewDialog(getActivity());
                // shareFrame is passed as the view whose content is shared.
                dialog.doShare(4,"","","","",null,0,shareFrame,0);
                dialog.show();
                break;
            case R.id.hand_trash:
                clearCanvas();
                break;
            case R.id.hand_undo:
                drawPenView.backStep();
                break;
            case R.id.hand_vip:
                ActivityRouterUtils.goVipActivity(getActivity());
                break;
            case R.id.pen_color:
                characterPresenter.showAlphaAnimation(penFlowLayout);
                break;
            case R.id.pen_line:
                characterPresenter.showAlphaAnimation(seekLine);
                break;
            case R.id.pen_sure:
                // Stores the width set by the seek bar, so the next initDrawView starts from it.
                SharedParametersService.saveIntValue(getActivity(),"HAND_PEN_SIZE",PEN_WIDTH);
                characterPresenter.hideAlphaAnimation(seekLine);
                break;
            default:
                break;
        }

    }
    private void changeFont() {
        // The listener is set before changeFont so that either callback reloads the poetry or
        // normal typeface, refreshes the list and redraws the character.
        TextFontDownloader.getInstance().setComplete(new TextFontDownloader.DownLoadCompleteLisention() {
            @Override
            public void checkComplete() {
                if(isPoetry){
                    XichuangzhuApplication.getInstance().initTextPoetryType();
                } else {
                    XichuangzhuApplication.getInstance().initTextType();
                    XichuangzhuApplication.getInstance().textTypefaceChangeNotify();
                }

                adapter.notifyDataSetChanged();
                changeTxt(true);
            }

            @Override
            public void loadComplete() {
                if(isPoetry){
                    XichuangzhuApplication.getInstance().initTextPoetryType();
                } else {
                    XichuangzhuApplication.getInstance().initTextType();
                    XichuangzhuApplication.getInstance().textTypefaceChangeNotify();
                }

                adapter.notifyDataSetChanged();
                changeTxt(true);
            }
        });
        // isPoetry decides which typeface changeFont works on, matching the branches in the
        // callbacks above.
        TextFontDownloader.getInstance().changeFont(getActivity(),isPoetry);

    }

    private void showGrid(){
        final MenuDialog.Builder builder = new MenuDialog.Builder(getActivity());
        builder.showItem(menus, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The clicked index becomes the grid type, is stored, is applied to fieldView and
                // names the grid label, in that order.
                type = i;
                SharedParametersService.saveIntValue(getActivity(),"HAND_GRID",i);
                fieldView.setType(i);
                builder.dismiss();
                gridName.setText(menus.get(i));
            }
        });
    }

    @Override
    public void onSelect(int position) {
        // Only a non-empty stroke list is saved, and it is copied into a new outer list, separate
        // from the view's own list.
        if(drawPenView.getDrawList() != null && drawPenView.getDrawList().size() >0){
            ArrayList<ArrayList<ControllerPoint>> ps = new ArrayList<>(drawPenView.getDrawList());
            drawHashs.put(currentPosition, ps);
        }

        this.currentPosition = position;
        // changeTxt clears the canvas before showing the new character, so saved strokes are
        // replayed only after that clear.
        changeTxt(false);
        ArrayList<ArrayList<ControllerPoint>> temp = drawHashs.get(currentPosition);
        if(temp !=null && temp.size() > 0) {
            drawPenView.setDrawList(temp);
            // Set on the class, not the instance, before doDraw replays the restored strokes.
            NewDrawPenView.mCanvasCode = 2;
            drawPenView.doDraw();
        }
    }

    private void clearCanvas() {
        // The canvas code is set to 0 before the stroke list is cleared.
        drawPenView.setCanvasCode(0);
        drawPenView.clearDrawList();
    }

    private void changeTxt(boolean isFirst) {
        clearCanvas();
        // words must hold an element at currentPosition, so an empty list throws here.
        fieldView.setText(words.get(currentPosition),isPoetry,isHandCheck,isFirst);
    }

    private void showBgFont(boolean isShow){
        // The flag is inverted: checking the toggle shows the guide text.
        fieldView.hideTxt(!isShow);
    }

    @Override
    public void onSelectPenColor(ColorModel colorModel) {
        characterPresenter.hideAlphaAnimation(penFlowLayout);

        // The colour panel closes either way. A locked colour opens the VIP page and leaves the
        // pen unchanged.
        if(colorModel.isLock()){
            ActivityRouterUtils.goVipActivity(getActivity());
        } else {
            PEN_CORLOUR = colorModel.getColor();
            GradientDrawable myGrad = (GradientDrawable)penColor.getBackground();
            myGrad.setColor(PEN_CORLOUR);
            // Pen colour, width and factor are re-applied together, so the current seek-bar width
            // is kept.
            drawPenView.initParams(PEN_CORLOUR, PEN_WIDTH, DIS_VEL_CAL_FACTOR);
            // The guide text follows the pen colour.
            fieldView.changeTxtColor(PEN_CORLOUR);
        }
    }

    @Override
    public void onSelectCanvasColor(ColorModel colorModel) {
        characterPresenter.hideAlphaAnimation(canvaFlowLayout);

        if(colorModel.isLock()){
            ActivityRouterUtils.goVipActivity(getActivity());
        } else {
            CANVAS_COLOR = colorModel.getColor();
            fieldView.changeBg(CANVAS_COLOR);
            // White shows the canvas_bg drawable on the swatch, and any other colour fills the
            // swatch directly.
            if(CANVAS_COLOR == Color.WHITE){
                canvasColor.setBackgroundResource(R.drawable.canvas_bg);
            } else {
                canvasColor.setBackgroundColor(CANVAS_COLOR);
            }
        }
    }

    @Override
    public void loadMore() {
        adapter.notifyDataSetChanged();
    }
}
