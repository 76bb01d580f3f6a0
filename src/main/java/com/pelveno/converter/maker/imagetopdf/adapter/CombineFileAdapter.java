package com.pelveno.converter.maker.imagetopdf.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.pelveno.converter.maker.imagetopdf.MyActivity.ExportSplitScreen;
import com.pelveno.converter.maker.imagetopdf.R;
import com.pelveno.converter.maker.imagetopdf.model.PdfFile;

import java.io.File;
import java.util.List;

/**
 * Lists PDFs for the split flow. Tapping an unlocked, non-empty file opens ExportSplitScreen with
 * its path under the "path" extra.
 */
public class CombineFileAdapter extends RecyclerView.Adapter<CombineFileAdapter.CombineHolder> {
    Context context;
    List<PdfFile> files;
    public CombineFileAdapter(Context context, List<PdfFile> files) {
        this.context = context;
        this.files = files;
    }
    @Override
    public void onBindViewHolder(CombineHolder combineHolder, @SuppressLint("RecyclerView") int pos) {

        PdfFile pdfFile = files.get(pos);
        // Empty entries only show a toast when tapped, and their name text is not set here.
        if (files.get(pos).empty) {
            combineHolder.itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Toast.makeText(context, "File empty", Toast.LENGTH_LONG).show();
                }
            });
        } else {
            File file = new File(pdfFile.getPath());
            combineHolder.fileName.setText(file.getName());

            combineHolder.itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Taps on locked files do nothing.
                    if (!pdfFile.isLocked()) {
                        Intent intent = new Intent(context, ExportSplitScreen.class);
                        intent.putExtra("path", pdfFile.getPath());
                        context.startActivity(intent);
                    }

                }
            });
        }

        // The selection checkbox is hidden for every row in this list.
        combineHolder.selectBox.setVisibility(View.INVISIBLE);

    }

    public CombineFileAdapter.CombineHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Passing false lets the parent supply layout params while RecyclerView attaches the view
        // itself.
        return new CombineHolder(LayoutInflater.from(context).inflate(R.layout.item_file_combine2, viewGroup, false));
    }

    public int getItemCount() {
        return this.files.size();
    }
    public class CombineHolder extends RecyclerView.ViewHolder {
        TextView fileName;
        CheckBox selectBox;
        public CombineHolder(View itemView) {
            super(itemView);
            ImageView fileIcon = itemView.findViewById(R.id.img_icon);
            fileName = itemView.findViewById(R.id.tv_name_file);
            selectBox = itemView.findViewById(R.id.item_select);
        }
    }
}
