/*
 * Maps the "Couplet" cloud class to typed getters for its upper line, lower line, horizontal
 * scroll, owning user and secret flag.
 */
package com.daltetec.com.xichuangzhu.springfestival;

import cn.leancloud.AVObject;
import cn.leancloud.AVUser;
import cn.leancloud.annotation.AVClassName;

@AVClassName("Couplet")
public class Couplet extends AVObject {
    public String getUp(){
        return this.getString("up");
    }
    public String getDown(){
        return this.getString("down");
    }
    public String getHorizon(){
        // Returns "" instead of null, so callers can call length or reverse on the result
        // directly.
        return this.getString("horizon") == null ? "" : this.getString("horizon");
    }

    public AVUser getUser(){
        return (AVUser) this.getAVObject("user");
    }

    public boolean isSecret(){
        return this.getBoolean("secret");
    }

}
