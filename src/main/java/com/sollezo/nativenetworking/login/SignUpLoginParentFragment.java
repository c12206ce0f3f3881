/*
 * Hosts a tabbed pager that switches between a sign-up side and a login side, or shows a single
 * login page when the Sollezo-only login flag is set. The sign-up side shows access-code entry
 * until access-code authentication succeeds, then a sign-up page. onCreateView reads the redirect
 * meglink and starting tab from the arguments, picks the start page, and wires a TabLayout to a
 * ViewPager backed by the inner adapter, which builds each page on demand. Tab selection records
 * the active side in registerTab, and onResume reads that value to pick the authentication type
 * when a social authorization flow resumes. Broadcast events are forwarded to the current page
 * when it is a webview sign-up or login page.
 */
package com.sollezo.nativenetworking.login;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.legacy.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sollezo.ApplicationManager;
import com.sollezo.LocalizationManager;
import com.sollezo.R;
import com.sollezo.dialogs.DialogUtils;
import com.sollezo.eventsmanager.AppConfigurationProvider;
import com.sollezo.fragments.SollezoLoginWebviewFragment;
import com.sollezo.fragments.SollezoSignUpWebviewFragment;
import com.sollezo.main.BaseFragment;
import com.sollezo.main.EventsListActivity;
import com.sollezo.main.eventbus.BroadcastEvent;
import com.sollezo.meglinks.Meglink;
import com.sollezo.nativenetworking.NetworkingBaseFragment;
import com.sollezo.nativenetworking.NetworkingManager;
import com.sollezo.utils.ColorUtils;
import com.google.android.material.tabs.TabLayout;

import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registers itself as the tab listener so that each tab change can update registerTab and, in
 * Sollezo-only mode, refresh the page.
 */
public class SignUpLoginParentFragment extends NetworkingBaseFragment implements TabLayout.OnTabSelectedListener {

    /**
     * Limits the password-reset toast to one showing per fragment instance, although onResume runs
     * each time the screen returns.
     */
    public boolean passwordResetToastShown = false;
    public ViewPager viewPager;
    /**
     * Starts as the PARENT_TAB argument and is overwritten on every tab selection; onResume reads
     * it to choose the authentication type.
     */
    public NetworkingRegisterTab registerTab;
    public boolean isClosedNetworking;
    /**
     * Must be set before onCreateView, because the start tab, tab strip visibility, and the
     * adapter's page count, pages and titles all read it.
     */
    public boolean showOnlySollezoLogin;

    /**
     * Static accessor that the inner adapter calls with the enclosing instance.
     */
    public static boolean getIsClosedNetworking(SignUpLoginParentFragment fragment) {
        return fragment.isClosedNetworking;
    }

