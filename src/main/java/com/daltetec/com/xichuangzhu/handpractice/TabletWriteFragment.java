/*
 * Hosts a practice sheet where the user traces text over a grid, stacking a pen-stroke layer
 * (drawPenView) on top of a field view that renders the text. Setup runs in onCreate, which reads
 * arguments, loads the word lists and measures the available area, and then onCreateView, which
 * wires the controls and sizes the stroke canvas to the field's maximum dimensions. Both layers
 * are always scrolled and translated together so strokes stay lined up with the grid. Changing
 * layout direction, font size or font clears the strokes and rebuilds the canvas, then re-centres
 * the layers and resets the drag bars. Pen and font sizes, and the direction, are stored in shared
 * preferences.
 */
package com.daltetec.com.xichuangzhu.handpractice;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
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
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.AVUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.adapter.HandWritingAdapter;
import com.daltetec.com.xichuangzhu.brush.brushutil.NewDrawPenView;
import com.daltetec.com.xichuangzhu.utils.ActivityRouterUtils;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenshotUtil;
import com.daltetec.com.xichuangzhu.utils.TextFontDownloader;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.FlowLayout;
import com.daltetec.com.xichuangzhu.widget.MenuDialog;
import com.daltetec.com.xichuangzhu.widget.ShareViewDialog;
import com.daltetec.com.xichuangzhu.widget.TouchBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as click handler, adapter selection listener and presenter callback at the same time, so
 * the presenter and adapter report back through this instance.
 */
