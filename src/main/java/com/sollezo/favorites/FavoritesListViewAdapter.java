/*
 * Shows one list row per FavoriteEntity, with its name, its count label and an icon tinted with
 * the primary color. The list given to the constructor or to setEntities is sorted, and the list
 * view is then notified. getView fills each row from getItem at the same position. Recycled rows
 * are reused.
 */
package com.sollezo.favorites;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollezo.R;
import com.sollezo.utils.ColorUtils;
import com.sollezo.utils.MainUtils;

import java.util.Collections;
import java.util.List;

/**
 * Will fill out the favorite item items in a list view. It'll get populated by {@link FavoriteEntity} items.
 */
public class FavoritesListViewAdapter extends BaseAdapter {
    public List<FavoriteEntity> entities;
    public Context context;
    public LayoutInflater inflater;

    public FavoritesListViewAdapter(Context context, List<FavoriteEntity> favoriteEntities) {
        this.context = context;
        // Runs after context is assigned, because the notification inside setEntities takes the
        // context. It does not need the inflater, which is only set on the next line.
        setEntities(favoriteEntities);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Keeps the caller's own list and sorts it in place by FavoriteEntity's natural order, so the
     * caller sees the new order too. A null list throws from Collections.sort.
     */
    public void setEntities(List<FavoriteEntity> entities) {
        this.entities = entities;
        Collections.sort(entities);
        MainUtils.notifyAdapters(context, Collections.singletonList(this));
    }

    @Override
    public int getCount() {
        return entities.size();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final FavoriteEntity favoriteEntity = getItem(i);

        // A recycled row keeps its old values, but each view below is set again, so nothing from
        // an earlier entity remains.
        if (view == null) {
            view = inflater.inflate(R.layout.favorite_entity_list_item, viewGroup, false);
        }

        final TextView entityTitle = (TextView) view.findViewById(R.id.entityTitle);
        entityTitle.setText(favoriteEntity.getName());
        entityTitle.setTextColor(ColorUtils.getPrimaryTitleColor());

        final TextView favoriteEntityCount = (TextView) view.findViewById(R.id.favoriteEntityCount);
        favoriteEntityCount.setText(favoriteEntity.getCountLabel());
        favoriteEntityCount.setTextColor(ColorUtils.getPrimaryColor());

        final ImageView icon = (ImageView) view.findViewById(R.id.favoriteListIcon);
        icon.setColorFilter(ColorUtils.getPrimaryColor(), PorterDuff.Mode.SRC_IN);
        icon.setImageResource(favoriteEntity.getIconId());

        return view;
    }

    @Override
    public FavoriteEntity getItem(int i) {
        return entities.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so only its position tells rows apart.
        return 0;
    }
}
