/*
 * Reads table property elements from an element reader into a ParseContext under numeric property
 * keys, resolving each name to a position in TBLPR_NAMES. Style and direct table properties share
 * readTablePropsCore, which handles a few elements itself and passes the rest to applyTblPr.
 * Borders, cell margins, position and layout each have a helper that loops over child elements or
 * attributes. Inside an existing table only the layout element is read, or the whole element is
 * finished unread.
 */
package app.layout2;

import app.core.StringIndexMap2;

final class TablePropertiesReader {
  /**
   * Positions follow list order, from 0 for tblStyle to 37 for type, and every switch case depends
   * on them, so inserting a name shifts all later cases.
   */
  private static final StringIndexMap2 TBLPR_NAMES = new StringIndexMap2("tblStyle", "tblpPr",
      "tblOverlap", "bidiVisual", "tblStyleRowBandSize", "tblStyleColBandSize",
      "leftFromText", "rightFromText", "topFromText",
      "bottomFromText", "vertAnchor", "horzAnchor",
      "tblpXSpec", "tblpX", "tblpYSpec",
      "tblpY", "tblW", "jc",
      "tblCellSpacing", "tblInd", "tblBorders",
      "shd", "tblLayout", "tblCellMar",
      "tblLook", "tblPrChange", "tblPrExChange",
      "tblDescription", "tblCaption", "top",
      "left", "start", "bottom",
      "right", "end", "insideH",
      "insideV", "type");

  private static void applyTblPr(ScoreLayoutBase self, ParseContext out1) {
    ElementReader reader = self.getFonts();
    int r1;
    PreferredWidth w1;
    // Names without a case here, such as tblStyle arriving through readTablePrEx, are reported as
    // import errors.
    switch (TBLPR_NAMES.indexOf(reader.currentName())) {
    
    case 18: // tblCellSpacing
      w1 = reader.readOptionalValue(self.getUnitMetrics());
      // Cell spacing is stored only when readOptionalValue returns a value.
      if (w1 != null) {
        out1.setProperty(4290, w1);
        break;
      }
      break;
    case 16: // tblW
      out1.setProperty(4230, reader.readWidthValue(self.getUnitMetrics()));
      break;
    case 17: // jc
      r1 = AlignmentMapper.parseLineRule(reader.getAttribute("val", null), self.getUnitMetrics());
      out1.setTableAlignment(r1);
      break;
    case 19: // tblInd
      out1.setProperty(4340, reader.readWidthOrdinal(self.getUnitMetrics()));
      break;
    case 20: // tblBorders
      readTableBorders(reader, out1, self.getUnitMetrics());
      break;
    case 21: // shd
      out1.setProperty(4330, reader.readTextProperties());
      break;
    case 22: // tblLayout
      readLayoutFixed(reader, out1);
      break;
    case 23: // tblCellMar
      readCellMargins(reader, out1, self.getUnitMetrics());
      break;
    case 24: // tblLook
      out1.setProperty(4140, TableLookReader.read(reader, self.getUnitMetrics()));
      break;
    case 25: // tblPrChange
    case 26: // tblPrExChange
      SectionTarget.apply(self, out1);
      break;
    case 27: // tblDescription
      out1.setProperty(5010, reader.getAttribute("val", null));
      break;
    case 28: // tblCaption
      out1.setProperty(5000, reader.getAttribute("val", null));
      break;
    default:
      reader.reportImportError();
    }
  }

  static void readTablePrEx(ScoreLayoutBase self, ParseContext out1) {
    ElementReader elementReader = self.getFonts();
    // Inside a table the whole tblPrEx element is finished without reading its children.
    if (self.getHost().isInTable()) {
      elementReader.finishElement();
      return;
    }

    while (elementReader.atElement("tblPrEx")) {
      applyTblPr(self, out1);
    }
  }

  /**
   * Loops over the current element's children, reading only tblLayout and finishing every other
   * child unread.
   */
  private static void readTableLayoutOnly(ScoreLayoutBase ts, ParseContext context) {
    ElementReader elementReader = ts.getFonts();
    String args = elementReader.currentName();
    while (elementReader.atElement(args)) {
      if ("tblLayout".equals(elementReader.currentName())) {
        readLayoutFixed(elementReader, context);
      } else {
        elementReader.finishElement();
      }
    }
  }

  static void readTablePropsOfStyle(ScoreLayoutBase ts, ParseContext context) {
    readTablePropsCore(ts, context, true);
  }

  static void readTablePropsOfDirect(ScoreLayoutBase ts, ParseContext cxt) {
    readTablePropsCore(ts, cxt, false);
  }

  private static void readCellMargins(ElementReader elementReader, ParseContext out1,
      NumberingState um) {
    int ord;
    while (elementReader.atElement("tblCellMar")) {
      String s1 = elementReader.currentName();
      switch (TBLPR_NAMES.indexOf(s1)) {
      case 29: // top
        ord = elementReader.readWidthOrdinal(um);
        out1.setCellMarginTop(ord);
        break;
      // start advances the unit metrics and then falls through, so it is stored as the left
      // margin; end likewise becomes the right margin.
      case 31: // start
        um.advance();
      case 30: // left
        ord = elementReader.readWidthOrdinal(um);
        out1.setCellMarginLeft(ord);
        break;
      case 32: // bottom
        ord = elementReader.readWidthOrdinal(um);
        out1.setCellMarginBottom(ord);
        break;
      case 34: // end
        um.advance();
      case 33: // right
        ord = elementReader.readWidthOrdinal(um);
        out1.setCellMarginRight(ord);
        break;
      default:
        elementReader.reportImportError();
      }
    }
  }

