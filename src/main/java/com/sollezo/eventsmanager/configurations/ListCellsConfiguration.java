/*
 * Turns the event's list-cell settings into ordered BottomLabel lists, one per kind of listed
 * entity. Each kind has a default array of BottomLabelIdentifier names.
 * populateConfigurationValues replaces a default with the segments of the matching bottom_labels_*
 * string when that key is present, then resolves every array into its BottomLabel list. The
 * alias-based getBottomLabelListForEntity picks one of these resolved lists, so before population,
 * or when the configuration is null, it returns the empty lists the fields start with.
 */
package com.sollezo.eventsmanager.configurations;

import com.sollezo.adapters.listbottomlabel.BottomLabel;
import com.sollezo.adapters.listbottomlabel.ListViewBottomLabelUtils;
import com.sollezo.adapters.listbottomlabel.ListViewBottomLabelUtils.BottomLabelIdentifier;
import com.sollezo.database.DatabaseEntityHelper;
import com.sollezo.eventsmanager.Configuration;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class ListCellsConfiguration extends Configuration {
    /**
     * Stays false unless the config holds bottom_labels_people_separated_enabled; it is only
     * stored and exposed here.
     */
    public boolean peopleBottomLabelSeparated;
    /**
     * Resolved label lists, empty until populateConfigurationValues fills each one from its
     * identifier array below.
     */
    public ArrayList<BottomLabel> attendeesBottomLabels = new ArrayList<>();
    public ArrayList<BottomLabel> scanBottomLabels = new ArrayList<>();
    public ArrayList<BottomLabel> newsBottomLabels = new ArrayList<>();
    public ArrayList<BottomLabel> boothBottomLabels = new ArrayList<>();
    public ArrayList<BottomLabel> sessionBottomLabels = new ArrayList<>();
    public ArrayList<BottomLabel> productBottomLabels = new ArrayList<>();
    public ArrayList<BottomLabel> productCategoryBottomLabels = new ArrayList<>();
    public ArrayList<BottomLabel> documentBottomLabels = new ArrayList<>();
    public ArrayList<BottomLabel> listBottomLabels = new ArrayList<>();
    public ArrayList<BottomLabel> brandBottomLabels = new ArrayList<>();
    /**
     * Shared by the SPEAKER, PEOPLE, PERSON and RELATED_MODERATORS aliases in the entity lookup.
     */
    public ArrayList<BottomLabel> peopleBottomLabelList = new ArrayList<>();
    public ArrayList<BottomLabel> genericMessageBottomLabels = new ArrayList<>();
    public ArrayList<BottomLabel> conversationMessageBottomLabels = new ArrayList<>();
    public ArrayList<BottomLabel> meetingMessageBottomLabels = new ArrayList<>();

    /**
     * Default identifier arrays, used when the config lacks the matching key; entries are enum
     * constant names, and array order becomes label order in the resolved list.
     */
    public String[] attendeesBottomLabelIdentifiers = new String[]{BottomLabelIdentifier.POSITION.name(), BottomLabelIdentifier.COMPANY.name(), BottomLabelIdentifier.DESCRIPTION.name()};
    public String[] scanBottomLabelIdentifiers = new String[]{BottomLabelIdentifier.COMPANY.name()};
    public String[] newsBottomLabelIdentifiers = new String[]{BottomLabelIdentifier.DESCRIPTION.name()};
    public String[] boothBottomLabelIdentifiers = new String[]{BottomLabelIdentifier.PEOPLE.name(), BottomLabelIdentifier.LOCATION.name(), BottomLabelIdentifier.DESCRIPTION.name(), BottomLabelIdentifier.ROW_BOTTOM.name()};
    public String[] sessionBottomLabelIdentifiers = new String[]{BottomLabelIdentifier.PEOPLE.name(), BottomLabelIdentifier.TIME.name(), BottomLabelIdentifier.EXHIBITOR.name(), BottomLabelIdentifier.LOCATION.name(), BottomLabelIdentifier.DESCRIPTION.name(), BottomLabelIdentifier.ROW_BOTTOM.name()};
    public String[] peopleBottomLabelIdentifiers = new String[]{BottomLabelIdentifier.COUNTRY.name(), BottomLabelIdentifier.POSITION.name(), BottomLabelIdentifier.COMPANY.name(), BottomLabelIdentifier.EXHIBITOR.name(), BottomLabelIdentifier.DESCRIPTION.name(), BottomLabelIdentifier.ROW_BOTTOM.name()};
    public String[] documentBottomLabelIdentifiers = new String[]{BottomLabelIdentifier.DESCRIPTION.name(), BottomLabelIdentifier.FILE_INFORMATION.name(), BottomLabelIdentifier.ROW_BOTTOM.name()};
    public String[] productBottomLabelIdentifiers = new String[]{BottomLabelIdentifier.EXHIBITOR.name(), BottomLabelIdentifier.DESCRIPTION.name(), BottomLabelIdentifier.ROW_BOTTOM.name()};
    public String[] productCategoryBottomLabelIdentifiers = new String[]{BottomLabelIdentifier.EXHIBITOR.name(), BottomLabelIdentifier.LOCATION.name(), BottomLabelIdentifier.ROW_BOTTOM.name()};
    public String[] brandBottomLabelIdentifiers = new String[]{BottomLabelIdentifier.EXHIBITOR.name(), BottomLabelIdentifier.LOCATION.name()};
    /**
     * Lists show no bottom labels unless bottom_labels_lists is configured.
     */
    public String[] listBottomLabelIdentifiers = new String[]{};
    public String[] genericMessageBottomLabelIdentifiers = new String[]{BottomLabelIdentifier.DESCRIPTION.name()};
    public String[] conversationMessageBottomLabelIdentifiers = new String[]{BottomLabelIdentifier.POSITION.name(), BottomLabelIdentifier.COMPANY.name(), BottomLabelIdentifier.DESCRIPTION.name()};
    public String[] meetingMessageBottomLabelIdentifiers = new String[]{BottomLabelIdentifier.PEOPLE.name(), BottomLabelIdentifier.TIME.name(), BottomLabelIdentifier.LOCATION.name()};

    public ListCellsConfiguration(String eventIdentifier) {
        setEventIdentifier(eventIdentifier);
        this.packageName = "android_list_cells";
    }

    /**
     * Resolves each name through ListViewBottomLabelUtils and keeps the order of the input; any
     * name whose label comes back null is left out without error. A null array gives an empty
     * list, and so does an array whose names all resolve to null.
     */
    public ArrayList<BottomLabel> getBottomLabelListForEntity(String[] entityBottomLabelList) {
        ArrayList<BottomLabel> labelList = new ArrayList<>();

        if (entityBottomLabelList == null) {
            return labelList;
        }

        for (String bottomLabel : entityBottomLabelList) {
            BottomLabelIdentifier identifier = ListViewBottomLabelUtils.getBottomLabelIdentifierFromString(bottomLabel);
            BottomLabel label = ListViewBottomLabelUtils.getBottomLabelFromString(identifier);

            if (label != null) {
                labelList.add(label);
            }
        }

        return labelList;
    }

    public boolean isPeopleBottomLabelSeparated() {
        return peopleBottomLabelSeparated;
    }

    @Override
    public void populateConfigurationValues() throws JSONException {
        if (configuration == null) {
            return;
        }

        // Throws JSONException when there is no config object, before any field has changed.
        JSONObject config = configuration.getJSONObject("config");

        if (config.has("bottom_labels_scans")) {
            // The configured string replaces the identifier array itself, so on a later population
            // without this key the last configured names are used, not the declared default.
            scanBottomLabelIdentifiers = toSegmentsArray(config.getString("bottom_labels_scans"), true);
        }

        // Resolved whether or not the key was present, so the list always matches the current
        // identifier array.
        scanBottomLabels = getBottomLabelListForEntity(scanBottomLabelIdentifiers);

        if (config.has("bottom_labels_people_separated_enabled")) {
            // getBoolean throws JSONException if the value is not a boolean or a string it can
            // read as one.
            peopleBottomLabelSeparated = config.getBoolean("bottom_labels_people_separated_enabled");
        }

        if (config.has("bottom_labels_attendees")) {
            attendeesBottomLabelIdentifiers = toSegmentsArray(config.getString("bottom_labels_attendees"), true);
        }

        attendeesBottomLabels = getBottomLabelListForEntity(attendeesBottomLabelIdentifiers);

        if (config.has("bottom_labels_news")) {
            newsBottomLabelIdentifiers = toSegmentsArray(config.getString("bottom_labels_news"), true);
        }

        newsBottomLabels = getBottomLabelListForEntity(newsBottomLabelIdentifiers);

        if (config.has("bottom_labels_booths")) {
            boothBottomLabelIdentifiers = toSegmentsArray(config.getString("bottom_labels_booths"), true);
        }

        boothBottomLabels = getBottomLabelListForEntity(boothBottomLabelIdentifiers);

        if (config.has("bottom_labels_sessions")) {
            sessionBottomLabelIdentifiers = toSegmentsArray(config.getString("bottom_labels_sessions"), true);
        }

        sessionBottomLabels = getBottomLabelListForEntity(sessionBottomLabelIdentifiers);

        if (config.has("bottom_labels_people")) {
            peopleBottomLabelIdentifiers = toSegmentsArray(config.getString("bottom_labels_people"), true);
        }

        peopleBottomLabelList = getBottomLabelListForEntity(peopleBottomLabelIdentifiers);

        if (config.has("bottom_labels_documents")) {
            // Document cells keep FILE_INFORMATION whether the names are configured or default: if
            // the configured names omit it, it is appended last, so "DESCRIPTION" becomes
            // DESCRIPTION then FILE_INFORMATION.
            documentBottomLabelIdentifiers = toSegmentsArray(config.getString("bottom_labels_documents"), true);

            // Copied into an ArrayList because the list from Arrays.asList has a fixed size and
            // does not support add.
            ArrayList<String> bottomLabelIdentifiers = new ArrayList<>(Arrays.asList(documentBottomLabelIdentifiers));

            if (!bottomLabelIdentifiers.contains(BottomLabelIdentifier.FILE_INFORMATION.name())) {
                bottomLabelIdentifiers.add(BottomLabelIdentifier.FILE_INFORMATION.name());
                // The array is rebuilt only when FILE_INFORMATION was appended; if it was already
                // present, the configured array is used unchanged.
                documentBottomLabelIdentifiers = bottomLabelIdentifiers.toArray(new String[bottomLabelIdentifiers.size()]);
            }
        }

        // Resolved from the final array, after any appending above.
        documentBottomLabels = getBottomLabelListForEntity(documentBottomLabelIdentifiers);

        if (config.has("bottom_labels_products")) {
            productBottomLabelIdentifiers = toSegmentsArray(config.getString("bottom_labels_products"), true);
        }

        productBottomLabels = getBottomLabelListForEntity(productBottomLabelIdentifiers);

        if (config.has("bottom_labels_productcategories")) {
            productCategoryBottomLabelIdentifiers = toSegmentsArray(config.getString("bottom_labels_productcategories"), true);
        }

        productCategoryBottomLabels = getBottomLabelListForEntity(productCategoryBottomLabelIdentifiers);

        if (config.has("bottom_labels_brands")) {
            brandBottomLabelIdentifiers = toSegmentsArray(config.getString("bottom_labels_brands"), true);
        }

        brandBottomLabels = getBottomLabelListForEntity(brandBottomLabelIdentifiers);

        if (config.has("bottom_labels_lists")) {
            listBottomLabelIdentifiers = toSegmentsArray(config.getString("bottom_labels_lists"), true);
        }

        listBottomLabels = getBottomLabelListForEntity(listBottomLabelIdentifiers);

        if (config.has("bottom_labels_generic_messages")) {
            genericMessageBottomLabelIdentifiers = toSegmentsArray(config.getString("bottom_labels_generic_messages"), true);
        }

        genericMessageBottomLabels = getBottomLabelListForEntity(genericMessageBottomLabelIdentifiers);

        if (config.has("bottom_labels_conversation_messages")) {
            conversationMessageBottomLabelIdentifiers = toSegmentsArray(config.getString("bottom_labels_conversation_messages"), true);
        }

        conversationMessageBottomLabels = getBottomLabelListForEntity(conversationMessageBottomLabelIdentifiers);

        if (config.has("bottom_labels_meeting_messages")) {
            meetingMessageBottomLabelIdentifiers = toSegmentsArray(config.getString("bottom_labels_meeting_messages"), true);
        }

        meetingMessageBottomLabels = getBottomLabelListForEntity(meetingMessageBottomLabelIdentifiers);
    }

    /**
     * Picks the resolved list for an entity alias and returns that stored list itself, not a copy,
     * so a caller that changes it changes what later lookups get. A null alias, or any alias the
     * switch does not name, gives a new empty list.
     */
    public ArrayList<BottomLabel> getBottomLabelListForEntity(DatabaseEntityHelper.DatabaseEntityAliases entity) {
        ArrayList<BottomLabel> bottomLabelList = new ArrayList<>();

        if (entity == null) {
            return bottomLabelList;
        }

        switch (entity) {
            // Message, Conversation and Meeting each have their own list, separate from the other
            // aliases.
            case Message:
                bottomLabelList = genericMessageBottomLabels;
                break;
            case Conversation:
                bottomLabelList = conversationMessageBottomLabels;
                break;
            case Meeting:
                bottomLabelList = meetingMessageBottomLabels;
                break;
            case SCAN:
                bottomLabelList = scanBottomLabels;
                break;
            case ATTENDEES:
                bottomLabelList = attendeesBottomLabels;
                break;
            case EVENT_NEWS:
                bottomLabelList = newsBottomLabels;
                break;
            case SESSION:
                bottomLabelList = sessionBottomLabels;
                break;
            case BOOTH:
                bottomLabelList = boothBottomLabels;
                break;
            // Four person-like aliases fall through to the same people list.
            case SPEAKER:
            case PEOPLE:
            case PERSON:
            case RELATED_MODERATORS:
                bottomLabelList = peopleBottomLabelList;
                break;
            case DOCUMENT:
                bottomLabelList = documentBottomLabels;
                break;
            case PRODUCT:
                bottomLabelList = productBottomLabels;
                break;
            case PRODUCT_CATEGORY:
                bottomLabelList = productCategoryBottomLabels;
                break;
            case BRAND:
                bottomLabelList = brandBottomLabels;
                break;
            case LISTS:
                bottomLabelList = listBottomLabels;
                break;
        }

        return bottomLabelList;
    }
}
