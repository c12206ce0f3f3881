/*
 * Lists the inbox in one adapter section, rebuilt by loadMessages whenever the user database
 * signals "allConversations" or a push-message sync finishes, and opens a tapped row by its kind.
 * loadMessages needs the adapter built in onCreateView and an attached activity. onViewCreated
 * registers the observer and does the first load, and onDestroyView unregisters it. An ActionMode
 * started from the Edit item puts the adapter into edit state, where taps and checkboxes toggle
 * selections. The deleting flag holds back observer reloads from the start of a deletion until the
 * adapter's row count drops.
 */
package com.sollezo.inbox;

import android.database.ContentObserver;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sollezo.LocalizationManager;
import com.sollezo.R;
import com.sollezo.inbox.message.GenericMessage;
import com.sollezo.inbox.message.Message;
import com.sollezo.inbox.message.MessageManager;
import com.sollezo.interfaces.CheckBoxListener;
import com.sollezo.interfaces.InboxDeleteMessagesListener;
import com.sollezo.interfaces.Inboxable;
import com.sollezo.main.BaseFragment;
import com.sollezo.main.FragmentLauncher;
import com.sollezo.main.eventbus.BroadcastEvent;
import com.sollezo.meglinks.Meglink;
import com.sollezo.nativenetworking.database.AttendeeQueries;
import com.sollezo.nativenetworking.messaging.NetworkingMessage;
import com.sollezo.push.sync.SyncMessagesManager;
import com.sollezo.user_database.UserDatabaseHelper;
import com.sollezo.utils.ColorUtils;
import com.sollezo.utils.FragmentUtils;
import com.sollezo.utils.ImageUtils;
import com.sollezo.utils.MainUtils;
import com.sollezo.utils.NetworkingFragmentUtils;
import com.sollezo.widget.CustomSwipeRefreshLayout;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The message center: push messages, session reminders, chats and meeting requests of the current
 * event from the user database, unread first (InboxAdapter). A link naming one kind of message
 * (e.g. inbox/push) shows only that kind. Pulling down syncs the push messages; the list follows
 * the database's "allConversations" signal. The edit mode selects messages to delete.
 */
