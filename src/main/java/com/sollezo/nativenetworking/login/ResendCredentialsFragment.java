/*
 * Lets the user ask the server to resend either an access code or a password to an email address.
 * onCreateView reads the type from the arguments and then calls findViews, styleViews and
 * setLocalizedTexts in that order, since the last two use both the views that findViews assigns
 * and the type. Each edit of the email field runs afterTextChanged, which validates the text and
 * turns the submit button on or off. A click on submit shows a progress dialog and starts the
 * matching NetworkingCall request. The result comes back as a broadcast event on the main thread,
 * which closes the dialog and shows a toast or an error, and on success removes the fragment.
 */
package com.sollezo.nativenetworking.login;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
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
import com.sollezo.eventsmanager.AppConfigurationProvider;
import com.sollezo.main.BaseFragment;
import com.sollezo.main.eventbus.BroadcastEvent;
import com.sollezo.nativenetworking.NetworkStateManager;
import com.sollezo.nativenetworking.NetworkingUtils;
import com.sollezo.retrofit.NetworkingCall;
import com.sollezo.utils.ColorUtils;
import com.sollezo.utils.FragmentUtils;
import com.sollezo.utils.NetworkUtils;
import com.sollezo.widget.MegButton;
import com.sollezo.widget.MegEditText;
import com.sollezo.widget.MegProcessDialog;
import com.sollezo.widget.MegTextInputLayout;
import com.sollezo.widget.MegTextView;

