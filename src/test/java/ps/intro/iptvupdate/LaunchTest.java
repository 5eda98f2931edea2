/*
 * Robolectric test that starts whatever activity the manifest marks as the launcher and checks its
 * first screen. It expects R.id.txt_mac to show the exact non-empty string that
 * AppPrefs.getMacAddress returns. It also expects a LanguageDialog to be added under the tag
 * language_fragment, which requires the launcher to be a FragmentActivity.
 */
package ps.intro.iptvupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ps.intro.zuzu.ui.dialog.LanguageDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherShowsActivationScreenWithMacAndAsksForLanguage() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class is resolved from the launch intent's component, so the test follows whatever
        // the manifest declares.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);

        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs queued main-thread work, such as pending fragment transactions, before the
        // assertions check the screen.
        shadowOf(Looper.getMainLooper()).idle();

        TextView mac = activity.findViewById(R.id.txt_mac);
        assertFalse(mac.getText().toString().isEmpty());
        assertEquals(AppPrefs.getMacAddress(activity), mac.getText().toString());
        assertTrue(((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentByTag("language_fragment") instanceof LanguageDialog);
    }
}
