/*
 * Shows inbox entries (plain messages, chat conversations and meeting messages) as rows in an
 * Android list, and lets the user select and delete them in an edit mode. Callers fill the flat
 * items list section by section through setSection, and getView then builds each row with getItem,
 * unreadCount, bindCategoryHeader and bindItem. bindItem maps the item's numeric type to an entity
 * alias, which drives the image or checkbox, the title and the bottom labels. Selection is a
 * position-keyed SparseBooleanArray shared by the background colour, the edit-mode checkbox and
 * deleteSelectedItems. deleteSelectedItems removes the selected rows from storage on a background
 * job and trims the list on completion.
 */
package com.sollezo.inbox;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.VectorDrawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.arasthel.asyncjob.AsyncJob;
import com.sollezo.LocalizationManager;
import com.sollezo.R;
import com.sollezo.adapters.listbottomlabel.BottomLabel;
import com.sollezo.adapters.listbottomlabel.ListViewBottomLabelUtils;
import com.sollezo.adapters.listbottomlabel.ListViewBottomLabelUtils.BottomLabelIdentifier;
import com.sollezo.database.DatabaseEntityHelper;
import com.sollezo.inbox.message.Message;
import com.sollezo.inbox.message.MessageManager;
import com.sollezo.interfaces.CheckBoxListener;
import com.sollezo.interfaces.Inboxable;
import com.sollezo.nativenetworking.NetworkingUtils;
import com.sollezo.nativenetworking.database.Attendee;
import com.sollezo.nativenetworking.database.MessageQueries;
import com.sollezo.nativenetworking.meeting.Meeting;
import com.sollezo.nativenetworking.meeting.MeetingsManager;
import com.sollezo.nativenetworking.messaging.NetworkingMessage;
import com.sollezo.utils.ColorUtils;
import com.sollezo.utils.DateTimeUtils;
import com.sollezo.utils.FontUtils;
import com.sollezo.utils.FragmentUtils;
import com.sollezo.utils.ImageUtils;
import com.sollezo.utils.MainUtils;
import com.sollezo.utils.Utils;
import com.sollezo.widget.HtmlToTextViewTagHandler;
import com.sollezo.widget.MegTextView;
import com.sollezo.widget.images.URLImageParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * List adapter whose rows are rebuilt from scratch on every getView call, with selection and edit
 * state kept in the fields below.
 */
