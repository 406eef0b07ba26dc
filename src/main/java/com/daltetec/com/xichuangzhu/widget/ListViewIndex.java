/*
 * A vertical index strip that draws a list of labels, each tied to a list position, and reports
 * which label the finger is over. onSizeChanged and initIndexMap compute a margin of one eighth of
 * the height and an equal row height uh. onDraw paints each label and also rebuilds the
 * rect-to-label map that dispatchTouchEvent scans on down and move events. On a hit, the label and
 * its stored position go to the OnIndexTouchListener. Both sizing paths clear the map, so touches
 * hit nothing until the next draw.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.daltetec.com.xichuangzhu.utils.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 侧边栏自定义View
 */


public class ListViewIndex extends View {

    private Paint paint;
    private OnIndexTouchListener onIndexTouchListener;
    /**
     * Replaced wholesale by initIndexMap; the caller's list is kept by reference.
     */
    private List<Index> indexMap;

    public void setOnIndexTouchListener(OnIndexTouchListener onIndexTouchListener) {
        this.onIndexTouchListener = onIndexTouchListener;
    }


    /**
     * Both callbacks fire on every down or move event that lands in a row, so a sliding finger
     * reports repeatedly, including for the same row.
     */
    public interface OnIndexTouchListener{
        void onIndexTouched(String index);
        void onMappedPosition(int index);
    }

    public ListViewIndex(Context context) {
        super(context);
        init();
    }
    public ListViewIndex(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public ListViewIndex(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ListViewIndex(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * 文本高
     */
    private float textHeight;

    /**
     * The last height passed to onSizeChanged, in pixels; it is 0 before the first layout.
     */
    private float maxH;

    /**
     * 上下边距
     */
    private int margin = 0;

    private float verticalSpace;

    /**
     * Row height is (maxH - 2*margin) / number of labels. For example, height 800 with 26 labels
     * gives margin 100 and uh = 600/26 ≈ 23.08 px.
     */
    private float uh;

    /**
     * 滑动的区域
     */
    private Map<Rect, String> rectMap;

    private void init(){
        L.i("ListViewIndex：init");
        indexMap = new ArrayList<>();
        rectMap = new HashMap<>();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setColor(Color.parseColor("#0c80ff"));
        // The 11 is scaled by display density, and textHeight is derived from the resulting size.
        paint.setTextSize(ty2px(11));
        textHeight = getFontHeight(paint.getTextSize());
        //一个字距离上下边框的大小
        verticalSpace = ty2px(12);
    }

    public int getFontHeight(float fontSize) {
        Paint paint = new Paint();
        paint.setTextSize(fontSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Ascent is negative, so descent - ascent is the full line height, rounded up to whole
        // pixels.
        return (int) Math.ceil(fm.descent - fm.ascent);
    }

    /**
     * 初始化Mapping
     * @param indexMap
     */
    public void initIndexMap(List<Index> indexMap) {
        // Uses maxH from the last onSizeChanged. If this runs before layout, maxH is 0 and every
        // row has height 0 until onSizeChanged recomputes the slots. An empty list divides by
        // zero, and float division gives an infinite or NaN uh.
        this.indexMap = indexMap;
        margin = (int) (maxH / 8);
        uh = (maxH -margin*2) / indexMap.size();
        rectMap.clear();
        postInvalidate();
    }

    private float ty2px(int sp) {
        // Multiplies by density, not scaledDensity, so the user's font-scale setting does not
        // change these sizes.
        return getResources().getDisplayMetrics().density * sp;
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The height is stored and margin, uh and the hit rects follow the new size.
        maxH = h;
        margin = (int) (maxH / 8);
        uh = (maxH -margin*2) / indexMap.size();
        // The old rects were built for the previous size; onDraw refills the map on the next draw.
        rectMap.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each label is centred horizontally, with its baseline at margin + uh*i + 10 px. With
        // margin 100, row 0 draws at y=110.
        int marginV = margin;
        int i = 0;
        for (Index index : indexMap) {
            String text =  index.getWord();
            float width = paint.measureText(text, 0, text.length());
            float dx = (getMeasuredWidth() - width) / 2;
            float dy =  marginV + uh * i + 10;
            canvas.drawText(text, dx, dy, paint);
            // Row i's hit band is one row high and ends at margin + i*uh. With margin 100 and uh
            // 23, row 0 covers y 77 to 100 and row 1 covers 100 to 123. Rect compares by its
            // coordinates, so redrawing at the same size overwrites map entries instead of adding
            // new ones.
            Rect rect = new Rect(0,(int) (marginV  + uh * i - uh),getMeasuredWidth(),(int)(marginV+ i * uh));
            rectMap.put(rect,text);
            i++;
        }

    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN
                || event.getAction() == MotionEvent.ACTION_MOVE) {
            // The horizontal coordinate goes into y and the vertical into x. contains() receives
            // them in (y, x) order, so the test still uses the real touch point.
            float y = event.getX();
            float x = event.getY();
            Iterator<Rect> iter = rectMap.keySet().iterator();
            while (iter.hasNext()) {
                Rect rect = iter.next();
                if (rect.contains((int)y,(int)x)) {
                    String index = rectMap.get(rect);
                    int i = 0;
                    // The scan never stops early: if two labels share a word, the last one's
                    // position wins, and no match leaves 0.
                    for(Index idx :indexMap){
                        if(idx.word.equals(index)){
                            i = idx.position;
                        }
                    }
                    if(onIndexTouchListener != null){
                        onIndexTouchListener.onIndexTouched(index);
                        onIndexTouchListener.onMappedPosition(i);
                    }
                }
            }
        }
        // super is never called, so onTouchEvent and any OnTouchListener never see events.
        // Returning true keeps the gesture's later events coming here.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Pairs a label with the position handed to onMappedPosition; touch lookup matches the word
     * with equals.
     */
    public static class Index {
        private String word;
        private int position;

        public Index(String word, int position) {
            this.word = word;
            this.position = position;
        }

        public String getWord() {
            return word;
        }

        public void setWord(String word) {
            this.word = word;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }
}
