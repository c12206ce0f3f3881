/*
 * Edits a single note, identified by a UUID and an entity alias that newNotesEditor puts into the
 * fragment arguments. onCreateView reads those arguments and loads the stored body through
 * NotesQueries, unless noteBody is already set. It then wires the text field and the edit, delete
 * and save buttons to this fragment. Focusing the field or tapping edit switches to save mode, and
 * both saving and deleting go through showConfirmDialog. A confirmed dialog logs the action,
 * writes or removes the note through NotesManager and then leaves via onBackPressed. saveNote
 * stores the live text of the field, and an empty field deletes the note instead of saving it.
 */
package com.sollezo.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.sollezo.LocalizationManager;
import com.sollezo.R;
import com.sollezo.database.DatabaseEntityHelper;
import com.sollezo.favorites.Note;
import com.sollezo.favorites.NotesManager;
import com.sollezo.logging.LoggingUtils;
import com.sollezo.main.BaseFragment;
import com.sollezo.meglinks.MeglinkUtils;
import com.sollezo.user_database.NotesQueries;
import com.sollezo.utils.ColorUtils;
import com.sollezo.utils.ImageUtils;
import com.sollezo.utils.StylesAndThemesUtils;
import com.sollezo.widget.MegEditText;

import java.util.Locale;

public class NoteFragment extends BaseFragment implements View.OnClickListener, View.OnFocusChangeListener{

    public static final String KEY_UUID = "uuid";
    public static final String KEY_ENTITY_ALIAS = "entity";

    /**
     * Codes for showConfirmDialog; any other value shows no dialog.
     */
    private static final int CONFIRM_SAVE = 1;
    private static final int CONFIRM_DELETE = 2;

    public String noteUuid;
    public String noteBody;

    public DatabaseEntityHelper.DatabaseEntityAliases entityAlias;

