/*
 * Turns one page's layout runs into drawing commands on a Painter. beginPage either moves the
 * origin or opens a page group, then queues a line-number label. Text runs are queued through
 * addLine and drawn by flushLines in three passes: backgrounds and field state, then the text
 * inside annotation groups, then underlines, merged borders and line boxes. Floating shapes,
 * rules, checkboxes, form fields, dividers and line-end marks each call flushLines first, so
 * queued text is drawn before them. endPage draws what is left, closes the page, draws the pending
 * commands, margins and page borders, and drops the per-page state, so calls belong between
 * beginPage and endPage.
 */
package app.layout2;

import app.core.AnimatedShape;
import app.core.ArrayUtils;
import app.core.BaseFont;
import app.core.Buffer2;
import app.core.Casts;
import app.core.Color2;
import app.core.ColorOperator;
import app.core.ColorDefaults;
import app.core.Document;
import app.core.DrawCommand2;
import app.core.FloatMatrix;
import app.core.FloatPacker;
import app.core.FontLayout;
import app.core.FontMapper;
import app.core.FontNameKey;
import app.core.HslColor;
import app.core.Lists;
import app.core.NamedValue3;
import app.core.OpacityGroup;
import app.core.Options;
import app.core.PackedPoint;
import app.core.PackedSize;
import app.core.PathElement;
import app.core.PathSegments;
import app.core.PathUtils;
import app.core.Rectangle;
import app.core.SequenceConstants;
import app.core.StreamUtil;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.StrokeStyle;
import app.core.StyledText;
import app.core.StyledTextRun;
import app.core.SymbolText;
import app.core.TaggedBytes;
import app.core.Template;
import app.core.TextShape;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Draws the runs, shapes, form fields and marks of one page through a {@link Painter}.
 */
final class PageRenderer {
  private Painter canvas;      // all drawing commands are forwarded to this class
  /**
   * Supplies the group command that wraps each drawing pass, sees every run through visitText, and
   * keeps the stack of annotation boxes that is pushed and popped around named runs and floating
   * shapes.
   */
  private ElementVisitor3 painter;
  /**
   * Collects border rectangles of consecutive bordered runs; addShadow resets it when it is empty
   * and flushes it to the painter when a run marks the bottom of the bordered block.
   */
  private EdgeListBuilder shadowCache;
  /**
   * Receives every run in finishAnnotation; finishPage draws any run it still holds open inside
   * one last visitor group.
   */
  private BorderRunMerger tracker;
  /**
   * When set, the linked children of runs that support the feature are drawn in reverse order and
   * combo fields are laid out right to left; when clear, renderRun reverses the text and code runs
   * of such runs itself.
   */
  private boolean rightToLeft;
  private FontResolver fontProvider;
  /**
   * Cleared while an annotation group is open, so buildFieldLayout returns null for runs inside it
   * and they get no box of their own; endAnnotation sets it again.
   */
  private boolean commentsEnabled = true;
  /**
   * Page being drawn; set by beginPage and cleared by endPage, and addShadow adds no borders while
   * it is null.
   */
  private ObjectLayout section;
  private ArrayList<TextRunBase> lines;  // runs waiting to be drawn
  /**
   * Created empty by beginPage, drawn by flushPendingDocs during endPage, then set to null.
   */
  private ArrayList<Document> floatingElements;     // commands drawn when the page ends
  private ArrayList<Document> deferredElements;    // underlines handed to the next drawn floating shape

  /**
   * Stores the collaborators and creates the edge builder and the run merger, which writes to the
   * same painter; the per-page lists stay null until beginPage.
   */
  PageRenderer(Painter canvas, ElementVisitor3 layoutHandler, FontResolver fontProvider, boolean rightToLeft) {
    this.canvas = canvas;
    this.painter = layoutHandler;
    shadowCache = new EdgeListBuilder(1);
    tracker = new BorderRunMerger(this.canvas);
    this.rightToLeft = rightToLeft;
    this.fontProvider = fontProvider;
  }

  /**
   * Maps a leader style number to its fill character; 3 and 4 both give the underscore, and any
   * other value gives 0, which drawListNumber treats as no leader.
   */
  private static char bulletChar(int i) {
    switch (i) {
      case 1:   return '.';
      case 2:   return '-';
      case 3:
      case 4:   return '_';
      case 5:   return '\u2219';
      default:
        return 0;
    }
  }

  /**
   * Fills a tab span's cached width with as many leader characters as fit and pushes the row right
   * by the leftover width. Example: width 36000 and character width 5000 give 7 characters (35000)
   * and a remainder of 1000 / 1000 = 1.0 added to the start X, so the row ends at 36000.
   */
  private void drawListNumber(CellNode cell) {
    char bullet = bulletChar(cell.getSpan());
    if (bullet == 0) {
      return;
    }
    int width = cell.getTarget().getCachedWidth();
    int index = cell.getCharFormat().measure(String.valueOf(bullet));
    int charWidth = cell.getTarget().computeWidth(index, 1);

    Span marker = cell.getTarget();
    if (charWidth == 0) {
      // the run's font gives the character no width, measure it with a field span instead
      cell.getTarget().reset();
      marker = NodeSpanBuilder.createSpan(12803, null, 0, null);

      // The copied style keeps the run's formatting but moves the marker by -0.75 of the run
      // height, truncated to int (height 12 gives -9), and clears flag 1024.
      RunStyle spanProps = RunStyle.copyOf(cell.getTarget().getDocument());
      spanProps.setYOffset((int) (cell.getTarget().getHeight() * -0.75F));
      spanProps.setFlag1024(false);
      marker.setDocument(RunStyle.resolveOwner(spanProps));
      marker.setParent(cell.getTarget().getParent());
      // Reset once the style and parent are attached, before computeWidth measures one character
      // of the replacement span.
      marker.reset();
      charWidth = marker.computeWidth(index, 1);
    }
    int count = width / charWidth;

    float remainder = width % charWidth / 1000.0f;

    String text = StringUtils2.repeat(bullet, count);
    TextRunBase leader = new TextRunBase(marker, text);
    // X is the cached X plus the remainder; Y is kept from the cached position.
    leader.setPosition(PackedPoint.pack(Float.intBitsToFloat((int) cell.getCachedValue()) + remainder, PackedPoint.getY(cell.getCachedValue())));
    drawText(leader);
  }

  /**
   * Queues a run; queued runs are drawn by {@link #flushLines()}.
   */
  final void addLine(TextRunBase run) {
    // lines exists only between beginPage and endPage, so runs can be queued only while a page is
    // open.
    Lists.addAndGetIndex(lines, run);
  }

  /**
   * Draws a field span in three steps: a blank text shape when the visitor is active, a begin or
   * end glyph from the symbol font when field markers are shown in the settings, and then any
   * leader row for the span.
   */
  private void drawFieldMarker(CellNode cell) {
    if (painter.isActive()) {
      drawBlankSpace(cell);
    }

    if (canvas.getSettings().isShowFieldMarkers()) {
      FontLayout font
          = fontProvider.createFont("Wingdings 3", 12.0F, 0);

      // The first run on its line gets the first glyph; any other run gets the second.
      boolean isBegin
          = ((LayoutRun) cell.getTarget().getParent()).isFirstOnLine();
      String marker  = isBegin ? "\uF021" : "\uF022";

      drawCenteredSymbol(cell, marker, font);
    }

    drawListNumber(cell);
  }

  /**
   * First pass for one run: emits the footnote field state, applies the style when asked, then
   * draws the bookmark shading and the fill outline, so these backgrounds come before the text
   * pass in renderLines.
   */
  private void prepareElement(TextRunBase run, boolean applyStyle) {
    beginFieldState(run);

    if (applyStyle) {
      canvas.applyStyle(run.getFontInfo().getLayoutInfo());
    }

    drawBookmark(run);
    drawOutline(run);
  }

