/*
 * Base of PDF font descriptors; it turns a font's metrics into the 1000-units-per-em space that
 * the /FontDescriptor dictionary uses. create chooses the FontBase or KeyValue subclass, and the
 * subclass supplies the raw name and whether the font is embedded. The name is computed on first
 * use and cached. writeDictionary writes the scaled bounding box, ascent, descent and cap height,
 * plus flags derived from the font's style bits.
 */
package app.font.cff;

import app.layout.StringUtil;
import app.layout.Rect3;
import app.layout.ByteStream;

public abstract class FontDescriptor extends PdfObject {
	private Grid font;
	private int flags;
	private String fontName = null;
	private int fontIndex;

	protected FontDescriptor(Encryptor document, Grid font, int flags, int fontIndex) {
		super(document);
		this.flags = flags;
		this.fontIndex = fontIndex;
		this.font = font;
	}

	public static FontDescriptor create(Encryptor document, Grid font, int flags, int fontIndex, boolean useFontBase,
			boolean keyValueFlag) {
		if (useFontBase) {
			return new FontBase(document, font, flags, fontIndex);
		}
		return new KeyValue(document, font, flags, fontIndex, keyValueFlag);
	}

	@Override
	public int getType() {
		return 1;
	}

	protected int scale(int value) {
		// Converts font units to 1000 units per em: at 2048 units per em, a value of 1434 gives
		// round(1434 * 1000 / 2048) = 700.
		return Math.round(value * 1000.0F / this.font.getUnitsPerEm());
	}

	public void setFontFile(ByteStream stream) {
	}

	protected String escapedName() {
		String name = this.font.getCustomName();
		// A custom name takes precedence over the font's own name, and spaces become #20, the PDF
		// name escape.
		return StringUtil.replace(name == null ? this.font.getName() : name, " ", "#20");
	}

	protected abstract String rawName();

	public boolean isSerif() {
		return (this.flags & 2) != 0 && (this.font.getStyleFlags() & 2) == 0;
	}

	public boolean isSymbolic() {
		return (this.flags & 1) != 0 && (this.font.getStyleFlags() & 1) == 0;
	}

	public String getFontName() {
		if (this.fontName == null) {
			this.fontName = this.rawName();
		}

		return this.fontName;
	}

	public int getDescent() {
		// The scaled descent is negated: a font descent of 200 at 1000 units per em is returned as
		// -200.
		return -this.scale(this.font.getDescent());
	}

	public int getAscent() {
		return this.scale(this.font.getAscent());
	}

	public int getCapHeight() {
		return this.scale(this.font.getCapHeight());
	}

	public int getFlags() {
		// Bit 32 is always set. Style bit 2 adds 64 and style bit 1 adds 262144, so a font with
		// both style bits gives 32 | 64 | 262144 = 262240.
		return 32 | ((this.font.getStyleFlags() & 2) != 0 ? 64 : 0)
				| ((this.font.getStyleFlags() & 1) != 0 ? 262144 : 0);
	}

	public Rect3 getBoundingBox() {
		// The rectangle holds the scaled minimum corner plus the scaled width and height, not the
		// maximum corner.
		return new Rect3(this.scale(this.font.getXMin()), this.scale(this.font.getYMin()),
				this.scale(this.font.getXMax() - this.font.getXMin()),
				this.scale(this.font.getYMax() - this.font.getYMin()));
	}

	public float getItalicAngle() {
		return this.font.getItalicAngle();
	}

	public int getFontIndex() {
		return this.fontIndex;
	}

	public abstract boolean isEmbedded();

	public int getLeading() {
		return -1;
	}

	public Grid getFont() {
		return this.font;
	}

	/**
	 * Writes this descriptor as a /FontDescriptor dictionary object.
	 */
	protected void writeDictionary(PdfOutput out) {
		Rect3 box = this.getBoundingBox();
		out.beginObject(this);
		out.beginDictionary();
		out.writeNameEntry("/Type", "/FontDescriptor");
		out.writeNameEntry("/FontName", "/" + this.getFontName());
		out.writeIntEntry("/Flags", this.getFlags());
		// FontBBox is written as left, bottom, right, top; the far corner is rebuilt as the origin
		// plus the size.
		out.writeNameEntry("/FontBBox", "[" + (int) box.getX() + " " + (int) box.getY() + " "
				+ (int) (box.getX() + box.getWidth()) + " " + (int) (box.getY() + box.getHeight()) + "]");
		out.writeNameEntry("/ItalicAngle", String.valueOf(this.getItalicAngle()));
		out.writeIntEntry("/Ascent", this.getAscent());
		out.writeIntEntry("/Descent", this.getDescent());
		out.writeIntEntry("/CapHeight", this.getCapHeight());
		// StemV is written as a fixed 80 for every font.
		out.writeIntEntry("/StemV", 80);
		out.endDictionary();
		out.endObject();
	}
}
