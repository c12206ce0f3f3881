/*
 * Runs the sign-up screen, which offers LinkedIn, Facebook and Sollezo buttons and an email, name
 * and password form, each shown or hidden by AppConfigurationProvider flags. onCreateView binds
 * the views, configures them and then localizes their texts. Every sign-up control is enabled only
 * while the agree switch is checked and the device reports internet, and that state is recomputed
 * on text edits, switch toggles and network changes. A click opens a disclaimer dialog, and
 * agreeing calls loginWithService, which shows a loading dialog and hands off to NetworkingManager
 * for social login or to NetworkingCall.signupAndLogin for the form. Incoming broadcast events and
 * onPause clear the shared authentication-in-progress preference and dismiss that loading dialog.
 */
package com.sollezo.nativenetworking.login;

import android.app.AlertDialog;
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
import com.sollezo.nativenetworking.NetworkingManager.NetworkingAuthenticationService;
import com.sollezo.nativenetworking.NetworkingManager.NetworkingAuthenticationType;
import com.sollezo.nativenetworking.NetworkingUtils;
import com.sollezo.retrofit.NetworkingCall;
import com.sollezo.utils.ColorUtils;
import com.sollezo.utils.HtmlUtils;
import com.sollezo.utils.NetworkUtils;
import com.sollezo.utils.StylesAndThemesUtils;
import com.sollezo.widget.MegButton;
import com.sollezo.widget.MegEditText;
import com.sollezo.widget.MegProcessDialog;
import com.sollezo.widget.MegTextInputLayout;
import com.sollezo.widget.MegTextView;

import java.util.Objects;

import me.saket.bettermovementmethod.BetterLinkMovementMethod;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment is its own listener for the agree switch, all clicks, text edits and focus changes,
 * so onClick tells buttons apart by view identity and one watcher and one focus handler serve
 * every form field.
 */
public class SignupFragment extends NetworkingBaseFragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, TextWatcher, View.OnFocusChangeListener {

    /**
     * Inflated once in onCreateView; every view lookup in bindViews goes through it, so it must be
     * set before bindViews runs.
     */
    public View rootView;

    public View linkedinButton;
    public TextView linkedinButtonText;

    public View facebookButton;
    public TextView facebookButtonText;

    public View sollezoButton;
    public TextView sollezoButtonText;

    public MegTextView generalValidationMessage;

    public View orLayout;
    public MegTextView orText;
    public MegTextView registerText;

    public MegTextView emailPasswordLabel;

    public MegEditText emailField;
    public MegTextInputLayout emailLayout;
    public MegEditText firstNameField;
    public MegTextInputLayout firstNameLayout;
    public MegEditText lastNameField;
    public MegTextInputLayout lastNameLayout;
    public MegEditText passwordField;
    public MegTextInputLayout passwordLayout;
    public MegTextView validationMessage;
    public MegButton submitButton;

    public LinearLayout notConnectedLayout;
    public TextView notConnectedText;

    public TextView disclaimerText;
    public TextView agreeText;
    public Switch agreeSwitch;

    /**
     * Created in bindViews and shown by loginWithService; only handleBroadcastEvent and onPause
     * dismiss it.
     */
    public MegProcessDialog processDialog;
    /**
     * Redirect target read from the arguments and passed unchanged to every social login call.
     */
    public Meglink meglink;

    /**
     * Stores the meglink in the fragment arguments under REDIRECT_MEGLINK, which Android keeps
     * when it recreates the fragment, so onCreateView can read it back.
     */
    public static SignupFragment newInstance(Meglink meglink) {
        Bundle args = new Bundle();
        args.putParcelable(NetworkingBaseFragment.REDIRECT_MEGLINK, meglink);
        SignupFragment fragment = new SignupFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; the returned view is attached by the
        // fragment machinery.
        rootView = View.inflate(getActivity(), R.layout.nn_signup_fragment, null);
        // Requires the arguments bundle set by newInstance; a fragment built any other way has no
        // arguments and this call throws.
        meglink = getArguments().getParcelable(REDIRECT_MEGLINK);

        // Order matters: setupViews and setLocalizedTexts dereference the fields that bindViews
        // assigns, so bindViews must come first.
        bindViews();
        setupViews();
        setLocalizedTexts();

        return rootView;
    }

