/*
 * Typed accessors over the cloud QuizQuestionResult class, linking one user's answer to a quiz and
 * a base question, with the answer text and a numeric state read as stored.
 */
package com.daltetec.com.xichuangzhu.question;

import cn.leancloud.AVObject;
import cn.leancloud.AVUser;
import cn.leancloud.annotation.AVClassName;

@AVClassName("QuizQuestionResult")
public class QuizQuestionResult extends AVObject {
    public Quiz getQuiz() {
        return (Quiz) getAVObject("quiz");
    }

    public QuizQuestion getQuestion() {
        return (QuizQuestion) getAVObject("baseQuestion");
    }

    public AVUser getUser() {
        return (AVUser) getAVObject("user");
    }

    public String getAnswer() {
        return getString("answer");
    }

    public int getState() {
        return getInt("state");
    }
}
