/*
 * Performs one HTTP request for a GlideUrl, follows redirects by hand, and hands back the response
 * stream with its content length. A caller may first set a request method and body through the
 * setters, then calls loadData, which passes the URL and headers to fetchWithRedirects. That
 * method builds a connection through the ConnectionFactory, keeps it and the success stream in the
 * public fields, and recurses on 3xx responses. Failures produce an HttpUrlFetcher with a null
 * stream and length 0 rather than an exception. After reading, the caller calls cleanup to close
 * the stream and disconnect.
 */
package com.sollezo.utils;

import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.load.model.GlideUrl;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Map;

public class CustomHttpUrlFetcher {

    /**
     * Together with loadData starting the count at 1, this allows three redirects to be followed.
     * The fourth would arrive with redirects = 5 and return an empty result.
     */
    private static final int MAXIMUM_REDIRECTS = 5;
    public final GlideUrl glideUrl;
    public final int timeoutMs;
    public final CustomHttpUrlFetcher.ConnectionFactory connectionFactory;

    /**
     * Holds the connection of the latest hop. It is replaced on each recursion after cleanup and
     * read again by cleanup.
     */
    public HttpURLConnection connection;

    /**
     * Set only on a 2xx response, so that cleanup can close the stream the caller was given.
     */
    public InputStream inputStream;

    /**
     * Both are applied on every hop, so a body set here is written again to each redirect target.
     */
    public String requestMethod, requestBody;

    public CustomHttpUrlFetcher(GlideUrl glideUrl) {
        this.glideUrl = glideUrl;
        // 30 s are used for both the connect and the read timeout.
        this.timeoutMs = 30000;
        this.connectionFactory = new CustomHttpUrlFetcher.DefaultHttpUrlConnectionFactory();
    }
    /**
     * Integer division groups status classes, e.g. 204 / 100 = 2. A status of -1 gives 0 and so
     * counts as neither success nor redirect.
     */
    public static boolean isSuccessCode(int statusCode) {
        return statusCode / 100 == 2;
    }

    public static boolean isRedirectCode(int statusCode) {
        return statusCode / 100 == 3;
    }

    /**
     * Returns the response stream from the connection
     *
     * @param urlConnection The connection request response
     * @return The response stream from the connection
     */
    public final InputStream getStream(final HttpURLConnection urlConnection) throws IOException {
        InputStream inputStream;

        inputStream = urlConnection.getInputStream();
        // The stream is recorded before returning so that cleanup can close it later.
        this.inputStream = inputStream;

        return inputStream;
    }

