/*
 * Handles the actions a user can start from a detail screen for one database row. These actions
 * are notes, map locations, favorites, sharing, calendar and contact export, survey-style links,
 * recurring sessions, list-row clicks and contact-detail rows. The owner constructs it with a
 * context, an inline flag, an entity alias and a uuid, then supplies the loaded row through
 * setContentValues, contact data through setContactDetails and, for attendees or scans, a model
 * through setEntity. Navigation is done by building Meglink objects and handing them to
 * FragmentLauncher or MapUtils, with showInline inverted into the full-screen flag. Some handlers
 * overwrite the shared uuid field, so later calls see the new value.
 */
package com.sollezo.detailview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sollezo.LocalizationManager;
import com.sollezo.R;
import com.sollezo.adapters.AdapterFactory;
import com.sollezo.adapters.ContactDetailAdapter;
import com.sollezo.adapters.CustomSimpleCursorAdapter;
import com.sollezo.adapters.MegCursorAdapter;
import com.sollezo.database.ContactDetail;
import com.sollezo.database.DBQueriesProvider;
import com.sollezo.database.DatabaseEntityHelper;
import com.sollezo.database.DatabaseUtils;
import com.sollezo.database.generated.EntityColumns;
import com.sollezo.eventsmanager.Event;
import com.sollezo.eventsmanager.EventsManager;
import com.sollezo.favorites.FavoritesManager;
import com.sollezo.listview.ListQueryProvider;
import com.sollezo.listview.ListViewItemClickListenerImpl;
import com.sollezo.logging.LoggingUtils;
import com.sollezo.main.FragmentLauncher;
import com.sollezo.map.MapUtils;
import com.sollezo.meglinks.Meglink;
import com.sollezo.meglinks.MeglinkUtils;
import com.sollezo.nativenetworking.database.Attendee;
import com.sollezo.scan.database.Scan;
import com.sollezo.utils.DateTimeUtils;
import com.sollezo.utils.DocumentUtils;
import com.sollezo.utils.FileUtils;
import com.sollezo.utils.MainUtils;
import com.sollezo.utils.ShareUtils;
import com.sollezo.utils.StylesAndThemesUtils;
import com.sollezo.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Holds the state of one open detail screen, so a single instance serves every button on that
 * screen.
 */
public class DetailViewActionListenerManager {
    /**
     * Cast to Activity by every handler that launches a screen or dialog, so it must be an
     * Activity there.
     */
    public Context context;
    /**
     * Inverted into Meglink.setShowAsFullScreen: inline screens open non-full-screen, and the
     * reverse.
     */
    public boolean showInline;
    /**
     * Starts as the displayed row's uuid, but onAnnotationClickListener and
     * onRecurringSessionClickListener overwrite it.
     */
    public String uuid;
    /**
     * Chooses the branch in sharing, notes and showLocationOnMap, and is the alias logged with
     * analytics events.
     */
    public DatabaseEntityHelper.DatabaseEntityAliases entityAliases;
    /**
     * Used by person and booth export and by add-to-contacts; null until setContactDetails is
     * called.
     */
    public ContactDetail contactDetail;
    /**
     * The displayed row. It stays null until setContentValues is called, and most handlers then
     * return early or produce no text.
     */
    public ContentValues contentValues;
    /**
     * Only read by the attendee and scan exports, which cast it to Attendee or Scan respectively.
     */
    public Object entity;

    /**
     * Leaves contentValues, contactDetail and entity null; the setters must run before the
     * handlers that read them.
     */
    public DetailViewActionListenerManager(Context context, boolean showInline, DatabaseEntityHelper.DatabaseEntityAliases entityAliases, String uuid) {
        this.context = context;
        this.entityAliases = entityAliases;
        this.uuid = uuid;
        this.showInline = showInline;
    }

    /**
     * handle Add notes button on note view
     */
    public void onNotesClickListener() {
        // With no row loaded, no note screen is opened.
        if (contentValues == null)
            return;
        // ContentValues keys are case-sensitive, so ATTENDEES and SCAN rows are read under the
        // literal keys "UUID" and "uuid" instead of this default key.
        String eventUuid = contentValues.getAsString(EntityColumns.UUID);
        // Comparing the enum names while ignoring case amounts to checking whether the alias is
        // ATTENDEES.
        if (entityAliases.name().equalsIgnoreCase(DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES.name())) {
            eventUuid = contentValues.getAsString("UUID");
        } else if (entityAliases.name().equalsIgnoreCase(DatabaseEntityHelper.DatabaseEntityAliases.SCAN.name())) {
            eventUuid = contentValues.getAsString("uuid");
        }
        onNotesClickListener(eventUuid);
    }

