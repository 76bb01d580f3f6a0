/*
 * Builds the drawable tree for a page's shading, borders and backgrounds. buildPageContent makes a
 * root frame translated to the page origin, optionally clipped to the page size, then fills it
 * with three lists: background drawables and root (shading) drawables from collectLayers, and each
 * child's own drawable from collectDrawables. collectLayers walks the page's children in flow
 * order and hands each group to collectPart, which sends line runs to collectLineItems and
 * paragraph parts to collectTextBlocks; both append to the same two shared lists. Side line styles
 * come from buildStyle. Layout positions are integer thousandths, turned into floats by dividing
 * by 1000.
 */
package app.layout2;

import java.util.ArrayList;

import app.core.CoordinateCodec;
import app.core.Casts;
import app.core.Color2;
import app.core.Document;
import app.core.DrawCommand2;
import app.core.FloatMatrix;
import app.core.IntRect;
import app.core.Lists;
import app.core.Options;
import app.core.PathElement;
import app.core.PathSegments;
import app.core.Rectangle;
import app.core.ArrayAccessor;

final class BoxBuilder {

  /**
   * The two fixed shades used by the emboss/engrave styles: borderColorOf returns mediumGray for
   * light colors, and opaqueOrDefault returns lightGray for dark ones.
   */
  private static Color2 mediumGray = new Color2(0xa0, 0xa0, 0xa0);
  private static Color2 lightGray = new Color2(0xf0, 0xf0, 0xf0);

  /**
   * The frame's children end up as the background drawables, then the page items, then the root
   * drawables, because both other lists are appended to backgroundDrawables in that order before
   * it becomes the child list. The flag only decides whether the frame is clipped to the page
   * size.
   */
  static Options buildPageContent(CompositeLayoutEntity page, boolean flag) {
    Options frame = createRootLayer(page, flag);
    ArrayList<Document> innerDrawables = collectPageItems(page);
    // Holders let collectLayers return two fresh lists; it always sets both, so the get() calls
    // below never see the initial null.
    ArrayAccessor<ArrayList<Document>> rootHolder = new ArrayAccessor<>(null);
    ArrayAccessor<ArrayList<Document>> backgroundHolder = new ArrayAccessor<>(null);
    collectLayers(page, rootHolder, backgroundHolder);
    ArrayList<Document> rootDrawables = rootHolder.get();
    ArrayList<Document> backgroundDrawables = backgroundHolder.get();
    Lists.addAllFrom(backgroundDrawables, innerDrawables);
    Lists.addAllFrom(backgroundDrawables, rootDrawables);
    frame.setChildren(backgroundDrawables);
    return frame;
  }

  /**
   * borderMode 32 is neither 8 nor 16, so the emboss branch of buildStyle never runs here and the
   * style is a plain copy of the settings; index -1 would only matter inside that branch.
   */
  static LineFormat buildDefaultStyle(DimensionHelper dimensionHelper) {
    return buildStyle(dimensionHelper, -1, 32);
  }

  /**
   * borderMode 8 enables the emboss/engrave branch, with the slot index picking the shade for that
   * side.
   */
  private static LineFormat buildIndexedStyle(StyleSlots stylePack, int index) {
    return buildStyle(stylePack.getSlot(index), index, 8);
  }

  /**
   * Halves each channel with integer division and passes 255 as the first component, so (200, 101,
   * 51) becomes (100, 50, 25).
   */
  private static Color2 dimmedColor(Color2 color) {
    return new Color2(255, (color.getRed() / 2), (color.getGreen() / 2), (color.getBlue() / 2));
  }

  /**
   * Light colors get the fixed medium gray; every other case, including settings with no color,
   * gets the halved color.
   */
  private static Color2 borderColorOf(DimensionHelper dimensionHelper) {
    if (dimensionHelper.hasColor() && dimensionHelper.getColor().isLight()) {
      return mediumGray;
    }
    return dimmedColor(dimensionHelper.getColor());
  }

  /**
   * Dark colors are replaced by the fixed light gray; all others are returned unchanged.
   */
  private static Color2 opaqueOrDefault(Color2 inputColor) {
    return inputColor.isDark() ? lightGray : inputColor;
  }

