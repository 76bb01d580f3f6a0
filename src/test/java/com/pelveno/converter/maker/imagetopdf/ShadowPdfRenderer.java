// Stand-in for android.graphics.pdf.PdfRenderer and its Page, the framework's PDF renderer. The
// real classes wrap the native Pdfium library, which Robolectric does not carry; these shadows
// hand page count, page size and page drawing on to Apache PDFBox, as the Pdfium stand-in does.
package com.pelveno.converter.maker.imagetopdf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** A PdfRenderer over the PDFBox document read from the descriptor it is given. */
@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
  @RealObject private PdfRenderer realRenderer;
  private FileInputStream input;
  private PDDocument document;

  /** Reads the document from the start of the descriptor, which stays open until {@link #close}. */
  @Implementation
  protected void __constructor__(ParcelFileDescriptor descriptor) throws IOException {
    input = new FileInputStream(descriptor.getFileDescriptor());
    document = Loader.loadPDF(input.readAllBytes());
  }

  @Implementation
  protected int getPageCount() {
    return document.getNumberOfPages();
  }

  /** Opens the page at index (from 0). */
  @Implementation
  protected PdfRenderer.Page openPage(int index) {
    if (index < 0 || index >= document.getNumberOfPages()) {
      throw new IllegalArgumentException("Invalid page index");
    }
    return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
        ClassParameter.from(PdfRenderer.class, realRenderer), ClassParameter.from(int.class, index));
  }

  /**
   * Closes the document and the descriptor it was read from, through the JVM's stream on it
   * (Robolectric's close of a ParcelFileDescriptor needs java.io opened to it).
   */
  @Implementation
  protected void close() {
    try {
      document.close();
      input.close();
    } catch (IOException ignored) {
      // nothing more can be done with a document that fails to close
    }
  }

  /** A page of the document: its size and its drawing come from the PDFBox page. */
  @Implements(PdfRenderer.Page.class)
  public static class ShadowPage {
    private PDDocument document;
    private int index;

    @Implementation
    protected void __constructor__(PdfRenderer renderer, int index) {
      document = Shadow.<ShadowPdfRenderer>extract(renderer).document;
      this.index = index;
    }

    /** Width in points as shown, a quarter turn swapping width and height, as Pdfium gives it. */
    @Implementation
    protected int getWidth() {
      return (int) width(document.getPage(index));
    }

    @Implementation
    protected int getHeight() {
      return (int) height(document.getPage(index));
    }

    /**
     * Draws the page over what the bitmap holds (the page's blank areas stay as they were),
     * scaled to fill the whole bitmap; annotations are not drawn. The app passes no clip and no
     * transform.
     */
    @Implementation
    protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
      int w = destination.getWidth();
      int h = destination.getHeight();
      BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
      Graphics2D graphics = image.createGraphics();
      try {
        // PDFBox clears the page area with the background colour before drawing.
        graphics.setBackground(new Color(0, 0, 0, 0));
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        PDPage page = document.getPage(index);
        PDFRenderer renderer = new PDFRenderer(document);
        renderer.setAnnotationsFilter(annotation -> false);
        renderer.renderPageToGraphics(index, graphics, w / width(page), h / height(page));
      } catch (IOException e) {
        throw new IllegalStateException("cannot render page " + index, e);
      } finally {
        graphics.dispose();
      }
      Bitmap content = Bitmap.createBitmap(image.getRGB(0, 0, w, h, null, 0, w), w, h, Bitmap.Config.ARGB_8888);
      new Canvas(destination).drawBitmap(content, 0, 0, null);
    }

    @Implementation
    protected void close() {
      // the document stays open with the renderer until it is closed
    }

    private static float width(PDPage page) {
      PDRectangle box = page.getCropBox();
      return page.getRotation() % 180 == 0 ? box.getWidth() : box.getHeight();
    }

    private static float height(PDPage page) {
      PDRectangle box = page.getCropBox();
      return page.getRotation() % 180 == 0 ? box.getHeight() : box.getWidth();
    }
  }
}
