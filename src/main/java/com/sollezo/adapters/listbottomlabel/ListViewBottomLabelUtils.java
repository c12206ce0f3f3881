package com.sollezo.adapters.listbottomlabel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollezo.LocalizationManager;
import com.sollezo.R;
import com.sollezo.database.DBQueriesProvider;
import com.sollezo.database.DBQuery;
import com.sollezo.database.DatabaseEntityHelper;
import com.sollezo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.sollezo.database.DatabaseUtils;
import com.sollezo.database.generated.EntityColumns;
import com.sollezo.eventsmanager.AppConfigurationProvider;
import com.sollezo.eventsmanager.CurrentEventConfigurationProvider;
import com.sollezo.listview.ListQueryProvider;
import com.sollezo.utils.DateTimeUtils;
import com.sollezo.utils.FileUtils;
import com.sollezo.utils.HtmlUtils;
import com.sollezo.widget.HtmlToTextViewTagHandler;
import com.sollezo.widget.images.URLImageParser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static com.sollezo.database.generated.EntityColumns.BOOTH;
import static com.sollezo.database.generated.EntityColumns.BOOTH_NUMBER;
import static com.sollezo.database.generated.EntityColumns.COUNTRY;
import static com.sollezo.database.generated.EntityColumns.FILETYPE;
import static com.sollezo.database.generated.EntityColumns.FILE_FILE_SIZE;
import static com.sollezo.database.generated.EntityColumns.FILE_FULL_URL;
import static com.sollezo.database.generated.EntityColumns.FULL_NAME;
import static com.sollezo.database.generated.EntityColumns.LOCATION;
import static com.sollezo.database.generated.EntityColumns.LOCATION_TITLE;
import static com.sollezo.database.generated.EntityColumns.PDF_PAGE_COUNT;
import static com.sollezo.database.generated.EntityColumns.UUID;
import static com.sollezo.database.generated.EntityColumns._ID;

public class ListViewBottomLabelUtils
{
	public enum BottomLabelIdentifier
	{
		POSITION,
		COMPANY,
		EXHIBITOR,
		PEOPLE,
		TIME,
		LOCATION,
		DESCRIPTION,
		ROW_BOTTOM,
		COUNTRY,
		FILE_INFORMATION;
	}

	public static View createBottomLabelView(Context context, String title, Cursor currentCursor, ListQueryProvider queryProvider, DatabaseEntityHelper.DatabaseEntityAliases dbEntity, BottomLabelIdentifier identifier, BottomLabel bottomLabel)
	{
		// Inflated without a parent, so the layout params are set by hand below. The top margin
		// separates stacked labels.
		final View bottomLayout = View.inflate(context, R.layout.list_item_first_row_bottom_layout, null);

		/* Set to visible bottom layout */
		bottomLayout.setVisibility(View.VISIBLE);

		/* Row bottom layout params */
		LinearLayout.LayoutParams rowBottomLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		rowBottomLayoutParams.setMargins(0, (int) context.getResources().getDimension(R.dimen.list_cell_row_bottom_margin_top), 0, 0);

		/* Set bottom layout params */
		bottomLayout.setLayoutParams(rowBottomLayoutParams);

		TextView rowBottom = (TextView) bottomLayout.findViewById(R.id.rowBottom);

		/* Set text */
		rowBottom.setText(title);

		/* Set visible */
		rowBottom.setVisibility(View.VISIBLE);

		/* Configure this bottom label text */
		if (identifier.equals(BottomLabelIdentifier.DESCRIPTION) || identifier.equals(BottomLabelIdentifier.LOCATION))
		{
			/* Description and location labels need extra configuration */
			configureBottomLabelTextForIdentifier(
					/* Context */
					context,
					/* Cursor */
					currentCursor,
					/* Query provider */
					queryProvider,
					/* Aliases */
					dbEntity,
					/* Identifier */
					identifier,
					/* View */
					rowBottom,
					/* String */
					title);
		}

		// -1 marks a label without an icon (see getBottomLabelFromString), and the icon view is
		// then left untouched. The icon is tinted to the secondary font color with SRC_IN.
		int iconID = bottomLabel.getLabelIconID();

		/* If has an icon */
		if (iconID != -1)
		{
			ImageView bottomIcon = (ImageView) bottomLayout.findViewById(R.id.row_bottom_icon);

			/* Set visible */
			bottomIcon.setVisibility(View.VISIBLE);

			/* Set color */
			bottomIcon.setColorFilter(context.getResources().getColor(R.color.list_cell_secondary_font_color), PorterDuff.Mode.SRC_IN);

			/* Set icon resource */
			bottomIcon.setImageResource(iconID);
		}
		/* Return bottom layout */
		return bottomLayout;
	}

