// Backend stand-in (LeanCloud cloud functions): the handlers of the community: posts, comments, topics, games, tags, albums, couplets.
package stubs.leancloud;

import static stubs.leancloud.CloudFunctions.*;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class CommunityFunctions {
    private CommunityFunctions() {
    }

    /** What separates the lines of a work. */
    static final String BREAKS = "，。？！；、：,.?!;:\n\r \t“”\"'‘’《》";

    /** Replies shorter than this (in characters, breaks not counted) are refused by the games. */
    static final int MIN_REPLY = 5;

    /** The games refuse a text that one of the topic's latest this many replies already holds. */
    static final int RECENT_REPLIES = 20;

    static Map<String, Object> inc(int amount) {
        return where("__op", "Increment", "amount", amount);
    }

    static List<Object> pointers(String cls, Object ids) {
        List<Object> list = new ArrayList<>();
        if (ids instanceof List) {
            for (Object id : (List<?>) ids) {
                list.add(Store.pointer(cls, String.valueOf(id)));
            }
        }
        return list;
    }

    /** A stored file as objects carry it, or null. */
    static Map<String, Object> file(Call c, String id) {
        Map<String, Object> f = id == null ? null : c.store.get("_File", id);
        return f == null ? null : where("__type", "File", "objectId", id, "name", f.get("name"), "url", f.get("url"));
    }

    static String id(Map<String, Object> o) {
        return (String) o.get("objectId");
    }

    static boolean mine(Call c, Map<String, Object> o) {
        return c.requireUser().get("objectId").equals(Store.plain(o.get("user")));
    }

    /** The caller's own object of cls, or the server's error. */
    static Map<String, Object> own(Call c, String cls, String id) {
        Map<String, Object> o = found(c, cls, id);
        if (!mine(c, o)) {
            throw new LeanCloudServer.LcError(403, 1, "Forbidden to modify this object.");
        }
        return o;
    }

    static boolean isBreak(char ch) {
        return BREAKS.indexOf(ch) >= 0;
    }

    static String strip(String text) {
        StringBuilder sb = new StringBuilder();
        for (char ch : text.toCharArray()) {
            if (!isBreak(ch)) {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    // ---- the games (TopicCommentActivity): a reply is whole lines of a stored work ----

    /** [code, work]: 0 and the work whose lines the text is; else 1 no work holds it, 6 it starts inside a line, 7 it ends inside one. */
    static Object[] lines(Call c, String text) {
        int code = 1;
        for (Map<String, Object> w : c.store.find("Work", where("hide", NOT_TRUE), "workId", 0, -1)) {
            String content = String.valueOf(w.get("content"));
            for (int at = content.indexOf(text); at >= 0; at = content.indexOf(text, at + 1)) {
                boolean start = at == 0 || isBreak(content.charAt(at - 1));
                int end = at + text.length();
                boolean stop = end == content.length() || isBreak(content.charAt(end));
                if (start && stop) {
                    return new Object[]{0, w};
                }
                if (code == 1) {
                    code = start ? 7 : 6;
                }
            }
        }
        return new Object[]{code, null};
    }

    static List<Map<String, Object>> replies(Call c, String topicId, int limit) {
        return c.store.find("TopicReply", where("topic", Store.pointer("Topic", topicId), "hide", NOT_TRUE), "-createdAt", 0, limit);
    }

    static boolean recent(Call c, String topicId, String text) {
        for (Map<String, Object> r : replies(c, topicId, RECENT_REPLIES)) {
            if (strip(text).equals(strip(String.valueOf(r.get("text"))))) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> reply(Call c, Map<String, Object> topic, String text, Object work) {
        c.store.update("Topic", id(topic), where("itemsCount", inc(1)));
        return c.store.create("TopicReply", where("topic", Store.pointer("Topic", id(topic)), "user", c.me(), "text", text,
                "work", work == null ? null : Store.pointer("Work", id((Map<String, Object>) work)), "likesCount", 0, "commentsCount", 0));
    }

    /** The character a chain asks for after a reply: its last (first, reversed). */
    static String tip(Map<String, Object> reply, boolean reverse) {
        String s = strip(String.valueOf(reply.get("text")));
        return s.isEmpty() ? "" : reverse ? s.substring(0, 1) : s.substring(s.length() - 1);
    }

    /**
     * 接龙: 4 shorter than five characters, 1 no work holds it, 6/7 it cuts a line, 8 the reply it follows is the user's own,
     * 3 it does not start (reversed: end) with the character asked for (tips: what the chain asks now), 5 the same text was
     * answered lately; else it is stored: 2 when someone answered the reply it follows first, 0 otherwise.
     */
    static Map<String, Object> jielong(Call c, boolean reverse) {
        Map<String, Object> topic = found(c, "Topic", c.string("topicId"));
        String text = c.string("reply") == null ? "" : c.string("reply").trim();
        if (strip(text).length() < MIN_REPLY) {
            return where("result", 4);
        }
        Object[] match = lines(c, text);
        if ((int) match[0] != 0) {
            return where("result", match[0]);
        }
        List<Map<String, Object>> latest = replies(c, id(topic), 1);
        Map<String, Object> current = latest.isEmpty() ? null : latest.get(0);
        Map<String, Object> base = c.string("latestReplyId") == null ? null : c.store.get("TopicReply", c.string("latestReplyId"));
        if (base == null || !id(topic).equals(Store.plain(base.get("topic")))) {
            base = current;
        }
        if (base != null && mine(c, base)) {
            return where("result", 8);
        }
        String asked = base == null ? (String) topic.get("keyword") : tip(base, reverse);
        String body = strip(text);
        if (asked != null && !(reverse ? body.endsWith(asked) : body.startsWith(asked))) {
            return where("result", 3, "tips", current == null ? asked : tip(current, reverse));
        }
        if (recent(c, id(topic), text)) {
            return where("result", 5);
        }
        Map<String, Object> stored = reply(c, topic, text, match[1]);
        return where("result", base != current ? 2 : 0, "id", id(stored), "tips", tip(stored, reverse));
    }

    /** 飞花令: 3 shorter than five characters, 2 without the topic's keyword, 1 no work holds it, 6/7 it cuts a line, 4 sent lately; else stored, 0. */
    static Map<String, Object> feihua(Call c) {
        Map<String, Object> topic = found(c, "Topic", c.string("topicId"));
        String text = c.string("reply") == null ? "" : c.string("reply").trim();
        String keyword = topic.get("keyword") != null ? String.valueOf(topic.get("keyword")) : c.string("keyword");
        if (strip(text).length() < MIN_REPLY) {
            return where("result", 3);
        }
        if (keyword != null && !text.contains(keyword)) {
            return where("result", 2);
        }
        Object[] match = lines(c, text);
        if ((int) match[0] != 0) {
            return where("result", match[0]);
        }
        if (recent(c, id(topic), text)) {
            return where("result", 4);
        }
        reply(c, topic, text, match[1]);
        return where("result", 0);
    }

    /** Quizzes flagged with the user's result, as getQuizs answers them. */
    static List<Object> quizzes(Call c, List<Map<String, Object>> quizzes) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> quiz : quizzes) {
            Map<String, Object> o = c.out("Quiz", quiz);
            Map<String, Object> result = c.user == null ? null : CloudFunctions.myQuizResult(c, id(quiz));
            o.put("isQuized", result != null);
            if (result != null) {
                o.put("result", c.out("QuizResult", result));
            }
            out.add(o);
        }
        return out;
    }

    /** The ids (as pointers) that the user's rows of cls point to in field. */
    static List<Object> myTargets(Call c, String cls, String field) {
        List<Object> targets = new ArrayList<>();
        for (Map<String, Object> row : c.store.find(cls, where("user", c.me()), null, 0, -1)) {
            if (row.get(field) != null) {
                targets.add(row.get(field));
            }
        }
        return targets;
    }

    static Object report(Call c, String cls, String key, String field) {
        found(c, cls, c.string(key));
        c.store.create("Report", where("user", c.me(), "kind", cls, field, Store.pointer(cls, c.string(key))));
        return true;
    }

    static Map<String, Object> listRecord(Call c, Map<String, Object> list, String workId) {
        found(c, "Work", workId);
        Map<String, Object> row = where("list", Store.pointer("List", id(list)), "work", Store.pointer("Work", workId));
        if (hasRow(c, "ListWork", "list", row.get("list"), "work", row.get("work"))) {
            return where("succeeded", true, "existed", true);
        }
        List<Map<String, Object>> top = c.store.find("ListWork", where("list", row.get("list")), "-showOrder", 0, 1);
        row.put("showOrder", top.isEmpty() ? 1 : ((Number) top.get(0).get("showOrder")).intValue() + 1);
        c.store.create("ListWork", row);
        c.store.update("List", id(list), where("worksCount", inc(1)));
        return where("succeeded", true, "existed", false);
    }

    static Map<String, Object> collection(Call c, Map<String, Object> pc) {
        Map<String, Object> fields = where("name", c.string("name"), "desc", c.string("desc"), "cover", file(c, c.string("coverId")));
        if (pc == null) {
            fields.putAll(where("user", c.me(), "postsCount", 0));
            return c.store.create("PostCollection", fields);
        }
        return c.store.update("PostCollection", id(pc), fields);
    }

    static Object collect(Call c, boolean on) {
        Map<String, Object> post = Store.pointer("Post", id(found(c, "Post", c.string("postId"))));
        List<Map<String, Object>> rows = c.store.find("CollectPost", where("user", c.me(), "post", post), null, 0, -1);
        if (on && rows.isEmpty()) {
            c.store.create("CollectPost", where("user", c.me(), "post", post));
        }
        for (Map<String, Object> row : on ? new ArrayList<Map<String, Object>>() : rows) {
            c.store.delete("CollectPost", id(row));
        }
        return where("succeeded", true, "existed", !rows.isEmpty());
    }

    static void registerAll() {
        // posts and comments (AddCommentActivity, NormalWriteActivity, CommitAudioActivity, TopicDetailActivity)
        register("addPostComment", c -> {
            Map<String, Object> post = found(c, "Post", c.string("postId"));
            Map<String, Object> comment = where("post", Store.pointer("Post", id(post)), "user", c.me(), "content", c.string("content"),
                    "upvotesCount", 0, "includeUsers", c.params.get("includeUserIds") == null ? null : pointers("_User", c.params.get("includeUserIds")));
            if (c.string("targetCommentId") != null) {
                Map<String, Object> target = found(c, "PostComment", c.string("targetCommentId"));
                comment.put("targetComment", Store.pointer("PostComment", id(target)));
                comment.put("targetUser", target.get("user"));
            }
            c.store.update("Post", id(post), where("commentsCount", inc(1)));
            return c.out("PostComment", c.store.create("PostComment", comment), "user", "targetUser");
        });
        register("createPost", c -> {
            Map<String, Object> channel = found(c, "Channel", c.string("channelId"));
            Map<String, Object> post = where("user", c.me(), "channel", Store.pointer("Channel", id(channel)),
                    "title", c.string("title"), "text", c.string("text"), "likesCount", 0, "commentsCount", 0, "selected", false);
            if (c.string("workId") != null) {
                post.put("work", Store.pointer("Work", id(found(c, "Work", c.string("workId")))));
                c.store.update("Work", c.string("workId"), where("postsCount", inc(1)));
            }
            List<Object> images = new ArrayList<>();
            if (c.params.get("imageIds") instanceof List) {
                for (Object fileId : (List<?>) c.params.get("imageIds")) {
                    images.add(file(c, String.valueOf(fileId)));
                }
            }
            if (!images.isEmpty()) {
                post.putAll(where("image", images.get(0), "images", images,
                        "imageWidth", c.params.get("imageWidth"), "imageHeight", c.params.get("imageHeight")));
            }
            if (c.string("audioId") != null) {
                post.putAll(where("audio", file(c, c.string("audioId")), "duration", c.params.get("duration")));
            }
            List<Object> tags = pointers("PostTag", c.params.get("tagIds"));
            for (Object tag : tags) {
                c.store.update("PostTag", (String) Store.plain(tag), where("postsCount", inc(1)));
            }
            post.putAll(where("tags", tags, "pendingTags", pointers("PostTag", c.params.get("pendingTagIds")),
                    "includeUsers", pointers("_User", c.params.get("includeUserIds"))));
            return c.out("Post", c.store.create("Post", post), "user", "work", "channel", "tags");
        });
        register("addPostToTopic", c -> {
            Map<String, Object> post = own(c, "Post", c.string("postId"));
            Map<String, Object> topic = found(c, "Topic", c.string("topicId"));
            if (!id(topic).equals(Store.plain(post.get("topic")))) {
                c.store.update("Post", id(post), where("topic", Store.pointer("Topic", id(topic))));
                c.store.update("Topic", id(topic), where("itemsCount", inc(1)));
            }
            return true;
        });
        // topics and their games (TopicCommentActivity, LikeUserListActivity, GameListFragment, MyTopicGameRecView)
        register("addTopicReply", c -> c.out("TopicReply", reply(c, found(c, "Topic", c.string("topicId")), c.string("text"), null)));
        register("addTopicReplyComment", c -> {
            Map<String, Object> reply = found(c, "TopicReply", c.string("topicReplyId"));
            Map<String, Object> comment = where("topic", reply.get("topic"), "topicReply", Store.pointer("TopicReply", id(reply)),
                    "user", c.me(), "text", c.string("text"),
                    "targetUser", c.string("targetUserId") == null ? null : Store.pointer("_User", c.string("targetUserId")),
                    "targetComment", c.string("targetCommentId") == null ? null : Store.pointer("TopicReplyComment", c.string("targetCommentId")));
            c.store.update("TopicReply", id(reply), where("commentsCount", inc(1)));
            return c.out("TopicReplyComment", c.store.create("TopicReplyComment", comment));
        });
        register("getTopicReplyLikers", c -> {
            List<Object> users = new ArrayList<>();
            for (Map<String, Object> like : c.page("LikeTopicReply", where("topicReply", Store.pointer("TopicReply", c.string("topicReplyId"))), "-createdAt")) {
                users.add(like.get("user"));
            }
            return c.out("_User", c.store.find("_User", where("objectId", op("$in", users)), null, 0, -1));
        });
        register("addJielongTopicReply3", c -> jielong(c, false));
        register("addReverseJielongTopicReply", c -> jielong(c, true));
        register("addFeihuaTopicReply", CommunityFunctions::feihua);
        register("getMyParticipatedTopicsByKind", c -> {
            List<Object> topics = myTargets(c, "TopicReply", "topic");
            topics.addAll(myTargets(c, "Post", "topic"));
            return c.out("Topic", c.page("Topic", where("objectId", op("$in", topics), "kind", c.integer("kind", 0), "hide", NOT_TRUE), "-createdAt"), "channel");
        });
        register("getHotQuizs", c -> quizzes(c, c.page("Quiz", where("hide", NOT_TRUE), "-usersCount,-createdAt")));
        register("getMyParticipatedQuizs", c -> quizzes(c, c.page("Quiz",
                where("objectId", op("$in", myTargets(c, "QuizResult", "quiz")), "hide", NOT_TRUE), "-createdAt")));
        CloudFunctions.Handler hotReplies = c -> c.out("TopicReply", c.page("TopicReply",
                where("topic", Store.pointer("Topic", c.string("topicId")), "hide", NOT_TRUE), "-likesCount,-createdAt"), "user", "work", "topic");
        register("getJielongHotTopicReplies", hotReplies);
        register("getHotTopicReplies", hotReplies);
        // tags, 诗单, 专辑, couplets (CreateTagActivity, CloudUtils, PoetryListActivity, EditPoetryListActivity,
        // ProduceCreatorActivity, PostCollectionDialog, PostSubjectActivity, AddCoupletActivity)
        register("createPostTag", c -> c.out("PostTag", c.store.create("PostTag",
                where("name", c.string("name"), "desc", c.string("desc"), "creator", c.me(), "postsCount", 0)), "creator"));
        register("createList", c -> {
            Map<String, Object> list = c.store.create("List", where("name", c.string("name"), "desc", c.string("desc"),
                    "secret", Boolean.TRUE.equals(c.params.get("secret")), "user", c.me(), "worksCount", 0));
            if (c.string("workId") != null) {
                listRecord(c, list, c.string("workId"));
            }
            return c.out("List", list, "user");
        });
        register("addWorkToList", c -> listRecord(c, own(c, "List", c.string("listId")), c.string("workId")));
        register("updateList", c -> {
            Map<String, Object> list = own(c, "List", c.string("id"));
            return c.out("List", c.store.update("List", id(list), where("name", c.string("name"), "desc", c.string("desc"),
                    "cover", file(c, c.string("coverId")), "secret", c.params.get("secret"))), "user");
        });
        register("createPostCollection2", c -> c.out("PostCollection", collection(c, null)));
        register("updatePostCollection2", c -> c.out("PostCollection", collection(c, own(c, "PostCollection", c.string("id")))));
        register("addPostToPostCollection", c -> {
            Map<String, Object> pc = own(c, "PostCollection", c.string("postCollectionId"));
            Map<String, Object> post = own(c, "Post", c.string("postId"));
            if (!id(pc).equals(Store.plain(post.get("postCollection")))) {
                if (post.get("postCollection") != null) {
                    c.store.update("PostCollection", (String) Store.plain(post.get("postCollection")), where("postsCount", inc(-1)));
                }
                c.store.update("Post", id(post), where("postCollection", Store.pointer("PostCollection", id(pc))));
                c.store.update("PostCollection", id(pc), where("postsCount", inc(1)));
            }
            return true;
        });
        register("removePostFromPostCollection", c -> {
            Map<String, Object> pc = own(c, "PostCollection", c.string("postCollectionId"));
            Map<String, Object> post = found(c, "Post", c.string("postId"));
            if (id(pc).equals(Store.plain(post.get("postCollection")))) {
                c.store.update("Post", id(post), where("postCollection", op("__op", "Delete")));
                c.store.update("PostCollection", id(pc), where("postsCount", inc(-1)));
            }
            return true;
        });
        register("deletePostCollection", c -> {
            Map<String, Object> pc = own(c, "PostCollection", c.string("id"));
            for (Map<String, Object> post : c.store.find("Post", where("postCollection", Store.pointer("PostCollection", id(pc))), null, 0, -1)) {
                c.store.update("Post", id(post), where("postCollection", op("__op", "Delete")));
            }
            c.store.delete("PostCollection", id(pc));
            return true;
        });
        register("createCouplet", c -> c.out("Couplet", c.store.create("Couplet", where("up", c.string("up"), "down", c.string("down"),
                "horizon", c.string("horizon"), "secret", Boolean.TRUE.equals(c.params.get("secret")), "user", c.me())), "user"));
        // the post row menu (PostItemView, PostRecycleItemView, CommentListAct, CloudUtils)
        register("collectPost", c -> collect(c, true));
        register("uncollectPost", c -> collect(c, false));
        register("reportPost", c -> report(c, "Post", "postId", "post"));
        register("reportPostComment", c -> report(c, "PostComment", "commentId", "postComment"));
        register("reportTopicReply", c -> report(c, "TopicReply", "topicReplyId", "topicReply"));
        register("reportUser", c -> report(c, "_User", "userId", "targetUser"));
    }
}
