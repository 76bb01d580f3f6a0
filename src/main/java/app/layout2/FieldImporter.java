/*
 * Converts field-like elements of an ODF text document, read through the import context's current
 * element, into field mark sequences appended to a run container. importField looks up the
 * element's position in a shared name table and hands it to one importer per element kind. Each
 * importer walks the element's attributes, reports the ones it cannot carry over, and builds a
 * field code string such as PAGE, REF, SET or HYPERLINK. It then passes that code to
 * emitFieldWithResult or writes its own marks. The usual sequence is a start mark, a code text
 * run, a separator mark, a result text run and an end mark, all sharing one numeric field type.
 * Paths that go through emitFieldWithResult end by skipping the current element, so element text
 * and attributes must be read before that call.
 */
package app.layout2;

import app.core.Casts;
import app.core.DecimalMath;
import app.core.FontLayout;
import app.core.MathUtil;
import app.core.StringBuilders;
import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.TokenReader;
import app.core.DomUtils;
import app.core.ArrayAccessor;

/**
 * Holds only static methods; its one field is the name table, and everything else is passed in
 * through the OdtImportContext argument.
 */
final class FieldImporter {
  /**
   * Positions in this table are the case labels of every switch below. Positions 0 to 37 select an
   * element importer in importField, and the later entries name attributes or reference-format
   * values. Inserting, removing or reordering an entry shifts those numbers, so every switch must
   * change with it; for example "fixed" sits at 55 and "href" at 72.
   */
  private static final StringIndexMap2 fieldNameTable = new StringIndexMap2("bookmark-ref", "editing-cycles", "editing-duration", "keywords", "subject", "description", "a", "database-display", "database-next", "database-row-number", "sequence", "file-name", "template-name", "variable-set", "variable-get", "page-number", "author-name", "author-initials", "initial-creator", "date", "time", "print-date", "print-time", "creation-date", "creation-time", "title", "modification-time", "modification-date", "creator", "paragraph-count", "character-count", "page-count", "word-count", "text-input", "drop-down", "user-defined", "alphabetical-index-mark", "user-field-get", "name", "data-style-name", "display", "num-format", "num-letter-sync", "database-name", "table-name", "table-type", "value", "condition", "column-name", "", "connection-resource", "boolean-value", "date-value", "string-value", "time-value", "fixed", "ref-name", "formula", "key1", "key2", "key1-phonetic", "key2-phonetic", "main-entry", "string-value-phonetic", "page", "number", "direction", "text", "chapter", "number-no-superior", "number-all-superior", "target-frame-name", "href", "style-name", "visited-style-name", "actuate", "show", "type", "currency", "value-type", "label", "page-adjust", "select-page", "time-adjust", "date-adjust");

  //field end of a hyperlink with the "text" prefix
  private static void importDrawText(
    OdtImportContext ctx,
    StyledBox run,
    RunSource styleProp,
    ElementNode runProp,
    String styleName
  ) {
    // Only the "text" variant of a link gets an end mark here, and the other two mark writers for
    // links return early in the same way. This runs after the link content has been imported,
    // closing the sequence opened by importDrawTextBox and importLinkText.
    if (!"text".equals(styleName)) {
      return;
    }

    boolean fixed = "true".equals(ctx.getCurrentElement().getAttribute("fixed", null));
    // Type 88 matches the start and separator marks written for the same link. The true argument
    // matches the other sequences in this file that include a separator mark, while the
    // separator-less index mark and drop-down pass false.
    FlaggedShape fieldMark = new FlaggedShape(ctx.getDocument(), styleProp, 88, true);
    TrackedChangesReader.emitLastChangeInfo(ctx, fieldMark);
    appendNode(ctx, run, runProp, fieldMark, fixed);
  }

  //import paragraph, character, page and word counts
  private static void importDocProperty(
    OdtImportContext ctx,
    StyledBox run,
    RunSource styleProp,
    ElementNode runProp,
    String elementName,
    int fieldType,
    String basicFunc
  ) {
    TokenReader currentElem = ctx.getCurrentElement();
    // The field code starts as the bare property keyword passed in by importField, for example
    // "NUMPAGES", and may gain a number format switch.
    String text = basicFunc;

    while (currentElem.moveToNextAttribute()) {
      int attr = fieldNameTable.indexOf(currentElem.getName());
      if (attr == 41) {
        // Only page-count (26) and word-count (27) accept a number format; paragraph and character
        // counts arrive with type 85 and report num-format as unsupported instead. For word-count
        // the text becomes "NUMWORDS" followed directly by whatever getNumberFormatSwitch returns,
        // with no separator added here.
        if (fieldType == 26 || fieldType == 27) {
          String format = OdfStyleUtil.getNumberFormatSwitch(currentElem.getValue());
          text = StringUtils2.format("{0}{1}", text, format);
        } else {
          ctx.reportUnsupportedNode(256, false, elementName);
        }
      } else if (attr == 42) {
        ctx.reportUnsupportedNode(1, false, elementName);
      } else {
        // Any other attribute, fixed included, is reported as unexpected rather than used.
        ctx.reportUnexpectedAttribute(elementName, currentElem.getName());
      }
    }

    // The result text comes from the element's own text through emitField, and the field is never
    // marked fixed.
    emitField(ctx, run, fieldType, text, styleProp, runProp);
  }

  /**
   * Writes the field code and the separator of a "text" hyperlink, between the start mark from
   * importDrawTextBox and the link content imported afterwards. A converted href of target with
   * frame _blank gives HYPERLINK "target" \t "_blank"; without a frame the \t switch is left off.
   */
  private static void importLinkText(
    OdtImportContext ctx,
    StyledBox run,
    RunSource styleProp,
    ElementNode runProp,
    String linkStyle,
    String linkStyleName,
    String targetFrameName
  ) {
    if (!"text".equals(linkStyle)) {
      return;
    }

    // With no target the code run is left out, but the separator below is still written, so the
    // sequence stays start, separator, content, end.
    if (StringUtils3.isNotEmpty(linkStyleName)) {
      String fieldText = StringUtils2.format("HYPERLINK \"{0}\"", linkStyleName);
      if (StringUtils3.isNotEmpty(targetFrameName)) {
        fieldText = StringUtils2.format("{0} \\t \"{1}\"", fieldText, targetFrameName);
      }

      addTextRun(ctx, run, fieldText, styleProp, runProp);
    }

    boolean fixed = "true".equals(ctx.getCurrentElement().getAttribute("fixed", null));
    // The separator shares type 88 with the start and end marks of the same link.
    ElementNode2 fieldNode = new ElementNode2(ctx.getDocument(), styleProp, 88);
    TrackedChangesReader.emitLastChangeInfo(ctx, fieldNode);
    appendNode(ctx, run, runProp, fieldNode, fixed);
  }

