/*
 * Wraps the cloud class "FontGroup", which holds a list of Font objects and a list of tags.
 * getFont and getMyFont each choose one font from that list: a single entry wins outright, and
 * otherwise the first font whose chineseKind fits the getFanjian() setting is chosen. getFontByTag
 * routes a tag to one of these two methods.
 */
package com.daltetec.xichuangzhu.lean.model;

import android.text.TextUtils;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.daltetec.xichuangzhu.lean.XichuangzhuApplication;
import com.daltetec.xichuangzhu.lean.utils.Utils;

import java.util.List;

/**
 * own class for FontGroup
 */

@AVClassName("FontGroup")
public class FontGroup extends AVObject {
    public List<Font> getFonts(){
        return getList("fonts",Font.class);
    }

    /**
     * Kind 0 is wanted when getFanjian() is "1", and kind 1 for any other value. A null list, an
     * empty list or no font of the wanted kind gives null.
     */
    public Font getFont(){
        List<Font> list = getFonts();
        if(list==null){
            return null;
        }
        if(list.size()==1){
            return list.get(0);
        }else {
            int chineseKind = "1".equals(XichuangzhuApplication.getInstance().getFanjian()) ?0 :1;
            for (Font font:list){
                if(font.getChineseKind() == chineseKind){
                    return font;
                }
            }
            return null;
        }
    }
    /**
     * return 我的字体
     * @return Font
     */
    private Font getMyFont(){
        // Applies the same choice as getFont but also requires the font to be usable. For a VIP
        // user (per Utils.isVip) the font must be VIP, free or bought; for other users it must be
        // free or bought. In a longer list, a font of the right kind that fails this test is
        // skipped and the scan goes on.
        List<Font> list = getFonts();
        if(list==null){
            return null;
        }
        if(list.size()==1){
            Font font = list.get(0);

            if (Utils.isVip(AVUser.getCurrentUser())) {
                if(font.isVip()||font.isFree()||font.isBought()){
                    return font;
                }
                return null;
            } else {
                if(font.isFree()||font.isBought()){
                    return font;
                }
                return null;
            }

        }else {
            int chineseKind = "1".equals(XichuangzhuApplication.getInstance().getFanjian()) ?0 :1;
            for (Font font:list){
                if(font.getChineseKind() == chineseKind){
                    if (Utils.isVip(AVUser.getCurrentUser())) {
                        if(font.isVip()||font.isFree()||font.isBought()){
                            return font;
                        }
                    } else {
                        if(font.isFree()||font.isBought()){
                            return font;
                        }
                    }
                }
            }
            return null;
        }

    }

    /**
     * 根据tag 获取 font
     * @param tag String
     */
    public Font getFontByTag(String tag){
        // An empty or null tag gives null. "全部" and "我的" are matched before the group's own tags,
        // and a tag found in getTags returns getFont.
        if(TextUtils.isEmpty(tag)){
            return null;
        }
        if("全部".equals(tag)){
            return getFont();
        }
        if("我的".equals(tag)){
            return getMyFont();
        }
        List<String> tagList = getTags();
        if(tagList==null){
            return null;
        }
        if(tagList.contains(tag)){
            return getFont();
        }
        return null;
    }

    public String getName() {

        if(getFont()==null){
            return "";
        }
        return getFont().getName();
    }

    /**
     * This tests for "1" while most other getters here test for "2", so every value other than "1"
     * returns descTr.
     */
    public String getDesc(){
        if(XichuangzhuApplication.getInstance().getFanjian().equals("1")){
            return getString("desc");
        }else {
            return getString("descTr");
        }
    }

    public List<String> getTags(){
        return getList("tags");
    }
}
