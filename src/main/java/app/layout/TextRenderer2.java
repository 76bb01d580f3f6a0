/*
 * Turns SVG text elements into drawing-group items. resolveStyle merges parent and element
 * attributes into a TextStyle. renderText and renderPlainText then either add a TextRun built from
 * the font registry or, when the family matches a loaded SVG font, send one path element per glyph
 * to the shape converter. A shared pen position (cursorX, cursorY) is set by readPosition or
 * readPositionLength and advanced after every run or glyph, so positions must be read before
 * rendering, and consecutive calls continue where the previous one ended. loadFontDefinitions
 * fills the svgFonts map that the render methods consult by family name.
 */
package app.layout;

import app.core.Color2;

import java.util.HashMap;
import app.font.cff.DrawGroup;
import android.graphics.Bitmap;
import app.font.cff.MathUtil;
import app.font.cff.TextFont;
import app.font.cff.TextRun;
import android.graphics.Color;
import java.util.ArrayList;

class TextRenderer2 {

   /**
    * Fraction of the font size used when drawing a glyph for measurement, so an 8-unit glyph sits
    * inside the 20-unit bitmap built for size 10.
    */
   private static float glyphScale = 0.8F;
   /**
    * Font names that renderText draws as paths from the standard glyph tables instead of as a
    * TextRun.
    */
   private String[] customFonts = new String[]{"ArialCustom"};
   private float defaultFontSize = 10.0F;
   private String defaultFontFamily = "Arial";
   /**
    * Keyed by font name, with values cast to byte[]. Consulted by createTextRun and
    * resolveFontFamily.
    */
   private final HashMap embeddedFonts = new HashMap();
   /**
    * Horizontal offset added to every glyph reference that renderTextRef draws, growing by 0.7 of
    * the font size after each one; setTextOffset resets it.
    */
   private float textOffset = 0.0F;
   /**
    * Pen position shared by all render methods; runs and glyphs start here and advance cursorX by
    * their width.
    */
   private float cursorX = 0.0F;
   private float cursorY = 0.0F;
   /**
    * Family name to SvgFont, filled by loadFontDefinitions and lazily by renderText for the Arial,
    * Times and Courier tables.
    */
   private final HashMap svgFonts = new HashMap();
   /**
    * Reference id (without '#') to glyph id. It is handed out by getGlyphRefs for callers to fill,
    * and renderTextRef reads it.
    */
   private final HashMap glyphRefs = new HashMap();
   private LengthParser lengthParser;
   private TransformParser fontContext;
   private SvgShapeConverter renderer;
   private FontRegistry2 fontProvider;


   /**
    * Only the converter, length parser, transform parser and font registry are kept; the transform
    * parser is held as fontContext and parses element transform attributes.
    */
   TextRenderer2(SvgShapeConverter renderer, LengthParser lengthParser, TransformParser transformParser, ResourceLoader context, HashMap options, FontRegistry2 fontProvider) {
      this.lengthParser = lengthParser;
      this.fontContext = transformParser;
      this.renderer = renderer;
      this.fontProvider = fontProvider;
   }

   // Draws the character onto a bitmap of twice the font size to measure it.
   private float glyphWidth(char character, TextStyle textStyle) {
      // A space returns the full font size without drawing, because a blank glyph leaves no ink
      // and would measure 0.
      if(character == 32) {
         return textStyle.fontSize;
      } else {
         // The square bitmap is twice the font size, e.g. 20x20 for size 10, so the glyph drawn at
         // 0.8 scale (size 8) fits with room to spare.
         float bitmapSize = textStyle.fontSize * 2.0F;
         Rect3 bounds = new Rect3(0.0F, 0.0F, bitmapSize, bitmapSize);
         DocumentConverter bitmap = new DocumentConverter((int)Math.floor((double)bitmapSize), (int)Math.floor((double)bitmapSize), 137224);
         ImageGraphics painter = ImageGraphics.fromImage(bitmap);
         // The white background lets inkWidth treat any pixel with a channel below 250 as ink.
         painter.setBackground(Color2.WHITE);
         painter.drawString(Character.toString(character), new DrawingFont(textStyle.fontName, textStyle.fontSize * glyphScale), Color2.BLACK, new Point(0.0F, 0.0F));
         painter.dispose();
         return inkWidth(bitmap, bounds);
      }
   }

