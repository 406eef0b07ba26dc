/*
 * Drives the app's account screens under Robolectric against the LeanCloudServer backend. The
 * backend starts once per class, and each test starts logged out. Helpers open the Me tab, follow
 * each started intent into a newly built activity, and read or confirm the latest dialog. Tests
 * create their own users in the server's store and read those records back for assertions.
 * sendCode reads the image code from the server's private captcha map by reflection and the SMS
 * code from smsCode, so sign-up and reset flows pass both checks. Assertions look at dialog text,
 * toasts, AVUser.getCurrentUser() and the stored _User record.
 */
package com.daltetec.com.xichuangzhu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.login.LaststepActivity;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.login.ReceiveSmsCodeActivity;
import com.daltetec.com.xichuangzhu.login.ResetPassWord;
import com.daltetec.com.xichuangzhu.login.SmsCodeVerifyActivity;
import com.daltetec.com.xichuangzhu.me.BindEmailActivity;
import com.daltetec.com.xichuangzhu.me.ChangePasswordActivity;
import com.daltetec.com.xichuangzhu.me.ChangePhonePwdActivity;
import com.daltetec.com.xichuangzhu.me.OtherSettingsActivity;
import com.daltetec.com.xichuangzhu.me.RegisteRecomUserActivity;
import com.daltetec.com.xichuangzhu.me.SettingActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.leancloud.AVUser;
import stubs.leancloud.LeanCloudServer;

