/*
 * Lists Word and Excel files found on external storage, lets the user pick one and set export
 * options, then starts ExportLoadingScreen with those options. onCreate reads the file type from
 * the intent, wires the views and starts LoadFilesTask, which walks the storage tree in the
 * background with scanDirectory and then shows the list that matches fileType. Typing in the
 * search box runs FilterTask, which matches file names against the loaded lists and shows a
 * separate result list. The export dialog, its page-size and font pickers and the menu dialog all
 * read and write the shared pageSize, font, textSize and fileType fields.
 */
package com.pelveno.converter.maker.imagetopdf.MyActivity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelveno.converter.maker.imagetopdf.MyLanguage.LanguageUtils;
import com.pelveno.converter.maker.imagetopdf.R;
import com.pelveno.converter.maker.imagetopdf.adapter.ExportFileAdapter;
import com.pelveno.converter.maker.imagetopdf.base.BasicActivity;
import com.pelveno.converter.maker.imagetopdf.fragment.AllFilesFragment;
import com.pelveno.converter.maker.imagetopdf.helper.FileHelper;
import com.pelveno.converter.maker.imagetopdf.model.FileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DocumentToPdfActivity extends BasicActivity {

    private SwipeRefreshLayout refreshLayout;
    private ProgressBar progressBar;
    private EditText searchInput;
    private LinearLayout emptyView;
    private RecyclerView recyclerView;
    private TextView exportButton;
    private ImageView backButton, menuButton;
    /**
     * Dialogs are kept in fields so the adapters' click handlers and other listeners can dismiss
     * the one currently open.
     */
    private Dialog pageSizeDialog, fontDialog, exportDialog, menuDialog;
    /**
     * Labels inside the export dialog; they are looked up again each time showExportDialog runs,
     * and the picker adapters write the chosen value into them.
     */
    private TextView pageExportText, fontExportText;

    /**
     * Picks which loaded list is shown and searched: only "all", "excel" and "doc" are recognised.
     * onCreate replaces this default with the "type" intent extra.
     */
    private String fileType = "doc";
    private String pageSize = "A4";
    /**
     * The default matches the last entry that initFonts adds, so that entry starts highlighted in
     * the font picker.
     */
    private String font = "UNDEFINED";
    /**
     * Kept as text because it is passed to ExportLoadingScreen as a string extra. It changes only
     * when the export dialog's size field is not blank, so a value entered once carries over to
     * later exports.
     */
    private String textSize = "14";

    private ArrayList<String> pageSizes;
    private ArrayList<String> fonts;

    /**
     * Trimmed search text, updated on every keystroke and read by FilterTask in the background.
     */
    private String searchText = "";
    /**
     * Replaced as whole lists by LoadFilesTask; a single FileItem object can sit in allFiles and
     * in one of excelFiles or docFiles.
     */
    private List<FileItem> allFiles;
    private List<FileItem> excelFiles;
    private List<FileItem> docFiles;
    private List<FileItem> searchResults;

    /**
     * Builds the fixed list that the font picker shows; rebuilt on each call, so repeated calls do
     * not duplicate entries.
     */
    private void initFonts() {
        fonts = new ArrayList<>();
        fonts.add("COURIER");
        fonts.add("HELVETICA");
        fonts.add("TIMES_ROMAN");
        fonts.add("SYMBOL");
        fonts.add("ZAPFDINGBATS");
        fonts.add("UNDEFINED");
    }

    /**
     * Builds 22 entries, A0 to A10 followed by B0 to B10, so the default "A4" is the fifth item.
     */
    private void initPageSizes() {
        pageSizes = new ArrayList<>();
        for (int i = 0; i <= 10; i++) {
            pageSizes.add("A" + i);
        }

        for (int i = 0; i <= 10; i++) {
            pageSizes.add("B" + i);
        }
    }

    /**
     * Appends matches to the current searchResults field without clearing it first.
     */
    private void filterFiles(String input) {
        filterFiles(input, searchResults);
    }

    /**
     * Case-insensitive substring match on the file name only, not on its folders. For example,
     * input "rep" matches "/sdcard/Docs/Report.docx" because "report.docx" contains "rep", but it
     * does not match "/sdcard/rep/a.doc". An empty input matches every file, and an unrecognised
     * fileType adds nothing.
     */
    private void filterFiles(String input, List<FileItem> searchResults) {
        if (fileType.equals("all")) {
            if (allFiles.size() > 0) {
                for (int i = 0; i < allFiles.size(); i++) {
                    FileItem el = allFiles.get(i);
                    File f = new File(el.getPath());
                    if (f.getName().toLowerCase().contains(input.toLowerCase())) {
                        searchResults.add(el);
                    }
                }
            }
        } else if (fileType.equals("excel")) {
            if (excelFiles.size() > 0) {
                for (int i = 0; i < excelFiles.size(); i++) {
                    FileItem el = excelFiles.get(i);
                    File f = new File(el.getPath());
                    if (f.getName().toLowerCase().contains(input.toLowerCase())) {
                        searchResults.add(el);
                    }
                }
            }
        } else if (fileType.equals("doc")) {
            if (docFiles.size() > 0) {
                for (int i = 0; i < docFiles.size(); i++) {
                    FileItem el = docFiles.get(i);
                    File f = new File(el.getPath());
                    if (f.getName().toLowerCase().contains(input.toLowerCase())) {
                        searchResults.add(el);
                    }
                }
            }
        }
    }

    /**
     * Looks up the views and attaches their listeners; the menu dialog calls it again when it
     * switches the file type.
     */
    private void initViews() {
        recyclerView = findViewById(R.id.rcl_file_pdf);
        emptyView = findViewById(R.id.ll_no_data);
        refreshLayout = findViewById(R.id.refresh_file);
        progressBar = findViewById(R.id.progress_file);
        exportButton = findViewById(R.id.btn_export);
        backButton = findViewById(R.id.back_export);
        searchInput = findViewById(R.id.edt_search);
        menuButton = findViewById(R.id.menu_export);

        refreshLayout.setColorSchemeColors(Color.RED, Color.RED, Color.RED);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is stopped at once, because LoadFilesTask shows its own
                // progress bar while it rescans.
                refreshLayout.setRefreshing(false);
                new LoadFilesTask().execute();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();;
            }
        });

        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showExportDialog();
            }
        });

        // search files
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Only stores the text; the search itself starts in afterTextChanged once the edit
                // is complete.
                searchText = charSequence.toString().trim();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit starts a new FilterTask, and each task replaces searchResults with
                // its own list when it finishes.
                new FilterTask().execute();
            }
        });

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMenuDialog();
            };
        });
    }

    /**
     * Shows the list chosen by fileType, or the empty view and no export button when that list is
     * empty. The adapter is built fresh each time and selectOnly(0) is called on it, which
     * showSearchResults does not do. With an unrecognised fileType only the progress bar is
     * hidden.
     */
    private void showFiles() {
        Log.e("xxxx", "setRecycle: " + allFiles.size());
        if (fileType.equals("all")) {
            if (allFiles.size() > 0) {
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                exportButton.setVisibility(View.VISIBLE);
                ExportFileAdapter adapter = new ExportFileAdapter(this, allFiles);
                adapter.selectOnly(0);
                recyclerView.setAdapter(adapter);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                exportButton.setVisibility(View.GONE);
            }
        } else if (fileType.equals("excel")) {
            if (excelFiles.size() > 0) {
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                exportButton.setVisibility(View.VISIBLE);
                ExportFileAdapter adapter = new ExportFileAdapter(this, excelFiles);
                adapter.selectOnly(0);
                recyclerView.setAdapter(adapter);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                exportButton.setVisibility(View.GONE);
            }
        } else if (fileType.equals("doc")) {
            if (docFiles.size() > 0) {
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                exportButton.setVisibility(View.VISIBLE);
                ExportFileAdapter adapter = new ExportFileAdapter(this, docFiles);
                adapter.selectOnly(0);
                recyclerView.setAdapter(adapter);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                exportButton.setVisibility(View.GONE);
            }
        }

        progressBar.setVisibility(View.GONE);
    }

    /**
     * Same visibility rules as showFiles, but it always uses searchResults whatever fileType is.
     */
    private void showSearchResults() {
        if (searchResults.size() > 0) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            exportButton.setVisibility(View.VISIBLE);
            ExportFileAdapter adapter = new ExportFileAdapter(this, searchResults);
            recyclerView.setAdapter(adapter);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            exportButton.setVisibility(View.GONE);
        }

        progressBar.setVisibility(View.GONE);
    }

    /**
     * Scans storage off the UI thread. The progress bar covers the wait, and the list only appears
     * again in onPostExecute through showFiles.
     */
    public class LoadFilesTask extends AsyncTask<Void, Void, Void> {
        private List<FileItem> loadedAll, loadedExcel, loadedDoc;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the button's space in the layout while loading.
            exportButton.setVisibility(View.INVISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Fresh lists on every run, so a rescan never adds to the previous results.
            loadedAll = new ArrayList<>();
            loadedExcel = new ArrayList<>();
            loadedDoc = new ArrayList<>();

            File directory = Environment.getExternalStorageDirectory();

            scanDirectory(directory, loadedAll, loadedExcel, loadedDoc);
            allFiles = loadedAll;
            excelFiles = loadedExcel;
            docFiles = loadedDoc;

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Cập nhật giao diện người dùng với danh sách các file
            allFiles = loadedAll;
            excelFiles = loadedExcel;
            docFiles = loadedDoc;
            showFiles();
        }
    }

    /**
     * Runs filterFiles in the background into a private list, so the list the adapter is showing
     * is not changed while matching runs.
     */
    public class FilterTask extends AsyncTask<Void, Void, Void> {
        private List<FileItem> results;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            exportButton.setVisibility(View.INVISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            results = new ArrayList<>();
            filterFiles(searchText, results);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Cập nhật giao diện người dùng với danh sách các file
            searchResults = results;
            showSearchResults();
        }
    }

    // ham quet tat ca cac file trong may
    public void scanDirectory(File directory) {
        // Adds into the current field lists, so calling it twice without clearing them lists the
        // same files twice.
        scanDirectory(directory, allFiles, excelFiles, docFiles);
    }

    /**
     * Depth-first walk that recurses into each subfolder. listFiles returns null for unreadable
     * folders, and those are skipped. The extension test is case-sensitive, so "A.XLSX" is not
     * listed. A file matches at most one of the two blocks, so it goes into allFiles once and into
     * exactly one of the typed lists.
     */
    private void scanDirectory(File directory, List<FileItem> allFiles, List<FileItem> excelFiles, List<FileItem> docFiles) {
        File[] files = directory.listFiles();

        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    // Nếu là thư mục, gọi đệ quy để quét thư mục con
                    scanDirectory(files[i], allFiles, excelFiles, docFiles);
                } else {
                    // Nếu là file, kiểm tra phần mở rộng của file và thêm vào danh sách file tương ứng
                    if (files[i].getAbsolutePath().endsWith(".xls") ||
                            files[i].getAbsolutePath().endsWith(".xlsx")) {
                        FileItem item;
                        // Only the first file added to allFiles during this scan is built with
                        // true; every later one gets false, whichever typed list it goes to.
                        if (allFiles.size() == 0) {
                            item = new FileItem(files[i].getPath(), true);
                        } else {
                            item = new FileItem(files[i].getPath(), false);
                        }
                        allFiles.add(item);
                        excelFiles.add(item);
                    }
                    if (files[i].getAbsolutePath().endsWith(".doc") ||
                            files[i].getAbsolutePath().endsWith(".docx")) {
                        FileItem item;
                        if (allFiles.size() == 0) {
                            item = new FileItem(files[i].getPath(), true);
                        } else {
                            item = new FileItem(files[i].getPath(), false);
                        }
                        allFiles.add(item);
                        docFiles.add(item);
                    }
                }
            }
        }
    }

    /**
     * SelectExportToPDFScreen.filePath (set by ExportFileAdapter) must be set before this runs,
     * because it is read right away to choose the layout.
     */
    private void showExportDialog() {
        // A new dialog is built on every click, so its fields start empty each time, while font,
        // pageSize and textSize keep the last choices.
        exportDialog = new Dialog(this);
        exportDialog.setContentView(R.layout.dialog_export_to_pdf);
        exportDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        exportDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        TextView cancelButton = exportDialog.findViewById(R.id.btn_cancel);
        TextView confirmButton = exportDialog.findViewById(R.id.btn_confirm);
        EditText nameInput = exportDialog.findViewById(R.id.edt_name_file);
        LinearLayout editLayout = exportDialog.findViewById(R.id.ll_edit_pdf);
        EditText textInput = exportDialog.findViewById(R.id.edt_text_size);
        pageExportText = exportDialog.findViewById(R.id.tv_page_export);
        fontExportText = exportDialog.findViewById(R.id.tv_font_export);
        // Only the font label is set here; the page-size label keeps its layout text until a size
        // is picked in this dialog.
        fontExportText.setText(font);
        RelativeLayout pageLayout = exportDialog.findViewById(R.id.rl_page_size);
        RelativeLayout fontLayout = exportDialog.findViewById(R.id.rl_font);

        // Excel files hide the edit section, so for them only the name is entered and the current
        // font, page size and text size are sent unchanged.
        if (SelectExportToPDFScreen.filePath.endsWith(".xls") || SelectExportToPDFScreen.filePath.endsWith(".xlsx")) {
            editLayout.setVisibility(View.GONE);
        } else {
            editLayout.setVisibility(View.VISIBLE);
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exportDialog.dismiss();
            }
        });

        // The page-size and font pickers write into pageExportText and fontExportText, so they
        // rely on this dialog having set those fields first.
        pageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPageSizeDialog();
            }
        });

        fontLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFontDialog();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FileHelper.sendLoadAllBroadcast(DocumentToPdfActivity.this);
                // Blank input keeps the earlier textSize. Non-blank input is stored as typed,
                // without trimming.
                if (textInput.getText().toString().trim().length() > 0) {
                    textSize = textInput.getText().toString();
                }
                // If the name fails validateName against AllFilesFragment.allFiles, nothing is
                // launched and the dialog stays open so the name can be changed.
                if (FileHelper.validateName(DocumentToPdfActivity.this, nameInput.getText().toString(), AllFilesFragment.allFiles)) {
                        Intent intent = new Intent(DocumentToPdfActivity.this, ExportLoadingScreen.class);
                        intent.putExtra("path", SelectExportToPDFScreen.filePath);
                        // The file name is sent trimmed, while validateName above received the
                        // untrimmed text.
                        intent.putExtra("filename", nameInput.getText().toString().trim());
                        intent.putExtra("font", font);
                        intent.putExtra("pagesize", pageSize);
                        intent.putExtra("textsize", textSize);
                        startActivity(intent);
                        exportDialog.dismiss();
                    }
                }
            }
        );

        exportDialog.show();
    }
    /**
     * Shows the fonts list; a tap in FontAdapter stores the choice and closes this dialog.
     */
    private void showFontDialog() {
        fontDialog = new Dialog(this);
        fontDialog.setContentView(R.layout.dialog_font);
        fontDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        fontDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        RecyclerView rvFont = fontDialog.findViewById(R.id.rcl_font);
        FontAdapter fontAdapter = new FontAdapter(this, fonts);
        rvFont.setAdapter(fontAdapter);

        fontDialog.show();
    }

    /**
     * Menu for switching converters: the image entry opens ExportImageToPDF, and the doc and excel
     * entries reload this screen in place with a new fileType.
     */
    private void showMenuDialog() {
        menuDialog = new Dialog(this);
        menuDialog.setContentView(R.layout.dialog_menu_export);
        menuDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        menuDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        ImageView close = menuDialog.findViewById(R.id.close_menu);
        RelativeLayout excel = menuDialog.findViewById(R.id.rl_excel_to_pdf);
        RelativeLayout doc = menuDialog.findViewById(R.id.rl_doc_to_pdf);
        RelativeLayout image = menuDialog.findViewById(R.id.rl_img_to_pdf);

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DocumentToPdfActivity.this, ExportImageToPDF.class);
                startActivity(intent);
                menuDialog.dismiss();
            }
        });

        doc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // fileType is changed before LoadFilesTask starts, so showFiles picks the matching
                // list when the scan ends.
                fileType = "doc";
                initViews();
                new LoadFilesTask().execute();
                initPageSizes();
                initFonts();
                menuDialog.dismiss();
            }
        });

        excel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fileType = "excel";
                initViews();
                new LoadFilesTask().execute();
                initPageSizes();
                initFonts();
                menuDialog.dismiss();
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menuDialog.dismiss();
            }
        });

        menuDialog.show();
    }

    /**
     * Shows the pageSizes list; a tap in PageSizeAdapter stores the choice and closes this dialog.
     */
    private void showPageSizeDialog() {
        pageSizeDialog = new Dialog(this);
        pageSizeDialog.setContentView(R.layout.dialog_page_size);
        pageSizeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pageSizeDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        RecyclerView rvPageSize = pageSizeDialog.findViewById(R.id.rcl_page_size);
        PageSizeAdapter pageSizeAdapter = new PageSizeAdapter(this, pageSizes);
        rvPageSize.setAdapter(pageSizeAdapter);

        pageSizeDialog.show();
    }

    /**
     * Lists page-size names and highlights the one equal to the activity's pageSize; inner so it
     * can read and write that field directly.
     */
    private class PageSizeAdapter extends RecyclerView.Adapter<PageSizeAdapter.PageSizeViewHolder> {
        Context context;
        ArrayList<String> sizeNames;

        public PageSizeAdapter(Context context, ArrayList<String> sizeNames) {
            this.context = context;
            this.sizeNames = sizeNames;
        }

        @Override
        public PageSizeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_page_size, parent,false);
            return( new PageSizeViewHolder(view));
        }

        @Override
        public void onBindViewHolder(PageSizeViewHolder holder, int position) {
            String name = sizeNames.get(position);
            holder.sizeText.setText(name);

            // Both branches set the background and text colour, because a recycled holder may
            // still carry the highlight from an earlier position.
            if (name.equals(pageSize)) {
                holder.itemView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_btn_confirm));
                holder.sizeText.setTextColor(Color.parseColor("#FFFFFF"));
            } else {
                holder.itemView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_border_white));
                holder.sizeText.setTextColor(Color.parseColor("#000000"));
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Updates the shared choice, redraws the highlight, copies the name into the
                    // export dialog's label and closes the picker.
                    pageSize = name;
                    notifyDataSetChanged();
                    pageExportText.setText(pageSize);
                    pageSizeDialog.dismiss();
                }
            });
        }

        @Override
        public int getItemCount() {
            return sizeNames.size();
        }

        public class PageSizeViewHolder extends RecyclerView.ViewHolder {
            TextView sizeText;

            public PageSizeViewHolder(View itemView) {
                super(itemView);

                sizeText = itemView.findViewById(R.id.tv_page_size);
            }
        }
    }

    /**
     * Lists font names, highlights the one equal to the activity's font field and shows a sample
     * only for fonts that have a bundled typeface.
     */
    private class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder> {
        Context context;
        ArrayList<String> fontNames;

        public FontAdapter(Context context, ArrayList<String> fontNames) {
            this.context = context;
            this.fontNames = fontNames;
        }

        @Override
        public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_font, parent,false);
            return( new FontViewHolder(view));
        }

        @Override
        public void onBindViewHolder(FontViewHolder holder, int position) {
            final String name = fontNames.get(position);
            holder.nameText.setText(name);

            if (name.equals(font)) {
                holder.itemView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_btn_confirm));
                holder.nameText.setTextColor(Color.parseColor("#FFFFFF"));
            } else {
                holder.itemView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_border_white));
                holder.nameText.setTextColor(Color.parseColor("#000000"));
            }

            // Reset to visible first because a recycled holder may have been hidden for an earlier
            // row.
            holder.sampleText.setVisibility(View.VISIBLE);
            // Only COURIER, HELVETICA and TIMES_ROMAN have a bundled typeface; SYMBOL,
            // ZAPFDINGBATS and UNDEFINED hide the sample.
            if (name.equals("COURIER")) {
                Typeface typeface = ResourcesCompat.getFont(context, R.font.courier_bold);
                holder.sampleText.setTypeface(typeface);
            } else if (name.equals("HELVETICA")) {
                Typeface typeface = ResourcesCompat.getFont(context, R.font.helvetica_bold);
                holder.sampleText.setTypeface(typeface);
            }else if (name.equals("TIMES_ROMAN")) {
                Typeface typeface = ResourcesCompat.getFont(context, R.font.times_roman);
                holder.sampleText.setTypeface(typeface);
            } else {
                holder.sampleText.setVisibility(View.GONE);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Updates the shared choice, redraws the highlight, copies the name into the
                    // export dialog's label and closes the picker.
                    font = name;
                    notifyDataSetChanged();
                    fontExportText.setText(font);
                    fontDialog.dismiss();
                }
            });
        }

        @Override
        public int getItemCount() {
            return fontNames.size();
        }

        public class FontViewHolder extends RecyclerView.ViewHolder {
            TextView nameText;
            TextView sampleText;

            public FontViewHolder(View itemView) {
                super(itemView);

                nameText = itemView.findViewById(R.id.tv_font_name);
                sampleText = itemView.findViewById(R.id.tv_text_font);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so it takes effect before the layout is inflated.
        LanguageUtils.applyLanguage(this);
        setContentView(R.layout.activity_document_to_pdf);
        // Replaces the "doc" default with the caller's value, which showFiles and filterFiles then
        // compare against "all", "excel" and "doc".
        this.fileType = getIntent().getStringExtra("type");
        initViews();
        new LoadFilesTask().execute();
        // The picker lists are built here, after the scan has started but before any dialog can
        // use them.
        initPageSizes();
        initFonts();
        com.amazic.ads.util.n.p().v(this, getString(R.string.banner_all));
    }
}
