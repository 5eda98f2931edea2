/*
 * Sends JSON requests to one server endpoint and hands the parsed answer or an ApiError back
 * through the main-looper handler. Both request overloads work the same way on the calling thread:
 * they read the URL from resources and merge the stored activation code, device MAC and
 * credentials into the caller's params. They then queue post on one worker thread, so requests run
 * one at a time in the order they were made. post returns the raw body or throws ApiError. Each
 * overload parses that body as an array or an object, and a parse failure becomes an ApiError with
 * code -1.
 */
package ps.intro.iptvupdate;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// Singleton client of the app's server: each request is a JSON object POSTed to R.string.api_url
// on a worker thread; the answer or the error is delivered on the main thread.

public class ApiClient {

    public interface ApiCallback {
        void onLoaded(JSONArray array);
        void onError(ApiError error);
    }

    public interface ApiObjectCallback {
        void onSuccess(JSONObject response);
        void onError(ApiError error);
    }

    /**
     * Created on the first getInstance call and kept for the rest of the process.
     */
    private static ApiClient instance = null;

    /**
     * A single worker thread, so a slow request holds back every request queued after it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper so callbacks can update views directly.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private ApiClient() {
    }

    public static ApiClient getInstance() {
        if (instance == null)
            instance = new ApiClient();
        return instance;
    }

    // The answer is a JSON array.
    public void request(JSONObject params, final ApiCallback callback) {
        // Application.getContext needs Application.onCreate to have run before any request is
        // made.
        final String url = Application.getContext().getString(R.string.api_url);
        // withCredentials writes into the caller's params object itself, so that object also gains
        // the four credential keys.
        final String body = withCredentials(params).toString();
        executor.execute(() -> {
            try {
                // A body that is a JSON object rather than an array throws JSONException here and
                // is reported as error -1.
                final JSONArray array = new JSONArray(post(url, body));
                handler.post(() -> callback.onLoaded(array));
            } catch (ApiError e) {
                handler.post(() -> callback.onError(e));
            } catch (JSONException e) {
                // Here the status was 200 but the body did not parse, so -1 stands for "no usable
                // status".
                handler.post(() -> callback.onError(new ApiError(-1, url, e.getMessage())));
            }
        });
    }

    // The answer is a JSON object.
    public void request(JSONObject params, final ApiObjectCallback callback) {
        final String url = Application.getContext().getString(R.string.api_url);
        final String body = withCredentials(params).toString();
        executor.execute(() -> {
            try {
                final JSONObject object = new JSONObject(post(url, body));
                handler.post(() -> callback.onSuccess(object));
            } catch (ApiError e) {
                handler.post(() -> callback.onError(e));
            } catch (JSONException e) {
                handler.post(() -> callback.onError(new ApiError(-1, url, e.getMessage())));
            }
        });
    }

    // Adds the stored activation code, the device MAC and the account credentials.
    private JSONObject withCredentials(JSONObject params) {
        // Preferences that were never stored are sent as empty strings.
        Context context = Application.getContext();
        SharedPreferences prefs = AppPrefs.getPreferences(context);
        try {
            params.put("code", prefs.getString("SP_VAR_ACTIVATION_CODE", ""));
            params.put("mac", AppPrefs.getMacAddress(context));
            params.put("username", prefs.getString("SP_VAR_ACTIVATION_USERNAME", ""));
            params.put("password", prefs.getString("SP_VAR_ACTIVATION_PASSWORD", ""));
        } catch (JSONException e) {
            // A failed put is only logged, and params goes out with whatever keys were added
            // before the failure.
            Log.e("API_CLIENT", "" + e.getMessage());
        }
        return params;
    }

    // POSTs body as UTF-8 JSON and returns the answer's text; any status but 200 is an error.
    private String post(String url, String body) throws ApiError {
        // This stays -1 until a status is read. An IOException before the response therefore
        // carries -1, and one thrown while reading the body carries 200.
        int code = -1;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            // try-with-resources closes the request stream before the status is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            code = connection.getResponseCode();
            // Any status other than 200, including 201 or 204, is thrown as ApiError. ApiError is
            // not an IOException, so the catch below skips it, while finally still disconnects.
            if (code != HttpURLConnection.HTTP_OK)
                throw new ApiError(code, url, "HTTP " + code + " " + connection.getResponseMessage());
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                // The body is read in chunks of up to 8192 bytes until read returns -1.
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1)
                    answer.write(buffer, 0, n);
            }
            // Bytes are decoded only after all of them have arrived, so a multi-byte UTF-8
            // character split across two chunks is still decoded correctly.
            return new String(answer.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e("API_CLIENT", url + ": " + e.getMessage());
            // A null exception message becomes the text "null" through string concatenation.
            throw new ApiError(code, url, "" + e.getMessage());
        } finally {
            // Runs after success and after every error, so the connection is always released.
            if (connection != null)
                connection.disconnect();
        }
    }
}
