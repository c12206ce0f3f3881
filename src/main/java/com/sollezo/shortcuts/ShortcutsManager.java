package com.sollezo.shortcuts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.arasthel.asyncjob.AsyncJob;
import com.sollezo.ApplicationManager;
import com.sollezo.LocalizationManager;
import com.sollezo.R;
import com.sollezo.eventsmanager.CurrentEventConfigurationProvider;
import com.sollezo.main.BaseActivity;
import com.sollezo.main.FragmentLauncher;
import com.sollezo.main.MainActivity;
import com.sollezo.main.eventbus.BroadcastEvent;
import com.sollezo.meglinks.Meglink;
import com.sollezo.menu.MenuManager;
import com.sollezo.menu.MenuSection;
import com.sollezo.menu.MenuShortcutItem;
import com.sollezo.nativenetworking.NetworkingManager;
import com.sollezo.nativenetworking.NetworkingUtils;
import com.sollezo.nativenetworking.database.Attendee;
import com.sollezo.utils.BroadcastUtils;
import com.sollezo.utils.ColorUtils;
import com.sollezo.utils.Utils;
import com.sollezo.widget.MegTextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 
 * Class that manages which shortcuts to show, and interacts with shortcut views
 * 
 */
public class ShortcutsManager implements View.OnTouchListener, View.OnClickListener
{
	//*** Static vars ***//// 
	public static volatile ShortcutsManager instance;
	
	
	//*** Instance vars ***////
	public WeakReference<Context> appContextRef;  // Avoid holding a strong reference to an instance of Context
	public WeakReference<Context> contextRef;  // Avoid holding a strong reference to an instance of Context
	public Meglink selectedMeglink;
	public Meglink preSelectedMeglink;
	public View shortcutsLayoutView;
	/**
	 * Keyed by item; binding an item already present replaces its view.
	 */
	public HashMap<MenuShortcutItem, View> shortcutViews = new HashMap<MenuShortcutItem, View>();
	/**
	 * -1 means "not counted yet", and applyShortcutState then reloads the shortcuts from
	 * configuration to count them.
	 */
	public int shortcutCount = -1;
	public View selectedShortcutView = null;

	
	////////////////////////////////// ----- Class life cycle & Singleton methods ----- //////////////////////////////////

    /**
     * Creates the manager holding weak references to the context and its application context
     * @param context context used by the manager
     */
	public ShortcutsManager(Context context)
	{
		this.contextRef = new WeakReference<>(context);
		appContextRef = new WeakReference<>(context.getApplicationContext());
	}
	
	
	
	/**
	 * Singleton implementation
     * Keeps the weak pointer to the context
	 */
	public static ShortcutsManager getInstance(Context context)
	{
		// Each call with a non-null context rebinds the existing instance, so the last caller's
		// context is the one used by every later method.
		if (instance != null && context != null)
        {
            instance.contextRef = new WeakReference<>(context);
            instance.appContextRef = new WeakReference<>(context.getApplicationContext());
        }
		else
		{
			// Only creation is synchronized; the double check keeps two threads from both
			// constructing the instance.
			synchronized (ShortcutsManager.class)
			{
				if(instance == null)
				{
					instance = new ShortcutsManager(context);
				}
			}
		}

		
		return instance;
	}

	
	
	/////////////////////////////////// ----- Getter and setter methods ----- ////////////////////////////////////////


	/**
	 * 
	 * Add a shortcut view to hash, so we can found it easily
     *
	 * @param view: that contains shortcut data
	 * @param shortcutItem: shortcut that corresponds a certain view in application
	 */

	public final void putShortcutView(View view, MenuShortcutItem shortcutItem)
	{
		this.shortcutViews.put(shortcutItem, view);
	}
	




