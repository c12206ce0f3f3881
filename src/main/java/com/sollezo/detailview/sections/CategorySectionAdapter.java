/*
 * Shows each category from the default category list as a tappable button, and stores the one the
 * user picks on the bound scan. getView tags each row with its category and position and makes it
 * clickable only while connected. It then hands styling to bindCategoryView, which colors and
 * outlines the button that matches the scan's stored category and sets margins through
 * applyButtonMargins. A tap reaches onClick, which passes the tagged category to updateCategory to
 * save the scan, flag categories as modified and start a sync, then asks for this adapter to be
 * refreshed so the new selection is drawn. connected starts false, so rows stay disabled until
 * setIsConnected(true) is called and the list is redrawn.
 */
package com.sollezo.detailview.sections;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollezo.LocalizationManager;
import com.sollezo.R;
import com.sollezo.adapters.MegCursorAdapter;
import com.sollezo.scan.ScanUtils;
import com.sollezo.scan.ScansManager;
import com.sollezo.scan.database.Scan;
import com.sollezo.scan.database.ScansQueries;
import com.sollezo.scan.list.ScanCategory;
import com.sollezo.utils.ColorUtils;
import com.sollezo.utils.MainUtils;
import com.sollezo.utils.Utils;
import com.sollezo.widget.MegTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CategorySectionAdapter extends MegCursorAdapter implements View.OnClickListener {

	public Context 						context;
	public Scan 						scan;
	/**
	 * Read on every bind; false, the default, greys the buttons and removes their click listener.
	 */
	public boolean						connected;

	/**
	 * Filled once in the constructor; getCount, getItem and the last-row margin check all index
	 * into it, so row positions are list indexes.
	 */
	public ArrayList<ScanCategory>		categories;

	public CategorySectionAdapter(final Context context, final Scan scan) {
		
		// No cursor and empty from/to arrays are passed because rows come from categories; that is
		// why getItem, getItemId and getCount are overridden.
		super(context, R.layout.primary_action_button_layout, null, new String[] {}, new int[] {}, 0);
		
		this.context = context;
		this.categories = ScanUtils.getDefaultCategoriesList(context);
		this.scan = scan;
	}
	
	@Override
	public Object getItem(int position) {
		
		return categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}
	
	@Override
	public int getCount() {
		
		return categories.size();
	}

	@Override
	public View getView(final int position, final View convertView, ViewGroup parent) {
		
		View view = convertView;
		
		if (view == null) {
			
			view =  View.inflate(context, R.layout.primary_action_button_layout, null);
		}
		
		ScanCategory category = categories.get(position);
		// The category is the plain tag that onClick reads back, and the position goes under its
		// own key so both are kept on the view.
		view.setTag(category);
		view.setTag(R.id.position, position);
		
		if (connected) {
			
			view.setOnClickListener(this);
			
		} else {
			
			// Marking the view pressed and clearing its listener leaves it inert while not
			// connected.
			view.setPressed(true);
			view.setOnClickListener(null);
		}
		
		String currentCategory = scan.getCategory();
		// A missing category, stored as null or as the text "null", is written back as new_contact
		// with the scan's existing sync timestamp. This check runs on every row bind, and each run
		// saves and syncs until the stored value is replaced.
		if (currentCategory == null || currentCategory.equals("null")) {

			updateCategory(new ScanCategory(context, ScanCategory.CategoryType.new_contact), scan.getSyncCategoryTimestamp());
		}
		
		bindCategoryView(view, category, position);
		
		return view;
	}

	public final void bindCategoryView(final View view, final ScanCategory category, final int position) {

		view.setVisibility(View.VISIBLE);
		
		ImageView buttonIcon = (ImageView) view.findViewById(R.id.button_icon);
		buttonIcon.setVisibility(View.GONE);
			
		String currentCategory;
		if (scan != null) {
			currentCategory = scan.getCategory();
		} else {
			currentCategory = null;
		}
		
		// The same fallback is applied locally, so new_contact renders as selected even when the
		// scan is null.
		if (currentCategory == null || currentCategory.equals("null")) {
			
			currentCategory = ScanCategory.CategoryType.new_contact.name();
		}
		
		// Compared without regard to case against the enum name, which is the form updateCategory
		// stores.
		boolean selected = currentCategory.equalsIgnoreCase(category.getCategoryType().name());

		int color;
		
		if (!connected) {
			
			Resources resources = context.getResources();
			color = resources.getColor(R.color.detail_view_disable_button_color);
			
		} else {
			
			color = ColorUtils.getPrimaryColor();
		}

		// The selected button always takes the secondary foreground color, overriding both the
		// disabled and the primary color.
		if (selected) {
			
			color = ColorUtils.getSecondaryForegroundColor();
		}
		
		Drawable drawable = category.getDrawable();
		String title = category.getTitle();
		
		if (drawable != null) {

			buttonIcon.setVisibility(View.VISIBLE);
			buttonIcon.setImageDrawable(drawable);
			buttonIcon.setColorFilter(color);
		}
		
		TextView buttonText = (MegTextView) view.findViewById(R.id.button_text);
		buttonText.setText(LocalizationManager.getString(title));
		buttonText.setTextColor(color);
		
		View backgroundView = view.findViewById(R.id.button_layout);
		
		// A StateListDrawable uses the first entry whose states all apply, so an enabled, pressed,
		// selected or focused view shows the secondary fill. Only a view with none of these states
		// falls through to normalState.
		if (selected) {
			
			int stokeWidth = Utils.dpToPx(1, context);
			int strokeColor = context.getResources().getColor(R.color.detail_view_button_stroke_color);
			int cornerRadius = (int) context.getResources().getDimension(R.dimen.card_view_corner_radius);

			GradientDrawable selectedState = new GradientDrawable();
			selectedState.setColor(ColorUtils.getSecondaryColor());
			selectedState.setShape(GradientDrawable.RECTANGLE);
			selectedState.setStroke(stokeWidth, strokeColor);
			selectedState.setCornerRadius(cornerRadius);

			GradientDrawable normalState = new GradientDrawable();
			normalState.setColor(context.getResources().getColor(R.color.detail_view_button_background_color));
			normalState.setShape(GradientDrawable.RECTANGLE);
			normalState.setStroke(stokeWidth, strokeColor);
			normalState.setCornerRadius(cornerRadius);

			StateListDrawable bgDrawable = new StateListDrawable();
			bgDrawable.addState(new int[] {android.R.attr.state_pressed}, selectedState);
			bgDrawable.addState(new int[] {android.R.attr.state_selected}, selectedState);
			bgDrawable.addState(new int[] {android.R.attr.state_enabled}, selectedState);
			bgDrawable.addState(new int[] {android.R.attr.state_focused}, selectedState);
			bgDrawable.addState(new int[] {}, normalState);

			backgroundView.setBackground(bgDrawable);
			
		} else {

			// Buttons that are not selected use the shared selector resource.
			backgroundView.setBackground(context.getResources().getDrawable(R.drawable.card_view_background_selector));
		}
		
		applyButtonMargins(view, position);
	}

	@SuppressLint("NewApi")
	public final void applyButtonMargins(final View view, final int position) {

		View button 	= view.findViewById(R.id.button_layout);
		ViewGroup.MarginLayoutParams	params = (ViewGroup.MarginLayoutParams) button.getLayoutParams();
		
		if (params != null) {

			// Every row first gets the standard bottom margin, so a recycled view that was last
			// before is reset.
			int bottomMargin = (int) context.getResources().getDimension(R.dimen.detail_view_button_margin_bottom);

			params.setMargins(0, 0, 0, bottomMargin);
			button.setLayoutParams(params);
		}

		// The last row, e.g. position 3 of 4 categories, gets the detail_view_margin_top_bottom
		// dimension as its bottom margin instead.
		if(categories.size()-1 == position) {
			button 	= view.findViewById(R.id.button_layout);
			params = (ViewGroup.MarginLayoutParams) button.getLayoutParams();
			if(params != null) {
				int bottomMargin = (int) context.getResources().getDimension(R.dimen.detail_view_margin_top_bottom);
				params.setMargins(0, 0, 0, bottomMargin);
				button.setLayoutParams(params);
			}
		}
	}
	
	@Override
	public void onClick(final View view) {
		
		if (view == null) {
			
			return;
		}
		
		// This is the tag set in getView, so a click carries the category of the row as last
		// bound.
		ScanCategory category = (ScanCategory) view.getTag();
		
		// The click time becomes the category's sync timestamp.
		updateCategory(category, System.currentTimeMillis());
		
		List<Object> adapters = Collections.singletonList((Object) this);
		// Refreshing this adapter rebinds every row, so the selected styling moves to the tapped
		// button.
		MainUtils.notifyAdapters(context, adapters);
	}
	
	/**
	 * Does nothing for a null category or scan. Otherwise it writes the enum name and timestamp to
	 * the scan, saves it, marks scan categories modified and calls performSync(false).
	 */
	public final void updateCategory(final ScanCategory category, final long timestamp) {
		
		if (category == null) {
			
			return;
		}
		
		if (scan == null) {
			
			return;
		}
		
		scan.setCategory(category.getCategoryType().name());
		scan.setSyncCategoryTimestamp(timestamp);
		ScansQueries.getInstance(context).insertOrUpdateScan(scan);
		
		ScansManager.getInstance(context).setScansCategoryModified(true);
		ScansManager.getInstance(context).performSync(false);
	}

	public void setIsConnected(final boolean connected) {
		
		this.connected = connected;
	}
}
