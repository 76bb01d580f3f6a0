/*
 * Prepares a document for saving by walking its node tree once and, for the target save format,
 * normalizing nodes, dropping what the format cannot hold and reporting warnings. processDocument
 * looks up the option bits for the save format, builds the helper handlers, then visits the main
 * document and, if there is one, its glossary; each visit callback either fixes its node directly
 * or hands it to a helper, whose deferred work prepareNodeForSave finishes. Two stacks are shared
 * across callbacks: frameHandler holds the story type the walk is in, pushed by before callbacks
 * and popped by after callbacks, and tagStack holds the open structured document tags. finishPass
 * undoes the temporary changes and must run after processDocument, which sets the context and
 * handlers it uses.
 */
package app.layout2;

import app.core.Casts;
import app.core.Crc32Util;
import app.core.CalendarDate;
import app.core.MapUtil;
import app.core.MapUtils;
import app.core.ObjectUtils;
import app.core.ReverseStack;
import app.core.IntStack;
import app.core.StringSet;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.TextEncoding;
import app.core.TypedCollection;
import app.core.UniqueSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Every visit method returns an int to the traversal; the callbacks that delete their node (via
 * removeOutsideMainStory) return 1, and the rest return 0 or the result of the helper they
 * delegate to.
 */
final class DocumentSaveVisitor extends NodeVisitor9 {
   /** The name warnings give an OOXML save of the first (ECMA-376) compliance level. */
   static final String defaultLabel = "ECMA-376 1st Edition";
   /**
    * Property ids that removeIgnoredProps deletes from a section's settings whenever the stored
    * value equals RunSource.getValue for that id.
    */
   private static int[] skipIds = {};
   /**
    * Save format code to option bit set, filled once in the static block and read only by
    * mapFormatVersion; a code with no entry makes processDocument throw before any node is
    * visited.
    */
   private static HashMap<Integer, Integer> idToValue = new HashMap<>();
   /**
    * Makes the list label update happen at most once per save: visitStyledBoxAfter runs
    * updateFields on the first qualifying list paragraph and sets this, and processDocument sets
    * it after its own updateFields under option 128.
    */
   private boolean compatApplied;
   /**
    * Stepped once per finished paragraph and once at the end of the main document; processDocument
    * nulls it after the main document walk, so the glossary walk never steps it.
    */
   private FrameStepper outputBuffer;
   /**
    * Set at the start of processDocument; every helper built afterwards and most callbacks read
    * it, so no callback may run before processDocument assigns it.
    */
   private SheetCalcState context;
   private ElementVisitor4 docFormat;
   private ShapeConverter2 contentWriter;
   private CustomXmlPartFixer tagHandler;
   private CompatSettings2 compatChecker;
   /**
    * Bit set from mapFormatVersion for the save format, tested bit by bit through hasOption.
    */
   private int optionFlags;
   private BookmarkRegistry paragraphHandler;
   private MarkupCleaner rangeHandler;
   private FieldBuilder drawingHandler;
   private ScopeStack textBoxHandler;
   private TableWidthCorrector sectionHandler;
   private StoryState storyTracker;
   /**
    * Names gathered while revision tracking is on; initHandlers leaves it null otherwise.
    */
   private TypedCollection<String> pendingNames;
   /**
    * Story type stack: header/footer, comment, footnote, content block and shape text callbacks
    * push on entry and pop on exit. Its top picks the paragraph id bucket in dedupeNodeIds, and
    * removeOutsideMainStory treats a top of 1 as the main story.
    */
   private StateStack2 frameHandler;
   /**
    * One LayoutHandler per document node, only for nodes that passed the test in initHandlers;
    * visitDocumentContextBefore feeds it and finishPass restores its nodes.
    */
   private HashMap<DocumentNode2, LayoutHandler> perSectionState;
   private TextSizer propertyHandler;
   private MathConverter fontTracker;
   private EquationField sdtHandler;
   private ChildCollector chartHandler;
   private AuthorRegistry nodeCloner;
   private StyleRegistry bindingContext;
   /**
    * Collapses incoming sections; visitDocumentContextBefore only processes a section when
    * collapse returns a non-null result.
    */
   private ParagraphGroupMerger pendingParagraphs = new ParagraphGroupMerger();
   private ReverseStack<DocumentContext3> scanState = new ReverseStack<>();
   /**
    * Structured document tags currently open, innermost on top; recordCurrentTag copies the top
    * into context.chartList.
    */
   private ReverseStack<Section2> tagStack = new ReverseStack<>();

   static {
      // Codes sharing a value get identical option bits; for example 10 and 11 both map to 2369,
      // which is 2048 + 256 + 64 + 1.
      MapUtil.add(idToValue, 10, 2369);
      MapUtil.add(idToValue, 11, 2369);
      MapUtil.add(idToValue, 20, 2080);
      MapUtil.add(idToValue, 22, 2080);
      MapUtil.add(idToValue, 21, 2080);
      MapUtil.add(idToValue, 23, 2080);
      MapUtil.add(idToValue, 24, 2080);
      MapUtil.add(idToValue, 25, 2080);
      MapUtil.add(idToValue, 26, 2080);
      MapUtil.add(idToValue, 27, 2080);
      MapUtil.add(idToValue, 30, 449);
      MapUtil.add(idToValue, 31, 2272);
      MapUtil.add(idToValue, 40, 1257);
      MapUtil.add(idToValue, 41, 1257);
      MapUtil.add(idToValue, 46, 1257);
      MapUtil.add(idToValue, 42, 1257);
      MapUtil.add(idToValue, 44, 1257);
      MapUtil.add(idToValue, 45, 1257);
      MapUtil.add(idToValue, 47, 1257);
      MapUtil.add(idToValue, 48, 1257);
      MapUtil.add(idToValue, 100, 1257);
      MapUtil.add(idToValue, 101, 1257);
      MapUtil.add(idToValue, 102, 1257);
      MapUtil.add(idToValue, 103, 1257);
      MapUtil.add(idToValue, 104, 1257);
      MapUtil.add(idToValue, 105, 1257);
      MapUtil.add(idToValue, 50, 137);
      MapUtil.add(idToValue, 51, 137);
      MapUtil.add(idToValue, 52, 137);
      MapUtil.add(idToValue, 53, 137);
      MapUtil.add(idToValue, 54, 137);
      MapUtil.add(idToValue, 60, 235);
      MapUtil.add(idToValue, 61, 235);
      MapUtil.add(idToValue, 70, 201);
      MapUtil.add(idToValue, 71, 201);
      MapUtil.add(idToValue, 72, 201);
      MapUtil.add(idToValue, 73, 201);
   }

