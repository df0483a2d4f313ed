/*
 * Exercises the merchant's personal tab. Each row backed by a server page opens WebActivity on
 * that page's address. The settings screen reports a newer release and dials the company line, and
 * it leads to the update screen, where the update notice can be put off or accepted. Accepting
 * starts UpdateService with the download address. The test then runs that service by hand to see
 * the progress notification, the installer intent and the written file. It also checks how the
 * service ends on a failed download or on a restart without an intent. Each test restarts
 * ShopStandIn and logs the merchant in first, so neither depends on what the other changed.
 */
package com.zalravia.zjyg.activities;

import static com.zalravia.zjyg.ShopStandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalravia.zjyg.R;
import com.zalravia.zjyg.Screens;
import com.zalravia.zjyg.ShopStandIn;
import com.zalravia.zjyg.fragments.BusinessPersonalFragment;
import com.zalravia.zjyg.service.UpdateService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** Settings, the app update, and the server's web pages from the merchant's personal tab. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndUpdateTest {

    private BusinessActivity home;

    @Before
    public void merchantAtHome() {
        // Runs before each test, so server state and the login begin the same way every time.
        ShopStandIn.restart();
        Screens.loginAs("13900000001", "123456");
        home = Screens.open(BusinessActivity.class);
        // tvBusinessMy switches BusinessActivity to the personal tab, whose rows the tests click.
        home.findViewById(R.id.tvBusinessMy).performClick();
    }

    private Intent opened(int row) {
        Screens.in(home, BusinessPersonalFragment.class, row).performClick();
        return Screens.next(home).getIntent();
    }

    @Test
    public void eachWebRowLoadsItsPageForTheUser() {
        // pages and rows pair up by index: row i must open pages[i], so both arrays keep the same
        // order and length.
        String[] pages = {"Money/RechargeAccount", "User/MyOrders", "Member/HuiyuanOrders",
                "Money/ConversionRecordLog", "Money/LoanSettlementLog"};
        int[] rows = {R.id.rlRecharge, R.id.rlPersonalOrder, R.id.rlMemberOrder, R.id.rlMaClose, R.id.rlLoClose};
        for (int i = 0; i < rows.length; i++) {
            Screens.in(home, BusinessPersonalFragment.class, rows[i]).performClick();
            WebActivity web = (WebActivity) Screens.next(home);
            // The address is the server base, then the Html5 folder, the page path and ".aspx",
            // with the merchant's id 2001 as UserId.
            assertEquals("http://203.0.113.10:8800/Html5/" + pages[i] + ".aspx?UserId=2001",
                    shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        }
    }

    private static Dialog noticeFrom(UpdateActivity update) {
        // Clearing the dialog record makes getLatestDialog return the notice this tap opens, not
        // one left from an earlier call.
        ShadowDialog.reset();
        update.findViewById(R.id.btnUpdate).performClick();
        Dialog notice = ShadowDialog.getLatestDialog();
        // The notice carries the release notes sent with the new version; the helper is called
        // once for each button tried.
        assertEquals("1.修复若干问题；2.优化积分兑换流程", ((TextView) notice.findViewById(R.id.tvContent)).getText().toString());
        return notice;
    }

    @Test
    public void settingsOfferTheNewReleaseWhichDownloadsAndOpensTheInstaller() {
        Screens.in(home, BusinessPersonalFragment.class, R.id.rlSetting).performClick();
        SettingActivity settings = (SettingActivity) Screens.next(home);
        TextView offer = (TextView) settings.findViewById(R.id.text_update);
        // The version check answers asynchronously, and the offer text changes only when it does.
        waitFor(() -> offer.getText().toString().equals("有可用更新"));
        assertEquals("有可用更新", offer.getText().toString());
        assertEquals(Color.parseColor("#F46935"), offer.getCurrentTextColor());
        // The phone icon opens the dialer with the number filled in; it does not place the call.
        settings.findViewById(R.id.ivCompanyPhone).performClick();
        Intent dial = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:4000000000"), dial.getData());

        settings.findViewById(R.id.rlUpdate).performClick();
        UpdateActivity update = (UpdateActivity) Screens.next(settings);
        // btnUpdate becomes enabled once the version info has arrived, so the texts below are read
        // only after that.
        waitFor(() -> update.findViewById(R.id.btnUpdate).isEnabled());
        assertEquals("当前版本：1.0,可更新版本：1.1", Screens.text(update, R.id.tvNowVersion));
        assertEquals(View.VISIBLE, update.findViewById(R.id.rlUpdateInfo).getVisibility());
        assertEquals("立刻更新", Screens.text(update, R.id.btnUpdate));

        Dialog later = noticeFrom(update);
        assertEquals("以后再说", ((TextView) later.findViewById(R.id.btn1)).getText().toString());
        // btn1 dismisses the notice and starts no download.
        later.findViewById(R.id.btn1).performClick();
        assertFalse(later.isShowing());

        Dialog now = noticeFrom(update);
        // a tap before the download address has come does nothing
        now.findViewById(R.id.btn0).performClick();
        assertTrue(now.isShowing());
        // The download address comes in a later reply kept on the update screen's private manager;
        // the test reads it by reflection and waits until it is set before tapping again.
        Object manager = ReflectionHelpers.getField(update, "updateManager");
        waitFor(() -> ReflectionHelpers.getField(manager, "appUpdateUrl") != null);
        now.findViewById(R.id.btn0).performClick();
        // Now the tap closes the notice and asks the application to start UpdateService with the
        // address in the "apkUrl" extra.
        assertFalse(now.isShowing());
        Application app = RuntimeEnvironment.getApplication();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals("http://203.0.113.10:8800/download/Zjyg-1.1.apk", start.getStringExtra("apkUrl"));

        // the system runs the service it was asked to start; its progress shows until the download's end is handled
        Robolectric.buildService(UpdateService.class, start).create().get().onStartCommand(start, 0, 1);
        NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 222 is the progress shown while the download runs.
        assertNotNull(shadowOf(notices).getNotification(222));
        // The installer intent comes only after the download ends, later than onStartCommand
        // returns, so it is awaited.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        // the external storage folder as the process found it at its start
        File apk = new File(install.getData().getPath());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The assertion message is the path itself, so a mismatch shows where the file went.
        assertTrue(apk.getPath(), apk.getPath().endsWith("/ZjygApp/Zjyg.apk"));
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The downloaded file holds 64 KiB, that is 65536 bytes.
        assertEquals(64 * 1024, apk.length());
        // Handling the end of the download removes the progress notification.
        assertTrue(shadowOf(notices).getAllNotifications().isEmpty());

        // a failed download ends the service, so a later update can start
        Intent broken = new Intent(app, UpdateService.class).putExtra("apkUrl", "http://203.0.113.10:8800/download/none.apk");
        UpdateService failing = Robolectric.buildService(UpdateService.class, broken).create().get();
        failing.onStartCommand(broken, 0, 1);
        // isLoading is static and so shared by every UpdateService instance; the wait ends when
        // the failed download clears it.
        waitFor(() -> !UpdateService.isLoading);
        assertFalse(UpdateService.isLoading);
        assertTrue(shadowOf(failing).isStoppedBySelf());
        // the system's restart without an intent stops it at once
        UpdateService restarted = Robolectric.buildService(UpdateService.class).create().get();
        // START_NOT_STICKY keeps the system from restarting the service again after this.
        assertEquals(Service.START_NOT_STICKY, restarted.onStartCommand(null, 0, 1));
        assertTrue(shadowOf(restarted).isStoppedBySelf());
    }
}
