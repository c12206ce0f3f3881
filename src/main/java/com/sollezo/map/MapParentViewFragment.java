/*
 * Hosts the map screen as a parent fragment that swaps a child into mapModeContainer according to
 * a MapMode and forwards menu, key and bottom-bar events to that child. The current mode and
 * selected floor are kept in the getParameters bundle, so they can be read back after the child is
 * replaced. onCreate reads the mode and creates the floor adapter. onActivityCreated shows the map
 * view and starts a loader for map locations. When the cursor arrives, onLoadFinished fills the
 * shared floorAdapter, restores the bottom-bar spinner and pushes the saved floor position to the
 * current child.
 */
package com.sollezo.map;

import android.app.FragmentTransaction;
import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.sollezo.LocalizationManager;
import com.sollezo.R;
import com.sollezo.adapters.CustomSimpleCursorAdapter;
import com.sollezo.adapters.MultiAdapter;
import com.sollezo.database.DBQueriesProvider;
import com.sollezo.database.DatabaseEntityHelper;
import com.sollezo.database.generated.EntityColumns;
import com.sollezo.listview.ListViewFragmentUtils;
import com.sollezo.logging.LoggingUtils;
import com.sollezo.main.BaseFragment;
import com.sollezo.utils.ColorUtils;
import com.sollezo.utils.MainUtils;

import java.util.Collections;

public class MapParentViewFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, OnBottomBarListener {

	/**
	 * Only MAP_VIEW creates a child fragment in showMapMode; SHORTCUT_MODE is recorded but leaves
	 * the container as it is.
	 */
	public enum MapMode {
		MAP_VIEW, SHORTCUT_MODE
	}
	
	public MapMode currentMapMode;
	/**
	 * Copied into each MapViewFragment created by showMapMode.
	 */
	public boolean rightButtonVisible = false;
	/**
	 * Loader id checked in onCreateLoader and onLoadFinished; other ids yield no loader and are
	 * ignored.
	 */
	public int loaderId = 10;
	/**
	 * One adapter shared by the bottom-bar spinner and the MapViewFragment child; its first
	 * sub-adapter holds the floor cursor.
	 */
	public MultiAdapter floorAdapter;
	
	/**
	 * The fade transition is skipped only when no mode has been set yet. commitAllowingStateLoss
	 * does not throw if the activity state has already been saved, and the replace runs
	 * asynchronously.
	 */
	public final void showChildFragment( BaseFragment childFragment ) {
		FragmentTransaction t = getChildFragmentManager().beginTransaction();
		t.replace( R.id.mapModeContainer, childFragment );
		if( currentMapMode != null ) {
			t.setTransition( FragmentTransaction.TRANSIT_FRAGMENT_FADE );
		}
		
		t.commitAllowingStateLoss();
	}

	@Override
	public void onActivityCreated( Bundle savedInstanceState ) {
		super.onActivityCreated(savedInstanceState);
		
		showMapMode( MapMode.MAP_VIEW );
		
		// Because the transaction from showMapMode is asynchronous, this lookup may not yet return
		// the fragment just created; the adapter is set on whichever MapViewFragment is already
		// attached.
		BaseFragment childFragment = (BaseFragment)getChildFragmentManager().findFragmentById( R.id.mapModeContainer );
		if (childFragment instanceof MapViewFragment)
            ((MapViewFragment)childFragment).setMapFloorAdapter(floorAdapter);
		
		// restartLoader discards any earlier results, so the floor list is queried again each time
		// the activity is created.
		getLoaderManager().restartLoader( loaderId, null, this );
	}

	@Override
	public boolean onBottomBarItemClick(int id) {
		// Nothing is handled unless the child implements OnBottomBarListener.
		BaseFragment childFragment = (BaseFragment)getChildFragmentManager().findFragmentById( R.id.mapModeContainer );
		if( childFragment instanceof OnBottomBarListener ) {
			
			// The child gets the first chance at the click; the parent acts only on the right icon
			// when the child declines it.
			if( ((OnBottomBarListener)childFragment).onBottomBarItemClick( id ) ) {
				return true;
			}
			
			// The right icon toggles between the two modes: from MAP_VIEW it opens the halls list,
			// from SHORTCUT_MODE it returns to MAP_VIEW.
			if( id == R.id.bottomActionRightIcon ) {
				if( this.currentMapMode != MapMode.SHORTCUT_MODE ) {
					openHallsList();
				}
				else {
					showMapMode( MapMode.MAP_VIEW );
				}
				
				return true;
			}
		}
		
		return false;
	}

