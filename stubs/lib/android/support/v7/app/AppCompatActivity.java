/*
 * Stand-in for the support library's AppCompatActivity: appcompat-v7 is served, but the lifecycle
 * packages that it needs at run time are not. The app calls only members of Activity, so it adds nothing.
 */
package android.support.v7.app;

import android.app.Activity;

/**
 * Unlike appcompat, no delegate; any theme works.
 */
public class AppCompatActivity extends Activity {
}
