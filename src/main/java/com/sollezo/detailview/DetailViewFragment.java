/*
 * Shows the detail screen of one entity as an expandable list, where each section is a group built
 * by its own section adapter and placed into one DetailViewAdapter at a fixed position. The
 * entity's meglink, uuid and alias come from the fragment arguments, and the section keys come
 * from DetailViewSectionManager. Each key's index in sections serves as both its loader id and its
 * group position. Ordinary entities use one cursor loader per section plus a main loader for the
 * entity row. Attendees and scans instead use a single details loader whose cursor feeds every
 * section in one pass, and then ask the server for fresh details. Section loaders are restarted
 * through restartAllLoaders, which onResume reaches after a short delay, while network state,
 * opt-in/out results and meeting requests update sections and show dialogs.
 */
package com.sollezo.detailview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.sollezo.LocalizationManager;
import com.sollezo.R;
import com.sollezo.adapters.ContactDetailAdapter;
import com.sollezo.adapters.DetailViewAdapter;
import com.sollezo.adapters.MegCursorAdapter;
import com.sollezo.constants.NetworkingConstants;
import com.sollezo.database.ContactDetail;
import com.sollezo.database.ContactDetailUtils;
import com.sollezo.database.DBQueriesProvider;
import com.sollezo.database.DatabaseEntityHelper;
import com.sollezo.database.DatabaseUtils;
import com.sollezo.database.generated.EntityColumns;
import com.sollezo.detailview.sections.CategorySectionAdapter;
import com.sollezo.detailview.sections.CompanyPortraitSectionAdapter;
import com.sollezo.detailview.sections.DescriptionSectionAdapter;
import com.sollezo.detailview.sections.DescriptionWebSectionAdapter;
import com.sollezo.detailview.sections.DetailViewButton;
import com.sollezo.detailview.sections.HeaderSectionAdapter;
import com.sollezo.detailview.sections.NoteSectionAdapter;
import com.sollezo.detailview.sections.OptInOutSectionAdapter;
import com.sollezo.detailview.sections.PrimaryActionsAdapter;
import com.sollezo.detailview.sections.SecondaryActionsAdapter;
import com.sollezo.dialogs.DialogUtils;
import com.sollezo.eventsmanager.AppConfigurationProvider;
import com.sollezo.eventsmanager.CurrentEventConfigurationProvider;
import com.sollezo.favorites.FavoritesManager;
import com.sollezo.interfaces.OnMeetingRequestListener;
import com.sollezo.listview.ListQueryProvider;
import com.sollezo.logging.LoggingUtils;
import com.sollezo.main.BaseActivity;
import com.sollezo.main.eventbus.BroadcastEvent;
import com.sollezo.meglinks.Meglink;
import com.sollezo.meglinks.MeglinkUtils;
import com.sollezo.nativenetworking.NetworkStateManager;
import com.sollezo.nativenetworking.NetworkingBaseFragment;
import com.sollezo.nativenetworking.NetworkingLogoutUtils;
import com.sollezo.nativenetworking.NetworkingManager;
import com.sollezo.nativenetworking.communication.MeRequest;
import com.sollezo.nativenetworking.database.Attendee;
import com.sollezo.nativenetworking.database.AttendeeQueries;
import com.sollezo.nativenetworking.database.MeetingQueries;
import com.sollezo.nativenetworking.detail_view.AttendeeDetailsLoader;
import com.sollezo.nativenetworking.detail_view.AttendeeDetailsRequest;
import com.sollezo.nativenetworking.meeting.CreateMeetingRequest;
import com.sollezo.nativenetworking.meeting.Meeting;
import com.sollezo.nativenetworking.meeting.MeetingsManager;
import com.sollezo.scan.ScanUtils;
import com.sollezo.scan.ScansManager;
import com.sollezo.scan.communication.ScanDetailsRequest;
import com.sollezo.scan.database.Scan;
import com.sollezo.scan.database.ScansQueries;
import com.sollezo.scan.detail.ScanDetailsLoader;
import com.sollezo.user_database.UserDatabaseHelper;
import com.sollezo.utils.FragmentUtils;
import com.sollezo.utils.MainUtils;
import com.sollezo.utils.NetworkingFragmentUtils;
import com.sollezo.utils.StylesAndThemesUtils;
import com.sollezo.widget.floatingbutton.CustomFloatingActionsMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the loader callbacks for every section, as the list's group and child click listener,
 * and as the listener that the opt-in/out and action sections call back, so all their events land
 * in this one instance.
 */
