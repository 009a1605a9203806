/*
 * Shows and edits the settings defined in the same XML resource whose defaults PrefHelper applies,
 * and writes them to the default shared preferences that MainActivity reads. onCreate finds the
 * preferences it decorates and fills their summaries. A change listener, registered until
 * onDestroy, refreshes the summaries on each change, flags MainActivity to relaunch when full
 * screen changes, and opens a number picker when refreshing is switched on.
 */
package hu.ixrezo.kioskbrowser;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.Toast;

public class PrefActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener{
    private SharedPreferences sP;
    private PreferenceScreen version;
    private EditTextPreference editUrl, editHtml, editTitle;
    private ListPreference orientation;
    private CheckBoxPreference checkRefresh;
    /**
     * Bounds of the refresh picker; PrefHelper's fallback of 600 equals the maximum.
     */
    public static final int refreshMax = 600, refreshMin = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);

        sP = PreferenceManager.getDefaultSharedPreferences(this);
        // Registered until this activity is destroyed, so every preference change refreshes all
        // summaries.
        sP.registerOnSharedPreferenceChangeListener(this);

        version = (PreferenceScreen) findPreference(getString(R.string.keyVersion));
        // The version row's title is the titleVersion text followed by the package version name.
        version.setTitle(getString(R.string.titleVersion) + getVersionName());
        orientation = (ListPreference) findPreference(getString(R.string.keyOrientation));
        editUrl = (EditTextPreference) findPreference(getString(R.string.keyUrl));
        editHtml = (EditTextPreference) findPreference(getString(R.string.keyErrorHtml));
        editTitle = (EditTextPreference) findPreference(getString(R.string.keyTitle));
        checkRefresh = (CheckBoxPreference) findPreference(getString(R.string.keyCheckRefresh));
        refreshSummeries();
    }

    @Override
    protected void onDestroy() {
        sP.unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    /**
     * URL and HTML summaries fall back to empty text and the title to the app name, as in
     * PrefHelper. With refreshing on and 120 stored, the refresh summary is the refreshOn text,
     * then " (120 ", the refreshSec text and ")".
     */
    private void refreshSummeries() {
        editUrl.setSummary(sP.getString(getString(R.string.keyUrl),""));
        editHtml.setSummary(sP.getString(getString(R.string.keyErrorHtml),""));
        editTitle.setSummary(sP.getString(getString(R.string.keyTitle), getString(R.string.app_name)));
        orientation.setSummary(orientation.getEntry());
        checkRefresh.setSummary(sP.getBoolean(getString(R.string.keyCheckRefresh), false)
               ? getString(R.string.refreshOn) + " (" + sP.getInt(getString(R.string.keyRefreshTimer), 0) + " " + getString(R.string.refreshSec) + ")"
               : getString(R.string.refreshOff));
    }

    /**
     * Falls back to "0.0" when the package info lookup fails.
     */
    private String getVersionName(){
        String version = "0.0";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        refreshSummeries();

        // Only the flag is set here; MainActivity acts on it in its next onResume.
        if (key.equals(getString(R.string.keyFullScreen))) {
            MainActivity.isChangedTheme = true;
        }
        // Only switching the checkbox on opens the picker; switching it off just updates the
        // summary.
        if (key.equals(getString(R.string.keyCheckRefresh))
                && sP.getBoolean(getString(R.string.keyCheckRefresh), false)) {
            refreshPickerDialog();
        }
    }

    private void refreshPickerDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setTitle(getString(R.string.refreshPickupTitle) + " (" + getString(R.string.refreshSec) + ")");
        dialog.setContentView(R.layout.refresh_picker);

        Button btnOk = (Button) dialog.findViewById(R.id.refreshOk);
        Button btnCancle = (Button) dialog.findViewById(R.id.refreshCancel);

        final NumberPicker picker = (NumberPicker) dialog.findViewById(R.id.numberPicker);
        picker.setMaxValue(refreshMax);
        picker.setMinValue(refreshMin);
        picker.setValue(sP.getInt(getString(R.string.keyRefreshTimer), 0));

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving fires onSharedPreferenceChanged with the timer key, which updates the
                // summary without reopening this dialog. Cancel leaves the checkbox on with the
                // previous timer value.
                sP.edit().putInt(getString(R.string.keyRefreshTimer), picker.getValue()).commit();
                Toast.makeText(getApplicationContext(), picker.getValue() + " " + getString(R.string.refreshSec), Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
