/*
 * Schedules and cancels alarm-based reminders for sessions. A single instance holds a weak
 * reference to the application context and two in-memory maps keyed by session UUID: one to a
 * random request code and one to the scheduled PendingIntent. createSessionReminder stores a code,
 * then scheduleSessionReminder reads the session row and sets an RTC_WAKEUP alarm through
 * setReminderAlarm, at the start time minus the configured interval. deleteSessionReminder accepts
 * comma-separated UUIDs, sends a broadcast with each code and cancels any stored alarm.
 */
package com.sollezo.favorites;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.sollezo.database.DBQueriesProvider;
import com.sollezo.database.DatabaseEntityHelper;
import com.sollezo.database.DatabaseUtils;
import com.sollezo.database.generated.EntityColumns;
import com.sollezo.eventsmanager.CurrentEventConfigurationProvider;
import com.sollezo.eventsmanager.Event;
import com.sollezo.eventsmanager.EventsManager;
import com.sollezo.receiver.SessionNotificationReceiver;
import com.sollezo.utils.BroadcastUtils;
import com.sollezo.utils.DateTimeUtils;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Random;

public class SessionReminderManager {

   /**
    * Held weakly; getInstance always passes the application context, and the delete methods return
    * early when it has been cleared.
    */
   public final WeakReference<Context> contextRef;
   /**
    * Filled by createSessionReminder with codes that no other session holds, so each session gets
    * its own PendingIntent.
    */
   public HashMap<String, Integer> requestCodes = new HashMap<String, Integer>();
   public HashMap<String, PendingIntent> pendingIntents = new HashMap<String, PendingIntent>();

   /**
    * Volatile, so the double-checked creation in getInstance publishes a fully built instance; the
    * context given to later calls is ignored.
    */
   public static volatile SessionReminderManager instance;

   public SessionReminderManager(Context context) {
      contextRef = new WeakReference<>(context);
   }

   public static SessionReminderManager getInstance(Context context) {

      if (instance == null) {

         synchronized (SessionReminderManager.class) {
            if (instance == null) {
               instance = new SessionReminderManager(context.getApplicationContext());
            }
         }
      }

      return instance;
   }

   /**
    * Requires a request code already stored for the UUID, because unboxing a missing map value
    * throws; createSessionReminder stores it first. No alarm is set when the row is missing, has
    * no start time, or the start is in the past. Example: a start of 10:00 with a 15-minute
    * interval sets the alarm for 9:45.
    */
   public final void scheduleSessionReminder(String sessionUuid) {
      final Cursor databaseCursor = DBQueriesProvider.getSessionQuery(
         contextRef.get(),
         null,
         sessionUuid,
         EntityColumns.UUID
      ).toCursor(contextRef.get());

      if (databaseCursor == null) return;

      if (databaseCursor.moveToFirst()) {
         final ContentValues contentValues = new ContentValues();

         DatabaseUtils.copyCursorToContentValues(databaseCursor, contentValues);

         final String startTime = databaseCursor.getString(databaseCursor.getColumnIndex(EntityColumns.SESSION.START_TIME_EPOCH));
         final String sessionTitle = databaseCursor.getString(databaseCursor.getColumnIndex(EntityColumns.TITLE));

         if (!TextUtils.isEmpty(startTime)) {
            // The start time is read as epoch milliseconds to compare with the current time, then
            // parsed again into a Calendar for the minute arithmetic.
            final long startTimeMillis = Long.parseLong(startTime);
            if (startTimeMillis >= System.currentTimeMillis()) {
               final Calendar sessionTime = DateTimeUtils.parseDatabaseTimeToCalendar(startTime);
               sessionTime.add(Calendar.MINUTE, -CurrentEventConfigurationProvider.getSessionReminderInterval());
               final int requestCode = requestCodes != null
                  ? requestCodes.get(sessionUuid)
                  : 0;
               setReminderAlarm(contextRef.get(), sessionTime.getTimeInMillis(), sessionTitle, requestCode, sessionUuid);
            }
         }
      }

      databaseCursor.close();
   }

   /**
    * Does nothing without an entity, with reminders disabled for the event, or for a non-session
    * entity; otherwise it creates or deletes the reminder through the shared instance.
    */
   public void updateReminderForEntity(DatabaseEntityHelper.DatabaseEntityAliases entity, boolean create, String sessionUuid) {
      if (entity == null) return;
      if (!isSessionRemindersEnabled()) return;
      if (!DatabaseUtils.isSessionEntity(entity)) return;
      if (create) {
         SessionReminderManager.getInstance(contextRef.get()).createSessionReminder(sessionUuid);
      } else {
         SessionReminderManager.getInstance(contextRef.get()).deleteSessionReminder(sessionUuid);
      }
   }

