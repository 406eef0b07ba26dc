/*
 * Runs the wallet, tipping, membership, promotion code and paid font screens under Robolectric
 * against the LeanCloudServer backend, reading balances and records straight from its store. Tests
 * set a user's coins or money in the store before logging in, drive a screen or dialog, wait for
 * the backend to change, then compare the stored balance with the expected arithmetic. Cash
 * payments follow the same pattern as the book tests: the first order is answered while unpaid and
 * refused, then the newest order is marked paid and answered again. The font test resets the
 * process-wide TextFontDownloader.fontMap before and after use.
 */
package com.daltetec.com.xichuangzhu;

import static com.daltetec.com.xichuangzhu.Screens.login;
import static com.daltetec.com.xichuangzhu.BooksJobsTest.next;
import static com.daltetec.com.xichuangzhu.BooksJobsTest.wechatAnswers;
import static com.daltetec.com.xichuangzhu.BooksJobsTest.where;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.model.VipProductInfo;
import com.daltetec.com.xichuangzhu.utils.TextFontDownloader;
import com.daltetec.com.xichuangzhu.widget.FontPayDialog;
import com.daltetec.com.xichuangzhu.widget.RechargeCoinDialog;
import com.daltetec.com.xichuangzhu.vip.MoneyRecordActivity;
import com.daltetec.com.xichuangzhu.vip.MyWalletActivity;
import com.daltetec.com.xichuangzhu.vip.RechargePayDialog;
import com.daltetec.com.xichuangzhu.vip.VipCardActivity;
import com.daltetec.com.xichuangzhu.vip.VipIntroduceActivity;
import com.daltetec.com.xichuangzhu.vip.pay.PayWayDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import cn.leancloud.AVObject;
import cn.leancloud.AVQuery;
import cn.leancloud.AVUser;
import stubs.leancloud.CloudFunctions;
import stubs.leancloud.LeanCloudServer;
import stubs.leancloud.Store;

/** The wallet (recharge, withdraw), tipping a post's author, membership by coins and promotion codes. */
@RunWith(RobolectricTestRunner.class)
public class CoinsAndMembershipJobsTest {

    @BeforeClass
    public static void startBackend() {
        LeanCloudServer.start();
    }

    private static Map<String, Object> user(String id) {
        return LeanCloudServer.store().get("_User", id);
    }

    /**
     * Reads a stored number as a double, counting a missing field as 0, e.g. a user never given
     * androidCoins reads as 0.
     */
    private static double num(Object v) {
        return v == null ? 0 : ((Number) v).doubleValue();
    }

    /**
     * Returns a user's rows of one class, newest first, so get(0) is the row written last.
     */
    private static List<Map<String, Object>> rows(String cls, String userId) {
        return LeanCloudServer.store().find(cls, where("user", Store.pointer("_User", userId)), "-createdAt", 0, -1);
    }

    /** Test code only: coins for a user (no seed user holds enough to buy anything). */
    private static void giveCoins(String userId, int coins) {
        // Overwrites the balance rather than adding to it, and zeroes tippedCoins on the same
        // user.
        LeanCloudServer.store().update("_User", userId, where("androidCoins", coins, "tippedCoins", 0));
    }

    /**
     * Refetches the current user from the backend and blocks until the fetch's callback has run.
     */
    private static void refreshUser() {
        boolean[] done = new boolean[1];
        AVUser.getCurrentUser().fetchInBackground().subscribe(u -> done[0] = true);
        Screens.waitFor("the user", () -> done[0]);
    }