  /**
   * A null helper yields a default LineFormat. Otherwise color, width, spacing, shadow and style
   * are copied, and the selected flag only when the style is non-zero. Only borderMode 8 or 16
   * combined with style 26 or 27 changes the result further: the style becomes 1 and the color
   * depends on the side index.
   */
  static LineFormat buildStyle(DimensionHelper dimensionHelper, int index, int borderMode) {
    LineFormat lineFormat = new LineFormat();
    if (dimensionHelper == null) {
      return lineFormat;
    }

    lineFormat.setColor(dimensionHelper.getColor());
    lineFormat.setWidth(dimensionHelper.getWidth());
    lineFormat.setSpacing(dimensionHelper.getSpacing());
    lineFormat.setShadow(dimensionHelper.getShadow());
    lineFormat.setStyle(dimensionHelper.getStyle());
    if (dimensionHelper.getStyle() != 0) {
      lineFormat.setSelected(dimensionHelper.isSelected());
    }

    boolean borderMode16Or8 = (borderMode == 16) || (borderMode == 8);
    if (borderMode16Or8) {
      int style = dimensionHelper.getStyle();
      if (style == 26 || style == 27) {
        // The emboss/engrave effect is drawn by the two side shades on a single line.
        lineFormat.setStyle(1);
        Color2 borderColor = borderColorOf(dimensionHelper);
        Color2 fallback = opaqueOrDefault(dimensionHelper.getColor());
        // decides which of the two shades goes to sides 0/2 and which to sides 1/3
        boolean doubleBorder = (borderMode == 16) == ((dimensionHelper.getStyle() == 26));
        Color2 result;
        if (doubleBorder) {
          result = fallback;
        } else {
          result = borderColor;
          borderColor = fallback;
        }
        // An index outside 0..3 keeps the color copied from the settings, so only real side slots
        // get one of the two shades.
        switch (index) {
          case 2:
          case 0:
            borderColor = result;
            break;
          case 1:
          case 3:
            break;
          default:
            borderColor = lineFormat.getColor();
            break;
        }
        lineFormat.setColor(borderColor);
      }
    }

    return lineFormat;
  }

  /**
   * A null spacing gives an empty descriptor. Otherwise weight becomes texture, start becomes
   * foreground and end becomes background.
   */
  static BorderDescriptor createTextStyle(Spacing spacing) {
    BorderDescriptor descriptor = new BorderDescriptor();
    if (spacing != null) {
      descriptor.setTexture(spacing.getWeight());
      descriptor.setForeground(spacing.getStart());
      descriptor.setBackground(spacing.getEnd());
    }
    return descriptor;
  }

  /**
   * The page position is in thousandths and goes through setOrigin. The clip rectangle starts at
   * the local origin, because the frame itself is already translated.
   */
  static Options createRootLayer(LayoutEntity page, boolean flag) {
    Options frame = new Options();
    setOrigin(frame, page.getX(), page.getY());
    if (flag) {
      addClip(frame, new IntRect(0, 0, page.getWidth(), page.getHeight()));
    }
    return frame;
  }

  /**
   * Sides are passed as left, top, right, bottom, the same order addRectangle gets everywhere else
   * in this class.
   */
  static Options buildBorderFrame(BorderFrame borderFrame) {
    EdgeListBuilder builder = new EdgeListBuilder(3);
    builder.resetToTop();
    builder.addRectangle(borderFrame.getBounds(), borderFrame.getLeft(), borderFrame.getTop(),
        borderFrame.getRight(), borderFrame.getBottom());
    return builder.build();
  }

  /**
   * The transform is created only when missing, so repeated calls add up their translations. For
   * example, x = 72000 moves the frame by 72.0.
   */
  static void setOrigin(Options frame, int x, int y) {
    if (frame.getTransform() == null) {
      frame.setTransform(new FloatMatrix());
    }
    frame.getTransform().translate(x / 1000f, y / 1000f, 0);
  }

  /**
   * The integer rectangle is encoded by CoordinateCodec before it is turned into the clip path.
   */
  static void addClip(Options frame, IntRect intRect) {
    frame.setClipPath(PathSegments.fromRect(CoordinateCodec.encodeRect(intRect)));
  }

