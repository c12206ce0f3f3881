/*
 * Static helpers that drive screen navigation on top of the platform FragmentManager, using two
 * containers: fragment_container for the main pane and sub_fragment_container for a second pane
 * that is used only in multi-pane mode (tablet, landscape and the twoPaneMode resource all true).
 * Screen openers log a navigation event, choose the sub pane, the main pane, or
 * android.R.id.content when the layout has no main container, then commit a replace whose
 * back-stack name matches the container tag so popSubFragmentBackStack can find it later. The
 * visibility of the sub pane and its tinted placeholder image is handled apart from the
 * transactions by showSubFragmentContainer and hideSubFragmentContainer, and several helpers
 * re-run it on the main looper after a delay. Event launching sets the current event, reopens the
 * content database, reapplies permissions, reloads favorites and starts MainActivity, while
 * restricted or inaccessible events are sent to dialogs, toasts or the login screen.
 */
package com.sollezo.utils;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.artifex.mupdf.MuPDFFragment;
import com.sollezo.ApplicationUtils;
import com.sollezo.LocalizationManager;
import com.sollezo.MultiEventsApplication;
import com.sollezo.PDFActivity;
import com.sollezo.R;
import com.sollezo.database.DatabaseEntityHelper;
import com.sollezo.detailview.DetailViewFragment;
import com.sollezo.dialogs.DialogUtils;
import com.sollezo.dialogs.MegDialogManager;
import com.sollezo.eventsmanager.AppConfigurationProvider;
import com.sollezo.eventsmanager.CurrentEventConfigurationProvider;
import com.sollezo.eventsmanager.Event;
import com.sollezo.eventsmanager.EventsManager;
import com.sollezo.favorites.FavoritesListViewFragment;
import com.sollezo.favorites.FavoritesManager;
import com.sollezo.fragments.SollezoLoginWebviewFragment;
import com.sollezo.fragments.SollezoSignUpWebviewFragment;
import com.sollezo.fragments.HomeScreenFragment;
import com.sollezo.fragments.NoteFragment;
import com.sollezo.fragments.VideoFragment;
import com.sollezo.fragments.WebviewFragment;
import com.sollezo.fragments.WelcomeScreenFragment;
import com.sollezo.inbox.InboxFragment;
import com.sollezo.licenses.LicenseFragment;
import com.sollezo.listview.EventsListFragment;
import com.sollezo.listview.ListViewFragment;
import com.sollezo.listview.SessionsScheduleViewFragment;
import com.sollezo.logging.LoggingUtils;
import com.sollezo.main.BaseActivity;
import com.sollezo.main.BaseFragment;
import com.sollezo.main.EventsListActivity;
import com.sollezo.main.FragmentLauncher;
import com.sollezo.main.MainActivity;
import com.sollezo.main.eventbus.BroadcastEvent;
import com.sollezo.map.MapParentViewFragment;
import com.sollezo.map.MapViewFragment;
import com.sollezo.meglinks.Meglink;
import com.sollezo.meglinks.MeglinkParameter;
import com.sollezo.meglinks.MeglinkParameterUtils;
import com.sollezo.meglinks.MeglinkUtils;
import com.sollezo.meglinks.RestrictedItem;
import com.sollezo.menu.MenuFragment;
import com.sollezo.nativenetworking.NetworkingLogoutUtils;
import com.sollezo.nativenetworking.NetworkingManager;
import com.sollezo.nativenetworking.availability.MeetingsAvailabilityFragment;
import com.sollezo.nativenetworking.editprofile.EditProfileFragment;
import com.sollezo.nativenetworking.list.AttendeesListFragment;
import com.sollezo.nativenetworking.login.LoginFragment;
import com.sollezo.nativenetworking.login.ResendCredentialsFragment;
import com.sollezo.nativenetworking.login.SignUpLoginParentFragment;
import com.sollezo.nativenetworking.login.SignupFragment;
import com.sollezo.nativenetworking.meeting.MeetingsListFragment;
import com.sollezo.nativenetworking.messaging.conversation.ConversationFragment;
import com.sollezo.nativenetworking.profile.EditProfileHeaderBackgroundFragment;
import com.sollezo.permissions.PermissionsManager;
import com.sollezo.provider.MultiEventContentProvider;
import com.sollezo.scan.list.ScansListFragment;
import com.sollezo.settings.BasePreferenceFragment;
import com.sollezo.settings.DeveloperOptionsFragment;
import com.sollezo.settings.LegalFragment;
import com.sollezo.settings.SettingsActivity;
import com.sollezo.settings.SupportFragment;
import com.sollezo.shortcuts.ShortcutsManager;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Every member is static and the class keeps no fields; all shared state lives in the activity's
 * FragmentManager back stack, its views and singletons such as EventsManager, PermissionsManager
 * and ShortcutsManager.
 */
public class FragmentUtils {
	
	/**
	 * Pop up the content fragment manager's back stack
	 *
	 * @param context
	 */
	public static void popSubFragmentBackStack(Context context) {
		// A null context is a no-op; any other context must be an Activity, because it is cast
		// without a type check.
		if (context == null) {
			return;
		}

		FragmentManager fm = ((Activity) context).getFragmentManager();

		if (fm == null) {
			return;
		}

		// Nothing is popped unless a fragment currently sits in the sub container, so calling this
		// on an empty pane does nothing.
		Fragment f = fm.findFragmentById(R.id.sub_fragment_container);

		if (f == null) {
			return;
		}

		try {
			// Pops every entry above the top-most one named "sub_fragment_container" and, because
			// of the inclusive flag, that entry as well, so main-pane entries pushed after it are
			// removed too.
			fm.popBackStackImmediate("sub_fragment_container",
				FragmentManager.POP_BACK_STACK_INCLUSIVE);
		} catch (Exception e) {
			// Failures, such as the platform's IllegalStateException after the activity state is
			// saved, are printed and swallowed so the caller carries on.
			e.printStackTrace();
		}
	}

