package com.mitv.reader.page;

import java.util.ArrayList;
import java.util.List;

/**
 * One chapter of a txt book: its title line, the work it shows (if any) and its paragraphs.
 */
public class TxtChapter {
    String title;
    String bookId;
    String workId;
    final List<String> paragraphs = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public String getBookId() {
        return bookId;
    }

    public String getWorkId() {
        return workId;
    }
}
