/*
 * Robolectric tests of the home screen. GPS fixes fill the coordinate, speed and altitude texts
 * and move the camera, and pressure and orientation events fill their own texts. Buttons switch
 * the map type, ask before locating and share to WeChat. Other tests cover the permission dialog
 * with its timed tips, touch pausing the camera-follow, what pause, resume and destroy stop and
 * restart, and Umeng's session record. Each test builds on AppTest's launch and fix, and the share
 * test replaces the fragment's WeChat API with a proxy.
 */
package net.taldano.altitudepro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.huawei.agconnect.auth.AGConnectAuth;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.umeng.commonsdk.UMConfigure;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;

public class HomeFragmentTest extends AppTest {

    @Test
    public void fixSetsReadingsAndFollowsOnMap() throws Exception {
        grantLocation();
        launch();
        // A speed of 10 m/s is shown as 36, which is km/h: 10 × 3.6.
        Location location = fix(29.65, 91.1, 3650.5, 10);
        assertNotNull("the fix reaches the map's blue dot", location);
        // Signed out, so the altitude text reads 未登录 however high the fix is.
        assertEquals("未登录", text(R.id.altitude_tv));
        // Compared with the location that reached the map rather than with the values passed in;
        // the screen shows its first 10 characters.
        assertEquals(String.valueOf(location.getLongitude()).substring(0, 10), text(R.id.lon_tv));
        assertEquals(String.valueOf(location.getLatitude()).substring(0, 10), text(R.id.lat_tv));
        assertEquals("36", text(R.id.speed_tv));
        CameraPosition camera = map().getCameraPosition();
        assertEquals(location.getLatitude(), camera.target.latitude, 0);
        assertEquals(location.getLongitude(), camera.target.longitude, 0);
        // The camera follows the fix and centres on it at zoom 17.
        assertEquals(17, camera.zoom, 0);
    }

    @Test
    public void pressureGivesKpaAndAltitudeWhenGpsHasNone() throws Exception {
        grantLocation();
        launch();
        sensor(Sensor.TYPE_PRESSURE, 1013.25f);
        // 1013.25 hPa is 101.325 kPa, shown with two decimals as 101.32.
        assertEquals("101.32", text(R.id.kpa_tv));
        fix(29.65, 91.1, 0, 0);
        // A GPS altitude of 0 is checked before sign-in, so even a signed-out user is asked to go
        // outdoors.
        assertEquals("请到室外", text(R.id.altitude_tv));

        AGConnectAuth.getInstance().signInWithPhone("13800000000");
        // Set straight on the shared config, so no server is needed to make the user a member.
        BaseApplication.config.vip = 1;
        controller.pause().resume();
        sensor(Sensor.TYPE_PRESSURE, 900f);
        fix(29.66, 91.1, 0, 0);
        // A member with no GPS altitude gets one from pressure, so 900 hPa gives 999.8.
        assertEquals("999.8", text(R.id.altitude_tv));
    }

    @Test
    public void orientationShowsDirection() throws Exception {
        launch();
        // Each word covers the 45° that start at its own bearing: 89.9 / 45 is 1.99, still in the
        // 东北 sector, while 90 starts 东.
        float[] bearings = {0, 45, 90, 135, 180, 225, 270, 315, 89.9f};
        String[] words = {"北", "东北", "东", "东南", "南", "西南", "西", "西北", "东北"};
        for (int i = 0; i < bearings.length; i++) {
            sensor(Sensor.TYPE_ORIENTATION, bearings[i]);
            assertEquals(words[i], text(R.id.bearing_tv));
        }
    }

    @Test
    public void mapTypeButtonSwitchesSatelliteAndBack() throws Exception {
        launch();
        home.btnMapType.performClick();
        assertEquals(AMap.MAP_TYPE_SATELLITE, map().getMapType());
        home.btnMapType.performClick();
        assertEquals(AMap.MAP_TYPE_NORMAL, map().getMapType());
    }

