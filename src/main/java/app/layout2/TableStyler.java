/*
 * Applies the computed CSS of the element currently open in an HtmlFlowBuilder to layout targets:
 * shapes (ChartPart), tables (DocumentContext3), the document background, page settings, and
 * character and paragraph properties. The constructor picks the strategy. One builds a
 * StyleResolver over a row range with FontStyleApplier2 and PageMarginStyler, the other an
 * HtmlTagStyler with FontStyleApplier and BlockMarginApplier. The strategy supplies look-ahead
 * styles and push/pop of state, while the two appliers write the style details. Most other members
 * forward to the builder, and the apply methods that check isSuppressed() change nothing while it
 * is true.
 */
package app.layout2;

import app.core.Casts;
import app.core.IntArray;
import app.core.MathUtil;
import app.core.ObjectUtils;
import app.core.PageBox;
import app.core.SequenceConstants;
import app.core.StringUtils2;
import java.util.Iterator;

final class TableStyler {
   private Document owner;
   private HtmlFlowBuilder tableBox;
   /**
    * Writes character-level styling: applyCellStyle hands it CharacterProperties after the
    * look-ahead character style is set.
    */
   private StyleApplier collapseHandler;
   /**
    * Writes paragraph-level styling: applyCellPaint hands it paragraph properties after the
    * look-ahead paragraph style is set.
    */
   private CssStyleApplier paintHandler;
   /**
    * Supplies styles by look-ahead level: 1 for paragraphs, 2 for characters, 3 for tables. It
    * also owns the state pushed and popped through pushState and popState.
    */
   private StackedHandler sizingStrategy;
   /**
    * When true, applyTableLayout writes back only the properties that differ from a base style,
    * and applyBoxStyle normalizes the box's props.
    */
   private boolean legacyMode;

   TableStyler(Document owner, int startRow, int endRow, int mode, HtmlFlowBuilder tableBox, boolean legacy) {
      this.owner = owner;
      this.tableBox = tableBox;
      // The flag is true only when the lowest bit of mode is clear, so mode 2 gives true and mode
      // 3 gives false. The legacy argument reaches only PageMarginStyler, and legacyMode stays
      // false for this constructor.
      this.collapseHandler = new FontStyleApplier2((mode & 1) == 0, owner.getSettings());
      this.paintHandler = new PageMarginStyler(legacy);
      this.sizingStrategy = new StyleResolver(this.tableBox, owner, startRow, endRow, this.collapseHandler, this.paintHandler);
      this.legacyMode = false;
   }

   TableStyler(Document owner, HtmlFlowBuilder tableBox) {
      this.owner = owner;
      this.tableBox = tableBox;
      this.paintHandler = new BlockMarginApplier();
      this.collapseHandler = new FontStyleApplier(owner.getSettings());
      this.sizingStrategy = new HtmlTagStyler(this.owner, this.tableBox, this.paintHandler, this.collapseHandler);
      this.legacyMode = true;
   }

   /**
    * Swaps sides 0 and 2 when flag is set and returns every other value unchanged, so side 2 with
    * flag true gives 0 and side 1 stays 1.
    */
   private static int flipSide(int side, boolean flag) {
      if (flag) {
         switch (side) {
            case 0:
               side = 2;
               break;
            case 2:
               side = 0;
         }
      }

      return side;
   }

