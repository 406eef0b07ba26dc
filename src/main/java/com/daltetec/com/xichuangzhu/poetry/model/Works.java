/*
 * Wraps a LeanCloud "Work" record, a poem with its text, notes and author details, and picks which
 * stored variant of each field to show. Most text getters return the key's "Tr" counterpart only
 * when getFanjian() is "2" and that counterpart is non-empty, and otherwise the plain key.
 * getTitle and getContent first consult a font group saved in shared preferences and use the
 * getFanjian() rule only when none can be read. Setters write the plain keys, apart from
 * setTitleTr, setContentTr and setAuthorDescTr. mapToWorks builds works from plain maps.
 */
package com.daltetec.com.xichuangzhu.poetry.model;

import android.text.TextUtils;

import cn.leancloud.AVObject;
import cn.leancloud.annotation.AVClassName;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.model.Appreciation;
import com.daltetec.com.xichuangzhu.model.Authors;
import com.daltetec.com.xichuangzhu.model.Font;
import com.daltetec.com.xichuangzhu.model.FontGroup;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Binds this subclass to the LeanCloud class "Work", whose field keys the getters and setters
 * below read and write through getString, getInt and put.
 */
@AVClassName("Work")
public class Works extends AVObject {

    /**
     * Values set here go straight into the object's data, so a Works built locally (toWorks,
     * mapToWorks) keeps them when it is handed to another screen as toString().
     */
    public Works() {
        totallyOverwrite = true;
    }

    /**
     * A plain Java field, separate from the "workId" key used by getLocalWorkId and
     * setLocalWorkId.
     */
    private int workId;
    public String getForeword() {
        // Falls back to "foreword" whenever "forewordTr" is empty, so a record with no traditional
        // text still shows something in mode "2". The other single-rule getters follow the same
        // pattern.
        if(XichuangzhuApplication.getInstance().getFanjian().equals("2")
                && !TextUtils.isEmpty(getString("forewordTr"))){
            return getString("forewordTr");
        }else{
            return getString("foreword");
        }
    }

    public void setForeword(String foreword) {
        put("foreword",foreword);
    }

