/*
 * Shows one PDF file, named by the launching intent, in a vertical scrolling viewer with a page
 * counter, and offers go-to-page, bookmark, password, share, rename, delete, split, combine and
 * extract actions. onCreate reads the intent extras and builds the password dialog, then either
 * loads the file at once or, when the intent marks it locked, shows that dialog. The dialog's
 * confirm button loads the file with the typed password, and loadComplete or onError then closes
 * the dialog or keeps it open. The menu looks up this file's position in AllFilesFragment.allFiles
 * by path and hands it to FileHelper dialogs, while bookmark state is read from and written to
 * PDFDatabase. A local broadcast closes the screen, and static fields expose the title and page
 * views of the newest instance.
 */
package com.pelveno.converter.maker.imagetopdf.MyActivity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amazic.ads.util.AppOpenManager;
import com.amazic.ads.util.n;
import com.bumptech.glide.Glide;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.pelveno.converter.maker.imagetopdf.MyDataBase.PDFDatabase;
import com.pelveno.converter.maker.imagetopdf.MyLanguage.LanguageUtils;
import com.pelveno.converter.maker.imagetopdf.R;
import com.pelveno.converter.maker.imagetopdf.base.BasicActivity;
import com.pelveno.converter.maker.imagetopdf.fragment.AllFilesFragment;
import com.pelveno.converter.maker.imagetopdf.helper.FileHelper;
import com.pelveno.converter.maker.imagetopdf.helper.RatePrefs;
import com.pelveno.converter.maker.imagetopdf.model.Bookmark;
import com.pelveno.converter.maker.imagetopdf.model.PdfFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity itself is passed to the viewer as its load listener, and as its error listener on
 * the password path, so loadComplete and onError below run for those loads.
 */
public class PDFViewScreen extends BasicActivity implements OnPageChangeListener, OnLoadCompleteListener, OnErrorListener {
    /**
     * Static, so a newer instance of this screen overwrites it. Each instance's menu and password
     * handlers read currentPath instead.
     */
    public static String filePath = "";
    /**
     * Starts equal to filePath and is moved by onFileRenamed, so the menu and the password reload
     * keep working on the file after a rename.
     */
    private String currentPath = "";
    private ImageView backView, menuView, searchView;
    /**
     * Static and reassigned in every onCreate, so they point at the views of the most recently
     * created instance until that instance is destroyed.
     */
    public static TextView fileNameView, pageView;
    /**
     * Per-instance copies of the static views. Listeners write through them, and onDestroy
     * compares them with the statics to see whether the statics still belong to this instance.
     */
    private TextView nameText, pageText;
    private PDFView pdfView;
    /**
     * Each dialog is built once per instance and reused. The password dialog is built from
     * initViews and the go-to dialog from onCreate, so both exist before any click can reach them.
     */
    private Dialog gotoPageDialog, passwordDialog;
    /**
     * Read once from the intent extra isLock. It decides whether loading waits for a password and
     * which password label the menu shows, and nothing in this class changes it afterwards.
     */
    private boolean isLocked = false;
    /**
     * Holds the text last confirmed in the password dialog and stays empty until the first
     * confirm.
     */
    private String password = "";
    /**
     * Refreshed from the viewer on every go-to confirm, so it reflects the document loaded at that
     * moment.
     */
    private int pageCount = 0;
    /**
     * Set when the screen was opened from the splash flow. It hides the menu and makes Back open
     * HomeScreen.
     */
    boolean fromSplash = false;

    /**
     * Registered on both load paths, but each path then registers an anonymous listener that
     * writes the page counter, so this body does no work.
     */
    @Override
    public void onPageChanged(int page, int pageCount) {

    }

    // Closes this screen when another screen asks for it
    BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        // Registered in onCreate for the local action close_view_file and unregistered in
        // onDestroy.
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * Linear scan that compares paths only and returns the first matching position. It returns -1
     * when the list holds no entry with that path, for example after a rename that the list has
     * not picked up.
     */
    private int findIndexByPath(PdfFile pdfFile, List<PdfFile> allFiles) {
        for (int i = 0; i < allFiles.size(); i++) {
            PdfFile file = allFiles.get(i);
            if (file.getPath().equals(pdfFile.getPath())) {
                return i;
            }
        }

        return -1;
    }

