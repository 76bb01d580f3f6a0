/*
 * Base for a PDF font object that derives its dictionary values from a font descriptor's metrics
 * table and sends glyph output through a ContentHandler. The constructor fixes the resource name
 * first, then the base font name built from it. Metric getters scale raw font units to a 1000-unit
 * glyph space. Text is handled one code point at a time: each is mapped to a glyph id and recorded
 * with the descriptor through apply, and when writing it is also emitted through the encoding.
 */
package app.core;

public abstract class PdfFont extends PdfIndirectObject implements Labeled
	{
	private boolean bold;
	private boolean italic;
	private ContentHandler encoding;
	private AbstractPatternPrinter descriptor;
	private String resourceName;
	private String baseFontSpec;

	protected PdfFont(PdfDocument document, boolean bold, boolean italic, ContentHandler encoding, AbstractPatternPrinter descriptor)
		{
		super(document);
		this.bold = bold;
		this.italic = italic;
		this.encoding = encoding;
		this.descriptor = descriptor;
		// Must run before buildBaseFont, which embeds resourceName in the subset form of the base
		// font name.
		this.resourceName = buildResourceName();
		this.baseFontSpec = buildBaseFont();
		}

	private String buildBaseFont()
		{
		StringBuilder builder = new StringBuilder();
		char separator;
		// The subset form is resourceName, '+' and the full name; otherwise '/' and the full name.
		// For example, a bold face named Arial without subsetting gives /Arial,Bold.
		if (!getDocument().getSettings().isSubsetPrefixDisabled() && this.descriptor.isActive())
			{
			// Subset fonts are tagged with the resource name
			StringBuilders.appendIfNotNull(builder, this.resourceName);
			separator = '+';
			}
		else
			separator = '/';
		builder.append(separator);
		StringBuilders.appendIfNotNull(builder, this.descriptor.getTable().getFullName());
		if (this.bold && this.italic)
			StringBuilders.appendIfNotNull(builder, ",BoldItalic");
		else if (this.bold)
			StringBuilders.appendIfNotNull(builder, ",Bold");
		else if (this.italic)
			StringBuilders.appendIfNotNull(builder, ",Italic");
		return builder.toString();
		}

	private String buildResourceName()
		{
		StringBuilder builder = new StringBuilder();
		StringBuilders.appendIfNotNull(builder, "/F");
		// If the padded id is 00042, the loop below yields /FAAAEC.
		String sequence = StringUtils2.format("{0:D5}", new Object[] {getObjectId()});
		// Shift digits '0'..'9' to letters 'A'..'J'
		for (int i = 0; i < sequence.length(); i++)
			builder.append((char)(sequence.charAt(i) + 17));
		return builder.toString();
		}

	/**
	 * Rounds 1000 * units / unitsPerEm computed in double, e.g. 1024 units at 2048 per em gives
	 * 500.
	 */
	static int toGlyphUnits(int units, int unitsPerEm)
		{
		return MathUtil.round(1000.0 * units / unitsPerEm);
		}

	public final int getAscent()
		{
		return this.scaleToUnits(this.descriptor.getTable().getAscender());
		}

	public final String getBaseFontSpec()
		{
		return this.baseFontSpec;
		}

	@Override
	public final String getDescription()
		{
		return this.resourceName;
		}

	public final int getFlags()
		{
		// Example: macStyle 3 sets both tested bits and yields 64 | 32 | 262144 = 262240; 32 is
		// set in every case.
		return ((this.descriptor.getTable().getMacStyle() & 2) != 0 ? 64 : 0) | 32 | ((this.descriptor.getTable().getMacStyle() & 1) != 0 ? 262144 : 0);
		}

	public final int getDescent()
		{
		// The sign is flipped: a table descender of -512 at 2048 per em gives 250.
		return -this.scaleToUnits(this.descriptor.getTable().getDescender());
		}

	public final int getCapHeight()
		{
		return this.scaleToUnits(this.descriptor.getTable().getCapHeight());
		}

	final int scaleToUnits(int units)
		{
		return toGlyphUnits(units, this.descriptor.getTable().getUnitsPerEm());
		}

	public final void readWidths(int code, int[] widths)
		{
		this.descriptor.fill(code, widths);
		}

	public final void markUsedGlyphs(String text)
		{
		CodePointIterator iterator = new CodePointIterator(text);
		iterator.iterator();
		while (iterator.hasNext())
			{
			int currentPoint = iterator.next().intValue();
			int glyphId = this.descriptor.getTable().getGlyphs().getGlyphOrNull(currentPoint).getStart();
			// Only records the glyph with the descriptor; unlike writeGlyph, nothing is written.
			this.descriptor.apply(glyphId, currentPoint);
			}
		}

	public final void writeGlyph(int glyphId, int currentPoint, PdfWriter writer)
		{
		// Records the glyph before encoding it, so the descriptor sees every glyph that reaches
		// the output.
		this.descriptor.apply(glyphId, currentPoint);
		this.encoding.writeCommand(glyphId, currentPoint, writer);
		}

	public final void writeText(String text, PdfWriter writer)
		{
		// The handler's endSection runs before the glyphs and beginSection after them, once per
		// call, with one writeCommand per code point in between.
		this.encoding.endSection(writer);
		CodePointIterator iterator = new CodePointIterator(text);
		iterator.iterator();
		while (iterator.hasNext())
			{
			int currentPoint = iterator.next().intValue();
			this.writeGlyph(this.descriptor.getTable().getGlyphs().getGlyphOrNull(currentPoint).getStart(), currentPoint, writer);
			}
		this.encoding.beginSection(writer);
		}

	public final ContentHandler getEncoding()
		{
		return this.encoding;
		}

	final AbstractPatternPrinter getDescriptorRef()
		{
		return this.descriptor;
		}

	/** The italic angle of the face (the descriptor's /ItalicAngle), degrees counter-clockwise from vertical. */
	public final float getSize()
		{
		return this.descriptor.getTable().getItalicAngle();
		}

	public final Rectangle getBBox()
		{
		// The Rectangle gets origin then extent: width and height are the spans maxX - minX and
		// maxY - minY, scaled after subtraction.
		return new Rectangle(scaleToUnits(descriptor.getTable().getMinX()), scaleToUnits(descriptor.getTable().getMinY()), scaleToUnits(descriptor.getTable().getMaxX() - descriptor.getTable().getMinX()), scaleToUnits(descriptor.getTable().getMaxY() - descriptor.getTable().getMinY()));
		}
	}
