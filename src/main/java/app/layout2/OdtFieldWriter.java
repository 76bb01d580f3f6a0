/*
 * Turns field nodes met during a document walk into OpenDocument text markup through three entry
 * points: visitFieldStart and visitEnd handle start and end nodes (node types 22 and 24 in the
 * sibling scans), and visitStart handles an ElementNode2 of a field. At a top-level start, the
 * field code is gathered from neighbouring runs into fieldCode, together with prefixText and
 * suffixText, and a kind-specific writer emits or opens an element. visitEnd later reads the same
 * state to close that element, so a top-level start must be followed by its own end before the
 * next top-level start overwrites the state. Nesting is tracked with the writer's depth counter:
 * nodes inside an outer field write nothing but still raise and lower the depth. While the writer
 * is skipping, only styles are written through drawingWriter, not field elements.
 */
package app.layout2;

import app.core.DateTimeFormatter;
import app.core.CalendarDate;
import app.core.Casts;
import app.core.CharUtils;
import app.core.CultureInfo;
import app.core.Lists;
import app.layout2.NumberFormatHelper;
import app.core.SequenceConstants;
import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.ArrayAccessor;
import java.util.ArrayList;

final class OdtFieldWriter {
	/**
	 * Set when a bookmark reference is directly followed by a kind-6 end node whose variable name
	 * equals the reference name. In that case the reference writes no element, and
	 * closeBookmarkRef writes no end tag.
	 */
	private boolean bookmarkMatched;
	/**
	 * Range of the field being started. The date writers read its raw text, and writeUserFieldGet
	 * casts it to DocVariableField.
	 */
	private FieldBase currentNode;
	private IdFactory styleRegistry;
	private DocumentContext5 writer;
	private RunWriter xmlWriter;
	private RevisionWriter2 nodeVisitor;
	private OdfStyleWriter drawingWriter;
	/**
	 * Text of the \b and \f switches. Both are filled only for kind 59 and cleared by resetState
	 * for every other top-level field. suffixText is written after the field in finishField.
	 */
	private String prefixText;
	private String suffixText;
	/**
	 * Set by writeField and by any kind-4 start, and cleared for unsupported kinds. visitEnd turns
	 * output off when it is false.
	 */
	private boolean inField;
	/**
	 * Code text collected at the last top-level start. Every switch parser below reads it,
	 * including those called from visitEnd.
	 */
	private String fieldCode;
	private GraphicStyleWriter sectionWriter;
	/**
	 * Name stored by the last kind-6 field. writeBookmarkRef and isBookmarkCurrent compare it with
	 * REF names.
	 */
	private String variableName;
	/**
	 * Whether the last top-level start has a matching end. It starts true, so isRenderable accepts
	 * kinds before any start is seen.
	 */
	private boolean inFieldRange;
	/**
	 * Index 0 maps a DOCPROPERTY name to a paragraph count and index 1 to a character count.
	 * Lookups are lowercased first.
	 */
	private static final StringIndexMap2 STATISTIC_NAMES = new StringIndexMap2(
		"paragraphs", "characterswithspaces");

	OdtFieldWriter(DocumentContext5 writer, IdFactory styleRegistry,
		OdfStyleWriter drawingWriter, RunWriter xmlWriter,
		RevisionWriter2 nodeVisitor, GraphicStyleWriter sectionWriter) {
		this.writer = writer;
		this.styleRegistry = styleRegistry;
		this.drawingWriter = drawingWriter;
		this.xmlWriter = xmlWriter;
		this.nodeVisitor = nodeVisitor;
		this.sectionWriter = sectionWriter;
		inFieldRange = true;
	}

	/**
	 * Writes the closing markup for a field end node and unwinds the flags and depth raised at its
	 * start. Returns 1 for an end inside an outer field and 0 otherwise.
	 */
	final int visitEnd(FlaggedShape h) {
		var xml = writer.getOutput();
		// Output is switched off when at most this field is open, when inField is false, or when
		// output is locked. Nothing in this method switches it back on.
		if (shouldDisableOutput()) {
			writer.setOutputEnabled(false);
		}
		// Inside an outer field, an end writes nothing and lowers the depth only for nodes that
		// raised it. Kind 88 takes this path at any depth above 0.
		if (isInsideOuterField(h)) {
			// Only field nodes raised the depth in visitFieldStart, so only they lower it here. A
			// nested kind-88 or separator-type end leaves the depth as it is.
			if (isFieldNode(h)) {
				writer.setDepth(writer.getDepth() - 1);
			}
			return 1;
		}
		var kind = h.getKind();
		// Cleared before the suppression check, so the section flag is reset even when nothing is
		// written.
		if (kind == 6) {
			writer.setSectionFlag(false);
		}
		// A suppressed end returns before depth and the other flags are touched.
		if (isSuppressed(h)) {
			writer.recordNode(h, null);
			return 0;
		}
		// Markup is written only for fields in main text or while no field is active. When
		// skipping or in mode 5, only the range container shape is written.
		if (h.getContainer().isInMainText() || !writer.isFieldActive()) {
			if (!writer.isSkipping() && writer.getMode() != 5) {
				nodeVisitor.writeChangeStart(h);
				finishField(h, xml);
				nodeVisitor.writeChangeEnd(h);
			} else {
				writeRangeContainer(h);
			}
		}

		writer.recordNode(h, null);
		if (kind == 59) {
			writer.setPropertyFlag(false);
		}
		// Mirrors the increment in visitFieldStart, where kind 88 and separator types never raised
		// the depth.
		if (kind != 88 && !OdfStyleUtil.isSeparatorType(h)) {
			writer.setDepth(writer.getDepth() - 1);
		}
		if (kind == 37) {
			writer.setNoteFlag(false);
		}
		if (OdfStyleUtil.isSeparatorType(h)) {
			writer.setRangeFlag(false);
		}
		return 0;
	}

	private boolean shouldDisableOutput() {
		return writer.getDepth() <= 1 || !inField || writer.isOutputLocked();
	}

	private boolean isSuppressed(FlaggedShape h) {
		return writer.getMode() == 6 || !hasEnclosingStart(h) &&
			!OdfStyleUtil.isSeparatorType(h) ||
			h.getParentNode() instanceof XmlElement;
	}

	/**
	 * A depth of 1 means only this field is open, and anything greater means this end belongs to a
	 * nested field. Kind 88 never raised the depth, so a depth of 1 already puts it inside another
	 * field.
	 */
	private boolean isInsideOuterField(FlaggedShape h) {
		return !OdfStyleUtil.isSeparatorType(h) &&
			(writer.getDepth() > 1 || h.getKind() == 88 && writer.getDepth() > 0);
	}

