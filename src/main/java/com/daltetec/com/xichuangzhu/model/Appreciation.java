package com.daltetec.com.xichuangzhu.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * An appreciation of a work taken from a book: the article, its book and a short extract.
 * bought is set on the device when the user owns the book.
 */
public class Appreciation {
    public String articleId;
    public String bookId;
    public String bookTitle;
    public String pressName;
    public String shortContent;
    public List<String> authors;
    public boolean bought;

    /**
     * Converts the list form stored on a work (a list of maps) into appreciations.
     */
    public static List<Appreciation> convertToApp(List list) {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(list), new TypeToken<List<Appreciation>>() {}.getType());
    }
}
