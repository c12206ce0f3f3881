package com.sollezo.nativenetworking.list;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * The app's one Volley request queue for the networking API. It is built on the application
 * context; clearInstance stops it, and the next getInstance starts a fresh one.
 */
public class VolleyNetworkQueue {

    public static VolleyNetworkQueue instance;

    public final RequestQueue requestQueue;

    public VolleyNetworkQueue(Context context) {
        // What Volley.newRequestQueue builds on API 9 and later: a disk cache and HttpURLConnection.
        File cacheDir = new File(context.getApplicationContext().getCacheDir(), "volley");
        requestQueue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()));
        requestQueue.start();
    }

    public static synchronized VolleyNetworkQueue getInstance(Context context) {
        if (instance == null) {
            instance = new VolleyNetworkQueue(context);
        }
        return instance;
    }

    public void sendJSONRequest(Request<?> request) {
        requestQueue.add(request);
    }

    /**
     * Cancels every queued or running request; their listeners are not called any more.
     */
    public void cancellAll() {
        requestQueue.cancelAll(request -> true);
    }

    public void clearInstance() {
        synchronized (VolleyNetworkQueue.class) {
            requestQueue.stop();
            if (instance == this) {
                instance = null;
            }
        }
    }
}
