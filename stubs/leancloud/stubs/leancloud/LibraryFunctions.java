// Backend stand-in (LeanCloud cloud functions): the handlers of the library, poem, excerpt, font and list screens.
package stubs.leancloud;

import static stubs.leancloud.CloudFunctions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class LibraryFunctions {
    private LibraryFunctions() {
    }

    static void registerAll() {
        // ---- excerpts (FragmentExcerpt 勘误, AddQuoteActivity) ----
        register("addQuoteErrata", c -> {
            c.store.create("QuoteErrata", where("user", c.user == null ? null : c.me(), "workId", c.params.get("workId"),
                    "quote", c.string("quote"), "font", c.params.get("font")));
            return true;
        });
        register("createCard", c -> c.out("OriginalWork", c.store.create("OriginalWork", card(c, where("user", c.me())))));
        register("updateCard", c -> {
            Map<String, Object> card = myObject(c, "OriginalWork", c.string("id"));
            return c.out("OriginalWork", c.store.update("OriginalWork", (String) card.get("objectId"), card(c, where())));
        });

        // ---- fonts (TextFontDownloader: the font menu of the excerpt tab, the poem page and the share screens) ----
        register("getAllFontGroupTags", c -> c.out("FontGroupTag", c.store.find("FontGroupTag", where("hide", NOT_TRUE), "showOrder", 0, -1)));
        register("getAllFontGroupsWithBoughtStatus", c -> {
            List<Object> groups = c.out("FontGroup", c.store.find("FontGroup", where("hide", NOT_TRUE), "showOrder", 0, -1), "fonts");
            for (Object g : groups) {
                for (Object f : (List<?>) ((Map<?, ?>) g).get("fonts")) {
                    @SuppressWarnings("unchecked") Map<String, Object> font = (Map<String, Object>) f;
                    font.put("isBought", c.user != null && !c.store.find("UserFont",
                            where("user", c.me(), "font", Store.pointer("Font", (String) font.get("objectId"))), null, 0, 1).isEmpty());
                }
            }
            return groups;
        });

        // ---- online collections (CatagoryListAct, ReaderUtils): rows by the local collection id ----
        register("getWorksByCollectionLocalId", c -> c.out("CollectionWork", collectionRows(c, "CollectionWork")));
        register("getQuotesByCollectionLocalId", c -> c.out("CollectionQuote", collectionRows(c, "CollectionQuote")));
        register("getFullWorksByCollectionLocalId", c -> {
            List<Object> works = new ArrayList<>();
            for (Map<String, Object> row : collectionRows(c, "CollectionWork")) {
                Map<String, Object> work = c.store.get("Work", (String) Store.plain(row.get("work")));
                if (work != null) {
                    works.add(c.out("Work", work, "author"));
                }
            }
            return works;
        });

        // ---- the poem page's plans (PoetryPlanView): the user's StudyPlanWork rows of this work, with their plan, a page at a time ----
        register("getMyStudyPlansByWork", c -> c.out("StudyPlanWork", c.page("StudyPlanWork",
                where("user", c.me(), "work", Store.pointer("Work", c.string("workId"))), "-createdAt"), "studyPlan"));
    }

    private static List<Map<String, Object>> collectionRows(Call c, String cls) {
        return c.page(cls, where("collectionId", c.integer("collectionId", 0), "hide", NOT_TRUE), "showOrder");
    }

    /** A quote card's fields as AddQuoteActivity sends them; only the content is required. */
    private static Map<String, Object> card(Call c, Map<String, Object> fields) {
        String content = c.string("content");
        if (content == null || content.trim().isEmpty()) {
            throw new LeanCloudServer.LcError(400, 1, "文字不能为空");
        }
        fields.putAll(where("title", c.string("title"), "content", content, "author", c.string("author")));
        return fields;
    }
}