   /**
    * The width of the ink a glyph left on the white bitmap: from its left edge to the right edge of
    * the rightmost column holding a non-white pixel (0 when nothing was drawn).
    */
   private static float inkWidth(DocumentConverter bitmap, Rect3 bounds) {
      Bitmap pixels = bitmap.getBitmap();
      // Both bounds are clamped to the real bitmap size, so getPixel is never asked for a column
      // or row outside it.
      int width = Math.min(pixels.getWidth(), (int)Math.ceil(bounds.getWidth()));
      int height = Math.min(pixels.getHeight(), (int)Math.ceil(bounds.getHeight()));
      // Columns are scanned right to left, so the first inked column found is the rightmost one;
      // ink reaching column 11 gives a width of 12.
      for(int x = width - 1; x >= 0; --x) {
         for(int y = 0; y < height; ++y) {
            int pixel = pixels.getPixel(x, y);
            if(Color.red(pixel) < 250 || Color.green(pixel) < 250 || Color.blue(pixel) < 250) {
               return (float)(x + 1);
            }
         }
      }
      return 0.0F;
   }

   /**
    * Width of the text in the style's font, measured with kerning; when the registry returns null
    * it falls back to Arial at the same size with style 0.
    */
   private static float measureText(String text, TextStyle style, FontRegistry2 font) {
      TextFont loaded = loadFont(style, 0, font);
      TextFont measureFont;
      if(loaded == null) {
         measureFont = new TextFont("Arial", style.fontSize, 0);
      } else {
         measureFont = loaded;
      }

      return TextFont.measureTextKerned(text, measureFont).getWidth();
   }

   private TextRun createTextRun(TextStyle style, String text, float x, float y) {
      // Style bits: underline gives 2 and strikeout adds 1, so both together give 3. resolveStyle
      // sets these flags from font-style italic and bold weights.
      int fontStyle;
      if(style.underline) {
         fontStyle = 2;
      } else {
         fontStyle = 0;
      }

      if(style.strikeout) {
         fontStyle |= 1;
      }

      TextFont font;
      if(this.embeddedFonts.containsKey(style.fontName)) {
         // the embedded font data is read but the font is created by name
         byte[] fontData = (byte[])this.embeddedFonts.get(style.fontName);
         font = new TextFont(style.fontName, style.fontSize, fontStyle);
      } else {
         font = loadFont(style, fontStyle, this.fontProvider);
      }

      // The run is filled with the style's fill colour and has a transparent second colour,
      // anchored at the given pen point.
      return new TextRun(font, style.fillStyle, Color2.TRANSPARENT, new Point(x, y), text);
   }

   /**
    * Asks the registry for the font by name, size and style bits; whatever it returns, including
    * null, is passed on unchanged.
    */
   private static TextFont loadFont(TextStyle style, int fontStyle, FontRegistry2 provider) {
      return provider.getFont(style.fontName, style.fontSize, fontStyle);
   }

   /**
    * Removes every space, CR, LF and tab, even inside values, so "font-family: Times New Roman"
    * becomes "font-family:TimesNewRoman".
    */
   static String stripWhitespace(String text) {
      return StringUtil.replace(StringUtil.replace(StringUtil.replace(StringUtil.replace(text, " ", ""), "\r", ""), "\n", ""), "\t", "");
   }

   /**
    * Only the parent's text-anchor is read. "middle" moves cursorX left by half the trimmed text
    * width and "end" by the full width; with width 40 and cursorX 100, middle gives 80.
    */
   private void applyTextAnchor(ElementNode element, TextStyle style) {
      float width;
      if(element.getParent().getAttributes().containsKey("text-anchor")) {
         if("middle".equals(BuilderResults.asString(element.getParent().getAttributes().get("text-anchor")))) {
            width = measureText(element.getText().trim(), style, this.fontProvider);
            this.cursorX -= width / 2.0F;
         }

         if("end".equals(BuilderResults.asString(element.getParent().getAttributes().get("text-anchor")))) {
            width = measureText(element.getText().trim(), style, this.fontProvider);
            this.cursorX -= width;
         }
      }

   }

