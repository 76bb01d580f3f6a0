/*
 * Shows image thumbnails with a marker on the selected image and reports selection and reordering
 * to an ImageSelectListener. selectedPosition and the items' selected flags are kept in step: a
 * tap clears the old flag, sets the new one, refreshes both rows and reports the new index.
 * removeAt selects the target and then clicks the host activity's delete button. moveItem swaps
 * two items and moves the selection flag to the destination. The enabled flag gates only taps.
 */
package com.pelveno.converter.maker.imagetopdf.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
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

import java.util.Collections;
import java.util.List;

public class SelectImageAdapter extends RecyclerView.Adapter<SelectImageAdapter.SelectImageHolder> {

    /**
     * Index of the selected image, -1 before any selection; it is public, so the owner may also
     * set it.
     */
    public int selectedPosition = -1;
    Context context;
    List<ImageItem> images;
    /**
     * When false, taps are ignored; removeAt and moveItem do not check it.
     */
    public boolean enabled = true;
    ImageSelectListener listener;

    public interface ImageSelectListener {
        void onItemSelected(int position);
        void onItemMoved(int fromPosition, int toPosition);
    }

    public SelectImageAdapter(Context context, List<ImageItem> images, ImageSelectListener listener) {
        this.context = context;
        this.images = images;
        this.listener = listener;
    }

    @NonNull
    @Override
    public SelectImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_select_image, parent, false);
        SelectImageHolder holder = new SelectImageHolder(view);
        return holder;
    }

    @SuppressLint("CheckResult")
    @Override
    public void onBindViewHolder(@NonNull SelectImageHolder holder, @SuppressLint("RecyclerView") int position) {
        ImageItem item = images.get(position);
        holder.bind(item, context);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (enabled) {
                    // The previous flag is cleared before the new one is set, and both rows are
                    // redrawn so only one marker shows; tapping the same row twice leaves it
                    // selected.
                    images.get(selectedPosition).selected = false;
                    images.get(position).selected = true;
                    notifyItemChanged(selectedPosition);
                    notifyItemChanged(position);
                    selectedPosition = position;
                    listener.onItemSelected(selectedPosition);
                }
            }
        });


    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    /**
     * Swipe-delete: selects the swiped image and runs the screen's delete button, so the undo
     * entry, the selection and both adapters are updated exactly as for a tap on delete.
     */
    public void removeAt(int position) {
        if (selectedPosition >= 0) {
            images.get(selectedPosition).selected = false;
        }
        images.get(position).selected = true;
        selectedPosition = position;
        ((Activity) context).findViewById(R.id.btnDelete).performClick();
    }

    /**
     * Swaps the two entries and tells the RecyclerView the row moved. It then clears the flags at
     * the selected index and at from and sets the flag at to, so the marker follows the dragged
     * image. The listener gets the same from/to pair.
     */
    public void moveItem(int from, int to) {
        Collections.swap(images, from, to);
        notifyItemMoved(from, to);
        images.get(selectedPosition).selected = false;
        images.get(from).selected = false;
        images.get(to).selected = true;
        notifyItemChanged(from);
        notifyItemChanged(to);
        listener.onItemMoved(from, to);
    }

    public class SelectImageHolder extends RecyclerView.ViewHolder {

        ImageView image;
        ImageView selectMarker;

        public SelectImageHolder(@NonNull View itemView) {
            super(itemView);
            this.image = itemView.findViewById(R.id.image);
            this.selectMarker = itemView.findViewById(R.id.select);
        }

        @SuppressLint("CheckResult")
        public void bind(ImageItem image, Context context) {
            // Glide loads the image path into the ImageView without blocking the bind.
            Glide.with(context)
                    .load(image.path)
                    .into(this.image);

            // The marker is set to GONE for unselected items so a recycled holder does not keep
            // the previous row's marker.
            this.selectMarker.setVisibility(image.selected ? View.VISIBLE : View.GONE);
        }
    }
}
