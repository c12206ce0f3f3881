/*
 * Lets the logged attendee edit a fixed list of profile columns plus a picture. onCreateView
 * builds one field per FIELD_COLUMNS entry, fills the fields from the attendee and starts this
 * fragment's own ActionMode. Save runs readAttendee, which validates the fields, and then sends
 * the update; the ATTENDEE_DETAILS_UPDATE_FINISHED broadcast decides what follows. Success reloads
 * the profile with MeRequest and then closes, Invalid clears the session token and closes, and
 * other results keep the screen open. Closing always goes through onDestroyActionMode, which pops
 * the screen and follows the redirect meglink. A picked gallery image is shrunk, saved to the
 * cache and held until sending.
 */
package com.sollezo.nativenetworking.editprofile;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sollezo.LocalizationManager;
import com.sollezo.R;
import com.sollezo.constants.Constants;
import com.sollezo.constants.NetworkingConstants;
import com.sollezo.dialogs.DialogUtils;
import com.sollezo.main.FragmentLauncher;
import com.sollezo.main.eventbus.BroadcastEvent;
import com.sollezo.meglinks.Meglink;
import com.sollezo.nativenetworking.NetworkStateManager;
import com.sollezo.nativenetworking.NetworkingBaseFragment;
import com.sollezo.nativenetworking.NetworkingManager;
import com.sollezo.nativenetworking.NetworkingUtils;
import com.sollezo.nativenetworking.communication.MeRequest;
import com.sollezo.nativenetworking.database.Attendee;
import com.sollezo.nativenetworking.database.AttendeeQueries;
import com.sollezo.utils.FragmentUtils;
import com.sollezo.widget.MegButton;
import com.sollezo.widget.MegEditText;
import com.sollezo.widget.MegTextInputLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Edits the logged attendee's own profile: the fields the server takes (NetworkingCallUtils
 * attendeeToJson) and a new picture from the gallery, shrunk by EditProfileUtils. Like the header
 * background screen it runs in an ActionMode whose Save item sends the profile
 * (NetworkingCall.attendeeDetailsUpdate); ending the action mode closes the screen and follows the
 * redirect meglink, if one was given.
 */
public class EditProfileFragment extends NetworkingBaseFragment implements View.OnClickListener, ActionMode.Callback {

    /**
     * The editable ATTENDEES columns, in the order shown; each field's hint is the localized
     * "input_field_hint_" + the lower-case column name.
     */
    public static final String[] FIELD_COLUMNS = {"TITLE", "FIRST_NAME", "LAST_NAME", "COMPANY", "POSITION", "EMAIL", "PHONE",
            "WEBSITES", "ABOUT_ME", "ABOUT_MY_COMPANY", "TWITTER", "XING", "LINKEDIN", "INSTAGRAM", "FACEBOOK", "YOUTUBE"};

    public View rootView;
    /**
     * Set by newInstance, and read again from NetworkingManager in onCreateView if a recreated
     * fragment lost it. While it is null the fields stay empty and Save only closes the screen.
     */
    public Attendee loggedAttendee;
    /**
     * Also kept in the arguments as REDIRECT_MEGLINK, so it survives the fragment being recreated.
     */
    public Meglink meglink;
    public ActionMode actionMode;
    public ImageView profileImageView;
    /**
     * Null until a picture is picked. It decides whether a picture is sent with the update.
     */
    public File imageFile;
    /**
     * LinkedHashMap keeps the FIELD_COLUMNS order. Both maps are keyed by the column name.
     */
    public final Map<String, MegTextInputLayout> fieldLayouts = new LinkedHashMap<>();
    public final Map<String, MegEditText> fields = new LinkedHashMap<>();

