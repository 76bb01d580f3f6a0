/*
 * Writes field characters and hyperlink starts as WordprocessingML elements through a property
 * writer taken from the WordMlWriter at construction. emitFieldChar brackets each w:fldChar
 * between the run writer's writeFieldChar and finishFieldChar and may nest binary w:fldData inside
 * it. emitField opens a w:hlink with its non-blank attributes and leaves it open until flush
 * closes the open element.
 */
package app.layout2;

import app.core.Buffer2;
import app.core.PrimitiveWriter;

final class FieldWriter extends FieldStateTracker {
	FieldWriter(WordMlWriter context, RunWriter3 fieldState) {
		this.context = context;
		this.fieldState = fieldState;
		xml = context.getWriter();
	}

	private WordMlWriter context;

	private RunWriter3 fieldState;

	private PropertyWriter xml;

	private void writeFieldData(FieldNode2 item) {
		FieldBase properties = item.toRange();
		// Only text-block kinds whose properties carry the style flag get fldData: the font entry
		// is serialized into a fresh buffer and streamed as the element body.
		if (FontNameWriter.isTextBlockType(item.getKind())) {
			if (FontNameWriter.hasStyleFlag(properties)) {
				PrimitiveWriter writer = new PrimitiveWriter(new Buffer2());
				FontNameWriter.writeFontEntry(writer, properties);
				xml.startElement("w:fldData");
				xml.writeStream(writer.getStream());
				xml.endElement();
			}
		}
	}

	private void writeFormFieldData(FieldNode2 item) {
		// Adds fldData only for node type 22 of a form-field kind whose group parses to a text
		// field with a field base; any failed check writes nothing.
		if (item.getNodeType() != 22) {
			return;
		}
		if (!Flags.isFormField(item.getKind())) {
			return;
		}
		FormTextField textField = ((GroupNode2) item).parseGroup();
		if (textField == null) {
			return;
		}
		if (textField.getFieldBase() == null) {
			return;
		}
		xml.startElement("w:fldData");
		Buffer2 data = FormFieldCodec.toBytes(textField);
		xml.writeStream(data);
		xml.endElement();
	}

	/**
	 * The fldChar element stays open until writeEndElement, so both fldData writers nest inside
	 * it. dirty and fldLock are only written for code 22.
	 */
	@Override
	protected final void emitFieldChar(FieldNode2 item, String charType) {
		// The run writer's calls bracket the element: writeFieldChar runs before it starts and
		// finishFieldChar after endElement closes it.
		fieldState.writeFieldChar(item.getKind(), item);
		xml.writeAttributesIfAny("w:fldChar", "w:fldCharType", charType);
		if (item.getNodeType() == 22) {
			xml.writeBoolIfTrue("w:dirty", item.isFlagY());
			xml.writeBoolIfTrue("w:fldLock", item.isFlagX());
			writeFieldData(item);
		}
		writeFormFieldData(item);
		xml.endElement();
		fieldState.finishFieldChar(item.getKind());
	}

	@Override
	protected final void emitField(String mode, String fieldName,
			String target, String message, String instructions, boolean flagQ) {
		xml.startElement("w:hlink");
		xml.writeStringIfNotBlank("w:dest", mode);
		xml.writeStringIfNotBlank("w:bookmark", fieldName);
		xml.writeStringIfNotBlank("w:target", target);
		xml.writeStringIfNotBlank("w:screenTip", message);
	}

	@Override
	final void flush() {
		context.getWriter().endElement();
	}
}