	/**
	 * Hide the sub fragment container and clear its image
	 *
	 * @param context
	 */
	public static void hideSubFragmentContainer(Context context) {
		// The context must be a non-null Activity, since it is cast and used straight away.
		Activity activity = (Activity) context;
		View subFragment = activity.findViewById(R.id.sub_fragment_container);

		if (subFragment == null) {
			return;
		}
		subFragment.setVisibility(View.GONE);

		// The image is only reached when the container exists; clearing its drawable drops the
		// tinted icon that showSubFragmentContainer loads into it.
		ImageView subFragmentImage = (ImageView) activity.findViewById(R.id.sub_fragment_container_image);

		if (subFragmentImage == null) {
			return;
		}

		subFragmentImage.setImageDrawable(null);
		subFragmentImage.setVisibility(View.GONE);
	}
	
	/**
	 * Returns true only for the five list-style fragment types, and even then false for a
	 * flexible-list meglink whose fragment entity is LISTS; for example a ListViewFragment with
	 * entity LISTS and a flexible meglink gives false, the same fragment with a null meglink gives
	 * true.
	 */
	public static boolean shouldShowInSubContainer(BaseFragment fragment) {
		if (fragment == null) {
			return false;
		}
		
		if (!(fragment instanceof ListViewFragment) &&  
		    !(fragment instanceof InboxFragment) &&
		    !(fragment instanceof ScansListFragment) && 
		    !(fragment instanceof MeetingsListFragment) && 
		    !(fragment instanceof AttendeesListFragment)) {
			return false;
		}
		
		boolean showInSubContainer = true;
		
		Meglink megLink = fragment.getMegLink();
		
		if (megLink != null) {
			// The entity is compared to the LISTS alias by name, ignoring case, and is read only
			// when the meglink says it is a flexible list.
			if (megLink.isFlexibleList() && 
					fragment.getEntity() != null && 
					DatabaseEntityHelper.DatabaseEntityAliases.LISTS.name().equalsIgnoreCase(fragment.getEntity().name())) {
				showInSubContainer = false;
			}
		}
		
		return showInSubContainer;		
	}
	
    /**
     * Clean fragment stack
     *
     * @param activity
     */
    public static void clearFragmentBackStack(Activity activity) {
    	if (activity == null) {
    		return;
    	}

    	FragmentManager fm = activity.getFragmentManager();
    	
    	if (fm == null) {
    		return;
    	}
    	
		// Pops one entry per pass and loops until getBackStackEntryCount() reaches zero or a pop throws.
		while (fm.getBackStackEntryCount() > 0) {
	    	try {
				fm.popBackStackImmediate();
			} catch (Exception e) {
				e.printStackTrace();
				// Leaving the loop on the first exception keeps a pop that keeps failing from
				// spinning forever while the entry count stays above zero.
				break;
			}
		}
    }
    
    /**
     * Get the last fragment that was pushed to the backstack
     *
     * @param context
     * @return Fragment
     */
    public static Fragment getLastFragmentFromStack(Context context) {
    	// Returns null for a null context, a context that is not an Activity, or an activity with
    	// no fragment in either container.
    	if (context == null) {
    		return null;
    	}
    	
    	if (!(context instanceof Activity)) {
    		return null;
    	}
    	
    	Activity activity = (Activity) context;
    	
    	if (activity.getFragmentManager() == null) {
    		return null;
    	}

		// The sub container is checked first, so on a two-pane layout the second-pane fragment is
		// treated as the latest one and the main pane is consulted only when the sub pane is
		// empty.
		Fragment contentFragment = activity.getFragmentManager()
				.findFragmentById(R.id.sub_fragment_container);

		if (contentFragment != null) {
			return contentFragment;
		}
		
    	return activity.getFragmentManager().findFragmentById(R.id.fragment_container);
    }
    
	/**
	 * Opens a PDF inside the fragment flow, unlike startPDFActivity; showSubFragment sets both the
	 * fragment's sub-pane flag and its clear-sub-container flag, so a sub-pane request also asks
	 * for the existing sub pane to be cleared.
	 */
	public static void openPdfFragment(Activity activity, Meglink meglink, String path,
                                       String megLink, String pPassword, String docTitle,
                                       boolean showSubFragment) {
		LoggingUtils.logEvent(
			activity,
			MeglinkUtils.MEGLINK_PDF,
			"navigation",
			"switch_to_screen",
			MeglinkUtils.MEGLINK_PDF);

		BaseFragment documentFragment = MuPDFFragment.newInstance(activity, () -> {}, path, pPassword, megLink);
		documentFragment.setTitle(docTitle);
		documentFragment.setMeglink(meglink);
		documentFragment.setShowSubFragment(showSubFragment);
		documentFragment.setClearSubContainer(showSubFragment);
		FragmentLauncher.addFragmentToBackStack(activity, documentFragment, meglink, true);
	}

	/**
	 * Null context or null event returns without feedback.
	 */
	public static void handleRestrictedEvent(Event event, Context context, Meglink meglink) {
		if (context == null) {
			return;
		}

		if (event == null) {
			return;
		}

		// A logged-in attendee who still meets a restricted event only gets a short no-access
		// toast; without a login the restricted-event dialog is shown for the meglink instead.
		if (NetworkingManager.getInstance(context).isAttendeeLogged()) {
			DialogUtils.showToast(
				context,
				LocalizationManager.getString("restricted_event_no_access_message"),
				Toast.LENGTH_SHORT);
		} else {
			MegDialogManager megDialogManager = new MegDialogManager(context);
			megDialogManager.showRestrictedEventDialog(meglink);
		}
	}

