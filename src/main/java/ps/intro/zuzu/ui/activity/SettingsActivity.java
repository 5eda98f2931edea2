/*
 * Shows a settings screen as a three-column grid of six actions: lock packages, reset, refresh
 * packages, autorun on boot, user demand and language. onCreate first applies the stored language
 * to the resources, then inflates the layout and calls initViews, which builds the item list and
 * attaches the adapter. Each grid cell is a SettingsItemHolder whose click calls select() on the
 * SettingsItem at its bound position. Each item opens its own dialog, and on confirm it acts on
 * the shared app preferences, the channel database, ContentManager or ApiClient.
 */
package ps.intro.zuzu.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ps.intro.iptvupdate.ApiClient;
import ps.intro.iptvupdate.ApiError;
import ps.intro.iptvupdate.AppPrefs;
import ps.intro.iptvupdate.R;
import ps.intro.zuzu.content.ChannelDbHelper;
import ps.intro.zuzu.content.ContentManager;
import ps.intro.zuzu.content.model.Category;
import ps.intro.zuzu.ui.dialog.ConfirmDialog;
import ps.intro.zuzu.ui.dialog.DemandDialog;
import ps.intro.zuzu.ui.dialog.LanguageDialog;
import ps.intro.zuzu.ui.dialog.PasswordDialog;
import cn.pedant.SweetAlert.SweetAlertDialog;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Grid cell view holder. It keeps the adapter position from the last bind so a click can find
     * the matching entry in the activity's items list.
     */
    class SettingsItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Set on every bind, so a recycled holder always points at the item it currently shows
         * rather than the one it was created for.
         */
        private int position;
        private LinearLayout container;
        private ImageView icon;
        private TextView titleView;

        public SettingsItemHolder(View view) {
            super(view);
            container = (LinearLayout) view.findViewById(R.id.holder);
            icon = (ImageView) view.findViewById(R.id.img_item);
            titleView = (TextView)view.findViewById(R.id.txt_title);
            // The click listener is on the inner container, so only taps inside that view trigger
            // the item's action.
            container.setOnClickListener(this);
        }

        /**
         * Reads the icon and title from items at this position. The caller must keep the position
         * within 0..items.size()-1, or get() throws.
         */
        public void bind(int position) {
            this.position = position;
            icon.setImageResource(items.get(position).iconResId);
            titleView.setText(items.get(position).title);
        }

        @Override
        public void onClick(View v) {
            // Dispatches to the anonymous SettingsItem built in initViews; each one decides which
            // dialog to show.
            items.get(position).select();
        }
    }

    /**
     * Adapter over the activity's items list. It has a single view type, and every row uses the
     * main_menu_item layout.
     */
    class SettingsAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((SettingsItemHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            // Logs on every call, and RecyclerView calls this often during layout.
            Log.i("Items Count: ", "" + items.size());
            return items.size();
        }

        public void bindItem(SettingsItemHolder holder, int position) {
            holder.bind(position);
        }

        /**
         * Inflates with attachToRoot false so RecyclerView can attach the view itself; viewType is
         * ignored because all cells look the same.
         */
        public SettingsItemHolder createHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.main_menu_item, parent, false);
            return new SettingsItemHolder(view);
        }
    }

    /**
     * One grid entry: display data plus the action run when it is tapped. Grid order comes from
     * the order items are added in initViews, not from type.
     */
    abstract class SettingsItem {
        public int type;
        public String title;
        public int iconResId;

        public abstract void select();
    }

    /**
     * Filled once in initViews and never changed afterwards, so the adapter's count stays at six.
     */
    private List<SettingsItem> items;
    private Toolbar toolbar;
    private Button backButton;
    private RecyclerView menuList;
    private RecyclerView.LayoutManager layoutManager;
    private SettingsAdapter adapter;
    private TextView expireDateText;

    /**
     * Must run after setContentView, because it looks up views by id, and after the locale is
     * applied, because titles are read from resources here.
     */
    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        backButton = (Button) findViewById(R.id.btn_back);
        expireDateText = (TextView) findViewById(R.id.txt_expire_date);
        // When no expiry date is stored, the label shows only the prefix.
        expireDateText.setText("Expires on: " + AppPrefs.getPreferences(this).getString("SP_VAR_SUBSCRIPTION_EXPIRE_DATE", ""));
        items = new ArrayList<>();

        //region lock packages menu
        SettingsItem lockItem = new SettingsItem() {
            @Override
            public void select() {
                PasswordDialog passwordDialog;
                // An empty stored lock password decides which dialog mode is used: MODE 3 when
                // none is set, MODE 0 otherwise.
                if (AppPrefs.getPreferences(SettingsActivity.this).getString("SP_VAR_PACKAGES_LOCK_PASSWORD", "").length() == 0) {
                    passwordDialog = new PasswordDialog();
                    Bundle args = new Bundle();
                    args.putInt("MODE", 3);
                    passwordDialog.setArguments(args);
                    passwordDialog.setCallback(new PasswordDialog.PasswordCallback() {
                        @Override
                        public void onResult(boolean correct) {
                            // On a correct result a ConfirmDialog tagged lock_packages is shown;
                            // otherwise a short toast asks for a valid password.
                            if (correct) {
                                final ConfirmDialog confirmDialog = new ConfirmDialog();
                                confirmDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                                    @Override
                                    public void onConfirm() {

                                    }

                                });
                                confirmDialog.show(SettingsActivity.this.getSupportFragmentManager(), "lock_packages");
                            } else {
                                Toast.makeText(SettingsActivity.this, R.string.txt_enter_valid_password, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    passwordDialog = new PasswordDialog();
                    Bundle args = new Bundle();
                    args.putInt("MODE", 0);
                    passwordDialog.setArguments(args);
                    passwordDialog.setCallback(new PasswordDialog.PasswordCallback() {
                        @Override
                        public void onResult(boolean correct) {
                            if (correct) {
                                final ConfirmDialog confirmDialog = new ConfirmDialog();
                                confirmDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                                    @Override
                                    public void onConfirm() {

                                    }

                                });
                                confirmDialog.show(SettingsActivity.this.getSupportFragmentManager(), "lock_packages");
                            } else {
                                // Uses the application context and a long toast with literal text,
                                // unlike the first branch, which uses the string resource.
                                Toast.makeText(getApplicationContext(), "Wrong Password", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
                // Both branches reach this line, so exactly one password dialog is shown per tap,
                // in whichever mode the branch chose.
                passwordDialog.show(SettingsActivity.this.getSupportFragmentManager(), "password_fragment");

            }
        };
        lockItem.type = 0;
        lockItem.title = getResources().getString(R.string.txt_lock_packages);
        lockItem.iconResId = R.drawable.ic_lock_outline_black_24dp;
        //endregion
        //region reset menu
        SettingsItem resetItem = new SettingsItem() {
            @Override
            public void select() {
                // Same dialog setup as the refresh and autorun items: title, content, Yes/No texts
                // and a visible cancel button, with only the confirm button wired.
                SweetAlertDialog dialog = new SweetAlertDialog(SettingsActivity.this, SweetAlertDialog.WARNING_TYPE);
                dialog.setTitleText(getResources().getString(R.string.txt_are_you_sure));
                dialog.setContentText(getResources().getString(R.string.txt_reset_desc));
                dialog.setCancelText(getResources().getString(R.string.txt_no));
                dialog.setConfirmText(getResources().getString(R.string.txt_yes));
                dialog.showCancelButton(true);
                dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        // Wipes every preference, including the lock password, autorun flag,
                        // language and expiry date, then empties the channel tables before opening
                        // login.
                        AppPrefs.getPreferences(SettingsActivity.this).edit().clear().apply();
                        ChannelDbHelper dbHelper = new ChannelDbHelper(SettingsActivity.this);
                        dbHelper.clearTables();
                        dbHelper.close();
                        // Starts LoginActivity and finishes this screen, so Back from login does
                        // not return to settings for the cleared session.
                        startActivity(new Intent(SettingsActivity.this, LoginActivity.class));
                        finish();
                        // Dismisses through the captured outer variable; it is the same dialog
                        // that was passed in as sweetAlertDialog.
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        };
        resetItem.type = 1;
        resetItem.title = getResources().getString(R.string.txt_reset);
        resetItem.iconResId = R.drawable.ic_autorenew_black_24dp;
        //endregion
        //region Refresh packages
        SettingsItem refreshItem = new SettingsItem() {
            @Override
            public void select() {
                SweetAlertDialog dialog = new SweetAlertDialog(SettingsActivity.this, SweetAlertDialog.WARNING_TYPE);
                dialog.setTitleText(getResources().getString(R.string.txt_are_you_sure));
                dialog.setContentText(getResources().getString(R.string.txt_refresh_packages_desc));
                dialog.setCancelText(getResources().getString(R.string.txt_no));
                dialog.setConfirmText(getResources().getString(R.string.txt_yes));
                dialog.showCancelButton(true);
                dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        // Tables are emptied before loadPackages runs, so the stored channel data
                        // is gone even if the reload then fails.
                        Toast.makeText(SettingsActivity.this, R.string.txt_updating_packages, Toast.LENGTH_SHORT).show();
                        ChannelDbHelper dbHelper = new ChannelDbHelper(SettingsActivity.this);
                        dbHelper.clearTables();
                        dbHelper.close();
                        // The true flag is passed through to loadPackages; the two callbacks only
                        // report the outcome with a toast and do not touch the grid.
                        ContentManager.getInstance().loadPackages(new ContentManager.PackageCallback() {
                            @Override
                            public void onLoaded(List<Category> categories) {
                                Toast.makeText(SettingsActivity.this, R.string.txt_packages_updated_successfully, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onError(Exception exception) {
                                Toast.makeText(SettingsActivity.this, R.string.txt_packages_updated_failed, Toast.LENGTH_SHORT).show();
                            }

                        }, true);
                        // The dialog closes right after loadPackages returns, without waiting for
                        // either callback.
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        };
        refreshItem.type = 5;
        refreshItem.title = getResources().getString(R.string.txt_refresh_packages);
        refreshItem.iconResId = R.drawable.ic_autorenew_black_24dp;
        //endregion
        //region Autorun application
        SettingsItem autorunItem = new SettingsItem() {
            @Override
            public void select() {
                // Read once when the item is tapped. Both the message and the value written on
                // confirm depend on this snapshot. Example: stored false shows the enable text,
                // and Yes writes true.
                boolean autorunEnabled = AppPrefs.getPreferences(SettingsActivity.this).getBoolean("SP_VAR_AUTORUN_ON_BOOT", false);
                String message;
                if (!autorunEnabled) {
                    message = getResources().getString(R.string.txt_enable_autorun_desc);
                } else {
                    message = getResources().getString(R.string.txt_disable_autorun_desc);
                }
                SweetAlertDialog dialog = new SweetAlertDialog(SettingsActivity.this, SweetAlertDialog.WARNING_TYPE);
                dialog.setTitleText(getResources().getString(R.string.txt_are_you_sure));
                dialog.setContentText(message);
                dialog.setCancelText(getResources().getString(R.string.txt_no));
                dialog.setConfirmText(getResources().getString(R.string.txt_yes));
                dialog.showCancelButton(true);
                dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        // Writes the inverse of the snapshot, so each confirmed dialog toggles the
                        // flag once; No leaves it unchanged.
                        if(autorunEnabled) {
                            AppPrefs.getPreferences(SettingsActivity.this).edit().putBoolean("SP_VAR_AUTORUN_ON_BOOT", false).apply();
                        } else {
                            AppPrefs.getPreferences(SettingsActivity.this).edit().putBoolean("SP_VAR_AUTORUN_ON_BOOT", true).apply();
                        }
                        sweetAlertDialog.dismiss();
                    }
                });
                dialog.show();
            }
        };
        autorunItem.type = 2;
        autorunItem.title = getResources().getString(R.string.txt_autorun_application);
        autorunItem.iconResId = R.drawable.ic_auto_flash;
        //endregion
        //region User demand
        SettingsItem demandItem = new SettingsItem() {
            @Override
            public void select() {
                DemandDialog dialog = new DemandDialog();
                dialog.setCallback(new DemandDialog.DemandCallback() {
                    @Override
                    public void onSubmit(String name, String description) {
                        // Request body: mode "demand", the user's name, and title, which carries
                        // the description text from the dialog.
                        JSONObject request = new JSONObject();
                        try {
                            request.put("mode", "demand");
                            request.put("name", name);
                            request.put("title", description);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        ApiClient.getInstance().request(request, new ApiClient.ApiObjectCallback() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                try {
                                    // A success toast appears only when status equals 100. A
                                    // missing or non-integer status throws and shows the failure
                                    // toast instead; other numeric statuses show nothing.
                                    int status = response.getInt("status");
                                    if(status == 100) {
                                        Toast.makeText(SettingsActivity.this, R.string.txt_request_submited_successfully, Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException exception) {
                                    exception.printStackTrace();

                                    Toast.makeText(SettingsActivity.this, R.string.txt_request_submit_failed, Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onError(ApiError error) {
                                // Logs the error's code, URL and message joined with pipes, then shows
                                // the same failure toast used for a bad response.
                                Log.e("RESPONSE", error.getCode() + "|" + error.getUrl() + "|" + error.getMessage() + "error");
                                Toast.makeText(SettingsActivity.this, R.string.txt_request_submit_failed, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                dialog.show(SettingsActivity.this.getSupportFragmentManager(), "user_demand");
                // Called after show, so the dialog can only be closed through its own buttons, not
                // by tapping outside or pressing Back.
                dialog.setCancelable(false);
            }
        };
        demandItem.type = 3;
        demandItem.title = getResources().getString(R.string.txt_user_demand);
        demandItem.iconResId = R.drawable.ic_account_circle_black_24dp;
        //endregion
        //region Language settings
        SettingsItem languageItem = new SettingsItem() {
            @Override
            public void select() {
                LanguageDialog dialog = new LanguageDialog();
                dialog.setListener(new LanguageDialog.LanguageDialogListener() {
                    @Override
                    public void onLanguageSelected(int selectedLanguage) {
                        // The home screen behind and this screen start again, in the chosen language.
                        Intent home = new Intent(SettingsActivity.this, MasterActivity.class);
                        home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivities(new Intent[]{home, new Intent(SettingsActivity.this, SettingsActivity.class)});
                        finish();
                    }

                    @Override
                    public void onCancel() {

                    }

                });
                dialog.show(SettingsActivity.this.getSupportFragmentManager(), "language_fragment");
            }

        };
        languageItem.type = 4;
        languageItem.title = getResources().getString(R.string.txt_language);
        languageItem.iconResId = R.drawable.ic_language_black_24dp;

        //endregion

        items.add(lockItem);
        items.add(resetItem);
        items.add(refreshItem);
        items.add(autorunItem);
        items.add(demandItem);
        items.add(languageItem);

        // The toolbar must be set as the support action bar before getSupportActionBar() is used,
        // or that call returns null and the title line throws.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.txt_settings));
        backButton.setOnClickListener(this);
        menuList = (RecyclerView) findViewById(R.id.rv_menu);
        // Three columns, so the six items fill two rows of three, in the order they were added.
        layoutManager = new GridLayoutManager(this, 3);
        adapter = new SettingsAdapter();
        menuList.setLayoutManager(layoutManager);
        menuList.setAdapter(adapter);

    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener, and it closes the screen like the
        // home action does.
        if (v.getId() == R.id.btn_back) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts as en, so any stored value outside 1–4 falls through the default branch and
        // English is used.
        String lang = "en";
        // Defaults to 2 when nothing is stored, which maps to en. Example: a stored 3 selects fr,
        // and 1 selects ar.
        int selectedLanguage = AppPrefs.getPreferences(this).getInt("SP_APPLICATION_LANGUAGE", 2);
        switch (selectedLanguage) {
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

        if (lang.length() > 0) {
            // Updates both the JVM default locale and the base context's resource configuration,
            // so strings loaded after this point use the chosen language.
            Locale myLocale = new Locale(lang);
            Locale.setDefault(myLocale);
            Configuration config = new Configuration();
            config.locale = myLocale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }
        // Inflated only after the locale change, so the layout's own text resources resolve in the
        // selected language.
        setContentView(R.layout.activity_settings);
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's home/up action closes the screen; every other menu id is passed to the
            // superclass.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
