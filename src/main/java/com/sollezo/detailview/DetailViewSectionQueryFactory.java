/*
 * Builds the database query description for each section of a detail screen.
 * getSectionQueryProvider reads the entity alias and uuid from a Meglink, matches the section type
 * string and passes them to one static builder. Each builder fills a fresh ListQueryProvider with
 * some of these: a where condition or full statement, a join clause, projection columns, the
 * entity queried, a sort order, and filter or section columns. Every uuid goes through
 * escapeQuotes before it is placed inside a quoted SQL literal, and many builders start from
 * DBQueriesProvider.getAccessQuery and then append further " and ..." conditions. No state is kept
 * between calls.
 */
package com.sollezo.detailview;

import android.content.Context;
import android.text.TextUtils;

import com.sollezo.database.ContactDetailUtils;
import com.sollezo.database.DBQueriesProvider;
import com.sollezo.database.DBQuery;
import com.sollezo.database.DatabaseEntityHelper;
import com.sollezo.database.DatabaseUtils;
import com.sollezo.database.generated.EntityColumns;
import com.sollezo.database.generated.EntityColumns.BOOTH;
import com.sollezo.database.generated.EntityColumns.LOCATION;
import com.sollezo.database.generated.EntityColumns.MODERATOR;
import com.sollezo.database.generated.EntityColumns.PERSON;
import com.sollezo.eventsmanager.CurrentEventConfigurationProvider;
import com.sollezo.listview.ListQueryProvider;
import com.sollezo.meglinks.Meglink;

/**
 * Only static methods; each call returns a new ListQueryProvider, so callers may change the result
 * without affecting later calls.
 */
public class DetailViewSectionQueryFactory {

    /**
     * Returns null when queryType matches none of the known strings; a null queryType or meglink
     * throws NullPointerException before any branch runs. Most types are compared
     * case-sensitively, but the six session types use equalsIgnoreCase, so "Related_Sessions" is
     * also accepted.
     */
    public static ListQueryProvider getSectionQueryProvider(final Context context, final String queryType,
                                                            final Meglink meglink){

        // Stays null unless one of the branches below assigns it.
        ListQueryProvider provider = null;
        DatabaseEntityHelper.DatabaseEntityAliases entity = meglink.getEntity();
        String uuid = meglink.getUuid();

        if(queryType.equals("header")){
            provider = getHeaderQueryProvider(entity, uuid);
        }else if(queryType.equals("note")) {
            provider = getUuidQueryProvider(entity, uuid);
        } else if(queryType.equals("share")) {
            provider = getUuidQueryProvider(entity, uuid);
        }else if(queryType.equals("description") || queryType.equals("description_web") ||
                queryType.equals("news_description")){
            provider = getDescriptionQueryProvider(entity, uuid);
        }else if(queryType.equals("address")){
            // The three contact-detail types build the same outer query and differ only in the
            // sub-query; unlike the other two, the address sub-query is built without the entity.
            DBQuery queryAsString = DBQueriesProvider.getContactDetailDBQueryForEntity(uuid, entity,
                    ContactDetailUtils.getAddressSubQuery());
            provider = DBQueriesProvider.getListQueryProviderFromDBQuery(queryAsString);
        }else if(queryType.equals("contact_details")){
            DBQuery queryAsString = DBQueriesProvider.getContactDetailDBQueryForEntity(uuid, entity,
                    ContactDetailUtils.getContactDetailsSubQuery(entity));
            provider = DBQueriesProvider.getListQueryProviderFromDBQuery(queryAsString);
        }else if(queryType.equals("social_networks")){
            DBQuery queryAsString = DBQueriesProvider.getContactDetailDBQueryForEntity(uuid, entity,
                    ContactDetailUtils.getSocialNetworksSubQuery(entity));
            provider = DBQueriesProvider.getListQueryProviderFromDBQuery(queryAsString);
        } else if(queryType.equalsIgnoreCase("all_related_sessions")) {
                    provider = DetailViewSectionQueryFactory.getRelatedSessionsQueryProvider(context, entity, uuid,
                            true, false, false);
        } else if(queryType.equalsIgnoreCase("all_related_preview_sessions")) {
                    provider = DetailViewSectionQueryFactory.getRelatedSessionsQueryProvider(context, entity, uuid,
                            true, true, false);
        } else if(queryType.equalsIgnoreCase("related_sessions")) {
                    provider = DetailViewSectionQueryFactory.getRelatedSessionsQueryProvider(context, entity, uuid,
                            false, false, false);
        } else if(queryType.equalsIgnoreCase("related_sub_sessions")) {
                    provider = DetailViewSectionQueryFactory.getRelatedSessionsQueryProvider(context, entity, uuid,
                            false, false, true);
                }else if(queryType.equalsIgnoreCase("related_preview_sessions")){
                    provider = DetailViewSectionQueryFactory.getRelatedSessionsQueryProvider(context, entity, uuid,
                            false, true, false);
                }else if(queryType.equalsIgnoreCase("related_sub_preview_sessions")){
                    provider = DetailViewSectionQueryFactory.getRelatedSessionsQueryProvider(context, entity, uuid,
                            false, true, true);
        }else if(queryType.equals("related_people")){
            provider = DetailViewSectionQueryFactory.getQueryProviderForRelatedPeopleSection(context, entity, uuid);
        }else if(queryType.equals("related_contact_person")){
            provider = DetailViewSectionQueryFactory.getRelatedContactPersonQueryProvider(context, entity, uuid);
        }else if(queryType.equals("related_parent_session")){
            provider = DetailViewSectionQueryFactory.getRelatedParentSessionQueryProvider(context, entity, uuid);
        }else if(queryType.equals("related_companies")){
            provider = DetailViewSectionQueryFactory.getRelatedCompaniesQueryProvider(context, entity, uuid);
        }else if(queryType.equals("related_brands")){
            provider = DetailViewSectionQueryFactory.getRelatedBrandsQueryProvider(context, entity, uuid);
        }else if(queryType.equals("related_documents")){
            provider = DetailViewSectionQueryFactory.getRelatedDocumentsQueryProvider(context, entity, uuid);
        }else if(queryType.equals("related_products")){
            provider = DetailViewSectionQueryFactory.getRelatedProductsQueryProvider(context, uuid);
        }else if(queryType.equals("related_categories")){
            provider = DetailViewSectionQueryFactory.getRelatedCategoriesQueryProvider(context, entity, uuid);
        }else if(queryType.equals("survey")){
            provider = DetailViewSectionQueryFactory.getPollQueryProvider(entity, uuid, "survey");
        }else if(queryType.equals("question")){
            provider = DetailViewSectionQueryFactory.getPollQueryProvider(entity, uuid, "question");
        }else if(queryType.equals("voting")){
            provider = DetailViewSectionQueryFactory.getPollQueryProvider(entity, uuid, "voting");
        }else if(queryType.equals("rating")){
            provider = DetailViewSectionQueryFactory.getPollQueryProvider(entity, uuid, "rating");
        }else if(queryType.equals("networking_buttons")){
            provider = DetailViewSectionQueryFactory.getNetworkingButtonsQueryProvider(entity, uuid);
        }else if(queryType.equals("opt_in_out")){
            provider = DetailViewSectionQueryFactory.getOptInOutQueryProvider(entity, uuid);
        }else if(queryType.equals("about_me")){
            provider = DetailViewSectionQueryFactory.getAboutMeQueryProvider(entity, uuid);
        }else if(queryType.equals("tags")){
            provider = DetailViewSectionQueryFactory.getTagsQueryProvider(entity, uuid);
        }else if(queryType.equals("about_my_company")){
            provider = DetailViewSectionQueryFactory.getAboutMyCompanyQueryProvider(entity, uuid);
        }
        else if (queryType.equals("news_header")) {
            provider = DetailViewSectionQueryFactory.getNewsHeaderQueryProvider(uuid);
        }
        else if (queryType.equals("link")) {
            provider = DetailViewSectionQueryFactory.getLinkQueryProvider(uuid);
        }
        else if (queryType.equals("news_enclosures")) {
            provider = DetailViewSectionQueryFactory.getNewsEnclosuresQueryProvider(uuid);
        }
        else if (queryType.equals("company_portrait")) {
            provider = DetailViewSectionQueryFactory.getCompanyPortraitQueryProvider(uuid);
        }

        // Null here means the section type was not recognised.
        return provider;
    }

