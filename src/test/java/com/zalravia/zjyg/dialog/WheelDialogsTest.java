/*
 * Shows each wheel dialog over a LoginActivity and waits until its progress view is gone and the
 * wheel holds the list from ShopStandIn. It then moves the wheel by touch or by setCurrentItem,
 * confirms, and compares what the listeners put into chosen. JUnit makes a new instance for each
 * test, so chosen starts empty each time, while ShopStandIn is restarted once for the class. The
 * city dialog loads its levels one after another, so each confirm there is followed by a wait for
 * the next list.
 */
package com.zalravia.zjyg.dialog;

import static com.zalravia.zjyg.ShopStandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;

import com.zalravia.zjyg.R;
import com.zalravia.zjyg.Screens;
import com.zalravia.zjyg.ShopStandIn;
import com.zalravia.zjyg.activities.LoginActivity;
import com.zalravia.zjyg.wheelview.WheelView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The five wheel dialogs: each loads its list from the stand-in and confirms the chosen item. */
@RunWith(RobolectricTestRunner.class)
public class WheelDialogsTest {

    private AppCompatActivity host;
    /**
     * Each listener adds one line per confirm, so the list records how many confirms fired and in
     * what order.
     */
    private final List<String> chosen = new ArrayList<>();

    @BeforeClass
    public static void freshStandIn() {
        ShopStandIn.restart();
    }

    @Before
    public void openHost() {
        host = Screens.open(LoginActivity.class);
    }

    /** Shows the dialog and waits until its wheel holds the loaded list. */
    private WheelView show(DialogFragment dialog) {
        // show commits the fragment later, so the view can still be null when waitFor first checks
        // it.
        dialog.show(host.getSupportFragmentManager(), "wheel");
        waitFor(() -> dialog.getView() != null
                && dialog.getView().findViewById(R.id.dialog_progress).getVisibility() == View.GONE);
        return (WheelView) dialog.getView().findViewById(R.id.dialog_wheelview);
    }

    private static String middle(WheelView wheel) {
        // Child 2 holds the current item, as the checks against getCurrentItem below bear out.
        return Screens.texts(wheel.getChildAt(2)).get(0);
    }

    private static void confirmWhenLoaded(DialogFragment dialog) {
        dialog.getView().findViewById(R.id.dialog_delect_ensure).performClick();
        // After the last level the dialog is dismissed and its view becomes null; before that, the
        // next level is loading.
        waitFor(() -> dialog.getView() == null
                || dialog.getView().findViewById(R.id.dialog_progress).getVisibility() == View.GONE);
    }

    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // Both event times are now and x stays at 10; only y is varied by the callers.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, y, 0));
    }

    @Test
    public void cityDialogStepsThroughProvinceCityAndCounty() {
        CitySelectDialog dialog = new CitySelectDialog();
        dialog.setOnSelectFiniahListener((province, city, county, text) ->
                chosen.add(province + "/" + city + "/" + county + " " + text));
        WheelView wheel = show(dialog);
        assertEquals("北京市", middle(wheel));
        assertEquals(0, wheel.getCurrentItem());

        // a tap on the row below the middle one makes it current
        View below = wheel.getChildAt(3);
        // y is the middle of the row below, so a down and an up at that same point make a tap.
        float y = (below.getTop() + below.getBottom()) / 2f;
        touch(wheel, MotionEvent.ACTION_DOWN, y);
        touch(wheel, MotionEvent.ACTION_UP, y);
        assertEquals(1, wheel.getCurrentItem());
        assertEquals("广东省", middle(wheel));
        // Only the middle row carries the selected state; the row above it, now holding the first
        // province, does not.
        assertFalse(wheel.getChildAt(1).isSelected());

        confirmWhenLoaded(dialog);
        // Confirming the province loads its cities and shows the first; confirming the city does
        // the same for counties.
        assertEquals("广州市", middle(wheel));
        confirmWhenLoaded(dialog);
        assertEquals("天河区", middle(wheel));
        confirmWhenLoaded(dialog);
        // The listener gets the ids of all three levels joined by slashes and the three names
        // joined by spaces.
        assertEquals("[2/201/20101 广东省 广州市 天河区]", chosen.toString());
    }

    @Test
    public void memberTypeAndModeDialogsConfirmTheDraggedItem() {
        MemberTypeDialog types = new MemberTypeDialog();
        types.setOnSelectListener((id, name) -> chosen.add(id + " " + name));
        WheelView wheel = show(types);
        // dragging up by two rows brings the third type into the middle
        int row = wheel.getChildAt(2).getHeight();
        // The drag goes from 5×row−1 up to 3×row−1, two rows, so index 2, the third type, reaches
        // the middle and is reported with id 3.
        touch(wheel, MotionEvent.ACTION_DOWN, 5 * row - 1);
        touch(wheel, MotionEvent.ACTION_MOVE, 3 * row - 1);
        touch(wheel, MotionEvent.ACTION_UP, 3 * row - 1);
        types.getView().findViewById(R.id.dialog_delect_ensure).performClick();

        RllbDialog modes = new RllbDialog();
        modes.setOnSelectListener((id, name) -> chosen.add(id + " " + name));
        show(modes);
        // Without any move, the mode dialog confirms its first item.
        modes.getView().findViewById(R.id.dialog_delect_ensure).performClick();
        assertEquals("[3 生活服务, 1 B模式]", chosen.toString());
    }

    @Test
    public void shopDialogsListTheMerchantsShops() {
        ShopMemberDialog byAccount = ShopMemberDialog.newInstance("13900000001");
        byAccount.setOnSelectListener((membId, name) -> chosen.add(membId + " " + name));
        // show returns the wheel, so setCurrentItem(1) picks that account's second shop before the
        // confirm.
        show(byAccount).setCurrentItem(1);
        byAccount.getView().findViewById(R.id.dialog_delect_ensure).performClick();

        // SelectDialog lists the logged-in merchant's own shops, so the login has to come first.
        Screens.loginAs("13900000001", "123456");
        SelectDialog own = new SelectDialog();
        own.setOnSelectListener((membId, name) -> chosen.add(membId + " " + name));
        show(own);
        own.getView().findViewById(R.id.dialog_delect_ensure).performClick();
        // The by-account pick gives id 2, and the own-shop dialog confirms its first item, id 1.
        assertEquals("[2 李记超市, 1 李记餐馆]", chosen.toString());
    }
}
