/*
 * Wraps the backend "Author" record and reads its name, intro and dynasty in the script the app is
 * set to. When getFanjian() returns "2" and the Tr-suffixed field is non-empty, that field is
 * used; otherwise the base field is used. Setters write only the base keys, so a value set with
 * setName can still be hidden by an existing nameTr. Counts and years are read straight from the
 * record data.
 */
package com.daltetec.com.xichuangzhu.model;

import android.text.TextUtils;

import cn.leancloud.AVObject;
import cn.leancloud.annotation.AVClassName;

import com.daltetec.com.xichuangzhu.XichuangzhuApplication;

@AVClassName("Author")
public class Authors extends AVObject {

    private int authorId;
    /**
     * Held only in this Java field and never put into the record data, so it is not part of what
     * the backend object stores.
     */
    private Review quotes;

    public Authors() {
    }

    public String getName() {
        // Falls back to "name" when nameTr is null or empty. For example, an author with no Tr
        // entry shows the base name in mode "2".
        if (XichuangzhuApplication.getInstance().getFanjian().equals("2") && !TextUtils.isEmpty(getString("nameTr"))) {
            return getString("nameTr");
        } else return getString("name");
    }

    public void setName(String name) {
        put("name", name);
    }

    public String getIntro() {
        if (XichuangzhuApplication.getInstance().getFanjian().equals("2") && !TextUtils.isEmpty(getString("descTr"))) {
            return getString("descTr");
        } else return getString("desc");
    }

    public void setIntro(String intro) {
        put("desc", intro);
    }

    public String getDynasty() {
        if (XichuangzhuApplication.getInstance().getFanjian().equals("2") && !TextUtils.isEmpty(getString("dynastyTr"))) {
            return getString("dynastyTr");
        } else return getString("dynasty");
    }

    public void setDynasty(String dynasty) {
        put("dynasty", dynasty);
    }

    public String getBirth_year() {
        return getString("birthYear");
    }

    public void setBirth_year(String birth_year) {
        put("birthYear", birth_year);
    }

    public String getDeath_year() {
        return getString("deathYear");
    }

    public void setDeath_year(String death_year) {
        put("deathYear", death_year);
    }

    public String getBaidu_wiki() {
        return getString("baiduWiki");
    }

    public void setBaidu_wiki(String baidu_wiki) {
        put("baiduWiki", baidu_wiki);
    }

    public String getDynasty_tr() {
        return getString("dynastyTr");
    }

    public void setDynasty_tr(String dynasty_tr) {
        put("dynastyTr", dynasty_tr);
    }

    /**
     * Reads the "authorId" key of the record data, not the authorId field declared above.
     */
    public int getLocalAuthorId() {
        return getInt("authorId");
    }

    public void setLocalAuthorId(int localAuthorId) {
        put("authorId", localAuthorId);
    }

    public int getWorksCount() {
        return getInt("worksCount");
    }

    /**
     * Writes the same "worksCount" key that getWorksCount reads.
     */
    public void setWorkCount(int workCount) {
        put("worksCount", workCount);
    }

    public int getWorksShiCount() {
        return getInt("worksShiCount");
    }

    public int getWorksCiCount() {
        return getInt("worksCiCount");
    }

    public int getWorksWenCount() {
        return getInt("worksWenCount");
    }

    public int getWorksQuCount() {
        return getInt("worksQuCount");
    }

    public int getWorksFuCount() {
        return getInt("worksFuCount");
    }

    public Review getQuotes() {
        return quotes;
    }

    public void setQuotes(Review quotes) {
        this.quotes = quotes;
    }
}