   /**
    * When both width and height are known, both are set together. When only one is known, the
    * other is scaled from the target's image size: width 100 on a 200x50 image gives ratio 0.5 and
    * height 25. When neither is known, nothing is set.
    */
   private static void applyDimensions(ComputedStyle style, ChartPart target) {
      double width = resolveWidth(style, target);
      double height = style.getLength("height");
      if (MathUtil.isUnspecified(width) || MathUtil.isUnspecified(height)) {
         // Only one dimension is given: scale the other one to keep the natural aspect ratio.
         if (!MathUtil.isUnspecified(width)) {
            target.setWidth(width);
            PageBox page = target.getImageSize();
            // A missing image size or a zero natural dimension leaves the other dimension
            // untouched, which also avoids dividing by zero.
            if (page != null && !MathUtil.isZero(page.getWidthPoints())) {
               double ratio = width / page.getWidthPoints();
               target.setHeight(page.getHeightPoints() * ratio);
            }

         } else if (!MathUtil.isUnspecified(height)) {
            target.setHeight(height);
            PageBox page = target.getImageSize();
            if (page != null && !MathUtil.isZero(page.getHeightPoints())) {
               double ratio = height / page.getHeightPoints();
               target.setWidth(page.getWidthPoints() * ratio);
            }
         }
      } else {
         target.setSize(width, height);
      }
   }

   /**
    * A width without value type 5 is converted directly. With value type 5, the width is a
    * percentage of the enclosing cell's absolute preferred width minus the paragraph's before and
    * after spacing: 50% of a 400 cell with 20 spacing gives (400 - 20) * 0.5 = 190.
    */
   private static double resolveWidth(ComputedStyle style, ChartPart target) {
      Declaration width = style.getProperty("width");
      if (width != null) {
         boolean percentWidth = width.hasValueType(5);
         ValueList values = width.getValue();
         if (!percentWidth) {
            return CssConverter.getFontSizeValue(values);
         }

         // Assumes that a declaration with value type 5 holds a CssPercentValue as its first
         // value.
         double percentValue = ((CssPercentValue)values.first()).getNumber();
         StyledBox box = Casts.tryCast(target.getParent(), StyledBox.class);
         if (box != null && !MathUtil.isUnspecified(percentValue)) {
            PropertyElement parent = box.getParentCell();
            if (parent != null) {
               ParagraphProperties3 metrics = box.getMetrics();
               double space = metrics.getSpaceAfterLines() + metrics.getSpaceBeforeLines();
               PreferredWidth pw = parent.getSiblingView().getBorder();
               // A preferred width that is not absolute cannot be scaled, so control falls through
               // to the unresolved marker.
               if (pw.isAbsolute()) {
                  return (pw.getValue() - space) * (percentValue / (double)100.0F);
               }
            }
         }
      }

      // -Double.MAX_VALUE marks a width that could not be resolved
      return -1.7976931348623157E308;
   }

   /**
    * Maps text-align to a side: left gives 0, right gives 2 and center gives 1. Any other value,
    * or no declaration at all, uses the fallback, which is 2 at element depth 2 and 0 otherwise.
    * The side is then mirrored for right-to-left, so right becomes 0, and the alignment is written
    * only when it changes.
    */
   private void applyDirection(DocumentContext3 context) {
      int fallback = this.tableBox.currentElement().depth == 2 ? 2 : 0;
      int direction = 0;
      boolean isExplicit = false;
      Declaration dirDecl = this.tableBox.getPreviousTextAlign();
      if (dirDecl != null) {
         isExplicit = true;
         if (dirDecl.getValue().matchesSingle(CssValue.AW_LEFT)) {
            direction = 0;
         } else if (dirDecl.getValue().matchesSingle(CssValue.AW_RIGHT)) {
            direction = 2;
         } else if (dirDecl.getValue().matchesSingle(CssValue.AW_CENTER)) {
            direction = 1;
         } else {
            direction = fallback;
         }
      }

      // Every branch inside the declaration check already sets direction, so this step covers only
      // the case where no text-align declaration exists.
      if (!isExplicit) {
         direction = fallback;
      }

      direction = flipSide(direction, context.isRightToLeft());
      if (context.getAlignment() != direction) {
         context.setAlignment(direction);
      }

   }