public class DetailViewFragment extends NetworkingBaseFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener,
        OptInOutSectionAdapter.OnNetworkingOptInOutListener,
        OnMeetingRequestListener {

    /**
     * Created once in onCreateView and reused when the view is created again; it shows adapter and
     * sends group and child clicks back to this fragment.
     */
    public DetailViewFloatingGroupExpandableListView listView2;
    // sections adapters and adapter
    public OptInOutSectionAdapter optInOutSection;
    /**
     * Kept as fields, like optInOutSection, so network changes can push the connected flag into
     * them later; each is replaced whenever its section is rebuilt.
     */
    public PrimaryActionsAdapter primaryActionsSection;
    public SecondaryActionsAdapter secondaryActionsSection;
    /**
     * Groups are added or removed by index, so the order of groups follows the order of keys in
     * sections.
     */
    public DetailViewAdapter adapter; // all detail sections go here
    // View
    public View rootView;
    /**
     * Created anew in every onCreateView with the entity alias and uuid; it receives the content
     * values, contact details and entity, and handles the clicks that sections and onChildClick
     * forward to it.
     */
    public DetailViewActionListenerManager actionListenerManager;
    /**
     * setTitle stores either the profile label for the logged attendee's own details or the entity
     * title, and onResume applies this value to the fragment and the activity.
     */
    public String title2;
    /**
     * Id of the loader for the entity's own row, used only for entities other than attendees and
     * scans; section loaders use ids 0, 1, 2 and so on, so this id stays apart from them while
     * sections has fewer than 1000 keys.
     */
    public int mainLoaderId = 1000;
    // header and detail view specific variables
    public String uuid;
    // section keys, indexed by loader id
    public List<String> sections;
    /**
     * Set by getInstance and read back again from the arguments in onCreateView.
     */
    public Meglink meglink;
    /**
     * Resolved from the alias name stored in the arguments; it selects the layout, the loaders,
     * the branch of onLoadFinished that runs, and how most sections are built.
     */
    public DatabaseEntityHelper.DatabaseEntityAliases entityAlias;
    // networking
    public Attendee attendee;
    /**
     * Rebuilt from each entity-row cursor by setContactDetailsFromCursor.
     */
    public ContactDetail contactDetail = null; // passed on to the action listener manager
    /**
     * Read from the local database in onCreateView for scan entities; its etag goes with the scan
     * details request, and it is handed to the category section and the action listener manager.
     */
    public Scan scan;
    /**
     * Copy of the current row of the last entity cursor, rebuilt by setContentValuesFromCursor and
     * shared with the action listener manager.
     */
    public ContentValues contentValues2 = null;
    /**
     * Shared by loadAttendeeDetails and loadScanDetails, so while either request is pending, a
     * second call of either returns at once; each response and each error clears it.
     */
    public boolean requestInProgress;
    // set once the scan details have been refreshed from the server, cleared on resume
    private boolean scanDetailsLoaded;

    /**
     * Set in onResume for the logged attendee's own profile and by setDrawerIndicatorVisible;
     * onResume never sets it back to false.
     */
    public boolean drawerIndicatorVisible = false;

    /**
     * Handed to the action, category and opt-in/out sections; onResume sets it from the current
     * network state and handledNetworkStateChange updates it when the state changes.
     */
    public boolean connected;

    /**
     * Stores the meglink on the instance and also in the arguments bundle, together with its uuid
     * and its entity enum name, which onCreateView reads back and resolves to entityAlias.
     */
    public static DetailViewFragment getInstance(Meglink meglink) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("BUNDLE_MEGLINK", meglink);
        bundle.putString("BUNDLE_UUID", meglink.getUuid());
        bundle.putString("BUNDLE_ALIAS", meglink.getEntity().name());

        DetailViewFragment fragment = new DetailViewFragment();
        fragment.setMeglink(meglink);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Builds the address group from the contact-detail cursor. Like the other optional sections, a
     * group with no rows is removed at its index instead of added, so a reload that finds nothing
     * drops the group that was shown there before.
     */
    public final void addAddressSection(Cursor cursor, String section, int index, String detailSectionTitle) {
        ContactDetailAdapter adapter2 = DetailViewSectionAdapterFactory.getContactDetailsSection(getActivity(), meglink);
        adapter2.initAddress(cursor, entityAlias);
        adapter2.setDetailSectionTitle(detailSectionTitle);
        adapter2.setSection(section);
        adapter2.setMeglink(meglink);
        adapter2.setEntity(DatabaseEntityHelper.DatabaseEntityAliases.CONTACT_DETAIL);
        if (adapter2.getCount() > 0) {
            adapter.addGroup(index, adapter2);
        } else {
            adapter.removeGroup(index);
        }
        updateAdapters();
    }

    /**
     * Always added, even for an empty cursor, and given the scan, the action listener manager and
     * the current connected flag.
     */
    public final void addCategorySection(Cursor cursor, String section, int index, String detailSectionTitle) {
        CategorySectionAdapter adapter2 = DetailViewSectionAdapterFactory.getCategoriesSection(getActivity(), scan);
        adapter2.swapCursor(cursor);
        adapter2.setDetailSectionTitle(detailSectionTitle);
        adapter2.setSection(section);
        adapter2.setMeglink(meglink);
        adapter2.setOnClickListenersManager(actionListenerManager);
        adapter2.setIsConnected(connected);

        adapter.addGroup(index, adapter2);
        updateAdapters();
    }

    /**
     * Always added; the portrait adapter also gets a reference to the whole detail adapter.
     */
    public final void addCompanyPortraitSection(Cursor cursor, String section, int index, String detailSectionTitle) {
        CompanyPortraitSectionAdapter companyPortraitAdapter = new CompanyPortraitSectionAdapter(getActivity(), adapter);
        companyPortraitAdapter.swapCursor(cursor);
        companyPortraitAdapter.setDetailSectionTitle(detailSectionTitle);
        companyPortraitAdapter.setSection(section);
        companyPortraitAdapter.setMeglink(meglink);

        // the group position is known only once the group is added
        companyPortraitAdapter.setGroupPosition(adapter.addGroup(index, companyPortraitAdapter));
        updateAdapters();
    }

    /**
     * Same add-or-remove rule as the address group, with rows taken from the contact-details part
     * of the cursor.
     */
    public final void addContactDetailsSection(Cursor cursor, String section, int index, String detailSectionTitle) {
        ContactDetailAdapter adapter2 = DetailViewSectionAdapterFactory.getContactDetailsSection(getActivity(), meglink);
        adapter2.initContactDetails(cursor, entityAlias);
        adapter2.setDetailSectionTitle(detailSectionTitle);
        adapter2.setSection(section);
        adapter2.setMeglink(meglink);
        adapter2.setEntity(DatabaseEntityHelper.DatabaseEntityAliases.CONTACT_DETAIL);
        if (adapter2.getCount() > 0) {
            adapter.addGroup(index, adapter2);
        } else {
            adapter.removeGroup(index);
        }
        updateAdapters();
    }

    /**
     * Uses the generic description column; the about_me and about_my_company keys call
     * addDescriptionSectionOfType directly with their own column names.
     */
    public final void addDescriptionSection(Cursor cursor, String section, int index, String detailSectionTitle) {
        addDescriptionSectionOfType(cursor, section, index, detailSectionTitle, EntityColumns.DESCRIPTION);
    }

    /**
     * Shows one column of the entity row as a description group; the group is added at index only
     * when the adapter reports rows, and otherwise any group at that index is removed.
     */
    public final void addDescriptionSectionOfType(Cursor cursor,
                                             String section, int index,
                                             String detailSectionTitle,
                                             String columnName) {
        DescriptionSectionAdapter adapter2 = DetailViewSectionAdapterFactory
                .getDescriptionSection(getActivity(), columnName);
        adapter2.swapCursor(cursor);
        adapter2.setDetailSectionTitle(detailSectionTitle);
        adapter2.setSection(section);
        adapter2.setMeglink(meglink);

        if (adapter2.getCount() > 0) {
            adapter.addGroup(index, adapter2);
        } else {
            adapter.removeGroup(index);
        }
        updateAdapters();
    }

    public final void addDescriptionWebSection(Cursor cursor, String section, int index, String detailSectionTitle) {
        // returns description as DESCRIPTION, unless it is a news summary -
        // in which case we need to display the summary
        String columnName = DatabaseUtils.isEventNewsEntity(entityAlias) ? EntityColumns.SUMMARY : EntityColumns.DESCRIPTION;
        DescriptionWebSectionAdapter adapter2 = DetailViewSectionAdapterFactory
                .getDescriptionWebSection(getActivity(), columnName, cursor, isShowSubFragment());
        // News entities show their text without the web view, and every other entity shows it in
        // one; the group is added whatever its row count.
        adapter2.displayWebview(!DatabaseUtils.isEventNewsEntity(entityAlias));
        adapter2.setDetailSectionTitle(detailSectionTitle);
        adapter2.setSection(section);
        adapter2.setMeglink(meglink);

        // always added to the adapter
        adapter.addGroup(index, adapter2);
        updateAdapters();
    }

    /**
     * Starts from the default header and switches to the factory's header built with true for
     * attendees, and for person entities when round images for people are enabled. Attendee
     * headers take the profile image, the attendee object and its initials as a placeholder, and
     * their title is cleared. Other non-person entities show title2. For attendees, attendee must
     * already be set, which onLoadFinished does before it builds sections.
     */
    public final void addHeaderSection(Cursor cursor, String section, int index, String detailSectionTitle) {
        HeaderSectionAdapter adapter2 = DetailViewSectionAdapterFactory.getDefaultHeaderSection(getActivity(), meglink);

        if (DatabaseUtils.isAttendeeEntity(entityAlias) || (CurrentEventConfigurationProvider.isRoundImagesForPeopleEnabled() &&
                DatabaseUtils.isPersonEntity(entityAlias))) {
            adapter2 = DetailViewSectionAdapterFactory.getHeaderSection(getActivity(), meglink, true);
        }
        if (DatabaseUtils.isAttendeeEntity(entityAlias)) {
            adapter2.setProfileImage(AttendeeQueries.getInstance(getActivity()).getAttendeeProfileImage(getActivity(), uuid));
        }
        adapter2.swapCursor(cursor);
        if (!DatabaseUtils.isPersonEntity(entityAlias)) {
            adapter2.setTitle(title2);
        }
        adapter2.setDetailSectionTitle(detailSectionTitle);
        adapter2.setSection(section);
        adapter2.setEntity(entityAlias);
        adapter2.setMeglink(meglink);

        if (DatabaseUtils.isAttendeeEntity(entityAlias)) {
            adapter2.setAttendee(attendee);
            adapter2.setImagePlaceHolderText(attendee.getInitials());
            adapter2.setTitle(null);
        }
        if (adapter2.getCount() > 0) {
            adapter.addGroup(index, adapter2);
        } else {
            adapter.removeGroup(index);
        }
        updateAdapters();
    }

    /**
     * Always added, and its clicks go to the action listener manager.
     */
    public final void addNoteSection(Cursor cursor, String section, int index, String detailSectionTitle) {
        NoteSectionAdapter adapter2 = DetailViewSectionAdapterFactory
                .getNoteSection(getActivity(), meglink);
        adapter2.swapCursor(cursor);
        adapter2.setDetailSectionTitle(detailSectionTitle);
        adapter2.setSection(section);
        adapter2.setMeglink(meglink);
        adapter2.setOnClickListenersManager(actionListenerManager);

        adapter.addGroup(index, adapter2);
        updateAdapters();
    }

    /**
     * Reached only for the logged attendee's own profile (see addSection). The section is kept in
     * optInOutSection so that broadcast results and network changes can update its switch, and it
     * reports switch changes back to onOptInOutRequest.
     */
    public final void addOptInOutSection(Cursor cursor, String section, int index, String detailSectionTitle) {
        optInOutSection = DetailViewSectionAdapterFactory.getOptInOutSection(getActivity());

        optInOutSection.setAttendee(attendee);
        optInOutSection.setIsConnected(connected);
        optInOutSection.swapCursor(cursor);
        optInOutSection.setDetailSectionTitle(detailSectionTitle);
        optInOutSection.setSection(section);
        optInOutSection.setNetworkingOptInOutListener(this);

        // the section is left out when it has nothing to show
        if (optInOutSection.getCount() > 0) {
            adapter.addGroup(index, optInOutSection);
        } else {
            adapter.removeGroup(index);
        }
        updateAdapters();
    }

    /**
     * Receives the button list already filtered by addSection, which calls it only when that list
     * is not empty; the section reports meeting requests back through onMeetingRequest.
     */
    public final void addPrimaryActionsSection(Cursor cursor, String section, int index, String detailSectionTitle, ArrayList<DetailViewButton> detailsViewButtonsList) {
        primaryActionsSection = DetailViewSectionAdapterFactory.getPrimaryActionsSection(getActivity());

        primaryActionsSection.setEntity(entityAlias);
        primaryActionsSection.setUuid(uuid);
        primaryActionsSection.setAttendee(attendee);
        primaryActionsSection.setIsConnected(connected);
        primaryActionsSection.setDetailViewButtons(detailsViewButtonsList);
        primaryActionsSection.setShowAsSubFragment(isShowSubFragment());
        primaryActionsSection.setMeetingRequestListener(this);
        primaryActionsSection.setOnClickListenersManager(actionListenerManager);
        primaryActionsSection.setMeglink(meglink);

        primaryActionsSection.swapCursor(cursor);
        primaryActionsSection.setDetailSectionTitle(detailSectionTitle);
        primaryActionsSection.setSection(section);

        adapter.addGroup(index, primaryActionsSection);
        updateAdapters();
    }

    /**
     * Same setup as the primary actions group, but with the secondary button list.
     */
    public final void addSecondaryActionsSection(Cursor cursor, String section, int index, String detailSectionTitle, ArrayList<DetailViewButton> detailsViewButtonsList) {
        secondaryActionsSection = DetailViewSectionAdapterFactory.getSecondaryActionsSection(getActivity());

        secondaryActionsSection.setEntity(entityAlias);
        secondaryActionsSection.setUuid(uuid);
        secondaryActionsSection.setDetailViewButtons(detailsViewButtonsList);
        secondaryActionsSection.setIsConnected(connected);
        secondaryActionsSection.setShowAsSubFragment(isShowSubFragment());
        secondaryActionsSection.setMeetingRequestListener(this);
        secondaryActionsSection.setOnClickListenersManager(actionListenerManager);
        secondaryActionsSection.setMeglink(meglink);

        secondaryActionsSection.swapCursor(cursor);
        secondaryActionsSection.setDetailSectionTitle(detailSectionTitle);
        secondaryActionsSection.setSection(section);

        adapter.addGroup(index, secondaryActionsSection);
        updateAdapters();
    }

    /**
     * Sends one section key, matched without regard to case, to its builder and passes i as the
     * group position; it returns i unchanged. A note key on the logged attendee's own profile does
     * not match the note branch, so it reaches the last branch, and opt_in_out adds nothing for
     * any other attendee.
     */
    public final int addSection(Cursor cursor, String section, int i) {
        String detailSectionTitle = DetailViewSectionManager.getSectionTitle(section, entityAlias);
        if (section.equalsIgnoreCase("header") || section.equalsIgnoreCase("news_header")) {
            addHeaderSection(cursor, section, i, detailSectionTitle);
        } else if (section.equalsIgnoreCase("note") && !NetworkingManager.getInstance(getActivity()).isLoggedAttendee(attendee)) {
            addNoteSection(cursor, section, i, DetailViewSectionManager.getSectionTitle("note", entityAlias));
        } else if (section.equalsIgnoreCase("category")) {
            addCategorySection(cursor, section, i, DetailViewSectionManager.getSectionTitle("category", entityAlias));
        } else if (section.equalsIgnoreCase("primary_actions") || section.equalsIgnoreCase("secondary_actions")) {
            boolean isPrimaryActions = section.equalsIgnoreCase("primary_actions");
            boolean isSecondaryActions = section.equalsIgnoreCase("secondary_actions");

            DetailViewButton.DetailViewButtonType detailsButtonType = isPrimaryActions ? DetailViewButton.DetailViewButtonType.PRIMARY : DetailViewButton.DetailViewButtonType.SECONDARY;

            // Buttons follow the order of the configured actions, and each is added only when its
            // condition holds; null and unknown actions are skipped. For example, on the logged
            // attendee's own profile the actions favorite, edit, message, logout give only edit
            // and logout, because favorite and message require someone else's profile.
            ArrayList<DetailViewButton> detailViewButtonsList = new ArrayList<>();

            ArrayList<String> actions = isPrimaryActions ?
                    DetailViewSectionManager.getDetailViewPrimaryActionsForEntity(
                            getActivity(), entityAlias, uuid) :
                    DetailViewSectionManager.getDetailViewSecondaryActionsForEntity(
                            getActivity(), entityAlias, uuid);

            // These flags are read once before the loop. Here isLoggedAttendee compares by uuid,
            // while the note and opt_in_out branches compare with the attendee object.
            boolean isLoggedAttendee = NetworkingManager.getInstance(getActivity()).isLoggedAttendee(uuid);
            boolean messagingEnabled = CurrentEventConfigurationProvider.isNetworkingMessagesEnabled();
            boolean meetingsEnabled = CurrentEventConfigurationProvider.isNetworkingMeetingsEnabled();
            boolean emailIsAuthenticationService = NetworkingManager.getInstance(getActivity()).isEmailUsedAsAuthenticationService();
            boolean canHaveFavorites = FavoritesManager.getInstance(getActivity()).entityCanBeAddedToFavorites(entityAlias);
            boolean hasLocations = DatabaseUtils.hasLocations(getActivity(), getEntity(), uuid);

            for (String action : actions) {
                if (action == null)
                    continue;
                if (action.equalsIgnoreCase("favorite") && canHaveFavorites && !isLoggedAttendee) {
                    detailViewButtonsList.add(DetailViewSectionManager.getFavoriteDetailViewButton(getActivity(), this.uuid, null));
                } else if (action.equalsIgnoreCase("recurring") && DatabaseUtils.entityHasRecurringSessions(entityAlias, cursor)) {
                    detailViewButtonsList.add(new DetailViewButton("recurring", detailsButtonType, "show_recurring_times", R.drawable.list_icon_time));
                } else if (action.equalsIgnoreCase("locate_in_map") && hasLocations) {
                    detailViewButtonsList.add(new DetailViewButton("locate_in_map", detailsButtonType, "location", R.drawable.action_location));
                } else if (action.equalsIgnoreCase("edit") && isLoggedAttendee) {
                    detailViewButtonsList.add(new DetailViewButton("edit", detailsButtonType, "attendee_details_button_title_edit", R.drawable.action_edit));
                } else if (action.equalsIgnoreCase("availability") && isLoggedAttendee && meetingsEnabled) {
                    detailViewButtonsList.add(new DetailViewButton("availability", detailsButtonType, "attendee_details_button_title_availability", R.drawable.list_icon_time));
                } else if (action.equalsIgnoreCase("message") && !isLoggedAttendee && messagingEnabled) {
                    detailViewButtonsList.add(new DetailViewButton("message", detailsButtonType, "attendee_details_button_title_message", R.drawable.menu_icons_inbox_normal));
                } else if (action.equalsIgnoreCase("meeting") && !isLoggedAttendee && meetingsEnabled) {
                    detailViewButtonsList.add(new DetailViewButton("meeting", detailsButtonType, "attendee_details_button_title_meeting", R.drawable.menu_icons_meetings_normal));
                } else if (action.equalsIgnoreCase("survey") && hasNonEmptyColumn(EntityColumns.SURVEY_LINK)) {
                    detailViewButtonsList.add(new DetailViewButton("survey", detailsButtonType, EntityColumns.SURVEY_LINK, R.drawable.menu_icons_q_and_a_normal));
                } else if (action.equalsIgnoreCase("question") && hasNonEmptyColumn(EntityColumns.QUESTION_LINK)) {
                    detailViewButtonsList.add(new DetailViewButton("question", detailsButtonType, LocalizationManager.getString("ask_a_question"), R.drawable.menu_icons_q_and_a_normal));
                } else if (action.equalsIgnoreCase("voting") && hasNonEmptyColumn(EntityColumns.VOTING_LINK)) {
                    detailViewButtonsList.add(new DetailViewButton("voting", detailsButtonType, EntityColumns.VOTING_LINK, R.drawable.menu_icons_q_and_a_normal));
                } else if (action.equalsIgnoreCase("rating") && hasNonEmptyColumn(EntityColumns.RATING_LINK)) {
                    detailViewButtonsList.add(new DetailViewButton("rating", detailsButtonType, EntityColumns.RATING_LINK, R.drawable.menu_icons_q_and_a_normal));
                } else if (action.equalsIgnoreCase("share") && CurrentEventConfigurationProvider.isShowShareButtonEnabled()) {
                    detailViewButtonsList.add(new DetailViewButton("share", detailsButtonType, "share", R.drawable.action_share));
                } else if (action.equalsIgnoreCase("add_to_calendar")) {
                    detailViewButtonsList.add(new DetailViewButton("add_to_calendar", detailsButtonType, "add_to_calendar", R.drawable.action_add_to_calendar));
                } else if (action.equalsIgnoreCase("add_to_contacts")) {
                    detailViewButtonsList.add(new DetailViewButton("add_to_contacts", detailsButtonType, "add_to_contacts", R.drawable.action_add_to_contacts));
                } else if (action.equalsIgnoreCase("change_password") && isLoggedAttendee && emailIsAuthenticationService &&
                        !AppConfigurationProvider.isGlobitApp()) {
                    detailViewButtonsList.add(new DetailViewButton("change_password", detailsButtonType, "attendee_details_button_title_change_password", R.drawable.action_password));
                } else if (action.equalsIgnoreCase("logout") && isLoggedAttendee) {
                    detailViewButtonsList.add(new DetailViewButton("logout", detailsButtonType, "logout", R.drawable.logout));
                } else if (action.equalsIgnoreCase("download") && isLoggedAttendee) {
                    detailViewButtonsList.add(new DetailViewButton("download", detailsButtonType, "attendee_download_data", R.drawable.action_download));
                } else if (action.equalsIgnoreCase("delete") && isLoggedAttendee) {
                    detailViewButtonsList.add(new DetailViewButton("delete", detailsButtonType, "delete_user_profile", R.drawable.action_delete));
                } else if (action.equalsIgnoreCase("link")) {
                    detailViewButtonsList.add(new DetailViewButton("link", detailsButtonType, "view_more", R.drawable.menu_icons_eventnews_normal));
                }
            }
            // When no button passes its condition, no group is added or removed at i.
            if (detailViewButtonsList.size() > 0) {
                if (isPrimaryActions) {
                    addPrimaryActionsSection(cursor, section, i, detailSectionTitle, detailViewButtonsList);
                } else if (isSecondaryActions) {
                    addSecondaryActionsSection(cursor, section, i, detailSectionTitle, detailViewButtonsList);
                }
            }
        } else if (section.equalsIgnoreCase("opt_in_out")) {
            boolean loggedAttendee = NetworkingManager.getInstance(getActivity()).isLoggedAttendee(attendee);
            if (loggedAttendee) {
                addOptInOutSection(cursor, section, i, detailSectionTitle);
            }
        } else if (section.equalsIgnoreCase("about_me")) {
            addDescriptionSectionOfType(cursor, section, i, detailSectionTitle, "ABOUT_ME");
        } else if (section.equalsIgnoreCase("about_my_company")) {
            addDescriptionSectionOfType(cursor, section, i, detailSectionTitle, "ABOUT_MY_COMPANY");
        } else if (section.equalsIgnoreCase("description")) {
            addDescriptionSection(cursor, section, i, detailSectionTitle);
        } else if (section.equalsIgnoreCase("description_web") || section.equalsIgnoreCase("news_description")) {
            addDescriptionWebSection(cursor, section, i, detailSectionTitle);
        } else if (section.equalsIgnoreCase("address")) {
            addAddressSection(cursor, section, i, detailSectionTitle);
        } else if (section.equalsIgnoreCase("contact_details")) {
            addContactDetailsSection(cursor, section, i, detailSectionTitle);
        } else if (section.equalsIgnoreCase("social_networks")) {
            addSocialNetworksSection(cursor, section, i, detailSectionTitle);
        } else if (section.equalsIgnoreCase("company_portrait")) {
            addCompanyPortraitSection(cursor, section, i, detailSectionTitle);
        } else { // any other section is a list of related entries
            addDefaultSection(cursor, section, i, detailSectionTitle);
        }
        return i;
    }

    public final void addDefaultSection(Cursor cursor, String section, int i, String detailSectionTitle) {
        MegCursorAdapter adapter2 = DetailViewSectionAdapterFactory
                .getRelatedSection(getActivity(), section, meglink, detailSectionTitle);
        if (adapter2 != null) {
            adapter2.swapCursor(cursor);
            adapter2.setDetailSectionTitle(detailSectionTitle);
            adapter2.setSection(section);
            adapter2.setQueryProvider(adapter2.getQueryProvider());
            adapter2.setUuid(meglink.getUuid());
            adapter.addGroup(i, adapter2);
            updateAdapters();
        }
    }

    public final void addSocialNetworksSection(Cursor cursor, String section, int index, String detailSectionTitle) {
        ContactDetailAdapter adapter2 = DetailViewSectionAdapterFactory.getContactDetailsSection(getActivity(), meglink);
        adapter2.initSocialNetworks(cursor, entityAlias);
        adapter2.setDetailSectionTitle(detailSectionTitle);
        adapter2.setSection(section);
        adapter2.setMeglink(meglink);
        adapter2.setEntity(DatabaseEntityHelper.DatabaseEntityAliases.CONTACT_DETAIL);
        if (adapter2.getCount() > 0) {
            adapter.addGroup(index, adapter2);
        } else {
            adapter.removeGroup(index);
        }
        updateAdapters();
    }

    // replaces the 'related_sessions' key with the keys of its separate session sections
    public final void replaceRelatedSessionsKey() {
        // The new keys go where the removed key was, so sections keeps display order. Without
        // separate sessions, [header, related_sessions, note] becomes [header,
        // all_related_preview_sessions, all_related_sessions, note]. With separate sessions it
        // becomes [header, related_preview_sessions, related_sessions,
        // related_sub_preview_sessions, related_sub_sessions, note]. Keys already in the list are
        // not added again, and calling the method a second time leaves the list unchanged.
        if (sections == null) {
            return;
        }

        if (!sections.contains("related_sessions"))
            return;

        int index = sections.indexOf("related_sessions");
        sections.remove(index);

        if (!CurrentEventConfigurationProvider.isSeparateSessionsAndSubsessionsEnabled()) {
            if (!sections.contains("all_related_preview_sessions")) {
                sections.add(index, "all_related_preview_sessions");
            }
            if (!sections.contains("all_related_sessions")) {
                sections.add(index + 1, "all_related_sessions");
            }
        } else {
            if (!sections.contains("related_preview_sessions")) {
                // index++ keeps the inserted keys next to each other in this order; a key that is
                // skipped does not advance it.
                sections.add(index++, "related_preview_sessions");
            }
            if (!sections.contains("related_sessions")) {
                sections.add(index++, "related_sessions");
            }
            if (!sections.contains("related_sub_preview_sessions")) {
                sections.add(index++, "related_sub_preview_sessions");
            }
            if (!sections.contains("related_sub_sessions")) {
                sections.add(index, "related_sub_sessions");
            }
        }
    }

    /**
     * Runs after every load so that newly added groups are open; taps cannot close them again (see
     * onGroupClick).
     */
    public final void expandAllGroups() {
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            listView2.expandGroup(i);
        }
    }

    /**
     * Asks the server for the attendee's details, sending the stored attendee's etag when there is
     * one. Response data is handled by the base fragment's onResponse. This method only clears the
     * in-progress flag, and unlike loadScanDetails it does not restart the loaders itself.
     */
    public final void loadAttendeeDetails() {
        if (requestInProgress) {
            return;
        }

        setRequestInProgress(true);

        String attendeeEtag = null;

        if (attendee != null) {
            attendeeEtag = attendee.getEtag();
        }

        AttendeeDetailsRequest attendeeDetailsRequest = AttendeeDetailsRequest.newRequest(
                getActivity(),
                uuid,
                attendeeEtag,
                response -> {
                    super.onResponse(response);
                    setRequestInProgress(false);

                },
                error -> {
                    super.onErrorResponse(error);
                    setRequestInProgress(false);
                    // A null error only clears the flag.
                    if (error == null) {
                        return;
                    }
                    // on 404 close this screen and show the attendees list
                    NetworkResponse networkResponse = error.networkResponse;
                    if (networkResponse != null) {
                        if (networkResponse.statusCode == 404) {
                            FragmentUtils.removeLastFragmentFromStack(getActivity());
                            NetworkingFragmentUtils.openAttendeesListScreen(getActivity());
                        }
                    }
                });
        getVolleyNetworkQueue().sendJSONRequest(attendeeDetailsRequest);
    }

    /**
     * Same flow as loadAttendeeDetails, but for a scan. On success it sets scanDetailsLoaded and
     * restarts all loaders so the scan cursor is read again; because the flag is now set, the
     * onLoadFinished that follows does not request the details a second time. A 404 also closes
     * this screen and opens the attendees list.
     */
    public final void loadScanDetails() {
        if (requestInProgress) {
            return;
        }

        setRequestInProgress(true);

        String scanEtag = null;
        if (scan != null) {
            scanEtag = scan.getEtag();
        }

        ScanDetailsRequest scanDetailsRequest = ScanDetailsRequest.newRequest(
                getActivity(),
                uuid,
                scanEtag,
                response -> {
                    super.onResponse(response);
                    setRequestInProgress(false);

                    scanDetailsLoaded = true;
                    restartAllLoaders();
                },
                error -> {
                    super.onErrorResponse(error);
                    setRequestInProgress(false);

                    if (error == null) {
                        return;
                    }

                    NetworkResponse networkResponse = error.networkResponse;
                    if (networkResponse != null) {
                        if (networkResponse.statusCode == 404) {
                            FragmentUtils.removeLastFragmentFromStack(getActivity());
                            NetworkingFragmentUtils.openAttendeesListScreen(getActivity());
                        }
                    }
                });
        getVolleyNetworkQueue().sendJSONRequest(scanDetailsRequest);
    }

    /**
     * Called from onResume, from onPause and after each entity row loads, so both floating
     * controls are hidden again at each of these points.
     */
    @Override
    public boolean configureFloatingMenu() {
        // hide the floating actions menu and the floating button
        handleFloatingActionsMenuVisibility(View.GONE);
        handleFloatingButtonVisibility(View.GONE);
        return true;
    }

    /**
     * Handles a failed meeting request by its status code. A 422 shows a dialog, while 401 and 403
     * show nothing here, and any other code shows the failure toast; a null response does nothing.
     */
    public final void handleMeetingRequestError(NetworkResponse networkResponse) {

        if (networkResponse == null) {
            return;
        }
        switch (networkResponse.statusCode) {

            case 422:
                // A meeting with the viewed attendee already stored locally means a request is
                // pending, which gives a dialog with a View button that opens that meeting;
                // without one, the dialog says no slot is available.
                String alreadyBookedMeetingUuid = MeetingQueries.getInstance(getActivity()).getMeetingUuidFromAttendeeUuid(uuid);
                boolean isSlotUnavailable = false;
                boolean isSlotAlreadyConfirmedOrRequested = false;
                if (alreadyBookedMeetingUuid != null) {
                    isSlotAlreadyConfirmedOrRequested = true;
                } else {
                    isSlotUnavailable = true;
                }
                String dialogTitle = isSlotUnavailable ?
                        "meeting_no_slot_available" :
                        "meeting_already_pending";

                // The message key is the title key plus _description, formatted with the
                // attendee's full name, so attendee must be set when a 422 arrives.
                String title2 = LocalizationManager.getString(dialogTitle);
                String dialogMessage = String.format(LocalizationManager.getString(dialogTitle + "_description"), attendee.getAttendeeFullName());
                if (getActivity() != null) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(StylesAndThemesUtils.getAlertDialogTheme(getActivity()))
                            .setTitle(title2)
                            .setMessage(dialogMessage)
                            .setNegativeButton(LocalizationManager.getString("ok"), null);
                    if (isSlotAlreadyConfirmedOrRequested) {
                        dialogBuilder.setPositiveButton(
                                LocalizationManager.getString("view"),
                                (dialog1, which1) -> {
                                    // opens the pending meeting
                                    NetworkingFragmentUtils.openMeetingDetailViewScreen(
                                            getActivity(),
                                            alreadyBookedMeetingUuid,
                                            isShowSubFragment());
                                }
                        );
                    }
                    AlertDialog dialog = dialogBuilder.create();
                    if (dialog != null) {
                        if (!dialog.isShowing() && !getActivity().isFinishing()) {
                            dialog.show();
                            TextView messageTextView = dialog.findViewById(android.R.id.message);
                            if (messageTextView != null) {
                                messageTextView.setMaxLines(6);
                            }
                        }
                    }
                }
                break;
            case 401:
            case 403:
                break;
            default:
                showMeetingRequestFailedToast();
                break;
        }
    }

    /**
     * Counts this entity's rows with the given uuid and a value in columnName that is neither null
     * nor an empty string. The uuid is escaped with sqlEscapeString, while the alias and column
     * name go into the clause as they are. It returns false when no cursor comes back; otherwise
     * it closes the cursor and returns whether the cursor had any row.
     */
    public final boolean hasNonEmptyColumn(String columnName) {
        String columnSelector = EntityColumns._ID;
        String whereClause = EntityColumns.UUID + " = " + android.database.DatabaseUtils.sqlEscapeString(String.valueOf(uuid)) + " and " +
                entityAlias + "." + columnName + " is not null and " +
                entityAlias + "." + columnName + " is not ''";

        String[] columnsSelector = new String[]{columnSelector};
        Cursor cursor = DBQueriesProvider.getQueryForEntity(getActivity(), entityAlias, columnsSelector, whereClause, null)
                .toCursor(getActivity());
        if (cursor == null) {
            return false;
        }
        if (cursor.getCount() > 0) {
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }

    public Attendee getAttendee() {
        return attendee;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Handles two broadcasts. An installed update of the android_i18n package rebuilds the screen
     * through updateFragment. An attendee details update result hides the progress dialog; on
     * Succeeded or Unchanged it flips the opt-in/out switch from the state it had before the
     * result, with updates turned off during the change. Succeeded also refreshes the logged
     * attendee and runs the opt-out or opt-in handling chosen by optOutRequested. The early
     * returns on a missing action, bundle or result also skip the base handler.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBroadcastEvent(BroadcastEvent broadcastEvent) {
        if (broadcastEvent == null)
            return;
        BroadcastEvent.BroadcastEventAction broadcastEventAction = broadcastEvent.getBroadcastEventAction();
        if (broadcastEventAction == null) {
            return;
        }
        if (broadcastEventAction == BroadcastEvent.BroadcastEventAction.EVENT_PACKAGE_UPDATE_INSTALLED) {
            Bundle extras = broadcastEvent.getBundle();
            if (extras == null)
                return;
            String packageName = extras.getString("BROADCAST_PARAM_PACKAGE_NAME");
            if (Objects.equals(packageName, "android_i18n")) {
                updateFragment();
            }
        } else if (broadcastEventAction == BroadcastEvent.BroadcastEventAction.ATTENDEE_DETAILS_UPDATE_FINISHED) {
            dismissProgressDialog();

            Bundle extras = broadcastEvent.getBundle();
            if (extras == null)
                return;

            NetworkingConstants.NetworkResult networkResult = (NetworkingConstants.NetworkResult) extras.getSerializable("BROADCAST_PARAM");
            // the switch state before the server's result is applied
            boolean optInOutSwitchValue = false;
            if (optInOutSection != null) {
                if (optInOutSection.getSwtOptInOut() != null) {
                    if (optInOutSection.getSwtOptInOut().isChecked()) {
                        optInOutSwitchValue = true;
                    }
                }
            }

            if (networkResult == null) {
                return;
            }

            switch (networkResult) {
                case Succeeded:
                    if (optInOutSection != null) {
                        if (optInOutSection.getSwtOptInOut() != null) {
                            optInOutSection.setCanUpdate(false);
                            optInOutSection.getSwtOptInOut().setChecked(!optInOutSwitchValue);
                            optInOutSection.customizeSwitch(!optInOutSwitchValue);
                            optInOutSection.setCanUpdate(true);
                        }
                    }
                    // refresh the logged attendee through the Me API call
                    refreshMe();
                    // optOutRequested holds the direction passed to the last onOptInOutRequest.
                    if (optOutRequested) {
                        NetworkingLogoutUtils.handleNetworkingOptOut(getActivity());
                    } else {
                        NetworkingLogoutUtils.handleNetworkingOptIn(getActivity());
                    }
                    break;
                case Unchanged:
                    if (optInOutSection != null) {
                        if (optInOutSection.getSwtOptInOut() != null) {
                            optInOutSection.setCanUpdate(false);
                            optInOutSection.getSwtOptInOut().setChecked(!optInOutSwitchValue);
                            optInOutSection.customizeSwitch(!optInOutSwitchValue);
                            optInOutSection.setCanUpdate(true);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        MainUtils.notifyAdapters(getActivity(), Collections.singletonList(optInOutSection));
        super.handleBroadcastEvent(broadcastEvent);
    }

    /**
     * Only a real change of state reloads details, and only for attendee and scan entities; the
     * in-progress guard drops the call while a request is pending.
     */
    @Override
    public void handleNetworkStateChange(boolean newState, boolean oldState) {
        super.handleNetworkStateChange(newState, oldState);

        if (oldState != newState) {
            // reload the networking entity's details from the server
            if (DatabaseUtils.isAttendeeEntity(entityAlias)) {
                loadAttendeeDetails();
            }

            if (DatabaseUtils.isScanEntity(entityAlias)) {
                loadScanDetails();
            }
        }
    }

    /**
     * Maps the current network state to connected: Online sets it, Offline clears it, and any
     * other state leaves it as it was. The flag is then pushed into whichever action and
     * opt-in/out sections exist, and each is redrawn.
     */
    @Override
    public void handledNetworkStateChange() {
        super.handledNetworkStateChange();
        // update the flag for connected status
        NetworkStateManager.NetworkState currentNetworkState = NetworkStateManager.getInstance().getCurrentNetworkState();
        NetworkStateManager.NetworkState previousNetworkState = NetworkStateManager.getInstance().getPreviousNetworkState();
        if (currentNetworkState == NetworkStateManager.NetworkState.Online) {
            connected = true;
            if (previousNetworkState == NetworkStateManager.NetworkState.Offline) {
                previousNetworkState = NetworkStateManager.NetworkState.Online;
            }
        } else if (currentNetworkState == NetworkStateManager.NetworkState.Offline) {
            connected = false;
        }

        if (primaryActionsSection != null) {
            primaryActionsSection.setIsConnected(connected);
            MainUtils.notifyAdapters(getActivity(), Collections.singletonList(primaryActionsSection));
        }

        if (secondaryActionsSection != null) {
            secondaryActionsSection.setIsConnected(connected);
            MainUtils.notifyAdapters(getActivity(), Collections.singletonList(secondaryActionsSection));
        }

        if (optInOutSection != null) {
            optInOutSection.setIsConnected(connected);
            MainUtils.notifyAdapters(getActivity(), Collections.singletonList(optInOutSection));
        }
        updateAdapters();
    }

    /**
     * Asks for confirmation before sending a meeting request and names the attendee field in the
     * dialog. Nothing happens when no attendee is loaded or the fragment has no activity; the send
     * button calls sendMeetingRequest.
     */
    public final void showMeetingRequestConfirmation() {
        if (attendee == null) {
            return;
        }
        if (getActivity() == null) {
            return;
        }

        String title2 = attendee.getAttendeeFullName();
        AlertDialog dialog = new AlertDialog.Builder(StylesAndThemesUtils.getAlertDialogTheme(getActivity()))
                .setPositiveButton(LocalizationManager.getString("send"), (dialog1, which) -> {
                    sendMeetingRequest();
                })
                .setNegativeButton(LocalizationManager.getString("cancel"), null)
                .setMessage(String.format(LocalizationManager.getString("meeting_creation_confirmation_description"), title2))
                .setTitle(LocalizationManager.getString("meeting_creation_confirmation"))
                .create();
        if (dialog != null) {
            if (!dialog.isShowing() && !getActivity().isFinishing()) {
                dialog.show();
                TextView messageTextView = dialog.findViewById(android.R.id.message);
                if (messageTextView != null) {
                    messageTextView.setMaxLines(6);
                }
            }
        }
    }

    /**
     * Results without data are ignored even when they report success.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            // sync the scans
            ScansManager.getInstance(getActivity()).performSync(true);
        }
    }

    /**
     * Finds the section adapter of the clicked group and lets the action listener manager handle
     * the child at childPosition; its return value tells the list whether the click was consumed.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long l) {
        MegCursorAdapter adapter = this.adapter.getGroup(groupPosition);
        return actionListenerManager.onListChildClickListener(adapter, childPosition);
    }

    /**
     * Attendee and scan entities get their details loader for any id. For other entities,
     * mainLoaderId loads the entity's first row matching uuid, and every other id is an index into
     * sections. The action sections also load the entity row, because addSection reads it when
     * choosing buttons. The three contact-detail keys load contact-detail rows through their
     * subqueries. Any other key loads the list its query provider describes, and requireNonNull
     * throws when no query comes back.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (DatabaseUtils.isAttendeeEntity(entityAlias)) {
            return new AttendeeDetailsLoader(getActivity(), uuid);
        } else if (DatabaseUtils.isScanEntity(entityAlias)) {
            return new ScanDetailsLoader(getActivity(), uuid);
        }
        if (id == mainLoaderId) { // this is main loader id for all other entities
            return DBQueriesProvider.getFirstRowQueryForEntity(getActivity(), entityAlias, EntityColumns.UUID, uuid, true).toCursorLoader(getActivity());
        } else {
            String section = sections.get(id);

            if (section.equalsIgnoreCase("primary_actions") || section.equalsIgnoreCase("secondary_actions")) { // primaryActionsSection and secondaryActionsSection
                return DBQueriesProvider.getFirstRowQueryForEntity(getActivity(), entityAlias, EntityColumns.UUID, uuid, true).toCursorLoader(getActivity());
            } else if (section.equalsIgnoreCase("contact_details")) {
                return DBQueriesProvider.getContactDetailDBQueryForEntity(uuid, entityAlias,
                        ContactDetailUtils.getContactDetailsSubQuery(getEntity())).toCursorLoader(getActivity());
            } else if (section.equalsIgnoreCase("social_networks")) {
                return DBQueriesProvider.getContactDetailDBQueryForEntity(uuid, entityAlias,
                        ContactDetailUtils.getSocialNetworksSubQuery(getEntity())).toCursorLoader(getActivity());
            } else if (section.equalsIgnoreCase("address")) {
                return DBQueriesProvider.getContactDetailDBQueryForEntity(uuid, entityAlias,
                        ContactDetailUtils.getAddressSubQuery()).toCursorLoader(getActivity());
            } else {
                ListQueryProvider listQueryProvider = DetailViewSectionQueryFactory.getSectionQueryProvider(getActivity(), section, meglink);
                return Objects.requireNonNull(DBQueriesProvider.getQueryForListQueryProvider(
                        getActivity(),
                        listQueryProvider,
                        null, null)).toCursorLoader(getActivity());
            }
        }
    }

    /**
     * Reads the arguments on every call. The root view and list view are built only the first
     * time, so later calls reuse them and their listeners, while the action listener manager and
     * the section list are rebuilt each time. For entities other than attendees and scans, the
     * main loader starts with the first list setup; section loaders start later through
     * restartAllLoaders.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (getArguments() != null) {
            meglink = getArguments().getParcelable("BUNDLE_MEGLINK");
            uuid = getArguments().getString("BUNDLE_UUID");
            entityAlias = DatabaseEntityHelper.resolveToDatabaseEntity(getArguments().getString("BUNDLE_ALIAS"));
            setEntity(entityAlias);
        }
        int layoutId = R.layout.detail_view_fragment;
        if (DatabaseUtils.isAttendeeEntity(entityAlias) ||
                DatabaseUtils.isScanEntity(entityAlias)) {
            layoutId = R.layout.nn_detail_view_layout;
        }
        // Kept across calls, so the layout choice takes effect only at the first inflation.
        if (rootView == null) {
            rootView = View.inflate(getActivity(), layoutId, null);
        }

        actionListenerManager = new DetailViewActionListenerManager(getActivity(), isShowSubFragment(), entityAlias, uuid);
        sections = DetailViewSectionManager.getDetailViewSectionTitlesList(getActivity(), entityAlias, uuid);
        replaceRelatedSessionsKey(); // splits 'related_sessions' into its separate section keys

        if (adapter == null) {
            adapter = new DetailViewAdapter(getActivity());
            adapter.setOnClickListenersManager(actionListenerManager);
        }
        if (DatabaseUtils.isScanEntity(entityAlias)) {
            scan = ScansQueries.getInstance(getActivity()).getScanFromUuid(uuid);
            // setScan receives the uuid, not the Scan object.
            adapter.setScan(uuid);
        }
        if (listView2 == null) {
            listView2 = rootView.findViewById(R.id.detail_view_list);
            listView2.setCacheColorHint(Color.TRANSPARENT);
            listView2.setDetailViewAdapter(adapter);
            listView2.setFastScrollEnabled(true);

            listView2.setOnChildClickListener(this);
            listView2.setOnGroupClickListener(this);
            listView2.setItemsCanFocus(false);
            listView2.setFloatingGroupEnabled(false);
            listView2.setGroupIndicator(null);

            View fakeView = getListFooterView();
            if (fakeView != null) {
                // The footer is added as not selectable, so taps on it are not treated as item
                // clicks.
                listView2.addFooterView(fakeView, null, false); // adds footer view if it is needed
            }
            setListView(listView2);

            // attendees and scans are loaded later through their own loaders
            if (!DatabaseUtils.isAttendeeEntity(entityAlias) && !DatabaseUtils.isScanEntity(entityAlias)) {
                getLoaderManager().restartLoader(mainLoaderId, null, this); // loads the content values and contact details
            }
        }
        return rootView;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * The passed attendee is not used; the confirmation reads the fragment's attendee field.
     */
    @Override
    public void onMeetingRequest(Attendee attendee) {
        showMeetingRequestConfirmation();
    }

    // Called when User clicks Opt in / Opt out switch
    public boolean optOutRequested = false;
    /**
     * Records the requested direction before sending the attendee update; handleBroadcastEvent
     * reads optOutRequested when the update result arrives.
     */
    @Override
    public void onOptInOutRequest(Attendee attendee, boolean optOut) {

        optOutRequested = optOut;
        this.sendAttendeeDetailsUpdateToServer(attendee, null, false, true);
        updateAdapters();
    }

    /**
     * When leaving the screen, resets the activity's floating actions menu and hides the controls
     * again; nothing happens outside a BaseActivity or when there is no such menu.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (!(getActivity() instanceof BaseActivity)) {
            return;
        }
        // refresh floating menu
        CustomFloatingActionsMenu customFloatingActionsMenu = ((BaseActivity) getActivity()).getFloatingActionsMenu();
        if (customFloatingActionsMenu == null) {
            return;
        }
        customFloatingActionsMenu.reset();
        configureFloatingMenu();
    }

    /**
     * Each request code continues the action that needed the permission once the first result is
     * granted; a denial does nothing, and unknown codes go to the base fragment.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NotNull String[] permissions, @NotNull int[] grantResults) {
        switch (requestCode) {
            case 987:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // we can start the camera now
                    ScanUtils.startScanner(getActivity());
                }
                break;
            case 123:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // we can use the contacts now!
                    if (actionListenerManager != null) {
                        actionListenerManager.onAddToContactsClickListener();
                    }
                }
                break;
            case 456:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // we can use the calendar now
                    if (actionListenerManager != null) {
                        actionListenerManager.onAddToCalendarClickListener(entityAlias);
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The drawer indicator is turned on for the logged attendee's own attendee page, or for any
     * meglink containing my_profile while an attendee is logged in.
     */
    @Override
    public void onResume() {
        super.onResume();
        // the drawer indicator is shown for the logged attendee's own profile
        if ((DatabaseUtils.isAttendeeEntity(entityAlias) &&
                NetworkingManager.getInstance(getActivity()).isLoggedAttendee(uuid)) || NetworkingManager.getInstance(getActivity()).isAttendeeLogged() && meglink.getLink().contains("my_profile")) {
            drawerIndicatorVisible = true;
        }
        setTitle(title2);
        getActivity().setTitle(title2);
        if (DatabaseUtils.isScanEntity(entityAlias)) {
            getActivity().setTitle(LocalizationManager.getString("menu_section_networking_scans"));
        }

        NetworkStateManager.NetworkState currentNetworkState = NetworkStateManager.getInstance().getCurrentNetworkState();
        // Every state other than Offline counts as connected here, whereas
        // handledNetworkStateChange sets the flag only for Online.
        connected = currentNetworkState != NetworkStateManager.NetworkState.Offline;

        configureDrawerIndicatorVisibility(drawerIndicatorVisible);

        configureFloatingMenu();

        configureLastSyncView();
        // Cleared so that the next scan load asks the server again; the rebuild then runs 300 ms
        // later on the main thread.
        scanDetailsLoaded = false;
        // reload the sections shortly after resuming
        new Handler(Looper.getMainLooper()).postDelayed(this::updateFragment, 300);
    }

    /**
     * Fetches the logged attendee again after a successful opt-in/out change, leaving response and
     * error handling to the base fragment.
     */
    public final void refreshMe() {
        MeRequest meRequest = MeRequest.newRequest(
                getActivity(),
                true,
                response -> super.onResponse(response),
                error -> super.onErrorResponse(error)
        );

        if (getVolleyNetworkQueue() != null) {
            getVolleyNetworkQueue().sendJSONRequest(meRequest);
        }

    }

    /**
     * Returning true consumes group clicks, so tapping a section header neither collapses nor
     * expands it.
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        return true;
    }

    /**
     * Logs the request with the detail meglink of the viewed attendee when someone is logged in,
     * then asks the server to create a meeting with the attendee of uuid. Errors that carry a
     * response go to handleMeetingRequestError, and errors without one show the failure toast.
     */
    public final void sendMeetingRequest() {
        String loggedAttendeeLink = null;
        if (NetworkingManager.getInstance(getActivity()).getLoggedAttendee() != null) {
            loggedAttendeeLink = MeglinkUtils.getDetailViewMeglink(
                    DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES,
                    uuid);
        }

        LoggingUtils.logEvent(
                getActivity(),
                null,
                "networking",
                "send_meeting_request",
                loggedAttendeeLink);

        final CreateMeetingRequest createMeetingRequest = CreateMeetingRequest.createRequest(
                getActivity(),
                uuid, // attendeeUuid
                new Response.Listener<JSONObject>() {
                    public Meeting meeting = null;
                    public Attendee attendee = null;

                    // Picks the other party from the meeting JSON: the initiator when the remote
                    // attendee started the meeting, otherwise the invitee. A parsed attendee is
                    // stored and its favorite state synced; a JSON error leaves the result null.
                    public final Attendee parseMeetingAttendee(Meeting meeting, JSONObject response) {
                        Attendee attendee = null;
                        JSONObject jsonObject = null;
                        if (meeting.isInitiatedByRemoteAttendee()) {
                            jsonObject = response.optJSONObject("initiator");
                        } else {
                            jsonObject = response.optJSONObject("invitee");
                        }

                        try {
                            attendee = Attendee.attendeeFromJSON(getActivity(), jsonObject);
                            if (attendee != null) {
                                // keep the attendee's favorite state in sync
                                FavoritesManager.getInstance(getActivity()).updateFavoriteState(
                                        DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES,
                                        attendee.getUuid(),
                                        0L,
                                        attendee.isFavorited());
                                AttendeeQueries.getInstance(getActivity()).insertOrUpdateAttendee(attendee);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return attendee;
                    }

                    // Saves the meeting and its other attendee only while an attendee is logged
                    // in, then notifies observers of the meeting uuid and of allMeetings. The
                    // summary dialog appears only when both a meeting and an attendee were parsed,
                    // and its View button opens the meeting.
                    @Override
                    public void onResponse(JSONObject response) {
                        DetailViewFragment.super.onResponse(response);
                        if (response != null) {
                            JSONObject meetingJson = response.optJSONObject("meeting");
                            if (NetworkingManager.getInstance(getActivity()).getLoggedAttendee() != null) {
                                // requireNonNull throws when the response has no meeting object.
                                meeting = MeetingsManager.fromJsonObject(getActivity(), Objects.requireNonNull(meetingJson));
                                ContentValues meetingValues = meeting.toContentValues();
                                // save the meeting
                                MeetingQueries.getInstance(getActivity()).insertOrUpdateMeeting(meetingValues);
                                attendee = parseMeetingAttendee(meeting, meetingJson);

                                UserDatabaseHelper.getInstance(getActivity()).notifyObserversOnUIThread(meeting.getUuid());
                                UserDatabaseHelper.getInstance(getActivity()).notifyObserversOnUIThread("allMeetings");
                            }
                        }
                        if (meeting == null || attendee == null) {
                            return;
                        }
                        // The date uses a short month name with a two-digit day, and the time uses
                        // the 24-hour clock, so a start at half past two in the afternoon shows as
                        // 14:30.
                        String sentMeetingDateString = DateFormat.format("MMM. dd", meeting.getStartDate()).toString();
                        String sentMeetingTimeString = DateFormat.format("HH:mm", meeting.getStartDate()).toString();
                        String dialogTitle = attendee.getAttendeeFullName();
                        String dialogMessage = String.format(LocalizationManager.getString("meeting_request_sent_description"),
                                dialogTitle,
                                sentMeetingDateString,
                                sentMeetingTimeString,
                                meeting.getLocation());

                        AlertDialog dialog = new AlertDialog.Builder(StylesAndThemesUtils.getAlertDialogTheme(getActivity()))
                                .setTitle(LocalizationManager.getString("meeting_request_sent"))
                                .setMessage(dialogMessage)
                                .setNegativeButton(LocalizationManager.getString("ok"), null)
                                .setPositiveButton(LocalizationManager.getString("view"), (dialog1, which) -> {
                                    NetworkingFragmentUtils.openMeetingDetailViewScreen(
                                            getActivity(),
                                            meeting.getUuid(),
                                            isShowSubFragment());
                                })
                                .create();
                        if (dialog != null) {
                            if (!dialog.isShowing() && !getActivity().isFinishing()) {
                                dialog.show();
                                TextView messageTextView = dialog.findViewById(android.R.id.message);
                                if (messageTextView != null) {
                                    messageTextView.setMaxLines(6);
                                }
                            }
                        }
                    }
                },
                error -> {
                    super.onErrorResponse(error);
                    // to see if we have validation errors
                    NetworkResponse networkResponse = error.networkResponse;

                    if (networkResponse != null) {
                        handleMeetingRequestError(networkResponse);
                    } else {
                        showMeetingRequestFailedToast();
                    }
                });

        getVolleyNetworkQueue().sendJSONRequest(createMeetingRequest);
    }

    /**
     * Rebuilds contactDetail from the entity row and hands it to the action listener manager for
     * its actions.
     */
    public final void setContactDetailsFromCursor(Cursor cursor) {
        this.contactDetail = ContactDetail.getContactDetailsForEntityFromCursor(cursor, entityAlias);
        actionListenerManager.setContactDetails(this.contactDetail);
    }

    /**
     * Copies the current cursor row into a new ContentValues, replacing the previous copy, and
     * shares it with the action listener manager.
     */
    public final void setContentValuesFromCursor(Cursor cursor) {
        this.contentValues2 = new ContentValues();
        DatabaseUtils.copyCursorToContentValues(cursor, contentValues2);
        actionListenerManager.setContentValues(contentValues2);
    }

    @Override
    public void setDrawerIndicatorVisible(boolean isVisible) {
        this.drawerIndicatorVisible = isVisible;
    }

    /**
     * Every other entity gets the title that MeglinkUtils builds from the alias and the given
     * text.
     */
    @Override
    public void setTitle(String title2) { // the title of the screen
        // the logged attendee's own details screen is titled as the profile
        if (NetworkingManager.getInstance(getActivity()).isLoggedAttendee(uuid)) {
            this.title2 = LocalizationManager.getString("menu_section_networking_my_profile");
        } else {
            this.title2 = MeglinkUtils.getTitleForEntity(entityAlias, title2);
        }
    }

    public final void setRequestInProgress(boolean requestInProgress) {
        this.requestInProgress = requestInProgress;
    }

    public final void showMeetingRequestFailedToast() {
        DialogUtils.showToast(getActivity(), LocalizationManager.getString("error_meeting_request_failed"), Toast.LENGTH_SHORT);
    }

    /**
     * Each section builder calls this after adding or removing its group, so the list redraws
     * after each change.
     */
    public void updateAdapters() {
        MainUtils.notifyAdapters(getActivity(), Collections.singletonList(adapter));
    }

    /**
     * Reloads the sections while the meglink is still accessible; otherwise it removes this detail
     * screen from the sub-fragment container and from the top of the fragment stack. Exceptions,
     * for example from a null activity, are printed and ignored.
     */
    @Override
    public void updateFragment() {
        try {
            if (MeglinkUtils.isMeglinkAccessible(getActivity(), meglink)) {
                restartAllLoaders();
            } else {
                if (getActivity().getFragmentManager().findFragmentById(R.id.sub_fragment_container) instanceof DetailViewFragment) {
                    // fragment is being displayed now in sub-fragment view - let's remove it.
                    FragmentUtils.removeSubContainerAndUpdateViews(getActivity());
                }
                // the fragment may be displayed in the current fragments stack of this activity ... if that is the case, - remove it from view and stack
                if (FragmentUtils.getLastFragmentFromStack(getActivity()) instanceof DetailViewFragment) {
                    FragmentUtils.removeLastFragmentFromStack(getActivity());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restarts one loader per section, using its index as the id, except for attendees, which
     * restart only loader 0 because one attendee cursor serves every section. The main loader is
     * not restarted here, and the child adapters are cleared even when sections is null. indexOf
     * gives the first position of a key, so each key is expected only once in sections.
     */
    public final void restartAllLoaders() {
        adapter.clearAllChildAdapters(); // so that we query again from the database for list children

        if (sections == null) {
            return;
        }
        for (String section : sections) {
            try {
                int index = sections.indexOf(section);
                if (!DatabaseUtils.isAttendeeEntity(entityAlias)) { // attendees use a single loader below
                    if (getLoaderManager() != null) {
                        getLoaderManager().restartLoader(index, null, this);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        if (DatabaseUtils.isAttendeeEntity(entityAlias)) {
            // the attendee details loader serves all sections
            getLoaderManager().restartLoader(0, null, this);
        }
    }

    /**
     * A null or empty cursor adds no sections, but the adapter is still notified, groups are
     * expanded and the network refresh is still triggered. Attendee and scan cursors build every
     * section in order, with i as the group position. For other entities, the main loader only
     * stores the row values, and each section loader builds just its own section at its id.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (loader == null) {
            return;
        }
        int loaderType = loader.getId();

        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {

                if (DatabaseUtils.isAttendeeEntity(entityAlias)) {
                    int i = 0;
                    if (!cursor.moveToFirst()) {
                        return;
                    }

                    // Set before any section is built, because the header, note, opt-in/out and
                    // action sections read it.
                    attendee = Attendee.attendeeFromCursor(cursor);

                    boolean isLoggedAttendee = NetworkingManager.getInstance(getActivity()).isLoggedAttendee(attendee);
                    if (isLoggedAttendee) {
                        configureDrawerIndicatorVisibility(true);
                    }
                    setContentValuesFromCursor(cursor);

                    setContactDetailsFromCursor(cursor);
                    actionListenerManager.setEntity(attendee);
                    configureFloatingMenu();

                    for (String section : sections) {
                        addSection(cursor, section, i);
                        i++;
                    }
                } else if (DatabaseUtils.isScanEntity(entityAlias)) {
                    int i = 0;
                    if (!cursor.moveToFirst()) {
                        return;
                    }

                    setContentValuesFromCursor(cursor);
                    setContactDetailsFromCursor(cursor);
                    actionListenerManager.setEntity(scan);
                    configureFloatingMenu();

                    for (String section : sections) {
                        addSection(cursor, section, i);
                        i++;
                    }
                } else {
                    if (loaderType == mainLoaderId) {
                        if (cursor.moveToFirst()) {
                            setContentValuesFromCursor(cursor);
                            setContactDetailsFromCursor(cursor);
                            configureFloatingMenu();
                        }
                    } else {
                        String section = sections.get(loaderType);
                        try {
                            addSection(cursor, section, loaderType);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        updateAdapters(); // refresh the detail view adapter itself
        expandAllGroups(); // Expands all groups for the expandable list

        // Each attendee load triggers a details request, which is dropped while one is pending;
        // scans make the request only until a successful response sets scanDetailsLoaded.
        if (DatabaseUtils.isAttendeeEntity(entityAlias)) {
            loadAttendeeDetails();
        }

        if (DatabaseUtils.isScanEntity(entityAlias) && !scanDetailsLoaded) {
            loadScanDetails();
        }
    }
}
