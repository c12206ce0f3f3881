/*
 * Builds a fixed set of name strings and groups them. The outer class holds each string once as a
 * field set from a literal. Each nested class then copies a chosen subset of those outer fields
 * under the same names, so several groups can hold the very same text for shared keys such as
 * UUID, TITLE, _ID and ACCESS. The Entities enum lists constants, and most of them have the same
 * name as a nested class. No method is declared: all values come from static initializers, and a
 * nested class reads the outer fields when it is first initialized. None of the fields is final,
 * so none is a compile-time constant and each is read at run time.
 */
package com.sollezo.database.generated;

/**
 * Holds only static members and is used through its class name. Eight nested classes (VERSION,
 * PERSON, MODERATOR, LOCATION, EVENT, CONTACT_DETAIL, BOOTH and ANNOTATION) have the same name as
 * an outer String field. In a qualified name Java picks the field over the type, so in
 * EntityColumns.EVENT.UUID the part EntityColumns.EVENT is the String field and the whole
 * expression does not compile. Reaching those nested classes needs another route, such as
 * importing the nested type.
 */
public class EntityColumns {
    /**
     * In this class each literal is its constant's name in lower case, for example LOWER_SHORT
     * holds "lower_short" and _ID holds "_id". Keeping that pattern lets a reader tell the text
     * from the name, which matters where two names differ only by an underscore, as FILE_TYPE and
     * FILETYPE do.
     */
    public static String NAME = "name";
    public static String LOWER_SHORT = "lower_short";
    public static String UPPER_SHORT = "upper_short";
    public static String UPPER = "upper";
    public static String LOWER = "lower";
    /**
     * Copied by 17 nested classes; only VERSION and MODERATOR lack it. Names that add a prefix,
     * such as PARENT_UUID, EXHIBITOR_UUID, TRACK_UUID, MORE_TAB_UUID and SESSIONUUID, are separate
     * keys with different text, not forms of this one.
     */
    public static String UUID = "uuid";
    /**
     * Only EVENT_NEWS_ENCLOSURES copies this key, next to its own UUID.
     */
    public static String EVENT_NEWS_UUID = "event_news_uuid";
    public static String TITLE = "title";
    public static String PUB_DATE = "pub_date";
    public static String DESCRIPTION = "description";
    public static String SUMMARY = "summary";
    public static String LINK = "link";
    public static String ENCLOSURE_URL = "enclosure_url";
    public static String FILE_URL = "file_url";
    /**
     * Holds "file_type", while FILETYPE holds "filetype". EVENT_NEWS_ENCLOSURES copies this one
     * and DOCUMENT copies FILETYPE, so swapping the two constants changes the text a caller gets.
     */
    public static String FILE_TYPE = "file_type";
    /**
     * Holds "file_size" and is copied only by EVENT_NEWS_ENCLOSURES. DOCUMENT uses FILE_FILE_SIZE
     * ("file_file_size") for its size key instead.
     */
    public static String FILE_SIZE = "file_size";
    /**
     * Copied by 18 of the 19 nested classes; VERSION is the one set without it.
     */
    public static String _ID = "_id";
    /**
     * This String field is also the name of a nested class and of an Entities constant. The
     * expression EntityColumns.EVENT resolves to this field, not to the class. TRACK,
     * PRODUCT_CATEGORY, PRODUCT and MORE_TAB copy it.
     */
    public static String EVENT = "event";
    public static String SHORT_NAME = "short_name";
    /**
     * The epoch and plain forms are two keys with different text. SESSION copies both
     * START_TIME_EPOCH and START_TIME, while EVENT copies only the epoch forms of start and end
     * time.
     */
    public static String START_TIME_EPOCH = "start_time_epoch";
    public static String START_TIME = "start_time";
    public static String TIME_ZONE = "time_zone";
    public static String IMPRINT = "imprint";
    public static String FIRST_NAME = "first_name";
    public static String LAST_NAME = "last_name";
    public static String COMPANY = "company";
    public static String POSITION = "position";
    public static String IMAGE_URL = "image_url";
    public static String TYPE = "type";
    public static String EXHIBITOR = "exhibitor";
    public static String PORTRAIT_TEXT = "portrait_text";
    public static String PRODUCTS = "products";
    public static String BOOTHS = "booths";
    /**
     * PRODUCT_CATEGORY and LOCATION copy this "parent_uuid" key. SESSION copies PARENT ("parent")
     * instead, so the two are not interchangeable.
     */
    public static String PARENT_UUID = "parent_uuid";
    public static String EXHIBITOR_UUID = "exhibitor_uuid";
    public static String MAP_WIDTH = "map_width";
    public static String MAP_HEIGHT = "map_height";
    public static String BOUNDING_BOX = "bounding_box";
    public static String LABEL = "label";
    public static String MAP_LOCATION = "map_location";
    public static String LOCATION = "location";
    public static String MEGLINK = "meglink";
    public static String SVG_PATH = "svg_path";
    public static String MEG_BB10_IMAGE_FULL_URL = "meg_bb10_image_full_url";
    public static String DETAIL_TITLE = "detail_title";
    public static String ROW_TOP = "row_top";
    public static String ROW_MIDDLE = "row_middle";
    public static String ROW_BOTTOM = "row_bottom";
    public static String FIRST_LETTER = "first_letter";
    public static String ENTITY_TYPE = "entity_type";
    /**
     * LOCATION copies FLOOR, MAPFLOOR and FLOOR_LABEL together. They are three separate keys
     * ("floor", "mapfloor", "floor_label"), not spellings of one.
     */
    public static String FLOOR = "floor";
    public static String CATEGORY = "category";
    public static String RECOMMENDED = "recommended";
    public static String FLOOR_LABEL = "floor_label";
    public static String ITEMS = "items";
    public static String READ = "read";
    public static String START_DAY = "start_day";
    public static String END_DAY = "end_day";
    public static String END_TIME = "end_time";
    /**
     * Holds "parent" and is copied only by SESSION. The other groups that have a parent key use
     * PARENT_UUID.
     */
    public static String PARENT = "parent";
    public static String MODERATOR_TITLES = "moderator_titles";
    public static String TRACK_UUID = "track_uuid";
    public static String TRACK_TITLE = "track_title";
    public static String DOCUMENTS = "documents";
    public static String MAPFLOOR = "mapfloor";
    /**
     * The no-underscore partner of FILE_TYPE. Only DOCUMENT copies it.
     */
    public static String FILETYPE = "filetype";
    public static String FILE = "file";
    /**
     * The name is shared with the one-field nested class VERSION and with Entities.VERSION. Inside
     * that nested class the simple name VERSION means the nested field, which is why it reads this
     * value through the EntityColumns prefix.
     */
    public static String VERSION = "version";
    /**
     * Holds "sessionuuid" with no underscore, so it matches none of the *_UUID texts. Only
     * MODERATOR copies it.
     */
    public static String SESSIONUUID = "sessionuuid";
    /**
     * The name is also a nested class, so EntityColumns.PERSON in an expression is this String.
     * MODERATOR copies it next to SESSIONUUID.
     */
    public static String PERSON = "person";
    /**
     * Copied by eleven nested classes. VERSION, TRACK, MODERATOR, EVENT_NEWS_ENCLOSURES,
     * EVENT_NEWS, EVENT, CONTACT_DETAIL and ANNOTATION do not declare it.
     */
    public static String ACCESS = "access";
    public static String DESCRIPTION_SECONDARY = "description_secondary";
    public static String TITLE_SECONDARY = "title_secondary";
    public static String LANGUAGE_SECONDARY = "language_secondary";
    public static String LANGUAGE = "language";
    public static String MY_PLAN = "my_plan";
    public static String PDF_PAGE_COUNT = "pdf_page_count";
    public static String SHARE = "share";
    public static String DOWNLOAD = "download";
    public static String PUBLIC = "public";
    public static String SURVEY_LINK = "survey_link";
    public static String RATING_LINK = "rating_link";
    public static String QUESTION_LINK = "question_link";
    public static String STREAMING_LINK = "streaming_link";
    public static String SPONSORED_BY = "sponsored_by";
    /**
     * DOCUMENT's size key. Its text differs from FILE_SIZE, which only EVENT_NEWS_ENCLOSURES uses.
     */
    public static String FILE_FILE_SIZE = "file_file_size";
    public static String FILE_FULL_URL = "file_full_url";
    public static String CONTACT_PERSON = "contact_person";
    public static String PEOPLE_TITLES = "people_titles";
    public static String PORTRAIT_SUMMARY = "portrait_summary";
    public static String TOP_SPONSOR = "top_sponsor";
    public static String BRANDS = "brands";
    public static String EXTERNAL_ID = "external_id";
    public static String PORTRAIT_IMAGE_FULL_URL = "portrait_image_full_url";
    public static String FULL_NAME = "full_name";
    public static String COUNTRY = "country";
    public static String ADDRESS = "address";
    public static String WEBSITE = "website";
    public static String LINKED_IN = "linked_in";
    public static String FACEBOOK = "facebook";
    public static String YOUTUBE = "youtube";
    public static String CITY = "city";
    public static String ZIP = "zip";
    public static String PHONE = "phone";
    public static String EMAIL = "email";
    public static String MORE_TAB_LINK = "more_tab_link";
    public static String MORE_TAB_UUID = "more_tab_uuid";
    public static String INSTAGRAM = "instagram";
    public static String TWITTER = "twitter";
    public static String XING = "xing";
    public static String SESSION_ORDER = "session_order";
    /**
     * MORE_TAB copies both ICON ("icon") and ICON_URL ("icon_url") as two distinct keys.
     */
    public static String ICON = "icon";
    public static String ITEM_ORDER = "item_order";
    public static String MODERATOR_ORDER = "moderator_order";
    public static String RANK = "rank";
    public static String TRACK_ORDER = "track_order";
    public static String PREVIEW_SESSION = "preview_session";
    public static String BOOTH_NUMBER = "booth_number";
    public static String CONTACT_DETAIL = "contact_detail";
    public static String MEG_TABLE_IMAGE_FULL_URL = "meg_table_image_full_url";
    public static String MEG_BASIC_DETAIL_IMAGE_FULL_URL = "meg_basic_detail_image_full_url";
    public static String PREMIUM = "premium";
    public static String VALUE_FULL_URL = "value_full_url";
    public static String DISPLAY_AS_MAP = "display_as_map";
    public static String CENTROID = "centroid";
    public static String SVG_PATH_NORMALIZED = "svg_path_normalized";
    public static String BOUNDING_BOX_NORMALIZED = "bounding_box_normalized";
    public static String CLICKABLE = "clickable";
    public static String CENTROID_NORMALIZED = "centroid_normalized";
    public static String MAP_ORIGINAL_FULL_URL = "map_original_full_url";
    public static String MAP_URL_FULL_URL = "map_url_full_url";
    public static String MEG_FULL_IMAGE_FULL_URL = "meg_full_image_full_url";
    public static String MEG_DETAIL_IMAGE_FULL_URL = "meg_detail_image_full_url";
    public static String MEG_HORIZONTAL_IMAGE_FULL_URL = "meg_horizontal_image_full_url";
    public static String MEG_THUMB_IMAGE_FULL_URL = "meg_thumb_image_full_url";
    public static String MEG_DEFAULT_IMAGE_FULL_URL = "meg_default_image_full_url";
    public static String HIGHLIGHT_ON_MAPS = "highlight_on_maps";
    public static String RECOMMENDATION_PRIORITY = "recommendation_priority";
    public static String FIRST_PRODUCT_CATEGORY = "first_product_category";
    public static String SHARING_CONTENT = "sharing_content";
    public static String SESSION_TYPE = "session_type";
    /**
     * Each _BINARY name is its own key next to the key without the suffix. LOCATION copies both
     * members of each pair: MAP_ORIGINAL_FULL_URL with MAP_ORIGINAL_FULL_URL_BINARY, and
     * MEG_BB10_IMAGE_FULL_URL with MEG_BB10_IMAGE_FULL_URL_BINARY.
     */
    public static String MAP_ORIGINAL_FULL_URL_BINARY = "map_original_full_url_binary";
    public static String MEG_BB10_IMAGE_FULL_URL_BINARY = "meg_bb10_image_full_url_binary";
    /**
     * Holds "productcategories" with no underscore. PRODUCT and BOOTH copy it, and BOOTH also
     * holds the separate FIRST_PRODUCT_CATEGORY key.
     */
    public static String PRODUCTCATEGORIES = "productcategories";
    public static String ANNOTATION = "annotation";
    public static String BOOTH = "booth";
    public static String COLOR = "color";
    public static String END_DAY_EPOCH = "end_day_epoch";
    public static String END_TIME_EPOCH = "end_time_epoch";
    public static String ICON_URL = "icon_url";
    /**
     * Only PERSON copies "ismoderator". The MODERATOR key ("moderator") that SESSION copies is
     * different text and also shares its name with a nested class.
     */
    public static String ISMODERATOR = "ismoderator";
    public static String LOCATION_TITLE = "location_title";
    public static String MODERATOR = "moderator";
    public static String RECURRING_SESSION = "recurring_session";
    public static String SHORT_TITLE = "short_title";
    public static String START_DAY_EPOCH = "start_day_epoch";
    public static String VOTING_LINK = "voting_link";