   /**
    * A missing border-spacing counts as 0. Borders count as separated unless border-collapse is
    * present with a value other than separate. The cell spacing becomes half the spacing, so 6
    * gives 3. A collapsed table with zero spacing leaves the context untouched.
    */
   private static void applyBorderSpacing(ComputedStyle style, DocumentContext3 context) {
      double spacing = style.getLength("border-spacing");
      if (MathUtil.isUnspecified(spacing)) {
         spacing = (double)0.0F;
      }

      boolean separated = true;
      Declaration collapse = style.getProperty("border-collapse");
      if (collapse != null && !collapse.getValue().matchesSingle(CssValue.SEPARATE)) {
         separated = false;
      }

      if (!MathUtil.isZero(spacing) || separated) {
         context.setCellSpacing(spacing / (double)2.0F);
      }

   }

   /**
    * An image value (type 6) fills the document background shape with the unwrapped bytes,
    * creating the shape first if it is absent. If unwrapping yields null, nothing changes. The
    * value none removes the background shape only when there is none or its fill is not visible.
    */
   private static void applyBackgroundImage(Document document, byte[] bytes, Declaration decl) {
      if (decl != null) {
         decl.getValue().getCount();
         CssValue value = decl.getValue().first();
         if (value.getType() == 6) {
            byte[] unwrapped = FontSniffer.unwrapBytes(bytes);
            if (unwrapped != null) {
               if (document.getBackgroundShape() == null) {
                  document.setBackgroundShape(new ChartPart(document, 1));
               }

               document.getBackgroundShape().getFillSource().setData(unwrapped);
               document.getBackgroundShape().getFillSource().setKind(2);
            }
         } else if (value.isEqualTo(CssValue.NONE) && (document.getBackgroundShape() == null || !document.getBackgroundShape().getFillSource().isVisible())) {
            document.setBackgroundShape(null);
         }

      }
   }

   /**
    * The look-ahead character style is assigned only when it is a different object, so an
    * identical style is not reapplied. The collapse handler then runs even when no look-ahead
    * style exists.
    */
   private void applyCellStyle(CharacterProperties props) {
      ElementNode style = this.sizingStrategy.lookAhead(2);
      if (style != null && !ObjectUtils.isSameObject(props.getCharacterStyle(), style)) {
         props.applyCharacterStyle(style);
      }

      this.collapseHandler.applyStyleFor(props, this.tableBox);
   }

   /**
    * Works the same way as applyCellStyle, but at the paragraph level, with look-ahead level 1 and
    * the paint handler.
    */
   private void applyCellPaint(ParagraphProperties3 para) {
      ElementNode style = this.sizingStrategy.lookAhead(1);
      if (style != null && !ObjectUtils.isSameObject(para.getStyle(), style)) {
         para.setStyle(style);
      }

      this.paintHandler.applyNodeStyles(para, this.tableBox);
   }

   /**
    * Builds one border from the background. If the border is empty, nothing happens. Otherwise
    * each row stores its own copy() of the border under key 4330, and each style element of each
    * row receives a copy() as its geometry unless it already holds key 3170.
    */
   private static void applyCellAttributes(DocumentContext3 context, BackgroundStyle background) {
      BorderDescriptor border = new BorderDescriptor();
      background.apply(border);
      if (!border.isEmpty()) {
         Iterator<LayoutNode> rowIterator = context.getRows().iterator();

         // The outer loop body runs once, because it returns as soon as all rows have been
         // visited.
         while(true) {
            while(rowIterator.hasNext()) {
               LayoutNode node = rowIterator.next();
               node.getData().setProperty(4330, border.copy());
               Iterator<PropertyElement> styleIterator = node.getStyles().iterator();

               while(styleIterator.hasNext()) {
                  PropertyElement prop = styleIterator.next();
                  // 3170 marks a border that is already set and must be kept
                  if (!prop.getProperties().containsKey(3170)) {
                     prop.getProperties().setGeometry(border.copy());
                  }
               }
            }

            return;
         }
      }

   }

