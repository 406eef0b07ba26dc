/*
 * Robolectric tests that drive a brush canvas with synthetic touch strokes and check three things:
 * its undo and redo stack, how a saved stroke list can be put back after clearing, and the square
 * crop frame together with the bitmap cut under it. Every stroke is sent as a down, a move to its
 * midpoint and an up. The two crop views are laid out at the same size, so the frame rectangle
 * read from one is valid as view coordinates for the other.
 */
package com.daltetec.com.xichuangzhu.brush;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.daltetec.com.xichuangzhu.bdsdk.crop.CropView;
import com.daltetec.com.xichuangzhu.bdsdk.crop.FrameOverlayView;
import com.daltetec.com.xichuangzhu.brush.brushutil.ControllerPoint;
import com.daltetec.com.xichuangzhu.brush.brushutil.NewDrawPenView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PenCanvasAndCropTest {

    /**
     * JUnit makes a new instance for each test, so each test gets a freshly set-up activity to use
     * as the views' context.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Sends three events at times 0, 10 and 20 ms. For example, 10,10 to 50,50 sends x values 10,
     * 30 and 50, which is why each stroke is asserted to hold three points.
     */
    private static void stroke(View view, float x0, float y0, float x1, float y1) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /**
     * Gives a 300 x 300 brush canvas with opaque black ink, ready to take strokes.
     */
    private NewDrawPenView pen() {
        NewDrawPenView pen = new NewDrawPenView(activity);
        pen.initCanvas(300, 300);
        pen.setPenconfig(NewDrawPenView.PEN_BRUSH);
        pen.initParams(0xFF000000, 60, 0.01f);
        return pen;
    }

    @Test
    public void undoAndRedoWorkStrokeByStrokeAndANewStrokeDropsTheRedo() {
        NewDrawPenView pen = pen();
        // Undo and redo on an empty canvas must do nothing and leave the list empty.
        pen.backStep();
        pen.reStep();
        assertEquals(0, pen.getDrawList().size());

        stroke(pen, 10, 10, 50, 50);
        stroke(pen, 60, 60, 90, 90);
        assertEquals(2, pen.getDrawList().size());
        assertEquals(3, pen.getDrawList().get(0).size());

        // Two undos empty the list. The one redo brings back the stroke undone last, the one
        // starting at x 10.
        pen.backStep();
        pen.backStep();
        assertEquals(0, pen.getDrawList().size());
        pen.reStep();
        assertEquals(1, pen.getDrawList().size());
        assertEquals(10f, pen.getDrawList().get(0).get(0).x, 0f);

        // A new stroke after an undo drops the pending redo of the stroke at 60, so reStep adds
        // nothing and the second entry is the stroke at 100.
        stroke(pen, 100, 100, 120, 120);
        pen.reStep();
        assertEquals(2, pen.getDrawList().size());
        assertEquals(100f, pen.getDrawList().get(1).get(0).x, 0f);
    }

    @Test
    public void strokesSavedForACharacterSurviveClearingAndUndoOfTheRestoredCopy() {
        NewDrawPenView pen = pen();
        stroke(pen, 10, 10, 50, 50);
        stroke(pen, 60, 60, 90, 90);
        // what the practice screens do when another character is selected and then this one again
        ArrayList<ArrayList<ControllerPoint>> saved = new ArrayList<>(pen.getDrawList());
        pen.setCanvasCode(NewDrawPenView.CANVAS_NORMAL);
        pen.clearDrawList();
        assertEquals(0, pen.getDrawList().size());
        assertEquals(2, saved.size());

        pen.setDrawList(saved);
        // mCanvasCode is static, so it is set on the class. doDraw puts it back to CANVAS_NORMAL
        // once the restored strokes are drawn.
        NewDrawPenView.mCanvasCode = NewDrawPenView.CANVAS_REDRAW;
        pen.doDraw();
        assertEquals(NewDrawPenView.CANVAS_NORMAL, NewDrawPenView.mCanvasCode);
        // Undo removes one stroke from the pen's list while the caller's saved list keeps both.
        pen.backStep();
        assertEquals(1, pen.getDrawList().size());
        assertEquals(2, saved.size());
    }

    @Test
    public void theSquareFrameIsCentredAndTheCropIsThePartOfTheImageUnderIt() {
        FrameOverlayView overlay = new FrameOverlayView(activity);
        overlay.setTypeWide(FrameOverlayView.TYPE_SQUARE);
        layout(overlay, 1000, 2000);
        Rect frame = overlay.getFrameRect();
        // In a 1000 x 2000 view the square is 800 px wide with 100 px margins each side, centred
        // vertically: (2000 - 800) / 2 = 600.
        assertEquals(new Rect(100, 600, 900, 1400), frame);

        CropView cropView = new CropView(activity);
        layout(cropView, 1000, 2000);
        // a 500 x 500 image fits the 1000 px width at scale 2, filling y 500..1500
        cropView.setBitmap(Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888));
        // The frame spans x 100..900 and y 600..1400, which lies inside the image's 0..1000 by
        // 500..1500. At scale 2 that gives 800 / 2 = 400 image pixels each way.
        Bitmap cropped = cropView.crop(frame);
        assertEquals(400, cropped.getWidth());
        assertEquals(400, cropped.getHeight());
        // a frame larger than the image is cut to the image
        Bitmap whole = cropView.crop(new Rect(0, 0, 1000, 2000));
        assertEquals(500, whole.getWidth());
        assertEquals(500, whole.getHeight());
    }

    /**
     * Exact measure specs and a layout at the origin give the view its size without attaching it
     * to a window, which the frame and crop calculations need.
     */
    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }
}
