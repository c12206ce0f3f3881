/*
 * Prepares URLs and request headers for loading assets with Glide and for handing links to other
 * apps. getUrlWithHeaders pairs a URL with the headers built by getLazyHeaders. The intent helpers
 * recognise mailto, tel and intent schemes and strip one fixed intent prefix.
 */
package com.sollezo.utils;

import android.content.Context;
import android.text.TextUtils;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.sollezo.ApplicationManager;
import com.sollezo.eventsmanager.AppConfigurationProvider;

import java.util.HashMap;
import java.util.Map;

public class UrlUtils {

    /**
     * Returns null for a null context or URL. The header Authorization "Token <token>" is added
     * only when a token exists, a private assets domain is configured and the URL starts with that
     * domain, so other hosts get no token. A fixed desktop-browser User-Agent is always added.
     */
    public static LazyHeaders getLazyHeaders (Context context, String url) {
        if (context == null) {
            return null;
        }
        if (url == null) {
            return null;
        }
        Map<String, String> headersMap = new HashMap<>();
        String token = ApplicationManager.getInstance(context).getAssetsAuthorizationToken();
        String privateDomain = AppConfigurationProvider.getPrivateAssetsDomain();
        if (!TextUtils.isEmpty(token) && privateDomain != null && url.startsWith(privateDomain)) {
            headersMap.put("Authorization", "Token " + token);
        }

        headersMap.put("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_2) AppleWebKit / 537.36(KHTML, like Gecko) Chrome  47.0.2526.106 Safari / 537.36");

        LazyHeaders.Builder headersBuilder = new LazyHeaders.Builder();
        for (Map.Entry<String, String> entry : headersMap.entrySet()) {
            headersBuilder.addHeader(entry.getKey(), entry.getValue());
        }
        return headersBuilder.build();
    }

    public static String getUrlForIntentView (String url) {
        if (url == null) {
            return null;
        }
        String newUrl = url;
        // String.replace removes every occurrence of the prefix, not only the leading one; a URL
        // without the prefix comes back unchanged.
        if (newUrl.startsWith("intent://play.app.goo.gl/?link=")) {
            newUrl = newUrl.replace("intent://play.app.goo.gl/?link=", "");
        }
        return newUrl;
    }

    public static GlideUrl getUrlWithHeaders (Context context, String url) {
        if (context == null) {
            return null;
        }
        if (url == null) {
            return null;
        }
        // Both null checks have passed here, so getLazyHeaders returns a built header set rather
        // than null.
        return new GlideUrl(url, getLazyHeaders(context, url));
    }

    public static boolean isUrlForIntentView (String url) {
        if (url == null) {
            return false;
        }
        // Matching is by case-sensitive prefix only, so "MAILTO:" is not recognised.
        return url.startsWith("mailto:") || url.startsWith("tel:") || url.startsWith("intent:");
    }

}
