package app.layout2;

import app.core.BidirectionalMap;
import app.core.BitmapImage;
import app.core.CryptoUtils;
import app.core.FontNameRegistry;
import app.core.ParsedDocument;
import app.core.StringIndexMap2;
import app.core.StringUtils2;

/**
 * Bidirectional maps between ODF/VML enumeration keywords and the internal integer
 * codes. Each parse method looks a keyword up and falls back to a default code; each
 * name method looks a code up and falls back to an empty string.
 */

final class EnumMappings {
   /**
    * Field initializers run before the static block because they come first in the text, and the
    * block fills these maps. Keep the block after every field it uses, including largeGridLabel.
    * Each map is read both ways: idOf turns a keyword into a code, and nameOrDefault turns a code
    * into a keyword.
    */
   private static FontNameRegistry scriptLanguageMap = new FontNameRegistry();
   private static FontNameRegistry formulaFunctionMap = new FontNameRegistry();
   private static FontNameRegistry colorModeMap = new FontNameRegistry();
   private static FontNameRegistry clipboardFormatMap = new FontNameRegistry();
   private static FontNameRegistry tabAlignMap = new FontNameRegistry();
   private static FontNameRegistry paragraphAlignMap = new FontNameRegistry();
   private static FontNameRegistry geometryMap = new FontNameRegistry();
   private static FontNameRegistry borderStyleMap = new FontNameRegistry();
   private static FontNameRegistry anchorMap = new FontNameRegistry();
   private static FontNameRegistry rotationMap = new FontNameRegistry();
   /**
    * This is the only map built with the false argument.
    */
   private static FontNameRegistry dashStyleMap = new FontNameRegistry(false);
   private static FontNameRegistry joinTypeMap = new FontNameRegistry();
   private static FontNameRegistry compoundLineMap = new FontNameRegistry();
   private static FontNameRegistry capTypeMap = new FontNameRegistry();
   private static FontNameRegistry arrowWidthMap = new FontNameRegistry();
   private static FontNameRegistry arrowLengthMap = new FontNameRegistry();
   private static FontNameRegistry arrowHeadMap = new FontNameRegistry();
   private static FontNameRegistry fillStyleMap = new FontNameRegistry();
   private static FontNameRegistry planeTypeMap = new FontNameRegistry();
   private static FontNameRegistry renderModeMap = new FontNameRegistry();
   private static FontNameRegistry shadowStyleMap = new FontNameRegistry();
   private static FontNameRegistry segmentMap = new FontNameRegistry();
   private static FontNameRegistry textDirectionMap = new FontNameRegistry();
   private static FontNameRegistry verticalAlignMap = new FontNameRegistry();
   private static FontNameRegistry wrapTextMap = new FontNameRegistry();
   private static FontNameRegistry floatSideMap = new FontNameRegistry();
   private static FontNameRegistry connectorTypeMap = new FontNameRegistry();
   private static FontNameRegistry diagramTypeMap = new FontNameRegistry();
   private static FontNameRegistry axesMap = new FontNameRegistry();
   private static FontNameRegistry wrapTypeMap = new FontNameRegistry();
   private static FontNameRegistry pathCommandMap = new FontNameRegistry();
   private static FontNameRegistry fillPatternMap = new FontNameRegistry();
   private static FontNameRegistry fillPatternCodeMap = new FontNameRegistry();
   /**
    * patternCodes is touched only by the pairs in the static block and by the forwardCombined call
    * in brushName.
    */
   private static BidirectionalMap patternCodes = new BidirectionalMap();
   /**
    * registerPattern and hashCodeOf compare lowercased pattern names with this value, so it must
    * stay all lowercase or neither comparison can match.
    */
   private static String largeGridLabel = "large grid";
   private static final StringIndexMap2 valueNames;

