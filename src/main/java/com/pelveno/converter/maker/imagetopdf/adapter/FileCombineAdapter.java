/*
 * Lets the user pick PDFs to combine, in order. The selection is the static ordered list
 * CombineSelectScreen.selectedPaths. Each bind looks up the row's path to show a checked box with
 * its 1-based order number. A tap adds or removes the path, rebinds all rows and rewrites the
 * static count label. Entries flagged empty show a blank, unchecked row and only show a toast when
 * tapped.
 */
package com.pelveno.converter.maker.imagetopdf.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelveno.converter.maker.imagetopdf.MyActivity.CombineSelectScreen;
import com.pelveno.converter.maker.imagetopdf.R;
import com.pelveno.converter.maker.imagetopdf.model.PdfFile;

import java.io.File;
import java.util.List;

public class FileCombineAdapter extends RecyclerView.Adapter<FileCombineAdapter.FileHolder> {

    Context context;
    List<PdfFile> files;


    public FileCombineAdapter(Context context, List<PdfFile> files) {
        this.context = context;
        this.files = files;
    }

    /**
     * Linear search by equals, where the index is the selection order, returning -1 if the path is
     * absent; e.g. selectedPaths [a.pdf, c.pdf] with "c.pdf" gives 1, shown as "2".
     */
    final private int indexOfSelected(String path) {

        for (int i = 0; i < CombineSelectScreen.selectedPaths.size(); i++) {
            if (CombineSelectScreen.selectedPaths.get(i).equals(path)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Appending numbers the new selection after all existing ones.
     */
    final private void addSelection(String path) {
        CombineSelectScreen.selectedPaths.add(path);
    }

    /**
     * Removing by index shifts later entries down, so after the rebind their numbers drop by one:
     * removing index 0 from [a, b, c] makes b number 1.
     */
    final private void removeSelection(int index) {
        CombineSelectScreen.selectedPaths.remove(index);
    }

    /**
     * Returns the shared static list itself, so a caller's changes alter the selection.
     */
    public List<String> getSelectedPaths() {
        return CombineSelectScreen.selectedPaths;
    }

    @NonNull
    @Override
    public FileHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_file_combine, parent, false);
        FileHolder fileHolder = new FileHolder(view);
        return fileHolder;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull FileHolder holder, @SuppressLint("RecyclerView") int position) {
        PdfFile file = files.get(position);
        if (files.get(position).empty) {
            holder.nameText.setText("");
            holder.selectBox.setBackgroundResource(R.drawable.ic_done_new2);
            holder.numberText.setText("");
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(context, "File empty", Toast.LENGTH_LONG).show();
                }
            });
        } else {
            File f = new File(file.getPath());
            holder.nameText.setText(f.getName());
            // The click listener captures the index computed at bind time; this holds because
            // every click ends in notifyDataSetChanged, which rebinds the rows with fresh indices.
            int index = indexOfSelected(file.getPath());

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (index > -1) {
                        removeSelection(index);
                    } else {
                        addSelection(file.getPath());
                    }

                    notifyDataSetChanged();
                    // The label is the count, a space, then the string resource, e.g. 3 selections
                    // give "3 " followed by that text.
                    CombineSelectScreen.numberFileText.setText(CombineSelectScreen.selectedPaths.size() + " " + context.getString(R.string.files_select));
                }
            });

            if (index > -1) {
                holder.selectBox.setBackgroundResource(R.drawable.ic_done_new);
                holder.numberText.setText(index + 1 + "");
            } else {
                holder.selectBox.setBackgroundResource(R.drawable.ic_done_new2);
                holder.numberText.setText("");
            }
        }
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    public class FileHolder extends RecyclerView.ViewHolder {

        TextView nameText, numberText;
        ViewGroup selectBox;

        public FileHolder(@NonNull View itemView) {
            super(itemView);
            ImageView iconImage = itemView.findViewById(R.id.img_icon);
            nameText = itemView.findViewById(R.id.tv_name_file);
            selectBox = itemView.findViewById(R.id.item_select);
            numberText = itemView.findViewById(R.id.tvNumber);
        }
    }
}
