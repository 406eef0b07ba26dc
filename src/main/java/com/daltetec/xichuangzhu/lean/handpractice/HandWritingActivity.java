/*
 * Runs a character-practice screen: a horizontal list of characters, a FieldView that shows the
 * selected one over a chosen grid, and a NewDrawPenView the user writes on. CharacterPresenter
 * fills the shared words and tagWords lists and builds the color menus. The adapter reports a
 * tapped item through onSelect, and changeTxt then clears the canvas and redraws the field. The
 * handwriting switch and pen width are kept in SharedParametersService. onResume shows or hides
 * the paid controls on every resume, and reaching the end of the list asks the presenter for more
 * characters, after which loadMore refreshes the adapter.
 */
package com.daltetec.xichuangzhu.lean.handpractice;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.avos.avoscloud.AVUser;
import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.SharedParametersService;
import com.daltetec.xichuangzhu.lean.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.lean.XichuangzhuApplication;
import com.daltetec.xichuangzhu.lean.adapter.HandWritingAdapter;
import com.daltetec.xichuangzhu.lean.handpractice.brushutil.NewDrawPenView;
import com.daltetec.xichuangzhu.lean.utils.ScreenUtils;
import com.daltetec.xichuangzhu.lean.utils.TextFontDownloader;
import com.daltetec.xichuangzhu.lean.utils.Utils;
import com.daltetec.xichuangzhu.lean.vip.VipIntroduceActivity;
import com.daltetec.xichuangzhu.lean.widget.FlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the adapter's selection callback and CharacterListener, whose pen-color, canvas-color
 * and loadMore callbacks are handled at the end of the class.
 */