    /**
     * handle notes button in detail view
     */
    public void onNotesClickListener(String eventUuid) {
        // The note screen's link is the entity's detail link with "/note" appended, so detail link
        // L becomes L + "/note".
        String meglinkString = MeglinkUtils.getDetailViewMeglink(entityAliases, eventUuid);
        meglinkString += "/note";
        Meglink meglink = new Meglink(meglinkString);
        meglink.setShowAsFullScreen(!showInline);
        FragmentLauncher.handleMeglink((Activity) context, meglink);
    }

    /**
     * handle annotation click in detail view
     */
    public void onAnnotationClickListener(Cursor cursor, DatabaseEntityHelper.DatabaseEntityAliases entity) {
        // Uses the entity passed in, not the entityAliases field, to pick the branch.
        if (entity == null || cursor == null) {
            return;
        }
        // Every branch reads only the first row of the cursor.
        cursor.moveToFirst();

        if (DatabaseUtils.isBoothEntity(entity) || DatabaseUtils.isProductEntity(entity)) {
            if (DatabaseUtils.isBoothEntity(entity)) {
                // A booth locates itself, so its own uuid replaces the field.
                uuid = cursor.getString(cursor.getColumnIndex(EntityColumns.UUID));
            } else if (DatabaseUtils.isProductEntity(entity)) {
                // A product is located through its booth. If the row has no BOOTH column, uuid
                // keeps its earlier value and that value is looked up instead.
                int boothColumnIndex = cursor.getColumnIndex(EntityColumns.BOOTH);
                if (boothColumnIndex != -1) {
                    uuid = cursor.getString(boothColumnIndex);
                }
            }

            // showBoothLocation opens the map directly for one location and a chooser dialog for
            // several.
            if (uuid != null)
                showBoothLocation(uuid);

        } else if (DatabaseUtils.isSessionEntity(entity)) {
            // A session is located through its LOCATION column. When that column is absent, the
            // previous uuid is used.
            int indexLocation = cursor.getColumnIndex(EntityColumns.LOCATION);
            if (indexLocation != -1) {
                uuid = cursor.getString(indexLocation);
            }

            if (uuid != null)
                showSessionLocation(uuid);
        } else if (DatabaseUtils.isLocationEntity(entity)) {
            // Decides by the entityAliases field, so it does nothing unless the screen itself is a
            // LOCATION or SESSION_LOCATION screen.
            showLocationOnMap();
        }
    }

    /**
     * handle favorites click in detail view
     */
    public void onFavoritesClickListener() {
        // Toggling and persisting the favorite is entirely up to FavoritesManager, keyed by this
        // screen's alias and uuid.
        FavoritesManager.handleOnClickFavorite(context, entityAliases, uuid);
    }

