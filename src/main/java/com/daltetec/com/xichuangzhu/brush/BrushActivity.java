/*
 * Sets up a NewDrawPenView sized to the screen, with the brush pen, black colour and width 20, and
 * routes every button through onClick. Picking a colour re-applies the pen settings with the new
 * colour. save refuses to run when nothing is drawn or the view has no width. Otherwise it draws
 * the view over white into a bitmap, writes it as a PNG in the temp folder, and returns the path
 * with RESULT_OK. Back finishes with no result set, and a failed write shows a toast and keeps the
 * screen open.
 */
package com.daltetec.com.xichuangzhu.brush;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.brush.brushutil.NewDrawPenView;
import com.daltetec.com.xichuangzhu.brush.colorutil.ColorPickerDialog;
import com.daltetec.com.xichuangzhu.utils.FileUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Finger painting for a post: draw on a white page with undo, redo, clear and a pen colour, then
 * "完成" saves the page as a PNG in the temp folder and returns its path as "brushUrl".
 */
public class BrushActivity extends XCZBaseFragmentActivity implements View.OnClickListener {
    private NewDrawPenView drawPenView;
    /**
     * Kept here so the colour picker opens on the current colour and the pen can be re-initialised
     * with it.
     */
    private int penColor = Color.BLACK;
    private static final int PEN_WIDTH = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brush);
        ((TextView) findViewById(R.id.title_text)).setText("手绘");
        TextView save = findViewById(R.id.action_text);
        save.setText("完成");
        save.setOnClickListener(this);
        findViewById(R.id.back_text).setOnClickListener(this);
        findViewById(R.id.brush_undo).setOnClickListener(this);
        findViewById(R.id.brush_redo).setOnClickListener(this);
        findViewById(R.id.brush_clear).setOnClickListener(this);
        findViewById(R.id.brush_color).setOnClickListener(this);
        drawPenView = findViewById(R.id.brush_draw_view);
        // The canvas is sized from the full screen size given by ScreenUtils, not from the view's
        // measured size.
        drawPenView.initCanvas(ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this));
        drawPenView.setPenconfig(NewDrawPenView.PEN_BRUSH);
        drawPenView.initParams(penColor, PEN_WIDTH, 0.01f);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_text:
                finish();
                break;
            case R.id.brush_undo:
                drawPenView.backStep();
                break;
            case R.id.brush_redo:
                drawPenView.reStep();
                break;
            case R.id.brush_clear:
                // Clearing first sets the canvas code back to CANVAS_NORMAL and then empties the
                // drawing list.
                drawPenView.setCanvasCode(NewDrawPenView.CANVAS_NORMAL);
                drawPenView.clearDrawList();
                break;
            case R.id.brush_color:
                new ColorPickerDialog.Builder(this, penColor)
                        .setOnColorPickedListener(new ColorPickerDialog.OnColorPickedListener() {
                            @Override
                            public void onColorPicked(int color) {
                                penColor = color;
                                // Only the colour changes; the width and the third argument are
                                // passed as they were at startup.
                                drawPenView.initParams(penColor, PEN_WIDTH, 0.01f);
                            }
                        }).build().show();
                break;
            case R.id.action_text:
                save();
                break;
        }
    }

    private void save() {
        // An empty draw list means nothing to save, and a zero width would make
        // Bitmap.createBitmap throw.
        if (drawPenView.getDrawList().isEmpty() || drawPenView.getWidth() <= 0) {
            showToastInfo("请先画点什么");
            return;
        }
        // The bitmap takes the view's laid-out size, which can differ from the screen size used
        // for the canvas.
        Bitmap bitmap = Bitmap.createBitmap(drawPenView.getWidth(), drawPenView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A new ARGB_8888 bitmap starts transparent, so filling it white first makes the PNG show
        // a white page under the strokes.
        canvas.drawColor(Color.WHITE);
        drawPenView.draw(canvas);
        // The millisecond timestamp gives each save its own file name.
        String path = FileUtils.getTempFileDir() + "brush_" + System.currentTimeMillis() + ".png";
        // try-with-resources closes the stream even when writing fails.
        try (FileOutputStream fos = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (IOException e) {
            showToastInfo("保存失败");
            return;
        }
        // The caller reads the saved file's path from the "brushUrl" extra.
        setResult(RESULT_OK, new Intent().putExtra("brushUrl", path));
        finish();
    }
}