  /**
   * Emits a FontNameKey with the type of the matching Labeled element at the run's X. A reference
   * span inside a note story looks up the footnote that owns the story; a footnote span walks down
   * through nested chains to the first item of its note text. Hidden spans, spans without a parent
   * handler and any other span type emit nothing.
   */
  private void beginFieldState(TextRunBase run) {
    Span span = run.getTarget();
    if (span.getParentHandler() == null || span.isHidden()) {
      return;
    }

    boolean handlerLookup
        = (span instanceof SpanReferenceNode && span.getParentHandler() instanceof AbstractSiblingLookup);
    if (!handlerLookup && !(span instanceof FootnoteNode)) {
      return;
    }

    Object target;
    Class<?> targetClass;
    if (handlerLookup) {
      // The note story's owner span: the footnote reference in the main text.
      AbstractStory story = span.getContainer() == null ? null : span.getContainer().getStory();
      target = story == null ? null : Casts.castOrNull(story.getMainStory(), FootnoteNode.class);
      targetClass = Labeled.class;
    } else {
      // The first span of the note's own text: its reference mark.
      AbstractStory notes = ((FootnoteNode) span).getStyleSheet();
      CellIterable first = notes == null ? null : notes.getFirst();
      while (first instanceof NodeChain) {
        first = ((NodeChain) first).getFirst();
      }
      target = first instanceof ContainerBox ? ((ContainerBox) first).getFirstItem() : null;
      targetClass = SpanReferenceNode.class;
    }

    // When any step of either lookup finds nothing, target stays null, the cast gives null and
    // nothing is drawn.
    Labeled handler = (Labeled) Casts.castOrNull(target, targetClass);
    if (handler == null) {
      return;
    }

    String fieldCode = handler.getType();
    // Only the run's X is kept; Y is packed as 0.
    long position = PackedPoint.pack(Float.intBitsToFloat((int) run.getCachedValue()), 0.0F);
    FontNameKey fieldProps = new FontNameKey(canvas.toDevicePoint(position), fieldCode);
    canvas.draw(fieldProps);
  }

  /**
   * Adds the run's cached width to the widths of all neighbouring renderable runs in the same
   * layout on both sides, then divides by 1000. Example: neighbours of 2000 and 3000 around a run
   * of 5000 give 10.0. emitTextRun passes it as the maximum line offset.
   */
  private static float getLineSpan(Span span) {
    int width = span.getCachedWidth();

    for (Span sibling = findPrecedingRun(span); sibling != null; sibling = findPrecedingRun(sibling)) {
      width += sibling.getCachedWidth();
    }

    Span sibling = findFollowingRun(span);
    while (sibling != null) {
      width += sibling.getCachedWidth();
      sibling = findFollowingRun(sibling);
    }

    return width / 1000.0f;
  }

  /**
   * Sums the widths of the renderable same-layout runs before this one, which gives where the run
   * starts inside that stretch. Example: preceding runs of 2000 and 3000 give 5.0.
   */
  private static float getMinOffset(Span span) {
    Span sibling = findPrecedingRun(span);

    int width = 0;
    while (sibling != null) {
      width += sibling.getCachedWidth();
      sibling = findPrecedingRun(sibling);
    }

    return width / 1000.0f;
  }

  /**
   * A named run gets a NamedValue3 with its device box, both names and its alt text; an unnamed
   * run, or any run while an annotation group has comments disabled, gets null.
   */
  private NamedValue3 buildFieldLayout(TextRunBase run) {
    if (run.getName() == null || !commentsEnabled) {
      return null;
    }

    return new NamedValue3(canvas.toDeviceRect(run.getBounds()), run.getName(), run.getSecondaryName(), run.getAltText());
  }

  /**
   * Reports the run to the visitor before it is drawn.
   */
  private void trackElement(TextRunBase run) {
    painter.visitText(run);
  }

  /**
   * Second pass for one run: the visitor sees it, its style is applied, and it is drawn by kind.
   * Tag 12803 is drawn as a field span, surrogate-class tags as replacement symbols when symbol
   * replacement is on, and everything else as text. The style is then restored.
   */
  private void finishElement(TextRunBase run) {
    trackElement(run);
    canvas.applyStyle(run.getFontInfo().getLayoutInfo());

    if (run.getTarget().getTagCode() == 12803) {
      // Runs with this tag are expected to be CellNode instances; the cast throws otherwise.
      drawFieldMarker((CellNode) run);
    } else if (CharClassifier2.isSurrogateClass(run.getTarget().getTagCode())
        && canvas.getSettings().isReplaceSymbols()) {
      renderElement(run);
    } else {
      drawText(run);
    }

    canvas.restoreStyle();
  }

  /**
   * Third pass for one run: draws underlines when the run needs spacing, hands the run to the
   * border merger and adds its border edges. After the style is restored, it boxes non-shape runs
   * with the settings' line box when one is set.
   */
  private void finishAnnotation(TextRunBase run, boolean applyStyle) {
    if (applyStyle) {
      canvas.applyStyle(run.getFontInfo().getLayoutInfo());
    }

    if (run.isSpacingNeeded()) {
      drawUnderlines(run);
    }

    tracker.process(run);

    addShadow(run);

    canvas.restoreStyle();

    // Shape runs are left out here, so they never get the line box.
    if (canvas.getSettings().getLineBox() != null
        && !(run instanceof ShapeRenderer8)) {
      Rectangle coords = canvas.toDeviceRect(run.getBounds());
      canvas.applyBox(coords, canvas.getSettings().getLineBox());
    }
  }

  /**
   * Replaces the text of a few tag codes with a fixed symbol centred in the run's extent; every
   * other code falls back to normal text drawing.
   */
  private void renderElement(TextRunBase run) {
    String text;

    switch (run.getTarget().getTagCode()) {
      case 9747:
      case 10768:
      case 10769:
      case 10770: text = Symbols.degreeSign; break;
      case 10754: text = Symbols.bullet; break;
      case 10782: text = Symbols.blackSquare; break;
      case 10783: text = Symbols.combiningMark; break;
      default:
        drawText(run);
        return;
    }

    drawCenteredSymbol(run, text, run.getCharFormat());
  }

  /**
   * Works out the fill and second colours, the emboss or imprint offset and the optional
   * horizontal scaling, then draws either the run's linked children or the run itself.
   */
  private void drawText(TextRunBase run) {
    CharacterProperties props = run.getFontInfo();
    // An automatic text colour contrasts with dark shading behind it.
    Color2 nonTransparent
        = canvas.toTextColor(run.getFontInfo().getUnderlineColor(), true);
    Color2 shadowColor = foregroundFor(run, nonTransparent);
    Color2 foreground = resolveColor(run, nonTransparent);

    long coords = canvas.toDevicePoint(run.getCachedValue());
    // Emboss moves the main text by -0.8 on both axes and imprint by +0.8; renderShadowed adds its
    // copies around this moved position.
    float shadow
        = props.isEmboss() ? -0.8f : (props.isImprint() ? 0.8f : 0);
    long position = PackedPoint.pack(Float.intBitsToFloat((int) coords) + shadow, PackedPoint.getY(coords) + shadow);

    // Character spacing is used as a width percentage, clamped to at least 1; 100 means no matrix,
    // and 50 gives a scale of 0.5.
    int widthFlag
        = Math.max(1, props.getCharacterSpacing());

    // horizontal scaling around the run's start
    FloatMatrix transform = null;
    if (widthFlag != 100) {
      transform = new FloatMatrix();
      float scaling = widthFlag / 100f;
      transform.translate(-Float.intBitsToFloat((int) position) * scaling, 0, 0);
      transform.scale(scaling, 1, 0);
      transform.translate(Float.intBitsToFloat((int) position) / scaling, 0, 0);
    }

    // A run that has content under the current symbol setting is drawn as its child runs, all
    // shifted by the same amount; otherwise it is drawn as one run.
    if (run.hasContent(canvas.getSettings().isReplaceSymbols())) {
      renderLinkedRuns(run, position, transform, foreground, shadowColor);
    } else {
      renderRun(run, position, transform, foreground, shadowColor);
    }
  }

