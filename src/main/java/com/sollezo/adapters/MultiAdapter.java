/*
 * Presents several MEGAdapters as one list by walking the children in order and subtracting each
 * child's count until a flat position falls inside one child. getView, getItem, isEnabled,
 * decodeAdapterIndex and getAdapterWithItemIndex all use this walk. Selection, edit-state and
 * checkbox calls are forwarded only to CustomSimpleCursorAdapter children. Banner ad rows are
 * placed at an interval derived from the attached list view's visible rows, and clicking one opens
 * the configured link. Observers are registered on every child as well as on this adapter, so a
 * change in any child refreshes the combined list.
 */
package com.sollezo.adapters;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.sollezo.R;
import com.sollezo.eventsmanager.CurrentEventConfigurationProvider;
import com.sollezo.interfaces.CheckBoxListener;
import com.sollezo.logging.LoggingUtils;
import com.sollezo.main.FragmentLauncher;
import com.sollezo.meglinks.Meglink;
import com.sollezo.utils.MainUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;

public class MultiAdapter extends MEGBaseAdapter implements View.OnClickListener{


	public ArrayList<MEGAdapter> adapters;
	public Context context;
	/**
	 * Set through setListView; while it is null, getAdViewInterval returns -1 and no ads are
	 * shown.
	 */
	public AdapterView<?> listView;
	public int cursorTag = 0;
	public boolean editStateEnabled = false;

	public boolean adViewEnabled = false;
	/**
	 * Distinct visible-row spans seen by getAdViewInterval. Entries are only ever added, never
	 * removed, so the interval follows the largest span seen so far.
	 */
	public ArrayList<Integer> visiblePositions;

	public MultiAdapter(Context context) {
		adapters = new ArrayList<>();
		this.context = context;

		visiblePositions = new ArrayList<>();
	}

	public void addAdapter(MEGAdapter adapter) {
		if (adapter == null)
			return;
		adapters.add(adapter);
		// Notifies so that attached views pick up the added child's rows.
		MainUtils.notifyAdapters(context, Collections.singletonList(this));
	}

	public final void decorateAdView(View view, int position) {
		View adViewDivider = view.findViewById(R.id.adViewDivider);

		if (adViewDivider == null) {
			return;
		}

		// Both ad views are hidden first, so a recycled row that showed an ad before stays clean
		// unless the checks below pass again.
		adViewDivider.setVisibility(View.GONE);

		ImageView adView = (ImageView) view.findViewById(R.id.adView);
		adView.setVisibility(View.GONE);

		if (!adViewEnabled) {
			return;
		}

		if (listView == null) {
			return;
		}

		int visibleItemCount = listView.getChildCount();

		if (visibleItemCount <= 0) {
			return;
		}

		if (position <= 0) {
			return;
		}

		int adViewInterval = getAdViewInterval();
		if (adViewInterval == -1) {
			return;
		}

		if (visibleItemCount >= listView.getCount()) {
			return; // do not display ad views inside short lists
		}

		// The position here is relative to the child adapter, so counting restarts in each child.
		// With interval 7, child positions 6, 13 and 20 get an ad, because (6+1) % 7 == 0.
		if ((position + 1) % adViewInterval != 0) {
			return;
		}

		adViewDivider.setVisibility(View.VISIBLE);
		adView.setVisibility(View.VISIBLE);
		adView.setImageBitmap(CurrentEventConfigurationProvider.getTableBannerAdsImage());
		adView.setOnClickListener(this);
	}
	