    /**
     * Unlike the condition-only builders, this sets only query, and query holds a complete SELECT
     * statement whose table is named by entity.name(). Projection, join, dbEntity and sort order
     * are left at ListQueryProvider's defaults.
     */
    public static ListQueryProvider getAboutMeQueryProvider(DatabaseEntityHelper.DatabaseEntityAliases entity,
                                                             String uuid) {
        String query = String.format("SELECT * FROM "+entity.name()+" WHERE UUID = '%s'", escapeQuotes(uuid));

        // The row is kept only when ABOUT_ME holds text. In SQLite, NOT NULL after a column tests
        // for non-null, and "is not ''" drops an empty string, so a row whose ABOUT_ME is ''
        // returns nothing.
        query = query.concat(" AND "
                +"ABOUT_ME"+" NOT NULL and "+"ABOUT_ME"+" is not " +
                "''");


        ListQueryProvider queryProvider = new ListQueryProvider();
        queryProvider.query = query;
        return queryProvider;
    }

    /**
     * Uses the same full-statement pattern as getAboutMeQueryProvider, but the row is kept only
     * when ABOUT_MY_COMPANY is neither null nor ''.
     */
    public static ListQueryProvider getAboutMyCompanyQueryProvider(DatabaseEntityHelper.DatabaseEntityAliases entity, String uuid) {
        String query = String.format("SELECT * FROM "+entity.name()+" WHERE UUID = '%s'", escapeQuotes(uuid));

        query = query.concat(" AND "
                +"ABOUT_MY_COMPANY"+" NOT NULL and "+"ABOUT_MY_COMPANY"+" is not " +
                "''");


        ListQueryProvider provide = new ListQueryProvider();
        provide.query = query;
        return provide;
    }

    /**
     * Builds a full SELECT that requires only a matching uuid, with no column filter, so the row
     * is returned whatever its contents.
     */
    public static ListQueryProvider getNetworkingButtonsQueryProvider(DatabaseEntityHelper.DatabaseEntityAliases entity, String uuid) {
        String query = String.format("SELECT * FROM "+entity.name()+" WHERE UUID = '%s'", escapeQuotes(uuid));
        ListQueryProvider provide = new ListQueryProvider();
        provide.query = query;
        return provide;
    }

    /**
     * Builds the same plain full SELECT by uuid as getNetworkingButtonsQueryProvider.
     */
    public static ListQueryProvider getOptInOutQueryProvider(DatabaseEntityHelper.DatabaseEntityAliases entity, String uuid) {
        String query = String.format("SELECT * FROM "+entity.name()+" WHERE UUID = '%s'", escapeQuotes(uuid));
        ListQueryProvider provide = new ListQueryProvider();
        provide.query = query;
        return provide;
    }

    /**
     * Uses the full-statement pattern, but the row is kept only when TAGS is neither null nor ''.
     */
    public static ListQueryProvider getTagsQueryProvider(DatabaseEntityHelper.DatabaseEntityAliases entity, String uuid) {
        String query = String.format("SELECT * FROM "+entity.name()+" WHERE UUID = '%s'", escapeQuotes(uuid));
        query = query.concat(" AND "
                +"TAGS"+" NOT NULL and "+"TAGS"+" is not " +
                "''");


        ListQueryProvider provide = new ListQueryProvider();
        provide.query = query;
        return provide;
    }

