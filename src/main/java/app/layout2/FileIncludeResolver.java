/*
 * Resolves the file named by an include field, loads it and inserts its content into the field's
 * paragraph. convert opens the stream and takes one of three routes. With a prefix, it selects
 * text from the XML by prefix and qualified name. With a local name, it runs the input through an
 * XSLT style sheet and picks a loader from the content's block type; otherwise it picks a loader
 * from the block type and the field's group. includeDocument then copies the whole document, or
 * one bookmark, into the paragraph and adjusts page settings. Any exception becomes an error text.
 */
package app.layout2;

import app.core.BidirectionalMap;
import app.core.Buffer2;
import app.core.DomUtils;
import app.core.ByteSink2;
import app.core.MimeWriter;
import app.core.Casts;
import app.core.ChildList;
import app.core.Finishable;
import app.core.StreamUtil;
import app.core.StringUtils2;
import app.core.StringUtils3;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import org.w3c.dom.Node;

final class FileIncludeResolver
{
  private FieldBase host;
  private ElementInfo2 fieldSpec;

  private FileIncludeResolver(FieldBase fieldBase, ElementInfo2 spec)
  {
    host = fieldBase;
    fieldSpec = spec;
  }

  /**
   * Loads the stream directly as a Document with fixed load options. The '>' block type uses this
   * unless the group is html, and chooseParser uses it for unlabelled input without an XML
   * declaration.
   */
  private static Document buildXmlStream(ByteSink2 input)
  {
    LoadOptions p = new LoadOptions();
    p.setMode(2);
    p.setIndex(62);
    return new Document(input, p, false);
  }

  /**
   * Reads the whole stream as text and wraps it in an XML declaration and an html element before
   * loading it as HTML, so a fragment such as <p>a</p> becomes one rooted document. The temporary
   * buffer is closed in finally, after the document has been built from it.
   */
  private static Document buildHtmlFromText(ByteSink2 input)
  {
    String x = readToEnd(input);
    Buffer2 b = new Buffer2();
    Document doc;

    try
    {
      MimeWriter s = new MimeWriter(b);
      s.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?><html>");
      s.write(x);
      s.write("</html>");
      s.flush();
      b.seek(0L);
      doc = createHtmlDocument(b);
    }
    finally
    {
      b.close();
    }

    return doc;
  }

  /**
   * Chooses a loader from the block type that CodeTables reports. 0xff returns null, which
   * includeDocument reports as an unsupported type. The group is lowercased first, so XML and xml
   * compare equal.
   */
  private Document detectParser(ByteSink2 input)
  {
    int code = CodeTables.parse(input).getBlockType();

    if (code == 0xff)
    {
      return null;
    }

    Document doc;
    String l = fieldSpec.group();

    if (l != null) l = l.toLowerCase();

    switch (code)
    {
      // Loads as XML only when the group is xml and the stream does not open with <!doctype;
      // everything else loads as HTML. The byte check is case-sensitive and rewinds the stream.
      case '2':
        if (!"xml".equals(l)
          || startsWithPrefix(input, "<!doctype"))
          doc = createHtmlDocument(input);
        else
          doc = createXmlDocument(input);
        break;

      case '>':
        if ("html".equals(l))
          doc = buildHtmlFromText(input);
        else
          doc = buildXmlStream(input);
        break;

      case 'A':
        doc = chooseParser(input, l);
        break;

      default:
        doc = new Document(input, null, false);
    }

    return doc;
  }

  /**
   * Writes the value captured before insertion back as the section start of the page setup of the
   * paragraph's type-2 ancestor.
   */
  private void setZoomLevel(int width)
  {
    FieldResult pf = (FieldResult) host.getParagraph().getAncestorOfType(2);
    PageSettings p = pf.getPageSetup();
    p.setSectionStart(width);
  }

  private String errorMessage(String fileName)
  {
    if (hasAltPath())
    {
      return StringUtils2.format("Error! Word encountered an error while loading the XML file {0}.", fileName);
    }
    return "Error! Not a valid filename.";
  }

  private Evaluator errorResult(String fileName)
  {
    return new TextUpdateCommand(host, errorMessage(fileName));
  }

