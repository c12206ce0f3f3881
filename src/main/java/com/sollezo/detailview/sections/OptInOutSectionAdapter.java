/*
 * Shows one opt-in/opt-out switch for the current attendee, and uses the cursor only to decide
 * whether that row appears. getView inflates the switch, styles it and binds it to the attendee's
 * opted-out flag. Toggling it goes through onCheckedChanged, which opts in at once but asks for
 * confirmation before opting out. A confirmed choice goes to the registered listener. A cancel
 * puts the attendee and the switch back while canUpdate is off, so the revert does not fire the
 * change handler again.
 */
package com.sollezo.detailview.sections;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.sollezo.ApplicationManager;
import com.sollezo.LocalizationManager;
import com.sollezo.R;
import com.sollezo.adapters.MegCursorAdapter;
import com.sollezo.nativenetworking.database.Attendee;
import com.sollezo.utils.ColorUtils;
import com.sollezo.utils.StylesAndThemesUtils;
import com.sollezo.utils.Utils;
import com.sollezo.widget.TypefaceSpan;

public class OptInOutSectionAdapter extends MegCursorAdapter implements CompoundButton.OnCheckedChangeListener {

    public Attendee attendee;
    public Context context;
    public int layoutResource;
    public boolean connected;
    /**
     * Holds the switch from the most recent getView call; customizeSwitch and the dialog's cancel
     * action both act on it.
     */
    public Switch optInOutSwitch;

    /**
     * While false, onCheckedChanged ignores changes, so setChecked calls made in code do not start
     * a new request or dialog.
     */
    public boolean canUpdate = true;

    public OnNetworkingOptInOutListener listener;

    public interface OnNetworkingOptInOutListener {
        void onOptInOutRequest(Attendee attendee, boolean optOut);
    }

    /**
     * Tints the switch by state using MULTIPLY. When checked, the thumb takes the primary color
     * and the track dark gray; when unchecked, the thumb is light gray and the track takes the
     * primary color. Does nothing until getView has found a switch.
     */
    public void customizeSwitch(boolean checked){
        if (optInOutSwitch == null){
            return;
        }
        if(optInOutSwitch.getThumbDrawable() != null){
            optInOutSwitch.getThumbDrawable().setColorFilter(checked ? ColorUtils.getPrimaryColor() : Color.LTGRAY, PorterDuff.Mode.MULTIPLY);
        }
        if(optInOutSwitch.getTrackDrawable() != null){
            optInOutSwitch.getTrackDrawable().setColorFilter(checked ? Color.DKGRAY : ColorUtils.getPrimaryColor(), PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Forwards to the listener, or drops the request if none is set; optOut true means opt out.
     */
    public final void requestOptInOut(Attendee attendee, boolean optOut){
        if (listener != null) {
            listener.onOptInOutRequest(attendee, optOut);
        }
    }

    /**
     * The dialog is not cancelable, so the user must pick yes or cancel. Yes sends an opt-out
     * request. Cancel resets the attendee's flag to doOptIn and sets the switch to !doOptIn, so
     * with the false passed from onCheckedChanged the attendee stays opted in and the switch goes
     * back on.
     */
    public final void showOptOutDialog(final Activity activity, final Attendee attendee, final boolean doOptIn){

        if(activity == null){
            return;
        }
        final AlertDialog alertDialog = new AlertDialog.Builder(StylesAndThemesUtils.getAlertDialogTheme(context))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(LocalizationManager.getString("opt_out_alert_message"))
                .setCancelable(false)
                .setPositiveButton(LocalizationManager.getString("yes"), (dialog, which) -> requestOptInOut(attendee, true))
                .setNegativeButton(LocalizationManager.getString("cancel"), (dialog, which) -> {
                    // Turned off around the reset so setChecked does not re-enter onCheckedChanged
                    // and reopen this dialog.
                    setCanUpdate(false);
                    attendee.setOptedOut(doOptIn);
                    optInOutSwitch.setChecked(!doOptIn);
                    setCanUpdate(true);
                })
                .create();

        if (alertDialog != null && !alertDialog.isShowing()) {
            // Showing a dialog on a finishing activity can fail with a bad window token, so it is
            // shown only while the activity is alive.
            if (!activity.isFinishing()){
                alertDialog.show();
            }
        }

    }

    public OptInOutSectionAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        this.context = context;
        this.layoutResource = layout;
    }

    /**
     * The section is a single row: 1 when the cursor is open and has any rows, otherwise 0,
     * whatever the cursor size.
     */
    @Override
    public int getCount() {
        Cursor c = getCursor();
        if (c != null && !c.isClosed() && c.getCount() > 0) {
            return 1;
        } else
            return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    public Switch getSwtOptInOut() {
        return optInOutSwitch;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call and convertView is not reused, so optInOutSwitch
        // always refers to the latest switch.
        View view = View.inflate(context, layoutResource, null);
        // Without an attendee the bare layout is returned and the switch field keeps its previous
        // value.
        if(attendee == null){
            return view;
        }

        optInOutSwitch = view.findViewById(R.id.swtOptInOut);

        SpannableString message = new SpannableString(LocalizationManager.getString("opt_in_opt_out_message"));
        String fontStyle = ApplicationManager.getInstance(context).getFontStyle();
        // Any style other than Default loads a matching font asset; for a style named Light the
        // path would be fonts/normalLight.ttf.
        if (!fontStyle.equalsIgnoreCase("Default")) {
            String fontFile = "fonts/normal" + fontStyle + ".ttf";
            message.setSpan(new TypefaceSpan(context, fontFile), 0, message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // The text size also comes from an integer resource named after the style, for example
        // xlargeLight.
        String textSizeId = "xlarge" + ApplicationManager.getInstance(context).getFontStyle();
        int textSize = context.getResources().getInteger(Utils.getResourcesInteger(textSizeId));
        optInOutSwitch.setTextSize(textSize);
        optInOutSwitch.setTextColor(context.getResources().getColor(R.color.secondary_foreground_color));
        optInOutSwitch.setText(message);
        // The switch is on when the attendee is not opted out. The state is set before the
        // listener is attached, so binding does not trigger a request.
        optInOutSwitch.setChecked(!attendee.isOptedOut());
        customizeSwitch(!attendee.isOptedOut());
        // While offline the switch cannot be tapped.
        optInOutSwitch.setClickable(connected);
        optInOutSwitch.setOnCheckedChangeListener(this);
        return view;
    }

    /**
     * The attendee's flag is updated before any request is made. Turning the switch on requests
     * opt-in straight away; turning it off only opens the confirmation. context must be an
     * Activity for that cast to succeed.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(!canUpdate){
            return;
        }
        attendee.setOptedOut(!isChecked);
        if(isChecked){
            requestOptInOut(attendee, false);
        }else{
            showOptOutDialog((Activity) context, attendee, false);
        }
    }

    @Override
    public void setAttendee(Attendee attendee) {
        this.attendee = attendee;
    }

    public void setCanUpdate(boolean canUpdate) {
        this.canUpdate = canUpdate;
    }

    public void setIsConnected(boolean connectivity) {
        this.connected = connectivity;
    }

    public void setNetworkingOptInOutListener(OnNetworkingOptInOutListener listener) {
        this.listener = listener;
    }
}
