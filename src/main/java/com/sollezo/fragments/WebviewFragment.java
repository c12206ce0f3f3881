/*
 * Shows either a web link held in a Meglink or a stored HTML string in a WebView, and decides
 * where each navigation inside the page goes: an external intent, a PDF viewer, in-app meglink
 * handling, or a reload that keeps the link's parameters. onCreateView reads the title key,
 * prepares the progress bar, then applies settings, loads content and attaches the clients, so
 * meglink and htmlString must be set through the setters before the view is created. onResume sets
 * the title, then after 500 ms builds a share button or a two-item floating menu for event/news
 * entities, and their clicks reach onClick by tag. In social-login mode the fragment records
 * whether a meglink redirect was reached, and when the view is torn down without one it resets
 * pending social authorization.
 */
package com.sollezo.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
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
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.sollezo.LocalizationManager;
import com.sollezo.R;
import com.sollezo.database.DatabaseEntityHelper;
import com.sollezo.database.DatabaseUtils;
import com.sollezo.database.generated.EntityColumns;
import com.sollezo.detailview.DetailViewActionListenerManager;
import com.sollezo.dialogs.DialogUtils;
import com.sollezo.dialogs.MegDialogManager;
import com.sollezo.main.BaseActivity;
import com.sollezo.main.BaseFragment;
import com.sollezo.main.FragmentLauncher;
import com.sollezo.main.MainActivity;
import com.sollezo.meglinks.Meglink;
import com.sollezo.meglinks.MeglinkParameter;
import com.sollezo.meglinks.MeglinkParameterUtils;
import com.sollezo.meglinks.MeglinkUtils;
import com.sollezo.nativenetworking.NetworkingManager;
import com.sollezo.utils.ColorUtils;
import com.sollezo.utils.ImageUtils;
import com.sollezo.utils.MainUtils;
import com.sollezo.utils.NetworkUtils;
import com.sollezo.utils.UrlUtils;
import com.sollezo.utils.Utils;
import com.sollezo.widget.floatingbutton.CustomFloatingActionButton;
import com.sollezo.widget.floatingbutton.CustomFloatingActionsMenu;
import com.sollezo.widget.floatingbutton.FloatingActionMenuUtils;
import com.sollezo.widget.floatingbutton.library.FloatingActionButton;

import java.util.ArrayList;

public class WebviewFragment extends BaseFragment implements View.OnClickListener {
    public ProgressBar progressBar;
    public WebView webView;
    /**
     * Holds a clone of the link with the uid parameter already replaced; each ordinary navigation
     * rewrites it through setLink, so isLoadingSuppressed and the options menu see the latest link
     * and parameters.
     */
    public Meglink meglink = null;
    /**
     * Localization key taken from the BUNDLE_TITLE argument and resolved in onResume; null or
     * empty leaves the activity title unchanged.
     */
    public String titleKey = null;
    /**
     * Fallback content loaded when meglink has no link; onKey also reloads it after going back.
     */
    public String htmlString = null;
    public boolean socialLoginWebsite = false;
    public boolean legalWebsite = false;
    /**
     * Set once a meglink or meg- URL is intercepted in social-login mode; while it stays false,
     * onDestroyView resets the social authorization in progress.
     */
    public boolean socialLoginCompleted = false;
    /**
     * Created anew by configureFloatingButton or configureFloatingMenu; it stays null until one of
     * them passes its checks, and onClick ignores clicks while it is null.
     */
    public DetailViewActionListenerManager actionListenerManager;

    /**
     * True builds the floating menu with share and view-link buttons; false builds the single
     * share button.
     */
    public boolean showLinkFloatingButton = true;

