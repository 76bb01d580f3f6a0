/*
 * Exercises the home screen's list of PDFs found on storage. home() writes three PDFs in different
 * folders and waits until the All tab shows all three. The static helpers find a tab's
 * RecyclerView, read its row names and pick a row by name, and bookmarkedPaths reads the app's
 * database directly. The tests cover search filtering, the bookmark star, renaming (with the
 * file's bookmark following it), refusal of empty or taken names, and opening files through a VIEW
 * intent sent to the splash screen, including an encrypted file that needs its password. The
 * fields report and notes are set by home() and read by the tests.
 */
package com.pelveno.converter.maker.imagetopdf;

import static com.pelveno.converter.maker.imagetopdf.TestData.storage;
import static com.pelveno.converter.maker.imagetopdf.TestData.str;
import static com.pelveno.converter.maker.imagetopdf.TestData.toast;
import static com.pelveno.converter.maker.imagetopdf.TestData.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import com.github.barteksc.pdfviewer.PDFView;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;
import com.pelveno.converter.maker.imagetopdf.MyActivity.HomeScreen;
import com.pelveno.converter.maker.imagetopdf.MyActivity.PDFViewScreen;
import com.pelveno.converter.maker.imagetopdf.MyActivity.SplashScreen;
import com.pelveno.converter.maker.imagetopdf.MyDataBase.PDFDatabase;
import com.pelveno.converter.maker.imagetopdf.fragment.AllFilesFragment;
import com.pelveno.converter.maker.imagetopdf.fragment.BookmarkFragment;
import com.pelveno.converter.maker.imagetopdf.model.Bookmark;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Issue 14: the PDFs on storage are listed, searched, bookmarked, renamed and opened from outside. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FilesTest {
  /**
   * Set by home(); tests compare database paths and file existence against it.
   */
  private File report;
  /**
   * Set by home(); its name, notes, serves as the taken name when renaming report.pdf.
   */
  private File notes;

  /** Home with report.pdf, Recipe.pdf and notes.pdf on storage, listed on the All tab. */
  private Activity home(AppLauncher app) throws Exception {
    TestData.grantStorage();
    report = TestData.pdf(new File(storage(), "Download/report.pdf"), "Report");
    TestData.pdf(new File(storage(), "Documents/Recipe.pdf"), "Recipe");
    notes = TestData.pdf(new File(storage(), "notes.pdf"), "Notes");
    Activity home = app.run(new Intent(ApplicationProvider.getApplicationContext(), HomeScreen.class), "");
    // The files sit in Download, Documents and the storage root, so a count of three means the
    // scan reached every one of them; the wait allows the list to fill asynchronously.
    assertTrue(until(() -> names(list(home, AllFilesFragment.class)).size() == 3, 10_000));
    return home;
  }

  private static RecyclerView list(Activity home, Class<? extends Fragment> tab) {
    // Returns the first fragment of the requested class that currently has a view, and the list
    // inside that view.
    for (Fragment f : ((AppCompatActivity) home).getSupportFragmentManager().getFragments()) {
      if (tab.isInstance(f) && f.getView() != null) return f.getView().findViewById(R.id.rcl_file_pdf);
    }
    // Raised when no fragment of that class has a view, for example a tab that was never opened.
    throw new AssertionError(tab.getSimpleName() + " not shown");
  }

  /** The names on the rows of a list that is shown, top to bottom. */
  private static List<String> names(RecyclerView list) {
    List<String> names = new ArrayList<>();
    // A hidden list or one without an adapter reads as empty rather than failing, so until() loops
    // keep polling.
    if (list.getVisibility() != View.VISIBLE || list.getAdapter() == null) return names;
    for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
      // Rows that are not laid out have no view holder and are skipped, so list indexes match
      // adapter positions only while every earlier row is laid out.
      RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(i);
      if (h != null) names.add(((TextView) h.itemView.findViewById(R.id.tv_name_file_pdf)).getText().toString());
    }
    return names;
  }

  private static View row(RecyclerView list, String name) {
    // Relies on names() having skipped no earlier row, so the index doubles as the adapter
    // position.
    int i = names(list).indexOf(name);
    assertTrue(name + " listed", i >= 0);
    return list.findViewHolderForAdapterPosition(i).itemView;
  }

  private static List<String> bookmarkedPaths() {
    List<String> paths = new ArrayList<>();
    // The bookmarks are read straight from the database, so the check does not depend on what the
    // Bookmark tab shows.
    for (Bookmark b : PDFDatabase.getInstance(ApplicationProvider.getApplicationContext()).bookmarkDao().getAll()) {
      paths.add(b.getPath());
    }
    return paths;
  }

  @Test
  public void searchNarrowsTheAllTab() throws Exception {
    AppLauncher app = new AppLauncher();
    Activity home = home(app);
    // The expected order is by name ignoring case (notes, Recipe, report); plain code-point order
    // would put Recipe.pdf first.
    assertEquals(Arrays.asList("notes.pdf", "Recipe.pdf", "report.pdf"), names(list(home, AllFilesFragment.class)));

    // "re" matches Recipe.pdf and report.pdf but not notes.pdf, so the match ignores case.
    app.play("click:img_search;type:edt_search_pdf=re");
    assertTrue(until(() -> names(list(home, AllFilesFragment.class)).equals(Arrays.asList("Recipe.pdf", "report.pdf")), 10_000));
  }

  @Test
  public void bookmarkToggleAddsAndRemovesTheRow() throws Exception {
    AppLauncher app = new AppLauncher();
    Activity home = home(app);
    // The star is the row's img_item_share view; the same view is clicked on and off below.
    View star = row(list(home, AllFilesFragment.class), "report.pdf").findViewById(R.id.img_item_share);
    star.performClick();
    AppLauncher.idle(0);
    assertTrue(bookmarkedPaths().contains(report.getPath()));
    star.performClick();
    AppLauncher.idle(0);
    assertFalse(bookmarkedPaths().contains(report.getPath()));

    // The third click bookmarks the file again, so the Bookmark tab has a row to show.
    star.performClick();
    app.play("click:tv_Bookmark");
    assertTrue("Bookmark tab shows it", until(() -> names(list(home, BookmarkFragment.class)).contains("report.pdf"), 10_000));
  }

  @Test
  public void renameMovesTheFileAndItsBookmark() throws Exception {
    AppLauncher app = new AppLauncher();
    Activity home = home(app);
    RecyclerView all = list(home, AllFilesFragment.class);
    // The file is bookmarked first, so there is a database entry for the rename to move.
    row(all, "report.pdf").findViewById(R.id.img_item_share).performClick();
    row(all, "report.pdf").findViewById(R.id.img_item_menu).performClick();
    // The name is typed without an extension; the test expects summary.pdf in the same folder as
    // report.pdf.
    app.play("click:ll_rename;type:edt_rename=summary;click:btn_confirm");

    // Both the old and the new path are checked, on disk and in the bookmarks, so a copy that
    // leaves the old file or the old bookmark behind fails.
    File renamed = new File(report.getParentFile(), "summary.pdf");
    assertTrue(renamed.exists());
    assertFalse(report.exists());
    assertTrue("the bookmark follows", bookmarkedPaths().contains(renamed.getPath()));
    assertFalse(bookmarkedPaths().contains(report.getPath()));
  }

  @Test
  public void emptyOrTakenNameIsRefused() throws Exception {
    AppLauncher app = new AppLauncher();
    Activity home = home(app);
    row(list(home, AllFilesFragment.class), "report.pdf").findViewById(R.id.img_item_menu).performClick();
    app.play("click:ll_rename;type:edt_rename=;click:btn_confirm");
    assertEquals(str(R.string.Empty_name), toast());
    // notes.pdf lives in the storage root while report.pdf is in Download, so the taken-name check
    // looks across folders.
    app.play("type:edt_rename=notes;click:btn_confirm");
    assertEquals(str(R.string.Invalid_name), toast());
    // Neither refused name may touch either file.
    assertTrue(report.exists());
    assertTrue(notes.exists());
  }

  @Test
  public void viewIntentOpensTheViewer() throws Exception {
    File shared = TestData.pdf(new File(storage(), "Download/shared.pdf"), "Shared one", "Shared two");
    Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(shared))
        .setClass(ApplicationProvider.getApplicationContext(), SplashScreen.class);

    // "wait:6000" lets the splash screen hand over before the activity on top is returned.
    Activity viewer = new AppLauncher().run(view, "wait:6000");
    assertEquals(PDFViewScreen.class, viewer.getClass());
    PDFView pdfView = viewer.findViewById(R.id.pdfView);
    assertTrue(until(() -> pdfView.getPageCount() == 2, 5_000));
  }

  @Test
  public void viewIntentOfALockedFileAsksForItsPassword() throws Exception {
    File plain = TestData.pdf(new File(storage(), "Download/plain.pdf"), "Locked one");
    File shared = new File(storage(), "Download/locked.pdf");
    try (FileOutputStream out = new FileOutputStream(shared)) {
      PdfStamper stamper = new PdfStamper(new PdfReader(plain.getPath()), out);
      // The user password is s3cret and the owner password is owner, with AES-128 and printing
      // allowed.
      stamper.setEncryption("s3cret".getBytes(), "owner".getBytes(), PdfWriter.ALLOW_PRINTING, PdfWriter.ENCRYPTION_AES_128);
      stamper.close();
    }
    Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(shared))
        .setClass(ApplicationProvider.getApplicationContext(), SplashScreen.class);

    AppLauncher app = new AppLauncher();
    Activity viewer = app.run(view, "wait:6000");
    assertEquals(PDFViewScreen.class, viewer.getClass());
    assertTrue("the viewer asks for the password", ShadowDialog.getLatestDialog().isShowing());
    app.play("type:edt_password=s3cret;click:btn_confirm");
    // The single page appears only after the right password is entered in the dialog.
    assertEquals(1, ((PDFView) viewer.findViewById(R.id.pdfView)).getPageCount());
  }
}
