/*
 * Decodes one metafile action record at a time and routes it to the matching MetafileReader
 * method. dispatch reads a 16-bit action code, then reads the record header into the shared
 * TagCountRecord and notes the stream position where the body starts. After the handler runs, it
 * passes the header's count and that start position to skipBytes. Codes the reader does not handle
 * are reported to the error listener with a readable name from actionName, and codes outside the
 * known set are reported as unexpected with their number.
 */
package app.core;

final class MetaActionDispatcher {
   /**
    * Reused for every record: each dispatch overwrites it with the header just read, and getState
    * exposes it to the caller.
    */
   private TagCountRecord state = new TagCountRecord();

   /**
    * Turns a code into its constant name for messages; unknown codes fall back to the decimal
    * number, so 300 gives "300".
    */
   private static String actionName(int action) {
      String name;
      switch(action) {
      case 0:
         name = "META_NULL_ACTION";
         break;
      case 100:
         name = "META_PIXEL_ACTION";
         break;
      case 101:
         name = "META_POINT_ACTION";
         break;
      case 102:
         name = "META_LINE_ACTION";
         break;
      case 103:
         name = "META_RECT_ACTION";
         break;
      case 104:
         name = "META_ROUNDRECT_ACTION";
         break;
      case 105:
         name = "META_ELLIPSE_ACTION";
         break;
      case 106:
         name = "META_ARC_ACTION";
         break;
      case 107:
         name = "META_PIE_ACTION";
         break;
      case 108:
         name = "META_CHORD_ACTION";
         break;
      case 109:
         name = "META_POLYLINE_ACTION";
         break;
      case 110:
         name = "META_POLYGON_ACTION";
         break;
      case 111:
         name = "META_POLYPOLYGON_ACTION";
         break;
      case 112:
         name = "META_TEXT_ACTION";
         break;
      case 113:
         name = "META_TEXTARRAY_ACTION";
         break;
      case 114:
         name = "META_STRETCHTEXT_ACTION";
         break;
      case 115:
         name = "META_TEXTRECT_ACTION";
         break;
      case 116:
         name = "META_BMP_ACTION";
         break;
      case 117:
         name = "META_BMPSCALE_ACTION";
         break;
      case 118:
         name = "META_BMPSCALEPART_ACTION";
         break;
      case 119:
         name = "META_BMPEX_ACTION";
         break;
      case 120:
         name = "META_BMPEXSCALE_ACTION";
         break;
      case 121:
         name = "META_BMPEXSCALEPART_ACTION";
         break;
      case 122:
         name = "META_MASK_ACTION";
         break;
      case 123:
         name = "META_MASKSCALE_ACTION";
         break;
      case 124:
         name = "META_MASKSCALEPART_ACTION";
         break;
      case 125:
         name = "META_GRADIENT_ACTION";
         break;
      case 126:
         name = "META_HATCH_ACTION";
         break;
      case 127:
         name = "META_WALLPAPER_ACTION";
         break;
      case 128:
         name = "META_CLIPREGION_ACTION";
         break;
      case 129:
         name = "META_ISECTRECTCLIPREGION_ACTION";
         break;
      case 130:
         name = "META_ISECTREGIONCLIPREGION_ACTION";
         break;
      case 131:
         name = "META_MOVECLIPREGION_ACTION";
         break;
      case 132:
         name = "META_LINECOLOR_ACTION";
         break;
      case 133:
         name = "META_FILLCOLOR_ACTION";
         break;
      case 134:
         name = "META_TEXTCOLOR_ACTION";
         break;
      case 135:
         name = "META_TEXTFILLCOLOR_ACTION";
         break;
      case 136:
         name = "META_TEXTALIGN_ACTION";
         break;
      case 137:
         name = "META_MAPMODE_ACTION";
         break;
      case 138:
         name = "META_FONT_ACTION";
         break;
      case 139:
         name = "META_PUSH_ACTION";
         break;
      case 140:
         name = "META_POP_ACTION";
         break;
      case 141:
         name = "META_RASTEROP_ACTION";
         break;
      case 142:
         name = "META_TRANSPARENT_ACTION";
         break;
      case 143:
         name = "META_EPS_ACTION";
         break;
      case 144:
         name = "META_REFPOINT_ACTION";
         break;
      case 145:
         name = "META_TEXTLINECOLOR_ACTION";
         break;
      case 146:
         name = "META_TEXTLINE_ACTION";
         break;
      case 147:
         name = "META_FLOATTRANSPARENT_ACTION";
         break;
      case 148:
         name = "META_GRADIENTEX_ACTION";
         break;
      case 149:
         name = "META_LAYOUTMODE_ACTION";
         break;
      case 150:
         name = "META_TEXTLANGUAGE_ACTION";
         break;
      case 151:
         name = "META_OVERLINECOLOR_ACTION";
         break;
      case 512:
         name = "META_COMMENT_ACTION";
         break;
      default:
         name = Integer.toString(action);
      }

      return name;
   }

