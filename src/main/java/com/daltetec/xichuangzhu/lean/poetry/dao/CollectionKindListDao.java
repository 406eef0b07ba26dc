package com.daltetec.xichuangzhu.lean.poetry.dao;

import android.content.Context;

import com.daltetec.xichuangzhu.lean.model.Collections;
import com.daltetec.xichuangzhu.lean.model.Review;
import com.daltetec.xichuangzhu.lean.poetry.model.CollectionWorks;
import com.daltetec.xichuangzhu.lean.poetry.model.LikePost;
import com.daltetec.xichuangzhu.lean.poetry.model.Works;
import com.daltetec.xichuangzhu.lean.utils.DBHelper;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;

/**
 * Read-only queries over the local ORMLite database held by DBHelper. Every query method catches
 * its own exceptions and returns null instead of throwing, so callers must null-check results.
 */
public class CollectionKindListDao {

    private Context context;
    private DBHelper helper;

    public CollectionKindListDao(Context context){
        this.context =context;
        try {
            // If getInstance throws, helper stays null and every later query fails inside its try
            // block, so each method returns null.
            helper = DBHelper.getInstance(context,false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the works of one collection in ascending show_order. show_order is a String column,
     * so ordering is textual: "10" sorts before "9".
     */
    public List<CollectionWorks> getCollectioinWorks(Collections collection){

        List<CollectionWorks> collectionList=null;

        try {
            QueryBuilder<CollectionWorks,?> qb = helper.getDao(CollectionWorks.class).queryBuilder();
            // A null collection throws here, the exception is caught, and the method returns null.
            qb.where().eq("collection_id",collection.getId());
            qb.orderBy("show_order",true);

            collectionList = helper.getDao(CollectionWorks.class).query(qb.prepare());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return collectionList;
    }

    /**
     * Same query as the overload above, keyed by a raw collection id instead of a Collections row.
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
     * Lists every collection entry that contains the given work. One work can belong to several
     * collections, so this can return more than one row. The order is unspecified.
     */
    public List<CollectionWorks> getCollectionWorksCatagory(String workId){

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
     * Reviews attached to one work, in unspecified order.
     */
    public List<Review> getCollectionWorksQuotes(String workId){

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
     * Looks up the parent collection of an entry. It returns null when no row matches or the query
     * fails.
     */
    public Collections getCollections(CollectionWorks collectionWorks){

        Collections collection=null;

        try {
            QueryBuilder<Collections,?> qb = helper.getDao(Collections.class).queryBuilder();
            qb.where().eq("id", collectionWorks.getCollection_id());

            List<Collections> temp = helper.getDao(Collections.class).query(qb.prepare());
            // Only the first match is used, and id is not declared unique here. An empty list
            // leaves the result null.
            if(temp!=null && temp.size()>0){
                collection = temp.get(0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return collection;
    }

    /**
     * The argument is only used as a key carrier for its id. The method returns a fresh row or
     * null, never the passed object itself.
     */
    public Works getWorks(Works works){

        try {
            QueryBuilder<Works,?> qb = helper.getDao(Works.class).queryBuilder();
            qb.where().eq("id", works.getId());

            List<Works> temp = helper.getDao(Works.class).query(qb.prepare());
            if(temp!=null && temp.size()>0){
                works = temp.get(0);
            }else{
                // Null is returned on a miss so callers cannot mistake the unfilled input for a
                // loaded row.
                works=null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            works=null;
        }

        return works;
    }

    public Works getWorksById(String workId){

        Works works=null;

        try {
            QueryBuilder<Works,?> qb = helper.getDao(Works.class).queryBuilder();
            qb.where().eq("id", workId);

            List<Works> temp = helper.getDao(Works.class).query(qb.prepare());
            if(temp!=null && temp.size()>0){
                works = temp.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return works;
    }

    /**
     * LikePost.getWorkId returns an int, while the works id column is a String. The match relies
     * on the query comparing the int against the text column.
     */
    public Works getWorks(LikePost likePost){

        Works works=null;

        try {
            QueryBuilder<Works,?> qb = helper.getDao(Works.class).queryBuilder();
            qb.where().eq("id", likePost.getWorkId());

            List<Works> temp = helper.getDao(Works.class).query(qb.prepare());
            if(temp!=null && temp.size()>0){
                works = temp.get(0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return works;
    }
}
