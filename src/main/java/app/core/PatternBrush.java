/*
 * Turns an image brush into a PDF tiling pattern. The constructor reads the image size, computes
 * the tile size from the brush's wrap mode (its counter), creates the tiling pattern, and then
 * places one to four copies of the image inside that tile, flipped or mirrored as the mode
 * requires. The optional SkinnedShape is kept only so accept can decide whether another template
 * may reuse this pattern. write and getReference pass straight through to the tiling pattern.
 */
package app.core;

final class PatternBrush extends NamedElement {

	private PdfTilingPattern imageBrush;
	private SkinnedShape pattern;

	public PatternBrush(PdfDocument document, String patternId, PathShape brush, Rectangle bounds,
			SkinnedShape pattern) {
		this(document, patternId, brush, bounds);

		this.pattern = pattern;
	}

	public PatternBrush(PdfDocument document, String patternId, PathShape brush, Rectangle bounds) {
		super(document, patternId);

		PageBox imageSize = ImageFormats.readImageInfo(brush.getPayload());
		FloatMatrix content = createContent(brush, document);
		long size = computeTileSize(brush, imageSize, bounds);

		// imageBrush has to exist before buildTiles runs, because addTile writes into its pattern
		// resources and uses its transform.
		imageBrush = new PdfTilingPattern(document, content, size);

		buildTiles(brush, imageSize);
	}

	private void buildTiles(PathShape brush, PageBox imageSize) {
		FloatMatrix last;

		// With the image mapped from the unit square, mirrorVertical covers [0,w]x[0,h],
		// tileMatrix covers [0,w]x[h,2h], mirrorBoth covers [w,2w]x[0,h] and mirrorHorizontal
		// covers [w,2w]x[h,2h]. So modes 0 and 4 place one tile, mode 1 places two side by side,
		// mode 2 places two stacked, and mode 3 fills all four quadrants. For example, a 100x50
		// image in mode 3 fills a 200x100 tile.
		switch (brush.getCounter()) {
		case 1:
			addTile(brush, mirrorVerticalMatrix(imageSize));
			last = mirrorBothMatrix(imageSize);

			break;
		case 2:
			addTile(brush, mirrorVerticalMatrix(imageSize));
			last = tileMatrix(imageSize);

			break;
		case 3:
			addTile(brush, mirrorVerticalMatrix(imageSize));
			addTile(brush, mirrorBothMatrix(imageSize));
			addTile(brush, tileMatrix(imageSize));

			last = mirrorHorizontalMatrix(imageSize);
			break;
		case 4:
			last = mirrorVerticalMatrix(imageSize);
			break;
		case 0:
			last = mirrorVerticalMatrix(imageSize);
			break;
		default:
			throw new IllegalStateException("Not supported brush wrap mode.");
		}

		// Every mode that is accepted places at least this one tile.
		addTile(brush, last);
	}

	private void addTile(PathShape brush, FloatMatrix m) {
		imageBrush.getPatternResources().addEntry(brush.getPayload(), m, null, imageBrush.getTransform());
	}

	private static long computeTileSize(PathShape brush, PageBox imageSize, Rectangle bounds) {
		long size;

		// Tile size follows the tile layout in buildTiles: width doubled for mode 1, height
		// doubled for mode 2, both doubled for mode 3, and the plain image size for mode 0.
		switch (brush.getCounter()) {
		case 1:
			size = LongOps.fromInts(imageSize.getWidth() * 2, imageSize.getHeight());
			break;
		case 2:
			size = LongOps.fromInts(imageSize.getWidth(), imageSize.getHeight() * 2);
			break;
		case 3:
			size = LongOps.fromInts(imageSize.getWidth() * 2, imageSize.getHeight() * 2);
			break;
		case 0:
			size = imageSize.getPixelArea();
			break;
		case 4:
			return computeBoundsSize(brush, bounds, imageSize);
		default:
			throw new IllegalStateException("Not supported brush wrap mode.");
		}

		return size;
	}

	/**
	 * Mode 4 sizes the tile from the brush-transformed bounds instead. A negative left edge adds
	 * the image width to its magnitude; the larger of that value and the right edge is used, and 5
	 * is added. For example, left -10, right 150 and width 100 give max(110, 150) + 5 = 155. The
	 * height is computed the same way from top, bottom and image height, and both values are
	 * truncated to int.
	 */
	private static long computeBoundsSize(PathShape brush, Rectangle bounds, PageBox imageSize) {
		Rectangle r = brush.getMatrix().transform(bounds);

		float w = r.getLeft() >= 0 ? r.getLeft() : -r.getLeft() + imageSize.getWidth();
		w = Math.max(w, r.getRight()) + 5;

		float h = r.getTop() >= 0 ? r.getTop() : -r.getTop() + imageSize.getHeight();
		h = Math.max(h, r.getBottom()) + 5;

		long size = LongOps.fromInts((int) w, (int) h);
		return size;
	}

	@Override
	public final ShadingPattern2 createResource() {
		// No shading resource is produced; the pattern is emitted through write.
		return null;
	}

	@Override
	public final void write(PageWriter stream) {
		this.imageBrush.writeObject(stream);
	}

	@Override
	public final boolean accept(Template other) {
		// Reuse test: only a brush built with a SkinnedShape can match. The other template must
		// have the same value, must produce a content matrix exactly equal to this pattern's
		// transform, and must pass ShapeEquality against the stored shape.
		if (this.pattern == null) {
			return false;
		}

		if (other.getValue() != this.pattern.getValue()) {
			return false;
		}

		SkinnedShape otherImagePattern = (SkinnedShape) other;

		FloatMatrix otherContent = createContent(otherImagePattern, this.document);

		if (!FloatMatrix.exactEquals(otherContent, this.imageBrush.getTransform())) {
			return false;
		}

		return ShapeEquality.areEqual(this.pattern, otherImagePattern);
	}

	@Override
	public final String getReference() {
		return this.imageBrush.getReference();
	}

	private static FloatMatrix mirrorHorizontalMatrix(PageBox imageSize) {
		return new FloatMatrix(-imageSize.getWidth(), 0, 0, imageSize.getHeight(), imageSize.getWidth() * 2,
				imageSize.getHeight());
	}

	private static FloatMatrix mirrorVerticalMatrix(PageBox imageSize) {
		return new FloatMatrix(imageSize.getWidth(), 0, 0, -imageSize.getHeight(), 0, imageSize.getHeight());
	}

	private static FloatMatrix tileMatrix(PageBox imageSize) {
		return new FloatMatrix(imageSize.getWidth(), 0, 0, imageSize.getHeight(), 0, imageSize.getHeight());
	}

	private static FloatMatrix mirrorBothMatrix(PageBox imageSize) {
		return new FloatMatrix(-imageSize.getWidth(), 0, 0, -imageSize.getHeight(), imageSize.getWidth() * 2,
				imageSize.getHeight());
	}

}