   /**
    * Builds a path element from glyph outline d and renders it. Read as an SVG transform list, the
    * pieces apply right to left: the glyph is scaled in font units (y mirrored when insideSVG),
    * rotated, then translated to (posX, posY), then put through the element's own transform.
    */
   private void emitGlyph(ElementNode svgelement, String d, float scale, float posX, float posY , DrawGroup g,  Size sizeOut, Rect3[] clip, boolean insideSVG, SvgState state) {
      HashMap attributes = new HashMap();
      attributes.put("d", d);
      StringBuilder transform = new StringBuilder(256);
      if(svgelement.getAttributes().containsKey("transform")) {
         transform.append(BuilderResults.asString(svgelement.getAttributes().get("transform")));
      }

      // The translate puts the glyph origin at the pen point, e.g. " translate(5,20)".
      transform.append(" translate(");
      transform.append(AngleMath.format(Float.valueOf(posX), CodecRegistry.getInvariantCulture()));
      transform.append(",");
      transform.append(AngleMath.format(Float.valueOf(posY), CodecRegistry.getInvariantCulture()));
      transform.append(")");
      if(svgelement.getAttributes().containsKey("rotate")) {
         transform.append(" rotate(");
         transform.append(BuilderResults.asString(svgelement.getAttributes().get("rotate")));
         transform.append(")");
      }

      transform.append(" scale(");
      transform.append(AngleMath.format(Float.valueOf(scale), CodecRegistry.getInvariantCulture()));
      transform.append(",");
      // A negative y scale mirrors the outline vertically, since SVG font glyphs use a y-up
      // coordinate system.
      if(insideSVG) {
         transform.append("-");
      }

      transform.append(AngleMath.format(Float.valueOf(scale), CodecRegistry.getInvariantCulture()) + ")");
      // The parent's glyph-orientation-horizontal angle is parsed as a length and applied negated
      // as the last, innermost rotation.
      if(svgelement.getParent().getAttributes().containsKey("glyph-orientation-horizontal")) {
         transform.append(" rotate(");
         transform.append(AngleMath.format(Float.valueOf(-this.lengthParser.parse(BuilderResults.asString(svgelement.getParent().getAttributes().get("glyph-orientation-horizontal")), "", svgelement)), CodecRegistry.getInvariantCulture()));
         transform.append(")");
      }

      attributes.put("transform", BuilderResults.asString(transform));

      // copy the remaining attributes of the element, except rotate
      for(Object key : svgelement.getAttributes().keySet()) {
         // Values are cast to String. Because of the containsKey check, the d and transform
         // already built are never overwritten by the element's own values.
         String value = (String)svgelement.getAttributes().get(key);
         if(!attributes.containsKey(BuilderResults.asString(key)) && !"rotate".equals(BuilderResults.asString(key))) {
            attributes.put(BuilderResults.asString(key).trim(), value.trim());
         }
      }

      // The path has no parent; it carries copied attributes only.
      ElementNode path = new ElementNode("path", new HashMap(attributes), (ElementNode)null);
      this.renderer.renderShape(path, g, sizeOut, clip, state);
   }

   /**
    * Returns the live map rather than a copy, so entries added by the caller are seen by
    * renderTextRef.
    */
   public HashMap getGlyphRefs() {
      return this.glyphRefs;
   }

   public void setTextOffset(float offset) {
      this.textOffset = offset;
   }

   /**
    * Splits the comma-separated family list and reports whether any entry equals the given name by
    * StringUtil.areEqual.
    */
   private boolean matchesFontFamily(String fontFamilies, String scale) {
      String[] families = GeometryUtil.splitByString(fontFamilies, ",");

      for(int index = 0; index < families.length; ++index) {
         if(StringUtil.areEqual(families[index], scale)) {
            return true;
         }
      }

      return false;
   }

