/*
 * Turns HTML lists into document numbering. beginList, and renderListItem when no list is open,
 * push a LayoutState onto listStack. renderItem then builds a marker, which is a picture bullet, a
 * bullet character or a number format. It registers the marker through counter to get the
 * numbering id and level for the cursor paragraph, and stores the item's indents in pendingItem.
 * applyMarkerStyle later applies pendingItem while the cursor is still on that paragraph. endItem
 * and popList unwind the stack; emptying it resets indent and may clear counter.
 */
package app.layout2;

import app.core.CoordinateCodec;
import app.core.Casts;
import app.core.MapUtil;
import app.core.MathUtil;
import app.layout2.NumberFormatHelper;
import app.core.ReverseStack;
import app.core.SequenceConstants;
import app.core.StringUtils2;
import app.core.StringUtils3;
import java.util.HashMap;
import java.util.Iterator;

final class ListRenderer {
   private DocumentBuilder context;
   private ReverseStack<LayoutState> listStack;
   private FillStep pendingItem;
   /**
    * Maps each list-style-image source to the picture bullet id it was registered under.
    */
   private HashMap<String, Integer> imageIds;
   private ObjectCache counter;
   private ResourceLoader3 imageSource;
   /**
    * Set by each rendered item when its parent tag is a paragraph or heading. popList reads it to
    * decide whether to clear counter.
    */
   private boolean suppressed;
   private double indent;
   private int itemCount;
   private TableStyler styleSource;
   private String baseUrl;
   private double baseIndent;
   private boolean compact;

   // Loads and registers a list-style-image once per source
   private int getImageId(String src) {
      if (!StringUtils3.isNotEmpty(src)) {
         return -1;
      } else {
         Cursor2 cachedId = new Cursor2(0);
         boolean notCached = !MapUtil.applyIntIfPresent(this.imageIds, src, cachedId);
         int imageId = cachedId.getValue();
         byte[] data;
         if (notCached) {
            data = this.imageSource.loadBytes(this.baseUrl, src, false);
            if (data == null) {
               return -1;
            }

            ChartPart shape = new ChartPart(this.context.getDocument(), 75);
            shape.getImageData().setPictureBytes(data);
            shape.setWrapMode(0);
            imageId = this.context.getDocument().getNodeMap().addPictureBullet(shape);
            MapUtil.add(this.imageIds, src, imageId);
            PageMetrics metrics = shape.getImageData().getLineStyle();
            shape.setSize(metrics.getWidthInches(), metrics.getHeightInches());
         }

         return imageId;
      }
   }

   /** The value, or NaN for the most negative double ComputedStyle gives a missing property. */
   private static double numberOrNaN(double value) {
      return value == -1.7976931348623157E308 ? Double.NaN : value;
   }

   /**
    * True only for a string of exactly one character that is not a control character.
    */
   private static boolean isBulletChar(String content) {

      return StringUtils3.isNotEmpty(content) && content.length() == 1 && !ParagraphFormat.isControlChar(content.charAt(0));
   }

   /**
    * Searches depth-first, in child order, for the first text node whose text passes
    * containsSpecialChars, looking inside nested elements as well. Returns "" when there is none.
    */
   private static String findMarkerText(HtmlElement node) {
      NodeList5 children = node.getChildNodes();
      Iterator iterator = children.iterator();

      while(iterator.hasNext()) {
         LayoutNode4 child = (LayoutNode4)iterator.next();
         HtmlTextNode text = (HtmlTextNode)Casts.castOrNull(child, HtmlTextNode.class);
         if (text != null && OoxmlValues.containsSpecialChars(text.getText(), true)) {
            return text.getText();
         }

         HtmlElement element = (HtmlElement)Casts.castOrNull(child, HtmlElement.class);
         if (element != null) {
            String found = findMarkerText(element);
            if (!StringUtils2.equalsNullSafe(found, "")) {
               return found;
            }
         }
      }

      return "";
   }

