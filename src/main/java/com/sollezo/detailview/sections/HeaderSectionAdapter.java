package com.sollezo.detailview.sections;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollezo.LocalizationManager;
import com.sollezo.R;
import com.sollezo.adapters.MegCursorAdapter;
import com.sollezo.database.DBQueriesProvider;
import com.sollezo.database.DatabaseEntityHelper;
import com.sollezo.database.DatabaseUtils;
import com.sollezo.database.generated.EntityColumns;
import com.sollezo.detailview.DetailViewSectionQueryFactory;
import com.sollezo.listview.ListQueryProvider;
import com.sollezo.main.FragmentLauncher;
import com.sollezo.meglinks.Meglink;
import com.sollezo.nativenetworking.NetworkingManager;
import com.sollezo.nativenetworking.NetworkingUtils;
import com.sollezo.nativenetworking.database.Attendee;
import com.sollezo.nativenetworking.database.AttendeeQueries;
import com.sollezo.nativenetworking.tags.Tag;
import com.sollezo.nativenetworking.tags.TagsManager;
import com.sollezo.news.NewsRSSUtils;
import com.sollezo.utils.ColorUtils;
import com.sollezo.utils.DateTimeUtils;
import com.sollezo.utils.ImageUtils;
import com.sollezo.utils.Utils;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.flexbox.JustifyContent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.apache.commons.lang3.StringUtils;

public class HeaderSectionAdapter extends MegCursorAdapter {

	/**
	 * the title to display
	 */
	public String title;
	
	/**
	 * the database entity corresponding to the item to configure fields
	 */
	public DatabaseEntityHelper.DatabaseEntityAliases entity;
		
	/**
	 * fields to retrieve from the database
	 */
	public String[] columnNames;
	
	/**
	 * view ids corresponding to the database fields. the first view id is always the image
	 */
	public int[] viewIds;
	
	/**
	 * whether the item has header image or not
	 */
	public boolean imageEnabled = true;
	
	/**
	 * text to show in the place holder, in case the image url is invalid
	 */
	public String placeholderText;
	
	/**
	 * the layout resource id to inflate the view with
	 */
	public int layoutResId;
	
	/**
	 * the context
	 */
	public Context context;
	
	/**
	 * whether the image should be rounded or no
	 */
	public boolean roundedImage = false;
	
	/**
	 * the profile image to show as header background when the current entity is attendee
	 */
	public ProfileImage profileImage;
	
	/**
	 * constructor
	 * @param context
	 * @param layout
	 * @param c
	 * @param from
	 * @param to
	 * @param flags
	 */
	public HeaderSectionAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
		// The parent receives the same layout, cursor and mappings; the copies kept here are what
		// the binding methods below read.
		super(context, layout, c, from, to, flags);
		