	/**
	 * Page-reference kinds qualify unless the reference was folded into a matching variable
	 * (isBookmarkCurrent); kind 12 always qualifies. Either way this applies only while markup is
	 * being written outside a section.
	 */
	private boolean needsTextBreak(ElementNode2 field) {
		return (isPageReference(field.getKind()) && !isBookmarkCurrent() ||
			field.getKind() == 12) &&
			!writer.isSkipping() && writer.getMode() != 5 &&
			!writer.isInSection();
	}

	/**
	 * Pairs with the openSpan calls made at the start. Pass-through kinds open no span, and kind
	 * 88 opens one only when fieldCode resolves to a path.
	 */
	private boolean needsEndElement(FlaggedShape h) {
		var link = OdfStyleUtil.resolvePath(fieldCode,
			writer.getDocument().getBaseDirectory(), false);
		return !isPassThrough(h.getKind()) &&
			(link != null || h.getKind() != 88);
	}

	/**
	 * Closes what the start opened: first the text:a, bookmark-ref or text:sequence element, then
	 * the index elements for kinds 13 and 8, then the surrounding span. suffixText is written
	 * last, after the span.
	 */
	private void finishField(FlaggedShape h, OdfXmlWriter xml) {
		// The path is resolved with the same arguments as in writeHyperlink, so this end tag is
		// written exactly when that method wrote the start tag.
		if (h.getKind() == 88 && OdfStyleUtil.resolvePath(fieldCode,
			writer.getDocument().getBaseDirectory(), false) != null) {
			xml.writeEndTag("text:a");
		}
		if (h.getKind() == 37 || h.getKind() == 3) {
			closeBookmarkRef();
		}
		if (h.getKind() == 12) {
			xml.writeEndTag("text:sequence");
		}
		if (h.getKind() == 6) {
			writer.setSectionFlag(false);
		}
		if (h.getKind() == 13 || h.getKind() == 8) {
			writeNestedField(h);
		}
		if (needsEndElement(h)) {
			xmlWriter.closeSpan();
		}
		if (StringUtils3.isNotEmpty(suffixText)) {
			xmlWriter.writeSpan(new TextRun2(writer.getDocument(), suffixText));
		}
	}

	/**
	 * With markup off, a separator-type node still gets its container shape written, as
	 * writeFieldOutside does at the start.
	 */
	private void writeRangeContainer(FlaggedShape h) {
		if (OdfStyleUtil.isSeparatorType(h)) {
			drawingWriter.writeShapeWithFlags(h.getContainer(), false, false);
		}
	}

	/**
	 * Nodes counted in the nesting depth: every kind except 88, and no separator type.
	 */
	private static boolean isFieldNode(FieldNode2 h) {
		return h.getKind() != 88 &&
			!OdfStyleUtil.isSeparatorType(h);
	}

	/**
	 * Scans forward for the end of the same kind at nest level 0. A different-kind start raises
	 * the level before the check, and its end lowers it after the check. Example with siblings [h
	 * kind 3, start 5, end 5, end 3]: start 5 sets the level to 1; end 5 fails the kind test and
	 * drops the level to 0; end 3 matches, giving true. A second start of h's kind found first
	 * gives false.
	 */
	private static boolean hasFollowingEnd(FieldNode2 h) {
		var s = h.getContainer();
		int pos = s.getChildNodes().indexOf(h) + 1;
		int nestLevel = 0;
		for (; pos < s.getChildNodes().getCount(); pos++) {
			var node = s.getChildNodes().nodeAt(pos);
			if (node.getNodeType() == 22) {
				nestLevel++;
			}
			if (node.getNodeType() == 22 && ((FieldNode2) node).getKind() == h.getKind()) {
				return false;
			}
			if (isEnd(h, node, nestLevel)) {
				return true;
			}
			if (node.getNodeType() == 24) {
				nestLevel--;
			}
		}
		return false;
	}

	/**
	 * Mirror of hasFollowingEnd, walking backward from an end node: ends raise the level, starts
	 * lower it after the check, and an earlier end of the same kind stops the search with false.
	 */
	private static boolean hasEnclosingStart(FieldNode2 h) {
		var c = h.getContainer();
		int pos = c.getChildNodes().indexOf(h) - 1;
		int nestLevel = 0;
		for (; pos >= 0; pos--) {
			var node = c.getChildNodes().nodeAt(pos);
			if (node.getNodeType() == 24) {
				nestLevel++;
			}
			if (node.getNodeType() == 24 && ((FieldNode2) node).getKind() == h.getKind()) {
				return false;
			}
			if (isStart(h, node, nestLevel)) {
				return true;
			}
			if (node.getNodeType() == 22) {
				nestLevel--;
			}
		}
		return false;
	}

	/**
	 * nestLevel 0 means no unmatched field of another kind lies between the two nodes.
	 */
	private static boolean isStart(FieldNode2 h, Node2 node, int nestLevel) {
		return node.getNodeType() == 22 &&
			((GroupNode2) node).getKind() == h.getKind() &&
			nestLevel == 0;
	}

	private static boolean isEnd(FieldNode2 h, Node2 node, int nestLevel) {
		return node.getNodeType() == 24 &&
			((FlaggedShape) node).getKind() == h.getKind() &&
			nestLevel == 0;
	}

	/**
	 * At depth exactly 2 outside a section (the first two tests together reduce to that), returns
	 * 1 without writing anything. Otherwise returns 0.
	 */
	final int visitStart(ElementNode2 h) {
		if (writer.getDepth() > 1 && !writer.isInSection() && writer.getDepth() == 2) {
			return 1;
		}
		if (writer.getMode() != 6 &&
			(h.getContainer().isInMainText() || !writer.isFieldActive())) {
			if (h.getKind() == 37) {
				writer.setNoteFlag(true);
			}
			// Output stays on only for kinds that isRenderable accepts. Every other kind turns it
			// off, and so does any kind whose field has no matching end.
			writer.setOutputEnabled(
				isRenderable(h.getKind()));
			// For page references and sequences, the text of the preceding nodes is written
			// directly into the output.
			if (needsTextBreak(h)) {
				writeFieldText(h, h.getKind());
			}
			writer.recordNode(h, null);
			if (h.getContainer().isInMainText() ||
				!writer.isFieldActive()) {
				if (!writer.isSkipping() && writer.getMode() != 5) {
					nodeVisitor.writeChangeEnd(h);
				}
			}
		}
		return 0;
	}

