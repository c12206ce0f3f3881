/*
 * Feeds a list widget with chat rows read from a cursor of networking messages, drawing incoming
 * messages with the remote attendee's avatar and outgoing ones with the local attendee's. Each row
 * is loaded by moving the cursor to its position and refilling one shared NetworkingMessage, so
 * getItem, getItemViewType and getView all reposition the cursor and hand back the same object.
 * setCursor supplies the cursor and clear drops it; with no cursor or a closed one the adapter
 * reports zero rows. getView picks the layout by direction and then binds the avatar, an
 * occasional date header, and either a GIF or an HTML text body.
 */
package com.sollezo.nativenetworking.messaging.conversation;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollezo.LocalizationManager;
import com.sollezo.R;
import com.sollezo.nativenetworking.NetworkingUtils;
import com.sollezo.nativenetworking.database.Attendee;
import com.sollezo.nativenetworking.messaging.NetworkingMessage;
import com.sollezo.utils.DateTimeUtils;
import com.sollezo.utils.HtmlUtils;
import com.sollezo.utils.ImageUtils;
import com.sollezo.widget.MegTextView;

import java.util.Locale;
import java.util.TimeZone;

import me.saket.bettermovementmethod.BetterLinkMovementMethod;

public class ConversationAdapter extends BaseAdapter {

    public Context context;
    public Attendee localAttendee;
    public Attendee remoteAttendee;
    public Cursor cursor;

    /**
     * One instance is reused for every row: a message returned earlier is overwritten by the next
     * loadMessage call, so callers must copy any values they need to keep.
     */
    public NetworkingMessage message;

    public ConversationAdapter(Context a_context, Attendee a_localAttendee, Attendee a_remoteAttendee) {
        this.context = a_context;
        this.localAttendee = a_localAttendee;
        this.remoteAttendee = a_remoteAttendee;
        this.message = new NetworkingMessage();
    }

    /**
     * Needs a non-null cursor and a position below getCursorCount; the list only asks for
     * positions below getCount, which is the same value.
     */
    public final NetworkingMessage loadMessage(int a_position) {
        cursor.moveToPosition(a_position);
        message.initFromCursor(cursor);
        return message;
    }

    public void clear() {
        this.cursor = null;
    }

    @Override
    public int getCount() {
        return getCursorCount();
    }

    public Cursor getCursor() {
        return this.cursor;
    }

    /**
     * Returns 0 for outgoing and 1 for incoming, both within the two types declared by
     * getViewTypeCount, so the list recycles rows only between rows of the same direction.
     */
    @Override
    public int getItemViewType(int position) {
        if (getItem(position).isIncoming()) {
            return 1;
        } else {
            return 0;
        }
    }

    public final int getCursorCount() {
        return (cursor != null && !cursor.isClosed()) ? cursor.getCount() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NetworkingMessage itemMessage = loadMessage(position);

        int itemLayout;
        Attendee attendee;

        if (itemMessage.isIncoming()) {
            itemLayout = R.layout.conversation_list_item_incoming_message;
            attendee = remoteAttendee;
        } else {
            itemLayout = R.layout.conversation_list_item_outgoing_message;
            attendee = localAttendee;
        }

        // The layout resource id doubles as the tag key. A recycled view inflated from the other
        // layout has no tag under this key, so a fresh view is inflated instead of binding into
        // the wrong layout.
        if (convertView == null || convertView.getTag(itemLayout) == null) {
            convertView = LayoutInflater.from(context).inflate(itemLayout, parent, false);
            convertView.setTag(itemLayout, itemMessage.isIncoming());
        }


        TextView txtVwDate = (MegTextView) convertView.findViewById(R.id.txtVwDate);
        MegTextView txtVwMessage = (MegTextView) convertView.findViewById(R.id.txtVwMessage);
        ImageView image = (ImageView) convertView.findViewById(R.id.image);
        ImageView icon = (ImageView) convertView.findViewById(R.id.icon);

        // Incoming rows show the logged-out image once the remote attendee has opted out. Outgoing
        // rows always show the local attendee's image.
        if (itemMessage.isIncoming() && remoteAttendee.isOptedOut()) {

            image.setBackground(null);
            image.setImageBitmap(null);
            image.setBackground(null);

            Bitmap bitmap = NetworkingUtils.getLoggedOutAttendeeBitmap(context);

            NetworkingUtils.setupItemImageBitmapWithPlaceHolder(context, bitmap, image, "");
        } else {
            String imageUrl = attendee.getTableImageUrl();

            NetworkingUtils.setupItemImageUrlWithPlaceHolder(context, image, attendee.getInitials(), imageUrl, 12);
        }

        txtVwDate.setVisibility(View.GONE);
        // A date header appears only on every third row (positions 0, 3, 6 and so on), not at day
        // changes. Hiding it first clears a header left over in a recycled view.
        if (position % 3 == 0) {

            txtVwDate.setVisibility(View.VISIBLE);

            long timeInMillis = itemMessage.getDate();

            // Both instants are formatted as yyyyMMdd in the default time zone and compared as
            // integers, so equal values mean the same calendar day. Such messages show the
            // localized today label plus the time; earlier or later ones show the full formatted
            // date.
            String todayDate = DateFormat.format("yyyyMMdd", System.currentTimeMillis()).toString();
            String messageDate = DateFormat.format("yyyyMMdd", timeInMillis).toString();

            if (Integer.parseInt(todayDate) == Integer.parseInt(messageDate)) {

                String time = DateTimeUtils.getTimezoneFormattedTime(context, timeInMillis, TimeZone.getDefault());

                txtVwDate.setText(String.format("%s %s", LocalizationManager.getString("today"), time));
            } else {
                txtVwDate.setText(DateTimeUtils.getFormattedDate(context, timeInMillis));
            }
        }

        String fullMessageText = itemMessage.getText();

        // The message text is treated as a URL. Text ending in .gif gives extension gif and mime
        // type image/gif, so the GIF is loaded into the icon and the text view is hidden. Any
        // other text, including plain sentences with no extension and so a null mime type, is
        // rendered as HTML with clickable links.
        String extension = MimeTypeMap.getFileExtensionFromUrl(fullMessageText).toLowerCase(Locale.ROOT);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (mimeType != null && mimeType.equalsIgnoreCase("image/gif")) {
            txtVwMessage.setVisibility(View.GONE);
            icon.setVisibility(View.VISIBLE);
            ImageUtils.loadGif(context, fullMessageText, icon);
        } else {
            icon.setVisibility(View.GONE);
            txtVwMessage.setVisibility(View.VISIBLE);
            txtVwMessage.setMovementMethod(BetterLinkMovementMethod.newInstance());
            txtVwMessage.setLinksClickable(true);

            // The card background is set on every bind, so a recycled text view never keeps the
            // other direction's color.
            int incomingBackgroundColor = (itemMessage.isIncoming() ? R.color.conversation_incoming_background_color : R.color.conversation_outgoing_background_color);

            txtVwMessage.setCardViewBackground(context, incomingBackgroundColor);

            HtmlUtils.bindHtmlToTextView(context, fullMessageText, txtVwMessage);
        }

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Does not notify observers, so the list shows the new rows only once it is told the data
     * changed.
     */
    public void setCursor(Cursor a_cursor) {
        this.cursor = a_cursor;
    }

    @Override
    public NetworkingMessage getItem(int position) {
        return loadMessage(position);
    }

    /**
     * Ids are plain positions, so the same message gets a different id if rows before it are added
     * or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

}
