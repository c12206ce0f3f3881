/*
 * Renders a one-row detail-view section that either prompts the user to add a note or shows the
 * stored note for the current item, and passes taps on to a listener manager. Each getView call
 * first resets the row to the "add a note" state. It then looks up the note through the uuid of
 * the adapter's meglink and switches to the note text and an edit icon only when the note's title
 * or body has text. Taps reach the manager only after setOnClickListenersManager has supplied one.
 */
package com.sollezo.detailview.sections;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollezo.LocalizationManager;
import com.sollezo.R;
import com.sollezo.adapters.MegCursorAdapter;
import com.sollezo.detailview.DetailViewActionListenerManager;
import com.sollezo.favorites.Note;
import com.sollezo.meglinks.Meglink;
import com.sollezo.user_database.NotesQueries;
import com.sollezo.utils.ColorUtils;

/**
 * an adapter to show a text for adding notes at an item's detail view
 *
 */
public class NoteSectionAdapter extends MegCursorAdapter implements View.OnClickListener {

	public Context context;
	
	/**
	 * callbacks listener manager
	 */
	public DetailViewActionListenerManager actionListenerManager;
	
	public NoteSectionAdapter(Context context) {
		// The cursor is null and the column and view arrays are empty, because getView builds the
		// row by hand instead of mapping cursor columns.
		super(context, R.layout.detail_view_note_section, null, new String[] {}, new int[] {}, 0);
		
		this.context = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View returnView = convertView;
		
		if (returnView == null) {
			returnView = View.inflate(this.context, R.layout.detail_view_note_section, null);
		}
		
		if (returnView == null) {
			return null;
		}
		
		// set the on click listener
		returnView.setOnClickListener(this);
		
		// get the views
		TextView noteText = (TextView) returnView.findViewById(R.id.note_text);
		if (noteText == null) {
			return returnView;
		}
		
		// The row is reset to the add-note state on every bind, because a recycled convertView may
		// still show an earlier item's note.
		noteText.setVisibility(View.GONE);
		
		TextView addNoteText = (TextView) returnView.findViewById(R.id.add_note_text);
		if (addNoteText == null) {
			return returnView;
		}
		
		addNoteText.setVisibility(View.VISIBLE);
		addNoteText.setText(LocalizationManager.getString("add_a_note"));

		ImageView noteIcon = (ImageView) returnView.findViewById(R.id.note_icon);
		if (noteIcon == null) {
			return returnView;
		}
		
		// set the icon, and its size based on the desired height
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) noteIcon.getLayoutParams();
		// The cast requires note_icon to sit inside a RelativeLayout.
		layoutParams.height = (int) this.context.getResources().getDimension(R.dimen.detail_view_icon_button_size);
		layoutParams.width = (int) this.context.getResources().getDimension(R.dimen.detail_view_icon_button_size);
		noteIcon.setLayoutParams(layoutParams);
		noteIcon.setImageResource(R.drawable.action_note);
		noteIcon.setColorFilter(ColorUtils.getPrimaryColor(), PorterDuff.Mode.SRC_IN);
		
		// get the note as the desired text to show
		Meglink meglink = getMeglink();
		// Without a meglink there is no uuid to look up, so the add-note prompt stays.
		if (meglink == null) {
			return returnView;
		}
		
		// get the uuid
		String uuid = meglink.getUuid();
		
		// get the note
		Note noteForUuid = NotesQueries.getInstance(context).getNoteFromUuid(uuid);
		
		if (noteForUuid == null) {
			return returnView;
		}
		
		// For example, title "Agenda" and body "Bring slides" give "Agenda\nBring slides\n", which
		// keeps the trailing newline; a note with only a body gives just "Bring slides\n".
		StringBuilder sb = new StringBuilder();
		
		// check the title first
		String title = noteForUuid.getTitle();
		String body = noteForUuid.getBody();
		
		if (!TextUtils.isEmpty(title)) {
			sb.append(title).append("\n");
		}
		
		if (!TextUtils.isEmpty(body)) {
			sb.append(body).append("\n");
		}
		
		String noteString = sb.toString();
		
		// no title and no body, keep the add note text
		if (TextUtils.isEmpty(noteString)) {
			return returnView;
		}

		// a note exists, change the views
		addNoteText.setVisibility(View.GONE);
		noteText.setVisibility(View.VISIBLE);
		noteText.setText(noteString);
		
		// change the icon
		layoutParams = (RelativeLayout.LayoutParams) noteIcon.getLayoutParams();
		// A shown note uses a different icon size from the add prompt, so the size is set again
		// here.
		layoutParams.height = (int) this.context.getResources().getDimension(R.dimen.detail_view_note_icon_size);
		layoutParams.width = (int) this.context.getResources().getDimension(R.dimen.detail_view_note_icon_size);
		noteIcon.setLayoutParams(layoutParams);
		noteIcon.setImageResource(R.drawable.action_edit);
		noteIcon.setColorFilter(ColorUtils.getPrimaryColor(), PorterDuff.Mode.SRC_IN);
		
		return returnView;
	}

	@Override
	public void onClick(View v) {
		// Taps are ignored until a manager has been set.
		if (actionListenerManager == null) {
			return;
		}
		
		actionListenerManager.onNotesClickListener();
	}

	@Override
	public void setOnClickListenersManager(
			DetailViewActionListenerManager actionListenerManager) {
		this.actionListenerManager = actionListenerManager;
	}
	
	@Override
	public int getCount() {
		// The section always has one row, even when there is no cursor data.
		return 1;
	}
}
