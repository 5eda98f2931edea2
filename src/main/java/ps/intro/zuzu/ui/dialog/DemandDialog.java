/*
 * Shows a form that collects a request text and, when no user name is stored yet, a name, then
 * hands both to a DemandCallback. onCreateDialog builds the views and hides the name field when
 * the preference SP_USER_NAME already holds a non-blank name. onClick then validates the entries,
 * saves a newly typed name and reports the result. setCallback must be called before a button is
 * tapped, since both buttons call straight into the callback.
 */
package ps.intro.zuzu.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import ps.intro.iptvupdate.AppPrefs;
import ps.intro.iptvupdate.R;

public class DemandDialog extends DialogFragment implements View.OnClickListener {
    private DemandCallback callback;

    private EditText nameField;
    private EditText requestField;
    private Button submitButton;
    private Button cancelButton;

    public void setCallback(DemandCallback callback) {
        this.callback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.fragment_user_demand, null);

        nameField = (EditText) view.findViewById(R.id.txt_name);
        requestField = (EditText) view.findViewById(R.id.txt_request);
        submitButton = (Button) view.findViewById(R.id.btn_submit);
        cancelButton = (Button) view.findViewById(R.id.btn_cancel);

        // Trimming means a name made only of spaces counts as absent, so the name field stays
        // visible.
        String userName = AppPrefs.getPreferences(getContext()).getString("SP_USER_NAME", "").trim();
        if (userName.length() > 0) nameField.setVisibility(View.GONE);

        submitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        return new AlertDialog.Builder(getContext())
                .setView(view)
                .create();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                callback.onCancel();
                break;
            case R.id.btn_submit:
                // The stored name is read again instead of relying on the field's visibility, so a
                // name saved while the dialog was open is picked up too.
                String userName = AppPrefs.getPreferences(getContext()).getString("SP_USER_NAME", "");
                if (userName.trim().length() == 0) {
                    userName = nameField.getText().toString();
                    if (userName.trim().length() == 0) {
                        Toast.makeText(getContext(), "Enter your name", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The typed name is stored as typed, untrimmed, so later forms reading
                    // SP_USER_NAME hide their name field.
                    AppPrefs.getPreferences(getContext()).edit()
                            .putString("SP_USER_NAME", userName)
                            .apply();
                }
                // Only this blank check trims; the request itself goes to the callback untrimmed.
                if (requestField.getText().toString().trim().length()==0){
                    Toast.makeText(getContext(), "Enter your request", Toast.LENGTH_SHORT).show();
                    return;
                }
                callback.onSubmit(userName, requestField.getText().toString());
                break;
            default:
                return;
        }
        // Reached only after cancel or a complete submit; the early returns above keep the dialog
        // open so the user can fill in the missing entry.
        dismiss();
    }

    public interface DemandCallback {
        void onCancel();

        void onSubmit(String name, String request);
    }
}