    /**
     * Both values go into the arguments bundle so they survive fragment re-creation. Either may be
     * null, and a null tab makes the login page the start page.
     */
    public static SignUpLoginParentFragment newInstance(Meglink redirectMeglink, NetworkingRegisterTab parentTab) {
        Bundle args = new Bundle();
        args.putParcelable(REDIRECT_MEGLINK, redirectMeglink);
        args.putSerializable(PARENT_TAB, parentTab);

        SignUpLoginParentFragment fragment = new SignUpLoginParentFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBroadcastEvent(BroadcastEvent event) {
        // Until onCreateView has built the pager and adapter, the method returns early and the
        // base handler is not called either.
        if (viewPager == null)
            return;

        if (viewPager.getAdapter() == null)
            return;

        try {
            // For a state pager adapter, instantiateItem returns the page already attached at that
            // position when one exists, so the event reaches the visible page.
            BaseFragment fragment = (BaseFragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem());
            if (fragment instanceof SollezoSignUpWebviewFragment || fragment instanceof SollezoLoginWebviewFragment) {
                // Closes the progress dialog that onResume opens before it resumes social
                // authorization.
                dismissProgressDialog();
                fragment.handleBroadcastEvent(event);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached whether or not the page handled the event, including after a caught cast
        // failure.
        super.handleBroadcastEvent(event);
    }

    public boolean isShowOnlySollezoLogin() {
        return showOnlySollezoLogin;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = View.inflate(getActivity(), R.layout.singup_login_parent_fragment, null);
        Meglink redirectMeglink = getArguments().getParcelable(REDIRECT_MEGLINK);
        registerTab = (NetworkingRegisterTab) getArguments().getSerializable(PARENT_TAB);

        // SIGN_UP or ACCESS_CODE start on page 0. LOGIN or a missing tab start on page 1.
        int startTabPosition = (registerTab != null && (registerTab.equals(NetworkingRegisterTab.SIGN_UP) || registerTab.equals(NetworkingRegisterTab.ACCESS_CODE))) ? 0 : 1;
        // A redirectScreen parameter equal to LOGIN, ignoring case (for example "login"), forces
        // the login page whatever the tab argument was.
        if (getMegLink()!=null && getMegLink().hasParameter("redirectScreen")) {
            String redirectTo = getMegLink().getMeglinkParameterValue("redirectScreen");
            if (!TextUtils.isEmpty(redirectTo) && redirectTo.equalsIgnoreCase(NetworkingManager.NetworkingAuthenticationType.LOGIN.name())) {
                startTabPosition = 1;
            }
        }

        // One-page mode has only index 0, so it overrides both earlier choices.
        if (isShowOnlySollezoLogin()) {
            startTabPosition = 0;
        }

        TabLayout tabLayout = view.findViewById(R.id.tabLayout);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setSelectedTabIndicatorColor(ColorUtils.getPrimaryColor());
        // Unselected tabs use the default font color and the selected tab uses the primary color.
        tabLayout.setTabTextColors(getActivity().getResources().getColor(R.color.default_font_color), ColorUtils.getPrimaryColor());

        SignUpLoginPagerAdapter pagerAdapter = new SignUpLoginPagerAdapter(getChildFragmentManager(), redirectMeglink);
        viewPager = view.findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
        // Sets the start page before the tabs are linked, so setupWithViewPager creates them with
        // the matching tab already selected.
        viewPager.setCurrentItem(startTabPosition);

        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(this);

        TabLayout.Tab tab = tabLayout.getTabAt(startTabPosition);
        // If that tab is already selected, select() reports a reselection, which this class
        // ignores, so registerTab keeps the argument value.
        if (tab != null)
            tab.select();

        if (isShowOnlySollezoLogin()) {
            // With one page, hiding the tab strip leaves only the login page visible.
            tabLayout.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Any host activity other than EventsListActivity counts as having a parent screen.
        boolean hasParentScreen = !(getActivity() instanceof EventsListActivity);
        configureDrawerIndicatorVisibility(hasParentScreen || AppConfigurationProvider.isAppLevelLoginEnabled());
        if (!TextUtils.isEmpty(getTitle()) && !AppConfigurationProvider.isAppLevelLoginEnabled()) {
            getActivity().setTitle(LocalizationManager.getString(getTitle()));
        }
        // Shows the toast only when the meglink action is password-reset-successful, matched
        // ignoring case.
        if (!passwordResetToastShown && getMegLink() != null && getMegLink().getAction()!=null) {
            if (getMegLink().getAction().equalsIgnoreCase("password-reset-successful")) {
                DialogUtils.showToast(getActivity(), LocalizationManager.getString("password_reset_successful"), Toast.LENGTH_SHORT);
                passwordResetToastShown = true;
            }
        }
        //Handle user social auth procedure action
        boolean isAuthenticationInProgress = ApplicationManager.getInstance(getActivity()).getAppSharedPreferences()
                .getBoolean("SHARED_PREFERENCE_AUTHENTICATION_IN_PROGRESS", true);
        // The preference defaults to true when absent, so handling continues unless the flag was
        // explicitly stored as false.
        if (!isAuthenticationInProgress) return;
        NetworkingManager.NetworkingAuthenticationType authType;
        // The auth type follows the last selected tab: login or open/closed sign-up. Sollezo-only
        // mode replaces either choice with DYNAMIC_LOGIN.
        if (NetworkingRegisterTab.LOGIN == registerTab) {
            authType = NetworkingManager.NetworkingAuthenticationType.LOGIN;
            if (AppConfigurationProvider.isSollezoOnly()) {
                authType = NetworkingManager.NetworkingAuthenticationType.DYNAMIC_LOGIN;
            }
        } else {
            // Every value other than LOGIN lands here, including null and ACCESS_CODE. Open
            // registration gives OPEN_SIGNUP and closed registration gives CLOSED_SIGNUP.
            authType = AppConfigurationProvider.isNetworkingRegistrationOpen() ? NetworkingManager.NetworkingAuthenticationType.OPEN_SIGNUP : NetworkingManager.NetworkingAuthenticationType.CLOSED_SIGNUP;
            if (AppConfigurationProvider.isSollezoOnly()) {
                authType = NetworkingManager.NetworkingAuthenticationType.DYNAMIC_LOGIN;
            }
        }
        // The dialog opened here is dismissed in handleBroadcastEvent when a webview page receives
        // an event.
        if (isSocialAuthorizationProcess()) {
            showProgressDialog();
            handleSocialAuthorizationProcess(authType);
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Keeps the pager in step when the user taps a tab.
        viewPager.setCurrentItem(tab.getPosition());

        // Position 1 is always the login page, and in one-page mode position 0 is login too.
        // Otherwise page 0 is access-code entry or sign-up, using the same test as getItem.
        if (tab.getPosition() == 1) {
            registerTab = NetworkingRegisterTab.LOGIN;
        } else if (isShowOnlySollezoLogin()) {
            registerTab = NetworkingRegisterTab.LOGIN;
        } else {
            boolean isHashUsed = NetworkingManager.getInstance(getActivity()).isAccessCodeAuthenticationSuccessful();
            if (!isHashUsed) {
                registerTab = NetworkingRegisterTab.ACCESS_CODE;
            } else {
                registerTab = NetworkingRegisterTab.SIGN_UP;
            }
        }

        // Only sollezo-only mode refreshes the newly visible page.
        if (!AppConfigurationProvider.isSollezoOnly()) {
            return;
        }

        try {
            // requireNonNull turns a missing adapter into an exception that the catch below
            // absorbs, as it does a failed cast.
            BaseFragment fragment = (BaseFragment) Objects.requireNonNull(viewPager.getAdapter()).instantiateItem(viewPager, viewPager.getCurrentItem());
            fragment.updateFragment();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * getItem passes this value to AccessCodeAuthenticationFragment when page 0 is created, so set
     * it before then.
     */
    public void setIsClosedNetworking(boolean isClosedNetworking) {
        this.isClosedNetworking = isClosedNetworking;
    }

    public void setShowOnlySollezoLogin(boolean showOnlySollezoLogin) {
        this.showOnlySollezoLogin = showOnlySollezoLogin;
    }

    public void setPredefinedAccessCode(String predefinedAccessCode) {

    }

    /**
     * ACCESS_CODE and SIGN_UP both map to page 0, and LOGIN maps to page 1.
     */
    public enum NetworkingRegisterTab {ACCESS_CODE, SIGN_UP, LOGIN}

    /**
     * An inner class, so each call reads the enclosing fragment's flags and meglink at that moment
     * instead of copies taken at construction.
     */
    public class SignUpLoginPagerAdapter extends FragmentStatePagerAdapter {
        public Meglink redirectMeglink;

        public SignUpLoginPagerAdapter(FragmentManager fm, Meglink redirectMeglink) {
            super(fm);
            this.redirectMeglink = redirectMeglink;
        }

        @Override
        public int getCount() {
            // One login page in Sollezo-only login mode, otherwise two.
            return isShowOnlySollezoLogin() ? 1 : 2;
        }

        /**
         * Every page gets the parent's meglink, that meglink's parameters (or null when there is
         * no meglink), and the adapter's redirect meglink.
         */
        @Override
        public Fragment getItem(int i) {
            if (isShowOnlySollezoLogin()) {
                BaseFragment fragment = SollezoLoginWebviewFragment.newInstance(getTitle());
                fragment.setMeglink(getMegLink());
                fragment.setMegLinkParameters(getMegLink() != null ? getMegLink().getParameters() : null);
                fragment.setRedirectMeglink(redirectMeglink);
                return fragment;
            }

            switch (i) {
                case 0:
                    // Access-code success is checked each time page 0 is created, so the same
                    // index can yield access-code entry first and a sign-up page later.
                    boolean isHashUsed = NetworkingManager.getInstance(getActivity()).isAccessCodeAuthenticationSuccessful();
                    if (!isHashUsed) {
                        AccessCodeAuthenticationFragment fragment = AccessCodeAuthenticationFragment.newInstance(redirectMeglink, getIsClosedNetworking(SignUpLoginParentFragment.this));
                        fragment.setMeglink(getMegLink());
                        fragment.setMegLinkParameters(getMegLink() != null ? getMegLink().getParameters() : null);
                        fragment.setRedirectMeglink(redirectMeglink);
                        // An access_code parameter on the redirect meglink pre-fills the code
                        // field.
                        if (redirectMeglink.hasParameter("access_code")) {
                            fragment.setPredefinedAccessCode(redirectMeglink.getMeglinkParameterValue("access_code"));
                        }
                        return fragment;
                    } else {
                        // Sollezo-only mode uses webview pages for sign-up and login, otherwise
                        // native fragments.
                        if (AppConfigurationProvider.isSollezoOnly()) {
                            BaseFragment fragment = SollezoSignUpWebviewFragment.newInstance(getTitle());
                            fragment.setMeglink(getMegLink());
                            fragment.setMegLinkParameters(getMegLink() != null ? getMegLink().getParameters() : null);
                            fragment.setRedirectMeglink(redirectMeglink);
                            return fragment;
                        } else {
                            BaseFragment fragment = SignupFragment.newInstance(redirectMeglink);
                            fragment.setMeglink(getMegLink());
                            fragment.setMegLinkParameters(getMegLink() != null ? getMegLink().getParameters() : null);
                            fragment.setRedirectMeglink(redirectMeglink);
                            return fragment;
                        }
                    }
                case 1:
                    if (AppConfigurationProvider.isSollezoOnly()) {
                        BaseFragment fragment = SollezoLoginWebviewFragment.newInstance(getTitle());
                        fragment.setMeglink(getMegLink());
                        fragment.setMegLinkParameters(getMegLink() != null ? getMegLink().getParameters() : null);
                        fragment.setRedirectMeglink(redirectMeglink);
                        return fragment;
                    } else {
                        BaseFragment fragment = LoginFragment.newInstance(redirectMeglink);
                        fragment.setMeglink(getMegLink());
                        fragment.setMegLinkParameters(getMegLink() != null ? getMegLink().getParameters() : null);
                        fragment.setRedirectMeglink(redirectMeglink);
                        return fragment;
                    }
            }
            // Only positions 0 and 1 have pages, and getCount never exceeds 2.
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the same choices as getItem, so each tab label matches its page.
            if (isShowOnlySollezoLogin()) {
                return LocalizationManager.getString("screen_title_login");
            }
            switch (position) {
                case 0:
                    boolean isHashUsed = NetworkingManager.getInstance(getActivity()).isAccessCodeAuthenticationSuccessful();
                    if (!isHashUsed) {
                        return LocalizationManager.getString("screen_title_access_code");
                    } else {
                        return LocalizationManager.getString("screen_title_sign_up");
                    }
                case 1:
                    return LocalizationManager.getString("screen_title_login");
            }
            return null;
        }
    }

}