   static {
      // Registration order does not set the codes; each pair is explicit. "inline" is handled in
      // parseWrapType, not here.
      wrapTypeMap.register("none", 0);
      wrapTypeMap.register("square", 2);
      wrapTypeMap.register("tight", 4);
      wrapTypeMap.register("topAndBottom", 1);
      wrapTypeMap.register("through", 5);
      // The combined code is the sum of the single ones: x 1 + y 2 = 3.
      axesMap.register("x", 1);
      axesMap.register("y", 2);
      axesMap.register("x y", 3);
      diagramTypeMap.register("canvas", 0);
      diagramTypeMap.register("orgchart", 1);
      diagramTypeMap.register("radial", 2);
      diagramTypeMap.register("cycle", 3);
      diagramTypeMap.register("stacked", 4);
      diagramTypeMap.register("venn", 5);
      diagramTypeMap.register("bullseye", 6);
      // "none" is registered with 3, the same code parseFormulaCode returns for an unknown name.
      // After parsing, the two cannot be told apart.
      connectorTypeMap.register("none", 3);
      connectorTypeMap.register("straight", 0);
      connectorTypeMap.register("elbow", 1);
      connectorTypeMap.register("curved", 2);
      // Code 0 maps to the empty keyword. floatSideName(0) therefore returns "", exactly like an
      // unknown code, and parseFloatSide("") returns 0.
      floatSideMap.register("", 0);
      floatSideMap.register("left", 1);
      floatSideMap.register("right", 2);
      floatSideMap.register("largest", 3);
      // There are only two entries, so wrapTextName returns "" for any other code, including 1.
      wrapTextMap.register("none", 2);
      wrapTextMap.register("square", 0);
      verticalAlignMap.register("top", 0);
      verticalAlignMap.register("middle", 1);
      verticalAlignMap.register("bottom", 2);
      verticalAlignMap.register("top-center", 3);
      verticalAlignMap.register("middle-center", 4);
      verticalAlignMap.register("bottom-center", 5);
      verticalAlignMap.register("top-baseline", 6);
      verticalAlignMap.register("bottom-baseline", 7);
      verticalAlignMap.register("top-center-baseline", 8);
      verticalAlignMap.register("bottom-center-baseline", 9);
      textDirectionMap.register("horizontal", 0);
      // Codes 0, 1, 3 and 4 are used; 2 has no keyword.
      textDirectionMap.register("vertical", 3);
      textDirectionMap.register("vertical-ideographic", 1);
      textDirectionMap.register("horizontal-ideographic", 4);
      // Code 0 has no keyword.
      segmentMap.register("oneSegment", 2);
      segmentMap.register("twoSegment", 3);
      segmentMap.register("threeSegment", 4);
      segmentMap.register("rightAngle", 1);
      shadowStyleMap.register("single", 0);
      shadowStyleMap.register("double", 1);
      shadowStyleMap.register("perspective", 2);
      shadowStyleMap.register("shapeRelative", 3);
      shadowStyleMap.register("drawingRelative", 4);
      shadowStyleMap.register("emboss", 5);
      renderModeMap.register("solid", 0);
      renderModeMap.register("wireFrame", 1);
      renderModeMap.register("boundingCube", 2);
      planeTypeMap.register("XY", 0);
      planeTypeMap.register("ZX", 1);
      planeTypeMap.register("YZ", 2);
      fillStyleMap.register("solid", 0);
      fillStyleMap.register("tile", 2);
      fillStyleMap.register("pattern", 1);
      fillStyleMap.register("frame", 3);
      arrowHeadMap.register("none", 0);
      arrowHeadMap.register("classic", 2);
      arrowHeadMap.register("block", 1);
      arrowHeadMap.register("diamond", 3);
      arrowHeadMap.register("oval", 4);
      arrowHeadMap.register("open", 5);
      arrowLengthMap.register("short", 0);
      arrowLengthMap.register("medium", 1);
      arrowLengthMap.register("long", 2);
      arrowWidthMap.register("narrow", 0);
      arrowWidthMap.register("medium", 1);
      arrowWidthMap.register("wide", 2);
      capTypeMap.register("flat", 2);
      capTypeMap.register("square", 1);
      capTypeMap.register("round", 0);
      compoundLineMap.register("single", 0);
      compoundLineMap.register("thinThin", 1);
      compoundLineMap.register("thinThick", 3);
      compoundLineMap.register("thickThin", 2);
      compoundLineMap.register("thickBetweenThin", 4);
      joinTypeMap.register("round", 2);
      joinTypeMap.register("bevel", 0);
      joinTypeMap.register("miter", 1);
      dashStyleMap.register("solid", 0);
      dashStyleMap.register("shortDash", 1);
      // The key "1 1" contains a space and is matched only as written.
      dashStyleMap.register("1 1", 2);
      dashStyleMap.register("shortDashDot", 3);
      dashStyleMap.register("shortDashDotDot", 4);
      dashStyleMap.register("dot", 5);
      dashStyleMap.register("dash", 6);
      dashStyleMap.register("longDash", 7);
      dashStyleMap.register("dashDot", 8);
      dashStyleMap.register("longDashDot", 9);
      dashStyleMap.register("longDashDotDot", 10);
      // The keys are angle strings, but the codes are ordinals. parseRotation("90") gives 4, not
      // 90, and rotationName(90) gives "".
      rotationMap.register("auto", 0);
      rotationMap.register("30", 1);
      rotationMap.register("45", 2);
      rotationMap.register("60", 3);
      rotationMap.register("90", 4);
      anchorMap.register("top", 0);
      anchorMap.register("center", 1);
      anchorMap.register("bottom", 2);
      borderStyleMap.register("none", 0);
      borderStyleMap.register("single", 1);
      borderStyleMap.register("thick", 2);
      borderStyleMap.register("double", 3);
      // Code 4 has no keyword, so borderStyleName(4) returns "" and parseBorderStyle never yields
      // 4.
      borderStyleMap.register("hairline", 5);
      borderStyleMap.register("dot", 6);
      borderStyleMap.register("dash", 7);
      borderStyleMap.register("dotDash", 8);
      borderStyleMap.register("dashDotDot", 9);
      borderStyleMap.register("triple", 10);
      borderStyleMap.register("thinThickSmall", 11);
      borderStyleMap.register("thickThinSmall", 12);
      borderStyleMap.register("thickBetweenThinSmall", 13);
      borderStyleMap.register("thinThick", 14);
      borderStyleMap.register("thickThin", 15);
      borderStyleMap.register("thickBetweenThin", 16);
      borderStyleMap.register("thinThickLarge", 17);
      borderStyleMap.register("thickThinLarge", 18);
      borderStyleMap.register("thickBetweenThinLarge", 19);
      borderStyleMap.register("wave", 20);
      borderStyleMap.register("doubleWave", 21);
      borderStyleMap.register("dashedSmall", 22);
      borderStyleMap.register("dashDotStroked", 23);
      borderStyleMap.register("threeDEmboss", 24);
      borderStyleMap.register("threeDEngrave", 25);
      borderStyleMap.register("HTMLOutset", 26);
      borderStyleMap.register("HTMLInset", 27);
      geometryMap.register("none", 0);
      geometryMap.register("rect", 3);
      geometryMap.register("segments", 1);
      geometryMap.register("custom", 2);
      paragraphAlignMap.register("left", 2);
      paragraphAlignMap.register("right", 3);
      paragraphAlignMap.register("center", 1);
      paragraphAlignMap.register("justify", 5);
      paragraphAlignMap.register("letter-justify", 4);
      paragraphAlignMap.register("stretch-justify", 0);
      tabAlignMap.register("left", 0);
      tabAlignMap.register("center", 1);
      tabAlignMap.register("right", 2);
      clipboardFormatMap.register("Bitmap", 1);
      clipboardFormatMap.register("Html", 2);
      clipboardFormatMap.register("Picture", 0);
      clipboardFormatMap.register("Rtf", 3);
      clipboardFormatMap.register("Text", 4);
      clipboardFormatMap.register("Unicode", 5);
      // Codes 0 to 10 are each used once.
      colorModeMap.register("auto", 1);
      colorModeMap.register("black", 8);
      colorModeMap.register("blackTextAndLines", 6);
      colorModeMap.register("highContrast", 7);
      colorModeMap.register("color", 0);
      colorModeMap.register("grayScale", 2);
      colorModeMap.register("grayOutline", 5);
      colorModeMap.register("undrawn", 10);
      colorModeMap.register("inverseGray", 4);
      colorModeMap.register("lightGrayScale", 3);
      colorModeMap.register("white", 9);
      // Codes 0 to 16 are each used once.
      formulaFunctionMap.register("abs", 3);
      formulaFunctionMap.register("atan2", 8);
      formulaFunctionMap.register("cos", 10);
      formulaFunctionMap.register("cosatan2", 11);
      formulaFunctionMap.register("ellipse", 15);
      formulaFunctionMap.register("if", 6);
      formulaFunctionMap.register("max", 5);
      formulaFunctionMap.register("mid", 2);
      formulaFunctionMap.register("min", 4);
      formulaFunctionMap.register("mod", 7);
      formulaFunctionMap.register("prod", 1);
      formulaFunctionMap.register("sin", 9);
      formulaFunctionMap.register("sinatan2", 12);
      formulaFunctionMap.register("sqrt", 13);
      formulaFunctionMap.register("sum", 0);
      formulaFunctionMap.register("sumangle", 14);
      formulaFunctionMap.register("tan", 16);
      // This is the only script-language entry. scriptLanguageName(Object) returns this keyword
      // both for null and for code 4.
      scriptLanguageMap.register("JavaScript", 4);
      // Single-letter commands use 0 to 4 and two-letter commands use 161 to 182; nothing uses 5
      // to 160.
      pathCommandMap.register("m", 2);
      pathCommandMap.register("l", 0);
      pathCommandMap.register("c", 1);
      pathCommandMap.register("x", 3);
      pathCommandMap.register("e", 4);
      pathCommandMap.register("nf", 170);
      pathCommandMap.register("ns", 171);
      pathCommandMap.register("ae", 161);
      pathCommandMap.register("al", 162);
      pathCommandMap.register("at", 163);
      pathCommandMap.register("ar", 164);
      pathCommandMap.register("wa", 165);
      pathCommandMap.register("wr", 166);
      pathCommandMap.register("qx", 167);
      pathCommandMap.register("qy", 168);
      pathCommandMap.register("qb", 169);
      pathCommandMap.register("ha", 172);
      pathCommandMap.register("hb", 173);
      pathCommandMap.register("hc", 174);
      pathCommandMap.register("hd", 175);
      pathCommandMap.register("he", 176);
      pathCommandMap.register("hf", 177);
      pathCommandMap.register("hg", 178);
      pathCommandMap.register("hh", 179);
      pathCommandMap.register("hi", 180);
      pathCommandMap.register("hj", 181);
      pathCommandMap.register("hk", 182);
      // The left-hand values are all distinct. The right-hand values cover 0 to 13, each used
      // exactly once.
      patternCodes.add(127, 0);
      patternCodes.add(122, 1);
      patternCodes.add(119, 2);
      patternCodes.add(120, 3);
      patternCodes.add(121, 4);
      patternCodes.add(124, 6);
      patternCodes.add(126, 7);
      patternCodes.add(828, 9);
      patternCodes.add(118, 11);
      patternCodes.add(123, 12);
      patternCodes.add(125, 13);
      patternCodes.add(4140, 8);
      patternCodes.add(4141, 5);
      patternCodes.add(4142, 10);
      // Patterns given hash 0 get no image entry, so hashCodeOf can never report them from an
      // image. "cross" still comes back as 4 through the large-grid branch. "horizontal" comes
      // back as 0, the same value as an unknown image.
      registerPattern("cross", 4, 0);
      registerPattern("dashed downward diagonal", 30, 708767958);
      registerPattern("dashed horizontal", 32, -902166618);
      registerPattern("dashed upward diagonal", 31, 1943013054);
      registerPattern("dashed vertical", 33, 907995120);
      registerPattern("diagonal brick", 38, 1442594541);
      registerPattern("diagonal cross", 5, 0);
      registerPattern("divot", 42, 584574198);
      registerPattern("dark downward diagonal", 20, 703509273);
      registerPattern("dark horizontal", 29, -1645040544);
      registerPattern("dark upward diagonal", 21, 1516936182);
      registerPattern("dark vertical", 28, -1484066896);
      registerPattern("downward diagonal", 3, 0);
      registerPattern("dotted diamond", 44, -738923971);
      registerPattern("dotted grid", 43, 1695561988);
      registerPattern("horizontal", 0, 0);
      registerPattern("horizontal brick", 39, 1723978230);
      registerPattern("large checker board", 50, 577586775);
      registerPattern("large confetti", 35, 400097116);
      registerPattern("light downward diagonal", 18, -233870241);
      registerPattern("light horizontal", 25, -2144098250);
      registerPattern("light upward diagonal", 19, -516687836);
      registerPattern("light vertical", 24, -1060290979);
      registerPattern("narrow horizontal", 27, 811627745);
      registerPattern("narrow vertical", 26, 971821860);
      registerPattern("open diamond", 51, -1273002823);
      // The percentage patterns take consecutive codes, from 5% at 6 up to 90% at 17.
      registerPattern("5%", 6, -612221790);
      registerPattern("10%", 7, -120615383);
      registerPattern("20%", 8, -1500494643);
      registerPattern("25%", 9, 2062819310);
      registerPattern("30%", 10, -1266175546);
      registerPattern("40%", 11, 1597532706);
      registerPattern("50%", 12, 146870144);
      registerPattern("60%", 13, -1074143645);
      registerPattern("70%", 14, 1811227497);
      registerPattern("75%", 15, -69754362);
      registerPattern("80%", 16, 732808692);
      registerPattern("90%", 17, -679324745);
      registerPattern("plaid", 41, -842645683);
      registerPattern("shingle", 45, 1346777725);
      registerPattern("small checker board", 49, -1374783248);
      registerPattern("small confetti", 34, 1379582820);
      registerPattern("small grid", 48, -1324759092);
      registerPattern("solid diamond", 52, 1673964194);
      registerPattern("sphere", 47, -1815305409);
      registerPattern("trellis", 46, 1984576894);
      registerPattern("upward diagonal", 2, 0);
      registerPattern("vertical", 1, 0);
      registerPattern("wave", 37, 652020124);
      registerPattern("wide downward diagonal", 22, 136926604);
      registerPattern("wide upward diagonal", 23, 1944184317);
      registerPattern("weave", 40, -1278091726);
      registerPattern("zig zag", 36, -1753090367);
      // Registered last, with code 4, which is also the code of "cross". registerPattern keeps
      // this name out of fillPatternMap, where 4 already belongs to "cross", and stores only its
      // image hash. hashCodeOf turns a match on that hash into 4 directly.
      registerPattern("large grid", 4, -550909115);
      // Both parseValueKind and parseValueCode switch on these indexes: atLeast 0, atMost 1, solid
      // 2, gradientRadial 3, gradient 4, pattern 5, frame 6, tile 7. Reordering or inserting names
      // changes what both methods return.
      valueNames = new StringIndexMap2("atLeast", "atMost", "solid", "gradientRadial", "gradient", "pattern", "frame", "tile");
   }

