package com.sollezo.main;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.sollezo.ApplicationManager;
import com.sollezo.LegalManager;
import com.sollezo.LocalizationManager;
import com.sollezo.R;
import com.sollezo.database.DBQueriesProvider;
import com.sollezo.database.DatabaseEntityHelper;
import com.sollezo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.sollezo.database.DatabaseUtils;
import com.sollezo.database.generated.EntityColumns;
import com.sollezo.detailview.DetailViewFragment;
import com.sollezo.detailview.sections.ProfileImage;
import com.sollezo.dialogs.MegDialogManager;
import com.sollezo.eventsmanager.AppConfigurationProvider;
import com.sollezo.eventsmanager.CurrentEventConfigurationProvider;
import com.sollezo.eventsmanager.Event;
import com.sollezo.eventsmanager.EventsManager;
import com.sollezo.favorites.FavoriteEntity;
import com.sollezo.favorites.FavoriteEntityUtils;
import com.sollezo.favorites.FavoritesFilterItem;
import com.sollezo.favorites.FavoritesListViewFragment;
import com.sollezo.favorites.FavoritesUtils;
import com.sollezo.fragments.HomeScreenFragment;
import com.sollezo.fragments.ImprintFragment;
import com.sollezo.fragments.MoreTabFragment;
import com.sollezo.fragments.NoteFragment;
import com.sollezo.fragments.VideoFragment;
import com.sollezo.fragments.WebviewFragment;
import com.sollezo.inbox.InboxFragment;
import com.sollezo.inbox.MessageDetailViewFragment;
import com.sollezo.listview.CategoriesListViewFragment;
import com.sollezo.listview.ComingSoonFragment;
import com.sollezo.listview.ListQueryProvider;
import com.sollezo.listview.ListViewFragmentFactory;
import com.sollezo.listview.SessionsListViewFragment;
import com.sollezo.listview.UpcomingSessionsListViewFragment;
import com.sollezo.logging.LoggingUtils;
import com.sollezo.main.eventbus.BroadcastEvent;
import com.sollezo.map.AnnotationWrapper;
import com.sollezo.map.MapParentViewFragment;
import com.sollezo.map.MapUtils;
import com.sollezo.meglinks.Meglink;
import com.sollezo.meglinks.MeglinkUtils;
import com.sollezo.meglinks.RestrictedItem;
import com.sollezo.menu.MenuFragment;
import com.sollezo.nativenetworking.NetworkingManager;
import com.sollezo.nativenetworking.availability.MeetingsAvailabilityFragment;
import com.sollezo.nativenetworking.editprofile.EditProfileFragment;
import com.sollezo.nativenetworking.list.AttendeesListFragment;
import com.sollezo.nativenetworking.login.AccessCodeAuthenticationFragment;
import com.sollezo.nativenetworking.login.ChangePasswordFragment;
import com.sollezo.nativenetworking.login.EmailAuthenticationFragment;
import com.sollezo.nativenetworking.login.LoginFragment;
import com.sollezo.nativenetworking.login.OptInFragment;
import com.sollezo.nativenetworking.login.ResendCredentialsFragment;
import com.sollezo.nativenetworking.login.SignUpLoginParentFragment;
import com.sollezo.nativenetworking.meeting.MeetingDetailViewFragment;
import com.sollezo.nativenetworking.meeting.MeetingsListFragment;
import com.sollezo.nativenetworking.messaging.conversation.ConversationFragment;
import com.sollezo.nativenetworking.profile.EditProfileHeaderBackgroundFragment;
import com.sollezo.permissions.PermissionsManager;
import com.sollezo.retrofit.NetworkingCall;
import com.sollezo.scan.list.ScansListFragment;
import com.sollezo.utils.BroadcastUtils;
import com.sollezo.utils.DocumentUtils;
import com.sollezo.utils.FragmentUtils;
import com.sollezo.utils.HtmlUtils;
import com.sollezo.utils.MainUtils;
import com.sollezo.utils.NetworkingFragmentUtils;
import com.sollezo.utils.ShareUtils;
import com.sollezo.utils.UrlUtils;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Every member is static and the class declares no fields, so each call works only on the Activity
 * and Bundle it receives and on the singletons it reads, such as NetworkingManager,
 * PermissionsManager and AppConfigurationProvider.
 */
public class FragmentLauncher {

	// INFO Fragment Launcher
	// The main idea of this class is to launch any type of fragment the app can handle
	// The fragment is identified by a Meglink, can have extra from the user and could be launched in a new back stack level or not

	public static BaseFragment pushFragmentFromBundle(Activity activity, Bundle bundle) {
		// Returns the fragment that was built, whether or not it was pushed. Null covers a missing
		// bundle, Meglink or link, and also links that getFragmentFromMeglink handled as side
		// actions (phone, mail, PDF, external site).
		if (bundle == null) {
			return null;
		}

		Meglink meglink = bundle.getParcelable("MEGLINK_BUNDLE");
		// Only a null link is rejected here. getFragmentFromMeglink also rejects an empty link, so
		// an empty string passes this check and becomes null one step later.
		if ((meglink == null) || (meglink.getLink() == null)) {
			return null;
		}

		String title = bundle.getString("TITLE_BUNDLE"); // Could be used in the fragment and the backstack

		// getFragmentFromMeglink reads this same bundle (REDIRECT_MEGLINK, QUERY_PROVIDER_BUNDLE,
		// SUB_SCREEN). For map and imprint screens it also writes keys into the bundle, and those
		// keys reach the fragment through setParameters below, so building must come before
		// setParameters.
		BaseFragment baseFragment = getFragmentFromMeglink(activity, bundle);

		if (baseFragment == null) {
			return null;
		}

		// Set extra info (Title, right drawer, parameters, backstack behavior, ... )
		baseFragment.setParameters(bundle);

		// Set the drawer indicator to let the base fragment avoid to set it (every parameter is considered in BaseActivity)
		if (bundle.containsKey("DRAWER_INDICATOR_VISIBLE")) {
			// Applied only when the caller sent the key, so otherwise the value chosen by the
			// builder, such as false for legal pages, stays in place.
			baseFragment.setDrawerIndicatorVisible(bundle.getBoolean("DRAWER_INDICATOR_VISIBLE"));
		}

		// A non-empty bundle title overrides whatever title the builder set. A missing or empty
		// one leaves the builder's title, for example a localized list or stage title, untouched.
		if (!TextUtils.isEmpty(title)) {
			baseFragment.setTitle(title);
		}

		// As with the drawer flag, the sub-container clearing behaviour changes only when the
		// caller supplied the key.
		if (bundle.containsKey("CLEAN_SUB_BACKSTACK")) {
			baseFragment.setClearSubContainer(bundle.getBoolean("CLEAN_SUB_BACKSTACK"));
		}

		// Networking fragments ignore ADD_TO_BACKSTACK. This branch is entered only when
		// isNetworkingFragment is true, so the flag passed is true exactly when app-level login is
		// disabled; with app-level login enabled, the networking screen is pushed without a new
		// back-stack level.
		if (NetworkingFragmentUtils.isNetworkingFragment(baseFragment)) {
			addFragmentToBackStack(activity, baseFragment, meglink, !AppConfigurationProvider.isAppLevelLoginEnabled() || !NetworkingFragmentUtils.isNetworkingFragment(baseFragment));
		} else {
			// Other fragments get a back-stack level by default. ADD_TO_BACKSTACK=false means the
			// fragment is only built, configured and returned, and this method never shows it.
			boolean shouldBeAddedToBackStack = true;
			if (bundle.containsKey("ADD_TO_BACKSTACK")) {
				shouldBeAddedToBackStack = bundle.getBoolean("ADD_TO_BACKSTACK");
			}

			if (shouldBeAddedToBackStack) {
				addFragmentToBackStack(activity, baseFragment, meglink, true);
			}
		}

		return baseFragment;
	}


	public static void addFragmentToBackStack(Activity activity, BaseFragment baseFragment, Meglink meglink, boolean addToBackStack) {
		// The Meglink and its parameters are attached before the push so the fragment can read
		// them once FragmentUtils displays it. A null meglink still reaches setMeglink and the
		// push, but setMegLinkParameters is skipped.
		try {
			baseFragment.setMeglink(meglink);
			if (meglink != null) {
				baseFragment.setMegLinkParameters(meglink.getParameters());
			}
			FragmentUtils.pushFragmentToBackStack(activity, baseFragment, meglink, addToBackStack);
		} catch (Exception e) {
			// Any exception from the setters or the fragment transaction is printed and not
			// rethrown, so callers that use the returned fragment get no sign of whether the push
			// happened.
			e.printStackTrace();
		}
	}

	public static BaseFragment handleMeglink(Activity activity, Meglink meglink) {
		// Wraps the Meglink in a fresh bundle under MEGLINK_BUNDLE with no title, redirect or
		// back-stack options, so every later step uses its default; for example, a non-networking
		// fragment gets a back-stack level.
		if (activity == null) {
			return null;
		}

		if (meglink == null) {
			return null;
		}

		Bundle bundle = new Bundle();
		bundle.putParcelable("MEGLINK_BUNDLE", meglink);
		return handleMeglink(activity, bundle);
	}