	/**
	 * Changes the text only for DESCRIPTION. For LOCATION the text stays as set, and the view is
	 * only tagged, and only for booth entities. A null identifier or view does nothing.
	 */
	public static void configureBottomLabelTextForIdentifier(Context context, Cursor currentCursor, ListQueryProvider queryProvider, DatabaseEntityAliases dbEntity, BottomLabelIdentifier identifier, TextView rowBottom, String bottomLabelText)
	{
		/* If is null, cancel */
		if (identifier == null) return;

		/* If is null, cancel */
		if (rowBottom == null) return;

		/* Check if is Description bottom label */
		if (identifier.equals(BottomLabelIdentifier.DESCRIPTION))
		{
			// Only the plain text of the parsed HTML is kept, because toString() drops the spans.
			// The text is then trimmed and capped at two lines with an end ellipsis.
			Html.ImageGetter imageGetter = new URLImageParser(context, rowBottom);

			/* Interpret the html */
			Spanned spanned = Html.fromHtml(
					/* String to interpret */
					bottomLabelText,
					/* Image getter */
					imageGetter,
					/* Custom tag handler */
					new HtmlToTextViewTagHandler());

			/* Set text without html tags */
			rowBottom.setText(new SpannableStringBuilder(spanned).toString().trim());

			/* Set one line to false */
			rowBottom.setSingleLine(false);

			/* Set to 2 max lines */
			rowBottom.setMaxLines(2);

			/* If has more than 2 lines, ellipsize end */
			rowBottom.setEllipsize(TextUtils.TruncateAt.END);
		}
		/* Check if is Location bottom label */
		else if (identifier.equals(BottomLabelIdentifier.LOCATION))
		{
			/* Only booth entities are configured here */
			if (!DatabaseUtils.isBoothEntity(dbEntity)) return;

			// The list cursor must expose the UUID column. The booth lookup runs a separate
			// database query each time a row is configured.
			final String uuid = currentCursor.getString(currentCursor.getColumnIndex(EntityColumns.UUID));
			final String[] projection = new String[]{_ID, UUID, BOOTH_NUMBER, LOCATION};

			/* DB Query */
			final  DBQuery dbQuery = DBQueriesProvider.getBoothLocationQuery(
					/* Context */
					context,
					/* Current booth UUID */
					uuid,
					/* Table Booth Name */
					BOOTH,
					/* Projection */
					projection);

			/* Get booth */
			final ContentValues boothContentValues = dbQuery.fromCursorToContentValues(dbQuery.toCursor(context));

			/* Tag the view with the booth data */
			rowBottom.setTag(R.id.end, queryProvider.dbEntity);
			// The three tags carry the entity, the booth row and the row UUID, and whatever reads
			// them must use the same R.id keys. View.setTag(int, Object) accepts only app resource
			// ids as keys.
			rowBottom.setTag(R.id.booth_type, boothContentValues);
			rowBottom.setTag(R.id.title, currentCursor.getString(currentCursor.getColumnIndex(EntityColumns.UUID)));
		}
	}