	public final int getAdViewInterval() {
		if (listView == null) {
			return -1;
		}

		if (visiblePositions == null) {
			visiblePositions = new ArrayList<>();
		}

		if (listView.getCount() == 0) {
			return -1;
		}

		int lastVisiblePosition = listView.getLastVisiblePosition();
		if (lastVisiblePosition == -1) {
			return -1;
		}

		// The +1 and -1 cancel, so the stored value is last minus first. For example, first 10 and
		// last 17 store 7.
		lastVisiblePosition -= listView.getFirstVisiblePosition();
		lastVisiblePosition += 1; // getView() index
		lastVisiblePosition -= 1; // number of items - 1

		if (!visiblePositions.contains(lastVisiblePosition)) {
			visiblePositions.add(lastVisiblePosition);
		}

		Collections.sort(visiblePositions);

		if (visiblePositions.size() < 1) {
			return -1;
		}

		// Takes the largest span after sorting, with a floor of 7. A span of 4 gives 7, and a span
		// of 12 gives 12.
		int interval = visiblePositions.get(visiblePositions.size() - 1);

		if (interval <= 7) {
			interval = 7;
		}
		return interval;
	}

	@Override
	public int decodeAdapterIndex(int index) {
		int totalCount = 0;
		for (MEGAdapter a : adapters) {
			if (a == null)
				continue;
			// For example, with child counts 3 and 5, index 4 skips the first child (total becomes
			// 3) and asks the second for index 1. An index past every child is returned unchanged.
			if (index < a.getCount() + totalCount) {
				return a.decodeAdapterIndex(index - totalCount);
			} else { //in a späteren adapter
				totalCount += a.getCount();
				continue;
			}
		}
		return index;
	}

	public MEGAdapter getAdapter(int index) {
		if (this.adapters == null)
			return null;
		if (this.adapters.size() <= index)
			return null;
		return this.adapters.get(index);
	}

	@Override
	public MEGAdapter getAdapterWithItemIndex(int index) {
		int totalCount = 0;
		for (MEGAdapter a : adapters) {
			if (a == null)
				continue;
			if (index < a.getCount() + totalCount) {
				return a.getAdapterWithItemIndex(index - totalCount);
			} else { //in a späteren adapter
				totalCount += a.getCount();
				continue;
			}
		}
		return null;
	}

	public ArrayList<MEGAdapter> getAdapters() {
		return adapters;
	}

	@Override
	public int getCount() {
		int count = 0;
		for (Adapter a : adapters) {
			count += a.getCount();
		}
		return count;
	}

	@Override
	public int getCursorTag() {
		if (this.cursorTag != 0) {
			return this.cursorTag;
		} else
			return 0;
	}

