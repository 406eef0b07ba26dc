/*
 * Reads poems from the local ORMLite database through the shared DBHelper, as paged lists, keyword
 * or filter searches, random picks and lookups by id. LocalWorks rows are converted to Works with
 * toWorks, except in the methods ending in Local, which return the entities as they are. The
 * catalog searches query CollectionWorks rows and join whichever filters are given with AND. Their
 * random variants then load each hit's work by id through getWorksById or getLocalWorksById. Most
 * list methods return null on failure, while the two random catalog searches return whatever they
 * gathered before the failure.
 */
package com.daltetec.com.xichuangzhu.dao;

import android.content.Context;
import android.text.TextUtils;

import com.daltetec.com.xichuangzhu.poetry.model.CollectionWorks;
import com.daltetec.com.xichuangzhu.poetry.model.LocalWorks;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.DBHelper;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.util.ArrayList;
import java.util.List;

public class WorksDao {
    private Context context;
    /**
     * Shared helper used by every query. If getInstance throws, the exception is only printed and
     * this field stays null.
     */
    private DBHelper helper;

    public WorksDao(Context context) {
        this.context = context;
        try {
            helper = DBHelper.getInstance(context, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Pages through all works, newest highlighted_at first. For example, offset 20 and limit 10
     * gives rows 21 to 30 of that order. Returns an empty list when no rows remain and null when
     * the query fails.
     */
    public List<Works> getWorks(long offset, long limit) {
        List<Works> list = new ArrayList<>();
        try {

            QueryBuilder<LocalWorks, String> worksQueryBuilder = helper.getDao(LocalWorks.class).queryBuilder();

            worksQueryBuilder.offset(offset).limit(limit);

            worksQueryBuilder.orderBy("highlighted_at", false);

            PreparedQuery<LocalWorks> preparedQuery = worksQueryBuilder.prepare();

            List<LocalWorks> lws = helper.getDao(LocalWorks.class).query(preparedQuery);

            for (LocalWorks lw : lws) {
                list.add(lw.toWorks());
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return list;
    }

    /**
     * With an empty or null keyword no filter is applied, so this pages through every work. With
     * the keyword 月 it matches rows whose title or content contains 月. Either way the most-posted
     * works come first.
     */
    public List<Works> searchWorks(String keyword, long offset, long limit) {
        List<Works> list = new ArrayList<>();
        try {

            QueryBuilder<LocalWorks, String> worksQueryBuilder = helper.getDao(LocalWorks.class).queryBuilder();

            // keyword is bound as a query argument, not inlined into the SQL
            if (!TextUtils.isEmpty(keyword))
                worksQueryBuilder.where().like("title", new SelectArg("%" + keyword + "%")).or().
                        like("content", new SelectArg("%" + keyword + "%"));

            worksQueryBuilder.offset(offset).limit(limit);

            worksQueryBuilder.orderBy("posts_count", false);

            PreparedQuery<LocalWorks> preparedQuery = worksQueryBuilder.prepare();

            List<LocalWorks> lws = helper.getDao(LocalWorks.class).query(preparedQuery);

            for (LocalWorks lw : lws) {
                list.add(lw.toWorks());
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return list;
    }

    /**
     * Picks one random shi or ci work from the 唐 or 宋 dynasty. The query is ordered by RANDOM()
     * and queryForFirst keeps only the first row. If nothing matches, lw is null and the exception
     * from toWorks is caught, so null is returned; a failed query also gives null.
     */
    public Works getRandomWork() {
        QueryBuilder<LocalWorks, Integer> qb = null;
        try {
            qb = helper.getDao(LocalWorks.class).queryBuilder();
            Where<LocalWorks, Integer> where = qb.where();

            List<String> kinds = new ArrayList<>();
            kinds.add("shi");
            kinds.add("ci");

            where.in("kind", kinds);

            where.and().in("dynasty", "唐", "宋");

            qb.orderByRaw("RANDOM()");
            PreparedQuery<LocalWorks> preparedQuery = qb.prepare();

            LocalWorks lw = (LocalWorks) helper.getDao(LocalWorks.class)
                    .queryForFirst(preparedQuery);

            return lw.toWorks(); // should return one

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same random filter and ordering as getRandomWork, but returns the LocalWorks entity without
     * converting it. It gives null when nothing matches or the query fails.
     */
    public LocalWorks getRandomWorkLocal() {
        QueryBuilder<LocalWorks, Integer> qb = null;
        try {
            qb = helper.getDao(LocalWorks.class).queryBuilder();
            Where<LocalWorks, Integer> where = qb.where();

            List<String> kinds = new ArrayList<>();
            kinds.add("shi");
            kinds.add("ci");

            where.in("kind", kinds);

            where.and().in("dynasty", "唐", "宋");

            qb.orderByRaw("RANDOM()");
            PreparedQuery<LocalWorks> preparedQuery = qb.prepare();

            LocalWorks lw = (LocalWorks) helper.getDao(LocalWorks.class)
                    .queryForFirst(preparedQuery);

            return lw; // should return one

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Combines the optional filters with AND; a null or empty filter is skipped. isfirst records
     * whether a condition already exists, so the first one added is not preceded by and(). If
     * every filter is empty, no where clause is used. Returns null on failure.
     */
    public List<Works> searchWorksByMulity(String dynasty, List<String> authors, List<String> kinds, long offset, long limit) {
        List<Works> list = new ArrayList<>();
        try {

            QueryBuilder<LocalWorks, String> worksQueryBuilder = helper.getDao(LocalWorks.class).queryBuilder();

            Where<LocalWorks, String> where = worksQueryBuilder.where();

            boolean isfirst = false;

            if (!TextUtils.isEmpty(dynasty)) {
                where.eq("dynasty", dynasty);
                isfirst = true;
            }


            if (authors != null && authors.size() > 0) {
                if (!isfirst) {
                    where.in("author", authors);
                    isfirst = true;
                } else {
                    where.and().in("author", authors);
                }

            }

            if (kinds != null && kinds.size() > 0) {
                if (!isfirst) {
                    where.in("kind_cn", kinds);
                    isfirst = true;
                } else {
                    where.and().in("kind_cn", kinds);
                }
            }

            if (!isfirst) worksQueryBuilder.setWhere(null);

            worksQueryBuilder.offset(offset).limit(limit);

            worksQueryBuilder.orderBy("posts_count", false);

            PreparedQuery<LocalWorks> preparedQuery = worksQueryBuilder.prepare();

            List<LocalWorks> lws = helper.getDao(LocalWorks.class).query(preparedQuery);

            for (LocalWorks lw : lws) {
                list.add(lw.toWorks());
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return list;
    }

    /**
     * Same optional AND chain as searchWorksByMulity, but run on CollectionWorks through its work_
     * prefixed columns, plus a collection filter. For example, dynasty 唐 with one catalog gives
     * work_dynasty = 唐 AND collection IN (that catalog). Results are ordered by show_order
     * descending and then paged.
     */
    public List<Works> searchWorksByMulityWithCata(String dynasty, List<String> authors, List<String> kinds, List<String> inCatalogs, long offset, long limit) {
        List<Works> list = new ArrayList<>();
        try {

            QueryBuilder<CollectionWorks, String> cworksQueryBuilder = helper.getDao(CollectionWorks.class).queryBuilder();

            Where<CollectionWorks, String> where = cworksQueryBuilder.where();

            boolean isfirst = false;

            if (!TextUtils.isEmpty(dynasty)) {
                where.eq("work_dynasty", dynasty);
                isfirst = true;
            }

            if (authors != null && authors.size() > 0) {
                if (isfirst) {
                    where.and().in("work_author", authors);
                } else {
                    where.in("work_author", authors);
                    isfirst = true;
                }

            }

            if (kinds != null && kinds.size() > 0) {
                if (!isfirst) {
                    where.in("work_kind", kinds);
                    isfirst = true;

                } else {
                    where.and().in("work_kind", kinds);

                }
            }

            // The catalog filter is the last one added, so isfirst is not updated here.
            if (inCatalogs != null && inCatalogs.size() > 0) {
                if (isfirst) {
                    where.and().in("collection", inCatalogs);
                } else {
                    where.in("collection", inCatalogs);
                }
            }

            // The where clause is dropped only when every filter, catalogs included, is absent.
            // The extra catalog check is needed because the catalog branch leaves isfirst false.
            if (!isfirst && (inCatalogs == null || inCatalogs.size() == 0)) cworksQueryBuilder.setWhere(null);

            cworksQueryBuilder.orderBy("show_order", false);

            cworksQueryBuilder.offset(offset).limit(limit);

            PreparedQuery<CollectionWorks> preparedQuery = cworksQueryBuilder.prepare();

            List<CollectionWorks> lws = helper.getDao(CollectionWorks.class).query(preparedQuery);

            for (CollectionWorks lw : lws) {
                list.add(lw.toWorks());
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return list;
    }

    /**
     * @return 返回随机排序的结果
     */
    public List<Works> searchWorksByMulityWithCataAndRandom(String dynasty, List<String> authors, List<String> kinds,
                                                            List<String> inCatalogs, long offset, long limit) {
        List<Works> list = new ArrayList<>();
        try {

            QueryBuilder<CollectionWorks, String> cworksQueryBuilder = helper.getDao(CollectionWorks.class).queryBuilder();

            Where<CollectionWorks, String> where = cworksQueryBuilder.where();

            boolean isfirst = false;

            if (!TextUtils.isEmpty(dynasty)) {
                where.eq("work_dynasty", dynasty);
                isfirst = true;
            }

            if (authors != null && authors.size() > 0) {
                if (isfirst) {
                    where.and().in("work_author", authors);
                } else {
                    where.in("work_author", authors);
                    isfirst = true;
                }

            }

            if (kinds != null && kinds.size() > 0) {
                if (!isfirst) {
                    where.in("work_kind", kinds);
                    isfirst = true;

                } else {
                    where.and().in("work_kind", kinds);

                }
            }

            if (inCatalogs != null && inCatalogs.size() > 0) {
                if (isfirst) {
                    where.and().in("collection", inCatalogs);
                } else {
                    where.in("collection", inCatalogs);
                }
            }

            cworksQueryBuilder.orderByRaw("RANDOM()").limit(limit);

            cworksQueryBuilder.offset(offset).limit(limit);

            PreparedQuery<CollectionWorks> preparedQuery = cworksQueryBuilder.prepare();

            List<CollectionWorks> lws = helper.getDao(CollectionWorks.class).query(preparedQuery);

            for (CollectionWorks lw : lws) {
                list.add(getWorksById(lw.getWork_id()));
            }

        } catch (Exception e) {
            e.printStackTrace();
            return list;
        }

        return list;
    }

    /**
     * Random catalog search like searchWorksByMulityWithCataAndRandom, but each hit is loaded as a
     * LocalWorks entity through getLocalWorksById. An entry is null when no work has that id, and
     * on failure the partial list is returned.
     */
    public List<LocalWorks> searchWorksByMulityWithCataAndRandomLocal(String dynasty, List<String> authors,
                                                                      List<String> kinds,
                                                                      List<String> inCatalogs, long offset, long limit) {
        List<LocalWorks> list = new ArrayList<>();
        try {

            QueryBuilder<CollectionWorks, String> cworksQueryBuilder = helper.getDao(CollectionWorks.class).queryBuilder();

            Where<CollectionWorks, String> where = cworksQueryBuilder.where();

            boolean isfirst = false;

            if (!TextUtils.isEmpty(dynasty)) {
                where.eq("work_dynasty", dynasty);
                isfirst = true;
            }

            if (authors != null && authors.size() > 0) {
                if (isfirst) {
                    where.and().in("work_author", authors);
                } else {
                    where.in("work_author", authors);
                    isfirst = true;
                }

            }

            if (kinds != null && kinds.size() > 0) {
                if (!isfirst) {
                    where.in("work_kind", kinds);
                    isfirst = true;

                } else {
                    where.and().in("work_kind", kinds);

                }
            }

            if (inCatalogs != null && inCatalogs.size() > 0) {
                if (isfirst) {
                    where.and().in("collection", inCatalogs);
                } else {
                    where.in("collection", inCatalogs);
                }
            }

            cworksQueryBuilder.orderByRaw("RANDOM()").limit(limit);

            cworksQueryBuilder.offset(offset).limit(limit);

            PreparedQuery<CollectionWorks> preparedQuery = cworksQueryBuilder.prepare();

            List<CollectionWorks> lws = helper.getDao(CollectionWorks.class).query(preparedQuery);

            for (CollectionWorks cw : lws) {
                list.add(getLocalWorksById(cw.getWork_id()));
            }

        } catch (Exception e) {
            e.printStackTrace();
            return list;
        }

        return list;
    }


    /**
     * Returns the first LocalWorks row with this id, converted to Works. It gives null when no row
     * matches or the query fails.
     */
    public Works getWorksById(String id) {

        Works works = null;

        try {
            QueryBuilder<LocalWorks, String> worksQueryBuilder = helper.getDao(LocalWorks.class).queryBuilder();

            worksQueryBuilder.where().eq("id", id);

            List<LocalWorks> lws = helper.getDao(LocalWorks.class).query(worksQueryBuilder.prepare());
            if (lws != null && lws.size() > 0) {
                LocalWorks lw = lws.get(0);

                works = lw.toWorks();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return works;
    }

    /**
     * Same lookup as getWorksById, but returns the LocalWorks entity unconverted, or null when
     * nothing matches or the query fails.
     */
    public LocalWorks getLocalWorksById(String id) {

        LocalWorks local = null;

        try {
            QueryBuilder<LocalWorks, String> worksQueryBuilder = helper.getDao(LocalWorks.class).queryBuilder();

            worksQueryBuilder.where().eq("id", id);

            List<LocalWorks> lws = helper.getDao(LocalWorks.class).query(worksQueryBuilder.prepare());
            if (lws != null && lws.size() > 0) {
                local = lws.get(0);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return local;
    }
}
