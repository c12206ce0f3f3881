/*
 * Holds, in one process-wide instance, which events, database rows and menu entries the user may
 * see, all built from permissions JSON. installPermissions picks a source: the default file while
 * initializing, else the bundled asset until a permissions file exists, else the stored
 * permissions file. loadPermissionsInMemoryFromJsonObject then clears and refills the per-event
 * lists and maps, the JSON is written back to disk, and a network refresh is requested.
 * parsePermissions handles fetched data the same way and then writes BLACKLIST/WHITELIST rules
 * into the ACCESS columns of the content provider's tables. The menu filters and restriction
 * checks read the same maps keyed by event uuid, so they reflect whatever was loaded last.
 */
package com.sollezo.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.sollezo.ApplicationManager;
import com.sollezo.database.DBQueriesProvider;
import com.sollezo.database.DatabaseEntityHelper;
import com.sollezo.database.DatabaseUtils;
import com.sollezo.database.generated.EntityColumns;
import com.sollezo.eventsmanager.AppConfigurationProvider;
import com.sollezo.eventsmanager.Event;
import com.sollezo.eventsmanager.EventsManager;
import com.sollezo.logging.OnScreenLogging;
import com.sollezo.main.BaseActivity;
import com.sollezo.main.BaseFragment;
import com.sollezo.main.EventsListActivity;
import com.sollezo.main.MainActivity;
import com.sollezo.main.eventbus.BroadcastEvent;
import com.sollezo.map.MapUtils;
import com.sollezo.meglinks.MeglinkUtils;
import com.sollezo.menu.MenuSection;
import com.sollezo.menu.MenuShortcutItem;
import com.sollezo.nativenetworking.NetworkingManager;
import com.sollezo.provider.MultiEventContentProvider;
import com.sollezo.retrofit.NetworkingCall;
import com.sollezo.utils.BroadcastUtils;
import com.sollezo.utils.FileUtils;
import com.sollezo.utils.FragmentUtils;
import com.sollezo.utils.StorageUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state sits in public mutable fields that each load clears and refills, so readers see
 * partial data while a load is running; getInstance is the usual way to obtain the shared
 * instance.
 */
public class PermissionsManager {


    /*--------------------------------------------------------------------------------------------*
     |                                     Fields                                                 |
     *-------------------------------------------------------------------------------------------*/
    public static String entityIdsKey = "ids";
    /**
     * entityIdsKey and idsKey share the value "ids", and both restricted keys share
     * "restricted_ids", so entity entries and menu sections/items use the same field names inside
     * their JSON objects.
     */
    public static String entityRestrictedIdsKey = "restricted_ids";
    public static String menuKey = "menu";
    public static String sectionsKey = "sections";
    public static String itemsKey = "items";
    public static String typeKey = "type";
    public static String idsKey = "ids";
    public static String restrictedIdsKey = "restricted_ids";
    /**
     * Asset read once in the constructor; its text makes permissionsExist true even without a
     * session token.
     */
    public static String bundledPermissionsFileName = "bundled_permissions.json";
    /**
     * Volatile so the double-checked lock in getInstance publishes a fully constructed instance to
     * other threads.
     */
    public static volatile PermissionsManager instance;
    /**
     * Once this file exists on disk, installPermissions stops using the bundled asset;
     * getPermissionsFile creates it as a side effect.
     */
    public static String permissionsFileName = "permissions.json";
    /**
     * Read first when installPermissions runs with isInitializing, and written by
     * writeDefaultPermissionsFile.
     */
    public static String defaultPermissionsFileName = "default_permissions.json";
    /**
     * Optional wrapper key; getEventsPermissionsFromJsonObject unwraps it when present and
     * otherwise uses the object as given.
     */
    public static String permissionsKey = "permissions";
    /**
     * Optional wrapper around the map from event uuid to that event's permissions.
     */
    public static String eventsKey = "events";
    /**
     * Array of event uuids that loadPermissionsInMemoryFromJsonObject marks as restricted.
     */
    public static String restrictedEventsKey = "restricted_events";
    /**
     * Inside one event's permissions, maps entity aliases to objects holding type, ids and
     * restricted_ids.
     */
    public static String entitiesKey = "entities";
    public static String entityTypeKey = "type";

    /**
     * Null when the asset read throws; hasBundledPermissions treats null and "" alike as no
     * bundle.
     */
    public String bundledPermissionsJson;
    // Always Accessible Items
    public ArrayList<String> alwaysAccessibleUuids = new ArrayList<>(Arrays.asList("home_uuid", "settings_uuid", "legal_uuid", "update_uuid"));
    /**
     * In-memory values win; the getters fall back to shared preferences only when these are empty,
     * and the setters do not write preferences.
     */
    public String permissionsEtag;
    public String defaultPermissionsEtag;
    /**
     * True only while loadPermissionsInMemoryFromJsonObject runs; checkForPermissionsUpdates skips
     * the fetch while it is set.
     */
    public boolean loadingPermissions = false;

    /**
     * Weak so the manager does not keep a context alive; every use calls get(), which returns null
     * once the context has been collected.
     */
    public final WeakReference<Context> contextRef;
    public PermissionsManager(Context context) {
        this.contextRef = new WeakReference<>(context);
        // Any failure reading the asset is logged and leaves no bundle, so permissions then depend
        // on the session token and the files.
        try {
            bundledPermissionsJson = ApplicationManager.getInstance(context).getApplicationConfigJsonFromAssets(bundledPermissionsFileName);
        } catch (Exception exception) {
            exception.printStackTrace();
            bundledPermissionsJson = null;
        }
    }
    /*--------------------------------------------------------------------------------------------*
     |                                     Public Static Methods                                  |
     *-------------------------------------------------------------------------------------------*/

