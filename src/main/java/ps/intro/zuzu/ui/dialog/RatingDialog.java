/*
 * Shows a rating form with a header text, an optional header image, a rating bar, a comment box
 * and, when no user name is stored yet, a name field, and hands the result to a RatingCallback.
 * onCreateDialog reads HEADER_TEXT and HEADER_IMAGE from the arguments, starts the image load
 * through Glide and wires both buttons to onClick. On submit a stored non-blank SP_USER_NAME is
 * reused; otherwise the typed name is required and saved. The arguments bundle and the callback
 * must be set before the dialog is created and a button is tapped.
 */
package ps.intro.zuzu.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import ps.intro.iptvupdate.AppPrefs;
import ps.intro.iptvupdate.R;

public class RatingDialog extends DialogFragment implements View.OnClickListener {
    private RatingCallback callback;

    private ImageView headerImage;
    private TextView headerText;
    private RatingBar ratingBar;
    private EditText nameField;
    private EditText commentField;
    private Button submitButton;
    private Button cancelButton;

    public void setCallback(RatingCallback callback) {
        this.callback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.fragment_rating, null);

        headerImage = view.findViewById(R.id.img_header);
        headerText = view.findViewById(R.id.txt_header);
        ratingBar = view.findViewById(R.id.rating_bar);
        nameField = view.findViewById(R.id.txt_name);
        commentField = view.findViewById(R.id.txt_comment);
        submitButton = view.findViewById(R.id.btn_submit);
        cancelButton = view.findViewById(R.id.btn_cancel);

        // A name of only spaces counts as absent, so the field stays visible and onClick requires
        // a typed name.
        String userName = AppPrefs.getPreferences(getContext()).getString("SP_USER_NAME", "").trim();
        if (userName.length() > 0) nameField.setVisibility(View.GONE);
        // getArguments must not be null here. A missing HEADER_TEXT yields null, which TextView
        // shows as empty text.
        Bundle bundle = getArguments();
        headerText.setText(bundle.getString("HEADER_TEXT"));
        String imageUrl = bundle.getString("HEADER_IMAGE");
        // A null or empty URL skips loading, so the header image keeps whatever the layout gives
        // it.
        if (imageUrl != null && imageUrl.length() > 0) {
            Glide.with(getContext()).load(imageUrl)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Re-renders the loaded header bitmap into the header image, and
                            // returning true keeps Glide from placing the plain one over it.
                            try {
                                // The cast holds only when Glide hands over a BitmapDrawable. Any
                                // other drawable throws here and falls through to the catch.
                                jp.wasabeef.blurry.Blurry.with(getContext()).from(((BitmapDrawable) resource).getBitmap())
                                        .into(headerImage);
                                return true;
                            } catch (Exception e) {
                            }
                            // On a failure, returning false lets Glide still place the resource
                            // into the target itself.
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Returning false leaves the failure to Glide's default handling of
                            // the target.
                            return false;
                        }
                    }).into(headerImage);
        }
        submitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // A step size of 1 keeps ratings whole. Nothing checks the rating on submit, so whatever
        // the bar holds, zero included, is passed on.
        ratingBar.setMax(5);
        ratingBar.setStepSize(1);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

            }
        });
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
                // The stored name is read again instead of cached from onCreateDialog, so a name
                // saved while the dialog was open is picked up.
                String userName = AppPrefs.getPreferences(getContext()).getString("SP_USER_NAME", "");
                if (userName.trim().length() == 0) {
                    userName = nameField.getText().toString();
                    if (userName.trim().length() == 0) {
                        Toast.makeText(getContext(), "Enter your name", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The name is stored untrimmed, and from then on this form and the request
                    // form hide their name fields.
                    AppPrefs.getPreferences(getContext()).edit()
                            .putString("SP_USER_NAME", userName)
                            .apply();
                }
                // The comment may be empty; only the name is required before submitting.
                callback.onSubmit(ratingBar.getRating(), userName, commentField.getText().toString());
                break;
            default:
                return;
        }
        // Only cancel and a complete submit close the dialog. A missing name returns early and
        // keeps the dialog open.
        dismiss();
    }

    public interface RatingCallback {
        void onCancel();

        void onSubmit(float rating, String name, String comment);
    }
}