	public static BaseFragment handleMeglink(Activity activity, Bundle bundle) {
		if (activity == null) {
			return null;
		}

		// The navigation drawer is closed before the bundle is checked, so even a call with a null
		// or unusable bundle closes it.
		MainUtils.closeNavigationDrawer(activity);

		if (bundle == null) {
			return null;
		}

		Meglink meglink = bundle.getParcelable("MEGLINK_BUNDLE");
		if ((meglink == null) || (meglink.getLink() == null)) {
			return null;
		}

		String meglinkUuid = meglink.getUuid();

		// A Meglink whose own uuid is restricted is dropped with no further action. A restricted
		// item attached to the link, handled next, instead goes through
		// FragmentUtils.handleRestrictedItem with the bundle title.
		if (PermissionsManager.getInstance(activity).isRestricted(meglinkUuid)) {
			return null;
		}

		String title = bundle.getString("TITLE_BUNDLE");

		RestrictedItem restrictedItem = meglink.getRestrictedItem();
		if (restrictedItem != null) {

			// Refresh permissions
			boolean isStillRestricted = PermissionsManager.getInstance(activity).isRestricted(restrictedItem.getUuid());
			// The cached restricted flag on the item is overwritten with the current
			// PermissionsManager answer, so a permission granted after the Meglink was created
			// lets the link through, and a revoked one blocks it.
			restrictedItem.setRestricted(isStillRestricted);

			if (restrictedItem.isRestricted()) {
				FragmentUtils.handleRestrictedItem(activity, meglink, restrictedItem, title); // This will handle the restricted item and stop the process
				return null;
			}
		}

		// Check if we should open the events list
		if (meglink.isEventsListMeglink()) {
			// An events-list link never yields a fragment: if the events list is enabled the whole
			// application restarts, otherwise the current activity finishes and returns the user
			// to whatever is below it.
			if (AppConfigurationProvider.isEventsListEnabled()) {
				MainUtils.restartApplication(activity);
			} else {
				activity.finish();
			}
			return null;
		}

		// Check for a meglink which contains an event that needs to be downloaded/loaded. If so, stop the flow as we will download and launch this meglink as soon as all the content is ready.
		if (meglink.getEvent() != null) {
			Event event = meglink.getEvent();
			Event.EventContentStatus contentStatus = event.getContentStatus();

			// Download the event content, and then reopen this meglink
			switch (contentStatus) {
				// Only Undefined and ContentNotOnDevice start a download, and every other status
				// falls through so the link is processed now. The download receives the Meglink so
				// it can be reopened once the content is ready, which is why this call stops with
				// null.
				case Undefined:
				case ContentNotOnDevice:
					event.downloadAndExtractEventContent(activity, meglink);
					return null;
			}
		}

		// If not accessible, stop the flow
		if (!MeglinkUtils.isMeglinkAccessible(activity, meglink)) {
			return null;
		}

		// App Level Login check or Multi Event
		if (((!meglink.isCurrentEventMeglink() && AppConfigurationProvider.isAppLevelLoginEnabled() && NetworkingManager.getInstance(activity).isAttendeeLogged()) || (!meglink.isCurrentEventMeglink() && !AppConfigurationProvider.isAppLevelLoginEnabled()))) {
			// The condition reduces to this: the link is not for the current event, and either
			// app-level login is off or an attendee is logged in. Such links go to the multi-event
			// flow by broadcast instead of being built here. With app-level login on and nobody
			// logged in, a non-current-event link continues to pushFragmentFromBundle.
			Meglink multiEventMeglink = meglink;
			BroadcastUtils.sendBroadcastEvent(new BroadcastEvent(BroadcastEvent.BroadcastEventAction.MULTI_EVENT_LAUNCH_EVENTS_LIST, multiEventMeglink));
			return null;
		}

		// The same bundle is forwarded, so TITLE_BUNDLE, REDIRECT_MEGLINK and the back-stack and
		// drawer options reach pushFragmentFromBundle unchanged.
		return pushFragmentFromBundle(activity, bundle);
	}

	public static BaseFragment getFragmentFromMeglink(Activity activity, Bundle bundle) {
		// The order of the checks decides the result: a service parameter wins over every other
		// kind, then networking links, then phone and mail, then the if/else chain below. A link
		// that matches several predicates is handled by the first one.
		if (bundle == null) {
			return null;
		}

		Meglink meglink = bundle.getParcelable("MEGLINK_BUNDLE");
		if ((meglink == null) || (TextUtils.isEmpty(meglink.getLink()))) {
			return null;
		}

		// Authentication services (Facebook, LinkedIn, solleZo)
		if (meglink.hasServiceAsParameter()) {
			Meglink redirectMeglink;
			redirectMeglink = bundle.getParcelable("REDIRECT_MEGLINK");
			// The service value is passed on as it is. getAuthenticationServiceFragment compares
			// it case-insensitively against the NetworkingAuthenticationService names and returns
			// null for any other value, including a missing one.
			String service = meglink.getMeglinkParameterValue("service");
			return getAuthenticationServiceFragment(activity, meglink, redirectMeglink, service);
		}

		if (meglink.isNetworkingMeglink()) {
			// Networking links skip the title fallback and the final setShowSubFragment step of
			// this method; getNetworkingMeglinkFragment applies its own title and full-screen
			// handling.
			return getNetworkingMeglinkFragment(activity, bundle);
		}

		BaseFragment baseFragment;

		String title = bundle.getString("TITLE_BUNDLE"); // Could be used in the fragment and the backstack
		Meglink redirectMeglink = bundle.getParcelable("REDIRECT_MEGLINK");

		// The fallback is the application or event title, so video, website and list screens get
		// some title even when the caller sent none.
		if (TextUtils.isEmpty(title)) {
			title = MainUtils.getApplicationOrEventTitle(activity);
		}

		// If this meglink is a phone meglink, we need to call a phone
		if (meglink.isTelephone() && (meglink.getSubstructedMeglink() != null)) {
			String phoneNumber = meglink.getSubstructedMeglink().getLink();
			LoggingUtils.logEvent(activity, null, "export", "phone_call", phoneNumber);
			ShareUtils.callPhone(activity, phoneNumber);
			return null;
		}

		// If this meglink is a mail meglink, we need to send an email
		if (meglink.isMail() && (meglink.getSubstructedMeglink() != null)) {
			String link = meglink.getSubstructedMeglink().getLink();
			LoggingUtils.logEvent(activity, meglink.getSubstructedMeglink().getLink(), "export", "send_email", link);
			// The resolved title, which may be the application or event fallback, is passed to
			// sendEmail along with the address.
			ShareUtils.sendEmail(activity, meglink.getSubstructedMeglink().getLink(), title);
			return null;
		}

		if (meglink.isComingSoon()) {
			// Coming Soon fragment
			baseFragment = ComingSoonFragment.newInstance();
		} else if (meglink.isHtml()) {
			// HTML from meglink
			WebviewFragment webviewFragment = WebviewFragment.newInstance(null);
			// The HTML comes from the Meglink itself. The fragment is created with a null title,
			// so it shows a title only if pushFragmentFromBundle later sets the bundle one.
			webviewFragment.setHtmlString(meglink.getHtml());
			baseFragment = webviewFragment;
		} else if (meglink.isVideo()) {
			// This is a video meglink

			VideoFragment videoFragment = VideoFragment.newInstance(title);
			videoFragment.setVideoPath(meglink.getLink());
			videoFragment.setUrl(meglink.getUrl());
			videoFragment.setUuid(meglink.getUuid());
			// false marks this as an ordinary video link. The welcome video built in
			// getGeneralFragment sets true and takes its path from the event configuration instead
			// of the link.
			videoFragment.setWelcomeVideo(false);

			baseFragment = videoFragment;

		} else if (meglink.isPDF()) {
			// This is a PDF meglink

			LoggingUtils.logEvent(activity, null, "navigation", "switch_to_screen", meglink.getLink());
			// The document is opened by DocumentUtils instead of being returned as a fragment. The
			// link string fills two arguments, and the sub-screen flag is the inverse of
			// showAsFullScreen.
			DocumentUtils.openDocument(activity, !meglink.showAsFullScreen(), meglink, title, meglink.getLink(), meglink.getLink(), meglink.getUuid());
			return null;

		} else if (meglink.isWebsite()) {

			// With the external-link option set, the meg_external_link parameter is removed first,
			// so that marker is not part of the URL handed to the browser. An ACTION_VIEW intent
			// then opens it outside the app, and no fragment is pushed.
			if (MeglinkUtils.isShowExternalLinkEnabled(meglink)) {
				// External meglinks are opened outside of the app, without the external link parameter

				Meglink externalMeglink = MeglinkUtils.getMeglinkWithRemovedParameter(meglink, MeglinkUtils.MeglinkParams.meg_external_link.name());
				if (externalMeglink == null) {
					return null;
				}

				Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(UrlUtils.getUrlForIntentView(externalMeglink.getLink())));
				activity.startActivityForResult(urlIntent, 0);
				return null;
			} else {
				// This is a Website meglink
				WebviewFragment webviewFragment = WebviewFragment.newInstance(title);
				// The social-login flag and the bundle's redirect Meglink, which may be null, are
				// handed to the webview together with the link itself.
				webviewFragment.setIsSocialLoginWebsite(meglink.isSocialLoginWebsite());
				webviewFragment.setLink(meglink);
				webviewFragment.setRedirectMeglink(redirectMeglink);
				baseFragment = webviewFragment;
			}
		} else if (meglink.isHome()) {
			// Home Screen Meglink
			baseFragment = new HomeScreenFragment();
		} else if (meglink.isMapMeglink()) {
			// Map meglink or map meglink with params
			baseFragment = getMapFragment(activity, meglink, bundle);
		} else if (meglink.isFavoriteMeglink()) {
			// Favorites are classified purely by words inside the link; see getFavoritesFragment
			// for the order in which they are matched.
			baseFragment = getFavoritesFragment(activity, meglink, title);
		} else if (meglink.isLegalMeglink()) { // LegalMeglink
			// For legal links the substructed link picks the page. The literal "legal", in any
			// case, opens the general legal screen and returns null. Any other value uses the
			// substructed action both to fetch the legal text and as the localization key for its
			// title.
			Meglink legalMeglink = meglink.getSubstructedMeglink();
			String specificLegal = legalMeglink.getLink();
			if (specificLegal.equalsIgnoreCase("legal")) {
				FragmentUtils.openLegalFragment(activity);
				return null;
			} else {
				String content = LegalManager.getLegal(activity, legalMeglink.getAction());
				content = HtmlUtils.getStringToSupportedHtmlFormat(activity, content);

				String legalLocTitle = LocalizationManager.getString(legalMeglink.getAction());
				WebviewFragment legalFragment = WebviewFragment.newInstance(legalLocTitle);
				legalFragment.setLegalWebsite(meglink.isLegalMeglink());
				legalFragment.setHtmlString(content);
				// Legal pages hide the drawer indicator, unless pushFragmentFromBundle later
				// receives DRAWER_INDICATOR_VISIBLE and overrides it.
				legalFragment.setDrawerIndicatorVisible(false);
				baseFragment = legalFragment;
			}
		} else { // List Fragment or Detail View
			// The remaining links are entity-based. They are classified first by the substructed
			// Meglink (flexible list, inbox, upcoming, preview) and then by the outer Meglink
			// (message, collection, general, single entity).
			Meglink substructedMeglink = meglink.getSubstructedMeglink();
			if (substructedMeglink.isFlexibleList()) {
				 // flexible list meglink (entity alias followed by a flexible list uuid)
				boolean isSubScreen = bundle.getBoolean("SUB_SCREEN");
				baseFragment = FragmentLauncher.getFlexibleListFragment(activity, meglink, isSubScreen);
			} else if (substructedMeglink.isInbox()) {
				baseFragment = InboxFragment.newInstance(meglink);
				baseFragment.setEntity(DatabaseEntityAliases.Inbox);
			} else if (substructedMeglink.isUpcoming()) {
				UpcomingSessionsListViewFragment upcomingListViewFragment = UpcomingSessionsListViewFragment.newInstance(meglink, null, title);
				// Whether the upcoming list offers all sessions follows the substructed link's
				// "all" flag, not the outer link's.
				upcomingListViewFragment.setAllSessionsEnabled(substructedMeglink.isAllEnabled());
				baseFragment = upcomingListViewFragment;
			} else if (substructedMeglink.isPreview()) {
				baseFragment = getPreviewFragment(activity, meglink, title);
			} else if (meglink.isMessageMeglink()) {
				baseFragment = MessageDetailViewFragment.newInstance(meglink);
			} else if (meglink.isCollection()) {
				// A collection needs at least one path piece. The first piece is resolved to the
				// entity alias, and a null base query is passed so getEntityListFragment builds
				// its own per-entity filter.
				if ((substructedMeglink.getPathPieces() == null) || (substructedMeglink.getPathPieces().length == 0)) {
					return null;
				}

				DatabaseEntityAliases entityAlias = DatabaseEntityHelper.resolveToDatabaseEntity(substructedMeglink.getPathPieces()[0]);
				baseFragment = getEntityListFragment(activity, null, meglink, entityAlias, title);
			} else if (meglink.isGeneral()) {
				baseFragment = getGeneralFragment(activity, bundle, title, meglink);
			} else { // Entity Meglink (List fragment or detail view only if the meglink is not a collection)
				// The query provider lets a caller pass a parent list's query. Of the branches in
				// getEntityFragment, only the product-category one reads it.
				ListQueryProvider queryProvider = bundle.getParcelable("QUERY_PROVIDER_BUNDLE");
				baseFragment = getEntityFragment(activity, meglink, queryProvider, title);
			}
		}

