/*
 * Drives the member's home screen; before each test ShopStandIn is restarted and the member logged
 * in. Points come in through sale, which sends an order through BussinessOrderService as the
 * merchant's order entry would. The tabs show new values only after showAgain swipes away and
 * back. The points tab is checked field by field through apply, which reads the toast each submit
 * leads to, and the personal and wallet tabs open their pages. leaveWhileRefreshing destroys a
 * home screen while its refresh requests are still out, then lets the replies arrive, so any
 * callback that touches the destroyed screen runs inside the test.
 */
package com.zalravia.zjyg.fragments;

import static com.zalravia.zjyg.ShopStandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ImageView;

import com.zalravia.zjyg.R;
import com.zalravia.zjyg.Screens;
import com.zalravia.zjyg.ShopStandIn;
import com.zalravia.zjyg.activities.BusinessActivity;
import com.zalravia.zjyg.activities.CompleteMemActivity;
import com.zalravia.zjyg.activities.MemAndBusInfoActivity;
import com.zalravia.zjyg.activities.MemberActivity;
import com.zalravia.zjyg.activities.SettingActivity;
import com.zalravia.zjyg.activities.WebActivity;
import com.zalravia.zjyg.models.AddDhBylmMess;
import com.zalravia.zjyg.service.BussinessOrderService;
import com.zalravia.zjyg.wheelview.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

/** The member's tabs: points exchange, wallet and personal. */
@RunWith(RobolectricTestRunner.class)
public class MemberTabsTest {

    private MemberActivity home;

    @Before
    public void memberAtHome() {
        ShopStandIn.restart();
        Screens.loginAs("13800000002", "123456");
        home = Screens.open(MemberActivity.class);
    }

    /** A sale at the merchant's shop, as the merchant's order entry sends it: the member gains points. */
    static void sale(String member, String benefit) {
        // The reply comes on another thread, and the AtomicReference hands it to the waiting test
        // thread.
        AtomicReference<AddDhBylmMess> reply = new AtomicReference<>();
        // The sale is for 100 with the given benefit; the member's points grow by the benefit, as
        // 50.0 to 80.0 for "30" below.
        new BussinessOrderService().getBussinessOrderServiceResult(2001, member, null, 1, "100", benefit, 1, "午餐",
                "654321", null, reply::set);
        waitFor(() -> reply.get() != null);
        // A refused sale fails here, before any points check could mislead.
        assertEquals("做单成功", reply.get().getaddMessage());
    }

    /** Swipes to another tab and back, as a person does to see the tab again. */
    private void showAgain(int tab) {
        ViewPager pager = (ViewPager) home.findViewById(R.id.vpMember);
        // Moving to a different tab first makes the return to tab a real page change; tab 0 goes
        // by way of 1, and any other tab by way of 0.
        pager.setCurrentItem(tab == 0 ? 1 : 0);
        pager.setCurrentItem(tab);
        // Idling the main looper runs the page change work that starts the refresh.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void type(int id, String text) {
        ((EditText) Screens.in(home, PointsConvertFragment.class, id)).setText(text);
    }

