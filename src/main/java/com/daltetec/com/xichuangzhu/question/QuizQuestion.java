/*
 * Typed accessors over the cloud QuizBaseQuestion class: question text, numeric kind, option and
 * character lists, the stored answer, the linked Works and an optional image.
 */
package com.daltetec.com.xichuangzhu.question;

import cn.leancloud.AVObject;
import cn.leancloud.annotation.AVClassName;

import com.daltetec.com.xichuangzhu.poetry.model.Works;

import java.util.List;

@AVClassName("QuizBaseQuestion")
public class QuizQuestion extends AVObject {
    public String getQuestion() {
        return getString("question");
    }

    public int getKind() {
        return getInt("kind");
    }

    public List<String> getOptions() {
        return getList("options");
    }

    public List<String> getCharacters() {
        return getList("characters");
    }

    public String getRight() {
        return getString("answer");
    }

    public Works getWorks() {
        return (Works) getAVObject("work");
    }

    public String getImage() {
        // A question without an image yields an empty string, so callers get no null URL.
        if (getAVFile("image") == null) {
            return "";
        }
        return getAVFile("image").getUrl();
    }
}
