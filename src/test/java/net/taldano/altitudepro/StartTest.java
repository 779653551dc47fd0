/*
 * Runs a full start against a local config server that has no members. After one GPS fix it prints
 * each TextView's resource name and text and draws the window into target/screen.png. It then
 * checks the startup toast and the map's compass, scale, zoom and logo settings.
 */
package net.taldano.altitudepro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.UiSettings;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.Collections;

import server.ConfigServer;

/**
 * The app's start in its host: the launcher shows the home screen. Run alone it is the
 * README's start command: it prints the home screen's texts and saves target/screen.png.
 */
public class StartTest extends AppTest {

    @Test
    public void launcherShowsHomeScreen() throws Exception {
        // An empty member list, so the start runs as a non-member against a server that answers.
        ConfigServer server = new ConfigServer(8089, Collections.emptyList());
        try {
            grantLocation();
            launch();
            fix(29.6500, 91.1000, 3650.5, 2);
            printTexts(home.requireView());
            View root = controller.get().getWindow().getDecorView();
            Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(screen));
            // The target directory must already exist, or FileOutputStream throws
            // FileNotFoundException.
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                screen.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } finally {
            server.stop();
        }
        // Checked after the server stops, since the toast was recorded during the start.
        assertEquals("请在室外空旷的地方测量海拔", ShadowToast.getTextOfLatestToast());
        UiSettings ui = map().getUiSettings();
        assertTrue(ui.isCompassEnabled() && ui.isScaleControlsEnabled());
        assertEquals(1, ui.getZoomPosition());
        assertEquals(0, ui.getLogoPosition());
    }

    private static void printTexts(View view) {
        if (view instanceof TextView) {
            // getResourceEntryName throws for a view with no id, so every TextView in the home
            // layout needs one.
            System.out.println(view.getResources().getResourceEntryName(view.getId()) + ": " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
