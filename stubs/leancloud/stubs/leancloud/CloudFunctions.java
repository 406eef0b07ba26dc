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
            Map<String, Object> o = c.out("Post", post, "user", "work", "channel", "topic");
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
        register("getAndroidBannerImages", list("BannerImage", "showOrder"));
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
                c.store.find("SubscribeChannel", where("user", c.me()), "showOrder", 0, -1), "channel"));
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
                where("user", c.me(), "quoteLocalId", c.params.get("quoteLocalId")), null, 0, 1).isEmpty());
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
            return where("outTradeNo", order.get("outTradeNo"), "prepayId", "wx" + order.get("objectId"),
                    "mchId", "stub-mch", "nonceStr", UUID.randomUUID().toString().substring(0, 16));
        });
        register("getMembershipChargeAlipayOrderString", c -> {
            Map<String, Object> order = createOrder(c, "alipay");
            return where("outTradeNo", order.get("outTradeNo"),
                    "orderString", "out_trade_no=" + order.get("outTradeNo") + "&total_amount=" + order.get("price"));
        });
        register("verifyMembershipWechatCharge", CloudFunctions::verifyOrder);
        register("verifyMembershipAlipayCharge", CloudFunctions::verifyOrder);
    }
}
