/*
 * Typed read-only accessors over the cloud Quiz class, each getter mapping to one stored field,
 * with the quiz's result read back as a QuizResult.
 */
package com.daltetec.com.xichuangzhu.question;

import cn.leancloud.AVObject;
import cn.leancloud.annotation.AVClassName;

@AVClassName("Quiz")
public class Quiz extends AVObject {
    public String getTitle() {
        return getString("title");
    }

    /**
     * Returns an empty string instead of failing when there is no cover file or its URL cannot be
     * read.
     */
    public String getCover() {
        try {
            return getAVFile("cover").getUrl();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public int getQuCount() {
        return getInt("questionsCount");
    }

    public int getUserCount() {
        return getInt("usersCount");
    }

    public boolean isQuized() {
        return getBoolean("isQuized");
    }

    public QuizResult getQuResult() {
        return (QuizResult) getAVObject("result");
    }

    public String getDesc() {
        return getString("desc");
    }
}
