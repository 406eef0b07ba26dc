/*
 * Wraps the backend "FontGroupTag" record: its name, which can be set, and the count of font
 * groups stored with it.
 */
package com.daltetec.com.xichuangzhu.model;

import cn.leancloud.AVObject;
import cn.leancloud.annotation.AVClassName;

@AVClassName("FontGroupTag")
public class FontGroupTag extends AVObject {
    public String getName(){
        return this.getString("name");
    }

    public int getCount(){
        return this.getInt("fontGroupsCount");
    }

    public void setName(String name){
        this.put("name",name);
    }
}