    /**
     * Each nested field reads the outer field through the EntityColumns prefix. Here the simple
     * name VERSION means the field being declared, so writing VERSION = VERSION would read the
     * field in its own initializer and would not compile.
     */
    public static class VERSION {
        public static String VERSION = EntityColumns.VERSION;
    }

    /**
     * Copies are taken once, when TRACK is first initialized, by reading the outer fields. Because
     * no field is final, a later assignment to EntityColumns.TITLE leaves TRACK.TITLE as it was,
     * and assigning TRACK.TITLE leaves the outer field unchanged. TRACK is the only group with
     * SHORT_TITLE, TRACK_ORDER and COLOR.
     */
    public static class TRACK {
        public static String _ID = EntityColumns._ID;
        public static String UUID = EntityColumns.UUID;
        public static String EVENT = EntityColumns.EVENT;
        public static String TITLE = EntityColumns.TITLE;
        public static String SHORT_TITLE = EntityColumns.SHORT_TITLE;
        public static String TRACK_ORDER = EntityColumns.TRACK_ORDER;
        public static String COLOR = EntityColumns.COLOR;
    }

    /**
     * With 46 keys this is the largest group. It copies start day, start time, end day and end
     * time each in a plain form and an _EPOCH form, which are eight separate keys. It alone holds
     * QUESTION_LINK, STREAMING_LINK and VOTING_LINK, and it shares SURVEY_LINK and RATING_LINK
     * with PERSON.
     */
    public static class SESSION {
        public static String _ID = EntityColumns._ID;
        public static String UUID = EntityColumns.UUID;
        public static String EXTERNAL_ID = EntityColumns.EXTERNAL_ID;
        public static String FIRST_LETTER = EntityColumns.FIRST_LETTER;
        public static String TITLE = EntityColumns.TITLE;
        public static String ROW_TOP = EntityColumns.ROW_TOP;
        public static String ROW_BOTTOM = EntityColumns.ROW_BOTTOM;
        public static String START_DAY_EPOCH = EntityColumns.START_DAY_EPOCH;
        public static String START_DAY = EntityColumns.START_DAY;
        public static String START_TIME_EPOCH = EntityColumns.START_TIME_EPOCH;
        public static String START_TIME = EntityColumns.START_TIME;
        public static String END_DAY_EPOCH = EntityColumns.END_DAY_EPOCH;
        public static String END_DAY = EntityColumns.END_DAY;
        public static String END_TIME_EPOCH = EntityColumns.END_TIME_EPOCH;
        public static String END_TIME = EntityColumns.END_TIME;
        public static String TYPE = EntityColumns.TYPE;
        public static String DESCRIPTION = EntityColumns.DESCRIPTION;
        public static String PARENT = EntityColumns.PARENT;
        public static String SPONSORED_BY = EntityColumns.SPONSORED_BY;
        public static String MODERATOR = EntityColumns.MODERATOR;
        public static String PEOPLE_TITLES = EntityColumns.PEOPLE_TITLES;
        public static String MODERATOR_TITLES = EntityColumns.MODERATOR_TITLES;
        public static String LOCATION = EntityColumns.LOCATION;
        public static String LOCATION_TITLE = EntityColumns.LOCATION_TITLE;
        public static String DOCUMENTS = EntityColumns.DOCUMENTS;
        public static String TRACK_UUID = EntityColumns.TRACK_UUID;
        public static String TRACK_TITLE = EntityColumns.TRACK_TITLE;
        public static String EXHIBITOR_UUID = EntityColumns.EXHIBITOR_UUID;
        public static String EXHIBITOR = EntityColumns.EXHIBITOR;
        public static String RECURRING_SESSION = EntityColumns.RECURRING_SESSION;
        public static String SURVEY_LINK = EntityColumns.SURVEY_LINK;
        public static String RATING_LINK = EntityColumns.RATING_LINK;
        public static String QUESTION_LINK = EntityColumns.QUESTION_LINK;
        public static String STREAMING_LINK = EntityColumns.STREAMING_LINK;
        public static String VOTING_LINK = EntityColumns.VOTING_LINK;
        public static String SHARING_CONTENT = EntityColumns.SHARING_CONTENT;
        public static String SESSION_TYPE = EntityColumns.SESSION_TYPE;
        public static String MEG_TABLE_IMAGE_FULL_URL = EntityColumns.MEG_TABLE_IMAGE_FULL_URL;
        public static String MEG_BASIC_DETAIL_IMAGE_FULL_URL = EntityColumns.MEG_BASIC_DETAIL_IMAGE_FULL_URL;
        public static String MEG_DETAIL_IMAGE_FULL_URL = EntityColumns.MEG_DETAIL_IMAGE_FULL_URL;
        public static String SESSION_ORDER = EntityColumns.SESSION_ORDER;
        public static String RANK = EntityColumns.RANK;
        public static String RECOMMENDED = EntityColumns.RECOMMENDED;
        public static String PREVIEW_SESSION = EntityColumns.PREVIEW_SESSION;
        public static String MY_PLAN = EntityColumns.MY_PLAN;
        public static String ACCESS = EntityColumns.ACCESS;
    }