	/**
	 * Set a shortcut view state (selected, pressed, normal) for model view management
	 *
	 * @param view: shortcut view
	 * @param state: an state of shortcut view
	 */
	public final void applyShortcutState(View view, ShortcutState state)
	{
		// The background is an ARGB int, and the hex step below drops its first two digits
		// (alpha), e.g. 0xFF336699 gives "#336699"; this gives six digits only when the color
		// prints as eight hex digits, as opaque colors do.
		int backgroundColor = appContextRef.get().getResources().getColor(R.color.shortcut_background_color);
		boolean shouldShowShortcutTexts = true;
		
		// Foreground color matching the background color
		int matchingForegroundColor = ColorUtils.getMatchingForegroundColorForBackgroundColor("#" + Integer.toHexString(backgroundColor).substring(2));  
		
		// Foreground draw (any texts, images, backgrounds, etc) color to paint in normal state (without selected and without pressed)
		int foregroundColor = ColorUtils.getColorWithAlpha(matchingForegroundColor, 1.65f);
		
		// Get number of shortcuts to show
		int nShortcuts = shortcutCount != -1 ? shortcutCount : getShortcuts().size();
		
		// For more than 3 shortcuts with material design enabled, texts are only shown on the selected shortcut
		boolean materialDesignEnabled = CurrentEventConfigurationProvider.isShortcutsMaterialDesignEnabled();
		// With material design on, texts are hidden on non-selected shortcuts once there are 4 or
		// 5 of them; the Selected state always shows its text.
		boolean textsAllowed = (nShortcuts <= 3) || !materialDesignEnabled;
		
		// Pressed keeps the normal foreground and only changes the background tone.
		if(state.equals(ShortcutState.Pressed))
		{
			// Pressed shortcut gets a background tone derived from the foreground color
			backgroundColor = ColorUtils.getColorWithAlpha(matchingForegroundColor, 1.08f);
			shouldShowShortcutTexts = textsAllowed;
		}
		else if(state.equals(ShortcutState.Selected))
		{
    		// Selected shortcut is painted with secondary color
    		foregroundColor = ColorUtils.getSecondaryColor();
		}
		else
		{
			shouldShowShortcutTexts = textsAllowed;
		}

		// Apply states painting and behavior over foreground and background
		applyIconColor(view, foregroundColor, state.equals(ShortcutState.Selected));  // Show shortcut icon highlighted by selected state
		this.updateShortcutText(view, foregroundColor, shouldShowShortcutTexts);
		this.updateBadge(view, foregroundColor);
		
		// Also paint background with normal, pressed or selected state
		view.setBackgroundColor(backgroundColor);
		
		view.invalidate();
	}

	
	
