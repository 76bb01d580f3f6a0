/*
 * Collects, during a traversal, level-1 sections and the nodes later assigned to them. When the
 * first collected section ends, it moves those nodes into the containers saved for them.
 * onElementStart records a section and makes it current, and addPlaceholder reserves null slots in
 * that section's list, heading the list with the enclosing styled box unless that box already
 * heads a list. setNodeAt fills the reserved slots or records a standalone node. On the closing
 * onElementEnd, entries are processed in order: merge nodes and inline runs are relinked, and the
 * caller's sourceMap is rewritten to point at the moved boxes. After that, all state is cleared.
 */
package app.layout2;

import app.core.Casts;
import app.core.Lists;
import app.core.MapUtil;
import app.core.MapUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Tracks moved nodes and assigns them to their destination containers.
 */
final class NodeMoveTracker {

  /**
   * Entries in arrival order. These are sections from onElementStart and standalone nodes from
   * setNodeAt called with a null container.
   */
  private ArrayList<Node2> nodes = new ArrayList<>();
  /**
   * For a node found by findLastMatch, holds the runs to put back into their saved parents once
   * that node has been processed.
   */
  private HashMap<Node2, ArrayList<Node2>> childrenMap = new HashMap<>();
  /**
   * For a queued run, holds the container it is re-appended to by flushPending.
   */
  private HashMap<Node2, ContentNode4> parentMap = new HashMap<>();
  /**
   * For an entry, holds its slots as filled by setNodeAt. Slot 0 may be the head styled box, and
   * unfilled slots stay null.
   */
  private HashMap<Node2, ArrayList<Node2>> listMap = new HashMap<>();
  /**
   * For an entry, holds the container it is attached to when processed. An entry without one ends
   * processing in onElementEnd.
   */
  private HashMap<Node2, ContentNode4> headMap = new HashMap<>();
  /**
   * The insertion point computed once for the current section, and cleared by reset.
   */
  private ContentNode4 currentParent;
  /**
   * Owned by the caller and modified in place by replaceMapping.
   */
  private Map<Sized, Node2> sourceMap;
  private Section2 currentContainer;

  NodeMoveTracker(Map<Sized, Node2> sourceMap) {
    this.sourceMap = sourceMap;
  }

  private void replaceMapping(Node2 node, Node2 replacement) {
    // Keys mapped to replacement (compared by identity) are gathered in a first pass and rewritten
    // in a second. This keeps the map from being written while its key set is being iterated.
    ArrayList<Sized> keys = new ArrayList<Sized>(sourceMap.keySet().size());
    for (Sized key : sourceMap.keySet()) {
      if (sourceMap.get(key) == replacement) {
        Lists.addAndGetIndex(keys, key);
      }
    }
    for (Sized key : keys) {
      sourceMap.put(key, node);
    }
  }

  private void recordHead(Node2 node, Node2 head) {
    // While a value is cached, later calls reuse it. So a standalone node recorded while a section
    // is current shares that section's container instead of computing its own from head.
    if (currentParent == null) {
      currentParent = findInsertionPoint(head);
    }
    headMap.put(node, currentParent);
  }

  private void processNodes(ArrayList<Node2> list, int index) {
    for (int i = 0; i < list.size(); i++) {
      Node2 node = list.get(i);
      switch (node.getNodeType()) {
        // Only node types 5 and 8 are relinked. Every node, whatever its type, then has its queued
        // runs flushed.
        case 5:
          processMerge((DocumentContext3)node, index);
          break;

        case 8:
          processInlineRun((StyledBox)node, index, i);
          break;
      }
      flushPending(node);
    }
  }

  private boolean isMovable(Node2 item, int index) {
    // A non-composite item is always movable. A composite one is movable only when its type is 28
    // and the last element of the list at index does not lie inside it.
    if (!item.isComposite()) {
      return true;
    }
    if (!item.isComposite() || item.getNodeType() == 28) {
      ArrayList<Node2> nodeList = getNodeList(index);
      return !nodeList.get(nodeList.size() - 1).isDescendantOf(item); // the last node of the list must not lie inside this item
    }
    return false;
  }

  private void moveLeadingChildren(ContentNode4 target, int index) {
    // An empty list moves nothing. Children move only while the list's first element is a styled
    // box that is not a direct child of the entry itself, and moving stops at the first child that
    // is not movable.
    ArrayList<Node2> nodeList = getNodeList(index);
    if (nodeList.size() == 0) {
      return;
    }
    StyledBox box = Casts.cast(nodeList.get(0), StyledBox.class);
    if (box != null && box.getParentNode() != nodes.get(index)) {
      while (box.getFirstChild() != null && isMovable(box.getFirstChild(), index)) {
        target.appendChild(box.getFirstChild());
      }
    }
  }

