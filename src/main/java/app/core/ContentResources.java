/*
 * Registry of the resources used by content: font objects, patterns, graphics states, images, clip
 * groups, embedded font files and shadings. Each getter first looks for a matching entry and
 * creates and stores one only when none is found. New entries are named by a prefix plus a 1-based
 * count of their collection, for example /GS1, /P2, /X3 and /S1. writeResources then writes all
 * the collected objects in a fixed order.
 */
package app.core;

import java.util.ArrayList;

final class ContentResources {
   /**
    * PostScript names for which embed mode 1 leaves the font unembedded.
    */
   private static String[] failoverFonts = new String[]{"Arial", "Times New Roman"};
   private PdfDocument doc;
   /**
    * Created on the first call to getDefaultFont, which createXObject makes before rendering shape
    * and path-gradient paints.
    */
   private ScratchLists defaultFont = null;
   /**
    * Font objects keyed by fontKey, so a font with the same style and kind is reused.
    */
   private StringKeyedMap<PdfFont> standardRuns = new StringKeyedMap<>();
   /**
    * Pattern objects keyed by description; their count numbers the /P names.
    */
   private StringKeyedMap<NamedElement> namedObjects = new StringKeyedMap<>();
   /**
    * Holds both AlphaState and SoftMaskWriter entries, so the two kinds share one /GS numbering.
    */
   private ArrayList<GraphicsStateResource> stateList = new ArrayList<>();
   private StringKeyedMap<ImageXObject> imageMap = new StringKeyedMap<>();
   /**
    * Finds images by their bytes and insets, while imageMap keeps them by description for naming
    * and writing.
    */
   private ByteKeyMap<ImageXObject> imageResources = new ByteKeyMap<>();
   /**
    * One CompositeFontWriter per font key, shared by every font object that embeds that font.
    */
   private StringKeyedMap<CompositeFontWriter> typefaceResources = new StringKeyedMap<>();
   private ArrayList<FunctionShading> colorTables = new ArrayList<>();
   private RenderCache fontBuffer = new RenderCache();
   private ChildRegistry clipRegistry;

   ContentResources(PdfDocument document) {
      this.doc = document;
      this.clipRegistry = new ChildRegistry("/XC", document);
   }

   private ScratchLists getDefaultFont() {
      if (this.defaultFont == null) {
         this.defaultFont = new ScratchLists();
      }

      return this.defaultFont;
   }

   /**
    * For example, ("/GS", 3) gives "/GS3".
    */
   private static String resourceName(String prefix, int ordinal) {
      return StringUtils2.format("{0}{1}", prefix, ordinal);
   }

   private AbstractPatternPrinter getFontResource(FontProgram font) {
      String fontKey = font.getKey();
      CompositeFontWriter fontFile = MapUtils.getOrNullByName(this.typefaceResources, fontKey);
      if (fontFile == null) {
         fontFile = new CompositeFontWriter(font, this.doc);
         this.typefaceResources.put(fontKey, fontFile);
      }

      return fontFile;
   }

   private static boolean usesStandardFont(FontProgram font) {
      for (String fontName : failoverFonts) {
         if (StringUtils2.equalsNullSafe(font.getPsName(), fontName)) {
            return true;
         }
      }

      return false;
   }

   // Chooses the font object kind (0, 1 or 2) and whether the embedded font file is used.
   private FlagAndIndex resolveFontType(FontProgram font, String fontId) {
      if (font.isCff()) {
         return new FlagAndIndex(0, true);
      } else if (font.isOptional()) {
         return this.doc.getSaveOptions().isCoreFontsEnabled() && Type1Font.isStandardFont(font) ? new FlagAndIndex(2, false) : new FlagAndIndex(0, true);
      } else if (StringUtils3.isNotEmpty(fontId) && WinAnsiEncoding.isMappableString(fontId)) {
         if (this.doc.getSaveOptions().isCoreFontsEnabled() && Type1Font.isStandardFont(font)) {
            return new FlagAndIndex(2, false);
         } else {
            switch (this.doc.getSaveOptions().getEmbedMode()) {
               case 0:
                  return new FlagAndIndex(1, true);
               case 1:
                  return new FlagAndIndex(1, !usesStandardFont(font));
               case 2:
                  return new FlagAndIndex(1, false);
               default:
                  return new FlagAndIndex(1, true);
            }
         }
      } else {
         return new FlagAndIndex(0, true);
      }
   }

