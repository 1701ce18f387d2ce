/*
 * Stand-in for Firebase Remote Config, written for this project from its callers.
 * The values come from the project's stand-in server: the Java system property
 * federfarma.server holds its origin (e.g. http://127.0.0.1:8080) and GET {origin}/remote-config
 * answers a JSON object of string values. Unset, there is no server and every fetch fails.
 */
package com.google.firebase.remoteconfig;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.tasks.Task;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FirebaseRemoteConfig {
    static final long DEFAULT_FETCH_INTERVAL_SECONDS = 12 * 60 * 60;
    private static FirebaseRemoteConfig instance;
    private final Handler main = new Handler(Looper.getMainLooper());
    private Map<String, String> values = new HashMap<>();
    private long minimumFetchIntervalMs = DEFAULT_FETCH_INTERVAL_SECONDS * 1000;
    private Long fetchedAt;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null)
            instance = new FirebaseRemoteConfig();
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        minimumFetchIntervalMs = settings.minimumFetchIntervalInSeconds * 1000;
        Task<Void> task = new Task<>();
        task.setResult(null);
        return task;
    }

    /**
     * Fetches the values on a background thread and activates them on the main thread, where the
     * task completes: true once new values are active, false when the last fetch is recent enough
     * to keep the values it brought. Fails when there is no server or it can't be read.
     */
    public Task<Boolean> fetchAndActivate() {
        Task<Boolean> task = new Task<>();
        String origin = System.getProperty("federfarma.server");
        if (origin == null) {
            task.setException(new IOException("No remote config server: the federfarma.server property is not set"));
        } else if (fetchedAt != null && SystemClock.elapsedRealtime() - fetchedAt < minimumFetchIntervalMs) {
            task.setResult(false);
        } else {
            new Thread(() -> {
                try {
                    Map<String, String> fetched = fetch(new URL(origin + "/remote-config"));
                    main.post(() -> {
                        values = fetched;
                        fetchedAt = SystemClock.elapsedRealtime();
                        task.setResult(true);
                    });
                } catch (Exception e) {
                    main.post(() -> task.setException(e));
                }
            }).start();
        }
        return task;
    }

    /** The active value, or "" for an unknown key. */
    public String getString(String key) {
        String value = values.get(key);
        return value != null ? value : "";
    }

    private static Map<String, String> fetch(URL url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("Remote config: HTTP " + connection.getResponseCode() + " from " + url);
            try (InputStream in = connection.getInputStream()) {
                JSONObject json = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                Map<String, String> fetched = new HashMap<>();
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    fetched.put(key, json.getString(key));
                }
                return fetched;
            }
        } finally {
            connection.disconnect();
        }
    }
}
