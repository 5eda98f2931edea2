package ps.intro.iptvupdate;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import ps.intro.zuzu.content.ContentManager;
import ps.intro.zuzu.ui.activity.LoginActivity;
import stubserver.ApiServer;

/** Shared by the tests: the stand-in server, waiting for the app's answers, and activation through LoginActivity. */
public final class TestSupport {

    /** A valid code of stubs/server/data.json. */
    public static final String CODE = "123456789";

    private TestSupport() {
    }

    /** Starts the stand-in server with fresh state and drops the content the app cached from an earlier test. */
    public static void freshServer() throws Exception {
        ApiServer.stop();
        ApiServer.start();
        Field instance = ContentManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Runs the main looper until the condition holds; the app's answers arrive from ApiClient's thread. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Stores English as the language chosen, so LoginActivity asks none. */
    public static void chooseEnglish() {
        AppPrefs.getPreferences(org.robolectric.RuntimeEnvironment.getApplication())
                .edit().putInt("SP_APPLICATION_LANGUAGE", 2).apply();
    }

    /** Activates with the code as a user does on the activation screen; returns the activity LoginActivity starts next. */
    public static Intent activate(String code) throws InterruptedException {
        chooseEnglish();
        final Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.txt_code)).setText(code);
        login.findViewById(R.id.btn_activate).performClick();
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null || login.isFinishing()
                || login.findViewById(R.id.btn_activate).getVisibility() == android.view.View.VISIBLE);
        return shadowOf(login).getNextStartedActivity();
    }
}