   /**
    * Event UUID and identifier extras are added only when a current event exists.
    * FLAG_UPDATE_CURRENT makes a repeated call with the same request code reuse and update the
    * existing PendingIntent. Any intent stored earlier for the UUID is replaced in the map.
    */
   public final void setReminderAlarm(Context context, long calendarTimeMillis, String sessionTitle, int requestCode, String sessionUuid) {

      final Intent i = new Intent(context, SessionNotificationReceiver.class);
      i.putExtra("NOTIFICATION_SESSION_NAME", sessionTitle);
      i.putExtra("NOTIFICATION_SESSION_ID", requestCode);
      if (EventsManager.getInstance().getCurrentEvent() != null) {
         final String eventUuid = EventsManager.getInstance().getCurrentEvent().getUuid();
         i.putExtra("NOTIFICATION_SESSION_EVENT_UUID", eventUuid);
      }
      i.putExtra("NOTIFICATION_SESSION_UUID", sessionUuid);
      i.putExtra("NOTIFICATION_SESSION_EVENT_NAME", CurrentEventConfigurationProvider.getEventDisplayName());
      final Event currentEvent = EventsManager.getInstance().getCurrentEvent();

      if (currentEvent != null) {
         i.putExtra("NOTIFICATION_SESSION_EVENT_IDENTIFIER", currentEvent.getIdentifier());
      }

      i.setAction("PUSH_NOTIFICATION_ACTION_RECEIVE");

      // Each session gets its own request code so reminders do not replace each other
      final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, i, PendingIntent.FLAG_UPDATE_CURRENT);
      final AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
      if (manager != null && pendingIntent != null) {
         manager.set(AlarmManager.RTC_WAKEUP, calendarTimeMillis, pendingIntent);
      }

      if (pendingIntents == null) {
         pendingIntents = new HashMap<String, PendingIntent>();
      }

      pendingIntents.put(sessionUuid, pendingIntent);
   }

   public void createSessionReminder(String sessionUuid) {
      // A request code not held by another session is drawn and stored before scheduling, because
      // scheduleSessionReminder reads it.
      int requestCode;
      do {
         // A new Random is drawn on each pass, and the loop repeats only when the value is already
         // held by another session.
         requestCode = new Random().nextInt();
      } while (requestCodes.containsValue(requestCode));
      requestCodes.put(sessionUuid, requestCode);
      scheduleSessionReminder(sessionUuid);
   }

   /**
    * The input is split on commas, so "a,b" handles two sessions. A UUID without a stored code
    * uses request code 0 for the broadcast. The stored alarm is cancelled and removed, while the
    * request code entry stays in its map.
    */
   public void deleteSessionReminder(String sessionUuid) {

      if (contextRef.get() == null) {
         return;
      }

      if (sessionUuid == null) {
         return;
      }


      final String[] splittedUuids = sessionUuid.split(",");
      final AlarmManager alarmManager = (AlarmManager) contextRef.get().getSystemService(Context.ALARM_SERVICE);

      for (String uuid : splittedUuids){
         int requestCode = (this.requestCodes == null || this.requestCodes.get(uuid) == null) ? 0 : this.requestCodes.get(uuid);
         BroadcastUtils.sendSessionReminderBroadcast(contextRef.get(), requestCode);

         if (pendingIntents != null) {
            PendingIntent pendingIntent = pendingIntents.get(uuid);
            if (alarmManager != null && pendingIntent != null) {
               alarmManager.cancel(pendingIntent);
            }
            pendingIntents.remove(uuid);
         }
      }
   }

   /**
    * Passes FavoritesManager's favorite-session UUID string, which deleteSessionReminder splits on
    * commas.
    */
   public void deleteSesssionReminders() {
      if (contextRef.get() == null) {
         return;
      }

      deleteSessionReminder(FavoritesManager.getInstance(contextRef.get()).getFavoriteUuidsStringForEntity(DatabaseEntityHelper.DatabaseEntityAliases.SESSION));
   }

   public boolean isSessionRemindersEnabled() {
      return CurrentEventConfigurationProvider.isSessionRemindersEnabled();
   }
}
