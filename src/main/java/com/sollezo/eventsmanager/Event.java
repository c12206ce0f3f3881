package com.sollezo.eventsmanager;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.sollezo.database.DBQueriesProvider;
import com.sollezo.database.generated.EntityColumns;
import com.sollezo.eventsmanager.tasks.DownloadEventContentUpdatesTask;
import com.sollezo.logging.LoggingUtils;
import com.sollezo.main.EventsListActivity;
import com.sollezo.main.eventbus.BroadcastEvent;
import com.sollezo.meglinks.Meglink;
import com.sollezo.packagemanager.PackageManager;
import com.sollezo.retrofit.NetworkingCall;
import com.sollezo.utils.BroadcastUtils;
import com.sollezo.utils.DateTimeUtils;
import com.sollezo.utils.FileUtils;
import com.sollezo.utils.ImageUtils;
import com.sollezo.utils.StorageUtils;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.TimeZone;

import org.json.JSONArray;

/**
 * Class for managing all the event-related information and its content.
 */
public class Event {

    /**
     * Content lifecycle, in the order a download moves through it. getTotalProgress reports
     * non-zero values only for Downloading and Extracting.
     */
    public enum EventContentStatus {
        Undefined,
        ContentNotOnDevice,
        Downloading,
        Extracting,
        ContentOnDevice
    }

    /**
     * Values are produced from server strings by parseAccessibilityStatus.
     */
    public enum EventAccessibilityStatus {
        Undefined,
        Accessible,
        ComingSoon,
        Hidden
    }

    // consts
    public static String[] packageNames = new String[] {
            "android_about_screen",
            "android_bottom_banner_ads",
            "android_data",
            "android_detail_screens",
            "android_eula_screen",
            "android_general",
            "android_home_screen",
            "android_i18n",
            "android_loading_screen",
            "android_maps",
            "android_menu",
            "android_passwords",
            "android_sessions_screen",
            "android_list_cells",
            "android_sessions_timetable_screen",
            "android_splash_screen",
            "android_table_banner_ads",
            "android_titlebar_ads",
            "android_welcome_video",
            "android_menu_icons",
    };

    // fields
    public DownloadEventContentUpdatesTask contentUpdatesTask;
    public EventAccessibilityStatus accessibilityStatus;
    public ArrayList<Configuration> configurations;
    public EventContentStatus contentStatus;
    public Hashtable<String, PackageUpdateInfo> packageUpdateInfos;
    public String endDate;
    public long endDateMillis;
    public String identifier;	
    public String landscapeImageFileName;
    public String logoFileName;
    public String startDate;
    public long startDateMillis;
    public String timeZoneId;
    public String uuid;
    public String eventTitle;
    public String eventLocation;
    public boolean placeholder = false;

    /**
     * A fraction from 0 to 1 for whichever phase is running. getTotalProgress weights it by the
     * current content status.
     */
    public float downloadProgress;

    /**
     * Zero marks "not selected"; see getSelectedDay.
     */
    public long selectedDay;
    public long selectedTime = 0;

    public boolean restricted = false;

    /**
     * Event constructor.
     *
     * @param identifier  Event identifier.
     * @param uuid  Event's UUID.
     * @param startDate  Event's start date.
     * @param startDateMillis  Event's start date timestamp.
     * @param endDate  Event's end date.
     * @param endDateMillis  Event's end date timestamp.
     * @param logoFileName  File name with the event's logo.
     * @param landscapeImageFileName  File name with the event's landscape image.
     * @param eventTitle  Event's title.
     * @param eventLocation  Event's location.
     * @param timeZoneId  Event's timezone ID.
     * @param accessibilityStatus  Event's accessibility status.
     */
    public Event(final String identifier, final String uuid, final String startDate, final long startDateMillis, final String endDate, final long endDateMillis, final String logoFileName, final String landscapeImageFileName, final String eventTitle, final String eventLocation, final String timeZoneId, final EventAccessibilityStatus accessibilityStatus) {
        super();

        // The collections start empty and are never null for a constructed event. Configurations
        // are filled lazily by getConfiguration.
        this.packageUpdateInfos = new Hashtable<String, PackageUpdateInfo>();

        this.identifier = identifier;
        this.uuid = uuid;

        this.startDate = startDate;
        this.startDateMillis = startDateMillis;
        this.endDate = endDate;
        this.endDateMillis = endDateMillis;

        this.logoFileName = logoFileName;
        this.landscapeImageFileName = landscapeImageFileName;

        this.eventTitle = eventTitle;
        this.eventLocation = eventLocation;

        this.configurations = new ArrayList<Configuration>();

        this.timeZoneId = timeZoneId;
        this.accessibilityStatus = accessibilityStatus;

        // A new event starts with Undefined content status and zero progress until the download
        // flow updates them.
        this.setContentStatus(EventContentStatus.Undefined);
        this.setDownloadProgress(0.0f);
    }

