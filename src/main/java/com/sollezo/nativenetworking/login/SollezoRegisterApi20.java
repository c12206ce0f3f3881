/*
 * Supplies ScribeJava with fixed OAuth 2.0 endpoints for the registration flow. Only the
 * authorization page differs from the login definition, and callers get one shared instance
 * through instance().
 */
package com.sollezo.nativenetworking.login;

import com.github.scribejava.core.builder.api.DefaultApi20;

/**
 * ScribeJava API definition for the registration page. It shares the token endpoint with
 * SollezoLoginApi20.
 */
public class SollezoRegisterApi20 extends DefaultApi20 {

    /**
     * Lazy holder: the instance is created once, when instance() first loads this class, and class
     * initialization makes that thread-safe.
     */
    public static class RegisterInstanceHolder {
        public static final SollezoRegisterApi20 instance = new SollezoRegisterApi20();

        public static SollezoRegisterApi20 getInstance() {
            return instance;
        }
    }

    public static SollezoRegisterApi20 instance() {
        return RegisterInstanceHolder.getInstance();
    }

    @Override
    public String getAccessTokenEndpoint() {
        return "https://www.vendor.example/o/token/";
    }

    @Override
    public String getAuthorizationBaseUrl() {
        return "https://m.vendor.example/register.html?show_loading=false";
    }
}