    /**
     * Lists the brands whose uuids appear in the current item's BRANDS text column.
     */
    public static ListQueryProvider getRelatedBrandsQueryProvider(Context context,
                                                                  DatabaseEntityHelper.DatabaseEntityAliases mainEntity, String uuid) {
        ListQueryProvider queryProvider = new ListQueryProvider();
        String mainEntityTableName = DatabaseEntityHelper
                .getTableName(mainEntity);

        DatabaseEntityHelper.DatabaseEntityAliases relatedEntity = DatabaseEntityHelper.DatabaseEntityAliases.BRAND;
        String joinTableName = DatabaseEntityHelper
                .getTableName(relatedEntity);
        // This condition pins the main entity row and is passed to getAccessQuery as the base of
        // the where clause for the brand listing.
        String mainTableCondition = mainEntity
                + "." + EntityColumns.UUID
                + " = '" + escapeQuotes(uuid) + "'";
        String query = DBQueriesProvider.getAccessQuery(context, relatedEntity,
                mainTableCondition);
        // Uses a substring match rather than equality because one BRANDS value can hold several
        // brand uuids. For example, BRANDS "b1,b2" matches brand b2 through like '%b2%'.
        String joinCondition = mainEntityTableName
                + "." + BOOTH.BRANDS
                + " like '%' || "
                + DatabaseEntityHelper.DatabaseEntityAliases.BRAND
                + "."
                + EntityColumns.UUID
                + " || '%' ";
        // Only brand columns are returned, so each result row describes one brand.
        queryProvider.projection = new String[] { relatedEntity + ".*" };
        queryProvider.dbEntity = mainEntity;

        queryProvider.join = " join " + joinTableName + " on "
                + joinCondition;

        queryProvider.filterColumn = EntityColumns.NAME;
        queryProvider.query = query;
        // The sort order comes from the main entity, not from BRAND.
        queryProvider.sortOrder = DatabaseEntityHelper
                .getSortOrder(queryProvider.dbEntity);

        return queryProvider;
    }

    /**
     * Lists the locations of a booth, session or product. Any other entity leaves query and
     * projection unset and keeps only the bare " join LOCATION" clause.
     */
    public static ListQueryProvider getQueryProviderForLocationSection(Context context, DatabaseEntityHelper
                                                                                .DatabaseEntityAliases mainEntity, String uuid){
        ListQueryProvider queryProvider = null;

        DatabaseEntityHelper.DatabaseEntityAliases relatedEntity = DatabaseEntityHelper.DatabaseEntityAliases.LOCATION;
        queryProvider = new ListQueryProvider();

        // This plain join has no ON clause; the BOOTH and SESSION branches put the link condition
        // into the query text instead. The PRODUCT branch replaces the join completely.
        queryProvider.join = " join "+relatedEntity;


        queryProvider.dbEntity = mainEntity;
        // Case labels in a switch share one scope, so the query variable declared under BOOTH is
        // reused, after being assigned, under SESSION.
        switch (mainEntity){
            case BOOTH:
                DatabaseEntityHelper.DatabaseEntityAliases boothLocationEntity = DatabaseEntityHelper
                        .DatabaseEntityAliases.BOOTH_LOCATION;
                // The projection is one string listing several columns, so BOOTH_NUMBER and
                // ANNOTATION from the booth-location link come back beside the location's id, uuid
                // and ROW_TOP.
                queryProvider.projection = new String[]{relatedEntity+"."+
                        LOCATION._ID+","+relatedEntity+"."+
                        LOCATION.UUID+","+relatedEntity+"."+
                        LOCATION.ROW_TOP+","+
                        boothLocationEntity+"."+EntityColumns.BOOTH_LOCATION.BOOTH_NUMBER+", "+

                        boothLocationEntity+"."+
                        EntityColumns.BOOTH_LOCATION.ANNOTATION};
                // The booth's uuid is matched against BOOTH_LOCATION.BOOTH, and dbEntity switches
                // to BOOTH_LOCATION so that table is the one queried and sorted.
                String query = DBQueriesProvider.getAccessQuery(context, relatedEntity,
                        boothLocationEntity+"."+ EntityColumns.BOOTH+" = '"+ escapeQuotes(uuid)+"'");
                queryProvider.dbEntity = boothLocationEntity;
                // Ties each booth-location row to its LOCATION row. Without this condition the
                // plain join would pair every location with every booth-location row.
                query = query.concat(" and "+boothLocationEntity+"."+EntityColumns.BOOTH_LOCATION.LOCATION+
                        " = "+relatedEntity+"."+LOCATION.UUID);

                queryProvider.query = query;
                break;
            case SESSION:
                // Maps the session table name back to an alias. That alias then prefixes the
                // columns and becomes dbEntity.
                DatabaseEntityHelper.DatabaseEntityAliases sessionEntity = DatabaseEntityHelper.resolveToDatabaseEntity
                        (DatabaseEntityHelper.getTableName(mainEntity));
                queryProvider.projection = new String[] { relatedEntity + ".*"};
                query = DBQueriesProvider.getAccessQuery(context, relatedEntity,
                        sessionEntity+"."+ EntityColumns.UUID+" = '"+ escapeQuotes(uuid)+"'");
                queryProvider.dbEntity = sessionEntity;

                // A session stores its location uuid in SESSION.LOCATION, and equality here links
                // it to exactly that LOCATION row.
                query = query.concat(" and "+sessionEntity+"."+EntityColumns.SESSION.LOCATION+" = "+relatedEntity+"."+
                        LOCATION.UUID);

                queryProvider.query = query;
                break;
            // A product reaches its location in two hops: product to booth-location through the
            // booth uuid, then booth-location to location.
            case PRODUCT:
                DatabaseEntityHelper.DatabaseEntityAliases boothLocationAlias = DatabaseEntityHelper
                        .DatabaseEntityAliases.BOOTH_LOCATION;
                // BOOTH_LOCATION is written both through boothLocationAlias and directly; both
                // refer to the same alias.
                queryProvider.projection = new String[] { relatedEntity + ".*, "+boothLocationAlias+"."+
                        EntityColumns.BOOTH_LOCATION.BOOTH_NUMBER+", "+DatabaseEntityHelper
                        .DatabaseEntityAliases.BOOTH_LOCATION+"."+
                        EntityColumns.BOOTH_LOCATION.ANNOTATION};
                String joinBoothCondition = boothLocationAlias+"."+EntityColumns.BOOTH_LOCATION.BOOTH+" = "+
                        mainEntity+"."+EntityColumns.PRODUCT.BOOTH;

                String boothJoin = " join "+boothLocationAlias+" on "+
                        joinBoothCondition;

                String joinLocationCondition = boothLocationAlias+"."+EntityColumns.BOOTH_LOCATION.LOCATION+
                        " = "+relatedEntity+"."+LOCATION.UUID;

                String locationJoin = " join "+relatedEntity+" on "+joinLocationCondition;

                // The booth join must come first, because the location join's condition refers to
                // the booth-location alias.
                queryProvider.join = boothJoin+" "+locationJoin;

                // Here the link conditions live in the join, so the query only needs the product's
                // uuid.
                queryProvider.query = DBQueriesProvider.getAccessQuery(context, relatedEntity,
                        mainEntity+"."+ EntityColumns.UUID+" = '"+ escapeQuotes(uuid)+"'");
                break;
        }

        // Session entities use the shared session sort order, and all other entities use their
        // own. The check reads dbEntity after the branches above may have changed it.
        if(DatabaseUtils.isSessionEntity(queryProvider.dbEntity)){
            queryProvider.sortOrder = DatabaseEntityHelper
                    .getSessionSortByOrder();
        }else{
            queryProvider.sortOrder = DatabaseEntityHelper
                    .getSortOrder(queryProvider.dbEntity);
        }

        return queryProvider;
    }

