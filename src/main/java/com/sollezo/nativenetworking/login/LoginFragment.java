/*
 * Drives a login form that can offer email (or username) and password plus up to three social
 * login buttons, shaped by AppConfigurationProvider flags. onCreateView reads the redirect
 * Meglink, then bindViews, configureLoginOptions and applyLocalizedTexts run in that order,
 * because the later two use the fields bindViews fills. Text edits, focus loss, the agree switch
 * and network-state changes all feed the same validity and connectivity checks that enable or
 * disable the buttons. A click hides the keyboard, shows the loading dialog and starts either an
 * email or a social login. A broadcast event or onPause then closes the dialog and clears the
 * shared in-progress flag.
 */
package com.sollezo.nativenetworking.login;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.sollezo.ApplicationManager;
import com.sollezo.LocalizationManager;
import com.sollezo.R;
import com.sollezo.eventsmanager.AppConfigurationProvider;
import com.sollezo.main.EventsListActivity;
import com.sollezo.main.eventbus.BroadcastEvent;
import com.sollezo.meglinks.Meglink;
import com.sollezo.nativenetworking.NetworkStateManager;
import com.sollezo.nativenetworking.NetworkingBaseFragment;
import com.sollezo.nativenetworking.NetworkingManager;
import com.sollezo.nativenetworking.NetworkingUtils;
import com.sollezo.retrofit.NetworkingCall;
import com.sollezo.utils.ColorUtils;
import com.sollezo.utils.HtmlUtils;
import com.sollezo.utils.NetworkUtils;
import com.sollezo.utils.NetworkingFragmentUtils;
import com.sollezo.widget.MegButton;
import com.sollezo.widget.MegEditText;
import com.sollezo.widget.MegProcessDialog;
import com.sollezo.widget.MegTextInputLayout;
import com.sollezo.widget.MegTextView;

import me.saket.bettermovementmethod.BetterLinkMovementMethod;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Login screen with email or username plus password and optional LinkedIn, Facebook and sollezo
 * buttons. In the Globit app it takes a username, drops the social, register and forgot-password
 * options, and requires the disclaimer to be accepted. The fragment itself listens for its clicks,
 * text changes, focus changes and the switch.
 */
public class LoginFragment extends NetworkingBaseFragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, TextWatcher, View.OnFocusChangeListener {

    /**
     * Inflated in onCreateView; every view field below is looked up from it in bindViews, so they
     * all stay null until onCreateView has run.
     */
    public View rootView;
    public View linkedinButton;
    public View facebookButton;
    public View sollezoButton;
    public View orLayout;
    /**
     * Only given a listener when isGlobitApp is true; the enable checks test it for null before
     * reading its checked state.
     */
    public Switch agreeSwitch;

    public TextView linkedinButtonText;
    public TextView facebookButtonText;
    public TextView sollezoButtonText;
    public TextView agreeText;
    public TextView disclaimerText;
    public MegTextView errorMessageText;
    public MegTextView orText;
    public MegTextView registerText;
    public MegTextView loginTopLabel;
    public MegTextView loginBottomLabel;
    public EditText emailOrUsernameField;
    public EditText passwordField;
    public MegTextView fieldValidationMessage;
    public MegTextInputLayout emailOrUsernameLayout;
    public MegTextInputLayout passwordLayout;
    public MegButton loginButton;
    public MegButton forgotPasswordButton;
    public LinearLayout notConnectedLayout;
    public TextView notConnectedText;
    /**
     * Created in bindViews; onPause reads it without a null check, so it relies on onCreateView
     * having run first.
     */
    public MegProcessDialog processDialog;
    /**
     * Read from the fragment arguments and handed on to the social logins and the password resend
     * screen; it stays null when no arguments were set.
     */
    public Meglink meglink;