    /**
     * The saved poetry font group takes priority over the getFanjian() setting. A font needing
     * simple text forces "title", and one needing traditional text forces "titleTr", falling back
     * to "title" when it is empty. Only when the font requires neither does the getFanjian() rule
     * apply.
     */
    public String getTitle() {
        // The font group is stored as serialized text; when nothing is saved or parsing yields
        // null, the group check is skipped and the getFanjian() rule at the end decides.
        String s = (String) SharedPreferenceUtils.get(XichuangzhuApplication.mContext, "FONT_GROUP_MODEL_POETRY");
        try {
            FontGroup group = (FontGroup) AVObject.parseAVObject(s);
            if (group != null) {
                // If getFont() returns null, the NullPointerException is caught below and control
                // reaches the getFanjian() fallback.
                Font font = group.getFont();
                if (font.needSimple()) {
                    return getString("title");
                } else {
                    if (font.needTradtional()) {
                        // Like the getFanjian() branches, an empty "titleTr" falls back to "title".
                        return TextUtils.isEmpty(getString("titleTr")) ? getString("title") : getString("titleTr");
                    } else {
                        if (XichuangzhuApplication.getInstance().getFanjian().equals("2")
                                && !TextUtils.isEmpty(getString("titleTr"))) {
                            return getString("titleTr");
                        } else {
                            return getString("title");
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        if(XichuangzhuApplication.getInstance().getFanjian().equals("2")
                && !TextUtils.isEmpty(getString("titleTr"))){
            return getString("titleTr");
        }else{
            return getString("title");
        }
    }

    /**
     * Writes only "title"; getTitle can still return an older "titleTr" ahead of it in traditional
     * mode unless setTitleTr is also called.
     */
    public void setTitle(String title) {
        put("title",title);
    }

    public void setTitleTr(String title) {
        put("titleTr",title);
    }

    public String getBaidu_wiki() {
        return getString("baiduWiki");
    }

    public void setBaidu_wiki(String baidu_wiki) {
        put("baiduWiki",baidu_wiki);
    }

    public Authors getObjectAuthor() {
        // Returns the "author" field cast to Authors; it holds whatever object is stored under
        // that key.
        return (Authors)getAVObject("author");
    }

    public String getAuthor() {
        if(XichuangzhuApplication.getInstance().getFanjian().equals("2")
                && !TextUtils.isEmpty(getString("authorNameTr"))){
            return getString("authorNameTr");
        }else{
            return getString("authorName");
        }
    }

    /**
     * Writes "authorName", the key getAuthor reads when not in mode "2" or when "authorNameTr" is
     * empty.
     */
    public void setAuthor(String author) {
        put("authorName",author);
    }

    public String getDynasty() {
        if(XichuangzhuApplication.getInstance().getFanjian().equals("2")
                && !TextUtils.isEmpty(getString("dynastyTr"))){
            return getString("dynastyTr");
        }else{
            return getString("dynasty");
        }
    }

    public void setDynasty(String dynasty) {
        put("dynasty",dynasty);
    }

    /**
     * 体裁
     */
    public String getKind_cn() {
        return getString("kindCN");
    }

    public void setKind_cn(String kind_cn) {
        put("kindCN",kind_cn);
    }

    /**
     * Uses the same decision order as getTitle, with "content" and "contentTr" in place of the
     * title keys.
     */
    public String getContent() {
        String s = (String)SharedPreferenceUtils.get(XichuangzhuApplication.mContext,"FONT_GROUP_MODEL_POETRY");
        try {
            FontGroup group = (FontGroup) AVObject.parseAVObject(s);
            if (group != null) {
                Font font = group.getFont();
                if(font.needSimple()){
                    return getString("content");
                }else{
                    if(font.needTradtional()){
                        // An empty "contentTr" falls back to "content".
                        return TextUtils.isEmpty(getString("contentTr")) ? getString("content") : getString("contentTr");
                    }else{
                        if(XichuangzhuApplication.getInstance().getFanjian().equals("2")
                                && !TextUtils.isEmpty(getString("contentTr"))){
                            return getString("contentTr");
                        }else{
                            return getString("content");
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        if(XichuangzhuApplication.getInstance().getFanjian().equals("2")
                && !TextUtils.isEmpty(getString("contentTr"))){
            return getString("contentTr");
        }else{
            return getString("content");
        }
    }

    /**
     * Writes only "content"; callers that want a traditional variant also need setContentTr.
     */
    public void setContent(String content) {
        put("content",content);
    }

    public void setContentTr(String contentTr) {
        put("contentTr",contentTr);
    }

    public String getIntro() {
        if(XichuangzhuApplication.getInstance().getFanjian().equals("2")
                && !TextUtils.isEmpty(getString("introTr"))){
            return getString("introTr");
        }else{
            return getString("intro");
        }
    }

    public void setIntro(String introduction) {
        put("intro",introduction);
    }

    public String getLayout() {
        return getString("layout");
    }

    public void setLayout(String layout) {
        put("layout",layout);
    }

    /**
     * Returns "highlightedAt" in epoch milliseconds, or the current time when the field is
     * missing, so an unset value reads as "now" rather than 0.
     */
    public long getCreated_at() {
        Date date = getDate("highlightedAt");
        if (date == null) {
            date = new Date();
        }
        return date.getTime();
    }

    public void setCreated_at(Date created_at) {
        put("highlightedAt",created_at);
    }

    public String getAnnotation() {
        if(XichuangzhuApplication.getInstance().getFanjian().equals("2")
                && !TextUtils.isEmpty(getString("annotationTr"))){
            return getString("annotationTr");
        }else{
            return getString("annotation");
        }
    }

    public void setAnnotation(String annotation) {
        put("annotation",annotation);
    }

    public String getTranslation() {
        if(XichuangzhuApplication.getInstance().getFanjian().equals("2")
                && !TextUtils.isEmpty(getString("translationTr"))){
            return getString("translationTr");
        }else{
            return getString("translation");
        }
    }

    public void setTranslation(String translation) {
        put("translation",translation);
    }

    /**
     * Tries JSON text first and a stored list second. Example: in mode "2" with "appreciationsTr"
     * empty, the plain "appreciations" text is used; if that is empty as well, the list path below
     * runs.
     */
    public List<Appreciation> getAppreciation() {
        String s = null;
        if(XichuangzhuApplication.getInstance().getFanjian().equals("2")
                && !TextUtils.isEmpty(getString("appreciationsTr"))){
            s = getString("appreciationsTr");
            L.i("app==11="+s);
        }else{
            s = getString("appreciations");
            L.i("app=="+s);
        }
        // No JSON text was found, so the field is read as a list instead, and convertToApp turns
        // it into Appreciation objects.
        if (TextUtils.isEmpty(s)) {
            try {
                List l=null;
                // The list path checks for null rather than emptiness, so in mode "2" any non-null
                // "appreciationsTr" list is used, even an empty one.
                if(XichuangzhuApplication.getInstance().getFanjian().equals("2")
                        && getList("appreciationsTr") != null){
                    l = getList("appreciationsTr");
                    L.i("app==l="+l);
                }else{
                    l = getList("appreciations");
                    L.i("app==l2="+l);
                }
                L.i("app=s="+l);
                return Appreciation.convertToApp(l);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            // The anonymous TypeToken keeps the generic type List<Appreciation> at runtime, so
            // Gson builds Appreciation elements rather than maps.
            return new Gson().fromJson(s, new TypeToken<List<Appreciation>>() {}.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when Gson throws on malformed text, so callers must handle a null list.
        return null;
    }

    /**
     * Stores JSON text under "appreciations", the first form getAppreciation tries to parse.
     */
    public void setAppreciation(String appreciation) {
        put("appreciations",appreciation);
    }

    public String getMasterComment() {
        if(XichuangzhuApplication.getInstance().getFanjian().equals("2")
                && !TextUtils.isEmpty(getString("masterCommentTr"))) {
            return getString("masterCommentTr");
        }else{
            return getString("masterComment");
        }
    }

    public void setMasterComment(String masterComment) {
        put("masterComment",masterComment);
    }

    public int getLocalWorkId() {
        return getInt("workId");
    }

    public void setLocalWorkId(int localWorkId) {
        put("workId",localWorkId);
    }

    public int getPostCount() {
        return getInt("postsCount");
    }

    public String getAuthorDesc() {
        if(XichuangzhuApplication.getInstance().getFanjian().equals("2")
                && !TextUtils.isEmpty(getString("authorDescTr"))) {
            return getString("authorDescTr");
        }else{
            return getString("authorDesc");
        }
    }

    public void setAuthorDesc(String authorDesc) {
        put("authorDesc",authorDesc);
    }

    public void setAuthorDescTr(String authorDesc) {
        put("authorDescTr",authorDesc);
    }

    //体裁
    public String getKind() {
        return getString("kind");
    }

    public void setKind(String kind) {
        put("kind",kind);
    }

    /**
     * Exact, case-sensitive match; a null or differently cased kind gives false.
     */
    public boolean isShi(){
        return "shi".equals(getKind());
    }

    /**
     * authorId and authorWorksCount are plain fields and are never written with put(), so they are
     * not part of the object's stored data.
     */
    String authorId;
    /**
     * Returns the first sentence of getContent(), ending at the earlier of the first "。" or "？".
     * Example: "床前明月光，疑是地上霜。举头望明月？" gives index1 11 and index2 17, so the result is substring(0,
     * 12), "床前明月光，疑是地上霜。".
     */
    public String getSubTitle() {
        String content = getContent();
        if(TextUtils.isEmpty(content)) return "";
        String title ="";
        try {
            int index1 = content.indexOf("。");
            int index2 = content.indexOf("？");
            L.i("index=="+index1+"="+index2);
            int idx = Math.min(index1, index2);
            // With one mark missing, min() is -1, so the other index is taken instead. With both
            // missing, idx stays -1 and substring(0, 0) yields "".
            if(idx == -1) idx = Math.max(index1, index2);
            title = content.substring(0, idx+1);
        }catch (Exception e){
        }
        return !TextUtils.isEmpty(title) ? title :"";
    }
    String authorWorksCount;
    public void setAuthorWorks(String works){
        authorWorksCount = works;
    }

    public String getAuthorWorksCount() {
        return authorWorksCount;
    }
    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }
    public String getAuthorId() {
        return authorId;
    }

    /**
     * Each map becomes a Work whose object id is "remote_id". The highlighted title and content
     * are stored under the plain "title" and "content" keys, so the getters return them in every
     * mode.
     */
    public static List<Works> mapToWorks(List<Map> works){
        List<Works> models = new ArrayList<>();
        for(Map m :works){
            try {
                // A null input list throws here, outside the try block, instead of returning an
                // empty result.
                Works w = AVObject.createWithoutData(Works.class, (String) m.get("remote_id"));
                w.setTitle((String) m.get("highlightTitle"));
                w.setContent((String) m.get("highlightContent"));
                w.setDynasty((String) m.get("dynasty"));
                w.setAuthor((String) m.get("authorName"));
                // A missing "localId" unboxes null and throws, and a non-Integer value fails the
                // cast. Either exception is caught below, and that entry is left out, so the
                // result can be shorter than the input.
                w.setLocalWorkId((Integer) m.get("localId"));
                models.add(w);
            }catch (Exception e){
                e.printStackTrace();
            }

        }
        return models;
    }
}