  /**
   * Both lists are always replaced with new ones, even when the node type causes nothing to be
   * collected. Only node types 2048, 1024, 16 and 2 are walked. Each collectPart call consumes a
   * whole group and returns the node after it, so the loop ends when that is null; any part that
   * is not type 32 or 8 throws.
   */
  static void collectLayers(CompositeLayoutEntity page, ArrayAccessor<ArrayList<Document>> rootDrawables,
      ArrayAccessor<ArrayList<Document>> backgroundDrawables) {
    rootDrawables.set(new ArrayList<>());
    backgroundDrawables.set(new ArrayList<>());
    LayoutEntity part;

    switch (page.getNodeType()) {
      case 2048:
      case 1024:
      case 16:
      case 2:
        part = page.getFirstChild();
        // The children in text order along the flow links, as collectDrawables walks them: lines and
        // columns keep the last one in the text as firstChild.
        while (part != null && part.getPreviousNode() != null && part.getPreviousNode().getParent() == page) {
          part = part.getPreviousNode();
        }
        while (part != null) {
          part = collectPart(part, rootDrawables.get(), backgroundDrawables.get());
        }
        break;
      default:
        break;
    }
  }

  /**
   * An ancestor must exist and must be either the page root (type 2048) or a BlockBox, since
   * both casts assume it. The negative x moves the clip's left edge back to the container's edge.
   */
  static IntRect createClipRect(LayoutEntity node, int pageHeight) {
    // With a block ancestor, the clip is as wide as the column frame and starts at minus the
    // node's offset found with computeOffsetTo(node, 1, ...). With the page root, the width is the
    // larger of the node and page widths. For example, an offset of 5000 gives a clip starting at
    // x = -5000.
    LayoutEntity result = node.getAncestorWithFlag(2049);
    if (result.getNodeType() != 2048) {
      BlockBox blockLayout = (BlockBox) result;
      TextColumnLayout container = (TextColumnLayout) blockLayout.getColumnLayout();
      ParagraphProperties4 props = (ParagraphProperties4) container.getProperties();
      int pageWidth = props.getFrameWidth();
      int leftMargin = (int) LayoutEntity.computeOffsetTo(node, 1, false, false);
      return new IntRect(-leftMargin, 0, pageWidth, pageHeight);
    }
    CompositeLayoutEntity pageRoot = (CompositeLayoutEntity) result;
    int leftEdge = (int) LayoutEntity.computeOffsetTo(node, 2048, false, false);
    return new IntRect(-leftEdge, 0, Math.max(node.getWidth(), pageRoot.getWidth()), pageHeight);
  }

  /**
   * The owner box is updated before any cell rectangle is read. Cells from startCell onward are
   * stacked: each rectangle's y is shifted by the running offset, which then becomes that
   * rectangle's maxY. For example, with offset 0 and cells at y 0 height 10 and y 2 height 5, the
   * second cell lands at 12 and the offset ends at 17. The walk stops after the first cell marked
   * last.
   */
  static void collectRanges(GroupLayer startCell, EdgeListBuilder builder, float offset) {
    Paragraph paragraph = (Paragraph) startCell.getParent();
    LayoutBox layoutBox = (LayoutBox) paragraph.getOwner();
    layoutBox.update();
    GroupLayer currentCell = startCell;
    while (currentCell != null) {
      Rectangle rect = LayoutMath3.getCellRect(currentCell);
      rect = new Rectangle(rect.getX(), rect.getY() + offset, rect.getWidth(), rect.getHeight());
      offset = rect.getMaxY();
      CellPainter.addCellBorders(builder, currentCell, rect);
      builder.resetToTop();
      if (currentCell.isLast()) {
        break;
      }
      currentCell = LayoutUtil.nextSibling(currentCell);
    }
  }

  /**
   * The borders of the given slots (0 bottom, 1 left, 2 right, 3 top) as line formats, in the
   * order the slots are given.
   */
  private static LineFormat[] collectBorders(ParagraphProperties4 props, int... slots) {
    // The array has one entry per requested slot; with no slots it is empty.
    LineFormat[] borders = new LineFormat[slots.length];
    for (int i = 0; i < slots.length; i++) {
      borders[i] = buildIndexedStyle(props.getBorders(), slots[i]);
    }
    return borders;
  }