   /**
    * When property 1440 is present and the top margin is zero, the paragraph is merged into the
    * closest earlier sibling of node type 8: each child is moved there and the emptied paragraph
    * is removed. With no such sibling nothing changes. Children of node type 21 first get a
    * resolved copy of the target's first run properties, or of its style properties when the
    * target has no run, so moved text takes the target's formatting.
    */
   private static void applyFieldLinks(StyledBox run) {
      DocumentProperties props = run.getProps();
      if (props.containsKey(1440) && props.getMarginTop() == 0) {
         StyledBox target = (StyledBox) run.findPreviousSiblingOfType(8);
         if (target != null) {
            while (run.hasChildNodes()) {
               Node2 child = run.getFirstChild();
               if (child != null && child.getNodeType() == 21) {
                  ((TextRun2) child).setRunProps((RunSource) (target.getFirstRun() != null ? target.getFirstRun().getRunProps() : target.getStyleProps()).copyResolved());
               }

               target.appendChild(child);
            }

            run.remove();
         }
      }
   }

   /**
    * Read afresh on each call from the workbook; it may be null, which reportIssue checks before
    * sending anything.
    */
   private EventHandler getWarningSink() {
      return this.context.workbook.getExporterValue();
   }

   // A tab position is kept as a 16-bit twips value in the saved formats.
   private static void maskShortValues(StyledBox run) {
      TabList list = run.getProps().getTabStops();
      if (list != null) {
         for (int index = 0; index < list.size(); index++) {
            // Example: 72.33 pt becomes 1446.6, rounds to 1447 and stays 1447 after masking,
            // giving 72.35 pt; 2000 pt becomes 40000, which the short cast turns into -25536,
            // giving -1276.8 pt.
            list.get(index).setPosition((short) ((int) Math.round(list.get(index).getPosition() * 20.0) & 0xffff) / 20.0);
         }
      }
   }

   // A frame aligned on an axis (xAlign/yAlign) keeps no offset on that axis.
   private static void clearDanglingRanges(StyledBox run) {
      DocumentProperties props = run.getProps();
      // Only a positive alignment clears the offset; an alignment of zero or below keeps it.
      if (props.getFrameHorizontalAlignment() > 0) {
         props.removeFrameHorizontalOffset();
      }

      if (props.getFrameVerticalAlignment() > 0) {
         props.removeFrameVerticalOffset();
      }
   }

   /**
    * Keeps paragraph ids unique within each story bucket chosen by the top of the story stack. An
    * id of zero is treated as no id and skipped. The first paragraph with a given id keeps it and
    * later duplicates in the same bucket are reset to zero; for example two main story paragraphs
    * with id 5 leave the second at 0.
    */
   private void dedupeNodeIds(StyledBox run) {
      if (run.getParaId() == 0) {
         return;
      }

      UniqueSet ids = (UniqueSet) this.context.buckets[this.frameHandler.peek()];
      if (ids.contains(run.getParaId())) {
         run.setParaId(0);
         return;
      }

      ids.add(run.getParaId());
   }

   /**
    * Fills every {0} in message with the save format's name. For plot type output, marker counts
    * 0, 1 and 2 replace that name with the matching compliance name. Warnings are sent with source
    * 17.
    */
   private void reportWarning(int warningType, String message) {
      String formatName = LoadFormatNames.getLoadFormatName(this.context.owner.getSaveFormat());
      if (this.context.isPlotType()) {
         int compliance = this.context.countMarkers();
         switch (compliance) {
         case 0:
            formatName = defaultLabel;
            break;
         case 1:
            formatName = "ISO/IEC 29500:2008 Transitional";
            break;
         case 2:
            formatName = "ISO/IEC 29500:2008 Strict";
            break;
         default:
            // Any other level keeps the save format's own name.
            break;
         }
      }

      this.reportIssue(warningType, 17, StringUtils2.format(message, formatName));
   }

   /**
    * A border's space to the text is stored in 5 bits in the binary format: the raw value is
    * masked to them and the distance capped at 31 points.
    */
   private static void normalizeRotation(LineFormat border) {
      if (border != null) {
         border.setDistance(border.getDistanceRaw() & 31);
         if (border.getDistance() > 31.0D) {
            border.setDistanceLenient(31.0D);
         }
      }
   }

   /**
    * Looks the code up through a holder that applyIntIfPresent fills; for example 30 gives 449 and
    * 60 gives 235, while a code not in the map throws IllegalArgumentException.
    */
   private static int mapFormatVersion(int format) {
      Cursor2 holder = new Cursor2(0);
      boolean missing = !MapUtil.applyIntIfPresent(idToValue, format, holder);
      int value = holder.get();
      if (missing) {
         throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: " + TextEncoding.utf8().decodeSwapped(new byte[]{}));
      }

      return value;
   }

   /**
    * Every bit of option must be set. Example: with flags 1257 (1024 + 128 + 64 + 32 + 8 + 1),
    * hasOption(8) is true because 1257 & 8 is 8, while hasOption(2) is false because 1257 & 2 is
    * 0.
    */
   private boolean hasOption(int option) {
      return (this.optionFlags & option) == option;
   }

   /**
    * initHandlers calls this with the workbook's load format, not the save format; only the nine
    * listed codes pass.
    */
   private static boolean isSupportedFormat(int format) {
      switch (format) {
      case 10:
      case 11:
      case 20:
      case 21:
      case 22:
      case 23:
      case 24:
      case 30:
      case 31:
         return true;
      default:
         return false;
      }
   }

   /**
    * Runs after both walks. Pending placeholders of the glossary are first marked as ignored, so
    * refreshPlaceholders does not treat them as unused; a true result means blocks were removed
    * and a warning is sent.
    */
   private void removeEmptyPlaceholders(Document document) {
      PlaceholderManager placeholders = document.getRenderer();
      if (!placeholders.isDetached()) {
         DocumentNode2 glossary = document.getExporter();
         if (glossary != null && !glossary.getRenderer().isDetached()) {
            placeholders.addIgnored(glossary.getRenderer().getPending());
         }

         if (placeholders.refreshPlaceholders()) {
            this.reportIssue(1, 17, "One or more unused StructuredDocumentTag placeholder blocks were removed from Document Glossary.");
         }
      }
   }

   /**
    * A null annotation list means nothing to check. Each command of type 0 is rewritten in place
    * to type 101 with a fixed six-byte payload, and each rewrite is reported.
    */
   private void fixInvalidCommands(Document document) {
      if (document.getAnnotations() == null) {
         return;
      }

      for (RawData command : document.getAnnotations()) {
         if (command.type == 0) {
            this.reportIssue(1, 0, "Invalid allocated command changed to ApplyStyle Normal.");
            command.type = 101;
            command.data = new byte[]{1, 0, 0, 0, 0, 0};
         }
      }
   }

