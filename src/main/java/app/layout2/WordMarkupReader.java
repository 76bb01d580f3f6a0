/*
 * Reads annotation elements from word-processing markup and turns them into layout nodes and
 * revision records. Each entry point wraps the reader's current element in AnnotationAttributes
 * and returns at once when they are not valid. It then switches on the position of the annotation
 * type in keywordIndex: bookmark and comment markers add content nodes, and insertions and
 * deletions become revision records. Formatting changes snapshot the current properties, re-read
 * new ones from the nested content element, and attach the comparison along with the author and
 * date. Nested children are walked with readNextChild, and a child of an unexpected name goes to
 * reportImportError.
 */
package app.layout2;

import app.core.CalendarDate;
import app.core.MapUtil;
import app.core.MapUtils;
import app.core.StringIndexMap2;

final class WordMarkupReader {
  // Annotation types and element names; the switch cases below use their positions.
  private static final StringIndexMap2 keywordIndex =
      new StringIndexMap2(
          "Word.Bookmark.Start",
          "Word.Bookmark.End",
          "Word.Comment.Start",
          "Word.Comment.End",
          "Word.Insertion",
          "Word.Deletion",
          "Word.Numbering",
          "Word.Formatting",
          "content",
          "pPr",
          "sectPr",
          "rPr",
          "r",
          "annotation");
  /**
   * Receives the rPr and pPr elements of formatting changes in writeRunContent and
   * writeCommentContent.
   */
  private LayoutWriter writer;
  /**
   * Reads section properties for formatting changes in writeInlineContent.
   */
  private HeaderFooterHandler2 options;

  WordMarkupReader(LayoutWriter writer, HeaderFooterHandler2 options) {
    this.writer = writer;
    this.options = options;
  }

  /**
   * In this form a formatting change re-reads row properties. writeRevisionBlock re-reads table
   * properties instead.
   */
  static void writeRevisionInline(ScoreLayoutBase layout, ParseContext context) {
    writeRevisionSpan(layout, context, false);
  }

  static void writeRevisionBlock(ScoreLayoutBase layout, ParseContext context) {
    writeRevisionSpan(layout, context, true);
  }

  /**
   * Enters comment state first and leaves it on both return paths. A non-comment annotation gives
   * null.
   */
  static Comment readParagraph(RunSource source, ScoreLayoutBase layout) {
    layout.layoutInfo.enterComment();
    ElementReader reader = layout.getFonts();
    AnnotationAttributes attrs = new AnnotationAttributes(reader);
    if (!attrs.isComment()) {
      layout.layoutInfo.exitComment();
      return null;
    } else {
      Comment comment = new Comment(layout.getStyles(), source);
      comment.setId(attrs.getIdValue());
      comment.setAuthor(attrs.getAuthor());
      comment.setInitial(attrs.getInitials());
      // The date is set only when it differs from CalendarDate.EMPTY, and it is re-tagged with
      // kind 2 before it is stored.
      if (!CalendarDate.areEqual(attrs.getDate(), CalendarDate.EMPTY)) {
        comment.setDate(CalendarDate.withKind(attrs.getDate(), 2L));
      }
      while (reader.readNextChild("annotation")) {
        // Only content children, at index 8, are accepted. Each one pushes the comment onto the
        // layout as its current context.
        switch (keywordIndex.indexOf(reader.getLocalName())) {
          case 8:
            RenderServices.getMeasureRegistry();
            layout.pushContext(comment);
            break;
          default:
            reader.reportImportError();
        }
      }
      layout.layoutInfo.exitComment();
      return comment;
    }
  }

  static void readRevisionElement(ScoreLayoutBase layout) {
    ElementReader reader = layout.getFonts();
    AnnotationAttributes attrs = new AnnotationAttributes(reader);
    if (!attrs.isValid()) {
      return;
    }
    int kind = keywordIndex.indexOf(attrs.getType());
    switch (kind) {
      case 0:
        // Records the bookmark's name under its id. The matching end element carries only the id
        // and looks the name up here.
        layout.getStringProperties().put(attrs.getIdValue(), attrs.getName());
        BookmarkField start = new BookmarkField(layout.getStyles(), attrs.getName());
        // The column range is copied only when both ends are non-negative.
        if (attrs.getFirstColumn() >= 0 && attrs.getLastColumn() >= 0) {
          start.setFirstColumn(attrs.getFirstColumn());
          start.setLastColumn(attrs.getLastColumn());
        }
        layout.addContentNode(start);
        break;
      case 1:
        // An end whose id has no recorded start adds nothing. A found entry is removed after use,
        // so the same id cannot close a second time.
        String s = MapUtils.mapGetOrNull(layout.getStringProperties(), attrs.getIdValue());
        if (s != null) {
          layout.addContentNode(new NamedOption2(layout.getStyles(), s));
          MapUtil.remove(layout.getStringProperties(), attrs.getIdValue());
        }
        break;
      case 2:
        layout.addContentNode(new TextGroup(layout.getStyles(), attrs.getIdValue()));
        break;
      case 3:
        layout.addContentNode(new Section(layout.getStyles(), attrs.getIdValue()));
        break;
      case 4:
        // Insertions and deletions push their revision, read the nested content under it, then pop
        // the same record. This keeps the layout's revision stack balanced across the call.
        CloneableNode ins = createRevision(attrs, 0);
        layout.layoutInfo.pushRevision(ins);
        readContentAnnotations(layout);
        layout.layoutInfo.popRevision(ins);
        break;
      case 5:
        CloneableNode del = createRevision(attrs, 1);
        layout.layoutInfo.pushRevision(del);
        readContentAnnotations(layout);
        layout.layoutInfo.popRevision(del);
        break;
      default:
        layout.handleUnknownElement(attrs.getType());
    }
  }

