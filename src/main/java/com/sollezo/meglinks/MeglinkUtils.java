package com.sollezo.meglinks;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.sollezo.LocalizationManager;
import com.sollezo.database.DatabaseEntityHelper;
import com.sollezo.database.DatabaseUtils;
import com.sollezo.eventsmanager.AppConfigurationProvider;
import com.sollezo.eventsmanager.CurrentEventConfigurationProvider;
import com.sollezo.eventsmanager.Event;
import com.sollezo.eventsmanager.EventsManager;
import com.sollezo.main.EventsListActivity;
import com.sollezo.main.FragmentLauncher;
import com.sollezo.main.MainActivity;
import com.sollezo.main.eventbus.BroadcastEvent;
import com.sollezo.permissions.PermissionsManager;
import com.sollezo.utils.BroadcastUtils;
import com.sollezo.utils.FragmentUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

/**  meglink utilities class for abstracting common methods
 * 
 *
 */
public class MeglinkUtils 
{
	/**
	 * meglink identifiers
	 */
	public static final String	MEG_UID_PARAMETER = "meg_uid_parameter";
	public static final String NO_LINK_MEGLINK = "http://nolink";
	public static final String COMING_SOON_LINK_MEGLINK = "http://coming_soon";
	/**MEGLINKS
	 */
	public static final String MEGLINK = "meglink://";
    /**
     * Not final, but it is read here while the class initializes, so the collection constants
     * below are fixed then; assigning it later changes only getCollectionMeglink.
     */
    public static String collectionSegment = "collection";
	//base
	public static final String MEGLINK_HOME = MEGLINK + "home";
	public static final String MEGLINK_HOME_SCREEN = MEGLINK + "home_screen";
    public static final String	MEGLINK_HOME_COLLECTION = MEGLINK_HOME_SCREEN + "/collection";
    public static String MEGLINK_SETTINGS = MEGLINK + "general/settings";
	public static String MEGLINK_LICENCES = MEGLINK + "general/licenses";
    public static String MEGLINK_LEGAL = MEGLINK + "legal";
    public static String MEGLINK_LEGAL_TERMS_OF_SERVICE = MEGLINK + "legal/terms_of_service";
    public static String MEGLINK_LEGAL_DATA_POLICY = MEGLINK + "legal/data_policy";
    public static String MEGLINK_LEGAL_EMAIL_NOTICE = MEGLINK + "legal/email_notice";
    public static String MEGLINK_INBOX = MEGLINK + "general/inbox";
	public static String MEGLINK_SUPPORT = MEGLINK + "general/support";
	public static String MEGLINK_UPDATE = MEGLINK + "general/update";
    public static String MEGLINK_DEVELOPER_OPTIONS = MEGLINK + "developer_options";
	public static String MEGLINK_PDF = MEGLINK + "general/pdf";
    public static final String	MEGLINK_TYPES_COLLECTION = MEGLINK + "types/" + collectionSegment;
	public static final String	MEGLINK_SESSION_COLLECTION = MEGLINK + "sessions/" + collectionSegment;
	public static final String	MEGLINK_CATEGORIES_COLLECTION = MEGLINK + "categories/" + collectionSegment;	
	public static final String	MEGLINK_NEWS_COLLECTION =  MEGLINK + "news/" + collectionSegment;
	public static final String	MEGLINK_SCAN_COLLECTION = MEGLINK + "scans/" + collectionSegment;
	public static final String  MEGLINK_ATTENDEE_COLLECTION = MEGLINK + "attendees/" + collectionSegment;
	public static final String MEGLINK_EVENTS_LIST = MEGLINK + "events";
	public static final String MEGLINK_SCHEDULE_VIEW = MEGLINK + "sessions/schedule_view";
    public static final String MAPS_COLLECTION_MEGLINK = MEGLINK + "maps/collection";
    public static final String BOOTHS_COLLECTION_MEGLINK = "booths/collection";
    public static final String BOOTH_COLLECTION_MEGLINK = MEGLINK + BOOTHS_COLLECTION_MEGLINK;
    public static final String ACCESS_CODE_RESEND_MEGLINK = MEGLINK + "networking/access_code_resend";
    public static final String ACCESS_CODE_MEGLINK = MEGLINK + "networking/access_code";
    public static final String PASSWORD_RESEND_MEGLINK = MEGLINK + "networking/password_resend";
    public static final String MEGLINK_EXPORT_ALL_FAVORITES_AND_NOTES = MEGLINK + "export_favorites_and_notes";
    //networking
    public static final String EMAIL_AUTHENTICATION_MEGLINK = MEGLINK + "networking/email_authentication";
    public static final String ABOUT_THIS_APP_MEGLINK = MEGLINK + "general/about_this_app";
    public static final String LOGIN_MEGLINK = MEGLINK + "networking/login";
    public static final String EDIT_PROFILE_MEGLINK = MEGLINK + "networking/edit_profile";
    public static final String EDIT_PROFILE_HEADER_BACKGROUND_MEGLINK = MEGLINK + "networking/edit_header_background";
    public static final String SIGN_UP_MEGLINK = MEGLINK + "networking/signup";
    public static final String MEETING_DETAIL_MEGLINK = MEGLINK + "networking/meetings";
    public static final String AVAILABILITY_MEGLINK = MEGLINK + "networking/availability";
    public static final String NETWORKING_MY_PROFILE_MEGLINK = MEGLINK + "networking/my_profile";
    public static final String CONVERSATION_MEGLINK = MEGLINK + "networking/conversation";
    public static final String CHANGE_PASSWORD_MEGLINK = MEGLINK + "networking/change_password";
    public static final String MEGLINK_PASSWORD_RESET_SUCCESSFUL = "password-reset-successful";
    //maps
    public static final String MEGLINK_MAP_HALLS_LIST = MEGLINK + "map_halls_list/";
    //entity detail view
    public static final String MESSAGE_DETAIL_VIEW_MEGLINK = MEGLINK + "message/";
    public static final String NEWS_DETAIL_VIEW_MEGLINK = MEGLINK + "news/";
    public static final String SESSIONS_DETAIL_VIEW_MEGLINK = MEGLINK + "sessions/";
    public static final String SCAN_DETAIL_VIEW_MEGLINK = MEGLINK + "scans/";
    /**
     * A path suffix starting with '/', not a full link.
     */
    public static final String NOTE_MEGLINK = "/note";
	//other constants
	public static final String SOLLEZO_L_PARAMETER = "l";

