/*
 * Builds navigation requests for the networking screens and decides which fragments count as
 * networking ones. Each open method fills a Bundle and hands it to FragmentLauncher.handleMeglink
 * with the given Activity. The bundle holds the target Meglink under MEGLINK_BUNDLE and usually a
 * REDIRECT_MEGLINK. It may also hold a title or a closed-networking or sub-backstack flag. These
 * bundle keys are the contract with whatever reads them there. Links that carry data are built by
 * MeglinkUtils.getLinkWithParameters from a key/value table. isNetworkingFragment feeds
 * removeAllNetworkingFragmentsFromStack, which decides whether to clear the back stack through
 * FragmentUtils; no state is kept between calls.
 */
package com.sollezo.utils;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Build;
import android.os.Bundle;

import com.sollezo.LocalizationManager;
import com.sollezo.database.DatabaseEntityHelper;
import com.sollezo.detailview.DetailViewFragment;
import com.sollezo.inbox.InboxFragment;
import com.sollezo.main.BaseFragment;
import com.sollezo.main.FragmentLauncher;
import com.sollezo.meglinks.Meglink;
import com.sollezo.meglinks.MeglinkUtils;
import com.sollezo.nativenetworking.NetworkingManager;
import com.sollezo.nativenetworking.availability.MeetingsAvailabilityFragment;
import com.sollezo.nativenetworking.database.Attendee;
import com.sollezo.nativenetworking.editprofile.EditProfileFragment;
import com.sollezo.nativenetworking.list.AttendeesListFragment;
import com.sollezo.nativenetworking.login.AccessCodeAuthenticationFragment;
import com.sollezo.nativenetworking.login.EmailAuthenticationFragment;
import com.sollezo.nativenetworking.login.LoginFragment;
import com.sollezo.nativenetworking.login.OptInFragment;
import com.sollezo.nativenetworking.login.SignUpLoginParentFragment;
import com.sollezo.nativenetworking.login.SignupFragment;
import com.sollezo.nativenetworking.meeting.MeetingDetailViewFragment;
import com.sollezo.nativenetworking.meeting.MeetingsListFragment;
import com.sollezo.nativenetworking.messaging.conversation.ConversationFragment;
import com.sollezo.nativenetworking.profile.EditProfileHeaderBackgroundFragment;

import java.util.Hashtable;
import java.util.List;

public class NetworkingFragmentUtils {

    /**
     * Returns false for null and true for any fragment of the fixed login, sign-up, profile,
     * inbox, messaging, availability, attendee-list and meeting types. Subclasses of those types
     * match too, because the test uses instanceof.
     */
    public static boolean isNetworkingFragment (Fragment fragment) {
        if (fragment == null) {
            return false;
        }
        if (fragment instanceof SignUpLoginParentFragment ||
                fragment instanceof SignupFragment ||
                fragment instanceof LoginFragment ||
                fragment instanceof AccessCodeAuthenticationFragment ||
                fragment instanceof EditProfileFragment ||
                fragment instanceof EditProfileHeaderBackgroundFragment ||
                fragment instanceof InboxFragment ||
                fragment instanceof ConversationFragment ||
                fragment instanceof MeetingsAvailabilityFragment ||
                fragment instanceof AttendeesListFragment ||
                fragment instanceof MeetingDetailViewFragment ||
                fragment instanceof MeetingsListFragment||
                fragment instanceof EmailAuthenticationFragment ||
                fragment instanceof OptInFragment) {
            return true;
        }
        // A detail view counts only while it shows an attendee, so the same fragment class showing
        // any other entity is not treated as networking.
        if (fragment instanceof DetailViewFragment) {
            Attendee attendee = ((DetailViewFragment)fragment).getAttendee();
            return attendee != null;
        }
        return false;
    }