    /**
     * Assigns every view field from rootView and creates the loading dialog; each later method
     * assumes these fields are set.
     */
    public final void bindViews() {
        linkedinButton = rootView.findViewById(R.id.btnWithLinkedin);
        linkedinButtonText = (TextView) rootView.findViewById(R.id.btnWithLinkedinText);

        facebookButton = rootView.findViewById(R.id.btnWithFacebook);
        facebookButtonText = (TextView) rootView.findViewById(R.id.btnWithFacebookText);

        sollezoButton = rootView.findViewById(R.id.btnWithSollezo);
        sollezoButtonText = (TextView) rootView.findViewById(R.id.btnWithSollezoText);

        generalValidationMessage = rootView.findViewById(R.id.txtVwValidationMessage);

        orLayout = rootView.findViewById(R.id.nn_or_layout);
        orText = (MegTextView) rootView.findViewById(R.id.txtVwOr);
        registerText = (MegTextView) rootView.findViewById(R.id.txtVwRegister);

        emailPasswordLabel = rootView.findViewById(R.id.txtVwSignUpWithEmailPasswordLabel);

        emailField = rootView.findViewById(R.id.edtTxtEmailOrUsername);
        emailLayout = rootView.findViewById(R.id.edtTxtEmailOrUsernameLayout);

        firstNameField = rootView.findViewById(R.id.edtTxtFirstName);
        firstNameLayout = rootView.findViewById(R.id.edtTxtFirstNameLayout);

        lastNameField = rootView.findViewById(R.id.edtTxtLastName);
        lastNameLayout = rootView.findViewById(R.id.edtTxtLastNameLayout);

        passwordField = rootView.findViewById(R.id.edtTxtPassword);
        passwordLayout = rootView.findViewById(R.id.edtTxtPasswordLayout);

        validationMessage = rootView.findViewById(R.id.txtVwSignUpWithEmailPasswordValidationMessage);
        submitButton = (MegButton) rootView.findViewById(R.id.btnSignupWithEmailAndPassword);

        notConnectedLayout = rootView.findViewById(R.id.layout_not_connected);
        // Looked up inside the not-connected layout rather than the root, so the id only has to be
        // unique within that layout.
        notConnectedText = notConnectedLayout.findViewById(R.id.txt_not_connected);

        disclaimerText = rootView.findViewById(R.id.disclaimer_info);
        agreeText = rootView.findViewById(R.id.agree_text);
        agreeSwitch = rootView.findViewById(R.id.agree_switch);

        processDialog = new MegProcessDialog(getActivity());
        // The loading dialog can be cancelled by the user, so its disappearing does not by itself
        // mean authentication finished.
        processDialog.setLoadingDialogCancelable(true);
    }


