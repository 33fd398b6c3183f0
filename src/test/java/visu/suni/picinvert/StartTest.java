/*
 * Starts MainActivity with the launch intent the package manager resolves for the app. It checks
 * that the content view is shown and that the interstitial reports an ad ready, which in the stub
 * means loadAd ran during startup.
 */
package visu.suni.picinvert;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the launcher does and checks that the start screen is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest
{
    @Test
    public void launcherShowsStartScreenWithAnAdLoaded() {
        final Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("visu.suni.picinvert");
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertTrue(shadowOf(activity).getContentView().isShown());
        assertTrue(activity.interstitialAd.a());
    }
}