	@Override
	public int getDecodedAdapterIndex(int cursorTag, int position) {
		int totalCount = 0;
		for (int i = 0 ; i < adapters.size(); i++) {
			MEGAdapter a = adapters.get(i);
			if (a == null)
				continue;
			// This is the reverse of decodeAdapterIndex. The first child whose tag matches adds
			// the counts of the children before it. With counts 3 and 5 and tags 1 and 2, tag 2 at
			// position 1 gives 4. If no tag matches, the sum of all counts is returned.
			if (a.getCursorTag() == cursorTag) {
				return position + totalCount;
			} else {
				totalCount += a.getCount();
				continue;
			}
		}
		return totalCount;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public Object getItem(int position) {
		int totalCount = 0;
		for (Adapter a : adapters) {
			if (position < a.getCount() + totalCount) {
				return a.getItem(position - totalCount);
			} else { //in a späteren adapter
				totalCount += a.getCount();
				continue;
			}
		}
		return null;
	}
	
	public ArrayList<String> getSelectedUuidItems() {
		ArrayList<String> items = new ArrayList<>();

		if (adapters == null) {
			return items;
		}

		for (Adapter a : adapters) {
			if (a instanceof CustomSimpleCursorAdapter) {
				for (String s : (((CustomSimpleCursorAdapter)a).getSelectedItems())) {
					// Merges every child's selections, keeping first-seen order and dropping
					// duplicates.
					if (!items.contains(s)) {
						items.add(s);
					}
				}
			}
		}

		return items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int totalCount = 0;
		int i = 0;
		for (Adapter a : adapters) {
			if (position < a.getCount() + totalCount) {
				if (convertView != null) {
					Object tag = convertView.getTag(R.id.value);
					// The R.id.value tag records which child built a view. A convertView made by a
					// different child is dropped, so each child only reuses its own row layouts
					// and otherwise inflates fresh.
					if (tag == null || (Integer)tag != i) {
						convertView = null;
					}
				}
				View v = a.getView(position - totalCount, convertView, parent);
				v.setTag(R.id.value, i);
				// An exception while decorating the ad is caught, so the row is still returned.
				try {
					decorateAdView(v, position - totalCount);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return v;
			} else { //in a späteren adapter
				totalCount += a.getCount();
				i++;
				continue;
			}
		}
		return null;
	}

	@Override
	public void initFrom(ContentValues options, Hashtable<String, Object> contextVariables) {
		super.initFrom(options, contextVariables);
		for (MEGAdapter a : adapters) {
			if (a == null)
				continue;
			a.initFrom(options, contextVariables);
		}
	}

	public boolean isEditStateEnabled() {
		return editStateEnabled;
	}

	@Override
	public boolean isEnabled(int position) {
		int totalCount = 0;
		for (MEGAdapter a : adapters) {
			if (a == null)
				continue;
			if (position < a.getCount() + totalCount) {
				return a.isEnabled(position - totalCount);
			} else { //in a späteren adapter
				totalCount += a.getCount();
				continue;
			}
		}
		// Reached only when the position lies past every child.
		return super.isEnabled(position);
	}

	@Override
	public void onClick(View v) {
		String link = CurrentEventConfigurationProvider.getTableBannerAdsLink();
		if (TextUtils.isEmpty(link)) {
			return;
		}

		LoggingUtils.logEvent(context, null, "ads", "open_table_banner_link", link);

		// Only the ad ImageView registers this listener. The context must be an Activity for the
		// cast.
		FragmentLauncher.handleMeglink((Activity)context, new Meglink(link));
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		if (adapters == null) {
			return;
		}

        for (Adapter a : adapters) {
            if (a == null)
                continue;
            a.registerDataSetObserver(observer);
        }
        // Children are registered first, then this adapter's own observers.
        super.registerDataSetObserver(observer);
	}

	public void removeSelectedItems() {
		if (adapters == null) {
			return;
		}

		for (Adapter a : adapters) {
			if (a instanceof CustomSimpleCursorAdapter) {
				((CustomSimpleCursorAdapter)a).clearSelectedItems();
			}
		}
	}

	public void setAdViewEnabled(boolean adViewEnabled) {
		this.adViewEnabled = adViewEnabled;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	public void setCursorTag(int tag) {
		this.cursorTag = tag;
	}

	public void setEditStateEnabled(boolean editStateEnabled) {
		this.editStateEnabled = editStateEnabled;
		if (adapters == null) {
			return;
		}

		for (Adapter a : adapters) {
			if (a instanceof CustomSimpleCursorAdapter) {
				((CustomSimpleCursorAdapter)a).setEditStateEnabled(editStateEnabled);
			}
		}
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}
	
	public void setOnCheckBoxListener(CheckBoxListener listener) {
		if (listener == null) {
			return;
		}
		
		if (adapters == null) {
			return;
		}

		for (Adapter a : adapters) {
			if (a instanceof CustomSimpleCursorAdapter) {
				((CustomSimpleCursorAdapter)a).setCheckBoxListener(listener);
			}
		}
	}

	public boolean toggleSelectedItem(String uuid) {
		if (adapters == null) {
			return false;
		}

		boolean newSelectionState = false;

		for (Adapter a : adapters) {
			if (a instanceof CustomSimpleCursorAdapter) {
				// Every such child toggles the uuid. The returned state is the last child's
				// result, or false when there is no such child.
				newSelectionState = (((CustomSimpleCursorAdapter)a).toggleSelectedItem(uuid));
			}
		}

		MainUtils.notifyAdapters(context, Collections.singletonList(this));

		return newSelectionState;
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (adapters == null) {
			return;
		}

        for (Adapter a : adapters) {
            if (a == null)
                continue;
            a.unregisterDataSetObserver(observer);
        }
        super.unregisterDataSetObserver(observer);
	}
}
