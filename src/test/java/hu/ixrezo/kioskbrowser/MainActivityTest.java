/*
 * Robolectric tests that drive MainActivity through stored settings, launches, menu items,
 * dialogs, key presses and WebView client callbacks, then check what it loads, shows and saves.
 * Tests write settings into the default SharedPreferences through store, often between calls on a
 * running activity, and later calls follow the new values. The same preferences object is read
 * back to see what the activity saved. A dialog is answered by filling its text fields in
 * view-tree order, clicking a button and idling the main looper. The FakeHome component's enabled
 * state is checked as kiosk mode is switched on and off.
 */
package hu.ixrezo.kioskbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * Resolves the resource id to the preference name and picks the put method by runtime type;
     * any value that is not a Boolean or an Integer is cast to String, so another type throws
     * ClassCastException. commit writes synchronously, so the value is visible to the next call on
     * the activity.
     */
    private void store(int key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        String name = app.getString(key);
        if (value instanceof Boolean) {
            editor.putBoolean(name, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(name, (Integer) value);
        } else {
            editor.putString(name, (String) value);
        }
        editor.commit();
    }

    /**
     * Uses the package's launcher intent so the activity sees a home-screen start; setup runs the
     * lifecycle through resume. The controller is returned so tests can later pause and resume the
     * same instance.
     */
    private ActivityController<MainActivity> start() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }

    private MainActivity launch() {
        return start().get();
    }

    private static WebView webView(MainActivity activity) {
        return (WebView) activity.findViewById(R.id.webView);
    }

    private static String lastUrl(MainActivity activity) {
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    /**
     * Gives null when no dialog was shown or the latest one is dismissed, so assertNull(dialog())
     * means nothing is on screen; a showing dialog of another class fails the cast.
     */
    private static AlertDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    /** Types the texts into the latest dialog's fields, in order, and presses its button. */
    private static void answer(int button, String... texts) {
        // Throws NullPointerException when no dialog is showing; more texts than fields gives
        // IndexOutOfBoundsException, and passing no texts just clicks.
        AlertDialog dialog = dialog();
        List<EditText> fields = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), fields);
        for (int i = 0; i < texts.length; i++) {
            fields.get(i).setText(texts[i]);
        }
        dialog.getButton(button).performClick();
        // Runs work posted by the click handler, such as toasts or a follow-up dialog, before the
        // caller asserts.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first pre-order walk, so fields come back top to bottom in layout order.
     */
    private static void collect(View view, List<EditText> fields) {
        if (view instanceof EditText) {
            fields.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), fields);
            }
        }
    }

    private boolean isKioskMode() {
        return prefs.getBoolean(app.getString(R.string.keyIsKioskMode), false);
    }

    /**
     * Stays COMPONENT_ENABLED_STATE_DEFAULT until the activity sets it, which tells "never
     * touched" apart from DISABLED.
     */
    private int fakeHomeState() {
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, FakeHome.class));
    }

    /**
     * Calls onKeyDown directly, skipping normal dispatch; the result says whether the activity
     * consumed the key.
     */
    private static boolean press(MainActivity activity, int keyCode) {
        return activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    @Test
    public void launcherStartsWithStoredAddress() {
        store(R.string.keyUrl, "example.com");
        store(R.string.keyTitle, "Lobby");
        MainActivity activity = launch();
        assertEquals("http://example.com", lastUrl(activity));
        assertEquals("Lobby", activity.getSupportActionBar().getTitle());
        assertNull(dialog());
    }

    @Test
    public void fullScreenHidesActionBar() {
        store(R.string.keyUrl, "http://example.com");
        store(R.string.keyFullScreen, true);
        assertNull(launch().getSupportActionBar());
    }

    @Test
    public void firstStartAsksForAddress() {
        // No address is stored, so launch asks for one. Cancelling stores an empty string rather
        // than leaving the key unset.
        MainActivity activity = launch();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertNull(dialog());
        assertEquals("", prefs.getString(app.getString(R.string.keyUrl), null));

        // The empty address makes the next launch ask again; the raw text is saved as typed while
        // the load gets the scheme added.
        activity = launch();
        answer(DialogInterface.BUTTON_POSITIVE, "example.org");
        assertEquals("example.org", prefs.getString(app.getString(R.string.keyUrl), null));
        assertEquals("http://example.org", lastUrl(activity));
    }

    @Test
    public void failedPageShowsErrorHtmlWithEscapedAddress() {
        store(R.string.keyUrl, "example.com");
        MainActivity activity = launch();
        WebViewClient client = shadowOf(webView(activity)).getWebViewClient();

        // The failing URL is HTML-escaped before going into the default template: "&" becomes
        // "&amp;", "<" and ">" become "&lt;" and "&gt;".
        client.onReceivedError(webView(activity), -2, "unreachable", "http://example.com/?a=1&b=<2>");
        assertEquals(String.format(app.getString(R.string.defaultHtml), "http://example.com/?a=1&amp;b=&lt;2&gt;"),
                shadowOf(webView(activity)).getLastLoadDataWithBaseURL().data);

        // A stored template replaces the default; the literal "%" in "50%" must survive while "%s"
        // is filled with the URL.
        store(R.string.keyErrorHtml, "<p style=\"width:50%\">%s is down</p>");
        client.onReceivedError(webView(activity), -2, "unreachable", "http://example.com/");
        assertEquals("<p style=\"width:50%\">http://example.com/ is down</p>", shadowOf(webView(activity)).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void optionsMenuFollowsKioskModeAndSettingsButton() {
        store(R.string.keyUrl, "example.com");
        // Outside kiosk mode the menu offers entering kiosk mode, settings and exit; the same
        // activity is then checked in kiosk mode with and without the settings button.
        MainActivity activity = launch();
        Menu menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertEquals(app.getString(R.string.setting_kiosk_on), menu.findItem(R.id.action_kiosk_mode).getTitle().toString());
        assertTrue(menu.findItem(R.id.action_settings).isVisible());
        assertTrue(menu.findItem(R.id.action_exit).isVisible());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        assertEquals(PrefActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_exit));
        assertTrue(activity.isFinishing());

        store(R.string.keyIsKioskMode, true);
        // In kiosk mode without the settings button there is no options menu at all and selecting
        // settings is refused.
        assertFalse(activity.onCreateOptionsMenu(new RoboMenu(activity)));
        assertFalse(activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings)));

        store(R.string.keySettingsButton, true);
        menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertEquals(app.getString(R.string.setting_kiosk_off), menu.findItem(R.id.action_kiosk_mode).getTitle().toString());
        assertFalse(menu.findItem(R.id.action_settings).isVisible());
        assertFalse(menu.findItem(R.id.action_exit).isVisible());
    }

    @Test
    public void enteringKioskModeAsksForThePasswordTwice() {
        store(R.string.keyUrl, "example.com");
        MainActivity activity = launch();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_kiosk_mode));
        answer(DialogInterface.BUTTON_POSITIVE, "secret", "other");
        assertEquals(app.getString(R.string.passwdDontEqual), ShadowToast.getTextOfLatestToast());
        assertFalse(isKioskMode());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, fakeHomeState());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_kiosk_mode));
        answer(DialogInterface.BUTTON_POSITIVE, "secret", "secret");
        assertTrue(isKioskMode());
        assertEquals("secret", prefs.getString(app.getString(R.string.keyPasswd), null));
        assertEquals(app.getString(R.string.kioskSetOn), ShadowToast.getTextOfLatestToast());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, fakeHomeState());
        // no settings button: a warning tells how to reach the hidden menu
        assertNotNull(dialog());
    }

    @Test
    public void storedPasswordIsAskedAgainOnlyWhenAlwaysRequired() {
        store(R.string.keyUrl, "example.com");
        store(R.string.keyPasswd, "secret");
        store(R.string.keySettingsButton, true);
        MainActivity activity = launch();
        // A stored password with keyPasswordAlways unset switches kiosk mode on at once, without a
        // dialog.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_kiosk_mode));
        assertNull(dialog());
        assertTrue(isKioskMode());

        // The flag is cleared directly so the next selection enters kiosk mode again; with the
        // password always required, both fields are asked and the new value overwrites the old
        // one.
        store(R.string.keyIsKioskMode, false);
        store(R.string.keyPasswordAlways, true);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_kiosk_mode));
        answer(DialogInterface.BUTTON_POSITIVE, "new", "new");
        assertTrue(isKioskMode());
        assertEquals("new", prefs.getString(app.getString(R.string.keyPasswd), null));
        // with the settings button there is no warning
        assertNull(dialog());
    }

    @Test
    public void leavingKioskModeNeedsTheRightPassword() {
        store(R.string.keyUrl, "example.com");
        store(R.string.keyPasswd, "secret");
        MainActivity activity = launch();
        // As in the previous test, a stored password means entering needs no dialog.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_kiosk_mode));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, fakeHomeState());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_kiosk_mode));
        // Leaving asks for a single field and the comparison is case-sensitive: "Secret" does not
        // match "secret", and the activity stays open.
        answer(DialogInterface.BUTTON_POSITIVE, "Secret");
        assertEquals(app.getString(R.string.passwdIncorrect), ShadowToast.getTextOfLatestToast());
        assertTrue(isKioskMode());
        assertFalse(activity.isFinishing());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_kiosk_mode));
        answer(DialogInterface.BUTTON_POSITIVE, "secret");
        assertFalse(isKioskMode());
        // Leaving sets FakeHome to DISABLED rather than back to DEFAULT, and finishes the
        // activity.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, fakeHomeState());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void volumeUpThenDownOpensHiddenMenu() {
        store(R.string.keyUrl, "example.com");
        MainActivity activity = launch();
        // Volume down alone opens nothing; only up followed by down does.
        press(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertNull(dialog());

        press(activity, KeyEvent.KEYCODE_VOLUME_UP);
        press(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
        AlertDialog menu = dialog();
        // The hidden menu is a three-item list whose first entry is the enter-kiosk label;
        // position 1 starts PrefActivity.
        assertEquals(3, menu.getListView().getAdapter().getCount());
        assertEquals(app.getString(R.string.setting_kiosk_on), menu.getListView().getAdapter().getItem(0));
        menu.getListView().performItemClick(null, 1, 1);
        assertEquals(PrefActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        store(R.string.keyIsKioskMode, true);
        // In kiosk mode HOME is consumed. No password was stored in this test, and an empty answer
        // then leaves kiosk mode.
        assertTrue(press(activity, KeyEvent.KEYCODE_HOME));
        press(activity, KeyEvent.KEYCODE_VOLUME_UP);
        press(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
        answer(DialogInterface.BUTTON_POSITIVE, "");
        assertFalse(isKioskMode());
    }

    @Test
    public void kioskModeBlocksLinksAwayFromStartAddressAfterFirstLoad() {
        store(R.string.keyUrl, "http://example.com");
        MainActivity activity = launch();
        WebView view = webView(activity);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // Outside kiosk mode the client never overrides, so every link loads in the WebView.
        assertFalse(client.shouldOverrideUrlLoading(view, "http://example.com/redirected"));
        assertFalse("outside kiosk mode nothing is blocked", client.shouldOverrideUrlLoading(view, "http://other.org"));

        store(R.string.keyIsKioskMode, true);
        assertFalse("blocking is off", client.shouldOverrideUrlLoading(view, "http://other.org"));
        // Blocking needs both kiosk mode and keyIsBlockedNavigate; then another host is overridden
        // while the start address still loads.
        store(R.string.keyIsBlockedNavigate, true);
        assertTrue(client.shouldOverrideUrlLoading(view, "http://other.org"));
        assertFalse(client.shouldOverrideUrlLoading(view, "http://example.com"));

        // A fresh launch with both flags on lets its first URL through even though it is not the
        // start address exactly; later links to another host are blocked.
        activity = launch();
        view = webView(activity);
        client = shadowOf(view).getWebViewClient();
        assertFalse("the first load is let through", client.shouldOverrideUrlLoading(view, "http://example.com/redirected"));
        assertTrue(client.shouldOverrideUrlLoading(view, "http://other.org"));
    }

    @Test
    public void idleKioskReloadsStartPageAfterInterval() {
        store(R.string.keyUrl, "example.com");
        store(R.string.keyIsKioskMode, true);
        // Kiosk mode is on from launch; the refresh settings stored afterwards take effect only
        // after the pause and resume below.
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();

        store(R.string.keyCheckRefresh, true);
        store(R.string.keyRefreshTimer, 30);
        controller.pause().resume();
        WebView view = webView(activity);
        view.loadUrl("http://example.com/elsewhere");
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));

        // With a 30-second interval, 29 seconds of idle time leaves the page alone; 2 more seconds
        // make 31, past 30, and the start address is reloaded with its scheme added.
        ShadowLooper.idleMainLooper(29, TimeUnit.SECONDS);
        assertEquals("http://example.com/elsewhere", lastUrl(activity));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("http://example.com", lastUrl(activity));
    }

    @Test
    public void backGoesBackOrAsksBeforeExit() {
        store(R.string.keyUrl, "example.com");
        MainActivity activity = launch();
        // With history the back key calls goBack once and asks nothing.
        shadowOf(webView(activity)).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView(activity)).getGoBackInvocations());
        assertNull(dialog());

        shadowOf(webView(activity)).setCanGoBack(false);
        // Without history in kiosk mode back shows no dialog; outside kiosk mode it asks before
        // exit, and only the positive button finishes.
        store(R.string.keyIsKioskMode, true);
        activity.onBackPressed();
        assertNull(dialog());

        store(R.string.keyIsKioskMode, false);
        activity.onBackPressed();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resumeAppliesSettingsAndReloads() {
        store(R.string.keyUrl, "example.com");
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();

        // All these are stored after the first resume; the pause and resume must pick up every one
        // of them and reload the new address.
        store(R.string.keyUrl, "example.org");
        store(R.string.keyTitle, "Lobby");
        store(R.string.keyOrientation, "landscape");
        store(R.string.keyScreenAlwaysOn, true);
        store(R.string.keyUserAgentString, "KioskAgent");
        controller.pause().resume();
        assertEquals("Lobby", activity.getTitle().toString());
        // The stored text "landscape" maps to SCREEN_ORIENTATION_LANDSCAPE.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals("KioskAgent", webView(activity).getSettings().getUserAgentString());
        assertEquals("http://example.org", lastUrl(activity));

        store(R.string.keyScreenAlwaysOn, false);
        store(R.string.keyOrientation, "portrait");
        controller.pause().resume();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // Turning keyScreenAlwaysOn off clears the keep-screen-on flag again rather than leaving
        // it set.
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void withoutNetworkLoadsOnlyWhenAllowed() {
        store(R.string.keyUrl, "example.com");
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network: with keyReload unset the page still loads, as when it is true.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("http://example.com", lastUrl(launch()));

        store(R.string.keyReload, false);
        // With keyReload false nothing is loaded, so the shadow's last URL stays null.
        assertNull(lastUrl(launch()));
    }
}
