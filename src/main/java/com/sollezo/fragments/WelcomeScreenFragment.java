/*
 * Shows a full-screen dialog that asks the user to opt in or out of analytics, coloured from the
 * app's primary colour. newInstance stores a Meglink in the arguments, and onCreateView reads it
 * back before setupViews colours and labels the inflated layout. Tapping either button sets the
 * analytics flag on EventsManager, logs the choice and broadcasts WELCOME_SCREEN_DISPLAYED with
 * the Meglink. The back key calls dismiss, which also finishes the hosting activity while
 * ApplicationUtils still reports the screen as not displayed.
 */
package com.sollezo.fragments;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollezo.ApplicationUtils;
import com.sollezo.LocalizationManager;
import com.sollezo.R;
import com.sollezo.eventsmanager.EventsManager;
import com.sollezo.logging.LoggingUtils;
import com.sollezo.main.BaseFragment;
import com.sollezo.main.eventbus.BroadcastEvent;
import com.sollezo.meglinks.Meglink;
import com.sollezo.nativenetworking.NetworkingUtils;
import com.sollezo.utils.BroadcastUtils;
import com.sollezo.utils.ColorUtils;
import com.sollezo.utils.MainUtils;
import com.sollezo.widget.MegButton;

/**
 * Asks the user to agree or disagree on analytics data collection
 */
public class WelcomeScreenFragment extends BaseFragment {
    /**
     * Filled from the arguments in onCreateView and stays null if there are none; it is sent along
     * with the broadcast in onClick.
     */
    public Meglink meglink;

    /**
     * The "BUNDLE_MEGLINK" key must match the one read in onCreateView, or the Meglink is lost.
     */
    public static WelcomeScreenFragment newInstance(Meglink meglink) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("BUNDLE_MEGLINK", meglink);
        WelcomeScreenFragment fragment = new WelcomeScreenFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Closing the dialog before the screen counts as displayed ends the whole activity, not
        // just this fragment.
        if (!ApplicationUtils.isWelcomeScreenDisplayed(getActivity())) {
            getActivity().finish();
        }
    }

    public final void setupViews(View view) {
        int primaryColor = ColorUtils.getPrimaryColor();
        view.findViewById(R.id.scroll_welcome_screen).setBackgroundColor(primaryColor);
        view.findViewById(R.id.welcome_screen_layout).setBackgroundColor(primaryColor);
        // One contrasting colour is used for the title, the icon tint and the agreement text, so
        // all of them stay readable on the primary background.
        int foregroundColor = ColorUtils.getMatchingForegroundColorForBackgroundColor(primaryColor);

        TextView appTitle = (TextView) view.findViewById(R.id.app_title);
        appTitle.setText(MainUtils.getAppTitle());
        appTitle.setTextColor(foregroundColor);

        ImageView analyticsImage = (ImageView) view.findViewById(R.id.analytics_image);
        // mutate() gives this view its own drawable state, so the colour filter does not tint
        // other users of the same analytics resource.
        Drawable analyticsDrawable = getActivity().getResources().getDrawable(
                R.drawable.analytics).mutate();
        analyticsDrawable.setColorFilter(foregroundColor, PorterDuff.Mode.SRC_IN);
        analyticsImage.setBackground(analyticsDrawable);

        TextView agreementTextView = (TextView) view.findViewById(R.id.agree_text);
        agreementTextView.setText(LocalizationManager.getString("analytics_agreement_text"));
        agreementTextView.setTextColor(foregroundColor);

        MegButton agreeButton = (MegButton) view.findViewById(R.id.agree_button);
        // The agree button inverts the scheme: its text is in the primary colour and its
        // background comes from the networking selector.
        agreeButton.setTextColor(primaryColor);
        agreeButton.setOnClickListener(this);
        agreeButton.setText(LocalizationManager.getString("analytics_agreement_agree"));
        agreeButton.setBackgroundDrawable(NetworkingUtils.getNetworkingButtonSelector(
                getActivity(), getResources().getColor(R.color.disabled_state_color)));

        Button disagreeButton = (MegButton) view.findViewById(R.id.disagree_button);
        disagreeButton.setTextColor(getResources().getColor(R.color.disabled_state_color));
        disagreeButton.setText(LocalizationManager.getString("analytics_agreement_disagree"));
        disagreeButton.setOnClickListener(this);

        TextView settingsReminder = (TextView) view.findViewById(R.id.settings_text);
        settingsReminder.setText(LocalizationManager.getString("analytics_agreement_settings_reminder"));
        settingsReminder.setTextColor(getResources().getColor(R.color.disabled_state_color));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the two button ids set this flag, so clicks on any other view broadcast nothing.
        boolean removeFragment = false;
        if (v.getId() == R.id.agree_button) {
            EventsManager.getInstance().setAnalyticsEnabled(true);
            // Opting in enables analytics before logging the event, while opting out logs the
            // event before disabling analytics.
            LoggingUtils.logEvent(
                    getActivity(), null, "settings", "opt_in_analytics", null);
            removeFragment = true;
        } else if (v.getId() == R.id.disagree_button) {
            LoggingUtils.logEvent(
                    getActivity(), null, "settings", "opt_out_analytics", null);
            EventsManager.getInstance().setAnalyticsEnabled(false);
            removeFragment = true;
        }
        // The dialog is not dismissed here; the broadcast only reports the choice and carries the
        // Meglink.
        if (removeFragment) {
            BroadcastUtils.sendBroadcastEvent(new BroadcastEvent(
                    BroadcastEvent.BroadcastEventAction.WELCOME_SCREEN_DISPLAYED, meglink));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 0 is the normal dialog style, and the full-screen theme sets how the window looks.
        setStyle(0, R.style.FullScreenDialogStyle);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        RelativeLayout layout = new RelativeLayout(getActivity());
        layout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.setContentView(layout);
        // Without a window, the dialog is returned without the transparent background, full-size
        // layout and no-limits flag.
        if (dialog.getWindow() == null) {
            return dialog;
        }
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen decor, so the coloured
        // background can fill the whole display.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.welcome_screen_layout, container, false);
        if (getArguments() != null) {
            meglink = getArguments().getParcelable("BUNDLE_MEGLINK");
        }
        setupViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is set again on each resume, replacing the previous one. Back is handled
        // only on key-up and then consumed, while other keys return false and are passed on.
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                dismiss();
                return true;
            }
            return false;
        });
    }
}
