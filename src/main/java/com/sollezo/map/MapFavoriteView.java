/*
 * Draws a favorite icon over each favorite location on the map. The constructor renders the tinted
 * vector drawable into a square bitmap once. onSizeChanged records the pixel size that onDraw uses
 * to scale normalized points. setupFavoritesInMapFromCursor replaces the point list from centroid
 * strings and invalidates the view, so a redraw picks up the new points.
 */
package com.sollezo.map;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.drawable.VectorDrawable;
import android.util.Log;
import android.view.View;

import com.sollezo.R;
import com.sollezo.eventsmanager.CurrentEventConfigurationProvider;
import com.sollezo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MapFavoriteView extends View {

    public List<PointF> favoritePoints;
    public int viewWidth;
    public int viewHeight;
    public Paint iconPaint;
    public Paint backgroundPaint;
    public Bitmap iconBitmap;
    public float iconCenterX;
    public float iconCenterY;
    public final int iconOffset;

    public MapFavoriteView(Context context) {
        super(context);
        iconOffset = Utils.dpToPx(5, context);
        int iconSize = Utils.dpToPx(22, context);
        favoritePoints = new ArrayList<PointF>();
        iconPaint = new Paint();
        iconPaint.setAlpha(255);
        backgroundPaint = new Paint();
        backgroundPaint.setAlpha(255);

        int backgroundColor = context.getResources().getColor(R.color.background_color);
        // LightingColorFilter multiplies by and adds the background color, so this paint draws the
        // icon shape in a shade pulled toward the background.
        backgroundPaint.setColorFilter(new LightingColorFilter(backgroundColor, backgroundColor));

        iconBitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);

        VectorDrawable favoriteDrawable = (VectorDrawable)context.getResources().getDrawable(R.drawable.action_myplan_on);
        favoriteDrawable.setColorFilter(CurrentEventConfigurationProvider.getFavoriteHighlightColor(), PorterDuff.Mode.SRC_IN);
        favoriteDrawable.setBounds(0, 0, iconSize, iconSize);
        favoriteDrawable.draw(new Canvas(iconBitmap));
        iconCenterX = iconBitmap.getWidth() / 2.0f;
        iconCenterY = iconBitmap.getHeight() / 2.0f;

        setBackground(MapUtils.getLayoutBackgroundColor(context.getResources().getColor(R.color.transparent)));
    }

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		for (PointF point : favoritePoints){
            // Centers the icon on the scaled point and lifts it by iconOffset. For example, point
            // (0.5, 0.5) in a 400x300 view with a 44-pixel icon and a 10-pixel offset draws at
            // (178, 118). The background pass is drawn first and the icon pass on top at the same
            // position.
            canvas.drawBitmap(iconBitmap, point.x * viewWidth - iconCenterX , point.y * viewHeight - iconCenterY - iconOffset, backgroundPaint);
            canvas.drawBitmap(iconBitmap, point.x * viewWidth - iconCenterX, point.y * viewHeight - iconCenterY - iconOffset, iconPaint);
        }
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		viewWidth = w;
		viewHeight = h;
		super.onSizeChanged(w, h, oldw, oldh);
	}

	public void setupFavoritesInMapFromCursor(Cursor c) {
		List<PointF> pointsForFavoritesList = new ArrayList<PointF>();

		// Column 0 must hold a centroid string. A null or empty cursor leaves the list empty, so
		// all favorites are cleared.
		if(c != null && c.getCount() > 0) {
			c.moveToFirst();
			do {
				PointF point = AnnotationWrapper.getCentroidNormalizedPoint(c.getString(0));
				pointsForFavoritesList.add(point);
				Log.d("Map", "X: "+point.x+", Y: "+point.y);
			} while (c.moveToNext());
		}

		favoritePoints.clear();
		favoritePoints.addAll(pointsForFavoritesList);

		invalidate();
	}
}
