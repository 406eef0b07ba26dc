/*
 * Holds display data for one font entry in memory only: it has no persistence annotations and no
 * cloud base class, and every accessor simply reads or writes its field.
 */
package com.daltetec.xichuangzhu.lean.model;

/**
 * 字体实体类
 */

public class TextFontModel {
    /**
     * type is stored and returned as given; nothing in this class reads it.
     */
    private int type;
    private String fontName;//字体名称
    private String fontUrl;//字体网络下载地址
    private int fontSize;//字体大小
    private String fileUrl;//字体地址
    private boolean isVip;
    private boolean isLoad;//是否已经下载了
    private boolean isChecked;//字体是否已选中
    /**
     * fontSrc is set only by the longer constructor or by setFontSrc.
     */
    private int fontSrc;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }


    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public String getFontUrl() {
        return fontUrl;
    }

    public void setFontUrl(String fontUrl) {
        this.fontUrl = fontUrl;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public boolean isVip() {
        return isVip;
    }

    public void setVip(boolean vip) {
        isVip = vip;
    }

    public boolean isLoad() {
        return isLoad;
    }

    public void setLoad(boolean load) {
        isLoad = load;
    }

    /**
     * Sets only type, fontName and isLoad; fontUrl and fileUrl stay null, fontSize and fontSrc
     * stay 0, and isVip and isChecked stay false.
     */
    public TextFontModel(int type, String fontName, boolean isLoad) {
        this.type = type;
        this.fontName = fontName;
        this.isLoad = isLoad;
    }

    /**
     * Fills every field except isVip and isChecked, which neither constructor sets, so both start
     * false until their setters are called.
     */
    public TextFontModel(int type, String fontName, String fontUrl, int fontSize, String fileUrl, int fontSrc, boolean isLoad) {
        this.type = type;
        this.fontName = fontName;
        this.fontUrl = fontUrl;
        this.fontSize = fontSize;
        this.fileUrl = fileUrl;
        this.fontSrc = fontSrc;
        this.isLoad = isLoad;
    }

    public int getFontSrc() {
        return fontSrc;
    }

    public void setFontSrc(int fontSrc) {
        this.fontSrc = fontSrc;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
