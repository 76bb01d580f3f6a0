/*
 * Shows a list of PDF entries in a RecyclerView and handles every action a row offers. Each row
 * shows the file's name, size, modification date, lock state and bookmark state. Tapping a row
 * hands off to OpenPdfClickListener, the bookmark icon toggles a bookmark row, and the menu icon
 * opens a full-screen menu. That menu launches the combine, split and extract screens, toggles the
 * bookmark or password, and shares, renames or deletes the file. Bookmark and recent state live in
 * PDFDatabase tables and are found by matching the file path. After changing the database, the
 * adapter sends local broadcasts so receivers registered for those actions can reload their lists.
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
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.pelveno.converter.maker.imagetopdf.MyActivity.CombineSelectScreen;
import com.pelveno.converter.maker.imagetopdf.MyActivity.ExportSplitScreen;
import com.pelveno.converter.maker.imagetopdf.MyActivity.ExtractFilePDFEditScreen;
import com.pelveno.converter.maker.imagetopdf.MyActivity.HomeScreen;
import com.pelveno.converter.maker.imagetopdf.MyDataBase.PDFDatabase;
import com.pelveno.converter.maker.imagetopdf.R;
import com.pelveno.converter.maker.imagetopdf.helper.AdConfig;
import com.pelveno.converter.maker.imagetopdf.helper.FileHelper;
import com.pelveno.converter.maker.imagetopdf.model.Bookmark;
import com.pelveno.converter.maker.imagetopdf.model.PdfFile;
import com.pelveno.converter.maker.imagetopdf.MyLanguage.LanguageUtils;
import com.pelveno.converter.maker.imagetopdf.helper.InterstitialHolder;

import sdk.ads.core.callback.AdLoadCallback;

import java.io.File;
import java.text.CharacterIterator;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.FileViewHolder> {
    /**
     * Used for inflating rows, building dialogs, reaching the database, sending broadcasts and
     * starting activities, so it must be able to start activities and show dialogs.
     */
    Context context;
    /**
     * The caller's list reference is kept as is, so the adapter and the caller see each other's
     * changes to it; rows are addressed by their index in this list.
     */
    List<PdfFile> files;

    public FileListAdapter(Context context, List<PdfFile> files) {
        this.context = context;
        this.files = files;
    }

    @NonNull

    @Override
    public FileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Rows are inflated with attachToRoot false because RecyclerView attaches the returned
        // view itself.
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_list_file_pdf, parent, false);
        return new FileViewHolder(view);
    }

    // kiem tra bookmark
    private boolean isBookmarked(PdfFile pdfFile) {
        // Loads the whole bookmark table on each call and scans it in order; an entry counts as
        // bookmarked when a stored path equals its path exactly, so the same file under a
        // differently written path does not match.
        List<Bookmark> bookmarks = PDFDatabase.getInstance(context).
                bookmarkDao().getAll();
        boolean isBookmarked = false;
        if (bookmarks.size() > 0) {
            for (int i = 0; i < bookmarks.size(); i++) {
                if (bookmarks.get(i).getPath().equals(pdfFile.getPath())) {
                    isBookmarked = true;
                    break;
                }
            }
        }
        return isBookmarked;
    }

    /**
     * Returns the row id of the first bookmark whose path equals the entry's path, or -1 when
     * there is none. Callers use the sign of the result both as the "is bookmarked" test and as
     * the id for delete or update.
     */
    private int getBookmarkId(PdfFile pdfFile) {
        int id = -1;
        List<Bookmark> bookmarks = PDFDatabase.getInstance(context).
                bookmarkDao().getAll();
        if (bookmarks.size() > 0) {
            for (int i = 0; i < bookmarks.size(); i++) {
                if (bookmarks.get(i).getPath().equals(pdfFile.getPath())) {
                    id = bookmarks.get(i).getId();
                    break;
                }
            }
        }
        return id;
    }


    // kiem tra file co ton tai trong recent khong
    final boolean isInRecent(PdfFile pdfFile) {
        // Scans the full recent table by exact path match; package-visible because
        // OpenPdfClickListener and OpenPdfAdCallback call it before inserting a file into recent,
        // which keeps that table free of duplicate paths.
        List<PdfFile> recentFiles = PDFDatabase
                .getInstance(context).pdfDao().getAll();
        boolean isInRecent = false;
        if (recentFiles.size() > 0) {
            for (int i = 0; i < recentFiles.size(); i++) {
                if (recentFiles.get(i).getPath().equals(pdfFile.getPath())) {
                    isInRecent = true;
                    break;
                }
            }
        }
        return isInRecent;
    }

    private void showFileMenu(PdfFile pdfFile, int position, FileViewHolder holder) {
        // The one-element array gives the anonymous listeners below a fixed reference through
        // which they dismiss this dialog.
        final Dialog[] dialog = {new Dialog(context)};
        dialog[0].setContentView(R.layout.dialog_menu_pdf);
        // A transparent window background plus MATCH_PARENT size lets the dialog layout fill the
        // screen with its own drawn shape.
        dialog[0].getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog[0].getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        ImageView btnClose = dialog[0].findViewById(R.id.close_menu);
        TextView tvMenuName = dialog[0].findViewById(R.id.tv_menu_name);
        TextView tvBookmark = dialog[0].findViewById(R.id.tv_bookmark);
        ImageView imgCloud = dialog[0].findViewById(R.id.menu_cloud);
        ImageView imgPrinter = dialog[0].findViewById(R.id.menu_printer);
        LinearLayout lnBookmark = dialog[0].findViewById(R.id.ll_bookmark);
        LinearLayout lnSetPass = dialog[0].findViewById(R.id.ll_delete_password);
        LinearLayout lnShare = dialog[0].findViewById(R.id.ll_share);
        LinearLayout lnRename = dialog[0].findViewById(R.id.ll_rename);
        LinearLayout lnDelete = dialog[0].findViewById(R.id.ll_delete_file);
        ImageView imgBookmark = dialog[0].findViewById(R.id.img_bookmark);
        ImageView imgSetPass = dialog[0].findViewById(R.id.img_look);
        TextView tvPassFile = dialog[0].findViewById(R.id.tv_password);
        LinearLayout llPassword = dialog[0].findViewById(R.id.ll_menu_unlock);
        LinearLayout llCombine = dialog[0].findViewById(R.id.ll_menu_combine);
        LinearLayout llSplit = dialog[0].findViewById(R.id.ll_menu_split);
        LinearLayout llExDoc = dialog[0].findViewById(R.id.ll_menu_ex_doc);
        LinearLayout llExImg = dialog[0].findViewById(R.id.ll_menu_ex_image);

        llCombine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Combine starts without the current path, so the combine screen chooses its own
                // files.
                Intent intent = new Intent(context, CombineSelectScreen.class);
                context.startActivity(intent);
                dialog[0].dismiss();
            }
        });

        llSplit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ExportSplitScreen.class);
                intent.putExtra("path", pdfFile.getPath());
                context.startActivity(intent);
                dialog[0].dismiss();
            }
        });

        llExDoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same extract screen serves both extract actions; the isDoc extra is true
                // here and false for the image action below.
                Intent intent = new Intent(context, ExtractFilePDFEditScreen.class);
                intent.putExtra("path", pdfFile.getPath());
                intent.putExtra("isDoc", true);
                context.startActivity(intent);
                dialog[0].dismiss();
            }
        });

        llExImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ExtractFilePDFEditScreen.class);
                intent.putExtra("path", pdfFile.getPath());
                intent.putExtra("isDoc", false);
                context.startActivity(intent);
               dialog[0].dismiss();
            }
        });

        // The row with id ll_menu_unlock is shown only for files that are not locked.
        llPassword.setVisibility(pdfFile.isLocked() ? View.GONE : View.VISIBLE);
        // Built once when the menu opens; the share, password, rename and delete actions all work
        // on this File, so they use the path as it was at that moment.
        File file = new File(pdfFile.getPath());
        tvMenuName.setText(file.getName());


        // Labels and icons reflect the state read from the database now, so the menu offers the
        // opposite action: delete for a bookmarked file, set for one that is not.
        if (isBookmarked(pdfFile)) {
            tvBookmark.setText(context.getString(R.string.delete_bookmark));
            Glide.with(context).load(R.drawable.ic_un_bookmark).into(imgBookmark);
        } else {
            tvBookmark.setText(context.getString(R.string.set_bookmark));
            Glide.with(context).load(R.drawable.ic_bookmark_pdf).into(imgBookmark);
        }

        if (pdfFile.isLocked()) {
            tvPassFile.setText(context.getString(R.string.Delete_Password));
            Glide.with(context).load(R.drawable.ic_lock_open_menu).into(imgSetPass);
        } else {
            tvPassFile.setText(context.getString(R.string.Set_Password));
            Glide.with(context).load(R.drawable.ic_lock_un_open_menu).into(imgSetPass);
        }

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog[0].dismiss();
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


        lnBookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A result of -1 means no bookmark exists and one is inserted; otherwise the new
                // Bookmark is given the stored id so the dao deletes that exact row.
                int id = getBookmarkId(pdfFile);
                Bookmark bookmarkFile = new Bookmark(pdfFile.getPath(),
                        pdfFile.getName(), pdfFile.isLocked());
                if (id > -1) {
                    bookmarkFile.setId(id);
                    PDFDatabase.getInstance(context)
                            .bookmarkDao().delete(bookmarkFile);

                    // The row icon is changed directly through the captured holder;
                    // ic_book_mark_red2 marks a row as not bookmarked and ic_book_mark_red marks
                    // it as bookmarked, matching onBindViewHolder.
                    Glide.with(context).load(R.drawable.ic_book_mark_red2).into(holder.bookmarkIcon);
                } else {
                    PDFDatabase.getInstance(context)
                            .bookmarkDao().insert(bookmarkFile);

                    Glide.with(context).load(R.drawable.ic_book_mark_red).into(holder.bookmarkIcon);
                }
                sendBookmarkBroadcast();
                dialog[0].dismiss();
            }
        });

        lnSetPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both branches only open a dialog from FileHelper; the menu closes at once and
                // does not wait for the lock or unlock result.
                if (pdfFile.isLocked()) {
                    removePassword(file);
                } else {
                    setPassword(file);
                }
                dialog[0].dismiss();
            }
        });

        lnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppOpenManager.G().A(HomeScreen.class);
                shareFile(file);
                dialog[0].dismiss();
            }
        });

        lnRename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRenameDialog(file, position);
                dialog[0].dismiss();
            }
        });

        lnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeleteDialog(file, position);
                dialog[0].dismiss();
            }
        });

        dialog[0].show();
    }


    /**
     * Asks for confirmation, then deletes the file from disk, removes its recent row and removes
     * any bookmark for the same path.
     */
    private void showDeleteDialog(File file, int position) {
        final Dialog[] dialog = {new Dialog(context)};
        dialog[0].setContentView(R.layout.dialog_delete_file);
        dialog[0].getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog[0].getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView tvCancel = dialog[0].findViewById(R.id.btn_cancel);
        TextView tvDelete = dialog[0].findViewById(R.id.btn_delete);


        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog[0].dismiss();
            }
        });

        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the file is already gone from disk, the else branch still removes its
                // recent row, so stale entries can be cleared.
                if (file.exists()) {
                    if (file.delete()) {
                        // The broadcasts and success toast depend on the dao reporting at least
                        // one removed row. A file that was never in recent is deleted silently.
                        // The scanned entry has no row id: the dao deletes by the recent row's id.
                        files.get(position).setId(FileHelper.getRecentId(files.get(position), context));
                        if (PDFDatabase.getInstance(context)
                                .pdfDao().delete(files.get(position)) > 0) {
                            sendRecentFilesBroadcast();

                            sendLoadAllFilesBroadcast();

                            Toast.makeText(context,
                                    context.getString(R.string.delete_success),
                                    Toast.LENGTH_SHORT).show();
                        }

                        // Runs after a successful disk delete whether or not a recent row was
                        // removed; the bookmark is found by path and deleted by its id.
                        PdfFile pdfFileSelect = files.get(position);
                        int id = getBookmarkId(pdfFileSelect);
                        if (id > -1) {
                            Bookmark bookmarkFile = new Bookmark(pdfFileSelect.getPath(),
                                    pdfFileSelect.getName(), pdfFileSelect.isLocked());
                            bookmarkFile.setId(id);
                            PDFDatabase.getInstance(context)
                                    .bookmarkDao().delete(bookmarkFile);
                            sendBookmarkBroadcast();
                        }
                    } else {
                        // When the disk delete fails, the method returns before the dismiss below,
                        // so the confirmation dialog stays open.
                        Toast.makeText(context,
                                context.getString(R.string.delete_fail),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    files.get(position).setId(FileHelper.getRecentId(files.get(position), context));
                    if (PDFDatabase.getInstance(context)
                            .pdfDao().delete(files.get(position)) > 0) {

                        sendRecentFilesBroadcast();

                        sendLoadAllFilesBroadcast();

                        Toast.makeText(context,
                                context.getString(R.string.delete_success),
                                Toast.LENGTH_SHORT).show();
                    }
                }
                dialog[0].dismiss();
            }
        });

        dialog[0].show();
    }

    // load ads interstitial
    final void loadInterstitialAd() {
        // Nothing is requested when an ad is already held, so the ad in the shared
        // InterstitialHolder field is reused until someone sets it to null.
        if (InterstitialHolder.interstitialAd == null) {
            com.amazic.ads.util.n.p().B(context, AdConfig.interstitialId, new AdLoadCallback() {
                @Override
                public void onInterstitialLoaded(@NonNull InterstitialAd interstitialAd) {
                    super.onInterstitialLoaded(interstitialAd);
                    // Stores the loaded ad in the static holder, where the open-PDF click path
                    // reads it.
                    InterstitialHolder.interstitialAd = interstitialAd;
                }
            });
        }
    }

    private void sendLoadAllFilesBroadcast() {
        // These three senders go through LocalBroadcastManager, so only receivers in this process
        // registered for the same action string get them.
        Intent intentLoadAll = new Intent("load_all_file");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intentLoadAll);
    }

    final void sendRecentFilesBroadcast() {
        Intent intentRecent = new Intent("load_recently_file");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intentRecent);
    }

    private void sendBookmarkBroadcast() {
        Intent intentBookmark = new Intent("load_bookmark_file");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intentBookmark);
    }

    // remove password
    private void removePassword(File file) {
        // Unlocking is handed to FileHelper with the path only; this adapter does not change
        // pdfFile.isLocked afterwards.
        FileHelper.showUnlockDialog(file.getPath(), context);
    }

    // dialog rename file
    private void showRenameDialog(File file, int position) {
        // A plain local Dialog works here because the listeners only read it and never reassign
        // it.
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_rename_file);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView btnCancel = dialog.findViewById(R.id.btn_cancel);
        TextView btnRename = dialog.findViewById(R.id.btn_confirm);
        EditText newName = dialog.findViewById(R.id.edt_rename);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnRename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes the last four characters of the current name as the extension, so
                // "report.pdf" keeps ".pdf" and a typed name "summary" becomes "summary.pdf".
                String extension = file.getName().substring(
                        file.getName().length() - 4,
                        file.getName().length());
                // The typed name is trimmed, and validateName is given the current list together
                // with the name.
                String name = newName.getText().toString().trim();
                if (FileHelper.validateName(
                        context,
                        name,
                        files)) {
                    File newFile = FileHelper.renameFile(file, name + extension);
                    // The rename counts as done only when the old path no longer exists and the
                    // new path does; otherwise the dialog stays open with an invalid-name message.
                    if (file.exists() || !newFile.exists()) {
                        Toast.makeText(context, context.getString(R.string.Invalid_name), Toast.LENGTH_SHORT).show();
                        return;
                    }


                    PdfFile pdfFileSelect = files.get(position);
                    // The bookmark id and recent id are both looked up before setPath below, while
                    // the entry still holds the old path that those tables were keyed by.
                    int id = getBookmarkId(pdfFileSelect);
                    pdfFileSelect.setId(FileHelper.getRecentId(pdfFileSelect, context));

                    pdfFileSelect.setPath(newFile.getPath());

                    // Updates the recent row in place by its id, so that row now carries the new
                    // path.
                    PDFDatabase.getInstance(context)
                            .pdfDao().update(pdfFileSelect);

                    if (id > -1) {
                        // The bookmark is rewritten under its old id with the new path, keeping
                        // the bookmark after the rename.
                        Bookmark bookmarkFile = new Bookmark(pdfFileSelect.getPath(),
                                pdfFileSelect.getName(), pdfFileSelect.isLocked());
                        bookmarkFile.setId(id);
                        PDFDatabase.getInstance(context)
                                .bookmarkDao().update(bookmarkFile);
                        sendBookmarkBroadcast();
                    }

                    sendLoadAllFilesBroadcast();

                    // pdfFileSelect is the same object as files.get(position), so this path is
                    // already set; notifyDataSetChanged then rebinds every row to show the new
                    // name.
                    files.get(position).setPath(newFile.getPath());
                    notifyDataSetChanged();
                    FileHelper.sendLoadAllBroadcast(context);
                    Toast.makeText(context,
                            context.getString(R.string.Successfully_renamed),
                            Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            }
        });

        dialog.show();
    }

    // set password
    private void setPassword(File file) {
        FileHelper.showLockDialog(file.getPath(), context);
    }

    /**
     * Uses ACTION_SEND_MULTIPLE even for one file, passing the URIs as EXTRA_STREAM with a read
     * grant so the receiving app can open the content URIs.
     */
    private void shareFiles(ArrayList<Uri> files) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.putExtra(Intent.EXTRA_TEXT,
                context.getString(R.string.i_have_attached_pdfs_to_this_message));
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setType(context.getString(R.string.pdf_type));
        context.startActivity(Intent.createChooser(intent,
                context.getResources().getString(R.string.share_chooser)));
    }

    /**
     * Uses decimal (1000-based) units. For 1,234,567 the loop divides once to 1234 and moves the
     * iterator from 'k' to 'M', giving "1.2 MB". The 999,950 limit prevents output like "1000.0
     * kB": 999,949 gives "999.9 kB", but 999,950 moves up and gives "1.0 MB". Negative sizes are
     * handled symmetrically. String.format uses the default locale, so the decimal mark may be a
     * comma.
     */
    public String formatFileSize(long size) {
        if (-1000 < size && size < 1000) {
            return size + " B";
        }
        CharacterIterator ci = new StringCharacterIterator("kMGTPE");
        while (size <= -999_950 || size >= 999_950) {
            size /= 1000;
            ci.next();
        }
        return String.format("%.1f %cB", size / 1000.0, ci.current());
    }

    @Override
    public void onBindViewHolder(@NonNull FileViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // The language setting is applied to the context on every bind, before any text or string
        // resources are loaded for the row.
        LanguageUtils.applyLanguage(context);
        // Entries flagged empty show their raw path as the name, and a tap only shows a toast;
        // size, date, icons and their listeners are not set in this branch.
        if (files.get(position).empty) {
            holder.fileName.setText(files.get(position).path);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(context, "File empty", Toast.LENGTH_LONG).show();
                }
            });
        } else {

            try {
                // File.length returns 0 for a path that does not exist, which formats as "0 B";
                // the catch only covers exceptions thrown here.
                long length = new File(files.get(position).path).length();

                holder.sizeText.setText(formatFileSize(length));
            } catch (Exception e) {
                holder.sizeText.setText("0 kb");
            }
            try {
                Date lastModDate = new Date();
                // The modification time is shown as day-month-year; lastModified returns 0 for a
                // missing file, which formats as the epoch date rather than reaching the catch.
                lastModDate.setTime(new File(files.get(position).path).lastModified());
                @SuppressLint("SimpleDateFormat") DateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");

                holder.dateText.setText(formatter.format(lastModDate));
            } catch (Exception e) {
                holder.dateText.setText("21-02-2000");
            }

            PdfFile pdfFile = files.get(position);

            File file = new File(pdfFile.getPath());
            holder.fileName.setText(file.getName());
            holder.lockIcon.setVisibility(pdfFile.isLocked()? View.VISIBLE : View.GONE);


            // The icon shown first comes from the entry's bookmarked flag, while a later tap
            // decides by querying the bookmark table.
            if (pdfFile.bookmarked) {
                Glide.with(context).load(R.drawable.ic_book_mark_red).into(holder.bookmarkIcon);
            } else {
                Glide.with(context).load(R.drawable.ic_book_mark_red2).into(holder.bookmarkIcon);
            }

            holder.bookmarkIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A bare Dialog is shown during the database work and dismissed at the end of
                    // the handler.
                    Dialog dialog = new Dialog(context);
                    dialog.show();
                    int id = getBookmarkId(pdfFile);
                    Bookmark bookmarkFile = new Bookmark(pdfFile.getPath(),
                            pdfFile.getName(), pdfFile.isLocked());
                    if (id > -1) {
                        bookmarkFile.setId(id);
                        PDFDatabase.getInstance(context)
                                .bookmarkDao().delete(bookmarkFile);

                        sendBookmarkBroadcast();
                        Glide.with(context).load(R.drawable.ic_book_mark_red2).into(holder.bookmarkIcon);
                    } else {
                        PDFDatabase.getInstance(context)
                                .bookmarkDao().insert(bookmarkFile);

                        Glide.with(context).load(R.drawable.ic_book_mark_red).into(holder.bookmarkIcon);

                        sendBookmarkBroadcast();
                    }
                    dialog.dismiss();
                }
            });

            holder.menuIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The bind-time position is passed on; rename and delete use it to index
                    // files, so it must still point at this entry when the menu action runs.
                    showFileMenu(pdfFile, position, holder);
                }
            });

            // A new listener is made on each bind, binding the adapter and this entry, so a
            // recycled row opens the file it currently shows.
            OpenPdfClickListener openPdfClickListener = new OpenPdfClickListener(this, pdfFile);
            holder.itemView.setOnClickListener(openPdfClickListener);
        }

    }

    public void shareFile(File file) {

        // FileProvider builds a content URI under the "com.moh.shareFile" authority; this must
        // match a provider declared in the manifest, and getUriForFile throws
        // IllegalArgumentException for files outside its configured paths.
        Uri uri = FileProvider.getUriForFile(context,
                "com.moh.shareFile", file);
        ArrayList<Uri> files = new ArrayList<>();
        files.add(uri);
        shareFiles(files);
    }


    @Override
    public int getItemCount() {
        return files.size();
    }

    /**
     * Looks up row views once per holder; the size text is in the view with id number_page and the
     * bookmark icon in img_item_share.
     */
    public class FileViewHolder extends RecyclerView.ViewHolder {
        TextView fileName, sizeText;
        ImageView lockIcon, bookmarkIcon, menuIcon;
        TextView dateText;

        public FileViewHolder(@NonNull View itemView) {
            super(itemView);
            fileName = itemView.findViewById(R.id.tv_name_file_pdf);
            sizeText = itemView.findViewById(R.id.number_page);
            lockIcon = itemView.findViewById(R.id.img_look_pdf);
            bookmarkIcon = itemView.findViewById(R.id.img_item_share);
            menuIcon = itemView.findViewById(R.id.img_item_menu);
            dateText = itemView.findViewById(R.id.tvDate);
        }
    }
}