   /**
    * Maps a formula function name used in shape equations to the corresponding internal constant.
    * Supported: {@code abs}, {@code atan2}, {@code cos}, {@code cosatan2}, {@code ellipse},
    * {@code if}, {@code max}, {@code mid}, {@code min}, {@code mod}, {@code prod},
    * {@code sin}, {@code sinatan2}, {@code sqrt}, {@code sum}, {@code sumangle}, {@code tan}.
    * Unknown names return {@code 0}.
    *
    * @param name the formula function name
    * @return the formula function code
    */
   static int parseFormulaFunction(String name) {
      // 0 is also the code of sum, so an unknown name cannot be told apart from sum.
      return formulaFunctionMap.idOf(name, 0);
   }

   /**
    * Maps a script language name ({@code "JavaScript"}) to the internal language code.
    * Unknown names return {@code -1}.
    *
    * @param name the script language name
    * @return the script language code
    */
   static int parseScriptLanguage(String name) {
      // Only "JavaScript" gives a code other than -1, and that code is 4.
      return scriptLanguageMap.idOf(name, -1);
   }

   /**
    * Identifies the fill pattern shown by a raw image: the image is decoded, its pixel
    * data is hashed and the hash is looked up among the known pattern hashes.
    * The large-grid pattern gives {@code 4}.
    * Returns {@code 0} if the input is {@code null} or the pattern is unknown.
    *
    * @param data raw image bytes; may be {@code null}
    * @return the pattern code, or {@code 0}
    */
   static int hashCodeOf(byte[] data) {
      if (data == null) {
         return 0;
      } else {
         int hash;
         BitmapImage image = new BitmapImage(data);
         ParsedDocument pixels = null;

         // The finally closes the image even when reading the pixels throws. The exception then
         // propagates, so pixels is never null when its data is hashed below.
         try {
            pixels = image.getPixelDataCopy(true);
         } finally {
            image.close();
         }

         hash = CryptoUtils.wrapInput(pixels.getData()).hashCode();
         // This is the reverse lookup, from image hash to pattern name. An unknown hash gives "",
         // which has no entry in fillPatternMap, so the method then returns 0.
         String patternName = fillPatternCodeMap.nameOrDefault(hash, "").toLowerCase();
         // "large grid" is absent from fillPatternMap, so it needs its own branch. Without it, its
         // image would resolve to 0.
         if (StringUtils2.equalsNullSafe(patternName, largeGridLabel)) {
            return 4;
         } else {
            return fillPatternMap.idOf(patternName, 0);
         }
      }
   }