   /**
    * Nothing happens unless the compatibility mode flag isModeSetAtLeast12 is on. Settings newer
    * than the mode are cleared: mode 12 or 13 clears both groups, mode 14 clears only J2 and K2,
    * mode 15 and up keeps all. visitDocumentBefore runs this before initHandlers, so
    * checkUnsupportedFeatures never warns about settings cleared here.
    */
   private static void resetCompatFlags(Document document) {
      if (!document.getCompatibilityOptions().isModeSetAtLeast12()) {
         return;
      }

      int version = document.getCompatibilityOptions().getCompatMode();
      DocumentSettings4 settings = document.getRangeSet();
      if (version < 14) {
         settings.L2 = false;
         settings.M2 = 0;
         settings.N2 = null;
      }

      if (version < 15) {
         settings.J2 = false;
         settings.K2 = null;
      }
   }

   /**
    * True as soon as one style in the node's style collection is a TableStyleNode with overrides;
    * an empty collection gives false.
    */
   private static boolean containsFormControl(DocumentNode2 node) {
      for (ElementNode child : node.getStyleCollection()) {
         if (child instanceof TableStyleNode && ((TableStyleNode) child).hasOverrides()) {
            return true;
         }
      }

      return false;
   }

   /**
    * Finishes a document or node list after its children were visited: the name collection runs
    * when revision tracking is on or the node has a layout engine, and the helpers flush their
    * deferred work in a fixed order. A context flag set by visitFootnoteAfter then makes sure the
    * matching separator stories exist: the dirty flag adds story types 0 and 1, the locked flag
    * adds types 3 and 4.
    */
   private void prepareNodeForSave(DocumentNode2 node) {
      boolean hasReferences = node.getLayoutEngine() != null;
      if (this.isRevisionTracking() || hasReferences) {
         (new ListTextCollector()).start(node, this.pendingNames);
      }

      if (this.isRevisionTracking()) {
         node.getStyles().addNames(this.pendingNames);
      }

      DocumentSettings3 settings = node.getRangeSet().mailMerge;
      if (!settings.isUnset()) {
         // Mail merge settings are touched only when they are not unset.
         settings.getSettings().getItems().padToThirty();
      }

      this.drawingHandler.finish();
      this.rangeHandler.cleanUp();
      this.paragraphHandler.resolveAll();
      this.storyTracker.finish();
      this.contentWriter.finish(node);
      if (this.context.dirty) {
         addSeparator(node, 0);
         addSeparator(node, 1);
      }

      if (this.context.locked) {
         addSeparator(node, 3);
         addSeparator(node, 4);
      }
   }

   private void warnUnsupportedSetting(String setting) {
      this.reportWarning(1, StringUtils2.format("Docmill does not support the '{0}' document setting for the {0} file format.", setting));
   }

   private void warnUnsupportedDocSetting(String setting) {
      this.reportWarning(1, StringUtils2.format("The '{0}' document setting is not supported by the {0} file format.", setting));
   }

   /**
    * Sends one warning per unsupported setting that is in use: the L2, M2, J2, K2 and N2 settings
    * when layout is needed, G2 and D1 for save formats 31 and 30 with different message texts, and
    * H2 and I2 for pie type output.
    */
   private void checkUnsupportedFeatures(DocumentNode2 node) {
      DocumentSettings4 settings = node.getRangeSet();
      int format = this.context.owner.getSaveFormat();
      if (this.context.needsLayout()) {
         if (settings.L2) {
            this.warnUnsupportedDocSetting(TextEncoding.utf8().decodeSwapped(new byte[]{}));
         }

         if (settings.M2 > 0) {
            this.warnUnsupportedDocSetting(TextEncoding.utf8().decodeSwapped(new byte[]{}));
         }

         if (settings.J2) {
            this.warnUnsupportedDocSetting(TextEncoding.utf8().decodeSwapped(new byte[]{}));
         }

         if (StringUtils3.isNotEmpty(settings.K2)) {
            this.warnUnsupportedDocSetting(TextEncoding.utf8().decodeSwapped(new byte[]{}));
         }

         if (StringUtils3.isNotEmpty(settings.N2)) {
            this.warnUnsupportedDocSetting(TextEncoding.utf8().decodeSwapped(new byte[]{}));
         }
      }

      if (format == 31) {
         if (settings.G2) {
            this.warnUnsupportedDocSetting(TextEncoding.utf8().decodeSwapped(new byte[]{}));
         }

         if (settings.D1) {
            this.warnUnsupportedDocSetting(TextEncoding.utf8().decodeSwapped(new byte[]{}));
         }
      } else if (format == 30) {
         if (settings.G2) {
            this.warnUnsupportedSetting(TextEncoding.utf8().decodeSwapped(new byte[]{}));
         }

         if (settings.D1) {
            this.warnUnsupportedSetting(TextEncoding.utf8().decodeSwapped(new byte[]{}));
         }
      }

      if (this.context.isPieType()) {
         if (settings.H2) {
            this.warnUnsupportedDocSetting(TextEncoding.utf8().decodeSwapped(new byte[]{}));
         }

         if (settings.I2) {
            this.warnUnsupportedDocSetting(TextEncoding.utf8().decodeSwapped(new byte[]{}));
         }
      }
   }

   /**
    * Runs once for the document from visitDocumentBefore and once for each node list from
    * visitNodeListBefore, giving each its own fresh set of helpers. The per-section LayoutHandler
    * is added only when the workbook's load format is supported, option bit 1 is set and a style
    * has overrides; for example save format 10 maps to 2369, which has bit 1.
    */
   private void initHandlers(DocumentNode2 node) {
      this.paragraphHandler = new BookmarkRegistry(this.getWarningSink(), this.context);
      this.rangeHandler = new MarkupCleaner(node, this.context, this.getWarningSink());
      this.drawingHandler = new FieldBuilder(this.getWarningSink(), this.context.owner.getSaveFormat());
      this.textBoxHandler = new ScopeStack(node);
      this.sectionHandler = new TableWidthCorrector(this.optionFlags, this.context);
      this.contentWriter.start(node, this.paragraphHandler);
      this.pendingNames = this.isRevisionTracking() ? new StringSet() : null;
      this.frameHandler = new StateStack2();
      if (isSupportedFormat(this.context.workbook.getLoadFormat()) && this.hasOption(1) && containsFormControl(node)) {
         this.perSectionState.put(node, new LayoutHandler());
      }

      if (node.getPendingUpdates().getCount() > 0 && this.context.needsLayout()) {
         this.reportWarning(1, "Contact information for authors of comments and revisions is not supported in the {0} file format.");
      }

      ContentHelper.checkDocumentProtection(node, this.context, this.getWarningSink());
      this.checkUnsupportedFeatures(node);
   }

