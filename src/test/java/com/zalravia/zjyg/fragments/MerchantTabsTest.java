/*
 * Runs the merchant's home screen tabs; before each test ShopStandIn is restarted and the merchant
 * logged in. The wallet test shows the exchange settlement staying off at a zero amount and
 * turning on after an exchange order. The order test walks the entry form's checks one by one,
 * takes and removes a photo, and submits two sales; the exchange test spends a member's points,
 * and the last test opens score for goods from the personal tab. Helpers find views inside a tab's
 * fragment, read toasts, confirm wheel dialogs and look members up. memberPoints asks the server
 * for a member's balance and is public so other test classes can call it. Server effects are
 * checked through member balances and through the member and merchant record lists.
 */
package com.zalravia.zjyg.fragments;

import static com.zalravia.zjyg.ShopStandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalravia.zjyg.MediaStand;
import com.zalravia.zjyg.R;
import com.zalravia.zjyg.Screens;
import com.zalravia.zjyg.ShopStandIn;
import com.zalravia.zjyg.activities.BusinessActivity;
import com.zalravia.zjyg.activities.ScoreForGoodsActivity;
import com.zalravia.zjyg.activities.SeePhotoActivity;
import com.zalravia.zjyg.application.MyApplication;
import com.zalravia.zjyg.dialog.RllbDialog;
import com.zalravia.zjyg.models.AddDhBylmMess;
import com.zalravia.zjyg.models.BaoZhengJinMess;
import com.zalravia.zjyg.models.ShowRealNameMess;
import com.zalravia.zjyg.service.AddDhBylmService;
import com.zalravia.zjyg.service.MyBonesService;
import com.zalravia.zjyg.service.MyDhBonesService;
import com.zalravia.zjyg.service.RecordListsTest;
import com.zalravia.zjyg.service.ShowRealNameService;
import com.zalravia.zjyg.service.VipBonesService;
import com.zalravia.zjyg.service.VipDhBonesService;
import com.zalravia.zjyg.wheelview.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

/** The merchant's tabs: wallet, order entry, exchange; and score for goods from the personal tab. */
@RunWith(RobolectricTestRunner.class)
public class MerchantTabsTest {

    private BusinessActivity home;

    @Before
    public void merchantAtHome() {
        ShopStandIn.restart();
        // MediaStand is installed before each test, and takeOrderPhoto uses it to answer the
        // camera intent.
        MediaStand.install(null);
        // SplashActivity makes the photo folder at every start
        MyApplication.claer(RuntimeEnvironment.getApplication());
        Screens.loginAs("13900000001", "123456");
        home = Screens.open(BusinessActivity.class);
    }

