/*
 * Places marker views on a transparent absolute layout over a map, each anchored at a fractional
 * point stored as a view tag and repositioned on every layout pass. Annotations enter through
 * addAnnotationFromAnnotation or addAnnotationFromHotSpots, which build a view and then hand it to
 * addViewAtPoint. Building first looks up a location row for the annotation and otherwise falls
 * back to a booth query that yields company, booth number, icon and a UUID filter string. That
 * filter string and the annotation itself are stored as tags on the built views, and clicks are
 * forwarded to annotationClickListener. onLayout calls layoutAnnotations before the superclass so
 * that each child's x and y are already updated when AbsoluteLayout places it.
 */
package com.sollezo.map;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollezo.LocalizationManager;
import com.sollezo.R;
import com.sollezo.database.DBQueriesProvider;
import com.sollezo.database.DatabaseEntityHelper;
import com.sollezo.database.generated.EntityColumns;
import com.sollezo.database.generated.EntityColumns.LOCATION;
import com.sollezo.eventsmanager.CurrentEventConfigurationProvider;
import com.sollezo.logging.LoggingUtils;
import com.sollezo.meglinks.MeglinkUtils;
import com.sollezo.utils.ImageUtils;

import java.util.Collections;
import java.util.Vector;

public class MapMarkerLayer extends AbsoluteLayout implements View.OnClickListener {

	/**
	 * View-tag keys: the anchor PointF is stored under mapAnnotationPointTag on each child, the
	 * AnnotationWrapper under MAP_ANNOTATION, and the booth UUID filter string under
	 * MAP_ANNOTATION_MULTIPLE_BOOTHS_QUERY.
	 */
	public static int 	mapAnnotationPointTag = R.id.map_annotation_point,
						MAP_ANNOTATION = R.id.map_annotation,
						MAP_ANNOTATION_MULTIPLE_BOOTHS_QUERY = R.id.map_annotation_multiple_booths_query;

	/**
	 * Receives every click that onClick gets; when it is null, clicks on markers do nothing.
	 */
	public View.OnClickListener annotationClickListener;
	public Context context;
	
	public MapMarkerLayer(Context context) {
		super(context);
		this.context = context;
		// Gives the layer a transparent background so the map underneath stays visible.
		this.setBackground(MapUtils.getLayoutBackgroundColor( this.context.getResources().getColor( R.color.transparent ) ));  
	}

