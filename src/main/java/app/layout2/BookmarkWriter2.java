package app.layout2;

import app.core.Casts;
import app.core.Lists;
import app.core.StringUtils2;
import java.util.ArrayList;
import java.util.Iterator;

//Writes text:bookmark-start and text:bookmark-end elements.
//Bookmarks that are not written at once are kept as pending
//nodes until flush() is called.
final class BookmarkWriter2 {

  /**
   * Nodes queued by writeStart and writeEnd when their render type is not 6. flush writes them in
   * the order they were queued, then empties the list.
   */
  private ArrayList<Node2> pendingNodes =
      new ArrayList<Node2>();

  private DocumentContext5 context;

  //Returns _true_ when a bookmark-end with the same name exists.
  private boolean hasBookmark(String name) {
    // Only NamedOption2 nodes count. Names are compared null-safe, so a null name matches another
    // null name.
    for(Node2 node: context.getNodes()) {
      NamedOption2 bookmarkEnd = Casts.castOrNull(node,
          NamedOption2.class);
      if(bookmarkEnd == null) {
        continue;
      }
      if(StringUtils2.equalsNullSafe(
          bookmarkEnd.getName(), name)) {
        return true;
      }
    }
    return false;
  }

  //Returns _true_ when a bookmark-start with the same name exists.
  private boolean hasEndBookmark(String name) {
    // Same scan as hasBookmark, but only BookmarkField nodes count.
    for(Node2 node: context.getNodes()) {
      BookmarkField bookmarkStart = Casts.castOrNull(node,
          BookmarkField.class);
      if(bookmarkStart == null) {
        continue;
      }
      if(StringUtils2.equalsNullSafe(
          bookmarkStart.getName(), name)) {
        return true;
      }
    }
    return false;
  }

  //Returns _true_ unless the bookmark-end sits in a rooted box
  //whose root node does not know the bookmark's name.
  private static boolean isVisible(
      NamedOption2 inlineBookmarkEnd) {
    StyledBox box = Casts.castOrNull(
        inlineBookmarkEnd.getParentNode(),
        StyledBox.class);
    // A parent that is not a StyledBox, or a box without a root parent, counts as visible.
    boolean boxed = box != null;
    boolean rooted = boxed && box.hasRootParent();
    if(!rooted) {
      return true;
    }
    Node2 root = box.getRootNode();
    // The name is looked up only in the first node returned by the root's iterator.
    BookmarkCollection rootNode = new BookmarkCollection(root);
    boolean nonAutotext = rootNode.findBookmark(
        inlineBookmarkEnd.getName()) != null;
    return nonAutotext;
  }

  //Returns _true_ unless both endpoints of the bookmark sit in
  //rooted boxes with different root nodes.
  private static boolean isPaired(
      BookmarkField rangeBookmarkStart) {
    //Get the matching bookmark-end
    BookmarkRange start = rangeBookmarkStart.getBookmark();
    NamedOption2 rangeBookmarkEnd = start.getEnd();
    // If either endpoint's parent is not a StyledBox, or either box has no root parent, the
    // bookmark counts as paired.
    StyledBox endBox = Casts.castOrNull(
        rangeBookmarkEnd.getParentNode(),
        StyledBox.class);
    boolean pairable = endBox != null;
    StyledBox startBox = Casts.castOrNull(
        rangeBookmarkStart.getParentNode(),
        StyledBox.class);
    pairable = pairable && startBox != null;
    boolean rooted = pairable
        && endBox.hasRootParent();
    boolean autotext = pairable
        && startBox.hasRootParent();
    if(!rooted || !autotext) {
      return true;
    }
    Node2 endRoot = endBox.getRootNode();
    Node2 startRoot = startBox.getRootNode();
    // Roots are compared by identity, not by equality.
    boolean pair = endRoot == startRoot;
    return pair;
  }

  //Writes a point bookmark: the start only when a bookmark-start
  //of the same name exists, then the end.
  private void writeInline(
      NamedOption2 inlineBookmarkEnd) {
    String bookmarkEndName =
        inlineBookmarkEnd.getName();
    String endElement = "text:bookmark-end";
    // The start element, when written, comes before the end element of the same name.
    boolean point = hasEndBookmark(
        bookmarkEndName);
    if(point) {
      String startElement = "text:bookmark-start";
      writeBookmark(startElement, bookmarkEndName);
    }
    writeBookmark(endElement, bookmarkEndName);
  }

