/*
 * Shows images as thumbnails loaded by Glide and passes the tapped image's path to an
 * ImageClickListener, with no selection state.
 */
package com.pelveno.converter.maker.imagetopdf.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelveno.converter.maker.imagetopdf.R;
import com.pelveno.converter.maker.imagetopdf.gallery.ImageItem;

import java.util.List;

public class ViewImageAdapter extends RecyclerView.Adapter<ViewImageAdapter.ImageHolder> {

    Context context;
    List<ImageItem> images;

    ImageClickListener listener;

    public interface ImageClickListener {
        void onImageClick(String path);
    }

    public ViewImageAdapter(Context context, List<ImageItem> images, ImageClickListener listener) {
        this.context = context;
        this.images = images;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_view_image, parent, false);
        ImageHolder holder = new ImageHolder(view);
        return holder;
    }

    @SuppressLint("CheckResult")
    @Override
    public void onBindViewHolder(@NonNull ImageHolder holder, @SuppressLint("RecyclerView") int position) {
        ImageItem item = images.get(position);
        holder.bind(item, context);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The path is read from the list when the row is tapped, using the position from
                // bind time; the listener is called without a null check, so it must be non-null.
                listener.onImageClick(images.get(position).path);
            }
        });
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    /**
     * A static nested holder, so unlike the other holders it keeps no reference to the adapter.
     */
    public static class ImageHolder extends RecyclerView.ViewHolder {

        ImageView image;

        public ImageHolder(@NonNull View itemView) {
            super(itemView);
            this.image = itemView.findViewById(R.id.image);
        }

        @SuppressLint("CheckResult")
        public void bind(ImageItem image, Context context) {
            // Glide loads the path into the ImageView; a recycled holder simply gets the new row's
            // image.
            Glide.with(context)
                    .load(image.path)
                    .into(this.image);
        }
    }
}
