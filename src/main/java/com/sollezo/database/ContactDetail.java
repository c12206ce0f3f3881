/*
 * Holds the contact data of one database row (address parts, websites, phones, emails, social
 * handles, title, company and uuid) and builds it from the current row of a Cursor. The static
 * factory moves the cursor to its first row and picks one of four fill methods by entity alias.
 * Each fill method reads a different column set: generic entity columns through ContentValues,
 * more-tab columns, attendee columns by literal name, or a Scan object parsed from the cursor. The
 * fill methods overwrite fields in place, so lists and strings may end up null even though most
 * start empty. getFullAddress joins the address parts for display.
 */
package com.sollezo.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.sollezo.database.generated.EntityColumns;
import com.sollezo.nativenetworking.NetworkingUtils;
import com.sollezo.scan.ScanUtils;
import com.sollezo.scan.database.Scan;

import java.util.ArrayList;

public class ContactDetail {
    /**
     * Address fields, title and company start as empty strings, while the social fields start
     * null; any fill method may replace either kind with null.
     */
    public String    country = "";
    public String    city = "";
    public String    zip = "";
    public String    address = "";
    public ArrayList<String> webSites = new ArrayList<>();
    public ArrayList<Phone>  phones = new ArrayList<>();
    public ArrayList<Email>  emails = new ArrayList<>();
    public String    instagram;
    public String    linkedIn;
    public String     xing;
    public String     twitter;
    public String     facebook;
    public String     youtube;
    public String     title = "";
    public String company = "";

    public String uuid;

    /**
     * Never returns null: a null, empty or unmovable cursor yields an instance holding only the
     * field defaults. Only the first row is read, and the cursor is left open for the caller to
     * close.
     */
    static public ContactDetail getContactDetailsForEntityFromCursor(Cursor c, DatabaseEntityHelper.DatabaseEntityAliases entityEnumValue){
        ContactDetail contactDetail = new ContactDetail();
        if(c==null){
            return contactDetail;
        }

        if(c.getCount()==0){
            return contactDetail;
        }

        if(!c.moveToFirst()){
            return contactDetail;
        }

        // SESSION, PERSON, PEOPLE and SPEAKER read company and take the title from FULL_NAME. Any
        // alias not listed falls to the default, which reads TITLE and leaves company unset.
        switch (entityEnumValue) {
            case SESSION:
            case PERSON:
            case PEOPLE:
            case SPEAKER:
                contactDetail.fillFromEntityCursor(c, true);
                break;
            case MORE_TAB:
                contactDetail.fillFromMoreTabCursor(c);
                break;
            case ATTENDEES:
                contactDetail.fillFromAttendeeCursor(c);
                break;
            case SCAN:
                contactDetail.fillFromScanCursor(c);
                break;
            default:
                contactDetail.fillFromEntityCursor(c, false);
                break;
        }

        return contactDetail;
    }

    /**
     * Reads attendee columns by literal name rather than through EntityColumns constants. Fields
     * not read here, such as the address parts and company, keep their current values.
     */
    public void fillFromAttendeeCursor(Cursor c){
        uuid = c.getString(c.getColumnIndex("UUID"));
        String websitesString = c.getString(c.getColumnIndex("WEBSITES"));
        // Websites are stored as one pipe-separated string. A value whose trimmed length is 0 or
        // 1, such as " x ", sets webSites to null rather than to an empty list.
        webSites = (websitesString!=null && websitesString.trim().length() > 1 ?
                new ArrayList<>(NetworkingUtils.stringToArrayList(websitesString, "|")): null);
        String phoneString = c.getString(c.getColumnIndex("PHONE"));
        phones = DatabaseUtils.getPhoneVector(phoneString);
        String emailString = c.getString(c.getColumnIndex("EMAIL"));
        // An empty email leaves emails as it was, so on a fresh instance it stays the empty list.
        // Otherwise it is replaced by a one-element list whose second Email argument is null.
        if(!TextUtils.isEmpty(emailString)) {
            emails = new ArrayList<>();
            emails.add(new Email(emailString, null));
        }
        twitter = c.getString(c.getColumnIndex("TWITTER"));
        xing = c.getString(c.getColumnIndex("XING"));
        linkedIn = c.getString(c.getColumnIndex("LINKEDIN"));
        title = c.getString(c.getColumnIndex("FULL_NAME"));
        instagram = c.getString(c.getColumnIndex("INSTAGRAM"));
        youtube = c.getString(c.getColumnIndex("YOUTUBE"));
        facebook = c.getString(c.getColumnIndex("FACEBOOK"));
    }