    public static final String OPT_IN_MEGLINK = MEGLINK + "networking/opt_in";
    /*
     * path fragments identifying inbox meglinks
     */
    public static String inboxGeneralPath = "general/inbox";
	public static String messagesCollectionPath = "messages/collection";
	public static String messageCollectionPath = "message/collection";
	public static String messagesPathSegment = "/messages/";
	public static String messagesInboxPath = "/messages_inbox";
    /*
     * inbox meglink sub paths
     */
    public static String SUB_MEGLINK_INBOX_CONVERSATION = "inbox/conversations";
    public static String SUB_MEGLINK_INBOX_MEETING = "inbox/meetings";
    public static String SUB_MEGLINK_INBOX_PUSH = "inbox/push";
    public static String SUB_MEGLINK_INBOX_SESSION_REMINDER = "inbox/reminders";
    /*
     * meglink actions
     */
	public interface MeglinkActions
	{
		String	GENERAL	= "general";
		String	PREVIEW	= "preview";
		String	COLLECTION = "collection";
	}
    /*
     * keys for parameters passed to meglink
     */
	public enum MeglinkParams
	{
		/**
		 * Constant names are used through name() as query keys, and keys are compared ignoring
		 * case. Renaming a constant changes which link key is recognized.
		 */
		show_recommended_in_section,
		show_parent_sessions,
		show_preview,
		preview,
		show_date_selector,
		show_time_selector,
		show_subsessions,
		show_all,
		all,
		show_upcoming,
		upcoming,
		show_title_banner,
		show_table_banner,
		show_bottom_banner,
		ignore_password,
		open_floor,
		open_annotation,
		open_company,
		show_actions,
		show_fullscreen,
		show_live_sessions,
		restore_state,
		show_loading,
		meg_external_link
	}

