/*
 * Writes text into a PDF content stream. It opens and closes BT/ET, sets Tm, and collects glyphs
 * into TJ arrays. Font, colour, render mode and line width go through the document's graphics
 * state and are written only when they change. Composite glyph runs and glyph arrays are wrapped
 * in /Span ActualText marked content. The fields track which constructs are open, so every
 * operator that cannot appear inside a TJ array first calls endTextArray, and endText must be
 * called to close the text object.
 */
package app.core;

import app.layout2.CodeRun;
import app.layout2.LayoutRecord;

final class TextContentWriter {

	private PdfDocument context;

	private PdfStreamObject2 stream;
	private PageResources runFactory;

	/**
	 * Where the writer believes the text position is; it is reset at BT, replaced by each Tm and
	 * advanced by every glyph width and TJ shift.
	 */
	private FloatMatrix textMatrix;
	/**
	 * Number of glyphs written into the open TJ array.
	 */
	private int arrayCount;

	/**
	 * True while a glyph string opened by the font encoding is open inside the TJ array.
	 */
	private boolean hasMarkedContent;
	private boolean inText;
	private boolean inTextArray;

	public TextContentWriter(PdfDocument context, PdfStreamObject2 stream, PageResources runFactory) {
		this.context = context;
		this.stream = stream;
		this.runFactory = runFactory;
	}

	private void showText(TextShape run, PdfFont font) {
		CodeRun[] runs = run.getFragments();
		// Text without prelaid fragments is laid out by its font here.
		if (runs == null) {
			runs = run.getFont().layoutGlyphs(run.getText(), run.getOutlineWidth());
		}

		showRuns(runs, run, font);
	}

	/**
	 * A run is composite unless it maps exactly one code to one glyph. A composite run is wrapped
	 * in an ActualText span, its glyphs are written with code 0, and its code-to-glyph mapping is
	 * reported to the font afterwards. offset accumulates the scaled advance of each glyph to
	 * place the next one.
	 */
	private void showRuns(CodeRun[] runs, TextShape source, PdfFont font) {
		float offset = 0;

		for (CodeRun run : runs) {
			boolean isComposite = run.getCodes().length != 1 || run.getParts().length != 1;
			if (isComposite) {
				writeActualText(run.toText());
			}

			for (LayoutRecord glyph : run.getParts()) {
				long closePosition = computeGlyphPosition(source.getFont(), source.getPosition(), offset, glyph);
				offset += glyph.scale(source.getFont().getFontData().getUnitsPerEm(), source.getFont().getSize());

				moveToGlyph(closePosition, source.getFont());
				int displayCode = isComposite ? 0 : run.getCodes()[0];
				writeGlyph(glyph.getPosition(), displayCode, font, source.getFont().getSize());

				// Long TJ arrays are closed after 10000 glyphs; the next glyph opens a new array.
				if (this.arrayCount >= 10000) {
					endTextArray();
				}
			}

			if (isComposite) {
				writeGlyphSpacing(font, run);

				endMarkedContent();
			}
		}
	}

	/**
	 * Positions are packed into a long, with the float bits of x in the low 32 bits. The glyph
	 * goes to x + offset + scaled level and y - scaled length. For example, base (100, 200),
	 * offset 12, level scaling to 3 and length scaling to 2 give (115, 198).
	 */
	private static long computeGlyphPosition(FontLayout source, long position, float offset, LayoutRecord record) {
		float contextX = offset + source.getScaledAdvance(record.getLevel());
		float contextY = -source.getScaledAdvance(record.getLength());

		return PackedPoint.packCoordinates(Float.intBitsToFloat((int) position) + contextX,
				PackedPoint.getY(position) + contextY);
	}