	/**
	 * Rebuilds the bottom labels of one list row from the cursor's current position, in the order
	 * given by the event configuration. A null cursor or entity, or a missing row_bottom_layout,
	 * returns before anything is changed.
	 */
	public static void configureRowBottomViewForEntity(Context context, View parentView, Cursor currentCursor, DatabaseEntityAliases dbEntity, ListQueryProvider queryProvider)
	{
		if (currentCursor == null) return;

		if (dbEntity == null) return;

		LinearLayout rowBottomLayout = (LinearLayout) parentView.findViewById(R.id.row_bottom_layout);

		if (rowBottomLayout == null) return;

		// Old labels are removed and the layout hidden first, so configuring the same parent again
		// never stacks labels. A row that ends up with no label text shows no bottom area.
		rowBottomLayout.removeAllViews();
		rowBottomLayout.setVisibility(View.GONE);

		/* Take bottom labels list for entity */
		final List<BottomLabel> bottomLabels = getBottomLabelsListForEntity(dbEntity);

		/* If null, return */
		if (bottomLabels == null) return;

		/* Are we in session list view? */
		boolean isSessionList = DatabaseUtils.isSessionEntity(dbEntity);

		/* Are we in booth list view */
		boolean isBoothList = DatabaseUtils.isBoothEntity(dbEntity);

		/* Bottom labels count */
		int bottomLabelsCount = 0;

		/* Loop each bottom label */
		for (BottomLabel bottomLabel : bottomLabels)
		{
			/* Null check */
			if (bottomLabel == null) continue;

			final BottomLabelIdentifier identifier = bottomLabel.getIdentifier();

			/* Null check */
			if (identifier == null) continue;

			/* Are we configuring the people label? */
			if (identifier.equals(BottomLabelIdentifier.PEOPLE)
					/* And is on configuration to show moderators in separated label? */
					&& (CurrentEventConfigurationProvider.isPeopleBottomLabelSeparated()
					/* Or is Globit app */
					|| AppConfigurationProvider.isGlobitApp()))
			{
				/* If is session list */
				if (isSessionList)
				{
					/* MODERATORS ENTRY */
					final String moderators = currentCursor.getString(currentCursor.getColumnIndex(EntityColumns.MODERATOR));

					/* If you dont have moderators, cancel */
					if (TextUtils.isEmpty(moderators)) continue;

					/* Split moderators by comma */
					final String[] moderatorsArray = moderators.split(",");

					/* Add a separate row bottom view for each moderator */
					for (String s : moderatorsArray)
					{
						/* Create bottom label view */
						final View entryBottomLabelView = getModeratorsInSessionListView(
								/* Context */
								context,
								/* Cursor */
								currentCursor,
								/* Moderator entry */
								s,
								/* Query provider */
								queryProvider,
								/* Aliases */
								dbEntity,

								identifier,
								bottomLabel);

						/* If exists, add view */
						if (entryBottomLabelView != null) rowBottomLayout.addView(entryBottomLabelView);
						if (entryBottomLabelView != null) bottomLabelsCount++;
					}
				}
				/* If is on booth list, create a row with this booths contact person */
				else if (isBoothList)
				{
					/* Get contact person UUID */
					final String contactPersonUUID = currentCursor.getString(currentCursor.getColumnIndex(EntityColumns.CONTACT_PERSON));

					/* Get booth list view contact person row bottom view */
					final View entryBottomLabelView = getModeratorsInBoothListView(
							/* Context */
							context,
							/* Contact person UUID */
							contactPersonUUID,
							/* Cursor */
							currentCursor,
							/* Query provider */
							queryProvider,
							/* Aliases */
							dbEntity,

							identifier,
							bottomLabel);

					/* If other view not null, add this view */
					if (entryBottomLabelView != null) rowBottomLayout.addView(entryBottomLabelView);
					if (entryBottomLabelView != null) bottomLabelsCount++;
				}
			}
			else
			{
				/* Get bottom label text */
				final String bottomLabelText = getBottomLabelTextForEntity(
						/* Context */
						context,
						/* Cursor */
						currentCursor,
						/* Aliases */
						dbEntity,

						identifier);

				/* If is null, go to next row */
				if (bottomLabelText == null) continue;

				/* If is empty, go to next row */
				if (bottomLabelText.trim().equalsIgnoreCase("") || TextUtils.isEmpty(bottomLabelText.trim())) continue;

				/* Create bottom label view */
				final View bottomLabelView = createBottomLabelView(
						/* Context */
						context,
						/* Label text */
						bottomLabelText,
						/* Cursor */
						currentCursor,
						/* Query provider */
						queryProvider,
						/* Aliases */
						dbEntity,

						identifier,
						bottomLabel);

				/* If exists add this view */
				if (bottomLabelView != null) rowBottomLayout.addView(bottomLabelView);

				/* Increment bottom labels count */
				bottomLabelsCount++;
			}
		}

		/* If there is some bottom label with text, show layout */
		if (bottomLabelsCount > 0) rowBottomLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Maps each identifier to its label and icon, with -1 for no icon. COUNTRY reuses the location
	 * icon. Every constant has a branch, so null comes back only for null input, and a new
	 * constant needs its own branch here.
	 */
	public static BottomLabel getBottomLabelFromString(BottomLabelIdentifier str)
	{
		/* Null guard */
		if (str == null) return null;

		if (str.equals(BottomLabelIdentifier.TIME))
		{
			return new BottomLabel(BottomLabelIdentifier.TIME, R.drawable.list_icon_time);
		}
		else if (str.equals(BottomLabelIdentifier.PEOPLE))
		{
			return new BottomLabel(BottomLabelIdentifier.PEOPLE, R.drawable.list_icon_people);
		}
		else if (str.equals(BottomLabelIdentifier.LOCATION))
		{
			return new BottomLabel(BottomLabelIdentifier.LOCATION, R.drawable.action_location);
		}
		else if (str.equals(BottomLabelIdentifier.COMPANY))
		{
			return new BottomLabel(BottomLabelIdentifier.COMPANY, R.drawable.list_icon_company);
		}
		else if (str.equals(BottomLabelIdentifier.POSITION))
		{
			return new BottomLabel(BottomLabelIdentifier.POSITION, R.drawable.list_icon_position);
		}
		else if (str.equals(BottomLabelIdentifier.COUNTRY))
		{
			return new BottomLabel(BottomLabelIdentifier.COUNTRY, R.drawable.action_location);
		}
		else if (str.equals(BottomLabelIdentifier.EXHIBITOR))
		{
			return new BottomLabel(BottomLabelIdentifier.EXHIBITOR, R.drawable.menu_icons_exhibitors_normal);
		}
		else if (str.equals(BottomLabelIdentifier.FILE_INFORMATION))
		{
			return new BottomLabel(BottomLabelIdentifier.FILE_INFORMATION, -1);
		}
		else if (str.equals(BottomLabelIdentifier.DESCRIPTION))
		{
			return new BottomLabel(BottomLabelIdentifier.DESCRIPTION, -1);
		}
		else if (str.equals(BottomLabelIdentifier.ROW_BOTTOM))
		{
			return new BottomLabel(BottomLabelIdentifier.ROW_BOTTOM, -1);
		}

		return null;
	}

	/**
	 * Matches enum names ignoring case, so "file_information" gives FILE_INFORMATION. Unknown text
	 * returns null instead of throwing as valueOf would.
	 */
	public static BottomLabelIdentifier getBottomLabelIdentifierFromString(String str)
	{
		if (str == null) return null;

		if (str.equalsIgnoreCase(BottomLabelIdentifier.TIME.name()))
		{
			return BottomLabelIdentifier.TIME;
		}
		else if (str.equalsIgnoreCase(BottomLabelIdentifier.PEOPLE.name()))
		{
			return BottomLabelIdentifier.PEOPLE;
		}
		else if (str.equalsIgnoreCase(BottomLabelIdentifier.LOCATION.name()))
		{
			return BottomLabelIdentifier.LOCATION;
		}
		else if (str.equalsIgnoreCase(BottomLabelIdentifier.COMPANY.name()))
		{
			return BottomLabelIdentifier.COMPANY;
		}
		else if (str.equalsIgnoreCase(BottomLabelIdentifier.POSITION.name()))
		{
			return BottomLabelIdentifier.POSITION;
		}
		else if (str.equalsIgnoreCase(BottomLabelIdentifier.COUNTRY.name()))
		{
			return BottomLabelIdentifier.COUNTRY;
		}
		else if (str.equalsIgnoreCase(BottomLabelIdentifier.EXHIBITOR.name()))
		{
			return BottomLabelIdentifier.EXHIBITOR;
		}
		else if (str.equalsIgnoreCase(BottomLabelIdentifier.DESCRIPTION.name()))
		{
			return BottomLabelIdentifier.DESCRIPTION;
		}
		else if (str.equalsIgnoreCase(BottomLabelIdentifier.ROW_BOTTOM.name()))
		{
			return BottomLabelIdentifier.ROW_BOTTOM;
		}
		else if (str.equalsIgnoreCase(BottomLabelIdentifier.FILE_INFORMATION.name()))
		{
			return BottomLabelIdentifier.FILE_INFORMATION;
		}

		return null;
	}

	/**
	 * TIME is produced only for sessions, and COMPANY reads a different column for scans. Every
	 * other identifier reads a single cursor column and yields null when the cursor lacks it.
	 */
	public static String getBottomLabelTextForEntity(Context context, Cursor currentCursor, DatabaseEntityAliases dbEntity, BottomLabelIdentifier identifier)
	{
		/* Null guard */
		if (dbEntity == null) return null;

		/* Null guard */
		if (identifier == null) return null;

		String bottomLabel = null;

		/* Get bottom label depends of bottom label identifier */
		if (identifier.equals(BottomLabelIdentifier.TIME))
		{
			bottomLabel = getTimeBottomLabelForEntity(
					/* Context */
					context,
					/* Cursor */
					currentCursor,
					/* DB Entity */
					dbEntity);

			return bottomLabel;
		}
		else if (identifier.equals(BottomLabelIdentifier.PEOPLE))
		{
			bottomLabel = getPeopleBottomLabel(currentCursor);
		}
		else if (identifier.equals(BottomLabelIdentifier.LOCATION))
		{
			bottomLabel = getLocationBottomLabel(currentCursor);
		}
		else if (identifier.equals(BottomLabelIdentifier.EXHIBITOR))
		{
			bottomLabel = getExhibitorBottomLabelForEntity(currentCursor, dbEntity);
		}
		else if (identifier.equals(BottomLabelIdentifier.COMPANY))
		{
			/* Are we in scans list view? */
			if (dbEntity.name().equalsIgnoreCase(DatabaseEntityAliases.SCAN.name()))
			{
				// Scan queries expose the company under the alias "company_1".
				bottomLabel = getCompanyBottom_1_Label(currentCursor);
			}
			/* In normal people query */
			else
			{
				bottomLabel = getCompanyBottomLabel(currentCursor);
			}
		}
		else if (identifier.equals(BottomLabelIdentifier.POSITION))
		{
			bottomLabel = getPositionBottomLabel(currentCursor);
		}
		else if (identifier.equals(BottomLabelIdentifier.COUNTRY))
		{
			bottomLabel = getCountryBottomLabel(currentCursor);
		}
		else if (identifier.equals(BottomLabelIdentifier.DESCRIPTION))
		{
			bottomLabel = getDescriptionBottomLabel(context, currentCursor);
		}
		else if (identifier.equals(BottomLabelIdentifier.ROW_BOTTOM))
		{
			bottomLabel = getRowBottomBottomLabel(currentCursor);
		}
		else if (identifier.equals(BottomLabelIdentifier.FILE_INFORMATION))
		{
			bottomLabel = getFileInformationLabel(currentCursor);
		}

		return bottomLabel;
	}

	/**
	 * A null entity gives an empty list, not null.
	 */
	public static ArrayList<BottomLabel> getBottomLabelsListForEntity(DatabaseEntityAliases dbEntity)
	{
		/* Null guard */
		if (dbEntity == null) return new ArrayList<BottomLabel>();

		return CurrentEventConfigurationProvider.getCellBottomLabelListForEntity(dbEntity);
	}

	public static String getCompanyBottomLabel(Cursor cursor)
	{
		/* If cursor null or is closed, return */
		if (cursor == null || cursor.isClosed()) return null;

		/* Take company column index */
		int locationTitleColumnIndex = cursor.getColumnIndex(EntityColumns.COMPANY);

		if (locationTitleColumnIndex == -1)
		{
			// Falls back to the literal upper-case column name when the generated name is not in
			// the projection.
			locationTitleColumnIndex = cursor.getColumnIndex("COMPANY");
		}

		/* Null guard for column index */
		if (locationTitleColumnIndex == -1) return null;

		return cursor.getString(locationTitleColumnIndex);
	}

	/* Company column alias used in scans view queries */
	public static String getCompanyBottom_1_Label(Cursor cursor)
	{
		/* If cursor null or is closed, return */
		if (cursor == null || cursor.isClosed()) return null;

		/* Take company column index */
		int locationTitleColumnIndex = cursor.getColumnIndex("company_1");

		/* Null guard for column index */
		if (locationTitleColumnIndex == -1) return null;

		return cursor.getString(locationTitleColumnIndex);
	}

	public static String getCountryBottomLabel(Cursor cursor)
	{
		/* If cursor null or is closed, return */
		if (cursor == null || cursor.isClosed()) return null;

		/* Take country column index */
		int locationTitleColumnIndex = cursor.getColumnIndex(EntityColumns.COUNTRY);

		/* Null guard for column index */
		if (locationTitleColumnIndex == -1) return null;

		return cursor.getString(locationTitleColumnIndex);
	}

	/**
	 * Returns cleaned HTML, not plain text. The DESCRIPTION branch of
	 * configureBottomLabelTextForIdentifier turns it into text later.
	 */
	public static String getDescriptionBottomLabel(Context context, Cursor cursor)
	{
		/* If cursor null or is closed, return */
		if (cursor == null || cursor.isClosed()) return null;

		/* Take description column index */
		int descriptionColumnIndex = cursor.getColumnIndex(EntityColumns.DESCRIPTION);

		/* Null guard for description column index */
		if (descriptionColumnIndex == -1) return null;

		/* Get description */
		final String description = cursor.getString(descriptionColumnIndex);

		/* Null guard */
		if (description == null) return null;

		/* Convert to supported html format */
		final String descriptionCleaned = HtmlUtils.getStringToSupportedHtmlFormat(context, description);

		return HtmlUtils.removeStyleFromDescription(descriptionCleaned);
	}

	/**
	 * Only the listed entities show an exhibitor label, and all others get null.
	 */
	public static String getExhibitorBottomLabelForEntity(Cursor cursor, DatabaseEntityAliases dbEntity)
	{
		/* Null guard */
		if (dbEntity == null) return null;

		String exhibitorBottomlabel = null;

		switch (dbEntity)
		{
			case SESSION:
			case PRODUCT_CATEGORY:
			case PEOPLE:
			case RELATED_MODERATORS:
			case PERSON:
			case SPEAKER:
			case PRODUCT:
			case BRAND:
				exhibitorBottomlabel = getExhibitorBottomLabelForEntity(cursor);
				break;

			default:
				break;
		}

		return exhibitorBottomlabel;
	}

	public static String getFileInformationLabel(Cursor cursor)
	{
		/* Null guard */
		if (cursor == null) return null;

		/* If is closed, cancel */
		if (cursor.isClosed()) return null;

		final int fileSizeColumnIndex = cursor.getColumnIndex(FILE_FILE_SIZE);
		final int fileTypeColumnIndex = cursor.getColumnIndex(FILETYPE);
		final int pdfPageCountColumnIndex = cursor.getColumnIndex(PDF_PAGE_COUNT);
		final int fileFullUrlColumnIndex = cursor.getColumnIndex(FILE_FULL_URL);

		String pdfPageCount = null;
		String fileType = null;
		String fileFullUrl = null;
		String fileSize = null;
		String fileSizeFormated = null;

		if (pdfPageCountColumnIndex != -1)
		{
			pdfPageCount = cursor.getString(pdfPageCountColumnIndex);
		}

		if (fileTypeColumnIndex != -1)
		{
			fileType = cursor.getString(fileTypeColumnIndex);
		}

		if (fileFullUrlColumnIndex != -1)
		{
			fileFullUrl = cursor.getString(fileFullUrlColumnIndex);
		}

		if (fileSizeColumnIndex != -1)
		{
			fileSize = cursor.getString(fileSizeColumnIndex);
		}

		if (fileSize != null)
		{
			// The size column must hold a decimal integer string. Anything else makes
			// Long.parseLong throw NumberFormatException, and nothing here catches it.
			fileSizeFormated = FileUtils.getFileSize(Long.parseLong(fileSize));
		}

		// The parts are joined with ", " in a fixed order: pages, type, size, each only when
		// present. With no parts the result is an empty string, not null, and the caller skips
		// empty text. For example, page count "12", a URL ending in ".pdf" and size "2048" give
		// the localized page text, then "PDF", then the FileUtils text for 2048.
		final StringBuilder bottomLabelBuilder = new StringBuilder();

		/* Pdf Page count */
		if (pdfPageCount != null)
		{
			final String pdfPageCountString = String.format(LocalizationManager.getString("number_of_pages"), pdfPageCount);
			bottomLabelBuilder.append(pdfPageCountString);
		}

		/* Type */
		if (fileFullUrl != null)
		{
			/* String builder has content? */
			if (bottomLabelBuilder.toString().length() > 0) bottomLabelBuilder.append(", ");

			// The type shown is the URL's file extension, upper-cased with the default locale.
			final String fileTypeString = MimeTypeMap.getFileExtensionFromUrl(fileFullUrl).toUpperCase(Locale.getDefault());
			bottomLabelBuilder.append(fileTypeString);
		}

		/* Size */
		if (fileSizeFormated != null)
		{
			/* String builder has content? */
			if (bottomLabelBuilder.toString().length() > 0) bottomLabelBuilder.append(", ");

			bottomLabelBuilder.append(fileSizeFormated);
		}

		return bottomLabelBuilder.toString();
	}

	public static String getLocationBottomLabel(Cursor cursor)
	{
		/* Null guard */
		if (cursor == null) return null;

		/* If is closed, cancel */
		if (cursor.isClosed()) return null;

		/* Take location column index */
		int locationTitleColumnIndex = cursor.getColumnIndex(LOCATION_TITLE);

		/* Null guard for location title column index */
		if (locationTitleColumnIndex == -1) return null;

		/* Location title contains single location or multiple locations, (multiple locations are separated by ;) */
		String locationTitle = cursor.getString(locationTitleColumnIndex);

		/* Null guard */
		if (locationTitle == null) return null;

		/* The placeholder '*' is not displayed */
		if (locationTitle.equals("*")) return null;

		/* If have location title */
		if (!TextUtils.isEmpty(locationTitle))
		{
			// The "more locations" suffix is added only when the cursor also carries the LOCATION
			// column. Without that column, the stored title is returned as is, including any ';'
			// separators.
			boolean hasMoreThanOneTitle = false;

			int locationColumnIndex = cursor.getColumnIndex(EntityColumns.LOCATION);

			/* Location titles separated by ; */
			String locationEntry = null;

			if (locationColumnIndex != -1)
			{
				/* Get location title column content */
				locationEntry = cursor.getString(locationTitleColumnIndex);

				if (locationEntry != null)
				{
					/* Count the entries separated by ; */
					int locationEntriesLength = locationEntry.toUpperCase(Locale.getDefault()).split(";").length;

					/* More than 1 location? */
					hasMoreThanOneTitle = locationEntriesLength > 1;
				}
			}

			if (hasMoreThanOneTitle)
			{
				/* The first location title to display */
				locationTitle = locationTitle.split(";")[0];

				locationTitle = locationTitle.concat(" ").concat(LocalizationManager.getString("more_locations"));
			}

			return locationTitle;
		}
		else
		{
			return null;
		}
	}

	/**
	 * Here the entry is the person UUID itself, with no prefix. A null UUID becomes the literal
	 * text "null" through String.valueOf. A lookup with no matching row returns null.
	 */
	public static View getModeratorsInBoothListView(Context context, String moderatorEntry, Cursor currentCursor, ListQueryProvider queryProvider, DatabaseEntityAliases dbEntity, BottomLabelIdentifier identifier, BottomLabel bottomLabel)
	{
		String fullName;
		String country;

		/* MODERATOR ENTRY IS UUID */
		String personUUID = moderatorEntry;

		/* Projection */
		final String[] projection = new String[]{FULL_NAME, COUNTRY};
		/* Selection clause, the UUID is escaped as a SQL literal */
		final String selection = UUID + " = " + android.database.DatabaseUtils.sqlEscapeString(String.valueOf(personUUID));

		/* Cursor */
		final Cursor cursor = new DBQuery(DatabaseEntityAliases.PERSON, projection, selection, null).toCursor(context);

		/* If is null, cancel */
		if (cursor == null) return null;

		/* If is empty, cancel */
		if (!cursor.moveToFirst())
		{
			/* Close cursor */
			cursor.close();

			return null;
		}

		/* Set cursor to first position */
		cursor.moveToPosition(0);

		// Values are read before the cursor is closed. The label is "full name, country", with the
		// comma only when both are non-empty, and null when both are empty.
		fullName = cursor.getString(cursor.getColumnIndex(FULL_NAME));

		country = cursor.getString(cursor.getColumnIndex(COUNTRY));

		/* Close cursor */
		cursor.close();

		/* Build row bottom label */
		StringBuilder rowBottomMuderatorsBuilder = new StringBuilder();

		/* Name */
		if (!TextUtils.isEmpty(fullName))
		{
			rowBottomMuderatorsBuilder.append(fullName);
		}

		/* Country */
		if (!TextUtils.isEmpty(country))
		{
			/* Do I have a prefix? */
			if (!TextUtils.isEmpty(fullName))
			{
				rowBottomMuderatorsBuilder.append(", ");
			}

			rowBottomMuderatorsBuilder.append(country);
		}

		/* If is empty, skip this label */
		if (rowBottomMuderatorsBuilder.toString().trim().equalsIgnoreCase("") || TextUtils.isEmpty(rowBottomMuderatorsBuilder.toString().trim()))
		{
			return null;
		}
		else
		{
			/* Create bottom label view */
			final View bottomLabelView = createBottomLabelView(
					/* Context */
					context,
					/* Label text */
					rowBottomMuderatorsBuilder.toString(),
					/* Cursor */
					currentCursor,
					/* Query provider */
					queryProvider,
					/* Aliases */
					dbEntity,

					identifier,
					bottomLabel);

			return bottomLabelView;
		}
	}

	public static View getModeratorsInSessionListView(Context context, Cursor currentCursor, String moderatorEntry, ListQueryProvider queryProvider, DatabaseEntityAliases dbEntity, BottomLabelIdentifier identifier, BottomLabel bottomLabel)
	{
		String fullName;
		String country;

		if (moderatorEntry == null) return null;

		// indexOf returns -1 when the entry has no ';', so the UUID then starts at index 0 and the
		// whole entry is used. For example, "X;1234" gives "1234" and "1234" stays "1234". Only
		// the first ';' splits the entry.
		int indexOfSemiColon = moderatorEntry.indexOf(";");
		int startIndexOfUUID = indexOfSemiColon + 1;

		/* MODERATOR ENTRY IS SIGLA;UUID */
		String personUUID = moderatorEntry.substring(startIndexOfUUID);

		/* Selection clause, the UUID is escaped as a SQL literal */
		final String selection = UUID + " = " + android.database.DatabaseUtils.sqlEscapeString(String.valueOf(personUUID));
		/* Projection */
		final String[] projection = new String[]{FULL_NAME, COUNTRY};

		/* Cursor */
		final Cursor cursor = new DBQuery(DatabaseEntityAliases.PERSON, projection, selection, null).toCursor(context);

		/* If is null, cancel */
		if (cursor == null) return null;

		/* If is empty, cancel */
		if (!cursor.moveToFirst())
		{
			/* Close cursor */
			cursor.close();

			return null;
		}

		// The label follows the same rule as in the booth variant: "full name, country", the comma
		// only when both are present, null when both are empty.
		fullName = cursor.getString(cursor.getColumnIndex(FULL_NAME));

		country = cursor.getString(cursor.getColumnIndex(COUNTRY));

		/* Close cursor */
		cursor.close();

		/* Build row bottom label */
		StringBuilder rowBottomMuderatorsBuilder = new StringBuilder();

		/* Name */
		if (!TextUtils.isEmpty(fullName))
		{
			rowBottomMuderatorsBuilder.append(fullName);
		}

		/* Country */
		if (!TextUtils.isEmpty(country))
		{
			/* Do I have a prefix? */
			if (!TextUtils.isEmpty(fullName))
			{
				rowBottomMuderatorsBuilder.append(", ");
			}

			rowBottomMuderatorsBuilder.append(country);
		}

		/* If is empty, skip this label */
		if (rowBottomMuderatorsBuilder.toString().trim().equalsIgnoreCase("") || TextUtils.isEmpty(rowBottomMuderatorsBuilder.toString().trim()))
		{
			return null;
		}
		else
		{
			/* Create bottom label view */
			final View bottomLabelView = createBottomLabelView(
					/* Context */
					context,
					/* Label text */
					rowBottomMuderatorsBuilder.toString(),
					/* Cursor */
					currentCursor,
					/* Query provider */
					queryProvider,
					/* Aliases */
					dbEntity,

					identifier,
					bottomLabel);

			return bottomLabelView;
		}
	}

	/**
	 * Empty titles give null, so no empty label is built.
	 */
	public static String getPeopleBottomLabel(Cursor currentCursor)
	{
		/* Null guard */
		if (currentCursor == null) return null;

		/* If is closed, cancel */
		if (currentCursor.isClosed()) return null;

		final int peopleTitlesColumnIndex = currentCursor.getColumnIndex(EntityColumns.PEOPLE_TITLES);

		/* If not found, return */
		if (peopleTitlesColumnIndex == -1) return null;

		/* People entry */
		String peopleEntry = currentCursor.getString(peopleTitlesColumnIndex);

		/* If null or is empty return */
		if (TextUtils.isEmpty(peopleEntry)) return null;

		return peopleEntry;
	}

	public static String getPositionBottomLabel(Cursor cursor)
	{
		/* If cursor null or is closed, return */
		if (cursor == null || cursor.isClosed()) return null;

		/* Take position column index */
		int locationTitleColumnIndex = cursor.getColumnIndex(EntityColumns.POSITION);

		if (locationTitleColumnIndex == -1)
		{
			// Falls back to the literal upper-case column name when the generated name is not in
			// the projection.
			locationTitleColumnIndex = cursor.getColumnIndex("POSITION");
		}

		/* Null guard for column index */
		if (locationTitleColumnIndex == -1 ) return null;

		return cursor.getString(locationTitleColumnIndex);
	}

	public static String getRowBottomBottomLabel(Cursor cursor)
	{
		/* If cursor null or is closed, return */
		if (cursor == null || cursor.isClosed()) return null;

		/* Take row bottom column index */
		int locationTitleColumnIndex = cursor.getColumnIndex(EntityColumns.ROW_BOTTOM);

		/* Null guard for column index */
		if (locationTitleColumnIndex == -1 ) return null;

		return cursor.getString(locationTitleColumnIndex);
	}

	/**
	 * Only sessions have a time label, and every other entity gets null.
	 */
	public static String getTimeBottomLabelForEntity(Context context, Cursor currentCursor, DatabaseEntityAliases dbEntity)
	{
		/* Null guard */
		if (dbEntity == null) return null;

		String bottomLabel = null;

		switch (dbEntity)
		{
			case SESSION:
				bottomLabel = getTimeBottomLabelForSession(context, currentCursor);
				break;

			/* Other entities do not have a Time bottom label */
			default:
				break;
		}

		return bottomLabel;
	}

	/**
	 * Start and end must both be present and parseable. If either is missing or unparseable the
	 * result is null, so a half range is never shown. The output is "start - end", each part from
	 * DateTimeUtils.getFormattedTime.
	 */
	public static String getTimeBottomLabelForSession(Context context, Cursor cursor)
	{
		/* If cursor null or is closed, return */
		if (cursor == null || cursor.isClosed()) return null;

		/* Take start time column index */
		int startTimeEpochColumnIndex = cursor.getColumnIndex(EntityColumns.SESSION.START_TIME_EPOCH);

		/* Null guard for start time column index */
		if (startTimeEpochColumnIndex == -1) return null;
		
		final int endTimeEpochColumnIndex = cursor.getColumnIndex(EntityColumns.SESSION.END_TIME_EPOCH);

		/* Null guard */
		if (endTimeEpochColumnIndex == -1) return null;

		final String stringStartTime = cursor.getString(startTimeEpochColumnIndex);

		/* Null guard */
		if (TextUtils.isEmpty(stringStartTime)) return null;

		final String stringEndTime = cursor.getString(endTimeEpochColumnIndex);

		/* Null guard */
		if (TextUtils.isEmpty(stringEndTime)) return null;

		/* Start time */
		Calendar startTimeCalendar = DateTimeUtils.parseDatabaseTimeToCalendar(stringStartTime);

		/* Null guard */
		if (startTimeCalendar == null) return null;

		/* End time */
		Calendar endTimeCalendar = DateTimeUtils.parseDatabaseTimeToCalendar(stringEndTime);

		/* Null guard */
		if (endTimeCalendar == null) return null;

		String dateString = DateTimeUtils.getFormattedTime(context, startTimeCalendar, false);

		return dateString + " - " + DateTimeUtils.getFormattedTime(context, endTimeCalendar, false);
	}
	
	/**
	 * Empty exhibitor text gives null, so the caller skips the label.
	 */
	public static String getExhibitorBottomLabelForEntity(Cursor cursor)
	{
		/* If cursor null or is closed, return */
		if (cursor == null || cursor.isClosed()) return null;

		/* Take exhibitor column index */
		int exhibitorColumnIndex = cursor.getColumnIndex(EntityColumns.EXHIBITOR);

		/* Null guard for exhibitor column index */
		if (exhibitorColumnIndex == -1 ) return null;

		/* Exhibitor entry */
		String exhibitor = cursor.getString(exhibitorColumnIndex);

		/* If null or is empty return */
		if (TextUtils.isEmpty(exhibitor)) return null;

		return exhibitor;
	}
}