	@Override
	public boolean onBottomBarSpinnerItemSelected(int position) {
		
		// The position is saved before the child is consulted, so it is kept even when no listener
		// child is attached.
		saveSpinnerPosition( position );
		
		BaseFragment childFragment = (BaseFragment)getChildFragmentManager().findFragmentById( R.id.mapModeContainer );
		
		if(  childFragment instanceof OnBottomBarListener ) {
			return ((OnBottomBarListener)childFragment).onBottomBarSpinnerItemSelected( position );
		}
		
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState );
		
		// The mode must be read before the adapter and the first showMapMode, and this call also
		// writes MAP_VIEW into the parameters when none is stored.
		currentMapMode = readMapModeFromParameters();
		floorAdapter = createFloorAdapter();
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		if( id == loaderId ) {
			
			// Both projections have the same columns except the image column, which
			// MapUtils.showMapsImages picks. ROW_TOP is included for the spinner's label fallback.
			String[] projection = MapUtils.showMapsImages( getActivity() ) ?    
										new String[] { "_id", EntityColumns.UUID, EntityColumns.FLOOR_LABEL, EntityColumns.MEG_BB10_IMAGE_FULL_URL, EntityColumns.ROW_TOP } :
											new String[] { "_id", EntityColumns.UUID, EntityColumns.FLOOR_LABEL, EntityColumns.MAP_ORIGINAL_FULL_URL, EntityColumns.ROW_TOP }; 
			// Only locations flagged to be displayed as maps are loaded.
			String selection = EntityColumns.DISPLAY_AS_MAP + " = "  + 1;
			String sortOrder = DatabaseEntityHelper.getSortOrder( DatabaseEntityHelper.DatabaseEntityAliases.LOCATION );
			
			return DBQueriesProvider.getLocationQuery(getActivity(), projection, selection, sortOrder).toCursorLoader( getActivity() );
		}
		return null;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		
		super.onCreateOptionsMenu(menu, inflater);
		
		// Menu building is handed entirely to the child; with no child only the superclass menu is
		// built.
		BaseFragment childFragment = (BaseFragment)getChildFragmentManager().findFragmentById( R.id.mapModeContainer );
		
		if( childFragment != null ) {
			childFragment.onCreateOptionsMenu(menu, inflater);
			return;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = View.inflate(getActivity(), R.layout.map_view_parent,null );
		
		// Without this flag the menu callbacks would not be invoked for this fragment.
		setHasOptionsMenu( true );

		return mainView;
		 
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		
		// The child must exist, because its onKey result is returned directly.
		BaseFragment childFragment = (BaseFragment)getChildFragmentManager().findFragmentById( R.id.mapModeContainer );
		
		// leaving the shortcut mode returns to the map view mode
        if (MapMode.valueOf(getParameters().getString(MapUtils.KEY_MAP_MODE)) == MapMode.SHORTCUT_MODE)
            setMapMode(MapMode.MAP_VIEW);
			
		// setMapMode above changes only the stored mode; the child is not replaced, so the key
		// still goes to the current child.
		return childFragment.onKey( v,keyCode,event );
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		BaseFragment childFragment = (BaseFragment)getChildFragmentManager().findFragmentById( R.id.mapModeContainer );
		
		// The superclass is consulted only when the child returns false.
		boolean status = childFragment.onOptionsItemSelected(item);
		
		if( ! status ) {
			return super.onOptionsItemSelected(item);
		}
		
		return status;	
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilds the menu on resume, which again goes through onCreateOptionsMenu to the current
		// child.
		getActivity().invalidateOptionsMenu();
	}

	/**
	 * Logs the navigation event and then switches the mode to SHORTCUT_MODE.
	 */
	public final void openHallsList() {
		String meglink = "meglink://map_halls_list/";
		LoggingUtils.logEvent(getActivity(), meglink, "navigation", "switch_to_screen", meglink);
		showMapMode( MapMode.SHORTCUT_MODE );
	}
	
	/**
	 * Returns null before the view exists; every call also repaints the bar with the secondary
	 * colour.
	 */
	public final View getBottomActionBar() {
		if( getView() == null ) {
			return null;
		}
		
		View view = getView().findViewById( R.id.bottomActionBar );
		view.setBackgroundColor( ColorUtils.getSecondaryColor() );
		
		return view;
	}
	