   /**
    * Auto margins on both sides give 1, only a left auto margin gives 2, and only a right auto
    * margin gives 0. The result is mirrored for right-to-left. Because applyTableStyle calls this
    * after applyDirection, auto margins take precedence over the alignment derived from
    * text-align.
    */
   private static void applyAutoMargins(ComputedStyle style, DocumentContext3 context) {
      Declaration left = style.getProperty("margin-left");
      Declaration right = style.getProperty("margin-right");
      boolean autoLeft = left != null && left.getValue().matchesSingle(CssValue.AUTO);
      boolean autoRight = right != null && right.getValue().matchesSingle(CssValue.AUTO);
      if (autoLeft || autoRight) {
         int autoValue;
         if (autoLeft) {
            autoValue = autoRight ? 1 : 2;
         } else {
            autoValue = 0;
         }

         autoValue = flipSide(autoValue, context.isRightToLeft());
         context.setAlignment(autoValue);
      }

   }

   /**
    * This accessor and the similar ones below return the builder's current value on each call
    * without storing it.
    */
   final String getTagName() {
      return this.tableBox.getListMarkerText();
   }

   final int getTagCode() {
      return this.tableBox.getBeforeOffset();
   }

   final boolean isInline() {
      return this.tableBox.isParentBlock();
   }

   final boolean isBlock() {
      return this.tableBox.isCurrentBlock();
   }

   final boolean isTable() {
      return this.tableBox.isNoWrap();
   }

   final boolean isTableCell() {
      return this.tableBox.isPreWrap();
   }

   final boolean isListItem() {
      return this.tableBox.isPreserved();
   }

   final IntArray getCounters() {
      return this.tableBox.getSpanCounter();
   }

   final boolean isRightToLeft() {
      return this.tableBox.isFloated();
   }

   final int getDisplayType() {
      return this.tableBox.getCurrentMode();
   }

   final boolean isNested() {
      return this.tableBox.isCurrentFlagged();
   }

   final ViewState getViewState() {
      return this.tableBox.currentTag();
   }

   final BoxMetricsBuilder getBorderBox() {
      return this.tableBox.getImageLoader();
   }

   final int getNestingLevel() {
      return this.tableBox.getParentDisplay();
   }

   final void resetLayout() {
      this.tableBox.closeCurrent();
   }

   final ElementNode createNode() {
      return this.sizingStrategy.createNode();
   }

   /**
    * True only for modes 1, 3, 5 and 7, so mode 9, although odd, gives false.
    */
   final boolean hasLayoutFlag() {
      int mode = this.tableBox.getCurrentMode();
      return mode == 1 || mode == 3 || mode == 5 || mode == 7;
   }

   /**
    * popState and pushState forward to the sizing strategy and act on the state it owns.
    */
   final void popState() {
      this.sizingStrategy.popState();
   }

   final void pushState() {
      this.sizingStrategy.pushState();
   }

   final void finish() {
      this.sizingStrategy.finish();
   }

   final boolean checkCondition(int level, boolean flag) {
      return this.tableBox.closeToLevel(level, flag);
   }

   /**
    * Paragraph styling is bracketed between opening an anonymous paragraph and flushing pending
    * builder output. Nothing is opened or flushed while the builder is suppressed.
    */
   final void applyBoxStyle(StyledBox box) {
      if (!this.tableBox.isSuppressed()) {
         this.tableBox.beginAnonymousParagraph();
         this.applyCellPaint(box.getMetrics());
         if (this.legacyMode) {
            box.getProps().normalize();
         }

         this.tableBox.flushPending();
      }
   }

   /**
    * Edge margins run first, then each declaration's shape hook, then the width and height from
    * applyDimensions, and finally ShapeSizeApplier with the image loader. Later steps can
    * overwrite values the earlier ones set on target. Every declaration in the current style must
    * be a FieldDispatcher2, or the cast fails.
    */
   final void applyShapeLayout(ChartPart target) {
      LayoutApplier.applyEdgeMargins(this.tableBox.currentStyle(), target);
      Iterator<Declaration> iterator = this.tableBox.currentStyle().iterator();

      while(iterator.hasNext()) {
         Declaration decl = iterator.next();
         ((FieldDispatcher2)decl).applyShape(target);
      }

      applyDimensions(this.tableBox.currentStyle(), target);
      ShapeSizeApplier.apply(this.tableBox.currentStyle(), target, this.tableBox.getImageLoader());
   }

