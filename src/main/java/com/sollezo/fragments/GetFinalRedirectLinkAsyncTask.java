/*
 * Resolves a URL to the address it finally redirects to, off the main thread, and reports the
 * result back. doInBackground runs getFinalRedirectLink on the stored url. onPostExecute then
 * hands the result and the original url to the callback on the main thread. The context is held
 * weakly and is read only to look up the assets authorization token for each request.
 */
package com.sollezo.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.sollezo.ApplicationManager;
import com.sollezo.eventsmanager.AppConfigurationProvider;
import com.sollezo.interfaces.AsyncResponse;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class GetFinalRedirectLinkAsyncTask extends AsyncTask<Void, Void, String>{

    public final WeakReference<Context> contextRef;
    public AsyncResponse callback;
    public String url;

    public GetFinalRedirectLinkAsyncTask(Context context, String url, AsyncResponse callback) {
        this.contextRef = new WeakReference<>(context);
        this.url = url;
        this.callback = callback;
    }

    @Override
    public String doInBackground(Void... params) {
        return getFinalRedirectLink(url);
    }

    @Override
    public void onPostExecute(String urlFinal) {
        callback.processAsyncResponseFinish(urlFinal, this.url);
    }

    /**
     * Follows redirects by hand, one connection per hop, and returns the last URL reached. On any
     * exception it returns the URL of the hop that failed, which is the original url if the first
     * request fails.
     */
    public final String getFinalRedirectLink(String url) {
        String finalURL = url;
        boolean redirect = false;
        HttpURLConnection connection = null;
        try {
            // The loop ends only when a response is not a 3xx carrying a Location header, or when
            // an exception is thrown.
            while (true) {
                URL obj = new URL(finalURL);
                connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(obj.openConnection());
                // Automatic redirects are turned off so that each Location header can be read here
                // and the next hop opened by the loop.
                connection.setInstanceFollowRedirects(false);
                connection.setUseCaches(false);
                connection.setRequestMethod("GET");
                connection.addRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_2) AppleWebKit / 537.36(KHTML, like Gecko) Chrome  47.0.2526.106 Safari / 537.36");

                String assetsAuthorizationToken = ApplicationManager.getInstance(contextRef.get()).getAssetsAuthorizationToken();
                String privateAssetsDomain = AppConfigurationProvider.getPrivateAssetsDomain();

                // the token is only sent with the first request
                if (!redirect && !TextUtils.isEmpty(assetsAuthorizationToken) && url.startsWith(privateAssetsDomain)) {
                    // The domain test is made against the original url argument rather than
                    // finalURL, the URL of the current hop.
                    connection.addRequestProperty("Authorization", "Token " + ApplicationManager.getInstance(contextRef.get()).getAssetsAuthorizationToken());
                }

                connection.connect();
                // normally, 3xx is redirect
                int status = connection.getResponseCode();

                if (status >= 300 && status < 400) {
                    // get redirect url from "location" header field
                    String newUrl = connection.getHeaderField("Location");
                    if(newUrl != null) {
                        finalURL = new URL(obj, newUrl).toString();
                        System.out.println("redirected url: " + newUrl);
                        // The code is read from the same connection, so it is the same 3xx value
                        // and the branch below continues the loop with the new URL.
                        status = connection.getResponseCode();
                        if (status != HttpURLConnection.HTTP_OK) {
                            redirect = true;
                            connection.disconnect();
                            continue;
                        }
                    }
                }

                connection.disconnect();
                return finalURL;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (connection != null) {
                connection.disconnect();
            }
        }
        return finalURL;
    }
}
