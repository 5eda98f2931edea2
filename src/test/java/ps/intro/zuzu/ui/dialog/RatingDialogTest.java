/*
 * Shows RatingDialog twice on a bare FragmentActivity and records each name its callback submits.
 * The name field is asked for only until a name is saved in the app preferences. After that,
 * submitting reuses the stored name and the field stays hidden.
 */
package ps.intro.zuzu.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ps.intro.iptvupdate.AppPrefs;
import ps.intro.iptvupdate.R;

@RunWith(RobolectricTestRunner.class)
public class RatingDialogTest {

    /**
     * JUnit makes a new instance for each test method, so this list starts empty each time; it
     * holds names in submit order.
     */
    private final List<String> submitted = new ArrayList<>();

    @Test
    public void aNameIsAskedOnceThenTheStoredOneIsSent() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Dialog first = show(host);
        EditText name = first.findViewById(R.id.txt_name);
        assertEquals(View.VISIBLE, name.getVisibility());

        // An empty name is refused: a toast asks for one, nothing is submitted and the dialog
        // stays open.
        first.findViewById(R.id.btn_submit).performClick();
        assertEquals("Enter your name", ShadowToast.getTextOfLatestToast());
        assertTrue(submitted.isEmpty());
        assertTrue(first.isShowing());

        name.setText("Mona");
        first.findViewById(R.id.btn_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[Mona]", submitted.toString());
        assertFalse(first.isShowing());
        // The accepted name is saved under SP_USER_NAME, which is what lets the second dialog skip
        // asking.
        assertEquals("Mona", AppPrefs.getPreferences(host).getString("SP_USER_NAME", ""));

        Dialog second = show(host);
        assertEquals(View.GONE, second.findViewById(R.id.txt_name).getVisibility());
        // With the field hidden, this submit sends the stored name, so the list gains a second
        // Mona.
        second.findViewById(R.id.btn_submit).performClick();
        assertEquals("[Mona, Mona]", submitted.toString());
    }

    private Dialog show(FragmentActivity host) {
        RatingDialog dialog = new RatingDialog();
        Bundle args = new Bundle();
        args.putString("HEADER_TEXT", "Rate Movie");
        dialog.setArguments(args);
        dialog.setCallback(new RatingDialog.RatingCallback() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onSubmit(float rating, String name, String comment) {
                submitted.add(name);
            }
        });
        dialog.show(host.getSupportFragmentManager(), "rating_fragment");
        // show() commits the fragment transaction asynchronously, and idling the looper runs it so
        // that getDialog() returns the created dialog rather than null.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog.getDialog();
    }
}
