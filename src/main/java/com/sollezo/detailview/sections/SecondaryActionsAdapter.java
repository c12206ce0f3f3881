/*
 * Lists the secondary action buttons of a detail view, one row per DetailViewButton rather than
 * per cursor row. getView reuses or inflates a button layout, tags it with its button and
 * position, and makes it clickable only while connected. bindButton sets the icon, localized
 * title, per-section colors and margins. onClick reads the tag back and dispatches on the section
 * string to the action listener manager, dialogs, networking screens or the meeting listener. The
 * list and the connection flag are read on every bind, so set them before the list draws.
 */
package com.sollezo.detailview.sections;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sollezo.LocalizationManager;
import com.sollezo.R;
import com.sollezo.adapters.MegCursorAdapter;
import com.sollezo.detailview.DetailViewActionListenerManager;
import com.sollezo.detailview.DetailViewSectionManager;
import com.sollezo.dialogs.MegDialogManager;
import com.sollezo.interfaces.OnMeetingRequestListener;
import com.sollezo.nativenetworking.NetworkingManager;
import com.sollezo.utils.ColorUtils;
import com.sollezo.utils.MainUtils;
import com.sollezo.utils.NetworkingFragmentUtils;
import com.sollezo.widget.MegTextView;

import java.util.ArrayList;
import java.util.Collections;

public class SecondaryActionsAdapter extends MegCursorAdapter implements View.OnClickListener {

    public Context context;
    public boolean connected;
    /**
     * Starts empty so getCount and getView work before setDetailViewButtons is called.
     */
    public ArrayList<DetailViewButton> detailViewButtons = new ArrayList<>();
    public OnMeetingRequestListener meetingRequestListener;
    public boolean showAsSubFragment;
    public DetailViewActionListenerManager actionListenerManager;

