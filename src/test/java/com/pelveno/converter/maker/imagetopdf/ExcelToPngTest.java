/*
 * Builds a three-by-three workbook with Apache POI and runs it through the export screen. It then
 * reads the resulting PNG, finds the grid's ruled lines with gridLines, and requires each cell
 * between them to hold some dark pixels. A plain text file given an .xlsx name must instead end on
 * the failure panel.
 */
package com.pelveno.converter.maker.imagetopdf;

import static com.pelveno.converter.maker.imagetopdf.TestData.outDir;
import static com.pelveno.converter.maker.imagetopdf.TestData.storage;
import static com.pelveno.converter.maker.imagetopdf.TestData.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import androidx.test.core.app.ApplicationProvider;
import com.pelveno.converter.maker.imagetopdf.MyActivity.ExportLoadingScreen;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Issue 41: an Excel file becomes a picture of its first sheet, a grid with each cell's value. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ExcelToPngTest {

  @Test
  public void sheetBecomesGridOfValues() throws Exception {
    TestData.grantStorage();
    File xlsx = new File(storage(), "Documents/stock.xlsx");
    try (Workbook book = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(xlsx)) {
      Sheet sheet = book.createSheet("Stock");
      Object[][] cells = {{"Item", "Qty", "Price"}, {"Lantern", 4.0, 12.5}, {"Rope", 30.0, 0.8}};
      for (int r = 0; r < 3; r++) {
        Row row = sheet.createRow(r);
        for (int c = 0; c < 3; c++) {
          // Strings go in as text and every other value is cast to Double, so the table holds only
          // those two types.
          if (cells[r][c] instanceof String) row.createCell(c).setCellValue((String) cells[r][c]);
          else row.createCell(c).setCellValue((Double) cells[r][c]);
        }
      }
      book.write(out);
    }
    // The export helper waits for either panel to appear, so checking for the success panel here
    // separates a failed conversion from a wrong image.
    assertEquals(View.VISIBLE, export(xlsx, "Stock").findViewById(R.id.rl_load_success).getVisibility());
    BufferedImage png = ImageIO.read(new File(outDir(), "Stock.png"));
    List<Integer> xs = gridLines(png, true);
    List<Integer> ys = gridLines(png, false);
    // Three columns are bounded by four lines, and three rows likewise.
    assertEquals("four lines each way make a 3x3 grid", List.of(4, 4), List.of(xs.size(), ys.size()));
    for (int r = 0; r < 3; r++) {
      for (int c = 0; c < 3; c++) {
        // The cell is trimmed by one pixel on each side to keep the lines out of it; lines at x=10
        // and x=60 give a cell from x=11 that is 48 pixels wide.
        BufferedImage cell = png.getSubimage(xs.get(c) + 1, ys.get(r) + 1, xs.get(c + 1) - xs.get(c) - 2, ys.get(r + 1) - ys.get(r) - 2);
        assertTrue("cell " + r + "," + c + " shows its value", darkPixels(cell) > 10);
      }
    }

    File text = new File(storage(), "Documents/notes.xlsx");
    Files.writeString(text.toPath(), "not a workbook");
    assertEquals(View.VISIBLE, export(text, "Notes").findViewById(R.id.rl_load_faild).getVisibility());
  }

  /** Runs the export screen with the extras SelectExportToPDFScreen sends, until a result panel shows. */
  private static Activity export(File file, String name) throws Exception {
    Intent export = new Intent(ApplicationProvider.getApplicationContext(), ExportLoadingScreen.class)
        .putExtra("path", file.getPath()).putExtra("filename", name)
        .putExtra("font", "UNDEFINED").putExtra("pagesize", "A4").putExtra("textsize", "14");
    Activity loading = new AppLauncher().run(export, "");
    // The wait ends on whichever panel appears first, with a limit of 30 seconds.
    assertTrue("export finishes", until(() -> loading.findViewById(R.id.rl_load_success).getVisibility() == View.VISIBLE
        || loading.findViewById(R.id.rl_load_faild).getVisibility() == View.VISIBLE, 30_000));
    return loading;
  }

  /**
   * Columns (vertical) or rows of pixels where a grid line runs: 100 pixels in a row that are not white. A line
   * drawn between two pixels counts once.
   */
  private static List<Integer> gridLines(BufferedImage img, boolean vertical) {
    List<Integer> lines = new ArrayList<>();
    // Starting at -2 means a line at i=0 is not taken as the continuation of a line at -1.
    int last = -2;
    for (int i = 0; i < (vertical ? img.getWidth() : img.getHeight()); i++) {
      int run = 0;
      // A white pixel resets the run, and the loop stops once it reaches 100, so a count of 100
      // means 100 consecutive non-white pixels.
      for (int j = 0; j < (vertical ? img.getHeight() : img.getWidth()) && run < 100; j++) {
        // The mask drops alpha, so only opaque-independent white (0xffffff) breaks a run.
        run = (img.getRGB(vertical ? i : j, vertical ? j : i) & 0xffffff) == 0xffffff ? 0 : run + 1;
      }
      if (run == 100) {
        // Adjacent qualifying columns, such as 40 and 41, are recorded once as 40; last still
        // advances so 42 joins the same line.
        if (last != i - 1) lines.add(i);
        last = i;
      }
    }
    return lines;
  }

  private static int darkPixels(BufferedImage img) {
    int dark = 0;
    for (int y = 0; y < img.getHeight(); y++) {
      for (int x = 0; x < img.getWidth(); x++) {
        // Only the blue channel is tested, and a value below 128 counts as dark.
        if ((img.getRGB(x, y) & 0xff) < 128) dark++;
      }
    }
    return dark;
  }
}