   private void renderItem(HtmlElement tag) {
      LayoutState list = this.currentList();
      // An unrecognised list-style-type falls back to the container type chosen when the list was
      // pushed.
      NumberingType style = this.listStyle();
      if (style == null) {
         style = list.getContainer();
      }

      String listStyleImage = this.styleSource.getBoxStyle().getStringProperty("list-style-image");
      boolean styleTypeNone = this.styleSource.getBoxStyle().hasKeyword("list-style-type", "none");
      // The item's value attribute defaults to "-1". When isValidSpacing accepts the parsed
      // number, it becomes the list's step and the item count (length) restarts at 0.
      String valueAttribute = this.styleSource.getViewState().replaceValue("value", "-1");
      int value = NumberFormatHelper.parseIntDefaultMin(valueAttribute);
      if (ParagraphFormat.isValidSpacing(value)) {
         list.setStep(value);
         list.setLength(0);
      }

      boolean parentIsBlock = OoxmlValues.isParagraphOrHeading(this.styleSource.getViewState().getTag());
      this.suppressed = parentIsBlock;
      // The generated-content string is read while condition 1 is set. Condition 0 is set again
      // afterwards.
      this.styleSource.checkCondition(1, false);
      String contentDisplay = this.styleSource.getTagName();
      this.styleSource.checkCondition(0, false);
      // No marker: list-style-type none and neither an image nor generated content
      boolean noMarker = styleTypeNone && !parentIsBlock && !StringUtils3.isNotEmpty(listStyleImage) && !StringUtils3.isNotEmpty(contentDisplay);
      boolean inlineMarker = false;
      ElementWriter marker = null;
      double markerWidth;
      if (!noMarker) {
         marker = this.createMarker(list, style, listStyleImage, contentDisplay, styleTypeNone, parentIsBlock);
         // The marker is registered under the list's offset code. The numbering's position becomes
         // the paragraph's numbering id, and the marker's root value becomes its level. That
         // level's format is then kept as the list owner, which later steps modify.
         ColumnSet2 numbering = this.counter.getFor(list.getOffset(), marker);
         inlineMarker = marker.isKindTwo();
         int levelIndex = marker.getRoot().getValue();
         this.context.getCursorFieldOwner().setNumberingId(numbering.getContext().getPosition());
         this.context.getCursorFieldOwner().setNumberingLevel(levelIndex);
         ParagraphFormat levelFormat = numbering.getSide(levelIndex).getContext();
         list.setOwner(levelFormat);
         if (list.isFixed()) {
            levelFormat.setSpaceAfter(0.0);
            levelFormat.setSpaceBefore(0.0);
         }

         // When the parent is a paragraph or heading, nested trailing spans are re-applied to the
         // cursor paragraph's style.
         if (parentIsBlock) {
            this.relinkSpans();
         }
      }

      list.attachNothing(style);
      // hasItems reads this count.
      list.setLength(list.getLength() + 1);
      if (!noMarker && this.compact) {
         list.getOwner().setOutlineLevel(0);
      }

      if (!noMarker) {
         markerWidth = this.measureMarkerWidth(marker, listStyleImage);
      } else {
         markerWidth = 0.0;
      }

      // A missing -aw-list-padding-sml property counts as 0.
      double padding = numberOrNaN(this.styleSource.getBoxStyle().getLength("-aw-list-padding-sml"));
      if (MathUtil.isNaN(padding)) {
         padding = 0.0;
      }

      // For an inline marker outside a block parent, a trimmed marker text containing a space adds
      // 5.0 to the padding.
      if (!parentIsBlock && inlineMarker) {
         String markerText = OoxmlValues.trimText(findMarkerText(tag), false);
         if (StringUtils2.contains(markerText, " ", SequenceConstants.FIVE)) {
            padding += 5.0;
         }
      }

      String display = this.styleSource.getBoxStyle().getRawFontFamily("display");
      // An empty display value, or one starting with "list-item", counts as a list item.
      boolean isListItem = StringUtils2.equalsNullSafe(display, "") || StringUtils3.startsWith(display, "list-item");
      FieldElement textIndent = this.styleSource.getBoxStyle().getSizeWithFlag("text-indent");
      boolean inside = !inlineMarker && this.styleSource.getBoxStyle().hasKeyword("list-style-position", "inside");
      // The indent is set explicitly when any one of these holds: block parent, no marker, fixed
      // list, a visible list with a non-inline marker, non-list-item display, position inside, or
      // an inline marker whose text-indent is non-negative or no larger than the marker width.
      boolean explicitIndent = parentIsBlock || noMarker || list.isFixed() || list.isVisible() && !inlineMarker || !isListItem || inside || inlineMarker && (textIndent.getValue() >= 0.0 || Math.abs(textIndent.getValue()) <= markerWidth);
      if (!noMarker && explicitIndent) {
         list.getOwner().setOutlineLevel(0);
         if (!inlineMarker && !parentIsBlock && (list.isVisible() || !isListItem)) {
            list.getOwner().setLeftIndent(2);
         }
      }

      double itemIndent;
      // Example: compact, markerWidth 10, padding 0, parent not a block, marker not inline:
      // itemIndent = 10 + 0 + 5 = 15. Without an explicit indent, the value is derived from the
      // level format's space-before minus its spacing total.
      if (this.compact || explicitIndent) {
         itemIndent = markerWidth + padding;
         if (!parentIsBlock && !inlineMarker) {
            itemIndent += 5.0;
         }
      } else if (noMarker) {
         itemIndent = 0.0;
      } else {
         itemIndent = list.getOwner().getSpaceBefore() - list.getOwner().getSpacingTotal();
      }

      String paddingProperty = "padding-right";
      // An inline marker outside a block parent uses SpanOffsetLayout with padding-right and an
      // offset of markerWidth + padding. Every other case uses GradientShape with the start-side
      // padding and itemIndent.
      if (inlineMarker && !parentIsBlock) {
         FieldElement paddingRight = this.styleSource.getComputedStyle().getSizeWithFlag("padding-right");
         if (paddingRight.getValue() == 0.0 && padding == 0.0) {
            list.getOwner().setLeftIndent(2);
         }

         double offset = markerWidth + padding;
         this.pendingItem = new SpanOffsetLayout(this.context.getCursorParagraph(), new FieldElement(this.indent, true), this.contentMargin(), paddingRight, new FieldElement(offset, true), explicitIndent, styleTypeNone);
      } else {
         // The start side is padding-left for left-to-right text and padding-right for
         // right-to-left text.
         if (!this.styleSource.isRightToLeft()) {
            paddingProperty = "padding-left";
         }

         FieldElement paddingStart = this.styleSource.getBoxStyle().getSizeWithFlag(paddingProperty);
         this.pendingItem = new GradientShape(this.context.getCursorParagraph(), new FieldElement(this.indent, true), this.contentMargin(), paddingStart, new FieldElement(itemIndent, true), explicitIndent, styleTypeNone);
      }

   }