   /**
    * When the section's first row is floating and the next sibling exists and is not of node type
    * 8, an empty paragraph with flag 130 set is inserted between them. A section without rows, or
    * one that is last, is left alone.
    */
   private static void normalizeRevision(DocumentContext3 section) {
      LayoutNode table = section.getFirstRow();
      if (table == null) {
         return;
      }

      if (table.getData().isFloating()) {
         Node2 next = section.getNextSibling();
         if (next != null && next.getNodeType() != 8) {
            StyledBox run = new StyledBox(section.getDocument());
            section.getParentNode().insertBefore(run, next);
            run.getStyleProps().setFlagsAt130(BoolExpr.TRUE);
         }
      }
   }

   /**
    * Returns early when the first row has neither caption nor description, or when layout is not
    * needed and the save format is neither 60 nor 61.
    */
   private void checkTableCaptions(DocumentContext3 section) {
      if (section.getFirstRow() == null) {
         return;
      }

      ParseContext props = section.getFirstRow().getData();
      // Grouping: (no caption and no description) or (no layout needed and format not 60 and not
      // 61).
      if (!StringUtils3.isNotEmpty(props.getCaption()) && !StringUtils3.isNotEmpty(props.getDescription())
            || !this.context.needsLayout() && this.context.owner.getSaveFormat() != 60 && this.context.owner.getSaveFormat() != 61) {
         return;
      }

      // For plot type output outside layout mode, the caption and description are kept and the
      // workbook is marked as needing extended content instead of being warned about.
      if (this.context.isPlotType() && !this.isLayoutMode()) {
         Document document = this.context.workbook;
         if (document.getWatermarkHelperValue() == null) {
            document.setWatermarkHelper(new NumberingState());
         }

         document.getWatermarkHelperValue().markExtendedContent();
         return;
      }

      if (StringUtils3.isNotEmpty(props.getCaption())) {
         this.reportWarning(1, "Table title is not supported by the {0} file format.");
      }

      if (StringUtils3.isNotEmpty(props.getDescription())) {
         this.reportWarning(1, "Table description is not supported by the {0} file format.");
      }
   }

   /**
    * Deletes the border descriptor stored at key only when its texture is 65535; a missing
    * descriptor is ignored.
    */
   private static void removeDefaultStyle(PropertySet4 props, int key) {
      BorderDescriptor border = (BorderDescriptor) props.get(key);
      if (border != null && border.getTexture() == 65535) {
         props.delete(key);
      }
   }

   private static void removeIgnoredProps(FieldResult style) {
      for (int id : skipIds) {
         // equalsNullSafe makes a missing setting whose default is also null count as equal, so it
         // is deleted too.
         if (ObjectUtils.equalsNullSafe(style.getSettings().get(id), RunSource.getValue(id))) {
            style.getSettings().delete(id);
         }
      }
   }

   /**
    * A block-level tag (level 2) that holds no paragraph or table, only block-level tags or nothing
    * at all, gets an empty paragraph: its content must have a block for OOXML consumers.
    */
   private static void fillEmptyContainer(Section2 tag) {
      Section2 section = tag.getLevel() == 2 ? tag : null;
      if (section == null) {
         return;
      }

      Iterator<Node2> iterator = section.getChildNodes().iterator();
      while (iterator.hasNext()) {
         Section2 child = Casts.instanceOrNull(iterator.next(), Section2.class);
         // The first child that is not a level 2 tag ends the check, so a container holding any
         // paragraph or table is left unchanged.
         if (child == null || child.getLevel() != 2) {
            return;
         }
      }

      tag.appendChild(new StyledBox(tag.getDocument()));
   }

   /**
    * The custom XML part of the control's document named by its binding's store item id; null
    * when the binding is empty or the document has no such part.
    */
   private static Attachment findBoundPart(Section2 tag) {
      DataBindingProperty binding = tag.getDataBinding();
      if (binding.isEmpty() || !(tag.getDocument() instanceof Document)) {
         return null;
      }

      return ((Document) tag.getDocument()).getPropertyBag().findByName(binding.getPartId());
   }

   /**
    * Puts the text of the nodes the binding's XPath selects in the bound part into the control,
    * as one run. Parsed parts are cached in context by part name. False when nothing is selected.
    */
   private static boolean updateBoundContent(Section2 tag, StyleRegistry context) {
      Attachment part = findBoundPart(tag);
      if (part == null) {
         return false;
      }

      DataBindingProperty binding = tag.getDataBinding();
      java.util.ArrayList<org.w3c.dom.Node> nodes = XmlPartHelper.selectXmlNodes(part.getData(), binding.getXPath(), binding.getPrefixMappings(), part.getName(), context);
      if (nodes.size() == 0) {
         return false;
      }

      tag.setShowingPlaceholder(false);
      SdtHelper.insertNodeAt(tag, new TextRun2(tag.getDocument(), XmlPartHelper.joinNodeText(nodes)), true);
      return true;
   }

   /**
    * Durable comment ids must be unique across the whole save, not per story: context.indexList
    * keeps every id seen, a repeat is reset to zero and zero is skipped.
    */
   private void dedupeListId(Comment comment) {
      if (comment.getDurableId() == 0) {
         return;
      }

      if (this.context.indexList.contains(comment.getDurableId())) {
         comment.setDurableId(0);
         return;
      }

      this.context.indexList.add(comment.getDurableId());
   }

   private void clearLegacyFlag(TextRun2 text) {
      // Applies only to save format 20 and only to runs that store property 360; the shadow is
      // cleared there.
      if (this.context.owner.getSaveFormat() == 20 && text.getRunProps().containsKey(360)) {
         LineFormat shape = text.getRunProps().getTableProperties();
         if (shape.isShadow()) {
            shape.setShadow(false);
         }
      }
   }

   /**
    * Gives each new non-empty name the next 1-based index and marks that index true in
    * context.flags; for example the first name gets 1 and the second 2, and a repeated name keeps
    * its index. Neither boolean parameter is read.
    */
   private void registerStyleName(String name, boolean unusedFlag, boolean unusedFlag2) {
      if (!StringUtils3.isNotEmpty(name)) {
         return;
      }

      if (!this.context.counters.containsKey(name)) {
         int index = this.context.counters.getCount() + 1;
         this.context.counters.add(name, index);
         this.context.flags.put(index, Boolean.TRUE);
      }
   }

   private void registerNamedRange(XmlElement element) {
      // Keyed by URI directly followed by element name, so a later element with the same key
      // replaces the earlier one.
      String key = element.getUri() + element.getElementName();
      this.context.pendingSlots.put(key, element);
   }

