/*
 * Runs a WebView browser whose behaviour comes from stored settings, read through the inner
 * PrefHelper. onCreate sets the theme, the WebView client and the touch listener. onResume
 * reapplies orientation, screen, user agent and refresh settings and reloads the home URL, so each
 * return from the settings screen takes effect. Kiosk mode is a stored flag. Entering it enables
 * the FakeHome component. While it is on, the home key is swallowed, back never exits, menu items
 * are hidden or refused, and navigation away from the home URL can be blocked. A Refresher reloads
 * the home URL when its timer expires after a touch.
 */
package hu.ixrezo.kioskbrowser;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.Date;

public class MainActivity extends AppCompatActivity {
    /**
     * Reads and writes every setting this activity uses; created in onCreate before anything else
     * needs it.
     */
    private PrefHelper prefHelper;
    private WebView webView;
    /**
     * Same object as this; kept so anonymous listeners and isNetworkAvailable can reach the
     * activity.
     */
    private Activity activity;
    /**
     * Restarted on each touch or key press in kiosk mode; its expiry callback is defined in
     * onCreate.
     */
    private Refresher refresher;
    /**
     * Set to false by a kiosk-mode touch and back to true once the timer has reloaded the home
     * URL, so a timer expiry with no touch since the last reload does nothing.
     */
    private boolean homeShown = true;
    /**
     * Stays true until shouldOverrideUrlLoading lets a navigation through, so the first load is
     * never blocked even when its URL differs from the stored one.
     */
    private boolean firstTimeLoad = true;
    public static final boolean isAdvertiement = false;
    /**
     * Set by PrefActivity when the full-screen setting changes and cleared in onResume, which then
     * relaunches the process because the theme is chosen only in onCreate.
     */
    public static boolean isChangedTheme = false;
    final String urlUnavailableMessageHtml = "Define this default <b>HTML</b> code as you wish in settings!<br>Press <a href=%s>this</a> to reload";
    /**
     * Time in milliseconds of the last volume-up press; it is 0 until one happens, so a
     * volume-down on its own never passes the one-second check.
     */
    private long lastPressed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;
        firstTimeLoad = true;
        prefHelper = new PrefHelper(getApplicationContext());
        // getRefreshTimer gives 0 when refreshing is switched off; onResume passes the current
        // value again because it may have changed in settings.
        refresher = new Refresher(prefHelper.getRefreshTimer()) {
            @Override
            public void onTimerExpired() {
                if (!homeShown) {
                    homeShown = true;
                    // Stopping the timer here means it runs again only after the next kiosk-mode
                    // touch or key press restarts it.
                    refresher.stopTimer();
                    reloadBrowser();
                }
            }
        };

        // Theme and window features must be set before setContentView; because this runs only at
        // creation, a later change of the full-screen setting needs the relaunch done in onResume.
        if (prefHelper.isFullScreen()) {
            setTheme(R.style.KioskFullScreen);
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            setTheme(R.style.KioskActionBar);
            supportRequestWindowFeature(Window.FEATURE_ACTION_BAR);
        }

        setContentView(R.layout.activity_main);
        lastPressed = 0;

        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // On first run the stored user agent is empty, so the WebView's own string is saved;
        // onResume applies the stored value, so an edited string replaces it.
        if (prefHelper.getUserAgentString().isEmpty()) {
            prefHelper.setUserAgentString(webView.getSettings().getUserAgentString());
        }