   /**
    * Marks uniform borders before painting them and setting their widths. Each declaration's link
    * hook then runs last.
    */
   final void applyShapeBorders(ChartPart target) {
      if (!this.tableBox.isSuppressed()) {
         BorderHelper.markUniformBorders(this.tableBox.currentStyle(), target);
         BorderPaintApplier.apply(this.tableBox.currentStyle(), target);
         BorderWidthApplier.apply(this.tableBox.currentStyle(), target);
         Iterator<Declaration> iterator = this.tableBox.currentStyle().iterator();

         while(iterator.hasNext()) {
            Declaration decl = iterator.next();
            ((FieldDispatcher2)decl).applyShapeLink(target);
         }

      }
   }

   /**
    * The number of counter values the generated content of the current element shows (the
    * counters of its ::before content); 0 without generated content.
    */
   final int getBeforeOffset() {
      // Reads the same builder value as getTagCode.
      return this.tableBox.getBeforeOffset();
   }

   /**
    * Forwards the row and column unchanged to getBoundsAt.
    */
   final NamedPair2 getCellEntry(int row, int col) {

      return this.tableBox.getBoundsAt(row, col);
   }

   /**
    * Each declaration first applies its document-level data. The background-image property is then
    * resolved separately against the supplied bytes.
    */
   final void applyDocumentStyle(Document document, byte[] bytes) {
      Iterator<Declaration> iterator = this.tableBox.currentStyle().iterator();

      while(iterator.hasNext()) {
         Declaration decl = iterator.next();
         ((FieldDispatcher2)decl).applyMeta(document);
      }

      applyBackgroundImage(document, bytes, this.tableBox.currentStyle().getProperty("background-image"));
   }

   /**
    * Styling is bracketed between opening an anonymous span and flushing pending builder output.
    * In legacy mode the style is resolved on a copy, and that copy's character style is loaded
    * from the variant-1 run properties of style. Each resolved key is then written into props when
    * it is key 50, is missing from that base, or differs from the base: a key equal to the base
    * value is skipped, while key 50 is always written.
    */
   final void applyTableLayout(CharacterProperties props, ElementNode style) {
      if (!this.tableBox.isSuppressed()) {
         this.tableBox.beginAnonymousSpan();
         if (this.legacyMode) {
            // Resolve the style on a copy, then write back only the properties that differ from the base style.
            RunSource styleProps = new RunSource();
            CharacterProperties copy = new CharacterProperties(styleProps, this.owner);
            ElementNode current = props.getCharacterStyle();
            // A current character style of type 65 leaves the copy's vertical alignment at its
            // default.
            if (current.getStyleType() != 65) {
               copy.setVerticalAlign(current.getStyleId());
            }

            this.applyCellStyle(copy);
            RunSource base = style.getRunPropertiesVariant(1);
            ElementNode copied = copy.getCharacterStyle();
            copied.loadRunProps(base, 0);

            for(int index = 0; index < styleProps.getCount(); ++index) {
               int code = styleProps.keyAt(index);
               Object baseValue = base.get(code);
               Object value = styleProps.get(code);
               if (code == 50 || baseValue == null || !value.equals(baseValue)) {
                  props.getPropsStore().putEntry(code, value);
               }
            }
         } else {
            this.applyCellStyle(props);
         }

         this.tableBox.flushPending();
      }
   }