	private void writeGlyph(int glyphIndex, int codePoint, PdfFont font, float size) {
		beginTextArray();
		beginOptionalContent();

		font.writeGlyph(glyphIndex, codePoint, stream.getWriter());

		FontProgram fontData = font.getDescriptorRef().getTable();
		int widthInGlyphUnits = fontData.advanceWidth(glyphIndex);
		// The font's advance width is scaled to thousandths of the font size, the unit
		// advanceTextMatrix expects.
		int width = font.scaleToUnits(widthInGlyphUnits);

		advanceTextMatrix(width, size);

		this.arrayCount++;

		updateCounters(font, glyphIndex, codePoint);
	}

	private void updateCounters(PdfFont font, int glyphIndex, int codePoint) {
		if (CodePoints.isPrivateUse(codePoint))
			this.context.getStatistics().addPrivateUseChar();

		// The missing glyph of TrueType and CFF faces is glyph 0 (.notdef).
		if (glyphIndex == 0)
			this.context.getStatistics().addMissingGlyph();
	}

	private void moveToGlyph(long position, FontLayout font) {
		float nextVerticalOffset = PackedPoint.getY(position);
		float objectVerticalOffset = this.textMatrix.getTransY();

		// A different baseline needs a new Tm. The 0.001 tolerance of MathUtil is not applied
		// here, so only a nearly equal y reuses the current line.
		if (!MathUtil.isNearlyEqual(nextVerticalOffset, objectVerticalOffset)) {
			setTextMatrix(buildTextMatrix(font, position));
			return;
		}

		// Same baseline: shift inside the TJ array instead of setting a new text matrix.
		float nextHorizontalOffset = Float.intBitsToFloat((int) position);
		float objectHorizontalOffset = this.textMatrix.getTransX();

		nextHorizontalOffset -= objectHorizontalOffset;
		// The gap is measured in thousandths of the font size: size 12 and a gap of 0.6 give 0.6 *
		// 1000 / 12 = 50, so -50 is written (TJ moves right for negative numbers) and the matrix
		// advances 50 / 1000 * 12 = 0.6.
		int width = toGlyphUnits(nextHorizontalOffset, font.getSize());

		if (width != 0 || this.context.getOptions().isExactPositioning()) {

			if (!this.inTextArray) {
				beginTextArray();
			}

			// A number in a TJ array must stand outside the glyph string, so the string is closed
			// first.
			endOptionalContent();
			this.stream.getWriter().writeInt(-width);
			advanceTextMatrix(width, font.getSize());
		}
	}

	private static int toGlyphUnits(float value, float size) {
		value *= 1000;
		value /= size;

		return MathUtil.roundToInt(value);
	}

	private void advanceTextMatrix(int width, float size) {
		float tx = width / 1000f * size;

		FloatMatrix m = new FloatMatrix(1, 0, 0, 1, tx, 0);
		this.textMatrix.concat(m, 0);
	}

	/**
	 * A new Tm is written only when the matrix shape changes, y moves by more than 0.001, or the x
	 * gap exceeds 30000 units. Smaller x gaps are left for moveToGlyph to express inside TJ. After
	 * a Tm set for y, the x check compares against the new matrix and finds a gap of 0.
	 */
	private void resetTextMatrixIfChanged(FontLayout font, long position) {
		FloatMatrix newMatrix = buildTextMatrix(font, position);
		if (sameMatrix(newMatrix, this.textMatrix)) {
			return;
		}

		if (!FloatMatrix.hasSameShape(newMatrix, this.textMatrix)) {
			setTextMatrix(newMatrix);
			return;
		}

		if (!MathUtil.isClose(newMatrix.getTransY(), this.textMatrix.getTransY(), 0.001f)) {
			setTextMatrix(newMatrix);
		}

		float horizontalOffset = newMatrix.getTransX() - this.textMatrix.getTransX();
		int width = toGlyphUnits(horizontalOffset, font.getSize());
		if (Math.abs(width) > 30000) {
			setTextMatrix(newMatrix);
		}
	}

