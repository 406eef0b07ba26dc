/*
 * Row of the local ORMLite "authors" table, with every column, counts and years included, stored
 * as a string. Name, intro and dynasty are kept as stored. When getFanjian() returns "2", they are
 * converted with JChineseConvertor.s2t on each read, and the raw text is returned if conversion
 * throws. toAuthors turns a row into a backend Authors reference keyed by its remote id and copies
 * the fields across.
 */
package com.daltetec.com.xichuangzhu.model;

import cn.leancloud.AVException;
import cn.leancloud.AVObject;

import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import taobe.tec.jcc.JChineseConvertor;

@DatabaseTable(tableName = "authors")
public class LocalAuthors implements Serializable {

    @DatabaseField(columnName = "id")
    private String id;
    @DatabaseField(columnName = "remote_id")
    private String remoteId;
    @DatabaseField(columnName = "name")
    private String name;
    @DatabaseField(columnName = "intro")
    private String intro;
    @DatabaseField(columnName = "works_count")
    private String works_count;
    @DatabaseField(columnName = "views_count")
    private String views_count;
    @DatabaseField(columnName = "dynasty")
    private String dynasty;
    @DatabaseField(columnName = "birth_year")
    private String birth_year;
    @DatabaseField(columnName = "death_year")
    private String death_year;
    @DatabaseField(columnName = "updated_at")
    private String updated_at;
    @DatabaseField(columnName = "baidu_wiki")
    private String baidu_wiki;

    @DatabaseField(columnName = "works_shi_count")
    private String works_shi_count;
    @DatabaseField(columnName = "works_ci_count")
    private String works_ci_count;
    @DatabaseField(columnName = "works_wen_count")
    private String works_wen_count;
    @DatabaseField(columnName = "works_qu_count")
    private String works_qu_count;
    @DatabaseField(columnName = "works_fu_count")
    private String works_fu_count;
    /**
     * Not a database column, so ORMLite neither loads nor stores it.
     */
    private Review quotes;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        if (XichuangzhuApplication.getInstance().getFanjian().equals("2")) {
            try {
                return JChineseConvertor.getInstance().s2t(name);
            } catch (Exception e) {
                return name;
            }
        } else return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIntro() {
        if (XichuangzhuApplication.getInstance().getFanjian().equals("2")) {
            try {
                return JChineseConvertor.getInstance().s2t(intro);
            } catch (Exception e) {
                return intro;
            }
        } else return intro;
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
        if (XichuangzhuApplication.getInstance().getFanjian().equals("2")) {
            try {
                return JChineseConvertor.getInstance().s2t(dynasty);
            } catch (Exception e) {
                return dynasty;
            }
        } else return dynasty;
    }

    /**
     * Converts regardless of the script mode; this is the value toAuthors puts into dynastyTr.
     */
    public String getDynasty_tr() {
        try {
            return JChineseConvertor.getInstance().s2t(dynasty);
        } catch (Exception e) {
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

    public void setQuotes(Review quotes) {
        this.quotes = quotes;
    }

    @Override
    public String toString() {
        // Labels itself "Authors" and prints the raw, unconverted fields. The remote id, views and
        // per-kind counts are left out.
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

    public String getRemoteId() {
        return remoteId;
    }

    public Authors toAuthors() {
        // createWithoutData builds a reference that holds only the remote id. If it throws, the
        // trace is printed and authors stays null; the setters below then throw inside the second
        // try, so null is returned.
        Authors authors = null;
        try {
            authors = AVObject.createWithoutData(Authors.class, remoteId);
        } catch (AVException e) {
            e.printStackTrace();
        }
        // All copies share one try, so a failure silently stops the rest and the order matters.
        // For example, id "12" with works_count "" sets everything else, then Integer.parseInt("")
        // throws and only worksCount is missing. A non-numeric id instead stops before anything is
        // copied.
        try {
            authors.setLocalAuthorId(Integer.parseInt(id));
            // Name, dynasty and intro go through the mode-dependent getters, so in mode "2" the
            // base keys of the Authors object receive converted text.
            authors.setName(getName());
            authors.setBaidu_wiki(baidu_wiki);
            authors.setBirth_year(birth_year);
            authors.setDeath_year(death_year);
            authors.setDynasty(getDynasty());
            authors.setDynasty_tr(getDynasty_tr());
            authors.setIntro(getIntro());
            authors.setWorkCount(Integer.parseInt(getWorks_count()));
        } catch (Exception e) {
        }
        return authors;
    }

    /**
     * Per-kind counts are returned as stored strings, and toAuthors does not copy them.
     */
    public String getWorks_shi_count() {
        return works_shi_count;
    }

    public String getWorks_ci_count() {
        return works_ci_count;
    }

    public String getWorks_wen_count() {
        return works_wen_count;
    }

    public String getWorks_qu_count() {
        return works_qu_count;
    }

    public String getWorks_fu_count() {
        return works_fu_count;
    }
}