	/**
	 * Sets the badge image and the restricted icon of a shortcut view
	 * @param shortcutView
	 * @param color
	 */
	public final void updateBadge(final View shortcutView, int color) {
		
		if (shortcutView == null){
			return;
		}
		
		// The tag is the MenuShortcutItem set in bindShortcutView.
		final MenuShortcutItem shorcut = (MenuShortcutItem) shortcutView.getTag();
		if (shorcut == null){
			return;
		}
		
        final View badgeLayout = shortcutView.findViewById(R.id.shortcut_badge);
        final ImageView restrictedIcon = (ImageView) shortcutView.findViewById(R.id.restrictedIcon);

		
		// Hide restriction icon by default
		if (restrictedIcon != null){
			// Reset on every call, so a view rebound to a non-restricted item does not keep the
			// lock icon.
			restrictedIcon.setVisibility(View.GONE);
			restrictedIcon.setImageResource(R.drawable.action_lock);
			restrictedIcon.setColorFilter(ColorUtils.getSecondaryColor(), PorterDuff.Mode.SRC_IN);
		}
		
		// Show badge & restricted icon if applies
		if(shorcut.isRestricted()){
            if (restrictedIcon != null)
                restrictedIcon.setVisibility(View.VISIBLE);
			// Restricted shortcuts never load a badge.
			return;
		}
		else{

	    	final String meglinkStyle = shorcut.getStyle();
		    // Load the badge text in background
	    	final AsyncJob.AsyncAction<String> job = new AsyncJob.AsyncAction<String>() {
                @Override
                public String doAsync() {
                	// Runs off the main thread.
                	return MenuManager.getInstance(appContextRef.get()).getBadgeTextForMeglink(shorcut.getMeglink(), meglinkStyle);
                }
	    	};
	    	
	    	// When the badge text is loaded show the badge image
	    	final AsyncJob.AsyncResultAction<String> jobResult = new AsyncJob.AsyncResultAction<String>() {
					@Override
					public void onResult(String result) {
						// A null or empty badge text hides the badge layout.
						if (TextUtils.isEmpty(result)){
							if (badgeLayout != null)
								badgeLayout.setVisibility(View.GONE);
							return;
						}
						int actualCount = 0;
						// The capped "99+" counts as 99; any other text must be a plain integer or
						// parseInt throws.
						if ("99+".equalsIgnoreCase(result)){
							actualCount = 99;
						} else {
							actualCount = TextUtils.isEmpty(result) ? 0 : Integer.parseInt(result);
						}
					
						// "0" shows no badge.
						if (actualCount == 0){
							if (badgeLayout != null)
								badgeLayout.setVisibility(View.GONE);
							return;
						}
						else{
							if (badgeLayout == null)
								return;
								
							badgeLayout.setVisibility(View.VISIBLE);
							
							// Show badge text as image
                            ImageView image = (ImageView) shortcutView.findViewById(R.id.badge_image);

							// The image size comes from an integer resource whose name is "xsmall"
							// followed by the app's font style.
							int xsmallDimension = appContextRef.get().getResources().getInteger(Utils.getResourcesInteger("xsmall".concat(ApplicationManager.getInstance(appContextRef.get()).getFontStyle())));
							// The badge text itself, not the parsed count, is what gets passed for
							// rendering.
							NetworkingUtils.setupItemImageUrlWithPlaceHolder(appContextRef.get(), image, result, null, xsmallDimension);							
						}
					}
		    	};
	    	
		    // Start loading the badge
			new AsyncJob.AsyncJobBuilder<String>()
				.doInBackground(job)
				.doWhenFinished(jobResult)
				.create()
				.start();
    	}	
	}

	
	/**
	 * Clean unused shortcut views to avoid possible inconsistencies between states and layouts
	 */
	public void clearShortcutViews()
	{
	    this.shortcutViews.clear();  // From now shortcuts views are not mapped with any view (due to all will be deleted)
	    // Forces the next applyShortcutState to recount from configuration.
	    this.shortcutCount = -1;  // Clear shortcut counting number also
		
		// Clean unused shortcut views
	    for(int i=0; i < 5; i++)
	    {
			int shortcutId = appContextRef.get().getResources().getIdentifier("shortcut" + i, "id", appContextRef.get().getPackageName());			
	    	View shortcutLayout = shortcutsLayoutView.findViewById(shortcutId);
	    	shortcutLayout.setVisibility(View.GONE);  // Reset views to default state as invisible for model view consistency
	    }
	}
	
	
	
