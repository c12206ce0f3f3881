/*
 * Builds the list adapters that fill each section of an item's detail screen, such as the header,
 * description, notes, action buttons and lists of related records. Most methods take a Meglink,
 * read its entity type and uuid, and pick columns, layouts or an SQL filter to match.
 * Related-record lists come from createSectionAdapter, which asks AdapterFactory for an entity's
 * adapter and sets its filter and sort order. Callers then change its ListQueryProvider's query or
 * join, set it back, and finish by setting the adapter's entity. getRelatedSection maps a
 * configured section key to one of these builders and returns null for keys it does not know.
 */
package com.sollezo.detailview;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;

import com.sollezo.R;
import com.sollezo.adapters.AdapterFactory;
import com.sollezo.adapters.ContactDetailAdapter;
import com.sollezo.adapters.CustomSimpleCursorAdapter;
import com.sollezo.adapters.MegCursorAdapter;
import com.sollezo.database.DatabaseEntityHelper;
import com.sollezo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.sollezo.database.DatabaseUtils;
import com.sollezo.database.generated.EntityColumns;
import com.sollezo.database.generated.EntityColumns.BOOTH;
import com.sollezo.database.generated.EntityColumns.LOCATION;
import com.sollezo.database.generated.EntityColumns.PERSON;
import com.sollezo.detailview.sections.CategorySectionAdapter;
import com.sollezo.detailview.sections.DescriptionSectionAdapter;
import com.sollezo.detailview.sections.DescriptionWebSectionAdapter;
import com.sollezo.detailview.sections.HeaderSectionAdapter;
import com.sollezo.detailview.sections.NoteSectionAdapter;
import com.sollezo.detailview.sections.OptInOutSectionAdapter;
import com.sollezo.detailview.sections.PrimaryActionsAdapter;
import com.sollezo.detailview.sections.SecondaryActionsAdapter;
import com.sollezo.eventsmanager.CurrentEventConfigurationProvider;
import com.sollezo.listview.ListQueryProvider;
import com.sollezo.meglinks.Meglink;
import com.sollezo.scan.database.Scan;

/*
 * Factory that has methods that construct the different adapters for the detail view sections
 * i.e for products, documents, header, main content, related documents etc
 */
public class DetailViewSectionAdapterFactory {


	/**
	 * Returns the brand list adapter from AdapterFactory with no extra filter, so any filtering is
	 * left to the query that factory sets up. The context is cast to Activity, so passing any
	 * other Context throws ClassCastException.
	 */
	public static CustomSimpleCursorAdapter getBrandSection(Context context) {
		CustomSimpleCursorAdapter at = AdapterFactory.adapterForId((Activity) context, DatabaseEntityAliases.BRAND, true);
		at.setEntity(DatabaseEntityAliases.BRAND);
		return at;
	}


	/**
	 * Lists the contact person of the booth being viewed, and only when the Meglink points at a
	 * BOOTH; any other entity gets null, so callers must handle that.
	 */
	public static CustomSimpleCursorAdapter getContactPersonSection(Context context, Meglink meglink) {
		DatabaseEntityAliases meglinkEntity = meglink.getEntity();
		String meglinkUuid = meglink.getUuid();

		CustomSimpleCursorAdapter at = null;
		String query;
		if (meglinkEntity == DatabaseEntityAliases.BOOTH) {
			// The filter names the booth alias, which only resolves because the join below adds
			// the booth table to the person query.
			query = DatabaseEntityAliases.BOOTH + "." + EntityColumns.UUID + " = '" + escapeQueryValue(meglinkUuid) + "'";
			at = createSectionAdapter(context, DatabaseEntityAliases.PERSON, query);
			ListQueryProvider listQueryProvider2 = at.getQueryProvider();
			// Inner join keeps only person rows whose uuid equals a booth's contact person column;
			// with the booth uuid filter this gives at most the one contact of the viewed booth.
			listQueryProvider2.join = " join " + DatabaseEntityAliases.BOOTH + "  on " + DatabaseEntityAliases.BOOTH + "." + EntityColumns.CONTACT_PERSON
					+ " = " + DatabaseEntityAliases.PERSON + "." + EntityColumns.UUID;

			// Groups rows by whatever section column the provider already carries for PERSON, so
			// grouping follows that entity's list setup.
			at.setDisplaySection(true, listQueryProvider2.sectionColumnName);
			at.setQueryProvider(listQueryProvider2);
			at.setEntity(DatabaseEntityAliases.PERSON);
			return at;
		}
		return null;
	}

