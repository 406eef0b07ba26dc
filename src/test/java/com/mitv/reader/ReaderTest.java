/*
 * Robolectric tests that write a three-chapter txt book and open it through PageView and
 * PageLoader. They check chapter splitting, page turns by taps and skip calls, stops at both ends
 * of the book, and that settings and the reading position are kept across a reopen. The loader's
 * callbacks fill the test's fields, which the asserts read. writeBook must run before open,
 * because the book's path is its id.
 */
package com.mitv.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.mitv.reader.local.ReadSettingManager;
import com.mitv.reader.model.CollBookBean;
import com.mitv.reader.page.PageLoader;
import com.mitv.reader.page.PageMode;
import com.mitv.reader.page.PageStyle;
import com.mitv.reader.page.PageView;
import com.mitv.reader.page.TxtChapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** A txt book as ReaderUtils writes it: cut into chapters and pages, turned, its settings and record kept. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
    /**
     * These fields are filled only by the loader and touch callbacks set in open.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private File book;
    private final List<TxtChapter> chapters = new ArrayList<>();
    private int pageCount;
    private int centerTaps;

    @Before
    public void writeBook() throws Exception {
        StringBuilder sb = new StringBuilder("第1章静夜思＊【唐】 李白＃w1\n床前明月光，疑是地上霜。＊\n举头望明月，低头思故乡。＊\n\n");
        sb.append("第2章赤壁赋＊【宋】 苏轼＃w2\n");
        for (int i = 0; i < 40; i++) sb.append("壬戌之秋，七月既望，苏子与客泛舟游于赤壁之下。\n");
        sb.append("\n第3章后记\n全书完。\n");
        book = new File(context.getFilesDir(), "book.txt");
        try (FileOutputStream out = new FileOutputStream(book)) {
            out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private PageLoader open(PageView view) {
        // A fixed 480 x 800 layout sets how pages are cut, and the taps use it: x 470 is right,
        // 240 is middle, 10 is left.
        view.layout(0, 0, 480, 800);
        CollBookBean bean = new CollBookBean();
        bean.set_id(book.getAbsolutePath());
        bean.setTitle("书");
        PageLoader loader = view.getPageLoader(bean);
        loader.setOnPageChangeListener(new PageLoader.OnPageChangeListener() {
            public void onChapterChange(int pos) {}
            public void requestChapters(List<TxtChapter> requestChapters) {}
            // chapters accumulates across every open, while pageCount keeps only the latest count
            // reported.
            public void onCategoryFinish(List<TxtChapter> list) { chapters.addAll(list); }
            public void onPageCountChange(int count) { pageCount = count; }
            public void onPageChange(int pos) {}
        });
        view.setTouchListener(new PageView.TouchListener() {
            // Returning true lets the view handle each tap; a middle tap only increments
            // centerTaps.
            public boolean onTouch() { return true; }
            public void center() { centerTaps++; }
            public void prePage() {}
            public void nextPage() {}
            public void cancel() {}
        });
        // The asserts right after open rely on the chapter list and first page being ready once
        // this returns.
        loader.refreshChapterList();
        return loader;
    }

    /**
     * Down and up at the same point 50 ms apart with no move, so the view treats it as a tap
     * rather than a swipe.
     */
    private static void tap(PageView view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void pagesTurnAcrossChaptersAndStopAtTheBookEnds() {
        PageView view = new PageView(context);
        PageLoader loader = open(view);

        assertEquals(3, chapters.size());
        assertEquals("第1章静夜思", chapters.get(0).getTitle());
        assertEquals("w1", loader.getCurrentPage().getWorkId());
        assertEquals(PageLoader.STATUS_FINISH, loader.getPageStatus());
        // The first page of the first chapter has nothing before it.
        assertFalse(loader.skipToPrePage());

        tap(view, 470, 400);                       // right half: next page, here the next chapter
        assertEquals(1, loader.getChapterPos());
        assertEquals("w2", loader.getCurrentPage().getWorkId());
        assertTrue(pageCount > 2);
        // A middle tap opens the menu without turning, so the page stays at 0.
        tap(view, 240, 400);                       // middle: the menu
        assertEquals(1, centerTaps);
        assertEquals(0, loader.getPagePos());
        tap(view, 10, 400);                        // left half: back into chapter 1
        assertEquals(0, loader.getChapterPos());

        // From chapter 0, two skips reach chapter 2, and a third fails because it is the last
        // chapter. Chapter 2 fits one page, so the next-page turn fails too.
        assertTrue(loader.skipNextChapter());
        assertTrue(loader.skipNextChapter());
        assertFalse(loader.skipNextChapter());
        assertFalse(loader.skipToNextPage());
        assertTrue(loader.skipToPrePage());       // the last page of chapter 2
        assertEquals(1, loader.getChapterPos());
        // pageCount now holds chapter 1's count, so its last page index is one less.
        assertEquals(pageCount - 1, loader.getPagePos());
    }

    @Test
    public void settingsAndReadingRecordAreKept() {
        PageLoader loader = open(new PageView(context));
        // This position is what saveRecord stores and the reopened loader must restore.
        loader.skipToChapter(1);
        loader.skipToPage(2);
        loader.saveRecord();
        int pagesBefore = pageCount;

        // Larger text cuts the same chapter into more pages, so pageCount grows. Each setter also
        // stores its value in the ReadSettingManager singleton, which the asserts read back.
        loader.setTextSize(60);
        loader.setNightMode(true);
        loader.setPageStyle(PageStyle.values()[2]);
        loader.setPageMode(PageMode.COVER);
        assertTrue(pageCount > pagesBefore);
        ReadSettingManager settings = ReadSettingManager.getInstance();
        assertEquals(60, settings.getTextSize());
        assertFalse(settings.isDefaultTextSize());
        assertTrue(settings.isNightMode());
        assertEquals(PageStyle.values()[2], settings.getPageStyle());
        assertEquals(PageMode.COVER, settings.getPageMode());

        // A fresh view and loader with the same book path start from the saved chapter 1, page 2.
        PageLoader reopened = open(new PageView(context));
        assertEquals(1, reopened.getChapterPos());
        assertEquals(2, reopened.getPagePos());
    }
}
