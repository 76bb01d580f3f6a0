/*
 * Static helpers for file screens: validating a typed file name, renaming and deleting files,
 * sharing, and opening lock or unlock dialogs. The rename and delete dialogs change the file on
 * disk, find bookmark and recent-table rows by matching the old path, update or delete those rows,
 * then send local broadcasts so listeners can reload. Name checks combine two character-class
 * tests, an edge-character test and a case-insensitive clash test against the current list.
 */
package com.pelveno.converter.maker.imagetopdf.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelveno.converter.maker.imagetopdf.MyActivity.PDFViewScreen;
import com.pelveno.converter.maker.imagetopdf.MyDataBase.PDFDatabase;
import com.pelveno.converter.maker.imagetopdf.R;
import com.pelveno.converter.maker.imagetopdf.model.Bookmark;
import com.pelveno.converter.maker.imagetopdf.model.PdfFile;
import com.pelveno.converter.maker.imagetopdf.util.PdfPasswordManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileHelper {

    /**
     * Rejoins every path segment but the last: "/sdcard/Docs/a.pdf" splits into "", "sdcard",
     * "Docs", "a.pdf", giving "/sdcard/Docs" because segment 0 adds no slash. The File returned
     * names the target whether or not renameTo succeeded, so callers check existence themselves.
     */
    public static File renameFile(File file, String newFileName){
        String parentPath = "";
        String[] pathArr = file.getAbsolutePath().split("/");
        for (int i = 0; i < pathArr.length - 1;i++){
            parentPath = parentPath + (i == 0 ? "" : "/") + pathArr[i];
        }
        File sourceFile = new File(parentPath + "/", file.getName());
        File renamedFile = new File(parentPath + "/", newFileName);
        sourceFile.renameTo(renamedFile);
        return new File(parentPath + "/" + newFileName);
    }

    /**
     * Returns the first bookmark whose path equals the argument exactly, case-sensitive; otherwise
     * a new Bookmark with id -1 signals no match.
     */
    public static Bookmark findBookmarkByPath(final String path, Context context) {
        Bookmark bookmark = new Bookmark();
        bookmark.setId(-1);
        List<Bookmark> bookmarkList = PDFDatabase.getInstance(context).bookmarkDao().getAll();
        if (bookmarkList.size() > 0) {
            for (int i = 0; i < bookmarkList.size(); i++) {
                if (bookmarkList.get(i).getPath().equals(path)) {
                    return bookmarkList.get(i);
                }
            }
            return bookmark;
        } else return bookmark;
    }

    /**
     * Same path scan, returning only the row id, or -1 when none matches.
     */
    public static int getBookmarkId(PdfFile file, Context context) {
        List<Bookmark> bookmarkList = PDFDatabase.getInstance(context).bookmarkDao().getAll();
        if (bookmarkList.size() > 0) {
            for (int i = 0; i < bookmarkList.size(); i++) {
                if (bookmarkList.get(i).getPath().equals(file.getPath())) {
                    return bookmarkList.get(i).getId();
                }
            }
        }
        return -1;
    }

    /**
     * True when at least one character lies outside the strict set, so "a-" passes and "--" or
     * "()" fails. The matches("") test skips any empty piece the split yields.
     */
    public static boolean hasValidChars(String value) {
        String[] chars = value.split("");
        if (chars.length > 0) {
            for (int i = 0; i < chars.length; i++) {
                if (!chars[i].matches("") && hasNoStrictSpecialChars(chars[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Everything is checked on the trimmed value, and the blank check runs first because
     * hasBadEdgeChar needs at least one character. Example: "my-notes" passes unless a listed file
     * is named My-Notes.pdf, while "notes." fails on the dot and "a  b" on the double space.
     */
    public static boolean validateName(Context context, String value, List<PdfFile> fileList) {
        if (value.trim().length() < 1) {
            Toast.makeText(context, context.getString(R.string.Empty_name), Toast.LENGTH_SHORT).show();
            return false;
        } else if (!hasNoSpecialChars(value.trim()) || value.trim().contains("  ") || !hasValidChars(value.trim()) || nameExists(value.trim(), fileList)
                || hasBadEdgeChar(value.trim())) {
            Toast.makeText(context, context.getString(R.string.Invalid_name), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Compares each listed name's part before its first dot, lowercased, with the lowercased
     * candidate, so "Report.v2.pdf" clashes with "report". A null or empty list never clashes.
     */
    public static boolean nameExists(String name, List<PdfFile> fileList) {
        if (fileList != null && fileList.size() > 0) {
            ArrayList<PdfFile> temps = new ArrayList<>();
            temps.addAll(fileList);
            for (int i = 0; i < temps.size(); i++) {
                String fName = new File(temps.get(i).getPath()).getName().split("\\.")[0].toLowerCase();
                if (fName.equals(name.toLowerCase())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static PdfFile findRecentByPath(final String path, Context context) {
        PdfFile file = new PdfFile();
        file.setId(-1);
        List<PdfFile> fileList = PDFDatabase.getInstance(context).pdfDao().getAll();
        if (fileList.size() > 0) {
            for (int i = 0; i < fileList.size(); i++) {
                if (fileList.get(i).getPath().equals(path)) {
                    return fileList.get(i);
                }
            }
            return file;
        } else return file;
    }

    /**
     * Same lookup as getBookmarkId, but on the recent-files table; -1 means no row.
     */
    public static int getRecentId(PdfFile file, Context context) {
        List<PdfFile> fileList = PDFDatabase.getInstance(context).pdfDao().getAll();
        if (fileList.size() > 0) {
            for (int i = 0; i < fileList.size(); i++) {
                if (fileList.get(i).getPath().equals(file.getPath())) {
                    return fileList.get(i).getId();
                }
            }
        }
        return -1;
    }

    /**
     * Checks only the first and last character for hyphen, underscore or space. An empty argument
     * would make substring throw.
     */
    public static boolean hasBadEdgeChar(String value) {
        return (value.substring(0, 1).matches("-") || value.substring(0, 1).matches("_") || value.substring(0, 1).matches(" "))
                || (value.substring(value.length() - 1, value.length()).matches("-") || value.substring(value.length() - 1, value.length()).matches("_") || value.substring(value.length() - 1, value.length()).matches(" "));

    }

    /**
     * The PdfFile is taken from the list when the dialog opens. If setup throws, for example
     * because pos is outside the list, no dialog appears and nothing is reported.
     */
    public static void showDeleteDialog(Context context, File file, int pos, List<PdfFile> pdfFiles, int fromView) {
        try {
            PdfFile pdf = pdfFiles.get(pos);
            final Dialog dialog = new Dialog(context);
            dialog.setContentView(R.layout.dialog_delete_file);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            final TextView btnCancel = dialog.findViewById(R.id.btn_cancel);
            final TextView btnDelete = dialog.findViewById(R.id.btn_delete);

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A file already missing gets no toast and no table change; the dialog only
                    // closes.
                    if (file.exists()) {
                        if (file.delete()) {
                            // Ids come from the file's path; -1 means that table holds no row, so
                            // its delete and broadcast are skipped.
                            int bookmarkId = getBookmarkId(pdf, context);
                            int fileId = getRecentId(pdf, context);

                            if (fileId > -1) {
                                pdf.setId(fileId);
                                PDFDatabase.getInstance(context).pdfDao().delete(pdf);
                                sendLoadRecentBroadcast(context);
                            }

                            if (bookmarkId > -1) {
                                PdfFile pdfFile = pdfFiles.get(pos);
                                Bookmark bookmark = new Bookmark(pdfFile.getPath(), pdfFile.getName(), pdfFile.isLocked());
                                bookmark.setId(bookmarkId);
                                PDFDatabase.getInstance(context).bookmarkDao().delete(bookmark);
                                sendLoadBookmarkBroadcast(context);
                            }

                            sendLoadAllBroadcast(context);
                            // fromView 0 marks a call from the viewer; close_view_file lets that
                            // screen close now its file is gone.
                            if(fromView == 0) {
                                Intent closeViewIntent = new Intent("close_view_file");
                                LocalBroadcastManager.getInstance(context).sendBroadcast(closeViewIntent);
                            }
                            Toast.makeText(context, context.getString(R.string.delete_success), Toast.LENGTH_SHORT).show();

                        } else {
                            Toast.makeText(context, context.getString(R.string.delete_fail), Toast.LENGTH_SHORT).show();
                        }
                    }
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception ignored) {
        }
    }
  public static boolean isViewerOpen = false;
public static void incrementOpenCount(Context context) {

    int openCount;

    // Counter in the datafile preferences under openfile; its default of 1 means the first call
    // stores 2.
    SharedPreferences prefs = context.getSharedPreferences("datafile",Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    openCount = prefs.getInt("openfile",1);
    editor.putInt("openfile", openCount + 1);
    editor.apply();

}
    /**
     * TRUE when no listed symbol appears anywhere in the value; hyphen, underscore and parentheses
     * are allowed.
     */
    public static Boolean hasNoSpecialChars(String value) {
        Pattern pattern = Pattern.compile("[$&+,:;=\\\\?@#|/'<>.^*%!]");
        Matcher matcher = pattern.matcher(value);
        boolean hasSpecial = matcher.find();
        return hasSpecial ? Boolean.FALSE : Boolean.TRUE;
    }

    /**
     * Adds parentheses and a literal hyphen to the set. validateName uses it per character through
     * hasValidChars, so "(-)" passes hasNoSpecialChars yet fails there.
     */
    public static Boolean hasNoStrictSpecialChars(String value) {
        Pattern pattern = Pattern.compile("[$&+,:;=\\\\?@#|/'<>.^*%!()-]");
        Matcher matcher = pattern.matcher(value);
        boolean hasSpecial = matcher.find();
        return hasSpecial ? Boolean.FALSE : Boolean.TRUE;
    }

    /**
     * These local broadcasts carry only an action name and no extras, so receivers must re-read
     * data themselves.
     */
    public static void sendLoadAllBroadcast(Context context) {
        Intent intent = new Intent("load_all_file");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendLoadRecentBroadcast(Context context) {
        Intent intent = new Intent("load_recently_file");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendLoadBookmarkBroadcast(Context context) {
        Intent intent = new Intent("load_bookmark_file");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
    /**
     * The context must be an Activity because it is cast; showLockDialog has the same rule.
     */
    public static void showUnlockDialog(String path, Context context){
        PdfPasswordManager pdfPasswordManager = new PdfPasswordManager((Activity) context);
        pdfPasswordManager.showUnlockDialog(path, null);
    }

    /**
     * The last four characters of the current name become the extension (".pdf" from "a.pdf"). Any
     * exception in the confirm handler, such as a name shorter than four characters, is swallowed
     * and the dialog stays open.
     */
    public static void showRenameDialog(Context context, File file, int pos, List<PdfFile> pdfFiles, int fromView) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_rename_file);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        final TextView btnCancel = dialog.findViewById(R.id.btn_cancel);
        final TextView btnConfirm = dialog.findViewById(R.id.btn_confirm);
        final EditText edtFileName = dialog.findViewById(R.id.edt_rename);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               dialog.dismiss();
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String fileName = file.getName();
                    String ext = fileName.substring(fileName.length() - 4, fileName.length());
                    String inputName = edtFileName.getText().toString().trim();
                    // validateName shows its own toast on failure, and the dialog stays open for
                    // another try.
                    if (validateName(context, inputName, pdfFiles)) {
                        File renamedFile = renameFile(file, inputName + ext);
                        // Counts the rename as done only if the old file is gone and the new one
                        // exists.
                        if (file.exists() || !renamedFile.exists()) {
                            Toast.makeText(context, context.getString(R.string.Invalid_name), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        PdfFile pdf = pdfFiles.get(pos);
                        // Both lookups must run before setPath below, since they match on the old
                        // path and would return -1 afterwards.
                        int bookmarkId = getBookmarkId(pdf, context);
                        int fileId = getRecentId(pdf, context);

                        pdf.setPath(renamedFile.getPath());

                        if (bookmarkId > -1) {
                            Bookmark bookmark = new Bookmark(pdf.getPath(), pdf.getName(), pdf.isLocked());
                            bookmark.setId(bookmarkId);
                            PDFDatabase.getInstance(context).bookmarkDao().update(bookmark);
                            sendLoadBookmarkBroadcast(context);
                        }

                        if (fileId > -1) {
                            pdf.setId(fileId);
                            PDFDatabase.getInstance(context).pdfDao().update(pdf);
                            sendLoadRecentBroadcast(context);
                        }

                        sendLoadAllBroadcast(context);
                        pdfFiles.get(pos).setPath(renamedFile.getPath());
                        if(fromView == 0){
                            // Tells the viewer screen that opened this dialog, so its own title
                            // and path follow the rename.
                            ((PDFViewScreen) context).onFileRenamed(renamedFile);
                        }
                        Toast.makeText(context, context.getString(R.string.Successfully_renamed), Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                } catch (Exception ignored) {
                }
            }
        });
        dialog.show();
    }
    public static void showLockDialog(String path, Context context){
        PdfPasswordManager pdfPasswordManager = new PdfPasswordManager((Activity) context);
        pdfPasswordManager.showLockDialog(path, null);
    }

    /**
     * The authority must match a FileProvider declared for this app, with the file under its
     * configured paths, or getUriForFile throws.
     */
    public static void shareFile(Context context, File file){
        Uri fileUri = FileProvider.getUriForFile(context, "com.moh.shareFile", file);
        ArrayList<Uri> files = new ArrayList<Uri>();
        files.add(fileUri);
        sendMultipleFiles(context,files);
    }

    private static void sendMultipleFiles(Context context, ArrayList<Uri> fileUrls) {

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.i_have_attached_pdfs_to_this_message));
        shareIntent.putParcelableArrayListExtra(
                Intent.EXTRA_STREAM,
                fileUrls);

        // Lets the chosen app read the content URIs, which it could not open without this grant.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setType(context.getString(R.string.pdf_type));

        context.startActivity(Intent.createChooser(shareIntent, context.getResources().getString(R.string.share_chooser)));
    }
}