  //import text:alphabetical-index-mark
  private static void importIndexMark(OdtImportContext ctx, StyledBox run, ValueReader currentElem) {
    // Builds an XE index entry from string-value followed by the optional key1 and key2, each key
    // prefixed by a colon in that order. For example, string-value "Apple" with key1 "Fruit" gives
    // XE "Apple:Fruit". The phonetic and main-entry attributes are only reported.
    String key = null;
    String key1 = null;
    String key2 = null;

    while (currentElem.moveToNextAttribute()) {
      String value = currentElem.getValue();
      int attr = fieldNameTable.indexOf(currentElem.getName());
      switch (attr) {
        case 53://string-value
          key = value;
          break;
        case 58://key1
          key1 = value;
          break;
        case 59://key2
          key2 = value;
          break;
        // Positions 60 to 63 are key1-phonetic, key2-phonetic, main-entry and
        // string-value-phonetic.
        case 60:
        case 61:
        case 62:
        case 63:
          ctx.reportUnsupportedNode(256, false, "text:alphabetical-index-mark");
          break;
        default:
          ctx.reportUnexpectedAttribute("alphabetical-index-mark", currentElem.getName());
      }
    }

    String indexMark = StringUtils2.format("XE \"{0}{1}{2}\"",
      key,
      key1 != null ? StringUtils2.format(":{0}", key1) : "",
      key2 != null ? StringUtils2.format(":{0}", key2) : "");
    // Unlike the other fields, these three nodes are appended directly with fresh RunSource
    // objects, so they take neither styleProp nor paragraph properties nor tracked-change info.
    // There is also no separator between the code text and the end mark.
    run.appendChild(new GroupNode2(ctx.getDocument(), new RunSource(), 4));
    run.appendChild(new TextRun2(ctx.getDocument(), indexMark, new RunSource()));
    run.appendChild(new FlaggedShape(ctx.getDocument(), new RunSource(), 4, false));
  }

  //import text:page-number
  private static void importPageNumber(
    OdtImportContext ctx,
    StyledBox run,
    String fieldName,
    RunSource styleProp,
    ElementNode runProp
  ) {
    // Every recognised attribute is only reported and none of them changes the field. The code is
    // always the name passed in, which importField sets to "PAGE", and the type is always 33.
    TokenReader currentElem = ctx.getCurrentElement();

    //check attributes
    while (currentElem.moveToNextAttribute()) {
      int attr = fieldNameTable.indexOf(currentElem.getName());
      switch (attr) {
        case 41: //num-format
          ctx.reportUnsupportedNode(256, false, "text:page-number");
          break;
        case 55: //fixed
        case 42: //num-letter-sync
          ctx.reportUnsupportedNode(1, false, "text:page-number");
          break;
        case 81: //page-adjust
        case 82: //select-page
          ctx.reportUnsupportedNode(256, false, "text:page-number");
          break;
        default:
          ctx.reportUnexpectedAttribute("page-number", currentElem.getName());
      }
    }

    emitField(ctx, run, 33, fieldName, styleProp, runProp);
  }

  //read text:a attributes
  private static void readLinkAttributes(
    OdtImportContext ctx,
    ValueReader currentElem,
    ArrayAccessor<String> linkStyleName,
    ArrayAccessor<String> frameName
  ) {
    // Fills the two out-parameters for the caller. The href is passed through
    // OdfStyleUtil.toCssName before it is stored, the target frame is stored as written, and the
    // listed presentation attributes are reported and dropped.
    while (currentElem.moveToNextAttribute()) {
      String propName = currentElem.getName();
      int attr = fieldNameTable.indexOf(propName);

      switch (attr) {
        case 72://href
          linkStyleName.add(OdfStyleUtil.toCssName(currentElem.getValue()));
          break;
        case 71://target-frame-name
          frameName.add(currentElem.getValue());
          break;
        case 25://title
        case 38://name
        case 73://style-name
        case 74://visited-style-name
        case 75://actuate
        case 76://show
        case 77://type
          ctx.reportUnsupportedNode(256, false, "a");
          break;
        default:
          ctx.reportUnexpectedAttribute("a", currentElem.getName());
      }
    }
  }

  //read text:variable-set attributes
  private static void readVariableSetAttributes(
    OdtImportContext ctx,
    ValueReader currentElem,
    ArrayAccessor<String> variableName,
    ArrayAccessor<String> variableName2,
    ArrayAccessor<String> display
  ) {
    // Collects name, string-value and display into the three out-parameters. The typed value
    // attributes and formula are reported, so a numeric, date or boolean variable carries only its
    // string-value or its element text.
    while (currentElem.moveToNextAttribute()) {
      String value = currentElem.getValue();
      int attr = fieldNameTable.indexOf(currentElem.getName());
      switch (attr) {
        case 38://name
          variableName.add(value);
          break;
        case 53://string-value
          variableName2.add(value);
          break;
        case 40://display
          display.add(value);
          break;
        case 39://data-style-name
        case 46://value
        case 51://boolean-value
        case 52://date-value
        case 54://time-value
        case 57://formula
        case 78://currency
        case 79://value-type
          ctx.reportUnsupportedNode(1, false, "text:variable-set");
          break;
        default:
          ctx.reportUnexpectedAttribute("variable-set", currentElem.getName());
      }
    }
  }