    public static EventAccessibilityStatus parseAccessibilityStatus(String accessibilityStatusString) {
        // The match ignores case. A null argument throws, "disabled" maps to ComingSoon, and any
        // unknown string maps to Undefined.
        if (accessibilityStatusString.equalsIgnoreCase("visible")) {
            return EventAccessibilityStatus.Accessible;
        }
        else if (accessibilityStatusString.equalsIgnoreCase("hidden")) {
            return EventAccessibilityStatus.Hidden;
        }
        else if (accessibilityStatusString.equalsIgnoreCase("disabled")) {
            return EventAccessibilityStatus.ComingSoon;
        }
        else {
            return EventAccessibilityStatus.Undefined;
        }
    }

    /**
     * Installs previously downloaded update for the specified package name.
     *
     * @param packageName  Package name.
     * @return Indicates if the operation has finished successfully.
     */
    public boolean applyDownloadedUpdateForPackage(final String packageName) {
        final File packageSubpackageDirectory = PackageManager.getInstance().getSubpackageDirectory(this.identifier, packageName);
        final File packageUpdateSubpackageDirectory = PackageManager.getInstance().getSubpackageUpdateDirectory(this.identifier, packageName);
        final File packageDirectory = PackageManager.getInstance().getPackageDirectory(this.identifier);

        final Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        // Nothing is installed unless some event is current. With no current event the method
        // returns false without touching any files.
        if (currentEvent != null) {
            // makes sure the current event's subpackage directory exists
            final File currentEventSubpackageDirectory = PackageManager.getInstance().getSubpackageDirectory(currentEvent.getIdentifier(), packageName);
            if ((currentEventSubpackageDirectory != null) && !currentEventSubpackageDirectory.exists()) {
                if (!currentEventSubpackageDirectory.mkdir()) {
                    return false;
                }
            }

            // copies the subpackage contents to a backup
            final File eventUpdateBackupSubpackageDirectory = new File(packageSubpackageDirectory + "_tmp");
            // The backup must succeed before anything is deleted, so a failed backup returns false
            // with the installed subpackage untouched.
            final boolean oldPackageBackupSuccess = FileUtils.copyFolder(packageSubpackageDirectory, eventUpdateBackupSubpackageDirectory);
            if (!oldPackageBackupSuccess) {
                return false;
            }

            // removes the event's updated subpackage so that new content could be extracted there
            FileUtils.deleteRecursive(packageSubpackageDirectory);

            // copies the subpackage update contents into the package directory
            final boolean updatePackageCopySuccess = FileUtils.copyFolder(packageUpdateSubpackageDirectory, packageDirectory);
            if (!updatePackageCopySuccess) {
                // restores the previous subpackage contents from the backup
                FileUtils.deleteRecursive(packageSubpackageDirectory);
                FileUtils.copyFolder(eventUpdateBackupSubpackageDirectory, packageSubpackageDirectory);
                return false;
            }

            // updating the configuration contents
            this.getConfiguration(packageName).update();

            final Bundle broadcastBundle = new Bundle();
            broadcastBundle.putString("BROADCAST_PARAM_EVENT_IDENTIFIER", this.identifier);
            broadcastBundle.putString("BROADCAST_PARAM_PACKAGE_NAME", packageName);
            // The broadcast is sent only after every step has succeeded.
            BroadcastUtils.sendBroadcastWithBundle(BroadcastEvent.BroadcastEventAction.EVENT_PACKAGE_UPDATE_INSTALLED, broadcastBundle);

            return true;
        }

        return false;
    }

    /**
     * Initializes the configurations of all packages listed in packageNames.
     */
    public final void initConfigurations() {
        // This creates and caches one configuration per listed package. Packages without a
        // loadable class are skipped silently.
        for (final String packageName : Event.packageNames) {
            this.getConfiguration(packageName);
        }
    }