	/**
	 * For a user who is not logged in this shows a login dialog; for a logged-in user it either
	 * follows the item's location or resets the shortcut selection and reports no access.
	 */
	public static void handleRestrictedItem(Context context, Meglink meglink, RestrictedItem item,
		String titleLocalizationKey) {
		if (context == null) {
			return;
		}

		if (item == null) {
			return;
		}

		if (!NetworkingManager.getInstance(context).isAttendeeLogged()) {
			String title = LocalizationManager.getString("restricted_menu_login_title");
			String message = LocalizationManager.getString("restricted_menu_login_message");
			// The item's own message replaces the default one unless it is empty or the literal
			// text "null" in any case.
			String localeMessage = item.getMessage();

			if (!TextUtils.isEmpty(localeMessage) && !localeMessage.equalsIgnoreCase("null")) {
				message = localeMessage;
			}

			MegDialogManager dialogManager = new MegDialogManager(context);
			// The meglink must be non-null here, since the item is attached to it before the
			// dialog is shown.
			meglink.setRestrictedItem(item);
			dialogManager.showRestrictedMenuSectionOrItemDialog(meglink, title, message);
		} else {
			// A location that is empty or the literal "null" counts as missing; a real location is
			// opened as a new meglink, titled from titleLocalizationKey.
			if (!TextUtils.isEmpty(item.getLocation()) &&
				!item.getLocation().equalsIgnoreCase("null")) {
				Bundle bundle = new Bundle();
				bundle.putParcelable("MEGLINK_BUNDLE", new Meglink(item.getLocation()));
				bundle.putString("TITLE_BUNDLE",
					LocalizationManager.getString(titleLocalizationKey));
				FragmentLauncher.handleMeglink((Activity) context, bundle);
			} else {
				// Selects the pre-selected shortcut again, then broadcasts so the menu and
				// shortcut list redraw before the long toast appears.
				ShortcutsManager.getInstance(context).setShortcutSelected(
					ShortcutsManager.getInstance(context).getShortcutMeglinkPreSelected());
				BroadcastUtils.sendBroadcastEvent(BroadcastEvent.BroadcastEventAction.UPDATE_MENU);
				BroadcastUtils.sendBroadcastEvent(BroadcastEvent.BroadcastEventAction.UPDATE_SHORTCUTS_ADAPTER);
				DialogUtils.showToast(
					context,
					LocalizationManager.getString("restricted_menu_no_access_message"),
					Toast.LENGTH_LONG);
			}
		}
	}

	/**
	 * The activity must be non-null; both panes are checked and either one in edit mode makes the
	 * result true.
	 */
	public static boolean isEditModeEnabled(Activity activity) {
		Fragment fragment = activity.getFragmentManager()
			.findFragmentById(R.id.fragment_container);
		Fragment subFragment = activity.getFragmentManager()
			.findFragmentById(R.id.sub_fragment_container);

		// Because && binds tighter than ||, the first three types count as edit mode whenever
		// present, while inbox, list and scans fragments count only when their isInEditMode()
		// returns true.
		boolean isFragmentInEditMode = fragment instanceof EditProfileFragment ||
			fragment instanceof MeetingsAvailabilityFragment ||
			fragment instanceof EditProfileHeaderBackgroundFragment ||
			fragment instanceof InboxFragment &&
				((InboxFragment) fragment).isInEditMode() ||
			fragment instanceof ListViewFragment &&
				((ListViewFragment) fragment).isInEditMode() ||
			fragment instanceof ScansListFragment &&
				((ScansListFragment) fragment).isInEditMode();
		boolean isSubFragmentInEditMode = subFragment instanceof EditProfileFragment ||
			subFragment instanceof MeetingsAvailabilityFragment ||
			subFragment instanceof EditProfileHeaderBackgroundFragment ||
			subFragment instanceof InboxFragment &&
				((InboxFragment) subFragment).isInEditMode() ||
			subFragment instanceof ListViewFragment &&
				((ListViewFragment) subFragment).isInEditMode() ||
			subFragment instanceof ScansListFragment &&
				((ScansListFragment) subFragment).isInEditMode();

		return isFragmentInEditMode || isSubFragmentInEditMode;
	}

	/**
	 * All three conditions must hold; for example a tablet in portrait returns false without
	 * reading the resource, and a phone never reaches it.
	 */
	public static boolean isMultiPaneEnabled(Context context) {
		if (!OrientationUtils.INSTANCE.isTablet(context)) {
			return false;
		}
		
		if (!OrientationUtils.INSTANCE.isInLandscapeMode(context)) {
			return false;
		}
		
		return context.getResources().getBoolean(R.bool.twoPaneMode);
	}