    @Test
    public void rechargeMakesAnUnpaidOrderThatAddsCoinsOnlyOncePaid() {
        login("13800000002");
        // The refusal check below expects user2 to hold 0 coins, so nothing before it may credit
        // coins.
        MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        wallet.findViewById(R.id.charge).performClick();
        Dialog amounts = ShadowDialog.getLatestDialog();
        RecyclerView list = amounts.findViewById(R.id.ch_recy);
        Screens.waitFor("the amounts", () -> list.getChildCount() > 0);
        // The first amount row is chosen; its coin count is read back from the stored order.
        list.getChildAt(0).performClick();
        RechargePayDialog pay = next(wallet, RechargePayDialog.class);
        pay.findViewById(R.id.p_pay).performClick();
        Screens.waitFor("the order", () -> rows("Order", "user2").size() == 1);
        // Both orders come from the same amount row, so the paid one must credit exactly this many
        // coins.
        int coins = ((Number) rows("Order", "user2").get(0).get("coins")).intValue();
        assertTrue(coins > 0);
        wechatAnswers(pay, "the refusal", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("失败"));
        assertEquals(0, num(user("user2").get("androidCoins")), 0);

        pay.findViewById(R.id.p_pay).performClick();
        Screens.waitFor("a second order", () -> rows("Order", "user2").size() == 2);
        // Only the newest order, get(0), is marked paid; the refused first order stays unpaid, and
        // exactly one RechargeRecord results.
        CloudFunctions.markOrderPaid((String) rows("Order", "user2").get(0).get("outTradeNo"));
        wechatAnswers(pay, "the coins", () -> num(user("user2").get("androidCoins")) == coins);
        assertEquals(1, rows("RechargeRecord", "user2").size());
    }