    /**
     * Applies configuration flags to decide which sign-in paths and form fields appear, attaches
     * listeners and sets the starting enable state. Because the agree switch starts unchecked,
     * every button configured here starts disabled.
     */
    public final void setupViews() {
        disclaimerText.setMovementMethod(BetterLinkMovementMethod.newInstance());
        disclaimerText.setLinksClickable(true);
        // Disclaimer and agree texts are localized HTML, and BetterLinkMovementMethod makes the
        // links inside them tappable.
        HtmlUtils.bindHtmlToTextView(getActivity(), LocalizationManager.getString("disclaimer_info"), disclaimerText);

        agreeText.setMovementMethod(BetterLinkMovementMethod.newInstance());
        agreeText.setLinksClickable(true);
        HtmlUtils.bindHtmlToTextView(getActivity(), LocalizationManager.getString("agree_to_disclaimer"), agreeText);

        // The switch is reset and recoloured before the listener is attached, so this setup never
        // runs onCheckedChanged.
        agreeSwitch.setChecked(false);
        updateAgreeSwitchColors(false);
        agreeSwitch.setOnCheckedChangeListener(this);

        // Each enabled provider gets the same treatment: visible, tinted selector, click listener,
        // then an enable check. With the switch unchecked, setLinkedinButtonEnabled resolves to
        // false even when internet is on.
        if (AppConfigurationProvider.isNetworkingLinkedinEnabled()) {
            linkedinButton.setVisibility(View.VISIBLE);
            linkedinButton.setBackgroundDrawable(NetworkingUtils.getNetworkingSocialNetworkButtonSelector(getActivity().getResources().getColor(R.color.linkedin_color)));
            linkedinButton.setOnClickListener(this);
            linkedinButtonText.setTextColor(getResources().getColor(R.color.primary_foreground_color));
            setLinkedinButtonEnabled(NetworkUtils.isInternetActivated(getActivity()));
        }

        if (AppConfigurationProvider.isNetworkingFacebookEnabled()) {
            facebookButton.setVisibility(View.VISIBLE);
            facebookButton.setBackgroundDrawable(NetworkingUtils.getNetworkingSocialNetworkButtonSelector(getActivity().getResources().getColor(R.color.facebook_color)));
            facebookButton.setOnClickListener(this);
            facebookButtonText.setTextColor(getResources().getColor(R.color.primary_foreground_color));
            setFacebookButtonEnabled(NetworkUtils.isInternetActivated(getActivity()));
        }

        if (AppConfigurationProvider.isNetworkingSollezoEnabled()) {
            sollezoButton.setVisibility(View.VISIBLE);
            sollezoButton.setBackgroundDrawable(NetworkingUtils.getNetworkingSocialNetworkButtonSelector(getActivity().getResources().getColor(R.color.sollezo_color)));
            sollezoButton.setOnClickListener(this);
            sollezoButtonText.setTextColor(getResources().getColor(R.color.primary_foreground_color));
            setSollezoButtonEnabled(NetworkUtils.isInternetActivated(getActivity()));
        }

        generalValidationMessage.setTextColor(getResources().getColor(R.color.red_color));
        generalValidationMessage.setVisibility(View.GONE);

        // The "or" separator appears whenever at least one social provider is enabled; the email
        // block below may hide it again.
        if (AppConfigurationProvider.isNetworkingLinkedinEnabled() || AppConfigurationProvider.isNetworkingSollezoEnabled() || AppConfigurationProvider.isNetworkingFacebookEnabled()) {
            orLayout.setVisibility(View.VISIBLE);
        }

        orText.setTextColor(getResources().getColor(R.color.in_view_separator_color));
        registerText.setTextColor(getResources().getColor(R.color.in_view_separator_color));

        // With email sign-up off, the whole form and the separator are hidden, leaving only the
        // social buttons.
        if (!AppConfigurationProvider.isNetworkingEmailEnabled()) {
            orLayout.setVisibility(View.GONE);
            orText.setVisibility(View.GONE);

            emailPasswordLabel.setVisibility(View.GONE);

            emailField.setVisibility(View.GONE);

            firstNameField.setVisibility(View.GONE);
            firstNameLayout.setVisibility(View.GONE);
            lastNameField.setVisibility(View.GONE);
            lastNameLayout.setVisibility(View.GONE);

            passwordField.setVisibility(View.GONE);
            passwordLayout.setVisibility(View.GONE);

            validationMessage.setVisibility(View.GONE);
            submitButton.setVisibility(View.GONE);
        } else {
            // The explanatory label shows only when email is the sole sign-up method, because no
            // separator introduces the form then.
            if (!AppConfigurationProvider.isNetworkingLinkedinEnabled() && !AppConfigurationProvider.isNetworkingSollezoEnabled() && !AppConfigurationProvider.isNetworkingFacebookEnabled()) {
                emailPasswordLabel.setVisibility(View.VISIBLE);
                emailPasswordLabel.setTextColor(getResources().getColor(R.color.networking_screens_text_color));
            }

            emailField.setTextColor(getResources().getColor(R.color.networking_screens_text_color));
            // Each field is capped at 50 characters by a length filter; typing beyond that is
            // rejected as it is entered.
            emailField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
            emailField.addTextChangedListener(this);
            emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            emailField.setOnFocusChangeListener(this);

            // Closed registration hides both name fields; their listeners are then never attached,
            // so they trigger no validation on focus or edit.
            if (AppConfigurationProvider.isNetworkingRegistrationClosed()) {
                firstNameField.setVisibility(View.GONE);
                firstNameLayout.setVisibility(View.GONE);

                lastNameField.setVisibility(View.GONE);
                lastNameLayout.setVisibility(View.GONE);
            } else {
                firstNameLayout.setVisibility(View.VISIBLE);
                firstNameField.setVisibility(View.VISIBLE);
                firstNameField.setTextColor(getResources().getColor(R.color.networking_screens_text_color));
                firstNameField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
                firstNameField.addTextChangedListener(this);
                firstNameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                firstNameField.setOnFocusChangeListener(this);

                lastNameLayout.setVisibility(View.VISIBLE);
                lastNameField.setVisibility(View.VISIBLE);
                lastNameField.setTextColor(getResources().getColor(R.color.networking_screens_text_color));
                lastNameField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
                lastNameField.addTextChangedListener(this);
                lastNameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                lastNameField.setOnFocusChangeListener(this);
            }

            passwordField.setTextColor(getResources().getColor(R.color.networking_screens_text_color));
            passwordField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
            passwordField.addTextChangedListener(this);
            passwordField.setOnFocusChangeListener(this);

            validationMessage.setTextColor(getResources().getColor(R.color.red_color));
            validationMessage.setVisibility(View.GONE);

            submitButton.setTextColor(getResources().getColor(R.color.primary_foreground_color));
            // Submit starts disabled; afterTextChanged and handledNetworkStateChange re-enable it
            // once the form is valid.
            setSubmitEnabled(false);
            submitButton.setOnClickListener(this);
            submitButton.setBackgroundDrawable(NetworkingUtils.getNetworkingButtonSelector(getActivity(), ColorUtils.getPrimaryColor()));
        }
    }

