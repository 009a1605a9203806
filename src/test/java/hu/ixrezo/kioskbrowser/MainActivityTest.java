package hu.ixrezo.kioskbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private MainActivity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    private WebView webView(MainActivity activity) {
        return (WebView) activity.findViewById(R.id.webView);
    }

    @Test
    public void launcherStartsWithStoredAddress() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.keyUrl), "example.com").commit();
        MainActivity activity = launch();
        assertEquals("http://example.com", shadowOf(webView(activity)).getLastLoadedUrl());
        assertEquals(app.getString(R.string.app_name), activity.getSupportActionBar().getTitle());
    }

    @Test
    public void firstStartAsksForAddress() {
        launch();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }
}
