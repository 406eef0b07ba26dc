/*
 * Robolectric tests of the poetry DAOs against the bundled database reached through DBHelper. They
 * check dynasty and author ordering, name and offset paging, lookups by id and by kind,
 * cross-links between works, collections and quotes, multi-filter searches, and reloading the
 * shipped data. Each DAO is built on the application context, and after every test the shared
 * helper is destroyed so the next test opens the database anew.
 */
package com.daltetec.com.xichuangzhu.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.daltetec.com.xichuangzhu.model.Authors;
import com.daltetec.com.xichuangzhu.model.CollectionKinds;
import com.daltetec.com.xichuangzhu.model.Collections;
import com.daltetec.com.xichuangzhu.model.Library;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetry.dao.CollectionKindListDao;
import com.daltetec.com.xichuangzhu.poetry.dao.CollectionQuoteDao;
import com.daltetec.com.xichuangzhu.poetry.model.CollectionQuotes;
import com.daltetec.com.xichuangzhu.poetry.model.CollectionWorks;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.DBHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Queries of the library, author, collection and quote screens on the shipped poetry data. */
@RunWith(RobolectricTestRunner.class)
public class PoetryDatabaseTest {
    /**
     * Id of the author 苏轼 in the shipped data, used by the offline author page queries.
     */
    private static final String SU_SHI = "5b0000000000000000000004";
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void closeDb() {
        DBHelper.destroy();
    }

    @Test
    public void authorLibraryListsDynastiesInOrderWithQuotes() {
        LibraryDao dao = new LibraryDao(context);
        List<String> dynasties = new ArrayList<>();
        for (Library d : dao.getDynasties()) dynasties.add(d.getName());
        assertEquals(Arrays.asList("魏晋", "唐", "宋"), dynasties);

        // An empty name filter returns every author, grouped in the same dynasty order as
        // getDynasties.
        List<Authors> all = dao.getAuthorsOrderByDynasty("");
        assertEquals(Arrays.asList("陶渊明", "李白", "孟浩然", "王之涣", "苏轼"), names(all));
        assertEquals("举头望明月，低头思故乡。", dao.getQuotesByAuthor(all.get(1)).getQuote());
        assertEquals(Arrays.asList("苏轼"), names(dao.getAuthorsByOneDynasty("宋")));
        // Going by these results, the arguments are a name filter, an offset and a count. "李"
        // matches only 李白, and offset 2 with count 2 returns the third and fourth authors of the
        // full list.
        assertEquals(Arrays.asList("李白"), names(dao.getAuthorsOrderByDynastyLimit("李", 0, 5)));
        assertEquals(Arrays.asList("孟浩然", "王之涣"), names(dao.getAuthorsOrderByDynastyLimit("", 2, 2)));
    }

    @Test
    public void offlineAuthorPageReadsTheAuthorAndWorksByForm() {
        LibraryDao dao = new LibraryDao(context);
        // The works count comes back as the string "2", matching the two works returned by
        // getWorksByAuthorId.
        assertEquals("2", dao.getLocalAuthorsByid(SU_SHI).getWorks_count());
        assertEquals("字子瞻，号东坡居士，北宋文学家、书画家。", dao.getAuthorsByid(SU_SHI).getIntro());
        // An unknown id yields null, not an exception.
        assertNull(dao.getAuthorsByid("unknown"));
        assertEquals(2, dao.getWorksByAuthorId(SU_SHI).size());
        // Narrows the author's works to one form: only the one 词 of 苏轼 is returned.
        List<Works> ci = dao.getWorksByType(SU_SHI, "词");
        assertEquals(1, ci.size());
        assertEquals("水调歌头·明月几时有", ci.get(0).getTitle());
    }

