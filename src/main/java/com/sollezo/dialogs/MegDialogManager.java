/*
 * Builds and shows the app's alert dialogs and styled Snackbar notifications, all tied to the
 * Context given at construction. Most dialog methods follow one shape: return on a null context,
 * build with the themed AlertDialog.Builder, fill text from LocalizationManager keys, wire button
 * lambdas that navigate or call networking, sync or settings helpers, then show only if the dialog
 * is not already showing and the activity is not finishing. Snackbar methods go through
 * createSnackbar, which picks a host view and sets duration, colours and icon. They then attach a
 * "show" action that builds a meglink and hands it to FragmentLauncher.handleMeglink. Most
 * instance methods cast the stored context to Activity, so callers are expected to pass an
 * Activity.
 */
package com.sollezo.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.TextView;

import com.sollezo.LocalizationManager;
import com.sollezo.database.DatabaseEntityHelper;
import com.sollezo.eventsmanager.AppConfigurationProvider;
import com.sollezo.eventsmanager.CurrentEventConfigurationProvider;
import com.sollezo.eventsmanager.Event;
import com.sollezo.eventsmanager.EventsManager;
import com.sollezo.favorites.sync.SyncManager;
import com.sollezo.inbox.message.MessageManager;
import com.sollezo.listview.ListQueryProvider;
import com.sollezo.logging.LoggingUtils;
import com.sollezo.main.BaseActivity;
import com.sollezo.main.EventsListActivity;
import com.sollezo.main.FragmentLauncher;
import com.sollezo.main.MainActivity;
import com.sollezo.main.eventbus.BroadcastEvent;
import com.sollezo.meglinks.Meglink;
import com.sollezo.meglinks.MeglinkUtils;
import com.sollezo.menu.MenuManager;
import com.sollezo.nativenetworking.NetworkingLogoutUtils;
import com.sollezo.nativenetworking.NetworkingManager;
import com.sollezo.nativenetworking.database.Attendee;
import com.sollezo.nativenetworking.database.AttendeeQueries;
import com.sollezo.notifications.NotificationUtils;
import com.sollezo.retrofit.NetworkingCall;
import com.sollezo.shortcuts.ShortcutsManager;
import com.sollezo.utils.BroadcastUtils;
import com.sollezo.utils.ColorUtils;
import com.sollezo.utils.DocumentUtils;
import com.sollezo.utils.FragmentUtils;
import com.sollezo.utils.MainUtils;
import com.sollezo.utils.NetworkingFragmentUtils;
import com.sollezo.utils.StylesAndThemesUtils;
import com.google.android.material.snackbar.Snackbar;

import java.util.Hashtable;

public class MegDialogManager {

    /**
     * Read by every instance method. It is public and not final, so it can be replaced after
     * construction. A null value makes most methods return without showing anything.
     */
    public Context context = null;
    /**
     * Fetched once from MessageManager.getInstance with the constructor's context and used by the
     * push-notification methods to mark messages as read.
     */
    public final MessageManager messageManager;

    public MegDialogManager(Context context) {
        this.context = context;
        messageManager = MessageManager.getInstance(context);
    }