	/**
	 * Customizes shortcut views visual and behavior attributes
	 */
	public void customizeShortcutViews(){

		// Any exception, such as a missing slot, is only printed, and binding stops at the failing
		// index.
		try {
			// Obtain shortcuts and bind them as layout buttons depending on number of available
	        ArrayList<MenuShortcutItem> shortcuts = getShortcuts();
			// Set before binding so each applyShortcutState call in bindShortcutView uses this
			// count instead of reloading configuration per view.
			this.shortcutCount = shortcuts.size();
	        for(int i=0; i < this.shortcutCount; i++){
	        	bindShortcutView(shortcuts.get(i), i);
	        }
	        
	        // Same value as the field of the same name, read through the getter.
	        View selectedShortcutView = getSelectedShortcutView();
	        if (selectedShortcutView != null){
	        	MenuShortcutItem selectedShortcutItem = (MenuShortcutItem) selectedShortcutView.getTag();
				// Reapplies the current selection to the freshly bound views; this also makes the
				// pre-selected meglink equal to the selected one.
				setShortcutSelected(selectedShortcutItem.getMeglink());
			}
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	
	/** 
	 * Set an icon paint color
	 * @param view
	 * @param color to apply
	 */
	public final void applyIconColor(View view, int color, boolean applyHighlightIcon) {

		MenuShortcutItem shortcutItem = (MenuShortcutItem) view.getTag();
		if (shortcutItem == null){
			return;
		}
		
		// Load the icon that will be displayed
		Drawable icon = shortcutItem.getShortcutNormalDrawable(appContextRef.get());
		Drawable iconHighlighted = shortcutItem.getShortcutHighlightedDrawable(appContextRef.get());
		// Falls back to the normal icon when no highlighted drawable exists.
		if (applyHighlightIcon && iconHighlighted != null){
			icon = iconHighlighted;
		}
		
        // Obtain drawable base image and applies tint if necessary
		if (icon == null){
			return;
		}
		// Mutate first so the color filter does not spread to other drawables sharing the same
		// state.
		icon.mutate();
		icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);

        ImageView iconImageView = ((ImageView) view.findViewById(R.id.shortcut_image));

        if (iconImageView != null) {
            iconImageView.setImageDrawable(icon);
        }

	}
	

	/**
	 * 
	 * Customize shortcut title text and color
     *
	 * @param view
	 * @param textColor: color to paint
	 */
	public final void updateShortcutText(View view, int textColor, boolean shouldShowTexts)
	{
		
		// The bar shows the shortcut's own title; onClick uses the matching menu title instead.
		String shortcutTitle = LocalizationManager.getString(((MenuShortcutItem)view.getTag()).getTitle()); 
		if (shouldShowTexts)
		{

			view.findViewById(R.id.shortcut_text).setVisibility(View.VISIBLE);  // Show title view
			
			((MegTextView) view.findViewById(R.id.shortcut_text)).setText(shortcutTitle);
			((MegTextView) view.findViewById(R.id.shortcut_text)).setTextColor(textColor);
		}
		else
		{
			view.findViewById(R.id.shortcut_text).setVisibility(View.GONE);  // Hide title view
		}
		
	}

	
	
	/**
	 * Bind a concrete shortcut item with its shortcut view
     *
	 * @param shortcutItem: item data
	 * @param i: index (priority) position of shortcut
	 */
	public final void bindShortcutView(MenuShortcutItem shortcutItem, int i)
	{
		// i must be 0 to 4; for other values no id is found and findViewById returns null.
		int shortcutId = appContextRef.get().getResources().getIdentifier("shortcut" + i, "id", appContextRef.get().getPackageName());
		View shortcutLayout = shortcutsLayoutView.findViewById(shortcutId);

		shortcutLayout.setTag(shortcutItem);  // We can reference concrete item from any shortcut view
		// The default tag holds the item, the R.id.shortcut tag holds its index.
		shortcutLayout.setTag(R.id.shortcut, i);  // We set shortcut ordering index just for later use
		shortcutLayout.setOnTouchListener(this);  // Set an instance to get event of touching concrete shortcut
		shortcutLayout.setOnClickListener(this);
		shortcutLayout.setVisibility(View.VISIBLE);  // Always show shortcut when it is configured
        shortcutLayout.setContentDescription(shortcutItem != null && shortcutItem.getMeglink() != null ? shortcutItem.getMeglink().getLink() : null);
        this.putShortcutView(shortcutLayout, shortcutItem);

        // Default paint for all shortcuts when no shortcut is currently selected
		if (this.getSelectedShortcutView() == null){
			this.applyShortcutState(shortcutLayout, ShortcutState.Default);
		}
	}

	
	
	/**
	 * Method to obtain currently selected shortcut view (if exists)
	 */
	public final View getSelectedShortcutView(){
		return this.selectedShortcutView;
	}
	

	
	/**
	 * Get the shortcut meglink previous selected (when exists)
	 */
	public Meglink getShortcutMeglinkPreSelected()
	{
		return this.preSelectedMeglink;
	}



    /**
     * Get a current selected meglink on Shortcut Bar
     *
     * @return Selected Meglink
     */
    public Meglink getShortcutMeglinkSelected()
	{
		return this.selectedMeglink;
	}

	
	
	/**
	 * Get current shortcuts
	 * @return a modifiable shortcuts list
	 */
	public ArrayList<MenuShortcutItem> getShortcuts(){
		ArrayList<MenuShortcutItem> shortcuts = new ArrayList<>();
		try
		{
			// If this throws, the empty list created above is returned.
			shortcuts = CurrentEventConfigurationProvider.getHomeJson(contextRef.get());
			
			// Show 5 shortcuts as maximum
			if (shortcuts.size() > 5){
				// Keeps the first five, e.g. 7 configured gives items 0 to 4, copied so the result
				// is not a view over the configuration's list.
				List<MenuShortcutItem> rSub = shortcuts.subList(0, 5); 
				shortcuts = new ArrayList<>(rSub.size());
				shortcuts.addAll(rSub);
			}
		} catch(Exception e){
			e.printStackTrace();
		}
		return shortcuts;
	}

    /**
     * Get view controller that manages shortcuts visual behaviors
     */
    public ShortcutsReadModeView getShortcutsLayoutView() {
        // Only a MainActivity is searched for the bar; any other context gives null.
        if (contextRef.get() == null)
        {
            return null;
        }
        else if (!(contextRef.get() instanceof MainActivity))
        {
            return null;
        }

        return (ShortcutsReadModeView) ((BaseActivity) contextRef.get()).findViewById(R.id.shortcutsBar);
    }



	/**
	 * Obtains a link title from the menu items with the same link
     *
	 * @param shortcutItem
	 * @return String menu title for that link
	 */
	public final String getShortcutTitle(MenuShortcutItem shortcutItem){
        String shortcutTitle = shortcutItem.getTitle();
		try
		{
			List<MenuSection> menuSections = CurrentEventConfigurationProvider.getMenuSectionsList(contextRef.get());
			if (menuSections == null)
            {
                return shortcutTitle;
            }
			
			// For each menu sections obtain its menu items
			for (MenuSection menuSection : menuSections)
			{
				if (menuSection == null)
                {
                    continue;
                }
				
				ArrayList<MenuShortcutItem> menuShortcutItems = menuSection.getMenuItems();
				if (menuShortcutItems == null)
                {
                    continue;
                }
				
				// For each menu item, obtain its title matching links
				for (MenuShortcutItem menuItem : menuShortcutItems)
				{
					if (menuItem == null)
                    {
                        continue;
                    }
					
					String menuItemLink = null;
					if(menuItem.getMeglink() != null) menuItemLink = menuItem.getMeglink().getLink(); 
					
					// A shortcut without a meglink throws here; the catch below then returns the
					// shortcut's own title.
					String shortcutItemLink = shortcutItem.getMeglink().getLink();
					// Case-insensitive, and the first matching item over all sections wins.
					if (menuItemLink != null && menuItemLink.equalsIgnoreCase(shortcutItemLink)) 
					{
						String menuTitle = menuItem.getTitle();
						return ((menuTitle == null) ? shortcutTitle : menuTitle);
					}
				}
			}
		} catch(Exception e){
			e.printStackTrace();
		}
		return shortcutTitle;   // If no menu item matches, the shortcut's own title is used
	}
	
	
	
	/**
	 * Hide the shortcuts bar layout
	 */
	public void hideShortcutsBar()
	{
        if (contextRef.get() == null)
        {
            return;
        }
		else if (!(contextRef.get() instanceof MainActivity))
		{
			return;
		}

		MainActivity activity = ((MainActivity) contextRef.get());
		View shortcutsLayout = activity.findViewById(R.id.shortcutsBar);
		shortcutsLayout.setVisibility(View.GONE);
	}
	
	
	
	/**
	 * Detects if a link is Attendee profile link to resolve correct similarity (when logged)
	 *
	 * @param shortcutLink: link from shortcut item
	 * @param selectedLink: link pressed to open (or link matched with event link when app starts)
     *
	 * @return true if are a profile link and false if are not (or any error)
	 */
	public final boolean isNetworkingProfileLink(String shortcutLink, String selectedLink)
	{
		
		if (selectedLink == null)
        {
            return false;
        }
		else if (shortcutLink == null)
        {
            return false;
        }
		else if (contextRef.get() == null)
		{
			return false;
		}
		
		Attendee loggedAttendee = NetworkingManager.getInstance(contextRef.get()).getLoggedAttendee();
		if (loggedAttendee == null)
        {
            return false;
        }
		else if ((shortcutLink.contains("networking/my_profile") || selectedLink.contains("networking/my_profile"))
				&& (shortcutLink.contains(loggedAttendee.getUuid()) || selectedLink.contains(loggedAttendee.getUuid())))
		{
            return true;
        }

		return false;
		
	}
	
	
	
	/**
	 * Obtains if a app link matches with any shortcut link for selection
	 * @param shortcutMeglink: current shortcut meglink
	 * @param pressedMeglink: selected meglink or opened meglink by event
	 * @return boolean value of matching
	 */
	public boolean isShortcutMeglinkSelected(Meglink shortcutMeglink, Meglink pressedMeglink)
	{
		if (shortcutMeglink == null || shortcutMeglink.getLink() == null)
		{
			return false;
		}
		else if (pressedMeglink == null || pressedMeglink.getLink() == null)
		{
			return false;
		}
		
		// Match total similarity and particular similarity for collections and previews
		if(shortcutMeglink.equals(pressedMeglink))
		{
			return true;
		}
		else
		{
			// From here entity and action must be non-null on both meglinks; nothing below catches
			// a failure.
			boolean entitiesMatch = shortcutMeglink.getEntity().equals(pressedMeglink.getEntity());
			boolean actionsMatch = pressedMeglink.getAction().equalsIgnoreCase(shortcutMeglink.getAction());

			if(
                    shortcutMeglink.getLink().equals(pressedMeglink.getLink())  // Shortcut Url matches with selected Url (normal shortcut)
                    || (entitiesMatch && actionsMatch && (pressedMeglink.isCollection() || pressedMeglink.isPreview()))  // Collections and previews match by entity and action only
                    || isNetworkingProfileLink(shortcutMeglink.getLink(), pressedMeglink.getLink())  // link selected and item corresponds to My profile link and logged user uuid
            )
			{
				return true;
			}
		}
		
		return false;
	}
	
	
	
	/**
	 * Set a meglink pre-selected (previously selected) to get info about shortcut similar presence
	 * @param meglink
	 */
	public final void setShortcutMeglinkPreSelected(Meglink meglink)
	{
		this.preSelectedMeglink = meglink;
	}
	
	
	
	/**
	 * Set a meglink selected to get info about shortcut similar presence
	 * @param meglink
	 */
	public final void setShortcutMeglinkSelected(Meglink meglink)
	{
		this.selectedMeglink = meglink;
	}



	/** 
	 * Set a shortcut view as selected instance member (point to concrete shortcut view)
	 */
	public final void setSelectedShortcutView(View shortcutView)
	{
		this.selectedShortcutView = shortcutView;
	}
	


	
	/////////////////////// ------  Layout and navigation methods ------ //////////////////////////
	
	/**
	 * Manage the pressing over a shortcut ImageButton to paint and navigate by link
	 */
	@Override
	public void onClick(View view)
	{
		if (view == null){
			return;
		}
		
		MenuShortcutItem shortcutItem = (MenuShortcutItem) view.getTag();
		if (shortcutItem == null){
			return;
		}
		
		Meglink shortcutMeglink = shortcutItem.getMeglink();
		String menuTitle = getShortcutTitle(shortcutItem);  // Title is taken from the menu item with the same link
		
		// Always mark the shortcut as selected when link is launched
		this.setShortcutSelected(shortcutMeglink);

		if (contextRef.get() == null)
		{
			return;
		}
		else if (!(contextRef.get() instanceof Activity))
		{
			return;
		}
		
		// Starts intent by menu item link and title selection
		Bundle bundle = new Bundle(); 
    	bundle.putString("TITLE_BUNDLE", menuTitle);
    	
		if (shortcutItem.getRestrictedItem() != null)
		{
			// Sets the restricted item on the shortcut's own Meglink object, so it stays on that
			// object after this call.
			shortcutMeglink.setRestrictedItem(shortcutItem.getRestrictedItem());
		}
		
    	bundle.putParcelable("MEGLINK_BUNDLE", shortcutMeglink);
    	
    	bundle.putBoolean("CLEAN_SUB_BACKSTACK", true);
    	
    	FragmentLauncher.handleMeglink((Activity) contextRef.get(), bundle);  // Starts activity that corresponds to that link
	}

	
	
	/**
     * Paints the shortcut as pressed while touched, and restores its selected or default state on release
     */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// On DOWN event button will be PRESSED
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			this.applyShortcutState(v, ShortcutState.Pressed);
		}
		else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
		{
			// Identity comparison with the view chosen in setShortcutSelected.
			if(this.getSelectedShortcutView() == v)
			{
				this.applyShortcutState(v, ShortcutState.Selected);
			}
			else
			{
				this.applyShortcutState(v, ShortcutState.Default);
			}
		}
		
