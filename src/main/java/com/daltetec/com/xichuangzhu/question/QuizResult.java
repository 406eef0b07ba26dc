/*
 * Typed accessors over the cloud QuizResult class: the quiz and user it belongs to, start and
 * finish times, duration, counts of correct, incorrect and skipped answers, correctness, rank and
 * earned title. Both time getters go through the overridden getDate below.
 */
package com.daltetec.com.xichuangzhu.question;

import cn.leancloud.AVObject;
import cn.leancloud.AVUser;
import cn.leancloud.annotation.AVClassName;
import cn.leancloud.gson.GsonWrapper;

import com.google.gson.JsonPrimitive;

import java.util.Date;

@AVClassName("QuizResult")
public class QuizResult extends AVObject {

    /**
     * A result handed to another screen as toString() carries its dates in the JSON library's text
     * form, which the SDK's getDate does not read: read that form back too.
     */
    @Override
    public Date getDate(String key) {
        Date date = super.getDate(key);
        Object value = get(key);
        // The fallback runs only when the SDK gives no date and the raw value is a string, so
        // ordinary Date values and absent keys pass through unchanged.
        if (date == null && value instanceof String) {
            date = GsonWrapper.getGsonInstance().fromJson(new JsonPrimitive((String) value), Date.class);
        }
        return date;
    }

    public Quiz getQuiz() {
        return (Quiz) getAVObject("quiz");
    }

    public AVUser getUser() {
        return (AVUser) getAVObject("user");
    }

    public Date getStart() {
        return getDate("startedAt");
    }

    /**
     * Null on an unfinished result, which the ranking adapter shows as an invalid attempt.
     */
    public Date getFinish() {
        return getDate("finishedAt");
    }

    public int getDuration() {
        return getInt("duration");
    }

    public int getCorrectCount() {
        return getInt("correctsCount");
    }

    public int getInCorrectCount() {
        return getInt("incorrectsCount");
    }

    public int getSkipCount() {
        return getInt("skipsCount");
    }

    public double getCorrectness() {
        return getDouble("correctness");
    }

    public int getRank() {
        return getInt("rank");
    }

    public String getTitle() {
        return getString("title");
    }
}