   /**
    * When the style names a page, the matching rule style is applied, first as page setup and then
    * through each of its declarations' run hooks. The result from isVerticalWritingMode for the
    * builder's writing mode is then stored as the section number, and only when it differs.
    */
   final void applyPageSettings(PageSettings settings) {
      if (!this.tableBox.isSuppressed()) {
         String pageName = this.tableBox.currentStyle().getKeyword("page");
         if (!StringUtils2.equalsNullSafe(pageName, "")) {
            ComputedStyle pageStyle = this.tableBox.findRuleStyle(pageName);
            PageSetupApplier.applyPageSetup(pageStyle, settings);
            Iterator<Declaration> iterator = pageStyle.iterator();

            while(iterator.hasNext()) {
               Declaration decl = iterator.next();
               ((FieldDispatcher2)decl).applyRun(settings);
            }
         }

         int mode = CssConverter.isVerticalWritingMode(this.tableBox.getWritingMode());
         if (settings.getSectionNumber() != mode) {
            settings.setSectionNumber(mode);
         }

      }
   }

   /**
    * The steps run in order. The table style (look-ahead level 3) is set on every row, and flags
    * 992 are added when that style is not built in. Right-to-left is then taken from the builder,
    * followed by alignment from text-align, border spacing, auto margins, each declaration's node
    * hook, preferred widths with top and bottom, and finally cell borders from the counter state's
    * end color.
    */
   final void applyTableStyle(DocumentContext3 context, BorderDescriptor2 top, BorderDescriptor2 bottom) {
      if (!this.tableBox.isSuppressed()) {
         ElementNode tableStyle = this.sizingStrategy.lookAhead(3);
         if (tableStyle != null) {
            Iterator<LayoutNode> rowIterator = context.getRows().iterator();

            while(rowIterator.hasNext()) {
               LayoutNode node = rowIterator.next();
               node.getData().setStyleIndex(tableStyle.getStyleId());
            }
         }

         if (tableStyle != null && !tableStyle.isBuiltIn()) {
            context.addFlags(992);
         }

         // Must precede applyDirection and applyAutoMargins, because both mirror sides according
         // to the context's right-to-left setting.
         context.setRightToLeft(this.tableBox.isFloated());
         this.applyDirection(context);
         applyBorderSpacing(this.tableBox.currentStyle(), context);
         applyAutoMargins(this.tableBox.currentStyle(), context);
         Iterator<Declaration> iterator = this.tableBox.currentStyle().iterator();

         while(iterator.hasNext()) {
            Declaration decl = iterator.next();
            ((FieldDispatcher2)decl).applyNode(context);
         }

         CellWidths.applyPreferredWidth(this.tableBox.currentStyle(), context, top, bottom);
         applyCellAttributes(context, new BackgroundStyle(this.tableBox.getCounterState().getEndColor()));
      }
   }

   /**
    * A direction keyword equal to rtl in any letter case marks the column settings compact. Null
    * settings or a suppressed builder leave everything unchanged.
    */
   final void applyTableDirection(ColumnInfo settings) {
      if (!this.tableBox.isSuppressed() && settings != null) {
         String direction = this.tableBox.currentStyle().getKeyword("direction");
         if (StringUtils2.equalsMode(direction, "rtl", SequenceConstants.IGNORE_CASE)) {
            settings.setCompact();
         }

      }
   }

   final void setViewState(ViewState state, boolean flag) {
      this.tableBox.addElement(state, flag);
   }

   final CloneableNode getStartNode() {
      return this.tableBox.getInlineBox();
   }

   final CloneableNode getEndNode() {
      return this.tableBox.getBlockBox();
   }

   final ComputedStyle getComputedStyle() {
      return this.tableBox.getParentStyle();
   }

   final ComputedStyle getBoxStyle() {
      return this.tableBox.currentStyle();
   }

   /**
    * Returns the builder's enclosing float as a pair.
    */
   final DoublePair getSize() {
      return this.tableBox.findEnclosingFloat();
   }

   final int getZIndex() {
      return this.tableBox.getCurrentFlag();
   }
}
