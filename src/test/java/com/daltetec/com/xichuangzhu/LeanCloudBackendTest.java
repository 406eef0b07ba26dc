/*
 * Runs the app's LeanCloud calls (queries, save and fetch, phone login, SMS codes, cloud
 * functions) through the real SDK against the server that LeanCloudServer starts. Each test first
 * calls init() to register the model subclasses, point the SDK at the URL in the system property
 * xcz.server and log out. It then makes asynchronous calls whose callbacks write into the shared
 * static result array and count down a latch, and await pumps the main looper until that latch is
 * released. Because every callback writes to the same array, a test reads result only through the
 * copy that the await of its own latch returns.
 */
package com.daltetec.com.xichuangzhu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import cn.leancloud.AVException;
import cn.leancloud.AVObject;
import cn.leancloud.AVOSCloud;
import cn.leancloud.AVQuery;
import cn.leancloud.AVUser;
import cn.leancloud.callback.FindCallback;
import cn.leancloud.callback.FunctionCallback;
import cn.leancloud.callback.GetCallback;
import cn.leancloud.callback.SaveCallback;
import cn.leancloud.convertor.ObserverBuilder;
import cn.leancloud.sms.AVSMS;
import cn.leancloud.sms.AVSMSOption;
import stubs.leancloud.LeanCloudServer;

