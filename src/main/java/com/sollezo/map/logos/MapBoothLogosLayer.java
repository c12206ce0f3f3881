package com.sollezo.map.logos;

import android.content.Context;
import android.database.Cursor;
import android.graphics.RectF;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.artifex.mupdf.ReaderView;
import com.sollezo.R;
import com.sollezo.eventsmanager.CurrentEventConfigurationProvider;
import com.sollezo.map.AnnotationWrapper;
import com.sollezo.map.MapUtils;
import com.sollezo.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the exhibitors' logos over the map, each fitted into the bounding box of its booth's annotation. Like the
 * other map layers it covers the whole page and places its views by fractions of its own size, so they follow the
 * page as it zooms. The logos show once the map is zoomed to the configured logo zoom level.
 */
public class MapBoothLogosLayer extends AbsoluteLayout {
    public Context context;
    public ReaderView readerView;
    public int zoomLevel;
    public List<ImageView> logoViews = new ArrayList<>();
    public List<RectF> logoBoxes = new ArrayList<>();

    public MapBoothLogosLayer(Context context) {
        super(context);
        this.context = context;
        zoomLevel = CurrentEventConfigurationProvider.getMapExhibitorLogoZoomLevel();
        setBackground(MapUtils.getLayoutBackgroundColor(context.getResources().getColor(R.color.transparent)));
    }

    /**
     * The reader whose zoom decides whether the logos show.
     */
    public void setReaderView(ReaderView readerView) {
        this.readerView = readerView;
        requestLayout();
    }

    /**
     * Reads the rows of DBQueriesProvider.getBoothsWithLogosInMapQuery by position: annotation uuid, map location,
     * label, centroid, svg path and bounding box, then booth uuid and booth logo URL. The rows come ordered by
     * annotation, and an annotation shared by several booths shows the first booth's logo. Annotations without a
     * bounding box get none.
     */
    public void setupBoothLogosFromCursor(Cursor cursor) {
        removeAllViews();
        logoViews.clear();
        logoBoxes.clear();
        if (cursor == null) {
            return;
        }

        String lastAnnotationUuid = null;
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            String annotationUuid = cursor.getString(0);
            if (annotationUuid == null || annotationUuid.equals(lastAnnotationUuid)) {
                continue;
            }
            lastAnnotationUuid = annotationUuid;

            AnnotationWrapper annotation = new AnnotationWrapper(annotationUuid, cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getString(4), cursor.getString(5));
            RectF box = annotation.toRectF();
            if (box == null) {
                continue;
            }
            ImageView logoView = new ImageView(context);
            logoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            addView(logoView, new AbsoluteLayout.LayoutParams(0, 0, 0, 0));
            ImageUtils.loadImage(context, cursor.getString(7), null, logoView);
            logoViews.add(logoView);
            logoBoxes.add(box);
        }
        requestLayout();
    }

    /**
     * Places each logo over its box for the current size before AbsoluteLayout lays them out. The zoom level is in
     * tenths of the map's fitted size: 10 (the default) shows the logos from the start, 20 once the map is twice as
     * large.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        boolean visible = readerView == null || readerView.getScale() * 10 >= zoomLevel;

        for (int i = 0; i < logoViews.size(); i++) {
            ImageView logoView = logoViews.get(i);
            RectF box = logoBoxes.get(i);
            LayoutParams params = (LayoutParams) logoView.getLayoutParams();
            params.x = (int) (box.left * width);
            params.y = (int) (box.top * height);
            params.width = (int) (box.width() * width);
            params.height = (int) (box.height() * height);
            logoView.measure(MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY));
            logoView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }

        super.onLayout(changed, l, t, r, b);
    }
}
