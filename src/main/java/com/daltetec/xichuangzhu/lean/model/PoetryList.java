/*
 * Wraps the cloud class "List" for a user's poetry list, reading the name, owner, works count,
 * order and secret flag by key.
 */
package com.daltetec.xichuangzhu.lean.model;

import android.text.TextUtils;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;

/**
 * My poetryList Model<br/>
 * Table:List
 */

@AVClassName("List")
public class PoetryList extends AVObject {

    public String getName() {
        return getString("name");
    }

    public AVUser getUser() {
        return getAVUser("user");
    }

    public int getWorkCount() {
        return getInt("worksCount");
    }

    public int getOrder() {
        return getInt("showOrder");
    }

    public void setOrder(int showOrder) {
        put("showOrder", showOrder);
    }

    public Boolean getSecret() {
        return getBoolean("secret");
    }
    /**
     * Uses the cover file's URL when a file exists and its URL is non-empty; otherwise it returns
     * a fixed default image address.
     */
    public String getCoverimg(){
        String path="";
        if(getAVFile("cover")!=null){
           path= getAVFile("cover").getUrl();
        }
        return (TextUtils.isEmpty(path)) ? "http://files.app.example/c3b740afe0edc90abe7e.png" : path;
    }
}
