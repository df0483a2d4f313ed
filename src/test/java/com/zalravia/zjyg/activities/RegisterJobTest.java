/*
 * Walks one new user through registration in a Robolectric run. It covers the register link on the
 * login screen, the code button refusing a phone that is already registered and counting down for
 * a new one, the three-level area wheel, and the nickname and password checks. A good submit then
 * brings the success dialog and the profile screen. The test then logs in with the new credentials
 * and sends a sale for the account, so the new member is checked against the same server state the
 * other tests use. Every step that waits on a reply polls with waitFor before it asserts.
 */
package com.zalravia.zjyg.activities;

import static com.zalravia.zjyg.ShopStandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalravia.zjyg.R;
import com.zalravia.zjyg.Screens;
import com.zalravia.zjyg.ShopStandIn;
import com.zalravia.zjyg.fragments.MerchantTabsTest;
import com.zalravia.zjyg.models.AddDhBylmMess;
import com.zalravia.zjyg.service.BussinessOrderService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

/** Registering from LoginActivity's "注册". */
@RunWith(RobolectricTestRunner.class)
public class RegisterJobTest {

    /**
     * Runs once for the class, so the single test starts from a freshly restarted ShopStandIn.
     */
    @BeforeClass
    public static void freshStandIn() {
        ShopStandIn.restart();
    }

    /**
     * Sets the text without key events; the id must name an EditText or the cast fails.
     */
    private static void type(RegisterActivity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    private static String dialogTitle() {
        // Reads the most recently shown dialog, so it has to be called right after the step that
        // opens one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString();
    }

    /** Confirms the area wheel three times: the first province, city and county. */
    static void pickArea(android.support.v7.app.AppCompatActivity screen, int field) {
        screen.findViewById(field).performClick();
        // Fragment commits run later on the main thread; executing them now lets findFragmentByTag
        // see the dialog that the click just opened.
        screen.getSupportFragmentManager().executePendingTransactions();
        // The tag depends on the screen: a RegisterActivity uses "CitySelectDialog", and any other
        // activity uses "Area".
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(
                screen instanceof RegisterActivity ? "CitySelectDialog" : "Area");
        // Each confirm loads the next level, so the loop waits for the progress view to go before
        // every tap; a tap sooner would come before the list is there.
        for (int level = 0; level < 3; level++) {
            waitFor(() -> dialog.getView().findViewById(R.id.dialog_progress).getVisibility() == View.GONE);
            dialog.getView().findViewById(R.id.dialog_delect_ensure).performClick();
        }
    }

    @Test
    public void aNewPhoneRegistersAsAMemberWhoCanCompleteTheProfile() {
        LoginActivity login = Screens.open(LoginActivity.class);
        login.findViewById(R.id.tvRegister).performClick();
        RegisterActivity screen = (RegisterActivity) Screens.next(login);

        type(screen, R.id.etPhone, "13800000001");
        screen.findViewById(R.id.btnGetValidateCode).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The server's answer comes on another thread, so the toast is awaited; a phone that is
        // already registered is refused this way.
        assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());

        Button getCode = (Button) screen.findViewById(R.id.btnGetValidateCode);
        type(screen, R.id.etPhone, "13855556666");
        getCode.performClick();
        // The countdown starts once the code request succeeds, and its first text is 60 followed
        // by the seconds sign.
        waitFor(() -> getCode.getText().toString().endsWith("秒"));
        assertEquals("60秒", getCode.getText().toString());
        // The gray span covers characters 0 to 2, which here are the digits "60", not the whole
        // label.
        ForegroundColorSpan digits = ((Spanned) getCode.getText()).getSpans(0, 2, ForegroundColorSpan.class)[0];
        assertEquals(screen.getResources().getColor(R.color.gray_dark), digits.getForegroundColor());
        // The button stays unclickable while it counts down, so no second code can be asked for.
        assertFalse(getCode.isClickable());

        pickArea(screen, R.id.etArea);
        // Confirming the first item at each level joins the three names with spaces into the
        // field.
        assertEquals("北京市 北京市 东城区", ((EditText) screen.findViewById(R.id.etArea)).getText().toString());

        // ShopStandIn hands out the code it issued for this phone.
        type(screen, R.id.etValidateCode, ShopStandIn.codeFor("13855556666"));
        type(screen, R.id.etName, "Tom");
        type(screen, R.id.etNewPassword, "pass1234");
        type(screen, R.id.etTransactionPassword, "8888");
        screen.findViewById(R.id.btnRegister).performClick();
        // This nickname is refused, and the refusal is shown as a dialog title, not a toast.
        assertEquals("昵称格式错误", dialogTitle());
        type(screen, R.id.etName, "小明");
        type(screen, R.id.etNewPassword, "abc");
        screen.findViewById(R.id.btnRegister).performClick();
        // With the nickname accepted, "abc" fails the password format check.
        assertEquals("密码格式不符", dialogTitle());

        type(screen, R.id.etNewPassword, "pass1234");
        screen.findViewById(R.id.btnRegister).performClick();
        // A good submit finishes the register screen and opens the member home, over which the
        // success dialog shows.
        waitFor(screen::isFinishing);
        MemberActivity home = (MemberActivity) Screens.next(screen);
        assertEquals("注册成功", dialogTitle());
        // The dialog's btn1 leads from the member home to CompleteMemActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn1).performClick();
        assertTrue(Screens.next(home) instanceof CompleteMemActivity);

        // Logging in again returns the nickname typed at registration as the real name.
        assertEquals("小明", Screens.loginAs("13855556666", "pass1234").getRealName());

        // the new member collects points from a sale as any member does
        assertEquals("0.0", MerchantTabsTest.memberPoints("13855556666"));
        AtomicReference<AddDhBylmMess> sale = new AtomicReference<>();
        // The callback runs on another thread, and the AtomicReference hands its reply to the
        // waitFor poll.
        new BussinessOrderService().getBussinessOrderServiceResult(2001, "13855556666", "小明", 1, "60", "6", 1, "午餐",
                "654321", null, sale::set);
        waitFor(() -> sale.get() != null);
        assertEquals("做单成功", sale.get().getaddMessage());
        // Points grow from 0.0 to 6.0, the benefit amount sent with the sale.
        assertEquals("6.0", MerchantTabsTest.memberPoints("13855556666"));
    }
}
