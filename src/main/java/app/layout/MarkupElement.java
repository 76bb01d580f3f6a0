/*
 * Tree node that keeps a lazily created TreeNodeList of entries beside its linked child nodes.
 * writeXml writes the start tag, then every list entry, then either an empty-element close when
 * there is no lastChild, or the linked children followed by the end tag. The lookups search only
 * the list and return null while it has never been created. setDocumentUri resets the node and
 * replaces its linked children with one node parsed from the given address.
 */
package app.layout;

import app.core.TokenReader;

/**
 * An element node that keeps a separate entry list besides its child nodes.
 */
class MarkupElement extends TreeNode {

  TreeNodeList children;

  public MarkupElement(TreeNode owner) {
    super(owner, 1);
  }

  @Override
  public void writeXml(XmlWriter2 writer) {
    writer.startElement(prefix, localName, null);
    // List entries are written right after startElement, before any linked child content.
    if (hasChildren2()) {
      TreeNodeList tree = this.getRenderInfo();
      for (int i = 0; i < tree.getCount(); ++i) {
        tree.childAt(i).writeXml(writer);
      }
    }

    // The choice between an empty element and a full element depends on lastChild, not on the
    // entry list.
    if (hasNoSibling()) {
      writer.writeEmpty();
    } else {
      writeContents(writer);
      writer.endElement();
    }
  }

  @Override
  public TreeNodeList getRenderInfo() {
    // The list is created on first access; the lookups test the field directly, so a search never
    // allocates an empty list.
    if (children == null) {
      children = new TreeNodeList(this, 8);
    }
    return children;
  }

  public String findChildValue(String tagName) {
    if (children == null) {
      return null;
    }

    TreeNode node = getRenderInfo().findChild(tagName);
    if (node != null) {
      return node.textValue;
    }

    return null;
  }

  public String findChildValueByPair(String aKey, String sKey) {
    if (children == null) {
      return null;
    }

    TreeNode node = getRenderInfo().findChildByPair(aKey, sKey);
    if (node != null) {
      return node.textValue;
    }

    return null;
  }

  public BaseNode findChild(String label) {
    if (children == null) {
      return null;
    }

    BaseNode node = getRenderInfo().findChild(label);
    return node == null
        ? null : node;
  }

  public boolean hasNoSibling() {
    // Returns true when no linked child is attached; writeXml then closes the element as empty.
    return lastChild == null;
  }

  @Override
  public String toMarkup() {
    return super.toMarkup();
  }

  /**
   * @return true if children has at least one element.
   */
  public boolean hasChildren2() {
    if (children == null
        || children.getCount() == 0)
    {
      return false;
    }
    return true;
  }

  @Override
  public void writeContents(XmlWriter2 writer) {
    TreeNode node = getFirstChild();
    while (node != null) {
      node.writeXml(writer);
      node = node.getNextSibling();
    }
  }

  @Override
  public String toString() {
    return getQualifiedName();
  }

  @Override
  public void setDocumentUri(String address){
    // Clears the node through the superclass before the parsed content is attached.
    super.reset();
    TreeNode newNode = new TokenReader(address, false).parse(getDocument(), false);
    lastChild = newNode;
    // The parsed node becomes lastChild, and its nextSibling refers to itself.
    newNode.nextSibling = newNode;
  }
}
