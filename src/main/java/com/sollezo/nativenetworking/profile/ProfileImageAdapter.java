/*
 * Binds a list of ProfileImage items to rows and shows a tinted mark on the single selected one.
 * The selection is a plain field: setSelectedImage does not refresh any views, so callers call
 * notifyDataSetChanged afterwards, as the header background fragment does.
 */
package com.sollezo.nativenetworking.profile;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollezo.R;
import com.sollezo.detailview.sections.ProfileImage;
import com.sollezo.utils.ColorUtils;
import com.sollezo.utils.ImageUtils;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ProfileImageAdapter extends RecyclerView.Adapter<ProfileImageAdapter.ImageViewHolder> {

    public Context context;
    public List<ProfileImage> images;
    /**
     * Compared with equals during binding; null means no row is marked.
     */
    public ProfileImage selectedImage;

    public ProfileImageAdapter(Context context, List<ProfileImage> images) {
        this.context = context;
        this.images = images;
    }

    public ProfileImage getSelectedImage() {
        return selectedImage;
    }

    public void setSelectedImage(ProfileImage selectedImage) {
        this.selectedImage = selectedImage;
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return (images != null) ? images.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NotNull final ImageViewHolder holder, int position) {
        ProfileImage image = images.get(position);
        // The bundled drawable is passed to ImageUtils.loadImage as the default, together with the
        // image's URL.
        Drawable defaultLogo = context.getResources().getDrawable(image.getDrawableResource());
        ImageUtils.loadImage(context, image.getUrl(), defaultLogo, holder.image);

        // Reset first because holders are reused, so a holder that last showed the selected row
        // could still show the mark.
        holder.selectedMark.setVisibility(View.GONE);

        if (getSelectedImage() != null && getSelectedImage().equals(image)) {
            holder.selectedMark.setVisibility(View.VISIBLE);
            // SRC_IN tints the mark's drawable with the primary color while keeping its shape.
            holder.selectedMark.getDrawable().setColorFilter(ColorUtils.getPrimaryColor(), PorterDuff.Mode.SRC_IN);
        }
    }

    @NotNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_header_background_item, parent, false);
        return new ImageViewHolder(itemView);
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public ImageView selectedMark;

        public ImageViewHolder(View view) {
            super(view);

            image = (ImageView) view.findViewById(R.id.profile_header_image);
            selectedMark = (ImageView) view.findViewById(R.id.selected_profile_image);
        }
    }
}