    /*
     * gets the title corresponding to an entity
     */
	public static String getTitleForEntity(DatabaseEntityHelper.DatabaseEntityAliases entity, String title)
	{
		// Without this check, switching on a null enum would throw a NullPointerException; a null
		// entity returns the title unchanged, even if it is empty.
		if (entity == null)
		{
			return title;
		}
		// A title that was passed in always wins over the localized default.
		if (TextUtils.isEmpty(title) == false)
		{
			return title;
		}
		// Entities without a case fall through and return the passed title, which is null or empty
		// at this point.
		switch (entity)
		{
			case SESSION:
				title = LocalizationManager.getString("menu_section_your_event_sessions");
				break;
			case SPEAKER:
				title = LocalizationManager.getString("menu_section_your_event_speakers");
				break;
			case NOTES_ONLY:
				title = LocalizationManager.getString("menu_section_your_event_notes");
				break;
			case FAVORITES_AND_NOTES:
			case FAVORITES_ONLY:
				title = LocalizationManager.getString("menu_section_your_event_favorites");
				break;
			case SESSION_LOCATION:
			case LOCATION:
				title = LocalizationManager.getString("menu_section_your_event_maps");
				break;
			case PRODUCT:
				title = LocalizationManager.getString("menu_section_your_event_products");
				break;
			case PRODUCT_SPECIAL:
				title = LocalizationManager.getString("menu_section_your_event_products");
				break;
			case PRODUCT_CATEGORY:
				title = LocalizationManager.getString("menu_section_your_event_categories");
				break;
			case BRAND:
				title = LocalizationManager.getString("menu_section_your_event_brands");
				break;
			case BOOTH:
			case TOP_SPONSOR:
				title = LocalizationManager.getString("menu_section_your_event_exhibitors");
				break;
			case ATTENDEES:
				title = LocalizationManager.getString("menu_section_networking_attendees");
				break;
			case PERSON:
			case PEOPLE:
				title = LocalizationManager.getString("menu_section_meg_persons");
				break;
			case MAP:
				title = LocalizationManager.getString("menu_section_your_event_maps");
				break;
			case DOCUMENT:
				title = LocalizationManager.getString("menu_section_your_event_documents");
				break;
		}
		return title;
	}
	/*
	 * gets the basic collection meglink corresponding to an entity
	 */
	public static String getCollectionMeglink(DatabaseEntityHelper.DatabaseEntityAliases databaseEntity)
	{
		DatabaseEntityHelper.DatabaseEntityAliases tableEntity = DatabaseEntityHelper.resolveToDatabaseEntityToPlural(databaseEntity);
		return MeglinkUtils.MEGLINK + tableEntity.name().toLowerCase(Locale.ROOT) + "/" + MeglinkUtils.collectionSegment;
	}
	/*
	 * gets the detail view meglink corresponding to an entity and uuid
	 */
	public static String getDetailViewMeglink(DatabaseEntityHelper.DatabaseEntityAliases databaseEntity, String uuid)
	{
		DatabaseEntityHelper.DatabaseEntityAliases tableEntity = DatabaseEntityHelper.resolveToDatabaseEntityToPlural(databaseEntity);
		// The uuid is appended as is; by Java string concatenation a null uuid becomes the text
		// "null".
		return MeglinkUtils.MEGLINK + tableEntity.name().toLowerCase(Locale.ROOT) + "/" + uuid;
	}
	/*
	 * gets the detail view meglink corresponding to an entity and uuid having an event identifier
	 */
	public static String getDetailViewWithIdentifierMeglink(String eventIdentifier, DatabaseEntityHelper.DatabaseEntityAliases databaseEntity, String uuid)
	{
		DatabaseEntityHelper.DatabaseEntityAliases tableEntity = DatabaseEntityHelper.resolveToDatabaseEntityToPlural(databaseEntity);
		return MeglinkUtils.MEGLINK + "events/" + eventIdentifier + "/" + tableEntity.name().toLowerCase(Locale.ROOT) + "/" + uuid;
	}
	/*
	 * gets an meglink created from a string and composed with a list of parameters
	 */
	public static String getLinkWithMeglinkParameters(String string, ArrayList<MeglinkParameter> parameters)
	{
		// A null or empty base gives null, not an empty string.
		if (TextUtils.isEmpty(string))
		{
			return null;
		}
		
		if (parameters == null)
		{
			return string;
		}
		else
		{
			// An empty list returns the base unchanged with no trailing '?'.
			if (parameters.size() == 0)
			{
				return string;
			}
		}
		StringBuilder params = new StringBuilder();
		params.append(string);
		params.append("?"); 
		// Keys and values are appended without encoding. MeglinkParameterUtils splits on '&' and
		// the first '=', so a value that contains '&' is read back as two parameters.
		for (MeglinkParameter entry : parameters)
		{
			String key = entry.getKey();
			String value = entry.getValue();
			params.append(key);
			params.append("=");
			params.append(value);
			params.append("&");

		}
		/* replace the last ampersand with ""*/
		int index = params.lastIndexOf("&"); 
		params.replace(index, index + 1, "");
		return params.toString();
	}
	/*
	 * gets an link created from a string and composed with a list of parameters
	 */
	public static String getLinkWithParameters(String string, Hashtable<String, String> parameters)
	{
		// A null or empty base gives null, while a null or empty table returns the base unchanged.
		if (TextUtils.isEmpty(string))
		{
			return null;
		}
		
		StringBuilder params = new StringBuilder();
		params.append(string);
		
		if (parameters == null)
		{
			return params.toString();
		}
		else
		{
			if (parameters.size() == 0)
			{
				return params.toString();
			}
		}

		params.append("?"); 
		// Hashtable iteration order is not insertion order, so callers cannot rely on the order of
		// the parameters in the result. Hashtable also rejects null keys and values, so "null"
		// never appears here.
		for (Map.Entry<String, String> entry : parameters.entrySet()) 
		{
			String key = entry.getKey();
			String value = entry.getValue();
			params.append(key);
			params.append("=");
			params.append(value);
			params.append("&");

		}
		/* replace the last ampersand with ""*/
		int index = params.lastIndexOf("&"); 
		params.replace(index, index + 1, "");
		return params.toString();
	}
	