  /**
   * Dispatches on the current element's position in fieldNameTable and returns true when one of
   * positions 0 to 37 handled it. Any other name, including the attribute names further down the
   * table, returns false and leaves the element to the caller. Several elements share an importer:
   * print-date and print-time both become PRINTDATE, creation-date and creation-time become
   * CREATEDATE, and the two modification entries become SAVEDATE.
   */
  static boolean importField(
    OdtImportContext ctx,
    StyledBox run,
    RunSource styleProp,
    ElementNode runProp,
    RunSource linkStyleProp,
    ContentNode4 field
  ) {
    ValueReader currentElem = ctx.getCurrentElement();
    int elemName = fieldNameTable.indexOf(currentElem.getName());
    switch (elemName) {
      case 0:
        importReferenceField(ctx, run, styleProp, runProp);
        return true;
      case 1:
        // The document-information fields follow one pattern: report a fixed attribute if there is
        // one, then emit a constant keyword with the element text as the cached result.
        emitFixedFlag(ctx, "text:editing-cycles");
        emitField(ctx, run, 24, "REVNUM", styleProp, runProp);
        return true;
      case 2:
        importEditTime(ctx, run, styleProp, runProp);
        return true;
      case 3:
        emitFixedFlag(ctx, "text:keywords");
        emitField(ctx, run, 18, "KEYWORDS", styleProp, runProp);
        return true;
      case 4:
        emitFixedFlag(ctx, "text:subject");
        emitField(ctx, run, 16, "SUBJECT", styleProp, runProp);
        return true;
      case 5:
        emitFixedFlag(ctx, "text:description");
        emitField(ctx, run, 19, "COMMENTS", styleProp, runProp);
        return true;
      case 6:
        importHyperlink(ctx, run, linkStyleProp, field, styleProp, runProp);
        return true;
      case 7:
        importDatabaseDisplay(ctx, run, styleProp, runProp);
        return true;
      case 8:
        importDatabaseNext(ctx, run, styleProp, runProp);
        return true;
      case 9:
        importDatabaseRowNumber(ctx, run, styleProp, runProp);
        return true;
      case 10:
        importSequence(ctx, run, styleProp, runProp);
        return true;
      case 11:
        importFileName(ctx, run, styleProp, runProp);
        return true;
      case 12:
        // Position 12 is dispatched to importFilePath.
        importFilePath(ctx, run, styleProp, runProp);
        return true;
      case 13:
        importVariableSet(ctx, run, styleProp, runProp);
        return true;
      case 14:
        importVariableGet(ctx, run, styleProp, runProp);
        return true;
      case 15:
        importPageNumber(ctx, run, "PAGE", styleProp, runProp);
        return true;
      case 16:
        emitFixedFlag(ctx, "text:author-name");
        emitField(ctx, run, 60, "USERNAME", styleProp, runProp);
        return true;
      case 17:
        emitFixedFlag(ctx, "text:author-initials");
        emitField(ctx, run, 61, "USERINITIALS", styleProp, runProp);
        return true;
      case 18:
        emitFixedFlag(ctx, "text:initial-creator");
        emitField(ctx, run, 17, "AUTHOR", styleProp, runProp);
        return true;
      case 19:
        importDateField(ctx, run, "DATE", styleProp, runProp);
        return true;
      case 20:
        importDateField(ctx, run, "TIME", styleProp, runProp);
        return true;
      case 21:
      case 22:
        importDateField(ctx, run, "PRINTDATE", styleProp, runProp);
        return true;
      case 23:
      case 24:
        importDateField(ctx, run, "CREATEDATE", styleProp, runProp);
        return true;
      case 25:
        emitFixedFlag(ctx, "text:title");
        emitField(ctx, run, 15, "TITLE", styleProp, runProp);
        return true;
      case 26:
      case 27:
        importDateField(ctx, run, "SAVEDATE", styleProp, runProp);
        return true;
      case 28:
        emitFixedFlag(ctx, "text:creator");
        emitField(ctx, run, 20, "LASTSAVEDBY", styleProp, runProp);
        return true;
      case 29:
        // Paragraph and character counts share type 85 with user-defined properties and are
        // written as DOCPROPERTY codes, while page and word counts get their own types and
        // keywords.
        importDocProperty(ctx, run, styleProp, runProp, "paragraph-count", 85,
          "DOCPROPERTY PARAGRAPHS");
        return true;
      case 30:
        importDocProperty(ctx, run, styleProp, runProp, "character-count", 85,
          "DOCPROPERTY CHARACTERSWITHSPACES");
        return true;
      case 31:
        importDocProperty(ctx, run, styleProp, runProp, "page-count", 26, "NUMPAGES");
        return true;
      case 32:
        importDocProperty(ctx, run, styleProp, runProp, "word-count", 27, "NUMWORDS");
        return true;
      case 33:
        importFormText(ctx, run, styleProp, runProp);
        return true;
      case 34:
        importFormDropDown(ctx, run, styleProp, runProp);
        return true;
      case 35:
        importUserProperty(ctx, run, styleProp, runProp);
        return true;
      case 36:
        importIndexMark(ctx, run, currentElem);
        return true;
      case 37:
        importDocVariable(ctx, run, styleProp, runProp);
        return true;
    }

    return false;
  }

