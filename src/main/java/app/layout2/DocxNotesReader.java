package app.layout2;

import app.core.IntFormat;
import java.util.HashMap;

/**
 * Reads the footnotes, endnotes and comments parts (with the Word 2010+ commentsExtended and
 * commentsIds parts) of a DOCX main document ahead of the body, and
 * hands each note to the body reader when its reference (w:footnoteReference/w:endnoteReference)
 * is met. The block content of a note or comment goes through the element handlers, as the body
 * does. Separator notes (w:type separator, continuationSeparator, continuationNotice) are not
 * content and are skipped.
 */
final class DocxNotesReader {
	/** Footnote.getFootnoteType() of a footnote; an endnote is 1. */
	static final int FOOTNOTE = 0;
	static final int ENDNOTE = 1;

	/** Relationship types of the Word 2010+ comment parts. */
	private static final String COMMENTS_EXTENDED = "http://schemas.microsoft.com/office/2011/relationships/commentsExtended";
	private static final String COMMENTS_IDS = "http://schemas.microsoft.com/office/2016/09/relationships/commentsIds";

	private final AbstractBodyBuilder builder;
	private final HashMap<Integer, Footnote> footnotes = new HashMap<>();
	private final HashMap<Integer, Footnote> endnotes = new HashMap<>();

	DocxNotesReader(AbstractBodyBuilder builder) {
		this.builder = builder;
	}

	final void readFootnotes() {
		readNotes(this.builder.getFieldHelper().getFootnoteName(), "footnotes", FOOTNOTE, this.footnotes);
	}

	final void readEndnotes() {
		readNotes(this.builder.getFieldHelper().getEndnoteName(), "endnotes", ENDNOTE, this.endnotes);
	}

	/**
	 * The note read for the reference with this id; a reference whose note the part lacks gets an
	 * empty note. A note is handed out once: a second reference to the same id gets a copy.
	 */
	final Footnote create(int kind, int id) {
		HashMap<Integer, Footnote> notes = kind == ENDNOTE ? this.endnotes : this.footnotes;
		Footnote note = notes.remove(id);
		if (note != null) {
			notes.put(id, (Footnote) note.copy(true));
			return note;
		}
		return new Footnote(this.builder.getStyles(), kind == ENDNOTE ? ENDNOTE : FOOTNOTE);
	}

	/** Reads w:comments: each w:comment becomes a Comment the body's comment ranges find by id. */
	final void readComments() {
		SourceNode reader = this.builder.createContext(this.builder.getFieldHelper().getId());
		if (reader == null) {
			return;
		}
		while (reader.readChildOf("comments")) {
			if (!"comment".equals(reader.getLocalName())) {
				reader.skip();
				continue;
			}
			Comment comment = new Comment(this.builder.getStyles());
			comment.setId(reader.getIntAttr("id", 0));
			comment.setAuthor(reader.getAttribute("author", ""));
			comment.setInitial(reader.getAttribute("initials", ""));
			String date = reader.getAttribute("date", null);
			if (date != null) {
				comment.setDate(IntFormat.parseDateFlagless(date));
			}
			readBlocks(reader, comment, "comment");
			this.builder.registerElement(comment);
		}
		this.builder.popContext();
	}

	/**
	 * Reads w15:commentsEx (commentsExtended.xml): per comment paragraph (w15:paraId) the paragraph
	 * of the comment it replies to (w15:paraIdParent, 0 for none) and whether it is done.
	 */
	final void readCommentsExtended() {
		SourceNode reader = this.builder.createContext(COMMENTS_EXTENDED);
		if (reader == null) {
			return;
		}
		while (reader.readChildOf("commentsEx")) {
			if (!"commentEx".equals(reader.getLocalName())) {
				reader.skip();
				continue;
			}
			int paraId = NameBuilder.parseIntValue(reader.getAttribute("paraId", "0"));
			String parent = reader.getAttribute("paraIdParent", null);
			int parentId = parent == null ? 0 : NameBuilder.parseIntValue(parent);
			this.builder.setNumbering(paraId, parentId, reader.getBoolAttr("done", false));
			reader.skip();
		}
		this.builder.popContext();
	}

	/**
	 * Reads w16cid:commentsIds (commentsIds.xml): the durable id of each comment paragraph
	 * (w16cid:paraId), by which commentsExtensible finds it.
	 */
	final void readCommentIds() {
		SourceNode reader = this.builder.createContext(COMMENTS_IDS);
		if (reader == null) {
			return;
		}
		while (reader.readChildOf("commentsIds")) {
			if (!"commentId".equals(reader.getLocalName())) {
				reader.skip();
				continue;
			}
			int paraId = NameBuilder.parseIntValue(reader.getAttribute("paraId", "0"));
			int durableId = NameBuilder.parseIntValue(reader.getAttribute("durableId", "0"));
			this.builder.setIndent(paraId, durableId);
			reader.skip();
		}
		this.builder.popContext();
	}

	private void readNotes(String partName, String rootName, int kind, HashMap<Integer, Footnote> target) {
		SourceNode reader = this.builder.createContext(partName);
		if (reader == null) {
			return;
		}
		String noteName = kind == ENDNOTE ? "endnote" : "footnote";
		while (reader.readChildOf(rootName)) {
			if (!noteName.equals(reader.getLocalName())) {
				reader.skip();
				continue;
			}
			String type = reader.getAttribute("type", "normal");
			int id = reader.getIntAttr("id", 0);
			if (!"normal".equals(type)) {
				reader.skip();
				continue;
			}
			Footnote note = new Footnote(this.builder.getStyles(), kind);
			readBlocks(reader, note, noteName);
			target.put(id, note);
		}
		this.builder.popContext();
	}

	/** Reads the block-level children of the element the reader stands on into container. */
	private void readBlocks(SourceNode reader, ContentNode4 container, String elementName) {
		ContentNode4 current = this.builder.getCurrentNode();
		this.builder.setCurrentNode(container);
		while (reader.readChildOf(elementName)) {
			ElementHandlers.getInstance().handle(this.builder);
		}
		this.builder.setCurrentNode(current);
	}
}
