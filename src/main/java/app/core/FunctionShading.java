/*
 * Writes a triangle mesh as a PDF type 4 shading stream in DeviceRGB. The constructor computes the
 * union of all triangle bounds once. The Decode array maps 16-bit coordinates back to those bounds
 * and 8-bit colors to 0..1, and writeHeaderExtras packs every triangle as three vertices quantized
 * against the same bounds.
 */
package app.core;

final class FunctionShading extends PdfStreamObject2 implements Labeled {
	private MeshShader shading;
	private Rectangle bounds;
	private String name;

	// Constructors: instance initialization, defaults
	public FunctionShading(PdfDocument doc, String name, MeshShader shading) {
		super(doc);
		this.shading = shading;
		this.name = name;
		this.bounds = computeBounds(shading);
	}

	private void writeVertex(ByteWriter w, TransformedOffset vertex) {
		// The packed offset holds x as float bits in its low 32 bits, and PackedPoint reads y from
		// the same value.
		float x = Float.intBitsToFloat((int) vertex.getOffset());
		short xInt = quantize(x, bounds.getMinX(), bounds.getMaxX());
		float y = PackedPoint.getY(vertex.getOffset());
		short yInt = quantize(y, bounds.getMinY(), bounds.getMaxY());
		// Every vertex gets flag 0, so each triangle is written as three standalone vertices.
		w.writeByte((byte) 0);
		w.writeShort(xInt & 65535);
		w.writeShort(yInt & 65535);
		w.writeByte((byte) vertex.getTransform().getRed());
		w.writeByte((byte) vertex.getTransform().getGreen());
		w.writeByte((byte) vertex.getTransform().getBlue());
	}

	private static Rectangle computeBounds(MeshShader shading) {
		// An empty mesh gets Rectangle.EMPTY instead of reading a first triangle that does not
		// exist.
		if (shading.getTriangles().size() == 0) {
			return Rectangle.EMPTY;
		}
		Rectangle result = shading.getTriangles().get(0).getBounds();
		for (ShadedTriangle tri : shading.getTriangles()) {
			result = Rectangle.union(result, tri.getBounds());
		}
		return result;
	}

	// Metadata: names, descriptions, types
	@Override
	public final String getDescription() {
		return name;
	}

	private static short quantize(float coord, float minv, float maxv) {
		float normalized = (coord - minv) / (maxv - minv);
		// For example, coord 15 in bounds 10..20 gives 0.5 * 65535 = 32767.5, which truncates to
		// 32767. Coord 20 gives 65535, which is -1 as a short but is written as 65535 because of
		// the & 65535 mask.
		return (short) MathUtil.truncate(normalized * 65535f);
	}

	// Output operations: writing to streams
	@Override
	final void writeDictionaryEntries(PdfWriter w) {
		w.writeIntEntry("/ShadingType", 4);
		w.writeNameEntry("/ColorSpace", "/DeviceRGB");
		w.writeIntEntry("/BitsPerCoordinate", 16);
		w.writeIntEntry("/BitsPerComponent", 8);
		w.writeIntEntry("/BitsPerFlag", 8);
		w.writeNameEntry("/Decode", StringUtils2.format("[{0} {1} {2} {3} 0 1 0 1 0 1]", bounds.getMinX(),
				bounds.getMaxX(), bounds.getMinY(), bounds.getMaxY()));
	}

	@Override
	protected final void writeHeaderExtras() {
		ByteWriter gw = new ByteWriter(getContents());
		for (ShadedTriangle tri : shading.getTriangles()) {
			writeVertex(gw, tri.getVertex1());
			writeVertex(gw, tri.getVertex2());
			writeVertex(gw, tri.getVertex3());
		}
	}
}
