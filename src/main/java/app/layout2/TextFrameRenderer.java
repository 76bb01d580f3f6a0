/*
 * Turns decoded text into paragraphs of the context document when reset is called. The constructor
 * picks the settings, the format and the text encoding; reset creates a DocumentBuilder, parses
 * the source into items and renders each one, either as a list item with a hanging indent or as a
 * plain paragraph indented by multiples of the width of "w". It then tidies the last paragraph,
 * sets a font run splitter and writes two page values. readNext yields nothing, since all output
 * goes into the context document.
 */
package app.layout2;

import app.core.ByteSink2;
import app.core.Casts;
import app.core.LongOps;
import app.core.MapUtil;
import app.core.MapUtils;
import app.core.DecodingReader;
import app.core.TextEncoding;
import java.util.HashMap;

final class TextFrameRenderer implements StreamSource {
  private DocumentBuilder layout;
  /**
   * Item rendered last; finishItem checks whether it was a list item.
   */
  private FieldInstructionBuilder currentItem;
  /**
   * List element chosen for each item, so later items at the next or previous level reuse it;
   * recreated on each reset.
   */
  private HashMap<FieldInstructionBuilder, Element> styleCache;
  private ByteSink2 source;
  private Document context;
  private RenderOptions settings;
  private TextEncoding fontSource;
  private boolean useSmallFont;
  /**
   * Cached width of "w"; -1 means not yet measured.
   */
  private double baseWidth;

  /**
   * Reuses loadOptions directly when it is a RenderOptions, and wraps it otherwise. Detects the
   * format when no parser is given.
   */
  TextFrameRenderer(ByteSink2 streamReader, LoadOptions loadOptions, BlockParserState contentParser, Document context) {
    source = streamReader;
    this.context = context;
    settings = Casts.cast(loadOptions, RenderOptions.class);
    if (settings == null) {
      settings = new RenderOptions(loadOptions);
    }
    if (contentParser == null) {
      contentParser = new FormatDetector().detect(source, null);
    }
    fontSource = resolveFont(settings, contentParser);
    // Kept for reset, which turns on widow control in mode 2 only when this is true.
    useSmallFont = contentParser.isOpen();
    baseWidth = -1.0;
  }

  private double measureText(String string) {
    DocumentBuilder builder = layout;
    // Before reset there is no layout, so a temporary builder with the default font does the
    // measuring.
    if (builder == null) {
      builder = new DocumentBuilder();
      applyDefaults(builder);
    }
    CharacterProperties tm = builder.getBuilderOptions();
    app.core.FontLayout metrics = builder.getDocument().getSettings().createFont(
        tm.getFontForText(), (float) tm.getFontSizeHalfPt(), tm.computeAutoFlags());
    return metrics.measureWidth(string);
  }

  private static void setDefaultFont(CharacterProperties formatting) {
    formatting.setFontName("Courier New");
    formatting.setFontSizeFloat(10.5d);
    formatting.setWidthScale(10.5d);
  }

  private static void applyDefaults(DocumentBuilder builder) {
    if (builder != null) {
      setDefaultFont(builder.getBuilderOptions());
    }
  }

  private void applyStyle(FieldInstructionBuilder level) {
    Element styleElement;
    // A linked next level reuses the element cached for it; with neither a next nor a previous
    // level, list entry 1 or 0 is taken depending on whether the style is enabled; otherwise the
    // previous level's element is reused.
    if (level.getParent().getNextLevel() != null) {
      styleElement = (Element) MapUtils.mapGetOrNull(styleCache, level.getParent().getNextLevel());
    } else if (level.getParent().getPrevLevel() == null) {
      int styleKey = level.getParent().getStyle().isEnabled() ? 1 : 0;
      styleElement = layout.getDocument().getNodeMap().getListEntry(styleKey);
    } else {
      styleElement = (Element) MapUtils.mapGetOrNull(styleCache, level.getParent().getPrevLevel());
    }
    MapUtil.add(styleCache, level, styleElement);
    layout.getCursorFieldOwner().setElement(styleElement);
  }

  private void applyRowFormat(ListNumbering3 row) {
    layout.getCursorFieldOwner().setLevel(row.getDepth());
    // The list level takes the rule's number style and level text, and the fixed-pitch font.
    FieldOptions lst = row.getStyle();
    ParagraphFormat level = layout.getCursorFieldOwner().getCurrentFormat();
    level.setKind(lst.getLevel());
    level.setNameIfValid(lst.formatValue(row.getDepth()));
    setDefaultFont(new CharacterProperties(level, layout.getDocument()));
  }