    @Override
    public void handledNetworkStateChange() {
        super.handledNetworkStateChange();
        NetworkStateManager.NetworkState currentNetworkState = NetworkStateManager.getInstance().getCurrentNetworkState();
        if (currentNetworkState == NetworkStateManager.NetworkState.Online) {
            notConnectedLayout.setVisibility(View.GONE);
            updateLinkedinButtonEnabled(true);
            updateFacebookButtonEnabled(true);
            updateSollezoButtonEnabled(true);

            // Only one of the two flags is really checked, depending on the mode, and the other is
            // forced to true. Example: with isGlobitApp true, emailValid is true and usernameValid
            // comes from isUsernameValid.
            boolean usernameValid = !AppConfigurationProvider.isGlobitApp() || NetworkingUtils.isUsernameValid(emailOrUsernameField.getText().toString());
            boolean emailValid = AppConfigurationProvider.isGlobitApp() || NetworkingUtils.isEmailValid(emailOrUsernameField.getText().toString());
            boolean passwordValid = NetworkingUtils.isPasswordValid(passwordField.getText().toString(), getAuthenticationType());
            if (usernameValid && emailValid && passwordValid) {
                // isFormValid repeats the same checks, so it is true here;
                // updateLoginButtonEnabled still also requires internet and, in the isGlobitApp
                // mode, a checked agreeSwitch.
                updateLoginButtonEnabled(isFormValid());
            } else {
                updateLoginButtonEnabled(false);
            }
        } else if (currentNetworkState == NetworkStateManager.NetworkState.Offline) {
            notConnectedLayout.setVisibility(View.VISIBLE);
            updateActionButtons(false);
        }
    }

