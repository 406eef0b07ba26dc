/*
 * Typed view of the server-side "CollectPost" record that reads the three boolean keys
 * isWorkWriting, isWorkNote and isWorkAudio by name.
 */
package com.daltetec.com.xichuangzhu.poetry.model;

import cn.leancloud.AVObject;
import cn.leancloud.annotation.AVClassName;

@AVClassName(value = "CollectPost")
public class CollectPost extends AVObject {
    public boolean getIsWorkWriting() {
        return this.getBoolean("isWorkWriting");
    }

    public boolean getIsWorkNote() {
        return this.getBoolean("isWorkNote");
    }

    public boolean getIsWorkAudio() {
        return this.getBoolean("isWorkAudio");
    }

}
