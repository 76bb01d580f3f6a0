/*
 * Lists PDF files in a RecyclerView, with each row showing the file name and a lock icon. Tapping
 * a row opens the unlock dialog when the file is flagged locked, and the lock dialog otherwise;
 * both go through FileHelper with the file path and this adapter's context.
 */
package com.pelveno.converter.maker.imagetopdf.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelveno.converter.maker.imagetopdf.MyActivity.PasswordScreen;
import com.pelveno.converter.maker.imagetopdf.R;
import com.pelveno.converter.maker.imagetopdf.helper.FileHelper;
import com.pelveno.converter.maker.imagetopdf.model.PdfFile;

import java.io.File;
import java.util.List;

public class FileListAdapter2 extends RecyclerView.Adapter<FileListAdapter2.FileHolder> {
    Context context;
    List<PdfFile> files;

    public FileListAdapter2(Context context, List<PdfFile> files) {
        this.context = context;
        this.files = files;
    }

    private void removePassword(File file) {
        FileHelper.showUnlockDialog(file.getPath(), context);
    }
    private void setPassword(File file) {
        FileHelper.showLockDialog(file.getPath(), context);
    }
    @Override
    public void onBindViewHolder(FileHolder fileHolder, @SuppressLint("RecyclerView") int pos) {
        PdfFile pdfFile = files.get(pos);

        File file = new File(pdfFile.getPath());
        fileHolder.fileName.setText(file.getName());
        fileHolder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The choice uses the locked flag stored in the PdfFile when the row was bound,
                // not a fresh check of the file on disk, so a row keeps opening the same dialog
                // until the list is rebound with updated models.
                if (pdfFile.isLocked()) {
                    removePassword(file);
                } else {
                    setPassword(file);
                }
            }
        });
        // Visibility follows the static PasswordScreen.isPassMode flag read at bind time, so all
        // rows bound under the same flag show or hide the icon alike; INVISIBLE keeps the icon's
        // space in the row so the layout does not shift.
        fileHolder.lockIcon.setVisibility(PasswordScreen.isPassMode ? View.VISIBLE : View.INVISIBLE);
    }
    @Override
    public FileListAdapter2.FileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent but not attached, because RecyclerView attaches rows itself.
        return new FileHolder(LayoutInflater.from(context).inflate(R.layout.item_file_pass, parent, false));
    }
    @Override
    public int getItemCount() {
        return files.size();
    }
    public class FileHolder extends RecyclerView.ViewHolder {
        TextView fileName;
        ImageView lockIcon;
        public FileHolder(View itemView) {
            super(itemView);
            ImageView fileIcon = itemView.findViewById(R.id.img_icon);
            fileName = itemView.findViewById(R.id.tv_name_file);
            lockIcon = itemView.findViewById(R.id.item_lock);
        }
    }
}