    /**
     * handle share options
     */
    public void onShareClickListener() {
        // Aliases not listed in the switch leave this empty. Every append below requires a
        // non-empty body, so such shares go out with no text.
        String messageBody = "";

        String selectedMeglink = MeglinkUtils.getDetailViewMeglink(entityAliases, uuid);
        // Logged before the text is built, so the event is recorded even when the body ends up
        // empty.
        LoggingUtils.logEvent(context, null, "export", "share_info", selectedMeglink);


        switch (entityAliases) {
            case PERSON:
            case SPEAKER:
                messageBody = getPersonExportText();
                break;

            case PRODUCT:
                messageBody = getProductExportText();
                break;

            case BOOTH:
                messageBody = getBoothExportText();
                break;

            case SESSION:
                messageBody = getSessionExportText();
                break;
            case ATTENDEES:
                messageBody = getAttendeeExportText();
                break;
            case SCAN:
                messageBody = getScanExportText();
                break;
            case EVENT_NEWS:
                messageBody = getEventNewsExportText();
                break;
        }

        //Append the event info to share text.
        Event event = EventsManager.getInstance().getCurrentEvent();

        // The localized header is formatted with the current event's title and separated from the
        // entity text by a blank line.
        if (event != null && !TextUtils.isEmpty(messageBody)) {
            String emailBodyHeader = String.format(LocalizationManager.getString("share_email_body_header"), event.getEventTitle());
            messageBody = emailBodyHeader + "\n\n" + messageBody;
        }

        // Notes stored for this uuid are added as a localized "note:" label, a newline, then the
        // note text.
        String txtNotes = ShareUtils.getNoteShareText(context, uuid);
        if (!TextUtils.isEmpty(messageBody) && !TextUtils.isEmpty(txtNotes)) {
            String notesText = LocalizationManager.getString("note") + ":";
            notesText += "\n" + txtNotes;
            messageBody += "\n\n" + notesText;
        }

        String documentIdentifiers = null;

        // Without a loaded row, no document identifiers are passed and the documents section
        // depends on what ShareUtils returns for null.
        if (contentValues != null)
            documentIdentifiers = contentValues.getAsString(EntityColumns.DOCUMENTS);

        // Document text follows the notes, after another blank line.
        String docText = ShareUtils.getDocumentsShareText(context, documentIdentifiers);
        if (!TextUtils.isEmpty(messageBody) && !TextUtils.isEmpty(docText)) {
            messageBody += "\n\n" + docText;
        }

        String appTitle = MainUtils.getAppTitle();
        // The footer is formatted with the app title and the store download URL and always comes
        // last.
        String downloadUrl = String.format(LocalizationManager.getString("share_email_body_footer"), appTitle, Utils.getAppDownloadUrl(context));

        //Append app download footer to share text
        if (!TextUtils.isEmpty(messageBody) && !TextUtils.isEmpty(downloadUrl))
            messageBody += "\n\n" + downloadUrl;

        // The subject is built even when the body is empty, and the share is started either way.
        String subject = String.format(LocalizationManager.getString("share_email_subject"), appTitle);

        ShareUtils.share(context, messageBody, subject);
    }

    /**
     * handle add to calendar button
     *
     * @param entity from where calendar option is clicked
     */
    public void onAddToCalendarClickListener(DatabaseEntityHelper.DatabaseEntityAliases entity) {
        // Both the entity and the loaded row are required; either being null opens nothing.
        if (entity == null)
            return;
        if (contentValues == null)
            return;
        String messageTitle = null;
        String message = null;
        Calendar beginTime = null;
        Calendar endTime = null;

        // The log link is built from the entity parameter, while the uuid comes from the field.
        String selectedMeglink = MeglinkUtils.getDetailViewMeglink(entity, uuid);
        LoggingUtils.logEvent(context, null, "export", "add_to_calendar", selectedMeglink);


        // The calendar title comes from the row's TITLE for every entity.
        String title = contentValues.getAsString(EntityColumns.TITLE);
        switch (entity) {
            case BOOTH:
                // Booths pass no begin or end time, only title and description.
                message = getBoothExportText();
                break;

            case SESSION:
                // Session start and end are read as stored epoch strings and converted to Calendar
                // values.
                String startString = contentValues.getAsString(EntityColumns.SESSION.START_TIME_EPOCH);
                String endString = contentValues.getAsString(EntityColumns.SESSION.END_TIME_EPOCH);

                beginTime = DateTimeUtils.parseDatabaseTimeToCalendar(startString);
                endTime = DateTimeUtils.parseDatabaseTimeToCalendar(endString);

                // For sessions, ROW_BOTTOM is passed as the message title, which sits between the
                // title and the description argument.
                messageTitle = contentValues.getAsString(EntityColumns.ROW_BOTTOM);
                message = getSessionExportText();
                break;
        }

        // Entities other than BOOTH and SESSION reach this call with only the title set.
        DateTimeUtils.addToCalendar(context, beginTime, endTime, title, messageTitle, message);
    }

    /**
     * handle add to contacts button
     */
    public void onAddToContactsClickListener() {
        // Without contact data there is nothing to export, so the call is skipped entirely.
        if (contactDetail == null)
            return;

        String meglink = MeglinkUtils.getDetailViewMeglink(entityAliases, uuid);
        LoggingUtils.logEvent(context, null, "export", "add_to_contacts", meglink);

        ShareUtils.exportToAddressBook(context, contactDetail);
    }