    /**
     * Stores the Meglink under REDIRECT_MEGLINK, the same key onCreateView reads it back from.
     */
    public static LoginFragment newInstance(Meglink meglink) {
        Bundle args = new Bundle();
        args.putParcelable(NetworkingBaseFragment.REDIRECT_MEGLINK, meglink);
        LoginFragment fragment = new LoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * All four buttons get one value: internet && enabled && agree, where agree is always true
     * outside the isGlobitApp mode. Unlike the per-button methods below, it does not consult the
     * per-service networking flags.
     */
    public final void updateActionButtons(boolean enabled) {
        boolean isInternetActive = NetworkUtils.isInternetActivated(getActivity());
        boolean isAgreeSwitchChecked = !AppConfigurationProvider.isGlobitApp() || (agreeSwitch != null && agreeSwitch.isChecked());
        loginButton.setEnabled(isInternetActive && enabled && isAgreeSwitchChecked);
        linkedinButton.setEnabled(isInternetActive && enabled && isAgreeSwitchChecked);
        facebookButton.setEnabled(isInternetActive && enabled && isAgreeSwitchChecked);
        sollezoButton.setEnabled(isInternetActive && enabled && isAgreeSwitchChecked);
    }

    /**
     * Example: isGlobitApp true, a valid form and internet, but an unchecked agreeSwitch, so the
     * login button stays disabled.
     */
    public final void updateLoginButtonEnabled(boolean enabled) {
        boolean isInternetActive = NetworkUtils.isInternetActivated(getActivity());
        boolean isAgreeSwitchChecked = !AppConfigurationProvider.isGlobitApp() || (agreeSwitch != null && agreeSwitch.isChecked());
        loginButton.setEnabled(isInternetActive && enabled && isAgreeSwitchChecked);
    }

    /**
     * Each social button needs internet, the caller's flag and its own networking configuration
     * flag. The agree switch is not part of this check.
     */
    public final void updateSollezoButtonEnabled(boolean enabled) {
        boolean isInternetActive = NetworkUtils.isInternetActivated(getActivity());
        boolean networkingSollezoEnabled = AppConfigurationProvider.isNetworkingSollezoEnabled();
        sollezoButton.setEnabled(isInternetActive && enabled && networkingSollezoEnabled);
    }

    public final void updateFacebookButtonEnabled(boolean enabled) {
        boolean isInternetActive = NetworkUtils.isInternetActivated(getActivity());
        boolean networkingFacebookEnabled = AppConfigurationProvider.isNetworkingFacebookEnabled();
        facebookButton.setEnabled(isInternetActive && enabled && networkingFacebookEnabled);
    }

    public final void updateLinkedinButtonEnabled(boolean enabled) {
        boolean isInternetActive = NetworkUtils.isInternetActivated(getActivity());
        boolean networkingLinkedinEnabled = AppConfigurationProvider.isNetworkingLinkedinEnabled();
        linkedinButton.setEnabled(isInternetActive && enabled && networkingLinkedinEnabled);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        updateAgreeSwitchColors(isChecked);
        agreeSwitch.setChecked(isChecked);
        handledNetworkStateChange();
    }

    /**
     * Checks a username in the isGlobitApp mode and an email otherwise, together with a password
     * validated against getAuthenticationType. It reads the untrimmed field text.
     */
    public final boolean isFormValid() {
        return (AppConfigurationProvider.isGlobitApp() ? NetworkingUtils.isUsernameValid(emailOrUsernameField.getText().toString()) : NetworkingUtils.isEmailValid(emailOrUsernameField.getText().toString())) &&
                NetworkingUtils.isPasswordValid(passwordField.getText().toString(), getAuthenticationType());
    }

    /**
     * Hides both message views and removes the input-layout errors. It runs before each login
     * attempt and whenever afterTextChanged finds the form valid.
     */
    public final void clearValidationErrors() {
        errorMessageText.setVisibility(View.GONE);
        fieldValidationMessage.setVisibility(View.GONE);
        emailOrUsernameLayout.setErrorEnabled(false);
        passwordLayout.setErrorEnabled(false);
    }

    /**
     * Checked: thumb in the primary colour and track dark gray. Unchecked: thumb light gray and
     * track in the primary colour. MULTIPLY tints the drawables' own pixels, and each drawable is
     * null-checked since a Switch may lack one.
     */
    public final void updateAgreeSwitchColors(boolean isChecked) {
        if (agreeSwitch == null) {
            return;
        }
        if (agreeSwitch.getThumbDrawable() != null) {
            agreeSwitch.getThumbDrawable().setColorFilter(isChecked ? ColorUtils.getPrimaryColor() : Color.LTGRAY, PorterDuff.Mode.MULTIPLY);
        }
        if (agreeSwitch.getTrackDrawable() != null) {
            agreeSwitch.getTrackDrawable().setColorFilter(isChecked ? Color.DKGRAY : ColorUtils.getPrimaryColor(), PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Despite the field name, it returns the username message in the isGlobitApp mode;
     * onFocusChange shows it under the email-or-username field.
     */
    public final String getEmailValidationMessage() {
        String message = LocalizationManager.getString("validation_message_invalid_email");
        if (AppConfigurationProvider.isGlobitApp()) {
            message = LocalizationManager.getString("validation_message_invalid_globit_username");
        }

        return message;
    }

    /**
     * Used in every password validity check. submitLogin makes the same choice inline.
     */
    public final NetworkingManager.NetworkingAuthenticationType getAuthenticationType() {
        return AppConfigurationProvider.isGlobitApp() ? NetworkingManager.NetworkingAuthenticationType.GLOBIT_LOGIN : NetworkingManager.NetworkingAuthenticationType.LOGIN;
    }

    public final String getPasswordValidationMessage() {
        return LocalizationManager.getString("validation_message_invalid_password");
    }

    /**
     * The casts tie this code to the widget types in nn_login_fragment. notConnectedText is
     * searched inside notConnectedLayout, so that layout must exist before this point.
     */
    public final void bindViews() {
        linkedinButton = rootView.findViewById(R.id.btnWithLinkedin);
        linkedinButtonText = (TextView) rootView.findViewById(R.id.btnWithLinkedinText);
        facebookButton = rootView.findViewById(R.id.btnWithFacebook);
        facebookButtonText = (TextView) rootView.findViewById(R.id.btnWithFacebookText);
        sollezoButton = rootView.findViewById(R.id.btnWithSollezo);
        sollezoButtonText = (TextView) rootView.findViewById(R.id.btnWithSollezoText);
        errorMessageText = (MegTextView) rootView.findViewById(R.id.txtVwValidationMessage);

        orLayout = rootView.findViewById(R.id.nn_or_layout);
        orText = (MegTextView) rootView.findViewById(R.id.txtVwOr);
        registerText = (MegTextView) rootView.findViewById(R.id.txtVwRegister);
        loginTopLabel = (MegTextView) rootView.findViewById(R.id.txtVwLoginWithEmailPasswordLabelTop);
        loginBottomLabel = (MegTextView) rootView.findViewById(R.id.txtVwLoginWithEmailPasswordLabelBottom);

        emailOrUsernameField = (MegEditText) rootView.findViewById(R.id.edtTxtEmailOrUsername);
        passwordField = (MegEditText) rootView.findViewById(R.id.edtTxtPassword);

        fieldValidationMessage = (MegTextView) rootView.findViewById(R.id.txtVwLoginWithEmailPasswordValidationMessage);
        emailOrUsernameLayout = (MegTextInputLayout) rootView.findViewById(R.id.edtTxtEmailOrUsernameLayout);
        passwordLayout = (MegTextInputLayout) rootView.findViewById(R.id.edtTxtPasswordLayout);
        loginButton = (MegButton) rootView.findViewById(R.id.btnLoginWithEmailAndPassword);
        forgotPasswordButton = (MegButton) rootView.findViewById(R.id.btnForgotPassword);
        notConnectedLayout = (LinearLayout) rootView.findViewById(R.id.layout_not_connected);
        notConnectedText = (TextView) notConnectedLayout.findViewById(R.id.txt_not_connected);

        processDialog = new MegProcessDialog(getActivity());

        // Lets the user dismiss the loading dialog while a login is still pending.
        processDialog.setLoadingDialogCancelable(true);

        disclaimerText = (TextView) rootView.findViewById(R.id.disclaimer_info);
        agreeText = (TextView) rootView.findViewById(R.id.agree_text);
        agreeSwitch = (Switch) rootView.findViewById(R.id.agree_switch);
    }

    public final void submitLogin() {
        String emailOrUsername = emailOrUsernameField.getText().toString().trim();
        String password = passwordField.getText().toString().trim();
        NetworkingManager.NetworkingAuthenticationType authenticationType = AppConfigurationProvider.isGlobitApp() ? NetworkingManager.NetworkingAuthenticationType.GLOBIT_LOGIN : NetworkingManager.NetworkingAuthenticationType.LOGIN;

        Bundle userCredentials = new Bundle();
        userCredentials.putString("EMAIL_OR_USERNAME", emailOrUsername);
        userCredentials.putString("password", password);

        NetworkingCall.signupAndLogin(getActivity(), userCredentials, NetworkingManager.NetworkingAuthenticationService.EMAIL, authenticationType);
    }

    /**
     * Each social button is shown, coloured, given a listener and enabled only when its flag is on
     * and isGlobitApp is false. When email login is off outside the isGlobitApp mode, the method
     * returns early, so the fields and the login button never get listeners.
     */
    public final void configureLoginOptions() {
        if (AppConfigurationProvider.isNetworkingLinkedinEnabled() && !AppConfigurationProvider.isGlobitApp()) {
            linkedinButton.setVisibility(View.VISIBLE);
            linkedinButton.setBackgroundDrawable(NetworkingUtils.getNetworkingSocialNetworkButtonSelector(getActivity().getResources().getColor(R.color.linkedin_color)));
            linkedinButton.setOnClickListener(this);
            linkedinButtonText.setTextColor(getResources().getColor(R.color.primary_foreground_color));
            updateLinkedinButtonEnabled(true);
        }
        if (AppConfigurationProvider.isNetworkingFacebookEnabled() && !AppConfigurationProvider.isGlobitApp()) {
            facebookButton.setVisibility(View.VISIBLE);
            facebookButton.setBackgroundDrawable(NetworkingUtils.getNetworkingSocialNetworkButtonSelector(getActivity().getResources().getColor(R.color.facebook_color)));
            facebookButton.setOnClickListener(this);
            facebookButtonText.setTextColor(getResources().getColor(R.color.primary_foreground_color));
            updateFacebookButtonEnabled(true);
        }
        if (AppConfigurationProvider.isNetworkingSollezoEnabled() && !AppConfigurationProvider.isGlobitApp()) {
            sollezoButton.setVisibility(View.VISIBLE);
            sollezoButton.setBackgroundDrawable(NetworkingUtils.getNetworkingSocialNetworkButtonSelector(getActivity().getResources().getColor(R.color.sollezo_color)));
            sollezoButton.setOnClickListener(this);
            sollezoButtonText.setTextColor(getResources().getColor(R.color.primary_foreground_color));
            updateSollezoButtonEnabled(true);
        }

        errorMessageText.setTextColor(getResources().getColor(R.color.red_color));
        errorMessageText.setVisibility(View.GONE);

        // The "or" separator appears once at least one social service is enabled outside the
        // isGlobitApp mode.
        if ((AppConfigurationProvider.isNetworkingSollezoEnabled() || AppConfigurationProvider.isNetworkingLinkedinEnabled() || AppConfigurationProvider.isNetworkingFacebookEnabled()) && !AppConfigurationProvider.isGlobitApp()) {
            orLayout.setVisibility(View.VISIBLE);
        }

        orText.setTextColor(getResources().getColor(R.color.in_view_separator_color));
        registerText.setTextColor(getResources().getColor(R.color.in_view_separator_color));

        View agreeDisclaimerLayout = rootView.findViewById(R.id.agree_disclaimer);
        // This never runs in the isGlobitApp mode, so that mode keeps the username form even if
        // the email flag is off.
        if (!AppConfigurationProvider.isNetworkingEmailEnabled() && !AppConfigurationProvider.isGlobitApp()) {
            orLayout.setVisibility(View.GONE);
            orText.setVisibility(View.GONE);
            loginTopLabel.setVisibility(View.GONE);
            loginBottomLabel.setVisibility(View.GONE);
            emailOrUsernameField.setVisibility(View.GONE);
            emailOrUsernameLayout.setVisibility(View.GONE);
            passwordField.setVisibility(View.GONE);
            passwordLayout.setVisibility(View.GONE);
            fieldValidationMessage.setVisibility(View.GONE);
            disclaimerText.setVisibility(View.GONE);
            agreeDisclaimerLayout.setVisibility(View.GONE);
            loginButton.setVisibility(View.GONE);
            forgotPasswordButton.setVisibility(View.GONE);
            return;
        }

        // In the isGlobitApp mode the else branch always runs, so the top label is shown there.
        if (!AppConfigurationProvider.isGlobitApp() && (AppConfigurationProvider.isNetworkingLinkedinEnabled() || AppConfigurationProvider.isNetworkingFacebookEnabled() || AppConfigurationProvider.isNetworkingSollezoEnabled())) {
            // Do not show the login_screen_info_label_top when the SocialNetworks are enabled
            // Show the field visible only in the "email login" case
        } else {
            loginTopLabel.setVisibility(View.VISIBLE);
            loginTopLabel.setTextColor(getResources().getColor(R.color.networking_screens_text_color));
            loginTopLabel.setMovementMethod(BetterLinkMovementMethod.newInstance());
            loginTopLabel.setLinksClickable(true);
            HtmlUtils.bindHtmlToTextView(getActivity(), LocalizationManager.getString("login_screen_info_label_top"), loginTopLabel);
        }

        String bottomLabel = LocalizationManager.getString("login_screen_info_label_bottom");

        // The label is skipped when the localized string is empty or is the literal text "null",
        // matched case-insensitively.
        if (!TextUtils.isEmpty(bottomLabel) && !bottomLabel.equalsIgnoreCase("null")) {
            loginBottomLabel.setVisibility(View.VISIBLE);
            loginBottomLabel.setTextColor(getResources().getColor(R.color.networking_screens_text_color));
            loginBottomLabel.setMovementMethod(BetterLinkMovementMethod.newInstance());
            loginBottomLabel.setLinksClickable(true);
            HtmlUtils.bindHtmlToTextView(getActivity(), bottomLabel, loginBottomLabel);
        }

        emailOrUsernameField.setTextColor(getResources().getColor(R.color.networking_screens_text_color));
        // Both fields are capped at 50 characters. Because the fragment is the TextWatcher and
        // focus listener for both, afterTextChanged and onFocusChange run for edits and focus
        // moves in either field.
        emailOrUsernameField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        emailOrUsernameField.addTextChangedListener(this);
        emailOrUsernameField.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
        emailOrUsernameField.setOnFocusChangeListener(this);

        passwordField.setTextColor(getResources().getColor(R.color.networking_screens_text_color));
        passwordField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        passwordField.addTextChangedListener(this);
        passwordField.setOnFocusChangeListener(this);

        fieldValidationMessage.setTextColor(getResources().getColor(R.color.red_color));
        fieldValidationMessage.setVisibility(View.GONE);

        // The switch is reset to unchecked before its listener is attached, so this initial
        // setChecked(false) does not trigger onCheckedChanged.
        if (AppConfigurationProvider.isGlobitApp()) {
            View registerLayout = rootView.findViewById(R.id.nn_register_layout);
            registerLayout.setVisibility(View.GONE);
            agreeDisclaimerLayout.setVisibility(View.VISIBLE);

            disclaimerText.setMovementMethod(BetterLinkMovementMethod.newInstance());
            disclaimerText.setLinksClickable(true);
            HtmlUtils.bindHtmlToTextView(getActivity(), LocalizationManager.getString("disclaimer_info_globit"), disclaimerText);
            agreeText.setMovementMethod(BetterLinkMovementMethod.newInstance());
            agreeText.setLinksClickable(true);
            HtmlUtils.bindHtmlToTextView(getActivity(), LocalizationManager.getString("agree_to_disclaimer_globit"), agreeText);
            agreeSwitch.setChecked(false);
            updateAgreeSwitchColors(false);
            agreeSwitch.setOnCheckedChangeListener(this);
        }

        loginButton.setTextColor(getResources().getColor(R.color.primary_foreground_color));
        // The login button starts disabled; only afterTextChanged, handledNetworkStateChange or
        // onCheckedChanged can enable it.
        updateLoginButtonEnabled(false);
        loginButton.setOnClickListener(this);
        loginButton.setBackgroundDrawable(NetworkingUtils.getNetworkingButtonSelector(getActivity(), ColorUtils.getPrimaryColor()));

        // Outside the isGlobitApp mode with email off, the method has already returned, so the
        // else branch hides the button only in the isGlobitApp mode.
        if (!AppConfigurationProvider.isGlobitApp() && AppConfigurationProvider.isNetworkingEmailEnabled()) {
            forgotPasswordButton.setOnClickListener(this);
            forgotPasswordButton.setTextColor(ColorUtils.getPrimaryColor());
        } else {
            forgotPasswordButton.setVisibility(View.GONE);
        }
    }

    /**
     * Localized texts are applied after configureLoginOptions. The only mode-dependent text is the
     * first field's hint, which asks for a username when isGlobitApp is true and for an email
     * otherwise.
     */
    public final void applyLocalizedTexts() {
        orText.setText(LocalizationManager.getString("option_separator_title"));
        registerText.setText(LocalizationManager.getString("login_separator_text"));
        if (AppConfigurationProvider.isGlobitApp()) {
            emailOrUsernameLayout.setHint(LocalizationManager.getString("input_field_hint_username"));
        } else {
            emailOrUsernameLayout.setHint(LocalizationManager.getString("input_field_hint_email"));
        }
        passwordLayout.setHint(LocalizationManager.getString("input_field_hint_password"));
        loginButton.setText(LocalizationManager.getString("button_label_submit_login"));
        forgotPasswordButton.setText(LocalizationManager.getString("button_label_forgot_password"));
        notConnectedText.setText(LocalizationManager.getString("no_internet_connection"));
        facebookButtonText.setText(LocalizationManager.getString("button_label_login_with_facebook"));
        sollezoButtonText.setText(LocalizationManager.getString("button_label_login_with_sollezo"));
        linkedinButtonText.setText(LocalizationManager.getString("button_label_login_with_linkedin"));
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden from both fields before dispatching, whichever view was clicked.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(emailOrUsernameField.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);
        }

        // Views are matched by identity. Each social branch passes its own shared-preference key
        // and service with type LOGIN, and the forgot-password branch shows no loading dialog.
        if (view == linkedinButton) {
            processDialog.showLoadingDialog();
            clearValidationErrors();
            NetworkingManager.getInstance(getActivity()).loginToSocialNetwork(getActivity(), "SHARED_PREFERENCE_LINKEDIN_AUTHORIZATION_IN_PROGRESS", NetworkingManager.NetworkingAuthenticationService.LINKEDIN, NetworkingManager.NetworkingAuthenticationType.LOGIN, meglink);
        } else if (view == facebookButton) {
            processDialog.showLoadingDialog();
            clearValidationErrors();
            NetworkingManager.getInstance(getActivity()).loginToSocialNetwork(getActivity(), "SHARED_PREFERENCE_FACEBOOK_AUTHORIZATION_IN_PROGRESS", NetworkingManager.NetworkingAuthenticationService.FACEBOOK, NetworkingManager.NetworkingAuthenticationType.LOGIN, meglink);
        } else if (view == sollezoButton) {
            processDialog.showLoadingDialog();
            clearValidationErrors();
            NetworkingManager.getInstance(getActivity()).loginToSocialNetwork(getActivity(), "SHARED_PREFERENCE_SOLLEZO_AUTHORIZATION_IN_PROGRESS", NetworkingManager.NetworkingAuthenticationService.SOLLEZO, NetworkingManager.NetworkingAuthenticationType.LOGIN, meglink);
        } else if (view == loginButton) {
            processDialog.showLoadingDialog();
            clearValidationErrors();
            submitLogin();
        } else if (view == forgotPasswordButton) {
            NetworkingFragmentUtils.openPasswordResendScreen(getActivity(), meglink);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the container argument is not used.
        rootView = View.inflate(getActivity(), R.layout.nn_login_fragment, null);

        if (getArguments() != null) {
            meglink = getArguments().getParcelable(NetworkingBaseFragment.REDIRECT_MEGLINK);
        }
        // This order matters: bindViews fills the fields that configureLoginOptions and
        // applyLocalizedTexts read.
        bindViews();
        configureLoginOptions();
        applyLocalizedTexts();
        return rootView;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        boolean validUsername = true;
        boolean validEmail = true;

        boolean isGlobitApp = AppConfigurationProvider.isGlobitApp();

        if (view.getId() == R.id.edtTxtEmailOrUsername) {
            emailOrUsernameLayout.setErrorEnabled(false);
            if (!hasFocus) {
                if (isGlobitApp) {
                    validUsername = NetworkingUtils.isUsernameValid(emailOrUsernameField.getText().toString());
                    validEmail = true;
                } else {
                    validEmail = NetworkingUtils.isEmailValid(emailOrUsernameField.getText().toString());
                    validUsername = true;
                }
                if (!validUsername || !validEmail) {
                    if (emailOrUsernameField != null && emailOrUsernameField.getText() != null && emailOrUsernameField.getText().toString().length() > 0) {
                        if (emailOrUsernameLayout != null) {
                            emailOrUsernameLayout.setError(getEmailValidationMessage());
                        }
                    }
                }
            }
        }
        if (view.getId() == R.id.edtTxtPassword) {
            passwordLayout.setErrorEnabled(false);
            if (!hasFocus) {
                boolean validPassword = NetworkingUtils.isPasswordValid(passwordField.getText().toString(), getAuthenticationType());
                if (!validPassword) {
                    if (passwordField != null && passwordField.getText() != null && passwordField.getText().toString().length() > 0) {
                        if (passwordLayout != null) {
                            passwordLayout.setError(getPasswordValidationMessage());
                        }
                    }
                }
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        boolean validUsername = true;
        boolean validEmail = true;

        boolean isGlobitApp = AppConfigurationProvider.isGlobitApp();

        if (isGlobitApp) {
            validUsername = NetworkingUtils.isUsernameValid(emailOrUsernameField.getText().toString());
            validEmail = true;
        } else {
            validEmail = NetworkingUtils.isEmailValid(emailOrUsernameField.getText().toString());
            validUsername = true;
        }
        boolean validPassword = NetworkingUtils.isPasswordValid(passwordField.getText().toString(), getAuthenticationType());
        if (NetworkUtils.isInternetActivated(getActivity()) && validUsername && validEmail && validPassword) {
            clearValidationErrors();
            updateLoginButtonEnabled(isFormValid());
        } else {
            updateLoginButtonEnabled(false);
        }
    }

    @Override
    public void checkSessionTokenExists() {
    }

    @Override
    public String displayLoginFailedValidationMessage(final String errorMessage, NetworkingManager.NetworkingAuthenticationService service) {
        String processedErrorMessage = super.displayLoginFailedValidationMessage(errorMessage, service);
        if (TextUtils.isEmpty(processedErrorMessage)) {
            fieldValidationMessage.setVisibility(View.GONE);
        } else {
            if (service.equals(NetworkingManager.NetworkingAuthenticationService.EMAIL)) {
                fieldValidationMessage.setText(processedErrorMessage);
                fieldValidationMessage.setVisibility(View.VISIBLE);
            } else {
                errorMessageText.setText(processedErrorMessage);
                errorMessageText.setVisibility(View.VISIBLE);
            }
        }

        return null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void handleBroadcastEvent(BroadcastEvent broadcastEvent) {
        ApplicationManager.getInstance(getActivity()).getAppSharedPreferences().edit().putBoolean("SHARED_PREFERENCE_AUTHENTICATION_IN_PROGRESS", false).apply();
        if (processDialog != null && processDialog.isLoadingDialogShowing()) {
            processDialog.dismissLoadingDialog();
        }
        super.handleBroadcastEvent(broadcastEvent);
    }

    @Override
    public void onPause() {
        if (processDialog.isLoadingDialogShowing()) {
            ApplicationManager.getInstance(getActivity()).getAppSharedPreferences().edit().putBoolean("SHARED_PREFERENCE_AUTHENTICATION_IN_PROGRESS", false).apply();
            processDialog.dismissLoadingDialog();
        }

        if (getView() != null) {
            hideKeyBoard(getView().getWindowToken());
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        configureDrawerIndicatorVisibility(!(getActivity() instanceof EventsListActivity) || AppConfigurationProvider.isAppLevelLoginEnabled());

        if (!TextUtils.isEmpty(getTitle()) && !AppConfigurationProvider.isAppLevelLoginEnabled()) {
            getActivity().setTitle(LocalizationManager.getString(getTitle()));
        }
        // Only the offline banner is synced here; button states are left to the other update
        // paths.
        if (NetworkStateManager.getInstance().getCurrentNetworkState() == NetworkStateManager.NetworkState.Offline) {
            notConnectedLayout.setVisibility(View.VISIBLE);
        } else {
            notConnectedLayout.setVisibility(View.GONE);
        }
    }
}
