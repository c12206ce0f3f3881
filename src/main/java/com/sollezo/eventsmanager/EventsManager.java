/*
 * Keeps one lazily created, process-wide instance that holds the parsed event list, its split into
 * upcoming and past events, the selected current event and a cache of Configuration objects.
 * setContext must run before init and before most other methods, because they read the application
 * context through contextRef. init sets the storage directories and passes the event content
 * directory to PackageManager. Bundled tar assets are copied into those directories and extracted
 * there, and prepareEvents reads config.json to rebuild the lists and point currentEvent at the
 * fresh instance with the same uuid. Preference flags live in the app SharedPreferences, and
 * status changes are announced through BroadcastUtils.
 */
package com.sollezo.eventsmanager;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sollezo.ApplicationManager;
import com.sollezo.database.DBQueriesProvider;
import com.sollezo.database.generated.EntityColumns;
import com.sollezo.main.eventbus.BroadcastEvent;
import com.sollezo.nativenetworking.NetworkingManager;
import com.sollezo.packagemanager.PackageManager;
import com.sollezo.permissions.PermissionsManager;
import com.sollezo.utils.BroadcastUtils;
import com.sollezo.utils.DateTimeUtils;
import com.sollezo.utils.FileUtils;
import com.sollezo.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventsManager {

    /**
     * Package names that loadAllAppConfigurations resolves, in this order, through
     * getConfiguration into cached Configuration instances.
     */
    public static String[] appPackageNames = { "android_app_config", "android_app_i18n", "android_app_legal" };
    /**
     * Created on the first getInstance call; nothing in this class resets it.
     */
    public static EventsManager instance;
    /**
     * events holds every parsed event in config.json order. upComingEvents and pastEvents split it
     * by Event.isUpcoming, and upcomingAndPastEvents is the upcoming list followed by the past
     * list. The two temp lists are only stored and returned through their setters and getters.
     */
    public ArrayList<Event> events, upComingEvents, pastEvents, tempUpComingEvents, tempPastEvents, upcomingAndPastEvents;
    /**
     * Holds at most one instance per Configuration class, as getConfiguration matches on the exact
     * class; init replaces it with an empty list.
     */
    public ArrayList<Configuration> configurations;
    public File appConfigDirectory, eventContentDirectory;
    /**
     * Holds the application context set by setContext; get() can return null once that context is
     * collected.
     */
    public WeakReference<Context> contextRef;

    /**
     * May be null, and then the start and end millis getters return 0 and event-scoped preferences
     * fall back to the app-wide ones.
     */
    public Event currentEvent;

    public EventsManager() {
        configurations = new ArrayList<>();
    }

    /**
     * The preferences file name is the fixed prefix with the current event identifier appended, so
     * each event gets its own private file. With no current event, the app-wide preferences are
     * returned instead.
     */
    public static SharedPreferences getEventSharedPreferences(Context context) {
        Event e = EventsManager.getInstance().getCurrentEvent();
        if (e != null) {
            return context.getSharedPreferences("eventPreferences".concat(e.getIdentifier()), Context.MODE_PRIVATE);
        } else {
            return ApplicationManager.getInstance(context).getAppSharedPreferences();
        }
    }

    /**
     * Creates the instance on the first call, and every later call returns that same object.
     */
    public static EventsManager getInstance() {
        if (instance == null) {
            instance = new EventsManager();
        }

        return instance;
    }

    public ArrayList<Configuration> getConfigurations() {
        return configurations;
    }

    /**
     * Reads END_TIME_EPOCH from the row the current event selects and parses it with
     * DateTimeUtils. Returns 0 when there is no current event or no row, and relies on setContext
     * having been called.
     */
    public long getCurrentEventEndMillis() {
        if(getCurrentEvent() == null){
            return 0;
        }
        ContentValues cv = getCurrentEvent().getSelectedEvent(contextRef.get());
        long endMillis = 0;
        if(cv != null) {
            Calendar c = DateTimeUtils.parseDatabaseTimeToCalendar(cv.getAsString(EntityColumns.END_TIME_EPOCH));
            endMillis = c.getTimeInMillis();
        }
        return endMillis;

    }

    /**
     * Works like getCurrentEventEndMillis, but reads START_TIME_EPOCH.
     */
    public long getCurrentEventStartMillis() {
        if(getCurrentEvent() == null){
            return 0;
        }
        ContentValues cv = getCurrentEvent().getSelectedEvent(contextRef.get());
        long startDateMillis = 0;
        if(cv != null) {
            Calendar c = DateTimeUtils.parseDatabaseTimeToCalendar(cv.getAsString(EntityColumns.START_TIME_EPOCH));
            startDateMillis = c.getTimeInMillis();
        }
        return startDateMillis;
    }

    /**
     * Deletes the content folder named after the event identifier under the event content storage
     * path. The status changes to ContentNotOnDevice only when that folder existed. A null event
     * or a null identifier does nothing, and the event stays in every list.
     */
    public void deleteEvent(Event eventToDelete) {
        if (eventToDelete == null) {
            return;
        }

        if (eventToDelete.getIdentifier() == null) {
            return;
        }

        File eventDataDirectory = new File(StorageUtils.getInstance().getEventContentStoragePath() + File.separator + eventToDelete.getIdentifier());

        if (eventDataDirectory.exists()) {
            FileUtils.deleteRecursive(eventDataDirectory);
            eventToDelete.setContentStatus(Event.EventContentStatus.ContentNotOnDevice);
        }
    }

    /**
     * Returns true at the first event that is Downloading or Extracting, and false when the events
     * have not been parsed yet.
     */
    public boolean eventContentIsBeingDownloadedOrExtracted() {
        if (events == null) {
            return false;
        }

        for (Event event : events) {
            if (event.getContentStatus() == Event.EventContentStatus.Downloading || event.getContentStatus() == Event.EventContentStatus.Extracting) {
                return true;
            }
        }

        return false;
    }

    /**
     * Copies the bundled app content tar from the assets into appConfigDirectory and then extracts
     * it there. Returns false on a copy IOException or on any extraction exception.
     * appConfigDirectory is only set by init, so init must run first.
     */
    public boolean extractBundledAppContent() {
        File appContentsFile;

        // The target directory has to exist before the asset can be copied into it.
        if (!appConfigDirectory.exists()) {
            appConfigDirectory.mkdirs();
        }

        try {
            appContentsFile = FileUtils.copyAsset(contextRef.get(), "android_app_content.tar", appConfigDirectory);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        try {
            PackageManager.getInstance().extractPackageToDirectory(appContentsFile, appConfigDirectory, true);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Copies the bundled events tar into eventContentDirectory, extracts the packages bundle there
     * and broadcasts whether this worked. Needs init to have set eventContentDirectory.
     */
    public boolean extractBundledEventsContent() {
        File bundledEventsContentFile;

        if (!eventContentDirectory.exists()) {
            eventContentDirectory.mkdirs();
        }

        try {
            bundledEventsContentFile = FileUtils.copyAsset(contextRef.get(), "android_events_content.tar", eventContentDirectory);
        } catch (IOException e) {
            e.printStackTrace();
            // Listeners learn about the copy failure, and no extraction is attempted.
            BroadcastUtils.sendBroadcastEvent(BroadcastEvent.BroadcastEventAction.COPY_BUNDLED_EVENTS_BUNDLE_FAILED);
            return false;
        }

        boolean performedExtraction = PackageManager.getInstance().extractPackagesBundleToDirectory(bundledEventsContentFile, eventContentDirectory);

        if (performedExtraction) {
            BroadcastUtils.sendBroadcastEvent(BroadcastEvent.BroadcastEventAction.EXTRACT_BUNDLED_EVENTS_FINISHED);
            return true;

        } else {
            // After a failed extraction, the status flags are refreshed on the main looper 500 ms
            // later, so each event reflects which content folders exist. The failure broadcast and
            // the deletion of the copied tar happen before that delayed refresh runs.
            new Handler(Looper.getMainLooper()).postDelayed(this::updateEventsContentStatusFlag, 500);
            BroadcastUtils.sendBroadcastEvent(BroadcastEvent.BroadcastEventAction.EXTRACT_BUNDLED_EVENTS_FAILED);
            FileUtils.deleteRecursive(bundledEventsContentFile);

            return false;
        }
    }

    /**
     * Orders by start millis in ascending order, so an event starting at 1000 comes before one
     * starting at 2000; prepareEvents uses it for upcoming events.
     */
    public class StartDateComparator implements Comparator<Event> {

        @Override
        public int compare(Event o1, Event o2) {
            return Long.valueOf(o1.getStartDateMillis()).compareTo(o2.getStartDateMillis());
        }
    }

    /**
     * The arguments are swapped, so the order is descending by end millis: an event ending at 2000
     * comes before one ending at 1000.
     */
    public class EndDateComparator implements Comparator<Event> {

        @Override
        public int compare(Event o1, Event o2) {
            return Long.valueOf(o2.getEndDateMillis()).compareTo(o1.getEndDateMillis());
        }
    }

    /**
     * Resolves the class name for the package name through ConfigurationUtils and returns a cached
     * instance of exactly that class if one exists. Otherwise it builds one with the no-arg
     * constructor, calls update once and caches it. Returns null, and caches nothing, when the
     * class is missing or construction throws.
     */
    public Configuration getConfiguration(String configurationPackageName) {
        String className = ConfigurationUtils.getConfigurationClassName(configurationPackageName);

        Class configurationClass;
        try {
            configurationClass = Class.forName(className);

        } catch (ClassNotFoundException e) {
            return null;
        }

        for (Configuration config : configurations) {
            if (config != null && config.getClass() == configurationClass) {
                return config;
            }
        }
        Configuration configuration;
        try {
            configuration = (Configuration) configurationClass.getConstructor().newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // update runs before caching, so every cached configuration has been updated at least
        // once.
        configuration.update();
        configurations.add(configuration);
        return configuration;
    }

    public Event getCurrentEvent() {
        return currentEvent;
    }

    /**
     * Returns an event only when exactly one was parsed; a null list, an empty list or more than
     * one event gives null.
     */
    public Event getDefaultEvent() {
        if (getEvents() == null) {
            return null;
        }

        if (getEvents().size() == 0) {
            return null;
        }

        if (getEvents().size() > 1) {
            return null;
        }

        return getEvents().get(0);
    }

    /**
     * Delegates to the generated event query and converts its result with the given context.
     */
    public ContentValues getEventContentValues(Context context) {
        return DBQueriesProvider.getDBEventQuery().toContentValues(context);
    }

    /**
     * Matches identifiers with a case-sensitive equals and skips null entries. An empty or null
     * identifier, or no parsed events, gives null.
     */
    public Event getEventFromIdentifier(String identifier) {
        if (TextUtils.isEmpty(identifier)) {
            return null;
        }

        if (events == null || events.size() == 0) {
            return null;
        }

        for (Event event : events) {
            if (event == null) {
                continue;
            }

            if (event.getIdentifier().equals(identifier)) {
                return event;
            }
        }

        return null;
    }

    /**
     * Searches linearly for an exact uuid match and returns the first one found. Returns null when
     * events are not parsed or the uuid is null.
     */
    public Event getEventWithUuid(String uuid) {
        if (this.events == null) {
            return null;
        }
        if (uuid == null) {
            return null;
        }

        for (Event event : this.events) {
            if (event.getUuid().equals(uuid)) {
                return event;
            }
        }
        return null;
    }

    public ArrayList<Event> getEvents() {
        return events;
    }

    /**
     * Always returns a new, non-null list in the input order. When permissions exist, the input is
     * first narrowed to the events PermissionsManager reports as accessible or restricted. Then
     * only events with the Accessible or ComingSoon status are kept.
     */
    public ArrayList<Event> getNonHiddenEvents(ArrayList<Event> unsortedEvents) {
        ArrayList<Event> nonHiddenEvents = new ArrayList<>();
        if (unsortedEvents == null) {
            return nonHiddenEvents;
        }
        if(PermissionsManager.getInstance(contextRef.get()).permissionsExist()){
            ArrayList<Event> accessibleEvents = new ArrayList<>();
            for(Event ee : unsortedEvents){
                if(PermissionsManager.getInstance(contextRef.get()).isEventAccessible(ee)){
                    accessibleEvents.add(ee);
                }
                if(PermissionsManager.getInstance(contextRef.get()).isEventRestricted(ee)){
                    // Keeps an event that is both accessible and restricted from being added
                    // twice.
                    if(!accessibleEvents.contains(ee)){
                        accessibleEvents.add(ee);
                    }
                }
            }
            unsortedEvents = accessibleEvents;
        }
        for (Event event : unsortedEvents) {
            switch (event.getAccessibilityStatus()) {
                case Accessible:
                case ComingSoon:
                    nonHiddenEvents.add(event);
                    break;
                default:
                    break;
            }
        }

        return nonHiddenEvents;
    }

    public ArrayList<Event> getPastEvents() {
        return pastEvents;
    }

    public ArrayList<Event> getTempPastEvents() {
        return tempPastEvents;
    }

    public ArrayList<Event> getTempUpComingEvents() {
        return tempUpComingEvents;
    }

    /**
     * Measures from the start of the start day to the end of the end day, so whole calendar days
     * are covered. The result is a float and is not rounded.
     */
    public float getTotalEventDays() {

        long startMillis = DateTimeUtils.getStartOfDay(getCurrentEventStartMillis());
        long endMillis = DateTimeUtils.getEndOfDay(getCurrentEventEndMillis());

        // Difference between two times in days = difference in time (in milliseconds) / (number of milliseconds in a day)
        // One day in milliseconds = 1000 * 60 * 60 * 24
        return (endMillis - startMillis) / (float) (1000 * 60 * 60 * 24);
    }

    public ArrayList<Event> getUpComingEvents() {
        return upComingEvents;
    }

    public ArrayList<Event> getUpcomingAndPastEvents() {
        return upcomingAndPastEvents;
    }

    /**
     * Must run after setContext. It empties the configuration cache, so configurations loaded
     * before init are dropped. The directories come from StorageUtils, and PackageManager's
     * packages root becomes the event content directory before the logged attendee is loaded from
     * disk.
     */
    public void init() {
        this.configurations = new ArrayList<>();

        PackageManager.getInstance().setContext(contextRef.get());

        //Configurations paths
        this.appConfigDirectory = new File(StorageUtils.getInstance().getAppConfigStoragePath());
        this.eventContentDirectory = new File(StorageUtils.getInstance().getEventContentStoragePath());
        PackageManager.getInstance().setPackagesRootDirectory(eventContentDirectory);

        NetworkingManager.getInstance(contextRef.get()).loadLoggedAttendeeFromDisk();
    }

    /**
     * Returns true when no context is available, but false when a context exists and the key was
     * never stored.
     */
    public boolean isAnalyticsEnabled() {
        if (contextRef == null) {
            return true;
        }
        if (contextRef.get() == null) {
            return true;
        }

        return ApplicationManager.getInstance(contextRef.get()).getAppSharedPreferences()
                .getBoolean("PREFERENCE_ANALYTICS_ENABLED", false);
    }

    /**
     * Both bounds are inclusive and widened to whole days, so any moment on the first or last
     * event day counts as running.
     */
    public boolean isCurrentEventRunningNow() {
        long millisNow = System.currentTimeMillis();

        long startMillis = DateTimeUtils.getStartOfDay(getCurrentEventStartMillis());
        long endMillis = DateTimeUtils.getEndOfDay(getCurrentEventEndMillis());

        return millisNow >= startMillis && millisNow <= endMillis;
    }

    /**
     * Returns false both without a context and when the key is absent.
     */
    public boolean isDeveloperOptionsEnabled() {
        if (contextRef == null) {
            return false;
        }
        if (contextRef.get() == null) {
            return false;
        }

        return ApplicationManager.getInstance(contextRef.get()).getAppSharedPreferences().getBoolean("PREFERENCE_KEY_DEVELOPER_OPTIONS_ENABLED", false);
    }

    /**
     * Returns true both without a context and when the key is absent.
     */
    public boolean isEmailNotificationsEnabled() {
        if (contextRef == null) {
            return true;
        }
        if (contextRef.get() == null) {
            return true;
        }

        return ApplicationManager.getInstance(contextRef.get()).getAppSharedPreferences()
                .getBoolean("PREFERENCE_EMAIL_NOTIFICATIONS_ENABLED", true);
    }

    /**
     * Placeholder events are always accessible. Any other event must match, with a
     * case-insensitive identifier comparison, an event in the filtered upcomingAndPastEvents list;
     * a null event gives false.
     */
    public boolean isEventAccessible(Event eventToRate) {
        if (eventToRate == null) {
            return false;
        }
        if (eventToRate.isPlaceholder()) {
            return true;
        }
        for (Event eventAccessible : getNonHiddenEvents(getUpcomingAndPastEvents())) {
            if (eventToRate.getIdentifier().equalsIgnoreCase(eventAccessible.getIdentifier())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false both without a context and when the key is absent.
     */
    public boolean isLocalizationKeysEnabled() {
        if (contextRef == null) {
            return false;
        }
        if (contextRef.get() == null) {
            return false;
        }

        return ApplicationManager.getInstance(contextRef.get()).getAppSharedPreferences().getBoolean("PREFERENCE_KEY_LOCALIZATIONS_KEYS", false);
    }

    /**
     * Package names whose class cannot be resolved or built are skipped, because getConfiguration
     * returns null and caches nothing for them.
     */
    public void loadAllAppConfigurations() {
        for (String packageName : appPackageNames) {
            getConfiguration(packageName);
        }
    }

    /**
     * Calls update again on each cached configuration. It stops and returns false at the first
     * null entry, which leaves later entries not updated. An empty cache gives true.
     */
    public boolean loadDynamicAppConfiguration() {
        for (Configuration baseConfiguration : getConfigurations()) {
            if (baseConfiguration == null) {
                return false;
            } else {
                baseConfiguration.update();
            }
        }
        return true;
    }

    /**
     * Rebuilds events, pastEvents and upComingEvents from the config events array in config.json.
     * Any exception is printed and swallowed, so the lists can end up partly filled, with
     * upcomingAndPastEvents not rebuilt. The method always returns true.
     */
    public boolean prepareEvents() {
        //Parse all events
        try {
            JSONObject json_data = FileUtils.getJSONObjectFromJSONFile(new File(StorageUtils.getInstance().getAppConfigurationStoragePath(), "config.json"));
            if (json_data != null && json_data.has("config")) {
                JSONObject config = json_data.getJSONObject("config");
                JSONArray eventsConfig = config.getJSONArray("events");

                // The lists are replaced only when the file has a config key; otherwise the
                // previous lists stay in place.
                events = new ArrayList<>();
                pastEvents = new ArrayList<>();
                upComingEvents = new ArrayList<>();

                for (int i = 0; i < eventsConfig.length(); i++) {
                    JSONObject eventConfig_json = eventsConfig.getJSONObject(i);

                    String identifier = eventConfig_json.getString("identifier");
                    String apiKey = eventConfig_json.getString("api_key");
                    String timezone = eventConfig_json.getString("timezone");
                    // The JSON holds seconds as strings, which are converted to milliseconds:
                    // "1700000000" becomes 1700000000000.
                    long startDateMillis = Long.parseLong(eventConfig_json.getString("start_date")) * 1000;
                    String startDate = DateTimeUtils.getFormattedDate(contextRef.get(), startDateMillis, TimeZone.getTimeZone(timezone));
                    long endDateMillis = Long.parseLong(eventConfig_json.getString("end_date")) * 1000;
                    String endDate = DateTimeUtils.getFormattedDate(contextRef.get(), endDateMillis, TimeZone.getTimeZone(timezone));
                    // Optional keys default to null or false. A missing required key throws a
                    // JSONException, which ends the loop and is caught below.
                    String imageListFilename = null;
                    if (eventConfig_json.has("list_image_filename")) {
                        imageListFilename = eventConfig_json.getString("list_image_filename");
                    }
                    String imageFilename = null;
                    if (eventConfig_json.has("landscape_image_filename")) {
                        imageFilename = eventConfig_json.getString("landscape_image_filename");
                    }
                    String title = eventConfig_json.getString("title_text");
                    String subtitle = eventConfig_json.getString("location_text");
                    Event.EventAccessibilityStatus eventAccessibilityStatus = Event.parseAccessibilityStatus(eventConfig_json.getString("show_in_events_list"));
                    boolean isPlaceholder = false;
                    if (eventConfig_json.has("is_placeholder")) {
                        isPlaceholder = eventConfig_json.getBoolean("is_placeholder");
                    }
                    // Restriction is decided by the event's api key, not by its identifier.
                    boolean restricted = PermissionsManager.getInstance(contextRef.get()).isRestricted(apiKey);
                    Event event = new Event(identifier, apiKey, startDate, startDateMillis, endDate, endDateMillis, imageListFilename, imageFilename, title, subtitle, timezone, eventAccessibilityStatus);
                    event.setRestricted(restricted);
                    event.setPlaceholder(isPlaceholder);
                    events.add(event);

                    // Each event goes into exactly one of the two lists.
                    if (event.isUpcoming()) {
                        upComingEvents.add(event);
                    } else {
                        pastEvents.add(event);
                    }

                }

                Collections.sort(upComingEvents, new StartDateComparator());
                Collections.sort(pastEvents, new EndDateComparator());

                // The combined list is built after sorting, so it holds upcoming events by start
                // ascending, then past events by end descending.
                this.upcomingAndPastEvents = new ArrayList<>(this.getUpComingEvents());
                this.upcomingAndPastEvents.addAll(this.getPastEvents());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        //No event loaded, nothing to refresh
        if (getCurrentEvent() == null) {
            return true;
        }
        //Replace the loaded event with its freshly parsed instance
        for (Event eventConfig : getEvents()) {
            // uuids are compared case-insensitively. When nothing matches, currentEvent keeps its
            // old instance.
            if (eventConfig.getUuid().equalsIgnoreCase(getCurrentEvent().getUuid())) {
                setCurrentEvent(eventConfig);
                break;
            }
        }
        return true;
    }

    /**
     * Does nothing without a context; apply writes the value asynchronously.
     */
    public void setAnalyticsEnabled(boolean analyticsEnabled) {
        if (contextRef == null) {
            return;
        }
        if (contextRef.get() == null) {
            return;
        }

        ApplicationManager.getInstance(contextRef.get()).getAppSharedPreferences()
                .edit()
                .putBoolean("PREFERENCE_ANALYTICS_ENABLED", analyticsEnabled)
                .apply();
    }

    /**
     * The context must be non-null; only its application context is kept.
     */
    public void setContext(Context context) {
        contextRef = new WeakReference<>(context.getApplicationContext());
    }

    /**
     * Does not check whether the event is one of the parsed events.
     */
    public void setCurrentEvent(Event currentEvent) {
        this.currentEvent = currentEvent;
    }

    /**
     * Does nothing without a context; the value is written with apply.
     */
    public void setDeveloperOptionsEnabled(boolean enabled) {
        if (contextRef == null) {
            return;
        }
        if (contextRef.get() == null) {
            return;
        }

        ApplicationManager.getInstance(contextRef.get()).getAppSharedPreferences()
                .edit()
                .putBoolean("PREFERENCE_KEY_DEVELOPER_OPTIONS_ENABLED", enabled)
                .apply();
    }

    /**
     * Does nothing without a context; the value is written with apply.
     */
    public void setEmailNotificationsEnabled(boolean enabled) {
        if (contextRef == null) {
            return;
        }
        if (contextRef.get() == null) {
            return;
        }

        ApplicationManager.getInstance(contextRef.get()).getAppSharedPreferences()
                .edit()
                .putBoolean("PREFERENCE_EMAIL_NOTIFICATIONS_ENABLED", enabled)
                .apply();
    }

    /**
     * Does nothing without a context; the value is written with apply.
     */
    public void setLocalizationKeysEnabled(boolean localizationKeysEnabled) {
        if (contextRef == null) {
            return;
        }
        if (contextRef.get() == null) {
            return;
        }

        ApplicationManager.getInstance(contextRef.get()).getAppSharedPreferences()
                .edit()
                .putBoolean("PREFERENCE_KEY_LOCALIZATIONS_KEYS", localizationKeysEnabled)
                .apply();
    }

    public void setTempPastEvents(ArrayList<Event> tempPastEvents) {
        this.tempPastEvents = tempPastEvents;
    }

    public void setTempUpComingEvents(ArrayList<Event> tempUpComingEvents) {
        this.tempUpComingEvents = tempUpComingEvents;
    }

    /**
     * Sets each event's content status by whether the folder named after its identifier exists. It
     * sends one EVENT_STATUS_UPDATED broadcast per event, carrying the identifier in the bundle,
     * even when the status did not change.
     */
    public void updateEventsContentStatusFlag() {
        //Silly check when we support no events
        if (events == null) {
            return;
        }

        for (Event event : events) {
            File file = new File(StorageUtils.getInstance().getEventContentStoragePath() + File.separator + event.getIdentifier());

            if (file.exists()) {
                event.setContentStatus(Event.EventContentStatus.ContentOnDevice);

            } else {
                event.setContentStatus(Event.EventContentStatus.ContentNotOnDevice);
            }

            Bundle b = new Bundle();
            b.putString("BROADCAST_PARAM_EVENT_IDENTIFIER", event.getIdentifier());
            BroadcastUtils.sendBroadcastWithBundle(BroadcastEvent.BroadcastEventAction.EVENT_STATUS_UPDATED, b);
        }
    }

    public enum AppType {
        DEFAULT, GLOBIT
    }
}
