/*
 * Renders one HTML column from the bound cursor's first row in a WebView, and routes taps on links
 * and on the section itself. getView inflates and caches webItemView once and stores html and
 * entityUuid from the row. When displayWebviewEnabled is set, it schedules loadHtmlIntoWebView two
 * seconds later. Links in the page either start an ACTION_VIEW intent or go to FragmentLauncher as
 * a Meglink, and onClick opens the stored html as a detail-view Meglink. displayWebview has to be
 * called before the first getView, because later calls return the cached view and do not schedule
 * loading again.
 */
package com.sollezo.detailview.sections;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.sollezo.LocalizationManager;
import com.sollezo.R;
import com.sollezo.adapters.MegCursorAdapter;
import com.sollezo.database.DatabaseEntityHelper;
import com.sollezo.database.DatabaseUtils;
import com.sollezo.database.generated.EntityColumns;
import com.sollezo.dialogs.DialogUtils;
import com.sollezo.dialogs.MegDialogManager;
import com.sollezo.main.FragmentLauncher;
import com.sollezo.meglinks.Meglink;
import com.sollezo.meglinks.MeglinkUtils;
import com.sollezo.utils.HtmlUtils;
import com.sollezo.utils.UrlUtils;

public class DescriptionWebSectionAdapter extends MegCursorAdapter implements View.OnClickListener {

	public Context 			context;
	/**
	 * Built on the first getView and returned after that; the cursor is read only then, so later
	 * cursor changes do not reach the page.
	 */
	public View				webItemView;
	public String			htmlColumn;
	/**
	 * Set by getView and read by onClick; when it is empty, onClick does nothing.
	 */
	public String			html;
	public String			entityUuid;
	public boolean 			showAsSubFragment;
	public boolean displayWebviewEnabled = true;
	public DescriptionWebSectionAdapter(final Context context, final int layout, final Cursor c, final String[] from, final int[] to, final int flags, final String columnName) {

		super(context, layout, c, from, to, flags);
		
		this.context = context;
		this.htmlColumn = columnName;
	}
	
	@Override
	public Object getItem(int position) {
		
		return null;
	}
	
	@Override
	public long getItemId(int position) {

		return 0;
	}
	
	@Override
	public int getCount() {
		
		Cursor c = getCursor();
		
		// One row when the cursor has any rows, otherwise none.
		return c != null && c.getCount() > 0 ? 1 : 0;
	}

	@Override
	public View getView(final int position, final View convertView, ViewGroup parent) {

		// A recycled view is returned as it is, without reading the cursor.
		if (convertView != null) {
			
			return convertView;
		}

		if (webItemView != null) {

			return webItemView;
		}
		
		webItemView = View.inflate(context, R.layout.detail_view_section_description_web_item, null);
		
		html = null;
		
		Cursor cursor = getCursor();
		
		if (cursor != null && !cursor.isClosed()) {
			
			if (cursor.getCount() > 0) {
				
				if (cursor.moveToFirst()) {
					
					ContentValues values = new ContentValues();
					DatabaseUtils.copyCursorToContentValues(cursor, values);
					
					entityUuid 		= values.getAsString(EntityColumns.UUID);
					String htmlValue	= values.getAsString(htmlColumn);
					
					// The raw column value is converted by HtmlUtils before it is kept.
					html = HtmlUtils.getStringToSupportedHtmlFormat(context, htmlValue);
				}
			}
		}

		// With no HTML, the empty layout is returned and no load is scheduled.
		if (TextUtils.isEmpty(html)) {
			
			return webItemView;
		}
		if(displayWebviewEnabled) {
			final Handler handler = new Handler();
			// A Handler made with no arguments is bound to the calling thread's looper, so the
			// load runs on the thread that called getView, 2000 ms later.
			handler.postDelayed(() -> loadHtmlIntoWebView(webItemView, html), 2000);
		}
		
		return webItemView;
	}

	public void displayWebview(boolean enable) {
		displayWebviewEnabled = enable;
	}

	public final void loadHtmlIntoWebView(final View convertView, final String html) {
		
		WebView webview = (WebView) convertView.findViewById(R.id.webview);

		WebSettings webSettings = webview.getSettings(); 
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		webview.setVerticalScrollBarEnabled(false);
		webview.setHorizontalScrollBarEnabled(true);
		// With focus off, the WebView does not take focus from the list around it.
		webview.setFocusable(false);
		webview.setFocusableInTouchMode(false);
		webview.setScrollContainer(false);
		
		webview.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				
				super.onPageStarted(view, url, favicon);
			}
			
			@Override
			public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
				
				if (context == null) {
					
					return;
				}
				
				// Whether to proceed or cancel is left to the dialog, which receives the
				// SslErrorHandler.
				MegDialogManager dialogManager = new MegDialogManager(context);
				dialogManager.showOnReceivedSslErrorDialog(view, handler);
			}
			
			@SuppressWarnings("deprecation")
			@Override
			public boolean shouldOverrideUrlLoading(final WebView view, final String url) {				

				// URLs that UrlUtils marks for an intent view go to another app, and if
				// startActivity throws, a localized toast says no compatible app was found. Either
				// way, returning true stops the WebView from loading the URL itself.
				if (UrlUtils.isUrlForIntentView(url)) {
					
					try {

						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(UrlUtils.getUrlForIntentView(url)));
						context.startActivity(intent);
						
					} catch (Exception e) {
						
						e.printStackTrace();
						DialogUtils.showToast(context, LocalizationManager.getString("compatible_application_not_found"), Toast.LENGTH_SHORT);
					}
					
					return true;
				}
				
				// Every other URL goes to FragmentLauncher as a Meglink, so context must be an
				// Activity.
				Meglink meglink = new Meglink(url);
				FragmentLauncher.handleMeglink((Activity) context, meglink);

				return true;
			}
			
			@Override
			public void onPageFinished(final WebView webview, final String url) {
			}
		});
		
		// With a null base URL, the markup is loaded from memory as UTF-8 HTML.
		webview.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
	}

	@Override
	public void onClick(View v) {
		
		if (TextUtils.isEmpty(html)) {
			
			return;
		}

		// Opens the html through a MORE_TAB detail-view Meglink for this entity. It is full screen
		// unless showAsSubFragment is set, and the drawer indicator is hidden.
		Meglink meglink = new Meglink(MeglinkUtils.getDetailViewMeglink(DatabaseEntityHelper.DatabaseEntityAliases.MORE_TAB, entityUuid));
		meglink.setHtml(html);
		meglink.setShowAsFullScreen(!isShowAsSubFragment());
		
		Bundle bundle = new Bundle();
		bundle.putParcelable("MEGLINK_BUNDLE", meglink);
		bundle.putBoolean("DRAWER_INDICATOR_VISIBLE", false);
		
		FragmentLauncher.handleMeglink((Activity) context, bundle);
	}

	public final boolean isShowAsSubFragment() {
		
		return showAsSubFragment;
	}

	public void setShowAsSubFragment(boolean showAsSubFragment) {
	    
		this.showAsSubFragment = showAsSubFragment;
	}
}