    /**
     * Passing false disables all four buttons unconditionally; passing true enables them only if
     * the switch is checked and internet is active. Unlike the per-provider setters it does not
     * consult the provider flags.
     */
    public final void setAllSignupButtonsEnabled(boolean value) {
        boolean shouldEnableSignupButtons = agreeSwitch != null && agreeSwitch.isChecked() && NetworkUtils.isInternetActivated(getActivity());
        submitButton.setEnabled(value && shouldEnableSignupButtons);
        linkedinButton.setEnabled(value && shouldEnableSignupButtons);
        facebookButton.setEnabled(value && shouldEnableSignupButtons);
        sollezoButton.setEnabled(value && shouldEnableSignupButtons);
    }

    /**
     * Same gate for the submit button only: value true with the switch unchecked still leaves it
     * disabled.
     */
    public final void setSubmitEnabled(boolean value) {
        boolean shouldEnableSubmit = agreeSwitch != null && agreeSwitch.isChecked() && NetworkUtils.isInternetActivated(getActivity());
        submitButton.setEnabled(value && shouldEnableSubmit);
    }

    /**
     * Adds the Sollezo configuration flag to the common gate, so the button stays disabled when
     * that provider is switched off.
     */
    public final void setSollezoButtonEnabled(boolean value) {
        boolean shouldEnableSollezo = agreeSwitch != null && agreeSwitch.isChecked() && NetworkUtils.isInternetActivated(getActivity()) && AppConfigurationProvider.isNetworkingSollezoEnabled();
        sollezoButton.setEnabled(value && shouldEnableSollezo);
    }

    /**
     * Adds the Facebook configuration flag to the common gate, so the button stays disabled when
     * that provider is switched off.
     */
    public final void setFacebookButtonEnabled(boolean value) {
        boolean shouldEnableFacebook = agreeSwitch != null && agreeSwitch.isChecked() && NetworkUtils.isInternetActivated(getActivity()) && AppConfigurationProvider.isNetworkingFacebookEnabled();
        facebookButton.setEnabled(value && shouldEnableFacebook);
    }

    /**
     * Adds the LinkedIn configuration flag to the common gate, so the button stays disabled when
     * that provider is switched off.
     */
    public final void setLinkedinButtonEnabled(boolean value) {
        boolean shouldEnableLinkedin = agreeSwitch != null && agreeSwitch.isChecked() && NetworkUtils.isInternetActivated(getActivity()) && AppConfigurationProvider.isNetworkingLinkedinEnabled();
        linkedinButton.setEnabled(value && shouldEnableLinkedin);
    }