    /**
     * handle rating, voting, question and survey button
     */
    public void onSurveyListener(String listenerType) {
        // Each listener type maps to its own link column and analytics action in the row.
        if (contentValues == null) {
            return;
        }

        String link = null;
        String logAction = null;

        // "survey" is matched case-sensitively, while the other three types are matched ignoring
        // case.
        if (listenerType.equals("survey")) {
            link = contentValues.getAsString(EntityColumns.SURVEY_LINK);
            logAction = "open_survey_link";
        } else if (listenerType.equalsIgnoreCase("voting")) {
            link = contentValues.getAsString(EntityColumns.VOTING_LINK);
            logAction = "open_voting_link";
        } else if (listenerType.equalsIgnoreCase("question")) {
            link = contentValues.getAsString(EntityColumns.QUESTION_LINK);
            logAction = "open_question_link";
        } else if (listenerType.equalsIgnoreCase("rating")) {
            link = contentValues.getAsString(EntityColumns.RATING_LINK);
            logAction = "open_rating_link";
        }

        // An unknown type or an empty link column ends here, before anything is logged.
        if (link == null)
            return;

        LoggingUtils.logEvent(context, null, "navigation", logAction, link);
        Meglink meglink = new Meglink(link);
        FragmentLauncher.handleMeglink((Activity) context, meglink);
    }

    /**
     * handle recurring session button
     */
    public void onRecurringSessionClickListener() {
        // Uses the loaded row, and overwrites the uuid field with that row's UUID.
        if (contentValues == null)
            return;

        uuid = contentValues.getAsString(EntityColumns.UUID);

        // Sessions without a start time have no siblings to compare against, so no dialog is
        // built.
        if (TextUtils.isEmpty(contentValues.getAsString(EntityColumns.START_TIME_EPOCH)))
            return;

        // The stored start epoch is divided by 1000 before querying, for example 1700000000000
        // becomes "1700000000".
        String startTime = String.valueOf(contentValues.getAsLong(EntityColumns.START_TIME_EPOCH) / 1000);
        String recurringSession = contentValues.getAsString(EntityColumns.RECURRING_SESSION);

        // Two sibling queries are built from this session's uuid, series value and start time, and
        // each becomes a cursor.
        Cursor sameTimeCursor = DBQueriesProvider.getSessionRecurringSiblingsDifferentTime(uuid, recurringSession,
                startTime).toCursor(context);
        Cursor differentTimeCursor = DBQueriesProvider.getSessionRecurringSiblingsDifferentDay(uuid,
                recurringSession, startTime).toCursor(context);

        List<ContentValues> optionValues = new ArrayList<>();

        // A query contributes rows only when it returns more than one row. Its rows are copied
        // before the cursor is closed, because the list must outlive it.
        if (sameTimeCursor != null && sameTimeCursor.getCount() > 1) {
            optionValues.addAll(cursorToContentValuesList(sameTimeCursor));
        }
        if (sameTimeCursor != null)
            sameTimeCursor.close();

        if (differentTimeCursor != null && differentTimeCursor.getCount() > 1) {
            optionValues.addAll(cursorToContentValuesList(differentTimeCursor));
        }
        if (differentTimeCursor != null)
            differentTimeCursor.close();

        // The combined list may be empty; the dialog is still built from it.
        ArrayAdapter<ContentValues> dataSource = createRecurringSessionAdapter(optionValues);

        AlertDialog alertDialog = createSessionChoiceDialog(dataSource);

        // Showing a dialog on a finishing Activity is avoided by this check.
        if (alertDialog != null && !alertDialog.isShowing() && context != null && !((Activity) context).isFinishing()) {
            alertDialog.show();
        }
    }