  private Evaluator includeParsed(ByteSink2 input, String fileName)
  {
    return includeDocument(detectKind(input), fileName);
  }

  /**
   * True when every node from root up to, but not including, the first ancestor of node type 2
   * meets one condition: it is its parent's last child, or it is a composite node with no earlier
   * sibling once markers are skipped.
   */
  private static boolean isPlainTree(Node2 root, int form)
  {
    Node2 c = root;

    while (c.getNodeType() != 2)
    {
      if (!c.isLastChild() &&
        (!c.isComposite() || c.getPreviousSkippingMarkers() != null))
      {
        return false;
      }
      c = c.getParentNode();
    }

    return true;
  }

  /**
   * The transformed output is buffered and then parsed by detectKind, which ignores the group. The
   * buffer and the style sheet stream are closed afterwards, even on failure. openFile may return
   * null here.
   */
  private Evaluator includeFiltered(ByteSink2 x, String fileName)
  {
    Buffer2 buf = new Buffer2();
    ByteSink2 styleSheet = openFile();

    try
    {
      // runs the input through the file from openFile() before parsing
      transform(x, styleSheet, buf);

      return includeParsed(buf, fileName);
    }
    finally
    {
      buf.close();
      if (styleSheet != null)
        styleSheet.close();
    }
  }

  /**
   * Mirrors isPlainTree: each node on the way up must be a first child, or a composite node with
   * no later sibling once markers are skipped.
   */
  private static boolean isFlatTree(Node2 n, int mode)
  {
    Node2 c = n;

    while (c.getNodeType() != 2)
    {
      if (!c.isFirstChild() &&
        (!c.isComposite() || c.getNextSkippingMarkers() != null))
      {
        return false;
      }
      c = c.getParentNode();
    }

    return true;
  }

  /**
   * host and fieldSpec end up as the same object seen through two types, because the field is
   * passed as both.
   */
  static Evaluator create(FieldBase host)
  {
    return new FileIncludeResolver(host, (ElementInfo2) host).convert();
  }

  /**
   * Copies the settings of the type-2 ancestor that holds the end of the inserted range onto the
   * host's ancestor. The deep clone keeps the two from sharing one settings object.
   */
  private void applyFormat(NodeRange newTree)
  {
    FieldResult target = (FieldResult) host.getParagraph().getAncestorOfType(2),
      source = (FieldResult) newTree.getEndPos().getNode().getAncestorOfType(2);

    target.setSettings((ColumnInfo) source.getSettings().deepClone());
  }

  /** The text of the whole stream, read as UTF-8 (a byte order mark is dropped). */
  private static String readToEnd(ByteSink2 input)
  {
    String text = new String(StreamUtil.toByteArray(input), StandardCharsets.UTF_8);
    return text.startsWith("\uFEFF") ? text.substring(1) : text;
  }

  /** Parses the stream as XML; see {@link DomUtils#parse(String, boolean)}. */
  private static org.w3c.dom.Document parseXml(ByteSink2 input, boolean preserveWhitespace)
  {
    return DomUtils.parse(readToEnd(input), preserveWhitespace);
  }