    private String apply() {
        // Clearing the toast record keeps the wait from ending on an earlier toast.
        ShadowToast.reset();
        Screens.in(home, PointsConvertFragment.class, R.id.btnConvertApply).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private String points() {
        // Screens.texts returns the texts under a view, and the first of them is the points
        // figure.
        return Screens.texts(Screens.in(home, PointsConvertFragment.class, R.id.tvPoints)).get(0);
    }

    private static long refreshes() {
        // Each refresh request shows up in the ShopStandIn log as a line ending " Showyuer", so
        // the count grows by one per request.
        return ShopStandIn.log().stream().filter(line -> line.endsWith(" Showyuer")).count();
    }

    /** Switches the home screen's pages, which refreshes them, and closes the screen before the replies come. */
    private static void leaveWhileRefreshing(Class<? extends Activity> screen, int pager, int refreshed) throws Exception {
        // Counting before the screen is built lets the wait below count every request this screen
        // makes, from setup on.
        long asked = refreshes();
        ActivityController<? extends Activity> home = Robolectric.buildActivity(screen).setup();
        ((ViewPager) home.get().findViewById(pager)).setCurrentItem(1);
        ((ViewPager) home.get().findViewById(pager)).setCurrentItem(0);
        // The screen is destroyed before the replies can come back.
        home.pause().stop().destroy();
        // refreshed is how many requests the page switch leads to: two for the member home and one
        // for the merchant home.
        waitFor(() -> refreshes() >= asked + refreshed);
        // The wait ends when the requests are made, not when they are answered; the pause gives
        // the replies time, and idling then delivers them to the destroyed screen.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void leavingAHomeScreenWhileItsPagesRefreshDoesNoHarm() throws Exception {
        // The test passes as long as neither screen throws when late replies reach it.
        leaveWhileRefreshing(MemberActivity.class, R.id.vpMember, 2);
        // BusinessActivity needs a merchant login, so the account changes between the two screens.
        Screens.loginAs("13900000001", "123456");
        leaveWhileRefreshing(BusinessActivity.class, R.id.viewPager, 1);
    }

    @Test
    public void pointsAreExchangedAtAMerchantsShop() {
        // The member starts with 50.0 points.
        assertEquals("50.0", points());
        sale("13800000002", "30");
        showAgain(0);
        waitFor(() -> points().equals("80.0"));
        assertEquals("80.0", points());

        // The checks run in a fixed order: account, shop name, goods, price, password, then
        // points, and each apply below fills one more field.
        assertEquals("商户账号不能为空", apply());
        type(R.id.etBusinessAccounts, "13900000001");
        assertEquals("商户名称不能为空", apply());
        Screens.in(home, PointsConvertFragment.class, R.id.llBusinessName).performClick();
        home.getSupportFragmentManager().executePendingTransactions();
        DialogFragment shops = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("shop");
        // The middle row turns selected once the shop list has loaded, and the confirm then takes
        // the merchant's first shop.
        waitFor(() -> ((WheelView) shops.getView().findViewById(R.id.dialog_wheelview)).getChildAt(2).isSelected());
        shops.getView().findViewById(R.id.dialog_delect_ensure).performClick();
        assertEquals("李记餐馆", Screens.texts(Screens.in(home, PointsConvertFragment.class, R.id.tvBusinessName)).get(0));
        assertEquals("兑换商品不能为空", apply());
        type(R.id.etConvertCommodity, "果汁");
        assertEquals("商品金额不能为空", apply());
        type(R.id.etCommodityPrice, "1000");
        assertEquals("交易密码不能为空", apply());
        type(R.id.etTransactionPassword, "654321");
        // A price of 1000 exceeds the 80.0 points held.
        assertEquals("积分不足", apply());

        type(R.id.etCommodityPrice, "30");
        // 30 is within the balance, so the exchange goes through and the goods field is cleared.
        assertEquals("兑换成功", apply());
        assertEquals("", ((EditText) Screens.in(home, PointsConvertFragment.class, R.id.etConvertCommodity))
                .getText().toString());
        // 80.0 less 30 leaves 50.0.
        waitFor(() -> points().equals("50.0"));
        assertEquals("50.0", points());

        Screens.in(home, PointsConvertFragment.class, R.id.btnCompleteInfo).performClick();
        assertTrue(Screens.next(home) instanceof CompleteMemActivity);
    }

    private Activity opened(int row) {
        home.findViewById(row).performClick();
        return Screens.next(home);
    }

    @Test
    public void thePersonalAndWalletTabsShowTheMemberAndOpenTheirPages() {
        home.findViewById(R.id.llPersonal).performClick();
        // The personal tab shows the account and the points balance.
        assertEquals("13800000002", Screens.text(home, R.id.tvUserName));
        assertEquals("剩余积分：50.0", Screens.text(home, R.id.tvPointsBalance));
        // No photo has been set, so the image comes from the usericon resource.
        assertEquals(R.drawable.usericon,
                shadowOf(((ImageView) home.findViewById(R.id.ivUserPhoto)).getDrawable()).getCreatedFromResId());
        assertTrue(opened(R.id.rlPersonalInfo) instanceof MemAndBusInfoActivity);
        assertTrue(opened(R.id.rlSetting) instanceof SettingActivity);
        Intent orders = opened(R.id.rlOrderRecord).getIntent();
        // The member's id, 1002, appears as UserId in the page address.
        assertEquals("http://203.0.113.10:8800/Html5/Member/HuiyuanOrders.aspx?UserId=1002", orders.getStringExtra("webUrl"));

        home.findViewById(R.id.llWallet).performClick();
        assertEquals("50.0", Screens.text(home, R.id.member_tvLoAmount));
        sale("13800000002", "12");
        showAgain(1);
        // 50.0 plus the sale's benefit of 12 gives 62.0 once the wallet is shown again.
        waitFor(() -> Screens.text(home, R.id.member_tvLoAmount).equals("62.0"));
        assertEquals("62.0", Screens.text(home, R.id.member_tvLoAmount));
        WebActivity bones = (WebActivity) opened(R.id.member_tvLoClose);
        assertEquals("http://203.0.113.10:8800/Html5/User/MyBones.aspx?UserId=1002",
                bones.getIntent().getStringExtra("webUrl"));
    }
}
