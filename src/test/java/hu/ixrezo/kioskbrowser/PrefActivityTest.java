/*
 * Robolectric test of PrefActivity: preference summaries reflect stored values, checking
 * auto-refresh opens a number picker whose choice is saved and shown, and the full-screen checkbox
 * raises MainActivity.isChangedTheme only while the settings screen is alive.
 */
package hu.ixrezo.kioskbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.widget.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PrefActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @SuppressWarnings("deprecation")
    @Test
    public void settingsShowValuesAndPickRefreshInterval() {
        // Values are committed before the activity is built so the summaries shown at creation
        // come from them.
        prefs.edit().putString(app.getString(R.string.keyUrl), "example.com")
                .putString(app.getString(R.string.keyOrientation), "portrait").commit();
        ActivityController<PrefActivity> controller = Robolectric.buildActivity(PrefActivity.class).setup();
        PrefActivity activity = controller.get();
        assertEquals("Version: 1.0", activity.findPreference(app.getString(R.string.keyVersion)).getTitle().toString());
        assertEquals("example.com", activity.findPreference(app.getString(R.string.keyUrl)).getSummary().toString());
        // With no title stored, the summary falls back to the app name.
        assertEquals(app.getString(R.string.app_name), activity.findPreference(app.getString(R.string.keyTitle)).getSummary().toString());
        // The stored value "portrait" is shown as its display label "Portrait".
        assertEquals("Portrait", activity.findPreference(app.getString(R.string.keyOrientation)).getSummary().toString());

        CheckBoxPreference refresh = (CheckBoxPreference) activity.findPreference(app.getString(R.string.keyCheckRefresh));
        assertEquals(app.getString(R.string.refreshOff), refresh.getSummary().toString());
        // Checking the box opens the picker dialog, bounded by refreshMin and refreshMax; 45 must
        // lie in that range for setValue to keep it.
        refresh.setChecked(true);
        Dialog picker = ShadowDialog.getLatestDialog();
        NumberPicker number = (NumberPicker) picker.findViewById(R.id.numberPicker);
        assertEquals(PrefActivity.refreshMin, number.getMinValue());
        assertEquals(PrefActivity.refreshMax, number.getMaxValue());
        number.setValue(45);
        // OK dismisses the dialog, stores 45 as an int and rewrites the summary as "On (45 sec)".
        picker.findViewById(R.id.refreshOk).performClick();
        assertFalse(picker.isShowing());
        assertEquals(45, prefs.getInt(app.getString(R.string.keyRefreshTimer), 0));
        assertEquals("On (45 sec)", refresh.getSummary().toString());

        // The flag is static, so it is cleared before and after the check so no earlier or later
        // code sees a stale value.
        MainActivity.isChangedTheme = false;
        ((CheckBoxPreference) activity.findPreference(app.getString(R.string.keyFullScreen))).setChecked(true);
        assertTrue(MainActivity.isChangedTheme);
        MainActivity.isChangedTheme = false;

        // Once the activity is destroyed, a change to the full-screen preference no longer sets
        // the flag.
        controller.pause().stop().destroy();
        prefs.edit().putBoolean(app.getString(R.string.keyFullScreen), false).commit();
        assertFalse("a closed settings screen hears no more changes", MainActivity.isChangedTheme);
    }
}