	/**
	 * A null fragment or one that is not a BaseFragment is treated as having no title bar, as are
	 * nested fragments and the listed screen types.
	 */
	public static boolean isTitlebarHiddenForFragment(Fragment fragment) {
		if (!(fragment instanceof BaseFragment)) {
			return true;
		}

		BaseFragment baseFragment = (BaseFragment) fragment;

		if (baseFragment.isNestedFragment()) {
			return true;
		}

		if (fragment instanceof HomeScreenFragment ||
			fragment instanceof ConversationFragment ||
			fragment instanceof MenuFragment ||
			fragment instanceof MapViewFragment ||
			fragment instanceof MapParentViewFragment ||
			fragment instanceof WebviewFragment ||
			fragment instanceof SollezoLoginWebviewFragment ||
			fragment instanceof SollezoSignUpWebviewFragment ||
			fragment instanceof LicenseFragment ||
			fragment instanceof LoginFragment ||
			fragment instanceof MuPDFFragment ||
			fragment instanceof NoteFragment ||
			fragment instanceof ResendCredentialsFragment ||
			fragment instanceof SessionsScheduleViewFragment ||
			fragment instanceof SignupFragment ||
			fragment instanceof SignUpLoginParentFragment ||
			fragment instanceof VideoFragment) {
			return true;
		}

		// Four aliases are gathered for the hidden-entity check: the fragment entity resolved by
		// name, and the meglink's own entity plus its action and uuid each resolved to an alias.
		DatabaseEntityHelper.DatabaseEntityAliases entity = baseFragment.getEntity();
		Meglink currentMegLink = baseFragment.getMegLink();

		ArrayList<DatabaseEntityHelper.DatabaseEntityAliases> hiddenEntities =
			CurrentEventConfigurationProvider.getHiddenEntityTypesList();

		DatabaseEntityHelper.DatabaseEntityAliases resolvedEntityAlias = null;
		DatabaseEntityHelper.DatabaseEntityAliases resolvedAction = null;
		DatabaseEntityHelper.DatabaseEntityAliases resolvedUuid = null;
		DatabaseEntityHelper.DatabaseEntityAliases resolvedMegLinkEntityAlias = null;

		if (entity != null) {
			resolvedEntityAlias = DatabaseEntityHelper.resolveToEntity(entity.name());
		}

		if (currentMegLink != null) {
			resolvedAction = DatabaseEntityHelper.resolveToEntity(currentMegLink.getAction());
			resolvedUuid = DatabaseEntityHelper.resolveToEntity(currentMegLink.getUuid());
			resolvedMegLinkEntityAlias = currentMegLink.getEntity();
		}

		// A null or empty hidden list never hides the title; otherwise any one of the four aliases
		// being in the list is enough.
		boolean shouldHideTitleForEntity = hiddenEntities != null &&
			hiddenEntities.size() > 0 && (
			hiddenEntities.contains(resolvedEntityAlias) ||
				hiddenEntities.contains(resolvedMegLinkEntityAlias) ||
				hiddenEntities.contains(resolvedAction) ||
				hiddenEntities.contains(resolvedUuid));

		ArrayList<MeglinkParameter> meglinkParameters =
			baseFragment.getMegLinkParameters();

		// When the meglink carries show_title_banner, that parameter decides alone and overrides
		// the hidden-entity result.
		if (meglinkParameters != null && MeglinkParameterUtils.hasParameter(
				meglinkParameters, MeglinkUtils.MeglinkParams.show_title_banner.name())) {
			String showTitleBannerScheduleItem = MeglinkParameterUtils.getParameter(
				meglinkParameters, MeglinkUtils.MeglinkParams.show_title_banner.name());

			// parseBoolean is true only for "true" in any case, so "true" shows the title, while
			// "yes", "1" or a null value hide it.
			return !Boolean.parseBoolean(showTitleBannerScheduleItem);
		}

		return shouldHideTitleForEntity;
	}

	/**
	 * A null default event makes launchEvent return at once, so nothing is started.
	 */
	public static void launchDefaultEvent(Activity activity, Meglink meglink, Intent intent) {
		Event defaultEvent = EventsManager.getInstance().getDefaultEvent();
		launchEvent(defaultEvent, activity, meglink, intent);
	}

	public static void launchEvent(Event event, Context context, Meglink meglink, Intent intent) {
		if (event == null) {
			return;
		}

		// The restriction check comes before the access check: a restricted event gets a dialog or
		// toast, while an event that is merely inaccessible returns without feedback.
		if (PermissionsManager.getInstance(context).isEventRestricted(event)) {
			handleRestrictedEvent(event, context, meglink);
			return;
		}

		if (!PermissionsManager.getInstance(context).isEventAccessible(event)) {
			return;
		}

		// The current event is switched first, then the database is reopened, permissions applied
		// and favorites reloaded, in that order, before MainActivity is started.
		EventsManager.getInstance().setCurrentEvent(event);
		LoggingUtils.logEvent(context, null, "navigation", "open_event", "meglink://events/" + event.getIdentifier());

		// close and re-open the database
		MultiEventContentProvider.closeDatabase();
		MultiEventContentProvider.openDatabase(context);

		PermissionsManager.getInstance(context).applyContentPermissionsToCurrentEvent();

		// refresh the loaded list of favorites and notes
		FavoritesManager.getInstance(context).loadCurrentEventFavoritesAndNotes();

		Intent startEventIntent = new Intent(context, MainActivity.class);

		// Crash data is forwarded only when the incoming intent has extras and the
		// APP_CRASHED_INTENT_ACTION action; the restart flag defaults to false when absent.
		if (intent != null && intent.getExtras() != null
				&& intent.getAction() != null
				&& intent.getAction().equals("APP_CRASHED_INTENT_ACTION")) {
			boolean appWasRestartedAfterCrash =
					intent.getBooleanExtra("APP_CRASHED_RESTARTED_EXTRA", false);
			Serializable lastCapturedException =
					intent.getSerializableExtra("APP_CRASHED_LAST_EXCEPTION_EXTRA");
			startEventIntent.putExtra("APP_CRASHED_RESTARTED_EXTRA", appWasRestartedAfterCrash);
			startEventIntent.putExtra("APP_CRASHED_LAST_EXCEPTION_EXTRA",
					lastCapturedException);

			// The meglink saved with the crash is used only when the caller's meglink exists and
			// has no link of its own.
			if (meglink != null &&
					TextUtils.isEmpty(meglink.getLink())) {
				String megLinkStr =
						intent.getStringExtra("APP_CRASHED_MEGLINK_EXTRA");
				meglink.setLink(megLinkStr);
			}
		}

		// A non-empty link makes MainActivity start with the SWITCH_EVENT action and carry the
		// link as an extra.
		if (meglink != null && !TextUtils.isEmpty(meglink.getLink())) {
			startEventIntent.setAction("SWITCH_EVENT");
			startEventIntent.putExtra("SWITCH_EVENT_MEGLINK", meglink.getLink());
		}

		// Without an events list there is no list screen to return to, so the caller is finished
		// and CLEAR_TOP is set; the context must be an Activity here and at the next cast.
		if (!AppConfigurationProvider.isEventsListEnabled()) {
			startEventIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			((Activity) context).finish();
		}

		// The welcome screen is dismissed 500 ms later on the main looper, while the new activity
		// starts at once.
		FragmentUtils.removeWelcomeScreen((Activity) context);
		context.startActivity(startEventIntent);
	}

