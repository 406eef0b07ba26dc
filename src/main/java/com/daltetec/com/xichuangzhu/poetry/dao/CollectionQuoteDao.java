/*
 * Reads from the local database, through the shared DBHelper, the quotes stored for a collection
 * in show_order order and the review rows written for an author. The helper is obtained once in
 * the constructor. A failure there or in a query is printed and yields null instead of a list.
 */
package com.daltetec.com.xichuangzhu.poetry.dao;

import android.content.Context;

import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetry.model.CollectionQuotes;
import com.daltetec.com.xichuangzhu.utils.DBHelper;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;

public class CollectionQuoteDao {
    private Context context;
    private DBHelper helper;


    public CollectionQuoteDao(Context context){
        this.context =context;
        try {
            helper = DBHelper.getInstance(context,false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Quote rows of one collection, ascending by show_order; when none match, the result is an
     * empty list rather than null.
     */
    public List<CollectionQuotes> getQuts(String collectionId){
        List<CollectionQuotes> collectionQuotes=null;
        try {
            QueryBuilder<CollectionQuotes,?> qb = helper.getDao(CollectionQuotes.class).queryBuilder();
            qb.where().eq("collection_id",collectionId);
            qb.orderBy("show_order",true);

            collectionQuotes = helper.getDao(CollectionQuotes.class).query(qb.prepare());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return collectionQuotes;
    }

    public List<Review> getReview(String authorId){

        List<Review> review=null;

        try {
            QueryBuilder<Review,?> qb = helper.getDao(Review.class).queryBuilder();

            qb.where().eq("author_id",authorId);

            review = helper.getDao(Review.class).query(qb.prepare());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return review;
    }


}
