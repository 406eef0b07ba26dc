/*
 * Read-only ORMLite queries over the Review and CollectionQuotes tables through the shared
 * DBHelper. Every method catches any exception and prints it. All return null on failure except
 * getListQutsByMulity, which returns an empty list, so callers must null-check. Random picks use
 * SQL ORDER BY RANDOM() with a LIMIT, so each call can return different rows. Only getByReview
 * also sets Constant.dbError when it fails.
 */
package com.daltetec.com.xichuangzhu.dao;

import android.content.Context;

import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetry.model.CollectionQuotes;
import com.daltetec.com.xichuangzhu.utils.Constant;
import com.daltetec.com.xichuangzhu.utils.DBHelper;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.util.ArrayList;
import java.util.List;

public class ReViewDao {
    private Context context;
    private DBHelper helper;

    public ReViewDao(Context context) {
        this.context = context;
        try {
            // If getInstance throws, helper stays null; later calls then throw inside their own
            // try blocks and return their failure value.
            helper = DBHelper.getInstance(context,false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<Review> getAllReview() {
        try {
            return helper.getDao(Review.class).queryForAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * With authorIds, picks up to size random reviews whose author is in that list; without it,
     * picks reviews by any other author than r's, so r is read only in that branch. Example: size
     * 5 and authorIds [a, b] gives up to 5 random rows with author_id IN (a, b). Both branches
     * drop rows where wygtfs_error is 1, and under SQL rules ne also drops rows where that column
     * is NULL.
     */
    public List<Review> getByReview(Review r, long size, List<String> authorIds) {
        try {
            QueryBuilder<Review, Integer> qb = helper.getDao(Review.class).queryBuilder();
            if(authorIds!=null)
                qb.orderByRaw("RANDOM()").limit(size).where().in("author_id", authorIds).and().ne("wygtfs_error", 1);
            else
                qb.orderByRaw("RANDOM()").limit(size).where().ne("author_id", r.getAuthor_id()).and().ne("wygtfs_error", 1);
            return helper.getDao(Review.class).query(qb.prepare());
        } catch (Exception e) {
            e.printStackTrace();
            // Raised only here, as a process-wide signal for other code to read.
            Constant.dbError = true;
        }
        return null;
    }

    /**
     * Loads every review whose id appears in likeQuotes, in database order.
     */
    public List<Review> getLikeQuotes(List<Integer> likeQuotes) {
        try {
            QueryBuilder<Review, Integer> qb = helper.getDao(Review.class).queryBuilder();
            qb.where().in("id", likeQuotes);
            return helper.getDao(Review.class).query(qb.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the first row whose id equals quoteId, or null when none matches or the query fails.
     */
    public Review getQuote(String quoteId) {
        try {
            QueryBuilder<Review, Integer> qb = helper.getDao(Review.class).queryBuilder();
            qb.where().eq("id", quoteId);
            return (Review) helper.getDao(Review.class).queryForFirst(qb.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Up to limit random rows drawn only from the given collection ids.
     */
    public List<CollectionQuotes> getListQuts(long limit,List<String> collectionids) {
        try {
            QueryBuilder<CollectionQuotes, Integer> qb = helper.getDao(CollectionQuotes.class).queryBuilder();
            qb.orderByRaw("RANDOM()").limit(limit).where().in("collection_id", collectionids);
            return helper.getDao(CollectionQuotes.class).query(qb.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same random sampling with no filter, across the whole CollectionQuotes table.
     */
    public List<CollectionQuotes> getListQuts(long limit) {
        try {
            QueryBuilder<CollectionQuotes, Integer> qb = helper.getDao(CollectionQuotes.class).queryBuilder();
            qb.orderByRaw("RANDOM()").limit(limit);
            return helper.getDao(CollectionQuotes.class).query(qb.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Orders the whole table randomly and takes the first row; null when the table is empty or on
     * error.
     */
    public Review getRandomQuote() {
        try {
            QueryBuilder<Review, Integer> qb = helper.getDao(Review.class).queryBuilder();
            qb.orderByRaw("RANDOM()");
            return (Review) helper.getDao(Review.class).queryForFirst(qb.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds "collection_id IN ids OR collection_kind_id IN kinds", using either clause alone when
     * the other list is null or empty. Example: ids [c1] and kinds [k1, k2] give collection_id IN
     * (c1) OR collection_kind_id IN (k1, k2), then random order and the limit.
     */
    public List<CollectionQuotes> getListQutsByMulity(long limit, List<String> collectionids, List<String> collectionKindIds) {
        List<CollectionQuotes> list = new ArrayList<>();
        try {
            QueryBuilder<CollectionQuotes, Integer> qb = helper.getDao(CollectionQuotes.class).queryBuilder();
            Where<CollectionQuotes, Integer> where = qb.where();
            // Records whether a first clause exists, so or() is only called when it has a
            // left-hand condition.
            boolean canOr=false;
            if(collectionids!=null&&collectionids.size()>0){
                where.in("collection_id", collectionids);
                canOr=true;
            }
            if(collectionKindIds!=null&&collectionKindIds.size()>0){
                if(canOr)
                    where.or().in("collection_kind_id",collectionKindIds);
                else
                    where.in("collection_kind_id",collectionKindIds);
            }
            qb.orderByRaw("RANDOM()").limit(limit);
            return helper.getDao(CollectionQuotes.class).query(qb.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception, giving callers an empty list instead of null.
        return list;
    }
}