   private PdfFont createFontObject(FontLayout fontLayout, FlagAndIndex fontType) {
      // Kind 0 is paired only with the embed flag set, so the cast to CompositeFontWriter in case
      // 0 holds.
      AbstractPatternPrinter fontFile = fontType.getFlag() ? this.getFontResource(fontLayout.getFont()) : new WidthsOnlyFont(fontLayout.getFont());
      switch (fontType.getPosition()) {
         case 0:
            return new Type0Font(this.doc, fontLayout.isSyntheticBold(), fontLayout.isSyntheticItalic(), (CompositeFontWriter)fontFile);
         case 1:
            return new SimpleFont(this.doc, fontLayout.isSyntheticBold(), fontLayout.isSyntheticItalic(), fontFile);
         case 2:
            return new Type1Font(this.doc, fontLayout.isSyntheticBold(), fontLayout.isSyntheticItalic(), fontFile, Type1Font.mapToStandardName(fontLayout.getFont()));
         default:
            throw new IllegalStateException("Unexpected font type.");
      }
   }

   private NamedElement createXObject(Template paint, PdfDocument doc, Rectangle bounds, Rectangle rrect) {
      // Empty bounds yield null and nothing is registered.
      if (bounds.isEmpty()) {
         return null;
      } else {
         // The name is taken before the switch; the default case returns null, so the count does
         // not grow.
         String resName = resourceName("/P", this.namedObjects.getCount() + 1);
         switch (paint.getValue()) {
            case 1:
               return new HatchTilingPattern(doc, resName, (KeyedValue)paint);
            case 2: {
               PathShape pathShape = (PathShape)paint;
               PathShape xobj = this.fontBuffer.resolve(pathShape);
               return new PatternBrush(doc, resName, xobj, bounds);
            }
            case 3:
               BoxElement bhs = (BoxElement)paint;
               return new TilingPattern2(doc, resName, bhs, bounds);
            case 4: {
               TransformableShape shape = (TransformableShape)paint;
               this.getDefaultFont();
               PathShape gp = PaintFactory.renderShape(shape, bounds);
               PathShape xobj = this.fontBuffer.resolve(gp);
               return new PatternBrush(doc, resName, xobj, bounds, shape);
            }
            case 5: {
               TilingPattern iGradientPaint = (TilingPattern)paint;
               this.getDefaultFont();
               PathShape gp = PaintFactory.renderPathGradient(iGradientPaint, rrect);
               PathShape xobj = this.fontBuffer.resolve(gp);
               return new PatternBrush(doc, resName, xobj, bounds, iGradientPaint);
            }
            default:
               return null;
         }
      }
   }

   private static String fontKey(FontLayout fontLayout, FlagAndIndex fontType) {
      // The key includes the kind, so one font resolved to different kinds gets separate font
      // objects.
      return FontProgram.joinDashed(
         new String[]{
            fontLayout.getFont().getKey(), IntFormat.booleanToString(fontLayout.isSyntheticBold()), IntFormat.booleanToString(fontLayout.isSyntheticItalic()), IntFormat.intToString(fontType.getPosition())
         }
      );
   }

   final AlphaState getGraphicState(float fillAlpha, float strokeAlpha) {
      // Only AlphaState entries with equal alphas are reused; soft-mask states are skipped because
      // asOrNull returns null for them.
      for (GraphicsStateResource stateResource : this.stateList) {
         AlphaState state = Casts.asOrNull(stateResource, AlphaState.class);
         if (state != null && state.matches(fillAlpha, strokeAlpha)) {
            return state;
         }
      }

      String resName = resourceName("/GS", this.stateList.size() + 1);
      AlphaState state = new AlphaState(this.doc, resName, fillAlpha, strokeAlpha);
      Lists.addAndGetIndex(this.stateList, state);
      return state;
   }