	/**
	 * Get the description section for the detail view
	 * 
	 * @param context
	 * @param description
	 * @return
	 */
	public static DescriptionSectionAdapter getDescriptionSection(Context context, String description) {
		// The description text is passed both as the single from-column name and as the adapter's
		// own text argument, with no cursor, so the adapter works from the string rather than from
		// database rows.
		return new DescriptionSectionAdapter(context, R.layout.detail_view_section_description_item, null, new String[] { description },
				new int[] { R.id.txtDescription }, 0, description);
	}

	/**
	 * Get the description section for the detail view in the web tab
	 * 
	 * @param context
	 * @param description
	 * @return
	 */
	public static DescriptionWebSectionAdapter getDescriptionWebSection(Context context, String description, Cursor cursor, boolean isSubFragment) {
		// Has no column mapping and takes whatever cursor the caller passes; the description text
		// is handed over directly.
		DescriptionWebSectionAdapter descriptionWebSectionAdapter = new DescriptionWebSectionAdapter(context,
				R.layout.detail_view_section_description_web_item, cursor, new String[] {}, new int[] {}, 0, description);

		// Tells the adapter whether it is drawn inside a sub fragment, which the web tab needs to
		// know before the adapter is used.
		descriptionWebSectionAdapter.setShowAsSubFragment(isSubFragment);

		return descriptionWebSectionAdapter;
	}

	/**
	 * Get the sections that are related to the item being viewed.
	 * 
	 * @param context
	 * @param query
	 * @param meglink
	 * @param sectionColumnName
	 * @return
	 */
	public static MegCursorAdapter getRelatedSection(Context context, String query, Meglink meglink, String sectionColumnName) {
		// Keys are compared ignoring case, so "Related_Sessions" picks the same builder as
		// "related_sessions". The three flags passed to getSessionsSection are showAll, isPreview
		// and isSubSession: for example "related_sub_preview_sessions" gives false, true, true.
		if (query.equalsIgnoreCase("all_related_sessions")) {
			return getSessionsSection(context, query, meglink, true, false, false, sectionColumnName);
		} else if (query.equalsIgnoreCase("related_sessions")) {
			return getSessionsSection(context, query, meglink, false, false, false, sectionColumnName);
		} else if (query.equalsIgnoreCase("related_sub_sessions")) {
			return getSessionsSection(context, query, meglink, false, false, true, sectionColumnName);
		} else if (query.equalsIgnoreCase("all_related_preview_sessions")) {
			return getSessionsSection(context, query, meglink, true, true, false, sectionColumnName);
		} else if (query.equalsIgnoreCase("related_preview_sessions")) {
			return getSessionsSection(context, query, meglink, false, true, false, sectionColumnName);
		} else if (query.equalsIgnoreCase("related_sub_preview_sessions")) {
			return getSessionsSection(context, query, meglink, false, true, true, sectionColumnName);
		} else if (query.equalsIgnoreCase("related_products")) {
			// Products, brands and documents take no Meglink, so these sections are not filtered
			// by the viewed item here.
			return getProductsSection(context);
		} else if (query.equalsIgnoreCase("related_contact_person")) {
			return getContactPersonSection(context, meglink);
		} else if (query.equalsIgnoreCase("related_parent_session")) {
			return getParentSessionSection(context, meglink);
		} else if (query.equalsIgnoreCase("related_brands")) {
			return getBrandSection(context);
		} else if (query.equalsIgnoreCase("related_documents")) {
			return getDocumentsSection(context);
		} else if (query.equalsIgnoreCase("related_categories")) {
			return getRelatedCategoriesSection(context, meglink);
		} else if (query.equalsIgnoreCase("related_companies")) {
			return getRelatedCompaniesSection(context, meglink);
		} else if (query.equalsIgnoreCase("related_people")) {
			return getRelatedPeopleSection(context, meglink);
		} else if (query.equalsIgnoreCase("news_enclosures")){
			return getNewsEnclosuresSection(context);
		}

		// Any key not matched above yields null and no section is built.
		return null;
	}

