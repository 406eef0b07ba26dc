/*
 * Shows a reading-settings panel pinned to the bottom of the screen. It loads the saved
 * brightness, text size, page mode and page style from ReadSettingManager, shows them in its
 * widgets, and sends each change straight to the PageLoader. Fonts take a second path: a
 * background thread builds the font list from TextFontDownloader.fontMap, and tapping the font
 * label opens ReaderFontDialog over that list. A chosen font is then applied at once, downloaded
 * through DownLoader with a progress dialog, or sent to FontPayDialog. The chosen font ID is saved
 * under the key reader_font.
 */
package com.daltetec.com.xichuangzhu.reader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.model.Font;
import com.daltetec.com.xichuangzhu.model.FontGroup;
import com.daltetec.com.xichuangzhu.utils.DownloadUtil;
import com.daltetec.com.xichuangzhu.utils.FileUtils;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.TextFontDownloader;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.UploadingDialog;
import com.daltetec.com.xichuangzhu.widget.FontPayDialog;
import com.mitv.reader.adapter.PageStyleAdapter;
import com.mitv.reader.local.ReadSettingManager;
import com.mitv.reader.page.PageLoader;
import com.mitv.reader.page.PageMode;
import com.mitv.reader.page.PageStyle;
import com.mitv.reader.utils.BrightnessUtils;
import com.mitv.reader.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 如果想要改变阅读界面的样式，请在该类下进行修改。
 */
public class ReadSettingDialog extends Dialog {
    private static final String TAG = "ReadSettingDialog";
    TextView mTvFont;
    TextView mTvFontMinus;
    TextView mTvFontPlus;
    TextView mTVFontStyle;
    RadioGroup mRgPageMode;
    RecyclerView mRvBg;
    ImageView mIvBrightnessMinus;
    ImageView mIvBrightnessPlus;
    RadioButton mRbCover;
    RadioButton mRbNone;
    RadioButton mRbScroll;
    RadioButton mRbSimulation;
    RadioButton mRbSlide;
    SeekBar mSbBrightness;
    LinearLayout root;
    /**
     * Text size bounds in the units that PageLoader.setTextSize takes. The label shows the size
     * minus MIN_SIZE plus one, so 40 shows as 1 and 72 shows as 33.
     */
    private final int MIN_SIZE = 40;
    private final int MAX_SIZE = 72;

    private Activity mActivity;
    private ReadSettingManager mSettingManager;
    private PageLoader mPageLoader;
    private PageStyleAdapter mPageStyleAdapter;
    private boolean isTextDefault;
    private boolean isBrightnessAuto;
    private int mBrightness;
    private int mTextSize;
    private PageMode mPageMode;
    private PageStyle mPageStyle;
    private ReaderFontDialog.Builder builder;
    private List<Font> mFontList = new ArrayList<>();
    /**
     * ID of the font in use. initFont fills it from the stored reader_font value, and changeFont
     * replaces it.
     */
    private String mCurrFontId = "";
    /**
     * Only fonts whose IDs appear in this array are offered, and FontComparator orders them by
     * their position here.
     */
    private String[] fontArr = new String[]{"5c0ccd8e44d904005f25bf35", "5bfff9fd67f3560066d94904", "5c00a093808ca400729aaa35",
            "5c17971e9f545404748601f1", "5c1793d31579a3005f470eaf", "5c00a81c9f545400674ca5ac", "6018138648cec207fa19b2c6", "5c0d2893fb4ffe00694f9914",
            "5c0d2cae44d904005f2bb49d", "6016e7cd48cec207fa12f5c1"};


    public ReadSettingDialog(Activity activity, PageLoader pageLoader) {
        super(activity, R.style.ReadSettingDialog);
        mActivity = activity;
        mPageLoader = pageLoader;
    }

