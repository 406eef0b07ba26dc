package com.daltetec.com.xichuangzhu.brush.brushutil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Transparent ink layer. Each touch from down to up is one stroke of ControllerPoints; strokes are
 * kept in a list so that they can be undone (backStep), redone (reStep), saved and restored. The
 * strokes are painted into a bitmap of the size given to initCanvas, which may be larger than the
 * view when the view is scrolled over a larger field.
 */
public class NewDrawPenView extends View {

    /** The next doDraw paints nothing new. */
    public static final int CANVAS_NORMAL = 0;
    /** The next doDraw repaints the whole stroke list, e.g. after setDrawList. */
    public static final int CANVAS_REDRAW = 2;
    public static int mCanvasCode = CANVAS_NORMAL;

    /** Pen config 1 keeps the width fixed; 2 is a brush whose width narrows as the pen moves faster. */
    public static final int PEN_FIXED = 1;
    public static final int PEN_BRUSH = 2;

    private Bitmap mBitmap;
    private Canvas mCanvas;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ArrayList<ArrayList<ControllerPoint>> drawList = new ArrayList<>();
    private final ArrayList<ArrayList<ControllerPoint>> redoList = new ArrayList<>();
    private ArrayList<ControllerPoint> current;
    private int penConfig = PEN_BRUSH;
    private int penColor = Color.BLACK;
    private float baseWidth = 60;
    private float factor = 0.01f;

    public NewDrawPenView(Context context) {
        this(context, null);
    }

    public NewDrawPenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    /**
     * Allocates the ink bitmap; the strokes in the list are painted into it again.
     */
    public void initCanvas(int width, int height) {
        if (width <= 0 || height <= 0) return;
        mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
        redraw();
    }

    public void setPenconfig(int penConfig) {
        this.penConfig = penConfig;
    }

    /**
     * Colour and width for the strokes drawn from now on; factor sets how fast the brush narrows
     * with the distance the pen covers between two touch samples.
     */
    public void initParams(int color, int width, float factor) {
        this.penColor = color;
        this.baseWidth = width;
        this.factor = factor;
    }

    public void setStrokeWidth(int width) {
        this.baseWidth = width;
    }

    public void setCanvasCode(int code) {
        mCanvasCode = code;
    }

    public ArrayList<ArrayList<ControllerPoint>> getDrawList() {
        return drawList;
    }

    /**
     * Takes a copy of the given strokes, so that later strokes, undo and clear leave the caller's
     * list as it is. Nothing is painted until doDraw runs with CANVAS_REDRAW.
     */
    public void setDrawList(ArrayList<ArrayList<ControllerPoint>> list) {
        drawList = new ArrayList<>(list);
        redoList.clear();
    }

    public void clearDrawList() {
        drawList.clear();
        redoList.clear();
        current = null;
        redraw();
    }

    public void doDraw() {
        if (mCanvasCode == CANVAS_REDRAW) {
            mCanvasCode = CANVAS_NORMAL;
            redraw();
        }
        invalidate();
    }

    /** Undoes the last stroke; it can be brought back with reStep until a new stroke is drawn. */
    public void backStep() {
        if (drawList.isEmpty()) return;
        redoList.add(drawList.remove(drawList.size() - 1));
        redraw();
    }

    public void reStep() {
        if (redoList.isEmpty()) return;
        drawList.add(redoList.remove(redoList.size() - 1));
        redraw();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX() + getScrollX();
        float y = event.getY() + getScrollY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                current = new ArrayList<>();
                drawList.add(current);
                redoList.clear();
                addPoint(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (current == null) return false;
                for (int i = 0; i < event.getHistorySize(); i++) {
                    addPoint(event.getHistoricalX(i) + getScrollX(), event.getHistoricalY(i) + getScrollY());
                }
                addPoint(x, y);
                break;
            case MotionEvent.ACTION_UP:
                // The lift point ends the stroke when the pen moved on after the last sample.
                if (current != null && !current.isEmpty()) {
                    ControllerPoint last = current.get(current.size() - 1);
                    if (last.x != x || last.y != y) addPoint(x, y);
                }
                current = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                current = null;
                break;
        }
        return true;
    }

    private void addPoint(float x, float y) {
        ControllerPoint last = current.isEmpty() ? null : current.get(current.size() - 1);
        float width = baseWidth;
        if (penConfig == PEN_BRUSH && last != null) {
            float distance = (float) Math.hypot(x - last.x, y - last.y);
            float target = baseWidth * Math.max(0.2f, 1f - distance * factor);
            width = (last.width * 2 + target) / 3;
        }
        ControllerPoint point = new ControllerPoint(x, y, width, penColor);
        current.add(point);
        if (mCanvas != null) {
            drawSegment(last, point);
            invalidate();
        }
    }

    private void drawSegment(ControllerPoint from, ControllerPoint to) {
        mPaint.setColor(to.color);
        if (from == null) {
            mPaint.setStyle(Paint.Style.FILL);
            mCanvas.drawCircle(to.x, to.y, to.width / 2, mPaint);
            mPaint.setStyle(Paint.Style.STROKE);
        } else {
            mPaint.setStrokeWidth((from.width + to.width) / 2);
            mCanvas.drawLine(from.x, from.y, to.x, to.y, mPaint);
        }
    }

    private void redraw() {
        if (mCanvas == null) return;
        mBitmap.eraseColor(Color.TRANSPARENT);
        for (ArrayList<ControllerPoint> stroke : drawList) {
            for (int i = 0; i < stroke.size(); i++) {
                drawSegment(i == 0 ? null : stroke.get(i - 1), stroke.get(i));
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, 0, 0, null);
        }
    }
}
