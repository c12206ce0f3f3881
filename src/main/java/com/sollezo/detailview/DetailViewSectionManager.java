/*
 * Decides, for an entity's detail view, which sections appear, in what order, and how their
 * headers look. Each method is static and stateless, and each reads the current event
 * configuration through CurrentEventConfigurationProvider. getDetailViewSectionTitlesList builds
 * the ordered section list: it starts from the configured sections, adds implied sections, and
 * then strips out every name that the two action lookups return as a button. getSectionTitle
 * resolves a display title for each section. getGroupView and the is* predicates then decide how
 * each section header and its rows are drawn and whether they respond to taps.
 */
package com.sollezo.detailview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollezo.LocalizationManager;
import com.sollezo.R;
import com.sollezo.database.DatabaseEntityHelper;
import com.sollezo.database.DatabaseUtils;
import com.sollezo.database.generated.EntityColumns;
import com.sollezo.detailview.sections.DetailViewButton;
import com.sollezo.eventsmanager.CurrentEventConfigurationProvider;
import com.sollezo.favorites.FavoritesManager;
import com.sollezo.nativenetworking.NetworkingManager;
import com.sollezo.utils.ColorUtils;
import com.sollezo.widget.MegTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class DetailViewSectionManager {

    /**
     * Returns false when the name matches a hidden entry, ignoring case, and true otherwise. A
     * null name is never matched, so null returns true. The array is rebuilt on every call.
     */
    public static boolean shouldShowSectionTitle(String groupTitle) {
        String[] hiddenTitles = new String[] {
            "header",
            "primary_actions",
            "news_header",
            "share",
            "delete",
            "logout",
            "download",
            "survey",
            "question",
            "rating",
            "voting",
            "networking_buttons",
            "link",
            "news_description",
            "tags",
            "edit",
            "availability",
            "change_password",
            "message",
            "meeting",
            "favorite",
            "recurring",
            "locate_in_map",
            "add_to_contacts",
            "add_to_calendar",
            "related_sessions",
            "related_preview_sessions",
            "all_related_sessions",
            "all_related_preview_sessions",
            "related_sub_sessions",
            "related_sub_preview_sessions",
            "related_people"
        };

        // Linear scan over the hidden names. The null check sits inside the loop, so a null title
        // simply falls through to true.
        for (String hiddenTitle : hiddenTitles) {
            if (groupTitle != null && groupTitle.equalsIgnoreCase(hiddenTitle)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Maps the alias to an entity and returns that entity's configured primary action names. The
     * result is always a new, mutable ArrayList. It is empty when the alias resolves to no entity,
     * when the entity has no case below, or when the configuration returns null.
     */
    public static ArrayList<String> getDetailViewPrimaryActionsForEntity(Context context, DatabaseEntityHelper.DatabaseEntityAliases entityAlias, String entityId) {
        EntityColumns.Entities entity = DatabaseEntityHelper.resolveEntity(entityAlias);
        if (entity == null) return new ArrayList<String>();

        String[] primaryActions = null;

        switch (entity) {
            case ATTENDEES:
                // An attendee entry gets the attendee action set unless entityId is the logged-in
                // attendee. In that case the viewer is looking at their own profile, so the
                // profile action set is used instead.
                if (!NetworkingManager.getInstance(context).isLoggedAttendee(entityId)) {
                    primaryActions = CurrentEventConfigurationProvider.getAttendeePrimaryActions();
                }
                else {
                    primaryActions = CurrentEventConfigurationProvider.getProfilePrimaryActions();
                }
                break;

            case PERSON:
                primaryActions = CurrentEventConfigurationProvider.getPersonPrimaryActions();
                break;

            case MORE_TAB:
                primaryActions = CurrentEventConfigurationProvider.getMoreTabItemPrimaryActions();
                break;

            case SESSION:
                primaryActions = CurrentEventConfigurationProvider.getSessionPrimaryActions();
                break;

            case PRODUCT:
                primaryActions = CurrentEventConfigurationProvider.getProductPrimaryActions();
                break;

            case BOOTH:
                primaryActions = CurrentEventConfigurationProvider.getExhibitorPrimaryActions();
                break;

            case SCAN:
                primaryActions = CurrentEventConfigurationProvider.getScanPrimaryActions();
                break;

            case LOCATION:
                primaryActions = CurrentEventConfigurationProvider.getLocationPrimaryActions();
                break;

            case EVENT_NEWS:
                primaryActions = CurrentEventConfigurationProvider.getNewsPrimaryActions();
                break;

            // Any other entity keeps primaryActions null and so yields an empty list.
            default:
                break;
        }

        if (primaryActions == null) return new ArrayList<String>();

        // Copied into a new ArrayList so that callers can add or remove items without changing the
        // configuration array.
        return new ArrayList<String>(Arrays.asList(primaryActions));
    }

    /**
     * Same resolution as the primary lookup but for secondary actions, including the
     * logged-in-attendee versus profile split. It returns a new mutable list, which is empty for
     * unresolved or unhandled entities or a null configuration.
     */
    public static ArrayList<String> getDetailViewSecondaryActionsForEntity(Context context, DatabaseEntityHelper.DatabaseEntityAliases entityAlias, String entityId) {
        EntityColumns.Entities entity = DatabaseEntityHelper.resolveEntity(entityAlias);
        if (entity == null) return new ArrayList<String>();

        String[] secondaryActions = null;

        switch (entity) {
            case ATTENDEES:
                if (!NetworkingManager.getInstance(context).isLoggedAttendee(entityId)) {
                    secondaryActions = CurrentEventConfigurationProvider.getAttendeeSecondaryActions();
                }
                else {
                    secondaryActions = CurrentEventConfigurationProvider.getProfileSecondaryActions();
                }
                break;

            case PERSON:
                secondaryActions = CurrentEventConfigurationProvider.getPersonSecondaryActions();
                break;

            case MORE_TAB:
                secondaryActions = CurrentEventConfigurationProvider.getMoreTabItemSecondaryActions();
                break;

            case SESSION:
                secondaryActions = CurrentEventConfigurationProvider.getSessionSecondaryActions();
                break;

            case PRODUCT:
                secondaryActions = CurrentEventConfigurationProvider.getProductSecondaryActions();
                break;

            case BOOTH:
                secondaryActions = CurrentEventConfigurationProvider.getExhibitorSecondaryActions();
                break;

            case SCAN:
                secondaryActions = CurrentEventConfigurationProvider.getScanSecondaryActions();
                break;

            case LOCATION:
                secondaryActions = CurrentEventConfigurationProvider.getLocationSecondaryActions();
                break;

            case EVENT_NEWS:
                secondaryActions = CurrentEventConfigurationProvider.getNewsSecondaryActions();
                break;

            default:
                break;
        }

        if (secondaryActions == null) return new ArrayList<String>();

        return new ArrayList<String>(Arrays.asList(secondaryActions));
    }

    /**
     * Builds the ordered list of section names for one entity's detail view, and returns a
     * LinkedList. The configured sections are copied, implied sections are inserted at fixed
     * positions, and tags and every primary or secondary action name are removed. Survey-related
     * and styled-description sections are then added. An unresolved alias or an entity without
     * configured sections gives an empty list.
     */
    public static List<String> getDetailViewSectionTitlesList(Context context, DatabaseEntityHelper.DatabaseEntityAliases alias, String entityId) {
        EntityColumns.Entities entity = DatabaseEntityHelper.resolveEntity(alias);
        if (entity == null) return new ArrayList<String>();

        String[] detailViewSections = null;

        // The action lists are fetched before any list editing because their names are removed
        // from the section list further down.
        List<String> primaryActions  = DetailViewSectionManager.getDetailViewPrimaryActionsForEntity(context, alias, entityId);
        List<String> secondaryActions = DetailViewSectionManager.getDetailViewSecondaryActionsForEntity(context, alias, entityId);

        switch (entity) {
            case PERSON:
                detailViewSections = CurrentEventConfigurationProvider.getPersonDetailSections();
                break;

            case MORE_TAB:
                detailViewSections = CurrentEventConfigurationProvider.getMoreTabDetailSections();
                break;

            case EVENT_NEWS:
                detailViewSections = CurrentEventConfigurationProvider.getNewsFeedDetailSections();
                break;

            case SESSION:
                detailViewSections = CurrentEventConfigurationProvider.getSessionDetailSections();
                break;

            case PRODUCT:
                detailViewSections = CurrentEventConfigurationProvider.getProductDetailSections();
                break;

            // Unlike the action lookups, attendee sections do not depend on whether entityId is
            // the logged-in attendee.
            case ATTENDEES:
                detailViewSections = CurrentEventConfigurationProvider.getAttendeeDetailSections();
                break;

            case BOOTH:
                detailViewSections = CurrentEventConfigurationProvider.getExhibitorDetailSections();
                break;

            case SCAN:
                detailViewSections = CurrentEventConfigurationProvider.getScanDetailSections();
                break;

            case LOCATION:
                detailViewSections = CurrentEventConfigurationProvider.getLocationDetailSections();
                break;

            default:
                break;
        }

        if (detailViewSections == null) return new ArrayList<String>();

        ArrayList<String> detailViewSectionsList = new ArrayList<String>(Arrays.asList(detailViewSections));

        // Check if the primary actions section is present, add them if not
        if (!detailViewSectionsList.contains("primary_actions")) {
            if (DatabaseUtils.isEventNewsEntity(alias)) {
                // For news the marker goes right after "news_header". If that header is missing,
                // indexOf returns -1, so the marker is inserted at index 0.
                detailViewSectionsList.add(detailViewSectionsList.indexOf("news_header") + 1, "primary_actions");
            }
            else {
                // Inserted right after "header", or at the front when there is no header, because
                // indexOf gives -1 and -1 + 1 = 0.
                detailViewSectionsList.add(detailViewSectionsList.indexOf("header") + 1, "primary_actions");
            }
        }
        // The secondary action marker, when missing, always goes to the end of the list.
        if (!detailViewSectionsList.contains("secondary_actions")) {
            detailViewSectionsList.add("secondary_actions");
        }

        if (detailViewSectionsList.contains("contact_details")) {
            if (!detailViewSectionsList.contains("social_networks")) {
                // Social networks are placed immediately after contact details, so the two stay
                // adjacent.
                detailViewSectionsList.add(detailViewSectionsList.indexOf("contact_details") + 1, "social_networks");
            }

            // Attendee entities never get an "address" section added here. For other entities it
            // is inserted directly before "contact_details", e.g. [header, description,
            // contact_details] becomes [header, description, address, contact_details].
            if (!detailViewSectionsList.contains("address") && !DatabaseUtils.isAttendeeEntity(alias)) {
                detailViewSectionsList.add(detailViewSectionsList.indexOf("contact_details"), "address");
            }
        }

        // Tags are not listed as a section here
        detailViewSectionsList.remove("tags");

        // Remove primary and secondary actions from the section titles list
        for (String primaryAction : primaryActions) {
            // List.remove(Object) drops only the first equal entry, matched case-sensitively. A
            // name that appears twice in the configuration keeps its second copy.
            detailViewSectionsList.remove(primaryAction);
        }
        for (String secondaryAction : secondaryActions) {
            detailViewSectionsList.remove(secondaryAction);
        }

        // Each missing survey companion is inserted at survey + 1, so later insertions land before
        // earlier ones. Starting from [survey] with none present, the order becomes [survey,
        // voting], then [survey, rating, voting], then [survey, question, rating, voting]. The
        // check runs after the action names are removed, so "survey" must still be in the list at
        // this point.
        if (detailViewSectionsList.contains("survey")) {
            if (!detailViewSectionsList.contains("voting")) {
                detailViewSectionsList.add(detailViewSectionsList.indexOf("survey") + 1, "voting");
            }
            if (!detailViewSectionsList.contains("rating")) {
                detailViewSectionsList.add(detailViewSectionsList.indexOf("survey") + 1, "rating");
            }
            if (!detailViewSectionsList.contains("question")) {
                detailViewSectionsList.add(detailViewSectionsList.indexOf("survey") + 1, "question");
            }
        }

        switch (entity) {
            case MORE_TAB:
                // remove simple description section for webpages and add styled description section
                if (!detailViewSectionsList.contains("description_web")) {
                    detailViewSectionsList.remove("description");
                    // Index 1 places the styled description directly after whatever section is
                    // first. This happens even if no plain "description" section was there to
                    // remove.
                    detailViewSectionsList.add(1, "description_web");
                }
                break;
            case EVENT_NEWS:
                // remove simple description section for news and add styled description section
                if (!detailViewSectionsList.contains("news_description")) {
                    detailViewSectionsList.remove("description");
                    // As with web pages, index 1 puts the news description right after the first
                    // section, and it is added even when no plain description existed.
                    detailViewSectionsList.add(1, "news_description");
                }
                break;
            default:
                break;
        }

        // The list is converted to an array and then wrapped in a new LinkedList, so the caller
        // receives its own list, separate from the working ArrayList.
        String[] finalArray = detailViewSectionsList.toArray(new String[detailViewSectionsList.size()]);
        return new LinkedList<String>(Arrays.asList(finalArray));
    }

    /**
     * Resolves the localized header text for a section. A set of names with fixed keys is checked
     * first, ignoring case. The generic path then tries an entity-specific key and falls back to a
     * generic tab title. sectionName must not be null, because equalsIgnoreCase is called on it
     * directly.
     */
    public static String getSectionTitle(String sectionName, DatabaseEntityHelper.DatabaseEntityAliases alias) {
        // Custom section title for the 'company_portrait' section
        if (sectionName.equalsIgnoreCase("company_portrait")) {
            return LocalizationManager.getString("tab_title_portrait");
        }
        else if (sectionName.equalsIgnoreCase("related_contact_person")) {
            return LocalizationManager.getString("tab_title_contact_person");
        }
        else if (sectionName.equalsIgnoreCase("description_web")) {
            return LocalizationManager.getString("tab_title_description");
        }
        // Use the same title as "enclosures" (ie 'Related Documents') for the newsfeed enclosures
        else if (sectionName.equalsIgnoreCase("news_enclosures")) {
            return LocalizationManager.getString("tab_title_related_documents");
        }
        else if (sectionName.equalsIgnoreCase("related_brands")) {
            return LocalizationManager.getString("tab_title_brands");
        }
        else if (sectionName.equalsIgnoreCase("related_parent_session")) {
            return LocalizationManager.getString("parent_session");
        }
        // The documents section title differs per entity type
        else if (sectionName.equalsIgnoreCase("related_documents")) {
            // The key is built from the lower-cased alias, so for example a SESSION alias looks up
            // "detail_view_section_documents_session".
            return LocalizationManager.getString("detail_view_section_documents_" + alias.toString().toLowerCase(Locale.ROOT));
        }
        else if (sectionName.equalsIgnoreCase("description") && alias.name().equalsIgnoreCase(DatabaseEntityHelper.DatabaseEntityAliases.PERSON.name())) {
            return LocalizationManager.getString("tab_title_person_description");
        }
        // NOTE: Only the related companies section of sessions is called "Sponsored By"
        else if (sectionName.equalsIgnoreCase("related_companies") && alias.name().equalsIgnoreCase(DatabaseEntityHelper.DatabaseEntityAliases.SESSION.name())) {
            return LocalizationManager.getString("sponsored_by");
        }
        else if (sectionName.equalsIgnoreCase("related_sessions") || sectionName.equalsIgnoreCase("all_related_sessions")) {
            return LocalizationManager.getString("tab_title_related_sessions");
        }
        else if (sectionName.equalsIgnoreCase("related_preview_sessions") || sectionName.equalsIgnoreCase("all_related_preview_sessions")) {
            return LocalizationManager.getString("session_preview_label");
        }
        else if (sectionName.equalsIgnoreCase("related_sub_preview_sessions")) {
            return LocalizationManager.getString("subsession_preview_label");
        }
        else if (sectionName.equalsIgnoreCase("related_sub_sessions")) {
            return LocalizationManager.getString("subsessions");
        }

        // Entity-specific key, for example "speakers" with alias SESSION gives
        // "detail_view_section_speakers_session". Locale.ROOT keeps the lower-casing independent
        // of the device language.
        String localizedSectionTitle = LocalizationManager.getString("detail_view_section_" + sectionName + "_" + alias.toString().toLowerCase(Locale.ROOT));

        // A result that still starts with the key prefix is treated as unresolved, so the generic
        // "tab_title_<sectionName>" key is used instead. For example, "tab_title_speakers".
        if (localizedSectionTitle.startsWith("detail_view_section_")) {
            localizedSectionTitle = LocalizationManager.getString("tab_title_" + sectionName);
        }

        return localizedSectionTitle;
    }

    /**
     * Sets a favorite toggle button to match the entity's current favorite state and returns that
     * same instance. A null button is replaced by a new primary "favorite" button first. An
     * existing button is changed in place, so its title, color and icon are overwritten on every
     * call.
     */
    public static DetailViewButton getFavoriteDetailViewButton(Context context, String entityId, DetailViewButton button) {
        if (button == null) {
            button = new DetailViewButton("favorite", DetailViewButton.DetailViewButtonType.PRIMARY, LocalizationManager.getString("favorite"), R.drawable.action_myplan_on);
        }

        // Favorited entities show the "unfavorite" label with the event's highlight color and the
        // filled icon. Others show "favorite" with the unfavorite color and the outlined icon.
        if (FavoritesManager.getInstance(context).isFavorited(entityId)) {
            button.setTitle(LocalizationManager.getString("unfavorite"));
            button.setColor(CurrentEventConfigurationProvider.getFavoriteHighlightColor());
            button.setIcon(R.drawable.action_myplan_on);
        }
        else {
            button.setTitle(LocalizationManager.getString("favorite"));
            button.setColor(context.getResources().getColor(R.color.list_cell_unfavorite_color));
            button.setIcon(R.drawable.action_myplan_off);
        }

        return button;
    }

    public static int getGroupLayout() {
        return R.layout.detail_view_group_header;
    }

    /**
     * Configures an already inflated group header view and returns it. The header is hidden, shown
     * with a divider, or styled as a card depending on the current and previous section names.
     * anchorView must contain the layoutGroup, txt_vw_group_title (a MegTextView) and optionally
     * section_divider views. trueGroupTitle is the display text, while sectionName drives every
     * layout decision.
     */
    public static View getGroupView(Context context, View anchorView, String previousSection, String sectionName, String trueGroupTitle) {
        RelativeLayout groupLayout = (RelativeLayout)anchorView.findViewById(R.id.layoutGroup);
        TextView groupTitle = (MegTextView)anchorView.findViewById(R.id.txt_vw_group_title);

        // Hidden sections collapse both the header container and its title and return early. The
        // divider and background are then left as they were.
        if (!DetailViewSectionManager.shouldShowSectionTitle(sectionName)) {
            groupLayout.setVisibility(View.GONE);
            groupTitle.setVisibility(View.GONE);
            return anchorView;
        }

        boolean isPrevSectionCarded = isCardViewLayoutEnabled(previousSection);
        View divider = anchorView.findViewById(R.id.section_divider);

        if (divider != null) {
            // A divider is shown only when neither this section nor the previous one uses the card
            // layout. This code only ever sets the divider to visible.
            if (!isPrevSectionCarded && !isCardViewLayoutEnabled(sectionName)) {
               divider.setVisibility(View.VISIBLE);
            }
        }

        groupTitle.setText(trueGroupTitle);
        groupTitle.setTextColor(ColorUtils.getPrimaryColor());

        // Card sections get a flat detail-view background color on the header. Non-card sections
        // get the section background color painted through a rectangular ShapeDrawable.
        if (isCardViewLayoutEnabled(sectionName)) {
            groupLayout.setBackgroundColor(context.getResources().getColor(R.color.detail_view_background_color));
        }
        else {
            // Draw the background, using programmatic paint
            ShapeDrawable groupRectShape = new ShapeDrawable(new RectShape());
            groupRectShape.getPaint().setColor(context.getResources().getColor(R.color.detail_view_section_background_color));
            // Wrap the shape in a layer drawable
            LayerDrawable finalBackground = new LayerDrawable(new Drawable[] { groupRectShape });
            // Set it as the group header background
            groupLayout.setBackground(finalBackground);
        }

        return anchorView;
    }

    /**
     * Returns false for null and for the listed non-card sections, and true for every other name.
     * The switch on a String compares exactly, so a differently cased name such as "Header" counts
     * as a card section.
     */
    public static boolean isCardViewLayoutEnabled(String sectionName) {
        if (sectionName == null) return false;

        switch(sectionName) {
            case "header":
            case "news_header":
            case "contact_details":
            case "address":
            case "social_networks":
            case "description":
            case "description_web":
            case "news_description":
            case "about_me":
            case "about_my_company":
            case "tags":
            case "primary_actions":
            case "category":
            case "company_portrait":
                return false;
        }

        return true;
    }

    /**
     * Rows are not selectable for a null name or for the listed display-only sections, compared
     * ignoring case. Any other section's rows are selectable.
     */
    public static boolean isChildSelectable(String sectionName) {
        if (sectionName == null) return false;
        return !sectionName.equalsIgnoreCase("header") &&
                !sectionName.equalsIgnoreCase("networking_buttons") &&
                !sectionName.equalsIgnoreCase("link") &&
                !sectionName.equalsIgnoreCase("opt_in_out") &&
                !sectionName.equalsIgnoreCase("tags")&&
                !sectionName.equalsIgnoreCase("related_brands");
    }


    /**
     * Reports whether a section name belongs to the primary button group. A null name returns
     * true. Matching is exact and case-sensitive, and any name not listed returns false.
     */
    public static boolean isPrimaryButton(String sectionName) {
        if(sectionName == null) return true;

        switch (sectionName) {
            case "primary_actions":
                return true;

            case "edit":
                return true;

            case "availability":
                return true;

            case "favorite":
                return true;

            case "recurring":
                return true;

            case "locate_in_map":
                return true;

            case "message":
                return true;

            case "meeting":
                return true;

            case "survey":
                return true;

            case "question":
                return true;

            case "rating":
                return true;

            case "voting":
                return true;
        }

        return false;
    }

    /**
     * Mirrors isPrimaryButton for the secondary group. Null returns true, listed names match
     * exactly and case-sensitively, and everything else returns false.
     */
    public static boolean isSecondaryButton(String sectionName) {
        if(sectionName == null) return true;

        switch (sectionName) {
            case "secondary_actions":
                return true;

            case "link":
                return true;

            case "add_to_calendar":
                return true;

            case "share":
                return true;

            case "change_password":
                return true;

            case "add_to_contacts":
                return true;

            case "delete":
                return true;

            case "logout":
                return true;

            case "download":
                return true;

            case "networking_buttons":
                return true;
        }

        return false;
    }
}
