/*
 * Checks the split flow end to end. It writes a three-page PDF, opens the split screen on its path
 * and moves to the page grid. It waits for the pages to render, picks the first and third page and
 * returns to the split screen. It then exports under the name "Parts" and reads the text back from
 * each output file. Each picked page must land in its own one-page PDF, named with its page number
 * counted from 1, and the page that was not picked must get no file.
 */
package com.pelveno.converter.maker.imagetopdf;

import static com.pelveno.converter.maker.imagetopdf.TestData.outDir;
import static com.pelveno.converter.maker.imagetopdf.TestData.pageTexts;
import static com.pelveno.converter.maker.imagetopdf.TestData.storage;
import static com.pelveno.converter.maker.imagetopdf.TestData.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import com.pelveno.converter.maker.imagetopdf.MyActivity.AllowPageScreen;
import com.pelveno.converter.maker.imagetopdf.MyActivity.ExportSplitScreen;
import java.io.File;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Issue 12: pages picked on the page grid are written each to its own PDF. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// A plain Application until MyApp compiles (README: what is left out); the two split screens do.
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SplitTest {

  @Test
  public void pickedPagesBecomeOnePagePdfs() throws Exception {
    // Places the public folders under the storage root and grants storage permissions, so
    // Download/three.pdf can be read and outDir can be written.
    TestData.grantStorage();
    File pdf = TestData.pdf(new File(storage(), "Download/three.pdf"), "Page one", "Page two", "Page three");

    AppLauncher app = new AppLauncher();
    Intent open = new Intent(ApplicationProvider.getApplicationContext(), ExportSplitScreen.class).putExtra("path", pdf.getPath());
    app.run(open, "");
    Activity grid = app.play("click:btn_allow_page");
    assertEquals(AllowPageScreen.class, grid.getClass());
    RecyclerView pages = grid.findViewById(R.id.rcl_page);
    // The pages render off the main thread, so the test polls the looper for up to 20 seconds
    // until all three appear.
    assertTrue("pages rendered", until(() -> pages.getAdapter() != null && pages.getAdapter().getItemCount() == 3, 20_000));

    // Positions 0 and 2 are "Page one" and "Page three".
    Activity split = app.play("item:rcl_page=0;item:rcl_page=2;click:btn_select");
    assertEquals(ExportSplitScreen.class, split.getClass());
    RecyclerView outputs = split.findViewById(R.id.rcl_export_split);
    assertEquals("two files to write", 2, outputs.getAdapter().getItemCount());

    app.play("click:btn_export;type:edt_name_split=Parts;click:btn_split");
    // The suffix is the page number counted from 1: position 0 gives _split_1 and position 2 gives
    // _split_3.
    assertEquals(Collections.singletonList("Page one"), pageTexts(new File(outDir(), "Parts_split_1.pdf")));
    assertEquals(Collections.singletonList("Page three"), pageTexts(new File(outDir(), "Parts_split_3.pdf")));
    assertFalse(new File(outDir(), "Parts_split_2.pdf").exists());
  }
}