	/*
	 * gets an meglink without a parameter key
	 * @param meglink the meglink to parse
	 * @param key the key to remove
	 * @return new meglink without key
	 */
	public static Meglink getMeglinkWithRemovedParameter(Meglink meglink, String key)
	{
		// A null meglink gives null, and a link without the parameter returns the same instance.
		if (meglink == null)
		{
			return null;
		}
		if (meglink.getParameters() == null)
		{
			return meglink;
		}
		
		if (meglink.hasParameter(key) == false)
		{
			return meglink;
		}
		// A new Meglink is built from the link text, and the removal and rewrite below act only on
		// that object.
		Meglink newMeglink = new Meglink(meglink.getLink());
		MeglinkParameter parameter = newMeglink.getMeglinkParameter(key);
		newMeglink.getParameters().remove(parameter);
		
		// The link is rebuilt from the path and the remaining parameters; if none remain, no '?'
		// is added.
		String newLink = MeglinkUtils.getLinkWithMeglinkParameters(newMeglink.getPath(), newMeglink.getParameters());
		newMeglink.setLink(newLink);
		
		return newMeglink;
	}

	/*
	 * checks if a meglink has the parameter show_fullscreen
	 * @param meglink the link to check the parameter
	 * @return the parameter value
	 */
	public static boolean isFullscreen(Meglink meglink)
	{
		// True only when show_fullscreen is present and its value equals "true" ignoring case.
		// "show_fullscreen=1" gives false, and a bare key has value "" and also gives false.
		if (meglink == null)
		{
			return false;
		}
		ArrayList<MeglinkParameter> parameters = meglink.getParameters();
		if (parameters == null)
		{
			return false;
		}
		boolean value = MeglinkParameterUtils.hasParameter(parameters, MeglinkParams.show_fullscreen.name());
		if (value == true)
		{
			String fullscreen = MeglinkParameterUtils.getParameter(parameters, MeglinkParams.show_fullscreen.name());
			return Boolean.parseBoolean(fullscreen);
		}
		else
		{
			return false;
		}
	}
	/*
	 * checks if a parameter show_recommended_in_section was obtained from meglink parameters or from configuration
	 */
	public static boolean isShowRecommendedInSection(Meglink meglink)
	{
		// The configuration is read before any check, and a present link parameter overrides it
		// either way: "show_recommended_in_section=false" turns the option off even when the
		// configuration enables it.
		boolean configurationValue = CurrentEventConfigurationProvider.isShowRecommendedInSectionsEnabled(); /// get from configuration
		if (meglink == null)
		{
			return configurationValue;
		}
		ArrayList<MeglinkParameter> parameters = meglink.getParameters();
		if (parameters == null)
		{
			return configurationValue;
		}
		boolean value = MeglinkParameterUtils.hasParameter(parameters, MeglinkParams.show_recommended_in_section.name());
		if (value == true)
		{
			String fullscreen = MeglinkParameterUtils.getParameter(parameters, MeglinkParams.show_recommended_in_section.name());
			return Boolean.parseBoolean(fullscreen);
		}
		else
		{
			return configurationValue;
		}
	}
	/*
	 * checks if an meglink has a parameter show_actions
	 * @param meglink the link to check
	 * @return the parameter value
	 */
	public static boolean canShowActions(Meglink meglink)
	{
		// The default is true. A present show_actions key with any value other than "true"
		// (ignoring case) turns actions off.
		if (meglink == null)
		{
			return true;
		}
		ArrayList<MeglinkParameter> parameters = meglink.getParameters();
		if (parameters == null)
		{
			return true;
		}
		boolean value = MeglinkParameterUtils.hasParameter(parameters, MeglinkParams.show_actions.name());
		if (value == true)
		{
			String sendAction = MeglinkParameterUtils.getParameter(parameters, MeglinkParams.show_actions.name());
			return Boolean.parseBoolean(sendAction);
		}
		else
		{
			return true;
		}
	}
	/*
	 * checks if the meglink enables subsessions through the show_subsessions parameter
	 */
	public static boolean isMeglinkSubSessionEnabled(Meglink meglink)
	{
		// Reads through the Meglink's own accessors instead of MeglinkParameterUtils. If the key
		// is absent the result is false, and only "true" (ignoring case) enables it.
		if (meglink == null)
		{
			return false;
		}

		if (meglink.hasParameter(MeglinkParams.show_subsessions.name()))
		{
			String option = meglink.getMeglinkParameterValue(MeglinkParams.show_subsessions.name());
			boolean status = Boolean.parseBoolean(option);
			return status;
		}
		else 
		{
			return false;
		}
	}
	
