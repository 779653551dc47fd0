/*
 * Base for the app's Robolectric tests: before each test it clears the signed-in user, the billing
 * flag and the shared config. Its helpers start the manifest's launcher with pressure and
 * orientation sensors present, grant location, and feed in GPS fixes and sensor events. Results
 * handed over by other threads are waited for by alternately idling the paused main looper and
 * sleeping. controller and home stay null until launch has run, and a test that locates must call
 * grantLocation before launch.
 */
package net.taldano.altitudepro;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.huawei.agconnect.auth.AGConnectAuth;

import net.taldano.altitudepro.model.ConfigResp;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import billing.Billing;

/** Starts the app as the launcher does, with the stand-ins reset, and feeds it fixes. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    Application app;
    ActivityController<? extends Activity> controller;
    HomeFragment home;

    @Before
    public void resetStandIns() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The user lives in the AGConnectAuth singleton, which outlives a single test, so it is
        // cleared through its private field.
        Field user = AGConnectAuth.class.getDeclaredField("currentUser");
        user.setAccessible(true);
        user.set(AGConnectAuth.getInstance(), null);
        Billing.setPaid(false);
        // A fresh Config has vip 0, so every test starts as a non-member.
        BaseApplication.config = new ConfigResp.Config();
    }

    /** Starts the launcher activity of the manifest on a device with pressure and orientation sensors. */
    HomeFragment launch() throws Exception {
        SensorManager sensors = app.getSystemService(SensorManager.class);
        // Added before the activity is built, so the home screen finds them when it starts.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PRESSURE));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        // The launcher is taken from the manifest, so the test starts whatever activity the
        // manifest marks as the entry.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        controller = Robolectric.buildActivity(launcher, intent).setup();
        // The first fragment is the HomeFragment that MainActivity adds.
        home = (HomeFragment) ((FragmentActivity) controller.get()).getSupportFragmentManager().getFragments().get(0);
        return home;
    }

    void grantLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * A GPS fix through the platform's LocationManager. AMap's client hands it on from its own
     * threads, so this idles the main looper until the fix reaches the map's blue dot; it returns
     * that location, or null when none came.
     */
    Location fix(double latitude, double longitude, double altitude, float speed) throws Exception {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAltitude(altitude);
        location.setSpeed(speed);
        location.setAccuracy(5);
        // The blue dot before this fix; a change in this reference is the sign that the fix got
        // through.
        Location before = map().getMyLocation();
        // Like a GPS receiver, it reports the fix again every 1.5 s until one is handed on.
        for (int i = 0; i < 8 && map().getMyLocation() == before; i++) {
            // Restamped each round; there are up to 8 rounds of about 1.5 s each (10 tries of 100
            // ms idling plus 50 ms sleep), some 12 s in all.
            location.setTime(System.currentTimeMillis());
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
            await(10, () -> map().getMyLocation() != before);
        }
        // Null when all 8 rounds passed with the blue dot unchanged.
        return map().getMyLocation() == before ? null : map().getMyLocation();
    }

    /** Idles the main looper while other threads work, until done or tries * 150 ms have passed. */
    static void await(int tries, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < tries && !done.getAsBoolean(); i++) {
            // idleFor advances the paused main looper's clock by 100 ms and runs whatever is due,
            // while the real sleep gives worker threads time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    AMap map() {
        return ((MapView) home.requireView().findViewById(R.id.mapView)).getMap();
    }

    void sensor(int type, float value) {
        SensorManager sensors = app.getSystemService(SensorManager.class);
        // Only the first value is set: hPa for pressure and degrees for orientation, as the tests
        // use them; getDefaultSensor finds the sensors that launch added.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(type)).setValues(new float[] {value, 0, 0}).build());
    }

    String text(int id) {
        return ((TextView) home.requireView().findViewById(id)).getText().toString();
    }
}
