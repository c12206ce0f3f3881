/*
 * Shows a list of events as rows, splits them into upcoming and past to place section headers, and
 * handles taps on rows and on each row's delete icon. getView inflates or reuses a row and may
 * bind a header. bindCell then tags the cell holder with its event and fills in the logo, title,
 * location and date. updateViewAppearanceAccordingToEventContentStatus sets the download, progress
 * and lock controls and stores the event and its content status under keyed tags that
 * openEventContent reads back. Deleting goes through a confirmation dialog that removes the event,
 * reconfigures app shortcuts and redraws the list.
 */
package com.sollezo.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sollezo.ApplicationManager;
import com.sollezo.LocalizationManager;
import com.sollezo.R;
import com.sollezo.eventsmanager.AppConfigurationProvider;
import com.sollezo.eventsmanager.Event;
import com.sollezo.eventsmanager.EventsManager;
import com.sollezo.main.AppShortcutsManager;
import com.sollezo.permissions.PermissionsManager;
import com.sollezo.utils.ColorUtils;
import com.sollezo.utils.FragmentUtils;
import com.sollezo.utils.StylesAndThemesUtils;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * The adapter is its own click listener for every cell holder and delete icon it binds, so onClick
 * tells them apart by view id.
 */
public class EventListItemAdapter extends ArrayAdapter<Event> implements View.OnClickListener {

    // region Properties

    public ArrayList<Event> events;
    /**
     * Built once in the constructor from the events list and not rebuilt afterwards.
     * bindCategoryHeader uses their sizes when useTempEventLists is false.
     */
    public ArrayList<Event> upcomingEvents;
    public ArrayList<Event> pastEvents;
    public Context context;
    public boolean hideCategoryHeaders = false;
    /**
     * Keys for View.setTag(int, Object). updateViewAppearanceAccordingToEventContentStatus writes
     * the event and its content status under these keys, and openEventContent reads them back.
     */
    public static int eventTagId = R.id.events_list_event_tag;
    public static int eventContentStatusTagId = R.id.events_list_event_content_status_tag;
    /**
     * When true, header positions come from the EventsManager temporary upcoming and past lists
     * instead of this adapter's own split.
     */
    public boolean useTempEventLists;


    // endregion


    // region Constructors/Deconstructors

    public EventListItemAdapter(Context context, int textViewResourceId, ArrayList<Event> events, boolean hideCategoryHeaders, boolean useTempEventLists) {
        super(context, textViewResourceId, events);

        this.events = events;
        this.context = context;
        this.hideCategoryHeaders = hideCategoryHeaders;
        this.useTempEventLists = useTempEventLists;

        upcomingEvents = new ArrayList<Event>();
        pastEvents = new ArrayList<Event>();

        // Each event goes into exactly one list, and anything not upcoming counts as past. For
        // example [A upcoming, B not, C upcoming] gives upcoming [A, C] and past [B].
        for (Event event : events) {
            if (event.isUpcoming()) {
                upcomingEvents.add(event);
            } else {
                pastEvents.add(event);
            }
        }
    }

    // endregion


    // region OnClickListener