    /**
     * Uses PARENT_UUID for its parent key, like LOCATION. It copies both the plural BOOTHS
     * ("booths") and PRODUCTS keys, and has no DESCRIPTION key.
     */
    public static class PRODUCT_CATEGORY {
        public static String _ID = EntityColumns._ID;
        public static String UUID = EntityColumns.UUID;
        public static String EVENT = EntityColumns.EVENT;
        public static String FIRST_LETTER = EntityColumns.FIRST_LETTER;
        public static String TITLE = EntityColumns.TITLE;
        public static String ROW_TOP = EntityColumns.ROW_TOP;
        public static String ROW_BOTTOM = EntityColumns.ROW_BOTTOM;
        public static String PARENT_UUID = EntityColumns.PARENT_UUID;
        public static String BOOTHS = EntityColumns.BOOTHS;
        public static String PRODUCTS = EntityColumns.PRODUCTS;
        public static String EXHIBITOR_UUID = EntityColumns.EXHIBITOR_UUID;
        public static String EXHIBITOR = EntityColumns.EXHIBITOR;
        public static String ACCESS = EntityColumns.ACCESS;
    }

    /**
     * The only group with TITLE_SECONDARY and DESCRIPTION_SECONDARY, each held beside its plain
     * form, and the only one with PREMIUM. Its BOOTH key is the singular "booth", unlike BOOTHS in
     * PRODUCT_CATEGORY.
     */
    public static class PRODUCT {
        public static String _ID = EntityColumns._ID;
        public static String UUID = EntityColumns.UUID;
        public static String EVENT = EntityColumns.EVENT;
        public static String FIRST_LETTER = EntityColumns.FIRST_LETTER;
        public static String TITLE = EntityColumns.TITLE;
        public static String TITLE_SECONDARY = EntityColumns.TITLE_SECONDARY;
        public static String ROW_TOP = EntityColumns.ROW_TOP;
        public static String ROW_BOTTOM = EntityColumns.ROW_BOTTOM;
        public static String DESCRIPTION = EntityColumns.DESCRIPTION;
        public static String DESCRIPTION_SECONDARY = EntityColumns.DESCRIPTION_SECONDARY;
        public static String LOCATION = EntityColumns.LOCATION;
        public static String LOCATION_TITLE = EntityColumns.LOCATION_TITLE;
        public static String BOOTH = EntityColumns.BOOTH;
        public static String EXHIBITOR_UUID = EntityColumns.EXHIBITOR_UUID;
        public static String EXHIBITOR = EntityColumns.EXHIBITOR;
        public static String DOCUMENTS = EntityColumns.DOCUMENTS;
        public static String PRODUCTCATEGORIES = EntityColumns.PRODUCTCATEGORIES;
        public static String SHARING_CONTENT = EntityColumns.SHARING_CONTENT;
        public static String MEG_TABLE_IMAGE_FULL_URL = EntityColumns.MEG_TABLE_IMAGE_FULL_URL;
        public static String MEG_BASIC_DETAIL_IMAGE_FULL_URL = EntityColumns.MEG_BASIC_DETAIL_IMAGE_FULL_URL;
        public static String MEG_DETAIL_IMAGE_FULL_URL = EntityColumns.MEG_DETAIL_IMAGE_FULL_URL;
        public static String MEG_FULL_IMAGE_FULL_URL = EntityColumns.MEG_FULL_IMAGE_FULL_URL;
        public static String EXTERNAL_ID = EntityColumns.EXTERNAL_ID;
        public static String PREMIUM = EntityColumns.PREMIUM;
        public static String MY_PLAN = EntityColumns.MY_PLAN;
        public static String RECOMMENDED = EntityColumns.RECOMMENDED;
        public static String ACCESS = EntityColumns.ACCESS;
    }