	/**
	 * A start nested inside an outer field only raises the depth and returns 1. A top-level start
	 * writes its markup and returns 0.
	 */
	final int visitFieldStart(FieldNode2 h) {
		// Re-enabled at every start, which undoes a disable left behind by visitStart or visitEnd
		// of an earlier field.
		writer.setOutputEnabled(true);
		currentNode = h.toRange();
		// Kind 4 sets inField even when the field is nested or later skipped.
		if (h.getKind() == 4) {
			inField = true;
		}
		if (writer.getDepth() > 0) {
			if (isFieldNode(h)) {
				writer.setDepth(writer.getDepth() + 1);
			}
			return 1;
		}
		// Evaluated only for top-level starts; isFieldSkipped and isRenderable read the result.
		inFieldRange = hasFollowingEnd(h);
		if (isFieldSkipped(h)) {
			writer.recordNode(h, null);
			return 0;
		}
		// The property, section and range flags set here are cleared again in visitEnd for the
		// same kinds.
		if (h.getKind() == 59) {
			writer.setPropertyFlag(true);
		}
		if (h.getKind() == 6) {
			writer.setSectionFlag(true);
		}
		if (h.getContainer().isInMainText() || !writer.isFieldActive()) {
			if (OdfStyleUtil.isSeparatorType(h)) {
				writer.setRangeFlag(true);
			}
			// Code and switch texts are refreshed before either output path runs, since both paths
			// read them.
			resetState(h);
			if (writer.isSkipping()) {
				writeFieldOutside(h);
			} else if (writer.getMode() != 5) {
				nodeVisitor.writeChangeStart(h);
				writeField(h);
				nodeVisitor.writeChangeEnd(h);
			}
		}
		writer.recordNode(h, null);
		if (isFieldNode(h)) {
			writer.setDepth(writer.getDepth() + 1);
		}
		return 0;
	}

	/**
	 * Kind 71 is skipped when findEnclosingField finds no type-25 node before an end node. That
	 * guarantees writeControl a non-null form.
	 */
	private boolean isFieldSkipped(FieldNode2 h) {
		return writer.getMode() == 6 ||
			!inFieldRange && !OdfStyleUtil.isSeparatorType(h) ||
			h.getParentNode() instanceof XmlElement ||
			h.getKind() == 71 && findEnclosingField(h) == null;
	}

	/**
	 * Style-only counterpart of writeField, used while the writer is skipping: it writes styles
	 * through drawingWriter instead of field elements. Checked kind by kind, inField ends up true
	 * exactly when isHandledInline rejects the kind.
	 */
	private void writeFieldOutside(FieldNode2 h) {
		if (OdfStyleUtil.isSeparatorType(h)) {
			drawingWriter.writeShapeWithFlags(h.getContainer(), false, false);
		}
		inField = false;
		if (h.getKind() == 59) {
			writeBookmarkRange(h);
		}
		if (isDateType(h.getKind())) {
			inField = true;
			// The quoted date picture in fieldCode selects the date style.
			drawingWriter.writeDateStyle(
				OdfStyleUtil.parseQuotedAttribute(fieldCode));
		}
		if (h.getKind() == 71) {
			writeDrawingFrame();
		}
		if (!isHandledInline(h.getKind())) {
			inField = true;
			drawingWriter.writeCellTextStyle(h);
		}
	}

	/**
	 * tryWriteSimple handles kinds whose element is complete in one call. The switch covers the
	 * rest; bookmark references, hyperlinks, sequences and index fields leave an element open for
	 * finishField to close.
	 */
	private void writeField(FieldNode2 h) {
		inField = true;
		if (tryWriteSimple(h)) {
			return;
		}
		switch (h.getKind()) {
			case 37:
			case 3:
				writeBookmarkRef(h);
				break;
			case 64:
				writeUserFieldGet();
				break;
			case 4:
				writeIndexMark();
				break;
			case 8:
			case 13:
				writeIndexField(h);
				break;
			case 88:
				writeHyperlink();
				break;
			case 12:
				writeSequence();
				break;
			case 33:
				writePageNumber();
				break;
			case 6:
				writeVariableSet();
				break;
			case 30:
				writeTemplateName();
				break;
			case 84:
				writeAdvance();
				break;
			case 85:
				writeDocPropertyCount();
				break;
			case 29:
				writeFileName();
				break;
			default:
				// Unsupported kinds write no element. Those not handled inline still open a span,
				// so the closeSpan in finishField stays balanced.
				reportUnsupported(h);
				inField = false;
				if (!isHandledInline(h.getKind())) {
					xmlWriter.openSpan();
				}
				break;
		}
	}

	/**
	 * Returns false for every kind when the current field has no matching end.
	 */
	private boolean isRenderable(int kind) {
		if (!inFieldRange) {
			return false;
		}
		switch (kind) {
			case 41:
			case 64:
			case 77:
			case 83:
			case 85:
			case 6:
			case 7:
			case 44:
			case 45:
			case 70:
			case 71:
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
			case 26:
			case 27:
			case 29:
			case 30:
			case 31:
			case 32:
			case 33:
			case 59:
			case 60:
			case 61:
			case 3:
			case 12:
				return true;
			case 37:
				return !writer.isInSection();
			default:
				return false;
		}
	}

	/**
	 * Kinds for which finishField closes no span. These are every inline-handled kind, plus kinds
	 * whose writer closes its own span or opens none.
	 */
	private boolean isPassThrough(int kind) {
		if (isHandledInline(kind)) {
			return true;
		}
		switch (kind) {
			case 83:
			case 84:
			case 85:
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
			case 26:
			case 27:
			case 29:
			case 30:
			case 31:
			case 32:
			case 33:
			case 59:
			case 60:
			case 61:
			case 6:
			case 70:
			case 71:
				return true;
			default:
				return false;
		}
	}

