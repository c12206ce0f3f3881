package com.sollezo.widget.images;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.text.Html;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.sollezo.utils.UrlUtils;

/**
 * Loads the images of an HTML text into its TextView. Each image starts as an empty drawable;
 * when the download ends the image takes its place, scaled down to the text width if wider, and
 * the text is set again so its lines make room for it.
 */
public class URLImageParser implements Html.ImageGetter {

    public final Context context;
    public final TextView container;

    public URLImageParser(Context context, TextView container) {
        this.context = context;
        this.container = container;
    }

    @Override
    public Drawable getDrawable(String source) {
        // Holds the image once loaded; until then it is empty and takes no room.
        final InsetDrawable holder = new InsetDrawable(null, 0);
        holder.setBounds(0, 0, 0, 0);

        // The application context keeps a load running after its screen is gone from failing.
        Glide.with(context.getApplicationContext())
                .load(UrlUtils.getUrlWithHeaders(context, source))
                .into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable image, @Nullable Transition<? super Drawable> transition) {
                        int width = image.getIntrinsicWidth();
                        int height = image.getIntrinsicHeight();
                        int maxWidth = container.getWidth() - container.getPaddingLeft() - container.getPaddingRight();
                        if (maxWidth > 0 && width > maxWidth) {
                            height = height * maxWidth / width;
                            width = maxWidth;
                        }

                        image.setBounds(0, 0, width, height);
                        holder.setDrawable(image);
                        holder.setBounds(0, 0, width, height);
                        container.setText(container.getText());
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                        holder.setDrawable(null);
                    }
                });

        return holder;
    }
}