    /**
     * FULL_NAME, FIRST_NAME and LAST_NAME are three independent keys, and nothing here derives one
     * from the others. Its CONTACT_DETAIL key has the same name as the nested class CONTACT_DETAIL
     * but is a plain String. PERSON has no EVENT key.
     */
    public static class PERSON {
        public static String _ID = EntityColumns._ID;
        public static String UUID = EntityColumns.UUID;
        public static String FIRST_LETTER = EntityColumns.FIRST_LETTER;
        public static String FULL_NAME = EntityColumns.FULL_NAME;
        public static String TITLE = EntityColumns.TITLE;
        public static String FIRST_NAME = EntityColumns.FIRST_NAME;
        public static String LAST_NAME = EntityColumns.LAST_NAME;
        public static String POSITION = EntityColumns.POSITION;
        public static String COMPANY = EntityColumns.COMPANY;
        public static String RECOMMENDED = EntityColumns.RECOMMENDED;
        public static String ROW_TOP = EntityColumns.ROW_TOP;
        public static String ROW_BOTTOM = EntityColumns.ROW_BOTTOM;
        public static String DESCRIPTION = EntityColumns.DESCRIPTION;
        public static String CONTACT_DETAIL = EntityColumns.CONTACT_DETAIL;
        public static String DOCUMENTS = EntityColumns.DOCUMENTS;
        public static String SURVEY_LINK = EntityColumns.SURVEY_LINK;
        public static String RATING_LINK = EntityColumns.RATING_LINK;
        public static String COUNTRY = EntityColumns.COUNTRY;
        public static String EXHIBITOR_UUID = EntityColumns.EXHIBITOR_UUID;
        public static String EXHIBITOR = EntityColumns.EXHIBITOR;
        public static String MEG_TABLE_IMAGE_FULL_URL = EntityColumns.MEG_TABLE_IMAGE_FULL_URL;
        public static String MEG_BASIC_DETAIL_IMAGE_FULL_URL = EntityColumns.MEG_BASIC_DETAIL_IMAGE_FULL_URL;
        public static String MY_PLAN = EntityColumns.MY_PLAN;
        public static String ISMODERATOR = EntityColumns.ISMODERATOR;
        public static String ACCESS = EntityColumns.ACCESS;
    }