    /**
     * Page change work runs only when the main looper is idled, so switching and idling go
     * together.
     */
    private void tab(int index) {
        ((ViewPager) home.findViewById(R.id.viewPager)).setCurrentItem(index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View view(Class<? extends Fragment> page, int id) {
        return Screens.in(home, page, id);
    }

    private String text(Class<? extends Fragment> page, int id) {
        return ((TextView) view(page, id)).getText().toString();
    }

    private void type(Class<? extends Fragment> page, int id, String text) {
        ((EditText) view(page, id)).setText(text);
    }

    /** Taps the view and returns the toast it leads to. */
    private static String toastAfter(View view) {
        // Clearing the toast record first stops the wait from ending on an earlier toast.
        ShadowToast.reset();
        view.performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Opens the wheel dialog with the tag from the field, waits for its list and confirms item. */
    private void choose(View field, String tag, int item) {
        field.performClick();
        // Without running pending fragment commits, the dialog the click just opened would not be
        // listed yet.
        home.getSupportFragmentManager().executePendingTransactions();
        DialogFragment dialog = null;
        // With a tag, the dialog is matched by tag; with null, by being an RllbDialog. The last
        // match is kept, and with no match the getView call below throws.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && (tag == null ? fragment instanceof RllbDialog : tag.equals(fragment.getTag()))) {
                dialog = (DialogFragment) fragment;
            }
        }
        WheelView wheel = (WheelView) dialog.getView().findViewById(R.id.dialog_wheelview);
        // The middle row turns selected once the list has loaded, so setCurrentItem acts on the
        // loaded items.
        waitFor(() -> wheel.getChildAt(2).isSelected());
        wheel.setCurrentItem(item);
        dialog.getView().findViewById(R.id.dialog_delect_ensure).performClick();
    }

    /** Leaves the member field, which looks the member up. */
    private void leaveMemberField(Class<? extends Fragment> page, String member) {
        EditText field = (EditText) view(page, R.id.etMember);
        field.setText(member);
        // Focusing the member field and then another field makes the member field lose focus,
        // which sends the lookup; the other field is etConsume on the order tab and etForGoods
        // otherwise.
        field.requestFocus();
        view(page, page == OrdersFragment.class ? R.id.etConsume : R.id.etForGoods).requestFocus();
        // The member info row appears when the lookup answers.
        waitFor(() -> view(page, R.id.rlMemberInfo).getVisibility() == View.VISIBLE);
    }

    public static String memberPoints(String member) {
        AtomicReference<ShowRealNameMess> reply = new AtomicReference<>();
        // The reply for the account carries the points as text, read through getConvert.
        new ShowRealNameService().getWebServiceResult(member, reply::set);
        waitFor(() -> reply.get() != null);
        // Returns the balance as text such as "50.0"; RegisterJobTest calls it as well.
        return reply.get().getShowRealNameData().getConvert();
    }

    private Activity opened(View row) {
        row.performClick();
        return Screens.next(home);
    }

    @Test
    public void theWalletTurnsASettlementOnWhenItsBalanceGrows() {
        // Starting balances of the merchant's wallet.
        assertEquals("￥1200.0", text(WalletFragment.class, R.id.tvReAmount));
        assertEquals("￥300.0", text(WalletFragment.class, R.id.tvLoAmount));
        // With a 0.0 settlement amount the row is gray and shows the collapsed icon.
        assertEquals("￥0.0", text(WalletFragment.class, R.id.tvMaAmount));
        assertEquals("100.0", text(WalletFragment.class, R.id.tvInAmount));
        int gray = home.getResources().getColor(R.color.gray);
        assertEquals(gray, ((TextView) view(WalletFragment.class, R.id.tvMaClose)).getCurrentTextColor());
        assertEquals(View.VISIBLE, view(WalletFragment.class, R.id.ivExpansion1_gone).getVisibility());
        view(WalletFragment.class, R.id.rlMaClose).performClick();
        // Tapping the row at a zero amount starts no activity.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals("http://203.0.113.10:8800/Html5/Money/LoanSettlement.aspx?UserId=2001",
                opened(view(WalletFragment.class, R.id.rlLoClose)).getIntent().getStringExtra("webUrl"));
        assertEquals("http://203.0.113.10:8800/Html5/User/MyBones.aspx?UserId=2001",
                opened(view(WalletFragment.class, R.id.relayout)).getIntent().getStringExtra("webUrl"));

        AtomicReference<AddDhBylmMess> reply = new AtomicReference<>();
        // An exchange order of 50 sent straight to the server raises the tvMaAmount figure from
        // 0.0 to 50.0.
        new AddDhBylmService().getAddDhOrderWebServiceResult(2001, "13800000001", "张三", 1, "50", "0", "饮料", "654321",
                reply::set);
        waitFor(() -> reply.get() != null);
        // Moving away and back refreshes the wallet with the new figures.
        tab(1);
        tab(0);
        // The row becomes enabled after the refresh brings the non-zero amount, so the checks
        // below wait for that.
        waitFor(() -> view(WalletFragment.class, R.id.rlMaClose).isEnabled());
        assertEquals("￥50.0", text(WalletFragment.class, R.id.tvMaAmount));
        assertEquals(home.getResources().getColor(R.color.orange),
                ((TextView) view(WalletFragment.class, R.id.tvMaClose)).getCurrentTextColor());
        // Text color and icon switch together when the settlement turns on.
        assertEquals(View.VISIBLE, view(WalletFragment.class, R.id.ivExpansion1).getVisibility());
        assertEquals("http://203.0.113.10:8800/Html5/Money/ConversionRecord.aspx?UserId=2001",
                opened(view(WalletFragment.class, R.id.rlMaClose)).getIntent().getStringExtra("webUrl"));
    }

    private void takeOrderPhoto() {
        view(OrdersFragment.class, R.id.btnTakePhoto).performClick();
        // The camera was started for a result, and its intent is used both to make the photo and
        // to deliver the result.
        Intent camera = shadowOf(home).getNextStartedActivityForResult().intent;
        MediaStand.shoot(camera);
        // RESULT_OK is delivered with no data intent.
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
        ImageView photo = (ImageView) view(OrdersFragment.class, R.id.ivPhoto);
        // The photo counts as taken when ivPhoto shows a BitmapDrawable that was not created from
        // any resource id.
        waitFor(() -> photo.getDrawable() instanceof BitmapDrawable && shadowOf(photo.getDrawable()).getCreatedFromResId() <= 0);
    }

