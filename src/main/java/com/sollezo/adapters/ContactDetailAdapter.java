/*
 * Builds a flat list of contact-detail rows (company, address, phones, fax, emails, websites,
 * social handles) for one entity and draws each row with an optional type label, a value and a
 * tinted icon. setContactDetailElements must run first: it fills types, which decides which kinds
 * appear and in what order. One of initAddress, initContactDetails or initSocialNetworks then
 * clears items, reads a ContactDetail from the cursor and appends rows through addDetail, which
 * drops empty values. Rows come from the items vector rather than the cursor, so getCount, getItem
 * and getView all index into it, and row clicks forward the tagged position to the listener
 * manager.
 */
package com.sollezo.adapters;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollezo.LocalizationManager;
import com.sollezo.R;
import com.sollezo.database.ContactDetail;
import com.sollezo.database.DatabaseEntityHelper;
import com.sollezo.database.DatabaseUtils;
import com.sollezo.database.Email;
import com.sollezo.database.Phone;
import com.sollezo.utils.ColorUtils;
import com.sollezo.utils.MainUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class ContactDetailAdapter extends MegCursorAdapter implements View.OnClickListener {

    public Context context;

    /**
     * Rows in display order. Each init method clears this before refilling it, so it holds the
     * output of only the last init call.
     */
    public Vector<ContactDetailItem> items = new Vector<>();

    /**
     * Kinds to show, in row order. It stays null until setContactDetailElements runs, and every
     * init method loops over it without a null check, so that call must come first.
     */
    public KeyValue[] types;

    public ArrayList<KeyValue> socialKeyValues = new ArrayList<KeyValue>() {
        {
            add(KeyValue.TWITTER);
            add(KeyValue.XING);
            add(KeyValue.LINKEDIN);
            add(KeyValue.FACEBOOK);
            add(KeyValue.INSTAGRAM);
            add(KeyValue.YOUTUBE);
        }
    };

    /**
     * NONE appears in no types array; getIconResource maps it to the default value 0.
     */
    public enum KeyValue {
        NONE, COMPANY, ADDRESS, EMAIL, WEBSITE, PHONE, FAX, TWITTER, XING, LINKEDIN, FACEBOOK, INSTAGRAM, YOUTUBE
    }

    public ContactDetailAdapter(Context context, int layout, Cursor c,
                                String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        this.context = context;
    }

    /**
     * One displayed row. The static helpers assign a field and return the value just stored.
     */
    public static class ContactDetailItem {
        public int icon;
        public String value;
        public KeyValue type;
        public String typeLabel;
        public String uuid;
        public DatabaseEntityHelper.DatabaseEntityAliases entity;

        public static DatabaseEntityHelper.DatabaseEntityAliases setEntity(ContactDetailItem item, final DatabaseEntityHelper.DatabaseEntityAliases entity) {
            item.entity = entity;
            return item.entity;
        }

        public static String setUuid(ContactDetailItem item, final String uuid) {
            item.uuid = uuid;
            return item.uuid;
        }

        public static String getTypeLabel(ContactDetailItem item) {
            return item.typeLabel;
        }

        public static String setTypeLabel(ContactDetailItem item, String typeLabel) {
            item.typeLabel = typeLabel;
            return item.typeLabel;
        }
    }

    /**
     * Joins the non-empty parts with newlines, except that zip follows city after ", ". Address
     * "Main St 1", city "Berlin", zip "10115", country "Germany" gives "Main St 1\nBerlin,
     * 10115\nGermany". With no city the zip takes its own line: "Main St 1\n10115\nGermany". All
     * parts empty gives "".
     */
    public static String formatAddress(ContactDetail detail) {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(detail.getAddress())) {
            builder.append(detail.getAddress());
        }
        if (!TextUtils.isEmpty(detail.getCity())) {
            if (!TextUtils.isEmpty(builder)) {
                builder.append("\n");
            }
            builder.append(detail.getCity());
        }
        if (!TextUtils.isEmpty(detail.getZip())) {
            // The separator before zip depends on whether a city was written; when nothing
            // precedes zip, no separator is added.
            if (!TextUtils.isEmpty(builder) && !TextUtils.isEmpty(detail.getCity())) {
                builder.append(", ");
            } else if (!TextUtils.isEmpty(builder) && TextUtils.isEmpty(detail.getCity())) {
                builder.append("\n");
            }
            builder.append(detail.getZip());
        }
        if (!TextUtils.isEmpty(detail.getCountry())) {
            if (!TextUtils.isEmpty(builder)) {
                builder.append("\n");
            }
            builder.append(detail.getCountry());
        }

        // trim removes surrounding whitespace carried in from the first or last part.
        return builder.toString().trim();
    }

    /**
     * Calls MainUtils.notifyAdapters with this adapter after every single add, so a loop of n rows
     * makes n calls.
     */
    public final void addItem(ContactDetailItem item) {
        items.add(item);
        MainUtils.notifyAdapters(context, Collections.singletonList(this));
    }

    /**
     * When the inherited meglink is set, its entity and uuid are copied into the row; otherwise
     * the row gets NONE and a null uuid.
     */
    public final void addDetail(String value, KeyValue type, String typeLabel) {
        ContactDetailItem item = new ContactDetailItem();
        item.value = value;
        ContactDetailItem.setEntity(item, meglink != null ? meglink.getEntity() : DatabaseEntityHelper.DatabaseEntityAliases.NONE);
        ContactDetailItem.setUuid(item, meglink != null ? meglink.getUuid() : null);
        item.type = type;
        // A null label leaves typeLabel null, which bindType reads as "no label to show".
        if (typeLabel != null) {
            ContactDetailItem.setTypeLabel(item, typeLabel);
        }
        // TextUtils.isEmpty is true for both null and "", so callers may pass blank values and no
        // row is added for them.
        if (!TextUtils.isEmpty(item.value)) {
            addItem(item);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call and convertView is ignored; the tag stores the
        // position that onClick reads back.
        View v = View.inflate(context, R.layout.detail_view_contact_details_section_item, null);

        v.setTag(position);
        v.setOnClickListener(this);

        final ContactDetailItem item = (items.elementAt(position));
        bindType(v, item);
        bindValue(v, item);
        bindIcon(v, item);

        return v;
    }

    /**
     * The label starts hidden and is shown only when the row has both a typeLabel and a type and a
     * localized text is found for the derived key.
     */
    public final void bindType(View v, final ContactDetailItem item) {
        TextView type = ((TextView) v.findViewById(R.id.type));
        if (type == null) return;
        type.setVisibility(View.GONE);
        if (ContactDetailItem.getTypeLabel(item) == null) return;
        if (item.type == null) return;

        // only shown when a localization exists for the label
        final String posttype = "phone_type_" + ContactDetailItem.getTypeLabel(item).replace(" ", "_");
        // Spaces become underscores, so the label "work mobile" gives the key
        // phone_type_work_mobile; a result equal to that key, ignoring case, counts as
        // untranslated.
        final String localizedType = LocalizationManager.getString(posttype);
        if (localizedType.equalsIgnoreCase(posttype)) {
            return;
        }
        type.setVisibility(View.VISIBLE);
        type.setText(localizedType);
    }

    /**
     * Sets the value text, stripped of its scheme for social kinds, then sets line limits by kind.
     * A null type returns before the limits are touched, so the inflated layout's defaults stay in
     * force.
     */
    public final void bindValue(View v, final ContactDetailItem item) {
        TextView value = ((TextView) v.findViewById(R.id.value));
        if (value == null) return;
        if (socialKeyValues.contains(item.type)) {
            value.setText(stripUrlScheme(item.value));
        } else {
            value.setText(item.value);
        }

        if (item.type == null) return;
        // Company rows (title and company joined by a newline) and address rows (formatAddress
        // output) can span several lines; all other kinds are clamped to one line.
        if (item.type.equals(KeyValue.COMPANY) || item.type.equals(KeyValue.ADDRESS)) {
            value.setSingleLine(false);
            value.setMaxLines(Integer.MAX_VALUE);
        } else {
            value.setMaxLines(1);
        }
    }

    /**
     * Social kinds get their brand colour from resources as a tint, and every other kind gets
     * ColorUtils.getPrimaryColor().
     */
    public final void bindIcon(View v, final ContactDetailItem item) {
        int iconId = getIconResource(item);

        ImageView icon = ((ImageView) v.findViewById(R.id.icon));
        if(icon == null) return;

        if (iconId == -1) {
            icon.setVisibility(View.GONE);
        } else {
            icon.setImageResource(iconId);
            if (item.type == KeyValue.XING) {
                icon.setColorFilter(context.getResources().getColor(R.color.xing_color));
            } else if (item.type == KeyValue.LINKEDIN) {
                icon.setColorFilter(context.getResources().getColor(R.color.linkedin_color));
            } else if (item.type == KeyValue.YOUTUBE) {
                icon.setColorFilter(context.getResources().getColor(R.color.youtube_color));
            } else if (item.type == KeyValue.INSTAGRAM) {
                icon.setColorFilter(context.getResources().getColor(R.color.instagram_color));
            } else if (item.type == KeyValue.TWITTER) {
                icon.setColorFilter(context.getResources().getColor(R.color.twitter_color));
            } else if (item.type == KeyValue.FACEBOOK) {
                icon.setColorFilter(context.getResources().getColor(R.color.facebook_color));
            } else {
                icon.setColorFilter(ColorUtils.getPrimaryColor());
            }
        }
    }

    @Override
    public Object getItem(int position) {
        return items.elementAt(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows cannot be told apart by id.
        return 0;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Only an ADDRESS entry in types contributes, so this yields at most one row, from
     * formatAddress. A null or closed cursor returns before items is cleared, so earlier rows
     * stay.
     */
    public void initAddress(final Cursor cursor, final DatabaseEntityHelper.DatabaseEntityAliases entity) {
        if (cursor == null) {
            return;
        }
        if (cursor.isClosed()) {
            return;
        }

        items.clear();

        final ContactDetail currentContactDetails = ContactDetail.getContactDetailsForEntityFromCursor(cursor, entity);
        for (final KeyValue type : types) {
            if (type == null) {
                continue;
            }
            switch (type) {
                case ADDRESS:
                    final String combinedAddress = formatAddress(currentContactDetails);
                    if (!TextUtils.isEmpty(combinedAddress)) {
                        addDetail(combinedAddress, KeyValue.ADDRESS, null);
                    }
                    break;
            }
        }
    }

    /**
     * Handles COMPANY, EMAIL, WEBSITE, PHONE and FAX. ADDRESS is skipped here because initAddress
     * covers it, and social kinds fall through the switch. Rows follow the order of types, and
     * inside a kind they follow the list order from ContactDetail.
     */
    public void initContactDetails(final Cursor cursor, final DatabaseEntityHelper.DatabaseEntityAliases entity) {
        if (cursor == null) {
            return;
        }
        if (cursor.isClosed()) {
            return;
        }

        items.clear();

        final ContactDetail currentContactDetails = ContactDetail.getContactDetailsForEntityFromCursor(cursor, entity);
        for (KeyValue type : types) {
            if (type == null) {
                continue;
            }
            switch (type) {
                case ADDRESS:
                    break;
                // Title is included only when DatabaseUtils.isPersonEntity is false. Title "CEO"
                // with company "Acme" gives "CEO\nAcme" for such an entity and "Acme" for a person
                // entity. When both are empty the joined "" is dropped by addDetail.
                case COMPANY:
                    List<String> combined = new ArrayList<>();
                    final String company = currentContactDetails.getCompany();
                    final String title = currentContactDetails.getTitle();
                    if (!TextUtils.isEmpty(title)) {
                        if (!DatabaseUtils.isPersonEntity(entity)) {
                            combined.add(title);
                        }
                    }
                    if (!TextUtils.isEmpty(company)) {
                        combined.add(company);
                    }
                    addDetail(TextUtils.join("\n", combined), KeyValue.COMPANY, null);
                    break;
                case EMAIL:
                    if (currentContactDetails.getEmail() == null) {
                        break;
                    }
                    // Each address becomes its own row, and the email type is passed as the label
                    // that bindType localizes.
                    for (final Email email : currentContactDetails.getEmail()) {
                        addDetail(email.getAddress(), KeyValue.EMAIL, email.getType());
                    }
                    break;
                case WEBSITE:
                    if (currentContactDetails.getWebSites() == null) {
                        break;
                    }
                    for (final String website : currentContactDetails.getWebSites()) {
                        addDetail(website, KeyValue.WEBSITE, null);
                    }
                    break;
                case PHONE:
                    if (currentContactDetails.getPhones() == null) {
                        break;
                    }
                    for (final Phone phone : currentContactDetails.getPhones()) {
                        // String.contains is case-sensitive, so a type of "home fax" is held back
                        // for the FAX pass, while a phone with a null type always stays under
                        // PHONE.
                        if ((phone.getType() != null) && (phone.getType().contains("fax"))) {
                            continue; //fax kommt unten...
                        }
                        addDetail(phone.getNumber(), KeyValue.PHONE, phone.getType());
                    }
                    break;
                case FAX:
                    if (currentContactDetails.getPhones() == null) {
                        break;
                    }
                    for (final Phone phone : currentContactDetails.getPhones()) {
                        // A null type never counts as fax, so each phone lands in exactly one of
                        // the PHONE and FAX passes.
                        if ((phone.getType() == null) || (!phone.getType().contains("fax"))) {
                            continue;
                        }
                        addDetail(phone.getNumber(), KeyValue.FAX, phone.getType());
                    }
                    break;
            }
        }
    }

    /**
     * Adds one row for each non-empty social handle, in the order given by types. Non-social kinds
     * hit the default branch and add nothing.
     */
    public void initSocialNetworks(final Cursor cursor, final DatabaseEntityHelper.DatabaseEntityAliases entity) {
        if (cursor == null) {
            return;
        }
        if (cursor.isClosed()) {
            return;
        }

        items.clear();

        final ContactDetail currentContactDetails = ContactDetail.getContactDetailsForEntityFromCursor(cursor, entity);
        for (KeyValue type : types) {
            if (type == null) {
                continue;
            }
            switch (type) {
                case XING: {
                    final String xing = currentContactDetails.getXing();
                    if (!TextUtils.isEmpty(xing)) {
                        addDetail(xing, KeyValue.XING, null);
                    }
                    break;
                }
                case TWITTER: {
                    final String twitter = currentContactDetails.getTwitter();
                    if (!TextUtils.isEmpty(twitter)) {
                        addDetail(twitter, KeyValue.TWITTER, null);
                    }
                    break;
                }
                case LINKEDIN: {
                    final String linkedIn = currentContactDetails.getLinkedIn();
                    if (!TextUtils.isEmpty(linkedIn)) {
                        addDetail(linkedIn, KeyValue.LINKEDIN, null);
                    }
                    break;
                }
                case INSTAGRAM: {
                    final String instagram = currentContactDetails.getInstagram();
                    if (!TextUtils.isEmpty(instagram)) {
                        addDetail(instagram, KeyValue.INSTAGRAM, null);
                    }
                    break;
                }
                case YOUTUBE: {
                    final String youtube = currentContactDetails.getYoutube();
                    if (!TextUtils.isEmpty(youtube)) {
                        addDetail(youtube, KeyValue.YOUTUBE, null);
                    }
                    break;
                }
                case FACEBOOK: {
                    final String facebook = currentContactDetails.getFacebook();
                    if (!TextUtils.isEmpty(facebook)) {
                        addDetail(facebook, KeyValue.FACEBOOK, null);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Picks types by comparing entity.name() case-insensitively with alias names, so entity must
     * be non-null. Each array's order becomes the row order. For example, ATTENDEES has no
     * COMPANY, ADDRESS or FAX rows, and any unmatched entity gets the last, non-social list.
     */
    public void setContactDetailElements(final DatabaseEntityHelper.DatabaseEntityAliases entity) {
        if (entity.name().equalsIgnoreCase(DatabaseEntityHelper.DatabaseEntityAliases.MORE_TAB.name())) {
            types = new KeyValue[]{
                    KeyValue.PHONE
                    , KeyValue.EMAIL
                    , KeyValue.WEBSITE
            };
        } else if (entity.name().equalsIgnoreCase(DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES.name())) {
            types = new KeyValue[]{
                    KeyValue.PHONE
                    , KeyValue.EMAIL
                    , KeyValue.WEBSITE
                    , KeyValue.TWITTER
                    , KeyValue.XING
                    , KeyValue.LINKEDIN
                    , KeyValue.INSTAGRAM
                    , KeyValue.YOUTUBE
                    , KeyValue.FACEBOOK
            };
        } else if (entity.name().equalsIgnoreCase(DatabaseEntityHelper.DatabaseEntityAliases.SESSION.name())) {
            types = new KeyValue[]{
                    KeyValue.COMPANY
                    , KeyValue.ADDRESS
                    , KeyValue.PHONE
                    , KeyValue.FAX
                    , KeyValue.EMAIL
                    , KeyValue.WEBSITE
            };
        } else if (entity.name().equalsIgnoreCase(DatabaseEntityHelper.DatabaseEntityAliases.PERSON.name())
                || entity.name().equalsIgnoreCase(DatabaseEntityHelper.DatabaseEntityAliases.SPEAKER.name())
                || entity.name().equalsIgnoreCase(DatabaseEntityHelper.DatabaseEntityAliases.PEOPLE.name())) {
            types = new KeyValue[]{
                    KeyValue.COMPANY
                    , KeyValue.ADDRESS
                    , KeyValue.PHONE
                    , KeyValue.FAX
                    , KeyValue.EMAIL
                    , KeyValue.WEBSITE
                    , KeyValue.TWITTER
                    , KeyValue.XING
                    , KeyValue.LINKEDIN
                    , KeyValue.FACEBOOK
                    , KeyValue.INSTAGRAM
                    , KeyValue.YOUTUBE
            };
        } else if (entity.name().equalsIgnoreCase(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH.name())) {
            types = new KeyValue[]{
                    KeyValue.ADDRESS
                    , KeyValue.PHONE
                    , KeyValue.FAX
                    , KeyValue.EMAIL
                    , KeyValue.WEBSITE
                    , KeyValue.TWITTER
                    , KeyValue.XING
                    , KeyValue.LINKEDIN
                    , KeyValue.FACEBOOK
                    , KeyValue.INSTAGRAM
                    , KeyValue.YOUTUBE
            };
        } else {
            types = new KeyValue[]{
                    KeyValue.ADDRESS
                    , KeyValue.PHONE
                    , KeyValue.FAX
                    , KeyValue.EMAIL
                    , KeyValue.WEBSITE
            };
        }
    }

    /**
     * Rows report themselves as disabled for list selection; taps still arrive through the
     * OnClickListener that getView sets on each row view.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    /**
     * Switching on a null item.type throws NullPointerException, so callers need a non-null type.
     * NONE reaches the default branch and gives 0.
     */
    public final int getIconResource(ContactDetailAdapter.ContactDetailItem item) {
        int icon;
        switch (item.type) {
            case COMPANY:
                icon = R.drawable.list_icon_company;
                break;
            case PHONE:
                icon = R.drawable.contact_phone;
                break;
            case FAX:
                icon = R.drawable.contact_fax;
                break;
            case EMAIL:
                icon = R.drawable.contact_email;
                break;
            case WEBSITE:
                icon = R.drawable.action_website;
                break;
            case XING:
                icon = R.drawable.menu_icons_xing_normal;
                break;
            case TWITTER:
                icon = R.drawable.menu_icons_twitter_normal;
                break;
            case LINKEDIN:
                icon = R.drawable.menu_icons_linkedin_normal;
                break;
            case INSTAGRAM:
                icon = R.drawable.menu_icons_instagram_normal;
                break;
            case YOUTUBE:
                icon = R.drawable.menu_icons_youtube_normal;
                break;
            case FACEBOOK:
                icon = R.drawable.menu_icons_facebook_normal;
                break;
            case ADDRESS:
                icon = R.drawable.action_location;
                break;
            default:
                icon = 0;
                break;
        }
        return icon;
    }

    public final String stripUrlScheme(final String url) {
        if(url == null) return null;
        String cleanUp = url;
        if(url.contains("://")) {
            cleanUp = url.substring(url.indexOf("://") + 3);
        }
        if(cleanUp.startsWith("www.")){
            cleanUp = cleanUp.substring(4);
        }
        return cleanUp;
    }

    @Override
    public void onClick(View v) {
        // Reads the position tag set in getView. Nothing happens when no listener manager is set.
        int position = (Integer) v.getTag();
        if (getOnClickListenersManager() != null) {
            getOnClickListenersManager().onListChildClickListener(this, position);
        }
    }
}