  //text:date, time, print-date, creation-date, save-date
  private static void importDateField(
    OdtImportContext ctx,
    StyledBox run,
    String fieldType,
    RunSource styleProp,
    ElementNode runProp
  ) {
    // Builds a date or time code whose keyword importField chooses. A picture switch taken from
    // the named data style is appended when that style is found, and the element text is kept as
    // the result.
    TokenReader currentElem = ctx.getCurrentElement();
    String currentName;
    // The prefixed name, for example text:print-time, labels the unsupported reports below.
    currentName = StringUtils2.format("text:{0}", currentElem.getName());
    String styleName = null;
    //whether the field is fixed
    boolean fixed = false;

    while (currentElem.moveToNextAttribute()) {
      int attr = fieldNameTable.indexOf(currentElem.getName());
      switch (attr) {
        case 39: //data-style-name
          styleName = currentElem.getValue();
          break;
        case 55://fixed
          // Only the literal "true" marks the field fixed; any other value leaves it unfixed.
          fixed = "true".equals(currentElem.getValue());
          break;
        case 54: //time-value
        case 52: //date-value
          ctx.reportUnsupportedNode(1, false, currentName);
          break;
        case 83: //time-adjust
        case 84: //date-adjust
          ctx.reportUnsupportedNode(256, false, currentName);
          break;
        default:
          ctx.reportUnexpectedAttribute("*-date or *-time", currentElem.getName());
      }
    }

    // The data style is looked up under the data-style-name just read, using the context's
    // first-page flag.
    SettingsDefaults style = (SettingsDefaults) ctx
      .getStyleContainer().lookupScoped(styleName, null, ctx.isFirstPageFlag(), true);

    String formatString = "";
    if (style != null) {
      if (style.getStyle() != null) {
        style.getStyle().applyFrom(styleProp);
      }

      // The style's name becomes the picture, so a found style named "dd.MM.yyyy" turns a DATE
      // code into DATE \@ "dd.MM.yyyy". Without a style the keyword stands alone.
      formatString = StringUtils2.format(" \\@ \"{0}\"", style.getName());
    }

    // The numeric field type is derived from the keyword through Flags.codeOf, and the fixed value
    // from the attribute loop reaches the start mark.
    emitFieldWithResult(ctx, run, Flags.codeOf(fieldType), StringUtils2.format("{0}{1}", fieldType, formatString),
      currentElem.getText(), styleProp, runProp, fixed);
  }

  /**
   * Writes nothing into the document. It only reports a fixed attribute that is present, whatever
   * its value, so the fields that call it are never marked fixed.
   */
  private static void emitFixedFlag(OdtImportContext ctx, String elementName) {
    //check only, fixed not supported
    if (ctx.getCurrentElement().getAttribute("fixed", null) != null) {
      ctx.reportUnsupportedDetail(1, false, elementName, "text:fixed");
    }
  }

  /**
   * Turns an element's inner XML into the plain result text of a form field. Literal whitespace is
   * normalised first. The markup is then parsed so that text:line-break, text:tab and text:s
   * elements are turned back into the characters they stand for.
   */
  private static String extractPlainText(String input) {
    String output = input;

    //replace line breaks and tabs with spaces
    output = StringUtils2.replaceChar(output, '\r', (char) 0x20);
    output = StringUtils2.replaceChar(output, '\n', (char) 0x20);
    output = StringUtils2.replaceChar(output, '\t', (char) 0x20);

    //trim string
    if (!StringUtils3.isBlank(output)) {
      // A blank string is not trimmed, so a run made only of spaces keeps them until the collapse
      // loop below reduces it to one.
      output = StringUtils2.trim(output);
    }

    //remove multiple whitespace
    while (!StringUtils2.equalsNullSafe(output, output.replace("  ", " "))) {
      // Each pass halves runs of spaces, and the loop repeats until nothing changes: "a    b"
      // becomes "a  b" and then "a b". Deliberate extra spaces survive only as text:s elements,
      // which are expanded after this step.
      output = output.replace("  ", " ");
    }

    StringBuilder sb = new StringBuilder();
    // The normalised markup is wrapped in one root that declares the text prefix, so a fragment
    // with several top-level nodes and text: elements parses as a single document. Only the root's
    // direct children are visited below.
    org.w3c.dom.NodeList modelXml = DomUtils.parse("<fake xmlns:text=\"uri\">" + output + "</fake>", true)
      .getDocumentElement().getChildNodes();

    for (int i = 0; i < modelXml.getLength(); i++) {
      org.w3c.dom.Node node = modelXml.item(i);
      // Only nodes of the two checked kinds contribute. Other direct children, and anything nested
      // inside a recognised element, add nothing to the result.
      if (DomUtils.isNodeType(node, 4)) {
        StringBuilders.appendIfNotNull(sb, node.getNodeValue());
      }

      if (DomUtils.isNodeType(node, 1)) {
        if ("line-break".equals(node.getLocalName())) {
          StringBuilders.appendIfNotNull(sb, ControlChars.charVt);
        }

        if ("tab".equals(node.getLocalName())) {
          StringBuilders.appendIfNotNull(sb, ControlChars.charTab);
        }

        if ("s".equals(node.getLocalName())) {
          //number of spaces, one if not given
          org.w3c.dom.Node c = (org.w3c.dom.Attr) node.getAttributes().getNamedItem("text:c");
          // A count such as text:c="3" appends three spaces, and a missing attribute gives one. A
          // non-numeric value makes Integer.parseInt throw NumberFormatException.
          int count = c != null ? Integer.parseInt(c.getNodeValue()) : 1;

          for (int j = 0; j < count; j++) {
            StringBuilders.appendIfNotNull(sb, ControlChars.charSpace);
          }
        }
      }
    }

    return sb.toString();
  }

  //import text:text-input
  private static void importFormText(
    OdtImportContext ctx,
    StyledBox run,
    RunSource styleProp,
    ElementNode runProp
  ) {
    // Falls back to the run's own properties so that every node in the field shares one style
    // source.
    if (styleProp == null) {
      styleProp = run.getStyleProps();
    }

    // Flags are cleared, and the description is copied from the element with null as the default
    // when the attribute is absent.
    FormTextField textBox = new FormTextField(ctx.getDocument(), new ViewSettings2(), styleProp);
    textBox.getFieldData().setFlags(0);
    textBox.getFieldData().setDescription(ctx.getCurrentElement().getAttribute("description", null));

    // The marks here are appended directly rather than through appendNode, so they carry no fixed
    // flag, paragraph properties or tracked-change info. Only the two text runs get those, through
    // addTextRun.
    Document doc = ctx.getDocument();
    //write the beginning of the text field
    run.appendChild(new GroupNode2(doc, styleProp, 70));

    addTextRun(ctx, run, "FORMTEXT", styleProp, runProp);

    //write the actual form field
    run.appendChild(textBox);

    //write the separator between field code and result
    run.appendChild(new ElementNode2(doc, styleProp, 70));

    //field result from the inner text
    addTextRun(ctx, run, extractPlainText(ctx.getCurrentElement().readInnerXml()),
      styleProp, runProp);

    //field END
    run.appendChild(new FlaggedShape(doc, styleProp, 70, true));
  }

