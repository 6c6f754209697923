/*
 * Robolectric tests of the app's start-up path and the card screen. Each launch asks the package
 * manager for the launch intent instead of naming a class, then drives that activity through
 * setup(). The tests check four things. A launch opens the splash screen, and it also opens the
 * setup screen when no card.html is saved. A saved card is loaded into the WebView with JavaScript
 * and DOM storage on. The splash closes itself with a fade, and the card screen's buttons and back
 * key behave as expected.
 */
package za.co.brarilin.dragoncard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class CardActivityTest {

    /**
     * Builds the activity the manifest marks as launcher, with the launch intent as its starting
     * intent; getLaunchIntentForPackage gives null when there is no launcher, and the
     * getComponent() call then throws.
     */
    private static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    @Test
    public void launchWithoutCardOpensSplashThenSetup() throws Exception {
        ShadowActivity card = shadowOf(launch());
        // getNextStartedActivity consumes the most recently started intent first, so this order
        // means the splash was started before the setup screen.
        assertEquals(SetupActivity.class.getName(), card.getNextStartedActivity().getComponent().getClassName());
        assertEquals(SplashActivity.class.getName(), card.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void launchWithCardShowsIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Writes card.html into the app's private files before launching, so the launcher finds a
        // saved card.
        try (FileOutputStream out = context.openFileOutput("card.html", Context.MODE_PRIVATE)) {
            out.write("<html><body>card</body></html>".getBytes());
        }
        Activity activity = launch();
        WebView web = activity.findViewById(R.id.web_card);
        // getFilesDir gives an absolute path that begins with a slash, so the expected URL has
        // four slashes after "file:".
        assertEquals("file:///" + new File(context.getFilesDir(), "card.html"), shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(web.getSettings().getDomStorageEnabled());
        assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Null here shows the splash was the only activity started: with a card present no setup
        // screen opens.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void splashFinishesWithFade() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertFalse(splash.isFinishing());
        // Advances the paused main looper's clock past the 2000 ms splash delay so the posted
        // Runnable runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(splash.isFinishing());
        assertEquals(R.anim.fade_in, shadowOf(splash).getPendingTransitionEnterAnimationResourceId());
    }

    @Test
    public void cardScreenButtonsAndBack() throws Exception {
        CardActivity activity = Robolectric.buildActivity(CardActivity.class).setup().get();
        ShadowActivity card = shadowOf(activity);
        // Drops the intents started during setup(), such as the splash, so the checks below see
        // only what the buttons start.
        card.clearNextStartedActivities();
        activity.findViewById(R.id.button_card_setup).performClick();
        assertEquals(SetupActivity.class.getName(), card.getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.button_card_reload).performClick();
        assertEquals(ReloadActivity.class.getName(), card.getNextStartedActivity().getComponent().getClassName());

        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.web_card));
        // With canGoBack true, back steps the WebView's history and the activity stays open; with
        // false, back falls through and finishes it.
        web.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        web.setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
