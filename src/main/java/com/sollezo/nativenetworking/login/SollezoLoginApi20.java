/*
 * Supplies ScribeJava with the OAuth 2.0 token endpoint and the login authorization page as fixed
 * strings. Callers get one shared instance through instance().
 */
package com.sollezo.nativenetworking.login;

import com.github.scribejava.core.builder.api.DefaultApi20;

/**
 * ScribeJava API definition for the login page. It shares the token endpoint with
 * SollezoRegisterApi20.
 */
public class SollezoLoginApi20 extends DefaultApi20 {

    /**
     * The holder's static field is created when the holder class is first loaded, which happens on
     * the first instance() call; the JVM makes that one-time setup thread-safe.
     */
    public static class TokenInstanceHolder {
        public static final SollezoLoginApi20 instance = new SollezoLoginApi20();

        public static SollezoLoginApi20 getInstance() {
            return instance;
        }
    }

    public static SollezoLoginApi20 instance() {
        return TokenInstanceHolder.getInstance();
    }

    @Override
    public String getAccessTokenEndpoint() {
        return "https://www.vendor.example/o/token/";
    }

    @Override
    public String getAuthorizationBaseUrl() {
        return "https://m.vendor.example/login.html?show_loading=false";
    }
}
