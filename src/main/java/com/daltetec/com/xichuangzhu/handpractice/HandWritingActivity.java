/*
 * Runs a character handwriting-practice screen: a horizontal list of characters at the bottom, a
 * grid field showing the selected character, and a drawing canvas over it where the user traces
 * strokes. The presenter fills the shared word lists and the color menus, and calls back here when
 * a color is picked or more words are loaded. Selecting a character saves the current strokes
 * under the old index and then restores any strokes saved for the new one. Drawing tools, the font
 * and pinyin toggles, and the word list are shown only to VIP users, and that is rechecked on
 * every resume. Pen size and the handwriting-mode switch persist through SharedParametersService.
 */
package com.daltetec.com.xichuangzhu.handpractice;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.AVUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HandWritingActivity extends XCZBaseFragmentActivity implements View.OnClickListener, HandWritingAdapter.HandSelectListener,CharacterListener {

    private TextView tobeVip;
    private ToggleButton handToggle;
    private ToggleButton fontToggle;
    private LinearLayout fontTogLine;
    private ToggleButton pinyinToggle;
    private LinearLayout pinyinLine;
    private RelativeLayout shareFrame;
    private ImageView close;
    private FieldView fieldView;
    private RelativeLayout controlLine;
    private NewDrawPenView drawPenView;
    private FlowLayout penFlowLayout;
    private FlowLayout canvaFlowLayout;
    private TextView penColor;
    private View canvasColor;
    private TextView penSize;
    private TextView penSizeT;
    private TextView penSure;
    private SeekBar seekBar;
    private ImageView trash;
    private ImageView unDo;
    private ImageView reDo;
    private LinearLayout fontLine;
    private LinearLayout gridLine;
    private LinearLayout shareLine;
    private RecyclerView recyclerView;
    private HandWritingAdapter adapter;
    /**
     * Index into words of the character now shown in the field, and the key used to store and
     * restore its strokes in drawHashs; it starts at 0, so the first word is shown first.
     */
    private int currentPosition;
    private LinearLayout penLine;
    private LinearLayout seekLine;
    /**
     * The same list objects are handed to the presenter and the adapter, so words the presenter
     * adds appear in the list once the adapter is notified.
     */
    private List<String> words = new ArrayList<>();
    private List<String> tagWords = new ArrayList<>();
    private boolean isPoetry = false;
    // strokes drawn for each character, keyed by its position in the list
    private HashMap<Integer, ArrayList<ArrayList<ControllerPoint>>> drawHashs = new HashMap<>();
    private CharacterPresenter characterPresenter;
    private TextView gridName;

    private int PEN_CORLOUR = Color.BLACK;
    /**
     * Stroke width passed to the draw view, kept at six times the seek bar value; the default 60
     * shows as 10 on the bar.
     */
    private int PEN_WIDTH = 60;
    private float DIS_VEL_CAL_FACTOR = 0.01F;
    private int CANVAS_COLOR = Color.WHITE;

    /**
     * Whether handwriting mode is on; read from the saved HAND_CHECK flag at startup and written
     * back whenever the toggle changes.
     */
    private boolean isHandCheck = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hand_writing);
        isPoetry = getIntent().getBooleanExtra("isPoetry",false);
        String text = getIntent().getStringExtra("text");
        // The presenter is built with this activity as its CharacterListener, so color picks and
        // loadMore come back through the overrides at the end of this class.
        characterPresenter = new CharacterPresenter(this,text);
        characterPresenter.loadWord(words,tagWords);
        isHandCheck = SharedParametersService.getBooleanValue(this, "HAND_CHECK");
        // initView runs after loadWord because it builds the adapter over the word lists and calls
        // changeTxt, which reads words at currentPosition.
        initView();
        // The color menus are filled only after initView has found the two flow layouts they go
        // into.
        characterPresenter.initColorMenu(this, penFlowLayout,canvaFlowLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the VIP page after subscribing unlocks the tools
        // without restarting the screen.
        if(Utils.isVip(AVUser.getCurrentUser())){
            handToggle.setEnabled(true);
            tobeVip.setVisibility(View.GONE);
            controlLine.setVisibility(View.VISIBLE);
            pinyinLine.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) shareFrame.getLayoutParams();
            params1.bottomMargin = ScreenUtils.dip2px(this,0);
        }else {
            handToggle.setEnabled(false);
            // Unchecking fires the toggle listener set in initView if the state changes, which
            // saves HAND_CHECK as false and hides the drawing tools, so a non-VIP user's saved
            // handwriting mode is overwritten.
            handToggle.setChecked(false);
            tobeVip.setVisibility(View.VISIBLE);
            pinyinLine.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            controlLine.setVisibility(View.GONE);
            fontTogLine.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) shareFrame.getLayoutParams();
            // Leaves 45dp of room under the share frame when the list and control bar are hidden.
            params1.bottomMargin = ScreenUtils.dip2px(this,45);
        }
    }

    private void initView() {
        close = (ImageView) findViewById(R.id.hand_close);
        close.setOnClickListener(this);
        tobeVip = (TextView) findViewById(R.id.hand_vip);
        tobeVip.setOnClickListener(this);
        handToggle = (ToggleButton) findViewById(R.id.hand_togg);
        // Set before the change listener is attached below, so restoring the saved state does not
        // rewrite the preference or redraw the text.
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
        unDo = (ImageView) findViewById(R.id.hand_undo);
        reDo = (ImageView) findViewById(R.id.hand_redo);
        trash.setOnClickListener(this);
        unDo.setOnClickListener(this);
        reDo.setOnClickListener(this);
        fontLine = (LinearLayout) findViewById(R.id.hand_font);
        gridLine = (LinearLayout) findViewById(R.id.hand_grid);
        shareLine = (LinearLayout) findViewById(R.id.hand_share);
        gridName = (TextView) findViewById(R.id.grid_name);
        gridName.setText("田字格");
        fontLine.setOnClickListener(this);
        gridLine.setOnClickListener(this);
        shareLine.setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.hand_recycle);
        adapter = new HandWritingAdapter(this, words, tagWords, isPoetry);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
        adapter.seHandListener(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Checked only when the scroll state changes; once the list cannot scroll further
                // right, the presenter is asked to append more words, and the loadMore callback
                // below refreshes the adapter.
                if (!recyclerView.canScrollHorizontally(1)) {
                    characterPresenter.loadMore(words,tagWords);
                }
            }
        });

        handToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isHandCheck = isChecked;
                SharedParametersService.saveBooleanValue(HandWritingActivity.this, "HAND_CHECK", isHandCheck);
                doHandCheck();
                // changeTxt also clears the canvas, so switching mode drops the current
                // character's unsaved strokes.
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

        // Applies the saved mode to the tool visibility once, since the toggle listener did not
        // fire for the initial state.
        doHandCheck();
        initDrawView();
        // Defers the first text setup to a later turn of the main thread's message queue, after
        // onCreate has returned; it is the only place in this class that changeTxt is called with
        // true apart from the font reload.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                changeTxt(true);
            }
        });
    }

    /**
     * Shows or hides the drawing tools, the background-font toggle and the canvas itself as a
     * single group, based on isHandCheck.
     */
    private void doHandCheck() {

        if (isHandCheck) {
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
        drawPenView.initCanvas(ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this));
        int size = SharedParametersService.getIntValue(this, "HAND_PEN_SIZE");
        // A stored size of 0 means none was saved, so the default width of 60 is kept.
        if (size > 0) {
            PEN_WIDTH = size;
        }
        // The draw view is sized to the full screen before the pen color, width and factor are
        // applied.
        drawPenView.setPenconfig(2);
        drawPenView.initParams(PEN_CORLOUR, PEN_WIDTH, DIS_VEL_CAL_FACTOR);
        ((GradientDrawable) penColor.getBackground()).setColor(PEN_CORLOUR);
        // The label and bar show width divided by 6, using integer division; widths set here are
        // multiples of 6, so nothing is lost, e.g. 72 shows as 12.
        penSize.setText(PEN_WIDTH / 6 + "");
        penSizeT.setText(PEN_WIDTH / 6 + "");
        seekBar.setProgress(PEN_WIDTH / 6);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Moving the bar to 12 gives a width of 72 right away, but it is saved only when
                // the confirm button is pressed.
                PEN_WIDTH = progress * 6;
                penSize.setText(progress + "");
                penSizeT.setText(progress + "");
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
    public void onClick(View view) {
        // Each clickable view maps to one action; the three popups (pen colors, canvas colors, pen
        // size) are shown by the presenter's fade animation.
        switch (view.getId()) {
            case R.id.hand_close:
                finish();
                break;
            case R.id.hand_vip:
                ActivityRouterUtils.goVipActivity(this);
                break;
            case R.id.pen_color:
                characterPresenter.showAlphaAnimation(penFlowLayout);
                break;
            case R.id.canvas_color:
                characterPresenter.showAlphaAnimation(canvaFlowLayout);
                break;
            case R.id.pen_line:
                characterPresenter.showAlphaAnimation(seekLine);
                break;
            case R.id.pen_sure:
                // Persists the width now in use, which initDrawView reads the next time the screen
                // opens.
                SharedParametersService.saveIntValue(this, "HAND_PEN_SIZE", PEN_WIDTH);
                characterPresenter.hideAlphaAnimation(seekLine);
                break;
            case R.id.hand_trash:
                clearCanvas();
                break;
            case R.id.hand_undo:
                drawPenView.backStep();
                break;
            case R.id.hand_redo:
                drawPenView.reStep();
                break;
            case R.id.hand_font:
                changeFont();
                break;
            case R.id.hand_grid:
                showGrid();
                break;
            case R.id.hand_share:
                // These inherited fields are set just before the share popup opens, so it works on
                // the share frame holding the grid and strokes.
                screenShotView = shareFrame;
                shType = 4;
                isAdd = 0;
                showSharePopupWindow();
                break;
        }
    }

    /**
     * Registers the callbacks before asking the downloader to change the font; both callbacks
     * reload the typeface the same way, so the result is the same whether the font is found
     * already present or has to be downloaded.
     */
    private void changeFont() {
        TextFontDownloader.getInstance().setComplete(new TextFontDownloader.DownLoadCompleteLisention() {
            @Override
            public void checkComplete() {

                if (isPoetry) {
                    // Poetry mode reloads only the poetry typeface; the other branch also reloads
                    // the text typeface and sends the change notification.
                    XichuangzhuApplication.getInstance().initTextPoetryType();
                } else {
                    XichuangzhuApplication.getInstance().initTextType();
                    XichuangzhuApplication.getInstance().textTypefaceChangeNotify();
                }
                adapter.notifyDataSetChanged();
                // Redraws the field with the new font, which also clears the canvas through
                // changeTxt.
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

    private void showGrid() {
        // The index of the tapped entry is passed straight to setType, so reordering these four
        // entries changes which grid type each label picks.
        final List<String> menus = new ArrayList<>();
        menus.add("田字格");
        menus.add("米字格");
        menus.add("九宫格");
        menus.add("空白格");
        final MenuDialog.Builder builder = new MenuDialog.Builder(this);
        builder.showItem(menus, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                fieldView.setType(position);
                builder.dismiss();
                gridName.setText(menus.get(position));
            }
        });
    }


    /**
     * Adapter callback when a character is tapped; strokes are stored before currentPosition
     * changes so they are filed under the character they were drawn on.
     */
    @Override
    public void onSelect(int position) {
        // If the current character has no strokes, nothing is stored, and any entry saved earlier
        // for that index stays as it was.
        if (drawPenView.getDrawList() != null && drawPenView.getDrawList().size() > 0) {
            // Copies the outer list into a new one, so the stored entry is a separate list object
            // from the one the draw view keeps using.
            ArrayList<ArrayList<ControllerPoint>> mLists = new ArrayList<>(drawPenView.getDrawList());
            drawHashs.put(currentPosition, mLists);
        }
        currentPosition = position;
        // Shows the new character and clears the canvas before any saved strokes are restored onto
        // it.
        changeTxt(false);
        ArrayList<ArrayList<ControllerPoint>> lists = drawHashs.get(currentPosition);
        if (lists != null && lists.size() > 0) {
            drawPenView.setDrawList(lists);
            L.i("af444----" + NewDrawPenView.mCanvasCode);
            // Sets the view's static canvas mode to 2 just before redrawing the restored strokes;
            // clearCanvas sets it back to 0.
            NewDrawPenView.mCanvasCode = 2;
            drawPenView.doDraw();
        }
    }

    /**
     * Resets the canvas mode and the stroke list; it does not touch drawHashs, so a cleared
     * character can still have strokes restored from an earlier save.
     */
    private void clearCanvas() {
        drawPenView.setCanvasCode(0);
        drawPenView.clearDrawList();
    }

    /**
     * Calls words.get at currentPosition, so the word list must not be empty; the canvas is always
     * cleared first, so every text change starts with no strokes.
     */
    private void changeTxt(boolean isTest) {
        clearCanvas();
        fieldView.setText(words.get(currentPosition), isPoetry, isHandCheck,isTest);
    }

    private void showBgFont(boolean isChecked) {
        // The toggle state is inverted because the field method takes a flag that hides the text.
        fieldView.hideTxt(!isChecked);
    }


    @Override
    public void onSelectPenColor(ColorModel model) {
        characterPresenter.hideAlphaAnimation(penFlowLayout);
        if (model.isLock()) {
            ActivityRouterUtils.goVipActivity(this);
        } else {
            PEN_CORLOUR = model.getColor();
            ((GradientDrawable) penColor.getBackground()).setColor(PEN_CORLOUR);
            // Re-applies all pen settings with the current width, so changing color keeps the
            // chosen size, and the field text takes the same color.
            drawPenView.initParams(PEN_CORLOUR, PEN_WIDTH, DIS_VEL_CAL_FACTOR);
            fieldView.changeTxtColor(PEN_CORLOUR);
        }

    }

    @Override
    public void onSelectCanvasColor(ColorModel model) {
        characterPresenter.hideAlphaAnimation(canvaFlowLayout);
        if (model.isLock()) {
            ActivityRouterUtils.goVipActivity(this);
        } else {
            CANVAS_COLOR = model.getColor();
            fieldView.changeBg(CANVAS_COLOR);
            // White uses a drawable for the swatch instead of a plain color fill.
            if (CANVAS_COLOR == Color.WHITE) {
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
