/*
 * Walks a member through the merchant application form and a merchant through viewing and editing
 * the shop profile, all under Robolectric. Small helpers click a field or button, open the wheel
 * dialog or photo upload screen it starts, act there, and hand the result back to the form with
 * Screens.returnResult. The application test fills the form field by field, checking the toast
 * each submit gives. It then adds a map location and four photo groups, and ends with the account
 * logging in as a merchant. The profile test edits the shop twice and checks that photos sent in
 * the first edit are shown, counted and kept by the second.
 */
package com.zalravia.zjyg.activities;

import static com.zalravia.zjyg.ShopStandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.zalravia.zjyg.MediaStand;
import com.zalravia.zjyg.R;
import com.zalravia.zjyg.Screens;
import com.zalravia.zjyg.ShopStandIn;
import com.zalravia.zjyg.application.MyApplication;
import com.zalravia.zjyg.data.ImageType;
import com.zalravia.zjyg.fragments.PointsConvertFragment;
import com.zalravia.zjyg.wheelview.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Applying as a merchant, and viewing and editing the merchant's profile. */
@RunWith(RobolectricTestRunner.class)
public class MerchantProfileJobsTest {

    /**
     * Path of the photo file made for each test; albumPhoto is the Uri through which the album
     * answers with it.
     */
    private String albumFile;
    private Uri albumPhoto;

    /**
     * Runs before every test, so each starts from a restarted ShopStandIn, a new album photo and
     * cleared application data.
     */
    @Before
    public void freshStandIn() {
        ShopStandIn.restart();
        albumFile = MediaStand.photo();
        albumPhoto = MediaStand.install(albumFile);
        MyApplication.claer(RuntimeEnvironment.getApplication());
    }

    /**
     * Returns the first toast shown after the click, waiting until one appears; old toasts are
     * reset first so an earlier message cannot be returned.
     */
    private static String submit(AppCompatActivity form, int button) {
        ShadowToast.reset();
        form.findViewById(button).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /** Opens the wheel dialog from the field and confirms the item at index. */
    private static void choose(AppCompatActivity form, int field, int index) {
        form.findViewById(field).performClick();
        // Executing pending transactions makes the dialog shown by the click appear in the
        // fragment list; get(0) relies on it being the form's only fragment.
        form.getSupportFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) form.getSupportFragmentManager().getFragments().get(0);
        WheelView wheel = (WheelView) dialog.getView().findViewById(R.id.dialog_wheelview);
        // Waits until the wheel has its items in place, marked by the third child being selected,
        // before the index is set.
        waitFor(() -> wheel.getChildAt(2).isSelected());
        wheel.setCurrentItem(index);
        dialog.getView().findViewById(R.id.dialog_delect_ensure).performClick();
    }

