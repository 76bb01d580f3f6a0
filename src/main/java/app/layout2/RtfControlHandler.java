/*
 * Applies RTF character-formatting control words to a property map, the primary of the current
 * conversion state or of a format passed in. matchesPrimary handles underline and
 * character-shading-pattern words by reverse lookup. matchesSecondary first handles \plain, \f and
 * \af; then, unless the handler is enabled, it looks up the word's position in controlWords and
 * writes a keyed value. Font direction and script scope live in the shared ConversionState, and
 * they steer which keys applyKeyValue and applyStyleChange write. Revision words rely on call
 * order: \revised or \deleted creates a node that later author and date words fill.
 */
package app.layout2;

import app.core.CodePageTables2;
import app.core.FontMapper;
import app.layout2.NumberFormatHelper;
import app.core.StringIndexMap2;
import app.core.StringUtils2;

final class RtfControlHandler extends TextRuleFilter {
   /**
    * Set by \revised and by \deleted, and never cleared in this class. Later \mvauth, \revauth,
    * \mvdate, \revdttm, \mvf and \mvt words all act on whichever node was created last.
    */
   private CloneableNode pendingGroup;
   /**
    * Set only by \deleted, which points both fields at the same node. This is why \revauthdel and
    * \revdttmdel are ignored until a \deleted has been seen.
    */
   private CloneableNode pendingGroupAlt;
   /**
    * Tab leader waiting for the next positional tab word. It is 0 until resetParagraph or a
    * positional tab sets it to 3.
    */
   private int fontIndex;
   /**
    * When non-null, getFormat returns this instead of the current state. getDocumentState still
    * always reads the current state, so offsets and font scope go there.
    */
   private PropertyPair2 formatOverride;
   // The switch cases below refer to positions in this list.
   private static final StringIndexMap2 controlWords = new StringIndexMap2(
      "\\animtext",
      "\\caps",
      "\\charscalex",
      "\\embo",
      "\\impr",
      "\\noproof",
      "\\outl",
      "\\scaps",
      "\\shad",
      "\\v",
      "\\webhidden",
      "\\cs",
      "\\cf",
      "\\insrsid",
      "\\charrsid",
      "\\highlight",
      "\\ulc",
      "\\strike",
      "\\striked",
      "\\kerning",
      "\\lbr",
      "\\chbrdr",
      "\\sub",
      "\\super",
      "\\nosupersub",
      "\\ltrch",
      "\\rtlch",
      "\\fcs",
      "\\loch",
      "\\hich",
      "\\dbch",
      "\\alang",
      "\\lang",
      "\\langfe",
      "\\langnp",
      "\\langfenp",
      "\\fs",
      "\\afs",
      "\\b",
      "\\ab",
      "\\i",
      "\\ai",
      "\\up",
      "\\dn",
      "\\expnd",
      "\\expndtw",
      "\\chshdng",
      "\\chcbpat",
      "\\chcfpat",
      "\\revised",
      "\\mvauth",
      "\\revauth",
      "\\mvdate",
      "\\revdttm",
      "\\mvf",
      "\\mvt",
      "\\deleted",
      "\\revauthdel",
      "\\revdttmdel",
      "\\accnone",
      "\\accdot",
      "\\acccircle",
      "\\acccomma",
      "\\accunderdot",
      "\\horzvert",
      "\\twoinone",
      "\\ptabldot",
      "\\ptablminus",
      "\\ptabluscore",
      "\\ptablmdot",
      "\\ptablnone",
      "\\pmartabql",
      "\\pmartabqc",
      "\\pmartabqr",
      "\\pindtabql",
      "\\pindtabqc",
      "\\pindtabqr",
      "\\mnor",
      "\\mscr",
      "\\msty",
      "\\crauth",
      "\\crdate",
      "\\spv",
      "\\fittext",
      "\\fbias",
      "\\cgrid",
      "\\plain",
      "\\f",
      "\\af"
   );

   RtfControlHandler(DocumentModel document) {
      super(document);
   }

   RtfControlHandler(DocumentModel document, PropertyPair2 format) {
      super(document);
      this.formatOverride = format;
   }

   private BorderDescriptor getFormatter() {
      // Descriptor kept under key 370 of the target; the shading-pattern, \chshdng, \chcbpat and
      // \chcfpat words all write into it.
      return BorderControlHelper.getDescriptor(this.getTarget(), 370);
   }

