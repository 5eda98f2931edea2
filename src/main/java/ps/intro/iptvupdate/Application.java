/*
 * Keeps the running Application in a static field set in onCreate, so any code can reach the app
 * context without being passed one.
 */
package ps.intro.iptvupdate;

import android.content.Context;

public class Application extends android.app.Application {

    private static Application instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static Application getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }
}