   /**
    * Identifies the fill pattern of a raw image and maps its code through
    * {@link CodeTable#mapBackward(int)}.
    *
    * @param data raw image bytes; may be {@code null}
    * @return the mapped pattern code
    */
   static int hashToNumber(byte[] data) {
      int patternCode = hashCodeOf(data);
      // Null or unrecognized data reaches the mapping as 0.
      return CodeTable.mapBackward(patternCode);
   }

   /**
    * Returns the script language keyword for an attribute value.
    * {@code null} gives {@code "JavaScript"}, an {@code Integer} is looked up by code,
    * any other type throws.
    *
    * @param value the attribute value
    * @return the script language keyword
    */
   static String scriptLanguageName(Object value) {
      if (value == null) {
         return "JavaScript";
      } else if (value instanceof Integer) {
         // intValue() makes the call resolve to the private int overload rather than recursing
         // into this one. Any code other than 4 gives "".
         return scriptLanguageName(((Integer)value).intValue());
      } else {
         // Any value that is not an Integer throws, including a String such as "JavaScript".
         throw new IllegalStateException("Invalid value for script language attribute.");
      }
   }

   /**
    * Maps a brush pattern code through the pattern code table.
    * Unknown codes return {@code 3}.
    *
    * @param code the brush pattern code
    * @return the mapped code
    */
   static int brushName(int code) {
      return patternCodes.forwardCombined(code, 3);
   }

   /**
    * Returns the path command key ({@code "m"}, {@code "l"},
    * {@code "hi"}, etc.) for the internal command code.
    *
    * @param code the internal path command code
    * @return the path command key
    */
   static String pathCommandName(int code) {
      return pathCommandMap.nameOrDefault(code, "");
   }

   /**
    * Returns the wrap-type name for the internal code.
    *
    * @param code the wrap-type code
    * @return the wrap-type keyword
    */
   static String wrapTypeName(int code) {
      return wrapTypeMap.nameOrDefault(code, "");
   }

   /**
    * Returns the axes name ({@code "x"}, {@code "y"}, {@code "x y"}) for the
    * internal code.
    *
    * @param code the axes code
    * @return the axes keyword
    */
   static String axesName(int code) {
      return axesMap.nameOrDefault(code, "");
   }

   /**
    * Returns the fill type name for the internal fill code.
    *
    * @param code the fill code
    * @return the fill type keyword, or {@code ""} for unknown codes
    */
   static String fillNameFromCode(int code) {
      // Several codes share a name: 4, 7 and 10 give gradient, and 5 and 6 give gradientRadial.
      // parseValueCode sends gradient back to 7 and gradientRadial back to 6, so codes 4, 10 and 5
      // do not survive a round trip.
      switch (code) {
         case 0:
            return "solid";
         case 1:
            return "pattern";
         case 2:
            return "tile";
         case 3:
            return "frame";
         case 4:
         case 7:
         case 10:
            return "gradient";
         case 5:
         case 6:
            return "gradientRadial";
         default:
            return "";
      }
   }

   /**
    * Returns the ODF diagram type name for the internal code.
    * Supported: {@code canvas}, {@code orgchart}, {@code radial}, {@code cycle},
    * {@code stacked}, {@code venn}, {@code bullseye}.
    *
    * @param code the diagram type code
    * @return the ODF keyword
    */
   static String diagramTypeName(int code) {
      return diagramTypeMap.nameOrDefault(code, "");
   }

