/*
 * Builds a multi-choice list of packages and saves the ticked package ids when OK is pressed. The
 * locked set is read from preferences once. Packages come from ContentManager.loadPackages, and
 * each one is appended to both the packages list and the adapter, so row i always matches
 * packages.get(i). The dialog is returned at once, and its rows fill in whenever the load callback
 * runs.
 */
package ps.intro.zuzu.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ps.intro.iptvupdate.AppPrefs;
import ps.intro.iptvupdate.R;
import ps.intro.zuzu.content.ContentManager;
import ps.intro.zuzu.content.model.Category;

/**
 * Lists the packages with a check box each, ticked for the locked ones; OK stores the ticked
 * package ids as strings in SP_VAR_LOCKED_PACKAGES_SET and then notifies the listener.
 */
public class ConfirmDialog extends DialogFragment {
    private ConfirmDialogListener listener;

    public void setListener(ConfirmDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // When nothing is stored, an empty set is used. The returned set is only read here and
        // never changed.
        final Set<String> locked = AppPrefs.getPreferences(getContext())
                .getStringSet("SP_VAR_LOCKED_PACKAGES_SET", new HashSet<String>());
        final List<Category> packages = new ArrayList<>();
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_multiple_choice);
        final ListView packagesList = new ListView(getContext());
        packagesList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        packagesList.setAdapter(adapter);
        // The stored packages are used when there are any, otherwise they are fetched first.
        ContentManager.getInstance().loadPackages(new ContentManager.PackageCallback() {
            @Override
            public void onLoaded(List<Category> categories) {
                for (Category category : categories) {
                    packages.add(category);
                    adapter.add(category.name);
                    // The row is the index just appended, so the third package lands on row 2. It
                    // is ticked when its id, written as a string such as "7", is in the stored
                    // set.
                    packagesList.setItemChecked(packages.size() - 1, locked.contains("" + category.id));
                }
            }

            @Override
            public void onError(Exception e) {
            }
        }, false);

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.txt_lock_packages)
                .setView(packagesList)
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // A new set is built and stored instead of editing the one read from
                        // preferences.
                        Set<String> chosen = new HashSet<>();
                        for (int i = 0; i < packages.size(); i++) {
                            if (packagesList.isItemChecked(i)) chosen.add("" + packages.get(i).id);
                        }
                        // apply updates the in-memory preferences at once and writes to disk in
                        // the background, so the listener below already sees the new set.
                        AppPrefs.getPreferences(getContext()).edit()
                                .putStringSet("SP_VAR_LOCKED_PACKAGES_SET", chosen)
                                .apply();
                        // Called without a null check, so setListener must have been called before
                        // the dialog is shown.
                        listener.onConfirm();
                    }
                })
                .setNegativeButton(R.string.txt_cancel, null)
                .create();
    }

    public interface ConfirmDialogListener {
        void onConfirm();
    }
}
