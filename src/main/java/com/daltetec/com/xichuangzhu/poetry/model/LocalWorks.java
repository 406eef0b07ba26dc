/*
 * Maps one row of the local "works" table through ORMLite and turns it into a server-side Works
 * object. Several getters (author, dynasty, kind_cn, intro, annotation, translation, appreciation,
 * master comment) return the stored text. When the application's getFanjian() setting is "2", they
 * convert it from simplified to traditional characters, and return it unconverted if conversion
 * throws. getTitle_tr and getContent_tr always convert title and content, regardless of that
 * setting and of the title_tr and content_tr columns. toWorks copies the row into a Works pointer
 * keyed by remote_id, passing most text through these getters so it follows the current setting.
 */
package com.daltetec.com.xichuangzhu.poetry.model;

import cn.leancloud.AVException;
import cn.leancloud.AVObject;

import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

import taobe.tec.jcc.JChineseConvertor;

@DatabaseTable(tableName = "works")
public class LocalWorks implements Serializable {
    /**
     * Local row id. toWorks parses it with Integer.parseInt for setLocalWorkId, so it is expected
     * to hold digits.
     */
    @DatabaseField(columnName = "id")
    private String id;
    @DatabaseField(columnName = "title")
    private String title;
    @DatabaseField(columnName = "title_tr")
    private String title_tr;
    @DatabaseField(columnName = "author")
    private String author;
    @DatabaseField(columnName = "author_tr")
    private String author_tr;
    @DatabaseField(columnName = "author_id")
    private String author_id;
    @DatabaseField(columnName = "dynasty")
    private String dynasty;
    @DatabaseField(columnName = "dynasty_tr")
    private String dynasty_tr;
    @DatabaseField(columnName = "kind")
    private String kind;
    @DatabaseField(columnName = "kind_cn")
    private String kind_cn;
    @DatabaseField(columnName = "kind_cn_tr")
    private String kind_cn_tr;
    @DatabaseField(columnName = "content")
    private String content;
    @DatabaseField(columnName = "content_tr")
    private String content_tr;
    @DatabaseField(columnName = "intro")
    private String intro;
    @DatabaseField(columnName = "intro_tr")
    private String intro_tr;
    @DatabaseField(columnName = "remote_id")
    private String remote_id;
    @DatabaseField(columnName = "author_remote_id")
    private String author_remote_id;
    @DatabaseField(columnName = "posts_count")
    private String posts_count;
    @DatabaseField(columnName = "author_works_count")
    private String author_works_count;
    @DatabaseField(columnName = "show_order")
    private int show_order;
    @DatabaseField(columnName = "layout")
    private String layout;
    @DatabaseField(columnName = "baidu_wiki")
    private String baidu_wiki;
    @DatabaseField(columnName = "foreword")
    private String foreword;
    @DatabaseField(columnName = "foreword_tr")
    private String foreword_tr;

    @DatabaseField(columnName = "annotation")
    private String annotation;
    @DatabaseField(columnName = "translation")
    private String translation;
    @DatabaseField(columnName = "appreciations")
    private String appreciations;
    @DatabaseField(columnName = "master_comment")
    private String master_comment;

    @DatabaseField(columnName = "annotation_tr")
    private String annotation_tr;
    @DatabaseField(columnName = "translation_tr")
    private String translation_tr;
    @DatabaseField(columnName = "appreciations_tr")
    private String appreciations_tr;
    @DatabaseField(columnName = "master_comment_tr")
    private String master_comment_tr;

    /**
     * toWorks wraps it with new Date(long), so it is treated as milliseconds since the epoch;
     * getCreated_at returns it under a different name.
     */
    @DatabaseField(columnName = "highlighted_at")
    private long highlighted_at;


    public String getBaidu_wiki() {
        return baidu_wiki;
    }

    public String getForeword() {
        return foreword;
    }