    /**
     * createSnackbar treats the result as seconds and multiplies it by 1000. The app-wide setting
     * is used when no event is current; otherwise the current event's setting is used.
     */
    public static int getNotificationDuration() {
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return AppConfigurationProvider.getNotificationDuration();
        }
        return CurrentEventConfigurationProvider.getNotificationDuration();
    }

    /**
     * Static, so it needs no manager instance. The positive button opens the profile screen with
     * no follow-up meglink, then cancels the dialog. A null activity shows nothing.
     */
    public static void showSyncLoginReminderDialog(final Activity activity) {
        if (activity == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(StylesAndThemesUtils.getAlertDialogTheme(activity));
        builder.setTitle(LocalizationManager.getString("content_sync_login_reminder_title"));
        builder.setMessage(LocalizationManager.getString("content_sync_login_reminder_message"));
        builder.setPositiveButton(LocalizationManager.getString("content_sync_login_reminder_login_now"), (dialog, id) -> {
            NetworkingFragmentUtils.openMyProfileScreen(activity, null);
            dialog.cancel();
        });
        builder.setNegativeButton(LocalizationManager.getString("cancel"), (dialog, id) -> dialog.cancel());
        AlertDialog alert = builder.create();
        // Showing only when not already showing and the activity is not finishing avoids attaching
        // a window to an activity that is going away.
        if (alert != null && !alert.isShowing() && !activity.isFinishing()) {
            alert.show();
        }
    }

    /**
     * The context must be an Activity, because the show guard below casts it to read isFinishing.
     * The only button just cancels the dialog.
     */
    public static void showSyncOfflineReminderDialog(final Context context) {
        if (context == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(StylesAndThemesUtils.getAlertDialogTheme(context));
        builder.setTitle(LocalizationManager.getString("content_sync_offline_reminder_title"));
        builder.setMessage(LocalizationManager.getString("content_sync_offline_reminder_message"));
        builder.setPositiveButton(LocalizationManager.getString("ok"), (dialog, id) -> dialog.cancel());
        AlertDialog alert = builder.create();
        if (alert != null && !alert.isShowing() && !((Activity) context).isFinishing()) {
            alert.show();
        }
    }

    /**
     * Returns null when there is no context or no host view can be found; every caller checks for
     * null and returns before using the result. The iconId is only read when icon is null.
     */
    public final Snackbar createSnackbar(String text, Drawable icon, int iconId) {
        /*
         * We'll try to show the snackbar in the activity's content view.
         *
         * If it fails, then we'll use the CoordinatorLayout defined in BaseActivity.
         */

        if (context == null) {
            return null;
        }

        View rootView = null;
        // The activity's content frame is tried first. The BaseActivity coordinator layout is the
        // fallback only when the lookup finds nothing.
        if (context instanceof Activity) {
            rootView = ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
        }
        if (rootView == null && context instanceof BaseActivity) {
            rootView = ((BaseActivity) context).getSnackBarCoordinatorLayout();
        }
        if (rootView == null) {
            return null;
        }

        // The Snackbar stays up indefinitely unless the menu has an inbox item and an event is
        // current. In that case LENGTH_LONG is set here and replaced just below by the configured
        // duration. For example, a setting of 5 gives 5 * 1000 = 5000 ms.
        Snackbar snackbar = Snackbar.make(rootView, text, (!MenuManager.getInstance(context).hasInboxItem() || (EventsManager.getInstance().getCurrentEvent() == null)) ? Snackbar.LENGTH_INDEFINITE : Snackbar.LENGTH_LONG);
        snackbar.setActionTextColor(ColorUtils.getNotificationActionColor());
        if (MenuManager.getInstance(context).hasInboxItem() && EventsManager.getInstance().getCurrentEvent() != null) {
            snackbar.setDuration(getNotificationDuration() * 1000);
        }
        View sbView = snackbar.getView();
        int color = ColorUtils.getNotificationBackgroundColor();
        // A colour of 0 keeps the Snackbar's default background.
        if (color != 0) {
            sbView.setBackgroundColor(color);
        }
        TextView textView = sbView.findViewById(com.google.android.material.R.id.snackbar_text);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextColor(ColorUtils.getNotificationTextColor());
        // A supplied drawable is mutated so that changes made to it here do not spread to other
        // users of the same drawable state. Without one, the iconId resource is loaded, mutated
        // and tinted with the action colour using SRC_IN.
        if (icon != null) {
            icon = icon.mutate();
        } else {
            icon = context.getResources().getDrawable(iconId).mutate();
            icon.setColorFilter(ColorUtils.getNotificationActionColor(), PorterDuff.Mode.SRC_IN);
        }
        textView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        // Adds 20 pixels of space between the leading icon and the message text.
        textView.setCompoundDrawablePadding(20);

        return snackbar;
    }

    /**
     * Asks the user to switch to the event named by the meglink. It returns silently when the
     * meglink has no event identifier or EventsManager cannot resolve it. Yes launches the events
     * list with the same meglink, so navigation can continue in that event.
     */
    public void showChangeEventDialog(Meglink meglink) {
        if (context == null) {
            return;
        }
        if (meglink == null) {
            return;
        }

        Event event = meglink.getEventIdentifier() == null ? null : EventsManager.getInstance().getEventFromIdentifier(meglink.getEventIdentifier());
        if (event == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(StylesAndThemesUtils.getAlertDialogTheme(context));
        // The message is a format string filled with the resolved event's title.
        builder.setTitle(LocalizationManager.getString("open_event_prompt_title"))
                .setMessage(String.format(LocalizationManager.getString("open_event_prompt_message"), event.getEventTitle()))
                .setPositiveButton(LocalizationManager.getString("yes"), (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                    FragmentUtils.launchEventsList(context, meglink);
                })
                .setNegativeButton(LocalizationManager.getString("no"), (dialogInterface, i) -> dialogInterface.dismiss());
        AlertDialog alert = builder.create();
        if (alert == null) {
            return;
        }
        if (alert.isShowing()) {
            return;
        }
        // Besides isFinishing, this also requires the activity not to be destroyed before showing.
        if (!((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
            alert.show();
        }
    }

    /**
     * On confirm, the user is logged out of networking first. The access-code and sign-up flags
     * are then set to true on NetworkingManager, and the login screen is opened with nextMeglink
     * passed along. A null negative listener still closes the dialog, because AlertDialog
     * dismisses on any button press.
     */
    public void showCloseNetwokingLogoutDialog(Meglink nextMeglink) {
        if (context == null) {
            return;
        }
        final Activity activity = (Activity) context;
        AlertDialog.Builder builder = new AlertDialog.Builder(StylesAndThemesUtils.getAlertDialogTheme(context));
        // The system alert icon is tinted red. If the drawable cannot be loaded, the builder falls
        // back to the plain resource id.
        Drawable icon = activity.getResources().getDrawable(android.R.drawable.ic_dialog_alert);
        if (icon != null) {
            icon.setColorFilter(activity.getResources().getColor(com.sollezo.R.color.red_color), PorterDuff.Mode.SRC_IN);
            builder.setIcon(icon);
        } else {
            builder.setIcon(android.R.drawable.ic_dialog_alert);
        }
        builder.setTitle(LocalizationManager.getString("closed_networking_logout_alert_title"));
        builder.setMessage(LocalizationManager.getString("closed_networking_logout_alert_message"));
        builder.setPositiveButton(LocalizationManager.getString("menu_section_networking_logout"), (dialog, id) -> {
            NetworkingLogoutUtils.logoutUser(activity);
            NetworkingManager.getInstance(activity).setAccessCodeAuthenticationSuccessful(true);
            NetworkingManager.getInstance(activity).setAttendeeSignedUpSuccessfully(true);
            NetworkingFragmentUtils.openLoginScreen(activity, nextMeglink);
        });
        builder.setNegativeButton(LocalizationManager.getString("cancel"), null);
        AlertDialog alert = builder.create();
        if (alert != null && !alert.isShowing() && !activity.isFinishing()) {
            alert.show();
        }
    }

    /**
     * Confirm calls NetworkingCall.deleteUserProfile directly from the button, with no second
     * prompt. Cancel only closes the dialog.
     */
    public void showDeleteUserDialog() {
        if (context == null) {
            return;
        }
        final Activity activity = (Activity) context;
        AlertDialog.Builder builder = new AlertDialog.Builder(StylesAndThemesUtils.getAlertDialogTheme(context));
        builder.setTitle(LocalizationManager.getString("delete_user_profile_title"));
        Drawable icon = activity.getResources().getDrawable(android.R.drawable.ic_dialog_alert);
        if (icon != null) {
            icon.setColorFilter(activity.getResources().getColor(com.sollezo.R.color.red_color), PorterDuff.Mode.SRC_IN);
            builder.setIcon(icon);
        } else {
            builder.setIcon(android.R.drawable.ic_dialog_alert);
        }
        // The message key depends on isSollezoOnly, so the explanation of what deletion removes
        // can differ between app configurations.
        String deleteAccountMessageId = AppConfigurationProvider.isSollezoOnly() ? "delete_user_profile_message_sollezo" : "delete_user_profile_message";
        builder.setMessage(LocalizationManager.getString(deleteAccountMessageId));
        builder.setPositiveButton(LocalizationManager.getString("delete_user_profile"), (dialog, id) -> NetworkingCall.deleteUserProfile(activity));
        builder.setNegativeButton(LocalizationManager.getString("cancel"), null);
        AlertDialog alert = builder.create();
        if (alert != null && !alert.isShowing() && !activity.isFinishing()) {
            alert.show();
        }
    }

    /**
     * Unlike most methods here, there is no null check on context, so it must be a non-null
     * Activity. The password is checked locally against the current event's configured documents
     * password.
     */
    public void showDocumentsAuthenticationDialog(String query, Meglink meglink) {
        final Activity activity = (Activity) context;
        // An anonymous subclass overrides onClick and tells the verify and cancel buttons apart by
        // view id. Clicks on any other view do nothing.
        AuthenticationDialog authenticationDialog = new AuthenticationDialog(activity, false) {
            @Override
            public void onClick(View v) {
                if (v.getId() == com.sollezo.R.id.btnAuthenticationDialogVerify) {
                    String password = getPassword();
                    String configurationPassword = CurrentEventConfigurationProvider.getDocumentsPasswordValue();
                    boolean isCorrectPassword;
                    // The comparison mode comes from the event configuration. For example, with
                    // "Expo" configured and "expo" typed, the password passes only when case
                    // sensitivity is off.
                    if (CurrentEventConfigurationProvider.isDocumentsPasswordCaseSensitiveEnabled()) {
                        isCorrectPassword = (password.equals(configurationPassword));
                    } else {
                        isCorrectPassword = (password.equalsIgnoreCase(configurationPassword));
                    }
                    // On success, the dialog is dismissed and the authenticated flag is stored
                    // through DocumentUtils, presumably so later document access skips this
                    // prompt. The target is then reopened by packing the meglink and a
                    // ListQueryProvider holding the query into a Bundle under MEGLINK_BUNDLE and
                    // QUERY_PROVIDER_BUNDLE.
                    if (isCorrectPassword) {
                        dismiss();
                        DocumentUtils.setDocumentAuthenticated(activity, true);
                        ListQueryProvider queryProvider = new ListQueryProvider();
                        queryProvider.query = query;
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("MEGLINK_BUNDLE", meglink);
                        bundle.putParcelable("QUERY_PROVIDER_BUNDLE", queryProvider);
                        FragmentLauncher.handleMeglink(activity, bundle);
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(StylesAndThemesUtils.getAlertDialogTheme(activity));
                        builder.setMessage(LocalizationManager.getString("invalid_password_message"));
                        builder.setPositiveButton(LocalizationManager.getString("ok"), null);
                        AlertDialog alert = builder.create();
                        // On a wrong password, the field is cleared and the authentication dialog
                        // stays open, with the error alert shown on top of it.
                        this.setPassword("");
                        if (alert != null && !alert.isShowing() && activity != null && !activity.isFinishing()) {
                            alert.show();
                        }
                    }
                } else if (v.getId() == com.sollezo.R.id.btnAuthenticationDialogCancel) {
                    dismiss();
                }
            }
        };
        authenticationDialog.show();
    }

    /**
     * The caller's listener runs when OK is pressed, which lets the caller decide what follows the
     * extraction error. A null context shows nothing.
     */
    public void showExtractionCrashDialog(final DialogInterface.OnClickListener clickListener) {
        if (context == null) {
            return;
        }
        String title = LocalizationManager.getString("extraction_error_title");
        String message = LocalizationManager.getString("extraction_error_message");
        AlertDialog alertDialog = new AlertDialog.Builder(StylesAndThemesUtils.getAlertDialogTheme(context))
                .setMessage(message)
                .setTitle(title)
                .setPositiveButton(LocalizationManager.getString("ok"), clickListener)
                .create();

        if (alertDialog != null && !alertDialog.isShowing() && !((Activity) context).isFinishing()) {
            alertDialog.show();
        }
    }

    /**
     * Confirm hands the logout to NetworkingCall.logoutUser. Cancel only closes the dialog.
     */
    public void showLogoutDialog() {
        if (context == null) {
            return;
        }
        final Activity activity = (Activity) context;
        AlertDialog.Builder builder = new AlertDialog.Builder(StylesAndThemesUtils.getAlertDialogTheme(context));
        builder.setTitle(LocalizationManager.getString("logout_alert_title"));
        Drawable icon = activity.getResources().getDrawable(android.R.drawable.ic_dialog_alert);
        if (icon != null) {
            icon.setColorFilter(activity.getResources().getColor(com.sollezo.R.color.red_color), PorterDuff.Mode.SRC_IN);
            builder.setIcon(icon);
        } else {
            builder.setIcon(android.R.drawable.ic_dialog_alert);
        }
        String logoutMessageId = SyncManager.getInstance(activity).isSyncEnabled() ? "logout_alert_message_simple" : "logout_alert_message"; // If auto synchronization is enabled, then we will show a simple message
        builder.setMessage(LocalizationManager.getString(logoutMessageId));
        // The positive label is the generic "yes" key, while the title and message explain the
        // logout.
        builder.setPositiveButton(LocalizationManager.getString("yes"), (dialog, id) -> NetworkingCall.logoutUser(activity));
        builder.setNegativeButton(LocalizationManager.getString("cancel"), null);
        AlertDialog alert = builder.create();
        if (alert != null && !alert.isShowing() && !activity.isFinishing()) {
            alert.show();
        }
    }

    /**
     * Maps notificationCode to a message: 1 new, 2 accepted, 3 declined, 4 and 5 both cancelled.
     * Any other code gives an empty message, but the Snackbar is still built.
     */
    public void showNetworkingMeetingMessageSnackbarNotification(String meetingUuid, int notificationCode, String eventUuid, boolean isSyncEnabled) {
        String message;
        switch (notificationCode) {
            case 1: {
                message = LocalizationManager.getString("new_meeting_notification");
                break;
            }
            case 2: {
                message = LocalizationManager.getString("meeting_accepted_notification");
                break;
            }
            case 3: {
                message = LocalizationManager.getString("meeting_declined_notification");
                break;
            }
            case 4:
            case 5: {
                message = LocalizationManager.getString("meeting_cancelled_notification");
                break;
            }
            default: {
                message = "";
                break;
            }
        }

        // The Snackbar is created before the edit-mode check. When edit mode is on, the method
        // returns and it is simply never shown.
        Snackbar snackbar = createSnackbar(message, null, com.sollezo.R.drawable.menu_icons_meetings_normal);
        if (snackbar == null) {
            return;
        }

        if (FragmentUtils.isEditModeEnabled((Activity) context)) {
            return;
        }

        snackbar.setAction(LocalizationManager.getString("show"), (view) -> {
            String meglinkString = null;

            if (meetingUuid != null) {
                Hashtable<String, String> params = new Hashtable<>();
                params.put("meeting_uuid", meetingUuid);

                String baseMeglinkWithParams = MeglinkUtils.getLinkWithParameters("meglink://networking/meetings", params);

                if (isSyncEnabled) {
                    meglinkString = baseMeglinkWithParams;
                } else {
                    Event event = EventsManager.getInstance().getEventWithUuid(eventUuid);
                    if (baseMeglinkWithParams != null && event != null) {
                        meglinkString = baseMeglinkWithParams.replace("meglink://", "meglink://events/" + event.getIdentifier() + "/");
                    } else {
                        meglinkString = baseMeglinkWithParams;
                    }
                }

                // With sync on and an event current, the link is instead rewritten by
                // MeglinkUtils.constructMeglinkWithEventIdentifier.
                if (EventsManager.getInstance().getCurrentEvent() != null && isSyncEnabled) {
                    meglinkString = MeglinkUtils.constructMeglinkWithEventIdentifier(meglinkString);
                }
            }

            // When meetingUuid is null, no link is built and a Meglink is created from a null
            // string. The Snackbar is dismissed after navigation is handed off.
            FragmentLauncher.handleMeglink((Activity) context, new Meglink(meglinkString));
            snackbar.dismiss();
        });

        snackbar.show();
    }

    /**
     * Looks up the sender by attendeeUuid. When found, the sender's full name is formatted into
     * the "new_message_from" text; otherwise the generic "new_message" text is used.
     */
    public void showNetworkingMessageSnackbarNotification(String attendeeUuid, String eventUuid, boolean isSyncEnabled) {
        Attendee attendee = AttendeeQueries.getInstance(context).getAttendeeFromUuid(attendeeUuid);

        String notificationMessage = LocalizationManager.getString("new_message");
        if (attendee != null) {
            notificationMessage = String.format(LocalizationManager.getString("new_message_from"), attendee.getFullName());
        }

        Snackbar snackbar = createSnackbar(notificationMessage, null, com.sollezo.R.drawable.menu_icons_q_and_a_normal);
        if (snackbar == null) {
            return;
        }

        if (FragmentUtils.isEditModeEnabled((Activity) context)) {
            return;
        }

        Attendee finalAttendee = attendee;
        snackbar.setAction(LocalizationManager.getString("show"), (view) -> {
            String meglinkString = null;

            // The conversation link is built only when the attendee is known. It follows the same
            // event-scoping rules as the meeting Snackbar, with attendee_uuid as the parameter.
            if (finalAttendee != null) {
                Hashtable<String, String> params = new Hashtable<>();
                params.put("attendee_uuid", finalAttendee.getUuid());

                String baseMeglinkWithParams = MeglinkUtils.getLinkWithParameters("meglink://networking/conversation", params);

                if (isSyncEnabled) {
                    meglinkString = baseMeglinkWithParams;
                } else {
                    Event event = EventsManager.getInstance().getEventWithUuid(eventUuid);
                    if (baseMeglinkWithParams != null && event != null) {
                        meglinkString = baseMeglinkWithParams.replace("meglink://", "meglink://events/" + event.getIdentifier() + "/");
                    } else {
                        meglinkString = baseMeglinkWithParams;
                    }
                }

                if (EventsManager.getInstance().getCurrentEvent() != null && isSyncEnabled) {
                    meglinkString = MeglinkUtils.constructMeglinkWithEventIdentifier(meglinkString);
                }
            }

            // With an unknown attendee, meglinkString stays null when handed to handleMeglink.
            FragmentLauncher.handleMeglink((Activity) context, new Meglink(meglinkString));
            snackbar.dismiss();
        });

        snackbar.show();
    }

    /**
     * Records the user's choice through NotificationUtils: true when they go to the device
     * notification settings, false when they cancel. Other code can read this flag.
     */
    public void showNotificationsDisabledDialog() {
        if (context == null) {
            return;
        }
        final Activity activity = (Activity) context;
        AlertDialog.Builder builder = new AlertDialog.Builder(StylesAndThemesUtils.getAlertDialogTheme(context));
        builder.setTitle(LocalizationManager.getString("notification_disabled_title"));
        Drawable icon = activity.getResources().getDrawable(android.R.drawable.ic_dialog_alert);
        if (icon != null) {
            icon.setColorFilter(activity.getResources().getColor(com.sollezo.R.color.red_color), PorterDuff.Mode.SRC_IN);
            builder.setIcon(icon);
        } else {
            builder.setIcon(android.R.drawable.ic_dialog_alert);
        }
        builder.setMessage(LocalizationManager.getString("notification_disabled_message"));
        // The dialog is dismissed before the settings screen opens, so it is not left over when
        // the user returns.
        builder.setPositiveButton(LocalizationManager.getString("open_settings_app"), (dialog, id) -> {
            dialog.dismiss();
            NotificationUtils.setNotificationsDisabledDialogDisplayed(context, true);
            MainUtils.openDeviceNotificationSettings(activity);
        });

        builder.setNegativeButton(LocalizationManager.getString("cancel"), (dialog, id) -> {
            dialog.dismiss();
            NotificationUtils.setNotificationsDisabledDialogDisplayed(context, false);
        });
        AlertDialog alert = builder.create();
        if (alert != null && !alert.isShowing() && !activity.isFinishing()) {
            alert.show();
        }
    }

    /**
     * Continue tells the WebView to proceed despite the certificate error. Cancel stops the load
     * and clears the WebView's remembered SSL decisions, so a later error on that view prompts
     * again instead of reusing a choice. There is no null check on context.
     */
    public void showOnReceivedSslErrorDialog(final WebView webView, final SslErrorHandler handler) {
        AlertDialog alertDialog = new AlertDialog.Builder(StylesAndThemesUtils.getAlertDialogTheme(context))
                .setTitle(LocalizationManager.getString("ssl_error_title"))
                .setMessage(LocalizationManager.getString("ssl_error_message"))
                .setPositiveButton(LocalizationManager.getString("continue"), (dialog, which) -> {
                    handler.proceed();
                    dialog.cancel();
                })
                .setNegativeButton(LocalizationManager.getString("cancel"), (dialog, which) -> {
                    handler.cancel();
                    webView.clearSslPreferences();
                    dialog.cancel();
                })
                .create();

        if (alertDialog != null && !alertDialog.isShowing() && !((Activity) context).isFinishing()) {
            alertDialog.show();
        }
    }

    /**
     * The title is shown as the dialog message, and the thumbnail as its icon when present. View
     * dismisses the dialog, then marks the message for url as read and opens url as a meglink.
     */
    public void showPushNotificationDialog(final String title, final String url, final Drawable thumbnail) {
        if (context == null) {
            return;
        }
        final Activity activity = (Activity) context;
        AlertDialog.Builder builder = new AlertDialog.Builder(StylesAndThemesUtils.getAlertDialogTheme(context));
        builder.setMessage(title);
        if (thumbnail != null) {
            builder.setIcon(thumbnail);
        }
        builder.setPositiveButton(LocalizationManager.getString("view"), (dialog, id) -> {
            dialog.dismiss();
            // Any exception from marking the message read or from navigation is caught and
            // printed, so a bad url only results in no navigation.
            try {
                messageManager.markMessageAsReadByMeglink(url);
                MessageManager.getInstance(context).markMessageAsReadByMeglink(url);
                FragmentLauncher.handleMeglink((Activity) context, new Meglink(url));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        builder.setNegativeButton(LocalizationManager.getString("cancel"), (dialog, id) -> dialog.dismiss());
        AlertDialog alert = builder.create();
        if (alert != null && !alert.isShowing() && !activity.isFinishing()) {
            alert.show();
        }
    }

    /**
     * Uses the push thumbnail as the Snackbar icon when one is given; otherwise the tinted email
     * icon is used.
     */
    public void showPushNotificationSnackbar(final String message, final String url, final Drawable thumbnail) {
        Snackbar snackbar = createSnackbar(message, thumbnail, com.sollezo.R.drawable.action_email);
        if (snackbar == null) {
            return;
        }

        if (FragmentUtils.isEditModeEnabled((Activity) context)) {
            return;
        }

        snackbar.setAction(LocalizationManager.getString("show"), (view) -> {
            ((Activity) context).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            messageManager.markMessageAsReadByMeglink(url);
            MessageManager.getInstance(context).markMessageAsReadByMeglink(url);
            // Logs a "navigation"/"open_notification_link" event carrying the url before the link
            // is opened.
            LoggingUtils.logEvent(context, null, "navigation", "open_notification_link", url);
            FragmentLauncher.handleMeglink((Activity) context, new Meglink(url));
            snackbar.dismiss();
        });

        snackbar.show();
    }

    /**
     * Shown when an event needs a login. The message text is parsed as HTML, so markup in the
     * localized string is rendered. Login opens the login screen with nextMeglink.
     */
    public void showRestrictedEventDialog(Meglink nextMeglink) {
        if (context == null) {
            return;
        }
        final Activity activity = (Activity) context;
        AlertDialog alertDialog = new AlertDialog.Builder(StylesAndThemesUtils.getAlertDialogTheme(activity))
                .setTitle(LocalizationManager.getString("restricted_event_login_title"))
                .setMessage(Html.fromHtml(LocalizationManager.getString("restricted_event_login_message")))
                .setPositiveButton(LocalizationManager.getString("login"), (dialog, which) -> NetworkingFragmentUtils.openLoginScreen(activity, nextMeglink))
                .setNegativeButton(LocalizationManager.getString("cancel"), null)
                .create();

        if (alertDialog != null && !alertDialog.isShowing() && !activity.isFinishing()) {
            alertDialog.show();
        }
    }

    /**
     * Cannot be dismissed by back or outside touch, so the user must pick Login or Cancel. The
     * caller's message is rendered as HTML.
     */
    public void showRestrictedMenuSectionOrItemDialog(Meglink nextMeglink, String title, String message) {
        if (context == null) {
            return;
        }
        final Activity activity = (Activity) context;
        AlertDialog alertDialog = new AlertDialog.Builder(StylesAndThemesUtils.getAlertDialogTheme(context))
                .setTitle(title)
                .setCancelable(false)
                .setMessage(Html.fromHtml(message))
                .setPositiveButton(LocalizationManager.getString("login"), (dialog, which) -> NetworkingFragmentUtils.openLoginScreen(activity, nextMeglink))
                .setNegativeButton(LocalizationManager.getString("cancel"), (dialog, which) -> {
                    // On cancel, the shortcut selection is reset to the previously pre-selected
                    // meglink, and UPDATE_MENU and UPDATE_SHORTCUTS_ADAPTER are broadcast so the
                    // menu and shortcut bar redraw with that selection.
                    ShortcutsManager.getInstance(context).setShortcutSelected(ShortcutsManager.getInstance(context).getShortcutMeglinkPreSelected());
                    BroadcastUtils.sendBroadcastEvent(BroadcastEvent.BroadcastEventAction.UPDATE_MENU);
                    BroadcastUtils.sendBroadcastEvent(BroadcastEvent.BroadcastEventAction.UPDATE_SHORTCUTS_ADAPTER);
                })
                .create();

        if (alertDialog != null && !alertDialog.isShowing() && !activity.isFinishing()) {
            alertDialog.show();
        }
    }

    /**
     * The action marks the reminder as read by session uuid and builds a session detail meglink
     * for eventUuid.
     */
    public void showSessionReminderSnackbarNotification(String message, String sessionUuid, String eventUuid) {
        Snackbar snackbar = createSnackbar(message, null, com.sollezo.R.drawable.menu_icons_sessions_normal);
        if (snackbar == null) {
            return;
        }

        if (FragmentUtils.isEditModeEnabled((Activity) context)) {
            return;
        }

        snackbar.setAction(LocalizationManager.getString("show"), view -> {
            MessageManager.getInstance(context).markMessageAsRead(sessionUuid);

            String meglinkString = MeglinkUtils.getDetailViewWithIdentifierMeglink(eventUuid, DatabaseEntityHelper.DatabaseEntityAliases.SESSION, sessionUuid);
            // Navigation depends on the host. EventsListActivity redirects through MeglinkUtils,
            // while MainActivity handles the meglink in place. Any other activity only dismisses
            // the Snackbar.
            if (context instanceof EventsListActivity) {
                MeglinkUtils.redirectToMeglink(context, meglinkString);
            } else if (context instanceof MainActivity) {
                FragmentLauncher.handleMeglink((Activity) context, new Meglink(meglinkString));
            }
            snackbar.dismiss();
        });

        snackbar.show();
    }

}
