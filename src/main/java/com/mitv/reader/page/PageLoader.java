/*
 * Builds all chapters from the book file in one pass, then paginates only the chapter in view,
 * recomputing its pages whenever the view size, text size or font changes. The reading position
 * lives in mChapterPos and mPagePos; navigation calls update them, rebuild mPageList when the
 * chapter changes, notify the listener and invalidate the view, whose onDraw calls draw. Nothing
 * is paginated until prepareDisplay supplies a non-zero size, so refreshChapterList and the first
 * prepareDisplay may come in either order. The saved record is applied once, at the first opening,
 * and saveRecord writes it back.
 */
package com.mitv.reader.page;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.FileUtils;
import com.google.gson.Gson;
import com.mitv.reader.local.ReadSettingManager;
import com.mitv.reader.model.BookRecordBean;
import com.mitv.reader.model.CollBookBean;
import com.mitv.reader.utils.ScreenUtils;
import com.mitv.reader.utils.SharedPreUtils;
import com.mitv.reader.utils.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Reads a local txt book (the book id is the file's path), cuts it into chapters at the chapter
 * title lines ("第N章…") and each chapter into pages that fit the view, and draws the current page.
 * In a title line, "＃" is followed by the id of the work the chapter shows and "＊" starts a line
 * shown centred under the title; a text line that ends with "＊" is shown centred.
 */
public class PageLoader {
    /**
     * mStatus starts at loading; draw shows page content only at STATUS_FINISH and one centred
     * message for each of the other three.
     */
    public static final int STATUS_LOADING = 1;
    public static final int STATUS_FINISH = 2;
    public static final int STATUS_ERROR = 3;
    public static final int STATUS_EMPTY = 4;

    private static final Pattern CHAPTER_PATTERN =
            Pattern.compile("^[\\s\u3000]*第[0-9０-９零〇一二三四五六七八九十百千万两]+[章节回卷集部篇]");
    private static final String CENTER_MARK = "＊";
    private static final String WORK_MARK = "＃";
    /**
     * Prefixed to every non-centred paragraph; these two characters count toward the line width in
     * addLines.
     */
    private static final String INDENT = "\u3000\u3000";

    private final PageView mPageView;
    private final CollBookBean mCollBook;
    private final ReadSettingManager mSettingManager = ReadSettingManager.getInstance();
    private OnPageChangeListener mListener;

    /**
     * Every chapter of the book; mPageList holds the pages of only the chapter at mChapterPos.
     */
    private final List<TxtChapter> mChapterList = new ArrayList<>();
    private List<TxtPage> mPageList = new ArrayList<>();
    private int mChapterPos;
    private int mPagePos;
    private int mStatus = STATUS_LOADING;
    /**
     * True once a chapter has been paginated; size and font changes then repaginate in place
     * instead of opening a chapter.
     */
    private boolean isChapterOpen;
    /**
     * Cleared at the first openChapter that gets past its checks, so the stored record is applied
     * once per loader; closeBook does not set it again.
     */
    private boolean isFirstOpen = true;

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Intervals are the gap after every line and para the extra gap after a paragraph's last line,
     * for body and title text; applyTextSize sets all four.
     */
    private int mTextInterval, mTitleInterval, mTextPara, mTitlePara;
    private final int mMarginWidth = ScreenUtils.dpToPx(15);
    private final int mMarginTop = ScreenUtils.dpToPx(28);
    private final int mMarginBottom = ScreenUtils.dpToPx(28);
    /**
     * Display size is the whole view; visible size is that minus the margins and is the area
     * pagination fills.
     */
    private int mDisplayWidth, mDisplayHeight, mVisibleWidth, mVisibleHeight;

    private boolean isNightMode;
    private PageStyle mPageStyle;
    private int mBgColor;
    /**
     * Shown as 100% until updateBattery is called.
     */
    private int mBatteryLevel = 100;
    private String mTime = StringUtils.dateConvert(System.currentTimeMillis(), "HH:mm");

    public interface OnPageChangeListener {
        void onChapterChange(int pos);

        void requestChapters(List<TxtChapter> requestChapters);

        void onCategoryFinish(List<TxtChapter> chapters);

        void onPageCountChange(int count);

        void onPageChange(int pos);
    }

    /**
     * Package-private; PageView.getPageLoader creates it. Applies the saved night mode, style,
     * text size and font so the first draw uses them; applyColors needs mPageView already set,
     * because it takes the view's context.
     */
    PageLoader(PageView pageView, CollBookBean collBook) {
        mPageView = pageView;
        mCollBook = collBook;
        isNightMode = mSettingManager.isNightMode();
        mPageStyle = mSettingManager.getPageStyle();
        mTitlePaint.setFakeBoldText(true);
        mTipPaint.setTextSize(ScreenUtils.spToPx(12));
        applyTextSize(mSettingManager.getTextSize());
        applyTypeface(mSettingManager.getTextFont());
        applyColors();
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mListener = listener;
    }

    /**
     * Reads the book file and cuts it into chapters; the chapter opens once the view has a size.
     */
    public void refreshChapterList() {
        mChapterList.clear();
        isChapterOpen = false;
        // A missing or unreadable file sets the error status and skips opening a chapter.
        try {
            readChapters(new File(mCollBook.get_id()));
        } catch (IOException e) {
            mStatus = STATUS_ERROR;
            mPageView.invalidate();
            return;
        }
        if (mChapterList.isEmpty()) {
            mStatus = STATUS_EMPTY;
            mPageView.invalidate();
            return;
        }
        if (mListener != null) {
            mListener.onCategoryFinish(mChapterList);
        }
        // The position may carry over from before a refresh; clamping keeps it inside a list that
        // is now shorter.
        mChapterPos = Math.min(mChapterPos, mChapterList.size() - 1);
        openChapter();
    }

    private void readChapters(File file) throws IOException {
        // Decoded as UTF-8; try-with-resources closes the file even when reading throws.
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            TxtChapter chapter = null;
            List<String> preface = new ArrayList<>();
            String line;
            while ((line = reader.readLine()) != null) {
                // A UTF-8 byte-order mark decodes to U+FEFF; it is removed from any line that
                // starts with it until the first title or kept text, so a first title line still
                // matches the anchored pattern.
                if (chapter == null && preface.isEmpty() && line.startsWith("\uFEFF")) {
                    line = line.substring(1);
                }
                // Title lines are tested before trimming, as the pattern allows leading spaces
                // itself; each starts a new chapter and is not kept as text.
                if (CHAPTER_PATTERN.matcher(line).find()) {
                    chapter = newChapter(line);
                    mChapterList.add(chapter);
                    continue;
                }
                String text = trim(line);
                // Blank lines are dropped, so spacing between paragraphs comes only from
                // pagination, not from the file.
                if (text.isEmpty()) continue;
                (chapter == null ? preface : chapter.paragraphs).add(text);
            }
            // Text before the first title becomes an extra chapter 0 titled with the book's title,
            // e.g. an intro line then "第一章" gives chapters [book title, 第一章]; a file with no title
            // line at all becomes this single chapter.
            if (!preface.isEmpty()) {
                TxtChapter first = new TxtChapter();
                first.title = mCollBook.getTitle();
                first.bookId = mCollBook.get_id();
                first.paragraphs.addAll(preface);
                mChapterList.add(0, first);
            }
        }
    }

    /**
     * Splits the marks off a title line: everything after ＃ becomes workId, then everything after
     * ＊ becomes the first paragraph, tagged with ＊ so loadPages centres it. E.g. "第一章 静夜思＊李白＃12"
     * gives title "第一章 静夜思", workId "12" and paragraph "李白＊". ＃ is cut first, so a ＊ written after
     * it stays inside workId.
     */
    private TxtChapter newChapter(String line) {
        TxtChapter chapter = new TxtChapter();
        chapter.bookId = mCollBook.get_id();
        String title = trim(line);
        int work = title.indexOf(WORK_MARK);
        if (work >= 0) {
            chapter.workId = title.substring(work + 1).trim();
            title = title.substring(0, work);
        }
        int center = title.indexOf(CENTER_MARK);
        if (center >= 0) {
            String sub = title.substring(center + 1).trim();
            if (!sub.isEmpty()) {
                chapter.paragraphs.add(sub + CENTER_MARK);
            }
            title = title.substring(0, center);
        }
        chapter.title = title.trim();
        return chapter;
    }

    /**
     * Strips ASCII whitespace and ideographic spaces at both ends and keeps inner ones; Java's \s
     * alone does not match U+3000.
     */
    private static String trim(String s) {
        return s.replaceAll("^[\\s\u3000]+|[\\s\u3000]+$", "");
    }

    /**
     * Called by the view when its size is known or changes.
     */
    void prepareDisplay(int width, int height) {
        mDisplayWidth = width;
        mDisplayHeight = height;
        // Each side loses one margin: at 1080 px wide and density 3, 15dp is 45 px, so lines may
        // use 990 px.
        mVisibleWidth = width - mMarginWidth * 2;
        mVisibleHeight = height - mMarginTop - mMarginBottom;
        if (isChapterOpen) {
            repaginate();
        } else {
            openChapter();
        }
    }

    /**
     * Opens the current chapter; the first time, at the chapter and page of the saved record.
     */
    public void openChapter() {
        // Returns until chapters exist and the view is measured; whichever of refreshChapterList
        // and prepareDisplay runs second does the opening.
        if (mChapterList.isEmpty() || mDisplayWidth <= 0 || mDisplayHeight <= 0) return;
        if (isFirstOpen) {
            isFirstOpen = false;
            // With nothing stored, getString yields an empty string, Gson parses that to null, and
            // the current positions stand.
            BookRecordBean record = new Gson().fromJson(
                    SharedPreUtils.getInstance().getString("record" + mCollBook.get_id()), BookRecordBean.class);
            if (record != null) {
                // The saved chapter is clamped in case the book now has fewer chapters; the page
                // is clamped later in loadChapter, once pagination shows how many pages exist.
                mChapterPos = Math.max(0, Math.min(record.getChapter(), mChapterList.size() - 1));
                mPagePos = record.getPagePos();
            }
        }
        loadChapter(false);
    }

    private void loadChapter(boolean toLastPage) {
        if (mListener != null) {
            // The listener hears which chapter is about to load before its pages are built.
            mListener.requestChapters(Collections.singletonList(mChapterList.get(mChapterPos)));
        }
        mPageList = loadPages(mChapterList.get(mChapterPos));
        // loadPages returns at least one page, so size - 1 is never negative. Going back lands on
        // the last page; otherwise the kept index is clamped, e.g. saved page 7 in a 5-page
        // chapter opens page 4.
        mPagePos = toLastPage ? mPageList.size() - 1 : Math.max(0, Math.min(mPagePos, mPageList.size() - 1));
        isChapterOpen = true;
        mStatus = STATUS_FINISH;
        if (mListener != null) {
            mListener.onChapterChange(mChapterPos);
            mListener.onPageCountChange(mPageList.size());
            mListener.onPageChange(mPagePos);
        }
        mPageView.invalidate();
    }

    private void repaginate() {
        mPageList = loadPages(mChapterList.get(mChapterPos));
        // Keeps the page index rather than the text position, so after a size or font change the
        // same index can show different text; it is clamped when the chapter has fewer pages.
        mPagePos = Math.min(mPagePos, mPageList.size() - 1);
        if (mListener != null) {
            mListener.onPageCountChange(mPageList.size());
            mListener.onPageChange(mPagePos);
        }
        mPageView.invalidate();
    }

    private List<TxtPage> loadPages(TxtChapter chapter) {
        List<TxtPage.TxtLine> lines = new ArrayList<>();
        // The title comes first, wrapped with the title paint and always centred.
        addLines(lines, chapter.title, mTitlePaint, true, true);
        for (String para : chapter.paragraphs) {
            // A trailing ＊, from newChapter or from the file, marks a centred paragraph; the mark
            // is removed and no indent is added.
            boolean center = para.endsWith(CENTER_MARK);
            String text = center ? para.substring(0, para.length() - 1).trim() : INDENT + para;
            addLines(lines, text, mTextPaint, false, center);
        }
        List<TxtPage> pages = new ArrayList<>();
        TxtPage page = newPage(pages, chapter);
        float used = 0;
        for (TxtPage.TxtLine line : lines) {
            float height = line.title ? mTitlePaint.getTextSize() : mTextPaint.getTextSize();
            // A new page starts only when a line would cross the visible height and the page
            // already holds a line, so a line taller than the page is still placed. E.g. text size
            // 48, gap 24, visible height 500: each line uses 72, the seventh needs 432 + 48 = 480
            // and fits, the eighth needs 504 + 48 and moves on.
            if (used + height > mVisibleHeight && !page.lines.isEmpty()) {
                pages.add(page);
                page = newPage(pages, chapter);
                used = 0;
            }
            page.lines.add(line);
            // These increments mirror the y steps in draw, so a page measured here fits when
            // drawn; change both together.
            used += height + (line.title ? mTitleInterval : mTextInterval);
            if (line.paraEnd) used += line.title ? mTitlePara : mTextPara;
        }
        // The last page is added even if empty, so every chapter has at least one page.
        pages.add(page);
        return pages;
    }

    private TxtPage newPage(List<TxtPage> pages, TxtChapter chapter) {
        TxtPage page = new TxtPage();
        // Equals the page's index in the list, since each page is added before the next one is
        // made.
        page.position = pages.size();
        // Each page carries the chapter's work id so callers can read it through getCurrentPage.
        page.workId = chapter.workId;
        return page;
    }

    /**
     * Breaks a paragraph into the lines that fit the visible width.
     */
    private void addLines(List<TxtPage.TxtLine> lines, String text, Paint paint, boolean title, boolean center) {
        // Null or empty text adds no line.
        if (TextUtils.isEmpty(text)) return;
        int start = 0;
        float width = 0;
        for (int i = 0; i < text.length(); i++) {
            // Width is summed one character at a time, so text wraps at any character, not only at
            // spaces.
            float w = paint.measureText(text, i, i + 1);
            // i > start keeps at least one character on each line, so even a character wider than
            // the line advances. E.g. width 990 and 48 px characters: 20 fit in 960, the 21st
            // would make 1008, so lines break every 20.
            if (width + w > mVisibleWidth && i > start) {
                lines.add(new TxtPage.TxtLine(text.substring(start, i), title, center, false));
                start = i;
                width = 0;
            }
            width += w;
        }
        // The remainder is the paragraph's last line and carries paraEnd, which adds the paragraph
        // gap.
        lines.add(new TxtPage.TxtLine(text.substring(start), title, center, true));
    }

    void draw(Canvas canvas) {
        canvas.drawColor(mBgColor);
        // Before a chapter opens, on error, or for an empty book, one message is drawn centred
        // across, with the view's middle as its baseline.
        if (mStatus != STATUS_FINISH) {
            String tip = mStatus == STATUS_ERROR ? "加载失败" : mStatus == STATUS_EMPTY ? "文章内容为空" : "正在加载...";
            canvas.drawText(tip, (mDisplayWidth - mTextPaint.measureText(tip)) / 2, mDisplayHeight / 2f, mTextPaint);
            return;
        }
        TxtPage page = mPageList.get(mPagePos);
        // Baseline that centres the chapter title in the top margin: a margin of 84 px and tip
        // text of 36 px give 60, so the text spans 24 to 60.
        float tipBase = (mMarginTop + mTipPaint.getTextSize()) / 2;
        canvas.drawText(mChapterList.get(mChapterPos).title, mMarginWidth, tipBase, mTipPaint);
        // drawText takes the baseline, so each line first moves y down by its own text size.
        float y = mMarginTop;
        for (TxtPage.TxtLine line : page.lines) {
            Paint paint = line.title ? mTitlePaint : mTextPaint;
            y += paint.getTextSize();
            float x = line.title || line.center ? (mDisplayWidth - paint.measureText(line.text)) / 2 : mMarginWidth;
            canvas.drawText(line.text, x, y, paint);
            y += line.title ? mTitleInterval : mTextInterval;
            if (line.paraEnd) y += line.title ? mTitlePara : mTextPara;
        }
        // Mirrors tipBase for the bottom margin: 84 px and 36 px put the baseline 24 px above the
        // bottom edge.
        float bottomBase = mDisplayHeight - (mMarginBottom - mTipPaint.getTextSize()) / 2;
        canvas.drawText((mPagePos + 1) + "/" + mPageList.size(), mMarginWidth, bottomBase, mTipPaint);
        String status = mTime + "  " + mBatteryLevel + "%";
        // Right-aligned by subtracting the measured width of the time and battery text from the
        // right margin.
        canvas.drawText(status, mDisplayWidth - mMarginWidth - mTipPaint.measureText(status), bottomBase, mTipPaint);
    }

    public int getChapterPos() {
        return mChapterPos;
    }

    public int getPagePos() {
        return mPagePos;
    }

    public int getPageStatus() {
        return mStatus;
    }

    public TxtPage getCurrentPage() {
        // Null before a chapter opens and after closeBook.
        return isChapterOpen && !mPageList.isEmpty() ? mPageList.get(mPagePos) : null;
    }

    public void skipToChapter(int pos) {
        // Out-of-range positions are ignored; a jump always starts at the chapter's first page.
        if (pos < 0 || pos >= mChapterList.size()) return;
        mChapterPos = pos;
        mPagePos = 0;
        loadChapter(false);
    }

    public boolean skipPreChapter() {
        if (mChapterPos <= 0) return false;
        skipToChapter(mChapterPos - 1);
        return true;
    }

    public boolean skipNextChapter() {
        if (mChapterPos + 1 >= mChapterList.size()) return false;
        skipToChapter(mChapterPos + 1);
        return true;
    }

    public void skipToPage(int pos) {
        if (!isChapterOpen) return;
        // Clamped to the open chapter and reported only as a page change.
        mPagePos = Math.max(0, Math.min(pos, mPageList.size() - 1));
        if (mListener != null) mListener.onPageChange(mPagePos);
        mPageView.invalidate();
    }

    /**
     * The next page, or the first page of the next chapter at the end of one.
     */
    public boolean skipToNextPage() {
        if (!isChapterOpen) return false;
        if (mPagePos + 1 < mPageList.size()) {
            skipToPage(mPagePos + 1);
            return true;
        }
        // At the last page of the last chapter it returns false and changes nothing; PageView
        // reports that as a cancelled turn.
        if (mChapterPos + 1 >= mChapterList.size()) return false;
        mChapterPos++;
        mPagePos = 0;
        loadChapter(false);
        return true;
    }

    /**
     * The previous page, or the last page of the previous chapter at the start of one.
     */
    public boolean skipToPrePage() {
        if (!isChapterOpen) return false;
        if (mPagePos > 0) {
            skipToPage(mPagePos - 1);
            return true;
        }
        if (mChapterPos <= 0) return false;
        mChapterPos--;
        // true lands on the last page of the previous chapter rather than its first.
        loadChapter(true);
        return true;
    }

    public void saveRecord() {
        // Nothing is written before chapters load; the key matches the one openChapter reads.
        if (mChapterList.isEmpty()) return;
        BookRecordBean record = new BookRecordBean();
        record.setBookId(mCollBook.get_id());
        record.setChapter(mChapterPos);
        record.setPagePos(mPagePos);
        SharedPreUtils.getInstance().putString("record" + record.getBookId(), new Gson().toJson(record));
    }

    public void closeBook() {
        // The listener is dropped so later calls notify no one; the position fields are kept.
        mChapterList.clear();
        mPageList = new ArrayList<>();
        isChapterOpen = false;
        mStatus = STATUS_LOADING;
        mListener = null;
    }

    public void updateBattery(int level) {
        // Only redraws; the level appears in the status text at the bottom right.
        mBatteryLevel = level;
        mPageView.invalidate();
    }

    public void updateTime() {
        mTime = StringUtils.dateConvert(System.currentTimeMillis(), "HH:mm");
        mPageView.invalidate();
    }

    public void setNightMode(boolean nightMode) {
        mSettingManager.setNightMode(nightMode);
        isNightMode = nightMode;
        applyColors();
        mPageView.invalidate();
    }

    public void setPageStyle(PageStyle pageStyle) {
        mSettingManager.setPageStyle(pageStyle);
        mPageStyle = pageStyle;
        applyColors();
        mPageView.invalidate();
    }

    public void setPageMode(PageMode pageMode) {
        // Only stored; this loader never reads the page mode.
        mSettingManager.setPageMode(pageMode);
    }

    public void setTextSize(int textSize) {
        mSettingManager.setTextSize(textSize);
        applyTextSize(textSize);
        // Before a chapter opens, the new sizes take effect at the first pagination.
        if (isChapterOpen) repaginate();
    }

    /**
     * The font is the file named by its id in the app's data folder; an id with no file there
     * draws in the default typeface.
     */
    public void setTextFont(String fontId) {
        mSettingManager.setTextFont(fontId);
        applyTypeface(fontId);
        if (isChapterOpen) repaginate();
    }

    private void applyTextSize(int textSize) {
        // Titles are 4 sp larger than body text; line gaps are half a size and paragraph gaps a
        // full size. E.g. at density 3, body 48 px gives title 60 px, gaps 24 and 30, paragraph
        // gaps 48 and 60.
        int titleSize = textSize + ScreenUtils.spToPx(4);
        mTextPaint.setTextSize(textSize);
        mTitlePaint.setTextSize(titleSize);
        mTextInterval = textSize / 2;
        mTitleInterval = titleSize / 2;
        mTextPara = textSize;
        mTitlePara = titleSize;
    }

    private void applyTypeface(String fontId) {
        Typeface typeface = Typeface.DEFAULT;
        if (!TextUtils.isEmpty(fontId)) {
            // The id is appended directly to the path from FileUtils; an empty id, a path that is
            // not a file, or a file Typeface cannot load each give the default.
            File file = new File(FileUtils.getXczDbPath() + fontId);
            if (file.isFile()) {
                try {
                    typeface = Typeface.createFromFile(file);
                } catch (RuntimeException e) {
                    typeface = Typeface.DEFAULT;
                }
            }
        }
        mTextPaint.setTypeface(typeface);
        mTitlePaint.setTypeface(typeface);
    }

    private void applyColors() {
        Context context = mPageView.getContext();
        // Night mode overrides both colours of the page style; the tip paint shares the text
        // colour.
        int text = ContextCompat.getColor(context, isNightMode ? R.color.nb_read_font_night : mPageStyle.getFontColor());
        mBgColor = ContextCompat.getColor(context, isNightMode ? R.color.nb_read_bg_night : mPageStyle.getBgColor());
        mTextPaint.setColor(text);
        mTitlePaint.setColor(text);
        mTipPaint.setColor(text);
    }
}