  /**
   * Does nothing unless the merger still holds an open run; otherwise it flushes that run inside
   * one more visitor group. endPage calls it after its last flushLines.
   */
  private void finishPage() {
    if (!tracker.hasOpenRun()) {
      return;
    }

    DrawCommand2 command = painter.getResult();
    canvas.beginGroup(command);

    tracker.flush();

    canvas.endGroup();
  }

  /**
   * Closes any open group, then opens one for a run with a new name. The group's clip is the run's
   * device box with its names and alt text, the same box is pushed on the visitor, and comments
   * stay disabled until endAnnotation.
   */
  private Options beginAnnotation(TextRunBase run, Options currentGroup) {
    endAnnotation(currentGroup);

    commentsEnabled = false;
    Options node = new Options();

    NamedValue3 box
        = new NamedValue3(canvas.toDeviceRect(run.getBounds()), run.getName(), run.getSecondaryName(), run.getAltText());
    node.setClip(box);

    painter.pushAnnotation(box);
    canvas.beginGroup(node);

    return node;
  }

  /**
   * Null means no group is open and nothing happens. Otherwise it pops the visitor's box, ends the
   * painter group, flushes the annotations and enables comments again, in that order.
   */
  private void endAnnotation(Options node) {
    if (node != null) {
      painter.popAnnotation();
      canvas.endGroup();
      painter.flushAnnotations();

      commentsEnabled = true;
    }
  }

  /**
   * Second pass over the queued runs. Consecutive runs with the same non-null name share one group
   * whose box grows over each of them, a different name starts a new group, and an unnamed run
   * closes the open one. Example: names A, A, null, B give one group for both A runs, none for the
   * null run and one for B.
   */
  private void renderLines() {
    String currentName = null;
    Options annotationNode = null;

    for (TextRunBase run : lines) {
      if (run.getName() != null) {
        if (!StringUtils2.equalsNullSafe(run.getName(), currentName)) {
          annotationNode = beginAnnotation(run, annotationNode);

        } else {
          updateGeometry(run, annotationNode);
        }
      } else {
        endAnnotation(annotationNode);
        annotationNode = null;
      }

      finishElement(run);
      currentName = run.getName();
    }

    // Closes the group left open by the last run, if any.
    endAnnotation(annotationNode);
  }

  /**
   * Goes down through the last child of each nested command until it finds a TextShape; it returns
   * null when a command is empty or its last child is neither a TextShape nor a command.
   */
  private static TextShape findLastShape(DrawCommand2 v) {
    while (true) {
      if (v.size() == 0) {
        return null;
      }

      TextShape shape = Casts.castOrNull(v.getChild(v.size() - 1), TextShape.class);
      if (shape != null) {
        return shape;
      }

      v = Casts.castOrNull(v.getChild(v.size() - 1), DrawCommand2.class);
      if (v == null) {
        return null;
      }
    }
  }

  /**
   * Builds and draws one TextShape at the given position, moved by the offset on both axes. The
   * height is paired with the font size for symbol fonts and synthetic bold, and with the run's
   * ascent otherwise. With an effect builder the drawn command is the wrapped result, and the
   * returned shape is the TextShape found inside it, so the caller can set more properties on it.
   */
  private TextShape emitTextRun(TextRunBase run, Color2 fillColor, Color2 cashBackColor,
      long position, float halftoneDepth, String text, FloatMatrix transform, TextEffectApplier shadowBuilder, CodeRun[] ardCodes) {
    float baseline = run.getTarget().isSymbolFont()
        || run.getCharFormat().isSyntheticBold() ? run.getFontInfo().getFontSizeFloat() : run.getAscent();

    TextShape shape = new TextShape(run.getCharFormat(), fillColor, cashBackColor, PackedPoint.pack(Float.intBitsToFloat((int) position) + halftoneDepth,
            PackedPoint.getY(position) + halftoneDepth), text,
        FloatPacker.pack(run.getExtent(), baseline), (float) run.getScaledWidth(), run.getTarget().isLayoutEnabled(), ardCodes);

    Document v = shape;

    if (transform != null) {
      shape.setCurrent(transform);
      shape.getCurrent().lock();
    }

    if (shadowBuilder != null) {
      // Effects that use line offsets get the run's start inside its stretch of same-layout runs
      // and the stretch's total width; other effects get NaN for both.
      float minOffset
          = shadowBuilder.usesLineOffsets()
          ? getMinOffset(run.getTarget()) : Float.NaN;
      float maxOffset
          = shadowBuilder.usesLineOffsets()
          ? getLineSpan(run.getTarget()) : Float.NaN;

      v = shadowBuilder.applyEffectsWithOffset(shape, minOffset, maxOffset);
      shape = Casts.castOrNull(v, TextShape.class);
      if (shape == null) {
        // When the effects return a group rather than a shape, the text is the last TextShape
        // nested in that group.
        shape = findLastShape((DrawCommand2) v);
      }
    }

    canvas.draw(v);

    return shape;
  }

  /**
   * Strokes a horizontal line at y across the run's remaining width, in the underline colour, 5%
   * of the font size thick (size 12 gives 0.6).
   */
  private void addUnderline(TextRunBase run, float y) {
    long start = PackedPoint.pack(Float.intBitsToFloat((int) run.getCachedValue()), y);
    long end = PackedPoint
        .pack(Float.intBitsToFloat((int) run.getCachedValue()) + run.getRemainingWidth(), y);
    float thicknessWeight
        = run.getFontInfo().getFontSizeFloat() * 0.05f;

    PathElement path
        = PathElement.lineBetween(canvas.toDevicePoint(start), canvas.toDevicePoint(end));
    Document command = path;

    path.setState(new StrokeStyle(canvas.toColor(run.getFontInfo().getUnderlineColor()),
        thicknessWeight));

    // When the span has style metrics, the line is wrapped with their glyph effects.
    if (run.getTarget().getStyleMetrics() != null) {
      command = run.getTarget().getStyleMetrics().buildEffectsForGlyph(path);
    }

    ShapeRenderer8 shape
        = Casts.castOrNull(run, ShapeRenderer8.class);
    // deferredElements is created only when needed, and drawFloatingObject sets it back to null
    // after attaching the list to the shape's context.
    if (shape != null && shape.shouldUseFallback()
        && shape.isFloatingNode()) {
      // handed to the floating shape when it is drawn
      if (deferredElements == null) {
        deferredElements = new ArrayList<>();
      }

      Lists.addAndGetIndex(deferredElements, command);
    } else {
      canvas.draw(command);
    }
  }

  /**
   * Draws a shape after flushing queued text, so that text is drawn before it. The node's matrix
   * translates to the shape position, with the vertical offset subtracted from Y and conversion to
   * device space only when the shape's state is ready. From the inside out, the node is wrapped in
   * an optional embedded-file node, a clip group chosen by node type, the visitor's box group, and
   * an opacity group whose data is a DrawingContext.
   */
  final void drawFloatingObject(ShapeRenderer8 shape) {
    flushLines();

    NamedValue3 box = buildFieldLayout(shape);
    TaggedBytes file = buildEmbeddedFile(shape);

    if (box != null) {
      painter.pushAnnotation(box);
    }

    // Only a ready shape gets the first pass, the third pass and device conversion of its
    // position.
    boolean sealed = shape.isStateReady();
    if (sealed) {
      prepareElement(shape, true);
    }

    long position = shape.getCachedValue();
    Options node = shape.createNode(canvas.getSettings());

    // Subtracts the shape's vertical offset from Y; X is unchanged.
    position = PackedPoint.pack(Float.intBitsToFloat((int) position),
        PackedPoint.getY(position) - shape.getVerticalOffset());

    if (node.getCurrent() == null) {
      node.setCurrent(new FloatMatrix());
    }

    if (sealed) {
      position = canvas.toDevicePoint(position);
    }

    node.getCurrent().translate(Float.intBitsToFloat((int) position), PackedPoint.getY(position), 1);
    node.setClip(box);

    // The clip box keeps its size but moves to the origin, because the node's matrix already
    // carries the translation to the shape's position.
    if (node.getClip() != null) {
      node.getClip().setTransform(new Rectangle(PackedPoint.pack(0.0F, 0.0F),
          node.getClip().getTransform().getSize()));
    }

    // An embedded file becomes the outer node and holds the shape node as its child.
    if (file != null) {
      Options fileNode = new Options();
      fileNode.setClip(file);
      fileNode.addChild(node);
      node = fileNode;
    }

    DrawCommand2 cmd
        = wrapAsGroup(shape, wrapForClip(shape, node));
    OpacityGroup opacity = wrapWithOpacity(cmd);

    DrawingContext context
        = new DrawingContext(shape, opacity, node);
    opacity.setData(context);
    canvas.draw(opacity);

    // Underlines deferred while finishAnnotation runs are attached to this shape's context, so
    // this has to follow that call; the list is then reset so the next shape starts empty.
    if (sealed) {
      finishAnnotation(shape, false);
      if (deferredElements != null) {
        context.setItems(deferredElements);
        deferredElements = null;
      }
    }

    // Balances the push made at the start when the shape had a name.
    if (box != null) {
      painter.popAnnotation();
      painter.flushAnnotations();
    }
  }