    /**
     * redirectMeglink is stored as given, so a null argument simply puts a null REDIRECT_MEGLINK
     * into the bundle.
     */
    public static void openAccessCodeResendScreen (Activity activity, Meglink redirectMeglink) {
        Bundle mainBundle = new Bundle();
        Meglink meglink = new Meglink("meglink://networking/access_code_resend");
        mainBundle.putParcelable("MEGLINK_BUNDLE", meglink);
        mainBundle.putParcelable("REDIRECT_MEGLINK", redirectMeglink);
        mainBundle.putString("TITLE_BUNDLE", LocalizationManager.getString("screen_title_request_access_code"));
        FragmentLauncher.handleMeglink(activity, mainBundle);
    }

    /**
     * closedNetworking is passed through as CLOSED_NETWORKING_BUNDLE; openMyProfileScreen calls
     * this with false and a my_profile link as the redirect.
     */
    public static void openAccessCodeScreen (Activity activity, Meglink redirectMeglink, boolean closedNetworking) {
        Bundle mainBundle = new Bundle();
        Meglink meglink = new Meglink("meglink://networking/access_code");
        mainBundle.putParcelable("MEGLINK_BUNDLE", meglink);
        mainBundle.putParcelable("REDIRECT_MEGLINK", redirectMeglink);
        mainBundle.putString("TITLE_BUNDLE", LocalizationManager.getString("screen_title_access_code"));
        mainBundle.putBoolean("CLOSED_NETWORKING_BUNDLE", closedNetworking);
        FragmentLauncher.handleMeglink(activity, mainBundle);
    }

    /**
     * Uses the attendee collection link both as target and as redirect, so there is no
     * caller-supplied redirect and the screen leads back to itself.
     */
    public static void openAttendeesListScreen(Activity activity) {
        Bundle bundle = new Bundle();
        Meglink meglink = new Meglink(MeglinkUtils.MEGLINK_ATTENDEE_COLLECTION);
        bundle.putParcelable("MEGLINK_BUNDLE", meglink);
        bundle.putParcelable("REDIRECT_MEGLINK", new Meglink(MeglinkUtils.MEGLINK_ATTENDEE_COLLECTION));
        bundle.putString("TITLE_BUNDLE", LocalizationManager.getString("menu_section_networking_attendees"));
        FragmentLauncher.handleMeglink(activity, bundle);
    }

    /**
     * The availability and edit-profile screens always send CLOSED_NETWORKING_BUNDLE as false and
     * carry no title.
     */
    public static void openAvailabilityScreen(Activity activity, Meglink redirectMeglink) {
        Bundle mainBundle = new Bundle();
        Meglink meglink = new Meglink("meglink://networking/availability");
        mainBundle.putParcelable("MEGLINK_BUNDLE", meglink);
        mainBundle.putParcelable("REDIRECT_MEGLINK", redirectMeglink);
        mainBundle.putBoolean("CLOSED_NETWORKING_BUNDLE", false);
        FragmentLauncher.handleMeglink(activity, mainBundle);
    }

    /**
     * Unlike the other screens here, the change-password screen gets no REDIRECT_MEGLINK at all.
     */
    public static void openChangePasswordScreen(Activity activity) {
        Bundle bundle = new Bundle();
        Meglink meglink = new Meglink("meglink://networking/change_password");
        bundle.putParcelable("MEGLINK_BUNDLE", meglink);
        bundle.putString("TITLE_BUNDLE", LocalizationManager.getString("screen_title_change_password"));
        FragmentLauncher.handleMeglink(activity, bundle);
    }