  //import text:drop-down (possible contains text:label)
  private static void importFormDropDown(
    OdtImportContext ctx,
    StyledBox run,
    RunSource styleProp,
    ElementNode runProp
  ) {
    // Uses the same style fallback as importFormText.
    if (styleProp == null) {
      styleProp = run.getStyleProps();
    }

    // The whole field is appended before the children are read, and the list items and selection
    // are then filled into the form field object that is already placed. There is no separator or
    // result run, and the end mark is written with false.
    Document doc = ctx.getDocument();
    //create the form field
    FormTextField comboBox = new FormTextField(doc, new ViewSettings2(), styleProp);
    run.appendChild(new GroupNode2(doc, styleProp, 83));

    addTextRun(ctx, run, "FORMDROPDOWN", styleProp, runProp);

    //write the actual form field
    run.appendChild(comboBox);

    //field END
    run.appendChild(new FlaggedShape(doc, styleProp, 83, false));

    TokenReader currentElem = ctx.getCurrentElement();
    // Walks the drop-down's children until readChildOf returns false. Text content selects an
    // item, each text:label adds its value attribute (empty when missing), and every other child
    // is skipped whole.
    while (currentElem.readChildOf("drop-down", 7)) {

      switch (fieldNameTable.indexOf(currentElem.getName())) {
        case 49: //text content
          comboBox.selectListItem(currentElem.getValue());
          break;
        case 80: //text:label
          // Items beyond the 25th are dropped, and the 26th and each later label produce a report
          // instead of an entry.
          if (comboBox.getListItems().getCount() < 25) {
            comboBox.getListItems().add(currentElem.getAttribute("value", ""));
          } else {
            ctx.reportUnsupported(1, "The first 25 elements in a dropdown form field have been imported to DocEngine model only. There can be a maximum of 25 items in a dropdown form field in OOXML and DocEngine model.");
          }
          break;
        default:
          //skip unimportant tags
          ctx.getCurrentElement().skip();
          break;
      }
    }
  }

  /**
   * Emits a REF to the variable, with the element text as the result. Attributes are matched by
   * raw name, so unknown ones are ignored without a report, unlike the table-driven loops.
   */
  private static void importVariableGet(
    OdtImportContext ctx,
    StyledBox run,
    RunSource styleProp,
    ElementNode runProp
  ) {
    TokenReader currentElem = ctx.getCurrentElement();
    String name = null;

    while (currentElem.moveToNextAttribute()) {
      String propName = currentElem.getName();
      if ("name".equals(propName)) {
        name = currentElem.getValue();
      } else if ("data-style-name".equals(propName)) {
        ctx.reportUnsupportedNode(256, false, "text:variable-get");
      } else if ("display".equals(propName)) {
        ctx.reportUnsupportedNode(256, false, "text:variable-get");
      }
    }

    // Without a name no field is written at all.
    if (!StringUtils3.isNotEmpty(name)) {
      return;
    }

    // fixed is read by name after the attribute loop, because that loop does not handle it.
    boolean fixed = "true".equals(currentElem.getAttribute("fixed", null));
    emitFieldWithResult(ctx, run, 3, StringUtils2.format("REF \"{0}\"", name),
      currentElem.getText(), styleProp, runProp, fixed);
  }

  //import text:variable-set
  private static void importVariableSet(
    OdtImportContext ctx,
    StyledBox run,
    RunSource styleProp,
    ElementNode runProp
  ) {
    ValueReader currentElem = ctx.getCurrentElement();
    ArrayAccessor<String> variableName = new ArrayAccessor<>(null);
    ArrayAccessor<String> variableValue = new ArrayAccessor<>(null);
    ArrayAccessor<String> display = new ArrayAccessor<>(null);

    // Emits a SET field that defines the value, then a REF field that shows it, then a bookmark
    // pair named after the variable.
    readVariableSetAttributes(ctx, currentElem, variableName, variableValue, display);
    String field = variableName.get();
    String value = variableValue.get();
    String displayFormat = display.get();

    //use the element text if the value attribute is not specified
    value = !StringUtils3.isNotEmpty(value) ? currentElem.getText() : value;

    // A missing name or display="none" writes nothing, although the attributes were already read
    // and reported.
    if (!StringUtils3.isNotEmpty(field) || "none".equals(displayFormat)) {
      return;
    }

    // fixed and the element text are read before the first emitFieldWithResult, because that call
    // ends by skipping the current element. For name x and string-value 5 the codes are SET x "5"
    // and REF "x", and the REF shows 5 as its result.
    boolean fixed = "true".equals(currentElem.getAttribute("fixed", null));
    emitFieldWithResult(ctx, run, 6, StringUtils2.format("SET {0} \"{1}\"", field, value),
      "", styleProp, runProp, fixed);
    emitFieldWithResult(ctx, run, 3, StringUtils2.format("REF \"{0}\"", field), value, styleProp, runProp, fixed);

    //add a bookmark named after the variable unless one exists
    Document doc = ctx.getDocument();
    // The pair is added only when no bookmark of that name exists yet, so a second variable-set
    // for the same name adds no second pair.
    if (doc.getBookmarks().indexOfBookmark(field) == -1) {
      run.appendChild(new BookmarkField(doc, field));
      run.appendChild(new NamedOption2(doc, field));
    }
  }

  /**
   * Reference field.
   */
  private static void importReferenceField(
    OdtImportContext ctx,
    StyledBox run,
    RunSource styleProp,
    ElementNode runProp
  ) {
    // reference-format defaults to "text", which selects a plain REF. Its value is looked up in
    // the same table as the element names.
    String format = ctx.getCurrentElement().getAttribute("reference-format", "text");
    String refName = ctx.getCurrentElement().getAttribute("ref-name", "");

    // For ref-name Intro, direction gives REF Intro \p, page or number give PAGEREF Intro, and
    // text gives REF Intro; the name is written without quotes. The chapter formats only produce a
    // report and write no field.
    switch (fieldNameTable.indexOf(format)) {
      case 66://direction
        emitField(ctx, run, 3, StringUtils2.format("REF {0} \\p", refName), styleProp, runProp);
        break;
      case 65://number
      case 64://page
        // Page reference.
        emitField(ctx, run, 37, StringUtils2.format("PAGEREF {0}", refName), styleProp, runProp);
        break;
      case 70://number-all-superior
      case 69://number-no-superior
      case 68://chapter
        ctx.reportUnsupportedValue("text:bookmark-ref", "text:reference-format", format);
        break;
      case 67://text - field REF
        emitField(ctx, run, 3, StringUtils2.format("REF {0}", refName), styleProp, runProp);
        break;
      default:
        ctx.reportUnexpectedAttribute("text:reference-format", format);
        break;
    }
  }

