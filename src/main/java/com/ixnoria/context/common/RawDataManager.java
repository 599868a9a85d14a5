package com.ixnoria.context.common;

import android.location.Location;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the raw location fixes until they are uploaded as JSON to the collector.
 */
public final class RawDataManager {

    private static final String TAG = RawDataManager.class.getSimpleName();

    private static final String RAWDATA_URL = "https://collector.ixnoria.example/rawdata";

    private static final RawDataManager INSTANCE = new RawDataManager();

    private final List<Location> fixes = new ArrayList<Location>();

    private final Object uploadLock = new Object();

    private volatile boolean ready;

    public static RawDataManager getInstance() {
        return INSTANCE;
    }

    /**
     * Set by the core service while it runs.
     */
    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void add(Location fix) {
        synchronized (fixes) {
            fixes.add(fix);
        }
    }

    /**
     * @return the number of fixes held, not yet accepted by the collector
     */
    public int size() {
        synchronized (fixes) {
            return fixes.size();
        }
    }

    /**
     * Uploads the fixes held, on a worker thread.
     *
     * @throws IllegalStateException when the core service has not made the manager ready
     */
    public void uploadNow() {
        if (!ready) {
            throw new IllegalStateException("raw data manager is not ready");
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                upload();
            }
        }, "rawdata-upload").start();
    }

    private void upload() {
        synchronized (uploadLock) {
            List<Location> batch;
            synchronized (fixes) {
                batch = new ArrayList<Location>(fixes);
            }
            if (batch.isEmpty()) {
                return;
            }
            try {
                JSONArray array = new JSONArray();
                for (Location fix : batch) {
                    array.put(new JSONObject().put("provider", fix.getProvider())
                            .put("time", fix.getTime())
                            .put("latitude", fix.getLatitude())
                            .put("longitude", fix.getLongitude())
                            .put("accuracy", fix.getAccuracy()));
                }
                byte[] body = new JSONObject().put("fixes", array).toString().getBytes("UTF-8");
                URL url = new URL(System.getProperty("acx.rawdata.url", RAWDATA_URL));
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                try {
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/json");
                    OutputStream out = conn.getOutputStream();
                    out.write(body);
                    out.close();
                    int code = conn.getResponseCode();
                    Log2.d(TAG, "[rawdata][upload] " + batch.size() + " fixes, response " + code);
                    if (code / 100 == 2) {
                        synchronized (fixes) {
                            fixes.subList(0, batch.size()).clear();
                        }
                    }
                } finally {
                    conn.disconnect();
                }
            } catch (IOException | JSONException e) {
                Log2.i(TAG, "[rawdata][upload] failed: " + e);
            }
        }
    }
}