   /**
    * This may load and register the image, through getImageId, if it was not cached yet. For a
    * picture, the width is scaled to a height of h + 2: width 0.5 and height 0.25 give 0.5 × 2.25
    * / 0.25 = 4.5. Otherwise the marker's name is measured in the builder's current font.
    */
   private double measureMarkerWidth(ElementWriter marker, String listStyleImageSource) {
      int imageId = this.getImageId(listStyleImageSource);
      if (imageId >= 0) {
         ChartPart shape = this.context.getDocument().getNodeMap().getPictureBullet(imageId);
         double height = shape.getImageData().getLineStyle().getHeightInches();
         double paddedHeight = markerWidthPadding(shape);
         return shape.getImageData().getLineStyle().getWidthInches() * paddedHeight / height;
      } else {
         CharacterProperties charProps = this.context.getBuilderOptions();
         app.core.FontLayout metrics = this.context.getDocument().getSettings().createFont(
charProps.getFontForText(), (float)charProps.getFontSizeHalfPt(), charProps.computeAutoFlags());
         return metrics.measureWidth(marker.getName());
      }
   }

   /**
    * The level comes from -aw-list-level-number, or from the list's start when that is missing.
    * The first match wins: picture bullet, then the block-parent -aw number format, then generated
    * content, then bullet choices for a bulleted container, and finally a simple number format.
    */
   private ElementWriter createMarker(LayoutState list, NumberingType container, String listStyleImage, String contentDisplay, boolean styleTypeNone, boolean parentIsBlock) {
      double levelNumber = numberOrNaN(this.styleSource.getBoxStyle().getNumberValue("-aw-list-level-number"));
      int level;
      if (!MathUtil.isNaN(levelNumber)) {
         level = (int)levelNumber;
      } else {
         level = list.getStart();
      }

      int imageId = this.getImageId(listStyleImage);
      if (imageId >= 0) {
         ChartPart shape = this.context.getDocument().getNodeMap().getPictureBullet(imageId);
         int width = CoordinateCodec.toCoordinate(markerWidthPadding(shape));
         return new RowReference(new GridPosition(level), imageId, width);
      } else if (parentIsBlock) {
         return NumberFormatSpec.create(this.styleSource.getBoxStyle().getKeyword("-aw-list-number-format"), this.styleSource.getBoxStyle().getKeyword("-aw-list-number-values"), this.styleSource.getBoxStyle().getKeyword("-aw-list-number-styles"), level);
      } else {
         if (StringUtils3.isNotEmpty(contentDisplay)) {
            NumberFormatSpec spec = NumberFormatSpec.createFromBuffer(this.styleSource, contentDisplay, level);
            if (spec != null) {
               return spec;
            }
         }

         if (container.isBulleted()) {
            String numberFormat = this.styleSource.getBoxStyle().getKeyword("-aw-number-format");
            String fontFamily = this.styleSource.getBoxStyle().getKeyword("-aw-font-family");
            // Kind 0 uses an explicit single-character -aw-number-format together with its font.
            // Kind 2 uses a single-character content value, only for left-to-right text with
            // list-style-type none, and no font. Kind 1 falls back to the container's own bullet
            // character and font.
            if (isBulletChar(numberFormat) && StringUtils3.isNotEmpty(fontFamily)) {
               return new TextFontApplier(new GridPosition(level), 0, this.context, this.styleSource, numberFormat, container.getIndent(), fontFamily);
            }

            String content = this.styleSource.getComputedStyle().getKeyword("content");

            if (!this.styleSource.isRightToLeft() && styleTypeNone && isBulletChar(content)) {
               return new TextFontApplier(new GridPosition(level), 2, this.context, this.styleSource, content, container.getIndent(), "");
            }

            return new TextFontApplier(new GridPosition(level), 1, this.context, this.styleSource, container.getBulletChar(), container.getIndent(), container.getFontName());
         }

         // The simple format's number is list.getEnd() + 1.
         return NumberFormatSpec.createSimple(level, list.getEnd() + 1, container.getIndent());
      }
   }