	/**
	 * Kinds that open no span in writeField's default branch and get none closed at the end. Kinds
	 * 83, 84 and 88 depend on form protection, on the ADVANCE argument, and on whether the writer
	 * is in a section.
	 */
	private boolean isHandledInline(int kind) {
		switch (kind) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 13:
			case 14:
			case 28:
			case 34:
			case 35:
			case 37:
			case 38:
			case 39:
			case 41:
			case 42:
			case 43:
			case 44:
			case 45:
			case 47:
			case 48:
			case 50:
			case 51:
			case 52:
			case 53:
			case 54:
			case 56:
			case 57:
			case 61:
			case 62:
			case 63:
			case 64:
			case 65:
			case 66:
			case 68:
			case 69:
			case 72:
			case 73:
			case 74:
			case 75:
			case 77:
			case 79:
			case 80:
			case 89:
			case 90:
			case 91:
			case 92:
			case 93:
			case 94:
			case 6301:
			case 6302:
				return true;
			case 83:
				return writer.getSettings().isFormProtected();
			case 84:
				return !hasPlainAdvanceArgument();
			case 88:
				return writer.isInSection();
			default:
				return false;
		}
	}

	/**
	 * Stops at the first group that recognises the kind, so each kind is written by at most one
	 * group.
	 */
	private boolean tryWriteSimple(FieldNode2 h) {
		return writeDocumentInfo(h) || writeDateField(h) ||
			writeDatabaseField(h) || writeFormField(h) ||
			writeCountField(h);
	}

	private boolean writeDatabaseField(FieldNode2 h) {
		switch (h.getKind()) {
			case 41:
				writeDatabaseNext();
				break;
			case 44:
				writeDatabaseRowNumber();
				break;
			case 59:
				writeDatabaseDisplay();
				break;
			default:
				return false;
		}
		return true;
	}

	private boolean writeDocumentInfo(FieldNode2 h) {
		switch (h.getKind()) {
			case 16:
				writeElement("text:subject", false);
				break;
			case 18:
				writeElement("text:keywords", false);
				break;
			case 19:
				writeElement("text:description", false);
				break;
			case 15:
				writeElement("text:title", true);
				break;
			case 17:
				writeElement("text:initial-creator", true);
				break;
			case 20:
				writeElement("text:creator", true);
				break;
			case 24:
				writeElement("text:editing-cycles", false);
				break;
			case 25:
				writeElement("text:editing-duration", false);
				break;
			case 60:
				writeElement("text:author-name", false);
				break;
			case 61:
				writeElement("text:author-initials", false);
				break;
			default:
				return false;
		}
		return true;
	}

	/**
	 * Writes an empty element inside its own span, closed by the raw "/>". When writeFixed is true
	 * no text:fixed attribute is added; otherwise text:fixed="false" follows the name. For
	 * example, kind 15 gives text:title with no attribute.
	 */
	private void writeElement(String value, boolean writeFixed) {
		var fixedAttr =
			writeFixed ? "" : " text:fixed=\"false\"";
		xmlWriter.openSpan();
		writer.getOutput().writeStartTag(value);
		writer.getOutput().writeText(fixedAttr);
		writer.getOutput().writeRaw("/>");
		xmlWriter.closeSpan();
	}

	private boolean writeFormField(FieldNode2 h) {
		switch (h.getKind()) {
			case 70:
				writeTextInput(((GroupNode2) h).parseGroup());
				break;
			case 71:
				writeControl(h);
				break;
			case 83:
				writeDropDown(((GroupNode2) h).parseGroup());
				break;
			default:
				return false;
		}
		return true;
	}

	private boolean writeCountField(FieldNode2 h) {
		switch (h.getKind()) {
			case 27:
				writeNumFormatElement("text:word-count");
				break;
			case 26:
				writeNumFormatElement("text:page-count");
				break;
			default:
				return false;
		}
		return true;
	}

	private boolean writeDateField(FieldNode2 h) {
		switch (h.getKind()) {
			case 22:
				writeDateElement("text:modification-date");
				break;
			case 21:
				writeDateElement("text:creation-date");
				break;
			case 23:
				writeDateElement("text:print-date");
				break;
			case 31:
				writeDateElement("text:date");
				break;
			case 32:
				writeDateElement("text:time");
				break;
			default:
				return false;
		}
		return true;
	}

	/**
	 * The display attribute comes from getFilenameFormat, which parses the switches in fieldCode.
	 */
	private void writeFileName() {
		xmlWriter.openSpan();
		writer.getOutput().writeStartTag("text:file-name");
		writer.getOutput().writeAttributeRaw(
			"text:display", OdfStyleUtil.getFilenameFormat(fieldCode));
		writer.getOutput().writeRaw("/>");
		xmlWriter.closeSpan();
	}

	// Field types without an ODT counterpart are reported with one of two messages;
	// all other unknown kinds are skipped silently.
	private void reportUnsupported(FieldNode2 h) {
		var name = Flags.nameOf(h.getKind());
		switch (h.getKind()) {
			case 5:
			case 9:
			case 36:
			case 39:
			case 40:
			case 46:
			case 47:
			case 55:
			case 58:
			case 73:
			case 78:
			case 81:
			case 87:
			case 89:
			case 95:
			case 1980:
			case 100500:
				writer.warn(StringUtils2.format(
					"Export of FieldType.{0} is not supported {1}",
					name, "to this format by Aspose.Words."));
				break;
			case 0:
			case 1:
			case 2:
			case 7:
			case 10:
			case 11:
			case 14:
			case 28:
			case 34:
			case 35:
			case 38:
			case 42:
			case 43:
			case 45:
			case 48:
			case 49:
			case 50:
			case 51:
			case 52:
			case 53:
			case 54:
			case 56:
			case 57:
			case 62:
			case 63:
			case 64:
			case 65:
			case 66:
			case 67:
			case 68:
			case 69:
			case 72:
			case 74:
			case 75:
			case 77:
			case 79:
			case 80:
			case 90:
			case 91:
			case 92:
			case 93:
			case 94:
			case 6301:
			case 6302:
				writer.warn(StringUtils2.format(
					"Export of FieldType.{0} is not supported {1}",
					name, "by ODT format."));
				break;
			default:
				break;
		}
	}

	/**
	 * No end tag is written when writeBookmarkRef folded the reference into a matching variable.
	 * After a real close the flag is reset.
	 */
	private void closeBookmarkRef() {
		if (isBookmarkCurrent()) {
			return;
		}
		writer.getOutput().writeEndTag("text:bookmark-ref");
		bookmarkMatched = false;
	}

	private boolean isBookmarkCurrent() {
		return StringUtils2.equalsNullSafe(
			getReferenceName(), variableName) && bookmarkMatched;
	}

	private void writeBookmarkRef(FieldNode2 h) {
		var name = getReferenceName();
		var adjacent = (FlaggedShape) Casts.cast(h.getNextSibling(), FlaggedShape.class);
		// A reference directly followed by a kind-6 end, whose name equals the one stored by
		// writeVariableSet, is written as nothing. The flag then makes closeBookmarkRef and
		// needsTextBreak skip it too.
		if (adjacent != null && adjacent.getKind() == 6 &&
			StringUtils2.equalsNullSafe(name, variableName)) {
			bookmarkMatched = true;
			return;
		}
		bookmarkMatched = false;
		var xml = writer.getOutput();
		xml.writeStartTag("text:bookmark-ref");
		String refFormat;
		// Kind 37 always gets "page". Otherwise a \p switch gives "direction" and its absence
		// gives "text".
		if (h.getKind() == 37) {
			refFormat = "page";
		} else {
			refFormat = StringUtils2.indexOfMode(
				fieldCode, " \\p", SequenceConstants.FIVE) !=
				-1 ? "direction" : "text";
		}
		xml.writeAttributeRaw("text:reference-format", refFormat);
		// Closes the start tag; closeBookmarkRef writes the matching end tag at the end node.
		xml.writeOpenAttribute("text:ref-name", name);
	}

	/**
	 * Writes one cell text style for each non-empty prefix or suffix, so a field with both gets
	 * two.
	 */
	private void writeBookmarkRange(FieldNode2 h) {
		inField = true;
		if (StringUtils3.isNotEmpty(prefixText)) {
			drawingWriter.writeCellTextStyle(h);
		}
		if (StringUtils3.isNotEmpty(suffixText)) {
			drawingWriter.writeCellTextStyle(h);
		}
	}

	/**
	 * All three texts are cleared first, so a field that is not kind 59 never inherits the
	 * switches of the previous one. For kind 59 with \b "Dear", the quotes are stripped from the
	 * argument before it is stored as prefixText.
	 */
	private void resetState(FieldNode2 h) {
		prefixText = "";
		suffixText = "";
		fieldCode = "";
		collectFieldCode(h);
		if (h.getKind() == 59) {
			prefixText = StringUtils2.stripRepeatedChar(
				OdfStyleUtil.getSwitchArgument(fieldCode, "\\b"), '"');
			suffixText = StringUtils2.stripRepeatedChar(
				OdfStyleUtil.getSwitchArgument(fieldCode, "\\f"), '"');
		}
	}

	// Gathers the text of the preceding runs at the top nesting level into the field code.
	private void collectFieldCode(FieldNode2 h) {
		// The walk stops at the first type-23 or type-24 node met while depth is 0. Type 22 raises
		// the depth and type 24 lowers it, and only text met at depth 0 is kept.
		Node2 cur = h.getPreviousSibling();
		int depth = 0;
		for (; hasMoreNodes(cur, depth);
			cur = cur.getPreviousSibling()) {
			switch (cur.getNodeType()) {
				case 24:
					depth--;
					break;
				case 22:
					depth++;
					break;
				default:
					if (isSpaceRun(depth, cur)) {
						fieldCode = StringUtils2.concatNullSafe(
							fieldCode, cur.getText());
					}
					break;
			}
		}
	}

	/**
	 * Keeps a node only at depth 0, only if it is not type 23, and only if its text is still
	 * non-empty after spaces are stripped. Blank runs therefore add nothing.
	 */
	private static boolean isSpaceRun(int depth, Node2 cur) {
		return depth == 0 && cur.getNodeType() != 23 &&
			StringUtils3.isNotEmpty(
				StringUtils2.stripRepeatedChar(
					cur.getText(), ' '));
	}

	private static boolean hasMoreNodes(Node2 cur, int depth) {
		return cur != null && (cur.getNodeType() != 23 && cur.getNodeType() != 24 || depth != 0);
	}

	/**
	 * Writes nothing when fieldCode gives no resolvable path. Otherwise it leaves text:a open for
	 * finishField and opens a span only outside a section, which matches needsEndElement.
	 */
	private void writeHyperlink() {
		var xml = writer.getOutput();
		var path = OdfStyleUtil.resolvePath(fieldCode,
			writer.getDocument().getBaseDirectory(), false);
		if (path == null) {
			return;
		}
		if (!writer.isInSection()) {
			xmlWriter.openSpan();
		}
		xml.writeStartTag("text:a");
		xml.writeAttributeRaw("xlink:type", "simple");
		// The \t switch argument, with quotes and spaces stripped, becomes the target frame; an
		// empty result adds no attribute.
		var target = StringUtils2.stripRepeatedChar(
			StringUtils2.stripRepeatedChar(
				OdfStyleUtil.getSwitchArgument(fieldCode, "\\t"), '"'), ' ');
		if (StringUtils3.isNotEmpty(target)) {
			xml.writeAttributeRaw("office:target-frame-name", target);
		}
		xml.writeOpenAttribute("xlink:href", path);
	}

	/**
	 * A code whose SEQ argument is Figure gets text:name Figure and text:formula ooow:Figure+1.
	 * With no SEQ argument, both attributes are left out. The element stays open until finishField
	 * writes the kind-12 end tag.
	 */
	private void writeSequence() {
		var xml = writer.getOutput();
		var seqName = OdfStyleUtil.getSwitchArgument(fieldCode, "SEQ");
		xmlWriter.openSpan();
		xml.writeStartTag("text:sequence");
		if (seqName != null) {
			xml.writeAttributeRaw("text:name", seqName);
			xml.writeAttributeRaw("text:formula",
				StringUtils2.format("ooow:{0}+1", seqName));
		}
		xml.writeOpenAttribute("style:num-format",
			OdfStyleUtil.getCaseFormatSwitch(fieldCode));
	}

	/**
	 * Complete in one call: the element and its span are both closed here, and num-format comes
	 * from the case-format switch.
	 */
	private void writePageNumber() {
		var xml = writer.getOutput();
		xmlWriter.openSpan();
		xml.writeStartTag("text:page-number");
		xml.writeAttributeRaw("style:num-format",
			OdfStyleUtil.getCaseFormatSwitch(fieldCode));
		xml.writeOpenAttribute("text:select-page", "current");
		xml.writeEndTag("text:page-number");
		xmlWriter.closeSpan();
	}

	private void writeNumFormatElement(String name) {
		var xml = writer.getOutput();
		xmlWriter.openSpan();
		xml.writeStartTag(name);
		xml.writeOpenAttribute("style:num-format",
			OdfStyleUtil.getCaseFormatSwitch(fieldCode));
		xml.writeEndTag(name);
		xmlWriter.closeSpan();
	}

	/**
	 * The name is stored afterwards, so a later REF to the same name can be matched in
	 * writeBookmarkRef.
	 */
	private void writeVariableSet() {
		var xml = writer.getOutput();
		var varName = OdfStyleUtil.parseSetValue(fieldCode);
		xmlWriter.openSpan();
		xml.writeStartTag("text:variable-set");
		xml.writeAttributeRaw("text:name", varName);
		xml.writeOpenAttribute("office:value-type", "string");
		xml.writeText(OdfStyleUtil.extractQuotedValue(fieldCode, varName));
		xml.writeEndTag("text:variable-set");
		xmlWriter.closeSpan();
		variableName = varName;
	}

	/**
	 * The display attribute is embedded in the tag name passed to writeElement. A \p switch
	 * selects "full", otherwise "name-and-extension". writeFixed true means no text:fixed is
	 * added.
	 */
	private void writeTemplateName() {
		writeElement(StringUtils2.format("text:template-name text:display=\"{0}\"",
			StringUtils2.indexOfMode(fieldCode, "\\p",
				SequenceConstants.FIVE) == -1
				? "name-and-extension"
				: "full"),
			true);
	}

	/**
	 * Unlike the other writers, this one opens no span and uses the element API. Kind 64 is
	 * handled inline, so finishField closes no span for it.
	 */
	private void writeUserFieldGet() {
		var varName = ((DocVariableField) currentNode).getVariableName();
		var xml = writer.getOutput();
		xml.writeStartElement("text:user-field-get");
		xml.writeAttribute("text:name", varName);
		xml.endElement();
	}

	/**
	 * Used for DOCPROPERTY names other than the two statistics.
	 */
	private void writeUserDefined(String varName) {
		var xml = writer.getOutput();
		xmlWriter.openSpan();
		xml.writeStartTag("text:user-defined");
		xml.writeOpenAttribute("text:name", varName);
		xml.writeEndTag("text:user-defined");
		xmlWriter.closeSpan();
	}

	/**
	 * Kinds 41 and 44 write no span, and both are handled inline, so finishField closes none.
	 */
	private void writeDatabaseNext() {
		var xml = writer.getOutput();
		xml.writeStartTag("text:database-next");
		writeDatabaseSource();
		xml.writeEndTag("text:database-next");
	}

	private void writeDatabaseRowNumber() {
		var xml = writer.getOutput();
		xml.writeStartTag("text:database-row-number");
		writeDatabaseSource();
		xml.writeEndTag("text:database-row-number");
	}

	/**
	 * Must follow writeStartTag of an element that is still open: it adds the source attributes,
	 * and writeOpenAttribute closes the start tag. The database name is written only outside a
	 * record and outside a document.
	 */
	private void writeDatabaseSource() {
		var xml = writer.getOutput();
		if (!writer.isInsideRecord() && !writer.isInsideDocument()) {
			xml.writeAttributeRaw("text:database-name", "");
		}
		xml.writeAttributeRaw("text:table-name", "");
		xml.writeOpenAttribute("text:table-type", "table");
	}

	/**
	 * A null field, when the group cannot be parsed, writes nothing at all, not even a span.
	 */
	private void writeTextInput(FormTextField textFormField) {
		if (textFormField == null) {
			return;
		}
		var xml = writer.getOutput();
		xmlWriter.openSpan();
		xml.writeStartTag("text:text-input");
		xml.writeOpenAttribute("text:description",
			textFormField.getFieldData().getDescription());
		// Whitespace runs go through writeSpaces, so leading, trailing and repeated spaces survive
		// ODF whitespace collapsing.
		var runs = splitWords(textFormField.getDisplayValue());
		for (var i = 0; i < runs.size(); i++) {
			var run = runs.get(i);
			if (StringUtils3.containsWhitespace(run)) {
				var length = run.length();
				var first = i == 0;
				var last = i == runs.size() - 1;
				writeSpaces(length, first, last);
			} else {
				xml.writeText(run);
			}
		}
		xml.writeEndTag("text:text-input");
		xmlWriter.closeSpan();
	}

	/**
	 * A single space at the first or last run becomes an empty text:s; in the middle it stays a
	 * literal space. A longer run at the start becomes text:s with text:c set to the full length.
	 * Elsewhere a run of 3 is written as a literal space followed by text:s with text:c 2.
	 */
	private void writeSpaces(int length, boolean first, boolean last) {
		if (length <= 0) {
			return;
		}
		var xml = writer.getOutput();
		if (length == 1) {
			if (first || last) {
				xml.writeEmptyElement("text:s", null);
			} else {
				xml.writeText(" ");
			}
		} else if (first) {
			xml.writeSpaceElement("text:s", "text:c", length);
		} else {
			xml.writeText(" ");
			xml.writeSpaceElement("text:s", "text:c", length - 1);
		}
	}

	/**
	 * The prefix is written as a span while output is switched off, and output is then turned back
	 * on. The column name comes from the MERGEFIELD argument with quotes and spaces stripped, and
	 * the shown text is that name in guillemets.
	 */
	private void writeDatabaseDisplay() {
		var fieldName = StringUtils2.stripRepeatedChar(
			StringUtils2.stripRepeatedChar(
				OdfStyleUtil.getSwitchArgument(fieldCode, "MERGEFIELD"), '"'), ' ');
		var xml = writer.getOutput();
		if (StringUtils3.isNotEmpty(prefixText)) {
			writer.setOutputEnabled(false);
			xmlWriter.writeSpan(new TextRun2(writer.getDocument(), prefixText));
			writer.setOutputEnabled(true);
		}
		xmlWriter.openSpan();
		xml.writeStartTag("text:database-display");
		xml.writeAttributeRaw("text:column-name", fieldName);
		writeDatabaseSource();
		writer.getOutput().writeText(
			StringUtils2.format("«{0}»", fieldName));
		xml.writeEndTag("text:database-display");
		xmlWriter.closeSpan();
	}

	// Splits the text into alternating runs of whitespace and non-whitespace.
	private static ArrayList<String> splitWords(String text) {
		ArrayList<String> words = new ArrayList<>();
		if (text.length() == 0) {
			return words;
		}
		var buffer = new StringBuilder();
		buffer.append(text.charAt(0));
		// Example: "ab  c" gives the runs "ab", "  " and "c". A run ends wherever the whitespace
		// test changes between neighbouring characters.
		for (var j = 1; j < text.length(); j++) {
			var ch = text.charAt(j);
			var lastCh = text.charAt(j - 1);
			if (CharUtils.isWhitespace(ch) != CharUtils.isWhitespace(lastCh)) {
				Lists.addAndGetIndex(words, buffer.toString());
				buffer.setLength(0);
			}
			buffer.append(ch);
		}
		// The check always passes here, because the first character was appended before the loop.
		if (buffer.length() > 0) {
			Lists.addAndGetIndex(words, buffer.toString());
		}
		return words;
	}

	/**
	 * Width and height are equal: the form's scale when the form is enabled, otherwise 9.0,
	 * formatted by the writer. Each control is named control plus the writer's counter, and the
	 * counter is raised by one afterwards, so the next control gets the next number.
	 */
	private void writeControl(FieldNode2 h) {
		var form = findEnclosingField(h);
		var xml = writer.getOutput();
		var sizeString = writer.formatSize(form.isEnabled() ? form.getScale() : 9.0);
		xmlWriter.openSpan();
		xml.writeStartTag("draw:control");
		xml.writeAttributeRaw("draw:style-name", styleRegistry.nextFrameName());
		xml.writeAttributeRaw("svg:width", sizeString);
		xml.writeAttributeRaw("svg:height", sizeString);
		xml.writeAttributeRaw("text:anchor-type", "as-char");
		xml.writeOpenAttribute("draw:control",
			StringUtils2.format("control{0}", writer.getControlCount()));
		xml.writeEndTag("draw:control");
		xmlWriter.closeSpan();
		writer.setControlCount(writer.getControlCount() + 1);
	}

	/**
	 * Nothing is written for a missing form or when forms are protected. Each list item becomes a
	 * text:label, and the selected item is the element text.
	 */
	private void writeDropDown(FormTextField form) {
		if (form == null || writer.getSettings().isFormProtected()) {
			return;
		}
		var xml = writer.getOutput();
		xmlWriter.openSpan();
		xml.writeRaw("<text:drop-down>");
		for (String item : form.getListItems()) {
			xml.writeStartTag("text:label");
			xml.writeOpenAttribute("text:value", item);
			xml.writeEndTag("text:label");
		}
		xml.writeText(form.getSelectedListItem());
		xml.writeEndTag("text:drop-down");
		xmlWriter.closeSpan();
	}

	private void writeDateElement(String name) {
		var xml = writer.getOutput();
		xmlWriter.openSpan();
		xml.writeStartTag(name);
		// The raw result text is parsed with the invariant culture and written as a fixed
		// date-value. Text that does not parse falls back to CalendarDate.DEFAULT_DATE.
		if (currentNode.isEnabled5()) {
			CalendarDate date = DateTimeFormatter.parse(
				currentNode.getRawText(), CultureInfo.getInvariantCulture(), 0);
			boolean unparsed = date == null;
			xml.writeAttributeRaw("text:date-value",
				DateTimeFormatter.format(unparsed ? CalendarDate.DEFAULT_DATE : date, getDateFormat(),
					CultureInfo.getInvariantCulture()));
			xml.writeAttributeRaw("text:fixed", "true");
		}
		// A quoted date picture links the element to the next drawing-style name; without one, the
		// start tag is closed with a raw ">".
		if (StringUtils3.isNotEmpty(
			OdfStyleUtil.parseQuotedAttribute(fieldCode))) {
			xml.writeOpenAttribute("style:data-style-name",
				styleRegistry.nextDrawingName());
		} else {
			xml.writeRaw(">");
		}
		xml.writeText(currentNode.getRawText());
		xml.writeEndTag(name);
		xmlWriter.closeSpan();
	}

	/**
	 * Chooses the order of day and month from the picture. "DD.MM.YYYY" has D at 0 before M at 3,
	 * so the day-first pattern is used. "MMMM D" has M at 0 before D at 5, so the month-first
	 * pattern is used.
	 */
	private String getDateFormat() {
		var format = OdfStyleUtil.parseQuotedAttribute(fieldCode);
		var dayIndex = StringUtils3.indexOf(format, "D");
		var monthIndex = StringUtils3.indexOf(format, "M");
		return dayIndex < monthIndex ? "yyyy-dd-MMTHH:mm:ss"
			: "yyyy-MM-ddTHH:mm:ss";
	}

	private void writeDocPropertyCount() {
		var statName = OdfStyleUtil.getSwitchArgument(fieldCode, "DOCPROPERTY");
		// Example: DOCPROPERTY Paragraphs, lowercased to index 0, becomes text:paragraph-count.
		// Any name other than the two statistics becomes a user-defined field.
		switch (STATISTIC_NAMES.indexOf(statName.toLowerCase())) {
			case 0:
				writeNumFormatElement("text:paragraph-count");
				break;
			case 1:
				writeNumFormatElement("text:character-count");
				break;
			default:
				writeUserDefined(statName);
				break;
		}
	}

	/**
	 * The warning is always issued. The argument text is written only when it is plain, for
	 * example "ADVANCE 12" writes 12, while an argument containing a backslash writes nothing.
	 */
	private void writeAdvance() {
		writer.warn(
			"Export of FieldType.FieldAdvance is not supported by ODT format.");
		if (!hasPlainAdvanceArgument()) {
			return;
		}
		xmlWriter.openSpan();
		writer.getOutput().writeText(getAdvanceArgument());
		xmlWriter.closeSpan();
	}

	private boolean hasPlainAdvanceArgument() {
		var arg = getAdvanceArgument();
		return StringUtils3.isNotEmpty(arg) &&
			arg.indexOf('\\') == -1;
	}

	private String getAdvanceArgument() {
		var code = fieldCode;
		var index = StringUtils2.indexOfMode(
			code.toLowerCase(), "advance", SequenceConstants.FIVE);
		// 7 is the length of "advance". Only the search copy is lowercased, so the argument keeps
		// its original case.
		var arg = code.substring(index + 7);
		return StringUtils2.stripRepeatedChar(arg, ' ');
	}

	private String getReferenceName() {
		return StringUtils2.stripRepeatedChar(StringUtils2.stripRepeatedChar(
			OdfStyleUtil.getSwitchArgument(fieldCode, "REF"), '"'), ' ');
	}

	/**
	 * Kind 8 opens an alphabetical index and kind 13 a table of contents. Its source and an open
	 * index-body are written here and closed by writeNestedField at the end node. When h is not
	 * its container's first child, a pending inline element is closed first. The container state
	 * is saved and restored around the output.
	 */
	private void writeIndexField(FieldNode2 h) {
		var xml = writer.getOutput();
		var box = h.getContainer();
		var prev = writer.saveState(box);
		styleRegistry.resetTableCounter();
		var contentsElementName = h.getKind() == 8
			? "text:alphabetical-index"
			: "text:table-of-content";
		var containsAllFieldProperties =
			!h.isFirstChild();
		if (containsAllFieldProperties) {
			xml.endInlineElement();
		}
		xml.writeStartElement(contentsElementName);
		writeIndexEntries(h, contentsElementName);
		xml.writeStartElement("text:index-body");
		writer.restoreState(box, prev);
	}

	/**
	 * Closes what writeIndexField opened, using the same first-child condition and the same save
	 * and restore of the container state.
	 */
	private void writeNestedField(FieldNode2 h) {
		var xml = writer.getOutput();
		var box = h.getContainer();
		var prev = writer.saveState(box);
		var containsAllFieldProperties =
			!h.isFirstChild();
		if (containsAllFieldProperties) {
			xml.endInlineElement();
		}
		xml.endInlineElement();
		xml.endElement();
		writer.restoreState(box, prev);
	}

	private void writeIndexMark() {
		var xml = writer.getOutput();
		// Example: XE "A:B:C:D" becomes A:B:C:D once XE and the quotes are removed. That gives
		// key1 A, key2 B and string-value C:D. A single item is used only as string-value; two
		// items give key1 and string-value.
		var cleanEntry = StringUtils2.stripRepeatedChar(
			fieldCode.replace("XE", "")
				.replace("\"", ""),
			' ');
		var items = StringUtils2.splitChar(cleanEntry, ':');
		var itemCount = items.length;
		xml.writeStartElement("text:alphabetical-index-mark");
		if (itemCount > 0) {
			xml.writeAttribute(itemCount == 1
					? "text:string-value"
					: "text:key1",
				items[0]);
			if (itemCount > 1) {
				xml.writeAttribute(itemCount == 2
						? "text:string-value"
						: "text:key2",
					items[1]);
				if (itemCount > 2) {
					var value = items[2];
					for (var i = 3; i < itemCount; i++) {
						value = StringUtils2.format("{0}:{1}", value,
							items[i]);
					}
					xml.writeAttribute("text:string-value", value);
				}
			}
		}
		xml.endInlineElement();
	}

	private void writeIndexEntries(FieldNode2 h, String contentsElementName) {
		var xml = writer.getOutput();
		var sourceElementName =
			StringUtils2.format("{0}-source", contentsElementName);
		var entryTemplateElementName =
			StringUtils2.format("{0}-entry-template", contentsElementName);
		var cleanArgument = StringUtils2.stripRepeatedChar(
			OdfStyleUtil.getSwitchArgument(fieldCode, "o"), '"');
		// Example: \o "1-3" splits into 1 and 3. Item 1 sets the outline level to 3, and templates
		// are written for levels 1 to 3. Without a range, level 9 and nine templates are used.
		var items = StringUtils2.splitChar(cleanArgument, '-');
		// Base style id: 19 for kind 13 and 10 for kind 8. writeIndexEntry adds the zero-based
		// level to it.
		var depth = h.getKind() == 13 ? 19 : 10;
		xml.writeStartElement(sourceElementName);
		var firstLevel = 9;
		if (items.length > 1) {
			xml.writeAttribute("text:outline-level", items[1]);
			firstLevel = NumberFormatHelper.parseIntSafe(items[1]);
		} else {
			xml.writeIntAttribute("text:outline-level", 9);
		}
		xml.writeEmptyElement("text:index-title-template", null);
		for (var i = 0; i < firstLevel; i++) {
			writeIndexEntry(entryTemplateElementName, i, depth);
		}
		xml.endInlineElement();
	}

	/**
	 * outline-level is one-based, and the style is looked up by id styleId + outLineLevel. For
	 * example, base 19 at level 2 gives outline-level 3 and style id 21.
	 */
	private void writeIndexEntry(String entryTemplateElementName, int outLineLevel,
		int styleId) {
		var xml = writer.getOutput();
		xml.writeStartElement(entryTemplateElementName);
		xml.writeIntAttribute("text:outline-level", outLineLevel + 1);
		xml.writeAttribute("text:style-name", StyleValueMapper.styleDisplayName(
			writer.getDocument().getStyleCollection().findStyleById(styleId + outLineLevel)));
		xml.writeEmptyElement("text:index-entry-chapter", null);
		xml.writeEmptyElement("text:index-entry-text", null);
		xml.writeStartElement("text:index-entry-tab-stop");
		xml.writeAttribute("style:type", "right");
		xml.writeAttribute("style:leader-char", ".");
		xml.endInlineElement();
		xml.writeEmptyElement("text:index-entry-page-number", null);
		xml.endInlineElement();
	}

	/**
	 * Frame style counterpart used by writeFieldOutside for kind 71. It takes a name from the same
	 * frame-name sequence that writeControl draws from.
	 */
	private void writeDrawingFrame() {
		inField = true;
		SectionProps p = new SectionProps();
		p.fontFamily = "top";
		p.outlineDepth++;
		sectionWriter.setState(p);
		drawingWriter.writeSimpleStyle(styleRegistry.nextFrameName(),
			"graphic");
		sectionWriter.writeGraphicProperties(false);
		writer.getOutput().endInlineElement();
	}

	/**
	 * The only caller passes h.getKind() as kind, so the loop ends at the first FlaggedShape
	 * reached. Until then, the text of each earlier node in the flow is appended.
	 */
	private void writeFieldText(FieldNode2 h, int kind) {
		String fieldValueStr = "";
		Node2 fieldValueNode = h.getPreviousSibling();
		while (fieldValueNode != null && (
			!(fieldValueNode instanceof FlaggedShape) || kind != h.getKind())) {
			fieldValueStr =
				StringUtils2.format("{0}{1}", fieldValueStr,
					fieldValueNode.getText());
			fieldValueNode = fieldValueNode.getPreviousNodeInFlow();
		}
		writer.getOutput().writeText(fieldValueStr);
	}

	/**
	 * Walks previous siblings and returns the first type-25 node. Returns null if the start of the
	 * container or a type-24 node comes first.
	 */
	private static FormTextField findEnclosingField(FieldNode2 h) {
		Node2 cur = h;
		do {
			cur = cur.getPreviousSibling();
			if (cur == null || cur.getNodeType() == 25) {
				return (FormTextField) cur;
			}
		} while (cur.getNodeType() != 24);
		return null;
	}

	private static boolean isPageReference(int kind) {
		return kind == 3 || kind == 37;
	}

	/**
	 * The same five kinds that writeDateField handles.
	 */
	private static boolean isDateType(int kind) {
		return kind == 22 || kind == 21 || kind == 23 ||
			kind == 31 || kind == 32;
	}
}
