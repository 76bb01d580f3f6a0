/*
 * Collects the fonts a document's text uses and turns them into font table entries. A static entry
 * point builds a processor, lets the document accept it as a visitor, and converts each cached
 * FontResources into a Profile through buildFontEntry. During the visit, text runs and list labels
 * go to a Writer2 created in visitDocumentBefore, and the character callbacks route through
 * processFontRun, which resolves a FontProgram and adds characters to a cache entry keyed by flags
 * and name. A hidden level counter, raised and lowered around node types 68 and 36, changes how
 * cache entries are created. Oversized fonts and switched-off embedding can produce warnings
 * through the document's event handler.
 */
package app.layout2;

import app.core.ChildList;
import app.core.FontProgram;
import app.core.FontMapper;
import app.core.FontProvider;
import app.core.FontResources;
import app.core.StringUtils2;

/**
 * Visits the document to gather the fonts and characters in use and
 * builds font table entries with embedded fonts or font subsets.
 */
final class FontEmbeddingProcessor extends NodeVisitor9
   implements ShapeListener {
   /**
    * Negation of the first constructor argument; gates the size check and the warning in
    * getOrCreateFont.
    */
   private boolean skipEmbedding;
   /**
    * Raised by visitGroupNode and lowered by visitFlaggedShapeBefore for node types 68 and 36; any
    * value above zero makes isHidden true.
    */
   private int hiddenLevel;

   /**
    * Passed to findFontForEmbedding, which returns system fonts only when this is set.
    */
   private boolean embedSystemFonts;
   /**
    * One FontResources per key built from the face's flags and the font name, so one name with
    * different flags gets separate entries.
    */
   private ChildList<FontResources> fontCache =
      new ChildList<>();
   /**
    * This field and the two below are assigned in visitDocumentBefore and stay null until then.
    */
   private EventHandler errorSink;
   private Writer2 textWriter;
   private FontResolver documentSettings;
   /**
    * When set, symbol fonts are collected as well in processFontRun.
    */
   private boolean saveSubset;

   private FontEmbeddingProcessor(boolean embedding, boolean saveSubset,
      boolean validate) {
      skipEmbedding = !embedding;
      this.saveSubset = saveSubset;
      embedSystemFonts = validate;
   }

   private FontResources getOrCreateFont(FontProgram face,
      String source) {
      // Key of flags, a plus sign and the name; flags 3 with source "Arial" give "3+Arial".
      String name =
         StringUtils2.format("{0}+{1}", face.getFlags(),
            source);
      FontResources resources = fontCache.get(name);
      if (resources == null) {
         // 4194304 bytes is the maximum font size embedded whole.
         boolean shouldSubset =
            face.getData().getLength() <= 4194304 && skipEmbedding;
         if (!shouldSubset && skipEmbedding)
            warn(StringUtils2.format(
               "Font subset embedded for font '{0}' due to exceeding the maximum allowed size of {1:N0} bytes.",
               source, 4194304));
         // The non-short-circuit | passes true when inside a hidden level or when shouldSubset
         // holds.
         resources = createFontSubset(face, source,
            isHidden() | shouldSubset);
         fontCache.add(name, resources);
      }
      // Inside a hidden level an incomplete cached entry is replaced in the cache by one created
      // with true.
      if (isHidden() && !resources.isComplete())
         fontCache.set(name, createFontSubset(face,
            source, true));
      return resources;
   }

   /** Visits the document and collects the used fonts into a new font table. */
   private static FontTable2 embedFonts(Document topNode,
      boolean preserveTypes, boolean docProcessing,
      boolean isProtected) {
      FontEmbeddingProcessor processor =
         new FontEmbeddingProcessor(preserveTypes,
            docProcessing, isProtected);
      // The visit fills fontCache through the callbacks below; the table is built only afterwards.
      topNode.accept(processor);
      FontTable2 table = new FontTable2();
      for (FontResources f : processor.fontCache.values())
         table.addFont(buildFontEntry(topNode, f,
            preserveTypes));
      return table;
   }

   private void processFontRun(CharacterProperties props,
      String hint, int range) {
      String fontName = props.getFontByIndex(range);
      FontProgram face = findFontForEmbedding(
         fontName, props.getFontStyle(range),
         documentSettings, embedSystemFonts);
      // A name the resolver cannot find, or a system font that is not allowed, records nothing.
      if (face == null) return;
      // Symbol fonts are skipped unless saveSubset is set.
      if (saveSubset || !FontMapper.isSymbolFont(face.getPsName())) {
         FontResources subset = getOrCreateFont(face, fontName);
         // Characters are added only to entries that are not yet complete.
         if (!subset.isComplete())
            subset.addChars(hint);
      }
   }

   private void warn(String message) {
      addWarning(errorSink, message);
   }

   private static Profile buildFontEntry(
      Document topNode, FontResources data,
      boolean preserveTypes) {
      Profile source = topNode.getStyles().findFont(
         data.getName());
      Profile target;
      if (source != null) {
         // The copy keeps the source profile's other settings but starts with no segments, so only
         // the part chosen below is attached.
         target = source.copy();
         target.clearSegments();
         FontSource inputTypes;
         // The existing segment of the same kind is reused instead of the collected data when it
         // exists, is not marked as fallback, and either preserveTypes is off or the data is
         // complete.
         if ((!preserveTypes || data.isComplete()) &&
            (inputTypes = source.findSegment(data.getKind())) != null &&
            !inputTypes.isUseFallback()) {
            target.addPart(inputTypes);
            return target;
         }
      }
      else
         target = new Profile(data.getName());
      // Otherwise the collected resources themselves become the entry's source.
      target.addSource(data);
      return target;
   }

   private boolean isHidden() { return hiddenLevel > 0; }

   /**
    * Returns the document's font table with the used fonts embedded, or
    * with embedded fonts cleared when embedding is switched off.
    */
   static FontTable2 applyFontEmbedding(Document topNode,
      boolean protectDocument) {
      DocumentSettings4 dsettings =
         topNode.getRangeSet();
      FontTable2 sourceTable =
         topNode.getStyles();
      if (dsettings.embedded) {
         // Copying first leaves the document's own table untouched; without readOnly the fonts are
         // added to that table in place.
         if (dsettings.readOnly)
            sourceTable =
               topNode.getStyles().copy();
         sourceTable.addAllFonts(embedFonts(topNode,
            dsettings.readOnly, dsettings.encrypted,
            protectDocument));
      }
      else {
         // With embedding off, the document's table itself is cleared and returned.
         sourceTable.clear();
         // The warning is raised only when encrypted or readOnly is set.
         if (dsettings.encrypted ||
            dsettings.readOnly)
            addWarning(topNode.getExporterValue(),
               "Fonts are not embedded, despite either 'EmbedSystemFonts' or 'SaveSubsetFonts' is set to 'true' due to 'EmbedTrueTypeFonts' option is set to 'false'.");
      }
      return sourceTable;
   }

   /**
    * Embeds the fonts used in the given node into a copy of the
    * document's font table.
    */
   static FontTable2 embedAndCopyFonts(Document topNode,
      boolean preserveTypes, boolean docProcessing,
      boolean isProtected) {
      FontTable2 result = embedFonts(topNode, preserveTypes,
         docProcessing, isProtected);
      // The collected entries are merged into a copy, so the document's table is not changed.
      FontTable2 newTable =
         topNode.getStyles().copy();
      newTable.addAllFonts(result);
      // Only when preserveTypes is off; docProcessing arrives as the callee's preserveTypes
      // parameter and isProtected as its docProcessing parameter.
      if (!preserveTypes)
         embedRemainingFonts(newTable, topNode,
            docProcessing, isProtected);
      return newTable;
   }

   private static FontResources createFontSubset(FontProgram face,
      String name, boolean isHidden) {
      FontResources resources =
         face.createResources(isHidden);
      // Flags and name are copied so the entry carries the same values that form its cache key.
      resources.setFlags(face.getFlags());
      resources.setName(name);
      return resources;
   }

   private static FontProgram findFontForEmbedding(String name,
      int scope, app.core.FontFactory source, boolean protectDocument) {
      // The face the document's font resolver finds under that name, if any.
      FontProgram face = source.findFontByName(name, scope);
      if (face == null) return null;
      // System fonts are returned only when protectDocument is set; any other face found is
      // returned as is.
      return face.isSystemFont() && !protectDocument ? null : face;
   }

   private static void embedRemainingFonts(FontTable2 table,
      Document topNode, boolean preserveTypes,
      boolean docProcessing) {
      FontProgram fontFace;
      Profile sourceData;
      for (Profile f : table) {
         // Entries that already have segment 0 are left alone, as are symbol-named entries when
         // preserveTypes is off.
         if (f.hasSegment(0) ||
            (!preserveTypes &&
            FontMapper.isSymbolFont(f.getName())))
            continue;
         // Looked up in the document's styles; for embedAndCopyFonts this is the table the copy
         // was made from.
         sourceData =
            topNode.getStyles().findFont(f.getName());
         // An original entry with segment 0 is merged in rather than loading the font again.
         if (sourceData != null &&
            sourceData.hasSegment(0))
            f.merge(sourceData);
         else {
            fontFace = findFontForEmbedding(
               f.getName(), 0, topNode.getSettings(), docProcessing);
            if (fontFace != null && (preserveTypes ||
               !FontMapper.isSymbolFont(fontFace.getPsName()))) {
               // Over 4194304 bytes the entry is skipped with a warning, whereas getOrCreateFont
               // still creates resources for such a font.
               if (fontFace.getData().getLength() > 4194304) {
                  addWarning(topNode.getExporterValue(),
                     StringUtils2.format("Font '{0}' is not embedded due to exceeding the maximum allowed size of {1:N0} bytes.",
                        fontFace.getPsName(),
                        4194304));
                  continue;
               }
               f.addStream(fontFace);
            }
         }
      }
   }

   private static void addWarning(EventHandler sink, String message) {
      // Without a sink the message is dropped.
      if (sink == null) return;
      sink.handle(new FormatMapper(
         262144, 0, message));
   }

   @Override
   public final void onOpen(CharacterProperties props) {
      // Records one fixed character for the font at range 3.
      processFontRun(props, "\u2011", 3);
   }

   /**
    * Ignored, like onFocus, onDone, onSelect, onInsert, onReset and onFlush; only onOpen, onVisit
    * and onAttribute collect characters.
    */
   @Override
   public final void onToggle(CharacterProperties props, boolean activate) {
   }

   @Override
   public final void onFocus(CharacterProperties props) {
   }

   @Override
   public final int visitDocumentBefore(Document doc) {
      // Must run before text is visited: visitTextRun and visitStyledBoxBefore use textWriter, and
      // processFontRun reads documentSettings; this processor is passed to the writer.
      textWriter = new Writer2(this,
         doc.getViewSettings(), 1);
      documentSettings = doc.getSettings();
      errorSink = doc.getExporterValue();
      return 0;
   }

   @Override
   public final int visitFlaggedShapeBefore(FlaggedShape shape) {
      // Undoes the increment visitGroupNode makes for these two node types.
      if (shape.getNodeType() == 68 ||
         shape.getNodeType() == 36)
         --hiddenLevel;
      return 0;
   }

   @Override
   public final int visitGroupNode(GroupNode2 shape) {
      if (shape.getNodeType() == 68 ||
         shape.getNodeType() == 36)
         ++hiddenLevel;
      return 0;
   }

   @Override
   public final void onDone() {
   }

   @Override
   public final void onSelect(CharacterProperties props) {
   }

   @Override
   public final void onInsert(CharacterProperties props) {
   }

   @Override
   public final void onAttribute(CharacterProperties props, String text, int range) {
      // Forwards the given text and range as they are.
      processFontRun(props, text, range);
   }

   @Override
   public final int visitStyledBoxBefore(StyledBox box) {
      // List labels are written with their own attributes, so label characters are collected as
      // well.
      if (box.isListItem())
         textWriter.write(box.getListLabel().getLabelText(),
            box.getListLabel().getAttributeHelper());
      return 0;
   }

   @Override
   public final int visitTextRun(TextRun2 text) {
      // Empty runs are not written.
      if (text.getText().length() != 0)
         textWriter.write(text.getText(), text.getRunPr());
      return 0;
   }

   @Override
   public final void onVisit(CharacterProperties props) {
      // Like onOpen, but records a different fixed character.
      processFontRun(props, "\u00ad", 3);
   }

   @Override
   public final void onReset() {
   }

   @Override
   public final void onFlush() {
   }
}