    /**
     * A null recipient does nothing. The recipient's UUID must be non-null, because Hashtable
     * rejects null values and would throw before any navigation happens.
     */
    public static void openConversationScreen(Activity activity, Attendee recipient, boolean cleanSubBackstack) {
        if (recipient == null) {
            return;
        }
        Hashtable<String, String> parameters = new Hashtable<>();
        parameters.put("attendee_uuid", recipient.getUuid());
        // The opted-out and hidden flags travel in the link's query parameters as the strings
        // "true" or "false".
        parameters.put("attendee_opted_out", Boolean.toString(recipient.isOptedOut()));
        parameters.put("attendee_hidden", Boolean.toString(recipient.isHidden()));
        String url = MeglinkUtils.getLinkWithParameters("meglink://networking/conversation", parameters);
        Meglink meglink = new Meglink(url);
        // Full-screen display and sub-backstack cleaning are opposites here: cleanSubBackstack
        // true gives a non-full-screen link, and false gives a full-screen one.
        meglink.setShowAsFullScreen(!cleanSubBackstack);
        Bundle bundle = new Bundle();
        bundle.putParcelable("MEGLINK_BUNDLE", meglink);
        // The same Meglink object serves as both target and redirect, so both entries carry the
        // same parameters and full-screen flag.
        bundle.putParcelable("REDIRECT_MEGLINK", meglink);
        bundle.putBoolean("CLEAN_SUB_BACKSTACK", cleanSubBackstack);
        FragmentLauncher.handleMeglink(activity, bundle);
    }

    public static void openEditProfileScreen(Activity activity, Meglink redirectMeglink) {
        Bundle mainBundle = new Bundle();
        Meglink meglink = new Meglink("meglink://networking/edit_profile");
        mainBundle.putParcelable("MEGLINK_BUNDLE", meglink);
        mainBundle.putParcelable("REDIRECT_MEGLINK", redirectMeglink);
        mainBundle.putBoolean("CLOSED_NETWORKING_BUNDLE", false);
        FragmentLauncher.handleMeglink(activity, mainBundle);
    }

    public static void openEmailAuthenticationScreen(Activity activity, Meglink redirectMeglink) {
        Bundle mainBundle = new Bundle();
        Meglink meglink = new Meglink("meglink://networking/email_authentication");
        mainBundle.putParcelable("MEGLINK_BUNDLE", meglink);
        mainBundle.putParcelable("REDIRECT_MEGLINK", redirectMeglink);
        mainBundle.putString("TITLE_BUNDLE", LocalizationManager.getString("screen_title_email_verification"));
        FragmentLauncher.handleMeglink(activity, mainBundle);
    }

    public static void openLoginScreen(Activity activity, Meglink redirectMeglink) {
        Bundle mainBundle = new Bundle();
        Meglink meglink = new Meglink("meglink://networking/login");
        mainBundle.putParcelable("MEGLINK_BUNDLE", meglink);
        mainBundle.putParcelable("REDIRECT_MEGLINK", redirectMeglink);
        mainBundle.putString("TITLE_BUNDLE", LocalizationManager.getString("screen_title_login"));
        FragmentLauncher.handleMeglink(activity, mainBundle);
    }

    /**
     * Mirrors openConversationScreen for a meeting: a null UUID returns early, and otherwise the
     * UUID becomes the meeting_uuid parameter of the meetings link.
     */
    public static void openMeetingDetailViewScreen (Activity activity, String meetingUuid, boolean cleanSubBackstack) {
        if (meetingUuid == null) {
            return;
        }
        Hashtable<String, String> parameters = new Hashtable<>();
        parameters.put("meeting_uuid", meetingUuid);
        String url = MeglinkUtils.getLinkWithParameters("meglink://networking/meetings", parameters);
        Meglink meglink = new Meglink(url);
        meglink.setShowAsFullScreen(!cleanSubBackstack);
        Bundle bundle = new Bundle();
        bundle.putParcelable("MEGLINK_BUNDLE", meglink);
        bundle.putParcelable("REDIRECT_MEGLINK", meglink);
        bundle.putBoolean("CLEAN_SUB_BACKSTACK", cleanSubBackstack);
        FragmentLauncher.handleMeglink(activity, bundle);
    }