import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ResendCredentialsFragment extends BaseFragment implements View.OnClickListener, TextWatcher {

    /**
     * Selects the prompt and button texts and which NetworkingCall method onClick uses.
     */
    public enum ResendCredentialsType {
        ACCESS_CODE, PASSWORD
    }

    public View rootView;
    /**
     * Read from the arguments in onCreateView, so it is also set for a fragment that the system
     * recreates, because styleViews, setLocalizedTexts and onClick call equals on it.
     */
    public ResendCredentialsType type;
    public MegTextView promptView;
    public MegEditText emailField;
    public MegTextInputLayout emailLayout;
    public MegButton submitButton;
    public LinearLayout notConnectedLayout;
    public TextView notConnectedText;
    /**
     * Created in findViews and made non-cancelable there; shown by onClick and dismissed only when
     * an ACCESS_CODE_RESEND_FINISHED or PASSWORD_RESEND_FINISHED event arrives.
     */
    public MegProcessDialog progressDialog;

    /**
     * The type is stored under the key "type", which onCreateView reads back; it must be non-null,
     * because styleViews, setLocalizedTexts and onClick call equals on it.
     */
    public static ResendCredentialsFragment newInstance(ResendCredentialsType type) {
        Bundle args = new Bundle();
        args.putSerializable("type", type);

        ResendCredentialsFragment fragment = new ResendCredentialsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void handleBroadcastEvent(BroadcastEvent event) {

        // The base class gets every event first, including a null event and actions this fragment
        // does not handle.
        super.handleBroadcastEvent(event);
        if (event == null) {
            return;
        }
        BroadcastEvent.BroadcastEventAction action = event.getBroadcastEventAction();
        if (action == null) {
            return;
        }
        // Shared by both success branches; it removes the top fragment from the stack with the
        // activity captured when it runs.
        final Runnable r = () -> {
            FragmentUtils.removeLastFragmentFromStack(getActivity());
        };
        if (action == BroadcastEvent.BroadcastEventAction.ACCESS_CODE_RESEND_FINISHED) {
            // The dialog is closed before the bundle and result checks, so it also closes when the
            // event carries no bundle or no result.
            if (progressDialog != null) {
                progressDialog.dismissLoadingDialog();
            }
            Bundle bundle = event.getBundle();
            if (bundle == null) {
                return;
            }
            NetworkingConstants.NetworkResult result = (NetworkingConstants.NetworkResult) bundle.getSerializable("BROADCAST_PARAM");
            if (result == null) {
                return;
            }
            switch (result) {
                case Succeeded: {

                    DialogUtils.showToast(getActivity(),
                            LocalizationManager.getString("request_access_code_success"), Toast.LENGTH_SHORT);
                    Handler handler = new Handler(Looper.getMainLooper());
                    // Posted on the main looper, so the fragment is removed 1000 ms after the
                    // success toast is shown.
                    handler.postDelayed(r, 1000);
                }
                break;

                // An address the server does not know gets the same field error as a malformed
                // one.
                case EmailNotFound: {
                    showInvalidEmailError();
                }
                break;

                case RequestFailed: {
                    showRequestFailedToast();
                }
                break;
                // Any other result only closes the dialog; the fragment stays open and the text is
                // kept.
                default: {
                }
                break;
            }
        } else if (action == BroadcastEvent.BroadcastEventAction.PASSWORD_RESEND_FINISHED) {
            if (progressDialog != null) {
                progressDialog.dismissLoadingDialog();
            }
            Bundle bundle = event.getBundle();
            if (bundle == null) {
                return;
            }
            NetworkingConstants.NetworkResult result = (NetworkingConstants.NetworkResult) bundle.getSerializable("BROADCAST_PARAM");
            if (result == null) {
                return;
            }
            switch (result) {
                case Succeeded: {
                    DialogUtils.showToast(getActivity(), LocalizationManager.getString("request_password_success"), Toast.LENGTH_SHORT);
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(r, 1000);
                }
                break;

                case EmailNotFound: {
                    showInvalidEmailError();
                }
                break;

                case RequestFailed: {
                    showRequestFailedToast();
                }
                break;
                default: {
                }
                break;
            }
        }
    }

    @Override
    public void handledNetworkStateChange() {
        super.handledNetworkStateChange();
        // Only the Online and Offline states are handled; any other state leaves the banner and
        // the button as they are.
        NetworkStateManager.NetworkState state = NetworkStateManager.getInstance().getCurrentNetworkState();
        if (state == NetworkStateManager.NetworkState.Online) {
            notConnectedLayout.setVisibility(View.GONE);
            // The current text is checked again on reconnect, so submit is enabled only for a
            // valid address; requireNonNull throws if the field returns no Editable.
            if (NetworkingUtils.isEmailValid(Objects.requireNonNull(emailField.getText()).toString())) {
                enableSubmit();
            } else {
                disableSubmit();
            }
        } else if (state == NetworkStateManager.NetworkState.Offline) {
            notConnectedLayout.setVisibility(View.VISIBLE);
            disableSubmit();
        }
    }

    public final void enableSubmit() {
        submitButton.setEnabled(true);
    }

    public final void disableSubmit() {
        submitButton.setEnabled(false);
    }

    @Override
    public void onClick(View v) {

        // The keyboard is hidden for any clicked view, before the check for which view was
        // clicked.
        InputMethodManager inputMgr = (android.view.inputmethod.InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMgr != null && emailField != null) {
            inputMgr.hideSoftInputFromWindow(emailField.getWindowToken(), 0);
        }

        if (v == submitButton) {
            // Because the dialog cannot be cancelled, it stays on screen until one of the two
            // resend-finished events is handled.
            progressDialog.showLoadingDialog();
            clearEmailError();
            if (type.equals(ResendCredentialsType.ACCESS_CODE)) {
                // The trimmed text is sent, while afterTextChanged validated the text untrimmed.
                NetworkingCall.requestAccessCode(Objects.requireNonNull(emailField.getText()).toString().trim());
            } else if (type.equals(ResendCredentialsType.PASSWORD)) {
                NetworkingCall.requestPassword(Objects.requireNonNull(emailField.getText()).toString().trim());
            }
        }
    }

    @Override
    public void onPause() {
        //hide soft keyboard
        hideKeyBoard(this.emailField.getWindowToken());
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        configureDrawerIndicatorVisibility(false);
        if (!TextUtils.isEmpty(getTitle())) {
            if (!AppConfigurationProvider.isAppLevelLoginEnabled()) {
                getActivity().setTitle(LocalizationManager.getString(this.getTitle()));
            }
        }
        // The banner is set again on resume because the network state may have changed while
        // paused; the submit button is not changed here.
        if (NetworkStateManager.getInstance().getCurrentNetworkState() == NetworkStateManager.NetworkState.Offline) {
            notConnectedLayout.setVisibility(View.VISIBLE);
        } else {
            notConnectedLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (emailField == null) {
            return;
        }
        if (emailField.getText() == null) {
            return;
        }
        // Empty text only clears the error and leaves the submit button in whatever state it had.
        if (emailField.getText().toString().length() == 0) {
            clearEmailError();
        } else if (!NetworkingUtils.isEmailValid(emailField.getText().toString()) || !NetworkUtils.isInternetActivated(getActivity()) ) {
            showInvalidEmailError();
            disableSubmit();
        } else {
            enableSubmit();
            clearEmailError();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = View.inflate(getActivity(), R.layout.nn_resend_credentials_fragment, null);
        // The arguments must have been set, as newInstance does; without them getArguments returns
        // null here.
        type = (ResendCredentialsType) getArguments().getSerializable("type");
        this.findViews();
        styleViews();
        setLocalizedTexts();
        return rootView;
    }

    public final void findViews() {
        promptView = rootView.findViewById(R.id.txtVwEnterEmailPrompt);
        emailField = rootView.findViewById(R.id.edtTxtEmailOrUsername);
        emailLayout = rootView.findViewById(R.id.edtTxtEmailOrUsernameLayout);
        submitButton = rootView.findViewById(R.id.btnResendCredentials);
        notConnectedLayout = rootView.findViewById(R.id.layout_not_connected);
        // The text view is looked up inside the banner layout, not in the root view.
        notConnectedText = notConnectedLayout.findViewById(R.id.txt_not_connected);

        progressDialog = new MegProcessDialog(getActivity());
        progressDialog.setLoadingDialogCancelable(false);
    }

    public final void styleViews() {
        if (type.equals(ResendCredentialsType.ACCESS_CODE)) {
            promptView.setTextColor(getResources().getColor(R.color.networking_screens_text_color));
        } else if (type.equals(ResendCredentialsType.PASSWORD)) {
            promptView.setTextColor(getResources().getColor(R.color.networking_screens_text_color));
        }

        emailField.setTextColor(getResources().getColor(R.color.networking_screens_text_color));
        // Typing stops at 50 characters, so a longer address cannot be entered.
        emailField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});//set the maximum allowed characters
        emailField.addTextChangedListener(this);
        emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        submitButton.setTextColor(getResources().getColor(R.color.primary_foreground_color));
        // Submit starts disabled and stays so until afterTextChanged or a network change finds a
        // valid address while online.
        disableSubmit();
        submitButton.setOnClickListener(this);
        submitButton.setBackgroundDrawable(NetworkingUtils.getNetworkingButtonSelector(getActivity(), ColorUtils.getPrimaryColor()));
    }

    public final void setLocalizedTexts() {
        if (type.equals(ResendCredentialsType.ACCESS_CODE)) {
            promptView.setText(LocalizationManager.getString("label_enter_access_code_resend"));
            submitButton.setText(LocalizationManager.getString("button_label_submit_access_code_resend"));
        } else if (type.equals(ResendCredentialsType.PASSWORD)) {
            promptView.setText(LocalizationManager.getString("label_enter_password_resend"));
            submitButton.setText(LocalizationManager.getString("button_label_submit_password_resend"));
        }
        // The hint and the offline text are the same for both types.
        emailLayout.setHint(LocalizationManager.getString("input_field_hint_email"));
        notConnectedText.setText(LocalizationManager.getString("no_internet_connection"));
    }

    public final void showRequestFailedToast() {
        DialogUtils.showToast(getActivity(), LocalizationManager.getString("error_message_request_failed"), Toast.LENGTH_SHORT);
    }

    /**
     * Turns off the error shown by showInvalidEmailError; it is called when the field is emptied,
     * when the text is valid and when a request is submitted.
     */
    public final void clearEmailError() {
        emailLayout.setErrorEnabled(false);
    }

    public final void showInvalidEmailError() {
        emailLayout.setError(LocalizationManager.getString("validation_message_invalid_email"));
    }
}
