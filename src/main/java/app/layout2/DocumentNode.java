/*
 * Represents a span of the text held in name, bounded by two offsets, as a node in a parent/child
 * tree. Labels, the charset and decoded content are all derived from that span. The offsets are
 * narrowed by the owner's limit at construction. findLabel borrows the nearest labelled ancestor's
 * label. detectCharset and render read the same span, the first to pick a text encoding and the
 * second to decode it into a buffer.
 */
package app.layout2;

import app.core.Buffer2;
import app.core.Lists;
import app.core.Pattern2;
import app.core.RegexMatcher;
import app.core.StringBuilders;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.TextEncoding;
import java.util.ArrayList;

/** Node in a tree of document parts.
 * */
final class DocumentNode
{
  private ArrayList<DocumentNode> children = new ArrayList<DocumentNode>();
  private String name;
  private String label;
  private int startOffset;
  private int endOffset;
  private MimeInfo owner;
  private DocumentNode parent;

  /**
   * Both offsets are pulled inward by owner.getLimit(): with st 100, en 500 and a limit of 10, the
   * node covers 110 to 490. owner must not be null, since it is dereferenced here.
   */
  DocumentNode(String name, DocumentNode root, MimeInfo owner, int st, int en)
  {
    this.name = name;
    this.parent = root;
    this.owner = owner;
    this.label = "";
    this.startOffset = st + owner.getLimit();
    this.endOffset = en - owner.getLimit();
  }

  /**
   * Removes every occurrence of p[0], p[1] and p[2] from x; any entries past the third are
   * ignored.
   */
  private static String stripEncodingNoise(String x, String[] p)
  {
    StringBuilder tmp = new StringBuilder(x);
    for (int i = 0; i < 3; i++)
      StringBuilders.replaceAll(tmp, p[i], "");
    return tmp.toString();
  }

  /**
   * Appends descendants depth first, each child before its own children, so the list ends up in
   * document pre-order.
   */
  private void collectDescendants(ArrayList<DocumentNode> l)
  {
    for (DocumentNode n : children)
    {
      Lists.addAndGetIndex(l, n);
      n.collectDescendants(l);
    }
  }

  final void setLabel(String v)
  {
    label = v;
  }

  /**
   * Decodes the span into a fresh buffer and rewinds it so the caller reads from the start. Any
   * failure yields null instead of an exception.
   */
  final Buffer2 render()
  {
    Buffer2 b;

    try
    {
      b = new Buffer2();
      QuotedPrintableDecoder.decodeWithEncoding(b, name, startOffset, endOffset, owner.getLocation());
      b.seek(0L);
    }
    catch (Exception e)
    {
      b = null;
    }
    return b;
  }

  final DocumentNode getParent()
  {
    return parent;
  }

  final int getStartOffset()
  {
    return startOffset;
  }

  /**
   * Walks up from this node to the first node with a non-empty label. If none has one, the root's
   * label is returned, which may be empty.
   */
  final String findLabel()
  {
    DocumentNode c = this;

    while (StringUtils2.isEmpty(c.label))
    {
      DocumentNode p = c.parent;
      if (p == null) break;
      c = p;
    }
    return c.label;
  }

  final MimeInfo getOwner()
  {
    return owner;
  }

  /**
   * Returns all descendants, not just direct children, in the pre-order built by
   * collectDescendants.
   */
  final DocumentNode[] getChildrenArray()
  {
    ArrayList<DocumentNode> tmp = new ArrayList<DocumentNode>();
    collectDescendants(tmp);
    return tmp.toArray(new DocumentNode[0]);
  }

  /**
   * Starts from the owner's encoding and overrides it with the charset of a meta tag found in the
   * span. The optional (3D)* and the later removal of =, CR and LF let a quoted-printable value
   * still match. For example, charset=3D"utf-8" captures utf-8 as group 2, because group 1 is the
   * (3D). A value starting with unicode is ignored, so the owner's encoding is kept.
   */
  final TextEncoding detectCharset()
  {
    String charset = owner.getEncoding();
    RegexMatcher m = new Pattern2("<meta\\s[^\\<\\>]*charset\\s*=(3D)*\"?([\\w\\s=-]+)", 74).matchRegion(name, startOffset, endOffset);

    if (m.isFound())
    {
      String x = stripEncodingNoise(m.groups().get(2).getGroup(),
        new String[] { "=", "\r", "\n" });

      if (!StringUtils3.startsWith(x, "unicode"))
      {
        charset = x;
      }
    }

    return QuotedPrintableDecoder.parseToken(charset);
  }

  final ArrayList<DocumentNode> getChildren()
  {
    return children;
  }
}
