/*
 * Builds a vertical-text wallpaper from the Review passed in the "review" intent extra, lets the
 * user recolor it, and sets it as the system wallpaper. onCreate builds the text from the title
 * and quote, turns brackets into vertical forms, strips whitespace, splits the result at
 * punctuation and inflates one column per fragment into linearLayout. textViews gathers the author
 * view and every column so the pen-color picker can recolor all of them. The canvas-color picker
 * recolors shareLayout, and setWall draws that same layout into the wallpaper bitmap. With no
 * review extra, onCreate returns before any listener is attached, so the buttons do nothing.
 */
package com.daltetec.com.xichuangzhu.me;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.brush.colorutil.ColorPickerDialog;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.FontTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SetWallPaperActivity extends XCZBaseFragmentActivity implements View.OnClickListener{
    private ImageView close;
    private ImageView save;
    private View textColor;
    private View bgColor;
    private HorizontalScrollView horizontal;
    private LinearLayout linearLayout;
    private LinearLayout shareLayout;
    private Review review;
    private FontTextView tvTopAuthor;
    private String author;
    private String title;
    private String content;
    /**
     * Filled in onCreate with the author view first and then each column's view; onClick reads it
     * to apply a picked text color to every entry.
     */
    private List<FontTextView> textViews = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_wall_paper);
        review = (Review)getIntent().getSerializableExtra("review");
        // Binding stops here so that getAuthor and getTitle are never called on a null review; the
        // inflated layout still shows, but without content.
        if (review ==null){
            return;
        }
        close = (ImageView) findViewById(R.id.wall_close);
        save = (ImageView) findViewById(R.id.wall_save);
        textColor = findViewById(R.id.pen_color);
        bgColor = findViewById(R.id.canvas_color);
        close.setOnClickListener(this);
        save.setOnClickListener(this);
        textColor.setOnClickListener(this);
        bgColor.setOnClickListener(this);
        horizontal = (HorizontalScrollView) findViewById(R.id.hori_root);
        shareLayout = (LinearLayout) findViewById(R.id.share_layout);
        linearLayout =(LinearLayout) findViewById(R.id.ll_middleLayout);
        tvTopAuthor = (FontTextView) findViewById(R.id.tv_top_author);
        author = review.getAuthor();
        tvTopAuthor.setText(author);
        tvTopAuthor.setTypeface();
        textViews.add(tvTopAuthor);
        title = review.getTitle();
        // With an empty title the content is only the quote; otherwise it is title, a full-width
        // comma, then quote, so the split below always cuts the title off as its own fragment(s).
        if (TextUtils.isEmpty(title)){
            content =review.getQuote();
        }else {
            // Both ASCII and full-width brackets are mapped to vertical presentation forms because
            // every fragment is shown as a vertical column; the 》 and ] replacements also append a
            // space.
            title = title.replaceAll("\\(", "︵");
            title = title.replaceAll("\\（", "︵");
            title = title.replaceAll("\\）", "︶");
            title = title.replaceAll("\\)", "︶");
            title = title.replaceAll("\\【", "︻");
            title = title.replaceAll("\\】", "︼");
            title = title.replaceAll("\\《","︽");
            title = title.replaceAll("\\》", "︾ ");
            title = title.replaceAll("\\[", "︻");
            title = title.replaceAll("\\]", "︼ ");
            content = title+"，"+review.getQuote();
        }
        Pattern pattern = null;
        Matcher matcher = null;
        // Removes every whitespace character, including tabs and line breaks, so no fragment holds
        // blanks or wraps.
        pattern = Pattern.compile("\\s*|\t|\r|\n");
        matcher = pattern.matcher(content);
        content = matcher.replaceAll("");
        // Splits on Chinese and ASCII punctuation, dropping the marks; e.g. "床前明月光，疑是地上霜。" gives
        // ["床前明月光", "疑是地上霜"], since String.split discards trailing empty strings. Two marks in a
        // row still leave an empty fragment in the middle.
        String[] split = content.split("[，。：；？！、,;:]");
        // Adds the last fragment first, so the first fragment is appended last; in a left-to-right
        // row it sits at the right end, where right-to-left vertical reading begins.
        for (int i=split.length-1;i>=0;i--) {
            View view =null;
            view  = LayoutInflater.from(this).inflate(R.layout.template_ver_item, null);
            FontTextView contentFont = (FontTextView) view.findViewById(R.id.tv_content);
            textViews.add(contentFont);
            contentFont.setTypeface();
            contentFont.setText(split[i]);
            // One specific font style id gets 18sp; every other style gets 20sp.
            if (XichuangzhuApplication.getInstance().getFontStyle().equals("5bfff9a344d904005f8eaf50")){
                contentFont.setTextSize(18);
            }else {
                contentFont.setTextSize(20);
            }
            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
            layoutParams.leftMargin = Utils.dip2px(this,5);
            linearLayout.addView(view,layoutParams);

        }
        reLayout();
    }
    /**
     * Keeps the captured area at least screen width minus 100dp wide, so a quote with few columns
     * still gives a wide wallpaper.
     */
    private void reLayout() {
        shareLayout.setMinimumWidth(ScreenUtils.getScreenWidth(this) - ScreenUtils.dip2px(this, 100));
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.wall_close:
                finish();
                break;
            case R.id.wall_save:
                setWall();
                break;
            case R.id.pen_color:
                // The picker opens at white; the swatch's background must be a GradientDrawable
                // for the cast in the callback to work.
                new ColorPickerDialog.Builder(this, getResources().getColor(R.color.color_white))
                        .setHexValueEnabled(false)
                        .setOnColorPickedListener(new ColorPickerDialog.OnColorPickedListener() {
                    @Override
                    public void onColorPicked(int color) {
                        ((GradientDrawable)textColor.getBackground()).setColor(color);
                        for(FontTextView fontTextView: textViews){
                            fontTextView.setTextColor(color);
                        }
                    }
                }).build().show();
                break;
            case R.id.canvas_color:
                new ColorPickerDialog.Builder(this, getResources().getColor(R.color.color_white))
                        .setHexValueEnabled(false)
                        .setOnColorPickedListener(new ColorPickerDialog.OnColorPickedListener() {
                    @Override
                    public void onColorPicked(int color) {
                        ((GradientDrawable)bgColor.getBackground()).setColor(color);
                        shareLayout.setBackgroundColor(color);
                    }
                }).build().show();
                break;
            default:
        }
    }
    /**
     * Draws shareLayout at its current laid-out size into an RGB_565 bitmap (no alpha) and hands
     * it to WallpaperManager; any exception is only printed, and the success toast is skipped.
     */
    private void setWall() {
        WallpaperManager manager = WallpaperManager.getInstance(this);
        try {
            manager.suggestDesiredDimensions(ScreenUtils.getScreenWidth(this),ScreenUtils.getScreenHeight(this));
            shareLayout.setDrawingCacheEnabled(true);
            shareLayout.setDrawingCacheQuality(1024 * 1024);
            shareLayout.setDrawingCacheBackgroundColor(Color.WHITE);
            Bitmap bitmap = Bitmap.createBitmap(
                    shareLayout.getWidth(),
                    shareLayout.getHeight(),
                    Bitmap.Config.RGB_565
            );
            Canvas canvas = new Canvas(bitmap);
            shareLayout.draw(canvas);
            manager.setBitmap(bitmap);
            Toast.makeText(this,"壁纸设置成功",Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