    public static WebviewFragment newInstance(String title) {
        Bundle args = new Bundle();
        args.putString("BUNDLE_TITLE", title);
        WebviewFragment fragment = new WebviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Multiple-window support is on, so target-blank links and window.open requests arrive here.
     * The URL comes from the hit test result; when that yields null, nothing is opened and false
     * is returned. With custom tabs the URL opens through MainUtils and true is returned;
     * otherwise an ACTION_VIEW intent is started and false is returned.
     */
    public final void configureWebChromeClient() {
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                if (MainUtils.isChromeCustomTabsSupported(getActivity())) {
                    String url = view.getHitTestResult().getExtra();
                    if (url == null) {
                        return false;
                    }
                    MainUtils.openInBrowser(getActivity(), url);

                    return true;
                } else {
                    String url = view.getHitTestResult().getExtra();
                    if (url == null) {
                        return false;
                    }
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return false;
                }
            }
        });
    }

    /**
     * Must run before loadContent so the first load already uses these settings; with
     * LOAD_NO_CACHE every page is fetched from the network.
     */
    public final void configureWebSettings() {
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setFocusableInTouchMode(true);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setSaveFormData(true);
        // Together with JavaScriptCanOpenWindowsAutomatically, this sends new-window requests to
        // onCreateWindow in configureWebChromeClient.
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    }

    public final void configureWebViewClient() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                // A detached fragment has no activity, so no dialog is shown.
                if (getActivity() == null) {
                    return;
                }
                MegDialogManager megDialogManager = new MegDialogManager(getActivity());
                // The handler is passed to the dialog, which decides the outcome of the SSL error.
                megDialogManager.showOnReceivedSslErrorDialog(view, handler);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Runs before any branch, so URLs reloaded through view.loadUrl below also carry
                // the custom agent and cookie.
                NetworkUtils.setCustomAgentAndCookie(getActivity(), view, url);

                // Every branch ends by returning true, so the WebView never navigates by itself;
                // each URL is either sent elsewhere or loaded again explicitly.
                if (UrlUtils.isUrlForIntentView(url)) {
                    Intent intent;
                    try {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(UrlUtils.getUrlForIntentView(url)));
                        startActivityForResult(intent, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        DialogUtils.showToast(getActivity(), LocalizationManager.getString("compatible_application_not_found"), Toast.LENGTH_SHORT);
                    }
                } else if (url.endsWith("pdf") || url.endsWith("PDF")) {
                    // URLs already on docs.google load as they are, so the viewer is not wrapped
                    // inside itself.
                    if (url.startsWith("http://docs.google") || url.startsWith("https://docs.google")) {
                        view.loadUrl(url);
                    } else {
                        view.loadUrl("https://docs.google.com/gview?embedded=true&url=" + Uri.encode(url));
                    }
                } else if (url.startsWith("meglink") || url.startsWith("meg-")) {
                    if (socialLoginWebsite) {
                        socialLoginCompleted = true;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("MEGLINK_BUNDLE", new Meglink(url));
                    bundle.putParcelable("REDIRECT_MEGLINK", getRedirectMeglink());
                    FragmentLauncher.handleMeglink(getActivity(), bundle);
                } else {
                    // The l parameter of the current link is carried onto the new URL, then
                    // setLink clones and rewrites meglink, which swaps the uid parameter again and
                    // passes the parameters to the base fragment.
                    if (null != meglink) {
                        url = addLocalParameter(meglink, url);
                        meglink.setLinkWithParameters(url);
                        setLink(meglink);
                    }
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides the bar on every finish, including pages where onPageStarted never showed
                // it.
                if (null != progressBar) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (null != progressBar) {
                    // Returns true when there is no meglink or when show_loading is present but
                    // not true, so the bar stays hidden for those pages.
                    boolean loadingSuppressed = isLoadingSuppressed();
                    if (loadingSuppressed == true) {
                        return;
                    }
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Each failed check returns false and leaves the button untouched. Only event/news entities
     * that have content values get the share button. The button is hidden while its listener, tag,
     * icon and colours change, then shown again.
     */
    @Override
    public boolean configureFloatingButton() {
        if (!super.configureFloatingButton()) {
            return false;
        }

        if (getEntity() == null) {
            return false;
        }

        if (!DatabaseUtils.isEventNewsEntity(getEntity())) {
            return false;
        }

        if (getContentValues() == null) {
            return false;
        }
        String entityUuid = getContentValues().getAsString(EntityColumns.EVENT_NEWS.UUID);
        actionListenerManager = new DetailViewActionListenerManager(getActivity(), isShowSubFragment(), DatabaseEntityHelper.DatabaseEntityAliases.EVENT_NEWS, entityUuid);
        actionListenerManager.setContentValues(getContentValues());
        CustomFloatingActionButton fab = ((MainActivity) getActivity()).getFloatingActionButton();
        if (fab == null) {
            return false;
        }

        handleFloatingButtonVisibility(View.GONE);
        fab.setOnClickListener(this);
        // The tag is the string form of the resource id, which is how onClick matches it.
        fab.setTag(Integer.toString(R.id.share));
        fab.setSize(0);
        Drawable drawable = getActivity().getResources().getDrawable(R.drawable.action_share);
        drawable.setColorFilter(ColorUtils.getPrimaryColor(), PorterDuff.Mode.SRC_IN);

        fab.setIconDrawable(drawable);
        fab.setColorNormal(getResources().getColor(R.color.floating_button_normal));
        fab.setColorPressed(getResources().getColor(R.color.floating_button_pressed));
        handleFloatingButtonVisibility(View.VISIBLE);
        return true;
    }

    /**
     * Uses the same entity checks as configureFloatingButton, then needs a BaseActivity that has a
     * floating menu. Existing buttons are cleared first, so calling it from each onResume does not
     * add duplicates.
     */
    @Override
    public boolean configureFloatingMenu() {
        if (!super.configureFloatingMenu()) {
            return false;
        }

        if (getEntity() == null) {
            return false;
        }

        if (!DatabaseUtils.isEventNewsEntity(getEntity())) {
            return false;
        }

        if (getContentValues() == null) {
            return false;
        }
        String entityUuid = getContentValues().getAsString(EntityColumns.EVENT_NEWS.UUID);
        actionListenerManager = new DetailViewActionListenerManager(getActivity(), isShowSubFragment(), DatabaseEntityHelper.DatabaseEntityAliases.EVENT_NEWS, entityUuid);
        actionListenerManager.setContentValues(getContentValues());

        if (!(getActivity() instanceof BaseActivity)) {
            return false;
        }

        CustomFloatingActionsMenu floatingActionMenu = ((BaseActivity) getActivity()).getFloatingActionsMenu();
        if (floatingActionMenu == null) {
            return false;
        }

        // Reset runs only when buttons exist; an empty menu is left as it is.
        if (floatingActionMenu.getListOfFloatingButtons().size() > 0) {
            floatingActionMenu.reset();
        }

        handleFloatingActionsMenuVisibility(View.GONE);
        FloatingActionButton button = FloatingActionMenuUtils.getFloatingActionMenuButton(getActivity(), Integer.toString(R.id.share), LocalizationManager.getString("share"), R.drawable.action_share);
        button.setOnClickListener(this);
        floatingActionMenu.addButton(button);

        // Tagged with the view-link id, so onClick calls the news/event link handler.
        FloatingActionButton button2 = FloatingActionMenuUtils.getFloatingActionMenuButton(getActivity(), Integer.toString(R.id.news_view_link), LocalizationManager.getString("news_view_link"), R.drawable.action_view);
        button2.setOnClickListener(this);
        floatingActionMenu.addButton(button2);
        handleFloatingActionsMenuVisibility(View.VISIBLE);
        return true;
    }

    /**
     * Tags are compared with equals against Integer.toString of the ids, so only String tags
     * match; a view with another tag does nothing here after super.onClick.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == null) {
            return;
        }

        if (v.getTag() == null) {
            return;
        }

        if (v.getTag().equals(Integer.toString(R.id.share))) {
            if (null != actionListenerManager) {
                actionListenerManager.onShareClickListener();
            }
        } else if (v.getTag().equals(Integer.toString(R.id.news_view_link))) {
            if (null != actionListenerManager) {
                actionListenerManager.onNewsEventLinkClickListener();
            }
        }
    }

    /**
     * The open-in-browser item is added only when meglink has a non-empty link, custom tabs are
     * supported, the page is not a social-login site and the fragment is not nested.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (null == meglink) {
            return;
        }
        if (TextUtils.isEmpty(meglink.getLink())) {
            return;
        }

        if (MainUtils.isChromeCustomTabsSupported(getActivity())) {
            if (socialLoginWebsite) {
                return;
            }

            if (isNestedFragment()) {
                return;
            }

            menu.add(0, R.id.openURLButton, 0, LocalizationManager.getString("open"))
                    .setIcon(ImageUtils.getVectorDrawableWithColor(getResources(), R.drawable.action_open_in_browser, ColorUtils.getPrimaryForegroundColor()))
                    .setTitle(LocalizationManager.getString("open"))
                    .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Settings are applied before loadContent, so the first load already uses them.
        View view = inflater.inflate(R.layout.webview_fragment, container, false);
        if (getArguments() != null) {
            titleKey = getArguments().getString("BUNDLE_TITLE");
        }
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        progressBar.setIndeterminate(true);
        // The indeterminate drawable is tinted with the primary colour by multiply.
        progressBar.getIndeterminateDrawable().setColorFilter(ColorUtils.getPrimaryColor(), PorterDuff.Mode.MULTIPLY);
        progressBar.setVisibility(View.GONE);

        webView = (WebView) view.findViewById(R.id.webview);

        configureWebSettings();
        loadContent();
        configureWebViewClient();
        configureWebChromeClient();

        setHasOptionsMenu(true);

        return view;
    }

    /**
     * Stops the page, takes the WebView out of its parent and destroys it; its callbacks go to a
     * plain client from then on. A null WebView is left as it is.
     */
    public static void destroyWebView(WebView webView) {
        if (webView != null) {
            webView.setWebViewClient(new WebViewClient());
            webView.stopLoading();
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
        }
    }

    /**
     * Once webView is null, onKey and onOptionsItemSelected return false.
     */
    @Override
    public void onDestroyView() {
        destroyWebView(webView);
        webView = null;
        super.onDestroyView();
        // Leaving a social-login page before any meglink redirect was intercepted resets every
        // social authorization in progress.
        if(socialLoginWebsite){
            if(!socialLoginCompleted){
                NetworkingManager.getInstance(getActivity()).resetAllSocialAuthorizationInProgress(getActivity());
            }
        }
    }

    /**
     * Only back on key-up is handled. When history exists it goes back and returns true to consume
     * the event; otherwise false leaves the event to the caller. The HTML is reloaded when
     * htmlString is set or the URL reads about:blank.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_UP) {
            if (webView == null) {
                return false;
            }

            if (webView.canGoBack()) {
                webView.goBack();
                String url = webView.getUrl();
                if (!TextUtils.isEmpty(htmlString) || url.equalsIgnoreCase("about:blank")) {
                    webView.loadDataWithBaseURL(null, htmlString, "text/html", "utf-8", null);
                }
                return true;
            }
            return false;
        }

        return false;
    }

    /**
     * Opens the URL currently shown in the WebView, not the stored meglink.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.openURLButton) {
            if (null == webView) {
                return false;
            }
            MainUtils.openInBrowser(getActivity(), webView.getUrl());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        handleFloatingButtonVisibility(View.GONE);
        handleFloatingActionsMenuVisibility(View.GONE);
        // onResume switches the window to ADJUST_RESIZE and this restores ADJUST_PAN, so the
        // resize mode applies only while this fragment is resumed.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onResume() {
        if ((titleKey != null) && (!titleKey.isEmpty())) {
            getActivity().setTitle(LocalizationManager.getString(titleKey));
        }
        super.onResume();

        // Set DrawerToggle closed if we're on a Social Login WebviewFragment or a Legal WebviewFragment
        configureDrawerIndicatorVisibility(!socialLoginWebsite && !legalWebsite && isDrawerIndicatorVisible());
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The floating controls are built 500 ms after resume on the main looper, not straight
        // away.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            public void run() {
                configureFloatingActions();
            }
        }, 500);
    }

    public void setHtmlString(String htmlString) {
        this.htmlString = htmlString;
    }

    public void setIsSocialLoginWebsite(boolean isSocialLoginWebsite) {
        this.socialLoginWebsite = isSocialLoginWebsite;
    }

    public void setLegalWebsite(boolean legalWebsite) {
        this.legalWebsite = legalWebsite;
    }

    /**
     * meglink must not be null. The stored object is a clone with the uid parameter replaced, and
     * the base fragment receives that clone and its parameters.
     */
    public void setLink(Meglink meglink) {
        this.meglink = meglink.clone();
        replaceUidParameter(this.meglink);
        setMeglink(this.meglink);
        setMegLinkParameters(this.meglink.getParameters());
    }

    public void setShowLinkFloatingButton(boolean showLinkFloatingButton) {
        this.showLinkFloatingButton = showLinkFloatingButton;
    }

    /**
     * Runs only for links on the networking host. Cookies are cleared, and
     * WebStorage.deleteAllData removes web storage for all origins, not only this page.
     */
    public final void clearWebData() {
        if (meglink == null) {
            return;
        }

        if (!NetworkUtils.isNetworkingHost(meglink.getLink(), false)) {
            return;
        }

        Utils.clearCookies(getActivity());

        WebStorage webStorage = WebStorage.getInstance();
        webStorage.deleteAllData();
    }

    /**
     * Returns url unchanged when the host check fails, the origin has no parameters or no l
     * parameter, or the URL already has its own l. Otherwise the origin's l parameter is appended
     * and the link is rebuilt from the path and parameters, so a page opened with l keeps that l
     * as the user follows links on the same host.
     */
    public final String addLocalParameter(Meglink originMeglink, String url) {
        if (!NetworkUtils.isSollezoHost(url)) {
            return url;
        }
        if (originMeglink == null) {
            return url;
        }

        if (originMeglink.getParameters() == null) {
            return url;
        }

        if (!originMeglink.hasParameter("l")) {
            return url;
        }

        Meglink meglink = new Meglink(url);

        if (meglink.hasParameter("l")) {
            return url;
        }

        MeglinkParameter originParameter = originMeglink.getMeglinkParameter("l");
        meglink.getParameters().add(originParameter);
        String link = MeglinkUtils.getLinkWithMeglinkParameters(meglink.getPath(), meglink.getParameters());
        meglink.setLink(link);
        return meglink.getLink();
    }

    /**
     * Which controls are built depends on showLinkFloatingButton.
     */
    public final void configureFloatingActions() {
        if (isShowLinkFloatingButton()) {
            configureFloatingMenu();
        } else {
            configureFloatingButton();
        }
    }

    public final boolean isShowLinkFloatingButton() {
        return showLinkFloatingButton;
    }

    /**
     * No progress bar or no meglink gives true; no parameters gives false. With show_loading
     * present, only a value that Boolean.parseBoolean reads as true (case-insensitive "true")
     * gives false, so "false" or "yes" suppresses the bar. Without the parameter, false is
     * returned.
     */
    public final boolean isLoadingSuppressed() {
        if (progressBar == null) {
            return true;
        }

        if (meglink == null) {
            return true;
        }

        ArrayList<MeglinkParameter> meglinkParameters = meglink.getParameters();
        if (meglinkParameters == null) {
            return false;
        }

        if (MeglinkParameterUtils.hasParameter(meglinkParameters, MeglinkUtils.MeglinkParams.show_loading.name())) {
            String value = MeglinkParameterUtils.getParameter(meglinkParameters, MeglinkUtils.MeglinkParams.show_loading.name());
            boolean isShow = Boolean.parseBoolean(value);
            if (isShow == true) {
                return false;
            }

            return true;
        }

        return false;
    }

    /**
     * Stored web data is cleared first. When there is no link, htmlString loads at default scale
     * without a wide viewport; when both are empty, nothing loads. A link loads at initial scale 1
     * with a wide viewport, which with overview mode shows the page zoomed out to fit its width.
     */
    public final void loadContent() {
        clearWebData();
        if (TextUtils.isEmpty(meglink != null ? meglink.getLink() : null)) {
            if (!TextUtils.isEmpty(htmlString)) {
                webView.setInitialScale(0);
                webView.getSettings().setUseWideViewPort(false);
                webView.loadDataWithBaseURL(null, htmlString, "text/html", "utf-8", null);
            }
        } else {
            webView.setInitialScale(1);
            webView.getSettings().setUseWideViewPort(true);
            if (meglink != null && !TextUtils.isEmpty(meglink.getLink())) {
                // Calls setLink on the field itself, which clones it again and refreshes the uid
                // parameter before the URL is built.
                setLink(meglink);
                NetworkUtils.setCustomAgentAndCookie(getActivity(), webView, meglink.getLink());
                webView.loadUrl(meglink.getLink());
            }
        }
    }

    /**
     * The parameter named meg_uid_parameter is removed and replaced by one whose name is its old
     * value and whose value is the session id, then the link is rebuilt. For example,
     * meg_uid_parameter=uid becomes uid=<session id>. Nothing changes when the meglink is null,
     * has no parameters, or lacks that parameter.
     */
    public final void replaceUidParameter(Meglink meglink) {
        if (meglink == null) {
            return;
        }

        if (meglink.getParameters() == null) {
            return;
        }

        if (!meglink.hasParameter("meg_uid_parameter")) {
            return;
        }

        MeglinkParameter uidParameter = meglink.getMeglinkParameter("meg_uid_parameter");
        meglink.getParameters().remove(uidParameter);
        uidParameter = new MeglinkParameter(uidParameter.getValue(), NetworkingManager.getInstance(getActivity()).getSessionId());
        meglink.getParameters().add(uidParameter);
        String link = MeglinkUtils.getLinkWithMeglinkParameters(meglink.getPath(), meglink.getParameters());
        meglink.setLink(link);
    }
}