    /**
     * Lists the people linked to a session through MODERATOR rows, excluding the organizer role,
     * and groups them by CATEGORY.
     */
    public static ListQueryProvider getQueryProviderForRelatedPeopleSection(Context context,
                                                                             DatabaseEntityHelper.DatabaseEntityAliases mainEntity, String uuid) {
        ListQueryProvider queryProvider = null;
        DatabaseEntityHelper.DatabaseEntityAliases relatedEntity = DatabaseEntityHelper.DatabaseEntityAliases.PERSON;

        // Despite its name, this variable holds the table name of the PERSON alias.
        String mainEntityTableName = DatabaseEntityHelper
                .getTableName(relatedEntity);
        DatabaseEntityHelper.DatabaseEntityAliases joinTableAlias = DatabaseEntityHelper.DatabaseEntityAliases.MODERATOR;


        queryProvider = new ListQueryProvider();

        queryProvider.projection = new String[]{relatedEntity+".*",
                joinTableAlias+"."+MODERATOR.CATEGORY};

        queryProvider.dbEntity = mainEntity;

        // The person table is joined without a condition. The moderator join is restricted only to
        // rows of this session, and the person link is added later in the query text.
        queryProvider.join = " join "+mainEntityTableName+
                " join "+joinTableAlias+" on "+
                joinTableAlias+"."+
                MODERATOR.SESSIONUUID+" = '"+escapeQuotes(uuid)+"'";

        String query = DBQueriesProvider.getAccessQuery(context, relatedEntity,
                mainEntity+"."+ EntityColumns.UUID+" = '"+ escapeQuotes(uuid)+"'");

        String joinCondition = relatedEntity+"."+
                PERSON.UUID+" = "+joinTableAlias+"."+
                MODERATOR.PERSON;

        // SQLite's IS NOT treats NULL as an ordinary value, so moderators with no category are
        // kept. Only 'organizer' rows are dropped.
        String roleCondition = joinTableAlias+"."+
                MODERATOR.CATEGORY+" is not 'organizer'";

        query = query + " and "+joinCondition+" and "+roleCondition;


        queryProvider.query = query;

        // The category becomes the section header column, so people appear grouped by moderator
        // role.
        queryProvider.sectionColumnName = EntityColumns.CATEGORY;

        queryProvider.filterColumn = EntityColumns.NAME;

        //accedemos desde session hacia una tabla de relación con persona
        String custom = DatabaseEntityHelper.getRelatedModeratorSortOrder(context,
                queryProvider);
        // When no custom order exists, sortOrder is left untouched.
        if(custom!= null){
            queryProvider.sortOrder = custom;
        }

        return queryProvider;
    }

    /**
     * Returns a fragment that already starts with " and ", ready to append to an existing
     * condition. When isAll is true, includeSubSessions is ignored.
     */
    public static String getRelatedSessionQuery(boolean isAll, boolean isPreviewSession,
                                                 boolean includeSubSessions) {

        String result;
        if(isAll){
            if(isPreviewSession) {
                result  = " and " +
                        DBQueriesProvider.getPreviewSessionsQuery(null);
            } else {
                result  = " and " +
                        DBQueriesProvider.getSessionsQuery(null);
            }
        } else {
            // In the not-all case, the last two flags go to DBQueriesProvider in mirrored
            // positions: without sub-sessions they are true, false, and with sub-sessions they are
            // false, true.
            if(isPreviewSession && !includeSubSessions){
                result = " and "+
                        DBQueriesProvider.getPreviewSessionsQuery(null, false,
                                true, false);
            }else if(isPreviewSession && includeSubSessions){
                result = " and "+ DBQueriesProvider.getPreviewSessionsQuery(null, false, false,
                        true);
            }else if (!isPreviewSession && !includeSubSessions){
                result = " and "+
                        DBQueriesProvider.getSessionsQuery(null, false,
                                true, false);
            } else {
                result = " and "+ DBQueriesProvider.getSessionsQuery(null, false, false,
                        true);
            }
        }

        return result;
    }

    /**
     * Returns the PERSON row named in the main entity's CONTACT_PERSON column, reading that column
     * as defined for BOOTH.
     */
    public static ListQueryProvider getRelatedContactPersonQueryProvider(Context context,
            DatabaseEntityHelper.DatabaseEntityAliases mainEntity,
            String uuid) {
        DatabaseEntityHelper.DatabaseEntityAliases relatedEntity = DatabaseEntityHelper.DatabaseEntityAliases.PERSON;


        String query = DBQueriesProvider.getAccessQuery(context, relatedEntity,
                mainEntity+"."+ EntityColumns.UUID+" = '"+ escapeQuotes(uuid)+"'");

        // The person link is placed in the where clause, because the join below has no ON clause.
        String joinCondition = mainEntity+"."+ BOOTH.CONTACT_PERSON+" = "+
                relatedEntity+"."+ PERSON.UUID;

        ListQueryProvider queryProvider = new ListQueryProvider();
        queryProvider.projection = new String[] { relatedEntity + ".*" };
        queryProvider.dbEntity = mainEntity;
        queryProvider.join = " join "+relatedEntity;
        queryProvider.query = query.concat(" and ").concat(joinCondition);
        queryProvider.sortOrder = DatabaseEntityHelper
                .getSortOrder(queryProvider.dbEntity);
        return queryProvider;
    }

