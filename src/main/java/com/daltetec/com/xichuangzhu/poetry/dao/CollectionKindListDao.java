/*
 * Reads collection data from the local database through the shared DBHelper and ORMLite query
 * builders. It returns the works listed in a collection ordered by show_order, the collection rows
 * that include a given work, the review rows attached to a work, the collection a membership row
 * points to, and one local work converted to a Works. The helper is fetched once in the
 * constructor, each method builds its own query, and none of them writes. Any exception, including
 * a helper that failed to load, is printed and becomes a null result instead of being thrown.
 */
package com.daltetec.com.xichuangzhu.poetry.dao;

import android.content.Context;

import com.daltetec.com.xichuangzhu.model.Collections;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetry.model.CollectionWorks;
import com.daltetec.com.xichuangzhu.poetry.model.LocalWorks;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.DBHelper;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;

public class CollectionKindListDao {

    private Context context;
    private DBHelper helper;

    public CollectionKindListDao(Context context){
        this.context =context;
        try {
            // If this throws, helper stays null, and every query method below catches the
            // resulting NullPointerException and returns null.
            helper = DBHelper.getInstance(context,false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works of the given collection, ascending by show_order, matched on collection.getId(). A
     * null collection ends in the catch and yields null; no matching rows gives an empty list.
     */
    public List<CollectionWorks> getCollectioinWorks(Collections collection){

        List<CollectionWorks> collectionList=null;

        try {
            QueryBuilder<CollectionWorks,?> qb = helper.getDao(CollectionWorks.class).queryBuilder();
            qb.where().eq("collection_id",collection.getId());
            qb.orderBy("show_order",true);

            collectionList = helper.getDao(CollectionWorks.class).query(qb.prepare());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return collectionList;
    }

    /**
     * Same query keyed by a raw collection id string, for callers that hold only the id.
     */
    public List<CollectionWorks> getCollectioinWorks(String collectionId){

        List<CollectionWorks> collectionList=null;

        try {
            QueryBuilder<CollectionWorks,?> qb = helper.getDao(CollectionWorks.class).queryBuilder();
            qb.where().eq("collection_id",collectionId);
            qb.orderBy("show_order",true);

            collectionList = helper.getDao(CollectionWorks.class).query(qb.prepare());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return collectionList;
    }

    /**
     * Every membership row for one work, unsorted, which shows which collections contain that
     * work.
     */
    public List<CollectionWorks> getCollectionWorksCatagory(int workId){

        List<CollectionWorks> collectionWorks=null;

        try {
            QueryBuilder<CollectionWorks,?> qb = helper.getDao(CollectionWorks.class).queryBuilder();
            qb.where().eq("work_id",workId);

            collectionWorks = helper.getDao(CollectionWorks.class).query(qb.prepare());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return collectionWorks;
    }

    /**
     * Review rows whose work_id equals the given work, in database order.
     */
    public List<Review> getCollectionWorksQuotes(int workId){

        List<Review> reviews=null;

        try {
            QueryBuilder<Review,?> qb = helper.getDao(Review.class).queryBuilder();

            qb.where().eq("work_id",workId);

            reviews = helper.getDao(Review.class).query(qb.prepare());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return reviews;
    }


    /**
     * Collection named by the membership row's collection_id. Only the first match is kept, and
     * null comes back when none matches or the lookup fails.
     */
    public Collections getCollections(CollectionWorks collectionWorks){

        Collections collection=null;

        try {
            QueryBuilder<Collections,?> qb = helper.getDao(Collections.class).queryBuilder();
            qb.where().eq("id", collectionWorks.getCollection_id());

            List<Collections> temp = helper.getDao(Collections.class).query(qb.prepare());
            if(temp!=null && temp.size()>0){
                collection = temp.get(0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return collection;
    }

    /**
     * Looks the work up in the LocalWorks table by id and converts the first hit with toWorks.
     * Returns null when the id is absent.
     */
    public Works getWorksById(String workId){

        Works works=null;

        try {
            QueryBuilder<LocalWorks,?> qb = helper.getDao(LocalWorks.class).queryBuilder();
            qb.where().eq("id", workId);

            List<LocalWorks> temp = helper.getDao(LocalWorks.class).query(qb.prepare());
            if(temp!=null && temp.size()>0){
                works = temp.get(0).toWorks();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return works;
    }
}