	//ADDITION METHODS---------------------------------------------------------------------------------------------------------
	public final void addViewAtPoint(View markerView, PointF point) {
		// Every child must come through here, because layoutAnnotations reads the point tag from
		// each child and would fail on a child without one. The 0,0 position is only a
		// placeholder; the real x and y are computed from the point on the next layout pass.
		AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT,
				0, 0);
		// warning: the layout doesn't happen immediately, only a requestLayout() is performed
		this.addView(markerView, layoutParams);
		// The point holds fractions of the layer size, not pixels; layoutAnnotations multiplies it
		// by the current width and height.
		markerView.setTag(mapAnnotationPointTag, point);
		this.requestLayout();
	}

	public void addAnnotationFromAnnotation(	Activity activity,
												AnnotationWrapper annotation,
												boolean renderImages ) {
		// A null view, when the booth query finds no rows, means nothing is logged and nothing is
		// added.
		View annotationView = buildAnnotationView( activity, annotation, renderImages );
		if( annotationView != null ) {
			//Log Analytics 
			String megLink = MeglinkUtils.getDetailViewMeglink( DatabaseEntityHelper.DatabaseEntityAliases.ANNOTATION, annotation.getUuid() );
			LoggingUtils.logEvent(context, null, "maps", "open_annotation", megLink);
			addViewAtPoint(annotationView, annotation.getCentroidPoint());
		}
	}
	
	/**
	 * The passed vector is changed in place: when it has two or more entries, its first entry is
	 * removed before the loop.
	 */
	public void addAnnotationFromHotSpots( Activity activity, Vector<HotSpot> annotationList, boolean renderImages ) {
		// With exactly one hotspot nothing is removed, so that single entry is still shown.
		if( annotationList.size() > 1){
			//remove the first because if is a "rect" def, it doesn't have a pointer
			annotationList.remove( 0 ); 
		}
		for (HotSpot annotationHotspot : annotationList ) {
			// Each hotspot is wrapped in its own one-element vector, so buildHotSpotAnnotationView
			// always takes its first-entry path here.
			View annotationView = buildHotSpotAnnotationView( activity, new Vector<HotSpot>( Collections.singletonList( annotationHotspot ) ), renderImages );
			if( annotationView != null ) {
				//Log Analytics 
				String megLink = MeglinkUtils.getDetailViewMeglink( DatabaseEntityHelper.DatabaseEntityAliases.ANNOTATION, annotationHotspot.getAnnotation().getUuid() );
				LoggingUtils.logEvent(context, null, "maps", "open_annotation", megLink);
				addViewAtPoint(annotationView, annotationHotspot.getAnnotation().getCentroidPoint());
			}
		}
	}
	//--------------------------------------------------------------------------------------------------------------------------
	
	
	//BUILDER METHODS----------------------------------------------------------------------------------------------------------
	public final View createAnnotationView( Activity activity, 
									  AnnotationWrapper annotation, 
									  String topLabel,
									  String bottomLabel,
									  String iconUrl,
									  boolean showIcons,
									  boolean showPointerOnly ) {
		
		// Builds one marker from the inflated button layout. In pointer-only mode it returns at
		// once with just a pin tinted in the event's pin colour, so no labels, icon, tag or click
		// listener are set. Otherwise it tags and wires the button, loads the icon and fills both
		// labels.
		View annotationView = View.inflate(activity, R.layout.km_map_annotation_button, null );

		if( annotationView == null ) {
			return null;
		}
		
		if( showPointerOnly ) {
			ImageView imgMapPointer = (ImageView)annotationView.findViewById( R.id.img_map_annotation_pointer );
			imgMapPointer.setVisibility( View.VISIBLE );
			imgMapPointer.setImageResource( R.drawable.action_location );
			imgMapPointer.setColorFilter( CurrentEventConfigurationProvider.getMapPinColor(activity) , PorterDuff.Mode.SRC_IN );
			return annotationView;
		}

        // The annotationLayout view is both the click target and the holder of the annotation tag,
        // so a click listener can recover the AnnotationWrapper from the clicked view.
        View annotationLayout = annotationView.findViewById(R.id.annotationLayout);
        
        // must make the button visible, to be able to have click feedback
        View mapAnnotationTop = annotationView.findViewById(R.id.mapAnnotationTop);
        if (mapAnnotationTop != null)
            mapAnnotationTop.setVisibility(View.VISIBLE);

        if (annotationLayout != null) {
            annotationLayout.setTag(MAP_ANNOTATION, annotation);
            annotationLayout.setOnClickListener(this);
        }

		loadAnnotationIcon(activity, annotationView, iconUrl, showIcons);

		setTopLabel(annotationView, topLabel, showIcons);
 
		//verify that the bottom label is not the same than top
		if (topLabel == null || !topLabel.equalsIgnoreCase(bottomLabel)) {
            // The bottom label is skipped when it matches the top label ignoring case, for example
            // top "Hall A" and bottom "hall a"; a null top label always lets the bottom label
            // through.
            setBottomLabel(annotationView, bottomLabel, showIcons);
		}
		
		return annotationView;
	}
	
	/**
	 * Reads the booth rows for the annotation and derives both labels, the icon and a UUID filter
	 * from them. It returns null when the cursor is null or has no rows.
	 */
	public final View createBoothAnnotationView( Activity activity, 
											AnnotationWrapper annotation,
											boolean showIcons ) {
		
		String topLabel = null;
		String bottomLabel = null;
		String iconUrl = null;
		StringBuilder whereStatement = new StringBuilder();
		
		Cursor annotationDataCursor = DBQueriesProvider.getBoothAnnotationQuery(annotation.getUuid()).toCursor( activity );
		
		if( annotationDataCursor == null ) {
			return null;
		}
		
		try {
		if( annotationDataCursor.getCount() > 0 ){
			annotationDataCursor.moveToFirst();
			// Column order is fixed by the booth query: 0 map id label, 1 booth number, 2 company
			// UUID, 3 company name, 4 icon URL. Only the first row supplies labels and icon.
			String boothMapIdLabel = annotationDataCursor.getString( 0 );
			String boothNumber = annotationDataCursor.getString( 1 );
			String companyName = annotationDataCursor.getString( 3 );
			iconUrl = annotationDataCursor.getString( 4 );
			
			// For booth number "12" and map id label "A" the bottom label is "12 / A".
			bottomLabel = boothNumber.concat( " / " ).concat( boothMapIdLabel );
			// With one row the company name is shown; with several rows a localized placeholder
			// replaces it.
			topLabel = (annotationDataCursor.getCount() == 1) ? companyName : LocalizationManager.getString("map_view_annotation_multiple_companies");

			//in case of multiple, join the company uuids in an IN statement
			do{
				// Empty company UUIDs are skipped, so the filter lists only the rows that have
				// one.
				String companyUuid = annotationDataCursor.getString( 2 );
				if( !TextUtils.isEmpty( companyUuid ) ) {
					whereStatement.append( "'" ).append( companyUuid ).append( "'" ).append(",");
				}
			}while( annotationDataCursor.moveToNext() );
			
			annotationDataCursor.close();
			
			// Turns "'a1','b2'," into "'a1','b2'" and then wraps it as the UUID column followed by
			// " in ('a1','b2')". When no row has a UUID, the string stays empty.
			if( whereStatement.length() > 0 ) {
				whereStatement.deleteCharAt( whereStatement.length() - 1 );
				whereStatement.insert( 0, EntityColumns.UUID + " in (" ).append( ")" );
			}
		}
		else {
			return null;
		}
		} finally {
			annotationDataCursor.close();
		}
		
		View annotationView = createAnnotationView(activity, annotation, topLabel, bottomLabel, iconUrl, annotationDataCursor.getCount() > 1 ? true : false, showIcons);
		
		if( annotationView == null ) {
			return null;
		}
		
		//assign the query to generate label
        View annotationButton = annotationView.findViewById(R.id.annotationLayout);
        // Listeners read this tag to query the companies at the booth; it is an empty string when
        // no company UUID was found.
        annotationButton.setTag(MAP_ANNOTATION_MULTIPLE_BOOTHS_QUERY, whereStatement.toString());

        // the touch on the top layout must also trigger the same action (launching the booths list screen)
        View mapAnnotationTop = annotationView.findViewById(R.id.km_map_annotation_top_layout);
        if (mapAnnotationTop != null)
            mapAnnotationTop.findViewById(R.id.km_map_annotation_top_layout).setTag(MAP_ANNOTATION_MULTIPLE_BOOTHS_QUERY, whereStatement.toString());

        return annotationView;
	}
	
	/**
	 * Takes both labels straight from the location's ROW_TOP and ROW_BOTTOM values, without an
	 * icon URL.
	 */
	public final View createLocationAnnotationView( Activity activity, 
											  AnnotationWrapper annotation,
											  ContentValues defaultAnnotationValues,
											  boolean showIcons) {
		
		String topLabel = defaultAnnotationValues.getAsString( LOCATION.ROW_TOP );
		String bottomLabel = defaultAnnotationValues.getAsString( LOCATION.ROW_BOTTOM );
		

		return createAnnotationView(activity, annotation, topLabel, bottomLabel, null, false,showIcons);
	}
	
	/**
	 * A location row linked to the annotation takes precedence; the booth query is tried only when
	 * none is found.
	 */
	public final View buildAnnotationView( Activity activity, 
										 AnnotationWrapper annotation,
										 boolean showIcons ) {
		
		//In case there is one annotation and may contains but is not link to a booth
		ContentValues defaultAnnotationValues = DBQueriesProvider.getLocationFirstRowQuery(activity, annotation.getUuid(), LOCATION.ANNOTATION, true).toContentValues( activity );
		
		if( defaultAnnotationValues != null ) {
			return createLocationAnnotationView(activity, annotation, defaultAnnotationValues, showIcons );
		}
		else {
			return createBoothAnnotationView( activity, annotation, showIcons );
		}
		
	}
	
	/**
	 * Returns null for an empty vector. The location lookup always uses the first entry's
	 * annotation.
	 */
	public final View buildHotSpotAnnotationView( Activity activity, 
										  	 Vector<HotSpot> annotationList,
										  	 boolean showIcons ) {
		
		//in case there is more than one, we take the second one
		if( annotationList.size() == 0 ) {
			return null;
		}
		
		//In case there is one annotation and may contains but is not link to a booth
		ContentValues defaultAnnotationValues = DBQueriesProvider.getLocationFirstRowQuery(activity , annotationList.get( 0 ).getAnnotation().getUuid(), LOCATION.ANNOTATION, true).toContentValues( activity );
		
		if( defaultAnnotationValues != null ) {
			return createLocationAnnotationView(activity, annotationList.get( 0 ).getAnnotation(), defaultAnnotationValues, showIcons );
		}
		else {
			// With more than one entry the second is used. addAnnotationFromHotSpots passes one
			// hotspot at a time.
			return createBoothAnnotationView( activity, annotationList.size() > 1 ? annotationList.get( 1 ).getAnnotation(): annotationList.get( 0 ).getAnnotation(), showIcons );
		}
		
	}
	//----------------------------------------------------------------------------------------------------------------------------
	
	//MISC METHODS---------------------------------------------------------------------------------------------------------------
	public final void layoutAnnotations ( int newWidth, int newHeight ) {
		
		// Runs on each layout pass and moves every child so that its button's bottom centre sits
		// on the child's stored fractional point.
		for(int i=0; i < this.getChildCount(); i++) {
		    
		    View tempView = this.getChildAt( i );
		    View buttonLayout = tempView.findViewById( R.id.annotationLayout );
		    // The tag comes from addViewAtPoint.
		    PointF point = (PointF)tempView.getTag( mapAnnotationPointTag );
	        
	        LayoutParams newLayoutParams = (LayoutParams)tempView.getLayoutParams();
	        
	        // For point (0.5, 0.25) in an 800 by 600 layer with a 100 by 40 button: x = 400 - 50 =
	        // 350 and y = 150 - 40 = 110, so the button's bottom edge rests on the point.
	        newLayoutParams.x = (int)(point.x * newWidth - buttonLayout.getMeasuredWidth() * 1.0f / 2.0f);
	        newLayoutParams.y = (int)(point.y * newHeight - buttonLayout.getMeasuredHeight());
	        
	        tempView.setLayoutParams(newLayoutParams);
		}
	}
 
	
	/**
	 * The icon starts out GONE and is shown only when showIcons is false and iconUrl is non-empty;
	 * the image itself is loaded by ImageUtils into the view.
	 */
	public final void loadAnnotationIcon( Activity activity, View annotationView, String iconUrl, boolean showIcons  ) {
		ImageView iconView = (ImageView)annotationView.findViewById( R.id.map_annotation_icon );
		if (iconView == null) {
            return;
		}

        iconView.setVisibility(View.GONE);

        if( !showIcons && !TextUtils.isEmpty( iconUrl ) ) {
			iconView.setVisibility(View.VISIBLE);

			ImageUtils.loadImage( activity, iconUrl, null, iconView );
		}
	}
	
	/**
	 * Does nothing when the view lacks the label or the text is null, so the label keeps its
	 * inflated visibility.
	 */
	public final void setBottomLabel(View annotationView, String labelText, boolean showIcons) {
		TextView labelBottomLocation = (TextView)annotationView.findViewById( R.id.labelBottomLocation );
		
		if( labelBottomLocation != null && labelText != null ) {
			labelBottomLocation.setText( labelText );
			labelBottomLocation.setVisibility(View.VISIBLE);
			//set gravity center when icons is not present
			if( showIcons ) {
				labelBottomLocation.setGravity( Gravity.CENTER );
			}
		}
	}
	
	/**
	 * Same rules as setBottomLabel, applied to the top label.
	 */
	public final void setTopLabel(View annotationView, String labelText, boolean showIcons) {
		TextView topLabel = (TextView)annotationView.findViewById( R.id.labelTop );
		if( topLabel != null && labelText != null ) {
			topLabel.setText( labelText );
			topLabel.setVisibility( View.VISIBLE );
			//set gravity center when icons is not present
			if( showIcons ) {
				topLabel.setGravity( Gravity.CENTER );
			}
		}
	}
	//---------------------------------------------------------------------------------------------------------------------------
	
	//CALLBACK METHODS-----------------------------------------------------------------------------------------------------------
	@Override
	public void onClick(View v) {
        // Clicks from the top layout and from the annotation button are both forwarded to
        // annotationClickListener unchanged.
        if (v.getId() == R.id.km_map_annotation_top_layout) {
            // this is the top layout
            if (annotationClickListener != null)
                annotationClickListener.onClick(v);
        }
        else {
            // this is the annotation button
            if (annotationClickListener != null)
                annotationClickListener.onClick(v);
        }
	}
	
	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
	    // The layer's own size in pixels is the scale for the fractional points.
	    int newWidth = r - l;
	    int newHeight = b - t;

	    // This must run before super.onLayout, because AbsoluteLayout places children from the x
	    // and y in their layout params.
	    layoutAnnotations(newWidth, newHeight);

	    super.onLayout(changed, l, t, r, b);
	}
	//---------------------------------------------------------------------------------------------------------------------------
	
	public void setOnAnnotationClickListener(View.OnClickListener listener) {
		// Replaces any earlier listener; null turns click forwarding off.
		this.annotationClickListener = listener;
	}
	
}