   final ImageXObject getImageXObject(byte[] imageData, Insets insets) {
      ImageXObject imageResource = this.imageResources.get(imageData, insets);
      if (imageResource == null) {
         // The name is taken from imageMap's count, which grows by one for each new image.
         String resName = resourceName("/X", this.imageMap.getCount() + 1);
         imageResource = new ImageXObject(this.doc, resName, imageData, insets);
         this.imageResources.put(imageData, insets, imageResource);
         this.imageMap.add(imageResource.getDescription(), imageResource);
      }

      return imageResource;
   }

   /**
    * Writes font objects, patterns, graphics states, images, clip groups, embedded font files and
    * shadings, in that order.
    */
   final void writeResources(PageWriter writer) {
      for (PdfFont standardFont : this.standardRuns.values()) {
         standardFont.writeObject(writer);
      }

      for (NamedElement namedObject : this.namedObjects.values()) {
         namedObject.write(writer);
      }

      for (GraphicsStateResource state : this.stateList) {
         state.writeObject(writer);
      }

      for (ImageXObject imageResourceWrappers : this.imageMap.values()) {
         imageResourceWrappers.writeObject(writer);
      }

      this.clipRegistry.write(writer);

      for (CompositeFontWriter f : this.typefaceResources.values()) {
         f.getFontFile().writeObject(writer);
      }

      for (FunctionShading colorTable : this.colorTables) {
         colorTable.writeObject(writer);
      }
   }

   public final FunctionShading createShading(MeshShader shadingRenderStrategy) {
      // Each call makes a new shading with the next /S name; no existing one is reused.
      String resName = resourceName("/S", this.colorTables.size() + 1);
      FunctionShading shading = new FunctionShading(this.doc, resName, shadingRenderStrategy);
      Lists.addAndGetIndex(this.colorTables, shading);
      return shading;
   }

   final PdfResourceNode getGraphicsState(String name, FloatMatrix matrix) {
      return this.clipRegistry.find(name, matrix);
   }

   final PdfResourceNode getGraphicsStateAt(String name, Rectangle area, FloatMatrix matrix) {
      return this.clipRegistry.add(name, area, matrix);
   }

   final NamedElement getXObject(Template paint, Rectangle bounds, Rectangle rrect) {
      // Searches from the newest pattern back to the oldest and reuses the first that accepts the
      // paint.
      for (int i = this.namedObjects.values().size() - 1; i >= 0; i--) {
         NamedElement existingRes = (NamedElement)this.namedObjects.values().get(i);
         if (existingRes.accept(paint)) {
            return existingRes;
         }
      }

      NamedElement res = this.createXObject(paint, this.doc, bounds, rrect);
      // A null result is not stored, so a later call with the same paint tries to create it again.
      if (res != null) {
         this.namedObjects.add(res.getDescription(), res);
      }

      return res;
   }

   final PdfFont getFontObject(FontLayout fontLayout, String fontId) {
      // The kind is resolved first because it is part of the cache key.
      FlagAndIndex fontType = this.resolveFontType(fontLayout.getFont(), fontId);
      String fontKey = fontKey(fontLayout, fontType);
      PdfFont fontResource = MapUtils.getOrNullByName(this.standardRuns, fontKey);
      if (fontResource == null) {
         fontResource = this.createFontObject(fontLayout, fontType);
         this.standardRuns.add(fontKey, fontResource);
      }

      return fontResource;
   }

   final SoftMaskWriter createGradientState(ShadingPattern2 gp) {
      // A gradient state is created on each call and shares /GS numbering with the alpha states.
      String resName = resourceName("/GS", this.stateList.size() + 1);
      SoftMaskWriter gradientAlphaState = new SoftMaskWriter(this.doc, resName, gp);
      Lists.addAndGetIndex(this.stateList, gradientAlphaState);
      return gradientAlphaState;
   }
}
