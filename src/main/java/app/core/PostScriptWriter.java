package app.core;

final class PostScriptWriter extends PdfWriter {
	private PathSegmentWriter operatorWriter;

	PostScriptWriter(ByteSink2 sink) { super(sink); }

	private void writeByte(int value) {
		// Every code takes two bytes, as the CMap's codespace <0000> to <FFFF> requires, so codes
		// up to 255 get a zero high byte.
		writeCharCode(value);
	}

	private void writeArray(String[] values) {
		writeRaw("[");
		for (int i = 0; ; i++) {
			if (i >= values.length) {
				writeRaw("]");
				return;
			}
			writeRaw(values[i]);
			if (i < values.length - 1) writeSpace();
		}
	}

	private void writeFilterEntry(String key, String[] values) {
		writeRaw(key);
		writeSpace();
		writeArray(values);
	}

	private PathSegmentWriter getOperatorWriter() {
		if (operatorWriter == null) operatorWriter = new PathSegmentWriter(this);
		return operatorWriter;
	}

	/**
	 * This emits the path only. The caller decides the painting or clip operator.
	 */
	final void writeClip(PathSegments segments) { getOperatorWriter().emitPath(segments); }

	final void writeClipAndEnd(PathSegments segments) {
		getOperatorWriter().emitPath(segments);
		writeLine("clip");
	}

	/**
	 * Writes the text as one string literal. A supplementary code point arrives as two chars, and
	 * each goes through writeByte.
	 */
	final void writeOperators(String text) {
		writeRaw("(");
		CodePointIterator codePoints = new CodePointIterator(text);
		codePoints.iterator();
		while (codePoints.hasNext()) {
			String str = CodePoints.fromCodePoint(codePoints.next().intValue());
			writeByte(str.charAt(0));
			if (str.length() > 1) writeByte(str.charAt(1));
		}
		writeRaw(")");
	}

	/**
	 * Defines the name as a reusable decoded stream. ASCII85Decode comes first because the data is
	 * written as Ascii85 text over any image filter.
	 */
	final void writeAscii85Stream(byte[] data, ImageFilter2 imageStream, String name) {
		String str = imageStream.getFilterName();
		String[] decodeParms = null;
		String[] filters;
		if (str == null) {
			filters = new String[] { "/ASCII85Decode" };
		} else {
			filters = new String[] { "/ASCII85Decode", imageStream.getFilterName() };
			String parms = imageStream.getDecodeParms();
			if (StringUtils3.isNotEmpty(parms))
				decodeParms = new String[] { "null", parms };
		}
		writeFormatted("/{0}", name);
		writeLine("currentfile");
		beginDictionary();
		writeFilterEntry("/Filter", filters);
		if (decodeParms != null) writeFilterEntry("/DecodeParms", decodeParms);
		endDictionary();
		writeToken("/ReusableStreamDecode");
		writeLine("filter");
		writeLine(Ascii85Encoder2.encode(data));
		writeLine("def");
	}

	/**
	 * A character code inside a string literal: its high and low byte as octal escapes, so 0x4E2D
	 * gives \116\055.
	 */
	private void writeCharCode(int value) {
		write(String.format("\\%03o\\%03o", (value >> 8) & 0xFF, value & 0xFF));
	}

	/** Writes one operand and the space that separates it from the next token. */
	final void writeOperand(String operand) {
		writeToken(operand);
	}

	/**
	 * Opens a dash array and writes its lengths; {@link #writeEndDash()} closes it, and the offset
	 * and setdash follow.
	 */
	final void writeDashArray(float[] lengths) {
		writeRaw("[");
		for (int i = 0; i < lengths.length; i++) {
			if (i > 0) writeSpace();
			writeRaw(IntFormat.formatFloatDefault(lengths[i]));
		}
	}

	final void writeEndDash() {
		writeToken("]");
	}

	/** A dictionary entry whose value is an array of integers, as [1 2 3]. */
	final void writeIntArrayEntry(String key, int[] values) {
		putArray(key, values);
	}

	/** Defines the name as the image data; same as {@link #writeAscii85Stream}. */
	final void writeImageData(byte[] data, ImageFilter2 filter, String name) {
		writeAscii85Stream(data, filter, name);
	}

	/** Opens the dictionary of a form (its entries follow); {@link #endForm()} closes it. */
	final void beginForm() {
		beginDictionary();
	}

	final void endForm() {
		endDictionary();
	}

	final void writeConcat(FloatMatrix matrix) {
		writeRaw("[");
		writeMatrix(matrix);
		writeToken("]");
		writeLine("concat");
	}
}
