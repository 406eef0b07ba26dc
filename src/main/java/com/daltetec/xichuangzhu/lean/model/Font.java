/*
 * Wraps a record of the cloud class "Font", registered through @AVClassName on an AVObject
 * subclass, and reads each property by key at call time. The getters combine those properties with
 * app state: the getFanjian() setting, the default night mode, saved choices in
 * SharedParametersService and files on disk. A font belongs to a FontGroup, and several checks go
 * through that group's object id.
 */
package com.daltetec.xichuangzhu.lean.model;

import android.content.Context;
import android.support.v7.app.AppCompatDelegate;
import android.text.TextUtils;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.daltetec.xichuangzhu.lean.SharedParametersService;
import com.daltetec.xichuangzhu.lean.XichuangzhuApplication;
import com.daltetec.xichuangzhu.lean.utils.FileUtils;

/**
 * own class for Font
 */

@AVClassName("Font")
public class Font extends AVObject {
    public FontGroup getGroup(){
        return (FontGroup) getAVObject("group");
    }
    public String getGroupId(){
        return getGroup().getObjectId();
    }
    public String getName() {
        if(XichuangzhuApplication.getInstance().getFanjian().equals("2")){
            return getString("nameTr");
        }else {
            return getString("name");
        }
    }

    public String getUrl() {
        return getString("url");
    }

    public boolean isSystem(){
        return getBoolean("isSystem");
    }

    /**
     * Returns 0 when getName() yields null, which depends on the getFanjian() setting as well as
     * on the stored names; otherwise it returns the stored price.
     */
    public int getPrice() {
        if (getName() == null) {
            return 0;
        }
        return getInt("price");
    }

    public int getPayKind() {
        return getInt("payKind");
    }

    public int getChineseKind(){
        return getInt("chineseKind");
    }

    /**
     * chineseKind 0 uses previewImage and 1 uses previewImageTr; any other value follows
     * getFanjian(), where "2" picks the Tr image and anything else the plain one. Night mode adds
     * Night, so kind 2 with setting "2" and night mode on gives previewImageTrNight. A missing
     * file yields an empty string.
     */
    public String getImage() {
        AVFile file = null;
        if(getChineseKind()==0){
            if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                file = getAVFile("previewImageNight");
            }else {
                file = getAVFile("previewImage");
            }
        }else if(getChineseKind()==1){
            if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                file = getAVFile("previewImageTrNight");
            }else {
                file = getAVFile("previewImageTr");
            }
        }else {
            if(XichuangzhuApplication.getInstance().getFanjian().equals("2")){
                if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                    file = getAVFile("previewImageTrNight");
                }else {
                    file = getAVFile("previewImageTr");
                }
            }else {
                if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                    file = getAVFile("previewImageNight");
                }else {
                    file = getAVFile("previewImage");
                }
            }
        }
        if(file == null){
            return "";
        }
        return file.getUrl();
    }
    /**
     * payKind 0, 1 and 2 map to free, VIP and paid; other values make all three checks false.
     */
    public boolean isFree(){
        return getInt("payKind") == 0;
    }
    public boolean isVip(){
        return getInt("payKind") == 1;
    }
    public boolean isPay(){
        return getInt("payKind") == 2;
    }

    /**
     * Two fixed group ids, the same defaults isChecked uses, count as loaded without a file. Any
     * other font is loaded when a file named by its object id exists under
     * FileUtils.getXczDbPath().
     */
    public boolean isLoad(){
        if(getGroupId().equals("5c0b87a9303f39005f7233e5")||
                getGroupId().equals("5c00a330808ca400729ac8d9")){
            return true;
        }else {
            return FileUtils.isFileExist(FileUtils.getXczDbPath()+getObjectId());
        }

    }

    public boolean isBought(){
        return getBoolean("isBought");
    }
    /**
     * put only changes this object's local data; nothing here saves it to the server.
     */
    public void setIsBought(boolean isBought){
        put("isBought",isBought);
    }
    /**
     * Reads the chosen group id under FONT_GROUP_POETRY or FONT_GROUP, falls back to a fixed
     * default id when none is saved, and compares it with this font's group id.
     */
    public boolean isChecked(Context c,boolean isPoetry){
        String checkedId = "";
        if(isPoetry){
            checkedId = SharedParametersService.getStringValue(c,"FONT_GROUP_POETRY");
            if(TextUtils.isEmpty(checkedId)){
                checkedId = "5c0b87a9303f39005f7233e5";
            }
        }else {
            checkedId = SharedParametersService.getStringValue(c, "FONT_GROUP");
            if(TextUtils.isEmpty(checkedId)){
                checkedId = "5c00a330808ca400729ac8d9";
            }
        }
        return getGroupId().equals(checkedId);
    }
    public boolean needSimple(){
        return getBoolean("simplifiedChineseRequired");
    }
    public boolean needTradtional(){
        return getBoolean("traditionalChineseRequired");
    }
}
