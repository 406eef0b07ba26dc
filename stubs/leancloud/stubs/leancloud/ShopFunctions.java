// Backend stand-in (LeanCloud cloud functions): the handlers of books, orders and payment, coins, tipping and membership.
package stubs.leancloud;

import static stubs.leancloud.CloudFunctions.*;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class ShopFunctions {
    private ShopFunctions() {
    }

    static LeanCloudServer.LcError refused(String message) {
        return new LeanCloudServer.LcError(400, 1, message);
    }

    static double number(Object v) {
        return v instanceof Number ? ((Number) v).doubleValue() : v instanceof String ? Double.parseDouble((String) v) : 0;
    }

    static Map<String, Object> fresh(Call c) {
        return c.store.get("_User", (String) c.requireUser().get("objectId"));
    }

    // ---- coins: the one place where coins are spent ----

    /** Spends coins of the signed-in user (Android coins first, then tipped coins), refused when short; records the expense. */
    static synchronized void spendCoins(Call c, double coins, Map<String, Object> expense) {
        Map<String, Object> me = fresh(c);
        double android = number(me.get("androidCoins"));
        double tipped = number(me.get("tippedCoins"));
        if (coins <= 0 || android + tipped < coins) {
            throw refused("西窗币不足，请充值");
        }
        double fromAndroid = Math.min(android, coins);
        c.store.update("_User", (String) me.get("objectId"),
                where("androidCoins", android - fromAndroid, "tippedCoins", tipped - (coins - fromAndroid)));
        expense.put("user", c.me());
        expense.put("money", coins);
        expense.put("payment", "coins");
        c.store.create("ExpenseRecord", expense);
    }

    // ---- cash orders: created unpaid; verification grants only what a paid order bought ----

    static Map<String, Object> order(Call c, String kind, double money, Object... kv) {
        Map<String, Object> order = where(kv);
        order.putAll(where("user", c.me(), "kind", kind, "money", money, "paid", false, "verified", false,
                "outTradeNo", UUID.randomUUID().toString().replace("-", "")));
        return c.store.create("Order", order);
    }

    static Handler wechat(OrderMaker maker) {
        return c -> {
            Map<String, Object> order = maker.make(c, "wechat");
            // The prepay id is built from the order's object id and the merchant id is a fixed
            // value, so nothing here is requested from WeChat Pay, where a real prepay id comes
            // back from its order API.
            return where("outTradeNo", order.get("outTradeNo"), "prepayId", "wx" + order.get("objectId"),
                    "mchId", "stub-mch", "nonceStr", UUID.randomUUID().toString().substring(0, 16));
        };
    }

    static Handler alipay(OrderMaker maker) {
        return c -> {
            Map<String, Object> order = maker.make(c, "alipay");
            // The order string carries only the trade number and the amount, with no app id and no
            // signature, unlike a real Alipay app-payment order string, which must be signed
            // before the Alipay SDK will start a payment.
            return where("outTradeNo", order.get("outTradeNo"),
                    "orderString", "out_trade_no=" + order.get("outTradeNo") + "&total_amount=" + order.get("money"));
        };
    }

    interface OrderMaker {
        Map<String, Object> make(Call c, String channel);
    }

    interface Grant {
        Object grant(Call c, Map<String, Object> order);
    }

    /** The user's paid order of that kind, granted once; an unknown or unpaid order is refused. */
    static Handler verify(String kind, Grant grant) {
        return c -> {
            List<Map<String, Object>> found = c.store.find("Order",
                    where("outTradeNo", c.string("outTradeNo"), "user", c.me(), "kind", kind), null, 0, 1);
            if (found.isEmpty()) {
                throw refused("Order not found.");
            }
            Map<String, Object> order = found.get(0);
            if (!Boolean.TRUE.equals(order.get("paid"))) {
                throw refused("The order has not been paid.");
            }
            if (!Boolean.TRUE.equals(order.get("verified"))) {
                c.store.update("Order", (String) order.get("objectId"), where("verified", true));
                grant.grant(c, order);
            }
            return true;
        };
    }

    static Map<String, Object> bookOrder(Call c, String channel) {
        Map<String, Object> book = found(c, "Book", c.string("bookId"));
        return order(c, "book", number(book.get("price")), "channel", channel, "book", Store.pointer("Book", c.string("bookId")));
    }

    static Map<String, Object> collectionOrder(Call c, String channel) {
        Map<String, Object> coll = found(c, "BookCollection", c.string("bookCollectionId"));
        return order(c, "bookCollection", number(coll.get("price")), "channel", channel,
                "bookCollection", Store.pointer("BookCollection", c.string("bookCollectionId")));
    }

    /** One year of reading from today for each book (a UserBook row each). */
    static Object grantBooks(Call c, List<Object> bookIds, double price) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.YEAR, 1);
        for (Object id : bookIds) {
            c.store.create("UserBook", where("user", c.me(), "book", Store.pointer("Book", String.valueOf(id)), "price", price,
                    "expiredAt", where("__type", "Date", "iso", Store.iso(cal.getTime()))));
        }
        return true;
    }

    static Map<String, Object> rechargeOrder(Call c, String channel) {
        int coins = c.integer("coins", 0);
        if (coins <= 0) {
            throw refused("充值数额不对");
        }
        return order(c, "recharge", coins, "channel", channel, "coins", coins, "app", c.string("channel"));
    }

    static Map<String, Object> tippingOrder(Call c, String channel) {
        double money = number(c.params.get("money"));
        found(c, "_User", c.string("targetUserId"));
        if (money <= 0) {
            throw refused("打赏数额不对");
        }
        return order(c, "tipping", money, "channel", channel, "targetUser", Store.pointer("_User", c.string("targetUserId")),
                "targetPost", c.string("targetPostId") == null ? null : Store.pointer("Post", c.string("targetPostId")));
    }

    /** A tip reaches its target: coins become tipped coins, cash becomes money to withdraw; both are recorded as income. */
    static void tipReceived(Call c, Object targetUser, Object targetPost, double money, String payment) {
        Map<String, Object> target = c.store.get("_User", (String) Store.plain(targetUser));
        String field = "coins".equals(payment) ? "tippedCoins" : "money";
        c.store.update("_User", (String) target.get("objectId"), where(field, number(target.get(field)) + money));
        c.store.create("IncomeRecord", where("user", targetUser, "fromUser", c.me(), "post", targetPost,
                "money", money, "payment", payment, "kind", "tipping"));
    }

    /** Membership from now (or from the end of the current one) for some months. */
    static void extendMembership(Call c, int months, boolean premium) {
        Map<String, Object> me = fresh(c);
        Object current = Store.plain(me.get("membershipExpiredAt"));
        Date from = new Date();
        if (current instanceof String && ((String) current).compareTo(Store.now()) > 0) {
            from = Date.from(java.time.Instant.parse((String) current));
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(from);
        cal.add(Calendar.MONTH, months);
        c.store.update("_User", (String) me.get("objectId"), where(
                "membershipExpiredAt", where("__type", "Date", "iso", Store.iso(cal.getTime())),
                "isPremium", premium || Boolean.TRUE.equals(me.get("isPremium"))));
    }

    // ---- the MIUI widgets' API (xcz.widget host, /xiaomi/widget/NAME): a random quote or work as WidgetModel's fields ----

    static Map<String, Object> widgetEntry(Store store, String name) {
        boolean quote = "getRandomQuote".equals(name);
        if (!quote && !"getRandomWork".equals(name)) {
            throw new LeanCloudServer.LcError(404, 1, "not found: " + name);
        }
        List<Map<String, Object>> rows = store.find(quote ? "Quote" : "Work", where(), null, 0, -1);
        if (rows.isEmpty()) {
            throw new LeanCloudServer.LcError(404, 101, "Object not found.");
        }
        Map<String, Object> row = rows.get(new java.util.Random().nextInt(rows.size()));
        Map<String, Object> work = quote ? store.get("Work", (String) Store.plain(row.get("work"))) : row;
        Map<String, Object> author = work == null ? null : store.get("Author", (String) Store.plain(work.get("author")));
        List<Map<String, Object>> images = store.find("NarrowShareImage", where(), null, 0, 1);
        Object image = images.isEmpty() ? null : Store.map(images.get(0).get("image")).get("url");
        return where("title", work == null ? null : work.get("title"), "content", work == null ? null : work.get("content"),
                "quote", quote ? row.get("quote") : null, "dynasty", work == null ? null : work.get("dynasty"),
                "authorName", work == null ? null : work.get("authorName"), "workId", work == null ? null : work.get("objectId"),
                "workLocalId", work == null ? null : work.get("workId"), "imageUrl", image,
                "authorId", author == null ? null : String.valueOf(author.get("authorId")),
                "worksCount", author == null ? null : author.get("worksCount"));
    }

    static void registerAll() {
        // books and book collections (BookBuyDialog → XczPay)
        register("getBuyBookWechatPrepayId", wechat(ShopFunctions::bookOrder));
        register("getBuyBookAlipayOrderString", alipay(ShopFunctions::bookOrder));
        register("getBuyBookCollectionWechatPrepayId", wechat(ShopFunctions::collectionOrder));
        register("getBuyBookCollectionAlipayOrderString", alipay(ShopFunctions::collectionOrder));
        Grant book = (c, o) -> grantBooks(c, java.util.Collections.singletonList(Store.plain(o.get("book"))), number(o.get("money")));
        Grant collection = (c, o) -> {
            List<Object> ids = new ArrayList<>();
            for (Map<String, Object> b : booksOf(c, (String) Store.plain(o.get("bookCollection")))) {
                ids.add(b.get("objectId"));
            }
            return grantBooks(c, ids, 0);
        };
        register("verifyWechatBuyBookResult", verify("book", book));
        register("verifyAlipayBuyBookResult", verify("book", book));
        register("verifyWechatBuyBookCollectionResult", verify("bookCollection", collection));
        register("verifyAlipayBuyBookCollectionResult", verify("bookCollection", collection));

        // recharge (RechargePayDialog): paid coins are Android coins
        register("getRechargeWechatPrepayId", wechat(ShopFunctions::rechargeOrder));
        register("getRechargeAlipayOrderString", alipay(ShopFunctions::rechargeOrder));
        Grant recharge = (c, o) -> {
            Map<String, Object> me = fresh(c);
            int coins = ((Number) o.get("coins")).intValue();
            c.store.update("_User", (String) me.get("objectId"), where("androidCoins", number(me.get("androidCoins")) + coins));
            return c.store.create("RechargeRecord", where("user", c.me(), "coins", coins, "money", o.get("money"), "payment", o.get("channel")));
        };
        register("verifyRechargeByWechat", verify("recharge", recharge));
        register("verifyRechargeByAlipay", verify("recharge", recharge));

        // withdrawing money (MyWalletActivity): whole yuan, from 1 up to the balance
        register("withdraw", c -> {
            Map<String, Object> me = fresh(c);
            double money = c.string("money") == null || c.string("money").isEmpty() ? 0 : number(c.string("money"));
            double balance = number(me.get("money"));
            if (money < 1) {
                throw refused("提现最小金额：¥1.00");
            }
            if (money > balance) {
                throw refused("提现超额");
            }
            c.store.update("_User", (String) me.get("objectId"), where("money", balance - money));
            return c.out("WithdrawRecord", c.store.create("WithdrawRecord",
                    where("user", c.me(), "money", money, "channel", c.string("channel"), "status", 0)));
        });

        // tipping a post's author (PayWayDialog): coins, or cash through an order
        register("tippingByCoins", c -> {
            Map<String, Object> target = found(c, "_User", c.string("targetUserId"));
            if (target.get("objectId").equals(c.requireUser().get("objectId"))) {
                throw refused("不能打赏自己");
            }
            double money = number(c.params.get("money"));
            Object post = c.string("targetPostId") == null ? null : Store.pointer("Post", c.string("targetPostId"));
            spendCoins(c, money, where("kind", "tipping", "targetUser", Store.pointer("_User", c.string("targetUserId")), "targetPost", post));
            tipReceived(c, Store.pointer("_User", c.string("targetUserId")), post, money, "coins");
            return true;
        });
        register("getTippingWechatPrepayId", wechat(ShopFunctions::tippingOrder));
        register("getTippingAlipayOrderString", alipay(ShopFunctions::tippingOrder));
        Grant tip = (c, o) -> {
            double money = number(o.get("money"));
            c.store.create("ExpenseRecord", where("user", c.me(), "kind", "tipping", "money", money, "payment", o.get("channel"),
                    "targetUser", o.get("targetUser"), "targetPost", o.get("targetPost")));
            tipReceived(c, o.get("targetUser"), o.get("targetPost"), money, String.valueOf(o.get("channel")));
            return true;
        };
        register("verifyWechatTippingResult", verify("tipping", tip));
        register("verifyAlipayTippingResult", verify("tipping", tip));

        // membership by coins at the product's price (VipIntroduceActivity)
        register("membershipChargeByCoins", c -> {
            boolean premium = Boolean.TRUE.equals(c.params.get("isPremium"));
            int months = c.integer("months", 0);
            List<Map<String, Object>> product = c.store.find("MembershipProduct",
                    where("isPremium", premium, "months", months, "isAutoRenew", false, "hide", NOT_TRUE), null, 0, 1);
            if (product.isEmpty()) {
                throw refused("没有这个会员商品");
            }
            spendCoins(c, number(product.get(0).get("price")), where("kind", "membership", "months", months, "isPremium", premium));
            extendMembership(c, months, premium);
            return true;
        });

        // a promotion code (VipCardActivity): a PromotionCode row, used once
        register("usePromotionCode", c -> {
            c.requireUser();
            List<Map<String, Object>> found = c.store.find("PromotionCode", where("code", c.string("code")), null, 0, 1);
            if (found.isEmpty()) {
                throw refused("激活码无效");
            }
            Map<String, Object> code = found.get(0);
            if (code.get("usedBy") != null) {
                throw refused("激活码已被使用");
            }
            c.store.update("PromotionCode", (String) code.get("objectId"), where("usedBy", c.me()));
            extendMembership(c, ((Number) code.get("months")).intValue(), Boolean.TRUE.equals(code.get("isPremium")));
            return true;
        });

        // a paid font by coins (FontPayDialog): a UserFont row marks it bought
        register("buyFont", c -> {
            Map<String, Object> font = found(c, "Font", c.string("fontId"));
            Object pointer = Store.pointer("Font", c.string("fontId"));
            if (!c.store.find("UserFont", where("user", c.me(), "font", pointer), null, 0, 1).isEmpty()) {
                throw refused("已购买该字体");
            }
            spendCoins(c, number(font.get("price")), where("kind", "buyFont", "font", pointer));
            c.store.create("UserFont", where("user", c.me(), "font", pointer));
            return true;
        });

        // the player's posts (AudioPlayActivity): like and comment counts, liked/collected for the user
        register("getPostsByIds2", c -> {
            Object ids = c.params.get("objectIds");
            List<?> list = ids instanceof List ? (List<?>) ids : new ArrayList<>();
            c.params.put("page", 1);
            c.params.put("perPage", Math.max(1, list.size()));
            c.params.remove("lastItemCreatedAt");
            return posts(c, where("objectId", op("$in", list)));
        });
    }
}
