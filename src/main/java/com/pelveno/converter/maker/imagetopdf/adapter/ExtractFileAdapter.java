/*
 * Lists PDF files by name, with no selection state. Tapping a row opens ExtractFilePDFEditScreen,
 * passing the file's full path under "path" and the static ExtractFilePDFScreen.isDocument flag
 * under "isDoc".
 */
package com.pelveno.converter.maker.imagetopdf.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelveno.converter.maker.imagetopdf.MyActivity.ExtractFilePDFEditScreen;
import com.pelveno.converter.maker.imagetopdf.MyActivity.ExtractFilePDFScreen;
import com.pelveno.converter.maker.imagetopdf.R;
import com.pelveno.converter.maker.imagetopdf.model.PdfFile;

import java.io.File;
import java.util.List;

public class ExtractFileAdapter extends RecyclerView.Adapter<ExtractFileAdapter.ExtractHolder> {

    Context context;
    List<PdfFile> files;

    public ExtractFileAdapter(Context context, List<PdfFile> files) {
        this.context = context;
        this.files = files;
    }

    @NonNull
    @Override
    public ExtractHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_file_extract, parent, false);
        ExtractHolder fileHolder = new ExtractHolder(view);
        return fileHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ExtractHolder holder, @SuppressLint("RecyclerView") int position) {

        PdfFile file = files.get(position);
        // Only the last path segment is shown, while the full path goes into the intent.
        File f = new File(file.getPath());
        holder.nameText.setText(f.getName());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ExtractFilePDFEditScreen.class);
                intent.putExtra("path", file.getPath());
                // The flag is read when the row is tapped, not when it is bound, so a change made
                // after binding is still passed on.
                intent.putExtra("isDoc", ExtractFilePDFScreen.isDocument);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    public class ExtractHolder extends RecyclerView.ViewHolder {

        TextView nameText;

        public ExtractHolder(@NonNull View itemView) {
            super(itemView);
            ImageView iconImage = itemView.findViewById(R.id.img_icon);
            nameText = itemView.findViewById(R.id.tv_name_file);
        }
    }
}
