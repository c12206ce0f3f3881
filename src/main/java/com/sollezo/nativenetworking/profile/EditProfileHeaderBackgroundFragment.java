/*
 * Shows a screen where the logged-in attendee picks one of five bundled header background images
 * and saves the choice to the server. The view opens an ActionMode whose Save item starts the
 * save, and ending that mode in any way pops this fragment and may follow a pending Meglink. A
 * RecyclerView with a custom touch listener passes taps to ProfileImageAdapter, which holds the
 * single selection. Results come back in two ways: a Me request, sent on create and after each
 * update, and an ATTENDEE_DETAILS_UPDATE_FINISHED broadcast whose NetworkResult decides whether
 * the screen closes. Network state from NetworkStateManager sets isOnline, which blocks saving
 * while offline.
 */
package com.sollezo.nativenetworking.profile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sollezo.LocalizationManager;
import com.sollezo.R;
import com.sollezo.constants.NetworkingConstants;
import com.sollezo.detailview.sections.ProfileImage;
import com.sollezo.dialogs.DialogUtils;
import com.sollezo.main.FragmentLauncher;
import com.sollezo.main.eventbus.BroadcastEvent;
import com.sollezo.meglinks.Meglink;
import com.sollezo.nativenetworking.NetworkStateManager;
import com.sollezo.nativenetworking.NetworkingBaseFragment;
import com.sollezo.nativenetworking.NetworkingManager;
import com.sollezo.nativenetworking.communication.MeRequest;
import com.sollezo.nativenetworking.database.Attendee;
import com.sollezo.utils.ActionBarUtils;
import com.sollezo.utils.FragmentUtils;
import com.sollezo.utils.MainUtils;
import com.sollezo.utils.StylesAndThemesUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

public class EditProfileHeaderBackgroundFragment extends NetworkingBaseFragment implements View.OnClickListener, ActionMode.Callback {
    /**
     * Kept across onCreateView calls so the inflated layout is reused instead of inflated again.
     */
    public View rootView;
    public ProgressBar progressBar;
    public Attendee loggedAttendee;
    public ActionMode actionMode;
    public LinearLayout notConnectedLayout;
    /**
     * Set in onResume and handledNetworkStateChange, and read by saveHeaderBackground, which
     * refuses to save while it is false. It stays false until onResume first runs.
     */
    public boolean isOnline;
    /**
     * Replaced with a fresh five-item list by each setupRecyclerView call; the click handler reads
     * whichever list is current.
     */
    public List<ProfileImage> profileImages = new ArrayList<>();
    /**
     * Set by the caller before the view is built and reapplied to each new adapter, so it replaces
     * any tap selection when the list is rebuilt.
     */
    public ProfileImage preSelectedProfileImage;
    public Meglink meglink;
    public ProfileImageAdapter imageAdapter;
    /**
     * Remembered so a later setupRecyclerView can detach it before attaching a new one, which
     * keeps one click listener on the list.
     */
    private RecyclerItemClickListener itemClickListener;


    /**
     * Reads the logged attendee at creation time; requestMe refreshes it from NetworkingManager
     * later.
     */
    public static EditProfileHeaderBackgroundFragment newInstance(Context context, Meglink meglink) {
        EditProfileHeaderBackgroundFragment fragment = new EditProfileHeaderBackgroundFragment();
        Attendee loggedAttendee = NetworkingManager.getInstance(context).getLoggedAttendee();
        fragment.loggedAttendee = loggedAttendee;
        fragment.meglink = meglink;
        return fragment;
    }