    public SecondaryActionsAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        this.context = context;
    }

    /**
     * Recycled views keep their old tags and listener, so both are reset here. While offline the
     * row looks pressed and has no click listener, so taps do nothing.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.secondary_action_button_layout, null);
        }
        DetailViewButton button = detailViewButtons.get(position);
        convertView.setTag(button);
        // Read back in the favorite case to rebind the tapped row at the same position.
        convertView.setTag(R.id.position, position);
        if (connected) {
            convertView.setPressed(false);
            convertView.setOnClickListener(this);
        } else {
            convertView.setPressed(true);
            convertView.setOnClickListener(null);
        }
        bindButton(convertView, button, position);
        return convertView;
    }

    /**
     * Each row gets the button bottom margin, and the last row (position size - 1) then gets the
     * section top/bottom margin instead. Resetting first stops a recycled view that was once last
     * from keeping that margin. With two buttons, position 0 gets the button margin and position 1
     * the section margin.
     */
    public final void applyButtonMargins(View buttonView, int position) {
        View layout = buttonView.findViewById(R.id.button_layout);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) layout.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.setMargins(0, 0, 0, (int) context.getResources().getDimension(R.dimen.detail_view_button_margin_bottom));
            layout.setLayoutParams(layoutParams);
        }
        if (detailViewButtons.size() - 1 == position) {
            View parentLayout = buttonView.findViewById(R.id.button_layout);
            ViewGroup.MarginLayoutParams parentLayoutParams = (ViewGroup.MarginLayoutParams) parentLayout.getLayoutParams();
            if (parentLayoutParams != null) {
                parentLayoutParams.setMargins(0, 0, 0, (int) context.getResources().getDimension(R.dimen.detail_view_margin_top_bottom));
                parentLayout.setLayoutParams(parentLayoutParams);
            }
        }
    }

    /**
     * Offline, icon and text both use the disabled color. Online, the delete section is red for
     * both; other sections use the primary color for the icon and the secondary foreground color
     * for the text, which is why the two colors are worked out separately.
     */
    public final void bindButton(View buttonView, DetailViewButton button, int position) {

        buttonView.setVisibility(View.VISIBLE);

        //Set icon
        ImageView imageView = buttonView.findViewById(R.id.button_icon);
        // Hidden first so a recycled row does not show an old icon when this button has none.
        imageView.setVisibility(View.GONE);

        String section = button.getSection();
        int drawable = button.getIcon();
        String name = button.getTitle();

        // An icon id of 0 means no icon.
        if (drawable != 0) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(drawable);
            int color = section.equals("delete") ? context.getResources().getColor(R.color.red_color) : ColorUtils.getPrimaryColor();
            int iconColor = !connected ? context.getResources().getColor(R.color.detail_view_disable_button_color) : color;
            imageView.setColorFilter(iconColor);
        }

        //Set text
        MegTextView textView = buttonView.findViewById(R.id.button_text);
        // The title is a localization key, not display text.
        textView.setText(LocalizationManager.getString(name));
        int color = section.equals("delete") ? context.getResources().getColor(R.color.red_color) : context.getResources().getColor(R.color.secondary_foreground_color);
        int textColor = !connected ? context.getResources().getColor(R.color.detail_view_disable_button_color) : color;
        textView.setTextColor(textColor);
        applyButtonMargins(buttonView, position);
    }

    /**
     * A null list yields no rows.
     */
    @Override
    public int getCount() {
        return detailViewButtons != null ? detailViewButtons.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return detailViewButtons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Buttons without a section are ignored, and sections not listed below do nothing.
     * Screen-opening cases cast context to Activity, so the adapter must be built with an Activity
     * context.
     */
    @Override
    public void onClick(View v) {
        DetailViewButton button = (DetailViewButton) v.getTag();
        if (button == null) {
            return;
        }
        String section = button.getSection();
        if (section == null) {
            return;
        }

        // Created on every click, even for cases that show no dialog.
        MegDialogManager dialogManager = new MegDialogManager(context);
        switch (section) {

            // Adds event to calendar
            case "add_to_calendar":
                if (actionListenerManager != null) {
                    actionListenerManager.onAddToCalendarClickListener(entity);
                }
                break;

            // Adds to contacts
            case "add_to_contacts":
                if (actionListenerManager != null) {
                    actionListenerManager.onAddToContactsClickListener();
                }
                break;

            // Shows the logout dialog
            case "logout":
                dialogManager.showLogoutDialog();
                break;

            // Downloads attendee data
            case "download":
                NetworkingManager.getInstance(context).downloadAttendeeDataTask();
                break;

            // Shows the delete user dialog
            case "delete":
                dialogManager.showDeleteUserDialog();
                break;

            // Opens networking change password screen
            case "change_password":
                NetworkingFragmentUtils.openChangePasswordScreen((Activity) context);
                break;

            case "share":
                if (actionListenerManager != null) {
                    actionListenerManager.onShareClickListener();
                }
                break;

            // Opens the news/event link
            case "link":
                if (actionListenerManager != null) {
                    actionListenerManager.onNewsEventLinkClickListener();
                }
                break;

            // Opens networking profile edit screen
            case "edit":
                NetworkingFragmentUtils.openEditProfileScreen((Activity) context, null);
                break;

            // Opens networking availability screen
            case "availability":
                NetworkingFragmentUtils.openAvailabilityScreen((Activity) context, null);
                break;

            // Opens networking messaging screen
            case "message":
                NetworkingFragmentUtils.openConversationScreen((Activity) context, attendee, isShowAsSubFragment());
                break;

            // Requests a meeting
            case "meeting":
                // Without a meeting listener the tap does nothing.
                if (getMeetingRequestListener() != null) {
                    getMeetingRequestListener().onMeetingRequest(attendee);
                }
                break;

            // Flag or unflag as favorite
            case "favorite":
                if (actionListenerManager != null) {
                    actionListenerManager.onFavoritesClickListener();
                }
                // A new button for the toggled favorite state is bound into the tapped view at its
                // stored position, and this adapter is then notified so the list redraws.
                DetailViewButton favoriteButton = DetailViewSectionManager.getFavoriteDetailViewButton(context, uuid, button);
                bindButton(v, favoriteButton, (Integer) v.getTag(R.id.position));
                MainUtils.notifyAdapters(context, Collections.singletonList(this));
                break;

            // View event in the Map
            case "locate_in_map":
                if (actionListenerManager != null) {
                    actionListenerManager.onAnnotationClickListener(getCursor(), getEntity());
                }
                break;

            // View all recurring sessions of an event
            case "recurring":
                if (actionListenerManager != null) {
                    actionListenerManager.onRecurringSessionClickListener();
                }
                break;

            // Passes the chosen survey type to the listener
            case "survey":
            case "question":
            case "voting":
            case "rating":
                if (actionListenerManager != null) {
                    actionListenerManager.onSurveyListener(section);
                }
                break;
        }
    }

    /**
     * The list is stored as given and read directly by getView and getCount.
     */
    public void setDetailViewButtons(ArrayList<DetailViewButton> detailViewButtons) {
        this.detailViewButtons = detailViewButtons;
    }

    public void setIsConnected(boolean connectivity) {
        this.connected = connectivity;
    }

    public OnMeetingRequestListener getMeetingRequestListener() {
        return meetingRequestListener;
    }

    public void setMeetingRequestListener(OnMeetingRequestListener meetingRequestListener) {
        this.meetingRequestListener = meetingRequestListener;
    }

    public final boolean isShowAsSubFragment() {
        return showAsSubFragment;
    }

    public void setShowAsSubFragment(boolean showAsSubFragment) {
        this.showAsSubFragment = showAsSubFragment;
    }

    /**
     * The manager handles the calendar, contacts, share, link, favorite, map, recurring and survey
     * taps; while it is null those taps do nothing except the favorite rebind.
     */
    @Override
    public void setOnClickListenersManager(DetailViewActionListenerManager actionListenerManager) {
        this.actionListenerManager = actionListenerManager;
    }
}