	/**
	 * Parent sessions are shown by default; only an explicit value other than "true" hides them.
	 */
	public static boolean isMeglinkParentSessionEnabled(Meglink meglink)
	{
		if (meglink == null)
		{
			return true;
		}

		if (meglink.hasParameter(MeglinkParams.show_parent_sessions.name()))
		{
			String option = meglink.getMeglinkParameterValue(MeglinkParams.show_parent_sessions.name());
			boolean status = Boolean.parseBoolean(option);
			return status;
		}
		else
		{
			return true;
		}
	}

	public static boolean canRestoreState(Meglink meglink)
	{
		// Same pattern as isShowRecommendedInSection: the link parameter restore_state wins,
		// otherwise the configuration value is used.
		boolean confValue = CurrentEventConfigurationProvider.isRestoreDocumentStateEnabled();
		if (meglink == null)
		{
			return confValue;
		}
		ArrayList<MeglinkParameter> parameters = meglink.getParameters();
		if (parameters == null)
		{
			return confValue;
		}
		boolean value = MeglinkParameterUtils.hasParameter(parameters, MeglinkParams.restore_state.name());
		if (value == true)
		{
			String sendAction = value ? MeglinkParameterUtils.getParameter(parameters, MeglinkParams.restore_state.name()) : null;
			boolean parsedValue = Boolean.parseBoolean(sendAction);
			return parsedValue;
		}
		else
		{
			return confValue;
		}
	}