   final void dispatch(MetafileReader reader) {
      // Masking with 0xFFFF reads the code as unsigned, so a stored 0x8000 becomes 32768 instead
      // of a negative number and then lands in the unexpected branch.
      int action = reader.readShort() & '\uffff';
      // The header must be read before the position is taken, so that startPosition marks the
      // first body byte.
      this.state.read(reader);
      int startPosition = (int)reader.getStream().getPosition();
      switch(action) {
      case 0:
      case 512:
         // Null and comment actions are only reported, with the arguments 0 and 11 and the
         // action's name.
         reader.getErrorListener().report(0, 11, StringUtils2.format("'{0}' action is not supported by AW.", actionName(action)));
         break;
      case 100:
      case 101:
         // Codes 100 and 101 share one handler.
         reader.setTransform();
         break;
      case 102:
         reader.drawLine();
         break;
      case 103:
         reader.drawRect();
         break;
      case 104:
         reader.drawPixel();
         break;
      case 105:
         reader.fillRect();
         break;
      case 106:
         reader.drawRoundRect();
         break;
      case 107:
         reader.drawPie();
         break;
      case 108:
         reader.drawEllipse();
         break;
      case 109:
         reader.drawPolyline();
         break;
      case 110:
         reader.drawPolygon();
         break;
      case 111:
         reader.drawPolyPolygon();
         break;
      case 112:
         reader.drawText();
         break;
      case 113:
         reader.drawTextClipped();
         break;
      case 114:
         reader.drawTextOutput();
         break;
      // Every code in this group is only reported, with the same arguments as the null action, and
      // then goes to skipBytes like any other record.
      case 115:
      case 118:
      case 121:
      case 122:
      case 123:
      case 124:
      case 125:
      case 126:
      case 127:
      case 128:
      case 129:
      case 130:
      case 131:
      case 135:
      case 136:
      case 137:
      case 141:
      case 142:
      case 143:
      case 144:
      case 145:
      case 146:
      case 147:
      case 148:
      case 149:
      case 150:
      case 151:
         reader.getErrorListener().report(0, 11, StringUtils2.format("'{0}' action is not supported by AW.", actionName(action)));
         break;
      // The flag passed to readImage splits these pairs: 116 and 119 pass false, and 117 and 120
      // pass true.
      case 116:
      case 119:
         reader.readImage(false);
         break;
      case 117:
      case 120:
         reader.readImage(true);
         break;
      case 132:
         reader.setPenColor();
         break;
      case 133:
         reader.setBrushColor();
         break;
      case 134:
         reader.setBackColor();
         break;
      case 138:
         reader.readFontRecord();
         break;
      case 139:
         // Save and restore are delegated to the reader; this dispatcher keeps no stack of its
         // own.
         reader.saveState();
         break;
      case 140:
         reader.restoreState();
         break;
      default:
         // Unknown codes are reported with 4 instead of 0, and the message carries the raw number,
         // not a name.
         reader.getErrorListener().report(4, 11, StringUtils2.format("Action '{0}' is unexpected.", action));
         break;
      }

      // Every branch, including the reported ones, ends here: the count is masked to its low 32
      // bits, narrowed to int and passed with the body start position.
      reader.skipBytes((int)(this.state.getCount() & 4294967295L), startPosition);
   }

   /**
    * Returns the live record, not a copy, so it reflects the most recently dispatched action.
    */
   final TagCountRecord getState() {
      return this.state;
   }
}
