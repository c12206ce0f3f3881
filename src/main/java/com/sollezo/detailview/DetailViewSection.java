/*
 * Defines the string keys that name the sections a detail view can show: header and description
 * parts, actions, related items, news parts and account options. Each value is the lower-case form
 * of its constant name, and all values are distinct, so any key matches exactly one section.
 */
package com.sollezo.detailview;

/**
 * Fields of an interface are implicitly public static final. As compile-time constants, their
 * values are copied into the classes that use them, so changing a value means recompiling those
 * classes.
 */
public interface DetailViewSection {

    /**
     * Available sections
     */

    String HEADER = "header";
    String LOCATE_IN_MAP = "locate_in_map";
    String DESCRIPTION = "description";
    String DESCRIPTION_WEB = "description_web";
    String PRIMARY_ACTIONS = "primary_actions";
    String SECONDARY_ACTIONS = "secondary_actions";
    String MEETING = "meeting";
    String AVAILABILITY = "availability";
    String CONTACT_DETAILS = "contact_details";
    String LINK = "link";
    String DOWNLOAD = "download";
    String ADDRESS = "address";
    String ADD_TO_CALENDAR = "add_to_calendar";
    String EDIT = "edit";
    String DELETE = "delete";
    String ADD_TO_CONTACTS = "add_to_contacts";

    String NETWORKING_BUTTONS = "networking_buttons";

    String RELATED_BRANDS = "related_brands";
    String RELATED_PRODUCTS = "related_products";
    String RATING = "rating";
    String COMPANY_PORTRAIT = "company_portrait";
    String OPT_IN_OUT = "opt_in_out";

    String QUESTION = "question";
    String VOTING = "voting";

    String RELATED_DOCUMENTS = "related_documents";
    String RELATED_PEOPLE = "related_people";

    String RELATED_CATEGORIES = "related_categories";
    String RELATED_COMPANIES = "related_companies";
    /**
     * Parent, sub, plain and all related sessions each have a key of their own.
     */
    String RELATED_PARENT_SESSION = "related_parent_session";
    String RELATED_SUB_SESSIONS = "related_sub_sessions";
    String RELATED_SESSIONS = "related_sessions";
    String ALL_RELATED_SESSIONS = "all_related_sessions";
    /**
     * The preview-session keys repeat the session keys above with a "preview" part.
     */
    String RELATED_PREVIEW_SESSIONS = "related_preview_sessions";
    String RELATED_SUB_PREVIEW_SESSIONS = "related_sub_preview_sessions";
    String ALL_RELATED_PREVIEW_SESSIONS = "all_related_preview_sessions";

    /**
     * News sections use keys that start with "news_".
     */
    String NEWS_HEADER = "news_header";
    String NEWS_DESCRIPTION = "news_description";
    String NEWS_ENCLOSURES = "news_enclosures";

    String SOCIAL_NETWORKS = "social_networks";
    String RECURRING = "recurring";

    String FAVORITE = "favorite";
    String MESSAGE = "message";
    String NOTE = "note";

    String SHARE = "share";

    String CATEGORY = "category";
    String SURVEY = "survey";
    String TAGS = "tags";

    String RELATED_CONTACT_PERSON = "related_contact_person";
    /**
     * The account-related keys run from here to the end.
     */
    String CHANGE_PASSWORD = "change_password";
    String ABOUT_ME = "about_me";
    String ABOUT_MY_COMPANY = "about_my_company";
    String LOGOUT = "logout";
}
