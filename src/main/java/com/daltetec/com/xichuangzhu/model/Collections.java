/*
 * Maps one row of the collections table through ORMLite and implements Serializable so an instance
 * can go through Java serialization. Most members read or write a single column as a string. A few
 * derive values: getCover builds an image URL through Utils, getCoverRes looks up a bundled
 * resource by a name made from the id, and getShort_desc picks between two columns based on the
 * application's getFanjian() setting, which it reads on each call.
 */
package com.daltetec.com.xichuangzhu.model;

import android.content.Context;
import android.text.TextUtils;

import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "collections")
public class Collections implements Serializable {

    /**
     * The id, like the counts and order values below, is held as a string, so any numeric use
     * needs parsing by the caller.
     */
    @DatabaseField(columnName = "id")
    private String id;

    @DatabaseField(columnName = "show_order")
    private String show_order;

    @DatabaseField(columnName = "works_count")
    private String works_count;

    @DatabaseField(columnName = "name")
    private String name;

    @DatabaseField(columnName = "abbr")
    private String abbr;

    @DatabaseField(columnName = "desc")
    private String desc;

    @DatabaseField(columnName = "cover")
    private String cover;

    @DatabaseField(columnName = "link")
    private String link;

    @DatabaseField(columnName = "kind_id")
    private String kind_id;

    @DatabaseField(columnName = "kind")
    private String kind;

    @DatabaseField(columnName = "name_tr")
    private String name_tr;

    @DatabaseField(columnName = "abbr_tr")
    private String abbr_tr;

    @DatabaseField(columnName = "desc_tr")
    private String desc_tr;

    @DatabaseField(columnName = "short_desc")
    private String short_desc;
    @DatabaseField(columnName = "short_desc_tr")
    private String short_desc_tr;

    @DatabaseField(columnName = "kind_tr")
    private String kind_tr;

    @DatabaseField(columnName = "book_id")
    private String book_id;

    /**
     * Online collections keep their works and quotes on the server (read through cloud functions).
     */
    @DatabaseField(columnName = "online")
    private boolean online;

    /**
     * Required by ORMLite, which creates the object this way and then sets the annotated fields
     * from the row.
     */
    public Collections() {
    }

    /**
     * Sets fourteen of the columns; short_desc, short_desc_tr, book_id and online keep their
     * defaults (null, null, null, false), and none of the four has a setter.
     */
    public Collections(String id, String show_order, String works_count, String name, String abbr, String desc, String cover, String link, String kind_id, String kind, String name_tr, String abbr_tr, String desc_tr, String kind_tr) {
        this.id = id;
        this.show_order = show_order;
        this.works_count = works_count;
        this.name = name;
        this.abbr = abbr;
        this.desc = desc;
        this.cover = cover;
        this.link = link;
        this.kind_id = kind_id;
        this.kind = kind;
        this.name_tr = name_tr;
        this.abbr_tr = abbr_tr;
        this.desc_tr = desc_tr;
        this.kind_tr = kind_tr;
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

    public String getWorks_count() {
        return works_count;
    }

    public void setWorks_count(String works_count) {
        this.works_count = works_count;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAbbr() {
        return abbr;
    }

    public void setAbbr(String abbr) {
        this.abbr = abbr;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Builds the URL from the stored cover value and the fixed number 100 through Utils.getImgUrl.
     */
    public String getCover(int s) {
        return Utils.getImgUrl(cover, 100);
    }

    /**
     * Looks up a resource by name: for id "12" the name is "collection_12", which
     * Utils.getResFromString resolves against the given context.
     */
    public int getCoverRes(Context context) {
        String s = "collection_"+getId();
        return Utils.getResFromString(context,s);
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getKind_id() {
        return kind_id;
    }

    public void setKind_id(String kind_id) {
        this.kind_id = kind_id;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getName_tr() {
        return name_tr;
    }

    /**
     * Returns short_desc_tr only when getFanjian() is "2" and that text is non-empty; with "2" and
     * a null or empty short_desc_tr, or with any other setting, it returns short_desc, which may
     * itself be null.
     */
    public String getShort_desc() {
        if(XichuangzhuApplication.getInstance().getFanjian().equals("2")&& !TextUtils.isEmpty(short_desc_tr)){
            return short_desc_tr;
        }else {
            return short_desc;
        }
    }

    public void setName_tr(String name_tr) {
        this.name_tr = name_tr;
    }

    public String getAbbr_tr() {
        return abbr_tr;
    }

    public void setAbbr_tr(String abbr_tr) {
        this.abbr_tr = abbr_tr;
    }

    public String getDesc_tr() {
        return desc_tr;
    }

    public void setDesc_tr(String desc_tr) {
        this.desc_tr = desc_tr;
    }

    /**
     * book_id has no setter here and the constructors leave it null, so its value comes only from
     * a loaded row.
     */
    public String getBookId() {
        return book_id;
    }

    public boolean isOnLine() {
        return online;
    }

    public String getKind_tr() {
        return kind_tr;
    }

    public void setKind_tr(String kind_tr) {
        this.kind_tr = kind_tr;
    }


    /**
     * Omits short_desc, short_desc_tr, book_id and online, so log output does not show them.
     */
    @Override
    public String toString() {
        return "Collections{" +
                "id='" + id + '\'' +
                ", show_order='" + show_order + '\'' +
                ", works_count='" + works_count + '\'' +
                ", name='" + name + '\'' +
                ", abbr='" + abbr + '\'' +
                ", desc='" + desc + '\'' +
                ", cover='" + cover + '\'' +
                ", link='" + link + '\'' +
                ", kind_id='" + kind_id + '\'' +
                ", kind='" + kind + '\'' +
                ", name_tr='" + name_tr + '\'' +
                ", abbr_tr='" + abbr_tr + '\'' +
                ", desc_tr='" + desc_tr + '\'' +
                ", kind_tr='" + kind_tr + '\'' +
                '}';
    }

}
