/*
 * Ties a TextView to three popups: two handles and one menu, all placed from the text's Layout in
 * window coordinates. The touch listener only records the last touch point, and the long-click
 * listener reads that point because a long click carries no coordinates. The current range and
 * text live in selectionInfo: select writes them, and the handles and the menu read them to place
 * themselves and to report. resetSelection clears only the text and the popups, leaving the old
 * range in place. A single BackgroundColorSpan is reused for every selection, so marking a new
 * range moves the old mark rather than adding a second one.
 */
package com.daltetec.com.xichuangzhu.textviewselected;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.text.Layout;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Text selection on a poem's TextView. A long press selects the phrase under the finger (the text
 * between two punctuation marks or line ends), marks it in the selected colour, puts a drag handle
 * at each end and shows the menu 摘录 / 笔记 / 练字 / 搜索 above it. Dragging a handle moves that end
 * of the selection; the listener hears every new selection and each menu choice. A tap on the
 * text or a menu choice ends the selection.
 */
public class SelectableTextHelper {
    /**
     * These characters end a phrase: Chinese and ASCII punctuation and the newline.
     */
    private static final String BREAKS = "，。：；？！、,.;:?!\n";
    private final TextView textView;
    private final Context context;
    /**
     * handleSize is in pixels. It also sets the menu item padding and the gaps between the menu,
     * the handles and the text.
     */
    private final int selectedColor, handleColor, handleSize;
    private final SelectionInfo selectionInfo = new SelectionInfo();
    private OnSelectListener listener;
    private BackgroundColorSpan span;
    private PopupWindow menuWindow;
    private CursorHandle startHandle, endHandle;
    /**
     * Written on every touch event and read by the long click.
     */
    private float touchX, touchY;

    public static class Builder {
        private final TextView textView;
        /**
         * Colours are ARGB ints; the handle size is in dp and is turned into pixels once, in the
         * constructor.
         */
        private int selectedColor = 0xFFAFE1F4;
        private int cursorHandleColor = 0xFF1379D6;
        private float cursorHandleSizeInDp = 24;

        public Builder(TextView textView) {
            this.textView = textView;
        }

        public Builder setSelectedColor(int color) {
            selectedColor = color;
            return this;
        }

        public Builder setCursorHandleSizeInDp(float dp) {
            cursorHandleSizeInDp = dp;
            return this;
        }

        public Builder setCursorHandleColor(int color) {
            cursorHandleColor = color;
            return this;
        }

        public SelectableTextHelper build() {
            return new SelectableTextHelper(this);
        }
    }

