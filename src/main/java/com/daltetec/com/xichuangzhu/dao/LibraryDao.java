package com.daltetec.com.xichuangzhu.dao;

import android.content.Context;
import android.text.TextUtils;

import com.daltetec.com.xichuangzhu.model.Authors;
import com.daltetec.com.xichuangzhu.model.Library;
import com.daltetec.com.xichuangzhu.model.LocalAuthors;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetry.model.LocalWorks;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.DBHelper;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.util.ArrayList;
import java.util.List;

/**
 * Dynasties, authors and their works and quotes in the local database. Authors are looked up by
 * their server id (remote_id), as the screens hold it. Queries return null when they fail.
 */
public class LibraryDao {
    /**
     * Dynasties in historical order, then the authors with the most works first.
     */
    private static final String BY_DYNASTY = "(SELECT d.id FROM dynasties d WHERE d.name = authors.dynasty),"
            + " CAST(works_count AS INTEGER) DESC, CAST(id AS INTEGER)";

    private DBHelper helper;

    public LibraryDao(Context context) {
        try {
            helper = DBHelper.getInstance(context, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<Library> getDynasties() {
        try {
            QueryBuilder<Library, Integer> qb = helper.getDao(Library.class).queryBuilder();
            qb.orderBy("id", true);
            return helper.getDao(Library.class).query(qb.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The first 20 authors of a dynasty (of all dynasties when it is empty).
     */
    public List<Authors> getAuthorsByOneDynasty(String dynasty) {
        try {
            QueryBuilder<LocalAuthors, String> qb = helper.getDao(LocalAuthors.class).queryBuilder();
            if (!TextUtils.isEmpty(dynasty))
                qb.where().eq("dynasty", new SelectArg(dynasty));
            qb.orderByRaw(BY_DYNASTY).limit(20L);
            return toAuthors(helper.getDao(LocalAuthors.class).query(qb.prepare()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * All authors grouped by dynasty (only those of the given dynasty when it is not empty).
     */
    public List<Authors> getAuthorsOrderByDynasty(String dynasty) {
        try {
            QueryBuilder<LocalAuthors, String> qb = helper.getDao(LocalAuthors.class).queryBuilder();
            if (!TextUtils.isEmpty(dynasty))
                qb.where().eq("dynasty", new SelectArg(dynasty));
            qb.orderByRaw(BY_DYNASTY);
            return toAuthors(helper.getDao(LocalAuthors.class).query(qb.prepare()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Authors whose name contains the keyword (all when it is empty), grouped by dynasty, one page.
     */
    public List<Authors> getAuthorsOrderByDynastyLimit(String keyword, long offset, long limit) {
        try {
            QueryBuilder<LocalAuthors, String> qb = helper.getDao(LocalAuthors.class).queryBuilder();
            if (!TextUtils.isEmpty(keyword))
                qb.where().like("name", new SelectArg("%" + keyword + "%"));
            qb.orderByRaw(BY_DYNASTY).offset(offset).limit(limit);
            return toAuthors(helper.getDao(LocalAuthors.class).query(qb.prepare()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * One quote of the author, matched on the author's local id; null when there is none.
     */
    public Review getQuotesByAuthor(Authors authors) {
        try {
            QueryBuilder<Review, Integer> qb = helper.getDao(Review.class).queryBuilder();
            qb.where().eq("author_id", new SelectArg(authors.getLocalAuthorId()));
            qb.orderBy("id", true);
            return (Review) helper.getDao(Review.class).queryForFirst(qb.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public Authors getAuthorsByid(String remoteId) {
        LocalAuthors local = getLocalAuthorsByid(remoteId);
        return local == null ? null : local.toAuthors();
    }

    public LocalAuthors getLocalAuthorsByid(String remoteId) {
        try {
            QueryBuilder<LocalAuthors, String> qb = helper.getDao(LocalAuthors.class).queryBuilder();
            qb.where().eq("remote_id", new SelectArg(remoteId));
            return (LocalAuthors) helper.getDao(LocalAuthors.class).queryForFirst(qb.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<Works> getWorksByAuthorId(String authorRemoteId) {
        return getWorksByType(authorRemoteId, null);
    }

    /**
     * Works of the author of one form, by its label (诗, 词, 文, 曲, 赋); every form when it is null.
     */
    public List<Works> getWorksByType(String authorRemoteId, String type) {
        List<Works> list = new ArrayList<>();
        try {
            QueryBuilder<LocalWorks, String> qb = helper.getDao(LocalWorks.class).queryBuilder();
            Where<LocalWorks, String> where = qb.where().eq("author_remote_id", new SelectArg(authorRemoteId));
            if (type != null)
                where.and().eq("kind_cn", new SelectArg(type));
            qb.orderBy("show_order", true);
            List<LocalWorks> lws = helper.getDao(LocalWorks.class).query(qb.prepare());
            for (LocalWorks lw : lws) {
                list.add(lw.toWorks());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return list;
    }

    private List<Authors> toAuthors(List<LocalAuthors> locals) {
        List<Authors> list = new ArrayList<>();
        for (LocalAuthors local : locals) {
            list.add(local.toAuthors());
        }
        return list;
    }
}
