/*
 * Builds configured list and spinner adapters for the app's screens. adapterForId maps a
 * DatabaseEntityAliases value to several settings: column-to-view bindings (from/to), a row
 * layout, and a ListQueryProvider that holds projection, join, grouping, sort, filter and section
 * settings. It then uses either an anonymous adapter from one of the create* helpers or a plain
 * CustomSimpleCursorAdapter. Adapters built this way start with a null cursor, so a caller must
 * swap one in later, as getBoothsDialogueAdapter does. Every getView override calls super first,
 * so the from/to binding is done before the override hides, shows, rewrites or recolors views.
 */
package com.sollezo.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollezo.LocalizationManager;
import com.sollezo.R;
import com.sollezo.database.DBQueriesProvider;
import com.sollezo.database.DatabaseEntityHelper;
import com.sollezo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.sollezo.database.generated.EntityColumns;
import com.sollezo.eventsmanager.CurrentEventConfigurationProvider;
import com.sollezo.listview.ListQueryProvider;
import com.sollezo.utils.ColorUtils;
import com.sollezo.utils.Utils;

import org.jetbrains.annotations.NotNull;

public class AdapterFactory {

    /**
     * Each row shows one combined location label in rowTitle and always hides rowBottom, even when
     * from/to maps a second column to it.
     */
    public static CustomSimpleCursorAdapter createBoothDetailAdapter(Activity context, String[] from, int[] to, int layoutId) {
        return new CustomSimpleCursorAdapter(context, layoutId, null, from, to) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);

                final View locationHolder = view.findViewById(R.id.location_holder);
                Cursor cursor = (Cursor) getItem(position);