    /**
     * Copies the whole row into ContentValues so that columns are looked up by name through
     * EntityColumns. getAsString returns null for an absent key, so a missing column sets its
     * field to null.
     */
    public void fillFromEntityCursor(Cursor c, boolean withCompany) {
        ContentValues entityCv = new ContentValues();
        DatabaseUtils.copyCursorToContentValues(c, entityCv);

        uuid = entityCv.getAsString(EntityColumns.UUID);
        country = entityCv.getAsString(EntityColumns.COUNTRY);
        city = entityCv.getAsString(EntityColumns.CITY);
        zip = entityCv.getAsString(EntityColumns.ZIP);
        address = entityCv.getAsString(EntityColumns.ADDRESS);
        webSites = ContactDetailUtils.getWebsitesVector(entityCv.getAsString(EntityColumns.WEBSITE));
        phones = ContactDetailUtils.getPhonesVector(entityCv.getAsString(EntityColumns.PHONE));
        emails = ContactDetailUtils.getEmailsVector(entityCv.getAsString(EntityColumns.EMAIL));
        // With company, the title comes from FULL_NAME; without it, the title comes from TITLE and
        // company keeps its prior value.
        if (withCompany) {
            company = entityCv.getAsString(EntityColumns.COMPANY);
            title = entityCv.getAsString(EntityColumns.FULL_NAME);
        } else {
            title = entityCv.getAsString(EntityColumns.TITLE);
        }
        facebook = entityCv.getAsString(EntityColumns.FACEBOOK);
        xing = entityCv.getAsString(EntityColumns.XING);
        linkedIn = entityCv.getAsString(EntityColumns.LINKED_IN);
        twitter = entityCv.getAsString(EntityColumns.TWITTER);
        instagram = entityCv.getAsString(EntityColumns.INSTAGRAM);
        youtube = entityCv.getAsString(EntityColumns.YOUTUBE);
    }

    /**
     * Sets only title, uuid and the three contact lists; the address, company and social fields
     * keep their values. Title is read from the shared TITLE column, while the rest use MORE_TAB
     * column names.
     */
    public void fillFromMoreTabCursor(Cursor c) {
        ContentValues moreTabCv = new ContentValues();
        DatabaseUtils.copyCursorToContentValues(c, moreTabCv);
        title = moreTabCv.getAsString(EntityColumns.TITLE);
        uuid = moreTabCv.getAsString(EntityColumns.MORE_TAB.UUID);
        webSites = ContactDetailUtils.getWebsitesVector(moreTabCv.getAsString(EntityColumns.MORE_TAB.WEBSITE));
        phones = ContactDetailUtils.getPhonesVector(moreTabCv.getAsString(EntityColumns.MORE_TAB.PHONE));
        emails = ContactDetailUtils.getEmailsVector(moreTabCv.getAsString(EntityColumns.MORE_TAB.EMAIL));
    }

    /**
     * Delegates row parsing to ScanUtils.getScanFromCursor and maps the Scan getters onto these
     * fields; the social fields and company are not touched.
     */
    public void fillFromScanCursor(Cursor c){
        Scan scan = ScanUtils.getScanFromCursor(c);
        uuid = scan.getUuid();
        String webSitesString = scan.getWebSite();
        webSites = (webSitesString!=null && webSitesString.trim().length() > 1 ?
                new ArrayList<>(NetworkingUtils.stringToArrayList(webSitesString, "|")): null);
        // Phone and fax are added as two typed entries even when a value is empty. The list is
        // then handed to DatabaseUtils.getPhoneVectorFromList, which produces the final phones.
        ArrayList<Phone> phoneList = new ArrayList<>();
        phoneList.add(new Phone(scan.getPhone(), "phone"));
        phoneList.add(new Phone(scan.getFax(), "fax"));
        phones = DatabaseUtils.getPhoneVectorFromList(phoneList);
        String emailString = scan.getEmail();
        if(!TextUtils.isEmpty(emailString)) {
            emails = new ArrayList<>();
            emails.add(new Email(emailString, null));
        }
        country = scan.getCountry();
        city = scan.getCity();
        zip = scan.getZip();
        address = scan.getStreet();
        title = scan.getScanFullName();
    }

    
    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getCompany(){return company;}

    public String getCountry() {
        return country;
    }

    public ArrayList<Email> getEmail(){return emails;};

    public String getFacebook(){return facebook;}

    @Keep
    public String getFullAddress() {
        StringBuilder address = new StringBuilder();

        if(!TextUtils.isEmpty(getAddress())) {
            String add = (!TextUtils.isEmpty(address)? ", "+getAddress() : getAddress());
            address.append(add);
        }

        if(!TextUtils.isEmpty(getCity())) {
            String add = (!TextUtils.isEmpty(address)? ", "+getCity() : getCity());
            address.append(add);
        }

        if(!TextUtils.isEmpty(getZip())) {
            String add = (!TextUtils.isEmpty(address)? ", "+getZip() : getZip());
            address.append(add);
        }

        if(!TextUtils.isEmpty(getCountry())) {
            String add = (!TextUtils.isEmpty(address)? ", "+getCountry() : getCountry());
            address.append(add);
        }

        return address.toString();
    }

    public String getInstagram(){return instagram;}

    public String getLinkedIn(){return linkedIn;}

    public ArrayList<Phone> getPhones(){return phones;};

    public String getTitle() {
        return title;
    }

    public String getTwitter(){return twitter;}

    public String getUuid() {return uuid;};

    public ArrayList<String> getWebSites(){return webSites;};

    public String getXing(){return xing;}

    public String getYoutube(){return youtube;}

    public String getZip() {
        return zip;
    }

}