    /**
     * True only when the switch is checked, internet is on and all four field validators pass;
     * evaluation stops at the first false. requireNonNull throws if a field returns null text.
     */
    public final boolean isSignupFormValid() {
        return agreeSwitch != null
                && agreeSwitch.isChecked()
                && NetworkUtils.isInternetActivated(getActivity())
                && NetworkingUtils.isFirstNameValid(Objects.requireNonNull(firstNameField.getText()).toString())
                && NetworkingUtils.isLastNameValid(Objects.requireNonNull(lastNameField.getText()).toString())
                && NetworkingUtils.isEmailValid(Objects.requireNonNull(emailField.getText()).toString())
                && NetworkingUtils.isPasswordValid(Objects.requireNonNull(passwordField.getText()).toString(), getAuthenticationType());
    }

    /**
     * Hides both message views and turns off the error state of all four input layouts, removing
     * any error shown by onFocusChange.
     */
    public final void clearValidationErrors() {
        generalValidationMessage.setVisibility(View.GONE);
        validationMessage.setVisibility(View.GONE);
        emailLayout.setErrorEnabled(false);
        passwordLayout.setErrorEnabled(false);
        lastNameLayout.setErrorEnabled(false);
        firstNameLayout.setErrorEnabled(false);
    }

    /**
     * Tints with MULTIPLY: checked gives a primary-coloured thumb, dark gray track and primary
     * text; unchecked gives a light gray thumb, primary track and dark gray text. The null checks
     * let it run before the views are bound.
     */
    public final void updateAgreeSwitchColors(boolean value) {
        if (agreeSwitch == null) {
            return;
        }

        //thumb
        if (agreeSwitch.getThumbDrawable() != null) {
            agreeSwitch.getThumbDrawable().setColorFilter(value ? ColorUtils.getPrimaryColor() : Color.LTGRAY, PorterDuff.Mode.MULTIPLY);
        }
        //track
        if (agreeSwitch.getTrackDrawable() != null) {
            agreeSwitch.getTrackDrawable().setColorFilter(value ? Color.DKGRAY : ColorUtils.getPrimaryColor(), PorterDuff.Mode.MULTIPLY);
        }

        //text
        if (agreeText == null) {
            return;
        }
        agreeText.setTextColor(value ? ColorUtils.getPrimaryColor() : Color.DKGRAY);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Recolour first, then re-run the network handler, which recomputes every button's enable
        // state with the new switch value.
        updateAgreeSwitchColors(isChecked);

        // Sets the state the switch already holds; CompoundButton ignores an unchanged state, so
        // this does not call the listener again.
        agreeSwitch.setChecked(isChecked);
        handledNetworkStateChange();
    }