		if (baseFragment != null) {
			// Every fragment built by this method renders as a sub-fragment unless the link asks
			// for full screen. Side-action branches returned earlier, so they never reach this
			// point.
			baseFragment.setShowSubFragment(!meglink.showAsFullScreen());
		}

		return baseFragment;
	}

	public static BaseFragment getFlexibleListFragment(Activity activity, Meglink meglink, boolean isSubScreen) {
		// flexible list meglink (entity alias followed by a flexible list uuid)
		Meglink substructedMeglink = meglink.getSubstructedMeglink();
		// The flexible-list uuid is the second path piece. With a single piece it stays null, and
		// the lists query runs with a null uuid.
		String flexibleListUuid = null;

		String[] pathPieces = substructedMeglink.getPathPieces();
		if (pathPieces.length > 1) {
			flexibleListUuid = pathPieces[1];
		}

		Cursor cursor = DBQueriesProvider.getListsQuery(activity, flexibleListUuid).toCursor(activity);
		if (cursor == null) {
			return null;
		}

		// An empty result means no list row matches, so no fragment is built. Once the cursor is
		// opened, it is closed on every path that leaves this method.
		if (!cursor.moveToFirst()) {
			cursor.close();
			return null;
		}

		// The list row supplies three values: the entity type, which picks the list fragment
		// class; the ITEMS column, which DBQueriesProvider turns into the filter query; and the
		// title shown on the list.
		String entityType = cursor.getString(cursor.getColumnIndex(EntityColumns.LISTS.ENTITY_TYPE));

		// The type is lowercased with the default locale before alias resolution, so a stored
		// "SESSION" and "session" resolve the same way.
		DatabaseEntityAliases entityAliasAlias = DatabaseEntityHelper.resolveToDatabaseEntity(entityType.toLowerCase(Locale.getDefault()));
		String entityQuery = DBQueriesProvider.getFlexibleListsQuery(entityType, cursor.getString(cursor.getColumnIndex(EntityColumns.LISTS.ITEMS)));
		String entityTitle = cursor.getString(cursor.getColumnIndex(EntityColumns.LISTS.TITLE));
		DatabaseUtils.copyCursorToContentValues(cursor, new ContentValues());

		cursor.close();

		// Upcoming flexible lists use the dedicated upcoming fragment with the list's query and
		// title. They skip getEntityListFragment, and so they are never flagged as flexible lists
		// below.
		if (substructedMeglink.isUpcoming()) {
			// Upcoming entity list
			UpcomingSessionsListViewFragment upcomingListFragment = UpcomingSessionsListViewFragment.newInstance(meglink, entityQuery, entityTitle);
			upcomingListFragment.setAllSessionsEnabled(substructedMeglink.isAllEnabled());
			return upcomingListFragment;
		}

		BaseFragment baseFragment = FragmentLauncher.getEntityListFragment(activity, entityQuery, meglink, entityAliasAlias, entityTitle);

		// If this is a session list, set this as a flexible list
		if (baseFragment instanceof SessionsListViewFragment) {
			// Only session lists record that they came from a flexible list and whether they were
			// opened as a sub-screen; other list fragments are returned as the factory built them.
			SessionsListViewFragment sessionsListViewFragment = (SessionsListViewFragment) baseFragment;
			sessionsListViewFragment.setIsFlexibleList(true);
			sessionsListViewFragment.setIsSubFlexibleList(isSubScreen);
		}
		return baseFragment;
	}


	public static BaseFragment getEntityListFragment(Activity activity, String entityQuery, Meglink meglink, DatabaseEntityAliases entityAliasAlias, String title) {
		// Get the entity query (this is overridden to display the correct data)
		String query = entityQuery;
		// entityQuery is the caller's filter and may be null. The switch below keeps, wraps,
		// extends or replaces it for each entity, and aliases not listed keep it unchanged along
		// with this generic empty text.
		String emptyText = LocalizationManager.getString("empty_table_view_text");

		Meglink entityMeglink = meglink.getSubstructedMeglink();
		// The "all" flag comes from the substructed link. It controls the document and session
		// filters and the sessions fragment's all-sessions setting at the end.
		boolean isAllEnabled = entityMeglink.isAllEnabled();

		switch (entityAliasAlias) {
			case DOCUMENT:
				// Documents get the collection filter only when not in "all" mode and only when
				// the outer link does not contain "lists"; links containing "lists" keep the query
				// as given.
				if (!isAllEnabled) {
					if (!meglink.getLink().contains("lists")) {
						query = DBQueriesProvider.getDocumentsCollectionQuery(query, activity);
					}
				}
				emptyText = LocalizationManager.getString("empty_table_view_text_documents");
				break;
			case SPEAKER:
				// Speakers get their collection filter whatever the "all" flag is, again unless
				// the link contains "lists".
				if (!meglink.getLink().contains("lists")) {
					query = DBQueriesProvider.getSpeakersCollectionQuery(query);
				}
				emptyText = LocalizationManager.getString("empty_table_view_text_speakers");
				break;
			case BRAND:
				emptyText = LocalizationManager.getString("empty_table_view_text_brands");
				break;
			case PERSON:
			// PERSON and PEOPLE share the speakers' empty-list text, and their query is left as
			// given.
			case PEOPLE:
				emptyText = LocalizationManager.getString("empty_table_view_text_speakers");
				break;
			case BOOTH:
				emptyText = LocalizationManager.getString("empty_table_view_text_companies");
				break;
			case PRODUCT_CATEGORY:
				// Product categories always discard the incoming query and list only top-level
				// categories, meaning rows whose parent uuid is NULL or empty. Sub-category
				// screens are built in getEntityFragment.
				query = " (" + EntityColumns.PARENT_UUID + " is NULL or " + EntityColumns.PARENT_UUID + " is '' )";
				emptyText = LocalizationManager.getString("empty_table_view_text_categories");
				break;
			case PRODUCT:
				emptyText = LocalizationManager.getString("empty_table_view_text_products");
				break;
			case SESSION:
				// Sessions from a flexible list keep the flexible query unchanged. Otherwise a
				// sessions filter is built and ANDed onto any incoming query: with query X the
				// result is "X and <sessions filter>", and with null it is the sessions filter
				// alone.
				if (!entityMeglink.isFlexibleList()) {
					String sessionsQuery = DBQueriesProvider.getSessionsQuery(query);
					// isUpcoming is always false here, so this method never asks DBQueriesProvider
					// for the upcoming restriction; upcoming lists use their own fragment.
					boolean isUpcoming = false;

					if (!isAllEnabled) {
						boolean isParentSession = MeglinkUtils.isMeglinkParentSessionEnabled(meglink);
						boolean isSubSession = MeglinkUtils.isMeglinkSubSessionEnabled(meglink);

						// The parent and sub-session filters are exclusive. Exactly one enabled
						// selects that filter, while both enabled or both disabled pass false for
						// each. For example, parent on and sub off gives (true, false).
						sessionsQuery = DBQueriesProvider.getSessionsQuery(query, isUpcoming, isParentSession && !isSubSession, !isParentSession && isSubSession);
					}
					if (query != null) {
						query = query + " and " + sessionsQuery;
					} else {
						query = sessionsQuery;
					}
				}
				emptyText = LocalizationManager.getString("empty_table_view_text_sessions");
				break;
			case TRACK:
			// TRACK falls through to EVENT_NEWS and shares its empty text and default filter. With
			// no query, only rows without a more-tab uuid are listed, whereas getMoreTabFragment
			// queries news rows by their more-tab uuid.
			case EVENT_NEWS:
				emptyText = LocalizationManager.getString("empty_table_view_text_news");
				if (query == null) {
					query = EntityColumns.MORE_TAB_UUID + " is null or " + EntityColumns.MORE_TAB_UUID + " is ''";
				}
				break;
			case TOP_SPONSOR:
				// Top sponsors replace any incoming query with the TOP_SPONSOR = 1 filter.
				query = " (" + EntityColumns.TOP_SPONSOR + " = 1) ";
				emptyText = LocalizationManager.getString("empty_table_view_text_top_sponsors");
				break;
			case LISTS:
			case MORE_TAB:
				emptyText = LocalizationManager.getString("empty_table_view_text");
				break;
		}

		// The factory picks the list fragment class for the alias; a null result means it offers
		// no list for that alias.
		BaseFragment fragment = ListViewFragmentFactory.getListViewFragment(activity, entityAliasAlias, query, true, meglink);
		if (fragment == null) {
			return null;
		}
		fragment.setEmptyListText(emptyText);
		// The title is passed through LocalizationManager as a key, so both localization keys and
		// stored list titles go through the same lookup.
		fragment.setTitle(LocalizationManager.getString(title));

		if (fragment instanceof SessionsListViewFragment) {
			SessionsListViewFragment sessionsFragment = (SessionsListViewFragment) fragment;
			// Only session lists receive the "all" flag; other list fragments do not get it.
			sessionsFragment.setAllSessionsEnabled(isAllEnabled);
		}
		return fragment;
	}

	public static BaseFragment getEntityFragment(Activity activity, Meglink meglink, ListQueryProvider queryProvider, String title) {
		Meglink substructedMeglink = meglink.getSubstructedMeglink();
		// Requires a substructed Meglink. Only a null substructed link is rejected, and an empty
		// string continues.
		String fragmentLink = substructedMeglink.getLink();
		if (fragmentLink == null) {
			return null;
		}

		// The entity alias comes from the outer Meglink, not from the substructed one used in the
		// check above.
		DatabaseEntityAliases entityAlias = meglink.getEntity();
		String meglinkUuid;
		BaseFragment baseFragment = null;

		if (entityAlias == null) {
			return null;
		} else {

			meglinkUuid = meglink.getUuid();

			// Note Case (This is not an actual entity)
			if (meglink.isNote()) {
				// Notes open an editor keyed by the Meglink uuid and the entity, ahead of the
				// entity switch, so a note link never becomes a detail view.
				return NoteFragment.newNotesEditor(meglinkUuid, entityAlias);
			}

			switch (entityAlias) {
				case DOCUMENT:
					// Documents are downloaded and opened by DocumentUtils, and baseFragment stays
					// null, so this method returns null for them and nothing is pushed.
					DocumentUtils.downloadDocumentFromUuid(activity, !meglink.showAsFullScreen(), meglink, meglinkUuid, title);
					break;
				case PRODUCT_CATEGORY: // Sub Categories

					// The parent query from the caller's ListQueryProvider, if any, is passed on
					// to the sub-category list together with the category uuid.
					String queryParent = queryProvider != null ? queryProvider.query : null;
					Cursor cursor = DBQueriesProvider.getProductCategoriesQuery(activity, meglinkUuid).toCursor(activity);

					String boothUuid = null;
					// The first matching category row supplies its BOOTHS value. With no row or a
					// null cursor, boothUuid stays null and the list is still created.
					if ((cursor != null) && (cursor.moveToFirst())) {
						boothUuid = cursor.getString(cursor.getColumnIndex(EntityColumns.PRODUCT_CATEGORY.BOOTHS));
					}
					if (cursor != null) {
						cursor.close();
					}

					CategoriesListViewFragment categoriesListViewFragment = CategoriesListViewFragment.newInstance(null, queryParent, meglinkUuid, boothUuid);
					categoriesListViewFragment.setTitle(LocalizationManager.getString(title));
					baseFragment = categoriesListViewFragment;
					break;
				case MORE_TAB: // Specific More Tab items
					// The Meglink's link is non-empty on this path, so getMoreTabFragment looks
					// the row up by the Meglink's uuid, and the null arguments are not used for
					// that lookup.
					baseFragment = getMoreTabFragment(activity, null, null, meglink);
					break;
				// NONE deliberately yields null, so nothing is pushed.
				case NONE:
					break;
				default: // Detail View
					// The detail Meglink is rebuilt from only the alias and the uuid, so any
					// parameters on the original link do not carry into the detail view.
					Meglink detailViewMeglink = new Meglink(MeglinkUtils.getDetailViewMeglink(entityAlias, meglinkUuid));
					baseFragment = DetailViewFragment.getInstance(detailViewMeglink);
					break;
			}
		}
		return baseFragment;
	}

	public static BaseFragment getPreviewFragment(Activity activity, Meglink meglink, String title) {
		Meglink substructedMeglink = meglink.getSubstructedMeglink();
		if (substructedMeglink == null) {
			return null;
		}

		// An explicitly empty path array is rejected, because the first path piece must name the
		// entity to preview.
		if ((substructedMeglink.getPathPieces() != null) && (substructedMeglink.getPathPieces().length == 0)) {
			return null;
		}

		String entity = Objects.requireNonNull(substructedMeglink.getPathPieces())[0];
		DatabaseEntityAliases entityAlias = DatabaseEntityHelper.resolveToDatabaseEntity(entity);
		// An entity name that does not resolve to an alias yields null instead of a list.
		if (entityAlias == null) {
			return null;
		}

		String query = null;
		// Non-session previews pass a null query and keep this generic empty-list text.
		String emptyText = LocalizationManager.getString("empty_table_view_text");
		if (entityAlias == DatabaseEntityAliases.SESSION) {
			emptyText = LocalizationManager.getString("empty_table_view_text_sessions");
			// Sessions use the preview sessions query. When the outer link is not in "all" mode,
			// it is rebuilt with isUpcoming false and the same exclusive parent and sub-session
			// flags as getEntityListFragment. Note that this method reads the outer link's "all"
			// flag, not the substructed one.
			query = DBQueriesProvider.getPreviewSessionsQuery(null);

			if (!meglink.isAllEnabled()) {
				boolean isParentSession = MeglinkUtils.isMeglinkParentSessionEnabled(meglink);
				boolean isSubSession = MeglinkUtils.isMeglinkSubSessionEnabled(meglink);
				boolean isUpcoming = false;

				query = DBQueriesProvider.getPreviewSessionsQuery(null, isUpcoming, isParentSession && !isSubSession, !isParentSession && isSubSession);
			}
		}

		BaseFragment fragment = ListViewFragmentFactory.getListViewFragment(activity, entityAlias, query, true, meglink);
		if (fragment == null) {
			return null;
		}
		fragment.setEmptyListText(emptyText);

		// Unlike getEntityListFragment, a null title leaves the fragment's own title in place
		// instead of being passed to LocalizationManager.
		if (title != null) {
			fragment.setTitle(LocalizationManager.getString(title));
		}

		if (fragment instanceof SessionsListViewFragment) {
			SessionsListViewFragment sessionsFragment = (SessionsListViewFragment) fragment;
			// Session previews are flagged as previews and take the outer link's "all" flag.
			sessionsFragment.setPreviewList(true);
			sessionsFragment.setAllSessionsEnabled(meglink.isAllEnabled());
		}
		return fragment;
	}


	public static BaseFragment getFavoritesFragment(Activity activity, Meglink meglink, String title) {
		if (meglink == null) {
			return null;
		}

		if (meglink.getLink() == null) {
			return null;
		}

		BaseFragment baseFragment = null;

		// FAVORITES_AND_NOTES stays the list kind when none of the words below appears in the
		// link.
		DatabaseEntityAliases listEntity = DatabaseEntityAliases.FAVORITES_AND_NOTES;

		// The checks run in order and use substring matching, so "favorites_only" is tested before
		// the broader "favorites". For example, ".../favorites_only/..." gives FAVORITES_ONLY,
		// ".../favorites/..." gives FAVORITES_AND_NOTES, and ".../notes/..." gives NOTES_ONLY.
		if (meglink.getLink().contains("favorites_only") || meglink.getLink().contains("favoritesOnly") || meglink.getLink().contains("favoritesonly")) {
			// Favorites entity list
			listEntity = DatabaseEntityAliases.FAVORITES_ONLY;
		} else if (meglink.getLink().contains("favorites_and_notes") || meglink.getLink().contains("favorites") || meglink.getLink().contains("favoritesAndNotes")) {
			// Favorites and notes entity list
			listEntity = DatabaseEntityAliases.FAVORITES_AND_NOTES;
		} else if (meglink.getLink().contains("notes_only") || meglink.getLink().contains("notes") || meglink.getLink().contains("notesOnly") || meglink.getLink().contains("notesonly")) {
			// Notes entity list
			listEntity = DatabaseEntityAliases.NOTES_ONLY;
		}

		// A link without "collection" names one entity in its last path segment. For
		// "a/b/speaker", the text after the last slash, "speaker", is resolved to the alias, and
		// for a link without a slash the whole link is used.
		if (!meglink.getLink().contains("collection")) { // Single Favorite Item List (Filter or a Category)
			String singleFavoriteEntityString = meglink.getLink().substring(meglink.getLink().lastIndexOf("/") + 1);
			DatabaseEntityAliases singleFavoriteEntityAlias = DatabaseEntityHelper.resolveToDatabaseEntity(singleFavoriteEntityString);

			// The item count for that entity within the chosen list kind is stored on the
			// FavoriteEntity passed to the list.
			int favoriteEntityCount = FavoriteEntityUtils.getCountForEntity(activity, singleFavoriteEntityAlias, listEntity);

			FavoriteEntity favoriteEntity = new FavoriteEntity(singleFavoriteEntityAlias, title, favoriteEntityCount);

			// The detail-view link is built from the list kind and the lowercased alias name.
			// Locale.ROOT keeps the lowercasing independent of the device language.
			String detailViewMeglinkLink = MeglinkUtils.getDetailViewMeglink(listEntity, favoriteEntity.getDatabaseEntityAlias().name().toLowerCase(Locale.ROOT));

			List<FavoritesFilterItem> favoritesFilters = FavoritesUtils.getFavoritesFilterListForEntity(activity, favoriteEntity.getDatabaseEntityAlias());
			FavoritesFilterItem.FavoritesFilterType defaultSortingType = FavoritesFilterItem.FavoritesFilterType.ALPHABETICALLY;
			FavoritesFilterItem.FavoritesFilterType currentSortingType = defaultSortingType;

			int filtersListNumber = favoritesFilters.size();
			// The first filter offered for the entity becomes the initial sorting; when no filters
			// exist, the list sorts alphabetically.
			if (filtersListNumber > 0) {
				FavoritesFilterItem favoritesFilterItem = favoritesFilters.get(0);
				currentSortingType = favoritesFilterItem.getFilterType();
			}
			baseFragment = ListViewFragmentFactory.getFavoritesListFragment(activity, favoriteEntity, detailViewMeglinkLink, currentSortingType, listEntity);
		}

		// Collection links, or a factory that returns null, fall back to a plain
		// FavoritesListViewFragment.
		if (baseFragment == null) {
			baseFragment = new FavoritesListViewFragment();
		}

		// The title is derived from the list kind together with the passed title, so the three
		// list kinds can show different titles.
		String meglinkTitle = MeglinkUtils.getTitleForEntity(listEntity, title);
		baseFragment.setTitle(meglinkTitle);

		if (baseFragment instanceof FavoritesListViewFragment) {
			FavoritesListViewFragment favoritesListViewFragment = (FavoritesListViewFragment) baseFragment;
			// The list kind is stored on the fragment in both paths whenever it is a
			// FavoritesListViewFragment.
			favoritesListViewFragment.setFavoriteListEntity(listEntity);
		}
		return baseFragment;
	}


	public static BaseFragment getGeneralFragment(Activity activity, Bundle bundle, String title, Meglink meglink) {
		if (activity == null) {
			return null;
		}

		BaseFragment baseFragment = null;

		Meglink substructedMeglink = meglink.getSubstructedMeglink();
		// The screen key is the second path piece of the substructed Meglink, and a path with a
		// single piece returns null.
		String pathPiece = substructedMeglink.getPathPieces().length > 1 ? substructedMeglink.getPathPieces()[1] : null;
		if (pathPiece == null) {
			return null;
		}

		switch (pathPiece) {
			case "welcome_video":

				// Welcome video fragment

				VideoFragment videoFragment = new VideoFragment();
				// The welcome video takes its file path from the current event configuration, not
				// from the link, and gets no title here.
				videoFragment.setVideoPath(CurrentEventConfigurationProvider.getWelcomeVideoFilePath());
				videoFragment.setWelcomeVideo(true);
				baseFragment = videoFragment;
				break;
			case "about_this_app":
			case "meg":
			case "globit":
			case "sollezo":
				boolean shouldDisplayDefaultMenuImprint = true;

				// Of the four imprint keys, the first two first try the event's own imprint HTML.
				// The last two skip it and go straight to ImprintFragment.
				if (!pathPiece.equals("globit") && !pathPiece.equals("sollezo")) {
					// The event content values may be null or have an empty IMPRINT. Either case
					// leaves shouldDisplayDefaultMenuImprint true, so the base imprint is used.
					ContentValues contentValuesEvent = EventsManager.getInstance().getEventContentValues(activity);
					if (contentValuesEvent != null) {
						String imprintText = contentValuesEvent.getAsString(EntityColumns.IMPRINT);
						if (!TextUtils.isEmpty(imprintText)) { // Use the imprint text given by the event

							String imprintTextFormatted = HtmlUtils.getStringToSupportedHtmlFormat(activity, imprintText);
							WebviewFragment webviewFragment = WebviewFragment.newInstance(null);
							webviewFragment.setHtmlString(imprintTextFormatted);
							baseFragment = webviewFragment;

							baseFragment.setTitle(title);
							shouldDisplayDefaultMenuImprint = false;
						}
					}

					// No html is associated
					// If true it will use the base imprint
					if (shouldDisplayDefaultMenuImprint) {
						ImprintFragment imprintFragment = new ImprintFragment();
						// The caller's bundle is written to here before initFragment reads it. The
						// same bundle later reaches setParameters in pushFragmentFromBundle, so
						// these two keys travel with it.
						bundle.putString(ImprintFragment.IDENTIFIER_BUNDLE_KEY, pathPiece); // The identifier which is associated, as we can add more than one
						bundle.putString(ImprintFragment.TITLE_BUNDLE_KEY, title); // The title
						imprintFragment.initFragment(bundle);
						baseFragment = imprintFragment;
					}
				} else {
					// Imprint page
					ImprintFragment imprintFragment = new ImprintFragment();
					baseFragment = imprintFragment;
					bundle.putString(ImprintFragment.IDENTIFIER_BUNDLE_KEY, pathPiece); // The identifier which is associated, as we can add more than one
					bundle.putString(ImprintFragment.TITLE_BUNDLE_KEY, title); // The title
					imprintFragment.initFragment(bundle);
				}
				break;
			case "settings":
			case "support":
				// Settings and support both start the settings activity, and legal opens the legal
				// screen. These keys return null, so nothing is pushed.
				FragmentUtils.startSettingsActivity(activity);
				return null;
			case "legal":
				FragmentUtils.openLegalFragment(activity);
				return null;
			case "update":
				// Update only broadcasts UPDATE_ALL. baseFragment stays null, so the method
				// returns null for this key too.
				BroadcastUtils.sendBroadcastEvent(BroadcastEvent.BroadcastEventAction.UPDATE_ALL);
				break;
			default:
				// Any other key goes to the more-tab builder, with the title as its localization
				// key. When the call comes from getFragmentFromMeglink the link is non-empty, so
				// the row is found by the Meglink's uuid.
				baseFragment = getMoreTabFragment(activity, pathPiece, title, meglink);
				break;
		}
		return baseFragment;
	}


	public static BaseFragment getNetworkingFragment(Activity activity, Meglink meglink, String title, boolean isClosedNetworking) {
		// The session token is read once at the start, and none of the flag changes below refresh
		// it.
		String sessionToken = NetworkingManager.getInstance(activity).getSessionToken();

		// Access-code state is first set from configuration. With registration closed and no
		// successful code, the flag is written false. With registration open and a request that is
		// not for closed networking, it is set true, which skips the access-code screen.
		if (AppConfigurationProvider.isNetworkingRegistrationClosed() && !NetworkingManager.getInstance(activity).isAccessCodeAuthenticationSuccessful()) {
			NetworkingManager.getInstance(activity).setAccessCodeAuthenticationSuccessful(false);
		} else if (AppConfigurationProvider.isNetworkingRegistrationOpen() && !isClosedNetworking) {
			NetworkingManager.getInstance(activity).setAccessCodeAuthenticationSuccessful(true);
		}

		// This configuration marks both access code and sign-up as done, so the flow starts at the
		// login check.
		if (AppConfigurationProvider.isGlobitApp()) {
			NetworkingManager.getInstance(activity).setAccessCodeAuthenticationSuccessful(true);
			NetworkingManager.getInstance(activity).setAttendeeSignedUpSuccessfully(true);
		}

		SignUpLoginParentFragment signUpLoginParentFragment;

		// Each later check that matches overwrites baseFragment and title. The stages are access
		// code, sign-up, login, email verification and opt-in, and a null result means none
		// applied.
		BaseFragment baseFragment = null;
		// CHECK ACCESS CODE SCREEN
		if (!NetworkingManager.getInstance(activity).isAccessCodeAuthenticationSuccessful()) {
			title = LocalizationManager.getString("screen_title_access_code");
			// Closed networking shows the standalone access-code screen, while open networking
			// shows the combined sign-up and login screen on its access-code tab. Both prefill the
			// code when the link carries an access_code parameter.
			if (isClosedNetworking) {
				AccessCodeAuthenticationFragment accessCodeAuthenticationFragment = AccessCodeAuthenticationFragment.newInstance(meglink, isClosedNetworking);
				baseFragment = accessCodeAuthenticationFragment;

				if (meglink.hasParameter("access_code")) {
					String predefinedAccessCode = meglink.getMeglinkParameterValue("access_code");
					accessCodeAuthenticationFragment.setPredefinedAccessCode(predefinedAccessCode);
				}

			} else {
				signUpLoginParentFragment = SignUpLoginParentFragment.newInstance(meglink, SignUpLoginParentFragment.NetworkingRegisterTab.ACCESS_CODE);
				baseFragment = signUpLoginParentFragment;
				signUpLoginParentFragment.setIsClosedNetworking(isClosedNetworking);

				// Only the combined screen's own login is shown when both configuration flags are
				// set.
				signUpLoginParentFragment.setShowOnlySollezoLogin(AppConfigurationProvider.isSollezoOnly() && AppConfigurationProvider.isSollezoLoginOnly());

				if (meglink.hasParameter("access_code")) {
					String predefinedAccessCode = meglink.getMeglinkParameterValue("access_code");
					signUpLoginParentFragment.setPredefinedAccessCode(predefinedAccessCode);
				}
			}
		}

		// CHECK SIGN UP SCREEN
		if (NetworkingManager.getInstance(activity).isAccessCodeAuthenticationSuccessful() && !NetworkingManager.getInstance(activity).isAttendeeSignedUpSuccessfully()) {
			title = LocalizationManager.getString("screen_title_sign_up");

			signUpLoginParentFragment = SignUpLoginParentFragment.newInstance(meglink, SignUpLoginParentFragment.NetworkingRegisterTab.LOGIN);
			baseFragment = signUpLoginParentFragment;

			boolean isResendCredentials = false;
			// A redirectScreen parameter naming any of the three sign-up authentication types,
			// compared case-insensitively with the enum names, moves the screen to the SIGN_UP
			// tab. Any other value keeps the LOGIN tab.
			if ((meglink != null) && (meglink.hasParameter("redirectScreen"))) {
				String redirectScreen = meglink.getMeglinkParameterValue("redirectScreen");
				if (!TextUtils.isEmpty(redirectScreen)) {
					if ((redirectScreen.equalsIgnoreCase(NetworkingManager.NetworkingAuthenticationType.OPEN_SIGNUP.name()) ||
							redirectScreen.equalsIgnoreCase(NetworkingManager.NetworkingAuthenticationType.CLOSED_SIGNUP.name())) ||
							redirectScreen.equalsIgnoreCase(NetworkingManager.NetworkingAuthenticationType.DYNAMIC_SIGN_UP.name())) {
						isResendCredentials = true;
					}
				}
			}

			if (isResendCredentials) {
				// Switch on Sign Up tab
				signUpLoginParentFragment = SignUpLoginParentFragment.newInstance(meglink, SignUpLoginParentFragment.NetworkingRegisterTab.SIGN_UP);
				// The new SIGN_UP instance replaces the LOGIN one, and the show-only flag below is
				// set on whichever instance is current.
				baseFragment = signUpLoginParentFragment;
			}

			signUpLoginParentFragment.setShowOnlySollezoLogin(AppConfigurationProvider.isSollezoOnly() && AppConfigurationProvider.isSollezoLoginOnly());
		}

		// CHECK LOGIN SCREEN
		if (NetworkingManager.getInstance(activity).isAttendeeSignedUpSuccessfully() && TextUtils.isEmpty(sessionToken)) {

			// One configuration uses the plain LoginFragment, the other uses the combined screen
			// on its LOGIN tab. This stage sets no title, so the title passed in is kept.
			if (AppConfigurationProvider.isGlobitApp()) {
				baseFragment = LoginFragment.newInstance(meglink);
			} else { // Sollezo
				signUpLoginParentFragment = SignUpLoginParentFragment.newInstance(meglink, SignUpLoginParentFragment.NetworkingRegisterTab.LOGIN);
				baseFragment = signUpLoginParentFragment;

				boolean showOnlySollezoLogin = AppConfigurationProvider.isSollezoOnly() && AppConfigurationProvider.isSollezoLoginOnly();
				signUpLoginParentFragment.setShowOnlySollezoLogin(showOnlySollezoLogin);
			}
		}

		// CHECK EMAIL AUTHENTICATION
		String loggedAttendeeEmail = NetworkingManager.getInstance(activity).getLoggedAttendeeAuthenticationEmail();
		// Email verification applies only once a session token exists and a logged attendee email
		// is known but not yet verified.
		if (NetworkingManager.getInstance(activity).isAttendeeSignedUpSuccessfully() && !TextUtils.isEmpty(sessionToken) && !NetworkingManager.getInstance(activity).isAttendeeEmailAuthenticatedSuccessfully() && !TextUtils.isEmpty(loggedAttendeeEmail)) {
			title = LocalizationManager.getString("screen_title_email_verification");

			baseFragment = EmailAuthenticationFragment.newInstance(meglink);
		}

		// CHECK OPT OUT
		if (NetworkingManager.getInstance(activity).isAttendeeLogged() && NetworkingManager.getInstance(activity).isLoggedAttendeeOptedOut()) {
			// Check if the user can access this meglink
			if ((meglink != null) && (NetworkingManager.getInstance(activity).shouldDisplayOptOutScreen(meglink.getLink()))) {
				// An opted-out attendee sees the opt-in screen only for links that
				// NetworkingManager says require it. For other links, the earlier result stands.
				title = LocalizationManager.getString("screen_title_opt_in");

				baseFragment = OptInFragment.newInstance(meglink);
			}
		}

		// A null result tells getNetworkingMeglinkFragment that the attendee has passed every
		// stage, so it can open the requested screen itself.
		if ((baseFragment != null) && (!TextUtils.isEmpty(title))) {
			baseFragment.setTitle(title);
		}

		return baseFragment;
	}

	public static BaseFragment getNetworkingMeglinkFragment(Activity activity, Bundle bundle) {
		if (activity == null) {
			return null;
		}

		// As in handleMeglink, the drawer is closed before the bundle is validated.
		MainUtils.closeNavigationDrawer(activity);

		if (bundle == null) {
			return null;
		}

		Meglink redirectMeglink = bundle.getParcelable("REDIRECT_MEGLINK");
		String title = bundle.getString("TITLE_BUNDLE");
		// Closed networking is opt-in: the key must be present and true.
		boolean isClosedNetworking = bundle.containsKey("CLOSED_NETWORKING_BUNDLE") && bundle.getBoolean("CLOSED_NETWORKING_BUNDLE");

		Meglink meglink = bundle.getParcelable("MEGLINK_BUNDLE");
		if ((meglink == null) || (TextUtils.isEmpty(meglink.getLink()))) {
			return null;
		}

		String link = meglink.getLink();
		BaseFragment baseFragment = null;

		// Link kinds are matched by substring, in the order shown. Any link containing "logout"
		// logs out, even if it also contains another keyword.
		if (link.contains("logout")) {
			// In testing mode the logout call runs directly, otherwise a confirmation dialog is
			// shown; either way nothing is pushed.
			if (ApplicationManager.getInstance(activity).isInTestingMode()) {
				NetworkingCall.logoutUser(activity);
			} else {
				MegDialogManager megDialogManager = new MegDialogManager(activity);
				megDialogManager.showLogoutDialog();
			}
			return null;
		}

		// Resend the access code
		else if (link.contains("access_code_resend")) {
			if (redirectMeglink != null) {
				String redirectLink = redirectMeglink.getLink();
			}
			// Resend screens are created without a title of their own, so the bundle title is
			// applied further down if present.
			baseFragment = ResendCredentialsFragment.newInstance(ResendCredentialsFragment.ResendCredentialsType.ACCESS_CODE);

		}
		// Resend the password
		else if (link.contains("password_resend")) {
			if (redirectMeglink != null) {
				String redirectLink = redirectMeglink.getLink();
			}

			baseFragment = ResendCredentialsFragment.newInstance(ResendCredentialsFragment.ResendCredentialsType.PASSWORD);

		} else {
			Meglink actualMeglink = meglink;

			// With a redirect Meglink, that object takes on the original link's parameters and
			// becomes the link the authentication stages are built for. The same modified object
			// is later set as the fragment's redirect.
			if (redirectMeglink != null) {
				redirectMeglink.setParameters(actualMeglink.getParameters());
				actualMeglink = redirectMeglink;
			}

			// Delegate the flow to the Sign Up/Login/Resend/Email etc.. Class
			baseFragment = FragmentLauncher.getNetworkingFragment(activity, actualMeglink, title, isClosedNetworking);
			// The title is cleared so the stage title chosen by getNetworkingFragment is not
			// overwritten by the bundle title further down.
			title = "";
		}

		if (baseFragment == null) {
			// A null result means no authentication screen is needed, so permissions are refreshed
			// before the logged-in screens are resolved.
			PermissionsManager.getInstance(activity).checkForPermissionsUpdates(activity);
		}

		// If baseFragment is still null and the user is logged in we can handle the nativenetworking meglink
		if ((baseFragment == null) && NetworkingManager.getInstance(activity).isAttendeeLogged()) {

			// This is the events list activity so we open the events list or the default event
			if (activity instanceof EventsListActivity) {
				// In the events-list activity, app-level login or an events-list link opens the
				// events list or the default event with the redirect Meglink and stops here.
				// Otherwise only conversation links are handled there.
				boolean isAppLevelLoginEnabled = AppConfigurationProvider.isAppLevelLoginEnabled();
				boolean isEventListMeglink = meglink.isEventsListMeglink();

				if (isAppLevelLoginEnabled || isEventListMeglink) {
					FragmentUtils.openEventsListOrDefaultEvent(activity, redirectMeglink);
					return null;
				}

				if (meglink.getLink().contains("conversation")) {
					baseFragment = createConversationFragment(meglink);
				}
			} else if (activity instanceof MainActivity) {
				// In MainActivity the first keyword that matches wins, in the order shown. Because
				// matching is by substring, a link containing both "meetings" and "availability"
				// opens the meetings screen.
				if (meglink.getLink().contains("my_profile")) {
					NetworkingFragmentUtils.openMyProfileScreen(activity, meglink);
					return null;
				} else if (meglink.getLink().contains("conversation")) {
					baseFragment = createConversationFragment(meglink);
				} else if (meglink.isInbox()) {
					baseFragment = InboxFragment.newInstance(meglink);
					baseFragment.setEntity(DatabaseEntityAliases.Inbox);
				} else if (meglink.getLink().contains("meetings")) {
					// A non-empty meeting_uuid parameter selects that meeting's detail view;
					// otherwise the meetings list is shown.
					String meetingUuid = meglink.getMeglinkParameterValue("meeting_uuid");

					if (!TextUtils.isEmpty(meetingUuid)) {
						baseFragment = MeetingDetailViewFragment.getInstance(meetingUuid);
					} else {
						baseFragment = new MeetingsListFragment();
						baseFragment.setEntity(DatabaseEntityAliases.Meeting);
					}

				} else if (meglink.getLink().contains("edit_profile")) {
					baseFragment = EditProfileFragment.newInstance(activity, redirectMeglink);
				} else if (meglink.getLink().contains("edit_header_background")) {
					// The preselected header image is read from EXTRA_BUNDLE and may be null.
					ProfileImage preSelectedProfileImage = bundle.getParcelable("EXTRA_BUNDLE");

					EditProfileHeaderBackgroundFragment editProfileHeaderBackgroundFragment = EditProfileHeaderBackgroundFragment.newInstance(activity, redirectMeglink);
					editProfileHeaderBackgroundFragment.setPreSelectedProfileImage(preSelectedProfileImage);
					baseFragment = editProfileHeaderBackgroundFragment;

				} else if (meglink.getLink().contains("availability")) {
					baseFragment = MeetingsAvailabilityFragment.newInstance(redirectMeglink);
				} else if (meglink.getLink().contains("change_password")) {
					baseFragment = ChangePasswordFragment.newInstance();
				} else if (meglink.getLink().contains("scans") && !meglink.getLink().contains("scans/collection")) { // DetailView case
					// Scan links without the "scans/collection" segment open a detail view for the
					// link itself. Links with it fall to the next branch and open the scans list.
					baseFragment = DetailViewFragment.getInstance(meglink);
				} else if (meglink.getLink().contains("scans") && meglink.getLink().contains("scans/collection") || meglink.getLink().contains("scans") && meglink.getLink().contains("collection")) {
					baseFragment = new ScansListFragment();
					baseFragment.setEntity(DatabaseEntityAliases.SCAN);
				} else if (meglink.getLink().contains("attendees") && !meglink.getLink().contains("attendees/collection")) {
					// Attendee links follow the same rule: a detail view unless the link contains
					// "attendees/collection", in which case the attendees list opens.
					baseFragment = DetailViewFragment.getInstance(meglink);
				} else if (meglink.getLink().contains("attendees") && meglink.getLink().contains("attendees/collection") || meglink.getLink().contains("attendees") && meglink.getLink().contains("collection")) {
					baseFragment = new AttendeesListFragment();
					baseFragment.setEntity(DatabaseEntityAliases.ATTENDEES);
				}
			}
		}

		if (baseFragment == null) {
			return null;
		}

		// Fragment.equals is identity. If the sub container already holds this very instance, its
		// Meglink, parameters and title are left as they are.
		Fragment subFragment = activity.getFragmentManager().findFragmentById(R.id.sub_fragment_container);
		if ((subFragment == null) || !subFragment.equals(baseFragment)) {
			baseFragment.setRedirectMeglink(redirectMeglink);
			baseFragment.setMeglink(meglink);
			baseFragment.setMegLinkParameters(meglink.getParameters());
			if (!TextUtils.isEmpty(title)) {
				baseFragment.setTitle(title);
			}
		}

		// When there is no sub fragment, the main container is checked the same way. A fragment
		// shown in neither container gets the same values set a second time.
		if (subFragment == null) {
			Fragment fragment = activity.getFragmentManager().findFragmentById(R.id.fragment_container);
			if ((fragment == null) || !fragment.equals(baseFragment)) {
				baseFragment.setRedirectMeglink(redirectMeglink);
				baseFragment.setMeglink(meglink);
				baseFragment.setMegLinkParameters(meglink.getParameters());
				if (!TextUtils.isEmpty(title)) {
					baseFragment.setTitle(title);
				}
			}
		}

		// The full-screen flag follows the Meglink from the bundle, not the redirect.
		baseFragment.setShowSubFragment(!meglink.showAsFullScreen());

		return baseFragment;
	}

	public static BaseFragment getMapFragment(Activity activity, Meglink meglink, Bundle bundle) {
		if (meglink == null) {
			return null;
		}

		String locationUuid = null;
		AnnotationWrapper annotationWrapper = null;
		boolean detailView = false;

		// A link with parameters always yields MapParentViewFragment in map mode. The first
		// matching parameter decides what is focused: open_annotation, then open_floor, then
		// open_company, and otherwise the link's own location uuid.
		if (meglink.hasParameters()) {
			if (meglink.hasParameter(MeglinkUtils.MeglinkParams.open_annotation.name())) {
				String annotationUuid = meglink.getMeglinkParameterValue(MeglinkUtils.MeglinkParams.open_annotation.name());
				annotationWrapper = MapUtils.getAnnotationWrapperFromUuid(activity, annotationUuid);
				// Focusing an annotation keeps the map out of detail view, while a floor switches
				// detail view on.
				detailView = false;

			} else if (meglink.hasParameter(MeglinkUtils.MeglinkParams.open_floor.name())) {
				locationUuid = meglink.getMeglinkParameterValue(MeglinkUtils.MeglinkParams.open_floor.name());
				detailView = true;
			} else if (meglink.hasParameter(MeglinkUtils.MeglinkParams.open_company.name())) {
				String boothUuid = meglink.getMeglinkParameterValue(MeglinkUtils.MeglinkParams.open_company.name());

				// A company is focused through its booth's annotation. With no booth row, nothing
				// is focused and detail view stays false.
				ContentValues contentValuesBooth = DBQueriesProvider.getBoothAnnotationQueryFromBoothUuid(boothUuid).toContentValues(activity);

				if (contentValuesBooth != null) {
					String annotationUuid = contentValuesBooth.getAsString(EntityColumns.ANNOTATION);
					annotationWrapper = MapUtils.getAnnotationWrapperFromUuid(activity, annotationUuid);
				}
			} else {
				if (meglink.getUuid() != null && !meglink.isCollection()) {
					locationUuid = meglink.getUuid();

					ContentValues contentValuesLocation = DBQueriesProvider.getLocationFirstRowQuery(activity, locationUuid, EntityColumns.UUID, true).toContentValues(activity);

					String displayAsMap = EntityColumns.DISPLAY_AS_MAP;
					// The link's location is focused only if its row has DISPLAY_AS_MAP equal to
					// "1". A row with "0", a missing key or no row clears locationUuid and leaves
					// the map unfocused.
					if ((contentValuesLocation == null) || !contentValuesLocation.containsKey(displayAsMap) || !contentValuesLocation.get(displayAsMap).equals("1")) {
						locationUuid = null;
					} else {
						detailView = true;
					}
				}
			}

			// Go to map view by default
			bundle.putString(MapUtils.KEY_MAP_MODE, MapParentViewFragment.MapMode.MAP_VIEW.name());

			// Focus settings travel through the caller's bundle, which pushFragmentFromBundle
			// hands to setParameters. The MapParentViewFragment itself is created without
			// arguments.
			if (annotationWrapper != null) {
				bundle.putParcelable(MapUtils.KEY_FOCUSING_ANNOTATION, annotationWrapper);
			}
			if (!TextUtils.isEmpty(locationUuid)) {
				bundle.putString(MapUtils.KEY_FOCUSING_LOCATION, locationUuid);
			}

			bundle.putBoolean(MapUtils.KEY_MAP_DETAIL_VIEW, detailView);
			bundle.putParcelable("MEGLINK_BUNDLE", meglink);
			return new MapParentViewFragment();

			// Without params (map & list)
		} else if (meglink.getLink().contains("maps")) {

			// Without parameters, a maps link with a single location uuid is focused in this
			// order: on the location and its annotation if it has one; else on the location itself
			// when it displays as a map; else on its parent when the parent displays as a map.
			// Otherwise nothing is focused. Collection links and links without a uuid open
			// unfocused.
			if (meglink.getUuid() != null && !meglink.isCollection()) {
				ContentValues contentValuesLocation = DBQueriesProvider.getLocationFirstRowQuery(activity, meglink.getUuid(), EntityColumns.UUID, true).toContentValues(activity);

				if (contentValuesLocation != null && contentValuesLocation.containsKey(EntityColumns.ANNOTATION) && !TextUtils.isEmpty(contentValuesLocation.getAsString(EntityColumns.ANNOTATION))) {
					String annotationUuid = contentValuesLocation.getAsString(EntityColumns.ANNOTATION);
					AnnotationWrapper annotation = MapUtils.getAnnotationWrapperFromUuid(activity, annotationUuid);

					if (annotation != null) {
						bundle.putParcelable(MapUtils.KEY_FOCUSING_ANNOTATION, annotation);
					}

					locationUuid = meglink.getUuid();
				} else if (contentValuesLocation == null || !contentValuesLocation.containsKey(EntityColumns.DISPLAY_AS_MAP) || !contentValuesLocation.get(EntityColumns.DISPLAY_AS_MAP).equals("1")) {

					if (contentValuesLocation != null && contentValuesLocation.containsKey(EntityColumns.PARENT_UUID) && !TextUtils.isEmpty(contentValuesLocation.getAsString(EntityColumns.PARENT_UUID))) {
						String parentLocalUuid = contentValuesLocation.getAsString(EntityColumns.PARENT_UUID);

						ContentValues parentContentValuesLocation = DBQueriesProvider.getLocationFirstRowQuery(activity, parentLocalUuid, EntityColumns.UUID, true).toContentValues(activity);

						if (parentContentValuesLocation != null && parentContentValuesLocation.containsKey(EntityColumns.DISPLAY_AS_MAP) && parentContentValuesLocation.get(EntityColumns.DISPLAY_AS_MAP).equals("1")) {
							locationUuid = parentLocalUuid;
						}
					}
				} else {
					locationUuid = meglink.getUuid();
				}

				// Detail view is switched on only when a location was chosen, so the fallback with
				// no usable location opens the plain map.
				if (!TextUtils.isEmpty(locationUuid)) {
					bundle.putString(MapUtils.KEY_FOCUSING_LOCATION, locationUuid);
					bundle.putBoolean(MapUtils.KEY_MAP_DETAIL_VIEW, true);
				}
			}

			return new MapParentViewFragment();
		} else if (meglink.getLink().contains("map_halls_list")) {
			// The halls list is the booth collection list with a fixed localized exhibitors title.
			// It is reached only by links that do not contain "maps".
			BaseFragment baseFragment = ListViewFragmentFactory.getListViewFragment(activity, DatabaseEntityAliases.BOOTH, null, true, "meglink://booths/collection");
			baseFragment.setTitle(LocalizationManager.getString("menu_section_your_event_exhibitors"));
			return baseFragment;
		}
		// Other map links without parameters return null, so nothing is pushed.
		return null;
	}

	public static BaseFragment getMoreTabFragment(Activity activity, String moreTabUuid, String localizEntity, Meglink meglink) {
		if (meglink == null) {
			return null;
		}

		String meglinkUuid = meglink.getUuid();
		Cursor cursor;

		// The row is found by the Meglink's uuid when the link is non-empty. Otherwise it is found
		// by a TITLE equal to the URL-decoded moreTabUuid, so "Floor%20Plan" is matched as "Floor
		// Plan".
		if (!TextUtils.isEmpty(meglink.getLink())) {
			cursor = DBQueriesProvider.getMoreTabQuery(activity, EntityColumns.UUID, meglinkUuid, null, true, true).toCursor(activity);
		} else {
			cursor = DBQueriesProvider.getMoreTabQuery(activity, EntityColumns.TITLE, Uri.decode(moreTabUuid), null, true, true).toCursor(activity);
		}

		if (cursor == null) {
			return null;
		}

		// Only the first matching row is used. Its columns are copied into ContentValues and the
		// cursor is closed before any further lookups or recursive calls.
		if ((cursor.moveToFirst()) && (cursor.getCount() != 0)) {

			ContentValues contentValuesMoreTab = new ContentValues();
			BaseFragment baseFragment;

			DatabaseUtils.copyCursorToContentValues(cursor, contentValuesMoreTab);
			cursor.close();
			// MoreTabFragment is the default result. It is replaced below by a detail view, a list
			// or a resolved link when the row's type asks for one.
			MoreTabFragment fragment = new MoreTabFragment();
			baseFragment = fragment;

			String title = null;
			if (!MenuFragment.moreTabItemsBlackList.contains(contentValuesMoreTab.getAsString(EntityColumns.TITLE))) {
				title = contentValuesMoreTab.getAsString(EntityColumns.TITLE);
			} else {
				title = LocalizationManager.getString(localizEntity); // Black listed titles use the localized entity instead
			}

			fragment.setValues(title, contentValuesMoreTab);

			// We have the Real MoreTabUuid
			if (meglinkUuid == null) {
				// A title-based lookup gets no uuid from the Meglink, so the row's own uuid is
				// used; the newsfeed query below depends on it.
				meglinkUuid = contentValuesMoreTab.getAsString(EntityColumns.MORE_TAB.UUID);
			}

			// The row's LINK column is the target, and the TYPE column decides how it is opened.
			Meglink moreTabMeglink = new Meglink(contentValuesMoreTab.getAsString(EntityColumns.MORE_TAB.LINK));

			String tabType = contentValuesMoreTab.getAsString(EntityColumns.MORE_TAB.TYPE);
			String tabDescription = contentValuesMoreTab.getAsString(EntityColumns.MORE_TAB.DESCRIPTION);
			String phone = contentValuesMoreTab.getAsString(EntityColumns.MORE_TAB.PHONE);
			String website = contentValuesMoreTab.getAsString(EntityColumns.MORE_TAB.WEBSITE);
			String email = contentValuesMoreTab.getAsString(EntityColumns.MORE_TAB.EMAIL);

			if (TextUtils.isEmpty(moreTabMeglink.getLink())) {
				// A row with no link opens a detail view only if it is typed "detail" and has a
				// phone, website or email. Otherwise the plain MoreTabFragment is kept.
				if ("detail".equalsIgnoreCase(tabType) && (!TextUtils.isEmpty(phone) || !TextUtils.isEmpty(website) || !TextUtils.isEmpty(email))) { // Detail View

					Meglink detailMeglink = new Meglink(MeglinkUtils.getDetailViewMeglink(DatabaseEntityAliases.MORE_TAB, contentValuesMoreTab.getAsString(EntityColumns.UUID)));
					baseFragment = DetailViewFragment.getInstance(detailMeglink);
					baseFragment.setTitle(title);
				}
			} else if (moreTabMeglink.isPDF()) {
				// A PDF row with a description opens its detail view when typed "detail" and
				// otherwise keeps MoreTabFragment. Without a description, the PDF itself is opened
				// and MoreTabFragment is still returned.
				if ((tabDescription != null) && (!TextUtils.isEmpty(tabDescription))) {
					if ((tabType != null) && (tabType.equalsIgnoreCase("detail"))) { // Detail view
						Meglink detailMeglink = new Meglink(MeglinkUtils.getDetailViewMeglink(DatabaseEntityAliases.MORE_TAB, contentValuesMoreTab.getAsString(EntityColumns.UUID)));
						baseFragment = DetailViewFragment.getInstance(detailMeglink);
						baseFragment.setTitle(title);
					}
				} else { // PDF
					LoggingUtils.logEvent(activity, null, "navigation", "switch_to_screen", meglink.getLink());
					DocumentUtils.openDocument(activity, !meglink.showAsFullScreen(), meglink, title, moreTabMeglink.getLink(), moreTabMeglink.getLink(), moreTabMeglink.getUuid());
				}
			} else {
				// A row that has a non-PDF link but no type yields null.
				if (tabType == null) {
					return null;
				}

				if (tabType.equalsIgnoreCase("newsfeed")) { // NewsFeed (List)
					// The newsfeed filter matches news rows by both more-tab uuid and link. Each
					// value is quoted by toSqlLiteral, so abc becomes 'abc' and O'Neil becomes
					// 'O''Neil'.
					String query = EntityColumns.MORE_TAB_UUID + " = " + toSqlLiteral(meglinkUuid) + " and " + EntityColumns.MORE_TAB_LINK + " = " + toSqlLiteral(moreTabMeglink.getLink());
					baseFragment = getEntityListFragment(activity, query, meglink, DatabaseEntityAliases.EVENT_NEWS, localizEntity);

				} else if (tabType.equalsIgnoreCase("link")) { // Link Meglink

					// Launch the fragment from the moreTab Meglink (could be a link, pdf viewer, ...)
					Bundle moreTabBundle = new Bundle();
					// A link row is resolved recursively through getFragmentFromMeglink with a
					// fresh bundle holding only the title and the row's Meglink, so no options
					// from the original bundle carry over. Side-action links return null from
					// there.
					moreTabBundle.putString("TITLE_BUNDLE", localizEntity);
					moreTabBundle.putParcelable("MEGLINK_BUNDLE", moreTabMeglink);
					baseFragment = FragmentLauncher.getFragmentFromMeglink(activity, moreTabBundle);
				} else if (tabType.equalsIgnoreCase("phone")) {
					LoggingUtils.logEvent(activity, null, "export", "phone_call", moreTabMeglink.getLink());
					// A phone row places the call with the row's link as the number and pushes
					// nothing.
					ShareUtils.callPhone(activity, moreTabMeglink.getLink()); // Call Phone
					return null;
				} else if (tabType.equalsIgnoreCase("detail")) { // Detail View
					Meglink detailMeglink = new Meglink(MeglinkUtils.getDetailViewMeglink(DatabaseEntityAliases.MORE_TAB, contentValuesMoreTab.getAsString(EntityColumns.UUID)));
					baseFragment = DetailViewFragment.getInstance(detailMeglink);
					baseFragment.setTitle(title);
				}
			}

			if (baseFragment == null) {
				return null;
			}

			if (baseFragment instanceof DetailViewFragment) {
				// Detail views reached from a more tab keep the drawer indicator visible.
				baseFragment.setDrawerIndicatorVisible(true);
			}

			return baseFragment;
		} else {
			// The cursor is also closed when no row matches, before null is returned.
			cursor.close();
		}

		return null;
	}

	private static String toSqlLiteral(String value) {
		// String.valueOf turns null into the text "null", which is then quoted like any other
		// value.
		return android.database.DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	public static BaseFragment createConversationFragment(Meglink meglink) {
		String remoteAttendeeUuid = meglink.getMeglinkParameterValue("attendee_uuid");
		String attendeeOptedOutParameter = meglink.getMeglinkParameterValue("attendee_opted_out");
		// The opted-out and hidden flags are true only for a parameter value of "true" in any
		// case; a missing or other value gives false.
		boolean remoteAttendeeOptedOut = attendeeOptedOutParameter != null && Boolean.parseBoolean(attendeeOptedOutParameter);

		String attendeeHiddenParameter = meglink.getMeglinkParameterValue("attendee_hidden");
		boolean remoteAttendeeHidden = attendeeHiddenParameter != null && Boolean.parseBoolean(attendeeHiddenParameter);

		Bundle conversationBundle = new Bundle();
		// The remote uuid is set both through the setter and as the REMOTE_PARTICIPANT_UUID
		// argument; fragment arguments are kept when the fragment is recreated.
		conversationBundle.putString("REMOTE_PARTICIPANT_UUID", remoteAttendeeUuid);
		ConversationFragment conversationFragment = ConversationFragment.newInstance();
		conversationFragment.setRemoteAttendeeOptedOut(remoteAttendeeOptedOut);
		conversationFragment.setRemoteAttendeeHidden(remoteAttendeeHidden);
		conversationFragment.setRemoteAttendeeUuid(remoteAttendeeUuid);
		conversationFragment.setArguments(conversationBundle);

		return conversationFragment;
	}

	/**
	 * Get the Authentication fragment with the given params.
	 *
	 * @param activity         the current activity
	 * @param meglink          the meglink to process to the fragment
	 * @param redirectMeglink  the redirect meglink
	 * @param authenticationService the String value of 'service' param. Can be Facebook, LinkedIn or solleZo
	 * @return the Authentication fragment
	 */
	public static BaseFragment getAuthenticationServiceFragment(Activity activity, Meglink meglink, Meglink redirectMeglink, String authenticationService) {
		if (activity == null) {
			return null;
		}

		if (authenticationService == null) {
			return null;
		}

		// If it is not a social login service (Facebook / LinkedIn / solleZo),
		// we abort here
		if (!authenticationService.equalsIgnoreCase(NetworkingManager.NetworkingAuthenticationService.LINKEDIN.name()) &&
				!authenticationService.equalsIgnoreCase(NetworkingManager.NetworkingAuthenticationService.FACEBOOK.name()) &&
				!authenticationService.equalsIgnoreCase(NetworkingManager.NetworkingAuthenticationService.SOLLEZO.name())) {

			return null;
		}

		// Enable authentication mode
		ApplicationManager.getInstance(activity).getAppSharedPreferences().edit().putBoolean("SHARED_PREFERENCE_AUTHENTICATION_IN_PROGRESS", true).apply();

		// Event checks run only without app-level login. A restricted event is handed to
		// FragmentUtils.handleRestrictedEvent, and an inaccessible one simply yields null.
		if (!AppConfigurationProvider.isAppLevelLoginEnabled() && meglink != null && meglink.getEvent() != null) {
			if (PermissionsManager.getInstance(activity).isEventRestricted(meglink.getEvent())) {
				FragmentUtils.handleRestrictedEvent(meglink.getEvent(), activity, meglink);
				return null;
			}

			if (!PermissionsManager.getInstance(activity).isEventAccessible(meglink.getEvent())) {
				return null;
			}
		}

		// Define redirect meglink if not already defined
		if (redirectMeglink == null) {
			// Without a redirect from the caller, a REDIRECT_MEGLINK parameter on the link names
			// the target. If that parameter is absent or empty, the login link itself becomes the
			// redirect.
			String socialLoginRedirectMeglinkValue = Objects.requireNonNull(meglink).getMeglinkParameterValue("REDIRECT_MEGLINK");
			redirectMeglink = TextUtils.isEmpty(socialLoginRedirectMeglinkValue) ? meglink : new Meglink(socialLoginRedirectMeglinkValue);
		}

		// A fresh bundle is built, so only the link and its redirect reach
		// getNetworkingMeglinkFragment. The caller's title and closed-networking flag are not
		// passed on, which makes closed networking false here.
		Bundle bundle = new Bundle();
		bundle.putParcelable("MEGLINK_BUNDLE", meglink);
		bundle.putParcelable("REDIRECT_MEGLINK", redirectMeglink);

		return getNetworkingMeglinkFragment(activity, bundle);
	}

}