/** Account jobs from the Me tab: log in, social sign-in, sign up, reset, password, email, linked accounts, close account. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Runs once before any test in the class, so every test and helper here can reach the backend.
     */
    @BeforeClass
    public static void startBackend() {
        LeanCloudServer.start();
    }

    @Before
    public void loggedOut() {
        // Gives every test a known starting state; loginScreen depends on it, because the Me tab's
        // user row leads to LoginActivity only while no user is signed in.
        AVUser.logOut();
    }

    /**
     * Waits until `from` has started an activity, checks that it is `cls`, then builds and sets up
     * `cls` with that same intent, so its extras reach the new screen.
     */
    static <T extends Activity> T follow(Activity from, Class<T> cls) {
        // A one-element array, because the lambda cannot assign a local. Each poll of
        // getNextStartedActivity takes the intent off Robolectric's queue, so the intent that made
        // the condition true has to be kept here.
        Intent[] next = new Intent[1];
        Screens.waitFor(cls.getSimpleName(), () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        // Fails if the first activity started was a different screen, rather than waiting for a
        // later one.
        assertEquals(cls.getName(), next[0].getComponent().getClassName());
        // setup() runs create, start and resume, so the returned screen's views can be found and
        // clicked at once.
        return Robolectric.buildActivity(cls, next[0]).setup().get();
    }

    static MainActivity meTab() {
        // A fresh MainActivity on each call, so no state carries over from an earlier screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_my).performClick();
        // Returns only once the settings row is in the view tree, so callers can click Me-tab rows
        // straight away.
        Screens.waitFor("the Me tab", () -> main.findViewById(R.id.my_settingline) != null);
        return main;
    }

    static <T extends Activity> T tapOnMe(int row, Class<T> cls) {
        MainActivity main = meTab();
        main.findViewById(row).performClick();
        // Fails in follow if the row opens a screen other than `cls`.
        return follow(main, cls);
    }

    static LoginActivity loginScreen() {
        return tapOnMe(R.id.user_layout, LoginActivity.class);
    }

    /** A user of the stand-in made for one test (password 123456), so that no seed user changes. */
    static Map<String, Object> newUser(String phone, Object... fields) {
        // Insertion order is kept, and the extra fields are put after the defaults, so a pair such
        // as "email" adds a field and a pair with an existing key replaces it.
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("username", "用户" + phone);
        body.put("mobilePhoneNumber", phone);
        body.put("password", "123456");
        Map<String, Object> avatar = new LinkedHashMap<>();
        avatar.put("__type", "File");
        avatar.put("objectId", "file-" + phone);
        avatar.put("name", phone + ".png");
        // start() is called here for its return value, which the avatar's url is built on.
        avatar.put("url", LeanCloudServer.start() + "/img/" + phone + ".png");
        body.put("avatar", avatar);
        // Reads fields as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException at
        // fields[i + 1].
        for (int i = 0; i < fields.length; i += 2) {
            body.put((String) fields[i], fields[i + 1]);
        }
        // The returned record carries its objectId, which stored() and other tests use to find it
        // again.
        return LeanCloudServer.store().create("_User", body);
    }

    static Map<String, Object> stored(Map<String, Object> user) {
        // Reads the record again from the store, so assertions see changes the app made on the
        // server after the user was created.
        return LeanCloudServer.store().get("_User", (String) user.get("objectId"));
    }

    static String dialogMessage(String waitingFor) {
        // Waits until the latest dialog is both showing and has a message view, so dialogs with no
        // plain message do not end the wait; waitingFor only labels the wait.
        Screens.waitFor(waitingFor, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    static void confirm() {
        Dialog d = ShadowDialog.getLatestDialog();
        // button1 is the positive button of an AlertDialog.
        d.findViewById(android.R.id.button1).performClick();
        // Clearing the shadow's record means the next dialogMessage or sendCode cannot see this
        // dialog again as the latest one.
        ShadowDialog.reset();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> captchas() throws Exception {
        // Both fields are private; instance is static, hence get(null), and captchas is read from
        // that instance.
        Field instance = LeanCloudServer.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Field captchas = LeanCloudServer.class.getDeclaredField("captchas");
        captchas.setAccessible(true);
        return (Map<String, String>) captchas.get(instance.get(null));
    }

    /** The number screen's 下一步, the image code dialog, then the SMS code screen with the code the stand-in sent. */
    private static SmsCodeVerifyActivity sendCode(ReceiveSmsCodeActivity screen, String phone) throws Exception {
        // Cleared so that, after the click, the map holds only the code issued for this request,
        // which iterator().next() then picks.
        captchas().clear();
        // Cleared so the dialog found below is the one opened by this click, not an earlier one.
        ShadowDialog.reset();
        ((EditText) screen.findViewById(R.id.phone_edit)).setText(phone);
        screen.findViewById(R.id.send_code_btn).performClick();
        // Waits for both the server having issued a code and a dialog being up; the reflection
        // call throws checked exceptions, so they are wrapped in AssertionError.
        Screens.waitFor("the image code", () -> {
            try {
                return !captchas().isEmpty() && ShadowDialog.getLatestDialog() != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        Dialog code = ShadowDialog.getLatestDialog();
        ((EditText) code.findViewById(R.id.code_edit)).setText(captchas().values().iterator().next());
        // Confirming the image code should open the SMS code screen, which follow checks.
        code.findViewById(R.id.code_sure).performClick();
        SmsCodeVerifyActivity verify = follow(screen, SmsCodeVerifyActivity.class);
        ((EditText) verify.findViewById(R.id.sms_code_edit)).setText(LeanCloudServer.smsCode(phone));
        // No submit is clicked; callers follow straight from the returned screen, so the next
        // screen is expected to open once the code is entered.
        return verify;
    }

    @Test
    public void logInRefusesAnEmptyOrAWrongPasswordAndTakesTheRightOne() {
        LoginActivity login = loginScreen();
        // The box is ticked before any login attempt, and each later attempt assumes it stays
        // ticked.
        login.findViewById(R.id.checkBox).performClick();
        ((EditText) login.findViewById(R.id.phone_number)).setText("13800000002");
        login.findViewById(R.id.login_button).performClick();
        // An empty password is answered with a dialog; confirm() dismisses it before the next
        // attempt.
        assertEquals(login.getString(R.string.password_not_empity), dialogMessage("the empty password"));
        confirm();
        ((EditText) login.findViewById(R.id.password)).setText("654321");
        login.findViewById(R.id.login_button).performClick();
        // The wrong-password text is compared word for word.
        assertEquals("用户名和密码不匹配", dialogMessage("the wrong password"));
        confirm();
        ((EditText) login.findViewById(R.id.password)).setText("123456");
        login.findViewById(R.id.login_button).performClick();
        // 13800000002 is an account already in the server's data, with password 123456 and the
        // username asserted below.
        Screens.waitFor("the login", () -> AVUser.getCurrentUser() != null);
        assertEquals("少陵", AVUser.getCurrentUser().getUsername());
    }

    @Test
    public void socialSignInEndsInTheStandInsError() {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.checkBox).performClick();
        login.findViewById(R.id.login_with_weixin).performClick();
        // Only the error toast is awaited, and no user may be signed in afterwards.
        Screens.waitFor("the error", () -> ShadowToast.showedToast("登录错误"));
        assertNull(AVUser.getCurrentUser());
    }

    /** The privacy link of the sign-in and sign-up screens opens the privacy policy, the terms link the service terms. */
    @Test
    public void thePolicyLinksOpenTheirOwnDocuments() {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.noti_private).performClick();
        // Each getNextStartedActivity call takes the intent the click just before it started, so
        // the four checks do not see one another's intents.
        assertEquals("隐私政策", shadowOf(login).getNextStartedActivity().getStringExtra("title"));
        login.findViewById(R.id.noti_items).performClick();
        assertEquals("服务协议", shadowOf(login).getNextStartedActivity().getStringExtra("title"));
        login.findViewById(R.id.right_text).performClick();
        // right_text on the login screen opens the number screen used for sign-up.
        ReceiveSmsCodeActivity number = follow(login, ReceiveSmsCodeActivity.class);
        number.findViewById(R.id.noti_private).performClick();
        assertEquals("隐私政策", shadowOf(number).getNextStartedActivity().getStringExtra("title"));
        number.findViewById(R.id.noti_items).performClick();
        assertEquals("服务协议", shadowOf(number).getNextStartedActivity().getStringExtra("title"));
    }

    /** Signs up from the Me tab (number, image code, SMS code, password) and is shown the recommended users. */
    static void signUp(String phone) throws Exception {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.right_text).performClick();
        ReceiveSmsCodeActivity number = follow(login, ReceiveSmsCodeActivity.class);
        // Ticked before the code request, as in the other flows that send a code.
        number.findViewById(R.id.checkBox).performClick();
        // sendCode handles both codes; the finished SMS screen then hands on to the password step.
        LaststepActivity last = follow(sendCode(number, phone), LaststepActivity.class);
        ((EditText) last.findViewById(R.id.password)).setText("abcdef");
        last.findViewById(R.id.finish_button).performClick();
        // Sign-up counts as done only when the recommended-users screen opens.
        follow(last, RegisteRecomUserActivity.class);
    }

    @Test
    public void signUpTakesTheNumberItsCodeAndAPasswordThenRecommendsUsers() throws Exception {
        signUp("13900000011");
        assertEquals("13900000011", AVUser.getCurrentUser().getMobilePhoneNumber());
        // Exactly one record for the number and one for its username shows sign-up made no
        // duplicate user.
        List<Map<String, Object>> users = LeanCloudServer.store().find("_User", where("mobilePhoneNumber", "13900000011"), null, 0, -1);
        assertEquals(1, users.size());
        assertEquals(1, LeanCloudServer.store().find("_User", where("username", users.get(0).get("username")), null, 0, -1).size());
    }

    @Test
    public void signUpTellsARegisteredNumberSo() {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.right_text).performClick();
        ReceiveSmsCodeActivity number = follow(login, ReceiveSmsCodeActivity.class);
        // Ticked before the code request, as in signUp.
        number.findViewById(R.id.checkBox).performClick();
        ((EditText) number.findViewById(R.id.phone_edit)).setText("13800000001");
        number.findViewById(R.id.send_code_btn).performClick();
        assertEquals(number.getString(R.string.number_is_registed), dialogMessage("the registered number"));
    }

    @Test
    public void resetPasswordSetsTheNewOneAndTellsAnUnknownNumber() throws Exception {
        // Creates the only account this test resets, so the shared accounts keep their passwords.
        newUser("13900000012");
        LoginActivity login = loginScreen();
        login.findViewById(R.id.forget_password).performClick();
        ReceiveSmsCodeActivity number = follow(login, ReceiveSmsCodeActivity.class);
        ((EditText) number.findViewById(R.id.phone_edit)).setText("13900000099");
        number.findViewById(R.id.send_code_btn).performClick();
        assertEquals("该手机号未注册", dialogMessage("the unknown number"));
        // The same number screen is then reused with the known number.
        confirm();
        ResetPassWord reset = follow(sendCode(number, "13900000012"), ResetPassWord.class);
        ((EditText) reset.findViewById(R.id.password)).setText("12345");
        reset.findViewById(R.id.send_button).performClick();
        assertEquals("密码不能少于6位", dialogMessage("the short password"));
        confirm();
        ((EditText) reset.findViewById(R.id.password)).setText("newpass1");
        reset.findViewById(R.id.send_button).performClick();
        // After a reset the app returns to the login screen.
        follow(reset, LoginActivity.class);
        boolean[] done = new boolean[1];
        // Logs in through the SDK itself rather than the screens; only success sets the flag, so a
        // refused login leaves the wait to fail.
        AVUser.loginByMobilePhoneNumber("13900000012", "newpass1").subscribe(user -> done[0] = true);
        Screens.waitFor("the login with the new password", () -> done[0]);
    }

    /**
     * Me, then settings, then the info button; needs a signed-in user, which each caller sets up
     * with Screens.login first.
     */
    private static ChangePhonePwdActivity accountScreen() {
        SettingActivity settings = tapOnMe(R.id.my_settingline, SettingActivity.class);
        settings.findViewById(R.id.my_info_btn).performClick();
        return follow(settings, ChangePhonePwdActivity.class);
    }

    @Test
    public void changingThePasswordSignsOutWithTheNewOneInForce() {
        Map<String, Object> user = newUser("13900000013");
        Screens.login("13900000013");
        ChangePhonePwdActivity account = accountScreen();
        changePassword(account);
        // The server keeps the password field as sent, so the new value can be compared directly.
        assertEquals("654321", stored(user).get("password"));
        assertNull(AVUser.getCurrentUser());
        // After the change the app signs out and opens the login screen.
        follow(account, LoginActivity.class);
    }

    /** 修改密码 from the account screen, 123456 to 654321, handed back to it as the app does. */
    static void changePassword(ChangePhonePwdActivity account) {
        // This row starts ChangePasswordActivity for a result, so the intent comes from
        // getNextStartedActivityForResult, not the plain queue follow reads.
        account.findViewById(R.id.my_pwd_btn).performClick();
        Intent next = shadowOf(account).getNextStartedActivityForResult().intent;
        // Built by hand from that intent; Robolectric does not start it or carry its result back
        // by itself.
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class, next).setup().get();
        ((EditText) change.findViewById(R.id.et_old_pasw)).setText("123456");
        ((EditText) change.findViewById(R.id.et_new_pasw)).setText("654321");
        change.findViewById(R.id.submit_btn).performClick();
        // The change screen finishes only once the server has accepted the change.
        Screens.waitFor("the change", change::isFinishing);
        // Hands the account screen RESULT_OK for the same intent, which triggers its sign-out.
        shadowOf(account).receiveResult(next, Activity.RESULT_OK, null);
    }

    @Test
    public void bindingAnEmailChecksThatNoOneHasIt() {
        // Another user holds this address, so binding it must be refused.
        newUser("13900000014", "email", "taken@poetry.example");
        Map<String, Object> user = newUser("13900000015");
        Screens.login("13900000015");
        ChangePhonePwdActivity account = accountScreen();
        account.findViewById(R.id.my_email_btn).performClick();
        BindEmailActivity bind = follow(account, BindEmailActivity.class);
        ((EditText) bind.findViewById(R.id.email_edit)).setText("taken@poetry.example");
        bind.findViewById(R.id.email_btn).performClick();
        // The refusal shows as a toast, not a dialog, so the toast text is awaited.
        Screens.waitFor("the refusal", () -> "该邮箱已被绑定".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) bind.findViewById(R.id.email_edit)).setText("mine@poetry.example");
        bind.findViewById(R.id.email_btn).performClick();
        // The bind screen finishes after a successful binding.
        Screens.waitFor("the binding", bind::isFinishing);
        assertEquals("mine@poetry.example", stored(user).get("email"));
    }

    @Test
    public void unbindingQQClearsTheBinding() {
        // An authData entry under "qq" together with bindQQ true makes the account screen show QQ
        // as bound.
        Map<String, Object> qq = new LinkedHashMap<>();
        qq.put("openid", "qq-openid-16");
        Map<String, Object> auth = new LinkedHashMap<>();
        auth.put("qq", qq);
        Map<String, Object> user = newUser("13900000016", "bindQQ", true, "authData", auth);
        Screens.login("13900000016");
        ChangePhonePwdActivity account = accountScreen();
        assertEquals(account.getString(R.string.binded), ((TextView) account.findViewById(R.id.qq_rtv)).getText().toString());
        account.findViewById(R.id.my_qq_btn).performClick();
        // Only waits for the confirmation dialog; its text is not checked.
        dialogMessage("the confirmation");
        confirm();
        // The label changes only after the server has unbound, so waiting for it orders the store
        // checks after the request.
        Screens.waitFor("the unbinding", () -> account.getString(R.string.unbind).equals(((TextView) account.findViewById(R.id.qq_rtv)).getText().toString()));
        // Both the flag and the authData entry must be cleared on the server.
        assertEquals(false, stored(user).get("bindQQ"));
        assertFalse(((Map<?, ?>) stored(user).get("authData")).containsKey("qq"));
    }

    @Test
    public void closingTheAccountAfterThreeConfirmationsSignsOutForGood() {
        Map<String, Object> user = newUser("13900000017");
        Screens.login("13900000017");
        ChangePhonePwdActivity account = accountScreen();
        account.findViewById(R.id.my_other_btn).performClick();
        OtherSettingsActivity other = follow(account, OtherSettingsActivity.class);
        other.findViewById(R.id.log_off_btn).performClick();
        // The three dialogs come one after another; each is awaited by its own text and confirmed,
        // and confirm() clears it so the next wait sees only the new dialog.
        for (String message : new String[]{"帐号注销之后将无法登录当前帐号，确认注销吗？", "再次确认注销帐号?", "最终确认注销帐号?"}) {
            assertEquals(message, dialogMessage(message));
            confirm();
        }
        follow(other, LoginActivity.class);
        assertNull(AVUser.getCurrentUser());
        // Closing marks the record with isClosed rather than removing it, so stored() can still
        // read it.
        assertEquals(true, stored(user).get("isClosed"));
        boolean[] refused = new boolean[1];
        // Only the error handler sets the flag, so a successful login would leave the wait to
        // fail.
        AVUser.loginByMobilePhoneNumber("13900000017", "123456").subscribe(u -> { }, e -> refused[0] = true);
        Screens.waitFor("the refused login", () -> refused[0]);
    }

    /**
     * Builds a query map from key, value pairs in order; an odd count throws
     * ArrayIndexOutOfBoundsException.
     */
    static Map<String, Object> where(Object... kv) {
        Map<String, Object> w = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            w.put((String) kv[i], kv[i + 1]);
        }
        return w;
    }
}
