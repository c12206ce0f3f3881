package com.artifex.mupdf;

import android.content.Context;
import android.graphics.PointF;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sollezo.map.MapBoothTitlesLayer;
import com.sollezo.map.MapFavoriteView;
import com.sollezo.map.MapMarkerLayer;
import com.sollezo.map.logos.MapBoothLogosLayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands a ReaderView one MuPDFPageView per page of a core. The map layers (booth logos, booth titles, favourites,
 * markers) lie over the first page, the map itself, in the order they were added; a layer added before that page has
 * a view joins it when the view is made.
 */
public class MuPDFPageAdapter extends BaseAdapter {
    public final Context context;
    public final MEGMapsCoreInterface core;
    // page sizes are asked once and kept
    public final SparseArray<PointF> pageSizes = new SparseArray<>();
    public final List<View> layers = new ArrayList<>();
    // the view that shows the first page and carries the layers
    public PageView groupView;

    public MuPDFPageAdapter(Context context, MEGMapsCoreInterface core) {
        this.context = context;
        this.core = core;
    }

    @Override
    public int getCount() {
        return core.countPages();
    }

    @Override
    public Object getItem(int position) {
        return getPageSize(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MuPDFPageView pageView = convertView instanceof MuPDFPageView ? (MuPDFPageView) convertView : new MuPDFPageView(context, core);
        pageView.setPage(position, getPageSize(position));

        if (position == 0) {
            groupView = pageView;
            for (View layer : layers) {
                pageView.addLayer(layer);
            }
        } else if (pageView == groupView) {
            // a reused view of the first page now shows another one, so the layers leave it
            for (View layer : layers) {
                pageView.removeView(layer);
            }
            groupView = null;
        }
        return pageView;
    }

    public final PointF getPageSize(int position) {
        PointF size = pageSizes.get(position);
        if (size == null) {
            size = core.getPageSize(position);
            pageSizes.put(position, size);
        }
        return size;
    }

    public final void addLayer(View layer) {
        if (!layers.contains(layer)) {
            layers.add(layer);
        }
        if (groupView != null) {
            groupView.addLayer(layer);
        }
    }

    public void addBoothLogosToGroupView(MapBoothLogosLayer layer) {
        addLayer(layer);
    }

    public void addBoothTitlesToGroupView(MapBoothTitlesLayer layer) {
        addLayer(layer);
    }

    public void addFavoriteBoothsToGroupView(MapFavoriteView layer) {
        addLayer(layer);
    }

    public void addMarkerLayerToGroupView(MapMarkerLayer layer) {
        addLayer(layer);
    }
}