   /**
    * Returns null when no list is open. currentLevel then reports -1, so the first pushed list
    * gets level 0.
    */
   private LayoutState currentList() {
      return this.listStack.size() > 0 ? this.listStack.peek() : null;
   }

   private NumberingType listStyle() {
      return NumberingType.findByName(this.styleSource.getBoxStyle().getRawFontFamily("list-style-type"));
   }

   /**
    * Walks down the chain of last children while each one is a span, making each the view state.
    * It applies the layout to paragraph style 0, then calls resetLayout once per step taken. A
    * final reset follows, with the view state of that moment restored after it.
    */
   private void relinkSpans() {
      NamedNode node = this.styleSource.getViewState();
      int depth = 0;
      while(node.getLast() != null && "span".equals(node.getLast().getTag())) {
         node = node.getLast();
         this.styleSource.setViewState((ViewState)node, false);
         ++depth;
      }

      this.styleSource.applyTableLayout(this.context.getBuilderOptions(), this.context.getCursorParagraph().getOrCreateStyle(0));

      for(int i = 0; i < depth; ++i) {
         this.styleSource.resetLayout();
      }

      ViewState element = this.styleSource.getViewState();
      this.styleSource.resetLayout();
      this.styleSource.setViewState(element, false);
   }

   /**
    * indent takes baseIndent only when the start side of the border box has no content and no
    * start-side margin is set. Otherwise it is 0. pushList calls this only for the outermost list.
    */
   private void computeMargins() {
      boolean replaced = this.styleSource.isRightToLeft();
      BoxMetricsBuilder borderBox = this.styleSource.getBorderBox();
      boolean hasContent = replaced ? borderBox.hasLeadingContent() : borderBox.hasTrailingContent();
      String marginProperty = replaced ? "margin-right" : "margin-left";
      boolean hasMargin = this.styleSource.getBoxStyle().getProperty(marginProperty) != null;
      this.indent = !hasContent && !hasMargin ? this.baseIndent : 0.0;
   }

   private FieldElement contentMargin() {
      // Returns the border box's top for right-to-left text and its bottom otherwise.
      return this.styleSource.isRightToLeft() ? this.styleSource.getBorderBox().getTop() : this.styleSource.getBorderBox().getBottom();
   }

   /**
    * Returns the code of the list-style-type, or, when that type is not recognised, the code of
    * the type derived from contentDisplay and depth.
    */
   private int defaultNumber(String contentDisplay, int depth) {
      NumberingType style = this.listStyle();
      if (style == null) {
         style = NumberingType.forFormat(contentDisplay, depth);
      }

      return style.getCode();
   }

   /**
    * Clears any pending item and pushes a state one level deeper than the current one. The start
    * attribute defaults to 1: "5" gives a step of 5, while a negative parse result keeps 1.
    */
   private void pushList(String contentDisplay, boolean root) {
      this.pendingItem = null;
      int level = this.currentLevel() + 1;
      LayoutState state = new LayoutState(level, root);
      state.setOffset(this.defaultNumber(contentDisplay, level));
      state.setContainer(NumberingType.forFormat(contentDisplay, level));
      state.setVisible(this.styleSource.getBoxStyle().hasKeyword("list-style-type", "none"));
      String startAttribute = this.styleSource.getViewState().format("start");
      int start = 1;
      if (startAttribute != null) {
         int parsed = NumberFormatHelper.parseIntDefaultMin(startAttribute);
         if (parsed >= 0) {
            start = parsed;
         }
      }

      state.setStep(start);
      if (this.listStack.size() == 0) {
         this.computeMargins();
      }

      this.listStack.push(state);
   }

