/*
 * Shows the detail screen for one inbox message. newInstance stores the message's link string in
 * the fragment arguments. onCreateView takes the last path segment of that link as the message
 * UUID, loads the Message from the local database and fills the icon, time, title, body and link
 * button. onResume sets the title and asks SyncMessagesManager to refresh the message, passing
 * this fragment as the callback. When the refresh finishes, onAsyncResponseProcessFinish reloads
 * the row and rebinds the icon and body. A click on the button opens the message URL as a new
 * link.
 */
package com.sollezo.inbox;

import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollezo.LocalizationManager;
import com.sollezo.R;
import com.sollezo.inbox.message.GenericMessage;
import com.sollezo.inbox.message.Message;
import com.sollezo.interfaces.AsyncResponse;
import com.sollezo.main.BaseFragment;
import com.sollezo.main.FragmentLauncher;
import com.sollezo.meglinks.Meglink;
import com.sollezo.nativenetworking.database.MessageQueries;
import com.sollezo.push.sync.SyncMessagesManager;
import com.sollezo.utils.ColorUtils;
import com.sollezo.utils.HtmlUtils;
import com.sollezo.utils.ImageUtils;

import me.saket.bettermovementmethod.BetterLinkMovementMethod;

/**
 * Acts as its own click listener for the URL button and as the AsyncResponse callback for the
 * message sync.
 */
public class MessageDetailViewFragment extends BaseFragment implements View.OnClickListener, AsyncResponse {

	// -----------------------------------------------------------------
	// region Properties
	// -----------------------------------------------------------------

	public Message message;
	/**
	 * UUID parsed from the link in onCreateView; kept so the sync callback can reload the same row
	 * later.
	 */
	public String messageUuid;

	// endregion

	// -----------------------------------------------------------------
	// region Constructors
	// -----------------------------------------------------------------

	public static MessageDetailViewFragment newInstance(Meglink mlnk) {
		MessageDetailViewFragment fragment = new MessageDetailViewFragment();

		fragment.setMeglink(mlnk);

		// An argument bundle that already exists is reused, so keys already in it are kept; only
		// BUNDLE_MEGLINK is added or replaced.
		Bundle b = fragment.getArguments();
		if (b == null) {
			b = new Bundle();
		}
		// onCreateView reads this key back to find which message to show.
		b.putString("BUNDLE_MEGLINK", mlnk.getLink());
		fragment.setArguments(b);

		return fragment;
	}


	// endregion

	// -----------------------------------------------------------------
	// region Public methods
	// -----------------------------------------------------------------

	@Override
	public void onClick(View v) {
		// Clicks before a message has loaded are ignored.
		if (message == null) return;

		Meglink meglink = new Meglink(message.getUrl());
		// Opens full screen unless this fragment is itself shown as a sub fragment.
		meglink.setShowAsFullScreen(!isShowSubFragment());
		FragmentLauncher.handleMeglink(getActivity(), meglink);
	}

	// endregion