  //Writes a range-based bookmark.
  private void writeRange(
      BookmarkField rangeBookmarkStart) {
    String rangeBookmarkEndName =
        rangeBookmarkStart.getName();
    String startBookmarkElement = 
        "text:bookmark-start";
    String endBookmarkElement = "text:bookmark-end";
    // The start element is always written. The end element is written at once when the bookmark is
    // unpaired.
    boolean pairable = isPaired(
        rangeBookmarkStart);
    writeBookmark(startBookmarkElement,
        rangeBookmarkEndName);
    if(pairable) {
      BookmarkRange start =
          rangeBookmarkStart.getBookmark();
      NamedOption2 bookmarkEnd = start.getEnd();
      String name = rangeBookmarkStart.getName();
      boolean distinct = hasBookmark(name);
      // For a paired bookmark, the end element is written here only if a same-named NamedOption2
      // was already recorded or the end is not visible.
      if(distinct || !isVisible(bookmarkEnd)) {
        writeBookmark(endBookmarkElement,
            rangeBookmarkEndName);
      }
    } else {
      writeBookmark(endBookmarkElement,
          rangeBookmarkEndName);
    }
  }

  private boolean isDeferred(Node2 node) {
    // Export modes 5 and 6 defer every node, whatever the other state.
    boolean pivot = context.getExportMode() == 6;
    pivot = pivot || context.getExportMode() == 5;
    boolean form = DocumentContext5.
        isInsideField(node);
    boolean inline = context.isInlineMode();
    // Otherwise a node is deferred in inline mode outside a field, while collecting below top
    // level, or in deferred mode.
    boolean deferred = !form && inline;
    boolean grouped = context.isCollecting() &&
        !context.isTopLevel();
    deferred = deferred || grouped;
    deferred = deferred || context.isDeferredMode();
    return pivot || deferred;
  }

  //Common node writer.
  private void writeBookmark(String pendingNode,
      String bookmarkEndName) {
    context.getWriter().startElement(pendingNode);
    context.getWriter().writeAttribute("text:name",
        bookmarkEndName);
    // Ending the element at once makes it empty ("/>"), with the name as its only attribute.
    context.getWriter().endElement();
  }

  //Determines whether written nodes are also recorded in the
  //context's node list.
  private boolean isLastPass() {
    // When this is true, isDeferred is also true. The node is then recorded but neither written
    // nor queued.
    boolean store = context.isCollecting();
    store = store && !context.isTopLevel();
    store = store && context.isDeferredMode();
    return store;
  }

  //Writes a bookmark-end node now if it is a point bookmark,
  //otherwise keeps it pending.
  final int writeStart(NamedOption2
      inlineBookmarkEnd) {
    // Recording comes first so that later hasBookmark and hasEndBookmark scans can see this node.
    if(isLastPass()) {
      context.getNodes().add(inlineBookmarkEnd);
    }
    boolean deferred = isDeferred(
        inlineBookmarkEnd);
    // Visibility is checked only for NamedOption2 nodes. An invisible one is dropped, not queued.
    boolean visible = isVisible(inlineBookmarkEnd);
    int mode = inlineBookmarkEnd.
        getRenderType();
    boolean inline = mode == 6;
    if(!deferred && visible) {
      if(inline) {
        writeInline(inlineBookmarkEnd);
      } else {
        Lists.addAndGetIndex(pendingNodes,
            inlineBookmarkEnd);
      }
    }
    return 0;
  }

  //Writes a bookmark-start node now if it is a point bookmark,
  //otherwise keeps it pending.
  final int writeEnd(BookmarkField
      rangeBookmarkStart) {
    if(isLastPass()) {
      context.getNodes().add(rangeBookmarkStart);
    }
    boolean deferred = isDeferred(
        rangeBookmarkStart);
    // Deferred nodes are neither written nor queued. The return value is always 0.
    if(deferred) {
      return 0;
    }
    int type = rangeBookmarkStart.
        getRenderType();
    boolean point = type == 6;
    if(point) {
      writeRange(rangeBookmarkStart);
      return 0;
    }
    Lists.addAndGetIndex(pendingNodes,
        rangeBookmarkStart);
    return 0;
  }

  //Process all pending nodes
  final void flush() {
    Iterator<Node2> iterator = this.pendingNodes.
        iterator();
    while(iterator.hasNext()) {
      Node2 node = iterator.next();
      // Type 10 is cast to NamedOption2 and type 9 to BookmarkField. Any other type throws before
      // the list is cleared.
      int groupType = node.getNodeType();
      switch(groupType) {
      case 10:
        writeInline((
            NamedOption2)node);
        break;
      case 9:
        writeRange((BookmarkField)
            node);
        break;
      default:
        throw new IllegalStateException(
            "Unexpected node type.");
      }
    }
    // The list is cleared only after every queued node has been written.
    pendingNodes.clear();
  }

  BookmarkWriter2(DocumentContext5 context) {
    this.context = context;
  }
}
