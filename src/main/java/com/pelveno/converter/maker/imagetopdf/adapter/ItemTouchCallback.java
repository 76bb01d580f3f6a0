package com.pelveno.converter.maker.imagetopdf.adapter;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Rows can be dragged sideways to reorder them or swiped up or down to remove them. Both actions
 * act on the host adapter. The strip scrolls sideways, so a sideways swipe would never start.
 */
public class ItemTouchCallback extends ItemTouchHelper.SimpleCallback {
    SelectImageAdapter host;
    public ItemTouchCallback(SelectImageAdapter host) {
        super(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, ItemTouchHelper.UP | ItemTouchHelper.DOWN);
        this.host = host;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // The holder's current adapter position is used, so the removal targets the row where it
        // sits after any earlier moves.
        host.removeAt(viewHolder.getAdapterPosition());
        Log.e("CHECK", "onSwiped");
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        // Each move clears the host's enabled flag before the move is applied. Returning true
        // tells the helper the move was accepted.
        host.enabled = false;
        host.moveItem(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        Log.e("CHECK", "onMove");
        return true;
    }
}