    /**
     * handle item click in list view
     */
    public boolean onListChildClickListener(MegCursorAdapter listAdapter, int position) {

        // Returning false tells the caller the click was not handled.
        if (context == null)
            return false;

        if (listAdapter == null)
            return false;

        Activity activity = (Activity) context;
        DatabaseEntityHelper.DatabaseEntityAliases childEntityAliases = listAdapter.getEntity();
        ListQueryProvider queryProvider = listAdapter.getQueryProvider();

        // Contact-detail adapters hold ContactDetailItem objects rather than cursors, so they are
        // handled before the cursor cast below.
        if (listAdapter instanceof ContactDetailAdapter) {
            handleContactDetailItemClick(listAdapter, position);
            return true;
        }

        // Closed or missing cursors and adapters without an entity all leave the click unhandled.
        Cursor cursor = (Cursor) listAdapter.getItem(position);
        if (cursor == null) {
            return false;
        }

        if (cursor.isClosed()) {
            return false;
        }

        if (childEntityAliases == null) {
            return false;
        }

        // The selected row's UUID is the target for both the special cases and the default detail
        // navigation.
        String selectedUuid = cursor.getString(cursor.getColumnIndex(EntityColumns.UUID));

        // handle all clicks that should not be detailviews
        switch (childEntityAliases) {
            case EVENT_NEWS_ENCLOSURES:
                // An enclosure is logged against its parent news item's detail link. The PDF at
                // FILE_URL is then downloaded for that news uuid.
                String newUuid = cursor.getString(cursor.getColumnIndex(EntityColumns.EVENT_NEWS_ENCLOSURES.EVENT_NEWS_UUID));
                String logMeglink = MeglinkUtils.getDetailViewMeglink(DatabaseEntityHelper.DatabaseEntityAliases.EVENT_NEWS, newUuid);

                LoggingUtils.logEvent(activity, null, "navigation", "switch_to_screen", logMeglink);

                FileUtils.downloadPdfFile(activity, showInline, cursor.getString(cursor.getColumnIndex(EntityColumns.EVENT_NEWS_ENCLOSURES.FILE_URL)), newUuid);
                return true;
            case DOCUMENT:
                // The document link is created from a literal string and then given the selected
                // uuid before the download call.
                Meglink documentMeglink = new Meglink("null");
                documentMeglink.setUuid(selectedUuid);
                DocumentUtils.downloadDocumentFromUuid(activity, showInline, documentMeglink, selectedUuid, null);
                return true;
            case BOOTH_LOCATION:
            case SESSION_LOCATION:
                // Location rows open the map collection on that row's annotation instead of a
                // detail view.
                String annotationName = cursor.getString(cursor.getColumnIndex(EntityColumns.ANNOTATION));

                Meglink meglink = new Meglink("meglink://maps/collection");//default
                meglink.setShowAsFullScreen(!showInline);

                MapUtils.showInMap(activity, meglink, childEntityAliases, selectedUuid, annotationName);
                return true;
            case BRAND:
                // Brand rows go to their own list handler rather than a detail screen.
                ListViewItemClickListenerImpl.handleBrandsListClickListener(activity, selectedUuid, showInline);
                return true;
            default: //break and handle the main Meglinks
                break;
        }

        // Every other entity opens its detail screen through the entity's detail link.
        String megLink = MeglinkUtils.getDetailViewMeglink(childEntityAliases, selectedUuid);

        Meglink meglink = new Meglink(megLink);
        meglink.setShowAsFullScreen(!showInline);

        // The screen title is the entity's title, with an empty string passed as the fallback
        // argument.
        String title = MeglinkUtils.getTitleForEntity(childEntityAliases, "");

        // The title, link and the adapter's query provider travel together in the bundle handed to
        // FragmentLauncher.
        Bundle bundle = new Bundle();
        bundle.putString("TITLE_BUNDLE", title);
        bundle.putParcelable("MEGLINK_BUNDLE", meglink);
        bundle.putParcelable("QUERY_PROVIDER_BUNDLE", queryProvider);

        FragmentLauncher.handleMeglink(activity, bundle);
        return true;

    }

    /**
     * handle news events button
     */
    public void onNewsEventLinkClickListener() {
        // The link is taken from the row's LINK column and stays null when no row is loaded.
        String externalLink = null;

        if (contentValues != null)
            externalLink = contentValues.getAsString(EntityColumns.LINK);

        Meglink meglink = new Meglink(externalLink);
        meglink.setShowAsFullScreen(!showInline);

        FragmentLauncher.handleMeglink((Activity) context, meglink);
    }