		// Returning false leaves the event to the view, so onClick still fires.
		return false;
	}
	
	
	
	/**
	 * Set a shortcut meglink as selected if they match by a link domain or others
	 * @param meglink
	 */
	public void setShortcutSelected(Meglink meglink)
	{
		// A null meglink keeps both the current and previous selection unchanged.
		if(meglink == null)
		{
			return;
		}
		
		// Points to last previous selected
		setShortcutMeglinkPreSelected(this.getShortcutMeglinkSelected());
		
		// Points to currently selected shortcut on application
		setShortcutMeglinkSelected(meglink);
		
		// Cleared first, so no view stays selected if none matches; if several match, the last one
		// iterated wins, and HashMap iteration order is unspecified.
		setSelectedShortcutView(null);  // Nullify selected shortcutView for restore states of them
		
		// Match selected by links that matches
		if (shortcutViews.size() > 0){
			
			Iterator<Map.Entry<MenuShortcutItem, View>> shortcutsIter = shortcutViews.entrySet().iterator();
	        while (shortcutsIter.hasNext())
	        {
	        	Map.Entry<MenuShortcutItem, View> pairs = shortcutsIter.next();
	        	MenuShortcutItem shortcutItem = pairs.getKey();
	        	View shortcutView = pairs.getValue();
	        	
	        	// Match selected view with the shortcut view whose link matches
	        	if (isShortcutMeglinkSelected(shortcutItem.getMeglink(), meglink)){
	        		setSelectedShortcutView(shortcutView);
	        		this.applyShortcutState(shortcutView, ShortcutState.Selected);
	        	} else {
	        		this.applyShortcutState(shortcutView, ShortcutState.Default); // Restore all not selected shortcuts as normal state	        	
	        	}
	        }
		}
		
		// Send broadcast to update slider menu
		BroadcastUtils.sendBroadcastEvent(BroadcastEvent.BroadcastEventAction.UPDATE_MENU);
		
		if (this.shortcutsLayoutView != null)
		{
			this.shortcutsLayoutView.invalidate();
		}
		
	}
	
	
	
	/**
	 * Set the shortcuts layout view (usually this is the shortcutBarView)
	 */
	public void setShortcutsLayoutView(View shortcutsLayoutView)
	{
		this.shortcutsLayoutView = shortcutsLayoutView;
	}
	
	
	
	/**
	 * Shows the shortcuts bar layout
	 */
	public void showShortcutsBar()
	{
        if (contextRef.get() == null)
        {
            return;
        }
		else if (!(contextRef.get() instanceof MainActivity))
		{
			return;
		}
		
		MainActivity activity = ((MainActivity) contextRef.get());
		View shortcutsLayout = activity.findViewById(R.id.shortcutsBar);
		shortcutsLayout.setVisibility(View.VISIBLE);
	}
	
	
	
	////////////////////////////// ------ Helper classes ------ //////////////////////////////
	public enum ShortcutState
	{
		Default,
		Pressed,
		Selected;
	}
}