   /**
    * Returns the value-kind name for the internal code.
    * Supported: {@code atLeast}, {@code atMost}.
    *
    * @param code the value-kind code
    * @return the keyword, or {@code ""}
    */
   static String valueListName(int code) {
      // This is the inverse of parseValueKind, whose only nonzero results are 8 and 4.
      switch (code) {
         case 4:
            return "atMost";
         case 8:
            return "atLeast";
         default:
            return "";
      }
   }

   /**
    * Returns the ODF connector type name for the internal code.
    * Supported: {@code none}, {@code straight}, {@code elbow}, {@code curved}.
    *
    * @param code the connector type code
    * @return the ODF keyword
    */
   static String connectorTypeName(int code) {
      return connectorTypeMap.nameOrDefault(code, "");
   }

   /**
    * Returns the ODF float-side name for the integer code.
    * Supported: {@code ""}, {@code left}, {@code right}, {@code largest}.
    *
    * @param code the float-side code
    * @return the ODF keyword
    */
   static String floatSideName(int code) {
      return floatSideMap.nameOrDefault(code, "");
   }

   /**
    * Returns the wrap-text name for the integer code: 0 = square, 2 = none.
    *
    * @param code the internal wrap-text code
    * @return the keyword
    */
   static String wrapTextName(int code) {
      return wrapTextMap.nameOrDefault(code, "");
   }

   /**
    * Returns the ODF vertical-align name for the internal code.
    * Includes both single-axis values ({@code top}, {@code middle}, {@code bottom})
    * and combined values ({@code top-center}, {@code middle-center}, etc.).
    *
    * @param code the internal vertical-align code
    * @return the ODF keyword
    */
   static String verticalAlignName(int code) {
      return verticalAlignMap.nameOrDefault(code, "");
   }

   /**
    * Returns the ODF text-direction name for the internal code.
    * Supports horizontal, vertical and their ideographic variants.
    *
    * @param code the text direction code
    * @return the ODF keyword
    */
   static String textDirectionName(int code) {
      return textDirectionMap.nameOrDefault(code, "");
   }

   /**
    * Returns the segment name for the internal code.
    * Supported: {@code oneSegment}, {@code twoSegment}, {@code threeSegment}, {@code rightAngle}.
    *
    * @param code the segment code
    * @return the keyword
    */
   static String segmentName(int code) {
      return segmentMap.nameOrDefault(code, "");
   }

   /**
    * Returns the ODF shadow style name for the code.
    * Supported: {@code single}, {@code double}, {@code perspective},
    * {@code shapeRelative}, {@code drawingRelative}, {@code emboss}.
    *
    * @param code the shadow style code
    * @return the ODF keyword
    */
   static String shadowStyleName(int code) {
      return shadowStyleMap.nameOrDefault(code, "");
   }

   /**
    * Returns the ODF 3D render mode name for the integer code.
    * Supported: {@code solid}, {@code wireFrame}, {@code boundingCube}.
    *
    * @param code the render mode code
    * @return the ODF keyword
    */
   static String renderModeName(int code) {
      return renderModeMap.nameOrDefault(code, "");
   }

   /**
    * Returns the ODF plane type name for the integer code.
    * Supported: {@code XY}, {@code ZX}, {@code YZ}.
    *
    * @param code the plane type code
    * @return the ODF keyword
    */
   static String planeTypeName(int code) {
      return planeTypeMap.nameOrDefault(code, "");
   }

   /**
    * Returns the ODF fill style name for the integer code.
    * Supported: {@code solid}, {@code tile}, {@code pattern}, {@code frame}.
    *
    * @param code the fill style code
    * @return the ODF keyword, or {@code ""} for unknown codes.
    */
   static String fillStyleName(int code) {
      return fillStyleMap.nameOrDefault(code, "");
   }

   /**
    * Returns the ODF arrow head name for the integer code.
    * Supported: {@code none}, {@code classic}, {@code block},
    * {@code diamond}, {@code oval}, {@code open}.
    *
    * @param code the arrow head code
    * @return the ODF keyword
    */
   static String arrowHeadName(int code) {
      return arrowHeadMap.nameOrDefault(code, "");
   }

   /**
    * Returns the ODF arrow length name for the integer code.
    * Supported: {@code short}, {@code medium}, {@code long}.
    *
    * @param code the arrow length code
    * @return the ODF keyword
    */
   static String arrowLengthName(int code) {
      return arrowLengthMap.nameOrDefault(code, "");
   }

   /**
    * Returns the ODF arrow width name for the integer code.
    * Supported: {@code narrow}, {@code medium}, {@code wide}.
    *
    * @param code the arrow width code
    * @return the ODF keyword
    */
   static String arrowWidthName(int code) {
      return arrowWidthMap.nameOrDefault(code, "");
   }

   /**
    * Returns the ODF cap type name for the integer code.
    * Supported: {@code round}, {@code square}, {@code flat}.
    *
    * @param code the cap type code
    * @return the ODF keyword
    */
   static String capTypeName(int code) {
      return capTypeMap.nameOrDefault(code, "");
   }

   /**
    * Parses a value-kind name to its code.
    * Supported: {@code atLeast} (8), {@code atMost} (4).
    * Unknown names return {@code 0}.
    *
    * @param name the value-kind keyword
    * @return the value-kind code
    */
   static int parseValueKind(String name) {
      // Indexes 0 (atLeast) and 1 (atMost) are the only ones that give a code. The other six names
      // in valueNames, such as solid, fall to 0. Every result fits in a byte and widens to int on
      // return.
      byte result = 0;
      int index = valueNames.indexOf(name);
      switch (index) {
         case 0:
            result = 8;
            break;
         case 1:
            result = 4;
            break;
         default:
            result = 0;
      }

      return result;
   }

   /**
    * Returns the ODF compound-line name for the code.
    * Supported: {@code single}, {@code thinThin}, {@code thinThick},
    * {@code thickThin}, {@code thickBetweenThin}.
    *
    * @param code the compound-line code
    * @return the compound-line keyword
    */
   static String compoundLineName(int code) {
      return compoundLineMap.nameOrDefault(code, "");
   }

