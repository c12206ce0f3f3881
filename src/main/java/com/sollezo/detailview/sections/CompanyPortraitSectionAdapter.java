/*
 * Renders one portrait section from the first row of the bound cursor: HTML text, an optional
 * image and a read-more toggle. getView reuses a single cached view, picks summary or full text
 * from the expanded flag and the two text columns, then binds text and image. The read-more
 * button's onClick flips expanded and refreshes both this adapter and the parent
 * DetailViewAdapter. On collapse it moves the detail list to groupPosition, which the owner sets
 * through setGroupPosition.
 */
package com.sollezo.detailview.sections;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollezo.R;
import com.sollezo.adapters.DetailViewAdapter;
import com.sollezo.adapters.MegCursorAdapter;
import com.sollezo.database.generated.EntityColumns;
import com.sollezo.database.generated.EntityColumns.BOOTH;
import com.sollezo.detailview.DetailViewFloatingGroupExpandableListView;
import com.sollezo.utils.HtmlUtils;
import com.sollezo.utils.ImageUtils;
import com.sollezo.utils.MainUtils;
import com.sollezo.widget.ReadMoreButton;

import java.util.Arrays;
import java.util.List;

public class CompanyPortraitSectionAdapter extends MegCursorAdapter implements View.OnClickListener {

	public Context                  context;
	/**
	 * Inflated once and returned for every position, with convertView ignored, so the section
	 * keeps one view and its state.
	 */
	public View 					sectionView;
	public DetailViewAdapter 		adapter;
	public boolean 					expanded = false;
	/**
	 * Group index the list moves to on collapse; it stays 0 unless setGroupPosition is called.
	 */
	public int						groupPosition;
	
	public CompanyPortraitSectionAdapter(final Context context, final DetailViewAdapter adapter) {
		
		super(context, 0, null, new String[] {}, new int[] {}, 0);
		this.context = context;
		this.adapter = adapter;
	}

	@Override
	public View getView(final int position, final View convertView, ViewGroup parent) {

		if (sectionView == null) {

			sectionView =  View.inflate(context, R.layout.detail_view_section_portrait, null);
		}
		
		Cursor cursor = getCursor();

		String html = null;
		
		if (cursor != null && !cursor.isClosed()) {

			if (cursor.getCount() > 0) {

				if (cursor.moveToFirst()) {

					String portraitText 	= cursor.getString(cursor.getColumnIndex(BOOTH.PORTRAIT_TEXT));
					String portraitSummary 	= cursor.getString(cursor.getColumnIndex(BOOTH.PORTRAIT_SUMMARY));
					
					// With both columns filled, the summary shows first and the button toggles to
					// the full text. Text alone is shown in full with no button bound, and any
					// other case, including summary only, shows an empty string.
					if (!TextUtils.isEmpty(portraitText) && !TextUtils.isEmpty(portraitSummary)) {
					
						html = expanded ? portraitText : portraitSummary;
						bindReadMoreButton();
						
					} else if (TextUtils.isEmpty(portraitSummary) && !TextUtils.isEmpty(portraitText)) {
						
						html = portraitText;
					
					} else {
						
						html = "";
					}
					
					bindPortraitText(html);
					
					// Runs only after moveToFirst succeeded, which bindPortraitImage relies on
					// because it reads the cursor without moving it.
					bindPortraitImage();
				}
			}
		}
		
		return sectionView;
	}

	public final void bindPortraitText(final String html) {
		
		TextView webview = (TextView) sectionView.findViewById(R.id.portrait_text);
		webview.setVisibility(View.VISIBLE);

		webview.setLinksClickable(true);
		HtmlUtils.bindHtmlToTextView(context, html, webview);
	}

	public final void bindPortraitImage() {
		
		if (sectionView == null) {
			
			return;
		}
		
		ImageView imageView = (ImageView) sectionView.findViewById(R.id.portrait_image);

		// Hidden first so an image left from an earlier bind does not stay when the URL is now
		// empty.
		imageView.setVisibility(View.GONE);
		
		Cursor cursor = getCursor();
			
		String portraitImage = cursor.getString(cursor.getColumnIndex(BOOTH.PORTRAIT_IMAGE_FULL_URL));
		
		if (!TextUtils.isEmpty(portraitImage)) {
			
			imageView.setVisibility(View.VISIBLE);
			
			ImageUtils.loadImage(context, portraitImage, null, imageView);
			imageView.requestLayout();
		}
	}

	public final void bindReadMoreButton() {
		
		ReadMoreButton btnReadMore = (ReadMoreButton) sectionView.findViewById(R.id.read_more);
		btnReadMore.setOnClickListener(this);
		btnReadMore.setVisibility(View.VISIBLE);
		
		if (expanded) {
			
			btnReadMore.setContentExpanded();
			
		} else {
			
			btnReadMore.setContentCollapsed();
		}
	}

	@Override
	public void onClick(View v) {
		
		expanded = !expanded;
		
		List<Object> adapters = Arrays.asList((Object) this, (Object) adapter);
		MainUtils.notifyAdapters(context, adapters);

		// Finds the list through the activity, so context must be the Activity that hosts
		// detail_view_list.
		DetailViewFloatingGroupExpandableListView listView = (DetailViewFloatingGroupExpandableListView) ((Activity) context).findViewById(R.id.detail_view_list);
		
		// Only a collapse moves the list, selecting the section's group after the long text
		// shrinks.
		if (!expanded) {
			
			listView.setSelectedGroup(groupPosition);
		}
	}

	public void setGroupPosition(final int position) {

		this.groupPosition = position;
	}
}