    public static BaseFragment newNotesEditor(String uuid, DatabaseEntityHelper.DatabaseEntityAliases entityAlias) {
        Bundle args = new Bundle();
        args.putString(KEY_UUID, uuid);
        // The alias is stored as its lowercased enum name and turned back into an alias by
        // DatabaseEntityHelper.resolveToDatabaseEntity in onCreateView.
        args.putString(KEY_ENTITY_ALIAS, entityAlias.name().toLowerCase(Locale.getDefault()));

        NoteFragment fragment = new NoteFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public final void promptDelete() {

        // Hides the keyboard before the confirmation dialog appears.
        if (getView() != null) {
            hideKeyBoard(getView().getWindowToken());
        }

        showConfirmDialog(CONFIRM_DELETE);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.delete) {

            promptDelete();

        } else if (id == R.id.edit) {

            showSaveButton();
            focusNoteBody();

        } else if (id == R.id.save) {

            promptSave();

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);

        MenuItem menuItem = menu.add(0, R.id.edit_query, 0, LocalizationManager.getString("save"));
        menuItem.setIcon(ImageUtils.getVectorDrawableWithColor(getResources(), R.drawable.action_done, ColorUtils.getPrimaryForegroundColor()));
        menuItem.setTitle(LocalizationManager.getString("save"));
        menuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        // The delete item depends on the noteBody field as loaded, not on the current text, so a
        // new note shows only the save item.
        if (!TextUtils.isEmpty(noteBody)) {
            MenuItem menuItem2 = menu.add(1, R.id.delete, 1, LocalizationManager.getString("settings_delete_button"));
            menuItem2.setIcon(ImageUtils.getVectorDrawableWithColor(getResources(), R.drawable.action_delete, ColorUtils.getPrimaryForegroundColor()));
            menuItem2.setTitle(LocalizationManager.getString("settings_delete_button"));
            menuItem2.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = View.inflate(getActivity(), R.layout.notes_fragment, null);

        // Without this call, onCreateOptionsMenu is not invoked for this fragment.
        setHasOptionsMenu(true);

        if (getArguments() != null) {
            noteUuid = getArguments().getString(KEY_UUID);
            entityAlias = DatabaseEntityHelper.resolveToDatabaseEntity(getArguments().getString(KEY_ENTITY_ALIAS));
        }

        Note note = NotesQueries.getInstance(getActivity()).getNoteFromUuid(noteUuid);

        // A body already held in the field is kept when the view is rebuilt; only an empty field
        // is filled from the stored note.
        if (TextUtils.isEmpty(noteBody) && note != null) {
            noteBody = note.getBody();
        }

        /*
         * Background rectangle
         */
        GradientDrawable baseRectangle = new GradientDrawable();
        baseRectangle.setColor(getActivity().getResources().getColor(R.color.note_background_color));
        baseRectangle.setShape(GradientDrawable.RECTANGLE);

        /*
         * Body field
         */
        MegEditText edtNoteBody = (MegEditText) view.findViewById(R.id.edt_note_body);
        edtNoteBody.clearFocus();
        edtNoteBody.setText(noteBody);
        // Key events from the field reach onKey below, which hides the keyboard on back.
        edtNoteBody.setOnKeyListener(this);
        edtNoteBody.setOnFocusChangeListener(this);
        edtNoteBody.setBackground(baseRectangle);

        view.findViewById(R.id.edit).setOnClickListener(this);
        view.findViewById(R.id.delete).setOnClickListener(this);
        view.findViewById(R.id.save).setOnClickListener(this);

        return view;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        // Only gaining focus matters. Losing focus changes nothing, so save mode stays once
        // entered.
        if (hasFocus) {
            showSaveButton();
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Hides the keyboard on back release, then lets the base class decide whether the event is
        // consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if(getView() != null) {
                hideKeyBoard(getView().getWindowToken());
            }
        }
        return super.onKey(v, keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        // The save menu item is registered under edit_query, so that id means save here.
        if (menuItem.getItemId() == R.id.edit_query) {

            promptSave();

        } else if (menuItem.getItemId() == R.id.delete) {

            promptDelete();

        } else {

            return super.onOptionsItemSelected(menuItem);

        }

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        getActivity().setTitle(LocalizationManager.getString("note"));

        configureDrawerIndicatorVisibility(false);
    }

    @Override
    public void onStart() {
        super.onStart();

        // An empty body means a new note, so the field gets focus and the keyboard opens at once.
        if (TextUtils.isEmpty(noteBody)) {
            focusNoteBody();
        }
    }

    public final void focusNoteBody() {

        if (getView() == null) return;

        final EditText edtNoteBody = (EditText) getView().findViewById(R.id.edt_note_body);
        edtNoteBody.requestFocus();
        showKeyBoard(edtNoteBody);
    }

    public final void saveNote() {

        // The event is logged before the view check, so it is recorded even when the view is gone
        // and nothing is saved.
        String detailViewMeglink = MeglinkUtils.getDetailViewMeglink(entityAlias, noteUuid);

        LoggingUtils.logEvent(
                getActivity(),
                getMegLink() != null ? getMegLink().getLink() : null,
                "my_plan",
                "save_note",
                detailViewMeglink);

        if (getView() == null) return;

        final EditText edtNoteBody = (EditText) getView().findViewById(R.id.edt_note_body);
        hideKeyBoard(edtNoteBody.getWindowToken());
        // This local variable shadows the field, so the field keeps the body as it was loaded. The
        // text is not trimmed, so a single space has length 1 and is saved as a note.
        String noteBody = edtNoteBody.getText().toString();

        if (noteBody.length() > 0) {

            // The timestamp is the current time in milliseconds.
            NotesManager.getInstance(getActivity()).addNote(
                    entityAlias, noteUuid, null, noteBody, System.currentTimeMillis(), true);

        } else {

            NotesManager.getInstance(getActivity()).removeNote(noteUuid, true);
        }
    }

    public final void promptSave() {

        if (getView() != null) {
            hideKeyBoard(getView().getWindowToken());
        }

        showConfirmDialog(CONFIRM_SAVE);
    }

    public final void showConfirmDialog(int dialogType) {

        if (getActivity() == null) {
            return;
        }

        if (dialogType == CONFIRM_SAVE) {

            AlertDialog alertDialog = new AlertDialog.Builder(
                    StylesAndThemesUtils.getAlertDialogTheme(getActivity()))
                    .setMessage(LocalizationManager.getString("save_before_exit"))
                    .setPositiveButton(LocalizationManager.getString("save"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            saveNote();
                            // Saving and then going back closes the editor, so the confirmed save
                            // is the last step here.
                            getActivity().onBackPressed();
                        }
                    })
                    .setNegativeButton(LocalizationManager.getString("discard"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            if (getView() != null) {
                                hideKeyBoard(getView().getWindowToken());
                            }

                            // Discard leaves without writing anything, so unsaved edits are lost.
                            getActivity().onBackPressed();
                        }
                    })
                    .create();

            // The dialog is shown only when the activity is still present and not finishing.
            if (alertDialog != null && !alertDialog.isShowing() && getActivity() != null && !getActivity().isFinishing()) {
                alertDialog.show();
            }

        } else if (dialogType == CONFIRM_DELETE) {

            AlertDialog alertDialog = new AlertDialog.Builder(
                    StylesAndThemesUtils.getAlertDialogTheme(getActivity()))
                    .setMessage(LocalizationManager.getString("settings_delete_mynotes_alert_title"))
                    .setPositiveButton(LocalizationManager.getString("yes"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            if (getView() != null) {
                                hideKeyBoard(getView().getWindowToken());
                            }

                            // The delete is logged first, and the note is then removed, before the
                            // editor closes.
                            String detailViewMeglink = MeglinkUtils.getDetailViewMeglink(entityAlias, noteUuid);

                            LoggingUtils.logEvent(
                                    getActivity(),
                                    getMegLink() != null ? getMegLink().getLink() : null,
                                    "my_plan",
                                    "delete_note",
                                    detailViewMeglink);

                            NotesManager.getInstance(getActivity()).removeNote(noteUuid, true);
                            getActivity().onBackPressed();
                        }
                    })
                    .setNegativeButton(LocalizationManager.getString("no"), new DialogInterface.OnClickListener() {
                        // Choosing no only closes the dialog; the note and the editor stay as they
                        // were.
                        public void onClick(DialogInterface dialog, int whichButton) {
                            //DO NOTHING
                        }
                    })
                    .create();

            if (alertDialog != null && !alertDialog.isShowing() && getActivity() != null && !getActivity().isFinishing()) {
                alertDialog.show();
            }
        }
    }

    /**
     * Swaps edit and delete for save. Nothing in this class switches back, so save mode lasts
     * until the fragment is left.
     */
    public final void showSaveButton() {

        if(getView() == null) {
            return;
        }

        getView().findViewById(R.id.edit).setVisibility(View.GONE);
        getView().findViewById(R.id.delete).setVisibility(View.GONE);
        getView().findViewById(R.id.save).setVisibility(View.VISIBLE);
    }
}
