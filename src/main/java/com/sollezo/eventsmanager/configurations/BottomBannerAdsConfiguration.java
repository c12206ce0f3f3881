package com.sollezo.eventsmanager.configurations;

import android.graphics.Bitmap;

import com.sollezo.eventsmanager.Configuration;
import com.sollezo.packagemanager.PackageManager;
import com.sollezo.utils.ImageUtils;
import com.sollezo.utils.blockedtimes.BlockedAdsUtils;
import com.sollezo.utils.blockedtimes.BlockedTime;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to read, validate and manage bottom banner ads configuration file.
 */
public class BottomBannerAdsConfiguration extends Configuration {

	/**
	 * Flag to know if bottom banner enabled
	 */
	public boolean enabled;

	/**
	 * Link to open with bottom banner
	 */
	public String link;

	/**
	 * Array of blocked times
	 */
	public ArrayList<BlockedTime> blockedTimes;

	/**
	 * Creates a new instance os {@link com.sollezo.eventsmanager.configurations.BottomBannerAdsConfiguration} class.
	 */
	public BottomBannerAdsConfiguration(String eventId) {
		this.blockedTimes = new ArrayList<>();
		setEventIdentifier(eventId);
		this.packageName = "android_bottom_banner_ads";
	}

	/**
	 * Includes a new blocked time.
	 *
	 * @param blockedTime - BlockedTime object
	 */
	public final void addBlockedTime(BlockedTime blockedTime) {
		this.blockedTimes.add(blockedTime);
	}

	/**
	 * Returns the bottom banner image
	 */
	public Bitmap getImage() {
		// Reads bottom_banner_ad.png from this event's package. Returns null when the package
		// manager has no such file.
		File image = PackageManager.getInstance().getFile(this.eventIdentifier, this.packageName, "bottom_banner_ad.png");

		if (image == null) {
			return null;
		}

		// Decode file
		return ImageUtils.getDecodedBitmapFromFile(image.getAbsolutePath());
	}

	/**
	 * @return link
	 */
	public String getLink() {
		return link;
	}

	/**
	 * @return true if the banner is blocked at the current time, false if not.
	 */
	public boolean isBlocked() {
		// With no span list the banner is never blocked. Null spans are skipped, and any one span
		// reporting blocked is enough.
		if (this.blockedTimes == null) {
			return false;
		}

		for (BlockedTime blockedTime : this.blockedTimes) {
			if (blockedTime == null) {
				continue;
			}

			if (BlockedAdsUtils.isBlocked(blockedTime.getStartTimestamp(), blockedTime.getEndTimestamp())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * @return true if enabled, false otherwise
	 */
	public boolean isEnabled() {
		return this.enabled;
	}

	/**
	 * Populate configuration values
	 *
	 * @throws JSONException
	 */
	@Override
	public void populateConfigurationValues() throws JSONException {
		if (this.configuration == null) {
			return;
		}

		JSONObject config = this.configuration.getJSONObject("config");

		// The banner is disabled and the link is empty unless the configuration sets them.
		this.enabled = false;
		if (config.has("enabled")) {
			this.enabled = config.getBoolean("enabled");
		}

		this.link = "";
		if (config.has("link")) {
			this.link = config.getString("link");
		}

		// The spans of this call replace those already in blockedTimes. Each populate call
		// starts their timers again.
		this.blockedTimes = new ArrayList<>();
		if (config.has("blocked_time_spans")) {
			JSONArray blockedTimeSpans = config.getJSONArray("blocked_time_spans");
			JSONObject timeSpan;

			for (int i = 0; i < blockedTimeSpans.length(); i++) {
				timeSpan = blockedTimeSpans.getJSONObject(i);
				if (timeSpan == null) {
					continue;
				}

				// Both start_time and end_time are required in every span, or this throws. A value
				// of 0 marks an unset span, which is skipped.
				long startTime = timeSpan.getLong("start_time");
				long endTime = timeSpan.getLong("end_time");

				if (startTime == 0 || endTime == 0) {
					continue;
				}

				// Add blocked time
				this.addBlockedTime(new BlockedTime(startTime, endTime));

				// Start the timers for the start and end of the blocked span
				BlockedAdsUtils.startTimer(startTime);
				// One timer is started for each boundary of the span.
				BlockedAdsUtils.startTimer(endTime);
			}
		}
	}
}
