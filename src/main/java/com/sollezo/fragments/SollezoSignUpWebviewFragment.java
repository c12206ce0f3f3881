/*
 * Shows a meglink's web page in a WebView and drives a social sign-up or login through it. In
 * sollezo-only mode, creating the fragment starts the social login. The WebViewClient then catches
 * meglink-scheme URLs from the page and passes their parameters to the sign-up or login call. In
 * other modes those URLs go to FragmentLauncher. A link arriving through a SOCIAL_REGISTRATION_URL
 * broadcast is loaded only if no link is set yet. Every change of the current link goes through
 * setLink, which keeps this class's meglink and the base class's meglink and parameters in step.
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

/**
 * Shows a web view of a meglink.
 * <p/>
 * Use the {@link SollezoSignUpWebviewFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SollezoSignUpWebviewFragment extends NetworkingBaseFragment implements View.OnClickListener {

    public WebView webView;
    public ProgressBar progressBar;

    /**
     * Current link, assigned through setLink. It is read by loadLink, by the progress rule and by
     * the URL interception.
     */
    public Meglink meglink = null;
    /**
     * Title key taken from the arguments; onResume localizes it and sets it as the activity title.
     */
    public String title3 = null;
    /**
     * Set once a meglink URL is handed to FragmentLauncher, so that onDestroyView does not reset
     * the social authorization flags.
     */
    public boolean meglinkHandled = false;

    /**
     * Use this factory method to create a new instance of
     * this fragment
     *
     * @param param1 Title
     * @return A new instance of fragment SollezoSignUpWebviewFragment.
     */
    public static SollezoSignUpWebviewFragment newInstance(String param1) {
        SollezoSignUpWebviewFragment fragment = new SollezoSignUpWebviewFragment();
        Bundle args = new Bundle();
        args.putString("BUNDLE_TITLE", param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        updateFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.webview_fragment, container, false);

        if (getArguments() != null) {
            title3 = getArguments().getString("BUNDLE_TITLE");
        }

        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        progressBar.setIndeterminate(true);
        progressBar.getIndeterminateDrawable().setColorFilter(ColorUtils.getPrimaryColor(), android.graphics.PorterDuff.Mode.MULTIPLY);
        // The bar starts hidden. onPageStarted shows it unless shouldHideProgress says otherwise.
        progressBar.setVisibility(View.GONE);

        webView = (WebView) rootView.findViewById(R.id.webview);
        configureWebView();
        loadLink();
        setupWebViewClient();

        setHasOptionsMenu(true);
        return rootView;
    }

    /**
     * Loads the current meglink into the WebView. It does nothing when meglink is null or its link
     * is empty.
     */
    public final void loadLink() {
        // clears cookies and web storage for networking hosts
        if (meglink != null && NetworkUtils.isNetworkingHost(meglink.getLink(), false)) {
            // Cookies and web storage are wiped before the custom agent and cookie are set for the
            // link below.
            Utils.clearCookies(getActivity());
            WebStorage.getInstance().deleteAllData();
        }

        if (meglink != null && !TextUtils.isEmpty(meglink.getLink())) {
            setLink(meglink);
            NetworkUtils.setCustomAgentAndCookie(getActivity(), webView, meglink.getLink());
            webView.loadUrl(meglink.getLink());
        }
    }

    // hides progress bar if instructed from meglink
    public final boolean shouldHideProgress() {
        // A missing bar or a missing link counts as hide. A link with no parameter list shows the
        // bar.
        if(progressBar == null) return true;

        if(meglink == null) return true;

        ArrayList<MeglinkParameter> parameters = meglink.getParameters();
        if(parameters == null) return false;

        // Only the exact word "true", in any letter case, shows the bar. Values such as "false" or
        // "yes" hide it, and a link without show_loading shows it.
        if (MeglinkParameterUtils.hasParameter(parameters, MeglinkUtils.MeglinkParams.show_loading.name())) {
            return !Boolean.parseBoolean(MeglinkParameterUtils.getParameter(parameters, MeglinkUtils.MeglinkParams.show_loading.name()));
        }

        return false;
    }

    public final void configureWebView() {
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);

        // Hide the zoom controls
        webView.getSettings().setDisplayZoomControls(false);

        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setFocusableInTouchMode(true);
        webView.getSettings().setDomStorageEnabled(true);

        webView.getSettings().setDefaultTextEncodingName("utf-8");

        webView.getSettings().setUseWideViewPort(true);
        // An initial scale of 1 percent, together with wide viewport and overview mode, opens
        // pages zoomed out to their overview.
        webView.setInitialScale(1);
        // Pages are always fetched from the network and never served from the WebView cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        webView.getSettings().setSaveFormData(true);
    }

    public final void setupWebViewClient() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The bar is hidden at the end of every page, whatever shouldHideProgress returns.
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                if (progressBar != null && !shouldHideProgress()) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // With no attached activity, no dialog is shown, and the handler is neither told
                // to proceed nor to cancel.
                if (getActivity() == null) {
                    return;
                }

                new MegDialogManager(getActivity()).showOnReceivedSslErrorDialog(view, handler);
            }

            // Intercepts every navigation and always returns true, so the WebView never loads a
            // URL by itself. Ordinary URLs are loaded explicitly through view.loadUrl after the
            // agent and cookie are set, and meglink or "meg-" URLs are never loaded. The URL is
            // first recorded through setLink, so getMegLinkParameters reflects the intercepted
            // link.
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String sessionUrl) {
                NetworkUtils.setCustomAgentAndCookie(getActivity(), view, sessionUrl);

                meglink.setLinkWithParameters(sessionUrl);
                setLink(meglink);

                if (sessionUrl.startsWith("meglink") || sessionUrl.startsWith("meg-")) {
                    if (AppConfigurationProvider.isSollezoOnly()) {
                        boolean isSocialAuthorizationInProgress = NetworkingManager.getInstance(getActivity()).isAuthorizingWithSocial(getActivity(), "SHARED_PREFERENCE_SOLLEZO_AUTHORIZATION_IN_PROGRESS");
                        // When no sollezo authorization is in progress, the meglink URL is
                        // consumed without any action.
                        if (!isSocialAuthorizationInProgress) return true;

                        // A meglink URL without parameters ends the attempt by clearing the
                        // in-progress flag. If app-level login is enabled, the flag stays set
                        // instead.
                        if (getMegLinkParameters() == null) {
                            if (!AppConfigurationProvider.isAppLevelLoginEnabled()) {
                                NetworkingManager.getInstance(getActivity()).setSocialAuthorizationInProgress(getActivity(), "SHARED_PREFERENCE_SOLLEZO_AUTHORIZATION_IN_PROGRESS", false);
                            }
                        }
                        else {
                            // With parameters present, a progress dialog is shown and a
                            // DYNAMIC_SIGN_UP with SOLLEZO is made, using the link recorded above.
                            showProgressDialog();
                            NetworkingManager.getInstance(getActivity()).signUpOrLoginWithSocial(getActivity(), getMegLink(), NetworkingManager.NetworkingAuthenticationType.DYNAMIC_SIGN_UP, NetworkingManager.NetworkingAuthenticationService.SOLLEZO);
                        }
                    } else {
                        // The URL is passed on as a new Meglink together with the redirect
                        // meglink. Marking it handled keeps the authorization flags from being
                        // reset in onDestroyView.
                        meglinkHandled = true;
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("MEGLINK_BUNDLE", new Meglink(sessionUrl));
                        bundle.putParcelable("REDIRECT_MEGLINK", getRedirectMeglink());
                        FragmentLauncher.handleMeglink(getActivity(), bundle);
                        return true;
                    }
                } else {
                    meglink.setLinkWithParameters(sessionUrl);
                    setLink(meglink);

                    view.loadUrl(sessionUrl);
                }

                return true;
            }
        });
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Back is acted on only at key-up and only when the WebView has history. Otherwise false
        // leaves the event to other handlers.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return false;
    }

    @Override
    public String displaySignupWithEmailPasswordFailedValidationMessage(String result) {
        // Shows the base class's message as a short toast and returns null instead of the message.
        String errorMessage = super.displaySignupWithEmailPasswordFailedValidationMessage(result);

        DialogUtils.showToast(getActivity(), errorMessage, Toast.LENGTH_SHORT);

        return null;
    }

    @Override
    public String displaySignupWithAccountFailedValidationMessage(String result) {
        // Shows the base class's message as a short toast and returns null instead of the message.
        String errorMessage = super.displaySignupWithAccountFailedValidationMessage(result);

        DialogUtils.showToast(getActivity(), errorMessage, Toast.LENGTH_SHORT);

        return null;
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBroadcastEvent(BroadcastEvent event) {
        // The authentication-in-progress preference is cleared for every event, including null
        // ones, before any check.
        ApplicationManager.getInstance(getActivity()).getAppSharedPreferences().edit().putBoolean("SHARED_PREFERENCE_AUTHENTICATION_IN_PROGRESS", false).apply();

        if (event == null) {
            return;
        }

        if (event.getBroadcastEventAction() == null) {
            return;
        }

        if (event.getBroadcastEventAction() == BroadcastEvent.BroadcastEventAction.SOCIAL_REGISTRATION_URL) {
            Meglink meglink = event.getMeglink();

            // A registration URL is loaded only when no link is set yet, so a later broadcast does
            // not replace the page already shown.
            if (this.meglink == null && meglink != null && !TextUtils.isEmpty(meglink.getLink())) {
                setLink(meglink);

                // This reads this.meglink, which setLink assigns, so setLink has to run first.
                NetworkUtils.setCustomAgentAndCookie(getActivity(), webView, this.meglink.getLink());
                webView.loadUrl(meglink.getLink());
            }
        }

        // The base class handles every non-null event with an action, after this fragment's own
        // handling.
        super.handleBroadcastEvent(event);
    }

    /**
     * The meglink must be non-null, since its parameters are read here.
     */
    public final void setLink(final Meglink meglink) {
        this.meglink = meglink;
        setMeglink(meglink);
        setMegLinkParameters(meglink.getParameters());
    }

    /**
     * No menu items are added.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // openURLButton opens the WebView's current URL in an outside browser. Every item returns
        // true, including ones not handled here.
        if (id == R.id.openURLButton) {
            if (webView == null) return false;

            MainUtils.openInBrowser(getActivity(), webView.getUrl());
        }

        return true;
    }

    @Override
    public void updateFragment() {
        // Starts the sollezo social login only in sollezo-only mode. This runs from onCreate, before
        // any view exists.
        if (!AppConfigurationProvider.isSollezoOnly()) return;

        NetworkingManager.getInstance(getActivity()).loginToSocialNetwork(getActivity(), "SHARED_PREFERENCE_SOLLEZO_AUTHORIZATION_IN_PROGRESS", NetworkingManager.NetworkingAuthenticationService.SOLLEZO, NetworkingManager.NetworkingAuthenticationType.DYNAMIC_SIGN_UP, getRedirectMeglink());
    }

    @Override
    public void onResume() {
        // The title is set before super.onResume, and only when a title key was given.
        if (!TextUtils.isEmpty(title3)) getActivity().setTitle(LocalizationManager.getString(title3));

        super.onResume();

        configureDrawerIndicatorVisibility(true);
    }

    @Override
    public void onPause() {
        super.onPause();

        handleFloatingButtonVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            // Swapping in a plain WebViewClient stops the anonymous client from calling back into
            // this fragment after its view is gone.
            webView.setWebViewClient(new WebViewClient());
        }

        webView = null;

        super.onDestroyView();

        if (!meglinkHandled) {
            // Every social authorization flag is reset when the view goes away without a meglink
            // having been handed to FragmentLauncher.
            NetworkingManager.getInstance(getActivity()).resetAllSocialAuthorizationInProgress(getActivity());
        }
    }
}