/** The app's LeanCloud calls (AVCloudApiUtils over the real SDK) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LeanCloudBackendTest {

    /**
     * Slot 0 holds the callback's value and slot 1 its AVException. The array is static and
     * reused, and a callback that sets only one slot leaves the other from an earlier call: the
     * save callback sets only slot 1, and the fetch callback sets only slot 0.
     */
    private static final Object[] result = new Object[2];

    @BeforeClass
    public static void startServer() {
        // Started once for the whole class, before any test calls init().
        LeanCloudServer.start();
    }

    private static void init() {
        // Registering the subclasses makes query results and included pointers come back as Works
        // and LikePost instances, which the query test checks with instanceof.
        AVObject.registerSubclass(Works.class);
        AVObject.registerSubclass(LikePost.class);
        AVOSCloud.initialize(RuntimeEnvironment.getApplication(), "YOUR_LEANCLOUD_APP_ID", "YOUR_LEANCLOUD_APP_KEY",
                System.getProperty("xcz.server"));
        // Clears any session left by an earlier test; the login test asserts that getCurrentUser()
        // is null after a failed attempt.
        AVUser.logOut();
    }

    /** Runs the main looper until the callback has counted down; returns {value, AVException}. */
    private static Object[] await(CountDownLatch latch) throws InterruptedException {
        // Ten-second deadline, checked after each 10 ms poll.
        long end = System.currentTimeMillis() + 10000;
        while (!latch.await(10, TimeUnit.MILLISECONDS)) {
            // Robolectric does not run the main looper by itself, so the SDK's callbacks that are
            // posted there run only when this drains the queued tasks.
            ShadowLooper.idleMainLooper();
            assertTrue("no answer from the stand-in", System.currentTimeMillis() < end);
        }
        // A copy, so a later callback that writes into result cannot change what the caller reads.
        return result.clone();
    }

    /**
     * One callback for both the SDK's Single-returning calls (wrapped by
     * ObserverBuilder.buildSingleObserver) and the AVCloudApiUtils function calls.
     */
    private static <T> FunctionCallback<T> callback(CountDownLatch latch) {
        return new FunctionCallback<T>() {
            @Override
            public void done(T value, AVException e) {
                result[0] = value;
                result[1] = e;
                latch.countDown();
            }
        };
    }

    @Test
    public void queryWithConditionsIncludesTypedPointers() throws Exception {
        init();
        AVQuery<LikePost> query = AVQuery.getQuery(LikePost.class);
        query.whereEqualTo("selected", true);
        query.whereContainedIn("channel", Arrays.asList(AVObject.createWithoutData("Channel", "channel1")));
        query.orderByDescending("createdAt");
        query.include("work");
        CountDownLatch latch = new CountDownLatch(1);
        AVCloudApiUtils.findInBackground(query, new FindCallback<LikePost>() {
            @Override
            public void done(List<LikePost> list, AVException e) {
                result[0] = list;
                result[1] = e;
                latch.countDown();
            }
        });
        List<?> posts = (List<?>) await(latch)[0];
        assertEquals(2, posts.size());
        // Index 1 depends on the createdAt descending order; include("work") makes the pointer
        // arrive filled in, so its title can be read without another fetch.
        AVObject work = ((LikePost) posts.get(1)).getAVObject("work");
        assertTrue(work instanceof Works);
        assertEquals("静夜思", work.getString("title"));
    }

    @Test
    public void savedObjectIsFetchedBack() throws Exception {
        init();
        AVObject note = new AVObject("OriginalWork");
        note.put("content", "举头望明月");
        note.put("work", AVObject.createWithoutData("Work", "5c0000000000000000000001"));
        CountDownLatch saved = new CountDownLatch(1);
        AVCloudApiUtils.saveInBackground(note, new SaveCallback() {
            @Override
            public void done(AVException e) {
                result[1] = e;
                saved.countDown();
            }
        });
        // Only the error slot is meaningful here, because the save callback never writes slot 0.
        assertNull(await(saved)[1]);
        CountDownLatch fetched = new CountDownLatch(1);
        // A fresh pointer carrying the saved id makes the fetch read the server's copy instead of
        // the local note, and "work" asks for the nested Work to be filled in, so its title can be
        // checked.
        AVCloudApiUtils.fetchInBackground(AVObject.createWithoutData("OriginalWork", note.getObjectId()), "work",
                new GetCallback<AVObject>() {
                    @Override
                    public void done(AVObject object, AVException e) {
                        result[0] = object;
                        fetched.countDown();
                    }
                });
        AVObject back = (AVObject) await(fetched)[0];
        assertEquals("举头望明月", back.getString("content"));
        assertEquals("静夜思", back.getAVObject("work").getString("title"));
    }

    @Test
    public void loginFailsWithWrongPasswordThenSucceeds() throws Exception {
        init();
        CountDownLatch wrong = new CountDownLatch(1);
        AVUser.loginByMobilePhoneNumber("13800000001", "wrong").subscribe(ObserverBuilder.buildSingleObserver(callback(wrong)));
        // The failed login must report error code 210 and must leave no current user.
        assertEquals(210, ((AVException) await(wrong)[1]).getCode());
        assertNull(AVUser.getCurrentUser());
        CountDownLatch right = new CountDownLatch(1);
        AVUser.loginByMobilePhoneNumber("13800000001", "123456").subscribe(ObserverBuilder.buildSingleObserver(callback(right)));
        assertNull(await(right)[1]);
        assertEquals("user1", AVUser.getCurrentUser().getObjectId());
    }

    @Test
    public void smsCodeIsCheckedOnVerification() throws Exception {
        init();
        CountDownLatch sent = new CountDownLatch(1);
        AVSMS.requestSMSCodeInBackground("13900000001", new AVSMSOption()).subscribe(ObserverBuilder.buildSingleObserver(callback(sent)));
        assertNull(await(sent)[1]);
        // The code that was sent is read back from the server so that the good verification can
        // use it.
        String code = LeanCloudServer.smsCode("13900000001");
        CountDownLatch bad = new CountDownLatch(1);
        // Chooses a code that surely differs from the real one: 000000, or 111111 when the real
        // code happens to be 000000.
        AVSMS.verifySMSCodeInBackground(code.equals("000000") ? "111111" : "000000", "13900000001")
                .subscribe(ObserverBuilder.buildSingleObserver(callback(bad)));
        assertEquals(603, ((AVException) await(bad)[1]).getCode());
        CountDownLatch good = new CountDownLatch(1);
        AVSMS.verifySMSCodeInBackground(code, "13900000001").subscribe(ObserverBuilder.buildSingleObserver(callback(good)));
        assertNull(await(good)[1]);
    }

    @Test
    public void functionsAnswerFromStoredObjectsAndUnknownNamesFail() throws Exception {
        init();
        Map<String, Object> params = new HashMap<>();
        params.put("channelId", "channel2");
        params.put("page", 1);
        params.put("perPage", 10);
        CountDownLatch rpc = new CountDownLatch(1);
        // The explicit type witness fixes T as List<LikePost>; the function's reply is expected to
        // arrive as LikePost objects.
        AVCloudApiUtils.rpcFunctionInBackground("getChannelPosts2", params, LeanCloudBackendTest.<List<LikePost>>callback(rpc));
        List<?> posts = (List<?>) await(rpc)[0];
        assertEquals(1, posts.size());
        assertEquals("post3", ((LikePost) posts.get(0)).getObjectId());
        CountDownLatch unknown = new CountDownLatch(1);
        // An unknown function name with null parameters must come back as an exception with code
        // 1, not as a value.
        AVCloudApiUtils.callFunctionInBackground("noSuchFunction", null, callback(unknown));
        AVException e = (AVException) await(unknown)[1];
        assertNotNull(e);
        assertEquals(1, e.getCode());
    }
}