   /**
    * Fills textStyle, or a new one when null, from the element's attributes. Calling it first for
    * the parent and then for the element on the same style lets the element's values overwrite the
    * parent's.
    */
   TextStyle resolveStyle(ElementNode element, TextStyle textStyle, Size size) {
      if(textStyle == null) {
         textStyle = new TextStyle();
      }

      // Inline style declarations are copied into the element's own attribute map, overwriting
      // attributes of the same name, so the checks below see them. Splitting happens at the first
      // colon, so "a:b:c" stores "b:c" under "a"; declarations with no name before the colon are
      // dropped.
      if(element.getAttributes().containsKey("style")) {
         String[] declarations = GeometryUtil.splitByAny(stripWhitespace(BuilderResults.asString(element.getAttributes().get("style"))), new String[]{";"});
         for(String declaration : declarations) {
            int colon = declaration.indexOf(':');
            if(colon > 0) {
               element.getAttributes().put(declaration.substring(0, colon), declaration.substring(colon + 1));
            }
         }
      }

      if(element.getAttributes().containsKey("baseline-shift")) {
         // A baseline-shift of "sub" sets the bold flag and "super" sets the italic flag; other
         // values change nothing.
         if(BuilderResults.asString(element.getAttributes().get("baseline-shift")).equals("sub")) {
            textStyle.bold = true;
         }

         if(BuilderResults.asString(element.getAttributes().get("baseline-shift")).equals("super")) {
            textStyle.italic = true;
         }
      }

      // An element without font-family gets "Times-Roman" on every call, so the element pass sets
      // the name back even if the parent pass resolved another family.
      if(element.getAttributes().containsKey("font-family")) {
         textStyle.fontName = this.resolveFontFamily(BuilderResults.asString(element.getAttributes().get("font-family")));
      } else {
         textStyle.fontName = "Times-Roman";
      }

      if(element.getAttributes().containsKey("font-size")) {
         String fontSize = BuilderResults.asString(element.getAttributes().get("font-size"));
         textStyle.fontSize = this.lengthParser.parse(fontSize, "", element);
      }

      // An italic font-style sets the underline flag, which createTextRun turns into style bit 2.
      if(element.getAttributes().containsKey("font-style") && BuilderResults.asString(element.getAttributes().get("font-style")).equals("italic")) {
         textStyle.underline = true;
      }

      // The weights bold, bolder and 500 through 900 set the strikeout flag (style bit 1); normal,
      // lighter, 100–400 and unknown values leave it unchanged.
      if(element.getAttributes().containsKey("font-weight")
            && (BuilderResults.asString(element.getAttributes().get("font-weight")).equals("bold")
            || BuilderResults.asString(element.getAttributes().get("font-weight")).equals("bolder")
            || BuilderResults.asString(element.getAttributes().get("font-weight")).equals("500")
            || BuilderResults.asString(element.getAttributes().get("font-weight")).equals("600")
            || BuilderResults.asString(element.getAttributes().get("font-weight")).equals("700")
            || BuilderResults.asString(element.getAttributes().get("font-weight")).equals("800")
            || BuilderResults.asString(element.getAttributes().get("font-weight")).equals("900"))) {
         textStyle.strikeout = true;
      }

      // letter-spacing is parsed as a length and stored in scaleY.
      if(element.getAttributes().containsKey("letter-spacing")) {
         textStyle.scaleY = this.lengthParser.parse(BuilderResults.asString(element.getAttributes().get("letter-spacing")), "letter-spacing", element);
      }

      boolean stroke2;
      // A stroke other than "none" is parsed into leftStyle, and the stroke flag drives the weight
      // code below.
      if(element.getAttributes().containsKey("stroke") && !"none".equals(BuilderResults.asString(element.getAttributes().get("stroke")))) {
         textStyle.leftStyle = this.renderer.getStyleParser().parseColor(BuilderResults.asString(element.getAttributes().get("stroke")));
         stroke2 = true;
      } else {
         stroke2 = false;
      }

      boolean fill;
      if(element.getAttributes().containsKey("fill") && !"none".equals(BuilderResults.asString(element.getAttributes().get("fill")))) {
         textStyle.fillStyle = this.renderer.getStyleParser().parseColor(BuilderResults.asString(element.getAttributes().get("fill")));
         fill = true;
      } else {
         fill = false;
      }

      // stroke-width is trimmed, parsed with the "xy" axis name and stored in offset.
      if(element.getAttributes().containsKey("stroke-width")) {
         float strokeWidth = this.lengthParser.parse(BuilderResults.asString(element.getAttributes().get("stroke-width")).trim(), "xy", element);
         textStyle.offset = strokeWidth;
      }

      // weight is 0 for fill and stroke, 1 for fill only and 2 for stroke only; with neither, the
      // value from the parent pass or the default stays.
      if(fill && stroke2) {
         textStyle.weight = 0;
      } else if(fill && !stroke2) {
         textStyle.weight = 1;
      } else if(!fill && stroke2) {
         textStyle.weight = 2;
      }

      // Only one exact value matches, so "underline overline" sets nothing. The three flags are
      // read by renderTextWithFont to draw a decoration line.
      if(element.getAttributes().containsKey("text-decoration")) {
         if("underline".equals(BuilderResults.asString(element.getAttributes().get("text-decoration")))) {
            textStyle.wrapText = true;
         }

         if("overline".equals(BuilderResults.asString(element.getAttributes().get("text-decoration")))) {
            textStyle.shrinkToFit = true;
         }

         if("line-through".equals(BuilderResults.asString(element.getAttributes().get("text-decoration")))) {
            textStyle.hidden = true;
         }
      }

      // word-spacing is parsed as a length and stored in rotation.
      if(element.getAttributes().containsKey("word-spacing")) {
         textStyle.rotation = this.lengthParser.parse(BuilderResults.asString(element.getAttributes().get("word-spacing")), "", element);
      }

      return textStyle;
   }

   /**
    * Reads a font element's children into one SvgFont: font-face supplies family and units per em,
    * while glyph and missing-glyph children supply outlines. For both id and unicode keys the
    * first child wins; later duplicates are ignored.
    */
   void loadFontDefinitions(ElementNode element) {
      SvgFont font = new SvgFont();

      for(Object key : element.getChildren().keySet()) {
         ElementNode child = (ElementNode)element.getChildren().get(key);
         if("font-face".equals(child.getTagName())) {
            if(child.getAttributes().containsKey("font-family")) {
               font.setFontFamily(BuilderResults.asString(child.getAttributes().get("font-family")));
            }

            if(child.getAttributes().containsKey("units-per-em")) {
               font.setUnitsPerEm(BuilderResults.asString(child.getAttributes().get("units-per-em")));
            }
         }

         // font-face children also reach this check and are skipped here, since they are not
         // glyphs.
         if(!"glyph".equals(child.getTagName()) && !"missing-glyph".equals(child.getTagName())) {
            continue;
         }

         // A glyph without unicode gets an empty key and so is not stored by unicode, though it is
         // still stored by id.
         String unicode = child.getAttributes().containsKey("unicode") ? BuilderResults.asString(child.getAttributes().get("unicode")) : "";
         String pathData = "";
         if(child.getAttributes().containsKey("d")) {
            pathData = BuilderResults.asString(child.getAttributes().get("d"));
         }

         if(child.getAttributes().containsKey("id")) {
            String id = BuilderResults.asString(child.getAttributes().get("id"));
            if(!StringUtil.isEmpty(id) && !font.getGlyphsById().containsKey(id)) {
               font.getGlyphsById().put(id, pathData);
            }
         }

         // the missing glyph is stored under its tag name
         String glyphKey = "missing-glyph";
         if(!"missing-glyph".equals(child.getTagName())) {
            glyphKey = unicode;
         }

         if(!StringUtil.isEmpty(glyphKey) && !font.getGlyphsByUnicode().containsKey(glyphKey)) {
            font.getGlyphsByUnicode().put(glyphKey, pathData);
         }
      }

      // A font without a family name is not registered; a later font with the same family replaces
      // the earlier one.
      if(!StringUtil.isEmpty(font.getFontFamily())) {
         this.svgFonts.put(font.getFontFamily(), font);
      }

   }

