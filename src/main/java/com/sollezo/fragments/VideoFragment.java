/*
 * Plays a local video file in a VideoView and offers favorite, delete and share actions through
 * both the options menu and the hosting activity's floating action menu. The path, uuid and
 * welcome flag come from the setters, which must run before onCreateView reads them, or from the
 * saved-instance bundle when the view is recreated; the title comes from the arguments built by
 * newInstance. Playback completion, whether real or forced when the file is missing or back is
 * pressed, goes to an external listener. For the welcome video it also records in the event
 * preferences that the video was shown. Async-response callbacks are passed straight to the
 * hosting BaseActivity.
 */
package com.sollezo.fragments;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import com.sollezo.LocalizationManager;
import com.sollezo.R;
import com.sollezo.database.DatabaseEntityHelper;
import com.sollezo.detailview.DetailViewActionListenerManager;
import com.sollezo.eventsmanager.CurrentEventConfigurationProvider;
import com.sollezo.eventsmanager.EventsManager;
import com.sollezo.favorites.FavoritesManager;
import com.sollezo.interfaces.AsyncResponse;
import com.sollezo.logging.LoggingUtils;
import com.sollezo.main.BaseActivity;
import com.sollezo.main.BaseFragment;
import com.sollezo.meglinks.MeglinkUtils;
import com.sollezo.utils.ColorUtils;
import com.sollezo.utils.DocumentUtils;
import com.sollezo.utils.FileUtils;
import com.sollezo.utils.ImageUtils;
import com.sollezo.utils.ShareUtils;
import com.sollezo.widget.floatingbutton.CustomFloatingActionsMenu;
import com.sollezo.widget.floatingbutton.FloatingActionMenuUtils;
import com.sollezo.widget.floatingbutton.library.FloatingActionButton;

import java.io.File;
import java.util.ArrayList;

public class VideoFragment extends BaseFragment implements AsyncResponse, MediaPlayer.OnCompletionListener
{

	/**
	 * When true, every completion writes the EVENT_WELCOME_VIDEO_DISPLAYED flag to the event
	 * shared preferences.
	 */
	public boolean welcomeVideo = false;
	/**
	 * Document identifier used for favorites lookup, the share permission check, the floating menu
	 * items and the action listener manager.
	 */
	public String uuid;
	/**
	 * Local filesystem path; it is checked with File.exists and also parsed as the playback URI.
	 */
	public String videoPath;
	/**
	 * Read from the BUNDLE_TITLE argument in onCreateView and applied as the activity title in
	 * onResume; it stays null when no argument was given.
	 */
	public String title7 = null;

	/**
	 * Action listener manager for user actions on this details.
	 */
	public DetailViewActionListenerManager actionListenerManager;

	/**
	 * Listener that is used once a media player finished.
	 */
	public MediaPlayer.OnCompletionListener completionListener;

	/**
	 * Listener used in case the video was opened as a dialog-fragment.
	 */
	public DialogInterface.OnDismissListener dismissListener;

	/**
	 * Only the title goes into the arguments, so the caller must set the path and uuid through the
	 * setters before the view is created.
	 */
	public static VideoFragment newInstance(String title)
	{
		Bundle args = new Bundle();
		args.putString("BUNDLE_TITLE", title);

		VideoFragment videoFragment = new VideoFragment();
		videoFragment.setArguments(args);
		return videoFragment;
	}

	/**
	 * Rebuilds the floating menu from scratch on each call. It returns false when the superclass
	 * declines or the activity has no menu; getActivity is cast to BaseActivity without a type
	 * check.
	 */
	@Override
	public boolean configureFloatingMenu()
	{

		if (!super.configureFloatingMenu()) return false;

		final CustomFloatingActionsMenu floatingActionsMenu = ((BaseActivity) getActivity()).getFloatingActionsMenu();
		if (floatingActionsMenu == null) return false;

		// Reset the button layout.
		if (floatingActionsMenu.getListOfFloatingButtons().size() > 0)
			floatingActionsMenu.reset();

		// The my-plan and notes items are added unconditionally, while share depends on
		// DocumentUtils.canShareDocument for this uuid.
		FloatingActionMenuUtils.addMyPlanItem(getActivity(), floatingActionsMenu, uuid, this);
		FloatingActionMenuUtils.addNotesMenuItem(getActivity(), floatingActionsMenu, uuid, this);

		final boolean canShare = DocumentUtils.canShareDocument(getActivity(), uuid);
		if (canShare)
		{
			FloatingActionButton shareButton = FloatingActionMenuUtils.getFloatingActionMenuButton(getActivity(), Integer.toString(R.id.share),
					LocalizationManager.getString("share"), R.drawable.action_share);
			shareButton.setOnClickListener(this);
			floatingActionsMenu.addButton(shareButton);
		}

		// The menu is shown only when more than one button exists; with zero or one button the
		// visibility is left as it was, and onResume hides both controls anyway.
		if (floatingActionsMenu.getListOfFloatingButtons().size() > 1)
		{
			// See if there are actions available and show the floating menu in this case.
			handleFloatingActionsMenuVisibility(View.VISIBLE);
			handleFloatingButtonVisibility(View.GONE);
		}

		return true;

	}

