/*
 * Shows page thumbnails with 1-based numbers and lets the user toggle each page in or out of the
 * shared static list ExportSplitScreen.allowedPages. pageNumbers and bitmaps are parallel lists
 * read at the same adapter position. The shared list is read on every bind to choose between the
 * highlight drawable and a transparent background, and a click changes it in place. The selection
 * therefore lives in that static list rather than in the adapter, and no callback is involved.
 */
package com.pelveno.converter.maker.imagetopdf.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelveno.converter.maker.imagetopdf.MyActivity.ExportSplitScreen;
import com.pelveno.converter.maker.imagetopdf.R;

import java.io.File;
import java.util.List;

public  class AllowPageAdapter extends RecyclerView.Adapter<AllowPageAdapter.AllowPageHolder> {

    Context context;
    /**
     * Row count comes from this list, and bitmaps is read at the same position, so bitmaps must be
     * at least as long.
     */
    List<Integer> pageNumbers;
    String filePath;
    List<Bitmap> bitmaps;

    public AllowPageAdapter(Context context, List<Integer> pageNumbers, String filePath, List<Bitmap> bitmaps) {
        this.context = context;
        this.pageNumbers = pageNumbers;
        this.filePath = filePath;
        this.bitmaps = bitmaps;
    }

    @NonNull
    @Override
    public AllowPageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_allow_page, parent, false);
        AllowPageHolder pageHolder = new AllowPageHolder(view);
        return pageHolder;
    }

    /**
     * Linear search of allowedPages for an equal value (the Integer is unboxed, so values are
     * compared), returning its index or -1 when it is absent or the list is empty; e.g.
     * allowedPages [3, 0] with page 0 gives 1.
     */
    final private int findSelectedIndex(int page) {
        if (ExportSplitScreen.allowedPages.size() > 0) {
            for (int i = 0; i < ExportSplitScreen.allowedPages.size(); i++) {
                if (ExportSplitScreen.allowedPages.get(i) == page) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(@NonNull AllowPageHolder holder, @SuppressLint("RecyclerView") int position) {
        int page = pageNumbers.get(position);
        // The label is 1-based, so position 0 shows "1".
        holder.positionText.setText(position + 1 + "");
        File file = new File(filePath);
        holder.image.setImageBitmap(bitmaps.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click toggles the row: a found entry is removed by index and the background
                // cleared, otherwise the page value is appended and the highlight set, so the view
                // updates without a rebind.
                int index = findSelectedIndex(position);
                if (index > -1) {
                    ExportSplitScreen.allowedPages.remove(index);
                    holder.background.setBackground(new ColorDrawable(Color.TRANSPARENT));
                } else {
                    ExportSplitScreen.allowedPages.add(page);
                    holder.background.setBackgroundDrawable(context.getDrawable(R.drawable.bg_item_allow_page));
                }
            }
        });

        // The background is recomputed on every bind because a recycled holder still carries the
        // previous row's background.
        int index = findSelectedIndex(position);
        LinearLayout background = holder.background;
        if (index > -1) {
            background.setBackgroundDrawable(context.getDrawable(R.drawable.bg_item_allow_page));
        } else {
            background.setBackground(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public int getItemCount() {
        return pageNumbers.size();
    }

    public class AllowPageHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView positionText;
        LinearLayout background;

        public AllowPageHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.img_item);
            positionText = itemView.findViewById(R.id.tv_pos);
            background = itemView.findViewById(R.id.bg_item_allow);
        }
    }
}
