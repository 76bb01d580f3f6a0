package app.layout2;

import app.core.CodePageTables2;
import app.core.EotUtil;
import app.core.FontMapper;
import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.StringUtils3;

final class FontFieldHandler extends DestinationState {
   private static final StringIndexMap2 FONT_KEYWORDS = new StringIndexMap2("\\f", "\\fcharset", "\\fnil", "\\froman", "\\fswiss", "\\fmodern", "\\fscript", "\\fdecor", "\\fprq");
   private int fontIndex;
   private int pendingFlags;
   private int pendingIndex;
   private Profile buffer = new Profile();
   private int currentId = -1;

   FontFieldHandler(DocumentModel document) {
      super(document);
      this.resetState();
   }

   private void readCharset(CssTokenBuffer token) {
      DocumentSettings4 rangeSet = this.document.getRootNode().getRangeSet();
      rangeSet.readOnly = false;
      int length = token.length();
      int size;

      // each segment is prefixed by its length in 16-bit units
      for(int offset = 0; offset < length; offset += size) {
         size = token.parseIntAt(offset) * 2;
         byte[] bytes = token.getBytesAt(offset, size);
         String name = StringUtils2.stripTrailingChar(EotUtil.readName(bytes), '\u0000').toLowerCase();
         int style = FontStyleNames.parseStyle(name, this.document);
         boolean flagged = EotUtil.hasFlag(bytes);
         if (flagged) {
            rangeSet.readOnly = true;
         }

         this.buffer.addSegment(bytes, 0, style, flagged);
      }

   }

   private void readFontName(CssTokenBuffer token) {
      if (!token.isSemicolonToken()) {
         String text = token.getTextWithoutTerminator();
         this.fontIndex = FontMapper.getCharsetFromStyle(text);
         this.buffer.setName(FontMapper.stripCharsetSuffix(text));
      }
   }

   private void applyFontIndex() {
      this.buffer.setNumericValue(this.fontIndex == -1 ? 1 : this.fontIndex);
   }

   private void flushFont() {
      if (this.currentId < 0) {
         return;
      }

      if (!StringUtils3.isNotEmpty(this.buffer.getName())) {
         return;
      }

      if (!this.buffer.hasNumeric()) {
         this.applyFontIndex();
      }

      this.document.getDocumentWriter().addFont(this.currentId, this.buffer, this.pendingFlags);

   }

   private void flushIfNeeded() {
      if (StringUtils3.isNotEmpty(this.buffer.getName())) {
         this.flushFont();
         this.resetState();
      }

   }

   private void resetState() {
      this.buffer = new Profile();
      this.currentId = 0;
      this.buffer.setNumericValue(-1);
      this.pendingFlags = 0;
   }

   @Override
   final void onStart(CssTokenBuffer token) {
      switch(FONT_KEYWORDS.indexOf(token.getStringValue())) {
         case 0:
            this.flushIfNeeded();
            this.currentId = token.parseNumber();
            return;
         case 1:
            this.buffer.setNumericValue(token.parseNumber());
            this.pendingIndex = CodePageTables2.codePageOrDefault(this.buffer.getNumericValue(), this.document.getState().getCodePage());
            this.document.setFontId(this.pendingIndex);
            return;
         case 2:
            this.buffer.setScale(0);
            return;
         case 3:
            this.buffer.setScale(1);
            return;
         case 4:
            this.buffer.setScale(2);
            return;
         case 5:
            this.buffer.setScale(3);
            return;
         case 6:
            this.buffer.setScale(4);
            return;
         case 7:
            this.buffer.setScale(5);
            return;
         case 8:
            this.buffer.setWeight(token.parseNumber());
            return;
         default:
            int flags = FontNameCatalog.lookup(token.getStringValue());
            if (flags != Integer.MIN_VALUE) {
               this.pendingFlags = flags;
            } else {
               this.markHandled(token);
            }

      }
   }

   @Override
   final void onEnd(CssTokenBuffer token) {
      switch(this.getDestination().getIndex()) {
         case 2:
            if (this.buffer != null && !StringUtils3.isBlank(token.getText())) {
               this.readFontName(token);
            }
            break;
         case 3:
            this.buffer.setClasses(token.getText());
            break;
         case 4:
            byte[] bytes = token.getTextBytes();
            if (bytes.length == 10) {
               this.buffer.setBytes(bytes);
            }
            break;
         case 5:
            this.readCharset(token);
      }

   }

   @Override
   final void onPrepare() {
      this.flushFont();
   }

   @Override
   final void onFinish() {
      this.flushIfNeeded();
   }

   @Override
   final void flushPending() {
      if (this.getDestination().getIndex() != 2) {
         this.document.setFontId(this.pendingIndex);
      } else {
         this.flushFont();
         this.document.finishFonts();
         if (this.document.getState().getDefaultFontIndex() != -1) {
            String name = this.document.getFontNameById(this.document.getState().getDefaultFontIndex());
            this.document.applyFontName(name);
         }

         this.document.setFontId(-1);
      }

   }

   @Override
   final DestinationState selectChild(IndexedName2 name) {
      switch(name.getIndex()) {
         case 3:
         case 4:
            this.document.setFontId(this.document.getState().getCodePage());
            return this;
         case 5:
            this.getDocument().getRangeSet().embedded = true;
            return this;
         default:
            return null;
      }
   }
}