    public static JSONObject getEventsPermissionsFromJsonObject(JSONObject apiEventData) {
        // A null input gives an empty object, so callers can call has() and keys() without a null
        // check.
        if (apiEventData == null) {
            return new JSONObject();
        }
        // Without a "permissions" key the input itself is returned: {"permissions":{"events":{}}}
        // yields the inner object, while {"events":{}} yields itself.
        JSONObject jsonObject = apiEventData;
        try {
            if (apiEventData.has(permissionsKey)) {
                // If the value is not an object, the JSONException is caught and the unwrapped
                // input is returned.
                jsonObject = jsonObject.getJSONObject(permissionsKey);
            }
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Only the first call's context is used; later calls ignore their argument and return the
     * existing instance.
     */
    public static PermissionsManager getInstance(Context context) {
        if (instance == null) {
            synchronized (PermissionsManager.class) {
                if (instance == null) {
                    // The application context is stored instead of the caller's, so the weak
                    // reference stays valid for the life of the process.
                    instance = new PermissionsManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Unlike the events variant, a null input returns null here, so callers must check for it.
     */
    public static JSONArray getRestrictedEventsPermissionsFromJsonObject(JSONObject apiEventData) {
        if (apiEventData == null) {
            return null;
        }
        JSONArray restrictedEventJSONArray = new JSONArray();
        try {
            // The nested location takes priority: if "permissions" exists but has no
            // "restricted_events", the top-level array is not consulted and an empty array is
            // returned.
            if (apiEventData.has(permissionsKey)) {
                JSONObject permissionsObject = apiEventData.getJSONObject(permissionsKey);
                if (permissionsObject.has(restrictedEventsKey)) {
                    JSONArray restrictedEventsJSONArray = (JSONArray) permissionsObject.get(restrictedEventsKey);
                    restrictedEventJSONArray = restrictedEventsJSONArray;
                }
            } else if (apiEventData.has(restrictedEventsKey)) {
                JSONArray restrictedEventsJSONArray = (JSONArray) apiEventData.get(restrictedEventsKey);
                restrictedEventJSONArray = restrictedEventsJSONArray;
            }
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        return restrictedEventJSONArray;
    }

    // region Misc

    public ArrayList<String> eventUuids = new ArrayList<>();
    /**
     * Filled from the restricted_events array; eventUuids above holds every event key found in the
     * events permissions, restricted or not.
     */
    public ArrayList<String> restrictedEventUuids = new ArrayList<>();

    /**
     * Checks in order: disabled attendee management, a null uuid or no current event all return
     * false; then event-level restriction; then the current event's section restricted ids; then
     * its item restricted ids. For example, uuid "s1" that appears only in section restricted_ids
     * of the current event returns true at the section step.
     */
    public boolean isRestricted(String uuidToCheck) {
        // Networking is disabled, don't restrict
        if (!AppConfigurationProvider.isNetworkingAttendeeManagementEnabled()) {
            return false;
        }
        if (uuidToCheck == null) {
            return false;
        }
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return false;
        }
        String eventUuid = EventsManager.getInstance().getCurrentEvent().getUuid();
        if (eventUuid == null) {
            return false;
        }
        // Networking Event Restriction
        boolean isRestricted = isUuidRestrictedByNetworking(uuidToCheck);
        if (isRestricted) {
            return isRestricted;
        }
        // Section Restrictions
        if (sectionRestrictedIds != null && sectionRestrictedIds.size() > 0) {
            // Only the current event's lists are consulted, so a uuid restricted only in another
            // event counts as unrestricted here.
            ArrayList<String> sectionsSectionRestrictedIds = sectionRestrictedIds.get(eventUuid);
            isRestricted = (sectionsSectionRestrictedIds != null && sectionsSectionRestrictedIds.size() > 0 && sectionsSectionRestrictedIds.contains(uuidToCheck));
        }
        // Item Restrictions
        if (isRestricted) {
            return isRestricted;
        }
        // Reached only when neither the event check nor the section check restricted the uuid.
        if (itemRestrictedIds != null && itemRestrictedIds.size() > 0) {
            ArrayList<String> itemsItemRestrictedIds = itemRestrictedIds.get(eventUuid);
            isRestricted = (itemsItemRestrictedIds != null && itemsItemRestrictedIds.size() > 0 && itemsItemRestrictedIds.contains(uuidToCheck));
        }
        return isRestricted;
    }

    public boolean hasBundledPermissions() {
        // TextUtils.isEmpty covers both a failed asset read (null) and an empty asset.
        return !TextUtils.isEmpty(bundledPermissionsJson);
    }


    public final boolean isLoadingPermissions() {
        return loadingPermissions;
    }

    /**
     * Returns the live field rather than a copy, so a caller that modifies the list changes the
     * manager's state.
     */
    public final ArrayList<String> getPermittedEventUuids() {
        return eventUuids;
    }

    /**
     * True only when attendee management is enabled, restrictions and the event list are loaded,
     * and the event's uuid is listed. Placeholder events are not exempted here, unlike in
     * isUuidRestrictedByNetworking.
     */
    public boolean isEventRestricted(Event event) {
        // Networking is disabled, don't restrict
        if (!AppConfigurationProvider.isNetworkingAttendeeManagementEnabled()) {
            return false;
        }
        if (event == null) {
            return false;
        }
        if (restrictedEventUuids == null) {
            return false;
        } else if (restrictedEventUuids.size() == 0) {
            return false;
        } else if (EventsManager.getInstance().getEvents() == null) {
            return false;
        }
        return restrictedEventUuids.contains(event.getUuid());
    }

    /**
     * Does not consult the attendee-management flag. An empty permitted list counts as access only
     * when exactly one event is loaded; with two events and no permissions loaded, both get false.
     */
    public boolean isNetworkingAccessibleForEvent(Event event) {
        if (event == null) {
            return false;
        }
        if (getPermittedEventUuids() == null) {
            return false;
        } else if (getPermittedEventUuids().size() == 0 && EventsManager.getInstance().getEvents() != null && EventsManager.getInstance().getEvents().size() == 1) {
            return true;
        }
        return getPermittedEventUuids().contains(event.getUuid());
    }

    /**
     * Returns early when there is neither a bundle nor a session token. Otherwise it loads the
     * JSON into memory, writes it to disk, and then asks for a refresh; the refresh happens only
     * when the stored context is a BaseActivity that is not initializing.
     */
    public void installPermissions(boolean isInitializing) {
        if (!permissionsExist()) {
            return;
        }
        JSONObject permissionsJsonObject = new JSONObject();
        boolean loadedFromDefaultFile = false;
        if (isInitializing) {
            // Returns an empty object when the default file is missing, empty or unreadable, which
            // sends control into the branch below.
            permissionsJsonObject = loadDefaultPermissionsFile();
            // Set whenever initializing, even if the JSON then comes from the bundle or the
            // permissions file, so storePermissions below writes it to the default file.
            loadedFromDefaultFile = true;
        }
        if (permissionsJsonObject.length() == 0 || !isInitializing) {
            File permissionsFile = new File(StorageUtils.getInstance().getPermissionsStoragePath(), permissionsFileName);
            // Permissions are not yet installed, load from bundled file. Otherwise load from normal file.
            if (hasBundledPermissions() &&
                    !permissionsFile.exists()) {
                // Returns null if the bundle text does not parse; loading then clears every map,
                // because the helpers turn null into an empty object, and storePermissions writes
                // nothing.
                permissionsJsonObject = getBundledPersmissionsJSONObject();
            } else {
                permissionsJsonObject = getPermissionsJsonObject();
            }
        }
        // Memory is updated first so that the persisted file and the fetched refresh both start
        // from a loaded state.
        loadPermissionsInMemoryFromJsonObject(permissionsJsonObject);
        storePermissions(permissionsJsonObject, loadedFromDefaultFile);
        checkForPermissionsUpdates(contextRef.get());
    }

    /**
     * With attendee management disabled every event is accessible, including a null one. Otherwise
     * placeholders are accessible, and an empty permitted list grants access only when exactly one
     * event is loaded.
     */
    public boolean isEventAccessible(Event event) {
        // Networking is disabled, don't restrict
        if (!AppConfigurationProvider.isNetworkingAttendeeManagementEnabled()) {
            return true;
        }
        if (event == null) {
            return false;
        }

        if (event.isPlaceholder()) {
            return true;
        }

        if (getPermittedEventUuids() == null) {
            return false;
        } else if (getPermittedEventUuids().size() == 0 && EventsManager.getInstance().getEvents() != null && EventsManager.getInstance().getEvents().size() == 1) {
            return true;
        }
        return getPermittedEventUuids().contains(event.getUuid());
    }

    /**
     * Rebuilds all per-event state from scratch. Each event key is recorded, then its entities and
     * menu are parsed, and then the restricted events are applied; a broadcast announces
     * completion.
     */
    public void loadPermissionsInMemoryFromJsonObject(JSONObject permissionsJsonObject) {
        // Set before clearing so that checkForPermissionsUpdates does not start a fetch while the
        // maps are half empty.
        loadingPermissions = true;
        // PARSE PERMISSIONS
        eventUuids.clear();
        restrictedEventUuids.clear();
        entityIds.clear();
        entityTypes.clear();
        entityRestrictedIds.clear();
        itemRestrictedIds.clear();
        itemIds.clear();
        sectionIds.clear();
        sectionRestrictedIds.clear();
        itemTypes.clear();
        sectionTypes.clear();
        try {
            JSONObject permissionsJSONObject = getEventsPermissionsFromJsonObject(permissionsJsonObject);
            // Accepts both {"events":{uuid:{...}}} and a flat {uuid:{...}} object.
            if (permissionsJSONObject.has(eventsKey)) {
                permissionsJSONObject = permissionsJSONObject.getJSONObject(eventsKey);
            }
            Iterator<String> eventsPermissions = permissionsJSONObject.keys();
            while (eventsPermissions.hasNext()) {
                String key = eventsPermissions.next();
                Event event = EventsManager.getInstance().getEventWithUuid(key);
                if (event != null) {
                    // Every listed event is first marked unrestricted; the restricted loop below
                    // runs afterwards, so an event listed in both places ends up restricted.
                    event.setRestricted(false);
                }
                try {
                    JSONObject eventPermissions = (JSONObject) permissionsJSONObject.get(key);
                    if (eventPermissions.has(entitiesKey)) {
                        JSONObject entityPermissions = (JSONObject) eventPermissions.get(entitiesKey);
                        parseEntityPermissions(entityPermissions, key);
                    }
                    if (eventPermissions.has(menuKey)) {
                        JSONObject sectionPermissions = (JSONObject) eventPermissions.get(menuKey);
                        parseSectionPermissions(sectionPermissions, key);
                    }
                } catch (JSONException exception) {
                    exception.printStackTrace();
                }
                // Added even when the event's entity or menu parsing failed, so the event is
                // permitted with whatever rules were stored.
                eventUuids.add(key);
            }
        } catch (JSONException exception) {
            exception.printStackTrace();
        }

        try {
            // Read from the original argument, not the unwrapped events object, because
            // restricted_events sits beside "events" rather than inside it.
            JSONArray restrictedEventsJSONArray = getRestrictedEventsPermissionsFromJsonObject(permissionsJsonObject);
            if (restrictedEventsJSONArray != null) {
                for (int i = 0; i < restrictedEventsJSONArray.length(); i++) {
                    String restrictedEvent = restrictedEventsJSONArray.getString(i);
                    Event event = EventsManager.getInstance().getEventWithUuid(restrictedEvent);
                    if (event != null) {
                        event.setRestricted(true);
                    }
                    restrictedEventUuids.add(restrictedEvent);
                }
            }
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        loadingPermissions = false;
        // Sent after the flag is reset, so listeners reacting to the broadcast see
        // isLoadingPermissions() as false.
        BroadcastUtils.sendBroadcastEvent(BroadcastEvent.BroadcastEventAction.UPDATE_PERMISSIONS_FINISHED);
    }

    /**
     * A null input becomes an empty permissions object for each loaded event, which permits every
     * event with no entity or menu rules. Loading goes to memory first, then the optional default
     * file, then the permissions file, and finally the rules are applied to the database.
     */
    public void parsePermissions(JSONObject permissionsJSONObject, boolean defaultData) {
        if (permissionsJSONObject == null) {
            permissionsJSONObject = createEmptyEventsPermissions();
        }
        if (permissionsJSONObject == null) {
            return;
        }
        loadPermissionsInMemoryFromJsonObject(permissionsJSONObject);
        if (defaultData) {
            writeDefaultPermissionsFile(permissionsJSONObject);
        }
        // Written even when defaultData is true, so both files then hold the same JSON.
        storePermissionsToDisk(permissionsJSONObject);
        applyContentPermissionsToCurrentEvent();
    }


    /**
     * Fetches permissions updates unless the app is initializing or permissions are loading.
     *
     * @param context must be a BaseActivity, otherwise nothing is fetched
     */
    public void checkForPermissionsUpdates(Context context) {
        // Requires either a bundle or a session token; without one there is nothing to refresh.
        if (!permissionsExist()) {
            return;
        }
        // Application or service contexts never qualify, so a refresh needs an activity derived
        // from BaseActivity.
        if (!(context instanceof BaseActivity)) {
            return;
        }
        // Skip while the app is still initializing
        if (((BaseActivity) context).isAppInitializing()) {
            return;
        }
        if (!isLoadingPermissions()) {
            // The fetch receives the stored context, not the context argument that passed the
            // checks above.
            NetworkingCall.fetchPermissions(contextRef.get());
        }
    }

    /**
     * Runs only when the stored context is an EventsListActivity or MainActivity. On API 26 and
     * above it updates each fragment in turn; the first map fragment or inaccessible meglink
     * clears the back stack and stops, leaving earlier fragments already updated.
     */
    public void handleContentPermissionsUpdate() {
        if (contextRef.get() == null) {
            return;
        }
        if (contextRef.get() instanceof EventsListActivity || contextRef.get() instanceof MainActivity) {
            // android.app.FragmentManager.getFragments exists only from API 26, so older devices
            // clear the back stack instead of updating fragments one by one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                List<Fragment> fragmentList = ((Activity) contextRef.get()).getFragmentManager().getFragments();
                if (fragmentList == null) {
                    return;
                }

                // Only Update fragment data if meglink is still accessible
                for (Fragment fragment : fragmentList) {
                    if (fragment == null) {
                        continue;
                    }
                    // Every non-null fragment in this manager must be a BaseFragment, or this cast
                    // throws ClassCastException.
                    BaseFragment baseFragment = (BaseFragment) fragment;
                    if (MapUtils.isMapFragment(fragment) || !MeglinkUtils.isMeglinkAccessible(contextRef.get(), baseFragment.getMegLink())) {
                        FragmentUtils.clearFragmentBackStack((Activity) contextRef.get());
                        return;
                    } else {
                        baseFragment.updateFragment();
                    }
                }
            } else {
                FragmentUtils.clearFragmentBackStack((Activity) contextRef.get());
            }
        }
    }
    // endregion Misc

    // region Custom Pages, Menus, etc

    public final ArrayList<MenuShortcutItem> filterMenuItems(Event event, ArrayList<MenuShortcutItem> menuShortcutItems) {
        // The event must be non-null because its uuid keys every lookup; missing map entries give
        // null type and ids, and then nothing is removed by type.
        String type = itemTypes.get(event.getUuid());
        ArrayList<String> ids = itemIds.get(event.getUuid());
        // Replaced by the map lookup below, which can return null; the restriction test handles a
        // null list.
        ArrayList<String> restrictedIds = new ArrayList<>();
        if (itemRestrictedIds != null) {
            restrictedIds = itemRestrictedIds.get(event.getUuid());
        }
        // Removals go to this copy while the original is iterated, which avoids
        // ConcurrentModificationException. Both lists share the same item objects, so flags set on
        // an item show in the result.
        ArrayList<MenuShortcutItem> filteredMenuShortcutItems = new ArrayList<>(menuShortcutItems);
        for (MenuShortcutItem item : menuShortcutItems) {
            if (item == null) {
                continue;
            }
            // Always reset restricted flag on items
            item.setRestricted(false);
            // Remove any inaccessible meglinks!
            if (!MeglinkUtils.isMeglinkAccessible(contextRef.get(), item.getMeglink())) {
                filteredMenuShortcutItems.remove(item);
                continue;
            }
            String currentUuid = item.getUuid();
            // Restricted Meglinks
            boolean restricted = (restrictedIds != null && currentUuid != null && restrictedIds.contains(currentUuid));
            item.setRestricted(restricted);
            // Remove by black/whitelist unless restricted
            if (!restricted) {
                // With ids ["a"], BLACKLIST removes item "a" and keeps "b", while WHITELIST
                // removes "b" and keeps "a". Items with an empty uuid or in alwaysAccessibleUuids
                // are kept under either type, and a null ids list removes nothing.
                if (type != null && type.equalsIgnoreCase(ContentPermissionTypes.BLACKLIST.name())) {
                    if (!TextUtils.isEmpty(currentUuid) && ids != null && ids.contains(currentUuid) && !alwaysAccessibleUuids.contains(currentUuid)) {
                        filteredMenuShortcutItems.remove(item);
                    }
                } else if (type != null && type.equalsIgnoreCase(ContentPermissionTypes.WHITELIST.name())) {
                    if (!TextUtils.isEmpty(currentUuid) && ids != null && !ids.contains(currentUuid) && !alwaysAccessibleUuids.contains(currentUuid)) {
                        filteredMenuShortcutItems.remove(item);
                    }
                }
            }
        }
        return filteredMenuShortcutItems;
    }

    public final ArrayList<MenuSection> filterMenuSections(Event event, ArrayList<MenuSection> sections) {
        if (sections == null) {
            return new ArrayList<>();
        }
        // Sections use their own type and ids; the item restricted ids also mark a section
        // restricted, as shown below.
        String type = sectionTypes.get(event.getUuid());
        ArrayList<String> ids = sectionIds.get(event.getUuid());
        // These are the event's item ids, not its restricted ids. A section is removed by a
        // BLACKLIST if its uuid is in the section ids. A WHITELIST removes it only if the uuid is
        // absent from both the section ids and the item ids.
        ArrayList<String> restrictedIds = itemIds.get(event.getUuid());
        // Removals go to this copy while the original list is iterated.
        ArrayList<MenuSection> filteredMenuSections = new ArrayList<>(sections);
        ArrayList<String> sectionIdsRestricted = new ArrayList<>();
        ArrayList<String> itemIdsRestricted = new ArrayList<>();
        if (sectionRestrictedIds != null) {
            sectionIdsRestricted = sectionRestrictedIds.get(event.getUuid());
        }
        if (itemRestrictedIds != null) {
            itemIdsRestricted = itemRestrictedIds.get(event.getUuid());
        }
        boolean remove;
        for (MenuSection section : sections) {
            remove = false;
            // Reset on every call so that a flag left over from an earlier permission set does not
            // linger.
            section.setRestricted(false);
            String currentUuid = section.getUuid();
            // Mark restricted
            boolean restrictedSection = sectionIdsRestricted != null && currentUuid != null && sectionIdsRestricted.contains(currentUuid);
            boolean restrictedItem = itemIdsRestricted != null && currentUuid != null && itemIdsRestricted.contains(currentUuid);
            // A section is restricted when its uuid is in either the section or the item
            // restricted list of this event, and restricted sections skip removal.
            section.setRestricted((restrictedSection || restrictedItem));
            // Remove by black/whitelist unless restricted
            if (!(restrictedSection || restrictedItem)) {
                if (type != null && type.equalsIgnoreCase(ContentPermissionTypes.BLACKLIST.name())) {
                    if (!TextUtils.isEmpty(currentUuid) && ids != null && ids.contains(currentUuid) && !alwaysAccessibleUuids.contains(currentUuid)) {
                        filteredMenuSections.remove(section);
                        remove = true;
                    }
                } else if (type != null && type.equalsIgnoreCase(ContentPermissionTypes.WHITELIST.name())) {
                    if (!TextUtils.isEmpty(currentUuid) && ids != null && !ids.contains(currentUuid) && (restrictedIds == null || !restrictedIds.contains(currentUuid)) && !alwaysAccessibleUuids.contains(currentUuid)) {
                        filteredMenuSections.remove(section);
                        remove = true;
                    }
                }
            }
            // Only kept sections have their items filtered; the result of filterMenuItems is
            // handed to section.addItems.
            if (!remove) {
                ArrayList<MenuShortcutItem> sectionItems = section.getMenuItems();
                if (sectionItems != null) {
                    ArrayList<MenuShortcutItem> accessibleMenuItems = filterMenuItems(event, sectionItems);
                    section.addItems(accessibleMenuItems);
                }
                // If no menu items and menu section isn't meglinked, don't display
                if (section.getMenuItems() != null && section.getMenuItems().size() == 0) {
                    if (alwaysAccessibleUuids != null && !alwaysAccessibleUuids.contains(currentUuid) && section.getMeglink() != null && section.getMeglink().getLink() == null) {
                        filteredMenuSections.remove(section);
                    }
                }
            }
        }
        return filteredMenuSections;
    }

    /**
     * A null list gives an empty list; with no current event, the input is returned unfiltered.
     */
    public ArrayList<MenuSection> getAccessibleMenuSections(ArrayList<MenuSection> menuSections) {
        if (menuSections == null) {
            return new ArrayList<>();
        }
        Event event = EventsManager.getInstance().getCurrentEvent();
        if (event == null) {
            return menuSections;
        }
        return filterMenuSections(event, menuSections);
    }

    /**
     * Same rules as the sections variant: null gives an empty list, and with no current event the
     * input is returned unfiltered.
     */
    public ArrayList<MenuShortcutItem> getAccessibleMenuItems(ArrayList<MenuShortcutItem> menuShortcutItems) {
        if (menuShortcutItems == null) {
            return new ArrayList<>();
        }
        Event event = EventsManager.getInstance().getCurrentEvent();
        if (event == null) {
            return menuShortcutItems;
        }
        return filterMenuItems(event, menuShortcutItems);
    }

    // endregion Custom Pages, Menus, etc

    // region Content Access Rights

    // UNIVERSAL
    // Per event: black/whitelist type, ids and restricted ids for each database entity.
    public HashMap<String, HashMap<DatabaseEntityHelper.DatabaseEntityAliases, String>> entityTypes = new HashMap<>();
    /**
     * The inner maps are keyed by the entity value that DatabaseEntityHelper resolves from each
     * alias; a whole event entry is replaced at once by parseEntityPermissions.
     */
    public HashMap<String, HashMap<DatabaseEntityHelper.DatabaseEntityAliases, ArrayList<String>>> entityIds = new HashMap<>();
    public HashMap<String, HashMap<DatabaseEntityHelper.DatabaseEntityAliases, ArrayList<String>>> entityRestrictedIds = new HashMap<>();

    // CUSTOM MENU / PAGES
    public HashMap<String, ArrayList<String>> sectionIds = new HashMap<>();
    public HashMap<String, ArrayList<String>> sectionRestrictedIds = new HashMap<>();
    public HashMap<String, ArrayList<String>> itemIds = new HashMap<>();
    public HashMap<String, ArrayList<String>> itemRestrictedIds = new HashMap<>();
    /**
     * Values are compared case-insensitively with the ContentPermissionTypes names; null or other
     * strings disable black/whitelist removal.
     */
    public HashMap<String, String> sectionTypes = new HashMap<>();
    public HashMap<String, String> itemTypes = new HashMap<>();


    public void setDefaultPermissionsEtag(String defaultPermissionsEtag) {
        this.defaultPermissionsEtag = defaultPermissionsEtag;
    }

    /**
     * The in-memory value is returned when non-empty; otherwise the "DEFAULT_PERMISSIONS_ETAG"
     * preference, which may be null.
     */
    public String getDefaultPermissionsEtag() {
        if (!TextUtils.isEmpty(defaultPermissionsEtag)) {
            return this.defaultPermissionsEtag;
        } else {
            return ApplicationManager.getInstance(contextRef.get()).getAppSharedPreferences().getString("DEFAULT_PERMISSIONS_ETAG", null);
        }
    }

    public void setPermissionsEtag(String permissionsEtag) {
        this.permissionsEtag = permissionsEtag;
    }

    /**
     * The in-memory value is returned when non-empty; otherwise the "PERMISSIONS_ETAG" preference,
     * which may be null.
     */
    public String getPermissionsEtag() {
        if (!TextUtils.isEmpty(permissionsEtag)) {
            return this.permissionsEtag;
        } else {
            return ApplicationManager.getInstance(contextRef.get()).getAppSharedPreferences().getString("PERMISSIONS_ETAG", null);
        }
    }
    // endregion Content Access Rights

    // region Permissions Parsing

    public final boolean updateEntityContentPermissions(String eventUuid) {

        // Needs a current event and an open database, yet applies the rules of the eventUuid
        // argument. It returns false when that event has no entity data.
        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        if (currentEvent == null || !MultiEventContentProvider.isDatabaseOpen()) {
            return false;
        }

        HashMap<DatabaseEntityHelper.DatabaseEntityAliases, String> entityToTypeMap = entityTypes.get(eventUuid);
        if (entityToTypeMap == null) {
            return false;
        }
        HashMap<DatabaseEntityHelper.DatabaseEntityAliases, ArrayList<String>> entityToIdsMap = entityIds.get(eventUuid);
        if (entityToIdsMap == null) {
            return false;
        }

        for (Map.Entry<DatabaseEntityHelper.DatabaseEntityAliases, String> entry : entityToTypeMap.entrySet()) {
            DatabaseEntityHelper.DatabaseEntityAliases entityName = entry.getKey();
            // Tables without an ACCESS column are skipped entirely.
            if (!DatabaseUtils.columnInDBTableExists(contextRef.get(), entityName, EntityColumns.ACCESS)) {
                continue;
            }


            String entityType = entityToTypeMap.get(entityName);
            ArrayList<String> ids = entityToIdsMap.get(entityName);

            // One ContentValues serves both updates of a table; the second round of puts
            // overwrites the same keys.
            ContentValues contentValues = new ContentValues();


            // if entityType is BLACKLIST, first grant access to all entities in this table
            if (entityType != null && entityType.equalsIgnoreCase(ContentPermissionTypes.BLACKLIST.name())) {
                contentValues.put(EntityColumns.ACCESS, 1);
                if (entityName.name().equalsIgnoreCase(DatabaseEntityHelper.DatabaseEntityAliases.DOCUMENT.name())) {
                    contentValues.put(EntityColumns.SHARE, 1);
                    contentValues.put(EntityColumns.PUBLIC, 1);
                    contentValues.put(EntityColumns.DOWNLOAD, 1);
                }
            }
            // if type is WHITELIST, first lock all entities in this table
            else if (entityType != null && entityType.equalsIgnoreCase(ContentPermissionTypes.WHITELIST.name())) {
                contentValues.put(EntityColumns.ACCESS, 0);
                if (entityName.name().equalsIgnoreCase(DatabaseEntityHelper.DatabaseEntityAliases.DOCUMENT.name())) {
                    contentValues.put(EntityColumns.SHARE, 0);
                    contentValues.put(EntityColumns.PUBLIC, 0);
                    contentValues.put(EntityColumns.DOWNLOAD, 0);
                }
            }

            // A null selection addresses every row of the entity's table.
            contextRef.get().getContentResolver().update(DatabaseUtils.getContentUri(entityName), contentValues, null, null);
            // With no ids the table keeps its default: BLACKLIST leaves everything accessible and
            // WHITELIST leaves everything locked.
            if (ids == null || ids.size() <= 0) {
                continue;
            }


            // Get a Universal Query With Concatenated ID's
            String permissionQuery = DBQueriesProvider.getPermissionQuery(ids);
            // if entityType is BLACKLIST, parse and lock all props passed
            if (entityType != null && entityType.equalsIgnoreCase(ContentPermissionTypes.BLACKLIST.name())) {
                contentValues.put(EntityColumns.ACCESS, 0);
                if (entityName.name().equalsIgnoreCase(DatabaseEntityHelper.DatabaseEntityAliases.DOCUMENT.name())) {
                    contentValues.put(EntityColumns.SHARE, 0);
                    contentValues.put(EntityColumns.PUBLIC, 0);
                    contentValues.put(EntityColumns.DOWNLOAD, 0);
                }
            }
            // if type is WHITELIST, parse and unlock all props passed
            else if (entityType != null && entityType.equalsIgnoreCase(ContentPermissionTypes.WHITELIST.name())) {
                contentValues.put(EntityColumns.ACCESS, 1);
                if (entityName.name().equalsIgnoreCase(DatabaseEntityHelper.DatabaseEntityAliases.DOCUMENT.name())) {
                    contentValues.put(EntityColumns.SHARE, 1);
                    contentValues.put(EntityColumns.PUBLIC, 1);
                    contentValues.put(EntityColumns.DOWNLOAD, 1);
                }
            }
            contextRef.get().getContentResolver().update(DatabaseUtils.getContentUri(entityName), contentValues, permissionQuery, null);
        }
        return true;
    }

    /**
     * Applies the current event's entity rules to the database; the broadcast is sent only when
     * updateEntityContentPermissions reports success.
     */
    public void applyContentPermissionsToCurrentEvent() {
        if (!permissionsExist()) {
            return;
        }
        Event event = EventsManager.getInstance().getCurrentEvent();
        if (event == null) {
            return;
        }
        boolean didSuccessfullyUpdatePermissions = updateEntityContentPermissions(event.getUuid());
        if (!didSuccessfullyUpdatePermissions) {
            return;
        }
        // Notify listeners that content permissions were updated
        BroadcastUtils.sendBroadcastEvent(BroadcastEvent.BroadcastEventAction.UPDATE_CONTENT_PERMISSIONS_FINISHED);
    }

    /**
     * Builds the three per-entity maps locally and stores them only after every alias has parsed.
     * Any exception therefore leaves this event with no entity entry, because the load already
     * cleared the maps, and updateEntityContentPermissions then returns false for it.
     */
    public final void parseEntityPermissions(JSONObject entitiesJSONObject, String eventUuid) {
        HashMap<DatabaseEntityHelper.DatabaseEntityAliases, String> entityToTypeMap = new HashMap<>();
        HashMap<DatabaseEntityHelper.DatabaseEntityAliases, ArrayList<String>> entityToIdsMap = new HashMap<>();
        HashMap<DatabaseEntityHelper.DatabaseEntityAliases, ArrayList<String>> entityToRestrictedIdsMap = new HashMap<>();
        try {
            JSONArray entities = entitiesJSONObject.names();
            // names() returns null for an empty object; returning here stores no entry for the
            // event.
            if (entities == null) {
                return;
            }
            for (int i = 0; i < entities.length(); i++) {
                // these are string aliases, which map to database entity names
                String entityAlias = (String) entities.get(i);
                // If two aliases resolve to the same value, the one read later overwrites the
                // earlier one in all three maps.
                DatabaseEntityHelper.DatabaseEntityAliases mappedDatabaseEntityAlias = DatabaseEntityHelper.resolveToDatabaseEntity(entityAlias);
                JSONObject entity;
                String type = null;
                JSONArray ids = null;
                JSONArray restrictedIds = null;
                if (entitiesJSONObject.has(entityAlias)) {
                    entity = (JSONObject) entitiesJSONObject.get(entityAlias);
                    if (entity.has(entityTypeKey)) {
                        type = (String) entity.get(entityTypeKey);
                    }
                    if (entity.has(entityIdsKey)) {
                        ids = (JSONArray) entity.get(entityIdsKey);
                    }
                    if (entity.has(entityRestrictedIdsKey)) {
                        restrictedIds = (JSONArray) entity.get(entityRestrictedIdsKey);
                    }
                }
                // Missing arrays become empty lists rather than null, so
                // updateEntityContentPermissions sees an empty list and keeps the table default.
                ArrayList<String> idsArrList = new ArrayList<>();
                if (ids != null) {
                    for (int j = 0; j < ids.length(); j++) {
                        String id = ids.getString(j);
                        idsArrList.add(id);
                    }
                }
                ArrayList<String> restrictedIdsArrList = new ArrayList<>();
                if (restrictedIds != null) {
                    for (int j = 0; j < restrictedIds.length(); j++) {
                        String id = restrictedIds.getString(j);
                        restrictedIdsArrList.add(id);
                    }
                }
                // The type may be null here, when the entity object has no "type".
                entityToTypeMap.put(mappedDatabaseEntityAlias, type);
                entityToIdsMap.put(mappedDatabaseEntityAlias, idsArrList);
                entityToRestrictedIdsMap.put(mappedDatabaseEntityAlias, restrictedIdsArrList);
            }
            entityTypes.put(eventUuid, entityToTypeMap);
            entityIds.put(eventUuid, entityToIdsMap);
            entityRestrictedIds.put(eventUuid, entityToRestrictedIdsMap);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Parses the section and item permissions of an event's menu.
     *
     * @param permissionsJSONObject the menu JSONObject containing the sections and items permissions
     */
    public final void parseSectionPermissions(JSONObject permissionsJSONObject, String eventUuid) {
        // Parses sections and items independently from the menu object; each block writes its
        // three map entries only when its key is present.
        ArrayList<String> idsList = new ArrayList<>();
        ArrayList<String> restrictedIdsList = new ArrayList<>();
        ArrayList<String> itemIdsList = new ArrayList<>();
        ArrayList<String> itemRestrictedIdsList = new ArrayList<>();
        String type = null;
        JSONArray idsJSONArray = null;
        JSONArray restrictedIdsJSONArray = null;
        try {
            if (permissionsJSONObject.has(sectionsKey)) {
                JSONObject sectionsJSONObject = (JSONObject) permissionsJSONObject.get(sectionsKey);
                if (sectionsJSONObject.has(typeKey)) {
                    type = (String) sectionsJSONObject.get(typeKey);
                }
                if (sectionsJSONObject.has(idsKey)) {
                    idsJSONArray = (JSONArray) sectionsJSONObject.get(idsKey);
                }
                if (sectionsJSONObject.has(restrictedIdsKey)) {
                    restrictedIdsJSONArray = (JSONArray) sectionsJSONObject.get(restrictedIdsKey);
                }
                if (idsJSONArray != null) {
                    for (int j = 0; j < idsJSONArray.length(); j++) {
                        String id = idsJSONArray.getString(j);
                        idsList.add(id);
                    }
                }
                if (restrictedIdsJSONArray != null) {
                    for (int j = 0; j < restrictedIdsJSONArray.length(); j++) {
                        String id = restrictedIdsJSONArray.getString(j);
                        restrictedIdsList.add(id);
                    }
                }
                // The type may be null here, which later disables black/whitelist removal for
                // sections.
                sectionTypes.put(eventUuid, type);
                sectionIds.put(eventUuid, idsList);
                sectionRestrictedIds.put(eventUuid, restrictedIdsList);
            }
            // Reset so that the items block cannot inherit the type or arrays read for sections.
            type = null;
            idsJSONArray = null;
            restrictedIdsJSONArray = null;
            if (permissionsJSONObject.has(itemsKey)) {
                JSONObject itemsJSONObject = (JSONObject) permissionsJSONObject.get(itemsKey);
                if (itemsJSONObject.has(typeKey)) {
                    type = (String) itemsJSONObject.get(typeKey);
                }
                if (itemsJSONObject.has(idsKey)) {
                    idsJSONArray = (JSONArray) itemsJSONObject.get(idsKey);
                }
                if (itemsJSONObject.has(restrictedIdsKey)) {
                    restrictedIdsJSONArray = (JSONArray) itemsJSONObject.get(restrictedIdsKey);
                }
                if (idsJSONArray != null) {
                    for (int j = 0; j < idsJSONArray.length(); j++) {
                        String id = idsJSONArray.getString(j);
                        itemIdsList.add(id);
                    }
                }
                if (restrictedIdsJSONArray != null) {
                    for (int j = 0; j < restrictedIdsJSONArray.length(); j++) {
                        String id = restrictedIdsJSONArray.getString(j);
                        itemRestrictedIdsList.add(id);
                    }
                }
                // The type may be null here, which later disables black/whitelist removal for
                // items.
                itemTypes.put(eventUuid, type);
                itemIds.put(eventUuid, itemIdsList);
                itemRestrictedIds.put(eventUuid, itemRestrictedIdsList);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Builds an empty permissions object for every event, leaving everything unlocked.
     */
    public final JSONObject createEmptyEventsPermissions() {
        // Produces {uuid:{}} for each loaded event, or {} when no events are loaded. The loader
        // reads this flat shape, so each uuid becomes permitted with no entity or menu rules.
        JSONObject eventsJSONObject = new JSONObject();

        ArrayList<Event> events = EventsManager.getInstance().getEvents();
        String eventUuid;
        JSONObject permissionsJSONObject;
        if (events == null) {
            return eventsJSONObject;
        }
        try {
            for (Event element : events) {
                eventUuid = element.getUuid();
                permissionsJSONObject = new JSONObject();
                eventsJSONObject.put(eventUuid, permissionsJSONObject);
            }
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        return eventsJSONObject;
    }

    // endregion Permissions Parsing

    // region StoragePath Methods

    public void deletePermissionFile() {
        // Deletes only the permissions file; the default file is left in place.
        File permissionsFile = new File(StorageUtils.getInstance().getPermissionsStoragePath(), permissionsFileName);
        if (!permissionsFile.exists()) {
            return;
        }
        FileUtils.deleteFile(permissionsFile);
    }

    /**
     * Creates the directory and an empty file when they are missing. It returns null only when the
     * directory cannot be created; a failed createNewFile is only logged.
     */
    public final File getDefaultPermissionsFile() {
        File dir = new File(StorageUtils.getInstance().getPermissionsStoragePath());
        boolean dirExists = true;
        if (!dir.exists()) {
            dirExists = dir.mkdirs();
        }
        if (!dirExists) {
            return null;
        }
        File permissionsFile = new File(StorageUtils.getInstance().getPermissionsStoragePath(), defaultPermissionsFileName);
        if (!permissionsFile.exists()) {
            try {
                permissionsFile.createNewFile();
            } catch (IOException exception) {
                exception.printStackTrace();
            }
            return permissionsFile;
        }
        return permissionsFile;
    }

    /**
     * Same creation steps as getDefaultPermissionsFile but for the permissions file, so callers
     * that only read still leave an empty file behind.
     */
    public File getPermissionsFile() {
        File dir = new File(StorageUtils.getInstance().getPermissionsStoragePath());
        boolean dirExists = true;
        if (!dir.exists()) {
            dirExists = dir.mkdirs();
        }
        if (!dirExists) {

            return null;
        }
        File permissionsFile = new File(StorageUtils.getInstance().getPermissionsStoragePath(), permissionsFileName);
        if (!permissionsFile.exists()) {
            try {
                permissionsFile.createNewFile();
            } catch (IOException exception) {
                exception.printStackTrace();
            }
            return permissionsFile;
        }
        return permissionsFile;
    }
    // endregion StoragePath Methods

    // region FileUtils Methods

    public JSONObject getPermissionsJsonObject() {
        // Returns an empty object when the file is missing, empty or unreadable; the call also
        // creates the file through getPermissionsFile.
        JSONObject jsonObject = new JSONObject();
        File permissionsFile = getPermissionsFile();
        if (permissionsFile != null) {
            try {
                jsonObject = FileUtils.getJSONObjectFromJSONFile(permissionsFile);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        return jsonObject;
    }

    /**
     * Any exception, including one from null text, gives null, so callers must handle null.
     */
    public JSONObject getBundledPersmissionsJSONObject() {
        try {
            return new JSONObject(bundledPermissionsJson);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns an empty object when the default file is missing or unreadable, so
     * installPermissions falls through to the other sources.
     */
    public final JSONObject loadDefaultPermissionsFile() {
        JSONObject jsonObject = new JSONObject();
        File permissionsFile = getDefaultPermissionsFile();
        if (permissionsFile != null) {
            try {
                jsonObject = FileUtils.getJSONObjectFromJSONFile(permissionsFile);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        return jsonObject;
    }

    /**
     * Overwrites the whole default file with json.toString(). The writer is closed once in the try
     * and again in finally; a second close has no effect on a closed FileWriter.
     */
    public final void writeDefaultPermissionsFile(JSONObject json) {
        File permissionsFile = getDefaultPermissionsFile();
        if (permissionsFile == null) {
            return;
        }
        String location = permissionsFile.getAbsolutePath();
        if (!TextUtils.isEmpty(location)) {
            FileWriter fileWriter = null;
            try {
                fileWriter = new FileWriter(location);
                fileWriter.write(json.toString());
                OnScreenLogging.logOnScreen("Successfully Copied Default Permissions to File...");
                fileWriter.flush();
                fileWriter.close();
            } catch (IOException exception) {
                exception.printStackTrace();
            } finally {
                closeWriter(fileWriter);
            }
        } else {
            OnScreenLogging.logOnScreen("Failed Copying Permissions to File...");
        }
    }

    /**
     * Keeps the finally blocks short, and a null writer (from a failed open) is ignored.
     */
    private static void closeWriter(FileWriter fileWriter) {
        if (fileWriter == null) {
            return;
        }
        try {
            fileWriter.close();
        } catch (IOException exception) {
            exception.printStackTrace();
        }
    }


    // endregion FileUtils Methods

    // region FileUtils Exports

    public boolean permissionsExist() {
        // A bundle alone is enough; otherwise a non-empty session token counts as having
        // permissions to load or fetch.
        if (hasBundledPermissions()) {
            return true;
        }
        return !TextUtils.isEmpty(NetworkingManager.getInstance(contextRef.get()).getSessionToken());
    }

    /**
     * @param saveToDisk if true, writes to the default permissions file, otherwise to the permissions file
     */
    public void storePermissions(JSONObject permissionsJSONObject, boolean saveToDisk) {
        // A null object writes nothing, which covers the null returned by
        // getBundledPersmissionsJSONObject.
        if (permissionsJSONObject == null) {
            return;
        }

        // True writes only the default file, false only the permissions file.
        if (saveToDisk) {
            writeDefaultPermissionsFile(permissionsJSONObject);
        } else {
            storePermissionsToDisk(permissionsJSONObject);
        }
    }

    /**
     * Returns true only after the write and close succeed; file creation failures and IO errors
     * return false.
     */
    public boolean storePermissionsToDisk(JSONObject json) {
        File permissionsFile = getPermissionsFile();
        if (permissionsFile == null) {
            return false;
        }
        String location = permissionsFile.getAbsolutePath();
        FileWriter fileWriter = null;
        if (!TextUtils.isEmpty(location)) {
            try {
                fileWriter = new FileWriter(location);
                fileWriter.write(json.toString());
                OnScreenLogging.logOnScreen("Successfully Copied Permissions to File...");
                fileWriter.flush();
                fileWriter.close();
                return true;
            } catch (IOException exception) {
                exception.printStackTrace();
            } finally {
                closeWriter(fileWriter);
            }
        } else {
            OnScreenLogging.logOnScreen("Failed Copying Permissions to File...");
        }
        return false;
    }
    // endregion FileUtils Exports

    // region Networking
    public final boolean isUuidRestrictedByNetworking(String uuid) {
        // The same gate as isRestricted, so this returns false whenever attendee management is
        // off.
        if (!AppConfigurationProvider.isNetworkingAttendeeManagementEnabled()) {
            return false;
        }
        if (uuid == null) {
            return false;
        } else if (restrictedEventUuids == null) {
            return false;
        } else if (restrictedEventUuids.size() == 0) {
            return false;
        } else if (EventsManager.getInstance().getEvents() == null) {
            return false;
        }
        // placeholder events cannot be restricted
        Event event = EventsManager.getInstance().getEventWithUuid(uuid);
        if (event != null && event.isPlaceholder()) {
            return false;
        } else {
            return restrictedEventUuids.contains(uuid);
        }
    }
    // endregion Networking

    public enum ContentPermissionTypes {
        /**
         * Matched by name, case-insensitively, against the "type" strings read from the JSON.
         */
        BLACKLIST, WHITELIST;
    }
}