  /** Runs the XML input through the XSLT style sheet and writes the result to output. */
  private static void transform(ByteSink2 input, ByteSink2 styleSheet, ByteSink2 output)
  {
    try
    {
      javax.xml.transform.TransformerFactory factory = javax.xml.transform.TransformerFactory.newInstance();
      factory.setFeature(javax.xml.XMLConstants.FEATURE_SECURE_PROCESSING, true);
      javax.xml.transform.Transformer t = factory.newTransformer(
        new javax.xml.transform.stream.StreamSource(new ByteArrayInputStream(StreamUtil.toByteArray(styleSheet))));
      ByteArrayOutputStream result = new ByteArrayOutputStream();
      t.transform(new javax.xml.transform.stream.StreamSource(new ByteArrayInputStream(StreamUtil.toByteArray(input))),
        new javax.xml.transform.stream.StreamResult(result));
      output.writeBytes(result.toByteArray());
    }
    catch (javax.xml.transform.TransformerException e)
    {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Compares the first bytes with p character by character, case-sensitively. It always rewinds to
   * position 0, so the chosen loader reads from the start. For p "<?xml" and a stream starting
   * "<?XML", the third byte differs and the result is false.
   */
  private static boolean startsWithPrefix(ByteSink2 input, String p)
  {
    try
    {
      

      for (int i = 0; i < p.length(); i++)
      {
        char ch = p.charAt(i);

        if (input.readByte() != ch)
        {
          return false;
        }
      }
      return true;
    }
    finally
    {
      input.seek(0L);
    }
  }

  /**
   * group arrives lowercased. An empty group without an XML declaration loads the stream directly,
   * html loads as HTML, and anything else is parsed as XML and rebuilt by walkTree.
   */
  private static Document chooseParser(ByteSink2 input, String group)
  {
    Document doc;

    if (StringUtils2.isEmpty(group)
      && !startsWithPrefix(input, "<?xml"))
    {
      doc = buildXmlStream(input);
    }
    else if ("html".equals(group))
    {
      doc = createHtmlDocument(input);
    }
    else
    {
      doc = createXmlDocument(input);
    }

    return doc;
  }

  /**
   * The page-setup value is captured before insertion so applyLayout can restore it. The owner's
   * handle is finished in finally, which also covers the early return for a missing bookmark.
   */
  private Evaluator includeDocument(Document doc, String fileName)
  {
    NodeRange newTree;

    if (doc == null)
    {
      return new TextUpdateCommand(host, "Cannot include document of this type at the moment.");
    }

    int currentZoom = ((FieldResult) host.getParagraph().getAncestorOfType(2)).getPageSetup().getSectionStart();
    boolean clearCache = false;
    ReferenceCollector editor = null;

    Finishable l = host.getOwner2().getHandle();

    try
    {
      if (StringUtils3.isNotEmpty(fieldSpec.uri()))
      {
        // Include the bookmarked range

        BookmarkRange sel = doc.getBookmarks()
          .findBookmark(fieldSpec.uri());

        // A bookmark name that is not found becomes visible error text instead of an exception.
        if (sel == null)
        {
          return new TextUpdateCommand(host, "Error! Bookmark not defined.");
        }

        // Only the expanded bookmark range is inserted. The collector gathers bookmark starts and
        // ends met during insertion so that flush can drop the unmatched ones.
        newTree = sel.getExpandedRange();
        editor = new ReferenceCollector();
      }
      else
      {
        // If not a bookmark reference, then just insert the whole main document as-is:

        Node2 last3 = doc.getLastSection().getBody().getLastChild();
        Node2 offset3 = doc.getFirstSection().getBody().getFirstChild();

        // When the source body opens with a node of type 8, clearList later folds the paragraph
        // holding the field separator into the preceding box.
        clearCache = (doc.getFirstSection().getBody().getFirstChild().getNodeType() == 8);

        newTree = new NodeRange(offset3, last3);
      }

      LayoutRoot d = host.getFieldState();
      // The file name is resolved through the field state's resolver. The result is handed, with
      // both documents, to the ChainedLayouter that FieldResultBuilder receives while copying the
      // range.
      BidirectionalMap base = d.getResolver().resolve(fileName);

      ChainedLayouter readState = new ChainedLayouter(doc, host.getStartNode().getDocument(), base);
      FieldResultBuilder.execute(newTree, host.getParagraph(), readState, editor, 13);

      if (editor != null) editor.flush();
    }
    finally
    {
      l.finish();
    }

    if (clearCache)
    {
      clearList();
    }

    applyLayout(newTree, currentZoom);

    if (fieldSpec.isHidden())
    {
      enableFieldLinks();
    }

    return new ChartRenderTask(host);
  }

  private Evaluator includeFromStream(ByteSink2 input, String fileName)
  {
    return includeDocument(detectParser(input), fileName);
  }

  /**
   * Converts a DOM subtree into paragraphs. Chains of single type-4 children are collapsed first.
   * A node with children is framed by paragraph breaks, and a leaf becomes its trimmed text
   * content. Children of type 6 are skipped.
   */
  private static void walkTree(DocumentBuilder d, Node n, int depth)
  {
    // skip down through nodes whose only child is of type 4
    while (n.hasChildNodes())
    {
      if (n.getChildNodes().getLength() == 1
        && DomUtils.isNodeType(n.getFirstChild(), 4))
      {
        n = n.getFirstChild();
        continue;
      }

      break;
    }

    // each nesting level is shifted by a fixed step
    int quantum = 18;

    // Spacing grows with depth: at depth 2 the paragraph gets setSpaceAfterLines(18 * 2 = 36).
    if (n.hasChildNodes())
    {
      ParagraphProperties3 cfg = d.getCursorParagraph().getParagraphFormat();
      cfg.setSpaceAfterLines(quantum * depth);
      d.insertParagraphBreak();

      int childCount = n.getChildNodes().getLength();
      for (int i = 0; i < childCount; i++)
      {
        Node child = n.getChildNodes().item(i);

        if (DomUtils.isNodeType(child, 6))
          continue;

        walkTree(d, child, depth + 1);
      }

      // The closing break gets the same spacing as the opening one, because the children changed
      // the cursor paragraph's format.
      d.getCursorParagraph().getParagraphFormat().setSpaceAfterLines(quantum * depth);
      d.insertParagraphBreak();
    }
    else
    {
      d.getCursorParagraph().getParagraphFormat().setSpaceAfterLines(quantum * depth);
      d.insertTextPreservingBreaks(StringUtils2.trim(n.getTextContent()));
    }
  }

  /**
   * When the field starts at the front and its paragraph sits at the end of their type-2
   * ancestors, the inserted content's settings are adopted. Otherwise the page-setup value
   * captured earlier is restored.
   */
  private void applyLayout(NodeRange newTree, int currentZoom)
  {
    boolean k = isFlatTree(host.getStartNode(), 2)
      && isPlainTree(host.getParagraph(), 2);

    if (k)
    {
      applyFormat(newTree);
    }
    else
    {
      setZoomLevel(currentZoom);
    }
  }

  private static Document createHtmlDocument(ByteSink2 input)
  {
    Document doc;
    LoadOptions parserSettings = new RenderOptions();
    parserSettings.setIndex(50);
    doc = new Document(input, parserSettings, false);
    return doc;
  }

  /**
   * Moves every child of the paragraph holding the field separator into the preceding box, in
   * order, ahead of that box's original first child. It then merges the content and removes the
   * emptied paragraph. The next sibling is read before each move because insertBefore relinks the
   * node. Nothing happens when the preceding node is not a StyledBox.
   */
  private void clearList()
  {
    StyledBox includeBoundaries = host.getSeparator().getParentParagraph();
    ContentNode4 node = Casts.cast(includeBoundaries.getPreviousSkippingMarkers(), StyledBox.class);
    if (node == null) return;

    Node2 y = node.getFirstChild();
    Node2 z;

    for (Node2 cur = includeBoundaries.getFirstChild(); cur != null; cur = z)
    {
      z = cur.getNextSibling();

      node.insertBefore(cur, y);
    }

    node.mergeContent(includeBoundaries.getPreviousSibling(), node, y);

    includeBoundaries.remove();
  }

  private void enableFieldLinks()
  {
    for (Node2 n : host.getRangeFor(1))
    {
      if (n.getNodeType() == 22)
      {
        GroupNode2 enable = (GroupNode2) n;
        enable.setFlagX(true);
      }
    }
  }

  /**
   * Parses without preserving whitespace and rebuilds the element tree as indented paragraphs in a
   * new document, starting at depth 0.
   */
  private static Document createXmlDocument(ByteSink2 input)
  {
    Document doc;

    {
      org.w3c.dom.Document currentPart = parseXml(input, false);
      Node m = currentPart.getDocumentElement();

      DocumentBuilder d = new DocumentBuilder(new Document(1));

      walkTree(d, m, 0);

      doc = d.getDocument();
    }

    return doc;
  }

  /**
   * Uses the field's description unless the section at fieldSpec.ordinal() exists and has a
   * placeholder. In that case its cached name is used, with repeated double quotes stripped and
   * doubled backslashes collapsed.
   */
  private String resolveFileName()
  {
    FieldValueHolder v = host.getResultObject().getSection(fieldSpec.ordinal());
    String fileName;

    if (v == null
      || !v.hasPlaceholder())
    {
      fileName = fieldSpec.description();
    }
    else
    {
      fileName = StringUtils2.stripRepeatedChar(v.getCachedName(), '"');

      fileName = fileName.replace("\\\\", "\\"); // z:\\dir -> z:\dir
    }
    return fileName;
  }

  private boolean hasPath()
  {
    String p = fieldSpec.localName();
    return !StringUtils2.isEmpty(p);
  }

  private boolean hasAltPath()
  {
    return !StringUtils2.isEmpty(fieldSpec.prefix());
  }

  /**
   * Opens the style sheet named by the local name; any failure returns null rather than throwing.
   */
  private ByteSink2 openFile()
  {
    try
    {
      return Flags.openStream(fieldSpec.localName(), host.getStartNode().requireMainDocument());
    }
    catch (Exception e)
    {
      return null;
    }
  }

  /**
   * The prefix check comes before the local-name check, so a field with both selects text and
   * never runs the style sheet. A null stream and any exception both yield the error text. The
   * stream is closed whichever route runs.
   */
  private Evaluator convert()
  {
    String fileName = resolveFileName();

    try
    {
      ByteSink2 fileInputStream = Flags.openStream(fileName, host.getStartNode().requireMainDocument());

      try
      {
        Evaluator r;

        if (fileInputStream == null)
        {
          r = errorResult(fileName);
        }
        else
        {
          if (hasAltPath())
            r = fromText(fileInputStream);
          else if (hasPath())
            r = includeFiltered(fileInputStream, fileName);
          else
            r = includeFromStream(fileInputStream, fileName);
        }

        return r;
      }
      finally
      {
        if (fileInputStream != null)
          fileInputStream.close();
      }
    }
    catch (Exception e)
    {
      return errorResult(fileName);
    }
  }

  /**
   * Parses with whitespace kept, selects text by prefix and qualified name, and inserts the result
   * as a text run.
   */
  private Evaluator fromText(ByteSink2 input)
  {
    org.w3c.dom.Document currentPart = parseXml(input, true);
    String selectText = TextExtractor.selectText(currentPart, fieldSpec.prefix(), fieldSpec.qualifiedName());

    TextRunBuilder z = new TextRunBuilder(host, selectText);

    return z;
  }

  /**
   * Works like detectParser but without the group: '2' loads as HTML, '>' loads directly, 'A' goes
   * through walkTree, and 0xff gives null.
   */
  private static Document detectKind(ByteSink2 input)
  {
    int code = CodeTables.parse(input).getBlockType();

    if (code == 0xff)
    {
      return null;
    }

    Document doc;

    switch (code)
    {
      case '2':
        doc = createHtmlDocument(input);
        break;

      case '>':
        doc = buildXmlStream(input);
        break;

      case 'A':
        doc = createXmlDocument(input);
        break;

      default:
        doc = new Document(input, null, false);
    }

    return doc;
  }

  /**
   * Pairs bookmark starts (type 9) and ends (type 10) by name during insertion. flush keeps names
   * found in both maps and removes the rest. For example, starts a and b with ends b and c keep b,
   * and remove the start of a and the end of c.
   */
  private static final class ReferenceCollector implements PairVisitor
  {
    private ChildList<Node2> starts = new ChildList<Node2>();
    private ChildList<Node2> ends = new ChildList<Node2>();

    @Override
    public final void visitPair(Node2 start3, Node2 end3)
    {
      if (end3.getNodeType() == 9)
      {
        BookmarkField end = (BookmarkField) end3;
        starts.put(end.getName(), end);
      }
      else if (end3.getNodeType() == 10)
      {
        NamedOption2 end = (NamedOption2) end3;
        ends.put(end.getName(), end);
      }
    }

    final void flush()
    {
      for (String name : starts.keySet())
      {
        if (ends.containsKey(name))
        {
          ends.remove(name);
        }
        else
        {
          starts.get(name).remove();
        }
      }

      for (Node2 x : ends.values())
      {
        x.remove();
      }
    }
  }
}
