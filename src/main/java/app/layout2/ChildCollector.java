/*
 * Moves nodes out of fields during a save and removes them afterwards. For each FieldBase whose
 * start node type is 49 and whose save format is 50 to 54, visit moves the node at the field's
 * range-override start to just before the field's paragraph, records it and runs the save visitor
 * on it. flushAll then removes every recorded node, so it must be called after all visits.
 */
package app.layout2;

import app.core.Casts;
import app.core.Lists;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Collects child document nodes for deferred removal.
 */
final class ChildCollector {
  private DocumentSaveVisitor context;
  private SheetCalcState owner;
  private ArrayList<Node2> collected = new ArrayList<>();

  ChildCollector(DocumentSaveVisitor visitor, SheetCalcState state) {
    owner = state;
    context = visitor;
  }

  private static Node2 extractNode(FieldBase fs) {
    return fs.getRangeOverride().getStartPos().getNode();
  }

  private void collectChild(Node2 node, Node2 reference) {
    TextRun2 textRef = Casts.as(node, TextRun2.class);
    // Empty text runs are neither moved, recorded nor visited.
    if (textRef != null && "".equals(textRef.getText())) {
      return;
    }
    ContentNode4 parent = reference.getParentNode();
    parent.insertBefore(node, reference);
    Lists.addAndGetIndex(collected, node);
    node.accept(context);
  }

  final void visit(FieldBase fs) {
    int st = fs.getStartNode().getNodeType();
    if (st != 49) {
      return;
    }
    int collectMode = this.owner.owner.getSaveFormat();
    switch (collectMode) {
      case 50:
      case 51:
      case 52:
      case 53:
      case 54:
        Node2 source = extractNode(fs);
        Node2 raw = fs.getParagraph();
        collectChild(source, raw);
        break;
      default:
        break;
    }
  }

  final void flushAll() {
    Iterator<Node2> tagHelper = collected.iterator();
    while (tagHelper.hasNext()) {
      Node2 child = tagHelper.next();
      child.remove();
    }
  }
}
