/*
 * Robolectric tests of the account flow: the circle tap sends a signed-out user to login and a
 * non-member to payment, and the config served by a local ConfigServer decides whether the
 * altitude text shows a number or 非会员. Each test starts from AppTest's reset, which leaves the
 * user signed out and unpaid with the default config. The last test puts a bare HttpServer on the
 * same port to show that an error answer leaves the config untouched.
 */
package net.taldano.altitudepro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.huawei.agconnect.auth.AGConnectAuth;
import com.sun.net.httpserver.HttpServer;

import net.taldano.altitudepro.model.ConfigResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import billing.Billing;
import server.ConfigServer;

/** Login, payment and the membership config from the app's server. */
public class AccountTest extends AppTest {

    @Test
    public void circleOpensLoginAndLoginMakesUserKnown() throws Exception {
        Activity login = circleOpens(LoginActivity.class);
        // With an empty phone field there is only a toast, the screen stays open, and nobody is
        // signed in.
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertNull(AGConnectAuth.getInstance().getCurrentUser());

        ((EditText) login.findViewById(R.id.phone)).setText("13800000000");
        login.findViewById(R.id.btnLogin).performClick();
        assertTrue(login.isFinishing());
        // Resuming makes the home screen pick up the new user; the default config has vip 0, so
        // the fix shows 非会员 rather than an altitude.
        controller.pause().resume();
        fix(29.65, 91.1, 3650.5, 0);
        assertEquals("非会员", text(R.id.altitude_tv));
    }

    @Test
    public void circleOpensPaymentForNonMember() throws Exception {
        // Signed in but not a member, so the same circle tap leads to payment.
        AGConnectAuth.getInstance().signInWithPhone("13800000000");
        Activity pay = circleOpens(PayActivity.class);
        pay.findViewById(R.id.btnPay).performClick();
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());
        // Once billing answers paid, the same button succeeds and closes the screen.
        Billing.setPaid(true);
        pay.findViewById(R.id.btnPay).performClick();
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isFinishing());
    }

    @Test
    public void serverConfigDecidesWhoSeesTheAltitude() throws Exception {
        // Port 8089 is BASE_URL's default; the listed uid is served as a member, so its user sees
        // the altitude and the other user below does not.
        ConfigServer server = new ConfigServer(8089, Arrays.asList("phone-13900000000"));
        try {
            AGConnectAuth.getInstance().signInWithPhone("13900000000");
            grantLocation();
            launch();
            awaitConfig(BaseApplication.config);
            fix(29.65, 91.1, 3650.5, 0);
            assertEquals("3650.", text(R.id.altitude_tv));
            // The request carries the uid made from the phone number, the installed version and
            // the manifest channel.
            assertEquals("uid=phone-13900000000 version=1.0 channel=official", server.requests.get(0));

            AGConnectAuth.getInstance().signInWithPhone("13800000000");
            // Resuming fetches the config again for the newly signed-in user.
            controller.pause().resume();
            awaitConfig(BaseApplication.config);
            fix(29.66, 91.1, 3650.5, 0);
            assertEquals("非会员", text(R.id.altitude_tv));
        } finally {
            server.stop();
        }

        // A server that answers with an error status and no body leaves the config as it was.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 8089), 0);
        // The server listens on the same port, so the app's unchanged BASE_URL reaches this
        // handler; this counter shows when a request has been answered.
        AtomicInteger answered = new AtomicInteger();
        failing.createContext("/config", exchange -> {
            // A length of -1 sends the 500 status with no body at all.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
            answered.incrementAndGet();
        });
        failing.start();
        try {
            ConfigResp.Config before = BaseApplication.config;
            controller.pause().resume();
            // First waits for the request to arrive, then idles through all 10 further tries,
            // about 1.5 s, so any reply handling has run before the check.
            await(40, () -> answered.get() > 0);
            await(10, () -> false);
            // assertSame means any new Config object would count as a replacement, even one with
            // the same vip.
            assertSame(before, BaseApplication.config);
        } finally {
            failing.stop(0);
        }
    }

    /** With both location permissions granted, a circle tap starts this screen; it is shown. */
    private Activity circleOpens(Class<? extends Activity> screen) throws Exception {
        grantLocation();
        launch();
        // Robolectric records the intent the click starts instead of starting it.
        home.circleView.performClick();
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // setup() runs create, start and resume, so the screen is shown and its views can be
        // clicked.
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** The config answer comes on Retrofit's thread: waits until it has replaced the old one. */
    private static void awaitConfig(ConfigResp.Config old) throws InterruptedException {
        await(40, () -> BaseApplication.config != old);
    }
}