public class TabletWriteFragment extends Fragment
        implements View.OnClickListener, HandWritingAdapter.HandSelectListener, CharacterListener {

    private View view;
    private ImageView close, trash, unDo, reDo;
    private ToggleButton fontToggle, lineToggle;
    private LinearLayout fontTogLine, lineToggLine, fontLine, gridLine, shareLine;
    private TouchBar touchBar, touchBarHor;
    private RelativeLayout shareFrame, dftFrame, controlLine;
    private TabletFieldView tabletFieldView;
    private TextView singleBtn, fullBtn, gridName;
    private RecyclerView recyclerView;

    /**
     * Layout mode: 0 shows the "横排" label and uses the vertical drag bar, 1 shows "竖排" and uses
     * the horizontal one; it also indexes the two-item menu in showGrid.
     */
    private int direction = 0;
    private HandWritingAdapter adapter;
    /**
     * The adapter is built around these same list instances, so the presenter fills them in place
     * and notifying the adapter is enough to show new items.
     */
    private List<String> words = new ArrayList<>();
    private List<String> tagWords = new ArrayList<>();

    private String orinContent;
    private CharacterPresenter characterPresenter;
    //画笔
    private View canvasColor;
    private TextView penSize, penSizeT, penSure, fpenSize, fpenSizeT, fpenSure, penColor;
    private FlowLayout penFlowLayout, canvaFlowLayout;
    private SeekBar seekBar, fseeekBar;
    private LinearLayout seekLine, fseekLine, penLine, fpenLine;
    private NewDrawPenView drawPenView;
    /**
     * Visible drawing area in pixels, computed by meauWH from the screen size minus fixed dp
     * margins; scrolling and centring compare the field's maximum size against it.
     */
    private int parentWidth, parentHeight;
    private boolean isPoetry = false;

    /**
     * Cell size handed to the field view; the font slider maps it as progress + 60.
     */
    private int tabletSize = TabletFieldView.defaultSize;

    private int PEN_CORLOUR = Color.BLACK;
    /**
     * Stroke width in pixels, kept as six times the pen slider's progress, so the default of 60
     * shows as 10.
     */
    private int PEN_WIDTH = 60;
    private float DIS_VEL_CAL_FACTOR = 0.01f;
    private int CANVAS_COLOR = Color.WHITE;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Presenter, word lists, direction and area are set up only when arguments are present;
        // onCreateView and the click handlers call the presenter, so the fragment expects "text"
        // and "isPoetry" arguments.
        Bundle bundle = getArguments();
        if (bundle != null) {
            isPoetry = bundle.getBoolean("isPoetry");
            orinContent = bundle.getString("text");
            characterPresenter = new CharacterPresenter(this, orinContent);
            characterPresenter.loadWord(words, tagWords);
            direction = SharedParametersService.getIntValue(getActivity(), "TABLET_DIRECTION");
            // Needs direction loaded first, since the margins subtracted depend on it.
            meauWH();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_tablet_write, container, false);
        initView();
        // Must follow initView, which has looked up the two palette layouts passed here.
        characterPresenter.initColorMenu(getActivity(), penFlowLayout, canvaFlowLayout);
        return view;
    }

    /**
     * Scopes lookups to the inflated root, so it only works after onCreateView has set view.
     */
    private <T extends View> T findViewById(int ResId) {
        return view.findViewById(ResId);
    }

    /**
     * Subtracts 82 dp wide and 237 dp high in mode 0, or 40 dp and 259 dp in mode 1. For example,
     * on a 1080 px wide screen where dip2px gives 246 px for 82 dp, parentWidth becomes 834 in
     * mode 0.
     */
    private void meauWH() {
        if (direction == 0) {
            parentWidth = ScreenUtils.getScreenWidth(getActivity()) - ScreenUtils.dip2px(getActivity(), 82);
            parentHeight = ScreenUtils.getScreenHeight(getActivity()) - ScreenUtils.dip2px(getActivity(), 237);
        } else {
            parentWidth = ScreenUtils.getScreenWidth(getActivity()) - ScreenUtils.dip2px(getActivity(), 40);
            parentHeight = ScreenUtils.getScreenHeight(getActivity()) - ScreenUtils.dip2px(getActivity(), 259);
        }
        // Also published as static fields on TabletWriteActivity, so the activity sees the same
        // size after each direction change.
        TabletWriteActivity.parentWidth = parentWidth;
        TabletWriteActivity.parentHeight = parentHeight;
        L.i("max-----"+parentWidth+"--"+parentHeight);
    }

    @Override
    public void onResume() {
        super.onResume();
        L.i("tab--onresum");
        // Rechecked on every resume, so becoming a VIP elsewhere and returning re-enables drawing
        // without recreating the fragment.
        if (Utils.isVip(AVUser.getCurrentUser())) {
            tobeVip.setVisibility(View.GONE);
            drawPenView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams) dftFrame.getLayoutParams());
            // The bottom margin is edited in place on the existing params object: 0 dp for
            // members, 90 dp otherwise to leave room for the visible tobeVip button.
            layoutParams.bottomMargin = ScreenUtils.dip2px(getActivity(),0);
        } else {
            // Non-members see the text only: drawing layer, word list and the toggles are hidden.
            tobeVip.setVisibility(View.VISIBLE);
            drawPenView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            controlLine.setVisibility(View.GONE);
            fontTogLine.setVisibility(View.GONE);
            lineToggLine.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams) dftFrame.getLayoutParams());
            layoutParams.bottomMargin = ScreenUtils.dip2px(getActivity(),90);
        }
    }


    private TextView tobeVip;

    private void initView() {
        //顶部
        singleBtn = findViewById(R.id.tab_single_btn);
        fullBtn = findViewById(R.id.tab_full_btn);
        singleBtn.setSelected(false);
        // This fragment is the full-sheet mode, so the full button starts selected and the single
        // button hands over to the other mode.
        fullBtn.setSelected(true);
        singleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TabletWriteActivity)getActivity()).changeFragment(1);
            }
        });

        close = findViewById(R.id.hand_close);
        close.setOnClickListener(this);
        tobeVip = findViewById(R.id.hand_vip);
        tobeVip.setOnClickListener(this);
        //底部操作
        fontToggle = findViewById(R.id.font_togg);
        lineToggle = findViewById(R.id.line_togg);
        fontTogLine = findViewById(R.id.font_toggLine);
        lineToggLine = findViewById(R.id.line_toggle_line);
        //分享
        shareFrame = findViewById(R.id.share_frame);
        //整体
        dftFrame = findViewById(R.id.dft_frame);
        //字帖区
        tabletFieldView = findViewById(R.id.fieldView);

        controlLine = findViewById(R.id.control_line);
        //画笔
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

        fpenSize = findViewById(R.id.f_size);
        fpenSizeT = findViewById(R.id.f_sizet);
        fpenSure = findViewById(R.id.f_sure);

        penSure.setOnClickListener(this);
        fpenSure.setOnClickListener(this);

        touchBar = findViewById(R.id.touch_bar);
        touchBar.setOnDragListener(new TouchBar.OnDragListener() {
            @Override
            public void onDrag(float per) {
                // Vertical scrolling only applies in mode 0. per is the drag fraction; with a max
                // height of 2000, parentHeight of 1500 and per of 0.4, delt is 500 and both layers
                // scroll to y = 200.
                if (direction == 0) {
                    L.i("per---"+per+"=="+tabletFieldView.getMaxHeight());
                    int delt = (tabletFieldView.getMaxHeight() - parentHeight);
                    // When the content fits, delt is zero or negative and dragging does nothing.
                    if (delt > 0) {
                        int scroll = (int) (delt * per);
                        tabletFieldView.scrollTo(0, scroll);
                        drawPenView.scrollTo(0, scroll);
                    }
                }
            }
        });
        touchBarHor = findViewById(R.id.touch_bar_hor);
        touchBarHor.setOnDragListener(new TouchBar.OnDragListener() {
            @Override
            public void onDrag(float per) {
                // Mirror of the vertical bar for mode 1, scrolling both layers along x by the same
                // fraction of the overflow width.
                if (direction == 1) {
                    int delt = (tabletFieldView.getMaxWidth() - parentWidth);
                    if (delt > 0) {
                        int scroll = (int) (delt * per);
                        tabletFieldView.scrollTo(scroll, 0);
                        drawPenView.scrollTo(scroll, 0);
                    }
                }
            }
        });

        seekLine = findViewById(R.id.seekLine);
        fseekLine = findViewById(R.id.fseekLine);
        penLine = findViewById(R.id.pen_line);
        fpenLine = findViewById(R.id.fpen_line);
        penLine.setOnClickListener(this);
        fpenLine.setOnClickListener(this);

        seekBar = findViewById(R.id.pen_seek);
        fseeekBar = findViewById(R.id.f_seek);
        //底部绘制操作
        trash = findViewById(R.id.hand_trash);
        unDo = findViewById(R.id.hand_undo);
        reDo = findViewById(R.id.hand_redo);
        trash.setOnClickListener(this);
        unDo.setOnClickListener(this);
        reDo.setOnClickListener(this);
        //底部控制操作
        fontLine = findViewById(R.id.hand_font);
        gridLine = findViewById(R.id.hand_grid);
        shareLine = findViewById(R.id.hand_share);
        gridName = findViewById(R.id.grid_name);
        fontLine.setOnClickListener(this);
        gridLine.setOnClickListener(this);
        shareLine.setOnClickListener(this);
        //字列表
        recyclerView = findViewById(R.id.hand_recycle);
        adapter = new HandWritingAdapter(getActivity(), words, tagWords, false, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
        adapter.seHandListener(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {

            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (!recyclerView.canScrollHorizontally(1)) {
                    characterPresenter.loadMore(words, tagWords);
                }
            }
        });
        fontToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked means the background text is shown.
                showBgFont(isChecked);
            }
        });
        lineToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                showDivider(isChecked);
            }
        });
        // Order matters: visibility and sliders first, then text and direction on the field view,
        // and only then is the stroke canvas sized from the field's maximum dimensions so both
        // layers cover the same area.
        doViewCheck();
        initDrawView();

        tabletFieldView.setText(orinContent, isPoetry);
        tabletFieldView.changeDirection(direction);
        drawPenView.initCanvas(tabletFieldView.getMaxWidth(), tabletFieldView.getMaxHeight());
        scrollFieldView();
        // Resets whichever drag bar the current direction uses to the new content size.
        resetBar();
    }

    /**
     * Resets drawing controls to visible. onResume runs after this and hides them again for
     * non-members, so this only sets the starting state.
     */
    private void doViewCheck() {
        //绘制部分
        trash.setVisibility(View.VISIBLE);
        unDo.setVisibility(View.VISIBLE);
        reDo.setVisibility(View.VISIBLE);
        penLine.setVisibility(View.VISIBLE);
        //操作部分
        fontTogLine.setVisibility(View.VISIBLE);
        lineToggLine.setVisibility(View.VISIBLE);
        //画笔
        drawPenView.setVisibility(View.VISIBLE);
        // Shows only the drag bar that matches the direction and sets the grid label to match.
        if (direction == 0) {
            touchBarHor.setVisibility(View.GONE);
            touchBar.setVisibility(View.VISIBLE);
            gridName.setText("横排");
        } else {
            touchBar.setVisibility(View.GONE);
            touchBarHor.setVisibility(View.VISIBLE);
            gridName.setText("竖排");
        }
    }

    private void initDrawView() {
        // A stored value of zero or less keeps the defaults, so the field's default size and a 60
        // px pen apply until the user confirms a size.
        int size = SharedParametersService.getIntValue(getActivity(), "TABLET_FONT_SIZE");
        if (size > 0) {
            tabletSize = size;
        }
        int pen = SharedParametersService.getIntValue(getActivity(),"HAND_PEN_SIZE");
        if (pen > 0) {
            PEN_WIDTH = pen;
        }
        // Picks pen configuration 2, then applies colour, width and velocity factor in one call.
        drawPenView.setPenconfig(2);
        drawPenView.initParams(PEN_CORLOUR, PEN_WIDTH, DIS_VEL_CAL_FACTOR);
        ((GradientDrawable) (penColor.getBackground())).setColor(PEN_CORLOUR);

        penSize.setText(PEN_WIDTH/6+"");
        penSizeT.setText(PEN_WIDTH/6+"");
        seekBar.setProgress(PEN_WIDTH/6);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Takes effect on the stroke view at once but is only persisted when pen_sure is
                // tapped.
                PEN_WIDTH = 6 * progress;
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

        // The label and progress show the size offset by 60, so a tabletSize of 80 shows as 20.
        fpenSize.setText((tabletSize - 60) +"");
        fpenSizeT.setText((tabletSize - 60) +"");
        fseeekBar.setProgress(tabletSize - 60);
        fseeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 is bumped to 1, so the smallest cell size reachable from the slider
                // is 61.
                if(progress == 0)
                    progress = 1;
                tabletSize = progress + 60;
                fpenSize.setText(progress + "");
                fpenSizeT.setText(progress + "");
                // A new cell size changes the grid geometry, so existing strokes are cleared and
                // the canvas is rebuilt, re-centred and the bar reset, the same sequence showGrid
                // uses.
                tabletFieldView.changeSize(tabletSize);
                clearCanvas();
                drawPenView.initCanvas(tabletFieldView.getMaxWidth(), tabletFieldView.getMaxHeight());
                scrollFieldView();
                resetBar();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Places both layers identically. Mode 1: wider content scrolls to its right edge (max width
     * 1200 and parentWidth 900 give scroll x = 300); narrower content is centred by translation (a
     * 600 px field gets x = 150). Mode 0: always scrolls to the top, and shorter content is
     * centred vertically. The unused axis's translation is zeroed so an offset from the other mode
     * does not linger.
     */
    private void scrollFieldView() {
        if (direction == 1) {//竖排
            if (tabletFieldView.getMaxWidth() > parentWidth) {
                tabletFieldView.scrollTo(tabletFieldView.getMaxWidth() - parentWidth, 0);
                drawPenView.scrollTo(tabletFieldView.getMaxWidth() - parentWidth, 0);
                tabletFieldView.setTranslationX(0);
                drawPenView.setTranslationX(0);
            } else {
                tabletFieldView.scrollTo(0, 0);
                drawPenView.scrollTo(0, 0);
                tabletFieldView.setTranslationX((parentWidth - tabletFieldView.getMaxWidth())/2);
                drawPenView.setTranslationX((parentWidth - tabletFieldView.getMaxWidth())/2);
            }
            tabletFieldView.setTranslationY(0);
            drawPenView.setTranslationY(0);
        } else {
            if (tabletFieldView.getMaxHeight() > parentHeight) {
                tabletFieldView.scrollTo(0, 0);
                drawPenView.scrollTo(0, 0);
                tabletFieldView.setTranslationY(0);
                drawPenView.setTranslationY(0);
            } else {
                tabletFieldView.scrollTo(0, 0);
                drawPenView.scrollTo(0, 0);
                tabletFieldView.setTranslationY((parentHeight - tabletFieldView.getMaxHeight())/2);
                drawPenView.setTranslationY((parentHeight - tabletFieldView.getMaxHeight())/2);
            }
            tabletFieldView.setTranslationX(0);
            drawPenView.setTranslationX(0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hand_trash:
                clearCanvas();
                break;
            case R.id.hand_undo:
                drawPenView.backStep();
                break;
            case R.id.hand_redo:
                drawPenView.reStep();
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
            case R.id.hand_share:
                // Sharing needs a logged-in user and both views already laid out; a zero width
                // would make createBitmap fail.
                if (!Utils.hasLogin(getActivity()))
                    return;
                if (tabletFieldView.getWidth() <= 0 || drawPenView.getWidth() <= 0)
                    return;
                tabletFieldView.setDrawingCacheEnabled(true);
                tabletFieldView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                tabletFieldView.setDrawingCacheBackgroundColor(Color.WHITE);
                // The field view is captured at its own size into a 16-bit bitmap without alpha.
                Bitmap bitmap1 = Bitmap.createBitmap(tabletFieldView.getWidth(), tabletFieldView.getHeight(),
                        Bitmap.Config.RGB_565);
                Canvas canvas1 = new Canvas(bitmap1);
                tabletFieldView.draw(canvas1);

                drawPenView.setDrawingCacheEnabled(true);
                drawPenView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                drawPenView.setDrawingCacheBackgroundColor(Color.WHITE);
                // The stroke layer is captured with alpha over a fill of the current canvas
                // colour, then the two captures are combined by mergeBitmap and passed to the
                // share dialog.
                Bitmap bitmap2 = Bitmap.createBitmap(drawPenView.getWidth(), drawPenView.getHeight(),
                        Bitmap.Config.ARGB_8888);
                Canvas canvas2 = new Canvas(bitmap2);
                canvas2.drawColor(CANVAS_COLOR);
                drawPenView.draw(canvas2);

                Bitmap merge = ScreenshotUtil.mergeBitmap(bitmap1, bitmap2);
                ShareViewDialog shareViewDialog = new ShareViewDialog(getActivity());
                shareViewDialog.doShare(2, "", "", "", "", merge, 0, null, 0);
                shareViewDialog.show();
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
            case R.id.fpen_line:
                characterPresenter.showAlphaAnimation(fseekLine);
                break;
            case R.id.pen_sure:
                // Persists the width chosen with the slider; closing the panel without this keeps
                // the width for the session only.
                SharedParametersService.saveIntValue(getActivity(),"HAND_PEN_SIZE",PEN_WIDTH);
                characterPresenter.hideAlphaAnimation(seekLine);
                break;
            case R.id.f_sure:
                // Persists the cell size the same way for the next session.
                SharedParametersService.saveIntValue(getActivity(), "TABLET_FONT_SIZE", tabletSize);
                characterPresenter.hideAlphaAnimation(fseekLine);
                break;
            case R.id.hand_vip:
                ActivityRouterUtils.goVipActivity(getActivity());
                break;
        }
    }

    private void changeFont() {
        // The listener is registered on the shared downloader before changeFont starts, so either
        // completion path can reach it.
        TextFontDownloader.getInstance().setComplete(new TextFontDownloader.DownLoadCompleteLisention() {
            @Override
            public void checkComplete() {
                // Both callbacks do the same work: reload the poetry or text typeface (text also
                // sends a change notification), refresh the word list and redraw the sheet.
                if (isPoetry) {
                    XichuangzhuApplication.getInstance().initTextPoetryType();
                } else {
                    XichuangzhuApplication.getInstance().initTextType();
                    XichuangzhuApplication.getInstance().textTypefaceChangeNotify();
                }
                adapter.notifyDataSetChanged();
                changeTxt();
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
                changeTxt();
            }
        });
        TextFontDownloader.getInstance().changeFont(getActivity(), isPoetry);
    }

    private void showGrid() {
        // Positions 0 and 1 of this list become the direction values directly.
        List<String> words = new ArrayList<>();
        words.add("横排");
        words.add("竖排");
        MenuDialog.Builder builder = new MenuDialog.Builder(getActivity());
        builder.showItem(words, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking the current layout only closes the menu, leaving strokes intact.
                if (position == direction) {
                    builder.dismiss();
                    return;
                }
                direction = position;
                // Saved so onCreate starts in this layout next time.
                SharedParametersService.saveIntValue(TabletWriteFragment.this.getActivity(), "TABLET_DIRECTION", position);
                if (position == 0) {
                    gridName.setText("横排");
                    touchBar.setVisibility(View.VISIBLE);
                    touchBarHor.setVisibility(View.GONE);
                } else {
                    gridName.setText("竖排");
                    touchBar.setVisibility(View.GONE);
                    touchBarHor.setVisibility(View.VISIBLE);
                }
                builder.dismiss();
                // Area is recomputed before the field changes direction, because the centring and
                // bar reset that follow compare against the new parentWidth and parentHeight.
                meauWH();
                tabletFieldView.changeDirection(position);
                // Switching layout moves every cell, so strokes are cleared and the canvas resized
                // to the field's new maximum.
                clearCanvas();
                drawPenView.initCanvas(tabletFieldView.getMaxWidth(), tabletFieldView.getMaxHeight());
                scrollFieldView();
                resetBar();
            }
        });
    }

    private void resetBar() {
        if (direction == 0) {
            // Each bar receives the visible length and the content length along its own axis.
            touchBar.reset(parentHeight, tabletFieldView.getMaxHeight());
        } else {
            touchBarHor.reset(parentWidth, tabletFieldView.getMaxWidth());
        }
    }

    private void clearCanvas() {
        // Resets the canvas code to 0 before dropping the recorded strokes.
        drawPenView.setCanvasCode(0);
        drawPenView.clearDrawList();
    }

    private void changeTxt() {
        clearCanvas();
        // Forces the background text toggle on; its listener only fires if the state actually
        // changes, so a toggle already on stays as it is.
        fontToggle.setChecked(true);
        tabletFieldView.setText(orinContent, isPoetry);
        tabletFieldView.requestLayout();
        tabletFieldView.invalidate();
    }

    private void showBgFont(boolean show) {
        // The field view takes a hide flag, so the shown state is inverted.
        tabletFieldView.hideTxt(!show);
    }

    private void showDivider(boolean show) {
        tabletFieldView.showDivider(show);
    }

    @Override
    public void loadMore() {
        // Fragment side of the presenter's load: the lists are already filled in place, so only a
        // refresh is needed.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSelectPenColor(ColorModel colorModel) {
        // The palette closes first in every case. A locked colour opens the VIP screen and keeps
        // the current pen colour.
        characterPresenter.hideAlphaAnimation(penFlowLayout);
        if (colorModel.isLock()) {
            ActivityRouterUtils.goVipActivity(getActivity());
            return;
        }
        PEN_CORLOUR = colorModel.getColor();
        ((GradientDrawable) (penColor.getBackground())).setColor(PEN_CORLOUR);
        // Width and velocity factor are re-applied together with the colour, since initParams
        // takes all three.
        drawPenView.initParams(PEN_CORLOUR,PEN_WIDTH,DIS_VEL_CAL_FACTOR);
    }

    @Override
    public void onSelectCanvasColor(ColorModel colorModel) {
        characterPresenter.hideAlphaAnimation(canvaFlowLayout);
        if (colorModel.isLock()) {
            ActivityRouterUtils.goVipActivity(getActivity());
            return;
        }
        // Stored as well as applied, because the share capture fills the stroke layer's background
        // with it.
        CANVAS_COLOR = colorModel.getColor();
        tabletFieldView.changeBg(CANVAS_COLOR);
        // White gets a drawable swatch instead of a flat colour fill.
        if (CANVAS_COLOR == Color.WHITE)
            canvasColor.setBackgroundResource(R.drawable.canvas_bg);
        else
            canvasColor.setBackgroundColor(CANVAS_COLOR);
    }

    @Override
    public void onSelect(int position) {

    }

}