   private void reportIssue(int warningType, int source, String message) {
      // Without a sink the issue is dropped.
      if (this.getWarningSink() != null) {
         this.getWarningSink().handle(new FormatMapper(warningType, source, message));
      }
   }

   private void registerFontsFrom(ElementList3 entries) {
      for (SmartTagEntry entry : entries) {
         this.registerStyleName(entry.getNamespaceUri(), false, true);
      }
   }

   /**
    * Adds a separator story only when the node has none of that type. It holds one paragraph with
    * layout width 0, picture height 240 and a single Shape character: 4 for story types 1 and 4,
    * and 3 otherwise, so story type 0 or 3 gets 3.
    */
   private static void addSeparator(DocumentNode2 node, int storyType) {
      if (node.getStateMap().getElement(storyType) != null) {
         return;
      }

      SingleNodeHolder story = new SingleNodeHolder(node, storyType);
      int separatorChar = storyType != 1 && storyType != 4 ? 3 : 4;
      StyledBox run = (StyledBox) story.appendChild(new StyledBox(node));
      run.getProps().setLayoutWidth(0);
      run.getProps().setPictureHeight(240);
      run.appendChild(new Shape(node, (char) separatorChar, new RunSource()));
      node.getStateMap().putElement(storyType, story);
   }

   private boolean isRevisionTracking() {
      // True when option bit 2 is set, which only 235 (formats 60 and 61) has among the map
      // values, or when line type output saves a document that tracks revisions.
      return this.hasOption(2) || this.context.isLineType() && this.context.workbook.getRangeSet().trackRevisions;
   }

   private boolean isLayoutMode() {
      // True only when the save options are a SaveOptions2 with compat use on.
      SaveOptions2 settings = Casts.instanceOrNull(this.context.owner, SaveOptions2.class);
      return settings != null && settings.isUseCompat();
   }

   /**
    * With no tag open nothing is recorded.
    */
   private void recordCurrentTag() {
      if (this.tagStack.size() > 0) {
         this.context.chartList.add(this.tagStack.peek());
      }
   }

   /**
    * Example: encryption enabled, protection on and override level 3 give 2 | 4 | 8 = 14; levels
    * -1, 0 and 2 add nothing, and any other level throws.
    */
   private void applyDocumentFlags() {
      int flags;
      // DocSecurity: 2 read-only recommended, 4 read-only enforced, 8 locked for annotations.
      if (this.context.workbook.getRangeSet().printSettings.isEncryptionEnabled()) {
         flags = 2;
      } else {
         flags = 0;
      }

      if (this.context.workbook.getRangeSet().printSettings.isProtected()) {
         flags |= 4;
      }

      int mode = this.context.workbook.getRangeSet().viewSettings.getOverrideLevel();
      switch (mode) {
      case -1:
      case 0:
      case 2:
         break;
      case 1:
      case 3:
         flags |= 8;
         break;
      default:
         throw new IllegalStateException(TextEncoding.utf8().decodeSwapped(new byte[]{}));
      }

      this.context.workbook.getDocumentProps().setSecurity(flags);
   }

   /**
    * The encryption flag is used as the macro check; for save formats 20, 22 and 24 the save is
    * stopped with an exception, and any other format passes.
    */
   private void failIfMacrosInFreeFormat() {
      if (!this.context.workbook.hasEncryption()) {
         return;
      }

      int format = this.context.owner.getSaveFormat();
      if (format == 20 || format == 22 || format == 24) {
         throw new IllegalStateException("This document contains macros (VBA project) and you are attempting to save it in a Macro-Free format. Such document will be invalid if created. You need to either save it in a Macro-Enabled format (.DOCM or .DOTM) or remove macros before saving using the Document.RemoveMacros method.");
      }
   }

   /**
    * A node found outside story type 1 is removed and reported, and true tells the caller to
    * return 1.
    */
   private boolean removeOutsideMainStory(Node2 node) {
      if (this.frameHandler.peek() != 1) {
         node.remove();
         this.reportIssue(1, 17, StringUtils2.format("{0} is not in the main text story and shall be removed.", Node2.getNodeTypeName(node.getNodeType())));
         return true;
      }

      return false;
   }

   @Override
   public final int visitStructuredDocumentTagEnd(Section2 tag) {
      this.tagStack.pop();
      return 0;
   }

   @Override
   public final int visitLevelNodeBefore(LevelNode level) {
      return 0;
   }

   /**
    * A list visitor carries a tag with no separate end callback, so its tag is opened and closed
    * at once to keep tagStack balanced.
    */
   @Override
   public final int visitListVisitorBefore(ListVisitor list) {
      this.visitStructuredDocumentTag(list.getChart());
      this.visitStructuredDocumentTagEnd(list.getChart());
      return 0;
   }

   @Override
   public final int visitStructuredDocumentTag(Section2 tag) {
      // The tag is linked and the enclosing tag recorded before this tag is pushed, so
      // recordCurrentTag here records the parent tag, not this one.
      this.tagHandler.relinkBookmark(tag, this.bindingContext);
      this.recordCurrentTag();
      this.tagStack.push(tag);
      if (this.context.isPlotType() && tag.hasExtendedMarkup()) {
         if (!this.isLayoutMode()) {
            NumberingState.markExtendedTags(this.context.workbook);
         }

         CompatSettings settings = this.context.workbook.getCompatibilityOptions();
         // Compat level 5 is set only for sdt type 11 with a data binding, when the mode flag
         // isModeSetAtLeast12 is off and the compat mode is below 15.
         if (tag.getSdtType() == 11 && !tag.getDataBinding().isEmpty() && !settings.isModeSetAtLeast12() && settings.getCompatMode() < 15) {
            settings.setCompatLevel(5);
         }

         if (!tag.getDataBinding().isEmpty() && StringUtils3.isNotEmpty(tag.getDataBinding().getXPath())) {
            NumberingState.requireLevel(this.context.workbook, 17);
         }
      }

      if (this.context.needsLayout()) {
         if (tag.getSdtType() == 16) {
            this.reportWarning(1, "Entity Picker element of Structured Document Tag is not supported by the {0} file format.");
         }

         if (tag.getWebExtensionState() != 0) {
            this.reportWarning(1, "Web Extensions are not supported by the {0} file format.");
         }

         if (tag.getAppearance() != 0) {
            this.reportWarning(65536, "Appearance element of Structured Document Tag is not supported by the {0} file format.");
         }
      }

      // Binding updates, the level 17 requirement, content control updates and empty container
      // filling are done only for tags without their own content document.
      if (tag.getContentDocument() == null) {
         tag.setContentApplied(false);
         if (this.context.owner.isUpdateBoundContentControls() && findBoundPart(tag) != null) {
            if (updateBoundContent(tag, this.bindingContext)) {
               // w15:storeItemChecksum: the CRC of the bound part.
               Attachment part = findBoundPart(tag);
               // The checksum is written only when a marker count is nonzero and the tag is of sdt
               // type 11.
               if (part != null && this.context.countMarkers() != 0 && tag.getSdtType() == 11) {
                  tag.getDataBinding().setChecksum(Crc32Util.crcHex(part.getData()));
               }
            } else {
               this.reportIssue(1, 17, "Data binding failed for StructuredDocumentTag.");
            }
         }

         if (!tag.getDataBinding().isEmpty() && StringUtils3.isNotEmpty(tag.getDataBinding().getXPath())) {
            NumberingState.requireLevel(this.context.workbook, 17);
         }

         if (this.context.owner.isUpdateContentControls()) {
            FieldDispatcher.dispatchNode(tag);
         }

         if (this.context.isPlotType()) {
            fillEmptyContainer(tag);
         }
      }

      return 0;
   }