  /**
   * Wraps a command in an opacity group with a fixed flag value.
   */
  private static OpacityGroup wrapWithOpacity(Document shell) {
    OpacityGroup group = new OpacityGroup(33554432);
    group.addChild(shell);
    return group;
  }

  /**
   * Returns the OLE content of a node-type-18 shape as a TaggedBytes with the shape's device box,
   * a file name and a MIME type. It returns null when file embedding is off, for any other node
   * type, for a non-OLE shape, when there is no content and when the content is empty.
   */
  private TaggedBytes buildEmbeddedFile(ShapeRenderer8 shape) {
    if (!canvas.getSettings().isEmbedFiles()) {
      return null;
    }

    if (shape.getNode().getNodeType() != 18) {
      return null;
    }

    ChartPart options = (ChartPart) shape.getNode();
    if ((!options.isTypeMinusTwo()) || options.getOleType() != 1
        || options.getOleFormat().getContent() == null) {
      // Shape is not an OLE object or content is not provided
      return null;
    }

    // The buffer is released in finally, even when layout or copying throws.
    byte[] content;
    Buffer2 fragment = new Buffer2();
    try {
      options.getOleFormat().getContent().layoutTo(fragment, options);
      content = StreamUtil.toByteArray(fragment);
    } finally {
      fragment.release();
    }

    if (content.length == 0) {
      return null;
    }

    // The body's content type is used when there is a body; otherwise the type is looked up from
    // the format's value.
    String type
        = (options.getOleFormat().getBody() != null)
        ? options.getOleFormat().getBody().getContentType()
        : OleObjectHelper.mimeTypeForProgId(options.getOleFormat().getValue());

    return new TaggedBytes(canvas.toDeviceRect(shape.getBounds()), content, attachmentName(options.getOleFormat()), type);
  }

  /**
   * Uses the file info's name when one is set; otherwise the text, then the label, then
   * "Attachment". A chosen name without an extension gets the stored extension when there is one.
   */
  private static String attachmentName(DocumentPropertyAccessor data) {
    if (data.getFileInfo() != null && StringUtils3.isNotEmpty(data.getFileInfo().getFileName())) {
      return data.getFileInfo().getFileName();
    }

    String text = data.getText();
    if (!StringUtils3.isNotEmpty(text)) {
      text = data.getLabel();
    }
    if (!StringUtils3.isNotEmpty(text)) {
      text = "Attachment";
    }
    if (!PathUtils.hasExtension(text)
        && StringUtils3.isNotEmpty(data.getExtension())) {
      text = PathUtils.replaceExtension(text, data.getExtension());
    }

    return text;
  }

  /**
   * Node type 17 gets an opacity group with flag 64, and type 18 gets flag 262144, or 64 under
   * legacy layout; any other type is returned unwrapped.
   */
  private static DrawCommand2 wrapForClip(ShapeRenderer8 shape,
      DrawCommand2 v) {
    int type
        = shape.getNode().getNodeType();
    DrawCommand2 group = null;
    switch (type) {
      case 17:
        group = new OpacityGroup(64);
        break;
      case 18:
        if (!shape.getTarget().getDocument().getSettings().isLegacyLayout()) {
          group = new OpacityGroup(262144);
        } else {
          group = new OpacityGroup(64);
        }
        break;
    }

    if (group != null) {
      group.addChild(v);
      return group;
    }

    return v;
  }

  /**
   * Puts the command inside the document of the box that the visitor creates for this shape.
   */
  private DrawCommand2 wrapAsGroup(
      ShapeRenderer8 shape, Document v) {
    DrawCommand2 group = painter.createBox(shape).getDocument();
    group.addChild(v);
    return group;
  }

  /**
   * Steps back over non-renderable siblings to the nearest renderable one. It returns null at the
   * start of the siblings or when that run's layout differs from the span's, so width sums never
   * cross a layout change. Siblings are cast to Span.
   */
  private static Span findPrecedingRun(Span span) {
    LayoutEntity node = span.getPreviousSibling();
    while (true) {
      Span sibling = (Span) node;
      if (sibling == null) {
        return null;
      }
      if (CharClassifier2.isRenderable(sibling.getTagCode())) {
        if (!sibling.getDocument().isSameLayout(span.getDocument())) {
          return null;
        }
        return sibling;
      }
      node = sibling.getPreviousSibling();
    }
  }

  /**
   * Same walk as findPrecedingRun, forward through the next siblings.
   */
  private static Span findFollowingRun(Span span) {
    LayoutEntity node = span.getNextSibling();
    while (true) {
      Span sibling = (Span) node;
      if (sibling == null) {
        return null;
      }
      if (CharClassifier2.isRenderable(sibling.getTagCode())) {
        if (!sibling.getDocument().isSameLayout(span.getDocument())) {
          return null;
        }
        return sibling;
      }
      node = sibling.getNextSibling();
    }
  }

  /**
   * True only when symbol replacement is on and the text contains the control space; renderRun
   * then takes no code runs from the font group.
   */
  private boolean needsReplacement(String str) {
    return canvas.getSettings().isReplaceSymbols()
        && str.contains(ControlChars.charSpace);
  }

  /**
   * With replacement on, a text equal to the control space under the compare mode becomes a single
   * bullet; otherwise every control space in the text is replaced by the bullet. With replacement
   * off the text is returned as is.
   */
  private String replaceSpecialChars(String text) {
    if (!canvas.getSettings().isReplaceSymbols()) {
      return text;
    }
    if (StringUtils2.equalsMode(text,
        ControlChars.charSpace, SequenceConstants.COMPARE_MODE)) {
      return Symbols.bullet;
    }
    return text.replace(ControlChars.charSpace,
        Symbols.bullet);
  }

  /**
   * Rewrites in place each code that SymbolFontMap maps to a non-zero value for the family, and
   * reports whether any code changed.
   */
  private static boolean remapGlyphs(CodeRun[] codes, String familyName) {
    boolean remaped = false;
    for (CodeRun code : codes) {
      for (int i = 0; i < code.getCodes().length; i++) {
        int mapped
            = SymbolFontMap.mapSymbolCode(code.getCodes()[i], familyName);
        if (mapped != 0) {
          code.getCodes()[i] = mapped;
          remaped = true;
        }
      }
    }

    return remaped;
  }

  /**
   * Checks that the code runs' sizes, plus one for each run whose first code is 65536 or more, add
   * up to the text length; it returns false as soon as the sum passes the length. Example: a
   * 3-char text with runs of size 1 and 1, the second starting at or above 65536, gives 1 + 1 + 1
   * = 3, so it fits.
   */
  private static boolean fitsGlyphs(CodeRun[] runs, String text) {
    int count = text.length();
    int lenght = 0;

    for (CodeRun run : runs) {
      lenght += run.size();
      // a code outside the basic plane takes two chars
      if (run.getCodes()[0] >= 65536) {
        run.size();
        lenght++;
      }

      if (count < lenght) {
        return false;
      }
    }

    return count == lenght;
  }

