/*
 * Maps one row of the works table through ORMLite: a poem's text and metadata, with _tr columns
 * beside the plain ones, plus ids for its author and a remote record. It only holds data, and the
 * getters and setters simply copy fields, apart from the cases noted below.
 */
package com.daltetec.xichuangzhu.lean.poetry.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * ORMLite reads this table into instances of this class. Serializable lets a whole work be written
 * with Java serialization, since every field is a String, int or long.
 */
@DatabaseTable(tableName = "works")
public class Works implements Serializable {

    @DatabaseField(columnName = "id")
    private String id;

    @DatabaseField(columnName = "title")
    private String title;

    @DatabaseField(columnName = "author")
    private String author;

    @DatabaseField(columnName = "author_id")
    private String author_id;

    @DatabaseField(columnName = "dynasty")
    private String dynasty;

    @DatabaseField(columnName = "kind")
    private String kind;

    @DatabaseField(columnName = "kind_cn")
    private String kind_cn;

    @DatabaseField(columnName = "content")
    private String content;

    @DatabaseField(columnName = "intro")
    private String intro;

    @DatabaseField(columnName = "layout")
    private String layout;

    /**
     * The only long column; getCreated_at returns it.
     */
    @DatabaseField(columnName = "highlighted_at")
    private long highlighted_at;

    @DatabaseField(columnName = "annotation")
    private String annotation;

    @DatabaseField(columnName = "translation")
    private String translation;

    @DatabaseField(columnName = "master_comment")
    private String master_comment;

    /**
     * An int here, unlike the String show_order columns of the collection tables.
     */
    @DatabaseField(columnName = "show_order")
    private int show_order;

    /**
     * Written through setRemote_id and read through getRemoteId.
     */
    @DatabaseField(columnName = "remote_id")
    private String remote_id;

    /**
     * The getters for baidu_wiki, foreword and foreword_tr sit above their fields. None of the
     * three has a setter, so their values come only from the table.
     */
    public String getBaidu_wiki() {
        return baidu_wiki;
    }

    @DatabaseField(columnName = "baidu_wiki")
    private String baidu_wiki;

    public String getForeword() {
        return foreword;
    }

    @DatabaseField(columnName = "foreword")
    private String foreword;

    public String getForeword_tr() {
        return foreword_tr;
    }

    @DatabaseField(columnName = "foreword_tr")
    private String foreword_tr;

    @DatabaseField(columnName = "title_tr")
    private String title_tr;

    @DatabaseField(columnName = "author_tr")
    private String author_tr;

    @DatabaseField(columnName = "dynasty_tr")
    private String dynasty_tr;

    @DatabaseField(columnName = "kind_cn_tr")
    private String kind_cn_tr;

    @DatabaseField(columnName = "content_tr")
    private String content_tr;

    @DatabaseField(columnName = "intro_tr")
    private String intro_tr;

    @DatabaseField(columnName = "annotation_tr")
    private String annotation_tr;

    @DatabaseField(columnName = "translation_tr")
    private String translation_tr;

    @DatabaseField(columnName = "master_comment_tr")
    private String master_comment_tr;

    /**
     * Post count stored as text.
     */
    @DatabaseField(columnName = "posts_count")
    private String posts_count;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAuthor_id() {
        return author_id;
    }

    public void setAuthor_id(String author_id) {
        this.author_id = author_id;
    }

    public String getDynasty() {
        return dynasty;
    }

    public void setDynasty(String dynasty) {
        this.dynasty = dynasty;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    /**
     * kind_cn has a getter but no setter, and setKind does not change it.
     */
    public String getKind_cn() {
        return kind_cn;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getLayout() {
        return layout;
    }

    public void setLayout(String layout) {
        this.layout = layout;
    }

    /**
     * Returns the highlighted_at column; this class has no created_at column.
     */
    public long getCreated_at() {
        return highlighted_at;
    }

    public String getAnnotation() {
        return annotation;
    }


    public String getTranslation() {
        return translation;
    }


    /**
     * Reads the master_comment column.
     */
    public String getMasterComment() {
        return master_comment;
    }


    public String getRemoteId() {
        return remote_id;
    }

    public void setRemote_id(String remote_id) {
        this.remote_id = remote_id;
    }

    /**
     * Always returns the empty string; no column backs it.
     */
    public String getAppreciation() {
        return "";
    }

}
