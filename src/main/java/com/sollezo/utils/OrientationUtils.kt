package com.sollezo.utils

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import com.sollezo.eventsmanager.CurrentEventConfigurationProvider
import com.sollezo.eventsmanager.EventsManager
import com.sollezo.eventsmanager.configurations.AppConfigConfiguration

/**
 * Orientation rules of the app. The app config allows landscape per device class
 * ("landscape_mode_enabled_phone", "landscape_mode_enabled_tablet"), the event's home screen
 * config does the same for the home screen; where landscape is not allowed the screen is locked
 * to portrait.
 */
object OrientationUtils {

    /**
     * A tablet is a device whose smallest screen side is at least 600dp.
     */
    fun isTablet(context: Context): Boolean =
        context.resources.configuration.smallestScreenWidthDp >= 600

    fun isInLandscapeMode(context: Context): Boolean =
        context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    /**
     * A phone held in landscape, where the shortcuts bar and the title bar ads are hidden.
     */
    fun isSmallScreenInLandscapeMode(activity: Activity): Boolean =
        !isTablet(activity) && isInLandscapeMode(activity)

    /**
     * Without an app config the defaults of [AppConfigConfiguration] apply: portrait only on
     * phones, both orientations on tablets.
     */
    fun isLandscapeEnabled(activity: Activity): Boolean {
        val config = EventsManager.getInstance().getConfiguration("android_app_config") as? AppConfigConfiguration
        return if (isTablet(activity)) {
            config?.isLandscapeModeForTabletEnabled ?: true
        } else {
            config?.isLandscapeModeForPhoneEnabled ?: false
        }
    }

    /**
     * The app-wide rule: the screen follows the device where landscape is enabled, and is locked
     * to portrait otherwise.
     */
    fun configureApplicationOrientation(activity: Activity) {
        activity.requestedOrientation = if (isLandscapeEnabled(activity)) {
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        } else {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    /**
     * -1, the value of a fragment that has no orientation of its own, applies the app-wide rule.
     * Any other value is an ActivityInfo orientation and is set as it is.
     */
    fun configureApplicationOrientation(activity: Activity, orientation: Int) {
        if (orientation == -1) {
            configureApplicationOrientation(activity)
        } else {
            activity.requestedOrientation = orientation
        }
    }

    /**
     * Lets the user turn the screen whatever the config says, as the PDF viewer and the schedule
     * view need.
     */
    fun forceUserOrientation(activity: Activity) {
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
    }

    /**
     * Applies the home screen rule and returns the orientation it set, so that a fragment nested
     * in the home screen keeps the same one.
     */
    fun configureHomeScreenOrientation(activity: Activity): Int {
        val landscapeEnabled = if (isTablet(activity)) {
            CurrentEventConfigurationProvider.isHomescreenTabletLandscapeEnabled()
        } else {
            CurrentEventConfigurationProvider.isHomescreenPhoneLandscapeEnabled()
        }
        val orientation = if (landscapeEnabled) {
            ActivityInfo.SCREEN_ORIENTATION_USER
        } else {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        activity.requestedOrientation = orientation
        return orientation
    }
}
