/*
 * Lists the PDF files a split will produce, one row per entry of splitPages, each named from the
 * source file name plus a page number. The delete button removes an entry from the static
 * ExportSplitScreen.selectedPages and refreshes the list. Both the delete click and each bind set
 * the static ExportSplitScreen.btnExport so it is clickable and opaque only while entries remain.
 */
package com.pelveno.converter.maker.imagetopdf.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelveno.converter.maker.imagetopdf.MyActivity.ExportSplitScreen;
import com.pelveno.converter.maker.imagetopdf.R;

import java.io.File;
import java.util.List;

public class ExportSplitAdapter extends RecyclerView.Adapter<ExportSplitAdapter.SplitHolder> {

    Context context;
    String path;
    List<Integer> splitPages;

    public ExportSplitAdapter(Context context, String path, List<Integer> splitPages) {
        this.context = context;
        this.path = path;
        this.splitPages = splitPages;
    }

    @NonNull
    @Override
    public SplitHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_export_split, parent, false);
        SplitHolder splitHolder = new SplitHolder(view);
        return splitHolder;
    }

    @SuppressLint("CheckResult")
    @Override
    public void onBindViewHolder(@NonNull SplitHolder holder, @SuppressLint("RecyclerView") int position) {

        File file = new File(path);
        // Drops the last four characters, taken as the extension such as ".pdf"; a name shorter
        // than four characters makes substring throw.
        String name = file.getName().substring(0, file.getName().length() - 4);
        // Pages are stored 0-based and shown 1-based: "report.pdf" with entry 4 gives
        // "report_split_5.pdf".
        holder.nameText.setText(name + "_split_" +(splitPages.get(position) + 1 ) +".pdf");

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes by row index, then sets the export button: clickable at full alpha while
                // entries remain, otherwise unclickable and faded to 0.2.
                ExportSplitScreen.selectedPages.remove(position);
                if (ExportSplitScreen.selectedPages.size() > 0) {
                    ExportSplitScreen.btnExport.setClickable(true);
                    ExportSplitScreen.btnExport.setAlpha(1f);
                } else {
                    ExportSplitScreen.btnExport.setClickable(false);
                    ExportSplitScreen.btnExport.setAlpha(0.2f);
                }

                notifyDataSetChanged();
            }
        });

        // The same rule runs on every bind, so the button follows splitPages whenever a row is
        // drawn; with an empty list no row binds and this code does not run.
        if (splitPages.size() > 0) {
            ExportSplitScreen.btnExport.setClickable(true);
            ExportSplitScreen.btnExport.setAlpha(1f);
        } else {
            ExportSplitScreen.btnExport.setClickable(false);
            ExportSplitScreen.btnExport.setAlpha(0.2f);
        }
    }

    @Override
    public int getItemCount() {
        return splitPages.size();
    }

    public class SplitHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        ImageView deleteButton;

        public SplitHolder(@NonNull View itemView) {
            super(itemView);
            ImageView iconImage = itemView.findViewById(R.id.img_icon);
            nameText = itemView.findViewById(R.id.tv_name_file);
            deleteButton = itemView.findViewById(R.id.delete);
        }
    }
}