  private void processMerge(DocumentContext3 mergeNode, int index) {
    // An entry without a list was just appended to its container by getActiveNode, so there is
    // nothing to merge.
    Node2 node = getActiveNode(index);
    if (node == null) {
      return;
    }
    ContentNode4 insert = mergeNode.getParentNode();
    // Not checked for null. onElementEnd stops before reaching any entry that has no saved
    // container.
    ContentNode4 container = MapUtils.mapGetOrNull(headMap, node);

    // Layout is refreshed before the last styled box is read, so that box reflects the current
    // contents of the cell.
    mergeNode.getLastRow().getLastCell().refreshLayout();
    ContentNode4 segment = mergeNode.getLastRow().getLastCell().getLastStyledBox();
    // Keys that pointed at the container's current last child now point at segment. The merge node
    // is inserted after that child just below.
    replaceMapping(segment, container.getLastChild());
    // segment is emptied into the merge node's parent, then refilled with the head box's leading
    // children and finally the entry node itself.
    while (segment.getFirstChild() != null) {
      insert.appendChild(segment.getFirstChild());
    }
    moveLeadingChildren(segment, index);
    container.insertAfter(mergeNode, container.getLastChild());
    segment.appendChild(node);

    ArrayList<Node2> list;
    // Searches later entries for one whose list starts with segment. If none is found, the method
    // returns with the node left inside segment.
    do {
      index++;
      if (index >= nodes.size()) {
        return;
      }
      list = getNodeList(index);
    } while (list.size() <= 0 || list.get(0) != segment);
    Node2 tail = nodes.get(index);
    // The later entry is replaced by this node, which takes over its list and container. When the
    // outer loop in onElementEnd reaches that index, it continues with this node.
    nodes.set(index, node);
    listMap.put(node, list);
    ContentNode4 tailContainer = MapUtils.mapGetOrNull(headMap, tail);
    headMap.put(node, tailContainer);
  }

  private Node2 findLastMatch(ContentNode4 run, int index, int currentIndex) {
    // In the first list the scan starts after currentIndex, and in later lists it starts at 0.
    // Within a list it stops at the first element not inside run. Example: with lists [h, run, b,
    // c] and [d, e], currentIndex 1, and b, c, d inside run, the result is d.
    Node2 result = null;
    for (int i = index; i < nodes.size(); i++) {
      ArrayList<Node2> list = getNodeList(i);
      int j = currentIndex;
      while (++j < list.size()) {
        boolean matches = list.get(j).isDescendantOf(run);
        if (matches) {
          result = list.get(j);
        }
        if (!matches) {
          break;
        }
      }
      currentIndex = -1;
    }
    return result;
  }

  private void processInlineRun(StyledBox run, int index, int currentIndex) {
    Node2 node = getActiveNode(index);
    if (node == null) {
      return;
    }
    ContentNode4 container = MapUtils.mapGetOrNull(headMap, node);
    // True when run fills the final slot of the entry's list.
    boolean isLastInList = currentIndex == listMap.get(node).size() - 1;
    Node2 match = findLastMatch(run, index, currentIndex);
    // The run is reattached to container when match is processed, unless the run ends the list.
    if (match != null && !isLastInList) {
      if (!childrenMap.containsKey(match)) {
        MapUtil.add(childrenMap, match, new ArrayList<Node2>());
      }
      childrenMap.get(match).add(run);
      parentMap.put(run, container);
    }
    // The run's children are lifted into its parent unless the run is the list's first element and
    // does not sit directly under node. In that case it is the head box and keeps its children
    // here.
    if (currentIndex != 0 || run.getParentNode() == node) {
      while (run.getFirstChild() != null) {
        run.getParentNode().appendChild(run.getFirstChild());
      }
    }

    // The last run of the list wraps node and is appended to container.
    if (isLastInList) {
      moveLeadingChildren(run, index);
      run.remove();
      run.appendChild(node);
      // Keys pointing at the container's last child are redirected to run before run is placed
      // after that child.
      replaceMapping(run, container.getLastChild());
      container.insertAfter(run, container.getLastChild());
    }
  }

  private void reset() {
    currentContainer = null;
    currentParent = null;
  }

  private int getCurrentCount() {
    // Returns 0 when there is no current section or when that section has no list yet.
    return currentContainer == null || !listMap.containsKey(currentContainer) ? 0 : listMap.get(currentContainer).size();
  }

  private static ContentNode4 findInsertionPoint(Node2 item) {
    // Walks up from the item's parent and returns the first ancestor that accepts the item. It
    // skips a type-28 ancestor of size 1, and falls back to the direct parent when no ancestor
    // qualifies.
    ContentNode4 ancestor = item.getParentNode();
    while (ancestor != null) {
      if (ancestor.canInsertChild(item)) {
        if (ancestor.getNodeType() != 28 || ((Sized)ancestor).size() != 1) {
          return ancestor;
        }
      }
      ancestor = ancestor.getParentNode();
    }
    return item.getParentNode();
  }

