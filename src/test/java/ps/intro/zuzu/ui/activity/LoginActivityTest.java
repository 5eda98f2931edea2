/*
 * Tests LoginActivity, the launcher's activation screen, as the app starts it. A first launch asks
 * for a language, finishes, and starts itself again in the chosen language without asking a second
 * time. Codes go through TestSupport.activate, which gives the home Intent on success or null with
 * an error dialog. A remembered code activates on the next start with no typing and no new dialog.
 */
package ps.intro.zuzu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ps.intro.iptvupdate.R;
import ps.intro.iptvupdate.TestSupport;

/** The launcher's activation screen, its language and activation against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.freshServer();
    }

    /**
     * Casts the latest dialog to SweetAlertDialog; this throws ClassCastException if the last
     * dialog was of another type.
     */
    private static SweetAlertDialog shown() {
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void newUserPicksLanguageAndSeesActivationScreenInIt() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Builds the launch Intent from the package manager so the screen starts as the launcher
        // would start it.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        LoginActivity first = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        // Idles the main looper so the language DialogFragment is shown and can be found by its
        // tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment language = (DialogFragment) first.getSupportFragmentManager().findFragmentByTag("language_fragment");
        ((AlertDialog) language.getDialog()).getListView().performItemClick(null, 2, 2); // Français
        // Picking a language finishes this instance; the restart is the Intent it started.
        assertTrue(first.isFinishing());

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, shadowOf(first).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Veuillez saisir un code d'activation valide (au moins 9 chiffres).",
                ((EditText) again.findViewById(R.id.txt_code)).getHint().toString());
        // The restarted screen does not ask for the language again.
        assertNull(again.getSupportFragmentManager().findFragmentByTag("language_fragment"));
    }

    @Test
    public void validCodeReachesHomeWithServerMessageAndExpiry() throws Exception {
        Intent next = TestSupport.activate(TestSupport.CODE);
        assertEquals(MasterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Congratulations", shown().getTitleText());
        assertEquals("Your device is activated.\nYour account expires on 2099-12-31", shown().getContentText());
    }

    @Test
    public void shortWrongAndExpiredCodesShowTheirErrors() throws Exception {
        String[][] cases = {
                {"1234-5678", "Please enter a valid activation code (at least 9 digits)."},
                {"999888777", "Invalid activation code"},
                {"111222333", "This activation code expired on 2020-01-01"}};
        for (String[] c : cases) {
            // A rejected code starts no activity, so activate returns null and only the error
            // dialog is left.
            assertNull(TestSupport.activate(c[0]));
            assertEquals("Error", shown().getTitleText());
            assertEquals(c[1], shown().getContentText());
        }
    }

    @Test
    public void rememberMeActivatesOnNextStartWithStoredCode() throws Exception {
        TestSupport.chooseEnglish();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((CheckBox) login.findViewById(R.id.cbx_remember_me)).setChecked(true);
        ((EditText) login.findViewById(R.id.txt_code)).setText(TestSupport.CODE);
        login.findViewById(R.id.btn_activate).performClick();
        // The screen finishes once activation succeeds and home is started.
        TestSupport.waitUntil(login::isFinishing);
        // Kept so the second start can be shown not to open a dialog of its own.
        Dialog welcome = ShadowDialog.getLatestDialog();

        // Next start: nothing typed, the stored code activates at once; the server answers 101 and home opens silently
        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestSupport.waitUntil(next::isFinishing);
        assertEquals(MasterActivity.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
        // The latest dialog is still the first welcome, so the second start showed none.
        assertSame(welcome, ShadowDialog.getLatestDialog());
    }
}
