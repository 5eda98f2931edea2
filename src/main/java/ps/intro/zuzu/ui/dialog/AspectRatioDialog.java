/*
 * Builds a three-item list dialog and reports the tapped row's index plus one to the listener. It
 * also tells the listener when the dialog goes away. Both calls use the listener without a null
 * check, so setListener must run before the dialog is shown.
 */
package ps.intro.zuzu.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import ps.intro.iptvupdate.R;

/**
 * Offers the video aspect ratios and reports the choice as 1 (best fit), 2 (16:9) or 3 (4:3).
 */
public class AspectRatioDialog extends DialogFragment {
    private AspectRatioListener listener;

    public void setListener(AspectRatioListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] ratios = {getString(R.string.txt_best_fit), "16:9", "4:3"};
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.txt_aspect_ratio)
                .setItems(ratios, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // which starts at 0, so tapping "4:3", the third row at index 2, reports
                        // 3.
                        listener.onRatioSelected(which + 1);
                    }
                })
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        listener.onDismissed();
    }

    public interface AspectRatioListener {
        void onRatioSelected(int aspectRatio);

        void onDismissed();
    }
}