    /**
     * Holds both LINK and VALUE_FULL_URL, and both ICON and ICON_URL. ITEM_ORDER appears only
     * here. PHONE, EMAIL and WEBSITE carry the same text as the keys of the same names in
     * CONTACT_DETAIL.
     */
    public static class MORE_TAB {
        public static String _ID = EntityColumns._ID;
        public static String UUID = EntityColumns.UUID;
        public static String EVENT = EntityColumns.EVENT;
        public static String TITLE = EntityColumns.TITLE;
        public static String TYPE = EntityColumns.TYPE;
        public static String VALUE_FULL_URL = EntityColumns.VALUE_FULL_URL;
        public static String DESCRIPTION = EntityColumns.DESCRIPTION;
        public static String LINK = EntityColumns.LINK;
        public static String ICON = EntityColumns.ICON;
        public static String ICON_URL = EntityColumns.ICON_URL;
        public static String PHONE = EntityColumns.PHONE;
        public static String EMAIL = EntityColumns.EMAIL;
        public static String WEBSITE = EntityColumns.WEBSITE;
        public static String ITEM_ORDER = EntityColumns.ITEM_ORDER;
        public static String ACCESS = EntityColumns.ACCESS;
    }

    /**
     * Besides VERSION, the only group without UUID. Its rows are keyed by _ID together with
     * SESSIONUUID and PERSON, and CATEGORY and MODERATOR_ORDER appear in no other group.
     */
    public static class MODERATOR {
        public static String _ID = EntityColumns._ID;
        public static String SESSIONUUID = EntityColumns.SESSIONUUID;
        public static String PERSON = EntityColumns.PERSON;
        public static String CATEGORY = EntityColumns.CATEGORY;
        public static String MODERATOR_ORDER = EntityColumns.MODERATOR_ORDER;
    }

