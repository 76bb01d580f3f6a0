package app.layout2;

final class NodeUtils {

  //Stores one less than the given count under the property
  //key (rowIndex); does nothing when the count is zero.
  static void shiftIfNonZero(ParseContext context,int rowIndex,
      int appendPosition) {
    // Any non-zero count is decremented, negatives included. A count of 3 gives level 2, and -1
    // gives -2.
    if(appendPosition != 0) {
      context.setProperty(rowIndex,appendPosition-1);
    }
  }

  //Returns TRUE if the found node or one of its parents has
  //property 4340 in its inherited or own properties.
  static boolean hasAncestorFlag(DocumentNode2 currentNode,
      ParseContext context) {
    StyleCollection attachments = currentNode.getAttachments();
    ElementNode first = attachments.findStyleByStyleId(
        context.getStyleIndex(), false);
    // A null result from findNode returns false. Otherwise the parent chain is walked up to null.
    // A style that is not a table style (a styles part without "Normal Table" makes the table's
    // default style id find another kind) has no table properties: false.
    TableStyleNode node = first instanceof TableStyleNode ? (TableStyleNode) first : null;
    while(node != null) {
      // Inherited properties are checked before own properties on each node.
      if(node.getInheritedProps().
          hasProperty(4340)) {
        return true;
      }
      if(node.getOwnProps()
          .hasProperty(4340)) {
        return true;
      }
      ElementNode base = node.getBaseStyle();
      node = base instanceof TableStyleNode ? (TableStyleNode) base : null;
    }
    return false;
  }

}
