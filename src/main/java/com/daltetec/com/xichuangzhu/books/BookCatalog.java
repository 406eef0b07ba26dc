package com.daltetec.com.xichuangzhu.books;

/**
 * One entry of a book's catalog: a chapter name and its level (0 for top-level entries).
 */
public class BookCatalog {
    public String name;
    public int level;
}
