/*
 * Shows rendered PDF pages as a list of thumbnails, each with a page label, a download button and
 * a share button. The caller supplies page bitmaps and page indexes in two parallel lists indexed
 * by row position. Download asks for a file name in a dialog, then re-renders that page from the
 * PDF at full page size and saves it. Share renders it under a derived name and hands the saved
 * file to FileHelper.shareFile. Both paths go through renderPage, which reports its result only
 * through the shared exportedPath field, so each caller clears it first and treats an empty value
 * as failure.
 */
package com.pelveno.converter.maker.imagetopdf.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.amazic.ads.util.AppOpenManager;
import com.pelveno.converter.maker.imagetopdf.MyActivity.ExportPDFToImage;
import com.pelveno.converter.maker.imagetopdf.R;
import com.pelveno.converter.maker.imagetopdf.fragment.AllFilesFragment;
import com.pelveno.converter.maker.imagetopdf.helper.FileHelper;
import com.pelveno.converter.maker.imagetopdf.util.BitmapUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class PdfToImageAdapter extends RecyclerView.Adapter<PdfToImageAdapter.PageHolder> {
    /**
     * Set by renderPage to the path returned by BitmapUtil.saveBitmap; callers reset it to an
     * empty string before each render.
     */
    String exportedPath = "";
    String filePath;
    Context context;
    List<Integer> pageNumbers;
    List<Bitmap> pageBitmaps;

    View itemView;

    public PdfToImageAdapter(Context context, List<Integer> pageNumbers, String filePath, List<Bitmap> pageBitmaps) {
        this.context = context;
        this.pageNumbers = pageNumbers;
        this.filePath = filePath;
        this.pageBitmaps = pageBitmaps;
    }

    /**
     * Opens the PDF read-only, renders the zero-based pageIndex into an ARGB_8888 bitmap sized to
     * the page's width and height, and saves it under fileName. An IOException or
     * SecurityException is only logged, leaving exportedPath as the caller set it.
     */
    private void renderPage(String fileName, int pageIndex, String filePath) {
        PdfRenderer renderer = null;
        ParcelFileDescriptor fileDescriptor = null;
        PdfRenderer.Page page = null;
        if (filePath!=null) {
            try {
                fileDescriptor = ParcelFileDescriptor.open(new File(filePath), ParcelFileDescriptor.MODE_READ_ONLY);
                if(fileDescriptor!=null) {
                    renderer = new PdfRenderer(fileDescriptor);
                    int totalPages = renderer.getPageCount();
                    page = renderer.openPage(pageIndex);
                    Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    // Filled white first so any area the page leaves unpainted comes out white
                    // rather than transparent in the saved image.
                    canvas.drawColor(Color.WHITE);
                    canvas.drawBitmap(bitmap, 0, 0, null);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    page.close();
                    // Closed objects are nulled so the finally block skips them; if rendering
                    // throws midway, finally still closes whatever is open.
                    page = null;
                    exportedPath = BitmapUtil.saveBitmap(fileName, bitmap);
                    Log.e("xxxx", "PDFToImage: " + this.exportedPath);
                    renderer.close();
                    renderer = null;
                }
            } catch (IOException | SecurityException e) {
                e.printStackTrace();
            } finally {
                if (page != null) {
                    page.close();
                }
                if (renderer != null) {
                    renderer.close();
                }
                if (fileDescriptor != null) {
                    try {
                        fileDescriptor.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }

    private void exportPage(String fileName, int pageIndex, String filePath) {
        // Cleared so that a failed render cannot leave a path from an earlier export behind to be
        // shared.
        exportedPath = "";
        renderPage(fileName, pageIndex, filePath);
        if (exportedPath.length() > 0) {
            File file = new File(exportedPath);
            FileHelper.shareFile(context, file);
        }
    }



    private void showSaveDialog(int pageIndex, String filePath) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_pdf_to_doc_image);
        // A transparent window background lets the layout's own background show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView titleTextView = dialog.findViewById(R.id.tv_title);
        TextView cancelTextView = dialog.findViewById(R.id.btn_cancel);
        TextView positiveTextView = dialog.findViewById(R.id.btn_confirm);
        EditText editFileName =  dialog.findViewById(R.id.edt_name_file);
        titleTextView.setText(context.getString(R.string.Download_page));
        cancelTextView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        positiveTextView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                String fileName = editFileName.getText().toString();
                // The name is checked against the static list of scanned files. If it fails, the
                // dialog stays open; after a valid name it closes whether or not the save worked.
                if (FileHelper.validateName(context, fileName, AllFilesFragment.allFiles)) {
                    exportedPath = "";
                    renderPage(fileName, pageIndex, filePath);
                    if (exportedPath != null && exportedPath.length() > 0) {
                        Toast.makeText(context,context.getString(R.string.Download_successfully),Toast.LENGTH_SHORT).show();
                    }
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }


    public void onBindViewHolder(PageHolder pageHolder, int pos) {
        // The label shows the row position plus one, while the rendered page is the index taken
        // from pageNumbers. With pageNumbers [0, 4], row 1 is labelled "2" but exports page index
        // 4.
        int pageNumber = pageNumbers.get(pos);
        pageHolder.pageNumber.setText(""+(pos+1));
        pageHolder.pageImage.setImageBitmap(pageBitmaps.get(pos));
        pageHolder.downloadButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showSaveDialog(pageNumber, filePath);
            }
        });
        pageHolder.shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AppOpenManager.G().A(ExportPDFToImage.class);
                File file = new File(filePath);
                // Drops the last four characters of the source name (for example the ".pdf"
                // extension) and appends the page index, so "report.pdf" with page 3 gives
                // "report_3".
                String fileName = file.getName().substring(0, file.getName().length() - 4) + "_" + pageNumber;
                exportPage(fileName, pageNumber, filePath);
            }
        });
    }



    public PageHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // getItemViewType is not overridden, so it returns 0 for every row and this branch always
        // inflates.
        if (viewType==0) {
            itemView = LayoutInflater.from(context).inflate(R.layout.item_pdf_to_image, viewGroup, false);
        }
        return new PageHolder(itemView);
    }

    public int getItemCount() {
        return pageNumbers.size();
    }

    public final class PageHolder extends RecyclerView.ViewHolder{
        ImageView pageImage;
        ImageView downloadButton;
        ImageView shareButton;

        TextView pageNumber;
        public PageHolder(View view) {
            super(view);
            pageImage = view.findViewById(R.id.img_item);
            shareButton = view.findViewById(R.id.img_share);
            downloadButton = view.findViewById(R.id.img_download);
            pageNumber = view.findViewById(R.id.tv_pos);
        }
    }
}
