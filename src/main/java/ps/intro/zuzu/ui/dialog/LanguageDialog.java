/*
 * Lists the four languages, each written in its own language. Cancelling with back or a tap
 * outside reaches the listener through onCancel instead, and nothing is stored. Both paths call
 * the listener without a null check, so setListener must run before the dialog is shown.
 */
package ps.intro.zuzu.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import ps.intro.iptvupdate.AppPrefs;
import ps.intro.iptvupdate.R;

/**
 * Lists the four application languages; the chosen one is stored as SP_APPLICATION_LANGUAGE
 * (1 ar, 2 en, 3 fr, 4 tr) before the listener hears of it.
 */
public class LanguageDialog extends DialogFragment {
    private LanguageDialogListener listener;

    public void setListener(LanguageDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] languages = {"العربية", "English", "Français", "Türkçe"};
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.txt_language)
                .setItems(languages, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The choice is saved before the listener runs, so the listener can
                        // already read the new value; for example, choosing Français at index 2
                        // stores 3.
                        AppPrefs.getPreferences(getContext()).edit()
                                .putInt("SP_APPLICATION_LANGUAGE", which + 1)
                                .apply();
                        listener.onLanguageSelected(which + 1);
                    }
                })
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        listener.onCancel();
    }

    public interface LanguageDialogListener {
        void onCancel();

        void onLanguageSelected(int lang);
    }
}