	public static boolean isInboxMeglink(String uriString)
	{
		if (uriString == null)
		{
			return false;
		}

		if (uriString.contains(inboxGeneralPath)
					|| uriString.contains(messagesCollectionPath)
					|| uriString.contains(messageCollectionPath)
					|| uriString.contains(messagesPathSegment)
					|| uriString.contains(messagesInboxPath))
		{
			if (uriString.contains(SUB_MEGLINK_INBOX_CONVERSATION)
					|| uriString.contains(SUB_MEGLINK_INBOX_MEETING)
					|| uriString.contains(SUB_MEGLINK_INBOX_PUSH)
					|| uriString.contains(SUB_MEGLINK_INBOX_SESSION_REMINDER))
			{
				return false;
			}
			return true;
		}
		return false;
	}
	/**
	 * check if the meglink entity exists in DB and the UUID is accessible
	 *
	 * @param context the context for accessing DB
	 * @param meglink the meglink to test
	 * @return true or false
	 */
	public static boolean isMeglinkAccessible(Context context, Meglink meglink)
	{
		// Null inputs and links with no entity count as not accessible here, unlike the String
		// overload below.
		if (context == null)
		{
			return false;
		}
		if (meglink == null)
		{
			return false;
		}
		DatabaseEntityHelper.DatabaseEntityAliases tableEntity = meglink.getEntity();

		if (tableEntity == null)
		{
			return false;
		}
		// Links whose entity is NONE refer to no record, so there is nothing to check.
		if (tableEntity.name().equalsIgnoreCase(DatabaseEntityHelper.DatabaseEntityAliases.NONE.name()) == true) //// for none entities return true
		{
			return true;
		}
		// If the entity has a table, it is resolved again through that table name; the comment
		// below calls the result the singular form, used by the database queries.
		if (DatabaseEntityHelper.getTableName(tableEntity) != null)
		{
			/*
			update to singular
			 */
			tableEntity = DatabaseEntityHelper.resolveToTableEntity(DatabaseEntityHelper.getTableName(tableEntity));
		}
		String uuid = meglink.getUuid();
		// Only a record that exists locally and fails the access check gives false. An unknown
		// uuid, or one that is not synced, is treated as accessible.
		if (DatabaseUtils.uuidForEntityExistsInDB(context, tableEntity, uuid))
		{
			return DatabaseUtils.uuidIsAccessible(context, tableEntity, uuid);
		}
		else
		{
			return true; /// does not exist locally
		}
	}
	/**
	 * check if the meglink entity exists in DB and the UUID is accessible
	 *
	 * @param context the context for accessing DB
	 * @param meglink the meglink string to test
	 * @return true or false
	 */
	public static boolean isMeglinkAccessible(Context context, String meglink)
	{
		// A null context or an empty string gives true here, whereas the Meglink overload gives
		// false for a null context.
		if (context == null)
		{
			return true;
		}
		if (TextUtils.isEmpty(meglink))
		{
			return true;
		}
		Meglink meg = new Meglink(meglink);
		return isMeglinkAccessible(context, meg);
	}

	/**
	 * External link handling is off unless meg_external_link is present and set to "true".
	 */
	public static boolean isShowExternalLinkEnabled(Meglink meglink)
	{
		if (meglink == null)
		{
			return false;
		}

		if (meglink.hasParameter(MeglinkParams.meg_external_link.name()))
		{
			String option = meglink.getMeglinkParameterValue(MeglinkParams.meg_external_link.name());
			boolean status = Boolean.parseBoolean(option);
			return status;
		}
		else
		{
			return false;
		}
	}

