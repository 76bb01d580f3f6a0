/*
 * Collects a page range for a PDF and passes it to the next screen, either a file-name dialog that
 * opens ExtractFilePDFLoadingScreen or a direct start of ExportPDFToImage, depending on the
 * "isDoc" extra (default true). onCreate calls initViews before loadPageCount because
 * loadPageCount writes into views that initViews looks up. Page numbers are sent as strings, and
 * the two target screens use different key spellings.
 */
package com.pelveno.converter.maker.imagetopdf.MyActivity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amazic.ads.util.n;
import com.pelveno.converter.maker.imagetopdf.MyLanguage.LanguageUtils;
import com.pelveno.converter.maker.imagetopdf.R;
import com.pelveno.converter.maker.imagetopdf.base.BasicActivity;
import com.pelveno.converter.maker.imagetopdf.constants.Constants;
import com.pelveno.converter.maker.imagetopdf.validation.FileNameValidator;

import com.lowagie.text.pdf.PdfReader;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

public class ExtractFilePDFEditScreen extends BasicActivity {

    private TextView exportButton;
    private TextView tvFileName;
    private TextView tvTitle;
    private TextView tvPageCount;
    private EditText fromPageEdit;
    private EditText toPageEdit;
    private ImageView backButton;

    private String filePath = "";
    /**
     * Before a range is entered this 0 only supplies the hint "1"; after validation it holds the
     * 1-based first page.
     */
    private int fromPage = 0;
    private int toPage = 1;
    private int totalPages = 0;
    /**
     * True chooses the document path through the name dialog; false jumps straight to image
     * export.
     */
    private boolean exportAsDoc = true;

    @SuppressLint({"MissingInflatedId", "SetTextI18n"})
    private void showFileNameDialog() {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_pdf_to_doc_image);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView cancelButton = dialog.findViewById(R.id.btn_cancel);
        TextView confirmButton = dialog.findViewById(R.id.btn_confirm);
        EditText editTextFileName = dialog.findViewById(R.id.edt_name_file);
        cancelButton.setOnClickListener(v -> dialog.dismiss());
        confirmButton.setOnClickListener(v -> {
            // The raw text is validated, but the trimmed text is what gets passed on.
            if (FileNameValidator.checkFileName(this, editTextFileName.getText().toString(), Constants.FILE_NAME_RULE)) {
                String name = editTextFileName.getText().toString().trim();
                Intent exportIntent = new Intent(ExtractFilePDFEditScreen.this, ExtractFilePDFLoadingScreen.class);
                exportIntent.putExtra("path", filePath);
                // The lowercase keys "frompage" and "topage" are used here, while the image path
                // below uses "fromPage" and "toPage".
                exportIntent.putExtra("frompage", fromPage + "");
                exportIntent.putExtra("topage", toPage + "");
                exportIntent.putExtra("file_name", name);
                startActivity(exportIntent);
                // The screen is finished, so going back from the loading screen skips this one.
                finish();
            }
        });
        dialog.show();
    }

    private void initViews() {
        Intent intent = getIntent();
        filePath = intent.getStringExtra("path");
        exportAsDoc = intent.getBooleanExtra("isDoc", true);
        tvFileName = findViewById(R.id.tv_name_file_pdf);
        backButton = findViewById(R.id.back_extract);
        tvPageCount = findViewById(R.id.number_page);
        fromPageEdit = findViewById(R.id.edt_from_page);
        toPageEdit = findViewById(R.id.edt_to_page);
        exportButton = findViewById(R.id.btn_export);
        tvTitle = findViewById(R.id.tv_title);

        // Only image mode rewrites the title and button; document mode keeps the layout's own
        // text.
        if (!exportAsDoc) {
            tvTitle.setText(getString(R.string.Export_PDF_to_image));
            exportButton.setText(getString(R.string.Export_PDF_to_image));
        }

        backButton.setOnClickListener(view -> {
            finish();
        });
        exportButton.setOnClickListener(v -> {
            // Accepts only non-empty fields with to >= from, from >= 1 and both bounds <=
            // totalPages; with 8 pages, 2 to 8 passes, 5 to 3 gives the invalid-input toast and 0
            // to 3 gives the range toast.
            if (fromPageEdit.getText().toString().length() > 0 && toPageEdit.getText().toString().length() > 0) {
                int from = Integer.parseInt(fromPageEdit.getText().toString());
                int to = Integer.parseInt(toPageEdit.getText().toString());
                if (to >= from) {
                    // With totalPages 0, which happens after a read failure, every range fails
                    // here.
                    if (from <= totalPages && to <= totalPages && from > 0) {
                        if (exportAsDoc) {
                            fromPage = from;
                            toPage = to;
                            showFileNameDialog();
                        } else {
                            fromPage = from;
                            toPage = to;
                            Intent images = new Intent(ExtractFilePDFEditScreen.this, ExportPDFToImage.class);
                            images.putExtra("path", filePath);
                            images.putExtra("fromPage", fromPage + "");
                            images.putExtra("toPage", toPage + "");
                            startActivity(images);
                            finish();
                        }
                    } else {
                        Toast.makeText(this, getString(R.string.Max_page) + " " + totalPages + " " + getString(R.string.Min_page) + " " + 1, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, getString(R.string.Invalid_input), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, getString(R.string.Input_empty), Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Reads the page count and file name; on IOException both views stay unset and totalPages
     * stays 0.
     */
    private void loadPageCount() {
        PdfReader reader;
        try {
            reader = new PdfReader(filePath);
            File file = new File(filePath);
            tvFileName.setText(file.getName());
            totalPages = reader.getNumberOfPages();
            // The reader is opened only to count pages, so it is closed right after.
            reader.close();
            tvPageCount.setText(totalPages + "");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The hints show the default range 1 to totalPages, which becomes "1" to "0" when the file
        // could not be read.
        fromPageEdit.setHint(String.valueOf(fromPage + 1));
        toPageEdit.setHint(String.valueOf(totalPages));

    }

    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LanguageUtils.applyLanguage(this);
        setContentView(R.layout.activity_extract_file_pdfedit_screen);
        initViews();
        loadPageCount();
        n.p().v(this, getString(R.string.banner_all));
    }
}