   /**
    * Parses a connector type name to its code.
    * Supported: {@code none}, {@code straight}, {@code elbow}, {@code curved}.
    * Unknown names return {@code 3}.
    *
    * @param name the connector type keyword
    * @return the connector type code
    */
   static int parseFormulaCode(String name) {
      // This reads connectorTypeMap. 3 is the code of "none", so an unknown name parses as none.
      return connectorTypeMap.idOf(name, 3);
   }

   /**
    * Returns the ODF join type name for the join-type code.
    * Supported: {@code round}, {@code bevel}, {@code miter}.
    *
    * @param code the join type code
    * @return the ODF keyword
    */
   static String joinTypeName(int code) {
      return joinTypeMap.nameOrDefault(code, "");
   }

   /**
    * Parses an ODF float-side name to its integer code.
    * Supported: {@code left}, {@code right}, {@code largest}.
    * Unknown names return {@code 0}.
    *
    * @param name the float-side keyword
    * @return the float-side code
    */
   static int parseFloatSide(String name) {
      // 0 is the code of the empty keyword, so an unknown name and "" both give 0.
      return floatSideMap.idOf(name, 0);
   }

   /**
    * Returns the ODF dash style name for the dash-style code.
    *
    * @param code the dash style code
    * @return the ODF keyword
    */
   static String dashStyleName(int code) {
      return dashStyleMap.nameOrDefault(code, "");
   }

   /**
    * Parses a wrap-text name to its integer code.
    * Supported: {@code none}, {@code square}.
    * Unknown names return {@code 0}.
    *
    * @param name the wrap-text keyword
    * @return the wrap-text code
    */
   static int parseWrapText(String name) {
      // 0 is square, so an unknown name wraps as square, not none.
      return wrapTextMap.idOf(name, 0);
   }

   /**
    * Returns the ODF text rotation name for the rotation angle.
    * Supported: {@code auto}, {@code 30}, {@code 45}, {@code 60}, {@code 90}.
    *
    * @param code the rotation angle code
    * @return the ODF angle string
    */
   static String rotationName(int code) {
      return rotationMap.nameOrDefault(code, "");
   }

   /**
    * Parses an ODF vertical-align name to its code.
    * Supported: {@code top}, {@code middle}, {@code bottom},
    * {@code top-center}, {@code middle-center}, {@code bottom-center} and the baseline variants.
    * Unknown names return {@code 0}.
    *
    * @param name the vertical-align keyword
    * @return the vertical-align code
    */
   static int parseVerticalAlign(String name) {
      return verticalAlignMap.idOf(name, 0);
   }

   /**
    * Returns the ODF text anchor name for the anchor type code.
    * Supported: {@code top}, {@code center}, {@code bottom}.
    *
    * @param code the anchor type code
    * @return the ODF keyword
    */
   static String anchorName(int code) {
      return anchorMap.nameOrDefault(code, "");
   }

   /**
    * Parses an ODF text-direction name to its integer code.
    * Supported: {@code horizontal}, {@code vertical}, {@code vertical-ideographic},
    * {@code horizontal-ideographic}.
    * Unknown names return {@code 0}.
    *
    * @param name the text direction keyword
    * @return the text direction code
    */
   static int parseTextDirection(String name) {
      return textDirectionMap.idOf(name, 0);
   }

   /**
    * Returns the border style name for the border style code.
    * Supported include {@code none}, {@code single}, {@code double}, {@code thick},
    * {@code hairline}, {@code dot}, {@code dash}, {@code dotDash}, {@code dashDotDot},
    * {@code triple}, the thin/thick variants, {@code wave}, {@code doubleWave},
    * {@code dashedSmall}, {@code dashDotStroked}, the 3D and HTML styles.
    *
    * @param code the border style code
    * @return the keyword
    */
   static String borderStyleName(int code) {
      return borderStyleMap.nameOrDefault(code, "");
   }

   /**
    * Parses a segment name to its integer code.
    * Supported: {@code oneSegment}, {@code twoSegment}, {@code threeSegment}, {@code rightAngle}.
    * Unknown names return {@code 2}.
    *
    * @param name the segment keyword
    * @return the segment code
    */
   static int parseSegment(String name) {
      // The default 2 is oneSegment, so an unknown name reads as oneSegment.
      return segmentMap.idOf(name, 2);
   }

   /**
    * Returns the geometry name for the geometry code.
    * Supported: {@code none}, {@code rect}, {@code segments}, {@code custom}.
    *
    * @param code the geometry code
    * @return the keyword
    */
   static String geometryName(int code) {
      return geometryMap.nameOrDefault(code, "");
   }

   /**
    * Parses an ODF shadow style name to its code.
    * Supported: {@code single}, {@code double}, {@code perspective},
    * {@code shapeRelative}, {@code drawingRelative}, {@code emboss}.
    * Unknown names return {@code 0}.
    *
    * @param name the shadow style keyword
    * @return the shadow style code
    */
   static int parseShadowStyle(String name) {
      return shadowStyleMap.idOf(name, 0);
   }

   /**
    * Returns the paragraph alignment name for the alignment code.
    * Supported: {@code left}, {@code right}, {@code center},
    * {@code justify}, {@code letter-justify}, {@code stretch-justify}.
    *
    * @param code the alignment code
    * @return the keyword
    */
   static String paragraphAlignName(int code) {
      return paragraphAlignMap.nameOrDefault(code, "");
   }

   /**
    * Parses an ODF 3D render mode name to its integer code.
    * Supported: {@code solid}, {@code wireFrame}, {@code boundingCube}.
    * Unknown names return {@code 0}.
    *
    * @param name the render mode keyword
    * @return the render mode code
    */
   static int parseRenderMode(String name) {
      return renderModeMap.idOf(name, 0);
   }

   /**
    * Returns the ODF tab-stop alignment name for the stop type code.
    * Supported: {@code left}, {@code center}, {@code right}.
    *
    * @param code the tab-stop type code
    * @return the ODF keyword
    */
   static String tabAlignName(int code) {
      return tabAlignMap.nameOrDefault(code, "");
   }

   /**
    * Parses an ODF plane type name to its integer code.
    * Supported: {@code XY}, {@code ZX}, {@code YZ}.
    * Unknown names return {@code 0}.
    *
    * @param name the plane type keyword
    * @return the plane type code
    */
   static int parsePlaneType(String name) {
      return planeTypeMap.idOf(name, 0);
   }

