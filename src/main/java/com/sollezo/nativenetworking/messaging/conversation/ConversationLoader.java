/*
 * Loads one participant's conversation from the message database as a Cursor. Its content observer
 * is registered under a key specific to that participant, so only change notifications for that
 * conversation reach it.
 */
package com.sollezo.nativenetworking.messaging.conversation;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;

import com.sollezo.database.MEGCursorLoader;
import com.sollezo.nativenetworking.database.MessageQueries;
import com.sollezo.user_database.UserDatabaseHelper;

public class ConversationLoader extends MEGCursorLoader {

    public final String participantUuid;
    public String contentKey;

    public ConversationLoader(Context context, String participantUuid) {
        super(context);
        this.participantUuid = participantUuid;
        // The key is the uuid followed by "conversation": "abc" gives "abcconversation". A null
        // uuid gives "nullconversation", because Java string concatenation turns null into "null".
        this.contentKey = participantUuid + "conversation";
    }

    @Override
    public Cursor loadCursor() {
        return MessageQueries.getInstance(getContext()).getConversationsCursor(participantUuid);
    }

    @Override
    public void registerObserver(ContentObserver observer) {
        // Registering and unregistering use the same key, so the observer is removed from the same
        // group it was added to.
        UserDatabaseHelper.getInstance(getContext()).registerContentObserver(contentKey, observer);
    }

    @Override
    public void unregisterObserver(ContentObserver observer) {
        UserDatabaseHelper.getInstance(getContext()).unregisterContentObserver(contentKey, observer);
    }
}