    /**
     * Checks and downloads event's content updates.
     *
     * @param context  A Context of the application package implementing this class.
     * @param userInitiated  Flag indicating if the method call was triggered by a user interaction.
     */
    synchronized public void checkForContentUpdates(Context context, final boolean userInitiated) {
        // Only user-triggered checks are logged. Automatic ones are silent.
        if (userInitiated) {
            LoggingUtils.logEvent(context, null, "navigation", "request_update", null);
        }

        // Configurations are loaded before the update check so it can read each package's current
        // state.
        this.initConfigurations();

        NetworkingCall.eventContentUpdate(this, userInitiated);
    }

    /**
     * Downloads the event's content zip archive and extracts it.
     *
     * @param context  A Context of the application package implementing this class.
     * @param meglink  Meglink object.
     */
    public void downloadAndExtractEventContent(final Context context, final Meglink meglink) {
        if (context == null) {
            return;
        }
        // Downloads start only from EventsListActivity. Any other context returns silently.
        if (!(context instanceof EventsListActivity)) {
            return;
        }
        // An app-wide content update blocks event downloads. The request is dropped, not queued.
        if (((EventsListActivity) context).isPerformingAppContentUpdate()) {
            return;
        }

        LoggingUtils.logEvent(context, null, "navigation", "download_event", "meglink://events/" + this.getIdentifier());

        NetworkingCall.downloadAndExtractEventContent(context, this, meglink);
    }

    /**
     * Executes an AsyncTask for downloading event's content updates.
     *
     * @param context  A Context of the application package implementing this class.
     * @param packagesAdditionalData  Additional data for the packages that have to be updated.
     * @param updateAlwaysPerformed  Flag indicating if updates should happen always, regardless of the package's update date.
     * @param allowLargePackagesDownloadViaCellular  Flag indicating if large package downloads via cellular are allowed.
     */
    synchronized public void downloadContentUpdates(final Context context, final JSONArray packagesAdditionalData, final boolean updateAlwaysPerformed, final boolean allowLargePackagesDownloadViaCellular) {
        // Configurations are loaded first so the task starts with every package's configuration
        // cached.
        this.initConfigurations();
        if (this.contentUpdatesTask != null) {
            // A new task starts only when the previous one has FINISHED and no package update
            // infos remain. While a task is pending or running, or infos are still queued, this
            // call does nothing, so updates never run in parallel for one event.
            if ((this.contentUpdatesTask.getStatus() == AsyncTask.Status.FINISHED) && this.packageUpdateInfos.size() == 0) {
                // The task receives this event's packageUpdateInfos table itself, so entries it
                // adds or removes show up in isPackageUpdatesInProgress.
                this.contentUpdatesTask = new DownloadEventContentUpdatesTask(context, packagesAdditionalData, this.packageUpdateInfos, this, updateAlwaysPerformed, allowLargePackagesDownloadViaCellular);
                this.contentUpdatesTask.execute();
            }
        }
        else {
            this.contentUpdatesTask = new DownloadEventContentUpdatesTask(context, packagesAdditionalData, this.packageUpdateInfos, this, updateAlwaysPerformed, allowLargePackagesDownloadViaCellular);
            this.contentUpdatesTask.execute();
        }
    }

    /**
     * Gets the accessibility status of the event.
     *
     * @return accessibilityStatus  Accessibility status.
     */
    public EventAccessibilityStatus getAccessibilityStatus() {
        return this.accessibilityStatus;
    }