	public static boolean isShowLiveSessionsEnabled(Meglink meglink)
	{
		// The link parameter show_live_sessions overrides the configuration flag whenever it is
		// present.
		boolean confValue = CurrentEventConfigurationProvider.isShowLiveUpcomingSessionsEnabled();

		if (meglink == null)
		{
			return confValue;
		}

		if (meglink.hasParameter(MeglinkParams.show_live_sessions.name()))
		{
			String show = meglink.getMeglinkParameterValue(MeglinkParams.show_live_sessions.name());
			boolean status = Boolean.parseBoolean(show);
			return status;
		}
		else
		{
			return confValue;
		}
	}

    /**
     * Adds the given event identifier to a meglink in the form meglink://events/event_identifier/ + resource
     *
     * @param link the meglink to construct
     * @param eventIdentifier the event identifier to add
     * @return the new meglink with identifier added or the initial meglink if it already has one
     */
    public static String constructMeglinkWithEventIdentifier(String link, String eventIdentifier)
    {
        // A null link stays null, and a null or empty identifier returns the link as given.
        if (link == null)
        {
            return null;
        }
        if (eventIdentifier != null && !eventIdentifier.equalsIgnoreCase(""))
        {
            if (link.contains("/events/"))
            {
                return link;
            }
            link = link.replace(MEGLINK, MEGLINK + "events/" + eventIdentifier + "/");
        }
        return link;
    }

    /**
     * Constructs a meglink in the form meglink://events/event_identifier/ + resource
     * using the current event or the only available event
     *
     * @param link the meglink to construct
     * @return the new meglink with identifier added or the initial meglink if cannot be reconstructed
     */
    public static String constructMeglinkWithEventIdentifier(String link)
    {
        // Links containing neither "meglink" nor "meg-" (plain http links, for example) skip all
        // the rewriting and are returned unchanged.
        if (link == null)
        {
            return null;
        }
        else if (link.contains("meglink") || link.contains("meg-"))
        {
            // Text that mentions meglink or meg- but starts with neither is treated as a relative
            // path and gets the scheme prepended.
            if (link.startsWith("meglink") == false && link.startsWith("meg-") == false) // prefix for relative path
            {
                link = MeglinkUtils.MEGLINK + link;
            }
            if (link.startsWith("meg-") && link.contains("meglink") == false) /// fix old meg- to meglink://
            {
                int indexSlash = link.indexOf("/");
                String newLink = link.substring(0, indexSlash + 2);
                link = link.replace(newLink, MeglinkUtils.MEGLINK);
            }
            if (link.startsWith("meg-") && link.contains("meglink")) /// fix truncated meg-
            {
                int indexSlash = link.indexOf("/");
                String newLink = link.substring(0, indexSlash + 2);
                link = link.replace(newLink, "");
            }
            if (link.startsWith(MEGLINK) && link.contains("meglink://events") == false
                     || link.startsWith("meg-") && link.contains("meglink://events") == false)
            {
                String identifier = "";
                Event currentEvent = EventsManager.getInstance().getCurrentEvent();
                if (currentEvent != null)
                {
                    identifier = currentEvent.getIdentifier();
                }
                // Without a current event, the identifier is only inferred when exactly one event
                // exists and the events list is disabled, so there is no ambiguity.
                if (currentEvent == null)
                {
					ArrayList<Event> events = EventsManager.getInstance().getEvents();
					if (events != null && events.size() == 1 && AppConfigurationProvider.isEventsListEnabled() == false)
					{
						identifier = events.get(0).getIdentifier();
					}
                }
                // An identifier that stays empty or null leaves the link without an event part,
                // and the event is resolved later by redirectToMeglink.
                if (!TextUtils.isEmpty(identifier))
                {
                    link = link.replace(MEGLINK, MEGLINK + "events/" + identifier + "/");
                }
            }
        }

        return link;
    }