  private static void importSequence(
    OdtImportContext ctx,
    StyledBox run,
    RunSource styleProp,
    ElementNode runProp
  ) {
    // Only name feeds the code, so name "Figure" gives SEQ Figure with type 12. ref-name,
    // num-format, num-letter-sync and formula are reported. Without a name the code is "SEQ "
    // followed by an empty name.
    TokenReader currentElem = ctx.getCurrentElement();
    String refName = "";

    while (currentElem.moveToNextAttribute()) {
      int attr = fieldNameTable.indexOf(currentElem.getName());
      switch (attr) {
        case 56:
        case 41:
          ctx.reportUnsupportedNode(256, false, "text:sequence");
          break;
        case 42:
          ctx.reportUnsupportedNode(1, false, "text:sequence");
          break;
        case 38:
          refName = currentElem.getValue();
          break;
        case 57:
          ctx.reportUnsupportedNode(1, false, "text:sequence");
          break;
        default:
          ctx.reportUnexpectedAttribute("sequence", currentElem.getName());
          break;
      }
    }

    emitField(ctx, run, 12, StringUtils2.format("SEQ {0}", refName), styleProp, runProp);
  }

  private static void importUserProperty(
    OdtImportContext ctx,
    StyledBox run,
    RunSource styleProp,
    ElementNode runProp
  ) {
    // Only name is used, so name "Client" gives DOCPROPERTY "Client" with type 85. The value
    // attributes and fixed are reported, so the result is the element text.
    TokenReader currentElem = ctx.getCurrentElement();
    String name = "";

    while (currentElem.moveToNextAttribute()) {
      int attr = fieldNameTable.indexOf(currentElem.getName());
      switch (attr) {
        case 55:
        case 54:
        case 53:
        case 52:
        case 51:
        case 46:
        case 39:
          ctx.reportUnsupportedNode(1, false, "text:user-defined");
          break;
        case 38:
          name = currentElem.getValue();
          break;
        default:
          ctx.reportUnexpectedAttribute("text:user-defined", currentElem.getName());
          break;
      }
    }

    emitField(ctx, run, 85, StringUtils2.format("DOCPROPERTY \"{0}\"", name),
      styleProp, runProp);
  }

  private static void importEditTime(
    OdtImportContext ctx,
    StyledBox run,
    RunSource styleProp,
    ElementNode runProp
  ) {
    // All recognised attributes are reported, and other names are ignored silently because this
    // loop compares raw strings instead of table positions. The field is always EDITTIME with type
    // 25.
    TokenReader currentElem = ctx.getCurrentElement();

    while (currentElem.moveToNextAttribute()) {
      String name = currentElem.getName();
      if ("data-style-name".equals(name)) {
        ctx.reportUnsupportedNode(256, false, "text:editing-duration");
      } else if ("duration".equals(name) || "fixed".equals(name)) {
        ctx.reportUnsupportedNode(1, false, "text:editing-duration");
      }
    }

    emitField(ctx, run, 25, "EDITTIME", styleProp, runProp);
  }

  private static void importDatabaseDisplay(
    OdtImportContext ctx,
    StyledBox run,
    RunSource styleProp,
    ElementNode runProp
  ) {
    // Only the column name reaches the code; the database and table attributes are reported.
    // Column "City" gives MERGEFIELD City, and the result is the concatenated child text read by
    // readChildText.
    TokenReader currentElem = ctx.getCurrentElement();
    String columnName = null;

    while (currentElem.moveToNextAttribute()) {
      switch (fieldNameTable.indexOf(currentElem.getName())) {
        case 43://database-name
        case 44://table-name
        case 45://table-type
        case 39://data-style-name
          ctx.reportUnsupportedNode(1, false, "text:database-display");
          break;
        case 48://column-name
          columnName = currentElem.getValue();
          break;
        default:
          ctx.reportUnexpectedAttribute("text:database-display", currentElem.getName());
      }
    }

    //take into consideration inner text
    emitFieldWithResult(ctx, run, 59, StringUtils2.format("MERGEFIELD {0}", columnName),
      readChildText(ctx, "database-display"), styleProp, runProp, false);
  }

  private static void importDatabaseNext(
    OdtImportContext ctx,
    StyledBox run,
    RunSource styleProp,
    ElementNode runProp
  ) {
    // Every listed attribute is reported: condition and the database, table and table-type names.
    // The code is always NEXT with type 41, and the child text is the result.
    TokenReader currentElem = ctx.getCurrentElement();

    while (currentElem.moveToNextAttribute()) {
      int attr = fieldNameTable.indexOf(currentElem.getName());
      switch (attr) {
        case 47:
        case 43:
        case 44:
        case 45:
          ctx.reportUnsupportedNode(1, false, "text:database-next");
          break;
        default:
          ctx.reportUnexpectedAttribute("text:database-next", currentElem.getName());
      }
    }

    //take into consideration inner text
    emitFieldWithResult(ctx, run, 41, "NEXT",
      readChildText(ctx, "database-next"), styleProp, runProp, false);
  }

  private static void importDatabaseRowNumber(
    OdtImportContext ctx,
    StyledBox run,
    RunSource styleProp,
    ElementNode runProp
  ) {
    // The code is always MERGEREC with type 44. All recognised attributes are reported, and the
    // child text becomes the result.
    TokenReader currentElem = ctx.getCurrentElement();

    while (currentElem.moveToNextAttribute()) {
      String propName = currentElem.getName();

      switch (fieldNameTable.indexOf(propName)) {
        case 41: //num-format
          ctx.reportUnsupportedNode(256, false, "text:database-row-number");
          break;
        case 42://num-letter-sync
        case 43://database-name
        case 44://table-name
        case 45://table-type
        case 46://value
          ctx.reportUnsupportedNode(1, false, "text:database-row-number");
          break;
        default:
          ctx.reportUnexpectedAttribute("database-row-number", propName);
      }
    }

    //take into consideration inner text
    emitFieldWithResult(ctx, run, 44, "MERGEREC",
      readChildText(ctx, "database-row-number"), styleProp, runProp, false);
  }