    @Override
    public void onClick(View view) {
        // Hides the keyboard for all four fields before handling any click, so dialogs and
        // messages are not covered by it.
        InputMethodManager imManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imManager != null) {
            imManager.hideSoftInputFromWindow(firstNameField.getWindowToken(), 0);
            imManager.hideSoftInputFromWindow(lastNameField.getWindowToken(), 0);
            imManager.hideSoftInputFromWindow(emailField.getWindowToken(), 0);
            imManager.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);
        }

        // Each social branch clears old errors, returns silently when that provider's consumer key
        // or secret is empty, and otherwise asks for consent through the disclaimer dialog.
        if (view == linkedinButton) {
            clearValidationErrors();
            if (TextUtils.isEmpty(AppConfigurationProvider.getLinkedinConsumerKey()) || TextUtils.isEmpty(AppConfigurationProvider.getLinkedinConsumerSecretKey())) {
                return;
            }
            showDisclaimerDialog(NetworkingAuthenticationService.LINKEDIN);
        } else if (view == facebookButton) {
            clearValidationErrors();
            if (TextUtils.isEmpty(AppConfigurationProvider.getFacebookConsumerKey()) || TextUtils.isEmpty(AppConfigurationProvider.getFacebookConsumerSecretKey())) {
                return;
            }
            showDisclaimerDialog(NetworkingAuthenticationService.FACEBOOK);
        } else if (view == sollezoButton) {
            clearValidationErrors();
            if (TextUtils.isEmpty(AppConfigurationProvider.getSollezoConsumerKey()) || TextUtils.isEmpty(AppConfigurationProvider.getSollezoConsumerSecretKey())) {
                return;
            }
            showDisclaimerDialog(NetworkingAuthenticationService.SOLLEZO);
        } else if (view == submitButton) {
            if (NetworkingUtils.isFirstNameValid(Objects.requireNonNull(firstNameField.getText()).toString())
                    && NetworkingUtils.isLastNameValid(Objects.requireNonNull(lastNameField.getText()).toString())
                    && NetworkingUtils.isEmailValid(Objects.requireNonNull(emailField.getText()).toString())
                    && NetworkingUtils.isPasswordValid(Objects.requireNonNull(passwordField.getText()).toString(), getAuthenticationType())) {
                showDisclaimerDialog(NetworkingAuthenticationService.EMAIL);
            } else {
                showFormValidationMessage();
            }
        }
    }

    /**
     * Reports only the first failure in the order password, email, last name, first name. Example:
     * with a bad email and a bad password the password message is shown. If every check passes, an
     * empty message is still made visible.
     */
    public final void showFormValidationMessage() {
        String message = "";

        if (!NetworkingUtils.isPasswordValid(Objects.requireNonNull(passwordField.getText()).toString(), getAuthenticationType())) {
            message = LocalizationManager.getString("validation_message_invalid_password");
        } else if (!NetworkingUtils.isEmailValid(Objects.requireNonNull(emailField.getText()).toString())) {
            message = LocalizationManager.getString("validation_message_invalid_email");
        } else if (!NetworkingUtils.isLastNameValid(Objects.requireNonNull(lastNameField.getText()).toString())) {
            message = LocalizationManager.getString("validation_message_invalid_last_name");
        } else if (!NetworkingUtils.isFirstNameValid(Objects.requireNonNull(firstNameField.getText()).toString())) {
            message = LocalizationManager.getString("validation_message_invalid_first_name");
        }

        validationMessage.setText(message);
        validationMessage.setVisibility(View.VISIBLE);
    }

    /**
     * Open registration maps to OPEN_SIGNUP and anything else to CLOSED_SIGNUP; the password check
     * and every sign-up call use this value.
     */
    public final NetworkingAuthenticationType getAuthenticationType() {
        return AppConfigurationProvider.isNetworkingRegistrationOpen() ? NetworkingAuthenticationType.OPEN_SIGNUP : NetworkingAuthenticationType.CLOSED_SIGNUP;
    }

    /**
     * Shows the loading dialog, clears every social in-progress marker, then dispatches by
     * service. Each social case passes its own preference key name to NetworkingManager, while
     * EMAIL clears errors and submits the form. Exceptions are only printed and the loading dialog
     * is left showing.
     */
    public final void loginWithService(NetworkingAuthenticationService service) {
        if (service == null) {
            return;
        }

        processDialog.showLoadingDialog();
        try {
            NetworkingManager.getInstance(getActivity()).resetAllSocialAuthorizationInProgress(getActivity());
            switch (service) {
                case LINKEDIN:
                    NetworkingManager.getInstance(getActivity()).loginToSocialNetwork(getActivity(), "SHARED_PREFERENCE_LINKEDIN_AUTHORIZATION_IN_PROGRESS", service, getAuthenticationType(), meglink);
                    break;
                case FACEBOOK:
                    NetworkingManager.getInstance(getActivity()).loginToSocialNetwork(getActivity(), "SHARED_PREFERENCE_FACEBOOK_AUTHORIZATION_IN_PROGRESS", service, getAuthenticationType(), meglink);
                    break;
                case EMAIL:
                    clearValidationErrors();
                    signupWithEmail();
                    break;
                case SOLLEZO:
                    NetworkingManager.getInstance(getActivity()).loginToSocialNetwork(getActivity(), "SHARED_PREFERENCE_SOLLEZO_AUTHORIZATION_IN_PROGRESS", service, getAuthenticationType(), meglink);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks a localized title and message for the service; agreeing calls loginWithService and
     * disagreeing just dismisses. A newly created dialog is never already showing, so in practice
     * only a finishing activity stops it from being shown.
     */
    public final void showDisclaimerDialog(final NetworkingAuthenticationService service) {
        if (service == null) {
            return;
        }

        String alertTitle = "";
        String alertMessage = "";

        switch (service) {
            case LINKEDIN:
                alertTitle = LocalizationManager.getString("linkedin_disclaimer_alert_title");
                alertMessage = LocalizationManager.getString("linkedin_disclaimer_alert_message");
                break;
            case FACEBOOK:
                alertTitle = LocalizationManager.getString("facebook_disclaimer_alert_title");
                alertMessage = LocalizationManager.getString("facebook_disclaimer_alert_message");
                break;
            case EMAIL:
                alertTitle = LocalizationManager.getString("email_disclaimer_alert_title");
                alertMessage = LocalizationManager.getString("email_disclaimer_alert_message");
                break;
            case SOLLEZO:
                alertTitle = LocalizationManager.getString("sollezo_disclaimer_alert_title");
                alertMessage = LocalizationManager.getString("sollezo_disclaimer_alert_message");
                break;
            default:
                break;
        }

        // The builder is given a themed context from StylesAndThemesUtils so the alert matches the
        // app styling.
        AlertDialog.Builder alert = new AlertDialog.Builder(StylesAndThemesUtils.getAlertDialogTheme(getActivity()));
        alert.setTitle(alertTitle);
        alert.setMessage(alertMessage);

        alert.setPositiveButton(LocalizationManager.getString("signup_disclaimer_alert_agree"), (dialog, which) -> loginWithService(service));

        alert.setNegativeButton(LocalizationManager.getString("signup_disclaimer_alert_disagree"), (dialog, which) -> dialog.dismiss());

        AlertDialog dialog = alert.create();
        dialog.setCancelable(true);
        if (!dialog.isShowing() && !getActivity().isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Records the trimmed email on NetworkingManager, then sends trimmed first name, last name,
     * email and password under the bundle keys below, together with the EMAIL service and the
     * current authentication type.
     */
    public final void signupWithEmail() {
        try {
            NetworkingManager.getInstance(getActivity()).setLoggedAttendeeAuthenticationEmail(Objects.requireNonNull(emailField.getText()).toString().trim());

            Bundle params = new Bundle();
            params.putString("first_name", Objects.requireNonNull(firstNameField.getText()).toString().trim());
            params.putString("last_name", Objects.requireNonNull(lastNameField.getText()).toString().trim());
            params.putString("EMAIL_OR_USERNAME", emailField.getText().toString().trim());
            params.putString("password", Objects.requireNonNull(passwordField.getText()).toString().trim());

            NetworkingCall.signupAndLogin(getActivity(), params, NetworkingAuthenticationService.EMAIL, getAuthenticationType());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String displaySignupWithAccountFailedValidationMessage(String error) {
        error = super.displaySignupWithAccountFailedValidationMessage(error);
        if (TextUtils.isEmpty(error)) {
            validationMessage.setVisibility(View.GONE);
            return null;
        }

        validationMessage.setText(error);
        validationMessage.setVisibility(View.VISIBLE);

        return null;
    }

    @Override
    public String displaySignupWithEmailPasswordFailedValidationMessage(String error) {
        error = super.displaySignupWithEmailPasswordFailedValidationMessage(error);
        if (TextUtils.isEmpty(error)) {
            validationMessage.setVisibility(View.GONE);
            return null;
        }

        validationMessage.setText(error);
        validationMessage.setVisibility(View.VISIBLE);

        return null;
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBroadcastEvent(BroadcastEvent event) {
        ApplicationManager.getInstance(getActivity()).getAppSharedPreferences().edit().putBoolean("SHARED_PREFERENCE_AUTHENTICATION_IN_PROGRESS", false).apply();
        if (processDialog != null && processDialog.isLoadingDialogShowing()) {
            processDialog.dismissLoadingDialog();
        }

        super.handleBroadcastEvent(event);
    }

    @Override
    public void checkSessionTokenExists() {
    }

    @Override
    public void handledNetworkStateChange() {
        super.handledNetworkStateChange();
        NetworkStateManager.NetworkState networkState = NetworkStateManager.getInstance().getCurrentNetworkState();
        if (networkState == NetworkStateManager.NetworkState.Online) {
            notConnectedLayout.setVisibility(View.GONE);
            setLinkedinButtonEnabled(true);
            setFacebookButtonEnabled(true);
            setSollezoButtonEnabled(true);
            setSubmitEnabled(isSignupFormValid());
        } else if (networkState == NetworkStateManager.NetworkState.Offline) {
            notConnectedLayout.setVisibility(View.VISIBLE);
            setAllSignupButtonsEnabled(false);
        }
    }

    /**
     * Sets button labels, separator texts, field hints and the offline banner text from localized
     * keys; run after setupViews.
     */
    public final void setLocalizedTexts() {
        linkedinButtonText.setText(LocalizationManager.getString("button_label_sign_up_with_linkedin"));
        sollezoButtonText.setText(LocalizationManager.getString("button_label_sign_up_with_sollezo"));
        facebookButtonText.setText(LocalizationManager.getString("button_label_sign_up_with_facebook"));

        orText.setText(LocalizationManager.getString("option_separator_title"));
        registerText.setText(LocalizationManager.getString("signup_separator_text"));
        emailPasswordLabel.setText(LocalizationManager.getString("signup_screen_info_label"));
        emailLayout.setHint(LocalizationManager.getString("input_field_hint_email"));

        firstNameLayout.setHint(LocalizationManager.getString("input_field_hint_first_name"));

        lastNameLayout.setHint(LocalizationManager.getString("input_field_hint_last_name"));

        passwordLayout.setHint(LocalizationManager.getString("input_field_hint_create_password"));
        submitButton.setText(LocalizationManager.getString("button_label_submit_signup"));

        notConnectedText.setText(LocalizationManager.getString("no_internet_connection"));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        //not implemented
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        //not implemented
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Fires for every watched field, so each keystroke recomputes submit from the whole form,
        // not just the field that changed.
        setSubmitEnabled(isSignupFormValid());
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v.getId() == R.id.edtTxtEmailOrUsername) {
            emailLayout.setErrorEnabled(false);
            if (!hasFocus) {
                if (emailField != null && emailField.getText() != null && emailField.getText().toString().length() > 0) {
                    if (!NetworkingUtils.isEmailValid(emailField.getText().toString())) {
                        if (emailLayout != null) {
                            emailLayout.setError(LocalizationManager.getString("validation_message_invalid_email"));
                        }
                    }
                }
            }
        }

        if (v.getId() == R.id.edtTxtFirstName) {
            firstNameLayout.setErrorEnabled(false);
            if (!hasFocus && AppConfigurationProvider.isNetworkingRegistrationOpen()) {
                if (firstNameField != null && firstNameField.getText() != null && firstNameField.getText().toString().length() > 0) {
                    if (!NetworkingUtils.isFirstNameValid(firstNameField.getText().toString())) {
                        if (firstNameLayout != null) {
                            firstNameLayout.setError(LocalizationManager.getString("validation_message_invalid_first_name"));
                        }
                    }
                }
            }
        }

        if (v.getId() == R.id.edtTxtLastName) {
            lastNameLayout.setErrorEnabled(false);
            if (!hasFocus && AppConfigurationProvider.isNetworkingRegistrationOpen()) {
                if (lastNameField != null && lastNameField.getText() != null && lastNameField.getText().toString().length() > 0) {
                    if (!NetworkingUtils.isLastNameValid(lastNameField.getText().toString())) {
                        if (lastNameLayout != null) {
                            lastNameLayout.setError(LocalizationManager.getString("validation_message_invalid_last_name"));
                        }
                    }
                }
            }
        }

        if (v.getId() == R.id.edtTxtPassword) {
            passwordLayout.setErrorEnabled(false);
            if (!hasFocus) {
                if (passwordField != null && passwordField.getText() != null && passwordField.getText().toString().length() > 0) {
                    if (!NetworkingUtils.isPasswordValid(passwordField.getText().toString(), getAuthenticationType())) {
                        if (passwordLayout != null) {
                            passwordLayout.setError(LocalizationManager.getString("validation_message_invalid_password"));
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        boolean shouldShowDrawerIndicator = !(getActivity() instanceof EventsListActivity) || AppConfigurationProvider.isAppLevelLoginEnabled();
        this.configureDrawerIndicatorVisibility(shouldShowDrawerIndicator);

        if (!TextUtils.isEmpty(getTitle()) && !AppConfigurationProvider.isAppLevelLoginEnabled()) {
            getActivity().setTitle(LocalizationManager.getString(getTitle()));
        }

        //Update connectivity
        NetworkStateManager.NetworkState currentState = NetworkStateManager.getInstance().getCurrentNetworkState();
        if (currentState == NetworkStateManager.NetworkState.Offline) {
            notConnectedLayout.setVisibility(View.VISIBLE);
        } else {
            notConnectedLayout.setVisibility(View.GONE);
        }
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

}