   /**
    * Resolves the style, applies the anchor, then takes the first matching route: default font
    * with rotate as SVG paths, a loaded SVG font, a custom path font, or a TextRun from the
    * registry.
    */
   void renderText(ElementNode element, DrawGroup group, Size size, Rect3[] rects, SvgState state) {
      TextStyle style = this.resolveStyle(element.getParent(), (TextStyle)null, size);
      style = this.resolveStyle(element, style, size);
      this.applyTextAnchor(element, style);
      if(element.getAttributes().containsKey("rotate")) {
         String fontName = style.fontName;
         // With rotate on a default font, that font's glyph table is converted into an SvgFont
         // once and cached in svgFonts. Default names other than Arial, Times and Courier return
         // without drawing anything.
         if(FontRegistry2.getDefaultFonts().contains(fontName)) {
            if(!this.svgFonts.containsKey(style.fontName)) {
               SvgFont font = new SvgFont();
               StandardFonts standardFonts = new StandardFonts();
               HashMap glyphs;
               if("Arial".equals(style.fontName)) {
                  glyphs = standardFonts.getArialGlyphs();
               } else if("Times".equals(style.fontName)) {
                  glyphs = standardFonts.getTimesGlyphs();
               } else {
                  if(!"Courier".equals(style.fontName)) {
                     return;
                  }

                  glyphs = standardFonts.getCourierGlyphs();
               }

               font.setFontFamily(style.fontName);
               font.setUnitsPerEm(NumberText.formatNumber(standardFonts.getUnitsPerEm()));

               for(Object key : glyphs.keySet()) {
                  GlyphPath glyph = (GlyphPath)glyphs.get(key);
                  if(!font.getGlyphsByUnicode().containsKey(BuilderResults.asString(key))) {
                     font.getGlyphsByUnicode().put(BuilderResults.asString(key), glyph.getPathData());
                  }
               }

               this.svgFonts.put(style.fontName, font);
            }

            this.renderTextWithFont(element, group, size, rects, style.fontName, style, this.cursorX, this.cursorY, state);
            return;
         }
      }

      // The element's own font-family list is matched against every loaded SVG font name, and the
      // first hit draws the text as glyph paths.
      for(Object key : this.svgFonts.keySet()) {
         String svgFontName = BuilderResults.asString(key);
         if(element.getAttributes().containsKey("font-family") && this.matchesFontFamily(BuilderResults.asString(element.getAttributes().get("font-family")), svgFontName)) {
            this.renderTextWithFont(element, group, size, rects, svgFontName, style, this.cursorX, this.cursorY, state);
            return;
         }
      }

      String text = element.getText().trim();
      float x = this.cursorX;
      float y = this.cursorY;
      if(element.getParent().getAttributes().containsKey("fill")) {
         style.fillStyle = this.renderer.getStyleParser().parseColor(BuilderResults.asString(element.getParent().getAttributes().get("fill")));
      }

      // The element's fill is applied after the parent's, so it wins when both are set.
      if(element.getAttributes().containsKey("fill")) {
         style.fillStyle = this.renderer.getStyleParser().parseColor(BuilderResults.asString(element.getAttributes().get("fill")));
      }

      // Small caps upper-cases the text and divides the size by 1.3, e.g. 13 becomes 10.
      if(element.getParent().getAttributes().containsKey("font-variant") && BuilderResults.asString(element.getParent().getAttributes().get("font-variant")).equals("small-caps")) {
         text = text.toUpperCase();
         style.fontSize = Math.abs(style.fontSize / 1.3F);
      }

      if(element.getParent().getAttributes().containsKey("textLength")) {
         float textLength = this.lengthParser.parse(BuilderResults.asString(element.getParent().getAttributes().get("textLength")), "textLength", element);
         float measured = measureText(text, style, this.fontProvider);
         // Only a target longer than the measured width is used: the extra space is spread over
         // the gaps between characters, so target 100, measured 80 and 5 characters give scaleX
         // 20/4 = 5.
         if(textLength > measured) {
            style.scaleX = (textLength - measured) / (text.length() - 1);
         }
      }

      for(String customFont : this.customFonts) {
         if(StringUtil.areEqual(style.fontName, customFont)) {
            this.renderTextAsPaths(element, group, text, x, y, style, size, rects, state);
            return;
         }
      }

      TextRun run = this.createTextRun(style, text, x, y);
      // An identity transform is applied first, then the element's parsed transform if it has one.
      run.applyTransform(new Transform());
      if(element.getAttributes().containsKey("transform")) {
         run.applyTransform(this.fontContext.parseTransform(BuilderResults.asString(element.getAttributes().get("transform")), size));
      }

      group.add(run);
      // The pen moves right by the run's width, and the run's rectangle is folded into the bounds
      // array.
      this.cursorX += run.getSize().getWidth();
      GeometryUtil.expandBounds(null, new Rect3(run.getLocation().getX(), run.getLocation().getY(), run.getSize().getWidth(), run.getSize().getHeight()), rects);
   }