		this.context = context;
		this.layoutResId = layout;
		// columnNames and viewIds are parallel arrays: the value of columnNames[i] is shown in the
		// view viewIds[i]. When imageEnabled is set, index 0 is the image URL column and its image
		// view.
		this.columnNames = from;
		this.viewIds = to;
	}
	
	/**
	 * render the tags for an attendee item
	 * @param convertView
	 * @param values
	 */
	public final void renderAttendeeTags(View convertView, ContentValues values) {
		
		if (values == null) {
			return;
		}
		
		if (entity == null) {
			return;
		}
		
		// get the tags layout
		ViewGroup tagsLayout = findTagsLayout(convertView);
		
		if (tagsLayout == null) {
			return;
		}
		
		// remove the children and hide the layout
		tagsLayout.removeAllViews();
		// Clearing and hiding come before the early returns so that a reused view never keeps tags
		// from an earlier item.
		tagsLayout.setVisibility(View.GONE);
		
		// get the IDs of the tags
		String tagsString = values.getAsString("TAGS");
		ArrayList<String> tagsArray = TagsManager.getAttendeeTagsList(tagsString);
		
		if (tagsArray.size() == 0) {
			return;
		}
		
		// get the tags
		ArrayList<Tag> tags = TagsManager.getAttendeeTags(tagsArray);
		
		// add the tags to the layout
		tagsLayout.setVisibility(View.VISIBLE);
		for (Tag tag : tags) {
			View tagView = TagsManager.getTagView(context, tag);
			tagsLayout.addView(tagView);
		}		
	}
	
	/**
	 * bind the item's text fields to the section's fields
	 * @param view
	 * @param values
	 */
	public final void bindTextFields(View view, ContentValues values) {
		
		if (DatabaseUtils.isMoreTabItemEntity(entity)) {
			return;
		}
		
		// Index 0 holds the image when imageEnabled is set, so text binding starts at 1.
		int startIndex = (imageEnabled ? 1 : 0);
		for (int i = startIndex; i < viewIds.length; i++) {
			
			int resId = viewIds[i];
			
			// check if this's a text view
			TextView textView = (TextView) view.findViewById(resId);
			if (textView == null) {
				continue;
			}
			
			// do not take care of title, already done
			if (textView.getId() == R.id.title) {
				// The title is bound by bindTitle, which getView calls first.
				continue;
			}
			
			// An empty result leaves the view's visibility and text as they were; this method
			// never hides a view.
			String fieldValue = values.getAsString(columnNames[i]);
			
			// build the values for composite data
			switch (this.entity) {
				
				case SESSION: {
					// Each case rewrites only the matching column and breaks out of the switch.
					// The break only leaves the switch, so the loop goes on to the next field.
					if (TextUtils.isEmpty(fieldValue) == false && columnNames[i].equalsIgnoreCase(EntityColumns.SESSION_TYPE)) {
						fieldValue = LocalizationManager.getString("header_prefix_session_type").concat(": ").concat(fieldValue);
						break;
					}
					
					// process LOCATION_TITLE directly here 
					if (TextUtils.isEmpty(fieldValue) == false && columnNames[i].equalsIgnoreCase(EntityColumns.LOCATION_TITLE)) {						
						fieldValue = this.getLocationText(fieldValue, "header_prefix_location");
						break;
					}

					// if the field's start day epoch, then we should build session date and time
					if (TextUtils.isEmpty(fieldValue) == false && columnNames[i].equalsIgnoreCase(EntityColumns.START_DAY_EPOCH)) { 
						// start day epoch
						fieldValue = buildSessionDateTime(values, textView.getLineCount());
					}
				
					break;
				}
				
				case BOOTH: {
					// process LOCATION_TITLE directly here 
					if (TextUtils.isEmpty(fieldValue) == false && columnNames[i].equalsIgnoreCase(EntityColumns.LOCATION_TITLE)) {						
						fieldValue = this.getLocationText(fieldValue, "header_prefix_location");
						break;
					}
					
					break;
				}
				
				case PRODUCT: {
					// fetch the text from booth
					if (TextUtils.isEmpty(fieldValue) == false && columnNames[i].equalsIgnoreCase(EntityColumns.LOCATION_TITLE)) {	
						// get the location linked to the product
						fieldValue = this.queryLocationText(values);
						
						fieldValue = this.getLocationText(fieldValue, "header_prefix_location");
						break;						
					}
					
					break;
				}
					
					
				case ATTENDEES: {
					if (TextUtils.isEmpty(fieldValue) == false && columnNames[i].equalsIgnoreCase("EFN")) {
						fieldValue = LocalizationManager.getString("header_prefix_efn").concat(": ").concat(fieldValue);
						break;
					}
					
					break;
				}
				case EVENT_NEWS: {
					if (TextUtils.isEmpty(fieldValue) == false && columnNames[i].equalsIgnoreCase(EntityColumns.PUB_DATE)) {
						fieldValue = NewsRSSUtils.getRssNewsDisplayDate(context, fieldValue);
						break;
					}
					
					// take the summary if exists
					if (TextUtils.isEmpty(fieldValue) == false && columnNames[i].equalsIgnoreCase(EntityColumns.DESCRIPTION)) {
						// These read the adapter cursor rather than values, so the cursor must
						// still be on the first row, where getView left it. A stripped, non-empty
						// summary wins over the description.
						String summaryValue = (String) StringUtils.strip(getCursor().getString(getCursor().getColumnIndex(EntityColumns.EVENT_NEWS.SUMMARY)));
						String descriptionValue = (String) StringUtils.strip(getCursor().getString(getCursor().getColumnIndex(EntityColumns.DESCRIPTION)));
						
						fieldValue = StringUtils.isEmpty(summaryValue) ? descriptionValue : summaryValue;
						break;
					}
				}
				default: {
					break;
				}
			}
			
			if (!TextUtils.isEmpty(fieldValue)) {
				
				textView.setVisibility(View.VISIBLE);
				textView.setText(fieldValue);
			}
		}
	}
	
	/**
	 * Returns null for null or "*". A value with no comma gives one "prefix: value" line. With
	 * commas, every space is removed before splitting and each part gets its own line ending in
	 * "\n". For example, "Hall A, B" becomes "prefix: HallA\nprefix: B\n".
	 */
	public String getLocationText(String fieldValue, String prefixkey) {
		
		if (fieldValue == null) {
			return null;
		}
		
		fieldValue = fieldValue.trim();
		
		// don't display * locations
		if (fieldValue.equalsIgnoreCase("*")) {
			return null;
		}
		
		// get the prefix
		String prefix = LocalizationManager.getString(prefixkey);
		
		if (!fieldValue.contains(",")) {
			return prefix.concat(": ").concat(fieldValue);
		}

		fieldValue = fieldValue.replaceAll(" ", "");
		
		// get the locations
		ArrayList<String> locations = new ArrayList<String>(Arrays.asList(fieldValue.split(",")));
		
		StringBuilder locationBuilder = new StringBuilder();
		
		for (String location : locations) {
			locationBuilder.append(prefix);
			locationBuilder.append(": ");
			locationBuilder.append(location);
			locationBuilder.append("\n");				
		}
		
		return locationBuilder.toString();	
	}
	
	
	/**
	 * bind the header to the title field
	 * @param view
	 * @param values
	 * @param defaultTitle the default title
	 */
	public final void bindTitle(View view, ContentValues values, String defaultTitle) {
		
		if (DatabaseUtils.isMoreTabItemEntity(entity)) {
			return;
		}
		
		// here the assumption is that the first element in the fields (and so in the views) is the image
		int startIndex = (imageEnabled ? 1 : 0);
		
		for (int i = startIndex; i < viewIds.length; i++) {
			
			int resId = viewIds[i];
			
			// check if this's a text view
			TextView textView = (TextView) view.findViewById(resId);
			if (textView == null) {
				continue;
			}
			
			// bind the title field
			if (textView.getId() == R.id.title) {
				// The view is hidden first, so it stays gone when both the column value and
				// defaultTitle are empty.
				textView.setVisibility(View.GONE);
				String fieldValue = values.getAsString(columnNames[i]);
				
				// check the default title
				if (TextUtils.isEmpty(fieldValue)) {
					fieldValue = defaultTitle;
				}
				
				if (!TextUtils.isEmpty(fieldValue)) {
					textView.setVisibility(View.VISIBLE);
					textView.setTextColor(ColorUtils.getPrimaryColor());
					textView.setText(fieldValue);
				}
			}			
		}
			
	}
	
	/**
	 * get the formatted time range string for the given database start time and end time
	 * @param startTime the database format start time
	 * @param endTime the database format end time
	 * @return
	 */
	public final String formatTimeRange(String startTime, String endTime) {
		
		// parse the time
		Calendar startCal = DateTimeUtils.parseDatabaseTimeToCalendar(startTime);
		Calendar endCal = DateTimeUtils.parseDatabaseTimeToCalendar(endTime);
		
		String startString = DateTimeUtils.getFormattedTime(this.context, startCal, false);
		String endString = DateTimeUtils.getFormattedTime(this.context, endCal, false);
		
		// Start and end are joined as "start - end". Both are formatted with the same call, so
		// they share one clock style.
		return startString + " - " + endString;
	}
	
	/**
	 * find the tags layout
	 * @param view
	 * @return
	 */
	public final FlexboxLayout findTagsLayout(View view) {
		// get the tags layout
		FlexboxLayout tagsLayout = (FlexboxLayout) view.findViewById(R.id.tagsView);
		
		if (tagsLayout == null) { 
			return null;			
		}
		
		// Tags sit in a row that wraps onto new lines and is centred. The divider is drawn only
		// between tags, not at the edges.
		tagsLayout.setFlexDirection(FlexDirection.ROW);
		tagsLayout.setJustifyContent(JustifyContent.CENTER);
		tagsLayout.setFlexWrap(FlexWrap.WRAP);
        
        tagsLayout.setDividerDrawable(context.getResources().getDrawable(R.drawable.tags_divider));
        tagsLayout.setShowDivider(FlexboxLayout.SHOW_DIVIDER_MIDDLE);
		
		return tagsLayout;	
	}
	
	/**
	 * query the database for location text depending on the current item's type
	 * @param values
	 * @return
	 */
	public final String queryLocationText(ContentValues values) {
		String uuid = values.getAsString(EntityColumns.UUID);
		
		ListQueryProvider lqp = DetailViewSectionQueryFactory.getQueryProviderForLocationSection(context, this.entity, uuid);
		Cursor cursor = DBQueriesProvider.getQueryForListQueryProvider(context, lqp, null, null).toCursor(context);
		
		if (cursor == null) {
			return null;
		}
		
		// An empty result returns null, so the caller shows no location line instead of an empty
		// one.
		if (cursor.moveToFirst() == false) {
			cursor.close();
			return null;
		}
		
		StringBuilder builder = new StringBuilder();
		
		// moveToFirst already advanced the cursor, so it is rewound to before the first row so
		// that the loop also reads row 0.
		cursor.moveToPosition(-1);
		while (cursor.moveToNext()) {
			// build the concatenated location text
			int colIndex = cursor.getColumnIndex(EntityColumns.ROW_TOP);

			if (colIndex != -1) {
				// Rows are joined with ", " and a booth number is joined with " / ". Rows (A, 12)
				// and (B, 7) give "A / 12, B / 7". A row with an empty ROW_TOP and booth "12"
				// gives just "12" when it is the first row.
				if (builder.length() > 0) {
					builder.append(", ");
				}
				
				String value = cursor.getString(colIndex);
				if (TextUtils.isEmpty(value)) {
					value = "";
				}
				
				builder.append(value);
			}
			
			colIndex = cursor.getColumnIndex(EntityColumns.BOOTH_NUMBER);

			if (colIndex != -1) {
				String value = cursor.getString(colIndex);
				
				if (!TextUtils.isEmpty(value)) {
					if (builder.length() > 0) {
						builder.append(" / ");
					}

					builder.append(value);
				}
			}			
		}
		
		cursor.close();

		return builder.toString();
	}	
	
	/**
	 * build the session date and time
	 * @param contentValues
	 * @param numberOfLines
	 * @return
	 */
	public final String buildSessionDateTime(ContentValues contentValues, int numberOfLines) {
		
		if (contentValues == null) {
			return null;
		}
		
		String startDateEpoch = contentValues.getAsString(EntityColumns.SESSION.START_TIME_EPOCH);
		String endDateEpoch = contentValues.getAsString(EntityColumns.SESSION.END_TIME_EPOCH);
		
		StringBuilder dateTimeText = new StringBuilder();
		
		// get the date
		if (TextUtils.isEmpty(startDateEpoch) == false) {
			String dayFormatString = DateTimeUtils.getWeekdayAndMediumFormattedDate(context, Long.valueOf(startDateEpoch));
			
			dateTimeText.append(dayFormatString);
		}
		
		// get the time range
		if (TextUtils.isEmpty(startDateEpoch) == false && TextUtils.isEmpty(endDateEpoch) == false) {
			
			// date and time is displayed in the same line, or in separate lines
			if (numberOfLines == 2) {
				if (!TextUtils.isEmpty(dateTimeText.toString())) {
					dateTimeText.append("\n");
				}				
			}
			else { // time will be in the same line as date
				if (!TextUtils.isEmpty(dateTimeText.toString())) {
					dateTimeText.append(" ");
				}
			}
			
			String timeString = formatTimeRange(startDateEpoch, endDateEpoch);
			
			dateTimeText.append(timeString);
		}
		
		return dateTimeText.toString();
	}
	
	/**
	 * build the tag of a recurring session, if the current item is a session
	 * @param cursor
	 * @return
	 */
	public final Tag getRecurringSessionTag(Cursor cursor) {
		if (cursor == null) {
			return null;
		}
		
		if (this.entity == null) {
			return null;
		}
		
		// check if it's a session
		if (DatabaseUtils.isSessionEntity(this.entity) == false) {
			return null;
		}
		
		// check if this item is a recurring session or not
		if (DatabaseUtils.entityHasRecurringSessions(this.entity, cursor) == false) {
			return null;
		}
		
		// this's recurring session. return the recurring tag
		return TagsManager.getRecurringSessionsTag();
	}
	
	/**
	 * build the track tag
	 * @param values
	 * @return
	 */
	public final Tag buildTrackTag(ContentValues values) {
		if (values == null) {
			return null;
		}
		
		if (entity == null) {
			return null;
		}
		
		Tag trackTag = null;
		
		// depending on the entity, get the track
		switch (this.entity) {
			// Only sessions and booths carry a track tag; every other entity gets null.
			case SESSION: 
			case BOOTH: {
				// get the track uuid
				String trackUUID = values.getAsString(EntityColumns.TRACK_UUID);
				
				// query the track
				Cursor cursor = DBQueriesProvider.getFirstRowQueryForEntity(context, DatabaseEntityHelper.DatabaseEntityAliases.TRACK, EntityColumns.UUID, trackUUID, true).toCursor(context);
				
				if (cursor == null) {
					return null;
				}
				
				if (cursor.getCount() > 0 && cursor.moveToFirst()) {
					ContentValues trackValues = new ContentValues();
					DatabaseUtils.copyCursorToContentValues(cursor, trackValues);
					

					// create the tag
					String color = trackValues.getAsString(EntityColumns.TRACK.COLOR);
					String title = trackValues.getAsString(EntityColumns.TRACK.TITLE);

					// An empty title becomes null before it is passed to getTrackTag.
					if (TextUtils.isEmpty(title)) {
						title = null;
					}

					trackTag = TagsManager.getTrackTag(color, title);
				}
				
				cursor.close();
				
				break;
			}
		
			default: {
				return null;
			}
		}
		
		return trackTag;
	}
	
	/**
	 * bind the header image
	 * @param view
	 * @param values
	 */
	public final void bindHeaderImage(View view, ContentValues values) {
		ImageView itemImage = (ImageView) view.findViewById(viewIds[0]);
		
		if (itemImage == null) {
			return;
		}
		
		// Views may be reused, so every optional part is reset to hidden first. Each branch below
		// then shows only what applies to it.
		itemImage.setVisibility(View.VISIBLE);
		
		View imageLayout = view.findViewById(R.id.image_layout);
		
		if (imageLayout != null) {
			imageLayout.setVisibility(View.GONE);
		}

		ImageView headerImage = (ImageView) view.findViewById(R.id.header_image);
		
		if (headerImage != null) {
			headerImage.setVisibility(View.GONE);
		}
		
		// adjust the image height
		if (headerImage != null) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) headerImage.getLayoutParams();
			if (layoutParams != null) {
				// The header is 30% of the screen height. For example, a 2000 px screen gives a
				// 600 px header.
				layoutParams.height = (int) (Utils.getScreenHeight(context) * 0.30f);
				layoutParams.setMargins(0, 0, 0, 0);
			}
		}
		
		ImageView headerImageEdit = (ImageView) view.findViewById(R.id.header_image_edit);
		if (headerImageEdit != null) {
			headerImageEdit.setVisibility(View.GONE);
		}
		
		// set the profile image if this is an attendee
		if (DatabaseUtils.isAttendeeEntity(entity)) {
			
			if (headerImage != null) {
				headerImage.setVisibility(View.VISIBLE);
			}
			
			// hide the header edit image as a start
			if (headerImageEdit != null) {
				headerImageEdit.setVisibility(View.GONE);
			}
			
			// get the attendee
			Attendee attendeeFromUuid = AttendeeQueries.getInstance(context).getAttendeeFromUuid(uuid);
			
			// get the drawable
			Drawable defaultProfileImage = null;
			// Any failure here, including an unset profileImage, falls back to the first bundled
			// header background.
			try {
				int drawableRes = profileImage.getDrawableResource(); 
				defaultProfileImage = context.getResources().getDrawable(drawableRes);
				
			} catch (Exception e) {
				defaultProfileImage = context.getResources().getDrawable(R.drawable.profile_header_background_1);
			}
			
			// set the profile image
			String headerBackgroundUrl = attendeeFromUuid != null ? attendeeFromUuid.getHeaderBackgroundUrl() : null;
			ImageUtils.loadImage(context, headerBackgroundUrl, defaultProfileImage, headerImage);
			
			// if the attendee is the logged in attendee, then show the edit image
			if (NetworkingManager.getInstance(context).isLoggedAttendee(attendeeFromUuid) && headerImageEdit != null) {
				
				headerImageEdit.setVisibility(View.VISIBLE);
				headerImageEdit.setColorFilter(ColorUtils.getPrimaryColor(), PorterDuff.Mode.SRC_IN);
				
				headerImageEdit.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View clickedView) {
						Bundle extraBundle = new Bundle();
						extraBundle.putParcelable("MEGLINK_BUNDLE", new Meglink("meglink://networking/edit_header_background"));
						extraBundle.putParcelable("EXTRA_BUNDLE", HeaderSectionAdapter.this.profileImage);
						FragmentLauncher.handleMeglink((Activity)context, extraBundle);
					}
				});
			}
			
			if (imageLayout != null) {
				imageLayout.setVisibility(View.VISIBLE);
			}
			
			View roundedImageLayout = view.findViewById(R.id.rounded_image_layout);
			if (roundedImageLayout != null) {
				
				ViewGroup.MarginLayoutParams vlp = (ViewGroup.MarginLayoutParams) roundedImageLayout.getLayoutParams();
				if (vlp != null) {

	                // Set the margins dynamically
	                int marginTop = Utils.dpToPx(-50, context);
	                vlp.setMargins(0, marginTop, 0, 0);
	                roundedImageLayout.setLayoutParams(vlp);
				}	
			}
			
			// the attendee image url field
			String urlField = columnNames[0];
			String imageUrl = values.getAsString(urlField);
			
			// test if this attendee has a table image or not
			String tableImageUrl = values.getAsString("TABLE_IMAGE_URL");
			
			// prefer the table image url over the default image url
			imageUrl = TextUtils.isEmpty(tableImageUrl)? imageUrl : tableImageUrl;
			
			NetworkingUtils.setupItemImageUrlWithPlaceHolder(context, itemImage, this.placeholderText, imageUrl, 52);
			
			// Attendees never reach the generic image path below.
			return;
		}
		
		// get the image url
		String imageUrl;
		if (DatabaseUtils.isMoreTabItemEntity(entity)) {
			imageUrl = values.getAsString(columnNames[0]);
			
			// if no image, take the more tab item link
			if (TextUtils.isEmpty(imageUrl) || !TextUtils.isEmpty(imageUrl) && imageUrl.equalsIgnoreCase("null")) {
				imageUrl = values.getAsString(EntityColumns.MORE_TAB.LINK);
			}
		}
		else {
			// The full detail image URL is preferred. Column 0 is used when that URL is absent,
			// empty or "null".
			if (values != null && values.containsKey(EntityColumns.MEG_DETAIL_IMAGE_FULL_URL)) {
				imageUrl = values.getAsString(EntityColumns.MEG_DETAIL_IMAGE_FULL_URL);
			}
			else {
				imageUrl = null;
			}

			// test if image url is empty or null, take the static column image url
			if ((values != null && TextUtils.isEmpty(imageUrl)) || (imageUrl != null && imageUrl.equalsIgnoreCase("null"))) {
				imageUrl = values.getAsString(columnNames[0]);
			}
		}
		
		if (TextUtils.isEmpty(imageUrl) || imageUrl.equalsIgnoreCase("null")) {
			// With no usable URL, imageLayout stays hidden as it was reset above.
			return;
		} 
		
		// show the image layout
		if (imageLayout != null) {
			imageLayout.setVisibility(View.VISIBLE);
		}
				
		View roundImageLayout = view.findViewById(R.id.round_image_layout);
		if (roundImageLayout != null) {
			
			if (!isRoundedImage()) {
				roundImageLayout.setBackground(null);
			}
			else {
				roundImageLayout.setBackground(context.getResources().getDrawable(R.drawable.round_border_style));
			}
		}
		
		View roundedImageLayout = view.findViewById(R.id.rounded_image_layout);

		if (!isRoundedImage() && roundedImageLayout != null && roundedImageLayout.getLayoutParams() != null) {
			// Logo is not rounded, set a specific size to the image
			roundedImageLayout.getLayoutParams().width = (int) context.getResources().getDimension(R.dimen.detail_view_header_image_width);
			roundedImageLayout.getLayoutParams().height = (int) context.getResources().getDimension(R.dimen.detail_view_header_image_height);
			itemImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}

		ImageUtils.loadImage(context, imageUrl, null, itemImage, isRoundedImage());
	}
	
	/**
	 * bind the tags to the header tag area
	 * @param convertView
	 * @param cursor
	 * @param values
	 */
	public final void bindTags(View convertView, Cursor cursor, ContentValues values) {
		if (cursor == null) {
			return;
		}
		
		if (entity == null) {
			return;
		}
		
		// an arraylist of all tags
		ArrayList<Tag> tags = new ArrayList<Tag>();
		
		// create the track tag
		Tag trackTag = this.buildTrackTag(values);
		if (trackTag != null) {
			tags.add(trackTag);
		}
		
		// recurring session tag
		Tag recurringSessionsTag = this.getRecurringSessionTag(cursor);
		if (recurringSessionsTag != null) {
			tags.add(recurringSessionsTag);
		}

        // create the live session tag
        Tag liveSessionTag = TagsManager.configureLiveSessionTagIndicatorForItem(context, cursor, entity);
        if (liveSessionTag != null) {
            tags.add(liveSessionTag);
        }

        ViewGroup tagsLayout = findTagsLayout(convertView);
		
		if (tagsLayout == null) {
			return;
		}
		
		// remove the children and hide the layout
		tagsLayout.removeAllViews();
		// The layout is cleared and hidden before the empty check, so a reused view never shows
		// stale tags.
		tagsLayout.setVisibility(View.GONE);

		if (tags.size() == 0) {
			return;
		}

		// add the tags to the layout
		tagsLayout.setVisibility(View.VISIBLE);
		for (Tag tag : tags) {
			View tagView = TagsManager.getTagView(context, tag);
			tagsLayout.addView(tagView);
		}
		
	}
	
	@Override
	public int getCount() {
		// The header always shows at most one item, built from the cursor's first row.
		return (super.hasDataToDisplay() ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View objectToDraw = convertView;
		if (objectToDraw == null) {
			objectToDraw = View.inflate(context, layoutResId, null);
		}
		
		Cursor c = getCursor();
		
		// abort if the cursor is closed or it has no data
		if (c == null || c.isClosed() || c.getCount() <= 0) {
			return objectToDraw;
		}
		
		// move to position zero, only one item is needed in the header
		if (c.moveToFirst() == false) {
			return objectToDraw;
		}
		
		ContentValues values = new ContentValues();
		DatabaseUtils.copyCursorToContentValues(c, values);
		
		if (imageEnabled) {
			// bind the image
			bindHeaderImage(objectToDraw, values);
		}
		
		// bind the header text, before binding the fields
		bindTitle(objectToDraw, values, title);
		
		// bind the text fields
		bindTextFields(objectToDraw, values);
		
		// bind the tags
		if (DatabaseUtils.isAttendeeEntity(entity)) {
			renderAttendeeTags(objectToDraw, values);
		}
		else {
			bindTags(objectToDraw, c, values);
		}
		
		return objectToDraw;
	}
	
	public void setImageEnabled(boolean imageEnabled) {
		this.imageEnabled = imageEnabled;
	}
	
	public void setTitle(String header) {
		this.title = header;
	}

	@Override
	public void setEntity(DatabaseEntityHelper.DatabaseEntityAliases entity) {
		this.entity = entity;
	}
	
	public void setImagePlaceHolderText(String placeholderText) {
		this.placeholderText = placeholderText;
	}
	
	public void setProfileImage(ProfileImage profileImage) {
		this.profileImage = profileImage;
	}
	
	public void setWithRoundedImage(boolean isRounded) {
		this.roundedImage = isRounded;
	}

	public final boolean isRoundedImage() {
		return this.roundedImage;
	}
}
