/*
 * Checks where SplashActivity leads: the welcome screen on a first launch, and login once the
 * "First" preference is set. With a stored account and password it leads to the matching home
 * screen, member or merchant. afterSplash lets the splash delay run and returns whatever screen it
 * starts. The stored values are written before afterSplash is called, because the splash reads
 * them when it starts.
 */
package com.zalravia.zjyg.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.zalravia.zjyg.KeyStoreStand;
import com.zalravia.zjyg.R;
import com.zalravia.zjyg.Screens;
import com.zalravia.zjyg.ShopStandIn;
import com.zalravia.zjyg.application.MyApplication;
import com.zalravia.zjyg.utils.PreferenceUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The app's start from SplashActivity. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void freshStandIn() {
        // Both run once for the class; KeyStoreStand is installed before any test stores a secret
        // preference.
        ShopStandIn.restart();
        KeyStoreStand.install();
    }

    private static Activity afterSplash() {
        Activity splash = Screens.open(SplashActivity.class);
        // Running the main looper two seconds ahead lets the splash's delayed step fire without a
        // real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // With a stored account the next screen follows a login reply, so the test waits for the
        // splash to finish.
        ShopStandIn.waitFor(splash::isFinishing);
        return Screens.next(splash);
    }

    @Test
    public void theFirstLaunchWelcomesAndItsButtonOpensLogin() {
        Activity welcome = afterSplash();
        assertTrue(welcome instanceof FirstLaunchActivity);
        // The start button finishes the welcome screen as it opens login.
        welcome.findViewById(R.id.btnStart).performClick();
        assertTrue(welcome.isFinishing());
        assertTrue(Screens.next(welcome) instanceof LoginActivity);
    }

    @Test
    public void aLaterLaunchOpensLogin() {
        PreferenceUtils.setPrefString(RuntimeEnvironment.getApplication(), "First", "yes");
        assertTrue(afterSplash() instanceof LoginActivity);
    }

    private static Activity rememberedStart(String account) {
        PreferenceUtils.setPrefString(RuntimeEnvironment.getApplication(), "userAccount", account);
        // The password is stored through setPrefSecret, while the account is a plain string.
        PreferenceUtils.setPrefSecret(RuntimeEnvironment.getApplication(), "userPassword", "123456");
        return afterSplash();
    }

    @Test
    public void aRememberedMemberLogsInToTheMemberHome() {
        Activity home = rememberedStart("13800000001");
        assertTrue(home instanceof MemberActivity);
        // The login made at start is kept on MyApplication along with the member's data.
        assertEquals("张三", ((MyApplication) home.getApplication()).getLoginUserData().getRealName());
    }

    @Test
    public void aRememberedMerchantLogsInToTheMerchantHome() {
        // A merchant's account leads to BusinessActivity instead.
        assertTrue(rememberedStart("13900000001") instanceof BusinessActivity);
    }
}
