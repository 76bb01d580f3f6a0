package app.core;

import app.layout.Guid;

import app.layout2.CodeRun;
import app.layout2.LayoutRecord;
import java.util.Arrays;
import java.util.HashMap;

abstract class PdfResourceContext {
   private int imageCounter;
   private int bookmarkCounter;
   private ScratchLists colorSpaceCache = null;
   private ByteKeyMap<NamedPayload> imageCache = new ByteKeyMap();
   private IntKeyDictionary<byte[]> contentCache = new IntKeyDictionary();
   private HashMap<Integer, byte[]> contentSources = new HashMap();
   private StringKeyedMap<FontResources> fontCache = new StringKeyedMap();
   private HashMap<String, String> fontFileNames = new HashMap();
   private HashMap<String, String> bookmarkNames = new HashMap();
   private ElementOptions outlineTree = new ElementOptions();
   private String documentId;
   private ErrorListener warningCallback;
   private ImageFormatDetector compressor;
   private FontEmbedder fontEmbedder;
   private FontWriter fontWriter;

   /**
    * A null logger is rejected before any field is set. The uri is the base that resolvePath uses
    * for every generated font and image name.
    */
   protected PdfResourceContext(String uri, int compressionLevel, ErrorListener logger, boolean obfuscateFonts) {
      if (logger == null) {
         throw new NullPointerException("warningCallback");
      } else {
         this.documentId = uri;
         this.warningCallback = logger;
         this.compressor = new ImageFormatDetector(compressionLevel, logger);
         this.fontEmbedder = FontEmbedder.create(obfuscateFonts);
         this.fontWriter = FontWriter.create(obfuscateFonts);
      }
   }

   abstract boolean useObfuscatedFont();

   /**
    * Fonts are looked up by file name, so every caller using the same font key adds glyphs to one
    * shared FontResources.
    */
   private FontResources getFontData(FontProgram font) {
      String fontFileName = this.getFontFileName(font);
      FontResources fontData = MapUtils.getOrNullByName(this.fontCache, fontFileName);
      if (fontData == null) {
         // The glyphs used are collected; the font is written as a subset of them.
         fontData = font.createResources(false);
         this.fontCache.add(fontFileName, fontData);
      }

      return fontData;
   }

   String getFontName(FontProgram font) {
      return this.getFontFileName(font);
   }

   protected String getFontFileName(FontProgram font) {
      String fileName = MapUtils.mapGetOrNull(this.fontFileNames, font.getKey());
      if (fileName == null) {
         Guid keyReader = ByteUtil2.guidFromName(font.getKey());
         String extension = this.useObfuscatedFont() ? "odttf" : "ttf";
         String formatSpec = "D";
         Object[] args = new Object[]{keyReader.format(formatSpec), extension};
         fileName = this.resolvePath(StringUtils2.format("{0}.{1}", args));
         MapUtil.add(this.fontFileNames, font.getKey(), fileName);
      }

      return fileName;
   }

   /**
    * Turns font units into a percentage of the em; for example, 512 with 2048 units per em gives
    * 25.
    */
   private static String toPercent(int value, FontProgram font) {
      return IntFormat.formatFloatDefault((float)value * 100.0F / (float)font.getUnitsPerEm());
   }

   /**
    * Counts the run's codes in UTF-16 units. The prefix is omitted only when there is one unit and
    * one part; for example, a single supplementary code with one part gives "(2:1)".
    */
   private static String formatSubpathCounts(CodeRun cRun) {
      int count = 0;
      int[] codes = cRun.getCodes();
      byte start = 0;
      int end = start + codes.length;
      int index = 0;

      for (int limit = end; index < limit; index++) {
         int code = codes[index];
         count++;
         // Supplementary code points take two UTF-16 units
         if (CodePoints.isSupplementary(code)) {
            count++;
         }
      }

      if (count == 1 && cRun.getParts().length == 1) {
         return "";
      } else {
         Object[] args = new Object[]{count, cRun.getParts().length};
         return StringUtils2.format("({0}:{1})", args);
      }
   }

   /**
    * Returns nothing when both level and length are zero. In vertical text the level is negated
    * before both values are turned into percentages.
    */
   private static String formatOffset(LayoutRecord gr, FontProgram font, boolean isVertical) {
      if (gr.getLevel() == 0 && gr.getLength() == 0) {
         return "";
      } else {
         int level = !isVertical ? gr.getLevel() : -gr.getLevel();
         Object[] args = new Object[]{toPercent(level, font), toPercent(gr.getLength(), font)};
         return StringUtils2.format(",{0},{1}", args);
      }
   }

   final ScratchLists getColorSpaceCache() {
      if (this.colorSpaceCache == null) {
         this.colorSpaceCache = new ScratchLists();
      }

      return this.colorSpaceCache;
   }

   /**
    * Results are stored under the content hash of data. A hit with equal content returns the stored
    * bytes without compressing again.
    */
   private byte[] compressWithCache(byte[] data) {
      // Different arrays can share a hash, so contentSources keeps a clone of the bytes last
      // stored under each key and a hit requires equal content. A colliding input misses and
      // replaces both entries. The clone keeps later changes to the caller's array from affecting
      // the comparison.
      int cacheKey = Arrays.hashCode(data);
      byte[] result = Arrays.equals(this.contentSources.get(cacheKey), data) ? this.contentCache.get(cacheKey) : null;
      if (result == null) {
         result = this.compressor.ensureSupported(data);
         this.contentCache.set(cacheKey, result);
         this.contentSources.put(cacheKey, data.clone());
      }

      return result;
   }

