/*
 * Drives LoginActivity under Robolectric and checks where each attempt leads. The login helper
 * fills both fields, clicks the button and waits until the screen either finishes or shows a
 * toast, and each test reads that outcome. Refused details leave the screen open with a toast
 * naming the reason. Accepted ones finish it and start the home screen that matches the account.
 * The member test also checks what the login stored in preferences, and that a later
 * SplashActivity start goes straight to MemberActivity with no typing.
 */
package com.zalravia.zjyg.activities;

import static com.zalravia.zjyg.ShopStandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import com.zalravia.zjyg.KeyStoreStand;
import com.zalravia.zjyg.R;
import com.zalravia.zjyg.Screens;
import com.zalravia.zjyg.ShopStandIn;
import com.zalravia.zjyg.utils.PreferenceUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Logging in from LoginActivity, and starting again with the remembered account. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    /**
     * Runs once for the whole class rather than before each test, so all three tests share
     * whatever state ShopStandIn and KeyStoreStand hold.
     */
    @BeforeClass
    public static void freshStandIn() {
        ShopStandIn.restart();
        KeyStoreStand.install();
    }

    /** Types the account and password, taps "登录" and waits for the answer. */
    static LoginActivity login(String account, String password) {
        LoginActivity screen = Screens.open(LoginActivity.class);
        ((EditText) screen.findViewById(R.id.etUserAccount)).setText(account);
        ((EditText) screen.findViewById(R.id.etPassword)).setText(password);
        // Clearing earlier toasts lets the wait below tell this click's toast from an older one;
        // without it, a toast from a previous attempt would end the wait at once.
        ShadowToast.reset();
        screen.findViewById(R.id.btnLogin).performClick();
        // Either outcome ends the wait: a finishing screen means the login was accepted, a toast
        // means it was refused.
        waitFor(() -> screen.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        return screen;
    }

    @Test
    public void missingOrWrongDetailsAndAFrozenAccountStayOnTheScreen() {
        assertFalse(login("13800000001", "").isFinishing());
        assertEquals("缺少必要信息", ShadowToast.getTextOfLatestToast());
        assertFalse(login("13800000001", "654321").isFinishing());
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login("13700000001", "123456").isFinishing());
        assertEquals("账号已冻结", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMerchantLogsInToTheMerchantHome() {
        assertTrue(Screens.next(login("13900000001", "123456")) instanceof BusinessActivity);
    }

    @Test
    public void aMemberLogsInAndTheNextStartLogsInByItself() {
        LoginActivity screen = login("13800000001", "123456");
        assertTrue(Screens.next(screen) instanceof MemberActivity);
        Context app = RuntimeEnvironment.getApplication();
        waitFor(() -> PreferenceUtils.getPrefString(app, "Area", null) != null);
        assertEquals("13800000001", PreferenceUtils.getPrefString(app, "userAccount", ""));
        // The stored password must not contain the plain text, yet getPrefSecret reads it back as
        // "123456", so the two calls see different forms of the same value.
        assertFalse(PreferenceUtils.getPrefString(app, "userPassword", "").contains("123456"));
        assertEquals("123456", PreferenceUtils.getPrefSecret(app, "userPassword", ""));
        assertEquals(1001, PreferenceUtils.getPrefInt(app, "userid", 0));
        assertEquals(2, PreferenceUtils.getPrefInt(app, "userlevel", 0));

        Activity splash = Screens.open(SplashActivity.class);
        // Advancing the main looper two seconds lets the splash screen's delay run out, so it acts
        // on the remembered account.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(splash::isFinishing);
        assertTrue(Screens.next(splash) instanceof MemberActivity);
        // Once Screens.next has given the member home, no further started screen may remain.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
