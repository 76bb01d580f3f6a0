package app.layout2;

import app.core.BidiParagraph;
import app.core.BidiTypes;
import app.core.BitmapImage;
import app.core.Buffer2;
import app.core.ByteSink2;
import app.core.Casts;
import app.core.ChildList;
import app.core.ImageFormats;
import app.core.ObjectUtils;
import app.core.PageBox;
import app.core.Preconditions;
import app.core.ReverseStack;
import app.core.StreamUtil;
import app.core.StringUtils3;
import app.core.TextStyle;
import app.core.UriUtils;

import java.util.Objects;

/**
 * Wraps an existing Document or creates a new one and provides "cursor" functionalities for adding
 * content to the document.
 *
 */
public class DocumentBuilder
  implements IndexedStore3, ObjectStack, IndexedStore5, ObjectTable
{
  private Document document;

  /**
   * The node before which the next inserted node will be placed.
   */
  private Node2 cursorNode;
  private Node2 cursorParent;

  private RunSource currentFormat;
  private CharacterProperties builderOptions;
  private ReverseStack<RunSource> formatStack;
  private ReverseStack<DocumentProperties> paragraphStack;
  private ReverseStack<SectionState> sectionStack;
  private DocumentProperties defaultParagraphProps;
  private SettingsAccessor fieldHandler;
  private ParagraphProperties3 styleHelper;
  private ReverseStack<TableBuilder> tableStack;
  /**
   * Number of chars to be skipped in the node where the insertion point is.
   */
  private int pendingOffset;
  private boolean insideStructuredTag;

  private ParseContext globalFormat = ParseContext.createDefault();

  private ShapeProps characterFormat = new ShapeProps();
  private int newlineMode = 0;

  public DocumentBuilder()
  {
    this.setDocument(new Document());
  }

  public DocumentBuilder(Document document)
  {
    this.setDocument(document);
  }

  /**
   * Appends a new text node to the document building.
   *
   * @param value Accepts text to append.
   */
  private TextRun2 appendTextRun(String value)
  {
    TextRun2 textRun = new TextRun2(document, value, this.getFormatCopy());
    insertNode(textRun);
    return textRun;
  }

  /**
   * Returns whether the text contains characters whose direction differs from the current font direction.
   */
  private boolean hasSpecialChars(String text)
  {
    boolean isRightToLeft = this.getBuilderOptions().isShadow();
    for (int index = 0; index < text.length(); index++)
    {
      int charType = BidiTypes.getBidiClass(text.charAt(index));
      if (isRightToLeft && charType == 0)
      {
        return true;
      }
      if (!isRightToLeft && (charType == 1 || charType == 2))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Inserts the specified text under the bidirectional algorithm and breaks it up into individual runs
   * if needed.
   *
   * @param text Accepts text to insert.
   */
  void appendText(String text)
  {
    if (hasSpecialChars(text))
    {
      BidiParagraph para = new BidiParagraph(text, this.getStyleHelper().isBidi() ? 1 : 0, null);
      for (TextStyle run : para.getRuns())
      {
        BoolExpr style = BoolExpr.valueOf(run.isStyleOdd());
        RunSource format = this.getFormatCopy();
        format.setValue2(265, style);

        if (run.isFullyStyled())
        {
          format.setSpacingBefore(1037);
        }

        insertNode(new TextRun2(document, run.getTitle(), format));
      }
    }
    else
    {
      this.appendTextRun(text);
    }
  }

  /**
   * Returns if text can be inserted at the current position.
   */
  private boolean canInsertText()
  {
    if (this.getCursorNode().getParentNode().getNodeType() == 28)
    {
      switch (((Section2) this.getCursorNode().getParentNode()).getControlType())
      {
        case 5:
        case 6:
        case 12:
          return true;

        case 4:
        case 13:
          throw new IllegalStateException("Can not insert text into this StructuredDocumentTag.");

        default:
          return false;
      }
    }

    return false;
  }

  /**
   * Moves first and the siblings after it, up to stop (not included; null for all of them), to
   * the end of target, in their order.
   */
  private static void moveNodesToEnd(ContentNode4 target, Node2 first, Node2 stop)
  {
    Node2 node = first;
    while (node != null && node != stop)
    {
      Node2 next = node.getNextSibling();
      target.appendChild(node);
      node = next;
    }
  }

  /**
   * Removes line break characters from the text.
   */
  private static String stripLineBreaks(String text)
  {
    StringBuilder b = new StringBuilder();
    for (int l = 0; l < text.length(); l++)
    {
      char ch = text.charAt(l);
      if (ch != '\u000b'
          && ch != '\n'
          && ch != '\f'
          && ch != '\r'
          && ch != '\f')
      {
        b.append(ch);
      }
    }
    return b.toString();
  }

  /**
   * Sets the current format to the format of the paragraph mark.
   */
  private void resetCursorFormat()
  {
    this.setCursorFormat(this.getCursorParagraph().getStyleProps(), true);
  }

  /**
   * Determines if break can be inserted.
   *
   * @param throwError Specifies whether to throw an exception on error.
   */
  private boolean checkBreakAllowed(boolean throwError)
  {
    boolean isInHeaderFooter = this.getCellAncestor().getStoryType() != 1;
    boolean isInTable = this.getCurrentTable() != null;

    if (throwError)
    {
      if (isInHeaderFooter)
      {
        throw new IllegalStateException("Cannot insert the requested break outside of the main story.");
      }

      if (isInTable)
      {
        throw new IllegalStateException("Cannot insert the requested break inside a table.");
      }
    }

    return throwError || !isInHeaderFooter && !isInTable;
  }

  /**
   * Takes the current format from the nearest run around the cursor.
   */
  private boolean moveCursorToSection()
  {
    Node2 node = this.getCursorNode();
    if (!(node instanceof TextRunBase2))
    {
      // Look backwards for a run.
      while (node != null && !(node instanceof TextRunBase2))
      {
        node = node.getPreviousSibling();
      }

      if (node == null && this.getCursorNode().getParentNode().getNodeType() == 28)
      {
        setCursorFormat(((Section2) this.getCursorNode().getParentNode()).getContentFormat(), true);
        return true;
      }
    }

    if (node == null)
    {
      node = this.getCursorNode();
      while (node != null && !(node instanceof TextRunBase2))
      {
        node = node.getNextSibling();
      }
    }

    if (node == null)
    {
      return false;
    }
    setCursorFormat(((TextRunBase2) node).getRunProps(), true);
    return true;
  }

  private ChartPart insertImageStream(ByteSink2 stream)
  {
    return createImage(StreamUtil.readAllBytes(stream));
  }

  private void seekBackward(ContentNode4 parent, int val)
  {
    NodeCursor2 nodeCursor = NodeCursor2.createAtEnd(parent);

    while (nodeCursor.getNode() != parent || !nodeCursor.isAtStart())
    {
      Node2 node = nodeCursor.getNode();
      val += node.isComposite() ? ((ContentNode4) node).getText().length() : node.getTextLength();
      if (val >= 0)
      {
        // Node contains the specified character index, start from the node and move forward.
        this.moveCursorTo(null, node);
        this.pendingOffset = val;
        return;
      }

      while (nodeCursor.moveTo(null, false, true, true, false, true) && nodeCursor.isAtStart() && nodeCursor.getNode() != parent)
      {
      }
    }

    throw new IllegalStateException("The character index is too small.");
  }

  /**
   * Inserts a hyperlink field start and field code at current position with the specified link data.
   *
   * @param address The address of the hyperlink, or the bookmark name.
   * @param isBookmark Specifies whether the hyperlink is a bookmark.
   * @param target The target of the hyperlink.
   * @param tooltip The tooltip of the hyperlink.
   * @return An ElementRange object which provides access to the inserted field nodes.
   */
  private ElementRange createHyperlinkField(String address, boolean isBookmark, String target, String tooltip)
  {
    GroupNode2 fieldStart = createPrefixedField(88);
    HyperlinkInfo fieldCode = new HyperlinkInfo();
    fieldCode.setTarget(target);
    fieldCode.setTooltip(tooltip);
    if (!isBookmark)
    {
      fieldCode.setAddress(UriUtils.stripFragment(address));
      address = UriUtils.getFragment(address);
    }
    fieldCode.setAnchor(address);
    this.createField(fieldCode.toFieldCode());
    ElementNode2 fieldSeparator = createFieldData(88);

    return new ElementRange(fieldStart, fieldSeparator, null);
  }

  private void seekForward(ContentNode4 parent, int val)
  {
    NodeCursor2 nodeCursor = NodeCursor2.createAtStart(parent);
    Node2 node = null;

    while (node != parent)
    {
      nodeCursor.moveTo(null, true, true, true, false, true);
      node = nodeCursor.getNode();

      if (nodeCursor.isAtStart() && (!node.isComposite() || node.getRenderType() != 6 || val != 0))
      {
        continue;
      }

      int length = node.isComposite() ? ((ContentNode4) node).getText().length() : node.getTextLength();

      if (!nodeCursor.isAtStart() && length == 0 && node.isComposite() && node != parent)
      {
        continue;
      }

      int newVal = val - length;
      if (val == 0 || newVal < 0)
      {
        if (!nodeCursor.isAtStart() && node == parent && parent.getNodeType() == 28)
        {
          this.enterStructuredTag((Section2) parent);
          return;
        }

        // Node contains the specified character index, start from the node and move forward.
        this.moveCursorTo(null, node);
        this.pendingOffset = val;
        return;
      }

      val = newVal;
    }

    throw new IllegalStateException("The character index is too large.");
  }

  private void moveToSection(int sectionIndex, int paraIndex, int offset)
  {
    document.addDefaultSection();
    // Get the section with the given index.
    FieldResult section = (FieldResult) document.getChild(2, sectionIndex, false);
    if (section == null)
    {
      throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: sectionIdx");
    }

    // Move into the body of the section.
    this.moveToSectionParagraph(section, 1, paraIndex, offset);
  }

  private void moveCursorTo(StyledBox block, Node2 insertionPoint)
  {
    if (insertionPoint != null)
    {
      this.moveCursorToNode(insertionPoint);
    }
    else
    {
      this.moveCursorToNode(block);
    }
  }

  private void setCursorNode(Node2 value)
  {
    cursorNode = value;
    if (value != null)
    {
      cursorParent = value.getParentNode();
    }

    this.insideStructuredTag = false;
  }

  /**
   * Creates a form field and inserts it before the specified node.
   *
   * @param fieldNode Accepts a field node.
   */
  private FormTextField createFormFieldNode(Node2 fieldNode)
  {
    FormTextField field = new FormTextField(document, new ViewSettings2(), this.getFormatCopy());
    (fieldNode == null ? getCursorParentNode() : fieldNode.getParentNode())
      .insertBefore(field, fieldNode);

    return field;
  }

  private void enterStructuredTag(Section2 tag)
  {
    this.setCursorNode(tag);

    this.insideStructuredTag = true;
    this.pendingOffset = 0;

    RunSource format = tag.getContentFormat();
    switch (tag.getRenderType())
    {
      case 3:
      {
        StyledBox paragraph = (StyledBox) tag.getChild(8, -1, true);
        if (paragraph != null)
        {
          format = paragraph.getStyleProps();
        }
        break;
      }

      case 6:
      {
        Node2 node = tag.getLastChild();
        while (node != null && !(node instanceof TextRunBase2))
        {
          node = node.getPreviousSibling();
        }
        if (node != null)
        {
          format = ((TextRunBase2) node).getRunProps();
        }
        break;
      }
      default:
        return;
    }

    this.setCursorFormat(format, true);
  }

  /**
   * Creates a ChartPart node, initializes its content with the specified bytes and inserts the node into the document builder.
   *
   * @param imageBytes Accepts the image content.
   * @return Returns the ChartPart node.
   */
  private ChartPart createImage(byte[] imageBytes)
  {
    Objects.requireNonNull(imageBytes, "imageBytes");
    ChartPart shape = new ChartPart(document, (byte) 1);
    shape.setShapeType(75);
    shape.setRunProperties(getFormatCopy());
    shape.getImageData().setPictureBytes(imageBytes);
    shape.setHorizontalRelativeKind(2);
    shape.setLeft(0.0d);
    shape.setVerticalRelativeKind(2);
    shape.setTop(0.0d);
    shape.setWrapType(0);
    insertNode(shape);

    PageMetrics ps = shape.getImageData().getLineStyle();
    shape.setSize(ps.getWidthInches(), ps.getHeightInches());

    return shape;
  }

  /**
   * Applies the orientation stored in the image to the specified shape and returns the rotation angle.
   *
   * @param shape Accepts the shape node.
   * @param imageBytes Accepts the image content.
   * @return Returns the rotation angle.
   */
  private static double applyImageScale(ChartPart shape, byte[] imageBytes)
  {
    int exifOrienation = ImageFormats.getExifOrientation(imageBytes);
    if (exifOrienation == 1) // Normal.
    {
      return 0.0;
    }

    int flip = AngleMapper.toModeCode(exifOrienation);
    if (flip != 0)
    {
      shape.setFlipMode(flip);
    }

    return AngleMapper.toAngle(exifOrienation);
  }

  /**
   * Inserts an image from a stream at current position.
   *
   * @param stream Accepts the image stream.
   * @param width Specifies the width.
   * @param height Specifies the height.
   * @return Returns the ChartPart node.
   */
  private ChartPart insertImageAt(ByteSink2 stream, double width, double height)
  {
    return this.insertImageStreamSized(stream, 2, 0.0d,
        2, 0.0d, width, height, 0);
  }

  /**
   * Inserts an image from a stream into this document.
   *
   * @param stream Accepts the image stream.
   * @param hPos Specifies the horizontal positioning.
   * @param left Specifies the horizontal offset.
   * @param vPos Specifies the vertical positioning.
   * @param top Specifies the vertical offset.
   * @param width Specifies the width.
   * @param height Specifies the height.
   * @param wrapSettings Specifies the wrap settings for the image.
   * @return Returns the ChartPart node.
   */
  private ChartPart insertImageStreamSized(ByteSink2 stream, int hPos, double left, int vPos, double top, double width, double height, int wrapSettings)
  {
    Objects.requireNonNull(stream, "stream");

    byte[] imageBytes = StreamUtil.readAllBytes(stream);

    return insertImageFull(imageBytes, hPos, left, vPos, top, width, height, wrapSettings);
  }

  private void moveCursorBy(ContentNode4 parent, int index)
  {
    if (index >= 0)
    {
      this.seekForward(parent, index);
    }
    else
    {
      this.seekBackward(parent, index);
    }
  }

  /**
   * Moves the cursor inside of a section.
   *
   * @param section The FieldResult node.
   * @param kind Specifies the header or footer kind.
   * @param paraIndex The zero-based index of the paragraph where to position the cursor.
   * @param offset The number of characters from the beginning of the paragraph where to position the cursor.
   */
  private void moveToSectionParagraph(FieldResult section, int kind, int paraIndex, int offset)
  {
    section.ensureMinimum();

    Story story;

    if (kind == 1)
    {
      story = section.getBody();
    }
    else
    {
      int type = SpacingKind.toHeaderFooterType(kind);
      ContentBlock headerFooter = section.getHeadersFooters().findById(type);
      if (headerFooter == null)
      {
        story = (ContentBlock) section.appendChild(new ContentBlock(document, type));
      }
      else
      {
        story = headerFooter;
      }

      if (story.getFirstParagraph() == null)
      {
        story.appendChild(new StyledBox(document));
      }
    }

    // Move the cursor to the requested paragraph.
    this.moveToParagraphIndex(story, paraIndex, offset);
  }

  /**
   * Moves the cursor to a paragraph in the specified story.
   *
   * @param story The story containing the paragraph.
   * @param paraIndex The zero-based index of the paragraph where to position the cursor.
   * @param offset The number of characters from the beginning of the paragraph where to position the cursor.
   */
  private void moveToParagraphIndex(Story story, int paraIndex, int offset)
  {
    StyledBox para = (StyledBox) story.getChild(8, paraIndex, true);

    if (para == null)
    {
      throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: paraIdx");
    }

    this.moveCursorBy(para, offset);
  }

  /**
   * Renders the vector image at the given size and stores the result as the picture's part.
   *
   * @param picture Accepts the image shape.
   * @param imageBytes Accepts the image byte contents.
   * @param size Accepts the image size.
   */
  private void updateImageBounds(CachedSupportChecker picture, byte[] imageBytes, PageMetrics size)
  {
    picture.getAttributes().getSeriesData().getItems();

    SvgDocument vectorImage;

    Buffer2 memStream = new Buffer2(imageBytes);
    byte[] generatedImage;
    try
    {
      vectorImage = LayoutFactory3.createLayout(memStream, document);
      vectorImage.setSize(size.getWidthInches(), size.getHeightInches());
      vectorImage.applyFontDefaults();
      generatedImage = vectorImage.toBytes(true);
    }
    finally
    {
      memStream.close();
    }

    picture.getAttributes().getSeriesData().setItems(new ChildList<>());

    DocumentPart part = DocumentPart.fromBinary(generatedImage, document);
    picture.getAttributes().getSeriesData().getItems().put(part.getName(), part);
  }

  /**
   * Returns the node at the cursor, falling back to the first paragraph of the containing story.
   */
  private Node2 getCursorNode()
  {
    Node2 node = cursorNode;
    Node2 current;
    // A cursor node that was removed from the tree is replaced by its former parent.
    if (node != null && node.getParentNode() == null)
    {
      current = cursorParent;
    }
    else
    {
      current = cursorNode;
    }

    if (current != null && current.getRenderType() == 2)
    {
      Node2 firstParagraph = ((Story) current).getFirstParagraph();
      if (firstParagraph == null)
      {
        current = ((FieldResult) current.getAncestorOfType(2)).getBody().getFirstParagraph();
      }
      else
      {
        current = firstParagraph;
      }
    }

    if (current == null)
    {
      current = this.getDocument().getFirstSection().getBody().getFirstParagraph();
    }

    this.insideStructuredTag = this.insideStructuredTag && current != null && current.getNodeType() == 28;
    return current;
  }

  /**
   * Returns document to which this object is associated.
   */
  public Document getDocument()
  {
    return this.document;
  }

  /** Specifies the document.
  */
  public void setDocument(Document value)
  {
    Objects.requireNonNull(value);

    if (value == this.document)
    {
      return;
    }

    this.document = value;

    this.setCursorNode(null);
    this.currentFormat = new RunSource();
    this.formatStack = null;
    this.paragraphStack = null;
    this.builderOptions = null;
    this.styleHelper = null;
    this.tableStack = new ReverseStack<>();

    // Always start with the first section by default.
    this.moveToFirstSection();
  }

  final void insertParagraphAt(StyledBox paragraph, int index)
  {
    this.moveCursorBy(paragraph, 0);
  }

  /**
   * Gets the Node at which an insertion will occur; null if the cursor is at a paragraph or a structured document tag.
   */
  public Node2 getInsertionPoint()
  {
    return isCursorOnParagraph() || isInsideStructuredTag() ? null : this.getCursorNode();
  }

  public void setUpdateFieldsFlag(boolean value)
  {
    this.getBuilderOptions().setDoubleStrike(value);
  }

  /**
   * Gets the paragraph in which the next insertion will occur.
   */
  public StyledBox getCursorParagraph()
  {
    return (StyledBox) (isCursorOnParagraph() ? this.getCursorNode() : this.getCursorNode().getAncestorOfType(8));
  }

  public BookmarkField insertBookmarkStart(String bookmarkText)
  {
    BookmarkField bookmarkStart = new BookmarkField(document, bookmarkText, 0);
    this.insertNode(bookmarkStart);
    return bookmarkStart;
  }

  /**
   * Returns current section.
   */
  public FieldResult getCursorSection()
  {
    return (FieldResult) this.getCellAncestor().getParentNode();
  }

  public DocumentContext3 beginTable()
  {
    this.tableStack.push(new TableBuilder(this));
    return this.getCurrentTable().startTable();
  }

  /**
   * Returns the story containing the cursor.
   */
  public Story getCellAncestor()
  {
    return (Story) this.getCursorNode().getAncestorOfClass(Story.class);
  }

  /**
   * Inserts text at the current cursor position.
   *
   * @param text The string text being inserted.
   */
  public void insertText(String text)
  {
    this.insertTextWithBreaks(text, false);
  }

  final void setCursorFormat(RunSource format, boolean clone)
  {
    this.currentFormat = clone ? (RunSource) format.copyResolved() : format;
  }

  @Override
  @Deprecated
  public void setItem(int code, Object value)
  {
    LineFormat xForm = Casts.asType(value, LineFormat.class);
    if (xForm != null)
    {
      xForm.setParent(this.getDocumentSection() != null ? this.getDocumentSection().getSiblingView() : this.getFieldHandler());
    }
    this.getCharacterProps().setValue2(code, value);
  }

  public void insertParagraphBreak()
  {
    this.insertParagraph();
  }

  /**
   * Gets the structured document tag in which the next insertion will occur.
   */
  public Section2 getCursorStructuredTag()
  {
    return ((Section2) (isInsideStructuredTag() ? this.getCursorNode() : this.getCursorNode().getAncestorOfType(28)));
  }

  /**
   * Inserts text at the current cursor position and ends it with a paragraph.
   *
   * @param text The text being inserted.
   */
  public void insertTextPreservingBreaks(String text)
  {
    this.insertTextWithBreaks(text, true);
  }

  @Override
  @Deprecated
  public void reset()
  {
    this.getCursorFormat().clear();
    ParseContext.createDefault().copyTo(this.getCursorFormat(), null);
  }

  @Override
  @Deprecated
  public void setItem2(int code, Object value)
  {
    if (this.getCursorParagraph() != null)
    {
      this.getCursorParagraph().getProps().setItem2(code, value);
      return;
    }
    this.getDefaultParagraphProps().setValue2(code, value);
  }

  @Override
  @Deprecated
  public Object getItem2(int code)
  {
    if (this.getCursorParagraph() != null)
    {
      return this.getCursorParagraph().resolveProperty(code, 0);
    }
    // The document defaults for paragraphs (the pPrDefault).
    return document.getStyleCollection().getParagraphProps().getOrDefault(code);
  }

  @Override
  @Deprecated
  public void clear3()
  {
    getDefaultParagraphProps().clear();
  }

  @Override
  @Deprecated
  public Object getSlot(int code)
  {
    return currentFormat.getLocal(code);
  }

  @Override
  @Deprecated
  public void removeEntry(int code)
  {
    currentFormat.delete(code);
  }

  @Override
  @Deprecated
  public void clearEntries()
  {
    currentFormat.clear();
    if (this.getCursorParagraph() == null)
    {
      return;
    }
    if (isCursorOnParagraph() || this.getCursorParagraph().isEmpty())
    {
      this.getCursorParagraph().getStyleProps().clear();
    }
  }

  @Override
  @Deprecated
  public Object getKey(int code)
  {
    Object tempValue = this.getValue(code);
    if (tempValue != null)
    {
      return tempValue;
    }
    else
    {
      return this.getItem2(code);
    }
  }

  @Override
  @Deprecated
  public Object getItem3(int code)
  {
    return this.getCursorFormat().getValue(code);
  }

  @Override
  @Deprecated
  public void setItem3(int code, Object value)
  {
    this.getCursorFormat().setProperty(code, value);
  }

  @Override
  @Deprecated
  public Object getValue(int code)
  {
    return this.getDefaultParagraphProps().getLocal(code);
  }

  @Override
  @Deprecated
  public Object getItem(int code)
  {
    return this.getCharacterProps().getOrDefault(code);
  }

  @Override
  @Deprecated
  public Object getCell(int code, int secondary)
  {
    return this.currentFormat.getAt(code, secondary);
  }

  @Override
  @Deprecated
  public void removeProperty(int code)
  {
    this.getDefaultParagraphProps().delete(code);
  }

  @Override
  @Deprecated
  public void putEntry(int code, Object value)
  {
    currentFormat.setValue2(code, value);
    if (this.getCursorParagraph() == null)
    {
      return;
    }
    if (isCursorOnParagraph() || this.getCursorParagraph().isEmpty())
    {
      this.getCursorParagraph().getStyleProps().setValue2(code, value);
    }
  }

  @Override
  @Deprecated
  public void clear()
  {
    this.getCharacterProps().clear();
  }

  @Override
  @Deprecated
  public Object getValueAt(int code, int secondary)
  {
    return this.getDefaultParagraphProps().getAt(code, secondary);
  }

  @Override
  @Deprecated
  public Object removeItem(int code)
  {
    return this.getCursorFormat().getDefault(code);
  }

  @Override
  @Deprecated
  public void clearAll2()
  {
    this.getCursorFormat().clear();
  }

  @Override
  @Deprecated
  public Object getEntry(int code)
  {
    return this.getCharacterProps().getLocal(code);
  }

  @Override
  @Deprecated
  public Object getRaw(int code)
  {
    return this.getCharacterProps().getDefault(code);
  }

  @Override
  @Deprecated
  public Object peekItem(int code)
  {
    return this.getCursorFormat().getLocal(code);
  }

  @Override
  @Deprecated
  public Object getEntry2(int code)
  {
    // The inherited value of a run attribute at the cursor is the one the cursor paragraph's
    // style chain gives (getBuilderOptions reads back through this method, so it cannot be used).
    StyledBox paragraph = this.getCursorParagraph();
    return paragraph != null ? paragraph.getEntry2(code) : RunSource.getValue(code);
  }

  public FieldBase insertHyperlink(String caption, String href, boolean isMark)
  {
    Preconditions.requireNonNull(caption, "displayText");
    Preconditions.requireNonNull(href, "hrefOrBookmark");
    ElementRange range = this.createHyperlinkField(href, isMark, "", "");
    insertText(caption);
    range.setEndElement(this.createFieldSpec(88, true));
    return CodecFactory.createWithContext(range.getStartElement(), range.getMiddleElement(), range.getEndElement());
  }

  /**
   * Inserts a hyperlink with the target frame (\t) and the screen tip (\o) of its field code.
   */
  public FieldBase insertHyperlink(String caption, String href, boolean isMark, String target, String tooltip)
  {
    Preconditions.requireNonNull(caption, "displayText");
    Preconditions.requireNonNull(href, "hrefOrBookmark");
    ElementRange range = this.createHyperlinkField(href, isMark, target != null ? target : "", tooltip != null ? tooltip : "");
    insertText(caption);
    range.setEndElement(this.createFieldSpec(88, true));
    return CodecFactory.createWithContext(range.getStartElement(), range.getMiddleElement(), range.getEndElement());
  }

  /**
   * Gets the list format of the cursor paragraph. Can be null.
   */
  public ListFormat getCursorFieldOwner()
  {
    return this.getCursorParagraph() != null ? this.getCursorParagraph().getListFormat() : null;
  }

  public PageSettings getPageSettings()
  {
    return this.getCursorSection().getPageSetup();
  }

  final void pushFormat()
  {
    getFormatStack().push(getFormatCopy());
  }

  final void popFormat()
  {
    if (getFormatStack().size() > 0)
    {
      this.setCursorFormat(getFormatStack().pop(), false);
    }
  }

  public ParagraphProperties3 getStyleHelper()
  {
    if (this.styleHelper == null)
    {
      styleHelper = new ParagraphProperties3(this, this.getDocument().getStyleCollection());
    }
    return styleHelper;
  }

  public ChartPart insertImage(byte[] imageBytes, double width, double height)
  {
    return insertImageFull(imageBytes, 2, 0.0d,
        2, 0.0d, width, height, 0);
  }

  public ChartPart insertImage(byte[] imageBytes)
  {
    return insertImage(imageBytes, -1, -1);
  }

  final ChartPart insertImageFromStream(ByteSink2 pictureStream)
  {
    return insertImageAt(pictureStream, -1, -1);
  }

  /**
   * Inserts an image into this document.
   *
   * @param imageBytes Accepts the image contents.
   * @param hPos Specifies the horizontal positioning.
   * @param left Specifies the horizontal offset.
   * @param vPos Specifies the vertical positioning.
   * @param top Specifies the vertical offset.
   * @param width Specifies the width.
   * @param height Specifies the height.
   * @param wrapSettings Specifies the wrap settings for the image.
   * @return Returns the ChartPart node.
   */
  public ChartPart insertImageFull(byte[] imageBytes, int hPos, double left, int vPos, double top, double width, double height, int wrapSettings)
  {
    return createImageShape(imageBytes, hPos, left, vPos, top, width, height, wrapSettings, false);
  }

  public Footnote addFormTextField(int formFieldType, String runningText, String enclosingText)
  {
    Footnote field = new Footnote(document, formFieldType, !StringUtils3.isNotEmpty(enclosingText), enclosingText, this.getFormatCopy());

    ElementNode openStyle = document.getAttachments().findStyleByIdentifier(ChoiceValues.getSecondValue(formFieldType), true);
    field.getProperties().setValue2(50, openStyle.getStyleId());
    insertNode(field);

    //  Create the text body and insert into field node.
    StyledBox para = new StyledBox(document);
    ElementNode closeStyle = document.getAttachments().findStyleByIdentifier(ChoiceValues.getFirstValue(formFieldType), true);
    para.getProps().setValue2(1000, closeStyle.getStyleId());
    field.appendChild(para);

    TextRunBase2 run;

    if (field.isNumbered())
    {
      run = new Shape(document, '\u0002', new RunSource());
    }
    else
    {
      run = new TextRun2(document, field.getText(), new RunSource());
    }
    run.getRunProps().setValue2(50, openStyle.getStyleId());

    para.appendChild(run);

    if (StringUtils3.isNotEmpty(runningText))
    {
      // Save the current cursor position.
      Node2 currentPosition = this.getCursorNode();

      this.moveCursorToNode(para);
      this.insertText(" ");
      this.insertText(runningText);

      // Reset the cursor to the original position.
      this.setCursorNode(currentPosition);
    }

    return field;
  }

  /**
   * Inserts a break with the specified type into the document.
   *
   * @param breakType Accepts the break type.
   * @param throwErrors Specifies whether to throw an exception on error.
   */
  final void insertBreak(int breakType, boolean throwErrors)
  {
    switch (breakType)
    {
      case 0:

        this.insertParagraph();
        break;

      case 1:

        if (checkBreakAllowed(throwErrors))
        {
          boolean wasAtBlockStart = this.isAtBlockStart() && !isCursorOnParagraph();

          this.appendTextRun(ControlChars.charFf);

          CompatSettings compatSettings = document.getViewSettings();
          if (wasAtBlockStart && (!compatSettings.getOption59() || compatSettings.isCompatAtLeast15()))
          {
            this.insertBreak(0, throwErrors);
          }
        }

        break;

      case 2:

        if (checkBreakAllowed(throwErrors))
        {
          this.appendTextRun(ControlChars.charSo);
        }
        break;

      case 3:
        if (checkBreakAllowed(throwErrors))
        {
          this.insertSectionBreak(0);
        }
        break;

      case 4:

        if (checkBreakAllowed(throwErrors))
        {
          this.insertSectionBreak(1);
        }
        break;

      case 5:

        if (checkBreakAllowed(throwErrors))
        {
          this.insertSectionBreak(2);
        }
        break;

      case 6:

        if (checkBreakAllowed(throwErrors))
        {
          this.insertSectionBreak(3);
        }
        break;

      case 7:

        if (checkBreakAllowed(throwErrors))
        {
          this.insertSectionBreak(4);
        }
        break;

      case 8:

        this.appendTextRun(ControlChars.charVt);
        break;

      default:
        if (throwErrors)
        {
          throw new IllegalStateException("Unknown break type.");
        }
        break;
    }
  }

  /**
   * Inserts a new paragraph before the current one and moves the content before the cursor into it.
   */
  final StyledBox insertParagraphAfter()
  {
    this.flushPendingOffset();
    Node2 cursorNode = this.getCursorNode();
    StyledBox paraInserted = this.getCursorParagraph();
    TextRunBase2 newMarkerSource;
    if (this.isCursorOnParagraph())
    {
      newMarkerSource = paraInserted.findLastMarker(false);
    }
    else
    {
      TextRun2 field = (TextRun2) cursorNode.findNextSiblingOfType(21);
      newMarkerSource = field;
    }

    if (newMarkerSource == null
        && ObjectUtils.isSameObject(
        cursorNode,
        paraInserted.getFirstRun()))
    {
      newMarkerSource = paraInserted.getFirstRun();
    }

    RunSource markerProps = (RunSource)
      (newMarkerSource != null ? newMarkerSource.getRunProps() : paraInserted.getStyleProps()).copyResolved();

    StyledBox newparaInserted = new StyledBox(
      document,
      this.getParagraphFormatCopy(),
      markerProps);

    paraInserted.getParentNode().insertBefore(newparaInserted, paraInserted);

    ScopedIndexLock updateMapScope = new ScopedIndexLock(document);
    try
    {
      Node2 rightMarker = isCursorOnParagraph()
        ? null
        : cursorNode;

      moveNodesToEnd(newparaInserted, paraInserted.getFirstChild(), rightMarker);
    }
    finally
    {
      updateMapScope.finish();
    }

    return newparaInserted;
  }

  /**
   * Inserts a hyperlink field with the specified hyperlink details at current position.
   *
   * @param fieldCode The hyperlink details.
   * @return Returns the range of the inserted field nodes.
   */
  final ElementRange createBookmarkField(HyperlinkInfo fieldCode)
  {
    GroupNode2 fieldStart = createPrefixedField(88);
    this.createField(fieldCode.toFieldCode());
    ElementNode2 fieldSeparator = createFieldData(88);
    return new ElementRange(fieldStart, fieldSeparator, null);
  }

  public ChartPart insertEmptyShape()
  {
    ChartPart shape = new ChartPart(document, 1);
    insertNode(shape);
    return shape;
  }

  final void insertSectionBreakChecked(int breakType)
  {
    this.checkBreakAllowed(true);
    this.insertSectionBreak(breakType);
  }

  public void insertBreakNoCheck(int breakType)
  {
    this.insertBreak(breakType, true);
  }

  public FormTextField insertTextFormField(String name, int type, String format, String fieldValue, int maxLength)
  {
    Objects.requireNonNull(name, "name");
    Objects.requireNonNull(format, "format");
    Objects.requireNonNull(fieldValue, "fieldValue");

    if (maxLength < 0)
    {
      throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: maxLength");
    }

    this.createPrefixedField(70);
    if (StringUtils3.isNotEmpty(name))
    {
      this.insertBookmarkStart(name);
    }

    this.createField(" FORMTEXT ");
    ElementNode2 fieldStart = this.createFieldData(70);

    // If the value of the form field is not specified, substitute with a default text.
    String text = StringUtils3.isNotEmpty(fieldValue)
      ? fieldValue
      : FormTextField.blankValue;
    this.insertNode(new TextRun2(document, text, this.getFormatCopy()));
    FlaggedShape fieldEnd = this.createFieldSpec(70, true);

    Node2 field;
    if (StringUtils3.isNotEmpty(name))
    {
      field = this.insertBookmark(name);
    }
    else
    {
      field = fieldEnd;
    }

    // Initialize the form field by using information provided by the user.
    FormTextField textInput = this.createFormFieldNode(fieldStart);
    textInput.setFieldValue(name);
    textInput.setFormat(type);
    textInput.setHelpText(format);
    textInput.setDisplayValue(fieldValue);
    textInput.setMaxCharacters(maxLength);

    // Move the cursor after the field.
    this.moveCursorTo((StyledBox) field.getParentSkippingMarkers(), field.getNextSibling());

    return textInput;
  }

  final RunSource getFormatCopy()
  {
    return (RunSource) this.currentFormat.copyResolved();
  }

  final DocumentProperties getParagraphFormatCopy()
  {
    return (DocumentProperties) this.getDefaultParagraphProps().copyResolved();
  }

  final void insertNodeAfterCursor(Node2 node)
  {
    this.getCursorParagraph().getParentNode().insertBefore(node, this.getCursorParagraph());
  }

  final ShapeProps getCharacterFormatCopy()
  {
    return (ShapeProps) this.getCharacterProps().copyResolved();
  }

  /**
   * Creates a form field of Check Box type and inserts it into the document builder.
   *
   * @param name Accepts the bookmark name.
   * @param checkedValue Specifies whether the checkbox is checked.
   * @param defaultValue Specifies the default value of the checkbox.
   * @param size Specifies the size of the field; 0 for automatic size.
   * @return Returns a form field of Check Box type.
   */
  public FormTextField insertCheckBoxWithState(String name, boolean checkedValue, boolean defaultValue, int size)
  {
    Objects.requireNonNull(name, "name");

    if (size < 0)
    {
      throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: size");
    }

    // Create a field.
    this.createPrefixedField(71);
    if (StringUtils3.isNotEmpty(name))
    {
      this.insertBookmarkStart(name);
    }
    this.createField(" FORMCHECKBOX ");
    FlaggedShape fieldEnd = this.createFieldSpec(71, false);
    if (StringUtils3.isNotEmpty(name))
    {
      this.insertBookmark(name);
    }

    FormTextField checkBox = this.createFormFieldNode(fieldEnd);
    checkBox.setFieldValue(name);
    checkBox.setChecked(checkedValue);
    checkBox.setToggled(defaultValue);
    checkBox.setEnabled(size != 0);
    checkBox.setScale(size != 0 ? size : 10.0d);

    return checkBox;
  }

  public FormTextField insertComboBox(String name, String[] items, int selectedIndex)
  {
    Objects.requireNonNull(name, "name");
    Objects.requireNonNull(items, "items");

    if (items.length > 25)
    {
      throw new IllegalArgumentException("items");
    }

    if (selectedIndex < 0 || selectedIndex >= items.length)
    {
      throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: selectedIndex");
    }

    // Create a field.
    this.createPrefixedField(83);
    if (StringUtils3.isNotEmpty(name))
    {
      this.insertBookmarkStart(name);
    }
    this.createField(" FORMDROPDOWN ");
    FlaggedShape fieldEnd = this.createFieldSpec(83, false);
    if (StringUtils3.isNotEmpty(name))
    {
      this.insertBookmark(name);
    }

    FormTextField comboBox = this.createFormFieldNode(fieldEnd);
    comboBox.setFieldValue(name);
    comboBox.setListIndex(selectedIndex);
    for (int i = 0; i < items.length; i++)
    {
      comboBox.getListItems().add(items[i]);
    }

    return comboBox;
  }

  /**
   * Inserts a field end of the specified type at the current position.
   *
   * @param type The field type code.
   * @return Returns the inserted field end.
   */
  final FlaggedShape createFieldSpec(int type, boolean preserveFormat)
  {
    return NodeFactory3.buildField(
      type,
      preserveFormat,
      this.getFormatCopy(),
      this.getCursorParentNode(),
      this.getInsertionNode(),
      this.getInsertionNode() == null);
  }

  /**
   * Inserts the start of a hyperlink field; a target with a fragment is treated as a bookmark.
   */
  final ElementRange createHyperlinkFieldWithText(String target, String caption, String tooltip)
  {
    boolean isBookmark = UriUtils.hasFragment(target);

    // If the hyperlink is a bookmark, only its fragment is used.
    if (isBookmark)
    {
      target = UriUtils.getFragment(target);
    }
    return this.createHyperlinkField(target, isBookmark, caption, tooltip);
  }

  public boolean isAtBlockStart()
  {
    if (this.getCursorParagraph() == null)
    {
      return false;
    }

    // Only nodes of type 9 or 10 may precede the cursor.
    Node2 previousSibling = this.getCursorParagraph().getFirstChild();
    while (previousSibling != null && previousSibling != this.getCursorNode())
    {
      if (previousSibling.getNodeType() != 9
        && previousSibling.getNodeType() != 10)
      {
        return false;
      }
      previousSibling = previousSibling.getNextSibling();
    }
    return true;
  }

  /**
   * Restores the paragraph properties saved last.
   */
  final void popParagraphProps()
  {
    if (getParagraphStack().size() > 0)
    {
      DocumentProperties clone = this.getParagraphStack().pop();
      if (this.getCursorParagraph() != null)
      {
        this.getCursorParagraph().setProps(clone);
      }
    }
  }

  /**
   * Pushes a copy of the current paragraph properties onto the stack.
   */
  final void pushParagraphProps()
  {
    this.getParagraphStack().push(this.getParagraphFormatCopy());
  }

  public void endSection()
  {
    if (this.getSectionStack().size() > 0)
    {
      SectionState state = this.getSectionStack().pop();

      this.setCursorFormat(state.getSavedFormat(), false);
      if (this.getCursorParagraph() != null)
      {
        this.getCursorParagraph().setStyleProps(state.getSavedParagraph());
      }
    }
  }

  final ChartPart insertShape(OleObjectHandler shape, ByteSink2 stream)
  {
    ChartPart picture = insertImageStream(stream);
    picture.setShapeType(201);
    picture.setProperty(4112, shape);
    return picture;
  }

  /**
   * Saves the current run format and the paragraph mark format.
   */
  public void beginSection()
  {
    RunSource insertionMarkerClone = this.getCursorParagraph() != null
      ? (RunSource) this.getCursorParagraph().getStyleProps().copyResolved()
      : this.getFormatCopy();

    this.getSectionStack().push(
      new SectionState(this.getFormatCopy(), insertionMarkerClone));
  }

  final ChartPart createImageShape(byte[] image, int horizontalPositioningRelative, double horizontalPositionPoints, int verticalPositioningRelative, double verticalPositionPoints,
                                     double width, double height, int wrapSettings, boolean disableScaling)
  {
    byte[] imageBytes = image;
    Objects.requireNonNull(image, "imageBytes");

    boolean isPsd = false;
    if (ImageFormats.isPsdBytes(image))
    {
      // Decoding (the constructor does it) fails early on a PSD the decoders cannot read.
      new BitmapImage(image);
      isPsd = true;
    }

    DoublePair originalImageSize = null;

    boolean useAlternateContent = document.getViewSettings().getCompatMode() > 12
      || document.getViewSettings().getCompatMode() == 0;

    ChartPart shape;

    if (useAlternateContent)
    {
      shape = new ChartPart(document, (byte) 0);
      CachedSupportChecker cachedImage = new CachedSupportChecker();
      cachedImage.setGeometry(GeometryParser.createPresetGeometry("rect"));
      cachedImage.setAttributes(new PictureChart());
      cachedImage.getAttributes().getSeriesData().setContext(document);

      ItemBase cNvPr = new FixedTagElement();
      cNvPr.setOwner(new TextStyle3(document.nextShapeId(), ""));
      cNvPr.setStyle(new PictureProps());

      cachedImage.setShapeInfo(cNvPr);
      shape.setShapeType(75);
      shape.setContainer(cachedImage);
    }
    else
    {
      shape = new ChartPart(document, 75);
    }

    if (ImageFormats.isSvgBytes(image))
    {
      int converter = useAlternateContent ? 6 : 2;
      imageBytes = shape.getImageData().transformBytes(image, new DoublePair(this.getPageSettings().getWidth(), this.getPageSettings().getPageHeight()), new DoublePair(width, height), converter);

      if (useAlternateContent)
      {
        PageMetrics metaSize = new PageMetrics(ImageFormats.readImageInfo(imageBytes));
        this.updateImageBounds((CachedSupportChecker) shape.getCanvasSnapshot(), image, metaSize);
      }
    }

    if (useAlternateContent && isPsd)
    {
      // Set the cached image data.
      ((CachedSupportChecker) shape.getCanvasSnapshot()).getAttributes().getSeriesData().setCachedImage(imageBytes);

      // Get image width and height in points.
      PageBox dibInfo = ImageFormats.readDibInfo(imageBytes);
      originalImageSize = new DoublePair(dibInfo.getWidthPoints(), dibInfo.getHeightPoints());
    }
    else
    {
      // Set the image data.
      shape.getImageData().setPictureBytes(imageBytes);
    }

    shape.setRunProperties(this.getFormatCopy());
    shape.setHorizontalRelativeKind(horizontalPositioningRelative);
    shape.setLeft(horizontalPositionPoints);
    shape.setVerticalRelativeKind(verticalPositioningRelative);
    shape.setTop(verticalPositionPoints);
    shape.setWrapType(wrapSettings);
    shape.setPositioned(true);
    insertNode(shape);

    double scaleAngle = !disableScaling && useAlternateContent && ImageFormats.isJpegBytes(imageBytes)
      ? applyImageScale(shape, imageBytes)
      : 0.0d;

    // Set the image size.
    shape.applyFrame(width, height, originalImageSize, scaleAngle);

    if (scaleAngle > 0.0d)
    {
      shape.setRotation(scaleAngle);
    }

    return shape;
  }

  public void setOptionFlag(boolean value)
  {
    this.getBuilderOptions().setStrike(value);
  }

  public CharacterProperties getBuilderOptions()
  {
    if (this.builderOptions == null)
    {
      builderOptions = new CharacterProperties(this, this.getDocument());
    }
    return builderOptions;
  }

  final int getBreakType()
  {
    return newlineMode;
  }

  final void setBreakType(int value)
  {
    newlineMode = value;
  }

  /**
   * Clears the current run format.
   */
  final void clearDocumentFormats()
  {
    this.currentFormat.clear();
  }

  /**
   * Ends the current table row.
   */
  public LayoutNode endTableRow()
  {
    if (this.getCurrentTable() == null)
    {
      throw new IllegalStateException("Cannot end a row while not building a table.");
    }

    LayoutNode row = this.getCurrentTable().endRow();

    if (this.builderOptions != null && this.builderOptions.isOutlineFlag())
    {
      row.getData().clear();
    }

    return row;
  }

  /**
   * Returns the table being built, or null.
   */
  private TableBuilder getCurrentTable()
  {
    if (this.tableStack.size() > 0)
    {
      return tableStack.peek();
    }
    return null;
  }

  /**
   * Ends the current table and returns the resulting document context.
   */
  public DocumentContext3 endTable()
  {
    if (this.getCurrentTable() == null)
    {
      throw new IllegalStateException("Cannot end a table while not building a table.");
    }
    DocumentContext3 result = this.getCurrentTable().endTable();
    this.tableStack.pop();

    return result;
  }

  /**
   * Begins a cell in the current table.
   */
  public PropertyElement endCursorSection()
  {
    this.flushPendingOffset();

    // Add the beginning of the table.
    if (this.getCurrentTable() == null)
    {
      this.beginTable();
    }

    // Begin the row.
    if (this.getCurrentTable().getState() == 1)
    {
      this.getCurrentTable().startRow();
    }
    // End current cell to begin a new cell.
    if (this.getCurrentTable().getState() == 3)
    {
      this.getCurrentTable().endCell();
    }

    return this.getCurrentTable().startCell();
  }

  public FormTextField insertCheckBox(String name, boolean isFieldInitiallyChecked, int size)
  {
    return this.insertCheckBoxWithState(name, isFieldInitiallyChecked, isFieldInitiallyChecked, size);
  }

  public SettingsAccessor getFieldHandler()
  {
    if (this.fieldHandler == null)
    {
      this.fieldHandler = new SettingsAccessor(this);
    }

    return this.fieldHandler;
  }

  /**
   * Takes a copy of the cell format at the cursor as the builder's own one.
   */
  final void applySettingsToDefault()
  {
    if (this.getDocumentSection() != null)
    {
      ShapeProps cellFormat = this.getDocumentSection().getProperties();
      this.characterFormat = (ShapeProps) cellFormat.copyResolved();
      cellFormat.copyTo(this.characterFormat);
    }
  }

  final ElementNode2 createFieldData(int itemCode)
  {
    return NodeFactory3.buildTag(itemCode,
      getFormatCopy(),
      getCursorParentNode(),
      getInsertionNode(),
      getInsertionNode() == null);
  }

  final GroupNode2 createPrefixedField(int fieldType)
  {
    this.flushPendingOffset();
    return NodeFactory3.buildMarker(fieldType,
      getFormatCopy(),
      getCursorParentNode(),
      getInsertionNode(),
      getInsertionNode() == null);
  }

  public NamedOption2 insertBookmark(String name)
  {
    NamedOption2 bookmarkEnd = new NamedOption2(document, name);
    this.insertNode(bookmarkEnd);
    return bookmarkEnd;
  }

  /**
   * Inserts the specified field code at the current position.
   *
   * @param fieldCode A field code string.
   * @return Returns the TextRun node with the inserted field code.
   */
  final TextRun2 createField(String fieldCode)
  {
    return NodeFactory3.buildLinkFor(fieldCode,
      getFormatCopy(),
      getCursorParentNode(),
      getInsertionNode(),
      getInsertionNode() == null);
  }

  final FlaggedShape createFieldFromRange()
  {
    return this.createFieldSpec(88, true);
  }

  public FieldBase insertField(String fieldCode)
  {
    this.flushPendingOffset();
    return NodeFactory3.buildStandalone(fieldCode,
      getFormatCopy(),
      getCursorParentNode(),
      getInsertionNode(),
      getInsertionNode() == null);
  }

  public FieldBase insertField(String fieldCode, String fieldValue)
  {
    this.flushPendingOffset();
    return NodeFactory3.buildComposite(fieldCode,
      fieldValue,
      getFormatCopy(),
      getCursorParentNode(),
      getInsertionNode(),
      getInsertionNode() == null);
  }

  public Node2 insertDocument(Document srcDoc, int importFormatMode, TextStyleFlags importFormatOptions)
  {
    Preconditions.requireNonNull(importFormatOptions, "ImportFormatOptions");
    this.flushPendingOffset();
    return NodeImporter.insertDocument(this, srcDoc, importFormatMode, importFormatOptions);
  }

  final ParseContext getCursorFormat()
  {
    if (this.getCurrentTable() != null && this.getCurrentTable().getState() == 1)
    {
      return globalFormat;
    }

    if (this.getCursorParagraph() != null && this.getCursorParagraph().isInCell())
    {
      return this.getCursorParagraph().getParentCell().getParentLayoutNode().getData();
    }

    return globalFormat;
  }

  final ParseContext getCursorFormatCopy()
  {
    return (ParseContext) this.getCursorFormat().deepClone();
  }

  private ReverseStack<DocumentProperties> getParagraphStack()
  {
    if (this.paragraphStack == null)
    {
      this.paragraphStack = new ReverseStack<>();
    }
    return paragraphStack;
  }

  private ReverseStack<SectionState> getSectionStack()
  {
    if (this.sectionStack == null)
    {
      this.sectionStack = new ReverseStack<>();
    }
    return sectionStack;
  }

  private ReverseStack<RunSource> getFormatStack()
  {
    if (this.formatStack == null)
    {
      this.formatStack = new ReverseStack<>();
    }
    return formatStack;
  }

  /**
   * Gets the properties of the cursor paragraph, or the builder's own ones when there is no paragraph.
   */
  private DocumentProperties getDefaultParagraphProps()
  {
    if (this.getCursorParagraph() != null)
    {
      return this.getCursorParagraph().getProps();
    }
    if (this.defaultParagraphProps == null)
    {
      this.defaultParagraphProps = new DocumentProperties();
    }
    return defaultParagraphProps;
  }

  /**
   * The node content inserted at the cursor goes in front of (NodeImporter).
   */
  final Node2 getInsertionTarget()
  {
    return this.getCursorNode();
  }

  private Node2 getInsertionNode()
  {
    if (!isCursorOnParagraph() && !isInsideStructuredTag())
    {
      return this.getCursorNode();
    }
    return null;
  }

  private ContentNode4 getCursorParentNode()
  {
    if (!isCursorOnParagraph() && !isInsideStructuredTag())
    {
      return this.getCursorNode().getParentNode();
    }
    return (ContentNode4) this.getCursorNode();
  }

  private PropertyElement getDocumentSection()
  {
    if (this.getCursorParagraph() == null)
    {
      return null;
    }
    return this.getCursorParagraph().getParentCell();
  }

  /**
   * Inserts markup at the current position.
   *
   * @param markup Accepts the markup containing formatting and content.
   */
  public void insertMarkup(String markup)
  {
    this.insertMarkupWithStyle(markup, 0);
  }

  /**
   * Returns true if the cursor is at a paragraph node.
   */
  public boolean isCursorOnParagraph()
  {
    return this.getCursorNode().getNodeType() == 8;
  }

  /**
   * Returns true if inside a structured document tag.
   */
  public boolean isInsideStructuredTag()
  {
    return insideStructuredTag && this.getCursorNode().getNodeType() == 28;
  }

  /**
   * Splits the text run at the cursor by the pending number of characters.
   */
  private void flushPendingOffset()
  {
    int tempIdx = this.pendingOffset;
    if (tempIdx == 0)
    {
      return;
    }
    this.pendingOffset = 0;

    // We can only seek if we are currently pointing to a text node.
    TextRun2 textRun = Casts.asType(this.getInsertionPoint(), TextRun2.class);
    if (textRun != null)
    {
      textRun.splitAt(tempIdx);
    }
  }

  private void insertTextWithBreaks(String value, boolean useBreakNodes)
  {
    Objects.requireNonNull(value, "text");
    if (this.isInsideStructuredTag())
    {
      // Text goes straight into an inline tag (markup level 1); a block-level tag (level 3) gets a
      // paragraph first; at the row and cell levels text cannot be inserted.
      int level = this.getCursorStructuredTag().getSectionType();
      int insertLocation = level == 1 ? 1 : (level == 3 ? 2 : 0);
      switch (insertLocation)
      {
        case 1:
        {
          break;
        }
        case 2:
        {
          this.insertParagraph();
          useBreakNodes = false;
          break;
        }
        default:
        {
          throw new IllegalStateException("Cannot insert text at this cursor position.");
        }
      }
    }

    value = SpacingKind.normalizeLineBreaks(value);

    int i = 0;
    while (i <= value.length())
    {
      int carrotPos = value.indexOf('\r', i);
      if (carrotPos != -1)
      {
        int len = carrotPos - i;

        if (len > 0)
        {
          appendText(value.substring(i, i + len));
        }

        switch (newlineMode)
        {
          case 0:
          {
            insertParagraph();
            break;
          }
          case 1:
          {
            this.appendTextRun(ControlChars.charCrAlt);
            break;
          }
          default:
          {
            throw new IllegalArgumentException();
          }
        }

        i = carrotPos + 1;
        continue;
      }

      int len = value.length() - i;
      if (len > 0)
      {
        appendText(value.substring(i, i + len));
      }

      if (useBreakNodes)
      {
        insertParagraph();
      }

      break;
    }
  }

  private void insertSectionBreak(int breakType)
  {
    insertParagraph();

    ScopedIndexLock indexUpdateLock = new ScopedIndexLock(this.getDocument());
    try
    {
      ColumnInfo srcSettings = (ColumnInfo) this.getCursorSection().getSettings().deepClone();
      FieldResult newSection = new FieldResult(document, srcSettings);

      // The section start (break type) is section property 2030 (sprmSBkc).
      newSection.getSettings().setValue2(2030, breakType);
      newSection.appendChild(new HeaderFooterBuilder(document));

      // Insert the new section after the current one.
      document.insertAfter(newSection, this.getCursorSection());

      // Move the current paragraph into the new section.
      moveNodesToEnd(newSection.getBody(), this.getCursorParagraph(), null);
    }
    finally
    {
      indexUpdateLock.finish();
    }
  }

  private ShapeProps getCharacterProps()
  {
    if (this.getCurrentTable() != null && this.getCurrentTable().getState() != 3)
    {
      return characterFormat;
    }
    if (this.getCursorParagraph() != null && this.getCursorParagraph().isInCell())
    {
      return this.getCursorParagraph().getParentCell().getProperties();
    }
    return characterFormat;
  }

  public void insertMarkupWithStyle(String text, int styleBehavior)
  {
    this.flushPendingOffset();

    if (this.canInsertText())
    {
      DocumentBuilder builder = new DocumentBuilder();
      builder.insertMarkup(text);

      text = stripLineBreaks(builder.getDocument().exportAs(70));
      insertText(text);
      return;
    }

    // The markup is read into the document at the cursor when the reader is reset (ConvertTask).
    FormatReaderFactory.createLegacy(text, styleBehavior, this).reset();
  }

  /**
   * Inserts the specified node before the cursor.
   */
  public void insertNode(Node2 node)
  {
    this.flushPendingOffset();
    if (this.getCurrentTable() != null && this.getCurrentTable().getState() == 1)
    {
      this.endTable();
    }

    if (isCursorOnParagraph())
    {
      this.getCursorParagraph().appendChild(node);
      return;
    }

    if (isInsideStructuredTag())
    {
      this.getCursorStructuredTag().appendChild(node);
      return;
    }

    this.getCursorNode().getParentNode().insertBefore(node, this.getCursorNode());
  }

  /**
   * Inserts a new paragraph after the current one and moves the content after the cursor into it.
   */
  public StyledBox insertParagraph()
  {
    this.flushPendingOffset();
    StyledBox currentParagraph = this.getCursorParagraph();
    ScopedIndexLock indexLock = new ScopedIndexLock(this.getDocument());
    StyledBox newParagraph;
    try
    {
      newParagraph = new StyledBox(document, this.getParagraphFormatCopy(), this.getFormatCopy());
      if (currentParagraph == null && isInsideStructuredTag())
      {
        this.getCursorStructuredTag().appendChild(newParagraph);
      }
      else
      {
        this.getCursorParagraph().getParentNode().insertAfter(newParagraph, this.getCursorParagraph());
      }

      if (!isCursorOnParagraph() && currentParagraph != null)
      {
        moveNodesToEnd(newParagraph, this.getCursorNode(), null);
      }
      else
      {
        this.moveCursorToNode(newParagraph);
      }
    }
    finally
    {
      indexLock.finish();
    }

    if (this.getDocument().isTrackingRevisions())
    {
      RevisionHelper.trackInsertion(currentParagraph == null ? newParagraph : currentParagraph, this.getDocument().getRevisionInfo());
    }

    return this.getCursorParagraph();
  }

  /**
   * Moves the cursor to the specified node.
   */
  public void moveCursorToNode(Node2 node)
  {
    Objects.requireNonNull(node, "node");

    if (node.getDocument() != this.getDocument())
    {
      throw new IllegalArgumentException("The node belongs to a different document.");
    }

    if (node.getParentNode() == null)
    {
      throw new IllegalArgumentException("Parent cannot be null.");
    }

    if (node.getNodeType() != 8 && node.getRenderType() != 6)
    {
      if (NodeLocator.isBlockContainerType(node.getNodeType()))
      {
        StyledBox paragraph = NodeLocator.findAdjacentParagraph(node);
        node = paragraph;
        if (node == null)
        {
          throw new IllegalStateException("There is no paragraph next to the specified node.");
        }

        if (paragraph.hasChildNodes())
        {
          node = paragraph.getFirstChild();
        }
      }
      else
      {
        if (!node.isComposite() || node.getRenderType() != 3)
        {
          throw new IllegalStateException("The node must be a block or an inline.");
        }

        node = ((ContentNode4) node).getChild(8, 0, true);
        if (node == null)
        {
          throw new IllegalStateException("The block level node doesn't contain paragraph.");
        }
      }
    }

    this.setCursorNode(node);
    this.pendingOffset = 0;

    if (isCursorOnParagraph())
    {
      this.resetCursorFormat();
      return;
    }

    if (!this.moveCursorToSection())
    {
      this.resetCursorFormat();
    }
  }

  public void moveToDocumentEnd()
  {
    this.moveToSection(-1, -1, -1);

    // Inside a note, the cursor goes to the note's reference mark in the main text.
    Footnote footnote = (Footnote) this.getCursorParagraph().getAncestorOfType(20);
    if (footnote != null)
    {
      this.moveCursorToNode(footnote);
    }
  }

  public void moveToFirstSection()
  {
    this.moveToSection(0, 0, 0);
  }

  /** Moves the cursor to the start of the body of the last section. */
  public void moveToLastSection()
  {
    this.moveToSection(-1, 0, 0);
  }

  /** The node that holds the cursor paragraph: the story body, cell or tag it stands in. */
  final ContentNode4 getCurrentContainer()
  {
    return this.getCursorParagraph().getParentNode();
  }

  /**
   * Saved run format and paragraph mark format.
   */
  private static final class SectionState
  {
    private RunSource savedFormat;
    private RunSource savedParagraph;

    public SectionState(RunSource format, RunSource markerFormat)
    {
      this.savedFormat = format;
      this.savedParagraph = markerFormat;
    }

    public final RunSource getSavedFormat()
    {
      return this.savedFormat;
    }

    public final RunSource getSavedParagraph()
    {
      return this.savedParagraph;
    }
  }
}