    public static EditProfileFragment newInstance(Activity activity, Meglink meglink) {
        EditProfileFragment fragment = new EditProfileFragment();
        fragment.loggedAttendee = NetworkingManager.getInstance(activity).getLoggedAttendee();
        fragment.meglink = meglink;
        Bundle arguments = new Bundle();
        arguments.putParcelable("REDIRECT_MEGLINK", meglink);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (loggedAttendee == null) {
            loggedAttendee = NetworkingManager.getInstance(getActivity()).getLoggedAttendee();
        }
        if (meglink == null && getArguments() != null) {
            meglink = getArguments().getParcelable("REDIRECT_MEGLINK");
        }
        rootView = inflater.inflate(R.layout.nn_edit_profile_fragment, container, false);

        profileImageView = rootView.findViewById(R.id.imgVwProfileImage);
        MegButton changeImageButton = rootView.findViewById(R.id.btnChangeProfileImage);
        changeImageButton.setText(LocalizationManager.getString("edit_profile_change_image"));
        changeImageButton.setOnClickListener(this);
        MegButton headerBackgroundButton = rootView.findViewById(R.id.btnEditHeaderBackground);
        headerBackgroundButton.setText(LocalizationManager.getString("edit_profile_header_background"));
        headerBackgroundButton.setOnClickListener(this);

        LinearLayout fieldsLayout = rootView.findViewById(R.id.profileFieldsLayout);
        for (String column : FIELD_COLUMNS) {
            // Inflated without attaching, then added explicitly below.
            MegTextInputLayout fieldLayout = (MegTextInputLayout) inflater.inflate(R.layout.nn_edit_profile_field, fieldsLayout, false);
            MegEditText field = fieldLayout.findViewById(R.id.edtTxtProfileField);
            // The rows share one layout, so each needs its own id for its saved state.
            field.setId(View.generateViewId());
            field.setInputType(getInputType(column));
            field.setTextColor(getResources().getColor(R.color.networking_screens_text_color));
            // Locale.ROOT keeps the key independent of the device language. For example,
            // "ABOUT_ME" becomes "input_field_hint_about_me".
            fieldLayout.setHint(LocalizationManager.getString("input_field_hint_" + column.toLowerCase(Locale.ROOT)));
            fieldsLayout.addView(fieldLayout);
            fieldLayouts.put(column, fieldLayout);
            fields.put(column, field);
        }

        bindAttendee();

        // The Save item of this action mode drives saving, as on the header background screen.
        actionMode = getActivity().startActionMode(this);
        return rootView;
    }

    /**
     * Columns not listed get capitalised words. For example, "EMAIL" gets the e-mail keyboard and
     * "ABOUT_ME" accepts several lines.
     */
    public static int getInputType(String column) {
        switch (column) {
            case "EMAIL":
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
            case "PHONE":
                return InputType.TYPE_CLASS_PHONE;
            case "WEBSITES":
            case "ABOUT_ME":
            case "ABOUT_MY_COMPANY":
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
            default:
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS;
        }
    }

    /**
     * Fills the fields from the attendee's database values; the websites, stored joined by "|",
     * are edited one per line.
     */
    public final void bindAttendee() {
        if (loggedAttendee == null) {
            return;
        }
        // Each field takes the value under its column name, so a column missing from the values
        // leaves the field empty.
        ContentValues values = AttendeeQueries.getInstance(getActivity()).attendeeToContentValues(loggedAttendee);
        for (Map.Entry<String, MegEditText> field : fields.entrySet()) {
            String value = values.getAsString(field.getKey());
            if ("WEBSITES".equals(field.getKey()) && value != null) {
                // For example, "a.com|b.com" shows as two lines.
                value = value.replace("|", "\n");
            }
            field.getValue().setText(value);
        }
        NetworkingUtils.setupItemImageUrlWithPlaceHolder(getActivity(), profileImageView, loggedAttendee.getInitials(), loggedAttendee.getImageUrl());
    }

