/*
 * Tests the extract-text path of the PDF edit screen. The screen is opened with isDoc true and the
 * PDF's path, and a from-page, a to-page and a file name are entered. The written text file is
 * then read back line by line. A second test shows that an empty or out-of-range page number only
 * produces a toast: no name dialog appears and the edit screen stays on top.
 */
package com.pelveno.converter.maker.imagetopdf;

import static com.pelveno.converter.maker.imagetopdf.TestData.outDir;
import static com.pelveno.converter.maker.imagetopdf.TestData.storage;
import static com.pelveno.converter.maker.imagetopdf.TestData.str;
import static com.pelveno.converter.maker.imagetopdf.TestData.toast;
import static com.pelveno.converter.maker.imagetopdf.TestData.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import androidx.test.core.app.ApplicationProvider;
import com.pelveno.converter.maker.imagetopdf.MyActivity.ExtractFilePDFEditScreen;
import com.pelveno.converter.maker.imagetopdf.MyActivity.ExtractFilePDFLoadingScreen;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Issue 9: the text of a page range of a PDF goes into a text file. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ExtractTextTest {

  /**
   * isDoc true asks for text; PdfToImageTest opens the same screen with false to get page images
   * instead.
   */
  private Activity openEditScreen(AppLauncher app, File pdf) throws Exception {
    Intent open = new Intent(ApplicationProvider.getApplicationContext(), ExtractFilePDFEditScreen.class)
        .putExtra("path", pdf.getPath()).putExtra("isDoc", true);
    return app.run(open, "");
  }

  @Test
  public void pagesTwoToThreeGoToATextFile() throws Exception {
    TestData.grantStorage();
    // Each page holds one distinct line, so every line of the output shows which page it came
    // from.
    File pdf = TestData.pdf(new File(storage(), "Download/three.pdf"), "Alpha first page", "Beta second page", "Gamma third page");

    AppLauncher app = new AppLauncher();
    openEditScreen(app, pdf);
    // Pages 2 to 3 of 3; the name dialog appears only after the page range is accepted.
    Activity loading = app.play("type:edt_from_page=2;type:edt_to_page=3;click:btn_export;"
        + "type:edt_name_file=Pages23;click:btn_confirm");
    assertEquals(ExtractFilePDFLoadingScreen.class, loading.getClass());

    assertTrue("extraction finishes", until(() -> loading.findViewById(R.id.rl_load_success).getVisibility() == View.VISIBLE
        || loading.findViewById(R.id.rl_load_faild).getVisibility() == View.VISIBLE, 15_000));
    File txt = new File(outDir(), "Pages23.txt");
    // Exactly two lines, with page 1 absent: the range is 1-based and includes both of its ends.
    assertEquals(Arrays.asList("Beta second page", "Gamma third page"),
        Files.readAllLines(txt.toPath(), StandardCharsets.UTF_8));
  }

  @Test
  public void emptyOrOutOfRangePagesAreRefused() throws Exception {
    TestData.grantStorage();
    File pdf = TestData.pdf(new File(storage(), "Download/three.pdf"), "Alpha", "Beta", "Gamma");
    AppLauncher app = new AppLauncher();
    Activity edit = openEditScreen(app, pdf);

    // An empty from-page is refused even though to-page is valid.
    app.play("type:edt_from_page=;type:edt_to_page=2;click:btn_export");
    assertEquals(str(R.string.Input_empty), toast());
    app.play("type:edt_from_page=2;type:edt_to_page=4;click:btn_export");
    // For this 3-page file the toast reports the bounds as 3 and 1; a to-page of 4 is one past the
    // last page.
    assertEquals(str(R.string.Max_page) + " 3 " + str(R.string.Min_page) + " 1", toast());

    assertEquals("no name dialog, no next screen", edit, app.stack.peek().get());
    Dialog latest = ShadowDialog.getLatestDialog();
    // A null latest dialog means no dialog was created during the test at all.
    assertTrue(latest == null || !latest.isShowing());
  }
}