   // Renders the text with an SVG font, one path per glyph, plus an optional decoration line.
   void renderTextWithFont(ElementNode element, DrawGroup g, Size size, Rect3[] clip, 
                                  String scale2, TextStyle posX, float posY, float baseY, SvgState state) {
      String text = element.getText().trim();
      SvgFont font = (SvgFont)this.svgFonts.get(scale2);
      float glyphX = posY;

      for(int index = 0; index < text.length(); ++index) {
         char character = text.charAt(index);
         float advance;
         if(character == 32) {
            // A space advances half the font size here; other characters are measured by drawing
            // them.
            advance = posX.fontSize / 2.0F;
         } else {
            advance = this.glyphWidth(character, posX);
         }

         float glyphScaleFactor = 1.0F;
         // Outlines are scaled from font units to the font size, e.g. 12 / 1000 = 0.012; when
         // units per em is empty the scale stays 1.
         if(!StringUtil.isEmpty(font.getUnitsPerEm())) {
            float unitsPerEm = AngleMath.parseFloat(font.getUnitsPerEm());
            glyphScaleFactor = posX.fontSize / unitsPerEm;
         }

         if(font.getGlyphsByUnicode().containsKey(Character.toString(character))) {
            this.emitGlyph(element, BuilderResults.asString(font.getGlyphsByUnicode().get(Character.toString(character))), glyphScaleFactor, glyphX, baseY, g, size, clip, true, state);
         } else {
            // Characters without their own glyph are drawn with the outline stored under
            // "missing-glyph".
            this.emitGlyph(element, BuilderResults.asString(font.getGlyphsByUnicode().get("missing-glyph")), glyphScaleFactor, glyphX, baseY, g, size, clip, true, state);
         }

         glyphX += advance;
         // Both the local x and the shared cursor advance, so after the loop cursorX - posY is the
         // total advance used as the line width.
         this.cursorX += advance;
      }

      // One rectangle is drawn, with underline taking precedence over overline and overline over
      // line-through. Its height is size/14, and it has no stroke and no fill unless the element
      // has a fill.
      if(posX.wrapText || posX.shrinkToFit || posX.hidden) {
         ElementNode line = new ElementNode("rect", new HashMap(), (ElementNode)null);
         line.getAttributes().put("stroke", "none");
         line.getAttributes().put("fill", "none");
         if(element.getAttributes().containsKey("fill")) {
            line.getAttributes().put("fill", BuilderResults.asString(element.getAttributes().get("fill")));
         }

         line.getAttributes().put("x", NumberText.formatNumber((double)posY));
         if(posX.wrapText) {
            // For size 14 on baseline 100, an underline sits at y 101.4, an overline at 88.8 and a
            // line-through at about 95.33.
            line.getAttributes().put("y", NumberText.formatNumber((double)baseY + posX.fontSize / 10.0F));
         } else if(posX.shrinkToFit) {
            line.getAttributes().put("y", NumberText.formatNumber((double)baseY - posX.fontSize * 0.8F));
         } else if(posX.hidden) {
            line.getAttributes().put("y", NumberText.formatNumber((double)baseY - posX.fontSize / 3.0F));
         }

         line.getAttributes().put("width", NumberText.formatNumber((double)this.cursorX - (double)posY));
         line.getAttributes().put("height", NumberText.formatNumber((double)posX.fontSize / 14.0D));
         if(element.getAttributes().containsKey("transform")) {
            line.getAttributes().put("transform", BuilderResults.asString(element.getAttributes().get("transform")));
         }

         this.renderer.renderTextElement(line, g, size, clip, true, state);
      }

   }

