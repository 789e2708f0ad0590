/*
 * Shows a list of picked images, each with a remove button, and reports taps to one listener. Each
 * bind first resolves the image to a local file through PathUtil, then falls back to the image's
 * own path string, and only then to a placeholder with the remove button hidden. Row taps report
 * ADD_ITEM and remove taps report REMOVE_ITEM, both with the position captured at bind time, so
 * the caller should notify the adapter after changing the list to refresh those positions.
 */
package com.talvibex.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvibex.R;
import com.talvibex.utils.PathUtil;
import com.nguyenhoanglam.imagepicker.model.Image;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {

    private ArrayList<Image> selectedImages;
    private LayoutInflater mInflater;
    private OnItemClickEventListener onItemClickEventListener;
    private Context mContext;
    private boolean localImageFile;

    public ImageAdapter(Context context, ArrayList<Image> selectedImages, boolean localImageFile) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.selectedImages = selectedImages;
        this.localImageFile = localImageFile;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageViewHolder(mInflater.inflate(R.layout.item_selected_image, parent, false));
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, final int position) {
        try {
            final Image image = selectedImages.get(position);
            // PathUtil turns the image's Uri into a file path. A non-empty result is loaded as a
            // File, and fit() scales it to the ImageView's size.
            String path = PathUtil.getPath(mContext, image.getUri());
            if (!TextUtils.isEmpty(path)) {
                File imageFile = new File(path);
                Picasso.with(mContext).load(imageFile).placeholder(R.drawable.ic_placeholder).error(R.drawable.ic_placeholder).fit().into(holder.ivSelectedImage);
                holder.ivRemove.setVisibility(View.VISIBLE);
            } else if (!TextUtils.isEmpty(image.getPath())) {
                Picasso.with(mContext).load(image.getPath()).placeholder(R.drawable.ic_placeholder).error(R.drawable.ic_placeholder).fit().into(holder.ivSelectedImage);
                holder.ivRemove.setVisibility(View.VISIBLE);
            } else {
                // With neither source, the row shows only the placeholder and hides the remove
                // icon, so it cannot send REMOVE_ITEM.
                holder.ivSelectedImage.setImageResource(R.drawable.ic_placeholder);
                holder.ivRemove.setVisibility(View.GONE);
            }

            holder.itemView.setOnClickListener(view -> {
                // Rows whose image id is -2 never send ADD_ITEM, though their remove button still
                // works while it is visible.
                if (onItemClickEventListener != null && image.getId() != -2) {
                    onItemClickEventListener.onItemClickEventListener(position, OnItemClickEventListener.ADD_ITEM, image);
                }
            });

            holder.ivRemove.setOnClickListener(view -> {
                if (onItemClickEventListener != null) {
                    onItemClickEventListener.onItemClickEventListener(position, OnItemClickEventListener.REMOVE_ITEM, image);
                }

            });

        } catch (IllegalArgumentException e) {
            // An IllegalArgumentException from path lookup or loading is only printed. The steps
            // after the failing call are skipped, so the holder may keep click listeners from an
            // earlier binding.
            e.printStackTrace();
        }
    }


    /**
     * Returns the same list that the adapter reads, so edits made through it show only after a
     * notify call.
     */
    public ArrayList<Image> getSelectedImages() {
        return selectedImages;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return selectedImages.size();
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {

        ImageView ivSelectedImage, ivRemove;

        public ImageViewHolder(View itemView) {
            super(itemView);
            ivSelectedImage = itemView.findViewById(R.id.ivSelectedImage);
            ivRemove = itemView.findViewById(R.id.ivRemove);
        }
    }

    public void setOnItemClickEventListener(OnItemClickEventListener onItemClickEventListener) {
        this.onItemClickEventListener = onItemClickEventListener;
    }

    public interface OnItemClickEventListener {
        int ADD_ITEM = 0;
        int REMOVE_ITEM = 1;

        void onItemClickEventListener(int position, int action, Image image);
    }
}