  /**
   * Draws one visible run. It picks the text and optional code runs, and reverses both for shaping
   * when not right to left. It draws emboss, imprint or small-caps copies first and then the main
   * TextShape, and finally sets the field layout, highlight and vertical rotation on that shape.
   */
  private void renderRun(TextRunBase run, long position, FloatMatrix shear,
      Color2 fillColor, Color2 cashBackColor) {
    if (!run.isVisible()) {
      return;
    }

    String text = run.getNormalizedText();
    TextShape shape;
    boolean canShape
        = !rightToLeft && run.supportsFeature();

    CodeRun[] codes = null;
    // Code runs come from the font group only when char mapping is on, the span owns its font and
    // the text needs no control-space replacement; when they don't line up with the text, the text
    // is rebuilt from the codes.
    if (canvas.getSettings().isCharMapped()
        && run.getTarget().isFontOwner()) {
      if (!needsReplacement(run.getNormalizedText())) {
        codes = run.getTarget().getFontGroup()
            .getLayoutRuns(run.getTarget());
        if (!fitsGlyphs(codes, text)) {
          text = CodeRun.encodeAll(codes);
        }
        // Code runs and text are both reversed here, so each code run still lines up with its
        // characters.
        if (codes.length > 1 && canShape) {
          // reverse a copy of the runs
          int length = codes.length;
          CodeRun[] reversed = new CodeRun[length];
          System.arraycopy(codes, 0, reversed, 0, codes.length);
          ArrayUtils.reverseObjects(reversed, length);
          codes = reversed;
        }
      }
    }

    text = replaceSpecialChars(text);
    // Single characters are not reversed.
    if (text.length() > 1 && canShape) {
      text = StringUtils3.reverse(text);
    }

    CodeRun[] glyphs;
    // For collapsible spans, codes laid out from the text are remapped for the render font's
    // family.
    if (run.getTarget().isCollapsible()) {
      if (codes != null) {
        glyphs = codes;
      } else {
        glyphs = run.getTarget().getDocument()
            .getLayoutForRender().layoutGlyphs(text, 0.0F);
      }
      boolean remaped = remapGlyphs(glyphs,
          run.getTarget().getDocument().getLayoutForRender().getFontName());

      // measured codes are kept only when remapping changed them
      if (codes != null || !remaped) {
        glyphs = codes;
      }
    } else {
      glyphs = codes;
    }

    // The copies are drawn before the main text shape.
    paintTextRun(run, position, text, shear, glyphs);

    shape = emitTextRun(run, fillColor,
        cashBackColor, position, 0.0F, text, shear,
        run.getTarget().getStyleMetrics(), glyphs);
    shape.setLayout(buildFieldLayout(run));

    // The highlight rectangle starts at the measured left and at the shape's bottom, with the
    // measured width and the high float of the packed spacing as height; a zero width leaves the
    // shape without a highlight.
    HighlightRange bounds
        = HighlightMeasurer.measure(run.getTarget(),
        shape.getX(), Float.intBitsToFloat((int) shape.getSpacing()));
    if (bounds.getWidth() > 0.0F) {
      Rectangle highlight
          = new Rectangle(bounds.getLeft(),
          shape.getBottom(), bounds.getWidth(),
          FloatPacker.highFloat(shape.getSpacing()));
      shape.setTransform(PathSegments.fromRect(highlight));
    }

    if (run.getTarget().isVerticalFont()) {
      // A vertical face ('@' name) draws its glyphs turned a quarter turn about the run origin.
      FloatMatrix turn = shape.getRotatedTransform();
      turn.rotateAt(90.0F, shape.getPosition(), 1);
      shape.setCurrent(turn);
    }
  }

  /**
   * Draws the extra copies for a run: none when the span has style metrics, two offset copies for
   * emboss or imprint, otherwise one offset copy for small caps.
   */
  private void paintTextRun(TextRunBase run, long position,
      String text, FloatMatrix matrix, CodeRun[] codes) {
    if (run.getTarget().getStyleMetrics() != null) {
      return;
    }

    if (run.getFontInfo().isEmboss()
        || run.getFontInfo().isImprint()) {
      renderShadowed(run, position, text, matrix, codes);

    } else if (run.getFontInfo().isSmallCaps()) {
      renderHiddenRun(run, position, text, matrix, codes);
    }
  }

  /**
   * Both copies take colours from the paragraph background, white when it is transparent: a
   * darkened one and a lightness-adjusted one. Imprint draws the adjusted colour at +0.8 and the
   * dark one at -0.8; emboss swaps them, drawing dark at +0.8 and adjusted at -0.8.
   */
  private void renderShadowed(TextRunBase run, long position,
      String text, FloatMatrix matrix, CodeRun[] codes) {
    float shadow = 0.8f;

    Color2 foreground = backgroundOf(run);
    if (foreground.isTransparent()) {
      foreground = Color2.WHITE;
    }

    Color2 darkFill = darkenColor(foreground);
    Color2 lightFill = adjustColor(foreground);

    Color2 shadowFill;
    if (run.getFontInfo().isImprint()) {
      shadowFill = darkFill;
    } else {
      shadowFill = lightFill;
      lightFill = darkFill;
    }

    emitTextRun(run, lightFill, foregroundFor(run, lightFill),
        position, shadow, text, matrix, null, codes);
    emitTextRun(run, shadowFill, foregroundFor(run, shadowFill),
        position, -shadow, text, matrix, null, codes);
  }

  /**
   * Draws one copy in a colour derived from the background, moved on both axes by 0.042 of the
   * font size; size 24 gives about 1.0.
   */
  private void renderHiddenRun(TextRunBase run, long position,
      String text, FloatMatrix matrix, CodeRun[] codes) {
    Color2 background = backgroundColorOf(run);
    float offset = run.getCharFormat().getSize() * 0.042f;

    emitTextRun(run, background, background, position, offset, text,
        matrix, null, codes);
  }

  /**
   * The shift is how far the device position lies from the run's cached X; each child keeps its
   * own cached X plus that shift and takes the parent's Y. Example: cached X 10 and device X 60
   * give a shift of 50, so a child at 25 is drawn at 75.
   */
  private void renderLinkedRuns(TextRunBase run, long position, FloatMatrix matrix,
      Color2 fillColor, Color2 cashBackColor) {
    float realX = Float.intBitsToFloat((int) position) - Float.intBitsToFloat((int) run.getCachedValue());
    ArrayList<TextRunBase> children = run.getChildren();

    if (rightToLeft && run.supportsFeature()) {
      // Reverses the order in which the children are drawn.
      Collections.reverse(children);
    }

    for (TextRunBase child : children) {
      renderRun(child, PackedPoint.pack(Float.intBitsToFloat((int) child.getCachedValue()) + realX, PackedPoint.getY(position)),
          matrix, fillColor, cashBackColor);
    }
  }

  /**
   * A single underline is offset from the baseline by 0.23 of the font size, or by half the
   * content width / 1000 for an inline shape; double strike draws two lines at 0.18 and 0.28 of
   * the size. Example: size 10 gives 2.3, or 1.8 and 2.8.
   */
  private void drawUnderlines(TextRunBase run) {
    if (run.getFontInfo().isUnderline()) {
      float baseline = PackedPoint.getY(run.getCachedValue());

      ShapeRenderer8 shapeRun
          = Casts.castOrNull(run, ShapeRenderer8.class);
      addUnderline(run, baseline
          - (shapeRun != null && shapeRun.isInlineNode()
          ? shapeRun.getTarget().getMaxContentWidth() / 2 / 1000.0f
          : run.getFontInfo().getFontSizeFloat() * 0.23f));
    } else if (run.getFontInfo().isDoubleStrike()) {
      for (int i = 0; i < underlineOffsets.length; i++) {
        float offset = run.getFontInfo().getFontSizeFloat() * underlineOffsets[i];
        addUnderline(run, PackedPoint.getY(run.getCachedValue()) - offset);
      }
    }
  }