    /**
     * Returns the edited attendee, or null after marking the fields that are not valid.
     */
    public final Attendee readAttendee() {
        boolean valid = true;
        for (MegTextInputLayout fieldLayout : fieldLayouts.values()) {
            // Earlier error marks are cleared first, so a corrected field loses its error on the
            // next save.
            fieldLayout.setErrorEnabled(false);
        }
        if (!NetworkingUtils.isFirstNameValid(getFieldText("FIRST_NAME"))) {
            fieldLayouts.get("FIRST_NAME").setError(LocalizationManager.getString("validation_message_invalid_first_name"));
            valid = false;
        }
        if (!NetworkingUtils.isLastNameValid(getFieldText("LAST_NAME"))) {
            fieldLayouts.get("LAST_NAME").setError(LocalizationManager.getString("validation_message_invalid_last_name"));
            valid = false;
        }
        String email = getFieldText("EMAIL");
        // E-mail is optional: an empty field passes, and only non-empty text must be valid.
        if (!TextUtils.isEmpty(email) && !NetworkingUtils.isEmailValid(email)) {
            fieldLayouts.get("EMAIL").setError(LocalizationManager.getString("validation_message_invalid_email"));
            valid = false;
        }
        if (!valid) {
            return null;
        }

        // Starts from the attendee's current values, so columns outside the form are kept; each
        // form column is then overwritten with its trimmed text.
        ContentValues values = AttendeeQueries.getInstance(getActivity()).attendeeToContentValues(loggedAttendee);
        for (String column : FIELD_COLUMNS) {
            values.put(column, getFieldText(column));
        }
        List<String> websites = new ArrayList<>();
        // Lines are trimmed and blank ones dropped before joining with "|". For example,
        // "a.com\n\n b.com " becomes "a.com|b.com".
        for (String website : getFieldText("WEBSITES").split("\n")) {
            if (!TextUtils.isEmpty(website.trim())) {
                websites.add(website.trim());
            }
        }
        values.put("WEBSITES", TextUtils.join("|", websites));
        // FULL_NAME is rebuilt from the edited title and names, so it matches what was typed.
        values.put("FULL_NAME", Attendee.formatFullName(getFieldText("TITLE"), getFieldText("FIRST_NAME"), getFieldText("LAST_NAME")).trim());
        return Attendee.attendeeFromContentValues(values);
    }

    public final String getFieldText(String column) {
        MegEditText field = fields.get(column);
        // A missing field or missing text reads as an empty string, never null, so callers may
        // split or validate it directly.
        return field == null || field.getText() == null ? "" : field.getText().toString().trim();
    }