  private static void readTableBorders(ElementReader elementReader, ParseContext out1,
      NumberingState um) {
    while (elementReader.atElement("tblBorders")) {
      int val = TBLPR_NAMES.indexOf(elementReader.currentName());
      int key, cmd;
      switch (val) {
      case 29: // top
        key = 4050;
        break;
      // start and end fall through to the left and right keys after advancing the unit metrics.
      case 31: // start
        um.advance();
      case 30: // left
        key = 4060;
        break;
      case 32: // bottom
        key = 4070;
        break;
      case 34: // end
        um.advance();
      case 33: // right
        key = 4080;
        break;
      case 35: // insideH
        key = 4090;
        break;
      case 36: // insideV
        key = 4100;
        break;
      // Unknown names are reported and skipped without reading a border.
      default:
        elementReader.reportImportError();
        continue;
      }
      cmd = key;
      Object table = elementReader.readTableProperties();
      out1.setProperty(cmd, table);

    }

  }

  private static void readLayoutFixed(ElementReader elementReader, ParseContext out1) {
    boolean sz;
    while (elementReader.hasMoreAttributes()) {
      switch (TBLPR_NAMES.indexOf(elementReader.currentName())) {
      case 37:
        // The type attribute stores true unless its value is "fixed"; other attributes are
        // ignored.
        sz = !"fixed".equals(elementReader.getValue());
        out1.setProperty(4240, sz);
        break;
      }
    }
  }

  private static void readTablePosition(ElementReader elementReader, ParseContext out1,
      NumberingState um) {
    int val, val2;
    // Distances are read as measures and anchors or specs are parsed by EnumKeywords, then set
    // under their key. tblpX and tblpY go through NodeUtils.shiftIfNonZero instead, and unknown
    // attributes are ignored.
    while (elementReader.hasMoreAttributes()) {
      switch (TBLPR_NAMES.indexOf(elementReader.currentName())) {
      case 6: // leftFromText
        val = 4210;
        val2 = elementReader.readIntMeasureAlt(um);
        break;
      case 8: // topFromText
        val = 4220;
        val2 = elementReader.readIntMeasureAlt(um);
        break;
      case 7: // rightFromText
        val = 4270;
        val2 = elementReader.readIntMeasureAlt(um);
        break;
      case 9: // bottomFromText
        val = 4280;
        val2 = elementReader.readIntMeasureAlt(um);
        break;
      case 10: // vertAnchor
        val = 4160;
        String str = elementReader.getValue();
        val2 = EnumKeywords.parseUnderlineType(str);
        break;
      case 11: // horzAnchor
        val = 4150;
        str = elementReader.getValue();
        val2 = EnumKeywords.parseBreakType(str);
        break;
      case 12: // tblpXSpec
        val = 4180;
        str = elementReader.getValue();
        val2 = EnumKeywords.parseFrameAlignment(str);
        break;
      case 14: // tblpYSpec
        val = 4200;
        str = elementReader.getValue();
        val2 = EnumKeywords.parseBorderPosition(str);
        break;
      case 13: // tblpX
        val = 4170;
        val2 = elementReader.readIntMeasureAlt(um);
        NodeUtils.shiftIfNonZero(out1, val, val2);
        continue;
      case 15: // tblpY
        val = 4190;
        val2 = elementReader.readIntMeasureAlt(um);
        NodeUtils.shiftIfNonZero(out1, val, val2);
        continue;
      default:
        continue;
      }
      out1.setProperty(val, val2);
    }
  }

  private static void readTablePropsCore(ScoreLayoutBase ts, ParseContext context, boolean isStyle) {
    ElementReader elementReader = ts.getFonts();
    NumberingState um = ts.getUnitMetrics();
    // Moves to content before the in-table check, so the layout-only path reads from the content
    // element.
    elementReader.moveToContent();
    if (ts.getHost().isInTable()) {
      readTableLayoutOnly(ts, context);
      return;
    }
    String args = elementReader.currentName();
    Object o;
    while (elementReader.atElement(args)) {
      String name = null;
      int cmd;
      int i = TBLPR_NAMES.indexOf(elementReader.currentName());
      switch (i) {
      case 0: // tblStyle
        name = elementReader.getAttribute("val", null);
        // The style name is resolved to an index through computeIndex with category 11.
        int index = ts.computeIndex(name, 11);
        context.setStyleIndex(index);
        continue;
      case 1:
        // Floating position is read only for direct properties; in a style it is skipped.
        if (!isStyle) {
          readTablePosition(elementReader, context, um);
        }
        continue;
      case 2:
        name = elementReader.getAttribute("val", null);
        // Overlap sets 4350 to false only for the value "never"; any other value stores nothing.
        if (!"never".equals(name)) {
          continue;
        }
        cmd = 4350;
        o = Boolean.FALSE;
        break;
      case 3:
        cmd = 4380;
        o = elementReader.getBoolValue();
        break;
      case 4:
        cmd = 4500;
        o = elementReader.readIntAttr();
        break;
      case 5:
        cmd = 4510;
        o = elementReader.readIntAttr();
        break;
      default:
        // Everything else is handled element by element by applyTblPr.
        applyTblPr(ts, context);
        continue;
      }
      context.setProperty(cmd, o);
    }
    // Direct properties get the default font applied once after the loop; styles and the in-table
    // path do not.
    if (!isStyle) {
      ts.applyDefaultFont(context, 3);
    }

  }

}
