/*
 * Connectivity checks plus setup for WebView requests: classifying URLs by host, building an
 * access-token cookie for the app's own domains, and adding a configured user agent for networking
 * hosts. setCustomAgentAndCookie ties these together. It first tries to set the cookie, then
 * appends the agent only when isCustomUserAgentApplicable agrees. Both host checks parse the URL
 * with java.net.URL and treat any parse failure as no match.
 */
package com.sollezo.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.sollezo.ApplicationManager;
import com.sollezo.eventsmanager.AppConfigurationProvider;
import com.sollezo.nativenetworking.NetworkingManager;

import java.net.URL;
import java.util.Locale;

/**
 * Holds only static methods and no state.
 */
public class NetworkUtils {

    /**
     * All four conditions must hold: a non-empty URL, a networking host (hosts containing
     * "eventhost" included), the feature enabled in configuration, and a configured agent value.
     */
    public static boolean isCustomUserAgentApplicable(String currentUrl) {
        if (TextUtils.isEmpty(currentUrl)) {
            return false;
        }

        if (!isNetworkingHost(currentUrl, true)) {
            return false;
        }

        if (!AppConfigurationProvider.isCustomUserAgentEnabled()) {
            return false;
        }

        String customUserAgent = AppConfigurationProvider.getCustomUserAgent();

        // A configured value equal to "null" in any case is treated as unset.
        if (TextUtils.isEmpty(customUserAgent) || customUserAgent.equalsIgnoreCase("null")) {
            return false;
        }

        return true;
    }

    public static boolean isMobileDataConnected(Context context) {

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;

        if (cm != null) {
            networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        }

        // A missing ConnectivityManager or no network of the mobile type gives false.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Does nothing when getSollezoCookie returns null, i.e. for foreign hosts or when there is no
     * access token.
     */
    public static void setSollezoCookie(Context context, String url) {
        String cookie = getSollezoCookie(context, url);

        if (TextUtils.isEmpty(cookie)) {
            return;
        }

        CookieManager cookieManager = CookieManager.getInstance();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            cookieManager.setCookie(url, cookie, null);
        } else {
            cookieManager.setCookie(url, cookie);
        }
    }

    public static String getSollezoCookie(Context context, String url) {

        if (!isSollezoHost(url)) {
            return null;
        }

        String token = NetworkingManager.getInstance(context).getSollezoAccessToken();

        if (TextUtils.isEmpty(token)) {
            return null;
        }

        // Produces "ut=<token>; path=/"; path=/ applies the cookie to every path on the matched
        // host.
        return "ut=" + token + "; path=/";
    }

    public static boolean isSollezoHost(String url) {
        if (url == null) {
            return false;
        }

        if (TextUtils.isEmpty(url)) {
            return false;
        }

        String host = null;

        // A URL without a known scheme, such as "example.org", throws here and leaves host null,
        // which gives false below.
        try {
            URL uri = new URL(url);
            host = uri.getHost();
        } catch (Exception e) {

        }

        if (host == null) {
            return false;
        }

        // Matches the three listed domains and any of their subdomains through isHostInDomain.
        return isHostInDomain(host, "eventhost-de.example") || isHostInDomain(host, "eventhost-com.example") || isHostInDomain(host, "eventhost-fr.example");
    }

    /**
     * Lower-cases with Locale.ROOT so the comparison does not depend on the device language.
     */
    private static boolean isHostInDomain(String host, String domain) {
        String normalizedHost = host.toLowerCase(Locale.ROOT);
        return normalizedHost.equals(domain) || normalizedHost.endsWith("." + domain);
    }

    public static boolean isInternetActivated(Context context) {
        // The Wi-Fi check runs first; mobile data is checked only when Wi-Fi is not connected.
        return isWifiConnected(context) || isMobileDataConnected(context);
    }

    public static boolean isNetworkingHost(String url, boolean allowSollezo) {
        if (url == null) {
            return false;
        }

        if (TextUtils.isEmpty(url)) {
            return false;
        }

        String host = null;

        try {
            URL uri = new URL(url);
            host = uri.getHost();
        } catch (Exception e) {

        }

        if (host == null) {
            return false;
        }

        // Uses substring matching, not domain matching, so any host containing these words
        // anywhere qualifies.
        if (allowSollezo && host.contains("eventhost")) {
            return true;
        }

        return host.contains("facebook") || host.contains("linkedin");
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;

        if (cm != null) {
            networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        }

        return networkInfo != null && networkInfo.isConnected();
    }

    public static void setCustomAgentAndCookie(final Context context, WebView v, String currentUrl) {

        // The cookie step runs for every URL, whether or not the user agent is changed afterwards.
        setSollezoCookie(context, currentUrl);

        // Custom user agent only for networking hosts when enabled in the configuration
        if (!isCustomUserAgentApplicable(currentUrl)) {
            return;
        }

        if (v.getSettings() == null) {
            return;
        }

        String currentUserAgent = v.getSettings().getUserAgentString();

        if (currentUserAgent == null) {
            return;
        }

        String userAgent = AppConfigurationProvider.getCustomUserAgent();

        if (userAgent == null) {
            return;
        }

        // Skips hosts whose agent already contains the configured value, so repeated calls on the
        // same WebView do not append it twice.
        if (currentUserAgent.contains(userAgent)) {
            return;
        }

        String branchName = ApplicationManager.getInstance(context).getApplicationBranch();

        // Appends " <agent>/<branch>", e.g. current "UA", agent "X" and branch "b" give "UA X/b".
        String finalUserAgent = currentUserAgent.concat(" ").concat(userAgent).concat("/").concat(branchName);

        v.getSettings().setUserAgentString(finalUserAgent);
    }
}
