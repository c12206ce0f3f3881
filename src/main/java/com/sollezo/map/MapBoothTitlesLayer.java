/*
 * An AbsoluteLayout overlay that places a title over each booth annotation on the map.
 * setupFromCursor resets all state and reads each annotation row. For each row it resolves a top
 * label, either from a location row or through booth and company lookups that also record booth
 * numbers as bottom labels, stores the centroid, and inflates two views: a two-line title and a
 * number-only title. On every layout, onLayout picks number mode or title mode from the width and
 * sets visibility and text size. It then runs updateTitleRects, hideOverlappingTitles,
 * collectVisibleUuids and applyTitleLayout in that order. These steps share per-view state through
 * tags stored under the R.id tag keys.
 */
package com.sollezo.map;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.sollezo.LocalizationManager;
import com.sollezo.R;
import com.sollezo.database.DBQueriesProvider;
import com.sollezo.database.DatabaseUtils;
import com.sollezo.database.generated.EntityColumns;
import com.sollezo.database.generated.EntityColumns.LOCATION;
import com.sollezo.eventsmanager.CurrentEventConfigurationProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MapBoothTitlesLayer extends AbsoluteLayout {	
	/**
	 * Pixel size of this layout, taken in onLayout and used to scale normalized centroids.
	 */
	public int layoutWidth;
	public int layoutHeight;
	public List<String> visibleUuids;
	public List<String> hiddenUuids;
	/**
	 * Divisor of the layout width, used both to choose number mode and to compute the number text
	 * size.
	 */
	public int widthBucketSize;
	public Context context;
	/**
	 * When true, showing and hiding set the view alpha, because View.setAlpha exists only from
	 * Honeycomb on. Otherwise they fall back to setVisibility.
	 */
	public boolean useAlphaAnimation;
	/**
	 * Each title view carries its centroid PointF, its placed Rect, current and previous Booleans
	 * and its uuid under these keys.
	 */
	public int centroidTagKey = R.id.centroid;
	public int rectangleTagKey = R.id.rectangle;
	public int currentVisibilityTagKey = R.id.currentVisibility;
	public int previousVisibilityTagKey = R.id.previousVisibility;
	public int uuidTagKey = R.id.uuid;
	public int topTextColor;
	public int bottomTextColor;
	/**
	 * The label and centroid maps are keyed by annotation uuid and must be filled before
	 * addTitleViews runs for that uuid.
	 */
	public HashMap<String, String> topLabels = new HashMap<String, String>();
	public HashMap<String, String> bottomLabels = new HashMap<String, String>();
	public HashMap<String, PointF> centroidPoints = new HashMap<String, PointF>();
	/**
	 * Both lists get one view per uuid, added together in addTitleViews.
	 */
	public List<View> topTitleViews = new ArrayList<View>();
	public List<View> numberTitleViews = new ArrayList<View>();
	
	//Implementación para pintar títulos de stands en mapas:
	public MapBoothTitlesLayer(Context context) {
		super(context);
		
		visibleUuids = new ArrayList<String>();
		hiddenUuids = new ArrayList<String>();
		
		this.context = context;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			useAlphaAnimation = true;
			widthBucketSize = 300;
		}
		else {
			useAlphaAnimation = false;
			widthBucketSize = 200;
		}
		
		topTextColor = CurrentEventConfigurationProvider.getMapExhibitorInfoTopTextColor(this.context);
		bottomTextColor = CurrentEventConfigurationProvider.getMapExhibitorInfoBottomTextColor(this.context);
		setBackground(MapUtils.getLayoutBackgroundColor(context.getResources().getColor(R.color.transparent)));
	}
	
	/**
	 * Centers each title's measured size on its centroid scaled to layout pixels. For example,
	 * centroid (0.5, 0.25) in a 1000x800 layout with a 120x40 title gives the Rect (440, 180, 560,
	 * 220).
	 */
	public final void updateTitleRects(List<View> views) {
		for (int i = 0; i < views.size(); i++) {
			View mapBooth = views.get(i);
			View mapBoothTitle = mapBooth.findViewById(R.id.map_booth_title);

			PointF centroid = (PointF)mapBooth.getTag(centroidTagKey);
	    	int x = (int)(centroid.x * layoutWidth - ((float)mapBoothTitle.getMeasuredWidth() * 1.0f / 2.0f));
	    	int y = (int)(centroid.y * layoutHeight - ((float)mapBoothTitle.getMeasuredHeight() * 1.0f / 2.0f));
	    	Rect boothRect = new Rect();
	    	boothRect.set(x, y, x + mapBoothTitle.getMeasuredWidth(), y + mapBoothTitle.getMeasuredHeight());
			mapBooth.setTag(rectangleTagKey, boothRect);
			// Moves the current visibility into previous and resets current to true, so the
			// overlap pass starts from all visible while applyTitleLayout can still see the
			// change.
			boolean previousVisibility = (boolean)mapBooth.getTag(currentVisibilityTagKey);
			mapBooth.setTag(previousVisibilityTagKey, previousVisibility);
			mapBooth.setTag(currentVisibilityTagKey, true);
		}
	}
	
	/**
	 * Hides a title as soon as its Rect meets that of any other title still visible, and a hidden
	 * title no longer blocks others. If A comes before B and they overlap, A is hidden because B
	 * is visible; B then survives because A is already hidden. So the later title in the list
	 * wins.
	 */
	public final void hideOverlappingTitles(List<View> views) {
		for (int i = 0; i < views.size(); i++) {
			View mapBoothLocation = views.get(i);
			Rect rectLocation = (Rect)mapBoothLocation.getTag(rectangleTagKey);
			for (int j = 0; j < views.size(); j++) {
				View mapBoothLocationRef = views.get(j);
				boolean currentVisbility = (boolean)mapBoothLocationRef.getTag(currentVisibilityTagKey);
				if (mapBoothLocationRef != mapBoothLocation && currentVisbility) {
					Rect rectRef = (Rect)mapBoothLocationRef.getTag(rectangleTagKey);
					if (Rect.intersects(rectLocation, rectRef)) {
						mapBoothLocation.setTag(currentVisibilityTagKey, false);
						break;
					}	
				}
			}
		}
	}
	
	/**
	 * Moves each view to its Rect's top-left and fades it only on a change: hidden to visible
	 * gives alpha 1, visible to hidden gives alpha 0. Views whose state did not change are left as
	 * they are.
	 */
	public final void applyTitleLayout(List<View> views) {
		for (int i = 0; i < views.size(); i++) {
			View mapBooth = views.get(i);
			
			AbsoluteLayout.LayoutParams absLayoutParams = (AbsoluteLayout.LayoutParams)mapBooth.getLayoutParams();
			Rect boothRect = (Rect)mapBooth.getTag(rectangleTagKey);
			absLayoutParams.x = boothRect.left;
			absLayoutParams.y = boothRect.top;
			if (!(boolean)mapBooth.getTag(previousVisibilityTagKey) && (boolean)mapBooth.getTag(currentVisibilityTagKey)) {
				setViewVisibility(mapBooth, View.VISIBLE, 1);
			}
			else if ((boolean)mapBooth.getTag(previousVisibilityTagKey) && !(boolean)mapBooth.getTag(currentVisibilityTagKey)) {
				setViewVisibility(mapBooth, View.INVISIBLE, 0);
			}
			
			mapBooth.setLayoutParams(absLayoutParams);
		}
	}

	/**
	 * Prefers the ROW_TOP of the first location row for this annotation. If there is no such row,
	 * it falls back to the booth and company lookup.
	 */
	public final String resolveTopLabel(String annotationUUIDCString) {
		String uuid = annotationUUIDCString;

		ContentValues values =  DBQueriesProvider.getLocationFirstRowQuery(getContext(),
				uuid, LOCATION.ANNOTATION, true).toContentValues(getContext());
		if (values != null) {
			return getTopLabelFromValues(values);	
		}

		return queryCompanyLabel(uuid);
	}

	/**
	 * Collects the booth rows that point at this annotation. Each non-empty booth number is stored
	 * as the bottom label, so the last one read wins. Non-empty booth uuids are gathered,
	 * SQL-escaped, into an IN clause.
	 */
	public final String queryCompanyLabel(String annotationUUID) {
		String companyUUID;
		String topLabel = null;
		StringBuilder companyUUIDBlob = new StringBuilder();
		String selection =  EntityColumns.BOOTH_LOCATION.ANNOTATION + " in (" + android.database.DatabaseUtils.sqlEscapeString(annotationUUID) + ")";
		String[] projection = { EntityColumns._ID, EntityColumns.BOOTH_LOCATION.BOOTH, EntityColumns.BOOTH_LOCATION.BOOTH_NUMBER };

        Cursor boothLocationCursor = DBQueriesProvider.getBoothLocationQuery(getContext(), null,
				selection, projection).toCursor(getContext());
        if (boothLocationCursor != null && boothLocationCursor.getCount() > 0) {
			while (boothLocationCursor.moveToNext()) {
				companyUUID = boothLocationCursor.getString(1);
				if (!TextUtils.isEmpty(boothLocationCursor.getString(2))) {
					String boothNumber = boothLocationCursor.getString(2);
					bottomLabels.put(annotationUUID, boothNumber);
				}
				if (!TextUtils.isEmpty(companyUUID)) {
					companyUUIDBlob.append(android.database.DatabaseUtils.sqlEscapeString(companyUUID));
					companyUUIDBlob.append(",");
				}
			}
			// Drops the trailing comma and wraps the list, so booths a and b become uuid in
			// ('a','b'). If nothing was collected, the selection stays an empty string.
			if (companyUUIDBlob.length() > 0) {
				companyUUIDBlob.deleteCharAt(companyUUIDBlob.length() - 1);
				companyUUIDBlob.insert(0, EntityColumns.UUID + " in (").append(")");
			}

            Cursor boothCursor = DBQueriesProvider.getBoothQuery(context, null, companyUUIDBlob.toString()).toCursor(context);
			// One matching booth gives its ROW_TOP, and several give the localized
			// multiple-companies text. No booth rows, or no booth-location rows at all, leave the
			// label null.
			if (boothCursor != null && boothCursor.moveToFirst() && boothCursor.getCount() > 0) {
				if (boothCursor.getCount() == 1) {
					topLabel = boothCursor.getString(boothCursor.getColumnIndex(EntityColumns.ROW_TOP));
				} else {
					topLabel = LocalizationManager.getString("map_view_annotation_multiple_companies");
				}
			}
			if (boothCursor != null) {
				boothCursor.close();
			}
		}
		if (boothLocationCursor != null) {
			boothLocationCursor.close();
		}
		
		return topLabel;
	}

	public final String getTopLabelFromValues(ContentValues values) {
		return values.getAsString(LOCATION.ROW_TOP);
	}
	
	/**
	 * Inflates a two-line title and a number-only title for the uuid. A text is set only when a
	 * label exists in the maps. Both views get the same centroid, uuid and a visible flag, and are
	 * kept in the parallel lists.
	 */
	public final void addTitleViews(String uuid) {
		View mapBoothTitle = View.inflate(context, R.layout.map_booth_title, null);
		TextView tvTopLabel = (TextView)mapBoothTitle.findViewById(R.id.top_label);
		TextView tvBottomLabel = (TextView)mapBoothTitle.findViewById(R.id.bottom_label);
		if (tvTopLabel != null && topLabels.get(uuid) != null) {
			tvTopLabel.setTextColor(topTextColor);
			tvTopLabel.setText(topLabels.get(uuid));
		}
		if (tvBottomLabel != null && bottomLabels.get(uuid) != null) {
			tvBottomLabel.setTextColor(bottomTextColor);
			tvBottomLabel.setText(bottomLabels.get(uuid));
		}
		
		View mapBoothNumberTitle = View.inflate(context, R.layout.map_booth_number_title, null);
		TextView tvNumberLabel = (TextView)mapBoothNumberTitle.findViewById(R.id.main_label);
		if (tvNumberLabel != null && bottomLabels.get(uuid) != null) {
			tvNumberLabel.setTextColor(topTextColor);
			tvNumberLabel.setText(bottomLabels.get(uuid));
		}
		
		mapBoothTitle.setTag(centroidTagKey, centroidPoints.get(uuid));
		mapBoothNumberTitle.setTag(centroidTagKey, centroidPoints.get(uuid));
		mapBoothTitle.setTag(currentVisibilityTagKey, true);
		mapBoothNumberTitle.setTag(currentVisibilityTagKey, true);
		mapBoothTitle.setTag(uuidTagKey, uuid);
		mapBoothNumberTitle.setTag(uuidTagKey, uuid);
		addView(mapBoothTitle);
		// With alpha mode on, both views start at alpha 0 and only show once onLayout applies
		// visibility.
		setViewVisibility(mapBoothTitle, View.INVISIBLE, 0);
		addView(mapBoothNumberTitle);
		setViewVisibility(mapBoothNumberTitle, View.VISIBLE, 0);
		
		topTitleViews.add(mapBoothTitle);
		numberTitleViews.add(mapBoothNumberTitle);
	}
	
	/**
	 * Splits uuids by the visibility left after the overlap pass.
	 */
	public final void collectVisibleUuids(List<View> views) {
		visibleUuids.clear();
		hiddenUuids.clear();
		for (int i = 0; i < views.size(); i++) {
			View mapBoothTitle = views.get(i);
			String uuid = (String)mapBoothTitle.getTag(uuidTagKey);
			if ((boolean)mapBoothTitle.getTag(currentVisibilityTagKey)) {
				visibleUuids.add(uuid);
			}
			else if (!(boolean)mapBoothTitle.getTag(currentVisibilityTagKey)) {
				hiddenUuids.add(uuid);
			}
		}
	}
	
	//topVisibility and numberVisibility are 1 to show and 0 to hide; they are also used as alpha
	public final void setTitleVisibility(int topVisibility, int numberVisibility) {
		for (int i = 0; i < topTitleViews.size(); i++) {
			View mapBoothTitleView = topTitleViews.get(i);
			View mapBoothTitle = mapBoothTitleView.findViewById(R.id.map_booth_title);
			setViewVisibility(mapBoothTitle, topVisibility != 0 ? View.VISIBLE : View.INVISIBLE, topVisibility);
			boolean currentVisibility = (boolean)mapBoothTitleView.getTag(currentVisibilityTagKey);
			mapBoothTitleView.setTag(previousVisibilityTagKey, currentVisibility);
			mapBoothTitleView.setTag(currentVisibilityTagKey, topVisibility == 1);
		}
		
		for (int i = 0; i < numberTitleViews.size(); i++) {
			View mapBoothTitleView = numberTitleViews.get(i);
			View mapBoothTitle = mapBoothTitleView.findViewById(R.id.map_booth_title);
			setViewVisibility(mapBoothTitle, numberVisibility == 0 ? View.INVISIBLE : View.VISIBLE, numberVisibility);
			boolean currentVisibility = (boolean)mapBoothTitleView.getTag(currentVisibilityTagKey);
			mapBoothTitleView.setTag(previousVisibilityTagKey, currentVisibility);
			mapBoothTitleView.setTag(currentVisibilityTagKey, topVisibility == 1);
		}
	}
	
	/**
	 * In number mode only the single main label is sized; otherwise both label lines are.
	 * TextView.setTextSize(float) takes scaled pixels.
	 */
	public final void setTitleTextSize(int textSize, boolean numberSetup, List<View> titles) {
		for (int i = 0; i < titles.size(); i++) {
			View mapBoothTitleView = titles.get(i);
			View mapBoothTitle = mapBoothTitleView.findViewById(R.id.map_booth_title);
			if (numberSetup) {
				TextView tvNumberLabel = (TextView)mapBoothTitle.findViewById(R.id.main_label);
				tvNumberLabel.setTextColor(topTextColor);
				tvNumberLabel.setTextSize(textSize);
			}
			else {
				TextView tvStandLabel = (TextView)mapBoothTitle.findViewById(R.id.top_label);
				TextView tvCompanyLabel = (TextView)mapBoothTitle.findViewById(R.id.bottom_label);
				tvStandLabel.setTextColor(topTextColor);
				tvCompanyLabel.setTextColor(bottomTextColor);
				tvStandLabel.setTextSize(textSize);
				tvCompanyLabel.setTextSize(textSize);
			}
		}
	}
	
	/**
	 * The alpha argument only matters when useAlphaAnimation is true, and the visibility argument
	 * only when it is false.
	 */
	public final void setViewVisibility(View view, int visibility, float alpha) {
		if (useAlphaAnimation) {
			view.setAlpha(alpha);
		}
		else {
			view.setVisibility(visibility);
		}
	}
	
	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {	
		layoutWidth = r - l;
		layoutHeight = b - t;
		
		int widthBucket = 0;
		
		// Number mode applies when the whole-bucket count is below the mediumDefault integer, and
		// that count also becomes the number text size. With a 300-pixel bucket, a 1500-pixel
		// width gives 5, so text size 5 in number mode.
		boolean numberModeEnabled = layoutWidth / widthBucketSize < getResources().getInteger(R.integer.mediumDefault);
		if (numberModeEnabled) {
			widthBucket = layoutWidth / widthBucketSize;
		}
		
		List<View> views = numberModeEnabled ? numberTitleViews : topTitleViews;	
		if (numberModeEnabled) {
			setTitleVisibility(0, 1);
			setTitleTextSize(widthBucket, numberModeEnabled, views);
		}
		else {
			int defaultTextSize = getResources().getInteger(R.integer.mediumDefault);
			setTitleVisibility(1, 0);
			setTitleTextSize(defaultTextSize, numberModeEnabled, views);
		}
		
		// setTitleVisibility runs first, so the previous flag that updateTitleRects copies, and
		// applyTitleLayout compares, is the value just set by the mode switch. The remaining steps
		// depend on the Rect and flags written in this order.
		updateTitleRects(views);
		hideOverlappingTitles(views);
		collectVisibleUuids(views);
		applyTitleLayout(views);
		
		// AbsoluteLayout lays children out at their LayoutParams x and y, so calling it last
		// places titles at the positions just computed.
		super.onLayout(changed, l, t, r, b);		
	}
	
	/**
	 * Clears all maps and lists, then reads rows from the cursor's current position onward. For
	 * each uuid, resolveTopLabel fills the bottom label, the top label and centroid are stored,
	 * and only then does addTitleViews read them.
	 */
	public void setupFromCursor(Cursor cursor)  {
		topLabels.clear();
		bottomLabels.clear();
		centroidPoints.clear();
		visibleUuids.clear();
		hiddenUuids.clear();
		topTitleViews.clear();
		numberTitleViews.clear();
		
		while (cursor.moveToNext()) {
			ContentValues cv = new ContentValues();
			DatabaseUtils.copyCursorToContentValues(cursor, cv);
			
			AnnotationWrapper annotation = new AnnotationWrapper(cv);
			String uuid = annotation.getUuid();
			String labelTop = resolveTopLabel(uuid);
			
			topLabels.put(uuid, labelTop);
			
			String centroidNormalized = annotation.getCentroidNormalized();
			centroidPoints.put(uuid, AnnotationWrapper.getCentroidNormalizedPoint(centroidNormalized));		
			
			addTitleViews(uuid);
		}
		
		requestLayout();
	}
}