  private static void writeRevisionAnnotation(
      ScoreLayoutBase layout, ParseContext context, AnnotationAttributes attrs, boolean block) {
    // Snapshots the resolved properties before the re-read. Any revision already on the snapshot
    // is cleared first, so the new record does not hold an earlier one.
    CellProperties props = (CellProperties) context.copyResolved();
    if (props.hasRevision()) {
      props.setRevision(null);
    }
    context.removeAttribute(10010);
    if (block) {
      TableParser.parseTablePrNoStyle(context, layout);
    } else {
      RowPropertiesParser.parseRowElement(context, layout);
    }
    // The comparison runs after parsing, so the snapshot is compared with the newly read
    // properties. The snapshot is then stored with the author and date.
    props.compareWith(context);
    context.setRevisionAuthor(new RevisionAuthor(props, attrs.getAuthor(), attrs.getDate()));
  }

  /**
   * Insertions and deletions set a marker property on the context directly. A formatting change,
   * at index 7, walks its content children and re-reads the properties once for each.
   */
  private static void writeRevisionSpan(
      ScoreLayoutBase layout, ParseContext context, boolean block) {
    ElementReader reader = layout.getFonts();
    AnnotationAttributes attrs = new AnnotationAttributes(reader);
    if (!attrs.isValid()) {
      return;
    }
    int kind = keywordIndex.indexOf(attrs.getType());
    switch (kind) {
      case 4:
        writeRevisionMarker(context, attrs, 0);
        break;
      case 5:
        writeRevisionMarker(context, attrs, 1);
        break;
      case 7:
        while (reader.readNextChild("annotation")) {
          switch (keywordIndex.indexOf(reader.getLocalName())) {
            case 8:
              writeRevisionAnnotation(layout, context, attrs, block);
              break;
            default:
              reader.reportImportError();
          }
        }
        break;
      default:
        layout.handleUnknownElement(attrs.getType());
    }
  }

  private static CloneableNode createRevision(AnnotationAttributes attrs, int kind) {
    // The revision takes the author's name and the date of the w:ins or w:del element.
    CloneableNode result = new CloneableNode(kind, attrs.getAuthor(), attrs.getDate());
    return result;
  }

  /**
   * Uses the same snapshot, clear, re-parse and compare order as writeRevisionAnnotation, but on
   * shape properties. The clear comes before parsing so the new reading does not start from the
   * old values.
   */
  static void writeAnnotationRuns(ShapeProps props, ScoreLayoutBase layout) {
    ElementReader reader = layout.getFonts();
    AnnotationAttributes attrs = new AnnotationAttributes(reader);
    if (!attrs.isValid()) {
      return;
    }
    switch (keywordIndex.indexOf(attrs.getType())) {
      case 7:
        while (reader.readNextChild("annotation")) {
          switch (keywordIndex.indexOf(reader.getLocalName())) {
            case 8:
              CellProperties cellProps = (CellProperties) props.copyResolved();
              props.clear();
              RenderServices.getCacheResolver().parseProperties(layout, props);
              cellProps.compareWith(props);
              props.setRevision(
                  new RevisionAuthor(cellProps, attrs.getAuthor(), attrs.getDate()));
              break;
            default:
              reader.reportImportError();
          }
        }
        break;
      default:
        layout.handleUnknownElement(attrs.getType());
    }
  }

  /**
   * Insertions are stored under property 14 and deletions under 12, the same ids that
   * writeRunContent passes to setValue2. Any other type throws.
   */
  private static void writeRevisionMarker(
      ParseContext context, AnnotationAttributes attrs, int type) {
    int syntaxId;
    CloneableNode revision;
    switch (type) {
      case 0:
        revision = new CloneableNode(type, attrs.getAuthor(), attrs.getDate());
        syntaxId = 14;
        break;
      case 1:
        revision = new CloneableNode(type, attrs.getAuthor(), attrs.getDate());
        syntaxId = 12;
        break;
      default:
        throw new IllegalArgumentException("Unexpected revision type.");
    }
    context.setProperty(syntaxId, revision);
  }

