/*
 * Presents a MegCursorAdapter as a one-row adapter whose single row is a card holding an
 * expandable list backed by that cursor adapter. getView inflates or reuses the card and sets its
 * margins from whether this section and the next one use the card layout. Taps in the inner list
 * go to the listener manager along with the wrapped cursor adapter. setNextSection and
 * setOnClickListenersManager should be called before the row is shown and tapped, since margins
 * read nextSection and clicks call the manager without a null check.
 */
package com.sollezo.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import com.sollezo.R;
import com.sollezo.detailview.DetailViewActionListenerManager;
import com.sollezo.detailview.DetailViewSectionManager;
import com.sollezo.widget.ExpandableHeightListView;

public class MegCardViewAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    public Context context;
    public MegCursorAdapter cursorAdapter;
    public String section;
    public String nextSection = null;
    public int position = 0;
    public DetailViewActionListenerManager onClickListenersManager;


    public MegCardViewAdapter(Context c, MegCursorAdapter cursorAdapter) {
        this.context = c;
        this.cursorAdapter = cursorAdapter;
        this.section = cursorAdapter.getSection();
    }

    @Override
    public int getCount() {
        // There is always exactly one row, the card. getItem and getItemId return null and 0 for
        // it.
        return 1;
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
    public View getView(int position, View view, ViewGroup viewGroup) {

        if (view == null) {
            view = View.inflate(context, R.layout.detail_view_card_layout, null);
        }

        // Read again from the cursor adapter at each bind rather than from the field set in the
        // constructor.
        String section = cursorAdapter.getSection();

        ViewGroup holder = view.findViewById(R.id.section_layout);
        applyLayoutMargins(holder, section);

        ExpandableHeightListView listView = view.findViewById(R.id.card_view_list);

        ListAdapter cardViewAdapter = this.cursorAdapter;
        listView.setAdapter(cardViewAdapter);
        listView.setOnItemClickListener(this);
        listView.setExpanded(true);

        return view;
    }

    public final void applyLayoutMargins(ViewGroup view, String section) {
        // New layout params replace any the holder had, with zero margins by default.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        int cardViewLeftRightMargin = (int) context.getResources().getDimension(R.dimen.detail_view_margin_start_end);
        layoutParams.setMargins(0, 0, 0, 0);

        // Worked cases: a card section followed by another card section gets side margins only, so
        // consecutive cards join. A card section followed by a non-card or null next section also
        // gets the bottom margin. A non-card section keeps zero margins.
        if (DetailViewSectionManager.isCardViewLayoutEnabled(section)) {

            if (DetailViewSectionManager.isCardViewLayoutEnabled(this.nextSection)) {
                layoutParams.setMargins(cardViewLeftRightMargin, 0, cardViewLeftRightMargin, 0);

            } else {

                int topBottomMargin = (int) context.getResources().getDimension(R.dimen.detail_view_margin_top_bottom);
                layoutParams.setMargins(cardViewLeftRightMargin, 0, cardViewLeftRightMargin, topBottomMargin);
            }

        }

        view.setLayoutParams(layoutParams);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // The inner list's position is forwarded unchanged together with the wrapped cursor
        // adapter.
        onClickListenersManager.onListChildClickListener(this.getMegCursorAdapter(), position);
    }

    // region Getter and Setter

    public String getSection() {
        return section;
    }

    public MegCursorAdapter getMegCursorAdapter() {
        return cursorAdapter;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int p) {
        position = p;
    }

    public void setNextSection(String section) {
        this.nextSection = section;
    }

    public void setOnClickListenersManager(DetailViewActionListenerManager listenersManager) {
        this.onClickListenersManager = listenersManager;
    }

    // endregion
}