   /**
    * Returns the image height plus 2.0. Marker size and width scaling both rely on this value.
    */
   private static double markerWidthPadding(ChartPart shape) {
      return shape.getImageData().getLineStyle().getHeightInches() + 2.0;
   }

   final void beginList(String contentDisplay) {
      this.pushList(contentDisplay, false);
   }

   /**
    * An item outside any list opens an implicit root "ul" list first. itemCount counts items that
    * endItem has not yet closed.
    */
   final void renderListItem(HtmlElement tag) {
      if (this.listStack.size() == 0) {
         this.pushList("ul", true);
      }

      this.renderItem(tag);
      ++this.itemCount;
   }

   final boolean isPendingMarker() {
      return this.pendingItem != null && this.pendingItem.isVisible();
   }

   final boolean hasItems() {
      return this.currentList() == null ? false : this.currentList().getLength() > 0;
   }

   final int currentLevel() {
      LayoutState list = this.currentList();
      return list != null ? list.getStart() : -1;
   }

   /**
    * True only while the cursor is still on the pending item's paragraph and at the start of its
    * block.
    */
   final boolean isOnFirstLine() {
      return this.pendingItem != null && this.context.getCursorParagraph() == this.pendingItem.getOwner() && this.context.isAtBlockStart();
   }

   final void applyMarkerStyle() {
      if (this.pendingItem != null && this.context.getCursorParagraph() == this.pendingItem.getOwner()) {
         ParagraphFormat levelFormat = this.currentList().getOwner();
         FieldElement margin = this.contentMargin();
         FieldElement textIndent = this.styleSource.getBoxStyle().getSizeWithFlag("text-indent");
         FieldElement firstLine = this.pendingItem.resolve(margin, textIndent);
         // The marker layout is applied when any one of these holds: compact mode, no margin
         // specified, no first-line value specified, or a non-positive indent. When it is applied,
         // existing borders are cleared and at most one tab stop is added, aligned 2 for
         // right-to-left text and 0 otherwise. The level format's own tab stops are also cleared.
         if (this.compact || !margin.isSpecified() || !firstLine.isSpecified() || !MathUtil.isPositive(this.indent)) {
            this.context.getStyleHelper().setSpaceAfterLines(this.pendingItem.blend(margin, textIndent).getValue());
            this.context.getStyleHelper().setLineSpacing(firstLine.getValue());
            FieldElement tabPosition = this.pendingItem.apply(margin, textIndent, levelFormat);
            this.context.getStyleHelper().getBorders().clear();
            if (tabPosition != null) {
               int alignment = 0;
               if (this.styleSource.isRightToLeft()) {
                  alignment = 2;
               }

               this.context.getStyleHelper().getBorders().addStop(tabPosition.getValue(), alignment, 0);
            }

            if (levelFormat != null) {
               if (levelFormat.getSpacing().getTabStops() != null) levelFormat.getSpacing().getTabStops().clear();
            }
         }

      }
   }

   final void endItem() {
      this.pendingItem = null;
      --this.itemCount;
      // A fixed list is closed automatically once its last open item ends.
      if (this.itemCount == 0 && this.currentList().isFixed()) {
         this.popList();
      }

   }

   /**
    * An empty stack is left as is. When the stack becomes empty, indent returns to 0, and counter
    * is cleared unless the last item had a block parent.
    */
   final void popList() {
      if (this.listStack.size() > 0) {
         this.listStack.pop();
      }

      if (this.listStack.size() == 0) {
         this.indent = 0.0;
         if (!this.suppressed) {
            this.counter.clear();
         }
      }

   }

   final ParagraphFormat getMarkerStyle() {
      LayoutState list = this.currentList();
      return list != null ? list.getOwner() : null;
   }

   ListRenderer(DocumentBuilder builder, TableStyler formatter, ResourceLoader3 imageResolver, String baseUrl, double indent, boolean compact) {
      this.context = builder;
      this.styleSource = formatter;
      this.imageSource = imageResolver;
      this.baseUrl = baseUrl;
      this.listStack = new ReverseStack();
      this.imageIds = new HashMap();
      this.compact = compact;
      this.baseIndent = indent;
      this.itemCount = 0;
      // The counter is bound to the builder's document, and numbering registrations are kept there
      // across lists until popList clears it.
      this.counter = new ObjectCache(this.context.getDocument());
      this.suppressed = false;
   }
}