  /**
   * Returns null when the block does not match the border mode, or when none of its sides has a
   * border. Mode 0 accepts every block, mode 1 only the container's first child, and mode 2 every
   * block but that first child. Slots 1, 3, 2 and 0 are passed so that sides arrive as left, top,
   * right, bottom.
   */
  static BorderFrame computeBounds(BlockBox layout) {
    TextColumnLayout container = (TextColumnLayout) layout.getColumnLayout();
    ParagraphProperties4 props = (ParagraphProperties4) container.getProperties();
    int alignment = props.getBorderMode();
    boolean alignedLast = (alignment == 0)
        || ((alignment == 1 && container.getFirstChild() == layout))
        || ((alignment == 2) && container.getFirstChild() != layout);
    BorderFrame rect = new BorderFrame(collectBorders(props, 1, 3, 2, 0));
    if (!alignedLast || !rect.hasBorders()) {
      return null;
    }
    rect.setFill(props.getShading());
    // Page borders in front of the text (section key 2230), which LayoutConverter keeps in the
    // suppress-line-numbers slot of the page setup.
    rect.setAppend(props.isSuppressLineNumbers());
    // In frame mode the bounds are the frame inset by the border widths. For example, frameWidth
    // 600000 with left width 2 and right width 3 gives x 2 and width 595.
    if (props.getFrameMode() != 0) {
      float paddingLeft = props.getBorders().getSlot(1).getWidth();
      float paddingRight = (props.getFrameWidth() / 1000f) - props.getBorders().getSlot(2).getWidth();
      float paddingTop = props.getBorders().getSlot(3).getWidth();
      float paddingBottom = (props.getFrameHeight() / 1000f) - props.getBorders().getSlot(0).getWidth();
      Rectangle rectangle = new Rectangle(paddingLeft, paddingTop, paddingRight - paddingLeft, paddingBottom - paddingTop);
      rect.setBounds(rectangle);
    } else {
      // Without frame mode, the block's extent is pushed out on each side by that side's border
      // distance, in thousandths, before converting to floats.
      float x1 = (layout.getX() - props.getBorders().getSlot(1).getDistance()) / 1000f;
      float x2 = (layout.getRight() + props.getBorders().getSlot(2).getDistance()) / 1000f;
      float firstLineTop = (((container.getOptions().usesFirstLine()) && (layout.getFirstChild() != null))
          ? layout.getFirstChild().getY()
          : layout.computeRightLimit(false));
      float y1 = (firstLineTop - props.getBorders().getSlot(3).getDistance()) / 1000f;
      float lastLineBottom = (((container.getOptions().usesLastLine()) && (layout.getLastChild() != null))
          ? layout.getLastChild().getBottom()
          : layout.computeLeftLimit(false));
      float y2 = (lastLineBottom + props.getBorders().getSlot(0).getDistance()) / 1000f;
      rect.setBounds(new Rectangle(x1, y1, x2 - x1, y2 - y1));
    }
    return rect;
  }

  /**
   * Returns the top and height as a Point22, or ZERO when the run has no visual height. Every span
   * other than the one findRunOfType(true, true) returns gets a height of 0.001. For
   * bottom-aligned runs the top moves by lineBottom minus the height, so top 10, bottom 20 and
   * height 4 give a top of 26.
   */
  static Point22 computeLineHeight(Span span, float lineTop, float lineBottom) {
    Point22 result;
    LayoutRun layoutRun = (LayoutRun) span.getParent();
    float visualHeight = layoutRun.getVisualHeight() / 1000.0F;
    if (visualHeight <= 0.0F) {
      result = Point22.ZERO;
    } else {
      boolean isLastSpan = (span == layoutRun.findRunOfType(true, true));
      if (!isLastSpan) {
        visualHeight = 0.001F;
      }
      if (layoutRun.isBottomAligned()) {
        lineTop += (lineBottom - visualHeight);
      }
      result = new Point22(lineTop, visualHeight);
    }
    return result;
  }

  static void createPainterBorders(Paragraph paragraph, float x, float y, EdgeListBuilder builder) {
    if (!((LayoutBox) paragraph.getOwner()).hasBorders()) {
      return;
    }
    LayoutBox layoutBox = (LayoutBox) paragraph.getOwner();
    ViewSettings renderSettings = layoutBox.getStyle();
    StyleSlots stylePack = renderSettings.getBorders();
    // The height starts at the paragraph height and loses the bottom border's total width. For
    // example, 50000 with a bottom width of 1.5 gives 48.5.
    float lineStart = (paragraph.getHeight() / 1000f);
    LineFormat lineFormat = LineFormat.defaultInstance;

    if (paragraph.hasBottomBorder()) {
      lineFormat = buildIndexedStyle(stylePack, 0);
      lineStart -= lineFormat.getTotalWidth();
    }

    LineFormat lineFormat2 = LineFormat.defaultInstance;
    // A continuation paragraph draws no top border, so a box split across parts gets its top
    // border only once.
    if (paragraph.hasTopBorder() && !paragraph.isContinuation()) {
      lineFormat2 = buildIndexedStyle(stylePack, 3);
    }

    float paragraphEnd = (paragraph.getWidth() / 1000f);
    Rectangle bounds = new Rectangle(x, y, paragraphEnd, lineStart);
    builder.addRectangle(bounds, buildIndexedStyle(stylePack, 1), lineFormat2, buildIndexedStyle(stylePack, 2), lineFormat);
  }