	public static void launchEventsList(Context context, Meglink meglink) {
		if (context == null) {
			return;
		}

		// Leaving MainActivity clears the current event and finishes it, so the events list opens
		// with no event selected.
		if (context instanceof MainActivity) {
			EventsManager.getInstance().setCurrentEvent(null);
			((BaseActivity) context).finish();
		}

		Intent startEventsList = new Intent(context, EventsListActivity.class);
		// The action is always SWITCH_EVENT, but the meglink extra is added only when the link is
		// non-empty.
		startEventsList.setAction("SWITCH_EVENT");
		if (meglink != null && !TextUtils.isEmpty(meglink.getLink())) {
			startEventsList.putExtra("SWITCH_EVENT_MEGLINK", meglink.getLink());
		}

		context.startActivity(startEventsList);
	}

	public static void openDeveloperOptionsFragment(Activity activity, boolean showSubFragment) {
		LoggingUtils.logEvent(
			activity,
			MeglinkUtils.MEGLINK_DEVELOPER_OPTIONS,
			"navigation",
			"switch_to_screen",
			MeglinkUtils.MEGLINK_DEVELOPER_OPTIONS);
		// Any existing sub-pane content is popped first, so the new screen never stacks on an old
		// second-pane fragment.
		popSubFragmentBackStack(activity);
		
		DeveloperOptionsFragment developerOptionsFragment = new DeveloperOptionsFragment();
		// The container is hidden first and shown again only on the two-pane path below.
		showSubFragmentContainer(activity, developerOptionsFragment, View.GONE);
		// Without fragment_container the layout is treated as single-container and the fragment
		// replaces android.R.id.content with an unnamed back-stack entry.
		if (activity.findViewById(R.id.fragment_container) != null) {
			if (isMultiPaneEnabled(activity) && showSubFragment) {
				showSubFragmentContainer(activity, developerOptionsFragment, View.VISIBLE);
				// The sub-pane entry is named "sub_fragment_container", the name
				// popSubFragmentBackStack pops by.
				activity.getFragmentManager().beginTransaction()
					.replace(R.id.sub_fragment_container, developerOptionsFragment, "sub_fragment_container")
					.addToBackStack("sub_fragment_container").commitAllowingStateLoss();
			} else {
				activity.getFragmentManager().beginTransaction()
					.replace(R.id.fragment_container, developerOptionsFragment, "fragment_container")
					.addToBackStack("fragment_container").commitAllowingStateLoss();
			}
		} else {
			activity.getFragmentManager().beginTransaction()
				.replace(android.R.id.content, developerOptionsFragment)
				.addToBackStack(null)
				.commitAllowingStateLoss();
		}	
	}
	
	public static void openEventsListOrDefaultEvent(Activity activity) {
		// Same as the two-argument form with no meglink, so no switch link is passed on.
		openEventsListOrDefaultEvent(activity, null);
	}

	public static void openLegalFragment(Activity activity) {
		LoggingUtils.logEvent(
			activity,
			MeglinkUtils.MEGLINK_LEGAL,
			"navigation",
			"switch_to_screen",
			MeglinkUtils.MEGLINK_LEGAL);
		// The sub pane is popped now and its visibility refreshed 500 ms later; legal always opens
		// in the main pane.
		removeSubContainerAndUpdateViews(activity);

		LegalFragment legalFragment = new LegalFragment();
		if (activity.findViewById(R.id.fragment_container) != null) {
			activity.getFragmentManager().beginTransaction()
				.replace(R.id.fragment_container, legalFragment, "fragment_container")
				.addToBackStack("fragment_container").commitAllowingStateLoss();
		} else {
			activity.getFragmentManager().beginTransaction()
				.replace(android.R.id.content, legalFragment)
				.addToBackStack(null)
				.commitAllowingStateLoss();
		}
	}

	public static void openLicensesFragment(Activity activity, boolean showSubFragment) {
		LoggingUtils.logEvent(
			activity,
			MeglinkUtils.MEGLINK_LICENCES,
			"navigation",
			"switch_to_screen",
			MeglinkUtils.MEGLINK_LICENCES);
		popSubFragmentBackStack(activity);
		
		BaseFragment licensesFragment = new LicenseFragment();
		// Unlike the developer and support openers, the sub container is not hidden first; it is
		// only shown on the two-pane path.
		licensesFragment.setShowSubFragment(showSubFragment);
		if (activity.findViewById(R.id.fragment_container) != null) {
			if (isMultiPaneEnabled(activity) && showSubFragment) {
				showSubFragmentContainer(activity, licensesFragment, View.VISIBLE);
				activity.getFragmentManager().beginTransaction()
					.replace(R.id.sub_fragment_container, licensesFragment, "sub_fragment_container")
					.addToBackStack("sub_fragment_container").commitAllowingStateLoss();
			} else {
				activity.getFragmentManager().beginTransaction()
					.replace(R.id.fragment_container, licensesFragment, "fragment_container")
					.addToBackStack("fragment_container").commitAllowingStateLoss();
			}
		} else {
			activity.getFragmentManager().beginTransaction()
				.replace(android.R.id.content, licensesFragment)
				.addToBackStack(null)
				.commitAllowingStateLoss();
		}
	}

