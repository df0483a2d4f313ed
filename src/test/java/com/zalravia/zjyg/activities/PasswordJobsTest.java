/*
 * Covers password jobs under Robolectric: resetting a forgotten login password by SMS code, and
 * changing the login or trade password on ModifyPasswordActivity. Each job is done through its
 * screen, and the result is then checked by calling LoginService or AddDhBylmService directly and
 * reading the message they return. The three tests work on three different accounts, so a changed
 * password in one does not affect the others.
 */
package com.zalravia.zjyg.activities;

import static com.zalravia.zjyg.ShopStandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.zalravia.zjyg.KeyStoreStand;
import com.zalravia.zjyg.R;
import com.zalravia.zjyg.Screens;
import com.zalravia.zjyg.ShopStandIn;
import com.zalravia.zjyg.models.AddDhBylmMess;
import com.zalravia.zjyg.models.LoginMessage;
import com.zalravia.zjyg.service.AddDhBylmService;
import com.zalravia.zjyg.service.LoginService;
import com.zalravia.zjyg.utils.PreferenceUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

/** Retrieving the login password, and changing the login and trade passwords. */
@RunWith(RobolectricTestRunner.class)
public class PasswordJobsTest {

    /**
     * Runs once for the class, so the changed passwords stay in ShopStandIn for the rest of the
     * tests.
     */
    @BeforeClass
    public static void freshStandIn() {
        ShopStandIn.restart();
        KeyStoreStand.install();
    }

    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /**
     * Resets toasts before the click so the wait ends only on the toast this submit shows.
     */
    private static void submit(Activity screen) {
        ShadowToast.reset();
        screen.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    /**
     * The service reports through the callback, which fills the reference; the wait polls it until
     * a reply is set.
     */
    private static String loginMessage(String account, String password) {
        AtomicReference<LoginMessage> reply = new AtomicReference<>();
        new LoginService().getWebServiceResult(account, password, reply::set);
        waitFor(() -> reply.get() != null);
        return reply.get().getMessage();
    }

    @Test
    public void aResetCodeSetsANewLoginPassword() {
        LoginActivity login = Screens.open(LoginActivity.class);
        login.findViewById(R.id.tvForgetPassWord).performClick();
        Activity screen = Screens.next(login);
        type(screen, R.id.etPhone, "13800000002");
        screen.findViewById(R.id.btnGetValidateCode).performClick();
        // The code is taken only after ShopStandIn's log records an SMS to this number, so codeFor
        // has a code to return.
        waitFor(() -> ShopStandIn.log().stream().anyMatch(line -> line.startsWith("SMS to 13800000002")));
        String code = ShopStandIn.codeFor("13800000002");

        // Types a code sure to differ from the real one: "111111" when the real code is "000000",
        // otherwise "000000".
        type(screen, R.id.etValidateCode, code.equals("000000") ? "111111" : "000000");
        type(screen, R.id.etNewPassword, "newpass");
        submit(screen);
        assertEquals("验证码错误或已过期", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        type(screen, R.id.etValidateCode, code);
        submit(screen);
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertEquals("登录成功", loginMessage("13800000002", "newpass"));
        assertEquals("密码错误", loginMessage("13800000002", "123456"));
    }

    private static Activity modify(Integer mark, String oldPassword, String newPassword) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ModifyPasswordActivity.class);
        // Without the extra the screen changes the login password; with mark 1 it changes the
        // trade password, as the success toasts show.
        if (mark != null) {
            intent.putExtra("ModifyPasswordMark", mark);
        }
        Activity screen = Screens.open(ModifyPasswordActivity.class, intent);
        type(screen, R.id.etOldPassword, oldPassword);
        type(screen, R.id.etNewPassword, newPassword);
        submit(screen);
        return screen;
    }

    @Test
    public void theLoginPasswordChangesAndIsRemembered() {
        Screens.loginAs("13800000001", "123456");
        // An unchanged password and a wrong old password are both refused, leaving the screen open
        // with a toast.
        assertFalse(modify(null, "123456", "123456").isFinishing());
        assertEquals("密码不能重复", ShadowToast.getTextOfLatestToast());
        assertFalse(modify(null, "000000", "abcdef").isFinishing());
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(modify(null, "123456", "abcdef").isFinishing());
        assertEquals("登录密码修改成功", ShadowToast.getTextOfLatestToast());
        // A successful change also replaces the remembered password, read back through
        // getPrefSecret.
        assertEquals("abcdef", PreferenceUtils.getPrefSecret(org.robolectric.RuntimeEnvironment.getApplication(),
                "userPassword", ""));
        assertEquals("登录成功", loginMessage("13800000001", "abcdef"));
    }

    private static String exchange(String tradePassword) {
        AtomicReference<AddDhBylmMess> reply = new AtomicReference<>();
        // Only the trade password differs between calls, so the reply shows which password is now
        // accepted.
        new AddDhBylmService().getAddDhOrderWebServiceResult(2001, "13800000001", "张三", 1, "1", "0", "饮料",
                tradePassword, reply::set);
        waitFor(() -> reply.get() != null);
        return reply.get().getaddMessage();
    }

    @Test
    public void theTradePasswordChangesForTheNextExchange() {
        Screens.loginAs("13900000001", "123456");
        assertTrue(modify(1, "654321", "112233").isFinishing());
        assertEquals("交易密码修改成功", ShadowToast.getTextOfLatestToast());
        // After the change, the old trade password is refused and the new one lets the exchange go
        // through.
        assertEquals("交易密码错误", exchange("654321"));
        assertEquals("兑换成功", exchange("112233"));
    }
}
