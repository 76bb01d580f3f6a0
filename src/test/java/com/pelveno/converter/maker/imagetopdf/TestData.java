package com.pelveno.converter.maker.imagetopdf;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import androidx.test.core.app.ApplicationProvider;
import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import javax.imageio.ImageIO;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.graphics.PDXObject;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.text.PDFTextStripper;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Files made for the tests (PDFs with OpenPDF, images with java.awt) and small waits. */
final class TestData {
  private TestData() {}

  /** The storage root the app scans. */
  static File storage() {
    return Environment.getExternalStorageDirectory();
  }

  /** Where the app writes its results: Documents/PDF Converter/ on external storage. */
  static File outDir() {
    return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "PDF Converter");
  }

  /**
   * Storage as a phone has it, and the app allowed to use it: the public folders (Documents,
   * Download...) under the storage root, which Robolectric keeps apart (AppLauncher.device adds
   * the rest of the phone), and the storage permissions granted.
   */
  static void grantStorage() {
    Application app = ApplicationProvider.getApplicationContext();
    ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
    // MyApp made its folder at start, before the public folders were moved here.
    outDir().mkdirs();
    shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
  }

  /** Closes the screens still open, as leaving the app does (static state the screens clear on destroy). */
  static void leave(AppLauncher app) {
    while (!app.stack.isEmpty()) {
      try {
        app.stack.pop().pause().stop().destroy();
      } catch (RuntimeException alreadyGone) {
        // finished and destroyed by the app itself
      }
    }
  }

  /** A PDF with one page per text; draw, when given, paints on page 1 too. */
  static File pdf(File file, String... pageTexts) throws Exception {
    return pdf(file, null, pageTexts);
  }

  static File pdf(File file, Consumer<PdfWriter> drawOnFirstPage, String... pageTexts) throws Exception {
    file.getParentFile().mkdirs();
    Document doc = new Document();
    try (FileOutputStream out = new FileOutputStream(file)) {
      PdfWriter writer = PdfWriter.getInstance(doc, out);
      doc.open();
      for (int i = 0; i < pageTexts.length; i++) {
        if (i > 0) doc.newPage();
        doc.add(new Paragraph(pageTexts[i]));
        if (i == 0 && drawOnFirstPage != null) drawOnFirstPage.accept(writer);
      }
      doc.close();
    }
    return file;
  }

  /** A PNG of the given size in one colour. */
  static File png(File file, int width, int height, Color color) throws Exception {
    file.getParentFile().mkdirs();
    BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    java.awt.Graphics2D g = img.createGraphics();
    g.setColor(color);
    g.fillRect(0, 0, width, height);
    g.dispose();
    ImageIO.write(img, "png", file);
    return file;
  }

  /** The text of each page, trimmed. */
  static List<String> pageTexts(File pdf) throws Exception {
    try (PDDocument doc = Loader.loadPDF(pdf)) {
      List<String> texts = new ArrayList<>();
      PDFTextStripper stripper = new PDFTextStripper();
      for (int p = 1; p <= doc.getNumberOfPages(); p++) {
        stripper.setStartPage(p);
        stripper.setEndPage(p);
        texts.add(stripper.getText(doc).trim());
      }
      return texts;
    }
  }

  /** The pixel width of the image drawn on each page, page by page (0 for a page without one). */
  static List<Integer> imageWidths(File pdf) throws Exception {
    try (PDDocument doc = Loader.loadPDF(pdf)) {
      List<Integer> widths = new ArrayList<>();
      for (PDPage page : doc.getPages()) {
        int w = 0;
        for (COSName name : page.getResources().getXObjectNames()) {
          PDXObject x = page.getResources().getXObject(name);
          if (x instanceof PDImageXObject) w = ((PDImageXObject) x).getWidth();
        }
        widths.add(w);
      }
      return widths;
    }
  }

  /** Runs the main looper (and gives background tasks time) until cond holds or ms pass. */
  static boolean until(BooleanSupplier cond, long ms) throws InterruptedException {
    long end = System.currentTimeMillis() + ms;
    while (System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      if (cond.getAsBoolean()) return true;
      Thread.sleep(20);
    }
    shadowOf(Looper.getMainLooper()).idle();
    return cond.getAsBoolean();
  }

  static String toast() {
    CharSequence t = ShadowToast.getTextOfLatestToast();
    return t == null ? null : t.toString();
  }

  static String str(int resId) {
    return ApplicationProvider.getApplicationContext().getString(resId);
  }

  /** The first view of type in the tree under v that is shown. */
  static <T extends View> T find(View v, Class<T> type) {
    if (type.isInstance(v) && v.isShown()) return type.cast(v);
    if (v instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) v;
      for (int i = 0; i < g.getChildCount(); i++) {
        T t = find(g.getChildAt(i), type);
        if (t != null) return t;
      }
    }
    return null;
  }
}