   /**
    * Draws each character as a path from the standard glyph table, parented to the element.
    * Characters without a table entry get a path with no d.
    */
   void renderTextAsPaths(ElementNode element, DrawGroup g, String text, float posX, 
                                 float posY, TextStyle scale2, Size size, Rect3[] clip, SvgState state) {
      StandardFonts fonts = new StandardFonts();
      fonts.getArialGlyphs();
      float offset = 0.0F;

      for(int index = 0; index < text.length(); ++index) {
         char character = text.charAt(index);
         HashMap glyphs = fonts.getGlyphs();
         ElementNode path = new ElementNode("path", new HashMap(), element);
         if(glyphs.containsKey(Character.toString(character))) {
            path.getAttributes().put("d", ((GlyphPath)glyphs.get(Character.toString(character))).getPathData());
         }

         // The scale is a fixed 0.01 horizontally and -1 vertically, followed by rotate(180), so
         // the font size affects only the spacing between glyphs, not their drawn size.
         String transform = new StringBuilder().append("scale(0.01, -1)").append(" rotate(180)").toString() + " translate(" + NumberText.formatNumber((double)posX + (double)offset) + "," + NumberText.formatNumber(posY) + ")";
         path.getAttributes().put("transform", transform);
         this.renderer.renderShape(path, g, size, clip, state);
         // The offset grows by each character's measured width, with a space counting the full
         // font size.
         offset += this.glyphWidth(character, scale2);
      }

   }

   /**
    * Like renderText but without the rotate, fill-override and custom-font routes. textLength is
    * parsed straight into scaleX instead of being spread over the gaps.
    */
   void renderPlainText(ElementNode element, DrawGroup g, Size size, Rect3[] clip, SvgState state) {
      TextStyle style = this.resolveStyle(element.getParent(), (TextStyle)null, size);
      style = this.resolveStyle(element, style, size);
      String text = element.getText().trim();
      // The anchor is applied before x and y are copied, so the run starts at the shifted
      // position.
      this.applyTextAnchor(element, style);
      float x = this.cursorX;
      float y = this.cursorY;

      for(Object key : this.svgFonts.keySet()) {
         String svgFontName = BuilderResults.asString(key);
         if(element.getAttributes().containsKey("font-family") && this.matchesFontFamily(BuilderResults.asString(element.getAttributes().get("font-family")), svgFontName)) {
            this.renderTextWithFont(element, g, size, clip, svgFontName, style, this.cursorX, this.cursorY, state);
            return;
         }
      }

      if(element.getParent().getAttributes().containsKey("font-variant") && BuilderResults.asString(element.getParent().getAttributes().get("font-variant")).equals("small-caps")) {
         text = text.toUpperCase();
         style.fontSize = Math.abs(style.fontSize / 1.3F);
      }

      if(element.getParent().getAttributes().containsKey("textLength")) {
         String textLength = BuilderResults.asString(element.getParent().getAttributes().get("textLength"));
         style.scaleX = this.lengthParser.parse(textLength, "textLength", element);
      }

      TextRun run = this.createTextRun(style, text, x, y);
      run.applyTransform(new Transform());
      if(element.getAttributes().containsKey("transform")) {
         String transform = BuilderResults.asString(element.getAttributes().get("transform"));
         run.applyTransform(this.fontContext.parseTransform(transform, size));
      }

      g.add(run);
      this.cursorX += run.getSize().getWidth();
      GeometryUtil.expandBounds(null, new Rect3(run.getLocation().getX(), run.getLocation().getY(), run.getSize().getWidth(), run.getSize().getHeight()), clip);
   }

