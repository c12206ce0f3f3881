/*
 * Builds shareable text for event content (booths, brands, documents, news, notes, persons,
 * products, scans, sessions and attendees) and launches Android intents to dial, add a contact,
 * share or send email. All members are static and hold no state. The per-item builders return
 * fragments with HTML-like markup: a numbered entry starts with "<P> &nbsp;&nbsp;&nbsp;<b>N.</b>
 * ". getContactExportData produces a tail that starts with ", ", which the booth and person
 * builders append directly after their heading text. The scan and attendee list builders put a
 * localized "<h3>" heading from getSectionNameForEntity above their entries and add notes from
 * getNoteShareText. sendEmail renders such text through Html.fromHtml, while share sends text
 * unchanged; each intent launcher casts the given Context to Activity.
 */
package com.sollezo.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.telephony.PhoneNumberUtils;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.sollezo.LocalizationManager;
import com.sollezo.R;
import com.sollezo.database.ContactDetail;
import com.sollezo.database.DBQueriesProvider;
import com.sollezo.database.DatabaseEntityHelper;
import com.sollezo.database.DatabaseUtils;
import com.sollezo.database.Email;
import com.sollezo.database.Phone;
import com.sollezo.database.generated.EntityColumns;
import com.sollezo.detailview.DetailViewSectionQueryFactory;
import com.sollezo.dialogs.DialogUtils;
import com.sollezo.eventsmanager.Event;
import com.sollezo.eventsmanager.EventsManager;
import com.sollezo.favorites.Note;
import com.sollezo.listview.ListQueryProvider;
import com.sollezo.nativenetworking.database.Attendee;
import com.sollezo.nativenetworking.database.AttendeeQueries;
import com.sollezo.news.NewsRSSUtils;
import com.sollezo.scan.ScansExportManager;
import com.sollezo.scan.database.Scan;
import com.sollezo.scan.database.ScansQueries;
import com.sollezo.user_database.NotesQueries;
import com.sollezo.user_database.UserDatabaseQueries;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The type Share utils.
 * static methods for sharing content
 */
public class ShareUtils {

    /**
     * Gets contact export data.
     *
     * @param contactDetail the contact detail
     * @return the contact export data
     */
    public static String getContactExportData(ContactDetail contactDetail) {
        // A null detail gives null, not an empty string. Every piece that is added is preceded by
        // ", ", so any non-empty result starts with a separator and is meant to follow a heading.
        // For example, city "Berlin" and one phone "030 1" give ", Berlin, 030 1". A detail with
        // nothing set gives "".
        if (contactDetail == null)
            return null;
        StringBuilder exportText = new StringBuilder();


        // Postal parts come first, in the order street, city, zip, country. TextUtils.isEmpty also
        // returns true for null, so each part is skipped when it is null or empty.
        if (contactDetail.getAddress() != null && !TextUtils.isEmpty(contactDetail.getAddress())) {
            exportText.append(", ");
            exportText.append(contactDetail.getAddress());
        }
        if (contactDetail.getCity() != null && !TextUtils.isEmpty(contactDetail.getCity())) {
            exportText.append(", ");
            exportText.append(contactDetail.getCity());
        }
        if (contactDetail.getZip() != null && !TextUtils.isEmpty(contactDetail.getZip())) {
            exportText.append(", ");
            exportText.append(contactDetail.getZip());
        }
        if (contactDetail.getCountry() != null && !TextUtils.isEmpty(contactDetail.getCountry())) {
            exportText.append(", ");
            exportText.append(contactDetail.getCountry());
        }
        // Phone numbers are added in list order, and empty numbers are skipped. The same pattern
        // is then used for the email addresses and the web sites.
        if (contactDetail.getPhones() != null && contactDetail.getPhones().size() > 0) {
            for (Phone phone : contactDetail.getPhones()) {
                if (!TextUtils.isEmpty(phone.getNumber())) {
                    exportText.append(", ");
                    exportText.append(phone.getNumber());
                }
            }
        }

        if (contactDetail.getEmail() != null && contactDetail.getEmail().size() > 0) {
            for (Email email : contactDetail.getEmail()) {
                if (!TextUtils.isEmpty(email.getAddress())) {
                    exportText.append(", ");
                    exportText.append(email.getAddress());
                }
            }
        }
        if (contactDetail.getWebSites() != null && contactDetail.getWebSites().size() > 0) {
            for (String site : contactDetail.getWebSites()) {
                if (!TextUtils.isEmpty(site)) {
                    exportText.append(", ");
                    exportText.append(site);
                }
            }
        }
        // These six social links are tested only for null. An empty string therefore still adds a
        // ", " with nothing after it.
        if (contactDetail.getFacebook() != null) {
            exportText.append(", ");
            exportText.append(contactDetail.getFacebook());
        }
        if (contactDetail.getXing() != null) {
            exportText.append(", ");
            exportText.append(contactDetail.getXing());
        }
        if (contactDetail.getLinkedIn() != null) {
            exportText.append(", ");
            exportText.append(contactDetail.getLinkedIn());
        }
        if (contactDetail.getInstagram() != null) {
            exportText.append(", ");
            exportText.append(contactDetail.getInstagram());
        }
        if (contactDetail.getYoutube() != null) {
            exportText.append(", ");
            exportText.append(contactDetail.getYoutube());
        }
        if (contactDetail.getTwitter() != null) {
            exportText.append(", ");
            exportText.append(contactDetail.getTwitter());
        }
        return exportText.toString();
    }

    /**
     * Is phone number boolean.
     *
     * @param phone the phone
     * @return the boolean
     */
    public static boolean isPhoneNumber(String phone) {
        // Returns true only when the whole string matches Android's Patterns.PHONE. Null or empty
        // input, and any exception thrown while matching, give false.
        boolean phoneMatches;
        try {
            // Test if string matches from simple rules
            if (TextUtils.isEmpty(phone)) {
                phoneMatches = false;
            } else {
                phoneMatches = Patterns.PHONE.matcher(phone).matches();
            }

        } catch (Exception e) {
            phoneMatches = false;
        }
        return phoneMatches;
    }

