// Backend stand-in (LeanCloud cloud functions): the registry of handlers behind /1.1/functions/NAME and /1.1/call/NAME.
package stubs.leancloud;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Each handler works on the stored objects and the request's parameters; names not registered answer "function not found". */
public class CloudFunctions {

    public interface Handler {
        Object handle(Call call);
    }

    /** One call: its parameters, the signed-in user (or null) and whether it is an RPC (objects answered typed). */
    public static class Call {
        public final Store store;
        public final Map<String, Object> params;
        public final Map<String, Object> user;
        public final boolean rpc;

        Call(Store store, Map<String, Object> params, Map<String, Object> user, boolean rpc) {
            this.store = store;
            this.params = params;
            this.user = user;
            this.rpc = rpc;
        }

        public int integer(String key, int def) {
            Object v = params.get(key);
            return v instanceof Number ? ((Number) v).intValue() : v instanceof String ? Integer.parseInt((String) v) : def;
        }

        public String string(String key) {
            Object v = params.get(key);
            return v == null ? null : String.valueOf(v);
        }

        public Map<String, Object> requireUser() {
            if (user == null) {
                throw new LeanCloudServer.LcError(400, 211, "Could not find user: please log in.");
            }
            return user;
        }

        public Map<String, Object> me() {
            return Store.pointer("_User", (String) requireUser().get("objectId"));
        }

        /** The page asked for by "page" (from 1) and "perPage" (or "limit"). */
        public List<Map<String, Object>> page(String cls, Map<String, Object> where, String order) {
            int perPage = integer("perPage", integer("limit", 20));
            return store.find(cls, where, order, (integer("page", 1) - 1) * perPage, perPage);
        }

        /** Objects as the answer carries them: typed for an RPC, plain for a function, with the pointers named included. */
        public List<Object> out(String cls, List<Map<String, Object>> objects, String... include) {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> o : objects) {
                list.add(out(cls, o, include));
            }
            return list;
        }