  /**
   * Handles one group of consecutive line runs (node type 32) and returns the first node after it.
   * lastItem is set true at the start of each pass and turned back to false only when the next
   * node is another type-32 run. Shading goes to rootDrawables, while range drawables and borders
   * go to backgroundDrawables.
   */
  private static LayoutEntity collectLineItems(LayoutEntity lineItem,
      ArrayList<Document> backgroundDrawables, ArrayList<Document> rootDrawables) {
    EdgeListBuilder builder = new EdgeListBuilder(2);
    LayoutEntity nextNode = lineItem;

    // runs on while the following node is another line item
    boolean lastItem = false;
    while (!lastItem) {

      LineDecoration event = new LineDecoration(nextNode);
      boolean includeDecoration = event.hasShading();
      lastItem = true;
      boolean includeEdges = includeDecoration && (event.getShadingAreas().size() > 0);
      if (includeEdges) {
        LayoutRun layoutRun = ((LayoutRun) nextNode);
        Span underlineSpan = layoutRun.getFirstSpan();
        int autoUnderline = underlineSpan.getEffects();
        boolean isPlainText = !underlineSpan.getState().isDefault()
            && underlineSpan.getCharacterProperties().isHighlighted()
            && Utils31.isTextEffect(underlineSpan.getEffects())
            && (((TextStyle2) underlineSpan.getTableContext().getProperties()).getLineMode() == 2);
        boolean hasBrush = Utils31.isBrushEffect(autoUnderline) && Utils31.isFillEffect(autoUnderline);

        if (nextNode.getParent() instanceof GroupLayer) {
          Casts.cast(nextNode.getParent(), GroupLayer.class).prepare();
        }

        // Shading areas are skipped when the first span has both the brush and the fill effect, or
        // when it matches the highlighted text-effect case with line mode 2.
        if (!hasBrush && !isPlainText) {
          for (int idx = 0; idx < event.getShadingAreas().size(); ++idx) {
            PathElement shading = ShapeFillFactory.createShading(event.getShadingAreas().get(idx), event.getShading());
            if (shading != null) {
              rootDrawables.add(shading);
            }
          }
        }
      }

      for (TextRange2 range : event.getRanges()) {
        Document drawable = CellPainter.createRangeDrawable(range.getStartPoint(), range.getEndPoint());
        backgroundDrawables.add(drawable);
      }

      boolean allowCustomBorder = true;
      if (event.hasBorder()) {
        builder.resetToTop();
        builder.addRectangle(event.getBorderRect(), event.getLeftBorder(), event.getTopBorder(),
            event.getRightBorder(), event.getBottomBorder());
        // When this border merges with the next run, the built frame is held back so that both
        // runs' rectangles share one builder; the last run of the group always flushes it.
        allowCustomBorder = !event.mergesWithNext();
      }

      // The walk moves on from the first run of the current run's group, so runs grouped with it
      // are not visited again.
      nextNode = ((LayoutRun) nextNode).findFirstInGroup().getNextNode();
      if (nextNode != null && nextNode.getNodeType() == 32) {
        lastItem = false;
      }
      if (builder.hasNodes() && (allowCustomBorder || lastItem)) {
        backgroundDrawables.add(builder.build());
      }
    }

    return nextNode;
  }

  static ArrayList<Document> collectPageItems(CompositeLayoutEntity page) {
    ArrayList<Document> drawables = new ArrayList<>();
    collectDrawables(drawables, page);
    return drawables;
  }