   @Override
   public final int visitDocumentContextBefore(DocumentContext3 section) {
      // Collapsed sections go through four steps in order: push into the scan state, hand to the
      // section's LayoutHandler if any, normalize floating rows for pie type output not saved as
      // format 30, then process the table.
      DocumentContext3 merged = this.pendingParagraphs.collapse(section);
      if (merged != null) {
         ConversionVisitor.pushAndDrain(merged, this.scanState, false);
         LayoutHandler handler = MapUtils.mapGetOrNull(this.perSectionState, merged.getDocument());
         if (handler != null) {
            handler.visitDocumentContextBefore(merged);
         }

         if (this.context.isPieType() && this.context.owner.getSaveFormat() != 30) {
            normalizeRevision(merged);
         }

         this.sectionHandler.processTable(merged);
      }

      return 0;
   }

   @Override
   public final int visitDocumentContextAfter(DocumentContext3 section) {
      // Captions are checked and the grid updated before removeEmptyTable, whose result goes back
      // to the traversal.
      this.checkTableCaptions(section);
      section.updateGrid();
      return this.sectionHandler.removeEmptyTable(section);
   }

   @Override
   public final int visitHeaderFooterBuilderBefore(HeaderFooterBuilder builder) {
      this.frameHandler.push(builder.getStoryType());
      return 0;
   }

   @Override
   public final int visitHeaderFooterBuilderAfter(HeaderFooterBuilder builder) {
      this.frameHandler.pop(builder.getStoryType());
      return 0;
   }

   @Override
   final boolean shouldVisit() {
      return false;
   }

   @Override
   public final int visitNamedOption(NamedOption2 option) {
      // The start is filed under the current story type so it pairs with an end found in the same
      // story.
      return this.paragraphHandler.addStart(option, this.frameHandler.peek());
   }

   @Override
   public final int visitBookmarkField(BookmarkField bookmark) {
      this.recordCurrentTag();
      return this.paragraphHandler.addEnd(bookmark, this.frameHandler.peek());
   }

   @Override
   public final int visitPropertyElementBefore(PropertyElement item) {
      removeDefaultStyle(item.getProperties(), 3170);
      return this.sectionHandler.processCell(item);
   }

   @Override
   public final int visitCommentBefore(Comment comment) {
      this.frameHandler.push(comment.getKind());
      return 0;
   }

   @Override
   public final int visitSection(Section section) {
      if (this.removeOutsideMainStory(section)) {
         return 1;
      }

      return this.rangeHandler.startComment(section);
   }

   @Override
   public final int visitTextGroup(TextGroup marker) {
      if (this.removeOutsideMainStory(marker)) {
         return 1;
      }

      return this.rangeHandler.endComment(marker);
   }

   @Override
   public final int visitCommentAfter(Comment comment) {
      // The comment's own frame is popped first, so the story test sees the story the comment stands in.
      this.frameHandler.pop(comment.getKind());
      if (this.removeOutsideMainStory(comment)) {
         return 1;
      }

      this.rangeHandler.addComment(comment);
      CalendarDate date = comment.getModifiedDate();
      CalendarDate emptyDate = CalendarDate.MIN_VALUE;
      // A comment without a modified date gets its creation date in universal time, but only for
      // compat mode 17 or higher; the later level 17 check then sees a date and requires that
      // level.
      if (CalendarDate.areEqual(date, emptyDate) && this.context.workbook.getCompatibilityOptions().getCompatMode() >= 17) {
         comment.setModifiedDate(comment.getDate().toUniversalTime());
      }

      if (comment.isDone() || comment.getParentId() != -1) {
         NumberingState.markExtendedTags(this.context.workbook);
      }

      // The level is required before dedupeListId runs, so a duplicate id that is then reset to
      // zero still counts here.
      if (comment.getDurableId() != 0) {
         NumberingState.requireLevel(this.context.workbook, 16);
      }

      if (!CalendarDate.areEqual(comment.getModifiedDate(), emptyDate) || comment.isFlagged()) {
         NumberingState.requireLevel(this.context.workbook, 17);
      }

      this.dedupeListId(comment);
      return 0;
   }

   @Override
   public final int visitDocumentAfter(Document document) {
      this.prepareNodeForSave(document);
      // The warning is raised only for line type output with no compliance markers, a compat mode
      // flag set and compat mode 14 or higher.
      if (document.getCompatibilityOptions().isModeSetAtLeast12() && this.context.isLineType() && this.context.countMarkers() == 0 && document.getCompatibilityOptions().getCompatMode() >= 14) {
         this.reportIssue(268435456, 17, "The OoxmlSaveOptions.Compliance property should be set to OoxmlCompliance.Iso29500_2008_Transitional or higher to remove the Compatibility Mode ribbon.");
      }

      if (this.outputBuffer != null) {
         this.outputBuffer.advance(true);
      }

      return 0;
   }

   @Override
   public final int visitDocumentBefore(Document document) {
      // nodeCloner is this same u2 collection, taken in processDocument; clearing it first means
      // only authors that visit callbacks add during the walk are kept.
      if (!this.context.owner.isKeepRevisionAuthors()) {
         this.context.workbook.getRangeSet().u2.clear();
      }

      if (document.getRangeSet().updateStylesFromTemplate) {
         document.applyTemplate(this.context.owner);
      }

      // Order matters: stale compat settings are cleared before initHandlers checks unsupported
      // settings, and the compatibility mode is checked only after the handlers exist.
      resetCompatFlags(document);
      this.initHandlers(document);
      this.compatChecker.checkCompatibilityMode(document.getCompatibilityOptions());
      this.tagHandler.fixCustomXmlIds(document);
      if (document.getSaveContext().iterator().hasNext()) {
         this.reportIssue(1, 17, "Document is digitally signed, export of digital signatures is not supported by Docmill.");
      }

      Flags.ensureResultSeparators(document);
      this.applyDocumentFlags();
      document.getSettings().flush();
      document.reportModifiedSections();
      document.getStyleCollection().addDefaultStyles();
      if (!document.getRenderer().isDetached()) {
         document.getRenderer().markUsedPlaceholders();
      }

      this.propertyHandler.visitDocumentAfter(document);
      return 0;
   }

