/*
 * Wraps the cloud class "FontGroupTag", reading its name and fontGroupsCount by key; setName only
 * changes local data.
 */
package com.daltetec.xichuangzhu.lean.model;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

/**
 * own class for FontGroupTag
 */

@AVClassName("FontGroupTag")
public class FontGroupTag extends AVObject {
    public String getName(){
        return getString("name");
    }
    public int getCount(){
        return getInt("fontGroupsCount");
    }
    public void setName(String name) {
        put("name",name);
    }
}