   private RunSource getTarget() {
      return this.getFormat().getPrimary();
   }

   private boolean handleSpecialCode(CssTokenBuffer token) {
      // Chosen by the current state's encoding index, not by the token. Index 204 stores the
      // trimmed token text as a Level2 level on the document, index 205 consumes the word without
      // effect, and any other index leaves it unhandled.
      switch (this.getDocument().getStates().getCurrent().getEncoding().getIndex()) {
         case 204: {
            Level2 pageSetup = new Level2();
            pageSetup.setLevel(NumberFormatHelper.parseIntDefaultMin(StringUtils2.trim(token.getText())));

            this.getDocument().setMathBreak(pageSetup);
            return true;
         }
         case 205:
            return true;
         default:
            return false;
      }
   }

   private boolean handleTextControl(CssTokenBuffer token) {
      // These three words are checked before the isEnabled test in matchesSecondary, so they are
      // applied whether or not the handler is enabled.
      int index = controlWords.indexOf(token.getStringValue());
      switch (index) {
         case 86:
            this.resetParagraph();
            return true;
         case 87:
         case 88: {
            // For example, "\f2" sets the start offset to 2 and calls applyStyleChange(2, false),
            // while "\af2" sets the end offset and passes true.
            boolean isAf = "\\af".equals(token.getStringValue());
            int value = token.parseNumber();
            // When suppressed, the offsets stay as they were, but applyStyleChange below still
            // runs.
            if (!this.getDocument().isSuppressed()) {
               ConversionState state = this.getDocumentState();
               if (isAf) {
                  state.setEndOffset(value);
               } else {
                  state.setStartOffset(value);
               }
            }

            this.applyStyleChange(value, isAf);
            return true;
         }
         default:
            return false;
      }
   }

   private void appendTextRun(String controlWord) {
      // The run is built from target.copyResolved(). Its anchor and kind come from the word, and
      // its leader is whatever a preceding \ptab… word left in fontIndex.
      DefaultCharacter state = new DefaultCharacter(this.getDocument().getOwnerDocument(), (RunSource) this.getTarget().copyResolved());
      state.setTabAnchor(RtfControlWords.getTabAnchor(controlWord));
      state.setTabKind(RtfControlWords.getTabKind(controlWord));
      state.setTabLeader(this.fontIndex);
      this.getDocument().getRuns().add(state);
      // Resetting to 3 keeps the next positional tab from inheriting this leader.
      this.fontIndex = 3;
   }

   private boolean shouldSkipSymbol(FontRef fontRef) {
      // True for a non-theme font whose style entry has scale 5, or for any font
      // FontRef.isSymbolFont accepts for the theme.
      if (!fontRef.isThemeFont()
         && this.getDocument().getOwnerDocument().getStyles().findFont(fontRef.getFontName()).getScale() == 5) {
         return true;
      }

      return FontRef.isSymbolFont(this.getDocument().getOwnerDocument().getTheme(), fontRef);
   }

   private void applyCharacter(FontRef fontRef) {
      // Key 270 is written directly only if the fallback path did not write it. Even then it needs
      // neither 265 nor 268 set and an encoding index other than 65.
      if (!this.applyFallbackText(fontRef, 0)) {
         if (!this.getTarget().containsKey(265) && !this.getTarget().containsKey(268)) {
            if (this.getDocument().getStates().getCurrent().getEncoding().getIndex() != 65) {
               this.getTarget().setValue2(270, fontRef);
            }
         }
      }
   }

   private PropertyPair2 getFormat() {
      // Every key write in this class goes through this choice, via getTarget.
      return this.formatOverride != null ? this.formatOverride : this.getDocument().getStates().getCurrent();
   }

   private ConversionState getDocumentState() {
      return this.getDocument().getStates().getCurrent();
   }

   private void writeColor(IntPacker colorRef) {
      // A null theme color removes keys 500, 520 and 510. A non-null one writes its scheme name,
      // and adds the tint and shade as two-digit hex only when they differ from 255 and 0. For
      // example, a tint of 191 becomes "BF".
      if (colorRef != null) {
         this.getTarget().setValue2(500, ThemeColors.schemeColorName(colorRef.themeIndex));
         if (colorRef.tint != 255) {
            this.getTarget().setValue2(520, StringUtils2.format("{0:X2}", colorRef.tint));
         }

         if (colorRef.shade != 0) {
            this.getTarget().setValue2(510, StringUtils2.format("{0:X2}", colorRef.shade));
         }
      } else {
         this.getTarget().delete(500);
         this.getTarget().delete(520);
         this.getTarget().delete(510);
      }
   }

