/*
 * Holds one page's lines in draw order, its index in the chapter and its chapter's work id; each
 * TxtLine flags title text, centring and whether it ends a paragraph.
 */
package com.mitv.reader.page;

import java.util.ArrayList;
import java.util.List;

/**
 * One screen of a chapter: the lines that fit on it.
 */
public class TxtPage {
    int position;
    String workId;
    final List<TxtLine> lines = new ArrayList<>();

    public String getWorkId() {
        return workId;
    }

    static class TxtLine {
        final String text;
        final boolean title;
        final boolean center;
        final boolean paraEnd;

        TxtLine(String text, boolean title, boolean center, boolean paraEnd) {
            this.text = text;
            this.title = title;
            this.center = center;
            this.paraEnd = paraEnd;
        }
    }
}