	private static boolean sameMatrix(FloatMatrix m1, FloatMatrix m2) {
		if (FloatMatrix.hasSameShape(m1, m2)) {
			if (MathUtil.isClose(m1.getTransX(), m2.getTransX(), 0.001f)) {
				return MathUtil.isClose(m1.getTransY(), m2.getTransY(), 0.001f);
			}
		}

		return false;
	}

	private static FloatMatrix buildTextMatrix(FontLayout font, long position) {
		float x = Float.intBitsToFloat((int) position);
		float y = PackedPoint.getY(position);

		// d = -1 keeps glyphs upright in a y-flipped page space; synthetic italic adds a fixed
		// shear factor.
		float shearRatio = font.isSyntheticItalic() ? 0.34906584f : 0f;

		FloatMatrix textMatrix = new FloatMatrix(1, 0, shearRatio, -1, x, y);
		return textMatrix;
	}

	private void setTextMatrix(FloatMatrix m) {
		// Tm cannot appear inside a TJ array, so the array is closed first.
		endTextArray();
		this.stream.writeReference(m, "Tm");
		this.textMatrix = m;
	}

	/**
	 * Render modes: 0 fills, 1 strokes and 2 fills then strokes. Without an outline or synthetic
	 * bold, only fill is used. Synthetic bold strokes with width size / 35 (size 14 gives 0.4), in
	 * the fill colour unless that colour is transparent. A plain outline strokes at 0.5 in the
	 * outline colour. setWordSpacing sets the line width.
	 */
	private void showRun(TextShape run) {
		boolean eotFill = !run.getColor().isTransparent();
		boolean filled = !run.getOutlineColor().isTransparent() || run.getFont().isSyntheticBold();
		if (!filled) {
			setRenderMode(0);
			setPaint(run.getColor(), false);
			return;
		}

		float ew = 0.5f;
		Color2 stroke = run.getOutlineColor();

		if (run.getFont().isSyntheticBold()) {
			ew = run.getFont().getSize() / 35f;
			stroke = !run.getColor().isTransparent() ? run.getColor() : run.getOutlineColor();
		}

		if (eotFill) {
			setRenderMode(2);
			setPaint(run.getColor(), false);
		} else {
			setRenderMode(1);
		}

		setWordSpacing(ew);
		setPaint(stroke, true);
	}

	public final void showTextElement(TextShape run) {
		// Order matters: BT first, then font and matrix, then paint, then glyphs, so each state
		// operator is written before the glyphs it affects.
		beginText();

		PdfFont font;
		if (run.getFragments() != null) {
			font = runFactory.addFont(run.getFont());
		} else {
			// The glyphs of the text are registered as they are written (writeGlyph).
			font = runFactory.addFont(run.getFont());
		}

		setFont(font, run.getFont().getSize());
		resetTextMatrixIfChanged(run.getFont(), run.getPosition());
		showRun(run);

		showText(run, font);
	}

	private void setPaint(Color2 color, boolean stroke) {
		if (this.context.getGraphicsState().isSameColor(color, stroke)) {
			return;
		}

		// Colour operators cannot sit inside a TJ array, which is why this setter and the three
		// below close it before writing.
		endTextArray();
		this.context.getGraphicsState().setColor(color, stroke, stream, runFactory);
	}

	private void setWordSpacing(float ws) {
		if (this.context.getGraphicsState().isLineWidth(ws)) {
			return;
		}

		endTextArray();
		this.context.getGraphicsState().setLineWidth(ws, stream);
	}

	private void setRenderMode(int renderMode) {
		if (this.context.getGraphicsState().isSameRenderMode(renderMode)) {
			return;
		}

		endTextArray();
		this.context.getGraphicsState().setRenderMode(renderMode, this.stream);
	}

	private void setFont(PdfFont font, float size) {
		if (this.context.getGraphicsState().isSameFont(font, size)) {
			return;
		}

		endTextArray();
		this.context.getGraphicsState().setFont(font, size, stream);
	}

