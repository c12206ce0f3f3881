/*
 * Runs the screen where a user changes their password. It has two fields capped at 50 characters,
 * a submit button that validation and connectivity gate, and a forgot-password button.
 * onCreateView inflates the layout and then calls bindViews, setupViews and applyTexts in that
 * order, because the later two use the fields that bindViews assigns. Every edit to either field
 * runs afterTextChanged, which decides whether submit is enabled and whether an error shows.
 * Submitting shows a loading dialog and calls NetworkingCall.changePassword. The outcome comes
 * back as a CHANGE_PASSWORD_FINISHED broadcast, handled on the main thread, which shows a toast
 * and pops this fragment.
 */
package com.sollezo.nativenetworking.login;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sollezo.LocalizationManager;
import com.sollezo.R;
import com.sollezo.constants.NetworkingConstants;
import com.sollezo.dialogs.DialogUtils;
import com.sollezo.main.BaseFragment;
import com.sollezo.main.eventbus.BroadcastEvent;
import com.sollezo.nativenetworking.NetworkStateManager;
import com.sollezo.nativenetworking.NetworkingUtils;
import com.sollezo.retrofit.NetworkingCall;
import com.sollezo.utils.ColorUtils;
import com.sollezo.utils.FragmentUtils;
import com.sollezo.utils.NetworkUtils;
import com.sollezo.utils.NetworkingFragmentUtils;
import com.sollezo.widget.MegButton;
import com.sollezo.widget.MegEditText;
import com.sollezo.widget.MegProcessDialog;
import com.sollezo.widget.MegTextInputLayout;
import com.sollezo.widget.MegTextView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChangePasswordFragment extends BaseFragment implements View.OnClickListener, TextWatcher {

    public View                    rootView;
    public MegTextView            promptView;
    public MegEditText             oldPasswordField;
    public MegTextInputLayout      oldPasswordLayout;

    public MegEditText             newPasswordField;
    public MegTextInputLayout      newPasswordLayout;
    public MegButton               submitButton;
    public LinearLayout            notConnectedLayout;
    public TextView                notConnectedText;
    /**
     * Built in bindViews as not cancelable. It is shown on submit and dismissed at the start of
     * handleBroadcastEvent.
     */
    public MegProcessDialog        progressDialog;
    public MegButton forgotPasswordButton;

    /**
     * Takes no arguments; all state comes from the views bound in onCreateView.
     */
    public static ChangePasswordFragment newInstance() {
        return new ChangePasswordFragment();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Submit is turned off first on every edit, so any path that never reaches enableSubmit
        // leaves it off, such as clearing the old password.
        disableSubmit();
        // A field that has been emptied drops its error, so an earlier message does not stay under
        // a blank field.
        if (oldPasswordField == null || oldPasswordField.getText() == null || oldPasswordField.getText().length() == 0) {
            clearOldPasswordError();
        }

        if (newPasswordField == null || newPasswordField.getText() == null || newPasswordField.getText().length() == 0) {
            clearNewPasswordError();
        }

        if (oldPasswordField != null && oldPasswordField.getText() != null && oldPasswordField.getText().length() > 0) {
            if (newPasswordField != null && newPasswordField.getText() != null && newPasswordField.getText().length() > 0) {
                // Both tests must pass to enable submit. With a valid new password while offline,
                // the else branch finds the password valid, so no error is shown but the button
                // stays disabled. With an invalid password, the error is set on the new password
                // layout.
                if (NetworkingUtils.isPasswordValid(newPasswordField.getText().toString()) &&
                    NetworkUtils.isInternetActivated(getActivity())) {
                    enableSubmit();
                    clearOldPasswordError();
                    clearNewPasswordError();
                } else {
                    if (!NetworkingUtils.isPasswordValid(newPasswordField.getText().toString())) {
                        showInvalidPassword();
                    }
                }
            }
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBroadcastEvent(BroadcastEvent broadcastEvent) {
        // The dialog is dismissed for every event, including null events and unrelated actions,
        // before any of the checks below.
        if (progressDialog != null) {
            progressDialog.dismissLoadingDialog();
        }
        if (broadcastEvent == null) return;

        BroadcastEvent.BroadcastEventAction action = broadcastEvent.getBroadcastEventAction();
        if (action == null) return;

        if (action == BroadcastEvent.BroadcastEventAction.CHANGE_PASSWORD_FINISHED) {
            Bundle bundle = broadcastEvent.getBundle();
            if (bundle == null) return;

            // The result is read from the "BROADCAST_PARAM" extra. A null bundle or null result
            // returns early, which skips both the fragment pop and the super call.
            NetworkingConstants.NetworkResult result = (NetworkingConstants.NetworkResult) bundle.getSerializable("BROADCAST_PARAM");

            if (result == null) return;
            // Only Succeeded and RequestFailed show a toast; any other value shows nothing but
            // still reaches the pop below.
            switch (result) {
                case Succeeded:
                    showChangeSuccess();
                    break;
                case RequestFailed:
                    showRequestFailed();
                    break;
            }
            // The fragment is popped whatever the outcome, so a failed request also leaves the
            // screen.
            FragmentUtils.removeLastFragmentFromStack(getActivity());
        }
        // Reached for every action except a CHANGE_PASSWORD_FINISHED event that returned early
        // above.
        super.handleBroadcastEvent(broadcastEvent);
    }

    @Override
    public void handledNetworkStateChange() {
        super.handledNetworkStateChange();
        // Only Online and Offline are handled; any other state leaves both the banner and the
        // button as they were.
        NetworkStateManager.NetworkState networkState = NetworkStateManager.getInstance().getCurrentNetworkState();

        if (networkState == NetworkStateManager.NetworkState.Online) {
            notConnectedLayout.setVisibility(View.GONE);
            // Here the old password only has to be non-empty and the new one must pass
            // isPasswordValid, the same test as the one in afterTextChanged.
            if (oldPasswordField != null && oldPasswordField.getText() != null &&
                newPasswordField != null && newPasswordField.getText() != null &&
                oldPasswordField.getText().length() > 0 &&
                NetworkingUtils.isPasswordValid(newPasswordField.getText().toString())) {
                enableSubmit();
            } else {
                disableSubmit();
            }
        } else if (networkState == NetworkStateManager.NetworkState.Offline) {
            notConnectedLayout.setVisibility(View.VISIBLE);
            disableSubmit();
        }
    }

    public final void enableSubmit() {
        submitButton.setEnabled(true);
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden on every click, including forgot password, using the old password
        // field's window token.
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null && oldPasswordField != null) {
            inputMethodManager.hideSoftInputFromWindow(oldPasswordField.getWindowToken(), 0);
        }
        if (view == submitButton) {
            // The loading dialog is shown and the field errors cleared before the null checks on
            // the fields and their text.
            progressDialog.showLoadingDialog();
            clearOldPasswordError();
            clearNewPasswordError();
            if (oldPasswordField == null) return;
            if (oldPasswordField.getText() == null) return;
            if (newPasswordField == null) return;
            if (newPasswordField.getText() == null) return;

            // Both values are trimmed before sending, so " pass1 " is sent as "pass1". Validation
            // in afterTextChanged ran on the untrimmed text.
            NetworkingCall.changePassword(getActivity(),
                                   oldPasswordField.getText().toString().trim(),
                                   newPasswordField.getText().toString().trim());

        } else if (view == forgotPasswordButton) {
            // Opens the resend screen with null as its second argument.
            NetworkingFragmentUtils.openPasswordResendScreen(getActivity(), null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        // Inflated with a null root, so the container passed in is not used.
        rootView = View.inflate(getActivity(), R.layout.nn_change_password_fragment, null);
        // Must run first; setupViews and applyTexts dereference the views assigned here.
        bindViews();
        setupViews();
        applyTexts();
        return rootView;
    }

    @Override
    public void onPause() {
        // getView is null when the view was never created; then no keyboard hide is attempted.
        if (getView() != null) {
            hideKeyBoard(getView().getWindowToken());
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        configureDrawerIndicatorVisibility(false);
        // The title is treated as a localization key and set only when it is non-empty.
        if (!TextUtils.isEmpty(getTitle())) {
            getActivity().setTitle(LocalizationManager.getString(getTitle()));
        }

        // Only Offline shows the banner; any other state hides it. The submit button is left as it
        // is here.
        if (NetworkStateManager.getInstance().getCurrentNetworkState() == NetworkStateManager.NetworkState.Offline) {
            notConnectedLayout.setVisibility(View.VISIBLE);
        } else {
            notConnectedLayout.setVisibility(View.GONE);
        }
    }

    public final void clearNewPasswordError() {
        // This is how the message from showInvalidPassword is removed.
        newPasswordLayout.setErrorEnabled(false);
    }

    public final void clearOldPasswordError() {
        oldPasswordLayout.setErrorEnabled(false);
    }

    public final void disableSubmit() {
        submitButton.setEnabled(false);
    }

    public final void showChangeSuccess() {
        DialogUtils.showToast(getActivity(), LocalizationManager.getString("request_change_password_success"), Toast.LENGTH_SHORT);
    }

    public final void showRequestFailed() {
        DialogUtils.showToast(getActivity(), LocalizationManager.getString("error_message_request_failed"), Toast.LENGTH_SHORT);
    }

    public final void showInvalidPassword() {
        newPasswordLayout.setError(LocalizationManager.getString("validation_message_invalid_password"));
    }

    public final void bindViews() {
        promptView = rootView.findViewById(R.id.txtVwChangePasswordPrompt);
        oldPasswordField = rootView.findViewById(R.id.edtTxtOldPassword);
        oldPasswordLayout = rootView.findViewById(R.id.edtTxtOldPasswordLayout);
        newPasswordField = rootView.findViewById(R.id.edtTxtNewPassword);
        newPasswordLayout = rootView.findViewById(R.id.edtTxtNewPasswordLayout);
        submitButton = rootView.findViewById(R.id.btnChangePassword);
        notConnectedLayout = rootView.findViewById(R.id.layout_not_connected);
        // Looked up inside the not-connected layout rather than the root view.
        notConnectedText = notConnectedLayout.findViewById(R.id.txt_not_connected);
        progressDialog = new MegProcessDialog(getActivity());
        progressDialog.setLoadingDialogCancelable(false);

        forgotPasswordButton = rootView.findViewById(R.id.btnForgotPassword);
    }

    public final void setupViews() {
        promptView.setTextColor(getResources().getColor(R.color.networking_screens_text_color));

        oldPasswordField.setTextColor(getResources().getColor(R.color.networking_screens_text_color));
        // setFilters replaces any existing filters with a single 50-character cap.
        oldPasswordField.setFilters(new InputFilter[] {new InputFilter.LengthFilter(50)});
        // Both fields share this watcher, so an edit to either one re-checks both in
        // afterTextChanged.
        oldPasswordField.addTextChangedListener(this);

        newPasswordField.setTextColor(getResources().getColor(R.color.networking_screens_text_color));
        newPasswordField.setFilters(new InputFilter[] {new InputFilter.LengthFilter(50)});
        newPasswordField.addTextChangedListener(this);

        submitButton.setTextColor(getResources().getColor(R.color.primary_foreground_color));
        // Starts disabled; only afterTextChanged or an Online network change can enable it.
        disableSubmit();
        submitButton.setOnClickListener(this);
        submitButton.setBackgroundDrawable(NetworkingUtils.getNetworkingButtonSelector(getActivity(), ColorUtils.getPrimaryColor()));

        forgotPasswordButton.setOnClickListener(this);
    }

    public final void applyTexts() {
        // Each string is a key resolved through LocalizationManager at the time the view is
        // created.
        forgotPasswordButton.setText(LocalizationManager.getString("button_label_forgot_old_password"));
        promptView.setText(LocalizationManager.getString("label_change_password"));
        submitButton.setText(LocalizationManager.getString("button_label_submit_change_password"));
        oldPasswordLayout.setHint(LocalizationManager.getString("input_field_hint_old_password"));
        newPasswordLayout.setHint(LocalizationManager.getString("input_field_hint_new_password"));
        notConnectedText.setText(LocalizationManager.getString("no_internet_connection"));
    }
}