  /**
   * Reinserts the nodes recorded for the given node at the end of their saved parents.
   */
  private void flushPending(Node2 node) {
    if (!childrenMap.containsKey(node)) {
      return;
    }
    for (Node2 child : childrenMap.get(node)) {
      if (parentMap.containsKey(child)) {
        ContentNode4 inserter = parentMap.get(child);
        // A saved parent that is null is skipped. A child that is already the parent's last child
        // is left where it is.
        if (inserter != null && child != inserter.getLastChild()) {
          inserter.insertAfter(child, inserter.getLastChild());
        }
      }
    }
  }

  private boolean isListHead(StyledBox box) {
    // Returns true when a type-28 child of the box already has a list that starts with this box.
    // This keeps one box from heading two lists.
    NodeCollection<Node2> list = box.getChildNodes(28, false);
    for (Node2 node : list) {
      if (listMap.containsKey(node)) {
        ArrayList<Node2> nodeList = listMap.get(node);
        if (nodeList.size() > 0 && nodeList.get(0) == box) {
          return true;
        }
      }
    }
    return false;
  }

  private ArrayList<Node2> getNodeList(int index) {
    Node2 node = nodes.get(index);
    // An entry without a list is treated as a fresh one-element list holding itself. That list is
    // not stored in listMap.
    if (!listMap.containsKey(node)) {
      ArrayList<Node2> list = new ArrayList<Node2>();
      list.add(node);
      return list;
    }
    else {
      return listMap.get(node);
    }
  }

  private Node2 getActiveNode(int index) {
    Node2 node = nodes.get(index);
    ArrayList<Node2> nodeList = MapUtils.mapGetOrNull(listMap, node);
    ContentNode4 container = MapUtils.mapGetOrNull(headMap, node);
    // Entries without a list are appended straight to their saved container, and null is returned
    // so callers do no more. Entries with a list are returned for relinking.
    boolean isListHead = nodeList == null;
    if (isListHead) {
      container.insertAfter(node, container.getLastChild());
    }
    return isListHead ? null : node;
  }

  final void onElementEnd(Section2 container) {
    // Only level-1 sections take part. Ending any other level changes nothing.
    if (container.getLevel() != 1) {
      return;
    }
    // All work is deferred until the first recorded section ends. Ending a different current
    // section only clears the current-section state.
    if (nodes.size() != 0 && nodes.get(0) == container) {
      for (int i = 0; i < nodes.size(); i++) {
        Node2 node = nodes.get(i);
        ArrayList<Node2> list = getNodeList(i);
        // Processing stops at the first entry without a saved container. The clears below then
        // discard that entry and every later one.
        if (MapUtils.mapGetOrNull(headMap, node) == null) {
          break;
        }
        processNodes(list, i);
      }
      childrenMap.clear();
      nodes.clear();
      headMap.clear();
      listMap.clear();
      parentMap.clear();
      reset();
    }
    else if (currentContainer == container) {
      reset();
    }
  }

  final void onElementStart(Section2 node) {
    // While a section is current, further starts are ignored. They are not recorded as entries
    // until reset clears the current section.
    if (currentContainer != null) {
      return;
    }
    currentContainer = node;
    Lists.addAndGetIndex(nodes, node);
  }

  final int addPlaceholder(Section2 container, int cursorId) {
    // Returns the reserved slot index. It returns -1 for non-level-1 sections or when no section
    // is current.
    if (container.getLevel() != 1) {
      return -1;
    }
    ArrayList<Node2> list = null;
    if (currentContainer != null) {
      // On the first reservation the list is created, headed by the nearest type-8 ancestor unless
      // that box already heads a list. Example: with a head the list becomes [head, null] and 1 is
      // returned; without one it becomes [null] and 0 is returned.
      if (!listMap.containsKey(currentContainer)) {
        list = new ArrayList<>();
        StyledBox head = (StyledBox)container.getAncestorOfType(8);
        if (!isListHead(head)) {
          list.add(head);
        }
        recordHead(currentContainer, head);
        listMap.put(currentContainer, list);
      }
      list = listMap.get(currentContainer);
      list.add(null);
    }
    // Cursor id 5 ends the current section right after reserving its slot.
    if (cursorId == 5) {
      reset();
    }
    return list != null ? list.size() - 1 : -1;
  }

  final void setNodeAt(Section2 container, Node2 node, int index) {
    if (container != null && container.getLevel() != 1) {
      return;
    }
    // A null container records node as a standalone entry whose container comes from recordHead.
    if (container == null) {
      recordHead(node, node);
      Lists.addAndGetIndex(nodes, node);
    }
    else {
      listMap.get(container).set(index, node);
      // Filling the last reserved slot ends the current section. Example: in [head, null], setting
      // index 1 makes 1 + 1 == 2, so reset runs.
      if (index + 1 == getCurrentCount()) {
        reset();
      }
    }
  }

  final Section2 getCurrentContainer() {
    return currentContainer;
  }
}