  /**
   * The painter gets the node's alpha, then every shading layer that addDecorations finds.
   */
  static Painter createPainter(LayoutEntity layoutNode, DrawCommand2 command) {
    int alpha = layoutNode.getAlpha();
    Painter painter = new Painter(command, alpha);
    addDecorations(layoutNode, painter);
    return painter;
  }

  /**
   * The parent container's shading is added first. A type-64 span with non-empty format settings
   * adds only those settings and stops. Otherwise the owner chain is climbed until it ends,
   * nearest owner first, and each owner of kind 16 or 32 with non-empty shading adds one layer;
   * all other kinds are skipped.
   */
  private static void addDecorations(LayoutEntity layoutNode,
      Painter painter) {
    // The owners are the layout boxes of the model: kind 32 paragraph, 16 cell.
    CellIterable currentNode = layoutNode.getContainer();
    Spacing spacing;

    if (layoutNode.getParent() instanceof CompositeLayoutEntity) {
      CompositeLayoutEntity container = (CompositeLayoutEntity) layoutNode.getParent();
      if (container.getShading() != null) {
        painter.addShading(container.getShading());
      }
    }

    boolean walkOwners;
    // A span's own run shading is its run style's format settings.
    if (layoutNode.getNodeType() == 64 && !((Span) layoutNode).getDocument().getFormatSettings().isEmpty()) {
      Span span = (Span) layoutNode;
      spacing = span.getDocument().getFormatSettings();
      painter.addShading(createTextStyle(spacing));
      walkOwners = false;
    } else {
      walkOwners = true;
    }

    if (walkOwners) {
      // every shaded owner up the chain adds its own layer
      while (true) {
        CellIterable owner = currentNode.getParent();
        currentNode = owner;
        if (currentNode == null) {
          return;
        }
        int kind = owner.getKind();
        if (kind != 16) {
          if (kind != 32) {
            continue;
          }
          ContainerBox box = (ContainerBox) currentNode;
          TextStyle2 stl = (TextStyle2) box.getProperties();
          // The paragraph shading (Spacing) is kept in the style's border slot.
          if (stl.getBorder().isEmpty()) {
            continue;
          }
          spacing = stl.getBorder();
        } else {
          LayoutNode5 textNode = (LayoutNode5) currentNode;
          TextProperties2 textProperties = (TextProperties2) textNode.getProperties();
          if (textProperties == null || textProperties.getShading().isEmpty()) {
            continue;
          }
          spacing = textProperties.getShading();
        }
        painter.addShading(createTextStyle(spacing));
      }
    }
  }

  /**
   * Both branches consume a whole group and return the node after it, which keeps collectLayers'
   * loop advancing.
   */
  private static LayoutEntity collectPart(LayoutEntity part,
      ArrayList<Document> backgroundDrawables, ArrayList<Document> rootDrawables) {
    switch (part.getNodeType()) {
      case 32:
        return collectLineItems(part, backgroundDrawables, rootDrawables);
      case 8:
        return collectTextBlocks((Paragraph) part, backgroundDrawables, rootDrawables);
      default:
        throw new IllegalStateException("Invalid part '" + part.getClass().getName() + "' in container '" +
            part.getParent().getClass().getName() + "'.");
    }
  }