public class InboxFragment extends BaseFragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener,
        CheckBoxListener, InboxDeleteMessagesListener, ActionMode.Callback {

    /**
     * Stays NO_TYPE unless newInstance derives a message type from the meglink; loadMessages
     * passes it to the inbox cursor as the filter.
     */
    public int typeFilter = GenericMessage.NO_TYPE;
    public InboxAdapter adapter;
    public ListView listView;
    public CustomSwipeRefreshLayout swipeRefreshLayout;
    public TextView noMessagesView;
    public ActionMode actionMode;
    /**
     * While the adapter deletes in the background the list is not read again, since the
     * deletion looks its rows up by position.
     */
    public boolean deleting;

    /**
     * The main-looper handler makes onChange run on the UI thread, where the adapter may be
     * touched. Changes arriving while deleting are dropped; onMessageDeleted reloads once the
     * deletion is done.
     */
    public final ContentObserver messagesObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            if (!deleting) {
                loadMessages();
            }
        }
    };

    public static InboxFragment newInstance(Meglink meglink) {
        InboxFragment fragment = new InboxFragment();
        fragment.setMeglink(meglink);
        if (meglink != null) {
            // Without a meglink the filter keeps NO_TYPE.
            fragment.typeFilter = MessageManager.parseMeglinkToInboxMessageType(meglink.getLink());
        }
        return fragment;
    }

    public boolean isInEditMode() {
        // False before onCreateView has built the adapter.
        return adapter != null && adapter.isEditStateEnabled();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_meetings, container, false);

        adapter = new InboxAdapter(getActivity());
        adapter.setItemLayout(R.layout.inbox_list_item);
        adapter.setCheckBoxListener(this);

        listView = rootView.findViewById(R.id.lstVwMessages);
        // The footer is added before the adapter is set, and with isSelectable false it takes no
        // item clicks.
        View footerView = getListFooterView();
        if (footerView != null) {
            listView.addFooterView(footerView, null, false);
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        setListView(listView);

        noMessagesView = rootView.findViewById(R.id.txtVwNoMessages);
        noMessagesView.setText(LocalizationManager.getString("no_messages"));
        // The list swaps in the localized "no_messages" text whenever the adapter has no rows.
        listView.setEmptyView(noMessagesView);

        swipeRefreshLayout = rootView.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setColorSchemeResources(R.color.swip_refresh_a, R.color.swip_refresh_b, R.color.swip_refresh_c, R.color.swip_refresh_d);
        swipeRefreshLayout.setOnRefreshListener(this);

        // Needed so onCreateOptionsMenu runs and can offer the Edit item.
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered before the first load, so a change after that load still triggers a reload.
        UserDatabaseHelper.getInstance(getActivity()).registerContentObserver("allConversations", messagesObserver);
        loadMessages();
    }

    @Override
    public void onDestroyView() {
        // Matches the registration in onViewCreated. Finishing a live action mode runs
        // onDestroyActionMode, which takes the adapter out of edit state.
        UserDatabaseHelper.getInstance(getActivity()).unregisterContentObserver("allConversations", messagesObserver);
        if (actionMode != null) {
            actionMode.finish();
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(getTitle())) {
            getActivity().setTitle(LocalizationManager.getString(getTitle()));
        }
    }

    public final void loadMessages() {
        // Does nothing before the view exists or after the fragment is detached.
        if (adapter == null || getActivity() == null) {
            return;
        }
        MessageManager messageManager = MessageManager.getInstance(getActivity());
        List<Inboxable> messages = messageManager.messageCursorToItems(
                messageManager.getMessageQueries().getInboxMessagesCursor(null, typeFilter, true), GenericMessage.NO_TYPE, GenericMessage.NO_TYPE);
        // The whole list goes into section 0 and replaces the previous rows.
        adapter.setSection(0, messages);
        MainUtils.notifyAdapters(getActivity(), Collections.singletonList(adapter));
        // Reruns onCreateOptionsMenu, so the Edit item appears or goes with the new row count.
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Edit is offered only when at least one row exists. With an empty inbox there is nothing
        // to select.
        if (adapter != null && adapter.getCount() > 0) {
            MenuItem editItem = menu.add(1, R.id.edit, 1, LocalizationManager.getString("action_title_edit"));
            editItem.setIcon(ImageUtils.getVectorDrawableWithColor(getResources(), R.drawable.action_edit, ColorUtils.getPrimaryForegroundColor()));
            editItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.edit) {
            // startActionMode calls onCreateActionMode, which has already stored the mode and set
            // edit state before this assignment.
            actionMode = getActivity().startActionMode(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Inboxable item = adapter.getItem(position);
        // Rows with no item are ignored.
        if (item == null) {
            return;
        }
        // In edit mode a tap changes the selection and opens nothing.
        if (isInEditMode()) {
            toggleSelection(position);
            return;
        }

        // The opened message stays highlighted beside its detail view.
        if (FragmentUtils.isMultiPaneEnabled(getActivity())) {
            // Any earlier highlight is cleared, so only one row stays selected.
            adapter.getSelectedItems().clear();
            adapter.setItemSelected(position, true);
        }

        // Conversations open the chat with the attendee found by the remote uuid, and meetings
        // open their detail screen. Other Message items are marked read and their cell meglink is
        // followed. Items that match none of these do nothing.
        if (item instanceof NetworkingMessage && item.getType() == GenericMessage.TYPE_CONVERSATION) {
            String participantUuid = ((NetworkingMessage) item).getRemoteParticipantUuid();
            NetworkingFragmentUtils.openConversationScreen(getActivity(), AttendeeQueries.getInstance(getActivity()).getAttendeeFromUuid(participantUuid), isShowSubFragment());
        } else if (item instanceof NetworkingMessage && item.getType() == GenericMessage.TYPE_MEETING) {
            NetworkingFragmentUtils.openMeetingDetailViewScreen(getActivity(), ((NetworkingMessage) item).getMeetingUuid(), isShowSubFragment());
        } else if (item instanceof Message) {
            MessageManager.getInstance(getActivity()).markMessageAsRead(item.getUuid());
            Meglink meglink = new Meglink(((Message) item).getCellMeglink());
            // The message opens full screen unless this inbox is shown as a sub fragment.
            meglink.setShowAsFullScreen(!isShowSubFragment());
            FragmentLauncher.handleMeglink(getActivity(), meglink);
        }
    }

    @Override
    public void onRefresh() {
        // False when push messages are not synced in this app; nothing will finish the spinner then.
        if (!SyncMessagesManager.getInstance(getActivity()).syncPushMessages()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void handleBroadcastEvent(BroadcastEvent broadcastEvent) {
        // Only SYNC_MESSAGES_FINISHED is handled here. It stops the spinner started in onRefresh
        // and reloads. Every event still reaches the base class.
        if (broadcastEvent != null && broadcastEvent.getBroadcastEventAction() == BroadcastEvent.BroadcastEventAction.SYNC_MESSAGES_FINISHED) {
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
            loadMessages();
        }
        super.handleBroadcastEvent(broadcastEvent);
    }

    @Override
    public void onCheckBoxSelected(int position, int newValue, String uuid) {
        // The adapter reports the row position as the value.
        toggleSelection(newValue);
    }

    public final void toggleSelection(int position) {
        adapter.toggleSelection(position);
        // Keeps the action mode title in step with the selection.
        updateActionModeTitle();
    }

    public final int getSelectedCount() {
        int count = 0;
        // Counts only true entries, since a toggled-off position may keep a false entry. For
        // example, {0:true, 3:false, 5:true} gives 2.
        for (int i = 0; i < adapter.getSelectedItems().size(); i++) {
            if (adapter.getSelectedItems().valueAt(i)) {
                count++;
            }
        }
        return count;
    }

    public final void updateActionModeTitle() {
        if (actionMode == null) {
            return;
        }
        int count = getSelectedCount();
        // With no selection the title reads "no_item_selected" rather than a count of zero.
        actionMode.setTitle(count > 0 ? String.format(LocalizationManager.getString("number_of_selected_items"), count)
                : LocalizationManager.getString("no_item_selected"));
    }

    /**
     * Deletes the selected messages through the adapter, which works in the background and
     * drops the deleted rows when it is done; that drop reports the deletion.
     */
    public final void deleteSelectedMessages() {
        // Captured before the deletion starts. The observer below compares against it to tell the
        // deletion's own change from other data changes.
        final int countBefore = adapter.getCount();
        deleting = true;
        // The observer sees every change, but it acts only once the row count falls below
        // countBefore. For example, deleting 2 of 5 rows leaves 3, and 3 < 5, so it unregisters
        // itself once and calls onMessageDeleted.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                if (adapter.getCount() < countBefore) {
                    adapter.unregisterDataSetObserver(this);
                    onMessageDeleted();
                }
            }
        });
        adapter.deleteSelectedItems();
    }

    @Override
    public void onMessageDeleted() {
        // Cleared so that later database changes reload the list again. The reload below runs in
        // any case.
        deleting = false;
        if (actionMode != null) {
            actionMode.finish();
        }
        loadMessages();
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Both action icons are tinted white when the menu defines them.
        mode.getMenuInflater().inflate(R.menu.scan_delete_mode, menu);
        menu.findItem(R.id.delete).setTitle(LocalizationManager.getString("delete"));
        for (int id : new int[]{R.id.delete, R.id.select_all}) {
            if (menu.findItem(id).getIcon() != null) {
                menu.findItem(id).getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            }
        }
        // Removes a highlight left from multi-pane mode, so edit mode starts with nothing
        // selected.
        adapter.getSelectedItems().clear();
        adapter.setEditStateEnabled(true);
        MainUtils.notifyAdapters(getActivity(), Collections.singletonList(adapter));
        // Stored here because updateActionModeTitle needs it, and the assignment in
        // onOptionsItemSelected happens only after this method returns.
        actionMode = mode;
        updateActionModeTitle();
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // False tells the framework the menu was not changed.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() == R.id.select_all) {
            // Marks every adapter position from 0 to getCount() - 1. The footer is not an adapter
            // row, so it is never included.
            for (int position = 0; position < adapter.getCount(); position++) {
                adapter.getSelectedItems().put(position, true);
            }
            MainUtils.notifyAdapters(getActivity(), Collections.singletonList(adapter));
            updateActionModeTitle();
        } else if (item.getItemId() == R.id.delete) {
            // With nothing selected, Delete just closes the action mode.
            if (getSelectedCount() > 0) {
                deleteSelectedMessages();
            } else {
                mode.finish();
            }
        }
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Cleared so updateActionModeTitle and onDestroyView do nothing once the mode is gone.
        actionMode = null;
        if (adapter != null) {
            adapter.setEditStateEnabled(false);
            adapter.clearSelection();
        }
    }
}