	public static CustomSimpleCursorAdapter getNewsEnclosuresSection(Context context){
		// Uses the news enclosure adapter as it comes from AdapterFactory and marks its rows as
		// documents; unlike the other builders it does not call setEntity.
		CustomSimpleCursorAdapter at = AdapterFactory.adapterForId((Activity) context, DatabaseEntityAliases.EVENT_NEWS_ENCLOSURES,
				true);

		at.setIsDocument(true);

		return at;
	}

	/**
	 * Get the default section for the detailview
	 * 
	 * @param context
	 * @param meglink
	 * @return
	 */
	public static HeaderSectionAdapter getDefaultHeaderSection(Context context, Meglink meglink) {
		// Same as getHeaderSection with a square image rather than a rounded one.
		return getHeaderSection(context, meglink, false);
	}

	/**
	 * Get the category section for the detail view
	 * 
	 * @param context
	 * @param scan
	 * @return
	 */
	public static CategorySectionAdapter getCategoriesSection(Context context, Scan scan) {
		// Categories here come from a Scan object, not from a database query keyed by a Meglink.
		return new CategorySectionAdapter(context, scan);
	}

	public static ContactDetailAdapter getContactDetailsSection(Context context, Meglink meglink) {
		// Built with no layout id, no cursor and no column mapping; the Meglink and its entity
		// type, set next, decide which contact rows it shows.
		ContactDetailAdapter contactDetailAdapter = new ContactDetailAdapter(context, 0, null, new String[] {}, new int[] {}, 0);
		contactDetailAdapter.setMeglink(meglink);
		contactDetailAdapter.setContactDetailElements(meglink.getEntity());

		return contactDetailAdapter;
	}

