package ps.intro.iptvupdate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ps.intro.zuzu.ui.activity.LoginActivity;

// Starts the activation screen after the device boots, when autorun is on in the settings.
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())
                && AppPrefs.getPreferences(context).getBoolean("SP_VAR_AUTORUN_ON_BOOT", false)) {
            Intent login = new Intent(context, LoginActivity.class);
            login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(login);
        }
    }
}
