package app.layout2;

import app.core.MapUtils;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Records, for each new node visited in a pair, the tracked original item it was derived from,
 * following earlier recorded replacements back to that item.
 */
final class ItemRemapper implements PairVisitor
{
  /**
   * While items is null no pair is recorded.
   */
  private ArrayList<Node2> items;
  private HashMap<Node2, Node2> replacements;

  @Override
  public final void visitPair(Node2 oldNode, Node2 newNode)
  {
    if (this.items == null) {
      return;
    }
    Node2 found = null;
    if (this.replacements != null) {
      // If oldNode is itself a replacement, the original it maps to is recorded. This keeps chains
      // pointing at the tracked item.
      found = MapUtils.mapGetOrNull(this.replacements, oldNode);
    }
    if (found == null) {
      // Pairs whose old node is neither tracked nor a recorded replacement are ignored.
      if (!this.items.contains(oldNode)) {
        return;
      }
      found = oldNode;
    }
    if (this.replacements == null) {
      this.replacements = new HashMap<>();
    }
    this.replacements.put(newNode, found);
  }

  final Node2 getReplacement(Node2 node)
  {
    if ((this.replacements != null) && this.replacements.containsKey(node)) {
      return this.replacements.get(node);
    }
    return null;
  }
}
