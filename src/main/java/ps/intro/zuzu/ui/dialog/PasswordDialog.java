/*
 * Asks for the packages lock password in one of four modes, passed as the integer argument MODE,
 * and reports a single success flag to a PasswordCallback when OK is tapped. onCreateDialog reads
 * the mode and picks the title and hint text. validateForMode then either compares the entry
 * against the stored password or stores the entry as the new one, both under the preference
 * SP_VAR_PACKAGES_LOCK_PASSWORD. The arguments bundle and the callback must be set before the
 * dialog is shown and OK is tapped.
 */
package ps.intro.zuzu.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ps.intro.iptvupdate.AppPrefs;
import ps.intro.iptvupdate.R;

public class PasswordDialog extends DialogFragment {
    private PasswordCallback callback;
    private EditText passwordField;
    private TextView hintView;

    private int mode;

    /**
     * An entry shorter than four characters after trimming fails with a toast before any
     * comparison. For example, "12 " trims to "12" and fails here.
     */
    private boolean checkPassword() {
        String password = passwordField.getText().toString().trim();
        if (password.length() < 4) {
            Toast.makeText(getContext(), R.string.txt_enter_valid_password, Toast.LENGTH_SHORT).show();
            return false;
        }
        // With nothing stored yet, the trimmed entry must equal 1234 to pass.
        String saved = AppPrefs.getPreferences(getContext()).getString("SP_VAR_PACKAGES_LOCK_PASSWORD", "1234");
        return password.equals(saved);
    }

    private boolean savePassword() {
        // The trimmed text is checked and stored, as checkPassword compares the trimmed entry.
        if (passwordField.getText().toString().trim().length() < 4) {
            // Unlike checkPassword, a short entry fails here with no toast, and the caller only
            // sees false.
            return false;
        }
        AppPrefs.getPreferences(getContext()).edit()
                .putString("SP_VAR_PACKAGES_LOCK_PASSWORD", passwordField.getText().toString().trim())
                .apply();
        return true;
    }

    public void setCallback(PasswordCallback callback) {
        this.callback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getArguments must not be null here. A missing MODE key reads as 0, the plain
        // enter-password mode.
        mode = getArguments().getInt("MODE");

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.fragment_password, null);
        passwordField = (EditText) view.findViewById(R.id.txt_password);
        hintView=(TextView) view.findViewById(R.id.txt_hint);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view) 
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onResult(validateForMode());
                    }
                });
        // A mode outside 0 to 3 leaves the title and hint unset, and validateForMode then always
        // reports false.
        switch (mode) {
            case 0:
                builder.setTitle(R.string.txt_enter_password);
                hintView.setText(R.string.txt_enter_lock_password);
                break;
            case 1:
                builder.setTitle(R.string.txt_change_password);
                hintView.setText(R.string.txt_enter_old_lock_password);
                break;
            case 2:
                builder.setTitle(R.string.txt_change_password);
                hintView.setText(R.string.txt_enter_new_lock_password);
                break;
            case 3:
                builder.setTitle(R.string.txt_enter_password);
                hintView.setText(R.string.txt_add_packages_lock_password);
                break;
        }

        return builder.create();
    }

    // Modes 0 and 1 verify the stored password, modes 2 and 3 store the entered one.
    private boolean validateForMode() {
        boolean succeed=false;
        switch (mode){
            case 0:case 1:
                succeed=checkPassword();
                break;
            case 2:case 3:
                succeed=savePassword();
                break;
        }
        return succeed;
    }

    public interface PasswordCallback{
        void onResult(boolean success);
    }
}