   /**
    * Returns the clipboard format name for the clipboard format code.
    * Supported: {@code Picture}, {@code Bitmap}, {@code Html}, {@code Rtf},
    * {@code Text}, {@code Unicode}.
    *
    * @param code the clipboard format code
    * @return the keyword
    */
   static String clipboardFormatName(int code) {
      return clipboardFormatMap.nameOrDefault(code, "");
   }

   /**
    * Parses an ODF fill style name to its integer code.
    * Supported: {@code solid}, {@code pattern}, {@code tile}, {@code frame}.
    * Unknown names return {@code 0}.
    *
    * @param name the fill style keyword
    * @return the fill style code
    */
   static int parseFillStyle(String name) {
      return fillStyleMap.idOf(name, 0);
   }

   /**
    * Returns the color mode name for the color mode code.
    * Supported: {@code auto}, {@code black}, {@code blackTextAndLines}, {@code highContrast},
    * {@code color}, {@code grayScale}, {@code grayOutline}, {@code undrawn},
    * {@code inverseGray}, {@code lightGrayScale}, {@code white}.
    *
    * @param code the color mode code
    * @return the keyword
    */
   static String colorModeName(int code) {
      return colorModeMap.nameOrDefault(code, "");
   }

   /**
    * Parses an ODF arrow head name to its integer code.
    * Supported: {@code none}, {@code classic}, {@code block}, {@code diamond},
    * {@code oval}, {@code open}.
    * Unknown names return {@code 0}.
    *
    * @param name the arrow head keyword
    * @return the arrow head code
    */
   static int parseArrowHead(String name) {
      return arrowHeadMap.idOf(name, 0);
   }

   /**
    * Returns the formula function name for the function code.
    * Supported: {@code abs}, {@code atan2}, {@code cos}, {@code cosatan2}, {@code ellipse},
    * {@code if}, {@code max}, {@code mid}, {@code min}, {@code mod}, {@code prod},
    * {@code sin}, {@code sinatan2}, {@code sqrt}, {@code sum}, {@code sumangle}, {@code tan}.
    *
    * @param code the function code
    * @return the keyword
    */
   static String formulaFunctionName(int code) {
      return formulaFunctionMap.nameOrDefault(code, "");
   }

   /**
    * Parses an ODF arrow length name to its integer code.
    * Supported: {@code short}, {@code medium}, {@code long}.
    * Unknown names return {@code 1}.
    *
    * @param name the arrow length keyword
    * @return the arrow length code
    */
   static int parseArrowLength(String name) {
      // The default 1 is medium.
      return arrowLengthMap.idOf(name, 1);
   }

   /**
    * Maps an integer script language code to its name string (reverse lookup).
    *
    * @param code the internal language code
    * @return the keyword
    */
   private static String scriptLanguageName(int code) {
      return scriptLanguageMap.nameOrDefault(code, "");
   }

   /**
    * Parses an ODF arrow width name to its integer code.
    * Supported: {@code narrow}, {@code medium}, {@code wide}.
    * Unknown names return {@code 1}.
    *
    * @param name the arrow width keyword
    * @return the arrow width code
    */
   static int parseArrowWidth(String name) {
      // The default 1 is medium.
      return arrowWidthMap.idOf(name, 1);
   }

   /**
    * Registers a named fill pattern, mapping its name to the pattern code and,
    * when given, to the hash of its image. "large grid" is kept out of the
    * name-to-code map.
    *
    * @param name the pattern name string
    * @param patternCode the integer pattern code
    * @param imageHash the hash of the pattern image, or {@code 0} for none
    */
   private static void registerPattern(String name, int patternCode, int imageHash) {
      // name.toLowerCase() throws on a null name; every call passes a literal from the static
      // block. Only the name side is lowercased, so "Large Grid" would be excluded as well.
      if (!StringUtils2.equalsNullSafe(name.toLowerCase(), largeGridLabel)) {
         fillPatternMap.register(name, patternCode);
      }

      // 0 means "no image", so a pattern whose real image hash is 0 could not be entered in
      // fillPatternCodeMap.
      if (imageHash != 0) {
         fillPatternCodeMap.register(name, imageHash);
      }
   }

    /**
     * Parses an ODF cap type name to its integer code.
     * Supported: {@code flat}, {@code round}, {@code square}.
     * Unknown names return {@code 2}.
     *
     * @param name the cap type keyword
     * @return the cap type code
     */
    static int parseCapType(String name) {
        // The default 2 is flat.
        return capTypeMap.idOf(name, 2);
    }

    /**
     * Maps a path command key to an internal command code.
     * Supported include {@code m}, {@code l}, {@code c}, {@code x}, {@code e}
     * and the two-letter commands.
     * Unknown commands return {@code -1}.
     *
     * @param name the command key
     * @return the internal command code, or {@code -1} for unknown
     */
    static int parsePathCommand(String name) {
        // -1 keeps an unknown key apart from "l", whose code is 0.
        return pathCommandMap.idOf(name, -1);
    }

    /**
     * Parses an ODF compound-line name to its integer code.
     * Supported: {@code single}, {@code thinThin}, {@code thinThick},
     * {@code thickThin}, {@code thickBetweenThin}.
     * Unknown names return {@code 0}.
     *
     * @param name the compound-line keyword
     * @return the compound-line code
     */
    static int parseCompoundLine(String name) {
        return compoundLineMap.idOf(name, 0);
    }

    /**
     * Parses an ODF wrap-type name to its integer code.
     * The special keyword {@code "inline"} always returns {@code 0}.
     * Supported: {@code none}, {@code square}, {@code tight},
     * {@code topAndBottom}, {@code through}.
     * Unknown names return {@code 3}.
     *
     * @param name the wrap-type keyword or {@code "inline"}
     * @return the wrap-type code
     */
    static int parseWrapType(String name) {
        if ("inline".equals(name)) {
            return 0;
        } else {
            // "inline" shares code 0 with "none", so wrapTypeName turns a parsed "inline" back
            // into "none". The default 3 has no keyword, so wrapTypeName(3) returns "".
            return wrapTypeMap.idOf(name, 3);
        }
    }

