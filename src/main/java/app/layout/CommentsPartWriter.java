/*
 * Writes a sheet's comments as a comments XML part. The constructor scans the comments once and
 * gives each distinct author an id string. write then emits the authors list and one comment
 * element per comment, each pointing back to its author through that id. Each comment's body is
 * written as a sequence of runs, each with its own font properties. write returns without output
 * when the sheet has no comments, and otherwise closes the writer itself.
 */
package app.layout;

import java.util.ArrayList;
import java.util.HashMap;

class CommentsPartWriter extends Operator
{
  private Session book;
  /**
   * Maps each author name to the id string written in a comment's authorId attribute.
   */
  private HashMap authorIds;
  /**
   * Distinct author names in first-seen order; a name's position here is what its id is derived
   * from, and this order is also the order of the author elements.
   */
  private ArrayList authors;

  CommentsPartWriter(Session wb) {
    book = wb;

    authorIds = new HashMap();
    authors = new ArrayList();

    for (int i = 0; i < book.sheet.getComments().getCount(); i++) {
      Comment cmt = book.sheet.getComments().get(i);

      // Repeated authors are skipped, so each name gets one id: the first distinct author gets
      // formatIndex(0), the second formatIndex(1), and so on.
      if (authorIds.get(cmt.author) == null) {
        authorIds.put(cmt.author,
          ColorFormat.formatIndex(authors.size()));
        ListUtil.add(authors, cmt.author);
      }
    }
  }

  private void writeComment(XmlWriter2 xml, Comment cmt) {
    xml.startElement("comment");

    xml.writeAttribute("ref", CellReferences.format(
        cmt.getRow(), cmt.getColumn()));
    xml.writeAttribute("authorId", (String) authorIds.get(cmt.author));

    // shapeId and xr:uid are written only when the comment carries a non-empty uid.
    if (!StringUtil.isEmpty(cmt.uid)) {
      xml.writeAttribute("shapeId", "0");
      xml.writeAttribute("xr:uid", cmt.uid);
    }

    xml.startElement("text");

    ArrayList tokens = cmt.getBody().getRuns(false, true);
    int tokenCount = tokens.size();

    for (int i = 0; i < tokenCount; i++) {
      Token t = (Token) tokens.get(i);
      TextRun style = t.getRun();

      // A token without its own run is written with the body's base run.
      if (style == null) {
        style = cmt.getBody().getBaseRun();
      }

      // The run text is the slice [start, start + length) of the body text.
      writeRun(xml, style,
        cmt.getBody().getText().substring(t.getStart(),
          t.getStart() + t.getLength()));
    }

    // Closes text, then comment, in the reverse of the order they were opened.
    xml.endElement();
    xml.endElement();
  }

  private void writeRun(XmlWriter2 xml, TextRun style, String text) {
    xml.startElement("r");

    if (style != null) {
      xml.startElement("rPr");
      FontXmlWriter.writeFont(style, xml, "rFont");
      xml.endElement();
    }

    xml.startElement("t");

    // The null check avoids calling needsPreserve on a null run text.
    if (text != null && ColorFormat.needsPreserve(text)) {
      xml.writeNamespacedAttribute("xml:space", null, "preserve");
    }

    xml.writeText(text);
    xml.endElement();
    xml.endElement();
  }

  @Override
  void write(XmlWriter2 xml) {
    // Nothing is written at all, not even the document start, for a sheet without comments.
    if (book.sheet.getComments().getCount() == 0) {
      return;
    }

    xml.startDocument(true);
    xml.startElement("comments");
    xml.writeAttribute("xmlns",
      book.part.namespaces.getMainNamespace());
    xml.writeAttribute("xmlns:mc",
      "http://schemas.openxmlformats.org/markup-compatibility/2006");
    // Marks the xr prefix as ignorable, so a consumer that does not know it may skip the xr:uid
    // attributes.
    xml.writeAttribute("mc:Ignorable", "xr");
    xml.writeAttribute("xmlns:xr",
      "http://schemas.microsoft.com/office/spreadsheetml/2014/revision");

    xml.startElement("authors");

    for (int i = 0; i < authors.size(); i++) {
      xml.startElement("author");
      xml.writeText((String) authors.get(i));
      xml.endElement();
    }

    xml.endElement();
    xml.startElement("commentList");

    for (int i = 0; i < book.sheet.getComments().getCount(); i++) {
      writeComment(xml, book.sheet.getComments().get(i));
    }

    xml.endElement();
    xml.endElement();
    // The writer is flushed and closed here, so the caller cannot write to it afterwards.
    xml.flush();
    xml.close();
  }
}