                // Both text views are hidden before the columns are read. A recycled view
                // therefore never keeps a previous row's label visible when this row has no zone
                // and no booth number.
                if(cursor != null && !cursor.isClosed()) {
                    final TextView title = (TextView)locationHolder.findViewById(R.id.rowTitle);
                    title.setVisibility(View.GONE);


                    final TextView bottom = (TextView)locationHolder.findViewById(R.id.rowBottom);
                    bottom.setVisibility(View.GONE);

                    // Any exception thrown while reading these columns is printed, and the title
                    // stays hidden.
                    try {
                        String zone = cursor.getString(cursor.getColumnIndex(EntityColumns.ROW_TOP));

                        String bNumber = cursor.getString(cursor.getColumnIndex(EntityColumns.BOOTH_NUMBER));


                        String text = null;
                        // Example: zone "Hall A" with booth "12" gives "Hall A / 12". Zone alone
                        // gives "Hall A" and booth alone gives "12". If both are empty, text stays
                        // null and the title remains hidden.
                        if(!TextUtils.isEmpty(zone) && !TextUtils.isEmpty(bNumber)){
                            text = zone.concat(" / ").concat(bNumber);
                        }else if(!TextUtils.isEmpty(zone) && TextUtils.isEmpty(bNumber)){
                            text = zone;
                        }else if(TextUtils.isEmpty(zone) && !TextUtils.isEmpty(bNumber)){
                            text = bNumber;
                        }

                         if (!TextUtils.isEmpty(text)) {
                            title.setText(text);
                            title.setVisibility(View.VISIBLE);

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The first row hides its divider so no separator is drawn above it. The null
                    // checks let layouts without an item_divider use this adapter.
                    if(position == 0) {
                        if(view.findViewById(R.id.item_divider)!=null)
                            view.findViewById(R.id.item_divider).setVisibility(View.GONE);
                    } else if(view.findViewById(R.id.item_divider)!=null) {
                        view.findViewById(R.id.item_divider).setVisibility(View.VISIBLE);
                    }
                }

                return view;
            }
        };
    }

    /**
     * All binding is done by hand here, because adapterForId passes empty from/to arrays for this
     * adapter. The stored file URL and type are each passed through Utils.splitAndGetLast before
     * display. The layout must contain value, document_icon, file_format and item_divider, because
     * they are used without null checks.
     */
    public static CustomSimpleCursorAdapter createDocumentAdapter(Activity context, String[] from, int[] to, int layoutId) {
        return new CustomSimpleCursorAdapter(context, layoutId, null, from, to) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);

                Cursor cursor = (Cursor)getItem(position);

                String fileUrl = Utils.splitAndGetLast(cursor.getString(cursor.getColumnIndex(EntityColumns.EVENT_NEWS_ENCLOSURES.FILE_URL)));
                TextView vValue = (TextView) view.findViewById(R.id.value);
                vValue.setText(fileUrl);

                ImageView img = (ImageView) view.findViewById(R.id.document_icon);
                img.setImageResource(R.drawable.action_download);
                // Tints the download icon with the app's primary color.
                img.setColorFilter(ColorUtils.getPrimaryColor());

                String fileType = Utils.splitAndGetLast(cursor.getString(cursor.getColumnIndex(EntityColumns.EVENT_NEWS_ENCLOSURES.FILE_TYPE)));
                TextView vKey = (TextView) view.findViewById(R.id.file_format);
                vKey.setText(fileType);

                if(position == 0) {
                    view.findViewById(R.id.item_divider).setVisibility(View.GONE);
                } else {
                    view.findViewById(R.id.item_divider).setVisibility(View.VISIBLE);
                }

                return view;
            }
        };
    }

    /**
     * Only the visibility of rowTitle is decided here. Its text comes from the from/to binding
     * done in super.getView.
     */
    public static CustomSimpleCursorAdapter createLocationSectionAdapter(Activity context, String[] from, int[] to, int layoutId) {
        return new CustomSimpleCursorAdapter(context, layoutId, null, from, to) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);

                final View locationHolder = view.findViewById(R.id.location_holder);
                Cursor cursor = (Cursor) getItem(position);

                if(cursor != null && !cursor.isClosed()) {
                    int columnIndex1 = cursor.getColumnIndex(EntityColumns.ROW_TOP);
                    // An empty or null ROW_TOP hides the title. The title is shown again
                    // otherwise, so a recycled view that was hidden for an earlier row reappears.
                    if(TextUtils.isEmpty(cursor.getString(columnIndex1))){
                        locationHolder.findViewById(R.id.rowTitle).setVisibility(View.GONE);
                    } else {
                        locationHolder.findViewById(R.id.rowTitle).setVisibility(View.VISIBLE);
                    }
                }
                // This line sits outside the cursor check, so rowBottom is hidden on every row,
                // even when the cursor is null or closed.
                locationHolder.findViewById(R.id.rowBottom).setVisibility(View.GONE);

                return view;
            }
        };
    }

    /**
     * Paints the trackColor view with the integer stored in TRACK.COLOR, which setBackgroundColor
     * takes as a packed ARGB color. Rows are skipped when the layout has no trackColor view.
     */
    public static CustomSimpleCursorAdapter createTrackColorAdapter(Activity context, String[] from, int[] to, int layoutId) {
        return new CustomSimpleCursorAdapter(context, layoutId, null, from, to) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                final View trackColor = view.findViewById(R.id.trackColor);

                Cursor cursor = (Cursor)getItem(position);
                if(cursor != null && !cursor.isClosed() && trackColor != null) {
                    int columnIndex = cursor.getColumnIndex(EntityColumns.TRACK.COLOR);
                    int color = cursor.getInt(columnIndex);
                    trackColor.setBackgroundColor(color);
                }
                return view;
            }
        };
    }

    /**
     * Uses the non-detail layout, because descriptionDetailView is false.
     */
    public static CustomSimpleCursorAdapter adapterForId(Activity context, DatabaseEntityAliases aliases)
    {
        return adapterForId(context, aliases, false);
    }

    /**
     * Every row view from getView gets the secondary background color, and its spinner_text gets
     * the secondary foreground color.
     */
    public static MEGArrayAdapter getArrayAdapterForFilterTitle(Context activity, int listItem, String[] list) {
        return new MEGArrayAdapter(activity, listItem, R.id.spinner_text, list) {

            @Override
            @NotNull
            public View getView(int position, View convertView, @NotNull ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                view.setBackgroundColor(ColorUtils.getSecondaryColor());
                TextView tv = (TextView) view.findViewById(R.id.spinner_text);
                tv.setTextColor(ColorUtils.getSecondaryForegroundColor());
                return view;
            }
        };
    }

    /**
     * Reuses the BOOTH configuration from adapterForId, then replaces its query provider with the
     * dialog's and installs the given cursor. The context must be an Activity, or the cast throws.
     * The two flags set afterwards override the values adapterForId chose.
     */
    public static CustomSimpleCursorAdapter getBoothsDialogueAdapter(Context context, ListQueryProvider dialogueProvider, Cursor dialogCursor){
        CustomSimpleCursorAdapter adapter = AdapterFactory.adapterForId((Activity) context, DatabaseEntityAliases.BOOTH);
        adapter.setQueryProvider(dialogueProvider);
        adapter.swapCursor(dialogCursor);
        adapter.setIsLocationListItem(false);
        adapter.setStarInListEnabled(false);

        return  adapter;
    }

    public static CustomSimpleCursorAdapter getLocationDialogueAdapter(Context context, ListQueryProvider dialogueProvider){

        // Runs the provider's query at once with null extra arguments, so this adapter starts with
        // data rather than a null cursor.
        Cursor dialogCursor = DBQueriesProvider.getQueryForListQueryProvider(context, dialogueProvider, null, null).toCursor(context);

        CustomSimpleCursorAdapter adapter = new CustomSimpleCursorAdapter(context, R.layout.list_item_common,
                dialogCursor,
                new String[] {EntityColumns.ROW_TOP} ,
                new int[] { R.id.rowTitle }){

            // Replaces the ROW_TOP text bound by super with "ROW_TOP / BOOTH_NUMBER", for example
            // "Hall A / 12". It also sets the primary title color and forces the view visible, so
            // a recycled row never stays hidden.
            public final void bindLocationRow(final int position, final View view) {
                Cursor cursor = (Cursor) getItem(position);
                TextView titleView = ((TextView) view.findViewById(R.id.rowTitle));
                titleView.setText(cursor.getString(cursor.getColumnIndex(EntityColumns.ROW_TOP)) + " / " + cursor.getString(cursor.getColumnIndex(EntityColumns.BOOTH_NUMBER)));
                titleView.setTextColor(ColorUtils.getPrimaryTitleColor());
                titleView.setVisibility(View.VISIBLE);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                bindLocationRow(position, view);

                return view;
            }
        };
        adapter.setQueryProvider(dialogueProvider);
        // This is the only factory here that marks rows as location list items; adapterForId
        // always sets the flag to false.
        adapter.setIsLocationListItem(true);
        adapter.setStarInListEnabled(false);

        return  adapter;
    }

    /**
     * descriptionDetailView picks the detail-view layout unless a case below assigns its own
     * layoutId. Cases that need custom row logic create the adapter inside the switch; all others
     * fall through to the plain adapter after it. Values not listed in the switch leave from and
     * to null.
     */
    public static CustomSimpleCursorAdapter adapterForId(Activity context, DatabaseEntityAliases entity, boolean descriptionDetailView) {
        ListQueryProvider listQueryProvider = new ListQueryProvider();
        String[] from = null;
        int[] to = null;
        int layoutId = descriptionDetailView ? R.layout.detail_view_list_item_common_with_adview : R.layout.list_item_common_with_adview;
        CustomSimpleCursorAdapter adapter = null;
        boolean isDocument = false;
        boolean iconListEnabled = false;
        // dbEntity and alias both start as entity. Later cases that assign dbEntity again set the
        // same value.
        listQueryProvider.dbEntity = entity;
        listQueryProvider.alias = entity;

        // Stars are shown by default. Only SESSION consults the event configuration for this.
        boolean showStarInList = true;

        switch (entity) {
            case BRAND:
                from = new String[] { EntityColumns.BRAND.TITLE };
                to = new int[] { R.id.rowTitle };
                break;
            case PRODUCT:
            case PRODUCT_SPECIAL:
                from = new String[] { EntityColumns.TITLE };
                to = new int[] { R.id.rowTitle };
                listQueryProvider.sortOrder = DatabaseEntityHelper.getSortOrder(entity);

                break;

            case BOOTH:

                from = new String[] { EntityColumns.ROW_TOP };
                to = new int[] { R.id.rowTitle };

                String boothTable = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.BOOTH);
                String trackTable = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.TRACK);

                // Selects all booth columns plus the track's short title and color, aliased as
                // trackName and trackColor. Because the join is a left join, booths without a
                // track are kept, with those two columns null. Grouping by booth uuid keeps one
                // row per booth even if the join matches more than one track.
                listQueryProvider.projection = new String[]{boothTable + ".*", trackTable + "." + EntityColumns.TRACK.SHORT_TITLE + " as trackName", trackTable + "." + EntityColumns.TRACK.COLOR + " as trackColor"};

                listQueryProvider.join = "left join " + trackTable + " on " + trackTable + ".uuid = " + boothTable + ".track_uuid";

                listQueryProvider.groupBy = boothTable + "." + EntityColumns.UUID;
                listQueryProvider.sortOrder = DatabaseEntityHelper.getSortOrder(DatabaseEntityAliases.BOOTH);

                break;

            case BOOTH_LOCATION:

                // EntityColumns.LOCATION is also a column constant, so the nested type is reached through a cast
                from = new String[] { ((EntityColumns.LOCATION) null).ROW_TOP , EntityColumns.BOOTH_LOCATION.BOOTH_NUMBER};
                to = new int[] { R.id.rowTitle , R.id.rowBottom};
                layoutId = R.layout.detail_view_location_section;

                String locationTable = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.LOCATION);

                String boothLocation = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.BOOTH_LOCATION);

                listQueryProvider.dbEntity = entity;
                // This is an inner join, so booth-location rows whose location id matches no
                // location row are left out.
                listQueryProvider.join = " join "
                        + locationTable + " on "
                        + boothLocation + "." + EntityColumns.BOOTH_LOCATION.LOCATION + "="
                        + locationTable + "." + ((EntityColumns.LOCATION) null).UUID;

                // createBoothDetailAdapter hides rowBottom, so BOOTH_NUMBER appears only inside
                // the combined title it builds.
                adapter = createBoothDetailAdapter(context, from, to, layoutId);
                break;

            case SESSION:

                from = new String[] { EntityColumns.SESSION.ROW_TOP };
                to = new int[] { R.id.rowTitle };

                String sessionTable = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.SESSION);
                String trackTable1 = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.TRACK);
                // Same track enrichment as BOOTH: a left join keeps sessions without a track, and
                // grouping by session uuid keeps one row per session.
                listQueryProvider.projection = new String[]{sessionTable + ".*", trackTable1 + "." + EntityColumns.TRACK.SHORT_TITLE + " as trackName", trackTable1 + "." + EntityColumns.TRACK.COLOR + " as trackColor"};

                listQueryProvider.join = "left join " + trackTable1 + " on " + trackTable1 + "." + EntityColumns.UUID + " = " + sessionTable + "." + EntityColumns.TRACK_UUID;

                listQueryProvider.groupBy = sessionTable + "." + EntityColumns.UUID;
                listQueryProvider.sortOrder = DatabaseEntityHelper.getSortOrder(DatabaseEntityAliases.SESSION);
                // Sessions are split into sections by start time. setDisplaySection below is given
                // the same column, so the query and the adapter agree on where sections break.
                listQueryProvider.sectionColumnName = EntityColumns.SESSION.START_TIME_EPOCH;

                // Only sessions read the star setting from the event configuration.
                showStarInList = CurrentEventConfigurationProvider.isShowStarInListEnabled();

                adapter = new SessionCustomSimpleCursorAdapter(context, layoutId, null, from, to);

                adapter.setDisplaySection(true, listQueryProvider.sectionColumnName);
                break;

            case PERSON:
            case SPEAKER:
                from = new String[] { EntityColumns.ROW_TOP , EntityColumns.POSITION};
                to = new int[] { R.id.rowTitle , R.id.rowBottom};

                // Search filters match on name, position, title and company. PERSON and SPEAKER
                // share the PERSON sort order.
                listQueryProvider.filterColumns = new String[]{EntityColumns.FULL_NAME, EntityColumns.POSITION, EntityColumns.TITLE, EntityColumns.COMPANY};
                listQueryProvider.sortOrder = DatabaseEntityHelper.getSortOrder(DatabaseEntityAliases.PERSON);
                break;

            case PRODUCT_CATEGORY:

                from = new String[] { EntityColumns.PRODUCT_CATEGORY.ROW_TOP };
                to = new int[] { R.id.rowTitle };
                listQueryProvider.sortOrder = DatabaseEntityHelper.getSortOrder(DatabaseEntityAliases.PRODUCT_CATEGORY);
                break;
            case LISTS:
                from = new String[] { EntityColumns.TITLE };
                to = new int[] { R.id.rowTitle };
                break;
            case MORE_TAB:
                from = new String[] { EntityColumns.TITLE };
                to = new int[] { R.id.rowTitle };
                iconListEnabled = true;
                break;

            case EVENT_NEWS:

                from = new String[] { EntityColumns.EVENT_NEWS.TITLE, EntityColumns.EVENT_NEWS.PUB_DATE };
                to = new int[] { R.id.rowTitle, R.id.rowTop };

                listQueryProvider.sectionColumnName = EntityColumns.EVENT_NEWS.PUB_DATE;
                // Newest news comes first, and items with the same publication date are ordered by
                // title. Sections follow PUB_DATE, which matches this sort.
                listQueryProvider.sortOrder = EntityColumns.EVENT_NEWS.PUB_DATE + " DESC, " + EntityColumns.EVENT_NEWS.TITLE + " ASC";

                EventNewsCustomSimpleCursorAdapter eventNewsAdapter = new EventNewsCustomSimpleCursorAdapter(
                        context, layoutId, null, from, to);

                // Passing a null column turns off list images for news rows.
                if(CurrentEventConfigurationProvider.isNewsListIconsEnabled()) {
                    eventNewsAdapter.setImageUrlColumn(EntityColumns.EVENT_NEWS.IMAGE_URL);
                }
                else {
                    eventNewsAdapter.setImageUrlColumn(null);
                }

                eventNewsAdapter.setDisplaySection(true, listQueryProvider.sectionColumnName);

                adapter = eventNewsAdapter;

                break;

            case MAP:
                from = new String[] { EntityColumns.ROW_TOP };
                to = new int[] { R.id.rowTitle };
                // Restricts the list to rows whose DISPLAY_AS_MAP column equals 1.
                listQueryProvider.query = EntityColumns.DISPLAY_AS_MAP + "=1";
                break;

            case TRACK:
                from = new String[] { EntityColumns.TRACK.TITLE };
                to = new int[] { R.id.rowTitle };
                layoutId = R.layout.list_item_tracks;
                listQueryProvider.sortOrder = DatabaseEntityHelper.getSortOrder(DatabaseEntityAliases.TRACK);
                // The projection is limited to the track table's own columns, with the table name
                // qualifying them.
                listQueryProvider.projection = new String[]{DatabaseEntityHelper.getTableName(listQueryProvider.dbEntity) + ".*"};

                adapter = createTrackColorAdapter(context, from, to, layoutId);
                break;

            case RELATED_MODERATORS:
                from = new String[] { EntityColumns.ROW_TOP , EntityColumns.POSITION};
                to = new int[] { R.id.rowTitle , R.id.rowBottom};


                String moderator = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.MODERATOR);

                String person = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.PERSON);

                // Pairs each moderator row with its person by person uuid, so a person appears
                // once per moderator entry.
                listQueryProvider.join = " join "
                        + moderator + " on "
                        + person + "." + EntityColumns.UUID + "="
                        + moderator + "." + EntityColumns.PERSON;

                // FULL_NAME is renamed to ROW_TOP so that the from/to binding on ROW_TOP shows the
                // person's full name.
                listQueryProvider.projection = new String[]{person + "." + EntityColumns.POSITION, person + "." + EntityColumns._ID, person + "." + EntityColumns.UUID,
                        person + "." + EntityColumns.MEG_TABLE_IMAGE_FULL_URL, person + "." + EntityColumns.FULL_NAME + " as " +  EntityColumns.ROW_TOP, moderator + "." + EntityColumns.CATEGORY};

                listQueryProvider.sectionColumnName = EntityColumns.CATEGORY;
                // SQLite's "is not" also keeps rows whose category is NULL, whereas "!=" would
                // drop them. The result is every category except organizer.
                listQueryProvider.query = EntityColumns.CATEGORY + " is not 'organizer'";

                adapter = new CustomSimpleCursorAdapter(context, layoutId, null, from, to){
                    @Override
                    public String convertSectionValue(String value)
                    {
                        String s = LocalizationManager.
                                getString(value);

                        super.convertSectionValue(s);
                        return s;
                    }
                };

                break;

            case DOCUMENT:
                from = new String[] { EntityColumns.DOCUMENT.ROW_TOP };
                to = new int[] { R.id.rowTitle };
                // This flag reaches the adapter through setIsDocument after the switch. No other
                // case sets it.
                isDocument = true;
                listQueryProvider.sortOrder = DatabaseEntityHelper.getSortOrder(DatabaseEntityAliases.DOCUMENT);
                break;
            case EVENT_NEWS_ENCLOSURES:
                // Empty arrays leave all binding to createDocumentAdapter. This is the only case
                // that calls setEntity on the adapter.
                from = new String[] {};
                to = new int[] {};
                layoutId = R.layout.detail_view_document_section;

                adapter = createDocumentAdapter(context, from, to, layoutId);
                adapter.setEntity(entity);
                break;
            case SESSION_LOCATION:
                from = new String[] { ((EntityColumns.LOCATION) null).ROW_TOP };
                to = new int[] { R.id.rowTitle };
                layoutId = R.layout.detail_view_location_section;

                String location = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.LOCATION);
                String session = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.SESSION);
                // An inner join from location to session. A location appears once for each session
                // that references it, and locations no session uses are dropped.
                listQueryProvider.join = " join "
                        + session + " on "
                        + session + "." + EntityColumns.SESSION.LOCATION + "="
                        + location + "." + ((EntityColumns.LOCATION) null).UUID;

                listQueryProvider.dbEntity = entity;

                adapter = createLocationSectionAdapter(context, from, to, layoutId);

                break;
            default:
                break;
        }
        // Fallback for cases that only set bindings and query settings.
        if(adapter == null) {
            adapter = new CustomSimpleCursorAdapter(context, layoutId, null, from, to);
        }

        // These setters run on every adapter, including ones built in the switch. As a result,
        // isLocationListItem always ends false here, and the provider built above is always the
        // one installed.
        adapter.setIsDocument(isDocument);
        adapter.setStarInListEnabled(showStarInList);
        adapter.setIsLocationListItem(false);
        adapter.setQueryProvider(listQueryProvider);
        adapter.setIconListEnabled(iconListEnabled);

        return adapter;
    }
}