   private boolean applyFallbackText(FontRef fontRef, int fontType) {
      // Returns false, writing nothing, inside nested content, when the encoding index is 70 or
      // 65, when suppressed, or for a theme font.
      if (this.getDocument().getNesting().getLevel() != 0) {
         return false;
      } else if (this.getDocument().getStates().getCurrent().getEncoding().getIndex() != 70
         && this.getDocument().getStates().getCurrent().getEncoding().getIndex() != 65
         && !this.getDocument().isSuppressed()) {
         if (fontRef.isThemeFont()) {
            return false;
         } else {
            // fontType 0 (from applyCharacter) writes key 270. Any other value, such as the 4 from
            // applyStyleChange, writes 230 and also 240.
            int key = fontType == 0 ? 270 : 230;
            this.getTarget().setValue2(key, FontRef.ofFontName(fontRef.getFontName()));
            if (key == 230) {
               this.getTarget().setValue2(240, FontRef.ofFontName(fontRef.getFontName()));
            }

            return true;
         }
      } else {
         return false;
      }
   }

   private void applyKeyValue(int key, Object value) {
      int mappedKey = mapKeyCode(key);
      // In complex-script scope the value goes to the paired key from mapKeyCode, otherwise to the
      // key passed in. For example, \b1 outside that scope writes key 60.
      int targetKey = this.getDocumentState().getFontScope().isComplexScript() ? mappedKey : key;
      this.getTarget().setValue2(targetKey, value);
      // Until \ltrch or \rtlch marks the direction flag, the value is mirrored to the other key of
      // the pair, so \b1 also writes 250. Encoding indexes 65 and 70 skip the mirror.
      if (!this.getDocumentState().getDirectionFlag().isSet()) {
         int prop = this.getDocumentState().getEncoding().getIndex();
         if (prop == 65 || prop == 70) {
            return;
         }

         this.getTarget().setValue2(targetKey == key ? mappedKey : key, value);
      }
   }

   private void applyStyleChange(int styleId, boolean toggleOn) {
      // Marked before the table lookup, so even a font number missing from the table counts as a
      // font having been set.
      this.getDocumentState().getFontScope().markFontSet();
      String name = this.getDocument().getFontNameAt(styleId);
      FontRef indexedStyle = this.getDocument().getFontRefAt(styleId);
      // A font number missing from the font table leaves the font keys alone (guess: Word ignores it).
      if (indexedStyle == null) {
         return;
      }
      // An existing key 340 is left alone; only when it is absent can the font's charset supply a
      // language.
      if (!this.getTarget().containsKey(340)) {
         this.applyFontMapping(styleId);
      }

      // The font kind comes from the state's font scope, which \loch, \hich and \dbch change.
      // Kinds 2 to 4 also write key 400 unless toggleOn is true, which happens for \af. Kind 3
      // writes it only for a symbol font.
      switch (this.getDocumentState().getFontScope().getFontKind()) {
         case 1:
            this.getTarget().setValue2(230, indexedStyle);
            break;
         case 2:
            this.getTarget().setValue2(240, indexedStyle);
            if (!toggleOn) {
               this.getTarget().setValue2(400, 0);
            }
            break;
         case 3:
            this.getTarget().setValue2(235, indexedStyle);
            if (!toggleOn && this.shouldSkipSymbol(indexedStyle)) {
               this.getTarget().setValue2(400, 1);
               break;
            }
            break;
         case 4:
            this.getTarget().setValue2(270, indexedStyle);
            if (!toggleOn) {
               this.getTarget().setValue2(400, 2);
            }

            this.applyFallbackText(indexedStyle, 4);
            break;
         default:
            this.getTarget().setValue2(230, indexedStyle);
            // The default kind writes 230 and then chooses between 235 and 240 by the font's
            // charset. It finishes with applyCharacter, which may also set 270.
            if (isEastAsianCharset(this.getDocument().getFontCharsets().getCharset(styleId))) {
               this.getTarget().setValue2(235, indexedStyle);
            } else {
               this.getTarget().setValue2(240, indexedStyle);
            }

            this.applyCharacter(indexedStyle);
      }
   }