    /**
     * handle item click on contact details
     */
    public final void handleContactDetailItemClick(MegCursorAdapter listAdapter, int position) {
        // The position must belong to a ContactDetailAdapter, whose items are ContactDetailItem
        // objects.
        ContactDetailAdapter.ContactDetailItem item = (ContactDetailAdapter.ContactDetailItem) listAdapter.getItem(position);

        // Every branch logs against this screen's detail link, not the clicked value.
        String selectedMeglink = MeglinkUtils.getDetailViewMeglink(entityAliases, uuid);
        // Built from the item's value for every type, but only the web and social types use it.
        Meglink meglink = new Meglink(item.value);

        switch (item.type) {
            case WEBSITE:
            case FACEBOOK:
            case LINKEDIN:
            case XING:
            case TWITTER:
            case YOUTUBE:
            case INSTAGRAM:
                // Website and social profile values are opened as meglinks, honoring the inline
                // flag.
                LoggingUtils.logEvent(context, null, "navigation", "visit_website", selectedMeglink);

                meglink.setShowAsFullScreen(!showInline);
                FragmentLauncher.handleMeglink((Activity) context, meglink);
                break;

            case EMAIL:
                LoggingUtils.logEvent(context, null, "export", "send_email", selectedMeglink);
                // The send intent is given the item's address as EXTRA_EMAIL recipient and typed
                // "text/html".
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("text/html");
                send.putExtra(Intent.EXTRA_EMAIL, new String[]{item.value});

                //Save current screen in shared preferences.
                EventsManager.getEventSharedPreferences(context).edit()
                        .putString("alias", entityAliases.name())
                        .putString("uuid", uuid)
                        .apply();

                ((Activity) context).startActivityForResult(send, 0);
                // The alias and uuid are written to the event's shared preferences before the mail
                // app is started with request code 0.
                break;

            case ADDRESS:
                try {
                    LoggingUtils.logEvent(context, null, "navigation", "view_address", selectedMeglink);
                    // A geo URI with a query asks a maps app to search for the address text, for
                    // example "geo:0,0?q=Main Street 1".
                    String uri = "geo:0,0?q=" + item.value;
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                    ((Activity) context).startActivityForResult(intent, 0);
                } catch (Exception ex) {
                    // A failure to start the maps activity is only printed, so the click silently
                    // does nothing.
                    ex.printStackTrace();
                }
                break;

            case PHONE:
                // A phone row with no value logs nothing and places no call.
                if (item.value != null) {
                    LoggingUtils.logEvent(context, null, "export", "phone_call", selectedMeglink);
                    ShareUtils.callPhone(context, item.value);
                }
                break;
        }
    }

    /**
     * Returns the created dialog without showing it; onRecurringSessionClickListener decides
     * whether to show it.
     */
    public final AlertDialog createSessionChoiceDialog(final ArrayAdapter<ContentValues> dataSource) {
        //startup dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(StylesAndThemesUtils.getAlertDialogTheme(context));

        AlertDialog alertDialog = builder.setAdapter(dataSource, (dialog, position) -> {
            // A tapped row with no adapter, row or UUID is ignored without navigating.
            if (dataSource == null)
                return;

            ContentValues contentValues = dataSource.getItem(position);
            if (contentValues == null)
                return;

            String pickedUuid = contentValues.getAsString(EntityColumns.UUID);
            if (pickedUuid == null)
                return;

            // The chosen session always opens non-full-screen, regardless of showInline.
            String detailViewMeglinkPCI = "meglink://sessions/" + pickedUuid;
            Meglink meglink = new Meglink(detailViewMeglinkPCI);
            meglink.setShowAsFullScreen(false);
            FragmentLauncher.handleMeglink((Activity) context, meglink);
        }).create();
        return alertDialog;
    }

