/*
 * Renders one page's header or footer text. build picks the sheet's HeaderFooterInfo, or the first
 * workbook sheet's when its mode is 2. emitHeaderParts selects the first-page, even-page or
 * default texts for the page, and emitPart passes each non-empty part through a ChartDrawer
 * feeding a PageWriter, whose lines are then laid out. firstPageOnly selects headers when true and
 * footers when false, and also sets the container type.
 */
package app.layout;

import app.core.FontSource;
import java.util.HashMap;

class HeaderFooterBuilder {
  private HeaderFooterInfo section;
  private Sheet document;
  Frame frame;
  /**
   * Handed to every ChartDrawer this builder creates, so entries persist across parts and pages
   * until release.
   */
  private HashMap cache;
  private boolean firstPageOnly;
  /**
   * Hold the most recent drawer and writer; each emitPart call overwrites both.
   */
  private ChartDrawer headerFinder;
  private PageWriter headerWriter;
  private FontCache fonts;
  private FontSource resources;
  private Context2 context;
  private double width;
  private double height;

  HeaderFooterBuilder(Context2 ctx, Frame frame, double width, double height, FontSource resources, FontCache fonts, boolean firstPageOnly) {
    this.resources = resources;
    this.fonts = fonts;
    this.context = ctx;
    this.cache = new HashMap();
    this.frame = frame;
    this.width = width;
    this.height = height;
    this.firstPageOnly = firstPageOnly;
  }

  /**
   * Frees the last drawer and writer and nulls frame and cache, so a later build would give new
   * writers a null frame and cache.
   */
  void release() {
    if (this.headerFinder != null) {
      this.headerFinder.release();
      this.headerFinder = null;
    }
    if (this.headerWriter != null) {
      this.headerWriter.release();
      this.headerWriter = null;
    }
    this.frame = null;
    this.cache = null;
  }

  private void emitHeaderParts(int rowOffset, int pageIndex, int colOffset, TextSink sink) {
    String left, right, center;
    // pageIndex is zero-based: index 0 is page 1, and an odd index such as 1 is an even page (page
    // 2).
    if (this.section.hasFirstPage() && (pageIndex + 1) == 1) {
      // True selects the header texts and false the footer texts, here and in each branch below.
      if (this.firstPageOnly) {
        left = this.section.getFirstHeader(0);
        center = this.section.getFirstHeader(1);
        right = this.section.getFirstHeader(2);
      } else {
        left = this.section.getFirstFooter(0);
        center = this.section.getFirstFooter(1);
        right = this.section.getFirstFooter(2);
      }
    } else if (this.section.hasEvenPages() && (pageIndex + 1) % 2 == 0) {
      if (this.firstPageOnly) {
        left = this.section.getAltHeader(0);
        center = this.section.getAltHeader(1);
        right = this.section.getAltHeader(2);
      } else {
        left = this.section.getAltFooter(0);
        center = this.section.getAltFooter(1);
        right = this.section.getAltFooter(2);
      }
    } else if (this.firstPageOnly) {
      left = this.section.getHeader(0);
      center = this.section.getHeader(1);
      right = this.section.getHeader(2);
    } else {
      left = this.section.getFooter(0);
      center = this.section.getFooter(1);
      right = this.section.getFooter(2);
    }

    // Null or empty parts are skipped; left, center and right go out in that order, each with its
    // own alignment code.
    if (left != null && left.length() >= 1) {
      emitPart(left, 257, rowOffset, colOffset, sink);
    }
    if (center != null && center.length() >= 1) {
      emitPart(center, 1802, rowOffset, colOffset, sink);
    }
    if (right != null && right.length() >= 1) {
      emitPart(right, 259, rowOffset, colOffset, sink);
    }
  }

  private void emitPart(String part, int verticalAlign, int rowOffset, int colOffset, TextSink sink) {
    // A fresh PageWriter is made per part, with container type 512 when firstPageOnly is set and
    // 528 otherwise.
    int containerType = this.firstPageOnly ? 512 : 528;
    this.headerWriter = new PageWriter(this.frame, sink, this.fonts, this.section, verticalAlign, containerType, this.context, this.width, this.height, this.resources);
    if (part != null) {
      this.headerFinder = new ChartDrawer(this.headerWriter, this.context.getSheets().get(sink.sheetIndex), this.cache, rowOffset, colOffset, this.width, this.height);
      String[] input = new String[]{part};
      // A run result of -1 aborts the whole header or footer with FormatException 20.
      boolean unsupported = this.headerFinder.run(input) == -1;
      String content = input[0];
      if (unsupported) {
        throw new FormatException(20, "Such header or footer is not supported yet!");
      }
    }
    this.headerWriter.layoutLines();
  }

  void build(Sheet doc, int rowOffset, int pageIndex, int colOffset, TextSink sink) {
    this.document = doc;
    this.section = doc.getHeaderFooter();
    // Mode 2 makes the sheet take its header and footer settings from the workbook's first sheet.
    if (this.section.getHeaderFooterMode() == 2) {
      this.section = this.document.getWorkbook().get(0).getHeaderFooter();
    }
    emitHeaderParts(rowOffset, pageIndex, colOffset, sink);
  }
}
