/*
 * Draws a vertical column of index labels, each centred horizontally, and turns touches on them
 * into callbacks carrying the label and its mapped list position. onSizeChanged and initIndexMap
 * both derive a top and bottom margin of one eighth of the height and an equal slot height per
 * entry. onDraw places each label in its slot and records a hit rectangle per label, which
 * dispatchTouchEvent searches. The rectangles are rebuilt on each draw and cleared whenever the
 * layout values change.
 */
package com.daltetec.xichuangzhu.lean.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ListViewIndex extends View {

    /**
     * Hit rectangles filled by onDraw. As a HashMap, touches search them in no fixed order rather
     * than label order.
     */
    private Map<Rect,String> rectMap;
    private List<Index>indexMap;
    /**
     * Slot height per entry: (height - 2*margin) / number of entries.
     */
    private float uh;
    private Paint paint;
    private float textHeight;
    private int margin = 0;
    private OnIndexTouchListener onIndexTouchListener;
    private float maxH;
    private float verticalSpace;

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

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ListViewIndex(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * 只针对处于触摸屏幕中的Item的处理
     * @param onIndexTouchListener .
     */
    public void setOnIndexTouchListener(OnIndexTouchListener onIndexTouchListener) {
        this.onIndexTouchListener = onIndexTouchListener;
    }

    /**
     * Text size scales with screen density, e.g. 11dp text is 33px at density 3.
     */
    private void init(){
        indexMap = new ArrayList<>();
        rectMap = new HashMap<>();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setColor(Color.parseColor("#0c80ff"));
        paint.setTextSize(getResources().getDisplayMetrics().density*11);
        textHeight = getFontHeight(paint.getTextSize());
        verticalSpace = 12*getResources().getDisplayMetrics().density;
    }

    /**
     * 尽量使用 function onWindowFocusChanged or function post
     * @param indexMap 索引字符
     */
    public void initIndexMap(List<Index>indexMap){
        this.indexMap = indexMap;
        // Needs maxH from onSizeChanged; called before layout, margin and uh are 0 until
        // onSizeChanged recomputes them. For example, h=800 gives margin 100 and 600px shared
        // among the entries.
        margin = (int) (maxH /8);
        float showHeight = maxH -margin*2;
        uh = showHeight/indexMap.size();
        rectMap.clear();
        postInvalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        maxH = h;
        margin = (int) (maxH /8);
        // Float division, so an empty list gives an infinite slot height instead of throwing.
        uh = (maxH -margin*2)/indexMap.size();
        rectMap.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int index =0;
        for (Index i:indexMap){
            String word = i.getWord();
            float with =paint.measureText(word,0,word.length());
            float x = (getMeasuredWidth()-with)/2;
            // The baseline sits 10px below the slot start. With margin 100 and uh 30, the third
            // entry (index 2) draws at y=170.
            float y = margin+index*uh+10;
            canvas.drawText(word, x,y, paint);
            // The hit rectangle spans the full width and one slot height ending at this entry's
            // slot start; with the numbers above it covers y 130 to 160.
            Rect rect= new Rect(0,(int)(margin+index*uh-uh),getMeasuredWidth(),(int)(margin+index*uh));
            rectMap.put(rect,word);
            index++;
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent evt) {
        // Down and move events are handled alike, so dragging along the column reports each label
        // passed over.
        switch (evt.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float x = evt.getX();
                float y = evt.getY();
                Set<Rect> rects = rectMap.keySet();
                for (Rect ra:rects){
                    if (ra.contains((int)x,(int)y)){
                        String s = rectMap.get(ra);
                        int m=0;
                        // Scans every entry without stopping, so with duplicate words the last
                        // match's position wins, and no match leaves 0.
                        for (Index index:indexMap){
                            if (index.word.equals(s)){
                                m= index.position;
                            }
                        }
                        if (onIndexTouchListener!=null){
                            onIndexTouchListener.onIndexTouched(s);
                            onIndexTouchListener.onMappedPosition(m);
                        }
                    }
                }
                break;

        }
        // Consumes every event without calling super, so this view's own touch listeners and
        // onTouchEvent are not invoked.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Line height for a fresh Paint at the given size: ceil(descent - ascent).
     */
    public int getFontHeight(float fontSize)
    {
        Paint paint = new Paint();
        paint.setTextSize(fontSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (int) Math.ceil(fm.descent - fm.ascent);
    }

    /**
     * Pairs a label with the list position to report when that label is touched.
     */
    public static class Index{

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

    public interface OnIndexTouchListener{
        void onIndexTouched(String index);
        void onMappedPosition(int position);
    }

}