   /**
    * Draws one referenced glyph from the SVG font whose name exactly equals the element's
    * font-family, with no list splitting. Nothing is drawn when the font or the reference is
    * unknown.
    */
   void renderTextRef(ElementNode element, DrawGroup g, Size size, Rect3[] clip, SvgState state) {
      String fontFamily;
      if(element.getAttributes().containsKey("font-family")) {
         fontFamily = BuilderResults.asString(element.getAttributes().get("font-family"));
      } else {
         fontFamily = "";
      }

      if(this.svgFonts.containsKey(fontFamily)) {
         SvgFont font = (SvgFont)this.svgFonts.get(fontFamily);
         String reference = BuilderResults.asString(element.getAttributes().get("xlink:href"));
         // A leading '#' is removed so "#g1" and "g1" find the same entry in glyphRefs.
         if(reference.startsWith("#")) {
            reference = StringUtil.remove(reference, 0, 1);
         }

         if(this.glyphRefs.containsKey(reference)) {
            float fontSize = this.defaultFontSize;
            float x = 0.0F;
            float y = 0.0F;
            // Position and size come from the parent; missing values give 0, 0 and defaultFontSize
            // 10.
            if(element.getParent().getAttributes().containsKey("x")) {
               x = this.lengthParser.parse(BuilderResults.asString(element.getParent().getAttributes().get("x")), "x", element);
            }

            if(element.getParent().getAttributes().containsKey("y")) {
               y = this.lengthParser.parse(BuilderResults.asString(element.getParent().getAttributes().get("y")), "y", element);
            }

            if(element.getParent().getAttributes().containsKey("font-size")) {
               fontSize = this.lengthParser.parse(BuilderResults.asString(element.getParent().getAttributes().get("font-size")), "font-size", element);
            }

            float glyphScaleFactor = fontSize / AngleMath.parseFloat(font.getUnitsPerEm());
            String glyphId = BuilderResults.asString(this.glyphRefs.get(reference));
            String pathData = BuilderResults.asString(font.getGlyphsById().get(glyphId));
            this.emitGlyph(element, pathData, glyphScaleFactor, x + this.textOffset, y, g, size, clip, true, state);
            // cursorX is not touched; references step by 0.7 of the font size, e.g. 14 per glyph
            // at size 20.
            this.textOffset += fontSize * 0.7F;
         }
      }

   }

   /**
    * Sets the pen from x and y, resolving lengths against the viewport size, then adds dx and dy;
    * x=10 with dx=5 gives 15. A missing x or y resets that axis to 0.
    */
   void readPosition(ElementNode element, Size size) {
      if(element.getAttributes().containsKey("x")) {
         this.cursorX = this.lengthParser.parseWithViewport(BuilderResults.asString(element.getAttributes().get("x")), "x", element, size);
      } else {
         this.cursorX = 0.0F;
      }

      if(element.getAttributes().containsKey("dx")) {
         this.cursorX += this.lengthParser.parseWithViewport(BuilderResults.asString(element.getAttributes().get("dx")), "dx", element, size);
      }

      if(element.getAttributes().containsKey("y")) {
         this.cursorY = this.lengthParser.parseWithViewport(BuilderResults.asString(element.getAttributes().get("y")), "y", element, size);
      } else {
         this.cursorY = 0.0F;
      }

      if(element.getAttributes().containsKey("dy")) {
         this.cursorY += this.lengthParser.parseWithViewport(BuilderResults.asString(element.getAttributes().get("dy")), "dy", element, size);
      }

   }

   /**
    * Unlike readPosition, a missing x or y keeps the current pen value, so text continues from
    * where the previous run ended; dx and dy still add to it.
    */
   void readPositionLength(ElementNode element, Size size) {
      if(element.getAttributes().containsKey("x")) {
         this.cursorX = this.lengthParser.parse(BuilderResults.asString(element.getAttributes().get("x")), "x", element);
      }

      if(element.getAttributes().containsKey("dx")) {
         this.cursorX += this.lengthParser.parse(BuilderResults.asString(element.getAttributes().get("dx")), "dx", element);
      }

      if(element.getAttributes().containsKey("y")) {
         this.cursorY = this.lengthParser.parse(BuilderResults.asString(element.getAttributes().get("y")), "y", element);
      }

      if(element.getAttributes().containsKey("dy")) {
         this.cursorY += this.lengthParser.parse(BuilderResults.asString(element.getAttributes().get("dy")), "dy", element);
      }

   }

   /**
    * Maps a comma-separated family list to a known family name. A case-insensitive exact match,
    * for any listed name in order, returns at once; otherwise the first family matched by the
    * contains check wins.
    */
   String resolveFontFamily(String fontFamilies) {
      String fallback = this.defaultFontFamily;
      String[] names = StringUtil.split(fontFamilies, new char[]{','});
      String firstMatch = "";

      for(String name : names) {
         for(FontFamily family : FontFamily.getFamilies()) {
            if(app.core.StringUtils3.contains(family.getName(), name, true)) {
               if(StringUtil.areEqual(firstMatch, "")) {
                  firstMatch = family.getName();
               }

               if(StringUtil.areEqual(family.getName().trim().toLowerCase(), name.toLowerCase())) {
                  return family.getName();
               }
            }
         }
      }

      // Only when no family matched at all are the fallbacks tried: a DrawingFont name containing
      // the whole list, then an embedded font keyed by the whole list, then the first listed name.
      if(!StringUtil.areEqual(firstMatch, "")) {
         return firstMatch;
      }

      if(names.length > 0) {
         // An empty list leaves the fallback at defaultFontFamily, "Arial".
         fallback = names[0];
      }

      DrawingFont font = new DrawingFont(fontFamilies, this.defaultFontSize);
      if(font.getName().indexOf(fontFamilies) > -1) {
         return font.getName();
      }

      if(this.embeddedFonts.containsKey(fontFamilies)) {
         return fontFamilies;
      }

      return fallback;
   }

}
