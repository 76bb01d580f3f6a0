/*
 * Activity that scans external storage for spreadsheet and Word files, lists them by category,
 * lets the user narrow the list by file name, and gathers export settings before opening the
 * export loading screen. onCreate reads the category from the "type" extra, binds views and starts
 * LoadFilesTask, whose background scan fills three shared lists that showAllFiles then renders.
 * SearchTask filters the current category's list into searchResults on every text change, and only
 * the most recently started search may update the screen. The export dialog reads the static
 * filePath and the pageSize, font and textSize fields, which the page-size and font adapters
 * overwrite on a tap, and passes them on as extras.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.amazic.ads.util.n;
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

public class SelectExportToPDFScreen extends BasicActivity {
    /**
     * Read by showExportDialog for the spreadsheet suffix check and passed on as the "path" extra;
     * this class never assigns it, so it must already hold a path when the export dialog opens,
     * because endsWith is called on it directly.
     */
    public static String filePath;
    private EditText searchEdit;
    /**
     * Trimmed query written by the TextWatcher on the UI thread and read by SearchTask in the
     * background.
     */
    private String searchText = "";
    private SwipeRefreshLayout refreshLayout;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private TextView exportButton;
    private ImageView backButton;
    private Dialog exportDialog;
    /**
     * Holds every scanned file; excelFiles and docFiles hold the same FileItem instances split by
     * kind. All three are replaced at the start of each LoadFilesTask run.
     */
    private List<FileItem> allFiles;
    private List<FileItem> excelFiles;
    private List<FileItem> docFiles;
    private TextView titleText;
    private ImageView menuButton;
    private Dialog menuDialog;
    /**
     * Expected to be "all", "excel" or "doc"; it picks the list used by filterFiles and
     * showAllFiles. onCreate overwrites the default with the "type" extra, which must be present
     * because equals is called on the field.
     */
    private String fileType = "all";
    /**
     * Must match one entry of pageSizes for the page-size dialog to highlight it.
     */
    private String pageSize = "A4";
    private TextView pageSizeText;
    private ArrayList<String> pageSizes;
    private Dialog pageSizeDialog;
    private Dialog fontDialog;
    /**
     * Matches the last entry of fontNames, so that row is highlighted until the user picks another
     * font.
     */
    private String font = "UNDEFINED";
    private ArrayList<String> fontNames;
    private TextView fontText;
    private List<FileItem> searchResults;
    /**
     * Set on the UI thread when a search starts; a finishing search compares itself against it.
     * Example: typing "a" then "ab" quickly starts two tasks, and if the "a" task finishes last it
     * finds the "ab" task stored here and leaves the list alone.
     */
    private SearchTask latestSearchTask;
    /**
     * Kept as text and not parsed here; it changes only when the export dialog's size field is
     * non-blank.
     */
    private String textSize = "14";


    /**
     * The order here is the display order in the font dialog; each call builds a new list, so
     * repeated calls do not add duplicates.
     */
    private void initFontNames(){
        fontNames = new ArrayList<>();
        fontNames.add("COURIER");
        fontNames.add("HELVETICA");
        fontNames.add("TIMES_ROMAN");
        fontNames.add("SYMBOL");
        fontNames.add("ZAPFDINGBATS");
        fontNames.add("UNDEFINED");
    }

    /**
     * Both loops include 10, giving 22 entries: A0 through A10, then B0 through B10.
     */
    private void initPageSizes(){
        pageSizes = new ArrayList<>();
        for(int i = 0; i <= 10; i++){
            String item = "A" + i;
            pageSizes.add(item);
        }
        for(int i = 0; i <= 10; i++){
            String item = "B" + i;
            pageSizes.add(item);
        }
    }

    /**
     * onPreExecute hides the list and export button on the UI thread, doInBackground rebuilds the
     * three lists from a full scan, and onPostExecute hands them to showAllFiles.
     */
    public class LoadFilesTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // New lists on each run, so a pull-to-refresh does not add files found by an earlier
            // scan a second time.
            allFiles = new ArrayList<>();
            excelFiles = new ArrayList<>();
            docFiles = new ArrayList<>();

            // Walks the whole external storage tree, so this can take a long time on a full
            // device.
            scanFiles(Environment.getExternalStorageDirectory());


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            showAllFiles();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress bar is hidden again at the end of showAllFiles.
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            exportButton.setVisibility(View.INVISIBLE);
        }
    }

    public class SearchTask extends AsyncTask<Void, Void, Void>{

        @Override
        protected Void doInBackground(Void... voids) {
            // filterFiles only appends, so each search starts from an empty list.
            searchResults = new ArrayList<>();
            filterFiles(searchText);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Drops the result of any search that a newer one has superseded.
            if(latestSearchTask != this){
                return;
            }
            showSearchResults();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Recorded on the UI thread before the background work begins, so the task executed
            // last always wins.
            latestSearchTask = this;
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            exportButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Appends to searchResults every item in the current category's list whose file name, not its
     * folder, contains the query, ignoring case, in scan order. An empty query matches every name,
     * because contains("") is true. Example: "q1_report.XLSX" matches "xls". A fileType outside
     * the three known values leaves the results empty.
     */
    private void filterFiles(final String text){
        if(fileType.equals("all")){
            if(allFiles.size() > 0){
                for(int i = 0; i < allFiles.size(); i++){
                    FileItem item = allFiles.get(i);
                    // Wrapping the path in File keeps only the last segment for matching; for the
                    // placeholder entry the name is the stored string itself.
                    final File file = new File(item.getPath());
                    if(file.getName().toLowerCase().contains(text.toLowerCase())){
                        searchResults.add(item);
                    }
                }
            }
        }else if(fileType.equals("excel")){
            if(excelFiles.size() > 0){
                for(int i = 0; i < excelFiles.size(); i++){
                    FileItem item = excelFiles.get(i);
                    final File file = new File(item.getPath());
                    if(file.getName().toLowerCase().contains(text.toLowerCase())){
                        searchResults.add(item);
                    }
                }
            }
        }else if(fileType.equals("doc")){
            if(docFiles.size() > 0){
                for(int i = 0; i < docFiles.size(); i++){
                    FileItem item = docFiles.get(i);
                    final File file = new File(item.getPath());
                    if(file.getName().toLowerCase().contains(text.toLowerCase())){
                        searchResults.add(item);
                    }
                }
            }
        }


    }

    /**
     * Looks up the main views and attaches their listeners; it is called from onCreate and again
     * on each category switch from the menu.
     */
    private void bindViews(){
        recyclerView = findViewById(R.id.rcl_file_pdf);
        refreshLayout = findViewById(R.id.refresh_file);
        progressBar = findViewById(R.id.progress_file);
        exportButton = findViewById(R.id.btn_export);
        backButton = findViewById(R.id.back_export);
        searchEdit = findViewById(R.id.edt_search);
        menuButton = findViewById(R.id.menu_export);
        refreshLayout.setColorSchemeColors(Color.RED, Color.RED, Color.RED);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner stops at once; while the reload runs, LoadFilesTask shows the
                // progress bar instead.
                refreshLayout.setRefreshing(false);
                LoadFilesTask loadFilesTask = new LoadFilesTask();
                loadFilesTask.execute();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showExportDialog();
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Trimming means " rep " and "rep" give the same search.
                searchText = charSequence.toString().trim();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // afterTextChanged runs after onTextChanged, so searchText already holds the new
                // query; one task starts per edit, and latestSearchTask keeps stale ones from
                // updating the screen.
                SearchTask searchTask = new SearchTask();
                searchTask.execute();
            }
        });
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMenuDialog();
            }
        });

    }

    /**
     * Chooses the list that matches fileType, adds a placeholder when it is empty, and shows it in
     * a new adapter with index 0 passed to selectOnly.
     */
    private void showAllFiles(){
        Log.e("xxxx", "setRecycle: " + allFiles.size());
        // When nothing was found, a sample file is listed instead
        if(fileType.equals("all")){
            if(allFiles.size() == 0){
                // The placeholder holds a bare file name instead of a path from the scan.
                FileItem fileItem = new FileItem("Example_Excel.xls", true, true);
                allFiles.add(fileItem);
            }
            if(allFiles.size() <= 0){
                recyclerView.setVisibility(View.GONE);
                exportButton.setVisibility(View.GONE);
            }else{
                recyclerView.setVisibility(View.VISIBLE);
                exportButton.setVisibility(View.VISIBLE);
                ExportFileAdapter adapter = new ExportFileAdapter(this, allFiles);
                // Index 0 is the first file found in scan order, or the placeholder when the scan
                // found nothing.
                adapter.selectOnly(0);
                recyclerView.setAdapter(adapter);
            }
        }else if (fileType.equals("excel")){
            if(excelFiles.size() == 0){
                FileItem fileItem = new FileItem("Example_Excel.xls", true, true);
                excelFiles.add(fileItem);
            }
            if(excelFiles.size() <= 0){
                recyclerView.setVisibility(View.GONE);
                exportButton.setVisibility(View.GONE);
            }else{
                recyclerView.setVisibility(View.VISIBLE);
                exportButton.setVisibility(View.VISIBLE);
                ExportFileAdapter adapter = new ExportFileAdapter(this, excelFiles);
                adapter.selectOnly(0);
                recyclerView.setAdapter(adapter);
            }
        }else if(fileType.equals("doc")){
            if(docFiles.size() == 0){
                FileItem fileItem = new FileItem("Example_Doc.doc", true, true);
                docFiles.add(fileItem);
            }
            if(docFiles.size() <= 0){
                recyclerView.setVisibility(View.GONE);
                exportButton.setVisibility(View.GONE);
            }else{
                recyclerView.setVisibility(View.VISIBLE);
                exportButton.setVisibility(View.VISIBLE);
                ExportFileAdapter adapter = new ExportFileAdapter(this, docFiles);
                adapter.selectOnly(0);
                recyclerView.setAdapter(adapter);
            }
        }
        // Reached in every branch, including an unknown fileType where no list is set up.
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Unlike showAllFiles, this adds no placeholder and calls no selectOnly; an empty result hides
     * both the list and the export button.
     */
    private void showSearchResults(){
        if(searchResults.size() > 0){
            recyclerView.setVisibility(View.VISIBLE);
            exportButton.setVisibility(View.VISIBLE);
            ExportFileAdapter adapter = new ExportFileAdapter(this, searchResults);
            recyclerView.setAdapter(adapter);
        }else{
            recyclerView.setVisibility(View.GONE);
            exportButton.setVisibility(View.GONE);
        }
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Builds a new dialog on each tap and points pageSizeText and fontText at its views, so a pick
     * in the page-size or font dialog updates the dialog that is open now.
     */
    private void showExportDialog(){
        exportDialog = new Dialog(this);
        exportDialog.setContentView(R.layout.dialog_export_to_pdf);
        // A transparent window background lets the layout's own background show, and the width
        // fills the screen.
        exportDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        exportDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView confirmButton = exportDialog.findViewById(R.id.btn_confirm);
        TextView cancelButton = exportDialog.findViewById(R.id.btn_cancel);
        EditText nameEdit = exportDialog.findViewById(R.id.edt_name_file);
        LinearLayout linearLayoutEdit = exportDialog.findViewById(R.id.ll_edit_pdf);
        EditText textSizeEdit = exportDialog.findViewById(R.id.edt_text_size);
        this.pageSizeText = exportDialog.findViewById(R.id.tv_page_export);
        this.pageSizeText.setText(pageSize);
        this.fontText = exportDialog.findViewById(R.id.tv_font_export);
        this.fontText.setText(font);
        RelativeLayout relativeLayoutPageSize = exportDialog.findViewById(R.id.rl_page_size);
        RelativeLayout relativeLayoutFont = exportDialog.findViewById(R.id.rl_font);
        if(!filePath.endsWith(".xls") && !filePath.endsWith(".xlsx")){

        }else{

        }


        // The editing section stays hidden whatever the file type.
        linearLayoutEdit.setVisibility(View.GONE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exportDialog.dismiss();
            }
        });
        relativeLayoutPageSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPageSizeDialog();
            }
        });
        relativeLayoutFont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFontDialog();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The broadcast is sent on every confirm tap, before the name is checked.
                FileHelper.sendLoadAllBroadcast(SelectExportToPDFScreen.this);
                // A blank field keeps the previous textSize; otherwise the text is stored as
                // typed, without trimming.
                if(textSizeEdit.getText().toString().trim().length() > 0){
                    textSize = textSizeEdit.getText().toString();
                }
                // The name is checked against AllFilesFragment.allFiles; when validateName returns
                // false the dialog stays open and nothing starts.
                if(FileHelper.validateName(SelectExportToPDFScreen.this, nameEdit.getText().toString(), AllFilesFragment.allFiles) == true){
                    Intent intent = new Intent(SelectExportToPDFScreen.this, ExportLoadingScreen.class);
                    // These extra keys are what ExportLoadingScreen receives; the file name is
                    // trimmed here, although validateName was given the untrimmed text.
                    intent.putExtra("path", filePath);
                    intent.putExtra("filename", nameEdit.getText().toString().trim());
                    intent.putExtra("font", font);
                    intent.putExtra("pagesize", pageSize);
                    intent.putExtra("textsize", textSize);
                    startActivity(intent);
                    exportDialog.dismiss();
                }
            }
        });
        exportDialog.show();
    }

    /**
     * Shows fontNames in a new dialog; FontAdapter highlights the current font and handles the tap
     * that closes this dialog.
     */
    private void showFontDialog(){
        fontDialog = new Dialog(this);
        fontDialog.setContentView(R.layout.dialog_font);
        fontDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        fontDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        RecyclerView recyclerView = fontDialog.findViewById(R.id.rcl_font);
        FontAdapter adapter = new FontAdapter(this, fontNames);
        recyclerView.setAdapter(adapter);
        fontDialog.show();
    }

    /**
     * The image option opens another screen, while the document and spreadsheet options switch
     * this screen's category in place.
     */
    private void showMenuDialog(){
        menuDialog = new Dialog(this);
        menuDialog.setContentView(R.layout.dialog_menu_export);
        menuDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        menuDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ImageView closeMenu = menuDialog.findViewById(R.id.close_menu);
        RelativeLayout docRl = menuDialog.findViewById(R.id.rl_doc_to_pdf);
        RelativeLayout excelRl = menuDialog.findViewById(R.id.rl_excel_to_pdf);
        RelativeLayout imageRl = menuDialog.findViewById(R.id.rl_img_to_pdf);
        imageRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // fileType and the current list are left unchanged.
                Intent intent = new Intent(SelectExportToPDFScreen.this, ExportImageToPDF.class);
                startActivity(intent);
                menuDialog.dismiss();
            }
        });
        docRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switching category repeats the setup from onCreate: views are rebound, files are
                // rescanned, and the page size and font lists are rebuilt. The title is updated
                // to match the new category.
                fileType = "doc";
                titleText.setText(getString(R.string.Document_to_PDF));
                bindViews();
                LoadFilesTask loadFilesTask = new LoadFilesTask();
                loadFilesTask.execute();
                initPageSizes();
                initFontNames();
                menuDialog.dismiss();
            }
        });
        excelRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same sequence as the document option, with the spreadsheet category and title.
                fileType = "excel";
                titleText.setText(getString(R.string.Excel_to_PDF));
                bindViews();
                LoadFilesTask loadFilesTask = new LoadFilesTask();
                loadFilesTask.execute();
                initPageSizes();
                initFontNames();
                menuDialog.dismiss();
            }
        });
        closeMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menuDialog.dismiss();
            }
        });
        menuDialog.show();
    }

    /**
     * Shows pageSizes in a new dialog; PageSizeAdapter highlights the current size and handles the
     * tap that closes it.
     */
    private void showPageSizeDialog(){
        pageSizeDialog = new Dialog(this);
        pageSizeDialog.setContentView(R.layout.dialog_page_size);
        pageSizeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pageSizeDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RecyclerView recyclerView = pageSizeDialog.findViewById(R.id.rcl_page_size);
        PageSizeAdapter adapter = new PageSizeAdapter(this, pageSizes);
        recyclerView.setAdapter(adapter);
        pageSizeDialog.show();
    }

    // Recursively collects Excel and Word documents below the given directory
    public void scanFiles(File f) {
        // listFiles returns null for a folder that cannot be read, and such folders are skipped.
        final File listFile[] = f.listFiles();
        if (listFile != null) {
            for (int i = 0; i < listFile.length; i++) {
                if (listFile[i].isDirectory()) {
                    scanFiles(listFile[i]);
                } else {
                    // The suffix test is case-sensitive, so a file named "BUDGET.XLS" is not
                    // collected.
                    if(listFile[i].getAbsolutePath().endsWith(".xls") || listFile[i].getAbsolutePath().endsWith(".xlsx")){
                        FileItem item;
                        // Only the very first file added, across both kinds, is created with true;
                        // every later file gets false.
                        if(allFiles.size() == 0){
                            item = new FileItem(listFile[i].getPath(), true);
                        }else{
                            item = new FileItem(listFile[i].getPath(), false);
                        }
                        // The same instance goes into allFiles and the list for its kind.
                        allFiles.add(item);
                        excelFiles.add(item);
                    }
                    // No name can end with both a spreadsheet and a Word suffix, so each file is
                    // added at most once.
                    if(listFile[i].getAbsolutePath().endsWith(".doc") || listFile[i].getAbsolutePath().endsWith(".docx")){
                        FileItem item;
                        if(allFiles.size() == 0){
                            item = new FileItem(listFile[i].getPath(), true);
                        }else{
                            item = new FileItem(listFile[i].getPath(), false);
                        }
                        allFiles.add(item);
                        docFiles.add(item);
                    }
                }

            }
        }
    }





    /**
     * Lists font names, marks the current font, shows a sample in the matching bundled typeface,
     * and on a tap stores the choice in the activity's font field.
     */
    private class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder>{
        Context context;
        ArrayList<String> items;

        public FontAdapter(Context context, ArrayList<String> items) {
            this.context = context;
            this.items = items;
        }

        @NonNull
        @Override
        public FontViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.item_font, parent, false);
            FontViewHolder fontViewHolder = new FontViewHolder(v);
            return fontViewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull FontViewHolder holder, int position) {
            final String item = items.get(position);
            holder.nameView.setText(item);
            // The row whose name equals the current font gets the filled background and white
            // text; every other row gets the bordered style.
            if(item.equals(font)){
                holder.itemView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_btn_confirm));
                holder.nameView.setTextColor(Color.parseColor("#FFFFFF"));
            }else{
                holder.itemView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_border_white));
                holder.nameView.setTextColor(Color.parseColor("#000000"));
            }
            // Only COURIER, HELVETICA and TIMES_ROMAN have a bundled typeface; for the other names
            // the sample view is hidden.
            if(item.equals("COURIER")){
                Typeface typeface = ResourcesCompat.getFont(context, R.font.courier_bold);
                holder.sampleView.setTypeface(typeface);
            }else if (item.equals("HELVETICA")){
                Typeface typeface = ResourcesCompat.getFont(context, R.font.helvetica_bold);
                holder.sampleView.setTypeface(typeface);
            } else {
                if(item.equals("TIMES_ROMAN")){
                    Typeface typeface = ResourcesCompat.getFont(context, R.font.times_roman);
                    holder.sampleView.setTypeface(typeface);
                }else{
                    holder.sampleView.setVisibility(View.GONE);
                }
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Writes the activity field that showExportDialog passes on;
                    // notifyDataSetChanged redraws the highlight, and fontText belongs to the
                    // export dialog, the only place this dialog is opened from.
                    font = item;
                    notifyDataSetChanged();
                    fontText.setText(font);
                    fontDialog.dismiss();
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class FontViewHolder extends RecyclerView.ViewHolder{
            TextView nameView, sampleView;
            public FontViewHolder(@NonNull View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.tv_font_name);
                sampleView = itemView.findViewById(R.id.tv_text_font);
            }

        }


    }

    /**
     * Same pattern as FontAdapter, for page-size names and the activity's pageSize field.
     */
    private class PageSizeAdapter extends RecyclerView.Adapter<PageSizeAdapter.PageSizeViewHolder>{
        Context context;
        ArrayList<String> items;

        public PageSizeAdapter(Context context, ArrayList<String> items) {
            this.context = context;
            this.items = items;
        }

        @NonNull
        @Override
        public PageSizeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.item_page_size, parent, false);
            return new PageSizeViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull PageSizeViewHolder holder, int position) {
            final String item = items.get(position);
            holder.nameView.setText(item);
            if(item.equals(pageSize)){
                holder.itemView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_btn_confirm));
                holder.nameView.setTextColor(Color.parseColor("#FFFFFF"));
            }else{
                holder.itemView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_border_white));
                holder.nameView.setTextColor(Color.parseColor("#000000"));
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stored in the activity field read by the export confirm button; the label in
                    // the open export dialog is updated before this dialog closes.
                    pageSize = item;
                    notifyDataSetChanged();
                    pageSizeText.setText(pageSize);
                    pageSizeDialog.dismiss();
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class PageSizeViewHolder extends RecyclerView.ViewHolder{
            TextView nameView;

            public PageSizeViewHolder(@NonNull View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.tv_page_size);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so whatever it changes is in place before the layout is
        // inflated.
        LanguageUtils.applyLanguage(this);
        setContentView(R.layout.activity_select_export_to_pdfscreen);

        // Any value other than "excel" gets the document title below, but filterFiles and
        // showAllFiles use the value as it is.
        fileType = getIntent().getStringExtra("type");
        bindViews();
        // The scan runs in the background; the page-size and font lists below are ready long
        // before the user can open the export dialog.
        LoadFilesTask loadFilesTask = new LoadFilesTask();
        loadFilesTask.execute();
        initPageSizes();
        initFontNames();
        // Bound here and not in bindViews; the menu handlers rely on it having been set.
        titleText = findViewById(R.id.tv_title);
        if(fileType.equals("excel")){
            titleText.setText(getString(R.string.Excel_to_PDF));
        }else{
            titleText.setText(getString(R.string.Document_to_PDF));
        }
        n.p().v(this, getString(R.string.banner_all));
        findViewById(R.id.img_close_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the field fires the TextWatcher, and the empty query matches every
                // file, so the full category list returns, without the placeholder or a first-row
                // selection.
                searchEdit.setText("");
            }
        });

    }



}
