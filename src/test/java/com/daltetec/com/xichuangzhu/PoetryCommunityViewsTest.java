/*
 * Runs Robolectric tests of two custom views, each on a bare activity. The first binds a
 * TabPageIndicator to a ViewPager fed by Pages and records positions through the indicator's
 * callbacks while the pager moves, tabs are clicked and the page count shrinks. The second
 * attaches a SelectableTextHelper to a two-line poem and long-presses each line. It reads the
 * highlighted phrase back from its BackgroundColorSpan and clicks entries of the latest popup
 * window to check which OnSelectListener callback receives the phrase.
 */
package com.daltetec.com.xichuangzhu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.daltetec.com.xichuangzhu.pagerindicater.TabPageIndicator;
import com.daltetec.com.xichuangzhu.textviewselected.OnSelectListener;
import com.daltetec.com.xichuangzhu.textviewselected.SelectableTextHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PoetryCommunityViewsTest {

    /**
     * Minimal adapter in which each page is a blank View added to the container and used as its
     * own key, so isViewFromObject is an identity check.
     */
    private static class Pages extends PagerAdapter {
        /**
         * Left mutable so the test can shrink the pager; a change only shows after
         * notifyDataSetChanged on both the adapter and the indicator.
         */
        int count = 3;

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View v = new View(container.getContext());
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }

    @Test
    public void tabIndicatorFollowsThePagerAndReportsReselection() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        final TabPageIndicator indicator = new TabPageIndicator(activity);
        ViewPager pager = new ViewPager(activity);
        pager.setId(View.generateViewId());
        Pages pages = new Pages();
        pager.setAdapter(pages);
        root.addView(indicator);
        root.addView(pager, new LinearLayout.LayoutParams(400, 400));
        activity.setContentView(root);
        final List<Integer> selected = new ArrayList<>();
        final List<Integer> reselected = new ArrayList<>();
        // Each tab is a TextView labelled by position. updateView records only positions flagged
        // as selected, so the last entry of selected is the tab most recently highlighted.
        indicator.setViewHolderCreator(() -> new TabPageIndicator.ViewHolderBase() {
            @Override
            public View createView(LayoutInflater inflater, int position) {
                TextView tab = new TextView(activity);
                tab.setText("tab" + position);
                return tab;
            }

            @Override
            public void updateView(int position, boolean isSelected) {
                if (isSelected) selected.add(position);
            }
        });
        // Receives the position of a tab that is clicked while its page is already current.
        indicator.setOnTabReselectedListener(reselected::add);
        indicator.setViewPager(pager);
        // The indicator's first child is the row of tabs, holding one child per page.
        LinearLayout tabs = (LinearLayout) indicator.getChildAt(0);
        assertEquals(3, tabs.getChildCount());
        // The pager starts at item 0, so binding it reports tab 0 as selected.
        assertEquals(Integer.valueOf(0), selected.get(selected.size() - 1));

        pager.setCurrentItem(2);
        assertEquals(Integer.valueOf(2), selected.get(selected.size() - 1));

        // The first click on tab 1 only switches the page and reports no reselection. The second
        // click on the same, now current, tab reports position 1 as reselected.
        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(reselected.isEmpty());
        tabs.getChildAt(1).performClick();
        assertEquals(Integer.valueOf(1), reselected.get(0));

        // Shrinking from 3 pages to 2 while page 1 is current rebuilds the row with two tabs and
        // keeps tab 1 selected.
        pages.count = 2;
        pages.notifyDataSetChanged();
        indicator.notifyDataSetChanged();
        assertEquals(2, ((LinearLayout) indicator.getChildAt(0)).getChildCount());
        assertEquals(Integer.valueOf(1), selected.get(selected.size() - 1));
    }

    /** Long press at the start of a line (positions within a line are not laid out faithfully here). */
    private static void longPressOnLine(TextView tv, int line) {
        // One pixel inside the left padding and one pixel below the line's top, so the touch lands
        // on the line's first character. getLayout() is null until a layout pass, so callers must
        // lay the view out first.
        float x = tv.getTotalPaddingLeft() + 1;
        float y = tv.getTotalPaddingTop() + tv.getLayout().getLineTop(line) + 1;
        long now = SystemClock.uptimeMillis();
        // performLongClick carries no coordinates, so a DOWN first gives the view the touch
        // position. The CANCEL then ends the gesture without turning it into a click.
        tv.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        tv.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, x, y, 0));
        tv.performLongClick();
    }

    /**
     * Returns the text under the first BackgroundColorSpan, or null when the text has none,
     * meaning nothing is highlighted. The cast requires the TextView's text to be Spanned.
     */
    private static String marked(TextView tv) {
        Spanned text = (Spanned) tv.getText();
        BackgroundColorSpan[] spans = text.getSpans(0, text.length(), BackgroundColorSpan.class);
        if (spans.length == 0) return null;
        return text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString();
    }

    @Test
    public void longPressSelectsThePhraseAndTheMenuHandsItOn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView tv = new TextView(activity);
        tv.setText("床前明月光，疑是地上霜。\n举头望明月，低头思故乡。");
        activity.setContentView(tv, new ViewGroup.LayoutParams(600, 600));
        // Runs pending main-looper work so the TextView is laid out and getLayout() is non-null
        // when longPressOnLine uses it.
        shadowOf(Looper.getMainLooper()).idle();
        final List<String> events = new ArrayList<>();
        SelectableTextHelper helper = new SelectableTextHelper.Builder(tv)
                .setSelectedColor(0xFF00FF00).setCursorHandleSizeInDp(20).setCursorHandleColor(0xFF0000FF).build();
        // Each callback tags the phrase with its kind, so the last entry of events shows which
        // callback fired and with what text.
        helper.setSelectListener(new OnSelectListener() {
            public void onTextSelected(CharSequence c) { events.add("selected:" + c); }
            public void onSearch(CharSequence c) { events.add("search:" + c); }
            public void onExcerptClicked(CharSequence c) { events.add("excerpt:" + c); }
            public void onWriteNote(CharSequence c) { events.add("note:" + c); }
            public void onPractice(CharSequence c) { events.add("practice:" + c); }
        });

        longPressOnLine(tv, 0);
        assertEquals("床前明月光", marked(tv));
        longPressOnLine(tv, 1);
        assertEquals("举头望明月", marked(tv));
        assertEquals("selected:举头望明月", events.get(events.size() - 1));

        // Robolectric keeps the most recent popup window; its content view holds one child per
        // menu entry, and entry 0 reads 摘录.
        PopupWindow menu = shadowOf(activity.getApplication()).getLatestPopupWindow();
        ViewGroup items = (ViewGroup) menu.getContentView();
        assertEquals("摘录", ((TextView) items.getChildAt(0)).getText().toString());
        // Clicking the entry hands the phrase to onExcerptClicked and removes the highlight.
        items.getChildAt(0).performClick();
        assertEquals("excerpt:举头望明月", events.get(events.size() - 1));
        assertNull(marked(tv));

        longPressOnLine(tv, 0);
        // Entry 3 reaches onSearch with the newly selected first phrase.
        items.getChildAt(3).performClick();
        assertEquals("search:床前明月光", events.get(events.size() - 1));

        longPressOnLine(tv, 1);
        // A plain click on the text while a phrase is selected clears the highlight.
        tv.performClick();
        assertNull(marked(tv));
    }
}
