/*
 * Shows a list of bookmarked PDF entries as RecyclerView rows with name, size, modified date and
 * lock state, and handles the per-row actions. Tapping a row adds the file to the recent table if
 * no row with that path exists, then opens PDFViewScreen; when the remote flag allows and the tap
 * counter in RatePrefs is at 1 with a network, the opening goes through an ad-library callback
 * first. The menu button opens a full-screen dialog whose rows launch combine, split and extract
 * screens, set or remove a password, share, rename or delete. Rename and delete keep the bookmark
 * and recent tables in step by matching rows on file path, then send local broadcasts so other
 * lists reload.
 */
package com.pelveno.converter.maker.imagetopdf.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazic.ads.util.AppOpenManager;
import com.amazic.ads.util.n;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.pelveno.converter.maker.imagetopdf.MyActivity.CombineSelectScreen;
import com.pelveno.converter.maker.imagetopdf.MyActivity.ExportSplitScreen;
import com.pelveno.converter.maker.imagetopdf.MyActivity.ExtractFilePDFEditScreen;
import com.pelveno.converter.maker.imagetopdf.MyActivity.HomeScreen;
import com.pelveno.converter.maker.imagetopdf.MyActivity.PDFViewScreen;
import com.pelveno.converter.maker.imagetopdf.MyDataBase.PDFDatabase;
import com.pelveno.converter.maker.imagetopdf.MyLanguage.LanguageUtils;
import com.pelveno.converter.maker.imagetopdf.R;
import com.pelveno.converter.maker.imagetopdf.fragment.AllFilesFragment;
import com.pelveno.converter.maker.imagetopdf.helper.AdConfig;
import com.pelveno.converter.maker.imagetopdf.helper.AppHelper;
import com.pelveno.converter.maker.imagetopdf.helper.FileHelper;
import com.pelveno.converter.maker.imagetopdf.helper.InterstitialHolder;
import com.pelveno.converter.maker.imagetopdf.helper.RatePrefs;
import com.pelveno.converter.maker.imagetopdf.model.Bookmark;
import com.pelveno.converter.maker.imagetopdf.model.PdfFile;

import d.b.b.e.b_2;

import java.io.File;
import java.text.CharacterIterator;
import java.text.SimpleDateFormat;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Click handlers created in onBindViewHolder index files with the position captured at bind time,
 * so they assume the list has not changed since that row was last bound.
 */
public class PdfFileAdapter extends RecyclerView.Adapter<PdfFileAdapter.FileViewHolder> {
    /**
     * Used for database access, dialogs, Glide loads, string lookups, local broadcasts and
     * starting activities.
     */
    Context context;
    /**
     * Kept by reference, not copied, so setPath calls made here change the caller's objects and
     * notifyDataSetChanged shows edits made to the caller's list.
     */
    List<? extends Bookmark> files;

    public PdfFileAdapter(Context context, List<? extends Bookmark> files) {
        this.context = context;
        this.files = files;
    }

    /**
     * Looks up the row's views once per inflated layout so that each later bind only sets text,
     * icons and listeners on them.
     */
    public class FileViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView sizeView;
        ImageView lockIcon;
        ImageView bookmarkButton;
        ImageView menuButton;
        TextView dateView;