   private void applyFontMapping(int styleId) {
      int codePage = this.getDocument().getFontCharsets().getCharset(styleId);
      if (CodePageTables2.isMacHebrewOrArabic(codePage)) {
         // The default language wins only if it is set and shares the fallback's low 10 bits. For
         // example, with charset 177 the fallback is 1037 (low bits 13), and a default of 2061
         // (also 13) is used instead.
         int fallback = codePage == 177 ? 1037 : 1025;
         int fontId = this.getDocument().getDefaults().getLanguage() != -1
               && isSameLanguage(this.getDocument().getDefaults().getLanguage(), fallback)
            ? this.getDocument().getDefaults().getLanguage()
            : fallback;
         this.getTarget().setValue2(340, fontId);
      }
   }

   /**
    * The East Asian font charsets (\fcharset): Shift-JIS 128, Hangul 129, Johab 130, GB2312 134,
    * Big5 136.
    */
   private static boolean isEastAsianCharset(int charset) {
      return charset == 128 || charset == 129 || charset == 130 || charset == 134 || charset == 136;
   }

   /**
    * Two language ids are the same language when their primary language (the low 10 bits) is.
    */
   private static boolean isSameLanguage(int languageId, int otherId) {
      return (languageId & 0x3FF) == (otherId & 0x3FF);
   }

   /**
    * The underline kind of an underline word, the inverse of RtfFormat.toAlignName; a word with a
    * zero parameter (ul with a 0) turns the underline off. Integer.MIN_VALUE for any other word.
    */
   private static int parseUnderline(String word, int current, boolean on) {
      // Only codes 0 to 63 are tried. A match with on false returns 0 unless the code is already
      // 0; the current parameter plays no part.
      for (int code = 0; code < 64; code++) {
         if (word.equals(RtfFormat.toAlignName(code))) {
            return on || code == 0 ? code : 0;
         }
      }
      return Integer.MIN_VALUE;
   }

   /**
    * The shading texture of a character shading pattern word (\chbgdkhoriz ...), the inverse of
    * RtfFormat.toBorderName; Integer.MIN_VALUE for any other word.
    */
   private static int parseShadingPattern(String word) {
      for (int texture = 14; texture <= 25; texture++) {
         if (word.equals(RtfFormat.toBorderName(texture))) {
            return texture;
         }
      }
      return Integer.MIN_VALUE;
   }

   /**
    * The emphasis mark of an accent word (\accnone, \accdot ...), the inverse of
    * RtfFormat.toUnderlineName; 0 (none) for any other word.
    */
   private static int parseEmphasis(String word) {
      for (int mark = 0; mark <= 4; mark++) {
         if (word.equals(RtfFormat.toUnderlineName(mark))) {
            return mark;
         }
      }
      return 0;
   }

   private static int mapKeyCode(int keyCode) {
      // Only keys 60, 70 and 190 have a pair. Any other key is returned unchanged, so
      // applyKeyValue would write that same key twice.
      switch (keyCode) {
         case 60:
            return 250;
         case 70:
            return 260;
         case 190:
            return 350;
         default:
            StringUtils2.format("Unexpected key {0}", keyCode);
            return keyCode;
      }
   }

   private void applyIndexKey(int indexValue) {
      // Key 380 is used only for a non-frame code outside complex-script scope; everything else
      // goes to 340.
      int key = !RtfControlWords.isFrameCode(indexValue) && !this.getDocumentState().getFontScope().isComplexScript() ? 380 : 340;
      this.getTarget().setValue2(key, indexValue);
   }

   @Override
   protected final boolean matchesPrimary(CssTokenBuffer token) {
      // Assumes key 140 holds an Integer, or that getOrDefault supplies one.
      int fontAlign = parseUnderline(token.getStringValue(), (Integer) this.getTarget().getOrDefault(140), token.startsWithNonZero());
      if (fontAlign != Integer.MIN_VALUE) {
         this.getTarget().setValue2(140, fontAlign);
         return true;
      } else {
         int paraProp = parseShadingPattern(token.getStringValue());
         if (paraProp != Integer.MIN_VALUE) {
            // A matching pattern word sets the texture on the key-370 descriptor rather than a
            // target key.
            this.getFormatter().setTexture(paraProp);
            return true;
         } else {
            return false;
         }
      }
   }