    public static void redirectToMeglink(Context context, String meglink)
    {
        // Normalizes first, so the parsed Meglink can report an event identifier.
        String link = MeglinkUtils.constructMeglinkWithEventIdentifier(meglink);
        if (TextUtils.isEmpty(link))
        {
            return;
        }
        Meglink meg = new Meglink(link);

        // Falls back to the default event if the link names an unknown event or none, and stops if
        // no event can be found.
        Event event = EventsManager.getInstance().getEventFromIdentifier(meg.getEventIdentifier());
        if (event == null)
        {
            event = EventsManager.getInstance().getDefaultEvent();
        }
        if (event == null)
        {
            return ;
        }

        // The events list activity is closed when the list feature is disabled. The restricted
        // check and the accessible check are separate, so both handlers run if both conditions
        // hold.
        if (context instanceof EventsListActivity)
        {
			if (AppConfigurationProvider.isEventsListEnabled() == false)
			{
				((EventsListActivity) context).finish();
			}
            /*
             * first checks if event is restricted
             */
			if (PermissionsManager.getInstance(context).isEventRestricted(event)) /// check conditions for restricted events
			{
				FragmentUtils.handleRestrictedEvent(event, context, meg);
			}
			if (PermissionsManager.getInstance(context).isEventAccessible(event))
			{
				FragmentUtils.launchEvent(event, context, meg, null);
			}
        }
        else if (context instanceof MainActivity)
        {
			/*
		 	 * if the meglink is referring directly to the current event from inside the event
		 	 * handle it here
		 	 */
			if (meg.isCurrentEventMeglink())
			{
				// Links for the event already open are handled in place. Other links are broadcast
				// so that the launch can go through the events list. Other context types do
				// nothing.
				FragmentLauncher.handleMeglink((Activity) context, meg);
			}
			else
			{
				BroadcastEvent broadcastEvent = new BroadcastEvent(BroadcastEvent.BroadcastEventAction.MULTI_EVENT_LAUNCH_EVENTS_LIST, meg);
				BroadcastUtils.sendBroadcastEvent(broadcastEvent);
			}
        }
    }


    /**
     * reconstructs the share social media meglink
     *
     * @param uri the uri form which to reconstruct the link form
     * @return the reconstructed meglink
     */
    public static String reconstructMeglinkWithSocialParametersFromUri(Uri uri)
    {
		// Query keys are renamed in the output: EVENT_IDENTIFIER becomes eventIdentifier, code
		// becomes authorizationCode, and REDIRECT_MEGLINK becomes redirectMeglink.
		String eventIdentifier = uri.getQueryParameter("EVENT_IDENTIFIER");
		String socialService = uri.getQueryParameter("service");
		String redirectScreen = uri.getQueryParameter("redirectScreen");
		String token = uri.getQueryParameter("oauth_token");
		String verifier = uri.getQueryParameter("oauth_verifier");
		String authorizationCode = uri.getQueryParameter("code");
		String redirectMeglink = uri.getQueryParameter("REDIRECT_MEGLINK");

		/*
		 * the base of link is based on current event
		 */
		Event currentEvent = EventsManager.getInstance().getCurrentEvent();
		String baseMeglink = MeglinkUtils.MEGLINK + "networking/" + redirectScreen;
		if (currentEvent != null)
		{
			// The path uses the identifier from the uri, not the current event's identifier; the
			// current event only decides whether an events segment is added.
			baseMeglink = MeglinkUtils.MEGLINK + "events" + "/" + eventIdentifier + "/" + "networking" + "/" + redirectScreen;
		}
		String meglink = String.format("%s?eventIdentifier=%s&redirectScreen=%s&service=%s&oauth_token=%s&oauth_verifier=%s&redirectMeglink=%s&authorizationCode=%s",
				baseMeglink,
				eventIdentifier,
				redirectScreen,
				socialService,
				token,
				verifier,
				redirectMeglink,
				authorizationCode
				);

        return meglink;
    }
}