public class HandWritingActivity extends XCZBaseFragmentActivity implements View.OnClickListener, HandWritingAdapter.HandSelectListener, CharacterListener {
    private ImageView close, trash;
    private NewDrawPenView drawPenView;
    private RecyclerView recyclerView;
    private LinearLayout penLine, fontLine, gridLine, shareLine, pinyinLine, seekLine;
    private LinearLayout fontTogLine;
    private FlowLayout penFlowLayout, canvaFlowLayout;
    private ToggleButton handToggle, pinyinToggle, fontToggle;
    private TextView tobeVip, penColor, penSize, penSure, gridName, penSizeT;
    private View canvasColor;
    private SeekBar seekBar;
    /**
     * The presenter fills these lists in place through loadWord and loadMore, the same lists are
     * passed to the adapter, and changeTxt reads words.get(currentPosition).
     */
    private List<String> words = new ArrayList<>();
    private List<String> tagWords = new ArrayList<>();
    private HandWritingAdapter adapter;
    private boolean isPoetry = false;
    private int PEN_CORLOUR = Color.BLACK;
    /**
     * Pen width is kept at six times the seek bar progress, so the default 60 shows as size 10.
     */
    private int PEN_WIDTH = 60;
    private float DIS_VEL_CAL_FACTOR = 0.01f;
    private int CANVAS_COLOR = Color.WHITE;
    private boolean isHandCheck = false;
    /**
     * Index into words of the character on the field; it starts at 0, so the first redraw shows
     * the first word.
     */
    private int currentPosition;
    private FieldView fieldView;
    private CharacterPresenter characterPresenter;
    private RelativeLayout controlLine, shareFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hand_writing);
        // isPoetry picks which typeface is reloaded in changeFont and is passed to the adapter and
        // to every FieldView.setText call.
        isPoetry = getIntent().getBooleanExtra("isPoetry", false);
        String text = getIntent().getStringExtra("text");
        characterPresenter = new CharacterPresenter(this, text);
        // Words must be loaded before initView, because initView builds the adapter over these
        // lists and the posted changeTxt reads from them.
        characterPresenter.loadWord(words, tagWords);
        // Read before initView, which sets the hand toggle from it before the toggle's listener
        // exists, so restoring the saved state neither saves it again nor runs the listener.
        isHandCheck = SharedParametersService.getBooleanValue(this, "HAND_CHECK");
        initView();
        // Runs after initView because the two flow layouts it receives are only found there.
        characterPresenter.initColorMenu(this, penFlowLayout, canvaFlowLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so coming back from VipIntroduceActivity after paying shows the
        // full controls at once.
        if (Utils.isVip(AVUser.getCurrentUser())) {
            handToggle.setEnabled(true);
            tobeVip.setVisibility(View.GONE);
            controlLine.setVisibility(View.VISIBLE);
            pinyinLine.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            ((RelativeLayout.LayoutParams) shareFrame.getLayoutParams()).bottomMargin = ScreenUtils.dip2px(this, 0);
        } else {
            // For non-VIP users the share frame gets a 45dp bottom margin instead of 0, and
            // forcing the toggle off fires its listener if it was on, which saves false and hides
            // the drawing tools.
            handToggle.setEnabled(false);
            handToggle.setChecked(false);
            tobeVip.setVisibility(View.VISIBLE);
            pinyinLine.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            controlLine.setVisibility(View.GONE);
            fontTogLine.setVisibility(View.GONE);
            ((RelativeLayout.LayoutParams) shareFrame.getLayoutParams()).bottomMargin = ScreenUtils.dip2px(this, 45);
        }
    }

    private void initView() {
        close = (ImageView) findViewById(R.id.hand_close);
        close.setOnClickListener(this);
        tobeVip = (TextView) findViewById(R.id.hand_vip);
        tobeVip.setOnClickListener(this);
        handToggle = (ToggleButton) findViewById(R.id.hand_togg);
        handToggle.setChecked(isHandCheck);
        fontToggle = (ToggleButton) findViewById(R.id.font_togg);
        fontTogLine = (LinearLayout) findViewById(R.id.font_toggLine);
        pinyinToggle = (ToggleButton) findViewById(R.id.pinyin_togg);
        pinyinLine = (LinearLayout) findViewById(R.id.pinyin_toggLine);
        shareFrame = (RelativeLayout) findViewById(R.id.share_frame);
        fieldView = (FieldView) findViewById(R.id.fieldView);
        controlLine = (RelativeLayout) findViewById(R.id.control_line);

        drawPenView = (NewDrawPenView) findViewById(R.id.hand_draw_view);
        penFlowLayout = (FlowLayout) findViewById(R.id.pen_flow_layout);
        canvaFlowLayout = (FlowLayout) findViewById(R.id.canvas_flow_layout);
        penColor = (TextView) findViewById(R.id.pen_color);
        penColor.setOnClickListener(this);

        canvasColor = findViewById(R.id.canvas_color);
        canvasColor.setOnClickListener(this);
        penSize = (TextView) findViewById(R.id.pen_size);
        penSizeT = (TextView) findViewById(R.id.pen_sizet);
        penSure = (TextView) findViewById(R.id.pen_sure);
        penSure.setOnClickListener(this);
        seekLine = (LinearLayout) findViewById(R.id.seekLine);
        penLine = (LinearLayout) findViewById(R.id.pen_line);
        penLine.setOnClickListener(this);
        seekBar = (SeekBar) findViewById(R.id.pen_seek);
        trash = (ImageView) findViewById(R.id.hand_trash);
        trash.setOnClickListener(this);
        fontLine = (LinearLayout) findViewById(R.id.hand_font);
        gridLine = (LinearLayout) findViewById(R.id.hand_grid);

        shareLine = (LinearLayout) findViewById(R.id.hand_share);
        gridName = (TextView) findViewById(R.id.grid_name);
        gridName.setText("田字格");
        fontLine.setOnClickListener(this);
        gridLine.setOnClickListener(this);
        shareLine.setOnClickListener(this);

        // RecyclerView
        recyclerView = (RecyclerView) findViewById(R.id.hand_recycle);
        adapter = new HandWritingAdapter(this, words, tagWords, isPoetry);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
        adapter.seHandListener(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollHorizontally(1) is false once the list cannot move further right. The
                // check runs on every scroll state change, so several changes at the end each call
                // loadMore.
                if (!recyclerView.canScrollHorizontally(1)) {
                    characterPresenter.loadMore(words, tagWords);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }
        });
        // Registered after setChecked(isHandCheck), so only user changes or the VIP reset above
        // reach it. Each change saves the choice, shows or hides the drawing tools, and redraws
        // the field without a font change.
        handToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isHandCheck = isChecked;
                SharedParametersService.saveBooleanValue(HandWritingActivity.this, "HAND_CHECK", isChecked);
                doHandCheck();
                changeTxt(false);
            }
        });
        fontToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the font toggle on redraws the current character on the field, and
                // turning it off hides it.
                showBgFont(isChecked);
            }
        });
        pinyinToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                adapter.showPnyin(isChecked);
            }
        });
        //Hand write
        doHandCheck();
        initDrawView();
        // Posted to the main thread's queue, so the first redraw runs after onCreate has returned
        // rather than during view setup.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                changeTxt(true);
            }
        });

    }

    /**
     * The trash icon, pen controls, font-toggle row and drawing canvas are all shown or hidden
     * together from isHandCheck.
     */
    private void doHandCheck() {
        if (isHandCheck) {
            trash.setVisibility(View.VISIBLE);
            penLine.setVisibility(View.VISIBLE);
            fontTogLine.setVisibility(View.VISIBLE);
            drawPenView.setVisibility(View.VISIBLE);
        } else {
            trash.setVisibility(View.GONE);
            penLine.setVisibility(View.GONE);
            fontTogLine.setVisibility(View.GONE);
            drawPenView.setVisibility(View.GONE);
        }
    }

    private void initDrawView() {
        // Only a stored width above zero replaces the default 60.
        int setPen = SharedParametersService.getIntValue(this, "HAND_PEN_SIZE");
        if (setPen > 0) {
            PEN_WIDTH = setPen;
        }
        drawPenView.setPenconfig(1);
        drawPenView.initParams(PEN_CORLOUR, PEN_WIDTH, DIS_VEL_CAL_FACTOR);
        ((GradientDrawable) penColor.getBackground()).setColor(PEN_CORLOUR);
        // Integer division turns width into seek progress, for example 60 / 6 = 10; widths set
        // through the seek bar are always multiples of 6.
        penSize.setText("" + PEN_WIDTH / 6);
        penSizeT.setText("" + PEN_WIDTH / 6);
        seekBar.setProgress(PEN_WIDTH / 6);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 7 gives width 42, applied to the canvas right away; it is saved only
                // when the confirm button is tapped.
                PEN_WIDTH = progress * 6;
                penSize.setText("" + progress);
                penSizeT.setText("" + progress);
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
        switch (v.getId()) {
            case R.id.canvas_color:
                characterPresenter.showAlphaAnimation(canvaFlowLayout);
                break;
            case R.id.hand_close:
                finish();
                break;
            case R.id.hand_font:
                changeFont();
                break;
            case R.id.hand_grid:
                showGrid();
                break;
            case R.id.hand_share:
                // The share frame is set as the screenshot view before the share popup opens.
                screenShotView = shareFrame;
                isAdd = 0;
                showSharePopWindow();
                break;
            case R.id.hand_trash:
                clearCanvas();
                break;
            case R.id.hand_vip:
                startActivity(new Intent(this, VipIntroduceActivity.class));
                break;
            case R.id.pen_color:
                characterPresenter.showAlphaAnimation(penFlowLayout);
                break;
            case R.id.pen_line:
                characterPresenter.showAlphaAnimation(seekLine);
                break;
            case R.id.pen_sure:
                // The only place the pen width is persisted; moving the seek bar without
                // confirming keeps the width for this session only.
                SharedParametersService.saveIntValue(this, "HAND_PEN_SIZE", PEN_WIDTH);
                characterPresenter.hideAlphaAnimation(seekLine);
                break;
        }
    }

    private void changeFont() {
        // The listener is set before changeFont starts. Both callbacks do the same work: reload
        // the poetry or text typeface, refresh the list, and redraw the field with fontChange
        // true.
        TextFontDownloader.getInstance().setComplete(new TextFontDownloader.DownLoadCompleteLisention() {
            @Override
            public void checkComplete() {
                if (isPoetry) {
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
                if (isPoetry) {
                    XichuangzhuApplication.getInstance().initTextPoetryType();
                } else {
                    XichuangzhuApplication.getInstance().initTextType();
                    XichuangzhuApplication.getInstance().textTypefaceChangeNotify();
                }
                adapter.notifyDataSetChanged();
                changeTxt(true);
            }
        });
        TextFontDownloader.getInstance().changeFont(this, isPoetry);
    }

    /**
     * Menu positions map straight to FieldView.setType, so the third item sets type 2 and the
     * label 九宫格.
     */
    private void showGrid() {
        final List<String> menus = new ArrayList<>();
        menus.add("田字格");
        menus.add("米字格");
        menus.add("九宫格");
        menus.add("空白格");
        initSharePopupWindow();
        showSharePopupWindow(menus, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                fieldView.setType(position);
                gridName.setText(menus.get(position));
                hideAlert();
            }
        });
    }

    @Override
    public void onSelect(int position) {
        // Picking a character stores its index and redraws the field; fontChange is false because
        // the typeface has not changed.
        this.currentPosition = position;
        changeTxt(false);
    }

    private void clearCanvas() {
        // The trash button and every changeTxt call come through here, so strokes from one
        // character do not stay on the next.
        drawPenView.setCanvasCode(0);
    }

    private void changeTxt(boolean fontChange) {
        clearCanvas();
        // The field is redrawn with the current hand-check state, so the text drawn for the grid
        // follows the handwriting switch.
        fieldView.setText(words.get(currentPosition), isPoetry, isHandCheck, fontChange);
        // If the font toggle was off, this fires showBgFont(true), which calls setText again; any
        // redraw therefore brings the background character back even if the user hid it.
        fontToggle.setChecked(true);
    }

    private void showBgFont(boolean isShow) {
        if (isShow) {
            fieldView.setText(words.get(currentPosition), isPoetry, isHandCheck, false);
        } else {
            fieldView.hideTxt();
        }
    }

    @Override
    public void onSelectPenColor(ColorModel colorModel) {
        characterPresenter.hideAlphaAnimation(penFlowLayout);
        // The menu closes in both cases. A locked color opens the VIP page and leaves the pen
        // unchanged.
        if (colorModel.isLock()) {
            startActivity(new Intent(this, VipIntroduceActivity.class));
        } else {
            PEN_CORLOUR = colorModel.getColor();
            ((GradientDrawable) penColor.getBackground()).setColor(PEN_CORLOUR);
            // initParams is called again with the current width so a color change keeps the pen
            // size, and the field text takes the same color as the pen.
            drawPenView.initParams(PEN_CORLOUR, PEN_WIDTH, DIS_VEL_CAL_FACTOR);
            fieldView.changeTxtColor(PEN_CORLOUR);
        }
    }

    @Override
    public void onSelectCanvasColor(ColorModel colorModel) {
        characterPresenter.hideAlphaAnimation(canvaFlowLayout);
        if (colorModel.isLock()) {
            startActivity(new Intent(this, VipIntroduceActivity.class));
        } else {
            CANVAS_COLOR = colorModel.getColor();
            fieldView.changeBg(CANVAS_COLOR);
            // White uses the canvas_bg drawable for the swatch instead of a plain white fill.
            if (CANVAS_COLOR == Color.WHITE) {
                canvasColor.setBackgroundResource(R.drawable.canvas_bg);
            } else {
                canvasColor.setBackgroundColor(CANVAS_COLOR);
            }
        }
    }

    @Override
    public void loadMore() {
        // The presenter has already appended to the shared lists, so only a refresh is needed
        // here.
        adapter.notifyDataSetChanged();
    }
}
