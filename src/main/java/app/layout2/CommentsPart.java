/*
 * Writes document comments into a DOCX package. comments.xml is always created;
 * commentsExtended.xml is added when the compatibility mode is non-zero, commentsIds.xml when the
 * part count is also at least 16, and commentsExtensible.xml when it is at least 17. For each
 * comment, writeComment resolves a paragraph id, writes an entry into each optional part, and then
 * opens a w:comment element. It pushes that part as the document's current output, so the comment
 * body lands inside it until finish pops it. close finalizes every part that was created.
 */
package app.layout2;

import app.core.CalendarDate;
import java.util.UUID;
import app.core.IntIntHashMap;

final class CommentsPart {
  private DocxWriter document;
  private AttributeWriter commentsExtendedPart;
  private AttributeWriter commentsIdsPart;
  private AttributeWriter commentsExtensiblePart;
  private AttributeWriter commentsPart;
  /**
   * Maps a comment's own id to the paragraph id written for it. A reply can name its parent only
   * when the parent was written before it.
   */
  private IntIntHashMap paraIdTable = new IntIntHashMap();

  CommentsPart(DocxWriter document) {
    this.document = document;
    // In compatibility mode zero only the base comments part exists, and the three write helpers
    // for the optional parts do nothing.
    if (document.getCompatibilityMode() != 0) {
      commentsExtendedPart = this.document.createPart("commentsExtended.xml",
          "application/vnd.openxmlformats-officedocument.wordprocessingml.commentsExtended+xml", document.getFileContext().getCommentsExtendedRel());
      commentsExtendedPart.setRootName("w15:commentsEx");

      // The ids part needs a part count of at least 16. The extensible part needs at least 17, so
      // it never exists without the ids part.
      if (this.document.getPartCount() >= 16) {
        commentsIdsPart = this.document.createPart("commentsIds.xml",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.commentsIds+xml", document.getFileContext().getCommentsIdsRel());
        commentsIdsPart.setRootName("w16cid:commentsIds");
      }

      if (this.document.getPartCount() >= 17) {
        commentsExtensiblePart = this.document.createPart("commentsExtensible.xml",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.commentsExtensible+xml", document.getFileContext().getCommentsExtensibleRel());
        commentsExtensiblePart.setRootName("w16cex:commentsExtensible");
      }
    }
    commentsPart = this.document.createPart("comments.xml",
        "application/vnd.openxmlformats-officedocument.wordprocessingml.comments+xml", document.getFileContext().getCommentsRel());
    commentsPart.setRootName("w:comments");
  }

  private void writeExtensibleComment(Comment cmt) {
    // An extensible entry is emitted only when the comment has a modified date or is flagged.
    // Otherwise nothing is written for that comment in this part.
    if (commentsExtensiblePart != null && (!CalendarDate.isSameDate(cmt.getModifiedDate(), CalendarDate.UNSET) || cmt.isFlagged())) {
      commentsExtensiblePart.setStyle("w16cex:commentExtensible");
      // The extensible part exists only alongside the ids part, and writeComment calls
      // writeIdsEntry first. So by this point a zero durable id has already been replaced with a
      // generated one.
      commentsExtensiblePart.writeAttribute("w16cex:durableId", NameBuilder.intToString(cmt.getDurableId()));
      if (!CalendarDate.isSameDate(cmt.getModifiedDate(), CalendarDate.UNSET)) {
        commentsExtensiblePart.setAttributeObject("w16cex:dateUtc", cmt.getModifiedDate());
      }
      if (cmt.isFlagged()) {
        commentsExtensiblePart.writeBooleanAttribute("w16cex:intelligentPlaceholder", cmt.isFlagged());
      }
      commentsExtensiblePart.endElement();
    }
  }

  private int resolveCommentId(Comment comment) {
    int paraId = comment.getParaId();
    // Zero means the comment has no paragraph id yet. A new one is allocateId() + 1, which is then
    // registered both in the document-wide map keyed by anchor box and in the local table used for
    // reply parents.
    if (paraId == 0) {
      paraId = document.allocateId() + 1;
    }
    document.getParaIds().put(comment.getAnchorBox(), paraId);
    paraIdTable.add(comment.getId(), paraId);
    return paraId;
  }

  private void writeIdsEntry(Comment comment, int paraId) {
    if (commentsIdsPart == null) {
      return;
    }
    commentsIdsPart.setStyle("w16cid:commentId");
    commentsIdsPart.writeAttribute("w16cid:paraId", NameBuilder.intToString(paraId));
    // The durable id is generated lazily and stored back on the comment, so the extensible entry
    // written next reuses the same value.
    if (comment.getDurableId() == 0) {
      comment.setDurableId(generateUniqueId());
    }
    commentsIdsPart.writeAttribute("w16cid:durableId", NameBuilder.intToString(comment.getDurableId()));
    commentsIdsPart.endElement();
  }

  private void writeExtendedEntry(Comment comment, int paraId) {
    if (commentsExtendedPart == null) {
      return;
    }
    commentsExtendedPart.setStyle("w15:commentEx");
    commentsExtendedPart.writeAttribute("w15:paraId", NameBuilder.intToString(paraId));
    // A parent id of -1 means the comment is not a reply. A parent that has not been written yet,
    // and so is absent from the table, gets no paraIdParent attribute.
    if (comment.getParentId() != -1 && paraIdTable.containsKey(comment.getParentId())) {
      commentsExtendedPart.writeAttribute("w15:paraIdParent", NameBuilder.intToString(paraIdTable.get(comment.getParentId())));
    }
    // The done flag is always written, whether it is true or false.
    commentsExtendedPart.writeBooleanAttribute("w15:done", comment.isDone());
    commentsExtendedPart.endElement();
  }

  private int generateUniqueId() {
    int val;
    do {
      // The mask clears the sign bit, giving 0..7FFFFFFF. Zero is rejected because it marks an
      // unset durable id, and values already in the document's used set are retried. The winning
      // value is then recorded, so each generated id is unique within the document.
      val = UUID.randomUUID().hashCode() & Integer.MAX_VALUE; // 0..7FFFFFFF
    } while (val == 0 || document.getUsedIds().contains(val));
    document.getUsedIds().add(val);
    return val;
  }

  /**
   * Finalizes each created part. It should run only after every comment has been written and
   * finished.
   */
  final void close() {
    commentsPart.finishDocument();
    if (commentsExtendedPart != null) {
      commentsExtendedPart.finishDocument();
    }
    if (commentsIdsPart != null) {
      commentsIdsPart.finishDocument();
    }
    if (commentsExtensiblePart != null) {
      commentsExtensiblePart.finishDocument();
    }
  }

  /**
   * commentId is the w:id written into comments.xml, while comment.getId() is the key used for
   * parent lookup. The optional entries are written before the base element is opened.
   */
  final void writeComment(Comment comment, int commentId) {
    int paraId = resolveCommentId(comment);
    writeExtendedEntry(comment, paraId);
    writeIdsEntry(comment, paraId);
    writeExtensibleComment(comment);

    commentsPart.setStyle("w:comment");
    commentsPart.setAttributeInt("w:id", commentId);
    commentsPart.writeAttribute("w:author", comment.getAuthor());
    // An unset date leaves out the w:date attribute rather than writing a placeholder.
    if (!CalendarDate.isSameDate(comment.getDate(), CalendarDate.UNSET)) {
      commentsPart.setAttributeObject("w:date", comment.getDate());
    }
    commentsPart.writeAttribute("w:initials", comment.getInitial());
    // The w:comment element stays open, and commentsPart becomes the target for what follows. Each
    // writeComment must therefore be paired with finish.
    document.pushPart(commentsPart);
  }

  final void finish() {
    commentsPart.endElement();
    document.popPart();
  }
}