  /**
   * The second colour of a text shape: the font colour for outlined text, transparent otherwise.
   */
  private static Color2 foregroundFor(TextRunBase run, Color2 fontColor) {
    if (run.getFontInfo().isOutline()) {
      return fontColor;
    }
    return Color2.TRANSPARENT;
  }

  /**
   * The fill colour is the font colour, except that outlined text gets transparent, or the
   * paragraph background (white when transparent) when it is also small caps.
   */
  private static Color2 resolveColor(TextRunBase run, Color2 fontColor) {
    CharacterProperties props = run.getFontInfo();
    Color2 foreground = fontColor;

    if (props.isOutline()) {
      if (props.isSmallCaps()) {
        foreground = backgroundOf(run);
        if (foreground.isTransparent()) {
          foreground = Color2.WHITE;
        }
      } else {
        foreground = Color2.TRANSPARENT;
      }
    }

    return foreground;
  }

  /**
   * Grows the open annotation's box to the union with this run's device bounds; node must be the
   * group made by beginAnnotation.
   */
  private void updateGeometry(TextRunBase run, Options node) {
    NamedValue3 curAnnotot
        = (NamedValue3) node.getClip();
    Rectangle newRect = Rectangle.union(curAnnotot.getTransform(),
        canvas.toDeviceRect(run.getBounds()));
    curAnnotot.setTransform(newRect);
  }

  /**
   * Queues a label showing the line run's cached index, styled from the story's border data.
   * Nothing is queued when the line has no TextColumnLayout story, when its paragraph properties
   * suppress line numbers, or when the index is not positive. With auto-fit the label sits at the
   * parent width plus getShading(); otherwise at minus getShading(), its own width and the run's
   * left (shading 18, width 12, left 0 give -30).
   */
  private void drawPageNumber() {
    LayoutRun pageRun = (LayoutRun) section.node;
    // The line's model paragraph box and its story, whose paragraph properties carry the line
    // numbering settings.
    CellIterable box = pageRun.getSession();
    TextColumnLayout column = box == null ? null : Casts.tryCast(box.getStory(), TextColumnLayout.class);
    if (column == null || ((ParagraphProperties4) column.getStyle()).isSuppressLineNumbers()) {
      return;
    }
    if (pageRun.getCachedIndex() <= 0) {
      return;
    }

    TextRun4 str = new TextRun4(Integer.toString(pageRun.getCachedIndex()));
    str.setDocument(
        RunStyle.resolveOwner(column.getStyleData().getBorder()));
    str.setParent(pageRun);

    if (((ParagraphProperties4) column.getStyle()).isAutoFit()) {
      str.setPosition(pageRun.getParent().getWidth()
          + ((ParagraphProperties4) column.getStyle())
          .getShading());
    } else {
      str.setPosition(
          -((ParagraphProperties4) column.getStyle())
              .getShading() - str.getWidth()
              - pageRun.getLeft());
    }

    // Y is the run's layout height minus the label's maximum content width plus its baseline
    // offset.
    str.setY(pageRun.getLayoutHeight() - str.getMaxContentWidth()
        + str.getBaselineOffset());
    addLine(new TextRunBase(str));
  }

  /**
   * Draws text measured in the given font at the run's device position; effects are skipped when
   * there is no builder or when the label is hidden.
   */
  private void drawLabel(TextRunBase run, String text, FontLayout font,
      Color2 fillColor, Color2 cashBackColor, TextEffectApplier shadowBuilder, boolean hide) {
    long size = font.measurePacked(text);
    TextShape shape = new TextShape(font, fillColor, cashBackColor,
        canvas.toDevicePoint(run.getCachedValue()), text, size, 0.0F, false, null, hide);

    canvas.draw(shadowBuilder == null || hide
        ? shape : shadowBuilder.applyAllEffects(shape));
  }

  /**
   * Centres the text horizontally in the run's extent: X + (extent - text width) / 2, so extent 10
   * and width 4 add 3.
   */
  private void drawCenteredSymbol(TextRunBase run, String text, FontLayout font) {
    long size = font.measurePacked(text);
    long position = PackedPoint
        .pack(Float.intBitsToFloat((int) run.getCachedValue()) + (run.getExtent() - Float.intBitsToFloat((int) size)) / 2.0f,
            PackedPoint.getY(run.getCachedValue()));

    TextShape symbol = new TextShape(font, Color2.BLACK,
        Color2.TRANSPARENT, canvas.toDevicePoint(position), text, size, 0.0F);
    symbol.setLayout(buildFieldLayout(run));

    canvas.draw(symbol);
  }

  /**
   * Draws a single space with a new template at the run's device position, carrying the run's
   * field layout.
   */
  private void drawBlankSpace(TextRunBase run) {
    TextShape blank = new TextShape(run.getCharFormat(),
        Template.create(), canvas.toDevicePoint(run.getCachedValue()), " ");

    blank.setLayout(buildFieldLayout(run));
    canvas.draw(blank);
  }

  /**
   * Draws a marker text in 8-point Arial, black on transparent, without effects.
   */
  private void drawBreakMarker(TextRunBase run, String text, boolean hide) {
    FontLayout font = fontProvider.createFont("Arial", 8.0F, 0);

    Color2 fillColor = Color2.BLACK;
    Color2 cashBackColor =
        Color2.TRANSPARENT;
    TextEffectApplier shadowBuilder = null;
    boolean symbolMode = hide;

    drawLabel(run, text, font, fillColor, cashBackColor, shadowBuilder, symbolMode);
  }

  /**
   * Symbol or dingbat fonts are replaced by Times New Roman at the run's half-point size and auto
   * flags; visible marks first get their emboss, imprint or small-caps copies.
   */
  private void drawSymbolBreak(TextRunBase run, String text, boolean hide) {
    FontLayout font = FontMapper.isSymbolOrDingbat(run.getFontInfo().getFontForText())
        ? fontProvider.createFont("Times New Roman", (float) run.getFontInfo().getFontSizeHalfPt(),
        run.getFontInfo().computeAutoFlags()) : run.getCharFormat();
    if (!hide) {
      // Copies are placed at the device-converted position, with no matrix and no code runs.
      paintTextRun(run, canvas.toDevicePoint(run.getCachedValue()), text, null, null);
    }

    Color2 fillColor
        = canvas.toColor(run.getFontInfo().getUnderlineColor());
    Color2 cashBackColor = foregroundFor(run, fillColor);

    drawLabel(run, text, font,
        resolveColor(run, fillColor),
        cashBackColor, run.getTarget().getStyleMetrics(), hide);
  }

  /**
   * Picks one of two glyphs from the symbol font by flag, which the caller passes as the
   * paragraph's bidi setting.
   */
  private void drawCellSymbol(TextRunBase run, boolean flag, boolean hide) {
    FontLayout font = fontProvider.createFont("Wingdings 3", 12.0F, 0);

    String label = flag ? "\uF02A" : "\uF038";
    drawLabel(run, label, font, Color2.BLACK, Color2.TRANSPARENT, null, hide);
  }

  /**
   * Fills the run's device shape rectangle, or its custom shape when it has one, with the run's
   * fill colour; a transparent fill draws nothing.
   */
  private void drawOutline(TextRunBase run) {
    if (run.getFontInfo().getFillColor().isTransparent()) {
      return;
    }

    PathElement path = PathElement.fromRect(
        canvas.toDeviceRect(run.getShapeRect()));
    if (run.hasCustomShape()) {
      path.setPath(PathSegments.fromRect(run.getCustomShapeRect()));
    }

    path.setClip(new ColorOperator(
        run.getFontInfo().getFillColor()));

    canvas.draw(path);
  }

  /**
   * Draws the queued runs in three passes: prepareElement inside one visitor group, renderLines
   * with its own annotation groups, and finishAnnotation inside a second group. The queue is then
   * cleared. A null or empty queue does nothing.
   */
  final void flushLines() {
    if (lines != null && lines.size() != 0) {
      DrawCommand2 command = painter.getResult();
      canvas.beginGroup(command);

      for (TextRunBase run : lines) {
        prepareElement(run, false);
      }

      canvas.endGroup();

      renderLines();

      command = painter.getResult();
      canvas.beginGroup(command);

      for (TextRunBase run : lines) {
        finishAnnotation(run, true);
      }

      canvas.endGroup();

      lines.clear();
    }
  }