	/**
	 * The cursor starts as null and is supplied later by onLoadFinished through swapCursor on
	 * sub-adapter 0.
	 */
	public final MultiAdapter createFloorAdapter() {
		int layoutID = ListViewFragmentUtils.getSpinnerLayout();
		int viewID[] = new int[] { R.id.spinner_text };
		String from[] = new String[] { EntityColumns.FLOOR_LABEL };
		
		CustomSimpleCursorAdapter mainAdapter = new CustomSimpleCursorAdapter( getActivity(), layoutID, null, from, viewID ) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				
				View floorSpinnerView = super.getView( position, convertView, parent );
				
				floorSpinnerView.setBackgroundColor( ColorUtils.getSecondaryColor() );
				//Get the text in the themeColor
				TextView floorLabel = (TextView)floorSpinnerView.findViewById( R.id.spinner_text );
				floorLabel.setTextColor( ColorUtils.getSecondaryForegroundColor() );
				
				// set some padding on the left
				int paddingLeftAndRight = (int)MapParentViewFragment.this.getActivity().getResources().getDimension(R.dimen.map_floor_spinner_margin_start_end);
				// Only left padding is applied, taken from the start/end spinner margin dimension.
				floorLabel.setPadding( paddingLeftAndRight, 0, 0, 0);
				
				//Hide the color view (if exist some)
				View spinnerColorView = floorSpinnerView.findViewById( R.id.spinnerColor );
				if (spinnerColorView != null)
					spinnerColorView.setVisibility( View.GONE );
				
				// TODO suspect behaviour here, why fall back to "row_top" when the floor name is empty? 
				try {
					
					// Labels are bound from FLOOR_LABEL first; this only overrides the text when
					// that value is empty.
					Cursor curChild = (Cursor)getItem( position );
					if( curChild != null && ! curChild.isClosed() ) {
						String floorName = curChild.getString( curChild.getColumnIndex( EntityColumns.FLOOR_LABEL ) );
						if( TextUtils.isEmpty( floorName ) ) {
							String rowTop = curChild.getString( curChild.getColumnIndex( EntityColumns.ROW_TOP ) );
							floorLabel.setText( rowTop );//Fall back
						}
					}
				}
				catch( Exception e ) {
					e.printStackTrace();
				}
				
				return floorSpinnerView;
			}
		};
		
		MultiAdapter adapter = new MultiAdapter( getActivity() );
		adapter.addAdapter( mainAdapter );
		
		return adapter;
	}
	
	/**
	 * Defaults to the first floor, position 0, when nothing has been saved.
	 */
	public final int getSavedSpinnerPosition() {
		return getParameters().getInt( MapUtils.KEY_SELECTED_FLOOR, 0 ); 
	}

	@Override
	public boolean shouldDisplayActionBar(){
		BaseFragment currentFragment = (BaseFragment)getChildFragmentManager().findFragmentById( R.id.mapModeContainer );
		if( currentFragment != null ) {
			return ((BaseFragment)currentFragment).shouldDisplayActionBar();
		}
		return super.shouldDisplayActionBar();
	}
	
	public final Spinner getBottomActionBarSpinner() {
		
		View bottomActionBar = getBottomActionBar();
		
		if( bottomActionBar == null ) {
			return null;
		}
		return (Spinner)bottomActionBar.findViewById( R.id.bottomActionBarSpinner );
	}
	
	/**
	 * A missing or empty mode is replaced with MAP_VIEW and written back, so later valueOf calls
	 * on this parameter, such as in onKey, find a valid name.
	 */
	public final MapMode readMapModeFromParameters() {
		if( TextUtils.isEmpty( getParameters().getString( MapUtils.KEY_MAP_MODE ) ) ) {
			getParameters().putString( MapUtils.KEY_MAP_MODE, MapMode.MAP_VIEW.name() );
		}
		return MapMode.valueOf( getParameters().getString( MapUtils.KEY_MAP_MODE ) );
	}
	
	/**
	 * Attaches the shared adapter to the spinner and then reselects the saved position only when
	 * it exists: a saved 3 with two floors leaves the selection unchanged.
	 */
	public final void restoreFloorSpinnerSelection() {
		Spinner floorSpinner = getBottomActionBarSpinner();
		if( floorSpinner == null ) {
			return;
		}
		
		floorSpinner.setAdapter( floorAdapter );
		
		int spinnerPosition = getSavedSpinnerPosition();
		
		MultiAdapter mainAdapter = floorAdapter;
		if( mainAdapter == null ) {
			return;
		}
		
		
		if (mainAdapter.getCount() > spinnerPosition) {
			floorSpinner.setSelection( spinnerPosition);
		}
	}

	/**
	 * Stored in the parameters bundle, which showMapMode also passes to the MapViewFragment child.
	 */
	public final void saveSpinnerPosition( int position ) {
		getParameters().putInt( MapUtils.KEY_SELECTED_FLOOR, position );
	}

	/**
	 * Keeps the field and the parameters bundle in step, without changing the displayed child.
	 */
	public final void setMapMode( MapMode mapMode ) {
		this.currentMapMode = mapMode;
		getParameters().putString( MapUtils.KEY_MAP_MODE, mapMode.name() );
	}
	
	/**
	 * A null mode is treated as MAP_VIEW; the mode is saved before any child is created.
	 */
	public final void showMapMode( MapMode mapMode ) {
		if( mapMode == null ) {
			mapMode = MapMode.MAP_VIEW;
		}

		setMapMode( mapMode );

		// The title is a localization key; when none is set, a default key is used and then
		// localized.
		String sectionTitle = getTitle();
		if( sectionTitle == null ) {
            sectionTitle = "menu_section_your_event_maps";
		}
		sectionTitle = LocalizationManager.getString(sectionTitle);

		BaseFragment childFragment = null;
		switch( mapMode ) {
			case MAP_VIEW:
				MapViewFragment mapViewFragment = new MapViewFragment();
				mapViewFragment.setDrawerIndicatorVisible( drawerIndicatorVisible );
				mapViewFragment.setMeglink( getMegLink() );
				// The child is given this fragment's parameters object, which carries the map mode
				// and the selected floor.
				mapViewFragment.setParameters( getParameters() );
				mapViewFragment.setRightButtonVisibility( rightButtonVisible );
				mapViewFragment.setTitle( sectionTitle );
				mapViewFragment.setMapFloorAdapter(floorAdapter);
				mapViewFragment.setShowSubFragment(isShowSubFragment());
				mapViewFragment.setBottomActionBar( getBottomActionBar() );
				childFragment = mapViewFragment;
                // The bottom bar is then shown, provided the view exists.
                showChildFragment( childFragment );

				//show the bottom bar
				if( getBottomActionBar() != null ) {
					getBottomActionBar().setVisibility( View.VISIBLE );
				}

				break;
			default:
				break;
		}
		
	}
	
	/**
	 * A null cursor or another loader id is ignored.
	 */
	@Override
	public void onLoadFinished( Loader<Cursor> loader, Cursor cursor ) {
		if( loader.getId() == loaderId && cursor != null ) {
			//Update floor adapter
            MultiAdapter mainAdapter = floorAdapter;
			// Sub-adapter 0 is the cursor adapter built in createFloorAdapter.
			CustomSimpleCursorAdapter floorPlanAdapter = (CustomSimpleCursorAdapter)mainAdapter.getAdapter( 0 );
			floorPlanAdapter.swapCursor( cursor );
			// Adapters are notified before the spinner is restored, so the restore sees the new
			// item count.
			MainUtils.notifyAdapters(getActivity(), Collections.singletonList(this.floorAdapter));
			
			// make a 2nd pass to restore any selection from before switching the
			// map mode
			restoreFloorSpinnerSelection();

			// if we're currently in the map fragment, configure the floor spinner
			BaseFragment currentFragment = (BaseFragment)getChildFragmentManager().findFragmentById( R.id.mapModeContainer );
			// Only a MapViewFragment child has its floor spinner configured.
			if (currentFragment instanceof MapViewFragment)
                ((MapViewFragment)currentFragment).configureFloorSpinner();
			
			//Select the saved position
			if( currentFragment instanceof OnBottomBarListener ) {
				// The saved floor is re-sent to the child so that it shows the same floor after
				// the data reloads.
				int selectedItem = getSavedSpinnerPosition();
				((OnBottomBarListener)currentFragment).onBottomBarSpinnerItemSelected(selectedItem);
			}

		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {}

}