    private void findViews(){
        this.mIvBrightnessMinus = (android.widget.ImageView) findViewById(R.id.read_setting_iv_brightness_minus);
        this.mSbBrightness = (android.widget.SeekBar) findViewById(R.id.read_setting_sb_brightness);
        this.mIvBrightnessPlus = (android.widget.ImageView) findViewById(R.id.read_setting_iv_brightness_plus);
        this.mTvFontMinus = (android.widget.TextView) findViewById(R.id.read_setting_tv_font_minus);
        this.mTvFont = (android.widget.TextView) findViewById(R.id.read_setting_tv_font);
        this.mTvFontPlus = (android.widget.TextView) findViewById(R.id.read_setting_tv_font_plus);
        this.mTVFontStyle = (android.widget.TextView) findViewById(R.id.read_setting_font_style);
        this.mRgPageMode = (android.widget.RadioGroup) findViewById(R.id.read_setting_rg_page_mode);
        this.mRbSimulation = (android.widget.RadioButton) findViewById(R.id.read_setting_rb_simulation);
        this.mRbCover = (android.widget.RadioButton) findViewById(R.id.read_setting_rb_cover);
        this.mRbSlide = (android.widget.RadioButton) findViewById(R.id.read_setting_rb_slide);
        this.mRbScroll = (android.widget.RadioButton) findViewById(R.id.read_setting_rb_scroll);
        this.mRbNone = (android.widget.RadioButton) findViewById(R.id.read_setting_rb_none);
        this.mRvBg = (androidx.recyclerview.widget.RecyclerView) findViewById(R.id.read_setting_rv_bg);
        this.root = (android.widget.LinearLayout) findViewById(R.id.read_setting_ll_menu);
    }