	public static void openSupportFragment(Activity activity, boolean isAppLevel, boolean showSubFragment) {
		LoggingUtils.logEvent(
			activity,
			MeglinkUtils.MEGLINK_SUPPORT,
			"navigation",
			"switch_to_screen",
			MeglinkUtils.MEGLINK_SUPPORT);
		popSubFragmentBackStack(activity);
		
		SupportFragment supportFragment = new SupportFragment();
		// isAppLevel is passed to the fragment unchanged.
		supportFragment.setAppLevel(isAppLevel);
		showSubFragmentContainer(activity, supportFragment, View.GONE);
		if (activity.findViewById(R.id.fragment_container) != null) {
			if (isMultiPaneEnabled(activity) && showSubFragment) {
				showSubFragmentContainer(activity, supportFragment, View.VISIBLE);
				activity.getFragmentManager().beginTransaction()
					.replace(R.id.sub_fragment_container, supportFragment, "sub_fragment_container")
					.addToBackStack("sub_fragment_container").commitAllowingStateLoss();
			} else {
				activity.getFragmentManager().beginTransaction()
					.replace(R.id.fragment_container, supportFragment, "fragment_container")
					.addToBackStack("fragment_container").commitAllowingStateLoss();
			}
		} else {
			activity.getFragmentManager().beginTransaction()
				.replace(android.R.id.content, supportFragment)
				.addToBackStack(null)
				.commitAllowingStateLoss();
		}	
	}

	/**
	 * The central push used for meglink navigation: it records the meglink, picks the pane and
	 * commits a replace, adding a back-stack entry only when addTransition is true.
	 */
	public static void pushFragmentToBackStack(Context context, BaseFragment fragment, Meglink meglink, boolean addTransition) {
		if (context == null) {
			return;
		}

		if (meglink != null) {
			LoggingUtils.logEvent(
				context,
				meglink.getLink(),
				"navigation",
				"switch_to_screen",
				meglink.getLink());
		}

		FragmentManager fm = ((Activity) context).getFragmentManager();
		
        if (fm == null) {
        	return;
        }

        FragmentTransaction ft = fm.beginTransaction();

        // A null fragment becomes a HomeScreenFragment, which gets no meglink and is not recorded
        // as the last visited link.
        if (fragment != null) {
        	fragment.setMeglink(meglink);
        	
            // The last visited link is kept only when the application object is a
            // MultiEventsApplication and the meglink is non-null.
            if (context.getApplicationContext() instanceof MultiEventsApplication) {
            	if (meglink != null) {
            		((MultiEventsApplication) context.getApplicationContext()).
            		setLastVisitedMeglink(meglink.getLink());
            	}
            }
        } else {
        	fragment = new HomeScreenFragment();
        }

        // An already added instance is left alone, since the platform does not let the same
        // fragment be added twice.
        if (fragment.isAdded()) {
            return;
        }

		// The second pane is used only when multi-pane is on and the fragment itself asks for the
		// sub pane.
		boolean twoPanelMode = FragmentUtils.isMultiPaneEnabled(context) &&
			fragment.isShowSubFragment();

        if (twoPanelMode) {
        	fragment.setShowSubFragment(true);
			// Fragments in the second pane hide the drawer indicator.
			fragment.setDrawerIndicatorVisible(false);
        	
        	// Clearing pops the previous sub-pane entries before the new one replaces them.
        	if (fragment.isClearSubContainer()) {
            	FragmentUtils.popSubFragmentBackStack(context);        		
        	}
        	
        	fragment.showSubFragmentContainer(context);
        	
	        ft.replace(R.id.sub_fragment_container, fragment, "sub_fragment_container");
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

			// With addTransition false the replace gets no back-stack entry, so Back does not
			// return to the fragment it replaced.
			if (addTransition) {
	            ft.addToBackStack("sub_fragment_container");
			}
			
	        ft.commitAllowingStateLoss();
	        return;
        }

		// On the single-pane path the caller's sub-pane flag is recomputed from the fragment type
		// and meglink, overriding any earlier value.
		boolean showInPanel = FragmentUtils.shouldShowInSubContainer(fragment);
		fragment.setShowSubFragment(showInPanel);

    	if (fragment.isClearSubContainer()) {
        	FragmentUtils.popSubFragmentBackStack(context);
    	}
    	
    	fragment.showSubFragmentContainer(context);

        ft.replace(R.id.fragment_container, fragment, "fragment_container");
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

		if (addTransition) {
            ft.addToBackStack("fragment_container");			
		}
		
        ft.commitAllowingStateLoss();
	}

