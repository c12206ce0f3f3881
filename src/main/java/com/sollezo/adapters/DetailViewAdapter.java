/*
 * Presents a stack of section cards as an expandable list: each group is a MegCardViewAdapter
 * wrapping a MegCursorAdapter, and child counts, items and views are delegated to it. Cards are
 * stored in groups under caller-chosen integer keys, and sections is a position-indexed copy
 * rebuilt in key order by addGroup and removeGroup; every lookup by group position reads sections.
 * The listener manager must be set before addGroup so new cards receive it. After
 * notifyDataSetChanged each card is told the name of the section that follows it.
 */
package com.sollezo.adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.sollezo.detailview.DetailViewActionListenerManager;
import com.sollezo.detailview.DetailViewSectionManager;
import com.sollezo.scan.database.ScansQueries;
import com.sollezo.utils.MainUtils;

import java.util.Collections;
import java.util.Vector;

public class DetailViewAdapter extends BaseExpandableListAdapter {

    public Context context;

    /**
     * SparseArray keeps keys sorted in ascending order, so iterating by index walks the cards in
     * key order.
     */
    public SparseArray<MegCardViewAdapter> groups = new SparseArray<>();

    /**
     * Index equals group position; entries are replaced whenever groups is rebuilt.
     */
    public Vector<MegCardViewAdapter> sections;

    public DetailViewActionListenerManager listenerManager;

    public DetailViewAdapter(Context context) {
        this.context = context;
        this.sections = new Vector<>();
    }

    /**
     * With keys 10 and 30 present, adding 20 makes sections [10, 20, 30] and returns 1, which is
     * also stored on the card. Reusing a key replaces that card, because SparseArray.append falls
     * back to put when the key is not larger than every existing key.
     */
    public int addGroup(int group, MegCursorAdapter session) {
        // The manager is copied at add time, so a later setOnClickListenersManager does not reach
        // cards that already exist.
        session.setOnClickListenersManager(listenerManager);
        MegCardViewAdapter item = new MegCardViewAdapter(context, session);
        item.setOnClickListenersManager(listenerManager);

        groups.append(group, item);

        // rebuild the ordered section list from the key-sorted groups
        if(sections == null) {
            sections = new Vector<>();
        }
        sections.clear();
        int retValue = 0;
        for (int x = 0; x < groups.size(); x++) {

            int key = groups.keyAt(x);
            MegCardViewAdapter megCardViewAdapter = groups.get(key);
            sections.add(megCardViewAdapter);

            if(group == key) {
                retValue = sections.size() - 1;
            }
        }
        item.setPosition(retValue);
        return retValue;
    }

    /**
     * Only groups is emptied; sections keeps the old cards until the next addGroup or removeGroup
     * rebuilds it.
     */
    public void clearAllChildAdapters() {
        groups.clear();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if(sections == null) return null;
        if(sections.size() <= groupPosition) return null;
        if(sections.get(groupPosition) == null) return null;
        return sections.get(groupPosition).getItem(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Concatenates the two positions as digits: group 1, child 2 gives "12", which parses to
        // 12.
        return Integer.parseInt("" + groupPosition + "" + childPosition);
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if(sections == null) return new View(context);
        if(sections.size() <= groupPosition) return new View(context);
        if(sections.get(groupPosition) == null) return new View(context);
        // Child views are always built fresh from the card; an out-of-range or null group yields
        // an empty View.
        return sections.get(groupPosition).getView(childPosition, null, null);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if(sections == null) return 0;
        if(sections.size() <= groupPosition) return 0;
        if(sections.get(groupPosition) == null) return 0;
        return sections.get(groupPosition).getCount();
    }

    @Override
    public MegCursorAdapter getGroup(int groupPosition) {
        if(sections == null) return null;
        if(sections.size() <= groupPosition) return null;
        if(sections.get(groupPosition) == null) return null;
        if(sections.get(groupPosition).getMegCursorAdapter() == null) return null;
        return sections.get(groupPosition).getMegCursorAdapter();
    }

    @Override
    public int getGroupCount() {
        if(sections == null) return 0;
        return sections.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View v = View.inflate(parent.getContext(), DetailViewSectionManager.getGroupLayout(), null);
        final String title = getSectionTitle(groupPosition);
        final String name = getSectionName(groupPosition);
        // For position 0 this asks for position -1, which getSectionName answers with null.
        final String nameBelow = getSectionName(groupPosition - 1);
        return DetailViewSectionManager.getGroupView(context, v, nameBelow, name, title);
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        final String name = getSectionName(groupPosition);
        if(name == null) return false;
        return DetailViewSectionManager.isChildSelectable(name);
    }

    public final String getSectionName(final int groupPosition) {
        // Guards the predecessor lookup made for the first group in getGroupView.
        if(groupPosition == -1) return null;
        if(sections == null) return null;
        if(sections.size() <= groupPosition) return null;
        if(sections.get(groupPosition) == null) return null;
        if(sections.get(groupPosition).getMegCursorAdapter() == null) return null;
        return sections.get(groupPosition).getMegCursorAdapter().getSection();
    }

    public final String getSectionTitle(final int groupPosition) {
        if(sections == null) return null;
        if(sections.size() <= groupPosition) return null;
        if(sections.get(groupPosition) == null) return null;
        if(sections.get(groupPosition).getMegCursorAdapter() == null) return null;
        return sections.get(groupPosition).getMegCursorAdapter().getDetailSectionTitle();
    }

    /**
     * The last card receives null because getSectionName returns null past the end.
     */
    public final void updateNextSections() {
        for (int x = 0; x < sections.size(); x++) {
            final MegCardViewAdapter item = sections.get(x);
            if(item == null) {
                continue;
            }
            item.setNextSection(getSectionName(x + 1));
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        updateNextSections();
    }

    /**
     * Removing a key that is absent leaves groups unchanged, but sections is still rebuilt from
     * groups.
     */
    public void removeGroup(int group) {
        groups.remove(group);
        sections.clear();
        for (int x = 0; x < groups.size(); x++) {
            sections.add(groups.valueAt(x));
        }
    }

    public void setOnClickListenersManager(DetailViewActionListenerManager listenerManager) {
        this.listenerManager = listenerManager;
    }

    /**
     * Notifies only when scanId is non-null and ScansQueries finds a scan with details for it; the
     * scan is not stored here.
     */
    public void setScan(String scanId) {
        if(scanId == null) return;
        if(ScansQueries.getInstance(context).retrieveScanWithDetails(scanId) == null) return;
        MainUtils.notifyAdapters(context, Collections.singletonList(this));
    }
}