    @Test
    public void withdrawingLowersTheMoneyAndRefusesMoreThanTheBalance() {
        // user3 gets 3 of money and a bound account before login, so a request of 5 is over the
        // balance and 2 leaves 1.
        LeanCloudServer.store().update("_User", "user3", where("money", 3, "bindWechat", true));
        login("13800000003");
        MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        wallet.findViewById(R.id.my_deposit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_money)).setText("5");
        dialog.findViewById(R.id.do_deposit).performClick();
        // The toast is checked right after the click, with no wait.
        assertEquals("提现超额", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.et_money)).setText("2");
        dialog.findViewById(R.id.do_deposit).performClick();
        Screens.waitFor("the withdrawal", () -> rows("WithdrawRecord", "user3").size() == 1);
        assertEquals(1, num(user("user3").get("money")), 0);
        // The balance label may show 1 as a whole number or with decimals, so either form is
        // accepted.
        Screens.waitFor("the new balance", () -> "1".equals(((TextView) wallet.findViewById(R.id.change_txt)).getText().toString())
                || ((TextView) wallet.findViewById(R.id.change_txt)).getText().toString().startsWith("1."));
    }

    @Test
    public void anIncomeFromAUserWithoutAnAvatarIsListed() {
        // The tipper is created with a null avatar; the income row must still render its text for
        // the 5 that was tipped.
        Map<String, Object> tipper = AccountJobsTest.newUser("13900002001", "avatar", null);
        Map<String, Object> author = AccountJobsTest.newUser("13900002002");
        // The IncomeRecord is written straight to the store, so only the list's display is under
        // test.
        LeanCloudServer.store().create("IncomeRecord", where("user", Store.pointer("_User", (String) author.get("objectId")),
                "fromUser", Store.pointer("_User", (String) tipper.get("objectId")), "money", 5, "payment", "coins", "kind", "tipping"));
        login("13900002002");
        MoneyRecordActivity records = Robolectric.buildActivity(MoneyRecordActivity.class).setup().get();
        RecyclerView list = records.findViewById(R.id.m_mrecyl);
        Screens.waitFor("the income", () -> list.getChildCount() == 1);
        assertEquals("用户13900002001赏了你 ¥ 5", ((TextView) list.getChildAt(0).findViewById(R.id.re_content)).getText().toString());
    }

    @Test
    public void aWithdrawalWithSpacesAroundTheAmountGoesThrough() {
        String me = (String) AccountJobsTest.newUser("13900002003", "money", 3, "bindWechat", true).get("objectId");
        login("13900002003");
        MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        wallet.findViewById(R.id.my_deposit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_money)).setText(" 2 ");
        dialog.findViewById(R.id.do_deposit).performClick();
        Screens.waitFor("the withdrawal", () -> rows("WithdrawRecord", me).size() == 1);
        assertEquals(1, num(user(me).get("money")), 0);
    }

    /**
     * Loads post3 with its user included, then opens the pay screen for a tip of money, passing
     * the post in the intent as its string form.
     */
    private static PayWayDialog tipDialog(int money) {
        AVObject[] post = new AVObject[1];
        AVQuery<AVObject> q = new AVQuery<>("Post");
        q.include("user");
        q.getInBackground("post3").subscribe(p -> post[0] = p);
        Screens.waitFor("the post", () -> post[0] != null);
        return Robolectric.buildActivity(PayWayDialog.class,
                new Intent().putExtra("money", money).putExtra("post", post[0].toString())).setup().get();
    }

    @Test
    public void tippingByCoinsMovesCoinsAndShortCoinsLeadToTheWallet() {
        // user1 holds 10 coins: a tip of 20 is short and a tip of 5 is not, leaving 10 - 5 = 5.
        giveCoins("user1", 10);
        login("13800000001");
        double before = num(user("user3").get("tippedCoins"));
        PayWayDialog short20 = tipDialog(20);
        TextView pay = short20.findViewById(R.id.p_pay);
        Screens.waitFor("the balance", () -> "西窗币不足，请充值".equals(pay.getText().toString()));
        pay.performClick();
        // With coins short, the pay button opens the wallet instead of paying.
        assertEquals(MyWalletActivity.class.getName(),
                org.robolectric.Shadows.shadowOf(short20).getNextStartedActivity().getComponent().getClassName());

        PayWayDialog tip = tipDialog(5);
        TextView pay5 = tip.findViewById(R.id.p_pay);
        Screens.waitFor("the balance", () -> "确认支付".equals(pay5.getText().toString()));
        pay5.performClick();
        // The author's tippedCoins is compared with its value read before the test, so tips from
        // other tests do not matter.
        Screens.waitFor("the tip", () -> num(user("user3").get("tippedCoins")) == before + 5);
        assertEquals(5, num(user("user1").get("androidCoins")), 0);
        assertEquals("coins", rows("IncomeRecord", "user3").get(0).get("payment"));
    }

    @Test
    public void tippingInCashMakesAnUnpaidOrderThatVerificationRefuses() {
        login("13800000001");
        PayWayDialog tip = tipDialog(2);
        // we_line picks cash payment instead of coins, so the press makes an Order of kind tipping
        // rather than moving coins.
        tip.findViewById(R.id.we_line).performClick();
        tip.findViewById(R.id.p_pay).performClick();
        Screens.waitFor("the order", () -> !LeanCloudServer.store().find("Order",
                where("user", Store.pointer("_User", "user1"), "kind", "tipping"), null, 0, 1).isEmpty());
        double money = num(user("user3").get("money"));
        wechatAnswers(tip, "the refusal", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("失败"));
        // A refused answer to the unpaid order leaves the author's money as it was.
        assertEquals(money, num(user("user3").get("money")), 0);
    }

    @Test
    public void membershipByCoinsSpendsThePriceAndExtendsTheMembership() {
        // 20 coins against a one-month price of 12 must leave 20 - 12 = 8 and one membership
        // ExpenseRecord.
        giveCoins("user2", 20);
        login("13800000002");
        VipIntroduceActivity vip = Robolectric.buildActivity(VipIntroduceActivity.class).setup().get();
        vip.goPay(VipProductInfo.toIns(where("months", 1, "price", 12, "isPremium", false, "productId", "com.example.xcz.vip.1")));
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView pay = dialog.findViewById(R.id.p_pay);
        TextView balance = dialog.findViewById(R.id.xcz_money);
        Screens.waitFor("the balance", () -> balance.getText().toString().startsWith("余额"));
        dialog.findViewById(R.id.xcz_line).performClick();
        // Once coins are chosen, the button must not show the short-coins label, since 20 covers
        // 12.
        assertTrue(!"西窗币不足，请充值".equals(pay.getText().toString()));
        pay.performClick();
        Screens.waitFor("the membership", () -> user("user2").get("membershipExpiredAt") != null);
        assertEquals(8, num(user("user2").get("androidCoins")), 0);
        assertEquals("membership", rows("ExpenseRecord", "user2").get(0).get("kind"));
    }

    @Test
    public void anUnknownPromotionCodeIsRefusedWithAMessage() {
        login("13800000003");
        VipCardActivity card = Robolectric.buildActivity(VipCardActivity.class).setup().get();
        ((EditText) card.findViewById(R.id.vip_edit)).setText("NOSUCHCODE");
        card.findViewById(R.id.vip_btn).performClick();
        // On a timeout the error is rethrown with the latest toast text and the toast count, to
        // show what the screen said instead.
        try {
            Screens.waitFor("the refusal", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("激活码无效"));
        } catch (AssertionError e) {
            throw new AssertionError(ShadowToast.getTextOfLatestToast() + " / " + ShadowToast.shownToastCount());
        }
        // The refused code must not set a membership end date on user3.
        assertEquals(null, user("user3").get("membershipExpiredAt"));
    }

    /**
     * Returns the first ImageView with the id under root, or null.
     */
    private static View imageButton(View root, int id) {
        return Screens.first(root, v -> v.getId() == id && v instanceof ImageView);
    }

    /** The excerpt tab's 更多 → 字体 menu; returns the row of the named font after tapping it (null: only looked up). */
    private static View fontRow(MainActivity main, String name, boolean tap) {
        // Opens the excerpt tab's more menu, then its font item, which shows a second dialog; the
        // wait ends once the latest dialog is no longer the menu.
        imageButton(main.fragmentExcerpt.getView(), R.id.img_more).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.q_font).performClick();
        Screens.waitFor("the font menu", () -> ShadowDialog.getLatestDialog() != menu);
        // The font list is the first child of that dialog's content view.
        ListView list = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built straight from the adapter with no recycled view, so rows off screen
            // can be read too.
            View row = list.getAdapter().getView(i, null, list);
            if (name.contentEquals(((TextView) row.findViewById(R.id.font_name)).getText())) {
                if (tap) {
                    // Clicking through the ListView runs its item-click listener for that
                    // position.
                    list.performItemClick(row, i, i);
                }
                return row;
            }
        }
        // A font not in the menu fails the test with its name.
        throw new AssertionError(name);
    }

    @Test
    public void aPaidFontIsRefusedForShortCoinsAndBoughtWithEnough() {
        login("13800000002");
        TextFontDownloader.fontMap = null; // the menu's groups are cached per process: load them for this user
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            fontRow(main, "行书", true);
            Dialog pay = ShadowDialog.getLatestDialog();
            assertTrue(pay instanceof FontPayDialog);
            TextView button = pay.findViewById(R.id.f_pay);
            // user2 has too few coins here, so the pay button shows the short-coins label and
            // pressing it opens the recharge dialog, storing no UserFont.
            Screens.waitFor("the balance", () -> "西窗币不足，请充值".contentEquals(button.getText()));
            button.performClick();
            assertTrue(ShadowDialog.getLatestDialog() instanceof RechargeCoinDialog);
            assertTrue(rows("UserFont", "user2").isEmpty());

            // With 1000 coins the font is bought; the 400 left means it cost 1000 - 400 = 600.
            giveCoins("user2", 1000);
            fontRow(main, "行书", true);
            Dialog pay2 = ShadowDialog.getLatestDialog();
            TextView button2 = pay2.findViewById(R.id.f_pay);
            TextView money = pay2.findViewById(R.id.m_money);
            Screens.waitFor("the balance", () -> "我的西窗币：1000".contentEquals(money.getText()));
            assertEquals("购买", button2.getText().toString());
            button2.performClick();
            Screens.waitFor("the purchase", () -> rows("UserFont", "user2").size() == 1);
            assertEquals(400, num(user("user2").get("androidCoins")), 0);
            // The purchase also has to reach the cached group entry for fg-xing; only then is the
            // menu reopened to find the bought mark.
            Screens.waitFor("the bought status", () -> TextFontDownloader.fontMap.get("fg-xing") != null
                    && TextFontDownloader.fontMap.get("fg-xing").getFont() != null
                    && TextFontDownloader.fontMap.get("fg-xing").getFont().isBought());
            View row = fontRow(main, "行书", false);
            assertEquals(View.VISIBLE, row.findViewById(R.id.font_hasb).getVisibility());
        } finally {
            // Cleared again so other tests load the font groups for their own user.
            TextFontDownloader.fontMap = null;
        }
    }
}
