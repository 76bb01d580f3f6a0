/*
 * Lists export candidate files with a type icon and a radio button, keeping at most one FileItem
 * selected. Items flagged empty show their raw path and stay unchecked, and tapping them only
 * shows a toast. For other items, tapping an unselected row calls selectOnly, which marks that
 * item, clears the rest and rebinds all rows. During that rebind the selected row's path is
 * written to the static SelectExportToPDFScreen.filePath, which is how the choice leaves the
 * adapter.
 */
package com.pelveno.converter.maker.imagetopdf.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelveno.converter.maker.imagetopdf.MyActivity.SelectExportToPDFScreen;
import com.pelveno.converter.maker.imagetopdf.R;
import com.pelveno.converter.maker.imagetopdf.model.FileItem;

import java.io.File;
import java.util.List;

public class ExportFileAdapter extends RecyclerView.Adapter<ExportFileAdapter.ExportFileHolder> {

    Context context;
    List<FileItem> files;

    public ExportFileAdapter(Context context, List<FileItem> files) {
        this.context = context;
        this.files = files;
    }

    @NonNull
    @Override
    public ExportFileHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_file_export, parent, false);
        ExportFileHolder fileHolder = new ExportFileHolder(view);
        return fileHolder;
    }

    @SuppressLint("CheckResult")
    @Override
    public void onBindViewHolder(@NonNull ExportFileHolder holder, @SuppressLint("RecyclerView") int position) {
        FileItem file = files.get(position);

        // Empty entries show the whole path instead of the file name and are never checked, so
        // they cannot become the export source.
        if (files.get(position).empty) {
            holder.nameText.setText(file.getPath());
            holder.radioButton.setChecked(false);
            // Paths ending in .xls or .xlsx get the Excel icon and anything else the Word icon;
            // endsWith is case-sensitive, so "A.XLSX" gets the Word icon.
            if (file.getPath().endsWith(".xls") || file.getPath().endsWith(".xlsx")) {
                Glide.with(context).load(R.drawable.icon_excel).into(holder.iconImage);
            } else {
                Glide.with(context).load(R.drawable.icon_word).into(holder.iconImage);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(context, "File empty", Toast.LENGTH_LONG).show();
                }
            });
        } else {
            File f = new File(file.getPath());
            holder.nameText.setText(f.getName());
            if (f.getName().endsWith(".xls") || f.getName().endsWith(".xlsx")) {

                Glide.with(context).load(R.drawable.icon_excel).into(holder.iconImage);
            } else {
                Glide.with(context).load(R.drawable.icon_word).into(holder.iconImage);
            }

            holder.radioButton.setChecked(file.isSelected());

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping a row that is already selected does nothing, so a selection cannot
                    // be cleared by tapping.
                    if (!file.isSelected()) {
                        selectOnly(position);
                    }
                }
            });

            // The static path is only written while binding a selected item, so it changes when
            // selectOnly's notifyDataSetChanged rebinds the rows.
            if (file.isSelected()) {
                SelectExportToPDFScreen.filePath = file.getPath();
            }
        }
    }

    /**
     * Marks the item at position as selected and clears every other selected item, e.g.
     * selectOnly(2) with item 0 selected leaves only item 2 selected. A position outside the list
     * clears the others without selecting anything. The full refresh redraws every radio button.
     */
    public void selectOnly(int position) {
        if (files.size() > 0) {
            for (int i = 0; i < files.size(); i++) {
                FileItem item = files.get(i);
                if (i == position) {
                    item.setSelected(true);
                } else if (item.isSelected()) {
                    files.get(i).setSelected(false);
                }
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    public class ExportFileHolder extends RecyclerView.ViewHolder {

        ImageView iconImage;
        TextView nameText;
        RadioButton radioButton;

        public ExportFileHolder(@NonNull View itemView) {
            super(itemView);
            iconImage = itemView.findViewById(R.id.img_icon);
            nameText = itemView.findViewById(R.id.tv_name_file);
            radioButton = itemView.findViewById(R.id.rb_select);
        }
    }
}