    private SelectableTextHelper(Builder builder) {
        textView = builder.textView;
        context = textView.getContext();
        selectedColor = builder.selectedColor;
        handleColor = builder.cursorHandleColor;
        // 24 dp at density 2.0 gives 48 px; the cast drops any fraction.
        handleSize = (int) (builder.cursorHandleSizeInDp * context.getResources().getDisplayMetrics().density);
        // These setters replace any touch, long-click or click listener the TextView already had.
        textView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchX = event.getX();
                touchY = event.getY();
                // Returning false lets the event carry on, so the view still detects long clicks
                // and clicks.
                return false;
            }
        });
        textView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                selectPhraseAt(touchX, touchY);
                // Consuming the long press stops a click, and so a reset, from following it when
                // the finger lifts.
                return true;
            }
        });
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A plain tap on the text ends the selection.
                resetSelection();
            }
        });
        textView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Popups anchored to the text are closed when the text leaves its window.
                resetSelection();
            }
        });
    }

    public void setSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Offset of the character under the point (x, y), in the TextView's coordinates.
     */
    private int offsetAt(float x, float y) {
        Layout layout = textView.getLayout();
        // The view has not been laid out yet; callers treat a negative result as no hit.
        if (layout == null) return -1;
        // y is moved into layout coordinates by removing the top padding and adding the scroll.
        int line = layout.getLineForVertical((int) y - textView.getTotalPaddingTop() + textView.getScrollY());
        float h = x - textView.getTotalPaddingLeft() + textView.getScrollX();
        int offset = layout.getLineStart(line);
        // Keeps the last character on the line whose left edge is at or before h. If a line starts
        // at offset 10 with edges at 0, 20 and 40, then h = 30 gives 11. The loop stops before the
        // line end, so the result stays on that line.
        for (int i = offset + 1; i < layout.getLineEnd(line) && layout.getPrimaryHorizontal(i) <= h; i++) {
            offset = i;
        }
        return offset;
    }

    private void selectPhraseAt(float x, float y) {
        CharSequence text = textView.getText();
        int offset = offsetAt(x, y);
        if (offset < 0 || text.length() == 0) return;
        // A point past the last character is pulled back onto it.
        offset = Math.min(offset, text.length() - 1);
        // A press on a break character selects nothing.
        if (BREAKS.indexOf(text.charAt(offset)) >= 0) return;
        // start moves left until the character before it is a break, and end moves right onto the
        // next break, which stays excluded. In "AB，CD。" a press on D (offset 4) gives start 3 and
        // end 5, which is "CD".
        int start = offset, end = offset + 1;
        while (start > 0 && BREAKS.indexOf(text.charAt(start - 1)) < 0) start--;
        while (end < text.length() && BREAKS.indexOf(text.charAt(end)) < 0) end++;
        select(start, end);
    }

    private void select(int start, int end) {
        // Plain text cannot hold spans, so the text is set again as spannable once; later calls
        // find it already Spannable.
        if (!(textView.getText() instanceof Spannable)) {
            textView.setText(textView.getText(), TextView.BufferType.SPANNABLE);
            // setText drops the layout until the next pass; the handles and the menu need it now.
            textView.onPreDraw();
        }
        Spannable spannable = (Spannable) textView.getText();
        // Setting a span that is already attached moves it, so the previous range loses its mark.
        if (span == null) span = new BackgroundColorSpan(selectedColor);
        spannable.setSpan(span, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        selectionInfo.mStart = start;
        selectionInfo.mEnd = end;
        selectionInfo.mSelectionContent = spannable.subSequence(start, end).toString();
        // Every new range is reported here, including each step of a handle drag.
        if (listener != null) listener.onTextSelected(selectionInfo.mSelectionContent);
        // Both the handles and the menu place themselves from the selectionInfo fields written
        // above.
        showHandles();
        showMenu();
    }

    /**
     * Clears the mark, the handles and the menu.
     */
    private void resetSelection() {
        if (span != null && textView.getText() instanceof Spannable) {
            ((Spannable) textView.getText()).removeSpan(span);
        }
        // mStart and mEnd keep the old range. A menu click after a reset reads null content and
        // does nothing.
        selectionInfo.mSelectionContent = null;
        // The popups are created lazily, so they are still null before the first selection.
        if (startHandle != null) startHandle.dismiss();
        if (endHandle != null) endHandle.dismiss();
        if (menuWindow != null) menuWindow.dismiss();
    }

    /**
     * Returns three values in window coordinates: the left edge of the offset, the bottom of its
     * line, and the top of its line. It needs the layout to exist.
     */
    private int[] windowPosition(int offset) {
        Layout layout = textView.getLayout();
        int[] loc = new int[2];
        textView.getLocationInWindow(loc);
        int line = layout.getLineForOffset(offset);
        return new int[]{loc[0] + textView.getTotalPaddingLeft() + (int) layout.getPrimaryHorizontal(offset) - textView.getScrollX(),
                loc[1] + textView.getTotalPaddingTop() + layout.getLineBottom(line) - textView.getScrollY(),
                loc[1] + textView.getTotalPaddingTop() + layout.getLineTop(line) - textView.getScrollY()};
    }

    private void showHandles() {
        // Both handles are created together, so checking one covers both; show() moves a handle
        // that is already open instead of opening it again.
        if (startHandle == null) {
            startHandle = new CursorHandle(true);
            endHandle = new CursorHandle(false);
        }
        startHandle.show();
        endHandle.show();
    }

    private void showMenu() {
        // The menu is built once; later calls only move it.
        if (menuWindow == null) {
            LinearLayout menu = new LinearLayout(context);
            menu.setBackgroundColor(0xEE333333);
            String[] items = {"摘录", "笔记", "练字", "搜索"};
            for (int i = 0; i < items.length; i++) {
                // Indexes 0 to 3 map, in order, to excerpt, note, practice and search.
                final int which = i;
                TextView item = new TextView(context);
                item.setText(items[i]);
                item.setTextColor(Color.WHITE);
                item.setPadding(handleSize / 2, handleSize / 3, handleSize / 2, handleSize / 3);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The text is read before resetSelection clears it.
                        String content = selectionInfo.mSelectionContent;
                        resetSelection();
                        if (listener == null || content == null) return;
                        if (which == 0) listener.onExcerptClicked(content);
                        else if (which == 1) listener.onWriteNote(content);
                        else if (which == 2) listener.onPractice(content);
                        else listener.onSearch(content);
                    }
                });
                menu.addView(item);
            }
            menuWindow = new PopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // With clipping off, the popup is not pushed back inside the screen edges.
            menuWindow.setClippingEnabled(false);
        }
        int[] start = windowPosition(selectionInfo.mStart);
        // Measuring first gives its height before it has ever been shown.
        menuWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Puts the menu above the first line, half a handle clear of it. A line top of 300, a menu
        // 80 high and handles 48 wide give y = 300 − 80 − 24 = 196.
        int y = start[2] - menuWindow.getContentView().getMeasuredHeight() - handleSize / 2;
        // If that would go above the window, the menu drops below the last line, a whole handle
        // lower so it clears the handles hanging there.
        if (y < 0) y = windowPosition(selectionInfo.mEnd)[1] + handleSize;
        // −1 keeps the popup's current width and height.
        if (menuWindow.isShowing()) menuWindow.update(start[0], y, -1, -1);
        else menuWindow.showAtLocation(textView, Gravity.NO_GRAVITY, start[0], y);
    }

    /**
     * A round handle under one end of the selection; dragging it moves that end.
     */
    private class CursorHandle extends View {
        private final PopupWindow window;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Not final, because the two handles trade roles when they cross.
         */
        private boolean isStart;
        private float downX, downY;

        CursorHandle(boolean isStart) {
            super(context);
            this.isStart = isStart;
            paint.setColor(handleColor);
            window = new PopupWindow(this, handleSize, handleSize);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setClippingEnabled(false);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Draws a circle with one square quarter. The start handle fills the top-right quarter
            // and the end handle the top-left, so the sharp corner points up at the text offset.
            float r = handleSize / 2f;
            canvas.drawCircle(r, r, r, paint);
            canvas.drawRect(isStart ? r : 0, 0, isStart ? handleSize : r, r, paint);
        }

        private int offset() {
            return isStart ? selectionInfo.mStart : selectionInfo.mEnd;
        }

        void show() {
            int[] p = windowPosition(offset());
            // The start handle sits fully left of its offset and the end handle fully right of its
            // offset; p[1] is the line bottom, so both hang below the text.
            int x = isStart ? p[0] - handleSize : p[0];
            if (window.isShowing()) window.update(x, p[1], -1, -1);
            else window.showAtLocation(textView, Gravity.NO_GRAVITY, x, p[1]);
        }

        void dismiss() {
            window.dismiss();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Records where on the handle the finger landed, so dragging keeps that grip.
                    downX = event.getX();
                    downY = event.getY();
                    return true;
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    int[] loc = new int[2];
                    textView.getLocationOnScreen(loc);
                    // The point on the text just above the handle's tip (for the end handle, just inside the last character).
                    float x = event.getRawX() - loc[0] + (isStart ? handleSize - downX : -downX - 1);
                    // For example, a raw y of 500, the text at screen y 100, a grip of 10 and a 48
                    // px handle give y = 500 − 100 − 10 − 12 = 378.
                    float y = event.getRawY() - loc[1] - downY - handleSize / 4f;
                    int offset = offsetAt(x, y);
                    // A point outside the layout is ignored, but the gesture is kept.
                    if (offset < 0) return true;
                    // The end is exclusive, so adding one includes the character under the end
                    // handle's tip.
                    if (!isStart) offset++;
                    int start = isStart ? offset : selectionInfo.mStart;
                    int end = isStart ? selectionInfo.mEnd : offset;
                    // Dragging one end past the other swaps the range and the two handle objects,
                    // so the dragged handle becomes the other end and keeps following the finger;
                    // each is redrawn with its new corner.
                    if (start > end) {
                        int t = start;
                        start = end;
                        end = t;
                        CursorHandle h = startHandle;
                        startHandle = endHandle;
                        endHandle = h;
                        startHandle.isStart = true;
                        endHandle.isStart = false;
                        startHandle.invalidate();
                        endHandle.invalidate();
                    }
                    // An empty or unchanged range is skipped, so select and the listener run only
                    // on a real change.
                    if (start != end && (start != selectionInfo.mStart || end != selectionInfo.mEnd)) {
                        select(start, end);
                    }
                    return true;
            }
            return super.onTouchEvent(event);
        }
    }
}