    @Test
    public void anOrderChecksItsFieldsInOrderAndGivesTheMemberPoints() {
        tab(1);
        View submit = view(OrdersFragment.class, R.id.btnSubmit);
        // Each submit names the first missing field, in the order member, shop, consume amount,
        // benefit, goods, password.
        assertEquals("请填写会员账号", toastAfter(submit));
        leaveMemberField(OrdersFragment.class, "13800000001");
        assertEquals("张三", text(OrdersFragment.class, R.id.tvMemberInfo));
        assertEquals("请选择店铺", toastAfter(submit));
        // Item 1 of the merchant's shops is the second one.
        choose(view(OrdersFragment.class, R.id.etchoose), "SelectDialog", 1);
        assertEquals("李记超市", text(OrdersFragment.class, R.id.etchoose));
        assertEquals("请填写消费金额", toastAfter(submit));
        type(OrdersFragment.class, R.id.etConsume, "300");
        // Typing an amount leaves the mode at its default, and choosing item 1 of RllbDialog
        // switches it.
        assertEquals("B模式", text(OrdersFragment.class, R.id.etIntegral));
        choose(view(OrdersFragment.class, R.id.etIntegral), null, 1);
        assertEquals("A模式", text(OrdersFragment.class, R.id.etIntegral));
        assertEquals("请填写让利金额", toastAfter(submit));
        type(OrdersFragment.class, R.id.etBenefit, "20");
        assertEquals("请填写销售商品", toastAfter(submit));
        type(OrdersFragment.class, R.id.etGoods, "晚餐");
        assertEquals("请填写交易密码", toastAfter(submit));
        type(OrdersFragment.class, R.id.etpwd, "654321");
        // A lone "." counts as no amount at all.
        type(OrdersFragment.class, R.id.etConsume, ".");
        assertEquals("请填写消费金额", toastAfter(submit));
        type(OrdersFragment.class, R.id.etConsume, "300");
        // 300 is over 200, so a photo is required before submit.
        assertEquals("金额大于200，必须拍照", toastAfter(submit));

        takeOrderPhoto();
        SeePhotoActivity viewer = (SeePhotoActivity) opened(view(OrdersFragment.class, R.id.ivPhoto));
        // btnRight in the photo viewer finishes it; returning its result removes the photo and
        // hides ivPhoto, so submit asks for a photo again.
        viewer.findViewById(R.id.btnRight).performClick();
        assertTrue(viewer.isFinishing());
        Screens.returnResult(viewer, home);
        assertEquals(View.GONE, view(OrdersFragment.class, R.id.ivPhoto).getVisibility());
        assertEquals("金额大于200，必须拍照", toastAfter(submit));

        takeOrderPhoto();
        // With the second photo the order goes through, and the form then resets the member, the
        // mode and the member info.
        assertEquals("做单成功", toastAfter(submit));
        assertEquals("", text(OrdersFragment.class, R.id.etMember));
        assertEquals("B模式", text(OrdersFragment.class, R.id.etIntegral));
        assertEquals(View.GONE, view(OrdersFragment.class, R.id.rlMemberInfo).getVisibility());
        // This balance is checked again after the next order, to show that order went elsewhere.
        assertEquals("520.0", memberPoints("13800000001"));
        // the next order goes to the account typed, though the field was never left
        type(OrdersFragment.class, R.id.etMember, "13800000002");
        choose(view(OrdersFragment.class, R.id.etchoose), "SelectDialog", 1);
        type(OrdersFragment.class, R.id.etConsume, "100");
        type(OrdersFragment.class, R.id.etBenefit, "10");
        type(OrdersFragment.class, R.id.etGoods, "早餐");
        type(OrdersFragment.class, R.id.etpwd, "654321");
        assertEquals("做单成功", toastAfter(submit));
        // The typed account gained the benefit of 10, from 50.0 to 60.0, while the first member's
        // balance is unchanged.
        assertEquals("60.0", memberPoints("13800000002"));
        assertEquals("520.0", memberPoints("13800000001"));

        // the sale stands in the member's and the merchant's order lists
        AtomicReference<BaoZhengJinMess> member = new AtomicReference<>();
        // The lists are asked for by member id 1001 and merchant id 2001; listed then checks the
        // first record of each against the 300 sale with 20 paid.
        new MyBonesService().getOrderServiceResult(1001, member::set);
        AtomicReference<BaoZhengJinMess> merchant = new AtomicReference<>();
        new VipBonesService().getVipBonesServiceResult(2001, merchant::set);
        listed(member, merchant, "李记超市", 300.0, 20.0);
    }