	/**
	 * get the default header section for the detailview
	 * 
	 * @param context
	 * @param meglink
	 * @param useRoundedImage
	 * @return
	 */
	public static HeaderSectionAdapter getHeaderSection(Context context, Meglink meglink, boolean useRoundedImage) {

		// The projection and label arrays are parallel: the column at index i is bound to the view
		// id at index i, so the two must keep the same length and order when editing a case.
		String[] projectionStrings = new String[] {};
		int[] labels = new int[] {};
		boolean showImage = false;

		// A null entity would make the switch throw NullPointerException, so the Meglink must
		// carry an entity type.
		DatabaseEntityAliases entity = meglink.getEntity();
		switch (entity) {
		case PRODUCT:
		case BOOTH:
			projectionStrings = new String[] { EntityColumns.MEG_BASIC_DETAIL_IMAGE_FULL_URL, EntityColumns.TITLE, EntityColumns.LOCATION_TITLE };
			labels = new int[] { R.id.image, R.id.title, R.id.title_bottom };
			showImage = true;
			break;

		case SESSION:
			projectionStrings = new String[] { EntityColumns.MEG_BASIC_DETAIL_IMAGE_FULL_URL, EntityColumns.TITLE, EntityColumns.START_DAY_EPOCH,
					EntityColumns.LOCATION_TITLE, EntityColumns.SESSION_TYPE };
			labels = new int[] { R.id.image, R.id.title, R.id.title_bottom, R.id.title_bottom2, R.id.title_bottom3 };
			showImage = true;
			break;
		case PERSON:
		case SPEAKER:
		case PEOPLE:
		case MODERATOR:
		case RELATED_MODERATORS:
			projectionStrings = new String[] { EntityColumns.MEG_BASIC_DETAIL_IMAGE_FULL_URL, PERSON.FULL_NAME,
					PERSON.POSITION, PERSON.COMPANY };
			labels = new int[] { R.id.image, R.id.title, R.id.title_bottom, R.id.title_bottom3 };
			showImage = true;
			break;

		case LOCATION:
			projectionStrings = new String[] { EntityColumns.MEG_BASIC_DETAIL_IMAGE_FULL_URL, LOCATION.DETAIL_TITLE };
			labels = new int[] { R.id.image, R.id.title };
			showImage = true;
			break;
		case ATTENDEES:
			// Attendee rows use these literal column names rather than the generated EntityColumns
			// constants.
			projectionStrings = new String[] { "DETAIL_IMAGE_URL", "FULL_NAME", "POSITION", "COMPANY", "EFN" };
			labels = new int[] { R.id.image, R.id.title, R.id.title_bottom, R.id.title_bottom2, R.id.title_bottom3 };
			showImage = true;
			break;

		case SCAN:
			// Scans are the only case that turns the image off; their four columns go to title and
			// three lines below it.
			projectionStrings = new String[] { "full_name", "company_1", "company_2", "company_3" };
			labels = new int[] { R.id.title, R.id.title_bottom, R.id.title_bottom2, R.id.title_bottom3 };
			showImage = false;
			break;

		case EVENT_NEWS:
			projectionStrings = new String[] { EntityColumns.IMAGE_URL, EntityColumns.TITLE, EntityColumns.PUB_DATE, EntityColumns.DESCRIPTION };
			labels = new int[] { R.id.image, R.id.title, R.id.title_bottom, R.id.title_bottom3 };
			showImage = true;
			break;

		case MORE_TAB:
			projectionStrings = new String[] { EntityColumns.MORE_TAB.VALUE_FULL_URL, EntityColumns.TITLE };
			labels = new int[] { R.id.image, R.id.title };
			showImage = true;
			break;

		// Entities not listed get empty arrays, so no columns are bound, but the image stays
		// enabled.
		default:
			showImage = true;
			break;
		}

		// No cursor is passed; the adapter gets the Meglink and entity below, which it needs to
		// present the header.
		HeaderSectionAdapter headerAdapter = new HeaderSectionAdapter(context, R.layout.detail_view_header_section, null, projectionStrings,
				labels, 0);

		headerAdapter.setMeglink(meglink);
		headerAdapter.setWithRoundedImage(useRoundedImage);
		headerAdapter.setEntity(entity);
		headerAdapter.setImageEnabled(showImage);

		return headerAdapter;
	}

	public static NoteSectionAdapter getNoteSection(Context context, Meglink meglink) {
		// The note adapter only needs the Meglink so it knows which item its note belongs to.
		NoteSectionAdapter noteSectionAdapter = new NoteSectionAdapter(context);
		noteSectionAdapter.setMeglink(meglink);
		return noteSectionAdapter;
	}

	public static OptInOutSectionAdapter getOptInOutSection(Context context) {
		// Opt-out layout with no cursor and no column mapping; all of its content comes from the
		// layout and the adapter.
		return new OptInOutSectionAdapter(context, R.layout.detail_section_opt_out, null, new String[] {}, new int[] {}, 0);
	}

	/**
	 * Create and get the related parent section
	 * 
	 * @param context
	 * @param meglink
	 * @return
	 */
	public static CustomSimpleCursorAdapter getParentSessionSection(Context context, Meglink meglink) {
		DatabaseEntityAliases meglinkEntity = meglink.getEntity();
		String meglinkUuid = meglink.getUuid();
		// Selects the row that the viewed item names in its parent column, so the section shows
		// the single parent row for this item, without section headers.
		String itemTableName = DatabaseEntityHelper.getTableName(meglinkEntity);
		// For example, viewing session "a" whose parent column holds "b": the subquery finds row
		// a, its parent equals the outer row's uuid only when that row is b, so row b alone is
		// listed. The outer alias is the viewed entity and the parent column is the session one.
		String query = "exists (select 1 from " + itemTableName + " sub where sub." + EntityColumns.UUID + " = '" + escapeQueryValue(meglinkUuid)
				+ "' and sub." + EntityColumns.SESSION.PARENT + " = " + meglinkEntity + "." + EntityColumns.UUID + ")";
		// The parent is read from the same entity type as the viewed item, so this works for
		// entities whose table has the session parent column.
		CustomSimpleCursorAdapter at = createSectionAdapter(context, meglinkEntity, query);
		ListQueryProvider provider = at.getQueryProvider();
		at.setDisplaySection(false, null);
		at.setQueryProvider(provider);
		at.setEntity(meglinkEntity);

		return at;
	}