    @Test
    public void collectionsByKindIdsAndIds() {
        CollectionKindsDao dao = new CollectionKindsDao(context);
        List<String> kinds = new ArrayList<>();
        for (CollectionKinds k : dao.getCollectioinKinds()) kinds.add(k.getName());
        assertEquals(Arrays.asList("选集", "主题", "课本"), kinds);
        assertEquals(Arrays.asList("唐诗三百首", "宋词三百首"), collectionNames(dao.getCollectioins(dao.getCollectioinKinds().get(0))));
        // Of these kind ids, only collections whose kind is listed are returned, and here that is
        // one collection.
        assertEquals(Arrays.asList("中秋诗词"), collectionNames(dao.getCollectionsByKindIds(new String[]{"2", "3", "4", "5", "8"})));
        assertEquals(Arrays.asList("一年级下册"), collectionNames(dao.getCollectionsByIds(new Integer[]{88, 89})));
        assertEquals("中秋诗词", dao.getCollectionsById("6").getName());
    }

    @Test
    public void aCollectionsWorksAndQuotesAndAWorksCollections() {
        CollectionKindListDao dao = new CollectionKindListDao(context);
        List<String> titles = new ArrayList<>();
        for (CollectionWorks cw : dao.getCollectioinWorks("1")) titles.add(cw.getWork_title());
        assertEquals(Arrays.asList("静夜思", "春晓", "登鹳雀楼"), titles);

        // The work is fetched by the string id "6", and its int local id then drives the
        // collection and quote lookups.
        Works work = dao.getWorksById("6");
        assertEquals(6, work.getLocalWorkId());
        List<CollectionWorks> holding = dao.getCollectionWorksCatagory(work.getLocalWorkId());
        assertEquals(2, holding.size());
        // The first collection that holds work 6 is 宋词三百首; its line is the work's first quote.
        assertEquals("宋词三百首", dao.getCollections(holding.get(0)).getName());
        assertEquals("但愿人长久，千里共婵娟。", dao.getCollectionWorksQuotes(6).get(0).getQuote());

        CollectionQuoteDao quoteDao = new CollectionQuoteDao(context);
        List<CollectionQuotes> quotes = quoteDao.getQuts("1");
        assertEquals(3, quotes.size());
        // toReview carries the quote text and its work id, so the third quote of collection 1 maps
        // to work 4.
        Review review = quotes.get(2).toReview();
        assertEquals("欲穷千里目，更上一层楼。", review.getQuote());
        assertEquals(Integer.valueOf(4), review.getWork_id());
        assertEquals(2, quoteDao.getReview("10001").size());
    }

    @Test
    public void worksAndQuoteFiltersOverTheShippedData() {
        WorksDao works = new WorksDao(context);
        assertEquals(2, works.searchWorks("明月", 0, 10).size());
        // With null for the first two filters, the form code "ci" and the collection name 中秋诗词
        // narrow the result to work 6 alone.
        List<Works> ci = works.searchWorksByMulityWithCata(null, null, Arrays.asList("ci"), Arrays.asList("中秋诗词"), 0, 10);
        assertEquals(1, ci.size());
        assertEquals(6, ci.get(0).getLocalWorkId());
        assertEquals(4, new ReViewDao(context).getListQutsByMulity(10, null, Arrays.asList("1")).size());
    }

    @Test
    public void firstRunReloadsTheShippedData() {
        // The row is deleted through a helper obtained with false, and the lookup confirms it is
        // gone. Calling getInstance with true then restores the shipped rows, as the second lookup
        // finds 静夜思 again.
        DBHelper.getInstance(context, false).getWritableDatabase().delete("works", "id = ?", new String[]{"1"});
        assertNull(new WorksDao(context).getWorksById("1"));
        DBHelper.getInstance(context, true);
        assertEquals("静夜思", new WorksDao(context).getWorksById("1").getTitle());
    }

    /**
     * Keeps the DAO's order, so the ordered list comparisons also check sorting.
     */
    private static List<String> names(List<Authors> authors) {
        List<String> names = new ArrayList<>();
        for (Authors a : authors) names.add(a.getName());
        return names;
    }

    private static List<String> collectionNames(List<Collections> collections) {
        List<String> names = new ArrayList<>();
        for (Collections c : collections) names.add(c.getName());
        return names;
    }
}
