/*
 * Tests the image-to-PDF editor from the home screen's function tab. Three PNGs of distinct widths
 * and one existing PDF are written, and the test waits until the file list has scanned storage. It
 * picks the images in the grid in reverse order, tries an empty name and a taken name, and then
 * exports under a new name. The PDF must hold one image per page, in the picked order, with a
 * fixed author. Because the grid order comes from storage, the expected widths are derived from
 * the listFiles() order rather than written out.
 */
package com.pelveno.converter.maker.imagetopdf;

import static com.pelveno.converter.maker.imagetopdf.TestData.imageWidths;
import static com.pelveno.converter.maker.imagetopdf.TestData.outDir;
import static com.pelveno.converter.maker.imagetopdf.TestData.png;
import static com.pelveno.converter.maker.imagetopdf.TestData.storage;
import static com.pelveno.converter.maker.imagetopdf.TestData.str;
import static com.pelveno.converter.maker.imagetopdf.TestData.toast;
import static com.pelveno.converter.maker.imagetopdf.TestData.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import com.pelveno.converter.maker.imagetopdf.MyActivity.ExportImageLoadingScreen;
import com.pelveno.converter.maker.imagetopdf.MyActivity.HomeScreen;
import com.pelveno.converter.maker.imagetopdf.MyActivity.ImageToPdfActivity;
import com.pelveno.converter.maker.imagetopdf.fragment.AllFilesFragment;
import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Issue 6: images picked in the gallery become one PDF, a page per image in the picked order. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ImageToPdfTest {
  // Widths tell the images apart inside the PDF.
  private static final Map<String, Integer> WIDTHS = Map.of("narrow.png", 10, "middle.png", 30, "wide.png", 50);

  @Test
  public void pickedImagesBecomeOnePageEachInPickedOrder() throws Exception {
    TestData.grantStorage();
    Context ctx = ApplicationProvider.getApplicationContext();
    // Map.of has no fixed iteration order, which does not matter here because only the files
    // themselves are needed.
    for (Map.Entry<String, Integer> image : WIDTHS.entrySet()) {
      png(new File(storage(), image.getKey()), image.getValue(), 20, Color.BLUE);
    }
    // Any listed file's name counts as taken.
    File taken = TestData.pdf(new File(storage(), "Download/Taken.pdf"), "already here");

    AppLauncher app = new AppLauncher();
    app.run(new Intent(ctx, HomeScreen.class), "");
    // The file list (which the name check reads) has scanned storage.
    assertTrue(until(() -> AllFilesFragment.allFiles != null && AllFilesFragment.allFiles.stream()
        .anyMatch(f -> f.getPath().equals(taken.getPath())), 10_000));
    // Opens the functions tab and taps the image-to-PDF entry; play returns the editor.
    Activity editor = app.play("click:tv_tab_function;click:ll_img_to_pdf");
    assertEquals(ImageToPdfActivity.class, editor.getClass());

    // The gallery lists the images in the order storage lists them; pick them the other way round.
    List<String> listed = new ArrayList<>();
    // File.listFiles() gives no guaranteed order, so the order it returns here is recorded and
    // used to build the expected result.
    for (File f : storage().listFiles()) if (f.getName().endsWith(".png")) listed.add(f.getName());
    // The grid fills asynchronously; three items means every PNG is shown.
    assertTrue(until(() -> {
      RecyclerView grid = (RecyclerView) AppLauncher.view(editor, "rcvImage");
      return grid.getAdapter() != null && grid.getAdapter().getItemCount() == 3;
    }, 10_000));
    // Taps grid positions 2, 1 and 0 in that order, then ll_recently2 and btnDone, which brings up
    // the name dialog.
    app.play("item:rcvImage=2;item:rcvImage=1;item:rcvImage=0;click:ll_recently2;click:btnDone");

    app.play("type:edt_name_file=;click:btn_confirm");
    assertEquals(str(R.string.Empty_name), toast());
    // Taken.pdf sits in Download while the images are in the root, so the name is refused by the
    // file list, not by the folder.
    app.play("type:edt_name_file=Taken;click:btn_confirm");
    assertEquals(str(R.string.Invalid_name), toast());
    assertEquals("a refused name starts no export", ImageToPdfActivity.class, app.stack.peek().get().getClass());

    // A master password (made when a file was locked) stays out of the PDF's metadata.
    PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("master_password", "0123abcd").apply();
    Activity result = app.play("type:edt_name_file=Pictures;click:btn_confirm");
    assertEquals(ExportImageLoadingScreen.class, result.getClass());
    File pdf = new File(outDir(), "Pictures.pdf");
    assertTrue("export finishes", until(() -> result.findViewById(R.id.rl_load_success).getVisibility() == View.VISIBLE
        || result.findViewById(R.id.rl_load_faild).getVisibility() == View.VISIBLE, 15_000));
    // Unlike ExportImageToPdfTest, this test also asserts that the failure panel stayed hidden.
    assertFalse("no failure panel", result.findViewById(R.id.rl_load_faild).getVisibility() == View.VISIBLE);
    List<Integer> picked = new ArrayList<>();
    // The expected list is walked from index 2 down to 0. For example, if listed is [middle.png,
    // narrow.png, wide.png], picked becomes [50, 10, 30].
    for (int i = 2; i >= 0; i--) picked.add(WIDTHS.get(listed.get(i)));
    assertEquals(picked, imageWidths(pdf));
    try (PDDocument doc = Loader.loadPDF(pdf)) {
      assertEquals("PDF Converter", doc.getDocumentInformation().getAuthor());
    }
  }
}
