// Backend stand-in (LeanCloud cloud functions): the handlers of accounts, profiles, privacy, follows, study plans.
package stubs.leancloud;

import static stubs.leancloud.CloudFunctions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class AccountFunctions {
    private AccountFunctions() {
    }

    /** Clears one platform's binding on a stored user: its auth data entry, its bind flag and its union id. */
    @SuppressWarnings("unchecked")
    static void unbind(Call c, Map<String, Object> user, String flag, String authKey, String unionField) {
        Map<String, Object> authData = Store.map(user.get("authData"));
        if (authData != null) {
            Map<String, Object> rest = new java.util.LinkedHashMap<>(authData);
            rest.remove(authKey);
            user.put("authData", rest);
        }
        Map<String, Object> changes = where(flag, false);
        if (unionField != null) {
            changes.put(unionField, op("__op", "Delete"));
        }
        c.store.update("_User", (String) user.get("objectId"), changes);
    }

    /** Other users than the caller whose auth data of authKey has field equal to value (or whose unionField is value). */
    static List<Map<String, Object>> otherHolders(Call c, String authKey, String field, String value, String unionField) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> u : c.store.find("_User", where(), null, 0, -1)) {
            Map<String, Object> auth = Store.map(Store.map(u.get("authData")) == null ? null : Store.map(u.get("authData")).get(authKey));
            boolean holds = value != null && ((auth != null && value.equals(auth.get(field)))
                    || (unionField != null && value.equals(u.get(unionField))));
            if (holds && !u.get("objectId").equals(c.requireUser().get("objectId"))) {
                out.add(u);
            }
        }
        return out;
    }

    static int count(Call c, String cls, Object... kv) {
        return c.store.find(cls, where(kv), null, 0, -1).size();
    }

    static void registerAll() {
        // sign up, reset password, bind phone and email (ReceiveSmsCodeActivity, LaststepActivity, ResetPassWord, BindEmailActivity)
        register("checkMobilePhoneNumberExist", c -> hasRow(c, "_User", "mobilePhoneNumber", c.string("phone")));
        register("getNonRepetitiveUsername", c -> {
            String base = c.string("username") == null || c.string("username").trim().isEmpty() ? "诗友" : c.string("username").trim();
            String name = base;
            Random random = new Random();
            while (hasRow(c, "_User", "username", name)) {
                name = base + (100000 + random.nextInt(900000));
            }
            return name;
        });
        register("resetPassword", c -> {
            List<Map<String, Object>> found = c.store.find("_User", where("mobilePhoneNumber", c.string("phoneNumber")), null, 0, 1);
            if (found.isEmpty()) {
                throw new LeanCloudServer.LcError(400, 211, "该手机号未注册");
            }
            c.store.update("_User", (String) found.get(0).get("objectId"), where("password", c.string("password")));
            return true;
        });
        register("checkEmailExist", c -> hasRow(c, "_User", "email", c.string("email")));

        // linked accounts and closing the account (ChangePhonePwdActivity, OtherSettingsActivity)
        register("unbindWechat", c -> {
            unbind(c, c.requireUser(), "bindWechat", "weixin", "wechatUnionId");
            return true;
        });
        register("unbindQQ", c -> {
            unbind(c, c.requireUser(), "bindQQ", "qq", "qqUnionId");
            return true;
        });
        register("unbindWeibo", c -> {
            unbind(c, c.requireUser(), "bindWeibo", "weibo", null);
            return true;
        });
        register("unbindQQFromOtherUsers", c -> {
            for (Map<String, Object> u : otherHolders(c, "qq", "access_token", c.string("accessToken"), null)) {
                unbind(c, u, "bindQQ", "qq", "qqUnionId");
            }
            return true;
        });
        register("unbindWechatFromOtherUsers", c -> {
            for (Map<String, Object> u : otherHolders(c, "weixin", "unionid", c.string("unionId"), "wechatUnionId")) {
                unbind(c, u, "bindWechat", "weixin", "wechatUnionId");
            }
            return true;
        });
        register("closeAccount", c -> {
            Map<String, Object> user = c.requireUser();
            user.remove("authData");
            Map<String, Object> delete = op("__op", "Delete");
            c.store.update("_User", (String) user.get("objectId"), where("isClosed", true, "mobilePhoneNumber", delete,
                    "email", delete, "bindQQ", false, "bindWechat", false, "bindWeibo", false,
                    "qqUnionId", delete, "wechatUnionId", delete));
            return true;
        });

        // profile: the avatar (UserInfoActivity; the stand-in has no reviewers, so a photo and a library picture are
        // accepted alike) and the counters of the user's own page (MyHomePageActivity)
        register("updateUserAvatar2", c -> {
            Map<String, Object> file = c.store.get("_File", c.string("avatarId"));
            if (file == null) {
                throw new LeanCloudServer.LcError(400, 1, "File not found.");
            }
            if (remaining(c, "updateAvatar") <= 0) {
                throw new LeanCloudServer.LcError(400, 1, "本年度修改次数已用完");
            }
            c.store.create("ProfileChange", where("user", c.me(), "kind", "updateAvatar"));
            Map<String, Object> avatar = where("__type", "File", "objectId", file.get("objectId"), "name", file.get("name"), "url", file.get("url"));
            return c.out("_User", c.store.update("_User", (String) c.user.get("objectId"), where("avatar", avatar, "avatarReviewState", 0)));
        });
        register("fixUserCounts", c -> {
            Map<String, Object> me = c.me();
            int likes = 0;
            for (Map<String, Object> post : c.store.find("Post", where("user", me, "hide", NOT_TRUE), null, 0, -1)) {
                likes += post.get("likesCount") instanceof Number ? ((Number) post.get("likesCount")).intValue() : 0;
            }
            return c.out("_User", c.store.update("_User", (String) me.get("objectId"), where(
                    "followeesCount", count(c, "_Followee", "user", me), "followersCount", count(c, "_Follower", "user", me),
                    "postsCount", count(c, "Post", "user", me, "hide", NOT_TRUE), "receivedLikesCount", likes,
                    "publicListsCount", count(c, "List", "user", me, "secret", NOT_TRUE),
                    "studiedWorksCount", count(c, "StudyPlanWork", "user", me, "studied", true))));
        });

        // study plans from a collection of the library (CatagoryListAct): one StudyPlanWork per work of the collection
        register("createStudyPlanFromCollection", c -> {
            int localId = c.integer("collectionLocalId", 0);
            List<Map<String, Object>> collections = c.store.find("Collection", where("collectionId", localId), null, 0, 1);
            if (collections.isEmpty()) {
                throw new LeanCloudServer.LcError(400, 1, "Collection not found.");
            }
            Map<String, Object> collection = collections.get(0);
            if (hasRow(c, "StudyPlan", "user", c.me(), "collectionLocalId", localId)) {
                throw new LeanCloudServer.LcError(400, 1, "该选集已在学习计划中");
            }
            int plans = count(c, "StudyPlan", "user", c.me());
            if (!member(c) && plans >= FREE_PLANS) {
                throw new LeanCloudServer.LcError(400, 2, "开通会员可创建更多学习计划");
            }
            List<Map<String, Object>> works = c.store.find("CollectionWork",
                    where("collection", Store.pointer("Collection", (String) collection.get("objectId"))), "showOrder", 0, -1);
            if (!member(c) && works.size() > FREE_PLAN_WORKS) {
                throw new LeanCloudServer.LcError(400, 2, "开通会员可加入更多作品");
            }
            Map<String, Object> plan = c.store.create("StudyPlan", where("user", c.me(), "name", collection.get("name"), "kind", 2,
                    "collection", Store.pointer("Collection", (String) collection.get("objectId")), "collectionLocalId", localId,
                    "showOrder", plans, "worksCount", 0, "studiedWorksCount", 0, "percentage", 0));
            Map<String, Object> planPtr = Store.pointer("StudyPlan", (String) plan.get("objectId"));
            for (int i = 0; i < works.size(); i++) {
                c.store.create("StudyPlanWork", where("studyPlan", planPtr, "user", c.me(), "work", works.get(i).get("work"),
                        "studied", false, "showOrder", works.size() - i));
            }
            return c.out("StudyPlan", planCounts(c, plan));
        });
    }
}
