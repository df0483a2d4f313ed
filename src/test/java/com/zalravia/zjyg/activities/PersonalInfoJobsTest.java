/*
 * Exercises the personal info screen under Robolectric, reached from the personal tab of the
 * member or merchant home. The tests check the details shown and the rows offered for each role,
 * and decode the QR code with ZXing to compare it with the account. For a new head photo, the
 * camera or album result goes through ClipImageActivity and an upload, and the URL must then match
 * in the application data, preferences and a new login. Another test checks the photo job across
 * recreated screens and the image broadcast. The last logs out and checks that the screens close,
 * the password is forgotten and the splash screen sends the user to login.
 */
package com.zalravia.zjyg.activities;

import static com.zalravia.zjyg.ShopStandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zalravia.zjyg.KeyStoreStand;
import com.zalravia.zjyg.MediaStand;
import com.zalravia.zjyg.R;
import com.zalravia.zjyg.Screens;
import com.zalravia.zjyg.ShopStandIn;
import com.zalravia.zjyg.application.MyApplication;
import com.zalravia.zjyg.fragments.MemberPersonalFragment;
import com.zalravia.zjyg.utils.PreferenceUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The personal info screen, its QR code and head photo, and logging out from it. */
@RunWith(RobolectricTestRunner.class)
public class PersonalInfoJobsTest {

    /**
     * Runs once for the class, so the tests share the account state in ShopStandIn.
     */
    @BeforeClass
    public static void freshStandIn() {
        ShopStandIn.restart();
        KeyStoreStand.install();
    }

    /** Opens the home screen's personal tab, and the personal info row there. */
    private static MemAndBusInfoActivity infoFrom(Activity home, int personalTab) {
        home.findViewById(personalTab).performClick();
        // Idling lets the tab switch finish, so the personal info row exists before it is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.rlPersonalInfo).performClick();
        return (MemAndBusInfoActivity) Screens.next(home);
    }