  private static void importFileName(
    OdtImportContext ctx,
    StyledBox run,
    RunSource styleProp,
    ElementNode runProp
  ) {
    // The display attribute, defaulting to name-and-extension, selects the code built by
    // OdfStyleUtil.buildFilenameField. A fixed attribute is only reported.
    emitFixedFlag(ctx, "text:file-name");
    emitField(ctx, run, 29,
      OdfStyleUtil.buildFilenameField(ctx.getCurrentElement().getAttribute("display", "name-and-extension")),
      styleProp, runProp);
  }

  /**
   * Reads the child nodes of the named element and concatenates their text content, so text chunks
   * "Ab" and "cd" give "Abcd". A connection-resource child is reported, any other child is
   * skipped, and an element with no text children yields an empty string.
   */
  private static String readChildText(OdtImportContext ctx, String node) {
    TokenReader currentElem = ctx.getCurrentElement();
    String text = "";

    while (currentElem.readChildOf(node, 7)) {
      switch (fieldNameTable.indexOf(currentElem.getName())) {
        case 50:
          ctx.reportUnsupportedNode(1, true, StringUtils2.format("text:{0}", node));
          break;
        case 49: //text content
          text = StringUtils2.format("{0}{1}", text, currentElem.getValue());
          break;
        default:
          ctx.getCurrentElement().skip();
          break;
      }
    }
    return text;
  }

  private static void importFilePath(
    OdtImportContext ctx,
    StyledBox run,
    RunSource styleProp,
    ElementNode runProp
  ) {
    // Here the code text is only the switch: display "full" gives \p and anything else gives an
    // empty string. With an empty string addTextRun writes no code run, and the field has just
    // start, separator, result and end with type 30.
    String format = ctx.getCurrentElement().getAttribute("display", "name-and-extension");
    emitField(ctx, run, 30, "full".equals(format) ? "\\p" : "", styleProp, runProp);
  }

  private static void importDrawTextBox(
    OdtImportContext ctx,
    StyledBox run,
    RunSource styleProp,
    ElementNode runProp,
    String styleName
  ) {
    // Opens the "text" hyperlink field with a type 88 start mark; as a GroupNode2 it receives the
    // fixed flag in appendNode.
    if (!"text".equals(styleName)) {
      return;
    }

    GroupNode2 fieldMark = new GroupNode2(ctx.getDocument(), styleProp, 88);
    boolean fixed = "true".equals(ctx.getCurrentElement().getAttribute("fixed", null));
    TrackedChangesReader.emitLastChangeInfo(ctx, fieldMark);
    appendNode(ctx, run, runProp, fieldMark, fixed);
  }

  /**
   * Shortens a label run one trailing character at a time until its measured width is below the
   * limit, and removes the run if nothing fits. With a limit of 20 and widths of 24 for Label and
   * 19 for Labe, one character is cut. The run must belong to a main document, whose settings
   * build the font from the run's ASCII font, size and auto flags.
   */
  private static void trimTextToWidth(TextRun2 text, double hypertextWidth) {
    double maxTextWidth = hypertextWidth;

    Document doc = text.requireMainDocument();

    FontLayout font = doc.getSettings().createFont(
      text.getStyle().getAsciiFont(),
      (float) text.getStyle().getFontSize(),
      text.getStyle().computeAutoFlags());

    while (!StringUtils2.isEmpty(text.getText())) {
      double modelTextWidth = font.measureWidth(text.getText());

      // The test is strictly below the limit, so a text exactly as wide as the limit is still cut.
      if (modelTextWidth < maxTextWidth) {
        return;
      }

      text.setText(StringUtils2.prefix(text.getText(), text.getText().length() - 1));
    }
    // Reached only when every character has been removed.
    text.remove();
  }

  static void importFormCheckBox(
    OdtImportContext ctx,
    ContentNode4 run,
    TextAttribute attr,
    RunSource styleProp,
    ElementNode runProp
  ) {
    // Chooses a style source: the given one, else the run's own when the run is a StyledBox, else
    // a new empty RunSource.
    if (styleProp == null) {
      StyledBox fieldRun = Casts.castTo(run, StyledBox.class);
      if (fieldRun != null) {
        styleProp = fieldRun.getStyleProps();
      } else {
        styleProp = new RunSource();
      }
    }

    //create the form field
    FormTextField checkBox = new FormTextField(ctx.getDocument(), new ViewSettings2(), styleProp);

    // Only the exact value "checked" turns the box on.
    if (StringUtils3.isNotEmpty(attr.getValue()) && "checked".equals(attr.getValue())) {
      checkBox.setToggled(true);
    }

    // The scale is the larger side rounded by DecimalMath.rint, so width 12 and height 10 give 12.
    checkBox.setScale(DecimalMath.rint(Math.max(attr.getWidth(), attr.getHeight())));
    // A control drawn with a size keeps it exactly (setEnabled clears sizeAuto); without one the
    // box sizes itself to the text.
    checkBox.setEnabled(MathUtil.minInt(attr.getWidth(), attr.getHeight()) > 0);

    //write the beginning of the text field
    run.appendChild(new GroupNode2(ctx.getDocument(), styleProp, 71));

    addTextRun(ctx, run, "FORMCHECKBOX", styleProp, runProp);

    //write the actual form field
    run.appendChild(checkBox);

    //write the separator between field code and result
    run.appendChild(new ElementNode2(ctx.getDocument(), styleProp, 71));

    //field END
    run.appendChild(new FlaggedShape(ctx.getDocument(), styleProp, 71, true));

    // The label is written as plain text after the end mark, outside the field. 8.5 is taken off
    // the control width, so width 40 leaves 31.5 for the label, and a width under 8.5 drops the
    // label entirely.
    if (StringUtils3.isNotEmpty(attr.getLabel())) {
      final double hypertextWidth = attr.getWidth() - 8.5;

      if (hypertextWidth < 0) {
        return;
      }

      TextRun2 text = (TextRun2) run.appendChild(new TextRun2(ctx.getDocument(), attr.getLabel()));
      trimTextToWidth(text, hypertextWidth);
    }
  }