   @Override
   public final int visitDocumentStyle(DocumentStyle text) {
      return this.rangeHandler.startEditableRange(text);
   }

   @Override
   public final int visitTextSpan(TextSpan2 range) {
      return this.rangeHandler.endEditableRange(range);
   }

   @Override
   public final int visitFlaggedShapeBefore(FlaggedShape marker) {
      this.drawingHandler.addSeparator(marker);
      // Markers of kind 49 are also handed to the chart handler as a range.
      if (marker.getKind() == 49) {
         this.chartHandler.visit(marker.toRange());
      }

      return 0;
   }

   @Override
   public final int visitElementNode(ElementNode2 field) {
      // A field separator holding an embedded OLE object puts its storage into the object pool.
      OleObjectWriter oleData = field.getData();
      if (oleData != null) {
         // The storage is keyed by the bookmark name OleObjectHelper derives from the OLE data.
         this.context.loadLatch.put(OleObjectHelper.bookmarkNameFor(oleData), oleData.getStorage());
      }

      this.drawingHandler.addEnd(field);
      return 0;
   }

   @Override
   public final int visitGroupNode(GroupNode2 code) {
      // Only codes of kind 88 record the enclosing tag.
      if (code.getKind() == 88) {
         this.recordCurrentTag();
      }

      this.drawingHandler.addStart(code);
      return 0;
   }

   @Override
   public final int visitFootnoteBefore(Footnote footnote) {
      this.frameHandler.push(footnote.getDisplayKind());
      return 0;
   }

   @Override
   public final int visitFootnoteAfter(Footnote footnote) {
      // The frame visitFootnoteBefore pushed must still be on top: the story stack is balanced.
      if (this.frameHandler.peek() != footnote.getDisplayKind()) {
         throw new IllegalStateException("Unbalanced story stack at the end of a footnote.");
      }

      // Footnote type 0 sets the dirty flag and every other type sets the locked flag;
      // prepareNodeForSave reads both flags to add the separator stories.
      if (footnote.getFootnoteType() == 0) {
         this.context.dirty = true;
      } else {
         this.context.locked = true;
      }

      footnote.ensureParagraph();
      this.frameHandler.pop(footnote.getDisplayKind());
      return 0;
   }

   @Override
   public final int visitFormTextField(FormTextField formField) {
      this.recordCurrentTag();
      this.drawingHandler.removeFormField(formField);
      return 0;
   }

   @Override
   public final int visitNodeListBefore(NodeList2 block) {
      // Each node list gets its own handlers, which visitNodeListAfter flushes through
      // prepareNodeForSave once placeholders are marked.
      this.initHandlers(block);
      return 0;
   }

   @Override
   public final int visitNodeListAfter(NodeList2 block) {
      block.getRenderer().markUsedPlaceholders();
      this.prepareNodeForSave(block);
      return 0;
   }

   @Override
   public final int visitGroupShapeBefore(GroupShape group) {
      return this.contentWriter.visitShape(group, this.frameHandler);
   }

   @Override
   public final int visitGroupShapeAfter(GroupShape group) {
      // The authors of the shape's insertion (property 14) and deletion (12) revisions.
      this.nodeCloner.add(group.getStart());
      this.nodeCloner.add(group.getEnd());
      return this.contentWriter.visitFrame(group);
   }

   @Override
   public final int visitContentBlockBefore(ContentBlock dimensional) {
      this.frameHandler.push(dimensional.getStoryType());
      return 0;
   }

   @Override
   public final int visitContentBlockAfter(ContentBlock dimensional) {
      this.frameHandler.pop(dimensional.getStoryType());
      return 0;
   }

   /**
    * Runs the whole pre-save pass under an index lock and a lifecycle hook, both finished in
    * finally blocks even when a step throws. The glossary is walked after the main document with
    * the same handlers.
    */
   final void processDocument(SheetCalcState context) {
      Document document = context.workbook;
      LifecycleHook hook = new LifecycleHook(document);

      try {
         ScopedIndexLock lock = new ScopedIndexLock(document);

         try {
            this.context = context;
            this.compatChecker = new CompatSettings2(context.owner, this.getWarningSink(), document.getWatermarkHelperValue());
            // optionFlags is assigned inside the call's argument list, so the handler and every
            // helper built after it see the mapped bits; an unmapped save format throws here
            // before any helper exists.
            ElementVisitor4 visitor = this.docFormat = NodeFactory2.createHandler(context, this.optionFlags = mapFormatVersion(this.context.owner.getSaveFormat()), this);
            this.contentWriter = new ShapeConverter2(context, this.optionFlags, visitor, NodeFactory2.createEmpty(), this);
            this.storyTracker = new StoryState(document.getLists(), this.context, this.getWarningSink());
            this.tagHandler = new CustomXmlPartFixer(this.context);
            this.propertyHandler = new TextSizer();
            SheetCalcState current = this.context;
            this.fontTracker = NodeFactory2.createElement(current.workbook, current.owner);
            this.perSectionState = new HashMap<>();
            this.sdtHandler = new EquationField(this, context);
            this.chartHandler = new ChildCollector(this, context);
            this.nodeCloner = document.getRangeSet().u2;
            this.bindingContext = new StyleRegistry();
            this.outputBuffer = new FrameStepper(document, this.context.owner, 1024);
            document.accept(this);
            this.outputBuffer = null;
            if (document.getExporter() != null) {
               document.getExporter().accept(this);
            }

            this.removeEmptyPlaceholders(document);
            // Option bit 128 is set in 1257, 449, 2272, 137, 235 and 201, so every mapped format
            // except 10, 11 and 20 to 27 takes this path.
            if (this.hasOption(128)) {
               document.updateFields(); // list labels as text for the non-Word formats
               this.compatApplied = true;
            }

            this.contentWriter.flush();
            context.pendingText = this.paragraphHandler.getNames();
            this.fixInvalidCommands(document);
            this.failIfMacrosInFreeFormat();
            document.getRangeSet().applyFontFlags(document.getStyles());
            if (this.context.owner.isUpdateAmbiguousTextFont()) {
               ListTextCollector.applyAmbiguousTextFonts(document);
            }
         } finally {
            lock.finish();
         }
      } finally {
         hook.finish();
      }
   }