    /** In the upload screen, adds a photo through the add cell: from the camera, or the album. */
    private void add(Activity upload, boolean camera) {
        GridView grid = (GridView) upload.findViewById(R.id.gvUploadPhotos);
        // The add cell is the grid's last item, so with no photos yet it is position 0, and with
        // two photos it is position 2.
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        PopupWindow popup = shadowOf(upload.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(camera ? R.id.popwindowcamerabtn : R.id.popwindowalbumbtn).performClick();
        Intent request = shadowOf(upload).getNextStartedActivityForResult().intent;
        // A camera result carries no data, so the photo must exist at the request's target before
        // the result arrives; the album result instead carries the installed photo's Uri.
        if (camera) {
            MediaStand.shoot(request);
        }
        shadowOf(upload).receiveResult(request, Activity.RESULT_OK, camera ? null : new Intent().setData(albumPhoto));
    }

    /** Opens a photo group's upload screen from the form, adds photos, and returns by the back icon. */
    private Activity photos(AppCompatActivity form, int row, boolean... fromCamera) {
        form.findViewById(row).performClick();
        Intent request = shadowOf(form).getNextStartedActivityForResult().intent;
        // The upload screen is opened with the very intent the form asked to start, so anything
        // the form put in it reaches that screen.
        UploadPhotosActivity upload = Screens.open(UploadPhotosActivity.class, request);
        for (boolean camera : fromCamera) {
            add(upload, camera);
        }
        return upload;
    }

    private static void back(AppCompatActivity form, Activity upload) {
        upload.findViewById(R.id.ivBack).performClick();
        // The back icon ends the upload screen, and its result is delivered to the form, which
        // updates its count of chosen photos.
        Screens.returnResult(upload, form);
    }

    @Test
    public void aMemberAppliesWithPhotosAndLocationAndLogsInAsAMerchant() {
        Screens.loginAs("13800000002", "123456");
        MemberActivity home = Screens.open(MemberActivity.class);
        Screens.in(home, PointsConvertFragment.class, R.id.btnCompleteInfo).performClick();
        CompleteMemActivity form = (CompleteMemActivity) Screens.next(home);
        // The points mode field shows its default before anything is chosen.
        assertEquals("B模式（默认）", Screens.text(form, R.id.etIntegral));

        // The expected toasts show the form checks its fields in a fixed order and reports only
        // the first one that fails, so each step fixes one field and submits again.
        assertEquals("商家名称不能为空", submit(form, R.id.btnSubmit));
        type(form, R.id.etBusinessName, "五哥面馆");
        assertEquals("联系人不能为空", submit(form, R.id.btnSubmit));
        type(form, R.id.etContact, "王五");
        assertEquals("电话不能为空", submit(form, R.id.btnSubmit));
        // A seven-digit number passes the empty check but is refused as a phone number until the
        // full eleven digits are typed.
        type(form, R.id.etContactPhone, "1380000");
        assertEquals("电话号码不符", submit(form, R.id.btnSubmit));
        type(form, R.id.etContactPhone, "13800000002");
        assertEquals("地区未选", submit(form, R.id.btnSubmit));
        RegisterJobTest.pickArea(form, R.id.etArea);
        assertEquals("地址未选", submit(form, R.id.btnSubmit));
        type(form, R.id.etAddress, "西湖边");
        assertEquals("商家所属行业未选择", submit(form, R.id.btnSubmit));
        // Index 2 picks the third item of each wheel, as the field texts checked after each choice
        // show.
        choose(form, R.id.bus_member_type, 2);
        assertEquals("生活服务", Screens.text(form, R.id.bus_member_type));
        choose(form, R.id.etIntegral, 2);
        assertEquals("C模式", Screens.text(form, R.id.etIntegral));
        // Every typed and chosen field passes now, but the submit still needs a location from the
        // map.
        assertEquals("必须用地图定位", submit(form, R.id.btnSubmit));

        form.findViewById(R.id.area_btn).performClick();
        Intent mapRequest = shadowOf(form).getNextStartedActivityForResult().intent;
        // The permission is granted before MapActivity opens, so it can ask for location updates
        // when it starts.
        shadowOf(form.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MapActivity map = Screens.open(MapActivity.class, mapRequest);
        // Confirming before any location has arrived only shows a toast and leaves the map open.
        assertEquals("尚未获取到位置，请稍候", submit(map, R.id.btnConfirm));
        assertFalse(map.isFinishing());
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.25);
        here.setLongitude(120.16);
        // The simulated fix is delivered through the main looper, so the idle below is needed
        // before the map knows its position.
        shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();
        type(map, R.id.etAddress, "文一西路1号");
        map.findViewById(R.id.btnConfirm).performClick();
        assertTrue(map.isFinishing());
        // The map finishes with RESULT_LOCATION, and passing that result back copies the typed
        // address into the form's address field.
        assertEquals(MapActivity.RESULT_LOCATION, shadowOf(map).getResultCode());
        Screens.returnResult(map, form);
        assertEquals("文一西路1号", Screens.text(form, R.id.etAddress));

        Activity storeFront = photos(form, R.id.rlStoreFrontPhotos, true);
        assertEquals("门头照(限1张)", Screens.title(storeFront));
        GridView grid = (GridView) storeFront.findViewById(R.id.gvUploadPhotos);
        // With the single allowed photo added, clicking position 1 brings up no new popup, so the
        // store front group takes no further photo.
        grid.performItemClick(null, 1, 1);
        assertFalse(shadowOf(storeFront.getApplication()).getLatestPopupWindow().isShowing());
        back(form, storeFront);
        assertEquals("已选择1张", Screens.text(form, R.id.tvNoStoreFront));

        // Three photos in order: album, camera, album.
        Activity commodity = photos(form, R.id.rlCommodityPhotos, false, true, false);
        ((GridView) commodity.findViewById(R.id.gvUploadPhotos)).performItemClick(null, 1, 1);
        SeePhotoActivity viewer = (SeePhotoActivity) Screens.next(commodity);
        assertEquals("2/3", Screens.text(viewer, R.id.indicator));
        // btnRight removes the shown photo; leaving by the back icon here, and by the back key
        // below, each hands the shorter list back, taking three photos to one.
        viewer.findViewById(R.id.btnRight).performClick();
        viewer.findViewById(R.id.ivBack).performClick();
        Screens.returnResult(viewer, commodity);
        // the system's back key hands the shortened list back too
        ((GridView) commodity.findViewById(R.id.gvUploadPhotos)).performItemClick(null, 0, 0);
        viewer = (SeePhotoActivity) Screens.next(commodity);
        viewer.findViewById(R.id.btnRight).performClick();
        viewer.onBackPressed();
        Screens.returnResult(viewer, commodity);
        back(form, commodity);
        assertEquals("已选择1张", Screens.text(form, R.id.tvNoCommodity));
        back(form, photos(form, R.id.rlBusinessLicense, true));
        Activity idCard = photos(form, R.id.rlIdCard, false);
        // An album photo is kept by its file path, not by the content Uri the album answered with.
        assertEquals(albumFile, ((ImageType) ((GridView) idCard.findViewById(R.id.gvUploadPhotos)).getAdapter().getItem(0)).getImageUrl());
        back(form, idCard);
        assertEquals("已选择1张", Screens.text(form, R.id.tvIdCard));

        // With all four photo groups filled, the submit succeeds, both the form and the member
        // home finish, and the login screen opens; the same account then reaches the merchant
        // home.
        assertEquals("上传成功，请以新身份再次登录", submit(form, R.id.btnSubmit));
        assertTrue(form.isFinishing());
        assertTrue(home.isFinishing());
        assertTrue(Screens.next(form) instanceof LoginActivity);
        assertTrue(Screens.next(LoginJobTest.login("13800000002", "123456")) instanceof BusinessActivity);
    }

    /**
     * Waits until the viewing screen's title shows it has loaded, and checks its edit button is
     * enabled before any test uses it.
     */
    private static CompleteBusSeeActivity loaded(CompleteBusSeeActivity see) {
        waitFor(() -> "查看资料".equals(Screens.title(see)));
        assertTrue(see.findViewById(R.id.btnRight).isEnabled());
        return see;
    }

    /** Edits the loaded profile: the form starts from it; returns the form after submitting it. */
    private CompleteBusChangeActivity edit(CompleteBusSeeActivity see) {
        see.findViewById(R.id.btnRight).performClick();
        return (CompleteBusChangeActivity) Screens.next(see);
    }

    @Test
    public void theMerchantViewsAndEditsTheProfileWithItsPhotos() {
        Screens.loginAs("13900000001", "123456");
        MemAndBusInfoActivity info = Screens.open(MemAndBusInfoActivity.class);
        info.findViewById(R.id.rlViewBusinessInfo).performClick();
        CompleteBusSeeActivity see = loaded((CompleteBusSeeActivity) Screens.next(info));
        // fields and values are parallel arrays: the text shown in fields[i] must equal values[i].
        int[] fields = {R.id.bus_see_BusinessName, R.id.bus_see_Contact, R.id.bus_see_ContactPhone, R.id.bus_see_Area,
                R.id.bus_see_Address, R.id.bus_see_jifen, R.id.bus_see_type};
        String[] values = {"李记餐馆", "李四", "13900000001", "广东省 广州市 天河区", "天河路100号", "B模式", "餐饮美食"};
        for (int i = 0; i < fields.length; i++) {
            assertEquals(values[i], Screens.text(see, fields[i]));
        }
        // With no commodity photos, the placeholder text shows and tapping the row starts no
        // screen.
        assertEquals(View.VISIBLE, see.findViewById(R.id.bus_see_tvNoCommodity).getVisibility());
        see.findViewById(R.id.bus_see_rlCommodityPhotos).performClick();
        assertEquals(null, shadowOf(see).getNextStartedActivity());

        CompleteBusChangeActivity form = edit(see);
        assertEquals("李记餐馆", Screens.text(form, R.id.bus_change_etBusinessName));
        assertEquals("餐饮美食", Screens.text(form, R.id.bus_change_member_type));
        assertEquals("广东省 广州市 天河区", Screens.text(form, R.id.bus_change_etArea));
        // Adds one store front photo and two commodity photos, one from the camera and one from
        // the album, before changing the name.
        back(form, photos(form, R.id.bus_change_rlStoreFrontPhotos, true));
        back(form, photos(form, R.id.bus_change_rlCommodityPhotos, true, false));
        type(form, R.id.bus_change_etBusinessName, "李记新馆");
        assertEquals("修改成功", submit(form, R.id.bus_change_btnSubmit));
        // The change form finishes with result code 1, which is handed back to the viewing screen
        // before its contents are checked again.
        assertEquals(1, shadowOf(form).getResultCode());
        Screens.returnResult(form, see);
        loaded(see);
        assertEquals("李记新馆", Screens.text(see, R.id.bus_see_BusinessName));
        // After the edit, the placeholder is hidden and the photos show; the viewer reports "1/2"
        // for the two commodity photos and hides its delete button for them.
        assertEquals(View.GONE, see.findViewById(R.id.bus_see_tvNoCommodity).getVisibility());
        assertEquals(View.VISIBLE, see.findViewById(R.id.bus_see_ivStoreFrontPhotos).getVisibility());
        assertEquals(View.VISIBLE, see.findViewById(R.id.bus_see_tvBusinessLicense).getVisibility());
        see.findViewById(R.id.bus_see_rlCommodityPhotos).performClick();
        SeePhotoActivity viewer = (SeePhotoActivity) Screens.next(see);
        assertEquals("1/2", Screens.text(viewer, R.id.indicator));
        assertEquals(View.GONE, viewer.findViewById(R.id.btnRight).getVisibility());

        // the server's photos are counted, fetched again and sent again with the next change
        form = edit(see);
        // The second edit starts with the two server photos already counted; after changing only
        // the contact, the profile still shows two commodity photos.
        assertEquals("已选择2张", Screens.text(form, R.id.bus_change_tvNoCommodity));
        type(form, R.id.bus_change_etContact, "李小四");
        assertEquals("修改成功", submit(form, R.id.bus_change_btnSubmit));
        Screens.returnResult(form, see);
        loaded(see);
        assertEquals("李小四", Screens.text(see, R.id.bus_see_Contact));
        see.findViewById(R.id.bus_see_rlCommodityPhotos).performClick();
        assertEquals("1/2", Screens.text(Screens.next(see), R.id.indicator));
    }
}