  //add text child object
  private static void addTextRun(OdtImportContext ctx, ContentNode4 field, String fieldStr, RunSource styleProp, ElementNode runProp) {
    // Strings that fail isNotEmpty add nothing, which is how callers leave out optional code or
    // result runs. The run is appended before its tracked-change info is emitted.
    if (!StringUtils3.isNotEmpty(fieldStr)) {
      return;
    }

    TextRun2 tr = new TextRun2(ctx.getDocument(), fieldStr, styleProp);
    OdtImportContext.applyParagraphProperties(tr, runProp);
    field.appendChild(tr);
    TrackedChangesReader.emitLastChangeInfo(ctx, tr);
  }

  /**
   * Shorthand for a non-fixed field whose result is the current element's text.
   */
  private static void emitField(
    OdtImportContext ctx,
    StyledBox run,
    int fieldType,
    String fieldCodeText,
    RunSource styleProp,
    ElementNode runProp
  ) {
    emitFieldWithResult(ctx, run, fieldType, fieldCodeText, ctx.getCurrentElement().getText(), styleProp, runProp, false);
  }

  /**
   * Writes the five-part field: start mark, code run, separator, result run and end mark, all with
   * the same type and style source. Empty code or result strings leave their run out but keep the
   * marks, and fixed reaches only the start mark through appendNode.
   */
  private static void emitFieldWithResult(
    OdtImportContext ctx,
    StyledBox run,
    int fieldType,
    String fieldCodeText,
    String fieldResultText,
    RunSource styleProp,
    ElementNode runProp,
    boolean fixed
  ) {
    // Falls back to the run's own properties when no style source was given.
    if (styleProp == null) {
      styleProp = run.getStyleProps();
    }

    Document doc = ctx.getDocument();

    //write the beginning of the text field
    appendNode(ctx, run, runProp, new GroupNode2(doc, styleProp, fieldType), fixed);

    addTextRun(ctx, run, fieldCodeText, styleProp, runProp);

    //write the separator between field code and result
    appendNode(ctx, run, runProp, new ElementNode2(doc, styleProp, fieldType), fixed);

    addTextRun(ctx, run, fieldResultText, styleProp, runProp);

    //write the end of the text field
    appendNode(ctx, run, runProp, new FlaggedShape(doc, styleProp, fieldType, true), fixed);

    //skip current
    ctx.getCurrentElement().skip();
  }

  /**
   * Shared by every mark writer that needs paragraph properties and tracked-change info. The fixed
   * flag is applied only when the mark is a GroupNode2 and is ignored for other mark kinds.
   */
  private static void appendNode(
    OdtImportContext ctx,
    StyledBox run,
    ElementNode runProp,
    FieldNode2 fieldMark,
    boolean fixed
  ) {
    if (fieldMark instanceof GroupNode2) {
      fieldMark.setFlagX(fixed);
    }

    OdtImportContext.applyParagraphProperties(fieldMark, runProp);
    run.appendChild(fieldMark);
    TrackedChangesReader.emitLastChangeInfo(ctx, fieldMark);
  }

  private static void importHyperlink(
    OdtImportContext ctx,
    StyledBox run,
    RunSource linkStyleProp,
    ContentNode4 field,
    RunSource styleProp,
    ElementNode runProp
  ) {
    // The element name decides the variant. "text" wraps the link content in a HYPERLINK field,
    // while "draw" passes the converted href and the frame through the context while the content
    // is imported.
    ValueReader currentElem = ctx.getCurrentElement();
    String styleName = currentElem.getElementName();
    ArrayAccessor<String> linkStyleName = new ArrayAccessor<>("");
    ArrayAccessor<String> targetFrameName = new ArrayAccessor<>("");
    // Attributes are consumed here before any mark is written, so the href and frame are known
    // when the code text is built.
    readLinkAttributes(ctx, currentElem, linkStyleName, targetFrameName);
    String linkStyle = linkStyleName.get();
    String targetFrame = targetFrameName.get();

    // Order matters for the "text" variant: start mark, code and separator come before the
    // content, and the end mark comes after it.
    importDrawTextBox(ctx, run, styleProp, runProp, styleName);
    importLinkText(ctx, run, styleProp, runProp, styleName, linkStyle, targetFrame);

    if ("draw".equals(styleName)) {
      // The draw variant exposes the link through the context's style and display names only for
      // the length of the nested import. Both are reset to null afterwards, so later runs do not
      // see them.
      ctx.setCurrentStyleName(linkStyle);
      ctx.setDisplayName(targetFrame);
    }

    // The link content is imported with linkStyleProp, while the field marks use styleProp.
    ParagraphImporter.importElement(ctx, run, "a", linkStyleProp, field);

    if ("draw".equals(styleName)) {
      ctx.setCurrentStyleName(null);
      ctx.setDisplayName(null);
    }

    importDrawText(ctx, run, styleProp, runProp, styleName);
  }

  //import text:user-field-get
  private static void importDocVariable(
    OdtImportContext ctx,
    StyledBox run,
    RunSource styleProp,
    ElementNode runProp
  ) {
    // Only name reaches the code, so name "Client" gives DOCVARIABLE "Client" with type 64.
    // display and data-style-name are reported, and the element text becomes the result.
    TokenReader currentElem = ctx.getCurrentElement();
    String variable = "";

    while (currentElem.moveToNextAttribute()) {
      int attr = fieldNameTable.indexOf(currentElem.getName());
      switch (attr) {
        case 40:
        case 39:
          ctx.reportUnsupportedNode(1, false, "text:user-field-get");
          break;
        case 38: //name
          variable = currentElem.getValue();
          break;
        default:
          ctx.reportUnexpectedAttribute("text:user-field-get", currentElem.getName());
      }
    }

    emitField(ctx, run, 64,
      StringUtils2.format("DOCVARIABLE \"{0}\"", variable), styleProp, runProp);
  }
}