    /**
     * The only group with UPPER, LOWER, their _SHORT forms and ROW_MIDDLE. It shares BOUNDING_BOX
     * with ANNOTATION but lacks the BOUNDING_BOX_NORMALIZED form that ANNOTATION also holds. Its
     * ANNOTATION key is a String that shares its name with the ANNOTATION class.
     */
    public static class LOCATION {
        public static String _ID = EntityColumns._ID;
        public static String UUID = EntityColumns.UUID;
        public static String FIRST_LETTER = EntityColumns.FIRST_LETTER;
        public static String UPPER = EntityColumns.UPPER;
        public static String UPPER_SHORT = EntityColumns.UPPER_SHORT;
        public static String LOWER = EntityColumns.LOWER;
        public static String LOWER_SHORT = EntityColumns.LOWER_SHORT;
        public static String ROW_TOP = EntityColumns.ROW_TOP;
        public static String ROW_MIDDLE = EntityColumns.ROW_MIDDLE;
        public static String ROW_BOTTOM = EntityColumns.ROW_BOTTOM;
        public static String DETAIL_TITLE = EntityColumns.DETAIL_TITLE;
        public static String FLOOR_LABEL = EntityColumns.FLOOR_LABEL;
        public static String PARENT_UUID = EntityColumns.PARENT_UUID;
        public static String MAP_WIDTH = EntityColumns.MAP_WIDTH;
        public static String MAP_HEIGHT = EntityColumns.MAP_HEIGHT;
        public static String BOUNDING_BOX = EntityColumns.BOUNDING_BOX;
        public static String ANNOTATION = EntityColumns.ANNOTATION;
        public static String MAP_ORIGINAL_FULL_URL = EntityColumns.MAP_ORIGINAL_FULL_URL;
        public static String MAP_URL_FULL_URL = EntityColumns.MAP_URL_FULL_URL;
        public static String MEG_BB10_IMAGE_FULL_URL = EntityColumns.MEG_BB10_IMAGE_FULL_URL;
        public static String MEG_TABLE_IMAGE_FULL_URL = EntityColumns.MEG_TABLE_IMAGE_FULL_URL;
        public static String MEG_BASIC_DETAIL_IMAGE_FULL_URL = EntityColumns.MEG_BASIC_DETAIL_IMAGE_FULL_URL;
        public static String MEG_DETAIL_IMAGE_FULL_URL = EntityColumns.MEG_DETAIL_IMAGE_FULL_URL;
        public static String MAP_ORIGINAL_FULL_URL_BINARY = EntityColumns.MAP_ORIGINAL_FULL_URL_BINARY;
        public static String MEG_BB10_IMAGE_FULL_URL_BINARY = EntityColumns.MEG_BB10_IMAGE_FULL_URL_BINARY;
        public static String FLOOR = EntityColumns.FLOOR;
        public static String MAPFLOOR = EntityColumns.MAPFLOOR;
        public static String DISPLAY_AS_MAP = EntityColumns.DISPLAY_AS_MAP;
        public static String ACCESS = EntityColumns.ACCESS;
    }

    /**
     * ENTITY_TYPE, ITEMS and HIGHLIGHT_ON_MAPS appear only in this group. It has no EVENT key.
     */
    public static class LISTS {
        public static String _ID = EntityColumns._ID;
        public static String UUID = EntityColumns.UUID;
        public static String TITLE = EntityColumns.TITLE;
        public static String ENTITY_TYPE = EntityColumns.ENTITY_TYPE;
        public static String ITEMS = EntityColumns.ITEMS;
        public static String ACCESS = EntityColumns.ACCESS;
        public static String HIGHLIGHT_ON_MAPS = EntityColumns.HIGHLIGHT_ON_MAPS;
    }

    /**
     * Uses FILE_URL, FILE_TYPE and FILE_SIZE, the underscore spellings that DOCUMENT does not use,
     * plus EVENT_NEWS_UUID, which no other group copies.
     */
    public static class EVENT_NEWS_ENCLOSURES {
        public static String _ID = EntityColumns._ID;
        public static String UUID = EntityColumns.UUID;
        public static String EVENT_NEWS_UUID = EntityColumns.EVENT_NEWS_UUID;
        public static String FILE_URL = EntityColumns.FILE_URL;
        public static String FILE_TYPE = EntityColumns.FILE_TYPE;
        public static String FILE_SIZE = EntityColumns.FILE_SIZE;
    }

    /**
     * READ, PUB_DATE, SUMMARY and ENCLOSURE_URL appear only here. MORE_TAB_UUID keeps its
     * underscore, unlike SESSIONUUID in MODERATOR.
     */
    public static class EVENT_NEWS {
        public static String _ID = EntityColumns._ID;
        public static String UUID = EntityColumns.UUID;
        public static String MORE_TAB_UUID = EntityColumns.MORE_TAB_UUID;
        public static String MORE_TAB_LINK = EntityColumns.MORE_TAB_LINK;
        public static String TITLE = EntityColumns.TITLE;
        public static String PUB_DATE = EntityColumns.PUB_DATE;
        public static String DESCRIPTION = EntityColumns.DESCRIPTION;
        public static String SUMMARY = EntityColumns.SUMMARY;
        public static String LINK = EntityColumns.LINK;
        public static String ENCLOSURE_URL = EntityColumns.ENCLOSURE_URL;
        public static String IMAGE_URL = EntityColumns.IMAGE_URL;
        public static String READ = EntityColumns.READ;
    }

    /**
     * Holds only the epoch forms of start and end time, with no plain START_TIME. It is the only
     * group with NAME and SHORT_NAME together, TIME_ZONE, LANGUAGE, LANGUAGE_SECONDARY and
     * IMPRINT, and it has no ACCESS key.
     */
    public static class EVENT {
        public static String _ID = EntityColumns._ID;
        public static String UUID = EntityColumns.UUID;
        public static String NAME = EntityColumns.NAME;
        public static String SHORT_NAME = EntityColumns.SHORT_NAME;
        public static String START_TIME_EPOCH = EntityColumns.START_TIME_EPOCH;
        public static String END_TIME_EPOCH = EntityColumns.END_TIME_EPOCH;
        public static String TIME_ZONE = EntityColumns.TIME_ZONE;
        public static String LANGUAGE = EntityColumns.LANGUAGE;
        public static String LANGUAGE_SECONDARY = EntityColumns.LANGUAGE_SECONDARY;
        public static String IMPRINT = EntityColumns.IMPRINT;
    }