  /**
   * Flushes queued text, then emits the field code at its device position when the field is
   * visible under the painter's options.
   */
  final void drawDivider(FieldCodeNode fieldCode) {
    flushLines();

    if (fieldCode.isFieldVisible(canvas.getOptions())) {
      long location = fieldCode.getCachedValue();
      FontNameKey fieldProps = new FontNameKey(canvas.toDevicePoint(location), fieldCode.getFieldCode());
      canvas.draw(fieldProps);
    }
  }

  final void drawLine(RuleNode rule) {
    flushLines();

    Rectangle rect = rule.getRuleBounds();

    float y = rect.getTop() + rect.getHeight() * 0.58F;

    PathElement path = PathElement.lineBetween(canvas.toDevicePoint(PackedPoint.pack(rect.getX(), y)),
        canvas.toDevicePoint(PackedPoint.pack(rect.getRight(), y)));
    path.setState(new StrokeStyle(Color2.BLACK, 0.72F));
    canvas.draw(path);
  }

  /**
   * For a run with a styled border on an open page, adds the run's device rectangle with Y clamped
   * to at least 0 and height to at most the page height. Top and bottom borders are added only on
   * runs that mark the block's top or bottom, and the bottom run flushes the collected edges to
   * the painter.
   */
  private void addShadow(TextRunBase run) {
    LineFormat border
        = run.getFontInfo().getBorders();
    if (border.isStyled() && section != null && run.getTarget().hasLayerFlag()) {
      // A block starts fresh when nothing is collected yet.
      if (!shadowCache.hasNodes()) {
        shadowCache.reset();
      }

      Rectangle bounds = run.getBounds();
      Rectangle clipped
          = new Rectangle(bounds.getX(),
          Math.max(0.0F, bounds.getY()),
          bounds.getWidth(), Math.min(section.getHeight(), bounds.getHeight()));

      shadowCache.addRectangle(
          canvas.toDeviceRect(clipped),
          run.getTarget().isShadowTop() ? border : LineFormat.defaultInstance,
          run.getTarget().isShadowBottom() ? border : LineFormat.defaultInstance,
          border, border);

      if (run.getTarget().isShadowBottom()) {
        shadowCache.flush(canvas);
      }
    }
  }

  /**
   * Starts a new page and queues its page number.
   * @param section - the page to draw
   */
  final void beginPage(ObjectLayout section) {
    this.section = section;

    lines = new ArrayList<>();

    // Keep-together pages open a page group clipped to an empty rectangle, which endPage closes
    // with a pop and endGroup; other pages only move the origin, which endPage sets back to 0.
    LayoutRun pageRun = (LayoutRun) this.section.node;
    if (pageRun.isKeepTogether()) {
      canvas.openPage(this.section.getCachedValue())
          .setTransform(PathSegments.fromRect(Rectangle.EMPTY));
    } else {
      canvas.setOrigin(this.section.getCachedValue());
    }

    floatingElements = new ArrayList<>();

    // The number label is only queued here; it is drawn by the next flushLines.
    drawPageNumber();

    MessageHandler.notifyHandler(this.section.node, 1);

    // Checks for interruption once the page is set up.
    InterruptChecker.check();
  }

  /**
   * Draws what is still queued for the page, then its margins and borders.
   */
  final void endPage() {
    flushLines();

    // Any run the merger still holds is drawn after the last queued text.
    finishPage();

    LayoutRun pageRun = (LayoutRun) section.node;
    if (pageRun.isKeepTogether()) {
      painter.popAnnotation();
      canvas.endGroup();
    } else {
      canvas.setOrigin(0L);
    }

    // Pending commands are drawn after the page group is closed or the origin reset, and before
    // margins and borders.
    flushPendingDocs();

    if (canvas.getSettings().getMargins() != null) {
      canvas.applyBox(
          new Rectangle(section.getLeft(), section.getTop(), section.getWidth(), section.getHeight()),
          canvas.getSettings().getMargins());
    }

    if (canvas.getSettings().getPageBorders() != null) {
      long[] borderFrame = new long[2];

      // The border line runs the page width at top plus layout height / 1000; top 0 and height
      // 720000 give Y 720.
      float y = section.getTop() + ((LayoutRun) section.node).getLayoutHeight() / 1000.0f;
      borderFrame[0] = PackedPoint.pack(section.getLeft(), y);
      borderFrame[1] = PackedPoint
          .pack(section.getLeft() + section.getWidth(), y);

      canvas.applyLines(borderFrame,
          canvas.getSettings().getPageBorders());
    }

    // Per-page state is dropped until the next beginPage; addShadow checks section for null.
    section = null;
    floatingElements = null;
    lines = null;
  }

  /**
   * Offsets of the two double-strike lines, as fractions of the font size.
   */
  private static float[] underlineOffsets = {
      0.18f, 0.28f
  };

  /**
   * Draws the mark that ends a line, a paragraph or a section.
   * @param lineEnd - run to draw
   */
  final void drawParagraphEnd(LineEndNode lineEnd) {
    boolean forced = lineEnd.isForced();
    boolean endNodeHide;

    // For a mark that is not forced: when the visitor is active, end types 0, 1, 3, 4 and 10 first
    // get a blank so the visitor sees the run. Hidden marks, and all marks when formatting marks
    // are off, are then skipped unless the line mode is 5.
    if (!forced) {
      if (painter.isActive()) {
        int code = lineEnd.getEndType();
        if (code == 0
            || code == 1
            || code == 3
            || code == 4
            || code == 10) {
          flushLines();
          trackElement(lineEnd);
          drawBlankSpace(lineEnd);
        }
      }

      endNodeHide
          = lineEnd.getTarget().isHidden()
          || !canvas.getSettings().isShowFormattingMarks();

      if (lineEnd.getLineMode() != 5 && endNodeHide) {
        return;
      }
    } else {
      // A forced mark is always drawn and never hidden.
      endNodeHide = false;
    }

    flushLines();

    canvas.applyStyle(lineEnd.getFontInfo().getLayoutInfo());

    // End types 0 to 10 each select a cell symbol, a text marker or a symbol mark; any other type
    // throws.
    switch (lineEnd.getEndType()) {
      case 0: {
        // Type 0 marks are expected to have a BreakElement2 node, whose field run's bidi setting
        // picks the glyph.
        drawCellSymbol(lineEnd, ((BreakElement2) lineEnd.node)
            .getFieldRun().getParagraphFormat().isBidi(), endNodeHide);
        break;
      }
      case 1: {
        drawBreakMarker(lineEnd, ".....Page Break.....", endNodeHide);
        break;
      }
      case 2: {
        drawBreakMarker(lineEnd, ".....Column Break.....", endNodeHide);
        break;
      }
      case 3:
      case 10: {
        drawSymbolBreak(lineEnd,
            "\u00B6", endNodeHide);
        break;
      }
      case 4: {
        drawSymbolBreak(lineEnd,
            "\u00A4", endNodeHide);
        break;
      }
      case 5: {
        drawBreakMarker(lineEnd,
            ":::::Section Break (Next Page):::::",
            endNodeHide);
        break;
      }
      case 6: {
        drawBreakMarker(lineEnd, ":::::Section Break (Continuous):::::", endNodeHide);
        break;
      }
      case 7: {
        drawBreakMarker(lineEnd, ":::::Section Break (Even Page):::::", endNodeHide);
        break;
      }
      case 8: {
        drawBreakMarker(lineEnd, ":::::Section Break (Odd Page):::::", endNodeHide);
        break;
      }
      case 9: {
        drawBreakMarker(lineEnd, ":::::End of Section:::::", endNodeHide);
        break;
      }
      default:
        throw new IllegalStateException("Unknown end of line type.");
    }

    canvas.restoreStyle();
  }

