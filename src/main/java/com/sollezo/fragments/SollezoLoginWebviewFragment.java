/*
 * Runs a login flow inside a WebView and turns the special links it meets into app navigation or a
 * social login. onCreateView builds the progress bar and WebView, loads the current meglink and
 * installs a client that intercepts each navigation. URLs starting with "meglink" or "meg-" are
 * either passed to FragmentLauncher or, in sollezo-only mode, turned into a SOLLEZO login through
 * NetworkingManager. Any other URL is loaded in place and becomes the current meglink. The meglink
 * field and the base fragment's meglink and parameters are kept in step through setLink, and the
 * social authorization flags are reset when the view is destroyed unless a meglink hand-off is
 * pending.
 */
package com.sollezo.fragments;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.sollezo.ApplicationManager;
import com.sollezo.LocalizationManager;
import com.sollezo.R;
import com.sollezo.dialogs.DialogUtils;
import com.sollezo.dialogs.MegDialogManager;
import com.sollezo.eventsmanager.AppConfigurationProvider;
import com.sollezo.main.FragmentLauncher;
import com.sollezo.main.eventbus.BroadcastEvent;
import com.sollezo.meglinks.Meglink;
import com.sollezo.meglinks.MeglinkParameter;
import com.sollezo.meglinks.MeglinkParameterUtils;
import com.sollezo.meglinks.MeglinkUtils;
import com.sollezo.nativenetworking.NetworkingBaseFragment;
import com.sollezo.nativenetworking.NetworkingManager;
import com.sollezo.utils.ColorUtils;
import com.sollezo.utils.MainUtils;
import com.sollezo.utils.NetworkUtils;
import com.sollezo.utils.Utils;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SollezoLoginWebviewFragment extends NetworkingBaseFragment
        implements View.OnClickListener {

    /**
     * Set in onCreateView and nulled in onDestroyView, which is why onKey and
     * onOptionsItemSelected check it before use.
     */
    public WebView webView;
    public ProgressBar progressBar;

    /**
     * Stays null until setLink runs; while null, loadMeglinkUrl loads nothing and a
     * SOCIAL_LOGIN_URL broadcast is allowed to supply the page.
     */
    public Meglink meglink = null;
    public String title = null;

    /**
     * Set when a meglink URL is handed to FragmentLauncher and cleared in each onResume; while it
     * is true, onDestroyView leaves the social authorization flags as they are.
     */
    public boolean redirectingToMeglink = false;

    /**
     * The title is read back in onCreateView and localized into the activity title in onResume.
     */
    public static SollezoLoginWebviewFragment newInstance(String title) {
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_TITLE", title);
        SollezoLoginWebviewFragment fragment = new SollezoLoginWebviewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Called from onCreateView after the settings are applied; when the link is on the networking
     * host, cookies and all WebStorage data are removed first, so the page opens without values
     * kept from earlier sessions.
     */
    public final void loadMeglinkUrl() {
        // If the meglink points to the networking host, clear cookies and local storage:
        if (meglink != null && NetworkUtils.isNetworkingHost(meglink.getLink(), false)) {
            Utils.clearCookies(getActivity());

            // Clear local storage:
            WebStorage.getInstance().deleteAllData();
        }

        if (meglink != null && !TextUtils.isEmpty(meglink.getLink())) {
            // setLink runs before the load so the base fragment already holds the link's
            // parameters, and the agent and cookie are set for this exact URL before loadUrl.
            setLink(meglink);
            NetworkUtils.setCustomAgentAndCookie(getActivity(), webView, meglink.getLink());
            webView.loadUrl(meglink.getLink());
        }
    }

    /**
     * Returns true to hide the bar and false to show it. With no bar or no meglink it hides; with
     * no parameter list or no show_loading parameter it shows. Otherwise the value is inverted:
     * show_loading=false parses to false and hides, show_loading=true shows, and any other text
     * such as "yes" also parses to false and hides.
     */
    public final boolean isLoadingIndicatorHidden() {
        if (progressBar == null) return true;
        if (meglink == null) return true;
        ArrayList<MeglinkParameter> params = meglink.getParameters();
        if (params == null) return false;

        boolean hasParam = MeglinkParameterUtils.hasParameter(params,
                MeglinkUtils.MeglinkParams.show_loading.name());

        if (!hasParam) return false;

        String loadingAttributeString = MeglinkParameterUtils.getParameter(params,
                MeglinkUtils.MeglinkParams.show_loading.name());

        return !Boolean.parseBoolean(loadingAttributeString);
    }

    /**
     * Must run after webView is assigned. Initial scale 1 together with the wide viewport and
     * overview mode opens pages zoomed out to their full width, and LOAD_NO_CACHE makes each load
     * skip the cache.
     */
    public final void configureWebSettings() {
        // Configure webview options
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setFocusableInTouchMode(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setUseWideViewPort(true);
        webView.setInitialScale(1);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // form data
        webView.getSettings().setSaveFormData(true);
    }

    public final void setupWebViewClient() {
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // The bar is hidden after every page, whatever show_loading says.
                if (progressBar != null) progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // The bar is shown only when show_loading does not ask to hide it, as decided in
                // isLoadingIndicatorHidden.
                if (progressBar != null && !isLoadingIndicatorHidden()) progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler sslErrorHandler, SslError error) {
                // The dialog needs an activity, so when the fragment is detached no dialog is
                // shown.
                if (getActivity() == null) return;

                MegDialogManager dialogManager = new MegDialogManager(getActivity());
                dialogManager.showOnReceivedSslErrorDialog(view, sslErrorHandler);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The agent and cookie are applied to every intercepted URL, including the meglink
                // ones that are never loaded.
                NetworkUtils.setCustomAgentAndCookie(getActivity(), view, url);

                // Get the meglink
                if (url.startsWith("meglink") || url.startsWith("meg-")) {
                    // Outside sollezo-only mode, hand the meglink over to the fragment launcher
                    if (!AppConfigurationProvider.isSollezoOnly()) {
                        // Raised before the hand-off so that, if this view is destroyed before the
                        // next onResume, onDestroyView skips resetting the authorization flags.
                        redirectingToMeglink = true;

                        Bundle bundle = new Bundle();
                        bundle.putParcelable("MEGLINK_BUNDLE", new Meglink(url));
                        bundle.putParcelable("REDIRECT_MEGLINK", getRedirectMeglink());
                        FragmentLauncher.handleMeglink(getActivity(), bundle);
                        return true;
                    } else {
                        // In sollezo-only mode, verify the authorization progress from the networking manager
                        boolean isAuthorizingWithSollezo = NetworkingManager.getInstance(getActivity())
                                .isAuthorizingWithSocial(getActivity(), "SHARED_PREFERENCE_SOLLEZO_AUTHORIZATION_IN_PROGRESS");

                        // When the flag is false, nothing happens and the URL is still consumed by
                        // the return at the end of this branch.
                        if (isAuthorizingWithSollezo) {
                            // If preference key is true, an sollezo request is in progress so override this
                            if (getMegLinkParameters() == null) {
                                // With no meglink parameters the URL is consumed without logging
                                // in. The sollezo in-progress flag is cleared only when app-level
                                // login is disabled.
                                if (!AppConfigurationProvider.isAppLevelLoginEnabled()) {
                                    NetworkingManager.getInstance(getActivity())
                                            .setSocialAuthorizationInProgress(getActivity(), "SHARED_PREFERENCE_SOLLEZO_AUTHORIZATION_IN_PROGRESS", false);
                                }
                                return true;
                            }

                            // getMegLink() passes the meglink held by the base fragment, that is,
                            // the one last given to setLink, not the intercepted url.
                            showProgressDialog();
                            NetworkingManager.getInstance(getActivity())
                                    .signUpOrLoginWithSocial(getActivity(),
                                            getMegLink(),
                                            NetworkingManager.NetworkingAuthenticationType.DYNAMIC_LOGIN,
                                            NetworkingManager.NetworkingAuthenticationService.SOLLEZO);
                        }
                    }

                    // Every URL with a meglink prefix returns true, so the WebView never loads it
                    // itself.
                    return true;
                }

                // Any other url is loaded in the webview and kept as the current meglink
                meglink.setLinkWithParameters(url);
                // The same Meglink object is updated in place and passed to setLink again, so the
                // base fragment's meglink and parameters follow the new page.
                setLink(meglink);

                // Loading by hand and returning true keeps the agent and cookie set above for this
                // request.
                view.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    public String displayLoginFailedValidationMessage(String errorMessage, NetworkingManager.NetworkingAuthenticationService networkingAuthenticationService) {
        // The superclass builds the message text; here it is shown as a short toast.
        errorMessage = super.displayLoginFailedValidationMessage(errorMessage, networkingAuthenticationService);
        DialogUtils.showToast(getActivity(), errorMessage, Toast.LENGTH_SHORT);
        return null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void handleBroadcastEvent(BroadcastEvent broadcastEvent) {
        // The authentication-in-progress flag is cleared for every event, even a null one, before
        // any checks.
        ApplicationManager.getInstance(getActivity()).getAppSharedPreferences().edit()
                .putBoolean("SHARED_PREFERENCE_AUTHENTICATION_IN_PROGRESS", false).apply();

        if (broadcastEvent == null) return;
        if (broadcastEvent.getBroadcastEventAction() == null) return;

        // A SOCIAL_LOGIN_URL event carries the meglink of the social login page; it is loaded
        // only if no meglink has been set yet.
        if (broadcastEvent.getBroadcastEventAction() == BroadcastEvent.BroadcastEventAction.SOCIAL_LOGIN_URL) {

            // Read the social login URL and load it in the webview if exists:
            Meglink meglinkResult = broadcastEvent.getMeglink();
            // Example: if a meglink was already set by loadMeglinkUrl, a later SOCIAL_LOGIN_URL
            // event is ignored and the page shown is not replaced.
            if (meglink == null && meglinkResult != null && !TextUtils.isEmpty(meglinkResult.getLink())) {
                setLink(meglinkResult);
                // After setLink, meglink is meglinkResult, so the cookie is set for the same link
                // that is loaded.
                NetworkUtils.setCustomAgentAndCookie(getActivity(), webView, meglink.getLink());
                webView.loadUrl(meglinkResult.getLink());
            }

        }

        // Pass the event on to the base fragment
        super.handleBroadcastEvent(broadcastEvent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs before any view exists. It starts the social login only in sollezo-only mode.
        updateFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.webview_fragment, container, false);

        if (getArguments() != null) {
            title = getArguments().getString("BUNDLE_TITLE");
        }

        // Initialize the progress bar
        progressBar = rootView.findViewById(R.id.progress_bar);
        // The spinner is tinted with the primary color and stays hidden until onPageStarted shows
        // it.
        progressBar.setIndeterminate(true);
        progressBar.getIndeterminateDrawable().setColorFilter(ColorUtils.getPrimaryColor(), PorterDuff.Mode.MULTIPLY);
        progressBar.setVisibility(View.GONE);

        // Intialize the webview
        webView = rootView.findViewById(R.id.webview);
        // loadMeglinkUrl is called before setupWebViewClient, so the client is installed only
        // after the first loadUrl has been issued.
        configureWebSettings();
        loadMeglinkUrl();
        setupWebViewClient();

        // The options menu is enabled, but onCreateOptionsMenu adds no items here.
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Opens the URL currently shown in the WebView in an outside browser.
        if (id == R.id.openURLButton) {

            if(webView == null) {
                return false;
            }

            MainUtils.openInBrowser(getActivity(), webView.getUrl());
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyView() {
        // reset the webViewClient
        WebviewFragment.destroyWebView(webView);

        // reset the web view object
        webView = null;

        // The flag reset below runs after super.onDestroyView, and only when no meglink hand-off
        // is pending.
        super.onDestroyView();

        // Reset the social authorization progress unless a meglink redirect is under way
        if (!redirectingToMeglink) {
            // Clears every social authorization flag, including the SOLLEZO key that
            // shouldOverrideUrlLoading reads.
            NetworkingManager.getInstance(getActivity()).resetAllSocialAuthorizationInProgress(getActivity());
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Acts only on the back key's release; returning false when there is no history lets other
        // handlers deal with the key.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_UP) {
            // WebView
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }

        return false;
    }

    @Override
    public void onResume() {

        // Title:
        if (!TextUtils.isEmpty(title)) {
            // The stored title is passed to LocalizationManager.getString before it is shown.
            getActivity().setTitle(LocalizationManager.getString(title));
        }

        super.onResume();

        // Cleared on each resume, so a destroy that comes after returning here resets the
        // authorization flags again.
        redirectingToMeglink = false;

        configureDrawerIndicatorVisibility(true);

        // Change back SOFT_INPUT_ADJUST_PAN to SOFT_INPUT_ADJUST_RESIZE
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Hide the floating button
        handleFloatingButtonVisibility(View.GONE);

        // Switch to SOFT_INPUT_ADJUST_PAN while paused
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    /**
     * meglinkResult must not be null, because its parameters are read; the field and both
     * base-fragment values are always set together.
     */
    public void setLink(Meglink meglinkResult) {
        meglink = meglinkResult;

        // Set the corresponding meglink object in the networking base fragment
        setMeglink(meglinkResult);

        // Set the associated meglink parameters in the networking base fragment
        setMegLinkParameters(meglinkResult.getParameters());
    }

    @Override
    public void updateFragment() {
        // Outside sollezo-only mode this does nothing.
        if (!AppConfigurationProvider.isSollezoOnly()) return;

        // Starts the SOLLEZO login using the same preference key that shouldOverrideUrlLoading
        // checks later to tell whether a login is in progress.
        NetworkingManager networkingManager = NetworkingManager.getInstance(getActivity());
        networkingManager.loginToSocialNetwork(getActivity(),
                "SHARED_PREFERENCE_SOLLEZO_AUTHORIZATION_IN_PROGRESS",
                NetworkingManager.NetworkingAuthenticationService.SOLLEZO,
                NetworkingManager.NetworkingAuthenticationType.DYNAMIC_LOGIN, getRedirectMeglink());
    }
}