  /**
   * Builds a record holding the author and date. An insertion sets the bold flag. A numbering
   * change first parses format codes from the original attribute, then sets the italic flag. Both
   * store the record as the picture object, and any other type is reported as an error.
   */
  static void readComment(DocumentProperties props, ElementReader reader) {
    AnnotationAttributes attrs = new AnnotationAttributes(reader);
    if (!attrs.isValid()) {
      return;
    }
    Registry2 info = new Registry2();
    info.setAuthor(attrs.getAuthor());
    info.setDateTime(attrs.getDate());
    int kind = keywordIndex.indexOf(attrs.getType());
    switch (kind) {
      case 4:
        info.setBoldFlag(true);
        props.setPictureObject(info);
        break;
      case 6:
        LayoutWriter.parseFormatCodes(info, attrs.getOriginal());
        info.setItalicFlag(true);
        props.setPictureObject(info);
        break;
      default:
        reader.reportError(16777216, 13, "Unexpected annotation type.");
    }
  }

  /**
   * Reads content children under each annotation. Inside them, runs go to the paragraph factory
   * and a nested annotation goes back through readRevisionElement, so nested insertions and
   * deletions push their own revisions in turn.
   */
  private static void readContentAnnotations(ScoreLayoutBase layout) {
    ElementReader reader = layout.getFonts();
    while (reader.readNextChild("annotation")) {
      switch (keywordIndex.indexOf(reader.getLocalName())) {
        case 8:
          while (reader.readNextChild("content")) {
            switch (keywordIndex.indexOf(reader.getLocalName())) {
              case 12:
                RenderServices.getParagraphFactory().readRun(layout);
                break;
              case 13:
                readRevisionElement(layout);
                break;
              default:
                reader.reportImportError();
            }
          }
          break;
        default:
          reader.reportImportError();
      }
    }
  }

  /**
   * Accepts only formatting changes. Each sectPr, at index 10, inside content re-reads the section
   * properties into settings and attaches the comparison with the old values.
   */
  final void writeInlineContent(ColumnInfo settings, ScoreLayoutBase layout) {
    ElementReader reader = layout.getFonts();
    AnnotationAttributes attrs = new AnnotationAttributes(reader);
    if (!attrs.isValid()) {
      return;
    }
    switch (keywordIndex.indexOf(attrs.getType())) {
      case 7:
        while (reader.readNextChild("annotation")) {
          switch (keywordIndex.indexOf(reader.getLocalName())) {
            case 8:
              while (reader.readNextChild("content")) {
                switch (keywordIndex.indexOf(reader.getLocalName())) {
                  case 10:
                    // The deep clone is taken before settings is cleared, so the comparison still
                    // has the old section values.
                    CellProperties props = (CellProperties) settings.deepClone();
                    settings.clear();
                    options.readSection(layout, settings);
                    props.compareWith(settings);
                    settings.setRevision(
                        new RevisionAuthor(props, attrs.getAuthor(), attrs.getDate()));
                    break;
                  default:
                    reader.reportImportError();
                }
              }
              break;
            default:
              reader.reportImportError();
          }
        }
        break;
      default:
        layout.handleUnknownElement(attrs.getType());
    }
  }

  /**
   * Insertions and deletions store a revision on the source under ids 14 and 12. A formatting
   * change hands each rPr, at index 11, to the writer together with the attributes. An unknown
   * type here goes to reportImportError, not handleUnknownElement.
   */
  final void writeRunContent(RunSource source, ScoreLayoutBase layout) {
    ElementReader reader = layout.getFonts();
    AnnotationAttributes attrs = new AnnotationAttributes(reader);
    if (!attrs.isValid()) {
      return;
    }
    int kind = keywordIndex.indexOf(attrs.getType());
    switch (kind) {
      case 4:
        source.setValue2(14, createRevision(attrs, 0));
        break;
      case 5:
        source.setValue2(12, createRevision(attrs, 1));
        break;
      case 7:
        while (reader.readNextChild("annotation")) {
          switch (keywordIndex.indexOf(reader.getLocalName())) {
            case 8:
              while (reader.readNextChild("content")) {
                switch (keywordIndex.indexOf(reader.getLocalName())) {
                  case 11:
                    writer.writeHeader(layout, source, attrs);
                    break;
                  default:
                    reader.reportImportError();
                }
              }
              break;
            default:
              reader.reportImportError();
          }
        }
        break;
      default:
        reader.reportImportError();
    }
  }

  /**
   * Accepts only formatting changes. Each pPr, at index 9, inside content goes to writer.writeBody
   * together with the attributes.
   */
  final void writeCommentContent(
      ScoreLayoutBase layout, DocumentProperties props, RunSource source) {
    ElementReader reader = layout.getFonts();
    AnnotationAttributes attrs = new AnnotationAttributes(reader);
    if (!attrs.isValid()) {
      return;
    }
    switch (keywordIndex.indexOf(attrs.getType())) {
      case 7:
        while (reader.readNextChild("annotation")) {
          switch (keywordIndex.indexOf(reader.getLocalName())) {
            case 8:
              while (reader.readNextChild("content")) {
                switch (keywordIndex.indexOf(reader.getLocalName())) {
                  case 9:
                    writer.writeBody(layout, props, source, attrs);
                    break;
                  default:
                    reader.reportImportError();
                }
              }
              break;
            default:
              reader.reportImportError();
          }
        }
        break;
      default:
        layout.handleUnknownElement(attrs.getType());
    }
  }
}