    /**
     * Returns the parent session of the given session through a self-join in a sub-query, together
     * with the parent's track name and colour.
     */
    public static ListQueryProvider getRelatedParentSessionQueryProvider(Context context,
                                                                         DatabaseEntityHelper.DatabaseEntityAliases entity,
                                                                         String uuid) {
        // A second alias for the same table, formed by appending "1", lets the sub-query tell the
        // child row apart from the parent row.
        String secondClassSession = entity+"1";
        String access = DBQueriesProvider.getAccessQuery(context,  entity,
                entity + "."+ EntityColumns.UUID+" = '" + escapeQuotes(uuid) + "'");

        String join = entity+"."+ EntityColumns.SESSION.PARENT+" = "+secondClassSession+"."+ EntityColumns
                .SESSION.UUID;
        // Selects the parent's uuid. The child row is fixed by the access condition on the given
        // uuid, and the parent is the row whose UUID equals the child's PARENT. For example,
        // session S with PARENT P yields P.
        String subQuery =
                "select "+secondClassSession+"."+
                        EntityColumns.SESSION.UUID+
                        " from "+entity+" join "+entity+" as "+secondClassSession+" where "+
                        join+" and "+access;
        String trackTableName = DatabaseEntityHelper
                .getTableName(DatabaseEntityHelper.DatabaseEntityAliases.TRACK);

        ListQueryProvider queryProvider = new ListQueryProvider();
        queryProvider.projection = new String[] {
                entity + ".*",
                trackTableName + "."+ EntityColumns.TRACK.SHORT_TITLE+" as trackName",
                trackTableName + "."+ EntityColumns.TRACK.COLOR+" as trackColor"
        };
        queryProvider.alias = entity;
        queryProvider.dbEntity = entity;

        // A left join keeps a parent session that has no track; trackName and trackColor are then
        // null.
        queryProvider.join = "left join "+trackTableName+" on "+
                trackTableName+"."+ EntityColumns.UUID+" = "+
                entity+"."+ EntityColumns.TRACK_UUID;

        // The sub-query is compared with "=", so its first row is used. When the session has no
        // parent, the sub-query is empty and no row matches.
        queryProvider.query = entity+"."+ EntityColumns.SESSION.UUID+
                " = (" + subQuery + ") ";

        return queryProvider;
    }

    /**
     * Matches the booth by uuid, and only when it has portrait text or a portrait image.
     */
    public static ListQueryProvider getCompanyPortraitQueryProvider(final String uuid) {
        String uuidQuery = EntityColumns.UUID+" = '"+escapeQuotes(uuid)+"'";
        // AND binds tighter than OR, so this reads as (text present) OR (image present). The outer
        // parentheses keep the OR from escaping the uuid condition it is joined to.
        final String companyPortraitQuery = "(" + BOOTH.PORTRAIT_TEXT + " IS NOT NULL " +
                "AND "+ BOOTH.PORTRAIT_TEXT+" IS NOT '' OR "+
                BOOTH.PORTRAIT_IMAGE_FULL_URL + " IS NOT NULL "+
                "AND "+BOOTH.PORTRAIT_IMAGE_FULL_URL+" IS NOT '')";

        ListQueryProvider queryProvider = new ListQueryProvider();
        queryProvider.dbEntity = DatabaseEntityHelper.DatabaseEntityAliases.BOOTH;
        queryProvider.query = uuidQuery.concat(" and ").concat(companyPortraitQuery);
        queryProvider.sortOrder = DatabaseEntityHelper.getSortOrder(queryProvider.dbEntity);

        return queryProvider;
    }

    /**
     * Works like getRelatedBrandsQueryProvider, but for product categories listed in the
     * PRODUCTCATEGORIES column.
     */
    public static ListQueryProvider getRelatedCategoriesQueryProvider(Context context,
                                                                  DatabaseEntityHelper.DatabaseEntityAliases mainEntity, String uuid) {
        ListQueryProvider queryProvider = new ListQueryProvider();
        String mainEntityTableName = DatabaseEntityHelper
                .getTableName(mainEntity);

        DatabaseEntityHelper.DatabaseEntityAliases relatedEntity = DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT_CATEGORY;
        String joinTableName = DatabaseEntityHelper
                .getTableName(relatedEntity);
        String mainTableCondition = mainEntity
                + "." + EntityColumns.UUID
                + " = '" + escapeQuotes(uuid) + "'";
        String query = DBQueriesProvider.getAccessQuery(context, relatedEntity,
                mainTableCondition);
        // A substring match, because one PRODUCTCATEGORIES value can hold several category uuids.
        String joinCondition = mainEntityTableName
                + "." + BOOTH.PRODUCTCATEGORIES
                + " like '%' || "
                + DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT_CATEGORY
                + "."
                + EntityColumns.UUID
                + " || '%' ";
        queryProvider.projection = new String[] { relatedEntity + ".*" };
        queryProvider.dbEntity = mainEntity;
        queryProvider.join = " join " + joinTableName + " on "
                + joinCondition;

        queryProvider.filterColumn = EntityColumns.NAME;
        queryProvider.query = query;
        // Unlike the brand builder, the sort order comes from the category entity instead of the
        // main entity.
        queryProvider.sortOrder = DatabaseEntityHelper
                .getSortOrder(relatedEntity);

        return queryProvider;
    }

