/*
 * Drives the export-images screen under Robolectric with files it writes itself. Two PNGs of
 * different widths go to storage, the select button is tapped, and the picker's pending result is
 * answered with their paths in reverse order. The test then names the export in the dialog and
 * waits until the loading screen shows its success or failure panel. The resulting PDF is checked
 * for its page image widths in the returned order and for its author field. TestData provides the
 * storage, PNG writing, waiting and width reading; AppLauncher starts screens and replays the
 * scripted clicks and typing.
 */
package com.pelveno.converter.maker.imagetopdf;

import static com.pelveno.converter.maker.imagetopdf.TestData.imageWidths;
import static com.pelveno.converter.maker.imagetopdf.TestData.outDir;
import static com.pelveno.converter.maker.imagetopdf.TestData.png;
import static com.pelveno.converter.maker.imagetopdf.TestData.storage;
import static com.pelveno.converter.maker.imagetopdf.TestData.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import androidx.test.core.app.ApplicationProvider;
import com.pelveno.converter.maker.imagetopdf.MyActivity.ExportImageLoadingScreen;
import com.pelveno.converter.maker.imagetopdf.MyActivity.ExportImageToPDF;
import com.zhihu.matisse.ui.MatisseActivity;
import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** Issue 7: images returned by the picker become a PDF with one page each, in the picker's order. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ExportImageToPdfTest {

  @Test
  public void pickedImagesAreExported() throws Exception {
    Application ctx = ApplicationProvider.getApplicationContext();
    TestData.grantStorage();
    shadowOf(ctx).grantPermissions(Manifest.permission.CAMERA);
    // Both images are 20 high; only the widths differ (40 for a, 20 for b), so each page's image
    // width shows which file it came from.
    File a = png(new File(storage(), "DCIM/one.png"), 40, 20, Color.RED);
    File b = png(new File(storage(), "DCIM/two.png"), 20, 20, Color.BLUE);

    AppLauncher app = new AppLauncher();
    Activity screen = app.run(new Intent(ctx, ExportImageToPDF.class), "");
    AppLauncher.view(screen, "btn_select").performClick();
    shadowOf(screen).getNextStartedActivity(); // the picker is answered below, not opened
    ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
    assertEquals(MatisseActivity.class.getName(), pick.intent.getComponent().getClassName());
    // The selection lists b before a, the opposite of their names' order, so the page order can
    // only come from the picker's list.
    Intent picked = new Intent().putStringArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION_PATH,
        new ArrayList<>(Arrays.asList(b.getPath(), a.getPath())));
    // The result is handed to the screen as if the picker had returned RESULT_OK with these paths.
    shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, picked);

    // A master password (made when a file was locked) stays out of the PDF's metadata.
    PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("master_password", "0123abcd").apply();
    // The script opens the name dialog, types the name and confirms; play returns the activity
    // that is on top afterwards.
    Activity result = app.play("click:btn_export;type:edt_name_file=FromPicker;click:btn_confirm");
    assertEquals(ExportImageLoadingScreen.class, result.getClass());
    // The wait also ends when the failure panel appears; a failed export is then caught by the
    // width check, because the file would be missing or wrong.
    assertTrue("export finishes", until(() -> result.findViewById(R.id.rl_load_success).getVisibility() == View.VISIBLE
        || result.findViewById(R.id.rl_load_faild).getVisibility() == View.VISIBLE, 15_000));
    // [20, 40] means b's page comes first and a's second, matching the selection order (b, a).
    assertEquals(Arrays.asList(20, 40), imageWidths(new File(outDir(), "FromPicker.pdf")));
    try (PDDocument doc = Loader.loadPDF(new File(outDir(), "FromPicker.pdf"))) {
      assertEquals("PDF Converter", doc.getDocumentInformation().getAuthor());
    }
  }
}