   @Override
   public final int visitMathElementBefore(MathElement element) {
      this.fontTracker.convertSkipped(element, this);
      return this.textBoxHandler.startElement(element);
   }

   @Override
   public final int visitMathElementAfter(MathElement element) {
      // When the converter returns 1, that result goes straight back and the text box handler's
      // end step is skipped.
      int result = this.fontTracker.convertIfSupported(element, this);
      if (result != 1) {
         return this.textBoxHandler.endElement(element);
      }

      return result;
   }

   @Override
   public final int visitStyledBoxAfter(StyledBox run) {
      // Only list paragraphs whose current list format has a nonzero kind trigger the field
      // update, and only while compatApplied is false.
      if (!this.compatApplied && this.hasOption(8) && run.isListItem()) {
         ParagraphFormat block = run.getListFormat().getCurrentFormat();
         if (block != null && block.getKind() != 0) {
            this.context.workbook.updateFields();
            this.compatApplied = true;
         }
      }

      SheetCalcState current = this.context;
      // The flag is OR-ed, so once one paragraph has style key 830 it stays true for the rest of
      // the save.
      current.hasTextFill |= run.getStyleProps().hasKey(830);
      this.dedupeNodeIds(run);
      removeDefaultStyle(run.getProps(), 1460);
      if (run.isListItem()) {
         this.storyTracker.trackParagraph(run);
      }

      this.propertyHandler.visitStyledBoxAfter(run);
      if (run.getProperty(18) != null) {
         run.getProps().applyDefaults();
      }

      if (!this.context.hasDivs && run.getProps().hasKey(1585)) {
         this.context.hasDivs = true;
      }

      clearDanglingRanges(run);
      for (int id : DocumentProperties.tableIds) {
         normalizeRotation((LineFormat) run.getProps().get(id));
      }

      // Paragraph merging is done only while the story stack is non-empty.
      if (this.frameHandler.size() != 0) {
         applyFieldLinks(run);
      }

      maskShortValues(run);
      if (run.getProps().isSpecialFlag() && this.context.needsLayout()) {
         this.reportWarning(65536, "'Collapsed as default' property is not supported by the {0} file format.");
      }

      // Revision authors from paragraph property 1580 and style properties 40 and 30 join the kept
      // author list.
      this.nodeCloner.add(run.getProps().get(1580));
      this.nodeCloner.add(run.getStyleProps().get(40));
      this.nodeCloner.add(run.getStyleProps().get(30));
      if (this.outputBuffer != null) {
         this.outputBuffer.advance(false);
      }

      return 0;
   }

   @Override
   public final int visitLayoutNodeBefore(LayoutNode table) {
      return this.sectionHandler.processRow(table);
   }

   @Override
   public final int visitLayoutNodeAfter(LayoutNode table) {
      table.checkFlag();
      return this.sectionHandler.validateRow(table);
   }

   @Override
   public final int visitTextRun(TextRun2 text) {
      this.clearLegacyFlag(text);
      // Runs with property 885 go to the equation handler; otherwise a run with empty text is
      // removed, and fallback fonts and authors are still applied afterwards.
      if (text.getRunProps().containsKey(885)) {
         this.sdtHandler.layout(text);
      } else if ("".equals(text.getText())) {
         text.remove();
      }

      FontFallback.applyFallbackFonts(text);
      this.nodeCloner.add(text.getStart());
      this.nodeCloner.add(text.getEnd());
      return 0;
   }

   final Map<ShapeBase, MathElement> getFieldMap() {
      return this.fontTracker.getRunByShape();
   }

   @Override
   public final int visitFieldResultBefore(FieldResult style) {
      style.ensureMinimum();
      this.compatChecker.checkSectionColumns(style);
      this.propertyHandler.visitFieldResultAfter(style);
      if (style.getSettings().getBottomOffset() > 0 && this.context.needsLayout()) {
         this.reportWarning(65536, "Setting footnote columns is not supported by the {0} file format.");
      }

      removeIgnoredProps(style);
      for (int id : ColumnInfo.marginKeys) {
         normalizeRotation((LineFormat) style.getSettings().get(id));
      }

      return 0;
   }

   final Map<MathElement, ChartPart> getShapeMap() {
      return this.fontTracker.getShapeByRun();
   }

   @Override
   public final int visitChartPartBefore(ChartPart shape) {
      // The story push follows the drawing step, so the text inside the shape is visited under
      // story type 5.
      int result = this.contentWriter.visitDrawing(shape, this.frameHandler);
      // The text of a shape is the text box story (5).
      this.frameHandler.push(5);
      return result;
   }

   @Override
   public final int visitChartPartAfter(ChartPart shape) {
      if (shape.getShapeType() == 0) {
         this.recordCurrentTag();
         if (this.context.isPlotType() && shape.getCanvasSnapshot() != null && shape.getCanvasSnapshot().getObjectType() == 13) {
            NumberingState.markExtendedCharts(this.context.workbook);
         }
      }

      int result = this.contentWriter.visitDrawingEnd(shape);
      // The text box story is popped only when the drawing end step returns 0.
      if (result == 0) {
         this.frameHandler.pop(5);
      }

      // The authors of the shape's insertion (property 14) and deletion (12) revisions.
      this.nodeCloner.add(shape.getStart());
      this.nodeCloner.add(shape.getEnd());
      return result;
   }

   /**
    * Restores what the pass changed temporarily, under the lifecycle hook: ambiguous text fonts,
    * per-section layout nodes, converted math, equation runs, charts and rows, in that order.
    */
   final void finishPass() {
      LifecycleHook hook = new LifecycleHook(this.context.workbook);

      try {
         if (this.context.owner.isUpdateAmbiguousTextFont()) {
            ListTextCollector.restoreAmbiguousTextFonts(this.context.workbook);
         }

         for (Map.Entry<DocumentNode2, LayoutHandler> entry : this.perSectionState.entrySet()) {
            entry.getValue().restoreNodes();
         }

         this.fontTracker.restoreAll();
         this.sdtHandler.finishRuns();
         this.chartHandler.flushAll();
         this.sectionHandler.finishRows();
      } finally {
         hook.finish();
      }
   }

   @Override
   public final int visitXmlElementAfter(XmlElement element) {
      // An element without a URI gets a default one first, so the key and name registrations below
      // always have a URI.
      if (!StringUtils3.isNotEmpty(element.getUri())) {
         element.setUri(TextEncoding.utf8().decodeSwapped(new byte[]{}));
      }

      this.registerNamedRange(element);
      this.registerStyleName(element.getUri(), false, true);
      this.registerFontsFrom(element.getAttributes());
      return 0;
   }
}
