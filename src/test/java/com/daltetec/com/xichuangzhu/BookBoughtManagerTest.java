/*
 * Checks the book-ownership cache against stored UserBook rows: logged out it reports null, an
 * expired row is left out, and a newly stored row stays hidden until clearBooks empties the cache
 * and the next lookup reloads it.
 */
package com.daltetec.com.xichuangzhu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.daltetec.com.xichuangzhu.books.BookBoughtManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.leancloud.AVUser;
import stubs.leancloud.LeanCloudServer;
import stubs.leancloud.Store;

/** The cache of the books a user owns, which the reader and book pages ask before showing a book. */
@RunWith(RobolectricTestRunner.class)
public class BookBoughtManagerTest {

    /**
     * Uses a one-slot array seeded with the string "none" so the callback can set it from inside
     * the lambda; a null answer also ends the wait, because null differs from that seed.
     */
    private static List<String> owned() {
        Object[] result = {"none"};
        BookBoughtManager.getInst().getUserBooks(books -> result[0] = books);
        Screens.waitFor("the owned books", () -> !"none".equals(result[0]));
        @SuppressWarnings("unchecked") List<String> books = (List<String>) result[0];
        return books;
    }

    /**
     * Builds a UserBook row for user2 whose expiredAt is a typed Date map holding the given ISO
     * time.
     */
    private static Map<String, Object> userBook(String bookId, String expiredAt) {
        Map<String, Object> date = new HashMap<>();
        date.put("__type", "Date");
        date.put("iso", expiredAt);
        Map<String, Object> userBook = new HashMap<>();
        userBook.put("user", Store.pointer("_User", "user2"));
        userBook.put("book", Store.pointer("Book", bookId));
        userBook.put("expiredAt", date);
        return userBook;
    }

    @Test
    public void ownedUnexpiredBooksAreCachedUntilCleared() {
        AVUser.logOut();
        assertNull(owned());
        Screens.login("13800000002");
        LeanCloudServer.store().create("UserBook", userBook("book1", "2020-01-01T00:00:00.000Z"));
        BookBoughtManager.getInst().clearBooks();
        assertEquals(Arrays.asList("book2"), owned());

        // There is no clearBooks before this read, so the 2030 row is not seen and the cached
        // one-book answer comes back.
        LeanCloudServer.store().create("UserBook", userBook("book1", "2030-01-01T00:00:00.000Z"));
        assertEquals(Arrays.asList("book2"), owned());

        BookBoughtManager.getInst().clearBooks();
        List<String> again = owned();
        assertEquals(2, again.size());
        assertEquals(true, again.contains("book1"));
    }
}
