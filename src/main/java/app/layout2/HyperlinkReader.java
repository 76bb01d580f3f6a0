/*
 * Reads a hyperlink element. It collects the element's attributes and processes its children. If
 * the last child is then a shape, the link is stored on that shape as properties. Otherwise the
 * new content is wrapped in a field: a start node, an instruction run built by
 * HyperlinkInfo.toFieldCode, a separator and an end node.
 */
package app.layout2;

import app.core.StringIndexMap2;
import app.core.StringUtils3;
import app.core.UriUtils;

final class HyperlinkReader extends ElementProcessor {

  private static final StringIndexMap2 attributeNames =
      new StringIndexMap2("anchor", "docLocation", "history", "id",
          "tgtFrame", "tooltip");

  @Override
  final void handleElement(ScoreLayoutBase srcLayout) {
    ElementReader reader = srcLayout.getFonts();
    // Every string starts as empty, so an absent attribute reaches HyperlinkInfo as "" rather than
    // null.
    String fieldName = "";
    String anchor = "";
    String toolTip = "";
    String tgtFrame = "";
    String docLocation = "";
    boolean history = false;
    while (reader.moveToNextAttribute()) {
      int attributeIndex = attributeNames.indexOf(reader.getAttributeName());
      switch (attributeIndex) {
        case 0:
          anchor = reader.readText();
          break;
        case 1:
          docLocation = reader.readText();
          break;
        case 2:
          history = reader.readOnOff();
          break;
        case 3:
          // The id is passed through resolveName before it is used as the link target.
          fieldName = srcLayout.resolveName(reader.readText());
          break;
        case 4:
          tgtFrame = reader.readText();
          break;
        case 5:
          toolTip = reader.readText();
          break;
        default:
          // An unknown attribute is reported and the loop moves on to the next one.
          reader.reportError(65536, 9, reader.getAttributeName());
          break;
      }
    }
    // The last child before the children are processed marks where the field start goes, so the
    // field begins after any content that was already there.
    Node2 prevNode = srcLayout.getCurrentNode().getLastChild();
    processChildren(srcLayout);
    Node2 currentNode = srcLayout.getCurrentNode().getLastChild();
    // The check is on the last child after processing. If the children added nothing and the
    // earlier last child is a shape, that shape receives the properties.
    if (currentNode instanceof ShapeBase) {
      ShapeBase shape = (ShapeBase)currentNode;
      // Property 898 always receives the id joined with the anchor; 4120 and 909 are set only when
      // their values are non-empty.
      shape.setProperty(898,
          UriUtils.joinFragment(fieldName, anchor));
      if (StringUtils3.isNotEmpty(tgtFrame)) {
        shape.setProperty(4120, tgtFrame);
      }
      if (StringUtils3.isNotEmpty(toolTip)) {
        shape.setProperty(909, toolTip);
      }
      return;
    }
    GroupNode2 fieldInstStart = new GroupNode2(srcLayout.getStyles(),
        new RunSource(), 88);
    // The start goes after prevNode, the instruction after the start and the separator after the
    // instruction. The end is appended last, so the processed content sits between the separator
    // and the end.
    srcLayout.insertNode(srcLayout.getCurrentNode(), fieldInstStart, prevNode);
    HyperlinkInfo hyperlinkInfo =
        new HyperlinkInfo(fieldName, anchor, toolTip,
            tgtFrame, docLocation, !history);
    TextRun2 fieldInst = new TextRun2(srcLayout.getStyles(),
        hyperlinkInfo.toFieldCode());
    if (currentNode != null) {
      // The new instruction node takes its run properties from a last child of node type 21.
      if (currentNode.getNodeType() == 21) {
        TextRun2 ref = (TextRun2)currentNode;
        ref.getRunProps().copyTo(fieldInst.getRunProps(), null);
      }
    }
    srcLayout.insertNode(srcLayout.getCurrentNode(), fieldInst, fieldInstStart);
    ElementNode2 fieldSep = new ElementNode2(srcLayout.getStyles(),
        new RunSource(), 88);
    srcLayout.insertNode(srcLayout.getCurrentNode(), fieldSep, fieldInst);
    FlaggedShape fieldEnd =
        new FlaggedShape(srcLayout.getStyles(), new RunSource(), 88, true);
    srcLayout.appendNode(fieldEnd);
  }
}
