/*
 * Shows one entry of a "more" tab inside a WebView, chosen by the type, description, title and
 * link that setValues copies from a database row; setValues has to run before onCreateView, which
 * reads those fields. A link entry loads its URL, and a detail entry writes its description HTML
 * to a cache file and loads that file. Any other type, or no type, leaves the page empty and hides
 * the progress bar. configureWebView installs a client that routes every tapped URL itself: to
 * another app, through an online PDF viewer, to the in-app meglink launcher, or back into the same
 * WebView. onResume sets the title and shows a floating button that opens the current page in a
 * browser; onPause hides it again, and onDestroyView releases the WebView and nulls the field.
 */
package com.sollezo.fragments;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.sollezo.LocalizationManager;
import com.sollezo.R;
import com.sollezo.database.DatabaseEntityHelper;
import com.sollezo.database.generated.EntityColumns;
import com.sollezo.dialogs.DialogUtils;
import com.sollezo.dialogs.MegDialogManager;
import com.sollezo.main.BaseFragment;
import com.sollezo.main.FragmentLauncher;
import com.sollezo.main.MainActivity;
import com.sollezo.meglinks.Meglink;
import com.sollezo.utils.ColorUtils;
import com.sollezo.utils.MainUtils;
import com.sollezo.utils.UrlUtils;
import com.sollezo.widget.floatingbutton.CustomFloatingActionButton;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class MoreTabFragment extends BaseFragment implements View.OnClickListener {

    public static final String TYPE_PHONE = "phone";
    public static final String TYPE_NEWS_FEED = "newsfeed";
    public static final String TYPE_DETAIL = "detail";
    public static final String TYPE_LINK = "link";
    /**
     * Compared case-insensitively, so "LINK" and "link" behave the same.
     */
    public String type;
    public String description;
    public String title;
    public String link;
    public WebView webView;

    /**
     * Returns the field as it is at call time, so after onDestroyView this gives null.
     */
    public static WebView webViewOf(MoreTabFragment fragment) {
        return fragment.webView;
    }

    public static Meglink redirectMeglinkOf(MoreTabFragment fragment) {
        return fragment.getRedirectMeglink();
    }

    /**
     * Returns true only when all of these hold: the type is link, the base floating menu setup
     * succeeds, Chrome Custom Tabs are supported, and the hosting MainActivity has a button. Any
     * failed check returns false before the button is touched.
     */
    @Override
    public boolean configureFloatingButton() {

        if (type == null) {
            return false;
        }

        if (!type.equalsIgnoreCase(TYPE_LINK)) {
            return false;
        }

        if (!super.configureFloatingMenu()) {
            return false;
        }

        if (!MainUtils.isChromeCustomTabsSupported(getActivity())) {
            return false;
        }

        final CustomFloatingActionButton floatingActionButton = ((MainActivity) getActivity())
                .getFloatingActionButton();

        if (floatingActionButton == null) {
            return false;
        }

        floatingActionButton.setOnClickListener(this);
        // onClick relies on this tag to recognise the button, so the tag must match the id it
        // tests for.
        floatingActionButton.setTag(R.id.openURLButton);
        floatingActionButton.setSize(0);
        Drawable openInBrowserDrawable = getActivity().getResources().getDrawable(R.drawable.action_open_in_browser);
        // SRC_IN keeps the icon's shape and paints it entirely in the primary color.
        openInBrowserDrawable.setColorFilter(ColorUtils.getPrimaryColor(), PorterDuff.Mode.SRC_IN);
        floatingActionButton.setIconDrawable(openInBrowserDrawable);
        floatingActionButton.setColorNormal(getResources().getColor(R.color.floating_button_normal));
        floatingActionButton.setColorPressed(getResources().getColor(R.color.floating_button_pressed));

        handleFloatingButtonVisibility(View.VISIBLE);

        return true;
    }

    @Override
    public void onClick(View view) {

        if (view == null) {
            return;
        }

        if (view.getTag() == null) {
            return;
        }

        if (view.getTag().equals(R.id.openURLButton)) {

            if (webView == null) {
                return;
            }

            // Opens the page currently shown, which after in-page navigation can differ from the
            // original link.
            MainUtils.openInBrowser(getActivity(), webView.getUrl());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.more_tab_item, container, false);

        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.VISIBLE);
        webView = (WebView) view.findViewById(R.id.more_tab_webview);
        webView.setInitialScale(0);

        if (type != null) {

            if (type.equalsIgnoreCase(TYPE_LINK)) {

                configureWebView(progressBar, link);

            } else if (type.equalsIgnoreCase(TYPE_DETAIL)) {

                if (description != null) {

                    configureWebView(progressBar, descriptionToFileUrl(getActivity(), description));

                } else {
                    progressBar.setVisibility(View.GONE);
                }
            } else {
                progressBar.setVisibility(View.GONE);
            }
        } else {
            progressBar.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        // The field is nulled after the view is released, so onClick returns early once the view
        // is gone.
        WebviewFragment.destroyWebView(webView);
        webView = null;
        super.onDestroyView();
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Only the key release counts. The back key is consumed only when the WebView has history
        // to go back to; otherwise false lets the default back handling run.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (getView() == null) {
                return false;
            }

            final WebView mWvMoreTabItem = (WebView) getView().findViewById(R.id.more_tab_webview);
            if (mWvMoreTabItem != null) {
                if (mWvMoreTabItem.canGoBack()) {
                    mWvMoreTabItem.goBack();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Every call overwrites the same description.html in the cache directory. A write failure is
     * only printed, and the URL is still returned, so the WebView then loads whatever the file
     * holds.
     */
    public final String descriptionToFileUrl(Context ctx, String content) {
        File file = new File(ctx.getCacheDir(), "description.html");
        try {
            FileWriter out = new FileWriter(file);
            out.write(content);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "file://" + file.getAbsolutePath();
    }

    @Override
    public void onPause() {
        super.onPause();
        handleFloatingButtonVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        // A non-empty title from getTitle replaces the one given to setValues. The title is then
        // used as a localization key rather than shown as-is.
        if (!TextUtils.isEmpty(getTitle())) {
            title = getTitle();
        }
        setEntity(DatabaseEntityHelper.DatabaseEntityAliases.MORE_TAB);
        getActivity().setTitle(LocalizationManager.getString(title));
        super.onResume();

        // Runs after super.onResume so the base class has finished its own setup before the button
        // is configured.
        configureFloatingButton();
    }

    public final void configureWebView(final ProgressBar progressBar, String url) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(false);
        webView.setFocusableInTouchMode(true);
        webView.setInitialScale(0);
        // LOAD_NO_CACHE makes every load fetch from the network instead of a cached copy.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);

        webView.getSettings().setBuiltInZoomControls(true);

        webView.getSettings().setDisplayZoomControls(false);

        webView.getSettings().setDomStorageEnabled(true);

        webView.getSettings().setDefaultTextEncodingName("utf-8");

        webView.loadUrl(url);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The bar is shown when each navigation starts and hidden when it finishes, so it
                // follows redirects and in-page link taps too.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // If the fragment is detached, the handler is neither told to proceed nor to
                // cancel.
                if (getActivity() == null) {
                    return;
                }

                MegDialogManager megDialogManager = new MegDialogManager(getActivity());
                megDialogManager.showOnReceivedSslErrorDialog(view, handler);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (UrlUtils.isUrlForIntentView(url)) {

                    try {

                        // send intent with another application
                        Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(UrlUtils.getUrlForIntentView(url)));
                        // If no app can take the intent, the exception is caught and a toast is
                        // shown instead.
                        startActivityForResult(sendIntent, 0);

                    } catch (Exception e) {
                        e.printStackTrace();
                        DialogUtils.showToast(
                                getActivity(),
                                LocalizationManager.getString("compatible_application_not_found"),
                                Toast.LENGTH_SHORT);
                    }
                } else if (url.endsWith("pdf") || url.endsWith("PDF")) {

                    // The suffix test is case-sensitive on "pdf" or "PDF" only, so a name ending
                    // in "Pdf" loads directly. PDFs already on docs.google are loaded as they are.
                    // Other PDFs are wrapped in the embedded gview viewer, with the URL encoded so
                    // its ':' and '/' become %3A and %2F.
                    if (url.startsWith("http://docs.google") || url.startsWith("https://docs.google")) {

                        webViewOf(MoreTabFragment.this).loadUrl(url);

                    } else {

                        String newUrl = "https://docs.google.com/gview?embedded=true&url=" + Uri.encode(url);
                        webViewOf(MoreTabFragment.this).loadUrl(newUrl);
                    }

                } else if (url.startsWith("meglink") || url.startsWith("meg-")) {

                    // The tapped meglink goes to FragmentLauncher together with this fragment's
                    // redirect meglink, in one bundle.
                    Bundle bundle = new Bundle();
                    Meglink meglink = new Meglink(url);
                    bundle.putParcelable("MEGLINK_BUNDLE", meglink);
                    bundle.putParcelable(
                            "REDIRECT_MEGLINK",
                            redirectMeglinkOf(MoreTabFragment.this));
                    FragmentLauncher.handleMeglink(getActivity(), bundle);

                } else {

                    webViewOf(MoreTabFragment.this).loadUrl(url);
                }

                return true;
            }
        });
    }

    /**
     * Only the title comes from the parameter; type, description and link are read from their
     * column keys and are null when a column is absent.
     */
    public void setValues(String title, ContentValues values) {
        type = values.getAsString(EntityColumns.MORE_TAB.TYPE);
        description = values.getAsString(EntityColumns.MORE_TAB.DESCRIPTION);
        this.title = title;
        link = values.getAsString(EntityColumns.MORE_TAB.LINK);
    }
}