    /**
     * Returns true when the profile was sent; ATTENDEE_DETAILS_UPDATE_FINISHED then reports the
     * result and the screen stays open until it arrives.
     */
    public final boolean saveProfile() {
        if (loggedAttendee == null) {
            // False makes onActionItemClicked end the action mode, which closes the screen.
            return false;
        }
        if (NetworkStateManager.getInstance().getCurrentNetworkState() == NetworkStateManager.NetworkState.Offline) {
            // Offline saving shows the failure toast and returns true, keeping the screen open to
            // try again.
            DialogUtils.showToast(getActivity(), LocalizationManager.getString("attendee_update_failed"), Toast.LENGTH_SHORT);
            return true;
        }
        Attendee attendee = readAttendee();
        if (attendee == null) {
            // The invalid fields are already marked, and the screen stays open for correction.
            return true;
        }
        // The picture is sent only when a new one was chosen; otherwise the server keeps its own.
        sendAttendeeDetailsUpdateToServer(attendee, imageFile, imageFile != null, false);
        return true;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnChangeProfileImage) {
            // The picked image comes back in onActivityResult under GALLERY_IMAGE_PICKER_SELECT.
            // If no app can take the intent, the exception shows a toast instead.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            try {
                startActivityForResult(intent, Constants.GALLERY_IMAGE_PICKER_SELECT);
            } catch (Exception e) {
                DialogUtils.showToast(getActivity(), LocalizationManager.getString("compatible_application_not_found"), Toast.LENGTH_SHORT);
            }
        } else if (view.getId() == R.id.btnEditHeaderBackground && loggedAttendee != null) {
            // Opens the header background screen through its meglink and passes the attendee's
            // profile image as EXTRA_BUNDLE.
            Bundle bundle = new Bundle();
            bundle.putParcelable("MEGLINK_BUNDLE", new Meglink("meglink://networking/edit_header_background"));
            bundle.putParcelable("EXTRA_BUNDLE", AttendeeQueries.getInstance(getActivity()).getAttendeeProfileImage(getActivity(), loggedAttendee.getUuid()));
            FragmentLauncher.handleMeglink(getActivity(), bundle);
        }
    }

    /**
     * The chosen picture is shrunk to 512 px on its longer side and kept as a JPEG until it is sent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other requests, a cancelled pick, or a result without a URI.
        if (requestCode != Constants.GALLERY_IMAGE_PICKER_SELECT || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }

        try (InputStream input = getActivity().getContentResolver().openInputStream(data.getData())) {
            // Undecodable content returns null and leaves the previous choice in place.
            Bitmap picked = BitmapFactory.decodeStream(input);
            if (picked == null) {
                return;
            }
            Bitmap resized = EditProfileUtils.resizeImage(picked);
            // One fixed cache file, so each new pick overwrites the last one.
            File file = new File(getActivity().getCacheDir(), "profile_image.jpg");
            try (OutputStream output = new FileOutputStream(file)) {
                resized.compress(Bitmap.CompressFormat.JPEG, 90, output);
            }
            // Set only after the JPEG is written, so a failure above keeps any earlier picture.
            imageFile = file;
            profileImageView.setImageBitmap(resized);
        } catch (Exception e) {
            e.printStackTrace();
            DialogUtils.showToast(getActivity(), LocalizationManager.getString("edit_profile_crop_not_supported"), Toast.LENGTH_SHORT);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void handleBroadcastEvent(BroadcastEvent broadcastEvent) {
        // Other events, and this event without a bundle, only reach the base class.
        if (broadcastEvent != null && broadcastEvent.getBroadcastEventAction() == BroadcastEvent.BroadcastEventAction.ATTENDEE_DETAILS_UPDATE_FINISHED
                && broadcastEvent.getBundle() != null) {
            dismissProgressDialog();
            // The update's outcome arrives as the NetworkResult under BROADCAST_PARAM.
            NetworkingConstants.NetworkResult networkResult = (NetworkingConstants.NetworkResult) broadcastEvent.getBundle().getSerializable("BROADCAST_PARAM");

            if (networkResult == NetworkingConstants.NetworkResult.Succeeded) {
                DialogUtils.showToast(getActivity(), LocalizationManager.getString("edit_profile_status_message_success"), Toast.LENGTH_SHORT);
                refreshMeAndFinish();
            } else if (networkResult == NetworkingConstants.NetworkResult.Invalid) {
                DialogUtils.showToast(getActivity(), LocalizationManager.getString("edit_profile_error_message_send_failed"), Toast.LENGTH_SHORT);
                // On Invalid the session token is cleared and the screen closes without reloading
                // the profile.
                NetworkingManager.getInstance(getActivity()).setSessionToken(null);
                finishActionMode();
            } else if (networkResult != null) {
                // Save stays available to try again.
                DialogUtils.showToast(getActivity(), LocalizationManager.getString("edit_profile_error_message_send_failed"), Toast.LENGTH_SHORT);
            }
        }
        super.handleBroadcastEvent(broadcastEvent);
    }

    /**
     * Reads the saved profile back from the server (MeRequest stores it as the logged attendee and
     * in the database), then closes the screen.
     */
    public final void refreshMeAndFinish() {
        // Both callbacks pass the outcome to the base class and then close the screen, so a failed
        // reload still closes it.
        MeRequest request = MeRequest.newRequest(getActivity(), true, response -> {
            EditProfileFragment.super.onResponse(response);
            finishActionMode();
        }, error -> {
            EditProfileFragment.super.onErrorResponse(error);
            finishActionMode();
        });
        // Without a network queue nothing is sent, and the screen closes at once.
        if (getVolleyNetworkQueue() != null) {
            getVolleyNetworkQueue().sendJSONRequest(request);
        } else {
            finishActionMode();
        }
    }

    public final void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    /**
     * Pops this screen and follows the redirect meglink, if one was given.
     */
    public final void finishWithMeglink() {
        if (getActivity() == null) {
            return;
        }
        // This screen is removed before the redirect is launched.
        FragmentUtils.removeLastFragmentFromStack(getActivity());
        if (meglink != null && !TextUtils.isEmpty(meglink.getLink())) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("MEGLINK_BUNDLE", meglink);
            bundle.putParcelable("REDIRECT_MEGLINK", meglink);
            FragmentLauncher.handleMeglink(getActivity(), bundle);
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Returning true keeps the action mode started even when the Save item cannot be added.
        if (getActivity() == null || menu == null) {
            return true;
        }
        MenuItem item = menu.add(0, R.id.done, 0, LocalizationManager.getString("save"));
        item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // A false result from saveProfile closes the screen at once. A true result waits for a
        // broadcast or for the user to try again.
        if (item.getItemId() == R.id.done && !saveProfile()) {
            finishActionMode();
        }
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Cleared first, so a later finishActionMode call does nothing once the mode has ended.
        actionMode = null;
        finishWithMeglink();
    }

    @Override
    public void onPause() {
        if (getView() != null) {
            // The soft keyboard is hidden whenever the screen is paused.
            hideKeyBoard(getView().getWindowToken());
        }
        super.onPause();
    }
}