	public static PrimaryActionsAdapter getPrimaryActionsSection(Context context) {
		return new PrimaryActionsAdapter(context, R.layout.primary_action_button_layout, null, new String[] {}, new int[] {}, 0);
	}

	/**
	 * Get related categories section by searching for the uuid of the currently viewed item in comma separated list of db field values
	 * 
	 * @param context
	 * @param meglink
	 * @return
	 */
	public static CustomSimpleCursorAdapter getRelatedCategoriesSection(Context context, Meglink meglink) {
		String meglinkUuid = meglink.getUuid();
		// Matches any category whose booths column contains the viewed uuid as a substring, as
		// that column holds a comma separated list; a uuid that is a substring of another id would
		// also match.
		String query = EntityColumns.BOOTHS + " like '%" + escapeQueryValue(meglinkUuid) + "%'";
		CustomSimpleCursorAdapter at = createSectionAdapter(context, DatabaseEntityAliases.PRODUCT_CATEGORY, query);
		at.setEntity(DatabaseEntityAliases.PRODUCT_CATEGORY);
		return at;
	}

	/**
	 * Get related companies section
	 * 
	 * @param context
	 * @param meglink
	 * @return
	 */
	public static CustomSimpleCursorAdapter getRelatedCompaniesSection(Context context, Meglink meglink) {
		DatabaseEntityAliases meglinkEntity = meglink.getEntity();
		String meglinkUuid = meglink.getUuid();

		// The adapter is built with no filter; the switch below supplies join and filter, and
		// entities other than products and sessions return null and leave it unused.
		CustomSimpleCursorAdapter at = createSectionAdapter(context, DatabaseEntityAliases.BOOTH, null);
		ListQueryProvider listQueryProvider = at.getQueryProvider();
		switch (meglinkEntity) {
		case PRODUCT:
		case PRODUCT_SPECIAL:
			String trackTableName = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.TRACK);
			String boothTableName = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.BOOTH);
			String productTableName = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.PRODUCT);
			// The left join keeps booths that have no track, while the inner product join keeps
			// only booths owning a product; filtered by product uuid this lists the company
			// selling the viewed product.
			listQueryProvider.join = " left join " + trackTableName + " on " + trackTableName + "." + EntityColumns.TRACK.UUID + " = " + boothTableName
					+ "." + BOOTH.TRACK_UUID + " join " + productTableName + " on " + productTableName + "." + EntityColumns.PRODUCT.BOOTH + " = "
					+ boothTableName + "." + BOOTH.UUID;
			listQueryProvider.query = productTableName + "." + EntityColumns.PRODUCT.UUID + " = '" + escapeQueryValue(meglinkUuid) + "'";
			break;
		case SESSION:
			// Clears the BOOTH adapter's default projection before joining sessions.
			listQueryProvider.projection = null;
			// Lists the booth named in the viewed session's sponsored-by column, found by matching
			// that column to the booth uuid.
			listQueryProvider.join = " join " + DatabaseEntityAliases.SESSION + " on " + DatabaseEntityAliases.SESSION + "." + EntityColumns.SPONSORED_BY
					+ " = " + DatabaseEntityAliases.BOOTH + "." + EntityColumns.UUID;
			listQueryProvider.query = DatabaseEntityAliases.SESSION + "." + EntityColumns.UUID + " = '" + escapeQueryValue(meglinkUuid) + "'";
			break;
		default:
			return null;
		}
		at.setQueryProvider(listQueryProvider);
		at.setEntity(DatabaseEntityAliases.BOOTH);
		return at;
	}

	/**
	 * Get the related documents section
	 * 
	 * @param context
	 * @return
	 */
	public static CustomSimpleCursorAdapter getDocumentsSection(Context context) {
		// Documents come straight from AdapterFactory with no filter added here; setIsDocument
		// changes how the adapter treats its rows.
		CustomSimpleCursorAdapter at = AdapterFactory.adapterForId((Activity) context, DatabaseEntityAliases.DOCUMENT, true);

		at.setIsDocument(true);

		at.setEntity(DatabaseEntityAliases.DOCUMENT);

		return at;
	}

	/**
	 * Get related people section for the detailview
	 * 
	 * @param context
	 * @param meglink
	 * @return
	 */
	public static CustomSimpleCursorAdapter getRelatedPeopleSection(Context context, Meglink meglink) {
		DatabaseEntityAliases meglinkEntity = meglink.getEntity();
		String meglinkUuid = meglink.getUuid();
		String query = null;
		// Only sessions have related people here; every other entity returns null.
		if (meglinkEntity == DatabaseEntityAliases.SESSION) {
			// Moderators are found by the session uuid column on the moderator alias, so the query
			// runs against the RELATED_MODERATORS adapter while the entity set below is PERSON.
			query = DatabaseEntityAliases.MODERATOR + "." + EntityColumns.SESSIONUUID + " = '" + escapeQueryValue(meglinkUuid) + "'";
			CustomSimpleCursorAdapter at = createSectionAdapter(context, DatabaseEntityAliases.RELATED_MODERATORS, query);
			ListQueryProvider provider = at.getQueryProvider();

			String sectionColumnName = provider.sectionColumnName;

			at.setDisplaySection(true, sectionColumnName);

			at.setDisplaySection(true, sectionColumnName);

			at.setQueryProvider(provider);
			at.setEntity(DatabaseEntityAliases.PERSON);
			return at;
		}
		return null;
	}

	/**
	 * Get related products section for the detailview
	 * 
	 * @param context
	 * @return
	 */
	public static CustomSimpleCursorAdapter getProductsSection(Context context) {
		// Products come from AdapterFactory with no filter from the viewed item.
		CustomSimpleCursorAdapter at = AdapterFactory.adapterForId((Activity) context, DatabaseEntityAliases.PRODUCT, true);
		at.setEntity(DatabaseEntityAliases.PRODUCT);
		return at;

	}

	/**
	 * Get the related sessions section
	 * 
	 * @param context
	 * @param query
	 * @param meglink
	 * @param showAll
	 * @param isPreview
	 * @param isSubSession
	 * @param sectionColumnName
	 * @return
	 */
	public static CustomSimpleCursorAdapter getSessionsSection(Context context, String query, Meglink meglink, boolean showAll, boolean isPreview,
			boolean isSubSession, String sectionColumnName) {
		DatabaseEntityAliases meglinkEntity = meglink.getEntity();
		String meglinkUuid = meglink.getUuid();
		// The uuid is escaped once and reused in every filter built below.
		String escapedUuid = escapeQueryValue(meglinkUuid);
		CustomSimpleCursorAdapter at = createSectionAdapter(context, DatabaseEntityAliases.SESSION, null);

		// Preview lists are grouped by the caller's section column when the key is a preview key,
		// else shown ungrouped; every non-preview list is grouped by session start time.
		if (isPreview) {
			if (query.equalsIgnoreCase("all_related_preview_sessions")
					|| query.equalsIgnoreCase("related_preview_sessions")
					|| query.equalsIgnoreCase("related_sub_preview_sessions")) {
				at.setDisplaySection(true, sectionColumnName);
			} else {
				at.setDisplaySection(false, null);
			}

		} else {
			at.setDisplaySection(true, EntityColumns.SESSION.START_TIME_EPOCH);
		}

		// Flags the adapter as in the detail view again after createSectionAdapter, then records
		// whether it lists sub sessions.
		at.setIsInDetailView();
		at.setIsSubSession(isSubSession);

		ListQueryProvider listQueryProvider = at.getQueryProvider();

		// The flags pick an extra condition that is appended directly after each filter below,
		// with no separator added here.
		String relatedSessionQuery = DetailViewSectionQueryFactory.getRelatedSessionQuery(showAll, isPreview, isSubSession);

		switch (meglinkEntity) {
		case PERSON:
		case PEOPLE:
		case SPEAKER:
		case RELATED_MODERATORS:
			// People match when the session's moderator column contains their uuid as a substring.
			listQueryProvider.query = EntityColumns.SESSION.MODERATOR + " like '%" + escapedUuid + "%'" + relatedSessionQuery;
			break;
		case BOOTH:
			listQueryProvider.query = EntityColumns.SESSION.SPONSORED_BY + "='" + escapedUuid + "'" + relatedSessionQuery;
			break;
		case SESSION_LOCATION:
		case LOCATION:
			// With sub sessions in locations turned off, only top-level sessions (no parent) are
			// kept; e.g. a location holding session A and its sub session B then lists only A.
			if ( !CurrentEventConfigurationProvider.isShowSubsessionsInLocationEnabled() ) {
				listQueryProvider.query = EntityColumns.SESSION.LOCATION + " like '%" + escapedUuid + "%' and " + EntityColumns.SESSION.PARENT + " is null";
			} else {
				listQueryProvider.query = EntityColumns.SESSION.LOCATION + " like '%" + escapedUuid + "%'";
			}
			listQueryProvider.query += relatedSessionQuery;

			break;
		case SESSION:
			// Lists sessions whose parent column contains the viewed session's uuid, that is its
			// sub sessions.
			listQueryProvider.query = EntityColumns.SESSION.PARENT + " like '%" + escapedUuid + "%'" + relatedSessionQuery;
			break;
		default:
			// Other entities keep the null filter set by createSectionAdapter and get no appended
			// condition.
			break;
		}

		at.setQueryProvider(listQueryProvider);

        // Whether rows show a star comes from the current event's configuration, read each time a
        // section is built.
        boolean showStar = CurrentEventConfigurationProvider.isShowStarInListEnabled();
        at.setStarInListEnabled(showStar);

		at.setEntity(DatabaseEntityAliases.SESSION);

		return at;
	}

	public static SecondaryActionsAdapter getSecondaryActionsSection(Context context) {
		// Secondary action buttons layout with no cursor and no column mapping.
		return new SecondaryActionsAdapter(context, R.layout.secondary_action_button_layout, null, new String[] {}, new int[] {}, 0);

	}

	/**
	 * Generic way of creating a mega cursor adapter used for displaying related items in sections of the detail view
	 * 
	 * @param context
	 * @param entityAlias
	 * @param query
	 * @return
	 */
	public static CustomSimpleCursorAdapter createSectionAdapter(Context context, DatabaseEntityAliases entityAlias, String query) {
		// Requires an Activity context, since it is cast before use.
		CustomSimpleCursorAdapter at = AdapterFactory.adapterForId((Activity) context, entityAlias, true);
		at.setIsInDetailView();
		// A null query clears any filter the factory set, so callers that pass null set their own
		// filter afterwards.
		at.getQueryProvider().query = query;

		// The check uses the provider's own entity rather than the alias passed in, so any entity
		// DatabaseUtils counts as a session gets the shared session order.
		if ( DatabaseUtils.isSessionEntity(at.getQueryProvider().dbEntity)) {
			at.getQueryProvider().sortOrder = DatabaseEntityHelper.getSessionSortByOrder();
		} else {
			at.getQueryProvider().sortOrder = DatabaseEntityHelper.getSortOrder(entityAlias);
		}

		return at;
	}

	/**
	 * Escapes single quotes so a value can be placed inside a quoted SQL literal
	 * 
	 * @param value
	 * @return
	 */
	private static String escapeQueryValue(String value) {
		// Doubles each single quote, so "o'neil" becomes "o''neil" and stays one literal. Null is
		// returned as null, and string concatenation then writes it as the text null inside the
		// quotes.
		return value == null ? null : value.replace("'", "''");
	}
}