   @Override
   protected final boolean matchesSecondary(CssTokenBuffer token) {
      if (this.handleTextControl(token)) {
         return true;
      } else if (this.isEnabled()) {
         // While enabled, every word other than \plain, \f and \af is reported as unhandled.
         return false;
      } else {
         switch (controlWords.indexOf(token.getStringValue())) {
            case 0:
               // Numeric words store their parsed parameter as is. Toggle words store
               // BoolExpr.valueOf(token.startsWithNonZero()).
               this.getTarget().setValue2(310, token.parseNumber());
               return true;
            case 1:
               this.getTarget().setValue2(120, BoolExpr.valueOf(token.startsWithNonZero()));
               return true;
            case 2:
               this.getTarget().setValue2(290, token.parseNumber());
               return true;
            case 3:
               this.getTarget().setValue2(170, BoolExpr.valueOf(token.startsWithNonZero()));
               return true;
            case 4:
               this.getTarget().setValue2(180, BoolExpr.valueOf(token.startsWithNonZero()));
               return true;
            case 5:
               // \noproof and \webhidden set TRUE whatever their parameter is.
               this.getTarget().setValue2(440, BoolExpr.TRUE);
               return true;
            case 6:
               this.getTarget().setValue2(90, BoolExpr.valueOf(token.startsWithNonZero()));
               return true;
            case 7:
               this.getTarget().setValue2(110, BoolExpr.valueOf(token.startsWithNonZero()));
               return true;
            case 8:
               this.getTarget().setValue2(100, BoolExpr.valueOf(token.startsWithNonZero()));
               return true;
            case 9:
               this.getTarget().setValue2(130, BoolExpr.valueOf(token.startsWithNonZero()));
               return true;
            case 10:
               this.getTarget().setValue2(132, BoolExpr.TRUE);
               return true;
            case 11:
               this.getTarget().setValue2(50, this.getDocument().mapStyle(token.parseNumber(), 10));
               return true;
            case 12: {
               int colorIdx = token.parseNumber();
               // Key 160 gets the table color, and writeColor then either writes or removes the
               // theme keys for that same index.
               this.getTarget().setValue2(160, this.getDocument().getColorTable().getColor(colorIdx));
               this.writeColor(this.getDocument().getColorTable().getThemeColor(colorIdx));
               return true;
            }
            case 13:
               this.getTarget().setValue2(40, token.parseNumber());
               return true;
            case 14:
               this.getTarget().setValue2(30, token.parseNumber());
               return true;
            case 15:
               this.getTarget().setValue2(20, this.getDocument().getColorTable().getColor(token.parseNumber()));
               return true;
            case 16:
               this.getTarget().setValue2(450, this.getDocument().getColorTable().getColor(token.parseNumber()));
               return true;
            case 17:
               this.getTarget().setValue2(80, BoolExpr.valueOf(token.startsWithNonZero()));
               return true;
            case 18:
               this.getTarget().setValue2(300, BoolExpr.valueOf(token.startsWithNonZero()));
               return true;
            case 19:
               this.getTarget().setValue2(220, token.parseNumber());
               return true;
            case 20:
               this.getTarget().setValue2(45, token.parseNumber());
               return true;
            case 21:
               this.getDocument().applyBorder(this.getTarget(), 360);
               return true;
            case 22:
               // Key 210 is 2 for \sub, 1 for \super and 0 for \nosupersub; the last word written
               // wins.
               this.getTarget().setValue2(210, 2);
               return true;
            case 23:
               this.getTarget().setValue2(210, 1);
               return true;
            case 24:
               this.getTarget().setValue2(210, 0);
               return true;
            case 25:
               // Marking the direction flag stops applyKeyValue from mirroring later values into
               // both keys of a pair.
               this.getDocumentState().getFontScope().setLeftToRight();
               this.getTarget().setValue2(265, BoolExpr.FALSE);
               this.getDocumentState().getDirectionFlag().markSet();
               return true;
            case 26:
               this.getDocumentState().getFontScope().setRightToLeft();
               this.getTarget().setValue2(265, BoolExpr.TRUE);
               this.getDocumentState().getDirectionFlag().markSet();
               return true;
            case 27: {
               boolean complexScript = token.startsWithNonZero();
               this.getDocumentState().getFontScope().setComplexScript(complexScript);
               this.getTarget().setValue2(268, BoolExpr.valueOf(complexScript));
               return true;
            }
            case 28:
               this.getDocumentState().getFontScope().setLowAnsi();
               return true;
            case 29:
               this.getDocumentState().getFontScope().setHighAnsi();
               return true;
            case 30:
               this.getDocumentState().getFontScope().setDoubleByte();
               return true;
            case 31:
            case 32: {
               int indexValue = token.parseNumber();
               // A language of 1024 only sets key 440 TRUE, as \noproof does, and writes no
               // language key.
               if (indexValue == 1024) {
                  this.getTarget().setValue2(440, BoolExpr.TRUE);
                  return true;
               }

               this.applyIndexKey(indexValue);
               return true;
            }
            case 33: {
               int shadingCode = token.parseNumber();
               if (shadingCode == 1024) {
                  this.getTarget().setValue2(440, BoolExpr.TRUE);
                  return true;
               }

               // \langfe always stores the code under 390, and also under 340 when
               // RtfControlWords.isShadingCode accepts it.
               if (RtfControlWords.isShadingCode(shadingCode)) {
                  this.getTarget().setValue2(340, shadingCode);
               }

               this.getTarget().setValue2(390, shadingCode);
               return true;
            }
            case 34: {
               int shading = token.parseNumber();
               this.applyIndexKey(shading);
               return true;
            }
            case 35:
               this.getTarget().setValue2(390, token.parseNumber());
               return true;
            case 36:
            case 37: {
               // With no digits the size defaults to 24, and out-of-range sizes are clamped. The
               // result is written through applyKeyValue, so it lands under 190 and/or 350
               // depending on scope.
               int fontSize = token.getTokenLength() > 0 ? token.parseNumber() : 24;
               if (FontMapper.isOutOfRange(fontSize)) {
                  fontSize = FontMapper.clampValue(fontSize);
               }

               this.applyKeyValue(190, fontSize);
               return true;
            }
            case 38:
            case 39:
               // The bold words, and the italic words below, share one path: the scope, not the
               // word, decides between key 60 and its pair (70 and its pair for italic).
               this.applyKeyValue(60, BoolExpr.valueOf(token.startsWithNonZero()));
               return true;
            case 40:
            case 41:
               this.applyKeyValue(70, BoolExpr.valueOf(token.startsWithNonZero()));
               return true;
            case 42:
               this.getTarget().setValue2(200, token.parseNumber());
               return true;
            case 43:
               this.getTarget().setValue2(200, -token.parseNumber());
               return true;
            case 44:
               // \expnd passes through RtfControlWords.toRoundedQuarter before it is stored, while
               // \expndtw stores its raw value under the same key 150.
               this.getTarget().setValue2(150, RtfControlWords.toRoundedQuarter(token.parseNumber()));
               return true;
            case 45:
               this.getTarget().setValue2(150, token.parseNumber());
               return true;
            case 46:
               BorderControlHelper.applyShading(this.getFormatter(), token);
               return true;
            case 47:
               BorderControlHelper.applyBackgroundColor(this.getDocument(), this.getFormatter(), token);
               return true;
            case 48:
               BorderControlHelper.applyForegroundColor(this.getDocument(), this.getFormatter(), token);
               return true;
            case 49:
               // The new node is stored under key 14 and kept in pendingGroup so the author and
               // date words that follow can fill it.
               this.pendingGroup = new CloneableNode(0);
               this.getTarget().setValue2(14, this.pendingGroup);
               return true;
            case 50:
            case 51:
               if (this.pendingGroup != null) {
                  this.pendingGroup.setName(this.getDocument().getRevisionAuthors().getAuthor(token.parseNumber()));
               }

               return true;
            case 52:
            case 53:
               if (this.pendingGroup != null) {
                  this.pendingGroup.setValue(RtfControlWords.unpackDate(token.parseNumber()));
               }

               return true;
            case 54:
               if (this.pendingGroup != null) {
                  // \mvf removes key 12 and \mvt removes key 14. Each stores an IndexedStyle built
                  // from the pending node's current name and value.
                  this.getTarget().delete(12);
                  IndexedStyle styleRef = new IndexedStyle(0, this.pendingGroup.getName(), this.pendingGroup.getValue());
                  this.getTarget().setValue2(13, styleRef);
               }

               return true;
            case 55:
               if (this.pendingGroup != null) {
                  this.getTarget().delete(14);
                  IndexedStyle styleRef = new IndexedStyle(1, this.pendingGroup.getName(), this.pendingGroup.getValue());
                  this.getTarget().setValue2(15, styleRef);
               }

               return true;
            case 56:
               // Stored under key 12. Because pendingGroup is set to the same node, \revauth and
               // \revdttm fill it as well.
               this.pendingGroup = this.pendingGroupAlt = new CloneableNode(1);
               this.getTarget().setValue2(12, this.pendingGroupAlt);
               return true;
            case 57:
               if (this.pendingGroupAlt != null) {
                  this.pendingGroupAlt.setName(this.getDocument().getRevisionAuthors().getAuthor(token.parseNumber()));
               }

               return true;
            case 58:
               if (this.pendingGroupAlt != null) {
                  this.pendingGroupAlt.setValue(RtfControlWords.unpackDate(token.parseNumber()));
               }

               return true;
            case 59:
            case 60:
            case 61:
            case 62:
            case 63:
               // All five accent words share one case; parseEmphasis recovers the mark from the
               // word itself.
               this.getTarget().setValue2(770, parseEmphasis(token.getStringValue()));
               return true;
            case 64: {
               // \horzvert and \twoinone each replace key 780 with a fresh CellFormat, so
               // whichever comes last wins.
               CellFormat cellAttr = new CellFormat();
               cellAttr.setVisible(true);
               cellAttr.setSelected(token.parseNumber() != 0);
               this.getTarget().setValue2(780, cellAttr);
               return true;
            }
            case 65: {
               CellFormat cellAttr = new CellFormat();
               cellAttr.setEnabled(true);
               cellAttr.setStyle(token.parseNumber());
               this.getTarget().setValue2(780, cellAttr);
               return true;
            }
            case 66:
            case 67:
            case 68:
            case 69:
            case 70:
               this.fontIndex = RtfControlWords.getTabLeader(token.getStringValue());
               return true;
            case 71:
            case 72:
            case 73:
            case 74:
            case 75:
            case 76:
               // Each positional tab word appends a separate run to the document right away.
               this.appendTextRun(token.getStringValue());
               return true;
            case 77:
               this.getTarget().setMathNormal(true);
               return true;
            case 78:
               this.getTarget().setMathScript(token.parseNumber());
               return true;
            case 79:
               this.getTarget().setMathStyle(token.parseNumber());
               return true;
            case 80: {
               // \crauth and \crdate set document-wide values, not target keys.
               this.getDocument().setRevisionAuthor(this.getDocument().getRevisionAuthors().getAuthor(token.parseNumber()));
               return true;
            }
            case 81: {
               this.getDocument().setRevisionDate(RtfControlWords.unpackDate(token.parseNumber()));
               return true;
            }
            case 82:
               this.getTarget().setValue2(10, BoolExpr.TRUE);
               return true;
            case 83: {
               // The parameter is paired with the document's running id, and the id is then
               // incremented. The first \fittext gets id 0 and the next gets 1.
               this.getTarget().setValue2(880, new IntPair4(token.parseNumber(), this.getDocument().getFitTextId()));
               this.getDocument().setFitTextId(this.getDocument().getFitTextId() + 1);
               return true;
            }
            case 84:
               this.getTarget().setValue2(400, RtfControlWords.toTabStyle(token.parseNumber()));
               return true;
            case 85:
               this.getTarget().setValue2(330, BoolExpr.valueOf(token.startsWithNonZero()));
               return true;
            default:
               // Words not in controlWords fall through to the encoding-based special codes.
               return this.handleSpecialCode(token);
         }
      }
   }

   final void resetParagraph() {
      // All target keys are dropped first. Keys 190 and 350 are then both set to 24 directly,
      // without the scope rules of applyKeyValue.
      this.getTarget().clear();
      this.getDocumentState().setStartOffset(this.getDocument().getDefaults().getFont());
      this.getDocumentState().setEndOffset(-1);
      this.getDocument().setFontId(-1);
      this.getTarget().setValue2(190, 24);
      this.getTarget().setValue2(350, 24);
      this.getDocumentState().getFontScope().reset();
      this.fontIndex = 3;
   }
}