  private void renderItem(FieldInstructionBuilder item) {
    applyStyle(item);
    applyRowFormat(item.getParent());
    // Example: with "w" 6 wide, level 2 and a label plus two spaces measuring 15, the left indent
    // is toTwips(27) and the first line starts 15 back, giving a hanging indent.
    double indent = scaleWidth(item.getParent().getLevelIndex());
    double firstIndent = measureText(item.getParent().getText() + "  ");
    layout.getStyleHelper().setLeftIndent(app.core.CoordinateCodec.toTwips(indent + firstIndent));
    layout.getStyleHelper().setFirstLineIndent(-firstIndent);
    layout.insertTextPreservingBreaks(item.getText());
    if (item.isFlagged()) {
      layout.insertSectionBreakChecked(2);
    }
  }

  private void renderPlain(FieldInstructionBuilder item) {
    String text = item.getText();
    layout.getStyleHelper().setLeftIndent(app.core.CoordinateCodec.toTwips(scaleWidth(item.getStartIndex())));
    layout.getStyleHelper().setFirstLineIndent(scaleWidth(item.getEndIndex()));
    layout.insertTextPreservingBreaks(text);
    if (item.isFlagged()) {
      layout.insertSectionBreakChecked(2);
    }
  }

  private void renderNode(FieldInstructionBuilder item) {
    if (item.getParent() != null) {
      renderItem(item);
    } else {
      // Leaving a list: the element is cleared before a plain paragraph is written.
      finishItem();
      renderPlain(item);
    }
    currentItem = item;
  }

  private void finishItem() {
    if (currentItem != null && currentItem.getParent() != null) {
      // The paragraphs after the list are no list items.
      layout.getCursorFieldOwner().setElement(null);
    }
  }

  private void writeDate() {
    PropertySet4 dti = context.getFirstSection().getSettings();
    long locale = localeUnits(ColumnInfo.currentConfigId());
    int value = (int) locale;
    // The low 32 bits of the packed pair go to key 2260 and the high 32 bits to 2270.
    dti.setValue2(2260, value);
    dti.setValue2(2270, (int) (locale >>> 32));
  }

  /**
   * Encoding priority: metrics from the load options, then the detected format's content, then
   * UTF-8.
   */
  static TextEncoding resolveFont(LoadOptions loadOptions, BlockParserState bestFormat) {
    if (loadOptions != null && loadOptions.getMetrics() != null) {
      return loadOptions.getMetrics();
    }
    if (bestFormat != null && bestFormat.getContent() != null) {
      return bestFormat.getContent();
    }
    return TextEncoding.utf8();
  }

  private static long localeUnits(int localeCode) {
    // Locale codes 1031, 1041, 1049 and 5129 get the first pair; 1033 and every other code get the
    // second.
    switch (localeCode) {
      case 1031:
      case 1041:
      case 1049:
      case 5129:
        return LongOps.fromInts(11906, 16838);
      case 1033:
      default:
        return LongOps.fromInts(12240, 15840);
    }
  }

  private double scaleWidth(int x) {
    if (baseWidth < 0.0) {
      baseWidth = measureText("w");
    }
    // Example: baseWidth 6.0 and x 4 give 24.0.
    return baseWidth * (double) x;
  }

  @Override
  public final boolean isEmpty() {
    return false;
  }

  @Override
  public final ByteSink2 readNext() {
    return null;
  }

  @Override
  public final void reset() {
    // Read before the DocumentBuilder exists; true means the builder made the first section
    // itself.
    boolean useFlatView = context.getFirstSection() == null;
    layout = new DocumentBuilder(context);
    if (settings.getMode() == 1 ||
        settings.getMode() == 2 && useSmallFont) {
      // Right-to-left paragraphs (key 1560, bidi).
      layout.getStyleHelper().setWidowControl(true);
    }
    applyDefaults(layout);
    ParagraphBuilder reader = new ParagraphBuilder(new LineReader(new DecodingReader(source, fontSource)), settings);
    styleCache = new HashMap<>();
    // Reset so widths are measured again with this reset's builder.
    baseWidth = -1.0;
    FieldInstructionBuilder[] items = reader.parseAll(new ShapeEventDispatcher(context, settings));
    for (FieldInstructionBuilder item : items) {
      renderNode(item);
    }
    // Ends a list that runs up to the last item.
    finishItem();
    // A section the builder made itself ends with the empty paragraph it started with.
    if (useFlatView && context.getFirstSection().getBody().getParagraphs().getCount() > 1
        && !context.getFirstSection().getBody().getLastParagraph().hasChildNodes()) {
      context.getFirstSection().getBody().getLastParagraph().remove();
    }
    // The loaded text keeps a splitter that puts characters its fonts lack into fallback font runs.
    layout.getDocument().setSplitter(new FontRunSplitter(layout.getDocument().getSettings()));
    writeDate();
  }
}