    /**
     * Returns the booth behind a session or product, with its track name and colour.
     */
    public static ListQueryProvider getRelatedCompaniesQueryProvider(Context context,
            DatabaseEntityHelper.DatabaseEntityAliases mainEntity,
            String uuid) {
        DatabaseEntityHelper.DatabaseEntityAliases relatedEntity = DatabaseEntityHelper.DatabaseEntityAliases.BOOTH;

        DatabaseEntityHelper.DatabaseEntityAliases trackEntity = DatabaseEntityHelper.DatabaseEntityAliases.TRACK;
        String projectionTrackName = trackEntity+"."+ EntityColumns.TRACK.SHORT_TITLE+" as trackName";
        String projectionTrackColor = trackEntity+"."+ EntityColumns.TRACK.COLOR+" as trackColor";


        ListQueryProvider queryProvider = new ListQueryProvider();
        queryProvider.projection = new String[] { relatedEntity + ".*",
                projectionTrackName, projectionTrackColor };

        queryProvider.dbEntity = mainEntity;

        String mainTableCondition = mainEntity
                + "." + EntityColumns.UUID
                + " = '" + escapeQuotes(uuid) + "'";

        String query = DBQueriesProvider.getAccessQuery(context, relatedEntity,
                mainTableCondition);

        // Despite its name, this condition links the booth to its track. The left join keeps
        // booths that have no track.
        String sponsorCondition = relatedEntity+"."+
                BOOTH.TRACK_UUID+" = "+trackEntity+"."+
                EntityColumns.TRACK.UUID;

        String trackJoinCondition = " left join "+trackEntity+" on "+
                sponsorCondition;
        String joinCondition = null ;

        // For a session the booth is its SPONSORED_BY. For a product it is the product's BOOTH
        // column. Other entities leave joinCondition null.
        switch (mainEntity){
            case SESSION:
                joinCondition = relatedEntity+"."+ BOOTH.UUID+" = "+
                        mainEntity+"."+ EntityColumns.SESSION.SPONSORED_BY;
                break;
            case PRODUCT:
                joinCondition = mainEntity+"."+ EntityColumns.PRODUCT.BOOTH+" = "+
                        relatedEntity+"."+ BOOTH.UUID;
        }

        // The booth must be joined before the track join, because the track condition refers to
        // the booth alias.
        queryProvider.join =  " join " + relatedEntity + " on "
                + joinCondition + " "+ trackJoinCondition;

        queryProvider.query = query;
        if(DatabaseUtils.isSessionEntity(queryProvider.dbEntity)){
            queryProvider.sortOrder = DatabaseEntityHelper
                    .getSessionSortByOrder();
        }else{
            queryProvider.sortOrder = DatabaseEntityHelper
                    .getSortOrder(queryProvider.dbEntity);
        }

        return queryProvider;
    }

    /**
     * Lists documents whose uuids appear in the main entity's DOCUMENTS text column.
     */
    public static ListQueryProvider getRelatedDocumentsQueryProvider(Context context,
            DatabaseEntityHelper.DatabaseEntityAliases mainEntity,
            String uuid) {
        ListQueryProvider queryProvider = new ListQueryProvider();
        String mainEntityTableName = DatabaseEntityHelper
                .getTableName(mainEntity);

        DatabaseEntityHelper.DatabaseEntityAliases relatedEntity = DatabaseEntityHelper.DatabaseEntityAliases.DOCUMENT;
        String joinTableName = DatabaseEntityHelper
                .getTableName(relatedEntity);
        String mainTableCondition = mainEntity
                + "." + EntityColumns.UUID
                + " = '" + escapeQuotes(uuid) + "'";
        String query = DBQueriesProvider.getAccessQuery(context, relatedEntity,
                mainTableCondition);
        // A substring match, because one DOCUMENTS value can hold several document uuids.
        String joinCondition = mainEntityTableName
                + "." + BOOTH.DOCUMENTS
                + " like '%' || "
                + DatabaseEntityHelper.DatabaseEntityAliases.DOCUMENT
                + "."
                + EntityColumns.UUID
                + " || '%' ";
        queryProvider.projection = new String[] { relatedEntity + ".*" };
        queryProvider.dbEntity = mainEntity;
        queryProvider.join = " join " + joinTableName + " on "
                + joinCondition;

        queryProvider.filterColumn = EntityColumns.NAME;
        queryProvider.query = query;

        // Session detail screens use the shared session sort order, and other entities use their
        // own.
        if(DatabaseUtils.isSessionEntity(queryProvider.dbEntity)){
            queryProvider.sortOrder = DatabaseEntityHelper
                    .getSessionSortByOrder();
        }else{
            queryProvider.sortOrder = DatabaseEntityHelper
                    .getSortOrder(queryProvider.dbEntity);
        }

        return queryProvider;
    }


    /**
     * Treats uuid as a booth uuid and lists the products whose BOOTH column equals it.
     */
    public static ListQueryProvider getRelatedProductsQueryProvider(Context context, String uuid) {
        ListQueryProvider queryProvider = new ListQueryProvider();
        DatabaseEntityHelper.DatabaseEntityAliases mainEntity = DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT;

        // The column is written without a table prefix, so it refers to the PRODUCT table queried
        // here.
        String query = DBQueriesProvider.getAccessQuery(context, mainEntity,
                EntityColumns.PRODUCT.BOOTH+" ='"+escapeQuotes(uuid)+"'");

        queryProvider.dbEntity = mainEntity;
        queryProvider.query = query;
        queryProvider.sortOrder = DatabaseEntityHelper
                .getSortOrder(queryProvider.dbEntity);

        return queryProvider;
    }

    /**
     * Lists the enclosure rows of one news item, looked up by EVENT_NEWS_UUID. No sort order is
     * set.
     */
    public static ListQueryProvider getNewsEnclosuresQueryProvider(String uuid) {
        ListQueryProvider queryProvider = new ListQueryProvider();
        queryProvider.dbEntity = DatabaseEntityHelper.DatabaseEntityAliases.EVENT_NEWS_ENCLOSURES;
        queryProvider.query = EntityColumns.EVENT_NEWS_ENCLOSURES.EVENT_NEWS_UUID+"='"+escapeQuotes(uuid)+"'";
        return queryProvider;
    }

    /**
     * Selects the news row itself by uuid.
     */
    public static ListQueryProvider getNewsHeaderQueryProvider(String uuid) {
        ListQueryProvider queryProvider = new ListQueryProvider();
        queryProvider.dbEntity = DatabaseEntityHelper.DatabaseEntityAliases.EVENT_NEWS;
        queryProvider.query = EntityColumns.UUID+"='"+escapeQuotes(uuid)+"'";
        return queryProvider;
    }

    /**
     * Selects the news row only when LINK is not null. An empty-string link still passes this
     * test.
     */
    public static ListQueryProvider getLinkQueryProvider(String uuid) {
        ListQueryProvider queryProvider = new ListQueryProvider();
        queryProvider.dbEntity = DatabaseEntityHelper.DatabaseEntityAliases.EVENT_NEWS;
        queryProvider.query = EntityColumns.UUID+"='"+escapeQuotes(uuid)+"' and "+EntityColumns.EVENT_NEWS.LINK+" is not null";
        return queryProvider;
    }

