/*
 * Checks that the PDF-to-image screen renders real page content. pagesOfTwoPagePdf writes a
 * two-page PDF with a red block on page 1, opens the edit screen with isDoc false for pages 1 to
 * 2, and waits until the page list has two rows. One test samples the bitmaps shown in the rows;
 * the other saves page 1 as a PNG and checks its size and pixels. redAtBlock samples the block's
 * centre as fractions of the bitmap size, so it works at any render resolution.
 */
package com.pelveno.converter.maker.imagetopdf;

import static com.pelveno.converter.maker.imagetopdf.TestData.outDir;
import static com.pelveno.converter.maker.imagetopdf.TestData.storage;
import static com.pelveno.converter.maker.imagetopdf.TestData.str;
import static com.pelveno.converter.maker.imagetopdf.TestData.toast;
import static com.pelveno.converter.maker.imagetopdf.TestData.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import com.lowagie.text.pdf.PdfContentByte;
import com.pelveno.converter.maker.imagetopdf.MyActivity.ExportPDFToImage;
import com.pelveno.converter.maker.imagetopdf.MyActivity.ExtractFilePDFEditScreen;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Issue 10: the pages of a PDF are shown as images, and one can be saved as a picture. Issue 46:
 * the saved picture is drawn by PdfRenderer (ShadowPdfRenderer here).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PdfToImageTest {
  // A red square on page 1 of an A4 page (595 x 842 pt): x 100..300, y 142..342 from the top.
  private static final float BLOCK_X = 200f / 595f;
  /**
   * 242 is the middle of 142..342, just as 200 is the middle of 100..300.
   */
  private static final float BLOCK_Y = 242f / 842f;

  private static boolean redAtBlock(Bitmap page) {
    // At 595 x 842 this samples pixel (200, 242); in a bitmap twice as wide and high it samples
    // (400, 484).
    int c = page.getPixel(Math.round(BLOCK_X * page.getWidth()), Math.round(BLOCK_Y * page.getHeight()));
    // Thresholds rather than exact equality accept a near-red pixel from scaled or smoothed
    // rendering.
    return Color.red(c) > 200 && Color.green(c) < 80 && Color.blue(c) < 80;
  }

  private RecyclerView pagesOfTwoPagePdf(AppLauncher app) throws Exception {
    TestData.grantStorage();
    File pdf = TestData.pdf(new File(storage(), "Download/twopages.pdf"), writer -> {
      PdfContentByte cb = writer.getDirectContent();
      cb.setColorFill(java.awt.Color.RED);
      // PDF y grows upward from the bottom: 500..700 from the bottom is 842-700 = 142 to 842-500 =
      // 342 from the top, which gives the constants above.
      cb.rectangle(100, 500, 200, 200);
      cb.fill();
    }, "Page with a red block", "Plain second page");
    Intent open = new Intent(ApplicationProvider.getApplicationContext(), ExtractFilePDFEditScreen.class)
        .putExtra("path", pdf.getPath()).putExtra("isDoc", false);
    app.run(open, "");
    // With isDoc false, no name dialog appears and the export opens ExportPDFToImage directly.
    Activity images = app.play("type:edt_from_page=1;type:edt_to_page=2;click:btn_export");
    assertEquals(ExportPDFToImage.class, images.getClass());
    RecyclerView list = images.findViewById(R.id.rcl_page);
    // Rendering is slow and asynchronous, so the wait allows up to 20 s for both rows.
    assertTrue("pages rendered", until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2, 20_000));
    AppLauncher.idle(0);
    return list;
  }

  private static Bitmap shown(RecyclerView list, int row) {
    RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(row);
    assertNotNull("row " + row + " is laid out", h);
    // Reads the bitmap the row's ImageView is showing; the cast requires a BitmapDrawable.
    return ((BitmapDrawable) ((ImageView) h.itemView.findViewById(R.id.img_item)).getDrawable()).getBitmap();
  }

  @Test
  public void pageImagesComeFromThePdf() throws Exception {
    RecyclerView list = pagesOfTwoPagePdf(new AppLauncher());
    assertTrue("the block of page 1 shows in image 1", redAtBlock(shown(list, 0)));
    // Page 2 gives the negative case, so the check fails if every row shows the same image.
    assertFalse("page 2 has no block", redAtBlock(shown(list, 1)));
  }

  @Test
  public void downloadedPageIsAnImageOfThePage() throws Exception {
    AppLauncher app = new AppLauncher();
    pagesOfTwoPagePdf(app);
    // "0/img_download" taps the img_download view inside row 0, and the name dialog that follows
    // saves the page.
    app.play("item:rcl_page=0/img_download;type:edt_name_file=RedPage;click:btn_confirm");
    Bitmap png = BitmapFactory.decodeFile(new File(outDir(), "RedPage.png").getPath());
    assertNotNull("RedPage.png written", png);
    // A size of 595 x 842 is A4 in points, so the saved image has one pixel per point.
    assertEquals("A4 width in points", 595, png.getWidth());
    assertEquals("A4 height in points", 842, png.getHeight());
    assertTrue("the block of page 1 is drawn", redAtBlock(png));
    // Pixel (10, height - 10) is near the bottom-left corner, far from the block.
    assertEquals("the rest is white", Color.WHITE, png.getPixel(10, png.getHeight() - 10));
  }
}