    private void initViews() {
        Intent intent = getIntent();
        // The intent is expected to carry a path extra, because loadPdf builds a File from this
        // value straight away.
        filePath = intent.getStringExtra("path");
        currentPath = filePath;
        isLocked = intent.getBooleanExtra("isLock", false);
        fromSplash = intent.getBooleanExtra("isSplash", false);

        backView = findViewById(R.id.back_view_file);
        searchView = findViewById(R.id.search_view_file);
        menuView = findViewById(R.id.menu_view_file);
        fileNameView = findViewById(R.id.tv_name_file);
        pageView = findViewById(R.id.tv_page);
        // Both pairs point at the same views; the static pair can later be nulled or replaced by
        // another instance while these stay valid.
        nameText = fileNameView;
        pageText = pageView;
        pdfView = findViewById(R.id.pdfView);

        // Must run before loadPdf, which shows this dialog when the file is locked.
        setupPasswordDialog();

        // INVISIBLE keeps the icon's space in the layout, so the title and search icon do not
        // shift.
        if (fromSplash) {
            menuView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The unlock dialog itself lives in FileHelper; this screen only passes the path and itself as
     * the context.
     */
    private void removePassword(File file) {
        FileHelper.showUnlockDialog(file.getPath(), this);
    }

    /**
     * Called by FileHelper.showRenameDialog once this screen's file is renamed, so the title and
     * the path the menu uses follow the rename.
     */
    public void onFileRenamed(File renamedFile) {
        // Only currentPath is updated, not the static filePath, so later menu actions and password
        // reloads use the new name.
        currentPath = renamedFile.getPath();
        nameText.setText(renamedFile.getName());
    }

    /**
     * Locked files never reach the configurator here; they load only after the password dialog's
     * confirm, which uses currentPath.
     */
    private void loadPdf() {
        File file = new File(filePath);
        fileNameView.setText(file.getName());

        // A locked file is only loaded once the password has been entered
        if (isLocked) {
            if (!passwordDialog.isShowing()) {
                if (passwordDialog != null) {
                    passwordDialog.show();

                }
            }
        } else {
            // No error listener is registered on this path, so onError below is reached only
            // through password loads.
            PDFView.Configurator configurator = pdfView.fromFile(file);
            configurator.defaultPage(0);
            configurator.enableSwipe(true);
            configurator.swipeHorizontal(false);
            configurator.onPageChange(this);
            configurator.enableAnnotationRendering(true);
            configurator.onLoad(this);
            configurator.scrollHandle(new DefaultScrollHandle(this));
            configurator.autoSpacing(true);
            configurator.pageSnap(false);
            configurator.pageFling(false);
            configurator.fitEachPage(false);
            configurator.onPageChange(new OnPageChangeListener() {
                @Override
                public void onPageChanged(int page, int pageCount) {
                    // The viewer reports a zero-based page, so the first page of a 12-page file
                    // shows as 1 / 12 and the last as 12 / 12.
                    pageText.setText((page + 1) + " / " + pageCount);
                }
            });
            configurator.scrollHandle(null);
            configurator.enableAntialiasing(true);
            configurator.load();
        }
    }

    /**
     * Mirrors removePassword: FileHelper shows the lock dialog for this path.
     */
    private void setPassword(File file) {
        FileHelper.showLockDialog(file.getPath(), this);
    }

    /**
     * Uses the multi-file send action even for one file, with a chooser whose title comes from
     * resources.
     */
    private void shareFiles(ArrayList<Uri> fileUris) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.i_have_attached_pdfs_to_this_message));
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);
        // Lets the app picked in the chooser read the content URIs that FileProvider produced.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setType(getString(R.string.pdf_type));
        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_chooser)));
    }

    /**
     * Wires the header icons. The menu handler looks up the file's list position at click time, so
     * it sees the list as it stands then.
     */
    private void setupActions() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PDFViewScreen.this.onBackPressed();
            }
        });

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoPageDialog.show();
            }
        });

        menuView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The PdfFile carries only the path. That path drives the lookup, the menu title
                // and all file actions.
                PdfFile pdfFile = new PdfFile();
                pdfFile.setPath(currentPath);
                int index = findIndexByPath(pdfFile, AllFilesFragment.allFiles);
                showMenu(pdfFile, index);
            }

        });
    }

    /**
     * Loads every bookmark from the database on each call and reports whether any has exactly this
     * path.
     */
    private boolean isBookmarked(PdfFile pdfFile) {
        List<Bookmark> bookmarks = PDFDatabase.getInstance(this).bookmarkDao().getAll();
        if (bookmarks.size() > 0) {
            for (int i = 0; i < bookmarks.size(); i++) {
                if (bookmarks.get(i).getPath().equals(pdfFile.getPath())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same scan as isBookmarked, but returns the stored id of the first match, or -1 when the path
     * is not bookmarked.
     */
    private int getBookmarkId(PdfFile pdfFile) {
        List<Bookmark> bookmarks = PDFDatabase.getInstance(this).bookmarkDao().getAll();
        if (bookmarks.size() > 0) {
            for (int i = 0; i < bookmarks.size(); i++) {
                if (bookmarks.get(i).getPath().equals(pdfFile.getPath())) {
                    return bookmarks.get(i).getId();
                }
            }
        }
        return -1;
    }

    /**
     * Builds a fresh full-screen menu dialog on each call. Labels reflect the bookmark table and
     * isLocked as they are when the menu opens.
     */
    private void showMenu(PdfFile pdfFile, int index) {
        LanguageUtils.applyLanguage(this);

        Dialog menuDialog = new Dialog(this);
        menuDialog.setContentView(R.layout.dialog_menu_pdf);
        menuDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        menuDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ImageView close = menuDialog.findViewById(R.id.close_menu);
        TextView fileName = menuDialog.findViewById(R.id.tv_menu_name);
        TextView bookmark = menuDialog.findViewById(R.id.tv_bookmark);
        ImageView cloud = menuDialog.findViewById(R.id.menu_cloud);
        ImageView printer = menuDialog.findViewById(R.id.menu_printer);
        LinearLayout bookmarkView = menuDialog.findViewById(R.id.ll_bookmark);
        LinearLayout delPassw = menuDialog.findViewById(R.id.ll_delete_password);
        LinearLayout share = menuDialog.findViewById(R.id.ll_share);
        LinearLayout rename = menuDialog.findViewById(R.id.ll_rename);
        LinearLayout delete = menuDialog.findViewById(R.id.ll_delete_file);
        ImageView imgBookmark = menuDialog.findViewById(R.id.img_bookmark);
        ImageView imgLock = menuDialog.findViewById(R.id.img_look);
        TextView passwordTv = menuDialog.findViewById(R.id.tv_password);

        LinearLayout ll_menu_combine = menuDialog.findViewById(R.id.ll_menu_combine);
        LinearLayout ll_menu_split = menuDialog.findViewById(R.id.ll_menu_split);
        LinearLayout ll_menu_ex_doc = menuDialog.findViewById(R.id.ll_menu_ex_doc);
        LinearLayout ll_menu_ex_image = menuDialog.findViewById(R.id.ll_menu_ex_image);

        // Combine opens its own selection screen without passing this file's path.
        ll_menu_combine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PDFViewScreen.this, CombineSelectScreen.class);
                startActivity(intent);
                menuDialog.dismiss();
            }
        });

        ll_menu_split.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PDFViewScreen.this, ExportSplitScreen.class);
                intent.putExtra("path", pdfFile.getPath());
                startActivity(intent);
                menuDialog.dismiss();
            }
        });

        // Document and image extraction open the same screen and differ only in the isDoc extra.
        ll_menu_ex_doc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PDFViewScreen.this, ExtractFilePDFEditScreen.class);
                intent.putExtra("path", pdfFile.getPath());
                intent.putExtra("isDoc", true);
                startActivity(intent);
                menuDialog.dismiss();
            }
        });

        ll_menu_ex_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PDFViewScreen.this, ExtractFilePDFEditScreen.class);
                intent.putExtra("path", pdfFile.getPath());
                intent.putExtra("isDoc", false);
                startActivity(intent);
                menuDialog.dismiss();
            }
        });

        File file = new File(pdfFile.getPath());
        fileName.setText(file.getName());

        // The label and icon offer the opposite of the current state, so an already bookmarked
        // file shows the delete option.
        if (isBookmarked(pdfFile)) {
            bookmark.setText(getString(R.string.delete_bookmark));
            Glide.with(this).load(R.drawable.ic_un_bookmark).into(imgBookmark);
        } else {
            bookmark.setText(getString(R.string.set_bookmark));
            Glide.with(this).load(R.drawable.ic_bookmark_pdf).into(imgBookmark);
        }

        // A locked file is offered Delete Password, otherwise Set Password, matching the branch
        // taken in delPassw below.
        if (isLocked) {
            passwordTv.setText(getString(R.string.Delete_Password));
            Glide.with(this).load(R.drawable.ic_lock_open_menu).into(imgLock);
        } else {
            passwordTv.setText(getString(R.string.Set_Password));
            Glide.with(this).load(R.drawable.ic_lock_un_open_menu).into(imgLock);
        }

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuDialog.dismiss();
            }
        });

        cloud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        printer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Removes the bookmark if one exists, otherwise adds it
        bookmarkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = getBookmarkId(pdfFile);
                // A new Bookmark built from the path, name and lock flag serves both as the row to
                // insert and, with the stored id copied in, as the row to delete.
                Bookmark bookmark = new Bookmark(pdfFile.getPath(), pdfFile.getName(), isLocked);
                if (id > -1) {
                    bookmark.setId(id);
                    PDFDatabase.getInstance(PDFViewScreen.this).bookmarkDao().delete(bookmark);
                } else {
                    PDFDatabase.getInstance(PDFViewScreen.this).bookmarkDao().insert(bookmark);
                }
                // Sent after either change and before dismissing, so the FileHelper load-bookmark
                // broadcast goes out whichever branch ran.
                FileHelper.sendLoadBookmarkBroadcast(PDFViewScreen.this);
                menuDialog.dismiss();
            }
        });

        delPassw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Branches on isLocked as read at startup, the same flag that chose the menu
                // label.
                if (isLocked) {
                    removePassword(file);
                } else {
                    setPassword(file);
                }
                menuDialog.dismiss();
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppOpenManager.G().A(PDFViewScreen.class);
                shareFile(file);
                menuDialog.dismiss();
            }
        });

        rename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rename and delete get the list position found by path, which is -1 when the file
                // is not in AllFilesFragment.allFiles.
                FileHelper.showRenameDialog(PDFViewScreen.this, file, index, AllFilesFragment.allFiles, 0);
                menuDialog.dismiss();
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileHelper.showDeleteDialog(PDFViewScreen.this, file, index, AllFilesFragment.allFiles, 0);
                menuDialog.dismiss();
            }
        });

        menuDialog.show();
    }

    /**
     * The user types a one-based page number; confirm checks it against the page count the viewer
     * reports at that moment.
     */
    private void setupGotoPageDialog() {
        gotoPageDialog = new Dialog(this);
        gotoPageDialog.setContentView(R.layout.dialog_goto_page);
        gotoPageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        gotoPageDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        EditText pageEdit = gotoPageDialog.findViewById(R.id.edt_page);
        TextView cancelButton = gotoPageDialog.findViewById(R.id.btn_cancel);
        TextView confirmButton = gotoPageDialog.findViewById(R.id.btn_confirm);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoPageDialog.dismiss();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text gets its own message, distinct from text that is not a valid page.
                if (pageEdit.getText().toString().length() > 0) {
                    pageCount = pdfView.getPageCount();
                    int page;
                    try {
                        // Converts to a zero-based index: typing 5 gives 4. Text that does not
                        // parse as an int becomes -1, so it fails the range check below.
                        page = Integer.parseInt(pageEdit.getText().toString()) - 1;
                    } catch (NumberFormatException e) {
                        page = -1;
                    }
                    Log.e("page: ", pageCount + "");

                    // With 12 pages, input 12 gives 11 and jumps to the last page, input 13 gives
                    // 12 and is rejected, and input 0 gives -1 and is rejected. If the viewer
                    // reports 0 pages, every input is rejected.
                    if (page < pageCount && page >= 0) {
                        pdfView.jumpTo(page);
                        gotoPageDialog.dismiss();
                    } else {
                        Toast.makeText(PDFViewScreen.this, getString(R.string.Invalid_input), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(PDFViewScreen.this, getString(R.string.Input_empty), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    boolean passwordVisible = false;

    /**
     * Built once per instance. Its confirm button performs the only load of a locked file, and the
     * dialog stays up until loadComplete dismisses it.
     */
    private void setupPasswordDialog() {
        passwordDialog = new Dialog(this);
        passwordDialog.setContentView(R.layout.dialog_password_view_file);
        passwordDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        passwordDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Not cancelable, so Back and outside taps cannot dismiss it; the only ways out are a
        // successful load or the cancel button.
        passwordDialog.setCancelable(false);

        EditText passwordEdit = passwordDialog.findViewById(R.id.edt_password);
        TextView cancelButton = passwordDialog.findViewById(R.id.btn_cancel);
        TextView confirmButton = passwordDialog.findViewById(R.id.btn_confirm);
        ImageView eye_pass = passwordDialog.findViewById(R.id.eye_pass);

        // The flag starts false to match the masked state of the field when the dialog is built.
        passwordVisible = false;
        eye_pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordVisible = !passwordVisible;
                if (passwordVisible) {
                    Glide.with(PDFViewScreen.this).load(R.drawable.ic_view_pass_on).into(eye_pass);
                    passwordEdit.setTransformationMethod(null);
                } else {
                    Glide.with(PDFViewScreen.this).load(R.drawable.ic_view_pass_off).into(eye_pass);
                    passwordEdit.setTransformationMethod(new PasswordTransformationMethod());
                }
                // Moves the cursor to the end of the text after the display mode changes, so
                // further typing appends.
                passwordEdit.setSelection(passwordEdit.getText().length());
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordDialog.dismiss();
                // Cancelling the password closes the whole screen, because a locked file cannot be
                // shown without it.
                finish();
            }
        });

        // Each tap rebuilds the configurator and reloads the file with the typed text, including
        // an empty string. The dialog stays open here; loadComplete dismisses it, and onError leaves
        // it open for another try.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                password = passwordEdit.getText().toString();
                // Uses currentPath rather than the static filePath, which a newer instance may
                // have overwritten.
                File file = new File(currentPath);
                PDFView.Configurator configurator = pdfView.fromFile(file);
                configurator.password(password);
                configurator.defaultPage(0);
                configurator.enableSwipe(true);
                configurator.swipeHorizontal(false);
                configurator.onPageChange(PDFViewScreen.this);
                configurator.enableAnnotationRendering(true);
                configurator.onLoad(PDFViewScreen.this);
                configurator.onError(PDFViewScreen.this);
                configurator.scrollHandle(new DefaultScrollHandle(PDFViewScreen.this));
                configurator.onLoad(PDFViewScreen.this);
                configurator.onPageChange(new OnPageChangeListener() {
                    @Override
                    public void onPageChanged(int page, int pageCount) {
                        pageText.setText((page + 1) + " / " + pageCount);
                    }
                });
                configurator.scrollHandle(null);
                configurator.enableAntialiasing(true);
                configurator.load();

                if (pdfView.isShown()) {
                    pdfView.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    public void shareFile(File file) {
        // The authority must match a FileProvider declared for the app, and FileProvider throws
        // IllegalArgumentException for a file outside its configured paths.
        Uri pdfUri = FileProvider.getUriForFile(this, "com.moh.shareFile", file);

        ArrayList<Uri> filesToSend = new ArrayList<Uri>();
        filesToSend.add(pdfUri);

        shareFiles(filesToSend);
    }

    /**
     * Used for both the system Back key and the header back icon. It calls RatePrefs.markRated
     * before leaving.
     */
    @Override
    public void onBackPressed() {
        RatePrefs.markRated(PDFViewScreen.this);

        // Opened from the splash flow, this screen goes to HomeScreen before finishing; otherwise
        // it only finishes.
        if (fromSplash) {
            startActivity(new Intent(PDFViewScreen.this, HomeScreen.class));
        }
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LanguageUtils.applyLanguage(PDFViewScreen.this);
        setContentView(R.layout.activity_pdfview);
        // Set true here and cleared in onDestroy.
        FileHelper.isViewerOpen = true;
        FileHelper.incrementOpenCount(this);
        // Registered before loading so a close request that arrives while the password dialog is
        // up still finishes the screen.
        LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver, new IntentFilter("close_view_file"));
        initViews();
        loadPdf();
        setupActions();
        setupGotoPageDialog();

        n.p().v(this, getString(R.string.banner_all));
        // Sent on every open, after the load has started and the menu has been wired.
        FileHelper.sendLoadAllBroadcast(this);
        RatePrefs.isRatingShown = true;
    }

    /**
     * Cleans up dialogs, the static views and the receiver so nothing outlives this instance.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a password dialog that is still up, so it is not left attached to the finishing
        // window.
        if (passwordDialog != null && passwordDialog.isShowing()) {
            passwordDialog.cancel();
        }
        FileHelper.isViewerOpen = false;
        // Clears the statics only if they still hold this instance's views, so destroying an older
        // screen leaves a newer screen's views in place.
        if (fileNameView == nameText) {
            fileNameView = null;
        }
        if (pageView == pageText) {
            pageView = null;
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        AppOpenManager.G().D(PDFViewScreen.class);


    }

    /**
     * Runs for every load. For a locked file it closes the password dialog once the typed password
     * worked; for an unlocked file the dialog is not showing and nothing happens.
     */
    @Override
    public void loadComplete(int nbPages) {
        if (passwordDialog != null && passwordDialog.isShowing()) {
            passwordDialog.dismiss();
        }
    }

    @Override
    public void onError(Throwable t) {
        Toast.makeText(PDFViewScreen.this, getString(R.string.Incorrect_password), Toast.LENGTH_SHORT).show();
    }


}