    /**
     * Handles a tap in the list shown by ReaderFontDialog. The position indexes mFontList, the
     * same list passed to builder.showItem. builder is set before the list opens, so it is
     * non-null here.
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Font fontModel = mFontList.get(position);
            int state = TextFontDownloader.fontChoose(fontModel);
            // The states from TextFontDownloader.fontChoose fall into four groups. 0, 3 and 6
            // apply the font at once; 1, 4 and 7 start a download; 2 shows the pay dialog alone; 5
            // shows it with a callback that downloads. Any other value does nothing.
            if(state==0 ||state==3 ||state==6) {
                //已下载 或 免费 选中当前
                if(fontModel.getObjectId().equals(mCurrFontId)){
                    // Tapping the font already in use changes nothing and leaves the chooser open.
                    return;
                }
                changeFont(fontModel);
                builder.dismiss();
            }else if(state==1 ||state==4 ||state==7){
                //未下载 或 VIP身份 直接下载
                TextFontDownloader.loadFont(FileUtils.getXczDbPath()+fontModel.getObjectId(),fontModel.getUrl(), getContext(), new DownLoader(fontModel));
                // The chooser closes as soon as the download starts; the font is applied only
                // later, in DownLoader.onDownloadSuccess.
                builder.dismiss();
            }else if(state ==2){
                // The pay dialog gets no callback here, so this branch neither starts a download
                // nor closes the chooser.
                new FontPayDialog(getContext(),fontModel).show();
            }else if(state ==5){
                FontPayDialog dialog = new FontPayDialog(getContext(),fontModel);
                dialog.setPayListener(new FontPayDialog.PayInterface() {
                    @Override
                    public void doPay() {
                        // Runs only after FontPayDialog calls doPay. The file goes to the same
                        // path as a free download: FileUtils.getXczDbPath() followed by the font
                        // ID.
                        TextFontDownloader.loadFont(FileUtils.getXczDbPath()+fontModel.getObjectId(),fontModel.getUrl(), getContext(), new DownLoader(fontModel));
                        builder.dismiss();
                    }
                });
                dialog.show();
            }
        }
    };

    /**
     * Download listener for one font. Creating it at once shows a progress dialog that can't be
     * cancelled, so it is created only right before loadFont starts the download.
     */
    class DownLoader implements DownloadUtil.OnDownloadListener{
        final UploadingDialog dialog;
        private Font fontModel;
        public DownLoader(Font fontModel) {
            this.fontModel = fontModel;
            dialog = new UploadingDialog(getContext(),"下载中...");
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        @Override
        public void onDownloadSuccess() {
            // UI work is posted to the main thread through the Activity found from the dialog's
            // context, so this path needs getActivity to return a non-null Activity.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                    changeFont(fontModel);
                }
            });
        }

        @Override
        public void onDownloading(final int progress) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The progress dialog shows the whole number after the label; for example, a
                    // progress of 42 shows as the label followed by 42 %.
                    dialog.setText("下载中...    "+progress+" %");
                }
            });
        }

        @Override
        public void onDownloadFailed() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // On failure the progress dialog closes and mCurrFontId and the stored font
                    // stay as they were.
                    dialog.dismiss();
                    ToastUtils.shortShowToast("下载失败");
                    L.i("fail---");
                }
            });
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_read_setting);
        findViews();
        setUpWindow();
        // initData must run before initWidget, which reads the loaded values. initWidget must run
        // before initClick, which adds a listener to the mPageStyleAdapter that setUpAdapter
        // creates.
        initData();
        initWidget();
        initClick();
        initFont();
    }

    /**
     * Stretches the dialog to full width and pins it to the bottom edge; its height follows the
     * content.
     */
    private void setUpWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
    }

    private void initData() {
        mSettingManager = ReadSettingManager.getInstance();
        isBrightnessAuto = mSettingManager.isBrightnessAuto();
        mBrightness = mSettingManager.getBrightness();
        mTextSize = mSettingManager.getTextSize();
        Log.i(TAG, "mTextSize:"+mTextSize);
        isTextDefault = mSettingManager.isDefaultTextSize();
        mPageMode = mSettingManager.getPageMode();
        mPageStyle = mSettingManager.getPageStyle();
    }

    @SuppressLint("SetTextI18n")
    private void initWidget() {
        mSbBrightness.setProgress(mBrightness);
        // The label shows a 1-based step. Math.max holds it at 1 when the stored size is below
        // MIN_SIZE; for example, a stored 38 would give -1 and shows 1 instead.
        mTvFont.setText("" + Math.max(1, mTextSize - MIN_SIZE + 1));
        initPageMode();
        setUpAdapter();
    }

    private void setUpAdapter() {
        // Tapping position pos maps to PageStyle.values()[pos] in initClick, so these four colors
        // must keep the order of the first four PageStyle constants.
        Drawable[] drawables = new Drawable[]{
                getDrawable(R.color.nb_read_bg_1),
                getDrawable(R.color.nb_read_bg_2),
                getDrawable(R.color.nb_read_bg_3),
                getDrawable(R.color.nb_read_bg_4)
        };
        mPageStyleAdapter = new PageStyleAdapter();
        mRvBg.setLayoutManager(new GridLayoutManager(getContext(),4));
        mRvBg.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Adds a 30 dp gap to the left of each cell in the four-column grid.
                outRect.left = ScreenUtils.dpToPx(30);
            }
        });
        mRvBg.setAdapter(mPageStyleAdapter);
        mPageStyleAdapter.refreshItems(Arrays.asList(drawables));
        mPageStyleAdapter.setPageStyleChecked(mPageStyle);
    }

    /**
     * Checks the radio button for the saved mode. This runs before initClick adds the group
     * listener, so setting it here does not call setPageMode.
     */
    private void initPageMode() {
        switch (mPageMode) {
            case SIMULATION:
                mRbSimulation.setChecked(true);
                break;
            case COVER:
                mRbCover.setChecked(true);
                break;
            case SLIDE:
                mRbSlide.setChecked(true);
                break;
            case NONE:
                mRbNone.setChecked(true);
                break;
            case SCROLL:
                mRbScroll.setChecked(true);
                break;
        }
    }

    private Drawable getDrawable(int drawRes) {
        return ContextCompat.getDrawable(getContext(), drawRes);
    }

    private void initClick() {
        // 亮度调节
        //+-调节
        mIvBrightnessMinus.setOnClickListener(v -> {
            // Steps one unit down on the slider; at 0 the tap does nothing.
            int progress = mSbBrightness.getProgress() - 1;
            if (progress < 0) return;
            mSbBrightness.setProgress(progress);
            // The minus button changes the window brightness and, like plus and the slider, saves
            // the new value.
            BrightnessUtils.setBrightness(mActivity, progress);
            ReadSettingManager.getInstance().setBrightness(progress);
        });

        mIvBrightnessPlus.setOnClickListener(v -> {
            int progress = mSbBrightness.getProgress() + 1;
            // Stops at the slider's maximum, so the buttons never go past the SeekBar's range.
            if (progress > mSbBrightness.getMax()) return;
            mSbBrightness.setProgress(progress);
            //设置进当前Activity
            BrightnessUtils.setBrightness(mActivity, progress);
            ReadSettingManager.getInstance().setBrightness(progress);
        });

        // The brightness is applied and saved only when the finger lifts, not for each progress
        // value in between.
        mSbBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                BrightnessUtils.setBrightness(mActivity, progress);
                ReadSettingManager.getInstance().setBrightness(progress);
            }
        });

        // 字体大小调节
        mTvFontMinus.setOnClickListener(v -> {
            // Below MIN_SIZE the tap is ignored, so 40 is the smallest size reachable and the
            // label stops at 1.
            int fontSize = mTextSize - 1;
            if (fontSize < 0) {
                return;
            }
            if (fontSize < MIN_SIZE) {
                return;
            }
            mTvFont.setText(fontSize - MIN_SIZE + 1 + "");
            mPageLoader.setTextSize(fontSize);
            // mTextSize is updated after PageLoader takes the size, so the next tap steps from the
            // new value.
            mTextSize = fontSize;

        });

        mTvFontPlus.setOnClickListener(v -> {
            int fontSize = mTextSize + 1;
            // Above MAX_SIZE the tap is ignored, so 72 is the largest size and the label stops at
            // 33.
            if (fontSize > MAX_SIZE) {
                return;
            }
            mTvFont.setText(fontSize - MIN_SIZE + 1 + "");
            mPageLoader.setTextSize(fontSize);
            mTextSize = fontSize;

        });

        /*************翻页模式**************/
        mRgPageMode.setOnCheckedChangeListener((RadioGroup.OnCheckedChangeListener) (group, checkedId) -> {
            // Maps the checked button ID to a PageMode; an unknown ID falls back to SIMULATION.
            // The choice goes only to PageLoader here.
            PageMode pageMode;
            if (checkedId == R.id.read_setting_rb_simulation) {
                pageMode = PageMode.SIMULATION;
            } else if (checkedId == R.id.read_setting_rb_cover) {
                pageMode = PageMode.COVER;
            } else if (checkedId == R.id.read_setting_rb_slide) {
                pageMode = PageMode.SLIDE;
            } else if (checkedId == R.id.read_setting_rb_scroll) {
                pageMode = PageMode.SCROLL;
            } else if (checkedId == R.id.read_setting_rb_none) {
                pageMode = PageMode.NONE;
            } else {
                pageMode = PageMode.SIMULATION;
            }
            mPageLoader.setPageMode(pageMode);
        });

        /*****************背景*****************/
        mPageStyleAdapter.setOnItemClickListener((view, pos) -> {
            mPageLoader.setPageStyle(PageStyle.values()[pos]);
        });

      // Does nothing until initFont's background work has filled mFontList, or when no font
      // matched fontArr.
      mTVFontStyle.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              if(mFontList==null||mFontList.size()<=0){
                  return;
              }
              // A new chooser is built on each tap and kept in builder, so the item listener can
              // close it.
              builder = new ReaderFontDialog.Builder(getContext());
              builder.showItem(mFontList,onItemClickListener);
          }
      });
    }

    @Override
    public void show() {
        super.show();
        try{
            // Night-mode styling is applied each time the dialog shows; any exception from it is
            // caught, so the dialog still appears.
            toggleNightMode();
        }catch (Exception e){

        }
    }

    /**
     * 是否开启亮度跟随系统。 默认不开启
     */
    public boolean isBrightFollowSystem(){
        return false;
    }

    private void toggleNightMode(){

        // In night mode the menu gets a flat color only on API 23 and later, where
        // Context.getColor exists; in day mode it uses the dialog background drawable.
        if(ReadActivity.isNightMode==true){
            if (Build.VERSION.SDK_INT >= 23){
                root.setBackgroundColor(getContext().getColor(R.color.light_black));
            }
        }else {
            root.setBackgroundResource(R.drawable.read_dialog_bg);
        }
    }

    private void initFont(){
        // A missing or empty stored value falls back to a fixed default font ID.
        mCurrFontId = SharedParametersService.getStringValue(getContext(),"reader_font");
        if(TextUtils.isEmpty(mCurrFontId)){
            mCurrFontId = "5bfff9fd67f3560066d94904";
        }
        // The list is built and sorted off the UI thread, then added to mFontList and the label set
        // back on the UI thread.
        new Thread(()->{
            // When fontMap is null or empty, mFontList stays empty and
            // TextFontDownloader.getInitialFonts is called instead, so the font label is not set
            // on this path.
            if(TextFontDownloader.fontMap!=null&&!TextFontDownloader.fontMap.isEmpty()){
                List<String> strings = Arrays.asList(fontArr);
                List<Font> fonts = new ArrayList<>();
                // Takes each group's simple font and keeps it only if its ID is in fontArr; groups
                // with no simple font are skipped.
                for(FontGroup group : TextFontDownloader.fontMap.values()){
                    Font f = group.getSimpleFont();
                    if(f!=null){
                        if(strings.contains(f.getObjectId())){
                            Log.i(TAG, "font=="+f.getName());
                            fonts.add(f);
                        }
                    }
                }
                // Sorts by index in fontArr; for example, an ID at index 1 comes before one at
                // index 4.
                Collections.sort(fonts,new FontComparator(strings));
                getActivity().runOnUiThread(()->{
                    // mFontList is changed only on the main thread, where the click handlers also
                    // read it.
                    mFontList.addAll(fonts);
                    setFontName();
                });

            }else {
                TextFontDownloader.getInitialFonts();
            }
        }).start();
    }

    /**
     * Saves the ID under reader_font, passes it to PageLoader, and then refreshes the label. If
     * the font is not in mFontList, the label keeps its old text.
     */
    private void changeFont(Font f){
        mCurrFontId = f.getObjectId();
        SharedParametersService.saveStringValue(getContext(),"reader_font",mCurrFontId);
        mPageLoader.setTextFont(f.getObjectId());
        setFontName();
    }

    /**
     * Unwraps ContextWrapper layers until it finds an Activity, and returns null if the chain ends
     * first. A dialog's ContextThemeWrapper, for example, yields its Activity one step down.
     */
    private  Activity scanForActivity(Context context) {
        if (context == null) return null;
        if (context instanceof Activity) {
            return (Activity)context;
        } else if (context instanceof ContextWrapper) {
            return scanForActivity(((ContextWrapper)context).getBaseContext());
        }
        return null;
    }

    public Activity getActivity(){
        return scanForActivity(getContext());
    }

    /**
     * Shows the name of the first font in mFontList whose ID equals mCurrFontId.
     */
    private void setFontName(){
        for(Font font : mFontList){
            if(font.getObjectId().equals(mCurrFontId)){
                mTVFontStyle.setText(font.getName());
                break;
            }
        }
    }

    /**
     * Orders fonts by where their IDs sit in the given list, so the display order follows fontArr
     * and not the order of fontMap.
     */
    static class FontComparator implements Comparator<Font>{

        private List<String> fArr;

        public FontComparator(List<String> fArr) {
            this.fArr = fArr;
        }

        @Override
        public int compare(Font o1, Font o2) {
            String id1  = o1.getObjectId();
            String id2  = o2.getObjectId();
            int i1 = fArr.indexOf(id1);
            int i2 = fArr.indexOf(id2);
            if(i1 < i2 ) return -1;
            return 1;
        }
    }


}