  /**
   * Consumes consecutive type-8 paragraphs whose owner boxes share the same TextBlockNode owner,
   * and returns the first node that breaks the run. A bordered paragraph gets its own border
   * frame, a content shading and one frame per cell, each translated by that paragraph's position.
   * Cells of paragraphs without borders are collected in the shared builder instead.
   */
  private static LayoutEntity collectTextBlocks(Paragraph paragraph,
      ArrayList<Document> backgroundDrawables, ArrayList<Document> rootDrawables) {
    EdgeListBuilder builder = new EdgeListBuilder(0);
    LayoutEntity currentNode = paragraph;

    while (true) {
      Paragraph currentParagraph = (Paragraph) currentNode;
      boolean hasBorder = ((LayoutBox) currentParagraph.getOwner()).hasBorders();
      if (hasBorder) {
        float borderWidth = currentParagraph.getX() / 1000.0F;
        float borderHeight = currentParagraph.getY() / 1000.0F;
        EdgeListBuilder borderBuilder = new EdgeListBuilder(0);
        createPainterBorders(currentParagraph, 0.0F, 0.0F, borderBuilder);
        addToList(backgroundDrawables, borderBuilder, borderWidth, borderHeight);
        addBackgroundItem(rootDrawables, currentParagraph, borderWidth, borderHeight);
      }

      LayoutStrategy children = LayoutStrategy.create(currentParagraph);
      while (children.hasNext()) {
        GroupLayer child = (GroupLayer) children.next();
        // The row's end node holds only the end-of-row mark: it has no borders of its own.
        if (child.isEndMarker()) {
          continue;
        }
        if (hasBorder) {
          EdgeListBuilder childBuilder = new EdgeListBuilder(0);
          int alignment = (((LayoutNode5) child.getBlock()).getBorderMode());
          // Border mode 0 always uses the cell's own rectangle, mode 1 only in the first part and
          // mode 3 only in the last part. Otherwise, in the last part or in mode 1, the stacked
          // ranges from collectRanges are used; any other case adds no cell borders.
          boolean useCellRect = (alignment == 0) || ((alignment == 1) && ((Paragraph) child.getParent()).isFirstPart()) ||
              ((alignment == 3) && ((Paragraph) child.getParent()).isLastPart());
          if (useCellRect) {
            CellPainter.addCellBorders(childBuilder, child, LayoutMath3.getCellRect(child));
          } else if (((Paragraph) child.getParent()).isLastPart() || (alignment == 1)) {
            collectRanges(child, childBuilder, 0.0F);
          }
          addToList(backgroundDrawables, childBuilder, currentParagraph.getX() / 1000.0F,
              currentParagraph.getY() / 1000.0F);
        } else {
          CellPainter.addCell(builder, child);
        }
      }

      currentNode = currentNode.getNextNode();
      if (currentNode == null || currentNode.getNodeType() != 8) {
        break;
      }

      TextBlockNode nextTextBlock = (TextBlockNode) ((LayoutBox) ((Paragraph) currentNode).getOwner()).getOwner();
      if (nextTextBlock != (TextBlockNode) ((LayoutBox) currentParagraph.getOwner()).getOwner()) {
        break;
      }

      builder.resetToTop();
    }

    // Cells from all merged paragraphs without borders are translated together by the first
    // paragraph's position.
    addToList(backgroundDrawables, builder, paragraph.getX() / 1000.0F, paragraph.getY() / 1000.0F);
    return currentNode;
  }

  /**
   * Skips a null build result. Otherwise the translation is composed onto any existing transform,
   * and a transform is created first when there is none.
   */
  private static void addToList(ArrayList<Document> backgroundDrawables, EdgeListBuilder builder, float x, float y) {
    Options frame = builder.build();

    if (frame != null) {
      if (frame.getTransform() == null) {
        frame.setTransform(new FloatMatrix());
      }

      frame.getTransform().translate(x, y, 0);
      backgroundDrawables.add(frame);
    }
  }

  /**
   * Shades the paragraph's content rectangle with the template from its owner box's style. A null
   * shading is dropped, and any other is moved to the paragraph's position.
   */
  private static void addBackgroundItem(ArrayList<Document> rootDrawables, Paragraph paragraph, float x, float y) {
    LayoutBox layoutBox = (LayoutBox) paragraph.getOwner();
    ViewSettings renderSettings = layoutBox.getStyle();
    BorderDescriptor descriptor = renderSettings.getRootInfo().toTemplate();
    PathElement shading = ShapeFillFactory.createShading(LayoutMath.getContentRect(paragraph), descriptor);
    if (shading != null) {
      if (shading.getTransform() == null) {
        shading.setTransform(new FloatMatrix());
      }

      shading.getTransform().translate(x, y, 0);
      rootDrawables.add(shading);
    }
  }

  static void collectDrawables(ArrayList<Document> drawables, CompositeLayoutEntity origin) {
    // The children in text order along the flow links, only while they stay in origin: lines and
    // columns keep the last one in the text as firstChild, so the walk first goes back to the
    // child with no flow neighbour before it in origin.
    LayoutEntity first = origin.getFirstChild();
    while (first != null && first.getPreviousNode() != null && first.getPreviousNode().getParent() == origin) {
      first = first.getPreviousNode();
    }
    // The walk stops at the first node outside origin, and blocks with no drawable are skipped.
    for (LayoutEntity block = first; block != null && block.getParent() == origin; block = block.getNextNode()) {
      Document drawable = block.getAps();
      if (drawable != null) {
        Lists.addAndGetIndex(drawables, drawable);
      }
    }
  }
}
