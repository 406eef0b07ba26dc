/*
 * Reads collection kinds and collections from the local ORMLite database through DBHelper. Each
 * method builds a query on the DAO of its model class and sorts by show_order where it asks for
 * it. Any exception is caught, its stack trace printed, and a fallback returned. Ids are bound
 * through SelectArg, so values go in as query arguments and not as SQL text.
 */
package com.daltetec.com.xichuangzhu.dao;

import android.content.Context;

import com.daltetec.com.xichuangzhu.model.CollectionKinds;
import com.daltetec.com.xichuangzhu.model.Collections;
import com.daltetec.com.xichuangzhu.utils.DBHelper;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.util.ArrayList;
import java.util.List;

/**
 * Collection kinds and their collections in the local database, in show_order. Queries return null
 * when they fail, except getCollectionsByIds, which then gives an empty list.
 */
public class CollectionKindsDao {
    private DBHelper helper;

    public CollectionKindsDao(Context context) {
        try {
            // If this throws, helper stays null; each query then throws inside its own try block
            // and returns its fallback.
            helper = DBHelper.getInstance(context, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<CollectionKinds> getCollectioinKinds() {
        try {
            QueryBuilder<CollectionKinds, String> qb = helper.getDao(CollectionKinds.class).queryBuilder();
            qb.orderBy("show_order", true);
            return helper.getDao(CollectionKinds.class).query(qb.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<Collections> getCollectioins(CollectionKinds kinds) {
        // Delegates by the kind's id; a null kinds throws here, outside any try block.
        return getCollectioins(kinds.getId());
    }

    public List<Collections> getCollectioins(String kindId) {
        try {
            QueryBuilder<Collections, String> qb = helper.getDao(Collections.class).queryBuilder();
            qb.where().eq("kind_id", new SelectArg(kindId));
            qb.orderBy("show_order", true);
            return helper.getDao(Collections.class).query(qb.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public Collections getCollectionsById(String id) {
        try {
            QueryBuilder<Collections, String> qb = helper.getDao(Collections.class).queryBuilder();
            qb.where().eq("id", new SelectArg(id));
            // queryForFirst returns the first matching row, or null when none matches.
            return (Collections) helper.getDao(Collections.class).queryForFirst(qb.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<Collections> getCollectionsByIds(Integer[] ids) {
        try {
            QueryBuilder<Collections, String> qb = helper.getDao(Collections.class).queryBuilder();
            // args turns each id into a string SelectArg, so the Integer ids are bound as text.
            qb.where().in("id", args(ids));
            return helper.getDao(Collections.class).query(qb.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * The first 20 collections of the given kinds.
     */
    public List<Collections> getCollectionsByKindIds(String[] kindIds) {
        try {
            QueryBuilder<Collections, String> qb = helper.getDao(Collections.class).queryBuilder();
            qb.where().in("kind_id", args(kindIds));
            // The order and the limit of 20 apply to all the given kinds together, not 20 for each
            // kind.
            qb.orderBy("show_order", true).limit(20L);
            return helper.getDao(Collections.class).query(qb.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Wraps each value as a SelectArg of its String.valueOf; for example {3, 7} gives two args
     * holding "3" and "7". A null array throws, and the caller's catch handles it.
     */
    private static Object[] args(Object[] values) {
        Object[] args = new Object[values.length];
        for (int i = 0; i < values.length; i++) {
            args[i] = new SelectArg(String.valueOf(values[i]));
        }
        return args;
    }
}