public class InboxAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Used for inflating rows, reading resources and reaching the message stores and query
     * singletons.
     */
    public Context context;
    /**
     * Flat list the list view shows, in the order the sections were appended by setSection, not in
     * section-key order.
     */
    public List<Inboxable> items;
    /**
     * Per-section lists, kept so that setSection can take a section's old entries back out of
     * items before adding new ones.
     */
    public SparseArray<List<Inboxable>> sections;
    /**
     * Selection state keyed by list position, not by item, so it refers to different items once
     * the list changes.
     */
    public SparseBooleanArray selectedItems = new SparseBooleanArray();
    /**
     * Number of unread messages, refreshed on every getView call and compared with the position to
     * decide where the read-messages header appears.
     */
    public int unreadCount = 0;
    /**
     * Value returned by getItemViewType, set through setItemLayout.
     */
    public int itemLayout;
    /**
     * When true, rows show a selection checkbox in place of the item image.
     */
    public boolean editStateEnabled;
    /**
     * Receives checkbox clicks; it must be set before edit mode is used, since
     * notifyCheckBoxSelected calls it without a null check.
     */
    public CheckBoxListener checkBoxListener;

    /**
     * Starts with an empty list and no sections, so getCount is 0 until setSection is called.
     */
    public InboxAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
        this.sections = new SparseArray<>();
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return itemLayout;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Inboxable getItem(int position) {
        if (items == null) {
            return null;
        }

        if (items.size() > position) {
            return items.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Inboxable item = getItem(position);
        if (item == null) {
            return null;
        }

        int layoutIdentifier = R.layout.inbox_list_item;
        convertView = View.inflate(context, layoutIdentifier, null);
        // The layout id is stored as a tag under its own id as the key.
        convertView.setTag(layoutIdentifier, layoutIdentifier);

        unreadCount = MessageQueries.getInstance(context).getUnreadMessagesCounter(0);

        updateItemBackground(convertView, position);
        bindCategoryHeader(convertView, position, item.isRead());
        bindItem(convertView, position, item);
        return convertView;
    }

    /**
     * Drops every selection and refreshes this adapter through MainUtils.notifyAdapters.
     */
    public void clearSelection() {
        selectedItems.clear();
        MainUtils.notifyAdapters(context, Collections.singletonList(this));
    }

    /**
     * Picks the row background from selection, multi-pane mode and edit mode. For example, a
     * selected row in single-pane mode outside edit mode keeps the plain background, while the
     * same row in edit mode gets the pressed colour whatever the pane mode.
     */
    public final void updateItemBackground(View convertView, int position) {
        View item = convertView.findViewById(R.id.inbox_item_layout);
        if (item == null) {
            return;
        }

        // A position with no entry reads as not selected.
        boolean isSelected = selectedItems.get(position);
        int unselectedColor = context.getResources().getColor(R.color.primary_background_color);
        int selectedColor = context.getResources().getColor(R.color.inbox_list_item_background_color);
        int selectedColorOnMultiPane = context.getResources().getColor(R.color.inbox_list_item_pressed_background_color);

        // selected color only applies if multi pane layout is active.
        int finalBackgroundColor = FragmentUtils.isMultiPaneEnabled(context) && isSelected ? selectedColor : unselectedColor;

        // whenever we are in edit mode, pressed color should be selected color unless the element is deselected.
        int finalColorInEditState = isSelected && isEditStateEnabled() ? selectedColorOnMultiPane : finalBackgroundColor;

        int color = finalColorInEditState;

        item.setBackgroundColor(color);
    }

    /**
     * Shows the item's formatted date, except for conversations with an opted-out attendee, where
     * the date view is made INVISIBLE so it keeps its space and the row layout does not shift.
     */
    public final void bindDate(Context context, View convertView, Inboxable item, Attendee a) {
        TextView tv = (MegTextView) convertView.findViewById(R.id.txtTime);

        boolean visibility = true;
        if (a != null) {
            if (a.isOptedOut()) {
                visibility = false;
            }
        }

        if (visibility) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(item.getFormattedDate(context));
        } else {
            tv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows a section header only on the first row of each group. This assumes the unread rows
     * come first: with 3 unread messages, row 0 shows the unread-messages title and row 3 shows
     * the read-messages title. With 0 unread, rows 0 and unreadCount are the same row, so only one
     * header appears, titled from that row's read flag.
     */
    public final void bindCategoryHeader(View convertView, int position, boolean isRead) {
        View header = convertView.findViewById(R.id.list_category_item);
        if (header == null) {
            return;
        }
        // Hidden by default, so every row other than the two header positions stays without a
        // header.
        header.setVisibility(View.GONE);
        TextView messageCategoryTitleText = (TextView) header.findViewById(android.R.id.text1);
        if(messageCategoryTitleText == null) {
            return;
        }
        String _text = isRead ? LocalizationManager.getString("read_messages") : LocalizationManager.getString("unread_messages");
        // A missing localized string leaves the header hidden, even at a header position.
        if(TextUtils.isEmpty(_text)) {
            return;
        }
        if (position == 0) {
            header.setVisibility(View.VISIBLE);
            ColorUtils.setColoredText(messageCategoryTitleText, _text);
            return;
        }
        if (position == unreadCount ) {
            header.setVisibility(View.VISIBLE);
            ColorUtils.setColoredText(messageCategoryTitleText, _text);
            return;
        }
    }

    /**
     * Type 1 is bound as a conversation, type 2 as a meeting and any other value as a plain
     * message. Only NetworkingMessage items carry a remote attendee and a meeting; for other items
     * both stay null, and the bind methods below treat null as nothing to show.
     */
    public final void bindItem(View convertView, int position, Inboxable item) {
        int type = item.getType();
        Attendee a = null;
        Meeting m = null;
        if (item instanceof NetworkingMessage) {
            a = ((NetworkingMessage) item).getRemoteAttendee();
            m = ((NetworkingMessage) item).getMeeting();
        }

        bindDate(context, convertView, item, a);


        DatabaseEntityHelper.DatabaseEntityAliases entityAlias;
        if (type == 1) {
            entityAlias = DatabaseEntityHelper.DatabaseEntityAliases.Conversation;
        } else if (type == 2) {
            entityAlias = DatabaseEntityHelper.DatabaseEntityAliases.Meeting;
        } else {
            entityAlias = DatabaseEntityHelper.DatabaseEntityAliases.Message;
        }

        bindImageOrEditMode(convertView, position, entityAlias, a, item);
        bindTitle(convertView, entityAlias, a, item);

        addBottomLabels(context, convertView, a, m, entityAlias, item);
    }

    /**
     * Fills the row's bottom area with one line per configured label of the entity, in the order
     * ListViewBottomLabelUtils returns them. Labels whose text comes back empty are skipped, so a
     * conversation whose attendee has opted out gets no description line.
     */
    public static void addBottomLabels(Context context, View convertView, Attendee a, Meeting m, DatabaseEntityHelper.DatabaseEntityAliases entityAlias, Inboxable item) {
        if (entityAlias == null) {
            return;
        }

        LinearLayout bottomLayout = (LinearLayout) convertView.findViewById(R.id.row_bottom_layout);
        if (bottomLayout == null) {
            return;
        }
        // Clears earlier label views first, so that binding a row twice does not stack duplicate
        // labels.
        bottomLayout.removeAllViews();
        bottomLayout.setVisibility(View.VISIBLE);

        List<BottomLabel> bottomLabelsList = ListViewBottomLabelUtils.getBottomLabelsListForEntity(entityAlias);
        if (bottomLabelsList == null) {
            return;
        }
        for (BottomLabel label : bottomLabelsList) {
            if (label == null) {
                continue;
            }
            BottomLabelIdentifier labelIdentifier = label.getIdentifier();
            if (labelIdentifier == null) {
                continue;
            }

            String labelText = getBottomLabelText(context, a, m, entityAlias, labelIdentifier, item);
            if (TextUtils.isEmpty(labelText)) {
                continue;
            }

            View labelView = createBottomLabelView(context, entityAlias, labelText, labelIdentifier, label);
            bottomLayout.addView(labelView);
        }
    }

    /**
     * Returns null whenever a label does not apply to the entity, and addBottomLabels then skips
     * it. PEOPLE, TIME and LOCATION apply only to meetings. DESCRIPTION applies to plain messages
     * and conversations and casts the item to the class matching each alias.
     */
    public static String getBottomLabelText(Context context, Attendee a, Meeting m,
                                             DatabaseEntityHelper.DatabaseEntityAliases aliases, BottomLabelIdentifier identifier, Inboxable item) {

        if (aliases == null) {
            return null;
        }

        if (identifier == null) {
            return null;
        }

        if (identifier.equals(BottomLabelIdentifier.PEOPLE)) {
            if (!aliases.equals(DatabaseEntityHelper.DatabaseEntityAliases.Meeting)) {
                return null;
            }
            if (a == null) {
                return null;
            }
            if (a.isOptedOut()) {
                // An opted-out attendee is shown as a localized placeholder instead of their name.
                return LocalizationManager.getString("opted_out_attendee_label");
            } else {
                return a.getFullName();
            }

        } else if (identifier.equals(BottomLabelIdentifier.TIME)) {
            if (!aliases.equals(DatabaseEntityHelper.DatabaseEntityAliases.Meeting)) {
                return null;
            }
            long startDateInMillis = m.getStartDate();
            long endDateInMillis = m.getEndDate();

            String date = DateTimeUtils.getFormattedDate(context, startDateInMillis);
            String startTime = DateTimeUtils.getFormattedTime(context, startDateInMillis);
            String endTime = DateTimeUtils.getFormattedTime(context, endDateInMillis);
            // Start and end times are joined with a dash, and the localized pattern then receives
            // two arguments, the date first and this range second.
            String time = startTime + " - " + endTime;

            return String.format(LocalizationManager.getString("meeting_date_and_time"), date, time);

        } else if (identifier.equals(BottomLabelIdentifier.LOCATION)) {
            if (!aliases.equals(DatabaseEntityHelper.DatabaseEntityAliases.Meeting)) {
                return null;
            }
            if (m == null) {
                return null;
            }
            return m.getLocation();
        } else if (identifier.equals(BottomLabelIdentifier.DESCRIPTION)) {
            if (aliases.equals(DatabaseEntityHelper.DatabaseEntityAliases.Message)) {
                if (item == null) {
                    return null;
                }
                return ((Message) item).getText();
            } else if (aliases.equals(DatabaseEntityHelper.DatabaseEntityAliases.Conversation)) {
                if (item == null) {
                    return null;
                }
                if (a == null) {
                    return null;
                }
                String remoteMessageText = ((NetworkingMessage) item).getText();
                // Both an opted-out attendee and an empty text give null, which hides the
                // description for that conversation.
                return a.isOptedOut() || TextUtils.isEmpty(remoteMessageText) ? null : remoteMessageText;
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Inflates one bottom-label row. Description text is styled further, and an icon is added when
     * the label defines one.
     */
    public static View createBottomLabelView(Context context, DatabaseEntityHelper.DatabaseEntityAliases aliases, String labelText, BottomLabelIdentifier identifier, BottomLabel label) {
        View bottomRowLayout = View.inflate(context, R.layout.list_item_first_row_bottom_layout, null);
        bottomRowLayout.setVisibility(View.VISIBLE);

        MegTextView tv = (MegTextView) bottomRowLayout.findViewById(R.id.rowBottom);
        tv.setText(labelText);
        tv.setVisibility(View.VISIBLE);

        if (identifier.equals(BottomLabelIdentifier.DESCRIPTION)) {
            // The description may contain HTML, so it is parsed and then turned back into a plain
            // trimmed string. Spans such as bold are dropped, and tags and entities become their
            // plain text.
            Spanned fromHtml = Html.fromHtml(labelText, new URLImageParser(context, tv), new HtmlToTextViewTagHandler());
            tv.setText(new SpannableStringBuilder(fromHtml).toString().trim());
            tv.setSingleLine(false);
            tv.setMaxLines(2);
            tv.setEllipsize(TextUtils.TruncateAt.END);
            // Conversation previews get a card-style background, their own text colour and equal
            // padding on all four sides, so they look like a chat bubble.
            if (aliases.equals(DatabaseEntityHelper.DatabaseEntityAliases.Conversation)) {
                tv.setCardViewBackground(context, R.color.inbox_list_item_message_background_color);
                tv.setTextColor(context.getResources().getColor(R.color.inbox_list_item_message_foreground_color));
                int textMarginIn = (int) context.getResources().getDimension(R.dimen.inbox_list_item_message_margin);
                tv.setPadding(textMarginIn, textMarginIn, textMarginIn, textMarginIn);
            }
        }

        int iconId = label.getLabelIconID();
        // An icon id of -1 means the label has no icon, and the icon view keeps its layout
        // default.
        if (iconId != -1) {
            ImageView icon = (ImageView) bottomRowLayout.findViewById(R.id.row_bottom_icon);
            icon.setVisibility(View.VISIBLE);
            //colorize icon color
            icon.setColorFilter(context.getResources().getColor(R.color.default_font_color), PorterDuff.Mode.SRC_IN);
            icon.setImageResource(iconId);
        }

        return bottomRowLayout;
    }

    /**
     * Edit mode replaces the image with the selection checkbox; otherwise the image is bound and
     * the checkbox hidden.
     */
    public final void bindImageOrEditMode(View convertView, int position, DatabaseEntityHelper.DatabaseEntityAliases entityAlias, Attendee a, Inboxable item) {
        if (isEditStateEnabled()) {
            updateEditModeCheckBox(convertView, position);
        } else {
            bindItemImage(convertView, entityAlias, a, item);
        }
    }

    /**
     * Hides the indicator, checkbox and image first, then makes visible only what the entity
     * needs. A conversation without an attendee therefore ends with all three hidden.
     */
    public final void bindItemImage(View convertView, DatabaseEntityHelper.DatabaseEntityAliases entityAlias, Attendee a, Inboxable item) {

        if (convertView == null) {
            return;
        }
        if (entityAlias == null) {
            return;
        }
        if (item == null) {
            return;
        }

        View indicator = convertView.findViewById(R.id.indicator);
        if (indicator == null) {
            return;
        }
        indicator.setVisibility(View.GONE);

        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.editModeCheckBox);
        if (checkBox != null) {
            checkBox.setVisibility(View.GONE);
        }

        ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
        if (imageView == null) {
            return;
        }
        imageView.setVisibility(View.GONE);

        int iconLayoutId = item.getIconLayoutId();
        // Loads the item's icon drawable and tints it with the primary colour; it is passed to
        // ImageUtils.loadImage alongside the image source.
        Drawable image = context.getResources().getDrawable(iconLayoutId);
        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(ColorUtils.getPrimaryColor(), PorterDuff.Mode.SRC_IN);
        image.setColorFilter(colorFilter);

        if (entityAlias.equals(DatabaseEntityHelper.DatabaseEntityAliases.Message)) {

            indicator.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.VISIBLE);
            // Only type 3 messages are cast to Message to look for a table image; other message
            // types and type 3 messages without one show the item's icon resource directly.
            if (item.getType() == 3) {
                Message message = (Message) item;
                if (message.getTableImage() != null) {
                    ImageUtils.loadImage(context, message.getTableImage(), image, imageView);
                } else {
                    imageView.setImageResource(iconLayoutId);
                }

            } else {
                imageView.setImageResource(iconLayoutId);
            }

        } else if (entityAlias.equals(DatabaseEntityHelper.DatabaseEntityAliases.Conversation)) {
            if (a == null) {
                return;
            }
            indicator.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.VISIBLE);
            if (a.isOptedOut()) {
                // Bitmap and background are cleared before the placeholder for a logged-out
                // attendee is set up.
                imageView.setImageBitmap(null);
                imageView.setBackground(null);
                Bitmap loggedOutAttendeeBitmap = NetworkingUtils.getLoggedOutAttendeeBitmap(context);
                NetworkingUtils.setupItemImageBitmapWithPlaceHolder(context, loggedOutAttendeeBitmap, imageView, "");
            } else {
                // The image source passed here is always null; only the tinted icon drawable is
                // supplied.
                ImageUtils.loadImage(context, null, image, imageView);
            }

        } else if (entityAlias.equals(DatabaseEntityHelper.DatabaseEntityAliases.Meeting)) {
            indicator.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.menu_icons_meetings_normal);
            imageView.setColorFilter(ColorUtils.getPrimaryColor(), android.graphics.PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Sets the title font by read state, bold for unread and normal for read, and the text by
     * entity. The message alias casts to Message and the meeting alias casts to NetworkingMessage.
     */
    public final void bindTitle(View convertView, DatabaseEntityHelper.DatabaseEntityAliases entityAlias, Attendee a, Inboxable item) {
        if (entityAlias == null) {
            return;
        }
        if (item == null) {
            return;
        }

        MegTextView title = (MegTextView) convertView.findViewById(R.id.txtTitle);
        if(title == null) {
            return;
        }
        String fontVariation = item.isRead() ? "normal" : "bold";
        title.setTypeface(FontUtils.getCustomTypeFace(context, fontVariation));
        title.setTextColor(ColorUtils.getPrimaryTitleColor());

        if (entityAlias.equals(DatabaseEntityHelper.DatabaseEntityAliases.Message)) {
            title.setVisibility(View.VISIBLE);
            title.setText(((Message) item).getListViewTitle());
        } else if (entityAlias.equals(DatabaseEntityHelper.DatabaseEntityAliases.Conversation)) {
            if (a == null) {
                return;
            }
            title.setVisibility(View.VISIBLE);
            // The localized chat_with pattern receives the attendee's full name as its single
            // argument.
            String standardText = String.format(LocalizationManager.getString("chat_with"), a.getFullName());
            String finalText = a.isOptedOut() ? LocalizationManager.getString("opted_out_attendee_label") : standardText;
            title.setText(finalText);
        } else if (entityAlias.equals(DatabaseEntityHelper.DatabaseEntityAliases.Meeting)) {
            title.setVisibility(View.VISIBLE);
            NetworkingMessage message = ((NetworkingMessage) item);
            Meeting meeting = message.getMeeting();
            // Copies the message's meeting status onto the shared Meeting object before asking for
            // its status text, so the Meeting keeps that status after this call.
            meeting.setStatus(message.getMeetingStatus());
            title.setText(MeetingsManager.getMeetingStatusText(meeting, true));
        }
    }

    /**
     * Builds the edit-mode checkbox for a row: hides the image area, styles a copy of the checkbox
     * drawable for the row's selection state, then shows the checkbox and tags it with the
     * position and item uuid for notifyCheckBoxSelected.
     */
    public final void updateEditModeCheckBox(View convertView, int position) {
        if (convertView == null) {
            return;
        }
        View indicator = convertView.findViewById(R.id.indicator);
        if (indicator == null) {
            return;
        }
        indicator.setVisibility(View.GONE);

        View imageLayoutLayout = convertView.findViewById(R.id.image_layout);
        if (imageLayoutLayout != null) {
            imageLayoutLayout.setVisibility(View.GONE);
        }

        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.editModeCheckBox);
        if (checkBox == null) {
            return;
        }
        // Clicks on the checkbox come back to this adapter's onClick.
        checkBox.setOnClickListener(this);
        checkBox.setVisibility(View.GONE);

        SparseBooleanArray selected = getSelectedItems();
        if (selected == null) {
            return;
        }
        boolean isSelected = selected.get(position);

        // mutate gives this row its own drawable state, so colouring it does not change checkboxes
        // in other rows that use the same resource.
        LayerDrawable layerDrawable = (LayerDrawable) context.getResources().getDrawable(R.drawable.edit_mode_check_box).mutate();
        // Selected rows get a primary-colour fill and a 2dp primary-colour border, with the check
        // mark tinted in the foreground colour so it shows against the fill.
        if (isSelected) {
            GradientDrawable drawableItem = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.editModeCheckBoxItem);
            drawableItem.setColor(ColorUtils.getPrimaryColor());
            drawableItem.setStroke(Utils.dpToPx(2, context), ColorUtils.getPrimaryColor());


            InsetDrawable insetImage = (InsetDrawable) layerDrawable.findDrawableByLayerId(R.id.editModeCheckBoxImg);
            VectorDrawable drawableImage = (VectorDrawable) insetImage.getDrawable();
            if (drawableImage != null) {
                drawableImage.mutate();
            }
            if (drawableImage != null) {
                drawableImage.setColorFilter(ColorUtils.getPrimaryForegroundColor(), PorterDuff.Mode.SRC_IN);
            }
        } else {
            // Unselected rows keep the 2dp primary-colour border but get a transparent fill and a
            // transparent check mark, so only an empty outline shows.
            GradientDrawable drawableItem = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.editModeCheckBoxItem);
            drawableItem.setColor(context.getResources().getColor(R.color.transparent));
            drawableItem.setStroke(Utils.dpToPx(2, context), ColorUtils.getPrimaryColor());


            InsetDrawable insetImage = (InsetDrawable) layerDrawable.findDrawableByLayerId(R.id.editModeCheckBoxImg);
            VectorDrawable drawableImage = (VectorDrawable) insetImage.getDrawable();
            if (drawableImage != null) {
                drawableImage.mutate();
            }
            if (drawableImage != null) {
                drawableImage.setColorFilter(context.getResources().getColor(R.color.transparent), PorterDuff.Mode.SRC_IN);
            }
        }

        indicator.setVisibility(View.VISIBLE);
        checkBox.setVisibility(View.VISIBLE);
        checkBox.setTag(position);
        // The uuid tag is null when the position no longer has an item.
        checkBox.setTag(R.id.uuid, getItem(position) != null ? getItem(position).getUuid() : null);
        checkBox.setButtonDrawable(layerDrawable);
    }

    public boolean isEditStateEnabled() {
        return editStateEnabled;
    }

    /**
     * Shows a modal progress dialog while the selected items are deleted in the background. The
     * deletion method depends on the type: type 3 is marked deleted, type 1 deletes the whole
     * conversation by its remote participant, and any other type deletes the single message.
     */
    public void deleteSelectedItems() {
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(LocalizationManager.getString("delete"));
        dialog.setCancelable(false);
        dialog.show();

        // The background loop reads a copy of the selection, so toggles made while it runs do not
        // change which rows are deleted.
        final SparseBooleanArray selectedItemsClone = selectedItems.clone();
        final List<Inboxable> objectsToDelete = new ArrayList<>();

        new AsyncJob.AsyncJobBuilder<Boolean>().doInBackground(() -> {

            for (int i = 0; i < selectedItemsClone.size(); i++) {
                int position = selectedItemsClone.keyAt(i);
                // Keys may be present with a false value after a toggle, so each entry's value is
                // checked, not just its key.
                if (selectedItemsClone.get(position)) {
                    Inboxable inboxableToDelete = getItem(position);
                    if (inboxableToDelete != null) {
                        objectsToDelete.add(inboxableToDelete);

                        if (inboxableToDelete.getType() == 3) {

                            // mark generic message deleted
                            MessageManager.getInstance(context).markMessageAsDeleted(inboxableToDelete.getUuid());

                        } else if (inboxableToDelete.getType() == 1) {

                            // delete entire conversation
                            MessageManager.getInstance(context).getMessageQueries()
                                    .deleteConversation(((NetworkingMessage) inboxableToDelete).getRemoteParticipantUuid());

                        } else {

                            MessageManager.getInstance(context).getMessageQueries().deleteMessage(inboxableToDelete.getUuid());

                        }
                        // Raised once per deleted item, so the message manager knows its stored
                        // data changed.
                        MessageManager.getInstance(context).setMessagesModified(true);
                    }
                }
            }
            // Removal happens only after the job finishes, on the UI thread, so the positions read
            // from the selection clone still match getItem while the loop runs. Only the flat list
            // is trimmed; the lists held in sections keep their entries.
            return Boolean.TRUE;
        }).doWhenFinished(result -> {
            // The selection is not cleared here and stays keyed by the old positions after the
            // list shrinks.
            items.removeAll(objectsToDelete);
            dialog.dismiss();
            MainUtils.notifyAdapters(context, Collections.singletonList(this));
        }).create().start();

    }

    public SparseBooleanArray getSelectedItems() {
        return this.selectedItems;
    }

    /**
     * Forwards the checkbox's position and uuid tags to the listener, with 0 as the first
     * argument. A missing listener or a missing position tag throws, and onClick catches and
     * prints that exception.
     */
    public final void notifyCheckBoxSelected(View view) {
        if (view == null) {
            return;
        }
        checkBoxListener.onCheckBoxSelected(0, (Integer) view.getTag(), (String) view.getTag(R.id.uuid));
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.editModeCheckBox) {
            try {
                notifyCheckBoxSelected(view);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces the entries of one section. For example, setting section 1 to [A, B] and then
     * section 0 to [C] gives items [A, B, C]; setting section 1 again to [D] removes A and B and
     * gives [C, D]. A null or empty list only removes the section.
     */
    public void setSection(int section, List<Inboxable> items) {
        List<Inboxable> oldValue = this.sections.get(section);
        if (oldValue != null) {
            this.sections.remove(section);
            // removeAll matches by equals, so an equal item appended by another section is removed
            // too.
            this.items.removeAll(oldValue);
        }

        if (items != null && items.size() > 0) {
            this.sections.append(section, items);
            this.items.addAll(items);
        }
    }

    /**
     * Records the state for a position and refreshes the adapter so the row background and
     * checkbox are redrawn.
     */
    public void setItemSelected(int position, boolean selected) {
        selectedItems.put(position, selected);
        MainUtils.notifyAdapters(context, Collections.singletonList(this));
    }

    /**
     * A position never selected reads as false, so its first toggle selects it and returns true.
     */
    public boolean toggleSelection(int position) {
        boolean isSelected = !selectedItems.get(position);
        selectedItems.put(position, isSelected);
        MainUtils.notifyAdapters(context, Collections.singletonList(this));
        return isSelected;
    }

    public void setCheckBoxListener(CheckBoxListener checkBoxListener) {
        this.checkBoxListener = checkBoxListener;
    }

    /**
     * Triggers no refresh; rows switch between image and checkbox only when they are next rebuilt
     * by getView.
     */
    public void setEditStateEnabled(boolean editModeEnabled) {
        this.editStateEnabled = editModeEnabled;
    }

    /**
     * Only feeds getItemViewType; getView always inflates inbox_list_item whatever this value is.
     */
    public void setItemLayout(int itemLayout) {
        this.itemLayout = itemLayout;
    }

}
