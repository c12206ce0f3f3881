/*
 * Builds an HTML summary of the items the user has favorited or annotated and hands it to an email
 * composer. doInBackground merges note and favorite UUIDs into one filter query. For a null alias
 * it appends sections for documents, booths, sessions, products, people and brands through
 * buildExportSection, followed by attendee and scan text. For a given alias it appends only that
 * one part. buildExportSection runs the entity query, renders each row with the ShareUtils
 * formatter for its alias, and adds the item's note and linked documents. onPostExecute sends the
 * result as the email body and does nothing when the text is null or empty.
 */
package com.sollezo.favorites;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.sollezo.LocalizationManager;
import com.sollezo.database.ContactDetail;
import com.sollezo.database.ContactDetailUtils;
import com.sollezo.database.DBQueriesProvider;
import com.sollezo.database.DatabaseEntityHelper;
import com.sollezo.database.DatabaseUtils;
import com.sollezo.database.generated.EntityColumns;
import com.sollezo.eventsmanager.CurrentEventConfigurationProvider;
import com.sollezo.logging.LoggingUtils;
import com.sollezo.utils.ShareUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ExportFavoritesTask extends AsyncTask<Void, Void, String> {

    public final WeakReference<Context> contextRef;
    /**
     * Null means every supported entity type is exported; any other value limits the export to
     * this alias.
     */
    public DatabaseEntityHelper.DatabaseEntityAliases alias;

    public ExportFavoritesTask(Context context, DatabaseEntityHelper.DatabaseEntityAliases alias){
        contextRef = new WeakReference<>(context);
        this.alias = alias;
    }

    /**
     * Returns an empty string, with no header, when the query yields no cursor or no rows.
     * doInBackground can therefore append sections unconditionally, and entity types with no
     * matches leave nothing in the text. Rows are numbered from 1 through counter, and each
     * formatter receives that number.
     */
    public final String buildExportSection(DatabaseEntityHelper.DatabaseEntityAliases alias, String uuids, String sectionHeader){
        StringBuilder exportText = new StringBuilder();
        Cursor cursor = DBQueriesProvider.getQueryForEntity(contextRef.get(), alias, null, uuids, DatabaseEntityHelper.getSortOrder(alias)).toCursor(contextRef.get());
        if (cursor == null) return exportText.toString();
        if (cursor.getCount() == 0) { cursor.close(); return exportText.toString(); }
        // Places the cursor before the first row so the moveToNext loop visits every row,
        // including the first.
        cursor.moveToPosition(-1);
        exportText.append("<br>");
        exportText.append("<h3>");
        exportText.append(LocalizationManager.getString(sectionHeader));
        exportText.append("</h3>");
        exportText.append("\n");
        int counter = 0;

        while (cursor.moveToNext()){
            counter ++;
            String entityItemUuid = cursor.getString(cursor.getColumnIndex(EntityColumns.UUID));
            ContentValues cv = new ContentValues();
            DatabaseUtils.copyCursorToContentValues(cursor, cv);

            // Contact details come from a separate query for each row, and that cursor is closed
            // as soon as they are parsed, so only the main cursor stays open across the loop.
            Cursor contactDetailsCursor = DBQueriesProvider.getContactDetailDBQueryForEntity(entityItemUuid, alias, ContactDetailUtils.getAllContactDetailsSubQuery()).toCursor(contextRef.get());
            ContactDetail cd = ContactDetail.getContactDetailsForEntityFromCursor(contactDetailsCursor, alias);
            if (contactDetailsCursor != null) contactDetailsCursor.close();

            // Booths and the person aliases also receive the contact details. Documents and brands
            // are formatted from the live cursor instead of the copied ContentValues. Any other
            // alias adds no entity text, but its note and documents below are still appended.
            switch (alias){
                case BOOTH:
                    exportText.append(ShareUtils.getBoothExportData(contextRef.get(), cv, cd, counter));
                    break;

                case SESSION:
                    exportText.append(ShareUtils.getSessionExportData(contextRef.get(), cv, counter));
                    break;

                case PRODUCT:
                    exportText.append(ShareUtils.getProductExportData(contextRef.get(), cv, counter));
                    break;

                case PERSON:
                case PEOPLE:
                case SPEAKER:
                    exportText.append(ShareUtils.getPersonExportData(cv, cd, counter));
                    break;

                case DOCUMENT:
                    exportText.append(ShareUtils.getDocumentExportData(contextRef.get(), cursor, counter));
                    break;

                case BRAND:
                    exportText.append(ShareUtils.getBrandsExportData(contextRef.get(), cursor, counter));
                    break;

                default:
                    break;
            }
            String itemNote = ShareUtils.getNoteShareText(contextRef.get(), entityItemUuid);
            // A note, when present, starts a new paragraph indented by six non-breaking spaces,
            // after the localized "note" label, a colon and a newline.
            if ((!TextUtils.isEmpty(itemNote))) {
                String noteText = LocalizationManager.getString("note").concat(":").concat("\n").concat(itemNote);
                exportText.append("<P> &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
                exportText.append(noteText);
            }
            // Document rows skip this step because they are documents themselves; every other type
            // appends the share text built from the references in its DOCUMENTS column.
            if (!alias.name().equalsIgnoreCase(DatabaseEntityHelper.DatabaseEntityAliases.DOCUMENT.name())){
                String documents = cursor.getString(cursor.getColumnIndex(EntityColumns.DOCUMENTS));
                String documentsExportText = ShareUtils.getDocumentsShareText(contextRef.get(), documents);
                if ((!TextUtils.isEmpty(documentsExportText))) {
                    exportText.append("<P> &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
                    exportText.append(documentsExportText);
                }
            }
        }
        cursor.close();
        return exportText.toString();
    }

    @Override
    public String doInBackground(Void... params) {
        try{
            StringBuilder exportText = new StringBuilder();
            // Note UUIDs come first and favorite UUIDs are appended after them. An item that is
            // both noted and favorited appears twice, since no duplicates are removed here.
            ArrayList<String> favoritesUuids = FavoritesManager.getInstance(contextRef.get()).getFavoriteUuids();
            ArrayList<String> uuids = NotesManager.getInstance(contextRef.get()).getAllNoteUuids();
            uuids.addAll(favoritesUuids);

            // Stays null when there are no UUIDs, which skips every section and leaves the text
            // empty, so onPostExecute sends no email.
            String uuidsQuery = null;

            if (uuids.size() > 0) {

                exportText.append("<h2>");
                exportText.append(LocalizationManager.getString("menu_section_your_event_favorites"));
                exportText.append("</h2>");
                exportText.append("\n\n");

                // The heading above is written only when at least one UUID exists, and this query
                // is built from the alias, which may be null, together with that UUID list.
                uuidsQuery = DBQueriesProvider.getExportFavoritesQuery(alias, uuids);
            }

            if (!TextUtils.isEmpty(uuidsQuery)) {
                // Sections follow a fixed order. Only the PERSON query is used for people here, so
                // PEOPLE and SPEAKER get no section of their own in this path.
                if (alias == null) {
                    //We are exporting all the favorites

                    // Documents
                    exportText.append(buildExportSection(DatabaseEntityHelper.DatabaseEntityAliases.DOCUMENT, uuidsQuery, ShareUtils.getSectionNameForEntity(DatabaseEntityHelper.DatabaseEntityAliases.DOCUMENT)));

                    // Booths
                    exportText.append(buildExportSection(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH, uuidsQuery, ShareUtils.getSectionNameForEntity(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH)));

                    // Sessions
                    exportText.append(buildExportSection(DatabaseEntityHelper.DatabaseEntityAliases.SESSION, uuidsQuery, ShareUtils.getSectionNameForEntity(DatabaseEntityHelper.DatabaseEntityAliases.SESSION)));

                    // Products
                    exportText.append(buildExportSection(DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT, uuidsQuery, ShareUtils.getSectionNameForEntity(DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT)));

                    // People
                    exportText.append(buildExportSection(DatabaseEntityHelper.DatabaseEntityAliases.PERSON, uuidsQuery, ShareUtils.getSectionNameForEntity(DatabaseEntityHelper.DatabaseEntityAliases.PERSON)));

                    // Brands
                    exportText.append(buildExportSection(DatabaseEntityHelper.DatabaseEntityAliases.BRAND, uuidsQuery, ShareUtils.getSectionNameForEntity(DatabaseEntityHelper.DatabaseEntityAliases.BRAND)));

                    //Attendees & Scans
                    exportText.append(ShareUtils.getAttendeesExportData(contextRef.get(), uuidsQuery));
                    // Attendees and scans use their own ShareUtils builders rather than
                    // buildExportSection, so no section header from this class is added for them.
                    exportText.append(ShareUtils.getScansExportData(contextRef.get(), uuidsQuery));
                }
                else{
                    //We are exporting only one module

                    if (alias.name().equalsIgnoreCase(DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES.name())){
                        // ATTENDEES and SCAN are matched by enum name and routed to their
                        // dedicated builders; any other alias goes through buildExportSection with
                        // its section title.
                        exportText.append(ShareUtils.getAttendeesExportData(contextRef.get(), uuidsQuery));
                    }
                    else if (alias.name().equalsIgnoreCase(DatabaseEntityHelper.DatabaseEntityAliases.SCAN.name())){
                        exportText.append(ShareUtils.getScansExportData(contextRef.get(), uuidsQuery));
                    }
                    else{
                        exportText.append(buildExportSection(alias, uuidsQuery, ShareUtils.getSectionNameForEntity(alias)));
                    }
                }
            }

            return exportText.toString();

        }
        catch (Exception e){
            e.printStackTrace();
            // Any failure yields null rather than partial text, and onPostExecute treats null as
            // nothing to send.
            return null;
        }
    }

    @Override
    public void onPostExecute(String exportText) {
        // Both null from a failure and empty text from no matching items stop here, before logging
        // or opening an email.
        if (TextUtils.isEmpty(exportText)) return;
        LoggingUtils.logEvent(contextRef.get(), null, "export", "send_email", "export_favorites");
        // The subject joins the event display name, a spaced dash and the localized favorites
        // title, so a display name of "Expo" gives "Expo - " followed by that title.
        String emailSubject = CurrentEventConfigurationProvider.getEventDisplayName() + " - " + LocalizationManager.getString("menu_section_your_event_favorites");
        ShareUtils.sendEmail(contextRef.get(), null, emailSubject, exportText, null);
    }

}
