/*
 * Empty activity that MainActivity enables in kiosk mode and disables on leaving it.
 */
package hu.ixrezo.kioskbrowser;

import android.support.v7.app.AppCompatActivity;

public class FakeHome extends AppCompatActivity {
}