	private void writeActualText(String actualText) {
		endTextArray();

		this.stream.getWriter().writeToken("/Span <</ActualText");
		this.stream.getWriter().writeTextString(actualText);
		this.stream.getWriter().writeToken(">> BDC");
	}

	private void beginText() {
		if (this.inText) {
			return;
		}

		stream.writeName("BT");
		this.inText = true;
		// Matches PDF, which resets the text matrix to identity at BT.
		this.textMatrix = new FloatMatrix();
	}

	public final void endText() {
		if (!this.inText) {
			return;
		}

		endTextArray();
		stream.writeName("ET");
		this.inText = false;
	}

	private void beginTextArray() {
		if (this.inTextArray) {
			return;
		}

		this.stream.writeString("[");
		this.inTextArray = true;
		this.arrayCount = 0;
	}

	private void endTextArray() {
		if (!this.inTextArray) {
			return;
		}

		endOptionalContent();
		stream.writeName("] TJ");
		this.inTextArray = false;
		this.arrayCount = 0;
	}

	private void beginOptionalContent() {
		if (this.hasMarkedContent) {
			return;
		}

		// The current font's encoding opens its glyph string ('<' of a hex string; its endSection).
		this.context.getGraphicsState().getFont().getEncoding().endSection(this.stream.getWriter());
		this.hasMarkedContent = true;
	}

	private void endOptionalContent() {
		if (!this.hasMarkedContent) {
			return;
		}

		// ... and closes it again ('>'; its beginSection).
		this.context.getGraphicsState().getFont().getEncoding().beginSection(this.stream.getWriter());
		this.hasMarkedContent = false;
	}

	private void endMarkedContent() {
		endTextArray();
		this.stream.getWriter().writeToken("EMC");
	}

	/**
	 * Reports the code-to-glyph mapping of a composite run to the font. Glyph i gets code i, the
	 * last glyph takes all remaining codes, and glyphs beyond the last code reuse it. For example,
	 * 3 codes and 2 glyphs give [c0] and [c1, c2]; 1 code and 3 glyphs give c0 to each glyph.
	 */
	private static void writeGlyphSpacing(PdfFont font, CodeRun run) {
		if (run.size() == 0) {
			return;
		}

		for (int i = 0; i < run.getParts().length; i++) {
			int glyphIndex = run.getParts()[i].getPosition();

			int[] codes;
			if (i >= run.getCodes().length) {
				codes = new int[] { run.getCodes()[run.getCodes().length - 1] };
			} else if (i == run.getParts().length - 1) {
				codes = new int[run.getCodes().length - i];
				for (int k = 0; k < codes.length; k++) {
					codes[k] = run.getCodes()[i + k];
				}
			} else {
				codes = new int[] { run.getCodes()[i] };
			}

			font.readWidths(glyphIndex, codes);
		}
	}

	/**
	 * Writes every glyph of a container inside one ActualText span in fill mode, each with its own
	 * fill colour and the container's getDepth value as code. Each glyph is moved back to the
	 * container's position, so once a glyph has advanced the matrix, the next shift is that
	 * advance negated and the glyphs share one origin.
	 */
	public final void showGlyphArray(ContainerNode container) {
		beginText();

		PdfFont font = runFactory.addFont(container.getFont());

		setFont(font, container.getFont().getSize());
		setRenderMode(0);

		String actualText = container.getText();
		writeActualText(actualText);

		resetTextMatrixIfChanged(container.getFont(), container.getPosition());

		for (ColorRef glyph : container.getOwner().getAnnotation().getItems()) {
			setPaint(glyph.getColor(), false);

			moveToGlyph(container.getPosition(), container.getFont());

			writeGlyph(glyph.getIndex(), container.getDepth(), font, container.getFont().getSize());
		}

		endMarkedContent();
	}

}
