/*
 * Gives typed access to a LeanCloud CollectPost object; each getter reads one boolean key
 * (isWorkWriting, isWorkNote, isWorkAudio) from the object's stored fields.
 */
package com.daltetec.xichuangzhu.lean.poetry.model;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

@AVClassName("CollectPost")
public class CollectPost extends AVObject {

    public boolean getIsWorkWriting() {
        return getBoolean("isWorkWriting");
    }
    public boolean getIsWorkNote() {
        return getBoolean("isWorkNote");
    }
    public boolean getIsWorkAudio() {
        return getBoolean("isWorkAudio");
    }

}