    /**
     * Parses an ODF join-type name to its integer code.
     * Supported: {@code round}, {@code bevel}, {@code miter}.
     * Unknown names return {@code 2}.
     *
     * @param name the join-type keyword
     * @return the join-type code
     */
    static int parseJoinType(String name) {
        // The default 2 is round.
        return joinTypeMap.idOf(name, 2);
    }

    /**
     * Parses an axes name to its code.
     * Supported: {@code x}, {@code y}, {@code x y}.
     * Unknown names return {@code 0}.
     *
     * @param name the axes keyword
     * @return the axes code
     */
    static int parseAxes(String name) {
        // 0 has no keyword, so axesName turns the result for an unknown name into "".
        return axesMap.idOf(name, 0);
    }

    /**
     * Parses an ODF dash-style name to its integer code.
     * Supported: {@code solid}, {@code shortDash}, {@code 1 1}, {@code shortDashDot},
     * {@code shortDashDotDot}, {@code dot}, {@code dash}, {@code longDash},
     * {@code dashDot}, {@code longDashDot}, {@code longDashDotDot}.
     * Unknown names return {@code 0}.
     *
     * @param name the dash-style keyword
     * @return the dash-style code
     */
    static int parseDashStyle(String name) {
        return dashStyleMap.idOf(name, 0);
    }

    /**
     * Parses a fill type name to its fill code.
     * Supported: {@code gradientRadial} (6), {@code gradient} (7), {@code pattern} (1),
     * {@code frame} (3), {@code tile} (2).
     * Unknown names return {@code 0}.
     *
     * @param name the fill type keyword
     * @return the fill code
     */
    static int parseValueCode(String name) {
        // Index 2 (solid) has no case and falls to the default 0, which fillNameFromCode turns
        // back into solid. atLeast and atMost also give 0 here.
        byte result = 0;
        int index = valueNames.indexOf(name);
        switch (index) {
        case 3:
            result = 6;
            break;
        case 4:
            result = 7;
            break;
        case 5:
            result = 1;
            break;
        case 6:
            result = 3;
            break;
        case 7:
            result = 2;
            break;
        default:
            result = 0;
        }

        return result;
    }

    /**
     * Parses an ODF rotation angle name to its internal angle code.
     * Supported: {@code auto}, {@code 30}, {@code 45}, {@code 60}, {@code 90}.
     * Unknown names return {@code 0}.
     *
     * @param name the rotation keyword
     * @return the rotation code
     */
    static int parseRotation(String name) {
        return rotationMap.idOf(name, 0);
    }

    /**
     * Parses an ODF diagram type name to its integer code.
     * Supported: {@code canvas}, {@code orgchart}, {@code radial}, {@code cycle},
     * {@code stacked}, {@code venn}, {@code bullseye}.
     * Unknown names return {@code -1}.
     *
     * @param name the diagram type keyword
     * @return the diagram type code
     */
    static int parseDiagramType(String name) {
        // -1 has no entry, so diagramTypeName(-1) returns "".
        return diagramTypeMap.idOf(name, -1);
    }

    /**
     * Parses an ODF text-anchor name to its integer code.
     * Supported: {@code top}, {@code center}, {@code bottom}.
     * Unknown names return {@code 3}.
     *
     * @param name the anchor type keyword
     * @return the anchor type code
     */
    static int parseAnchor(String name) {
        // The default 3 has no keyword, so anchorName returns "" for it.
        return anchorMap.idOf(name, 3);
    }

    /**
     * Parses a border style name to its integer code.
     * Supported include {@code none}, {@code single}, {@code double}, {@code thick},
     * {@code hairline}, {@code dot}, {@code dash}, {@code dotDash},
     * {@code dashDotDot}, {@code triple}, the thin/thick variants, {@code wave},
     * {@code doubleWave}, {@code dashedSmall}, {@code dashDotStroked}, the 3D and HTML styles.
     * Unknown names return {@code 0}.
     *
     * @param name the border style keyword
     * @return the border style code
     */
    static int parseBorderStyle(String name) {
        return borderStyleMap.idOf(name, 0);
    }

    /**
     * Parses a geometry name to its integer code.
     * Supported: {@code none}, {@code segments}, {@code custom}, {@code rect}.
     * Unknown names return {@code 0}.
     *
     * @param name the geometry keyword
     * @return the geometry code
     */
    static int parseGeometry(String name) {
        return geometryMap.idOf(name, 0);
    }

    /**
     * Parses a paragraph alignment name to its integer code.
     * Supported: {@code left}, {@code right}, {@code center},
     * {@code justify}, {@code letter-justify}, {@code stretch-justify}.
     * Unknown names return {@code 2}.
     *
     * @param name the alignment keyword
     * @return the alignment code
     */
    static int parseParagraphAlign(String name) {
        // The default 2 is left.
        return paragraphAlignMap.idOf(name, 2);
    }

    /**
     * Parses an ODF tab-stop alignment name to its integer code.
     * Supported: {@code left}, {@code center}, {@code right}.
     * Unknown names return {@code 0}.
     *
     * @param name the tab-stop keyword
     * @return the tab-stop code
     */
    static int parseTabAlign(String name) {
        return tabAlignMap.idOf(name, 0);
    }

    /**
     * Parses a clipboard format name to its integer code.
     * Supported: {@code Picture}, {@code Bitmap}, {@code Html}, {@code Rtf},
     * {@code Text}, {@code Unicode}.
     * Unknown names return {@code 0}.
     *
     * @param name the clipboard format keyword
     * @return the clipboard format code
     */
    static int parseClipboardFormat(String name) {
        // The default 0 is Picture, so an unknown name reads as Picture.
        return clipboardFormatMap.idOf(name, 0);
    }

    /**
     * Parses a color mode name to its integer code.
     * Supported: {@code auto}, {@code black}, {@code blackTextAndLines}, {@code highContrast},
     * {@code color}, {@code grayScale}, {@code grayOutline}, {@code undrawn},
     * {@code inverseGray}, {@code lightGrayScale}, {@code white}.
     * Unknown names return {@code 1}.
     *
     * @param name the color mode keyword
     * @return the color mode code
     */
    static int parseColorMode(String name) {
        // The default 1 is auto.
        return colorModeMap.idOf(name, 1);
    }
}
