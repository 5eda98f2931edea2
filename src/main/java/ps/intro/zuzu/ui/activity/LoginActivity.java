/*
 * Shows the activation screen, where the user enters a numeric activation code next to the
 * device's MAC address. activate() cleans and checks the code, stores it, and sends a request
 * through ApiClient. Its callbacks restore the button and pass the JSON to
 * handleActivationResponse, which copies the account fields into preferences and then either opens
 * MasterActivity or shows the server's message. The remember-me flag is saved as soon as the box
 * changes; when it is set, onCreate runs activation at once using the stored code. When no
 * language preference exists yet, onStart asks for one and restarts the screen.
 */
package ps.intro.zuzu.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import ps.intro.iptvupdate.ApiClient;
import ps.intro.iptvupdate.ApiError;
import ps.intro.iptvupdate.AppPrefs;
import ps.intro.iptvupdate.R;
import ps.intro.zuzu.ui.dialog.LanguageDialog;
import cn.pedant.SweetAlert.SweetAlertDialog;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText codeEditText;
    private ProgressBar loginProgress;
    private Button activateButton;
    private CheckBox rememberMeCheckBox;
    private TextView macText;

    /**
     * Read once in onCreate. Later checkbox toggles only update the preference, so activate()
     * keeps using this cached value until the screen is created again.
     */
    private Boolean rememberMe = false;

    /**
     * finish() takes the login screen off the back stack, so Back from MasterActivity does not
     * return here.
     */
    private void openMasterActivity() {
        startActivity(new Intent(this, MasterActivity.class));
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_activate:
                activate();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Apply the saved UI language before the layout is inflated
        int appLang = AppPrefs.getPreferences(this).getInt("SP_APPLICATION_LANGUAGE", 2);
        String lang = "en";
        // Maps the stored number to a language code: 1 is ar, 2 is en, 3 is fr and 4 is tr. Any
        // other value, such as 0, keeps the initial "en".
        switch (appLang) {
            case 1:
                lang = "ar";
                break;
            case 2:
                lang = "en";
                break;
            case 3:
                lang = "fr";
                break;
            case 4:
                lang = "tr";
                break;
            default:
                break;
        }
        // Every branch leaves lang non-empty, so this block always runs.
        if (lang.length() > 0) {
            Locale locale = new Locale(lang);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        codeEditText = (EditText) findViewById(R.id.txt_code);
        rememberMeCheckBox = (CheckBox) findViewById(R.id.cbx_remember_me);
        loginProgress = (ProgressBar) findViewById(R.id.pbar_login);
        activateButton = (Button) findViewById(R.id.btn_activate);
        macText = (TextView) findViewById(R.id.txt_mac);

        loginProgress.getIndeterminateDrawable().setColorFilter(0xFFFFFFFF, android.graphics.PorterDuff.Mode.MULTIPLY);

        // The box is checked before its listener is attached, so setting the initial state writes
        // nothing back.
        rememberMe = AppPrefs.getPreferences(this).getBoolean("SP_VAR_REMEMBER_ME", false);
        rememberMeCheckBox.setChecked(rememberMe);

        activateButton.setOnClickListener(this);
        rememberMeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Saved on every toggle, so the next launch sees the new choice even if activation
                // is never pressed.
                AppPrefs.getPreferences(LoginActivity.this).edit().putBoolean("SP_VAR_REMEMBER_ME", isChecked).apply();
            }
        });
        macText.setText(AppPrefs.getMacAddress(this));

        // Auto-login: with the field still empty, activate() falls back to the saved code.
        if (rememberMe) {
            activate();
        }
    }

    private void showError(String error) {
        SweetAlertDialog errorDialog = new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.ERROR_TYPE);
        errorDialog.setTitleText(getResources().getString(R.string.txt_error));
        errorDialog.setCancelable(true);
        errorDialog.setContentText(error);
        errorDialog.show();
    }

    private void activate() {
        String code = this.codeEditText.getText().toString().trim();
        // Keeps digits only; for example, "123-456 789" becomes "123456789", which has nine digits
        // and passes the length check.
        code = code.replaceAll("[^0-9]","");
        // The saved code is used only when nothing numeric was typed and remember-me was set at
        // startup.
        if (code.length() == 0 && rememberMe) {
            code = AppPrefs.getPreferences(this).getString("SP_VAR_ACTIVATION_CODE", "");
        }
        // Fewer than nine digits is rejected, and so is a missing saved code, which reads as ""
        // with length 0.
        if (code.length() < 9) {
            showError(getResources().getString(R.string.txt_enter_activation_code_please));
            return;
        }
        // The button stays hidden while the request runs; both callbacks show it again.
        activateButton.setVisibility(View.GONE);
        loginProgress.setVisibility(View.VISIBLE);

        // Stored before the server answers, so a rejected code is still kept, and
        // handleActivationResponse writes it back into the field.
        AppPrefs.getPreferences(this).edit().putString("SP_VAR_ACTIVATION_CODE", code).apply();

        JSONObject params = new JSONObject();
        try {
            params.put("mode", "active");
            // Sent as the string "true" or "false", read from the preference rather than the
            // cached field.
            params.put("remember_me", "" + AppPrefs.getPreferences(this).getBoolean("SP_VAR_REMEMBER_ME", false));
        } catch (JSONException e) {
            e.printStackTrace();
            loginProgress.setVisibility(View.GONE);
            activateButton.setVisibility(View.VISIBLE);
        }

        ApiClient.getInstance().request(params, new ApiClient.ApiObjectCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                loginProgress.setVisibility(View.GONE);
                activateButton.setVisibility(View.VISIBLE);
                handleActivationResponse(response);
            }

            @Override
            public void onError(ApiError error) {
                loginProgress.setVisibility(View.GONE);
                activateButton.setVisibility(View.VISIBLE);
                Toast.makeText(LoginActivity.this, getResources().getString(R.string.txt_activation_failed), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Every field is read and stored before the status is checked. If a key is missing, getString
     * throws, the catch below ends the method with no dialog and no navigation, and only the
     * fields already applied remain stored.
     */
    private void handleActivationResponse(JSONObject response) {
        try {
            int status = response.getInt("status");
            String message = "" + response.getString("message");
            AppPrefs.getPreferences(this).edit().putString("SP_VAR_ACTIVATION_USERNAME", response.getString("username")).apply();
            AppPrefs.getPreferences(this).edit().putString("SP_VAR_ACTIVATION_PASSWORD", response.getString("password")).apply();
            AppPrefs.getPreferences(this).edit().putString("SP_VAR_SUBSCRIPTION_EXPIRE_DATE", response.getString("expire")).apply();
            AppPrefs.getPreferences(this).edit().putString("SP_VAR_ACTIVATION_CODE_ID", response.getString("code_id")).apply();
            AppPrefs.getPreferences(this).edit().putString("SP_VAR_APP_UPDATE_URL", response.getString("update_url")).apply();
            AppPrefs.getPreferences(this).edit().putString("SP_VAR_APP_APK_URL", response.getString("apk_page")).apply();
            AppPrefs.getPreferences(this).edit().putString("SP_VAR_FORCE_UPDATE_CONTENT", response.getString("force_update")).apply();
            AppPrefs.getPreferences(this).edit().putString("SP_VAR_VIDEO_HOST", response.getString("host")).apply();
            AppPrefs.getPreferences(this).edit().putString("SP_USER_AGENT", response.getString("user_agent")).apply();
            // Status 100 shows the message plus the expiry date and then opens MasterActivity.
            // Status 101 opens it with no message. Any other status refills the code field and
            // shows the server's message as an error.
            if (status == 100) {
                String expireDateStr = getResources().getString(R.string.txt_your_account_expires_on);
                AppPrefs.showMessage(this, getResources().getString(R.string.txt_congratulations), message + ".\n" + expireDateStr + AppPrefs.getPreferences(this).getString("SP_VAR_SUBSCRIPTION_EXPIRE_DATE", ""));
            } else if (status != 101) {
                this.codeEditText.setText(AppPrefs.getPreferences(this).getString("SP_VAR_ACTIVATION_CODE", ""));
                showError(message);
                return;
            }
            // Reached only for status 100 or 101.
            openMasterActivity();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // No language chosen yet: ask for one and restart this screen with it
        if (AppPrefs.getPreferences(this).getInt("SP_APPLICATION_LANGUAGE", 0) == 0) {
            LanguageDialog languageDialog = new LanguageDialog();
            languageDialog.setListener(new LanguageDialog.LanguageDialogListener() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onLanguageSelected(int lang) {
                    Intent intent = new Intent(LoginActivity.this, LoginActivity.class);
                    LoginActivity.this.startActivity(intent);
                    LoginActivity.this.finish();
                }
            });
            languageDialog.show(getSupportFragmentManager(), "language_fragment");
        }
    }

}
