/*
 * Shows the splash layout, then 2000 ms later closes itself; the no-argument Handler posts to the
 * looper of the thread that built the activity.
 */
package za.co.brarilin.dragoncard;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SplashActivity.this.finish();
                // overridePendingTransition comes straight after finish() so the fade applies to
                // this closing screen.
                SplashActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }, 2000);
    }
}