        public Map<String, Object> out(String cls, Map<String, Object> o, String... include) {
            return rpc ? store.typed(cls, o, include) : store.output(o, java.util.Arrays.asList(include));
        }
    }

    private static final Map<String, Handler> HANDLERS = new ConcurrentHashMap<>();

    public static void register(String name, Handler handler) {
        HANDLERS.put(name, handler);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> call(LeanCloudServer server, String name, Object params, Map<String, Object> user, boolean rpc) {
        Handler h = HANDLERS.get(name);
        if (h == null) {
            throw new LeanCloudServer.LcError(404, 1, "LeanEngine not found function named '" + name + "' for app on production.");
        }
        Map<String, Object> p = params instanceof Map ? (Map<String, Object>) params : new LinkedHashMap<>();
        Map<String, Object> res = new LinkedHashMap<>();
        res.put("result", h.handle(new Call(server.store, p, user, rpc)));
        return res;
    }

    static Map<String, Object> where(Object... kv) {
        Map<String, Object> w = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                w.put((String) kv[i], kv[i + 1]);
            }
        }
        return w;
    }

    static Map<String, Object> op(String op, Object arg) {
        return where(op, arg);
    }

    static final Map<String, Object> NOT_TRUE = op("$ne", true);

    /** Handlers that list one class: visible rows (hide != true), in order, a page at a time. */
    static Handler list(String cls, String order, String... include) {
        return c -> c.out(cls, c.page(cls, where("hide", NOT_TRUE), order), include);
    }

    /** A random pick of count (or limit) rows of a class. */
    static Handler random(String cls, String countKey) {
        return c -> {
            List<Map<String, Object>> all = c.store.find(cls, where("hide", NOT_TRUE), null, 0, -1);
            Collections.shuffle(all);
            return c.out(cls, all.subList(0, Math.min(all.size(), c.integer(countKey, 10))));
        };
    }

    /** Posts matching where, newest first, older than lastItemCreatedAt when given, flagged liked/collected for the user. */
    static List<Object> posts(Call c, Map<String, Object> where) {
        where.put("hide", NOT_TRUE);
        Object last = c.params.get("lastItemCreatedAt");
        if (last != null) {
            where.put("createdAt", op("$lt", Store.plain(last)));
            c.params.put("page", 1);
        }
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> post : c.page("Post", where, "-createdAt")) {
            Map<String, Object> o = c.out("Post", post, "user", "work", "channel", "topic", "tags");
            if (c.user != null) {
                Map<String, Object> mine = where("user", c.me(), "post", Store.pointer("Post", (String) post.get("objectId")));
                o.put("liked", !c.store.find("LikePost", mine, null, 0, 1).isEmpty());
                o.put("collected", !c.store.find("CollectPost", mine, null, 0, 1).isEmpty());
            }
            out.add(o);
        }
        return out;
    }

    static List<Object> channelPointers(Object ids) {
        List<Object> list = new ArrayList<>();
        if (ids instanceof List) {
            for (Object id : (List<?>) ids) {
                list.add(Store.pointer("Channel", String.valueOf(id)));
            }
        }
        return list;
    }

    // ---- payment: orders stay unpaid; only tests mark them paid ----

    /** Test code only: marks an order paid, as the payment provider's notice would. */
    public static void markOrderPaid(String outTradeNo) {
        Store store = LeanCloudServer.store();
        for (Map<String, Object> o : store.find("Order", where("outTradeNo", outTradeNo), null, 0, -1)) {
            store.update("Order", (String) o.get("objectId"), where("paid", true));
        }
    }

    static Map<String, Object> createOrder(Call c, String channel) {
        Map<String, Object> order = where("user", c.me(), "channel", channel, "kind", "membership",
                "months", c.integer("months", 1), "price", c.params.get("price"),
                "isPremium", Boolean.TRUE.equals(c.params.get("isPremium")), "paid", false, "verified", false,
                "outTradeNo", UUID.randomUUID().toString().replace("-", ""));
        return c.store.create("Order", order);
    }

    static Object verifyOrder(Call c) {
        List<Map<String, Object>> found = c.store.find("Order", where("outTradeNo", c.string("outTradeNo"), "user", c.me()), null, 0, 1);
        if (found.isEmpty()) {
            throw new LeanCloudServer.LcError(400, 1, "Order not found.");
        }
        Map<String, Object> order = found.get(0);
        if (!Boolean.TRUE.equals(order.get("paid"))) {
            throw new LeanCloudServer.LcError(400, 1, "The order has not been paid.");
        }
        if (!Boolean.TRUE.equals(order.get("verified"))) {
            Object current = Store.plain(c.user.get("membershipExpiredAt"));
            Calendar cal = Calendar.getInstance();
            Date from = new Date();
            if (current instanceof String && ((String) current).compareTo(Store.now()) > 0) {
                from = Date.from(java.time.Instant.parse((String) current));
            }
            cal.setTime(from);
            cal.add(Calendar.MONTH, ((Number) order.get("months")).intValue());
            c.store.update("_User", (String) c.user.get("objectId"), where(
                    "membershipExpiredAt", where("__type", "Date", "iso", Store.iso(cal.getTime())),
                    "isPremium", Boolean.TRUE.equals(order.get("isPremium")) || Boolean.TRUE.equals(c.user.get("isPremium"))));
            c.store.update("Order", (String) order.get("objectId"), where("verified", true));
        }
        return c.out("_User", c.store.get("_User", (String) c.user.get("objectId")));
    }

    static {
        // start: launch image (MainActivity), discover tab (TopicFragment), community tab (FragmentDayRewar), quotes tab
        register("getLaunchImageForAndroid", c -> {
            List<Map<String, Object>> found = c.store.find("Ad", where("launch", true, "hide", NOT_TRUE), "-createdAt", 0, 1);
            return found.isEmpty() ? null : c.out("Ad", found.get(0), "post", "postCollection", "topic", "quiz");
        });
        register("getAdsForAndroid", c -> c.out("Ad",
                c.store.find("Ad", where("launch", NOT_TRUE, "hide", NOT_TRUE), "showOrder", 0, -1), "post", "postCollection", "topic", "quiz"));
        register("getAndroidBannerImages", list("BannerImage", "showOrder", "post", "postCollection", "topic"));
        register("getRecommendBooks", c -> c.out("Book", c.page("Book", where("recommended", true), "-createdAt")));
        register("getHotCollectionsForStudyPlan", list("HotCollectionForStudyPlan", "showOrder", "collection"));
        register("getTopicsByKind", c -> c.out("Topic",
                c.page("Topic", where("kind", c.integer("kind", 0), "hide", NOT_TRUE), "-top,-createdAt"), "channel"));
        register("getQuizs", c -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> quiz : c.page("Quiz", where("hide", NOT_TRUE), "-createdAt")) {
                Map<String, Object> o = c.out("Quiz", quiz);
                List<Map<String, Object>> mine = c.user == null ? new ArrayList<>() : c.store.find("QuizResult",
                        where("user", c.me(), "quiz", Store.pointer("Quiz", (String) quiz.get("objectId"))), "-createdAt", 0, 1);
                o.put("isQuized", !mine.isEmpty());
                if (!mine.isEmpty()) {
                    o.put("result", c.out("QuizResult", mine.get(0)));
                }
                out.add(o);
            }
            return out;
        });
        register("getSelectedLists", c -> c.out("List",
                c.page("List", where("selected", true, "secret", NOT_TRUE), "-createdAt"), "user"));
        register("getRandomNarrowShareImages", random("NarrowShareImage", "limit"));
        register("getShopItems", list("ShopItem", "showOrder"));
        register("getChannelsForVisitor", c -> c.out("Channel", c.store.find("Channel", where("hide", NOT_TRUE), "showOrder", 0, -1)));
        register("getMySubscribedChannels", c -> c.out("SubscribeChannel",
                c.store.find("SubscribeChannel", where("user", c.me()), "-showOrder", 0, -1), "channel"));
        register("getSelectedPosts2", c -> {
            List<Object> channels = channelPointers(c.params.get("channelIds"));
            return posts(c, where("selected", true, "channel", channels.isEmpty() ? null : op("$in", channels)));
        });
        register("getChannelPosts2", c -> posts(c, where("channel", Store.pointer("Channel", c.string("channelId")))));
        register("getUserFeeds2", c -> {
            List<Object> followees = new ArrayList<>();
            for (Map<String, Object> f : c.store.find("_Followee", where("user", c.me()), null, 0, -1)) {
                followees.add(f.get("followee"));
            }
            return posts(c, where("user", op("$in", followees)));
        });
        register("getRandomHotPostTags", random("PostTag", "count"));
        register("getRecommendUsers", c -> {
            List<Object> skip = new ArrayList<>();
            if (c.user != null) {
                skip.add(c.user.get("objectId"));
                for (Map<String, Object> f : c.store.find("_Followee", where("user", c.me()), null, 0, -1)) {
                    skip.add(Store.plain(f.get("followee")));
                }
            }
            return c.out("_User", c.page("_User", where("recommended", true, "objectId", op("$nin", skip)), "-createdAt"));
        });
        register("checkLikeQuote", c -> c.user != null && !c.store.find("LikeQuote",
                where("user", c.me(), "quoteId", c.params.get("quoteLocalId")), null, 0, 1).isEmpty());
        // OSS uploads (OssManager): the request's string to sign, signed with the stand-in's key
        register("getAliOSSSignature", c -> {
            try {
                javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA1");
                mac.init(new javax.crypto.spec.SecretKeySpec("stub-oss-secret".getBytes(), "HmacSHA1"));
                return "OSS stub:" + java.util.Base64.getEncoder().encodeToString(mac.doFinal(c.string("content").getBytes()));
            } catch (java.security.GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        });
        // membership payment
        register("getMembershipChargeWechatPrepayId", c -> {
            Map<String, Object> order = createOrder(c, "wechat");
            // A real WeChat Pay prepay id is issued by WeChat's order API; here it is built from
            // the new Order's objectId, with a fixed merchant id, so the WeChat app could not pay
            // against it.
            return where("outTradeNo", order.get("outTradeNo"), "prepayId", "wx" + order.get("objectId"),
                    "mchId", "stub-mch", "nonceStr", UUID.randomUUID().toString().substring(0, 16));
        });
        register("getMembershipChargeAlipayOrderString", c -> {
            Map<String, Object> order = createOrder(c, "alipay");
            // An Alipay app-payment order string is signed and carries the app id and request
            // fields that Alipay's SDK checks; this one holds only the trade number and the
            // amount, unsigned.
            return where("outTradeNo", order.get("outTradeNo"),
                    "orderString", "out_trade_no=" + order.get("outTradeNo") + "&total_amount=" + order.get("price"));
        });
        register("verifyMembershipWechatCharge", CloudFunctions::verifyOrder);
        register("verifyMembershipAlipayCharge", CloudFunctions::verifyOrder);
    }

    // ---- the Me screens (MyHomePageActivity, MyLikeActivity, PostCollectionListActivity, ProduceCenterActivity,
    // SearchUserActivity, UserInfoActivity, EditUserInfoActivity, PlanShareActivity) ----

    static boolean hasRow(Call c, String cls, Object... kv) {
        return !c.store.find(cls, where(kv), null, 0, 1).isEmpty();
    }

    /** Profile edits left this year: the yearly allowance (UserConfig) less the user's ProfileChange rows of that kind since January 1. */
    static int remaining(Call c, String kind) {
        List<Map<String, Object>> config = c.store.find("UserConfig", where(), null, 0, 1);
        Object allowed = config.isEmpty() ? null : config.get(0).get(kind + "TimesPerYear");
        String yearStart = Store.now().substring(0, 4) + "-01-01T00:00:00.000Z";
        int used = c.store.find("ProfileChange", where("user", c.me(), "kind", kind, "createdAt", op("$gt", yearStart)), null, 0, -1).size();
        return Math.max(0, (allowed instanceof Number ? ((Number) allowed).intValue() : 0) - used);
    }

    static Object profileChange(Call c, String kind, String field, String value) {
        if (remaining(c, kind) <= 0) {
            throw new LeanCloudServer.LcError(400, 1, "本年度修改次数已用完");
        }
        c.store.create("ProfileChange", where("user", c.me(), "kind", kind));
        return c.out("_User", c.store.update("_User", (String) c.user.get("objectId"), where(field, value)));
    }

    static Map<String, Object> valid(String message) {
        return where("valid", message == null, "message", message == null ? "" : message);
    }

    static {
        register("getUserRelationData", c -> {
            Map<String, Object> me = Store.pointer("_User", c.string("userId"));
            Map<String, Object> other = Store.pointer("_User", c.string("targetUserId"));
            boolean followed = hasRow(c, "_Followee", "user", me, "followee", other);
            boolean followedBy = hasRow(c, "_Followee", "user", other, "followee", me);
            return where("blocked", hasRow(c, "BlockUser", "user", me, "targetUser", other),
                    "blockedBy", hasRow(c, "BlockUser", "user", other, "targetUser", me),
                    "followed", followed, "followedBy", followedBy, "followedEachOther", followed && followedBy);
        });
        register("blockUser", c -> {
            Map<String, Object> target = Store.pointer("_User", c.string("targetUserId"));
            if (!hasRow(c, "BlockUser", "user", c.me(), "targetUser", target)) {
                c.store.create("BlockUser", where("user", c.me(), "targetUser", target));
            }
            return true;
        });
        register("unblockUser", c -> {
            for (Map<String, Object> b : c.store.find("BlockUser", where("user", c.me(), "targetUser",
                    Store.pointer("_User", c.string("targetUserId"))), null, 0, -1)) {
                c.store.delete("BlockUser", (String) b.get("objectId"));
            }
            return true;
        });
        register("getLikedAuthors", c -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> like : c.page("LikeAuthor", where("user", c.me()), "-createdAt")) {
                Map<String, Object> author = c.store.get("Author", (String) Store.plain(like.get("author")));
                if (author != null && (c.string("dynasty") == null || c.string("dynasty").equals(author.get("dynasty")))) {
                    out.add(c.out("LikeAuthor", like, "author"));
                }
            }
            return out;
        });
        register("getLikedQuotes", c -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> like : c.page("LikeQuote", where("user", c.me()), "-createdAt")) {
                out.add(c.out("LikeQuote", like));
            }
            return out;
        });
        register("getPostCollectionsByUser", c -> c.out("PostCollection", c.store.find("PostCollection",
                where("user", Store.pointer("_User", c.string("userId")), "hide", NOT_TRUE), "-createdAt", 0, -1), "user"));
        register("getMyPostCollections", c -> c.out("PostCollection",
                c.store.find("PostCollection", where("user", c.me()), "-createdAt", 0, -1), "user"));
        register("getUserPostsForComposeCenter", c -> posts(c, where("user", c.me())));
        register("searchUsers", c -> {
            String name = c.string("username") == null ? "" : c.string("username");
            List<Map<String, Object>> users = c.store.find("_User", where(), "-createdAt", 0, -1);
            users.removeIf(u -> !String.valueOf(u.get("username")).contains(name));
            return c.out("_User", users);
        });
        register("getUserConfig2", c -> where("updateUsernameRemainingTimes", remaining(c, "updateUsername"),
                "updateDescRemainingTimes", remaining(c, "updateDesc"), "updateAvatarRemainingTimes", remaining(c, "updateAvatar")));
        register("checkUsernameValid", c -> {
            String name = c.string("username") == null ? "" : c.string("username").trim();
            return valid(name.isEmpty() ? "用户名不能为空" : hasRow(c, "_User", "username", name) ? "该用户名已被使用" : null);
        });
        register("checkUserDescValid", c -> valid(null));
        register("updateUserName", c -> profileChange(c, "updateUsername", "username", c.string("username").trim()));
        register("updateUserDesc", c -> profileChange(c, "updateDesc", "desc", c.string("desc")));
        register("getRandomNarrowShareImage", c -> {
            List<Map<String, Object>> all = c.store.find("NarrowShareImage", where("hide", NOT_TRUE), null, 0, -1);
            return all.isEmpty() ? null : c.out("NarrowShareImage", all.get(new java.util.Random().nextInt(all.size())));
        });
    }

    // ---- follows and a user's posts (MyAttentionListView, UserFollFansActivity, MyChannelPostActivity) ----

    /** The users one user follows (or who follow that user), newest first, 20 a page; each flagged isFollowee (the caller
     *  follows it) and isFollower (it follows the caller). */
    static Handler follows(String cls, String key) {
        return c -> {
            List<Object> users = new ArrayList<>();
            for (Map<String, Object> f : c.page(cls, where("user", Store.pointer("_User", c.string("userId"))), "-createdAt")) {
                Map<String, Object> u = c.store.get("_User", (String) Store.plain(f.get(key)));
                if (u != null) {
                    Map<String, Object> o = c.out("_User", u);
                    if (c.user != null) {
                        o.put("isFollowee", hasRow(c, "_Followee", "user", c.me(), "followee", Store.pointer("_User", (String) u.get("objectId"))));
                        o.put("isFollower", hasRow(c, "_Followee", "user", Store.pointer("_User", (String) u.get("objectId")), "followee", c.me()));
                    }
                    users.add(o);
                }
            }
            return users;
        };
    }

    static {
        register("getFollowees", follows("_Followee", "followee"));
        register("getFollowers", follows("_Follower", "follower"));
        register("getUserPosts2", c -> posts(c, where("user", Store.pointer("_User", c.string("userId")),
                "channel", c.string("channelId") == null ? null : Store.pointer("Channel", c.string("channelId")))));
    }

    // ---- study plans (MyPlanActivity, PlanDetailActivity, PlanListDialog, DakaConfirmDialog) ----

    /** Server quota: a non-member keeps this many custom plans, with this many works in each; past it, error code 2. */
    static final int FREE_PLANS = 1;
    static final int FREE_PLAN_WORKS = 20;

    static boolean member(Call c) {
        Object until = Store.plain(c.requireUser().get("membershipExpiredAt"));
        return until instanceof String && ((String) until).compareTo(Store.now()) > 0;
    }

    static Map<String, Object> myObject(Call c, String cls, String id) {
        Map<String, Object> o = c.store.get(cls, id);
        if (o == null || !c.requireUser().get("objectId").equals(Store.plain(o.get("user")))) {
            throw new LeanCloudServer.LcError(400, 1, "Object not found.");
        }
        return o;
    }

    static Map<String, Object> createPlan(Call c) {
        String name = c.string("name");
        if (name == null || name.trim().isEmpty()) {
            throw new LeanCloudServer.LcError(400, 1, "请输入计划名称");
        }
        int count = c.store.find("StudyPlan", where("user", c.me()), null, 0, -1).size();
        if (!member(c) && count >= FREE_PLANS) {
            throw new LeanCloudServer.LcError(400, 2, "开通会员可创建更多学习计划");
        }
        return c.store.create("StudyPlan", where("user", c.me(), "name", name.trim(), "kind", 1, "showOrder", count,
                "worksCount", 0, "studiedWorksCount", 0, "percentage", 0));
    }

    static Map<String, Object> addWork(Call c, Map<String, Object> plan, String workId) {
        if (c.store.get("Work", workId) == null) {
            throw new LeanCloudServer.LcError(400, 1, "Work not found.");
        }
        Map<String, Object> planPtr = Store.pointer("StudyPlan", (String) plan.get("objectId"));
        List<Map<String, Object>> works = c.store.find("StudyPlanWork", where("studyPlan", planPtr), "-showOrder", 0, -1);
        for (Map<String, Object> w : works) {
            if (workId.equals(Store.plain(w.get("work")))) {
                throw new LeanCloudServer.LcError(400, 1, "该作品已在计划中");
            }
        }
        if (!member(c) && works.size() >= FREE_PLAN_WORKS) {
            throw new LeanCloudServer.LcError(400, 2, "开通会员可加入更多作品");
        }
        int top = works.isEmpty() ? 0 : ((Number) works.get(0).get("showOrder")).intValue() + 1;
        c.store.create("StudyPlanWork", where("studyPlan", planPtr, "user", c.me(), "work", Store.pointer("Work", workId),
                "studied", false, "showOrder", top));
        return planCounts(c, plan);
    }

    /** Recounts a plan's works and studied works (and its percentage) from its StudyPlanWork rows. */
    static Map<String, Object> planCounts(Call c, Map<String, Object> plan) {
        List<Map<String, Object>> works = c.store.find("StudyPlanWork",
                where("studyPlan", Store.pointer("StudyPlan", (String) plan.get("objectId"))), null, 0, -1);
        long studied = works.stream().filter(w -> Boolean.TRUE.equals(w.get("studied"))).count();
        return c.store.update("StudyPlan", (String) plan.get("objectId"), where("worksCount", works.size(),
                "studiedWorksCount", studied, "percentage", works.isEmpty() ? 0 : (int) (studied * 100 / works.size())));
    }

    static Handler planWorks(boolean studied) {
        return c -> {
            Map<String, Object> plan = myObject(c, "StudyPlan", c.string("studyPlanId"));
            return c.out("StudyPlanWork", c.page("StudyPlanWork", where("studyPlan",
                    Store.pointer("StudyPlan", (String) plan.get("objectId")), "studied", studied ? true : NOT_TRUE),
                    studied ? "-studiedAt" : "-showOrder"), "work");
        };
    }

    static Object reorder(Call c, String cls, String key) {
        for (Object o : (List<?>) c.params.get(key)) {
            Map<?, ?> item = (Map<?, ?>) o;
            myObject(c, cls, String.valueOf(item.get("id")));
            c.store.update(cls, String.valueOf(item.get("id")), where("showOrder", item.get("showOrder")));
        }
        return true;
    }

    static {
        register("getStudyPlansByUser", c -> c.out("StudyPlan", c.page("StudyPlan", where("user", c.me()), "-showOrder")));
        register("createCustomStudyPlan", c -> c.out("StudyPlan", createPlan(c)));
        register("createCustomStudyPlanAndAddWork", c -> c.out("StudyPlan", addWork(c, createPlan(c), c.string("workId"))));
        register("addWorkToStudyPlan", c -> c.out("StudyPlan", addWork(c, myObject(c, "StudyPlan", c.string("studyPlanId")), c.string("workId"))));
        register("getUnstudiedWorksOfStudyPlan2", planWorks(false));
        register("getStudiedWorksOfStudyPlan2", planWorks(true));
        register("removeWorkFromStudyPlan", c -> {
            Map<String, Object> pw = myObject(c, "StudyPlanWork", c.string("studyPlanWorkId"));
            c.store.delete("StudyPlanWork", (String) pw.get("objectId"));
            return c.out("StudyPlan", planCounts(c, c.store.get("StudyPlan", (String) Store.plain(pw.get("studyPlan")))));
        });
        register("reorderStudyPlans", c -> reorder(c, "StudyPlan", "studyPlans"));
        register("reorderStudyPlanWorks", c -> reorder(c, "StudyPlanWork", "studyPlanWorks"));
        register("studyWorkOfStudyPlan", c -> {
            Map<String, Object> pw = myObject(c, "StudyPlanWork", c.string("studyPlanWorkId"));
            String now = Store.now();
            c.store.update("StudyPlanWork", (String) pw.get("objectId"), where("studied", true, "studiedAt", where("__type", "Date", "iso", now)));
            Map<String, Object> plan = planCounts(c, c.store.get("StudyPlan", (String) Store.plain(pw.get("studyPlan"))));
            c.store.update("StudyPlan", (String) plan.get("objectId"), where("lastStudiedAt", where("__type", "Date", "iso", now)));
            // the user's counters: a new study day continues the run when the last one was yesterday
            Map<String, Object> u = c.user;
            Object last = Store.plain(u.get("lastStudiedAt"));
            String today = now.substring(0, 10);
            String yesterday = java.time.LocalDate.parse(today).minusDays(1).toString();
            Map<String, Object> counts = where("studiedWorksCount", where("__op", "Increment", "amount", 1),
                    "lastStudiedAt", where("__type", "Date", "iso", now));
            if (!(last instanceof String) || !((String) last).startsWith(today)) {
                counts.put("studyDays", where("__op", "Increment", "amount", 1));
                counts.put("continualStudyDays", last instanceof String && ((String) last).startsWith(yesterday)
                        ? where("__op", "Increment", "amount", 1) : 1);
            }
            c.store.update("_User", (String) u.get("objectId"), counts);
            return c.out("StudyPlan", plan);
        });
        register("getStudyWorkRecordsByUser", c -> c.out("StudyPlanWork", c.page("StudyPlanWork",
                where("user", Store.pointer("_User", c.string("userId")), "studied", true), "-studiedAt"), "work", "studyPlan"));
        register("getLatestStudyPlanWork", c -> c.out("StudyPlanWork", c.page("StudyPlanWork", where("studied", true), "-studiedAt"), "work", "user"));
        register("getHotWorks", c -> {
            Map<String, Integer> counts = new LinkedHashMap<>();
            for (Map<String, Object> pw : c.store.find("StudyPlanWork", where(), null, 0, -1)) {
                counts.merge(String.valueOf(Store.plain(pw.get("work"))), 1, Integer::sum);
            }
            List<String> ids = new ArrayList<>(counts.keySet());
            ids.sort((a, b) -> counts.get(b) - counts.get(a));
            int perPage = c.integer("perPage", 20);
            List<Object> out = new ArrayList<>();
            for (String id : ids.subList(Math.min(ids.size(), (c.integer("page", 1) - 1) * perPage), Math.min(ids.size(), c.integer("page", 1) * perPage))) {
                Map<String, Object> w = c.store.get("Work", id);
                if (w != null) {
                    out.add(c.out("Work", w, "author"));
                }
            }
            return out;
        });
    }

    // ---- quizzes (RankListActivity, QuestionSplashActivity, QuestionGameActivity, MyResultActivity) ----

    static final String RANK_ORDER = "-correctsCount,duration";

    static Map<String, Object> myQuizResult(Call c, String quizId) {
        List<Map<String, Object>> found = c.store.find("QuizResult", where("user", c.me(), "quiz", Store.pointer("Quiz", quizId)), "-createdAt", 0, 1);
        return found.isEmpty() ? null : found.get(0);
    }

    /** A quiz's finished results, best first. */
    static List<Map<String, Object>> finished(Call c, Object quiz) {
        List<Map<String, Object>> all = c.store.find("QuizResult", where("quiz", quiz), RANK_ORDER, 0, -1);
        all.removeIf(r -> r.get("finishedAt") == null);
        return all;
    }

    /** A finished result as the ranking shows it: its place among the quiz's finished results. */
    static Map<String, Object> ranked(Call c, Map<String, Object> result) {
        List<Map<String, Object>> all = finished(c, result.get("quiz"));
        Map<String, Object> o = c.out("QuizResult", result, "quiz", "user");
        o.put("rank", all.indexOf(result) + 1);
        return o;
    }

    static Object answer(Call c, String answer) {
        Map<String, Object> result = myQuizResult(c, c.string("quizId"));
        if (result == null || result.get("finishedAt") != null) {
            throw new LeanCloudServer.LcError(400, 1, "请先开始测验");
        }
        Map<String, Object> question = c.store.get("QuizBaseQuestion", c.string("questionId"));
        if (question == null || !c.string("quizId").equals(Store.plain(question.get("quiz")))) {
            throw new LeanCloudServer.LcError(400, 1, "Question not found.");
        }
        Map<String, Object> mine = where("user", c.me(), "quiz", result.get("quiz"), "baseQuestion", Store.pointer("QuizBaseQuestion", c.string("questionId")));
        if (!c.store.find("QuizQuestionResult", mine, null, 0, 1).isEmpty()) {
            throw new LeanCloudServer.LcError(400, 1, "已作答");
        }
        // state: 0 skipped, 1 right, 2 wrong
        int state = answer == null || answer.isEmpty() ? 0 : answer.equals(question.get("answer")) ? 1 : 2;
        mine.put("answer", answer);
        mine.put("state", state);
        c.store.create("QuizQuestionResult", mine);
        String counter = state == 0 ? "skipsCount" : state == 1 ? "correctsCount" : "incorrectsCount";
        c.store.update("QuizResult", (String) result.get("objectId"), where(counter, where("__op", "Increment", "amount", 1)));
        return state == 1;
    }

    static {
        register("getQuizQuestions2", c -> c.out("QuizBaseQuestion",
                c.store.find("QuizBaseQuestion", where("quiz", Store.pointer("Quiz", c.string("quizId"))), "showOrder", 0, -1)));
        register("startQuiz", c -> {
            String quizId = c.string("quizId");
            if (c.store.get("Quiz", quizId) == null) {
                throw new LeanCloudServer.LcError(400, 1, "Quiz not found.");
            }
            Map<String, Object> result = myQuizResult(c, quizId);
            if (result != null && result.get("finishedAt") != null) {
                return where("started", true);
            }
            Map<String, Object> start = where("startedAt", where("__type", "Date", "iso", Store.now()));
            if (result == null) {
                start.putAll(where("user", c.me(), "quiz", Store.pointer("Quiz", quizId), "correctsCount", 0, "incorrectsCount", 0, "skipsCount", 0));
                c.store.create("QuizResult", start);
                c.store.update("Quiz", quizId, where("usersCount", where("__op", "Increment", "amount", 1)));
            } else {
                c.store.update("QuizResult", (String) result.get("objectId"), start);
            }
            return where("started", false);
        });
        register("answerQuizQuestion2", c -> answer(c, c.string("answer")));
        register("skipQuizQuestion2", c -> answer(c, null));
        register("finishQuiz", c -> {
            Map<String, Object> result = myQuizResult(c, c.string("quizId"));
            if (result == null) {
                throw new LeanCloudServer.LcError(400, 1, "请先开始测验");
            }
            if (result.get("finishedAt") == null) {
                java.time.Instant now = java.time.Instant.now();
                long seconds = java.time.Duration.between(java.time.Instant.parse((String) Store.plain(result.get("startedAt"))), now).getSeconds();
                c.store.update("QuizResult", (String) result.get("objectId"), where("finishedAt",
                        where("__type", "Date", "iso", Store.iso(Date.from(now))), "duration", seconds));
            }
            return ranked(c, result);
        });
        register("getMyQuizResult", c -> {
            Map<String, Object> result = myQuizResult(c, c.string("quizId"));
            return result == null || result.get("finishedAt") == null ? null : ranked(c, result);
        });
        register("getQuizResults", c -> {
            List<Object> out = new ArrayList<>();
            int perPage = c.integer("perPage", 20);
            int skip = (c.integer("page", 1) - 1) * perPage;
            List<Map<String, Object>> all = finished(c, Store.pointer("Quiz", c.string("quizId")));
            List<Map<String, Object>> page = all.subList(Math.min(skip, all.size()), Math.min(skip + perPage, all.size()));
            for (int i = 0; i < page.size(); i++) {
                Map<String, Object> o = c.out("QuizResult", page.get(i), "user");
                o.put("rank", skip + i + 1);
                out.add(o);
            }
            return out;
        });
        register("getMyQuizQuestionResults", c -> c.out("QuizQuestionResult", c.store.find("QuizQuestionResult",
                where("user", c.me(), "quiz", Store.pointer("Quiz", c.string("quizId"))), "createdAt", 0, -1), "baseQuestion"));
    }

    /** Whether the user has a like record of class cls pointing at targetCls/id in field. */
    static boolean liked(Call c, String cls, String field, String targetCls, String id) {
        return c.user != null && !c.store.find(cls, where("user", c.me(), field, Store.pointer(targetCls, id)), null, 0, 1).isEmpty();
    }

    /** Works whose title and/or content (traditional when tr is "1") hold the keyword, of the kinds asked, as search rows. */
    static List<Object> searchWorks(Call c, boolean title, boolean content) {
        String key = c.string("keyword");
        String tr = "1".equals(c.string("tr")) ? "Tr" : "";
        List<Object> kinds = new ArrayList<>();
        String[] names = {null, "shi", "ci", "fu", "qu", "wen"};
        if (c.params.get("kindIds") instanceof List) {
            for (Object k : (List<?>) c.params.get("kindIds")) {
                kinds.add(names[((Number) k).intValue()]);
            }
        }
        List<Map<String, Object>> hits = new ArrayList<>();
        for (Map<String, Object> w : c.store.find("Work", where("hide", NOT_TRUE), "workId", 0, -1)) {
            Object t = w.getOrDefault("title" + tr, w.get("title"));
            Object body = w.getOrDefault("content" + tr, w.get("content"));
            boolean hit = key != null && (title && String.valueOf(t).contains(key) || content && String.valueOf(body).contains(key));
            if (hit && (kinds.isEmpty() || kinds.contains(w.get("kind")))) {
                hits.add(where("remote_id", w.get("objectId"), "highlightTitle", t, "highlightContent", body,
                        "dynasty", w.get("dynasty"), "authorName", w.get("authorName"), "localId", w.get("workId")));
            }
        }
        int perPage = c.integer("perPage", 30);
        int from = Math.min(hits.size(), (c.integer("page", 1) - 1) * perPage);
        return new ArrayList<>(hits.subList(from, Math.min(hits.size(), from + perPage)));
    }

    /** Users ranked by their replies to a topic, as rows {user, repliesCount}. */
    /** The chain's latest reply and the character the next one asks: its last, or in reverse its first. */
    static Map<String, Object> latestReply(Call c, boolean reverse) {
        List<Map<String, Object>> last = c.store.find("TopicReply",
                where("topic", Store.pointer("Topic", c.string("topicId")), "hide", NOT_TRUE), "-createdAt", 0, 1);
        if (last.isEmpty()) {
            return null;
        }
        return where("id", last.get(0).get("objectId"), "tips", CommunityFunctions.tip(last.get(0), reverse));
    }

    static List<Object> replyRanks(Call c) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (Map<String, Object> r : c.store.find("TopicReply", where("topic", Store.pointer("Topic", c.string("topicId")), "hide", NOT_TRUE), null, 0, -1)) {
            counts.merge((String) Store.plain(r.get("user")), 1, Integer::sum);
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        counts.forEach((u, n) -> rows.add(where("user", Store.pointer("_User", u), "repliesCount", n)));
        rows.sort((a, b) -> (Integer) b.get("repliesCount") - (Integer) a.get("repliesCount"));
        int perPage = c.integer("perPage", 20);
        int from = Math.min(rows.size(), (c.integer("page", 1) - 1) * perPage);
        return c.out("TopicReplyRank", rows.subList(from, Math.min(rows.size(), from + perPage)), "user");
    }

    static {
        // search, authors, topics, tags, poetry lists, collections (poetry / topic / channel screens)
        register("searchWorks4", c -> searchWorks(c, true, true));
        register("searchWorksByTitle", c -> searchWorks(c, true, false));
        register("searchWorksByContent", c -> searchWorks(c, false, true));
        register("searchAuthors", c -> {
            String field = "1".equals(c.string("tr")) ? "nameTr" : "name";
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> a : c.store.find("Author", where("hide", NOT_TRUE), "authorId", 0, -1)) {
                if (c.string("q") != null && String.valueOf(a.getOrDefault(field, a.get("name"))).contains(c.string("q"))) {
                    found.add(a);
                }
            }
            return c.out("Author", found);
        });
        register("getAuthorById2", c -> {
            Map<String, Object> a = c.store.get("Author", c.string("authorId"));
            return a == null ? null : c.out("Author", a);
        });
        register("getAuthorsByDynasty", c -> c.out("Author", c.page("Author", where("dynasty", c.string("dynasty"), "hide", NOT_TRUE), "authorId")));
        register("checkLikeAuthor", c -> where("liked", liked(c, "LikeAuthor", "author", "Author", c.string("authorId"))));
        register("getWorksByAuthor2", c -> c.out("Work", c.page("Work", where("author", Store.pointer("Author", c.string("authorId")),
                "kind", "all".equals(c.string("kind")) ? null : c.string("kind"), "hide", NOT_TRUE), "workId"), "author"));
        register("getSelectedPostsByAuthor2", c -> posts(c, where("selected", true, "work", op("$in", worksOf(c, c.string("authorId"))))));
        register("getPostsByAuthor2", c -> posts(c, where("work", op("$in", worksOf(c, c.string("authorId"))))));
        register("getWorkPosts", c -> posts(c, where("work", Store.pointer("Work", c.string("workId")),
                "channel", c.string("channelId") == null ? null : Store.pointer("Channel", c.string("channelId")))));
        register("checkLikeTopic", c -> liked(c, "LikeTopic", "topic", "Topic", c.string("topicId")));
        register("getLatestTopicPosts", c -> posts(c, where("topic", Store.pointer("Topic", c.string("topicId")))));
        register("getHotTopicPosts", c -> mostLiked(posts(c, where("topic", Store.pointer("Topic", c.string("topicId"))))));
        register("getHotTopicsByKind", c -> c.out("Topic",
                c.page("Topic", where("kind", c.integer("kind", 0), "hide", NOT_TRUE), "-itemsCount"), "channel"));
        register("getLatestTopicReplies2", c -> c.out("TopicReply",
                c.page("TopicReply", where("topic", Store.pointer("Topic", c.string("topicId")), "hide", NOT_TRUE), "-createdAt"), "user", "work", "topic"));
        register("getTopicReplyComments", c -> c.out("TopicReplyComment", c.page("TopicReplyComment",
                where("topicReply", Store.pointer("TopicReply", c.string("topicReplyId")), "hide", NOT_TRUE), "createdAt"), "user"));
        register("getJielongReplyRanks", CloudFunctions::replyRanks);
        register("getFeihuaReplyRanks", CloudFunctions::replyRanks);
        register("getJielongTopicLatestReply", c -> latestReply(c, false));
        register("getReverseJielongTopicLatestReply", c -> latestReply(c, true));
        register("getChannelById", c -> c.out("Channel", c.store.get("Channel", c.string("id"))));
        register("getHotPostTags", c -> c.out("PostTag", c.page("PostTag", where("hide", NOT_TRUE), "-postsCount"), "creator"));
        register("getLatestPostTags", c -> c.out("PostTag", c.page("PostTag", where("hide", NOT_TRUE), "-createdAt"), "creator"));
        register("getLatestPostsByTag", c -> posts(c, where("tags", Store.pointer("PostTag", c.string("tagId")))));
        register("getHotPostsByTag", c -> mostLiked(posts(c, where("tags", Store.pointer("PostTag", c.string("tagId"))))));
        register("checkLikeList", c -> where("liked", liked(c, "LikeList", "list", "List", c.string("listId"))));
        register("getListWorks2", c -> c.out("ListWork",
                c.page("ListWork", where("list", Store.pointer("List", c.string("listId"))), "-showOrder"), "work"));
        register("getWorkLists", c -> {
            List<Object> lists = new ArrayList<>();
            for (Map<String, Object> row : c.store.find("ListWork", where("work", Store.pointer("Work", c.string("workId"))), null, 0, -1)) {
                lists.add(row.get("list"));
            }
            return c.out("List", c.page("List", where("objectId", op("$in", lists), "secret", NOT_TRUE), "-createdAt"), "user");
        });
        register("getStudyPlanByList", c -> {
            List<Map<String, Object>> plans = c.user == null ? new ArrayList<>()
                    : c.store.find("StudyPlan", where("user", c.me(), "list", Store.pointer("List", c.string("listId"))), null, 0, 1);
            return plans.isEmpty() ? null : c.out("StudyPlan", plans.get(0));
        });
        register("getStudyPlanByCollection", c -> {
            List<Map<String, Object>> plans = c.user == null ? new ArrayList<>()
                    : c.store.find("StudyPlan", where("user", c.me(), "collectionLocalId", c.integer("collectionLocalId", 0)), null, 0, 1);
            return plans.isEmpty() ? null : c.out("StudyPlan", plans.get(0));
        });
        register("getShopUrlByCollectionLocalId", c -> {
            List<Map<String, Object>> shops = c.store.find("CollectionShop", where("collectionLocalId", c.integer("collectionLocalId", 0)), null, 0, 1);
            return shops.isEmpty() ? null : shops.get(0).get("url");
        });
        register("checkLikePostCollection", c -> liked(c, "LikePostCollection", "postCollection", "PostCollection", c.string("postCollectionId")));
        register("getPostCollectionPosts", c -> posts(c, where("postCollection", Store.pointer("PostCollection", c.string("postCollectionId")))));
        register("getSelectedPostCollections", c -> c.out("PostCollection",
                c.page("PostCollection", where("selected", true, "hide", NOT_TRUE), "-createdAt"), "user"));
        register("getCoupletsByTime", c -> c.out("Couplet", c.page("Couplet", where("secret", NOT_TRUE, "hide", NOT_TRUE), "-createdAt"), "user"));
        register("getMyCouplets", c -> c.out("Couplet", c.page("Couplet", where("user", c.me()), "-createdAt"), "user"));
        register("getPostLikers", c -> {
            List<Object> users = new ArrayList<>();
            for (Map<String, Object> like : c.page("LikePost", where("post", Store.pointer("Post", c.string("postId"))), "-createdAt")) {
                users.add(like.get("user"));
            }
            return c.out("_User", c.store.find("_User", where("objectId", op("$in", users)), null, 0, -1));
        });
        register("getPostTippingUsers", c -> {
            List<Object> users = new ArrayList<>();
            for (Map<String, Object> tip : c.page("ExpenseRecord", where("kind", "tipping", "targetPost", Store.pointer("Post", c.string("postId"))), "-createdAt")) {
                users.add(tip.get("user"));
            }
            return c.out("_User", c.store.find("_User", where("objectId", op("$in", users)), null, 0, -1));
        });
        register("getPostCommentsByTimeDesc2", c -> c.out("PostComment", c.page("PostComment",
                where("post", Store.pointer("Post", c.string("postId")), "hide", NOT_TRUE), "-createdAt"), "user", "targetUser"));
        register("checkFollowUser", c -> c.user != null && hasRow(c, "_Followee", "user", c.me(), "followee", Store.pointer("_User", c.string("targetUserId"))));
        register("likePost", c -> {
            boolean existed = setLike(c, "LikePost", "post", "Post", c.string("postId"), true);
            if (!existed) {
                c.store.update("Post", c.string("postId"), where("likesCount", where("__op", "Increment", "amount", 1)));
            }
            return where("succeeded", !existed, "existed", existed);
        });
        register("unlikePost", c -> {
            boolean existed = setLike(c, "LikePost", "post", "Post", c.string("postId"), false);
            if (existed) {
                c.store.update("Post", c.string("postId"), where("likesCount", where("__op", "Increment", "amount", -1)));
            }
            return where("succeeded", existed);
        });
        register("likeQuote", c -> {
            boolean existed = hasRow(c, "LikeQuote", "user", c.me(), "quoteId", quoteLocalId(c));
            if (!existed) {
                c.store.create("LikeQuote", where("user", c.me(), "quoteId", quoteLocalId(c)));
            }
            return where("succeeded", !existed, "existed", existed);
        });
        register("unlikeQuote", c -> {
            List<Map<String, Object>> found = c.store.find("LikeQuote", where("user", c.me(), "quoteId", quoteLocalId(c)), null, 0, -1);
            for (Map<String, Object> like : found) {
                c.store.delete("LikeQuote", (String) like.get("objectId"));
            }
            return where("succeeded", !found.isEmpty());
        });
        register("getRandomQuoteForVivoCard", c -> {
            List<Map<String, Object>> all = c.store.find("Quote", where("hide", NOT_TRUE), null, 0, -1);
            if (all.isEmpty()) {
                return null;
            }
            Map<String, Object> quote = all.get(new java.util.Random().nextInt(all.size()));
            Map<String, Object> work = c.store.get("Work", (String) Store.plain(quote.get("work")));
            return where("quote", quote.get("quote"), "work", work == null ? null : where("title", work.get("title"), "author", work.get("authorName")));
        });
        // likes, channel subscriptions, works by id, tag search
        register("likeAuthor", c -> where("succeeded", !setLike(c, "LikeAuthor", "author", "Author", c.string("authorId"), true)));
        register("unlikeAuthor", c -> where("succeeded", setLike(c, "LikeAuthor", "author", "Author", c.string("authorId"), false)));
        register("likeTopic", c -> {
            setLike(c, "LikeTopic", "topic", "Topic", c.string("topicId"), true);
            return true;
        });
        register("unlikeTopic", c -> {
            setLike(c, "LikeTopic", "topic", "Topic", c.string("topicId"), false);
            return true;
        });
        register("likeList", c -> where("succeeded", !setLike(c, "LikeList", "list", "List", c.string("listId"), true)));
        register("unlikeList", c -> where("succeeded", setLike(c, "LikeList", "list", "List", c.string("listId"), false)));
        register("likePostCollection", c -> {
            setLike(c, "LikePostCollection", "postCollection", "PostCollection", c.string("postCollectionId"), true);
            return true;
        });
        register("unlikePostCollection", c -> {
            setLike(c, "LikePostCollection", "postCollection", "PostCollection", c.string("postCollectionId"), false);
            return true;
        });
        register("likeWork", c -> {
            boolean existed = setLike(c, "LikeWork", "work", "Work", c.string("workId"), true);
            return where("succeeded", !existed, "existed", existed);
        });
        register("unlikeWork", c -> where("succeeded", setLike(c, "LikeWork", "work", "Work", c.string("workId"), false)));
        register("likeTopicReply", c -> where("succeeded", !setLike(c, "LikeTopicReply", "topicReply", "TopicReply", c.string("topicReplyId"), true)));
        register("unlikeTopicReply", c -> where("succeeded", setLike(c, "LikeTopicReply", "topicReply", "TopicReply", c.string("topicReplyId"), false)));
        register("subscribeChannel", c -> subscribe(c, true));
        register("unsubscribeChannel", c -> subscribe(c, false));
        register("getWorkById", c -> c.out("Work", c.store.get("Work", c.string("workId")), "author"));
        register("getWorkByLocalId", c -> {
            List<Map<String, Object>> found = c.store.find("Work", where("workId", c.integer("workLocalId", 0)), null, 0, 1);
            return found.isEmpty() ? null : c.out("Work", found.get(0), "author");
        });
        register("searchPostTagsByName", c -> {
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> t : c.store.find("PostTag", where("hide", NOT_TRUE), "-postsCount", 0, -1)) {
                if (c.string("name") != null && String.valueOf(t.get("name")).contains(c.string("name"))) {
                    found.add(t);
                }
            }
            return c.out("PostTag", found, "creator");
        });
        // liked works and lists (poem page, my collections)
        register("checkLikeWork", c -> where("liked", liked(c, "LikeWork", "work", "Work", c.string("workId"))));
        register("getPostsCountOfWork", c -> where("count",
                c.store.find("Post", where("work", Store.pointer("Work", c.string("workId")), "hide", NOT_TRUE), null, 0, -1).size()));
        register("getLikedWorks2", c -> {
            List<Map<String, Object>> works = new ArrayList<>();
            for (Map<String, Object> like : c.store.find("LikeWork", where("user", c.me()), "-createdAt", 0, -1)) {
                Map<String, Object> w = c.store.get("Work", (String) Store.plain(like.get("work")));
                if (w != null && c.store.matches(w, where("dynasty", c.string("dynasty"), "kind", c.string("kind"),
                        "author", c.string("authorId") == null ? null : Store.pointer("Author", c.string("authorId"))))) {
                    works.add(w);
                }
            }
            int perPage = c.integer("perPage", 20);
            int from = Math.min(works.size(), (c.integer("page", 1) - 1) * perPage);
            return c.out("Work", works.subList(from, Math.min(works.size(), from + perPage)), "author");
        });
        register("getLikeWorkAuthors", c -> {
            List<Object> authors = new ArrayList<>();
            for (Map<String, Object> like : c.store.find("LikeWork", where("user", c.me()), null, 0, -1)) {
                Map<String, Object> w = c.store.get("Work", (String) Store.plain(like.get("work")));
                if (w != null && w.get("author") != null) {
                    authors.add(w.get("author"));
                }
            }
            return c.out("Author", c.page("Author", where("objectId", op("$in", authors)), "authorId"));
        });
        register("getLikedLists", c -> c.out("LikeList",
                c.store.find("LikeList", where("user", c.me()), "-createdAt", 0, -1), "list", "list.user"));
    }

    /** The quote a like names; without one the match would take all of the user's liked quotes. */
    static Object quoteLocalId(Call c) {
        if (c.params.get("quoteLocalId") == null) {
            throw new LeanCloudServer.LcError(400, 1, "quoteLocalId is required.");
        }
        return c.params.get("quoteLocalId");
    }

    /** Creates (on) or deletes (off) the user's like record of cls for targetCls/id; answers whether one existed before. */
    static boolean setLike(Call c, String cls, String field, String targetCls, String id, boolean on) {
        List<Map<String, Object>> found = c.store.find(cls, where("user", c.me(), field, Store.pointer(targetCls, id)), null, 0, -1);
        if (on && found.isEmpty()) {
            c.store.create(cls, where("user", c.me(), field, Store.pointer(targetCls, id)));
        }
        if (!on) {
            for (Map<String, Object> like : found) {
                c.store.delete(cls, (String) like.get("objectId"));
            }
        }
        return !found.isEmpty();
    }

    /** Joins or leaves a channel: the user's SubscribeChannel record and the channel's usersCount. */
    static Object subscribe(Call c, boolean on) {
        String id = c.string("channelId");
        Map<String, Object> channel = c.store.get("Channel", id);
        if (channel == null) {
            throw new LeanCloudServer.LcError(400, 1, "Channel not found.");
        }
        List<Map<String, Object>> found = c.store.find("SubscribeChannel", where("user", c.me(), "channel", Store.pointer("Channel", id)), null, 0, -1);
        int users = channel.get("usersCount") instanceof Number ? ((Number) channel.get("usersCount")).intValue() : 0;
        if (on && found.isEmpty()) {
            int order = c.store.find("SubscribeChannel", where("user", c.me()), null, 0, -1).size() + 1;
            c.store.create("SubscribeChannel", where("user", c.me(), "channel", Store.pointer("Channel", id), "showOrder", order));
            c.store.update("Channel", id, where("usersCount", users + 1));
        }
        if (!on && !found.isEmpty()) {
            for (Map<String, Object> s : found) {
                c.store.delete("SubscribeChannel", (String) s.get("objectId"));
            }
            c.store.update("Channel", id, where("usersCount", Math.max(0, users - 1)));
        }
        return true;
    }

    /** Posts, most liked first. */
    @SuppressWarnings("unchecked")
    static List<Object> mostLiked(List<Object> posts) {
        posts.sort(java.util.Comparator.comparingInt(p -> -((Number) ((Map<String, Object>) p).getOrDefault("likesCount", 0)).intValue()));
        return posts;
    }

    /** Pointers to the works of an author. */
    static List<Object> worksOf(Call c, String authorId) {
        List<Object> works = new ArrayList<>();
        for (Map<String, Object> w : c.store.find("Work", where("author", Store.pointer("Author", authorId)), null, 0, -1)) {
            works.add(Store.pointer("Work", (String) w.get("objectId")));
        }
        return works;
    }

    // ---- books, wallet, membership products and the market (BooksMoreActivity, BookCollectionActivity, BookIntroActivity,
    // BookArticleActivity, MyWalletActivity, MoneyRecordActivity, VipIntroduceActivity, MarketSubjectActivity) ----

    static Map<String, Object> found(Call c, String cls, String id) {
        Map<String, Object> o = c.store.get(cls, id);
        if (o == null) {
            throw new LeanCloudServer.LcError(404, 101, "Object not found.");
        }
        return o;
    }

    /** The user's unexpired purchases (UserBook rows), newest first. */
    static List<Map<String, Object>> ownedBooks(Call c) {
        List<Map<String, Object>> out = new ArrayList<>();
        if (c.user == null) {
            return out;
        }
        for (Map<String, Object> ub : c.store.find("UserBook", where("user", c.me()), "-createdAt", 0, -1)) {
            Object expiredAt = Store.plain(ub.get("expiredAt"));
            if (expiredAt instanceof String && ((String) expiredAt).compareTo(Store.now()) > 0) {
                out.add(ub);
            }
        }
        return out;
    }

    static boolean ownsBook(Call c, Object bookId) {
        for (Map<String, Object> ub : ownedBooks(c)) {
            if (Store.same(Store.plain(ub.get("book")), bookId)) {
                return true;
            }
        }
        return false;
    }

    static List<Map<String, Object>> booksOf(Call c, String collectionId) {
        return c.store.find("Book", where("collection", Store.pointer("BookCollection", collectionId), "hide", NOT_TRUE), "showOrder", 0, -1);
    }

    static Handler records(String cls, String... include) {
        return c -> c.out(cls, c.page(cls, where("user", c.me()), "-createdAt"), include);
    }

    static {
        register("getBookById", c -> c.out("Book", found(c, "Book", c.string("id")), "collection"));
        register("checkDidBoughtBook", c -> ownsBook(c, c.string("bookId")));
        register("getBooksByUser", c -> {
            List<Map<String, Object>> mine = ownedBooks(c);
            int perPage = c.integer("perPage", 20);
            int from = Math.min(mine.size(), (c.integer("page", 1) - 1) * perPage);
            return c.out("UserBook", mine.subList(from, Math.min(mine.size(), from + perPage)), "book");
        });
        register("getBookAllArticles", c -> c.out("BookArticle",
                c.page("BookArticle", where("book", Store.pointer("Book", c.string("bookId"))), "showOrder"), "book", "work"));
        register("getBookArticleById", c -> {
            Map<String, Object> article = found(c, "BookArticle", c.string("id"));
            return where("article", c.out("BookArticle", article, "book", "work"), "bought", ownsBook(c, Store.plain(article.get("book"))));
        });
        register("getAllBookCollectionsWithSomeBooks", c -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> coll : c.store.find("BookCollection", where("hide", NOT_TRUE), "showOrder", 0, -1)) {
                List<Map<String, Object>> books = booksOf(c, (String) coll.get("objectId"));
                out.add(where("bookCollection", c.out("BookCollection", coll),
                        "books", c.out("Book", books.subList(0, Math.min(3, books.size())))));
            }
            return out;
        });
        register("getBookCollectionById", c -> c.out("BookCollection", found(c, "BookCollection", c.string("id"))));
        register("getAllBooksByBookCollection", c -> c.out("Book", booksOf(c, c.string("bookCollectionId"))));
        register("checkIsAllBooksAvailableToUserInBookCollection", c -> {
            List<Map<String, Object>> books = booksOf(c, c.string("bookCollectionId"));
            for (Map<String, Object> book : books) {
                if (!ownsBook(c, book.get("objectId"))) {
                    return false;
                }
            }
            return !books.isEmpty();
        });
        register("getMyCoins", c -> {
            Map<String, Object> me = c.store.get("_User", (String) c.requireUser().get("objectId"));
            Map<String, Object> coins = new LinkedHashMap<>();
            for (String k : new String[]{"iosCoins", "androidCoins", "tippedCoins", "money"}) {
                coins.put(k, me.get(k) instanceof Number ? me.get(k) : 0);
            }
            return coins;
        });
        register("getIncomeRecords", records("IncomeRecord", "fromUser"));
        register("getExpenseRecords", records("ExpenseRecord", "targetUser", "targetPost", "font", "album"));
        register("getWithdrawRecords", records("WithdrawRecord"));
        register("getRechargeRecords", records("RechargeRecord"));
        register("getMembershipIAPProductsForAndroid", c -> c.store.find("MembershipProduct", where("hide", NOT_TRUE), "showOrder", 0, -1));
        // per condition: whether this user may buy that product now, at what price, and why not
        register("checkCanChargeMembership2", c -> {
            Map<String, Object> me = c.store.get("_User", (String) c.requireUser().get("objectId"));
            Object expiredAt = Store.plain(me.get("membershipExpiredAt"));
            boolean active = expiredAt instanceof String && ((String) expiredAt).compareTo(Store.now()) > 0;
            boolean premium = active && Boolean.TRUE.equals(me.get("isPremium"));
            List<Object> out = new ArrayList<>();
            for (Object o : (List<?>) c.params.get("conditions")) {
                Map<?, ?> cond = (Map<?, ?>) o;
                boolean wantPremium = Boolean.TRUE.equals(cond.get("isPremium"));
                List<Map<String, Object>> product = c.store.find("MembershipProduct", where("isPremium", wantPremium,
                        "months", cond.get("months"), "isAutoRenew", Boolean.TRUE.equals(cond.get("isAutoRenew"))), null, 0, 1);
                Map<String, Object> answer = where("canCharge", true, "price", product.isEmpty() ? null : product.get(0).get("price"));
                if (product.isEmpty()) {
                    answer = where("canCharge", false, "message", "没有这个会员商品");
                } else if (Boolean.TRUE.equals(me.get("lifetimeMembership"))) {
                    answer = where("canCharge", false, "message", "您已是终身会员");
                } else if (premium && !wantPremium) {
                    answer = where("canCharge", false, "message", "您已是高级会员，无需购买普通会员");
                }
                out.add(answer);
            }
            return out;
        });
        register("getGugongStoreInfo", c -> c.out("Store", found(c, "Store", "gugong")));
        register("getGugongProducts", c -> c.out("Product", c.page("Product", where("store", Store.pointer("Store", "gugong"), "hide", NOT_TRUE), "showOrder")));
        register("getShareImages", list("ShareImage", "-createdAt"));
    }

    static {
        // each area's handlers stand in a file of its own
        LibraryFunctions.registerAll();
        CommunityFunctions.registerAll();
        ShopFunctions.registerAll();
        AccountFunctions.registerAll();
    }
}
