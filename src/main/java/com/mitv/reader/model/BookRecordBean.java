package com.mitv.reader.model;

/**
 * Where a book was left: chapter and page, kept as JSON under "record" + the book id.
 */
public class BookRecordBean {
    private String bookId;
    private int chapter;
    private int pagePos;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public int getChapter() {
        return chapter;
    }

    public void setChapter(int chapter) {
        this.chapter = chapter;
    }

    public int getPagePos() {
        return pagePos;
    }

    public void setPagePos(int pagePos) {
        this.pagePos = pagePos;
    }
}