	/**
	 * Hides both the floating action menu and the floating action button.
	 */
	public final void hideFloatingControls()
	{
		handleFloatingActionsMenuVisibility(View.GONE);
		handleFloatingButtonVisibility(View.GONE);
	}

	@Override
	public void onAsyncResponseProcessFinish()
	{
		((BaseActivity) getActivity()).onAsyncResponseProcessFinish();
	}

	/**
	 * Floating buttons are matched by their tag, which holds the resource id converted to a
	 * string, as the share button was built in configureFloatingMenu.
	 */
	@Override
	public void onClick(View view)
	{
		super.onClick(view);

		Object tag = view.getTag();

		if (tag == null) return;

		if (tag.equals(Integer.toString(R.id.share)))
		{
			shareVideo();
		}
		else if (tag.equals(Integer.toString(R.id.favoriteIndicator)))
		{
			if (null != actionListenerManager)
				actionListenerManager.onFavoritesClickListener();

			// This return only skips the floating-menu update; the action listener manager has
			// already been notified.
			if (!(getActivity() instanceof BaseActivity)) return;

			// Flips the displayed favorite state locally instead of rereading FavoritesManager, so
			// the button relies on its previous state being correct.
			CustomFloatingActionsMenu menu = ((BaseActivity) getActivity()).getFloatingActionsMenu();
			menu.setFavoriteFloatingMenuButtonState(!menu.getFavoriteFloatingMenuButtonState());
			menu.updateFavoriteFloatingMenuButton();
		}
	}

	/**
	 * arg0 is null when onCreateView or onKey forces completion, and it is passed on to the
	 * external listener unchanged.
	 */
	@Override
	public void onCompletion(MediaPlayer arg0)
	{
		if (completionListener != null)
			completionListener.onCompletion(arg0);

		if (isWelcomeVideo())
			EventsManager.getEventSharedPreferences(getActivity()).edit().putBoolean("EVENT_WELCOME_VIDEO_DISPLAYED", true).apply();
	}