    /** The first record of both lists is the one made. */
    private static void listed(AtomicReference<BaoZhengJinMess> member, AtomicReference<BaoZhengJinMess> merchant,
                               String shop, double total, double pay) {
        // Values are compared as boxed Double, so the records must hold numbers, not text.
        for (AtomicReference<BaoZhengJinMess> list : java.util.Arrays.asList(member, merchant)) {
            HashMap<String, Object> record = RecordListsTest.records(list).get(0);
            assertEquals(shop, record.get("MembName"));
            assertEquals(total, record.get("TotalPrice"));
            assertEquals(pay, record.get("PayPrice"));
        }
    }

    @Test
    public void anExchangeTakesTheMembersPoints() {
        tab(2);
        leaveMemberField(BusinessConvertFragment.class, "13800000002");
        assertEquals("王五", text(BusinessConvertFragment.class, R.id.tvMemberInfo));
        // The lookup also shows the member's points, 50.0.
        assertEquals("50.0", text(BusinessConvertFragment.class, R.id.tvMemberMemberConvertInfo));
        choose(view(BusinessConvertFragment.class, R.id.etbuss_dian), "SelectDialog", 0);
        assertEquals("李记餐馆", text(BusinessConvertFragment.class, R.id.etbuss_dian));
        type(BusinessConvertFragment.class, R.id.etForGoods, "蛋糕");
        type(BusinessConvertFragment.class, R.id.etRangLi, "5");
        type(BusinessConvertFragment.class, R.id.etScore, "80");
        View submit = view(BusinessConvertFragment.class, R.id.btnSubmit);
        assertEquals("请填写交易密码", toastAfter(submit));
        type(BusinessConvertFragment.class, R.id.etBusinPassWord, "654321");
        // 80 points are asked against the 50.0 held.
        assertEquals("积分不足", toastAfter(submit));

        type(BusinessConvertFragment.class, R.id.etScore, "30");
        // 30 goes through; the form clears and the member panel hides.
        assertEquals("兑换成功", toastAfter(submit));
        assertEquals("", text(BusinessConvertFragment.class, R.id.etMember));
        assertEquals(View.GONE, view(BusinessConvertFragment.class, R.id.rlMemberConvert).getVisibility());
        // 50.0 less 30 leaves 20.0.
        assertEquals("20.0", memberPoints("13800000002"));

        // the exchange stands in the member's and the merchant's exchange lists
        AtomicReference<BaoZhengJinMess> member = new AtomicReference<>();
        new MyDhBonesService().getDhOrderServiceResult(1002, member::set);
        AtomicReference<BaoZhengJinMess> merchant = new AtomicReference<>();
        new VipDhBonesService().getVipDhOrderServiceResult(2001, merchant::set);
        // Here TotalPrice holds the 30 points and PayPrice the 5 typed into etRangLi.
        listed(member, merchant, "李记餐馆", 30.0, 5.0);
    }

    @Test
    public void scoreForGoodsExchangesTheMerchantsOwnPointsAtAnotherShop() {
        tab(3);
        ScoreForGoodsActivity screen = (ScoreForGoodsActivity) opened(view(BusinessPersonalFragment.class, R.id.rlScoreForGoods));
        // These are the merchant's own points, the same 100.0 the wallet shows.
        assertEquals("100.0", Screens.text(screen, R.id.tvScore));
        // With no shop account typed, the submit stops at once.
        assertEquals("请填写商户账号", toastAfter(screen.findViewById(R.id.btnSubmit)));
        ((EditText) screen.findViewById(R.id.etBusiness)).setText("13900000002");
        // Tapping the info row opens the shop dialog, tagged "shop", for the typed account.
        screen.findViewById(R.id.rlMemberInfo).performClick();
        screen.getSupportFragmentManager().executePendingTransactions();
        DialogFragment shops = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("shop");
        waitFor(() -> ((WheelView) shops.getView().findViewById(R.id.dialog_wheelview)).getChildAt(2).isSelected());
        shops.getView().findViewById(R.id.dialog_delect_ensure).performClick();
        // Confirming that account's first shop fills in its name.
        assertEquals("王记茶饮", Screens.text(screen, R.id.tvMemberInfo));
        ((EditText) screen.findViewById(R.id.etForGoods)).setText("奶茶");
        ((EditText) screen.findViewById(R.id.etPrice)).setText("40");
        ((EditText) screen.findViewById(R.id.etPassword)).setText("654321");
        assertEquals("提交成功", toastAfter(screen.findViewById(R.id.btnSubmit)));
        // Success clears the account field.
        assertEquals("", Screens.text(screen, R.id.etBusiness));
        // The balance falls from 100.0 by the 40 price to 60.0.
        waitFor(() -> Screens.text(screen, R.id.tvScore).equals("60.0"));
        assertEquals("60.0", Screens.text(screen, R.id.tvScore));
    }
}
