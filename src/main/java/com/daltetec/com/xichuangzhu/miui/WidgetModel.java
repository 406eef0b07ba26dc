/*
 * Plain holder for one widget entry: display text, image source and the ids used to open it.
 */
package com.daltetec.com.xichuangzhu.miui;

class WidgetModel {
    public String title;
    public String content;
    public int bmp;
    public String imageUrl;
    public int workLocalId;
    public int quoteLocalId;
    public String quote;
    public String dynasty;
    public String authorName;
    public String authorId;
    public String workId;
    public int worksCount;
}
