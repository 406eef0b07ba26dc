/*
 * Maps one row of the collection_works table, a work's membership in a collection. The row carries
 * copies of the work's title, author, dynasty and content, each with a _tr counterpart, plus the
 * collection's name. CollectionKindListDao filters these rows by collection_id or work_id and
 * orders them by show_order. toWorks copies the plain (non-_tr) title, author, dynasty and
 * content, plus the parsed work_id, into a new Works.
 */
package com.daltetec.com.xichuangzhu.poetry.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Serializable lets a row be written with Java object serialization; all of its fields are
 * Strings, which serialize as well.
 */
@DatabaseTable(tableName = "collection_works")
public class CollectionWorks implements Serializable{

    /**
     * Row id as text, a separate column from work_id.
     */
    @DatabaseField(columnName = "id")
    private String id;

    /**
     * Kept as a String even though rows are ordered by it; the DAO passes the column name to
     * orderBy.
     */
    @DatabaseField(columnName = "show_order")
    private String show_order;

    /**
     * Kept as text; toWorks parses it to an int.
     */
    @DatabaseField(columnName = "work_id")
    private String work_id;

    @DatabaseField(columnName = "work_title")
    private String work_title;

    @DatabaseField(columnName = "work_full_title")
    private String work_full_title;

    @DatabaseField(columnName = "work_author")
    private String work_author;

    @DatabaseField(columnName = "work_dynasty")
    private String work_dynasty;

    @DatabaseField(columnName = "work_content")
    private String work_content;

    /**
     * Form code of the work (shi, ci, wen, qu, fu); WorksDao filters on it.
     */
    @DatabaseField(columnName = "work_kind")
    private String work_kind;

    @DatabaseField(columnName = "collection_id")
    private String collection_id;

    @DatabaseField(columnName = "collection")
    private String collection;

    /**
     * Each _tr column pairs with the column of the same name without the suffix; toWorks reads
     * none of them.
     */
    @DatabaseField(columnName = "work_title_tr")
    private String work_title_tr;

    @DatabaseField(columnName = "work_full_title_tr")
    private String work_full_title_tr;

    @DatabaseField(columnName = "work_author_tr")
    private String work_author_tr;

    @DatabaseField(columnName = "work_dynasty_tr")
    private String work_dynasty_tr;

    @DatabaseField(columnName = "work_content_tr")
    private String work_content_tr;

    @DatabaseField(columnName = "collection_tr")
    private String collection_tr;


    /**
     * ORMLite requires this no-argument constructor to create instances when reading rows.
     */
    public CollectionWorks() {
    }

    /**
     * Fills every column except work_kind, which this constructor leaves null.
     */
    public CollectionWorks(String id, String show_order, String work_id, String work_title, String work_full_title, String work_author, String work_dynasty, String work_content, String collection_id, String collection, String work_title_tr, String work_full_title_tr, String work_author_tr, String work_dynasty_tr, String work_content_tr, String collection_tr) {
        this.id = id;
        this.show_order = show_order;
        this.work_id = work_id;
        this.work_title = work_title;
        this.work_full_title = work_full_title;
        this.work_author = work_author;
        this.work_dynasty = work_dynasty;
        this.work_content = work_content;
        this.collection_id = collection_id;
        this.collection = collection;
        this.work_title_tr = work_title_tr;
        this.work_full_title_tr = work_full_title_tr;
        this.work_author_tr = work_author_tr;
        this.work_dynasty_tr = work_dynasty_tr;
        this.work_content_tr = work_content_tr;
        this.collection_tr = collection_tr;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getShow_order() {
        return show_order;
    }

    public void setShow_order(String show_order) {
        this.show_order = show_order;
    }

    public String getWork_id() {
        return work_id;
    }

    public void setWork_id(String work_id) {
        this.work_id = work_id;
    }

    public String getWork_title() {
        return work_title;
    }

    public void setWork_title(String work_title) {
        this.work_title = work_title;
    }

    public String getWork_full_title() {
        return work_full_title;
    }

    public void setWork_full_title(String work_full_title) {
        this.work_full_title = work_full_title;
    }

    public String getWork_author() {
        return work_author;
    }

    public void setWork_author(String work_author) {
        this.work_author = work_author;
    }

    public String getWork_dynasty() {
        return work_dynasty;
    }

    public void setWork_dynasty(String work_dynasty) {
        this.work_dynasty = work_dynasty;
    }

    public String getWork_content() {
        return work_content;
    }

    public void setWork_content(String work_content) {
        this.work_content = work_content;
    }

    public String getCollection_id() {
        return collection_id;
    }

    public void setCollection_id(String collection_id) {
        this.collection_id = collection_id;
    }

    public String getCollection() {
        return collection;
    }

    public void setCollection(String collection) {
        this.collection = collection;
    }

    public String getWork_title_tr() {
        return work_title_tr;
    }

    public void setWork_title_tr(String work_title_tr) {
        this.work_title_tr = work_title_tr;
    }

    public String getWork_full_title_tr() {
        return work_full_title_tr;
    }

    public void setWork_full_title_tr(String work_full_title_tr) {
        this.work_full_title_tr = work_full_title_tr;
    }

    public String getWork_author_tr() {
        return work_author_tr;
    }

    public void setWork_author_tr(String work_author_tr) {
        this.work_author_tr = work_author_tr;
    }

    public String getWork_dynasty_tr() {
        return work_dynasty_tr;
    }

    public void setWork_dynasty_tr(String work_dynasty_tr) {
        this.work_dynasty_tr = work_dynasty_tr;
    }

    public String getWork_content_tr() {
        return work_content_tr;
    }

    public void setWork_content_tr(String work_content_tr) {
        this.work_content_tr = work_content_tr;
    }

    public String getCollection_tr() {
        return collection_tr;
    }

    public void setCollection_tr(String collection_tr) {
        this.collection_tr = collection_tr;
    }


    /**
     * Fields are set in order. If Integer.parseInt fails on a null or non-numeric work_id, the
     * title, author, dynasty and content are already copied and only the local work id is missing.
     * The exception is swallowed and the Works is still returned.
     */
    public Works toWorks() {
        Works works = new Works();
        try {
            works.setTitle(getWork_title());
            works.setAuthor(getWork_author());
            works.setDynasty(getWork_dynasty());
            works.setContent(getWork_content());
            // For example, a work_id of "1024" gives local work id 1024.
            works.setLocalWorkId(Integer.parseInt(getWork_id()));
        } catch (Exception e) {
        }
        return works;

    }

}
