package app.layout2;

import app.core.MapUtils;
import app.core.Casts;
import app.core.StringUtils2;
import app.core.StringUtils3;
import java.util.Map;

/**
 * Tracks field state while a document is walked and routes field starts and
 * ends to the field sink and the field writer.
 */
abstract class FieldCodeHandler4
{
  // True between the start and the end of a kind-13 field.
  private boolean inFieldCode;
  /**
   * When set, kind-37 fields are never markers or nested results, even inside a kind-13 field.
   */
  private boolean suppressed;
  // When set, no field counts as having a simple result.
  private boolean skipResults;
  // When set, fields of kind 3 and 72 write '#name' links to the writer.
  private boolean emitCodes;
  private OnceWriter writer;
  private Map<Node2, FieldBase> nodeIndex;
  protected FieldCodeHandler4(Document document, boolean suppressed,
      boolean skipResults, boolean emitCodes, Writer2 fieldSink, OnceWriter writer)
  {
    this.suppressed = suppressed;
    this.skipResults = skipResults;
    this.emitCodes = emitCodes;
    this.fieldSink = fieldSink;
    this.writer = writer;
    this.nodeIndex = NodeVisitor8.createNodeMap(document);
  }

  abstract void beginPart(ElementNode2 part);

  abstract int measureRun(FormTextField node);

  private Writer2 fieldSink;

  /**
   * Whether the field's result range holds no node of type 5, 6 or 7.
   *
   * @param startMarker The field to test.
   * @return False when results are skipped or such a node is found.
   */
  protected final boolean isSimpleResult(FieldBase startMarker)
  {
    startMarker.getStartToken();

    // Checked before the range walk, so skipped results never touch getResultRange. An empty
    // result range counts as simple.
    if (skipResults) {
      return false;
    }
    for (Node2 node : startMarker.getResultRange()) {
      if (node.getNodeType() == 5
          || node.getNodeType() == 6
          || node.getNodeType() == 7) {
        return false;
      }
    }
    return true;
  }

  final boolean isFieldMarker(FieldBase field)
  {
    final int typeCode = field.getStartToken();
    switch (typeCode) {
    case 6: case 57: case 38:
      return true;
    case 70:
      return isSimpleResult(field);
    case 37:
      return inFieldCode && ! suppressed;
    default:
      return false;
    }
  }

  final void dispatchNode(FieldNode2 fieldCode)
  {
    // Nodes without an entry in the index built at construction are ignored.
    FieldBase field = MapUtils.mapGetOrNull(nodeIndex, fieldCode);
    if (field != null) {
      handleField(field);
    }
  }

  final boolean isNestedFieldResult(TextRun2 run)
  {
    if (suppressed || !inFieldCode) {
      return false;
    }

    FieldNode2 field = Casts.cast(run.getParentNode(), FieldNode2.class);
    if (field == null || field.getKind() != 37) {
      return false;
    }

    // Only a blank run whose parent is a kind-37 field, inside a kind-13 field code, counts.
    return StringUtils3.isBlank(run.getText());
  }

  void handleFieldEnd(FlaggedShape end)
  {
    switch (end.getKind()) {
    case 13:
      // This is a single flag, not a depth, so the first kind-13 end clears it whatever was opened
      // before.
      inFieldCode = false;
      break;
    case 3: case 72:
      // Uses the same emitCodes condition as the start in handleField, so a link is closed only
      // when one was begun.
      if (emitCodes) {
        writer.clear();
      }
      break;
    case 88:
      writer.clear();
      break;
    default:
      break;
    }
  }

  /**
   * Applies the side effects of a field, chosen by the kind of its start node.
   *
   * @param marker The field whose start was reached.
   */
  protected void handleField(FieldBase marker)
  {
    switch (marker.getStartNode().getKind()) {
    case 13:
      inFieldCode = true;
      break;
    case 57:
      fieldSink.writeNested(marker);
      break;
    case 50: case 51:
      fieldSink.writeResult(marker);
      break;
    case 33:
      // Sets the value only when it differs, so an already matching field is left untouched.
      if (! "1".equals(marker.getRawText())) {
        marker.setValue(
            "1");
      }
      break;
    case 88:
      HyperlinkField2 link = (HyperlinkField2) marker;
      writer.tryAssign(link.getFullText(),
          link.getTarget(), link.getTooltip(), false, false);
      break;
    case 3:
      if (emitCodes) {
        RegexSearchMatch sym = ((RegexSearchMatch)marker);
        // Without horizontal space the link targets '#nowhere' instead of the bookmark.
        writer.trySet(StringUtils2.format("#{0}",
                sym.isHorizontalSpace() ? sym.getBookmarkName() : "nowhere"), false, true);
      }
      break;
    case 72: {
      // Writes a '#bookmarkname' style link, only when emitCodes is set.
      if (emitCodes) {
        BookmarkRefField ref = (BookmarkRefField) marker;
        String text = ref.isHyperlinkSwitch()
          ? StringUtils2.format("#{0}", ref.getBookmarkName())
          : StringUtils2.format("#{0}", "nowhere");
        writer.trySet(text, false, true);
      }
      break;
    }
    case 31: case 32:
      marker.getStartNode().toRange().refresh();
      break;
    default:
      // Only kinds ReferenceResolver2 supports reach the sink. All other kinds are dropped.
      if (ReferenceResolver2.isSupportedOperation(
          marker.getStartNode().getKind()))
      {
        fieldSink.writeDefault(marker);
      }
      break;
    }
  }
}