  /**
   * Grey or transparent colours give black; any other colour is converted to HSL and its lightness
   * is scaled by 0.8 when above 0.5 and by 1.2 otherwise. Example: 0.7 becomes 0.56, and 0.4
   * becomes 0.48.
   */
  static Color2 adjustColor(Color2 color) {
    Color2 result = Color2.BLACK;

    if (!color.isTransparent()
        && (color.getRed() != color.getGreen()
        || color.getGreen() != color.getBlue())) {
      HslColor source = new HslColor(color);

      float factor = source.getLightness() > 0.5 ? 0.8F : 1.2F;
      source.setLightness(source.getLightness() * factor);

      result = source.toColor();
    }
    return result;
  }

  /**
   * Black when the background equals the underline colour, white when any of its channels is below
   * 56, and grey 192 otherwise, including when the background is transparent.
   */
  static Color2 backgroundColorOf(TextRunBase run) {
    Color2 background = backgroundOf(run);
    if (!background.isTransparent()) {
      if (background.getArgb()
          == ColorDefaults.copyColor(run.getFontInfo().getUnderlineColor().getArgb())) {
        return Color2
            .BLACK;
      }
      if (background.getRed() < 56
          || background.getGreen() < 56
          || background.getBlue() < 56) {
        return Color2
            .WHITE;
      }
    }

    return Color2.argb(255,
        192, 192, 192);
  }

  /**
   * Transparent when the run's node has no parent node or the parent's session is not a
   * ContainerBox.
   */
  static Color2 backgroundOf(TextRunBase run) {
    // The box of the line the run stands on (the line's session) carries the frame border.
    CellIterable box = run.node.getParentNode() == null ? null : run.node.getParentNode().getSession();
    if (box instanceof ContainerBox) {
      // The paragraph shading (key 1460): its end colour is the background.
      return ((ContainerBox) box).getTextStyle().getBorder().getEnd();
    }
    return Color2.TRANSPARENT;
  }

  /**
   * Darken source color by 40%
   */
  static Color2 darkenColor(Color2 original) {
    // Alpha is kept and each channel is truncated: 200 becomes 120.
    Color2 result = Color2.argb(original.getAlpha(),
        (int) (original.getRed() * 0.6F),
        (int) (original.getGreen() * 0.6F),
        (int) (original.getBlue() * 0.6F));

    return result;
  }

  /**
   * Flushes text, runs the first pass, then draws a square inset by 1.1 on each side (width 10
   * gives 7.8), crossed by both diagonals when checked, and ends with the third pass without
   * reapplying the style.
   */
  final void drawCheckbox(CheckboxNode checkbox) {
    flushLines();

    trackElement(checkbox);
    prepareElement(checkbox, true);

    float size = checkbox.getWidth();

    // The box stands on the run's baseline.
    long position = PackedPoint.pack(checkbox.getLeft(),
        checkbox.getTarget().getBaselineOffset() / 1000.0f - size);
    position = canvas.toDevicePoint(position);
    Rectangle rect = new Rectangle(Float.intBitsToFloat((int) position) + 1.1F,
        PackedPoint.getY(position) + 1.1F, checkbox.getWidth() - 2.2F,
        checkbox.getWidth() - 2.2F);

    // The style is applied only while the text colour is resolved, then restored.
    canvas.applyStyle(checkbox.getFontInfo().getLayoutInfo());
    Span context
        = (BaseLayout) checkbox.node;
    Color2 textColor = canvas.toColor(
        context.getDocument().getFillColor());
    canvas.restoreStyle();

    PathElement path
        = PathElement.rectOf(rect, new StrokeStyle(textColor, 0.7F));
    canvas.draw(path);

    if (checkbox.isChecked()) {
      StrokeStyle line
          = new StrokeStyle(textColor, 0.5F);

      PathElement stroke = PathElement.lineBetween(rect.getLocation(),
          PackedPoint.pack(rect.getRight(), rect.getBottom()));
      stroke.setState(line);
      canvas.draw(stroke);

      stroke = PathElement.lineBetween(PackedPoint.pack(rect.getRight(), rect.getTop()),
          PackedPoint.pack(rect.getLeft(), rect.getBottom()));
      stroke.setState(line);
      canvas.draw(stroke);
    }

    finishAnnotation(checkbox, false);
  }

  /**
   * Builds one control by field type: 2 a list with its items and selection, 1 a square of the
   * packed metrics' high value whose visibility follows the checked state, 0 a symbol or text box;
   * any other type throws. The fill outline is drawn first.
   */
  final void drawFormField(PlacedFormField field) {
    drawOutline(field);

    long position = field.getCachedValue();

    String label = field.getFieldName();

    canvas.applyStyle(field.getFontInfo().getLayoutInfo());
    Span context
        = (Span) field.node;
    Color2 textColor = canvas.toColor(
        context.getDocument().getFillColor());
    canvas.restoreStyle();

    Color2 cashBackColor = field.getFontInfo().getFillColor();

    BaseFont control = null;
    switch (field.getFieldType()) {
      // ComboBox
      case 2: {
        int state = field.getSelectedIndex();
        ArrayList items = field.getItems();
        // An empty item list gets a single space item added, and an out-of-range selection falls
        // back to 0.
        if (items.size() <= 0) {
          Lists.addAndGetIndex(items, " ");
        }
        if (state < 0 || state >= items.size()) {
          state = 0;
        }

        control = new StyledTextRun(new Rectangle(position,
            PackedSize.fromLong(0L)), label, items, state, textColor,
            cashBackColor, field.getCharFormat(),
            PackedPoint.pack(field.getX(), field.getY()),
            rightToLeft);
        break;
      }
      case 1: {
        float size = FloatPacker.highFloat(field.getMetrics());

        Rectangle rect = new Rectangle(Float.intBitsToFloat((int) position),
            PackedPoint.getY(position) - size,
            size, size);
        AnimatedShape area
            = new AnimatedShape(rect, label, textColor,
            cashBackColor, PackedPoint.pack(field.getX(), field.getY()));
        control = area;
        area.setVisible(field.isChecked());
        break;
      }
      case 0: {
        long metrics = field.getMetrics();

        // The box starts at the position's Y minus the high float of the metrics and takes its
        // size from the metrics.
        Rectangle outerBox = new Rectangle(PackedPoint.pack(Float.intBitsToFloat((int) position),
            PackedPoint.getY(position)
                - FloatPacker.highFloat(metrics)), metrics);

        String symbol = field.getSymbol();
        if (StringUtils3.isNotEmpty(symbol)) {
          control = new SymbolText(label,
              outerBox, symbol,
              field.getResultText(), textColor, field.getMaxCharacters());
        } else {
          // TextBox
          control = new StyledText(label,
              outerBox, field.getCharFormat(),
              FloatPacker.highFloat(metrics), field.getAscent(),
              field.getResultText(), textColor,
              field.getMaxCharacters());
        }
        break;
      }
      default:
        throw new IllegalStateException("Unknown form field type.");
    }
    control.setDescription(field.getDescription());

    canvas.draw(control);
  }

  /**
   * Multiplies by 0.042, so 24 gives 1.008.
   */
  static float pointsToUnits(float points) {
    return points * 0.042F;
  }

  /**
   * Runs with tag 25604 are shaded whenever their layout info is not empty, and other runs when
   * the painter reports a border; checkboxes are never shaded here.
   */
  private void drawBookmark(TextRunBase run) {
    boolean bordered = run.getTarget().getTagCode() == 25604
        ? !run.getFontInfo().getLayoutInfo().isEmpty()
        : canvas.hasBorder(run.getFontInfo().getLayoutInfo());
    if (bordered & !(run instanceof CheckboxNode)) {
      ShapeFillFactory.applyShading(canvas.toDeviceRect(run.getShapeRect()), run.getFontInfo().getLayoutInfo(), canvas);
    }
  }

  /**
   * Draws each command in list order.
   */
  private void drawFloatingObjects(ArrayList<Document> elements) {
    for (Document v : elements) {
      canvas.draw(v);
    }
  }

  /**
   * Called from endPage while floatingElements still holds the page's list.
   */
  private void flushPendingDocs() {
    drawFloatingObjects(floatingElements);
  }

}