    /**
     * Uses FILETYPE and FILE_FILE_SIZE, not FILE_TYPE and FILE_SIZE. FILE and FILE_FULL_URL are
     * separate keys, and SHARE, DOWNLOAD and PUBLIC appear only here.
     */
    public static class DOCUMENT {
        public static String _ID = EntityColumns._ID;
        public static String UUID = EntityColumns.UUID;
        public static String EXTERNAL_ID = EntityColumns.EXTERNAL_ID;
        public static String FIRST_LETTER = EntityColumns.FIRST_LETTER;
        public static String TITLE = EntityColumns.TITLE;
        public static String ROW_TOP = EntityColumns.ROW_TOP;
        public static String ROW_BOTTOM = EntityColumns.ROW_BOTTOM;
        public static String FILE_FILE_SIZE = EntityColumns.FILE_FILE_SIZE;
        public static String PDF_PAGE_COUNT = EntityColumns.PDF_PAGE_COUNT;
        public static String FILE_FULL_URL = EntityColumns.FILE_FULL_URL;
        public static String FILE = EntityColumns.FILE;
        public static String DESCRIPTION = EntityColumns.DESCRIPTION;
        public static String FILETYPE = EntityColumns.FILETYPE;
        public static String MEG_TABLE_IMAGE_FULL_URL = EntityColumns.MEG_TABLE_IMAGE_FULL_URL;
        public static String MY_PLAN = EntityColumns.MY_PLAN;
        public static String RECOMMENDED = EntityColumns.RECOMMENDED;
        public static String SHARE = EntityColumns.SHARE;
        public static String DOWNLOAD = EntityColumns.DOWNLOAD;
        public static String PUBLIC = EntityColumns.PUBLIC;
        public static String ACCESS = EntityColumns.ACCESS;
    }

    /**
     * Has neither TITLE nor ACCESS. Its address, web and social keys are copied from the same
     * outer fields that PERSON (COUNTRY) and MORE_TAB (PHONE, EMAIL, WEBSITE) also read, so the
     * text matches across those groups.
     */
    public static class CONTACT_DETAIL {
        public static String _ID = EntityColumns._ID;
        public static String UUID = EntityColumns.UUID;
        public static String ADDRESS = EntityColumns.ADDRESS;
        public static String ZIP = EntityColumns.ZIP;
        public static String CITY = EntityColumns.CITY;
        public static String COUNTRY = EntityColumns.COUNTRY;
        public static String WEBSITE = EntityColumns.WEBSITE;
        public static String PHONE = EntityColumns.PHONE;
        public static String EMAIL = EntityColumns.EMAIL;
        public static String LINKED_IN = EntityColumns.LINKED_IN;
        public static String FACEBOOK = EntityColumns.FACEBOOK;
        public static String YOUTUBE = EntityColumns.YOUTUBE;
        public static String INSTAGRAM = EntityColumns.INSTAGRAM;
        public static String XING = EntityColumns.XING;
        public static String TWITTER = EntityColumns.TWITTER;
    }

    /**
     * Holds both NAME and TITLE. It is the only group with MEG_DEFAULT_IMAGE_FULL_URL,
     * MEG_THUMB_IMAGE_FULL_URL and MEG_HORIZONTAL_IMAGE_FULL_URL.
     */
    public static class BRAND {
        public static String _ID = EntityColumns._ID;
        public static String UUID = EntityColumns.UUID;
        public static String FIRST_LETTER = EntityColumns.FIRST_LETTER;
        public static String NAME = EntityColumns.NAME;
        public static String TITLE = EntityColumns.TITLE;
        public static String EXHIBITOR_UUID = EntityColumns.EXHIBITOR_UUID;
        public static String EXHIBITOR = EntityColumns.EXHIBITOR;
        public static String LOCATION = EntityColumns.LOCATION;
        public static String LOCATION_TITLE = EntityColumns.LOCATION_TITLE;
        public static String MEG_DEFAULT_IMAGE_FULL_URL = EntityColumns.MEG_DEFAULT_IMAGE_FULL_URL;
        public static String MEG_THUMB_IMAGE_FULL_URL = EntityColumns.MEG_THUMB_IMAGE_FULL_URL;
        public static String MEG_HORIZONTAL_IMAGE_FULL_URL = EntityColumns.MEG_HORIZONTAL_IMAGE_FULL_URL;
        public static String MEG_TABLE_IMAGE_FULL_URL = EntityColumns.MEG_TABLE_IMAGE_FULL_URL;
        public static String MEG_BASIC_DETAIL_IMAGE_FULL_URL = EntityColumns.MEG_BASIC_DETAIL_IMAGE_FULL_URL;
        public static String MY_PLAN = EntityColumns.MY_PLAN;
        public static String ACCESS = EntityColumns.ACCESS;
    }

    /**
     * Carries both a LOCATION and a BOOTH key, plus BOOTH_NUMBER, which BOOTH also copies, so the
     * same "booth_number" text appears in both groups.
     */
    public static class BOOTH_LOCATION {
        public static String _ID = EntityColumns._ID;
        public static String UUID = EntityColumns.UUID;
        public static String BOOTH_NUMBER = EntityColumns.BOOTH_NUMBER;
        public static String LOCATION = EntityColumns.LOCATION;
        public static String BOOTH = EntityColumns.BOOTH;
        public static String ANNOTATION = EntityColumns.ANNOTATION;
        public static String ACCESS = EntityColumns.ACCESS;
    }

