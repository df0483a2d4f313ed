/*
 * Drives the member's and the merchant's home screens against the web service that ShopStandIn
 * starts, with seed data that has one more release record. Each test logs in first, opens the home
 * screen, and checks the update dialog that appears at once. It then switches tabs both by tapping
 * and by setting the ViewPager page, checking the title, the tab colours and the selection each
 * time, and ends with the double back press. UpdateService.isLoading is static and set during each
 * test, so it is reset after every test.
 */
package com.zalravia.zjyg.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.zalravia.zjyg.R;
import com.zalravia.zjyg.Screens;
import com.zalravia.zjyg.ShopStandIn;
import com.zalravia.zjyg.service.UpdateService;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/** The member's and the merchant's home screens: tabs, the immediate update, leaving. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {

    /** The stand-in's data with a newer release marked immediate. */
    public static String immediateRelease() {
        try {
            // The file lives under target and is rewritten on every call from the current seed
            // file.
            Path data = Path.of("target/immediate-release.txt");
            // The seed lines are kept unchanged, and the one release line ending in a newline is
            // appended after them.
            Files.writeString(data, Files.readString(Path.of("stubs/server/shop-data.txt"))
                    + "release|UpdateId=3|AppType=1|AppVersion=2.0|IsUpdateNow=1|AddTime=2026-12-15 10:00:00"
                    + "|File=Zjyg-2.0.apk|Explain=重要安全更新\n", StandardCharsets.UTF_8);
            return data.toString();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @BeforeClass
    public static void standInWithAnImmediateRelease() {
        // One server run serves both tests, so a state change made by the first test, such as a
        // login, is still there for the second.
        ShopStandIn.restart(immediateRelease());
    }

    @After
    public void noDownload() {
        // twoBackPressesLeave sets this flag, so it is cleared to let the next test start with no
        // download marked as running.
        UpdateService.isLoading = false;
    }

    private static int color(Activity screen, int id) {
        // getCurrentTextColor gives the colour for the view's current state, which is how a
        // highlighted tab is told apart.
        return ((TextView) screen.findViewById(id)).getCurrentTextColor();
    }

    /** The immediate release's dialog: only "立即更新", and back does not close it. */
    private static void offersOnlyTheImmediateUpdate() {
        // The dialog appears only after the update reply is posted to the main looper, so the
        // looper is run until it shows.
        ShopStandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("更新提示", ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("立即更新", ((TextView) dialog.findViewById(R.id.btn0)).getText().toString());
        // With btn1 gone, the dialog offers a single choice.
        assertEquals(View.GONE, dialog.findViewById(R.id.btn1).getVisibility());
        // A back key-down that leaves the dialog showing means it cannot be cancelled with back.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());
    }

    /** Two back presses within 2 s leave (a running download keeps the process alive). */
    private static void twoBackPressesLeave(Activity home) {
        UpdateService.isLoading = true;
        // Both presses happen with no clock advanced in between, so the second one always falls
        // within the two-second window.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
    }

    @Test
    public void theMemberHomeFollowsTapsAndSwipes() {
        // loginAs fails the test when the service returns no user, so this account must exist in
        // the seed data.
        Screens.loginAs("13800000001", "123456");
        MemberActivity home = Screens.open(MemberActivity.class);
        // The dialog is checked first because it opens as soon as the home screen starts.
        offersOnlyTheImmediateUpdate();
        // Colours are read from resources so the comparisons do not rest on literal values.
        int orange = home.getResources().getColor(R.color.orange);
        int gray = home.getResources().getColor(R.color.gray_dark);
        assertEquals("积分兑换", Screens.title(home));
        assertEquals(orange, color(home, R.id.tvPointsConvert));

        // Tapping the wallet tab must move the pager to page 1, recolour both tabs and swap the
        // wallet icon.
        home.findViewById(R.id.llWallet).performClick();
        assertEquals("钱包", Screens.title(home));
        assertEquals(1, ((ViewPager) home.findViewById(R.id.vpMember)).getCurrentItem());
        assertEquals(orange, color(home, R.id.tvWallet));
        assertEquals(gray, color(home, R.id.tvPointsConvert));
        // getCreatedFromResId shows which resource the icon drawable was loaded from, here the
        // focused variant.
        assertEquals(R.drawable.ic_wallet_focused,
                shadowOf(((android.widget.ImageView) home.findViewById(R.id.ivWallet)).getDrawable()).getCreatedFromResId());

        ((ViewPager) home.findViewById(R.id.vpMember)).setCurrentItem(2);
        // Setting the page directly, as a finished swipe would, must update the title and the tab
        // colours just as a tap does.
        assertEquals("我的", Screens.title(home));
        assertEquals(orange, color(home, R.id.tvPersonal));
        assertEquals(gray, color(home, R.id.tvWallet));
        twoBackPressesLeave(home);
    }

    @Test
    public void theMerchantHomeFollowsTapsAndSwipes() {
        Screens.loginAs("13900000001", "123456");
        BusinessActivity home = Screens.open(BusinessActivity.class);
        offersOnlyTheImmediateUpdate();
        int orange = home.getResources().getColor(R.color.orange);
        // The merchant screen greys out its tabs with R.color.gray, not gray_dark as the member
        // screen does.
        int gray = home.getResources().getColor(R.color.gray);
        assertEquals("钱包", Screens.title(home));
        // The merchant home opens on its wallet tab, marked by selected state as well as by
        // colour.
        assertTrue(home.findViewById(R.id.tvWallet).isSelected());

        home.findViewById(R.id.tvBusinessEx).performClick();
        assertEquals("积分兑换", Screens.title(home));
        assertEquals(orange, color(home, R.id.tvBusinessEx));
        assertEquals(gray, color(home, R.id.tvWallet));
        // Selection moves with the colour: only the current tab is selected.
        assertTrue(home.findViewById(R.id.tvBusinessEx).isSelected());
        assertFalse(home.findViewById(R.id.tvWallet).isSelected());

        ((ViewPager) home.findViewById(R.id.viewPager)).setCurrentItem(1);
        // Page 1 of this pager is the order tab.
        assertEquals("商家做单", Screens.title(home));
        assertEquals(orange, color(home, R.id.tvOrders));
        assertEquals(gray, color(home, R.id.tvBusinessEx));
        home.findViewById(R.id.tvBusinessMy).performClick();
        assertEquals("我的", Screens.title(home));
        // Leaving is checked only after the tabs, on whichever tab is current.
        twoBackPressesLeave(home);
    }
}
