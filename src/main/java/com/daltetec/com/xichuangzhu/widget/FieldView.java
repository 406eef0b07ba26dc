/*
 * Draws a square practice cell for one character: a filled background, a frame when the background
 * is white, guide lines chosen by type, and the text centered on top. Callers change state through
 * setType, setText, changeBg, hideTxt and changeTxtColor. Each of these stores the value in a
 * shared field and calls invalidate, so onDraw repaints from those fields. Nothing is drawn until
 * setText has stored non-empty text.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;

public class FieldView extends View {

    private Paint borderPaint, solidPaint, fontPaint;
    private float left;
    private float top;
    private float right;
    private float bottom;
    private float cenX, cenY;
    private float onethirdX, onethirdY;
    private float baseTop, baseBottom;
    /**
     * Base text size in sp. It is used for the first measuring pass before the size is rescaled to
     * fit the cell.
     */
    private final float defaultSize = 150;
    /**
     * Border stroke width in pixels. onDraw also insets the frame and the guide lines by this
     * amount on every side.
     */
    private int strokeWidth = 8;
    private int solidWidth = 2;
    private boolean isHide;
    private int bgColor;
    private String txt = "";
    private int txtColor;
    // 0 田字格，1 米字格，2 九宫格
    private int type;
    private boolean isHandCheck;

    public FieldView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public FieldView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        init();
    }

    private void init() {
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        bgColor = getResources().getColor(R.color.color_white);
        txtColor = getResources().getColor(R.color.color_black);
        borderPaint = new Paint();
        borderPaint.setColor(getResources().getColor(R.color.app_theme_color));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(strokeWidth);
        borderPaint.setAntiAlias(true);
        solidPaint = new Paint();

        solidPaint.setColor(getResources().getColor(R.color.app_theme_color));
        solidPaint.setAlpha(125);
        solidPaint.setStrokeWidth(solidWidth);
        solidPaint.setAntiAlias(true);
    }


    /**
     * Forces a square by shrinking to the smaller measured side, e.g. 400 by 300 becomes 300 by
     * 300.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        int vid = width > height ? height : width;
        setMeasuredDimension(vid, vid);
    }

    public void setType(int type) {
        this.type = type;
        invalidate();
    }

    /**
     * Empty or null text keeps the previous txt. The font paint is rebuilt only when isResetFont
     * is true; otherwise an existing paint is reused and only its color changes.
     */
    public void setText(String newTxt, boolean isPoetry, boolean isHandCheck, boolean isResetFont) {
        this.isHandCheck = isHandCheck;
        if (!TextUtils.isEmpty(newTxt)) {
            txt = newTxt;
        }
        // 字体变化，重新计算字体大小，防止越界
        if (isResetFont) {
            fontPaint = new Paint();
            fontPaint.setTextSize(ScreenUtils.sp2px(getContext(), defaultSize));
            fontPaint.setTextAlign(Paint.Align.CENTER);
            fontPaint.setAntiAlias(true);
            if (isPoetry) {
                fontPaint.setTypeface(XichuangzhuApplication.getInstance().getPoetryTypeface());
            } else {
                fontPaint.setTypeface(XichuangzhuApplication.getInstance().getTypeface());
            }
            // Measures the line box at the base size so the real size can be scaled from it.
            Paint.FontMetrics fms = fontPaint.getFontMetrics();
            baseTop = fms.top;
            baseBottom = fms.bottom;
            float fontHeight = (fms.bottom - fms.top);
            // Ratio of the view height to the font's line height, less 0.1; e.g. height 300 and
            // line height 400 give 0.65. Scaling the size by it makes the line height about the
            // view height minus a tenth of the first line height. It reads getHeight, so it
            // depends on the view having been laid out.
            float within = (getHeight() / fontHeight) - 0.1f;
            String fontStyle;
            if(isPoetry){
                fontStyle = SharedParametersService.getStringValue(getContext(),"FONT_GROUP_POETRY");
            }else {
                fontStyle = XichuangzhuApplication.getInstance().getFontStyle();
            }

            // One specific font style id gets twice the ratio; every other style uses the ratio as
            // is.
            if(fontStyle.equals("5bfff9a344d904005f8eaf50")){
                fontPaint.setTextSize(ScreenUtils.sp2px(getContext(), defaultSize * within*2 ));
            }
            else {
                fontPaint.setTextSize(ScreenUtils.sp2px(getContext(), defaultSize * within ));
            }
            // The metrics are read again because they change with the new size, and onDraw centers
            // the text with them.
            fms = fontPaint.getFontMetrics();
            baseTop = fms.top;
            baseBottom = fms.bottom;
        }
        // Fallback paint when no reset was ever requested: base size and no typeface. baseTop and
        // baseBottom stay 0, so the baseline falls on the center line.
        if (fontPaint == null) {
            fontPaint = new Paint();
            fontPaint.setTextSize(ScreenUtils.sp2px(getContext(), defaultSize));
            fontPaint.setTextAlign(Paint.Align.CENTER);
            fontPaint.setAntiAlias(true);
        }
        // Hand-checked text takes the head line color and ignores txtColor.
        if (isHandCheck) {
            fontPaint.setColor(getResources().getColor(R.color.head_line_color));
        } else {
            fontPaint.setColor(txtColor);
        }
        invalidate();
    }

    public void changeBg(int bgColor) {
        this.bgColor = bgColor;
        invalidate();
    }

    public void hideTxt(boolean isHide) {
        this.isHide = isHide;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Until both text and paint exist nothing is drawn at all, not even the background or the
        // grid.
        if (TextUtils.isEmpty(txt) || fontPaint == null) {
            return;
        }
        int w = getWidth();
        int h = getHeight();
        left = strokeWidth;
        top = strokeWidth;
        right = w - strokeWidth;
        bottom = h - strokeWidth;
        // Integer division happens before widening to float, so for w = 301 the center is 150 and
        // the third is 100.
        cenX = w / 2;
        cenY = h / 2;
        onethirdX = w / 3;
        onethirdY = h / 3;
        canvas.drawColor(bgColor);
        // The frame is drawn only when the background is exactly the white resource color.
        if (bgColor == getResources().getColor(R.color.color_white)) {
            canvas.drawRect(left, top, right, bottom, borderPaint);
        }
        if (type == 0) {
            canvas.drawLine(left, cenY, right, cenY, solidPaint);
            canvas.drawLine(cenX, top, cenX, bottom, solidPaint);
        } else if (type == 1) {
            canvas.drawLine(left, top, right, bottom, solidPaint);
            canvas.drawLine(right, top, left, bottom, solidPaint);
            canvas.drawLine(left, cenY, right, cenY, solidPaint);
            canvas.drawLine(cenX, top, cenX, bottom, solidPaint);
        } else if (type == 2) {
            canvas.drawLine(left, onethirdY, right, onethirdY, solidPaint);
            canvas.drawLine(left, onethirdY * 2, right, onethirdY * 2, solidPaint);
            canvas.drawLine(onethirdX, top, onethirdX, bottom, solidPaint);
            canvas.drawLine(onethirdX * 2, top, onethirdX * 2, bottom, solidPaint);
        }
        if (!isHide) {
            // Shifts the baseline by half of top plus bottom so the glyph box is centered on cenY;
            // e.g. top -100 and bottom 30 put the baseline at cenY + 35.
            int baseline = (int) (cenY - baseTop / 2 - baseBottom / 2);
            canvas.drawText(txt, cenX, baseline, fontPaint);
        }
    }

    /**
     * The color is always stored but is applied now only when the text is not hand-checked. A
     * later setText with isHandCheck false applies it.
     */
    public void changeTxtColor(int txtColor) {
        this.txtColor = txtColor;
        if (!isHandCheck && fontPaint != null) {
            fontPaint.setColor(txtColor);
            invalidate();
        }
    }
}