   /**
    * Produces, for each run, an optional "(units:parts)" prefix followed by "glyph,advance
    * offset;" for each part. For example, glyph index 3 with a flags value of 500 at 1000 units
    * per em and no offset adds 3 and the formatted 50 percent. Every part also adds its glyph to
    * the font's shared resources.
    */
   final String buildPositioningString(FontProgram font, CodeRun[] cRuns, boolean isVertical) {
      FontResources fontData = this.getFontData(font);
      StringBuilder result = new StringBuilder();
      byte runStart = 0;
      int runEnd = runStart + cRuns.length;
      int runIndex = 0;

      for (int runLimit = runEnd; runIndex < runLimit; runIndex++) {
         CodeRun cRun = cRuns[runIndex];
         String counts = formatSubpathCounts(cRun);
         StringBuilders.appendIfNotNull(result, counts);
         byte partStart = 0;
         LayoutRecord[] parts = cRun.getParts();
         int partEnd = partStart + parts.length;
         int partIndex = 0;

         for (int partLimit = partEnd; partIndex < partLimit; partIndex++) {
            LayoutRecord part = parts[partIndex];
            int position = part.getPosition();
            int glyphIndex = fontData.addGlyph(position);
            // The part's flags value, passed through maxShort with 0, is what the output reports
            // as the advance.
            short flags = (short)DecimalMath.maxShort(part.getFlags(), (short)0);
            String advance = toPercent(flags, font);
            String offset = formatOffset(part, font, isVertical);
            Object[] args = new Object[]{glyphIndex, advance, offset};
            StringBuilders.appendFormatted(result, "{0},{1}{2};", args);
         }
      }

      // Drop the trailing separator
      if (result.length() > 0) {
         result.setLength(result.length() - 1);
      }

      return result.toString();
   }

   /**
    * Caches in two stages: raw bytes map to the ensureSupported result, then that result together
    * with resizeOptions maps to the named payload. The same image requested with other resize
    * options is cropped again and gets a new name.
    */
   NamedPayload getImage(byte[] rawData, Insets resizeOptions) {
      byte[] compressed = this.compressWithCache(rawData);
      NamedPayload payload = this.imageCache.get(compressed, resizeOptions);
      if (payload == null) {
         byte[] transformed = this.compressor.cropImage(compressed, resizeOptions);
         String name = this.imageName(transformed);
         PageBox info = ImageFormats.readImageInfo(transformed);
         payload = new NamedPayload(name, info, transformed);
         this.imageCache.put(compressed, resizeOptions, payload);
      }

      return payload;
   }

   final void logWarning(int severity, String warning) {
      this.warningCallback.onMessage(severity, 4, warning);
   }

   protected final String resolvePath(String relativePath) {
      return UriUtils.resolveAgainstBase(this.documentId, relativePath);
   }

   /**
    * Distinct ids get bookmark_0, bookmark_1 and so on in the order they are first requested. A
    * repeated id returns the name it already has.
    */
   final String getBookmarkName(String BookmarkId) {
      String name = MapUtils.mapGetOrNull(this.bookmarkNames, BookmarkId);
      if (name == null) {
         Object[] args = new Object[]{this.bookmarkCounter++};
         name = StringUtils2.format("bookmark_{0}", args);
         this.bookmarkNames.put(BookmarkId, name);
      }

      return name;
   }

   final void setOutlineTree(ElementOptions tree) {
      this.outlineTree = tree;
   }

   /**
    * Registers glyphs the same way buildPositioningString does. For runs with exactly one code and
    * one part it also maps that code to the glyph index, and a later run with the same code
    * overwrites the mapping.
    */
   final void applyKerningPairs(FontProgram font, CodeRun[] cRuns) {
      FontResources fontData = this.getFontData(font);
      int runIndex = 0;

      for (int runCount = cRuns.length; runIndex < runCount; runIndex++) {
         CodeRun cRun = cRuns[runIndex];
         LayoutRecord[] parts = cRun.getParts();
         int partIndex = 0;

         for (int partCount = parts.length; partIndex < partCount; partIndex++) {
            LayoutRecord part = parts[partIndex];
            int glyphIndex = fontData.addGlyph(part.getPosition());
            if (cRun.getCodes().length == 1 && cRun.getParts().length == 1) {
               int code = cRun.getCodes()[0];
               fontData.getCodeMap().put(code, glyphIndex);
            }
         }
      }
   }

   /**
    * Each call takes the next counter value, starting at image1, even for identical bytes. Repeats
    * are avoided only through the cache in getImage.
    */
   protected String imageName(byte[] imageBytes) {
      int imageType = ImageFormats.detectFormat(imageBytes);
      String path = resolvePath(StringUtils2.format("image{0}.{1}", new Object[]{nextImageIndex(), FileFormats.getExtension(imageType)}));
      return path;
   }

   private int nextImageIndex() {
      return ++this.imageCounter;
   }

   protected final ByteKeyMap<NamedPayload> getImageCache() {
      return this.imageCache;
   }

   final ElementOptions getOutlineTree() {
      return this.outlineTree;
   }

   final FontWriter getFontSubsetter() {
      return this.fontWriter;
   }

   final FontEmbedder getFontEmbedder() {
      return this.fontEmbedder;
   }

   final ImageFormatDetector getCompressor() {
      return this.compressor;
   }

   final StringKeyedMap<FontResources> getFontCacheMap() {
      return this.fontCache;
   }
}