	/**
	 * Items appear only when MeglinkUtils allows actions for the current link. The order values
	 * place favorite at 0, share at 1 and delete at 2, and the favorite label and icon follow the
	 * current FavoritesManager state each time the menu is rebuilt.
	 */
	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);

		// check if there are actions that the user can do
		if (!MeglinkUtils.canShowActions(getMegLink())) return;

		final boolean myPlanEnabled = FavoritesManager.getInstance(getActivity()).isFavorited(uuid);
		if (myPlanEnabled)
			menu.add(0, R.id.favoriteIndicator, 0, LocalizationManager.getString("unfavorite"))
					.setIcon(
							ImageUtils.getVectorDrawableWithColor(getResources(), R.drawable.action_myplan_on,
									ColorUtils.getPrimaryForegroundColor())).setTitle(LocalizationManager.getString("unfavorite"))
					.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);
		else
			menu.add(0, R.id.favoriteIndicator, 0, LocalizationManager.getString("favorite"))
					.setIcon(
							ImageUtils.getVectorDrawableWithColor(getResources(), R.drawable.action_myplan_off,
									ColorUtils.getPrimaryForegroundColor())).setTitle(LocalizationManager.getString("favorite"))
					.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);

		menu.add(0, R.id.delete, 2, LocalizationManager.getString("delete"))
				.setIcon(
						ImageUtils.getVectorDrawableWithColor(getResources(), R.drawable.action_delete, ColorUtils.getPrimaryForegroundColor()))
				.setTitle(LocalizationManager.getString("delete")).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);

		final boolean canShare = DocumentUtils.canShareDocument(getActivity(), uuid);
		if (canShare)
			menu.add(1, R.id.share, 1, LocalizationManager.getString("share"))
					.setIcon(
							ImageUtils.getVectorDrawableWithColor(getResources(), R.drawable.action_share, ColorUtils.getPrimaryForegroundColor()))
					.setTitle(LocalizationManager.getString("share")).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle)
	{
		// Inflate the layout for this fragment
		View view = View.inflate(getActivity(), R.layout.welcome_video_fragment, null);

		if (getArguments() != null)
			title7 = getArguments().getString("BUNDLE_TITLE");

		// Bundle values are restored only when no setter supplied a path, so values set explicitly
		// win over restored state.
		if (bundle != null && videoPath == null)
		{
			videoPath = bundle.getString("BUNDLE_VIDEO_PATH");
			uuid = bundle.getString("BUNDLE_UUID");
			welcomeVideo = bundle.getBoolean("BUNDLE_WELCOME_VIDEO", welcomeVideo);
		}

		// An empty path or a missing file skips playback and calls onCompletion(null) at once, so
		// a welcome video is marked as displayed even though nothing played.
		boolean hasVideo = !TextUtils.isEmpty(videoPath) && new File(videoPath).exists();

		if (hasVideo)
		{
			VideoView videoView = (VideoView) view.findViewById(R.id.videoView);
			videoView.setVideoURI(Uri.parse(videoPath));
			videoView.setOnCompletionListener(this);
			videoView.setMediaController(new MediaController(getActivity()));
			videoView.start();
		}
		else
			onCompletion(null);

		// Get an instance of the detail view action listener manager and initialize it.
		actionListenerManager = new DetailViewActionListenerManager(getActivity(), isShowSubFragment(),
				DatabaseEntityHelper.DatabaseEntityAliases.DOCUMENT, uuid);

		setHasOptionsMenu(true);

		return view;
	}

	/**
	 * Saves the three values onCreateView restores; the title is not saved here because it already
	 * lives in the arguments.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString("BUNDLE_VIDEO_PATH", videoPath);
		outState.putString("BUNDLE_UUID", uuid);
		outState.putBoolean("BUNDLE_WELCOME_VIDEO", welcomeVideo);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Hides both floating controls so they do not remain visible after this fragment is gone.
		handleFloatingButtonVisibility(View.GONE);
		handleFloatingActionsMenuVisibility(View.GONE);
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		if (dismissListener != null)
			dismissListener.onDismiss(dialog);

		super.onDismiss(dialog);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event)
	{
		// Pressing back counts as completion, so leaving a welcome video early still sets its
		// displayed flag; the superclass result is returned so normal back handling continues.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			onCompletion(null);

		return super.onKey(v, keyCode, event);
	}

	/**
	 * Returns true for every item, including ones not handled here.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		if (item.getItemId() == R.id.delete)
		{
			deleteVideo();
		}
		else if (item.getItemId() == R.id.share)
		{
			shareVideo();
		}
		else if (item.getItemId() == R.id.favoriteIndicator)
		{
			if (null != actionListenerManager)
				actionListenerManager.onFavoritesClickListener();

			// Rebuilds the options menu so onCreateOptionsMenu redraws the favorite item with its
			// new label and icon.
			getActivity().invalidateOptionsMenu();
		}

		return true;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// hide the floating action bar
		hideFloatingControls();

		getActivity().setTitle(title7);

	}

	@Override
	public void processAsyncResponseFinish(String dbEntity, String dateString)
	{
		((BaseActivity) getActivity()).processAsyncResponseFinish(dbEntity, dateString);
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener completionListener)
	{
		this.completionListener = completionListener;
	}

	public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener)
	{
		this.dismissListener = dismissListener;
	}

	public void setUrl(String url)
	{

	}

	public void setUuid(String uuid)
	{
		this.uuid = uuid;
	}

	public void setVideoPath(String videoPath)
	{
		this.videoPath = videoPath;
	}

	public void setWelcomeVideo(boolean welcomeVideo)
	{
		this.welcomeVideo = welcomeVideo;
	}

	/**
	 * Pops the back stack only when the file existed and File.delete succeeded; otherwise nothing
	 * happens and no message is shown.
	 */
	public final void deleteVideo()
	{
		final File file = (videoPath != null) ? new File(videoPath) : null;

		if (file != null && file.exists())
		{
			if (file.delete())
			{
				getActivity().getFragmentManager().popBackStack();
			}
		}
	}

	public final boolean isWelcomeVideo()
	{
		return welcomeVideo;
	}

	/**
	 * Wraps the file in a single-element URI list from FileUtils, logs an export event and opens
	 * the email composer with the event display name. It returns quietly when there is no path,
	 * the file is missing or no URI can be made.
	 */
	public final void shareVideo()
	{
		try
		{
			final File file = (videoPath != null) ? new File(videoPath) : null;

			if (file == null || !file.exists()) return;

			final ArrayList<Uri> uris = new ArrayList<>();

			final Uri uri = FileUtils.getUriFromFile(getActivity(), file);

			if (uri == null) return;

			uris.add(uri);

			String megLinkId = (getMegLink() != null) ? getMegLink().getLink() : null;
			String contentId = (getMegLink() != null) ? getMegLink().getLink() : null;

			LoggingUtils.logEvent(getActivity(), megLinkId, "export", "send_email", contentId);

			ShareUtils.sendEmail(getActivity(), null, CurrentEventConfigurationProvider.getEventDisplayName(), null, uris);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
