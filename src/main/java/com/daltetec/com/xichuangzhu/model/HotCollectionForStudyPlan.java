/*
 * Wraps the "HotCollectionForStudyPlan" record. It reads the linked collection's name and the
 * cover file's URL, and either gives an empty string when the linked object or file is absent.
 */
package com.daltetec.com.xichuangzhu.model;

import cn.leancloud.AVFile;
import cn.leancloud.AVObject;
import cn.leancloud.annotation.AVClassName;

@AVClassName("HotCollectionForStudyPlan")
public class HotCollectionForStudyPlan extends AVObject {


    public AVObject getCollection() {
        return getAVObject("collection");
    }

    public String getName() {
        if (getCollection() == null) return "";
        return getCollection().getString("name");
    }

    public String getCover() {
        AVFile avFile = getAVFile("cover");
        if (avFile == null) return "";
        return avFile.getUrl();
    }
}
