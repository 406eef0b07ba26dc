/*
 * Maps one row of the authors table through ORMLite. It can also carry a Review in quotes, which
 * has no column and so is never read from or written to the table. The name, intro and dynasty
 * getters check the application's getFanjian() setting on each call. When it is "2", they return
 * the text run through JChineseConvertor's s2t, falling back to the stored text if the conversion
 * throws; every other getter returns its field as stored.
 */
package com.daltetec.xichuangzhu.lean.model;

import com.daltetec.xichuangzhu.lean.XichuangzhuApplication;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import taobe.tec.jcc.JChineseConvertor;

@DatabaseTable(tableName = "authors")
public class Authors implements Serializable {
    @DatabaseField(columnName = "id")
    private String id;

    /**
     * remoteId is a stored column with a getter only, so it is filled from rows, not from code
     * here.
     */
    @DatabaseField(columnName = "remote_id")
    private String remoteId;

    public String getRemoteId() {
        return remoteId;
    }

    @DatabaseField(columnName = "name")
    private String name;

    @DatabaseField(columnName = "intro")
    private String intro;

    @DatabaseField(columnName = "works_count")
    private String works_count;

    @DatabaseField(columnName = "dynasty")
    private String dynasty;

    @DatabaseField(columnName = "birth_year")
    private String birth_year;

    @DatabaseField(columnName = "death_year")
    private String death_year;

    @DatabaseField(columnName = "updated_at")
    private String updated_at;

    /**
     * views_count has no getter or setter; it is only mapped to its column.
     */
    @DatabaseField(columnName = "views_count")
    private String views_count;

    @DatabaseField(columnName = "baidu_wiki")
    private String baidu_wiki;

    private Review quotes;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Example: with getFanjian() "2" the result is s2t(name); with "1" or any other value it is
     * name itself. Any exception from the convertor yields the raw name instead of propagating.
     */
    public String getName() {
        if(XichuangzhuApplication.getInstance().getFanjian().equals("2")){
            try {
                return JChineseConvertor.getInstance().s2t(name);
            }catch (Exception e){
                return name;
            }
        }else {
            return name;
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIntro() {
        if(XichuangzhuApplication.getInstance().getFanjian().equals("2")){
            try {
                return JChineseConvertor.getInstance().s2t(intro);
            }catch (Exception e){
                return intro;
            }
        }else {
            return intro;
        }
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getWorks_count() {
        return works_count;
    }

    public void setWorks_count(String works_count) {
        this.works_count = works_count;
    }

    public String getDynasty() {
        if(XichuangzhuApplication.getInstance().getFanjian().equals("2")){
            try {
                return JChineseConvertor.getInstance().s2t(dynasty);
            }catch (Exception e){
                return dynasty;
            }
        }else {
            return dynasty;
        }
    }

    /**
     * Unlike getDynasty, this converts regardless of the getFanjian() setting, again returning the
     * raw value if the conversion throws.
     */
    public String getDynasty_tr() {

        try {
            return JChineseConvertor.getInstance().s2t(dynasty);
        }catch (Exception e){
            return dynasty;
        }

    }

    public void setDynasty(String dynasty) {
        this.dynasty = dynasty;
    }

    public String getBirth_year() {
        return birth_year;
    }

    public void setBirth_year(String birth_year) {
        this.birth_year = birth_year;
    }

    public String getDeath_year() {
        return death_year;
    }

    public void setDeath_year(String death_year) {
        this.death_year = death_year;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getBaidu_wiki() {
        return baidu_wiki;
    }

    public void setBaidu_wiki(String baidu_wiki) {
        this.baidu_wiki = baidu_wiki;
    }

    public Review getQuotes() {
        return quotes;
    }

    public void setQuotes(Review review) {
        this.quotes = review;
    }

    /**
     * Prints raw fields, so name, intro and dynasty appear unconverted; remoteId, views_count and
     * quotes are left out.
     */
    @Override
    public String toString() {
        return "Authors{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", intro='" + intro + '\'' +
                ", works_count='" + works_count + '\'' +
                ", dynasty='" + dynasty + '\'' +
                ", birth_year='" + birth_year + '\'' +
                ", death_year='" + death_year + '\'' +
                ", updated_at='" + updated_at + '\'' +
                ", baidu_wiki='" + baidu_wiki + '\'' +
                '}';
    }
}
