/*
 * Binds the scanned ImageItem list to grid cells and keeps the selection in GalleryDialog's static
 * selectedImages list of paths, whose order is the pick order. On each bind the item's path is
 * looked up in that list. A hit shows the checked background and its 1-based position, and a miss
 * shows the unchecked background and a blank label. A tap adds or removes the path and redraws
 * every cell, since removing one pick shifts the numbers of all later picks.
 */
package com.pelveno.converter.maker.imagetopdf.gallery;

import static com.pelveno.converter.maker.imagetopdf.gallery.GalleryDialog.selectedImages;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelveno.converter.maker.imagetopdf.R;

import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {
    Context context;
    List<ImageItem> items;


    /**
     * Keeps the list reference, so GalleryDialog's later clear and addAll on that same list appear
     * after notifyDataSetChanged.
     */
    public ImageAdapter(Context context, List<ImageItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public ImageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(context)
                .inflate(R.layout.item_image, parent, false);
        return new ImageAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ImageAdapter.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // index is computed at bind time and captured by the click listener; it stays current
        // because every tap calls notifyDataSetChanged, which rebinds all cells. Example: with
        // picks [a,b,c], tapping b removes index 1, leaving [a,c], and c's label becomes 2.
        int index = indexOfSelected(items.get(position).path);


        Glide.with(context).load(items.get(position).path).into(holder.thumbnail);
        // Tapping an item toggles its selection
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (index > -1) {
                    removeSelected(index);
                } else {
                    addSelected(items.get(position).path);
                }
                notifyDataSetChanged();
            }
        });
        if (index > -1) {
            holder.selectBox.setBackgroundResource(R.drawable.ic_done_new);
            holder.numberLabel.setText("" + (index + 1));
        } else {
            holder.selectBox.setBackgroundResource(R.drawable.ic_done_new2);
            holder.numberLabel.setText("");
        }
    }

    /**
     * Linear scan using equals; -1 means the path is not selected.
     */
    private int indexOfSelected(String path) {
        for (int i = 0; i < selectedImages.size(); i++) {
            if (selectedImages.get(i).equals(path)) {
                return i;
            }
        }
        return -1;
    }

    private void addSelected(String path) {
        selectedImages.add(path);

    }

    /**
     * The int argument selects List.remove(int), so this removes by position rather than by value.
     */
    private void removeSelected(int index) {
        selectedImages.remove(index);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        ViewGroup selectBox;
        TextView numberLabel;

        public ViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.img_icon);
            selectBox = itemView.findViewById(R.id.item_select);
            numberLabel = itemView.findViewById(R.id.tvNumber);
        }

    }
}