        webView.setWebViewClient(new WebViewClient() {
            // Replaces the failed page with the configured error HTML, which falls back to the
            // defaultHtml resource, with the failing URL filled into its placeholder.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                view.stopLoading();

                // The failing URL is HTML-escaped before it fills the placeholder, because it is
                // dropped into the error page markup as a link target.
                String encodedUrl = failingUrl == null ? "" : TextUtils.htmlEncode(failingUrl);
                // Only "%s" is replaced, so any other "%" in user-edited HTML stays as written.
                view.loadDataWithBaseURL(null, prefHelper.getHtml().replace("%s", encodedUrl), "text/html", "utf-8",  null);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean blockLoading;
                // Blocking needs all four conditions: kiosk mode on, navigation blocking on, the
                // first load already done, and a target that is not exactly the stored URL string.
                // For example, in kiosk mode with blocking on, a link to any other page returns
                // true and the WebView stays where it is.
                if (prefHelper.isKioskMode() && prefHelper.isNavigationBlocked() && !firstTimeLoad && !prefHelper.getUrl().equals(url)) {
                    blockLoading = true;
                } else {
                    // Allowed navigations are loaded into this same WebView and clear
                    // firstTimeLoad.
                    blockLoading = false;
                    firstTimeLoad = false;
                    view.loadUrl(url);
                }
                return blockLoading;
            }
        });

        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches count only in kiosk mode, where they mark the page as left and restart
                // the timer.
                if (prefHelper.isKioskMode()) {
                    Log.e("Kioskbrowser", "Touched and timer restarted");
                    homeShown = false;
                    refresher.restartTimer();
                }
                // Returning false lets the WebView still handle the touch itself.
                return false;
            }
        });

        // Only an empty stored URL opens the prompt (getUrl otherwise falls back to the defaultUrl
        // resource); onResume still runs and loads whatever is stored.
        if (prefHelper.getUrl().isEmpty()) {
            retrieveUrl();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In kiosk mode any key press counts as activity and restarts the refresh timer.
        if (prefHelper.isKioskMode()) {
            refresher.restartTimer();
        }
        // Outside kiosk mode the home key gets default handling.
        if ((keyCode == KeyEvent.KEYCODE_HOME) && !prefHelper.isKioskMode()) {
            return super.onKeyDown(keyCode, event);
        } else {
            if (keyCode == KeyEvent.KEYCODE_HOME) {   // the home key is swallowed in kiosk mode
                return true;
            }
        }
        // volume up followed by volume down within a second opens the hidden menu
        if (keyCode== KeyEvent.KEYCODE_VOLUME_UP) {
            lastPressed = new Date().getTime();
        }
        // For example, volume up at 5000 ms and down at 5800 ms gives 800 < 1000 and triggers;
        // down at 6200 ms gives 1200 and does not. In kiosk mode the combination opens the
        // password prompt, otherwise the fake options menu.
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) && new Date().getTime() - lastPressed < 1000) {
            if (prefHelper.isKioskMode()){
               leaveKioskMode();
            } else {
               openFakeOptionsMenu();
            }
        }
        // Every key not consumed above, the volume keys included, goes on to the default handler.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // In kiosk mode each focus change reapplies the hidden navigation and status bars, and
        // super is skipped.
        if (prefHelper.isKioskMode()) {
            webView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else {
            super.onWindowFocusChanged(hasFocus);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Picks up a refresh time changed in settings.
        refresher.setSec(prefHelper.getRefreshTimer());
        if (isChangedTheme) {
            // restart the app shortly so the new theme is applied
            isChangedTheme = false;
            Intent intent = new Intent(MainActivity.this, MainActivity.class);
            PendingIntent pIntent = PendingIntent.getActivity(activity, 2345, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
            // The relaunch is scheduled 500 ms ahead with the alarm service before the process
            // exits, so a fresh onCreate reads the new full-screen setting.
            AlarmManager mgr = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 500, pIntent);
            System.exit(0);
        } else {
            // The title is set only when there is an action bar, that is, outside full screen.
            if (!prefHelper.isFullScreen()) {
                setTitle(prefHelper.getTitle());
            }
            // Only "landscape", "portrait" and "unspecified" change the orientation; any other
            // stored value leaves the current request as it is.
            String orientationValue = prefHelper.getOrientationValue();
            if (orientationValue.equals("landscape")) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            if (orientationValue.equals("portrait")) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            if (orientationValue.equals("unspecified")) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
            // Both flags are added or both cleared, so switching the setting off takes effect
            // without a restart.
            if (prefHelper.isScreenAlwaysOn()) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            }

            webView.getSettings().setUserAgentString(prefHelper.getUserAgentString());

            // Runs on every resume, including the first one after onCreate and each return from
            // settings, so the home URL is reloaded each time.
            reloadBrowser();
        }
    }

    @Override
    public void openOptionsMenu() {
        this.closeOptionsMenu();
        if (prefHelper.isSettingsButton()) {
            super.openOptionsMenu();
        }
    }

    /**
     * Reached only outside kiosk mode, through the volume combination; item indices 0, 1 and 2
     * match the switch cases below.
     */
    private void openFakeOptionsMenu() {
        CharSequence[] options = new CharSequence[3];
        options[0] = getString(R.string.setting_kiosk_on);
        options[1] = getString(R.string.settings);
        options[2] = getString(R.string.exit);
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle(R.string.fakeOptionTitle);
        dialog.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:    // Kioskmod be
                        enterKiosMode();
                        break;
                    case 1:    // Beállítások
                        startActivity(new Intent(activity, PrefActivity.class));
                        break;
                    case 2:    // Exit
                        finish();
                        break;
                }
            }
        });
        dialog.setCancelable(true);
        dialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean showMenu;
        // Returning false hides the menu entirely in kiosk mode without a settings button.
        // Otherwise the kiosk item is titled for the opposite state, and settings and exit are
        // shown only outside kiosk mode.
        if (prefHelper.isKioskMode() && !prefHelper.isSettingsButton()) {
            showMenu = false;
        } else {
            getMenuInflater().inflate(R.menu.main, menu);
            boolean isKiosk = prefHelper.isKioskMode();
            MenuItem item = menu.findItem(R.id.action_kiosk_mode);
            item.setTitle(isKiosk ? R.string.setting_kiosk_off : R.string.setting_kiosk_on);

            item = menu.findItem(R.id.action_settings);
            item.setVisible(!isKiosk);
            item.setEnabled(!isKiosk);
            item = menu.findItem(R.id.action_exit);
            item.setVisible(!isKiosk);
            item.setEnabled(!isKiosk);
            showMenu = true;
        }
        return showMenu;
    }

    @Override
    public void onBackPressed() {
        // Web history is walked back first. Only at its start does the exit question appear, and
        // in kiosk mode back then does nothing because super is never called.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            if (!prefHelper.isKioskMode()) {
                Log.d("Back pressed", "exit browser");
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.warnTitle);
                builder.setMessage(R.string.sureExit);
                builder.setCancelable(true);

                builder.setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });

                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

                builder.create().show();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.action_kiosk_mode:
                if (prefHelper.isKioskMode()) {
                    leaveKioskMode();
                } else {
                    enterKiosMode();
                }
                handled = true;
                break;
            // Settings and exit also return false in kiosk mode, so they stay unusable even though
            // they are already hidden.
            case R.id.action_settings:
                if (!prefHelper.isKioskMode()) {
                    startActivity(new Intent(activity, PrefActivity.class));
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            case R.id.action_exit:
                if (!prefHelper.isKioskMode()) {
                    finish();
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    /**
     * Turns kiosk mode off only when the typed text equals the stored password exactly; FakeHome
     * is then disabled and this activity finishes. A wrong entry only shows a toast, and the
     * button closes the dialog, so it must be opened again.
     */
    private void leaveKioskMode() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.enterCorrectPasswd));

        final EditText passwd = new EditText(this);
        passwd.setInputType(InputType.TYPE_CLASS_TEXT);
        passwd.setHint(R.string.passwd);
        builder.setCancelable(true);
        builder.setView(passwd);

        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (prefHelper.getPasswd().equals(passwd.getText().toString())) {
                    prefHelper.putKioskMode(false);
                    Toast.makeText(getApplicationContext(), R.string.kioskSetOff, Toast.LENGTH_LONG).show();
                    dialog.dismiss();
                    invalidateOptionsMenu();
                    Log.i("Kioskmod ki", "HOME Selector indít");
                    removePrefered(activity);
                    activity.finish();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.passwdIncorrect, Toast.LENGTH_LONG).show();
                }
            }
        });

        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Asks for a new password twice when the always-ask setting is on or no password is stored;
     * otherwise it enters kiosk mode at once and keeps the stored password.
     */
    private void enterKiosMode() {
        if (prefHelper.isPasswordRequired() || prefHelper.getPasswd().isEmpty()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.enterPasswordsTitle));

            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);

            final EditText passwd1 = new EditText(this);
            passwd1.setInputType(InputType.TYPE_CLASS_TEXT);
            passwd1.setHint(getString(R.string.passwd1));
            layout.addView(passwd1);

            final EditText passwd2 = new EditText(this);
            passwd2.setInputType(InputType.TYPE_CLASS_TEXT);
            passwd2.setHint(getString(R.string.passwd2));
            layout.addView(passwd2);
            builder.setCancelable(true);
            builder.setView(layout);

            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Two empty fields also match and store an empty password, so the next entry
                    // prompts again because getPasswd returns empty.
                    if (passwd1.getText().toString().equals(passwd2.getText().toString())) {
                        prefHelper.putPasswd(passwd1.getText().toString());

                        // Without the settings button, onCreateOptionsMenu hides the menu in kiosk
                        // mode, so an extra notice is shown.
                        if (!prefHelper.isSettingsButton()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setTitle(R.string.warnTitle);
                            builder.setMessage(getString(R.string.setting_available_msg));
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();
                        }

                        // Same steps as the no-prompt branch below: store the flag, rebuild the
                        // menu, enable FakeHome.
                        prefHelper.putKioskMode(true);
                        Toast.makeText(getApplicationContext(), R.string.kioskSetOn, Toast.LENGTH_LONG).show();
                        invalidateOptionsMenu();
                        Log.i("Kioskmod be", "HOME Selector indít");
                        makePrefered(activity);

                        dialog.dismiss();
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.passwdDontEqual, Toast.LENGTH_LONG).show();
                    }
                }
            });

            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.show();
        } else {
            prefHelper.putKioskMode(true);
            Toast.makeText(getApplicationContext(), R.string.kioskSetOn, Toast.LENGTH_LONG).show();
            invalidateOptionsMenu();
            Log.i("Kioskmod be", "HOME Selector indít");
            makePrefered(activity);
        }
    }

    /**
     * Rebuilds the menu so the kiosk item's title matches the current state, then loads the stored
     * URL.
     */
    private void reloadBrowser() {
        invalidateOptionsMenu();
        String strUrl = prefHelper.getUrl();
        if (!strUrl.startsWith("http")) {
            strUrl = "http://" + strUrl;
        }
        // With no connection and the load-without-network setting off (it defaults to on), nothing
        // is loaded and the current page stays.
        if (isNetworkAvailable() || prefHelper.isLoadIfNoNet()) {
            Log.e("Kioskmod be", "Home reloads");
            webView.loadUrl(strUrl);
        }
    }

    /**
     * Shows the current URL for editing; OK stores the raw text and reloads, and the http prefix
     * is added only at load time.
     */
    private void retrieveUrl() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.enterUrlTitle));

        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setText(prefHelper.getUrl());
        builder.setCancelable(true);
        builder.setView(input);

        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                prefHelper.putUrl(input.getText().toString());
                reloadBrowser();
            }
        });

        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    // enables the FakeHome component so it can be offered as home screen
    private static void makePrefered(Context ctx) {
        PackageManager PM = ctx.getPackageManager();
        ComponentName CN = new ComponentName(ctx, FakeHome.class);
        PM.setComponentEnabledSetting(CN, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Reverse of makePrefered; DONT_KILL_APP keeps this process running after the component
     * change.
     */
    private static void removePrefered(Context ctx) {
        PackageManager PM = ctx.getPackageManager();
        ComponentName CN = new ComponentName(ctx, FakeHome.class);
        PM.setComponentEnabledSetting(CN, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    private boolean isNetworkAvailable() {
        // activity is set in onCreate; before that the network counts as unavailable.
        if (activity == null) {
            return false;
        } else {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // When there is no active network the result is null, which counts as unavailable.
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        }
    }

    /**
     * Wraps the default shared preferences. Every key name comes from a string resource, and the
     * getter defaults apply when a key was never written.
     */
    private class PrefHelper {
        private SharedPreferences sPref;
        private Context appContext;

        public PrefHelper(Context cntx) {
            appContext = cntx;
            // With readAgain false, the defaults from the settings XML are written only the first
            // time, so user changes are not overwritten.
            PreferenceManager.setDefaultValues(cntx, R.xml.settings, false);
            sPref = PreferenceManager.getDefaultSharedPreferences(appContext);
        }

        public void setUserAgentString(String uaString) {
            // commit writes to storage before it returns, and every setter here works the same
            // way.
            sPref.edit().putString(appContext.getString(R.string.keyUserAgentString), uaString).commit();
        }

        public String getUserAgentString() {
            return sPref.getString(appContext.getString(R.string.keyUserAgentString), "");
        }

        public boolean isPasswordRequired() {
            return sPref.getBoolean(appContext.getString(R.string.keyPasswordAlways), false);
        }

        public boolean isNavigationBlocked() {
            return sPref.getBoolean(appContext.getString(R.string.keyIsBlockedNavigate), false);
        }

        public boolean isStartsOnBoot() {
            return sPref.getBoolean(appContext.getString(R.string.keyStartsOnBoot), true);
        }

        public String getUrl() {
            return sPref.getString(appContext.getString(R.string.keyUrl), appContext.getString(R.string.defaultUrl));
        }

        public String getTitle() {
            return sPref.getString(appContext.getString(R.string.keyTitle), appContext.getString(R.string.app_name));
        }
        public String getHtml(){
            return sPref.getString(appContext.getString(R.string.keyErrorHtml), appContext.getString(R.string.defaultHtml));
        }

        public void putUrl(String url) {
            sPref.edit().putString(appContext.getString(R.string.keyUrl), url).commit();
        }

        public String getPasswd() {
            return sPref.getString(appContext.getString(R.string.keyPasswd), "");
        }

        /**
         * Returns 0 when the refresh checkbox is off, else the stored value, or 600 if none was
         * stored; PrefActivity limits picked values to 10–600.
         */
        public int getRefreshTimer() {
            if (!sPref.getBoolean(appContext.getString(R.string.keyCheckRefresh), false))
                return 0;
            return sPref.getInt(appContext.getString(R.string.keyRefreshTimer), 600);
        }

        public void putPasswd(String passwd) {
            sPref.edit().putString(appContext.getString(R.string.keyPasswd), passwd).commit();
        }

        /**
         * All kiosk checks read this flag fresh on each call, so a change takes effect at once.
         */
        public boolean isKioskMode() {
            return sPref.getBoolean(appContext.getString(R.string.keyIsKioskMode), false);
        }

        /**
         * Defaults to true, so a page is loaded even offline unless this setting is turned off.
         */
        public boolean isLoadIfNoNet() {
            return sPref.getBoolean(appContext.getString(R.string.keyReload), true);
        }
        /**
         * When this is false, kiosk mode hides the options menu completely.
         */
        public boolean isSettingsButton() {
            return sPref.getBoolean(appContext.getString(R.string.keySettingsButton), false);
        }

        public void putKioskMode(boolean kioskMode) {
            sPref.edit().putBoolean(appContext.getString(R.string.keyIsKioskMode), kioskMode).commit();
        }

        public boolean isScreenAlwaysOn() {
            return sPref.getBoolean(appContext.getString(R.string.keyScreenAlwaysOn), false);
        }

        /**
         * onResume acts only on "landscape", "portrait" or "unspecified".
         */
        public String getOrientationValue() {
            return sPref.getString(appContext.getString(R.string.keyOrientation), appContext.getString(R.string.defaultOrientation));
        }

        public boolean isFullScreen() {
            return sPref.getBoolean(appContext.getString(R.string.keyFullScreen), false);
        }
    }
}