	/**
	 * Pops at most one entry, runs any pending transactions, then broadcasts
	 * LAST_FRAGMENT_REMOVED; if anything throws, the error is printed and no broadcast is sent.
	 */
	public static void removeLastFragmentFromStack(Activity activity) {
		try {
			FragmentManager fm = activity.getFragmentManager();
	    	
	    	if (fm.getBackStackEntryCount() > 0) {
	    		fm.popBackStackImmediate();
	    	}

	    	fm.executePendingTransactions();
	    	
	    	BroadcastUtils.sendBroadcastEvent(BroadcastEvent.BroadcastEventAction.LAST_FRAGMENT_REMOVED);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void removeSubContainerAndUpdateViews(Context context) {
		FragmentUtils.removeSubContainerAndUpdateViews(context, View.GONE);
	}

	/**
	 * The lookup runs 500 ms later on the main looper and only acts if the fragment tagged
	 * "WelcomeScreenFragment" is really a WelcomeScreenFragment.
	 */
	public static void removeWelcomeScreen(Activity activity) {
		Handler handler = new Handler(Looper.getMainLooper());

		handler.postDelayed(() -> {
			if (activity == null) {
				return;
			}

			Fragment fragment = activity.getFragmentManager().findFragmentByTag("WelcomeScreenFragment");
			if (fragment instanceof WelcomeScreenFragment) {
				ApplicationUtils.setWelcomeScreenVisible(activity, false);
				((WelcomeScreenFragment) fragment).dismiss();
			}
		}, 500L);
	}

	/**
	 * The replace adds no back-stack entry, so Back does not return to the content it replaced;
	 * failures are printed and swallowed.
	 */
	public static void showEventsListFragment(Activity activity) {
		if (activity == null) {
			return;
		}

		try {
			EventsListFragment eventsListFragment = new EventsListFragment();
			activity.getFragmentManager().beginTransaction()
				.replace(R.id.fragment_container, eventsListFragment).commitAllowingStateLoss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A chain of early returns: without a sub container nothing happens, without multi-pane or
	 * with any visibility other than VISIBLE the pane is hidden, otherwise it is shown, directly
	 * or after a tinted placeholder icon is loaded.
	 */
	public static void showSubFragmentContainer(Context context, Fragment fragment, int visibility) {
		if (context == null) {
			return;
		}
		
		Activity activity = (Activity) context;
		View subFragmentContainer = activity.findViewById(R.id.sub_fragment_container);
		
		if (subFragmentContainer == null) {
			return;
		}
		
		if (!FragmentUtils.isMultiPaneEnabled(context)) {
			FragmentUtils.hideSubFragmentContainer(context);
			return;
		}

		// INVISIBLE is handled like GONE, since both go through hideSubFragmentContainer.
		if (visibility != View.VISIBLE) {
			FragmentUtils.hideSubFragmentContainer(context);
			return;
		}
		
		ViewGroup viewGroup = (ViewGroup) subFragmentContainer;
		// A container that already holds more than one child is shown at once and the placeholder
		// image is left untouched.
		if (viewGroup.getChildCount() > 1) {
			subFragmentContainer.setVisibility(View.VISIBLE);
			return;
		}

		// In SettingsActivity the pane is shown at once, even if a later check stops before the
		// image is loaded.
		if (context instanceof SettingsActivity) {
			subFragmentContainer.setVisibility(View.VISIBLE);
		}
		
		final ImageView subFragmentImage = (ImageView) activity.
			findViewById(R.id.sub_fragment_container_image);
		
		if (subFragmentImage == null) {
			return;
		}
		
		// Fragments that are not BaseFragment, or not list types per shouldShowInSubContainer,
		// leave the pane as it is.
		if (!(fragment instanceof BaseFragment)) {
			return;
		}
		
		BaseFragment baseFragment = (BaseFragment) fragment;
		
		if (!shouldShowInSubContainer(baseFragment)) {
			return;
		}
		
		int imageId = ImageUtils.getIconIdForAlias(baseFragment.getEntity());
		
		// An icon id of 0 means no icon for the entity, so nothing is loaded and the pane is not
		// revealed.
		if (imageId == 0) {
			return;
		}
		
		Drawable imageDrawable = context.getResources().getDrawable(imageId);
		// mutate keeps the alpha and tint from changing other users of the same drawable resource;
		// alpha 125 of 255 is about 49 percent opacity.
		imageDrawable.mutate();
		imageDrawable.setAlpha(125);
		imageDrawable.setColorFilter(ColorUtils.getPrimaryColor(), PorterDuff.Mode.SRC_IN);
		
		ImageUtils.loadImage(context, null, imageDrawable, subFragmentImage);

		Handler handler = new Handler(Looper.getMainLooper());
		
		// The container and image are revealed together 300 ms later on the main looper.
		handler.postDelayed(() -> {
			subFragmentContainer.setVisibility(View.VISIBLE);
			subFragmentImage.setVisibility(View.VISIBLE);
		}, 300);
	}
	
	/**
	 * The passed meglink only decides can_show_actions; the meglink extra is always a new DOCUMENT
	 * detail link built from uuid.
	 */
	public static void startPDFActivity(Activity activity, Meglink meglink, String path, String uuid, String url, int page, boolean autoDisplay) {
		LoggingUtils.logEvent(
			activity,
			MeglinkUtils.MEGLINK_PDF,
			"navigation",
			"switch_to_screen",
			MeglinkUtils.MEGLINK_PDF);
		Intent pdfIntent = new Intent(activity, PDFActivity.class);
		pdfIntent.putExtra("path", path);
		pdfIntent.putExtra("uuid", uuid);
		pdfIntent.putExtra("url", url);
		pdfIntent.putExtra("page_number", page);
		pdfIntent.putExtra("can_show_actions", MeglinkUtils.canShowActions(meglink));
		pdfIntent.putExtra("autoDisplay", autoDisplay);
		pdfIntent.putExtra("meglink",
			new Meglink(MeglinkUtils.getDetailViewMeglink(DatabaseEntityHelper.DatabaseEntityAliases.DOCUMENT, uuid)));
		// Request code 12345 tells the caller's onActivityResult that the result came from the PDF
		// screen.
		activity.startActivityForResult(pdfIntent, 12345);
	}
	
	public static void startSettingsActivity(Activity activity) {
		LoggingUtils.logEvent(
			activity,
			MeglinkUtils.MEGLINK_SETTINGS,
			"settings",
			"switch_to_screen",
			MeglinkUtils.MEGLINK_SETTINGS);
		Intent settingsIntent = new Intent(activity, SettingsActivity.class);

		if (activity instanceof EventsListActivity) {
			// From EventsListActivity the settings screen gets this action; from any other
			// activity the intent carries no action.
			settingsIntent.setAction("OPEN_EVENTS_SETTINGS_FROM_APP_LEVEL_INTENT_ACTION");
		}

		// Request code 1234 marks results coming back from settings.
		activity.startActivityForResult(settingsIntent, 1234);
	}

	/**
	 * Check if a specific fragment is compatible with the reader mode.
	 *
	 * @param fragment
	 * @return whether the specified fragment supports reading mode
	 */
	public static boolean supportsReadMode(BaseFragment fragment) {
		// A null fragment is no instance of any type, so it yields false.
		return fragment instanceof EventsListFragment || fragment instanceof ListViewFragment ||
			fragment instanceof AttendeesListFragment ||
			fragment instanceof DetailViewFragment || fragment instanceof MeetingsListFragment ||
			fragment instanceof EditProfileFragment ||
			fragment instanceof MeetingsAvailabilityFragment ||
			fragment instanceof InboxFragment || fragment instanceof FavoritesListViewFragment ||
			fragment instanceof ScansListFragment;
	}

	/**
	 * Refreshes whatever getLastFragmentFromStack returns, which is the sub-pane fragment when
	 * there is one; a null result is a no-op.
	 */
	public static void updateLastFragment(Context context) {
		Fragment lastFragment = getLastFragmentFromStack(context);

		if (lastFragment == null) {
			return;
		}

		// The preference and BaseFragment checks are independent, so a fragment matching both
		// would be refreshed twice.
		if (lastFragment instanceof BasePreferenceFragment) {
			BasePreferenceFragment lastPreferenceFragmentFromStack =
				(BasePreferenceFragment) lastFragment;
			lastPreferenceFragmentFromStack.updateFragment();
			lastPreferenceFragmentFromStack.updateTitle();
		}

		if (lastFragment instanceof BaseFragment) {
			BaseFragment lastFragmentFromStack = (BaseFragment) lastFragment;
			lastFragmentFromStack.updateFragment();
			lastFragmentFromStack.updateTitle();
			lastFragmentFromStack.configureDrawerIndicatorVisibility(
				lastFragmentFromStack.isDrawerIndicatorVisible());
			// The sub pane is shown or hidden according to the fragment's own showSubFragment
			// field.
			showSubFragmentContainer(context, lastFragment,
				lastFragmentFromStack.showSubFragment ? View.VISIBLE : View.GONE);
		}
	}

	public static void openEventsListOrDefaultEvent(Activity activity, Meglink meglink) {
		// With the events list enabled, the list replaces the main pane unless it is already the
		// latest fragment, and errors are printed and swallowed.
		if (AppConfigurationProvider.isEventsListEnabled()) {
			try {
				Fragment homeScreenFragment = getLastFragmentFromStack(activity);

				if (!(homeScreenFragment instanceof EventsListFragment)) {
					showEventsListFragment(activity);
					removeWelcomeScreen(activity);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// wait one second
			try {
				// Blocks the calling thread for one second before reading the current event.
				Thread.sleep(1000L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			Event currentEvent = EventsManager.getInstance().getCurrentEvent();

			// With no current event, the default event is used and stored as current.
			if (currentEvent == null) {
				currentEvent = EventsManager.getInstance().getDefaultEvent();
				EventsManager.getInstance().setCurrentEvent(currentEvent);
			}

			// By default an event counts as accessible when it is not restricted; with app-level
			// login and attendee management both enabled and an event present, isEventAccessible
			// decides instead.
			boolean isEventAccessible =
				!PermissionsManager.getInstance(activity).isEventRestricted(currentEvent);

			if (AppConfigurationProvider.isAppLevelLoginEnabled()
				&& AppConfigurationProvider.isNetworkingAttendeeManagementEnabled() &&
				currentEvent != null) {
				isEventAccessible =
					PermissionsManager.getInstance(activity).isEventAccessible(currentEvent);
			}

			if (activity == null) {
				return;
			}

			// An inaccessible event logs the user out and opens the login screen for the attendee
			// collection meglink after a long toast.
			if (!isEventAccessible) {
				DialogUtils.showToast(activity,
					LocalizationManager.getString("event_not_accessible"),
					Toast.LENGTH_LONG);

				NetworkingLogoutUtils.logoutUser(activity);
				NetworkingFragmentUtils.openLoginScreen(activity,
					new Meglink(MeglinkUtils.MEGLINK_ATTENDEE_COLLECTION));
			} else {
				// The events list is disabled in this branch, so launchEvent also sets CLEAR_TOP
				// when starting MainActivity.
				activity.finish();
				launchEvent(currentEvent, activity, meglink, null);
			}
		}
	}

	/**
	 * The sub pane is popped at once; 500 ms later the pane visibility is recalculated for
	 * whatever fragment is then on top and the activities are updated.
	 */
	public static void removeSubContainerAndUpdateViews(Context context, int visibility) {
		FragmentUtils.popSubFragmentBackStack(context);

		Handler handler = new Handler(Looper.getMainLooper());

		handler.postDelayed(() -> {
			Fragment lastFragment = FragmentUtils.getLastFragmentFromStack(context);
			FragmentUtils.showSubFragmentContainer(context, lastFragment, visibility);
			MainUtils.updateActivities(context);
		}, 500);
	}
}