    /**
     * Rows are built from the copied sibling values and display their start time rather than their
     * text.
     */
    public final ArrayAdapter<ContentValues> createRecurringSessionAdapter(List<ContentValues> optionValues) {
        return new ArrayAdapter<ContentValues>(context, R.layout.km_simple_list_item, R.id.text_view, optionValues) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // The base adapter inflates km_simple_list_item; its text view is then overwritten
                // below.
                View view = super.getView(position, convertView, parent);
                ContentValues contentValues = getItem(position);

                if (contentValues == null)
                    return view;

                // The raw stored START_TIME_EPOCH is formatted here, unlike the query, which
                // divides it by 1000.
                long epoch = contentValues.getAsLong(EntityColumns.START_TIME_EPOCH);

                // Row text reads as the weekday and medium date, " - ", then the time.
                String output = DateTimeUtils.getWeekdayAndMediumFormattedDate(getContext(), epoch) + " - ";
                output += DateTimeUtils.getFormattedTime(getContext(), epoch);

                TextView textView = view.findViewById(R.id.text_view);
                textView.setText(output);

                return view;
            }
        };
    }

    /**
     * The do-while reads a row before testing moveToNext, so the cursor must hold at least one
     * row; callers only pass cursors with more than one.
     */
    public final List<ContentValues> cursorToContentValuesList(@NonNull Cursor cursor) {
        List<ContentValues> optionValues = new ArrayList<>();

        // Loop through the cursor and add values to contentvalues list
        cursor.moveToFirst();
        do {
            ContentValues values = new ContentValues();
            // Each row goes into a fresh ContentValues so the list entries are independent of the
            // cursor.
            DatabaseUtils.copyCursorToContentValues(cursor, values);
            optionValues.add(values);
        } while (cursor.moveToNext());

        return optionValues;
    }

    public final String getAttendeeExportText() {
        // Attendee export needs both a loaded row and a model from setEntity. The model is cast to
        // Attendee, so it must match the alias.
        if (contentValues == null || entity == null) {
            return null;
        }
        Attendee attendee = (Attendee) entity;
        return ShareUtils.getAttendeesExportData(attendee);
    }

    public final String getScanExportText() {
        // Scan export follows the same rule, with the model cast to Scan.
        if (contentValues == null || entity == null) {
            return null;
        }
        Scan scan = (Scan) entity;
        return ShareUtils.getScanExportData(scan);
    }

    /**
     * Booth export also passes contactDetail, which may still be null.
     */
    public final String getBoothExportText() {
        if (contentValues == null) {
            return null;
        }
        return ShareUtils.getBoothExportData(context, contentValues, contactDetail, 0);
    }

    public final String getSessionExportText() {
        if (contentValues == null) {
            return null;
        }
        return ShareUtils.getSessionExportData(context, contentValues, 0);
    }

    public final String getProductExportText() {
        if (contentValues == null) {
            return null;
        }
        return ShareUtils.getProductExportData(context, contentValues, 0);
    }

    /**
     * Person export, used for PERSON and SPEAKER, also passes contactDetail.
     */
    public final String getPersonExportText() {
        if (contentValues == null) {
            return null;
        }
        return ShareUtils.getPersonExportData(contentValues, contactDetail, 0);
    }

    /**
     * Returns null without a row, which leaves the share body empty.
     */
    public final String getEventNewsExportText() {
        if (contentValues == null) {
            return null;
        }
        return ShareUtils.getEventNewsExportData(context, contentValues);
    }

    /**
     * used to set entity value for attendees
     */
    public void setEntity(Object entity) {
        // Only attendee and scan screens need this; other exports read contentValues.
        this.entity = entity;
    }

    /**
     * show location for a particular session
     */
    public final void showSessionLocation(String sessionUuid) {
        // Only the first session-location row is used; with no row, no map opens.
        ContentValues contentValues = DBQueriesProvider.getSessionLocationFirstRowQuery(context,
                sessionUuid).toContentValues(context);
        if (contentValues == null) {
            return;
        }
        String annotationUuid = contentValues.getAsString(EntityColumns.ANNOTATION);
        Meglink meglink = new Meglink("meglink://maps/collection");
        meglink.setShowAsFullScreen(!showInline);
        // The map is opened for SESSION_LOCATION with the session uuid and the row's ANNOTATION
        // value.
        MapUtils.showInMap((Activity) context, meglink,
                DatabaseEntityHelper.DatabaseEntityAliases.SESSION_LOCATION, sessionUuid, annotationUuid);
    }

    /**
     * show location for a booth
     */
    public final void showBoothLocation(String annotation) {
        // The parameter is a booth uuid, as passed by onAnnotationClickListener, and the query
        // filters booth locations by the BOOTH column.
        Cursor locationCursor = DBQueriesProvider.getBoothLocationQuery(context, annotation, EntityColumns.BOOTH, null).toCursor(context);

        // More than one location opens a chooser, exactly one opens the map directly, and zero
        // does nothing.
        int count = locationCursor.getCount();

        if (count > 1) {
            showBoothLocationDialog(annotation);
        } else if (count == 1) {
            // if user has only one route, then navigate him there directly.
            locationCursor.moveToFirst();
            // Add values to contentvalues list from current cursor position
            ContentValues values = new ContentValues();
            // The single row is copied so its LOCATION and ANNOTATION can be read by key.
            DatabaseUtils.copyCursorToContentValues(locationCursor, values);
            String booth = values.getAsString(EntityColumns.ANNOTATION);
            String annotationUuid = values.getAsString(EntityColumns.LOCATION);

            Meglink meglink = new Meglink("meglink://maps/collection");
            meglink.setShowAsFullScreen(!showInline);
            MapUtils.showInMap((Activity) context, meglink,
                    DatabaseEntityHelper.DatabaseEntityAliases.BOOTH_LOCATION, annotationUuid, booth);
        }
        // The cursor is closed in every case. The chooser dialog runs its own query, so it does
        // not need this cursor.
        locationCursor.close();
    }

    /**
     * show location for an booth_location
     */
    public final void showBoothLocationDialog(final String annotation) {

        //startup dialog;
        String mapTableName = DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.LOCATION);
        // Table names qualify the projection columns, because the join makes names like UUID
        // ambiguous.
        String boothLocationTableName = DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH_LOCATION);

        ListQueryProvider queryProvider = new ListQueryProvider();

        // booth_location joined with map on booth_location.location = map.uuid, filtered by booth
        queryProvider.dbEntity = DatabaseEntityHelper.DatabaseEntityAliases.BOOTH_LOCATION;
        // The _ID column is included since Android cursor adapters require an "_id" column.
        String[] projection = {
                boothLocationTableName + "." + BaseColumns._ID, //taking id from BOOTH_LOCATION Table
                boothLocationTableName + "." + EntityColumns.UUID, //taking UUID from BOOTH_LOCATION Table
                boothLocationTableName + "." + EntityColumns.BOOTH_NUMBER, //taking BOOTH_NUMBER from BOOTH_LOCATION Table
                boothLocationTableName + "." + EntityColumns.ANNOTATION, //taking ANNOTATION from BOOTH_LOCATION Table
                boothLocationTableName + "." + EntityColumns.LOCATION, //taking LOCATION (map uuid) from BOOTH_LOCATION Table
                mapTableName + "." + EntityColumns.ROW_TOP, //taking ROW_TOP from MAP Table
        };
        queryProvider.projection = projection;

        // Single quotes are doubled to form a valid SQL literal, so a booth value of O'Neil
        // becomes 'O''Neil'.
        String query = EntityColumns.BOOTH_LOCATION.BOOTH + "='" + annotation.replace("'", "''") + "'";
        queryProvider.query = query;

        // The unqualified LOCATION column of the booth-location row is joined to the map table's
        // UUID.
        String join = "JOIN " + mapTableName + " ON " + EntityColumns.LOCATION + " = " + mapTableName + "." + EntityColumns.UUID;
        queryProvider.join = join;


        // The adapter runs the query built above and supplies the dialog's rows.
        final CustomSimpleCursorAdapter dataSource = AdapterFactory.getLocationDialogueAdapter(context, queryProvider);

        AlertDialog.Builder builder = new AlertDialog.Builder(StylesAndThemesUtils.getAlertDialogTheme(context));

        AlertDialog alertDialog = builder.setAdapter(dataSource, (dialog, position) -> {
            // Each tapped row opens the map for BOOTH_LOCATION with the row's LOCATION and
            // ANNOTATION values, as in the single-row case.
            Cursor cursor = (Cursor) dataSource.getItem(position);

            String booth = cursor.getString(cursor.getColumnIndex(EntityColumns.ANNOTATION));
            String annotationUuid = cursor.getString(cursor.getColumnIndex(EntityColumns.LOCATION));

            Meglink meglink = new Meglink("meglink://maps/collection");
            meglink.setShowAsFullScreen(!showInline);
            MapUtils.showInMap((Activity) context, meglink,
                    DatabaseEntityHelper.DatabaseEntityAliases.BOOTH_LOCATION, annotationUuid, booth);
        }).create();
        //dialog end;
        alertDialog.show();

    }

    /**
     * show annotation location on map
     */
    public final void showLocationOnMap() {
        // Decides by the screen's own alias, so only LOCATION and SESSION_LOCATION screens show
        // anything.
        switch (entityAliases) {
            //handling both location and session locations
            case LOCATION:
            case SESSION_LOCATION:
                if (contentValues != null) {
                    // The annotation value is looked up as an annotation UUID to find its
                    // MAP_LOCATION.
                    String annotation = contentValues.getAsString(EntityColumns.ANNOTATION);
                    ContentValues was = null;
                    if (!TextUtils.isEmpty(annotation)) {
                        was = DBQueriesProvider.getAnnotationQuery(annotation, EntityColumns.UUID, false).toContentValues(context);
                    }

                    String annotationUuid = null;
                    // An empty annotation or a failed lookup leaves annotationUuid null, and the
                    // map is still opened with the annotation text.
                    if (was != null) {
                        annotationUuid = was.getAsString(EntityColumns.MAP_LOCATION);
                    }

                    Meglink meglink = new Meglink("meglink://maps/collection");
                    meglink.setShowAsFullScreen(!showInline);
                    MapUtils.showInMap((Activity) context, meglink,
                            entityAliases, annotationUuid, annotation);
                }
                break;
        }

    }

    /**
     * Must be called before handlers that read the row, since most of them return early while it
     * is null.
     */
    public void setContentValues(ContentValues contentValues) {
        this.contentValues = contentValues;
    }

    /**
     * Stores the contact data used by person and booth export and by add-to-contacts.
     */
    public void setContactDetails(ContactDetail contactDetails) {
        this.contactDetail = contactDetails;
    }

}