    private static int shownResource(ImageView view) {
        // Gives the resource id the drawable was made from, which tells the default icon from a
        // loaded photo.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aMemberSeesTheirDetailsAndQrCode() throws Exception {
        Screens.loginAs("13800000001", "123456");
        MemAndBusInfoActivity info = infoFrom(Screens.open(MemberActivity.class), R.id.llPersonal);
        assertEquals("13800000001", Screens.text(info, R.id.tvUserName));
        assertEquals("张三", Screens.text(info, R.id.tvFactName));
        assertEquals("北京市 北京市 东城区", Screens.text(info, R.id.tvArea));
        // This account has no head photo, so the default usericon drawable is shown.
        assertEquals(R.drawable.usericon, shownResource((ImageView) info.findViewById(R.id.ivUserPhoto)));
        assertEquals(View.GONE, info.findViewById(R.id.rlViewBusinessInfo).getVisibility());
        info.findViewById(R.id.btnCompleteInfo).performClick();
        assertTrue(Screens.next(info) instanceof CompleteMemActivity);

        info.findViewById(R.id.rlQRCode).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The QR dialog is looked up by its "show" tag after idling lets its fragment transaction
        // run.
        DialogFragment qr = (DialogFragment) info.getSupportFragmentManager().findFragmentByTag("show");
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.getView().findViewById(R.id.QR_image)).getDrawable()).getBitmap();
        // The bitmap's pixels are copied out for ZXing, which binarizes them and decodes the
        // code's text to compare it with the account.
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels);
        assertEquals("13800000001", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
    }

    @Test
    public void aMerchantSeesTheRowToTheirShopProfile() {
        Screens.loginAs("13900000001", "123456");
        MemAndBusInfoActivity info = infoFrom(Screens.open(BusinessActivity.class), R.id.tvBusinessMy);
        assertEquals(View.GONE, info.findViewById(R.id.btnCompleteInfo).getVisibility());
        info.findViewById(R.id.rlViewBusinessInfo).performClick();
        assertTrue(Screens.next(info) instanceof CompleteBusSeeActivity);
    }

    /** Taps the photo row and the popup's button, and answers the picker with the intent. */
    private static Intent pick(MemAndBusInfoActivity info, int button) {
        info.findViewById(R.id.rlChangeUserPhoto).performClick();
        PopupWindow popup = shadowOf(info.getApplication()).getLatestPopupWindow();
        // The popup must open on the row click and close once a button in it is pressed, before
        // the picker request is read.
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(button).performClick();
        assertFalse(popup.isShowing());
        return shadowOf(info).getNextStartedActivityForResult().intent;
    }

    private static void answer(AppCompatActivity screen, Intent request, Intent data) {
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, data);
    }

    @Test
    public void aNewHeadPhotoFromTheCameraOrAlbumIsClippedAndUploaded() {
        String albumFile = MediaStand.photo();
        Uri albumPhoto = MediaStand.install(albumFile);
        Screens.loginAs("13800000002", "123456");
        MemberActivity home = Screens.open(MemberActivity.class);
        MemAndBusInfoActivity info = infoFrom(home, R.id.llPersonal);

        Intent camera = pick(info, R.id.popwindowcamerabtn);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        MediaStand.shoot(camera);
        // A camera result carries no data; the photo taken for the request is what
        // ClipImageActivity opens.
        answer(info, camera, null);
        ClipImageActivity clip = (ClipImageActivity) Screens.next(info);
        // The short idle lets the clip screen lay out and place the picture before its bounds are
        // measured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // the picture covers the frame: its shorter side fills it, and it is centred on it
        ViewGroup layout = clip.findViewById(R.id.id_clipImageLayout);
        ImageView picture = (ImageView) layout.getChildAt(0);
        RectF placed = new RectF(picture.getDrawable().getBounds());
        picture.getImageMatrix().mapRect(placed);
        // Each comparison allows one pixel either way.
        assertEquals(Math.min(layout.getWidth(), layout.getHeight()) - 80, Math.min(placed.width(), placed.height()), 1);
        assertEquals(layout.getWidth() / 2f, placed.centerX(), 1);
        assertEquals(layout.getHeight() / 2f, placed.centerY(), 1);
        clip.findViewById(R.id.btnRight).performClick();
        waitFor(clip::isFinishing);

        // The uploaded URL must agree in three places: the application's login data, the Img
        // preference and what a new login returns.
        String url = ((MyApplication) info.getApplication()).getLoginUserData().getImg();
        assertTrue(url, url.startsWith("http://203.0.113.10:8800/upload/head-1002-"));
        assertEquals(url, PreferenceUtils.getPrefString(info, "Img", ""));
        assertEquals(url, Screens.loginAs("13800000002", "123456").getImg());
        // the image broadcast has both screens load it from the stand-in
        for (ImageView photo : new ImageView[]{info.findViewById(R.id.ivUserPhoto), home.findViewById(R.id.ivUserPhoto)}) {
            // Both the info screen and the home screen are waited on until they show a bitmap that
            // was not made from a resource.
            waitFor(() -> loaded(photo.getDrawable()));
            assertTrue(loaded(photo.getDrawable()));
        }

        Intent album = pick(info, R.id.popwindowalbumbtn);
        assertEquals(Intent.ACTION_PICK, album.getAction());
        answer(info, album, new Intent().setData(albumPhoto));
        clip = (ClipImageActivity) Screens.next(info);
        layout = clip.findViewById(R.id.id_clipImageLayout);
        Bitmap picked = ((BitmapDrawable) ((ImageView) layout.getChildAt(0)).getDrawable()).getBitmap();
        // For the album, the clip screen decodes the picked file itself, so its bitmap's source
        // path is the album file.
        assertEquals(albumFile, shadowOf(picked).getCreatedFromPath());
    }

    @Test
    public void theHeadPhotoJobOutlivesRecreatedScreens() {
        MediaStand.install(MediaStand.photo());
        Screens.loginAs("13800000001", "123456");
        // the camera's photo path comes back with a recreated info screen
        ActivityController<MemAndBusInfoActivity> info = Robolectric.buildActivity(MemAndBusInfoActivity.class).setup();
        Intent camera = pick(info.get(), R.id.popwindowcamerabtn);
        MediaStand.shoot(camera);
        // Recreating the screen before the camera answers checks that the photo path it asked the
        // camera for still reaches the clip screen.
        info.recreate();
        answer(info.get(), camera, null);
        Intent clip = shadowOf(info.get()).getNextStartedActivity();
        assertEquals(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), clip.getStringExtra("imagePath"));

        // the image broadcast reaches a recreated home screen's personal page
        ActivityController<MemberActivity> home = Robolectric.buildActivity(MemberActivity.class).setup();
        home.get().findViewById(R.id.llPersonal).performClick();
        home.recreate();
        ImageView photo = (ImageView) Screens.in(home.get(), MemberPersonalFragment.class, R.id.ivUserPhoto);
        // Clearing the photo first means the icon checked below can only come from the broadcast
        // reloading it.
        photo.setImageDrawable(null);
        home.get().sendBroadcast(new Intent("com.zalravia.zjyg.image.broadcast"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.usericon, shownResource(photo));
    }

    private static boolean loaded(Drawable drawable) {
        // True only for a bitmap drawable not made from a resource, so the default icon does not
        // count as loaded.
        return drawable instanceof BitmapDrawable && shadowOf(drawable).getCreatedFromResId() <= 0;
    }

    @Test
    public void loggingOutClosesEveryScreenAndForgetsThePassword() {
        LoginJobTest.login("13800000001", "123456");
        MemberActivity home = Screens.open(MemberActivity.class);
        MemAndBusInfoActivity info = infoFrom(home, R.id.llPersonal);
        // Waits until the login has saved the password, so the check after logout shows it being
        // removed.
        waitFor(() -> !PreferenceUtils.getPrefString(info, "userPassword", "").isEmpty());

        info.findViewById(R.id.btnLogout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
        assertTrue(info.isFinishing());
        assertTrue(Screens.next(info) instanceof LoginActivity);
        // The default "x" tells a cleared password, stored as an empty string, from one that is
        // missing.
        assertEquals("", PreferenceUtils.getPrefString(info, "userPassword", "x"));
        // The logout request reaches ShopStandIn after the screens close, so its log is waited on
        // before the assertion.
        waitFor(() -> ShopStandIn.log().contains("/user/Logout.asmx LoginOut"));
        assertTrue(ShopStandIn.log().contains("/user/Logout.asmx LoginOut"));

        PreferenceUtils.setPrefString(RuntimeEnvironment.getApplication(), "First", "yes");
        Activity splash = Screens.open(SplashActivity.class);
        // With no password remembered, the splash screen opens LoginActivity after its delay
        // instead of a home screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(Screens.next(splash) instanceof LoginActivity);
    }
}