    /**
     * Lists sessions related to the main entity, with each session's track name and colour. The
     * branch is chosen by the alias ordinal, and a default ordinal leaves join and query unset.
     */
    public static ListQueryProvider getRelatedSessionsQueryProvider(Context context,
            DatabaseEntityHelper.DatabaseEntityAliases mainEntity, String uuid,
                                                                     boolean isAllRelatedSessionsSection,
                                                                     boolean isPreviewSession,
                                                                     boolean includeSubSessions) {
        ListQueryProvider queryProvider = null;
        DatabaseEntityHelper.DatabaseEntityAliases relatedEntity = DatabaseEntityHelper.DatabaseEntityAliases.SESSION;
        DatabaseEntityHelper.DatabaseEntityAliases trackEntity = DatabaseEntityHelper.DatabaseEntityAliases.TRACK;
        String projectionTrackName = trackEntity+"."+ EntityColumns.TRACK.SHORT_TITLE+" as trackName";
        String projectionTrackColor = trackEntity+"."+
                EntityColumns.TRACK.COLOR+" as trackColor";

        String mainTableCondition = mainEntity
                + "." + EntityColumns.UUID
                + " = '" + escapeQuotes(uuid) + "'";



        queryProvider = new ListQueryProvider();
        queryProvider.projection = new String[] { relatedEntity + ".*",
                projectionTrackName, projectionTrackColor};
        queryProvider.dbEntity = mainEntity;

        // This default order sorts first by the main entity and then by session. Several branches
        // below replace it.
        String sortOrder = DatabaseEntityHelper.getSortOrder(queryProvider.dbEntity);
        queryProvider.sortOrder = sortOrder + " , "+DatabaseEntityHelper.getSessionSortByOrder();

        // The fragment begins with " and ", so each branch appends it directly to its condition.
        String relatedSessionsQuery = DetailViewSectionQueryFactory.getRelatedSessionQuery(
                isAllRelatedSessionsSection, isPreviewSession, includeSubSessions);

        String trackCondition = relatedEntity+"."+
                EntityColumns.SESSION.TRACK_UUID+" = "+
                trackEntity+"."+
                EntityColumns.TRACK.UUID;

        String trackJoinCondition = " left join "+trackEntity+" on "+
                trackCondition;

        String joinCondition;

        // cases are the ordinals of the entity aliases
        switch (mainEntity.ordinal()) {
            // Sessions sponsored by this item: the main row's uuid is matched against
            // SESSION.SPONSORED_BY.
            case 7:
                joinCondition = mainEntity
                        + "." + BOOTH.UUID
                        + " = "+relatedEntity+"." + EntityColumns.SESSION.SPONSORED_BY;

                queryProvider.join = " join " + relatedEntity + " on "
                    + joinCondition +" "+trackJoinCondition;

                queryProvider.query = DBQueriesProvider.getAccessQuery(context, relatedEntity,
                        mainTableCondition)+relatedSessionsQuery;
                break;

            // Only the track is joined here. The condition selects rows whose PARENT equals the
            // uuid, so the result is the item's direct children, sorted by the session order
            // alone.
            case 3:

                queryProvider.join = trackJoinCondition;

                queryProvider.query = mainEntity + "." + EntityColumns.PARENT
                        + " = '" + escapeQuotes(uuid) + "'" + relatedSessionsQuery;

                queryProvider.sortOrder = DatabaseEntityHelper
                        .getSessionSortByOrder();

                break;
            // Sessions a person takes part in: rows are read from MODERATOR and filtered by the
            // person's uuid, each moderator row is joined to its session, and the results are
            // sorted by moderator order and then by session order.
            case 9:
            case 8:
            case 12:

                queryProvider.dbEntity = DatabaseEntityHelper.DatabaseEntityAliases.MODERATOR;
                String query = DBQueriesProvider.getAccessQuery(context, relatedEntity,
                        DatabaseEntityHelper.DatabaseEntityAliases.MODERATOR+"."+
                                MODERATOR.PERSON+" = '"+escapeQuotes(uuid)+"'");

                String addjoinCondition = DatabaseEntityHelper.DatabaseEntityAliases.MODERATOR+"."+
                        MODERATOR.SESSIONUUID+" = "+
                        relatedEntity + "." + EntityColumns.SESSION.UUID;

                String addjoin = " join "+relatedEntity+" on "+addjoinCondition;

                queryProvider.join = addjoin+" "+trackJoinCondition;

                queryProvider.sortOrder = DatabaseEntityHelper
                        .getSortOrder(queryProvider.dbEntity)+" , "+DatabaseEntityHelper.getSessionSortByOrder();

                queryProvider.query = query+relatedSessionsQuery;

                break;

            // Sessions held at a location, reached through SESSION.LOCATION.
            case 22:
            case 15:
                joinCondition = mainEntity
                        + "."+ LOCATION.UUID+" = "+relatedEntity+"." +
                        EntityColumns.SESSION.LOCATION;
                queryProvider.join = " join " + relatedEntity + " on "
                        + joinCondition +" "+trackJoinCondition;


                // This event setting decides whether child sessions are listed under a location as
                // well.
                boolean hasToShowSubSessions = CurrentEventConfigurationProvider
                        .isShowSubsessionsInLocationEnabled();

                String locationCondition = "";

                // The match is a substring test, so a LOCATION value holding several location
                // uuids still matches. When the setting is off, "PARENT is null" keeps only
                // top-level sessions.
                if(hasToShowSubSessions){
                    locationCondition +=
                            EntityColumns.SESSION.LOCATION + " like '%" + escapeQuotes(uuid) + "%'";
                }else{
                    locationCondition +=
                            EntityColumns.SESSION.LOCATION + " like '%" + escapeQuotes(uuid) + "%' and "+
                            EntityColumns.SESSION.PARENT+" is null";

                }

                // The flag fragment goes after the location condition, before both are passed to
                // getAccessQuery.
                locationCondition += relatedSessionsQuery;
                queryProvider.query = DBQueriesProvider.getAccessQuery(context, relatedEntity,
                        locationCondition);

                break;

            default:
                break;
        }
        return queryProvider;
    }

