/*
 * Static helpers used across the app: access to the private "pref" preferences file, a lookup of
 * the device MAC address, and a plain message dialog.
 */
package ps.intro.iptvupdate;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.net.NetworkInterface;

import cn.pedant.SweetAlert.SweetAlertDialog;

public class AppPrefs {

    public static SharedPreferences getPreferences(Context context) {
        // Every caller opens the same file by name, so a value written in one place can be read in
        // any other.
        return context.getSharedPreferences("pref", Context.MODE_PRIVATE);
    }

    /**
     * The hardware address of wlan0, else eth0, else the one WifiManager reports, as
     * "AA:BB:CC:DD:EE:FF". Never null: an empty string when none can be read.
     */
    public static String getMacAddress(Context context) {
        // wlan0 is tried before eth0, and the first interface with a non-empty address wins.
        for (String name : new String[]{"wlan0", "eth0"}) {
            try {
                NetworkInterface networkInterface = NetworkInterface.getByName(name);
                byte[] address = networkInterface == null ? null : networkInterface.getHardwareAddress();
                if (address != null && address.length > 0) {
                    StringBuilder mac = new StringBuilder();
                    for (byte b : address) {
                        if (mac.length() > 0)
                            mac.append(':');
                        // %02X turns each byte into two upper-case hex digits, so byte -1 becomes
                        // FF and byte 10 becomes 0A.
                        mac.append(String.format("%02X", b));
                    }
                    return mac.toString();
                }
            } catch (Exception e) {
                // A failure on one interface is logged and the next interface is tried.
                Log.e("APP_PREFS", "" + e.getMessage());
            }
        }
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // This fallback runs only when neither interface gave an address.
        String mac = wifiManager == null || wifiManager.getConnectionInfo() == null ? null : wifiManager.getConnectionInfo().getMacAddress();
        // The result is upper-cased to match the format above, and null becomes an empty string.
        return mac == null ? "" : mac.toUpperCase();
    }

    public static void showMessage(Context context, String title, String message) {
        new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
                .setTitleText(title)
                .setContentText(message)
                .show();
    }
}