	// -----------------------------------------------------------------
	// region View creation
	// -----------------------------------------------------------------

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.message_detail_view_fragment, container, false);

		// load message from meglink
		if (getArguments() != null) {
			String meglink = getArguments().getString("BUNDLE_MEGLINK");
			if (meglink != null) {
				String svalues[] = meglink.split("/");
				messageUuid = svalues[svalues.length - 1];

				message = loadMessage(messageUuid);
			}
		}

		// With no loaded message the layout is returned as inflated, without any binding.
		if (message == null) return rootView;

		// set real values in views.
		bindTypeIcon(rootView);
		bindTime(rootView);
		bindTitle(rootView);
		bindMessageBody(rootView);
		bindUrlButton(rootView);

		return rootView;
	}


	// endregion

	// -----------------------------------------------------------------
	// region Public methods
	// -----------------------------------------------------------------

	// -----------------------------------------------------------------
	// region Implements BaseFragment
	// -----------------------------------------------------------------

	@Override
	public void updateTitle() {
		if (getActivity() != null && message != null) {
			getActivity().setTitle(LocalizationManager.getString("detail_view_title_push_message"));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		updateTitle();
		// Hides the drawer indicator on every resume so the detail screen shows without it.
		configureDrawerIndicatorVisibility(false);

		// The sync needs the message UUID, so it is skipped when nothing was loaded; its
		// completion arrives in onAsyncResponseProcessFinish.
		if (message == null) return;

		// this method updates the message if it is possible
		SyncMessagesManager.getInstance(getActivity()).syncPushMessageDetails(message.getUuid(), this);
	}

	// endregion

	// -----------------------------------------------------------------
	// region Implements AsyncResponse
	// -----------------------------------------------------------------

	@Override
	public void onAsyncResponseProcessFinish() {
		View rootView = getView();
		// The sync can finish after the view was destroyed, when getView returns null, so nothing
		// is rebound then.
		if (rootView == null) return;

		// reload the message and set its values in the views
		message = loadMessage(messageUuid);
		// Only the icon and body are refreshed; title, time and button keep the values from
		// onCreateView. If the reload returns null, both binders return early and the old contents
		// stay.
		bindTypeIcon(rootView);
		bindMessageBody(rootView);
	}

	@Override
	public void processAsyncResponseFinish(String result, String responseName) {
		//nothing
	}

	// endregion

	// endregion

	// -----------------------------------------------------------------
	// region Binding helpers
	// -----------------------------------------------------------------

	public final void bindTypeIcon(View view) {
		ImageView icon = (ImageView) view.findViewById(R.id.messageTypeIcon);

		if (message == null) return;

		// Push messages try a remote image with the tinted icon as placeholder; every other type
		// shows only the tinted static icon.
		if (message.getType() == GenericMessage.TYPE_PUSH) {
			Drawable d = getActivity().getResources().getDrawable(message.getIconLayoutId());

			// colorize icon to the primary color.
			d.setColorFilter(new PorterDuffColorFilter(ColorUtils.getPrimaryColor(), PorterDuff.Mode.SRC_IN));

			String imageUrl = message.getDetailImage();
			// The detail image is preferred; null, empty or the literal "null" falls back to the
			// table image.
			if (imageUrl == null || imageUrl.equals("") || imageUrl.equals("null")) {
				imageUrl = message.getTableImage();
			}

			// load the message image, using the colorized icon as placeholder.
			ImageUtils.loadImage(getActivity(), imageUrl, d, icon);
		} else {
			icon.setImageResource(message.getIconLayoutId());
			icon.setColorFilter(ColorUtils.getPrimaryColor(), PorterDuff.Mode.SRC_IN);
		}
	}

	public final void bindTitle(View root) {
		TextView title = (TextView) root.findViewById(R.id.messageTitle);
		// A missing title hides the title view instead of leaving it blank.
		setTextOrHide(title, message.getTitle());
	}

	public final void bindTime(View root) {
		TextView time = (TextView) root.findViewById(R.id.messageTime);
		if (message == null) return;
		// Shows only the time for messages from today, otherwise the date and then the time.
		time.setText(message.getFormattedDate(getActivity()));
	}


	public final void bindUrlButton(View root) {
		// create default button background
		GradientDrawable gdHighlight = new GradientDrawable();
		gdHighlight.setColor(ColorUtils.getPrimaryColor());
		gdHighlight.setShape(GradientDrawable.RECTANGLE);
		int radius = (int) getActivity().getResources().getDimension(R.dimen.card_view_corner_radius);
		gdHighlight.setCornerRadius(radius);
		// The pressed background is the normal primary colour at alpha 128 of 255, about half
		// opacity.
		gdHighlight.setAlpha(128);

		GradientDrawable gdNormal = new GradientDrawable();
		gdNormal.setColor(ColorUtils.getPrimaryColor());
		gdNormal.setShape(GradientDrawable.RECTANGLE);
		gdNormal.setCornerRadius(radius);

		StateListDrawable states = new StateListDrawable();
		// The pressed state must be added first, because the empty state set added next matches
		// every state and would otherwise always win.
		states.addState(new int[]{android.R.attr.state_pressed}, gdHighlight);
		states.addState(new int[]{}, gdNormal);

		Button button = (Button) root.findViewById(R.id.messageUrlButton);

		button.setBackground(states);
		button.setTextColor(ColorUtils.getPrimaryForegroundColor());
		button.setText(LocalizationManager.getString("view"));

		// Message.getUrl turns an empty URL into null, so both missing and empty URLs hide the
		// button.
		if (message.getUrl() == null) {
			button.setVisibility(View.GONE);
		} else {
			button.setOnClickListener(this);
		}
	}

	public final void bindMessageBody(View root) {
		TextView body = (TextView) root.findViewById(R.id.messageBody);
		if (message == null) return;

		// make any links clickable
		body.setMovementMethod(BetterLinkMovementMethod.newInstance());
		// The link movement method set just above lets taps on links inside the body open them.
		body.setLinksClickable(true);

		String bodyText = message.getLongText();
		// The long text is preferred; null, empty or the literal "null" falls back to the short
		// text.
		if (bodyText == null || bodyText.equals("") || bodyText.equals("null")) {
			bodyText = message.getText();
		}
		// The plain text is set first, which also decides whether the body is visible; the HTML
		// helper then binds the same string.
		setTextOrHide(body, bodyText);

		// parse Html
		HtmlUtils.bindHtmlToTextView(getActivity(), bodyText, body);
	}

	public final Message loadMessage(String messageUuid) {
		if (messageUuid == null) return null;
		// Returns null when there is no UUID or no cursor; otherwise the Message copies the
		// cursor's columns and the cursor is closed here.
		Cursor msgCursor = MessageQueries.getInstance(getActivity()).getMessageCursor(messageUuid);
		if (msgCursor == null) return null;
		Message m = new Message(msgCursor);
		msgCursor.close();
		return m;
	}

	/**
	 * Null, empty and literal "null" all count as absent. A present text makes the view visible
	 * again, so a view hidden once is shown when rebound with text.
	 */
	public final void setTextOrHide(TextView textView, String text) {
		if (textView == null) return;
		if (text == null || text.equals("") || text.equals("null")) {
			textView.setVisibility(View.GONE);
		} else {
			textView.setText(text);
			textView.setVisibility(View.VISIBLE);
		}
	}


	// endregion
}