    /**
     * Matches the item by uuid and, for the entity kinds that support the given poll type, also
     * requires the poll link to be non-empty. In every other case only the uuid condition is used
     * and projection stays unset.
     */
    public static ListQueryProvider getPollQueryProvider(
            DatabaseEntityHelper.DatabaseEntityAliases entity, String uuid,
                                                          String pollType) {
        String uuidQuery = EntityColumns.UUID+" = '"+escapeQuotes(uuid)+"'";
        String pollQuery = null;
        ListQueryProvider queryProvider = new ListQueryProvider();
        queryProvider.dbEntity = entity;
        // Surveys and ratings are allowed for session and person entities; questions and votings
        // only for sessions.
        switch (pollType){
            case "survey" :
                if(DatabaseUtils.isSessionEntity(entity) || DatabaseUtils.isPersonEntity(entity)) {
                    // length(...) > 0 drops both null links and empty-string links, because
                    // length(NULL) is NULL and fails the comparison.
                    pollQuery = " (" +
                            "length(" + EntityColumns.SESSION.SURVEY_LINK + ") >0)";
                    queryProvider.projection = new String[]{
                            entity+"."+ EntityColumns._ID,
                            entity+"."+ EntityColumns.SURVEY_LINK
                    };
                }
                break;
            case "question":
                if(DatabaseUtils.isSessionEntity(entity)){
                    pollQuery = " (" +
                            "length(" + EntityColumns.SESSION.QUESTION_LINK + ") >0)";
                    queryProvider.projection = new String[]{
                            entity+"."+ EntityColumns._ID,
                            entity+"."+ EntityColumns.QUESTION_LINK
                    };
                }


                break;
            case "voting":
                if(DatabaseUtils.isSessionEntity(entity)){
                    pollQuery = " (" +
                            "length(" + EntityColumns.SESSION.VOTING_LINK + ") >0)";
                    queryProvider.projection = new String[]{
                            entity+"."+ EntityColumns._ID,
                            entity+"."+ EntityColumns.VOTING_LINK
                    };
                }

                break;
            case "rating":
                if(DatabaseUtils.isSessionEntity(entity) || DatabaseUtils.isPersonEntity(entity)) {
                    pollQuery = " (" +
                            "length(" + EntityColumns.SESSION.RATING_LINK + ") >0)";
                    queryProvider.projection = new String[]{
                            entity+"."+ EntityColumns._ID,
                            entity+"."+ EntityColumns.RATING_LINK
                    };
                }
                break;
            default:
                break;
        }
        
        // TextUtils.isEmpty is true for null as well, so an unsupported type or entity falls back
        // to the plain uuid condition.
        if(!TextUtils.isEmpty(pollQuery)){
            queryProvider.query = uuidQuery.concat(" and ").concat(pollQuery);
        }else{
            queryProvider.query = uuidQuery;
        }
        return queryProvider;
    }



    /**
     * Matches one row of the given entity by uuid and sorts with that entity's own order.
     */
    public static ListQueryProvider getUuidQueryProvider(
            DatabaseEntityHelper.DatabaseEntityAliases mainEntity, String uuid) {
        ListQueryProvider provider = new ListQueryProvider();
        provider.dbEntity = mainEntity;
        provider.query = EntityColumns.UUID+" = '"+escapeQuotes(uuid)+"'";
        provider.sortOrder = DatabaseEntityHelper
                .getSortOrder(mainEntity);

        return provider;
    }

    /**
     * Matches the row by uuid, but only when its description text is present.
     */
    public static ListQueryProvider getDescriptionQueryProvider(DatabaseEntityHelper
                                                                         .DatabaseEntityAliases mainEntity, String uuid) {
        String descColumnName = EntityColumns.DESCRIPTION;
        // Event news keep their text in SUMMARY instead of DESCRIPTION.
        if(DatabaseUtils.isEventNewsEntity(mainEntity)){
            descColumnName = EntityColumns.SUMMARY;
        }
        String uuidQuery = EntityColumns.UUID+" = '"+escapeQuotes(uuid)+"'";
        // Rejects both null and '' so that an empty description section is never produced.
        String descQuery = descColumnName+" is not null and "+descColumnName+" is not " +
                "''";

        ListQueryProvider provider = new ListQueryProvider();
        provider.dbEntity = mainEntity;
        provider.query = uuidQuery.concat(" and ").concat(descQuery);
        if(DatabaseUtils.isSessionEntity(provider.dbEntity)){
            provider.sortOrder = DatabaseEntityHelper
                    .getSessionSortByOrder();
        }else{
            provider.sortOrder = DatabaseEntityHelper
                    .getSortOrder(provider.dbEntity);
        }
        return provider;
    }

    /**
     * Matches the row by uuid and, for known entity kinds, also requires the column used as the
     * header title to be non-empty. A null entity throws NullPointerException at the switch.
     */
    public static ListQueryProvider getHeaderQueryProvider(DatabaseEntityHelper
                                                                    .DatabaseEntityAliases
                                                            mainEntity, String uuid) {
        String uuidQuery = EntityColumns.UUID+" = '"+escapeQuotes(uuid)+"'";
        String headQuery = null;

        ListQueryProvider provider = new ListQueryProvider();
        provider.dbEntity = mainEntity;

        // Booths, sessions and products need TITLE, locations need DETAIL_TITLE, speakers and
        // persons need FULL_NAME, and the more tab needs VALUE_FULL_URL. Any other entity falls
        // through with headQuery still null.
        switch (provider.dbEntity){
            case BOOTH:
            case SESSION:
            case PRODUCT:
                headQuery = EntityColumns.TITLE+" is not null and "+EntityColumns.TITLE+" is not ''";

                break;
            case LOCATION:
                headQuery = EntityColumns.DETAIL_TITLE+" is not null and "+EntityColumns
                        .DETAIL_TITLE+" is not ''";

                break;
            case SPEAKER:
            case PERSON:
                headQuery = EntityColumns.FULL_NAME+" is not null and "+EntityColumns.FULL_NAME+" is" +
                        " not ''";

                break;
            case MORE_TAB:
                headQuery = EntityColumns.MORE_TAB.VALUE_FULL_URL+" is not null and "+EntityColumns
                        .MORE_TAB.VALUE_FULL_URL+" is not ''";

                break;


        }
        if(headQuery!= null){
            provider.query = uuidQuery.concat(" and ").concat(headQuery);
        }else{
            provider.query = uuidQuery;
        }
        provider.sortOrder = DatabaseEntityHelper.getSortOrder(provider.dbEntity);

        return provider;
    }

    /**
     * Doubles each single quote so the value can sit inside a '...' SQL literal; for example,
     * O'Brien becomes O''Brien. Null comes back as null, and when it is concatenated into a string
     * Java writes the text "null".
     */
    private static String escapeQuotes(String value) {
        return value == null ? null : value.replace("'", "''");
    }

}