    @Override
    public void onClick(View v) {

        int id = v.getId();

        // The delete icon's plain tag holds its event, set when the row's appearance was last
        // updated.
        if (id == R.id.imgVwDelete) {

            final Event event = (Event) v.getTag();

            ContextThemeWrapper ctw = new ContextThemeWrapper(this.context, R.style.EventOverflowMenu);
            PopupMenu popup = new PopupMenu(ctw, v);

            // Undefined and ContentNotOnDevice offer Download, and ContentOnDevice offers Delete.
            // Downloading and Extracting add no item, so the popup that is still shown has no
            // entries.
            Event.EventContentStatus eventContentStatus = event.getContentStatus();
            switch (eventContentStatus) {
                case Undefined:
                case ContentNotOnDevice:
                    popup.getMenu().add(Menu.NONE, R.id.download, Menu.NONE, LocalizationManager.getString("download"));
                    break;

                case ContentOnDevice:
                    popup.getMenu().add(Menu.NONE, R.id.delete, Menu.NONE, LocalizationManager.getString("delete"));
                    break;

                case Downloading:
                    break;

                case Extracting:
                    break;
            }

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    // Returning true marks the menu click as handled. Unknown items return false.
                    if (item.getItemId() == R.id.delete) {
                        showDeleteDialog(context, event);
                        return true;

                    } else if (item.getItemId() == R.id.download) {
                        event.downloadAndExtractEventContent(context, null);
                        return true;

                    } else {
                        return false;
                    }
                }
            });
            popup.show();

        } else {
            // Any other clicked view is a cell holder. Its keyed tags decide whether the event
            // downloads or opens.
            openEventContent(v);
        }
    }

    // endregion


    // region Bind Data

    public final void bindLogo(View holder, Event event) {

        ImageView imgVwLogo;
        imgVwLogo = holder.findViewById(R.id.imgVwLogo);

        if (imgVwLogo == null) {
            return;
        }

        // The event's landscape image is preferred. Without it, the start screen image is shown
        // center-cropped. If neither exists, the image view is left as it was.
        Bitmap logo = event.getEventLandscapeImage();
        if (logo != null) {
            imgVwLogo.setVisibility(View.VISIBLE);
            imgVwLogo.setImageBitmap(logo);

        } else {

            Drawable defaultImage = ApplicationManager.getInstance(context).getStartScreenImage(false);
            if (defaultImage == null) {
                return;
            }

            imgVwLogo.setVisibility(View.VISIBLE);
            imgVwLogo.setImageDrawable(defaultImage);
            imgVwLogo.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    public final void bindTitle(View holder, Event event) {

        TextView txtVwTitle;
        txtVwTitle = holder.findViewById(R.id.txtVwTitle);

        if (txtVwTitle == null) {
            return;
        }

        txtVwTitle.setTextColor(ColorUtils.getPrimaryTitleColor());
        txtVwTitle.setText(event.getEventTitle());
    }

    public final void bindLocation(View holder, Event event) {

        TextView txtVwLocation;
        txtVwLocation = holder.findViewById(R.id.txtVwLocation);

        // The literal text "null", in any case, counts as no location. Without a location the
        // view is hidden.
        if ((txtVwLocation != null) && (!TextUtils.isEmpty(event.getEventLocation())) && (!event.getEventLocation().equalsIgnoreCase("null"))){
            txtVwLocation.setVisibility(View.VISIBLE);
            txtVwLocation.setText(event.getEventLocation());
        } else if (txtVwLocation != null) {
            txtVwLocation.setVisibility(View.GONE);
            txtVwLocation.setText("");
        }
    }

    public final void bindDate(View holder, Event event) {

        TextView txtVwDate;
        txtVwDate = holder.findViewById(R.id.txtVwDate);

        if (txtVwDate == null) {
            return;
        }

        // Matching start and end dates, compared ignoring case, show one date. Otherwise "1 May"
        // and "3 May" become "1 May - 3 May".
        if (event.getStartDate().equalsIgnoreCase(event.getEndDate())) {
            txtVwDate.setText(event.getStartDate());
        }
        else {
            txtVwDate.setText(event.getStartDate().concat(" - ").concat(event.getEndDate()));
        }
    }

    /**
     * Shows a header only on the first row of each group and hides it on every other row.
     */
    public final void bindCategoryHeader(View holder, int position) {

        boolean bShowHeader = false;

        View categoryHeaderHolder;
        categoryHeaderHolder = holder.findViewById(R.id.list_category_item);

        // Fetched before the null check on the header holder, so the position must be valid for
        // the events list even when the layout has no header.
        Event event = events.get(position);

        if (categoryHeaderHolder != null) {

            categoryHeaderHolder.setBackgroundColor(AppConfigurationProvider.getEventsListBackgroundColor());

            // When the header holder exists, the header text view and top line are expected inside
            // it.
            TextView txtHeader = categoryHeaderHolder.findViewById(R.id.txtEventsListItemHeader);
            txtHeader.setTextColor(ColorUtils.getPrimaryColor());

            View vwTopLine = categoryHeaderHolder.findViewById(R.id.vwTopLine);
            vwTopLine.setBackgroundColor(ColorUtils.getPrimaryColor());

            if (useTempEventLists) {
                // A past event gets the "past" header at the position equal to the temporary
                // upcoming count, for example position 4 with 4 upcoming. With no temporary
                // upcoming events it gets the header at position 0. If the temporary past list is
                // empty, no header is shown.
                if (event.isPastEvent()) {
                    if (EventsManager.getInstance().getTempPastEvents().size() > 0) {
                        if (EventsManager.getInstance().getTempUpComingEvents().size() > 0) {
                            if (position == EventsManager.getInstance().getTempUpComingEvents().size()) {
                                bShowHeader = true;
                                txtHeader.setText(LocalizationManager.getString("past_events"));
                            }
                        } else {
                            if (position == 0) {
                                bShowHeader = true;
                                txtHeader.setText(LocalizationManager.getString("past_events"));
                            }
                        }
                    }

                } else {
                    // An upcoming event gets the "upcoming" header only at position 0, and only
                    // when the temporary upcoming list is non-empty.
                    if (EventsManager.getInstance().getTempUpComingEvents().size() > 0) {
                        if (position == 0) {
                            bShowHeader = true;
                            txtHeader.setText(LocalizationManager.getString("upcoming_events"));
                        }
                    }
                }
            } else {

                // Assumes the events list holds upcoming events first. With 3 upcoming and 2 past,
                // position 0 shows "upcoming", position 3 shows "past", and positions 1, 2 and 4
                // show nothing. With no upcoming events, position 0 shows "past".
                if (position == 0) {
                    if (this.upcomingEvents.size() > 0) {
                        bShowHeader = true;
                        txtHeader.setText(LocalizationManager.getString("upcoming_events"));
                    } else if (this.pastEvents.size() > 0) {
                        bShowHeader = true;
                        txtHeader.setText(LocalizationManager.getString("past_events"));
                    }
                } else if (position == this.upcomingEvents.size()) {
                    bShowHeader = true;
                    txtHeader.setText(LocalizationManager.getString("past_events"));
                }
            }

            // Visibility is set in both cases because rows are recycled: a reused row that once
            // showed a header must hide it again.
            if (bShowHeader) {
                categoryHeaderHolder.setVisibility(View.VISIBLE);
            } else {
                categoryHeaderHolder.setVisibility(View.GONE);
            }
        }
    }

    public final void bindCell(View holder, int position) {

        if (holder == null) {
            return;
        }

        Event event = events.get(position);
        // The tag must be set before the appearance update below, which reads the event back from
        // this tag.
        holder.setTag(event);

        bindLogo(holder, event);
        bindTitle(holder, event);
        bindLocation(holder, event);
        bindDate(holder, event);

        updateViewAppearanceAccordingToEventContentStatus(holder);
    }

    // endregion


    // region View Adapter

    @NonNull
    @NotNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        View v = convertView;

        if (v == null) {
            // Inflated without a parent. A convertView that is passed in is reused as is.
            v = View.inflate(context, R.layout.events_list_item, null);
        }

        v.setBackgroundColor(AppConfigurationProvider.getEventsListBackgroundColor());

        // When headers are hidden, the header view's visibility is not touched, so it keeps
        // whatever state the layout or a previous binding left.
        if (!hideCategoryHeaders) {
            bindCategoryHeader(v, position);
        }

        View itemHolder = v.findViewById(R.id.cell_holder);
        itemHolder.setOnClickListener(this);

        bindCell(itemHolder, position);

        return v;
    }

    public ArrayList<Event> getEvents() {
        return this.events;
    }

    @Override
    public boolean isEnabled(int position) {

        // Starts from the base result and keeps it for a null list, an out-of-range position, a
        // non-accessible event or a restricted event. Only accessible, unrestricted events that
        // are downloading or extracting are forced to disabled.
        boolean isEnabled = super.isEnabled(position);

        if (this.events == null) {
            return isEnabled;
        }

        if (position >= this.events.size()) {
            return isEnabled;
        }

        Event event = this.events.get(position);
        Event.EventAccessibilityStatus eventAccessibilityStatus = event.getAccessibilityStatus();
        Event.EventContentStatus eventContentStatus = event.getContentStatus();

        if (eventAccessibilityStatus != Event.EventAccessibilityStatus.Accessible) {
            return isEnabled;
        }

        if (PermissionsManager.getInstance(context).isEventRestricted(event)) {
            return isEnabled;
        }

        // Items whose content is being downloaded or extracted can't be selected
        switch (eventContentStatus) {
            case Downloading:
            case Extracting:
                isEnabled = false;
                break;
        }

        return isEnabled;
    }

    public void updateViewAppearanceAccordingToEventContentStatus(View itemRoot) {

        if (itemRoot == null) {
            return;
        }

        // The plain tag set by bindCell. It may be null when the method is called on a view that
        // was never bound.
        Event event = (Event) itemRoot.getTag();

        // The download layout, its lines, text and progress bar are assumed present. Only the
        // overlay, delete icon and lock icon are null-checked.
        View openDownloadLayout = itemRoot.findViewById(R.id.open_download_layout);
        View openDownloadTopLine = itemRoot.findViewById(R.id.btn_open_download_top_line);
        openDownloadTopLine.setBackgroundColor(ColorUtils.getPrimaryForegroundColor());

        View openDownloadBottomLine = itemRoot.findViewById(R.id.btn_open_download_bottom_line);
        openDownloadBottomLine.setBackgroundColor(ColorUtils.getPrimaryForegroundColor());

        TextView openDownloadTextView = itemRoot.findViewById(R.id.txt_open_download);
        openDownloadTextView.setTextColor(ColorUtils.getPrimaryForegroundColor());

        ProgressBar progressBar = itemRoot.findViewById(R.id.progress_bar);

        // Shared controls are reset first: overlay shown in the primary color, delete icon hidden
        // but wired to this adapter, lock hidden. The status branches below then override these
        // defaults.
        View bgOverlay = itemRoot.findViewById(R.id.imgVwLogoOverlay);
        if (bgOverlay != null) {
            bgOverlay.setVisibility(View.VISIBLE);
            bgOverlay.setBackgroundColor(ColorUtils.getPrimaryColor());
        }

        ImageView deleteView = itemRoot.findViewById(R.id.imgVwDelete);
        if (deleteView != null) {
            deleteView.setVisibility(View.GONE);
            deleteView.setTag(event);
            deleteView.setColorFilter(ColorUtils.getPrimaryColor(), PorterDuff.Mode.SRC_IN);
            deleteView.setOnClickListener(this);
        }

        View restrictedIcon = itemRoot.findViewById(R.id.restrictedIcon);
        if (restrictedIcon != null) {
            restrictedIcon.setVisibility(View.GONE);
        }

        if (event == null) {
            return;
        }

        Event.EventAccessibilityStatus eventAccessibilityStatus = event.getAccessibilityStatus();
        Event.EventContentStatus eventContentStatus = event.getContentStatus();

        // Written only for a non-null event. Without these tags openEventContent returns without
        // doing anything.
        itemRoot.setTag(eventTagId, event);
        itemRoot.setTag(eventContentStatusTagId, eventContentStatus);
        String string;

        if (eventAccessibilityStatus == Event.EventAccessibilityStatus.Accessible) {

            // Restricted events show a lock icon instead of the download controls
            if (PermissionsManager.getInstance(context).isEventRestricted(event)) {
                openDownloadLayout.setVisibility(View.GONE);
                if (bgOverlay != null) bgOverlay.setVisibility(View.VISIBLE);
                if (deleteView != null) deleteView.setVisibility(View.GONE);
                ImageView restrictedImageView = itemRoot.findViewById(R.id.restrictedIcon);
                if (restrictedImageView != null) {
                    restrictedImageView.setVisibility(View.VISIBLE);
                    restrictedImageView.setImageResource(R.drawable.action_lock);
                    restrictedImageView.setColorFilter(ColorUtils.getPrimaryForegroundColor(), PorterDuff.Mode.SRC_IN);
                }
                progressBar.setVisibility(View.GONE);
                progressBar.setProgress(0);
                return;
            }

            switch (eventContentStatus) {

                case Undefined:
                case ContentNotOnDevice:

                    openDownloadLayout.setVisibility(View.VISIBLE);
                    openDownloadTextView.setText(LocalizationManager.getString("download"));
                    if (bgOverlay != null) bgOverlay.setVisibility(View.VISIBLE);
                    if (deleteView != null) deleteView.setVisibility(View.VISIBLE);

                    progressBar.setProgress(0);
                    progressBar.setVisibility(View.GONE);
                    break;

                case Downloading:
                case Extracting:
                    openDownloadLayout.setVisibility(View.GONE);
                    if (bgOverlay != null) bgOverlay.setVisibility(View.VISIBLE);
                    if (deleteView != null) deleteView.setVisibility(View.VISIBLE);

                    progressBar.setVisibility(View.VISIBLE);
                    // The cast truncates, so a total progress of 0.375 becomes 37 and 0.999
                    // becomes 99.
                    int progress = (int) (event.getTotalProgress() * 100);
                    progressBar.setProgress(progress);
                    break;

                case ContentOnDevice:

                    openDownloadLayout.setVisibility(View.GONE);
                    if (bgOverlay != null) bgOverlay.setVisibility(View.GONE);
                    if (deleteView != null) deleteView.setVisibility(View.VISIBLE);

                    progressBar.setProgress(0);
                    progressBar.setVisibility(View.GONE);

                    break;
            }

        } else if (eventAccessibilityStatus == Event.EventAccessibilityStatus.ComingSoon) {

            openDownloadLayout.setVisibility(View.VISIBLE);

            // An event that is neither upcoming nor past leaves the download layout visible with
            // whatever text it already held.
            if (event.isUpcoming()) {
                string = LocalizationManager.getString("event_coming_soon");
                openDownloadTextView.setText(string);
                if (bgOverlay != null) bgOverlay.setVisibility(View.VISIBLE);
                if (deleteView != null) deleteView.setVisibility(View.GONE);
            }
            else if (event.isPastEvent()) {
                openDownloadLayout.setVisibility(View.GONE);
                if (bgOverlay != null) bgOverlay.setVisibility(View.GONE);
                if (deleteView != null) deleteView.setVisibility(View.VISIBLE);
            }

            progressBar.setVisibility(View.GONE);
            progressBar.setProgress(0);

        }
    }

    /**
     * Acts only on accessible events that carry both keyed tags. Undefined falls through to
     * ContentNotOnDevice and starts a download. Downloading and Extracting do nothing.
     */
    public final void openEventContent(View v) {

        if (v == null) {
            return;
        }

        Event.EventContentStatus eventContentStatus =
                (Event.EventContentStatus) v.getTag(eventContentStatusTagId);

        if (eventContentStatus == null) {
            return;
        }

        Event event = (Event) v.getTag(eventTagId);

        if (event == null) {
            return;
        }

        Event.EventAccessibilityStatus eventAccessibilityStatus = event.getAccessibilityStatus();

        if (eventAccessibilityStatus == null) {
            return;
        }

        if (eventAccessibilityStatus != Event.EventAccessibilityStatus.Accessible) {
            return;
        }

        switch (eventContentStatus) {

            case Undefined:

            case ContentNotOnDevice:
                event.downloadAndExtractEventContent(context, null);
                break;

            case ContentOnDevice:

                Intent eventIntent = null;

                if (context != null) {
                    // A non-null context must be an Activity, or this cast throws
                    // ClassCastException.
                    eventIntent = ((Activity) context).getIntent();
                }

                FragmentUtils.launchEvent(event, context, null, eventIntent);
                break;
        }
    }

    // endregion


    // region Delete Event

    public final void showDeleteDialog(final Context context, final Event event) {

        if (event == null) {
            return;
        }

        // The localized title pattern gets the event title inserted through String.format.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(StylesAndThemesUtils.getAlertDialogTheme(context));
        alertDialogBuilder.setTitle(String.format(LocalizationManager.getString("delete_local_event_data"), event.getEventTitle()));

        String string = LocalizationManager.getString("confirmation_message");
        alertDialogBuilder.setMessage(string);

        alertDialogBuilder.setPositiveButton(LocalizationManager.getString("continue"), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                EventsManager eventsManager = EventsManager.getInstance();
                // After the event is removed, the shortcuts are reconfigured and the list is told
                // to redraw. The upcoming and past lists built in the constructor are not rebuilt
                // here.
                eventsManager.deleteEvent(event);
                AppShortcutsManager.configureAppShortcuts(context);
                notifyDataSetChanged();
                dialog.cancel();
            }
        });

        alertDialogBuilder.setNegativeButton(LocalizationManager.getString("cancel"), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();

        // The context must be an Activity. The dialog is skipped while that activity is finishing
        // or if it is already showing.
        if (alertDialog != null && !alertDialog.isShowing() && !((Activity)context).isFinishing()) {
            alertDialog.show();
        }
    }

    // endregion
}