    /**
     * With 32 keys this is the second-largest group. It is the only one with BRANDS, TOP_SPONSOR,
     * FIRST_PRODUCT_CATEGORY, RECOMMENDATION_PRIORITY and the three PORTRAIT_ keys. RECOMMENDED
     * and RECOMMENDATION_PRIORITY are two separate keys.
     */
    public static class BOOTH {
        public static String _ID = EntityColumns._ID;
        public static String UUID = EntityColumns.UUID;
        public static String EXTERNAL_ID = EntityColumns.EXTERNAL_ID;
        public static String FIRST_LETTER = EntityColumns.FIRST_LETTER;
        public static String TITLE = EntityColumns.TITLE;
        public static String ROW_TOP = EntityColumns.ROW_TOP;
        public static String ROW_BOTTOM = EntityColumns.ROW_BOTTOM;
        public static String DESCRIPTION = EntityColumns.DESCRIPTION;
        public static String TYPE = EntityColumns.TYPE;
        public static String CONTACT_PERSON = EntityColumns.CONTACT_PERSON;
        public static String PEOPLE_TITLES = EntityColumns.PEOPLE_TITLES;
        public static String LOCATION = EntityColumns.LOCATION;
        public static String LOCATION_TITLE = EntityColumns.LOCATION_TITLE;
        public static String TRACK_UUID = EntityColumns.TRACK_UUID;
        public static String TRACK_TITLE = EntityColumns.TRACK_TITLE;
        public static String DOCUMENTS = EntityColumns.DOCUMENTS;
        public static String BOOTH_NUMBER = EntityColumns.BOOTH_NUMBER;
        public static String TOP_SPONSOR = EntityColumns.TOP_SPONSOR;
        public static String BRANDS = EntityColumns.BRANDS;
        public static String PRODUCTCATEGORIES = EntityColumns.PRODUCTCATEGORIES;
        public static String FIRST_PRODUCT_CATEGORY = EntityColumns.FIRST_PRODUCT_CATEGORY;
        public static String SHARING_CONTENT = EntityColumns.SHARING_CONTENT;
        public static String MEG_TABLE_IMAGE_FULL_URL = EntityColumns.MEG_TABLE_IMAGE_FULL_URL;
        public static String MEG_BASIC_DETAIL_IMAGE_FULL_URL = EntityColumns.MEG_BASIC_DETAIL_IMAGE_FULL_URL;
        public static String MEG_DETAIL_IMAGE_FULL_URL = EntityColumns.MEG_DETAIL_IMAGE_FULL_URL;
        public static String PORTRAIT_IMAGE_FULL_URL = EntityColumns.PORTRAIT_IMAGE_FULL_URL;
        public static String PORTRAIT_SUMMARY = EntityColumns.PORTRAIT_SUMMARY;
        public static String PORTRAIT_TEXT = EntityColumns.PORTRAIT_TEXT;
        public static String MY_PLAN = EntityColumns.MY_PLAN;
        public static String RECOMMENDED = EntityColumns.RECOMMENDED;
        public static String RECOMMENDATION_PRIORITY = EntityColumns.RECOMMENDATION_PRIORITY;
        public static String ACCESS = EntityColumns.ACCESS;
    }

    /**
     * Holds CENTROID, SVG_PATH and BOUNDING_BOX each with a _NORMALIZED partner, six keys in all.
     * MAP_LOCATION and LOCATION are distinct, and the group has no ACCESS key.
     */
    public static class ANNOTATION {
        public static String _ID = EntityColumns._ID;
        public static String UUID = EntityColumns.UUID;
        public static String LABEL = EntityColumns.LABEL;
        public static String MAP_LOCATION = EntityColumns.MAP_LOCATION;
        public static String LOCATION = EntityColumns.LOCATION;
        public static String MEGLINK = EntityColumns.MEGLINK;
        public static String CENTROID = EntityColumns.CENTROID;
        public static String CENTROID_NORMALIZED = EntityColumns.CENTROID_NORMALIZED;
        public static String SVG_PATH = EntityColumns.SVG_PATH;
        public static String SVG_PATH_NORMALIZED = EntityColumns.SVG_PATH_NORMALIZED;
        public static String BOUNDING_BOX = EntityColumns.BOUNDING_BOX;
        public static String BOUNDING_BOX_NORMALIZED = EntityColumns.BOUNDING_BOX_NORMALIZED;
        public static String CLICKABLE = EntityColumns.CLICKABLE;
    }

    /**
     * Has 21 constants, and ordinal() and values() follow the declaration order below, from
     * ATTENDEES at 0 to VERSION at 20, so inserting or moving a constant renumbers every one after
     * it. Nineteen constants share a name with a nested column class. valueOf matches names
     * exactly, so valueOf("BOOTH") returns BOOTH while valueOf("booth") throws
     * IllegalArgumentException.
     */
    public enum Entities {
        /**
         * ATTENDEES (ordinal 0) and SCAN (ordinal 1) are the two constants with no nested column
         * class of the same name in EntityColumns.
         */
        ATTENDEES,
        SCAN,
        ANNOTATION,
        BOOTH,
        BOOTH_LOCATION,
        BRAND,
        CONTACT_DETAIL,
        DOCUMENT,
        EVENT,
        EVENT_NEWS,
        EVENT_NEWS_ENCLOSURES,
        LISTS,
        LOCATION,
        MODERATOR,
        MORE_TAB,
        PERSON,
        PRODUCT,
        PRODUCT_CATEGORY,
        SESSION,
        TRACK,
        /**
         * Last constant, ordinal 20. It matches the one-field VERSION class and the outer VERSION
         * String, but as an enum constant it is reached as Entities.VERSION and does not clash
         * with them.
         */
        VERSION
    }

}
