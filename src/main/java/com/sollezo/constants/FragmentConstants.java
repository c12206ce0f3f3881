package com.sollezo.constants;

public class FragmentConstants {

	/** Parameter used to indicate the intent extra bundle. */
	public final static String EXTRA_BUNDLE = "EXTRA_BUNDLE";

	public final static String MEGLINK_BUNDLE = "MEGLINK_BUNDLE";

	public final static String UUID_BUNDLE = "UUID_BUNDLE";

	public final static String EVENT_IDENTIFIER = "EVENT_IDENTIFIER";

	public final static String TITLE_BUNDLE = "TITLE_BUNDLE";

	public final static String QUERY_PROVIDER_BUNDLE = "QUERY_PROVIDER_BUNDLE";

	/** Parameter used to indicate the boolean state of dealing with sub-screens when the screen is loaded */
	public final static String CLEAN_SUB_BACKSTACK = "CLEAN_SUB_BACKSTACK";

	public final static String ADD_TO_BACKSTACK = "ADD_TO_BACKSTACK";

	/** Parameter used to indicate the boolean state of loading a sub-screen */
	public final static String SUB_SCREEN = "SUB_SCREEN";

	/** Parameter used to indicate if the screen loaded was a redirect */
	public final static String REDIRECT_SCREEN = "redirectScreen";

	public final static String REDIRECT_MEGLINK = "REDIRECT_MEGLINK";

	public static final String SERVICE = "service";

	public static final String STATE = "state";

	/**
	 * "oauth_verifier" and "oauth_token" are the parameter names OAuth 1.0 uses on its callback.
	 * They have to keep exactly this spelling to match.
	 */
	public static final String OAUTH_VERIFIER = "oauth_verifier";

	public static final String OAUTH_TOKEN = "oauth_token";

	public static final String LEGAL = "legal";

	public static final String LEGAL_DATA_POLICY = "data_policy";

	public static final String LEGAL_TERMS_OF_SERVICE = "terms_of_service";

	public static final String LEGAL_EMAIL_NOTICE = "email_notice";

	public static final String MAPS = "maps";

	public static final String MAP_HALLS_LIST = "map_halls_list";

	public static final String NOTE = "note";

	/**
	 * These values are lowercase, unlike the *_BUNDLE keys, which repeat their constant names.
	 */
	public final static String ATTENDEE_UUID_PARAMETER = "attendee_uuid";

	public final static String ATTENDEE_HIDDEN_PARAMETER = "attendee_hidden";

	public final static String ATTENDEE_OPTED_OUT_PARAMETER = "attendee_opted_out";

	public final static String MEETING_UUID_PARAMETER = "meeting_uuid";

	public final static String UPCOMING = "upcoming";

	public final static String ALL = "all";

	public final static String CODE = "code";

	public final static String SHOW_SWITCH_LINK = "show_switch_link";

	public final static String PREVIEW = "preview";

	public final static String CLOSED_NETWORKING_BUNDLE = "CLOSED_NETWORKING_BUNDLE";

	public final static String SCHEME = "scheme";

	public final static String DRAWER_INDICATOR_VISIBLE = "DRAWER_INDICATOR_VISIBLE";

}