    /**
     * Safe to call more than once: connection is nulled after disconnecting, and closing an
     * already closed stream has no further effect.
     */
    public void cleanup() {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                // Ignored
            }
        }
        if (connection != null) {
            connection.disconnect();
        }
        connection = null;
    }

    public final HttpUrlFetcher fetchWithRedirects(URL url,
                                        int redirects,
                                        URL lastFetchUrl,
                                        Map<String, String> headers,
                                        boolean ignoreHeaders) throws IOException {
        // Exceeding the limit is logged and returns an empty result instead of throwing.
        if (redirects >= MAXIMUM_REDIRECTS) {
            Log.e("HttpException", "Too many (> " + MAXIMUM_REDIRECTS + ") redirects!");
            return new HttpUrlFetcher();
        } else {
            // Comparing the URLs using .equals performs additional network I/O and is generally broken.
            try {
                // Only a URL that redirects to itself is caught here, because lastFetchUrl is just
                // the previous hop. Longer cycles end through the redirect limit.
                if (lastFetchUrl != null && url.toURI().equals(lastFetchUrl.toURI())) {
                    Log.e("HttpException", "In re-direct loop");
                    return new HttpUrlFetcher();
                }
            } catch (URISyntaxException e) {
                // Do nothing, this is best effort.
            }
        }

        connection = connectionFactory.build(url);
        if (requestMethod != null) {
            connection.setRequestMethod(requestMethod);
        }
        // Redirect hops pass true, so the GlideUrl headers are sent only on the first request.
        if (!ignoreHeaders) {
            for (Map.Entry<String, String> headerEntry : headers.entrySet()) {
                connection.addRequestProperty(headerEntry.getKey(), headerEntry.getValue());
            }
        }
        connection.setConnectTimeout(timeoutMs);
        connection.setReadTimeout(timeoutMs);
        connection.setUseCaches(false);
        connection.setDoInput(true);
        // Setting doOutput before writing lets the body be sent. With a method still at its
        // default, doOutput makes HttpURLConnection send the request as POST.
        if (requestBody != null) {
            connection.setDoOutput(true);
            OutputStreamWriter outputStreamWriter = null;
            try {
                // OutputStreamWriter without a charset argument encodes with the platform default
                // charset.
                outputStreamWriter = new OutputStreamWriter(connection.getOutputStream());
                outputStreamWriter.write(requestBody);
                outputStreamWriter.flush();
                outputStreamWriter.close();
            } catch (Exception e) {
                e.printStackTrace();
                // On a write failure the connection is torn down and the exception rethrown;
                // loadData turns it into an empty result.
                cleanup();
                throw e;
            } finally {
                if (outputStreamWriter != null) {
                    try {
                        outputStreamWriter.close();
                    } catch (IOException ignored) {
                        // Ignored
                    }
                }
            }
        }

        // Automatic following is turned off so that redirects go through the count, loop and
        // header rules above.
        connection.setInstanceFollowRedirects(false);
        connection.connect();
        final int statusCode = connection.getResponseCode();
        if (isSuccessCode(statusCode)) {
            // getStream sets the stream so that it's closed in cleanup.
            // The content length is -1 when the server sends no length header.
            return new HttpUrlFetcher(getStream(connection), connection.getContentLength());
        } else if (isRedirectCode(statusCode)) {
            String redirectUrlString = connection.getHeaderField("Location");
            if (TextUtils.isEmpty(redirectUrlString)) {
                Log.e("HttpException", "Received empty or null redirect url");
                return new HttpUrlFetcher();
            }
            // A relative Location is resolved against the current URL, so "/img/a.png" keeps the
            // current scheme and host.
            URL redirectUrl = new URL(url, redirectUrlString);
            // The current hop is closed before recursing, because the recursion overwrites the
            // connection field.
            cleanup();
            return fetchWithRedirects(redirectUrl, redirects + 1, url, headers, true);
        } else if (statusCode == -1) {
            Log.e("HttpException", "INVALID_STATUS_CODE" + statusCode);
            cleanup();
            return new HttpUrlFetcher();
        } else {
            Log.e("HttpException", connection.getResponseMessage() + statusCode);
            cleanup();
            return new HttpUrlFetcher();
        }
    }

    public HttpUrlFetcher loadData() {
        try {
            // The redirect count starts at 1 for the initial request. Exceptions from URL
            // building, connecting or reading the status code are printed and turned into an empty
            // result.
            return fetchWithRedirects(glideUrl.toURL(), 1, null, glideUrl.getHeaders(), false);
        } catch (Exception e) {
            e.printStackTrace();
            return new HttpUrlFetcher();
        }
    }

    /**
     * Despite the parameter name, the string is stored as the request body and written as text by
     * fetchWithRedirects; it must be set before loadData.
     */
    public void setOutputStream(String targetUrl) {
        requestBody = targetUrl;
    }

    /**
     * The method string is passed to HttpURLConnection.setRequestMethod, which throws for names it
     * does not support; that exception becomes an empty result in loadData.
     */
    public void setRequestMethod(String type) {
        requestMethod = type;
    }

    /**
     * Result holder: a successful fetch fills both fields, and the no-argument constructor leaves
     * stream null and contentLength 0 to signal failure.
     */
    public static class HttpUrlFetcher {
        public InputStream stream;
        public int contentLength;

        public HttpUrlFetcher() {
        }

        public HttpUrlFetcher(InputStream inputStream, int contentLength) {
            this.stream = inputStream;
            this.contentLength = contentLength;
        }

        public InputStream getInputStream() {
            return stream;
        }

        public int getContentLength() {
            return contentLength;
        }
    }

    public static class DefaultHttpUrlConnectionFactory
            implements ConnectionFactory {
        @Override
        public HttpURLConnection build(URL url) throws IOException {
            // Wraps the platform connection with Firebase Performance monitoring; the cast assumes
            // an http or https URL.
            return (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
        }
    }

    /**
     * Lets the connection source be swapped, though the constructor always installs
     * DefaultHttpUrlConnectionFactory.
     */
    public interface ConnectionFactory {
        HttpURLConnection build(URL url) throws IOException;
    }
}