        public FileViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name_file_pdf);
            sizeView = itemView.findViewById(R.id.number_page);
            lockIcon = itemView.findViewById(R.id.img_look_pdf);
            bookmarkButton = itemView.findViewById(R.id.img_item_share);
            menuButton = itemView.findViewById(R.id.img_item_menu);
            dateView = itemView.findViewById(R.id.tvDate);

        }
    }

    /**
     * Loads every recent row and compares paths one by one, returning true on the first match; an
     * empty table returns false. Callers run it before an insert so that one path never gets a
     * second recent row.
     */
    private boolean hasRecord(PdfFile newPdfFile) {
        List<PdfFile> pdfFiles = PDFDatabase.getInstance(context).pdfDao().getAll();
        if (pdfFiles.size() > 0) {
            for (int i = 0; i < pdfFiles.size(); i++) {
                PdfFile pdfFileCheck = pdfFiles.get(i);
                if (pdfFileCheck.getPath().equals(newPdfFile.getPath())) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Finds the recent-table id for a path by the same linear scan as hasRecord, returning -1 when
     * the table is empty or no path matches; callers treat any id above -1 as found.
     */
    private int findRecordId(Bookmark file) {
        int id = -1;
        List<PdfFile> pdfFiles = PDFDatabase.getInstance(context).pdfDao().getAll();
        if (pdfFiles.size() > 0) {
            for (int i = 0; i < pdfFiles.size(); i++) {
                PdfFile pdfFileCheck = pdfFiles.get(i);
                if (pdfFileCheck.getPath().equals(file.getPath())) {
                    id = pdfFileCheck.getId();
                    return id;
                }
            }
        }
        return -1;
    }

    /**
     * Builds the per-file menu from the bookmark and the row position captured at bind time. Each
     * action row starts its own screen or dialog and then dismisses this menu.
     */
    private void showFileMenu(Bookmark bookmark, int position) {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_menu_pdf);
        // The transparent background lets the layout's own shape show, and MATCH_PARENT on both
        // sides makes the dialog fill the window.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        ImageView imgCloud, imgClose, imgPrinter;
        imgClose = dialog.findViewById(R.id.close_menu);
        TextView nameFileMenu, textBookmark;
        nameFileMenu = dialog.findViewById(R.id.tv_menu_name);
        textBookmark = dialog.findViewById(R.id.tv_bookmark);
        imgCloud = dialog.findViewById(R.id.menu_cloud);
        imgPrinter = dialog.findViewById(R.id.menu_printer);
        LinearLayout llBookmark, llDeletePassword, llShare, llRename, llDeleteFile;
        LinearLayout llCombinePDF, llSplitPDF, llDOC, llImage, llUnlock;
        llUnlock = dialog.findViewById(R.id.ll_menu_unlock);
        llCombinePDF = dialog.findViewById(R.id.ll_menu_combine);
        llSplitPDF = dialog.findViewById(R.id.ll_menu_split);
        llDOC = dialog.findViewById(R.id.ll_menu_ex_doc);
        llImage = dialog.findViewById(R.id.ll_menu_ex_image);
        llBookmark = dialog.findViewById(R.id.ll_bookmark);
        llDeletePassword = dialog.findViewById(R.id.ll_delete_password);
        llShare = dialog.findViewById(R.id.ll_share);
        llRename = dialog.findViewById(R.id.ll_rename);
        llDeleteFile = dialog.findViewById(R.id.ll_delete_file);
        ImageView icBookmark, icPass;
        icBookmark = dialog.findViewById(R.id.img_bookmark);
        icPass = dialog.findViewById(R.id.img_look);
        TextView tvPass = dialog.findViewById(R.id.tv_password);

        // No path is passed here, unlike split and extract, so the combine screen starts without a
        // preselected file.
        llCombinePDF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, CombineSelectScreen.class);
                context.startActivity(intent);
                dialog.dismiss();
            }
        });

        llSplitPDF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The split screen receives the file through the "path" extra.
                Intent intent = new Intent(context, ExportSplitScreen.class);
                intent.putExtra("path", bookmark.getPath());
                context.startActivity(intent);
                dialog.dismiss();
            }
        });

        llDOC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same extract screen serves both the document and the image rows; isDoc is
                // true here and false in the image handler below.
                Intent intent = new Intent(context, ExtractFilePDFEditScreen.class);
                intent.putExtra("path", bookmark.getPath());
                intent.putExtra("isDoc", true);
                context.startActivity(intent);
                dialog.dismiss();
            }
        });

        llImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ExtractFilePDFEditScreen.class);
                intent.putExtra("path", bookmark.getPath());
                intent.putExtra("isDoc", false);
                context.startActivity(intent);
                dialog.dismiss();
            }
        });


        // The unlock row is shown only for files that are not locked.
        llUnlock.setVisibility(bookmark.isLocked() ? View.GONE : View.VISIBLE);

        File file = new File(bookmark.getPath());
        nameFileMenu.setText(file.getName());
        // The label and icon are fixed to the remove form, matching the fixed bookmark icon each
        // row shows.
        textBookmark.setText(context.getString(R.string.delete_bookmark));
        Glide.with(context).load(R.drawable.ic_un_bookmark).into(icBookmark);

        // The password row's label and icon follow the lock state, and its click handler below
        // picks removePassword or setPassword by the same test.
        if (bookmark.isLocked()) {
            tvPass.setText(context.getString(R.string.Delete_Password));
            Glide.with(context).load(R.drawable.ic_lock_open_menu).into(icPass);
        } else {
            tvPass.setText(context.getString(R.string.Set_Password));
            Glide.with(context).load(R.drawable.ic_lock_un_open_menu).into(icPass);
        }

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        imgCloud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        imgPrinter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        llBookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the entry at the captured position from the bookmark table, then
                // broadcasts so bookmark lists reload.
                PDFDatabase.getInstance(context).bookmarkDao()
                        .delete(files.get(position));
                broadcastBookmarks();
                dialog.dismiss();
            }
        });

        llDeletePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Locked files go to the unlock dialog and unlocked files to the lock dialog, both
                // taking the file path.
                if (bookmark.isLocked()) {
                    removePassword(file);
                } else {
                    setPassword(file);
                }
                dialog.dismiss();
            }
        });

        llShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppOpenManager.G().A(HomeScreen.class);
                // Shares the File built from the bookmark path when the menu was opened.
                shareFile(file);
                dialog.dismiss();
            }
        });

        llRename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rename dialog is shown before this menu is dismissed, so the user goes
                // straight from one to the other.
                showRenameDialog(file, position);
                dialog.dismiss();
            }
        });

        llDeleteFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog(file, position);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Confirms and then deletes a file together with its bookmark and recent rows, whether or not
     * the file is still on disk.
     */
    private void showDeleteDialog(File file, int position) {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_delete_file);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        TextView tvCancel, tvDelete;
        tvCancel = dialog.findViewById(R.id.btn_cancel);
        tvDelete = dialog.findViewById(R.id.btn_delete);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three outcomes: the file exists and is deleted, it exists but cannot be deleted,
                // or it is already gone and only the database rows are cleaned up.
                if (file.exists()) {
                    if (file.delete()) {
                        // The success toast and the bookmark and all-files broadcasts run only
                        // when the DAO reports at least one bookmark row removed.
                        if (PDFDatabase.getInstance(context).bookmarkDao()
                                .delete(files.get(position)) > 0) {
                            broadcastBookmarks();
                            broadcastLoadAllFiles();
                            Toast.makeText(context, context.getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
                        }

                        // delete from recent

                        int id = findRecordId(files.get(position));
                        // The recent row is looked up by path, so a file that was never opened has
                        // no recent row and this step is skipped.
                        if (id > -1) {
                            Bookmark bookmark = files.get(position);
                            // A new PdfFile is built from the bookmark's fields and given the
                            // recent row's id, and that object is passed to the recent DAO's
                            // delete.
                            PdfFile pdfFile = new PdfFile(bookmark.getPath(), bookmark.getName(), bookmark.isLocked());
                            pdfFile.setId(id);
                            PDFDatabase.getInstance(context).pdfDao().delete(pdfFile);
                            broadcastRecentFiles();
                        }
                    } else {
                        // The return skips the dismiss below, so the confirm dialog stays open
                        // after a failed delete.
                        Toast.makeText(context, context.getString(R.string.delete_fail), Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    // With the file already missing, the bookmark and recent rows are still
                    // removed so the lists stop showing it.
                    PDFDatabase.getInstance(context).bookmarkDao()
                            .delete(files.get(position));
                    broadcastBookmarks();
                    int id = findRecordId(files.get(position));
                    if (id > -1) {
                        Bookmark bookmark = files.get(position);
                        PdfFile pdfFile = new PdfFile(bookmark.getPath(), bookmark.getName(), bookmark.isLocked());
                        pdfFile.setId(id);
                        PDFDatabase.getInstance(context).pdfDao().delete(pdfFile);
                        broadcastRecentFiles();
                    }
                    Toast.makeText(context, context.getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Requests a new interstitial only when the shared holder is empty; the callback body stores
     * the received ad in InterstitialHolder for the next row tap.
     */
    private void loadInterstitialAd() {
        if (InterstitialHolder.interstitialAd == null) {
            n.p().B(context, AdConfig.interstitialId, new b_2() {
                @Override
                public void e(InterstitialAd interstitialAd) {
                    super.e(interstitialAd);
                    InterstitialHolder.interstitialAd = interstitialAd;
                }
            });
        }
    }

    /**
     * Sends the "load_all_file" action through LocalBroadcastManager, which delivers it only to
     * receivers registered in this app's process.
     */
    private void broadcastLoadAllFiles() {
        Intent intent = new Intent("load_all_file");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Sends the "load_recently_file" action so receivers for the recent list can reload.
     */
    private void broadcastRecentFiles() {
        Intent intentRecent = new Intent("load_recently_file");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intentRecent);
    }

    /**
     * Sends the "load_bookmark_file" action so receivers for the bookmark list can reload.
     */
    private void broadcastBookmarks() {
        Intent intentBookmark = new Intent("load_bookmark_file");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intentBookmark);
    }

    /**
     * Hands the path to FileHelper's unlock dialog.
     */
    private void removePassword(File file) {
        FileHelper.showUnlockDialog(file.getPath(), context);
    }

    /**
     * Renames the file on disk and then writes the new path into the bookmark row and, if one
     * exists, the recent row.
     */
    private void showRenameDialog(File file, int position) {
        Dialog dialogRename = new Dialog(context);
        dialogRename.setContentView(R.layout.dialog_rename_file);
        dialogRename.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogRename.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        TextView tvCancel, tvConfirm;
        tvCancel = dialogRename.findViewById(R.id.btn_cancel);
        tvConfirm = dialogRename.findViewById(R.id.btn_confirm);
        EditText edtRename = dialogRename.findViewById(R.id.edt_rename);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogRename.dismiss();
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps the last four characters of the current name as the ending, for example
                // ".pdf" from "report.pdf", so the typed name "notes" becomes "notes.pdf".
                String endFile = file.getName().substring(file.getName().length() - 4, file.getName().length());
                String newName = edtRename.getText().toString().trim();
                // The name is checked against AllFilesFragment.allFiles; when the check fails
                // nothing is renamed and the dialog stays open.
                if (FileHelper.validateName(context, newName, AllFilesFragment.allFiles)) {
                    File renameFile = FileHelper.renameFile(file, newName + endFile);
                    // The rename counts as done only when the old file is gone and the new one
                    // exists; anything else shows the invalid-name toast and leaves the dialog
                    // open.
                    if (file.exists() || !renameFile.exists()) {
                        Toast.makeText(context, context.getString(R.string.Invalid_name), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Bookmark bookmark = files.get(position);
                    // The recent id must be found before setPath, because findRecordId matches on
                    // the old path and would miss the row afterwards.
                    int id = findRecordId(bookmark);
                    bookmark.setPath(renameFile.getPath());
                    PDFDatabase.getInstance(context).bookmarkDao().update(bookmark);

                    // update in recent
                    if (id > -1) {
                        // The recent row is rewritten with the new path under its existing id.
                        PdfFile pdfFile = new PdfFile(bookmark.getPath(), bookmark.getName(), bookmark.isLocked());
                        pdfFile.setId(id);
                        PDFDatabase.getInstance(context).pdfDao().update(pdfFile);
                        broadcastRecentFiles();
                    }

                    broadcastLoadAllFiles();
                    files.get(position).setPath(renameFile.getPath());
                    // Rebinds every row so the renamed entry shows its new file name.
                    notifyDataSetChanged();
                    FileHelper.sendLoadAllBroadcast(context);
                    Toast.makeText(context, context.getString(R.string.Successfully_renamed), Toast.LENGTH_SHORT).show();
                    dialogRename.dismiss();
                }
            }
        });
        dialogRename.show();
    }

    /**
     * Hands the path to FileHelper's lock dialog.
     */
    private void setPassword(File file) {
        FileHelper.showLockDialog(file.getPath(), context);
    }

    /**
     * Wraps the URIs in an ACTION_SEND_MULTIPLE intent with a fixed message text and the PDF MIME
     * type from resources, and shows it through the system chooser.
     */
    private void sendShareIntent(ArrayList<Uri> list) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.i_have_attached_pdfs_to_this_message));
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, list);
        // Lets the chosen app read the content URIs it receives; without this flag it could not
        // open FileProvider URIs.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setType(context.getString(R.string.pdf_type));
        context.startActivity(Intent.createChooser(shareIntent, context.getResources().getString(R.string.share_chooser)));
    }

    /**
     * Formats a byte count with decimal units, 1000 bytes per step. For example, 1,500,000 enters
     * the loop once, becoming 1500 with the unit moved to 'M', and 1500 / 1000.0 prints as "1.5
     * MB".
     */
    public String formatFileSize(long size) {
        // Values between -999 and 999 are shown as whole bytes, such as "512 B".
        if (size > -1000 && size < 1000) {
            return size + " B";
        }
        // A new StringCharacterIterator starts at its first character, so 'k' is the unit when the
        // loop below does not run: 5000 gives "5.0 kB".
        CharacterIterator iterator = new StringCharacterIterator("kMGTPE");
        // The cut-off is 999950 rather than 1000000 so that values which would round to "1000.0
        // kB" move up a unit: 999,999 becomes 999 and prints as "1.0 MB", while 999,949 prints as
        // "999.9 kB".
        while (size <= -999950 || size >= 999950) {
            size /= 1000;
            iterator.next();
        }
        // Dividing by 1000.0 here makes up the step the loop did not take, so the kept remainder
        // appears as one decimal place.
        return String.format("%.1f %cB", size / 1000.0, iterator.current());
    }

    @Override
    public void onBindViewHolder(@NonNull FileViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // The language is applied on every bind, before any string lookups for this row.
        LanguageUtils.applyLanguage(context);
        // Empty entries show only their path, and tapping them only shows a toast; size, date,
        // lock icon and the button listeners are not set for them.
        if (files.get(position).empty) {
            holder.nameView.setText(files.get(position).getPath());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(context, "File empty", Toast.LENGTH_LONG).show();
                }
            });
        } else {
            try {
                // File.length gives the size in bytes, which formatFileSize turns into a display
                // string.
                String fileSize = formatFileSize(new File(files.get(position).getPath()).length());
                holder.sizeView.setText(fileSize);
            } catch (Exception e) {
                // If reading or formatting the size throws, the row shows a fixed "0 kb" instead.
                holder.sizeView.setText("0 kb");
            }

            try {
                Date date = new Date();
                date.setTime(new File(files.get(position).getPath()).lastModified());
                // Dates are shown as day-month-year with a four-digit year.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
                String dateString = simpleDateFormat.format(date);
                holder.dateView.setText(dateString);
            } catch (Exception e) {
                // If reading the date throws, a fixed fallback date string is shown.
                holder.dateView.setText("21-02-2000");
            }

            Bookmark bookmark = files.get(position);
            File file = new File(bookmark.getPath());
            holder.nameView.setText(file.getName());
            // The lock icon is shown only for locked files; the gone state takes no space in the
            // row.
            holder.lockIcon.setVisibility(bookmark.isLocked() ? View.VISIBLE : View.GONE);
            Glide.with(context).load(R.drawable.ic_book_mark_red).into(holder.bookmarkButton);
            // This button shows the bookmark icon, and a tap removes the bookmark. Other screens
            // refresh through the bookmark broadcast.
            holder.bookmarkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Dialog dialog = new Dialog(context);
                    // The Recent tab's rows carry the recent row's id: the bookmark is found by path.
                    PDFDatabase.getInstance(context).bookmarkDao()
                            .delete(FileHelper.findBookmarkByPath(files.get(position).getPath(), context));
                    broadcastBookmarks();
                    dialog.dismiss();

                }
            });
            // The menu receives this row's bookmark and position, and its actions act on both.
            holder.menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFileMenu(bookmark, position);
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The counter goes up on every row tap and is not reset here, so only the tap
                    // that brings it to 1 takes the network branch below.
                    RatePrefs.rateDialogCount++;
                    // The "inter_file" value in the "REMOTE" preferences decides whether that
                    // branch is considered at all, with AdConfig.interFileEnabled as the default
                    // when the key is absent.
                    boolean fileInterEnabled = context.getSharedPreferences("REMOTE", Context.MODE_PRIVATE)
                            .getBoolean("inter_file", AdConfig.interFileEnabled);
                    Intent intent;
                    if (fileInterEnabled) {
                        // the interstitial is only tried when the counter is at 1
                        if (RatePrefs.rateDialogCount == 1) {
                            if (AppHelper.isNetworkAvailable(context)) {
                                // The held interstitial and a callback are passed to the ad
                                // helper; callback a records the recent row, opens the viewer,
                                // clears the holder and requests a new ad.
                                n.p().K(context, InterstitialHolder.interstitialAd, new b_2() {
                                    @Override
                                    public void a() {
                                        PdfFile pdfFile = new PdfFile(bookmark.getPath(), bookmark.getName(), bookmark.isLocked());
                                        if (!hasRecord(pdfFile)) {
                                            PDFDatabase.getInstance(context).pdfDao()
                                                    .insert(pdfFile);
                                            // broadcast
                                            broadcastRecentFiles();
                                        }

                                        Intent intent = new Intent(context, PDFViewScreen.class);
                                        intent.putExtra("path", bookmark.getPath());
                                        intent.putExtra("isLock", bookmark.isLocked());
                                        context.startActivity(intent);

                                        InterstitialHolder.interstitialAd = null;
                                        loadInterstitialAd();
                                    }

                                    @Override
                                    public void c(LoadAdError loadAdError) {
                                        // c forwards to a, so the same record and open steps also
                                        // run after a LoadAdError.
                                        a();
                                    }
                                });
                                // Returning here keeps the shared tail below from starting the
                                // viewer a second time; in this branch the callback starts it.
                                return;
                            } else {
                                // With no network the file is recorded and opened at once, the
                                // same way as in the other branches.
                                PdfFile pdfFile = new PdfFile(bookmark.getPath(), bookmark.getName(), bookmark.isLocked());
                                if (!hasRecord(pdfFile)) {
                                    // insert record
                                    PDFDatabase.getInstance(context).pdfDao()
                                            .insert(pdfFile);
                                    // broadcast
                                    broadcastRecentFiles();
                                }

                                intent = new Intent(context, PDFViewScreen.class);
                            }
                        } else {
                            // Taps after the first skip the ad path but record and open the file
                            // the same way.
                            PdfFile pdfFile = new PdfFile(bookmark.getPath(), bookmark.getName(), bookmark.isLocked());
                            if (!hasRecord(pdfFile)) {
                                // insert record
                                PDFDatabase.getInstance(context).pdfDao()
                                        .insert(pdfFile);
                                // broadcast
                                broadcastRecentFiles();
                            }

                            intent = new Intent(context, PDFViewScreen.class);
                        }
                    } else {
                        // With the remote flag off, every tap records and opens the file directly.
                        PdfFile pdfFile = new PdfFile(bookmark.getPath(), bookmark.getName(), bookmark.isLocked());
                        if (!hasRecord(pdfFile)) {
                            // insert record
                            PDFDatabase.getInstance(context).pdfDao()
                                    .insert(pdfFile);
                            // broadcast
                            broadcastRecentFiles();
                        }

                        intent = new Intent(context, PDFViewScreen.class);
                    }
                    // Shared tail for every branch that did not return: passes the path and lock
                    // state to PDFViewScreen and starts it.
                    intent.putExtra("path", bookmark.getPath());
                    intent.putExtra("isLock", bookmark.isLocked());
                    context.startActivity(intent);

                    // The held ad is cleared and a new one requested after each direct open,
                    // matching what the callback does.
                    InterstitialHolder.interstitialAd = null;
                    loadInterstitialAd();
                }
            });
        }
    }

    @NonNull
    @Override
    public FileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_list_file_pdf, parent, false);
        return new FileViewHolder(view);
    }

    public void shareFile(File file) {
        // FileProvider.getUriForFile throws IllegalArgumentException if this authority or the
        // file's directory is not set up for the provider; the resulting content URI goes into a
        // one-item list for the share intent.
        Uri fileUri = FileProvider.getUriForFile(context, "com.moh.shareFile", file);
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(fileUri);
        sendShareIntent(uris);
    }

    @Override
    public int getItemCount() {
        return files.size();
    }
}