    @Test
    public void locateButtonAsksOncePerDay() throws Exception {
        launch();
        // Location is not granted here, so the locate button asks in a dialog, and declining
        // closes it.
        home.btnLocation.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        // Pause clears the location client. The next tap creates a new one, and the latest dialog
        // is still the first one, so no second ask came.
        controller.pause();
        assertNull(home.mlocationClient);
        home.btnLocation.performClick();
        assertNotNull(home.mlocationClient);
        assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void permissionDialogShowsTipsAndRequestsWhatIsMissing() throws Exception {
        // Only coarse location is granted, so the request must name fine location alone.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        launch();
        home.circleView.performClick();
        // Confirming the explanation dialog requests the missing permission and shows a tips
        // window.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);
        ShadowWindowManagerImpl windows = Shadow.extract(controller.get().getSystemService(WindowManager.class));
        int withTips = windows.getViews().size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Five seconds later the tips window is gone, leaving one view fewer.
        assertEquals(withTips - 1, windows.getViews().size());
    }

    @Test
    public void touchStopsFollowingUntilFiveSecondsAfterLift() throws Exception {
        grantLocation();
        launch();
        Location first = fix(29.65, 91.1, 100, 0);
        // A finger down on the map stops following: the next fix moves the dot but leaves the
        // camera on the first fix.
        home.requireView().findViewById(R.id.mapView).dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        fix(29.70, 91.2, 100, 0);
        assertEquals(first.getLatitude(), map().getCameraPosition().target.latitude, 0);

        home.requireView().findViewById(R.id.mapView).dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
        // Waits past five seconds after the lift, so the next fix is followed again.
        Thread.sleep(5200);
        Location last = fix(29.75, 91.3, 100, 0);
        assertEquals(last.getLatitude(), map().getCameraPosition().target.latitude, 0);
    }

    @Test
    public void pauseStopsLocationAndResumeRestartsIt() throws Exception {
        grantLocation();
        launch();
        MapView mapView = home.requireView().findViewById(R.id.mapView);
        // The fragment passes its lifecycle on to the MapView, whose recorded state shows which
        // call came last.
        assertEquals("resumed", mapView.getState());
        controller.pause();
        assertEquals("paused", mapView.getState());
        assertNull(home.mlocationClient);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        // The GPS request may be withdrawn off the main thread, so the test waits for the list to
        // empty.
        await(20, () -> shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        assertTrue(shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        controller.resume();
        assertEquals("resumed", mapView.getState());
        assertNotNull(fix(29.65, 91.1, 100, 0));

        controller.pause().stop().destroy();
        assertEquals("destroyed", mapView.getState());
        // Destroy leaves no sensor listener registered.
        assertTrue(shadowOf(app.getSystemService(SensorManager.class)).getListeners().isEmpty());
    }

    @Test
    public void shareSendsMiniProgramWithAltitudeAndThumbnail() throws Exception {
        grantLocation();
        launch();
        fix(29.65, 91.1, 3650.5, 0);
        // A one-slot array, so the proxy's lambda can hand out the request it receives.
        final BaseReq[] sent = new BaseReq[1];
        // Stands in for the WeChat app, which this machine does not have.
        home.weChatApi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[] {IWXAPI.class},
                (proxy, method, args) -> {
                    sent[0] = (BaseReq) args[0];
                    return true;
                });
        home.btnShare.performClick();
        SendMessageToWX.Req req = (SendMessageToWX.Req) sent[0];
        // Sent to a single chat as a mini program.
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertTrue(req.transaction.startsWith("miniProgram"));
        assertTrue(req.message.mediaObject instanceof WXMiniProgramObject);
        // The title embeds the altitude text, here 未登录 because the user is signed out.
        assertEquals("我当前的海拔是未登录，敢跟我比一比么？", req.message.title);
        Bitmap thumb = BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length);
        assertEquals(500, thumb.getWidth());
        assertEquals(500, thumb.getHeight());
    }

    // Umeng initialises once a process and keeps that Application: another graphics mode gives
    // this test a sandbox, and so an app start, of its own.
    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void resumeAndPauseReachUmeng() throws Exception {
        launch();
        controller.pause();
        assertTrue(UMConfigure.getInitStatus());
        // Umeng writes the session into its own database from its worker thread.
        File database = app.getDatabasePath("ua.db");
        // Up to 100 tries of about 150 ms each, some 15 s.
        await(100, () -> sessions(database) > 0);
        assertTrue(sessions(database) > 0);
    }

    private static long sessions(File database) {
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(database.getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
            // Counts the rows of Umeng's __sd table.
            return DatabaseUtils.queryNumEntries(db, "__sd");
        } catch (SQLiteException notYetWritten) {
            // Until Umeng has created the database and the table, opening or querying throws, and
            // that counts as no sessions yet.
            return 0;
        }
    }

    private static MotionEvent touch(int action) {
        // Down time and event time are both the current time, at point (10, 10) with no modifier
        // keys, so DOWN and UP use the same point.
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, 10, 0);
    }
}