    /**
     * Call phone.
     *
     * @param context     the context
     * @param phoneNumber the phone number
     */
    public static void callPhone(Context context, String phoneNumber) {
        // getPhoneNumber turns the raw value into a "tel:" string. ACTION_DIAL opens the dialer
        // with the number filled in, without placing the call. If the context is not an Activity,
        // the cast throws; the catch prints the error and nothing opens.
        try {
            String formattedPhone = getPhoneNumber(phoneNumber);
            if (TextUtils.isEmpty(formattedPhone)) {
                return;
            }
            Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(formattedPhone));
            ((Activity) context).startActivityForResult(dialIntent, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Export to address book.
     *
     * @param context the context
     * @param detail  the detail
     */
    public static void exportToAddressBook(Context context, ContactDetail detail) {
        // The contact editor opens only when the permission helper returns true; otherwise the
        // method returns with no intent started.
        if (!AndroidPermissionsUtils.requestWriteContactsPermission(context)) {
            return;
        }

        // ACTION_INSERT_OR_EDIT with the contact item type lets the contacts app either create a
        // new contact or add the data to an existing one. The detail's title is used as the
        // person's name.
        Intent addContactIntent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        addContactIntent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        if (!TextUtils.isEmpty(detail.getTitle())) {
            addContactIntent.putExtra(ContactsContract.Intents.Insert.NAME, detail.getTitle());
        }
        if (!TextUtils.isEmpty(detail.getCompany())) {
            addContactIntent.putExtra(ContactsContract.Intents.Insert.COMPANY, detail.getCompany());
        }

        // Each ContentValues row becomes one data row of the contact. The MIMETYPE key on each row
        // tells the contacts app what kind of row it is, so every row must set it.
        ArrayList<ContentValues> data = new ArrayList<ContentValues>();
        if (detail.getPhones() != null && detail.getPhones().size() > 0) {
            for (Phone phone : detail.getPhones()) {
                ContentValues row = new ContentValues();
                row.put(CommonDataKinds.Phone.MIMETYPE, CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                // TYPE_CUSTOM makes the contacts app show the LABEL value, so phone.getType() text
                // appears as the number's label.
                row.put(CommonDataKinds.Phone.TYPE, CommonDataKinds.Phone.TYPE_CUSTOM);
                row.put(CommonDataKinds.Phone.LABEL, phone.getType());
                row.put(CommonDataKinds.Phone.NUMBER, phone.getNumber());
                data.add(row);
            }
        }
        if (detail.getEmail() != null && detail.getEmail().size() > 0) {
            for (Email email : detail.getEmail()) {
                ContentValues row = new ContentValues();
                row.put(CommonDataKinds.Email.MIMETYPE, CommonDataKinds.Email.CONTENT_ITEM_TYPE);
                // All email addresses are stored with the work type. Unlike getContactExportData,
                // empty addresses are not filtered out here.
                row.put(CommonDataKinds.Email.TYPE, CommonDataKinds.Email.TYPE_WORK);
                row.put(CommonDataKinds.Email.DATA, email.getAddress());
                data.add(row);
            }
        }
        if (detail.getWebSites() != null && detail.getWebSites().size() > 0) {
            for (String site : detail.getWebSites()) {
                ContentValues row = new ContentValues();
                row.put(CommonDataKinds.Website.MIMETYPE, CommonDataKinds.Website.CONTENT_ITEM_TYPE);
                row.put(CommonDataKinds.Website.TYPE, CommonDataKinds.Website.TYPE_WORK);
                row.put(CommonDataKinds.Website.DATA, site);
                data.add(row);
            }
        }

        // Each social link is stored as a separate work website row, in the order Facebook, Xing,
        // LinkedIn, YouTube, Instagram, Twitter.
        if (detail.getFacebook() != null) {
            ContentValues row = new ContentValues();
            row.put(CommonDataKinds.Website.MIMETYPE, CommonDataKinds.Website.CONTENT_ITEM_TYPE);
            row.put(CommonDataKinds.Website.TYPE, CommonDataKinds.Website.TYPE_WORK);
            row.put(CommonDataKinds.Website.DATA, detail.getFacebook());
            data.add(row);
        }
        if (detail.getXing() != null) {
            ContentValues row = new ContentValues();
            row.put(CommonDataKinds.Website.MIMETYPE, CommonDataKinds.Website.CONTENT_ITEM_TYPE);
            row.put(CommonDataKinds.Website.TYPE, CommonDataKinds.Website.TYPE_WORK);
            row.put(CommonDataKinds.Website.DATA, detail.getXing());
            data.add(row);
        }
        if (detail.getLinkedIn() != null) {
            ContentValues row = new ContentValues();
            row.put(CommonDataKinds.Website.MIMETYPE, CommonDataKinds.Website.CONTENT_ITEM_TYPE);
            row.put(CommonDataKinds.Website.TYPE, CommonDataKinds.Website.TYPE_WORK);
            row.put(CommonDataKinds.Website.DATA, detail.getLinkedIn());
            data.add(row);
        }
        if (detail.getYoutube() != null) {
            ContentValues row = new ContentValues();
            row.put(CommonDataKinds.Website.MIMETYPE, CommonDataKinds.Website.CONTENT_ITEM_TYPE);
            row.put(CommonDataKinds.Website.TYPE, CommonDataKinds.Website.TYPE_WORK);
            row.put(CommonDataKinds.Website.DATA, detail.getYoutube());
            data.add(row);
        }
        if (detail.getInstagram() != null) {
            ContentValues row = new ContentValues();
            row.put(CommonDataKinds.Website.MIMETYPE, CommonDataKinds.Website.CONTENT_ITEM_TYPE);
            row.put(CommonDataKinds.Website.TYPE, CommonDataKinds.Website.TYPE_WORK);
            row.put(CommonDataKinds.Website.DATA, detail.getInstagram());
            data.add(row);
        }
        if (detail.getTwitter() != null) {
            ContentValues row = new ContentValues();
            row.put(CommonDataKinds.Website.MIMETYPE, CommonDataKinds.Website.CONTENT_ITEM_TYPE);
            row.put(CommonDataKinds.Website.TYPE, CommonDataKinds.Website.TYPE_WORK);
            row.put(CommonDataKinds.Website.DATA, detail.getTwitter());
            data.add(row);
        }

        // The postal row is always added. Only the parts that are non-empty are put in it, so with
        // no address data it carries just its MIME type.
        ContentValues addressRow = new ContentValues();
        addressRow.put(StructuredPostal.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);
        if (!TextUtils.isEmpty(detail.getAddress())) {
            addressRow.put(StructuredPostal.STREET, detail.getAddress());
        }
        if (!TextUtils.isEmpty(detail.getCity())) {
            addressRow.put(StructuredPostal.CITY, detail.getCity());
        }
        if (!TextUtils.isEmpty(detail.getZip())) {
            addressRow.put(StructuredPostal.POSTCODE, detail.getZip());
        }
        if (!TextUtils.isEmpty(detail.getCountry())) {
            addressRow.put(StructuredPostal.COUNTRY, detail.getCountry());
        }

        data.add(addressRow);

        // The whole list travels as the Insert.DATA parcelable extra. The contacts app's result is
        // not handled here, because request code 0 is not checked anywhere in this class.
        addContactIntent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, data);
        ((Activity) context).startActivityForResult(addContactIntent, 0);
    }


    /**
     * Gets attendees export data.
     *
     * @param attendee the attendee
     * @return the attendees export data
     */
    public static String getAttendeesExportData(Attendee attendee) {
        // Starts with the full name and no separator, then adds ", " and each non-empty field in
        // this order: position, company, email, phone, web sites, Xing, Instagram, YouTube,
        // LinkedIn, Facebook. For example, name "Ann" and company "Acme" give "Ann, Acme".
        StringBuilder exportText = new StringBuilder();
        exportText.append(attendee.getAttendeeFullName());


        if (!TextUtils.isEmpty(attendee.getPosition())) {
            exportText.append(", ");
            exportText.append(attendee.getPosition());
        }
        if (!TextUtils.isEmpty(attendee.getCompany())) {
            exportText.append(", ");
            exportText.append(attendee.getCompany());
        }
        if (!TextUtils.isEmpty(attendee.getEmail())) {
            exportText.append(", ");
            exportText.append(attendee.getEmail());
        }
        if (!TextUtils.isEmpty(attendee.getPhone())) {
            exportText.append(", ");
            exportText.append(attendee.getPhone());
        }

        // Each non-empty site is added in list order. Unlike the single fields above, the list
        // itself is not checked for null.
        for (String site : attendee.getWebSites()) {
            if (!TextUtils.isEmpty(site)) {
                exportText.append(", ");
                exportText.append(site);
            }
        }


        if (!TextUtils.isEmpty(attendee.getXing())) {
            exportText.append(", ");
            exportText.append(attendee.getXing());
        }

        if (!TextUtils.isEmpty(attendee.getInstagram())) {
            exportText.append(", ");
            exportText.append(attendee.getInstagram());
        }

        if (!TextUtils.isEmpty(attendee.getYoutube())) {
            exportText.append(", ");
            exportText.append(attendee.getYoutube());
        }

        if (!TextUtils.isEmpty(attendee.getLinkedIn())) {
            exportText.append(", ");
            exportText.append(attendee.getLinkedIn());
        }

        if (!TextUtils.isEmpty(attendee.getFacebook())) {
            exportText.append(", ");
            exportText.append(attendee.getFacebook());
        }
        return exportText.toString();
    }

    /**
     * Gets booth export data.
     *
     * @param context  the context
     * @param values   the entity values
     * @param detail   the detail
     * @param position the position
     * @return the booth export data
     */
    public static String getBoothExportData(Context context, ContentValues values, ContactDetail detail, int position) {
        // Order of the result: the optional numbered prefix, the title, the booth number, the
        // location's row-top text, then the contact tail. For example, position 2, title "Acme",
        // booth number "A12", row top "Hall 3" and contact city "Berlin" give "<P>
        // &nbsp;&nbsp;&nbsp;<b>2.</b> Acme, A12, Hall 3, Berlin".
        StringBuilder exportText = new StringBuilder();
        // Position 0 means no numbered prefix. Position 3 gives "<P> &nbsp;&nbsp;&nbsp;<b>3.</b> "
        // before the title.
        if (position != 0) {
            exportText.append("<P> &nbsp;&nbsp;&nbsp;<b>").append(position).append(".</b>").append(" ");
        }
        exportText.append(values.getAsString(EntityColumns.TITLE));
        // Without a UUID the method returns the title alone. This also skips the contact tail from
        // getContactExportData.
        String uuid = values.getAsString(EntityColumns.UUID);

        // booth location
        if (TextUtils.isEmpty(uuid)) {
            return exportText.toString();
        }
        // Only the first row of the booth-location query is read. It is copied into ContentValues
        // so its columns can be read by name.
        Cursor cursor = DBQueriesProvider.getBoothLocationQuery(context, uuid, EntityColumns.BOOTH, null)
                .toCursor(context);

        if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
            ContentValues locationValues = new ContentValues();
            DatabaseUtils.copyCursorToContentValues(cursor, locationValues);
            String boothNumber = locationValues.getAsString(EntityColumns.BOOTH_NUMBER);
            if (!TextUtils.isEmpty(boothNumber)) {
                exportText.append(", ");
                exportText.append(boothNumber);

                // The row-top text is looked up only when a booth number was found and the
                // location row names a location. Without a booth number, neither value appears in
                // the result.
                if (!TextUtils.isEmpty(locationValues.getAsString(EntityColumns.LOCATION))) {
                    Cursor rowTopCursor = DBQueriesProvider.getLocationFirstRowQuery(context,
                            locationValues.getAsString(EntityColumns.LOCATION), EntityColumns.UUID, true).toCursor(context);
                    if (rowTopCursor != null && rowTopCursor.moveToFirst() && rowTopCursor.getCount() > 0) {
                        String locationRowTop = rowTopCursor.getString(rowTopCursor.getColumnIndex(EntityColumns.ROW_TOP));
                        if (!TextUtils.isEmpty(locationRowTop)) {
                            exportText.append(", ");
                            exportText.append(locationRowTop);
                        }
                    }
                    // The inner cursor is closed whether or not it held a row. This keeps it from
                    // staying open while the outer cursor is still being read.
                    if (rowTopCursor != null) {
                        rowTopCursor.close();
                    }
                }
            }
        }

        // The location cursor is closed before the contact data is built, and is closed even when
        // it was empty.
        if (cursor != null) {
            cursor.close();
        }

        // The tail is appended with no separator of its own because it already begins with ", ".
        String additionalData = getContactExportData(detail);
        if (!TextUtils.isEmpty(additionalData)) {
            exportText.append(additionalData);
        }

        return exportText.toString();
    }

    /**
     * Gets brands export data.
     *
     * @param context  the context
     * @param cursor   the cursor
     * @param position the position
     * @return the brands export data
     */
    public static String getBrandsExportData(Context context, Cursor cursor, int position) {

        // Unlike the booth, person, product and session builders, this one always adds the
        // numbered prefix, including for position 0.
        StringBuilder exportText = new StringBuilder();
        exportText.append("<P> &nbsp;&nbsp;&nbsp;<b>").append(position).append(".</b>").append(" ");
        exportText.append(cursor.getString(cursor.getColumnIndex(EntityColumns.TITLE)));

        // Booths are looked up by the brand's UUID. When the query gives no cursor, only the
        // numbered title is returned.
        Cursor boothsCursor = DBQueriesProvider.getBoothsForBrandQuery(context,
                cursor.getString(cursor.getColumnIndex(EntityColumns.UUID))).toCursor(context);
        if (boothsCursor == null) {
            return exportText.toString();
        }
        // brand booths
        if (!boothsCursor.moveToFirst()) {
            boothsCursor.close();
            return exportText.toString();
        }
        // moveToFirst above has already moved to the first row, so the loop rewinds to position -1
        // first. Otherwise its first moveToNext would skip that row.
        try {
            // booth string builder
            boothsCursor.moveToPosition(-1);
            while (boothsCursor.moveToNext()) {
                ContentValues loopBoothCvs = new ContentValues();
                DatabaseUtils.copyCursorToContentValues(boothsCursor, loopBoothCvs);
                // Booth titles follow the brand title directly, each followed by " <P> ". For
                // example, brand "X" at position 1 with booths "B1" and "B2" gives "<P>
                // &nbsp;&nbsp;&nbsp;<b>1.</b> XB1 <P> B2 <P> ".
                exportText.append(loopBoothCvs.getAsString(EntityColumns.TITLE));
                exportText.append(" <P> ");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (boothsCursor != null) {
            boothsCursor.close();
        }

        return exportText.toString();
    }

    /**
     * Gets document export data.
     *
     * @param context  the context
     * @param cursor   the cursor
     * @param position the position
     * @return the document export data
     */
    public static String getDocumentExportData(Context context, Cursor cursor, int position) {
        // When DocumentUtils finds no shared URL for the row's UUID, the result is "". This lets a
        // caller leave such documents out entirely.
        StringBuilder exportText = new StringBuilder();
        String documentUrl = DocumentUtils.getSharedDocumentUrl(context, cursor.getString(cursor.getColumnIndex(EntityColumns.UUID)));
        if (!TextUtils.isEmpty(documentUrl)) {
            exportText.append("<P> &nbsp;&nbsp;&nbsp;<b>").append(position).append(".</b>").append(" ");
            exportText.append(cursor.getString(cursor.getColumnIndex(EntityColumns.TITLE)));
            // The URL goes in a separate paragraph indented by six non-breaking spaces under the
            // numbered title.
            exportText.append("<P><P> &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;").append(documentUrl);
        }
        return exportText.toString();
    }

    /**
     * Gets documents share text.
     *
     * @param context    the context
     * @param docUuidSet the doc uuid set
     * @return the documents share text
     */
    public static String getDocumentsShareText(Context context, String docUuidSet) {
        // Null input gives null. Input that has no resolvable documents gives "".
        if (docUuidSet == null) {
            return null;
        }

        String result = "";
        // UUIDs are separated by single spaces. Doubled spaces create empty tokens, which the
        // isEmpty test skips.
        String[] uuidList = docUuidSet.split(" ");
        for (String uuid : uuidList) {
            if (!TextUtils.isEmpty(uuid)) {
                String documentUrl = DocumentUtils.getSharedDocumentUrl(context, uuid);
                if (!TextUtils.isEmpty(documentUrl)) {
                    result = result.concat("\n" + " - " + documentUrl);
                }
            }
        }
        // Example: UUIDs "a b" that resolve to urlA and urlB give the localized "documents" label
        // followed by ":\n\n - urlA\n - urlB\n". The blank line comes from the "\n" in front of
        // each entry.
        if (!TextUtils.isEmpty(result)) {
            StringBuilder builder = new StringBuilder();
            builder.append(LocalizationManager.getString("documents"))
                    .append(":")
                    .append("\n")
                    .append(result)
                    .append("\n");
            return builder.toString();
        }
        return result;
    }

    /**
     * Gets event news export data.
     *
     * @param context      the context
     * @param newsEventRow the news event row
     * @return the event news export data
     */
    public static String getEventNewsExportData(Context context, ContentValues newsEventRow) {
        // A null row gives null. Otherwise each non-empty part is added in this order: title, then
        // display date, then description, then link, then enclosure URL.
        if (newsEventRow == null) {
            return null;
        }
        StringBuilder exportText = new StringBuilder();

        String title = newsEventRow.getAsString(EntityColumns.TITLE);
        String description = newsEventRow.getAsString(EntityColumns.DESCRIPTION);
        String datetime = newsEventRow.getAsString(EntityColumns.PUB_DATE);
        // The stored publish date is converted to display text by NewsRSSUtils before the
        // emptiness test, so the test checks the converted value.
        datetime = NewsRSSUtils.getRssNewsDisplayDateAndTime(context, datetime);
        String imageUrl = newsEventRow.getAsString(EntityColumns.LINK);
        String pdfUrl = newsEventRow.getAsString(EntityColumns.ENCLOSURE_URL);
        // The title is followed by one newline and every later part by a blank line, which
        // separates the blocks in plain-text shares.
        if (!TextUtils.isEmpty(title)) {
            exportText.append(title).append("\n");
        }
        if (!TextUtils.isEmpty(datetime)) {
            exportText.append(datetime).append("\n\n");
        }
        if (!TextUtils.isEmpty(description)) {
            exportText.append(description).append("\n\n");
        }
        if (!TextUtils.isEmpty(imageUrl)) {
            exportText.append(imageUrl).append("\n\n");
        }
        if (!TextUtils.isEmpty(pdfUrl)) {
            exportText.append(pdfUrl).append("\n\n");
        }
        return exportText.toString();
    }

    /**
     * Gets note share text.
     *
     * @param context the context
     * @param uuid    the uuid
     * @return the note share text
     */
    public static String getNoteShareText(Context context, String uuid) {
        // When there is no note for the UUID, the result is "". Otherwise the text starts with
        // "\n", followed by the title and body when they are non-empty, each on its own line. A
        // note with no title and no body still gives "\n", and callers treat that as non-empty
        // when they test it with TextUtils.isEmpty.
        Note note = NotesQueries.getInstance(context).getNoteFromUuid(uuid);

        // retrieving note
        if (note == null) {
            return "";
        }

        //Note title
        String exportText = "\n";
        String noteTitle = note.getTitle();
        if (!TextUtils.isEmpty(noteTitle)) {
            exportText = exportText.concat(noteTitle).concat("\n");
        }

        //Note body
        String noteBody = note.getBody();
        if (!TextUtils.isEmpty(noteBody)) {
            exportText = exportText.concat(noteBody).concat("\n");
        }

        return exportText;
    }

    /**
     * Gets person export data.
     *
     * @param values   the values
     * @param detail   the detail
     * @param position the position
     * @return the person export data
     */
    public static String getPersonExportData(ContentValues values, ContactDetail detail, int position) {
        // Position 0 means the entry has no numbered prefix.
        StringBuilder exportText = new StringBuilder();
        if (position != 0) {
            exportText.append("<P> &nbsp;&nbsp;&nbsp;<b>").append(position).append(".</b>").append(" ");
        }
        String values_number = values.getAsString(EntityColumns.FULL_NAME);
        String values_address = values.getAsString(EntityColumns.POSITION);
        // When both full name and position are set they are joined by ", ". When only one is set,
        // that one is shown alone, and when neither is set no heading text is added. For example,
        // "Ann" and "CEO" give "Ann, CEO".
        if (!TextUtils.isEmpty(values_number) && !TextUtils.isEmpty(values_address)) {
            exportText.append(values_number);
            exportText.append(", ");
            exportText.append(values_address);
        } else if (TextUtils.isEmpty(values_number) && !TextUtils.isEmpty(values_address)) {
            exportText.append(values_address);
        } else if (!TextUtils.isEmpty(values_number) && TextUtils.isEmpty(values_address)) {
            exportText.append(values_number);
        }
        // The contact tail starts with ", ". With no name or position and position 0, the result
        // therefore begins with that separator.
        String additionalData = getContactExportData(detail);
        if (!TextUtils.isEmpty(additionalData)) {
            exportText.append(additionalData);
        }
        return exportText.toString();
    }

    /**
     * Gets phone number.
     *
     * @param phoneNumber the phone number
     * @return the phone number
     */
    public static String getPhoneNumber(String phoneNumber) {
        // Builds the dial string that callPhone uses. Null input gives null. Example: "030 1234
        // 567" matches the phone pattern, so it is kept, its spaces are removed and "tel:" is put
        // in front, giving "tel:0301234567".
        if (phoneNumber == null) {
            return null;
        }
        String formattedNumber;
        // Format phone number
        try {
            // Strings that fail the phone pattern are passed to PhoneNumberUtils.formatNumber with
            // the default country "DE". Strings that match are kept as they are. If formatting
            // throws, the input is kept.
            if (!isPhoneNumber(phoneNumber)) {
                formattedNumber = PhoneNumberUtils.formatNumber(phoneNumber, "DE");
            }else{
                formattedNumber = phoneNumber;
            }
        } catch (Exception e) {
            e.printStackTrace();
            formattedNumber = phoneNumber;
        }


        // A null result from the formatter leaves the original string in place, so the normalizing
        // below always has a value to work on.
        if (formattedNumber != null) {
            phoneNumber = formattedNumber;
        }

        // Normalize to a "tel:" uri
        try {
            // A trailing "/" is removed first. For an empty string, substring throws here, and the
            // catch leaves the value without a "tel:" prefix.
            if (phoneNumber.substring(phoneNumber.length() - 1).equals("/")) {
                phoneNumber = phoneNumber.substring(0, phoneNumber.length() - 1);
            }
            // All spaces are removed before the scheme is checked, so the final URI contains only
            // the number characters.
            phoneNumber = phoneNumber.replace(" ", "");


            // Everything before the first colon is replaced by "tel". For example, "call:0301234"
            // becomes "tel:0301234". The replace acts on every occurrence of that prefix text in
            // the string.
            if (phoneNumber.contains("tel:") || phoneNumber.contains("call:") || phoneNumber.contains("phone:")) {
                phoneNumber = phoneNumber.replace(phoneNumber.substring(0, phoneNumber.indexOf(":")), "tel");
            } else if (phoneNumber.contains("tel/") || phoneNumber.contains("call/") || phoneNumber.contains("phone/")) {
                phoneNumber = phoneNumber.substring(phoneNumber.lastIndexOf("/"));
                phoneNumber = "tel:" + phoneNumber;
            } else {
                phoneNumber = "tel:" + phoneNumber;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every remaining slash is stripped, including slashes inside the number itself.
        phoneNumber = phoneNumber.replaceAll("/", "");
        return phoneNumber;
    }

    /**
     * Gets product export data.
     *
     * @param context  the context
     * @param values   the values
     * @param position the position
     * @return the product export data
     */
    public static String getProductExportData(Context context, ContentValues values, int position) {
        // Order of the result: the optional numbered prefix, the product title, then ", " and the
        // title of the booth the product refers to. Without a booth UUID, or with no matching
        // booth row, only the prefix and title are returned.
        StringBuilder exportText = new StringBuilder();
        if (position != 0) {
            exportText.append("<P> &nbsp;&nbsp;&nbsp;<b>").append(position).append(".</b>").append(" ");
        }
        exportText.append(values.getAsString(EntityColumns.TITLE));
        String boothUuid = values.getAsString(EntityColumns.PRODUCT.BOOTH);

        // product booth location
        if (TextUtils.isEmpty(boothUuid)) {
            return exportText.toString();
        }

        // The booth is found by matching its UUID column against the product's booth reference.
        // Only the first row is read.
        Cursor boothCursor = DBQueriesProvider.getBoothQuery(context, boothUuid, EntityColumns.UUID).toCursor(context);
        if (boothCursor == null) {
            return exportText.toString();
        }
        if (!boothCursor.moveToFirst() || boothCursor.getCount() == 0) {
            boothCursor.close();
            return exportText.toString();
        }

        // When the booth row exists but its title is empty, nothing is added after the product
        // title.
        String title = boothCursor.getString(boothCursor.getColumnIndex(EntityColumns.TITLE));
        if (!TextUtils.isEmpty(title)) {
            exportText.append(", ");
            exportText.append(title);
        }
        boothCursor.close();

        return exportText.toString();
    }

    /**
     * Gets scan export data.
     *
     * @param scan the scan
     * @return the scan export data
     */
    public static String getScanExportData(Scan scan) {
        // Starts with the scan's full name, then adds ", " and each non-empty value in the key
        // order of ScansExportManager.scanExportKeys. Empty values are skipped.
        StringBuilder exportText = new StringBuilder();
        exportText.append(scan.getScanFullName());
        for (String key : ScansExportManager.scanExportKeys) {
            String scanValue = scan.getTextForScanKey(key);
            if (!TextUtils.isEmpty(scanValue)) {
                exportText.append(", ");
                exportText.append(scanValue);
            }
        }
        return exportText.toString();
    }

    /**
     * Gets scans export data.
     *
     * @param context  the context
     * @param andQuery the and query
     * @return the scans export data
     */
    public static String getScansExportData(Context context, String andQuery) {
        // Reads scan rows matching the extra query text from the user database. It returns "" when
        // the query has no cursor or no rows, and in that case no section heading is written.
        String entityName = getSectionNameForEntity(DatabaseEntityHelper.DatabaseEntityAliases.SCAN);
        StringBuilder shareTextStr = new StringBuilder();
        Cursor cursor = UserDatabaseQueries.getInstance(context).retrieveCursorForQuery("scan",
                andQuery);
        if (cursor == null) {
            return shareTextStr.toString();
        }
        if (!cursor.moveToFirst()) {
            cursor.close();
            return shareTextStr.toString();
        }
        // add section name
        shareTextStr.append("<br>");
        // The heading text is the localized string for the key from getSectionNameForEntity.
        shareTextStr.append("<h3>").append(LocalizationManager.getString(entityName)).append("</h3>");
        shareTextStr.append("\n");
        int i = 0;
        cursor.moveToFirst();
        do {
            // The counter goes up for every row, even when the scan lookup returns null. A row
            // with no scan therefore leaves a gap in the numbering; for example, a missing second
            // scan gives entries 1 and 3.
            i++;
            String uuid = cursor.getString(cursor.getColumnIndex("uuid"));
            if (!TextUtils.isEmpty(uuid)) {
                Scan scan = ScansQueries.getInstance(context).retrieveScanWithDetails(uuid);
                if (scan != null) {
                    shareTextStr.append("<P> &nbsp;&nbsp;&nbsp;<b>").append(i).append(".</b>").append(" ");
                    shareTextStr.append(getScanExportData(scan));

                }

                // The note is looked up with the same UUID as the scan and is indented under its
                // entry. A note can still appear when the scan itself was not found.
                String note = getNoteShareText(context, uuid);
                if (!TextUtils.isEmpty(note)) {
                    note = LocalizationManager.getString("note")
                            .concat(":").concat("\n").concat(note);
                    shareTextStr.append("<P> &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
                    shareTextStr.append(note);
                }
            }
        } while (cursor.moveToNext());
        cursor.close();
        return shareTextStr.toString();
    }

    /**
     * Gets section name for entity.
     *
     * @param entity the entity
     * @return the section name for entity
     */
    public static String getSectionNameForEntity(DatabaseEntityHelper.DatabaseEntityAliases entity) {

        // Returns a LocalizationManager key, not display text. Any alias that is not listed below
        // gives null.
        String entityName = null;
        switch (entity) {
            case SCAN:
                entityName = "scans";
                break;
            case ATTENDEES:
                entityName = "menu_section_networking_attendees";
                break;
            case BOOTH:
                entityName = "menu_section_your_event_exhibitors";
                break;
            case PRODUCT:
                entityName = "menu_section_your_event_products";
                break;
            case SESSION:
                entityName = "menu_section_your_event_sessions";
                break;
            case BRAND:
                entityName = "menu_section_your_event_brands";
                break;
            case DOCUMENT:
                entityName = "menu_section_your_event_documents";
                break;
            // PERSON and SPEAKER share the same section key.
            case PERSON:
            case SPEAKER:
                entityName = "menu_section_meg_persons";
                break;
        }


        return entityName;
    }

    /**
     * Gets session export data.
     *
     * @param context  the context
     * @param values   the values
     * @param position the position
     * @return the session export data
     */
    public static String getSessionExportData(Context context, ContentValues values, int position) {
        // Order of the result: the optional numbered prefix, the title, then ", date, start -
        // end", then the location's row-top text, then the related people.
        StringBuilder exportText = new StringBuilder();
        if (position != 0) {
            exportText.append("<P> &nbsp;&nbsp;&nbsp;<b>").append(position).append(".</b>").append(" ");
        }
        exportText.append(values.getAsString(EntityColumns.TITLE));

        String startTimeEpochMil = values.getAsString(EntityColumns.SESSION.START_TIME_EPOCH);
        String endTimeEpochMil = values.getAsString(EntityColumns.SESSION.END_TIME_EPOCH);
        // Times are added only when both start and end are present, and the date is formatted from
        // the start time. For example, a session from 9:00 to 10:30 adds ", <date>, 9:00 - 10:30"
        // in the device's format.
        if (!TextUtils.isEmpty(startTimeEpochMil) && !TextUtils.isEmpty(endTimeEpochMil)) {
            Calendar startTimeCalendar = DateTimeUtils.parseDatabaseTimeToCalendar(startTimeEpochMil);
            Calendar endTimeCalendar = DateTimeUtils.parseDatabaseTimeToCalendar(endTimeEpochMil);
            String date = DateTimeUtils.getFormattedDate(context, startTimeCalendar.getTimeInMillis());
            String startTime = DateTimeUtils.getFormattedTime(context, startTimeCalendar, false);
            String endTime = DateTimeUtils.getFormattedTime(context, endTimeCalendar, false);
            exportText.append(", ");
            exportText.append(date);
            exportText.append(", ");
            exportText.append(startTime);
            exportText.append(" - ");
            exportText.append(endTime);
        }

        // Without a location the method returns before the related people are added, so those
        // people then do not appear at all.
        String location = values.getAsString(EntityColumns.LOCATION);

        // session location
        if (TextUtils.isEmpty(location)) {
            return exportText.toString();
        }
        // The row-top text is read from the first row of the location query, the same lookup the
        // booth builder uses.
        Cursor locationCursor = DBQueriesProvider.getLocationFirstRowQuery(context, location, EntityColumns.UUID, true)
                .toCursor(context);
        if (locationCursor != null) {
            if (!locationCursor.moveToFirst() || locationCursor.getCount() == 0) {
                locationCursor.close();
            } else {
                String title = locationCursor.getString(locationCursor.getColumnIndex(EntityColumns.ROW_TOP));
                if (!TextUtils.isEmpty(title)) {
                    exportText.append(", ");
                    exportText.append(title);
                }
                locationCursor.close();
            }
        }

        // The related-people query comes from the detail view's section factory for this session's
        // UUID. A null provider skips the people entirely.
        String sessionUuid = values.getAsString(EntityColumns.UUID);
        ListQueryProvider relatedQueryProvider = DetailViewSectionQueryFactory.getQueryProviderForRelatedPeopleSection(context,
                DatabaseEntityHelper.DatabaseEntityAliases.SESSION, sessionUuid);
        if (relatedQueryProvider != null) {
            Cursor personsCursor = DBQueriesProvider.getQueryForListQueryProvider(context, relatedQueryProvider, null, null)
                    .toCursor(context);
            if (personsCursor != null) {
                if (personsCursor.moveToFirst() && personsCursor.getCount() != 0) {
                    do {
                        // Each person with a non-empty name starts on a new line after ", ". For
                        // example, "Ann" with category "speaker" adds ", \nAnn (<localized
                        // speaker>)".
                        String fullName = personsCursor.getString(personsCursor.getColumnIndex(EntityColumns.FULL_NAME));
                        if (!TextUtils.isEmpty(fullName)) {
                            exportText.append(", ");
                            exportText.append("\n");
                            exportText.append(fullName);
                        }
                        // The category value is used as a localization key. When a person's name
                        // is empty, the category in parentheses is attached to the previous text.
                        String type = personsCursor.getString(personsCursor.getColumnIndex(EntityColumns.CATEGORY));
                        if (!TextUtils.isEmpty(type)) {
                            exportText.append(" (")
                                    .append(LocalizationManager.getString(type))
                                    .append(")");
                        }
                    } while (personsCursor.moveToNext());
                    personsCursor.close();
                } else {
                    // no related people
                    personsCursor.close();
                }
            }
        }


        return exportText.toString();
    }

    /**
     * Send email.
     *
     * @param context  the context
     * @param email    the email
     * @param subject  the subject
     */
    public static void sendEmail(Context context, String email, String subject){
        // Opens an email with only a recipient and a subject, with no body and no attachments. Any
        // exception is printed instead of passed to the caller.
        try{
            sendEmail(context,email,subject,null,null);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Share.
     *
     * @param context the context
     * @param text    the text
     * @param subject the subject
     */
    public static void share(Context context, String text, String subject) {
        // Null text does nothing. An empty string is still shared.
        if (text == null)
            return;
        // Only a null subject falls back to the current event's name. An explicit empty subject
        // stays empty, and no subject extra is then added.
        if (subject == null) {
            Event event = EventsManager.getInstance().getCurrentEvent();
            if (event != null) {
                subject = event.getSelectedEvent(context).getAsString(EntityColumns.NAME);
            } else {
                subject = "";
            }
        }

        // The text is sent as plain text without HTML parsing, so any markup from the export
        // builders would arrive as literal tags.
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        if (!TextUtils.isEmpty(subject)) {
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        }
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
        // The chooser makes the user pick the target app every time, even if a default app is set
        // for this kind of content.
        Intent chooser = Intent.createChooser(emailIntent, "Share via");
        ((Activity)context).startActivityForResult(chooser, 0);
    }

    /**
     * Show multi emails dialog.
     *
     * @param context the context
     * @param detail  the detail
     * @param subject the subject
     */
    public static void showMultiEmailsDialog(final Context context, ContactDetail detail, final String subject) {
        // Each row uses the two-line platform layout. The getView override below fills its text
        // views itself.
        ArrayAdapter<Email> emailsAdapter = new ArrayAdapter<Email>(context, android.R.layout.simple_list_item_2, android.R.id.text1, detail.getEmail()) {
            @Override
            @NonNull
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View view = super.getView(position, convertView, parent);

                Email email = getItem(position);
                if (email == null) {
                    return view;
                }

                // text1 shows the email type and text2 shows the address. Each is set only when
                // its value is not null; otherwise the view keeps the adapter's default text.
                if (email.getType() != null) {
                    ((TextView) view.findViewById(android.R.id.text1)).setText(email.getType());
                    ((TextView) view.findViewById(android.R.id.text1)).setTextColor(context.getResources().getColor(R.color.primary_foreground_color));
                }
                if (email.getAddress() != null) {
                    ((TextView) view.findViewById(android.R.id.text2)).setText(email.getAddress());
                    ((TextView) view.findViewById(android.R.id.text2)).setTextColor(context.getResources().getColor(R.color.primary_foreground_color));
                }

                return view;
            }
        };

        AlertDialog alertDialog = new AlertDialog.Builder(StylesAndThemesUtils.getAlertDialogTheme(context))
                .setTitle(LocalizationManager.getString("email"))
                .setAdapter(emailsAdapter, (dialog, which) -> {
                    // The tapped row's address is used for an email with the caller's subject. A
                    // null item does nothing.
                    if (emailsAdapter == null) {
                        return;
                    }
                    if (emailsAdapter.getItem(which) == null) {
                        return;
                    }
                    sendEmail(context, emailsAdapter.getItem(which).getAddress(), subject);
                }).create();
        // The dialog is shown only while the Activity is not finishing, which avoids attaching a
        // window to an Activity that is closing.
        if (alertDialog != null && !alertDialog.isShowing() && !((Activity) context).isFinishing()) {
            alertDialog.show();
        }
    }

    /**
     * Send email.
     *
     * @param context     the context
     * @param email       the email
     * @param subject     the subject
     * @param text        the text
     * @param attachments the attachments
     */
    public static void sendEmail(Context context, String email, String subject, String text, ArrayList<Uri> attachments) {
        if (email != null && email.contains(":")) {
            email = email.replace(email.substring(0, email.indexOf(":") + 1), "").trim();
        }
        Intent emailIntent;
        // Two or more attachments need ACTION_SEND_MULTIPLE with a list of URIs. None or one
        // attachment uses ACTION_SEND with a single URI.
        if (attachments != null && attachments.size() > 1) {
            emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        } else {
            emailIntent = new Intent(Intent.ACTION_SEND);
        }
        emailIntent.setType("text/plain");
        // The recipient is passed as a one-element array, which is the form EXTRA_EMAIL takes.
        if (!TextUtils.isEmpty(email)) {
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email});
        }
        if (!TextUtils.isEmpty(subject)) {
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        }
        if (text != null) {
            // The body is parsed with Html.fromHtml, so the "<P>", "<b>", "<h3>" and "&nbsp;"
            // markup from the export methods reaches the mail app as styled text. Newlines in the
            // text are treated as plain whitespace by the parser.
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(text));
        }
        // The stream extra must match the action chosen above: a single Uri for ACTION_SEND, or a
        // parcelable list for ACTION_SEND_MULTIPLE.
        if (attachments != null && attachments.size() > 0) {
            if (attachments.size() == 1) {
                emailIntent.putExtra(Intent.EXTRA_STREAM, attachments.get(0));
            } else {
                emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments);
            }
        }
        // The read-grant flag lets the receiving app open content URIs among the attachments. When
        // no app can handle the intent, a toast is shown instead of crashing.
        try {
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            ((Activity) context).startActivityForResult(emailIntent, 0);
        } catch (ActivityNotFoundException ex) {
            DialogUtils.showToast(context, LocalizationManager.getString("compatible_application_not_found"), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Gets attendees export data.
     *
     * @param context  the context
     * @param andQuery the and query
     * @return the attendees export data
     */
    public static String getAttendeesExportData(Context context, String andQuery) {
        // Follows the same steps as getScansExportData but on the "ATTENDEES" query: no rows gives
        // "", otherwise a localized heading, numbered entries from getAttendeesExportData and
        // indented notes. The counter likewise skips a number for each row with no attendee.
        String entityName = getSectionNameForEntity(DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES);
        StringBuilder shareTextStr = new StringBuilder();
        Cursor cursor = UserDatabaseQueries.getInstance(context).retrieveCursorForQuery("ATTENDEES",
                andQuery);
        if (cursor == null) {
            return shareTextStr.toString();
        }
        if (!cursor.moveToFirst()) {
            cursor.close();
            return shareTextStr.toString();
        }
        // add section name
        shareTextStr.append("<br>");
        shareTextStr.append("<h3>").append(LocalizationManager.getString(entityName)).append("</h3>");
        shareTextStr.append("\n");
        int i = 0;
        cursor.moveToFirst();
        do {
            i++;
            // This query's UUID column is read by the upper-case name "UUID", while the scan query
            // uses "uuid".
            String uuid = cursor.getString(cursor.getColumnIndex("UUID"));
            if (!TextUtils.isEmpty(uuid)) {
                Attendee attendee = AttendeeQueries.getInstance(context).getAttendeeFromUuid(uuid);
                if (attendee != null) {
                    shareTextStr.append("<P> &nbsp;&nbsp;&nbsp;<b>").append(i).append(".</b>").append(" ");
                    shareTextStr.append(getAttendeesExportData(attendee));

                }

                // The note is found with the attendee's UUID and is placed under the entry with
                // the localized "note" label.
                String note = ShareUtils.getNoteShareText(context, uuid);
                if (!TextUtils.isEmpty(note)) {
                    note = LocalizationManager.getString("note")
                            .concat(":").concat("\n").concat(note);
                    shareTextStr.append("<P> &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
                    shareTextStr.append(note);
                }
            }
        } while (cursor.moveToNext());
        // The cursor is closed only after the loop, and every path through this method closes it
        // before returning.
        cursor.close();
        return shareTextStr.toString();
    }
}