    /**
     * Runs from onDestroyActionMode, so it runs whenever the action mode ends. The fragment is
     * popped first. Then, only if a meglink with a non-empty link was given, that link is handed
     * to FragmentLauncher under both bundle keys.
     */
    public final void finishWithMeglink(){
        if (getActivity() == null ) return;
        FragmentUtils.removeLastFragmentFromStack(getActivity());
        if (meglink != null && !TextUtils.isEmpty(meglink.getLink())) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("MEGLINK_BUNDLE", meglink);
            bundle.putParcelable("REDIRECT_MEGLINK", meglink);
            FragmentLauncher.handleMeglink(getActivity(), bundle);
        }
    }

    @Override
    public void updateFragment() {

    }

    public void setPreSelectedProfileImage(ProfileImage preSelectedProfileImage) {
        this.preSelectedProfileImage = preSelectedProfileImage;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A hidden fetch: on success it refreshes loggedAttendee and rebuilds the list, and on
        // failure it shows a toast.
        fetchAttendeeDetails();
    }

    public final void fetchAttendeeDetails() {
        DialogUtils.showToast(getActivity(),
                LocalizationManager.getString("edit_profile_status_message_fetching"),
                Toast.LENGTH_SHORT);

        requestMe(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first call inflates the layout. Later calls reuse the same view and first detach it
        // from any old parent, since a view can have only one parent.
        if (rootView == null) {
            rootView = View.inflate(getActivity(), R.layout.profile_header_background_layout, null);
        } else if (rootView.getParent() != null) {
            container = (ViewGroup) rootView.getParent();
            container.removeView(rootView);
        }

        // The action mode supplies the Save button. Because onDestroyActionMode closes this
        // screen, leaving the mode also leaves the fragment.
        actionMode = getActivity().startActionMode(this);

        notConnectedLayout = (LinearLayout) rootView.findViewById(R.id.layout_not_connected);
        TextView notConnectedMessage = notConnectedLayout.findViewById(R.id.txt_not_connected);
        notConnectedMessage.setText(LocalizationManager.getString("no_internet_connection"));
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);

        setupRecyclerView();

        return rootView;
    }

    /**
     * Can run more than once: from onCreateView and after each successful hidden Me response. Each
     * run rebuilds the image list and the adapter, so an earlier tap selection is not kept; only
     * preSelectedProfileImage carries over.
     */
    public final void setupRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.profile_header_recycler_view);
        if (itemClickListener != null) recyclerView.removeOnItemTouchListener(itemClickListener);
        recyclerView.addOnItemTouchListener(itemClickListener = new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (profileImages == null) return;
                // The touch listener passes -1 when the touched view has no position in the list.
                if (position == -1) return;
                ProfileImage selectedImage = profileImages.get(position);
                // The adapter keeps one selection, and the full refresh redraws both the old and
                // the new selection mark.
                imageAdapter.setSelectedImage(selectedImage);
                imageAdapter.notifyDataSetChanged();
            }
            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

        populateDefaultImages();
        imageAdapter = new ProfileImageAdapter(getActivity(), profileImages);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(imageAdapter);

        if (preSelectedProfileImage != null) {
            imageAdapter.setSelectedImage(preSelectedProfileImage);
        }

        imageAdapter.notifyDataSetChanged();
    }

    public final void finishActionMode() {
        if (actionMode != null) actionMode.finish();
    }

    /**
     * When hidden is true, success reloads the attendee and rebuilds the list. Failure then shows
     * a toast, but only when the fragment is attached and the callback runs on the main thread.
     * When hidden is false, either response only hides the progress bar. Nothing is sent if there
     * is no request queue.
     */
    public final void requestMe(boolean hidden) {

        MeRequest me = MeRequest.newRequest(getActivity(), hidden,
                response -> {
                    EditProfileHeaderBackgroundFragment.super.onResponse(response);

                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }

                    if (!hidden) {
                        return;
                    }

                    // Reads the attendee stored after the response; a null result leaves the
                    // current list as it is.
                    loggedAttendee = NetworkingManager.getInstance(getActivity()).getLoggedAttendee();
                    if (loggedAttendee != null) {
                        setupRecyclerView();
                    }
                },
                error -> {
                    EditProfileHeaderBackgroundFragment.super.onErrorResponse(error);

                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }

                    if (hidden && getActivity() != null && MainUtils.inMainThread()) {
                        DialogUtils.showToast(getActivity(), LocalizationManager.getString("edit_profile_error_message_fetch_failed"), Toast.LENGTH_SHORT);
                    }
                }
        );

        if (getVolleyNetworkQueue() != null) {
            getVolleyNetworkQueue().sendJSONRequest(me);
        }
    }

    /**
     * Returns true only when an update was sent. The Save handler ends the action mode on false,
     * and on true the screen waits for the ATTENDEE_DETAILS_UPDATE_FINISHED broadcast. It returns
     * false when there is no adapter, no selection or no list, or while offline, where it also
     * shows a toast and a dialog.
     */
    public final boolean saveHeaderBackground() {
        if (imageAdapter == null) return false;
        ProfileImage selectedImage = imageAdapter.getSelectedImage();

        if (selectedImage == null) return false;

        if (!isOnline) {
            DialogUtils.showToast(getActivity(), LocalizationManager.getString("attendee_update_failed"), Toast.LENGTH_SHORT);
            showNoConnectionDialog();
            return false;
        }

        if (profileImages == null) return false;

        Attendee loggedAttendee = NetworkingManager.getInstance(getActivity()).getLoggedAttendee();
        // The image name, for example profile_header_background_3, is the value stored as the
        // header background.
        loggedAttendee.setHeaderBackground(selectedImage.getName());

        sendAttendeeDetailsUpdateToServer(loggedAttendee, null, false, false);

        return true;
    }

    /**
     * Pressing OK ends the action mode, which closes this screen.
     */
    public final void showNoConnectionDialog() {
        if (getActivity() == null) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(StylesAndThemesUtils.getAlertDialogTheme(getActivity()));
        AlertDialog alertDialog = builder.setTitle(LocalizationManager.getString("no_internet_connection"))
                .setMessage(LocalizationManager.getString("profile_changes_not_saved"))
                .setPositiveButton(LocalizationManager.getString("ok"), (dialog, which) -> finishActionMode())
                .create();

        // Shown only while the activity is not finishing.
        if (alertDialog != null && !alertDialog.isShowing() && !getActivity().isFinishing()) {
            alertDialog.show();
        }
    }

    /**
     * Runs on the main thread. The progress bar is hidden for every event, and only
     * ATTENDEE_DETAILS_UPDATE_FINISHED gets further handling.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void handleBroadcastEvent(BroadcastEvent broadcastEvent) {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        if (broadcastEvent == null) return;
        BroadcastEvent.BroadcastEventAction broadcastEventAction = broadcastEvent.getBroadcastEventAction();
        if (broadcastEventAction == null) return;

        if (broadcastEventAction == BroadcastEvent.BroadcastEventAction.ATTENDEE_DETAILS_UPDATE_FINISHED) {
            dismissProgressDialog();
            // Reloads the attendee whatever the result, so the list matches the stored state.
            requestMe(true);

            Bundle broadcastEventBundle = broadcastEvent.getBundle();
            if (broadcastEventBundle == null) return;

            // The update result arrives in the event bundle under BROADCAST_PARAM; without it no
            // toast is shown.
            NetworkingConstants.NetworkResult networkResult = (NetworkingConstants.NetworkResult) broadcastEventBundle.getSerializable("BROADCAST_PARAM");

            if (networkResult == null) return;

            switch (networkResult) {
                case Succeeded:
                    DialogUtils.showToast(getActivity(),
                            LocalizationManager.getString("edit_profile_status_message_success"),
                            Toast.LENGTH_SHORT);
                    // Ending the mode leads to finishWithMeglink, which pops the screen.
                    finishActionMode();
                    break;
                case RequestFailed:
                    DialogUtils.showToast(getActivity(),
                            LocalizationManager.getString("edit_profile_error_message_send_failed"),
                            Toast.LENGTH_SHORT);
                    // The screen stays open so the user can press Save again.
                    break;
                case Invalid:
                    DialogUtils.showToast(getActivity(),
                            LocalizationManager.getString("edit_profile_error_message_send_failed"),
                            Toast.LENGTH_SHORT);
                    // The session token is cleared before the screen closes.
                    NetworkingManager.getInstance(getActivity()).setSessionToken(null);
                    finishActionMode();
                    break;
                default:
                    break;
            }
        }
        // The early returns above skip this call when the bundle or the result is missing.
        super.handleBroadcastEvent(broadcastEvent);
    }

    @Override
    public void onResume() {
        super.onResume();
        hideNavigationUI();
        setMarginsToFragmentContainer(false);

        ActionBarUtils.setActionBarBackgroundColor(getActivity());
        if (getProgressDialog() != null) {
            getProgressDialog().setLoadingDialogCancelable(false);
        }

        // Any state other than Offline counts as online here, unlike in handledNetworkStateChange.
        if (NetworkStateManager.getInstance().getCurrentNetworkState() == NetworkStateManager.NetworkState.Offline) {
            notConnectedLayout.setVisibility(View.VISIBLE);
            isOnline = false;
        } else {
            notConnectedLayout.setVisibility(View.GONE);
            isOnline = true;
        }
    }

    @Override
    public void handledNetworkStateChange() {
        super.handledNetworkStateChange();
        NetworkStateManager.NetworkState currentNetworkState = NetworkStateManager.getInstance().getCurrentNetworkState();
        // Only Online and Offline change the banner and the flag; any other state leaves both as
        // they were.
        if (currentNetworkState == NetworkStateManager.NetworkState.Online) {
            notConnectedLayout.setVisibility(View.GONE);
            isOnline = true;
        } else if (currentNetworkState == NetworkStateManager.NetworkState.Offline) {
            notConnectedLayout.setVisibility(View.VISIBLE);
            isOnline = false;
        }
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {

        // Cancel and Done are checked separately, and the event is always reported as handled.
        if (menuItem.getItemId() == R.id.cancel) {
            finishActionMode();
        }

        if (menuItem.getItemId() == R.id.done) {
            // A false result, for example nothing selected or offline, ends the mode and closes
            // the screen. A true result waits for the broadcast.
            if (!saveHeaderBackground()) {
                finishActionMode();
            }
        }

        return true;
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        // Returning true still starts the mode, only without the Save item.
        if (getActivity() == null) return true;
        if (menu == null) return true;

        // The item uses R.id.done, the id that onActionItemClicked treats as save.
        MenuItem item = menu.add(0, R.id.done, 0, LocalizationManager.getString("save"));
        item.setTitle(LocalizationManager.getString("save"));

        item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        // Cleared first so that any later finishActionMode call does nothing.
        this.actionMode = null;
        finishWithMeglink();
    }

    /**
     * The five names are also the values saved to the server, and each one is paired with a
     * bundled drawable of the same name.
     */
    public final void populateDefaultImages() {
        profileImages = new ArrayList<>();

        profileImages.add(new ProfileImage("profile_header_background_1", R.drawable.profile_header_background_1));
        profileImages.add(new ProfileImage("profile_header_background_2", R.drawable.profile_header_background_2));
        profileImages.add(new ProfileImage("profile_header_background_3", R.drawable.profile_header_background_3));
        profileImages.add(new ProfileImage("profile_header_background_4", R.drawable.profile_header_background_4));
        profileImages.add(new ProfileImage("profile_header_background_5", R.drawable.profile_header_background_5));
    }

    /**
     * Turns raw touches on a RecyclerView into item click and long-click callbacks through a
     * GestureDetector, without consuming the touches.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

        public interface OnItemClickListener {
            void onItemClick(View view, int position);

            void onItemLongClick(View view, int position);
        }

        public OnItemClickListener listener;

        public GestureDetector gestureDetector;

        public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, OnItemClickListener listener) {
            this.listener = listener;
            // The detector reports a single tap on the finger-up event, and calls onLongPress
            // itself when a press is held.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public void onLongPress(MotionEvent e) {
                    View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (childView != null && listener != null) {
                        listener.onItemLongClick(childView, recyclerView.getChildPosition(childView));
                    }
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true makes gestureDetector.onTouchEvent return true for the up
                    // event of a tap, which is the signal onInterceptTouchEvent uses.
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            // Every event is fed to the detector, and a click fires only when the detector reports
            // a tap and a child lies under the touch point.
            View childView = rv.findChildViewUnder(e.getX(), e.getY());
            if (childView != null && listener != null && gestureDetector.onTouchEvent(e)) {
                listener.onItemClick(childView, rv.getChildPosition(childView));
            }
            // Returning false leaves the touch stream with the RecyclerView, so scrolling keeps
            // working.
            return false;
        }

        @Override
        public void onTouchEvent(@NotNull RecyclerView rv, @NotNull MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