    /**
     * Sends a logged-in attendee to their own attendee detail view; with no logged-in attendee it
     * opens the access-code screen instead.
     */
    public static void openMyProfileScreen (Activity activity, Meglink redirectMeglink) {
        if (activity == null) {
            return;
        }
        Attendee attendee = NetworkingManager.getInstance(activity).getLoggedAttendee();
        if (attendee != null) {
            Bundle bundle = new Bundle();
            Meglink meglink = new Meglink(MeglinkUtils.getDetailViewMeglink(DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES, attendee.getUuid()));
            // Only the redirect's parameters are copied onto the profile link and its target is
            // dropped, so both bundle entries point at the profile link.
            if (redirectMeglink != null && redirectMeglink.getParameters() != null) {
                meglink.setParameters(redirectMeglink.getParameters());
            }
            bundle.putParcelable("MEGLINK_BUNDLE", meglink);
            bundle.putParcelable("REDIRECT_MEGLINK", meglink);
            FragmentLauncher.handleMeglink(activity, bundle);
        }
        else {
            // The my_profile link goes in as REDIRECT_MEGLINK of the access-code screen, with
            // closedNetworking false.
            openAccessCodeScreen(activity, new Meglink("meglink://networking/my_profile"), false);
        }
    }

    /**
     * Opens the opt_in link and titles it with MainUtils.getAppTitle rather than a localized
     * string.
     */
    public static void openOptOutScreen (Activity activity, Meglink redirectMeglink) {
        Bundle bundle = new Bundle();
        Meglink meglink = new Meglink("meglink://networking/opt_in");
        bundle.putParcelable("MEGLINK_BUNDLE", meglink);
        bundle.putParcelable("REDIRECT_MEGLINK", redirectMeglink);
        bundle.putString("TITLE_BUNDLE", MainUtils.getAppTitle());
        FragmentLauncher.handleMeglink(activity, bundle);
    }

    public static void openPasswordResendScreen(Activity activity, Meglink redirectMeglink) {
        Bundle bundle = new Bundle();
        Meglink meglink = new Meglink("meglink://networking/password_resend");
        bundle.putParcelable("MEGLINK_BUNDLE", meglink);
        bundle.putParcelable("REDIRECT_MEGLINK", redirectMeglink);
        bundle.putString("TITLE_BUNDLE", LocalizationManager.getString("screen_title_request_password"));
        FragmentLauncher.handleMeglink(activity, bundle);
    }

    /**
     * The caller supplies the complete link, which is used unchanged as both target and redirect,
     * with no title.
     */
    public static void openScanDetailViewScreen(Activity activity, Meglink meglink) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("MEGLINK_BUNDLE", meglink);
        bundle.putParcelable("REDIRECT_MEGLINK", meglink);
        FragmentLauncher.handleMeglink(activity, bundle);
    }

    public static void openSignupScreen(Activity activity, Meglink redirectMeglink) {
        Bundle bundle = new Bundle();
        Meglink meglink = new Meglink("meglink://networking/signup");
        bundle.putParcelable("MEGLINK_BUNDLE", meglink);
        bundle.putParcelable("REDIRECT_MEGLINK", redirectMeglink);
        bundle.putString("TITLE_BUNDLE", LocalizationManager.getString("screen_title_sign_up"));
        FragmentLauncher.handleMeglink(activity, bundle);
    }

    /**
     * Clears the whole fragment back stack through FragmentUtils when it may hold networking
     * screens; a null activity does nothing.
     */
    public static void removeAllNetworkingFragmentsFromStack(Activity activity) {
        if (activity == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 26) {
            // getFragments is not supported on older android versions
            FragmentManager fragmentManager = ((Activity) activity).getFragmentManager();
            if (fragmentManager == null) {
                return;
            }
            List<Fragment> fragments = fragmentManager.getFragments();
            if (fragments == null) {
                return;
            }
            // On API 26 and up, the stack is cleared once, as soon as any attached BaseFragment
            // passes isNetworkingFragment, and the break stops the scan. If nothing matches, the
            // stack is left untouched.
            for (Fragment fragment : fragments) {
                if (fragment == null) {
                    continue;
                }
                if (fragment instanceof BaseFragment && isNetworkingFragment(fragment)) {
                    FragmentUtils.clearFragmentBackStack(activity);
                    break;
                }
            }
        }
        else {
            // On older versions the stack is cleared without checking what it holds.
            FragmentUtils.clearFragmentBackStack(activity);
        }
    }
}