    public String getForeword_tr() {
        return foreword_tr;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Derived from title on every call rather than read from the title_tr column. If conversion
     * throws, title is returned unchanged.
     */
    public String getTitle_tr() {
        try {
            return JChineseConvertor.getInstance().s2t(this.title);
        } catch (Exception e) {
            return this.title;
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        // The same "2" check and fallback repeat in the dynasty, kind_cn, intro, annotation,
        // translation, appreciation and master comment getters. getFanjian() must not return null,
        // since equals is called on its result.
        if (XichuangzhuApplication.getInstance().getFanjian().equals("2")) {
            try {
                return JChineseConvertor.getInstance().s2t(author);
            } catch (Exception e) {
                return author;
            }
        }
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

    public void setAuthor_remote_id(String author_remote_id) {
        this.author_remote_id = author_remote_id;
    }

    public String getAuthor_remote_id() {
        return author_remote_id;
    }

    public String getDynasty() {
        if (XichuangzhuApplication.getInstance().getFanjian().equals("2")) {
            try {
                return JChineseConvertor.getInstance().s2t(dynasty);
            } catch (Exception e) {
                return dynasty;
            }
        }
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

    public String getKind_cn() {
        if (XichuangzhuApplication.getInstance().getFanjian().equals("2")) {
            try {
                return JChineseConvertor.getInstance().s2t(kind_cn);
            } catch (Exception e) {
                return kind_cn;
            }
        }
        return kind_cn;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getIntro() {
        if (XichuangzhuApplication.getInstance().getFanjian().equals("2")) {
            try {
                return JChineseConvertor.getInstance().s2t(intro);
            } catch (Exception e) {
                return intro;
            }
        }
        return intro;
    }

    /**
     * Like the other *_tr getters except getTitle_tr and getContent_tr, this returns the stored
     * column as is, with no conversion.
     */
    public String getIntro_tr() {
        return intro_tr;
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
     * Reads highlighted_at, since the table has no created_at column.
     */
    public long getCreated_at() {
        return highlighted_at;
    }


    public String getAnnotation() {
        if (XichuangzhuApplication.getInstance().getFanjian().equals("2")) {
            try {
                return JChineseConvertor.getInstance().s2t(annotation);
            } catch (Exception e) {
                return annotation;
            }
        }
        return annotation;
    }


    public String getAnnotation_tr() {
        return annotation_tr;
    }

    public String getTranslation() {
        if (XichuangzhuApplication.getInstance().getFanjian().equals("2")) {
            try {
                return JChineseConvertor.getInstance().s2t(translation);
            } catch (Exception e) {
                return translation;
            }
        }
        return translation;
    }

    public String getTranslation_tr() {
        return translation_tr;
    }

    public String getAppreciation() {
        if (XichuangzhuApplication.getInstance().getFanjian().equals("2")) {
            try {
                return JChineseConvertor.getInstance().s2t(appreciations);
            } catch (Exception e) {
                return appreciations;
            }
        }
        return appreciations;
    }

    public String getAppreciations_tr() {
        return appreciations_tr;
    }

    public String getMasterComment() {
        if (XichuangzhuApplication.getInstance().getFanjian().equals("2")) {
            try {
                return JChineseConvertor.getInstance().s2t(master_comment);
            } catch (Exception e) {
                return master_comment;
            }
        }
        return master_comment;
    }

    public String getMasterComment_tr() {
        return master_comment_tr;
    }

    public String getContent_tr() {
        try {
            return JChineseConvertor.getInstance().s2t(this.content);
        } catch (Exception e) {
            return this.content;
        }
    }

    public void setTitle_Tr(String title_tr) {
        this.title_tr = title_tr;
    }

    public void setContent_tr(String content_tr) {
        this.content_tr = content_tr;
    }

    public void setAuthor_tr(String author_tr) {
        this.author_tr = author_tr;
    }

    public String getRemoteId() {
        return this.remote_id;
    }

    public String getAuthorWorksCount() {
        return this.author_works_count;
    }

    /**
     * If createWithoutData throws, remarks stays null. The first setter in the next try then
     * throws, the catch absorbs it, and null is returned.
     */
    public Works toWorks() {
        Works remarks = null;
        try {
            remarks = Works.createWithoutData(Works.class, remote_id);

        } catch (AVException e) {
            e.printStackTrace();
        }

        // Any exception stops the remaining setters and returns the partly filled object.
        // Integer.parseInt of id runs last, so a non-numeric id loses only the local id.
        try {
            remarks.setForeword(this.getForeword());
            remarks.setTitle(this.getTitle());
            remarks.setTitleTr(getTitle_tr());
            remarks.setBaidu_wiki(this.baidu_wiki);
            // Sets "author" to an Author pointer built from author_remote_id, alongside the name
            // and id that the next setters copy.
            remarks.put("author", AVObject.createWithoutData("Author", this.author_remote_id));
            // Author, dynasty, intro, annotation, translation, appreciation and master comment
            // pass through the converting getters, while kind_cn, kind and layout are copied raw
            // from the fields.
            remarks.setAuthor(this.getAuthor());
            remarks.setAuthorId(this.author_remote_id);
            remarks.setAuthorWorks(this.author_works_count);
            remarks.setDynasty(getDynasty());
            remarks.setKind_cn(this.kind_cn);
            remarks.setKind(this.kind);
            remarks.setContent(this.getContent());
            remarks.setContentTr(this.getContent_tr());
            remarks.setIntro(this.getIntro());
            remarks.setLayout(this.layout);
            remarks.setCreated_at(new Date(this.highlighted_at));
            remarks.setAnnotation(this.getAnnotation());
            remarks.setTranslation(this.getTranslation());
            remarks.setAppreciation(this.getAppreciation());
            remarks.setMasterComment(this.getMasterComment());
            remarks.setLocalWorkId(Integer.parseInt(this.id));
        } catch (Exception e) {

        }
        return remarks;
    }
}
