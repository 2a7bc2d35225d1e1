/*
 * Robolectric tests that drive HomeActivity's JavaScript bridge the way a page would. open()
 * builds a resumed HomeActivity and finds its BridgeWebView, send() pushes a handler message into
 * it and drains the main looper, and reply() reads the answer evaluated back into the page.
 * answer() settles permission prompts, and dialogs, toasts and started activities are read from
 * Robolectric's shadows. Each test gets a fresh activity, and close() destroys it afterwards.
 */
package cn.calsaza.uikit.ui.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import cn.calsaza.hnbusiness.business.Constant;
import cn.calsaza.hnbusiness.map.widget.MapDialogFragment;
import cn.calsaza.hnbusiness.uiplatform.webview.BridgeWebView;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.ui.scan.ScanActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.time.Duration;
import java.util.Base64;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeaturesTest {
    private static final String GPS = LocationManager.GPS_PROVIDER;
    /**
     * Expected geocoder reply for the fix used below, with latitude 30.5 and longitude 114.3
     * nested under point; JSONObject equality compares keys and values, not text order.
     */
    private static final JSONObject POINT = JSON.parseObject("{\"point\":{\"lng\":114.3,\"lat\":30.5}}");
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<HomeActivity> controller;
    private HomeActivity a;
    private BridgeWebView bwv;

    @Before
    public void open() {
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        a = controller.get();
        bwv = a.findViewById(R.id.bwv_content);
    }

    @After
    public void close() {
        controller.destroy();
    }

    private static void idle() {
        // Runs every task already due on the main looper, so work the bridge posts finishes before
        // the next assertion; delayed tasks stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void send(String handler, String data, String id) {
        // The message is built by concatenation: data goes in raw and must already be a JSON value
        // such as {}, while handler and id are placed inside quotes without escaping.
        bwv.send("{\"handlerName\":\"" + handler + "\",\"data\":" + data + ",\"callbackId\":\"" + id + "\"}");
        idle();
    }

    private String reply(String id) {
        String js = shadowOf(bwv).getLastEvaluatedJavascript();
        // The reply is a script call whose argument is the JSON between the first '(' and the last
        // ')'. Only the last evaluated script is read, so each reply must be checked before the
        // next message is sent.
        JSONObject msg = JSON.parseObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')));
        assertEquals(id, msg.getString("responseId"));
        return msg.getString("responseData");
    }

    private boolean shows(String text) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    private void answer(int grant) {
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        // 0 is PERMISSION_GRANTED. The grant is recorded on the application first, so permission
        // checks made inside the callback already see it, and the same result is given for two
        // permissions.
        if (grant == 0) shadowOf(app).grantPermissions(r.requestedPermissions);
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[]{grant, grant});
        idle();
    }

    @Test
    public void geocoderAsksPermissionThenSendsFixAndLaterTheKeptPoint() {
        ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // With the network provider off and GPS on, the fix must come from GPS.
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        lm.setProviderEnabled(GPS, true);
        send("getGeocoder", "{}", "g1");
        String hint = a.getString(R.string.location_request_permission_title);
        assertTrue(shows(hint));
        answer(0);
        assertFalse(shows(hint));
        Location fix = new Location(GPS);
        fix.setLatitude(30.5);
        fix.setLongitude(114.3);
        lm.simulateLocation(fix);
        idle();
        assertEquals(POINT, JSON.parseObject(reply("g1")));

        // There is no last known fix this time, so the second reply can only come from the point
        // kept from the first request. idleFor moves the looper clock on one minute and runs the
        // delayed tasks that fall due.
        lm.setLastKnownLocation(GPS, null);
        send("getGeocoder", "{}", "g2");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(POINT, JSON.parseObject(reply("g2")));
    }

    @Test
    public void geocoderDeniedSendsEmpty() {
        send("getGeocoder", "{}", "g");
        answer(-1);
        assertEquals("", reply("g"));
    }

    @Test
    public void naviListsInstalledMapAndStartsItsNavigation() {
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        // Installing a package entry is enough for the map chooser to list it; nothing else is
        // installed, so exactly one item is expected.
        shadowOf(app.getPackageManager()).installPackage(amap);
        send("skipAppDaohang", "{\"locationName\":\"店\",\"latitude\":\"30.5\",\"longitude\":\"114.3\"}", "m");
        assertTrue(a.getSupportFragmentManager().getFragments().get(0) instanceof MapDialogFragment);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertArrayEquals(new CharSequence[]{"高德地图"}, shadowOf(d).getItems());
        shadowOf(d).clickOnItem(0);
        Intent nav = shadowOf(a).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", nav.getPackage());
        // dname carries the location name percent-encoded as UTF-8 (E5 BA 97); startsWith leaves
        // room for further query parameters after it.
        assertTrue(nav.getDataString(), nav.getDataString().startsWith("amapuri://route/plan/?dlat=30.5&dlon=114.3&dname=%E5%BA%97"));
    }

    private void scan(String text) {
        // Each scan expects ScanActivity started for result with request code 997, answers it with
        // RESULT_OK and a result extra holding text, and expects the page to receive that same
        // text.
        send("QRCodeScan", "{}", "q");
        ShadowActivity.IntentForResult f = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(new ComponentName(a, ScanActivity.class), f.intent.getComponent());
        assertEquals(997, f.requestCode);
        shadowOf(a).receiveResult(f.intent, Activity.RESULT_OK, new Intent().putExtra("result", text));
        idle();
        assertEquals(text, reply("q"));
    }

    @Test
    public void scanResultLoadsLinkOrToastsTextAndRepliesToPage() {
        String link = Constant.BASE_URL + "x";
        scan(link);
        assertEquals(link, shadowOf(bwv).getLastLoadedUrl());
        assertNull(ShadowToast.getLatestToast());
        scan("店铺");
        assertEquals("店铺", ShadowToast.getTextOfLatestToast());
        // A link outside the base URL is only shown as a toast and is not loaded, so the last
        // loaded URL is still the first link.
        scan("http://evil.example/x");
        assertEquals("http://evil.example/x", ShadowToast.getTextOfLatestToast());
        assertEquals(link, shadowOf(bwv).getLastLoadedUrl());
    }

    @Test
    public void saveImageAfterPrivacyAndPermissionLandsInPictures() throws Exception {
        MockWebServer server = new MockWebServer();
        // The mock server answers its single request with the bytes decoded from this Base64
        // string.
        server.enqueue(new MockResponse().setBody(new Buffer().write(Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg=="))));
        server.start();
        // Storage permission is granted in advance, so the flow goes through the album dialog and
        // the next dialog's positive button without a permission prompt.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowContentResolver cr = shadowOf(app.getContentResolver());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Bytes written to the URI that the test expects the first image insert to return are
        // collected in out.
        cr.registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), out);
        send("saveImage", "{\"value\":\"" + server.url("/a.png") + "\"}", "s");
        assertTrue(a.getSupportFragmentManager().getFragments().get(0) instanceof SaveAlbumDialogFragment);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls up to 100 times with 50 ms pauses, about 5 s, because the download finishes
        // outside the main looper; each idle() runs what it posted back, such as the toast.
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(a.getString(R.string.toast_save_to_album), ShadowToast.getTextOfLatestToast());
        assertEquals("/a.png", server.takeRequest().getPath());
        assertTrue(out.size() > 0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cr.getInsertStatements().get(0).getUri());
        server.shutdown();
    }

    @Test
    public void emptySaveImageShowsNothing() {
        send("saveImage", "{\"value\":\"\"}", "e");
        assertTrue(a.getSupportFragmentManager().getFragments().isEmpty());
    }
}