    /**
     * Gets a specific package's configuration.
     *
     * @param packageName  Package name.
     * @return Configuration object.
     */
    public Configuration getConfiguration(final String packageName) {
        final String configurationClassName = ConfigurationUtils.getConfigurationClassName(packageName);
        Class<?> configurationClass;

        try {
            configurationClass = Class.forName(configurationClassName);
        }
        catch (Exception e) {
            // A package name whose configuration class cannot be loaded yields null and is never
            // cached, so later calls retry the lookup.
            return null;
        }

        // if we have loaded the configuration already, returning it
        for (Configuration configuration: this.configurations) {
            // This is an exact class match, so a subclass instance never satisfies a lookup for
            // its parent class. At most one configuration per class is kept for an event.
            if (configuration.getClass() == configurationClass) {
                return configuration;
            }
        }

        // else, trying to create a new configuration object for this class
        Configuration configuration;
        try {
            // A configuration class must have a public constructor taking a single String. It
            // receives the event identifier, and any other shape makes this method return null.
            Constructor<?> constructor = configurationClass.getConstructor(new Class[] {String.class});
            //noinspection ConstantConditions
            configuration = (Configuration) constructor.newInstance(this.identifier);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // updating the configuration file information
        configuration.update();
        // adding this configuration to the list of available configurations for this event
        this.configurations.add(configuration);

        return configuration;
    }

    /**
     * Gets configurations for all packages.
     *
     * @return configurations  Configurations for all packages.
     */
    public ArrayList<Configuration> getConfigurations() {
        return configurations;
    }

    /**
     * Gets the status of the event's content.
     *
     * @return contentStatus  Status of the event's content.
     */
    public EventContentStatus getContentStatus() {
        return this.contentStatus;
    }

    /**
     * Gets event's end date.
     *
     * @return endDate  Event's end date.
     */
    public String getEndDate() {
        return this.endDate;
    }

    /**
     * Gets event's end date timestamp.
     *
     * @return endDateMillis  Event's end date timestamp.
     */
    public long getEndDateMillis() {
        return this.endDateMillis;
    }

    /**
     * Gets event's landscape image.
     *
     * @return Event's landscape image.
     */
    public Bitmap getEventLandscapeImage() {
        if (this.landscapeImageFileName == null) {
            return null;
        }

        // Images are resolved against the app configuration storage path, not the event's package
        // directory. A missing file returns null rather than throwing.
        final File imageFile = new File(StorageUtils.getInstance().getAppConfigurationStoragePath(), this.landscapeImageFileName);
        if (!imageFile.exists()) {
            return null;
        }

        return ImageUtils.getDecodedBitmapFromFile(imageFile.getAbsolutePath());
    }

    /**
     * Gets event's location.
     *
     * @return eventLocation  Event's location.
     */
    public String getEventLocation() {
        return this.eventLocation;
    }

    /**
     * Gets event's logo.
     *
     * @return Event's logo.
     */
    public Bitmap getEventLogo() {
        if (this.logoFileName == null) {
            return null;
        }

        final File imageFile = new File(StorageUtils.getInstance().getAppConfigurationStoragePath(), this.logoFileName);
        if (!imageFile.exists()) {
            return null;
        }

        return ImageUtils.getDecodedBitmapFromFile(imageFile.getAbsolutePath());
    }

    /**
     * Gets event's title.
     *
     * @return eventTitle  Event's title.
     */
    public String getEventTitle() {
        return this.eventTitle;
    }

    /**
     * Gets event's identifier.
     *
     * @return identifier  Event's identifier.
     */
    public String getIdentifier() {
        return this.identifier;
    }

    /**
     * Gets the event's day that is selected.
     *
     * @param context  A Context of the application package implementing this class.
     * @return selectedDay
     */
    public long getSelectedDay(final Context context) {
        final Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        // Zero means no day has been chosen. The day is then filled in lazily from the selected
        // event's start time. It stays 0 when there is no current event or no selected event row.
        if ((this.selectedDay == 0) && (currentEvent != null)) {
            // The lookup goes through the current event, not this one.
            final ContentValues selectedEvent = currentEvent.getSelectedEvent(context);
            if (selectedEvent != null) {
                Calendar startTimeCalendar = DateTimeUtils.parseDatabaseTimeToCalendar(selectedEvent.getAsString(EntityColumns.START_TIME_EPOCH));
                this.selectedDay = startTimeCalendar.getTimeInMillis();
            }
        }

        return this.selectedDay;
    }

    /**
     * Gets information for the event that is currently selected.
     *
     * @param context  A Context of the application package implementing this class.
     * @return selectedEvent  Information for the event that is currently selected.
     */
    public ContentValues getSelectedEvent(final Context context) {
        // The database is queried on every call. Nothing is cached.
        final ContentValues selectedEvent = DBQueriesProvider.getDBEventQuery().toContentValues(context);
        return selectedEvent;
    }

    /**
     * Gets the selected time of the event.
     *
     * @return selectedTime  Selected time of the event.
     */
    public long getSelectedTime() {
        return this.selectedTime;
    }

    /**
     * Gets event's start date.
     *
     * @return startDate  Event's start date.
     */
    public String getStartDate() {
        return this.startDate;
    }

    /**
     * Gets event's start date timestamp.
     *
     * @return startDateMillis  Event's start date timestamp.
     */
    public long getStartDateMillis() {
        return this.startDateMillis;
    }

    /**
     * Gets event's timezone.
     *
     * @return  Event's timezone.
     */
    public TimeZone getTimeZone() {
        // A null or empty ID falls back to Europe/Berlin. An unrecognised non-empty ID gives GMT,
        // as TimeZone.getTimeZone does.
        String timeZoneIdString = TextUtils.isEmpty(this.timeZoneId) ? "Europe/Berlin" : this.timeZoneId;
        TimeZone timeZone = TimeZone.getTimeZone(timeZoneIdString);
        return timeZone;
    }

    /**
     * Gets total progress in terms of downloading and extracting the event's content.
     *
     * @return Downloading and extracting progress.
     */
    public float getTotalProgress() {
        float progress = 0f;

        if (this.contentStatus == EventContentStatus.Downloading) {
            // Downloading fills the first 75% and extraction the last 25%. For example, download
            // progress 0.5 gives 0.375, and extraction progress 0.4 gives 0.75 + 0.1 = 0.85.
            progress = this.downloadProgress * 0.75f;
        }
        else if (this.contentStatus == EventContentStatus.Extracting) {
            progress = this.downloadProgress;
            // At the start of extraction, progress 0 reports 0 rather than 0.75, so the total
            // drops back before climbing again. Statuses other than Downloading and Extracting
            // always report 0.
            if (progress != 0) {
                progress = 0.75f + (progress * 0.25f);
            }
        }

        return progress;
    }

    /**
     * Gets event's UUID.
     *
     * @return uuid  Event's UUID.
     */
    public String getUuid() {
        return this.uuid;
    }

    /**
     * Indicates if some packages are being updated at the moment.
     *
     * @return Flag indicating if some packages are being updated at the moment.
     */
    public boolean isPackageUpdatesInProgress() {
        // True while any package update is recorded as pending.
        return (this.packageUpdateInfos != null) && (this.packageUpdateInfos.size() != 0);
    }

    /**
     * Indicates if this event has already been finished.
     *
     * @return Flag indicating if this event has already been finished.
     */
    public boolean isPastEvent() {
        // The comparison is inclusive, so at exactly endDateMillis the event already counts as
        // past.
        return (System.currentTimeMillis() >= this.endDateMillis);
    }

    /**
     * Indicates whether this event is a placeholder.
     * @return Flag indicating whether this event is a placeholder.
     */
    public boolean isPlaceholder() {
        return placeholder;
    }

    /**
     * Indicates whether if this event is restricted.
     * @return Flag indicating whether if this event is restricted.
     */
    public boolean isRestricted() {
        return this.restricted;
    }

    /**
     * Indicates if the event has not ended yet (i.e. the current time is not past the end of the event's last day).
     *
     * @return Flag indicating if the event has not ended yet.
     */
    public boolean isUpcoming() {
	    // This allows until the end of the end date's day in the event time zone, while
	    // isPastEvent uses the raw end timestamp. Between the two, an event is both past and
	    // upcoming.
	    return System.currentTimeMillis() <= DateTimeUtils.getEndOfDay(this.getEndDateMillis(), this.getTimeZone());
    }

    /**
     * Sets the status of the event's content.
     *
     * @param contentStatus  Status of the event's content.
     */
    public void setContentStatus(final EventContentStatus contentStatus) {
        this.contentStatus = contentStatus;
    }

    /**
     * Sets the progress of downloading and extracting the event's content.
     *
     * @param progress  Downloading and extracting progress.
     */
    public void setDownloadProgress(final float progress) {
        this.downloadProgress = progress;
    }

    /**
     * Sets whether this event is a placeholder.
     *
     * @param placeholder  Flag indicating whether this event is a placeholder.
     */
    public void setPlaceholder(final boolean placeholder) {
        this.placeholder = placeholder;
    }

    /**
     * Sets whether if the event is restricted.
     * @param restricted  Flag indicating whether the event is restricted or not.
     */
    public void setRestricted(final boolean restricted) {
        this.restricted = restricted;
    }

    /**
     * Sets the event's day that is selected.
     *
     * @param selectedDay  The event's day that is selected.
     */
    public void setSelectedDay(final long selectedDay) {
        this.selectedDay = selectedDay;
    }

    /**
     * Sets the selected time of the event.
     *
     * @param selectedTime  Selected time of the event.
     */
    public void setSelectedTime(final long selectedTime) {
        this.selectedTime = selectedTime;
    }
}
