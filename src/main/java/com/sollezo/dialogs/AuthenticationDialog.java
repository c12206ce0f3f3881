/*
 * Shows an event password prompt, with an optional username field, and checks the entry against
 * the current event configuration. The constructor inflates the layout, sets localized hints and
 * button labels, and sends both button clicks to onClick. Verify closes the dialog and saves the
 * entered password to the event's shared preferences on a match; otherwise it clears the field and
 * shows an error alert. Cancel closes the dialog and finishes the host activity.
 */
package com.sollezo.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.sollezo.LocalizationManager;
import com.sollezo.R;
import com.sollezo.eventsmanager.CurrentEventConfigurationProvider;
import com.sollezo.eventsmanager.EventsManager;
import com.sollezo.main.MainActivity;
import com.sollezo.utils.StylesAndThemesUtils;
import com.sollezo.widget.MegButton;

public class AuthenticationDialog extends AlertDialog implements View.OnClickListener {
    public final Context context;
    public final EditText edtTxtPassword;

    public AuthenticationDialog(Context context, boolean showLogin) {
        super(context, 0);
        this.context = context;
        View customLayoutView = View.inflate(context, R.layout.authentication_dialog,
                null);

        EditText edtTxtUsername = (EditText) customLayoutView.findViewById(R.id.edtTxtAuthenticationDialogUsername);
        
        // showLogin only switches the username field's visibility; the field's text is not read
        // anywhere in this class.
        if (showLogin) {
            edtTxtUsername.setVisibility(View.VISIBLE);
            edtTxtUsername.setHint(LocalizationManager.getString("login"));
        } else {
            edtTxtUsername.setVisibility(View.GONE);
        }

        edtTxtPassword = (EditText) customLayoutView.findViewById(R.id.edtTxtAuthenticationDialogPassword);
        edtTxtPassword.setHint(LocalizationManager.getString("password"));

        Button btnVerify = (MegButton) customLayoutView.findViewById(R.id.btnAuthenticationDialogVerify);
        btnVerify.setText(LocalizationManager.getString("ok"));
        btnVerify.setOnClickListener(this);

        Button btnCancel = (MegButton) customLayoutView.findViewById(R.id.btnAuthenticationDialogCancel);
        btnCancel.setText(LocalizationManager.getString("cancel"));
        btnCancel.setOnClickListener(this);

        setView(customLayoutView);
    }

    public String getPassword() {
        return edtTxtPassword.getText().toString();
    }

    public void setPassword(String password) {
        edtTxtPassword.setText(password);
    }

    public final boolean isPasswordCorrect() {
        String enteredPassValue = edtTxtPassword.getText().toString();
        boolean isCorrect;

        // Case handling comes from the event configuration: an entry of "Abc" against a stored
        // "abc" passes only when case sensitivity is off.
        if (CurrentEventConfigurationProvider.isEventPasswordCaseSensitiveEnabled()) {
            isCorrect = enteredPassValue.equals(CurrentEventConfigurationProvider.getEventPasswordValue());
        } else {
            isCorrect = enteredPassValue.equalsIgnoreCase(CurrentEventConfigurationProvider.getEventPasswordValue());
        }

        return isCorrect;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnAuthenticationDialogVerify) {
            // Both conditions must hold, so a correct password entered from any context other than
            // MainActivity takes the error branch.
            if (isPasswordCorrect() && context instanceof MainActivity) {
                dismiss();
                String eventPass = edtTxtPassword.getText().toString();
                // The accepted password is stored under "startupAuthenticate"; apply() writes it
                // in the background, not before this call returns.
                EventsManager.getEventSharedPreferences(context).edit()
                        .putString("startupAuthenticate", eventPass).apply();

            } else {
                AlertDialog ad = new AlertDialog.Builder(StylesAndThemesUtils.getAlertDialogTheme(context)).setMessage(LocalizationManager.getString("invalid_password_message"))
                        .setPositiveButton(LocalizationManager.getString("ok"), null)
                        .create();
                // Clearing the field makes the next attempt start empty rather than editing the
                // rejected entry.
                setPassword("");
                // The cast needs the context to be an Activity, and the alert is skipped while
                // that activity is finishing.
                if (ad != null && !ad.isShowing() && !((Activity) context).isFinishing()) {
                    ad.show();
                }
            }
        } else if (v.getId() == R.id.btnAuthenticationDialogCancel) {
            // Cancel closes the whole screen, and the cast requires the context to be a
            // MainActivity.
            dismiss();
            ((MainActivity) context).finish();
        }
    }
}
