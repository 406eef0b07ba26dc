/*
 * Robolectric tests of the membership checks in Utils, which read fields of a LeanCloud user, and
 * of SharedPreferenceUtils storing a list and an int under a key.
 */
package com.daltetec.com.xichuangzhu.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import cn.leancloud.AVUser;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void membershipNeedsLifetimeOrAnExpiryStillToCome() {
        AVUser user = new AVUser();
        // A null user and a user with no membership fields are both non-members.
        assertFalse(Utils.isVip(null));
        assertFalse(Utils.isVip(user));
        // The expiry is one minute in the past, so even with isPremium set, neither check passes.
        user.put("membershipExpiredAt", new Date(System.currentTimeMillis() - 60000));
        user.put("isPremium", true);
        assertFalse(Utils.isVip(user));
        assertFalse(Utils.isPremiumVip(user));
        // With the expiry one minute ahead, premium also needs isPremium true, while plain
        // membership needs only the unexpired date.
        user.put("membershipExpiredAt", new Date(System.currentTimeMillis() + 60000));
        assertTrue(Utils.isPremiumVip(user));
        user.put("isPremium", false);
        assertTrue(Utils.isVip(user));
        assertFalse(Utils.isPremiumVip(user));

        AVUser lifetime = new AVUser();
        // Lifetime membership alone is enough, with no expiry date set.
        lifetime.put("lifetimeMembership", true);
        assertTrue(Utils.isVip(lifetime));
    }

    @Test
    public void preferencesKeepObjectsAndNumbers() {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<String> topics = new ArrayList<>(Arrays.asList("唐", "宋"));
        SharedPreferenceUtils.save(context, topics, "topic_0");
        assertEquals(topics, SharedPreferenceUtils.get(context, "topic_0"));
        // A key never saved gives null for objects, and 0 for ints below.
        assertNull(SharedPreferenceUtils.get(context, "topic_1"));

        assertEquals(0, SharedPreferenceUtils.getIntValue(context, "Key_All_Selected"));
        SharedPreferenceUtils.saveIntValue(context, "Key_All_Selected", 2);
        assertEquals(2, SharedPreferenceUtils.getIntValue(context, "Key_All_Selected"));
    }
}
