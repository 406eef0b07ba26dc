/*
 * Reads a book article's stored fields. These are its text as plain content, HTML and annotation,
 * and the original work's author, text and kind. It also reads pointers to its book and to the
 * work it discusses. Each getter reads exactly one key.
 */
package com.daltetec.com.xichuangzhu.model;

import cn.leancloud.AVObject;
import cn.leancloud.annotation.AVClassName;

import com.daltetec.com.xichuangzhu.poetry.model.Works;

/**
 * An article of a book, usually an appreciation of one work.
 */
@AVClassName("BookArticle")
public class BookArticle extends AVObject {

    public String getTitle() {
        return getString("title");
    }

    public String getContent() {
        return getString("content");
    }

    public String getHtml() {
        return getString("html");
    }

    public String getAnnotation() {
        return getString("annotation");
    }

    public String getOriginAuthor() {
        return getString("originAuthor");
    }

    public String getOriginContent() {
        return getString("originContent");
    }

    public String getWorkKind() {
        return getString("workKind");
    }

    public Book getBook() {
        return (Book) getAVObject("book");
    }

    /**
     * The stored key is "work", not "works".
     */
    public Works getWorks() {
        return (Works) getAVObject("work");
    }
}
