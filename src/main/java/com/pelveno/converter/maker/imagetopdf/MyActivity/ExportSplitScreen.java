/*
 * Lets the user choose pages of the PDF named by the "path" extra and writes each chosen page to
 * its own single-page PDF. initViews reads the page count, selects every page and wires three
 * buttons: a range dialog, a launch of AllowPageScreen, and a name dialog that starts the split.
 * The selection lives in the static selectedPages as 0-based indices, and each change rebuilds the
 * ExportSplitAdapter. A local "change_page" broadcast copies the static allowedPages into the
 * selection; it is registered in onCreate and unregistered in onDestroy. The static button fields
 * are shared, so onResume takes them back and onDestroy clears them.
 */
package com.pelveno.converter.maker.imagetopdf.MyActivity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazic.ads.util.n;
import com.pelveno.converter.maker.imagetopdf.MyLanguage.LanguageUtils;
import com.pelveno.converter.maker.imagetopdf.R;
import com.pelveno.converter.maker.imagetopdf.adapter.ExportSplitAdapter;
import com.pelveno.converter.maker.imagetopdf.base.BasicActivity;
import com.pelveno.converter.maker.imagetopdf.constants.Constants;
import com.pelveno.converter.maker.imagetopdf.util.AppUtils;
import com.pelveno.converter.maker.imagetopdf.validation.FileNameValidator;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.BadPdfFormatException;
import com.lowagie.text.pdf.PdfCopy;
import com.lowagie.text.pdf.PdfReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ExportSplitScreen extends BasicActivity {
    private ImageView imageViewBack;
    private Document newDocument;
    private PdfCopy writer;
    /**
     * Reset at the start of every splitFile run and set by any failing page, so one bad page marks
     * the whole run failed even if other pages were written.
     */
    private boolean splitFailed;
    /**
     * Public and static so other classes can reach them; onResume and onDestroy decide which live
     * screen owns them.
     */
    public static TextView btnAllowPage,btnAllowRange,btnExport;
    /**
     * Holds 0-based page indices; selectAllPages and selectPagesInRange replace the list, while
     * the broadcast receiver changes it in place.
     */
    public static  List<Integer> selectedPages;
    /**
     * Set to a new empty list just before AllowPageScreen opens; pageChangeReceiver copies it into
     * selectedPages.
     */
    public static List<Integer> allowedPages;
    private RecyclerView rclExportSplit;
    private TextView tvFileName, tvPageCount;
    /**
     * Stays 0 when the PDF cannot be read, so every range check then fails.
     */
    private int totalPages = 0;
    private SharedPreferences sharedPreferences;
    private String path = "";

    @SuppressLint("MissingInflatedId")
    private void showAllowRangeDialog() {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_allow_range);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView btnCancel = dialog.findViewById(R.id.btn_cancel);
        TextView btnAccept = dialog.findViewById(R.id.btn_Accept);
        EditText edtFromPage = dialog.findViewById(R.id.edt_from_page);
        EditText edtToPage = dialog.findViewById(R.id.edt_to_page);
        btnCancel.setOnClickListener(v -> dialog.dismiss());
        // Accepts a range only when both fields are filled, to >= from, from >= 1 and to <=
        // totalPages; with 10 pages, 3 to 5 selects indices 2, 3 and 4.
        btnAccept.setOnClickListener(v -> {
            if (edtFromPage.getText().toString().length() > 0 && edtToPage.getText().toString().length() > 0) {
                int from = Integer.parseInt(edtFromPage.getText().toString());
                int to = Integer.parseInt(edtToPage.getText().toString());
                if (to >= from) {
                    if (to <= totalPages && from > 0) {
                        // The bounds are stored first because selectPagesInRange reads these
                        // fields, not the dialog's fields.
                        fromPage = from;
                        toPage = to;
                        selectPagesInRange();
                        dialog.dismiss();
                    } else {
                        Toast.makeText(this, getString(R.string.Max_page) + " " + totalPages + " " + getString(R.string.Min_page) + " " + 1, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, getString(R.string.Invalid_input), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, getString(R.string.Invalid_input), Toast.LENGTH_SHORT).show();
            }
        });
        dialog.show();
    }

    @SuppressLint("MissingInflatedId")
    private void showSplitNameDialog() {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_split_name);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView btnCancel = dialog.findViewById(R.id.btn_cancel);
        TextView btnSplit = dialog.findViewById(R.id.btn_split);
        AppCompatEditText edtNameSplit = dialog.findViewById(R.id.edt_name_split);
        btnCancel.setOnClickListener(v -> dialog.dismiss());
        btnSplit.setOnClickListener(v -> {
            String splitName = edtNameSplit.getText().toString();
            if (FileNameValidator.checkFileName(this, splitName, Constants.FILE_NAME_RULE)) {
                // The stored directory is joined to the name with no separator added, so the
                // preference value and the default directory must already end with one.
                String outputPath = sharedPreferences.getString("storage_location", AppUtils.getInstance().getPdfDirectory()) + splitName + ".pdf";
                Log.e("xxx", "onClick: " + outputPath);
                splitFile(outputPath);
                // On failure the dialog stays open and no toast is shown, so the user can try
                // another name.
                if (splitFailed) {
                    return;
                }
                Toast.makeText(this, getString(R.string.Split_Successfully), Toast.LENGTH_SHORT).show();
                dialog.dismiss();
                // Closes the screen once splitFile returns without error, because the split runs
                // synchronously on this thread.
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Builds indices 0 to totalPages - 1; with totalPages 0 the list is empty and the adapter
     * shows nothing.
     */
    private void selectAllPages() {
        selectedPages = new ArrayList<>();
        if (totalPages > 0) {
            for (int i = 0; i < totalPages; i++) {
                selectedPages.add(i);
            }
        }
        refreshAdapter();
    }

    /**
     * 1-based inclusive bounds; toPage becomes totalPages once the file has been read.
     */
    private int fromPage = 1, toPage = 0;
    // Page numbers are 1-based in the range, the list holds 0-based indices
    private void selectPagesInRange() {
        selectedPages = new ArrayList<>();
        for (int i = fromPage; i <= toPage; i++) {
            selectedPages.add(i - 1);
        }
        refreshAdapter();
    }
    private void initViews() {
        path = getIntent().getStringExtra("path");
        tvPageCount = findViewById(R.id.number_page);
        btnAllowRange = findViewById(R.id.btn_allow_range);
        btnAllowPage = findViewById(R.id.btn_allow_page);
        btnExport = findViewById(R.id.btn_export);
        rclExportSplit = findViewById(R.id.rcl_export_split);
        tvFileName = findViewById(R.id.tv_name_file_pdf);
        imageViewBack = findViewById(R.id.back_extract);
        imageViewBack.setOnClickListener(v -> {
            finish();
        });
        File file = new File(path);
        tvFileName.setText(file.getName());
        try {
            PdfReader reader = new PdfReader(path);
            totalPages = reader.getNumberOfPages();
            tvPageCount.setText(totalPages + "");
            // Runs only if opening the file succeeds. On IOException, totalPages stays 0 and the
            // catch below resets the selection to empty.
            selectAllPages();
            // Sets the default range to end at the last page; selectAllPages does not read toPage,
            // so the order of these two steps does not matter.
            toPage = totalPages;
        } catch (IOException e) {
            e.printStackTrace();
            selectAllPages();
        }

        btnExport.setOnClickListener(v -> showSplitNameDialog());
        btnAllowRange.setOnClickListener(v -> showAllowRangeDialog());
        // allowedPages is emptied before the picker opens, so a broadcast arriving with no picks
        // gives an empty selection.
        btnAllowPage.setOnClickListener(v -> {
            allowedPages = new ArrayList<>();
            Intent intent = new Intent(ExportSplitScreen.this, AllowPageScreen.class);
            intent.putExtra("path", path);
            startActivity(intent);
        });
    }
    private void refreshAdapter() {
        // A new adapter is built on every selection change instead of notifying the existing one.
        ExportSplitAdapter adapterExportSplit = new ExportSplitAdapter(this, path, selectedPages);
        rclExportSplit.setAdapter(adapterExportSplit);
    }

    // Writes every selected page into its own PDF file next to outputPath
    private void splitFile(String outputPath) {
        splitFailed = false;
        for (int i = 0; i < selectedPages.size(); i++) {
            Log.e("xxx", "splitFile: " + String.valueOf(selectedPages.get(i)));
            newDocument = new Document();
            // Every ".pdf" in the path is replaced with a 1-based page suffix, e.g.
            // "/docs/report.pdf" with index 2 gives "/docs/report_split_3.pdf".
            String newPath = outputPath.replace(".pdf", "_split_" + (selectedPages.get(i) + 1) + ".pdf");
            FileOutputStream outputStream = null;
            PdfReader reader = null;
            try {
                outputStream = new FileOutputStream(newPath);
                // PdfCopy must be bound to the document before open(), and close() finishes
                // writing the file, so these steps run in this order.
                writer = new PdfCopy(newDocument, outputStream);
                reader = new PdfReader(path);
                newDocument.open();
                // getImportedPage takes a 1-based page number, hence the index + 1.
                writer.addPage(writer.getImportedPage(reader, selectedPages.get(i) + 1));
                newDocument.close();
            } catch (IOException e) {
                e.printStackTrace();
                splitFailed = true;
            } catch (BadPdfFormatException e) {
                e.printStackTrace();
                splitFailed = true;
            } catch (DocumentException e) {
                e.printStackTrace();
                splitFailed = true;
            } finally {
                // If an exception left the document open it is closed here, then the reader and
                // the stream; close errors are swallowed so cleanup of one page cannot stop the
                // loop.
                if (newDocument.isOpen()) {
                    try {
                        newDocument.close();
                    } catch (RuntimeException ignored) {
                    }
                }
                if (reader != null) {
                    reader.close();
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }

    @SuppressLint({"MissingInflatedId", "ResourceType"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LanguageUtils.applyLanguage(this);
        setContentView(R.layout.activity_export_split_screen);
        // Registered before initViews and paired with the unregister in onDestroy, so the receiver
        // lives exactly as long as the screen.
        LocalBroadcastManager.getInstance(this).registerReceiver(pageChangeReceiver, new IntentFilter("change_page"));
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        initViews();
        n.p().v(this, getString(R.string.banner_all));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pageChangeReceiver);
        // A newer instance may already have set the static views; only this screen's are cleared.
        if (btnExport == findViewById(R.id.btn_export)) {
            btnAllowPage = null;
            btnAllowRange = null;
            btnExport = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // ExportSplitAdapter reads the static export button, so the screen in front takes the
        // static views back after another split screen has set them.
        btnAllowPage = findViewById(R.id.btn_allow_page);
        btnAllowRange = findViewById(R.id.btn_allow_range);
        btnExport = findViewById(R.id.btn_export);
    }

    // Replaces the selection with the pages picked in AllowPageScreen
    BroadcastReceiver pageChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Clears and refills the list in place rather than replacing it; refreshAdapter then
            // rebuilds the adapter from the current list.
            selectedPages.clear();
            selectedPages.addAll(allowedPages);
            refreshAdapter();
        }
    };
}
